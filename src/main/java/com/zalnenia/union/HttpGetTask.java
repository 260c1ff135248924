/*
 * Executes one HTTP GET when run, normally on a worker thread. It hands the response body as a
 * String in msg.obj to the handler, whose own thread receives it. Protocol and I/O failures send
 * the text {} instead, which parses as an empty JSON object. A receiver such as SuccessHandler
 * therefore still gets a string to process in those cases.
 */
package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

final class HttpGetTask implements Runnable{
    private final HttpClient httpClient;
    private final HttpGet httpGet;
    private final Handler handler;

    HttpGetTask(HttpClient httpClient, HttpGet httpGet, Handler handler){
        this.httpClient = httpClient;
        this.httpGet = httpGet;
        this.handler = handler;
    }

    @Override
    public final void run(){
        try{
            HttpResponse httpResponse = this.httpClient.execute(this.httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            // EntityUtils.toString reads the whole body into memory. It uses the charset from the
            // response's content type and falls back to ISO-8859-1 when none is given.
            String httpResult = EntityUtils.toString(httpEntity);
            Message msg = handler.obtainMessage();
            msg.obj = httpResult;
            msg.sendToTarget();
        }catch (ClientProtocolException e){
        	// ClientProtocolException extends IOException, so it has to be caught before the
        	// IOException clause. Both branches send the same fallback.
        	Message msg = handler.obtainMessage();
        	msg.obj = "{}";
        	msg.sendToTarget();
            e.printStackTrace();
        }catch (IOException e){
        	Message msg = handler.obtainMessage();
        	msg.obj = "{}";
        	msg.sendToTarget();
            e.printStackTrace();
        }

    }
	
}
