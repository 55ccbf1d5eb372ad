/*
 * Shows a two-tab feed of moments (tab 0 public, tab 1 follow) and a header list of users from
 * getCompletedMoments, both paged from app.serverApi. Network and store work runs on
 * BaseApplication.executor, and results reach the main thread through MomentHandler, either as
 * posted Runnables or as numbered messages that push data into MomentAdapter and redraw.
 * ContentObservers registered in onCreate and removed in onDestroy reload liked ids, follow ids,
 * cached lists and account state when the store signals a change. Offsets and the selected tab
 * live in the shared state object, and loading starts only once viewCreated and userVisible are
 * both true, whichever is set last.
 */
package unnamed;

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
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.StartActivity;

public class MomentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MomentAdapter.OnMomentActionListener, MomentAdapter.OnLoadMoreListener {
  private RecyclerView recyclerView;
  private MomentAdapter adapter;
  private SwipeRefreshLayout refreshLayout;
  private TabLayout tabLayout;
  private RelativeLayout momentLayout;

  /**
   * Set by onActivityCreated and cleared in onDestroy; with userVisible it decides whether
   * lifecycle callbacks and tab selection may start loading.
   */
  private boolean viewCreated = false;
  /**
   * Mirrors the last setUserVisibleHint value; onActivityCreated starts loading only if this is
   * already true.
   */
  private boolean userVisible = false;
  private MomentHandler handler;
  /**
   * Highest last-visible position that has triggered a next-page request. The scroll listener asks
   * again only at or past it, and a replaced list resets it to 0; it survives recreation through
   * onSaveInstanceState.
   */
  private int lastPosition = 0;
  /**
   * Null until loadLikedIds finishes, and onLikeToggled ignores taps while it is null. It is
   * assigned on the executor thread and changed on the main thread.
   */
  private ArrayList likedIds;
  /**
   * Null until loadFollowIds finishes; while it is null, onFollowClicked does nothing for other
   * users' moments.
   */
  private ArrayList followIds;
  /**
   * Thumbnail map read under MomentPageState.lock and passed to the adapter by message 3.
   */
  private HashMap momentMap;
  /**
   * One list per tab, indexed by the same position as the tabs and state.getMomentTab(). Refreshes
   * and loadCachedLists replace a list outright, while next-page loads append to it on the main
   * thread.
   */
  private ArrayList<Moment>[] momentLists = new ArrayList[] {new ArrayList(), new ArrayList()};
  /**
   * True after the scroll listener requested a page at the end of the list; the connectivity
   * receiver retries that request while it stays true.
   */
  private boolean loadMorePending = false;
  /**
   * Allows one like request at a time: set on the main thread and cleared by the worker once the
   * request returns, whatever the result code.
   */
  private boolean likeBusy = false;

  /**
   * In-flight flag for loadMomentPage; a forced call clears it so a new request starts even while
   * one is running.
   */
  private volatile boolean loadingMoments = false;
  /**
   * In-flight flag for the public tab's refreshList request. A worker applies its result only if
   * the flag is still true when the response arrives, and clears it when done.
   */
  private volatile boolean publicLoading = false;
  /**
   * Same as publicLoading, for the follow tab.
   */
  private volatile boolean followLoading = false;

