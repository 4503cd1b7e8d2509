// Stand-in for the SIP stack: a SIP account, stored as a row of the accounts table of db.DBProvider.
package com.normetix.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class SipProfile {
    public static final Uri ACCOUNT_URI = Uri.parse("content://com.normetix.db/accounts");
    public static final String FIELD_ID = "id";
    public static final long INVALID_ID = -1;
    public static final int PASSWORD_CLEARTEXT = 0;

    public long id = INVALID_ID;
    public String display_name;
    public String acc_id;
    public String reg_uri;
    public String realm;
    public String username;
    /** The password. */
    public String data;
    public String scheme;
    public int datatype = PASSWORD_CLEARTEXT;
    public int transport;
    public String[] proxies;

    /** Reads the account row with that id (the given columns); a blank profile for INVALID_ID or no row. */
    public static SipProfile getProfileFromDbId(Context context, long id, String[] projection) {
        SipProfile p = new SipProfile();
        if (id == INVALID_ID) {
            return p;
        }
        Cursor c = context.getContentResolver().query(ACCOUNT_URI, projection, FIELD_ID + "=?",
                new String[]{String.valueOf(id)}, null);
        try {
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    switch (c.getColumnName(i)) {
                        case FIELD_ID: p.id = c.getLong(i); break;
                        case "display_name": p.display_name = c.getString(i); break;
                        case "acc_id": p.acc_id = c.getString(i); break;
                        case "reg_uri": p.reg_uri = c.getString(i); break;
                        case "realm": p.realm = c.getString(i); break;
                        case "username": p.username = c.getString(i); break;
                        case "data": p.data = c.getString(i); break;
                        case "scheme": p.scheme = c.getString(i); break;
                        case "datatype": p.datatype = c.getInt(i); break;
                        case "transport": p.transport = c.getInt(i); break;
                        case "proxy": p.proxies = c.isNull(i) ? null : c.getString(i).split("\\|"); break;
                    }
                }
            }
        } finally {
            c.close();
        }
        return p;
    }

    /** The row for this account, marked active. */
    public ContentValues getDbContentValues() {
        ContentValues v = new ContentValues();
        if (id != INVALID_ID) {
            v.put(FIELD_ID, id);
        }
        v.put("active", 1);
        v.put("display_name", display_name);
        v.put("acc_id", acc_id);
        v.put("reg_uri", reg_uri);
        v.put("realm", realm);
        v.put("username", username);
        v.put("data", data);
        v.put("scheme", scheme);
        v.put("datatype", datatype);
        v.put("transport", transport);
        v.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        return v;
    }
}
