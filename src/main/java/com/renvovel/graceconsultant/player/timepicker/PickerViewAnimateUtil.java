package com.renvovel.graceconsultant.player.timepicker;

import android.view.Gravity;

import com.renvovel.graceconsultant.player.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Get the animation resource for the given gravity
     *
     * @param gravity the gravity of the dialog
     * @param isInAnimation determine which part of the animation to load
     * @return the id of the animation resource, or INVALID if the gravity is not supported
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {

        // Only Gravity.BOTTOM has animations. Any other gravity returns INVALID (-1), which is not
        // a valid resource id, so callers must check for it.
        switch (gravity) {
            case (Gravity.BOTTOM):
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}
