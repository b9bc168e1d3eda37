/*
 * Checks what MainActivity's start does with the server. It covers which content the sync stores
 * for the packages held, that an unchanged server yields no new fetches, the offline progress, a
 * stored crash report, the plan badge, the uploads of marks and favorites, and the home buttons.
 * Content is set up on the inherited server, the user and packages through signedIn and holds, and
 * results are read from the local controllers, settings and files.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elvodor.activity.LoginDialog;
import com.elvodor.data.MarksController;
import com.elvodor.data.MarksInfo;
import com.elvodor.data.QuestionComplementaryController;
import com.elvodor.data.QuestionsController;
import com.elvodor.data.SmalTableController;
import com.elvodor.tabs.ComplementaryFragment;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.MessageSettingFragment;
import com.elvodor.tabs.NewLessonFragment;
import com.elvodor.tabs.PlansFragment;
import com.elvodor.tabs.ReadAndListenFragment;
import com.elvodor.tabs.TestListFragment;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.file.FileUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start-up sync with the server, the main screen's start and the home screen. */
public class StartUpTest extends AppTestBase {

    /**
     * Spreads content over levels so the sync filter shows: one question at level 1 lesson 2,
     * extras at levels 4, 3 and 8, a four-byte sound and one story.
     */
    private void someContent() {
        server.addQuestion(1, 2, "apple", "سیب", "", "");
        server.addExtra(4, "break a leg", "موفق باشی", "", "");
        server.addExtra(3, "give up", "دست کشیدن", "", "");
        server.addExtra(8, "make a decision", "تصمیم گرفتن", "", "");
        server.addNotificationSound("زنگ", "bell.mp3", new byte[]{1, 2, 3, 4});
        server.addStory("1", "The Fox", new JSONArray(), "fox.mp3", "fox.png");
    }

    /**
     * Counts locally stored questions matching a SQL WHERE clause, such as level=8.
     */
    private int count(String where) {
        return QuestionsController.getInstance(app).getItems(where).size();
    }

    /**
     * Signed in with no package held, only the level 8 extra arrives, nothing at levels 2 to 4 or
     * lesson 2. The sound is written with its four bytes and no story.json is unpacked.
     */
    @Test
    public void theSyncFetchesWhatIsFreeAndOnlyThePackagesHeld() {
        someContent();
        signedIn();
        launch();
        assertEquals("250000", settings().getStringValue("package_price_gold"));
        assertEquals("150000", settings().getStringValue("package_price_silver"));
        assertEquals(1, count("level=8"));
        assertEquals(0, count("level IN (2,3,4) OR lesson=2"));
        assertEquals(4, new File("/data/data/com.elvodor/notifications/bell.mp3").length());
        assertFalse(new File(FileUtils.getPackStorageFolder(app) + "story.json").exists());
    }

    @Test
    public void heldPackagesAreFetchedAndAnUnchangedServerGivesNothingNewTheNextTime() {
        someContent();
        signedIn();
        holds("1,3,4,5");
        launch();
        // With packages 1, 3, 4 and 5 held, the level 1 lesson 2 question, the level 4 and level 3
        // extras and the stories' story.json all arrive.
        assertEquals(1, count("level=1 AND lesson=2"));
        assertEquals(1, count("level=4"));
        assertEquals(1, count("level=3"));
        assertTrue(new File(FileUtils.getPackStorageFolder(app) + "story.json").exists());

        // With the request log cleared, the second launch asks for the last update but calls none
        // of the fetch endpoints.
        server.clearRequests();
        launch();
        assertTrue(server.requests().contains("api_last_update"));
        for (String fetch : new String[]{"fetch/questions", "fetch/expressions", "fetch/two_words", "fetch/grammars",
                "fetch/stories", "fetch/notification_sound"})
            assertFalse(fetch, server.requests().contains(fetch));
    }

    @Test
    public void offlineTheHomeScreenShowsTheCachedProgressOrNone() {
        server.setDown(true);
        TextView none = launch().findViewById(R.id.lblState);
        // waitFor polls because the label is filled after launch returns; with the server down and
        // nothing cached it reads 0 %.
        waitFor("no progress", () -> none.getText().toString().equals("0 %"));
        // A cached ACTIVITY_OBJECT with activity1 at 30 is what the next offline launch shows.
        settings().saveString("ACTIVITY_OBJECT", "{\"activity1\":30}");
        TextView cached = launch().findViewById(R.id.lblState);
        waitFor("the cached progress", () -> cached.getText().toString().equals("30 %"));
    }

    @Test
    public void aStoredCrashIsReportedOnceAtTheNextStart() {
        ConfigurationUtils.setBooleanSharedPreferenceValue(app, "crash_exists", true);
        ConfigurationUtils.setSharedPreferenceValue(app, "crash_log_content", "java.lang.NullPointerException at Home");
        launch();
        waitFor("the crash report", () -> server.crashReports().size() == 1);
        assertEquals("java.lang.NullPointerException at Home", server.crashReports().get(0));
        // The second launch sends nothing more, so a stored crash is reported only once.
        launch();
        assertEquals(1, server.crashReports().size());
    }

