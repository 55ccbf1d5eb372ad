/*
 * Shows the detail screen for one course and gets it ready to play. The course is loaded from the
 * local data store on a shared executor, and its config file is parsed to list every media file
 * the player needs. Cover, tags, description, actions and related courses are then bound into
 * views. Background threads never change views themselves: they post numbered messages to
 * CourseHandler, which updates the UI on the main thread, opens the player or closes the screen.
 * Content observers and a connectivity receiver registered in onCreate turn outside changes into
 * reloads or handler messages. The start button steps through login, purchase, config download,
 * media download and play.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.FCardView;

import unnamed.HighlightBuilder;
import unnamed.FileUtils;
import unnamed.ActionItem;
import unnamed.ColorRes;
import unnamed.Course;
import unnamed.DownloadItem;
import unnamed.ItemBatch;
import unnamed.UserProfile;
import unnamed.TutorialBuilder;
import unnamed.JsonParser;
import unnamed.JsonArray;
import unnamed.DimensionIds;
import unnamed.Logger;
import unnamed.LayoutRes;
import unnamed.JsonException;
import unnamed.CourseSection;
import unnamed.ImageManager;
import unnamed.MenuRes;
import unnamed.CourseItem;
import unnamed.DrawableRes;
import unnamed.ProgressListener;
import unnamed.JsonObjectWrapper;
import unnamed.DatabaseManager;
import unnamed.Section;
import unnamed.MedalParser;
import unnamed.MediaItem;
import unnamed.ResponseParser;
import unnamed.AccountHelper;
import unnamed.SectionUtils;
import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.TourManager;
import unnamed.ViewIds;
import unnamed.StringResourceIds;
import unnamed.VideoDownloader;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener,
		ImageManager.RefreshListener {
	/**
	 * Keeps the activity only through a WeakReference. If the activity has been collected before
	 * doInBackground runs, nothing is downloaded and the task just returns.
	 */
	public static class CourseDownloadTask extends AsyncTask<Void, Integer, Void> {
		public WeakReference<CourseDetailActivity> activityRef;

		public CourseDownloadTask(CourseDetailActivity courseDetailActivity) {
			this.activityRef = new WeakReference<>(courseDetailActivity);
		}

		/**
		 * collects every file the course needs and downloads them.
		 * progress and the result are sent to the handler.
		 * @param voids null
		 * @return null
		 */

		@Override
		public Void doInBackground(Void... voids) {
			// This strong local is captured by the listener below, so the activity stays reachable
			// while the downloader is calling back.
			CourseDetailActivity courseDetailActivity = activityRef.get();

			if(courseDetailActivity != null){

				ArrayList<DownloadItem> itemList = new ArrayList<>();

				// Gathers the grouped media lists and the flat media list of every section. Unlike
				// requiredFiles, this list is not de-duplicated. It relies on sections having been
				// filled by parseCourseData.
				for(Section section : getSections(courseDetailActivity)){
					for(ArrayList<MediaItem> items : section.mediaGroups){
						itemList.addAll(items);
					}

					// The size check only skips an empty addAll; an empty flat list adds nothing
					// either way.
					if(section.mediaItems.size() != 0){
						itemList.addAll(section.mediaItems);
					}
				}

				// A head file is downloaded only when the config named one. Its local path is the
				// video directory plus the head file name, the same path parseCourseData put in
				// requiredFiles.
				if (!TextUtils.isEmpty(getHeadFile(courseDetailActivity))) {
					DownloadItem headInfo = new DownloadItem();
					headInfo.splitName(getHeadFile(courseDetailActivity));
					headInfo.type = 1;
					headInfo.localPath = FileUtils.getVideoDir() + getHeadFile(courseDetailActivity);
					itemList.add(headInfo);
				}
				String jsonString = courseDetailActivity.app.preferences.getBgmList();

				// The theme track is always queued, even when the preference holds no background
				// music list. In that case its size is left at whatever DownloadItem defaults to.
				DownloadItem themeInfo = new DownloadItem();
				themeInfo.type = 5;
				themeInfo.name = getThemeName(courseDetailActivity);
				themeInfo.extension = "mp3";
				themeInfo.localPath = FileUtils.getRootDir() + themeInfo.getFullName();
				itemList.add(themeInfo);
				if (!TextUtils.isEmpty(jsonString)) {
					// Maps each music name to its size. The entry whose name equals the theme only
					// fills in the theme item's size, so the theme is never queued twice. Example:
					// theme "a" and map {a:100, b:200} give the theme item size 100 plus one new
					// item "b" of size 200.
					Map<String, Integer> fileNames = ResponseParser.parseConfigSizeMap(jsonString);

					for (Map.Entry<String, Integer> entry : fileNames.entrySet()) {
						if (themeInfo.name.equals(entry.getKey())) {
							themeInfo.size = entry.getValue();
						} else {
							// other music files
							DownloadItem item = new DownloadItem();
							item.type = 5;
							item.name = entry.getKey();
							item.extension = "mp3";
							item.localPath = FileUtils.getRootDir() + item.getFullName();
							item.size = entry.getValue();
							itemList.add(item);
						}
					}
				}

				// Passes the whole list to the shared downloader. Its listener reports back to the
				// activity only through handler messages 2, 12 and 1.
				getDownloadManager(courseDetailActivity).download(itemList, new ProgressListener() {
					@Override
					public boolean onProgress(int progress, int max) {
						// Throttles progress messages: one is posted only once progress has moved
						// at least 5120 past the last posted value. Example: with offset 0,
						// progress 3000 posts nothing; 6000 posts and moves the offset to 6000.
						// Either way the return value turns false once the task is cancelled, as
						// onDestroy does.
						if (progress - getProgressOffset(courseDetailActivity) < 5120) {
							return !isCancelled();
						}

						Message msg = Message.obtain();
						msg.what = 2;
						msg.arg1 = progress;
						msg.arg2 = max;
						// The offset is stored before the message is sent, so the next callback
						// compares against the value just shown.
						setProgressOffset(courseDetailActivity, progress);
						getHandler(courseDetailActivity).sendMessage(msg);

						return !isCancelled();
					}

					@Override
					public void onError(DownloadItem item) {
						// arg1 0 tells case 12 to clear the keep-screen-on flag that
						// startDownloadTaskNow set. This fires once for each failed item.
						Message msg = Message.obtain();
						msg.what = 12;
						msg.arg1 = 0;
						getHandler(courseDetailActivity).sendMessage(msg);
					}

					@Override
					public void onSuccess() {
						// Success is checked again against requiredFiles on disk: 1 opens the
						// player, and 12 reports an error. sendEmptyMessage leaves arg1 at 0, so
						// the screen flag is cleared in both cases.
						getHandler(courseDetailActivity).sendEmptyMessage(isAllFilesReady(courseDetailActivity) ? 1 : 12);
					}
				});
			}

			return null;
		}
	}

	/**
	 * Created in onCreate without a Looper argument, so it is bound to the main thread's looper,
	 * and every case below runs on the UI thread. Messages that arrive after the activity has been
	 * collected are dropped.
	 */
	public static class CourseHandler extends Handler {
		public final WeakReference<CourseDetailActivity> activityRef;

		public CourseHandler(CourseDetailActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		/**
		 * handle the callback messages
		 * 0.bind all datas to the views.
		 * 1.refresh UI,and enter player view.
		 * 2.refresh UI,download progress view.
		 * 4.refresh the start button text.
		 * 5.leave this view.
		 * 6.update the like icon,and course's status text view.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			// Codes not listed above: 7 re-enables the start button, 8 applies a successful
			// purchase, 9 clears owned courses, 10 reloads them, 11 shows a server error, 12
			// reports a download or config failure, and 13 switches between the premium card and
			// the start button.
			super.dispatchMessage(msg);
			CourseDetailActivity courseDetailActivity = activityRef.get();
			if(courseDetailActivity != null){
				switch (msg.what) {
					// Posted by loadCourseDetail as soon as the course row is read, before its
					// config has been downloaded or parsed.
					case 0:
						// bind the data related to views
						refreshCourseView(courseDetailActivity);
						getDialogHelper(courseDetailActivity).dismissAll();
						break;

					case 1:

						// Ends the download state whether or not the player opens, so a later back
						// press no longer asks for confirmation.
						setDownloading(courseDetailActivity, false);
						courseDetailActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						setDownloadTask(courseDetailActivity, null);

						// The player opens only while the activity is between onStart and onStop.
						// If the download finishes in the background, the user comes back to a
						// re-enabled button instead.
						if (isStarted(courseDetailActivity)) {
							Intent playerIntent = new Intent(courseDetailActivity, PlayerActivity.class);
							playerIntent.putExtra("course_detail", getCourse(courseDetailActivity));
							// Play number passed to the player is one past the stored count of
							// finished runs; for example, a count of 2 becomes 3.
							playerIntent.putExtra("str_course_count", getCourseCount(courseDetailActivity) + 1);
							courseDetailActivity.startActivity(playerIntent);
							getDialogHelper(courseDetailActivity).dismissAll();
							HashMap<String, Object> eventValues = new HashMap<>();
							eventValues.put("name", getCourse(courseDetailActivity).name);
							courseDetailActivity.app.appsFlyer.logEvent(
									courseDetailActivity, "course_video_start", eventValues);
						}

						getProgressBar(courseDetailActivity).setVisibility(View.GONE);
						getStartButton(courseDetailActivity).setEnabled(true);
						updateStartButton(courseDetailActivity);
						break;

					case 2:
						// initViews starts the bar at max 0, so the total is taken from the first
						// progress message only.
						if (getProgressBar(courseDetailActivity).getMax() == 0) {
							getProgressBar(courseDetailActivity).setMax(msg.arg2);
						}

						getProgressBar(courseDetailActivity).setProgress(msg.arg1);
						// The button shows the downloaded and total amounts, both formatted by
						// FileUtils.formatSize, while the bar fills.
						getStartButton(courseDetailActivity).setText(courseDetailActivity.getString(
								StringResourceIds.course_detail_progress,
								FileUtils.formatSize(msg.arg1), FileUtils.formatSize(msg.arg2))
						);
						break;
					case 4:
						updateStartButton(courseDetailActivity);
						break;

					case 5:
						courseDetailActivity.finish();
						break;

					case 6:
						// joinedObserver can fire before loadCourseDetail has set course; the
						// update is skipped then.
						if(getCourse(courseDetailActivity) == null){
							break;
						}

						// arg1 is this course's joined state, read by joinedObserver when any
						// "joined_course" change is notified.
						getCourse(courseDetailActivity).joined = msg.arg1 == 1;
						getStatusText(courseDetailActivity).setText(courseDetailActivity.getString(
								getCourse(courseDetailActivity).joined ? StringResourceIds.course_card_status_joined : StringResourceIds.course_card_status_not_joined
						));

						ImageManager.loadPlaceholder(
								courseDetailActivity,
								getLikeIcon(courseDetailActivity),
								getCourse(courseDetailActivity).joined ? DrawableRes.likes_on : DrawableRes.likes_off,
								false
						);
						break;

					case 7:
						getStartButton(courseDetailActivity).setEnabled(true);
						break;

					case 8:
						getDialogHelper(courseDetailActivity).dismissAll();
						// The contains check keeps the id from being added twice when a purchase
						// is applied more than once.
						if (!getPurchasedCourses(courseDetailActivity).contains(getCourseId(courseDetailActivity))) {
							getPurchasedCourses(courseDetailActivity).add(getCourseId(courseDetailActivity));
						}

						setPurchased(courseDetailActivity, true);

						updateStartButton(courseDetailActivity);

						// flag 2048 is granted once after a purchase
						if (!NetworkUtils.hasFlag(courseDetailActivity.app.userProfile.medal, 2048L)) {
							getDialogHelper(courseDetailActivity).showRankUpDialog(0, 2048L);

							// The medal is unlocked on the executor so that the call does not run
							// on the main thread.
							BaseApplication.executor.execute(new Runnable() {
								@Override
								public void run() {
									MedalParser.unlockMedal(courseDetailActivity.app, 2048L);
								}
							});
						}
						break;

					case 9:
						// Sent by deleteObserver: every owned course is forgotten and the button
						// drops back to the buy or free text.
						getPurchasedCourses(courseDetailActivity).clear();
						setPurchased(courseDetailActivity, false);
						updateStartButton(courseDetailActivity);
						break;

					case 10:
						// Sent by purchaseObserver: the owned list is reloaded from preferences
						// and the price label redrawn. The label shows "bought" when owned, the
						// free text when the price is 0, and otherwise the coin count with a coin
						// icon.
						setPurchasedCourses(courseDetailActivity, courseDetailActivity.app.preferences.getOwnedCourses());
						if (getPurchasedCourses(courseDetailActivity)
								.contains(getCourseId(courseDetailActivity))) {
							setPurchased(courseDetailActivity, true);
							getPriceText(courseDetailActivity).setText(courseDetailActivity.getString(StringResourceIds.course_buy_done));
							getPriceText(courseDetailActivity).setCompoundDrawables(null, null, null, null);
						} else {
							setPurchased(courseDetailActivity, false);

							// Without a course the price is unknown. This break also skips the
							// button text update below.
							if (getCourse(courseDetailActivity) == null) {
								break;
							}

							if (getCourse(courseDetailActivity).coin == 0) {
								getPriceText(courseDetailActivity).setText(courseDetailActivity.getString(StringResourceIds.coin_free));
								getPriceText(courseDetailActivity).setCompoundDrawables(null, null, null, null);
							} else {
								getPriceText(courseDetailActivity).setText(String.valueOf(getCourse(courseDetailActivity).coin));

								// setCompoundDrawables draws nothing for a drawable without
								// bounds, so the bounds are set to the drawable's minimum size
								// first.
								Drawable drawable = courseDetailActivity.getResources().getDrawable(DrawableRes.coin_price);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								getPriceText(courseDetailActivity).setCompoundDrawables(drawable, null, null, null);
							}
						}
						updateStartButton(courseDetailActivity);
						break;

					case 11:
						// Dismisses the overlay from checkPurchaseStatus or the progress dialog
						// from buyCourse whether or not a message came back. An empty server
						// message gives neither a toast nor a log entry.
						getDialogHelper(courseDetailActivity).dismissAll();
						int errorCode = msg.arg1;
						String errorMessage = (String) msg.obj;
						if (!TextUtils.isEmpty(errorMessage)) {
							getDialogHelper(courseDetailActivity).showToastText(errorMessage);
							Logger.error("CourseDetailActivity", "Server error(error code: " + errorCode + ", error message: " + errorMessage + ")");
						}
						break;

					case 12:
						Logger.error("CourseDetailActivity", "Download Error!");
						setDownloading(courseDetailActivity, false);
						// arg1 0 comes from the download task, which had kept the screen on. arg1
						// -1 comes from downloadCourseIfReady, which never set the flag.
						if (msg.arg1 == 0) {
							courseDetailActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}

						// When offline, no toast is shown.
						if (NetworkUtils.isNetworkAvailable(courseDetailActivity)) {
							getDialogHelper(courseDetailActivity).showToastResource(StringResourceIds.download_error);
						}

						getProgressBar(courseDetailActivity).setVisibility(View.GONE);
						getStartButton(courseDetailActivity).setEnabled(true);
						updateStartButton(courseDetailActivity);
						break;

					case 13:
						if (getCourse(courseDetailActivity) == null) {
							break;
						}

						// Same rule as the end of bindCourseData: a logged-in user without premium
						// sees the premium card for a subscribable course, in place of the start
						// button.
						if (UserProfile.isLoggedIn(courseDetailActivity) && !courseDetailActivity.app.hasPremium() && getCourse(courseDetailActivity).subscribable) {
							getPremiumCard(courseDetailActivity).setVisibility(View.VISIBLE);
							getStartButton(courseDetailActivity).setVisibility(View.GONE);
						} else {
							getPremiumCard(courseDetailActivity).setVisibility(View.GONE);
							getStartButton(courseDetailActivity).setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		}
	}

	/**
	 * Holds only the description views this class added, so removeDetailViews can drop them and
	 * leave any other children of detailDescLayout in place.
	 */
	public final ArrayList<TextView> detailViews = new ArrayList<>();

	/**
	 * Last cover image requested; bindCourseData compares its url to avoid reloading the same
	 * banner.
	 */
	public DownloadItem currentCover;

	public TextView titleText;

	public ImageView coverImage;
	public TextView tagText1;
	public TextView tagText2;
	public TextView tagText3;
	public TextView statusText;
	public TextView priceText;
	public ImageView likeIcon;

	public LinearLayout actionsLayout;
	public CardView actionCard;

	public LinearLayout coursesLayout;
	public CardView relatedCard;

	public LinearLayout detailDescLayout;

	public ProgressBar downloadProgress;
	public Button startButton;
	public FCardView premiumCard;
	public CourseHandler handler;

	/**
	 * -1 means no id arrived in the intent; loadCourse then does nothing.
	 */
	public long courseId = -1;
	/**
	 * Number of exercise records for this course. The button and the player show this value plus
	 * one.
	 */
	public int courseCount = 0;

	/**
	 * Progress value last posted to the handler, used to throttle message 2.
	 */
	public int progressOffset = 0;

	/**
	 * Set by parseCourseData once the config has been parsed and requiredFiles filled. Playing,
	 * downloading media and the network receiver all wait for it.
	 */
	public boolean initOver = false;
	/**
	 * Read by parseCourseData on the executor, so a parse that finishes after onDestroy stops
	 * without filling fields.
	 */
	public boolean destroyed = false;
	/**
	 * Set when the config could not be downloaded or parsed. The start button then retries the
	 * config download instead of playing.
	 */
	public boolean needsDownload = false;
	public boolean downloading = false;

	/**
	 * Every local path that must exist before playing. It is written on the executor and read on
	 * the main and download threads, always under its own monitor.
	 */
	public final ArrayList<String> requiredFiles = new ArrayList<>();
	public String theme;
	public String headFile;
	public VideoDownloader downloadManager;
	public Section[] sections;
	/**
	 * True between onStart and onStop; message 1 opens the player only while it is set.
	 */
	public boolean started = true;
	public boolean purchased = false;
	public boolean fromReminder = false;
	public Course course;
	public AccountHelper dialogHelper;
	public CourseDownloadTask downloadTask;

	public ArrayList<Long> purchasedCourses = new ArrayList<>();

	/**
	 * Kept parallel to the children of actionsLayout: entry i is the image of child i, and
	 * onImageRefreshed depends on this.
	 */
	public final ArrayList<DownloadItem> actionImages = new ArrayList<>();
	/**
	 * Kept parallel to the children of coursesLayout in the same way.
	 */
	public final ArrayList<DownloadItem> courseImages = new ArrayList<>();

	/**
	 * Makes the config download and parse in loadCourseDetail and downloadCourseIfReady run one at
	 * a time.
	 */
	public final Object lock = new Object();

	/**
	 * The observers are created without a Handler, so onChange runs on whichever thread delivers
	 * the notification. Each one only schedules background work or posts to the handler and never
	 * touches views.
	 */
	public final ContentObserver courseObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {

			super.onChange(selfChange);

			loadCourseInBackground(CourseDetailActivity.this);
		}
	};

	public final ContentObserver exerciseObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadCourseCountInBackground(CourseDetailActivity.this);
		}
	};

	public final ContentObserver joinedObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reads the joined flag from the data store here, on the notifying thread, and passes
			// it to case 6 as arg1.
			getHandler(CourseDetailActivity.this).obtainMessage(6, app.dataStore.isCourseJoined(courseId) ? 1 : 0, 0).sendToTarget();
		}
	};

	public final ContentObserver trainingObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// A finished training closes this screen through message 5.
			getHandler(CourseDetailActivity.this).sendEmptyMessage(5);
		}
	};

	public final ContentObserver deleteObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getHandler(CourseDetailActivity.this).sendEmptyMessage(9);
		}
	};

	public final ContentObserver purchaseObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getHandler(CourseDetailActivity.this).sendEmptyMessage(10);
		}
	};

	public final ContentObserver premiumObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getHandler(CourseDetailActivity.this).sendEmptyMessage(13);
		}
	};

	/**
	 * Re-checks the purchase on connectivity changes, but only after the config has been parsed.
	 */
	public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInitOver(CourseDetailActivity.this)) {
				checkPurchaseInBackground(CourseDetailActivity.this);
			}
		}
	};

	/**
	 * The static accessors and setters below give the static nested classes plain field access on
	 * an activity they already hold; they do no checks.
	 */
	public static void setPurchasedCourses(CourseDetailActivity activity, ArrayList<Long> purchasedCourses){
		activity.purchasedCourses = purchasedCourses;
	}

	public static void setCourseCount(CourseDetailActivity activity, int courseCount){
		activity.courseCount = courseCount;
	}

	public static void startPurchase(CourseDetailActivity activity){
		activity.buyCourse();
	}

	/**
	 * Called on the downloader's callback thread; it reads requiredFiles under that list's lock.
	 */
	public static boolean isAllFilesReady(CourseDetailActivity activity){
		return activity.isAllDownloaded();
	}

	public static void requestCourseDownload(CourseDetailActivity activity){
		activity.downloadCourseIfReady();
	}

	public static void startDownloadTask(CourseDetailActivity activity){
		activity.startDownloadTaskNow();
	}

	public static void loadCourseInBackground(CourseDetailActivity activity){
		activity.loadCourse();
	}

	public static void checkPurchaseInBackground(CourseDetailActivity activity){
		activity.checkPurchaseStatus();
	}

	public static void loadCourseCountInBackground(CourseDetailActivity activity){
		activity.loadCourseCount();
	}

	public static void refreshCourseView(CourseDetailActivity activity){
		activity.bindCourseData();
	}

	public static void updateStartButton(CourseDetailActivity activity){
		activity.updateStartButtonText();
	}

	public static Course getCourse(CourseDetailActivity activity){
		return activity.course;
	}

	public static Button getStartButton(CourseDetailActivity activity){
		return activity.startButton;
	}

	public static TextView getPriceText(CourseDetailActivity activity){
		return activity.priceText;
	}

	public static TextView getStatusText(CourseDetailActivity activity){
		return activity.statusText;
	}

	public static ProgressBar getProgressBar(CourseDetailActivity activity){
		return activity.downloadProgress;
	}

	public static FCardView getPremiumCard(CourseDetailActivity activity){
		return activity.premiumCard;
	}

	public static ImageView getLikeIcon(CourseDetailActivity activity){
		return activity.likeIcon;
	}

	public static CourseHandler getHandler(CourseDetailActivity activity){
		return activity.handler;
	}

	public static AccountHelper getDialogHelper(CourseDetailActivity activity){
		return activity.dialogHelper;
	}

	public static ArrayList<Long> getPurchasedCourses(CourseDetailActivity activity){
		return activity.purchasedCourses;
	}

	public static long getCourseId(CourseDetailActivity activity) {
		return activity.courseId;
	}

	public static Section[] getSections(CourseDetailActivity activity){
		return activity.sections;
	}

	public static String getHeadFile(CourseDetailActivity activity){
		return activity.headFile;
	}

	public static int getProgressOffset(CourseDetailActivity activity){
		return activity.progressOffset;
	}

	public static VideoDownloader getDownloadManager(CourseDetailActivity activity){
		return activity.downloadManager;
	}

	public static String getThemeName(CourseDetailActivity activity){
		return activity.theme;
	}

	public static void setDownloading(CourseDetailActivity activity, boolean downloading){
		activity.downloading = downloading;
	}

	public static void setDownloadTask(CourseDetailActivity activity, CourseDownloadTask downloadTask){
		activity.downloadTask = downloadTask;
	}

	public static void setProgressOffset(CourseDetailActivity activity, int offset){
		activity.progressOffset = offset;
	}

	public static void setPurchased(CourseDetailActivity activity, boolean purchased){
		activity.purchased = purchased;
	}

	public static int getCourseCount(CourseDetailActivity activity){
		return activity.courseCount;
	}

	public static boolean isStarted(CourseDetailActivity activity){
		return activity.started;
	}

	public static boolean isInitOver(CourseDetailActivity activity){
		return activity.initOver;
	}

	/**
	 * user declined to log in before buying this course.
	 * @param dialog Dialog
	 * @param which Int
	 */

	private void onBuyCancelClick(DialogInterface dialog, int which) {
		// Only records that the login prompt before buying was declined.
		app.sessionTracker.trackEvent("pay coursedetail", "buyCourseWithoutLogin cancel");
	}

	/**
	 * user confirmed to buy this course.
	 */

	public final void buyCourse(){
		// Offline, the purchase is not attempted. Otherwise a progress dialog stays up until
		// message 8 or 11 dismisses it.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			dialogHelper.showToastResource(StringResourceIds.network_error);
			return;
		}
		dialogHelper.showProgress();
		BaseApplication.executor.execute(() -> purchaseCourseInBackground());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_course_detail);

		// The handler must exist before initViews, because initViews starts background loads that
		// post to it.
		handler = new CourseHandler(this);

		// A missing id gives -1, and then no course is ever loaded.
		courseId = getIntent().getLongExtra("course_id", -1);
		fromReminder = getIntent().getBooleanExtra("from_reminder", false);

		downloadManager = VideoDownloader.getInstance(this);
		dialogHelper = new AccountHelper(this);

		initViews(savedInstanceState);

		// This key includes the course id, so only changes to this course's detail trigger a
		// reload.
		DatabaseManager.registerObserver("course_detail_" + courseId, courseObserver);
		DatabaseManager.registerObserver("exercise_record", exerciseObserver);
		DatabaseManager.registerObserver("joined_course", joinedObserver);
		DatabaseManager.registerObserver("dummy_training_over", trainingObserver);
		DatabaseManager.registerObserver("dummy_delete_user_data", deleteObserver);
		DatabaseManager.registerObserver("dummy_purchased_courses", purchaseObserver);
		DatabaseManager.registerObserver("dummy_premium", premiumObserver);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// The overload that takes an export flag exists from API 33; older versions use the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(networkReceiver, intentFilter, RECEIVER_EXPORTED);
		} else {
			registerReceiver(networkReceiver, intentFilter);
		}

		if (fromReminder) {
			app.sessionTracker.trackEvent("reminder", "courseId" + courseId + " reminder gocourseview");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tells a parse still running on the executor to stop before it fills fields.
		destroyed = true;

		// Each observer and the receiver registered in onCreate is unregistered here, one for one.
		DatabaseManager.unregisterObserver(courseObserver);
		DatabaseManager.unregisterObserver(exerciseObserver);
		DatabaseManager.unregisterObserver(joinedObserver);
		DatabaseManager.unregisterObserver(trainingObserver);
		DatabaseManager.unregisterObserver(deleteObserver);
		DatabaseManager.unregisterObserver(purchaseObserver);
		DatabaseManager.unregisterObserver(premiumObserver);

		unregisterReceiver(networkReceiver);

		// Cancelling makes the progress listener return false from then on, which tells the
		// downloader to stop.
		if (downloadTask != null && !downloadTask.isCancelled()) {
			downloadTask.cancel(true);
		}

		// A view opened from a reminder starts StartActivity when it is destroyed for good, not
		// when it is recreated for a configuration change.
		if (fromReminder && !isChangingConfigurations()) {
			startActivity(new Intent(this, StartActivity.class));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Only the course, the play count, initOver and needsDownload are saved. Sections and
		// requiredFiles are not; a restore with initOver set parses the config again to fill them.
		savedInstanceState.putParcelable("course", course);
		savedInstanceState.putInt("times", courseCount);
		savedInstanceState.putBoolean("init_over", initOver);
		savedInstanceState.putBoolean("needs_download", needsDownload);
	}

	/**
	 * when started,mark the activity as visible.
	 */

	@Override
	public void onStart() {
		super.onStart();
		started = true;
	}

	/**
	 * when stopped,mark the activity as not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	public void onBackPressed() {
		// With a download running, the OK button in the dialog finishes the activity, and
		// onDestroy then cancels the task.
		if (downloading) {
			showCancelDownloadDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * on mobile data ask the user first,then start the download.
	 */

	public final void confirmDownload(){
		if(!NetworkUtils.isNetworkAvailable(this)){
			dialogHelper.showToastResource(StringResourceIds.network_error);
			return;
		}

		// On mobile data the missing size from calculateTotalSize is shown first, and downloading
		// starts only on OK. On any other connection it starts at once.
		if(NetworkUtils.isOnMobileData(this)){
			dialogHelper.showOkMessage(
					getString(StringResourceIds.course_detail_download_alert,
							FileUtils.formatSize(calculateTotalSize())),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// downloading is set before the task starts, so a back press during
							// the download asks for confirmation.
							downloading = true;
							startButton.setEnabled(false);
							startDownloadTaskNow();
						}
					});
		}else{
			downloading = true;
			startButton.setEnabled(false);
			startDownloadTaskNow();
		}
	}

	/**
	 * keep the screen on and start the download task.
	 */

	public final void startDownloadTaskNow(){
		// The screen stays on until message 1, or message 12 with arg1 0, clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		downloadProgress.setVisibility(View.VISIBLE);
		// Each download counts its bytes from 0 again.
		progressOffset = 0;
		// An AsyncTask can be executed only once, so each download gets a new task instance.
		downloadTask = new CourseDownloadTask(this);
		downloadTask.execute();
	}

	/**
	 * while downloading,ask the user before leaving this view.
	 */

	public final void showCancelDownloadDialog(){
		dialogHelper.showOkMessage(
				getString(StringResourceIds.dialog_cancel_download),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						CourseDetailActivity.this.finish();
					}
				});
	}

	/**
	 * load the course detail in the background.
	 */
	public final void loadCourse(){
		if (courseId == -1) {
			return;
		}

		BaseApplication.executor.execute(() -> loadCourseDetail());
	}

	/**
	 * the thread work for loading course detail info of this course.
	 */

	private void loadCourseDetail(){
		// Runs on the executor. Both course and course.joined are assigned here and later read on
		// the main thread.
		course = app.dataStore.getCourseDetail(courseId);

		if(course == null){
			return;
		}

		course.joined = app.dataStore.isCourseJoined(courseId);
		// Views are bound before the config work below, so the screen fills in even when the
		// config download is slow or fails.
		handler.sendEmptyMessage(0);

		synchronized (lock){
			String downloadFilePath = FileUtils.getConfigDir() + course.configFileName;

			// Three outcomes. An existing config is parsed. A freshly downloaded one is parsed
			// only if the network still reports available. Otherwise, or if the download fails,
			// needsDownload is set and message 12 reports the error.
			if(FileUtils.fileExists(downloadFilePath)){
				parseCourseData();
			}else if(downloadManager.downloadFile(4, course.configFileName)){
				if(NetworkUtils.isNetworkAvailable(this)){
					parseCourseData();
				}else{
					needsDownload = true;
					handler.sendEmptyMessage(12);
				}
			}else{
				needsDownload = true;
				handler.sendEmptyMessage(12);
			}
		}
	}

	/**
	 * download the course config and parse it.
	 */

	public final void downloadCourseIfReady(){
		// Runs on the executor from the start button and needs course to be non-null. On success
		// message 7 re-enables the button. On failure message 12 with arg1 -1 re-enables it
		// without touching the screen flag.
		synchronized (lock) {
			if (downloadManager.downloadFile(4, course.configFileName)) {
				needsDownload = false;
				parseCourseData();
				handler.sendEmptyMessage(7);
			} else {
				needsDownload = true;
				Message msg = Message.obtain();
				msg.what = 12;
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * parse the config of this course and collect all files it needs.
	 */

	public final void parseCourseData(){
		// Reads the file before checking destroyed, so an activity closed meanwhile exits before
		// any parsing.
		String fileContent = FileUtils.readFile(FileUtils.getConfigDir() + course.configFileName);

		if(destroyed){
			return;
		}

		JsonObjectWrapper jsonWrapper = null;

		try{
			jsonWrapper = JsonParser.parse(fileContent);
		}catch (JsonException jsonException){
			jsonException.printStackTrace();
			Logger.error("CourseDetailActivity", "#initFileNames: parse json error!");
			// The unreadable config is deleted, so the start button downloads it again.
			new File(FileUtils.getConfigDir() + course.configFileName).delete();
			needsDownload = true;
			return;
		}

		if(jsonWrapper != null && !destroyed){
			// The "sections" value is itself a string that SectionUtils parses into Section
			// objects.
			sections = SectionUtils.parseSections(jsonWrapper.getString("sections"));
			synchronized (requiredFiles){
				for(Section section : sections){
					for(ArrayList<MediaItem> items : section.mediaGroups){
						for(MediaItem item : items){
							// Paths are added only once, whether they come from grouped or flat
							// media lists.
							if(!requiredFiles.contains(item.localPath)){
								requiredFiles.add(item.localPath);
							}
						}
					}

					if(section.mediaItems.size() != 0){
						for(MediaItem item : section.mediaItems){
							if(!requiredFiles.contains(item.localPath)){
								requiredFiles.add(item.localPath);
							}
						}
					}
				}

				headFile = SectionUtils.parseHead(jsonWrapper.getString("head"));

				if (headFile != null) {
					String headFilePath = FileUtils.getVideoDir() + headFile;

					// The head file's path is built like the one in CourseDownloadTask, so the
					// existence checks and the download target the same file.
					if(!requiredFiles.contains(headFilePath)){
						requiredFiles.add(headFilePath);
					}
				}

				theme = SectionUtils.parseTheme(jsonWrapper.getString("theme"));
				// The theme path is added without a duplicate check. Each music name then adds its
				// own path unless it equals the theme's. Example: theme "a" and list [a, b] give
				// a.mp3 once and b.mp3.
				String themeFilePath = FileUtils.getRootDir() + theme + ".mp3";

				requiredFiles.add(themeFilePath);
				String jsonString = app.preferences.getBgmList();
				if (!TextUtils.isEmpty(jsonString)) {
					ArrayList<String> fileNames = ResponseParser.parseConfigNames(jsonString);
					for (String name : fileNames) {
						String audioFilePath = FileUtils.getRootDir() + name + ".mp3";
						if(!themeFilePath.equals(audioFilePath)){
							requiredFiles.add(audioFilePath);
						}
					}
				}
			}

			// Set only after a successful parse on a live activity; a JSON error returns earlier
			// and leaves it as it was.
			initOver = true;
		}
	}

	/**
	 * check all require files.
	 * @return boolean
	 */
	public final boolean isAllDownloaded(){
		// Returns false at the first missing file. An empty list counts as all downloaded.
		synchronized (requiredFiles) {
			for (String filePath : requiredFiles) {
				if (!FileUtils.fileExists(filePath)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * set the start button text to buy or to course_detail_start_button.
	 */
	public final void updateStartButtonText(){
		// Premium or purchased shows start with the next run number; for example, courseCount 2
		// shows 3. Otherwise an unloaded course or one with a price shows buy, and a free course
		// shows start.
		startButton.setText(
				(app.hasPremium() || purchased)
						? getString(StringResourceIds.course_detail_start_button, String.valueOf(courseCount + 1))
						: (course == null) || (course.coin != 0)
						? getString(StringResourceIds.course_detail_button_buy)
						: getString(StringResourceIds.course_detail_start_button, String.valueOf(courseCount + 1))
		);
	}

	/**
	 * Initialize UI,then load the course or restore it from the saved state.
	 * @param savedInstanceState Bundle
	 */

	public final void initViews(Bundle savedInstanceState) {
		Toolbar toolbar = findViewById(ViewIds.toolbar);

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(this::onBackNavigationClick);
		toolbar.setOnMenuItemClickListener(item -> onShareMenuClick(item));

		// Ownership is taken from preferences first; message 10 refreshes it later.
		purchasedCourses = app.preferences.getOwnedCourses();
		purchased = purchasedCourses.contains(courseId);

		titleText = findViewById(ViewIds.title_text);

		String name = getIntent().getStringExtra("course_name");

		// The name passed in the intent fills the title before the course loads; bindCourseData
		// later replaces it with course.name.
		if (!TextUtils.isEmpty(name)) {
			titleText.setText(name);
		}

		coverImage = findViewById(ViewIds.iv_top_banner);
		ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
		// Banner height is two fifths of the screen width minus both margins. The int cast applies
		// to the dimension before doubling. Example: width 1080 and margin 16 give (1080 - 32) * 2
		// / 5 = 419.
		layoutParams.height = (
				NetworkUtils.getScreenWidth(this)
						- (int) getResources().getDimension(DimensionIds.card_view_bottom_margin) * 2
		) * 2 / 5;
		coverImage.setLayoutParams(layoutParams);

		tagText1 = findViewById(ViewIds.tag1);
		tagText2 = findViewById(ViewIds.tag2);
		tagText3 = findViewById(ViewIds.tag3);
		statusText = findViewById(ViewIds.tag4);
		priceText = findViewById(ViewIds.tag5);
		likeIcon = findViewById(ViewIds.hasCourseListed);

		// The right margin centres a 72dp label inside one quarter of the content width. Example
		// at density 3: w = 1080 - 48 = 1032, and (258 - 216) / 2 = 21px.
		int w = getResources().getDisplayMetrics().widthPixels - NetworkUtils.dpToPx(this, 16);
		int margin = (w / 4 - NetworkUtils.dpToPx(this, 72)) / 2;
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) priceText.getLayoutParams();
		layoutParams1.setMargins(layoutParams1.leftMargin, layoutParams1.topMargin, margin, layoutParams1.bottomMargin);
		priceText.setLayoutParams(layoutParams1);

		// The price label is shown only while the user is not logged in.
		priceText.setVisibility(UserProfile.isLoggedIn(this) ? View.GONE : View.VISIBLE);

		actionsLayout = findViewById(ViewIds.ll_actions);
		actionCard = findViewById(ViewIds.action_card);
		coursesLayout = findViewById(ViewIds.ll_courses);
		detailDescLayout = findViewById(ViewIds.ll_detail_desc);
		relatedCard = findViewById(ViewIds.related_card);

		startButton = findViewById(ViewIds.btn_start_player);
		downloadProgress = findViewById(ViewIds.download_progress);

		downloadProgress.getProgressDrawable().setColorFilter(getResources().getColor(ColorRes.background), PorterDuff.Mode.SRC_IN);
		downloadProgress.setProgressTintList(ColorStateList.valueOf(getResources().getColor(ColorRes.course_detail_progress)));
		// Max 0 makes case 2 take the real total from the first progress message.
		downloadProgress.setMax(0);

		startButton.setOnClickListener(this);

		ImageView premiumImage = findViewById(ViewIds.premium_image);
		premiumCard = findViewById(ViewIds.premium_card);

		premiumCard.setOnClickListener(this);
		ViewGroup.LayoutParams layoutParams2 = premiumCard.getLayoutParams();
		// Banner height keeps a 1080:144 ratio to w; for example, w = 1032 gives 137 with integer
		// division.
		layoutParams2.height = w * 144 / 1080;
		premiumCard.setLayoutParams(layoutParams2);

		ImageManager.loadPlaceholder(this, premiumImage, DrawableRes.premiumbanner_p, true);

		// A fresh start, or a saved state without a course, loads everything. A restored course
		// rebinds and does not re-check the purchase; a config it had parsed is parsed again.
		if (savedInstanceState == null) {
			loadCourse();
			checkPurchaseInBackground(this);
			loadCourseCountInBackground(this);
		} else {
			course = savedInstanceState.getParcelable("course");

			if(course == null){
				loadCourse();
				checkPurchaseInBackground(this);
				loadCourseCountInBackground(this);
			}else{
				courseCount = savedInstanceState.getInt("times");
				needsDownload = savedInstanceState.getBoolean("needs_download");
				if (savedInstanceState.getBoolean("init_over")) {
					BaseApplication.executor.execute(() -> parseCourseData());
				}

				updateStartButtonText();
				bindCourseData();
			}
		}
	}

	/**
	 * remove this course from the joined courses.
	 * @param courseId Long: id of course.
	 */

	public final void undoJoinCourse(long courseId){
		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				// After a successful write, the "joined_course" notification reaches
				// joinedObserver, which posts message 6 to update the icon and status text.
				if (app.dataStore.markCourseDeleted(courseId)) {
					DatabaseManager.notifyChange2("joined_course");
					app.sessionTracker.trackEvent("CourseDetailActivity", "courseId" + courseId + " courseUndojoin");
				} else {
					Logger.error("CourseDetailActivity", "#UndoJoinedCourse failed!");
				}
			}
		});
	}

	/**
	 * let user put this course into her collection.
	 * @param courseId Long: id of course.
	 */

	public final void storeJoinedCourse(long courseId){

		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stores the join with the current time and notifies like undoJoinCourse, so the
				// like icon updates the same way.
				if (app.dataStore.storeJoinedCourse(courseId, System.currentTimeMillis())) {
					DatabaseManager.notifyChange2("joined_course");
					app.sessionTracker.trackEvent("CourseDetailActivity", "courseId" + courseId + " coursejoined");
				} else {
					Logger.error("CourseDetailActivity", "#storeJoinedCourse failed!");
				}
			}
		});
	}

	/**
	 * this action item is clicked,open its slow motion view.
	 * @param v this action view
	 * @param item the clicked view
	 */

	private void onActionItemClick(View v, View item) {
		// Builds the flat action list in the same section, batch and entry order bindCourseData
		// uses for view tags, so the clicked view's tag is its index in this list.
		ArrayList<ActionItem> actions = new ArrayList<>();
		for (CourseSection section : course.sections) {
			for (ItemBatch batch : section.groups) {
				actions.addAll(batch.entries);
			}
		}

		// Actions without a slow-motion video do nothing on click.
		if (TextUtils.isEmpty(actions.get((int) v.getTag()).videoSlowMotion)) {
			return;
		}

		// Slow motion opens when the course is owned, the user has premium, or the course is free;
		// otherwise the click is ignored.
		if ((purchased || app.hasPremium()) || course.coin == 0) {
			Intent intent = new Intent(CourseDetailActivity.this, SlowMotionActivity.class);
			intent.putExtra("str_action_index", (int) v.getTag());
			intent.putParcelableArrayListExtra("str_actions", actions);
			startActivity(intent);

			((BaseApplication) getApplication()).sessionTracker.trackEvent("CourseDetailActivity", actions.get((int) v.getTag()).name + " slowmotion clicked");
		}
	}

	/**
	 * a newly inflated action item is clicked,open its slow motion view.
	 * @param v View
	 * @param item the clicked view
	 */

	private void onActionItemClickFromList(View v, View item) {
		// Same steps as onActionItemClick, used for views inflated in the fresh-list branch of
		// bindCourseData.
		ArrayList<ActionItem> actions = new ArrayList<>();
		for (CourseSection section : course.sections) {
			for (ItemBatch batch : section.groups) {
				actions.addAll(batch.entries);
			}
		}
		if (TextUtils.isEmpty(actions.get((int) v.getTag()).videoSlowMotion)) {
			return;
		}
		if ((purchased || app.hasPremium()) || course.coin == 0) {
			Intent intent = new Intent(this, SlowMotionActivity.class);
			intent.putExtra("str_action_index", (int) v.getTag());
			intent.putParcelableArrayListExtra("str_actions", actions);
			startActivity(intent);

			((BaseApplication) getApplication()).sessionTracker.trackEvent("CourseDetailActivity", actions.get((int) v.getTag()).name + " slowmotion clicked");
		}
	}

	/**
	 * open the detail view of a related course.
	 * @param relatedCourse CourseItem
	 * @param view the clicked view
	 */
	private void openRelatedCourse(CourseItem relatedCourse, View view) {
		// Opens a new instance of this screen for the related course; its name is shown before
		// that course loads.
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("course_id", relatedCourse.id);
		intent.putExtra("course_name", relatedCourse.name);
		startActivity(intent);
	}

	/**
	 * open the detail view of a newly listed related course.
	 * @param relatedCourse CourseItem
	 * @param view the clicked view
	 */
	private void openCategoryCourse(CourseItem relatedCourse, View view) {
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("course_id", relatedCourse.id);
		intent.putExtra("course_name", relatedCourse.name);
		startActivity(intent);
	}

	/**
	 * remove all sub views in the detail description layout.
	 */
	public final void removeDetailViews() {
		for (TextView detailView : detailViews) {
			detailDescLayout.removeView(detailView);
		}
		detailViews.clear();
	}

	/**
	 * bind data to this course view.
	 */
	public final void bindCourseData(){
		// Also returns when message 0 arrives after the activity has started finishing.
		if (isFinishing() || isDestroyed() || course == null) {
			return;
		}

		titleText.setText(course.name);

		// Time and calorie tags come from the first section only. Time is rounded up to whole
		// minutes: for example, 125 seconds gives ceil(2.08) = 3.
		CourseSection firstSection = course.sections.get(0);
		if (firstSection != null) {
			tagText1.setText(getString(
					StringResourceIds.course_card_time,
					String.valueOf((int) Math.ceil(firstSection.totalTime / 60.0F))
			));

			tagText2.setText(getString(
					StringResourceIds.course_card_calorie,
					String.valueOf(firstSection.totalCalorie)
			));
		}
		tagText3.setText(course.primaryCategoryName);
		statusText.setText(getString(course.joined
				? StringResourceIds.course_card_status_joined : StringResourceIds.course_card_status_not_joined));
		ImageManager.loadPlaceholder(this, likeIcon, course.joined ? DrawableRes.likes_on : DrawableRes.likes_off, false);
		likeIcon.setOnClickListener(this);

		if (purchasedCourses.contains(courseId)) {
			priceText.setText(getString(StringResourceIds.course_buy_done));
			priceText.setCompoundDrawables(null, null, null, null);
		} else {
			if (course.coin == 0) {
				priceText.setText(getString(StringResourceIds.coin_free));
				priceText.setCompoundDrawables(null, null, null, null);
			} else {
				priceText.setText(String.valueOf(course.coin));
				Drawable drawable = getResources().getDrawable(DrawableRes.coin_price);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				priceText.setCompoundDrawables(drawable, null, null, null);
			}
		}

		// The cover item is rebuilt on every bind; its local path comes from the image directory
		// plus the name parsed from the banner url.
		course.download = new DownloadItem();
		course.download.url = course.banner;
		course.download.parseNameFromUrl();
		course.download.type = 3;
		course.download.localPath = FileUtils.getImageDir() + course.download.getFullName();

		// The cover is reloaded only when the banner url differs from the one last requested.
		if (currentCover == null || !currentCover.url.equals(course.download.url)) {
			currentCover = course.download;
			ImageManager.loadTaskWithListener(
					this,
					coverImage,
					currentCover, DrawableRes.default_image,
					9,
					this
			);
		}

		removeDetailViews();

		JsonArray jsonArray = JsonParser.parseArray(course.descJson);
		// Only entries of type "text" produce views: a 16sp title, then 12sp body text. Other
		// entry types are skipped.
		for (int i = 0; i != jsonArray.size(); i++) {
			JsonObjectWrapper object = jsonArray.getObject(i);

			String key = object.getString("type");
			String title = object.getString("title");
			String text = object.getString("text");

			if (key.equals("text")) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
				int paddingH = NetworkUtils.dpToPx(this, 8);

				int paddingV = NetworkUtils.dpToPx(this, 8);
				int paddingL = NetworkUtils.dpToPx(this, 8);

				TextView title_text = new TextView(this);
				title_text.setLayoutParams(layoutParams);
				title_text.setText(title);
				title_text.setPadding(paddingH, 0, paddingL, 0);
				title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				detailDescLayout.addView(title_text);
				detailViews.add(title_text);

				TextView descriptionText = new TextView(this);
				descriptionText.setLayoutParams(layoutParams);
				descriptionText.setText(text);
				descriptionText.setPadding(paddingH, paddingV, paddingL, 0);
				descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				detailDescLayout.addView(descriptionText);
				detailViews.add(descriptionText);
			}
		}

		// Existing rows are reused only when the layout holds as many children as the previous
		// bind's image list and that number is not 0; otherwise all rows are rebuilt. Example: the
		// first bind starts with 0 children and inflates; a later bind with 8 rows and 8 images
		// rebinds them.
		int childCount = actionsLayout.getChildCount();

		if ((childCount == actionImages.size()) && (childCount != 0)) {
			actionImages.clear();
			int index = 0;
			for (CourseSection section : course.sections) {
				for (ItemBatch batch : section.groups) {
					for (int j = 0; j != batch.entries.size(); j++) {
						ActionItem action = batch.entries.get(j);
						View view = actionsLayout.getChildAt(index);
						if (view != null) {
							// The tag is the flat action index that onActionItemClick reads.
							view.setTag(index);
							((TextView) view.findViewById(ViewIds.tv_action_name)).setText(action.name);

							TextView actionDescriptionText = view.findViewById(ViewIds.tv_action_desc);
							// Shows a count when an action repeats more than once; otherwise shows
							// its time.
							if (action.actionCount > 1) {
								actionDescriptionText.setText(getString(
										StringResourceIds.course_detail_action_count,
										String.valueOf(action.actionCount)
								));
							} else {
								actionDescriptionText.setText(getString(
										StringResourceIds.course_detail_action_time,
										String.valueOf(action.actionTime)
								));
							}

							DownloadItem actionImage = new DownloadItem();
							actionImage.url = action.smallImage;
							actionImage.parseNameFromUrl();
							actionImage.type = 3;
							actionImage.localPath = FileUtils.getImageDir() + actionImage.getFullName();
							ImageView actionImageView = view.findViewById(ViewIds.iv_action_image);
							actionImages.add(actionImage);
							ImageManager.loadTaskWithRefreshListener(this, actionImageView, actionImage,
									DrawableRes.default_image, this);
							// A positive rest time fills the rest row; otherwise the row is
							// hidden.
							if (action.restTime > 0) {
								((TextView) view.findViewById(ViewIds.tv_rest_time)).setText(
										getString(StringResourceIds.course_detail_action_time, String.valueOf(action.restTime))
								);
							} else {
								view.findViewById(ViewIds.ll_rest).setVisibility(View.GONE);
							}
							// The last entry of each batch always shows the rest row, with an
							// end-of-batch label and an empty time, even if the step above hid it.
							if (j + 1 == batch.entries.size()) {
								((TextView) view.findViewById(ViewIds.tv_rest_time)).setText(
										""
								);
								((TextView) view.findViewById(ViewIds.tv_action_rest)).setText(
										getString(StringResourceIds.course_detail_action_over)
								);
								view.findViewById(ViewIds.ll_rest).setVisibility(View.VISIBLE);
							}
							view.setOnClickListener(e ->
									onActionItemClick(view, e)
							);
							// The index grows only when a child exists at that position, which
							// keeps tags and actionImages in step with the rows.
							index += 1;
						}
					}
				}
			}
		} else {
			actionsLayout.removeAllViews();
			actionImages.clear();
			int index = 0;
			for (CourseSection section : course.sections) {
				for (ItemBatch batch : section.groups) {
					for (int j = 0; j != batch.entries.size(); j++) {
						ActionItem action = batch.entries.get(j);
						View view = LayoutInflater.from(this).inflate(LayoutRes.item_course_action, null);
						view.setTag(index);
						((TextView) view.findViewById(ViewIds.tv_action_name)).setText(action.name);
						TextView actionDescriptionText = view.findViewById(ViewIds.tv_action_desc);

						if (action.actionCount > 1) {
							actionDescriptionText.setText(getString(
									StringResourceIds.course_detail_action_count,
									String.valueOf(action.actionCount))
							);
						} else {
							actionDescriptionText.setText(getString(
									StringResourceIds.course_detail_action_time,
									String.valueOf(action.actionTime)
							));
						}
						DownloadItem actionImage = new DownloadItem();
						actionImage.url = action.smallImage;
						actionImage.parseNameFromUrl();
						actionImage.type = 3;
						actionImage.localPath = FileUtils.getImageDir() + actionImage.getFullName();
						ImageView actionImageView = view.findViewById(ViewIds.iv_action_image);
						actionImages.add(actionImage);
						ImageManager.loadTaskWithRefreshListener(this, actionImageView, actionImage,
								DrawableRes.default_image, this);

						if (action.restTime > 0) {
							((TextView) view.findViewById(ViewIds.tv_rest_time)).setText(
									getString(StringResourceIds.course_detail_action_time, String.valueOf(action.restTime))
							);
						} else {
							view.findViewById(ViewIds.ll_rest).setVisibility(View.GONE);
						}
						if (j + 1 == batch.entries.size()) {
							((TextView) view.findViewById(ViewIds.tv_rest_time)).setText(
									""
							);
							((TextView) view.findViewById(ViewIds.tv_action_rest)).setText(
									getString(StringResourceIds.course_detail_action_over)
							);
							view.findViewById(ViewIds.ll_rest).setVisibility(View.VISIBLE);
						}
						view.setOnClickListener(e ->
								onActionItemClickFromList(view, e)
						);
						actionsLayout.addView(view);
						index += 1;
					}
				}
			}
		}

		// Without related courses the whole card is hidden and courseImages keeps its previous
		// contents.
		if (course.relativeCourses.size() == 0) {
			relatedCard.setVisibility(View.GONE);
		} else {
			relatedCard.setVisibility(View.VISIBLE);

			int coursesCount = coursesLayout.getChildCount();
			courseImages.clear();
			// Reuses the existing cards when their count matches the number of related courses and
			// is not 0.
			if ((coursesCount == course.relativeCourses.size()) && (coursesCount != 0)) {
				for (int i = 0; i != coursesCount; i++) {
					View courseView = coursesLayout.getChildAt(i);
					CourseItem course = this.course.relativeCourses.get(i);
					ImageView courseImageView = courseView.findViewById(ViewIds.course_image);

					TextView courseNameText = courseView.findViewById(ViewIds.course_name);
					TextView courseTimeText = courseView.findViewById(ViewIds.course_time);
					LinearLayout difficultyLayout = courseView.findViewById(ViewIds.difficulty_layout);
					// Removes every child of the difficulty layout except the first, working from
					// the end, before the stars are added again.
					for (int j = difficultyLayout.getChildCount() - 1; j != 0; j--) {
						difficultyLayout.removeViewAt(j);
					}

					DownloadItem courseImage = new DownloadItem();
					courseImage.type = 3;
					courseImage.url = course.banner;
					courseImage.parseNameFromUrl();
					courseImage.localPath = FileUtils.getImageDir() + courseImage.getFullName();
					courseImages.add(courseImage);
					ImageManager.loadTaskWithListener(this, courseImageView, courseImage,
							DrawableRes.default_image, 9, this);

					courseImageView.setOnClickListener(e ->
							openRelatedCourse(course, e)
					);
					courseNameText.setText(course.name);
					courseTimeText.setText(getString(
							StringResourceIds.course_card_time,
							String.valueOf((int) Math.ceil(course.firstSectionTime / 60.0F))
					));

					// One star per two points, rounded up, with a half star last when the value is
					// odd. Example: 5 gives (5 + 1) / 2 = 3 stars, the third one half; 4 gives 2
					// full stars.
					int starCount = (course.stars + course.stars % 2) / 2;
					ImageView[] stars = new ImageView[starCount];
					for (int j = 0; j != starCount; j++) {
						difficultyLayout.addView(stars[j] = new ImageView(this));
						// addView gave the star the parent's default LayoutParams, so this cast to
						// LinearLayout.LayoutParams holds.
						LinearLayout.LayoutParams layoutParamsc = (LinearLayout.LayoutParams) stars[j].getLayoutParams();
						layoutParamsc.height = (int) getResources().getDimension(DimensionIds.course_star_size);
						stars[j].setLayoutParams(layoutParamsc);
						ImageManager.loadPlaceholder(
								this, stars[j],
								j == starCount - 1 && course.stars % 2 != 0 ? DrawableRes.star_h : DrawableRes.star, false
						);
					}
				}
			} else {
				coursesLayout.removeAllViews();
				for (CourseItem course : course.relativeCourses) {
					View courseView = LayoutInflater.from(this).inflate(LayoutRes.item_category_course, null);

					ImageView courseImageView = courseView.findViewById(ViewIds.course_image);

					TextView courseNameText = courseView.findViewById(ViewIds.course_name);
					TextView courseTimeText = courseView.findViewById(ViewIds.course_time);
					LinearLayout difficultyLayout = courseView.findViewById(ViewIds.difficulty_layout);

					DownloadItem image = new DownloadItem();
					image.type = 3;
					image.url = course.banner;
					image.parseNameFromUrl();
					image.localPath = FileUtils.getImageDir() + image.getFullName();
					courseImages.add(image);
					ImageManager.loadTaskWithListener(this, courseImageView, image,
							DrawableRes.default_image, 9, this);

					courseImageView.setOnClickListener(
							e -> openCategoryCourse(course, e)
					);
					courseNameText.setText(course.name);
					courseTimeText.setText(getString(
							StringResourceIds.course_card_time,
							String.valueOf((int) Math.ceil(course.firstSectionTime / 60.0F))
					));

					int starCount = (course.stars + course.stars % 2) / 2;
					ImageView[] stars = new ImageView[starCount];
					for (int i = 0; i != starCount; i++) {
						difficultyLayout.addView(stars[i] = new ImageView(this));
						LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) stars[i].getLayoutParams();
						layoutParams2.height = (int) getResources().getDimension(DimensionIds.course_star_size);
						stars[i].setLayoutParams(layoutParams2);
						ImageManager.loadPlaceholder(
								this, stars[i],
								i == starCount - 1 && course.stars % 2 != 0 ? DrawableRes.star_h : DrawableRes.star, false
						);
					}

					coursesLayout.addView(courseView);
				}
			}
		}

		// The button text is refreshed last, after course and ownership are both known.
		updateStartButtonText();

		// Both branches queue a three-page tour under the same label: like icon, then premium card
		// or start button, then the action card.
		if (UserProfile.isLoggedIn(this) && !app.hasPremium() && course.subscribable) {
			premiumCard.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.GONE);

			TourManager.with(this).setLabel("CourseDetailActivity")
					.setListener(null)
					.setAlwaysShow(false)
					.addPage(TutorialBuilder.newInstance()
							.addHighlight(likeIcon, HighlightBuilder.Shape.ROUND_RECTANGLE, 10,
									NetworkUtils.dpToPx(this, 8))
							.setLayoutRes(LayoutRes.item_tutorial_confirm)
							.setOnLayoutInflatedListener(view -> CourseDetailActivity.this.showLikeHint(view)))
					.addPage(TutorialBuilder.newInstance()
							.addHighlight(premiumCard, HighlightBuilder.Shape.ROUND_RECTANGLE,
									10, 0)
							.setLayoutRes(LayoutRes.item_tutorial_confirm)
							.setOnLayoutInflatedListener(view -> CourseDetailActivity.this.showStartButtonHint(view)))
					.addPage(TutorialBuilder.newInstance()
							.addHighlight(actionCard, HighlightBuilder.Shape.ROUND_RECTANGLE,
									10, 0)
							.setLayoutRes(LayoutRes.item_tutorial_confirm)
							.setOnLayoutInflatedListener(view -> CourseDetailActivity.this.showActionCardHint(view)))
					.show();
		} else {
			premiumCard.setVisibility(View.GONE);
			startButton.setVisibility(View.VISIBLE);

			TourManager.with(this).setLabel("CourseDetailActivity")
					.setListener(null)
					.setAlwaysShow(false)
					.addPage(TutorialBuilder.newInstance()
							.addHighlight(likeIcon, HighlightBuilder.Shape.ROUND_RECTANGLE, 10,
									NetworkUtils.dpToPx(this, 8))
							.setLayoutRes(LayoutRes.item_tutorial_confirm)
							.setOnLayoutInflatedListener(view -> CourseDetailActivity.this.showLikeHintFallback(view)))
					.addPage(TutorialBuilder.newInstance()
							.addHighlight(startButton, HighlightBuilder.Shape.ROUND_RECTANGLE, 10, 0)
							.setLayoutRes(LayoutRes.item_tutorial_confirm)
							.setOnLayoutInflatedListener(view -> CourseDetailActivity.this.showStartButtonHintFallback(view)))
					.addPage(TutorialBuilder.newInstance()
							.addHighlight(actionCard, HighlightBuilder.Shape.ROUND_RECTANGLE, 10, 0)
							.setLayoutRes(LayoutRes.item_tutorial_confirm)
							.setOnLayoutInflatedListener(view -> CourseDetailActivity.this.showActionCardHintFallback(view)))
					.show();
		}
	}

	/**
	 * handle clicks on the premium card,the start button and the like icon.
	 *
	 * @param v the clicked view
	 */

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ViewIds.premium_card) {
			startActivity(new Intent(this, PremiumActivity.class));

			app.sessionTracker.trackEvent("coursedetail", "premium go_plan_detail");
		} else if (id == ViewIds.btn_start_player) {
			// Clicks before the course loads are ignored.
			if(course == null){
				return;
			}

			// free courses can be used without login
			if ((app.userProfile.userId == -1) && (!app.hasPremium() || !course.subscribable)
					&& course.coin != 0) {
				app.sessionTracker.trackEvent("pay coursedetail", "buyCourseWithoutLogin start");
				dialogHelper.showTwoButtonMessage(
						getString(course.subscribable ? StringResourceIds.charge_need_login : StringResourceIds.serial_buy_alert_not_login),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent userEntryIntent = new Intent(CourseDetailActivity.this, UserEntryActivity.class);
								userEntryIntent.putExtra("str_type", 2);
								startActivity(userEntryIntent);
								app.sessionTracker.trackEvent("pay coursedetail", "buyCourseWithoutLogin gologin");
							}
						},
						(dialogInterface, i) -> onBuyCancelClick(dialogInterface, i)
				);
				return;
			}

			// A priced course not owned and not covered by premium must be bought first. Example:
			// a balance of 50 coins for an 80-coin course opens the premium screen instead of the
			// confirm dialog.
			if (!purchased && !(app.hasPremium() && course.subscribable)
					&& course.coin != 0) {
				if (app.userProfile.coin < course.coin) {
					startActivity(new Intent(this, PremiumActivity.class));
				} else {
					app.sessionTracker.trackEvent("pay coursedetail", "courseId" + course.id + " buyconfirm");
					dialogHelper.showTwoButtonMessage(
							getString(StringResourceIds.course_detail_buy_confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									buyCourse();
								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									app.sessionTracker.trackEvent("pay coursedetail", "courseId" + course.id + " buyccancel");
								}
							});
				}
				return;
			}

			// Play requires a parsed config and every required file. If files are missing,
			// confirmDownload fetches them. If the config is neither parsed nor flagged for
			// download, the click does nothing.
			if (initOver) {
				if (isAllDownloaded()) {
					String configFilePath = FileUtils.getConfigDir() + course.configFileName;

					// The config is checked again because a JSON error in parseCourseData deletes
					// it.
					if (!FileUtils.fileExists(configFilePath)) {
						dialogHelper.showToastResource(StringResourceIds.download_error);
						return;
					}

					startButton.setEnabled(false);

					Intent intent = new Intent(this, PlayerActivity.class);
					intent.putExtra("course_detail", course);
					intent.putExtra("str_course_count", courseCount + 1);
					startActivity(intent);
					startButton.setEnabled(true);
					HashMap<String, Object> eventValues = new HashMap<>();
					eventValues.put("name", course.name);
					app.appsFlyer.logEvent(this, "course_video_start", eventValues);

					if (fromReminder) {
						app.sessionTracker.trackEvent("reminder", "courseId" + course.id + " reminder courseStart");
					}
				} else {
					confirmDownload();
				}
			} else if (needsDownload) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					dialogHelper.showToastResource(StringResourceIds.network_error);
					return;
				}

				// The button stays disabled until message 7 or 12 arrives from
				// downloadCourseIfReady.
				startButton.setEnabled(false);
				BaseApplication.executor.execute(new Runnable() {
					@Override
					public void run() {
						requestCourseDownload(CourseDetailActivity.this);
					}
				});
			}
		} else if(id == ViewIds.hasCourseListed){
			// bindCourseData attaches this listener, so course is loaded here.
			if(course.joined){
				undoJoinCourse(course.id);
			}else{
				storeJoinedCourse(course.id);
			}
		}
	}

	/**
	 * when user clicked the share option,share this course.
	 * menuItem Object
	 */

	private boolean onShareMenuClick(MenuItem menuItem){
		// Minutes in the share text use integer division, so 125 seconds gives 2, unlike the
		// rounded-up tag. Returning false leaves the menu click unconsumed.
		if ((menuItem.getItemId() == ViewIds.action_share) && (course != null)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringResourceIds.course_share_title));
			intent.putExtra(Intent.EXTRA_TEXT, getString(StringResourceIds.course_share_content,
					course.name, String.valueOf(course.totalTime / 60), String.valueOf(course.totalCalorie),
					String.valueOf(course.id)));
			startActivity(Intent.createChooser(intent, getString(StringResourceIds.course_share_title)));
		}
		return false;
	}

	/**
	 * when user clicked back on this icon,we close,or ask first while downloading.
	 */
	private void onBackNavigationClick(View view){
		// Works like onBackPressed for the toolbar's navigation icon.
		if (downloading) {
			showCancelDownloadDialog();
		} else {
			finish();
		}
	}

	/**
	 * show tutorial hint for the like icon.
	 * @param layout the inflated tutorial layout.
	 */

	private void showLikeHint(View layout){
		TextView hintText = layout.findViewById(ViewIds.hint_info);
		hintText.setText(getString(StringResourceIds.tutorial_hint_5));
		NetworkUtils.alignToAnchor(likeIcon, hintText, 5);
	}

	/**
	 * show tutorial hint for the premium card.
	 * @param layout the inflated tutorial layout.
	 */

	private void showStartButtonHint(View layout){
		TextView hintText = layout.findViewById(ViewIds.hint_info);
		hintText.setText(getString(StringResourceIds.tutorial_hint_17));
		NetworkUtils.alignToAnchor(startButton, hintText, 17);
	}

	/**
	 * show tutorial hint for the action card.
	 * @param layout the inflated tutorial layout.
	 */

	private void showActionCardHint(View layout){
		TextView hintText = layout.findViewById(ViewIds.hint_info);
		hintText.setText(getString(StringResourceIds.tutorial_hint_7));
		NetworkUtils.alignToAnchor(actionCard, hintText, 7);
	}

	/**
	 * show tutorial hint for the like icon when the start button is shown.
	 * @param layout the inflated tutorial layout.
	 */

	private void showLikeHintFallback(View layout){
		TextView hintText = layout.findViewById(ViewIds.hint_info);
		hintText.setText(getString(StringResourceIds.tutorial_hint_5));
		NetworkUtils.alignToAnchor(likeIcon, hintText, 5);
	}

	/**
	 * show tutorial hint for the start button.
	 * @param layout the inflated tutorial layout.
	 */
	private void showStartButtonHintFallback(View layout){
		TextView hintText = layout.findViewById(ViewIds.hint_info);
		hintText.setText(getString(StringResourceIds.tutorial_hint_6));
		NetworkUtils.alignToAnchor(startButton, hintText, 6);
	}

	/**
	 * show tutorial hint for the action card when the start button is shown.
	 * @param layout the inflated tutorial layout.
	 */
	private void showActionCardHintFallback(View layout){
		TextView hintText = layout.findViewById(ViewIds.hint_info);
		hintText.setText(getString(StringResourceIds.tutorial_hint_7));
		NetworkUtils.alignToAnchor(actionCard, hintText, 7);
	}

	/**
	 * reload the image views that show the refreshed file.
	 * @param refreshItem name of the refreshed file
	 */
	@Override
	public void onImageRefreshed(String refreshItem) {
		// A name equal to the cover's reloads only the cover. Otherwise every action and
		// related-course view whose image has that name is reloaded, so a shared image refreshes
		// in each view.
		if (refreshItem.equals(course.download.name)) {
			ImageManager.loadTaskWithFlags(
					this,
					coverImage,
					course.download, DrawableRes.default_image, 1
			);
		} else {
			int count = actionsLayout.getChildCount();

			// The loop index is used for both children and actionImages, which relies on the two
			// staying parallel.
			for (int i = 0; i != count; i++) {
				DownloadItem actionImage = actionImages.get(i);
				if (actionImage.name.equals(refreshItem)) {
					ImageView actionImageView = actionsLayout.getChildAt(i).findViewById(ViewIds.iv_action_image);
					ImageManager.loadTaskWithRefreshListener(this, actionImageView, actionImage,
							DrawableRes.default_image, this);
				}
			}

			count = coursesLayout.getChildCount();

			for (int i = 0; i != count; i++) {
				DownloadItem courseImage = courseImages.get(i);

				if (courseImage.name.equals(refreshItem)) {
					ImageView courseImageView = coursesLayout.getChildAt(i).findViewById(ViewIds.course_image);
					ImageManager.loadTaskWithRefreshListener(this, courseImageView, courseImage,
							DrawableRes.default_image, this);
				}
			}
		}
	}

	/**
	 * background thread work.
	 * load how many times this course has been done.
	 */
	public final void loadCourseCount(){
		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				// The count is written from the executor thread; message 4 then redraws the button
				// text on the main thread.
				CourseDetailActivity.setCourseCount(
						CourseDetailActivity.this,
						app.dataStore.countExerciseRecordsForCourse(getCourseId(CourseDetailActivity.this))
				);
				getHandler(CourseDetailActivity.this).sendEmptyMessage(4);
			}
		});
	}

	/**
	 * thread work
	 * ask the server about this course and show any error it returns.
	 */
	public final void checkPurchaseStatus(){
		// When offline, it shows a toast and skips the server call, including when the network
		// receiver triggers it.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			dialogHelper.showToastResource(StringResourceIds.network_error);
			return;
		}

		dialogHelper.showOverlay((RelativeLayout) findViewById(ViewIds.course_layout));
		BaseApplication.executor.execute(new Runnable() {
			@Override
			public void run() {
				ApiResult result = app.serverApi.checkPurchase(getCourseId(CourseDetailActivity.this));

				// Code 1 posts nothing; any other code reaches case 11 with the code and message,
				// and case 11 dismisses the overlay.
				if (result.code != 1) {
					Message msg = Message.obtain();
					msg.what = 11;
					msg.arg1 = result.code;
					msg.obj = result.message;

					getHandler(CourseDetailActivity.this).sendMessage(msg);
				}
			}
		});
	}

	/**
	 * thread works to get the purchase result by server api.and use handler to update UI.
	 */
	private void purchaseCourseInBackground(){
		ApiResult result = app.serverApi.purchaseCourse(courseId, app.userProfile);

		// Code 1 posts message 8, which records ownership and may unlock the medal. Any other code
		// posts 11 with the server's code and message.
		if (result.code == 1) {
			handler.sendEmptyMessage(8);
			app.sessionTracker.trackEvent("pay coursedetail", course.name + " buysuccess");
		} else {
			Message msg = Message.obtain();
			msg.what = 11;
			msg.arg1 = result.code;
			msg.obj = result.message;

			handler.sendMessage(msg);

			app.sessionTracker.trackEvent("pay coursedetail", course.name + " buyfailed");
		}
	}

	/**
	 * check how much size is needed to download the missing files of this course.
	 * @return bytes count
	 */
	public final int calculateTotalSize(){
		HashMap<String, Long> fileNames = new HashMap<>();

		// Paths are map keys, so a file shared by several items is counted once. Grouped items are
		// keyed under the audio directory and flat items under the video directory.
		for(Section section : sections){
			for(ArrayList<MediaItem> items : section.mediaGroups){
				for(MediaItem item : items){
					fileNames.put(FileUtils.getAudioDir() + item.getFullName(), item.size);
				}
			}

			if(section.mediaItems.size() != 0){
				for(MediaItem item : section.mediaItems){
					fileNames.put(FileUtils.getVideoDir() + item.getFullName(), item.size);
				}
			}
		}

		String mJsonString = app.preferences.getBgmList();

		if (!TextUtils.isEmpty(mJsonString)) {
			Map<String, Integer> musicMap = ResponseParser.parseConfigSizeMap(mJsonString);

			for (Map.Entry<String, Integer> entry : musicMap.entrySet()) {
				fileNames.put(FileUtils.getRootDir() + entry.getKey() + ".mp3", entry.getValue().longValue());
			}
		}

		int result = 0;

		// Sums only files missing on disk. Example: sizes 300 and 500 with the first already
		// present give 500. The compound += narrows each sum back to int.
		for (Map.Entry<String, Long> entry : fileNames.entrySet()) {
			String filePath = entry.getKey();
			if (!FileUtils.fileExists(filePath)) {
				result += entry.getValue();
			}
		}

		return result;
	}
}
