/*
 * Loads the app's settings once per process from a JSON document and exposes them as public
 * fields. On first use the constructor reads the file named by the "filename" preference if it
 * exists, or else the packaged asset. It then starts a cloud update keyed by the app's version
 * name and parses the JSON into the fields, keeping the defaults wherever parsing stops. getConfig
 * holds the single instance, and getRealDeviceName joins the configured manufacturer with the
 * build identifiers.
 */
package cn.seldanix.process_utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ReleaseTvConfig {
    
    public static final String CONFIG_FILE = "seldanix_tv_config.json";   

    public static final String PRODUCT_MODE_ASSIST = "assist";
    public static final String PRODUCT_MODE_BROWSER = "browser";
    public static final String PRODUCT_MODE_EDUCATION = "education";
    public static final String PRODUCT_MODE_GAME = "game";
    
    private static final String TAG = "ReleaseTvConfig";
    private static final int DATA_BLOCK = 1024;
    private static ReleaseTvConfig mCurrentConfig = null;
    
    /**
     * Stays "{}" if reading or parsing fails; otherwise holds the parsed object re-serialised by
     * JSONObject, not the raw file text.
     */
    private String mConfigWholeJSON = "{}";
    
    /**
     * These initial values are what callers see for any key that is absent or that the parse never
     * reached.
     */
    public String mProductionMode = PRODUCT_MODE_BROWSER;
    public String mHomePageUrl = "";
    public String mDeviceName = "unknown";
    public String mAutoUpdatePath = "";
    public boolean mHasTitleBar = true;
    public boolean mNeedsAddressBar = true;
    public String mAdvertisingJsonUrl = null;
    public boolean mDownloadEnable = false;
    public String mTitle = "";
    public boolean mShowMenuBtn = true;
    public boolean mShowHelpBtn = true;
    public int mTitleFontSize = 0;
    public String mSystemJsLocation = "";
    
    public String mGameDownloadUrl = "http://download.vendor.example/Release/game/";
    private SharedPreferences mPrefs = null;
    public String mMoretvDownloadUrl = "http://pic.partner.example/download/channel/PartnerApp_vendor.apk";
    public boolean mUseAdotFor3rdWebSite = false;

    private Context mContext;
    private ReleaseTvConfig(Context ctx) {
        
        mContext = ctx;
        // The "config" preferences hold "filename", the path read below, and are handed to both
        // update helpers.
        mPrefs = mContext.getApplicationContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        String config_path = "/data/data/" + mContext.getPackageName() + "/config/";
        ConfigurableResourceUpdate.clearFileForFirstStartup(ctx, config_path, mPrefs);
        
        String config_full_path = null;
        if (mPrefs != null)
            config_full_path = mPrefs.getString("filename", null);
            
        StringBuilder config_json_str = new StringBuilder();
        ByteArrayOutputStream config_bytes = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            
            // When the stored path does not name an existing file, the packaged asset is read
            // instead.
            if (DiskIOUtils.isFileExist(config_full_path)) {
                is = new FileInputStream(config_full_path);
            }
            else {
                Log.i(TAG, "ReleaseTvConfig(): read config from asserts");
                is = mContext.getAssets().open(CONFIG_FILE);
            }
            boolean end = false;
            // Each outer pass fills one block before writing it; a 2500-byte file gives blocks of
            // 1024, 1024 and then 452 bytes, and the -1 on that last block ends the loop.
            while (!end) {
                byte[] b = new byte[1024];
                int readbytes = 0;
                int len;
                while (readbytes < DATA_BLOCK) {
                    // read bytes till we get 1024 bytes buffer
                    len = is.read(b, readbytes, DATA_BLOCK - readbytes);
                    if (len == -1) {
                        // we reach file end
                        end = true;
                        break;
                    }
                    readbytes += len;
                }
                
                // Only readbytes bytes are written, so the unused tail of a partly filled last
                // block is not appended.
                config_bytes.write(b, 0, readbytes);
            }
            // decoded once, so a character split across two blocks stays whole
            config_json_str.append(config_bytes.toString("UTF-8"));
        }
        catch (IOException e) {
            // After a read error config_json_str is empty, so the JSONObject constructor below
            // throws and every field keeps its default.
            Log.e(TAG, "==> read json IO error ");
        }
        catch (Exception e) {
            Log.e(TAG, "==> java lang error ");
        }
        finally {
            if (is != null) try { is.close(); } catch (IOException e) { }
        }
        
        String url = "http://api.vendor.example/vendor/index.php/homejson/tvconfig/get_config_by_version?"
                + "version=" + CurrentAppVersion.getVerName(mContext);
        
        // The local JSON has already been read into config_json_str, so this instance parses that
        // text whatever the update later fetches.
        new ConfigurableResourceUpdate().updateResourceFromCloud(url, config_path, mPrefs);
        
        try {
            JSONObject config_json = new JSONObject(config_json_str.toString());
        
            mConfigWholeJSON = config_json.toString();
            // These four keys are required: getString throws when one is missing, and the catch
            // then skips every later assignment.
            mProductionMode = config_json.getString("landingAs");
            mHomePageUrl = config_json.getString("homePage");
            mDeviceName = config_json.getString("manufacturer");
            mAutoUpdatePath = config_json.getString("autoUpdateUrl");
            if(config_json.has("gameDownloadUrl")) {
                mGameDownloadUrl = config_json.getString("gameDownloadUrl");
            }
            
            if(config_json.has("startupAdUrl")) {
                mAdvertisingJsonUrl = config_json.getString("startupAdUrl");
            }
            if(config_json.has("downloadIsEnable")) {
            	// Only the exact string "yes" enables downloads; any other value disables them.
            	if(config_json.getString("downloadIsEnable").equals("yes")) {
            		mDownloadEnable = true;
            	}else {
            		mDownloadEnable = false;
            	}
            }
            if(config_json.has("title")) {
                mTitle = config_json.getString("title");
            }
            if(config_json.has("needMenuButton")) {
                // The button keys work the other way round: only the exact string "no" hides a
                // button, and any other value shows it.
                if(config_json.getString("needMenuButton").equals("no")) {
                    mShowMenuBtn = false;
                }else {
                    mShowMenuBtn = true;
                }

            }
            if(config_json.has("needHelpButton")) {
                if(config_json.getString("needHelpButton").equals("no")) {
                    mShowHelpBtn = false;
                }else {
                    mShowHelpBtn = true;
                }
            }
            if(config_json.has("systemJsLocation")) {
               mSystemJsLocation = config_json.getString("systemJsLocation");
            }
            if(config_json.has("titleFontSize")) {
               // A value that getInt cannot read as an int throws here, which also skips the title
               // bar, address bar and AllowAdotSdk settings below.
               mTitleFontSize = config_json.getInt("titleFontSize");
            }
            if(config_json.has("moretvDownloadUrl")) {
                mMoretvDownloadUrl = config_json.getString("moretvDownloadUrl");
            }
            Log.d(TAG, "dev: device name in config file is:" + mDeviceName);
            // Required again: a missing key throws, and any value other than "yes" hides the title
            // bar.
            if(config_json.getString("needTitleBar").equals("yes")) {
                mHasTitleBar = true;
            }else {
                mHasTitleBar = false;
            }
            if(config_json.getString("needAddressBar").equals("yes")) {
                mNeedsAddressBar = true;
            }else {
                mNeedsAddressBar = false;
            }
            // Stays false unless the key is present and holds exactly "yes".
            if (config_json.has("AllowAdotSdk") && config_json.getString("AllowAdotSdk").equals("yes")) {
                mUseAdotFor3rdWebSite = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Read configure failed.");
            e.printStackTrace();
        }
        
    }
    
    /**
     * Only the first call builds the instance, so the context passed on later calls is ignored.
     */
    public static ReleaseTvConfig getConfig(Context ctx) {
        
        if (mCurrentConfig == null) {
            
            mCurrentConfig = new ReleaseTvConfig(ctx);
            
        }
        
        return mCurrentConfig;
        
    }
    
    public String getConfigJSONString() {
        return mConfigWholeJSON;
    }
    
    //获得能准确反映保存设备的字符串
    public static String getRealDeviceName(Context ctx) {
        
        ReleaseTvConfig tv_config = ReleaseTvConfig.getConfig(ctx);

        String full_name = Build.MANUFACTURER + "-" 
                + Build.MODEL + "-" + Build.BRAND + "-"
                + Build.PRODUCT + "-" + Build.DEVICE + "-" + Build.ID; 
        String config_name = tv_config.mDeviceName;
        
        // The configured name is put in front unless it already appears in the build string;
        // "unknown" with "M-X1-B-P-D-ID" gives "unknown-M-X1-B-P-D-ID".
        if (null == full_name || full_name.isEmpty() || 
                !full_name.contains(config_name))
            full_name = config_name + "-" + full_name;
        
        return full_name;        
    }
    
    

}
