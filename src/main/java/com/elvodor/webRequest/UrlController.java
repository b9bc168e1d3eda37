/*
 * Drives the app's exchanges with its backend: checking update stamps at startup, downloading
 * content tables and story archives, syncing bookmarks, activity counters and settings, and
 * starting purchases. loadBases is the hub. It fetches one JSON object of stamps, then on a
 * background thread compares each stamp with the copy cached in the SmalTableController row named
 * "api_last_update", and calls makeRequest, getBookMarks or a zip download for whatever is stale.
 * Purchased levels live in the "levels" shared preference and decide which tables are fetched. buy
 * records the pending level in "BUY_HAS_CALLED", and getInfo later reads and clears it to fetch
 * the new content. Favorites are written as pending rows first and cleared only when the server
 * answers "true", so syncFavorites can replay them.
 */
package com.elvodor.webRequest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.UI.widget.dialog.ProgressDialog;
import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.Splash;
import com.elvodor.data.ExpressionsController;
import com.elvodor.data.GrammarsController;
import com.elvodor.data.NotificationSoundController;
import com.elvodor.data.QuestionsController;
import com.elvodor.data.QuestionsInfo;
import com.elvodor.data.SmalTableController;
import com.elvodor.data.SmalTableInfo;
import com.elvodor.data.TableSaver;
import com.elvodor.data.TwoWordsController;
import com.elvodor.tabs.ReadAndListenFragment;
import com.elvodor.tabs.TestListFragment;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds endpoint constants and shared static state (liked ids and one progress dialog); the class
 * declares no instance fields, so any instance behaves like any other.
 */
public class UrlController {

    /**
     * Base prefix for the derived constants below; changing it moves all of them, while the
     * constants spelled out in full do not follow it.
     */
    private static final String _URL = "https://api.langapp.example/mapi/";
    public static final String _URL_IMAGE = _URL + "../cdn/static/images/";
    public static final String _URL_PROFILE_PHOTO = _URL + "profile/photo";
    public static final String _URL_IMAGE_PROFILE = _URL + "../cdn/static/images/";
    public static final String _API_LESSONS_GET = _URL + "fetch/lessons";
    private static final String _API_UPDATE_SETTINGS = _URL + "profile/updateSettings";
    public static final String _API_WORKOUT = _URL + "fetch/workouts/";
    private static final String _API_api_last_update = _URL + "api_last_update";
    private static String _API_bookmark_get = _URL + "bookmark/get";
    private static String _API_bookmark_remove = _URL + "bookmark/remove";
    private static String _API_set_activity = _URL + "user/app/activity/set";
    public static String _API_get_activity = _URL + "user/app/activity/get";
    public static final String GCM_SERVER_URL = _URL + "gcm_register";
    /**
     * ":phone" and ":level" are placeholders that buy() replaces with the saved login and the
     * level id before opening the page.
     */
    private static final String _API_START_PAY = _URL + "buy/buy_level/:phone/:level";
    private static String _API_fetchQuestions = _URL + "fetch/questions";
    private static String _API_fetchQuestionsLevel1 = _URL + "fetch/questions_level_one";
    private static String _API_fetchExpression = _URL + "fetch/expressions";
    private static String _API_fetchTwoWord = _URL + "fetch/two_words";
    private static String _API_fetchGrammars = _URL + "fetch/grammars";
    private static final String _API_Store_Zip = _URL + "fetch/stories";
    public static final String _API_oneStory_Zip = _URL + "fetch/story";
    public static final String _API_oneStory_Last_update = _URL + "fetch/story/last_update";
    private static String _API_fetch_notification_sound = _URL + "fetch/notification_sound";
    public static final String _API_Enroll = _URL + "enroll";
    public static final String _API_SEARCH = _URL + "content/search/";
    public static final String _API_GETEnroll = _URL + "enroll/get";
    public static final String _API_CourseRequest = _URL + "course_request";
    public static String _API_CourseGet = _URL + "course_request/check";
    public static final String _API_PROFILE_GET = _URL + "profile/get";
    public static final String _API_PROFILE_UPDATE = _URL + "profile/update";
    public static final String _URL_SOUND = _URL + "../cdn/static/sound/";
    /**
     * Written in full rather than built from _URL, so it does not change with the base prefix.
     */
    public static final String _CDN_SOUND_URL = "https://api.langapp.example/cdn/static/sound/";
    public static final String _API_FEEDBACK = _URL + "feedback";
    public static final String _URL_HELP = _URL + "help_a";
    public static final String _API_SUPPORT = _URL + "support";
    public static final String _API_COMPLEMENTARY_GET = _URL + "fetch/questions/complementary";
    /**
     * Bare markers rather than full addresses; unlike the endpoints they carry no _URL prefix.
     */
    public static final String PAY_OK_URL = "ok_pay";
    public static final String PAY_FAIL_URL = "failed_pay";
    public static final String _API_STORY_LOG = _URL + "log/story";
    public static final String _API_STORY_LOG_GET = _URL + "log/story/get";
    public static final String _API_UPDATE_LOG = _URL + "log/save";
    public static final String _API_GET_LOG = _URL + "log/get";
    public static final String _API_GET_EMAIL = "https://api.langapp.example/mapi/get_phone";
    public static final String _API_SEND_CODE_EMAIL = "https://api.langapp.example/mapi/send_code_phone";
    public static final String _API_NOTIFICATION_LOG = _URL + "notification/log";
    public static final String _API_BUY_CREDIT = _URL + "credits/charge";
    public static final String _API_MY_CREDITS = _URL + "credits/myCredits";
    public static final String _API_SAVE_ERROR = _URL + "crash/report";
    /**
     * One dialog shared through static state by every instance; showWaitDialog creates or reuses
     * it and dismissWaitDialog closes it.
     */
    private static ProgressDialog _ProgressDialog;
    /**
     * Question ids the user has liked; null until set_MyLikes is called, which isLiked treats as
     * nothing liked.
     */
    private static HashMap<String, String> _MyLikes;

