/*
 * Robolectric tests for buying packages through the browser and for the plans, credit,
 * complete-packages and course-request screens. A purchase goes one way: a screen button or
 * UrlController.buy leads to the purchase page, acceptOffer confirms the offered price and returns
 * the page the browser was sent to, and returnToApp brings the app back so it can look the
 * purchase up. The fake server decides the outcome through the levels it has granted to the phone
 * number. The pending purchase is held in the BUY_HAS_CALLED setting, which carries the level
 * while the browser is open and is empty once the lookup is done.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvodor.data.QuestionsController;
import com.elvodor.tabs.AccountFragment;
import com.elvodor.tabs.CompletePackagesFragment;
import com.elvodor.tabs.PassCourseFragment;
import com.elvodor.tabs.PlansFragment;
import com.elvodor.tabs.ReadAndListenFragment;
import com.elvodor.tabs.TestListFragment;
import com.elvodor.webRequest.UrlController;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.file.FileUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Buying packages on the web, the plans screen, the credit and the course request. */
public class PurchaseTest extends AppTestBase {

    /** Accepts the price offered and returns the page the browser is sent to. */
    private String acceptOffer(String expected) throws Exception {
        // Checks the confirmation text before confirming, so a wrong price or package fails here.
        assertEquals(expected, ((TextView) messageBox().findViewById(com.welrivo.R.id.lblConfirmText)).getText().toString());
        click(messageBox().findViewById(com.welrivo.R.id.btnConfirmOk));
        // Takes the next started activity from main's shadow, so it must run right after the
        // confirm, before any other activity is started.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser.getDataString();
    }

    @Test
    public void anUnpaidPurchaseChangesNothingAndAPaidOneOpensTheStories() throws Exception {
        signedIn();
        server.addStory("1", "The Fox", new JSONArray(), "fox.mp3", "fox.png");
        main = launch();
        click(main.findViewById(R.id.btnReadAndListen));
        String page = acceptOffer("این بسته را به مبلغ ۵۰,۰۰۰ تومان می‌خرید؟");
        // The page is built from the phone number and the level, here 5 for the read-and-listen
        // package.
        assertEquals("https://api.langapp.example/mapi/buy/buy_level/" + PHONE + "/5", page);
        assertEquals("5", settings().getStringValue("BUY_HAS_CALLED"));
        // Opening the page on the fake server shows the not-paid text, because no levels have been
        // granted yet.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("پرداخت انجام نشد"));
        }
        returnToApp();
        // Coming back triggers the lookup, which empties BUY_HAS_CALLED; with nothing granted, the
        // levels setting stays empty and the stories do not open.
        waitFor("the purchase to be looked up", () -> "".equals(settings().getStringValue("BUY_HAS_CALLED")));
        assertEquals("", ConfigurationUtils.getSharedPreferenceValue(app, "levels"));
        assertFalse(main.getVisibleFragment() instanceof ReadAndListenFragment);

