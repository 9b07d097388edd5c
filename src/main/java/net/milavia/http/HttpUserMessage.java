/*
 * Contract for an HTTP request message: it reports a type code, fills itself from a JSON object
 * and builds its request URL.
 */
package net.milavia.http;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http 요청할 데이터에 대한 규격.
 * 
 */
public interface HttpUserMessage {

	int getType();
	
	void readToHttp(JSONObject json) throws JSONException;
	
	String getRequestUrl() throws UnsupportedEncodingException, URISyntaxException;

}
