package com.elvodor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app from its launcher against the server stand-in with a little content,
 * prints the texts on the screen it reaches and saves a screenshot as target/start.png.
 * Run it with the command in README.md.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTestBase {

    /**
     * The qualifiers fix the screen at 360x640 dp at xhdpi (2 px per dp), so the screenshot below
     * is 720x1280 px.
     */
    @Test
    public void start() throws Exception {
        server.addQuestion(1, 1, "apple", "سیب", "", "");
        server.addExtra(8, "make a decision", "تصمیم گرفتن", "", "");
        server.addNotificationSound("زنگ", "bell.mp3", new byte[]{1, 2, 3});
        // The story gets one empty paragraph array, enough for the start-up sync to have a story
        // to fetch.
        server.addStory("1", "The Fox", new JSONArray().put(new JSONArray()), "fox.mp3", "fox.png");

        MainActivity main = launch();

        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size, so it needs the activity to be fully
        // launched first.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory. If target/ does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
