/*
 * Shows a transparent, title-less loading dialog whose image plays a frame animation only while
 * the dialog is visible. The animation starts when the dialog is shown and stops when it is
 * dismissed.
 */
package com.renvovel.graceconsultant.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.renvovel.graceconsultant.player.R;

public class CustomWaitDialog extends Dialog {

    private ImageView imageView;
    private AnimationDrawable animationDrawable;

    public CustomWaitDialog(Context context) {
        super(context);
        // 去掉dialog标题 注意：该语句只有在没有显示之前才可以调用。
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //背景颜色透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A back press can close the dialog, but touches outside it cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        View view = getLayoutInflater().inflate(R.layout.dialog_progress_layout, null);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        // The image_view background in the layout must be an AnimationDrawable, or this cast
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        setContentView(view);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Started in the show callback, so the animation begins once the window is on
                // screen, not at construction.
                animationDrawable.start();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animationDrawable.stop();
            }
        });

    }
}
