/*
 * Binds the fragment's views and click handlers for Butter Knife: each view ID is looked up in the
 * inflated layout, cast to its field's type and stored on the fragment. Twelve of the views get a
 * click listener that forwards to the fragment's single onClick, which then dispatches by view ID.
 * The fragment calls this binding after inflating its layout, and its onDestroyView triggers
 * unbind, which clears every field so the fragment no longer holds the views.
 */
package com.renvovel.graceconsultant.player.live;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvovel.graceconsultant.player.R;

public class ReleaseNoticeFragment$$ViewBinder<T extends ReleaseNoticeFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs the lookups in a fixed order and reuses the one view variable for each step. Each bound
     * field is assigned before its listener is attached, so the field is already set by the time
     * any click can arrive.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The title field is optional, so a missing view yields null here instead of an exception.
        // In that case castView stores null in the field and no listener is attached.
        view = finder.findOptionalView(source, R.id.et_lr_n_title, null);
        target.mEtLrNTitle = finder.castView(view, R.id.et_lr_n_title, "field 'mEtLrNTitle'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onClick(p0);
                }
            });
        }
        // Required lookups fail at bind time with a message that names the field, so a layout
        // without this ID fails at once instead of failing on first use. The intro field has no
        // click listener.
        view = finder.findRequiredView(source, R.id.ceet_lr_n_intro, "field 'mCeetLrNIntro'");
        target.mCeetLrNIntro = finder.castView(view, R.id.ceet_lr_n_intro, "field 'mCeetLrNIntro'");
        view = finder.findRequiredView(source, R.id.iv_lr_n_login_qq, "field 'mIvLrNLoginQq'");
        target.mIvLrNLoginQq = finder.castView(view, R.id.iv_lr_n_login_qq, "field 'mIvLrNLoginQq'");
        // The debouncing listener drops extra clicks that arrive before it re-enables itself, so a
        // quick double tap on a share icon reaches onClick only once and does not toggle the icon
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_lr_n_login_wb, "field 'mIvLrNLoginWb'");
        target.mIvLrNLoginWb = finder.castView(view, R.id.iv_lr_n_login_wb, "field 'mIvLrNLoginWb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_lr_n_login_wx, "field 'mIvLrNLoginWx'");
        target.mIvLrNLoginWx = finder.castView(view, R.id.iv_lr_n_login_wx, "field 'mIvLrNLoginWx'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_lr_n_publish, "field 'mBtnLrNPublish'");
        target.mBtnLrNPublish = finder.castView(view, R.id.btn_lr_n_publish, "field 'mBtnLrNPublish'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_live_rules, "field 'mLlLiveRules'");
        target.mLlLiveRules = finder.castView(view, R.id.ll_live_rules, "field 'mLlLiveRules'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_lr_n_time_date, "field 'mTvLrNTimeDate'");
        target.mTvLrNTimeDate = finder.castView(view, R.id.tv_lr_n_time_date, "field 'mTvLrNTimeDate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_lr_n_time_time, "field 'mTvLrNTimeTime'");
        target.mTvLrNTimeTime = finder.castView(view, R.id.tv_lr_n_time_time, "field 'mTvLrNTimeTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_lr_n_cover, "field 'mIvLrNCover'");
        target.mIvLrNCover = finder.castView(view, R.id.iv_lr_n_cover, "field 'mIvLrNCover'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
              View p0
            ) {
              target.onClick(p0);
            }
        });
        // The view that shows the chosen cover is bound without a listener. Only the cover button
        // at iv_lr_n_cover opens the picker dialog.
        view = finder.findRequiredView(source, R.id.eiv_lr_n_cover, "field 'mEiv_Lr_N_Cover'");
        target.mEiv_Lr_N_Cover = finder.castView(view, R.id.eiv_lr_n_cover, "field 'mEiv_Lr_N_Cover'");
        // The camera, gallery and cancel buttons are optional like the title. When an ID is absent
        // from this layout, the field stays null and the fragment has to wire those buttons
        // itself.
        view = finder.findOptionalView(source, R.id.camera, null);
        target.mCamera = finder.castView(view, R.id.camera, "field 'mCamera'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onClick(p0);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.local, null);
        target.mLocal = finder.castView(view, R.id.local, "field 'mLocal'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onClick(p0);
                }
            });
        }
        view = finder.findOptionalView(source, R.id.cancel, null);
        target.mCancel = finder.castView(view, R.id.cancel, "field 'mCancel'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(
                  View p0
                ) {
                  target.onClick(p0);
                }
            });
        }
    }

    /**
     * Nulls all fourteen fields that bind set, in the same order. The click listeners stay
     * attached to the views.
     */
    @Override public void unbind(T target) {
        target.mEtLrNTitle = null;
        target.mCeetLrNIntro = null;
        target.mIvLrNLoginQq = null;
        target.mIvLrNLoginWb = null;
        target.mIvLrNLoginWx = null;
        target.mBtnLrNPublish = null;
        target.mLlLiveRules = null;
        target.mTvLrNTimeDate = null;
        target.mTvLrNTimeTime = null;
        target.mIvLrNCover = null;
        target.mEiv_Lr_N_Cover = null;
        target.mCamera = null;
        target.mLocal = null;
        target.mCancel = null;
    }
}
