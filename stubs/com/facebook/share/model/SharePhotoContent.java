// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhotoContent (not served by any
// registry): the photos of one photo share; the dialog shares nothing, so they are not kept.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent() {
    }

    public static final class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
