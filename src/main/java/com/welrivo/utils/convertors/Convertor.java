/*
 * Static helpers that turn strings into numbers and colours, convert between dp and px, add
 * thousands separators to digit strings, compute an MD5 hex digest and format millisecond spans as
 * text. Parsing helpers return a caller-supplied default, 0 or an empty string instead of
 * throwing.
 */
package com.welrivo.utils.convertors;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class Convertor {


	/**
	 * Integer.valueOf throws for null, empty, decimal or out-of-range text, so any of these
	 * returns defaultValue.
	 */
	public static int toInt32(String sarg, int defaultValue) {        
        try {
			return Integer.valueOf(sarg);
		} catch (Exception e) {

		}
        return defaultValue;
    }
    
    public static boolean isNumeric(String s) {
    	boolean isNumber = false;
    	if(s != null && s.length() > 0) {
	    	// Uses the default locale's NumberFormat and accepts the string only when parsing
	    	// consumes all of it. For example, "12abc" stops at index 2, which is not the length
	    	// 5, so the result is false.
	    	NumberFormat formatter = NumberFormat.getInstance(); 
	    	ParsePosition pos = new ParsePosition(0); 
	    	formatter.parse(s, pos); 
	    	if (s.length() == pos.getIndex()) 
	    		isNumber = true;
    	}
    	return isNumber;
    }
    
    public static int toInt32(String value) {
        return toInt32(value, 0);
    }

    public static int dp2px(int dp, Context context) {
        // DENSITY_DEFAULT is 160, so a 480 dpi screen gives a scale of 3 and 10 dp becomes 30 px.
        // The cast truncates the result.
        float scale = (float)context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        return (int) (dp * scale);
    }

    public static int px2dp(int px, Context context) {
        float scale = (float)context.getResources().getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT;
        return (int) (px / scale);
    }

    public static int ToIntColor(String colorText) {
        try {
            return Color.parseColor(colorText);
        } catch (Exception e) {
            return 0;
        }
    }
    
    public static int getColor(String colorText) {
        if (colorText == null)
            return 0;

        // Strips an optional '#' and prefixes "ff" to six-digit values, so "#123456" is parsed as
        // "#ff123456" and comes back opaque. On failure this returns 0xcccccc, whereas ToIntColor
        // returns 0.
        if (colorText.startsWith("#"))
            colorText = colorText.substring(1);

        if (colorText.length() == 6)
            colorText = "ff" + colorText;

        try {
            return Color.parseColor("#" + colorText);
        } catch (Exception e) {
            return 0xcccccc;
        }
    }

    public static float toFloat(String value, float defaultValue) {
    	// The isNumeric gate rejects null and partial numbers first. For toLong, text like "1.5"
    	// passes that gate, but Long.valueOf throws on it, so the default is returned.
    	if(!isNumeric(value))
    		return defaultValue;
        try {
			return Float.valueOf(value);
		} catch (Exception e) {
		}
        return defaultValue;    	
    }
    
    public static long toLong(String value, long defaultValue) {
    	if(!isNumeric(value))
    		return defaultValue;
        try {
			return Long.valueOf(value);
		} catch (Exception e) {
		}
        return defaultValue;    	
    }
    
    public static double toDouble(String value, double defaultValue) {
        try {
			return Double.valueOf(value);
		} catch (Exception e) {
		}
        return defaultValue;    	
    }
    
    public static String toCurrency(String arg) {
    	// The leading group takes length % 3 digits, then each later group takes three. For
    	// example, "1234567" gives "1" + ",234" + ",567". For "123456" the first group is empty,
    	// so the leading comma is deleted, leaving "123,456".
    	int idx = arg.length() % 3;
		StringBuilder bld = new StringBuilder();
		bld.append(arg.substring(0, idx));
		while (idx < arg.length()) {
			bld.append(",").append(arg.substring(idx, idx + 3));
			idx += 3;
		}
		if(bld.length() > 0 && bld.charAt(0) == ',')
			bld.deleteCharAt(0);
		return bld.toString();
    }
    

    public static final String md5(final String s) {
	    try {
	        MessageDigest digest = java.security.MessageDigest.getInstance("md5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuilder md5StrBuff = new StringBuilder();

	        // Each digest byte becomes two hex digits, so the 16 bytes of MD5 give 32 characters,
	        // which are then lowercased.
	        for (int i = 0; i < messageDigest.length; i++)
	            md5StrBuff.append(
	                    String.format("%02X", messageDigest[i]));

	        return md5StrBuff.toString().toLowerCase();
	    } catch (Exception e) { 
	    }
	    return "";
	}
    
    public static String toTimeText(long timeSpan) {
        if(timeSpan <= 0)
            return "";
        StringBuffer sbTime = new StringBuffer();
        final long DAY = (24 * 60 * 60 * 1000);
        final long HOUR = (60 * 60 * 1000);
        final long MIN = 60 * 1000;

        // Builds the text from days, then the remainder in hours, then minutes, joining non-zero
        // parts with the separator. Seconds appear only when every larger unit is zero. For
        // example, 45000 ms gives "45" plus the seconds label.
        int day = (int) (timeSpan / DAY);
        if (day > 0)
            sbTime.append( day + " روز");

        timeSpan = timeSpan % DAY;
        long hour = timeSpan / HOUR;
        if (hour > 0) {
            if (sbTime.length() > 0)
                sbTime.append( " و ");
            sbTime.append( hour + " ساعت");
        }
        timeSpan = timeSpan % HOUR;
        long min = timeSpan / MIN;
        if (min > 0) {
            if (sbTime.length() > 0)
                sbTime.append( " و ");
            sbTime.append( min + " دقیقه");
        }
        if(sbTime.length() <= 0)
            sbTime.append( (int)(timeSpan % MIN) / 1000 + " ثانیه ");

        return sbTime.toString();
    }

    public static String toHexColor(int color) {
        // Masks off the alpha byte, so 0xFF00FF00 becomes "#00FF00".
        return String.format( "#%06X", ( 0xFFFFFF & color ) );
    }

    public static double mileToMeter(double mile) {
        // 0.00062137 is miles per metre, so 1 mile gives about 1609.3 metres.
        return mile / 0.00062137;
    }
}
