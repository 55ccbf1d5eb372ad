package unnamed;

import com.google.android.gms.internal.play_billing.zzal;

/**
 * The billing logger's shared constant values.
 */
public abstract class BillingLoggerConstants {
    public static final zzal VALUES = new zzal();
}
