/*
 * Gives fragments the same toast helper as BaseActivity, plus a dialog dismiss that does nothing
 * when the dialog is null or already hidden.
 */
package com.renvovel.graceconsultant.player;

import android.app.Dialog;
import android.app.Fragment;

import com.renvovel.graceconsultant.player.util.ViewUtils;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    public void showToast(String msg) {
        ViewUtils.showMiddleToast(msg);
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
