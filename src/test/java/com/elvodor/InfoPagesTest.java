/*
 * Drives the drawer's information screens, search, the shared dialog widgets and the crash handler
 * under Robolectric. Most tests launch the main activity, open a screen from the side drawer or
 * add its fragment directly, then act on its views. They check the outcome through started
 * intents, toasts, list adapters and the fake server's feedback log. Intents are taken one at a
 * time from the activity shadow, so each check reads the intent from the click just before it.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.elvodor.tabs.EnrollFragment;
import com.elvodor.tabs.FeedbackFragment;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.SearchFragment;
import com.elvodor.tabs.SearchVocabFragment;
import com.elvodor.tabs.SupportFragment;
import com.elvodor.tabs.UrlShowFragment;
import com.elvodor.utils.MyExceptionHandler;
import com.elvodor.utils.RaitDialog;
import com.welrivo.UI.widget.dialog.CallAppDialog;
import com.welrivo.UI.widget.dialog.ConfirmDialog;
import com.welrivo.UI.widget.dialog.EditTextDialog;
import com.welrivo.UI.widget.dialog.GeneralToastView;
import com.welrivo.UI.widget.dialog.MessageDialogAndImage;
import com.welrivo.UI.widget.dialog.ProgressDialog;
import com.welrivo.utils.config.ConfigurationUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Help, support, feedback, introducing a friend, search, the dialogs and the crash handler. */
public class InfoPagesTest extends AppTestBase {

    /**
     * Opens the side drawer with btnSlide, taps the item inside mnuMain, and requires the exact
     * fragment class on top.
     */
    private void openFromDrawer(int item, Class<?> screen) {
        click(main.findViewById(R.id.btnSlide));
        click(main.findViewById(R.id.mnuMain).findViewById(item));
        assertEquals(screen, main.getVisibleFragment().getClass());
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Link buttons may wrap their intent in a chooser, so this unwraps EXTRA_INTENT to reach
        // the real target. getNextStartedActivity removes the intent from the shadow's queue, and
        // it returns null if nothing was started, which makes the getAction call fail.
        return intent.getAction().equals(Intent.ACTION_CHOOSER) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void helpShowsTheServersHelpPage() {
        main = launch();
        // Three help pages are stacked before opening help from the drawer. Only one is expected
        // to remain, so opening help does not pile up copies.
        for (int i = 0; i < 3; i++)
            main.addFragment(new UrlShowFragment(main, "https://api.learning.example/mapi/help_a"), "");
        openFromDrawer(R.id.btnHelp, UrlShowFragment.class);
        idle();
        assertEquals(1, main.getFragmentManager().getFragments().stream().filter(f -> f instanceof UrlShowFragment).count());
        WebView page = (WebView) main.getVisibleFragment().getView();
        // The shadow WebView records the last URL passed to loadUrl, so no network is needed.
        assertEquals("https://api.learning.example/mapi/help_a", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void supportOpensItsLinksMailAndCallAndSendsAComment() {
        signedIn();
        main = launch();
        openFromDrawer(R.id.btnSupports, SupportFragment.class);
        click(view(R.id.btnTelegram));
        assertEquals("https://t.me/learnapp/", nextStarted().getDataString());
        click(view(R.id.btnInstagram));
        assertEquals("https://www.instagram.com/learnapp/", nextStarted().getDataString());
        click(view(R.id.btnSite));
        assertEquals("https://learnapp.example", nextStarted().getDataString());
        click(view(R.id.btnGmail));
        // getSchemeSpecificPart drops the URI scheme, leaving only the address, which is compared
        // with the about_gmail string.
        assertEquals(main.getString(R.string.about_gmail), nextStarted().getData().getSchemeSpecificPart());
        click(view(R.id.btnCall));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + main.getString(R.string.support_phone), call.getDataString());

        // Sending with an empty comment shows lblComment_post and the fill_form_plz toast, and
        // nothing reaches the server.
        click(view(R.id.btnSend));
        assertEquals(View.VISIBLE, view(R.id.lblComment_post).getVisibility());
        assertEquals(main.getString(R.string.fill_form_plz), toast());
        ((EditText) view(R.id.etComment)).setText("برنامه خوبی است");
        click(view(R.id.btnSend));
        waitFor("the thanks", () -> main.getString(R.string.support_post).equals(toast()));
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);
        // The server stores each feedback prefixed by its source, "support:" here and "feedback:"
        // in the next test.
        assertEquals("support:برنامه خوبی است", server.feedbacks().get(0));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        main = launch();
        openFromDrawer(R.id.btnContacts, FeedbackFragment.class);
        click(view(R.id.btnSend));
        assertEquals(main.getString(R.string.fill_form_plz), toast());
        ((EditText) view(R.id.etComment)).setText("درس‌های بیشتر");
        click(view(R.id.btnSend));
        waitFor("the thanks", () -> main.getString(R.string.support_post).equals(toast()));
        assertEquals("feedback:درس‌های بیشتر", server.feedbacks().get(0));
    }

    @Test
    public void aFriendIsIntroducedAndListedWithTheirState() {
        signedIn();
        main = launch();
        openFromDrawer(R.id.btnEnroll, EnrollFragment.class);
        ((EditText) view(R.id.etFullName)).setText("علی احمدی");
        ((EditText) view(R.id.etPhoneNumber)).setText("09350000000");
        click(view(R.id.btnSend));
        // A successful save shows save_successfully and returns to FirstFragment. Reopening the
        // screen then lists the friend.
        waitFor("the saved friend", () -> main.getString(R.string.save_successfully).equals(toast()));
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);

        openFromDrawer(R.id.btnEnroll, EnrollFragment.class);
        ListView list = (ListView) view(R.id.lvList);
        waitFor("the list", () -> list.getAdapter().getCount() == 1);
        // Passing null as convertView makes the adapter build a fresh row, so the fields read
        // belong only to row 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("علی احمدی", ((TextView) row.findViewById(R.id.lblFullName)).getText().toString());
        assertEquals("ثبت نام اولیه", ((TextView) row.findViewById(R.id.lblState)).getText().toString());
    }

