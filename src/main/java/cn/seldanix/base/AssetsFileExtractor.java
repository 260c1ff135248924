package cn.seldanix.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies the named assets into a private output directory, unzipping any whose name contains
 * "zip". Work runs on background threads, but the listener is always called through mHandler, on
 * the thread that built this object.
 */
public class AssetsFileExtractor 
{

  private static final String TAG = "AssetsFileExtractor";
  private static final int DATA_BLOCK = 65536;
  Activity mActivity;
  ExtractorListener mListener;
  Handler mHandler = new Handler();
  File mOutputDir = null;
  String mTimeStampFile = null;
  boolean mIsNewAssets = false;
  boolean mHasGameZip = true;
  boolean mAllExtracted = true;
  int mFilesCnt = 0;

  public interface ExtractorListener 
  {
    void onExtractStart();
    void onExtractDone(boolean is_success);
  }

  public AssetsFileExtractor(Activity activity, ExtractorListener listener) 
  {
    mActivity = activity;
    mListener = listener;
  }
  
  public void extractFiles(String... assets_file_name) 
  {
      if(assets_file_name.length <= 0)
      {
          reportExtractStart();
          reportExtractDone(true);
          return;
      }
      
    new Thread(new Runnable(){
      public void run() {
          // A null result means the stored timestamp matches this install, so nothing is extracted
          // and done is reported as success at once.
          mTimeStampFile = checkResourceTimestamp();
        
          if (mTimeStampFile == null) {
            reportExtractStart();
            reportExtractDone(true);
          } else {            
            doBrowserDataCleanup();
  
            // The whole output directory is wiped before extracting, so files from an older
            // install cannot survive next to the new ones.
            deleteFileOrDir(mOutputDir.getPath());
  
            mIsNewAssets = true;
  
            reportExtractStart();
  
            if (!mOutputDir.exists() && !mOutputDir.mkdirs()) {
              Log.e(TAG, "Unable to create resources directory!");
              reportExtractDone(false);
            } else {
                try
                {
                    Runtime.getRuntime().exec("chmod 755 " + mOutputDir.getPath());
                }
                catch(IOException e)
                {
                    Log.e(TAG, "extractFiles(): Change right to 755 failed");
                }
                
                // Counts down in onExtractSingleFileDone; done is reported only once every file
                // thread has posted back.
                mFilesCnt = assets_file_name.length;
                
                Log.e(TAG, "extractFiles(): do extract files cnt=" + mFilesCnt);
                
                for(int i = 0;i < assets_file_name.length;i++)
                {
                    // Each file gets its own thread, so files are copied in parallel and finish in
                    // any order.
                    extractSingleFile(assets_file_name[i]);
                }
            }
          } // Check Timestamp
    }}).start();
  }
  
  public boolean isNewAssets() {
      return mIsNewAssets;
  }

  private void extractSingleFile(final String file_name)
  {
      new Thread(new Runnable(){
        public void run() {
            String file_full_path = mOutputDir.getPath() + "/" + file_name;
            
            long extrac_start_time = System.currentTimeMillis();
            
            try {
                File file = new File(file_full_path);
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = mActivity.getAssets().open(file_name);
                
                boolean end = false;
                // Fills a 64 KB block before each write because read() may return fewer bytes than
                // asked. The last block, possibly empty, is written with only its filled length.
                while (!end){
                  byte[] b = new byte[DATA_BLOCK];
                  int readbytes = 0;
                  while (readbytes < DATA_BLOCK) {
                    int len = is.read(b, readbytes, DATA_BLOCK - readbytes);
                    if (len == -1) {
                      end = true;
                      break;
                    } else {
                      readbytes += len;
                    }
                  }
                  fos.write(b, 0, readbytes);
                }
                fos.close();
                is.close();
              } catch ( IOException e) {
                Log.e(TAG, "==>LudlDebug:LoadHomePage IO error ");
                // A missing game.zip clears mHasGameZip. After that no zip is unpacked and done is
                // reported as a failure for this run, as for any other file that is not copied.
                mAllExtracted = false;
                if(file_name.equals("game.zip"))
                {
                    Log.e("zhouzm", "do not have game zip file");
                    mHasGameZip = false;
                }
              } catch ( Exception e) {
                Log.e(TAG, "==>LudlDebug:LoadHomePage lang error ");
              }
            
            try
            {
                Runtime.getRuntime().exec("chmod 755 " + file_full_path);
            }
            catch(IOException e)
            {
                Log.e(TAG, "extractSingleFile(): Change right to 755 failed");
            }

            Log.d(TAG, "Extract file path=" + file_full_path + " use_time(ms)=" + (System.currentTimeMillis() - extrac_start_time));
            
            // Any file whose name contains "zip" is unpacked into the output directory, and then
            // the archive itself is deleted.
            if((file_name.indexOf("zip") >= 0) && mHasGameZip)
            {
                long unzip_start_time = System.currentTimeMillis();
                Log.d(TAG, "start unzip file");
                if (!unZipFile(file_full_path, mOutputDir.getPath())) mAllExtracted = false;
                Log.d(TAG, "unzip file path=" + file_full_path + " use_time(ms)=" + (System.currentTimeMillis() - unzip_start_time));
                deleteFileOrDir(file_full_path);
            }
            
            // Posted to the handler thread so that mFilesCnt is only changed on that one thread.
            mHandler.post(new Runnable(){
                public void run() {
                    onExtractSingleFileDone(file_name);
                }});
        }}).start();
  }
  
