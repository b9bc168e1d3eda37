/*
 * Checks the read-and-listen section. It covers unpacking bought stories, a group list where
 * stories unlock one at a time as they are read, and the story screen's text, translation, image,
 * sound and read log. It also covers fetching a missing or newer story text and a single
 * complementary item with sound. Most tests start from storiesOnServer, which signs in, holds
 * package 5 and puts three stories on the server. They then keep the launched activity in the
 * inherited main field and reach views through view().
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvodor.data.QuestionComplementaryController;
import com.elvodor.data.QuestionComplementaryInfo;
import com.elvodor.tabs.ReadAndListenFragment;
import com.elvodor.tabs.SimpleContentWithSoundFragment;
import com.elvodor.tabs.StoryFragment;
import com.elvodor.tabs.StoryListFragment;
import com.welrivo.utils.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Read and listen: the story groups, their lists and the stories with sound. */
public class StoryTest extends AppTestBase {

    /**
     * Ids returned by addStory, used to name each story's local json file and to match the marks
     * on the server.
     */
    private final String[] stories = new String[3];

    /** A signed-in user who bought the stories: three in the first group. */
    private void storiesBought() throws Exception {
        storiesOnServer();
        main = launch();
        click(main.findViewById(R.id.btnReadAndListen));
    }

    private void storiesOnServer() throws Exception {
        signedIn();
        holds("5");
        // Each story gets two paragraphs, an English line with its Persian translation each, so a
        // story screen lists two rows.
        for (int i = 0; i < 3; i++)
            stories[i] = server.addStory("1", "Story " + (i + 1), paragraphs("Once upon a time.", "روزی روزگاری.",
                    "The end.", "پایان."), "fox.mp3", "fox" + i + ".png");
        // Only the first story's image is served, three bytes long, which the unpacking test
        // checks by size.
        server.addFile("images/fox0.png", new byte[]{9, 9, 9});
        server.addFile("sound/fox.mp3", new byte[]{1, 2, 3});
    }

    private ListView group() {
        click(view(R.id.btn1));
        assertTrue(main.getVisibleFragment() instanceof StoryListFragment);
        return (ListView) view(R.id.gvList);
    }

