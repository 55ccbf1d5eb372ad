/*
 * Application singleton that starts analytics, local storage, the server client and Google Play
 * Billing once at process start, then keeps user data and premium status in step with the server.
 * Activity lifecycle callbacks count visible activities; the first resume starts a session that
 * cancels notifications and queues profile, download and upload jobs, and the last stop ends it.
 * Every network call runs on the shared static executor and is skipped when no network is
 * available or, for account data, when userId is -1. Subscription state flows from the config
 * fetch through querySubscriptions, processInventory and onSubscriptionsQueried into the premium
 * flag. Screens learn of changes through DatabaseManager.notifyChange2 keys.
 */
package jp.velberia.fitness.fitness;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.velberia.fitness.fitness.lib.APIKey;

import unnamed.UserPreferences;
import unnamed.FileUtils;
import unnamed.UserProfile;
import unnamed.ProductInfo;
import unnamed.AppConfig;
import unnamed.ExerciseSummary;
import unnamed.SessionTracker;
import unnamed.Logger;
import unnamed.BillingListener;
import unnamed.DatabaseManager;
import unnamed.MedalParser;
import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.MomentApi;

public class BaseApplication extends Application implements PurchasesUpdatedListener {
    /**
     * Shared cached pool for every background server call in this class; queued jobs run
     * concurrently, so submission order does not fix completion order.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public long appOpenTime;
    public BillingClient billingClient;
    /**
     * Holds the current Activity (first) and its BillingListener (second); purchase results are
     * delivered only while this is non-null.
     */
    public Pair activityCallback;
    public SessionTracker sessionTracker;
    /**
     * The shown writers (the progress, serial and session methods and the billing callbacks) run
     * on both the main thread and pool threads, with no locking except syncLock in fetchUserData.
     */
    public DatabaseManager dataStore;
    public UserPreferences preferences;
    public MomentApi serverApi;
    /**
     * Last result of serverApi.authorizeSerial, written from a pool thread in checkSerialNumber; 1
     * is treated as success.
     */
    public int authResult = 1;
    public boolean authFailed = false;
    public boolean inForeground = false;
    public int activityCount = 0;
    public boolean billingReady = false;
    public boolean premium = false;
    /**
     * Grants premium access on its own, independent of a billing purchase; see hasPremium.
     */
    public boolean serialAuthorized = false;
    public UserProfile userProfile;
    public ProductInfo monthlyProduct;
    public ProductInfo yearlyProduct;
    public SkuDetails monthlyDetails;
    public SkuDetails yearlyDetails;
    /**
     * Serialises fetchUserData runs so two config fetches cannot interleave their writes to the
     * SKU ids and profileTimestamp.
     */
    public final Object syncLock = new Object();
    /**
     * Subscription ids delivered by the server config; empty until the first successful config
     * fetch and compared against SkuDetails ids in processInventory.
     */
    public String monthlySku;
    public String yearlySku;
    /**
     * Server time from the last successful config fetch; checkSerialNumber measures the serial
     * re-check interval against it.
     */
    public long profileTimestamp = 0;
    public boolean deviceIdMissing = false;
    public boolean isTv = false;
    public String sharedTitle;
    public String sharedText;
    public FirebaseAnalytics firebaseAnalytics;
    public boolean promoShown = false;
    public AppsFlyerLib appsFlyer;

    /**
     * Only the first purchase of the list reaches the listener; the list has already been checked
     * as non-empty in onPurchasesUpdated.
     */
    private void notifyPurchasesSucceeded(List purchases) {
        ((BillingListener) activityCallback.second).onPurchaseSucceeded((Purchase) purchases.get(0));
    }

    private void notifyBillingError(BillingResult result) {
        ((BillingListener) activityCallback.second).onPurchaseFailed(result);
    }

    /**
     * Reports a stored purchase to the server together with the saved premium amount; failure is
     * only logged and retried on the next checkLatestPurchase.
     */
    private void syncPremiumData(Purchase purchase) {
        ApiResult result = serverApi.verifyPurchase(purchase, userProfile, preferences.getPremiumAmount());
        if (result.code != 1) {
            Logger.error("BaseApplication", "Sync premium data failed.");
        }
    }

    /**
     * Entry point for SKU detail results requested in querySubscriptions; it forwards to
     * handleInventory, which applies the billing gate first.
     */
    public final SkuDetailsResponseListener billingListener = (responseCode, data) -> BaseApplication.this.handleInventory(responseCode, data);

