/*
 * Drives MainActivity after launch and checks which fragment is visible. It covers three things:
 * the launcher ends on the home fragment, back pops a screen and on home only warns, and the side
 * drawer opens so that each of its buttons shows its own screen. Every test gets its activity from
 * the inherited launch() and acts through click, idle and onBackPressed.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.elvodor.activity.LoginDialog;
import com.elvodor.tabs.AboutUsUrl;
import com.elvodor.tabs.EnrollFragment;
import com.elvodor.tabs.FeedbackFragment;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.PlansFragment;
import com.elvodor.tabs.RegisterFragment;
import com.elvodor.tabs.SettingsFragment;
import com.elvodor.tabs.SupportFragment;
import com.elvodor.tabs.TestDetailFragment;
import com.elvodor.tabs.UrlShowFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

    @Test
    public void theLauncherEndsOnTheHomeScreen() {
        MainActivity main = launch();
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);
    }

    @Test
    public void backClosesTheTopScreenAndOnHomeAsksForASecondPress() {
        MainActivity main = launch();
        click(main.findViewById(R.id.btnAbout));
        assertTrue(main.getVisibleFragment() instanceof AboutUsUrl);

        // idle() runs the work queued by the back press, so the fragment check sees the pop and
        // not the old screen.
        main.onBackPressed();
        idle();
        assertTrue(main.getVisibleFragment() instanceof FirstFragment);
        assertFalse(main.isFinishing());

        // On the home screen a back press does not finish the activity; it only shows the
        // exit_message toast.
        main.onBackPressed();
        idle();
        assertEquals(main.getString(com.welrivo.R.string.exit_message), toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theDrawerOpensFromTheMenuButtonAndEachItemOpensItsScreen() {
        MainActivity main = launch();
        View menu = main.findViewById(R.id.mnuMain);
        assertFalse(menu.isShown());
        click(main.findViewById(R.id.btnSlide));
        assertTrue(menu.isShown());

        Object[][] items = {{R.id.btnAbout, AboutUsUrl.class}, {R.id.btnFavorite, TestDetailFragment.class},
                {R.id.btnSettings, SettingsFragment.class}, {R.id.btnEnroll, EnrollFragment.class},
                {R.id.btnContacts, FeedbackFragment.class}, {R.id.btnSupports, SupportFragment.class},
                {R.id.btnbuys, PlansFragment.class}, {R.id.btnHelp, UrlShowFragment.class},
                {R.id.btnmy_info, RegisterFragment.class}, {R.id.btnMain, FirstFragment.class}};
        for (Object[] item : items) {
            // The drawer is reopened before each item, since choosing an item closes it, as
            // checked after the fragment.
            click(main.findViewById(R.id.btnSlide));
            click(menu.findViewById((Integer) item[0]));
            assertEquals(item[1], main.getVisibleFragment().getClass());
            assertFalse(menu.isShown());
        }

        click(main.findViewById(R.id.btnSlide));
        // This item opens a LoginDialog rather than a fragment; this test sets up no signed-in
        // user.
        click(menu.findViewById(R.id.btnmessages));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
    }
}
