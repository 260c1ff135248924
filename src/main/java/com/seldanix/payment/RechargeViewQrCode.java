/*
 * Draws a payment QR code over a background bitmap, centering it and scaling a 1280x720 design
 * layout to the real screen, and runs a phone-number field and a send-SMS button with a 60-second
 * countdown. The constructor computes the layout and shows a progress dialog at once. Callers then
 * supply the QR string and turn the page on, and draw builds the QR bitmap lazily on first use.
 * The countdown runs on a Timer thread that only posts messages through MessageSender, while the
 * methods that change the button are public. Flags cleared by reset make the next visible draw
 * rebuild the layout and QR bitmap.
 */
package com.seldanix.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.seldanix.data.CommonData;
import com.seldanix.tools.MessageSender;
import com.seldanix.tools.PhoneNumberValidate;
import com.seldanix.tools.QrGenerator;
import com.seldanix.tools.ServiceTool;

import java.util.Timer;
import java.util.TimerTask;

public class RechargeViewQrCode extends ViewGroup {
	public static final int ID_PHONENUMBER_VIEW = 1000;
	public static final int ID_SENDSMS_BUTTON = 1001;
	public static final int SPACE = 60;

	/**
	 * Countdown length in seconds; the countdown task compares elapsed milliseconds against 1000 *
	 * 60 = 60000.
	 */
	private static final int SEND_SMS_INTERVAL = 60;

	/**
	 * Pixel size requested from QrGenerator; the drawn size is then scaled, e.g. 254 * 1.5 = 381
	 * px on a 1920x1080 screen.
	 */
	public static final int QRCODE_SIZE = 254;

	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	private ProgressDialog mProgressLockedDialog = null;

	/**
	 * While true, draw paints neither bitmap.
	 */
	private boolean mRechargeLocked = false;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	/**
	 * Ratios of the screen to the 1280x720 design size; getScaledW and getScaledH multiply by
	 * these and truncate.
	 */
	private float mScaleX = 1.0f;
	private float mScaleY = 1.0f;

	Bitmap mQRcodeBackground = null; // 二维码的背景图片
	Bitmap mQrCode = null; // 二维码图片

	/**
	 * Screen coordinates of the background's top-left corner, which is also the origin for the QR
	 * offsets in initQrCode.
	 */
	private int mQRCodeAreaX = 0;
	private int mQRCodeAreaY = 0;
	private int mQrCodeX = 0; // 二维码图片在屏幕上的起始X坐标
	private int mQrCodeY = 0; // 二维码图片在屏幕上的起始Y坐标

	private Rect mQRCodeBgDstRect = null;
	private Rect mQRCodeBgSrcRect = null;
	private Rect mQrDstRect = null;
	private Rect mQrSrcRect = null;

	/**
	 * Background size divided by density, in design units before scaling.
	 */
	private int mBgWidth = 0, mBgHeight = 0;
	/**
	 * Gates all of draw; while false nothing is painted.
	 */
	private boolean mShowPage = false;

	private boolean mShowRechargeResult = false;
	private boolean mRechargeResult = false;
	private String mRechargeResultTip = "";

	private int mErrorCode = 0;
	private String mErrorComment = "";

	private String mQrCodeString = "";

	/**
	 * Lazy-build flags read by draw; reset clears both so the layout and QR bitmap are rebuilt on
	 * the next visible draw.
	 */
	private boolean mInitialized = false;
	private boolean mQrCodeInitialized = false;

	private EditText mPhoneNumberView = null;
	private Button mBtnSendSms = null;

	private String mPhoneNumber = "";
	private String mSendSmsTip = "";

	private float mDensity = 1.0f;

	private Timer mSendSmsCountDownTimer = null;
	/**
	 * Volatile because the click handler writes it and the Timer thread reads it.
	 */
	private volatile long mLastSendSmsTime = 0;
	/**
	 * Milliseconds since the last valid send, recomputed on every countdown tick.
	 */
	private int mSendSmsTimePassed = 0;
	private String mSendSmsCountDownSeconds = "";

