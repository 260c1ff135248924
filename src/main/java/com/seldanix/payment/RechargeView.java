/*
 * Draws a recharge page laid out for a 1280x720 design and scaled to the real screen: an SMS panel
 * with a phone-number field and a send button, and below it a panel holding a QR code built from a
 * string. The constructor runs init, which loads both background bitmaps, works out scale factors
 * and panel rectangles, and adds the two child views; it then opens a progress dialog. Nothing is
 * painted until setShowPage(true), and the panels only appear once setQRCode has given a non-empty
 * string. A valid send click starts a Timer whose task posts button-status and countdown messages
 * through MessageSender. The enable, disable and countdown-update methods change the button and
 * the tip text.
 */
package com.seldanix.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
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
import android.widget.TextView.OnEditorActionListener;

import com.google.zxing.WriterException;
import com.seldanix.tools.MessageSender;
import com.seldanix.tools.PhoneNumberValidate;
import com.seldanix.tools.QrGenerator;
import com.seldanix.tools.ServiceTool;

import java.util.Timer;
import java.util.TimerTask;

public class RechargeView extends ViewGroup {
	/**
	 * View ids used to link the phone field and the send button for left/right focus moves.
	 */
	public static final int ID_PHONENUMBER_VIEW = 1000;
	public static final int ID_SENDSMS_BUTTON = 1001;
	private static final int SEND_SMS_INTERVAL = 60;
	/**
	 * Vertical gap, in design units, between the SMS panel and the QR panel; it is scaled with
	 * getScaledH like every other layout constant.
	 */
	public static final int SPACE = 60;
	private Context mContext = null;
	private ProgressDialog mProgressDialog = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Screen size divided by the 1280x720 design size, so a 1920x1080 screen gives 1.5 on both
	 * axes.
	 */
	private float mScaleX = 1.0f;
	private float mScaleY = 1.0f;
	Bitmap mSMSBackground = null;
	Bitmap mQRcodeBackground = null;
	Bitmap mQrCode = null;
	private int mSMSAreaX = 0;
	private int mSMSAreaY = 0;
	private int mQRCodeAreaX = 0;
	private int mQRCodeAreaY = 0;
	private int mQrCodeX = 0;
	private int mQrCodeY = 0;
	private Rect mSMSDstRect = null;
	private Rect mSMSSrcRect = null;
	private Rect mQRCodeBgDstRect = null;
	private Rect mQRCodeBgSrcRect = null;
	private Rect mQrDstRect = null;
	private Rect mQrSrcRect = null;
	/**
	 * SMS background size in design units, used for both panels and for centering the result text.
	 */
	private int mBgWidth = 0;
	private int mBgHeight = 0;
	/**
	 * Gates everything draw paints; while false the view shows only its dark gray background.
	 */
	private boolean mShowPage = false;
	private boolean mShowRechargeResult = false;
	private boolean mRechargeResult = false;
	private String mRechargeResultTip = "";
	private int mErrorCode = 0;
	private String mErrorComment = "";
	private String mQrCodeString = "";
	/**
	 * Let draw retry init and QR generation lazily; setQRCode clears the QR flag so a new string
	 * regenerates the bitmap.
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
	 * Written on the UI thread by the click handler and read on the Timer thread by
	 * SendSmsCountDownTask.
	 */
	private volatile long mLastSendSmsTime = 0;
	/**
	 * Milliseconds since the last accepted send, written by the Timer thread.
	 */
	private int mSendSmsTimePassed = 0;
	private String mSendSmsCountDownSeconds = "";
	
