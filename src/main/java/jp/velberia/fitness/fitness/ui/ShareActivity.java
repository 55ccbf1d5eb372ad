/*
 * Builds a shareable photo card from one or two images the user picks, then sends it to Instagram,
 * Facebook or Twitter, or saves it to the device gallery. Tapping a photo slot stores that slot in
 * currentPhotoView and opens a picker. The camera or gallery result is decoded on the shared
 * executor and posted back through ShareHandler, which opens ImageTrimActivity; the trimmed result
 * is then loaded into the stored slot and sets its hasPhoto flag. The share buttons stay disabled
 * until the current mode has its photos: photo 1 in single mode, both photos in double mode. Each
 * share or save draws photoResultLayout into a bitmap. Actions stopped by a missing permission are
 * repeated from onPermissionGranted using their PERMISSION_ code.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.ShareSelectView;

import unnamed.NetworkUtils;
import unnamed.ColorRes;
import unnamed.AccountHelper;
import unnamed.DownloadItem;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Activity that holds both the photo slots and the share flow; it is its own click listener for
 * every tappable view and its own permission callback.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, BaseActivity.PermissionCallback {
    /**
     * Request codes for startActivityForResult. onActivityResult handles camera and gallery
     * results the same way and handles the trim result separately.
     */
    private static final int REQ_GALLERY = 1;
    private static final int REQ_CAMERA = 0;
    private static final int REQ_TRIM = 2;

    /**
     * Codes passed to askPermissions and handed back to onPermissionGranted, which repeats the
     * blocked action. PERMISSION_READ and PERMISSION_SAVE both lead to saveImageToGallery.
     */
    private static final int PERMISSION_GALLERY = 0;
    private static final int PERMISSION_CAMERA = 1;
    private static final int PERMISSION_READ = 2;
    private static final int PERMISSION_FACEBOOK = 3;
    private static final int PERMISSION_INSTAGRAM = 4;
    private static final int PERMISSION_TWITTER = 5;
    private static final int PERMISSION_SAVE = 8;

    /**
     * Broadcast actions the tweet composer reports upload outcomes with; uploadReceiver turns them
     * into toasts and tracking events.
     */
    private static final String ACTION_UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private static final String ACTION_UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";

    /**
     * True for the one-photo layout. It decides whether a trimmed photo 1 alone can enable
     * sharing, and it is passed to the trim screen as "is_single".
     */
    private boolean isSingle = true;
    /**
     * Set once a trimmed image is loaded into the matching slot or restored from saved state;
     * together with isSingle they decide the watermark and share button state.
     */
    private boolean hasPhoto1 = false;
    private boolean hasPhoto2 = false;
    /**
     * Written by the background decode in handleImageResult; filePath is passed to the trim screen
     * as "file_path" once the handler receives the success message.
     */
    private String photoTime;
    private String filePath;

    private ShareHandler handler;

    /**
     * Descriptors of the trimmed images, kept so they can be parcelled into the instance state and
     * drawn again after recreation.
     */
    private DownloadItem photo1Item = null;
    private DownloadItem photo2Item = null;

    private LinearLayout layout2;
    private ImageView watermarkView;
    private ImageView photo1View;
    private ImageView photo2View;
    private TextView text1View;
    private TextView text2View;
    private ShareSelectView singleSelectView;
    private ShareSelectView doubleSelectView;
    private FloatingActionButton instagramButton;
    private FloatingActionButton facebookButton;
    private FloatingActionButton twitterButton;

    /**
     * Slot the next picked image belongs to. It is set before the picker opens and compared by
     * identity with the two slot views when results come back.
     */
    private ImageView currentPhotoView;
    private RelativeLayout photoResultLayout;

    /**
     * Edge length in pixels used when decoding picked images, chosen from the screen width in
     * initViews.
     */
    private int imageSize;
    /**
     * Tallest caption height seen so far; the caption pre-draw listener only re-lays out the card
     * when the caption grows past it.
     */
    private int textHeight = 0;

    private AccountHelper uiHelper;
    private CallbackManager callbackManager;
    private ShareDialog facebookShareDialog;
    /**
     * Lets the photo 1 pre-draw listener reload photo1Item once after each mode change, not on
     * every frame.
     */
    private boolean needsReload = true;

    /**
     * Carries background decode results to the thread it was created on; onCreate creates it, so
     * that is the main thread. A message with what 0 carries the source Uri and opens the trim
     * screen; what 1 carries an error text to show. The activity is held through a WeakReference,
     * so a pending message does not keep a finished activity alive, and messages that arrive after
     * it is collected are dropped.
     */
    private static class ShareHandler extends Handler {
        private WeakReference activityRef;

        public ShareHandler(ShareActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The superclass dispatch runs first, then the switch below acts on the message code
            // itself.
            super.dispatchMessage(msg);
            ShareActivity activity = (ShareActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Both cases close the progress shown by handleImageResult before doing
                        // anything else.
                        activity.uiHelper.dismissAll();
                        Intent intent = new Intent(activity, ImageTrimActivity.class);
                        intent.putExtra("is_single", activity.isSingle);
                        intent.putExtra("file_path", activity.filePath);
                        // The photo date is read from the original Uri. It is shown under the slot
                        // being filled and also passed to the trim screen.
                        String time = ImageManager.getPhotoDate(activity, (Uri) msg.obj);
                        intent.putExtra("photo_time", time);
                        // Identity comparison against the two slots; if currentPhotoView is null,
                        // neither caption changes.
                        if (activity.currentPhotoView == activity.photo1View) {
                            activity.text1View.setText(time);
                        } else if (activity.currentPhotoView == activity.photo2View) {
                            activity.text2View.setText(time);
                        }
                        // The trimmed image comes back as REQ_TRIM in onActivityResult.
                        activity.startActivityForResult(intent, REQ_TRIM);
                        break;
                    case 1:
                        activity.uiHelper.dismissAll();
                        activity.uiHelper.showMessage((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so tweet upload outcomes are only
     * reported while this activity is alive.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPLOAD_SUCCESS.equals(intent.getAction())) {
                uiHelper.showToastResource(StringResourceIds.share_tw_success);
                app.sessionTracker.trackEvent("snsshare", "twshare success");
            } else if (ACTION_UPLOAD_FAILURE.equals(intent.getAction())) {
                uiHelper.showToastResource(StringResourceIds.share_tw_fail);
                app.sessionTracker.trackEvent("snsshare", "twshare failed");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_share);
        handler = new ShareHandler(this);
        uiHelper = new AccountHelper(this);
        facebookShareDialog = new ShareDialog(this);
        setPermissionCallback(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPLOAD_SUCCESS);
        intentFilter.addAction(ACTION_UPLOAD_FAILURE);
        // On Android 13 and later, a receiver registered at runtime must state its export flag;
        // older versions only offer the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, intentFilter);
        }
        // initViews runs after the handler, helper and share dialog exist, because it registers
        // the dialog callback and may reload saved photos.
        initViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.photo_share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(uploadReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save item asks for write storage here; when it is granted, onPermissionGranted runs
        // saveImageToGallery through PERMISSION_SAVE.
        if (id == ViewIds.action_save_photo) {
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveImageToGallery();
            } else {
                askPermissions(PERMISSION_SAVE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only filled slots are saved, each with its caption. The current slot is stored as 1 or 2
        // because views cannot be parcelled; initViews reads these keys back.
        outState.putBoolean("is_single", isSingle);
        if (photo1Item != null) {
            outState.putParcelable("viewPath1", photo1Item);
            outState.putString("text1", text1View.getText().toString());
        }
        if (photo2Item != null) {
            outState.putParcelable("viewPath2", photo2Item);
            outState.putString("text2", text2View.getText().toString());
        }
        if (currentPhotoView != null) {
            if (currentPhotoView == photo1View) {
                outState.putInt("current", 1);
            } else if (currentPhotoView == photo2View) {
                outState.putInt("current", 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager is given every result so the share dialog callback
        // registered in initViews can fire; this activity's own request codes are handled after
        // it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave the slot unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CAMERA:
                case REQ_GALLERY:
                    handleImageResult(data);
                    break;
                case REQ_TRIM:
                    DownloadItem downloadItem = new DownloadItem();
                    // Builds an item from the trimmed file's name and path; loadTaskWithFlags
                    // draws it into the slot chosen before the picker opened.
                    downloadItem.splitName(data.getStringExtra("trim_name"));
                    downloadItem.localPath = data.getStringExtra("trim_path");
                    downloadItem.type = 3;
                    ImageManager.loadTaskWithFlags(this, currentPhotoView, downloadItem, 0, 1);
                    if (currentPhotoView == photo1View) {
                        hasPhoto1 = true;
                        photo1Item = downloadItem;
                        // Photo 1 shows the watermark only in single mode; in double mode the
                        // watermark waits for photo 2.
                        if (isSingle) {
                            watermarkView.setVisibility(View.VISIBLE);
                        }
                    } else if (currentPhotoView == photo2View) {
                        hasPhoto2 = true;
                        photo2Item = downloadItem;
                        watermarkView.setVisibility(View.VISIBLE);
                    }
                    // For example, in double mode with only photo 1 trimmed, the buttons stay
                    // disabled until photo 2 arrives; in single mode they turn on at once. This
                    // branch only ever enables them.
                    if (isSingle && hasPhoto1) {
                        setShareButtonsEnabled(true);
                    } else if (hasPhoto1 && hasPhoto2) {
                        setShareButtonsEnabled(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The photo slots record which slot is being filled before opening
        // the picker, so later results know where to go.
        final int id = v.getId();
        if (id == ViewIds.share_single) {
            updateSelectMode(true);
        } else if (id == ViewIds.share_double) {
            updateSelectMode(false);
        } else if (id == ViewIds.share_photo_1) {
            currentPhotoView = photo1View;
            showPhotoPicker();
        } else if (id == ViewIds.share_photo_2) {
            currentPhotoView = photo2View;
            showPhotoPicker();
        } else if (id == ViewIds.share_ins) {
            shareToInstagram();
        } else if (id == ViewIds.share_fb) {
            shareToFacebook();
        } else if (id == ViewIds.share_twitter) {
            shareToTwitter();
        }
    }

    @Override
    public void onPermissionGranted(int request) {
        switch (request) {
            case PERMISSION_CAMERA:
                ImageManager.takePhoto(this, REQ_CAMERA);
                break;
            case PERMISSION_GALLERY:
                ImageManager.pickImage(this, REQ_GALLERY);
                break;
            case PERMISSION_READ:
                saveImageToGallery();
                break;
            case PERMISSION_FACEBOOK:
                shareToFacebook();
                break;
            case PERMISSION_INSTAGRAM:
                shareToInstagram();
                break;
            case PERMISSION_TWITTER:
                shareToTwitter();
                break;
            case PERMISSION_SAVE:
                saveImageToGallery();
                break;
        }
    }

    /**
     * Binds the views, makes both photo slots square, installs the pre-draw listeners and the
     * Facebook callback, and restores saved state before applying the selection mode.
     */
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        ((TextView) findViewById(ViewIds.title_text))
                .setText(getString(StringResourceIds.photo_share_activity_title));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final int screenWidth = NetworkUtils.getScreenWidth(this);
        // Height equals screen width, so each photo slot is a square as wide as the screen.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        // For example, a 1000 px wide screen falls in the middle range and decodes images at 720
        // px; any width of 1080 or more uses 1080.
        if (screenWidth < 720) {
            imageSize = 480;
        } else if (screenWidth < 1080) {
            imageSize = 720;
        } else {
            imageSize = 1080;
        }
        photoResultLayout = (RelativeLayout) findViewById(ViewIds.share_photo_result);
        layout2 = (LinearLayout) findViewById(ViewIds.share_layout_2);
        photo1View = (ImageView) findViewById(ViewIds.share_photo_1);
        photo2View = (ImageView) findViewById(ViewIds.share_photo_2);
        photo1View.setLayoutParams(params);
        photo1View.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Pre-draw runs before every frame. needsReload limits the reload to once after
                // updateSelectMode, and returning true lets the frame draw.
                if (photo1Item != null && needsReload) {
                    ImageManager.loadTaskWithFlags(ShareActivity.this, photo1View, photo1Item, 0, 1);
                    needsReload = false;
                }
                return true;
            }
        });
        photo2View.setLayoutParams(params);
        watermarkView = (ImageView) findViewById(ViewIds.water_mark);
        text1View = (TextView) findViewById(ViewIds.share_text_1);
        // Grow the result layout and move the watermark up when the caption gets taller
        text1View.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only growth causes a new layout. A shrinking caption keeps the old height, which
                // also stops the layout change from repeating on later pre-draw passes.
                if (textHeight < text1View.getHeight()) {
                    textHeight = text1View.getHeight();
                } else {
                    return true;
                }
                // Result height is caption plus square photo plus 16dp. For example, a 1080 px
                // screen, a 60 px caption and 16dp of 48 px give 1188 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, textHeight + screenWidth + NetworkUtils.dpToPx(ShareActivity.this, 16.0F));
                photoResultLayout.setLayoutParams(params);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The watermark sits 16dp from the right edge and 32dp plus the caption height
                // above the bottom, so it stays on the photo and not over the caption.
                params1.setMargins(0, 0, NetworkUtils.dpToPx(ShareActivity.this, 16.0F), NetworkUtils.dpToPx(ShareActivity.this, 32.0F) + textHeight);
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                watermarkView.setLayoutParams(params1);
                return true;
            }
        });
        text2View = (TextView) findViewById(ViewIds.share_text_2);
        singleSelectView = (ShareSelectView) findViewById(ViewIds.share_single);
        doubleSelectView = (ShareSelectView) findViewById(ViewIds.share_double);
        singleSelectView.setIsSingle(true);
        doubleSelectView.setIsSingle(false);
        instagramButton = (FloatingActionButton) findViewById(ViewIds.share_ins);
        facebookButton = (FloatingActionButton) findViewById(ViewIds.share_fb);
        twitterButton = (FloatingActionButton) findViewById(ViewIds.share_twitter);
        singleSelectView.setOnClickListener(this);
        doubleSelectView.setOnClickListener(this);
        photo1View.setOnClickListener(this);
        photo2View.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        // Buttons start disabled; updateSelectMode at the end enables them if the restored photos
        // allow it.
        setShareButtonsEnabled(false);
        callbackManager = CallbackManager.Factory.create();
        // Facebook share outcomes arrive here through callbackManager, which onActivityResult
        // feeds; each outcome is tracked, and success and error also show a toast.
        facebookShareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareResult) {
                app.sessionTracker.trackEvent("snsshare", "fbshare success");
                uiHelper.showToastResource(StringResourceIds.share_fb_success);
            }

            @Override
            public void onCancel() {
                app.sessionTracker.trackEvent("snsshare", "fbshare cancel");
            }

            @Override
            public void onError(FacebookException e) {
                app.sessionTracker.trackEvent("snsshare", "fbshare failed");
                uiHelper.showToastResource(StringResourceIds.share_fb_fail);
            }
        });
        // Restores the mode, the slots and captions that were saved, and the current slot. A
        // missing "current" key reads as 0 and leaves currentPhotoView null.
        if (savedInstanceState != null) {
            isSingle = savedInstanceState.getBoolean("is_single");
            if (savedInstanceState.getParcelable("viewPath1") != null) {
                photo1Item = savedInstanceState.getParcelable("viewPath1");
                ImageManager.loadTaskWithFlags(this, photo1View, photo1Item, 0, 1);
                hasPhoto1 = true;
            }
            if (savedInstanceState.getParcelable("viewPath2") != null) {
                photo2Item = savedInstanceState.getParcelable("viewPath2");
                ImageManager.loadTaskWithFlags(this, photo2View, photo2Item, 0, 1);
                hasPhoto2 = true;
            }
            if (savedInstanceState.getString("text1") != null) {
                text1View.setText(savedInstanceState.getString("text1"));
            }
            if (savedInstanceState.getString("text2") != null) {
                text2View.setText(savedInstanceState.getString("text2"));
            }
            if (savedInstanceState.getInt("current") == 1) {
                currentPhotoView = photo1View;
            } else if (savedInstanceState.getInt("current") == 2) {
                currentPhotoView = photo2View;
            }
        }
        // Runs on both fresh and restored starts, so the buttons, watermark and second slot match
        // the flags.
        updateSelectMode(isSingle);
    }

    private void setShareButtonsEnabled(boolean isEnable) {
        instagramButton.setEnabled(isEnable);
        facebookButton.setEnabled(isEnable);
        twitterButton.setEnabled(isEnable);
        // Single-state colour lists tint the buttons with the primary colour when enabled and the
        // disabled colour otherwise; they are rebuilt on every call.
        final ColorStateList enableList = new ColorStateList(new int[][]{new int[]{}}, new int[]{getResources().getColor(ColorRes.colorPrimary)});
        final ColorStateList disableList = new ColorStateList(new int[][]{new int[]{}}, new int[]{getResources().getColor(ColorRes.player_button_disabled)});
        instagramButton.setBackgroundTintList(isEnable ? enableList : disableList);
        facebookButton.setBackgroundTintList(isEnable ? enableList : disableList);
        twitterButton.setBackgroundTintList(isEnable ? enableList : disableList);
    }

    /**
     * Either the full or the lite Facebook app counts as installed.
     */
    private boolean isFacebookInstalled() {
        return isFacebookKatanaInstalled() || isFacebookLiteInstalled();
    }

    private boolean isFacebookKatanaInstalled() {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that becomes false.
        try {
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isFacebookLiteInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.facebook.lite", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isInstagramInstalled() {
        boolean isInstalled;
        // This check catches any Exception, so any lookup failure reads as not installed.
        try {
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            isInstalled = true;
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    private boolean isTwitterInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.twitter.android", 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decodes the picked or captured image off the main thread while a progress indicator shows,
     * then posts the outcome to ShareHandler.
     */
    private void handleImageResult(Intent data) {
        uiHelper.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // paths is an out parameter: on success, index 0 receives the file path and index
                // 1 a time text.
                final String[] paths = new String[2];
                Message message = Message.obtain();
                // The Uri is read here so the handler can later get the photo date from the
                // original source.
                Uri uri = ImageManager.getResultUri(data);
                if (ImageManager.handleImageResult(ShareActivity.this, data, imageSize, imageSize, paths)) {
                    // These fields are written on the worker thread; the handler reads filePath
                    // only after this message is delivered.
                    filePath = paths[0];
                    photoTime = paths[1];
                    Logger.log("ShareActivity", "Handle result ok: " + filePath);
                    message.what = 0;
                    message.obj = uri;
                } else {
                    message.what = 1;
                    message.obj = "Handle image error!";
                }
                // Both outcomes go through the handler so UI work happens on the main thread.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Each share checks the target app first, then the storage permission, and only then draws the
     * card. A missing permission is requested with its own code, so granting it repeats the same
     * share.
     */
    private void shareToInstagram() {
        if (isInstagramInstalled()) {
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // buildShareImageUri inserts a new gallery image on every call.
                shareIntent.putExtra(Intent.EXTRA_STREAM, buildShareImageUri());
                // Setting the package limits the chooser to the Instagram app.
                shareIntent.setPackage("com.instagram.android");
                startActivity(Intent.createChooser(shareIntent, getString(StringResourceIds.share_to)));
                app.sessionTracker.trackEvent("snsshare", "instagramshare start");
            } else {
                askPermissions(PERMISSION_INSTAGRAM, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            uiHelper.showToastResource(StringResourceIds.instagram_not_installed);
        }
    }

    private void shareToFacebook() {
        // canShow must report support for photo content and a Facebook app must be present;
        // otherwise the not-installed toast is shown.
        if (ShareDialog.canShow(SharePhotoContent.class) && isFacebookInstalled()) {
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(buildShareImageUri())
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                // The dialog's result returns through onActivityResult and the callback registered
                // in initViews.
                facebookShareDialog.show(content);
                app.sessionTracker.trackEvent("snsshare", "fbshare start");
            } else {
                askPermissions(PERMISSION_FACEBOOK, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            uiHelper.showToastResource(StringResourceIds.facebook_not_installed);
        }
    }

    private void shareToTwitter() {
        if (isTwitterInstalled()) {
            if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // course_info comes from the intent that started this activity; its first three
                // entries fill the tweet text template.
                String[] courseInfo = getIntent().getStringArrayExtra("course_info");
                new TweetComposer.Builder(this)
                        .text(this.getString(StringResourceIds.twitter_share_content, courseInfo[0], courseInfo[1], courseInfo[2]))
                        .image(buildShareImageUri())
                        .show();
                // The upload outcome is reported later through uploadReceiver.
                app.sessionTracker.trackEvent("snsshare", "twshare start");
            } else {
                askPermissions(PERMISSION_TWITTER, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            uiHelper.showToastResource(StringResourceIds.twitter_not_installed);
        }
    }

    /**
     * Draws the card into a new gallery image and makes it visible to the media scanner, or asks
     * for storage permission first.
     */
    private void saveImageToGallery() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The bitmap leaves out the 16dp bottom padding added by the caption listener. For
            // example, a 1188 px layout with 48 px of padding gives a 1140 px tall image.
            final Bitmap bitmap = Bitmap.createBitmap(photoResultLayout.getWidth(),
                    photoResultLayout.getHeight() - NetworkUtils.dpToPx(this, 16.0F),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Painting the layout background, or white when it has none, before drawing the layout
            // gives the image a solid backdrop.
            Drawable backgroundDrawable = photoResultLayout.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            photoResultLayout.draw(canvas);
            // insertImage returns a content Uri string, which is turned into a file path for the
            // media scanner.
            String resultImagePath = NetworkUtils.getFilePathFromUri(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, createImageFileName(), null)), this);
            // Scanning the new file makes it visible to gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[]{resultImagePath},
                    new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            uiHelper.showToastResource(StringResourceIds.save_photo_success);
        } else {
            askPermissions(PERMISSION_READ, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Draws the card the same way saveImageToGallery does and returns the MediaStore content Uri
     * of the inserted image, which the share intents and SDKs use.
     */
    private Uri buildShareImageUri() {
        final Bitmap bitmap = Bitmap.createBitmap(photoResultLayout.getWidth(),
                photoResultLayout.getHeight() - NetworkUtils.dpToPx(this, 16.0F),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = photoResultLayout.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        photoResultLayout.draw(canvas);
        return Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, createImageFileName(), null));
    }

    private String createImageFileName() {
        // The title is the image directory, a fixed prefix, the local time as yyyyMMddHHmmss, and
        // a .jpg suffix.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        return FileUtils.getImageDir() + "Fysta_share_" + timeStamp + ".jpg";
    }

    /**
     * Applies single or double mode: switches the selector views, hides the second slot in single
     * mode, and recalculates watermark and button state from the hasPhoto flags.
     */
    private void updateSelectMode(boolean isSingleMode) {
        isSingle = isSingleMode;
        if (isSingleMode) {
            singleSelectView.setEnable(true);
            doubleSelectView.setEnable(false);
            layout2.setVisibility(View.GONE);
            if (hasPhoto1) {
                watermarkView.setVisibility(View.VISIBLE);
                setShareButtonsEnabled(true);
            } else {
                watermarkView.setVisibility(View.GONE);
                setShareButtonsEnabled(false);
            }
        } else {
            singleSelectView.setEnable(false);
            doubleSelectView.setEnable(true);
            layout2.setVisibility(View.VISIBLE);
            // In double mode the watermark follows photo 2, while sharing needs both photos.
            if (hasPhoto2) {
                watermarkView.setVisibility(View.VISIBLE);
            } else {
                watermarkView.setVisibility(View.GONE);
            }
            if (hasPhoto1 && hasPhoto2) {
                setShareButtonsEnabled(true);
            } else {
                setShareButtonsEnabled(false);
            }
        }
        // Makes the photo 1 pre-draw listener reload its image once after the layout change.
        needsReload = true;
    }

    private void showPhotoPicker() {
        // The choice is matched by its displayed label, so the two labels passed at the end must
        // be the same strings compared in the callback.
        uiHelper.showSingleChoiceDialog(null, new AccountHelper.ChoiceCallback() {
            @Override
            public void onChoiceSelected(String s) {
                if (s.equals(getString(StringResourceIds.avatar_upload_album))) {
                    if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ImageManager.pickImage(ShareActivity.this, REQ_GALLERY);
                    } else {
                        askPermissions(PERMISSION_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else if (s.equals(getString(StringResourceIds.avatar_upload_camera))) {
                    // On Android 7 and later the camera path also needs write storage permission,
                    // while earlier versions ask only for the camera. Both branches use
                    // PERMISSION_CAMERA, so granting opens the camera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ImageManager.takePhoto(ShareActivity.this, REQ_CAMERA);
                        } else {
                            askPermissions(PERMISSION_CAMERA, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        if (hasPermission(Manifest.permission.CAMERA)) {
                            ImageManager.takePhoto(ShareActivity.this, REQ_CAMERA);
                        } else {
                            askPermissions(PERMISSION_CAMERA, Manifest.permission.CAMERA);
                        }
                    }
                }
            }
        }, 0, getString(StringResourceIds.avatar_upload_album), getString(StringResourceIds.avatar_upload_camera));
    }
}
