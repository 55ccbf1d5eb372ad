/*
 * Loads images into ImageViews through Glide, fetches missing files in the background, and
 * decodes, crops and saves picked or captured photos. displayImage is the hub: it draws a file
 * that already exists, or it shows a placeholder and, once beginLoading claims the item's name in
 * loadingPaths, submits an ImageLoadTask. Callers asking for the same name in the meantime can
 * park a weak RefreshListener in callbackMap, which dispatchRefresh drains on the main thread.
 * pickImage and takePhoto store their target in currentPhotoUri, which getResultUri and
 * handleImageResult fall back on.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.velberia.fitness.fitness.BaseApplication;

public abstract class ImageManager {
    private static final String TAG = "ImageManager";

    /** Where a loaded bitmap came from. */
    public enum LoadSource { MEMORY, DISK, NETWORK }
    /**
     * Holds the names of items whose download is in progress. beginLoading and removeLoading
     * change it only while holding this list's monitor, so a name is added at most once between a
     * claim and its release.
     */
    public static final ArrayList loadingPaths = new ArrayList<>();
    /**
     * Maps an item name to an ArrayList of WeakReference<RefreshListener> waiting for that
     * download. registerListener and dispatchRefresh change it only while holding the ImageManager
     * class lock.
     */
    public static final HashMap callbackMap = new HashMap<>();
    /**
     * Holds the file or MediaStore URI prepared by the last pickImage or takePhoto call. It is a
     * single static slot, so only the most recent request's target is kept.
     */
    public static Uri currentPhotoUri;

    /**
     * Shows downloadItem with loadMode 0 and type 0 and passes refreshListener through. Because
     * the style is 0, ImageLoadTask skips its PNG rewrite.
     */
    public static void loadTaskWithRefreshListener(Activity activity,
            ImageView imageView,
            DownloadItem downloadItem,
            int drawableId,
            RefreshListener refreshListener) {
        displayImage(activity, imageView, downloadItem, drawableId, 0, refreshListener, 0);
    }

    /**
     * Draws the resource drawableId, center-cropped or fitted, without disk caching. Nothing
     * happens for a null context. For an Activity context, nothing happens when the view is null
     * or the activity is finishing or destroyed. A non-Activity context skips those checks.
     */
    public static void loadPlaceholder(Context context,
            ImageView imageView,
            int drawableId,
            boolean cropCenter) {
        if (context == null) return;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (imageView == null || activity.isFinishing() || activity.isDestroyed()) return;
        }
        RequestManager requestManager = Glide.with(context);
        if (cropCenter) {
            requestManager
                    .load(drawableId)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        } else {
            requestManager
                    .load(drawableId)
                    .asBitmap()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    /**
     * Passes 0 as loadImageWithOptions' loadMode and this method's loadMode argument as its type.
     * That type chooses between parseNameFromUrl and setupName and becomes ImageLoadTask's style.
     */
    public static DownloadItem loadImage(Activity activity,
            ImageView imageView,
            String imagePath,
            int drawableId,
            int loadMode) {
        return loadImageWithOptions(activity, imageView, imagePath, drawableId, 0, null, loadMode, true);
    }

    /**
     * Builds a type 3 item for imagePath and shows it through displayImage, which ignores any
     * other type. With type 0 the name comes from parseNameFromUrl, otherwise from setupName. The
     * returned item lets the caller track the same name later.
     */
    public static DownloadItem loadImageWithOptions(Activity activity,
            ImageView imageView,
            String imagePath,
            int drawableId,
            int loadMode,
            RefreshListener refreshListener,
            int type,
            boolean suffixOnly) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.type = 3;
        downloadItem.url = imagePath;
        if (type == 0) {
            downloadItem.parseNameFromUrl();
        } else {
            downloadItem.setupName(type, suffixOnly);
        }
        // localPath is the image directory plus the full name. Two calls whose URLs yield the same
        // name therefore share one file and one loadingPaths entry.
        downloadItem.localPath = FileUtils.getImageDir() + downloadItem.getFullName();
        // loadMode | 2 is passed on, so displayImage's flag-2 branch draws through
        // CircleTransformation unless the flag-1 branch, which is tested first, applies.
        displayImage(activity, imageView, downloadItem, drawableId, loadMode | 2, refreshListener, type);
        return downloadItem;
    }

    /**
     * Works like loadImage with loadMode 0, but forwards refreshListener and an explicit type.
     */
    public static DownloadItem loadImageWithListener(Activity activity,
            ImageView imageView,
            String imagePath,
            int drawableId,
            RefreshListener refreshListener,
            int type) {
        return loadImageWithOptions(activity, imageView, imagePath, drawableId, 0, refreshListener, type, true);
    }

    /**
     * Decodes bitmapPath as ARGB_8888, caches the source on disk and hands the bitmap to
     * bitmapConsumer, with loadingDrawable as the placeholder. override with Integer.MIN_VALUE,
     * Glide's SIZE_ORIGINAL value, asks for the source's own dimensions. Nothing loads when the
     * fragment has no activity.
     */
    public static void loadIntoConsumer(Fragment fragment,
            final BitmapConsumer bitmapConsumer,
            String bitmapPath,
            int targetWidth,
            int targetHeight,
            Drawable loadingDrawable) {
        if (fragment.getActivity() == null) return;
        Glide.with(fragment.getActivity())
                .load(bitmapPath)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .placeholder(loadingDrawable)
                .into(new SimpleTarget<Bitmap>(targetWidth, targetHeight) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        handleBitmap(bitmap, transition);
                    }

                    public void handleBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        bitmapConsumer.onBitmapReady(bitmap);
                    }
                });
    }

    /**
     * Center-crops bitmapPath into imageView and uses drawableId both while loading and on error.
     */
    public static void loadPathInto(Context context,
            String bitmapPath,
            int drawableId,
            ImageView imageView) {
        Glide.with(context)
                .load(bitmapPath)
                .asBitmap()
                .centerCrop()
                .placeholder(drawableId)
                .error(drawableId)
                .into(imageView);
    }

    /**
     * Center-crops bitmapPath without animation and passes the result to bitmapCallback, which may
     * be null. Only onResourceReady forwards the bitmap, so a failed load never reaches the
     * callback.
     */
    public static void loadBitmapAsync(Fragment fragment,
            String bitmapPath,
            int errorDrawableId,
            final BitmapCallback bitmapCallback) {
        if (fragment.getActivity() == null) return;
        Glide.with(fragment.getActivity())
                .load(bitmapPath)
                .asBitmap()
                .centerCrop()
                .error(errorDrawableId)
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        handleBitmap(bitmap, transition);
                    }

                    public void handleBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        if (bitmapCallback != null) bitmapCallback.onBitmapLoaded(bitmap);
                    }
                });
    }

    /**
     * Calls the RequestManager's onStart here and its onStop in pauseRequests directly. In Glide
     * these resume and pause the requests tied to that context.
     */
    public static void resumeRequests(Context context) {
        Glide.with(context).onStart();
    }

    public static void pauseRequests(Context context) {
        Glide.with(context).onStop();
    }

    /**
     * Skips null and already recycled bitmaps, so a second call on the same bitmap does nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Notifies each listener parked for imageName except refreshListener, which ImageLoadTask
     * passes because ImageRefreshRunnable already calls it. Listeners whose weak reference was
     * cleared are skipped. The calls are posted to the main looper, so they run on the UI thread
     * even when ImageLoadTask calls this from its executor thread.
     */
    public static void dispatchRefresh(final String imageName, final RefreshListener refreshListener) {
        synchronized (ImageManager.class) {
            final ArrayList refs = (ArrayList) ImageManager.callbackMap.get(imageName);
            if (refs != null) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                for (Object obj : refs) {
                                    RefreshListener listener = (RefreshListener) ((WeakReference) obj).get();
                                    if (listener != null && refreshListener != listener) {
                                        listener.onImageRefreshed(imageName);
                                    }
                                }
                            }
                        });
                // The entry is removed while the lock is still held. A registerListener arriving
                // later therefore starts a fresh list, and the posted runnable iterates a list
                // that registerListener no longer reaches.
                ImageManager.callbackMap.remove(imageName);
            }
        }
    }

    /**
     * Releases a name claimed by beginLoading. Removing a name that is absent does nothing.
     */
    public static void removeLoading(String imageName) {
        synchronized (loadingPaths) {
            loadingPaths.remove(imageName);
        }
    }

    /**
     * Resolves a picked image URI to a filesystem path and returns null when no branch yields one.
     * Document URIs are dispatched by authority. Other content URIs go through queryDataColumn,
     * except those of the photos content authority, whose last path segment is returned. File URIs
     * give their own path.
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        String path = null;
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A document id such as "primary:DCIM/a.jpg" becomes the external storage
                // directory plus "/DCIM/a.jpg". Ids for any other volume leave path null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // The downloads document id must parse as a long, because Long.valueOf throws
                // otherwise. It is appended to the public downloads URI, and that row's _data
                // column is read.
                path = queryDataColumn(
                        activity,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId)),
                        null,
                        null);
            } else if (isMediaDocument(uri)) {
                // A media id such as "image:42" selects the images collection and queries it with
                // _id = 42.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                path = queryDataColumn(activity, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = isGooglePhotosUri(uri) ? uri.getLastPathSegment() : queryDataColumn(activity, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Creates the image directory if needed and records a timestamped .png file URI in
     * currentPhotoUri, then opens a GET_CONTENT chooser for images. handleImageResult falls back
     * on that URI only when the result intent has no data.
     */
    public static void pickImage(Activity activity, int requestCode) {
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(FileUtils.getImageDir() + fileName);
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            Logger.error(TAG, "#handleImageResult: mkdirs failed: " + fileName);
            return;
        }
        currentPhotoUri = Uri.fromFile(file);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.putExtra("output", currentPhotoUri);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Prepares a timestamped .png path in the image directory and starts the camera with it as the
     * output target. The result is read back later through currentPhotoUri.
     */
    public static void takePhoto(Activity activity, int requestCode) {
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(FileUtils.getImageDir() + fileName);
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            Logger.error(TAG, "#handleImageResult: mkdirs failed: " + fileName);
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("_data", file.getAbsolutePath());
            currentPhotoUri = activity.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            currentPhotoUri = Uri.fromFile(file);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", currentPhotoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Crops the width by height rectangle at (startX, startY) out of the image at filePath,
     * transforms it by matrix, and writes it as JPEG quality 90 to a new timestamped _trim.jpg
     * file. On success, outputInfo (which needs at least two slots) receives the absolute path and
     * the file name. The translation below also changes the caller's matrix.
     */
    public static boolean trimBitmap(String filePath,
            int startX,
            int startY,
            int width,
            int height,
            Matrix matrix,
            String[] outputInfo) {
        boolean success = false;
        String fileName = System.currentTimeMillis() + "_trim.jpg";
        File outputFile = new File(FileUtils.getImageDir() + fileName);
        if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
            Logger.error(TAG, "#trimBitmap: mkdirs failed: " + fileName);
            return false;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // On a 1000-pixel-wide bitmap, startX 900 with width 200 gives cropX 900 and width
            // 100. startX -20 gives cropX 0, and width stays as asked unless it runs past the
            // right edge.
            int cropX = startX < 0 ? 0 : startX;
            int cropY = startY < 0 ? 0 : startY;
            if (cropX + width > bitmap.getWidth()) {
                width = bitmap.getWidth() - cropX;
            }
            if (cropY + height > bitmap.getHeight()) {
                height = bitmap.getHeight() - cropY;
            }
            // Shift by the part of the requested origin that lies outside the bitmap
            matrix.postTranslate(startX - cropX, startY - cropY);
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, width, height, matrix, true);
            if (croppedBitmap != null) {
                FileOutputStream fos = new FileOutputStream(outputFile);
                try {
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } finally {
                    fos.close();
                }
                recycleBitmap(croppedBitmap);
                outputInfo[0] = outputFile.getAbsolutePath();
                outputInfo[1] = fileName;
                success = true;
            } else {
                Logger.error(TAG, "#trimBitmap: make bitmap failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block hands filePath to FileUtils.deleteIfInRoot whether the crop
            // succeeded, failed or threw.
            FileUtils.deleteIfInRoot(filePath);
        }
        return success;
    }

    /**
     * Returns the live map itself, the same object that registerListener and dispatchRefresh
     * change.
     */
    public static HashMap getCallbackMap() {
        return callbackMap;
    }

    /**
     * Same as decodeBitmap. ImageLoadTask uses it for its 480 by 480 circular rewrite.
     */
    public static Bitmap decodeBitmapFromPath(String bitmapPath,
            int targetWidth,
            int targetHeight,
            boolean createCircle) {
        return decodeBitmap(bitmapPath, targetWidth, targetHeight, createCircle);
    }

    /**
     * ImageLoadTask calls this and the next two wrappers: releaseBitmap recycles, notifyRefresh
     * dispatches to parked listeners, and finishLoading releases the loading claim.
     */
    public static void releaseBitmap(Bitmap bitmap) {
        recycleBitmap(bitmap);
    }

    public static void notifyRefresh(String imageName, RefreshListener refreshListener) {
        dispatchRefresh(imageName, refreshListener);
    }

    public static void finishLoading(String imageName) {
        removeLoading(imageName);
    }

    /**
     * Adds a weak listener reference to the list for imageName, creating the list on first use.
     * Nothing stops the same reference from being added twice, and it would then be notified
     * twice.
     */
    public static void registerListener(String imageName, WeakReference listenerRef) {
        synchronized (ImageManager.class) {
            if (ImageManager.callbackMap.containsKey(imageName)) {
                ((ArrayList) ImageManager.callbackMap.get(imageName)).add(listenerRef);
            } else {
                ArrayList<WeakReference> callbacks = new ArrayList<>();
                callbacks.add(listenerRef);
                ImageManager.callbackMap.put(imageName, callbacks);
            }
        }
    }

    /**
     * Claims imageName under the list's monitor: it adds the name and returns true when the name
     * is absent, and returns false when a load already holds it. displayImage submits an
     * ImageLoadTask only after a true result, so at most one download per name runs until
     * finishLoading.
     */
    public static boolean beginLoading(String imageName) {
        synchronized (loadingPaths) {
            if (loadingPaths.contains(imageName)) {
                return false;
            }
            loadingPaths.add(imageName);
            return true;
        }
    }

    public static Bitmap decodeBitmap(String bitmapPath,
            int targetWidth,
            int targetHeight,
            boolean createCircle) {
        return decodeBitmapInternal(null, true, bitmapPath, null, targetWidth, targetHeight, createCircle);
    }

    /**
     * Decodes from a file when fromFile is true, otherwise from uri through the context's content
     * resolver. A bounds-only pass reads the source size. A second pass decodes with a
     * power-of-two inSampleSize, and one createBitmap then applies the remaining scale and any
     * EXIF rotation. Returns null on bad input, a missing file, any exception or OutOfMemoryError.
     */
    public static Bitmap decodeBitmapInternal(Context context,
            boolean fromFile,
            String filePath,
            Uri uri,
            int targetWidth,
            int targetHeight,
            boolean createCircle) {
        Matrix matrix;
        // A file decode needs a non-empty path, and a URI decode needs both context and uri.
        if (fromFile && TextUtils.isEmpty(filePath) || !fromFile && (context == null || uri == null)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the
            // size is known before committing memory.
            options.inJustDecodeBounds = true;
            if (fromFile) {
                if (!new File(filePath).exists()) {
                    return null;
                }
                BitmapFactory.decodeFile(filePath, options);
            } else {
                InputStream is = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            }
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;

            float scale = 1.0F;
            boolean needsTransform = false;
            // Scaling happens only when both sides exceed the target. The larger ratio is kept so
            // the result still covers the target. For example, a 4000 by 3000 source with target
            // 480 by 480 gives ratios 0.12 and 0.16, so scale is 0.16.
            if (srcWidth > targetWidth && srcHeight > targetHeight) {
                float scaleX = targetWidth / (float) srcWidth;
                float scaleY = targetHeight / (float) srcHeight;
                scale = Math.max(scaleX, scaleY);
                needsTransform = true;
            }
            matrix = new Matrix();
            if (fromFile) {
                // EXIF orientations 3, 6 and 8 rotate the image by 180, 90 and 270 degrees, and
                // any rotation forces the transform pass even at scale 1. URI decodes skip this
                // step.
                int orientation = new ExifInterface(filePath).getAttributeInt("Orientation", 1);
                Logger.debug(TAG, "orientation = " + orientation);
                if (orientation == 3) {
                    matrix.postRotate(180.0F);
                    needsTransform = true;
                } else if (orientation == 6) {
                    matrix.postRotate(90.0F);
                    needsTransform = true;
                } else if (orientation == 8) {
                    matrix.postRotate(270.0F);
                    needsTransform = true;
                }
            }
            Bitmap originalBitmap = null;
            if (needsTransform) {
                options = new BitmapFactory.Options();
                // Continuing the example, 1 / 0.16 = 6.25, so inSampleSize is 4 and the decode
                // comes out at 1000 by 750.
                options.inSampleSize = calcInSampleSize(scale);
                if (fromFile) {
                    originalBitmap = BitmapFactory.decodeFile(filePath, options);
                } else {
                    InputStream is = context.getContentResolver().openInputStream(uri);
                    originalBitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                }
                // The leftover factor 0.16 × 4 = 0.64 takes 1000 by 750 to 640 by 480. With equal
                // x and y factors, applying the scale after the rotation does not change the final
                // size.
                matrix.postScale(scale * options.inSampleSize, scale * options.inSampleSize);
                Bitmap scaledBitmap = Bitmap.createBitmap(
                        originalBitmap, 0, 0,
                        originalBitmap.getWidth(),
                        originalBitmap.getHeight(),
                        matrix, true);
                // createBitmap can return its source unchanged, so the original is recycled only
                // when a new bitmap was made.
                if (scaledBitmap != originalBitmap) {
                    recycleBitmap(originalBitmap);
                }
                originalBitmap = scaledBitmap;
            } else if (fromFile) {
                originalBitmap = BitmapFactory.decodeFile(filePath);
            } else {
                InputStream is = context.getContentResolver().openInputStream(uri);
                originalBitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            // Builds a square circular crop. An opaque white circle whose diameter is the shorter
            // side is drawn in the centre. SRC_IN then paints the bitmap only inside that circle,
            // and the centred square is cut out.
            if (createCircle) {
                int bitmapWidth = originalBitmap.getWidth();
                int bitmapHeight = originalBitmap.getHeight();
                int size = Math.min(bitmapWidth, bitmapHeight);
                Bitmap circularBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Rect srcRect;
                Rect dstRect;
                RectF rectF;
                float radius;
                int offset = 0;
                if (bitmapWidth > bitmapHeight) {
                    // For 640 by 480, offset is 80, the circle spans x 80 to 560 with radius 240,
                    // and the final square is 480 by 480 starting at x 80.
                    offset = (bitmapWidth - bitmapHeight) / 2;
                    srcRect = new Rect(offset, 0, bitmapWidth - offset, bitmapHeight);
                    dstRect = new Rect(offset, 0, bitmapWidth - offset, bitmapHeight);
                    radius = bitmapHeight / 2;
                    rectF = new RectF(offset, 0.0F, bitmapWidth - offset, bitmapHeight);
                } else {
                    offset = (bitmapHeight - bitmapWidth) / 2;
                    srcRect = new Rect(0, offset, bitmapWidth, bitmapHeight - offset);
                    dstRect = new Rect(0, offset, bitmapWidth, bitmapHeight - offset);
                    radius = bitmapWidth / 2;
                    rectF = new RectF(0.0F, offset, bitmapWidth, bitmapHeight - offset);
                }
                Canvas canvas = new Canvas(circularBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(-1);
                canvas.drawRoundRect(rectF, radius, radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(originalBitmap, srcRect, dstRect, paint);
                recycleBitmap(originalBitmap);
                if (bitmapWidth > bitmapHeight) {
                    circularBitmap = Bitmap.createBitmap(circularBitmap, offset, 0, size, size);
                } else {
                    circularBitmap = Bitmap.createBitmap(circularBitmap, 0, offset, size, size);
                }
                originalBitmap = circularBitmap;
            }
            return originalBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * URI variant of decodeBitmap. No EXIF rotation is applied on this path.
     */
    public static Bitmap decodeUriBitmap(Context context,
            Uri uri,
            int targetWidth,
            int targetHeight,
            boolean createCircle) {
        return decodeBitmapInternal(context, false, null, uri, targetWidth, targetHeight, createCircle);
    }

    /**
     * Reads the _data column of the first matching row. It returns null when the query gives no
     * cursor or no rows, and getColumnIndexOrThrow throws if the provider lacks that column. The
     * cursor is closed in every case.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = null;
        try {
            Object columnValue = null;
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                columnValue = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return (String) columnValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rows are ordered by newest photo, so each album's first row gives its cover. A row is added
     * only when albums.contains, which uses KeyedEntry.equals, finds no equal entry. The count
     * query matches by display name, so buckets sharing a name share a count.
     */
    public static ArrayList loadAlbums(Context context) {
        String[] projection = {"bucket_id", "bucket_display_name", "_data"};
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        ArrayList albums = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                KeyedEntry album = new KeyedEntry();
                // key holds the bucket id, label the bucket name and description the first row's
                // image path. index, set below, holds the count.
                album.key = cursor.getInt(0);
                album.label = cursor.getString(1);
                album.description = cursor.getString(2);
                if (!albums.contains(album)) {
                    String[] columns = {"_data", "_id"};
                    // This count query runs only for an album not yet in the list, so one query is
                    // made per distinct album, not per image.
                    Cursor countCursor = context.getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "bucket_display_name = ?",
                                    new String[]{String.valueOf(album.label)}, "datetaken DESC");
                    if (countCursor != null) {
                        album.index = countCursor.getCount();
                        countCursor.close();
                    }
                    albums.add(album);
                }
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * Returns the _data paths of images whose bucket display name equals albumName, newest first
     * by date taken. The list is empty when nothing matches or the query returns no cursor.
     */
    public static ArrayList loadAlbumImages(Context context, String albumName) {
        String[] projection = {"_data", "_id"};
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?",
                        new String[]{String.valueOf(albumName)}, "datetaken DESC");
        ArrayList imagePaths = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int i = 0; i != cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    imagePaths.add(cursor.getString(cursor.getColumnIndex("_data")).toString());
                }
            }
            cursor.close();
        }
        return imagePaths;
    }

    /**
     * Returns the largest power of two not above the truncated 1 / scale. Scale 0.3 gives 3.33,
     * truncated to 3, so the result is 2. Scale 0.1 gives 8, and any scale of 1 or more gives 1.
     * BitmapFactory rounds an inSampleSize that is not a power of two down to one.
     */
    public static int calcInSampleSize(float scale) {
        int inSampleSize = (int) (1.0F / scale);
        if (inSampleSize <= 1) {
            return 1;
        }
        int result = 1;
        while (result * 2 <= inSampleSize) {
            result *= 2;
        }
        return result;
    }

    /**
     * Prefers the result intent's data URI and falls back to currentPhotoUri, which is null if no
     * pick or capture was ever prepared.
     */
    public static Uri getResultUri(Intent intent) {
        if (intent != null && intent.getData() != null) {
            return intent.getData();
        }
        return currentPhotoUri;
    }

    /**
     * Formats the date a photo was taken. It uses EXIF DateTime if the file has one, else the
     * MediaStore date_added, else the current time, because calendar starts at now. English
     * locales get the "MMM dd yyyy" pattern. Other locales join year, month and day with the
     * year_unite, unite and day_unite strings.
     */
    public static String getPhotoDate(Context context, Uri photoUri) {
        String dateString = "";
        Calendar calendar = Calendar.getInstance();
        try {
            Cursor cursor = null;
            String[] columns = new String[]{"_data"};
            cursor = context.getContentResolver().query(photoUri, columns, null, null, null);
            String filePath = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }
            if (!TextUtils.isEmpty(filePath)) {
                ExifInterface exifInterface = new ExifInterface(filePath);
                String exifDate = exifInterface.getAttribute("DateTime");
                if (TextUtils.isEmpty(exifDate)) {
                    columns = new String[]{"date_added"};
                    cursor = context.getContentResolver().query(photoUri, columns, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // date_added is stored in seconds, so it is multiplied by 1000 to get
                            // milliseconds.
                            calendar.setTimeInMillis(Long.parseLong(cursor.getString(0)) * 1000L);
                        }
                        cursor.close();
                    }
                } else {
                    // EXIF DateTime separates the date parts with colons, which this pattern
                    // matches.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                    calendar.setTime(simpleDateFormat.parse(exifDate));
                }
            }
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (language.equals("en")) {
                SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                dateString = format.format(calendar.getTime());
            } else {
                SimpleDateFormat monthFormat = new SimpleDateFormat("M", Locale.ENGLISH);
                SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.ENGLISH);
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
                dateString = yearFormat.format(calendar.getTime()) + context.getString(StringResourceIds.year_unite);
                dateString = dateString + monthFormat.format(calendar.getTime()) + context.getString(StringResourceIds.unite);
                dateString = dateString + dayFormat.format(calendar.getTime()) + context.getString(StringResourceIds.day_unite);
            }
        } catch (Exception e) {
            // Any exception prints its trace, and dateString is returned as it stood: empty if
            // formatting had not started.
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Turns a pick or capture result into a downscaled JPEG at quality 90 in a new timestamped
     * file in the image directory. Gallery3d provider URIs are decoded through the content
     * resolver. Other URIs are first resolved to a path. outputInfo gets the absolute path and
     * file name only when this returns true, and each failure leaves it untouched.
     */
    public static boolean handleImageResult(Activity activity,
            Intent intent,
            int maxWidth,
            int maxHeight,
            String[] outputInfo) {
        Uri uri = null;
        if (intent != null && intent.getData() != null) {
            uri = intent.getData();
        } else {
            uri = currentPhotoUri;
        }
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            Logger.error(TAG, "#handleImageResult: uri is null!");
            return false;
        }
        Logger.info(TAG, "#handleImageResult: uri is " + uri.toString());

        String fileName = System.currentTimeMillis() + ".jpg";
        File outputFile = new File(FileUtils.getImageDir() + fileName);
        if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
            Logger.error(TAG, "#handleImageResult: mkdirs failed: " + fileName);
            return false;
        }
        String outputPath = outputFile.getAbsolutePath();
        boolean success = false;
        try {
            // The com.android.gallery3d authority is rewritten to the other gallery3d authority
            // tested next, so one branch handles both.
            if (uri.toString().startsWith("content://com.android.gallery3d.provider")) {
                uri = Uri.parse(uri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                Bitmap bitmap = decodeUriBitmap(activity, uri, maxWidth, maxHeight, false);
                if (bitmap == null) {
                    Logger.error(TAG, "#handleImageResult: make little bitmap failed");
                    success = false;
                } else {
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    } finally {
                        fos.close();
                    }
                    recycleBitmap(bitmap);
                    success = true;
                }
            } else {
                String inputPath = null;
                // With the str_local_file extra set, the URI string itself is used as the input
                // path.
                if (intent != null && intent.getBooleanExtra("str_local_file", false)) {
                    inputPath = uri.toString();
                } else {
                    inputPath = getPathFromUri(activity, uri);
                }
                if (inputPath == null || !FileUtils.fileExists(inputPath)) {
                    Logger.error(TAG, "#handleImageResult: input path is " + inputPath);
                    success = false;
                } else {
                    // The decode only shrinks while still covering maxWidth by maxHeight, so the
                    // saved image can exceed them in one dimension. For example, 4000 by 3000 with
                    // 480 by 480 gives 640 by 480.
                    Bitmap bitmap = decodeBitmap(inputPath, maxWidth, maxHeight, false);
                    if (bitmap == null) {
                        Logger.error(TAG, "#handleImageResult: make little bitmap failed");
                        success = false;
                    } else {
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        } finally {
                            fos.close();
                        }
                        recycleBitmap(bitmap);
                        success = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (success) {
            outputInfo[0] = outputPath;
            outputInfo[1] = fileName;
        }
        return success;
    }

    /**
     * getPathFromUri uses these authority checks to choose how a document or content URI is
     * resolved.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * With scaleDown set, an image taller than 480 pixels loads at 180 / height of the target
     * size, so a 960-pixel-tall image gives 0.1875. Nothing happens when the activity is null,
     * finishing or destroyed, and disk caching is off.
     */
    public static void loadScaledImage(Activity activity,
            ImageView imageView,
            String imagePath,
            int drawableId,
            boolean scaleDown,
            boolean cropCenter) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            float scale = 1.0F;
            if (scaleDown) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                int imageHeight = options.outHeight;
                if (imageHeight > 480) {
                    scale = 180.0F / imageHeight;
                }
            }
            if (cropCenter) {
                Glide.with(activity)
                        .load(imagePath)
                        .asBitmap()
                        .sizeMultiplier(scale)
                        .centerCrop()
                        .placeholder(drawableId)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                Glide.with(activity)
                        .load(imagePath)
                        .asBitmap()
                        .sizeMultiplier(scale)
                        .fitCenter()
                        .placeholder(drawableId)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }
        }
    }

    /**
     * This and the next two overloads call displayImage with type 0, so ImageLoadTask never
     * rewrites the file. They differ only in loadMode and refreshListener.
     */
    public static void loadTask(Activity activity,
            ImageView imageView,
            DownloadItem downloadItem,
            int drawableId) {
        displayImage(activity, imageView, downloadItem, drawableId, 0, null, 0);
    }

    public static void loadTaskWithFlags(Activity activity,
            ImageView imageView,
            DownloadItem downloadItem,
            int drawableId,
            int loadMode) {
        displayImage(activity, imageView, downloadItem, drawableId, loadMode, null, 0);
    }

    public static void loadTaskWithListener(Activity activity,
            ImageView imageView,
            DownloadItem downloadItem,
            int drawableId,
            int loadMode,
            RefreshListener refreshListener) {
        displayImage(activity, imageView, downloadItem, drawableId, loadMode, refreshListener, 0);
    }

    /**
     * Draws a type 3 item's local file into imageView when the file exists. Otherwise it shows a
     * center-cropped placeholder and starts at most one background download per name. While a
     * download is pending, glide_tag on the view carries the item's name, so ImageLoadTask can
     * tell whether the view still wants this image.
     */
    public static void displayImage(Activity activity,
            ImageView imageView,
            DownloadItem downloadItem,
            int drawableId,
            int loadMode,
            RefreshListener refreshListener,
            int type) {
        if (activity == null
                || imageView == null
                || activity.isFinishing()
                || 3 != downloadItem.type
                || activity.isDestroyed()) {
            return;
        }
        Context applicationContext = activity.getApplicationContext();
        RequestManager requestManager = Glide.with(activity);
        // The tag is written only when it is empty. A view still tagged with an earlier pending
        // name keeps that name, and ImageLoadTask redraws only when the tag equals its own item's
        // name.
        if (imageView.getTag(ViewIds.glide_tag) == null) {
            imageView.setTag(ViewIds.glide_tag, downloadItem.name);
        }
        // Without a local path nothing can be drawn or downloaded. The tag is cleared, and the
        // placeholder is center-cropped when flag 1 is set.
        if (downloadItem.localPath == null || downloadItem.localPath.length() == 0) {
            imageView.setTag(ViewIds.glide_tag, null);
            loadPlaceholder(activity, imageView, drawableId, NetworkUtils.hasFlag(loadMode, 1));
            return;
        }
        // A missing file, or a name already being loaded, shows a center-cropped placeholder. A
        // download is attempted only when the item has a URL.
        if (!FileUtils.fileExists(downloadItem.localPath) || loadingPaths.contains(downloadItem.name)) {
            loadPlaceholder(activity, imageView, drawableId, true);
            if (downloadItem.url != null && downloadItem.url.length() != 0) {
                WeakReference listenerRef = new WeakReference(refreshListener);
                boolean needRefreshFlag = NetworkUtils.hasFlag(loadMode, 8);
                // Losing the claim means a download for this name is already running. With flag 8
                // the listener is parked in callbackMap, so dispatchRefresh calls it when that
                // download finishes.
                if (!beginLoading(downloadItem.name)) {
                    if (needRefreshFlag) {
                        registerListener(downloadItem.name, listenerRef);
                    }
                    return;
                }
                WeakReference activityRef = new WeakReference(activity);
                WeakReference imageViewRef = new WeakReference(imageView);
                // The task gets the application context for downloading and only weak references
                // to the activity and view.
                BaseApplication.executor.execute(new ImageLoadTask(
                        downloadItem,
                        applicationContext,
                        type,
                        imageViewRef,
                        loadMode,
                        activityRef,
                        drawableId,
                        listenerRef));
            }
            return;
        }
        // The file is ready, so the pending-name tag is cleared.
        imageView.setTag(ViewIds.glide_tag, null);
        float scale = 1.0F;
        // With flag 16, an image taller than 180 pixels loads at 180 / height of the target size,
        // so a 720-pixel-tall image gives 0.25, and the transformed result is cached on disk.
        // Otherwise disk caching is off.
        if (NetworkUtils.hasFlag(loadMode, 16)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(downloadItem.localPath, options);
            int imageHeight = options.outHeight;
            if (imageHeight > 180) {
                scale = 180.0F / imageHeight;
            }
        }
        // Flag 32 removes the placeholder by passing resource 0.
        if (NetworkUtils.hasFlag(loadMode, 32)) {
            drawableId = 0;
        }
        // Flag 1 wins over flag 2. Flag 1 center-crops, flag 2 fits and applies
        // CircleTransformation, and otherwise the image is plainly fitted. A listener that
        // implements FadeMarker drops the fade-in in the center-crop and plain-fit branches.
        if (NetworkUtils.hasFlag(loadMode, 1)) {
            if (refreshListener instanceof FadeMarker) {
                requestManager
                        .load(downloadItem.localPath)
                        .asBitmap()
                        .sizeMultiplier(scale)
                        .centerCrop()
                        .placeholder(drawableId)
                        .diskCacheStrategy(NetworkUtils.hasFlag(loadMode, 16) ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                        .into(imageView);
            } else {
                requestManager
                        .load(downloadItem.localPath)
                        .asBitmap()
                        .sizeMultiplier(scale)
                        .centerCrop()
                        .animate(android.R.anim.fade_in)
                        .placeholder(drawableId)
                        .diskCacheStrategy(NetworkUtils.hasFlag(loadMode, 16) ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                        .into(imageView);
            }
        } else if (NetworkUtils.hasFlag(loadMode, 2)) {
            requestManager
                    .load(downloadItem.localPath)
                    .asBitmap()
                    .sizeMultiplier(scale)
                    .fitCenter()
                    .transform(new CircleTransformation(activity))
                    .placeholder(drawableId)
                    .diskCacheStrategy(NetworkUtils.hasFlag(loadMode, 16) ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                    .into(imageView);
        } else if (refreshListener instanceof FadeMarker) {
            requestManager
                    .load(downloadItem.localPath)
                    .asBitmap()
                    .sizeMultiplier(scale)
                    .fitCenter()
                    .placeholder(drawableId)
                    .diskCacheStrategy(NetworkUtils.hasFlag(loadMode, 16) ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                    .into(imageView);
        } else {
            requestManager
                    .load(downloadItem.localPath)
                    .asBitmap()
                    .sizeMultiplier(scale)
                    .fitCenter()
                    .animate(android.R.anim.fade_in)
                    .placeholder(drawableId)
                    .diskCacheStrategy(NetworkUtils.hasFlag(loadMode, 16) ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Receives the item name after a downloaded image has been redrawn, always on the UI thread.
     */
    public interface RefreshListener {
        void onImageRefreshed(String imageName);
    }

    public interface BitmapConsumer {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Marks a RefreshListener whose images are drawn without the fade-in.
     */
    public interface FadeMarker {
    }
}
