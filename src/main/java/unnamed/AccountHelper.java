/*
 * Builds and shows the app's dialogs, pickers, popups, snackbars, toasts and loading indicators
 * for one FragmentActivity, and hands what the user enters back through the small callback
 * interfaces declared at the end. Most dialog builders first call dismissDialog and then store
 * their new AlertDialog in the shared dialog field, so the previously stored dialog is closed
 * before a new one takes its place, and later calls such as dismissDialog or getDialog reach the
 * newest one. Dialogs with text fields call setupDialogWindow after show so the soft keyboard can
 * open. Loading state is shared: addOverlayView and addLoadingFragment set loadingShown, and
 * dismissProgress clears it by removing the overlay view or closing the loading fragment.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;

/**
 * ダイアログ関連ページの helper
 */
public class AccountHelper {
    /**
     * Context for every AlertDialog.Builder, layout inflation and string lookup in this helper,
     * and the activity that started intents are launched from.
     */
    public FragmentActivity activity;
    /**
     * The most recent dialog stored by the builders that assign it. dismissDialog closes only this
     * one, so dialogs kept in locals (the image popup, the rank-up, push-permission and banner
     * popups, and the pickers) are not closed by it.
     */
    public AlertDialog dialog;
    /**
     * Created lazily by showProgressDialog and reused on later calls; dismissProgress checks it
     * before looking at any overlay view or loading fragment.
     */
    public ProgressDialog progressDialog;

    /**
     * Inflated on the first addOverlayView call and then reused, being removed from one container
     * by dismissProgress and added to whichever container the next call passes.
     */
    public View loadingView;
    /**
     * Parent the overlay view currently sits in; set by addOverlayView and set back to null by
     * dismissProgress once the view is removed.
     */
    public ViewGroup loadingContainer;
    /**
     * True while an overlay view or a loading fragment is up. addOverlayView and
     * addLoadingFragment both return early while it is set, so neither stacks a second indicator
     * on top of the first.
     */
    public boolean loadingShown = false;
    /**
     * Fragment added by addLoadingFragment; dismissProgress closes it and sets the field back to
     * null.
     */
    public LoadingFragment loadingFragment;


