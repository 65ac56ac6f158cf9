/*
 * Sends a login POST to the server and returns the response body as a string, blocking the caller
 * until the request finishes.
 */
package com.brabeno.jallatix.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DataInteractionUtil {

	/**
	 * This field is shared across calls and never reset, so a non-200 or failed request returns
	 * the previous result, or an empty string on the first call.
	 */
	String info = "";

	public String sendHttpRequest(final String ipInfo) {

		Thread thread = new Thread(new Runnable() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				String request = Tools.URL + "Enter/login?";
				// ipInfo is appended as-is as the query string after the question mark.
				request += ipInfo;
				HttpPost post = new HttpPost(request);

				HttpResponse response;
				try {
					response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						info = EntityUtils.toString(response.getEntity())
								.trim();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return info;
	}

}
