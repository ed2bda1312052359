/*
 * Sends a blocking HTTP request on the calling thread and returns the response body as UTF-8 text.
 * If the status is not 200 or any I/O step fails, it returns an empty string instead. obtainData
 * sends a GET and obtainDataForPost sends a form-encoded POST; both go through request, which
 * chooses the method by whether the body is null. Callers pass each form value through encode
 * before joining the pairs.
 */
package pts.LianShang.control;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** 访问服务器（阻塞），失败返回"" */
public class GetDateFromHttp {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so a stalled server fails
	 * after up to 15 seconds in each phase.
	 */
	private static final int TIMEOUT = 15000;

	public GetDateFromHttp(Context context) {
	}

	public String obtainData(String url) {
		return request(url, null);
	}

	/** POST，body为"k=v&k=v"，值用encode编码 */
	public String obtainDataForPost(String url, String body) {
		// A null body becomes an empty one so the call still goes out as a POST, because request
		// treats null as GET.
		return request(url, body == null ? "" : body);
	}

	/** 表单值按UTF-8编码 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private String request(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any other status, such as 201 or 404, gives the same empty string as a network
			// error, so callers cannot tell the two apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			in.close();
			return text.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
