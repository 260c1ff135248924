package cn.seldanix.base;

import android.app.Activity;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logging helpers for timing and call-stack dumps.
 */
public class DebugHelper 
{
    private static String TAG = "DebugHelper";
    private Activity mActivity;
    private long mLastDebugTimeStamp = 0;  
    
    public DebugHelper(Activity main_activity)
    {
        mActivity = main_activity;
    }
    
    /**
     * The first call logs a gap of 0. Each later call logs the milliseconds since the previous
     * call.
     */
    public void printDebugTimeStamp(String message) 
    {
        long time_stamp_gap = 0;
        long now = System.currentTimeMillis();
        
        if(mLastDebugTimeStamp != 0)
        {
            time_stamp_gap = now - mLastDebugTimeStamp;
        }
        
        mLastDebugTimeStamp = now;
        
        Log.d(TAG, "DEBUG_TIME_STAMP gap=" + time_stamp_gap + " now="  + now + " [" + message + "]");
    }
    
    public static void printStackTrace()
    {
        try {  
            // Throws and catches an exception only to capture the current call stack for the log.
            throw new Exception();  
        } catch (Exception ex) {   
            ex.printStackTrace();
            StringWriter errors = new StringWriter();  
            ex.printStackTrace(new PrintWriter(errors, true)); 

            String stack_string = errors.toString();
            
            Log.e(TAG, "===============");
            Log.e(TAG, stack_string);
            Log.e(TAG, "---------------");
        }
    }
}
