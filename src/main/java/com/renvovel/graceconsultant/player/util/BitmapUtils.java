/*
 * Turns photos upright according to their EXIF orientation. Only rotations of 90, 180 or 270
 * degrees are handled: the file is decoded, rotated with a Matrix and written back over the same
 * path as a JPEG at quality 100. Any other orientation, unreadable EXIF data or a file that does
 * not decode leaves the file untouched. The same File object is returned in every case.
 */
package com.renvovel.graceconsultant.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 按照照片的EXIF方向信息把图片转正，写回原文件并返回该文件
     */
    public static File getBitmapDegree(File file) {
        int degree;
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    return file;
            }
        } catch (IOException e) {
            return file;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return file;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 and 270, width and height swap in the rotated bitmap; true smooths the rotated
        // pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both bitmaps are freed only after the write, because compress reads from the rotated
        // one.
        bitmap.recycle();
        rotated.recycle();
        return file;
    }
}