    /**
     * Runs after queryPurchasesAsync; a non-zero response code, the billing library's OK value
     * being 0, leaves premium unchanged. The purchase's SKU is looked up in the details list,
     * falling back to the first details entry when none matches.
     */
    private void onSubscriptionsQueried(List skuDetailsList, BillingResult responseCode, List purchases) {
        if (responseCode.getResponseCode() != 0) {
            return;
        }
        for (Purchase purchase : (List<Purchase>) purchases) {
            // only the first purchase in state 1 is applied
            if (purchase.c() != 1) {
                continue;
            }
            String sku = (String) purchase.g().get(0);
            SkuDetails purchaseDetails = (SkuDetails) skuDetailsList.get(0);
            for (SkuDetails details : (List<SkuDetails>) skuDetailsList) {
                if (details.e().equals(sku)) {
                    purchaseDetails = details;
                    break;
                }
            }
            // Only the two fixed ids rebuild a product here, but a state-1 purchase of any other
            // SKU still sets premium below.
            if (sku.equals("jp.velberia.fitness.fitness.android.monthly")) {
                monthlyProduct = new ProductInfo();
                // The c() value is divided by one million and truncated, for example 1,480,000,000
                // gives 1480.
                monthlyProduct.price = (int) (purchaseDetails.c() / 1000000l);
                monthlyProduct.label = "monthly_release";
                monthlyProduct.priceDetail = purchaseDetails.d();
                monthlyProduct.sku = "jp.velberia.fitness.fitness.android.monthly";
                monthlyDetails = purchaseDetails;
            } else if (sku.equals("jp.velberia.fitness.fitness.android.yearly")) {
                yearlyProduct = new ProductInfo();
                yearlyProduct.price = (int) (purchaseDetails.c() / 1000000l);
                yearlyProduct.label = "yearly_release";
                yearlyProduct.priceDetail = purchaseDetails.d();
                yearlyProduct.sku = "jp.velberia.fitness.fitness.android.yearly";
                yearlyDetails = purchaseDetails;
            }
            setPremium(true);
            break;
        }
    }

    /**
     * Sends locally stored unsynced exercise records; an empty list makes no request, and a failed
     * upload is only logged, leaving the records for the next session.
     */
    private void uploadExerciseRecords() {
        ArrayList records = dataStore.getUnsyncedExerciseRecords();
        if (records.isEmpty()) {
            return;
        }
        ApiResult result = serverApi.uploadCourseLogs(records);
        if (result.code != 1) {
            Logger.error("BaseApplication", "uploadExerciseRecords failed: " + result.message);
        }
    }

    private void uploadJoinedCourses() {
        ApiResult result = serverApi.uploadJoinedCourses();
        if (result.code != 1) {
            Logger.error("BaseApplication", "uploadJoinedCourses failed: " + result.message);
        }
    }

    /**
     * Same pattern as the exercise upload: nothing is sent for an empty list, and failures are
     * only logged.
     */
    private void uploadReminders() {
        ArrayList reminders = dataStore.getUnsyncedReminders();
        if (reminders.isEmpty()) {
            return;
        }
        ApiResult result = serverApi.uploadReminders(reminders);
        if (result.code != 1) {
            Logger.error("BaseApplication", "uploadReminders failed: " + result.message);
        }
    }

    private void uploadRunningRecords() {
        ArrayList records = dataStore.getUnsyncedRunningRecords();
        if (records.isEmpty()) {
            return;
        }
        ApiResult result = serverApi.uploadRunRecords(records);
        if (result.code != 1) {
            Logger.error("BaseApplication", "uploadRunningRecords failed: " + result.message);
        }
    }

    /**
     * Weight records follow the same skip-when-empty and log-on-failure pattern as the other
     * uploads.
     */
    private void uploadWeightRecords() {
        ArrayList records = dataStore.getUnsyncedWeights();
        if (records.isEmpty()) {
            return;
        }
        ApiResult result = serverApi.uploadWeightRecords(records);
        if (result.code != 1) {
            Logger.error("BaseApplication", "uploadWeightRecords failed: " + result.message);
        }
    }

    private void logLaunch() {
        serverApi.logEvent("launch");
    }

    /**
     * Unlocks medal 1 for this user; ensureNotificationsScheduled runs it only while medal bit 1
     * is still clear.
     */
    private void scheduleNotifications() {
        MedalParser.unlockMedal(BaseApplication.this, 1L);
    }

