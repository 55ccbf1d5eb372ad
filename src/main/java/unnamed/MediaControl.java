package unnamed;

import android.content.Intent;

import java.util.ArrayList;

/**
 * The player's control surface: FPlayerLayout asks its host (PlayerActivity) for the course and its
 * actions and reports each user step back. Event calls pass the current action id (or -1) and the
 * elapsed seconds of the current section.
 */
public interface MediaControl {
    /**
     * The course's actions, in section and batch order; index i belongs to group i.
     */
    ArrayList<ActionItem> getActions();

    Course getCourseInfo();

    /**
     * The image of the action shown on the rest screen after group position.
     */
    DownloadItem getActionItem(int position);

    /**
     * True stops the automatic move to the next exercise section; the host continues from there.
     */
    boolean hasSlowMotion();

    /**
     * The user asked to quit.
     */
    void onCancel(long itemId, int time);

    void onMoveNext(long itemId, int time);

    void onMovePrevious(long itemId, int time);

    void onSlowMotionStart(long itemId, int time);

    void onVideoPause(long itemId, int time);

    void onVideoResume(long itemId, int time);

    void onBgmSwitch(long itemId, int time, boolean isOn);

    /**
     * Volumes in 0..100, or -1 for one that did not change.
     */
    void onChangeVolume(long itemId, int time, int countVolume, int voiceVolume, int bgmVolume);

    void onChangeBgm(long itemId, int time, String changeString);

    /**
     * The course played to its end.
     */
    void onFinish(Intent intent);
}
