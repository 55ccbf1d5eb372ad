/*
 * Shows one knowledge entry. The category line comes from the str_title extra, and the title and
 * body come from a KnowledgeItem fetched by id through KnowledgeLoadTask. The task shows an
 * overlay on detailLayout, calls getKnowledgeDetail in the background, and binds the result on the
 * main thread. The entry is saved into the instance state, so a restore with filled-in content
 * skips the request.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.AccountHelper;
import unnamed.KnowledgeItem;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class KnowledgeDetailActivity extends BaseActivity {

    private AccountHelper loadingDialog;
    private RelativeLayout detailLayout;
    /**
     * An AsyncTask instance runs only once. onCreate creates it before setupViews, and each branch
     * there calls execute at most once.
     */
    private KnowledgeLoadTask loadTask;

    private TextView titleText;
    private TextView categoryText;
    private TextView detailText;

    /**
     * Starts as an empty KnowledgeItem in onCreate, so onSaveInstanceState always has something to
     * store. A restored entry with empty content triggers a reload.
     */
    private KnowledgeItem knowledge;

    private void setupViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This local is the toolbar title; the field of the same name, assigned below, holds the
        // entry title.
        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(getString(StringResourceIds.knowledge_title));
        detailLayout = findViewById(ViewIds.detail_layout);
        categoryText = findViewById(ViewIds.text_category);
        this.titleText = findViewById(ViewIds.text_title);
        detailText = findViewById(ViewIds.text_detail);

        if (savedInstanceState == null) {
            // A fresh start loads from the server, with -1 when no id is passed. A restore rebinds
            // the saved entry, and loads again when the saved entry was never filled in.
            loadTask.execute(getIntent().getLongExtra("str_id", -1));
        } else {
            knowledge = savedInstanceState.getParcelable("knowledge");
            if (knowledge == null || TextUtils.isEmpty(knowledge.content)) {
                loadTask.execute(getIntent().getLongExtra("str_id", -1));
            } else {
                bindKnowledge();
            }
        }
    }

    /**
     * Replaces every carriage return with a newline before display. For example, "a\rb" becomes
     * "a\nb", and "a\r\nb" becomes "a\n\nb". The converted text is written back into knowledge, so
     * the saved state keeps it.
     */
    private void bindKnowledge() {
        if (knowledge == null) {
            return;
        }
        categoryText.setText(getIntent().getStringExtra("str_title"));
        titleText.setText(knowledge.title);
        String breakString = String.valueOf('\r');
        knowledge.content = knowledge.content.replace(breakString, "\n");
        detailText.setText(knowledge.content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_knowledge_detail);
        loadingDialog = new AccountHelper(this);
        loadTask = new KnowledgeLoadTask(this);
        knowledge = new KnowledgeItem();
        setupViews(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("knowledge", knowledge);
    }

    /**
     * Holds the activity weakly, so a running request does not keep a finished activity alive.
     * Each step checks the reference before use.
     */
    private static class KnowledgeLoadTask extends AsyncTask<Long, Void, ApiResult> {

        private WeakReference<KnowledgeDetailActivity> activityRef;

        private KnowledgeLoadTask(KnowledgeDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            KnowledgeDetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadingDialog.showOverlay(activity.detailLayout);
            }
        }

        @Override
        protected ApiResult doInBackground(Long... params) {
            KnowledgeDetailActivity activity = activityRef.get();
            // Returns null when the activity is gone, and onPostExecute then does nothing.
            return activity == null ? null : activity.app.serverApi.getKnowledgeDetail(params[0]);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
            KnowledgeDetailActivity activity = activityRef.get();
            if (result != null && activity != null) {
                activity.loadingDialog.dismissAll();
                // Code 1 replaces the entry with the fetched item and binds it. Another code with
                // an empty message only dismisses the overlay, leaving the fields blank.
                if (result.code == 1) {
                    activity.knowledge = (KnowledgeItem) result.data;
                    activity.bindKnowledge();
                } else if (!TextUtils.isEmpty(result.message)) {
                    Logger.error("KnowledgeDetailActivity", "Handled error: " + result.message);
                    activity.loadingDialog.showMessage(result.message);
                }
            }
        }
    }
}
