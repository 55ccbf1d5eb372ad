/*
 * Robolectric tests for sharing a workout result and for the gallery, full-screen viewer and crop
 * screens. Real JPEG files are written into the app's image dir by photo() and passed to the
 * screens as paths. MediaStoreProvider is registered under the media store authority, so images
 * that the share screen saves become cache files the test can count and measure. install()
 * registers a package so the share screen finds its target app. Each screen is built with
 * Robolectric and driven through clicks and direct onActivityResult or menu calls, with the looper
 * idled so that posted work finishes before the asserts.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.FileUtils;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/** Sharing a workout result, picking, viewing and cropping images. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndImageScreensTest extends AppTestBase {

    /**
     * Polls up to 100 times with 20 ms sleeps (about 2 s), idling the main looper each round, then
     * idles once more. It never reports a timeout, so callers assert the outcome afterwards.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a solid 400 x 300 JPEG into the app's image dir and returns its path. */
    private static String photo(String name) throws Exception {
        // The name is appended directly to the image dir string, so the dir string has to end with
        // a separator.
        File file = new File(FileUtils.getImageDir() + name);
        // Creates the dir first, since the output stream fails on a missing parent.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The device's media store on the host: each inserted image is a file in the cache dir. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps each content uri handed out to its backing file; the map size also drives the next
         * id.
         */
        final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // An empty map gives id 1 and file media1.jpg, and the next insert gives id 2 and
            // media2.jpg.
            Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(item, new File(getContext().getCacheDir(), "media" + (files.size() + 1) + ".jpg"));
            return item;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the mode string such as "w" or "r" into the flags that open() needs.
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column, with one row for a known uri and an empty cursor otherwise.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) {
                cursor.addRow(new Object[]{files.get(uri).getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one updated row for a known uri without storing the values.
            return files.containsKey(uri) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 only when an entry was actually removed.
            return files.remove(uri) == null ? 0 : 1;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /**
     * The package carries application info so the package manager treats it as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    @Test
    public void aWorkoutResultIsComposedSavedAndSharedWithOneAndTwoPhotos() throws Exception {
        // Storage permissions are granted up front so the save path runs without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.twitter.android");
        // Registering under MediaStore.AUTHORITY routes the app's media inserts to this provider.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(context(), ShareActivity.class).putExtra("course_info", new String[]{"Core", "10", "80"});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        activity.findViewById(ViewIds.share_photo_1).performClick();
        // Request code 2 with trim_path and trim_name imitates the crop screen's result for the
        // first photo slot.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("trim_path", photo("a_trim.jpg")).putExtra("trim_name", "a_trim.jpg"));
        ShadowLooper.idleMainLooper();
        activity.findViewById(ViewIds.share_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The share intent targets the installed package, carries the course name in its text and
        // carries an image stream.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("Core"));
        assertNotNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.onOptionsItemSelected(new RoboMenuItem(ViewIds.action_save_photo));
        assertEquals(activity.getString(StringResourceIds.save_photo_success), ShadowToast.getTextOfLatestToast());
        // The save action leaves two entries in the fake store, and each file must hold data.
        assertEquals(2, media.files.size());
        for (File saved : media.files.values()) {
            assertTrue(saved.length() > 0);
        }

        // Switches to the two-photo layout and fills the second slot the same way.
        activity.findViewById(ViewIds.share_double).performClick();
        activity.findViewById(ViewIds.share_photo_2).performClick();
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("trim_path", photo("b_trim.jpg")).putExtra("trim_name", "b_trim.jpg"));
        ShadowLooper.idleMainLooper();
        // 0 is View.VISIBLE: the watermark shows in the two-photo layout.
        assertEquals(0, activity.findViewById(ViewIds.water_mark).getVisibility());
        activity.findViewById(ViewIds.share_fb).performClick();
        // The Facebook share is only checked to run without throwing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imagesArePickedFromAlbums() {
        // The paths need not exist, because the screen returns the preselection as it is.
        ArrayList<String> preselected = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        Intent intent = new Intent(context(), GalleryActivity.class).putStringArrayListExtra("str_images", preselected);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The confirm handler is called directly, with no menu item.
        activity.onMenuItemClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(preselected, shadowOf(activity).getResultIntent().getStringArrayListExtra("str_images"));
    }

    @Test
    public void imagesAreShownFullScreenFromTheGivenIndex() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo("c.jpg"), photo("d.jpg"), photo("e.jpg")));
        Intent intent = new Intent(context(), ImageDetailActivity.class).putStringArrayListExtra("str_images", paths)
                .putExtra("str_local", true).putExtra("str_index", 2);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(ViewIds.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void anImageIsCroppedToItsFrame() throws Exception {
        Intent intent = new Intent(context(), ImageTrimActivity.class).putExtra("file_path", photo("f.jpg"))
                .putExtra("is_single", true).putExtra("photo_time", "2024/05/01").putExtra("str_is_profile", false);
        // visible() lays out the views before the crop is confirmed.
        ImageTrimActivity activity = Robolectric.buildActivity(ImageTrimActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(ViewIds.trim_confirm).performClick();
        // The screen finishes only after the crop is written, so waitUntil polls for that.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(new File(result.getStringExtra("trim_path")).exists());
        // The default of true means a missing extra would fail here, so the false value must be
        // echoed back.
        assertEquals(false, result.getBooleanExtra("str_is_profile", true));
        assertTrue(result.getStringExtra("trim_name").endsWith("_trim.jpg"));
    }
}
