/*
 * Lets the user pick images from device storage: it first lists the albums, then shows a chosen
 * album's images in a four-column grid, and returns the chosen paths to the caller. Each load
 * checks the read-storage permission, runs the query on the shared executor and posts the result
 * to GalleryHandler. The handler switches the adapter between folder and image mode and rebuilds
 * the layout on the main thread. loadCount tags each request so that only the newest result is
 * applied. The mode and album name survive recreation through the saved state, and paths passed in
 * under "str_images" are preselected in their given order.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.GalleryRecycleView;

import unnamed.AnimRes;
import unnamed.AccountHelper;
import unnamed.GalleryAdapter;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.MenuRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class GalleryActivity extends BaseActivity implements BaseActivity.PermissionCallback, GalleryAdapter.FolderSelectListener, Toolbar.OnMenuItemClickListener {

    // FIELD DECLARATIONS ----------------------------------------------------------------------------------------------

    private GalleryAdapter adapter;
    /**
     * Created in onCreate before initViews runs, because initViews may start a load whose worker
     * posts through this handler.
     */
    private GalleryHandler handler;
    /**
     * The album shown in grid mode. onFolderSelected sets it, and it is restored from
     * "folder_name". It is also used again by onPermissionGranted and by the saved state.
     */
    private String folderName;
    // Counts the loads asked for; only the latest one's result is shown.
    private int loadCount;
    private GalleryRecycleView galleryList;
    /**
     * Shows the permission hint dialog whose OK button leads to the app settings.
     */
    private AccountHelper dialogHelper;

    // PRIVATE METHODS -------------------------------------------------------------------------------------------------

    private void openAppSettings(DialogInterface dialogInterface, int id) {
        // Opens the system details screen for this app so the user can grant the storage
        // permission there. It is used as the OK action of the hint dialog, which appears when
        // shouldShowRationale reports true.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Loads the album list. Without the read-storage permission it either shows the settings hint
     * or asks for the permission with code 0, and onPermissionGranted then retries. Either way
     * nothing is loaded on this call.
     */
    private void loadImagesFromStorage() {
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (shouldShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                dialogHelper.showOkMessage(getString(StringResourceIds.permission_hint), this::openAppSettings);
            } else {
                askPermissions(0, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return;
        }
        // The album query runs on the executor. Message 0 hands the folders (arg1 1) and the
        // load's number (arg2) to the handler, which sets the adapter data and the views on the
        // main thread.
        final int load = ++loadCount;
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(0, 1, load, ImageManager.loadAlbums(GalleryActivity.this)).sendToTarget();
            }
        });
    }

    /**
     * Loads one album's images with the same permission handling as loadImagesFromStorage, but the
     * result is posted with arg1 0 so the handler switches to grid mode. A null or empty name
     * returns at once, before any permission prompt.
     */
    private void loadFolder(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (shouldShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                dialogHelper.showOkMessage(getString(StringResourceIds.permission_hint), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
            } else {
                askPermissions(0, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return;
        }
        // Each request takes the next number. For example, after an album list load numbered 2,
        // tapping a folder makes loadCount 3. If load 2 finishes afterwards, the handler sees 2 !=
        // 3 and drops it.
        final int load = ++loadCount;
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // folderName here is the captured parameter, not the field. The two hold the same
                // value only when the call came through onFolderSelected or used the field itself.
                handler.obtainMessage(0, 0, load, ImageManager.loadAlbumImages(GalleryActivity.this, folderName)).sendToTarget();
            }
        });
    }

    /**
     * Back from the image grid returns to the album list by reloading it. Back from the album list
     * finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private void handleBack() {
        if (adapter.getShowFolders()) {
            finish();
        } else {
            loadImagesFromStorage();
        }
    }

    private void initViews(Bundle savedInstanceState) {
        TextView tv = findViewById(ViewIds.title_text);
        tv.setText(StringResourceIds.gallery_title);

        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });

        galleryList = findViewById(ViewIds.image_list);
        adapter = new GalleryAdapter(this, this);
        // After recreation, the saved mode and album decide which branch runs below. On a first
        // start the adapter's initial mode decides it, and folderName stays null.
        if (savedInstanceState != null) {
            adapter.setShowFolders(savedInstanceState.getBoolean("show_folder"));
            folderName = savedInstanceState.getString("folder_name");
        }
        // The layout is set for the current mode right away, so the view matches before data
        // arrives. The handler sets it again once the load completes.
        if (adapter.getShowFolders()) {
            galleryList.setLayoutManager(new LinearLayoutManager(this));
            galleryList.setLayoutAnimation(null);
            loadImagesFromStorage();
        } else {
            galleryList.setLayoutManager(new GridLayoutManager(this, 4));
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, AnimRes.anim_grid);
            galleryList.setLayoutAnimation(animationController);
            loadFolder(folderName);
        }
        galleryList.setAdapter(adapter);

        Intent intent = this.getIntent();
        ArrayList<String> selectedImages = intent.getStringArrayListExtra("str_images");
        // Paths from the caller are marked as selected, and each gets its 1-based position. For
        // example, [a, b] gives a=1 and b=2. A path listed twice keeps its later position.
        if (selectedImages != null && selectedImages.size() != 0) {
            adapter.setSelectedPaths(selectedImages);
            HashMap<String, Integer> selectionOrder = new HashMap<>();
            for (int i = 0; i != selectedImages.size(); i++) {
                selectionOrder.put(selectedImages.get(i), i + 1);
            }
            adapter.setSelectionOrder(selectionOrder);
        }
    }

    // CALLBACKS -------------------------------------------------------------------------------------------------------

    @Override
    public void onFolderSelected (String folderName) {
        // The name is stored before loading so that back navigation, the saved state and a
        // permission retry all refer to the chosen album.
        this.folderName = folderName;
        loadFolder(folderName);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onPermissionGranted(int code) {
        // Only code 0 retries, which is the code both loads request with. The retry reloads
        // whichever mode the adapter is currently in.
        if(code == 0) {
            if (adapter.getShowFolders()) {
                loadImagesFromStorage();
            } else {
                loadFolder(folderName);
            }
        }
    }

    // OVERRIDDEN METHODS ----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_gallery);
        handler = new GalleryHandler(this);
        dialogHelper = new AccountHelper(this);
        initViews(savedInstanceState);
        setPermissionCallback(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones initViews reads back from savedInstanceState.
        outState.putBoolean("show_folder", adapter.getShowFolders());
        outState.putString("folder_name", folderName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuRes.weight_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any toolbar item confirms the pick. The adapter's selected paths go back under
        // "str_images", the same key used for preselection, with RESULT_OK.
        Intent intent = new Intent();
        ArrayList<String> selected = adapter.getSelectedItems();
        intent.putExtra("str_images", selected);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    // HANDLER ---------------------------------------------------------------------------------------------------------

    private static class GalleryHandler extends Handler {
        /**
         * Held weakly so a message still queued does not keep a destroyed activity alive. If the
         * activity is gone, the message is ignored.
         */
        private final WeakReference activityRef;

        GalleryHandler(GalleryActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the switch below applies the result. Message 0 is
            // the only code handled here.
            super.dispatchMessage(msg);
            GalleryActivity activity = (GalleryActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // msg.obj holds the folders (arg1 1) or a folder's images (arg1 0). A
                        // load that a later one replaced is dropped. The mode switches with the
                        // data, so the layout is rebuilt: a list for folders, a 4-column grid
                        // with animation for images.
                        if (msg.arg2 != activity.loadCount) {
                            break;
                        }
                        if (msg.arg1 == 1) {
                            activity.adapter.setFolders((ArrayList) msg.obj);
                        } else {
                            activity.adapter.setImages((ArrayList) msg.obj);
                        }
                        // The mode always follows the kind of data just received, so a folder tap
                        // and a back press both switch the screen here, not where the load began.
                        activity.adapter.setShowFolders(msg.arg1 == 1);
                        activity.galleryList.setLayoutManager(activity.adapter.getShowFolders() ? new LinearLayoutManager(activity) :
                                new GridLayoutManager(activity, 4));
                        activity.galleryList.setLayoutAnimation(
                                activity.adapter.getShowFolders() ? null : AnimationUtils.loadLayoutAnimation(activity, AnimRes.anim_grid)
                        );
                        activity.adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
