/*
 * Holds two process-wide HTTP clients behind one interface and forwards every static request
 * method to the first of them. init stores both clients in static fields. Until init runs both
 * fields are null, so any static request call would throw a NullPointerException when it calls
 * through the getter. The second client is handed out only by its getter and is never used by the
 * static methods here.
 */
package com.calletro.util.server;

import com.calletro.util.exception.APException;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles network requests. 
 */
public class ConnectionManager {
	
	/**
	 * Set only by init and read by every static request method. HttpTask also captures it when a
	 * task is built, so replacing it later does not affect tasks already constructed.
	 */
	static HttpClientContract calletro2HttpClient;
	static HttpClientContract generalClient;
	
	/**
	 * Interface for different HTTP clients.
	 */
	public interface HttpClientContract
	{
		/**
		 * Each method sends one request and returns the server's reply as a String, except
		 * doDelete, which returns a boolean, and headerRequest, which returns response headers by
		 * name. Failures are raised as APConnectionException. The String overloads carry a raw
		 * body; the Map overloads carry form-style parameters.
		 */
		boolean doDelete(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException;
		String doGet(String url, Map<String, String> requestHeaders) throws APException.APConnectionException;
		String doPatch(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException;
		String doPatch(String url, String body, Map<String, String> headers) throws APException.APConnectionException;
		String doPost(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException;
		String doPost(String url, String params, Map<String, String> headers) throws APException.APConnectionException;
		String doPut(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException;
		String doPut(String url, String params, Map<String, String> headers) throws APException.APConnectionException;
		/**
		 * No static forwarder exists for this one; call it on a client obtained from a getter.
		 */
		HashMap<String, String> headerRequest(String url, Map<String, String> headers) throws APException.APConnectionException;
	}

	/**
	 * The headers map is passed through as given, null included.
	 */
	public static boolean doDelete(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doDelete(url, params, headers);
	}

	/**
	 * @param url Endpoint to request.
	 * @return The response from the server.
	 * @throws APConnectionException
	 */
	public static String doGet(String url, Map<String, String> requestHeaders) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doGet(url, requestHeaders);
	}

	public static String doPatch(String url, String body, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doPatch(url, body, headers);
	}

	public static String doPatch(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doPatch(url, params, headers);
	}

	public static String doPost(String url, String body, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doPost(url, body, headers);
	}

	public static String doPost(String url, Map<String, String> params, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doPost(url, params, headers);
	}

	public static String doPut(String url, String body, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doPut(url, body, headers);
	}

	public static String doPut(String url, Map<String,String> params, Map<String, String> headers) throws APException.APConnectionException
	{
		return getCalletro2HttpClient().doPut(url, params, headers);
	}

	/**
	 * Returns null until init has run.
	 */
	public static HttpClientContract getCalletro2HttpClient() {
		return calletro2HttpClient;
	}

	/**
	 * @return the general client.
	 */
	public static HttpClientContract getGeneralClient() {
		return generalClient;
	}
	
	/**
	 * Intializes HTTP clients used.
	 * @param fetchClient Client used by the static request methods.
	 * @param generalClient Used for general requests.
	 */
	public static void init(HttpClientContract fetchClient, HttpClientContract generalClient) {
		// Each call overwrites both clients, and neither argument is checked, so passing null
		// clears a client.
		ConnectionManager.calletro2HttpClient = fetchClient;
		ConnectionManager.generalClient = generalClient;
	}
	
}
