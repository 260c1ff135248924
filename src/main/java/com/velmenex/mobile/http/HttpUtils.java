/*
 * Sends blocking HTTP GET and form-encoded POST requests through one static Apache HttpClient that
 * both methods share. Each method first parses the string into a URI. A malformed string prints a
 * stack trace and returns null instead of a response, so callers must check for null. Network and
 * protocol failures are thrown to the caller as ClientProtocolException or IOException.
 */
package com.velmenex.mobile.http;

import android.content.Context;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils
{

	/**
	 * Created once at class load and reused by every get and post call.
	 */
	static HttpClient mClient =
			 new DefaultHttpClient();

	public static HttpResponse get(Context ctx, String http_uri)
			throws ClientProtocolException, IOException {
		URI uri = null;
		try {
			uri = new URI(http_uri);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}

		HttpGet get = new HttpGet();
		get.setURI(uri);
		
		return mClient.execute(get);
	}
	
	public static HttpResponse post(Context ctx, String http_uri, ArrayList<NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException {
		URI uri = null;
		try {
			uri = new URI(http_uri);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}
		
		HttpPost post = new HttpPost();
		post.setURI(uri);
		// UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded body. Its
		// constructor can throw UnsupportedEncodingException, which is an IOException subclass, so
		// it leaves through the throws clause.
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
		return mClient.execute(post);
	}
	
}
