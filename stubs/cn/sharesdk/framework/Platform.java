// Stand-in for ShareSDK (not served by any registry): a share platform. A share is kept in memory
// (getLastShareParams) and reported complete to the listener on the main thread, without any network.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
        });
    }

    /** Stand-in entry: what was shared to this platform last, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /** The content of one share; toMap() gives every value set, by field name. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) { values.put("title", title); }

        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }

        public void setText(String text) { values.put("text", text); }

        public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }

        public void setUrl(String url) { values.put("url", url); }

        public void setVenueName(String venueName) { values.put("venueName", venueName); }

        public void setVenueDescription(String venueDescription) { values.put("venueDescription", venueDescription); }

        public void setLatitude(float latitude) { values.put("latitude", latitude); }

        public void setLongitude(float longitude) { values.put("longitude", longitude); }

        public HashMap<String, Object> toMap() {
            return new HashMap<>(values);
        }
    }
}
