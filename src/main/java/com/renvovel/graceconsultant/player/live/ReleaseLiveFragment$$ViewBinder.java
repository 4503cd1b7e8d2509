/*
 * Wires the views of ReleaseLiveFragment's layout into the fragment's fields and routes their
 * clicks into the fragment. bind must run once the layout exists: it looks up each of the nine
 * views by id in source, casts it to the field's type and stores it on target. Seven of them also
 * get a debouncing click listener that forwards to target.onClick. unbind reverses the field
 * assignments, so any use of these fields after it sees null.
 */
package com.renvovel.graceconsultant.player.live;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.view.ContainsEmojiEditText;
import com.renvovel.graceconsultant.player.view.ExamineImageView;

public class ReleaseLiveFragment$$ViewBinder<T extends com.renvovel.graceconsultant.player.live.ReleaseLiveFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from source, so
    // a layout missing any of these ids breaks binding at once rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.eiv_lr_l_cover, "field 'mEivLrLCover'");
    target.mEivLrLCover = finder.castView(view, R.id.eiv_lr_l_cover, "field 'mEivLrLCover'");
    view = finder.findRequiredView(source, R.id.iv_lr_l_cover, "field 'mIvLrLCover'");
    target.mIvLrLCover = finder.castView(view, R.id.iv_lr_l_cover, "field 'mIvLrLCover'");
    // Every listener forwards to the same target.onClick, which tells the views apart by id. Only
    // the cover picture and the intro field get no listener.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.eet_lr_l_title, "field 'mEetLrLTitle'");
    target.mEetLrLTitle = finder.castView(view, R.id.eet_lr_l_title, "field 'mEetLrLTitle'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_lr_l_login_qq, "field 'mIvLrLLoginQq'");
    target.mIvLrLLoginQq = finder.castView(view, R.id.iv_lr_l_login_qq, "field 'mIvLrLLoginQq'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_lr_l_login_wb, "field 'mIvLrLLoginWb'");
    target.mIvLrLLoginWb = finder.castView(view, R.id.iv_lr_l_login_wb, "field 'mIvLrLLoginWb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_lr_l_login_wx, "field 'mIvLrLLoginWx'");
    target.mIvLrLLoginWx = finder.castView(view, R.id.iv_lr_l_login_wx, "field 'mIvLrLLoginWx'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lr_l_start, "field 'mBtnLrLStart'");
    target.mBtnLrLStart = finder.castView(view, R.id.btn_lr_l_start, "field 'mBtnLrLStart'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lr_l_rules, "field 'mBtnLrLRules'");
    target.mBtnLrLRules = finder.castView(view, R.id.btn_lr_l_rules, "field 'mBtnLrLRules'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ceet_lr_l_intro, "field 'mCeet_Lr_L_intro'");
    target.mCeet_Lr_L_intro = finder.castView(view, R.id.ceet_lr_l_intro, "field 'mCeet_Lr_L_intro'");
  }

  /**
   * Clears exactly the nine fields that bind assigned and touches no listeners.
   */
  @Override
  public void unbind(T target) {
    target.mEivLrLCover = null;
    target.mIvLrLCover = null;
    target.mEetLrLTitle = null;
    target.mIvLrLLoginQq = null;
    target.mIvLrLLoginWb = null;
    target.mIvLrLLoginWx = null;
    target.mBtnLrLStart = null;
    target.mBtnLrLRules = null;
    target.mCeet_Lr_L_intro = null;
  }
}
