/*
 * Drives the flash-card side of the app under Robolectric against the fake lesson server from
 * AppTestBase. Most tests seed a lesson with sampleLesson, launch the main activity, open a test
 * from the exams list and start its cards. They then check the visible fragment, the card's text
 * views, toasts, and the server's record of the signed-in user: marks, bookmarks and the request
 * log. The helpers all read the shared main field, so launch must run before any of them. The
 * card's sound players are private, so player reaches them by reflection.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvodor.components.MessageFragmentHelper;
import com.elvodor.data.MarksController;
import com.elvodor.data.QuestionComplementaryController;
import com.elvodor.data.QuestionsController;
import com.elvodor.components.ToggleButton;
import com.elvodor.detail.MediaPlayerMe;
import com.elvodor.tabs.ComplementaryBookFragment;
import com.elvodor.tabs.MessageFragment;
import com.elvodor.tabs.SettingsFragment;
import com.elvodor.tabs.TestDetailFragment;
import com.elvodor.tabs.TestListFragment;
import com.welrivo.utils.file.FileUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.lang.reflect.Field;

/** The lesson tests, the flash-card player, favourites and marks. */
public class FlashCardTest extends AppTestBase {

    /**
     * Prefix joined to each card's sound file name; the fake server serves the files that
     * sampleLesson adds under "sound/", and the sound test counts requests for the matching cdn
     * path.
     */
    private static final String SOUND = "https://api.lessons.example/cdn/static/sound/";
    /**
     * Question ids returned by addQuestion, used to match the server's marks and bookmarks to a
     * particular card.
     */
    private String apple, book;

    /** A signed-in user with the free sample lesson: three cards, the first with two sounds. */
    private void sampleLesson() {
        // Signing in first ties the marks and bookmarks to the PHONE user, whose record the tests
        // later read back from the server.
        signedIn();
        // The answer holds two lines split by "\n"; the turn test expects the first line in
        // lblText and the second in lblText2. The test also expects the front to read plain
        // "apple", so the asterisks are not shown.
        apple = server.addQuestion(1, 1, "*apple*", "سیب\nمیوه", SOUND + "apple1.mp3", SOUND + "apple2.mp3");
        // The card-turn test expects the word "red" in this card to carry the second
        // ForegroundColorSpan, with colour 0xffdd2d2f.
        book = server.addQuestion(1, 1, "@red@ book", "کتاب", "", "");
        server.addQuestion(1, 1, "^cat^", "گربه", "", "");
        // The files have different lengths, 3 and 4 bytes, so the sound test can tell from the
        // stored size of apple1.mp3 (3) that the right file was saved.
        server.addFile("sound/apple1.mp3", new byte[]{1, 2, 3});
        server.addFile("sound/apple2.mp3", new byte[]{4, 5, 6, 7});
    }

    private View screen() {
        // Root view of whichever fragment is on top; a view captured here can still be read after
        // the app navigates away, as the display-settings and favourites tests do.
        return main.getVisibleFragment().getView();
    }

