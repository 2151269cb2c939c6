/*
 * Gives lyrics text from a byte array held in memory; each open() call returns a new reader over
 * all of the bytes, decoded with the given charset name.
 */
package io.text;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ByteArrayTextSource implements LyricsSource {
	private final byte[] bytes;
	private final String charset;

	public ByteArrayTextSource(byte[] bytes, String charset) {
		this.bytes = bytes;
		this.charset = charset;
	}

	@Override
	public BufferedReader open() throws UnsupportedEncodingException {
		return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), charset));
	}

}
