package cn.seldanix.customDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.custom_dialog.R;

// 电视上的对话框：标题（可无）、内容，一个或两个按钮；版式按屏幕分辨率选择
public class CustomDialog extends Dialog {

	private Button mPositiveButton;
	private Button mNegativeButton;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A null title hides the title row. A null negative_text gives one centred button
	 * (button_middle), bound as positive, and getButton(BUTTON_NEGATIVE) then returns null.
	 */
	public static Dialog CreateDialog(Context context, String title, String message,
			String positive_text, String negative_text,
			DialogInterface.OnClickListener positive_listener,
			DialogInterface.OnClickListener negative_listener) {
		final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
		dialog.setContentView(chooseLayout(context));

		if (title == null) {
			dialog.findViewById(R.id.title_layout).setVisibility(View.GONE);
		} else {
			((TextView) dialog.findViewById(R.id.title)).setText(title);
		}
		((TextView) dialog.findViewById(R.id.message)).setText(message);

		Button positive = (Button) dialog.findViewById(R.id.dialog_positiveButton);
		Button negative = (Button) dialog.findViewById(R.id.dialog_negativeButton);
		Button middle = (Button) dialog.findViewById(R.id.button_middle);
		if (negative_text == null) {
			// 只有一个按钮时居中显示
			positive.setVisibility(View.GONE);
			negative.setVisibility(View.GONE);
			positive = middle;
			negative = null;
		} else {
			middle.setVisibility(View.GONE);
			dialog.bindButton(negative, negative_text, negative_listener, DialogInterface.BUTTON_NEGATIVE);
		}
		dialog.bindButton(positive, positive_text, positive_listener, DialogInterface.BUTTON_POSITIVE);
		dialog.mPositiveButton = positive;
		dialog.mNegativeButton = negative;
		return dialog;
	}

	public Button getButton(int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			return mPositiveButton;
		case DialogInterface.BUTTON_NEGATIVE:
			return mNegativeButton;
		default:
			return null;
		}
	}

	private void bindButton(Button button, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click just dismisses the dialog. With one, the listener
				// must dismiss it itself if needed.
				if (listener != null) {
					listener.onClick(CustomDialog.this, which);
				} else {
					dismiss();
				}
			}
		});
	}

	/**
	 * The choice depends on width in pixels: 1920 and over gives the 1080p layout, 960 and under
	 * gives the 960 layout, and anything between gives the default layout.
	 */
	private static int chooseLayout(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		if (width >= 1920) {
			return R.layout.custom_dialog_1080p;
		} else if (width <= 960) {
			return R.layout.custom_dialog_960;
		}
		return R.layout.custom_dialog;
	}
}
