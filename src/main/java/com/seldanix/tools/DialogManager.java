/*
 * Shows the app's blocking dialogs and asks for app exit through MessageSender. The error dialog
 * inflates a custom layout and starts a countdown. A TimerTask on the shared daemon timer posts
 * EXIT_DIALOG to mHandler every second, and the handler writes secCount into dialog_second and
 * decrements it. Once the task sees zero, it dismisses the dialog and sends the exit message. The
 * other three are standard AlertDialogs with one OK button, and the need-exit and QR-code-failure
 * ones also request exit on OK. Each hide method dismisses the latest dialog of its kind, if any.
 */
package com.seldanix.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldanix.payment.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogManager {
	
	 private Context mContext = null;
	 
	 private Dialog mNotifyDialog = null;
	 private AlertDialog mInvalidPhoneNumberDialog = null;	
	 private AlertDialog mNeedExitDialog = null;
	 private AlertDialog mQrcodeFetchFailed = null;

	 //定时退出相关参数定义
	 Timer timer = new Timer(true);
	 /**
	  * View of the most recent error dialog; the handler writes to whichever view this holds when
	  * its message arrives.
	  */
	 private TextView dialog_second;
	 /**
	  * Countdown shown in the error dialog; each error dialog starts it again at 3.
	  */
	 private int secCount = 3; 
     private final int EXIT_DIALOG = 256;	 
     /**
      * Built with the no-argument constructor, so it binds to the Looper of the thread that
      * constructs DialogManager. That must be the UI thread, since handleMessage changes a
      * TextView.
      */
     Handler mHandler = new Handler() 
     { 
         @Override 
         public void handleMessage(Message msg) 
         {
         	switch (msg.what) 
         	{
 			case EXIT_DIALOG:
 				dialog_second.setText(String.valueOf(secCount--));
 	            break;
 			default:
 				break;
 			}                 
         }  
     };
     
	public DialogManager(Context context)
	{
		mContext = context;
	}
	
	public void showErrorDialog(String title, String tip)
	{	
		final Dialog dialog ;
		LayoutInflater inflater = LayoutInflater.from(mContext);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog, null);
        		
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.setCancelable(false);
		TextView dialog_title = (TextView)layout.findViewById(R.id.dialog_title);
		TextView dialog_msg = (TextView)layout.findViewById(R.id.dialog_msg);
		dialog_second = (TextView)layout.findViewById(R.id.dialog_second);
		dialog_title.setText(title);
		dialog_msg.setText(tip);
		// Only the newest error dialog is kept, so hideErrorDialog cannot reach earlier ones.
		mNotifyDialog = dialog;
		mNotifyDialog.show();
		// Set after show(), because AlertDialog installs its own content when first shown and
		// would replace a layout set before.
		mNotifyDialog.getWindow().setContentView(layout);//设置布局
		// An earlier countdown still running shares this counter and is reset along with it.
		secCount = 3;
		
		//使用定时，每隔1秒修改表盘  
        TimerTask task = new TimerTask(){  
            public void run() { 
               // After the message that shows 1, secCount is 0, so the run about one second later
               // cancels this countdown, hides and requests exit; the timer stays for the next one.
               if (secCount <=0)
               {
            	   // cancel() only stops future runs; this run still goes on to post one more
            	   // EXIT_DIALOG, which writes 0 to the dismissed dialog.
            	   cancel();
            	   hideErrorDialog();
                   MessageSender.getInstance().sendExitAppMessage();
               }
                Message m = mHandler.obtainMessage(EXIT_DIALOG);  
                mHandler.sendMessage(m);  
            }  
        };  
        // The first run comes after 200 ms, then one every 1000 ms: the display shows 3, 2, 1 at
        // about 0.2 s, 1.2 s and 2.2 s, and the exit comes at about 3.2 s.
        timer.schedule(task, 200, 1000); 
	}
	
	public void hideErrorDialog()
	{
		if(mNotifyDialog != null)
			mNotifyDialog.dismiss();		
	}
	
	public void showInvalidPhonenumberDialog(String tip)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(tip)
		       .setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
						dialog.dismiss();		
					}
				});
		mInvalidPhoneNumberDialog = builder.create();
		mInvalidPhoneNumberDialog.show();	
	}
	
	public void hideInvalidPhonenumberDialog()
	{
		if(mInvalidPhoneNumberDialog != null)
			mInvalidPhoneNumberDialog.dismiss();
	}
	
	public void showNeedExitDialog(String title, String tip)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(tip)
		       .setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
						dialog.dismiss();
						// Exit goes through the MessageSender singleton and is dropped unless its
						// handler is set.
						MessageSender.getInstance().sendExitAppMessage();
					}
				});
		mNeedExitDialog = builder.create();
		mNeedExitDialog.show();	
	}
	
	public void hideNeedExitDialog()
	{
		if(mNeedExitDialog != null)
			mNeedExitDialog.dismiss();
	}
	
	public void showFetchQrcodeFailedDialog(String title, String tip)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(tip)
		       .setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int id) {
						dialog.cancel();
						dialog.dismiss();
						MessageSender.getInstance().sendExitAppMessage();
					}
				});
		mQrcodeFetchFailed = builder.create();
		mQrcodeFetchFailed.show();	
	}
	
	
	public void hideFetchQrcodeFailedDialog()
	{
		if(mQrcodeFetchFailed != null)
			mQrcodeFetchFailed.dismiss();
	}
}
