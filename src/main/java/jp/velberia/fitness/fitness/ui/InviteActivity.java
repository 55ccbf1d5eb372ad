/*
 * Shows an invite screen with two tabs. One holds share text and buttons that send it through the
 * Facebook and Twitter SDKs, a specific chat app, or the system share sheet. The other lets the
 * user enter an invite code in two four-character fields. Server calls run on
 * BaseApplication.executor and report back through InviteHandler, whose message codes 0 to 4 drive
 * dialogs, view visibility and text. Two content observers, registered in onCreate and removed in
 * onDestroy, also post to that handler when user data changes or is deleted. Whether the tabs show
 * at all depends on app.userProfile.inviteCode.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.ref.WeakReference;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.FCardView;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DimensionIds;
import unnamed.DrawableRes;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

/**
 * The activity is its own listener for the tab bar and for all five buttons: four share cards and
 * done.
 */
public class InviteActivity extends BaseActivity implements TabLayout.OnTabSelectedListener
        , View.OnClickListener {

    /**
     * Shared by the UI paths and InviteHandler. Message codes 0, 2 and 4 call dismissAll to close
     * whatever dialog is showing.
     */
    private AccountHelper loadingDialog;

    /**
     * Created in onCreate, so it is bound to the main thread's looper. It carries work from
     * executor threads and observers back to that thread. It holds the activity weakly, so a
     * queued message does not keep a destroyed activity alive; such messages are dropped once the
     * activity is collected.
     */
    private static class InviteHandler extends Handler {
        private WeakReference<InviteActivity> activityRef;

        private InviteHandler(InviteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch finds no callback and no handleMessage override here, so all
            // handling is the switch below.
            super.dispatchMessage(msg);
            InviteActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0: // User data deleted
                        activity.loadingDialog.dismissAll();
                        activity.finish(); // Finish the invite activity after dismissing the dialog
                        break;
                    case 1: // User data changed
                        activity.updateViewVisibility();
                        break;
                    case 2: // Invite code accepted and profile refreshed
                        activity.loadingDialog.dismissAll();
                        activity.updateViewVisibility();
                        // arg1 carries the Integer that editProfile returned in result.data when
                        // the code was accepted.
                        activity.loadingDialog.showRankUpDialog(4, msg.arg1);
                        activity.app.sessionTracker.trackEvent("referral", "referral inputcode done");
                        break;
                    case 3:
                        // Sent after getAppConfigs succeeds. The text is read again from
                        // preferences, not from the message.
                        activity.messageText.setText(activity.app.preferences.getInviteShare());
                        break;
                    case 4:
                        activity.loadingDialog.dismissAll();
                        // A non-String payload, including a null result.message, only dismisses
                        // the dialog, with no toast and no log.
                        if (msg.obj instanceof String) {
                            String message = (String) msg.obj;
                            activity.loadingDialog.showToastText(message);
                            Logger.error("InviteActivity", "Error happened: " + message);
                        }
                        break;
                }
            }
        }
    }

    private TabLayout tabLayout;
    private NestedScrollView inviteLayout;
    private RelativeLayout invitedLayout;
    private TextInputEditText codeInput1;
    private TextInputEditText codeInput2;
    private Button doneButton;

    private TextView messageText;
    /**
     * Must exist before either observer can fire. onCreate assigns it before the register calls.
     */
    private InviteActivity.InviteHandler handler;
    private CallbackManager shareCallbackManager;
    /**
     * Posts message 1 instead of touching views directly, so the visibility update runs on the
     * handler's thread.
     */
    private ContentObserver userDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(1);
        }
    };
    /**
     * Posts message 0, which dismisses any dialog and finishes the activity.
     */
    private ContentObserver deleteUserDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Wires the toolbar, the tabs, the share buttons and the code fields. On a restore it refills
     * the typed code; on a fresh start it fetches the invite text.
     */
    private void setupViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(getString(StringResourceIds.invite_title));
        tabLayout = findViewById(ViewIds.tabs);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(StringResourceIds.invite_tab_invite);
        tabLayout.addTab(tab1);
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(StringResourceIds.invite_tab_invited);
        tabLayout.addTab(tab2);
        // Set after both tabs are added. TabLayout selects the first added tab by itself, so that
        // initial selection does not reach onTabSelected.
        tabLayout.setOnTabSelectedListener(this);
        inviteLayout = findViewById(ViewIds.invite_layout);
        invitedLayout = findViewById(ViewIds.invited_layout);

        TextView detailText = findViewById(ViewIds.invite_detail);
        detailText.setText(app.preferences.getInviteDesc());
        messageText = findViewById(ViewIds.invite_message);
        // Starts with the stored text; message 3 replaces it after getAppConfigs succeeds.
        messageText.setText(app.preferences.getInviteShare());
        FCardView buttonFacebook = findViewById(ViewIds.facebook);
        FCardView buttonLine = findViewById(ViewIds.line);
        FCardView buttonTwitter = findViewById(ViewIds.twitter);
        FCardView buttonOther = findViewById(ViewIds.other);
        buttonFacebook.setOnClickListener(this);
        buttonLine.setOnClickListener(this);
        buttonTwitter.setOnClickListener(this);
        buttonOther.setOnClickListener(this);

        // Loads each share icon, then sets its left margin to half the screen width minus the
        // invite_button_margin dimension and 64 dp, keeping the other margins. For example, a 1080
        // px screen, a 48 px margin and 64 dp = 192 px at density 3 give 540 − 48 − 192 = 300 px.
        for (int i = 0; i < 4; i++) {
            int resId;
            ImageView image;
            switch (i) {
                case 0:
                    resId = DrawableRes.icon_facebook;
                    image = findViewById(ViewIds.facebook_image);
                    break;
                case 1:
                    resId = DrawableRes.icon_line;
                    image = findViewById(ViewIds.line_image);
                    break;
                case 2:
                    resId = DrawableRes.icon_twitter;
                    image = findViewById(ViewIds.twitter_image);
                    break;
                case 3:
                    resId = DrawableRes.icon_other;
                    image = findViewById(ViewIds.other_image);
                    break;
                // Never reached, since i runs 0 to 3. It only gives resId and image a definite
                // value.
                default:
                    resId = 0;
                    image = findViewById(ViewIds.facebook_image);
            }
            ImageManager.loadPlaceholder(this, image, resId, false);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            params.setMargins(NetworkUtils.getScreenWidth(this) / 2 - (int) getResources()
                            .getDimension(DimensionIds.invite_button_margin) - NetworkUtils.dpToPx(this, 64.0F),
                    params.topMargin, params.rightMargin, params.bottomMargin);
            image.setLayoutParams(params);
        }
        codeInput1 = findViewById(ViewIds.input_1);
        codeInput2 = findViewById(ViewIds.input_2);
        // The watchers use doneButton, which is assigned further down. They only run on text
        // changes, and the first of those (the restore setText calls) comes after that assignment.
        codeInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // Done is enabled only while both fields hold exactly four characters. For
                // example, "1234" and "567" keep it disabled.
                NetworkUtils.setButtonEnabled(doneButton, input.length() == 4
                        && codeInput2.getText().toString().length() == 4);
                // A complete first half moves focus to the second field, so the code can be typed
                // in one go.
                if (input.length() == 4) {
                    codeInput2.requestFocus();
                    codeInput2.findFocus();
                }
            }
        });
        codeInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                NetworkUtils.setButtonEnabled(doneButton, input.length() == 4
                        && codeInput1.getText().toString().length() == 4);
                // A complete second half hides the keyboard and moves focus to done.
                if (input.length() == 4) {
                    NetworkUtils.hideKeyboard(InviteActivity.this, inviteLayout);
                    doneButton.requestFocus();
                    doneButton.findFocus();
                }
            }
        });
        doneButton = findViewById(ViewIds.done);
        NetworkUtils.setButtonEnabled(doneButton, false);
        doneButton.setOnClickListener(this);
        // On a restore, the setText calls fire the watchers, and the explicit check then enables
        // done when the two lengths add up to 8. The invite text is fetched only on a fresh start,
        // so a restore shows the text stored in preferences.
        if (savedInstanceState != null) {
            codeInput1.setText(savedInstanceState.getString("input_1"));
            codeInput2.setText(savedInstanceState.getString("input_2"));
            NetworkUtils.setButtonEnabled(doneButton, codeInput1.getText().toString().length()
                    + codeInput2.getText().toString().length() == 8);
        } else {
            loadInviteMessage();
        }
    }

    /**
     * An inviteCode of 0 offers both tabs and shows the layout of the selected one. Any other
     * value hides the tab bar and shows only the invite layout, leaving no way to the code entry.
     */
    private void updateViewVisibility() {
        if (app.userProfile.inviteCode == 0) {
            tabLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(tabLayout.getSelectedTabPosition() == 0
                    ? View.VISIBLE : View.GONE);
            invitedLayout.setVisibility(tabLayout.getSelectedTabPosition() == 0
                    ? View.GONE : View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.VISIBLE);
            invitedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook CallbackManager so SDK dialogs can finish their flow.
        shareCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each share button also logs a referral event after starting its share. Done submits the
        // typed code.
        int id = view.getId();
        if (id == ViewIds.facebook) {
            shareToFacebook();
            this.app.sessionTracker.trackEvent("referral", "referral by facebook");
        } else if (id == ViewIds.line) {
            shareToLine();
            this.app.sessionTracker.trackEvent("referral", "referral by line");
        } else if (id == ViewIds.twitter) {
            shareToTwitter();
            this.app.sessionTracker.trackEvent("referral", "referral by twitter");
        } else if (id == ViewIds.other) {
            shareToOther();
            this.app.sessionTracker.trackEvent("referral", "referral by other");
        } else if (id == ViewIds.done) {
            submitInviteCode();
        }
    }

    /**
     * Shares the current message text as the tweet body.
     */
    private void shareToTwitter() {
        new TweetComposer.Builder(this)
                .text(messageText.getText().toString())
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_invite);
        loadingDialog = new AccountHelper(this);
        // The handler and loadingDialog are created before setupViews, because loadInviteMessage
        // may use them. updateViewVisibility needs the tab bar and layouts that setupViews binds.
        // The observers are registered last, once the handler exists.
        handler = new InviteHandler(this);
        shareCallbackManager = CallbackManager.Factory.create();
        setupViews(savedInstanceState);
        updateViewVisibility();
        DatabaseManager.registerObserver("dummy_get_user_data", userDataObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", deleteUserDataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in onCreate, so the anonymous observers, which reference
        // this activity, stop being called.
        DatabaseManager.unregisterObserver(userDataObserver);
        DatabaseManager.unregisterObserver(deleteUserDataObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both halves as typed; setupViews puts them back on a restore.
        outState.putString("input_1", codeInput1.getText().toString());
        outState.putString("input_2", codeInput2.getText().toString());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    /**
     * When offline, shows a toast and skips the call. Otherwise getAppConfigs runs on the
     * executor. Code 1 sends message 3 to reload the text; any other code sends message 4 with the
     * server message.
     */
    private void loadInviteMessage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingDialog.showToastResource(StringResourceIds.network_error);
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getAppConfigs(1024);
                if (result.code == 1) {
                    handler.sendEmptyMessage(3);
                } else {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Visibility is recomputed first, since it reads the newly selected position. Tab 0 also
        // hides the keyboard, which may still be open from code entry.
        updateViewVisibility();
        if (tab.getPosition() == 0) {
            NetworkUtils.hideKeyboard(this, inviteLayout);
            app.sessionTracker.trackEvent("referral", "referral show code");
        } else {
            app.sessionTracker.trackEvent("referral", "referral inputcode start");
        }
    }

    /**
     * Sends the message as plain text through the system chooser, using the invite tab title as
     * subject and chooser title.
     */
    private void shareToOther() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringResourceIds.invite_tab_invite));
        intent.putExtra(Intent.EXTRA_TEXT, messageText.getText().toString());
        startActivity(Intent.createChooser(intent, getString(StringResourceIds.invite_tab_invite)));
    }

    /**
     * Looks up the installed package and its activities, and targets one known activity by
     * explicit component. If the package exists but lacks that activity, it falls back to
     * shareToOther. If the package is not installed, the lookup throws and the not-found message
     * is shown instead.
     */
    private void shareToLine() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager
                    .getPackageInfo("jp.naver.line.android",
                            PackageManager.GET_ACTIVITIES);
            boolean matched = false;
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.name.equals
                        ("jp.naver.line.android.activity" +
                                ".selectchat.SelectChatActivityLaunchActivity")) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                ComponentName componentName = new ComponentName("jp.naver.line.android",
                        "jp.naver.line.android.activity" +
                        ".selectchat.SelectChatActivityLaunchActivity");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringResourceIds.invite_tab_invite));
                intent.putExtra(Intent.EXTRA_TEXT, messageText.getText().toString());
                intent.setComponent(componentName);
                startActivity(Intent.createChooser(intent, getString(StringResourceIds.invite_tab_invite)));
            } else {
                shareToOther();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package lookup fails; the user gets a message, not a share.
            e.printStackTrace();
            loadingDialog.showMessage(getString(StringResourceIds.invite_line_not_found));
        }
    }

    /**
     * Shares a fixed link with the current message text attached as the quote.
     */
    private void shareToFacebook() {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://go.fysta.me/snshare"))
                .setQuote(messageText.getText().toString())
                .build();
        new ShareDialog(this).show(content);
    }

    /**
     * When offline, shows a toast and does nothing. Otherwise it shows progress and runs the
     * submit on the executor. Every path ends in message 2 or 4, both of which dismiss the
     * progress dialog.
     */
    private void submitInviteCode() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingDialog.showToastResource(StringResourceIds.network_error);
            return;
        }
        loadingDialog.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                UserProfile profile = new UserProfile();
                // Joins the two halves and parses them as one number. For example, "0123" + "4567"
                // gives 1234567, so leading zeros are not kept.
                profile.inviteCode = Long.parseLong(codeInput1.getText().toString()
                        + codeInput2.getText().toString());
                // On success, the Integer in result.data goes to arg1 and getProfile is called for
                // the current user. Message 2 is sent only when both calls return code 1;
                // otherwise message 4 carries the failing call's message.
                ApiResult result = app.serverApi.editProfile(2048,
                        profile, app.userProfile);
                Message message = Message.obtain();
                if (result.code == 1) {
                    message.arg1 = (Integer) result.data;
                    result = app.serverApi.getProfile(app.userProfile.userId, app.userProfile);
                    if (result.code == 1) {
                        message.what = 2;
                    } else {
                        message.what = 4;
                        message.obj = result.message;
                    }
                } else {
                    message.what = 4;
                    message.obj = result.message;
                }
                handler.sendMessage(message);
            }
        });
    }
}
