/*
 * Shows a web page chosen by the integer "page_id" extra: fixed terms, privacy and OAuth pages, or
 * a caller-supplied URL for 100. The screen is locked to landscape with the toolbar hidden when
 * app.isTv() is true, and to portrait otherwise. The WebViewClient catches three kinds of links.
 * The OAuth redirect starts CodeFetchTask, which fetches content for the code through serverApi
 * and finishes with it as the result. Deep links are turned into an Intent from their query
 * string, and the app's own store page opens in the store app. WebView timers follow the
 * activity's pause and resume, and the view is torn down in onDestroy.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

import unnamed.NetworkUtils;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.PopupItem;
import unnamed.ViewIds;

public class WebPageActivity extends BaseActivity {

    public Toolbar toolbar;
    public ProgressBar progressBar;
    public WebView webView;

    public String url = "";
    public String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before the layout is set.
        if (app.isTv()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(LayoutRes.activity_web_page);

        int pageId = getIntent().getIntExtra("page_id", -1);
        title = getIntent().getStringExtra("customized_title");

        // Returning here skips initToolbar, so webView stays null; the null checks in onResume,
        // onPause, onDestroy and onBackPressed cover that case.
        if (pageId == -1) {
            Logger.log("WebPageActivity","Can't get id!");
            return;
        }

        // An id not listed here keeps the initial url value.
        switch (pageId) {
            case 0:
                url = "https://www.web.example/service/eula";
                break;

            case 1:
                url = "https://www.web.example/service/privacy";
                break;

            case 2:
                url = "https://api.instagram.com/oauth/authorize/?client_id="
                        + "INSTAGRAM_CLIENT_ID"
                        + "&response_type=code&scope=user_profile"
                        + "&redirect_uri=https://www.web.example/";
                break;

            case 3:
                url = "https://www.web.example/service/sns-eula";
                break;

            case 100:
                url = getIntent().getStringExtra("customized_url");
                break;
        }

        // initToolbar must come first, because it assigns webView and progressBar, which
        // initWebView uses.
        initToolbar();
        initWebView();
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView == null) {
            return;
        }
        // resumeTimers and pauseTimers act on every WebView in the process, so they are paired
        // with this activity's own resume and pause.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView == null) {
            return;
        }
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // History and cache are cleared and a blank page is loaded before destroy releases the
            // view.
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first and leaves the screen only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    public final void initWebView() {
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar reappears on any progress report, so each new page shows it again until
                // it reaches 100.
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // With "set_title" set, the toolbar takes each finished page's title in place of
                // "customized_title".
                boolean setTitle = getIntent().getBooleanExtra("set_title", false);
                if (setTitle) {
                    toolbar.setTitle(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // No return follows the task start, so this case still ends at the super call
                // below and the WebView loads the redirect page too.
                if (url.startsWith("https://www.web.example/?code=")) {
                    // the code follows the 30-character redirect prefix
                    String code = url.substring(30);
                    runCodeTask(code);
                }
                else if (isDeepLink(url)) {
                    // collect everything after the first '?'
                    StringBuilder builder = new StringBuilder();
                    boolean flag = false;
                    for (int i = 0; i != url.length(); ++i) {
                        if (flag) {
                            builder.append(url.charAt(i));
                        }
                        else if (url.charAt(i) == '?') {
                            flag = true;
                        }
                    }
                    // The parsed PopupItem fills in the intent itself, then travels with the full
                    // url as extras.
                    PopupItem item = NetworkUtils.parseJumpInfo(builder.toString());

                    Intent intent = new Intent();
                    item.apply(WebPageActivity.this, intent, null, false);

                    intent.putExtra("url", url);
                    intent.putExtra("popup_info", item);
                    startActivity(intent);

                    return true;
                }
                else if (url.startsWith("https://play.google.com/store/apps/details?id=jp.velberia.fitness.fitness")) {
                    // The store link is rebuilt from this app's own package name. The market URI
                    // is tied to the store app's package; if starting it throws, the https store
                    // page opens in any app that handles it.
                    String packageName = getPackageName();
                    try {
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.android.vending");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }

                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * True when the host is deeplink.app.example, or when the scheme is deeplink and the host
     * app.example, both compared without case. A URL without a host, such as "about:blank", is
     * never a deep link.
     */
    private static boolean isDeepLink(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        return "deeplink.app.example".equalsIgnoreCase(host)
                || ("deeplink".equalsIgnoreCase(uri.getScheme())
                && "app.example".equalsIgnoreCase(host));
    }

    public final void runCodeTask(String code) {
        // The thread pool executor lets this task run in parallel with other AsyncTasks rather
        // than queueing behind them.
        new CodeFetchTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, code);
    }

    public final void initToolbar() {
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                else {
                    finish();
                }
            }
        });

        if (app.isTv()) {
            AppBarLayout layout = findViewById(ViewIds.bar_layout);
            layout.setVisibility(View.GONE);
        }

        webView = findViewById(ViewIds.web_view);
        progressBar = findViewById(ViewIds.load_progress);
        progressBar.setMax(100);
    }

    /**
     * Exchanges the code on a pool thread and, back on the main thread, finishes the activity with
     * RESULT_OK and a "content" extra, or with RESULT_CANCELED when the response is null or empty.
     * The weak reference means that if the activity is gone, the fetch is skipped and nothing is
     * delivered.
     */
    public static class CodeFetchTask extends AsyncTask<String, Void, String> {

        public WeakReference activityRef;

        public CodeFetchTask(WebPageActivity myActivity) {
            activityRef = new WeakReference<>(myActivity);
        }

        @Override
        public String doInBackground(String... params) {
            return queryContent(params);
        }

        @Override
        public void onPostExecute(String s) {
            deliverResult(s);
        }

        public String queryContent(String... params) {
            WebPageActivity activity = (WebPageActivity) activityRef.get();
            if (activity == null) {
                return null;
            }
            else {
                // params[0] is the code cut from the redirect URL in shouldOverrideUrlLoading.
                return activity.app.serverApi.fetchCode(params[0]);
            }
        }

        public void deliverResult(String s) {
            super.onPostExecute(s);

            WebPageActivity activity = (WebPageActivity) activityRef.get();
            if (activity != null) {
                if (TextUtils.isEmpty(s)) {
                    activity.setResult(RESULT_CANCELED);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("content", s);
                    activity.setResult(RESULT_OK, intent);
                }
                activity.finish();
            }
        }
    }
}
