/*
 * Exercises the app's database layer without launching screens. DataBaseHelper copies the bundled
 * langapp.db on first start, SettingsManager reads and writes the key-value settings table, and
 * the questions and marks controllers move rows through insert, select, update and delete. Each
 * test calls databaseHelper first, so the tables exist before any manager opens them.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.data.QuestionsController;
import com.elvodor.data.QuestionsInfo;
import com.welrivo.utils.database.DataBaseHelper;
import com.welrivo.utils.database.SettingsItem;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableObject;

import org.junit.Test;

import java.io.File;
import java.util.Vector;

/** The bundled database, its first start and the table managers that everything reads through. */
public class DataLayerTest extends AppTestBase {

    @Test
    public void theFirstStartCopiesTheBundledDatabaseAndLaterStartsKeepItsRows() {
        DataBaseHelper.getInstance(app).databaseHelper(app);
        File file = new File("/data/data/com.elvodor/databases1.0/langapp.db");
        assertTrue(file.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor version = db.rawQuery("PRAGMA user_version", null);
        version.moveToFirst();
        // The copied file must carry user_version 35 and a filled city table, showing the bundled
        // data was copied and not just an empty schema.
        assertEquals(35, version.getInt(0));
        version.close();
        Cursor cities = db.rawQuery("SELECT count(*) FROM city", null);
        cities.moveToFirst();
        assertTrue(cities.getInt(0) > 0);
        cities.close();
        db.close();

        SettingsManager settings = SettingsManager.newInstance(app);
        // The bundled settings already hold 30 for this key before anything is saved.
        assertEquals("30", settings.getStringValue("settings_time_interval"));
        settings.saveString("savedEmailLogin", "09120000000");
        // A second setup call must keep the row saved since, so a later start does not copy the
        // bundled file over the user's data.
        DataBaseHelper.getInstance(app).databaseHelper(app);
        assertEquals("09120000000", SettingsManager.newInstance(app).getStringValue("savedEmailLogin"));
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        DataBaseHelper.getInstance(app).databaseHelper(app);
        SettingsManager settings = SettingsManager.newInstance(app);
        settings.saveInteger("DEFAULT_TEXT_SIZE", 42);
        settings.saveString("activeCode", "12345");
        settings.saveString("activeCode", "54321");
        // getInstance and newInstance read the same table, so an integer saved through one is read
        // through the other.
        assertEquals(42, SettingsManager.getInstance(app).getIntegerValue("DEFAULT_TEXT_SIZE"));
        assertEquals("54321", settings.getStringValue("activeCode"));
        // A missing key reads as -1 for integers and as null for strings.
        assertEquals(-1, settings.getIntegerValue("never_saved"));
        assertNull(settings.getStringValue("never_saved"));

        Vector<SettingsItem> batch = new Vector<>();
        batch.add(new SettingsItem("activeCode", "11111"));
        batch.add(new SettingsItem("brand_new", "x"));
        // As the checks below show, a batch adds keys that are new (brand_new becomes "x") and
        // also replaces a saved value (DEFAULT_TEXT_SIZE goes from 42 to 43).
        settings.saveAllByDefalutFirst(batch);
        batch.set(0, new SettingsItem("another_new", "y"));
        batch.set(1, new SettingsItem("DEFAULT_TEXT_SIZE", "43"));
        settings.saveAllByDefalutFirst(batch);
        // A null value and deleting an id that is absent must both pass without an exception.
        settings.insert(new SettingsItem("no_value", null));
        settings.deleteRows("id='never_saved'");
        assertEquals("x", settings.getStringValue("brand_new"));
        assertEquals(43, settings.getIntegerValue("DEFAULT_TEXT_SIZE"));
        // clear empties the whole table, so even activeCode then reads null.
        settings.clear();
        assertNull(settings.getStringValue("activeCode"));
    }

    @Test
    public void aQuestionAndItsMarkGoThroughInsertSelectUpdateAndDelete() {
        DataBaseHelper.getInstance(app).databaseHelper(app);
        QuestionsController questions = QuestionsController.getInstance(app);
        for (int i = 1; i <= 3; i++) {
            QuestionsInfo info = new QuestionsInfo(2, 1, "q" + i, "a" + i, "id" + i, "", "", "", "", "", 0);
            // num orders rows within level 1, lesson 2; sorted by num DESC, q3 comes first.
            info._num = i;
            questions.insertSimple(info);
        }
        Vector<StorableObject> lesson = questions.getItems("level=1 AND lesson=2", "num DESC");
        assertEquals(3, lesson.size());
        QuestionsInfo last = (QuestionsInfo) lesson.get(0);
        assertEquals("q3", last._question);
        // The where text can carry its own ORDER BY and LIMIT; LIMIT 1,1 skips one row and takes
        // the next, which is q2.
        assertEquals("q2", ((QuestionsInfo) questions.getItems("level=1 AND lesson=2 ORDER BY num LIMIT 1,1").get(0))._question);

        last._checkedCount = 1;
        questions.update(last);
        // getItem looks up by the row id and returns the updated count; after deleteRow it returns
        // null.
        assertEquals(1, ((QuestionsInfo) questions.getItem(last._id))._checkedCount);
        questions.deleteRow(last._id);
        assertNull(questions.getItem(last._id));
        // getAsId looks up by the string id given in the constructor, here "id1".
        assertEquals("q1", questions.getAsId("id1")._question);

        MarksController marks = MarksController.getInstance(app);
        MarksInfo mark = new MarksInfo();
        mark.__id = "id1";
        mark._checkedCount = 1;
        mark._UpdateD = "2024/03/20";
        marks.insert(mark);
        MarksInfo saved = marks.getAs_id("id1");
        saved._hasSent = 1;
        marks.update(saved);
        assertEquals(1, marks.getAs_id("id1")._hasSent);
        // getItemsHash keys marks by their id; for id1 the test expects "1".
        assertEquals("1", marks.getItemsHash().get("id1"));
    }
}