  private ContentObserver snsCreateObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      // Only the public tab reacts; message 11 resets the saved scroll state and reloads tab 0
      // from offset 0.
      if(state.getMomentTab() == 0){
        handler.sendEmptyMessage(11);
      }
    }
  };
  private ContentObserver momentObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      // Replaces both tab lists from the local store; message 0 then redraws.
      loadCachedLists();
    }
  };
  private ContentObserver likeObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      loadLikedIds();
    }
  };
  private ContentObserver followObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      loadFollowIds();
    }
  };
  private ContentObserver deleteUserObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      // Message 6 empties the feed and shows the consent dialog again.
      handler.sendEmptyMessage(6);
    }
  };
  private ContentObserver getUserObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      // Message 8 recomputes tab visibility and feed mode.
      handler.sendEmptyMessage(8);
    }
  };
  private ContentObserver completeUpdateObserver=new ContentObserver(null){
    @Override
    public void onChange(boolean selfChange){
      super.onChange(selfChange);
      // Builds an entry for the current user from app.userProfile. The posted Runnable removes the
      // first equal entry, if the list has one, and reinserts it at index 0 so the user sits at
      // the head of the header list.
      LevelIconUtil info = new LevelIconUtil();
      info.userId=app.userProfile.userId;
      info.nickName=app.userProfile.userName;
      info.avatar=app.userProfile.avatarUrl;
      info.level=app.userProfile.level;
      info.role=app.userProfile.userType;
      handler.post(new Runnable(){
        @Override
        public void run(){
          state.getUserInfo().remove(info);
          state.getUserInfo().add(0, info);
          adapter.setCompleteList(state.getUserInfo());
          handler.sendEmptyMessage(10);
        }
      });
    }
  };
  private ContentObserver premiumObserver = new ContentObserver(null){
      @Override
      public void onChange(boolean selfChange){
        super.onChange(selfChange);
        // Message 12 recomputes feed mode and the ad row after a premium change.
        handler.sendEmptyMessage(12);
      }
  };

  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){
    @Override
    public void onReceive(Context context,Intent intent){
      // adapter is null until onCreateView runs. On any connectivity broadcast, a page request
      // that the scroll listener left pending is retried.
      if(adapter != null) {
        if (loadMorePending) {
          refreshList(false, false, state.getMomentTab());
        }
      }
    }
  };
  /**
   * Pull-to-refresh reloads the current tab from offset 0 (refresh=true). It then forces a reload
   * of the header list, zeroing its offset first so the new page replaces state.getUserInfo()
   * instead of being appended.
   */
  @Override
  public void onRefresh(){
    refreshList(false, true, state == null ? 0 : state.getMomentTab());
    state.setCompleteOffset(0);
    loadMomentPage(false, true);
    app.sessionTracker.trackEvent("sns","sns postloadmore");
  }
  /**
   * Called by the adapter for the next header-list page; it is not forced, so it is ignored while
   * a request is running.
   */
  @Override
  public void onLoadMore(){
      loadMomentPage(false,false);
  }

  /**
   * The moment is removed from both tab lists when the response arrives.
   */
  void deleteMoment(final Moment moment){
    // Without a network, it shows a toast and sends no request.
    if(!NetworkUtils.isNetworkAvailable(getContext())){
      dialogHelper.showToastResource(StringResourceIds.network_error);
      return;
    }
    // The progress dialog is closed by dismissAll in message 0 or message 5.
    dialogHelper.showProgress();
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        ApiResult result = app.serverApi.deleteMoment(moment.serverId,app.userProfile);
        if(result.code == 1){
          // The removal is posted before message 0 is sent to the same main-thread handler, so it
          // runs first and message 0 redraws without the moment.
          handler.post(new Runnable(){
            @Override
            public void run(){
              momentLists[0].remove(moment);
              momentLists[1].remove(moment);
            }
          });
          handler.sendEmptyMessage(0);
        }else{
          // Any other code shows the server's message through message 5.
          Message msg = Message.obtain();
          msg.what = 5;
          msg.obj = result.message;
          handler.sendMessage(msg);
        }
      }
      });
  }

  @Override
  public void onLikeToggled(final Moment moment,final int action){
    // Taps are dropped while liked ids are not loaded yet or another like request is running.
    if(likedIds == null || likeBusy){
      return;
    }
    if(!NetworkUtils.isNetworkAvailable(getContext())){
      dialogHelper.showToastResource(StringResourceIds.network_error);
      return;
    }
    likeBusy=true;
    // Action 1 counts as a like and any other value as an unlike. The count changes at once and
    // the new value is sent with the request.
    if(action == 1){
      moment.likeCount++;
    }else{
      moment.likeCount--;
    }
      BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        ApiResult result = app.serverApi.likeMoment(moment.serverId,moment.likeCount,action);
        if(result.code == 1){
          handler.post(new Runnable(){
            @Override
            public void run(){
              // On success the id set is updated on the main thread and saved under
              // "liked_moments", which loadLikedIds reads back.
              if(action == 1){
                likedIds.add(moment.serverId);
              }else{
                likedIds.remove(moment.serverId);
              }
              adapter.setLikedIds(likedIds);
              app.dataStore.saveHash("liked_moments",Moment.idsToString(likedIds));
              // "moment" makes momentObserver reload the cached lists, and "dummy_like_ids" makes
              // likeObserver reload likedIds and hand them to the adapter.
              DatabaseManager.notifyChange2("moment");
              DatabaseManager.notifyChange2("dummy_like_ids");
            }
          });
        }else if(result.code == 4){
          // Code 4 removes the moment from the local store. Message 9 shows the server text, and
          // pressing OK triggers a "moment" change that reloads the lists.
          app.dataStore.deleteMoment(moment.serverId);
          Message msg = Message.obtain();
          msg.what = 9;
          msg.obj = result.message;
          handler.sendMessage(msg);
        }else{
          // Other failures undo the optimistic count change on the main thread and show the error
          // through message 5.
          handler.post(new Runnable(){
            @Override
            public void run(){
              if(action == 1){
                moment.likeCount--;
              }else{
                moment.likeCount++;
              }
              adapter.notifyDataSetChanged();
            }
          });
          Message msg = Message.obtain();
          msg.what = 5;
          msg.obj = result.message;
          handler.sendMessage(msg);
        }
          likeBusy=false;
        }
      });
  }

  @Override
  public void onFollowClicked(final Moment moment){
    final long userId=moment.userId;
    // When the author is the current user, the button offers a delete instead. The snackbar action
    // leads through DeleteClickListener to a confirmation dialog and then to deleteMoment.
    if(userId == app.userProfile.userId){
      dialogHelper.showSnackbar(momentLayout,getString(StringResourceIds.moment_delete_confirm),new DeleteClickListener(this,moment));
    }else{
      if(followIds == null){
        return;
      }
      // Unfollowing (action 2) needs a snackbar confirmation, while following (action 1) is sent
      // at once.
      if(followIds.contains(userId)){
        dialogHelper.showSnackbar(momentLayout,getString(StringResourceIds.moment_follow_cancel_hint),new View.OnClickListener(){
          @Override
          public void onClick(View view){
              followMoment(moment,2);
            }
          });
      }else{
          followMoment(moment,1);
        }
    }
  }

  /**
   * Sends a new UserProfile with snsAccepted=true through editProfile. On success message 7 resets
   * state and starts a full load; verifyLogin uses this path for users who have an account.
   */
  private void fetchUserData(){
    if(!NetworkUtils.isNetworkAvailable(getContext())){
      dialogHelper.showToastResource(StringResourceIds.network_error);
      return;
    }
    dialogHelper.showProgress();
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        UserProfile profile = new UserProfile();
        profile.snsAccepted=true;
        ApiResult result = app.serverApi.editProfile(16384, profile, app.userProfile);
        if(result.code == 1){
          handler.sendEmptyMessage(7);
        }else{
          Message msg = Message.obtain();
          msg.what = 5;
          msg.obj = result.message;
          handler.sendMessage(msg);
        }
      }
      });
  }

  /**
   * No progress dialog is shown. On success followIds is updated on the main thread, saved under
   * "follow_ids", and "dummy_follow_ids" makes followObserver reload it into the adapter.
   */
  private void followMoment(final Moment moment,final int action){
    if(!NetworkUtils.isNetworkAvailable(getContext())){
      dialogHelper.showToastResource(StringResourceIds.network_error);
      return;
    }
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        ApiResult result = app.serverApi.followUser(moment.userId,action,app.userProfile);
        if(result.code == 1){
          handler.post(new Runnable(){
            @Override
            public void run(){
              if(action == 1){
                followIds.add(moment.userId);
              }else{
                followIds.remove(moment.userId);
              }
              app.dataStore.saveHash("follow_ids",Moment.idsToString(followIds));
              DatabaseManager.notifyChange2("dummy_follow_ids");
            }
          });
        }else{
          Message msg = Message.obtain();
          msg.what = 5;
          msg.obj = result.message;
          handler.sendMessage(msg);
        }
      }
    });
  }

  /**
   * Loads one page of the header list from state.getCompleteOffset(); forseLoad clears the
   * in-flight flag first.
   */
  private void loadMomentPage(final boolean isInit,boolean forseLoad){
      if(forseLoad){
          loadingMoments=false;
      }
      if(loadingMoments){
          return;
      }
      // An initial load is skipped once the list has been loaded at least once, which a non-zero
      // offset shows.
      if(isInit&&state.getCompleteOffset()!=0){
          return;
      }
      // Returns without setting the flag and without a message when offline.
      if(!NetworkUtils.isNetworkAvailable(getContext())){
          return;
      }
      loadingMoments=true;
      BaseApplication.executor.execute(new Runnable(){
              @Override
              public void run(){
                  final ApiResult result=app.serverApi.getCompletedMoments(state.getCompleteOffset());
                  if(!loadingMoments){
                      return;
                  }
                  if(result.code==1){
                      boolean hasHeader;
                      // result.data pairs the page of users with a flag that tells the adapter
                      // whether more exist.
                      state.setCompleteShowFooter(((Pair<ArrayList<LevelIconUtil>,Boolean>)result.data).second);
                      adapter.setHasComplete(state.isCompleteShowFooter());
                      // Offset 0 replaces the list and shows the header only if the page is
                      // non-empty; later pages are appended.
                      if(state.getCompleteOffset()==0){
                          state.setUserInfo(((Pair<ArrayList<LevelIconUtil>,Boolean>)result.data).first);
                          hasHeader=state.getUserInfo().size()==0?false:true;
                          adapter.setHasHeader(hasHeader);
                      }else{
                          state.getUserInfo().addAll(((Pair<ArrayList<LevelIconUtil>,Boolean>)result.data).first);
                      }
                      // For example, offset 0 with a page of 20 gives 20, so the next call
                      // requests from 20.
                      state.setCompleteOffset(state.getCompleteOffset()+((Pair<ArrayList<LevelIconUtil>,Boolean>)result.data).first.size());
                      adapter.setCompleteList(state.getUserInfo());
                      // The adapter setters above run on the worker thread, and message 10 redraws
                      // on the main thread.
                      handler.sendEmptyMessage(10);
                  }else{
                      Message msg = Message.obtain();
                      msg.what = 5;
                      msg.obj = result.message;
                      handler.sendMessage(msg);
                  }
                  // Cleared only after the result or error has been handed over, so onLoadMore
                  // calls in the meantime are ignored.
                  loadingMoments=false;
              }
          });
  }
  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    View v = inflater.inflate(LayoutRes.fragment_moment,container,false);
    momentLayout = v.findViewById(ViewIds.moment_layout);
    tabLayout = v.findViewById(ViewIds.tabs);
    recyclerView = v.findViewById(ViewIds.moment_list);
    // Requests the next page of the current tab when the last item is visible, the adapter reports
    // more, and the position is not behind lastPosition. For example, with 20 items, reaching 19
    // requests a page; refreshList's in-flight check stops repeat requests while it runs.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
      @Override
      public void onScrolled(RecyclerView view,int dx,int dy){
        super.onScrolled(view,dx,dy);
        int lastVisible=((LinearLayoutManager)view.getLayoutManager()).findLastVisibleItemPosition();
        // reached the last item while more pages are available
        if(adapter!=null&&adapter.isHasMore()&&lastVisible==adapter.getItemCount()-1&&lastVisible>=lastPosition){
          lastPosition=lastVisible;
          refreshList(false,false,state.getMomentTab());
          loadMorePending=true;
        }else{
          loadMorePending=false;
        }
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    adapter = new MomentAdapter(this.getContext(),false);
    adapter.setLoadMoreListener(this);
    adapter.setActionListener(this);
    // Feed mode and the ad row are both on only when premium is required and the user lacks it.
    adapter.setFeedMode(UserProfile.isPremiumRequired(app)&&!app.hasPremium());
    adapter.setAdRow(UserProfile.isPremiumRequired(app)&&!app.hasPremium());
    recyclerView.setAdapter(adapter);
    // The first addTab selects its tab and fires onTabSelected. On first creation viewCreated is
    // still false, so the listener ignores that.
    tabLayout.setOnTabSelectedListener(new TabSelectedListener());
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    // Public is added first (position 0) and follow second (position 1), matching the momentLists
    // indexes.
    TabLayout.Tab tab = tabLayout.newTab();
    tab.setText(getString(StringResourceIds.moment_tab_public));
    tabLayout.addTab(tab);
    tab = tabLayout.newTab();
    tab.setText(getString(StringResourceIds.moment_tab_follow));
    tabLayout.addTab(tab);
    // A userId of -1 hides the tab bar.
    tabLayout.setVisibility((app.userProfile.userId==-1L)? View.GONE : View.VISIBLE);
    refreshLayout = v.findViewById(ViewIds.refresh_layout);
    refreshLayout.setColorSchemeResources(ColorRes.colorPrimary);
    refreshLayout.setOnRefreshListener(this);
    return v;
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // Created here on the main thread, so its messages and posted Runnables run on the main
    // thread.
    handler = new MomentHandler(this);
    // Observers live from onCreate to onDestroy, not with the view, so their messages can arrive
    // while no view exists.
    DatabaseManager.registerObserver("dummy_sns_create_moment",snsCreateObserver);
    DatabaseManager.registerObserver("dummy_like_ids",likeObserver);
    DatabaseManager.registerObserver("dummy_follow_ids",followObserver);
    DatabaseManager.registerObserver("moment",momentObserver);
    DatabaseManager.registerObserver("dummy_delete_user_data",deleteUserObserver);
    DatabaseManager.registerObserver("dummy_get_user_data",getUserObserver);
    DatabaseManager.registerObserver("dummy_sns_complete_update",completeUpdateObserver);
    DatabaseManager.registerObserver("dummy_premium",premiumObserver);
    IntentFilter filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // From API 33 the overload taking an exported flag is used; earlier versions use the
    // two-argument form.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
    getContext().registerReceiver(connectivityReceiver,filter,Context.RECEIVER_EXPORTED);
    }else{
      getContext().registerReceiver(connectivityReceiver,filter);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState){
    super.onSaveInstanceState(outState);
    // Read back in onActivityCreated when the fragment is recreated.
    outState.putInt("last_position",lastPosition);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);
    viewCreated = true;
    // Loading starts here only if setUserVisibleHint already reported the fragment visible;
    // otherwise setUserVisibleHint starts it.
    if(userVisible){
      if(app.userProfile.snsAccepted){
        loadLikedIds();
        loadFollowIds();
        loadMomentMap();
        loadTopMoment();
        // On a fresh start the current tab and the header list load from the network with an
        // overlay. After recreation the follow tab is reselected if it was active, and the lists
        // come from the local store.
        if(savedInstanceState==null){
          refreshList(true, false, state.getMomentTab());
          loadMomentPage(true,false);
        }else{
          if(state.getMomentTab()==1){
            tabLayout.getTabAt(1).select();
          }
          lastPosition=savedInstanceState.getInt("last_position");
          loadCachedLists();
        }
      }else{
        // Without SNS consent nothing loads, and the consent dialog is shown.
        verifyLogin();
      }
    }
  }

  @Override
  public void onDestroy(){
    super.onDestroy();
    viewCreated = false;
    // Unregisters every observer and the receiver registered in onCreate.
    DatabaseManager.unregisterObserver(snsCreateObserver);
    DatabaseManager.unregisterObserver(likeObserver);
    DatabaseManager.unregisterObserver(followObserver);
    DatabaseManager.unregisterObserver(momentObserver);
    DatabaseManager.unregisterObserver(deleteUserObserver);
    DatabaseManager.unregisterObserver(getUserObserver);
    DatabaseManager.unregisterObserver(completeUpdateObserver);
    DatabaseManager.unregisterObserver(premiumObserver);
    getContext().unregisterReceiver(connectivityReceiver);
    adapter.destroyAdView();
  }

  private void loadLikedIds(){
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        // The field is assigned on the worker thread; message 1 hands it to the adapter on the
        // main thread.
        likedIds = Moment.parseIds(app.dataStore.getHash("liked_moments"));
        handler.sendEmptyMessage(1);
      }
      });
  }

  private void loadFollowIds(){
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        // Message 2 passes the new set to the adapter.
        followIds = Moment.parseIds(app.dataStore.getHash("follow_ids"));
        handler.sendEmptyMessage(2);
      }
      });
  }

  private void loadCachedLists(){
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        // One store read per tab index, each replacing that tab's list.
        momentLists[0] = app.dataStore.getMoments(0,0,app.userProfile.userId);
        momentLists[1] = app.dataStore.getMoments(1,0,app.userProfile.userId);
        Message msg = Message.obtain();
        msg.what = 0;
        // arg1 0 tells message 0 to leave the pull-to-refresh spinner as it is.
        msg.arg1 = 0;
        handler.sendMessage(msg);
      }
      });
  }

  private void loadMomentMap(){
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        // MomentPageState.lock is held around the thumbnail read.
        MomentPageState.lock.lock();
        momentMap = app.dataStore.getVideoThumbnails();
        MomentPageState.lock.unlock();
        handler.sendEmptyMessage(3);
      }
      });
  }

  private void loadTopMoment(){
    if(!NetworkUtils.isNetworkAvailable(getContext())){
      return;
    }
    BaseApplication.executor.execute(new Runnable(){
      @Override
      public void run(){
        // Only the first notification's id is used, and message 4 passes it to
        // StartActivity.updateMomentBadge. An empty page or a failed request sends nothing.
        ApiResult result = app.serverApi.getMomentNotifications(0);
        if(result.code == 1){
          Pair<ArrayList<NoticeItem>,Boolean> noticePair = (Pair<ArrayList<NoticeItem>,Boolean>)result.data;
          if(noticePair.first.size() == 0){
            return;
          }
          Message msg = Message.obtain();
          msg.what = 4;
          msg.obj = noticePair.first.get(0).id;
          handler.sendMessage(msg);
        }
      }
      });
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser){
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
    // Counterpart of onActivityCreated: loading starts here when the view already exists and the
    // fragment becomes visible.
    if(userVisible && viewCreated){
      if(state==null){
        return;
      }
      if(app.userProfile.snsAccepted){
        loadLikedIds();
        loadFollowIds();
        loadMomentMap();
        loadTopMoment();
        // A non-zero saved offset with an empty list for the current tab is restored from the
        // local store. Otherwise refreshList runs with showLoading, which only redraws when that
        // offset is non-zero.
        if(state.getCurrentOffset()!=0&&momentLists[state.getMomentTab()].size()==0){
          if(state.getMomentTab()==1){
            tabLayout.getTabAt(1).select();
          }
          loadCachedLists();
        }else{
          refreshList(true,false,state.getMomentTab());
          loadMomentPage(true,false);
        }
      }else{
        verifyLogin();
      }
    }
  }

  /**
   * showLoading adds an overlay and disables pull-to-refresh. refresh reloads from offset 0 and
   * replaces the list. With neither flag set, the next page from state.getOffset(tab) is appended.
   */
  private void refreshList(final boolean showLoading,final boolean refresh,final int tab){
      boolean alreadyLoading=false;
      // A refresh clears the in-flight flag first, so it starts even while a request is running.
      if(refresh){
          if(state==null){
              refreshLayout.setRefreshing(false);
              return;
          }
          if(state.getMomentTab()==0){
              publicLoading=false;
              alreadyLoading=publicLoading;
          }else{
              followLoading=false;
              alreadyLoading=followLoading;
          }
      }else{
          if(state.getMomentTab()==0){
              alreadyLoading=publicLoading;
          }else{
              alreadyLoading=followLoading;
          }
      }
      if(alreadyLoading){
          return;
      }
      // With showLoading, a non-zero saved offset means the list is already filled, so it only
      // redraws and stops any spinner.
      if(showLoading){
            if(state.getCurrentOffset()!=0){
              adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                return;
            }
      }
      if(!NetworkUtils.isNetworkAvailable(getContext())){
          dialogHelper.showToastResource(StringResourceIds.network_error);
          refreshLayout.setRefreshing(false);
          return;
      }
      if(showLoading){
          dialogHelper.showOverlay(momentLayout);
          refreshLayout.setEnabled(false);
      }
      // Set on the main thread before the worker starts, so a second call made before the response
      // returns at the alreadyLoading check.
      if(state.getMomentTab()==0){
          publicLoading=true;
      }else{
          followLoading=true;
      }
      BaseApplication.executor.execute(new Runnable(){
              @Override
              public void run(){
                  // wait until a running state update has released the lock
                  if(!state.pendingUpdate){
                      MomentPageState.lock.lock();
                      MomentPageState.lock.unlock();
                  }
                  // The tab index is passed on as the feed type, 0 for the public tab and 1 for
                  // the follow tab. A refresh always requests offset 0.
                  ApiResult result=app.serverApi.getMoments(refresh?0:state.getOffset(tab),tab==0?0:1);
                  Message message=Message.obtain();
                  // arg1 tells messages 0 and 5 whether to stop the pull-to-refresh spinner.
                  message.arg1=refresh?1:0;
                  message.arg2=showLoading?1:0;
                  if(result.code==1){
                      // The result is applied only if this tab's in-flight flag is still set;
                      // otherwise the flag is cleared and no message is sent.
                      if((tab==0 && publicLoading)||(tab==1 && followLoading)){
                          Pair<ArrayList<Moment>,Boolean> listPair=(Pair<ArrayList<Moment>,Boolean>)result.data;
                          state.setMomentFooter(tab,listPair.second);
                          adapter.setHasMore(state.isMomentFooter(tab));
                          if(!showLoading&&!refresh){
                              // The offset grows by the full page size, while duplicates already
                              // in the list are skipped. For example, offset 20 with a page of 20
                              // that holds 2 known moments gives offset 40 and 18 appended.
                              state.setOffset(tab,state.getOffset(tab)+listPair.first.size());
                              // The list the adapter holds grows on the main thread, before
                              // message 0 redraws it.
                              handler.post(new Runnable(){
                                @Override
                                public void run(){
                                  Iterator<Moment> iterator=listPair.first.iterator();
                                  while(iterator.hasNext()){
                                      Moment next=iterator.next();
                                      if(!momentLists[tab].contains(next)){
                                          momentLists[tab].add(next);
                                      }
                                  }
                                }
                              });
                          }else{
                              // A refresh or first load swaps in the page and sets the offset to
                              // its size; resetting lastPosition lets the scroll listener trigger
                              // again from the top.
                              momentLists[tab]=listPair.first;
                              state.setOffset(tab,listPair.first.size());
                              lastPosition=0;
                          }
                          message.what=0;
                      }else{
                          if(tab==0){
                              publicLoading=false;
                          }else if(tab==1){
                              followLoading=false;
                          }
                          return;
                      }
                  }else{
                      message.what=5;
                      message.obj=result.message;
                  }
                  // The flag is cleared only after the message is queued.
                  handler.sendMessage(message);
                  if(tab==0){
                      publicLoading=false;
                  }else{
                      followLoading=false;
                  }
              }
          });
      // The "sns pullrefresh" event is sent only when the saved scroll offset is non-zero.
      if(state.getCurrentMomentOffset()!=0){
          app.sessionTracker.trackEvent("sns","sns pullrefresh"); 
      }
  }
  private void verifyLogin(){
    dialogHelper.showSnsPolicyDialog(new AccountHelper.ConsentCallback(){
      @Override
      public void onConsentChanged(boolean result){
        // Accepted without an account (userId -1): consent is stored locally and message 7 starts
        // loading at once. Accepted with an account: fetchUserData updates the server first.
        // Declined: 0 is passed to state.selectTab.
        if(result){
          if(app.userProfile.userId == -1L){
            app.preferences.setSnsAccepted(true);
            app.userProfile.snsAccepted = true;
            handler.sendEmptyMessage(7);
          }else{
            fetchUserData();
          }
        }else{
          state.selectTab(0);
        }
      }
    });
  }

  /**
   * Holds the fragment weakly, so messages that arrive after it has been collected are dropped.
   */
  private static class MomentHandler extends Handler{
    private WeakReference fragmentRef;
    private MomentHandler(MomentFragment fragment){
      fragmentRef = new WeakReference<>(fragment);
    }
    @Override
    public void dispatchMessage(Message msg){
      super.dispatchMessage(msg);
      // A posted Runnable has already run and carries no message.
      if(msg.getCallback() != null){
        return;
      }
      MomentFragment fragment = (MomentFragment)fragmentRef.get();
      if(fragment == null){
        return;
      }
      switch(msg.what){
      // List loaded: stops the spinner for refreshes, closes dialogs and the overlay, shows the
      // current tab's list, and re-enables the pull-to-refresh that showLoading disabled.
      case 0:
        if(msg.arg1 == 1){
          if(fragment.refreshLayout != null){
            if(fragment.refreshLayout.isRefreshing()){
              fragment.refreshLayout.setRefreshing(false);
            }
          }
        }
        fragment.dialogHelper.dismissAll();
        fragment.adapter.setMoments(fragment.momentLists[fragment.state.getMomentTab()]);
        fragment.adapter.notifyDataSetChanged();
        fragment.refreshLayout.setEnabled(true);
        break;
      case 1:
        fragment.adapter.setLikedIds(fragment.likedIds);
        fragment.adapter.notifyDataSetChanged();
        break;
      case 2:
        fragment.adapter.setFollowedIds(fragment.followIds);
        fragment.adapter.notifyDataSetChanged();
        break;
      case 3:
        fragment.adapter.setThumbnails(fragment.momentMap);
        fragment.adapter.notifyDataSetChanged();
        break;
      // Badge update from loadTopMoment; skipped when the fragment has no activity.
      case 4: {
        StartActivity activity = (StartActivity)fragment.getActivity();
        if(activity != null){
          activity.updateMomentBadge((Long)msg.obj);
        }
        break;
      }
      // Error: the same cleanup as message 0, plus the server text when it is a String.
      case 5:
        if(msg.arg1 == 1){
          if(fragment.refreshLayout != null){
            if(fragment.refreshLayout.isRefreshing()){
              fragment.refreshLayout.setRefreshing(false);
            }
          }
        }
        fragment.dialogHelper.dismissAll();
        if(msg.obj instanceof String){
          final String message = (String)msg.obj;
          fragment.dialogHelper.showMessage(message);
          Logger.error("MomentFragment","Error happened!");
        }
        fragment.refreshLayout.setEnabled(true);
        break;
      // User data deleted: state and both lists are cleared, the header is hidden, feed mode is
      // recomputed, then consent is requested again.
      case 6:
        fragment.state.resetMoment();
        fragment.tabLayout.setVisibility(View.GONE);
        fragment.adapter.setHasMore(false);
        fragment.momentLists[0].clear();
        fragment.momentLists[1].clear();
        fragment.adapter.setHasHeader(false);
        fragment.adapter.setMoments(fragment.momentLists[fragment.state.getMomentTab()]);
        fragment.adapter.setFeedMode(UserProfile.isPremiumRequired(fragment.app)&&!fragment.app.hasPremium());
        // Feed mode off turns the ad row off; when it is on, the ad row is left as it was.
        if(!fragment.adapter.isFeedModeOn()){
          fragment.adapter.setAdRow(false);
        }
        fragment.tabLayout.setVisibility((fragment.app.userProfile.userId==-1L)? View.GONE : View.VISIBLE);
        fragment.adapter.notifyDataSetChanged();
        fragment.verifyLogin();
        break;
      // Consent confirmed: state is reset and every loader runs as on a fresh start.
      case 7:
        fragment.dialogHelper.dismissAll();
        fragment.state.resetMoment();
        fragment.loadLikedIds();
        fragment.loadFollowIds();
        fragment.loadMomentMap();
        fragment.refreshList(true, false, fragment.state.getMomentTab());
        fragment.loadMomentPage(true,false);
        fragment.loadTopMoment();
        break;
      // The first call shows the tab bar, then the second sets it by whether userId is -1.
      case 8:
        fragment.tabLayout.setVisibility(View.VISIBLE);
        fragment.adapter.setFeedMode(UserProfile.isPremiumRequired(fragment.app)&&!fragment.app.hasPremium());
        if(!fragment.adapter.isFeedModeOn()){
          fragment.adapter.setAdRow(false);
        }
        fragment.tabLayout.setVisibility((fragment.app.userProfile.userId==-1L)? View.GONE : View.VISIBLE);
        fragment.adapter.notifyDataSetChanged();
        break;
      // Moment missing on the server: OK triggers a "moment" change, so momentObserver reloads the
      // lists from the store.
      case 9:
        fragment.dialogHelper.showMessageWithListener((String)msg.obj,new DialogInterface.OnClickListener(){
          @Override
          public void onClick(DialogInterface dialog,int which){
            DatabaseManager.notifyChange2("moment");
          }
          });
        break;
      // Redraw after adapter setters that ran on a worker thread.
      case 10:
        fragment.adapter.notifyDataSetChanged();
        break;
      // New moment created: the saved scroll state is zeroed so the showLoading check cannot skip
      // the load, then tab 0 is refreshed from offset 0 with the spinner on.
      case 11:
        fragment.state.setCurrentOffset(0);
        fragment.state.setCurrentMomentOffset(0);
        fragment.state.setCurrentMomentPosition(0);
        if(fragment.refreshLayout!=null){
          fragment.refreshLayout.setRefreshing(true);
        }
        fragment.refreshList(false,true,0);
        break;
      case 12:
        fragment.adapter.setFeedMode(UserProfile.isPremiumRequired(fragment.app)&&!fragment.app.hasPremium());
        if(!fragment.adapter.isFeedModeOn()){
          fragment.adapter.setAdRow(false);
        }
        fragment.adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  private class TabSelectedListener implements TabLayout.OnTabSelectedListener{
    @Override
    public void onTabReselected(TabLayout.Tab tab){
    
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab){
      // Tab changes are ignored until the view exists and the fragment is visible, which also
      // covers the selection made by the first addTab.
      if(viewCreated&&userVisible){
        if(state==null){
          return;
        }
        if(tab==null){
          return;
        }
        // True only when the selected position differs from the tab in state, so a reselection of
        // the same tab reloads nothing.
        boolean loadFromCache=(tab.getPosition()!=state.getMomentTab());
        LinearLayoutManager layout=(LinearLayoutManager)recyclerView.getLayoutManager();
        View view=layout.getChildAt(0);
        // Saves the first visible child's top and adapter position into state before the tab in
        // state changes.
        if(view!=null){
          state.setCurrentMomentOffset(view.getTop());
          state.setCurrentMomentPosition(layout.getPosition(view));
        }
        state.setMomentTab(tab.getPosition());
        if(loadFromCache){
          loadMorePending=false;
          adapter.setLayoutMode(state.getMomentTab());
          // An empty list for the new tab loads from the network with an overlay.
          if(momentLists[state.getMomentTab()].size()==0){
            refreshList(true,false,state.getMomentTab());
          }else{
            // The position tested is the one saved just above. At 0, the scroll state is reset,
            // the list scrolls to the top, and the tab is reloaded; clearing the in-flight flag
            // lets that start even if a request is running.
            if(state.getCurrentMomentPosition()==0){
              state.setCurrentOffset(0);
              state.setCurrentMomentOffset(0);
              state.setCurrentMomentPosition(0);
              layout.scrollToPositionWithOffset(0,0);
              if(state.getMomentTab()==0){
                publicLoading=false;
              }else{
                followLoading=false;
              }
              refreshList(true,false,state.getMomentTab());
            }else{
              // Otherwise the cached list is shown and the view scrolls back to the saved position
              // and offset.
              dialogHelper.dismissAll();
              adapter.setHasMore(state.isCurrentMomentFooter());
              adapter.setMoments(momentLists[state.getMomentTab()]);
              adapter.notifyDataSetChanged();
              layout.scrollToPositionWithOffset(state.getCurrentMomentPosition(),state.getCurrentMomentOffset());
            }
            if(refreshLayout!=null){
              refreshLayout.setEnabled(true);
            }
          }
        }
        // The tab position is appended to the event name, for example "sns filter1" for the follow
        // tab.
        app.sessionTracker.trackEvent("sns","sns filter"+tab.getPosition());
      }
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab){
    
    }
  }
}
