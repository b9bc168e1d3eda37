/*
 * Drives the lesson packages, the readings and the complementary steps under Robolectric against
 * the fake server from AppTestBase. ept seeds one package with a card lesson and a reading,
 * launches the app and opens the packages screen; the reading tests then open the reading through
 * openReading or reopen. Checks cover visible fragments, list adapter rows, requests the server
 * logs, stored settings, and private media players read by reflection. Media durations are set
 * through ShadowMediaPlayer before anything is played.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvodor.data.QuestionComplementaryController;
import com.elvodor.data.QuestionsController;
import com.elvodor.tabs.ComplementaryBookFragment;
import com.elvodor.tabs.ComplementaryFragment;
import com.elvodor.tabs.LessonBookFragment;
import com.elvodor.tabs.LessonBookListFragment;
import com.elvodor.tabs.LessonDetailFragment;
import com.elvodor.tabs.LessonListFragment;
import com.elvodor.tabs.MessageFragment;
import com.elvodor.tabs.NewLessonFragment;
import com.elvodor.tabs.TestDetailFragment;
import com.elvodor.tabs.TestListFragment;
import com.welrivo.utils.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The lesson packages, their readings and the complementary content. */
public class LessonTest extends AppTestBase {

    /**
     * Id of the reading returned by addLesson, used for the story marks, the cached JSON file name
     * and the ST_LAST_UPDATE key.
     */
    private String reading;

    /** EPT with a card in lesson 1 and a reading in lesson 3 that is fetched as a zip. */
    private void ept() throws Exception {
        // Signs in and holds code "101", then adds a card lesson (lesson 1) and a reading (lesson
        // 3) with its sound, title and image.
        signedIn();
        holds("101");
        server.addLesson(101, 1, "present perfect", "حال کامل", "", "", "", null, "", 1);
        reading = server.addLesson(101, 3, "", "", "story.mp3", "", "The Lake", null, "lake.png", 2);
        // The four strings alternate text and translation, and the reading tests expect two rows,
        // so each pair makes one paragraph. The last argument is the server's update stamp for the
        // text.
        server.setStoryText(reading, paragraphs("The lake is cold.", "دریاچه سرد است.", "Birds fly.", "پرندگان پرواز می‌کنند."), "1403/01/15");
        server.addFile("sound/story.mp3", new byte[]{1, 2, 3});
        main = launch();
        // Both lessons of package 101 must be stored locally before the packages screen is opened.
        waitFor("the lessons", () -> QuestionsController.getInstance(app).getItems("level=101").size() == 2);
        click(main.findViewById(R.id.btnPassCourse));
    }

    @Test
    public void aPackageOpensOnlyWhenItsCodeIsHeld() {
        // Code "102" is held but "101" is not, so ept is refused with a toast and the packages
        // screen stays on top, while msrt opens a list of four sections.
        holds("1,102");
        main = launch();
        click(main.findViewById(R.id.btnPassCourse));
        click(view(R.id.ept));
        assertEquals("جهت دسترسی به این پکیج با مدیریت تماس بگیرید.", toast());
        assertTrue(main.getVisibleFragment() instanceof NewLessonFragment);
        click(view(R.id.msrt));
        assertTrue(main.getVisibleFragment() instanceof LessonListFragment);
        ViewGroup items = (ViewGroup) view(R.id.llItems);
        assertEquals(4, items.getChildCount());
        assertEquals("Listening", ((TextView) items.getChildAt(2).findViewById(R.id.lblTitle)).getText().toString());
    }

    @Test
    public void aLessonStartsItsCardsAndListsItsReadings() throws Exception {
        ept();
        click(view(R.id.ept));
        ViewGroup items = (ViewGroup) view(R.id.llItems);
        click(items.getChildAt(0));
        assertTrue(main.getVisibleFragment() instanceof LessonDetailFragment);
        click(view(R.id.btnStart));
        assertTrue(main.getVisibleFragment() instanceof MessageFragment);
        assertEquals("present perfect", ((TextView) view(R.id.lblText)).getText().toString().trim());

        // Two backs leave the card player and the lesson detail. The list captured in items is
        // still in use, and its third row (index 2) opens the readings.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        click(items.getChildAt(2));
        assertTrue(main.getVisibleFragment() instanceof LessonBookListFragment);
        ListView list = (ListView) view(R.id.gvList);
        assertEquals(1, list.getCount());
        // Clicks row 0 through a freshly built row view, then idle() lets the reading screen be
        // added.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(main.getVisibleFragment() instanceof LessonBookFragment);
    }

