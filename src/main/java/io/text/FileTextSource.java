/*
 * Opens a lyrics file at a path as a buffered reader, using a charset given by the caller or
 * detected from the file. When the file exists but cannot be read directly, it looks up the file's
 * MediaStore row by its data path and opens it through the content resolver. In all other cases it
 * opens the file directly, which throws FileNotFoundException if the path is missing.
 */
package io.text;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import charset.CharsetDetector;
import util.AppContext;
import util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileTextSource implements LyricsSource {
	private final String path;
	private final String charset;

	public FileTextSource(String path) {
		// Detection reads the file once at construction; the result is then used for every open()
		// call.
		this(path, CharsetDetector.detect(path));
	}

	public FileTextSource(String path, String charset) {
		this.path = path;
		this.charset = charset;
	}

	@Override
	public BufferedReader open() throws FileNotFoundException, UnsupportedEncodingException {
		File file = new File(path);
		if (file.exists() && !file.canRead()) {
			// Fall back to the media store when the file itself is not readable
			Context context = AppContext.getInstance().getContext();
			Uri external = MediaStore.Files.getContentUri("external");
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(external, new String[] { MediaStore.Files.FileColumns._ID },
						MediaStore.Files.FileColumns.DATA + "=?", new String[] { path }, null);
				// When no MediaStore row matches the path, control falls through to the direct
				// FileInputStream below.
				if (cursor.moveToFirst()) {
					InputStream inputStream = context.getContentResolver()
							.openInputStream(ContentUris.withAppendedId(external, cursor.getInt(0)));
					return new BufferedReader(new InputStreamReader(inputStream, charset));
				}
			} finally {
				// Only the cursor is closed here; the returned reader's stream stays open, and the
				// caller must close it.
				IoUtils.close(cursor);
			}
		}
		return new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
	}

}
