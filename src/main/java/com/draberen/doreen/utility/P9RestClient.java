/*
 * Sends JSON requests over HTTP on an AsyncTask and reports the parsed result to one listener.
 * Each rest* method prefixes baseURL to the given path and starts a new RESTTask. doInBackground
 * runs the request and reads the body only for 2xx replies. onPostExecute turns that body into a
 * JSONArray and calls restComplete, or it calls restFailed. Credentials are read when the task
 * runs and the listener when it finishes, so changes made while a request is in flight still apply
 * to it.
 */
package com.draberen.doreen.utility;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class P9RestClient {

	public String getRestClientID() {
		return restClientID;
	}

	public void setRestClientID(String restClientID) {
		this.restClientID = restClientID;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	/**
	 * restComplete gets a null array when a 2xx reply has an empty body; a body holding a single
	 * JSON object arrives wrapped as a one-element array.
	 */
	public interface P9RestClientListener {
	    void restComplete(P9RestClient client, JSONArray resultArray, int statusCode);
	    void restFailed(P9RestClient client);
	 }
	
	/**
	 * Carries the status code and body text from the worker thread to onPostExecute; the body
	 * stays null unless the reply was 2xx.
	 */
	public class P9ResponseObject
	{
		private int statusCode; 
		private String resultString;

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		public String getResultString() {
			return resultString;
		}
		
		public void setResultString(String resultString) {
			this.resultString = resultString;
		}
	}
	
	private String baseURL;
	private P9RestClientListener restListener;
	private String httpUsername;
	private String httpPassword;
	private String restClientID;
	
	
	/**
	 * Empty credentials mean no Authorization header is sent.
	 */
	public P9RestClient()
	{
		httpPassword = "";
		httpUsername = "";	
	}
	
	public String getHttpUsername() {
		return httpUsername;
	}

	public void setHttpUsername(String httpUsername) {
		this.httpUsername = httpUsername;
	}

	public String getHttpPassword() {
		return httpPassword;
	}

	public void setHttpPassword(String httpPassword) {
		this.httpPassword = httpPassword;
	}

	public P9RestClientListener getRestListener() {
		return restListener;
	}

	public void setRestListener(P9RestClientListener restListener) {
		this.restListener = restListener;
	}

	public void restGet(String fullPath)
	{		
		fullPath = baseURL + fullPath;
		HttpGet request = new HttpGet(fullPath);
		new RESTTask(this).execute(request);
	}
	
	public void restPost(String fullPath, JSONObject postData)
	{
		fullPath = baseURL + fullPath;
		HttpPost request = new HttpPost(fullPath);
		
		try
		{
			// The entity carries the JSON text, and doInBackground adds the Content-type header
			// later. If building the entity fails, the exception is printed and the request is
			// still executed.
			StringEntity se = new StringEntity( postData.toString());
			request.setEntity(se);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		new RESTTask(this).execute(request);
	}

	public void restPut(String fullPath, JSONObject putData)
	{
		fullPath = baseURL + fullPath;
		HttpPut request = new HttpPut(fullPath);
		
		try
		{
			StringEntity se = new StringEntity( putData.toString());
			request.setEntity(se);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		new RESTTask(this).execute(request);
	}

	public void restDelete(String fullPath)
	{
		fullPath = baseURL + fullPath;
		HttpDelete request = new HttpDelete(fullPath);
		
		new RESTTask(this).execute(request);
	}

	/**
	 * Inner class, so it reads httpUsername, httpPassword and restListener from the enclosing
	 * client; mRestClient is only passed back to the listener.
	 */
	public class RESTTask extends AsyncTask<HttpUriRequest, Void, P9ResponseObject> {

		private P9RestClient mRestClient;
		
		public RESTTask (P9RestClient callingClient) {
			this.mRestClient = callingClient;
		}
		
		@Override
		protected P9ResponseObject doInBackground(HttpUriRequest... params) {
			// Only the first request passed to execute is used.
			HttpUriRequest request = params[0];
			
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");		
			
			// Check for HTTP Basic Auth
			if(!httpUsername.isEmpty() && !httpPassword.isEmpty())
			{
				// The credentials are joined as "user:password" and base64-encoded; NO_WRAP keeps
				// the value on one line, as a header value requires.
				String creds = httpUsername + ":" + httpPassword;
				
				String base64EncodedCredentials = Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
				
				request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
			}

			P9ResponseObject responseObject = new P9ResponseObject();
			InputStream inputStream = null;
			String jsonString = null;
			
			try {
				// Execute the request
				HttpClient httpClient = new DefaultHttpClient();
				// A fresh HTTP client is made per request, and its connection manager is shut down
				// after a normal finish.
				HttpResponse response = httpClient.execute(request);
				responseObject.setStatusCode(response.getStatusLine().getStatusCode());
				
				// Only 2xx status codes are treated as success
				if((responseObject.getStatusCode() >= 200) && (responseObject.getStatusCode() < 300)) 
				{
					// A reply with no body, such as 204, reads as an empty result
					inputStream = response.getEntity() == null ? new ByteArrayInputStream(new byte[0]) : response.getEntity().getContent();
					
					// When the entity's content is null, the status code is set to 0, which
					// onPostExecute treats as failure.
					if(inputStream != null)
					{
						StringBuilder sb = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String line = null;
						// readLine drops line breaks, so a multi-line body is joined into a single
						// line.
						while ((line = reader.readLine()) != null) 
						{
							sb.append(line);
						}
						reader.close();
					
						// Trimmed so that the "[" test in onPostExecute sees the first real
						// character.
						jsonString = sb.toString().trim();
						responseObject.setResultString(jsonString);
					}
					else
					{
						responseObject.setStatusCode(0);
						responseObject.setResultString(null);							
					}
				}
				else
				{
					// Non-2xx replies keep their status code but carry no body, and they lead to
					// restFailed.
					responseObject.setResultString(null);				
				}
				httpClient.getConnectionManager().shutdown();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception, such as having no network, returns null, which onPostExecute
				// reports as a failure.
				responseObject = null;
				jsonString = null;
			}
			
			return responseObject;
		}
		
		@Override
		protected void onPostExecute(P9ResponseObject responseObject)
		{
			// onPostExecute runs on the main thread, so listeners may update views directly.
			if(responseObject == null)
			{
				if(restListener != null)
					restListener.restFailed(mRestClient);
			}
			else if ((responseObject.getStatusCode() >= 200) && (responseObject.getStatusCode() < 300))
			{
				// For 2xx replies the result string is never null, since it was set from the
				// trimmed body.
				if(!responseObject.getResultString().isEmpty())
				{
					// Deserialise the JSON object
					try {
						JSONArray jsonResults = null;
						String jsonString = responseObject.getResultString();
						
						// A body such as {"a":1} becomes [{"a":1}], so listeners always receive an
						// array.
						if(jsonString.startsWith("["))
						{
							jsonResults = new JSONArray(jsonString);
						}
						else
						{
							jsonString = "[" + jsonString + "]";
							jsonResults = new JSONArray(jsonString);						
						}
					
						// Notify the caller of the completion of the request
						if(restListener != null)
							restListener.restComplete(mRestClient, jsonResults, responseObject.getStatusCode());
					}
					catch (Exception e) {
						// Malformed JSON is reported as a failure rather than as completion.
						e.printStackTrace();

						if(restListener != null)
							restListener.restFailed(mRestClient);
					}
				}
				else
				{
					// Notify the caller of the completion of the request
					if(restListener != null)
						restListener.restComplete(mRestClient, null, responseObject.getStatusCode());			
				}
			}
			else
			{
				// Notify the caller of the failure of the request
				if(restListener != null)
					restListener.restFailed(mRestClient);			
			}
		}
	}

}
