/*
 * Registers the input modules once the browser is ready: a keyboard dispatcher, a JavaScript key
 * catcher built on that same dispatcher, a casting UI key dispatcher and a touch dispatcher.
 * Nothing is set up while the browser is starting.
 */
package org.chromium.caster_receiver_apk;

import org.chromium.caster_receiver_apk.InputModule.CastingUiKeyDispatcher;
import org.chromium.caster_receiver_apk.InputModule.JsCatchedKey;
import org.chromium.caster_receiver_apk.InputModule.KeyboardDispatcher;
import org.chromium.caster_receiver_apk.InputModule.TouchDispatcher;

public class InputHelper extends TvMainActivity.ModulesHelper {
	private static final String TAG = "InputHelper";
	
	public InputHelper(TvMainActivity main_activity) {
		super(main_activity);
	}
	
	@Override
	public void onBrowserStarting() {
	}

	@Override
	public void onBrowserReady() {
        KeyboardDispatcher keyboard_dispatcher = new KeyboardDispatcher(tv_main_activity_);
        putModule("KeyboardDispatcher", keyboard_dispatcher);
        // Shares the keyboard_dispatcher instance registered on the line above rather than
        // creating a new one.
        putModule("JsCatchedKey", new JsCatchedKey(tv_main_activity_, keyboard_dispatcher));
        putModule("CastingUiKeyDispatcher", new CastingUiKeyDispatcher(tv_main_activity_));
        putModule("TouchDispatcher", new TouchDispatcher(tv_main_activity_));
	}
}