	public RechargeView(Context context) {
		super(context);
		mContext = context;
		init();
		showProgressDialog();
	}

	
	/**
	 * Computes every rectangle in screen pixels from design units. For example, on a 1920x1080
	 * screen with a 700x250 background, the panels are 1050x375, SMS X = (1920-1050)/2 = 435, SMS
	 * Y = (1080-750-90)/2 = 120, and QR Y = 120+375+90 = 585.
	 */
	public void init() {
		mScreenWidth = ServiceTool.getInstance(mContext).getScreenWidth();
		mScreenHeight = ServiceTool.getInstance(mContext).getScreenHeight();
		// layout is designed for a 1280x720 screen
		mScaleX = (float)mScreenWidth/1280.0f;
		mScaleY = (float)mScreenHeight/720.0f;
		Log.v("seldanix_pay_service", "the scaleX is: " + mScaleX + ", the scaleY is: " + mScaleY);
		setBackgroundColor(Color.DKGRAY);
		mSMSBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sms);
		mQRcodeBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_qrcode);
		mDensity = ServiceTool.getInstance(mContext).getDensity(); 
		// The decoded bitmap's pixel size is divided by the density to turn it back into design
		// units before the scale factors are applied.
		mBgWidth = (int)((float)mSMSBackground.getWidth()/mDensity);
		mBgHeight = (int)((float)mSMSBackground.getHeight()/mDensity);
		Log.v("seldanix_pay_service", "the width is: " + mBgWidth + ", the height is: " + mBgHeight);
		mSMSAreaX = (mScreenWidth - getScaledW(mBgWidth))/2;
		// Centers the whole stack of two panels plus the gap vertically.
		mSMSAreaY = (mScreenHeight - 2*getScaledH(mBgHeight) - getScaledH(SPACE))/2;
		mQRCodeAreaX = (mScreenWidth - getScaledW(mBgWidth))/2;
		mQRCodeAreaY = mSMSAreaY + getScaledH(mBgHeight) + getScaledH(SPACE);
		mSMSDstRect = new Rect(mSMSAreaX, mSMSAreaY, mSMSAreaX + getScaledW(mBgWidth), mSMSAreaY + getScaledH(mBgHeight));
		mSMSSrcRect = new Rect(0, 0, mSMSBackground.getWidth(), mSMSBackground.getHeight());
		mQRCodeBgDstRect = new Rect(mQRCodeAreaX, mQRCodeAreaY, mSMSAreaX + getScaledW(mBgWidth), mQRCodeAreaY + getScaledH(mBgHeight));
		mQRCodeBgSrcRect = new Rect(0, 0, mQRcodeBackground.getWidth(), mQRcodeBackground.getHeight());
		initPhoneNumberView();
		// The field is added without LayoutParams; its position comes only from onLayout.
		addView(mPhoneNumberView);
		initSendSMSButton();
		// The button is 136x136 design units, the same size onLayout gives it.
		LayoutParams buttonParams = new LayoutParams(getScaledW(136), getScaledH(136));
		addView(mBtnSendSms, buttonParams);
		mSendSmsTip = mContext.getString(R.string.sendsms_tip);
		invalidate();
		mInitialized = true;
	}
	
	/**
	 * Builds the QR bitmap from mQrCodeString and places it 472 by 8 design units inside the QR
	 * panel. The destination size is the bitmap's own size times the scale, so a 170-pixel bitmap
	 * becomes 255 pixels at scale 1.5. If generation throws, the flag stays false and draw tries
	 * again on its next pass.
	 */
	public void initQrCode() {
		try {
			mQrCode = QrGenerator.CreateQrCode(mQrCodeString, 170, 170);
			Log.v("seldanix_pay_service", "the mQRCodeAreaX is: " + mQRCodeAreaX + ", the mQRCodeAreaY is: " + mQRCodeAreaY);
			mQrCodeX = mQRCodeAreaX + getScaledW(472);
			mQrCodeY = mQRCodeAreaY + getScaledH(8);
			mQrDstRect = new Rect(mQrCodeX, mQrCodeY, (int)(mQrCodeX + mQrCode.getWidth() * mScaleX), (int)(mQrCodeY + mQrCode.getHeight() * mScaleY));
			mQrSrcRect = new Rect(0, 0, mQrCode.getWidth(), mQrCode.getHeight());
			mQrCodeInitialized = true;
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
 	/**
 	 * Configures a single-line phone input limited to 11 characters, whose right-focus target is
 	 * the send button.
 	 */
 	public void initPhoneNumberView() {
		mPhoneNumberView = new EditText(mContext);
		mPhoneNumberView.setInputType(InputType.TYPE_CLASS_PHONE);
		mPhoneNumberView.setSingleLine(true);
		mPhoneNumberView.setHint(mContext.getString(R.string.phonenumber_tip));
		mPhoneNumberView.setTextSize(getScaledW(26));
		mPhoneNumberView.setLines(1);
		mPhoneNumberView.setId(ID_PHONENUMBER_VIEW);
		InputFilter[] filters = new InputFilter[1];  
		filters[0] = new InputFilter.LengthFilter(11);  
		mPhoneNumberView.setFilters(filters);
		mPhoneNumberView.setNextFocusRightId(ID_SENDSMS_BUTTON);
		// Invalidates the parent on every key because this view paints the field itself in draw;
		// returning false leaves the key for the EditText to handle.
		mPhoneNumberView.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				RechargeView.this.invalidate();
				return false;
			}
			
		});
		
		mPhoneNumberView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// The Done action hides the soft keyboard for the field's window.
		mPhoneNumberView.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager methodManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					IBinder windowToken = v.getWindowToken();
					methodManager.hideSoftInputFromWindow(windowToken, 0);
		            handled = true;
		        }
		        return handled;
			}
			
		});
	}
	/**
	 * Creates the send button, which starts focused, and keeps its background in step with focus
	 * and enabled state.
	 */
	public void initSendSMSButton() {
		mBtnSendSms = new Button(mContext);
		mBtnSendSms.setId(ID_SENDSMS_BUTTON);
		mBtnSendSms.setClickable(true);
		mBtnSendSms.setFocusable(true);
		mBtnSendSms.setNextFocusLeftId(ID_PHONENUMBER_VIEW);
		mBtnSendSms.requestFocus();
		mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_focused);
		// On losing focus, the button shows the normal background if it is enabled and the
		// disabled one otherwise.
		mBtnSendSms.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_focused);
				} else {
					if (v.isEnabled()) {
						mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms);
					} else {
						mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_disabled);
					}
				}
			}
		});
		mBtnSendSms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhoneNumberView != null) {
					mPhoneNumber = mPhoneNumberView.getText().toString();
					if (PhoneNumberValidate.isPhoneNumberValid(mPhoneNumber)) {
						mBtnSendSms.setBackgroundResource(R.drawable.btn_sendsms_click);
						// Every valid click replaces the Timer. The disable message sent from the
						// tick is what stops the button from being clicked again during the
						// countdown.
						if (mSendSmsCountDownTimer != null) {
							mSendSmsCountDownTimer.cancel();
						}
						// The start time is set before scheduling with zero delay, so the first
						// tick reads it.
						mLastSendSmsTime = System.currentTimeMillis();
						mSendSmsCountDownTimer = new Timer();
						// Ticks once a second starting now; SendSmsCountDownTask drives the
						// countdown and re-enables the button.
						mSendSmsCountDownTimer.schedule(new SendSmsCountDownTask(), 0, 1000);
						RechargeView.this.invalidate();
						Log.v("seldanix_pay_service", "send sms to" + mPhoneNumber + "....................");
					} else {
						MessageSender.getInstance().sendShowInvalidPhoneNumberDialogMessage();
					}
				}
			}
			
		});
	}

	@Override
	public void draw(Canvas canvas) {
		if (mShowPage) {
			if (!mInitialized) {
				init();
			}
			if (!mQrCodeInitialized) {
				initQrCode();
			}
			// The SMS and QR panels are skipped entirely until a non-empty QR string has been set.
			if (!mQrCodeString.equalsIgnoreCase("")) {
				canvas.drawBitmap(mSMSBackground, mSMSSrcRect, mSMSDstRect, null);
				int transX = (int)mPhoneNumberView.getX();
				int transY = (int)mPhoneNumberView.getY();
				canvas.translate(transX, transY);
				mPhoneNumberView.draw(canvas);
				canvas.translate(-transX, -transY);
				String operationTip = mSendSmsTip;
				TextPaint operationPaint = new TextPaint();
				operationPaint.setTextSize(getScaledW(22));
				// The tip is black while the button is enabled and orange (255,110,0) while it is
				// disabled during a countdown.
				if (mBtnSendSms != null && mBtnSendSms.isEnabled()) {
					operationPaint.setARGB(255, 0, 0, 0);
				} else {
					operationPaint.setARGB(255, 255, 110, 0);
				}
				// Wraps the tip to 370 design units at 83 by 95 units inside the SMS panel.
				StaticLayout operationLayout = new StaticLayout(operationTip, operationPaint, getScaledW(370), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
				transX = mSMSAreaX + getScaledW(83);
				transY = mSMSAreaY + getScaledH(95);
				canvas.translate(transX, transY);
				operationLayout.draw(canvas);
				canvas.translate(-transX, -transY);
				
				transX = (int)mBtnSendSms.getX();
				transY = (int)mBtnSendSms.getY();
				canvas.translate(transX, transY);
				mBtnSendSms.draw(canvas);
				canvas.translate(-transX, -transY);
				canvas.drawBitmap(mQRcodeBackground, mQRCodeBgSrcRect, mQRCodeBgDstRect, null);
				if (mQrCode != null) {
					canvas.drawBitmap(mQrCode, mQrSrcRect, mQrDstRect, null);
				}
				TextPaint qrTipPaint = new TextPaint();
				qrTipPaint.setTextSize(getScaledW(24));
				qrTipPaint.setARGB(255, 0, 0, 0);
				String qrtipString = mContext.getString(R.string.qrcode_tip);
				StaticLayout qrTipLayout = new StaticLayout(qrtipString, qrTipPaint, getScaledW(370), Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
				transX = mQRCodeAreaX + getScaledW(83);
				transY = mQRCodeAreaY + getScaledH(28);
				canvas.translate(transX, transY);
				qrTipLayout.draw(canvas);
				canvas.translate(-transX, -transY);
			}
			// The result text is drawn whether or not the panels were drawn.
			if (mShowRechargeResult) {
				Log.v("seldanix_pay_service", "draw: show recharge result!");
				TextPaint paint = new TextPaint();
				paint.setTextSize(getScaledW(24));
				paint.setARGB(255, 255, 0, 0);
				getResultTip();
				StaticLayout rechargeResultTipLayout = new StaticLayout(mRechargeResultTip, paint, mScreenWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
				float width = paint.measureText(mRechargeResultTip);
				Log.v("seldanix_pay_service", "the rechargeResult tip width is: " + width);
				// Shifts the text by half the difference between the panel's design width and the
				// measured text width; a 700-unit panel and 300-pixel text give an offset of 200.
				int startX = (int)(mQRCodeAreaX + (mBgWidth - width)/2);
				int startY = mQRCodeAreaY + getScaledH(200);
				canvas.translate(startX, startY);
				rechargeResultTipLayout.draw(canvas);
				canvas.translate(-startX, -startY);
			}
		}
	}
	
	public void setShowRechargeResult(boolean bShow) {
		mShowRechargeResult = bShow;
	}
	
	public void setErrorInfo(int errorCode, String errorComment) {
		mErrorCode = errorCode;
		mErrorComment = errorComment;
		
	}
	
	public String getResultTip() {
		return mRechargeResultTip;
		
	}
	
	/**
	 * Shows a spinner with no title. It is created non-cancelable, then made cancelable so that
	 * Back cancels it, and the cancel listener dismisses it.
	 */
	public void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.fetching_recharge_info), true, false);
		mProgressDialog.setCancelable(true);
		
		mProgressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				hideProgressDialog();
			}
			
		});
		View view = mProgressDialog.getWindow().getDecorView();
		// Clearing dim and blur keeps the page visible behind the dialog.
		mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setDialogText(view);
	}
	
	/**
	 * Walks the dialog's view tree depth-first and sets every TextView leaf to 32 sp.
	 */
	private void setDialogText(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup)v;
			int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = viewGroup.getChildAt(i);
				setDialogText(view);
			}
		} else if (v instanceof TextView) {
			TextView textView = (TextView)v;
			textView.setTextSize(32);
		}
	}
	
	/**
	 * Does nothing if no dialog has been created.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	public void setShowPage(boolean bShowPage) {
		mShowPage = bShowPage;
	}

	/**
	 * Clearing the flag makes the next draw regenerate the QR bitmap from the new string.
	 */
	public void setQRCode(String qrcode) {
		mQrCodeString = qrcode;
		mQrCodeInitialized = false;
		this.invalidate();
	}
	
	/**
	 * The number is always stored, but the field text only changes for a non-blank value.
	 */
	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
		if (!mPhoneNumber.trim().equalsIgnoreCase("") && mPhoneNumberView != null) {
			mPhoneNumberView.setText(mPhoneNumber);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = View.MeasureSpec.getSize(heightMeasureSpec);
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions the children only when the bounds change. The field sits at 83 by 25 design
		// units and is 360x67; the button sits at 489 by 25 and is 136x136. At scale 1.5, the
		// field's x is mSMSAreaX + 124.
		if (changed) {
			if (mPhoneNumberView != null) {
				int x = mSMSAreaX + getScaledW(83);
				int y = mSMSAreaY + getScaledH(25);
				Log.v("seldanix_pay_service", "the onlayout phonenumber view's x is: " + x + ", the y is: " + y);
				int width = getScaledW(360);
				int height = getScaledH(67);
				mPhoneNumberView.layout(x, y, x + width, y + height);
			}
			if (mBtnSendSms != null) {
				int x = mSMSAreaX + getScaledW(489);
				int y = mSMSAreaY + getScaledH(25);
				Log.v("seldanix_pay_service", "the onlayout sendsms button's x is: " + x + ", the y is: " + y);
				int width = getScaledW(136);
				int height = getScaledH(136);
				mBtnSendSms.layout(x, y, x + width, y + height);
			}
		}
		// Repaints after every layout pass because the children are painted by draw.
		invalidate();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || 
					event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (mBtnSendSms != null && mBtnSendSms.hasFocus()) {
					mPhoneNumberView.requestFocus();
					invalidate();
					return true;
				} else if (mPhoneNumberView == null || !mPhoneNumberView.hasFocus()) {
					// left/right is swallowed when neither control has focus
					return true;
				} else if (mBtnSendSms.isEnabled()) {
					mBtnSendSms.requestFocus();
					invalidate();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Also removes focusability and clickability, so neither D-pad navigation nor a click can
	 * reach the button during the countdown.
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
	 * Restores the button, gives it focus, clears the countdown text from it and resets the tip to
	 * the default string.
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
	 * Puts the remaining seconds on the button face and into the tip shown above it.
	 */
	public void updateCountDownInfo(String countdown) {
		if (mBtnSendSms != null) {
			mSendSmsTip = "\u5a75\u2605\u62f7\u951f\u65a4\u62f7\u951f\u82a5\ufffd\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\u6fde\ufffd\ufffd\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\ufffd\u951f\u59d0\ufffd\u044d\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd,\ufffd\ufffd\ufffd\u5b84\u5e2e\u62f7\u951f\ufffd " + countdown + " \u7f01\ufffd\u951f\u82a5\ufffd\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\ufffd\ufffd\u5e2e\u62f7\u59f9\ufffd\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\ufffd\ufffd\u63b3\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u82a5\ufffd\u5321\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd ";
			mBtnSendSms.setText(countdown);
			mBtnSendSms.setTextSize(getScaledW(40));
			mBtnSendSms.setTextColor(R.style.countdown);
			invalidate();
		}
	}
	
	/**
	 * Truncates toward zero, so 83 at scale 1.5 gives 124 rather than 124.5.
	 */
	public int getScaledW(int value) {
		return (int)(value*mScaleX);
	}
	
	public int getScaledH(int value) {
		return (int)(value*mScaleY);
	}
	
	/**
	 * Runs on the Timer's thread and only posts messages through MessageSender, rather than
	 * touching views.
	 */
	public class SendSmsCountDownTask extends TimerTask {

		@Override
		public void run() {
			// On the zero-delay first tick the elapsed time can be 0, so no disable message is
			// sent that tick, but the countdown still reports 60.
			mSendSmsTimePassed = (int)(System.currentTimeMillis() - mLastSendSmsTime);
			if (mSendSmsTimePassed > 0) {
				MessageSender.getInstance().sendModifyButtonStatusMessage(false);
			}
			// After 60 seconds the timer cancels itself and posts an enable message; the null
			// check covers a tick that runs before the field is assigned.
			if (mSendSmsTimePassed >= 60000) {
				if (mSendSmsCountDownTimer != null) {
					mSendSmsCountDownTimer.cancel();
					MessageSender.getInstance().sendModifyButtonStatusMessage(true);
				}
			} else {
				Log.v("seldanix_pay_service", "the intevel is: " + SEND_SMS_INTERVAL + ", time pass is: " + mSendSmsTimePassed);
				// Integer division gives whole seconds left; for example, 2500 ms elapsed gives 60
				// - 2 = 58.
				int seconds = 60 - mSendSmsTimePassed/1000;
				mSendSmsCountDownSeconds = String.valueOf(seconds);
				MessageSender.getInstance().sendCountDownMessage(mSendSmsCountDownSeconds);
			}
		}
		
	}

}
