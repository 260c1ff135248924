/*
 * Downloads one HTTP resource into a local file by splitting it into byte ranges. Each range is
 * fetched by its own thread and written at its offset, and per-range progress is kept in a
 * database keyed by the original URL so the download can resume. A new download uses the second
 * constructor; getDownloaderInfors then probes the size, pre-sizes the file and saves the ranges,
 * and download starts the threads. The first constructor rebuilds a download from saved ranges.
 * Threads report through notifyUpdate, which stores progress and sends the byte delta to a
 * Handler, while updateProgress accumulates deltas into the overall percentage and speed.
 */
package org.chromium.caster_receiver_apk.ThreadDownload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {  
    private static final String TAG = "SeldaNixDownloader";
    
    private Context context;  
  
	/**
	 * Negative means the server gave no length. In that case a single open-ended range is used,
	 * and the percentage stays 0 until completion.
	 */
	private int fileSize;
	private int fileDownloadedSize = 0;
	private int state = 1;
	private static final int INIT = 1; // 初始
	private static final int DOWNLOADING = 2; // 下载中
	private static final int PAUSE = 3; // 暂停中
	private static final int DONE = 4; // 下载完毕
    private List<DownloadInfo> infos;  
    /**
     * Incremented by each pause. A running thread stops as soon as this differs from the value it
     * saw when it was created.
     */
    private int mPausedTimes = 0;
    private long mLastCheckSpeedTime = 0;
    private int mDownloadIntervalSize = 0;
    private int mDownloadSpeed = 0;
    
    /**
     * Set when a thread's stream ends without being paused; updateProgress reads it only for an
     * unknown size.
     */
    private boolean unknowFileSizeDownloadDone = false; // 只对长度未知的下载有效
    
    private String mItemToken;
    
    private String mLocalDir;
    private String mLocalFileName;
    /**
     * urlstr: 下载的地址, could be reserve directs address
     */
    private String mUrlString;
    private String mOriginUrlString;
    private String mLocalFileFullPath;
    private int threadcount;  
    private Handler mHandler;  
    public Downloader(String origin_urlstr, Context context, Handler mHandler, String item_token) {
    	// Only an origin URL that already has saved ranges is restored. Otherwise the constructor
    	// logs and returns with every field left at its default.
    	if(isFirst(context, origin_urlstr)) {
    		Log.e(TAG, "Downloader(): not existed downloader in list, origin_urlstr=" + origin_urlstr);
    		return;
    	}
    	
    	mOriginUrlString = origin_urlstr;
    	this.mHandler = mHandler;
        this.context = context;
        mItemToken = item_token;
        
        DataBaseOperation db = DataBaseOperation.getInstance(context);
        
        // 读出数据库中的下载信息  
        infos = db.getInfos(mOriginUrlString);
        
        // 得到下载信息的总大小
        int totalsize = 0;
        int downloadedsize = 0;
        for (DownloadInfo info : infos) {
        	downloadedsize += info.getCompeleteSize();
        	// The range lengths add up to the file size. For an unknown size, the single saved
        	// range 0..-2 has length -1, so fileSize stays negative after a reload.
        	totalsize += info.getEndPos() - info.getStartPos() + 1;
        }
        
        fileDownloadedSize = downloadedsize;
        fileSize = totalsize;
        
        // The URL and local path come from the first range, since getDownloaderInfors gives every
        // range of one download the same values.
        mUrlString = infos.get(0).getUrl();
        threadcount = infos.size();
        mLocalFileFullPath = infos.get(0).getLocalPath();
        
        analyseFileDirName();
    }
  
    /** 
     * 构建函数 
     *  
     * @param urlstr 
     *            下载路径 
     * @param localfile
     *            保存文件的绝对路径+文件名
     * @param threadcount 
     *            线程数 
     * @param context 
     *            上下文对象 
     */  
    public Downloader(String urlstr, String origin_urlstr, String localfile, int threadcount, Context context, Handler mHandler, String item_token) {  
        mUrlString = urlstr;
        mOriginUrlString = origin_urlstr;
        mLocalFileFullPath = localfile;  
        this.threadcount = threadcount;  
        this.mHandler = mHandler;  
        this.context = context;  
        mItemToken = item_token;
        
        // infos stays null here, so download does nothing until getDownloaderInfors has built the
        // ranges.
        analyseFileDirName();
    }

    public String getItemToken() { return mItemToken; }
    
    /** 
     * 更新上次下载后的进度
     * @param new_increase_bytes 下载后增加的字节数
     * @return 当前的下载进度 
     */  
    public int updateProgress(int new_increase_bytes) {
    	// Speed is measured first, on the raw increment, before it is added to the total.
    	caculateDownloadSpeed(new_increase_bytes);
    	
    	fileDownloadedSize += new_increase_bytes;
    	
    	if (fileSize < 0) {
    		
    		if (unknowFileSizeDownloadDone) {
    			state = DONE;
    		} 
    	}
    	else if (fileDownloadedSize >= fileSize) {
			fileDownloadedSize = fileSize;
			state = DONE;
		}    	
    	
		return (state == DONE) ? 100 : ((fileSize < 0) ? 0 : (int)(((double)fileDownloadedSize/fileSize) * 100));
    }
    
    public int getDownloadSpeed() {
    	// Speed is reported only while downloading, as whole thousands of bytes per second.
    	int downloadspeed = (state != DOWNLOADING) ? 0 : (mDownloadSpeed / 1000);
    	return downloadspeed;
    }
    
    public String getInfoJSON() {
		JSONObject json_item = new JSONObject();
    	try {
	       	// Passing 0 adds no bytes but still re-checks completion and advances the speed
	       	// timing.
	       	json_item.put("progress", updateProgress(0));
	       	json_item.put("stat", getState());
	       	json_item.put("savePath", mLocalFileFullPath);
	       	// With an unknown total, the bytes received so far are reported as the size.
	       	if (fileSize < 0) {
	       		json_item.put("fileSize", fileDownloadedSize); // "未知"
	       	} else {
	       		json_item.put("fileSize", fileSize);
	       	}
	       	json_item.put("token", mItemToken);
		}
		catch (JSONException e) {
			Log.e(TAG, "getInfoJSON(): JSON error");
		}

       	return json_item.toString();
    }
    
    public String getState() {
    	switch (state) {
    		// A download that was never started is reported the same as a paused one.
    		case INIT:
    		case PAUSE:
    			return "paused";
    		case DOWNLOADING:
    			return "work";
    		case DONE:
    			return "done";
    	}
    	
    	return null;
    }
    
    public String getLocalPath() { return mLocalFileFullPath; }
    
    public String getLocalDir() { return mLocalDir; }
    
    public String getLocalFileName() { return mLocalFileName; }
    
    public boolean isdownloading() {
    	return (state == DOWNLOADING);
    }
  
    /** 
     * 获取下载器信息 
     *  
     * @return 
     */  
    public LoadInfo getDownloaderInfors() {  
        if (isFirst()) {  
            Log.v("TAG", "isFirst");  
            // 初始化，得到文件的大小  
            init(); 
            
            infos = new ArrayList<DownloadInfo>();  
            if (fileSize < 0) {
                // An unknown size gets a single range from 0 to -2, which makes its stored length
                // -1.
                DownloadInfo info = new DownloadInfo(0, 0, -2, 0, mUrlString, mOriginUrlString, mLocalFileFullPath);  
                infos.add(info); 
            }
            else {
            	// 计算每条线程下载的数据长度  
            	int range = fileSize / threadcount;
	            for (int i = 0; i < threadcount - 1; i++) {
	                // 在这里将下载的相关的信息封装类中  
	                DownloadInfo info = new DownloadInfo(i, i * range, (i + 1)  
	                        * range - 1, 0, mUrlString, mOriginUrlString, mLocalFileFullPath);  
	                infos.add(info);  
	            }
	            DownloadInfo info = new DownloadInfo(threadcount - 1,  
	                    (threadcount - 1) * range, fileSize - 1, 0, mUrlString, mOriginUrlString, mLocalFileFullPath);  
	            infos.add(info);
            }
            
            // 保存infos中的数据到数据库  
            DataBaseOperation dbo = DataBaseOperation.getInstance(context);  
            dbo.saveInfos(infos);  
            // 创建一个LoadInfo对象记载下载器的具体信息  
            
            return new LoadInfo(fileSize, 0, mUrlString);  
        } else {   
            // On a resume, the ranges and totals are reloaded from the database instead of probing
            // the server again.
            infos = DataBaseOperation.getInstance(context).getInfos(mOriginUrlString);  
            Log.v("TAG", "not isFirst size=" + infos.size());  
            // 得到下载信息的总大小  
            int totalsize = 0;  
            int downloadedsize = 0;  
            for (DownloadInfo info : infos) {  
            	downloadedsize += info.getCompeleteSize();
            	totalsize += info.getEndPos() - info.getStartPos() + 1;  
            }  
            fileDownloadedSize = downloadedsize;  
            fileSize = totalsize;
            return new LoadInfo(totalsize, downloadedsize, mUrlString);  
        }  
    }  
  
    /****
     * 初始化，得到文件的大小
     */  
    private void init() {
        try {  
            URL url = new URL(mUrlString);  
            HttpURLConnection connection = (HttpURLConnection) url  
                    .openConnection();  
            // Only the Content-Length header is read; HttpURLConnection reports -1 when the length
            // is unknown.
            connection.setConnectTimeout(5 * 1000);  
            connection.setRequestMethod("GET");  
            // 得到文件的大小  
            fileSize = connection.getContentLength();
            
            File file = new File(mLocalFileFullPath);  
            if (!file.exists()) {  
                file.createNewFile();  
            }
            
            // 本地访问文件  
            RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
            // Pre-sizing the file lets each range thread seek to its own offset and write
            // independently. Any exception in this method is only logged.
            accessFile.setLength(fileSize);
            accessFile.close();  
            connection.disconnect();  
        } catch (Exception e) {
        	Log.e(TAG, "init() failed");
		}
    }  
    /** 
     * 判断是否是第一次下载 
     *  
     * @return 
     */  
    public boolean isFirst() {
    	return !DataBaseOperation.getInstance(context).isHasInfors(mOriginUrlString);  
    }  
    
    public static boolean isFirst(Context ctx, String url) {
    	return !DataBaseOperation.getInstance(ctx).isHasInfors(url);  
    }
  
    public static Map<String, String> getAllDownloadUrl(Context context) {
        // 到数据库中查询所有下载任务的 原始地址url 与 本地文件路径 的对应表
        DataBaseOperation dbo = DataBaseOperation.getInstance(context);
        return dbo.getAllDownloadUrl();
    }
    
    /**  
     * 利用线程开始下载数据  
     */  
    public void download() {
        // download is ignored while already downloading, so the same ranges are not fetched twice
        // at once; it is also ignored before infos exists.
        if (infos != null && state != DOWNLOADING) {
        	state = DOWNLOADING;  
            
            for (DownloadInfo info : infos) {
                // Each thread resumes at its range start plus the completed count recorded in
                // infos.
                new MyThread(info.getThreadId(), info.getStartPos(),  
                        info.getEndPos(), info.getCompeleteSize(),
                        info.getUrl(), info.getOriginUrl()).start();
            }
        }  
    }  
  
    /** 
     * 删除数据库中urlstr对应的下载信息 
     *  
     * @param urlstr 
     */  
    public void delete(String urlstr) { 
    	DataBaseOperation.getInstance(context).delete(urlstr);  
    }  
  
    /** 
     * 设置暂停 
     */  
    public void pause() { 
    	state = PAUSE;
    	// Bumping the counter stops threads started before this pause even if download is called
    	// again, so only the newest threads keep writing.
    	++mPausedTimes;
    }  
  
    /** 
     * 重置下载状态 
     */  
    public void reset() { 
    	// INIT lets download start threads again and is reported as "paused".
    	state = INIT; 
    }  
  
    public class MyThread extends Thread {  
        private int threadId;  
        private int startPos;  
        private int endPos;  
        private int compeleteSize;  
        private String urlstr;  
        private String originUrlStr;
        private int current_paused_times;
  
        public MyThread(int threadId, int startPos, int endPos,  
                int compeleteSize, String urlstr, String origin_urlstr) {
            this.threadId = threadId;  
            this.startPos = startPos;  
            this.endPos = endPos;  
            this.compeleteSize = compeleteSize;  
            this.urlstr = urlstr;  
            originUrlStr = origin_urlstr;
            current_paused_times = mPausedTimes; // 记录开始下载时暂停的次数，用于判断本线程启动后是否被暂停过
        }  
  
		@Override  
        public void run() { 
        	// Without a known length the range cannot be resumed, so the thread starts over from 0
        	// and clears the done flag.
        	if (fileSize < 0) {
        		unknowFileSizeDownloadDone = false;
        		compeleteSize = 0;
        	}
        	
            HttpURLConnection connection = null;  
            RandomAccessFile randomAccessFile = null;  
            try {  
                URL url = new URL(urlstr);  
                connection = (HttpURLConnection) url.openConnection();  
                connection.setConnectTimeout(5 * 1000);  
                connection.setRequestMethod("GET");  
                // 设置范围，格式为Range： bytes x-y;  
                connection.setRequestProperty("Range", "bytes="  
                        + (startPos + compeleteSize) + "-" + endPos);  
                  
                // "rws" mode writes each chunk synchronously, content and metadata included.
                randomAccessFile = new RandomAccessFile(mLocalFileFullPath, "rws");  
                randomAccessFile.seek(startPos + compeleteSize);  
                  
                // 将要下载的文件写到保存在保存路径下的文件中
                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[4 * 1024];
                int len = 0;
                int last_record_size = compeleteSize;
                boolean is_pause = false;
                while ((len = is.read(buffer)) != -1) {  
                    randomAccessFile.write(buffer, 0, len);  
                      
                    // 累加下载完成的byte数，减少数据库操作  
                    compeleteSize += len;
                    // Progress is pushed only after more than 10240 new bytes, which limits
                    // database writes and messages; the remainder is sent after the loop.
                    if ((compeleteSize - last_record_size) > 10240) {  
                        // 通知handler去更新视图组件  
                        notifyUpdate(compeleteSize - last_record_size);
                        last_record_size = compeleteSize;
                    }  

                    // 当前下载任务已经暂停
                    if (!((state == DOWNLOADING) && (mPausedTimes == current_paused_times))) {
                    	is_pause = true;
                    	break;
                    }
                }
                 
                // Only an uninterrupted end of stream marks completion.
                if (!is_pause) unknowFileSizeDownloadDone = true;
                
                // Sends the bytes not yet reported, which may be 0.
                notifyUpdate(compeleteSize - last_record_size);
                
            } catch (Exception e) {  
                e.printStackTrace();
                // the source broke off: the download is paused, so that it can go on later, and the
                // handler hears it
                if ((state == DOWNLOADING) && (mPausedTimes == current_paused_times)) {
                    pause();
                    // A zero delta still sends a message, so the handler learns of the pause.
                    notifyUpdate(0);
                }
            } finally {
                if (connection != null) connection.disconnect();
                if (randomAccessFile != null) try { randomAccessFile.close(); } catch (IOException e) { }
            }
        }  
  
        /** 
         * 更新进度到数据库 
         */  
        private void notifyUpdate(int length) {
	        // The database gets this range's absolute completed count, while the message carries
	        // only the new bytes in arg1 and the item token in obj.
	        DataBaseOperation.getInstance(context).updataInfos(threadId, compeleteSize,originUrlStr);
	        
	        Log.i(TAG, "notifyUpdate(): compeleteSize="+compeleteSize +" fileSize="+fileSize);
	        
	    	Message message = Message.obtain();
	        message.what = 1;
	        message.obj = mItemToken;
	        message.arg1 = length;
	        mHandler.sendMessage(message);
        }
    }  
    
	/*
     * 以最后一个文件分隔符为界拆分目录和文件名，例如
     * "/sdcard/111.test" --> "/sdcard/", "111.test"
     * "111.test"  	-->  "",      "111.test"
     */
    private void analyseFileDirName() {
		int lastIdx = mLocalFileFullPath.lastIndexOf("/");
		if (lastIdx != -1) {
	    	mLocalDir = mLocalFileFullPath.substring(0, lastIdx + 1);
	    	mLocalFileName = mLocalFileFullPath.substring(lastIdx + 1);
		}
		else {
			mLocalDir = "";
			mLocalFileName = mLocalFileFullPath;
		}
    }
    
    private void caculateDownloadSpeed(int new_increase_bytes) {
    	// The first call only starts the clock; its bytes are not counted.
    	if (mLastCheckSpeedTime == 0) {
    		mLastCheckSpeedTime = System.currentTimeMillis();
    		return;
    	}
    	
    	mDownloadIntervalSize += new_increase_bytes;
    	long current_time = System.currentTimeMillis();
    	if ((current_time-mLastCheckSpeedTime) > 2000) {
			// The divisor is whole elapsed seconds plus 2. For example, 700000 bytes over 3500 ms
			// give 700000/(3+2) = 140000 bytes per second.
			mDownloadSpeed = mDownloadIntervalSize / (int)(((current_time - mLastCheckSpeedTime) / 1000) + 2); // 至少有一个缓冲窗口
			mLastCheckSpeedTime = current_time;
			// The next window starts pre-filled with two seconds' worth at the last speed, for
			// example 280000 bytes, which smooths the next estimate.
			mDownloadIntervalSize = mDownloadSpeed * 2; // 给窗口留下缓冲速度
		}
    }
}
