/*
 * Copies a dex file bundled in the app's assets into a private folder, builds a DexClassLoader
 * over it, and calls classes inside that dex by reflection. load keeps one loader in a static
 * field, so only the first successful call copies and sets up; later calls return the same loader
 * whatever Context they pass. getDexClassLoader runs ensureLibraryFile before creating the loader
 * and ensureSoLibraryFile after it, because the native-library extractor is itself a class inside
 * the dex. A marker file whose name holds the app's versionCode and lastUpdateTime decides whether
 * the copy must be redone.
 */
package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import cn.seldanix.process_utils.DiskIOUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

public class MoreTvLibraryLoader {
    private static final String TAG = "MoreTvLibraryLoader";

    /**
     * Root folder for the copied dex; it is also the native library search path of the loader and
     * the folder handed to the dex's updater and extractor methods.
     */
    public String mLibraryFolder;

    private Context mContext;

    /**
     * Static, so one loader is shared by every proxy; mInstatnce is the instance whose folder
     * autoUpdate passes on.
     */
    private static DexClassLoader mDexClassLoader = null;
    private static MoreTvLibraryLoader mInstatnce;

  	private MoreTvLibraryLoader(Context ctx) {
  		  mContext = ctx;
  		  mLibraryFolder = "/data/data/" + mContext.getPackageName() + "/MoreTvLibrary/";
  	}

  	/**
  	 * mDexClassLoader is set only once the output folder exists, so if that step fails this
  	 * returns null and the next call tries again.
  	 */
  	public static DexClassLoader load(Context ctx) {
  		  if (null != mDexClassLoader) {
  		      Log.i(TAG,"load(): Library already loaded");
  		      return mDexClassLoader;
  		  }
  		  mInstatnce = new MoreTvLibraryLoader(ctx);
  		  return mInstatnce.getDexClassLoader(ctx);
  	}

  	/**
  	 * A null loader from load makes loadClass throw a NullPointerException inside the try, so
  	 * every failure here is only logged, never thrown.
  	 */
  	public static void autoUpdate(Context ctx) {
  		  DexClassLoader loader = load(ctx);
  		  try {

  		  	  Class<?> local_class = loader.loadClass("com.seldanix.moretvadapter.MoreTvLibraryUpdater");
    		  Method autoupdate_func = local_class.getDeclaredMethod("autoUpdate", Context.class, String.class);
    		  autoupdate_func.setAccessible(true);
    		  // The null target means the updater's autoUpdate must be static.
    		  autoupdate_func.invoke(null, ctx, mInstatnce.mLibraryFolder);
    	  } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw,true));
            String str = sw.toString();
            Log.e(TAG, "==========");
            Log.e(TAG, str);
        }

  	}

  	private DexClassLoader getDexClassLoader(Context ctx) {
        ensureLibraryFile(ctx, mLibraryFolder);

  	    String dex_output_path = mLibraryFolder + "/dex_output_moretv/";
        String dex_path = mLibraryFolder + "/seldanix_moretv.dex";
        try {
            DiskIOUtils.createDir(dex_output_path);
        } catch (IOException e) {
            Log.e(TAG, "load(): create output path failed, path="+dex_output_path);
            return null;
        }

        ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
        // The parent is the system class loader rather than the app's own loader, and
        // mLibraryFolder is passed as the native library search path.
        mDexClassLoader = new DexClassLoader(dex_path,dex_output_path,mLibraryFolder,systemClassLoader);

        ensureSoLibraryFile(mDexClassLoader, ctx, mLibraryFolder);
  		  return mDexClassLoader;
  	}

    /**
     * Returns early only when both the dex and its marker exist; an app update changes versionCode
     * or lastUpdateTime, so the marker name changes and the dex is copied again. Example:
     * versionCode 12 and lastUpdateTime 1700 give the marker
     * "<folder>/seldanix_moretv.dex-time-12-1700".
     */
    private void ensureLibraryFile(Context context, String parent_folder){
        String dex_path = parent_folder + "/seldanix_moretv.dex";
        String time_stamp_file_name = getTimeStampFileName(context, dex_path);

        if (DiskIOUtils.isFileExist(time_stamp_file_name) && DiskIOUtils.isFileExist(dex_path)) {
            // up to date
            return ;
        }

        File dexInternalStoragePath = null;
        AssetManager assetManager = context.getAssets();
        FileOutputStream dex = null;
        InputStream in = null;
        try {
            DiskIOUtils.createDir(parent_folder);
            dexInternalStoragePath = new File(dex_path);
            dex = new FileOutputStream(dexInternalStoragePath);

            in = assetManager.open("seldanix_moretv.dex");

            // Each pass fills the 4096-byte buffer fully unless the stream ends, then writes the
            // cp bytes read; a 10000-byte asset is written as 4096, 4096 and 1808 bytes, and a
            // final empty pass writes nothing.
            boolean end = false;
            while (!end) {
                byte[] b = new byte[4096];
                int cp = 0;
                int current_read = 0;
                while (cp < 4096) {
                    current_read = in.read(b, cp, 4096 - cp);
                    if (current_read == -1) {
                        end = true;
                        break;
                    }
                    cp += current_read;
                }

                dex.write(b, 0, cp);
            }

            // The marker is created only after the whole copy succeeds, so any exception leaves no
            // marker and the next load repeats the copy.
            File time_stamp_file = new File(time_stamp_file_name);
            time_stamp_file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG,  "ensureLocalDexFile: IO error ");
        } catch (Exception e) {
            Log.e(TAG,  "ensureLocalDexFile: lang error ");
        } finally {
            if (dex != null) {
                try {
                    dex.close();
                } catch (IOException e) {
                    Log.e(TAG,  "ensureLocalDexFile: IO error when close output stream");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG,  "ensureLocalDexFile: IO error when close input stream");
                }
            }
        }

        // Runs whenever the File object was created, even if the copy then failed; the false flag
        // makes the file executable for all users, not only the owner.
        if (dexInternalStoragePath != null) {
            dexInternalStoragePath.setExecutable(true, false);
        }
    }

    /**
     * If package info cannot be read, only the prefix is returned, so the marker name then ignores
     * app updates.
     */
    private String getTimeStampFileName(Context context, String file_full_path) {
        String TIMESTAMP_PREFIX = file_full_path + "-time-";

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);

            if (pi == null) {
                return TIMESTAMP_PREFIX;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return TIMESTAMP_PREFIX;
        }

        TIMESTAMP_PREFIX = TIMESTAMP_PREFIX + pi.versionCode + "-" + pi.lastUpdateTime;
        return TIMESTAMP_PREFIX;
    }

    /**
     * Calls a static method in the loaded dex with the library folder; any reflection or call
     * failure is logged and the loader is still returned.
     */
    private void ensureSoLibraryFile(DexClassLoader dex_class_loader, Context context, String parent_folder){
        try {
            Class<?> local_class = dex_class_loader.loadClass("com.seldanix.moretvadapter.SoFileExtractor");
            Method extract_so_func = local_class.getDeclaredMethod("ensureSoLibraryFile", Context.class, String.class);
            extract_so_func.setAccessible(true);
            extract_so_func.invoke(null, context, parent_folder);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw,true));
            String str = sw.toString();
            Log.e(TAG, "==========");
            Log.e(TAG, str);
        }
    }
}