    /**
     * A row counts as open when its title is drawn in default_text_color; the row is built fresh
     * from the adapter for each check.
     */
    private boolean open(ListView list, int row) {
        return "book_on".equals(main.getResources().getResourceEntryName(R.drawable.book_on))
                && ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.lblTitle)).getCurrentTextColor()
                == main.getResources().getColor(R.color.default_text_color);
    }

    private void tap(ListView list, int row) {
        // The row view is rebuilt from the adapter for the click, and idle lets the fragment
        // change finish before the caller checks it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    @Test
    public void readAndListenShowsItsGroupsWithTheStoriesUnpacked() throws Exception {
        storiesBought();
        assertTrue(main.getVisibleFragment() instanceof ReadAndListenFragment);
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4})
            assertEquals(View.VISIBLE, view(id).getVisibility());
        String pack = FileUtils.getPackStorageFolder(app);
        assertTrue(new File(pack + "story.json").exists());
        assertTrue(new File(pack + stories[0] + ".json").exists());
        assertEquals(3, new File(pack + "fox0.png").length());
    }

    @Test
    public void storiesUnlockOneByOneAsTheyAreRead() throws Exception {
        storiesBought();
        ListView list = group();
        // Only the first story starts open, and tapping the locked third row leaves the list on
        // screen.
        assertEquals(3, list.getCount());
        assertTrue(open(list, 0));
        assertFalse(open(list, 1));
        tap(list, 2);
        assertTrue(main.getVisibleFragment() instanceof StoryListFragment);

        // Reading story 0 and going back opens story 1 but still not story 2.
        tap(list, 0);
        assertTrue(main.getVisibleFragment() instanceof StoryFragment);
        main.onBackPressed();
        idle();
        assertTrue(open(list, 1));
        assertFalse(open(list, 2));
    }

    @Test
    public void aGroupWhoseStoriesAreNotDownloadedIsEmpty() throws Exception {
        storiesBought();
        // With story.json deleted the group lists nothing, so the list depends on that file.
        new File(FileUtils.getPackStorageFolder(app) + "story.json").delete();
        assertEquals(0, group().getCount());
    }

    @Test
    public void storiesReadOnAnotherDeviceAreOpen() throws Exception {
        storiesOnServer();
        // Marks for the first two stories come from the server; once the read log is saved, the
        // third row is open.
        server.getUser(PHONE).storyMarks.add(new String[]{stories[0], "2024/03/01"});
        server.getUser(PHONE).storyMarks.add(new String[]{stories[1], "2024/03/02"});
        main = launch();
        waitFor("the read log", () -> settings().getStringValue("STORY_LOG_OBJECT") != null);
        click(main.findViewById(R.id.btnReadAndListen));
        ListView list = group();
        assertTrue(open(list, 2));
    }

    @Test
    public void aStoryShowsItsTextAndImagePlaysItsSoundAndIsLogged() throws Exception {
        // Gives every media source a 5000 ms duration so the shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        storiesBought();
        tap(group(), 0);
        ListView text = (ListView) view(R.id.lvText);
        waitFor("the story", () -> text.getAdapter().getCount() == 2);
        View first = text.getAdapter().getView(0, null, text);
        assertEquals("Once upon a time.", ((TextView) first.findViewById(R.id.tvText)).getText().toString());
        // The translation starts hidden and the image is visible; btnHideTranslate then shows the
        // Persian text.
        assertEquals(View.GONE, first.findViewById(R.id.tvTranslate).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivText).getVisibility());
        click(main.findViewById(R.id.btnHideTranslate));
        assertEquals("روزی روزگاری.", ((TextView) text.getAdapter().getView(0, null, text).findViewById(R.id.tvTranslate)).getText().toString());
        // Opening the story alone sends a read mark for it to the server.
        waitFor("the reading to be logged", () -> server.getUser(PHONE).storyMarks.size() == 1);
        assertEquals(stories[0], server.getUser(PHONE).storyMarks.get(0)[0]);

        // Playing moves the highlight to the second paragraph, and the sound is downloaded from
        // the cdn path.
        click(main.findViewById(R.id.btnPlay));
        waitFor("the second paragraph", () -> {
            View row = text.getAdapter().getView(1, null, text);
            return row.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) row.getBackground()).getColor() == main.getResources().getColor(R.color.highlight_color);
        });
        assertTrue(server.requests().contains("cdn/static/sound/fox.mp3"));
    }

    @Test
    public void aMissingStoryTextIsFetchedAndFetchedAgainWhenNewer() throws Exception {
        storiesBought();
        new File(FileUtils.getPackStorageFolder(app) + stories[1] + ".json").delete();
        // LAST_INDEX1 at 1 lets the second row of group 1 open. Its text file was just deleted, so
        // opening it must fetch the text.
        settings().saveInteger("LAST_INDEX1", 1);
        ListView list = group();
        tap(list, 1);
        ListView text = (ListView) view(R.id.lvText);
        waitFor("the fetched story", () -> text.getAdapter().getCount() == 2);
        assertTrue(server.requests().contains("fetch/story"));

        // The server's copy is replaced by a newer one-paragraph text; the story is closed and
        // reopened twice before that text is expected on screen.
        server.setStoryText(stories[1], paragraphs("A new beginning.", "آغازی نو."), "1403/03/01");
        for (int open = 0; open < 2; open++) {
            main.onBackPressed();
            idle();
            tap(list, 1);
        }
        ListView newer = (ListView) view(R.id.lvText);
        waitFor("the newer story", () -> newer.getAdapter().getCount() == 1 && "A new beginning.".equals(
                ((TextView) newer.getAdapter().getView(0, null, newer).findViewById(R.id.tvText)).getText().toString()));

        // Offline, with the text deleted and only the sound file present locally, pressing play
        // creates no partial player. This is read through reflection from the private field.
        new File(FileUtils.getPackStorageFolder(app) + stories[1] + ".json").delete();
        Files.write(new File(FileUtils.getPackStorageFolder(app) + "fox.mp3").toPath(), new byte[]{1, 2, 3});
        server.setDown(true);
        main.onBackPressed();
        idle();
        tap(list, 1);
        click(main.findViewById(R.id.btnPlay));
        Field player = StoryFragment.class.getDeclaredField("_mediaPlayerPartly");
        player.setAccessible(true);
        assertNull(player.get(main.getVisibleFragment()));
    }

    @Test
    public void aSingleItemWithSoundShowsItsTextAndPlays() throws Exception {
        // Same duration provider as above, so the item's sound can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        signedIn();
        server.addComplementary(0, 1, 1, "Pair", "I am here.", null, "pair.mp3", "");
        server.addFile("sound/pair.mp3", new byte[]{1, 2});
        main = launch();
        waitFor("the items", () -> QuestionComplementaryController.getInstance(app).getItems("").size() == 1);
        QuestionComplementaryInfo item = (QuestionComplementaryInfo) QuestionComplementaryController.getInstance(app).getItems("").get(0);
        // The fragment is added directly with the stored item, without going through a menu.
        main.addFragment(new SimpleContentWithSoundFragment(main, item), "");
        idle();
        ListView text = (ListView) view(R.id.lvText);
        assertEquals("I am here.", ((TextView) text.getAdapter().getView(0, null, text).findViewById(R.id.tvText)).getText().toString());
        click(main.findViewById(R.id.btnPlay));
        waitFor("the sound", () -> server.requests().contains("cdn/static/sound/pair.mp3"));
        View play = main.findViewById(R.id.btnPlay);
        // Play counts as started once the button's background comes from the b_puss_ drawable.
        waitFor("the sound to play", () -> shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.b_puss_);
    }
}
