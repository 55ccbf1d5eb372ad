// Stand-in for internals of Google Play Billing (com.google.android.gms.internal.play_billing):
// not the library. Shrunk names kept as the app calls them.
// zzal is the type of the billing logger's shared constant values (BillingLoggerConstants.VALUES);
// only the type is used.
package com.google.android.gms.internal.play_billing;

public class zzal {
}
