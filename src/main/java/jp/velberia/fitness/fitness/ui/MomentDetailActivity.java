/*
 * Shows one moment with its comments in a RecyclerView and lets the user like it, follow its
 * author, delete their own moment, and post comments or replies. Loads and server calls run as
 * Runnables on BaseApplication.executor. They write results into the activity's fields (moment,
 * comments, likedIds, followIds, userMap) and then post a what code, which MomentDetailHandler
 * turns into adapter updates or dialogs on the thread that built it. Content observers registered
 * in onCreate reload those fields when DatabaseManager reports a change, and onDestroy unregisters
 * them and the connectivity receiver. Comments arrive page by page, and offset counts how many are
 * loaded.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.AccountHelper;
import unnamed.ApiResult;
import unnamed.ColorRes;
import unnamed.Comment;
import unnamed.DatabaseManager;
import unnamed.ViewIds;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.Moment;
import unnamed.MomentAdapter;
import unnamed.MomentPageState;
import unnamed.NetworkUtils;
import unnamed.MomentApi;
import unnamed.StringResourceIds;
import unnamed.UserProfile;

public class MomentDetailActivity extends BaseActivity
        implements View.OnClickListener, MomentAdapter.OnCommentClickListener,
        MomentAdapter.OnMomentActionListener, TextWatcher {

    /**
     * Receives the moment, comments, id lists and thumbnails through setters; each handler update
     * ends with notifyDataSetChanged.
     */
    public MomentAdapter adapter;
    /**
     * Server id taken from the str_id extra, -1 when absent; it keys every cache lookup and API
     * call on this screen.
     */
    public long momentId;
    public Moment moment;
    public RelativeLayout rootLayout;
    public TextView addCommentButton;
    public TextInputEditText commentInput;
    /**
     * Count of comments loaded so far, sent as the paging start; 0 means the next load is the
     * first page, which replaces the list and shows the overlay.
     */
    public int offset = 0;
    /**
     * Highest last-visible position that has started a page load; the scroll listener loads only
     * at or beyond it.
     */
    public int lastLoadedPosition = 0;
    /**
     * Reply target chosen in onCommentClicked; sendComment uses it only while the input shows a
     * non-empty hint.
     */
    public long replyToId = -1;
    public String replyToName = "";
    /**
     * True after a scroll reached the list end and requested a page; the connectivity receiver
     * retries loadComments while it is set.
     */
    public boolean loadingMore = false;
    /**
     * Set by the worker while a comment page request runs; loadComments drops new calls meanwhile
     * unless offset is 0.
     */
    public boolean loading = false;
    /**
     * Text before the latest edit, captured in beforeTextChanged so afterTextChanged can roll back
     * to it when the 200-character limit is passed.
     */
    public String previousText;
    /**
     * Liked moment ids parsed from the liked_moments hash; null until loadLikedIds finishes, and
     * onLikeToggled ignores taps until then.
     */
    public ArrayList likedIds;
    /**
     * Followed user ids from the follow_ids hash; while null, onFollowClicked does nothing for
     * other users' moments.
     */
    public ArrayList followIds;
    /**
     * Read under MomentPageState.lock from dataStore.getVideoThumbnails and handed to
     * adapter.setThumbnails.
     */
    public HashMap userMap;
    public AccountHelper dialogHelper;
    public MomentDetailHandler handler;
    public ArrayList<Comment> comments;
    /**
     * Blocks further like toggles from the moment one starts until its worker finishes, whatever
     * the server answer.
     */
    public boolean likePending = false;

    /**
     * Created in onCreate with the no-argument constructor, so it runs on the main thread's looper
     * and is where every worker result reaches the views. The activity is held weakly, so messages
     * that arrive after it is collected are dropped.
     */
    public static class MomentDetailHandler extends Handler {
        public final WeakReference<MomentDetailActivity> activityRef;

        public MomentDetailHandler(MomentDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super runs any posted Runnable or handleMessage first; the switch then handles the
            // what codes this activity sends.
            super.dispatchMessage(msg);
            final MomentDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes sent by this activity: 0 moment, 1 comments, 2 liked ids, 3 followed ids, 4
            // thumbnails, 5 close after delete, 6 show error, 7 close, 8 show message then notify
            // and close, 9 re-check feed mode.
            switch (msg.what) {
                case 1:
                    // arg1 is 1 only from sendComment after a successful post, so the draft is
                    // cleared and the keyboard hidden; the comment loaders send 0 and keep the
                    // typed or restored text.
                    if (msg.arg1 == 1) {
                        activity.commentInput.setText("");
                        NetworkUtils.hideKeyboard(activity, activity.commentInput);
                    }
                    activity.dialogHelper.dismissAll();
                    activity.adapter.setComments(activity.comments);
                    // Puts back the default hint that onCommentClicked replaced with "@name".
                    activity.commentInput.setHint(activity.getString(StringResourceIds.moment_comment_hint));
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 0:
                    activity.adapter.setSingleMoment(activity.moment);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 2:
                    activity.adapter.setLikedIds(activity.likedIds);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 4:
                    activity.adapter.setThumbnails(activity.userMap);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 3:
                    activity.adapter.setFollowedIds(activity.followIds);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 5:
                    activity.dialogHelper.dismissAll();
                    activity.finish();
                    break;
                case 6:
                    activity.dialogHelper.dismissAll();
                    activity.commentInput.setHint(activity.getString(StringResourceIds.moment_comment_hint));
                    // Only a String obj is shown and logged; with any other obj the handler only
                    // calls dismissAll and resets the hint.
                    if (msg.obj instanceof String) {
                        String error = (String) msg.obj;
                        activity.dialogHelper.showMessage(error);
                        Logger.log("MomentDetailActivity", "Error happened: " + error);
                    }
                    break;
                // Sent when the server answers code 4, after the worker already deleted the local
                // copy; the moment change is broadcast and the screen closed only once the user
                // presses the dialog button.
                case 8: {
                    {
                        final String msgStr = (String) msg.obj;
                        activity.dialogHelper.dismissAll();
                        activity.dialogHelper.showMessageWithListener(msgStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseManager.notifyChange2("moment");
                                activity.finish();
                            }
                        });
                    }
                }
                    break;
                case 7:
                    // デリート
                    activity.finish();
                    break;
                // Feed mode is on only when premium is required and the app has no premium; the ad
                // row is switched off when feed mode ends, and only initViews switches it on.
                case 9:
                    boolean isFeedModeOn = UserProfile.isPremiumRequired(activity);
                    activity.adapter.setFeedMode(isFeedModeOn && !activity.app.hasPremium());
                    if (!activity.adapter.isFeedModeOn())
                        activity.adapter.setAdRow(false);
                    activity.adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * All observers are built with a null Handler, so onChange runs on the thread DatabaseManager
     * notifies from; each only starts a worker load or posts a handler code. This activity's own
     * notifyChange2("moment") calls also land here, so the cached moment is reloaded after a like,
     * comment or delete.
     */
    public ContentObserver momentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadMoment();
        }
    };

    public ContentObserver likeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadLikedIds();
        }
    };

    public ContentObserver followObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadFollowIds();
        }
    };


    /**
     * Any change on dummy_delete_user_data closes the screen through code 7.
     */
    public ContentObserver deleteDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(7);
        }
    };

    /**
     * Premium changes are re-evaluated on the handler thread through code 9.
     */
    public ContentObserver premiumObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(9);
        }
    };


    /**
     * On any connectivity broadcast, retries the page load if the last scroll had reached the end;
     * loadComments itself still refuses while offline.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null && loadingMore) {
                loadComments();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_moment_detail);
        dialogHelper = new AccountHelper(this);
        handler = new MomentDetailHandler(this);
        // A blank Moment is in place so the adapter and sendComment have an object before the
        // cached or fetched one arrives.
        moment = new Moment();
        // Must run before the restore branch below, which uses adapter and commentInput.
        initViews();
        momentId = getIntent().getLongExtra("str_id", -1);
        // Id lists and thumbnails are not part of the saved state, so they load on every creation.
        loadLikedIds();
        loadFollowIds();
        loadUserMap();
        // First launch shows the cached moment at once, refreshes it from the server and requests
        // the first comment page. On recreation the saved moment, offset, footer flag and draft
        // are restored, and comments come from the local store instead of the network.
        if (savedInstanceState == null) {
            loadMoment();
            fetchMoment();
            loadComments();
        } else {
            moment = savedInstanceState.getParcelable("moment");
            adapter.setSingleMoment(moment);
            offset = savedInstanceState.getInt("offset");
            adapter.setHasMore(savedInstanceState.getBoolean("show_footer"));
            commentInput.setText(savedInstanceState.getString("comment_input"));
            adapter.notifyDataSetChanged();
            loadCachedComments();
        }
        // Registered after the first loads; later changes under these keys reload fields or post
        // codes 7 and 9.
        DatabaseManager.registerObserver("moment", momentObserver);
        DatabaseManager.registerObserver("dummy_like_ids", likeObserver);
        DatabaseManager.registerObserver("dummy_follow_ids", followObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", deleteDataObserver);
        DatabaseManager.registerObserver("dummy_premium", premiumObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From TIRAMISU on, registerReceiver takes an export flag; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }
    }

    public final void initViews() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final RecyclerView recyclerView = findViewById(ViewIds.recycle_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Relies on the LinearLayoutManager set further down.
                int lastPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // Loads only when the footer says more exist, the last item is visible, and that
                // position is not below one already used. Example: with 21 items, reaching
                // position 20 requests a page; further scroll events at 20 pass this test again,
                // and loadComments drops them while the request is running.
                if (adapter != null && adapter.isHasMore() && lastPosition == adapter.getItemCount() - 1 && lastPosition >= lastLoadedPosition) {
                    lastLoadedPosition = lastPosition;
                    loadComments();
                    // Records that the end was reached, so a connectivity change can retry a load
                    // that failed offline.
                    loadingMore = true;
                } else {
                    loadingMore = false;
                }
                // Any real scroll (more than 1 px) leaves reply mode by restoring the hint, and
                // hides the keyboard.
                if (Math.abs(dy) > 1) {
                    commentInput.setHint(getString(StringResourceIds.moment_comment_hint));
                    NetworkUtils.hideKeyboard(MomentDetailActivity.this, commentInput);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MomentAdapter(this, true);
        adapter.setCommentListener(this);
        adapter.setActionListener(this);
        // Feed mode and the ad row both start on only when premium is required and not owned.
        boolean isFeedModeOn = UserProfile.isPremiumRequired(this);
        adapter.setFeedMode(isFeedModeOn && !app.hasPremium());
        adapter.setAdRow(isFeedModeOn && !app.hasPremium());
        recyclerView.setAdapter(adapter);
        rootLayout = findViewById(ViewIds.detail_layout);
        commentInput = findViewById(ViewIds.comment_input);
        // The filter admits 201 characters so afterTextChanged sees the 201st, shows the limit
        // toast and trims back to 200.
        commentInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(201)
        });
        commentInput.addTextChangedListener(this);
        addCommentButton = findViewById(ViewIds.add_comment);
        addCommentButton.setOnClickListener(this);
        // str_keyboard true opens the screen with the comment box focused and the keyboard shown.
        Boolean showKeyboard = getIntent().getBooleanExtra("str_keyboard", false);
        if (showKeyboard) {
            commentInput.requestFocus();
            NetworkUtils.showKeyboard(this, commentInput);
        }
    }

    @Override
    public void onLikeToggled(final Moment moment, final int action) {
        // Ignored until liked ids have loaded and while an earlier toggle is still in flight.
        if (likedIds == null || likePending) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(MomentDetailActivity.this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        // The count changes before the request and the new value is sent; action 1 adds a like,
        // any other value removes one. Example: 5 likes and action 1 sends 6; a failed answer puts
        // it back to 5 and code 0 redraws.
        likePending = true;
        if (action == 1) {
            moment.likeCount++;
        } else {
            moment.likeCount--;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                MomentApi api = app.serverApi;
                ApiResult result = api.likeMoment(moment.serverId, moment.likeCount, action);
                // Code 1: the id list is rebuilt and shown via code 2, saved as liked_moments, and
                // the moment and dummy_like_ids observers are notified so both reload from the
                // store.
                if (result.code == 1) {
                    // A new list is built so the one the adapter holds is never changed here.
                    ArrayList ids = new ArrayList(likedIds);
                    if (action == 1)
                        ids.add(moment.serverId);
                    else
                        ids.remove(moment.serverId);
                    likedIds = ids;
                    handler.sendEmptyMessage(2);
                    app.dataStore.saveHash("liked_moments", Moment.idsToString(likedIds));
                    DatabaseManager.notifyChange2("moment");
                    DatabaseManager.notifyChange2("dummy_like_ids");
                } else if (result.code == 4) {
                    app.dataStore.deleteMoment(moment.serverId);
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                } else {
                    if (action == 1) {
                        moment.likeCount--;
                    } else {
                        moment.likeCount++;
                    }
                    handler.sendEmptyMessage(0);
                }
                // Cleared after every branch so the next toggle is accepted.
                likePending = false;
            }
        });
    }

    @Override
    public void onFollowClicked(final Moment moment) {
        long userId = moment.userId;
        // On the user's own moment the same action means delete: a snackbar with the
        // delete-confirm text whose action opens DeleteMomentListener's dialog, so deleting takes
        // two confirmations.
        if (userId == app.userProfile.userId) {
            dialogHelper.showSnackbar(rootLayout, getString(StringResourceIds.moment_delete_confirm), new DeleteMomentListener(this, moment));
        } else {
            if (followIds == null) {
                return;
            }
            // Unfollowing waits for the snackbar action (action 2); following (action 1) starts at
            // once.
            if (followIds.contains(userId)) {
                dialogHelper.showSnackbar(rootLayout, getString(StringResourceIds.moment_follow_cancel_hint), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser(moment, 2);
                    }
                });
            } else {
                followUser(moment, 1);
            }
        }
    }

    @Override
    public void onCommentClicked(long id, String name) {
        // defaultName(id) is used only for the hint; replyToName keeps the given name even when it
        // is empty.
        String name1 = !TextUtils.isEmpty(name) ? name : UserProfile.defaultName(id);
        commentInput.setHint("@" + name1);
        replyToId = id;
        replyToName = name;
        commentInput.requestFocus();
        NetworkUtils.showKeyboard(this, commentInput);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.add_comment) {
            // Posting is gated in order: when premium is required and not owned the premium screen
            // opens; an empty box does nothing; a signed-out user (userId -1) goes to
            // UserEntryActivity with str_type 1.
            if (UserProfile.isPremiumRequired(this) && !app.hasPremium()) {
                startActivity(new Intent(this, PremiumActivity.class));
            } else {
                if (TextUtils.isEmpty(commentInput.getText().toString()))
                    return;
                if (app.userProfile.userId == -1) {
                    Intent intent = new Intent(this, UserEntryActivity.class);
                    intent.putExtra("str_type", 1);
                    startActivity(intent);
                } else {
                    sendComment();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate, then releases the adapter's ad view.
        DatabaseManager.unregisterObserver(momentObserver);
        DatabaseManager.unregisterObserver(likeObserver);
        DatabaseManager.unregisterObserver(followObserver);
        DatabaseManager.unregisterObserver(deleteDataObserver);
        DatabaseManager.unregisterObserver(premiumObserver);
        unregisterReceiver(connectivityReceiver);
        adapter.destroyAdView();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        if (TextUtils.isEmpty(content)) {
            // The send button is enabled only while the box holds text.
            addCommentButton.setTextColor(getResources().getColor(ColorRes.button_disable));
            addCommentButton.setEnabled(false);
        } else {
            addCommentButton.setTextColor(getResources().getColor(ColorRes.colorPrimary));
            addCommentButton.setEnabled(true);
        }
        // Over 200 characters: if the text before this edit was exactly 200 it is restored,
        // otherwise the first 200 are kept. Example: pasting into 150 characters yields 201 after
        // the filter, so the paste is cut to 200. setText re-enters this watcher with 200
        // characters, which ends the recursion, and the cursor is placed at 200.
        if (content.length() > 200) {
            dialogHelper.showToastResource(StringResourceIds.moment_comment_limit_hint);
            if (previousText.length() == 200) {
                commentInput.setText(previousText);
            } else {
                commentInput.setText(content.substring(0, 200));
            }
            commentInput.setSelection(200);
            previousText = content;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void loadUserMap() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The map is read under MomentPageState.lock, then code 4 hands it to the adapter.
                MomentPageState.lock.lock();
                userMap = app.dataStore.getVideoThumbnails();
                MomentPageState.lock.unlock();
                handler.sendEmptyMessage(4);
            }
        });
    }

    public final void loadMoment() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                Moment cached = app.dataStore.getMomentByServerId(momentId);
                // A moment missing from the store posts nothing, so the current one stays shown.
                if (cached != null) {
                    moment = cached;
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    public final void loadCachedComments() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Used on recreation; arg1 0 keeps the draft restored from saved state in the box.
                comments = app.dataStore.getComments(momentId);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            }
        });
    }

    public final void loadComments() {
        // A call while a request runs is dropped, but a first-page call (offset 0) still goes
        // through.
        if (loading && offset != 0)
            return;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        // The overlay appears only for the first page; handler codes 1 and 6 call dismissAll
        // afterwards.
        if (offset == 0) {
            dialogHelper.showOverlay(rootLayout);
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                loading = true;
                MomentApi api = app.serverApi;
                ApiResult result = api.getComments(momentId, offset);
                Message msg = Message.obtain();
                if (result.code == 1) {
                    // first: the page of comments, second: whether more pages exist
                    Pair commentInfo = (Pair) result.data;
                    // Offset 0 replaces the list and later pages append, with offset advancing by
                    // the page size. Example: pages of 20 and 20 give offset 40, the start of the
                    // next request.
                    if (offset == 0) {
                        comments = (ArrayList) commentInfo.first;
                    } else {
                        comments.addAll((Collection) commentInfo.first);
                    }
                    offset += ((ArrayList) commentInfo.first).size();
                    // The footer flag is set from the worker; the handler's notifyDataSetChanged
                    // makes it visible.
                    adapter.setHasMore((Boolean) commentInfo.second);
                    msg.what = 1;
                    msg.arg1 = 0;
                } else {
                    msg.what = 6;
                    msg.obj = result.message;
                }
                handler.sendMessage(msg);
                loading = false;
            }
        });
    }


    public final void deleteMoment(final Moment moment) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        // The progress dialog stays until code 5 or 6 calls dismissAll.
        dialogHelper.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult response = app.serverApi.deleteMoment(moment.serverId, app.userProfile);
                // Code 1 broadcasts the moment change before code 5 closes the screen; other codes
                // show the error through code 6.
                if (response.code == 1) {
                    DatabaseManager.notifyChange2("moment");
                    handler.sendEmptyMessage(5);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = response.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public final void followUser(final Moment moment, final int action) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.followUser(moment.userId, action, app.userProfile);
                // Code 1 changes followIds in place and saves it as follow_ids; the
                // dummy_follow_ids notification then reloads it through followObserver, which
                // posts code 3 to redraw.
                if (result.code == 1) {
                    if (action == 1) {
                        followIds.add(moment.userId);
                    } else {
                        followIds.remove(moment.userId);
                    }
                    app.dataStore.saveHash("follow_ids", Moment.idsToString(followIds));
                    DatabaseManager.notifyChange2("dummy_follow_ids");
                } else {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public final void loadLikedIds() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs at start and on each likeObserver change, replacing the whole list with the
                // stored one.
                likedIds = Moment.parseIds(app.dataStore.getHash("liked_moments"));
                handler.sendEmptyMessage(2);
            }
        });
    }

    public final void loadFollowIds() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs at start and on each followObserver change, replacing the whole list with
                // the stored one.
                followIds = Moment.parseIds(app.dataStore.getHash("follow_ids"));
                handler.sendEmptyMessage(3);
            }
        });
    }

    public final void sendComment() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        dialogHelper.showProgress();
        final Comment comment = new Comment();
        comment.content = commentInput.getText().toString();
        comment.permission = 1;
        comment.momentId = momentId;
        // With a non-empty hint the reply target from onCommentClicked is used; otherwise the
        // comment is addressed to the moment's author and replyName stays unset.
        if (commentInput.getHint() != null && !TextUtils.isEmpty(commentInput.getHint().toString())) {
            comment.replyId = replyToId;
            comment.replyName = replyToName;
        } else {
            comment.replyId = moment.userId;
        }
        comment.userId = app.userProfile.userId;
        comment.nickName = app.userProfile.userName;
        comment.avatar = app.userProfile.avatarUrl;
        // The keyboard is hidden at once; the draft is cleared only on success, through arg1 1.
        NetworkUtils.hideKeyboard(this, commentInput);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.addComment(comment, 0L);
                Message msg = Message.obtain();
                if (result.code == 1) {
                    // The new comment goes first in a new list, ahead of the loaded ones, without
                    // refetching or changing offset.
                    ArrayList<Comment> commentList = new ArrayList<>();
                    commentList.add(comment);
                    if (comments != null)
                        commentList.addAll(comments);
                    comments = commentList;
                    msg.what = 1;
                    msg.arg1 = 1;
                    // The count rises locally; only when the store update reports success is the
                    // moment redrawn (code 0) and its observers notified.
                    moment.commentCount++;
                    if (app.dataStore.updateCommentCount(moment.serverId, moment.commentCount)) {
                        handler.sendEmptyMessage(0);
                        DatabaseManager.notifyChange2("moment");
                    }
                    app.sessionTracker.trackEvent("sns", "sns commitcomment");
                } else if (result.code == 4) {
                    app.dataStore.deleteMoment(moment.serverId);
                    msg.what = 8;
                    msg.obj = result.message;
                } else {
                    msg.what = 6;
                    msg.obj = result.message;
                }
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the restore branch in onCreate; comments are not saved and come back
        // from the local store.
        outState.putParcelable("moment", moment);
        outState.putInt("offset", offset);
        outState.putBoolean("show_footer", adapter.isHasMore());
        outState.putString("comment_input", commentInput.getText().toString());
    }

    public final void fetchMoment() {
        // Skipped silently offline, leaving the cached copy from loadMoment.
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getMoment(momentId);
                if (result.code == 1) {
                    moment = (Moment) result.data;
                    // A returned moment with userId -1 is treated as gone: the local copy is
                    // deleted, the screen closes via code 5, and observers are notified.
                    if (moment.userId == -1) {
                        app.dataStore.deleteMoment(momentId);
                        handler.sendEmptyMessage(5);
                        DatabaseManager.notifyChange2("moment");
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    Message msg = Message.obtain();
                    // Code 4 also deletes the local copy and uses message 8, which closes after
                    // the dialog; other failures only show the error via code 6.
                    msg.what = result.code == 4 ? 8 : 6;
                    if (result.code == 4) {
                        app.dataStore.deleteMoment(momentId);
                    }
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
