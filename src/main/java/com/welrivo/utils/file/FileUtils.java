/*
 * Static file helpers built around the app's private "pack" folder under getFilesDir, plus helpers
 * for names, extensions, UTF-8 text reading and copying. getPackStorageFolder creates the folder
 * on every call, so callers can write paths into it straight away. readText builds on it and on
 * readAllTextFromFile, which reads the whole file through readStream. The reading helpers return
 * null on an IO error, while copyFile throws it.
 */
package com.welrivo.utils.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.welrivo.utils.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * The folder that downloads are saved and unzipped into; it exists and ends with "/".
	 */
	public static String getPackStorageFolder(Context context) {
		File folder = new File(context.getFilesDir(), "pack");
		// mkdirs returns false when the folder already exists; the result is not checked, so
		// repeated calls are harmless.
		folder.mkdirs();
		return folder.getAbsolutePath() + "/";
	}

	/**
	 * The last segment of a path or url; "" for null.
	 */
	public static String getFileName(String path) {
		if (path == null)
			return "";
		// With no slash, lastIndexOf gives -1 and substring(0) returns the whole string.
		// "a/b/c.apk" gives "c.apk", and a trailing slash gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getFileExtention(String name) {
		// "x.tar.gz" gives "gz" and a name with no dot gives "". A dot in a folder name counts
		// too: "a.b/c" gives "b/c".
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * A file of the pack folder as text, or null when it is not there.
	 */
	public static String readText(String fileName, Context context) {
		return readAllTextFromFile(getPackStorageFolder(context) + fileName);
	}

	public static String readAllTextFromFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			StringBuilder sb = new StringBuilder();
			readStream(sb, in);
			in.close();
			return sb.toString();
		} catch (IOException e) {
			// FileNotFoundException is an IOException, so a missing file also gives null.
			return null;
		}
	}

	public static String readAllTextFromAssets(String name, AssetManager assetManager) {
		return StringUtils.readAllText(name, assetManager);
	}

	public static void readStream(StringBuilder sb, InputStream in) throws IOException {
		if (in == null)
			return;
		byte[] buffer = new byte[4096];
		// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
		// two reads still decodes correctly.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int count;
		while ((count = in.read(buffer)) > 0)
			bytes.write(buffer, 0, count);
		sb.append(bytes.toString("UTF-8"));
	}

	public static void copyFile(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		// FileOutputStream truncates an existing destination file.
		OutputStream out = new FileOutputStream(dst);
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
		out.close();
		in.close();
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}
}
