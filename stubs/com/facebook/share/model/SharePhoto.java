// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhoto (not served by any
// registry): one photo to share, given by its image uri, which nothing reads, so it is not kept.
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
    private SharePhoto() {
    }

    public static final class Builder {
        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
