/*
 * Gives PageFile access to Android assets and zlib decompression. open reads a named file through
 * the app's AssetManager. unzip reads a whole compressed stream into memory, closes that stream
 * and inflates the result into the caller's page buffer.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;

import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.dictionary.model.database.PageFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class AndroidPageFile extends PageFile {

	private final Context context;

	public AndroidPageFile(Context context, String rootName, int cacheSize) {
		super(rootName, cacheSize);
		this.context = context;
	}

	@Override
	public InputStream open(String fileName) throws IOException {
		return context.getAssets().open(fileName);
	}

	@Override
	protected void unzip(InputStream in, int offset, int length, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtil.copy(in, out);
		// The input is closed here, so the caller must not read from it after unzip returns.
		in.close();
		byte[] packedData = out.toByteArray();
		
		// The whole packed stream is buffered first because Inflater takes its input as a byte
		// array.
		Inflater inflater = new Inflater();
		inflater.setInput(packedData);

		try {
			// Writes at most PAGE_SIZE bytes starting at offset, so data needs that much room past
			// offset.
			inflater.inflate(data, offset, PAGE_SIZE);
		} catch (DataFormatException e) {
			// DataFormatException is set as the cause of an IOException so that it fits the
			// method's throws clause.
			IOException ioException = new IOException();
			ioException.initCause(e);
			throw ioException;
		} finally {
			// end() releases the Inflater's native memory on both the success path and the failure
			// path.
			inflater.end();
		}
	}

	@Override
	protected void pageLoaded(int pageNumber) {
		super.pageLoaded(pageNumber);
	}
}
