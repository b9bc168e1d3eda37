/*
 * Downloads a response body into a file in the pack storage folder, with the path fixed at
 * construction from the given file name. readContent copies the stream in 1024-byte chunks and
 * returns that path, or null once a cancel deletes the partial file. When a size is known it
 * reports percent progress to a dialog, and otherwise a cycling value. showWaitDialog builds that
 * dialog on the UI thread and ties its cancel to the inherited flag the copy loop polls.
 */
package com.elvodor.webRequest;

import android.app.Activity;
import android.content.DialogInterface;

import com.welrivo.UI.widget.dialog.ProgressDialog;
import com.elvodor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class VideoFileRequest extends WebRequest {

	private ProgressDialog _ProgressDialog;
	/**
	 * Byte count set by the caller. Zero, the default, leaves the server-reported size in use.
	 */
	public int lenghtOfFile;
	public String filePath;
	private long total = 0;
	private int count = 0;
	private String _fileName;

	public VideoFileRequest(String url, int requestType, Activity activity,
			String fileName, ResponseListener listener) {
		super(url, requestType, activity, listener);
		_fileName = fileName;
		_Canceled = false;
		filePath = Utils.getPackStorageFolder(_Activity) + _fileName;
	}

	@Override
	protected String readContent(HttpURLConnection connection, InputStream input)
			throws UnsupportedEncodingException, IOException {
		OutputStream output = new FileOutputStream(filePath);
        byte data[] = new byte[1024];
        // getContentLength gives -1 without a length header, and available() then only estimates
        // the bytes readable without blocking, which is often 0.
        int contentLength = connection.getContentLength();
		if (contentLength <= 0)
			contentLength = input.available();

		// a length set by the caller takes priority over the reported one
		if (lenghtOfFile > 0)
			contentLength = lenghtOfFile;
		// Checked once, so a dialog that appears after the copy starts receives no progress.
		boolean useDialog = (_ProgressDialog != null);
		if (contentLength > 0) {
			total = 0;
			count = 0;
		    while ((count = input.read(data)) != -1) {
		    	total += count;
		    	// For example, 512000 of 1024000 bytes read gives 50.
		    	if (useDialog)
		    		_ProgressDialog.setProgressValue((int) (total*100.0F/contentLength));
				output.write(data, 0, count);
		    	// Checked after the chunk is written. On cancel the partial file is deleted and
		    	// null is returned.
		    	if (_Canceled) {
					deleteFile();
		    		filePath=null;
		    		break;
		    	}
			}
		} else {
			// unknown size: cycle the progress value
		    while ((count = input.read(data)) != -1) {
		    	// Each chunk adds 10 and wraps at 100, giving 10, 20, ..., 90, 0, 10.
		    	total += 10;
		    	if (total >= 100)
		    		total =0;
		    	if (useDialog)
		    		_ProgressDialog.setProgressValue((int) total);
				output.write(data, 0, count);
		    	if (_Canceled) {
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
		return filePath;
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

	@Override
    public void dismisWaitDialog() {
    	if (_ProgressDialog!=null)
    		_ProgressDialog.dismiss();
    }
	
	@Override
	public void showWaitDialog() {
		// Only an Activity context gets a dialog. The dialog is created once and reused, and each
		// show re-registers the cancel listener.
		if (Activity.class.isAssignableFrom(_Activity.getClass()))
			((Activity)_Activity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_ProgressDialog == null) {
						_ProgressDialog = new ProgressDialog(_Activity);
						_ProgressDialog.setCancelable(true);
					}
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
}
