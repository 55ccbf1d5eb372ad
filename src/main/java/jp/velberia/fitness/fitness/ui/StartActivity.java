/*
 * Runs the app's main tabbed screen: a five-page ViewPager tied to a TabLayout, a navigation
 * drawer, a floating action menu and toolbar action items whose visibility follows the selected
 * tab. currentTab (0 to 4) is the shared state that refreshTabState, updateMyPageTab and the click
 * handlers read. Content observers registered under string keys, and work finished on
 * BaseApplication.executor, never touch views directly but send numbered messages to MainHandler,
 * which applies the change on the main thread. The toolbar items exist only after
 * onCreateOptionsMenu, so code that touches them or bannerLayout checks for null first.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;

import unnamed.AccountEvent;
import unnamed.AccountHelper;
import unnamed.ApiResult;
import unnamed.BannerItem;
import unnamed.ColorRes;
import unnamed.ContentListener;
import unnamed.DimensionIds;
import unnamed.DatabaseManager;
import unnamed.ExerciseRecord;
import unnamed.FileUtils;
import unnamed.HighlightBuilder;
import unnamed.ViewIds;
import unnamed.JsonParser;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MedalParser;
import unnamed.MenuRes;
import unnamed.MomentPageState;
import unnamed.NetworkUtils;
import unnamed.PagerAdapter;
import unnamed.PopupItem;
import unnamed.ProfileMapper;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.TourManager;
import unnamed.TutorialBuilder;
import unnamed.TutorialListener;
import unnamed.UserProfile;
import unnamed.WorkoutAdapter;
import unnamed.WorkoutFragment;

/**
 * Main screen activity, acting as listener for drawer items, toolbar items, view clicks,
 * permission results and weight entry.
 */
