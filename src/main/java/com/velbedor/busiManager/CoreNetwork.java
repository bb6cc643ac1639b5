/*
 * Sends HTTP requests to the one URL given at construction and returns the response body as a
 * string decoded with Constants.ENCODING, or null on any failure. Both post overloads and get
 * share one lazily created HttpClient, and each method reuses one lazily built request object. A
 * status other than 200 shuts down the client's connection manager and clears the field, so the
 * next call builds a fresh client. Exceptions are printed and turned into a null result.
 */
package com.velbedor.busiManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.velbedor.busiManager.utl.Constants;

public class CoreNetwork {

	private String mUrl;
	/**
	 * Created on the first request and set back to null after a non-200 response; shared by both
	 * post overloads and get.
	 */
	private HttpClient mHttpClient;
	/**
	 * Built once from mUrl; each post call replaces its entity, so one instance always targets the
	 * same URL.
	 */
	private HttpPost mRequestPost;
	private HttpGet mRequestGet;

	public CoreNetwork(String url) {
		mUrl = url;
	}

	/** post data **/
	public String post(String data) {
		// A null body returns null before any client or request object is created.
		if (data == null) {
			return null;
		}

		if (mRequestPost == null) {
			mRequestPost = new HttpPost(mUrl);
		}

		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}

		StringEntity se = null;
		String retStr = null;
		HttpResponse resp = null;

		try {
			se = new StringEntity(data, Constants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		mRequestPost.setEntity(se);
		// setHeader replaces an earlier Accept header, so repeated calls on the reused request
		// keep a single one.
		mRequestPost.setHeader("Accept", "application/json");

		try {
			resp = mHttpClient.execute(mRequestPost);
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Only exactly 200 counts as success: for example, 201 or 404 returns null and forces a
		// new client on the next call.
		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
			return null;
		}

		try {
			// Reads the whole body into memory and decodes it with the shared charset.
			retStr = EntityUtils.toString(resp.getEntity(), Constants.ENCODING);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return retStr;
	}

	/**
	 * Same flow as the String overload, but the caller supplies an already encoded form entity, so
	 * there is no charset step.
	 */
	public String post(UrlEncodedFormEntity entity) {
		if (entity == null) {
			return null;
		}

		if (mRequestPost == null) {
			mRequestPost = new HttpPost(mUrl);
		}

		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}

		String retStr = null;
		HttpResponse resp = null;

		mRequestPost.setEntity(entity);

		mRequestPost.setHeader("Accept", "application/json");

		try {
			resp = mHttpClient.execute(mRequestPost);
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
			return null;
		}

		try {
			retStr = EntityUtils.toString(resp.getEntity(), Constants.ENCODING);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return retStr;
	}

	/**
	 * Sends no body; the reused GET request carries only the Accept header.
	 */
	public String get() {

		if (mRequestGet == null) {
			mRequestGet = new HttpGet(mUrl);
		}

		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}

		String retStr = null;
		HttpResponse resp = null;

		mRequestGet.setHeader("Accept", "application/json");

		try {
			resp = mHttpClient.execute(mRequestGet);
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
			return null;
		}

		try {
			retStr = EntityUtils.toString(resp.getEntity(), Constants.ENCODING);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return retStr;
	}

}
