/*
 * Swaps the skip button's background between LauncherView's focused and normal border drawables as
 * focus enters or leaves it.
 */
package com.zalnenia.union;

import android.view.View;

final class SkipButtonFocusListener implements View.OnFocusChangeListener{
	private LauncherView launcherView;
	SkipButtonFocusListener(LauncherView launcherView){
		this.launcherView=launcherView;
	}
	@Override
	public final void onFocusChange(View v,boolean hasFocus){
		if(hasFocus){
			v.setBackgroundDrawable(launcherView.focusedBorderDrawable);			
		}else{
			v.setBackgroundDrawable(launcherView.normalBorderDrawable);	
		}
	}
}
