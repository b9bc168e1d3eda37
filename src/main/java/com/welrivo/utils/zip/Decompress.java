/*
 * Reads a zip file entry by entry through one ZipInputStream and writes each entry under the
 * target folder, creating folders as it goes. The folder is joined to each entry name by plain
 * string concatenation, so it must end with a separator. A null zip path returns without reading
 * anything.
 */
package com.welrivo.utils.zip;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks every entry of a zip file into a folder that ends with "/".
 */
public class Decompress {

	private final String _zipFile;
	private final String _location;

	public Decompress(String zipFile, String location, Activity activity) {
		_zipFile = zipFile;
		_location = location;
	}

	public void unzip() throws IOException {
		// A cancelled download leaves no file to unpack.
		if (_zipFile == null)
			return;
		ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile));
		byte[] buffer = new byte[4096];
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			File target = new File(_location + entry.getName());
			if (entry.isDirectory()) {
				target.mkdirs();
				continue;
			}
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			int count;
			// read returns -1 at the end of the current entry, so this loop copies one entry's
			// bytes in chunks of up to 4096.
			while ((count = zin.read(buffer)) > 0)
				out.write(buffer, 0, count);
			out.close();
			zin.closeEntry();
		}
		zin.close();
	}
}
