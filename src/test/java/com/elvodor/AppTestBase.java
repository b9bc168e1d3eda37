package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.DataBaseHelper;
import com.welrivo.utils.database.SettingsManager;

import langapp.server.LangServer;

/**
 * Each test starts as a fresh install talking to the server stand-in: no app database, no static
 * state left from another test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The local form of the phone. Tests that type other forms still expect this one stored.
     */
    protected static final String PHONE = "09121234567";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected LangServer server;
    protected MainActivity main;
    /**
     * Copy-on-write because the handler adds from app threads while the test thread reads.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private final List<MainActivity> launched = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> mainController;

    @Before
    public void freshInstall() throws Exception {
        server = LangServer.start();
        // Drops users and data that an earlier test left on the server.
        server.reset();
        // Statics are reset before files are deleted, so open databases are closed first.
        resetStatics();
        deleteAll(Paths.get("/data/data/com.elvodor"));
    }

    /**
     * Closes the screens left open, which stops their players, waits until no other thread runs the
     * app's code, so that none reaches the next test's fresh install, and fails when one of them died.
     */
    @After
    public void noThreadDied() {
        // Closing each launched screen stops its players, which could otherwise keep threads
        // running.
        for (MainActivity main : launched)
            main.backToHome();
        idle();
        // Any thread other than this one with an app frame on its stack counts as still running.
        waitFor("the app's threads to end", () -> Thread.getAllStackTraces().entrySet().stream()
                .noneMatch(thread -> thread.getKey() != Thread.currentThread() && Stream.of(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith("com.elvodor") || frame.getClassName().startsWith("com.welrivo"))));
        if (!uncaught.isEmpty())
            throw new AssertionError("A thread of the app died", uncaught.get(0));
    }

    /** An installed app on which this phone has signed in earlier. */
    protected void signedIn() {
        server.addUser(PHONE, "11111", "مریم");
        settings().saveString("savedEmailLogin", PHONE);
        settings().saveString("activeCode", "11111");
    }

    /** The packages this installed app has bought, e.g. "1,5". */
    protected void holds(String levels) {
        ConfigurationUtils.setSharedPreferenceValue(app, "levels", levels);
        server.grantLevels(PHONE, levels);
    }

    /** The app's settings table, set up as the app sets it up. */
    protected SettingsManager settings() {
        // Opens or copies the app database first. Without it, the settings table may not exist.
        DataBaseHelper.getInstance(app).databaseHelper(app);
        return SettingsManager.newInstance(app);
    }

    /** Launches the app from its launcher, as a user does, and returns the main screen it hands over to. */
    protected MainActivity launch() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // The splash is done only once it finishes. Its started intent is handed to MainActivity
        // so any extras carry over.
        waitFor("the splash to hand over", () -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        // Collects app thread deaths for noThreadDied to report.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        launched.add(main);
        idle();
        return main;
    }

    /** A view of the screen on top of the main activity. */
    protected View view(int id) {
        return main.getVisibleFragment().getView().findViewById(id);
    }

    /** Reading paragraphs from text and translation pairs, one second apart. */
    protected static JSONArray paragraphs(String... texts) throws Exception {
        JSONArray items = new JSONArray();
        // Texts come in pairs, so an odd count throws. For example, ("a","b","c","d") gives
        // startTimes 0 and 1.
        for (int i = 0; i < texts.length; i += 2)
            items.put(new JSONObject().put("paragraph", texts[i]).put("translate", texts[i + 1]).put("startTime", i / 2));
        return items;
    }

    /** The user leaves the main screen (for the browser, say) and comes back to it. */
    protected void returnToApp() {
        // The same order a real leave and return takes.
        mainController.pause().stop().restart().start().resume();
        idle();
    }

    /** The text of the last message the app showed (its toast). */
    protected String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown. Only toasts with lblMessage can be read.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.lblMessage)).getText().toString();
    }

    /** Waits for the app's message box (as Utils.showMessageBox shows it) and returns it. */
    protected Dialog messageBox() {
        waitFor("a message box", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // The app's message box is told apart from other dialogs by btnConfirmOk.
            return latest != null && latest.isShowing() && latest.findViewById(com.welrivo.R.id.btnConfirmOk) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(View view) {
        view.performClick();
        idle();
    }

    /** Lets the app's worker threads and the main looper run until the condition holds. */
    protected void waitFor(String what, BooleanSupplier done) {
        // Fails after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the main looper's clock 10 ms so delayed posts run. The sleep gives worker
            // threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void deleteAll(Path path) throws Exception {
        if (!Files.exists(path))
            return;
        try (Stream<Path> walk = Files.walk(path)) {
            // Reverse order deletes children before their folders, since a folder must be empty to
            // be deleted.
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Drops what the app keeps in static fields: open databases, caches, activities, dialogs. */
    private static void resetStatics() throws Exception {
        // Relative to the working directory. It must hold the compiled app classes.
        Path classes = Paths.get("target/classes");
        try (Stream<Path> walk = Files.walk(classes)) {
            for (Object file : walk.filter(p -> p.toString().endsWith(".class")).toArray()) {
                // For example, "com/elvodor/Foo.class" becomes "com.elvodor.Foo". This relies on
                // "/" separators.
                String name = classes.relativize((Path) file).toString().replace('/', '.').replaceAll("\\.class$", "");
                if (!name.startsWith("com.elvodor") && !name.startsWith("com.welrivo") || name.contains(".R$"))
                    continue;
                for (Field field : Class.forName(name).getDeclaredFields())
                    reset(field);
            }
        }
    }

    private static void reset(Field field) throws Exception {
        int modifiers = field.getModifiers();
        Class<?> type = field.getType();
        // Primitives, strings and arrays are left as they are.
        if (!Modifier.isStatic(modifiers) || type.isPrimitive() || type == String.class || type.isArray())
            return;
        field.setAccessible(true);
        Object value = field.get(null);
        // Closed before the field is cleared, so the file is free when it is deleted.
        if (value instanceof SQLiteDatabase && ((SQLiteDatabase) value).isOpen())
            ((SQLiteDatabase) value).close();
        // Collections and maps are cleared in place, so final ones are emptied too. Other final
        // fields keep their value.
        if (value instanceof Collection)
            ((Collection<?>) value).clear();
        else if (value instanceof java.util.Map)
            ((java.util.Map<?, ?>) value).clear();
        else if (!Modifier.isFinal(modifiers))
            field.set(null, null);
    }
}
