// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent (not served by any
// registry): a link with a quote to share; the dialog shares nothing, so it keeps neither.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent() {
    }

    public static final class Builder {
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
