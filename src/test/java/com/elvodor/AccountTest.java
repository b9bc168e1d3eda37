/*
 * Drives the app through Robolectric against the LangServer set up by AppTestBase: signing in by
 * phone and a sent code, the my-info form with its place and education pickers, the profile photo
 * from camera and gallery, the per-URL cache of profile images, and the register window and
 * dialog. Each test launches through the splash screen, clicks views, then waits for worker
 * threads and the main looper. It checks what the server received, what the settings table keeps,
 * and what the screen or toast shows.
 */
package com.elvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvodor.activity.LoginDialog;
import com.elvodor.components.ProfileImageAsCatch;
import com.elvodor.data.MarksController;
import com.elvodor.tabs.FirstFragment;
import com.elvodor.tabs.NotificationListFragment;
import com.elvodor.tabs.RegisterFragment;
import com.elvodor.tabs.customer.RegisterActivity;
import com.elvodor.tabs.customer.RegisterDialog;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.UrlController;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import langapp.server.LangServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Signing in by phone and code, the profile form and the profile photo. */
public class AccountTest extends AppTestBase {

    /**
     * The sign-in dialog that askForACode opens; type and the tests read its fields, so
     * askForACode must run before them.
     */
    private Dialog login;

    /** Opens messages signed out, which asks to sign in, and asks for a code for this phone. */
    private void askForACode(String typed) {
        main = launch();
        click(main.findViewById(R.id.btnNews));
        // Pressing the messages button while signed out opens a LoginDialog, so the newest dialog
        // is taken as the sign-in window.
        login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog);
        type(R.id.etEmail, typed);
        // The same etEmail field takes the phone first and, once the code is sent, the code
        // itself, as the hint check in the first test shows.
        click(login.findViewById(R.id.btnSignIn));
    }

    private void type(int field, String text) {
        ((EditText) login.findViewById(field)).setText(text);
    }

    private void codeSent() {
        // The OK button id comes from com.welrivo.R, not the app's R, because the message box
        // layout is found there.
        click(messageBox().findViewById(com.welrivo.R.id.btnConfirmOk));
    }

    @Test
    public void signingInWithTheCodeSentStoresTheAccountAndOpensMessages() throws Exception {
        // An account with an empty code and a name; the code the server sends is read back later
        // through sentCode.
        LangServer.User user = server.addUser(PHONE, "", "مریم");
        // Server-side settings and one mark that signing in is expected to bring into the local
        // settings table and marks table.
        user.settings.put("settings_time_interval", "20").put("settings_FromGrammar", "true");
        user.marks.add(new String[]{"501", "2024/03/01"});
        // The international form of PHONE; the test expects it to be saved as PHONE below.
        askForACode("+989121234567");
        codeSent();
        assertEquals(main.getString(R.string.field_hint_verification_code), ((EditText) login.findViewById(R.id.etEmail)).getHint());

        type(R.id.etEmail, server.sentCode(PHONE));
        click(login.findViewById(R.id.btnSignIn));
        waitFor("messages to open", () -> main.getVisibleFragment() instanceof NotificationListFragment);
        assertFalse(login.isShowing());
        assertTrue(Utils.isCustomerLoggedIn(main));
        assertEquals(PHONE, settings().getStringValue("savedEmailLogin"));
        assertEquals("20", settings().getStringValue("settings_time_interval"));
        // The server holds "true" but the test expects "x", so the app stores this flag in its own
        // form and not as the raw value.
        assertEquals("x", settings().getStringValue("settings_FromGrammar"));
        assertTrue(settings().getStringValue("rud").contains("مریم"));
        // Marks arrive after the sign-in completes, off the main thread, so the test polls for
        // mark 501 instead of asserting at once.
        waitFor("old marks", () -> MarksController.getInstance(app).getAs_id("501") != null);
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndLeavesTheUserSignedOut() {
        // The same number with a 00 prefix, so the refusal comes from the wrong code and not from
        // the phone.
        askForACode("00989121234567");
        codeSent();
        type(R.id.etEmail, "00000");
        click(login.findViewById(R.id.btnSignIn));
        waitFor("the answer", () -> "کد فعال‌سازی درست نیست".equals(toast()));
        assertFalse(Utils.isCustomerLoggedIn(main));
    }

    @Test
    public void aBadNumberIsRefusedAndNotMyNumberGoesBackToThePhone() {
        // A four-digit number fails the phone check, so the field_error_phone toast shows and no
        // code is sent.
        askForACode("0912");
        assertEquals(main.getString(R.string.field_error_phone), toast());

        type(R.id.etEmail, "09121234567");
        click(login.findViewById(R.id.btnSignIn));
        codeSent();
        // Closing the dialog after a code was sent and opening it again shows the not-my-number
        // button, so the pending phone outlives the dialog.
        login.dismiss();
        click(main.findViewById(R.id.btnNews));
        login = ShadowDialog.getLatestDialog();
        View notMine = login.findViewById(R.id.btnNoEmail);
        assertEquals(View.VISIBLE, notMine.getVisibility());
        click(notMine);
        // The pending phone is kept as etEmail's tag; not-my-number clears it and puts the phone
        // hint back.
        assertNull(login.findViewById(R.id.etEmail).getTag());
        assertEquals(main.getString(R.string.hint_email_field), ((EditText) login.findViewById(R.id.etEmail)).getHint());
    }

    private void pick(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.lvPlace);
        // The row view is built from the adapter, because the list is not laid out in the test,
        // and the position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private MainActivity openMyInfo() throws Exception {
        signedIn();
        // Age is set only on the server, so seeing 30 in the form proves the form was filled from
        // the server.
        server.getUser(PHONE).profile.put("age", "30");
        MainActivity main = launch();
        click(main.findViewById(R.id.btnSlide));
        click(main.findViewById(R.id.mnuMain).findViewById(R.id.btnmy_info));
        assertTrue(main.getVisibleFragment() instanceof RegisterFragment);
        return main;
    }

    @Test
    public void myInfoFillsFromTheServerAndSavesTheChosenCityAndEducation() throws Exception {
        MainActivity main = openMyInfo();
        EditText name = main.findViewById(R.id.etName);
        waitFor("the form to fill", () -> name.getText().toString().equals("مریم"));
        assertEquals("30", ((EditText) main.findViewById(R.id.etAge)).getText().toString());

        name.setText("مریم رضایی");
        click(main.findViewById(R.id.btnCity));
        Dialog places = ShadowDialog.getLatestDialog();
        // The first pick chooses a province: the dialog stays open, is headed with that province
        // and lists its cities. The second pick chooses a city and closes it, saved below as
        // province 2 and city 202.
        pick(places, 0);
        assertEquals("اصفهان", ((TextView) places.findViewById(R.id.lblHead)).getText().toString());
        pick(places, 1);
        assertFalse(places.isShowing());
        click(main.findViewById(R.id.btnEducationGrade));
        // Education row 2 is expected to be saved as education 3 below, so the saved code is the
        // row position plus one.
        pick(ShadowDialog.getLatestDialog(), 2);
        assertEquals("کارشناسی", ((TextView) main.findViewById(R.id.btnEducationGrade)).getText().toString());
        click(main.findViewById(R.id.rbMale));
        click(main.findViewById(R.id.btnSend));

        // A successful save is expected to go back to FirstFragment, so its appearance marks the
        // end of the request.
        waitFor("the profile to be saved", () -> main.getVisibleFragment() instanceof FirstFragment);
        JSONObject profile = server.getUser(PHONE).profile;
        assertEquals("مریم رضایی", profile.optString("name"));
        assertEquals("202", profile.optString("city"));
        assertEquals("2", profile.optString("province"));
        assertEquals("3", profile.optString("education"));
        assertEquals("1", profile.optString("sex"));
        assertEquals(main.getString(R.string.save_successfully), toast());
        TextView drawerName = main.findViewById(R.id.mnuMain).findViewById(R.id.lblFullName);
        // The side menu's name updates from the saved profile, asynchronously, so it is polled.
        waitFor("the drawer to show the name", () -> drawerName.getText().toString().equals("مریم رضایی"));
    }

    @Test
    public void myInfoRefusesAFormWithoutACity() throws Exception {
        MainActivity main = openMyInfo();
        // Waits for the server data first, so the refusal is due to the missing city and not to an
        // empty form.
        waitFor("the form to fill", () -> ((EditText) main.findViewById(R.id.etName)).getText().length() > 0);
        click(main.findViewById(R.id.btnSend));
        assertEquals(main.getString(R.string.fill_form_plz), toast());
        assertTrue(main.getVisibleFragment() instanceof RegisterFragment);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        // The camera output goes to external storage, so storage is set as mounted here and write
        // permission is granted below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMyInfo();
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.btnUpload));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera));

        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera output URI path starts with /root, which is stripped to get the file the app
        // reads back; a real JPEG is written there as the camera would.
        writeJpeg(new File(output.getPath().substring("/root".length())));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        // The camera result makes the app start a crop activity with its own output file; the
        // upload only begins after the crop result.
        Intent crop = shadowOf(main).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(cropped.getPath()));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("the upload", () -> server.getUser(PHONE).photo.length() > 0);
        String photo = server.getUser(PHONE).photo;
        // The name the server gave the uploaded photo must also be kept in SAVED_PROFILE_PICTURE.
        waitFor("the name to be kept", () -> photo.equals(settings().getStringValue("SAVED_PROFILE_PICTURE")));
        ImageView avatar = main.findViewById(R.id.ivSlide);
        waitFor("the avatar to load", () -> avatar.getDrawable() != null);

        click(main.findViewById(R.id.btnUpload));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery));
        // A gallery result with an empty intent carries no image; it passes if no app thread dies,
        // which AppTestBase checks after each test.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    @Test
    public void eachProfileImageIsCachedInItsOwnFile() {
        launch();
        ImageView shown = new ImageView(app);
        shown.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Both URLs share the profile image prefix; their settings entries, keyed by full URL,
        // must name different files.
        ProfileImageAsCatch.saveBitmap(shown, UrlController._URL_IMAGE_PROFILE + "a.png");
        ProfileImageAsCatch.saveBitmap(shown, UrlController._URL_IMAGE_PROFILE + "b.png");
        assertNotEquals(settings().getStringValue(UrlController._URL_IMAGE_PROFILE + "a.png"),
                settings().getStringValue(UrlController._URL_IMAGE_PROFILE + "b.png"));
    }

    @Test
    public void theRegisterWindowFillsItsFormFromTheServer() throws Exception {
        signedIn();
        // A city id that the bundled city table lacks; the window must still fill in the name.
        server.getUser(PHONE).profile.put("city", "99999");
        // Creates the settings table before the window opens, as settings() runs the database
        // setup.
        settings();
        RegisterActivity window = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText name = window.findViewById(R.id.etName);
        waitFor("the form to fill", () -> name.getText().toString().equals("مریم"));
    }

    /** Fills the register dialog with a name, a family name and the phone, and sends it. */
    private void sendRegisterForm(MainActivity main) {
        // The dialog is built directly, with a null second argument, instead of being opened from
        // the app's menus.
        RegisterDialog register = new RegisterDialog(main, null);
        register.show();
        ((EditText) register.findViewById(R.id.etName)).setText("علی");
        ((EditText) register.findViewById(R.id.etFamily)).setText("احمدی");
        ((EditText) register.findViewById(R.id.etMobile)).setText(PHONE);
        click(register.findViewById(R.id.btnSend));
    }

    @Test
    public void theRegisterDialogSendsACodeAndThenAsksForIt() {
        MainActivity main = launch();
        sendRegisterForm(main);
        click(messageBox().findViewById(com.welrivo.R.id.btnConfirmOk));
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        // The phone from the register form is carried into the login dialog as etEmail's tag, so
        // the dialog only asks for the code.
        assertEquals(PHONE, login.findViewById(R.id.etEmail).getTag());

        // The second send, made with activeCode set, is expected to fail with connection_failed
        // and leave rud as it was.
        settings().saveString("activeCode", "00000");
        String kept = settings().getStringValue("rud");
        sendRegisterForm(main);
        waitFor("the refusal", () -> main.getString(R.string.connection_failed).equals(toast()));
        assertEquals(kept, settings().getStringValue("rud"));
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 20x20 bitmap compressed as JPEG at quality 90 gives a file the app can decode like a
        // photo.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