    /**
     * Observers of "menstruation" are told only when the database update reports a change.
     */
    private void recordMenstruationDay(final long dayTimestamp) {
        boolean updateResult = BaseApplication.this.dataStore.updateMenstruationUser(dayTimestamp);
        if (updateResult) {
            DatabaseManager.notifyChange2("menstruation");
        }
    }

    /**
     * Pushes the new running level with edit flag 256; on success the coin reward is read from the
     * list entry at runningLevel - 1, so level 3 reads index 2. On failure bit 4 is set in the
     * pending-upload mask, which fetchProfile later turns back into flag 256.
     */
    private void applyDistanceRewards(final ArrayList levels) {
        ApiResult result = serverApi.editProfile(256, userProfile, userProfile);
        if (result.code == 1) {
            userProfile.coin += ((ExerciseSummary) levels.get(userProfile.runningLevel - 1)).durationSec;
            preferences.setCoin(userProfile.coin);
            DatabaseManager.notifyChange2("dummy_get_user_data");
        } else {
            preferences.setDataNeedUpload(preferences.getDataNeedUpload() | 4);
        }
    }

    /**
     * Workout counterpart of applyDistanceRewards: edit flag 128 on the server, reward from index
     * workoutLevel - 1, and pending-upload bit 2 when the request fails.
     */
    private void applyDurationRewards(final ArrayList levels) {
        ApiResult result = serverApi.editProfile(128, userProfile, userProfile);
        if (result.code == 1) {
            userProfile.coin += ((ExerciseSummary) levels.get(userProfile.workoutLevel - 1)).durationSec;
            preferences.setCoin(userProfile.coin);
            DatabaseManager.notifyChange2("dummy_get_user_data");
        } else {
            preferences.setDataNeedUpload(preferences.getDataNeedUpload() | 2);
        }
    }

    /**
     * Runs on a pool thread under syncLock. When both SKU ids are already known, subscriptions are
     * queried at once and bit 2 of the flags is flipped, so loadUserData(2, false) from billing
     * setup gives 2 ^ 2 = 0 and returns without a config request.
     */
    private void fetchUserData(int flags, boolean syncSerial) {
        synchronized (syncLock) {
            // subscription ids are already known, so toggle off the config request
            if (!TextUtils.isEmpty(monthlySku) && !TextUtils.isEmpty(yearlySku)) {
                flags = flags ^ 2;
                querySubscriptions(true);
            }
            if (flags == 0) {
                return;
            }
            ApiResult result = serverApi.getAppConfigs(flags);
            if (result.code == 1) {
                AppConfig appConfig = (AppConfig) result.data;
                // Ids are stored before querySubscriptions so the query includes the server's ids;
                // if billing is not yet ready the query is skipped and billing setup repeats it
                // later.
                if (NetworkUtils.hasFlag(flags, 2)) {
                    monthlySku = appConfig.monthlySku;
                    yearlySku = appConfig.yearlySku;
                    querySubscriptions(true);
                }
                // profileTimestamp must be set before checkSerialNumber, which compares it with
                // the stored serial timestamp; the serial check runs only after a successful
                // config fetch.
                profileTimestamp = appConfig.serverTime;
                if (syncSerial) {
                    checkSerialNumber();
                }
            }
        }
    }

    /**
     * Downloads only exercise logs after the last id saved in preferences; failures are logged and
     * retried on the next session start.
     */
    private void fetchExerciseRecords() {
        ApiResult result = serverApi.downloadUserCourseLog(preferences.getExerciseLastId());
        if (result.code != 1) {
            Logger.error("BaseApplication", "getExerciseRecords failed: " + result.message);
        }
    }

