/*
 * Shows a welcome image that fades in from transparent to opaque over one second and holds it for
 * two more seconds. It then starts an activity through an intent whose action is the package name,
 * and closes itself.
 */
package com.drarorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.drarorix.gamelauncher.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 淡入界面
 * 
 */
public class FadeInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fadein_layout);

		// 创建一个AlphaAnimation对象
		AlphaAnimation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
		// 设置持续时间1秒
		animationFadeIn.setDuration(1000);

		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Timer runs the task on its own thread 2000 ms after the fade ends, so the image
			// shows for about 3 s in all.
			public void onAnimationEnd(Animation animation) {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						changeView();
					}
				}, 2000);
			}
		});

		ImageView image = (ImageView) findViewById(R.id.imageView1);
		image.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.welcome));
		image.setAnimation(animationFadeIn);
		// 启动动画
		animationFadeIn.startNow();
	}

	/**
	 * 替换视图
	 */
	private void changeView() {
		String str = getPackageName();
		// The action is the package name, so the target activity needs an intent filter with that
		// action; finish removes this screen from the back stack.
		Intent intent = new Intent(str);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

}
