// Stand-in for the SIP stack: the call-control interface of SipService, in the style of an AIDL interface.
package com.normetix.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface ISipService {

    SipCallSession[] getCalls() throws RemoteException;

    void answer(int callId, int sipCode) throws RemoteException;

    void hangup(int callId, int sipCode) throws RemoteException;

    void hold(int callId) throws RemoteException;

    void reinvite(int callId, boolean unhold) throws RemoteException;

    void xferReplace(int callId, int otherCallId, int options) throws RemoteException;

    void setMicrophoneMute(boolean on) throws RemoteException;

    void setBluetoothOn(boolean on) throws RemoteException;

    void startRecording(int callId, int way) throws RemoteException;

    void stopRecording(int callId) throws RemoteException;

    void updateCallOptions(int callId, Bundle options) throws RemoteException;

    void zrtpSASVerified(int callId) throws RemoteException;

    void zrtpSASRevoke(int callId) throws RemoteException;

    MediaState getCurrentMediaState() throws RemoteException;

    /** The binder SipService returns from onBind; the service runs in the app's process. */
    abstract class Stub extends Binder implements ISipService {
        public static ISipService asInterface(IBinder binder) {
            return binder instanceof ISipService ? (ISipService) binder : null;
        }
    }
}
