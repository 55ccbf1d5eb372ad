/*
 * Base class for the app's HTTP calls to its API server, all made through one shared OkHttpClient.
 * getCommonParams builds the identity, version, key, platform, language and time fields as a map
 * of String values, which is the form sendRequest expects for its params. postForm and its two
 * variants all go through sendRequest, which returns a JsonObjectWrapper whose "status" also
 * carries HTTP, I/O and parse failures. uploadFile, downloadFileWithListener and activateDevice
 * handle multipart uploads, file downloads through a temp file, and an XML activation request.
 * parseUserProfile copies a profile response into a UserProfile and saves it to the session.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.APIKey;
import jp.velberia.fitness.fitness.ui.EditProfileActivity;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class ServerApiBase {

    /**
     * Log tag used by downloadFileWithListener.
     */
    private static final String TAG = "ServerAPIBase";

    /**
     * Concatenated directly with each api path and any query string, with no separator added
     * between them.
     */
    public final String baseUrl;
    /**
     * Shared by all requests; downloads with a progress listener use a wrapper built from it.
     */
    public OkHttpClient httpClient;
    /**
     * Supplies the device id, uuid, user id and request password for getCommonParams, and receives
     * the profile saved by parseUserProfile.
     */
    public UserPreferences session;
    /**
     * In this class it is used only as an argument to deleteUserData when a response has status
     * 11.
     */
    public DatabaseManager database;
    public Context context;

    /**
     * Stores the application context rather than the one passed in, so this object does not keep a
     * shorter-lived context alive; the database and preferences singletons are fetched from that
     * same context.
     */
    public ServerApiBase(Context context) {
        this.context = context.getApplicationContext();
        this.database = DatabaseManager.getInstance(this.context);
        this.session = UserPreferences.getInstance(this.context);
        // The system property fitness.api.url, when set, points the app at another server (the
        // tests and the launcher set it to the replacement server on 127.0.0.1).
        this.baseUrl = System.getProperty("fitness.api.url", "https://api.example/v1/");
        // Connect and read time out after 20 seconds, writes after 60, which bounds how long a
        // request body such as an upload may take to send.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Collapses duplicates by getFullName, so the last item in the list wins, then keeps an item
     * only when its localPath is empty or names no existing file. The result follows HashMap
     * order, not input order; for example, two items named a.png where the later one's file exists
     * yield nothing for a.png. localPath must not be null.
     */
    public ArrayList<DownloadItem> filterItems(ArrayList<DownloadItem> list) {
        Map<String, DownloadItem> pathUrlMap = new HashMap<String, DownloadItem>();
        for (DownloadItem di : list) {
            pathUrlMap.put(di.getFullName(), di);
        }
        ArrayList<DownloadItem> result = new ArrayList<DownloadItem>();
        for (Map.Entry<String, DownloadItem> item : pathUrlMap.entrySet()) {
            DownloadItem existedItem = item.getValue();
            if (existedItem.localPath.length() == 0 || !FileUtils.fileExists(existedItem.localPath)) {
                result.add(existedItem);
            }
        }
        return result;
    }

    /**
     * Only status 3 is rejected; every other value counts as valid, including the -1 and -2 that
     * sendRequest writes on failure.
     */
    public boolean isValidStatus(int status) {
        if (status == 3) {
            return false;
        }
        return true;
    }

    /**
     * sendRequest writes its own failure codes under this same key, so callers see HTTP and local
     * errors here as well as server statuses.
     */
    public int getStatus(JsonObjectWrapper jsonObject) {
        return jsonObject.getInt("status");
    }

    public String getMessage(JsonObjectWrapper jsonObject) {
        return jsonObject.getString("msg");
    }

    /**
     * Starts a new form with one name[] field per value.
     */
    public FormBody.Builder toArrayParams(String name, String[] vals) {
        return addArrayParams(name, vals, null);
    }

    /**
     * Appends name[] once per value, in array order, to the given builder, or to a new one when it
     * is null. For example, name ids with {"3","7"} adds two fields named ids[] with values 3 and
     * 7. vals must not be null.
     */
    public FormBody.Builder addArrayParams(String name, String[] vals, FormBody.Builder formBody) {
        if (formBody == null) {
            formBody = new FormBody.Builder();
        }
        for (String val : vals) {
            formBody.add(name + "[]", val);
        }
        return formBody;
    }

    /**
     * Every value put in this map is a String, which sendRequest relies on when it casts entries.
     */
    public  HashMap getCommonParams() {
        HashMap commonParams = new HashMap();
        long deviceId = session.getDeviceId();
        // A device id of -1 means none is stored, so the request identifies itself by uuid
        // instead; the uuid is generated once and saved in the session, so later calls reuse it.
        if ( deviceId == -1) {
            String uuid = session.getUuid();
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                session.setUuid(uuid);
            }
            commonParams.put("uuid", uuid);
        } else {
            commonParams.put("device_id", String.valueOf(deviceId));
        }
        String version = "";
        // Holds System.currentTimeMillis(), and the same string feeds both the key and the utime
        // field, so the two always match.
        String unixTimeSecond = String.valueOf(System.currentTimeMillis());
        // If package info is unavailable, version stays empty and both version fields are omitted,
        // but the key is still computed with the empty version.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            commonParams.put("version", version);
            commonParams.put("version_code", String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The device id is passed even when it is -1, as the string "-1".
        String apiKey = APIKey.getAPIKey(unixTimeSecond, String.valueOf(deviceId), version, false);
        commonParams.put("key", apiKey);

        // Requires the app's Application class to be BaseApplication, otherwise this cast throws
        // ClassCastException.
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        if (application.isTv()) {
            commonParams.put("platform", "android-tv");
        } else {
            commonParams.put("platform", "android");
        }

        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Language mapping: ja gives ja; zh with TW gives tw, with SG or CN gives cn, and any
        // other zh region such as HK also gives tw; every other language falls back to en.
        String lang = "en";
        if (language.equals("ja")) {
            lang = "ja";
        } else if (language.equals("zh")) {
            switch (country) {
                case "TW":
                    lang = "tw";
                    break;
                case "SG":
                case "CN":
                    lang = "cn";
                    break;
                default:
                    lang = "tw";
                    break;
            }
        }
        commonParams.put("lang", lang);
        commonParams.put("utime", unixTimeSecond);
        // user_id and token are added only when the session has them, so a request with neither
        // stored carries neither field.
        long  userId = session.getUserId();
        if (userId != -1) {
            commonParams.put("user_id", String.valueOf(userId));
        }
        String requestPassword = session.getRequestPassword();
        if (!TextUtils.isEmpty(requestPassword)) {
            commonParams.put("token", requestPassword);
        }
        return commonParams;
    }

    /**
     * Posts params, added after any fields already in formBody, to baseUrl + api + queryString. It
     * returns a wrapper instead of throwing for I/O or JSON errors: the parsed body on HTTP 200,
     * or else a wrapper whose status is the HTTP code, -1 for an empty body or IOException, or -2
     * for a JsonException.
     */
    public JsonObjectWrapper sendRequest(String baseUrl, String api, HashMap params, HashMap queries, FormBody.Builder formBody) {
        JsonObjectWrapper returnJson = new JsonObjectWrapper();

        if (formBody == null) {
            formBody = new FormBody.Builder();
        }
        // Keys and values of params must be Strings; any other type fails the cast with
        // ClassCastException.
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry item = (Map.Entry) iter.next();
            formBody.add((String) item.getKey(), (String) item.getValue());
        }
        String queryString = "";
        // Query pairs are appended as given, so they must already be URL-safe, and the trailing &
        // is cut. For example, {page=2, size=10} yields ?page=2&size=10, in HashMap order.
        if (queries != null && queries.size() != 0) {
            StringBuilder sbQueryString = new StringBuilder();
            sbQueryString.append("?");
            Iterator it = queries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                sbQueryString.append((String) entry.getKey()).append("=");
                sbQueryString.append((String) entry.getValue()).append("&");
            }
            queryString = sbQueryString.toString();
            int len = queryString.length();
            if (len != 0) {
                queryString = queryString.substring(0, len - 1);
            }
        }
        Request request = new Request.Builder().url(baseUrl + api + queryString)
                .post(formBody.build()).build();
        try {
            // execute blocks until the response arrives, so this must run off Android's main
            // thread.
            Response httpResponse = httpClient.newCall(request).execute();
            // Only exactly 200 is parsed; another 2xx code such as 204 is reported as that code in
            // status.
            if (httpResponse != null && httpResponse.isSuccessful()
                    && httpResponse.code() == 200) {
                ResponseBody responseBody = httpResponse.body();
                final String result = responseBody.string();
                if (TextUtils.isEmpty(result)) {
                    returnJson.put("status", -1);
                } else {
                    returnJson = JsonParser.parse(result);
                    int status = getStatus(returnJson);
                    // A server status of 11 runs EditProfileActivity.deleteUserData with the app's
                    // profile, the session and the database before the wrapper is returned.
                    if (11 == status) {
                        EditProfileActivity.deleteUserData(((BaseApplication) context.getApplicationContext()).userProfile, session, database);
                    }
                }
            } else {
                // The body is never read on this path, so the response is closed here to release
                // its connection.
                returnJson.put("status", httpResponse.code());
                httpResponse.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnJson.put("status", -1);
        } catch (JsonException e) {
            e.printStackTrace();
            returnJson.put("status", -2);
        }
        return returnJson;
    }

    /**
     * The three post helpers differ only in which of the optional form builder and query map they
     * pass on; all three use baseUrl.
     */
    public JsonObjectWrapper postForm(String api, HashMap params) {
        return sendRequest(baseUrl, api, params, null, null);
    }

    public JsonObjectWrapper postFormWithBody(String api, HashMap params, FormBody.Builder formBody) {
        return sendRequest(baseUrl, api, params, null, formBody);
    }

    public JsonObjectWrapper postFormWithQuery(String api, HashMap params, HashMap queries) {
        return sendRequest(baseUrl, api, params, queries, null);
    }

    /**
     * Sends a multipart form: each params entry becomes a text part, then the file at
     * item.localPath is added as part fileKey, named item.getFullName(), with the given media
     * type. Unlike sendRequest, it has no empty-body check and no status-11 handling.
     */
    public JsonObjectWrapper uploadFile(String api, String fileKey, DownloadItem item, MediaType type, HashMap params) {
        File file = new File(item.localPath);
        JsonObjectWrapper returnJson = new JsonObjectWrapper();
        RequestBody requestBody = RequestBody.create(type, file);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry item2 = (Map.Entry) iter.next();
            multipartBuilder.addFormDataPart((String) item2.getKey(), (String) item2.getValue());
        }
        requestBody = multipartBuilder.addFormDataPart(fileKey, item.getFullName(), requestBody)
                .setType(MediaType.parse("multipart/form-data"))
                .build();
        Request request = new Request.Builder().url(baseUrl + api).post(requestBody).build();
        try {
            // Synchronous like sendRequest; a non-200 response reports its HTTP code, and an
            // IOException reports -1.
            Response httpResponse = httpClient.newCall(request).execute();
            if (httpResponse != null && httpResponse.isSuccessful() && httpResponse.code() == 200) {
                ResponseBody responseBody = httpResponse.body();
                final String result = responseBody.string();
                returnJson = JsonParser.parse(result);
            } else {
                returnJson.put("status", httpResponse.code());
                httpResponse.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            returnJson.put("status", -1);
        }
        return returnJson;
    }

    /**
     * Plain download with no progress reporting; it returns the same codes as
     * downloadFileWithListener.
     */
    public int downloadFile(String fullUrl, String savePath) {
        return downloadFileWithListener(fullUrl, savePath, null, 0, 0);
    }

    /**
     * Downloads fullUrl into savePath + "_downloading" and renames that file to savePath only on
     * success. Returns 0 on success, 1 when the parent directory cannot be created, 2 when the
     * temp file cannot be created, 4 on an InterruptedIOException such as a socket timeout, and 3
     * otherwise: HTTP failure, missing body, another IOException, or a file under 16 bytes.
     */
    public int downloadFileWithListener(String fullUrl, String savePath, ProgressListener progressListener, int reportPercent, int reportRealInterval) {
        Request request = new Request.Builder().url(fullUrl)
                .tag(fullUrl).build();
        // With a listener, the shared client is wrapped by ProgressHttpClients, with reportPercent
        // and reportRealInterval passed through; without one, the shared client is used unchanged.
        OkHttpClient downloadClient = (progressListener == null) ? httpClient :
                ProgressHttpClients.withProgress(httpClient, progressListener, reportPercent, reportRealInterval);
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fileOutputStream = null;
        // Starts at 3 and becomes 0 only after a complete write of at least 16 bytes, so any path
        // that leaves it unchanged counts as a failure and the temp file is deleted in finally.
        int result = 3;
        File tmpFile = null;
        String TMP_SUFFIX = "_downloading";
        String tmpDownloadingFileName = savePath + TMP_SUFFIX;
        try {
            Logger.debug(TAG, "#downloadFile start to download file: " + savePath);
            Response httpResponse = downloadClient.newCall(request).execute();
            if (httpResponse != null && httpResponse.isSuccessful()) {
                ResponseBody responseBody = httpResponse.body();
                if (responseBody != null) {
                    is = responseBody.byteStream();
                } else {
                    // These early returns still run the finally block, which deletes any temp file
                    // left at this path.
                    return 3;
                }
            } else {
                if (httpResponse != null) {
                    Logger.error(TAG, "#downloadFile failed: " + httpResponse.toString());
                    httpResponse.close();
                }
                return 3;
            }
            bis = new BufferedInputStream(is);
            tmpDownloadingFileName = savePath + TMP_SUFFIX;
            tmpFile = new File(tmpDownloadingFileName);
            // Locking the class serializes directory creation, removal of a stale temp file and
            // creation of a fresh one across all instances, so concurrent downloads do not
            // interleave these file-system steps.
            synchronized (ServerApiBase.class) {
                if (!tmpFile.getParentFile().exists()) {
                    if (!tmpFile.getParentFile().mkdirs()) {
                        Logger.error(TAG, "#downloadFile mkdirs failed: " + tmpDownloadingFileName);
                        return 1;
                    }
                }
                if (tmpFile.exists()) {
                    Logger.warn(TAG, "Delete the temp file: " + tmpDownloadingFileName);
                    // A temp file left from an earlier attempt is removed before writing starts,
                    // through the same helper the finally block uses.
                    FileUtils.deleteIfInRoot(tmpDownloadingFileName);
                }
                if (!tmpFile.createNewFile()) {
                    Logger.error(TAG, "#downloadFile created file failed: " + tmpDownloadingFileName);
                    return 2;
                }
            }
            fileOutputStream = new FileOutputStream(tmpDownloadingFileName);
            // Copies in 10240-byte chunks until read returns -1.
            int length = 10240;
            byte[] bytes = new byte[length];
            int len = 0;
            while ((len = bis.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
            Logger.debug(TAG, "#downloadFile successful: " + fullUrl);
            fileOutputStream.flush();
            fileOutputStream.close();
            bis.close();
            // A file shorter than 16 bytes counts as a failed download.
            if (tmpFile.length() >= 16) {
                result = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only interruptions get their own code, 4; other I/O errors keep 3.
            boolean isInterrupt = (e instanceof InterruptedIOException);
            if (isInterrupt) {
                result = 4;
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit, including the early returns. A successful temp file is renamed
            // to savePath and anything else is deleted, so savePath is only written through this
            // rename after a full download.
            tmpFile = new File(tmpDownloadingFileName);
            if (result == 0 && tmpFile.exists()) {
                FileUtils.renameFile(tmpDownloadingFileName, savePath);
            } else {
                FileUtils.deleteIfInRoot(tmpDownloadingFileName);
            }
            Logger.debug(TAG, "#downloadFile " + savePath + ", result: " + result);
        }
        return result;
    }

    /**
     * Posts an XML activation request as the form field xml. It returns the code from
     * parseResultCode, -3 for a non-200 response, or -1 when the body is empty or package lookup
     * or I/O fails.
     */
    public int activateDevice(String hwId, String sn) {
        int result = -1;
        try {
            PackageInfo  pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Joins name and code with two dashes; for example, version 2.1.0 with code 35 gives
            // 2.1.0--35.
            String buildId = pInfo.versionName + "--" + pInfo.versionCode;
            // hwId and sn are HTML-escaped before insertion, so characters such as < or & in them
            // cannot break the XML structure.
            String xml = "<data><hwId>"
                    + (hwId == null ? null : TextUtils.htmlEncode(hwId))
                    + "</hwId><sn>"
                    + (sn == null ? null : TextUtils.htmlEncode(sn))
                    + "</sn><productVersion>JP-KS-FYSTA-Android-1000</productVersion><buildId>"
                    + buildId
                    + "</buildId></data>";

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("xml", xml);
            // The system property fitness.activation.url, when set, replaces the activation server.
            Request request = new Request.Builder()
                    .url(System.getProperty("fitness.activation.url", "https://activation.example/Activation/requestActivation"))
                    .post(formBody.build())
                    .build();

            // Blocks until the response arrives, like sendRequest.
            Response httpResponse = httpClient.newCall(request).execute();
            if (httpResponse != null && httpResponse.isSuccessful()
                    && httpResponse.code() == 200) {
                ResponseBody responseBody = httpResponse.body();
                final String strResult = responseBody.string();
                if (!TextUtils.isEmpty(strResult)) {
                    result = parseResultCode(strResult);
                }
            } else {
                result = -3;
                httpResponse.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Walks the XML events and remembers the text of resultCode. At a later detail element, it
     * takes detail's integer text only when that resultCode ends in 0; otherwise the result stays
     * 1. For example, resultCode 200 with detail 7 gives 7, resultCode 201 gives 1, and a detail
     * that comes before resultCode is ignored. Any parse or number error is caught, and the value
     * reached so far is returned.
     */
    public final int parseResultCode(String strResponse) {
        int result = 1;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            StringReader reader = new StringReader(strResponse);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            String resultCode = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();
                    if (nodeName.equals("resultCode")) {
                        parser.next();
                        if (parser.getEventType() == XmlPullParser.TEXT) {
                            resultCode = parser.getText();
                        }
                    }
                    if (nodeName.equals("detail")) {
                        if (resultCode.endsWith("0")) {
                            parser.next();
                            if (parser.getEventType() == XmlPullParser.TEXT) {
                                result = Integer.parseInt(parser.getText());
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Copies a profile JSON response into userProfile, creating a new one when it is null, and
     * saves it through session.saveFullUserProfile; a newly created profile reaches only the
     * session, not the caller. userId is filled only when it is -1, so an existing id is kept.
     * mailMaga, friendShare and snsAccepted are true only for the value 1.
     */
    public void parseUserProfile(String strResponse, UserProfile userProfile) {
        if (userProfile == null) {
            userProfile = new UserProfile();
        }
        JsonObjectWrapper jsonObjectWrapper = JsonParser.parse(strResponse);
        if (userProfile.userId == -1) {
            userProfile.userId = jsonObjectWrapper.getLong("user_id");
        }
        userProfile.email = jsonObjectWrapper.getString("email");
        userProfile.userName = jsonObjectWrapper.getString("nick_name");
        userProfile.gender = jsonObjectWrapper.getInt("gender");
        userProfile.birthday = NetworkUtils.parseDateToMillis(jsonObjectWrapper.getString("birthday"));
        userProfile.level = jsonObjectWrapper.getInt("level");
        userProfile.avatarUrl = jsonObjectWrapper.getString("avatar");
        userProfile.requestPassword = jsonObjectWrapper.getString("request_password");
        userProfile.height = jsonObjectWrapper.getFloat("height");
        userProfile.coin = jsonObjectWrapper.getInt("coin");
        userProfile.workoutLevel = jsonObjectWrapper.getInt("workout_level");
        userProfile.runningLevel = jsonObjectWrapper.getInt("running_level");
        String medalImages = jsonObjectWrapper.getString("medal");
        userProfile.medal = MedalParser.parse(medalImages);
        userProfile.mailMaga = jsonObjectWrapper.getInt("mail_maga") == 1;
        userProfile.inviteCode = jsonObjectWrapper.getLong("invite_user_id");
        userProfile.friendShare = (jsonObjectWrapper.getInt("info_permission") == 1);
        userProfile.introduction = jsonObjectWrapper.getString("self_introduction");
        userProfile.backImage = jsonObjectWrapper.getString("bg_image");
        userProfile.followCount = jsonObjectWrapper.getInt("follow_count");
        userProfile.followerCount = jsonObjectWrapper.getInt("follower_count");
        userProfile.momentCount = jsonObjectWrapper.getInt("topic_count");
        userProfile.userType = jsonObjectWrapper.getInt("role");
        userProfile.snsAccepted = jsonObjectWrapper.getInt("sns_accepted") == 1;
        userProfile.aimCalorie = jsonObjectWrapper.getInt("goal_calorie");
        userProfile.aimStep = jsonObjectWrapper.getInt("goal_walking");
        JsonArray aims = jsonObjectWrapper.getArray("aims");
        ArrayList<Integer> listAims = new ArrayList<>();
        // A missing aims array leaves the list empty, so no aim flags are added.
        if (aims != null) {
            for (int i = 0; i != aims.size(); ++i) {
                listAims.add(aims.getInt(i));
            }
        }
        // Map the server's aim ids to the profile's aim flags.
        userProfile.aim = 0;
        // Server ids and flag bits are not in the same order: id 1 adds 1, id 2 adds 1 << 2 (4)
        // and id 3 adds 1 << 1 (2). For example, aims [2, 3] add 4 and 2.
        if (listAims.contains(1)) {
            userProfile.addAimFlag(1);
        }
        if (listAims.contains(2)) {
            userProfile.addAimFlag(1 << 2);
        }
        if (listAims.contains(3)) {
            userProfile.addAimFlag(1 << 1);
        }
        session.saveFullUserProfile(userProfile);
    }
}
