/*
 * A multipart entity that reports upload progress. writeTo wraps the target stream so that every
 * write forwards the bytes and then passes the running total to the listener. The count starts at
 * zero on each writeTo call, and the listener is called on the writing thread.
 */
package com.network.http.fileloadwithClient;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 带上传进度的表单实体：每写出一段数据就把已写字节数告诉监听器
 */
public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Forwarding the whole range at once avoids FilterOutputStream's default, which
				// would send it one byte at a time through write(int).
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}

	public static interface ProgressListener {
		void transferred(long num);
	}
}
