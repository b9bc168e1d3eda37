/*
 * Static text helpers for strings that mix Latin and Persian or Arabic script: digit conversion,
 * letter folding for search, diacritic-tolerant substring search, splitting, HTML stripping,
 * Base64, JSON building and Iranian ID and phone checks. getNormalString is the shared letter
 * folding reused by getNormalStringForSearch and getEncodeUrl, while indexOf compares character by
 * character through the private helpers areEqual, leaveChar and lower. The digit tables _orgNumber
 * and _hindiNumber are index-aligned, so position i in one maps to position i in the other.
 */
package com.welrivo.utils.string;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.widget.TextView;

import com.welrivo.utils.convertors.Convertor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils
{

    /**
     * Each Extended Arabic-Indic digit is replaced by the ASCII digit at the same table index and
     * other characters pass through; null yields "".
     */
    public static String getOrgNumber(String txt)
    {
        if (txt == null)
            return "";
        for (int i = 0; i < _hindiNumber.length; i++)
        {
            String rr = _hindiNumber[i] + "";
            String r = _orgNumber[i] + "";
            txt = txt.replace(rr, r);
        }
        return txt;
    }

    /**
     * Index i holds ASCII digit i; it must stay aligned with _hindiNumber, since getOrgNumber and
     * getPersianNumber both index by digit value.
     */
    private static char[] _orgNumber = new char[]
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    private static char[] _hindiNumber = new char[]
            { '\u06f0', '\u06f1', '\u06f2', '\u06f3', '\u06f4', '\u06f5', '\u06f6', '\u06f7', '\u06f8', '\u06f9' };

    // این متد یک رشته را در ورودی دریافت کرده و هر قسمت را در یک عضو برگشت میدهد
    public static String[] Split(String original, String chars)
    {
        // Every character of chars is a separator, and runs of separators produce no empty
        // entries, e.g. Split("a,,b,", ",") gives {"a","b"}; empty or all-separator input gives an
        // empty array.
        StringBuffer temp = new StringBuffer();
        Vector<String> words = new Vector<String>();

        char[] s = original.toCharArray();
        for (int i = 0; i < s.length; i++)
        {
            if (chars.indexOf(s[i]) != -1)
            {
                if (temp.length() > 0)
                {
                    words.addElement(temp.toString());
                    temp.setLength(0);
                }
            }
            else
            {
                temp.append(s[i]);
            }
        }

        if (temp.length() > 0)
        {
            words.addElement(temp.toString());
        }

        String[] result = new String[words.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = words.elementAt(i);
        }

        return result;
    }

    // این متد همه‌ی نمونه‌های یک حرف را از متن حذف میکند
    public static String removeChar(String str, char ch)
    {
        // Copies every character except ch, e.g. removeChar("a-b-c", '-') returns "abc".
        StringBuffer res = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            char charAtI = str.charAt(i);
            if (charAtI != ch)
                res.append(charAtI);
        }
        return res.toString();
    }

    public static void replaceString(StringBuffer str, String from, String to)
    {
        // Starting at -2 makes the first search begin at -1, which indexOf treats as 0; the
        // caller's buffer is edited in place.
        int x = -2;
        // Each search restarts right after the text just inserted.
        while ((x = str.toString().indexOf(from, x + 1)) >= 0)
        {
            str = str.delete(x, x + from.length()).insert(x, to);
            // x lands on the last inserted character, so x + 1 is the next one; with an empty
            // replacement x steps back so the search resumes where text was removed. Example
            // "aXbX", "X" to "YY": match at 1, buffer "aYYbX", x=2, next search from 3 finds 4.
            x += to.length() - 1;
        }
    }

    /**
     * Returns start indexes of non-overlapping occurrences of string in text, ignoring the listed
     * diacritic marks in text but not in string; an empty search string gives an empty list.
     */
    public static LinkedList<Integer> findIndex(String text, String string)
    {
        int index = 0;

        LinkedList<Integer> indexs = new LinkedList<Integer>();

        char[] originalString = new char[text.length()];
        char[] subString = new char[string.length()];

        text.getChars(0, text.length(), originalString, 0);
        string.getChars(0, string.length(), subString, 0);

        boolean isSame;

        for (int i = 0; i < subString.length; i++)
        {
            for (; index < originalString.length; index++)

            {

                // check for harkat
                if (originalString[index] == 1614 || // fathe
                        originalString[index] == 1615 || // zameh
                        originalString[index] == 1616 || // kasreh
                        originalString[index] == 1611 || // tanvin fathe
                        originalString[index] == 1612 || // tanvin zameh
                        originalString[index] == 1613 || // tanvin kasreh
                        originalString[index] == 1617 || // tashdid
                        originalString[index] == 1618 || // sokooon
                        originalString[index] == 1611)
                    continue;

                // i stays 0 while the inner scan runs to the end of text, so every candidate start
                // is a non-diacritic character equal to string's first character.
                if (originalString[index] == subString[i])
                {
                    // t tracks the text position compared with string[m]; after a full match it is
                    // the match's last character.
                    int t = index;
                    isSame = true;

                    for (int m = 1; m < subString.length; m++)
                    {
                        t++;

                        // the text ends before the whole search string is matched
                        if (t >= originalString.length)
                        {
                            isSame = false;
                            break;
                        }

                        // A diacritic in text is stepped over by decrementing m, so the same
                        // search character meets the next text character; e.g. text "a", fathe,
                        // "b" with search "ab" gives [0].
                        if (originalString[t] == 1614 || // fathe
                                originalString[t] == 1615 || // zameh
                                originalString[t] == 1616 || // kasreh
                                originalString[t] == 1611 || // tanvin fathe
                                originalString[t] == 1612 || // tanvin zameh
                                originalString[t] == 1613 || // tanvin kasreh
                                originalString[t] == 1617 || // tashdid
                                originalString[t] == 1618 || // sokooon
                                originalString[t] == 1611)
                            m--;
                        else
                        {
                            if (originalString[t] != subString[m])
                            {
                                isSame = false;
                                break;
                            }
                        }
                    }
                    if (isSame)
                    {
                        indexs.add(index);
                        // The next search starts right after the match's last character.
                        index = t;
                    }
                    else
                    {
                        // The next candidate is the character after this one.
                        continue;
                    }
                    i = 0;
                }
            }
        }
        return indexs;

    }

    public static String convertStreamToString(InputStream is)
    {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream,
        // decoded with the default charset; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    // این متد اندیس اولین فاصله یا خط جدید از موقعیت داده شده به بعد را برمیگرداند
    public static int getNextSpaceIndex(String text, int start)
    {
        // Space, carriage return and newline count; if none is found, text.length() is returned,
        // also when start is at or past the end.
        int len = text.length();
        while (start < len)
        {
            char ch = text.charAt(start);
            if (ch == ' ' || ch == '\r' || ch == '\n')
                return start;
            start++;
        }
        return len;
    }

    // این متد کاری برعکس متد قبلی انجام میدهد
    public static int getPreSpaceIndex(String text, int start)
    {
        // Scans backward from start inclusive, so start must be below text.length(); 0 is returned
        // when no separator is found.
        while (start >= 0)
        {
            char ch = text.charAt(start);
            if (ch == ' ' || ch == '\r' || ch == '\n')
                return start;
            start--;
        }
        return 0;
    }

    /**
     * Folds U+06CC and U+0649 into U+064A and U+06A9 into U+0643, so text typed with either letter
     * form compares the same.
     */
    public static String getNormalString(String str)
    {
        // replace for 06CC character
        str = str.replace('\u06cc', '\u064a');
        // replace for 0649 character
        str = str.replace('\u0649', '\u064a');
        // replace for 06A9 character
        str = str.replace('\u06a9', '\u0643');

        return str;
    }

    /**
     * areEqual treats EE and AA as U+0627 and TTH as U+0647, matching the folding in
     * getNormalStringForSearch.
     */
    private static final char EE = '\u0625'; // ا
    private static final char TTH = '\u0629'; // ه
    private static final char AA = '\u0623'; // ا

    public static String getNormalStringForSearch(String str)
    {
        // These replacements share no characters with getNormalString's, so running that step
        // afterwards gives the same result as running it first.
        str = str.replace(EE, '\u0627');
        str = str.replace(TTH, '\u0647');
        str = str.replace(AA, '\u0627');

        str = getNormalString(str);

        return str;
    }

    public static String readAllText(String fileName, AssetManager assetManager)
    {
        // On an IOException the trace is printed and "" is returned, since text is appended only
        // after all bytes are read.
        StringBuilder buf = new StringBuilder();
        try
        {
            InputStream json = assetManager.open(fileName);

            int BUFF_SIZE = 2048;
            byte[] readBuff = new byte[BUFF_SIZE];
            // Reading once before the loop lets an empty asset (-1) write zero bytes via Math.max;
            // the loop stops when a read returns -1.
            int count = json.read(readBuff);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            do
            {
                // only the bytes filled by the last read are kept; all are decoded together so
                // that a character split between two reads stays whole
                bytes.write(readBuff, 0, Math.max(count, 0));
            }
            while ((count = json.read(readBuff)) > 0);
            buf.append(bytes.toString("UTF-8"));

            json.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buf.toString();
    }

    public static String base64Encode(String text)
    {

        try
        {
            // Base64.DEFAULT inserts line breaks and a trailing newline, so the result is not one
            // line; null is returned only if UTF-8 is unsupported.
            byte[] data = text.getBytes("UTF-8");
            return Base64.encodeToString(data, Base64.DEFAULT);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String base64Decode(String base64)
    {
        // Base64.decode throws IllegalArgumentException on malformed input outside the try, so
        // only an unsupported charset leads to null.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try
        {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    public static String makeJson(Vector<PostdataItem> values)
    {
        // Each item gets a leading comma and the first is cut off, e.g. items (a,1) and (b,2) give
        // {"a":"1","b":"2"}; an empty vector gives {}.
        StringBuffer buffer = new StringBuffer();
        Iterator<PostdataItem> iterator = values.iterator();
        while (iterator.hasNext())
        {
            buffer.append("," + iterator.next().toString());
        }
        String str = buffer.toString();
        if (buffer.length() > 0)
            return "{" + str.substring(1) + "}";
        return "{" + str + "}" ;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing instance: new StringUtils().new
     * PostdataItem(n, v).
     */
    public class PostdataItem
    {

        public PostdataItem(String itemName, String itemValue)
        {
            _name = itemName;
            _value = itemValue;

        }

        public String _name;
        public String _value;

        @Override
        public String toString()
        {
            // JSONObject.quote escapes and wraps both parts, so every value is emitted as a JSON
            // string, numbers included.
            return JSONObject.quote(_name) + ":" + JSONObject.quote(_value);
        }

        public int getId()
        {
            return Convertor.toInt32(_value);
        }

    }

    public static String toThousandsSeperator(long longValue)
    {
        // Locale.US fixes a comma as grouping separator whatever the device locale, e.g. 1234567
        // gives "1,234,567".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        return formatter.format(longValue);
    }

    /**
     * Only the first ten characters are checked and must be ASCII digits. Digits one to nine are
     * weighted 10 down to 2 and summed mod 11; a remainder below 2 must equal the tenth digit,
     * otherwise the tenth plus the remainder must be 11. Example "0499370899": sum 266, mod 11 is
     * 2, so 9 passes.
     */
    public static boolean isValidIranianNationalCode(String input)
    {
        if (input.length() < 10)
            return false;

        char[] digits = input.toCharArray();
        for (int i = 0; i < 10; i++)
        {
            if (digits[i] < '0' || digits[i] > '9')
                return false;
        }

        int check = digits[9] - '0';

        int sum = 0;

        for (int i = 0; i < 9; i++)
            sum += (digits[i] - '0') * (10 - i);

        sum %= 11;

        return (sum < 2 && check == sum) || (sum >= 2 && check + sum == 11);
    }

    public static boolean isValidMobileNumber(String number)
    {
        // Regular Expression
        // This Regular Expression accepts following format:
        // ^ #start of the line
        // 09 # the number should start with 09
        // (0[1-2] #Match 0[1-2] only once
        // |1[0-9] #Or Match 1[0-9] only once
        // |3[0-9] #Or Match 3[0-9] only once
        // |2[0-1]) #Or Match 2[0-1] only once
        // -? # -? indicates optional dash (-)
        // [0-9]{3} # Match the preceeding digits 0 to 9 for 3 times
        // -? # -? indicates optional dash (-)
        // [0-9]{4} # Match the preceeding digits 0 to 9 for 4 times
        // $ #end of the line
        String regex_number = "09(0[1-2]|1[0-9]|3[0-9]|2[0-1])-?[0-9]{3}-?[0-9]{4}";

        // matches() needs the whole string to fit, so "0912-345-6789" and "09123456789" pass but
        // "+989123456789" does not.
        return number.matches(regex_number);
    }

    public static boolean isValidEmail(String email) {

        // The ^ and $ anchors make find() succeed only if the whole address fits,
        // case-insensitively, with a 2 to 6 letter domain ending.
        return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();
    }
    
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Works like String.indexOf from startPos, but ASCII letters match regardless of case, EE, AA
     * and TTH match their folded forms, and characters leaveChar flags are skipped in string only.
     * Returns -1 for null string, negative startPos, empty search or no match. Example
     * indexOf("xAb", "ab", 0): 'x' fails, 'A' matches at 1, 'b' ends the string on the last search
     * character, so 1.
     */
    public static int indexOf(String string, String search, int startPos) {
        if (string == null) return -1;

        int stringLen = string.length();
        int searchLen = search.length();

        if (startPos < 0) return -1;

        char[] searchs = search.toCharArray();

        char c_a;

        int i = startPos;

        searchParse:
        while (i < stringLen) {
            int matchStart = -1;
            for (int searchL = 0; searchL < searchLen; searchL++) {
                // skip characters that are ignored while searching
                c_a = string.charAt(i);
                // Skipped characters may sit between matched ones, so a match can span more of
                // string than search's length.
                while (i < stringLen && leaveChar(c_a)) {
                    i++;

                    if (i < stringLen) {
                        c_a = string.charAt(i);
                    }
                }

                if (i < stringLen && areEqual(c_a, searchs[searchL])) {
                    if (matchStart == -1)
                        matchStart = i;
                    i++;
                    // When string ends before the last search character, no later start has more
                    // characters left, so the search ends with -1.
                    if (i >= stringLen) {
                        if (searchL < searchLen - 1) {
                            break searchParse;
                        } else {
                            return matchStart;
                        }
                    }
                } else {
                    // A mismatch restarts one past the candidate's first character.
                    i = matchStart == -1 ? i + 1 : matchStart + 1;
                    continue searchParse;
                }
            }
            return matchStart;
        }
        return -1;
    }

    /**
     * Letters compare case-insensitively only when both are ASCII letters; other pairs compare
     * exactly after EE and AA become U+0627 and TTH becomes U+0647, so EE equals AA.
     */
    private static boolean areEqual(char first, char second) {
        if (((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) &&
                ((second >= 'a' && second <= 'z') || (second >= 'A' && second <= 'Z'))) {
            return lower(first) == lower(second);
        } else {
            if (first == EE) {
                first = '\u0627';
            }
            if (second == EE) {
                second = '\u0627';
            }
            if (first == AA) {
                first = '\u0627';
            }
            if (second == AA) {
                second = '\u0627';
            }
            if (first == TTH) {
                first = '\u0647';
            }
            if (second == TTH) {
                second = '\u0647';
            }
            return first == second;
        }
    }

    /**
     * True means indexOf skips c: anything outside 1..255, the listed Arabic ranges and the five
     * letters, so NUL and findIndex's marks 1611 to 1618, above U+064A, are skipped.
     */
    private static boolean leaveChar(char c) {
        if (c > 0 && c <= 255) {
            return false;
        }
        if (c >= '\u0621' && c <= '\u063a') {
            return false;
        }
        if (c >= '\u0640' && c <= '\u064a') {
            return false;
        }
        if (c >= '\u0660' && c <= '\u066a') {
            return false;
        }
        if (c >= '\u06f0' && c <= '\u06f9') {
            return false;
        }
        if (c == '\u0686' || c == '\u06af' || c == '\u06a9' || c == '\u0698' || c == '\u067e') {
            return false;
        }

        return true;
    }

    private static char lower(char c) {
        // Only called with ASCII letters, so c <= 'Z' means uppercase, shifted by 32 to lowercase.
        if (c <= 'Z') {
            c += ('a' - 'A');
        }
        return c;
    }

    public static String removeHtmlFromString(String str)
    {
        // Paragraph and break tags, literal and escaped, become newlines before the tag regex,
        // which would drop literal ones without a newline and never matches escaped ones.
        if (str == null)
            return "";
        
        str = str.replace("&lt;p&gt;", "\n");
        str = str.replace("<p>", "\n");
        str = str.replace("<br>", "\n");
        str = str.replace("&bull", "");
        str = str.replace("<br />", "\n");
        str = str.replace("<br/>", "\n");
        str = str.replace("&lt;/p&gt;", "");
        str = str.replace("&lt;br /&gt;", "\n");
        str = str.replace("&lt;br&gt;", "\n");
        str = str.replace("&lt;br/&gt;", "\n");
        str = str.replace("&amp;", "");
        str = str.replace("&nbsp;", "");

        // Removes each '<' to the nearest '>'; since '.' skips line breaks, a tag split across
        // lines stays.
        str = str.replaceAll("\\<.*?>", "");
        
        str = str.replace("&zwnj", "");
        str = str.replace("&raquo", "");
        str = str.replace("&laquo", "");
        str = str.replace("&quot", "");
        str = str.replace("&rlm", "");
		// Entity names above lose only their letters, and this step removes their semicolons with
		// every other one, e.g. "&quot;x&quot;" becomes "x".
		str = str.replace(";", "");

        return str;
    }

	public static String getPersianNumber(String str)
	{
		// Inverse of getOrgNumber: each ASCII digit d becomes _hindiNumber[d] and other characters
		// are copied; null gives "".
		if (str == null)
			return "";
		
		StringBuffer res = new StringBuffer();

		for (int i = 0; i < str.length(); i++)
		{
			int c = str.charAt(i);
			if (c <= '9' && c >= '0')
			{
				res.append(_hindiNumber[c - '0']);
			}
			else
			{
				res.append((char) c);

			}
		}
		return res.toString();
	}
	
	public static int getStringWidth(TextView txtTitle) {
        Rect bounds = new Rect();
        Paint textPaint = txtTitle.getPaint();
        String text = txtTitle.getText().toString();
        // getTextBounds gives the tight ink box of the text drawn with the view's Paint, which can
        // differ from measureText's advance width.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        
        return  bounds.width();
	}
	
	public static String getEncodeUrl(String url) {
		String result;
		try {
			// The folded text is form-encoded as a whole, so spaces become '+' and '/', ':' and
			// '?' are percent-encoded; without UTF-8 the folded text is returned unencoded.
			result = URLEncoder.encode(getNormalString(url), "utf-8");
		} catch (UnsupportedEncodingException e) {
			result = getNormalString(url);
		}
		return result;
	}
}