    private ListView openReading() {
        click(view(R.id.ept));
        click(((ViewGroup) view(R.id.llItems)).getChildAt(2));
        ListView list = (ListView) view(R.id.gvList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return (ListView) view(R.id.lvText);
    }

    private String paragraph(ListView text, int row, int id) {
        View item = text.getAdapter().getView(row, null, text);
        TextView field = item.findViewById(id);
        // Returns null when the field is hidden, so a hidden translation can be told apart from an
        // empty one.
        return field.getVisibility() == View.VISIBLE ? field.getText().toString() : null;
    }

    @Test
    public void aReadingShowsItsParagraphsAndPlaysWithTheParagraphBeingRead() throws Exception {
        // Every sound reports 5000 ms, so playback lasts long enough to move past the first
        // paragraph.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ept();
        ListView text = openReading();
        waitFor("the paragraphs", () -> text.getAdapter().getCount() == 2);
        assertEquals("The lake is cold.", paragraph(text, 0, R.id.tvText));
        assertEquals(null, paragraph(text, 0, R.id.tvTranslate));
        // Translations start hidden; this button shows them.
        click(main.findViewById(R.id.btnHideTranslate));
        assertEquals("دریاچه سرد است.", paragraph(text, 0, R.id.tvTranslate));
        assertEquals(View.VISIBLE, text.getAdapter().getView(0, null, text).findViewById(R.id.ivText).getVisibility());
        // Opening a reading sends one story mark carrying the reading's id.
        waitFor("the opening to be logged", () -> server.getUser(PHONE).storyMarks.size() == 1);
        assertEquals(reading, server.getUser(PHONE).storyMarks.get(0)[0]);

        click(main.findViewById(R.id.btnPlay));
        // Playback highlights each paragraph as it is read. Waiting for row 1 shows the highlight
        // moved, and story.mp3 is fetched only once.
        waitFor("the second paragraph to be read", () -> highlighted(text, 1));
        assertEquals(1, server.requests().stream().filter(r -> r.equals("cdn/static/sound/story.mp3")).count());
    }

    private boolean highlighted(ListView text, int row) {
        View item = text.getAdapter().getView(row, null, text);
        // A row counts as highlighted only when its background is a ColorDrawable of exactly
        // highlight_color.
        return item.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) item.getBackground()).getColor() == main.getResources().getColor(R.color.highlight_color);
    }

    @Test
    public void aReadingIsFetchedAgainOnlyWhenTheServersCopyIsNewer() throws Exception {
        ept();
        ListView text = openReading();
        waitFor("the paragraphs", () -> text.getAdapter().getCount() == 2);
        // Two more back-and-reopen cycles with the server's stamp unchanged. The stored stamp
        // equals the server's, and the log still shows two fetch/story requests in total.
        for (int open = 0; open < 2; open++) {
            main.onBackPressed();
            idle();
            ListView again = reopen();
            waitFor("the paragraphs", () -> again.getAdapter().getCount() == 2);
        }
        assertEquals("1403/01/15", settings().getStringValue("ST_LAST_UPDATE" + reading));
        assertEquals(2, fetches());

        // A newer stamp with one paragraph makes the next opening fetch again, so fetches rises
        // from 2 to 3 and the list shows the new text.
        server.setStoryText(reading, paragraphs("The lake is warm.", "دریاچه گرم است."), "1403/02/01");
        main.onBackPressed();
        idle();
        ListView newer = reopen();
        waitFor("the new text", () -> newer.getAdapter().getCount() == 1
                && "The lake is warm.".equals(paragraph(newer, 0, R.id.tvText)));
        assertEquals(3, fetches());

        // The cached text is removed and the sound is placed on disk, with the server down. Play
        // is then expected to leave the player null, since there is no text to play along with.
        new File(FileUtils.getPackStorageFolder(app) + reading + ".json").delete();
        Files.write(new File(FileUtils.getPackStorageFolder(app) + "story.mp3").toPath(), new byte[]{1, 2, 3});
        server.setDown(true);
        main.onBackPressed();
        idle();
        reopen();
        click(main.findViewById(R.id.btnPlay));
        assertNull(player(LessonBookFragment.class));
    }

    private Object player(Class<?> screen) throws Exception {
        // The player field is private on the given fragment class and is read from whatever
        // fragment is visible. Reflection errors propagate to the test.
        Field player = screen.getDeclaredField("_mediaPlayerPartly");
        player.setAccessible(true);
        return player.get(main.getVisibleFragment());
    }

    private long fetches() {
        // Counts the logged requests for the story text; the count rises only when the app fetches
        // the text from the server.
        return server.requests().stream().filter(r -> r.equals("fetch/story")).count();
    }

    private ListView reopen() {
        // Works on the readings list already showing after a back press, unlike openReading, which
        // starts from the packages screen.
        ListView list = (ListView) view(R.id.gvList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return (ListView) view(R.id.lvText);
    }

    @Test
    public void theComplementaryButtonsAreGatedByThePackagesHeld() {
        main = launch();
        // With nothing held, btn1 asks the user to buy level 1, btn3 shows a contact message, and
        // btn2 offers a purchase. With code "1", btn1 offers a different package.
        click(main.findViewById(R.id.btnErmaniaCompleted));
        click(view(R.id.btn1));
        assertEquals(main.getString(R.string.msg_please_buy_level1), toast());
        click(view(R.id.btn3));
        assertEquals("جهت فعال‌سازی این قسمت با مدیریت اپلیکیشن تماس حاصل فرمایید.",
                ((TextView) messageBox().findViewById(com.welrivo.R.id.lblConfirmText)).getText().toString());
        click(view(R.id.btn2));
        assertEquals("این بسته را به مبلغ ۴۰,۰۰۰ تومان می‌خرید؟",
                ((TextView) messageBox().findViewById(com.welrivo.R.id.lblConfirmText)).getText().toString());
        holds("1");
        click(view(R.id.btn1));
        assertEquals("بسته طلایی را به مبلغ ۲۵۰,۰۰۰ تومان می‌خرید؟",
                ((TextView) messageBox().findViewById(com.welrivo.R.id.lblConfirmText)).getText().toString());

        // With codes 1 to 4 held, btn1 opens a test list and btn2 and btn4 open a test detail.
        // Each back returns to ComplementaryFragment; btn3 is left out of the table.
        holds("1,2,3,4");
        Object[][] buttons = {{R.id.btn1, TestListFragment.class}, {R.id.btn2, TestDetailFragment.class},
                {R.id.btn4, TestDetailFragment.class}};
        for (Object[] button : buttons) {
            click(view((Integer) button[0]));
            assertEquals(button[1], main.getVisibleFragment().getClass());
            main.onBackPressed();
            idle();
            assertTrue(main.getVisibleFragment() instanceof ComplementaryFragment);
        }
    }

    @Test
    public void aComplementaryStepShowsItsTextAndImagesAndPlaysItsSound() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        signedIn();
        // Step one's content is a text paragraph starting at 0 and an image, which the list shows
        // as two rows. The second item has no content.
        JSONArray content = new JSONArray().put(new JSONObject().put("type", "text").put("paragraph", "Step one text")
                .put("translate", "متن مرحله یک").put("startTime", 0))
                .put(new JSONObject().put("type", "image").put("image", "chart.png"));
        server.addComplementary(0, 1, 1, "Step one", "", content, "step.mp3", "head.png");
        server.addComplementary(0, 1, 1, "Step one, part two", "", null, "step.mp3", "");
        server.addFile("sound/step.mp3", new byte[]{1, 2});
        main = launch();
        waitFor("the complementary items", () -> QuestionComplementaryController.getInstance(app).getItems("").size() == 2);
        click(main.findViewById(R.id.btnSolveExams));
        click(((ViewGroup) view(R.id.llItems)).getChildAt(0));
        click(view(R.id.btnStep1));
        assertTrue(main.getVisibleFragment() instanceof ComplementaryBookFragment);
        ListView text = (ListView) view(R.id.lvText);
        waitFor("the step's text", () -> text.getAdapter().getCount() == 2);
        assertEquals("Step one text", ((TextView) text.getAdapter().getView(0, null, text).findViewById(R.id.tvText)).getText().toString());
        assertEquals(View.VISIBLE, text.getAdapter().getView(1, null, text).findViewById(R.id.ivText).getVisibility());
        // Row 0's view is passed as convertView for the image row. The reused view's tvText comes
        // back empty, so a recycled row does not keep the earlier text.
        View reused = text.getAdapter().getView(1, text.getAdapter().getView(0, null, text), text);
        assertEquals("", ((TextView) reused.findViewById(R.id.tvText)).getText().toString());
        click(main.findViewById(R.id.btnPlay));
        waitFor("the sound", () -> server.requests().contains("cdn/static/sound/step.mp3"));
        View play = main.findViewById(R.id.btnPlay);
        // While the sound plays, the play button's background is the b_puss_ drawable; the shadow
        // reports which resource it was created from.
        waitFor("the sound to play", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.b_puss_);

        View next = view(R.id.next_complementary);
        // With the server down, Next is pressed twice. The button is then expected to be GONE, and
        // Play is expected to leave the step's player null.
        server.setDown(true);
        next.performClick();
        next.performClick();
        idle();
        assertEquals(View.GONE, view(R.id.next_complementary).getVisibility());
        click(main.findViewById(R.id.btnPlay));
        assertNull(player(ComplementaryBookFragment.class));
    }
}
