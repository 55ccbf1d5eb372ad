/*
 * Turns running progress into spoken announcements built from short audio clips. init creates the
 * SoundPool, and preload loads every clip in the background and sets up the per-interval marks.
 * onProgress and the announce methods call queueGuide, which builds a list of clip names and hands
 * it to playQueue. Playback drains that shared queue on the application executor, playing each
 * clip and then sleeping for its listed duration. A non-empty queue blocks new announcements, so
 * announcements do not overlap. Preferences on the application decide whether reminders and
 * distance or time tips are on, their intervals and the mission type.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.velberia.fitness.fitness.BaseApplication;

public class RunGuideHelper {


    public BaseApplication app;
    public boolean preloaded = false;
    public Context context;
    public SoundPool soundPool;
    // Marks per interval: 1 = not yet announced, 2 = announced
    public SparseIntArray distanceMarks = new SparseIntArray();
    /**
     * Uses the same marking as distanceMarks, keyed by how many time intervals have passed.
     */
    public SparseIntArray timeMarks = new SparseIntArray();
    /**
     * Keyed by the whole mission distance or time rather than by an interval count; preload adds
     * to it without clearing earlier entries.
     */
    public SparseIntArray goalMarks = new SparseIntArray();
    /**
     * Clip names waiting to play, head first; the playback loop removes each head after its
     * duration, and queueGuide and DelayedPlayTask replace the list with a new one.
     */
    public ArrayList queue = new ArrayList();
    /**
     * A name's position in this list selects both its sample id in streamIds and its play time in
     * soundDurations.
     */
    public List soundNames = Arrays.asList(
            "number_0",
            "number_1",
            "number_2",
            "number_3",
            "number_4",
            "number_5",
            "number_6",
            "number_7",
            "number_8",
            "number_9",
            "number_10",
            "number_20",
            "number_30",
            "number_40",
            "number_50",
            "number_60",
            "number_70",
            "number_80",
            "number_90",
            "number_100",
            "run_distancetip",
            "run_finish1",
            "run_finish3",
            "run_goal_distance",
            "run_goal_end",
            "run_goal_time",
            "run_goal1",
            "run_goal2_pace",
            "run_goal4",
            "run_guideprefix",
            "run_hours",
            "run_kilo",
            "run_minute",
            "run_timetip"
    );

    /**
     * Milliseconds the playback loop sleeps after starting each clip, matched by position with
     * soundNames, so a new name needs an entry at the same position; for example, run_goal2_pace
     * at position 27 waits 2000.
     */
    public int[] soundDurations = new int[] {
    500,
500,
500,
500,
500,
500,
500,
500,
500,
500,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
1000,
2000,
2000,
1000,
500,
1000,
500,
1000

    };

    /**
     * Sample ids returned by SoundPool.load, filled by preload at the same positions as
     * soundNames; the size 34 matches the number of names.
     */
    public int[] streamIds = new int[34];

    public int index = 0;

    /**
     * Takes one of two paths: with clips preloaded, the whole queue plays in order; otherwise only
     * the head clip is loaded and played through SoundLoadListener, and a second later the list is
     * replaced.
     */
    public final void playQueue() {
        try {
	        if (index >= queue.size()) {
                index = queue.size() - 1;
            }
            if (preloaded) {
                BaseApplication.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The queue stays non-empty until its last clip has finished, which is
                        // what makes queueGuide refuse new announcements in the meantime.
                        while (queue.size() != 0) {
                            try {
                                if (soundPool != null) {
                                    soundPool.play(streamIds[soundNames.indexOf(queue.get(0))], app.preferences.getRemindVoiceVolume(), app.preferences.getRemindVoiceVolume(), 1, 0, 1);

                                    // Sleeping for the listed duration takes the place of a
                                    // completion callback, so the next clip starts only after this
                                    // wait.
                                    Thread.sleep(soundDurations[soundNames.indexOf(queue.get(0))]);
                                    queue.remove(0);
                                } else {
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                int id = soundPool.load(context, context.getResources().getIdentifier((String) queue.get(0), "raw", context.getPackageName()), 0);
                // The listener keeps the id returned by load and plays that sample once loading
                // completes.
                soundPool.setOnLoadCompleteListener(new SoundLoadListener(this, id));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * now is read as kilometres for distanceTip and as seconds for timeTip, which is how
     * queueGuide formats them; a reached goal takes priority over the periodic tip in the same
     * call.
     */
    public void onProgress(String event, float now, float total) {
    	if (!app.preferences.isRemindFlag())
    		return;

    	switch (app.preferences.getMissionType()) {
    		case 0:
    			if (event.equals("distanceTip")) {
    				int curr = (int) now;
    				// The goal fires when the whole part of now equals the mission value; for a
    				// goal of 10, any now from 10.0 up to, but not including, 11.0 matches, and
    				// setting the mark to 2 stops repeats.
    				if (goalMarks.get(curr) == 1) {
    					goalMarks.put(curr, 2);
    					queueGuide("goal", now, total);
    					return;
    				}
    			}
    		    break;
    		case 1 :
    			if (event.equals("timeTip")) {
    				int curr = (int) now;
    				if (goalMarks.get(curr) == 1) {
    					goalMarks.put(curr, 2);
    					queueGuide("goal", now, total);
    					return;
    				}
    			}
    		    break;
    	}

        switch (event) {
            case "distanceTip":
                if (distanceMarks.size() <= 0) {
                    break;
                }
                // A zero interval is skipped before it becomes the divisor below.
                if (app.preferences.getRemindDistanceValue() == 0) {
                    break;
                }
                if (!app.preferences.isRemindDistanceFlag()) {
                    break;
                }
                if (now == 0) {
                    break;
                }
                // Counts whole intervals passed: with an interval of 5 and now of 10.3, curr is 2,
                // so mark 2 is announced once; keys run from 1 to the map size, and any curr
                // outside that range is ignored.
                int curr = (int) (now / app.preferences.getRemindDistanceValue());
                if (curr > 0 && curr <= distanceMarks.size() && distanceMarks.get(curr) ==1) {
                    distanceMarks.put(curr, 2);
                    announceValue("distanceTip", now);
                }
                break;
            case "timeTip":
                if (timeMarks.size() <= 0) {
                    break;
                }
                if (app.preferences.getRemindTimeValue() == 0) {
                    break;
                }
                if (!app.preferences.isRemindTimeFlag()) {
                    break;
                }
                if (now == 0) {
                    break;
                }
                // Works as in the distance case: with an interval of 600 and now of 1250, curr is
                // 2.
                curr = (int) (now / app.preferences.getRemindTimeValue());
                if (curr > 0 && curr <= timeMarks.size() && timeMarks.get(curr) == 1) {
                    timeMarks.put(curr, 2);
                    announceValue("timeTip", now);
                }
                break;
        }
    }

    public void announceEvent(String event) {
        // total is read only by the goal case, so the 4 passed here and by announceValue affects
        // no other announcement.
        queueGuide(event, 0, 4);
    }

    public void announceValue(String event, float value) {
        queueGuide(event, value, 4);
    }

    public void queueGuide(String event, float now, float total) {
        if (!app.preferences.isRemindFlag()) {
            return;
        }
        // An announcement that is still playing wins; a new request is dropped rather than queued
        // behind it.
        if (queue.size() > 0) {
            return;
        }

        queue = new ArrayList();
        index = 0;
        switch (event) {
            case "distanceTip":
				queue.add("run_guideprefix");
                // Speaks tens, then units: 23 km gives number_20 then number_3, 10 gives only
                // number_10, and below 1 km no number is added.
                int km = (int) now;
                int units = km % 10;
                int tens = km / 10;
                if (tens > 0) {
                    queue.add(String.format("number_%d", tens * 10));
                }
                if (units != 0) {
                    queue.add(String.format("number_%d", units));
                }
                queue.add("run_kilo");
                queue.add("run_distancetip");
                break;
            case "timeTip":
				queue.add("run_guideprefix");
                // now is in seconds and is split into hours and minutes, and leftover seconds are
                // not spoken; for 4500, h is 1, m is 15, m1 is 1, m10 is 10 and s is 5, giving
                // number_1, run_hours, number_10, number_5, run_minute.
                double secs = (double) now;
                int h = (int) (secs / 3600);
                int m = (int) (secs % 3600 / 60);
                int m1 = m / 10;
                int m10 = m1 * 10;
                int s = m - m10;
                if (h > 0) {
                    queue.add(String.format("number_%d", h));
                    queue.add("run_hours");
                }
                if (m1 > 0) {
                    queue.add(String.format("number_%d", m10));
                }
                if (s != 0) {
                    queue.add(String.format("number_%d", s));
                }
                // run_minute is added only when some minute digit was spoken, so a whole hour such
                // as 3600 says only number_1 and run_hours.
                if (m1 != 0 || s != 0) {
                    queue.add("run_minute");
                }
                queue.add("run_timetip");
                break;
            case "goal":
                queue.add("run_goal1");
                queue.add("run_goal2_pace");
                // Only the last two digits of total are spoken after run_goal2_pace, with m and h
                // reused as its tens and units; for 35, they give number_30 and number_5.
                s = (int) total;

                m = (int) (s % 100 / 10);
                h = (int) (s % 10);
                if (m > 0) {
                    queue.add(String.format("number_%d", m * 10));
                }
                if (h != 0) {
                    queue.add(String.format("number_%d", h));
                }
				queue.add("run_goal4");
                // The goal value itself is spoken according to the mission type, with the same
                // digit splitting as distanceTip and timeTip.
                switch (app.preferences.getMissionType()) {
                    case 0:
						queue.add("run_goal_distance");
                        int sl = (int) now;
                        m = sl % 10;
                        m1 = sl / 10;
                        if (m1 > 0) {
                            queue.add(String.format("number_%d", m1 * 10));
                        }
                        if (m != 0) {
                            queue.add(String.format("number_%d", m));
                        }
                        queue.add("run_kilo");
                        break;
                    case 1 :
                        queue.add("run_goal_time");
                        secs = (double) now;
                        h = (int) (secs / 3600);
                        m = (int) (secs % 3600 / 60);
                        m1 = m / 10;
                        m10 = m1 * 10;
                        s = m - m10;
                        if (h > 0) {
                            queue.add(String.format("number_%d", h));
                            queue.add("run_hours");
                        }
                        if (m1 > 0) {
                            queue.add(String.format("number_%d", m10));
                        }
                        if (s != 0) {
                            queue.add(String.format("number_%d", s));
                        }
                        if (m1 != 0 || s != 0) {
                            queue.add("run_minute");
                        }
                        break;
                }
                queue.add("run_goal_end");
                break;
            case "finish":
                queue.add("run_finish");
                break;
            case "start":
                queue.add("run_start");
                break;
            case "restart":
                queue.add("run_restart");
                break;
            case "pause":
                queue.add("run_pause");
                break;
            case "stop":
                queue.add("run_stop");
                break;
            case "aboutTime":
                queue.add("run_abouttime");
                break;
            case "support":
                queue.add("run_support");
                break;
            case "screenLock":
                queue.add("run_screenlock");
                break;
            case "unScreenLock":
                queue.add("run_unscreenlock");
                break;
            // Returns before logging or playing, leaving the queue as the new empty list.
            case "noAudio":
                return;
        }
        Logger.log("RunGuideHelper", queue.toString());
        playQueue();
    }

    public void release() {
        // Setting the field to null also stops the playback loop, which checks it before each
        // clip.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Needs init first, since it uses app, context and soundPool.
     */
    public void preload() {
        if (!app.preferences.isRemindFlag()) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
	        @Override
	        public void run() {
		        // Each returned id is stored at its name's position, so playQueue can find it
		        // through soundNames.indexOf.
		        for (int i = 0; i < soundNames.size(); i = i + 1) {
		            int id = soundPool.load(context, context.getResources().getIdentifier((String) soundNames.get(i), "raw", context.getPackageName()), 0);
		            streamIds[i] = id;
		        }
	        }
        	});
        // Set as soon as the loading task is handed to the executor, not when its loads finish.
        preloaded = true;
        // Rebuilt here, so every interval starts as not yet announced.
        distanceMarks = new SparseIntArray();
        timeMarks = new SparseIntArray();

        if (app.preferences.isRemindFlag() && app.preferences.isRemindDistanceFlag()) {
            if (app.preferences.getRemindDistanceValue() > 0.1f) {
                int i = 0;
                // Makes one mark for each multiple of the interval below 50: an interval of 5
                // gives keys 1 to 9; the 0.1 floor above keeps this loop from running with a zero
                // or tiny step.
                for (float x = app.preferences.getRemindDistanceValue(); x < 50; x += app.preferences.getRemindDistanceValue()) {
                    distanceMarks.put(++i, 1);
                }
            }

        }
        if (app.preferences.isRemindFlag() && app.preferences.isRemindTimeFlag()) {
            if (app.preferences.getRemindTimeValue() > 0.1f) {
                int i = 0;
                // Does the same for time below 36000 seconds: an interval of 600 gives keys 1 to
                // 59.
                for (float x = app.preferences.getRemindTimeValue(); x < 36000; x += app.preferences.getRemindTimeValue()) {
                    timeMarks.put(++i, 1);
                }
            }
        }
        switch (app.preferences.getMissionType()) {
            case 0 :
                // The cast drops any fraction, which matches the whole-number keys onProgress
                // builds from now.
                goalMarks.put((int) app.preferences.getMissionDistanceValue(), 1);
                break;
            case 1 :
                goalMarks.put((int)app.preferences.getMissionTimeValue(), 1);
                break;
        }

    }

    /**
     * release() first frees any pool from an earlier init; the new pool allows up to 50 streams at
     * once on the music stream.
     */
    public void init(Context _context) {
        context = _context;
	    app = (BaseApplication)context.getApplicationContext();
        release();
        soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
    }
}