    /**
     * Only a non-null mapping counts, so an id mapped to null reads as not liked.
     */
    public static boolean isLiked(String questionId) {
        return _MyLikes != null && _MyLikes.get(questionId) != null;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes the caller makes to that
     * map show up in isLiked.
     */
    public static void set_MyLikes(HashMap<String, String> _MyLikes) {
        UrlController._MyLikes = _MyLikes;
    }


    /**
     * Requests the stamp object for the installed version code and reconciles local data with it.
     * When endSplash is true the splash is closed after the background work, and the
     * empty-response and JSON-error paths close it too. Those paths cast the activity to Splash
     * without a check, so callers pass the Splash screen.
     */
    public void loadBases(final Activity activity, final boolean endSplash) {

        WebRequest request = new WebRequest(UrlController._API_api_last_update + "?version=" + ConfigurationUtils.getVesionCode(activity), activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                // A null, empty or HTML-looking body is taken as a failed call; nothing is updated
                // and the splash is ended at once.
                if (text == null || text.length() <= 0 || text.startsWith("<html>")) {
                    ((Splash) activity).endSplash(false);
                    return;
                }
                try {
                    // The cached stamps come from the single "api_last_update" row; with no row
                    // yet, a new empty SmalTableInfo is used, and its _id later decides between
                    // insert and update.
                    final SmalTableController controller = SmalTableController.getInstance(activity);
                    Vector<SmalTableInfo> items = controller.getItem("api_last_update", null, null);
                    final SmalTableInfo finalSmallTableInfo = items != null && items.size() > 0 ? items.elementAt(0) : new SmalTableInfo();

                    final JSONObject obj = new JSONObject(text);
                    // The comparisons and downloads run on their own thread because makeRequest
                    // and getBookMarks post synchronously and wait for the reply. The SHARE_TEXT
                    // save after start() can finish before any of this work.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Set when anything was fetched or flagged; it decides whether
                            // bookmarks are rebuilt and whether the response text replaces the
                            // cached stamp row.
                            boolean updateCacheData = false;
                            // Purchased level ids are held as one string and tested by substring
                            // with contains, e.g. a value containing "4" unlocks the expressions
                            // fetch below.
                            String myLevels = ConfigurationUtils.getSharedPreferenceValue(activity, "levels");

                            if (myLevels != null && myLevels.length() > 0 && (myLevels.contains("1") || myLevels.contains("2"))) {
                                String localUpdate = Utils.getAttribute(finalSmallTableInfo._fieldsValuesObject, "long_question_table_update");
                                // Stamps are compared as strings with compareTo, so newer means
                                // lexicographically greater; a missing or empty local stamp forces
                                // the fetch.
                                if (localUpdate == null || localUpdate.length() <= 0 || Utils.getAttribute(obj, "long_question_table_update").compareTo(localUpdate) > 0) {
                                    // The class check lets loadBases run from an activity that is
                                    // not Splash without the cast failing here.
                                    if (Splash.class.isAssignableFrom(activity.getClass())) {
                                        ((Splash) activity).showProgress();
                                    }
                                    // Each fetch blocks this thread, so the tables download one
                                    // after another in this order: questions, expressions,
                                    // two-words, grammars.
                                    makeRequest(_API_fetchQuestions, activity, "FETCH_QUESTIONS", QuestionsController.getInstance(activity));
                                    updateCacheData = true;
                                }
                            }
                            String localUpdate = Utils.getAttribute(finalSmallTableInfo._fieldsValuesObject, NameStrings.long_expression_table_update);
                            // Level 4 gates expressions and level 3 gates two-words; both use the
                            // same stamp rule as the questions block.
                            if (myLevels != null && myLevels.length() > 0 && myLevels.contains(String.valueOf(4))) //Expressions
                                if (localUpdate == null || localUpdate.length() <= 0 || Utils.getAttribute(obj, NameStrings.long_expression_table_update).compareTo(localUpdate) > 0) {
                                    if (Splash.class.isAssignableFrom(activity.getClass())) {
                                        ((Splash) activity).showProgress();
                                    }
                                    makeRequest(_API_fetchExpression, activity, "FETCH_expression", ExpressionsController.getInstance(activity));
                                    updateCacheData = true;
                                }

                            localUpdate = Utils.getAttribute(finalSmallTableInfo._fieldsValuesObject, NameStrings.long_two_word_table_update);
                            if (myLevels != null && myLevels.length() > 0 && myLevels.contains(String.valueOf(3))) // two-words
                                if (localUpdate == null || localUpdate.length() <= 0 || Utils.getAttribute(obj, NameStrings.long_two_word_table_update).compareTo(localUpdate) > 0) {
                                    if (Splash.class.isAssignableFrom(activity.getClass())) {
                                        ((Splash) activity).showProgress();
                                    }
                                    makeRequest(_API_fetchTwoWord, activity, "FETCH_two_word", TwoWordsController.getInstance(activity));
                                    updateCacheData = true;
                                }


                            localUpdate = Utils.getAttribute(finalSmallTableInfo._fieldsValuesObject, NameStrings.long_grammar_table_update);
                            // Grammars have no level check: they are fetched whenever the server
                            // stamp is newer or the local one is missing, whatever levels are
                            // owned.
                            if (localUpdate == null || localUpdate.length() <= 0 || Utils.getAttribute(obj, NameStrings.long_grammar_table_update).compareTo(localUpdate) > 0) {
                                if (Splash.class.isAssignableFrom(activity.getClass())) {
                                    ((Splash) activity).showProgress();
                                }
                                makeRequest(_API_fetchGrammars, activity, "FETCH_grammar", GrammarsController.getInstance(activity));
                                updateCacheData = true;
                            }

                            // Bookmarks are rebuilt only after the tables, because getBookMarks
                            // copies rows from the question table that may just have been
                            // replaced.
                            if (updateCacheData)
                                getBookMarks(activity);

                            // stories
                            if (myLevels != null && myLevels.length() > 0 && myLevels.contains(String.valueOf(5))) {
                                // Unlike the tables, the story check starts from the server stamp:
                                // it downloads only when that stamp is non-empty and greater than
                                // the cached one, so a missing server stamp never triggers a
                                // download.
                                localUpdate = Utils.getAttribute(obj, "long_story_table_update");
                                if (localUpdate != null && localUpdate.length() > 0 && localUpdate.compareTo(Utils.getAttribute(finalSmallTableInfo._fieldsValuesObject, "long_story_table_update", "")) > 0) {
                                    String zipUrl = UrlController._API_Store_Zip + "?code=" + SettingsManager.getInstance(activity).getStringValue("activeCode") + "&phone=" + SettingsManager.getInstance(activity).getStringValue("savedEmailLogin");
                                    if (zipUrl != null && zipUrl.length() > 0) {
                                        // The empty listener means nothing here reacts to the
                                        // archive; it is requested under the name "ss_last.zip".
                                        ZipFileRequest request = new ZipFileRequest(zipUrl, activity, new WebRequest.ResponseListener() {

                                            @Override
                                            public void gotResponse(RequestSender sender, String data) {
                                            }
                                        }, "ss_last.zip");
                                        // The progress bar is borrowed only while a Splash
                                        // instance exists; otherwise the download runs without
                                        // one.
                                        if (Splash._Instance != null) {
                                            if (Splash.class.isAssignableFrom(activity.getClass())) {
                                                ((Splash) activity).showProgress();
                                            }
                                            request._ProgressBar = Splash._Instance.getProgressBar();
                                        }
                                        request.getUrl();
                                        updateCacheData = true;
                                    }
                                }
                            }
                            // notification
                            localUpdate = Utils.getAttribute(obj, "long_notification_sound_update");
                            // Notification sounds are refetched on any difference from the saved
                            // stamp, not only a newer one. The new stamp is saved right after the
                            // request is started, before its response arrives.
                            String oldUpdateTime = SettingsManager.getInstance(activity).getStringValue("long_notification_sound_update");
                            if (oldUpdateTime == null || !oldUpdateTime.equals(localUpdate)) {
                                updateNotificationSound(activity);
                                SettingsManager.getInstance(activity).saveString("long_notification_sound_update", localUpdate);
                            }
                            // app update
                            String long_app_update = Utils.getAttribute(obj, "long_app_update");
                            String android_app_version = Utils.getAttribute(obj, NameStrings.android_app_version);
                            boolean android_app_update_enable = Utils.getAttributBool(obj, NameStrings.android_app_update_enable);

                            String currentVersion = ConfigurationUtils.getVesionName(activity);
                            // Version strings become integers by dropping the dots, e.g. server
                            // "2.1.0" gives 210 and installed "2.0.5" gives 205, so 205 < 210
                            // counts as outdated.
                            int newVersion = Integer.valueOf(android_app_version.replace(".", ""));
                            int versionNumber = Integer.valueOf(currentVersion.replace(".", ""));

                            // updated needs versionNumber >= newVersion, so it is false whenever
                            // the installed version is lower, and alertForUpdate then reduces to
                            // the enable flag plus the version test.
                            boolean updated = versionNumber >= newVersion && (long_app_update == null || long_app_update.length() <= 0 || long_app_update.compareTo(Utils.getAttribute(finalSmallTableInfo._fieldsValuesObject, "long_app_update", "")) <= 0);

                            boolean alertForUpdate = android_app_update_enable && versionNumber < newVersion && !updated;

                            SettingsManager settingsManager = new SettingsManager(activity);
                            // free lesson update
                            localUpdate = Utils.getAttribute(obj, NameStrings.long_free_lesson_table_update);
                            oldUpdateTime = settingsManager.getStringValue(NameStrings.long_free_lesson_table_update);
                            // The version name saved on the previous run; a first run has none and
                            // is treated as "0", so any real version counts as an upgrade.
                            String oldVersion = settingsManager.getStringValue(NameStrings.android_app_version);
                            if (oldVersion == null || oldVersion.length() == 0)
                                oldVersion = "0";
                            int oldVresionNumber = Integer.valueOf(oldVersion.replace(".", ""));

                            // A missing saved stamp or an app upgrade since the last run sets the
                            // lesson refetch flags; otherwise only a server stamp that differs
                            // from the saved one does, and a missing server stamp leaves them off.
                            if (oldUpdateTime == null || oldVresionNumber < versionNumber) {
                                settingsManager.saveInteger(NameStrings.long_free_lesson_table_update_enable, 1);
                                settingsManager.saveString(NameStrings.long_free_lesson_table_update, localUpdate);
                                ConfigurationUtils.setBooleanSharedPreferenceValue(activity, "fetchLessons", true);
                            } else if (localUpdate != null && !oldUpdateTime.equals(localUpdate)) {
                                settingsManager.saveInteger(NameStrings.long_free_lesson_table_update_enable, 1);
                                settingsManager.saveString(NameStrings.long_free_lesson_table_update, localUpdate);
                                ConfigurationUtils.setBooleanSharedPreferenceValue(activity, "fetchLessons", true);
                            } else {
                                // No change found, so fetchLessons is cleared and a true left from
                                // an earlier run does not carry over.
                                ConfigurationUtils.setBooleanSharedPreferenceValue(activity, "fetchLessons", false);
                                settingsManager.saveInteger(NameStrings.long_free_lesson_table_update_enable, 0);
                            }

                            // question_complementary update
                            localUpdate = Utils.getAttribute(obj, NameStrings.long_question_complementary_table_update);
                            oldUpdateTime = settingsManager.getStringValue(NameStrings.long_question_complementary_table_update);
                            // Same three-way rule as the free lessons, with its own stamp, enable
                            // flag and "fetchComplementary" preference.
                            if (oldUpdateTime == null || oldVresionNumber < versionNumber) {
                                settingsManager.saveInteger(NameStrings.long_question_complementary_table_update_enable, 1);
                                settingsManager.saveString(NameStrings.long_question_complementary_table_update, localUpdate);
                                ConfigurationUtils.setBooleanSharedPreferenceValue(activity, "fetchComplementary", true);
                            } else if (localUpdate != null && !oldUpdateTime.equals(localUpdate)) {
                                settingsManager.saveInteger(NameStrings.long_question_complementary_table_update_enable, 1);
                                settingsManager.saveString(NameStrings.long_question_complementary_table_update, localUpdate);
                                ConfigurationUtils.setBooleanSharedPreferenceValue(activity, "fetchComplementary", true);
                            } else {
                                ConfigurationUtils.setBooleanSharedPreferenceValue(activity, "fetchComplementary", false);
                                settingsManager.saveInteger(NameStrings.long_question_complementary_table_update_enable, 0);
                            }

                            // Must stay after both checks above: saved any earlier, the
                            // complementary check would read the new version and miss the upgrade.
                            settingsManager.saveString(NameStrings.android_app_version, currentVersion);

                            // A download path is stored only when an alert is due and the server
                            // sends a non-empty one; when no alert is due, DOWNLOAD_NEW_APP_URL is
                            // cleared.
                            if (alertForUpdate) {
                                String url = Utils.getAttribute(obj, "UPDATE_APP_PATH");
                                if (url != null && url.length() > 0) {
                                    // Marking the cache dirty makes the stamp row, including
                                    // long_app_update, get saved below.
                                    updateCacheData = true;
                                    settingsManager.saveString("DOWNLOAD_NEW_APP_URL", url);
                                }
                            } else {
                                settingsManager.saveString("DOWNLOAD_NEW_APP_URL", "");
                            }

                            // The whole response text becomes the new cached stamp set, but only
                            // when something was fetched or flagged; otherwise the old row stays
                            // as it is, and its older stamps are compared again next time.
                            if (updateCacheData) {
                                finalSmallTableInfo._fieldsValues = text;
                                // A positive _id means the row came from the database and is
                                // updated; a new row gets the "api_last_update" name that the
                                // lookup above searches for.
                                if (finalSmallTableInfo._id > 0)
                                    controller.update(finalSmallTableInfo);
                                else {
                                    finalSmallTableInfo._tableName = "api_last_update";
                                    controller.insert(finalSmallTableInfo);
                                }
                            }

                            // Package prices are copied from every successful check regardless of
                            // stamps, so checkLevel reads the prices from the most recent one.
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_gold, Utils.getAttribute(obj, NameStrings.package_price_gold));
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_silver, Utils.getAttribute(obj, NameStrings.package_price_silver));
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_course, Utils.getAttribute(obj, NameStrings.package_price_course));
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_story, Utils.getAttribute(obj, NameStrings.package_price_story));
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_two_words, Utils.getAttribute(obj, NameStrings.package_price_two_words));
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_expressions, Utils.getAttribute(obj, NameStrings.package_price_expressions));
                            SettingsManager.newInstance(activity).saveString(NameStrings.package_price_collocation, Utils.getAttribute(obj, NameStrings.package_price_collocation));

                            // Closing the splash is the thread's last step, after all the
                            // synchronous fetches have returned.
                            if (endSplash)
                                ((Splash) activity).endSplash(false);
                        }

                    }).start();

                    // Runs on the response thread, concurrently with the background work; a
                    // missing or empty text leaves the previously saved value.
                    String sharedText = Utils.getAttribute(obj, "SHARE_TEXT");
                    if (sharedText != null && sharedText.length() > 0) {
                        SettingsManager.newInstance(activity).saveString("SHARE_TEXT", sharedText);
                    }
                } catch (JSONException e) {
                    ((Splash) activity).endSplash(false);
                }
            }
        });
        request.start();
    }

    /**
     * Asynchronous: the response is handed straight to NotificationSoundController.saveUrlResult,
     * and the caller does not wait for it.
     */
    private void updateNotificationSound(final Context activity) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.getInstance(activity);
        params.add(new WebRequestParam("mobile", sm.getStringValue("savedEmailLogin")));
        params.add(new WebRequestParam("code", sm.getStringValue("activeCode")));

        WebRequest request = new WebRequest(_API_fetch_notification_sound, RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                NotificationSoundController controller = new NotificationSoundController(activity);
                controller.saveUrlResult(text);
            }

        }, params);
        request.start();
    }

    /**
     * Downloads the story archive under a wait dialog; getInfo calls it once a level-5 purchase
     * shows up in the profile.
     */
    private void loadStories(final Activity activity) {
        String zipUrl = UrlController._API_Store_Zip + "?code=" + SettingsManager.getInstance(activity).getStringValue("activeCode") + "&phone=" + SettingsManager.getInstance(activity).getStringValue("savedEmailLogin");
        if (zipUrl != null && zipUrl.length() > 0) {
            ZipFileRequest request = new ZipFileRequest(zipUrl, activity, new WebRequest.ResponseListener() {

                @Override
                public void gotResponse(RequestSender sender, String data) {
                    sender.dismisWaitDialog();
                    // The fragment is added only for a non-empty result and only when the
                    // context's class is exactly MainActivity; a subclass fails this == test.
                    if (data != null && data.length() > 0 && sender.getContext().getClass() == MainActivity.class) {
                        MainActivity activity = (MainActivity) sender.getContext();
                        activity.addFragmentOnce(new ReadAndListenFragment(activity), "");
                    }

                }
            }, "ss_last.zip");
            request.showWaitDialog();
            request.start();
        }
    }

    /**
     * Rebuilds the level-12 bookmark rows from the server list. It posts synchronously, so it has
     * to run off the UI thread, as it does inside loadBases.
     */
    private void getBookMarks(final Activity activity) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.getInstance(activity);
        params.add(new WebRequestParam("mobile", sm.getStringValue("savedEmailLogin")));
        params.add(new WebRequestParam("code", sm.getStringValue("activeCode")));
        WebRequest request = new WebRequest(_API_bookmark_get, RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                try {
                    // The level-12 rows are deleted before the reply is parsed, and exceptions are
                    // swallowed, so a reply that is not a JSON array leaves no bookmark rows until
                    // the next successful sync.
                    QuestionsController controller = QuestionsController.getInstance(activity);
                    // level 12 holds the bookmarked questions
                    controller.deleteRows("level=12");
                    JSONArray array = new JSONArray(text);
                    // Ids missing from the local question table are skipped without using a
                    // number, e.g. ids A, B, C with B absent give A num 1 and C num 2.
                    int index = 1;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = Utils.getAttribute(obj, "item_id");
                        QuestionsInfo oldInfo = controller.getAsId(id);
                        if (oldInfo == null)
                            continue;
                        QuestionsInfo info = new QuestionsInfo();
                        info.__id = oldInfo.__id;
                        info._lesson = 0;
                        info._level = 12;
                        info._question = oldInfo._question;
                        info._answer = oldInfo._answer;
                        info._checkedCount = oldInfo._checkedCount;
                        info._num = index++;
                        info._s1 = oldInfo._s1;
                        info._s2 = oldInfo._s2;
                        controller.insertSimple(info);
                    }
                } catch (Exception e) {

                }
            }

        }, params);
        // The listener is invoked directly with the synchronous result; a null or empty result
        // skips it and leaves the existing level-12 rows untouched.
        String[] response = request.postUrl();
        if (response != null && response.length > 0) {
            request.gotResponse(request, response[0], response[1]);
        }

    }

    /**
     * A negative argument means keep the stored value: it is replaced by the counter saved in
     * ACTIVITY_OBJECT, e.g. setActivity(-1, 2, -1, -1) with a stored count of 5 for more_three
     * sends 5 and 2 for the first two counters.
     */
    public void setActivity(int more_three, int more_once, int short_story, int question_test, final Activity _activity) {
        JSONObject object = null;
        try {
            object = new JSONObject(SettingsManager.getInstance(_activity).getStringValue("ACTIVITY_OBJECT"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (more_three < 0) more_three = Utils.getAttributeInt(object, NameStrings.activity_enroll_more_three, 0);
        if (more_once < 0) more_once = Utils.getAttributeInt(object, NameStrings.activity_enroll_once, 0);
        if (short_story < 0) short_story = Utils.getAttributeInt(object, NameStrings.activity_short_story, 0);
        if (question_test < 0) question_test = Utils.getAttributeInt(object, NameStrings.activity_solve_tests, 0);

        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        params.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_activity).getStringValue("savedEmailLogin")));
        params.addElement(new WebRequestParam("code", SettingsManager.getInstance(_activity).getStringValue("activeCode")));
        params.addElement(new WebRequestParam(NameStrings.activity_enroll_more_three, String.valueOf(more_three)));
        params.addElement(new WebRequestParam(NameStrings.activity_enroll_once, String.valueOf(more_once)));
        params.addElement(new WebRequestParam(NameStrings.activity_short_story, String.valueOf(short_story)));
        params.addElement(new WebRequestParam(NameStrings.activity_solve_tests, String.valueOf(question_test)));
        // The values actually sent are kept here so they can be written locally once the server
        // confirms them.
        final JSONObject saved = new JSONObject();
        try {
            saved.put(NameStrings.activity_enroll_more_three, more_three).put(NameStrings.activity_enroll_once, more_once)
                    .put(NameStrings.activity_short_story, short_story).put(NameStrings.activity_solve_tests, question_test);
        } catch (JSONException e) {
        }
        WebRequest request = new WebRequest(_API_set_activity, RequestSender._POST, _activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                sender.dismisWaitDialog();
                // Only an exact "true" reply commits the new counters; any other reply leaves
                // ACTIVITY_OBJECT as it was, so local counters follow what the server accepted.
                if (text == null || text.compareTo("true") != 0)
                    return;
                SettingsManager.getInstance(_activity).saveString("ACTIVITY_OBJECT", saved.toString());
            }
        }, params);
        request.showWaitDialog();
        request.start();
    }

    /**
     * Fetches one content table with the stored login and saves it through the given TableSaver.
     * It posts synchronously and then calls the listener itself, so it must be called off the UI
     * thread. Without a saved login it returns before any request.
     */
    private void makeRequest(String api, final Activity activity, final String key, final TableSaver tableSaver) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.newInstance(activity);
        String uname = sm.getStringValue("savedEmailLogin");
        if (uname == null || uname.length() <= 0)
            return;
        params.addElement(new WebRequestParam("phone", uname));
        params.addElement(new WebRequestParam("code", SettingsManager.getInstance(activity).getStringValue("activeCode")));
        WebRequest request = new WebRequest(api, RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                if (text == null || text.length() <= 0) {
                    // During the splash no wait dialog was shown, so none is dismissed.
                    if (Splash._Instance == null)
                        sender.dismisWaitDialog();
                    Utils.showMessage(activity.getString(R.string.internet_error), activity);
                    return;
                }
                // With a TableSaver in _tag, the result goes to it and the method ends; the
                // SmalTableInfo branch below runs only when makeRequest was given a null
                // tableSaver, and it stores the raw text under the key.
                if (sender._tag != null) {
                    ((TableSaver) sender._tag).saveUrlResult(text);
                    if (Splash._Instance == null)
                        sender.dismisWaitDialog();
                    return;
                }


                Vector<SmalTableInfo> items = SmalTableController.getInstance(activity).getItem(key, null, null);
                SmalTableInfo info = new SmalTableInfo();
                if (items != null && items.size() > 0) {
                    info = items.elementAt(0);
                    info._fieldsValues = text;
                    SmalTableController controller = new SmalTableController(activity);
                    controller.update(info);
                } else {
                    info._tableName = key;
                    info._fieldsValues = text;
                    SmalTableController controller = new SmalTableController(activity);
                    controller.insertSimple(info);
                }
            }
        }, params);
        request._tag = tableSaver;
        // A null response becomes a null body, which the listener reports as an internet error;
        // the cookie argument is always passed empty.
        String[] response = request.postUrl();
        String body = response == null ? null : response[0];
        String cookie = "";
        if (Splash._Instance == null)
            request.showWaitDialog();
        request.gotResponse(request, body, cookie);
    }

    /**
     * Sends the whole settings set in one asynchronous post. Each flag is sent as "true" when its
     * stored string is non-empty, whatever it holds, and as "false" otherwise.
     */
    public void updateSettings(final Context context) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.getInstance(context);
        params.add(new WebRequestParam("mobile", sm.getStringValue("savedEmailLogin")));
        params.add(new WebRequestParam("code", sm.getStringValue("activeCode")));
        params.add(new WebRequestParam(NameStrings.settings_time_interval, sm.getStringValue(NameStrings.settings_time_interval)));
        String value = sm.getStringValue(NameStrings.settings_show_random);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_show_random, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_show_random, "false"));

        value = sm.getStringValue(NameStrings.settings_From2Words);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_From2Words, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_From2Words, "false"));

        value = sm.getStringValue(NameStrings.settings_FromExpressions);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromExpressions, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromExpressions, "false"));

        value = sm.getStringValue(NameStrings.settings_FromFavorites);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromFavorites, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromFavorites, "false"));

        value = sm.getStringValue(NameStrings.settings_FromGrammar);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromGrammar, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromGrammar, "false"));

        value = sm.getStringValue(NameStrings.settings_FromEPT);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromEPT, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromEPT, "false"));

        value = sm.getStringValue(NameStrings.settings_FromMSRT);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromMSRT, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromMSRT, "false"));

        value = sm.getStringValue(NameStrings.settings_FromKonkur);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromKonkur, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromKonkur, "false"));

        value = sm.getStringValue(NameStrings.settings_FromMHLE);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromMHLE, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromMHLE, "false"));

        value = sm.getStringValue(NameStrings.settings_FromVocab);
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.settings_FromVocab, "true"));
        else
            params.add(new WebRequestParam(NameStrings.settings_FromVocab, "false"));

        // Range and bound values are sent exactly as stored, with no check for null or empty.
        params.add(new WebRequestParam(NameStrings.settings_question_range, sm.getStringValue(NameStrings.settings_question_range)));
        params.add(new WebRequestParam(NameStrings.settings_from1, sm.getStringValue(NameStrings.settings_from1)));
        params.add(new WebRequestParam(NameStrings.settings_from2, sm.getStringValue(NameStrings.settings_from2)));
        params.add(new WebRequestParam(NameStrings.settings_to1, sm.getStringValue(NameStrings.settings_to1)));
        params.add(new WebRequestParam(NameStrings.settings_to2, sm.getStringValue(NameStrings.settings_to2)));

        value = sm.getStringValue("SHOW_SCREEN_DIALOG");
        if (value != null && value.length() > 0)
            params.add(new WebRequestParam(NameStrings.view_as_popup, "true"));
        else
            params.add(new WebRequestParam(NameStrings.view_as_popup, "false"));

        WebRequest request = new WebRequest(_API_UPDATE_SETTINGS, RequestSender._POST, context, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // optBoolean defaults to false, so a reply without "err" changes nothing; an
                    // "err" of true logs the user out and finishes the activity when the context
                    // is one. Unparsable replies are ignored.
                    boolean status = jsonObject.optBoolean("err");
                    if (!status)
                        return;

                    Utils.logout(context);
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                } catch (JSONException e) {
                }
            }
        }, params);

        request.start();
    }

    /**
     * Records the add as a pending favorite first, then posts it; the pending row is deleted only
     * when the server replies exactly "true", so failed or unanswered calls stay queued for
     * syncFavorites.
     */
    public void addFavorite(String id, final Context activity, int level) {

        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.newInstance(activity);
        String uname = sm.getStringValue("savedEmailLogin");
        // Without a login neither the request nor the pending row is created.
        if (uname == null || uname.length() <= 0)
            return;

        new SmalTableController(activity).addTempFavorite(id, level, "add");

        // Level to type: 1 and 2 are questions, 3 two-words, 4 expression, 8 grammar; any other
        // level sends no type parameter.
        if (level == 1 || level == 2)
            params.addElement(new WebRequestParam("type", "question"));
        else if (level == 4)
            params.addElement(new WebRequestParam("type", "expression"));
        else if (level == 8)
            params.addElement(new WebRequestParam("type", "grammar"));
        else if (level == 3)
            params.addElement(new WebRequestParam("type", "two-words"));

        params.addElement(new WebRequestParam(NameStrings.item_id, id));
        params.addElement(new WebRequestParam("mobile", uname));
        params.addElement(new WebRequestParam("code", SettingsManager.getInstance(activity).getStringValue("activeCode")));
        WebRequest request = new WebRequest("https://api.langapp.example/mapi/bookmark/set", RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                if (text == null || text.compareTo("true") != 0) {
                    return;
                }
                // The id is read back from _tag, which is set just before start.
                String id = sender._tag.toString();
                new SmalTableController(activity).deleteTempFavorite(id);
            }
        }, params);

        request._tag = id;
        request.start();
    }

    /**
     * Same pending-then-confirm pattern as addFavorite, with the pending row marked "delete" and
     * level 0; the server receives the id as "id" rather than item_id.
     */
    public void removeFavorite(String id, final Activity activity) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.newInstance(activity);
        String uname = sm.getStringValue("savedEmailLogin");
        if (uname == null || uname.length() <= 0)
            return;
        new SmalTableController(activity).addTempFavorite(id, 0, "delete");
        params.addElement(new WebRequestParam("id", id));
        params.addElement(new WebRequestParam("mobile", uname));
        params.addElement(new WebRequestParam("code", SettingsManager.getInstance(activity).getStringValue("activeCode")));
        WebRequest request = new WebRequest(_API_bookmark_remove, RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                if (text == null || text.compareTo("true") != 0)
                    return;
                String id = sender._tag.toString();
                new SmalTableController(activity).deleteTempFavorite(id);
            }
        }, params);

        request._tag = id;
        request.start();
    }

    /**
     * Replays each pending favorite: rows typed "add" go through addFavorite with their saved
     * level, and any other type goes through removeFavorite; rows without an id are skipped.
     */
    public void syncFavorites(Activity _activity) {
        Vector<SmalTableInfo> items = SmalTableController.getInstance(_activity).getTempFavorites();
        if (items == null || items.size() <= 0)
            return;
        for (SmalTableInfo smalTableInfo : items) {
            String id = Utils.getAttribute(smalTableInfo._fieldsValuesObject, "id");
            String type = Utils.getAttribute(smalTableInfo._fieldsValuesObject, "type");
            if (id == null || id.length() <= 0)
                continue;
            if (type.compareTo("add") == 0) {
                int level = Utils.getAttributeInt(smalTableInfo._fieldsValuesObject, "level");
                addFavorite(id, _activity, level);
            } else
                removeFavorite(id, _activity);
        }
    }

    /**
     * Fetches the profile and stores its purchased levels and raw text ("rud"). It also finishes a
     * purchase started by buy: the pending level in BUY_HAS_CALLED is read and then cleared, so
     * the follow-up fetch runs once.
     */
    public void getInfo(final Activity _MainPage) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.newInstance(_MainPage);
        params.add(new WebRequestParam("mobile", sm.getStringValue("savedEmailLogin")));
        params.add(new WebRequestParam("code", sm.getStringValue("activeCode")));
        WebRequest request = new WebRequest(_API_PROFILE_GET, 1, _MainPage, new WebRequest.ResponseListener() {
            @Override
            public void gotResponse(RequestSender sender, String text) {
                try {
                    JSONObject myJson = new JSONObject(text);
                    String buyLevels = Utils.getAttribute(myJson, "levels");

                    String buyCalled = SettingsManager.newInstance(sender.getContext()).getStringValue("BUY_HAS_CALLED");
                    SettingsManager.newInstance(sender.getContext()).saveString("BUY_HAS_CALLED", "");
                    ConfigurationUtils.setSharedPreferenceValue(_MainPage, "levels", buyLevels);
                    SettingsManager.newInstance(_MainPage).saveString("rud", text);

                    // If the pending level now appears in the levels string, its content is
                    // loaded: 1 or 2 fetch questions, with the level kept in BUY_HAS_CALLEDx for
                    // the test list; 5 stories; 4 expressions; 3 two-words. Other levels do
                    // nothing.
                    int buy = Convertor.toInt32(buyCalled);
                    if (buyLevels.contains(buyCalled) && (buy == Convertor.toInt32("1") || buy == Convertor.toInt32("2"))) {
                        SettingsManager.getInstance(sender.getContext()).saveString(NameStrings.BUY_HAS_CALLEDx, String.valueOf(buy));
                        getQuestions(_MainPage);
                    } else if (buyLevels.contains(buyCalled) && buy == 5)
                        loadStories(_MainPage);
                    else if (buyLevels.contains(buyCalled) && buy == 4) //Expressions
                        makeRequest(_API_fetchExpression, _MainPage, "FETCH_expression", ExpressionsController.getInstance(_MainPage));
                    else if (buyLevels.contains(buyCalled) && buy == 3) //two-words
                        makeRequest(_API_fetchTwoWord, _MainPage, "FETCH_two_word", TwoWordsController.getInstance(_MainPage));


                } catch (JSONException e) {
                }
            }
        }, params);

        request.start();
    }

    /**
     * Asynchronous fetch of the full question set under the shared progress dialog; on success the
     * menu is refreshed and the test list for the level in BUY_HAS_CALLEDx is shown.
     */
    private void getQuestions(final Activity activity) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.newInstance(activity);
        String uname = sm.getStringValue("savedEmailLogin");
        if (uname == null || uname.length() <= 0)
            return;
        params.addElement(new WebRequestParam("phone", uname));
        params.addElement(new WebRequestParam("code", SettingsManager.newInstance(activity).getStringValue("activeCode")));
        WebRequest request = new WebRequest(_API_fetchQuestions, RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                if (text == null || text.length() <= 0) {
                    dismissWaitDialog();
                    Utils.showMessage(activity.getString(R.string.internet_error), activity);
                    return;
                }
                QuestionsController qCon = QuestionsController.getInstance(activity);
                qCon.saveUrlResult(text);
                // Menu and fragment changes are posted to the UI thread because the listener may
                // run on another thread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (MainActivity.class.isAssignableFrom(activity.getClass())) {
                            ((MainActivity) activity).refreshMnu();
                            ((MainActivity) activity).addFragmentOnce(new TestListFragment((BaseActivity) activity, SettingsManager.getInstance(activity).getStringValue(NameStrings.BUY_HAS_CALLEDx)), "");
                        }
                    }
                });
                dismissWaitDialog();
            }
        }, params);
        // The dialog is requested before the request starts, and showWaitDialog also hands its
        // progress bar to QuestionsController for the save.
        showWaitDialog(activity);
        request.start();
    }

    /**
     * Fire-and-forget fetch of level-one questions; an empty reply is ignored, and no dialog or
     * error message is shown.
     */
    public void getLevel1Questions(final Activity activity) {
        Vector<WebRequestParam> params = new Vector<WebRequestParam>();
        SettingsManager sm = SettingsManager.newInstance(activity);
        String uname = sm.getStringValue("savedEmailLogin");
        if (uname == null || uname.length() <= 0)
            return;
        params.addElement(new WebRequestParam("phone", uname));
        params.addElement(new WebRequestParam("code", SettingsManager.newInstance(activity).getStringValue("activeCode")));
        WebRequest request = new WebRequest(_API_fetchQuestionsLevel1, RequestSender._POST, activity, new WebRequest.ResponseListener() {

            @Override
            public void gotResponse(RequestSender sender, String text) {
                if (text == null || text.length() <= 0) {
                    return;
                }
                QuestionsController qCon = QuestionsController.getInstance(activity);
                qCon.saveQuestionLevelOne(text);
            }
        }, params);
        request.start();
    }

    /**
     * Closes the shared static dialog; does nothing if none was ever created.
     */
    protected void dismissWaitDialog() {
        if (_ProgressDialog != null)
            _ProgressDialog.dismiss();
    }

    /**
     * The context must be an Activity, since the work is posted to its UI thread through a cast.
     */
    private void showWaitDialog(final Context _Activity) {
        if (_Activity == null)
            return;
        ((Activity) _Activity).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A dialog still on screen is reused; a missing or hidden one is replaced by a new
                // one bound to this context.
                if (_ProgressDialog == null || !_ProgressDialog.isShowing()) {
                    _ProgressDialog = new ProgressDialog(_Activity);
                }
                _ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // Gives QuestionsController the dialog's progress bar so a later save can report
                // progress in it.
                QuestionsController.getInstance(_Activity)._progressBar = _ProgressDialog.getProgressBar();
                _ProgressDialog.setCanceledOnTouchOutside(false);
                _ProgressDialog.show();
            }
        });
    }

    /**
     * Returns true at once when the level is owned; otherwise it shows a price or contact message
     * and returns false, and the purchase starts only from the OK button. Prices by level: 0
     * course, 3 two-words, 4 expressions, 5 story, 6 no price ("-1"); other levels keep an empty
     * price string.
     */
    public static boolean checkLevel(final String levelId, final BaseActivity _MainPage) {
        if (checkJustLevel(levelId, _MainPage)) {
        } else {
            int level = Convertor.toInt32(levelId);
            String price = "";
            if (level == 0)
                price = SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_course);
            else if (level == 4) // Expressions
                price = SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_expressions);
            else if (level == 5) // story
                price = SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_story);
            else if (level == 3) // two word
                price = SettingsManager.newInstance(_MainPage).getStringValue(NameStrings.package_price_two_words);
            else if (level == 6)
                price = "-1";

            // The "-1" marker shows a fixed message whose OK button only closes the dialog.
            if (price.equals("-1"))
                _MainPage.showMessageBox("جهت فعال‌سازی این قسمت با مدیریت اپلیکیشن تماس حاصل فرمایید.", "", new OnOkDialogListener() {

                    @Override
                    public void onOkClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
            else {
                // The stored price is formatted as currency, turned into Persian digits and
                // followed by the tomans label, then put where "x" occurs in msg_buy_x;
                // String.replace swaps every "x" in that text.
                price = StringUtils.getPersianNumber(Convertor.toCurrency(price)) + " " + _MainPage.getString(R.string.tomans);
                _MainPage.showMessageBox(_MainPage.getString(R.string.msg_buy_x).replace("x", price), "", new OnOkDialogListener() {

                    @Override
                    public void onOkClick(Dialog dialog) {
                        buy(_MainPage, levelId);
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Substring test on the "levels" preference, e.g. "4" is found in any value containing "4"; a
     * null or empty value owns nothing.
     */
    public static boolean checkJustLevel(String levelId, BaseActivity _MainPage) {
        String myLevels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
        if (myLevels != null && myLevels.length() > 0 && myLevels.contains(levelId))
            return true;
        return false;
    }

    /**
     * Fills the payment path with the saved login and the level, records the level in
     * BUY_HAS_CALLED for getInfo, and opens the page in a Custom Tab.
     */
    public static void buy(BaseActivity _MainPage, String level) {
        String url = _API_START_PAY
                .replace(":phone", SettingsManager.newInstance(_MainPage).getStringValue("savedEmailLogin"))
                .replace(":level", level);

        CustomTabsIntent.Builder webViewIntent = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = webViewIntent.build();

        webViewIntent.setToolbarColor(_MainPage.getResources().getColor(R.color.status_bar_bg));
        webViewIntent.setSecondaryToolbarColor(_MainPage.getResources().getColor(R.color.status_bar_bg));
        // Saved before launching, so the pending level is already recorded when the user comes
        // back from the payment page.
        SettingsManager.newInstance(_MainPage).saveString("BUY_HAS_CALLED", level);
        customTabsIntent.launchUrl(_MainPage, Uri.parse(url));
    }
}