        // Granting level 5 before the second round is what lets the same lookup succeed.
        server.grantLevels(PHONE, "5");
        click(main.findViewById(R.id.btnReadAndListen));
        acceptOffer("این بسته را به مبلغ ۵۰,۰۰۰ تومان می‌خرید؟");
        returnToApp();
        waitFor("the stories", () -> main.getVisibleFragment() instanceof ReadAndListenFragment);
        assertEquals("5", ConfigurationUtils.getSharedPreferenceValue(app, "levels"));
        // A granted stories package is also expected to download story.json into the pack storage
        // folder.
        assertTrue(new File(FileUtils.getPackStorageFolder(app) + "story.json").exists());
    }

    @Test
    public void aPaidSilverPackageFetchesItsQuestionsOpensTheTestsAndChangesTheBadge() throws Exception {
        signedIn();
        server.addQuestion(1, 5, "river", "رودخانه", "", "");
        main = launch();
        click(main.findViewById(R.id.btnSolveExams));
        // The fifth child of the items list is the silver package entry.
        click(((ViewGroup) view(R.id.llItems)).getChildAt(4));
        acceptOffer("بسته نقره‌ای را به مبلغ ۱۵۰,۰۰۰ تومان می‌خرید؟");
        // The level is granted after the browser opened but before returning, which is when the
        // lookup reads it.
        server.grantLevels(PHONE, "1");
        returnToApp();
        // Both the lesson 5 question of level 1 and the silver badge text in the header must
        // appear before the tests screen is checked.
        waitFor("the tests", () -> QuestionsController.getInstance(app).getItems("level=1 AND lesson=5").size() == 1
                && "نقره\u200cای".equals(((TextView) main.findViewById(R.id.lblLevel)).getText().toString()));
        assertTrue(main.getVisibleFragment() instanceof TestListFragment);
    }

    @Test
    public void paidExpressionsAndTwoWordVerbsAreFetched() throws Exception {
        signedIn();
        server.addExtra(4, "break a leg", "موفق باشی", "", "");
        server.addExtra(3, "give up", "دست کشیدن", "", "");
        main = launch();
        // Both levels are granted before any purchase, and then each one is bought in turn and its
        // content is awaited by level, first 4 and then 3.
        server.grantLevels(PHONE, "3,4");
        for (String level : new String[]{"4", "3"}) {
            // UrlController.buy is called directly, without the confirmation box, and returnToApp
            // then triggers the lookup.
            UrlController.buy(main, level);
            returnToApp();
            waitFor("the package's content", () -> QuestionsController.getInstance(app).getItems("level=" + level).size() == 1);
        }
    }

    @Test
    public void plansShowEachActivityAndTheirTotal() {
        signedIn();
        // The four activity values 30, 5, 10 and 20 add up to the 65 shown as the plan total, and
        // lbl1 and lbl4 show the first and last values as percentages.
        server.setActivity(PHONE, 30, 5, 10, 20);
        main = launch();
        // The activity is stored under ACTIVITY_OBJECT after launch, and the plans screen is
        // opened only after it is there.
        waitFor("the activity", () -> settings().getStringValue("ACTIVITY_OBJECT") != null);
        click(main.findViewById(R.id.lblState));
        assertTrue(main.getVisibleFragment() instanceof PlansFragment);
        assertEquals("65", ((TextView) view(R.id.lblPlan)).getText().toString());
        assertEquals("30%", ((TextView) view(R.id.lbl1)).getText().toString());
        assertEquals("20%", ((TextView) view(R.id.lbl4)).getText().toString());
    }

    @Test
    public void theAccountShowsTheCreditAndAChargeOpensThePayPage() {
        signedIn();
        // A credit of 12000 should be shown with Persian digits and a thousands separator.
        server.getUser(PHONE).credit = 12000;
        main = launch();
        main.addFragment(new AccountFragment(main), "");
        idle();
        waitFor("the credit", () -> "۱۲,۰۰۰ تومان".equals(((TextView) view(R.id.lblCharg)).getText().toString()));
        waitFor("the name", () -> "مریم".equals(((TextView) view(R.id.lblUserName)).getText().toString()));

        click(view(R.id.btnBuy));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(com.welrivo.R.id.etText)).setText("5000");
        click(ShadowDialog.getLatestDialog().findViewById(com.welrivo.R.id.btnConfirmOk));
        waitFor("the pay page", () -> ShadowDialog.getLatestDialog().findViewById(R.id.llPay) != null);
        WebView pay = (WebView) ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.llPay)).getChildAt(0);
        // The pay page is loaded as data into the WebView that is the first child of llPay, not
        // from an address.
        assertTrue(shadowOf(pay).getLastLoadDataWithBaseURL().data.contains("پرداخت 5000"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, pay.getSettings().getMixedContentMode());
        // A return of true means the app handles this navigation itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(pay).getWebViewClient().shouldOverrideUrlLoading(pay, "https://api.learnapp.example/mapi/buy/next"));
        // Finishing the load of the failed_pay page should show the pay error toast.
        shadowOf(pay).getWebViewClient().onPageFinished(pay, "https://api.learnapp.example/mapi/buy/failed_pay");
        assertEquals(main.getString(R.string.error_in_pay), toast());
    }

    @Test
    public void theCompletePackagesScreenOffersSilverThenGold() {
        main = launch();
        main.addFragment(new CompletePackagesFragment(main), "");
        idle();
        // The price of the second plan is shown without any purchase or sign-in.
        assertEquals("۲۵۰,۰۰۰ تومان", ((TextView) view(R.id.lblLevel2)).getText().toString());
        // Choosing the second plan first is refused with a prompt to buy level 1, and only the
        // first plan leads to the silver confirmation.
        click(view(R.id.rlSecondPlan));
        assertEquals(main.getString(R.string.msg_please_buy_level1), toast());
        click(view(R.id.rlFirstPlan));
        assertEquals("بسته نقره‌ای را به مبلغ ۱۵۰,۰۰۰ تومان می‌خرید؟",
                ((TextView) messageBox().findViewById(com.welrivo.R.id.lblConfirmText)).getText().toString());
    }

    @Test
    public void aCourseRequestIsSentByAHolderAndLockedOnceSent() {
        signedIn();
        holds("0");
        main = launch();
        main.addFragment(new PassCourseFragment(main), "");
        idle();
        ((EditText) view(R.id.etFullName)).setText("مریم رضایی");
        ((EditText) view(R.id.etNationalNumber)).setText("0012345678");
        ((EditText) view(R.id.etPhoneNumber)).setText(PHONE);
        ((EditText) view(R.id.etAddress)).setText("تهران");
        // Sending the form with all four fields filled should store the request on the server and
        // close the form.
        click(view(R.id.btnSend));
        waitFor("the request", () -> server.getUser(PHONE).courseRequest != null
                && !(main.getVisibleFragment() instanceof PassCourseFragment));

        // A new form for the same user should load the saved request, disable the name field and
        // relabel the send button.
        main.addFragment(new PassCourseFragment(main), "");
        idle();
        waitFor("the saved request", () -> !view(R.id.etFullName).isEnabled());
        assertEquals(main.getString(R.string.msg_your_request_saved), ((TextView) view(R.id.btnSend)).getText().toString());
    }
}
