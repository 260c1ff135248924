/*
 * Fetches a URL with a blocking GET and returns the trimmed UTF-8 body. It returns "" for any
 * non-200 status, bad URL or I/O failure, and isResponseValid then tells callers whether a usable
 * body came back. Because the call blocks, getHttpResponse must run off Android's main thread.
 */
package com.seldanix.tools;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpTool {

	public static String getHttpResponse(Context cxt, String urlString)
	{
		InputStream is = null;
		int len = 1024;
		String returnString	= "";
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(20000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();
			int response = conn.getResponseCode();								
			// Only exactly 200 counts; any other code, even 204, yields an empty string.
			if(response == 200)
			{	
				is = conn.getInputStream();
				// Read in blocks of 1024 chars until the body ends.
				String contentAsString = readIt(is, len);
				returnString = contentAsString.trim();
				
				Log.v("seldanix_pay_service", "the response string is:" + returnString + ";");
			}
			else
			{
				Log.v("seldanix_pay_service", "the conn.getResponseCode() is: " + response);
				returnString = "";
			}
		}
		catch (MalformedURLException e) 
		{					
			e.printStackTrace();
			returnString = "";
		} 
		catch (IOException e) 
		{			
			e.printStackTrace();
			returnString = "";
		}
		finally
		{
			 // Runs on every path, so the connection is released whether reading succeeded or
			 // threw.
			 if (conn != null) {
		            conn.disconnect();
		        }			
		}
		return returnString;
	}
	
	public static boolean isResponseValid(String inString)
	{
		boolean bValidity;
		bValidity = false;
		
		// Null and "" both count as invalid. A whitespace-only string would count as valid, though
		// getHttpResponse never returns one because it trims.
		if((inString != null) && (!inString.equalsIgnoreCase("")))
		{
			bValidity = true;
		}
		
		return bValidity;
	}
	
	public static String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
	    Reader reader = null;
	    // Decoding is always UTF-8, whatever charset the response headers declare.
	    reader = new InputStreamReader(stream, "UTF-8");        
	    char[] buffer = new char[len];
	    StringBuilder content = new StringBuilder();
	    int count;
	    while ((count = reader.read(buffer)) != -1) {
	        content.append(buffer, 0, count);
	    }
	    return content.toString();
	}
}
