package cn.seldanix.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.chromium.content.browser.ContentViewProxy;

/**
 * Shows select and confirm dialogs for page scripts, either as a system AlertDialog or as views
 * added to a container. Button presses report back to the page as js_dialog_.onDialogCallback(0)
 * for positive and (1) for negative.
 */
public class JsDialog
{
    private static final String TAG = "JsDialog";
    
    ViewGroup mContainer;
    private Activity mActivity;
    private Dialog mSystemDialog;
    private FrameLayout mSelectionDialog;
    private FrameLayout mConfirmDialog;
    private boolean mUseSystemDialog = false;
    View mLastDialog;
    private ContentViewProxy mContentViewProxy;
    
    /**
     * The mode is fixed when the object is built. Custom layouts are inflated only when
     * mUseSystemDialog is false, so a system-mode object never touches them.
     */
    private JsDialog(Activity activity, ViewGroup container, boolean is_system_dialog)
    {
        mActivity = activity;
        mContainer = container;
        mUseSystemDialog = is_system_dialog;
        
        initDialogs();
    }
    
    /**
     * No container is given, so showDialog must never be reached in system mode.
     */
    public static JsDialog creatSystemDialog(Activity activity)
    {
        JsDialog js_dialog = new JsDialog(activity, null, true);
        return js_dialog;
    }
    
    public static JsDialog createCustomDialog(Activity activity, ViewGroup container)
    {
        JsDialog js_dialog = new JsDialog(activity, container, false);
        return js_dialog;
    }
    
    public void setContentViewProxy(ContentViewProxy content_view_proxy)
    {
        mContentViewProxy = content_view_proxy;
    }
    
    public void showSelectDialog(String title, String content, String btn_type, String positive_str, String negative_str)
    {
        if(mUseSystemDialog)
        {
            showSystemSelectDialog(title, content, btn_type, positive_str, negative_str);
        }
        else
        {
            // Forwards to the six-argument overload with no detail text. In custom mode that
            // overload goes straight to showCustomSelectDialog, so the calls do not loop.
            showSelectDialog(title, content, null, btn_type, positive_str, negative_str);
        }
    }
    
    public void showSelectDialog(String title, 
            String content, 
            String detail_scroll_str, 
            String btn_type, 
            String positive_str, 
            String negative_str)
    {
        if(mUseSystemDialog)
        {
            Log.e(TAG, "showSelectDialog(): system dialog not support 'detail_scroll_str'");
            // The detail text is dropped here. This call lands in the system branch of the
            // five-argument overload.
            showSelectDialog(title, content, btn_type, positive_str, negative_str);
        }
        else
        {
            showCustomSelectDialog(title, content, detail_scroll_str, btn_type, positive_str, negative_str);
        }
    }
    
    public void showConfirmDialog(String title, String content, String detail_scroll_str)
    {
        if(mUseSystemDialog)
        {
            // Confirm dialogs exist only in custom mode. In system mode the call only logs.
            Log.e(TAG, "showConfirmDialog(): system dialog not support yet");
        }
        else
        {
            showCustomConfirmDialog(title, content, detail_scroll_str);
        }
    }
    
