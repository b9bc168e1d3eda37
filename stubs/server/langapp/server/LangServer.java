/*
 * Stand-in for the app's server (all eight of its host names): it runs in-process on 127.0.0.1,
 * port 80 (http) and 443 (https), and does the server's work on the data it holds. Content gets
 * in through the add... methods; accounts, profiles, marks, bookmarks and the rest are kept as the
 * app sends them. Billing answers unpaid: packages change only through grantLevels.
 */
package langapp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LangServer implements HttpHandler {

    private static LangServer instance;

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized LangServer start() {
        if (instance == null) {
            instance = new LangServer();
            try {
                instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("The server stand-in could not start", e);
            }
        }
        return instance;
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // Without the server.keyStore property, only plain http on port 80 is served here. The
        // app's https addresses then get no answer, unlike the real hosts.
        String store = System.getProperty("server.keyStore");
        if (store == null)
            return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    // ---------------------------------------------------------------- data

    private final Random random = new Random();
    private long stamp;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codesSent = new HashMap<>();
    private final Map<String, String> stamps = new HashMap<>();
    private final Map<String, String> prices = new HashMap<>();
    private final List<JSONObject> questions = new ArrayList<>();
    private final Map<Integer, List<JSONObject>> extras = new HashMap<>();
    private final List<JSONObject> lessons = new ArrayList<>();
    private final List<JSONObject> complementary = new ArrayList<>();
    private final List<JSONObject> sounds = new ArrayList<>();
    private final Map<String, JSONArray> stories = new LinkedHashMap<>();
    private final Map<String, JSONObject> storyTexts = new HashMap<>();
    private final Map<String, String> storyDates = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final List<JSONObject> workouts = new ArrayList<>();
    private final List<String> categories = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> crashReports = new ArrayList<>();
    private final List<String> feedbacks = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String appVersion = "3.5";
    private boolean updateEnabled;
    private String updatePath = "";
    private String shareText = "";
    private int nextId = 1000;
    private volatile boolean down;

    /** One account, keyed by its phone number. */
    public static class User {
        public final String phone;
        public String code = "";
        public String levels = "";
        public JSONObject profile = new JSONObject();
        public JSONObject settings = new JSONObject();
        public final List<String[]> marks = new ArrayList<>();
        public final List<String[]> storyMarks = new ArrayList<>();
        public final Map<String, String> bookmarks = new LinkedHashMap<>();
        public final int[] activity = new int[4];
        public final List<JSONObject> enrolls = new ArrayList<>();
        public JSONObject courseRequest;
        public long credit;
        public String pushToken = "";
        public String photo = "";

        User(String phone) {
            this.phone = phone;
        }
    }

    private LangServer() {
        reset();
    }

    /** Forgets every account and all content. */
    public synchronized void reset() {
        down = false;
        users.clear();
        codesSent.clear();
        questions.clear();
        extras.clear();
        lessons.clear();
        complementary.clear();
        sounds.clear();
        stories.clear();
        storyTexts.clear();
        storyDates.clear();
        messages.clear();
        workouts.clear();
        categories.clear();
        files.clear();
        crashReports.clear();
        feedbacks.clear();
        requests.clear();
        stamps.clear();
        prices.clear();
        for (String name : new String[]{"question", "expression", "two_word", "grammar", "story",
                "notification_sound", "free_lesson", "question_complementary", "app"})
            touch(name);
        String[][] defaults = {{"gold", "250000"}, {"silver", "150000"}, {"course", "900000"}, {"story", "50000"},
                {"two_words", "40000"}, {"expressions", "40000"}, {"collocation", "60000"}};
        for (String[] price : defaults)
            prices.put(price[0], price[1]);
        appVersion = "3.5";
        updateEnabled = false;
        updatePath = "";
        shareText = "";
    }

    private void touch(String table) {
        stamps.put(table, String.format("%013d", ++stamp));
    }

    private synchronized User user(String phone) {
        User user = users.get(phone);
        if (user == null) {
            user = new User(phone);
            users.put(phone, user);
        }
        return user;
    }

    /** The account for a phone and code that belong together, or null. */
    private synchronized User signedIn(Map<String, String> p, String phoneKey) {
        User user = users.get(p.get(phoneKey));
        if (user == null || user.code.length() == 0 || !user.code.equals(p.get("code")))
            return null;
        return user;
    }

    // ------------------------------------------------- what tests and the example call

    /** An account that has already signed in with the given code. */
    public synchronized User addUser(String phone, String code, String name) {
        User user = user(phone);
        user.code = code;
        put(user.profile, "name", name);
        return user;
    }

    public synchronized User getUser(String phone) {
        return users.get(phone);
    }

    /** The code that send_code_phone "sent" to this phone by writing it to the log. */
    public synchronized String sentCode(String phone) {
        return codesSent.get(phone);
    }

    /** What billing would do once paid: the packages this account holds, e.g. "1,5". */
    public synchronized void grantLevels(String phone, String levels) {
        user(phone).levels = levels;
    }

    public synchronized String addQuestion(int level, int lesson, String question, String answer, String sound1, String sound2) {
        JSONObject item = item(question, answer, sound1, sound2);
        put(item, "lev", level);
        put(item, "les", lesson);
        questions.add(item);
        touch("question");
        return item.optString("_id");
    }

    /** Expressions (4), two-word verbs (3) or grammars (8). */
    public synchronized String addExtra(int level, String question, String answer, String sound1, String sound2) {
        JSONObject item = item(question, answer, sound1, sound2);
        List<JSONObject> list = extras.get(level);
        if (list == null)
            extras.put(level, list = new ArrayList<>());
        list.add(item);
        touch(level == 4 ? "expression" : level == 3 ? "two_word" : "grammar");
        return item.optString("_id");
    }

    /** A lesson row of a package (101-105): a flash card, or with type 2 a reading. */
    public synchronized String addLesson(int level, int lesson, String question, String answer, String sound1, String sound2,
                                         String title, JSONArray content, String image, int type) {
        JSONObject item = item(question, answer, sound1, sound2);
        put(item, "lev", level);
        put(item, "les", lesson);
        put(item, "t", title);
        put(item, "c", content == null ? "" : content.toString());
        put(item, "i", image);
        put(item, "ty", type);
        lessons.add(item);
        touch("free_lesson");
        String id = item.optString("_id");
        storyDates.put(id, today());
        return id;
    }

    /** The text a reading or complementary step is fetched as, by its id. */
    public synchronized void setStoryText(String id, JSONArray items, String date) {
        JSONObject text = new JSONObject();
        put(text, "content", items);
        storyTexts.put(id, text);
        storyDates.put(id, date);
    }

    public synchronized void addComplementary(int level, int lesson, int type, String title, String text,
                                              JSONArray content, String sound, String image) {
        JSONObject item = new JSONObject();
        put(item, "level", level);
        put(item, "lesson", lesson);
        put(item, "type", type);
        put(item, "title", title);
        put(item, "text", text);
        put(item, "content", content == null ? "" : content.toString());
        put(item, "sound", sound);
        put(item, "image", image);
        complementary.add(item);
        touch("question_complementary");
    }

    public synchronized String addNotificationSound(String title, String fileName, byte[] data) {
        JSONObject item = new JSONObject();
        String id = String.valueOf(nextId++);
        put(item, "_id", id);
        put(item, "title", title);
        put(item, "sound", fileName);
        put(item, "url", "https://api.lessons.example/cdn/static/sound/" + fileName);
        put(item, "createdAt", today());
        sounds.add(item);
        files.put("sound/" + fileName, data);
        touch("notification_sound");
        return id;
    }

    /** A story of a read-and-listen group, with its paragraphs, sound and image. */
    public synchronized String addStory(String group, String title, JSONArray paragraphs, String sound, String image) {
        String id = String.valueOf(nextId++);
        JSONObject story = new JSONObject();
        put(story, "id", id);
        put(story, "title", title);
        put(story, "content", id);
        put(story, "sound", sound);
        JSONObject picture = new JSONObject();
        put(picture, "name", image);
        JSONObject size = new JSONObject();
        put(size, "w", 100);
        put(size, "h", 60);
        put(picture, "size", size);
        put(story, "image", picture);
        JSONArray list = stories.get(group);
        if (list == null)
            stories.put(group, list = new JSONArray());
        list.put(story);
        setStoryText(id, paragraphs, today());
        touch("story");
        return id;
    }

    public synchronized void addMessage(String title, String message, String date, String contentId) {
        JSONObject item = new JSONObject();
        put(item, "title", title);
        put(item, "message", message);
        put(item, "date", date);
        put(item, "content_id", contentId);
        messages.add(item);
    }

    public synchronized void addWorkout(String title, String description) {
        JSONObject item = new JSONObject();
        put(item, "title", title);
        put(item, "description", description);
        workouts.add(item);
    }

    public synchronized void addCategory(String title) {
        categories.add(title);
    }

    /** A file under cdn/static/images or cdn/static/sound, e.g. "images/a.png". */
    public synchronized void addFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized void setAppUpdate(String version, boolean enabled, String path) {
        appVersion = version;
        updateEnabled = enabled;
        updatePath = path;
        touch("app");
    }

    public synchronized void setShareText(String text) {
        shareText = text;
    }

    public synchronized void setActivity(String phone, int tests, int enrollMany, int stories, int enrollOnce) {
        int[] activity = user(phone).activity;
        activity[0] = tests;
        activity[1] = enrollMany;
        activity[2] = stories;
        activity[3] = enrollOnce;
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The paths asked for, in order, e.g. "fetch/questions". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /** While down, every request gets an error with no body, as when the server can't be reached. */
    public void setDown(boolean down) {
        this.down = down;
    }

    // ---------------------------------------------------------------- serving

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replace("/mapi/../", "/");
            if (path.startsWith("/mapi/"))
                path = path.substring(6);
            else if (path.startsWith("/"))
                path = path.substring(1);
            byte[] body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), p);
            if (type != null && type.startsWith("multipart/form-data"))
                multipart(body, type.substring(type.indexOf("boundary=") + 9), p, uploads);
            else
                parse(new String(body, StandardCharsets.UTF_8), p);
            requests.add(path);
            if (down)
                send(exchange, 503, "text/plain", new byte[0]);
            else
                answer(exchange, path, p, uploads);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Form fields as the app sends them: split on "&" and the first "=", nothing decoded. */
    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.length() == 0)
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0)
                continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, head).contains("filename="))
                files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
            else
                fields.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, String path, Map<String, String> p, Map<String, byte[]> uploads) throws Exception {
        if (path.startsWith("cdn/static/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(path.substring("cdn/static/".length()));
            }
            if (data == null)
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "application/octet-stream", data);
            return;
        }
        if (path.startsWith("buy/buy_level/")) {
            html(exchange, "<html><head><meta http-equiv=\"refresh\" content=\"0; url=/mapi/buy/failed_pay\"></head>"
                    + "<body dir=\"rtl\"><p>پرداخت انجام نشد؛ بسته فعال نشد.</p></body></html>");
            return;
        }
        if (path.equals("buy/failed_pay")) {
            html(exchange, "<html><body dir=\"rtl\"><p>پرداخت انجام نشد.</p></body></html>");
            return;
        }
        if (path.equals("help_a")) {
            html(exchange, "<html><body dir=\"rtl\"><h3>راهنما</h3><p>از منوی کناری بخش‌های برنامه را باز کنید.</p></body></html>");
            return;
        }
        if (path.startsWith("content/search/")) {
            String keyword = URLDecoder.decode(path.substring("content/search/".length()), "UTF-8");
            JSONArray found = new JSONArray();
            synchronized (this) {
                for (String title : categories)
                    if (title.contains(keyword))
                        found.put(new JSONObject().put("cat_title", title));
            }
            text(exchange, found.toString());
            return;
        }
        if (path.startsWith("fetch/workouts/")) {
            synchronized (this) {
                text(exchange, new JSONArray(workouts).toString());
            }
            return;
        }
        if (path.equals("fetch/stories")) {
            zip(exchange, storiesZip(p));
            return;
        }
        if (path.equals("fetch/story")) {
            zip(exchange, storyZip(p.get("id")));
            return;
        }
        text(exchange, api(path, p, uploads));
    }

    private synchronized String api(String path, Map<String, String> p, Map<String, byte[]> uploads) throws JSONException {
        User user = signedIn(p, p.containsKey("mobile") ? "mobile" : "phone");
        switch (path) {
            case "api_last_update":
                return lastUpdate().toString();
            case "send_code_phone": {
                String phone = p.containsKey("mobile") ? p.get("mobile") : p.get("email");
                String code = String.valueOf(10000 + random.nextInt(90000));
                codesSent.put(phone, code);
                System.out.println("[server stand-in] activation code for " + phone + ": " + code);
                return new JSONObject().put(p.containsKey("mobile") ? "success" : "send_email", phone != null).toString();
            }
            case "get_phone": {
                String phone = p.get("mobile");
                String code = codesSent.get(phone);
                if (code == null || !code.equals(p.get("code")))
                    return new JSONObject().put("success", false).put("msg", "کد فعال‌سازی درست نیست").toString();
                User signed = user(phone);
                signed.code = code;
                return new JSONObject().put("success", true).put("settings", signed.settings).toString();
            }
            case "profile/get":
                if (user == null)
                    return new JSONObject().put("err", true).toString();
                return profile(user).toString();
            case "profile/update":
                if (user == null)
                    return new JSONObject().put("err", true).toString();
                for (String key : new String[]{"name", "age", "city", "education", "province", "sex", "firstname", "lastname", "address"})
                    if (p.containsKey(key))
                        user.profile.put(key, p.get(key));
                return profile(user).toString();
            case "profile/photo": {
                user = signedIn(p, "phone");
                byte[] photo = uploads.get("file[]");
                if (user == null || photo == null)
                    return "null";
                user.photo = "profile_" + user.phone + "_" + (nextId++) + ".jpg";
                files.put("images/" + user.photo, photo);
                return new JSONObject().put("photo", user.photo).toString();
            }
            case "profile/updateSettings":
                // A phone whose code is not the signed-in one is a stale session; no phone is none.
                if (user == null)
                    return new JSONObject().put("err", !noPhone(p.get("mobile"))).toString();
                for (Map.Entry<String, String> entry : p.entrySet())
                    if (entry.getKey().startsWith("settings_") || entry.getKey().equals("view_as_popup"))
                        user.settings.put(entry.getKey(), entry.getValue());
                return new JSONObject().put("err", false).toString();
            case "log/get": {
                JSONArray marks = new JSONArray();
                if (user != null)
                    for (String[] mark : user.marks)
                        marks.put(new JSONObject().put("q", mark[0]).put("d", mark[1].replace('/', '-') + " 10:00:00"));
                return marks.toString();
            }
            case "log/save":
            case "log/story": {
                if (user == null || p.get("log") == null)
                    return "false";
                String[] parts = p.get("log").split(";");
                for (int i = 0; i + 1 < parts.length; i += 2)
                    (path.equals("log/save") ? user.marks : user.storyMarks).add(new String[]{parts[i], parts[i + 1]});
                return "true";
            }
            case "log/story/get": {
                JSONArray log = new JSONArray();
                if (user != null)
                    for (String[] mark : user.storyMarks)
                        log.put(new JSONObject().put("story", mark[0]));
                return log.toString();
            }
            case "bookmark/get": {
                JSONArray marks = new JSONArray();
                if (user != null)
                    for (String id : user.bookmarks.keySet())
                        marks.put(new JSONObject().put("item_id", id));
                return marks.toString();
            }
            case "bookmark/set":
                if (user == null)
                    return "false";
                user.bookmarks.put(p.get("item_id"), p.containsKey("type") ? p.get("type") : "");
                return "true";
            case "bookmark/remove":
                if (user == null)
                    return "false";
                user.bookmarks.remove(p.get("id"));
                return "true";
            case "crash/report":
                crashReports.add(p.get("log"));
                return "true";
            case "user/app/activity/get": {
                JSONObject activity = new JSONObject();
                int[] values = user == null ? new int[4] : user.activity;
                for (int i = 0; i < 4; i++)
                    activity.put("activity" + (i + 1), values[i]);
                return activity.toString();
            }
            case "user/app/activity/set":
                if (user == null)
                    return "false";
                for (int i = 0; i < 4; i++)
                    user.activity[i] = Integer.parseInt(p.get("activity" + (i + 1)));
                return "true";
            case "notification/log":
                return user == null ? "[]" : new JSONArray(messages).toString();
            case "enroll":
                if (user == null || p.get("fullName") == null || p.get("phoneNumber") == null)
                    return "false";
                user.enrolls.add(new JSONObject().put("name", p.get("fullName")).put("status", 1)
                        .put("recommendedUserPhone", p.get("phoneNumber")));
                return "true";
            case "enroll/get":
                return user == null ? "[]" : new JSONArray(user.enrolls).toString();
            case "feedback":
            case "support":
                if (p.get("comment") == null || p.get("comment").length() == 0)
                    return "false";
                feedbacks.add(path + ":" + p.get("comment"));
                return "true";
            case "course_request/check":
                return user == null || user.courseRequest == null ? "{}" : user.courseRequest.toString();
            case "course_request":
                if (user == null)
                    return "false";
                user.courseRequest = new JSONObject();
                for (String key : new String[]{"fullName", "nationalNumber", "phoneNumber", "address"})
                    user.courseRequest.put(key, p.get(key));
                return user.courseRequest.toString();
            case "credits/myCredits":
                user = signedIn(p, "email");
                return user == null ? "0" : String.valueOf(user.credit);
            case "credits/charge":
                user = signedIn(p, "email");
                return user == null ? "" : "<html><body dir=\"rtl\"><a href=\"https://api.learnapp.example/mapi/buy/buy_level/"
                        + user.phone + "/credit\">پرداخت " + p.get("price") + " تومان</a></body></html>";
            case "gcm_register":
                if (user == null)
                    return "false";
                user.pushToken = p.get("regId");
                return "true";
            case "fetch/questions": {
                JSONArray held = new JSONArray();
                if (user != null)
                    for (JSONObject question : questions)
                        if (holds(user, question.optString("lev")))
                            held.put(question);
                return held.toString();
            }
            case "fetch/questions_level_one": {
                JSONArray sample = new JSONArray();
                for (JSONObject question : questions)
                    if (question.optInt("lev") == 1 && question.optInt("les") == 1)
                        sample.put(question);
                return sample.toString();
            }
            case "fetch/expressions":
                return extras(4, user).toString();
            case "fetch/two_words":
                return extras(3, user).toString();
            case "fetch/grammars":
                return extras(8, user).toString();
            case "fetch/lessons":
                return new JSONArray(lessons).toString();
            case "fetch/questions/complementary":
                return new JSONArray(complementary).toString();
            case "fetch/notification_sound":
                return new JSONArray(sounds).toString();
            case "fetch/story/last_update": {
                String date = storyDates.get(p.get("id"));
                return date == null ? "" : "\"" + date + "\"";
            }
            default:
                return "";
        }
    }

    /** The app sends a missing phone as "" or as the text "null". */
    private static boolean noPhone(String phone) {
        return phone == null || phone.length() == 0 || phone.equals("null");
    }

    private static boolean holds(User user, String level) {
        for (String held : user.levels.split(","))
            if (held.trim().equals(level))
                return true;
        return false;
    }

    /** Expressions and two-word verbs go to their buyers; grammars are free. */
    private JSONArray extras(int level, User user) {
        JSONArray list = new JSONArray();
        List<JSONObject> items = extras.get(level);
        if (items != null && (level == 8 || (user != null && holds(user, String.valueOf(level)))))
            for (JSONObject item : items)
                list.put(item);
        return list;
    }

    private JSONObject profile(User user) throws JSONException {
        JSONObject profile = new JSONObject(user.profile.toString());
        profile.put("levels", user.levels);
        profile.put("photo", user.photo);
        if (!profile.has("city"))
            profile.put("city", "null");
        return profile;
    }

    private JSONObject lastUpdate() throws JSONException {
        JSONObject update = new JSONObject();
        update.put("long_question_table_update", stamps.get("question"));
        update.put("long_expression_table_update", stamps.get("expression"));
        update.put("long_two_word_table_update", stamps.get("two_word"));
        update.put("long_grammar_table_update", stamps.get("grammar"));
        update.put("long_story_table_update", stamps.get("story"));
        update.put("long_notification_sound_update", stamps.get("notification_sound"));
        update.put("long_free_lesson_table_update", stamps.get("free_lesson"));
        update.put("long_question_complementary_table_update", stamps.get("question_complementary"));
        update.put("long_app_update", stamps.get("app"));
        update.put("android_app_version", appVersion);
        update.put("android_app_update_enable", updateEnabled);
        update.put("UPDATE_APP_PATH", updatePath);
        for (Map.Entry<String, String> price : prices.entrySet())
            update.put("package_price_" + price.getKey(), price.getValue());
        update.put("SHARE_TEXT", shareText);
        return update;
    }

    /** story.json with every group, each story's text and the images. */
    private synchronized byte[] storiesZip(Map<String, String> p) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JSONObject index = new JSONObject();
        for (Map.Entry<String, JSONArray> group : stories.entrySet()) {
            index.put(group.getKey(), group.getValue());
            for (int i = 0; i < group.getValue().length(); i++) {
                JSONObject story = group.getValue().getJSONObject(i);
                String id = story.getString("content");
                entries.put(id + ".json", storyTexts.get(id).toString().getBytes(StandardCharsets.UTF_8));
                String image = story.getJSONObject("image").optString("name");
                if (files.containsKey("images/" + image))
                    entries.put(image, files.get("images/" + image));
            }
        }
        entries.put("story.json", index.toString().getBytes(StandardCharsets.UTF_8));
        return zipOf(entries);
    }

    private synchronized byte[] storyZip(String id) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JSONObject text = storyTexts.get(id);
        if (text != null) {
            boolean reading = !isStory(id);
            entries.put(id + ".json", (reading ? text.getJSONArray("content").toString() : text.toString())
                    .getBytes(StandardCharsets.UTF_8));
        }
        return zipOf(entries);
    }

    /** Stories are fetched as {"content": [...]}, readings and complementary steps as [...]. */
    private boolean isStory(String id) throws JSONException {
        for (JSONArray group : stories.values())
            for (int i = 0; i < group.length(); i++)
                if (group.getJSONObject(i).getString("content").equals(id))
                    return true;
        return false;
    }

    private static byte[] zipOf(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private JSONObject item(String question, String answer, String sound1, String sound2) {
        JSONObject item = new JSONObject();
        put(item, "_id", String.valueOf(nextId++));
        put(item, "q", question);
        put(item, "a", answer);
        put(item, "s1", sound1 == null ? "" : sound1);
        put(item, "s2", sound2 == null ? "" : sound2);
        return item;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every date this stub hands out is this one fixed Shamsi day, whereas a live server would
     * stamp the day the content was actually added.
     */
    private static String today() {
        return "1403/01/15";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void zip(HttpExchange exchange, byte[] data) throws IOException {
        send(exchange, 200, "application/zip", data);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