    public AccountHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Static so code without a helper instance can show a short toast from a string resource id;
     * showToastResource delegates here with the helper's activity.
     */
    public static void showToast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * 入力ダイアログの確定処理
     *
     * @param editText       テキスト入力欄
     * @param canEmpty       空の入力を許可するかどうか
     */
    public static void confirmInput(TextInputEditText editText, boolean canEmpty, TextInputCallback textInputCallback, DialogInterface dialog, int which) {
        // Positive-button handler of showTextInputDialog. An empty field with canEmpty false
        // returns without calling the callback, yet the dialog still closes because a standard
        // AlertDialog button dismisses it after its handler; with canEmpty true the empty string
        // reaches the callback. Example: clearing a single-line field and tapping OK reports
        // nothing.
        String input = editText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            if (canEmpty)
                input = "";
            else
                return;
        }
        textInputCallback.onTextEntered(input);
    }

    // クリック事件
    public static void handleGoalOption(AccountHelper helper, Runnable runnable, RadioButton radioButton_distance, LinearLayout layout_distance, RadioButton radioButton_time, LinearLayout layout_time, RadioButton radioButton_pace, LinearLayout layout_pace, RadioButton radioButton_free, View v) {
        // Static bridge used by the radio-button listener in showRunningGoalDialog to reach the
        // private selectGoalOption on the given helper.
        helper.selectGoalOption(runnable, radioButton_distance, layout_distance, radioButton_time, layout_time, radioButton_pace, layout_pace, radioButton_free, v);
    }

    /**
     * Static accessor used by the anonymous listeners below to reach the host activity.
     */
    public static FragmentActivity getActivity(AccountHelper activity) {
        return activity.activity;
    }


    /**
     * Returns the dialog field at the moment of the call, so a listener using it gets whichever
     * dialog was stored last, not necessarily the one that created the listener.
     */
    public static AlertDialog getDialog(AccountHelper loginActivity) {
        return loginActivity.dialog;
    }

    private void selectGoalOption(Runnable runnable,
                                  android.widget.RadioButton radioButton_distance,
                                  android.widget.LinearLayout layout_distance,
                                  android.widget.RadioButton radioButton_time,
                                  android.widget.LinearLayout layout_time,
                                  android.widget.RadioButton radioButton_pace,
                                  android.widget.LinearLayout layout_pace,
                                  android.widget.RadioButton radioButton_free,
                                  android.view.View v) {
        // Dispatches on the clicked view id. The reset runnable first unchecks all four radio
        // buttons and hides every input row, then the clicked option is checked and its own row
        // shown, so it ends up as the only one checked. Clicks from other views do nothing.
        if (v.getId() == R.id.radioButton_distance) {
            runnable.run();
            radioButton_distance.setChecked(true);
            layout_distance.setVisibility(android.view.View.VISIBLE);
        } else if (v.getId() == R.id.radioButton_time) {
            runnable.run();
            radioButton_time.setChecked(true);
            layout_time.setVisibility(android.view.View.VISIBLE);
        } else if (v.getId() == R.id.radioButton_pace) {
            runnable.run();
            radioButton_pace.setChecked(true);
            layout_pace.setVisibility(android.view.View.VISIBLE);
        } else if (v.getId() == R.id.radioButton_free) {
            runnable.run();
            radioButton_free.setChecked(true);
            // The free option has no input row; instead NetworkUtils.hideKeyboard is called with
            // the activity's current focus.
            NetworkUtils.hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    // キーボードの決定ボタン
    private boolean onEditorAction(TextInputCallback textInputCallback, TextInputEditText editText, TextView v, int actionId, KeyEvent event) {
        // Handles the verification-code field's send or done action, or an Enter key-down: the
        // current text is reported, whatever its length, and the dialog held in the dialog field
        // is dismissed. Other actions, including an Enter key-up, fall through.
        if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                                event.getAction() == KeyEvent.ACTION_DOWN)) {
            textInputCallback.onTextEntered(editText.getText().toString());
            dialog.dismiss();
        }
        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs after the callback.
        return false;
    }

    /*テキストダイアログの表示*/
    public void showTitledMessage(int titleId, int contentId) {
        showAlert(activity.getString(titleId), activity.getString(contentId), null);
    }

    /*メッセージの表示*/
    public void showMessage(String content) {
        showAlert(null, content, null);
    }

    /**
     * メッセージの表示（リスナー付き）
     */
    public void showMessageWithListener(String content, DialogInterface.OnClickListener clickListener) {
        showAlert(null, content, clickListener);
    }

    /**
     * アラートダイアログ
     *
     * @param title      表示タイトル
     * @param content    表示コンテンツ
     * @param okListener 確認リスナー
     */
    public void showAlert(String title, String content, DialogInterface.OnClickListener okListener) {
        // Nothing is shown when title and content are both null or empty. Otherwise the stored
        // dialog is closed and a dialog with a single OK button replaces it; null parts are left
        // off the builder, so showMessage gives a dialog without a title.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null)
            builder.setTitle(title);
        if (content != null)
            builder.setMessage(content);
        // A null okListener, as passed by showMessage and showTitledMessage, still gives an OK
        // button that simply closes the dialog.
        builder.setPositiveButton(R.string.dialog_ok, okListener);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * テキストを入力
     *
     * @param initContent    Initial content
     */
    public void showInputDialog(String title, TextInputCallback textInputCallback, String initContent) {
        showTextInputDialog(title, textInputCallback, initContent, false);
    }

    /**
     * テキストを入力
     *
     * @param title          表示タイトル
     * @param input1Callback 入力リスナー
     * @param initContent    初期  コンテンツ
     * @param multi_line     マルチライン表示するかどうか
     */
    public void showTextInputDialog(String title, TextInputCallback input1Callback, String initContent, boolean multi_line) {
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The inflated layout is set as the custom title, so its title text and input field appear
        // above the standard buttons; findViewById below searches this inflated view.
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_input, null);
        builder.setCustomTitle(view);
        ((androidx.appcompat.widget.AppCompatTextView) view.findViewById(R.id.title)).setText(title);
        TextInputEditText editText = (TextInputEditText) view.findViewById(R.id.text_input);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Multi-line mode shows up to 4 lines at 14sp and accepts 100 characters; single-line mode
        // accepts 20. setFilters replaces any filters already set on the field.
        if (multi_line) {
            editText.setSingleLine(false);
            editText.setMaxLines(4);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(100)});
        } else {
            editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(20)});
        }
        // Prefilled text leaves the cursor after its last character, e.g. "abc" sets the selection
        // at 3; a null or empty initContent leaves the field blank.
        if (!TextUtils.isEmpty(initContent)) {
            editText.setText(initContent);
            editText.setSelection(initContent.length());
        }

        builder.setNegativeButton(R.string.dialog_cancel, null);
        // Only multi-line dialogHelper accept empty input, because multi_line is passed as canEmpty.
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> confirmInput(editText, multi_line, input1Callback, dialog, which));
        dialog = builder.create();
        dialog.show();
        // Clears the focus flags on the shown dialog's window so the text field can bring up the
        // soft keyboard together with the dialog.
        setupDialogWindow(dialog);
    }

    /**
     * ポップアップ
     */
    public void showPopup(PopupItem popupContent) {
        // The popup relies on StartActivity for setPopupId, handlePopupJump and its foreground
        // check; with any other host activity nothing is shown.
        if (!(activity instanceof jp.velberia.fitness.fitness.ui.StartActivity))
            return;
        jp.velberia.fitness.fitness.ui.StartActivity startActivity = (jp.velberia.fitness.fitness.ui.StartActivity) activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.no_background_dialog);

        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.item_popup, null);
        android.widget.ImageView imageView = (android.widget.ImageView) view.findViewById(R.id.popup_image);
        // The popup image is described as a DownloadItem: its file name is parsed from the URL and
        // its local path is that name under FileUtils.getImageDir(), which is the path the
        // fileExists check below looks at.
        DownloadItem item = new DownloadItem();
        item.url = popupContent.image;
        item.parseNameFromUrl();
        item.type = 3;
        item.localPath = FileUtils.getImageDir() + item.getFullName();

        builder.setCustomTitle(view);

        // Kept in a local rather than the dialog field, so dismissDialog and later builders do not
        // close this popup.
        AlertDialog dialog = builder.create();
        // Every dismissal, whether from tapping the image or otherwise, records this popup's id
        // through setPopupId.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startActivity.setPopupId(popupContent.id);
            }
        });

        // Tapping the image runs the popup's jump handler first and then dismisses, which in turn
        // triggers the setPopupId listener.
        imageView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity.handlePopupJump(popupContent);
                dialog.dismiss();
            }
        });

        // The image area is sized from the screen width: a 1080px-wide screen gives a minimum
        // width of 864px (4/5) and a minimum height of 1152px (16/15), so the image is taller than
        // wide.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        imageView.setMinimumWidth(width * 4 / 5);
        imageView.setMinimumHeight(width * 16 / 15);
        // When the image is not yet on disk, the dialog is shown from the refresh listener after
        // loading, and only if StartActivity is still in the foreground and not finishing; an
        // image already on disk is loaded and the dialog shown at once.
        if (!FileUtils.fileExists(item.localPath)) {
            // 画像の取得後に表示する
            ImageManager.loadTaskWithRefreshListener(activity, imageView, item, 0, new ImageManager.RefreshListener() {
                @Override
                public void onImageRefreshed(String path) {
                    if (!startActivity.isFinishing() && startActivity.isInForeground())
                        dialog.show();
                }
            });
        } else {
            ImageManager.loadTask(activity, imageView, item, 0);
            dialog.show();
        }
    }

    /*一つ選択ダイアログの表示*/
    public void showSingleChoiceDialog(String title, ChoiceCallback choiceCallback, int defaultSelection, final String... items) {
        dismissDialog();

        // One-element array so the anonymous listener can change the choice; it starts at
        // defaultSelection and follows each tap. OK reads items[selection[0]], so defaultSelection
        // has to be a valid index into items unless the user taps an item first; cancel reports
        // nothing.
        final int[] selection = new int[]{defaultSelection};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, defaultSelection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selection[0] = which;
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choiceCallback.onChoiceSelected(items[selection[0]]);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    // セット目標ダイアログの表示
    public void showRunningGoalDialog(RunningData runningData, CompleteCallback completeCallback) {
        // Edits runningData's goal in place. goalType 0 is distance, stored as entered (1 to 50);
        // 1 is time, entered in minutes and stored in seconds (1 to 600 minutes); 2 is pace,
        // minutes and seconds combined into seconds (1 to 1200); 3 is free with no value.
        // completeCallback runs only after a valid goal has been written.
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.activity_running_goal, null);
        builder.setCustomTitle(view);

        final android.widget.RadioButton radioButton_distance = (android.widget.RadioButton) view.findViewById(R.id.radioButton_distance);
        final android.widget.RadioButton radioButton_time = (android.widget.RadioButton) view.findViewById(R.id.radioButton_time);
        final android.widget.RadioButton radioButton_pace = (android.widget.RadioButton) view.findViewById(R.id.radioButton_pace);
        final android.widget.RadioButton radioButton_free = (android.widget.RadioButton) view.findViewById(R.id.radioButton_free);
        final android.widget.TextView distanceInput = (android.widget.TextView) view.findViewById(R.id.distanceInput);
        final android.widget.TextView timeInput = (android.widget.TextView) view.findViewById(R.id.timeInput);
        final android.widget.TextView paceInput_mins = (android.widget.TextView) view.findViewById(R.id.paceInput_mins);
        final android.widget.TextView paceInput_second = (android.widget.TextView) view.findViewById(R.id.paceInput_second);

        final android.widget.LinearLayout goal_layout_distance = (android.widget.LinearLayout) view.findViewById(R.id.input_layout_distance);
        final android.widget.LinearLayout goal_layout_time = (android.widget.LinearLayout) view.findViewById(R.id.input_layout_time);
        final android.widget.LinearLayout goal_layout_pace = (android.widget.LinearLayout) view.findViewById(R.id.input_layout_pace);

        // Resets the view to nothing selected: all four radio buttons unchecked, the distance
        // field made non-clickable and every input row hidden. It runs once before the saved goal
        // is restored and again before each radio-button selection.
        Runnable uncheck = new Runnable() {
            @Override
            public void run() {
                radioButton_distance.setChecked(false);
                radioButton_time.setChecked(false);
                radioButton_pace.setChecked(false);
                radioButton_free.setChecked(false);
                distanceInput.setClickable(false);
                goal_layout_distance.setVisibility(android.view.View.GONE);
                goal_layout_time.setVisibility(android.view.View.GONE);
                goal_layout_pace.setVisibility(android.view.View.GONE);
            }
        };
        uncheck.run();

        // Restores the saved goal into the fields as whole numbers. Example: goalType 2 with
        // goalValue 330 fills 5 minutes and 30 seconds; goalType 1 with 1800 shows 30 minutes. Any
        // other goalType leaves every option unchecked.
        switch (runningData.goalType) {
            case 0:
                radioButton_distance.setChecked(true);
                goal_layout_distance.setVisibility(android.view.View.VISIBLE);
                distanceInput.setText(String.valueOf((int) runningData.goalValue));
                break;
            case 1:
                radioButton_time.setChecked(true);
                goal_layout_time.setVisibility(android.view.View.VISIBLE);
                timeInput.setText(String.valueOf((int) (runningData.goalValue / 60)));
                break;
            case 2:
                radioButton_pace.setChecked(true);
                goal_layout_pace.setVisibility(android.view.View.VISIBLE);
                paceInput_mins.setText(String.valueOf((int) (runningData.goalValue / 60)));
                paceInput_second.setText(String.valueOf((int) (runningData.goalValue % 60)));
                break;
            case 3:
                radioButton_free.setChecked(true);
        }

        // One click listener shared by the four radio buttons; the single choice is kept by the
        // reset runnable that selectGoalOption runs before checking the clicked button.
        android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                handleGoalOption(AccountHelper.this, uncheck, radioButton_distance, goal_layout_distance, radioButton_time, goal_layout_time, radioButton_pace, goal_layout_pace, radioButton_free, v);
            }
        };
        radioButton_distance.setOnClickListener(onClickListener);
        radioButton_time.setOnClickListener(onClickListener);
        radioButton_pace.setOnClickListener(onClickListener);
        radioButton_free.setOnClickListener(onClickListener);

        builder.setNegativeButton(R.string.dialog_cancel, null);
        // Validates the field of whichever option is checked. Failing input shows a toast and
        // leaves runningData unchanged; the standard button still closes the dialog, so the user
        // has to open it again to retry.
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (radioButton_distance.isChecked()) {
                    // The pattern only requires at least one digit somewhere in the text; the
                    // value is then parsed with Float.valueOf and the range check decides.
                    // Example: "12.5" passes and is stored as 12.5, while "60" is out of range and
                    // only shows the toast.
                    if (distanceInput.getText().toString().matches(".*\\d+.*")) {
                        float f = Float.valueOf(distanceInput.getText().toString());
                        if (f >= 1 && f <= 50) {
                            runningData.goalType = 0;
                            runningData.goalValue = f;
                            completeCallback.onComplete();
                        } else {
                            showToastResource(R.string.Running_error_distance);
                        }
                    } else
                        showToastResource(R.string.Running_error_distance);
                } else if (radioButton_time.isChecked()) {
                    if (timeInput.getText().toString().matches(".*\\d+.*")) {
                        float f = Float.valueOf(timeInput.getText().toString());
                        if (f >= 1 && f <= 600) {
                            runningData.goalType = 1;
                            // Time is entered in minutes but stored in seconds: 45 becomes 2700.
                            runningData.goalValue = f * 60;
                            completeCallback.onComplete();
                        } else {
                            showToastResource(R.string.Running_error_time);
                        }
                    } else
                        showToastResource(R.string.Running_error_time);
                } else if (radioButton_pace.isChecked()) {
                    boolean mins_ok = paceInput_mins.getText().toString().matches(".*\\d+.*");
                    boolean sec_ok = paceInput_second.getText().toString().matches(".*\\d+.*");

                    if (mins_ok && sec_ok) {
                        // Example: 6 minutes and 15 seconds give 6 * 60 + 15 = 375 seconds, inside
                        // the 1 to 1200 range; 0 and 0 give 0 and are rejected.
                        float f = Float.valueOf(paceInput_mins.getText().toString()) * 60 + Float.valueOf(paceInput_second.getText().toString());
                        if (f >= 1 && f <= 1200) {
                            runningData.goalType = 2;
                            runningData.goalValue = f;
                            completeCallback.onComplete();
                        } else {
                            showToastResource(R.string.Running_error_pace);
                        }
                    } else
                        showToastResource(R.string.Running_error_pace);
                } else if (radioButton_free.isChecked()) {
                    // Free mode writes only goalType; goalValue keeps whatever it held before.
                    runningData.goalType = 3;
                    completeCallback.onComplete();
                }
            }
        });

        // The watchers below are attached after the saved values were filled in, so restoring
        // those values does not run them.
        dialog = builder.create();

        distanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims the last character while the distance text is ".", "0" or above 50; the
                // deletion re-enters this watcher, which checks the shorter text again. Example:
                // typing 5 then 5 gives "55", which is over 50 and becomes "5".
                if (!TextUtils.isEmpty(s) &&
                        (s.toString().equals(".") || Float.valueOf(s.toString()) > 50 || s.toString().equals("0"))) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        timeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming for the minutes field with a ceiling of 600: typing "601" is cut
                // back to "60".
                if (!TextUtils.isEmpty(s) &&
                        (s.toString().equals(".") || Float.valueOf(s.toString()) > 600 || s.toString().equals("0"))) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        paceInput_mins.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The minutes part of a pace is capped at 20 in the field, while the OK check
                // allows up to 1200 seconds in total. Example: "25" becomes "2".
                if (!TextUtils.isEmpty(s) &&
                        (s.toString().equals(".") || Float.valueOf(s.toString()) > 20 || s.toString().equals("0"))) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        paceInput_second.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The seconds part is capped at 60, and the literal rejected here is "000" rather
                // than "0", so a single 0 can be typed. Example: "75" becomes "7".
                if (!TextUtils.isEmpty(s) &&
                        (s.toString().equals(".") || Float.valueOf(s.toString()) > 60 || s.toString().equals("000"))) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        });

        dialog.show();
        setupDialogWindow(dialog);
    }

    // 音声スクリーン
    public void showVoiceGuideDialog(boolean[] items, float[] nums, VoiceGuideCallback voiceGuideCallback) {
        // The arrays use fixed slots: index 0 holds the master switch and the volume (0.0 to 1.0),
        // index 1 the distance interval (1 to 10), index 2 the time interval, entered in minutes
        // (1 to 100) and stored in seconds. The callback gets new arrays built here; cancel
        // reports nothing.
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.activity_running_voice_guide, null);
        builder.setCustomTitle(view);

        final android.widget.TextView distanceInput = (android.widget.TextView) view.findViewById(R.id.distanceInput);
        final android.widget.TextView timeInput = (android.widget.TextView) view.findViewById(R.id.timeInput);

        final android.widget.Switch switch_voice_guide = (android.widget.Switch) view.findViewById(R.id.switch_view_all);
        final android.widget.Switch switch_voice_guide_distance = (android.widget.Switch) view.findViewById(R.id.switch_view_distance);
        final android.widget.Switch switch_voice_guide_time = (android.widget.Switch) view.findViewById(R.id.switch_view_time);

        android.widget.SeekBar seekBar = (android.widget.SeekBar) view.findViewById(R.id.slider_volume);

        // default state
        switch_voice_guide.setChecked(items[0]);
        // A child switch shows on only when the master flag is also on. Values are filled in and
        // the seek bar set before any listener is attached, so this setup triggers none of them.
        // Example: volume 0.75 puts the seek bar at 75 of 100, and a time of 300 seconds shows 5.
        switch_voice_guide_distance.setChecked(items[1] & items[0]);
        distanceInput.setText(String.valueOf((int) nums[1]));
        switch_voice_guide_time.setChecked(items[2] & items[0]);
        timeInput.setText(String.valueOf((int) (nums[2] / 60)));
        seekBar.setMax(100);
        seekBar.setProgress((int) (nums[0] * 100));

        // Working copies, so edits made before a cancel do not reach the caller's arrays; each has
        // three slots, matching the indices read above.
        final boolean[] selection = new boolean[3];
        final float[] selection_nums = new float[3];
        for (int i = 0; i != items.length; i++) {
            selection[i] = items[i];
            selection_nums[i] = nums[i];
        }

        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each enabled interval must be non-empty and in range, or a toast is shown and
                // the handler returns before the callback, so one bad field discards the whole
                // change. A valid distance turns the master flag on with it.
                if (switch_voice_guide_distance.isChecked()) {
                    String distancestr = distanceInput.getText().toString();
                    if (distancestr.equals("")) {
                        showToastResource(R.string.Running_error_voice_guide_distance);
                        return;
                    }
                    float f = Float.valueOf(distanceInput.getText().toString());
                    if (f >= 1 && f <= 10) {
                        selection[0] = true;
                        selection[1] = true;
                        selection_nums[1] = f;
                    } else {
                        showToastResource(R.string.Running_error_voice_guide_distance);
                        return;
                    }
                } else
                    selection[1] = false;

                // Minutes are converted to seconds: 10 becomes 600.
                if (switch_voice_guide_time.isChecked()) {
                    String timestr = timeInput.getText().toString();
                    if (timestr.equals("")) {
                        showToastResource(R.string.Running_error_voice_guide_time);
                        return;
                    }
                    float f = Float.valueOf(timeInput.getText().toString());
                    if (f >= 1 && f <= 100) {
                        selection[0] = true;
                        selection[2] = true;
                        selection_nums[2] = f * 60;
                    } else {
                        showToastResource(R.string.Running_error_voice_guide_time);
                        return;
                    }
                } else
                    selection[2] = false;

                // With neither interval enabled the master flag is turned off, so the reported
                // master state follows the two children rather than the master switch itself.
                if (!selection[1] && !selection[2]) {
                    selection[0] = false;
                }

                voiceGuideCallback.onVoiceGuideSet(selection, selection_nums);
            }
        });
        dialog = builder.create();

        // 全体スイッチで距離・時間スイッチをまとめて切り替える
        android.widget.CompoundButton.OnCheckedChangeListener top_switch_listener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // Flipping the master sets both children to the same state; each child's listener
                // then re-syncs the master with this listener detached, so the change does not
                // loop back.
                switch_voice_guide_distance.setChecked(isChecked);
                switch_voice_guide_time.setChecked(isChecked);
            }
        };

        distanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A valid distance switches the distance child on first; its listener turns the
                // master on while the master listener is detached, so when the master is set here
                // it is already on and the time switch is left alone. Clearing the field turns the
                // distance switch off. Invalid text is trimmed as in the goal dialog, with a
                // ceiling of 10.
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().equals(".") || Float.valueOf(s.toString()) > 10 || s.toString().equals("0"))
                        s.delete(s.length() - 1, s.length());
                    else {
                        switch_voice_guide_distance.setChecked(true);
                        switch_voice_guide.setChecked(true);
                    }
                } else
                    switch_voice_guide_distance.setChecked(false);
            }
        });

        timeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling for the time field, with a ceiling of 100 minutes and the time
                // switch in place of the distance switch.
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().equals(".") || Float.valueOf(s.toString()) > 100 || s.toString().equals("0"))
                        s.delete(s.length() - 1, s.length());
                    else {
                        switch_voice_guide_time.setChecked(true);
                        switch_voice_guide.setChecked(true);
                    }
                } else
                    switch_voice_guide_time.setChecked(false);
            }
        });

        // Attached only after the initial checked states were set, so that setup did not reach the
        // children.
        switch_voice_guide.setOnCheckedChangeListener(top_switch_listener);

        switch_voice_guide_distance.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // Detaching the master listener while adjusting the master keeps the change from
                // cascading back into both children. Turning distance off turns the master off
                // only when time is also off; distance off with time on leaves the master on.
                switch_voice_guide.setOnCheckedChangeListener(null);
                if (isChecked)
                    switch_voice_guide.setChecked(true);
                else if (!switch_voice_guide_time.isChecked())
                    switch_voice_guide.setChecked(false);
                switch_voice_guide.setOnCheckedChangeListener(top_switch_listener);
            }
        });

        switch_voice_guide_time.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // Mirror of the distance switch listener, with the roles of the two children
                // swapped.
                switch_voice_guide.setOnCheckedChangeListener(null);

                if (isChecked)
                    switch_voice_guide.setChecked(true);
                else if (!switch_voice_guide_distance.isChecked())
                    switch_voice_guide.setChecked(false);
                switch_voice_guide.setOnCheckedChangeListener(top_switch_listener);
            }
        });

        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the 0 to 100 seek bar to a volume of 0.0 to 1.0 in slot 0: progress 40
                // gives 0.4. It only reaches the caller if OK passes validation.
                selection_nums[0] = progress / 100.0f;
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

            }
        });

        dialog.show();
        setupDialogWindow(dialog);
    }

    // 同意ダイアログの表示
    public void showSnsPolicyDialog(ConsentCallback consentCallback) {
        // Consent dialog whose text carries a link on its middle part; Cancel reports false and OK
        // reports the checkbox state.
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_sns_policy, null);
        builder.setCustomTitle(view);

        final android.widget.CheckBox checkBox = (android.widget.CheckBox) view.findViewById(R.id.checkbox);
        android.widget.TextView textView = (android.widget.TextView) view.findViewById(R.id.sns_policy);

        String str1 = activity.getString(R.string.moment_policy_1);
        String str2 = activity.getString(R.string.moment_policy_2);
        String str3 = activity.getString(R.string.moment_policy_3);
        // The three strings are joined and the span covers only the second: with parts of 10, 6
        // and 8 characters the link spans indexes 10 to 16.
        android.text.SpannableString s = new android.text.SpannableString(str1 + str2 + str3);
        // The link opens WebPageActivity with page_id 3; the drawing override colours and
        // underlines the linked text.
        s.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(android.view.View v) {
                android.content.Intent intent = new android.content.Intent(AccountHelper.getActivity(AccountHelper.this), jp.velberia.fitness.fitness.ui.WebPageActivity.class);
                intent.putExtra("page_id", 3);
                AccountHelper.getActivity(AccountHelper.this).startActivity(intent);
            }

            @Override
            public void updateDrawState(android.text.TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(AccountHelper.getActivity(AccountHelper.this).getResources().getColor(R.color.register_progress));
                ds.setUnderlineText(true);
            }
        }, str1.length(), str1.length() + str2.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(s);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
        // would not react.
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                consentCallback.onConsentChanged(false);
            }
        });
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                consentCallback.onConsentChanged(checkBox.isChecked());
            }
        });
        dialog = builder.create();
        // Only outside taps are blocked; a back press still cancels the dialog, and neither button
        // listener runs then, so the consent callback is not called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Snack Bar
     */
    public void showSnackbar(android.view.ViewGroup viewGroup, String message, android.view.View.OnClickListener clickListener) {
        // Long snackbar on the given view group with an OK action in colorPrimary; clickListener
        // runs when the action is tapped.
        com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(viewGroup, message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.dialog_ok, clickListener);
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    // アップグレードポップアップ
    public void showRankUpDialog(int type, long rank) {
        // Celebration popup with a rotating sunshine image. type picks the content: 0 medal rank,
        // 1 workout level, 2 running level, 3 login bonus, 4 coupons hint; any other type leaves
        // the title and images unset. It is not stored in the dialog field, so dismissDialog does
        // not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_sunshine, null);

        android.widget.RelativeLayout image_layout = (android.widget.RelativeLayout) view.findViewById(R.id.image_layout);
        android.widget.ImageView sunshine = (android.widget.ImageView) view.findViewById(R.id.sunshine);
        android.widget.ImageView title_image = (android.widget.ImageView) view.findViewById(R.id.title_image);
        android.widget.ImageView center_image = (android.widget.ImageView) view.findViewById(R.id.center_image);
        android.widget.TextView title_text = (android.widget.TextView) view.findViewById(R.id.title_text);
        android.widget.Button button = (android.widget.Button) view.findViewById(R.id.dialog_close);

        UserPreferences userPreferences = UserPreferences.getInstance(activity);

        // Makes the image area square once its width is known, then sizes the centre image to a
        // third and the title image height to a seventh of that width. Example: width 900 gives
        // height 900, a 300 by 300 centre image and a 128px title image. Once height equals width
        // the condition fails and no further layout change is made; returning true lets each draw
        // go ahead.
        image_layout.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = image_layout.getWidth();
                if (width != 0 && width != image_layout.getHeight()) {
                    android.view.ViewGroup.LayoutParams params = image_layout.getLayoutParams();
                    params.height = width;
                    image_layout.setLayoutParams(params);

                    params = center_image.getLayoutParams();
                    params.height = params.width = width / 3;
                    center_image.setLayoutParams(params);

                    params = title_image.getLayoutParams();
                    params.height = width / 7;
                    title_image.setLayoutParams(params);
                }
                return true;
            }
        });
        // Spins the sunshine image about its own centre, one full turn every 30 seconds, repeating
        // without end at constant speed.
        android.view.animation.Animation animation = new android.view.animation.RotateAnimation(0, 360, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(30000);
        animation.setRepeatCount(android.view.animation.Animation.INFINITE);
        animation.setRepeatMode(android.view.animation.Animation.RESTART);
        animation.setInterpolator(new android.view.animation.LinearInterpolator());
        sunshine.startAnimation(animation);

        builder.setCustomTitle(view);
        // builder.show creates and shows in one step; the close button needs the resulting dialog,
        // so its listener is set afterwards.
        final AlertDialog popup = builder.show();
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                popup.dismiss();
            }
        });

        // An empty ColorDrawable makes the window background transparent, leaving only the custom
        // view visible.
        popup.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable());
        switch (type) {
            case 0:
                userPreferences.getMedalCoinValues();
                ImageManager.loadPlaceholder(activity, title_image, R.drawable.text, false);
                title_text.setText(activity.getString(MedalParser.getTitleRes(rank)));
                ImageManager.loadPlaceholder(activity, center_image, MedalParser.getImageRes(rank, true), false);
                break;
            case 1: {
                // rank is used as a 1-based position: rank 3 reads levels.get(2), and that entry's
                // note is used as the image URL, so rank has to lie between 1 and the list size.
                java.util.ArrayList levels = userPreferences.getFitnessLevels();
                ImageManager.loadPlaceholder(activity, title_image, R.drawable.text2, false);
                title_text.setText(activity.getString(R.string.workout_rank_up, String.valueOf(rank)));

                DownloadItem imageItem = new DownloadItem();
                imageItem.type = 3;
                imageItem.url = ((ExerciseSummary) levels.get((int) rank - 1)).note;
                imageItem.parseNameFromUrl();
                imageItem.localPath = FileUtils.getImageDir() + imageItem.getFullName();

                ImageManager.loadTask(activity, center_image, imageItem, 0);
                break;
            }
            case 2: {
                java.util.ArrayList levels = userPreferences.getRunningLevels();
                ImageManager.loadPlaceholder(activity, title_image, R.drawable.text2, false);
                title_text.setText(activity.getString(R.string.running_rank_up, String.valueOf(rank)));
                DownloadItem imageItem = new DownloadItem();
                imageItem.type = 3;
                imageItem.url = ((ExerciseSummary) levels.get((int) rank - 1)).note;
                imageItem.parseNameFromUrl();
                imageItem.localPath = FileUtils.getImageDir() + imageItem.getFullName();
                ImageManager.loadTask(activity, center_image, imageItem, 0);
            }
            break;
            case 3:
                ImageManager.loadPlaceholder(activity, title_image, R.drawable.text3_copy, false);
                title_text.setText(activity.getString(R.string.received_login_bonus));
                ImageManager.loadPlaceholder(activity, center_image, R.drawable.group_9, false);
                break;
            case 4:
                ImageManager.loadPlaceholder(activity, title_image, R.drawable.text, false);
                title_text.setText(activity.getString(R.string.coupons_sunshine_hint));
                ImageManager.loadPlaceholder(activity, center_image, R.drawable.group_9, false);
        }
    }

    /**
     * フラグメントの表示
     */
    public void showFragment(androidx.fragment.app.FragmentManager fragmentManager, int viewId, String tag) {
        // Puts a new LoadingFragment in place of the container viewId and adds the transaction to
        // the back stack; unlike addLoadingFragment it neither checks nor sets loadingShown and
        // keeps no reference.
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.initWithText(0, viewId, tag);

        fragmentManager.beginTransaction().replace(viewId, loadingFragment).addToBackStack(null).commit();
    }

    /**
     * 確認フラグメントの表示
     */
    public void showConfirmFragment(androidx.fragment.app.FragmentManager fragmentManager, String context, String title, ConfirmDialogFragment.ConfirmCallback okCallback, int viewId) {
        // Texts and callback are set on the fragment before the transaction commits, so they are
        // in place when its guidance and actions are built.
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        confirmDialogFragment.setContent(context, title, okCallback);
        fragmentManager.beginTransaction().replace(viewId, confirmDialogFragment).addToBackStack(null).commit();
    }

    /**
     * 時刻選択ダイアログの表示
     */
    public void showTimePicker(TimeSetCallback timeSetCallback, int hour, int minute) {
        // 24-hour picker starting at hour and minute; the chosen time goes to onTimeSet2
        // unchanged.
        android.app.TimePickerDialog datePickerDialog = new android.app.TimePickerDialog(activity, new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minuteOfHour) {
                timeSetCallback.onTimeSet2(hourOfDay, minuteOfHour);
            }
        }, hour, minute, true);
        datePickerDialog.show();
    }

    /**
     * 認証入力ダイアログの表示
     */
    public void showVerifyCodeDialog(String content, TextInputCallback textInputCallback) {
        // The OK button is enabled only while the field holds exactly 4 characters, and it starts
        // disabled once the dialog is shown.
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_verify_code_input, null);
        builder.setCustomTitle(view);
        ((android.widget.TextView) view.findViewById(R.id.title)).setText(content);
        final TextInputEditText editText = (TextInputEditText) view.findViewById(R.id.text_input);

        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textInputCallback.onTextEntered(editText.getText().toString());
            }
        });
        dialog = builder.create();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Goes through getDialog, so it reads the dialog field at the time of each edit;
                // getButton returns a button only after the dialog has been shown.
                getDialog(AccountHelper.this).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() == 4);
            }
        });

        // The keyboard's send or done key submits through onEditorAction, which reports the text
        // without the 4-character check and dismisses the dialog.
        editText.setOnEditorActionListener((v, actionId, event) ->
                AccountHelper.this.onEditorAction(textInputCallback, editText, v, actionId, event));

        dialog.show();
        setupDialogWindow(dialog);
        // Disabled after show because the button exists only from then on; calling getButton
        // earlier would give null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }


    /**
     * プログレスダイアログの表示
     */
    public void showProgress() {
        showProgressDialog(activity.getString(R.string.progress_loading));
    }

    /**
     *ProgressBar（loading_bar）ウィジェットを追加
     *
     * @param viewGroup ProgressBarを追加するViewGroup
     */
    public void showOverlay(android.view.ViewGroup viewGroup) {
        // Same as addOverlayView with no bottom space and no top margin.
        addOverlayView(viewGroup, 0, false);
    }

    /**
     *ProgressBar（loading_bar）ウィジェットを追加
     *
     * @param viewGroup         ProgressBarを追加するViewGroup
     * @param marginBottomPixel space ビューの高さ（ピクセル単位）
     * @param margin            上部にステータスバー分の余白を設定するかどうか
     */
    public void addOverlayView(android.view.ViewGroup viewGroup, int marginBottomPixel, boolean margin) {
        // A second call while an indicator is up does nothing. Only a RelativeLayout or
        // FrameLayout container is accepted; any other type logs an error and nothing is shown.
        if (loadingShown)
            return;

        if (!(viewGroup instanceof android.widget.RelativeLayout) && !(viewGroup instanceof android.widget.FrameLayout)) {
            Logger.error("FViewBox", "Progress bar can't be added");
            return;
        }

        // The overlay's empty click listener absorbs taps, so the views underneath cannot be
        // pressed while it is up; it is sized to fill its parent.
        if (loadingView == null) {
            loadingView = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_wait, null);
            loadingView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // 下のビューへのタップを遮る
                }
            });
            loadingView.setEnabled(false);
            loadingView.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingContainer = viewGroup;
        // addView converts the generic layout params into the container's own type, which is why
        // the RelativeLayout cast further down works after this call.
        viewGroup.addView(loadingView);
        // The bottom space view takes marginBottomPixel, e.g. 120 makes it 120px tall;
        // dismissProgress sets it back to 0 so a later call without a margin starts from zero.
        if (marginBottomPixel != 0) {
            android.view.ViewGroup.LayoutParams layoutParams = loadingView.findViewById(R.id.space).getLayoutParams();
            layoutParams.height = marginBottomPixel;
            loadingView.findViewById(R.id.space).setLayoutParams(layoutParams);
        }

        // With margin set, the top margin becomes the status-bar dimension; in a FrameLayout the
        // flag has no effect.
        if (margin && viewGroup instanceof android.widget.RelativeLayout) {
            android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) loadingView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin,
                    (int) activity.getResources().getDimension(R.dimen.moment_status_bar_height_1),
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
            loadingView.setLayoutParams(layoutParams);
        }
        loadingShown = true;
    }

    /**
     * ProgressBar（loading_bar）
     *
     * @param viewGroup ProgressBarを追加するViewGroup
     */
    public void addOverlayViewWithPadding(ViewGroup viewGroup, boolean footer) {
        // footer is passed as the top-margin flag, not as a bottom margin; the bottom space stays
        // at 0.
        addOverlayView(viewGroup, 0, footer);
    }

    /*ロードFragmentを追加*/
    public void addLoadingFragment(androidx.fragment.app.FragmentManager fragmentManager, int viewId, boolean addFragment) {
        // The fragment is added only when no indicator is up and addFragment is false; either
        // condition makes the call do nothing.
        if (loadingShown || addFragment)
            return;

        loadingFragment = new LoadingFragment();
        loadingFragment.init(1, viewId);
        fragmentManager.beginTransaction().replace(viewId, loadingFragment).addToBackStack(null).commit();
        loadingShown = true;
    }

    /*ProgressDialogを表示*/
    public void showProgressDialog(String content) {
        // The ProgressDialog is reused, with its message updated on each call. Outside taps and
        // the back key are blocked, so closing it is left to dismissProgress or dismissAll; while
        // the activity is finishing it is not shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(content);
        progressDialog.setCanceledOnTouchOutside(false);

        // Returning true for KEYCODE_BACK consumes both its down and up events; every other key
        // passes through.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else
                    return false;
            }
        });

        if (!activity.isFinishing())
            progressDialog.show();
    }

    // メッセージの表示
    public void showMessageResource(int contentId) {
        showMessage(activity.getString(contentId));
    }

    // トーストの表示
    public void showToastResource(int contentId) {
        showToast(activity, contentId);
    }

    // トーストの表示
    public void showToastText(String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    // 体重の記録
    public void showWeightInput(WeightCallback callback, int type) {
        // Weight entry that reports through onWeightSet together with the caller's type, so one
        // callback can tell several entry points apart; an empty field on OK reports nothing.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_weight_input, null);
        builder.setCustomTitle(view);
        final com.google.android.material.textfield.TextInputEditText weightInput = (TextInputEditText) view.findViewById(R.id.weightInput);
        // The watcher caps the value at 250 and the filter allows one digit after the decimal
        // point.
        weightInput.addTextChangedListener(new MaxValueTextWatcher());
        weightInput.setFilters(createDecimalFilters());
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!android.text.TextUtils.isEmpty(weightInput.getText().toString())) {
                    float weightValue = Float.parseFloat(weightInput.getText().toString());
                    callback.onWeightSet(weightValue, type);
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        setupDialogWindow(dialog);
    }

    /**
     * 体重を記録（初期値なし）
     */
    public void showWeightInputDefault(WeightCallback callback) {
        showWeightInputWithValue(callback, 0.0f);
    }

    /**
     * Same layout, but reports through onWeightValueSet and prefills a non-zero weightValue with
     * the cursor at its end; 0 leaves the field empty, which is how showWeightInputDefault opens
     * it blank.
     */
    public void showWeightInputWithValue(WeightCallback callback, float weightValue) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_weight_input, null);
        builder.setCustomTitle(view);
        final com.google.android.material.textfield.TextInputEditText weightInput = (TextInputEditText) view.findViewById(R.id.weightInput);
        weightInput.addTextChangedListener(new MaxValueTextWatcher());
        weightInput.setFilters(createDecimalFilters());
        // String.valueOf on a float includes a decimal part: 60.0f shows "60.0", 62.5f shows
        // "62.5".
        if (weightValue != 0) {
            String content = String.valueOf(weightValue);
            weightInput.setText(content);
            weightInput.setSelection(content.length());
        }
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!android.text.TextUtils.isEmpty(weightInput.getText().toString())) {
                    float weightValue = Float.parseFloat(weightInput.getText().toString());
                    callback.onWeightValueSet(weightValue);
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        setupDialogWindow(dialog);
    }

    // ダイアログボックスを閉じる
    public void dismissDialog() {
        // Closes the stored dialog if it is open; a null or already closed dialog is ignored.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    // ダイアログボックスを閉じる
    public void dismissAll() {
        // Passing false lets dismissProgress also close a loading fragment.
        dismissProgress(false);
    }

    // ダイアログボックスを閉じる
    public void dismissProgress(boolean removeLoadingFragment) {
        // A showing progress dialog is closed and nothing else is touched. Otherwise, while
        // loadingShown is set, an added overlay view is removed with its bottom space reset to 0,
        // and the loading fragment is then closed unless removeLoadingFragment is true; both can
        // happen in the same call.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else if (loadingShown) {
            if (loadingContainer != null && loadingView != null) {//追加ProgressBar
                android.view.ViewGroup.LayoutParams layoutParams = loadingView.findViewById(R.id.space).getLayoutParams();
                if (layoutParams.height != 0) {
                    layoutParams.height = 0;
                    loadingView.findViewById(R.id.space).setLayoutParams(layoutParams);
                }
                loadingContainer.removeView(loadingView);
                loadingContainer = null;
                loadingShown = false;
            }

            // The loading fragment is closed only when it is attached to an activity,
            // removeLoadingFragment is false and the activity check passes; loadingShown is then
            // cleared again.
            if (loadingFragment != null && loadingFragment.getActivity() != null && !removeLoadingFragment &&
                    (!loadingFragment.getActivity().isDestroyed() || !loadingFragment.getActivity().isFinishing())) {
                loadingFragment.close();
                loadingFragment = null;
                loadingShown = false;
            }
        }
    }

    /**
     * ソフトキーボードを表示できるようにダイアログのウィンドウを設定
     *
     * @param dialog ダイアログオブジェクト
     */
    public final void setupDialogWindow(AlertDialog dialog) {
        // Clearing both flags lets the window take input-method focus so a custom text field can
        // raise the soft keyboard; SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open with the
        // window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Shared by the weight and height dialogs: trims the last character while the text is ".", "0"
     * or above 250, re-entering itself after each trim. Example: typing 2, 6, 0 gives "260", which
     * is trimmed to "26".
     */
    public static class MaxValueTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s) &&
                    (s.toString().equals(".") || Float.valueOf(s.toString()) > 250 || s.toString().equals("0"))) {
                s.delete(s.length() - 1, s.length());
            }
        }
    }

    /**
     * 小数点の精度の制限
     */
    public android.text.InputFilter[] createDecimalFilters() {
        // Allows at most one digit after the decimal point by rejecting any edit that ends two or
        // more places after an existing dot. Example: in "62.", inserting at the end gives dend 3
        // minus dot index 2 = 1, allowed, making "62.5"; a further digit gives 4 - 2 = 2 and is
        // dropped. Text before the dot stays editable, and deleting still works because the
        // returned empty string is what a deletion inserts anyway. Returning null keeps the typed
        // text.
        return new android.text.InputFilter[]{new android.text.InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                String destContent = dest.toString();
                if (destContent.contains(".") && dend - destContent.indexOf(".") >= 2) {
                    return "";
                }
                return null;
            }
        }};
    }

    /**
     * 身長を記録する
     */
    public void showHeightInput(WeightCallback callback) {
        // Height entry with the same 250 cap and one-decimal filter, reporting through
        // onWeightValueSet; an empty field on OK reports nothing.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_height_input, null);
        builder.setCustomTitle(view);
        final com.google.android.material.textfield.TextInputEditText heightInput = (TextInputEditText) view.findViewById(R.id.height_input);
        heightInput.addTextChangedListener(new MaxValueTextWatcher());
        heightInput.setFilters(createDecimalFilters());
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!android.text.TextUtils.isEmpty(heightInput.getText().toString())) {
                    float weightValue = Float.parseFloat(heightInput.getText().toString());
                    callback.onWeightValueSet(weightValue);
                }
            }
        });
        dialog = builder.create();
        dialog.show();
        setupDialogWindow(dialog);
    }

    /**
     *ロード中
     */
    public boolean isLoading() {
        // Reflects loadingShown only, so it covers the overlay view and the loading fragment but
        // not the ProgressDialog.
        return loadingShown;
    }

    /**
     * プッシュ権限
     */
    public void showPushPermissionDialog(int type, final int sequency) {
        // NetworkUtils.hasFlag is checked against 1, 2 and 4 in that order; the first match picks
        // both the message here and the tracking label below, and no match gives the last message
        // and the label "none".
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.no_background_dialog);
        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_aim, null);
        android.widget.TextView push_text = (android.widget.TextView) view.findViewById(R.id.push_text);

        if (NetworkUtils.hasFlag(type, 1))
            push_text.setText("ダイエッターなら朝食はマスト👌おすすめダイエットメニューはコチラ🍴");
        else if (NetworkUtils.hasFlag(type, 2))
            push_text.setText("筋肉太りの脚だって、モデル脚にできる✨その方法を知りたい方はコチラから👍");
        else if (NetworkUtils.hasFlag(type, 4))
            push_text.setText("背筋に効くプログラムを公開したよ！二の腕や背中が気になる方必見❣思い立ったらすぐにやろう💪");
        else
            push_text.setText("「食べてないのに太る」のにはワケがあった😱❗気になるその理由とは・・・❓❓");

        android.widget.Button button = (android.widget.Button) view.findViewById(R.id.push_button);

        android.widget.RelativeLayout push_layout = (android.widget.RelativeLayout)view.findViewById(R.id.push_layout);
        android.view.ViewGroup.LayoutParams layoutParams = push_layout.getLayoutParams();
        // Dialog width is half the screen on tablets and three fifths otherwise, and the banner
        // height is 0.4814 of that width. Example: a 1000px phone screen gives width 600 and
        // height 288.
        int dialogWidth;
        if (NetworkUtils.isTablet(activity))
            dialogWidth = NetworkUtils.getScreenWidth(activity) / 2;
        else
            dialogWidth = NetworkUtils.getScreenWidth(activity) * 3 / 5;
        layoutParams.height = (int)(dialogWidth * 0.4814F);

        // The text box is 31/36 of the dialog width, starts just below the banner's middle and
        // scales its text with the banner height. With height 288 and width 600: width 516, top
        // margin 144 + 13 = 157, text size about 26.2px.
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)push_text.getLayoutParams();
        lp.width = dialogWidth * 31 / 36;
        lp.setMargins(lp.leftMargin, layoutParams.height / 2 + layoutParams.height / 22, lp.rightMargin, lp.bottomMargin);
        push_text.setLayoutParams(lp);
        push_text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, layoutParams.height / 11.0F);

        builder.setCustomTitle(view);
        final AlertDialog popup = builder.create();

        // Shared flag that tells the dismiss listener whether the user left without tapping the
        // button; a mutable holder is needed because both anonymous classes capture it.
        final AtomicBoolean cancelable = new AtomicBoolean(true);
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelable.get()) {
                    String typeStr = "none";
                    if (NetworkUtils.hasFlag(type, 1))
                        typeStr = "diet";
                    else if (NetworkUtils.hasFlag(type, 2))
                        typeStr = "bodymake";
                    else if (NetworkUtils.hasFlag(type, 4))
                        typeStr = "muscle";
                    // Example: sequency 2 with label "diet" gives "2time diet
                    // not_get_push_permission_again_android".
                    String tracking = String.format("%dtime %s not_get_push_permission_again_android", sequency, typeStr);
                    ((BaseApplication) AccountHelper.getActivity(AccountHelper.this).getApplication()).sessionTracker.trackEvent("push_permission", tracking);
                }
            }
        });

        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                android.content.Intent intent = new android.content.Intent();
                // From Android O the notification settings screen takes the package through the
                // provider extra; older versions get package name and uid extras instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", AccountHelper.getActivity(AccountHelper.this).getPackageName());
                } else {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", AccountHelper.getActivity(AccountHelper.this).getPackageName());
                    intent.putExtra("app_uid", AccountHelper.getActivity(AccountHelper.this).getApplicationInfo().uid);
                }
                AccountHelper.getActivity(AccountHelper.this).startActivity(intent);
                // Cleared before dismissing so the dismiss listener skips the "not_get" event; the
                // "go_to" event is logged below instead.
                cancelable.set(false);
                popup.dismiss();

                String typeStr = "none";
                if (NetworkUtils.hasFlag(type, 1))
                    typeStr = "diet";
                else if (NetworkUtils.hasFlag(type, 2))
                    typeStr = "bodymake";
                else if (NetworkUtils.hasFlag(type, 4))
                    typeStr = "muscle";

                String tracking = String.format("%dtime %s go_to_get_push_permission_again_android", sequency, typeStr);
                ((BaseApplication) AccountHelper.getActivity(AccountHelper.this).getApplication()).sessionTracker.trackEvent("push_permission", tracking);
            }
        });

        popup.show();
    }

    // 広告Popup
    public Runnable showBannerDialog(final java.util.ArrayList items, final android.os.Handler handler, int source) {
        // Shows a banner popup at once and fills it through mainRunnable. A non-empty list is
        // built now and null is returned. With an empty list, source 1 fetches banners in the
        // background when the network is available and builds them on the handler's thread; source
        // 2 returns mainRunnable for the caller to run once items holds data; otherwise the popup
        // stays empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int screenWidth = NetworkUtils.getScreenWidth(activity);
        int screenHeight = NetworkUtils.getScreenHeight(activity);

        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_banner, null);
        final android.widget.LinearLayout banner_list = (android.widget.LinearLayout) view.findViewById(R.id.banner_list);
        final androidx.core.widget.NestedScrollView banner_layout = (androidx.core.widget.NestedScrollView) view.findViewById(R.id.banner_layout);

        builder.setCustomTitle(view);
        final AlertDialog popup = builder.show();
        popup.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable());

        android.view.WindowManager.LayoutParams layoutParams = popup.getWindow().getAttributes();
        // Popup width is four fifths of the screen width and the scroll area three fifths of the
        // screen height: a 1000 by 2000 screen gives 800 and 1200.
        layoutParams.width = screenWidth * 4 / 5;
        popup.getWindow().setAttributes(layoutParams);

        android.view.ViewGroup.LayoutParams scrollLayoutParams = banner_layout.getLayoutParams();
        scrollLayoutParams.height = screenHeight * 3 / 5;

        banner_layout.setLayoutParams(scrollLayoutParams);

        // Builds one ImageView per banner in list order; it reads items when it runs, so banners
        // added later by the fetch or by the caller appear.
        final Runnable mainRunnable = new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i != items.size(); i++) {
                    final BannerItem item = (BannerItem) items.get(i);

                    android.widget.ImageView imageView = new android.widget.ImageView(AccountHelper.getActivity(AccountHelper.this));
                    banner_list.addView(imageView);

                    // setForeground exists on views from API 23, so the theme's
                    // selectableItemBackground is laid over each banner as touch feedback only
                    // there.
                    if (android.os.Build.VERSION.SDK_INT >= 23) {
                        android.util.TypedValue outValue = new android.util.TypedValue();
                        AccountHelper.getActivity(AccountHelper.this).getTheme().resolveAttribute(
                                android.R.attr.selectableItemBackground, outValue, true);
                        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                        android.content.res.TypedArray typedArray = AccountHelper.getActivity(AccountHelper.this).getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
                        android.graphics.drawable.Drawable drawable = typedArray.getDrawable(0);
                        typedArray.recycle();
                        imageView.setForeground(drawable);
                    }
                    // The LinearLayout gave the view default LinearLayout params in addView, so
                    // the cast and edits here apply to the params it already holds.
                    android.widget.LinearLayout.LayoutParams itemLayoutParams = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // Only the first banner gets a top margin and every banner gets a bottom
                    // margin, so the gap between items is a single margin.
                    itemLayoutParams.setMargins(0, i == 0 ? (int) AccountHelper.getActivity(AccountHelper.this).getResources().getDimension(R.dimen.banner_item_margin) : 0, 0, (int) AccountHelper.getActivity(AccountHelper.this).getResources().getDimension(R.dimen.banner_item_margin));
                    // Height keeps a 237:750 ratio to the width left after two outer paddings and
                    // two item margins. Example: popup width 800 with padding 20 and margin 10
                    // gives (800 - 40 - 20) * 237 / 750 = 233px.
                    itemLayoutParams.height = (layoutParams.width - (int) AccountHelper.getActivity(AccountHelper.this).getResources().getDimension(R.dimen.banner_back_out_padding) * 2 - (int) AccountHelper.getActivity(AccountHelper.this).getResources().getDimension(R.dimen.banner_item_margin) * 2) * 237 / 750;
                    imageView.setLayoutParams(itemLayoutParams);

                    imageView.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            // Tapping opens the banner's target, closes the popup and logs the
                            // banner id.
                            item.open(AccountHelper.getActivity(AccountHelper.this));
                            popup.dismiss();
                            String label = "newcoursebanner " + item.bannerId + " clicked";
                            ((BaseApplication) AccountHelper.getActivity(AccountHelper.this).getApplication()).sessionTracker.trackEvent("SlideBanner", label);
                        }
                    });

                    DownloadItem imageItem = new DownloadItem();
                    imageItem.type = 3;
                    imageItem.url = item.image;
                    imageItem.parseNameFromUrl();
                    imageItem.localPath = FileUtils.getImageDir() + imageItem.getFullName();

                    ImageManager.loadTaskWithFlags(AccountHelper.getActivity(AccountHelper.this), imageView, imageItem, R.drawable.default_image, 1);
                }
            }
        };

        if (items.size() == 0) {
            if (source == 1) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    BaseApplication.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult result = MomentApi.getInstance(activity).fetchBanners(false);
                            // Only result code 1 is handled; any other code adds nothing and the
                            // popup stays empty.
                            if (result.code == 1) {
                                // Fills the caller's list in place on the main thread, so the
                                // caller sees the fetched banners too.
                                final java.util.Collection fetched = (java.util.Collection) result.data;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        items.addAll(fetched);
                                        mainRunnable.run();
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (source == 2) {
                return mainRunnable;
            }
        } else
            mainRunnable.run();
        return null;
    }

    /**
     * selections holds indexes as Integer values; contains(i) boxes i, so a list holding 0 and 2
     * pre-checks items 0 and 2, and a null or empty list checks none.
     */
    public void showMultiChoiceDialog(String title, final MultiChoiceCallback choiceCallback, java.util.ArrayList selections, final String... items) {
        dismissDialog();

        int size_length = items.length;
        final boolean[] checked = new boolean[size_length];
        for (int i = 0; i != size_length; i++) {
            if (selections != null && selections.size() != 0 && selections.contains(i))
                checked[i] = true;
            else
                checked[i] = false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result holds the checked item strings in item order, not in the order they
                // were tapped.
                java.util.ArrayList selectedItems = new java.util.ArrayList<String>();
                for (int i = 0; i != checked.length; i++) {
                    if (checked[i])
                        selectedItems.add(items[i]);
                }
                choiceCallback.onItemsSelected(selectedItems);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Review prompt with three buttons: mail opens a chooser for a feedback email with a preset
     * subject, yes opens the app's store page, no just closes. The dialog is stored in the dialog
     * field without a prior dismissDialog.
     */
    public void showCommentGuide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        android.view.View view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_comment_guide, null);
        builder.setCustomTitle(view);

        builder.setNegativeButton(R.string.comment_mail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final android.content.Intent _Intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.fromParts(
                        "mailto", activity.getString(R.string.feedback_email), null));
                _Intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_email_title));

                //メール選択
                activity.startActivity(android.content.Intent.createChooser(_Intent, activity.getString(R.string.feedback_email_caption)));
            }
        });
        builder.setPositiveButton(R.string.comment_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = activity.getPackageName();
                // Tries the Play Store app for this package first; if starting it throws, for
                // example when no activity can handle it, the stack trace is printed and the
                // store's web page for the same package is opened instead.
                try {
                    android.net.Uri uri = android.net.Uri.parse("market://details?id=" + appPackageName);
                    android.content.Intent _Intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
                    _Intent.setPackage("com.android.vending");
                    _Intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(_Intent);//ストアのアプリページを開く
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        builder.setNeutralButton(R.string.comment_no, null);
        dialog = builder.create();
        dialog.show();
    }

    // DateSelectダイアログの表示
    public void showDatePicker(DateSetCallback dateSetCallback, int year, int month, int dayOfMonth) {
        // month is 1-based, as in the callback, while DatePickerDialog counts from 0, so 1 is
        // subtracted going in and added coming out. Example: month 3 opens on the third month, and
        // a pick in it reports 3.
        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                dateSetCallback.onDateSet2(year, month + 1, dayOfMonth);
            }
        }, year, month - 1, dayOfMonth);

        datePickerDialog.show();
    }

    /**
     * DateSelect
     *
     * @param time 初期表示する日時（0 の場合は現在日時）
     */
    public void showDatePickerAt(DateSetCallback dateSetCallback, long time) {
        // time 0 opens on the current date; otherwise the picker opens on the date of time in the
        // default time zone. Calendar.MONTH is already 0-based and goes in unchanged, while the
        // callback receives month + 1.
        java.util.Calendar c = java.util.Calendar.getInstance();
        if (time != 0)
            c.setTimeInMillis(time);
        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(activity, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                dateSetCallback.onDateSet2(year, month + 1, dayOfMonth);
            }
        }, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DATE));

        datePickerDialog.show();
    }

    /**
     * テキストダイアログ
     */
    public void showOkMessage(String content, DialogInterface.OnClickListener okListener) {
        showAlertDialog(null, content, okListener, null, -1);
    }

    /**
     * テキストダイアログ
     */
    public void showTwoButtonMessage(String content, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(null, content, okListener, cancelListener, -1);
    }

    /**
     * アラートダイアログ
     *
     * @param title      表示タイトル
     * @param content    表示コンテンツ
     * @param okListener 確認リスナー
     */
    public void showAlertWithListener(String title, String content, DialogInterface.OnClickListener okListener) {
        showAlertDialog(title, content, okListener, null, -1);
    }

    /**
     * キャンセルボタン付きアラートダイアログ
     *
     * @param positiveButtonText 確認ボタンの文字列リソース（-1 の場合は既定の文字列）
     */
    public void showAlertDialog(String title, String content, DialogInterface.OnClickListener okListener,
                                DialogInterface.OnClickListener cancelListener, int positiveButtonText) {
        // Shared by the OK-only, two-button and titled variants: same empty check and dismissal as
        // showAlert, but a cancel button is added too. positiveButtonText -1 keeps the default OK
        // text; any other value is used as a string resource id.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content))
            return;

        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null)
            builder.setTitle(title);
        if (content != null)
            builder.setMessage(content);
        builder.setNegativeButton(R.string.dialog_cancel, cancelListener);
        builder.setPositiveButton(positiveButtonText == -1 ? R.string.dialog_ok : positiveButtonText, okListener);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Leanback guided step showing a title and message with OK and cancel actions; OK runs the
     * callback, and both actions remove the fragment and pop the back stack.
     */
    public static class ConfirmDialogFragment extends androidx.leanback.app.GuidedStepSupportFragment {
        public String title;
        public String message;
        public ConfirmCallback callback;

        public interface ConfirmCallback {
            void onConfirm();
        }

        @Override
        public void onCreateActions(java.util.List list, android.os.Bundle savedInstanceState) {
            // OK is added first and cancel second, so they are listed in that order.
            list.add(((GuidedAction.Builder) ((GuidedAction.Builder) new GuidedAction.Builder(getContext()).id(1L)).title(getContext().getString(R.string.dialog_ok))).build());
            list.add(((GuidedAction.Builder) ((GuidedAction.Builder) new GuidedAction.Builder(getContext()).id(2L)).title(getContext().getString(R.string.dialog_cancel))).build());
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(android.os.Bundle savedInstanceState) {
            // A null or empty title falls back to the app name; message becomes the guidance
            // description.
            return new GuidanceStylist.Guidance(TextUtils.isEmpty(title) ? getContext().getString(R.string.app_name) : title, message, null, null);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction anAction) {
            // Ids 1 and 2 match the OK and cancel actions added in onCreateActions. The callback runs before the
            // fragment is removed.
            if (anAction.getId() == 1) {
                if (callback != null)
                    callback.onConfirm();
                getFragmentManager().beginTransaction().remove(this).commit();
                getFragmentManager().popBackStack();
            } else if (anAction.getId() == 2) {
                getFragmentManager().beginTransaction().remove(this).commit();
                getFragmentManager().popBackStack();
            }
        }

        /**
         * A null callback is allowed; OK then only closes the fragment.
         */
        public void setContent(String title, String message, ConfirmCallback callback) {
            this.title = title;
            this.message = message;
            this.callback = callback;
        }
    }

    /**
     * 時刻設定のCallback
     */
    public interface TimeSetCallback {
        /**
         * Receives the picked time in 24-hour form, hour 0 to 23 and minute 0 to 59.
         */
        void onTimeSet2(int hour, int minute);
    }

    public interface VoiceGuideCallback {
        /**
         * Gets the three-slot arrays built by showVoiceGuideDialog: flags for master, distance and
         * time, and numbers for volume, distance and time in seconds.
         */
        void onVoiceGuideSet(boolean[] items, float[] nums);
    }

    public interface CompleteCallback {
        /**
         * Called by showRunningGoalDialog only after runningData holds a valid new goal.
         */
        void onComplete();
    }

    public interface TextInputCallback {
        /**
         * Text from the input and verification-code dialogs; a single-line input dialog does not
         * report an empty string.
         */
        void onTextEntered(String input);
    }

    public interface ChoiceCallback {
        /**
         * Receives the chosen item's string, not its index.
         */
        void onChoiceSelected(String input);
    }

    public interface ConsentCallback {
        /**
         * false on Cancel; on OK, the checkbox state.
         */
        void onConsentChanged(boolean consented);
    }

    public interface WeightCallback {
        /**
         * onWeightSet is used by showWeightInput with its type; onWeightValueSet by
         * showWeightInputWithValue and by showHeightInput, where the value is a height.
         */
        void onWeightSet(float weightValue, int type);

        void onWeightValueSet(float weightValue);
    }

    public interface MultiChoiceCallback {
        /**
         * List of the checked item strings, in item order.
         */
        void onItemsSelected(java.util.ArrayList selection);
    }

    public interface DateSetCallback {
        /**
         * monthOfYear is 1-based: January is 1.
         */
        void onDateSet2(int year, int monthOfYear, int dayOfMonth);
    }
}
