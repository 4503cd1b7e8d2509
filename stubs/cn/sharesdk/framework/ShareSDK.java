// Stand-in for ShareSDK (not served by any registry): the three platforms the app names (QQ, SinaWeibo,
// Wechat) exist; sharing to them needs no network (see Platform.share).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static final Platform[] platforms = {new Platform("QQ"), new Platform("SinaWeibo"), new Platform("Wechat")};

    public static void initSDK(Context context, String appKey) {
    }

    public static Platform[] getPlatformList() {
        return platforms.clone();
    }

    /** The platform of that name, or null when there is none. */
    public static Platform getPlatform(String name) {
        for (Platform p : platforms) {
            if (p.getName().equals(name)) return p;
        }
        return null;
    }
}