    @Test
    public void thePlanBadgeFollowsThePackagesHeld() {
        // No package gives the first label, package 1 the second, and packages 1 and 2 the third.
        // Each badge() call launches anew, so the label reflects what is held at that start.
        assertEquals("رایگان", badge());
        holds("1");
        assertEquals("نقره\u200cای", badge());
        holds("1,2");
        assertEquals("طلایی", badge());
    }

    @Test
    public void theHeaderShowsTheUserAndItsButtonsOpenTheirScreens() {
        settings().saveString("rud", "{\"name\":\"مریم\"}");
        MainActivity main = launch();
        assertEquals("مریم", ((TextView) main.findViewById(R.id.lblFullName)).getText().toString());
        // main.findViewById returns the first view with this id in the tree. This one opens
        // MessageSettingFragment, unlike the drawer's btnSettings looked up inside the menu in
        // StartTest.
        click(main.findViewById(R.id.btnSettings));
        assertEquals(MessageSettingFragment.class, main.getVisibleFragment().getClass());
        click(main.findViewById(R.id.btnBack));
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);
        click(main.findViewById(R.id.btnNews));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    private String badge() {
        return ((TextView) launch().findViewById(R.id.lblLevel)).getText().toString();
    }

    @Test
    public void theMainScreenUploadsWhatWaitsAndFetchesTheSignedInUsersContent() {
        signedIn();
        server.addQuestion(1, 1, "book", "کتاب", "", "");
        server.addLesson(101, 1, "grammar", "گرامر", "", "", "", null, "", 1);
        server.addComplementary(0, 1, 1, "step", "text", null, "", "");
        // One MarksInfo is inserted twice, first as id 77 and then with the id changed to SPP88.
        MarksInfo mark = new MarksInfo();
        mark.__id = "77";
        mark._checkedCount = 1;
        mark._UpdateD = "2024/03/20";
        MarksController.getInstance(app).insert(mark);
        mark.__id = "SPP88";
        MarksController.getInstance(app).insert(mark);
        new SmalTableController(app).addTempFavorite("99", 4, "add");
        server.getUser(PHONE).storyMarks.add(new String[]{"55", "2024/03/01"});

        MainActivity main = launch();
        // The server ends with one mark, 77, and a second story mark, 88, so the SPP88 row goes up
        // as a story mark without its prefix. Favorite 99 arrives as a bookmark, the lesson,
        // question and complementary item are stored, no mark stays unsent, and the read log
        // starts with the server's story 55.
        waitFor("the uploads and fetches", () -> server.getUser(PHONE).marks.size() == 1
                && server.getUser(PHONE).storyMarks.size() == 2 && server.getUser(PHONE).bookmarks.containsKey("99")
                && count("level=101") == 1 && count("level=1 AND lesson=1") == 1
                && QuestionComplementaryController.getInstance(app).getItems("").size() == 1
                && main.findViewById(R.id.llProgress).getVisibility() == View.GONE
                && MarksController.getInstance(app).getItems("hasSent<>1").size() == 0
                && String.valueOf(settings().getStringValue("REGISTER_SAVED_OBJECT")).contains("مریم")
                && String.valueOf(settings().getStringValue("STORY_LOG_OBJECT")).startsWith("[{\"story\":\"55\"}"));
        assertEquals("77", server.getUser(PHONE).marks.get(0)[0]);
        assertEquals("88", server.getUser(PHONE).storyMarks.get(1)[0]);
    }

    @Test
    public void homeShowsTheProgressFromTheServerAndOpensItsScreens() {
        signedIn();
        server.setActivity(PHONE, 10, 5, 20, 15);
        MainActivity main = launch();
        TextView state = main.findViewById(R.id.lblState);
        // The four activity numbers set on the server are expected to show as 50 %.
        waitFor("the progress", () -> state.getText().toString().equals("50 %"));

        Object[][] buttons = {{R.id.btnSolveExams, TestListFragment.class}, {R.id.btnPassCourse, NewLessonFragment.class},
                {R.id.btnErmaniaCompleted, ComplementaryFragment.class}, {R.id.ivTop, ComplementaryFragment.class},
                {R.id.lblState, PlansFragment.class}};
        // Each button must show its fragment, and a back press with idle returns home before the
        // next one.
        for (Object[] button : buttons) {
            click(main.findViewById((Integer) button[0]));
            assertEquals(button[1], main.getVisibleFragment().getClass());
            main.onBackPressed();
            idle();
        }
        // Without package 5 the button stays on home and opens a message box offering the package
        // for 50,000 toman.
        click(main.findViewById(R.id.btnReadAndListen));
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);
        TextView offer = messageBox().findViewById(R.id.lblConfirmText);
        assertEquals("این بسته را به مبلغ ۵۰,۰۰۰ تومان می‌خرید؟", offer.getText().toString());

        // Holding package 5 takes effect on the same running activity with no relaunch, and the
        // button then opens ReadAndListenFragment.
        holds("5");
        click(main.findViewById(R.id.btnReadAndListen));
        assertEquals(ReadAndListenFragment.class, main.getVisibleFragment().getClass());
    }
}
