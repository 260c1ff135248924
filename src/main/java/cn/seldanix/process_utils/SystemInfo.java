/*
 * Gathers device facts for the app: total and free memory, screen size and density, a local IP
 * address and a build-based device name. Screen data lives in one shared ScreenInfo. measureScreen
 * fills it from the display metrics and attaches a MeasureRect view. A measure pass of that view
 * overwrites width and height with the view's measured size, marks the data ready and posts the
 * callbacks queued through setScreenInfoReadyCallback to the main thread. measureScreen must run
 * first, or setScreenInfoReadyCallback drops its callback.
 */
package cn.seldanix.process_utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

public class SystemInfo {
    
    public static final String TAG = "SystemInfo";
    
    /**
     * isReady becomes true only in MeasureRect.onMeasure; until then the sizes are the display
     * metrics set by measureScreen.
     */
    public static class ScreenInfo {
        public int ScreenWidth = 0;
        public int ScreenHeight = 0;
        public float DpiScale = 0;
        public float SpScale = 0;
        public boolean isReady = false;
    }
    
    private static ScreenInfo mScreenInfo = new ScreenInfo();
    /**
     * Held while onMeasure writes width, height and isReady, and while getScreenInfo fetches the
     * reference.
     */
    private static ReentrantLock mScreeenInfoLocker = new ReentrantLock();
    /**
     * Null until measureScreen runs; each call replaces it with a new view.
     */
    private static MeasureRect mMeasureRect = null;
    
    @SuppressLint("NewApi")
	public static long getTotalMemory(Context ctx) {        
        
    	long total_memory = 0;
    	final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
    	final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	
        // ActivityManager.MemoryInfo.totalMem exists only from API 16, so older systems parse
        // /proc/meminfo instead.
        if (Build.VERSION.SDK_INT < 16) {
            try {
                final RandomAccessFile reader = 
                        new RandomAccessFile("/proc/meminfo", "r");
    
                while (true) {
                    String load = reader.readLine();
                    if (load == null)
                        break;
                    
                    if (load.toLowerCase().indexOf("memtotal") < 0)
                        continue;
                    
                    // For "MemTotal:  2048000 kB" the pattern matches " 2048000 ", and after
                    // trimming that becomes 2048000 * 1024 = 2097152000 bytes.
                    Pattern pattern = Pattern.compile("\\s[0-9]+\\s");  
                    Matcher matcher = pattern.matcher(load);  
                    matcher.find(); 
                    String mem_total_str = matcher.group();
                    
                    total_memory = Integer.parseInt(mem_total_str.trim()) * 1024;
                    break;                 
                }  
                    
                reader.close();
            }
            catch (IOException e) {
                Log.e(TAG,  "getTotalMemory(): read /proc/meminfo error");
                // If /proc/meminfo cannot be read, 800 MiB is reported in place of a real total.
                total_memory = 800 * 1024 * 1024;
            }
        }
        else { // >= 16            
        	total_memory = mi.totalMem;        	
        }
        
        Log.d(TAG, "Memory total is " + total_memory + " Bytes" );
    	
    	return total_memory;
    }
    
    public static long getAvailMemory(Context context) {
    	
    	final ActivityManager am = (ActivityManager) 
    			context.getSystemService(Context.ACTIVITY_SERVICE);
    	final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	
        // return MegaBytes
        final long result = mi.availMem;        
        // Unlike getTotalMemory this returns MiB, not bytes; 1610612736 available bytes gives
        // 1536.
        return result / 1024 / 1024;
    
    }
    
