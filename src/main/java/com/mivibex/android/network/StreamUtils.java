/*
 * Reads a stream to its end in 2048-byte chunks and decodes all the bytes at once as UTF-8, so a
 * multibyte character split across chunks still decodes correctly. Closing the stream is left to
 * the caller.
 */
package com.mivibex.android.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	public static String toString(InputStream in) throws IOException {
		BufferedInputStream bin = new BufferedInputStream(in);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int count;
		while ((count = bin.read(buffer)) >= 0) {
			bout.write(buffer, 0, count);
		}
		return new String(bout.toByteArray(), "UTF-8");
	}
}