    /**
     * Pushes pending local profile changes before reading the profile. Mask bits map to edit
     * flags: 1 to 512, 2 to 128, 4 to 256, so a mask of 6 adds 128 and 256 through
     * UserProfile.addFlag. The mask is cleared only when the edit succeeds, so a failed edit is
     * retried on the next call.
     */
    private void fetchProfile() {
        int uploadFlags = preferences.getDataNeedUpload();
        if (uploadFlags != 0) {
            int uflag = 0;
            if (NetworkUtils.hasFlag(uploadFlags, 1)) {
                uflag = UserProfile.addFlag(uflag, 512);
            }
            if (NetworkUtils.hasFlag(uploadFlags, 2)) {
                uflag = UserProfile.addFlag(uflag, 128);
            }
            if (NetworkUtils.hasFlag(uploadFlags, 4)) {
                uflag = UserProfile.addFlag(uflag, 256);
            }
            ApiResult result = serverApi.editProfile(uflag, userProfile, userProfile);
            if (result.code == 1) {
                preferences.setDataNeedUpload(0);
            }
        }
        // getProfile is called whether or not the pending edit succeeded or was needed.
        ApiResult result = serverApi.getProfile(userProfile.userId, userProfile);
        if (result.code != 1) {
            Logger.error("BaseApplication", "getProfile failed: " + result.message);
        }
    }

    /**
     * Incremental download starting from the last run record id kept in preferences.
     */
    private void fetchRunningRecords() {
        ApiResult result = serverApi.downloadRunRecordLog(preferences.getRunRecordLastId());
        if (result.code != 1) {
            Logger.error("BaseApplication", "getRunningRecords failed: " + result.message);
        }
    }

    /**
     * Weight records are fetched by last-modified time rather than by id.
     */
    private void fetchWeightRecords() {
        ApiResult result = serverApi.downloadUserWeightRecords(preferences.getHealthLastModified());
        if (result.code != 1) {
            Logger.error("BaseApplication", "getWeightRecords failed: " + result.message);
        }
    }

    /**
     * Reminders are fetched from the last reminder time stored in preferences.
     */
    private void fetchReminders() {
        ApiResult result = serverApi.downloadReminderLog(preferences.getReminderLastTime());
        if (result.code != 1) {
            Logger.error("BaseApplication", "getReminders failed: " + result.message);
        }
    }

    private void fetchDeviceId() {
        ApiResult result = serverApi.getDeviceId();
        if (result.code != 1) {
            Logger.error("BaseApplication", "Can't get device id: " + result.message);
        }
    }

    private void fetchPurchaseCourses() {
        ApiResult result = serverApi.getPurchasedCourses();
        if (result.code != 1) {
            Logger.error("BaseApplication", "getPurchaseCourses failed: " + result.message);
        }
    }

    /**
     * Loads the topics the user liked; any failure is only logged, without the server message.
     */
    private void fetchSnsIds() {
        ApiResult result = serverApi.getUserLikedTopics();
        if (result.code != 1) {
            Logger.error("BaseApplication", "getSNSIds error happened!");
        }
    }

    private void fetchJoinedCourses() {
        ApiResult result = serverApi.downloadJoinedCoursesLog(preferences.getJoinedCourseLastTime());
        if (result.code != 1) {
            Logger.error("BaseApplication", "getJoinedCourses failed: " + result.message);
        }
    }

    /**
     * Queues a download and then an upload for each data type; each is a separate pool job, so
     * downloads and uploads of the same type can overlap. Each queued method repeats the network
     * and signed-in checks itself.
     */
    public void fetchAllData() {
        requestExerciseRecords();
        uploadExercisesIfNeeded();
        requestRunningRecords();
        uploadRunningRecordsIfNeeded();
        requestReminders();
        uploadRemindersIfNeeded();
        requestWeightRecords();
        uploadWeightRecordsIfNeeded();
        requestJoinedCourses();
        uploadCoursesIfNeeded();
    }

    public void setPromoShown(boolean promoShown) {
        this.promoShown = promoShown;
    }

