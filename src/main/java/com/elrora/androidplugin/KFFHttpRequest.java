/*
 * Sends HTTP requests for a Unity plugin. Callers fill a shared static list of form fields with
 * AddPostData, reset it with ClearPostData, and then call HttpRequest with a URL. A non-empty list
 * makes the request a form-encoded POST; an empty list makes it a GET. When IsKindle is true the
 * request runs on the calling thread; otherwise a KFFAsyncTask sends a copy of the list in the
 * background. Either way, the body, or null on failure, goes to KFFAndroidPlugin.HttpResponse in
 * Unity.
 */
package com.elrora.androidplugin;

import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class KFFHttpRequest {
	
	private static KFFHttpRequest m_instance;
	private static Context context;
	/**
	 * Fields stay here across requests until ClearPostData runs, so a later GET needs the list
	 * cleared first.
	 */
	private static ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
	public static KFFHttpRequest instance(){
        if(m_instance == null) {
            m_instance = new KFFHttpRequest();
        }
        return m_instance;
    }
	
	static void SetContext(Context c){  
		context = c;
	}
	
	static void ClearPostData(){
		nameValuePairs.clear();
	}
	
	/**
	 * Needs at least two strings, a field name then its value; fewer throw
	 * ArrayIndexOutOfBoundsException, and any extra strings are ignored.
	 */
	static void AddPostData(String... strings){
		nameValuePairs.add(new BasicNameValuePair(strings[0], strings[1]));
	}

	
	static void HttpRequest(String url){
		//Kindle should just make the request directly and not in an AsyncTask
		if (IsKindle()){
			// Blocks the caller until the response arrives or fails.
			String result = SendRequest(url);
			UnityPlayer.UnitySendMessage("KFFAndroidPlugin", "HttpResponse", result);
		}
		else{
		    KFFAsyncTask.SetContext(context);
		    // Must come before the task is constructed, because the task copies the list in its
		    // constructor.
		    KFFAsyncTask.SetPostData(nameValuePairs);	
		    KFFAsyncTask req= new KFFAsyncTask();
	        req.execute(url);
		}
	}
		
	public static String SendRequest(String url){
		return SendRequest(url, nameValuePairs);
	}

	/**
	 * The parameter shadows the static list, so a KFFAsyncTask sends its own copy rather than the
	 * live list.
	 */
	static String SendRequest(String url, ArrayList<NameValuePair> nameValuePairs){
		HttpClient httpclient = new KFFHttpClient(context);
        String responseString = null;
        HttpResponse response;
		try {
			//check if there is post data
			if(nameValuePairs.size() > 0){
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httppost);
			}
			else{
				HttpGet httpget = new HttpGet(url);
				response = httpclient.execute(httpget);
			}
			
			StatusLine statusLine = response.getStatusLine();
	        int statusCode = statusLine.getStatusCode();           
	        // Only status 200 counts as success; any other code, such as 201 or 404, ends in a
	        // null result.
	        if(statusCode == HttpStatus.SC_OK){
	        	ByteArrayOutputStream out = new ByteArrayOutputStream();
	        	response.getEntity().writeTo(out);
	        	out.close();
	        	// Decodes the body bytes with the platform default charset.
	        	responseString = out.toString();
	        } else{
	        	//Closes the connection.
	        	if (response.getEntity() != null) {
	        		response.getEntity().getContent().close();
	        	}
	            // Thrown only to reach the IOException handler below, which leaves responseString
	            // null.
	            throw new IOException(statusLine.getReasonPhrase());
	        }
        } catch (ClientProtocolException e) {
			// failed request: null is returned
        } catch (IOException e) {
			// failed request: null is returned
        }
        return responseString;
	}
	
	static boolean IsKindle(){
	    // Lowercases the manufacturer first so that any capitalization matches; toLowerCase uses
	    // the default locale.
	    return android.os.Build.MANUFACTURER.toLowerCase().equals("amazon");
	}
}