    @Test
    public void searchShowsTheCategoriesForWhatIsTyped() {
        server.addCategory("افعال بی‌قاعده");
        server.addCategory("حروف اضافه");
        main = launch();
        main.addFragment(new SearchFragment(main), "");
        idle();
        ((SearchView) view(R.id.svCat)).setQuery("افعال", false);
        ListView list = (ListView) view(R.id.lvCatResult);
        waitFor("the results", () -> list.getAdapter().getCount() == 1);
        assertEquals("افعال بی‌قاعده", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void vocabularyIsFilteredByWhatIsTypedAndATapShowsTheMeaning() {
        server.addWorkout("abandon", "رها کردن");
        server.addWorkout("absorb", "جذب کردن");
        server.addWorkout("bias", "سوگیری");
        main = launch();
        main.addFragment(new SearchVocabFragment(main), "");
        idle();
        ListView list = (ListView) view(R.id.lvCatResult);
        waitFor("the words", () -> list.getAdapter().getCount() == 3);
        ((SearchView) view(R.id.svCat)).setQuery("ab", false);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 of the filtered list is absorb, so its meaning is expected in the message box.
        list.getAdapter().getView(1, null, list).performClick();
        Dialog meaning = messageBox();
        assertEquals("جذب کردن", ((TextView) meaning.findViewById(com.welrivo.R.id.lblConfirmText)).getText().toString());
    }

    @Test
    public void theDialogsShowAndCallBack() {
        main = launch();
        List<String> calls = new ArrayList<>();
        // Each dialog's callback appends to calls, so the final list shows that every OK button
        // fired once and in order. getRank gives "4.0" for a rating of 4.
        RaitDialog rating = new RaitDialog(main, "", "امتیاز", dialog -> calls.add("rated " + ((RaitDialog) dialog).getRank()));
        rating.show();
        ((RatingBar) rating.findViewById(R.id.rbRankPrice)).setRating(4);
        click(rating.findViewById(R.id.btnConfirmOk));
        ConfirmDialog confirm = new ConfirmDialog(main, "مطمئن هستید؟", "", dialog -> calls.add("confirmed"));
        confirm.show();
        click(confirm.findViewById(com.welrivo.R.id.btnConfirmOk));
        EditTextDialog amount = new EditTextDialog(main, "", "مبلغ", dialog -> calls.add("typed " + ((EditTextDialog) dialog).getText()));
        amount.show();
        ((EditText) amount.findViewById(com.welrivo.R.id.etText)).setText("5000");
        click(amount.findViewById(com.welrivo.R.id.btnConfirmOk));
        MessageDialogAndImage picture = new MessageDialogAndImage(main, "متن", "عنوان", dialog -> calls.add("seen"),
                android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        picture.show();
        click(picture.findViewById(com.welrivo.R.id.btnConfirmOk));
        assertEquals("[rated 4.0, confirmed, typed 5000, seen]", calls.toString());

        CallAppDialog call = new CallAppDialog(main, "02100000000");
        call.show();
        ViewGroup ways = call.findViewById(com.welrivo.R.id.llCalls);
        // The call dialog offers three ways to reach the number. The second one starts an intent
        // with the number under the "skype:" scheme.
        assertEquals(3, ways.getChildCount());
        click(ways.getChildAt(1));
        assertEquals("skype:02100000000", shadowOf(main).getNextStartedActivity().getDataString());
        GeneralToastView.showSimpleToast(main, "ذخیره شد", R.drawable.tick, Typeface.DEFAULT);
        // The custom toast view is read back through ShadowToast, since a plain toast text lookup
        // would not reach it.
        assertEquals("ذخیره شد", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.welrivo.R.id.text)).getText().toString());

        ProgressDialog progress = new ProgressDialog(main, "دریافت");
        progress.show();
        progress.setProgressValue(40);
        // idle() runs queued main-looper work before the bar's progress is read.
        idle();
        assertEquals(40, ((android.widget.ProgressBar) progress.findViewById(com.welrivo.R.id.progressBar1)).getProgress());
    }

    @Test
    public void aCrashIsStoredAndTheAppRestarted() {
        main = launch();
        SecurityManager before = System.getSecurityManager();
        // Replaces the security manager so that System.exit throws a SecurityException carrying
        // its status instead of ending the test JVM. The empty checkPermission allows the manager
        // to be swapped back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            new MyExceptionHandler(main, MainActivity.class).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException e) {
            // The handler is expected to exit with status 2.
            assertEquals("exit 2", e.getMessage());
        } finally {
            // The previous manager is always restored, even when an assertion fails.
            System.setSecurityManager(before);
        }
        // After the crash, the preferences hold a crash flag and the log text, the activity is
        // finishing, and at least one alarm is scheduled.
        assertTrue(ConfigurationUtils.getBooleanSharedPreferenceValue(app, "crash_exists"));
        assertTrue(ConfigurationUtils.getSharedPreferenceValue(app, "crash_log_content").contains("IllegalStateException: boom"));
        assertTrue(main.isFinishing());
        assertFalse(shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
