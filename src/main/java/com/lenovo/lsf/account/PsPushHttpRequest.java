/*
 * Sends HTTP and HTTPS GET and POST requests and packs the status code, body text and a reader or
 * byte stream into a PsPushHttpReturn. The plain methods build a new DefaultHttpClient for each
 * call, with a 10 second connect and read timeout and redirects followed, and shut it down when
 * done. The https methods first check the connection type and hand off to the matching plain
 * method when isWap reports a WAP connection or isSSL is false. Otherwise they use an
 * AndroidHttpClient and report SSL handshake failures with their own code. No state is shared
 * between calls except the static flag and constants.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Encapsulates http request of get or post 
 * https requests go through the plain client, still as https, on WAP connections or when SSL is unavailable
 */
public class PsPushHttpRequest {
	final static String TAG = "LENOVOIDSDK";
	/**
	 * 1000 * 10 = 10,000 ms, used as both the connect and the socket read timeout, but only by the
	 * DefaultHttpClient paths; AndroidHttpClient keeps its own settings.
	 */
	private static final int DEFAULTTIMEOUT = 1000 * 10;
	/**
	 * While this stays true, the https methods fall back to the plain client only on WAP
	 * connections.
	 */
	private static boolean isSSL = true;

	/**
	 * The argument is not kept; the caller picks plain or https handling by which execute method
	 * it calls.
	 */
	public PsPushHttpRequest(boolean isHttps) {
	}

