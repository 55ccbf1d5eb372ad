/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.fitness.data;

/** A named value of a data point. */
public final class Field {
    public static final Field FIELD_STEPS = new Field("steps");

    private Field(String name) {
    }
}
