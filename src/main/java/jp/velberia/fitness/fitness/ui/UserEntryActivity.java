/*
 * Runs the sign-up and sign-in screen: email register or login in separate activities, and
 * Facebook, Twitter or Instagram sign-in, each ending in an authenticateSns call on
 * BaseApplication's executor. Background work reports only through EntryHandler, built in onCreate
 * on the main thread: message 0 routes to registration or the start page, starts data sync and
 * finishes; message 2 shows the server's reason. Activity results are split by request code: 0 for
 * the email screens and guide, 1 for the Instagram page, 2 for premium, plus the Twitter client's
 * own code. A database observer posts message 1.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.velberia.fitness.fitness.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class UserEntryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserEntryActivity";

    // Facebook callback manager.
    public CallbackManager callbackManager;
    // Twitter auth client.
    public TwitterAuthClient twitterAuthClient;

    // Twitter consumer key/secret.
    private static final String TWITTER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    // Button to select serial number manually.
    public TextView serialEntryView;
    // Entry type passed by the caller.
    public int entryType = 0;

    /**
     * Created in onCreate before the observer is registered, and shared with TwitterProfileTask
     * and the Facebook and Instagram workers, which post to it from background threads.
     */
    public EntryHandler entryHandler;
    /**
     * Each showProgress before a background sign-in is undone by dismissAll in EntryHandler cases
     * 0 and 2.
     */
    public AccountHelper loginView;

    /**
     * Handler to handle login/register result.
     */
    public static class EntryHandler extends Handler {
        /**
         * Weak so that messages queued by a still-running worker do not keep a destroyed activity
         * alive; once cleared, dispatchMessage returns without acting.
         */
        public WeakReference<UserEntryActivity> activityRef;

        /**
         * The implicit no-argument Handler constructor binds to the calling thread's Looper, so
         * this must be built on the main thread, as onCreate does, for the view work below to run
         * there.
         */
        public EntryHandler(UserEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // Message codes: 0 means authentication succeeded, 1 means the stored serial
            // changed, and 2 means authentication failed with the String reason in obj.
            UserEntryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // With an empty email the registration page opens on page 1 whatever entryType is;
                // with an email, entryType 0 or 1 opens StartActivity and entryType 2 opens
                // nothing, so finish returns to the caller. For example entryType 2 with an empty
                // email passes str_back_to_home false.
                case 0:
                    activity.loginView.dismissAll();
                    if (TextUtils.isEmpty(activity.app.userProfile.email)) {
                        // Empty mail address, go to the registration page.
                        Intent intent = new Intent(activity, RegisterActivity.class);
                        intent.putExtra("str_type", 0);
                        intent.putExtra("str_back_to_home", activity.entryType != 2);
                        intent.putExtra("str_page", 1);
                        activity.startActivity(intent);
                    } else if (activity.entryType != 2) {
                        // Come to the home page.
                        activity.startActivity(new Intent(activity, StartActivity.class));
                    }
                    // These run for every successful sign-in, whichever page was opened above, and
                    // before finish, using the userId now held in app.userProfile.
                    activity.app.fetchAllData();
                    activity.app.requestPurchaseCourses();
                    activity.app.preferences.setFirstStart(false);
                    activity.app.preferences.setFirstStartTimestamp(0L);
                    activity.app.syncMenstruation(activity.app.userProfile.userId);
                    activity.app.requestSnsIds();
                    // We are done.
                    activity.finish();
                    break;
                case 2:
                    activity.loginView.dismissAll();
                    activity.loginView.showMessage((String) msg.obj);
                    break;
                case 1:
                    // Manual serial entry is hidden once a serial timestamp is stored (non-zero). This is
                    // the same rule initViews applies at start.
                    activity.serialEntryView.setVisibility(activity.app.preferences.getSerialTimestamp() != 0 ? View.GONE : View.VISIBLE);
                default:
                    break;
            }
        }
    }

    /**
     * Login with Facebook API.
     */
    public final void loginWithFacebook() {
        // logOut drops any cached Facebook session first. The callback is registered after
        // logInWithReadPermissions starts; that is enough because the result arrives later through
        // onActivityResult, which forwards it to callbackManager.
        LoginManager manager = LoginManager.getInstance();
        // Clear user session.
        manager.logOut();
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add("user_photos");
        permissions.add("user_friends");
        // Call facebook permissions API.
        manager.logInWithReadPermissions(this, permissions);
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.info(TAG, "Facebook login canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                loginView.showMessage(exception.getMessage());
            }

            @Override
            public void onSuccess(LoginResult data) {
                handleLoginResult(data);
            }

            /**
             * Handle login response.
             *
             * @param result login result holding the access token.
             */
            private void handleLoginResult(LoginResult result) {
                if (!NetworkUtils.isNetworkAvailable(UserEntryActivity.this)) {
                    loginView.showToastResource(StringResourceIds.network_error);
                    return;
                }

                // userId and token are final so the worker Runnable below can capture them.
                final AccessToken accessToken = result.getAccessToken();
                // Get user id and token.
                final String userId = accessToken.getUserId();
                final String token = accessToken.getToken();
                // Build a request to get user's profile image.
                final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

                    // This callback only logs; the picture data used later is read from the return
                    // value of executeAndWait instead.
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            Logger.log(TAG, "Response: " + object.toString());
                        }
                    }

                });
                // Limits the me request to the picture field, which the worker reads as
                // picture.data.url.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "picture");
                request.setParameters(parameters);

                loginView.showProgress();
                // The Graph call and the server call both run on the executor; results reach the
                // UI only through entryHandler, since views must not be touched from this thread.
                BaseApplication.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // executeAndWait blocks, so it must stay on this worker thread; its
                        // response is only read after the server reports success.
                        GraphResponse picResponse = request.executeAndWait();
                        // Finally authenticate to server in background thread.
                        ApiResult apiResult = app.serverApi.authenticateSns(1, userId, token, app.userProfile);

                        Message message;
                        if (apiResult.code == 1) {
                            // May be null, for example when the Graph call failed; the avatar step
                            // is then skipped and sign-in still succeeds.
                            JSONObject jsonObject = picResponse.getJSONObject();
                            int registered = (Integer) apiResult.data;
                            if (jsonObject != null) {
                                try {
                                    // org.json's getJSONObject and getString throw JSONException
                                    // for a missing key rather than return null; the catch only
                                    // logs, so message 0 is still sent, just without an avatar.
                                    JSONObject pictureObject = jsonObject.getJSONObject("picture");
                                    if (pictureObject != null) {
                                        JSONObject dataObject = pictureObject.getJSONObject("data");
                                        // The returned url only decides whether to set an avatar;
                                        // the stored URL is built from userId, and only for a new
                                        // registration (registered 1) with no avatar yet.
                                        if (dataObject != null && !TextUtils.isEmpty(dataObject.getString("url"))
                                                && TextUtils.isEmpty(app.userProfile.avatarUrl)
                                                && registered == 1) {
                                            // This is a new register user.
                                            // And at the same time, no user photo set.
                                            app.userProfile.avatarUrl = "http://graph.facebook.com/" + userId + "/picture?type=large";
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Authenticate to server success.
                            entryHandler.sendEmptyMessage(0);

                            HashMap<String, Object> values = new HashMap<String, Object>();
                            values.put("platform", "facebook");
                            // Same platform-tagged register or login logging as the Twitter and
                            // Instagram paths, with the signup-start event only for a new
                            // registration.
                            if (registered == 1) {
                                app.sessionTracker.trackEvent("signup", "fb_signupstart");
                                app.appsFlyer.logEvent(UserEntryActivity.this, "register", values);
                            } else {
                                app.appsFlyer.logEvent(UserEntryActivity.this, "login", values);
                            }
                        } else {
                            // Authenticate to server failed.
                            message = Message.obtain();
                            message.what = 2;
                            message.obj = apiResult.message;
                            entryHandler.sendMessage(message);
                        }
                    }
                });
            }

        });
    }

    /**
     * Instagram login is implemented here.
     */
    public final void loginWithInstagram() {
        // Use WebPage view to load the Instagram login page.
        Intent intent = new Intent(this, WebPageActivity.class);
        // Request code 1 routes the page's result to the Instagram branch of onActivityResult,
        // which expects a JSON string extra named content.
        intent.putExtra("page_id", 2);
        startActivityForResult(intent, 1);
    }

    /**
     * Login with Twitter API.
     */
    public final void loginWithTwitter() {
        // Call twitter login/auth API.
        if (isFinishing()) {
            return;
        }
        // The result comes back through onActivityResult, which must forward it to
        // twitterAuthClient for TwitterLoginCallback to be called.
        twitterAuthClient.authorize(this, new TwitterLoginCallback(this));
    }

    /**
     * First handle Facebook callback, then Twitter's and finally Instagram's.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with code 0 or 2 is taken by the first two branches; every other result,
        // including a cancelled code 0 or 2, goes to Facebook's callbackManager, and to the
        // Twitter client only when the code matches its own. Code 0 also returns from
        // GuideActivity started by handleCancel, so a RESULT_OK from it finishes the screen the
        // same way.
        super.onActivityResult(requestCode, resultCode, data);

        /**************** First process signup/login process ****************/
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            /**************************************************
             * Case for login user.
             **************************************************/
            this.app.syncMenstruation(app.userProfile.userId);
            // Finished with login result.
            finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            /**************************************************
             * Returned from the premium page.
             **************************************************/
            // Change login requirement to false.
            this.app.preferences.setFirstStart(false);
            // Go to home page directly.
            startActivity(new Intent(this, StartActivity.class));
            // Finish this activity.
            finish();
        } else {

            /*****************************************************************
             * Start signup process with 3rd party.
             *****************************************************************/
            // Facebook login/logout callback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // Twitter login callback.
            if (requestCode == twitterAuthClient.getRequestCode()) {
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
            /******** Process instagram callback here when login/register ********/
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                /*
                 * Data include 2 attributes: user_id/access_token.
                 */
                try {
                    // Bad JSON is only logged by the catch below, before any progress is shown and
                    // with no message posted.
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("content"));
                    final String token = jsonObject.getString("access_token");
                    final String userId = jsonObject.getString("user_id");

                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        loginView.showToastResource(StringResourceIds.network_error);
                        return;
                    }
                    loginView.showProgress();
                    BaseApplication.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Get user profile image url.
                            String profileImage = app.serverApi.getProfileImageUrl(token);

                            // Finally call server api to authenticate.
                            ApiResult apiResult = app.serverApi.authenticateSns(5,
                                    userId, token, app.userProfile);

                            Message message;
                            if (apiResult.code == 1) {
                                // As in the other flows, data must be an Integer when code is 1; a
                                // non-empty profileImage from getProfileImageUrl is applied only
                                // for a new registration (1) with no avatar yet.
                                int registered = (Integer) apiResult.data;
                                if (!TextUtils.isEmpty(profileImage) && TextUtils.isEmpty(app.userProfile.avatarUrl)
                                        && registered == 1) {
                                    // Update user pic url here, only when registering.
                                    app.userProfile.avatarUrl = profileImage;
                                }
                                // Authenticate to server success.
                                entryHandler.sendEmptyMessage(0);

                                HashMap<String, Object> values = new HashMap<String, Object>();
                                values.put("platform", "instagram");
                                if (registered == 1) {
                                    app.sessionTracker.trackEvent("signup", "ins_signupstart");
                                    app.appsFlyer.logEvent(UserEntryActivity.this, "register", values);
                                } else {
                                    app.appsFlyer.logEvent(UserEntryActivity.this, "login", values);
                                }
                            } else {
                                // Authenticate to server failed.
                                message = Message.obtain();
                                message.what = 2;
                                message.obj = apiResult.message;
                                entryHandler.sendMessage(message);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Handle click event.
     */
    @Override
    public void onClick(View view) {
        // Request codes matter: premium uses 2 and both email screens use 0, which
        // onActivityResult takes on RESULT_OK; the serial screen is started without a result.
        int id = view.getId();
        if (id == ViewIds.premium_button) {
            startActivityForResult(new Intent(this, PremiumActivity.class), 2);
            // First time premium start.
            app.sessionTracker.trackEvent("first premium", "premium go_plan_detail");
        } else if (id == ViewIds.user_register) {
            // Choose mail address register.
            Intent intent = new Intent(UserEntryActivity.this, RegisterActivity.class);
            intent.putExtra("str_type", 0);
            // str_back_to_home is false only for entryType 2; entryType 0 or 1 passes true. The
            // login screen below gets no str_type.
            intent.putExtra("str_back_to_home", entryType != 2);
            startActivityForResult(intent, 0);
            app.sessionTracker.trackEvent("signup", "mail_signupstart");
        } else if (id == ViewIds.user_login) {
            // Choose mail address login.
            Intent intent = new Intent(UserEntryActivity.this, LoginActivity.class);
            intent.putExtra("str_back_to_home", entryType != 2);
            startActivityForResult(intent, 0);
        } else if (id == ViewIds.login_facebook) {
            loginWithFacebook();
        } else if (id == ViewIds.login_twitter) {
            loginWithTwitter();
        } else if (id == ViewIds.login_instagram) {
            loginWithInstagram();
        } else if (id == ViewIds.cancel_text) {
            handleCancel();
        } else if (id == ViewIds.serial_entry) {
            startActivity(new Intent(this, SerialNumberActivity.class));
        }
    }

    /**
     * Picks the text to match handleCancel: entryType 1 or 2 get the plain cancel label, 0 gets
     * one of two labels, and any other value gets an empty string.
     */
    public final String getCancelLabel(int entryType) {
        String cancelText;
        switch (entryType) {
            case 1:
            case 2:
                cancelText = getString(StringResourceIds.dialog_cancel);

                break;
            case 0:
                // For example, premium required and app.hasPremium() false selects
                // step_count_button_cancel; in every other case use_without_login.
                cancelText = getString((UserProfile.isPremiumRequired(this) && !app.hasPremium()) ?
                        StringResourceIds.step_count_button_cancel : StringResourceIds.use_without_login);

                break;
            default:
                cancelText = "";

                break;
        }

        return cancelText;
    }

    /**
     * entryType 1 and 2 close the screen; 0 opens GuideActivity with request code 0, so a
     * RESULT_OK from it reaches the first branch of onActivityResult; any other value ignores the
     * tap.
     */
    public final void handleCancel() {
        switch (entryType) {
            case 1:
                finish();
                break;

            case 0:
                startActivityForResult(new Intent(UserEntryActivity.this, GuideActivity.class), 0);

                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Needs entryType set first, since the cancel label and the premium-only layout both depend on
     * it. All clickable views share this activity as listener, and onClick tells them apart by id.
     */
    public final void initViews() {
        Button premiumButton = (Button) this.findViewById(ViewIds.premium_button);
        Button registerButton = (Button) this.findViewById(ViewIds.user_register);
        Button loginButton = (Button) this.findViewById(ViewIds.user_login);
        // Facebook/Twitter/Instagram FABs.
        FloatingActionButton facebookButton = (FloatingActionButton) this.findViewById(ViewIds.login_facebook);
        FloatingActionButton twitterButton = (FloatingActionButton) this.findViewById(ViewIds.login_twitter);
        FloatingActionButton instagramButton = (FloatingActionButton) this.findViewById(ViewIds.login_instagram);
        TextView cancelText = (TextView) this.findViewById(ViewIds.cancel_text);

        serialEntryView = (TextView) findViewById(ViewIds.serial_entry);
        // Manual serial entry is hidden once a serial timestamp is stored (non-zero).
        serialEntryView.setVisibility(app.preferences.getSerialTimestamp() != 0 ? View.GONE : View.VISIBLE);

        // Set listener.
        premiumButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        cancelText.setText(getCancelLabel(entryType));
        serialEntryView.setOnClickListener(this);

        if (UserProfile.isPremiumRequired(this)) {
            TextView entryTitle = (TextView) this.findViewById(ViewIds.entry_title);
            TextView entryDetail = (TextView) this.findViewById(ViewIds.entry_detail);
            entryTitle.setText(StringResourceIds.premium_start_title);
            entryDetail.setText(StringResourceIds.premium_start_detail);

            // Only entryType 0 without premium: the premium button replaces the email buttons, SNS
            // section and serial entry.
            if (entryType == 0 && !app.hasPremium()) {
                premiumButton.setVisibility(View.VISIBLE);
                serialEntryView.setVisibility(View.GONE);
                findViewById(ViewIds.button_layout).setVisibility(View.GONE);
                findViewById(ViewIds.sns_title).setVisibility(View.GONE);
                findViewById(ViewIds.sns_login).setVisibility(View.GONE);
                // First time premium start page show.
                app.sessionTracker.trackEvent("first premium", "premium pageshow");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_login_or_register);
        // Order matters: entryType is read before initViews uses it, entryHandler exists before
        // the observer that posts to it is registered, and Twitter.initialize runs before
        // TwitterAuthClient is created.
        entryType = getIntent().getIntExtra("str_type", 0);
        // Initialize handler.
        entryHandler = new EntryHandler(this);
        // Initialize loading dialog.
        loginView = new AccountHelper(this);
        // Facebook callback.
        callbackManager = CallbackManager.Factory.create();
        // Initialize twitter.
        Twitter.initialize(new TwitterConfig.Builder(this)
                .debug(false)
                .twitterAuthConfig(new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET))
                .build());
        // Twitter auth callback.
        twitterAuthClient = new TwitterAuthClient();

        initViews();

        // Register observer.
        DatabaseManager.registerObserver("dummy_serial_number", dummySerialObserver);
    }

    /**
     * Observes changes of the dummy serial number.
     */
    public ContentObserver dummySerialObserver = new ContentObserver(null) {
        // With a null Handler, onChange runs on whatever thread delivers the change, so it only
        // posts message 1 and leaves the view update to EntryHandler on the main thread. The field
        // is set at construction, so it exists when onCreate registers it.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Show/hide the serial entry.
            entryHandler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the observer stops posting to this
        // activity's handler once it is destroyed.
        super.onDestroy();
        // Unregister observer.
        DatabaseManager.unregisterObserver(dummySerialObserver);
    }
}