	/**
	 * Returns code, body and a StringReader over the same body. On any exception the body and
	 * reader are empty strings and no code is set here, unlike the https variants, which set -1 or
	 * -2.
	 */
	public PsPushHttpReturn executeHttpPost(Context context, String url, String post,
			String contenttype) {
		PsPushHttpReturn ret = new PsPushHttpReturn();
		if (PsLogUtil.getDebugLevel(context) >  0) {
			Log.i(TAG, "URL: "  + url);
			// Bodies carrying password= or onekpass= are never written to the log, so credentials
			// stay out of logcat even at debug level.
			if (post != null && !post.contains("password=") && !post.contains("onekpass=")) {
				Log.i(TAG, "POST: " + post);
			}
		}
		DefaultHttpClient httpClient = null;
		try {
			// Only spaces are escaped, in both URL and body, e.g. "a=b c" becomes "a=b%20c"; no
			// other character is encoded.
			url = url.replaceAll(" ", "%20");
			if (post != null) {
				post = post.replaceAll(" ", "%20");
			}
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
	        HttpClientParams.setRedirecting(httpParams, true);
			
			httpClient=new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type", contenttype);
			StringEntity reqEntity = new StringEntity(post);
			httppost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG, "ResponseCode: " + String.valueOf(code));
			}
			// The whole body is read into memory before the code is stored, so a failure while
			// reading leaves the result with the empty body of the catch block.
			String body = EntityUtils.toString(response.getEntity());
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG, "Responsebody: "  + body);
			}
			// Logged whatever the debug level, unlike the lines guarded above.
			Log.i("devtrace", "ResponseCode: " + String.valueOf(code));
			ret.setCode(code);
			ret.setBody(body);
			ret.setReader(new StringReader(body));
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpPost() Exception : " + e.getMessage());
			ret.setBody("");
			ret.setReader(new StringReader(""));
		}finally {
			if (httpClient != null){
				// Each call owns its own client, so shutting its connection manager down here
				// releases the connection on success and on failure alike.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}
    
	public PsPushHttpReturn executeHttpGet(Context context, String url) {
		PsPushHttpReturn ret = new PsPushHttpReturn();
		if (PsLogUtil.getDebugLevel(context) >  0) {
			Log.i(TAG, "URL: "  +  url);
		}
		DefaultHttpClient httpClient = null;
		try {
			url = url.replaceAll(" ", "%20");
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
	        HttpClientParams.setRedirecting(httpParams, true);
			
			httpClient=new DefaultHttpClient(httpParams);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			int code = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG,"ResponseCode: " + String.valueOf(code));
			}
			String body = EntityUtils.toString(response.getEntity());
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG, "Responsebody: "  + body);
			}
			ret.setCode(code);
			ret.setBody(body);
			ret.setReader(new StringReader(body));
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception : " + e.getMessage());
			ret.setBody("");
			ret.setReader(new StringReader(""));
		}finally {
			if (httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

	/**
	 * Reads the body as raw bytes into a ByteArrayInputStream instead of text. The code starts at
	 * -1, so any failure reports -1, and a one-byte stream is returned then, so callers always get
	 * a non-null stream.
	 */
	public PsPushHttpReturn executeHttpGetInputStream(Context context, String url) {
		PsPushHttpReturn ret = new PsPushHttpReturn();
		ret.setCode(-1);
		if (PsLogUtil.getDebugLevel(context) >  0) {
			Log.i(TAG, "URL: "  + url);
		}
		DefaultHttpClient httpClient = null;
		try {
			url = url.replaceAll(" ", "%20");
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULTTIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, DEFAULTTIMEOUT);
	        HttpClientParams.setRedirecting(httpParams, true);
			
			httpClient=new DefaultHttpClient(httpParams);
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			int code = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG,"ResponseCode: " + String.valueOf(code));
			}
			byte[] buff = EntityUtils.toByteArray(response.getEntity());
			
			ret.setCode(code);
			ret.setStream(new ByteArrayInputStream(buff));
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpGetInputStream() Exception :"+ e.getMessage());
			byte[] buff={0};
			ret.setStream(new ByteArrayInputStream(buff));
		}finally {
			if (httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		return ret;
	}

	/**
	 * For WAP or non-SSL cases, the URL is passed to executeHttpPost unchanged, so the request
	 * still goes out as https, only through the plain client. Otherwise failures give code -2 for
	 * an SSLHandshakeException and -1 for anything else, letting callers tell handshake problems
	 * from other errors.
	 */
	public PsPushHttpReturn executeHttpsPost(Context context, String url, String post, String contentType) {

		PsPushHttpReturn ret = new PsPushHttpReturn();
		if (PsLogUtil.getDebugLevel(context) >  0) {
			Log.i(TAG, "URL: " + url);
			if (post != null && !post.contains("password=") && !post.contains("onekpass=")) {
				Log.i(TAG, "POST: " + post);
			}
		}
		if(isWap(context)){
			Log.i(TAG, "Connect is WAP");
			return executeHttpPost(context, url, post, contentType);
		}else if(!isSSL){
			Log.i(TAG,"Can not SSL");
			return executeHttpPost(context, url, post, contentType);
		}

		AndroidHttpClient httpClient = null;
		try {
			url = url.replaceAll(" ", "%20");
			post = post.replaceAll(" ", "%20");
			// A new AndroidHttpClient with this user agent is built per call; it does not use
			// DEFAULTTIMEOUT.
			httpClient = AndroidHttpClient.newInstance("Android-Push/0.1");
			HttpPost httppost = new HttpPost(url);
			httppost.addHeader("Content-Type",contentType);
			StringEntity reqEntity = new StringEntity(post);
			httppost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httppost);
			int code = response.getStatusLine().getStatusCode();
			// The body is read before the code is stored, so an error while reading it yields -1
			// rather than the server's status.
			String body = EntityUtils.toString(response.getEntity());
			ret.setCode(code);
			ret.setBody(body);
			ret.setReader(new StringReader(body));
			Log.i("devtrace", "ResponseCode: " + String.valueOf(code));
			
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG, "ResponseCode: " + String.valueOf(code));
			}
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG, "Responsebody: "  + body);
			}

		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpsPost() Exception : " + e.getMessage());
			if(e instanceof SSLHandshakeException){
				ret.setCode(-2);
			}else{
				ret.setCode(-1);
			}
			ret.setBody("");
			ret.setReader(new StringReader(""));
		}finally {
			if (httpClient != null){
				// AndroidHttpClient must be closed after use to release its connections; this runs
				// for both success and failure.
				httpClient.close();
			}
		}

		return ret;
	}
    
	/**
	 * Same flow as executeHttpsPost for GET: WAP or non-SSL goes to executeHttpGet, handshake
	 * failure gives -2, other errors -1, with empty body and reader.
	 */
	public PsPushHttpReturn executeHttpsGet(Context context, String url) {
		PsPushHttpReturn ret = new PsPushHttpReturn();
		if (PsLogUtil.getDebugLevel(context) >  0) {
			Log.i(TAG, "URL: "  + url);
		}
		if(isWap(context)){
			Log.i(TAG, "Connect is WAP");
			return executeHttpGet(context,url);
		}else if(!isSSL){
			Log.i(TAG,"Can not SSL");
			return executeHttpGet(context,url);
		}
		
		AndroidHttpClient httpClient = null;
		try {	
			url = url.replaceAll(" ", "%20");
			httpClient = AndroidHttpClient.newInstance("Android-Push/0.1");
			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			int code = response.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(response.getEntity());
			ret.setCode(code);
			ret.setBody(body);
			ret.setReader(new StringReader(body));
			
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG,"ResponseCode: " + String.valueOf(code));
			}
				
			if (PsLogUtil.getDebugLevel(context) >  0) {
				Log.i(TAG, "Responsebody: "  + body);
			}

		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpsGet() Exception : " + e.getMessage());
			if(e instanceof SSLHandshakeException){
				ret.setCode(-2);
			}else{
				ret.setCode(-1);
			}
			ret.setBody("");
			ret.setReader(new StringReader(""));
		}finally {
			if (httpClient != null){
				httpClient.close();
			}
		}
		return ret;
	}
	
	/**
	 * True only when the active network's type name is "mobile" in any case and its extra info
	 * contains "wap", e.g. "MOBILE" with "cmwap" gives true, with "cmnet" false. A missing
	 * service, no active network or any exception (such as null extra info) gives false.
	 */
	private boolean isWap(Context context){
		try{
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager == null){
				return false;
			}
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if(info == null){
				return false;
			}
			if(!info.getTypeName().toLowerCase().equals("mobile")
					|| info.getExtraInfo().toLowerCase().indexOf("wap") < 0){
				return false;
			}
		}catch(Exception e){
			return false;
		}
		   return true;
	}
}
