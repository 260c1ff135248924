/*
 * Sends a form-encoded POST when run, building the body from the given name/value pairs in UTF-8.
 * It hands the response body as a String in msg.obj to the handler's thread. Protocol and I/O
 * failures send {} instead, so the receiver still sees parsable empty JSON.
 */
package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

final class HttpPostTask implements Runnable{
    private final HttpPost httpPost;
    /**
     * Raw List passed straight to UrlEncodedFormEntity. Each element must be a NameValuePair, or
     * encoding fails with a ClassCastException when run executes.
     */
    private final List params;
    private final HttpClient httpClient;
    private final Handler handler;

    HttpPostTask(HttpPost httpPost,List params,HttpClient httpClient, Handler handler){
        this.httpPost = httpPost;
        this.params = params;
        this.httpClient = httpClient;
        this.handler = handler;
    }

    @Override
    public final void run(){
        try{
            // The entity is built inside run, so encoding happens on the worker thread. Each run
            // replaces any body already set on the shared HttpPost.
            this.httpPost.setEntity(new UrlEncodedFormEntity(this.params,"UTF-8"));
            HttpResponse httpResponse = this.httpClient.execute(this.httpPost);
            String httpResult = EntityUtils.toString(httpResponse.getEntity());
            Message msg = handler.obtainMessage();
            msg.obj = httpResult;
            msg.sendToTarget();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (ClientProtocolException e){
            // Caught ahead of IOException because ClientProtocolException is its subclass. Both
            // failure paths send the same {} result.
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
