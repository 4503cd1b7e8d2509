/*
 * Callback through which the call screen passes actions on a SIP call session and video display
 * changes.
 */
package com.renvovel.graceconsultant.player.util;

import com.normetix.api.SipCallSession;

/**
 * 通话界面的操作回调
 */
public interface IOnCallActionTrigger {

    /**
     * 对通话执行操作，whichAction为操作编号(接听、挂断、扬声器等)
     */
    void onTrigger(int whichAction, SipCallSession call);

    void onDisplayVideo(boolean isActivated);
}
