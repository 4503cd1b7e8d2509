/*
 * Lets the user draw with a finger and returns the drawing as a PNG file. DrawView keeps finished
 * strokes in an offscreen white bitmap and draws the stroke in progress over it. It sets drawn
 * once a stroke is finished, and the activity reads drawn and bitmap directly when sending.
 * Clearing or a size change wipes the bitmap and resets drawn.
 */
package com.renvovel.graceconsultant.player.drawboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 画板：手指绘制，发送时把画面存成缓存目录里的PNG，以RESULT_OK和该文件的Uri返回；取消返回RESULT_CANCELED
 */
public class NewDrawingBoardActivity extends BaseActivity implements View.OnClickListener {

    private DrawView drawView;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing_board);
        drawView = new DrawView(this);
        ((FrameLayout) findViewById(R.id.fl_draw_board)).addView(drawView);
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.tv_draw_send).setOnClickListener(this);
        findViewById(R.id.btn_draw_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_draw_clear:
                drawView.clear();
                break;
            case R.id.tv_draw_send:
                send();
                break;
        }
    }

    private void send() {
        // drawn stays false until a finger is lifted, so a blank or just-cleared board is not
        // saved.
        if (!drawView.drawn) {
            showToast("请先画点内容");
            return;
        }
        File png = new File(getCacheDir(), "draw_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect. A write error leads to the
            // toast below, and no result is set.
            drawView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            showToast("保存失败");
            return;
        }
        // IMActivity sends the file behind the Uri as a picture message.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        finish();
    }

    /**
     * 把手指轨迹画到白底Bitmap上的视图
     */
    static class DrawView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Holds every finished stroke on a white background. It is created in onSizeChanged, so it
         * is null until the view is laid out with a non-zero size.
         */
        private Bitmap bitmap;
        private Canvas canvas;
        private boolean drawn = false;

        DrawView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ViewUtils.Dp2Px(3));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Each new size gets a new white bitmap, so anything drawn before is discarded along
            // with the drawn flag.
            if (w > 0 && h > 0) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                drawn = false;
            }
        }

        void clear() {
            // Before the first layout there is no canvas to paint, but the path and the flag are
            // still reset.
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
            }
            path.reset();
            drawn = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null) {
                c.drawBitmap(bitmap, 0, 0, null);
            }
            // The stroke still under the finger is drawn over the bitmap on every frame until
            // ACTION_UP bakes it in.
            c.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without a bitmap there is nothing to draw into, so touches are refused until layout.
            if (canvas == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap without moving still leaves a dot.
                    path.lineTo(event.getX() + 0.1f, event.getY());
                    // On lift, the stroke is copied into the bitmap and the path is emptied, so
                    // the next ACTION_DOWN starts a separate stroke.
                    canvas.drawPath(path, paint);
                    path.reset();
                    drawn = true;
                    break;
                default:
                    return false;
            }
            invalidate();
            // Returning true, including for ACTION_DOWN, is what keeps MOVE and UP events coming
            // to this view.
            return true;
        }
    }
}