    private String text(int id) {
        // The view must be a TextView, otherwise the cast throws ClassCastException.
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * index is the row position in llItems of the exams list, with 0 the first test; the list test
     * expects 11 rows.
     */
    private void openTest(int index) {
        click(main.findViewById(R.id.btnSolveExams));
        ViewGroup items = (ViewGroup) view(R.id.llItems);
        click(items.getChildAt(index));
    }

    private void startCards() {
        main = launch();
        // Lesson questions arrive asynchronously after launch, so this waits until all three are
        // stored locally. Starting any earlier could hit the "no cards" toast that the next test
        // checks for.
        waitFor("the sample lesson", () -> QuestionsController.getInstance(app).getItems("level=1 AND lesson=1").size() == 3);
        openTest(0);
        click(view(R.id.btnStart));
        // MessageFragment is the screen that plays the cards; each card test depends on reaching
        // it here.
        assertTrue(main.getVisibleFragment() instanceof MessageFragment);
    }

    @Test
    public void theTestsListOpensOnlyTheFirstTestUntilAPackageIsBought() {
        main = launch();
        click(main.findViewById(R.id.btnSolveExams));
        ViewGroup items = (ViewGroup) view(R.id.llItems);
        // With no package held, row 1 shows a purchase confirmation and stays on the list, while
        // row 0 opens its detail screen.
        assertEquals(11, items.getChildCount());
        click(items.getChildAt(1));
        assertTrue(main.getVisibleFragment() instanceof TestListFragment);
        TextView offer = messageBox().findViewById(com.welrivo.R.id.lblConfirmText);
        assertEquals("بسته نقره‌ای را به مبلغ ۱۵۰,۰۰۰ تومان می‌خرید؟", offer.getText().toString());
        click(items.getChildAt(0));
        assertTrue(main.getVisibleFragment() instanceof TestDetailFragment);

        // After holding code "2", the tenth row (index 9) opens a detail screen too. getClass is
        // compared exactly rather than with instanceof.
        holds("2");
        main.backToHome();
        openTest(9);
        assertEquals(TestDetailFragment.class, main.getVisibleFragment().getClass());
    }

    @Test
    public void aTestStartsItsCardsOrSaysThereAreNoneAndGatesItsSteps() {
        // Code "1" lets the second test open, but it has no questions, so start only shows a
        // "content being completed" toast.
        holds("1");
        // The only complementary item, attached to step 2. Step 1 has none, so it gives a toast,
        // and step 2 is refused until code "106" is also held.
        server.addComplementary(0, 2, 2, "step two", "", new JSONArray(), "", "");
        main = launch();
        waitFor("the complementary items", () -> QuestionComplementaryController.getInstance(app).getItems("").size() == 1);
        openTest(1);
        click(view(R.id.btnInApp));
        // btnInApp reveals the random-order row; the random test toggles the switch inside it.
        assertEquals(View.VISIBLE, view(R.id.rlRandom1).getVisibility());
        click(view(R.id.btnStart));
        assertEquals("محتوای این درس در حال تکمیل شدن می\u200cباشد", toast());

        click(view(R.id.btnStep1));
        assertEquals("محتوای این بخش در حال تکمیل شدن می\u200cباشد", toast());
        click(view(R.id.btnStep2));
        assertEquals("لطفا جهت فعال\u200cسازی این بخش با مدیریت تماس بگیرید", toast());
        holds("1,106");
        click(view(R.id.btnStep2));
        assertTrue(main.getVisibleFragment() instanceof ComplementaryBookFragment);
    }

    @Test
    public void theCardTurnsToItsAnswerAndTheMarkReachesTheServer() {
        sampleLesson();
        startCards();
        assertEquals("apple", text(R.id.lblText).trim());
        click(view(R.id.btnTurn));
        assertEquals("سیب", text(R.id.lblText).trim());
        assertEquals(View.VISIBLE, view(R.id.lblText2).getVisibility());
        assertEquals("میوه", text(R.id.lblText2).trim());
        assertEquals("شماره ۱/۱", text(R.id.lblTitle));
        // Turning a card records a mark. The wait ends only when the server holds one mark and the
        // local row for apple has _hasSent == 1.
        waitFor("the mark to be sent", () -> server.getUser(PHONE).marks.size() == 1
                && MarksController.getInstance(app).getAs_id(apple)._hasSent == 1);
        assertEquals(apple, server.getUser(PHONE).marks.get(0)[0]);

        click(view(R.id.btnNext));
        Spanned red = (Spanned) ((TextView) view(R.id.lblText)).getText();
        ForegroundColorSpan[] colours = red.getSpans(0, red.length(), ForegroundColorSpan.class);
        // Index 1 is the second colour span in the card text; the test expects it to cover the
        // word "red" (0xffdd2d2f).
        assertEquals(0xffdd2d2f, colours[1].getForegroundColor());
        assertEquals("red", red.subSequence(red.getSpanStart(colours[1]), red.getSpanEnd(colours[1])).toString().trim());
        click(view(R.id.btnBack));
        assertEquals("apple", text(R.id.lblText).trim());
        // Trace: apple, Next to book, Back to apple, Next to book, Next to cat, then one more Next
        // past the third card shows the lesson-finished toast.
        click(view(R.id.btnNext));
        click(view(R.id.btnNext));
        click(view(R.id.btnNext));
        assertEquals(main.getString(R.string.msg_lesson_finished), toast());
        click(view(R.id.btnPlaySound2));
        click(view(R.id.btnFavorite));
        click(view(R.id.btnPlus));
    }

    @Test
    public void theRandomOrderReachesEveryCard() {
        sampleLesson();
        main = launch();
        waitFor("the sample lesson", () -> QuestionsController.getInstance(app).getItems("level=1 AND lesson=1").size() == 3);
        openTest(0);
        click(view(R.id.btnInApp));
        ((ToggleButton) view(R.id.rbRandom1)).setToggleOn();
        click(view(R.id.btnStart));
        Set<String> seen = new HashSet<>();
        // The 40-step cap ends the loop even if the random order keeps repeating cards. It stops
        // early once the three distinct trimmed texts ("apple", "red book", "cat") have all been
        // seen.
        for (int i = 0; i < 40 && seen.size() < 3; i++) {
            seen.add(text(R.id.lblText).trim());
            click(view(R.id.btnNext));
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void aMarkThatFailsToUploadIsSentAgainWithTheNextOne() {
        sampleLesson();
        startCards();
        // With the user's code changed on the server, the upload for the turned card is rejected.
        // The mark stays stored locally with _hasSent == 0, and the log shows a log/save request.
        server.getUser(PHONE).code = "changed";
        click(view(R.id.btnTurn));
        waitFor("the failed upload", () -> MarksController.getInstance(app).getAs_id(apple)._hasSent == 0
                && server.requests().contains("log/save"));
        // Restoring the code lets the next upload succeed. The final wait requires both marks on
        // the server and no local row left with hasSent other than 1.
        server.getUser(PHONE).code = "11111";
        click(view(R.id.btnNext));
        click(view(R.id.btnTurn));
        waitFor("both marks to be sent", () -> server.getUser(PHONE).marks.size() == 2
                && MarksController.getInstance(app).getItems("hasSent<>1").size() == 0);
    }

    @Test
    public void theSoundsAreDownloadedOnceAndPlayed() throws Exception {
        // Every data source gets a 1000 ms duration and no preparation delay, so the shadow player
        // can prepare and play the downloaded files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        sampleLesson();
        startCards();
        click(view(R.id.btnTurn));
        click(view(R.id.btnPlaySound));
        // The sound is saved under the pack storage folder by its bare file name; a length of 3
        // matches the bytes {1, 2, 3} served for apple1.mp3.
        File first = new File(FileUtils.getPackStorageFolder(app) + "apple1.mp3");
        waitFor("the first sound", () -> first.length() == 3 && player("myPlayer") != null);
        assertTrue(player("myPlayer").isPlaying());
        click(view(R.id.btnPlaySound2));
        waitFor("the second sound", () -> player("myPlayer2") != null);
        assertTrue(player("myPlayer2").isPlaying());
        // Starting the second sound stops the first one.
        assertFalse(player("myPlayer").isPlaying());
        click(view(R.id.btnPlaySound));
        assertTrue(player("myPlayer").isPlaying());
        // apple1.mp3 is played twice but requested only once, so the replay uses the stored file.
        assertEquals(1, server.requests().stream().filter(r -> r.equals("cdn/static/sound/apple1.mp3")).count());
    }

    /**
     * Reads the private msh helper of the visible MessageFragment, then the named MediaPlayerMe
     * field of that helper. It returns null while no player has been created. Reflection failures
     * are rethrown as AssertionError, so callers fail the test without declaring checked
     * exceptions.
     */
    private MediaPlayerMe player(String name) {
        try {
            Field helper = MessageFragment.class.getDeclaredField("msh");
            helper.setAccessible(true);
            Field player = MessageFragmentHelper.class.getDeclaredField(name);
            player.setAccessible(true);
            return (MediaPlayerMe) player.get(helper.get(main.getVisibleFragment()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fontSizeAndTheDisplaySettingsRedrawTheCard() {
        sampleLesson();
        startCards();
        click(view(R.id.btnPlus));
        // The stored size is read after one plus. Two minus clicks then leave it at bigger - 2, so
        // each click moves it by 1.
        int bigger = settings().getIntegerValue("DEFAULT_TEXT_SIZE");
        click(view(R.id.btnMinus));
        click(view(R.id.btnMinus));
        assertEquals(bigger - 2, settings().getIntegerValue("DEFAULT_TEXT_SIZE"));

        // Captured before leaving for the settings screen, so the card can be checked again once
        // Save returns to the player.
        View card = screen();
        click(view(R.id.btnDisplaySettings));
        assertTrue(main.getVisibleFragment() instanceof SettingsFragment);
        click(view(R.id.btnSave));
        assertTrue(main.getVisibleFragment() instanceof MessageFragment);
        assertNotNull(((TextView) card.findViewById(R.id.lblText)).getText());
    }

    @Test
    public void snoozeSetsTheReminderForTheMinutesChosen() {
        sampleLesson();
        startCards();
        click(view(R.id.btnSettings));
        View later = view(R.id.btnSnooz1);
        assertEquals(View.VISIBLE, later.getVisibility());
        long before = System.currentTimeMillis();
        click(later);
        long at = shadowOf(main.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm().triggerAtTime;
        // The trigger time must fall between the click time plus 10 * 60000 ms (ten minutes) and
        // the current time plus the same, so btnSnooz1 schedules the reminder ten minutes ahead.
        assertTrue(at >= before + 10 * 60000 && at <= System.currentTimeMillis() + 10 * 60000);
    }

    @Test
    public void aStarredCardIsAFavouriteOnTheServerAndInTheFavouritesList() {
        sampleLesson();
        holds("1");
        startCards();
        // Starring marks the button selected. Starring apple and then book gives the server two
        // bookmarks, each stored with the type "question".
        click(view(R.id.btnFavorite));
        assertTrue(view(R.id.btnFavorite).isSelected());
        click(view(R.id.btnNext));
        click(view(R.id.btnFavorite));
        waitFor("the bookmarks", () -> server.getUser(PHONE).bookmarks.size() == 2);
        assertEquals("question", server.getUser(PHONE).bookmarks.get(apple));

        main.backToHome();
        click(main.findViewById(R.id.btnSlide));
        click(main.findViewById(R.id.mnuMain).findViewById(R.id.btnFavorite));
        View favourites = screen();
        click(view(R.id.btnStart));
        assertEquals("apple", text(R.id.lblText).trim());
        click(view(R.id.btnFavorite));
        waitFor("the bookmark to go", () -> !server.getUser(PHONE).bookmarks.containsKey(apple));
        // After apple is unstarred, only book is left among the local rows with level=12, which
        // hold the favourites list.
        assertEquals(1, QuestionsController.getInstance(app).getItems("level=12").size());

        // Goes back to the favourites screen captured earlier and starts it again; the test
        // expects the toast shown when no question is left to show.
        main.onBackPressed();
        idle();
        click(favourites.findViewById(R.id.btnStart));
        assertEquals("سوال دیگری برای نمایش وجود ندارد", toast());
    }

    @Test
    public void theNextSyncRestoresTheServersFavourites() {
        sampleLesson();
        holds("1");
        main = launch();
        // The server's bookmarks are added after the first launch, so only the second launch's
        // sync can bring them in. "99999" matches no seeded question, so only book is expected to
        // appear.
        server.getUser(PHONE).bookmarks.put("99999", "question");
        server.getUser(PHONE).bookmarks.put(book, "question");
        server.addExtra(8, "take part", "شرکت کردن", "", "");
        launch();
        waitFor("the favourite", () -> QuestionsController.getInstance(app).getItems("level=12").size() == 1);
        // The stored question keeps its raw "@red@" markup; the colouring is applied only when the
        // card is shown.
        assertEquals("@red@ book", ((com.elvodor.data.QuestionsInfo) QuestionsController.getInstance(app).getItems("level=12").get(0))._question);
    }
}
