/*
 * Collects timestamped key/value events into a dom4j XML document and POSTs the whole document as
 * text to a configured URL on a background thread. The document's root always starts with a
 * forpostserver block holding the device id, game name and version. If a post fails, the document
 * is written to a temp file in the given directory, and the next construction reloads and deletes
 * it so the unsent events carry over. mbDocumentLock marks when the document is being changed or
 * sent; postData calls made during that time are parked in mtmpListData and merged before the next
 * write or send. A separate path posts a saved XML file from the same directory to a second URL
 * after adding the same common block.
 */
package com.drarorix;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class CPostData {		
	public static String KEY_SYSTEM = "system";
	public static String KEY_AD = "ad";
		
	public static String KEY_AD_ALIPAY = "ad";
	public static String KEY_AD_NDPAY = "ad";	
	private URL   mUrl = null;	  
	private URL   mUrlFile = null;
	
	private String mFilePath = null;
	private String mAndroidID = null;
	private String mGameName = null;
	private String mVersionName = null;
	private Document  mDocument = null;
	private Thread mFlushThread = null;
	private boolean mbFlushThreadActive = false;
	private volatile boolean mbDocumentLock = false;
	
	private Thread mPostXMLFileThread = null;
	private boolean mbPostXMLFileActivite = false;
	
	private String TMP_LOGFILE = "tmppostlog.xml";
	public String mXMLFilePath = null;
	
	public CPostData( 
			String filepath,
			String surl, String surl_file, 
			String androidid, String gamename, String versionName 			
			)
	{
		if( filepath != null )
			mFilePath = filepath;		
		TMP_LOGFILE = mFilePath + "/" + TMP_LOGFILE;
		mAndroidID = androidid;
		mGameName = gamename;
		mVersionName = versionName;
		mtmpListData = new ArrayList();
		SAXReader reader = new SAXReader(); 
		// Without a directory no saved log is read and a fresh document is built.
		if( mFilePath == null )
		{
			mDocument = generateDoc();
		}
		else
		{
			// A log saved by a failed flush is loaded, or a fresh document replaces it on a parse
			// error; the file is deleted either way so the same events are not loaded twice, and
			// it is written again only if a later flush fails.
			File file = new File( TMP_LOGFILE );
			try{
				if( file != null && file.exists() )
				{
					mDocument = reader.read(file);
				}
				else
				{
					mDocument = generateDoc();
				}
			}
			catch(DocumentException e1)
			{
				e1.printStackTrace();
				mDocument = generateDoc();
			}
			
			if( file != null )
				file.delete();
		}
		
		try {			
			Log.d( GameActivity.TAG, "url: " + surl );
			// A malformed URL is only logged and leaves mUrl null, and flush then does nothing.
			if(surl != null)
				mUrl  = new URL( surl );
			else
				mUrl = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		try {			
			Log.d( GameActivity.TAG, "urlfile: " + surl_file );
			if( surl_file != null )
				mUrlFile = new URL( surl_file );
			else
				mUrlFile = null;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Builds a log document whose root holds only the common block; used at start and after each
	 * successful post.
	 */
	Document generateDoc()
	{
		Document document = DocumentHelper.createDocument(); 
		Element roots = document.addElement("rootelements");		
		saveCommonInfo( roots );
		return document;
	}
	
	/**
	 * postXMLFileData also calls this on an uploaded file's root, so that file gets the same
	 * identity block.
	 */
	void saveCommonInfo( Element rootElement )
	{
		Element element = rootElement.addElement("forpostserver");
		Element androididElement = element.addElement("androidid");
		androididElement.setText( mAndroidID );
		Element gamenameElement = element.addElement("gamename");
		gamenameElement.setText( mGameName );
		Element versionnameElement = element.addElement("versionname");
		versionnameElement.setText( mVersionName );
	}
	
	/**
	 * One event parked while the document is busy; its time is taken when postData is called, not
	 * when it is moved.
	 */
	class SData
	{
		String time;
		String key;
		String value;
	}
	/**
	 * Read and changed only from postData and from the flush thread's synchronized block, both
	 * under the CPostData monitor.
	 */
	List mtmpListData;
	
	/**
	 * Appends each parked event as a data element in arrival order, then empties the list; both
	 * callers set mbDocumentLock first.
	 */
	void moveTmpLogToDoc()
	{
		if( !mtmpListData.isEmpty() )
		{
			Log.d( GameActivity.TAG, "postData move Tmp Data to Document" );						
			for( int i = 0; i < mtmpListData.size(); i++ )
			{
				SData s = (SData) mtmpListData.get(i);
				
				Element sE = mDocument.getRootElement().addElement("data");
				sE.addAttribute("time", s.time);
				sE.addAttribute("type", s.key);	
				Element contentE = sE.addElement("content");
				contentE.setText( s.value );
			}
			mtmpListData.clear();
		}
	}
	
	synchronized void postData( String key, String value )
	{		
		// While the flag is set, which includes a flush's whole HTTP send, events go to the temp
		// list instead of the document.
		if( mbDocumentLock )
		{
			Log.d( GameActivity.TAG, "postData save to Tmp:" + key + "," + value );
			SimpleDateFormat formatter = new 
		 	   SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");					 
		 	Date curDate = new Date(System.currentTimeMillis());	
		 	String str = formatter.format(curDate);
			
			SData s = new SData();
			s.time = str;
			s.key = key;
			s.value = value;
			
			mtmpListData.add(s);
		}
		else
		{
			mbDocumentLock = true;
			// Parked events are moved first so data elements keep call order, e.g. A and B parked
			// during a flush, then C, gives A, B, C.
			moveTmpLogToDoc();
			// With no root the new event is not stored anywhere.
			if( mDocument != null && mDocument.getRootElement() != null )
			{
				Element sE = mDocument.getRootElement().addElement("data");
				
				SimpleDateFormat formatter = new 
			 	   SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");					 
			 	Date curDate = new Date(System.currentTimeMillis());	
			 	String str = formatter.format(curDate);
				
				sE.addAttribute("time", str);
				sE.addAttribute("type", key);	
				Element contentE = sE.addElement("content");
				contentE.setText( value );
			}
			mbDocumentLock = false;
		}
	}
	
	void flush()
	{
		// Does nothing without a URL, or while an earlier flush thread has not yet cleared its
		// active flag.
		if( mUrl != null && !mbFlushThreadActive )
		{			
			mFlushThread	= new Thread( null, 
				new Runnable(){
					public void run()
					{						
						mbFlushThreadActive = true;						
						HttpURLConnection conn = null;
												
						// Waits in 100 ms steps for a postData in progress; an interrupt ends the
						// thread without posting.
						while( mbDocumentLock ){
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}
						// Claims the flag under the monitor so later postData calls are parked,
						// then merges pending events so the body includes them.
						synchronized( CPostData.this ){
							mbDocumentLock = true;
							moveTmpLogToDoc();
						}
						
						Log.d( GameActivity.TAG,  "trytoPost:" + mDocument.asXML() );
						boolean postServerError = false;
						try {			            
				            conn = (HttpURLConnection)mUrl.openConnection();
				            conn.setConnectTimeout( 5*1000 );
				            conn.setReadTimeout( 5*1000 );
				            conn.setDoOutput( true );				            
				            conn.setRequestMethod( "POST" );
				            Log.d( GameActivity.TAG, "flush getOutputStream start" );
				            OutputStream out = conn.getOutputStream();
				            Log.d( GameActivity.TAG, "flush getOutputStream success" );
				            out.write( (mDocument.asXML() + "\n").getBytes() );
				            out.flush();	            
				            out.close();
				            
				            // Reading the response completes the request; an error status throws
				            // here and counts as a failed post.
				            InputStream in = conn.getInputStream();
				            in.close();
						} catch (Exception e) {				
							e.printStackTrace();
							postServerError = true;
						}	
						
						// On failure the document is saved to the temp file and also kept in
						// memory, so later flushes resend its events.
						if( postServerError )
						{
							Log.d( GameActivity.TAG,  "Post ServerError: Save " + TMP_LOGFILE + ":\n" + mDocument.asXML() );
							
							try {
								if( mFilePath != null ){
									Writer fileWriter = new FileWriter( TMP_LOGFILE );
									XMLWriter xmlWriter = new XMLWriter( fileWriter );
									xmlWriter.write( mDocument );					
									xmlWriter.close();
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							}				
						}
						else
						{
							// On success the sent events are dropped and a new document with only
							// the common block starts.
							mDocument.clearContent();
							mDocument = generateDoc();
						}
						// Events parked during the send stay in the temp list until the next
						// postData or flush moves them.
						mbDocumentLock = false;
						if (conn != null) {
				            conn.disconnect();
				        }
						
						Log.d( GameActivity.TAG, "flush end");
						mbFlushThreadActive = false;
					}
				},
				"flushThead"
			);
			
			mFlushThread.start();
		}
	}
	
	void postXMLFileData( String filePath )
	{
		// filePath is relative to the constructor directory; nothing runs without a file URL or a
		// directory, or while an upload is active.
		if( mUrlFile != null && !mbPostXMLFileActivite && mFilePath != null )
		{
			mXMLFilePath = mFilePath + "/" + filePath;
			mPostXMLFileThread = new Thread( null, 
					new Runnable(){
						public void run()
						{						
							mbPostXMLFileActivite = true;						
							HttpURLConnection conn = null;
							try {
								SAXReader reader = new SAXReader(); 
								// The file is parsed fresh on each call and not changed on disk;
								// any read or network error is only logged.
								Document document = reader.read(new File( mXMLFilePath ));
								Element roots = document.getRootElement();		
								saveCommonInfo( roots );
								
								conn = (HttpURLConnection)mUrlFile.openConnection();
					            conn.setConnectTimeout( 5*1000 );
					            conn.setReadTimeout( 5*1000 );
					            conn.setDoOutput( true );				            
					            conn.setRequestMethod( "POST" );
					            Log.d( GameActivity.TAG, "postXMLFile start" );
					            OutputStream out = conn.getOutputStream();					            
					            
					            Log.d( GameActivity.TAG, document.asXML() );
					            out.write( (document.asXML() + "\n").getBytes() );					            
					            out.flush();	            
					            out.close();
					            
					            InputStream in = conn.getInputStream();
					            in.close();
					            Log.d( GameActivity.TAG, "postXMLFile end ");
							} catch (Exception e) {				
								Log.d( GameActivity.TAG, "postXMLFile Error ");
								e.printStackTrace();
							}
							
							if (conn != null) {
					            conn.disconnect();
					        }
							mbPostXMLFileActivite = false;
						}
					},
					"postxmlfileThread"
				);
				
				mPostXMLFileThread.start();
		}
	}
}