    /**
     * Nulling the client makes late billing callbacks (setup, inventory) return early.
     */
    public final void disconnectBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Needs a signed-in user (userId not -1), medal bit 1 not yet set, and a network connection;
     * otherwise it does nothing.
     */
    public final void ensureNotificationsScheduled() {
        if (userProfile.userId != -1L) {
            if (!NetworkUtils.hasFlag(userProfile.medal, 1l)) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    return;
                }
                BaseApplication.executor.execute(new Runnable() {
                    public void run() {
                        scheduleNotifications();
                    }
                });
            }
        }
    }

    /**
     * The flag stays false when the UI mode service is unavailable.
     */
    public final void detectTv() {
        UiModeManager manager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (manager != null) {
            isTv = manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            Logger.info("BaseApplication", "Is TV: " + isTv);
        }
    }

    /**
     * A stored serial timestamp of 0 means no serial is registered. With a timestamp and a network
     * connection, serial access is granted at once, before any server check. The activation log is
     * sent until the server has accepted it once.
     */
    public final void checkSerialNumber() {
        long expireTime = preferences.getSerialTimestamp();
        if (expireTime != 0 && NetworkUtils.isNetworkAvailable(this)) {
            setSerialAuthorized(true);
            if (!preferences.isSerialServerStatus()) {
                executor.execute(new Runnable() {
                    public void run() {
                        ApiResult result = serverApi.saveActivateLog(preferences.getDeviceCode(), preferences.getSerialNumber());
                        if (result.code == 1) {
                            preferences.setSerialServerStatus(true);
                        }
                    }
                });
            }
            // re-check the serial number after two weeks
            if (profileTimestamp - expireTime > 1209600000L) {
                Logger.info("BaseApplication", "Start serial number auth.");
                // On success the stored timestamp moves to the current server time, starting a new
                // interval; on failure the serial, device code and timestamp are cleared and
                // serial access is revoked. Either way observers of "dummy_serial_number" are
                // told.
                executor.execute(new Runnable() {
                    public void run() {
                        authResult = serverApi.authorizeSerial(preferences.getDeviceCode(), preferences
                                .getSerialNumber());
                        if (authResult == 1) {
                            preferences.setSerialTimestamp(profileTimestamp);
                        } else {
                            setSerialAuthorized(false);
                            preferences.setSerialTimestamp(0L);
                            preferences.setSerialNumber(null);
                            preferences.setDeviceCode(null);
                            authFailed = true;
                        }
                        DatabaseManager.notifyChange2("dummy_serial_number");
                    }
                });
            }
        }
    }

    /**
     * SKU results are dropped when UserProfile.isBillingEnabled returns false.
     */
    private void handleInventory(final BillingResult result, final List data) {
        if (!UserProfile.isBillingEnabled(this)) {
            return;
        }
        processInventory(result, data);
    }

    /**
     * Registers this class as the purchase listener, so purchase flows end in onPurchasesUpdated.
     */
    public final void initBillingClient() {
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult responseCode) {
                Logger.info("BaseApplication", "#onBillingSetupFinished called");
                // The client may have been released by disconnectBilling before setup finished.
                if (billingClient == null) {
                    return;
                }
                // After a successful setup, billingReady lets querySubscriptions reach the store;
                // a stored purchase is re-synced and loadUserData(2, false) either re-queries with
                // known ids or fetches them from the config.
                if (responseCode.getResponseCode() == 0) {
                    billingReady = true;
                    checkLatestPurchase();
                    loadUserData(2, false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.debug("BaseApplication", "#onBillingServiceDisconnected called");
            }
        });
    }

    /**
     * activityCount rises on start and falls on stop; the session starts on the first resume after
     * the app was in the background and ends when the count returns to 0, for example when moving
     * from one activity to another keeps it above 0.
     */
    public final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (!inForeground) {
                inForeground = true;
                startSession();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++activityCount;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                inForeground = false;
                reportSessionEnd();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
    };

    /**
     * Rebuilds the profile from preferences. Account fields (email, login type, name, avatar) are
     * copied only when a userId other than -1 is stored; the body, level, goal and social fields
     * are always copied.
     */
    public final synchronized UserProfile buildUserProfile() {
        UserProfile profile = new UserProfile();
        profile.userId = preferences.getUserId();
        if (profile.userId != -1l) {
            profile.email = preferences.getEmail();
            profile.requestPassword = preferences.getRequestPassword();
            profile.loginType = preferences.getLoginType();
            profile.userName = preferences.getUserName();
            profile.avatarUrl = preferences.getAvatarUrl();
        }
        profile.aim = preferences.getAim();
        profile.birthday = preferences.getBirthday();
        profile.gender = preferences.getGender();
        profile.level = preferences.getLevel();
        profile.height = preferences.getHeight();
        profile.weight = preferences.getWeight();
        profile.workoutLevel = preferences.getWorkoutLevel();
        profile.runningLevel = preferences.getRunningLevel();
        profile.medal = preferences.getMedal();
        profile.mailMaga = preferences.isMailMaga();
        profile.inviteCode = preferences.getInviteCode();
        profile.friendShare = preferences.isFriendShare();
        profile.snsAccepted = preferences.isSnsAccepted();

        profile.introduction = preferences.getIntroduction();
        profile.backImage = preferences.getBackImage();
        profile.momentCount = preferences.getMomentCount();
        profile.followCount = preferences.getFollowCount();
        profile.followerCount = preferences.getFollowerCount();
        profile.userType = preferences.getUserType();

        profile.aimCalorie = preferences.getAimCalorie();
        profile.aimStep = preferences.getAimStep();
        return profile;
    }

    /**
     * Counts the leading fitness levels whose reps * 60 fits in totalDuration and stops at the
     * first that does not. For reps 10, 20, 30 and a total of 1500, 600 and 1200 pass and 1800
     * fails, giving level 2. Levels only ever rise here.
     */
    public void updateDurationProgress(final int totalDuration) {
        final ArrayList levels = preferences.getFitnessLevels();
        if (levels.isEmpty()) {
            return;
        }
        int nextLevel = 0;
        for (Iterator it = levels.iterator(); it.hasNext(); ) {
            ExerciseSummary item = (ExerciseSummary) it.next();
            if (item.reps * 60 <= totalDuration) {
                nextLevel++;
            } else {
                break;
            }
        }
        if (nextLevel > userProfile.workoutLevel) {
            userProfile.workoutLevel = Math.min(nextLevel, levels.size());
            preferences.setWorkoutLevel(userProfile.workoutLevel);
            // When offline or signed out, the level is kept locally and bit 2 marks it for upload
            // by fetchProfile; the coin reward is granted only through applyDurationRewards.
            if (NetworkUtils.isNetworkAvailable(this) && userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        applyDurationRewards(levels);
                    }
                });
            } else {
                preferences.setDataNeedUpload(preferences.getDataNeedUpload() | 2);
                DatabaseManager.notifyChange2("dummy_get_user_data");
            }
        }
    }

    /**
     * Same scheme as updateDurationProgress with a threshold of reps * 1000 against the distance
     * times 1000, truncated to int; reps 5 and a distance of 5.2 compare 5000 with 5200 and pass.
     */
    public void updateDistanceProgress(final float totalDistance) {
        final ArrayList levels = preferences.getRunningLevels();
        if (levels.isEmpty()) {
            return;
        }
        int nextLevel = 0;
        for (Iterator it = levels.iterator(); it.hasNext(); ) {
            ExerciseSummary item = (ExerciseSummary) it.next();
            if (item.reps * 1000 <= (int) (totalDistance * 1000)) {
                nextLevel++;
            } else {
                break;
            }
        }
        if (nextLevel > userProfile.runningLevel) {
            userProfile.runningLevel = Math.min(nextLevel, levels.size());
            preferences.setRunningLevel(userProfile.runningLevel);
            // Offline or signed-out progress sets pending-upload bit 4 instead of calling the
            // server.
            if (NetworkUtils.isNetworkAvailable(this) && userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        applyDistanceRewards(levels);
                    }
                });
            } else {
                preferences.setDataNeedUpload(preferences.getDataNeedUpload() | 4);
                DatabaseManager.notifyChange2("dummy_get_user_data");
            }
        }
    }

    /**
     * Does nothing when no purchase is stored or when offline; otherwise syncPremiumData runs on
     * the pool.
     */
    public final void checkLatestPurchase() {
        final Purchase latestPurchase = preferences.getPremiumPurchase();
        if (latestPurchase == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            executor.execute(new Runnable() {
                public void run() {
                    syncPremiumData(latestPurchase);
                }
            });
        }
    }

    /**
     * The session is tracked only when it lasted between 1 and 29,999 seconds; the duration text
     * becomes the page name, so 125 seconds is tracked as "125".
     */
    public final void reportSessionEnd() {
        sessionTracker.trackEvent("unknow", "app exit");
        // in seconds
        long interval = (System.currentTimeMillis() - appOpenTime) / 1000;
        // ignore empty or overly long sessions
        if (interval > 0 && interval < 30000) {
            String pageName = String.valueOf(interval);
            sessionTracker.trackDuration(pageName);
            sessionTracker.flush();
        }
    }

    /**
     * appOpenTime is set only after the startup jobs are queued; reportSessionEnd measures from
     * this point.
     */
    public final void startSession() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        requestProfile();
        fetchAllData();
        sessionTracker.flush();
        appOpenTime = System.currentTimeMillis();
        sessionTracker.trackEvent("unknow", "app open");
    }

    /**
     * True when either a billing purchase or an authorized serial grants premium.
     */
    public boolean hasPremium() {
        return premium || serialAuthorized;
    }

    /**
     * Observers of "dummy_premium" are told only on a real change, so repeated calls with the same
     * value are silent.
     */
    public void setPremium(boolean z) {
        if (premium != z) {
            premium = z;
            DatabaseManager.notifyChange2("dummy_premium");
        }
    }

    /**
     * "dummy_billing" is always broadcast, even without a refresh. The id list merges the
     * configured ids with the two fixed ids without duplicates: an empty monthlySku and a
     * yearlySku equal to the fixed yearly id give [yearly, monthly]. The store query is skipped
     * until billing setup succeeds.
     */
    public void querySubscriptions(boolean forceRefresh) {
        DatabaseManager.notifyChange2("dummy_billing");
        if (forceRefresh) {
            final List ids = new ArrayList();
            if (!TextUtils.isEmpty(monthlySku)) {
                ids.add(monthlySku);
            }
            if (!TextUtils.isEmpty(yearlySku)) {
                ids.add(yearlySku);
            }
            if (!ids.contains("jp.velberia.fitness.fitness.android.monthly")) {
                ids.add("jp.velberia.fitness.fitness.android.monthly");
            }
            if (!ids.contains("jp.velberia.fitness.fitness.android.yearly")) {
                ids.add("jp.velberia.fitness.fitness.android.yearly");
            }
            if (billingReady) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(ids).setType("subs");
                billingClient.querySkuDetailsAsync(params.build(), billingListener);
            }
        }
    }

    /**
     * Only details whose id matches the configured monthlySku or yearlySku update the products and
     * saved amounts; the full list is passed on to onSubscriptionsQueried, which matches on the
     * fixed ids instead.
     */
    public void processInventory(BillingResult result, final List data) {
        Logger.info("BaseApplication", "Query inventory finished.");
        if (billingClient == null) {
            return;
        }
        if (result.getResponseCode() != 0) {
            Logger.error("BaseApplication", "Failed to query inventory: " + result);
            return;
        }
        for (SkuDetails details : (List<SkuDetails>) data) {
            if (details.e().equals(monthlySku)) {
                preferences.setPremiumAmount(details.b());
                monthlyProduct = new ProductInfo();
                monthlyProduct.price = (int) (details.c() / 1000000l);
                monthlyProduct.label = "monthly_release";
                monthlyProduct.priceDetail = details.d();
                monthlyProduct.sku = monthlySku;
                monthlyDetails = details;
            } else if (details.e().equals(yearlySku)) {
                preferences.setPremiumAmountYearly(details.b(), (int) (details.c() / 1000000l));
                yearlyProduct = new ProductInfo();
                yearlyProduct.price = (int) (details.c() / 1000000l);
                yearlyProduct.label = "yearly_release";
                yearlyProduct.priceDetail = details.d();
                yearlyProduct.sku = yearlySku;
                yearlyDetails = details;
            }
        }
        // Purchases are read only after the products are filled, so onSubscriptionsQueried sees
        // the fresh details list.
        billingClient.queryPurchasesAsync("subs", (responseCode, purchases) -> onSubscriptionsQueried(data, responseCode, purchases));
    }

    /**
     * Network availability is checked here on the caller's thread; the fetch itself runs on the
     * pool under syncLock.
     */
    public void loadUserData(final int syncFlags, final boolean checkSerial) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                fetchUserData(syncFlags, checkSerial);
            }
        });
    }

    /**
     * Results go to the registered activity's UI thread. A non-zero code, a null list or an empty
     * list is reported as a failure, even when the code itself is 0; with no registered callback
     * the result is dropped.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List purchases) {
        if (responseCode.getResponseCode() != 0 || purchases == null || purchases.size() == 0) {
            if (activityCallback != null) {
                Activity activity = (Activity) activityCallback.first;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        notifyBillingError(responseCode);
                    }
                });
            }
        } else {
            if (activityCallback != null) {
                Activity activity = (Activity) activityCallback.first;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        notifyPurchasesSucceeded(purchases);
                    }
                });
            }
        }
    }

    /**
     * Each call replaces the previous pair, so only the most recent activity receives purchase
     * results.
     */
    public void setActivityCallback(Activity activity, BillingListener callback) {
        activityCallback = new Pair<Activity, BillingListener>(activity, callback);
    }

    /**
     * Clears the callback whatever activity is passed in.
     */
    public void clearActivityCallback(Activity activity) {
        activityCallback = null;
    }

    /**
     * The database write and change notice happen on the pool, not on the caller's thread.
     */
    public void syncMenstruation(final long enableTimestamp) {
        executor.execute(new Runnable() {
            public void run() {
                recordMenstruationDay(enableTimestamp);
            }
        });
    }

    public boolean isBillingReady() {
        return billingReady;
    }

    public boolean isTv() {
        return isTv;
    }

    public void requestSnsIds() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchSnsIds();
                    }
                });
            }
        }
    }

    public void requestRunningRecords() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchRunningRecords();
                    }
                });
            }
        }
    }

    public final void requestJoinedCourses() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchJoinedCourses();
                    }
                });
            }
        }
    }

    public void requestProfile() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchProfile();
                    }
                });
            }
        }
    }

    /**
     * Sets deviceIdMissing and returns when the stored device id is not -1; a fetch is queued only
     * for -1 with a network connection.
     */
    public final void requestDeviceId() {
        if (preferences.getDeviceId() != -1l) {
            deviceIdMissing = true;
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchDeviceId();
            }
        });
    }

    public void requestPurchaseCourses() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchPurchaseCourses();
                    }
                });
            }
        }
    }

    public void requestExerciseRecords() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchExerciseRecords();
                    }
                });
            }
        }
    }

    public final void requestWeightRecords() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchWeightRecords();
                    }
                });
            }
        }
    }

    public final void requestReminders() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        fetchReminders();
                    }
                });
            }
        }
    }

    public void uploadExercisesIfNeeded() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadExerciseRecords();
                    }
                });
            }
        }
    }

    public void uploadRunningRecordsIfNeeded() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    public void run() {
                        uploadRunningRecords();
                    }
                });
            }
        }
    }

    public final void uploadCoursesIfNeeded() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadJoinedCourses();
                    }
                });
            }
        }
    }

    public final void uploadWeightRecordsIfNeeded() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadWeightRecords();
                    }
                });
            }
        }
    }

    public final void uploadRemindersIfNeeded() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (userProfile.userId != -1l) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        uploadReminders();
                    }
                });
            }
        }
    }

    /**
     * Same notify-on-change rule and "dummy_premium" key as setPremium, since both feed
     * hasPremium.
     */
    public void setSerialAuthorized(boolean serialAuthorized) {
        if (this.serialAuthorized != serialAuthorized) {
            this.serialAuthorized = serialAuthorized;
            DatabaseManager.notifyChange2("dummy_premium");
        }
    }

    /**
     * True only in the months and year checked by pickTime on the device calendar, and then only
     * when the user is not premium or the promo flag is set.
     */
    public boolean isPromoAvailable() {
        Calendar instance = Calendar.getInstance();
        boolean pickTime = (instance.get(Calendar.YEAR) == 2019 &&
                (instance.get(Calendar.MONTH) == Calendar.APRIL || instance
                        .get(Calendar.MONTH) == Calendar.MAY));
        return (!premium || promoShown) && pickTime;
    }

    /**
     * Order matters: preferences, the data store and the server client must exist before
     * buildUserProfile and before any request method runs, and userProfile must be built before
     * lifecycle callbacks can call startSession. The config load passes true for the serial check,
     * so serial status is evaluated once the server time arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        APIKey.authPackageName(this, false);
        detectTv();
        appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.start(this, "YOUR_APPSFLYER_DEV_KEY");
        appsFlyer.logEvent(this, "app_active", null);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionTracker = new SessionTracker(this, false);
        preferences = UserPreferences.getInstance(this);
        dataStore = DatabaseManager.getInstance(this);
        serverApi = MomentApi.getInstance(this);
        // Shared root path for file access elsewhere, taken from the app-specific external files
        // directory.
        FileUtils.rootDir = getExternalFilesDir(null).getPath();
        userProfile = buildUserProfile();
        initBillingClient();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        requestDeviceId();
        requestPurchaseCourses();
        ensureNotificationsScheduled();
        loadUserData(14334, true);
        requestSnsIds();
        BaseApplication.executor.execute(new Runnable() {
            public void run() {
                logLaunch();
            }
        });
        MobileAds.initialize(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Image caches held by Glide are the memory released here.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onTerminate() {
        // Releasing billing nulls the client; the data store is closed last.
        super.onTerminate();
        disconnectBilling();
        dataStore.close();
    }

}
