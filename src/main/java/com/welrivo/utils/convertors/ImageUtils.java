/*
 * Loads bitmaps from files, assets, Base64 text and URLs, and writes them back out as JPEG or PNG
 * files. File, asset and Base64 loads are kept in one static Hashtable keyed by path, asset name
 * or a generated id, so later calls for the same key return the same Bitmap instance. The dispose
 * methods recycle bitmaps and evict them from that table. getBitmap looks first in a versioned
 * storage folder and falls back to assets. compressImage shrinks a bitmap to fit 612x816, rotates
 * it by EXIF orientation and saves it as JPEG.
 */
package com.welrivo.utils.convertors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.file.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

public class ImageUtils {

	/**
	 * Shared cache of decoded bitmaps. Callers receive the cached instance itself, so recycling
	 * one returned bitmap affects every other holder of that key.
	 */
	private static Hashtable<String, Bitmap> images;
	/**
	 * Set on the first getPackStorageFolder call and reused afterwards; nothing here clears it.
	 */
	private static String _defaultPath;

	/**
	 * Returns the current table reference, so a caller's changes land in the cache until
	 * disposeImages swaps in a new table.
	 */
	public static Hashtable<String, Bitmap> getImages() {
		return images;
	}
	
	static {
		images = new Hashtable<String, Bitmap>();
	}
	
	public static Bitmap getBitmapFromAssets(String fileName, Context context) {
		return getBitmapFromAssets(fileName, context, context.getAssets());
	}
	
	public static Bitmap openBitmap(String fileName) {
		if(fileName == null || fileName.length() <= 0)
			return null;
		
		// A cache hit returns without touching the disk. A decode that yields null is not cached
		// and returns null.
		Bitmap bmp = images.get(fileName);
		if (bmp != null) {
			return bmp;
		}
		
        File file = new File(fileName);
        InputStream in;
		try {
			in = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(in);
			
			if(bmp == null)
				return null;

			// The key is the path string exactly as passed, so two spellings of one file are
			// decoded and cached separately.
			images.put(fileName , bmp);
	        
		} catch (FileNotFoundException e) {
			return null;
		}

		return bmp;
	}

	public static Bitmap getBitmapFromAssets(String fileName, Context context,
			AssetManager assetManager) {
		
		if(fileName == null || fileName.length() <= 0)
			return null;
		
		Bitmap bmp = images.get(fileName);
		if (bmp != null) {
			return bmp;
		}

		try {
			InputStream in = assetManager.open(fileName);
			try {
				bmp = BitmapFactory.decodeStream(in);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				disposeImages();
				ConfigurationUtils.restartApp(context);
			}
			in.close();
			if(bmp == null || fileName == null)
				return null;
			images.put(fileName, bmp);
		} catch (IOException e) {
		}

		return bmp;
	}
	
	public static Bitmap getBitmapFromBase64(String base64String) {
		
		if(base64String == null || base64String.length() <= 0)
			return null;
		
		byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
		
		if(decodedString == null)
			return null;

		ByteArrayInputStream inputStream  =  new  ByteArrayInputStream(decodedString);
		Bitmap bmp = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(bmp == null)
			return null;
		
		// Builds the id from the current cache size, so three entries give "bmpIDIMG3". The id is
		// not returned, so only disposeImages or disposeImage(Bitmap) can release this entry.
		String guid = "bmpIDIMG" + images.size();
		images.put(guid, bmp);
		
		return bmp;		
	}
	
	public static String bitmap2Base64(Bitmap bmp) {
		
		String encodedImage = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// PNG is lossless, so the quality value has no effect. Base64.DEFAULT wraps the output
		// with line breaks.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArrayImage = baos.toByteArray();

		encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
		return encodedImage;
	}
	
	public static void disposeImages() {
		Hashtable<String, Bitmap> temp = images;
		// The new empty table is installed before recycling, so lookups that start meanwhile
		// decode fresh bitmaps instead of receiving ones being recycled.
		images = new Hashtable<String, Bitmap>();
        
		
		Iterator<Bitmap> items = temp.values().iterator();

		while (items.hasNext()) {
            Bitmap item = items.next();
            item.recycle();
	    }
	}
	
	public static void disposeImage(String fileName) {
		if(fileName == null)
			return;
		
		try{
			Bitmap b = images.get(fileName);
			if(b != null) {
				System.out.println("dispose image : " + fileName);
				// Only a cached bitmap is recycled and removed. An unknown name does nothing.
				b.recycle();
				images.remove(fileName);
			}
		}catch(Exception e) { 
			e.printStackTrace();
		}
		
	}

