/*
 * Shows the non-null image paths from the media store, newest first, in a three-column grid where
 * each tap toggles a picture in or out of the selection. The click handlers and the adapter share
 * the path list and the selection list, and each change calls notifyDataSetChanged so the check
 * boxes redraw. Done returns the selection only when it is non-empty. Back closes without setting
 * a result, which leaves the result code at RESULT_CANCELED.
 */
package com.renvovel.graceconsultant.player.consultant;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvovel.graceconsultant.player.BaseActivity;
import com.renvovel.graceconsultant.player.R;
import com.renvovel.graceconsultant.player.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：多选本机图片。完成时以结果码0x20返回，"selectedImage" 为所选图片的绝对路径
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {

    private GridView gv_album;
    private List<String> imageList = new ArrayList<>();//本机图片路径，最新的在前
    /**
     * Paths are kept in the order they were tapped. A path appears at most once, because a second
     * tap removes it.
     */
    private ArrayList<String> selectedImage = new ArrayList<>();
    private AlbumAdapter adapter;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        gv_album = (GridView) findViewById(R.id.gv_album);
        adapter = new AlbumAdapter();
        gv_album.setAdapter(adapter);
        findViewById(R.id.backImage).setOnClickListener(this);
        findViewById(R.id.tv_album_done).setOnClickListener(this);
        gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imageList.get(position);
                // remove returns false when the path was not selected, so a tap adds an unselected
                // picture and removes a selected one. Tapping the same cell twice leaves the
                // selection as it was.
                if (!selectedImage.remove(path)) {
                    selectedImage.add(path);
                }
                adapter.notifyDataSetChanged();
            }
        });
        getImages();
    }

    private void getImages() {
        // Only the file-path column is read, sorted by DATE_ADDED descending, so position 0 is the
        // most recently added image. A null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                imageList.add(cursor.getString(0));
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.tv_album_done:
                // With nothing chosen, the screen stays open and only a toast is shown.
                if (selectedImage.isEmpty()) {
                    showToast("请选择图片");
                    break;
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedImage", selectedImage);
                // The caller has to test for this code, not for RESULT_OK.
                setResult(0x20, intent);
                finish();
                break;
        }
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so the size is set once per new cell, while the image and check
            // state below are rebound on every call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.griditem_photo_album, parent, false);
                // Square cells, three to a row.
                int size = ViewUtils.getScreenWidth(PhotoAlbumActivity.this) / 3;
                // On a screen 1080 pixels wide, this gives cells of 360 by 360 pixels.
                convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            String path = imageList.get(position);
            ImageLoader.getInstance().displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.iv_album_image));
            ((CheckBox) convertView.findViewById(R.id.cb_album_check)).setChecked(selectedImage.contains(path));
            return convertView;
        }
    }
}