    public static void measureScreen(Context ctx, 
            FrameLayout window_same_size_layer) {
        
        // The display metrics give usable values right away; isReady is left unchanged until the
        // view is measured.
        final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        
        mScreenInfo.ScreenWidth = dm.widthPixels;
        mScreenInfo.ScreenHeight = dm.heightPixels;
        mScreenInfo.DpiScale = dm.density;
        mScreenInfo.SpScale = dm.scaledDensity;
        
        mMeasureRect = new MeasureRect(ctx);
        // MATCH_PARENT makes the view's measured size equal to the layer's size, which is what
        // onMeasure stores.
        window_same_size_layer.addView(mMeasureRect, 
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));        
    }
    
    public static ScreenInfo getScreenInfo() {
        
        mScreeenInfoLocker.lock();
        try {
            // Returns the shared instance, not a copy, so a later measure pass changes the fields
            // the caller holds.
            return mScreenInfo;
        }
        finally {
            mScreeenInfoLocker.unlock();        
        }        
    }
    
    public static void setScreenInfoReadyCallback(Runnable measure_ready_callback) {
        // A callback passed before measureScreen is only logged here; it is neither stored nor
        // run.
        if (null == mMeasureRect) {
            Log.i(TAG, "setScreenInfoReadyCallback(): measureRect is not set");
        }
        else {
            mMeasureRect.addCallback(measure_ready_callback);
        }
    }
    
    public static String getIPAddress(boolean useIPv4) {
        
        String ip_address = "0.0.0.0"; 
        
        try {
            final List<NetworkInterface> interfaces = 
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                
                if(null!=intf.getName()) {
                	String net_name = intf.getName().toLowerCase();
                	// Only interfaces whose names start with "wlan" or "eth" are searched; an
                	// interface with a null name is also searched.
                	if(net_name.indexOf("wlan")!=0 && net_name.indexOf("eth")!=0)
                    {
                        continue;
                    }
                }
                
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {                                
                                ip_address = sAddr; 
                                // This break leaves only the address loop; a later matching
                                // interface overwrites ip_address, so the last match found is
                                // returned.
                                break;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 scope id suffix
                                if (delim < 0)
                                    ip_address = sAddr;
                                
                                else
                                    ip_address = sAddr.substring(0, delim);      
                                break;
                            }
                        }
                    }
                }
            }
            
        }
        catch (Exception ex) { }
        
        Log.d(TAG, "getIPAddress(): ip address=" + ip_address);
        
        return ip_address;
    }
    
    /**
     * The same fields as ReleaseTvConfig.getRealDeviceName, without Build.ID and without the
     * configured name.
     */
    public static String getSystemDeviceName() {
        return Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.BRAND + "-"
                + Build.PRODUCT + "-" + Build.DEVICE; 
    }
    
    private static class MeasureRect extends FrameLayout {

        private List<Runnable> mMeasuredCallbacks = new ArrayList<Runnable>();
        private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
        private boolean mMeasureDone = false;
        
        public MeasureRect(Context ctx) {
            super(ctx);
        }
        
        @Override
        public void onMeasure (int w, int h) {

            super.onMeasure(w, h);
            
            // The children are measured with the same specs this view received.
            super.measureChildren(w, h);

            int measure_width = getMeasuredWidth();
            int measure_height = getMeasuredHeight();
            Log.i(TAG, "MeasureRect onMeasure(): w=" + measure_width +
                    " h=" + measure_height);
            
            // w and h are packed MeasureSpec ints; whenever both are positive the shared sizes are
            // overwritten and a callback run is posted, but only the first run finds queued
            // callbacks, since the list is cleared after it runs.
            if (w > 0 && h > 0) {
                mScreeenInfoLocker.lock();
                
                mScreenInfo.ScreenWidth = measure_width;
                mScreenInfo.ScreenHeight = measure_height;
                mScreenInfo.isReady = true;
                
                mScreeenInfoLocker.unlock();
                
                // Set before the post, so a callback added after this point runs at once instead
                // of waiting for the posted run.
                mMeasureDone = true;
                mMainThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Queued callbacks run in the order they were added,
                                                // on the main looper, and the list is then emptied.
                                                for (int i=0; i<mMeasuredCallbacks.size();  ++i) {
                                                    mMeasuredCallbacks.get(i).run();
                                                }
                                                mMeasuredCallbacks.clear();
                                                }});
            }
        }
        
        public void addCallback(Runnable callback) {
            // After measuring, a new callback runs at once on the caller's thread rather than
            // through the main-thread handler.
            if (!mMeasureDone)
                mMeasuredCallbacks.add(callback);
            else
                callback.run();
        }
    }
}
