/*
 * Downloads an archive into the pack storage folder, checks that each entry would land inside that
 * folder, and then unpacks it there with Decompress. readContent copies the stream in 1024-byte
 * chunks and updates a caller-supplied progress bar by percentage. It stops when the dialog from
 * showWaitDialog raises the cancel flags. A cancelled copy deletes the partial file and leaves
 * filePath null. An entry that resolves outside the folder throws an IOException before unpacking
 * starts.
 */
package com.elvodor.webRequest;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.welrivo.UI.widget.dialog.ProgressDialog;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.zip.Decompress;
import com.elvodor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileRequest extends WebRequest {

	/**
	 * Set by the caller, and the only progress target the copy loop updates.
	 */
	public ProgressBar _ProgressBar;
	private ProgressDialog _ProgressDialog;
	public float lenghtOfFile;
	public String filePath;
	private long total = 0;
	private int count = 0;
	private String _fileName;

	public ZipFileRequest(String path, int method, Activity activity, ResponseListener listener,
			String fileName) {
		super(path, method, activity, listener);
		_fileName = fileName;
		_Canceled = false;
		_WaitClosed = false; 
	}

	public ZipFileRequest(String path, Activity activity, ResponseListener listener,
			String fileName) {
		// Uses the inherited GET method code.
		this(path, _GET, activity, listener, fileName);
	}

	@Override
	protected String readContent(HttpURLConnection connection, InputStream input)
			throws UnsupportedEncodingException, IOException {
		if (input == null)
			return null;
		if (filePath == null)
			filePath = FileUtils.getPackStorageFolder(_Activity) + _fileName;
		OutputStream output = new FileOutputStream(filePath);
        byte data[] = new byte[1024];
        lenghtOfFile=connection.getContentLength();
		// With no length header, available() only estimates the bytes readable without blocking.
		if (lenghtOfFile <= 0)
			lenghtOfFile = input.available();
		if (lenghtOfFile >= 0) {
			total = 0;
			count = 0;
		    while ((count = input.read(data)) != -1) {
		    	total += count;
		    	// Runs only with a bar and a positive size. For example, 750 of 3000 bytes gives
		    	// 25.
		    	if (_ProgressBar != null && lenghtOfFile > 0) {
		    		int value= (int) (total*100.0F/lenghtOfFile);
		    		if (_ProgressBar != null)
		    			_ProgressBar.setProgress(value);
		    		else
		    			_ProgressDialog.setProgressValue(value);		    			
		    	}
				output.write(data, 0, count);
		    	// The dialog's cancel sets both flags. Either one deletes the partial archive
		    	// after the current chunk is written.
		    	if (_Canceled || _WaitClosed) {
					deleteFile();
		    		filePath=null;
		    		break;
		    	}
			}
		}
		output.flush();
		output.close();
		input.close();
		showMessageCount=0;
		String folder = FileUtils.getPackStorageFolder(_Activity);
		// Skipped after cancellation, when filePath is null.
		if (filePath != null)
			checkEntries(filePath, folder);
		new Decompress(filePath, folder, (Activity) _Activity).unzip();
		return filePath;
	}

	/**
	 * Resolves each entry name against the canonical target folder and throws if the result is
	 * neither the folder nor below it. For example, ../x under /data/pack resolves to /data/x and
	 * throws. An archive that cannot be opened is passed over without error.
	 */
	private static void checkEntries(String zipPath, String folder) throws IOException {
		File baseDir = new File(folder).getCanonicalFile();
		String base = baseDir.getPath();
		ZipFile zip;
		try {
			zip = new ZipFile(zipPath);
		} catch (IOException e) {
			return;
		}
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				String target = new File(baseDir, name).getCanonicalPath();
				// The separator suffix keeps a sibling such as /data/packs from matching the
				// prefix /data/pack.
				if (!target.equals(base) && !target.startsWith(base + File.separator))
					throw new IOException("Zip entry outside target folder: " + name);
			}
		} finally {
			// Closes the archive on both normal and thrown exits.
			zip.close();
		}
	}

	@Override
    public void dismisWaitDialog() {
    	if (_ProgressDialog!=null)
    		_ProgressDialog.dismiss();
    }
	
	@Override
	public void showWaitDialog() {
		if (Activity.class.isAssignableFrom(_Activity.getClass()))
			((Activity)_Activity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_ProgressDialog == null) {
						_ProgressDialog = new ProgressDialog(_Activity);
						_ProgressDialog.setCancelable(true);
					}
					// Set before each show(), so a reused dialog shows this resource text.
					_ProgressDialog._Message = _Activity.getString(R.string.msg_stories);
					_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							_Canceled = true;
							_WaitClosed = true;
						}

					});
					_ProgressDialog.show();
			    }			
		});
	}

	/**
	 * The delete result and any exception are ignored.
	 */
	private void deleteFile() {
		try {
			File file = new File(filePath);
			file.delete();
		} catch (Exception e) {
		}
	}
}
