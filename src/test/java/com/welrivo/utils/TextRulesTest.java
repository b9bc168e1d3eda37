/*
 * Pins the app's text helpers under Robolectric: thousands grouping of price strings and their
 * Persian-digit display, phone number normalisation and validity checks, and the letter folding
 * and substring search used by searches.
 */
package com.welrivo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.string.StringUtils;
import com.welrivo.utils.string.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The text rules that prices, phone numbers and searches rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    @Test
    public void pricesAreGroupedInThreesAndShownInPersianDigits() {
        assertEquals("1,234,567", Convertor.toCurrency("1234567"));
        assertEquals("123,456", Convertor.toCurrency("123456"));
        // Fewer than four digits get no separator.
        assertEquals("12", Convertor.toCurrency("12"));
        // Grouping is done on Latin digits first, and the Persian digit conversion keeps the
        // comma.
        assertEquals("۲۵,۰۰۰", StringUtils.getPersianNumber(Convertor.toCurrency("25000")));
        // A string that is not a number yields the given default instead of throwing.
        assertEquals(7, Convertor.toInt32("x", 7));
    }

    @Test
    public void phoneNumbersAreNormalisedAndChecked() {
        assertEquals("09121234567", Validator.validPhone("+989121234567"));
        assertEquals("09121234567", Validator.validPhone("00989121234567"));
        // A 0098 inside a number that is already local is left alone, so only a leading prefix is
        // rewritten.
        assertEquals("09120098123", Validator.validPhone("09120098123"));
        assertTrue(Validator.isPhoneValid("09121234567"));
        assertFalse(Validator.isPhoneValid("0912123"));
        assertFalse(Validator.isPhoneValid("091212345678901"));
        assertFalse(Validator.isPhoneValid("0912abc4567"));
    }

    @Test
    public void searchTextFoldsPersianLetterForms() {
        // The Arabic kaf and yeh must fold to the same search text as their Persian forms.
        assertEquals(StringUtils.getNormalStringForSearch("\u0643\u064a"),
                StringUtils.getNormalStringForSearch("\u06a9\u06cc"));
        assertEquals("\u0627", StringUtils.getNormalStringForSearch("\u0623"));
        assertEquals(Arrays.asList(0, 2, 5), StringUtils.findIndex("ababaab", "ab"));
        assertEquals(1, StringUtils.indexOf("aab", "ab", 0));
        StringBuffer doubled = new StringBuffer("a-b");
        // The buffer is changed in place, and the inserted text is not matched again, so one
        // hyphen becomes exactly two.
        StringUtils.replaceString(doubled, "-", "--");
        assertEquals("a--b", doubled.toString());
    }
}
