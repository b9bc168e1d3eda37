/*
 * Runs on its own thread and builds a multipart/form-data POST by hand over HttpURLConnection.
 * run() opens the connection and writes each JSON entry as a text part. It then compresses each
 * bitmap to JPEG and streams it as a file part. finish() writes the closing boundary, reads the
 * body on HTTP 200 and hands it to the listener, which gets null on any other status or on I/O
 * failure. Write errors are printed and finish() still runs. The wait dialog lives in static
 * fields shared by every instance; run() and finish() change its text.
 */
package com.welrivo.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.welrivo.R;
import com.welrivo.UI.widget.dialog.WaitDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 *
 */
public class MultipartUtility extends Thread implements
		android.content.DialogInterface.OnCancelListener {


	/**
	 * Separates the parts in the body. It must not occur inside any field value or image data.
	 */
	private final String boundary;
	private static final String LINE_FEED = "\r\n";
	private HttpURLConnection httpConn;
	private String charset = "UTF-8";
	private OutputStream outputStream;
	private OutputStreamWriter outputStreamWriter;
	private PrintWriter writer;
	private String requestURL;
	private JSONObject _params;
	private Vector<Bitmap> _bitmaps;
	/**
	 * Allocated in run() only when there are bitmaps to send, and addFilePart() reads into it.
	 */
	private byte[] _fileBuffer = null;
	private final Activity _activity;
	private final RequestSenderListener _listener;
	private String _imageName = "imageContent";
	/**
	 * Static, so every instance shares one dialog. _WaitDialogShown keeps showProgress() from
	 * opening a second dialog.
	 */
	protected static WaitDialog _WaitDialog;
	protected static boolean _WaitDialogShown;

	public MultipartUtility(String requestURL,
			RequestSenderListener listener, Activity activity,
			JSONObject params, Vector<Bitmap> bitmaps, String imageName) {
		this.requestURL = requestURL;
		this._imageName = imageName;
		this._listener = listener;
		this._activity = activity;
		this._params = params;
		this._bitmaps = bitmaps;


		boundary = "===" + System.currentTimeMillis() + "===";


	}

	public MultipartUtility(String requestURL,
			RequestSenderListener listener, Activity activity,
			JSONObject params, Vector<Bitmap> bitmaps) {

		this(requestURL, listener, activity, params, bitmaps, "imageContent");

	}

	/**
	 * Initializes a new HTTP POST request with content type
	 * is set to multipart/form-data
	 * 
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 */
	private void init() throws MalformedURLException,
			UnsupportedEncodingException, IOException {

		URL url = new URL(requestURL);
		httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true); // indicates POST method
		httpConn.setDoInput(true);
		// The read timeout is 3,000,000 ms, which is 50 minutes, to allow for slow uploads.
		// Connecting may take up to 20 s.
		httpConn.setReadTimeout(3000000);
		httpConn.setConnectTimeout(20000);

		httpConn.setRequestProperty("Content-Type",
				"multipart/form-data;" + "boundary=" + boundary);
		httpConn.setRequestProperty("Accept-Type", "application/json");
		httpConn.setRequestMethod("POST");

		// Text goes through writer and image bytes go straight to outputStream. Both end in this
		// stream, so writer must be flushed before raw bytes are written to keep the parts in
		// order.
		outputStream = httpConn.getOutputStream();
		
		
		outputStreamWriter = new OutputStreamWriter(outputStream,
				charset);
		// Autoflush covers only println, printf and format, so the append calls elsewhere are
		// followed by explicit flush() calls.
		writer = new PrintWriter(outputStreamWriter, true);



	}

	/**
	 * Adds a upload file section to the request
	 * 
	 * @param byteArrayInputStream
	 *            JPEG data of the image to be uploaded
	 * @param counter
	 *            index used in the uploaded file name
	 * @throws IOException
	 */
	private void addFilePart(ByteArrayInputStream byteArrayInputStream, int counter)
			throws IOException {

		writer.append("--" + boundary).append(LINE_FEED);
		writer.append(
				"Content-Disposition: form-data; name=\"" + _imageName + "[]\"; filename=\"photo"
						+ counter + ".jpg\"").append(LINE_FEED);
		writer.append("Content-Type: image/jpg").append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.flush();
		
		
		int read;
		// Copies the image up to 4096 bytes at a time. For example, a 10000-byte JPEG is written
		// as 4096, 4096 and then 1808 bytes.
		while ((read = byteArrayInputStream.read(_fileBuffer)) != -1) {
			
			
				outputStream.write(_fileBuffer, 0, read);
				System.out.print(read+".");
			
		}
		System.out.println();
		outputStream.flush();

		 byteArrayInputStream.close();

		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Adds a form field to the request
	 * 
	 * @param name
	 *            field name
	 * @param value
	 *            field value
	 */
	private void addFormField(String name, String value) {
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"")
				.append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset).append(
				LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Completes the request and receives response from the server.
	 * 
	 * @return a string with server response
	 * @throws IOException
	 */
	private String finish() throws IOException {
		StringBuffer response = new StringBuffer();
		// writer is null when init() failed before creating it. The IOException makes run() report
		// null to the listener.
		if (writer == null)
			throw new IOException("no connection");
			
		writer.append(LINE_FEED).flush();
		// The final delimiter is the boundary with "--" on both sides, which marks the end of the
		// body.
		writer.append("--" + boundary + "--").append(LINE_FEED);
		writer.close();
		System.out.println("..... finish");
		// checks server's status code first
		
				if(_WaitDialog!=null)
		_WaitDialog.setText(_activity.getString(R.string.please_wait)); // filling dialog with new text
		// Blocks until the server answers. The body is read only when the status is 200.
		int status = httpConn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			httpConn.disconnect();
		} else {
			return null ;
		}

		return response.toString();
	}

	public void run() {
		try {
			init();
			JSONObject params = _params;

			// Every value is sent as its toString() text. A JSONException is ignored, so that
			// entry is skipped.
			Iterator<String> iter = params.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					Object value = params.get(key);
					addFormField(key.toString(), value.toString());

				} catch (JSONException e) {
				}
			}
			if(_bitmaps!=null&&_bitmaps.size()>0) {
			_fileBuffer = new byte[4096];
			if(_WaitDialog!=null)
			_WaitDialog.setText(_activity.getString(R.string.sent_message)); // filling dialog with new text
			}
			int n = 0 ;
			if(_bitmaps!=null)
			for(Bitmap b:_bitmaps){
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 100 gives the largest JPEG, and the whole image is held in memory before it
			// is streamed.
			b.compress(Bitmap.CompressFormat.JPEG, 100 , stream);
			byte[] byteArray = stream.toByteArray();
				ByteArrayInputStream b2 = new ByteArrayInputStream(byteArray);
				
			addFilePart(b2, n++);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Runs even after a failure in the block above, so the listener is always called once per
		// run().
		try {
			String res = finish();
			_listener.gotResponse(this, res, null);			
		} catch (IOException e) {
			e.printStackTrace();
			_listener.gotResponse(this, null, null);
		}
	}

	public void showProgress() {
		if (_activity != null) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The check runs on the UI thread, so a second call made before the dismiss
					// resets the flag shows nothing.
					if (_WaitDialogShown)
						return;
					_WaitDialog = new WaitDialog(_activity);
					_WaitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							_WaitDialogShown = false;
						}
					});
					_WaitDialog.setCanceledOnTouchOutside(false);
					_WaitDialog.setOnCancelListener(MultipartUtility.this);
					_WaitDialog.show();
					_WaitDialogShown = true;
				}
			});
		}
	}

	public void closeProgress() {
		if (_WaitDialog != null) {
			if (_WaitDialog.isShowing())
				_WaitDialog.dismiss();
		}
		// The flag is cleared even when no dialog exists, so a later showProgress() can create
		// one.
		_WaitDialogShown = false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Interface of Callback using MultipartUtility.
	 */
	public interface RequestSenderListener {
		/**
		 * MultipartUtility itself always passes null for callbackParam. result is null when the
		 * request failed or the status was not 200.
		 */
		void gotResponse(MultipartUtility sender, String result,
				String callbackParam);
	}

}
