/*
 * Builds logging payloads for the billing logger through the builder classes of the Play Billing
 * internal library. The first two factories copy the billing result's b() and a() values and the
 * event type into an inner event builder, then wrap that event in an outer payload tagged with the
 * payload type. The third builds a smaller payload that holds only an event type. Each factory
 * finishes its builder with zzf() and casts the result. Any exception, including one from a null
 * result, is logged under the "BillingLogger" tag and turns into a null return, so callers must
 * handle null.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzal;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfz;
import com.google.android.gms.internal.play_billing.zzga;
import com.google.android.gms.internal.play_billing.zzgd;
import com.google.android.gms.internal.play_billing.zzge;
import com.google.android.gms.internal.play_billing.zzgg;
import com.google.android.gms.internal.play_billing.zzgk;

public abstract class BillingLoggerPayloads {
    // Makes sure the shared logger constants are initialized together with this class.
    static {
        zzal values = BillingLoggerConstants.VALUES;
    }

    /**
     * The event is finished inside the outer builder, and a null result makes result.b() throw,
     * which ends in the catch and returns null.
     */
    public static zzga createLoggingPayload(int eventType, int payloadType, com.android.billingclient.api.a result) {
        try {
            zzfz logPayloadBuilder = zzga.zzy();
            zzgg eventBuilder = zzgk.zzy();
            eventBuilder.zzn(result.b());
            eventBuilder.zzm(result.a());
            eventBuilder.zzo(eventType);
            logPayloadBuilder.zzl(eventBuilder);
            logPayloadBuilder.zzn(payloadType);
            return (zzga) logPayloadBuilder.zzf();
        } catch (Exception e) {
            zzb.zzl("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }

    /**
     * Works like createLoggingPayload, except the event can also carry a message; a null message
     * leaves that field unset instead of failing.
     */
    public static zzga createLoggingPayloadWithMessage(int eventType, int payloadType, com.android.billingclient.api.a result, String message) {
        try {
            zzgg eventBuilder = zzgk.zzy();
            eventBuilder.zzn(result.b());
            eventBuilder.zzm(result.a());
            eventBuilder.zzo(eventType);
            if (message != null) {
                eventBuilder.zzl(message);
            }
            zzfz logPayloadBuilder = zzga.zzy();
            logPayloadBuilder.zzl(eventBuilder);
            logPayloadBuilder.zzn(payloadType);
            return (zzga) logPayloadBuilder.zzf();
        } catch (Exception e) {
            zzb.zzl("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }

    /**
     * This payload uses no billing result, and only the builder or zzf() can fail here.
     */
    public static zzge createResponseCodePayload(int eventType) {
        try {
            zzgd responseBuilder = zzge.zzy();
            responseBuilder.zzm(eventType);
            return (zzge) responseBuilder.zzf();
        } catch (Exception e) {
            zzb.zzl("BillingLogger", "Unable to create logging payload", e);
            return null;
        }
    }

}
