/*
 * Checks Decompress and the FileUtils readers on a zip made in the test, along with the Shamsi
 * conversions and day arithmetic in the calendar utilities.
 */
package com.welrivo.utils;

import static org.junit.Assert.assertEquals;

import com.welrivo.utils.calendar.ArmanDate;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.calendar.PersianCalendar;
import com.welrivo.utils.calendar.PersianDate;
import com.welrivo.utils.file.FileUtils;
import com.welrivo.utils.zip.Decompress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking downloaded zips, reading what they hold, and the Shamsi dates. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndDatesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aZipIsUnpackedWithItsFoldersAndReadBack() throws Exception {
        File zip = tmp.newFile("ss_last.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("story.json"));
        out.write("{\"5\":[\"داستان\"]}".getBytes("UTF-8"));
        // A directory entry comes before a file inside it, so unzipping must create img/ and write
        // the file there.
        out.putNextEntry(new ZipEntry("img/"));
        out.putNextEntry(new ZipEntry("img/a.png"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        String folder = tmp.newFolder("pack").getAbsolutePath() + "/";

        new Decompress(zip.getPath(), folder, null).unzip();

        assertEquals("{\"5\":[\"داستان\"]}", FileUtils.readAllTextFromFile(folder + "story.json"));
        assertEquals(3, new File(folder + "img/a.png").length());
        // A missing file reads as null rather than throwing.
        assertEquals(null, FileUtils.readAllTextFromFile(folder + "missing.json"));
        // getFileName keeps the last path segment of a URL.
        assertEquals("a.png", FileUtils.getFileName("http://host/cdn/static/images/a.png"));
    }

    @Test
    public void shamsiDatesFollowTheCalendar() {
        // Conversion is checked both ways across the year boundary. The Gregorian date given maps
        // to day 1 of month 1, and the last day of month 12 of the year before maps back to the
        // previous Gregorian day.
        ArmanDate nowruz = ArmanDateUtils.gregorian2Jalali(new ArmanDate(2024, 3, 20));
        assertEquals("1403/1/1", nowruz.year + "/" + nowruz.month + "/" + nowruz.day);
        ArmanDate back = ArmanDateUtils.jalali2Gregorian(new ArmanDate(1402, 12, 29));
        assertEquals("2024/3/19", back.year + "/" + back.month + "/" + back.day);

        PersianDate now = new PersianDate();
        ArmanDate today = PersianCalendar.getToday();
        assertEquals(today.year + "/" + today.month + "/" + today.day, now.year + "/" + now.month + "/" + now.date);
        // The day before 7/1 is 6/31, since the first six Shamsi months have 31 days.
        ArmanDate lastOfSix = PersianCalendar.createYesterday(new ArmanDate(1403, 7, 1));
        assertEquals("6/31", lastOfSix.month + "/" + lastOfSix.day);
        // Indexes behave as 1-based days of the year: 31 is 1/31, and 216 - 6 * 31 = 30 gives 7/30
        // for 216.
        ArmanDate day31 = PersianCalendar.createDateByIndex(31);
        assertEquals("1/31", day31.month + "/" + day31.day);
        ArmanDate day216 = PersianCalendar.createDateByIndex(216);
        assertEquals("7/30", day216.month + "/" + day216.day);
    }
}
