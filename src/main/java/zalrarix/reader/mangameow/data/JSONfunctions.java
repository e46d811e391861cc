/*
 * Opens a GET connection with 20-second connect and read timeouts and hands back the body stream,
 * which the caller reads and closes.
 */
package zalrarix.reader.mangameow.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches JSON from the catalog server.
 */
public class JSONfunctions {
	private static final String TAG = JSONfunctions.class.getName();
	private static final int TIME_OUT = 20000;

	/**
	 * The body of a GET request, or null when the request fails or the server does not answer 200.
	 */
	public static InputStream getJSONInputStreamfromURLMethodGet(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			// Any other status, such as 404, closes the connection and gives null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
			connection.disconnect();
		} catch (IOException e) {
			Log.e(TAG, "GET failed: " + url, e);
		}
		return null;
	}
}
