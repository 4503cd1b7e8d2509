// Stand-in for the SIP stack: one SIP call as SipService reports it (Parcelable, sent to the call screen as "call_info").
package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {
    public static final int INVALID_CALL_ID = -1;

    /** INVITE session states. */
    public static class InvState {
        public static final int NULL = 0;
        public static final int CALLING = 1;
        public static final int INCOMING = 2;
        public static final int EARLY = 3;
        public static final int CONNECTING = 4;
        public static final int CONFIRMED = 5;
        public static final int DISCONNECTED = 6;
    }

    /** Media states of a call. */
    public static class MediaState {
        public static final int NONE = 0;
        public static final int ACTIVE = 1;
        public static final int LOCAL_HOLD = 2;
    }

    private final int callId;
    private final String remoteContact;
    private int callState = InvState.INCOMING;
    private int mediaStatus = MediaState.NONE;
    private long callStart;

    public SipCallSession(int callId, String remoteContact) {
        this.callId = callId;
        this.remoteContact = remoteContact;
    }

    public SipCallSession(SipCallSession other) {
        this(other.callId, other.remoteContact);
        callState = other.callState;
        mediaStatus = other.mediaStatus;
        callStart = other.callStart;
    }

    public int getCallId() {
        return callId;
    }

    /** Remote party as "<sip:USER@host>". */
    public String getRemoteContact() {
        return remoteContact;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    /** Time the call was answered (System.currentTimeMillis()), 0 before. */
    public long getCallStart() {
        return callStart;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    public boolean isBeforeConfirmed() {
        return callState < InvState.CONFIRMED;
    }

    public boolean isAfterEnded() {
        return callState == InvState.DISCONNECTED;
    }

    public boolean isOngoing() {
        return callState > InvState.NULL && callState < InvState.DISCONNECTED;
    }

    public boolean isLocalHeld() {
        return mediaStatus == MediaState.LOCAL_HOLD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callId);
        dest.writeString(remoteContact);
        dest.writeInt(callState);
        dest.writeInt(mediaStatus);
        dest.writeLong(callStart);
    }

    public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
        @Override
        public SipCallSession createFromParcel(Parcel in) {
            SipCallSession s = new SipCallSession(in.readInt(), in.readString());
            s.callState = in.readInt();
            s.mediaStatus = in.readInt();
            s.callStart = in.readLong();
            return s;
        }

        @Override
        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };
}
