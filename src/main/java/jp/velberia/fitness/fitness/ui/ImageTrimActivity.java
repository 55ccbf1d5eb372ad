/*
 * Lets the user crop the image named by the file_path extra and returns the cropped file to the
 * caller. TrimView reports its frame through onPreDraw, which passes it to ZoomImageView. On
 * confirm, trimImage reads the crop values and image matrix from ZoomImageView, crops on
 * BaseApplication.executor, and finishes on the UI thread with RESULT_OK and the output path and
 * name. Toolbar navigation and the back key both return RESULT_CANCELED.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.TrimView;
import jp.velberia.fitness.fitness.lib.fview.ZoomImageView;

import unnamed.AccountHelper;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ViewIds;

public class ImageTrimActivity extends BaseActivity implements View.OnClickListener, TrimView.PreDrawCallback {

    /**
     * Shared by setupViews, onPreDraw and the background crop runnable, which reads its crop
     * values and matrix off the UI thread.
     */
    private ZoomImageView zoomImageView;
    /**
     * Progress is shown when a crop starts and dismissed on both the success and the failure path,
     * always through runOnUiThread.
     */
    private AccountHelper loadingDialog;
    private String filePath;
    /**
     * The default true is overwritten in onCreate from is_single, which also defaults to true,
     * before setupViews passes it to TrimView.
     */
    private boolean isSingle = true;

    private void setupViews() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the toolbar reports a cancel, the same result as onBackPressed,
                // so the caller never sees RESULT_OK without trim_path.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(getIntent().getStringExtra("photo_time"));

        zoomImageView = findViewById(ViewIds.zoom_image);
        TrimView trimView = findViewById(ViewIds.trim_view);
        FloatingActionButton confirmButton = findViewById(ViewIds.trim_confirm);
        confirmButton.setOnClickListener(this);

        trimView.setIsSingle(isSingle);
        // Once registered, each frame TrimView prepares reaches onPreDraw, which keeps
        // ZoomImageView's border in step with the overlay.
        trimView.setPreDraw(this);
        zoomImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.trim_confirm) {
            trimImage();
        }
    }

    /**
     * The crop runs on the shared executor so the UI thread stays free while the progress dialog
     * shows. Views and the result are touched only inside the runOnUiThread blocks.
     */
    private void trimImage() {
        loadingDialog.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run () {
                // Two slots for trimBitmap's output. The array is effectively final, so the UI
                // runnable below can read it after trimBitmap returns.
                String[] results = new String[2];
                int[] cropValues = new int[4];
                // Fills the four crop values in the order trimBitmap takes them, before the
                // image matrix is read.
                zoomImageView.setCropValues(cropValues);
                if (ImageManager.trimBitmap(filePath, cropValues[0], cropValues[1],
                        cropValues[2], cropValues[3], zoomImageView.getImageMatrix(), results)) {
                    // trimBitmap writes the output path into results[0] and its name into
                    // results[1].
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            loadingDialog.dismissAll();
                            Intent intent = new Intent();
                            // Hands back the caller's str_is_profile flag, defaulting to true, so
                            // the caller gets the same flag it sent along with the trimmed file.
                            intent.putExtra("str_is_profile", getIntent().getBooleanExtra("str_is_profile", true));
                            intent.putExtra("trim_path", results[0]);
                            intent.putExtra("trim_name", results[1]);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    // On failure only the dialog is dismissed. The activity stays open, so the
                    // user can adjust the frame and confirm again.
                    Logger.error("ImageTrimActivity", "Trim photo failed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            loadingDialog.dismissAll();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_image_trim);
        // Both extras are read before setupViews, because it passes isSingle to TrimView and
        // decodes filePath. loadingDialog must also exist before any confirm click.
        isSingle = getIntent().getBooleanExtra("is_single", true);
        filePath = getIntent().getStringExtra("file_path");
        loadingDialog = new AccountHelper(this);
        setupViews();
    }

    /**
     * Called by TrimView with its current frame rectangle, which ZoomImageView stores as the crop
     * border.
     */
    @Override
    public void onPreDraw(RectF border) {
        zoomImageView.setBorder(border);
    }
}
