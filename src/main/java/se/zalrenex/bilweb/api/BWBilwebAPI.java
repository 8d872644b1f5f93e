package se.zalrenex.bilweb.api;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Static methods to access the web API.
 * - Use the get and post methods; every request gets the api_key, a timestamp
 * and a computed secret_key added to its params.
 * - The API address is specified in the URL_LIVE parameter.
 * - Default timeout for each request is 10 seconds.
 */
public class BWBilwebAPI {
	private static final String API_KEY = "YOUR_API_KEY";
	
	private static final String PUBLIC_KEY = "YOUR_HMAC_KEY";
	/**
	 * The system property bilweb.api.url points the app at another server, e.g. a local one.
	 */
	public static final String URL_LIVE = System.getProperty("bilweb.api.url", "https://carsite.example/");

    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * One client is shared by every request, so the timeout set before each call applies to all of
     * them.
     */
    private static AsyncHttpClient client = new AsyncHttpClient(); // Asynchronious HTTP-client

    /**
     * The client's responder holds a handler only weakly, so a handler that nothing else holds
     * could be collected before its answer reaches the main thread, and the answer would be lost.
     */
    private static final Set<JsonHttpResponseHandler> pending =
            Collections.synchronizedSet(new HashSet<JsonHttpResponseHandler>());

    /**
     * url is relative and must not start with a slash, since URL_LIVE already ends in one.
     */
    public static void get(String url, RequestParams params, JsonHttpResponseHandler res) {
        client.setTimeout(DEFAULT_TIMEOUT); client.get(URL_LIVE + url, addApiKey(params), kept(res));
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler res) {
        client.setTimeout(DEFAULT_TIMEOUT); client.post(URL_LIVE + url, addApiKey(params), kept(res));
    }

    /**
     * A handler that hands the answers the callers take, onSuccess(JSONObject) and
     * onFailure(Throwable, JSONObject), on to res, and that is kept until its request finishes.
     */
    private static JsonHttpResponseHandler kept(final JsonHttpResponseHandler res) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                res.onSuccess(data);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                res.onFailure(e, errorResponse);
            }

            @Override
            public void onFinish() {
                pending.remove(this);
            }
        };
        pending.add(handler);
        return handler;
    }


	public static void cancelRequests(Context context) {
		client.setTimeout(DEFAULT_TIMEOUT);
		client.cancelRequests(context, true);
	}

    /**
     * Add the api_key, a timestamp and a computed HMAC secret_key - specified by
     * the generator method - to a JSON request.
     * 
     * @param params Request parameters that will be sent with the url.
     * @return Request parameters including the api_key.
     */
    private static RequestParams addApiKey(RequestParams params) {
        // A null params gets a fresh object; otherwise the caller's params are changed in place.
        if (params == null) { params = new RequestParams(); }
        Map<String, String> gen = generator();
        
        params.put("api_key", API_KEY);
        params.put("timestamp", gen.get("t"));
        Log.e("time stamp", gen.get("t"));
        params.put("secret_key", gen.get("s"));
        
        return params;
    }
    
	/**
	 * The timestamp is in whole seconds, e.g. 1234567 ms gives "1234". The secret is the HMAC of
	 * API_KEY followed by that same string, so both must come from one call.
	 */
	private static Map<String, String> generator() {
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		Map<String, String> map = new HashMap<String, String> ();
		map.put("s", HMAC_encode(PUBLIC_KEY, API_KEY + ts));
		map.put("t", ts);
		return map;
	}
	
	private static String HMAC_encode(String key, String data) {
		try {
			Charset asciiCs = Charset.forName("US-ASCII");
			
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(asciiCs.encode(key).array(), "HmacSHA256");
			sha256_HMAC.init(secret_key);
			
			byte[] mac_data =  sha256_HMAC.doFinal(asciiCs.encode(data).array());
			String s = "";
			for (byte element : mac_data) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
				// keeping a leading zero: byte 0x0a gives "10a", then "0a". 32 bytes give 64
				// characters.
				s += Integer.toString( ( element & 0xff ) + 0x100, 16).substring( 1 );
			}
			 return s;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return null;
	}

}