  /**
   * Called once per file on the handler thread. The zero guard stops the count from going negative
   * when extra callbacks arrive.
   */
  private void onExtractSingleFileDone(String fileName)
  {
      if(mFilesCnt == 0)
      {
          Log.e(TAG, "reportEtractSingleFileDone(): mFilesCnt is already zero!");
          return;
      }
      
      mFilesCnt--;
      
      if(mFilesCnt == 0)
      {
          Log.e("zhouzm", "report game unzip done");
          reportExtractDone(mHasGameZip && mAllExtracted);
      }
  }
  
    private void reportExtractDone(final boolean is_success) 
    {
      Log.i(TAG, "Extract done time=" + System.currentTimeMillis());
      
      new Thread(new Runnable(){
        public void run() {
            
            // The timestamp file is only written on success, so a failed or partial extract is
            // tried again at the next start.
            if (mTimeStampFile != null && is_success) {
              try {
                (new File(mOutputDir, mTimeStampFile)).createNewFile();
              } catch(IOException e) {
                Log.e(TAG, "reportExtractDone(): Failed to write timestamp!");
              }
            }
            
            mHandler.post(new Runnable(){
                public void run() {
                    mListener.onExtractDone(is_success);
                }});
        }}).start();
    }
      
    private void reportExtractStart() 
    {
      Log.i(TAG, "Extract start time=" + System.currentTimeMillis());

      mHandler.post(new Runnable(){
        public void run() {
            mListener.onExtractStart();
        }});
    }
    
    /**
     * Return a timestamp file if resources needs to be extracted
     */
    private String checkResourceTimestamp() 
    {
        if(mOutputDir == null)
        {
            mOutputDir = new File("/data/data/" + mActivity.getPackageName() +
                    "/asset_res/");
        }
        
        if(!mOutputDir.exists() && !mOutputDir.mkdirs())
        {
            Log.e(TAG, "Unable to create resources directory!");
            return null;
        }

        PackageManager pm = mActivity.getPackageManager();
      PackageInfo pi;
      try {
        pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        // Without package info a bare prefix name is returned, which forces extraction to run.
        return "assets_timestamp-";
      }
      if (pi == null) return "assets_timestamp-";
      
      String expectedTimestamp = "assets_timestamp-" + pi.versionCode
        + "-" + pi.lastUpdateTime;
      String[] timestamps = mOutputDir.list(new FilenameFilter() {
        public boolean accept(File dir, String name) 
        {
          return name.startsWith("assets_timestamp-");
        }
      });

      // Zero or several timestamp files count as stale, so the expected name is kept and
      // extraction runs again.
      if (timestamps.length != 1) {
        timestamps = null; //Extract assets again if there is no single timestamp or more
      } else if (expectedTimestamp.equals(timestamps[0])) {
        expectedTimestamp = null; // Same timestamp, skip file extraction
      }
      
      return expectedTimestamp;
    }
    
    /**
     * Recursively deletes a directory's children before the directory itself, because delete()
     * fails on a directory that is not empty. Errors are logged and ignored.
     */
    private void deleteFileOrDir(String path_to_delete) 
    {
        File f = new File(path_to_delete);

        try {
          if(f.isDirectory())
          {
              String[] filelist = f.list();
              
              for(int i = 0; i < filelist.length; i++)
              {
                  deleteFileOrDir(path_to_delete + "/" + filelist[i]);
              }
          }

          f.delete();
        } catch(Exception e) {
          Log.e(TAG, "deleteFileOrDir() got error");
        }
      }
    
    private void doBrowserDataCleanup() 
    {
        deleteFileOrDir("/data/data/" + mActivity.getPackageName() + "/app_content_shell/content_shell/Cache");
        deleteFileOrDir("/data/data/" + mActivity.getPackageName() + "/advertising/");
    }

    /**
     * Entry names are joined onto the target path as they are. Directory entries must come before
     * their files, because no parent directories are created for file entries. Returns false on
     * any IO error.
     */
    private boolean unZipFile(String zip_file_full_path, String to_path) 
    {
        String unzip_to_path = to_path.concat("/");
        
        try
        {
            InputStream fis = new FileInputStream(zip_file_full_path);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));  
            ZipEntry ze = null;  
            byte[] buffer = new byte[1024];  
            int count = 0;  
            long unzip_count = 1;
            while ((ze = zis.getNextEntry()) != null) 
            {  
                String filename = ze.getName();  
                if (ze.isDirectory()) 
                {  
                    File fmd = new File(unzip_to_path + filename);  
                    Log.e(TAG, "create dir " + unzip_to_path + filename);
                    fmd.mkdirs();  
                    continue;
                }  
        
                FileOutputStream fout = new FileOutputStream(unzip_to_path + filename);  
                Log.e(TAG, "unzip file " + unzip_to_path + filename);
                
                while ((count = zis.read(buffer)) != -1) 
                {  
                    fout.write(buffer, 0, count);             
                }  
                
                fout.close();  
                unzip_count ++;
                zis.closeEntry();  
            }  
      
            zis.close();  
            
            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
}
