// Stand-in for the Facebook SDK's com.facebook.share.Sharer (not served by any registry):
// the result type of a finished share.
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
