// Stand-in for ShareSDK's Platform (a share service that can't be had: a share reaches no
// server and answers its listener with an error).
package cn.sharesdk.framework;

public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        String title, text, titleUrl, url, imageUrl, imagePath;
        int shareType;
        float latitude, longitude;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }
    }

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            // Unlike ShareSDK, where a share goes to the platform's service, this stub always
            // answers the listener's onError with ACTION_SHARE and does nothing when no listener
            // is set.
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " sharing is not available"));
        }
    }
}
