// Stand-in for the Facebook SDK's com.facebook.share.Sharer (not served by any registry):
// the result type of a finished share.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
