/*
 * Supplies a ShareManager for an activity. create always returns a new DefaultShareManager, whose
 * two share overloads return -1 and whose getFeatures returns 0. Every lifecycle, setter and
 * listener method of DefaultShareManager has an empty body.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;

public class ShareManagerFactory {
	ShareManager create(Activity activity) {
		return new DefaultShareManager();
	}

	public static class DefaultShareManager implements ShareManager {

		@Override
		public String getName() {
			return "default";
		}

		@Override
		public int share(String title, Bitmap thumbnail) {
			return -1;
		}

		@Override
		public int share(String title, String url) {
			return -1;
		}

		@Override
		public int getFeatures() {
			return 0;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public void setAppName(int resId) {
		}

		@Override
		public void setAppIcon(int resid) {
		}

		@Override
		public void setListener(Listener l) {
		}
	}
}