public class StartActivity extends BaseActivity implements
		NavigationView.OnNavigationItemSelectedListener,
		BaseActivity.PermissionCallback, View.OnClickListener,
		AccountHelper.WeightCallback,
		Toolbar.OnMenuItemClickListener {

	private static final String TAG = "StartActivity";
	/**
	 * Every view field below is looked up in initViews, which onCreate calls before
	 * refreshUserHeader reads the drawer header views.
	 */
	public DrawerLayout drawer;
	public Toolbar toolbar;
	public TabLayout tabs;
	public ViewPager pager;
	public TextView userNameView;
	public TextView userIdView;
	/**
	 * Drawer menu items; refreshUserHeader shows login/register only when logged out (userId ==
	 * -1) and edit profile only when logged in.
	 */
	public MenuItem loginRegisterItem, editProfileItem, coinItem, serialItem;
	/**
	 * Toolbar items, null until onCreateOptionsMenu runs, which is why refreshTabState checks each
	 * one before use.
	 */
	public MenuItem entryBannerItem, createMomentItem, addUserItem, courseSearchItem;
	public AccountHelper dialogManager;
	public FloatingActionMenu floatMenu;
	public MainHandler handler;
	public RelativeLayout headerLayout;
	public ImageView myPageIcon;
	public View badgeView;
	/**
	 * Index of the visible page: 0 workout, 1 running, 2 moments, 3 topics, 4 my page, matching
	 * the icons set in refreshTabState.
	 */
	public int currentTab = 0;
	public View myPageBadgeView;
	/**
	 * True between onStart and onStop; isInForeground reports it.
	 */
	public boolean resumed = true;
	/**
	 * Set while the tutorial is still to be shown, so a rank-up dialog is deferred instead of
	 * overlapping it; finishTutorial clears it.
	 */
	public boolean needsSync = false;
	/**
	 * Records that a rank-up was deferred because needsSync was set; finishTutorial shows it once
	 * and clears the flag.
	 */
	public boolean pendingInitialFetch = false;
	/**
	 * Measured drawer header height in pixels, 0 until the first pre-draw pass;
	 * adjustHeaderHeight(true) does nothing while it is 0.
	 */
	public int headerHeight = 0;
	public boolean myPageBadgeEnabled = false;
	/**
	 * Banner fetch state written only by MainHandler message 9: 2 while a fetch runs, 0 after
	 * success, 1 with no network or a failed fetch; it is passed to the banner dialog.
	 */
	public int bannerStatus = 0;
	/**
	 * Static, so the list outlives a single activity instance; it is saved into and restored from
	 * the instance state bundle only when non-empty.
	 */
	public static ArrayList<BannerItem> banners = new ArrayList<>();
	/**
	 * Tag set on badgeView so showBannerBadge can ask bannerLayout with findViewWithTag whether
	 * the badge is already attached.
	 */
	public Object badgeTag = new Object();
	/**
	 * Compared with today in onStart to decide whether to post the "reminder" change notification;
	 * kept across recreation in the saved state.
	 */
	public long timestamp = 0;
	/**
	 * Runnable returned by the banner dialog; MainHandler message 7 runs it once after a
	 * successful banner fetch and then clears it.
	 */
	public Runnable pendingAction;
	/**
	 * Static and created lazily, so several activity instances share one MomentPageState;
	 * onDestroy resets it but leaves the reference in place.
	 */
	public static MomentPageState controller;
	public RelativeLayout bannerLayout;

	/**
	 * Each observer below only forwards a message code to handler, so the actual UI change happens
	 * on the main thread; handler is created in onCreate before any observer is registered.
	 */
	public ContentObserver trainingOverObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Message 1 switches the pager back to the workout page.
			handler.sendEmptyMessage(1);
		}
	};

	public ContentObserver userDataObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Message 2 redraws the drawer header and login-dependent menu items; three observers
			// share this code.
			handler.sendEmptyMessage(2);
		}
	};

	public ContentObserver deleteUserDataObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			handler.sendEmptyMessage(2);
		}
	};

	public ContentObserver registerDoneObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			handler.sendEmptyMessage(2);
		}
	};

	public ContentObserver noticeBadgeObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Message 5 re-reads the notice badge flag and redraws the my page tab.
			handler.sendEmptyMessage(5);
		}
	};

	public ContentObserver serialNumberObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Message 8 updates the serial item's visibility and shows any pending authentication
			// error.
			handler.sendEmptyMessage(8);
		}
	};

	public ContentObserver momentBadgeObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Message 10 clears the moment notice flag and hides the toolbar badge.
			handler.sendEmptyMessage(10);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_start);
		dialogManager = new AccountHelper(this);

		// Keeps an existing shared controller from an earlier instance instead of replacing it.
		if(controller == null) {
			controller = new MomentPageState(this);
		}

		handler = new MainHandler(this);

		setPermissionCallback(this);
		// Second element of the stored notice data is the flag that decides whether the my page
		// tab shows a red badge.
		myPageBadgeEnabled = (Boolean) app.preferences.getNoticeData().second;
		initViews(savedInstanceState);
		refreshUserHeader();
		Intent intent = getIntent();
		// After registration the profile is requested again so the header can fill in once the
		// observers report the new user data.
		if (intent.getBooleanExtra("from_register", false)) {
			app.requestProfile();
		}

		// Observers are registered only after handler and the views exist, because any change they
		// see is turned straight into a handler message that touches views.
		DatabaseManager.registerObserver("dummy_training_over", trainingOverObserver);
		DatabaseManager.registerObserver("dummy_get_user_data", userDataObserver);
		DatabaseManager.registerObserver("dummy_delete_user_data", deleteUserDataObserver);
		DatabaseManager.registerObserver("dummy_register_done", registerDoneObserver);
		DatabaseManager.registerObserver("dummy_notice_badge", noticeBadgeObserver);
		DatabaseManager.registerObserver("dummy_serial_number", serialNumberObserver);
		DatabaseManager.registerObserver("dummy_moment_badge", momentBadgeObserver);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Marks the screen as visible again for isInForeground; onStop clears it.
		resumed = true;

		if(NetworkUtils.isToday(timestamp)) {
			DatabaseManager.notifyChange2("reminder");
		}

		// Notification permission needs asking only from API 33 (TIRAMISU) on; if the system says
		// a rationale is due, the user gets an OK dialog that opens the app settings page instead
		// of a new request, otherwise the request goes out with code 9.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermission(Manifest.permission.POST_NOTIFICATIONS)) {
			if(shouldShowRationale(Manifest.permission.POST_NOTIFICATIONS)) {
				dialogManager.showOkMessage(getString(StringResourceIds.permission_hint_notification),
						(dialogInterface, i) -> openAppSettings(dialogInterface, i));
			} else {
				askPermissions(9, Manifest.permission.POST_NOTIFICATIONS);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		resumed = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The key is "current_tag", which initViews reads back under the same name.
		outState.putInt("current_tag", currentTab);
		// The size is stored separately so the restore code can skip reading the banner list when
		// it was empty.
		outState.putInt("banner_size", banners.size());
		outState.putInt("banner_status", bannerStatus);
		if(banners.size() != 0) {
			outState.putParcelableArrayList("banners", banners);
		}
		outState.putLong("timestamp", timestamp);
		// The shared controller writes its own state into the same bundle; initViews calls
		// restoreState with it.
		controller.saveState(outState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this new intent rather than the one that
		// started the activity.
		setIntent(intent);
		int position = getIntent().getIntExtra("str_tag", -1);
		// -1 means no tab was requested; otherwise the pager and toolbar are switched to that
		// index.
		if (position != -1) {
			currentTab = position;
			pager.setCurrentItem(position);
			refreshTabState();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuRes.start_menu, menu);

		entryBannerItem = menu.findItem(ViewIds.action_entry_banner);
		createMomentItem = menu.findItem(ViewIds.action_create_moment);
		addUserItem = menu.findItem(ViewIds.action_add_user);
		courseSearchItem = menu.findItem(ViewIds.action_course_search);

		// Initial visibility follows the tab at inflation time; refreshTabState keeps it in step
		// later.
		entryBannerItem.setVisible(currentTab == 2);
		createMomentItem.setVisible(currentTab == 2);
		addUserItem.setVisible(currentTab == 2);
		courseSearchItem.setVisible(currentTab == 0);

		// Captured here so showBannerBadge, which returns early while this is null, has a parent
		// to attach the badge to.
		bannerLayout = entryBannerItem.getActionView().findViewById(ViewIds.banner_layout);

		ImageView bannerImage = entryBannerItem.getActionView().findViewById(ViewIds.banner_image);
		bannerImage.setOnClickListener(this);

		ImageView searchImage = courseSearchItem.getActionView().findViewById(ViewIds.search_image);
		searchImage.setOnClickListener(this);

		// On tab 2 the same badge stands for moment notices.
		if(currentTab != 2 && app.preferences.isBannerShowBadge()) {
			showBannerBadge(true);
		}

		// Only one of three things happens on menu creation: the tutorial is flagged, the push
		// permission dialog is shown, or the home popup is fetched.
		if(app.preferences.isShowTutorial()) {
			needsSync = true;
		}
		else if(!NotificationManagerCompat.from(app).areNotificationsEnabled()
				&& NetworkUtils.isValidStepCount(app.preferences.getStartCount())) {
			// The stored dialog count goes up by one each time the dialog is shown, and the dialog
			// receives the new count, e.g. 2 stored gives 3.
			int dialogCount = app.preferences.getAimDialogCount() + 1;
			dialogManager.showPushPermissionDialog(app.userProfile.aim, dialogCount);
			app.preferences.setAimDialogCount(dialogCount);
		}
		else {
			fetchHomePopup();
		}

		UserProfile profile = app.userProfile;
		// A logged-in user whose medal bits lack flag 1 gets the rank-up for record 1, but it
		// waits for finishTutorial while the tutorial is pending.
		if (profile.userId != -1 && !NetworkUtils.hasFlag(profile.medal, 1)) {
			if (needsSync) {
				pendingInitialFetch = true;
			} else {
				showRankUp(1);
			}
		}

		// The tour label is TAG plus "1", i.e. "StartActivity1"; with setAlwaysShow(false) it is
		// passed that label each time, and when the tour page is removed the current workout page
		// starts its own tutorial.
		TourManager.with(this)
			.setLabel(TAG + String.valueOf(1))
			.setListener(new ContentListener() {
				@Override
				public void onRemoved(AccountEvent event) {
					// Only a WorkoutFragment page continues the tutorial; any other current page
					// leaves it untouched.
					PagerAdapter adapter = (PagerAdapter) pager.getAdapter();
					Fragment fragment = adapter.getCurrentFragment();
					if (fragment instanceof WorkoutFragment) {
						WorkoutAdapter workoutAdapter = ((WorkoutFragment) fragment).getAdapter();
						workoutAdapter.setTutorialPending(true);
						workoutAdapter.showTutorial();
					}
				}

				@Override
				public void onShowed(AccountEvent event) {
				}
			})
			.setAlwaysShow(false)
			.addPage(TutorialBuilder.newInstance()
					.addHighlight(courseSearchItem.getActionView(),
							HighlightBuilder.Shape.ROUND_RECTANGLE, 10, 0)
					.setLayoutRes(LayoutRes.item_tutorial_confirm)
					.setOnLayoutInflatedListener(new TutorialListener() {
						@Override
						public void onLayoutInflated(View view) {
							TextView info = view.findViewById(ViewIds.hint_info);
							info.setText(getString(StringResourceIds.tutorial_hint_1));
							// Places the hint text next to the search action view that the tour
							// highlights.
							NetworkUtils.alignToAnchor(courseSearchItem.getActionView(),
									info, 1);
						}
					})).show();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Every observer registered in onCreate is unregistered here, so none can post to this
		// instance's handler afterwards.
		DatabaseManager.unregisterObserver(trainingOverObserver);
		DatabaseManager.unregisterObserver(userDataObserver);
		DatabaseManager.unregisterObserver(deleteUserDataObserver);
		DatabaseManager.unregisterObserver(registerDoneObserver);
		DatabaseManager.unregisterObserver(noticeBadgeObserver);
		DatabaseManager.unregisterObserver(serialNumberObserver);
		DatabaseManager.unregisterObserver(momentBadgeObserver);
		controller.reset();
	}

	@Override
	public void onPermissionGranted(int requestCode) {
		Logger.info(TAG, "Permission requested!");
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Both items apply the same gate: premium required without premium opens PremiumActivity,
		// a logged-out user (userId == -1) opens UserEntryActivity with str_type 1, and only then
		// is the real screen opened.
		if (item.getItemId() == ViewIds.action_create_moment) {
			if (UserProfile.isPremiumRequired(this) && !app.hasPremium()) {
				startActivity(new Intent(this, PremiumActivity.class));
			} else if (app.userProfile.userId == -1) {
				Intent intent = new Intent(this, UserEntryActivity.class);
				intent.putExtra("str_type", 1);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, CreateMomentActivity.class));
				app.sessionTracker.trackEvent("sns", "sns addnewpost clicked");
			}
		} else if (item.getItemId() == ViewIds.action_add_user) {
			if (UserProfile.isPremiumRequired(this) && !app.hasPremium()) {
				startActivity(new Intent(this, PremiumActivity.class));
			} else if (app.userProfile.userId == -1) {
				Intent intent = new Intent(this, UserEntryActivity.class);
				intent.putExtra("str_type", 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, UserListActivity.class);
				intent.putExtra("str_action", 0);
				startActivity(intent);
			}
			// Unlike the create-moment branch, this event is tracked whichever of the three
			// screens opens.
			app.sessionTracker.trackEvent("sns", "sns search clicked");
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == ViewIds.nav_login_register) {
			controller.openUserEntry();
		} else if (id == ViewIds.nav_edit_profile) {
			controller.openEditProfile();
		} else if (id == ViewIds.nav_coin) {
			controller.openCoinDetail();
		} else if (id == R.id.nav_friend) {
			startActivity(new Intent(this, FriendActivity.class));
		} else if (id == ViewIds.nav_clear_cache) {
			showClearCacheDialog();
		} else if (id == ViewIds.nav_week_start) {
			showWeekStartDialog();
		} else if (id == ViewIds.nav_feedback) {
			controller.sendFeedbackEmail();
		} else if (id == ViewIds.nav_review) {
			controller.openStoreListing();
		} else if (id == ViewIds.nav_about_fysta) {
			controller.openAbout();
		} else if (id == ViewIds.nav_faq) {
			controller.openFaq();
		} else if (id == ViewIds.nav_serial) {
			startActivity(new Intent(this, SerialNumberActivity.class));
		} else if (id == ViewIds.nav_follow_facebook) {
			controller.openFacebook();
		} else if (id == ViewIds.nav_follow_twitter) {
			controller.openTwitter();
		} else if (id == ViewIds.nav_follow_instagram) {
			controller.openInstagram();
		}else if(id == ViewIds.wiki){
			Intent wikiIntent = new Intent(StartActivity.this, KnowledgeListActivity.class);
			startActivity(wikiIntent);
		}else if(id == ViewIds.like){
			controller.openMyList();
		}

		// The drawer is closed after every selection, including ids that match no branch, and the
		// selection is always reported handled.
		drawer.closeDrawer(GravityCompat.START);

		return true;
	}

	@Override
	public void onClick(View v) {
		// The floating menu itself is made clickable only while open (see the toggle listener in
		// initViews), so tapping it closes it without animation.
		if (v.getId() == ViewIds.menu_float_button) {
			floatMenu.close(false);
		} else if (v.getId() == ViewIds.reminder) {
			Intent intent = new Intent(this, ReminderSelectCategoryActivity.class);
			startActivity(intent);

			floatMenu.close(false);
			app.sessionTracker.trackEvent("mypage", "creatnewevent start");
		} else if (v.getId() == ViewIds.weight) {
			// The weight dialog reports back through onWeightValueSet.
			dialogManager.showWeightInputDefault(this);
		} else if(v.getId() == ViewIds.banner_image) {
			// The banner icon means banners on tab 0 and moment notifications on tab 2; on other
			// tabs the tap does nothing.
			if(currentTab == 0) {
				// The returned runnable is kept so MainHandler message 7 can run it after a banner
				// fetch succeeds.
				pendingAction = dialogManager.showBannerDialog(banners, handler, bannerStatus);
				// Opening the banner dialog also clears the stored "show badge" flag and removes
				// the red dot.
				if(app.preferences.isBannerShowBadge()) {
					app.preferences.setBannerShowBadge(false);
					showBannerBadge(false);
				}
			}
			else if(currentTab == 2) {
				if(UserProfile.isPremiumRequired(this) && !app.hasPremium()) {
					startActivity(new Intent(this, PremiumActivity.class));
				}
				else if(app.userProfile.userId == -1) {
					Intent intent = new Intent(this, UserEntryActivity.class);
					intent.putExtra("str_type", 1);
					startActivity(intent);
				}
				else {
					startActivity(new Intent(this, MomentNotificationActivity.class));
				}
				app.sessionTracker.trackEvent("sns", "sns notification clicked");
			}
		} else if(v.getId() == ViewIds.search_image) {
			startActivity(new Intent(this, SearchActivity.class));
			app.sessionTracker.trackEvent(TAG, "searchTag clicked");
		}
	}

	public boolean isInForeground() {
		return resumed;
	}

	public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			currentTab = tab.getPosition();
			refreshTabState();
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentTab = position;
			refreshTabState();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * The dialog is shown at once on the calling thread while MedalParser.unlockMedal for the same
	 * record runs on the executor.
	 */
	public final void showRankUp(final long record_id) {
		dialogManager.showRankUpDialog(0, record_id);

		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				MedalParser.unlockMedal(app, record_id);
			}

		});
	}

	/**
	 * Measuring the cache directory can be slow, so it runs on the executor and only the dialog
	 * goes back to the UI thread.
	 */
	public final void showClearCacheDialog() {
		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				String size = FileUtils.formatLength(FileUtils.getDirSize(FileUtils.rootDir));
				// Skips the dialog when the activity is closing or gone by the time the size is
				// known.
				if(isFinishing() || isDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogManager.showOkMessage(getString(StringResourceIds.setting_clear_cache_dialog, size),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Runs only when the user confirms; the size string
										// captured earlier goes into the tracked event, e.g. "2 MB
										// cacheCleared".
										FileUtils.deleteRecursively(FileUtils.rootDir);
										app.dataStore.deleteMomentVideoThumbnails();
										String event = size + " cacheCleared";
										app.sessionTracker.trackEvent(TAG, event);
									}
								});
					}
				});
			}
		});
	}

	public final void showWeekStartDialog() {
		// The current setting selects the initial choice, and the label chosen maps to its index:
		// Sunday 0 to Friday 5, and any other text falls through to 6.
		dialogManager.showSingleChoiceDialog(getString(StringResourceIds.setting_week_start), new AccountHelper.ChoiceCallback() {
					@Override
					public void onChoiceSelected(String text) {
						int index;
						if (text.equals(getString(StringResourceIds.reminder_sunday))) {
							index = 0;
						} else if (text.equals(getString(StringResourceIds.reminder_monday))) {
							index = 1;
						} else if (text.equals(getString(StringResourceIds.reminder_tuesday))) {
							index = 2;
						} else if (text.equals(getString(StringResourceIds.reminder_wednesday))) {
							index = 3;
						} else if (text.equals(getString(StringResourceIds.reminder_thursday))) {
							index = 4;
						} else if (text.equals(getString(StringResourceIds.reminder_friday))) {
							index = 5;
						} else {
							index = 6;
						}

						app.preferences.setCalendarWeekStart(index);
					}
				},
				app.preferences.getCalendarWeekStart(),
				getString(StringResourceIds.reminder_sunday),
				getString(StringResourceIds.reminder_monday),
				getString(StringResourceIds.reminder_tuesday),
				getString(StringResourceIds.reminder_wednesday),
				getString(StringResourceIds.reminder_thursday),
				getString(StringResourceIds.reminder_friday),
				getString(StringResourceIds.reminder_saturday));
	}

	/**
	 * Called when the tutorial ends: stops it from showing again and shows the rank-up that
	 * onCreateOptionsMenu deferred, at most once.
	 */
	public void finishTutorial() {
		app.preferences.setShowTutorial(false);
		needsSync = false;
		if (pendingInitialFetch) {
			pendingInitialFetch = false;
			showRankUp(1);
		}
	}

	/**
	 * Turns the moment notice badge on when latestId is above the stored id, e.g. stored 40 and
	 * latest 42; the stored id is written back unchanged and only the flag becomes true.
	 */
	public void updateMomentBadge(long latestId) {
		Pair<Long, Boolean> data = app.preferences.getMomentNoticeData();
		if(data.first < latestId) {
			app.preferences.setMomentNoticeData(data.first, true);
			showBannerBadge(true);
		}
	}

	public void selectTab(int which) {
		pager.setCurrentItem(which);
	}

	/**
	 * Stored so fetchHomePopup skips a popup whose id matches this one.
	 */
	public void setPopupId(final int searchId) {
		app.preferences.setPopupId(searchId);
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void onWeightValueSet(final float weight) {
		// Saving runs on the executor; the record stores the weight and the current time, with
		// fixed reps, sets and intensity values.
		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				ExerciseRecord trainingRecord = new ExerciseRecord();
				trainingRecord.reps = 1;
				trainingRecord.sets = 2;
				trainingRecord.weight = weight;
				trainingRecord.durationMillis = System.currentTimeMillis();
				trainingRecord.intensity = 0;

				// Preference and chart screen update only when the save reports success; message 4
				// opens the chart in input mode and closes the floating menu.
				if (app.dataStore.saveWeightRecord(trainingRecord)) {
					app.preferences.setWeight(weight);
					handler.sendEmptyMessage(4);
				}
			}
		});
	}

	@Override
	public void onWeightSet(float weight, int unit) {
	}

	/**
	 * Fills banners from the cached JSON, or with an empty list when nothing is cached, then sends
	 * message 9 so MainHandler tries a fresh network fetch.
	 */
	public final void loadCachedBanners() {
		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				String result = app.dataStore.getHash("new_banner_list");
				if(TextUtils.isEmpty(result)) {
					banners = new ArrayList<>();
				}
				else {
					banners = ResponseParser.parseBannerList(JsonParser.parse(result), false);
				}
				handler.sendEmptyMessage(9);
			}
		});
	}

	/**
	 * Does nothing when offline; a result code other than 1 is only logged, nothing else acts on
	 * the outcome.
	 */
	public final void fetchCategories() {
		if(!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiResult result = app.serverApi.getCategories();
				if (result.code != 1) {
					Logger.warn(TAG, "#getCategories failed!");
				}
			}
		});
	}

	public final void fetchHomePopup() {
		if(!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiResult result = app.serverApi.getHomePopup();
				if(result.code == 1) {
					PopupItem popup = (PopupItem) result.data;
					// A popup already recorded by setPopupId, or with an id of 0 or below, is
					// dropped without any UI change.
					if(popup.id == app.preferences.getPopupId() || popup.id <= 0) {
						return;
					}
					Pair<Long, Boolean> badgeInfo = app.preferences.getNoticeData();
					// For URL popups newer than the stored notice id while the badge is off, the
					// flag is set and "dummy_notice_badge" is notified, which reaches
					// noticeBadgeObserver and message 5; e.g. stored (10, false) and popup id 12
					// becomes (10, true).
					if(popup.type.equals("HOME_POPUP_JUMP_TO_URL") && popup.id > badgeInfo.first
							&& !badgeInfo.second) {
						app.preferences.setNoticeData(badgeInfo.first, true);
						DatabaseManager.notifyChange2("dummy_notice_badge");
					}

					// The popup crosses to the main thread as the message object of code 3, which
					// shows it only if the activity is still alive.
					Message message = Message.obtain();
					message.what = 3;
					message.obj = popup;
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Maps a popup's type string to a destination; tab types set currentTab and the pager item,
	 * the rest start an activity with the popup's target, and an unlisted type does nothing.
	 */
	public void handlePopupJump(PopupItem popup) {
		switch (popup.type) {
			case "HOME_POPUP_JUMP_TO_APPSTORE":
				controller.openUrl(popup.targetValue);
				break;

			case "HOME_POPUP_JUMP_TO_URL":
				Intent intentJump = new Intent(this, WebPageActivity.class);
				intentJump.putExtra("page_id", 100);
				intentJump.putExtra("customized_url", popup.targetValue);
				startActivity(intentJump);
				break;

			case "HOME_POPUP_JUMP_TO_MYPAGE":
				currentTab = 4;
				pager.setCurrentItem(4);
				break;

			case "HOME_POPUP_JUMP_TO_CALENDAR":
				Intent intent = new Intent(this, CalendarActivity.class);
				startActivity(intent);
				break;

			case "HOME_POPUP_JUMP_TO_WORKOUT_PLAN":
				Intent intentPlan = new Intent(this, WorkoutPlanActivity.class);
				intentPlan.putExtra("str_plan_id", popup.targetId);
				startActivity(intentPlan);
				break;

			case "HOME_POPUP_JUMP_TO_REMINDER":
				Intent intentReminder = new Intent(this, ReminderListActivity.class);
				startActivity(intentReminder);
				break;

			case "HOME_POPUP_JUMP_TO_MEDIA":
				currentTab = 3;
				pager.setCurrentItem(3);
				break;

			case "HOME_POPUP_JUMP_TO_RUNNING":
				currentTab = 1;
				pager.setCurrentItem(1);
				break;

			case "HOME_POPUP_JUMP_TO_WORKOUT":
				currentTab = 0;
				pager.setCurrentItem(0);
				break;

			case "HOME_POPUP_JUMP_TO_SNS_TIMELINE":
				currentTab = 2;
				pager.setCurrentItem(2);
				break;

			case "HOME_POPUP_JUMP_TO_CATEGORY":
				Intent intentCategory = new Intent(this, CourseListActivity.class);
				intentCategory.putExtra("str_category_id", popup.targetId);
				startActivity(intentCategory);
				break;

			case "HOME_POPUP_JUMP_TO_COURSE_DETAIL":
				Intent intentDetail = new Intent(this, CourseDetailActivity.class);
				intentDetail.putExtra("course_id", popup.targetId);
				startActivity(intentDetail);
				break;

			case "HOME_POPUP_JUMP_TO_HOME":
				Intent intentHome = new Intent(this, HomeActivity.class);
				startActivity(intentHome);
				break;

			case "HOME_BANNER_JUMP_TO_SERIAL_CODE":
				Intent intentSerial = new Intent(this, SerialNumberActivity.class);
				intentSerial.putExtra("str_serial_code", popup.targetValue);
				startActivity(intentSerial);
				break;
		}
	}

	public AccountHelper getWeightDialogs() {
		return dialogManager;
	}

	/**
	 * Called with true from refreshUserHeader, which waits until the pre-draw listener has
	 * measured headerHeight, and with false from that listener.
	 */
	public final void adjustHeaderHeight(boolean hasUserId) {
		if(hasUserId && headerHeight == 0) {
			return;
		}

		// Status bar height when the platform dimension exists (getIdentifier returns 0 when it
		// does not), otherwise 16dp as a fallback.
		int height = NetworkUtils.dpToPx(this, 16);
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(statusBarId > 0) {
			height = getResources().getDimensionPixelSize(statusBarId);
		}

		ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
		int padding = (int) getResources().getDimension(DimensionIds.activity_vertical_margin);
		// Logged out keeps only the status bar strip; logged in adds the measured header and two
		// margins, e.g. 72 + 200 + 2 * 48 = 368 px, with top padding 72 + 48 = 120 px.
		params.height = (app.userProfile.userId == -1) ? height :
				height + headerHeight + 2 * padding;
		headerLayout.setLayoutParams(params);
		headerLayout.setPadding(0, height + padding, 0, 0);
	}

	public final void refreshUserHeader() {
		// Skipped while the activity is finishing, since message 2 can arrive after finish.
		if(isFinishing()) {
			return;
		}

		userNameView.setText(app.userProfile.userName);
		userIdView.setText(app.userProfile.userId == -1 ? "" :
				getString(StringResourceIds.user_id_title, app.userProfile.getDisplayId()));
		loginRegisterItem.setVisible(app.userProfile.userId == -1);
		editProfileItem.setVisible(app.userProfile.userId != -1);
		// Coin entry shows only for a logged-in user whose id is not above the stored coin user
		// id, e.g. ids 5 and 8 give visible.
		coinItem.setVisible(app.userProfile.userId != -1 &&
				app.userProfile.userId <= app.preferences.getCoinUserId());
		adjustHeaderHeight(true);
	}

	public final void initViews(Bundle savedInstanceState) {
		tabs = (TabLayout) findViewById(ViewIds.tabs);
		toolbar = (Toolbar) findViewById(ViewIds.toolbar);

		LayoutInflater inflater = LayoutInflater.from(this);
		myPageBadgeView = inflater.inflate(LayoutRes.item_my_page_badge, null);
		myPageIcon = myPageBadgeView.findViewById(ViewIds.image_icon);
		badgeView = new View(this);
		badgeView.setTag(badgeTag);
		// Both red dots are 8dp circles; badgeView is tagged for the toolbar banner item and
		// badgeView2 sits in the my page tab's custom view.
		int defaultRedBadgeSize = NetworkUtils.dpToPx(this, 8);
		badgeView.setBackground(NetworkUtils.createCircleDrawable(
				getResources().getColor(ColorRes.red), defaultRedBadgeSize));

		View badgeView2 = new View(this);
		badgeView2.setBackground(NetworkUtils.createCircleDrawable(getResources().getColor(ColorRes.red), defaultRedBadgeSize));

		RelativeLayout.LayoutParams badgeLayoutParam = new RelativeLayout.LayoutParams(defaultRedBadgeSize, defaultRedBadgeSize);
		int myPageIconSize = (int) getResources().getDimension(DimensionIds.my_page_top_icon_size);
		// Horizontal offset of the my page dot: a tenth of the screen width plus half the icon,
		// e.g. 1080 / 10 + 60 / 2 = 138 px.
		int marginLeft = NetworkUtils.getScreenWidth(this) / 10 + myPageIconSize / 2;
		badgeLayoutParam.setMargins(marginLeft, 0, 0, 0);

		badgeView2.setLayoutParams(badgeLayoutParam);

		RelativeLayout badgeLayout = myPageBadgeView.findViewById(ViewIds.badge_layout);
		badgeLayout.addView(badgeView2);

		pager = (ViewPager) findViewById(ViewIds.fragment_pager);
		floatMenu = (FloatingActionMenu) findViewById(ViewIds.menu_float_button);

		PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// A limit of 4 keeps all five pages alive, so PagerAdapter.getCurrentFragment can hand
		// back the workout page and pages keep state across tab switches.
		pager.setOffscreenPageLimit(4);
		// Both this listener and the tab listener write currentTab and call refreshTabState, so
		// swipes and tab taps keep the toolbar in step.
		pager.setOnPageChangeListener(new PageChangeListener());

		tabs.setOnTabSelectedListener(new TabSelectedListener());
		tabs.setupWithViewPager(pager);
		// Posted so the tabs are stretched after the first layout pass.
		tabs.post(new Runnable() {
			@Override
			public void run() {
				controller.stretchTabs(tabs);
			}
		});

		setSupportActionBar(toolbar);
		toolbar.setOnMenuItemClickListener(this);

		drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
				StringResourceIds.navigation_drawer_open, StringResourceIds.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = (NavigationView) findViewById(ViewIds.nav_view);
		navigationView.setItemIconTintList(null);
		headerLayout = (RelativeLayout) navigationView.getHeaderView(0).findViewById(ViewIds.header_layout);
		navigationView.setNavigationItemSelectedListener(this);

		// Measures the header once at the first draw; after headerHeight is non-zero the listener
		// returns immediately and lets drawing continue.
		headerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if(headerHeight != 0) {
					return true;
				}
				headerHeight = headerLayout.getMeasuredHeight();
				adjustHeaderHeight(false);
				return true;
			}
		});
		userNameView = navigationView.getHeaderView(0).findViewById(ViewIds.user_name);
		userIdView = navigationView.getHeaderView(0).findViewById(ViewIds.user_id);

		loginRegisterItem = navigationView.getMenu().findItem(ViewIds.nav_login_register);
		editProfileItem = navigationView.getMenu().findItem(ViewIds.nav_edit_profile);
		coinItem = navigationView.getMenu().findItem(ViewIds.nav_coin);
		serialItem = navigationView.getMenu().findItem(ViewIds.nav_serial);
		// The serial entry is offered only while no serial timestamp is stored; message 8
		// re-checks it.
		serialItem.setVisible(app.preferences.getSerialTimestamp() == 0);

		// An authentication failure flagged on the application is shown once and cleared here;
		// message 8 does the same for later failures.
		if(app.authFailed) {
			app.authFailed = false;
			dialogManager.showMessageResource(
					ProfileMapper.getErrorMessageRes(app.authResult));
		}

		FloatingActionButton reminder = (FloatingActionButton) floatMenu.findViewById(ViewIds.reminder);
		FloatingActionButton weight = (FloatingActionButton) floatMenu.findViewById(ViewIds.weight);

		reminder.setOnClickListener(this);
		weight.setOnClickListener(this);
		floatMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {
				// The menu takes clicks only while open, which lets onClick close it from a tap on
				// the overlay.
				floatMenu.setOnClickListener(opened ? StartActivity.this : null);
				floatMenu.setClickable(opened);
			}
		});

		// A requested tab from the launching intent; a saved state below replaces this currentTab
		// value.
		int position = getIntent().getIntExtra("str_tag", -1);
		if (position != -1) {
			currentTab = position;
			pager.setCurrentItem(position);
		}

		if(savedInstanceState != null) {
			currentTab = savedInstanceState.getInt("current_tag");
			bannerStatus = savedInstanceState.getInt("banner_status");
			// The banner list is read back only when a non-empty list was saved, otherwise the
			// static list is left as it is.
			if(savedInstanceState.getInt("banner_size") != 0) {
				banners = savedInstanceState.getParcelableArrayList("banners");
			}
			timestamp = savedInstanceState.getLong("timestamp");
			controller.restoreState(savedInstanceState);
		}
		else {
			// Fresh start: counts launches while notifications are off, loads cached banners,
			// which in turn triggers a network fetch, and fetches categories.
			if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
				app.preferences.setStartCount(app.preferences.getStartCount() + 1);
			}
			loadCachedBanners();
			fetchCategories();
			BaseApplication.executor.execute(new Runnable() {
				@Override
				public void run() {
					// Clears locally stored moments and marks the shared controller for an update
					// while holding MomentPageState.lock.
					MomentPageState.lock.lock();
					app.dataStore.clearLocalMoments();
					controller.pendingUpdate = true;
					MomentPageState.lock.unlock();
				}
			});
		}
		refreshTabState();
	}

	/**
	 * The badge view replaces the plain icon only on the workout tab with the badge enabled;
	 * elsewhere the plain icon is restored, on or off depending on whether tab 4 is current.
	 */
	public final void updateMyPageTab() {
		if(!myPageBadgeEnabled || currentTab != 0) {
			tabs.getTabAt(4).setCustomView(null);
			tabs.getTabAt(4).setIcon(
					(currentTab == 4) ? R.drawable.toptab_mypage_on : R.drawable.toptab_mypage_off);
		} else {
			tabs.getTabAt(4).setIcon(null);
			tabs.getTabAt(4).setCustomView(myPageBadgeView);
			myPageIcon.setImageResource((currentTab == 4) ? R.drawable.toptab_mypage_on : R.drawable.toptab_mypage_off);
		}
	}

	/**
	 * Applies currentTab to the toolbar title, the toolbar items, the tab icons and the floating
	 * menu, which is visible only on tab 4; tabs 1, 3 and 4 leave the banner dot as it was.
	 */
	public final void refreshTabState() {
		switch(currentTab) {
			case 0:
				toolbar.setTitle(StringResourceIds.tab_workout);
				if(courseSearchItem != null) {
					courseSearchItem.setVisible(true);
				}
				if(entryBannerItem != null) {
					entryBannerItem.setVisible(false);
				}
				if(createMomentItem != null) {
					createMomentItem.setVisible(false);
				}
				if(addUserItem != null) {
					addUserItem.setVisible(false);
				}
				tabs.getTabAt(0).setIcon(R.drawable.toptab_workout_on);
				tabs.getTabAt(1).setIcon(R.drawable.running_off);
				tabs.getTabAt(2).setIcon(R.drawable.top_tab_sns_off);
				tabs.getTabAt(3).setIcon(R.drawable.topic_off);
				updateMyPageTab();
				floatMenu.setVisibility(View.GONE);
				// On the workout tab the dot follows the stored banner flag, while on tab 2 it
				// follows the moment notice flag instead.
				showBannerBadge(app.preferences.isBannerShowBadge());
				app.sessionTracker.trackEvent("main", "course tab clicked");
				break;

			case 1:
				toolbar.setTitle(StringResourceIds.entry_running);
				if(courseSearchItem != null) {
					courseSearchItem.setVisible(false);
				}
				if(entryBannerItem != null) {
					entryBannerItem.setVisible(false);
				}
				if(createMomentItem != null) {
					createMomentItem.setVisible(false);
				}
				if(addUserItem != null) {
					addUserItem.setVisible(false);
				}

				tabs.getTabAt(0).setIcon(R.drawable.toptab_workout_off);
				tabs.getTabAt(1).setIcon(R.drawable.running);
				tabs.getTabAt(2).setIcon(R.drawable.top_tab_sns_off);
				tabs.getTabAt(3).setIcon(R.drawable.topic_off);
				updateMyPageTab();
				floatMenu.setVisibility(View.GONE);
				break;

			case 2:
				toolbar.setTitle(StringResourceIds.moment_title);
				if(courseSearchItem != null) {
					courseSearchItem.setVisible(false);
				}
				if(entryBannerItem != null) {
					entryBannerItem.setVisible(true);
				}
				if(createMomentItem != null) {
					createMomentItem.setVisible(true);
				}
				if(addUserItem != null) {
					addUserItem.setVisible(true);
				}
				tabs.getTabAt(0).setIcon(R.drawable.toptab_workout_off);
				tabs.getTabAt(1).setIcon(R.drawable.running_off);
				tabs.getTabAt(2).setIcon(R.drawable.top_tab_sns_on);
				tabs.getTabAt(3).setIcon(R.drawable.topic_off);
				updateMyPageTab();
				showBannerBadge((Boolean) app.preferences.getMomentNoticeData().second);
				floatMenu.setVisibility(View.GONE);
				app.sessionTracker.trackEvent("sns", "sns tag clicked");
				break;

			case 3:
				toolbar.setTitle(StringResourceIds.tab_topics);
				if(courseSearchItem != null) {
					courseSearchItem.setVisible(false);
				}
				if(entryBannerItem != null) {
					entryBannerItem.setVisible(false);
				}
				if(createMomentItem != null) {
					createMomentItem.setVisible(false);
				}
				if(addUserItem != null) {
					addUserItem.setVisible(false);
				}
				tabs.getTabAt(0).setIcon(R.drawable.toptab_workout_off);
				tabs.getTabAt(1).setIcon(R.drawable.running_off);
				tabs.getTabAt(2).setIcon(R.drawable.top_tab_sns_off);
				tabs.getTabAt(3).setIcon(R.drawable.topic);
				updateMyPageTab();
				floatMenu.setVisibility(View.GONE);
				app.sessionTracker.trackEvent("content", "content tag clicked");
				break;

			case 4:
				toolbar.setTitle(StringResourceIds.tab_my_page);
				if(courseSearchItem != null) {
					courseSearchItem.setVisible(false);
				}
				if(entryBannerItem != null) {
					entryBannerItem.setVisible(false);
				}
				if(createMomentItem != null) {
					createMomentItem.setVisible(false);
				}
				if(addUserItem != null) {
					addUserItem.setVisible(false);
				}
				tabs.getTabAt(0).setIcon(R.drawable.toptab_workout_off);
				tabs.getTabAt(1).setIcon(R.drawable.running_off);
				tabs.getTabAt(2).setIcon(R.drawable.top_tab_sns_off);
				tabs.getTabAt(3).setIcon(R.drawable.topic_off);
				updateMyPageTab();
				floatMenu.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Does nothing before the toolbar menu exists; the tag lookup stops badgeView being added
	 * twice or removed when absent.
	 */
	public final void showBannerBadge(boolean show) {
		if(bannerLayout == null) {
			return;
		}

		if(show) {
			if(bannerLayout.findViewWithTag(badgeTag) == null) {
				bannerLayout.addView(badgeView);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
				int defaultRedBadgeSize = NetworkUtils.dpToPx(this, 8);
				// Size and right alignment are set after addView, when the parent's layout params
				// exist.
				params.width = params.height = defaultRedBadgeSize;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				badgeView.setLayoutParams(params);
			}
		}
		else {
			if(bannerLayout.findViewWithTag(badgeTag) != null) {
				bannerLayout.removeView(badgeView);
			}
		}
	}

	// Runs UI updates posted by the content observers and background tasks
	public static class MainHandler extends Handler {
		/**
		 * Weak so that queued messages do not keep a finished activity alive; every message is
		 * dropped once the activity has been collected.
		 */
		public WeakReference activityRef;

		public MainHandler(StartActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Runnables sent with post arrive here too with what 0; super runs them and the switch
			// then matches no case.
			super.dispatchMessage(msg);

			final StartActivity activity = (StartActivity) this.activityRef.get();
			if (activity == null) {
				return;
			}

			switch(msg.what) {
				case 1:
					activity.pager.setCurrentItem(0);
					break;
				case 2:
					activity.refreshUserHeader();
					break;
				case 3:
					// Dialogs cannot be shown on a finishing or destroyed activity, so the popup
					// is dropped then.
					if(activity.isFinishing() || activity.isDestroyed()) {
						break;
					}
					PopupItem popup = (PopupItem) msg.obj;
					activity.dialogManager.showPopup(popup);
					break;
				case 4:
					Intent intent = new Intent(activity, ChartDetailActivity.class);
					intent.putExtra("str_input", true);
					activity.startActivity(intent);
					activity.floatMenu.close(false);
					break;
				case 5:
					activity.myPageBadgeEnabled = (Boolean) activity.app.preferences.getNoticeData().second;
					activity.updateMyPageTab();
					break;
				case 6:
					if(!activity.app.preferences.isBannerShowBadge() && activity.bannerLayout != null) {
						activity.app.preferences.setBannerShowBadge(true);
						activity.showBannerBadge(true);
					}
					break;
				case 7:
					// Runs the banner dialog's pending action once, after the list refill posted
					// just before it.
					if(activity.pendingAction != null) {
						activity.pendingAction.run();
						activity.pendingAction = null;
					}
					break;
				case 8:
					activity.serialItem.setVisible(activity.app.preferences.getSerialTimestamp() == 0);
					if(activity.app.authFailed) {
						activity.app.authFailed = false;
						activity.dialogManager.showMessageResource(
								ProfileMapper.getErrorMessageRes(activity.app.authResult));
					}
					break;
				case 9:
					// Without network the fetch is not attempted and the state becomes 1.
					if(!NetworkUtils.isNetworkAvailable(activity)) {
						activity.bannerStatus = 1;
						return;
					}

					activity.bannerStatus = 2;
					BaseApplication.executor.execute(new Runnable() {
						@Override
						public void run() {
							ApiResult result = activity.app.serverApi.fetchBanners(false);
							if (result.code == 1) {
								// This runs on the executor and posts the in-place refill of the
								// shared static list to the main thread. Message 7 then runs the
								// action that the banner dialog left in pendingAction.
								final ArrayList<BannerItem> fetched = new ArrayList<BannerItem>((Collection) result.data);
								// The refill and message 7 go to the same handler queue in that
								// order, so the refreshed list is in place before the pending
								// action runs.
								post(new Runnable() {
									@Override
									public void run() {
										banners.clear();
										banners.addAll(fetched);
									}
								});
								activity.handler.sendEmptyMessage(7);
								// Largest banner id in the result, e.g. ids 3, 7 and 5 give 7;
								// when that exceeds the stored latest id it is saved and message 6
								// turns the banner dot on.
								long latestId = -1;
								for(BannerItem b : fetched) {
									if(b.bannerId > latestId) {
										latestId = b.bannerId;
									}
								}
								if(latestId > activity.app.preferences.getBannerLatestId()) {
									activity.app.preferences.setBannerLatestId(latestId);
									// we need to show in main thread
									sendEmptyMessage(6);
								}
								// Written from the executor thread, while the no-network and start
								// states are written on the main thread.
								activity.bannerStatus = 0;
							} else {
								activity.bannerStatus = 1;
							}
						}
					});
					break;
				case 10:
					Pair<Long, Boolean> data = activity.app.preferences.getMomentNoticeData();
					activity.app.preferences.setMomentNoticeData(data.first, false);
					activity.showBannerBadge(false);
					break;
			}
		}
	}

	/**
	 * Opens the system details page for this app's package, where notification permission can be
	 * granted by hand.
	 */
	private void openAppSettings(DialogInterface dialogInterface, int i) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);
	}

	/**
	 * Static access to the shared controller, creating it with the given activity only when none
	 * exists.
	 */
	public static MomentPageState getOrCreateController(StartActivity activity) {
		if(controller == null) {
			controller = new MomentPageState(activity);
		}
		return controller;
	}

	/**
	 * Returns the shared controller without creating one, so it can be null before any
	 * StartActivity is created.
	 */
	public static MomentPageState peekController() {
		return controller;
	}
}
