/*
 * A Volley POST request whose body is a multipart/form-data entity built once in the constructor
 * from one file part plus UTF-8 text parts. Volley reads the content type, which carries the
 * boundary, and the serialized bytes from that entity. The reply is decoded as a string and passed
 * to the listener. The whole body is buffered in memory each time getBody runs.
 */
package com.http.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley 文件上传请求: 文件和文本参数放在 multipart/form-data 请求体里, 返回字符串
 */
public class MultipartRequest extends Request<String> {

	private final Response.Listener<String> mListener;
	private final HttpEntity mEntity;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String filePartName, File file, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		// The file part comes first, then each params entry as a text part; params must not be
		// null, since its entries are iterated.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().addBinaryBody(filePartName, file);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.create("text/plain", Charset.forName("UTF-8")));
		}
		mEntity = builder.build();
	}

	@Override
	public String getBodyContentType() {
		// Takes the entity's own header value so that the boundary declared here matches the one
		// written into the body.
		return mEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			mEntity.writeTo(out);
		} catch (IOException e) {
			// Volley lets getBody throw only AuthFailureError, so a write failure is wrapped in
			// one.
			throw new AuthFailureError("multipart", e);
		}
		return out.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the response headers; if it is unsupported, the bytes are
			// decoded with the platform default charset instead.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (java.io.UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