	public static void disposeImage(Bitmap b) {
		try{
			for (String key : images.keySet()) {
				// Matches by reference, not by content, and removes only the first key found. The
				// bitmap is recycled even when it was not in the cache.
				if(b == images.get(key)){
					images.remove(key);
					break;
				}
			}
			
			b.recycle();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("SdCardPath")
	public static String saveTempBitmap(Bitmap bitmap, String fileName, Context context) {
		
		// A null or empty name falls back to "temp.png", so the file is saved as PNG.
		if(fileName == null || fileName.length() <= 0)
			fileName = "temp.png";
		
		String storagePath = FileUtils.getPackStorageFolder(context);		
		return saveTempBitmap(bitmap, fileName, storagePath);
	}

	public static String saveTempBitmap(Bitmap bitmap, String fileName, String storagePath) {
		String fullName = null;
		File file = new File(storagePath, fileName);
        if (file.exists ()) 
        	file.delete(); 
        try {
               FileOutputStream out = new FileOutputStream(file);
               
               CompressFormat fileType = CompressFormat.JPEG;
               
               // Only names whose extension ends in "png" are saved as PNG. Every other extension
               // is saved as JPEG at quality 100.
               String ext = FileUtils.getFileExtention(fileName).toLowerCase();              
               if(ext.endsWith("png"))
            	   fileType = CompressFormat.PNG;
               
               bitmap.compress(fileType, 100, out);
               out.flush();
               out.close();
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
        // The returned path is plain concatenation, so it names the written file only when
        // storagePath ends with a separator.
        fullName = storagePath + fileName;
        return fullName;
	}
	
	
	
	public static Bitmap getImageByURL(String imageURL) {
		Bitmap bmp = null;
		if(imageURL == null || imageURL.length() <= 0)
			return bmp;
		
		try {
			URL url = new URL(imageURL);
			// Any IOException while opening or decoding results in null.
			bmp = BitmapFactory.decodeStream((InputStream) url.getContent());
		} catch (IOException e) { 
		}
		
		return bmp;
	}
	
	public static Bitmap getImageByURL(String imageURL, Activity activity) {
		Bitmap bmp = null;
		try {
			URL url = new URL(imageURL);
	        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	        // With an activity, the stored "cookie" preference is sent and output is enabled,
	        // which makes HttpURLConnection send a POST. The empty body is flushed and closed
	        // before the response is read.
	        if(activity != null) {		            
	            urlConnection.setRequestProperty("Cookie", ConfigurationUtils.getSharedPreferenceValue(activity, "cookie"));
	            urlConnection.setDoOutput(true);
	        }

            DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());            
            output.flush();
            output.close();
            
	        DataInputStream input = new DataInputStream(urlConnection.getInputStream());
	        bmp = BitmapFactory.decodeStream(input); 
		} catch (IOException e) { 
		}
		
		return bmp;
	}
	
	public static StateListDrawable getStateDrawable(Context context,
			String fileNameNormal, String fileNameSelected) {
		StateListDrawable drawable = new StateListDrawable();

		BitmapDrawable hilight = new BitmapDrawable(getBitmapFromAssets(
				fileNameSelected, context, context.getAssets()));
		BitmapDrawable normal = new BitmapDrawable(getBitmapFromAssets(
				fileNameNormal, context, context.getAssets()));

		// StateListDrawable uses the first state set that matches. The empty set matches
		// everything, so it must be added last to act only as the default.
		drawable.addState(new int[] { android.R.attr.state_pressed }, hilight);
		drawable.addState(new int[] { android.R.attr.state_selected }, hilight);
		drawable.addState(new int[] {}, normal);

		return drawable;
	}
	
	public static BitmapDrawable getBitmapDrawableFromAsset(Context context, String name) {
		return new BitmapDrawable(getBitmapFromAssets(name, context));
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    // Scale factors are applied independently to each axis. For example, 200x100 to 100x100
	    // gives 0.5 and 1.0. Any createBitmap exception results in null.
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	    Bitmap resizedBitmap = null;
	    try{ 
	    	resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    }catch(Exception e) {}
	    
	    return resizedBitmap;
	}
	
	public static String getPackStorageFolder(Context context) {
		
		if(_defaultPath != null && _defaultPath.length() > 0)
			return _defaultPath;
		
		// The folder is the pack storage folder plus the version name plus "/". It is created if
		// absent and computed only once.
		_defaultPath = FileUtils.getPackStorageFolder(context) + ConfigurationUtils.getVesionName(context) + "/";

		File file = new File(_defaultPath);
		
		if (!file.exists())
			file.mkdirs();

		
		return _defaultPath;	
	}
	
	public static Bitmap getBitmap(String fileName, Context context) {
		
		if(fileName == null || fileName.length() <= 0)
			return null;
		
		Bitmap bmp = null;
		File file = new File(ImageUtils.getPackStorageFolder(context) + fileName);
		// A file in the versioned folder overrides the asset of the same name. Both paths go
		// through the cache.
		if(file.exists()) {
			bmp = ImageUtils.openBitmap(file.getPath());
		} else { 
			bmp = ImageUtils.getBitmapFromAssets(fileName, context);
		}

		return bmp;
	}
	
	public static Bitmap getBitmap(String fileName) {
		
		Bitmap bmp = null;
		File file = new File(fileName);
		bmp = ImageUtils.openBitmap(file.getPath());
		return bmp;
	}
	
	public static Bitmap getBitmapFromView(View v) {
        // store app's view in Bitmap
        int width = v.getWidth();
        int height = v.getHeight();
        
        // Throws for a zero width or height, as happens before the view is laid out.
        Bitmap b = Bitmap.createBitmap(width, height,
            Bitmap.Config.ARGB_8888);

        // use the previous Bitmap to create a new Canvas
        Canvas c = new Canvas(b);
 
        Drawable background = v.getBackground();
        if (background != null) {
            // The background is painted first and the view is drawn over it. White fills the
            // canvas when there is no background.
            background.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }

        v.draw(c);
        return b;
    }
	
	public static void writeBitmap(Bitmap b, String fullFileName) {
		String ext = FileUtils.getFileExtention(fullFileName);
		writeBitmap(b, fullFileName, ext);
	}
	
	public static void writeBitmap(Bitmap b, String fullFileName, String ext) {
		File file = new File(fullFileName);
        try {
               FileOutputStream out = new FileOutputStream(file);

               CompressFormat fileType = CompressFormat.JPEG;

               // The extension check is case-insensitive: "png" selects PNG and anything else
               // selects JPEG.
               if(ext.toLowerCase().endsWith("png"))
                   fileType = CompressFormat.PNG;

               b.compress(fileType, 100, out);
               out.flush();
               out.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	public static String compressImage(Bitmap bitmap, Activity activity, int _exifOrientation, String _dstTempFile) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();		
		options.inJustDecodeBounds = true;
		
		Bitmap scaledBitmap = null;
		
		
        int actualHeight = bitmap.getHeight();
        int actualWidth = bitmap.getWidth();   
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;
 
        //width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // A bitmap larger than 612x816 is fitted to the bounding side. For 2000x1000 the ratio
            // 2 exceeds 0.75, so the result is 612x306. For 1000x2000 the ratio is below 0.75, so
            // the result is 408x816. A bitmap that already fits keeps its size.
            if (imgRatio < maxRatio) {
            	imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
            	imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }        
        
        //setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
         
        options.inJustDecodeBounds = false;
         
        //inPurgeable is used to free up memory while required
        options.inPurgeable = true;	
        options.inInputShareable = true;
        
		options.inTempStorage = new byte[16 * 1024];
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth,actualHeight,Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

		}

		// The scale is set about the target's centre, and the source is drawn centred on that
		// point. After scaling it therefore fills the target canvas exactly.
		float ratioX = actualWidth / (float) bitmap.getWidth();
		float ratioY = actualHeight / (float) bitmap.getHeight();
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;
		
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
 

		//check the rotation of the image and display it properly
		Log.d("EXIF", "Exif: " + _exifOrientation);
		Matrix matrix = new Matrix();
		// EXIF values 6, 3 and 8 rotate by 90, 180 and 270 degrees. A 90 or 270 rotation swaps the
		// output's width and height. Any other value leaves the matrix as identity.
		if (_exifOrientation == 6) {
		    matrix.postRotate(90);
		    Log.d("EXIF", "Exif: " + _exifOrientation);
		} else if (_exifOrientation == 3) {
		    matrix.postRotate(180);
		    Log.d("EXIF", "Exif: " + _exifOrientation);
		} else if (_exifOrientation == 8) {
		    matrix.postRotate(270);
		    Log.d("EXIF", "Exif: " + _exifOrientation);
		}
		scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true); 

		FileOutputStream out = null;
		
		try {
			out = new FileOutputStream(_dstTempFile);
			// Saves as JPEG at quality 80. The path is returned even when the file could not be
			// opened.
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
       
        return _dstTempFile;
	
	}
    
    private static String getFilename() {
        // Creates MyFolder/Images under external storage if needed. The file name is the current
        // millisecond time with a .jpg extension.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images"); 
        if (!file.exists()) {
        	file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
    } 
    
    private static String getRealPathFromURI(String contentUri, Activity activity) {
        Uri s = Uri.parse(contentUri);
        Cursor cursor = activity.getContentResolver().query(s, null, null, null, null);
        // With no cursor the URI's own path is used. Otherwise the DATA column of the first row is
        // returned.
        if (cursor == null) {
            return s.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }
    
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Starts from the smaller rounded ratio of actual to requested size, then increases
            // until the sampled pixel count is at most twice the requested count. For example,
            // 4000x3000 against 1000x750 gives 4, and 12,000,000/16 = 750,000 is within the
            // 1,500,000 cap.
            final int halfHeight = Math.round((float)height / (float)reqHeight);
            final int halfWidth = Math.round((float)width / (float)reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        float totalPixels = width * height;
        float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        	inSampleSize++;
        }
        
        return inSampleSize;
    }
    
    
}
