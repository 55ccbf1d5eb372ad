/*
 * Common base for the app's activities. onCreate caches the BaseApplication, colours the
 * navigation bar black and, when the launch intent marks a notification event, records a push,
 * deeplink and local notification event through the session tracker. Subclasses request
 * permissions with askPermissions and register one PermissionCallback; onRequestPermissionsResult
 * checks the grants for each known request code and calls the callback only when they succeed.
 * Image loading is resumed in onStart and paused in onStop.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ColorRes;
import unnamed.ImageManager;
import unnamed.Logger;
import unnamed.PopupItem;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    public BaseApplication app;
    /**
     * A single slot: setting a new callback replaces the old one, and while it is null grants are
     * only logged.
     */
    public PermissionCallback permissionCallback;

    public static interface PermissionCallback {
        public void onPermissionGranted(int requestCode);
    }

    public boolean hasPermission(String name) {
        // Below API 23 permissions are granted at install time, so this returns true there without
        // a check.
        return Build.VERSION.SDK_INT < 23 ||
                ContextCompat.checkSelfPermission(this, name)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public void askPermissions(int requestCode, String... names) {
        ActivityCompat.requestPermissions(this, names, requestCode);
    }

    public void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    public boolean shouldShowRationale(String name) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication)getApplication();
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(ColorRes.black));

        Intent intent = getIntent();
        if (intent.getBooleanExtra("notification_event", false))
        {
            // Defaults to true, so an intent without from_notification is counted as a push.
            boolean isFromPush = intent.getBooleanExtra("from_notification", true);
            String notificationMsg = intent.getStringExtra("notification_message");
            if (isFromPush)
            {
                app.sessionTracker.trackEvent("notifaction",
                        "pushnotifaction " + notificationMsg + " clicked");
            }
            else
            {
                // The deeplink path reads popup_info from the intent and logs its targetId
                // together with the url extra.
                PopupItem item = intent.getParcelableExtra("popup_info");
                app.sessionTracker.trackEvent("deeplink", "deeplink"
                        + intent.getStringExtra("url") + " to courseid" + item.targetId);
            }

            // Independent of the push or deeplink event above, types 15 and 14 add a local
            // notification event.
            int type = intent.getIntExtra("notification_type", 0);
            switch (type)
            {
                case 15:
                    app.sessionTracker.trackEvent("localnotification",
                            "localnotification workout clicked");
                    break;
                case 14:
                    app.sessionTracker.trackEvent("localnotification",
                            "localnotification login clicked");
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 0 and 8 share the storage check, 1 is camera, 7 location and 6 phone state; any
        // other code goes to the superclass.
        switch (requestCode)
        {
            case 0 :
            case 8 :
                // The length check covers an empty result array, which is what arrives when the
                // request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Logger.info("BaseActivity", "Request sdcard permission OK!");
                    if (permissionCallback != null)
                    {
                        permissionCallback.onPermissionGranted(requestCode);
                    }
                }
                else
                    Logger.warn("BaseActivity", "Request sdcard permission failed!");
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= 24)
                {
                    // From API 24 the camera request needs the first two results granted; below
                    // that only the first one is checked.
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    {
                        Logger.info("BaseActivity", "Request camera permission OK!");
                        if (permissionCallback != null)
                        {
                            permissionCallback.onPermissionGranted(requestCode);
                        }
                    }
                    else
                        Logger.warn("BaseActivity", "Request camera permission failed!");
                }
                else
                {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        Logger.info("BaseActivity", "Request camera permission OK!");
                        if (permissionCallback != null)
                        {
                            permissionCallback.onPermissionGranted(requestCode);
                        }
                    }
                    else
                        Logger.warn("BaseActivity", "Request camera permission failed!");
                }
                break;
            case 7 :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Logger.info("BaseActivity", "Request location permission OK!");
                    if (permissionCallback != null)
                    {
                        permissionCallback.onPermissionGranted(requestCode);
                    }
                }
                else
                {
                    Logger.warn("BaseActivity", "Request location permission failed!");
                }
                break;
            case 6 :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Logger.info("BaseActivity", "Request phone state permission OK!");
                    if (permissionCallback != null)
                    {
                        permissionCallback.onPermissionGranted(requestCode);
                    }
                }
                else
                    Logger.warn("BaseActivity", "Request phone state permission failed!");
                break;
            default :
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the pause in onStop, so image requests run only while the activity is
        // visible.
        ImageManager.resumeRequests(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ImageManager.pauseRequests(this);
    }
}
