/*
 * Fetches a URL with an HTTP GET through the Apache HttpClient and parses the response body as
 * JSON, either as an object or as an array. Both public methods take the same steps. Each creates
 * a fresh client and executes the request. It reads the entity into text with
 * convertStreamToString, parses it, then shuts the client's connection manager down before
 * returning. Protocol, I/O and JSON errors are printed and yield null, so callers must check the
 * result.
 */
package com.draberen.doreen.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDataConnector {

	/**
	 * Returns null when the response has no entity, when the request fails, or when the body is
	 * not a JSON object.
	 */
	public JSONObject getJSONDocument(Context context, String urlString){
		HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlString);

        JSONObject json = null;
        try{
        	HttpResponse response = client.execute(get);
        	HttpEntity entity = response.getEntity();
        	// A response without a body has no entity, leaving json null.
        	if(entity != null){
	    	  InputStream instream = entity.getContent();
	    	  String result= convertStreamToString(instream);
	    	  json = new JSONObject(result);
	    	  instream.close();
        	}
        }catch(ClientProtocolException e){
	        e.printStackTrace();
        }catch(IOException e){
	        e.printStackTrace();
        }catch(JSONException e){
	        e.printStackTrace();
        }
		// Runs after the catch blocks, so the connections are released on success and on each
		// handled error.
		client.getConnectionManager().shutdown();
		return json;
	}
	
	/**
	 * Same as getJSONDocument, but the body must be a top-level JSON array.
	 */
	public JSONArray getJSONArray(Context context, String urlString){
		HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(urlString);

        JSONArray json = null;
        try{
        	HttpResponse response = client.execute(get);
        	HttpEntity entity = response.getEntity();
        	if(entity != null){
	    	  InputStream instream = entity.getContent();
	    	  String result= convertStreamToString(instream);
	    	  json = new JSONArray(result);
	    	  instream.close();
        	}
        }catch(ClientProtocolException e){
	        e.printStackTrace();
        }catch(IOException e){
	        e.printStackTrace();
        }catch(JSONException e){
	        e.printStackTrace();
        }
		client.getConnectionManager().shutdown();
		return json;
	}
    
    
    // method to convert stream to string
    private static String convertStreamToString(InputStream is) { 
        // InputStreamReader without a charset uses the platform default encoding.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
     
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Rebuilds the text line by line, so line endings are normalised and a trailing
                // newline is added; for example, "a\r\nb" becomes "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            // On a read error, the text read so far is still returned.
            e.printStackTrace();
        } finally {
            try {
                // Closes the stream whatever happened, so the caller's later close is on an
                // already closed stream.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
