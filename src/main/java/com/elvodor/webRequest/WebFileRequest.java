/*
 * Downloads a GET response to a caller-named file in the pack storage folder and returns its path.
 * It returns null when there is no stream or the download is cancelled. The path is resolved on
 * the first read unless the caller has set filePath beforehand. Progress goes as a percentage to
 * the dialog that showWaitDialog builds on the UI thread. Cancelling that dialog raises the
 * inherited flags that the copy loop polls after each 1024-byte chunk.
 */
package com.elvodor.webRequest;

import android.app.Activity;
import android.content.DialogInterface;

import com.welrivo.UI.widget.dialog.ProgressDialog;
import com.elvodor.R;
import com.elvodor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class WebFileRequest extends WebRequest {

	private ProgressDialog _ProgressDialog;
	public float lenghtOfFile;
	public String filePath;
	private long total = 0;
	private int count = 0;
	private String _fileName;

	public WebFileRequest(String url, Activity activity, ResponseListener listener,
			String fileName) {
		super(url, _GET, activity, listener);
		_fileName = fileName;
		_Canceled = false;
		_WaitClosed = false; 
	}

	@Override
	protected String readContent(HttpURLConnection connection, InputStream input)
			throws UnsupportedEncodingException, IOException {
		if (input == null)
			return null;
		if (filePath == null)
			filePath = Utils.getPackStorageFolder(_Activity) + _fileName;
		OutputStream output = new FileOutputStream(filePath);
        byte data[] = new byte[1024];
        // Overwritten on each read. A missing header (-1) falls back to available(), which is
        // never negative, so the copy block runs for any stream.
        lenghtOfFile=connection.getContentLength();
		if (lenghtOfFile <= 0)
			lenghtOfFile = input.available();
		if (lenghtOfFile >= 0) {
			total = 0;
			count = 0;
		    while ((count = input.read(data)) != -1) {
		    	total += count;
		    	// A zero size skips progress. For example, 300 of 1200 bytes shows 25.
		    	if (_ProgressDialog != null && lenghtOfFile > 0)
		    		_ProgressDialog.setProgressValue((int) (total*100.0F/lenghtOfFile));
				output.write(data, 0, count);
		    	// The dialog's cancel sets both flags together. Either one deletes the partial
		    	// file and makes the method return null.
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
		return filePath;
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
					// Set before each show(), so a reused dialog keeps the download text.
					_ProgressDialog._Message = _Activity.getString(R.string.in_download);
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

	private void deleteFile() {
		try {
			File file = new File(filePath);
			file.delete();
		} catch (Exception e) {
		}
	}
}
