/*
 * Shows workout logs of the user's Facebook friends, driven by an integer status that fetchFriends
 * sets after checking, in turn, the network, the Facebook token, the app login, the friendShare
 * flag and the user_friends permission. When friend data can be read, a Graph friends request
 * fills friendNames, and fetchFriendNames then asks the server for those friends' logs on
 * BaseApplication.executor. Otherwise updateStatusViews turns the status into a hint and an action
 * button. Work done on executor threads reports back through FriendHandler messages, which dismiss
 * dialogs, redraw and often restart fetchFriends. Status, binding, logs and names are carried
 * across recreation in the saved bundle.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import jp.velberia.fitness.fitness.BaseApplication;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.CourseLogItem;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.FacebookLogAdapter;
import unnamed.JsonArray;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.NetworkUtils;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class FriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receives the login results that onActivityResult forwards; loginWithFacebook registers its
     * callback on it.
     */
    public CallbackManager callbackManager;
    public AccountHelper dialogHelper;
    public RelativeLayout friendLayout;
    public TextView hintText, detailText;
    public Button actionButton;
    /**
     * Created in onCreate on the main thread, so messages sent from executor threads and from the
     * data observer are handled on that thread.
     */
    public FriendHandler handler;
    /**
     * Screen state. It is 0 while loading and 1 once friends were found. The other values come
     * from the code below: 2 for no app login, 3 for no token or no user_friends permission, 4 for
     * sharing turned off, 5 for no friends or no logs, and 6 for an unbound account.
     */
    public int status = 0;
    /**
     * Set from the server's binding check or from a successful bind. Once it is true, fetchFriends
     * goes straight to the Graph friends request.
     */
    public boolean isBound = false;
    public FacebookLogAdapter logAdapter;
    /**
     * Written by the fetchFriendNames worker thread and handed to the adapter only in the
     * MSG_UPDATE_LIST branch of the handler.
     */
    public ArrayList facebookLogs;
    /**
     * Maps each Facebook user id to its display name; it is filled from the friends response and
     * given to the adapter as titles.
     */
    public HashMap friendNames = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_friend);
        this.dialogHelper = new AccountHelper(this);
        this.handler = new FriendHandler(this);
        this.callbackManager = CallbackManager.Factory.create();
        this.initViews(savedInstanceState);
        // A change under either key posts MSG_UPDATE_USER, which resets status to 0 and runs the
        // whole fetch again.
        DatabaseManager.registerObserver("dummy_get_user_data", mDataObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", mDataObserver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.friend_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the observer from posting to the handler after the screen is
        // destroyed.
        DatabaseManager.unregisterObserver(mDataObserver);
    }

    /**
     * Built with a null handler, so onChange may run off the main thread; it only posts a message,
     * and the UI work happens when the handler processes it.
     */
    public ContentObserver mDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_USER);
        }
    };

    public final void initViews(Bundle savedState){
        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendActivity.this.finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == ViewIds.action_entry_invite){
                    // A user id of -1 is the same case that fetchFriends turns into status 2.
                    // Instead of the invite screen, a message appears whose OK button opens
                    // UserEntryActivity with str_type 2.
                    if(app.userProfile.userId == -1L){
                        dialogHelper.showOkMessage(getString(StringResourceIds.invite_login_hint), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(FriendActivity.this, UserEntryActivity.class);
                                intent.putExtra("str_type", 2);
                                startActivity(intent);
                            }
                        });
                    }else {
                        startActivity(new Intent(FriendActivity.this, InviteActivity.class));
                    }
                }
                // Returning false reports the menu item as not consumed.
                return false;
            }
        });
        TextView title = this.findViewById(ViewIds.title_text);
        title.setText(this.getString(StringResourceIds.invite_friend_title));
        this.friendLayout = this.findViewById(ViewIds.friend_layout);
        this.hintText = this.findViewById(ViewIds.hint_text);
        hintText.setClickable(false);
        this.actionButton = this.findViewById(ViewIds.action_button);
        this.actionButton.setOnClickListener(this);
        this.detailText = this.findViewById(ViewIds.detail_text);
        RecyclerView logList = this.findViewById(ViewIds.log_list);
        logList.setLayoutManager(new LinearLayoutManager(this));
        this.logAdapter = new FacebookLogAdapter(this);
        logList.setAdapter(this.logAdapter);
        // On a fresh start the data is loaded from the network. After recreation the state is
        // rebuilt from the bundle, and a load that had not finished is started again.
        if(savedState == null){
            this.updateStatusViews();
            this.fetchFriends();
            return ;
        }
        // Status and binding are restored and drawn before any reload, so the hint block matches
        // the saved state at once.
        this.status = savedState.getInt("status");
        this.isBound = savedState.getBoolean("is_bind");
        this.updateStatusViews();
        // A state saved while loading is treated as unfinished: either status 0, or status 1 with
        // an empty log list. The status is reset and the full fetch runs again. For example,
        // status 1 with log_size 0 restarts at 0.
        if(this.status == 0 || (this.status == 1 && savedState.getInt("log_size") == 0)){
            this.status = 0;
            this.fetchFriends();
            return ;
        }
        if(this.status == 1){
            int logSize = savedState.getInt("log_size");
            if(logSize != 0){
                this.facebookLogs = savedState.getParcelableArrayList("facebook_logs");
                this.logAdapter.setLogs(this.facebookLogs);
            }
            int nameSize = savedState.getInt("name_size");
            if(nameSize != 0){
                String[] keys = savedState.getStringArray("keys");
                String[] values = savedState.getStringArray("values");
                // onSaveInstanceState filled both arrays in one pass over the map, so index i
                // pairs each id with its name.
                if(keys != null && values != null){
                    for(int i = 0; i != keys.length; i++){
                        this.friendNames.put(keys[i], values[i]);
                    }
                    this.logAdapter.setTitles(this.friendNames);
                }
            }
            this.logAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("status", this.status);
        outState.putBoolean("is_bind", this.isBound);
        // Only status 1 carries list data; every other status rebuilds its views from status and
        // is_bind alone.
        if(this.status == 1){
            // The logs may still be loading, in which case there is nothing to save
            int logSize = this.facebookLogs == null ? 0 : this.facebookLogs.size();
            outState.putInt("log_size", logSize);
            if(logSize != 0){
                outState.putParcelableArrayList("facebook_logs", this.facebookLogs);
            }
            // The map is split into two parallel String arrays of equal length, and initViews
            // joins them back by index.
            int nameSize = this.friendNames.size();
            outState.putInt("name_size", nameSize);
            if(nameSize != 0){
                String[] keys = new String[nameSize];
                String[] values = new String[nameSize];
                int index = 0;
                for(Object o : this.friendNames.entrySet()){
                    Map.Entry entry = (Map.Entry)o;
                    keys[index] = (String)entry.getKey();
                    values[index] = (String)entry.getValue();
                    index++;
                }
                outState.putStringArray("keys", keys);
                outState.putStringArray("values", values);
            }
        }
    }

    /**
     * Each check that fails sets its status and returns, and every exit dismisses the overlay
     * shown first. Checks run in this order: network (status left unchanged, toast only), then the
     * Facebook token (3), the app login (2), friendShare (4), and the user_friends permission (3).
     */
    public final void fetchFriends(){
        this.dialogHelper.showOverlay(this.friendLayout);
        if(!NetworkUtils.isNetworkAvailable(this)){
            this.dialogHelper.showToastResource(StringResourceIds.network_error);
            this.dialogHelper.dismissAll();
            return ;
        }
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if(token == null){
            this.status = 3;
            this.updateStatusViews();
            this.dialogHelper.dismissAll();
            return ;
        }
        if(this.app.userProfile.userId == -1L){
            this.status = 2;
            this.updateStatusViews();
            this.dialogHelper.dismissAll();
            return ;
        }
        if(!this.app.userProfile.friendShare){
            this.status = 4;
            this.updateStatusViews();
            this.dialogHelper.dismissAll();
            return ;
        }
        // The current token's granted permissions are searched for user_friends; without it the
        // screen shows the status-3 login button.
        boolean isGranted = false;
        Set<String> permissions = token.getPermissions();
        for(String permission : permissions){
            if(permission.equals("user_friends")){
                isGranted = true;
                break;
            }
        }
        if(!isGranted){
            this.status = 3;
            this.updateStatusViews();
            this.dialogHelper.dismissAll();
            return ;
        }
        // The friends list is read directly when the account is already bound or loginType is 1.
        // Any other account first asks the server whether a Facebook binding exists.
        if(this.isBound || this.app.userProfile.loginType == 1){
            final GraphRequest request = GraphRequest.newMyFriendsRequest(
                    token,
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray users, GraphResponse response) {
                            // A null array is reported as a network error through MSG_ERROR. A
                            // string that is empty dismisses the overlay without changing the
                            // status.
                            if(users != null){
                                String userString = users.toString();
                                if(!TextUtils.isEmpty(userString)){
                                    JsonArray array = JsonParser.parseArray(userString);
                                    // A non-empty list moves to status 1 and keeps the overlay up,
                                    // because fetchFriendNames still has to load the logs. An
                                    // empty list ends at status 5.
                                    if(array.size() != 0){
                                        status = 1;
                                        updateStatusViews();
                                        final ArrayList<String> userIds = new ArrayList<>();
                                        for(int i = 0; i != array.size(); i++){
                                            JsonObjectWrapper object = array.getObject(i);
                                            String userId = object.getString("id");
                                            userIds.add(userId);
                                            friendNames.put(userId, object.getString("name"));
                                        }
                                        logAdapter.setTitles(friendNames);
                                        logAdapter.notifyDataSetChanged();
                                        fetchFriendNames(userIds);
                                    }else {
                                        dialogHelper.dismissAll();
                                        status = 5;
                                        updateStatusViews();
                                    }
                                }else {
                                    dialogHelper.dismissAll();
                                }
                            }else {
                                dialogHelper.dismissAll();
                                Message message = Message.obtain();
                                message.what = FriendHandler.MSG_ERROR;
                                message.obj = getString(StringResourceIds.network_error);
                                handler.sendMessage(message);
                            }
                        }
                    });
            Bundle params = new Bundle();
            // Only id and name are requested, which are the two fields read from each entry above.
            params.putString("fields", "id,name");
            request.setParameters(params);
            request.executeAsync();
            return ;
        }
        // The binding check is a blocking server call, so it runs on the shared executor and
        // reports only through the handler.
        Executor executor = BaseApplication.executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getFacebookBinding();
                if(result.code == 1){
                    Pair pair = (Pair)result.data;
                    isBound = (Boolean)pair.first;
                    // A binding to the same Facebook user as the current token makes
                    // MSG_UPDATE_USER restart fetchFriends, which now passes the isBound check. A
                    // binding to another Facebook user logs out the SDK session and shows the bind
                    // error.
                    if(isBound){
                        if(((String)pair.second).equals(token.getUserId())){
                            handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_USER);
                        }else {
                            LoginManager.getInstance().logOut();
                            Message message = Message.obtain();
                            message.what = FriendHandler.MSG_ERROR;
                            message.obj = FriendActivity.this.getString(StringResourceIds.facebook_log_bind_error);
                            handler.sendMessage(message);
                        }
                    }else {
                        // No binding gives status 6, whose button starts a Facebook login that
                        // binds the account.
                        status = 6;
                        handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_STATUS);
                    }
                }else {
                    Message message = Message.obtain();
                    message.what = FriendHandler.MSG_ERROR;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Loads the logs for the given Facebook ids. Unless status is still 1, which the friends
     * callback sets just before calling this, it only dismisses the overlay.
     */
    public final void fetchFriendNames(final ArrayList userIds){
        if(this.status != 1){
            this.dialogHelper.dismissAll();
            return ;
        }
        if(!NetworkUtils.isNetworkAvailable(this)){
            this.dialogHelper.showToastResource(StringResourceIds.network_error);
            this.dialogHelper.dismissAll();
            return ;
        }
        Executor executor = BaseApplication.executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getFriendLogs(userIds);
                if(result.code == 1){
                    facebookLogs = (ArrayList)result.data;
                    // An empty log list falls back to status 5, the same screen as having no
                    // friends.
                    if(facebookLogs.size() == 0){
                        status = 5;
                        handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_STATUS);
                    }else {
                        // Distinct course ids, skipping -1, are collected so each course name is
                        // looked up once. For example, logs with courses 7, 7, -1, 9 give [7, 9].
                        ArrayList<Long> courseIds = new ArrayList<>();
                        Iterator iterator = facebookLogs.iterator();
                        while(iterator.hasNext()){
                            CourseLogItem item = (CourseLogItem)iterator.next();
                            if(item.courseId != -1L && !courseIds.contains(item.courseId)){
                                courseIds.add(item.courseId);
                            }
                        }
                        // The adapter gets the course names on this worker thread, but the list is
                        // only redrawn later, in the MSG_UPDATE_LIST branch.
                        logAdapter.setCourseNames(app.dataStore.getCourseNames(courseIds));
                        handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_LIST);
                    }
                }else {
                    Message message = Message.obtain();
                    message.what = FriendHandler.MSG_ERROR;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Starts a Facebook login that asks for user_photos and user_friends, and registers the
     * callback that handles its outcome. That callback runs only because onActivityResult forwards
     * results to callbackManager.
     */
    public final void loginWithFacebook() {
        final LoginManager manager = LoginManager.getInstance();
        ArrayList list = new ArrayList();
        list.add("user_photos");
        list.add("user_friends");
        manager.logInWithReadPermissions(this, list);
        manager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.info("FriendActivity", "Facebook login canceled");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                dialogHelper.showMessage(exception.getMessage());
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Without connectivity the new token is kept but nothing is sent to the server.
                if(!NetworkUtils.isNetworkAvailable(FriendActivity.this)){
                    dialogHelper.showToastResource(StringResourceIds.network_error);
                    return ;
                }
                AccessToken token = loginResult.getAccessToken();
                final String userId = token.getUserId();
                final String accessToken = token.getToken();
                UserProfile profile = FriendActivity.this.app.userProfile;
                // An app account whose loginType is not 1 gets the Facebook account bound to it.
                // On success isBound is set and MSG_UPDATE_USER restarts the fetch. On failure the
                // SDK session is logged out, so a later fetch finds no token.
                if(profile.userId != -1L && profile.loginType != 1){
                    Executor executor = BaseApplication.executor;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult result = app.serverApi.bindThirdParty(accessToken, userId, 1);
                            if(result.code == 1){
                                Logger.info("FriendActivity", "Account bind over.");
                                isBound = true;
                                handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_USER);
                            }else {
                                isBound = false;
                                LoginManager.getInstance().logOut();
                                Message message = Message.obtain();
                                message.what = FriendHandler.MSG_ERROR;
                                message.obj = result.message;
                                handler.sendMessage(message);
                            }
                        }
                    });
                    return;
                }
                // With no app account, Facebook is used to sign in to the app. The picture request
                // and the server authentication both run blocking on the executor, behind a
                // progress dialog.
                if(profile.userId == -1L){
                    GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if(object != null){
                                Logger.debug("FriendActivity", "Response: " + object.toString());
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "picture");
                    request.setParameters(parameters);
                    FriendActivity.this.dialogHelper.showProgress();
                    Executor executor = BaseApplication.executor;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            GraphResponse response = request.executeAndWait();
                            ApiResult result = app.serverApi.authenticateSns(1, userId, accessToken, app.userProfile);
                            if(result.code == 1){
                                JSONObject jsonObject = response.getJSONObject();
                                // result.data is compared with 1 below: 1 selects the new-account
                                // path, and any other value selects the plain login path.
                                int isNewUser = (Integer)result.data;
                                if(jsonObject != null){
                                    try{
                                        JSONObject picture = jsonObject.getJSONObject("picture");
                                        if(picture != null){
                                            JSONObject data = picture.getJSONObject("data");
                                            if(data != null && !TextUtils.isEmpty(data.getString("url"))){
                                                // The avatar address is filled only for a new
                                                // account that has none yet, and only when Facebook
                                                // reported a non-empty picture url. The stored
                                                // address is built from the Facebook user id rather
                                                // than copied from that url.
                                                if(TextUtils.isEmpty(app.userProfile.avatarUrl) && isNewUser == 1){
                                                    app.userProfile.avatarUrl = "http://graph.facebook.com/" + userId + "/picture?type=large";
                                                }
                                            }
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                                HashMap<String, Object> eventValues = new HashMap<>();
                                eventValues.put("platform", "facebook");
                                Message message = Message.obtain();
                                // arg1 carries the new-account flag. The handler opens
                                // registration only for 1 and reloads the app data in both cases.
                                message.what = FriendActivity.this.handler.MSG_LOGIN;
                                if(isNewUser == 1) {
                                    message.arg1 = 1;
                                    app.sessionTracker.trackEvent("signup", "fb_signupstart");
                                    app.appsFlyer.logEvent(FriendActivity.this, "register", eventValues);
                                }else {
                                    message.arg1 = 0;
                                    app.appsFlyer.logEvent(FriendActivity.this, "login", eventValues);
                                }
                                handler.sendMessage(message);
                            }else {
                                Message message = Message.obtain();
                                message.what = FriendActivity.this.handler.MSG_ERROR;
                                message.obj = result.message;
                                handler.sendMessage(message);
                            }
                        }
                    });
                }else{
                    // With loginType 1 the fresh token is used directly, and the fetch starts over
                    // from its first check.
                    FriendActivity.this.fetchFriends();
                }
            }
        });
    }

    /**
     * Statuses 0 and 1 hide the hint, button and detail text so the list stays in view. Every
     * other status shows all three, and statuses 2 to 6 each set their own texts. Any other value
     * keeps whatever texts are already shown.
     */
    public final void updateStatusViews(){
        if(this.status != 1 && this.status != 0){
            this.hintText.setVisibility(View.VISIBLE);
            this.actionButton.setVisibility(View.VISIBLE);
            this.detailText.setVisibility(View.VISIBLE);
            switch (this.status){
                case 2:
                    this.hintText.setText(StringResourceIds.facebook_log_need_login);
                    this.actionButton.setText(StringResourceIds.user_login);
                    this.detailText.setText("");
                    break ;
                case 3:
                    this.hintText.setText(StringResourceIds.facebook_log_friend_hint);
                    this.actionButton.setText(StringResourceIds.facebook_log_friend_button);
                    this.detailText.setText("");
                    break ;
                case 4:
                    this.hintText.setText(StringResourceIds.facebook_log_permission_hint);
                    this.actionButton.setText(StringResourceIds.facebook_log_permission_allow);
                    this.detailText.setText(StringResourceIds.facebook_log_permission_detail);
                    break ;
                case 5:
                    this.hintText.setText(StringResourceIds.facebook_log_no_friend);
                    this.actionButton.setText(StringResourceIds.invite_title);
                    this.detailText.setText("");
                    break ;
                case 6:
                    this.hintText.setText(StringResourceIds.facebook_log_bind_hint);
                    this.actionButton.setText(StringResourceIds.facebook_log_bind);
                    this.detailText.setText("");
                    break ;
                default:
                    break ;
            }
        }else {
            this.hintText.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.GONE);
            this.detailText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The FacebookCallback registered in loginWithFacebook is reached only through this
        // forwarding.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ViewIds.action_button){
            // Statuses 2, 3 and 6 all start a Facebook login, and each logs its own tracking event
            // afterwards. Status 4 turns on friend sharing, status 5 opens the invite screen, and
            // the remaining statuses do nothing.
            if(this.status != 2 && this.status != 3 && this.status != 6){
                if(this.status == 4){
                    this.dialogHelper.showProgress();
                    Executor executor = BaseApplication.executor;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A new profile with only friendShare set is sent together with
                            // the value 4096. On success the fetch restarts.
                            UserProfile profile = new UserProfile();
                            profile.friendShare = true;
                            ApiResult result = app.serverApi.editProfile(4096, profile, app.userProfile);
                            if(result.code == 1){
                                handler.sendEmptyMessage(FriendHandler.MSG_UPDATE_USER);
                            }else {
                                Message message = Message.obtain();
                                message.what = FriendHandler.MSG_ERROR;
                                message.obj = result.message;
                                handler.sendMessage(message);
                            }
                        }
                    });
                    // The event is logged as soon as the request is queued, before the server has
                    // answered.
                    app.sessionTracker.trackEvent("referral", "referral request profile premission done");
                }else if(this.status == 5){
                    this.startActivity(new Intent(this, InviteActivity.class));
                    app.sessionTracker.trackEvent("referral", "referral show code");
                }
            }else {
                this.loginWithFacebook();
                switch (this.status){
                    case 2:
                        this.app.sessionTracker.trackEvent("referral", "referral login");
                        break ;
                    case 3:
                        this.app.sessionTracker.trackEvent("referral", "referral request premission done");
                        break ;
                    case 6:
                        this.app.sessionTracker.trackEvent("referral", "referral request premission success");
                        break ;
                    default:
                        break ;
                }
            }
        }
    }

    /**
     * Runs the UI side of every background result on the looper of the thread that created it,
     * which is the main thread in onCreate. It holds the activity weakly and ignores messages once
     * the activity is gone.
     */
    public static class FriendHandler extends Handler{
        public WeakReference activityRef;
        public static final int MSG_UPDATE_USER = 1;
        public static final int MSG_UPDATE_LIST = 0;
        public static final int MSG_UPDATE_STATUS = 3;
        public static final int MSG_LOGIN = 2;
        public static final int MSG_ERROR = 4;

        public FriendHandler(FriendActivity activity){
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            // The default dispatch runs first, and the work below happens in this override rather
            // than in handleMessage.
            super.dispatchMessage(message);
            FriendActivity activity = (FriendActivity)this.activityRef.get();
            if(activity != null){
                switch(message.what){
                    case MSG_LOGIN:
                        // A new account also opens RegisterActivity with the extras shown; in both
                        // cases the app data for the user is then reloaded.
                        if(message.arg1 == 1){
                            Intent intent = new Intent(activity, RegisterActivity.class);
                            intent.putExtra("str_type", 0);
                            intent.putExtra("str_page", 1);
                            intent.putExtra("str_friend", true);
                            activity.startActivity(intent);
                        }
                        activity.app.fetchAllData();
                        activity.app.requestPurchaseCourses();
                        activity.app.syncMenstruation(activity.app.userProfile.userId);
                        break ;
                    // Sent after anything that may unlock friend data. The status returns to 0,
                    // the hint block is hidden, and fetchFriends runs all its checks again.
                    case MSG_UPDATE_USER:
                        activity.status = 0;
                        activity.dialogHelper.dismissAll();
                        activity.updateStatusViews();
                        activity.fetchFriends();
                        break ;
                    case MSG_UPDATE_LIST:
                        activity.dialogHelper.dismissAll();
                        activity.logAdapter.setLogs(activity.facebookLogs);
                        activity.logAdapter.notifyDataSetChanged();
                        break ;
                    case MSG_UPDATE_STATUS:
                        activity.dialogHelper.dismissAll();
                        activity.updateStatusViews();
                        break ;
                    case MSG_ERROR:
                        // An error also redraws the current status so its hint stays visible. An
                        // empty message is neither logged nor shown.
                        activity.dialogHelper.dismissAll();
                        activity.updateStatusViews();
                        String error = (String)message.obj;
                        if(!TextUtils.isEmpty(error)){
                            Logger.error("FriendActivity", "Error happened: " + error);
                            activity.dialogHelper.showMessage(error);
                        }
                        break ;
                    default:
                        break ;
                }
            }
        }
    }
}