	private String mRechargeType = "";

	/**
	 * The progress dialog is shown right after layout, before any QR string is known.
	 */
	public RechargeViewQrCode(Context context, String rechargeType) {
		super(context);
		this.mContext = context;
		mRechargeType = rechargeType;
		init();

		showProgressDialog();
	}

	/**
	 * Example: a 1920x1080 screen gives mScaleX = mScaleY = 1.5.
	 */
	public void init() {
		mScreenWidth = ServiceTool.getInstance(mContext).getScreenWidth();
		mScreenHeight = ServiceTool.getInstance(mContext).getScreenHeight();

		mScaleX = (float) mScreenWidth / (float) 1280;
		mScaleY = (float) mScreenHeight / (float) 720;

		Log.v("seldanix_pay_service", "the scaleX is: " + mScaleX + ", the scaleY is: " + mScaleY);

		this.setBackgroundColor(android.graphics.Color.DKGRAY);
		// With the connected flag set, the direct background is used and the QR flag is marked
		// done, so draw does not call initQrCode while that flag holds.
		if (CommonData.IS_SELDANIX_SERVICE_CONNECTED) {
			mQRcodeBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_qrcode_direct);
			mQrCodeInitialized = true;
		} else
			mQRcodeBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_qrcode_only);

		mDensity = ServiceTool.getInstance(mContext).getDensity();
		// Converts the decoded pixel size to density-independent units; a 760 px wide bitmap at
		// density 2.0 gives 380.
		mBgWidth = (int) ((float) mQRcodeBackground.getWidth() / (float) mDensity);
		mBgHeight = (int) ((float) mQRcodeBackground.getHeight() / (float) mDensity);

		Log.v("seldanix_pay_service", "the width is: " + mBgWidth + ", the height is: " + mBgHeight);

		// Centers the scaled background: a 1280-wide screen with a background scaled to 800 gives
		// x = (1280 - 800) / 2 = 240.
		mQRCodeAreaX = (mScreenWidth - getScaledW(mBgWidth)) / 2;
		mQRCodeAreaY = (mScreenHeight - getScaledH(mBgHeight)) / 2;

		int QRCodebgDstX1 = mQRCodeAreaX;
		int QRCodebgDstY1 = mQRCodeAreaY;
		int QRCodebgDstX2 = mQRCodeAreaX + getScaledW(mBgWidth);
		int QRCodebgDstY2 = mQRCodeAreaY + getScaledH(mBgHeight);

		int QRCodebgSrcX2 = mQRCodeAreaX + getScaledW(mBgWidth);
		int QRCodebgSrcY2 = mQRCodeAreaY + getScaledH(mBgHeight);

		mQRCodeBgDstRect = new Rect(QRCodebgDstX1, QRCodebgDstY1, QRCodebgDstX2, QRCodebgDstY2);
		// Source is the whole bitmap in raw pixels, so drawBitmap stretches it into the scaled
		// destination.
		mQRCodeBgSrcRect = new Rect(0, 0, mQRcodeBackground.getWidth(), mQRcodeBackground.getHeight());
		invalidate();

		mInitialized = true;
	}

	/**
	 * Needs init to have run first, since the offsets build on mQRCodeAreaX and mQRCodeAreaY. If
	 * generation throws, the flag stays false and draw retries on every frame.
	 */
	public void initQrCode() {
		try {
			mQrCode = QrGenerator.CreateQrCode(mQrCodeString, QRCODE_SIZE, QRCODE_SIZE);
			// 二维码图片的显示位置为：在背景图片中的位置偏移坐标

			Log.v("seldanix_pay_service", "the mQRCodeAreaX is: " + mQRCodeAreaX + ", the mQRCodeAreaY is: " + mQRCodeAreaY);

			// Offsets 509 and 69 are design units from the background's top-left; at scale 1.5 the
			// QR starts 763 px right and 103 px down from it.
			mQrCodeX = mQRCodeAreaX + getScaledW(509); // 二维码中间的方框相对背景图片左边的距离
			mQrCodeY = mQRCodeAreaY + getScaledH(69); // 二维码中间的方框相对背景图片顶部的距离

			int DstQrCodeX1 = mQrCodeX;
			int DstQrCodeY1 = mQrCodeY;
			// The QR is scaled with the same ratios as the layout, e.g. 254 * 1.5 = 381 px wide.
			int DstQrCodeX2 = (int) (mQrCodeX + mQrCode.getWidth() * mScaleX);
			int DstQrCodeY2 = (int) (mQrCodeY + mQrCode.getHeight() * mScaleY);

			mQrDstRect = new Rect(DstQrCodeX1, DstQrCodeY1, DstQrCodeX2, DstQrCodeY2);

			mQrSrcRect = new Rect(0, 0, mQrCode.getWidth(), mQrCode.getHeight());

			mQrCodeInitialized = true;
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Builds a one-line phone-number field limited to 11 characters, with text size scaled from 26
	 * design units. Right focus moves to the send button by id.
	 */
	public void initPhoneNumberView() {
		mPhoneNumberView = new EditText(mContext);
		mPhoneNumberView.setInputType(InputType.TYPE_CLASS_PHONE);
		mPhoneNumberView.setSingleLine(true);
		mPhoneNumberView.setHint(mContext.getString(R.string.phonenumber_tip));
		mPhoneNumberView.setTextSize(getScaledW(26));
		mPhoneNumberView.setLines(1);
		mPhoneNumberView.setId(ID_PHONENUMBER_VIEW);
		mPhoneNumberView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

		mPhoneNumberView.setNextFocusRightId(ID_SENDSMS_BUTTON);

		mPhoneNumberView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Redraws on each key and returns false so the EditText still handles the key
				// itself.
				invalidate();
				return false;
			}
		});

		mPhoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mPhoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed; it hides the soft keyboard.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Builds the send button and gives it focus at once with the focused background.
	 */
	public void initSendSMSButton() {
		mBtnSendSms = new Button(mContext);
		mBtnSendSms.setId(ID_SENDSMS_BUTTON);

		mBtnSendSms.setClickable(true);
		mBtnSendSms.setFocusable(true);
		mBtnSendSms.setNextFocusLeftId(ID_PHONENUMBER_VIEW);

		mBtnSendSms.requestFocus();

		mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_focused);

		mBtnSendSms.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_focused);
				} else {
					// On losing focus the background shows whether the button is enabled or
					// disabled.
					if (v.isEnabled())
						mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms);
					else
						mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_disabled);
				}
			}
		});

		mBtnSendSms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Invalid numbers only post a message to show the invalid-number dialog; the
				// countdown is not started.
				if (mPhoneNumberView != null) {
					mPhoneNumber = mPhoneNumberView.getText().toString();

					if (PhoneNumberValidate.isPhoneNumberValid(mPhoneNumber)) {
						mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_click);
						// A new Timer replaces the last one per valid click and ticks every 1000 ms
						// starting at once, from the send time set before it.
						if (mSendSmsCountDownTimer != null)
							mSendSmsCountDownTimer.cancel();
						mLastSendSmsTime = System.currentTimeMillis();
						mSendSmsCountDownTimer = new Timer();
						mSendSmsCountDownTimer.schedule(new SendSmsCountDownTask(), 0, 1000);

						invalidate();

						Log.v("seldanix_pay_service", "send sms to" + mPhoneNumber + "....................");
					} else
						MessageSender.getInstance().sendShowInvalidPhoneNumberDialogMessage();
				}
			}
		});
	}

	/**
	 * Leaves mRechargeLocked, the dialogs and the stored phone number as they are; the view
	 * references are only dropped.
	 */
	public void reset() {
		mShowPage = false;

		mShowRechargeResult = false;
		mRechargeResult = false;
		mRechargeResultTip = "";
		mErrorCode = 0;
		mErrorComment = "";
		mQrCodeString = "";

		mInitialized = false;
		mQrCodeInitialized = false;

		mPhoneNumberView = null;
		mBtnSendSms = null;
		if (mSendSmsCountDownTimer != null)
			mSendSmsCountDownTimer.cancel();
	}

	@Override
	public void draw(Canvas canvas) {
		// Background is drawn before the QR code so the code sits on top of it.
		if (mShowPage) {

			if (!mInitialized) {
				init();

			}

			if (!mRechargeLocked) {

				// An empty QR string suppresses both bitmaps, not only the QR code.
				if (!mQrCodeString.equalsIgnoreCase("")) {
					if (!mQrCodeInitialized)
						initQrCode();

					canvas.drawBitmap(mQRcodeBackground, mQRCodeBgSrcRect, mQRCodeBgDstRect, null);

					if (mQrCode != null) {
						canvas.drawBitmap(mQrCode, mQrSrcRect, mQrDstRect, null);

					}
				}
			}
		}
	}

	public void setShowRechargeResult(boolean bShow) {
		mShowRechargeResult = bShow;
	}

	public void setErrorInfo(int errorCode, String comment) {
		mErrorCode = errorCode;
		mErrorComment = comment;

	}

	/**
	 * Rebuilds the tip on each call. A failure with code 5 and comment "timeout" gives the
	 * error-code text followed by 5, a newline and "timeout". A blank comment adds nothing.
	 */
	public String getResultTip() {
		if (mRechargeResult) {
			mRechargeResultTip = mContext.getString(R.string.message_recharge_succeed);
		} else {
			mRechargeResultTip = mContext.getString(R.string.message_recharge_errorcode) + mErrorCode;
			if (!mErrorComment.trim().equalsIgnoreCase("")) {
				mRechargeResultTip += "\n" + mErrorComment;
			}
		}
		return mRechargeResultTip;
	}

	public void setResult(boolean bResult) {
		mRechargeResult = bResult;
	}

	public void setRechargeLocked(boolean bLocked) {
		mRechargeLocked = bLocked;
	}

	public String getErrorComment() {
		return mErrorComment;
	}

	/**
	 * Any earlier dialog is dismissed first, so only one exists. It is created non-cancelable and
	 * then made cancelable, with cancel simply hiding it. Clearing dim and blur keeps the view
	 * behind it visible.
	 */
	public void showProgressDialog() {
		if (mProgressDialog != null)
			hideProgressDialog();

		mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.fetching_recharge_info), true, false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgressDialog();
			}
		});
		View v = mProgressDialog.getWindow().getDecorView();
		mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setDialogText(v);
	}

	/**
	 * Cancelling this dialog also sends the exit-app message.
	 */
	public void showProgressLockedDialog() {
		if (mProgressLockedDialog != null)
			hideProgressLockedDialog();

		mProgressLockedDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.fetching_recharge_locked), true, false);
		mProgressLockedDialog.setCancelable(true);
		mProgressLockedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgressLockedDialog();

				MessageSender.getInstance().sendExitAppMessage();
			}
		});
		View v = mProgressLockedDialog.getWindow().getDecorView();
		mProgressLockedDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setDialogText(v);
	}

	/**
	 * Walks the view tree depth-first and sets every TextView leaf to size 32.
	 */
	private void setDialogText(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = parent.getChildAt(i);
				setDialogText(child);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTextSize(32);
		}
	}

	/**
	 * Nulls the field even when no dialog exists, so show and hide can be repeated in any order.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

		mProgressDialog = null;
	}

	public void hideProgressLockedDialog() {
		if (mProgressLockedDialog != null)
			mProgressLockedDialog.dismiss();

		mProgressLockedDialog = null;
	}

	public void setShowPage(boolean bShow) {
		mShowPage = bShow;
	}

	/**
	 * Does not clear mQrCodeInitialized, so an already built bitmap keeps being drawn until reset.
	 */
	public void setQRCode(String qr_code) {
		mQrCodeString = qr_code;
		invalidate();
	}

	/**
	 * Blank numbers are stored but not pushed to the field, and the field is only updated once it
	 * has been created.
	 */
	public void setPhoneNumber(String phone) {
		mPhoneNumber = phone;
		if (!mPhoneNumber.trim().equalsIgnoreCase("")) {
			if (mPhoneNumberView != null) {
				mPhoneNumberView.setText(mPhoneNumber);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Takes the full sizes offered by the parent, whatever the spec mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	/**
	 * Only requests a redraw on each layout pass.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		invalidate();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Also drops focusability and clickability so the button can't take key focus while disabled.
	 */
	public void disableSendSmsButton() {
		if (mBtnSendSms != null) {
			mBtnSendSms.setEnabled(false);
			mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_disabled);
			mBtnSendSms.setFocusable(false);
			mBtnSendSms.setClickable(false);

			invalidate();
		}
	}

	/**
	 * Restores all three states, takes focus back and clears the countdown text from the button.
	 */
	public void enableSendSmsButton() {
		if (mBtnSendSms != null) {
			mBtnSendSms.setEnabled(true);
			mBtnSendSms.setFocusable(true);
			mBtnSendSms.setClickable(true);
			mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms);

			mBtnSendSms.requestFocus();

			mBtnSendSms.setText("");
			mSendSmsTip = mContext.getString(R.string.sendsms_tip);

			invalidate();
		}
	}

	/**
	 * Shows the remaining seconds on the button at a size scaled from 40 design units, and stores
	 * a tip string built around them.
	 */
	public void updateCountDownInfo(String countDown) {
		if (mBtnSendSms != null) {
			mSendSmsTip = "\u5a75\u2605\u62f7\u951f\u65a4\u62f7\u951f\u82a5\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\u6fde\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\u59d0\ufffd\u044d\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd,\ufffd\ufffd\ufffd\u5b84\u5e2e\u62f7\u951f\ufffd "
					+ countDown
					+ " \u7f01\ufffd\u951f\u82a5\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\u5e2e\u62f7\u59f9\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\ufffd\ufffd\u63b3\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\ufffd\u5321\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd ";

			mBtnSendSms.setText(countDown);
			mBtnSendSms.setTextSize(getScaledW(40));
			mBtnSendSms.setTextAppearance(mContext, R.style.countdown);
			invalidate();
		}
	}

	/**
	 * Runs on the Timer thread once per second. It posts a disable message on each tick with
	 * positive elapsed time. At 60000 ms or more it cancels the timer and posts an enable message;
	 * otherwise it posts the seconds left.
	 */
	public class SendSmsCountDownTask extends TimerTask {

		@Override
		public void run() {
			mSendSmsTimePassed = (int) (System.currentTimeMillis() - mLastSendSmsTime);

			// The first tick can run with 0 ms elapsed, in which case no disable message is posted
			// on that tick.
			if (mSendSmsTimePassed > 0)
				MessageSender.getInstance().sendModifyButtonStatusMessage(false);

			if (mSendSmsTimePassed >= 1000 * SEND_SMS_INTERVAL) {
				if (mSendSmsCountDownTimer != null) {
					mSendSmsCountDownTimer.cancel();
					MessageSender.getInstance().sendModifyButtonStatusMessage(true);
				}
			} else {
				Log.v("seldanix_pay_service", "the intevel is: " + SEND_SMS_INTERVAL + ", time pass is: " + mSendSmsTimePassed);

				// Integer division: 12500 ms elapsed gives 60 - 12 = 48 seconds left, and the
				// first tick shows 60.
				int timeLeft = SEND_SMS_INTERVAL - mSendSmsTimePassed / 1000;
				mSendSmsCountDownSeconds = String.valueOf(timeLeft);

				MessageSender.getInstance().sendCountDownMessage(mSendSmsCountDownSeconds);
			}
		}
	}

	/**
	 * Truncates toward zero, e.g. 509 * 1.5 = 763.5 becomes 763.
	 */
	public int getScaledW(int original_w) {
		return (int) ((float) original_w * mScaleX);
	}

	public int getScaledH(int original_h) {
		return (int) ((float) original_h * mScaleY);
	}
}
