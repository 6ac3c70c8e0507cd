/*
 * Adds optional gzip handling on top of TypedJsonRequest's JSON parsing. Two per-instance flags,
 * both false by default, must be set before the request is sent: allowRequestGzip compresses the
 * body and adds Content-Encoding, and allowResponseGzip adds Accept-Encoding. Decompression does
 * not depend on either flag. Both parse methods try getUnzippedResponse first, and when it throws
 * because the answer is not gzip or cannot be inflated, they hand the untouched response to the
 * parent instead.
 */
package br.com.lanbevio.mypush.execution.rest.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipTypedJsonRequest<T> extends TypedJsonRequest<T> {

	private static String TAG = "GZipTypedJsonRequest";
	/**
	 * Only controls the Accept-Encoding header; responses are decompressed whenever they declare
	 * gzip, whatever this flag says.
	 */
	public boolean allowResponseGzip = false;
	public boolean allowRequestGzip = false;
	/**
	 * Static, so one value sets the inflate buffer size for every instance.
	 */
	public static int sChunk = 8192;

	public GZipTypedJsonRequest(int method, String url, Object requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, clazz, listener, errorListener);
	}

	public GZipTypedJsonRequest(int method, String url, Object requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, clazz, listener, errorListener, tag);
	}

	public GZipTypedJsonRequest(int method, String url, Object requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, type, listener, errorListener);
	}

	public GZipTypedJsonRequest(int method, String url, Object requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, type, listener, errorListener, tag);
	}

	public GZipTypedJsonRequest(int method, String url, String requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, clazz, listener, errorListener);
	}

	public GZipTypedJsonRequest(int method, String url, String requestBody, Class<?> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, clazz, listener, errorListener, tag);
	}

	public GZipTypedJsonRequest(int method, String url, String requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, type, listener, errorListener);
	}

	public GZipTypedJsonRequest(int method, String url, String requestBody, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, requestBody, type, listener, errorListener, tag);
	}

	/**
	 * Compresses the parent's body when allowRequestGzip is set; any failure keeps the
	 * uncompressed bytes.
	 */
	@Override
	public byte[] getBody() {
		byte[] body = null;
		if (!allowRequestGzip)
			return super.getBody();

		// Gets the original body
		body = super.getBody();

		// compresses in GZip; on failure the original body is kept
		try {
			// A null parent body makes this throw; the catch below then logs it and null is
			// returned.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(body.length);
			GZIPOutputStream gzipStream;
			gzipStream = new GZIPOutputStream(bos);
			try {
				gzipStream.write(body);
			} finally {
				// Closing finishes the gzip stream and writes its trailer, so it must happen
				// before toByteArray reads the buffer.
				gzipStream.close();
			}
			bos.close();
			body = bos.toByteArray();
		} catch (Exception e) {
			DebugLog.e(TAG, "Unable to zip request body", e);
		}

		return body;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers;
		// An empty parent map is replaced by a new HashMap before the encoding headers are put
		// into it.
		if (allowRequestGzip || allowResponseGzip) {
			headers = super.getHeaders();
			if (headers == null || headers.isEmpty()) {
				headers = new HashMap<String, String>();
			}

			if (allowRequestGzip) {
				headers.put("Content-Encoding", "gzip");
			}
			if (allowResponseGzip) {
				headers.put("Accept-Encoding", "gzip");
			}

		} else {
			headers = super.getHeaders();
		}
		return headers;
	}

	/**
	 * Tries to inflate the error body before TypedJsonRequest looks for a status in it. When the
	 * body is not gzip, or there is no network response at all, the original error is parsed
	 * instead.
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		VolleyError error;
		try {
			NetworkResponse response = getUnzippedResponse(volleyError.networkResponse);
			error = super.parseNetworkError(new VolleyError(response));
		} catch (Exception e) {
			error = super.parseNetworkError(volleyError);
		}
		return error;
	};

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> resp;
		try {
			NetworkResponse unzippedResponse = getUnzippedResponse(response);
			resp = super.parseNetworkResponse(unzippedResponse);
		} catch (Exception e) {
			resp = super.parseNetworkResponse(response);
		}
		return resp;
	}

	/**
	 * Throwing a plain Exception is how this signals that the body is not gzip; both callers catch
	 * it and take the uncompressed path. The header value must equal "gzip" exactly.
	 */
	protected NetworkResponse getUnzippedResponse(NetworkResponse response) throws Exception {
		String h = response.headers.get("Content-Encoding");
		if (h != null && h.equals("gzip")) {
			GZIPInputStream gStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
			byte[] buffer = new byte[sChunk];
			int len = 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads at most sChunk bytes per pass until read reports end of stream; for example,
			// 20000 inflated bytes with the default 8192 take at least three reads.
			while ((len = gStream.read(buffer)) > 0)
				out.write(buffer, 0, len);

			gStream.close();
			out.close();

			// Keeps status, headers, notModified and timing, replacing only the data, so charset
			// parsing downstream still sees the original headers.
			response = new NetworkResponse(response.statusCode, out.toByteArray(),
					response.headers, response.notModified, response.networkTimeMs);
		} else {
			throw new Exception();
		}
		return response;
	}
}
