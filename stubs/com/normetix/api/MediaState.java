// Stand-in for the SIP stack: the audio state of the calls (microphone mute, Bluetooth) as SipService reports it.
package com.normetix.api;

public class MediaState {
    public final boolean isMicrophoneMute;
    public final boolean isBluetoothScoOn;

    public MediaState(boolean isMicrophoneMute, boolean isBluetoothScoOn) {
        this.isMicrophoneMute = isMicrophoneMute;
        this.isBluetoothScoOn = isBluetoothScoOn;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaState && ((MediaState) o).isMicrophoneMute == isMicrophoneMute
                && ((MediaState) o).isBluetoothScoOn == isBluetoothScoOn;
    }

    @Override
    public int hashCode() {
        return (isMicrophoneMute ? 1 : 0) + (isBluetoothScoOn ? 2 : 0);
    }
}
