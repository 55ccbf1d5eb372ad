/*
 * Shows a course's detail screen on a TV with Leanback: an overview row with play and back
 * actions, a row of the course's exercise items and a row of related courses. Worker threads on
 * BaseApplication.executor load the course from the local data store and read its config JSON,
 * which lists every media file the player needs. When files are missing, SectionDownloadTask
 * downloads them and PlayerActivity opens once all of them exist. Workers never touch views; they
 * post codes 0 to 5 to MessageHandler, which updates the screen on the thread that created it in
 * onCreate. The flags filesReady, waitingForDownload and downloadPending, guarded in part by lock,
 * decide what the play action does.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ActionItem;
import unnamed.ApiResult;
import unnamed.CardPresenter;
import unnamed.ColorRes;
import unnamed.Course;
import unnamed.CourseCardView;
import unnamed.CourseDetailPresenter;
import unnamed.CourseItem;
import unnamed.CourseLog;
import unnamed.CourseSection;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DownloadItem;
import unnamed.DrawableRes;
import unnamed.FeedbackHelper;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.ItemBatch;
import unnamed.ItemPresenter;
import unnamed.JsonException;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ProgressListener;
import unnamed.ResponseParser;
import unnamed.Section;
import unnamed.SectionUtils;
import unnamed.SoundManager;
import unnamed.StringResourceIds;
import unnamed.VideoDownloader;
import unnamed.ViewIds;

public class TVCourseDetailFragment extends DetailsSupportFragment
        implements OnActionClickedListener, OnItemViewClickedListener, SoundManager.SoundLoadCallback {

    /**
     * Makes the config download and parseSections run one at a time, whether they start from
     * loadCourseDetails or from toggleDownloadState.
     */
    public final Object lock = new Object();
    /**
     * Set when the config file could not be downloaded or parsed; the play action then retries it
     * through toggleDownloadState instead of playing.
     */
    public boolean waitingForDownload = false;
    /**
     * Becomes true only at the end of parseSections, once requiredFileNames is complete; it gates
     * the play path and the connectivity reload.
     */
    public boolean filesReady = false;

    public VideoDownloader cacheManager;
    public FeedbackHelper feedbackHelper;
    public AccountHelper dialogHelper;
    public BaseApplication app;
    public SoundManager soundPlayer;
    public ArrayObjectAdapter rowsAdapter;
    public CourseDetailPresenter detailsPresenter;
    public MessageHandler uiHandler;
    public BackgroundManager windowHelper;
    public Drawable defaultImage;
    public DisplayMetrics displayMetrics;
    /**
     * Filled by parseSections; computeTotalDownloadSize and SectionDownloadTask read it, so they
     * only work after a successful parse.
     */
    public Section[] sections;
    /**
     * Set in onDestroy so parseSections stops early on a worker that outlives the fragment.
     */
    public boolean destroyed = false;
    /**
     * True from the moment a download is started until handler case 3 or 4; while it is set, the
     * play action is ignored.
     */
    public boolean downloadPending = false;
    /**
     * True between onStart and onStop; handler case 3 opens the player only while it is true.
     */
    public boolean foreground = true;
    /**
     * Theme and head names come from the config's "theme" and "head" fields and tell the download
     * task which extra files to fetch.
     */
    public String theme;
    public String headName;
    public SectionDownloadTask detailTask;
    /**
     * Local paths that must all exist before the course can play. Access is guarded by
     * synchronizing on the list itself.
     */
    public final ArrayList<String> requiredFileNames = new ArrayList<>();
    /**
     * Number of stored exercise records for this course; the player receives completedCount + 1.
     */
    public int completedCount = 0;
    public Course courseDetail;

    /**
     * The last download position sent as progress, used to throttle progress messages;
     * startDownloadTask resets it.
     */
    public int progress = 0;

    /**
     * On any connectivity broadcast, and only after the config has been parsed, fetches the course
     * again from the server.
     */
    public BroadcastReceiver connectivityReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (filesReady) {
                        loadCourseRecord();
                    }
                }
            };

    /**
     * True when every required path exists on disk; an empty list also gives true. The lock keeps
     * parseSections from adding to the list while it is being iterated.
     */
    public final boolean areAllFilesReady() {
        synchronized (requiredFileNames) {
            for (String path : requiredFileNames) {
                if (!FileUtils.fileExists(path)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs on a worker. It retries the type-4 config download under lock and parses it on success.
     * On failure it sets waitingForDownload again and posts code 4 with arg1 -1, which clears
     * downloadPending.
     */
    public final void toggleDownloadState() {
        synchronized (lock) {
            if (cacheManager.downloadFile(4, courseDetail.configFileName)) {
                waitingForDownload = false;
                parseSections();
            } else {
                waitingForDownload = true;
                Message msg = Message.obtain();
                msg.what = 4;
                msg.arg1 = -1;
                uiHandler.sendMessage(msg);
            }
        }
    }

    public final void startDownloadTask() {
        // Keeps the screen on during the download. The handler's cases 3 and 4 clear the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resets the throttle so the first progress message comes after the first 5120 units.
        progress = 0;
        detailTask = new SectionDownloadTask(this);
        detailTask.execute();
    }

    /**
     * Shows a toast when offline. On mobile data it asks first, showing the total size of the
     * missing files; otherwise it downloads right away. In both cases downloadPending is set
     * before the task starts, so more play presses are ignored.
     */
    public final void checkNetworkAndDownload() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        if (NetworkUtils.isOnMobileData(getContext())) {
            dialogHelper.showConfirmFragment(
                    getFragmentManager(),
                    null,
                    getString(
                            StringResourceIds.course_detail_download_alert,
                            FileUtils.formatSize(computeTotalDownloadSize())),
                    new AccountHelper.ConfirmDialogFragment.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            downloadPending = true;
                            startDownloadTask();
                        }
                    },
                    ViewIds.details_fragment);
        } else {
            downloadPending = true;
            startDownloadTask();
        }
    }

    /**
     * Reads the course from the intent extra "str_simple_course" and does all the work on a
     * worker. It loads the full detail and joined flag, posts code 0 to rebuild the rows, then
     * under lock makes sure the config file exists and is parsed.
     */
    public final void loadCourseDetails() {
        final CourseItem course =
                (CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course");
        if (course == null) return;

        BaseApplication.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        courseDetail = app.dataStore.getCourseDetail(course.id);
                        // No stored detail means nothing is posted and no parse happens;
                        // detailObserver calls this method again when the detail arrives.
                        if (courseDetail == null) return;

                        courseDetail.joined = app.dataStore.isCourseJoined(course.id);
                        // Posted before the config step so the rows show without waiting on a
                        // download.
                        uiHandler.sendEmptyMessage(0);

                        synchronized (lock) {
                            String configPath =
                                    FileUtils.getConfigDir() + courseDetail.configFileName;
                            if (FileUtils.fileExists(configPath)) {
                                parseSections();
                            } else {
                                VideoDownloader dl = cacheManager;
                                String configKey = courseDetail.configFileName;
                                // Parses only when the download reports success and the network is
                                // available at that moment. Any other result falls through and
                                // marks the config as waiting.
                                if (dl.downloadFile(4, configKey)) {
                                    if (NetworkUtils.isNetworkAvailable(app)) {
                                        parseSections();
                                        return;
                                    }
                                }
                                waitingForDownload = true;
                                // Code 4 with arg1 0; no detailTask exists yet, so the handler
                                // only clears downloadPending.
                                uiHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                });
    }

    /**
     * The extra and the network are checked on the caller's thread; only the server call runs on
     * the executor.
     */
    public final void loadCourseRecord() {
        final CourseItem course =
                (CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course");
        if (course == null) return;

        if (!NetworkUtils.isNetworkAvailable(app)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        BaseApplication.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        ApiResult result = app.serverApi.getCourseDetail(course.id);
                        // Any code other than 1 shows the returned text in a dialog. Code 1 stores
                        // the detail, and course_detail_<id> makes detailObserver reload it.
                        if (result.code != 1) {
                            Message msg = Message.obtain();
                            msg.what = 5;
                            msg.arg1 = result.code;
                            msg.obj = result.message;
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Counts the stored records on a worker and posts code 1. The new count is used the next time
     * the player is launched.
     */
    public final void loadCourseCount() {
        BaseApplication.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        CourseItem course =
                                (CourseItem)
                                        getActivity().getIntent().getParcelableExtra("str_simple_course");
                        completedCount = app.dataStore.countExerciseRecordsForCourse(course.id);
                        uiHandler.sendEmptyMessage(1);
                    }
                });
    }

    /**
     * Does nothing when offline. The server identity is "<userId>|<deviceCode>". On code 1 it
     * stores the returned flag with setPromoShown, marks the Fire TV first start, and posts code 1
     * to refresh the play label.
     */
    public final void refreshCourseProgress() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        BaseApplication.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String identity = app.userProfile.userId + "|" + app.preferences.getDeviceCode();
                        ApiResult result = app.serverApi.fetchStatus(identity, true);
                        if (result.code == 1) {
                            app.setPromoShown((Boolean) result.data);
                            app.preferences.setFireTvFirstStartFlag(true);
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * Returns the bytes still to download. Sizes are keyed by path, so a file listed twice counts
     * once and the last size seen wins. Group items live in the audio dir, single items in the
     * video dir and background music under the root dir.
     */
    public final int computeTotalDownloadSize() {
        HashMap<String, Long> downloadMap = new HashMap<>();
        for (Section section : sections) {
            for (ArrayList<? extends DownloadItem> group : section.mediaGroups) {
                for (DownloadItem item : group) {
                    downloadMap.put(FileUtils.getAudioDir() + item.getFullName(), item.size);
                }
            }
            if (section.mediaItems.size() != 0) {
                for (DownloadItem item : section.mediaItems) {
                    downloadMap.put(FileUtils.getVideoDir() + item.getFullName(), item.size);
                }
            }
        }

        String bgmList = app.preferences.getBgmList();
        if (!TextUtils.isEmpty(bgmList)) {
            // The stored background music list is parsed into a name-to-size map; each name maps
            // to <root>/<name>.mp3.
            Map<String, Integer> sizeMap = ResponseParser.parseConfigSizeMap(bgmList);
            for (Map.Entry<String, Integer> entry : sizeMap.entrySet()) {
                String path = FileUtils.getRootDir() + entry.getKey() + ".mp3";
                downloadMap.put(path, Long.valueOf(entry.getValue()).longValue());
            }
        }

        int total = 0;
        for (Map.Entry<String, Long> entry : downloadMap.entrySet()) {
            // Example: entries of 100 (missing), 200 (present) and 50 (missing) give 150. Each sum
            // is cast to int.
            if (!FileUtils.fileExists(entry.getKey())) {
                total = (int) (total + entry.getValue().longValue());
            }
        }
        return total;
    }

    /**
     * Runs on a worker thread and is only called while holding lock, so two loads can't fill
     * requiredFileNames at the same time. It returns early without setting filesReady if the
     * fragment is destroyed or the JSON can't be parsed; JSON that can't be parsed is deleted
     * for a new download.
     */
    public final void parseSections() {
        // The file is read before the destroyed check, so a destroyed fragment stops after the
        // read.
        String jsonText = FileUtils.readFile(FileUtils.getConfigDir() + courseDetail.configFileName);
        if (destroyed) return;

        JsonObjectWrapper root;
        try {
            root = JsonParser.parse(jsonText);
        } catch (JsonException e) {
            e.printStackTrace();
            Logger.warn("TVCourseDetailFragment", "#initFileNames: parse json error!");
            // The unreadable config is deleted, so the play button downloads it again.
            new File(FileUtils.getConfigDir() + courseDetail.configFileName).delete();
            waitingForDownload = true;
            return;
        }

        // A null root also leaves filesReady false.
        if (root == null || destroyed) return;

        // Replaces sections on each parse.
        sections = SectionUtils.parseSections(root.getString("sections"));

        synchronized (requiredFileNames) {
            for (Section section : sections) {
                for (ArrayList<? extends DownloadItem> group : section.mediaGroups) {
                    for (DownloadItem item : group) {
                        // Group and single items are both added by their own localPath, and only
                        // once each.
                        if (!requiredFileNames.contains(item.localPath)) {
                            requiredFileNames.add(item.localPath);
                        }
                    }
                }
                if (section.mediaItems.size() != 0) {
                    for (DownloadItem item : section.mediaItems) {
                        if (!requiredFileNames.contains(item.localPath)) {
                            requiredFileNames.add(item.localPath);
                        }
                    }
                }
            }

            // The head video is optional and is added only when the config names one.
            headName = SectionUtils.parseHead(root.getString("head"));
            if (headName != null) {
                String headPath = FileUtils.getVideoDir() + headName;
                if (!requiredFileNames.contains(headPath)) {
                    requiredFileNames.add(headPath);
                }
            }

            theme = SectionUtils.parseTheme(root.getString("theme"));
            String themePath = FileUtils.getRootDir() + theme + ".mp3";
            // The theme path is always required and is added without a duplicate check.
            requiredFileNames.add(themePath);

            String bgmList = app.preferences.getBgmList();
            if (!TextUtils.isEmpty(bgmList)) {
                List<String> bgmNames = ResponseParser.parseConfigNames(bgmList);
                for (String name : bgmNames) {
                    String bgmPath = FileUtils.getRootDir() + name + ".mp3";
                    // Music equal to the theme is skipped because it is already in the list.
                    if (!themePath.equals(bgmPath)) {
                        requiredFileNames.add(bgmPath);
                    }
                }
            }
        }

        // Set last, so the play action sees a complete list when this is true.
        filesReady = true;
    }

    /**
     * A CourseItem card opens another detail screen for that course, with the same banner extra
     * and a shared-element transition from the card image. An ActionItem opens SlowMotionActivity
     * with every exercise item of this course and the index of the clicked one.
     */
    public void openItem(
            Presenter.ViewHolder holder,
            Object item,
            RowPresenter.ViewHolder entry,
            Row row) {
        if (item instanceof CourseItem) {
            CourseItem course = (CourseItem) item;
            Intent intent = new Intent(getActivity(), TVCourseDetailActivity.class);
            intent.putExtra("str_simple_course", course);
            intent.putExtra(
                    "str_banner_hd", getActivity().getIntent().getStringExtra("str_banner_hd"));
            Bundle bundle =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    getActivity(),
                                    ((CourseCardView) holder.view).getMainImageView(),
                                    "str_shared_element_name")
                            .toBundle();
            getActivity().startActivity(intent, bundle);
        } else if (item instanceof ActionItem) {
            ActionItem clicked = (ActionItem) item;
            // Flattened in the same order as updateSectionRows, so the index matches the item's
            // place in the row. That row exists only once courseDetail is set.
            ArrayList<ActionItem> list = new ArrayList<>();
            for (CourseSection section : courseDetail.sections) {
                for (ItemBatch batch : section.groups) {
                    list.addAll(batch.entries);
                }
            }

            boolean locked = TextUtils.isEmpty(clicked.videoSlowMotion);
            // Items without a video URL never open. Without premium, only courses with firetvTrial
            // 2 open.
            if (locked || (!app.hasPremium() && courseDetail.firetvTrial != 2)) return;

            Intent intent = new Intent(getContext(), SlowMotionActivity.class);
            // The first item with the same actionId wins, and 0 is used if none matches. Example:
            // a clicked id found at position 3 sends index 3.
            int current = 0;
            for (int i = 0; i != list.size(); i++) {
                if (list.get(i).actionId == clicked.actionId) {
                    current = i;
                    break;
                }
            }
            intent.putExtra("str_action_index", current);
            intent.putParcelableArrayListExtra("str_actions", list);
            startActivity(intent);
        }
    }

    /**
     * Creates the SoundManager on first use with this fragment as its callback. end.mp3 is loaded
     * from the audio dir, or downloaded first as type 2. Playback starts in onAllSoundsLoaded.
     */
    public final void playEndSound() {
        if (soundPlayer == null) {
            soundPlayer = SoundManager.create(this);
        }
        String endFile = FileUtils.getAudioDir() + "end.mp3";
        if (FileUtils.fileExists(endFile)) {
            soundPlayer.loadSound("end.mp3");
        } else {
            BaseApplication.executor.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            VideoDownloader dl =
                                    VideoDownloader.getInstance(TVCourseDetailFragment.this.getContext());
                            if (dl.downloadFile(2, "end.mp3")) {
                                // Read again here because onDestroy nulls soundPlayer; after that
                                // the downloaded sound is not loaded.
                                SoundManager player = soundPlayer;
                                if (player != null) {
                                    player.loadSound("end.mp3");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Attaches the BackgroundManager to the activity window and stores the screen size that
     * loadBanner uses to scale the banner.
     */
    public final void initWindowAndImage() {
        windowHelper = BackgroundManager.getInstance(getActivity());
        windowHelper.attach(getActivity().getWindow());

        defaultImage = getResources().getDrawable(DrawableRes.default_image);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public void onActionClicked(Action result) {
        if (result.getId() == 1) {
            // The click is tracked even when it is then ignored below.
            app.sessionTracker.trackEvent("tv_course_detail", "course_detail_button_clicked");
            if (courseDetail == null || downloadPending) return;
            if (!courseDetail.subscribable) return;

            // Without premium, firetvTrial 0 leads to the premium screen. The play label uses a
            // different condition (firetvTrial != 0).
            boolean locked = !app.hasPremium() && courseDetail.firetvTrial == 0;
            if (locked) {
                startActivity(new Intent(getActivity(), TVPremiumActivity.class));
                return;
            }

            // filesReady means either play now or download what is missing. waitingForDownload
            // means retry the config first. With neither set, a parse is still running and the
            // press does nothing.
            if (filesReady) {
                // Runs on its own; it does not block launching the player.
                refreshCourseProgress();
                if (areAllFilesReady()) {
                    String configPath = FileUtils.getConfigDir() + courseDetail.configFileName;
                    if (FileUtils.fileExists(configPath)) {
                        Intent intent = new Intent(getContext(), PlayerActivity.class);
                        intent.putExtra("course_detail", courseDetail);
                        intent.putExtra("str_course_count", completedCount + 1);
                        // Request code 1000 is the one onActivityResult and handler case 3 use.
                        startActivityForResult(intent, 1000);
                    } else {
                        dialogHelper.showToastResource(StringResourceIds.download_error);
                    }
                } else {
                    checkNetworkAndDownload();
                }
            } else if (waitingForDownload) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    dialogHelper.showToastResource(StringResourceIds.network_error);
                    return;
                }
                BaseApplication.executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                toggleDownloadState();
                            }
                        });
            }
        } else if (result.getId() == 2) {
            getActivity().onBackPressed();
        }
    }

    public final void refreshDetailRow() {
        detailsPresenter.refresh(courseDetail);
    }

    /**
     * Recomputes the play label from the intent's CourseItem and the premium state, then redraws
     * only that action. Example: firetvTrial 1 without premium shows tv_try. It does nothing until
     * the overview row and its actions exist.
     */
    public final void updateActionLabel() {
        if (rowsAdapter.size() == 0) return;
        ArrayObjectAdapter actionRow = (ArrayObjectAdapter) ((DetailsOverviewRow) rowsAdapter.get(0)).getActionsAdapter();
        if (actionRow.size() == 0) return;
        Action firstAction = (Action) actionRow.get(0);
        String label;
        CourseItem course =
                (CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course");
        if (course.firetvTrial != 0 && !app.hasPremium()) {
            label = getString(StringResourceIds.tv_try);
        } else {
            label = getString(StringResourceIds.fire_tv_course_play);
        }
        firstAction.setLabel1(label);
        actionRow.notifyItemRangeChanged(0, 1);
    }

    /**
     * Row 1 holds the exercise items. The first call adds it after the overview row from onCreate;
     * later calls refill the same adapter. A course with no sections still gets an empty row,
     * which keeps related courses at index 2.
     */
    public final void updateSectionRows() {
        if (courseDetail == null) return;

        if (rowsAdapter.size() <= 1 || rowsAdapter.get(1) == null) {
            ArrayObjectAdapter sectionAdapter = new ArrayObjectAdapter(new ItemPresenter());
            for (CourseSection section : courseDetail.sections) {
                for (ItemBatch batch : section.groups) {
                    for (ActionItem item : batch.entries) {
                        sectionAdapter.add(item);
                    }
                }
            }
            HeaderItem header =
                    new HeaderItem(0L, getString(StringResourceIds.course_detail_description));
            rowsAdapter.add(new ListRow(header, sectionAdapter));
        } else {
            ArrayObjectAdapter sectionAdapter =
                    (ArrayObjectAdapter) ((ListRow) rowsAdapter.get(1)).getAdapter();
            sectionAdapter.clear();
            for (CourseSection section : courseDetail.sections) {
                for (ItemBatch batch : section.groups) {
                    for (ActionItem item : batch.entries) {
                        sectionAdapter.add(item);
                    }
                }
            }
            sectionAdapter.notifyItemRangeChanged(0, sectionAdapter.size() - 1);
        }
    }

    /**
     * Maps DetailsOverviewRow and ListRow to their presenters and installs the adapter.
     * setupDetailRow needs rowsAdapter, and onCreate needs feedbackHelper, both created here.
     */
    public final void setupRowsAdapter() {
        detailsPresenter = new CourseDetailPresenter();
        feedbackHelper = new FeedbackHelper();
        FullWidthDetailsOverviewRowPresenter rowPresenter = new FullWidthDetailsOverviewRowPresenter(detailsPresenter, feedbackHelper);
        int shadowColor = getResources().getColor(ColorRes.tv_detail_shadow);
        rowPresenter.setBackgroundColor(shadowColor);
        rowPresenter.setInitialState(1);

        FullWidthDetailsOverviewSharedElementHelper transitionHelper = new FullWidthDetailsOverviewSharedElementHelper();
        transitionHelper.setSharedElementEnterTransition(getActivity(), "str_shared_element_name");
        rowPresenter.setListener(transitionHelper);
        rowPresenter.setParticipatingEntranceTransition(false);
        // Holds back the entrance transition until setupDetailRow's bitmap callback calls
        // startEntranceTransition.
        prepareEntranceTransition();
        rowPresenter.setOnActionClickedListener(this);

        ClassPresenterSelector selector = new ClassPresenterSelector();
        selector.addClassPresenter(DetailsOverviewRow.class, rowPresenter);
        selector.addClassPresenter(ListRow.class, new ListRowPresenter());
        rowsAdapter = new ArrayObjectAdapter(selector);
        setAdapter(rowsAdapter);
    }

    /**
     * Runs in onCreate, before courseDetail is loaded in the background, so it usually builds the
     * row from the intent's CourseItem. Action ids 1 and 2 are the ones onActionClicked handles.
     */
    public final void setupDetailRow() {
        if (courseDetail == null) {
            CourseItem course =
                    (CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course");
            final DetailsOverviewRow row = new DetailsOverviewRow(course);
            ImageManager.loadBitmapAsync(
                    this,
                    course.banner,
                    DrawableRes.default_image,
                    new ImageManager.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            row.setImageBitmap(TVCourseDetailFragment.this.getActivity(), bitmap);
                            TVCourseDetailFragment.this.startEntranceTransition();
                        }
                    });

            ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
            String playLabel;
            // Example: firetvTrial 1 without premium shows tv_try; trial 0 or premium shows the
            // play label.
            if (course.firetvTrial != 0 && !app.hasPremium()) {
                playLabel = getString(StringResourceIds.tv_try);
            } else {
                playLabel = getString(StringResourceIds.fire_tv_course_play);
            }
            actionAdapter.add(new Action(1L, playLabel));
            actionAdapter.add(new Action(2L, getString(StringResourceIds.tv_back)));
            row.setActionsAdapter(actionAdapter);
            rowsAdapter.add(row);
        } else {
            final DetailsOverviewRow row = new DetailsOverviewRow(courseDetail);
            ImageManager.loadBitmapAsync(
                    this,
                    courseDetail.banner,
                    DrawableRes.default_image,
                    new ImageManager.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            row.setImageBitmap(TVCourseDetailFragment.this.getActivity(), bitmap);
                            TVCourseDetailFragment.this.startEntranceTransition();
                        }
                    });

            ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();
            String playLabel;
            if (courseDetail.firetvTrial != 0 && !app.hasPremium()) {
                playLabel = getString(StringResourceIds.tv_try);
            } else {
                playLabel = getString(StringResourceIds.fire_tv_course_play);
            }
            actionAdapter.add(new Action(1L, playLabel));
            actionAdapter.add(new Action(2L, getString(StringResourceIds.tv_back)));
            row.setActionsAdapter(actionAdapter);
            rowsAdapter.add(row);
        }
    }

    /**
     * Row 2 holds related courses. It is skipped when there are none, added on the first call, and
     * refilled after that.
     */
    public final void setupRelatedCourses() {
        if (courseDetail == null || courseDetail.relativeCourses.size() == 0) {
            return;
        }
        if (rowsAdapter.size() <= 2 || rowsAdapter.get(2) == null) {
            ArrayObjectAdapter relatedAdapter = new ArrayObjectAdapter(new CardPresenter(app));
            for (CourseItem related : courseDetail.relativeCourses) {
                relatedAdapter.add(related);
            }
            HeaderItem header =
                    new HeaderItem(0L, getString(StringResourceIds.course_detail_related_courses));
            rowsAdapter.add(new ListRow(header, relatedAdapter));
        } else {
            ArrayObjectAdapter relatedAdapter =
                    (ArrayObjectAdapter) ((ListRow) rowsAdapter.get(2)).getAdapter();
            relatedAdapter.clear();
            for (CourseItem related : courseDetail.relativeCourses) {
                relatedAdapter.add(related);
            }
            relatedAdapter.notifyItemRangeChanged(0, relatedAdapter.size() - 1);
        }
    }

    /**
     * Loads the HD banner from the intent, scaled to the screen and falling back to defaultImage,
     * into the window background. onStop releases the BackgroundManager, so onStart calls this
     * again.
     */
    public final void loadBanner() {
        String bannerUrl = getActivity().getIntent().getStringExtra("str_banner_hd");
        ImageManager.loadIntoConsumer(
                this,
                windowHelper::setBitmap,
                bannerUrl,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels,
                defaultImage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cacheManager and dialogHelper are created only here, after onCreate, so they are null
        // before this runs.
        cacheManager = VideoDownloader.getInstance(app);
        dialogHelper = new AccountHelper(getActivity());
        loadCourseDetails();
        loadCourseRecord();
        loadCourseCount();
    }

    /**
     * Handles the player's result. On RESULT_OK it shows the hint, plays end.mp3 and saves the
     * exercise record on a worker; any other result clears the message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                feedbackHelper.showMessage(getString(StringResourceIds.feel_hint));
                playEndSound();
                int count = app.preferences.getFireTvCompleteCount();
                // Uses the count from before this completion. Example: stored 9 shows no guide and
                // becomes 10, so the next completion shows it.
                if (count % 10 == 0) {
                    dialogHelper.showCommentGuide();
                }
                app.preferences.setFireTvCompleteCount(count + 1);
                final CourseLog log = (CourseLog) data.getParcelableExtra("str_exercise_record");
                BaseApplication.executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // completedCount only grows when the record is saved; code 1 then
                                // refreshes the label.
                                if (app.dataStore.saveExerciseRecord(log)) {
                                    completedCount++;
                                    uiHandler.sendEmptyMessage(1);
                                }
                            }
                        });
                CourseItem courseItemExtra = (CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course");
                long id = courseItemExtra.id;
                String action = "courseid" + id + "done done";
                app.sessionTracker.trackEvent("result", action);
            } else {
                feedbackHelper.showMessage("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created first so workers started below can post to it; it is bound to
        // this thread.
        uiHandler = new MessageHandler(this);
        app = (BaseApplication) getActivity().getApplication();
        initWindowAndImage();
        // Must come before setupDetailRow, which adds to rowsAdapter.
        setupRowsAdapter();
        setupDetailRow();
        setOnItemViewClickedListener(this);

        CourseItem course =
                (CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course");
        long courseId = course.id;
        // Example: id 42 gives "course_detail_42", the key whose change loadCourseRecord's server
        // update signals.
        String detailKey = "course_detail" + "_" + courseId;

        DatabaseManager.registerObserver(detailKey, detailObserver);
        DatabaseManager.registerObserver("exercise_record", recordObserver);
        DatabaseManager.registerObserver("dummy_premium", premiumObserver);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // From API 33 the receiver is registered with an explicit exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(connectivityReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(connectivityReceiver, filter);
        }
        // feedbackHelper exists because setupRowsAdapter already ran.
        feedbackHelper.setEnabled(app.isPromoAvailable());
        String entryTrack =
                "coursepostion courseId" + courseId + "button pressed";
        app.sessionTracker.trackEvent("main", entryTrack);
        Bundle params = new Bundle();
        params.putLong("item_id", courseId);
        params.putString("item_name", ((CourseItem) getActivity().getIntent().getParcelableExtra("str_simple_course")).name);
        app.firebaseAnalytics.logEvent("course_detail", params);
        // The server call runs on the executor, not on this thread.
        BaseApplication.executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        app.serverApi.postEvent("course_detail", "course_id", courseId);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set first so a parse still running on a worker stops.
        destroyed = true;
        DatabaseManager.unregisterObserver(detailObserver);
        DatabaseManager.unregisterObserver(recordObserver);
        DatabaseManager.unregisterObserver(premiumObserver);
        getContext().unregisterReceiver(connectivityReceiver);
        if (detailTask != null && !detailTask.isCancelled()) {
            // Cancelling also makes onProgress return false from then on.
            detailTask.cancel(true);
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            // Nulled so the download started by playEndSound does not load into a released player.
            soundPlayer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        foreground = true;
        loadBanner();
    }

    @Override
    public void onStop() {
        windowHelper.release();
        super.onStop();
        foreground = false;
    }

    /**
     * Plays end.mp3 once the SoundManager reports its sounds loaded.
     */
    @Override
    public void onAllSoundsLoaded() {
        soundPlayer.play("end.mp3", SoundManager.volume, SoundManager.volume);
    }

    @Override
    public void onSoundLoadFailed(String path) {}

    @Override
    public void onItemClicked(
            Presenter.ViewHolder holder,
            Object item,
            RowPresenter.ViewHolder entry,
            Row row) {
        openItem(holder, item, entry, row);
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and drops messages once
     * it is gone. Codes are: 0 detail loaded, 1 label refresh, 2 progress, 3 download done with
     * all files present, 4 download or config failed, 5 server error text.
     */
    public static class MessageHandler extends Handler {
        public WeakReference<TVCourseDetailFragment> fragmentRef;

        public MessageHandler(TVCourseDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            TVCourseDetailFragment fragment = fragmentRef.get();
            if (fragment == null) return;

            switch (msg.what) {
                case 0:
                    fragment.refreshDetailRow();
                    fragment.updateSectionRows();
                    fragment.setupRelatedCourses();
                    break;
                case 1:
                    fragment.updateActionLabel();
                    break;
                case 2:
                    fragment.feedbackHelper.updateProgress(msg.arg1, msg.arg2);
                    break;
                case 3:
                    fragment.downloadPending = false;
                    Activity activity = fragment.getActivity();
                    // With no activity it returns before clearing detailTask or hiding progress.
                    if (activity == null) return;

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    fragment.detailTask = null;
                    fragment.feedbackHelper.hide();
                    if (fragment.foreground) {
                        Intent intent = new Intent(fragment.getContext(), PlayerActivity.class);
                        intent.putExtra("course_detail", fragment.courseDetail);
                        intent.putExtra("str_course_count", fragment.completedCount + 1);
                        fragment.startActivityForResult(intent, 1000);
                        fragment.dialogHelper.dismissDialog();
                    }
                    break;
                case 4:
                    fragment.downloadPending = false;
                    // Only a real download task shows progress and sets the screen-on flag, so
                    // config failures with no task just clear downloadPending.
                    if (fragment.detailTask != null && fragment.getActivity() != null) {
                        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        fragment.feedbackHelper.hide();
                    }
                    break;
                case 5:
                    // The text is shown only when the server sent a String.
                    if (!(msg.obj instanceof String)) return;

                    fragment.dialogHelper.showFragment(
                            fragment.getFragmentManager(),
                            ViewIds.details_fragment,
                            (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Builds one list of every media group and single item, the head video (type 1), the theme and
     * the background music (type 5), then hands it to the downloader. It must run after
     * parseSections, which fills sections, theme and headName.
     */
    public static class SectionDownloadTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<TVCourseDetailFragment> fragmentRef;

        public SectionDownloadTask(TVCourseDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public Void doInBackground(final Void... voids) {
            // Once fetched, the fragment is held strongly for the whole download.
            final TVCourseDetailFragment fragment = fragmentRef.get();
            if (fragment == null) return null;

            ArrayList<DownloadItem> downloadList = new ArrayList<>();
            for (Section section : fragment.sections) {
                for (ArrayList<? extends DownloadItem> group : section.mediaGroups) {
                    downloadList.addAll(group);
                }
                if (section.mediaItems.size() != 0) {
                    downloadList.addAll(section.mediaItems);
                }
            }

            if (!TextUtils.isEmpty(fragment.headName)) {
                DownloadItem head = new DownloadItem();
                head.splitName(fragment.headName);
                head.type = 1;
                head.localPath = FileUtils.getVideoDir() + fragment.headName;
                downloadList.add(head);
            }

            String bgmList = fragment.app.preferences.getBgmList();

            DownloadItem theme = new DownloadItem();
            theme.type = 5;
            theme.name = fragment.theme;
            theme.extension = "mp3";
            theme.localPath = FileUtils.getRootDir() + theme.getFullName();
            downloadList.add(theme);

            if (!TextUtils.isEmpty(bgmList)) {
                Map<String, Integer> sizeMap =
                        ResponseParser.parseConfigSizeMap(bgmList);
                for (Map.Entry<String, Integer> entry : sizeMap.entrySet()) {
                    // When the theme is also in the music map, the entry only supplies the theme's
                    // size, so the theme is not queued twice.
                    if (theme.name.equals(entry.getKey())) {
                        theme.size = entry.getValue().intValue();
                    } else {
                        DownloadItem bgm = new DownloadItem();
                        bgm.type = 5;
                        bgm.name = entry.getKey();
                        bgm.extension = "mp3";
                        bgm.localPath = FileUtils.getRootDir() + bgm.getFullName();
                        bgm.size = entry.getValue().intValue();
                        downloadList.add(bgm);
                    }
                }
            }

            fragment.cacheManager.download(
                    downloadList,
                    new ProgressListener() {
                        @Override
                        public boolean onProgress(int current, int total) {
                            // Progress is only reported after at least 5120 more units
                            if (current - fragment.progress < 5120) {
                                return !SectionDownloadTask.this.isCancelled();
                            }
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.arg1 = current;
                            msg.arg2 = total;
                            fragment.progress = current;
                            fragment.uiHandler.sendMessage(msg);
                            return !SectionDownloadTask.this.isCancelled();
                        }

                        @Override
                        public void onError(DownloadItem item) {
                            Message msg = Message.obtain();
                            // Posts code 4 with arg1 0.
                            msg.what = 4;
                            msg.arg1 = 0;
                            fragment.uiHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess() {
                            // Checks the disk again: code 3 opens the player, and code 4 is posted
                            // if any file is still missing.
                            fragment.uiHandler.sendEmptyMessage(
                                    fragment.areAllFilesReady() ? 3 : 4);
                        }
                    });
            return null;
        }
    }

    /**
     * Registered under course_detail_<id>; when it changes, the detail is reloaded and the config
     * checked again.
     */
    public ContentObserver detailObserver =
            new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    loadCourseDetails();
                }
            };

    /**
     * Registered under "exercise_record"; when it changes, the completed count is recounted.
     */
    public ContentObserver recordObserver =
            new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    loadCourseCount();
                }
            };

    /**
     * Registered under "dummy_premium"; it posts code 1 instead of changing the label directly.
     */
    public ContentObserver premiumObserver =
            new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    uiHandler.sendEmptyMessage(1);
                }
            };
}
