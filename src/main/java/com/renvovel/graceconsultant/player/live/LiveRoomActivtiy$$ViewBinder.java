/*
 * Binds LiveRoomActivtiy's five view fields by id, using findRequiredView, which fails when an id
 * is absent from the layout. The golive, publish and back views each get ButterKnife's debouncing
 * click listener, and each of these calls target.onClick with the clicked view. unbind sets all
 * five fields back to null.
 */
package com.renvovel.graceconsultant.player.live;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvovel.graceconsultant.player.R;

public class LiveRoomActivtiy$$ViewBinder<T extends LiveRoomActivtiy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is found once and then cast into its field. The description string is used only in
    // the failure message.
    view = finder.findRequiredView(source, R.id.tv_lr_golive, "field 'mTvLrGolive' and method 'onClick'");
    target.mTvLrGolive = finder.castView(view, R.id.tv_lr_golive, "field 'mTvLrGolive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_lr_publish, "field 'mTvLrPublish' and method 'onClick'");
    target.mTvLrPublish = finder.castView(view, R.id.tv_lr_publish, "field 'mTvLrPublish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two root containers are bound as fields only and get no click handler.
    view = finder.findRequiredView(source, R.id.fl_lr_root, "field 'mFl_Lr_Root'");
    target.mFl_Lr_Root = finder.castView(view, R.id.fl_lr_root, "field 'mFl_Lr_Root'");
    view = finder.findRequiredView(source, R.id.ll_lr_root, "field 'mLl_Lr_Root'");
    target.mLl_Lr_Root = finder.castView(view, R.id.ll_lr_root, "field 'mLl_Lr_Root'");
    view = finder.findRequiredView(source, R.id.backImage, "field 'mBackImage' and method 'onClick'");
    target.mBackImage = finder.castView(view, R.id.backImage, "field 'mBackImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the same five fields that bind set, so they match the fields that bind assigns.
   */
  @Override public void unbind(T target) {
    target.mTvLrGolive = null;
    target.mTvLrPublish = null;
    target.mFl_Lr_Root = null;
    target.mLl_Lr_Root = null;
    target.mBackImage = null;
  }
}
