// Stand-in for the com.lzy okhttputils library (not served by any registry): cache modes. DEFAULT
// follows HTTP's own cache rules; the client keeps no response cache, so every request goes out.
package com.lzy.okhttputils.cache;

public enum CacheMode {
    DEFAULT
}
