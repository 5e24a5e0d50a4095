/* Stand-in for the Facebook SDK (not the real SDK): the link a share dialog is asked to share (title, description,
 * image and link); the stand-in dialog only logs it. */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the SDK class, which has a getter for each field, the fields here are private with no
 * getters, so only toString() reads them.
 */
public class ShareLinkContent {
    private final String mContentTitle;
    private final String mContentDescription;
    private final Uri mImageUrl;
    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mImageUrl = builder.mImageUrl;
        mContentUrl = builder.mContentUrl;
    }

    @Override
    public String toString() {
        return "{ShareLinkContent title: " + mContentTitle + ", description: " + mContentDescription
                + ", image: " + mImageUrl + ", link: " + mContentUrl + "}";
    }

    public static class Builder {
        private String mContentTitle;
        private String mContentDescription;
        private Uri mImageUrl;
        private Uri mContentUrl;

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