    private void initDialogs()
    {
        if(!mUseSystemDialog)
        {
            mConfirmDialog = (FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_confirm, null);
            mSelectionDialog = (FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_selection, null);
            
            View btn_selection_positive = mSelectionDialog.findViewById(R.id.btn_selection_positive);
            btn_selection_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Callbacks are skipped while no proxy is set, but the dialog still closes.
                    if(mContentViewProxy != null)
                        mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(0);");
                    hideDialog();
                }
            });
            
            View btn_selection_negative = mSelectionDialog.findViewById(R.id.btn_selection_negative);
            btn_selection_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mContentViewProxy != null)
                        mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(1);");//NO
                    hideDialog();
                }
            });
            
            View btn_confirm = mConfirmDialog.findViewById(R.id.btn_close_confirm);
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
        }
    }
    
    @SuppressLint("NewApi")
    private void showSystemSelectDialog(String title, String content, String btn_type, String positive_str, String negative_str)
    {
        if(mUseSystemDialog)
        {
            String positive_string = null;
            String negative_string = null;
            
            // btn_type must be "YesNo", "ConfirmCancel" or "Custom". "Custom" needs both labels to
            // be non-null; any other value shows nothing. A null btn_type or title throws.
            if(btn_type.equals("YesNo"))
            {
                positive_string = mActivity.getResources().getString(R.string.JsDialog_Yes);
                negative_string = mActivity.getResources().getString(R.string.JsDialog_No);
            }
            else if(btn_type.equals("ConfirmCancel"))
            {
                positive_string = mActivity.getResources().getString(R.string.JsDialog_Confirm);
                negative_string = mActivity.getResources().getString(R.string.JsDialog_Cancel);
            }
            else if(btn_type.equals("Custom"))
            {
                if(positive_str == null || negative_str == null)
                {
                    Log.e(TAG, "showSelectDialog(): unknow btn_type=" + btn_type);
                    return;
                }
                
                positive_string = positive_str;
                negative_string = negative_str;
            }
            else
            {
                Log.e(TAG, "showSelectDialog(): unknow btn_type=" + btn_type);
                return;
            }
            
            // "NOTITLE" is a marker that means the dialog has no title.
            if(title.equals("NOTITLE"))
            {
                title = "";
            }
            
            String message_content = content;
            
            // Only one system dialog is shown at a time; an open one is dismissed first.
            if(mSystemDialog != null)
                mSystemDialog.dismiss();
            
            mSystemDialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message_content)
                .setPositiveButton(positive_string, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mContentViewProxy != null)
                            mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(0);");
                    }
                })
                .setNegativeButton(negative_string, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mContentViewProxy != null)
                            mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(1);");//NO
                    }
                })
                .create();
                
            mSystemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the reference so a dismissed dialog is not dismissed again; a newer
                    // dialog keeps its own.
                    if (mSystemDialog == dialog) mSystemDialog = null;
                }
            });
            
            mSystemDialog.setCanceledOnTouchOutside(false);
            mSystemDialog.show();
        }
    }
    
    private void showCustomSelectDialog(String title, 
            String content, 
            String detail_scroll_str,
            String btn_type, 
            String positive_str, 
            String negative_str)
    {
        if(!mUseSystemDialog)
        {
            String positive_string = null;
            String negative_string = null;
            
            if(btn_type.equals("YesNo"))
            {
                positive_string = mActivity.getResources().getString(R.string.JsDialog_Yes);
                negative_string = mActivity.getResources().getString(R.string.JsDialog_No);
            }
            else if(btn_type.equals("ConfirmCancel"))
            {
                positive_string = mActivity.getResources().getString(R.string.JsDialog_Confirm);
                negative_string = mActivity.getResources().getString(R.string.JsDialog_Cancel);
            }
            else if(btn_type.equals("Custom"))
            {
                if(positive_str == null || negative_str == null)
                {
                    Log.e(TAG, "showSelectDialog(): unknow btn_type=" + btn_type);
                    return;
                }
                
                positive_string = positive_str;
                negative_string = negative_str;
            }
            else
            {
                Log.e(TAG, "showSelectDialog(): unknow btn_type=" + btn_type);
                return;
            }
            
            TextView text_content_view = (TextView)mSelectionDialog.findViewById(R.id.js_selection_context);
            text_content_view.setText(content);
            TextView positive_btn_view = (TextView)mSelectionDialog.findViewById(R.id.btn_selection_positive);
            positive_btn_view.setText(positive_string);
            TextView negative_btn_view = (TextView)mSelectionDialog.findViewById(R.id.btn_selection_negative);
            negative_btn_view.setText(negative_string);

            TextView title_view = (TextView)mSelectionDialog.findViewById(R.id.js_selection_title);
            
            if(!title.equals("NOTITLE"))
            {
                title_view.setText(title);
                title_view.setVisibility(View.VISIBLE);
            }
            else
            {
                title_view.setVisibility(View.GONE);
            }
            
            FrameLayout detail_scroll_container = (FrameLayout)mSelectionDialog.findViewById(R.id.js_scrollview_container);
            // The layout is reused between calls, so any earlier detail view is removed first.
            detail_scroll_container.removeAllViews();
            
            if(detail_scroll_str != null && detail_scroll_str.length() > 0)
            {
                FrameLayout select_scrollview = (FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_scrollview, null);
                TextView detail_text = (TextView)select_scrollview.findViewById(R.id.detail_text_view);
                detail_text.setText(detail_scroll_str);
                
                detail_scroll_container.addView(select_scrollview, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            
            showDialog(mSelectionDialog);
        }
    }
    
    private void showCustomConfirmDialog(String title, String content, String detail_scroll_str)
    {
        if(!mUseSystemDialog)
        {
            TextView text_content_view = (TextView)mConfirmDialog.findViewById(R.id.js_confirm_context);
            text_content_view.setText(content);
            
            TextView title_view = (TextView)mConfirmDialog.findViewById(R.id.js_confirm_title);
            
            if(!title.equals("NOTITLE"))
            {
                title_view.setText(title);
                title_view.setVisibility(View.VISIBLE);
            }
            else
            {
                title_view.setVisibility(View.GONE);
            }
            
            FrameLayout detail_scroll_container = (FrameLayout)mConfirmDialog.findViewById(R.id.js_scrollview_container);
            detail_scroll_container.removeAllViews();
            
            if(detail_scroll_str != null && detail_scroll_str.length() > 0)
            {
                FrameLayout confirm_scrollview = (FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_scrollview, null);
                TextView detail_text = (TextView)confirm_scrollview.findViewById(R.id.detail_text_view);
                detail_text.setText(detail_scroll_str);
                
                detail_scroll_container.addView(confirm_scrollview, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            
            showDialog(mConfirmDialog);
        }
    }
    
    /**
     * Only one custom dialog is in the container at a time. The previous one is removed before the
     * new one is added at full size.
     */
    private void showDialog(View dialog) 
    {
        if(mLastDialog != null)
        {
            mContainer.removeView(mLastDialog);
            mLastDialog = null;
        }
        
        mContainer.addView(dialog, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        mLastDialog = dialog;
        mContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Hides the container only when a dialog was actually shown. Calling it again does nothing.
     */
    private void hideDialog()
    {
        if(mLastDialog != null)
        {
            mContainer.removeView(mLastDialog);
            mLastDialog = null;
            mContainer.setVisibility(View.GONE);
        }
    }
}
