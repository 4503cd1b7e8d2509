// Stand-in for the SIP stack: SIP URI helpers.
package com.normetix.api;

import android.net.Uri;

public class SipUri {
    /** Escapes the user part of a SIP URI; letters, digits and the RFC 3261 user characters stay. */
    public static String encodeUser(String user) {
        return Uri.encode(user, "-_.!~*'()&=+$,;?/");
    }
}
