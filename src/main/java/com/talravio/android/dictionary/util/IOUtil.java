/*
 * Stream, file and URL helpers that copy bytes and convert whole contents to and from UTF-8
 * strings, holding everything in memory. The stream copy loop serves the string readers. Helpers
 * that open a stream or channel themselves close it in finally blocks.
 */
package com.talravio.android.dictionary.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

public class IOUtil {
	public final static String UTF8_ENCODING = "utf-8";

	/**
	 * Reads until read() returns -1 (or 0) and leaves both streams open for the caller to close.
	 */
	public static void copy(InputStream fromStream, OutputStream toStream) throws IOException {
		byte[] b = new byte[100 * 1024]; // 100KB
		while (true) {
			int n = fromStream.read(b);
			if (n <= 0)
				break;
			toStream.write(b, 0, n);
		}
	}

  public static void copy(File src, File dst) throws IOException {
    // If opening the output fails, the already-open input channel is closed before the exception
    // propagates.
    FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel;
    try {
      outChannel = new FileOutputStream(dst).getChannel();
    } catch (IOException e) {
      inChannel.close();
      throw e;
    }
    try {
      outChannel.truncate(0);
      inChannel.transferTo(0, inChannel.size(),
              outChannel);
    }
    finally {
      outChannel.close();
      inChannel.close();
    }
  }

	public static String readAsStringAndClose(InputStream inputStream) throws IOException {
		try {
			return readAsString(inputStream, UTF8_ENCODING);
		}
		finally {
			inputStream.close();
		}
	}

	/**
	 * Buffers the whole stream in memory before decoding it.
	 */
	public static String readAsString(InputStream inputStream, String encoding) throws IOException {
		ByteArrayOutputStream toStream = new ByteArrayOutputStream();
		copy(inputStream, toStream);
		byte[] ret = toStream.toByteArray();
		return new String(ret, encoding);
	}

  public static String readUrlAsString(String url) throws IOException {
    return readUrlAsString(new URL(url)); }

  public static String readUrlAsString(URL url) throws IOException {
    URLConnection urlConnection = url.openConnection();
    // Connecting and reading each give up after 10 seconds; the body is decoded as UTF-8 whatever
    // the server declares.
    urlConnection.setConnectTimeout(10 * 1000);
    urlConnection.setReadTimeout(10 * 1000);
    return readAsStringAndClose(urlConnection.getInputStream());
  }

  public static String readAsString(File file) throws IOException {
    ByteArrayOutputStream toStream = new ByteArrayOutputStream();
    FileInputStream fileInputStream = new FileInputStream(file);
    try {
      copy(fileInputStream, toStream);
      byte[] ret = toStream.toByteArray();
      return new String(ret, IOUtil.UTF8_ENCODING);
    }
    finally {
      fileInputStream.close();
    }
  }

  public static void writeAsString(File file, String string) throws IOException {
    // Opening the stream replaces any existing file contents.
    FileOutputStream outputStream = new FileOutputStream(file);
    try {
      outputStream.write(string.getBytes(UTF8_ENCODING));
    }
    finally {
      outputStream.close();
    }
  }
}
