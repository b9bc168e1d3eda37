/*
 * Downloads a POST response to a fixed file, downloaded.zip, in the pack storage folder, and gives
 * the listener that file path in place of the body text. While copying, it shows a progress dialog
 * with a percentage based on the content length. A cancel from that dialog sets the shared
 * _WaitClosed flag, which stops the copy, and readContent then returns null. Its own
 * dismissWaitDialog closes only the progress dialog and leaves the base class's shared wait dialog
 * alone.
 */
package com.welrivo.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.welrivo.R;
import com.welrivo.UI.widget.dialog.ProgressDialog;
import com.welrivo.utils.file.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class RequestSenderZip extends RequestSender
{
	private ProgressDialog _ProgressDialog;
	private long total = 0;
	private int count = 0;
	/**
	 * A float, so the percentage is computed in floating point.
	 */
	private float lenghtOfFile;


	public RequestSenderZip(String url,  String params, Context context, RequestListener listener)
	{
		super(url, params, _POST, listener, context);
	}

	@Override
	protected String readContent(final HttpURLConnection connection, final InputStream input)
		throws UnsupportedEncodingException, IOException
	{
		if (input == null)
			return null;
		if (_Activity == null)
		{
			input.close();
			return null;
		}
		// The name never changes, so each download overwrites the file from the last one.
		String zipFileFullPath = FileUtils.getPackStorageFolder(_Activity) + "downloaded.zip";
		OutputStream output = new FileOutputStream(zipFileFullPath);

		int BUFFER_SIZE = 1024;
		byte data[] = new byte[BUFFER_SIZE];
		// getContentLength returns -1 when the server gives no length.
		lenghtOfFile = connection.getContentLength();
		// available() can also be 0; the stream is then read to its end with no progress shown.
		if (lenghtOfFile <= 0)
		{//no content length - fall back to the bytes available on the stream
			lenghtOfFile = input.available();
		}
		if (lenghtOfFile >= 0)
		{
			total = 0;
			count = 0;
			// Stops at the end of the stream or when the shared cancel flag is set.
			while ((count = input.read(data)) != -1 && !_WaitClosed)
			{
				total += count;
				//updating ProgressBar
				if (_ProgressDialog != null && lenghtOfFile > 0)
				{
					// For example, 512 of 2048 bytes gives (512 * 100) / 2048 = 25.
					_ProgressDialog.setProgressValue((int) ((total * 100.0F) / lenghtOfFile));
				}
				//writing buffered data to output stream
				output.write(data, 0, count);
			}
		}
		output.flush();
		output.close();
		input.close();
		// A cancelled copy returns null, so the listener gets no path.
		if (_WaitClosed)
		{
			return null;
		}
		return zipFileFullPath;
	}

	/**
	 * The dialog is hidden but kept, so the next showWaitDialog reuses it.
	 */
	@Override
	public void dismissWaitDialog()
	{
		if (_ProgressDialog != null)
		{
			_ProgressDialog.dismiss();
		}
	}

	@Override
	public void showWaitDialog()
	{
		if (_Activity != null)
		{
			((Activity)_Activity).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (_ProgressDialog == null)
						{
							_ProgressDialog = new ProgressDialog(RequestSenderZip.this._Activity);
						}
						// The message is set again on every show, including when the dialog is
						// reused.
						_ProgressDialog._Message = _Activity.getString(R.string.in_download);
						_ProgressDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog)
								{
									// Sets only the shared flag, so every running sender sees the
									// cancel.
									_WaitClosed = true;
								}
							});
						_ProgressDialog.setCanceledOnTouchOutside(false);
						_ProgressDialog.show();
					}
				});
		}
	} 
}
