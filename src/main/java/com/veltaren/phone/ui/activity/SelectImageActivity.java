/*
 * Produces a square JPEG from either a new camera photo or a tapped image in the device's gallery.
 * With "action-camera", takePhoto has the camera app write into a new MediaStore entry. Otherwise
 * queryImages lists every image's content URI in the adapter, newest first. Both paths end in
 * returnCropped. It decodes the image, cuts out the centre square, writes it to a cache file,
 * returns that path as the result, and finishes in every case.
 */
package com.veltaren.phone.ui.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.ui.adapter.ImageSelectAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: takes a photo ("ACTION" = "action-camera") or picks one from the device's images
 * ("action-gallery"), crops it to a square and returns the cropped copy's path under
 * "crop_image_path". The copy is the caller's to upload and delete.
 */
public final class SelectImageActivity extends AppActivity {

    private ImageSelectAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_image;
    }

    @Override
    public void initView() {
        setTitle(R.string.select_image);
        RecyclerView recyclerView = findViewById(R.id.rv_image_select_list);
        adapter = new ImageSelectAdapter(this, new ArrayList<>());
        // The adapter holds URIs as strings, so each tapped item is parsed back to a Uri.
        adapter.setOnItemClickListener((recyclerView1, itemView, position) -> returnCropped(Uri.parse(adapter.getItem(position))));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Any other ACTION value, or none, shows the gallery list.
        if ("action-camera".equals(getString("ACTION"))) {
            takePhoto();
        } else {
            adapter.setData(queryImages());
        }
    }

    /**
     * The camera app writes the photo into a new entry of the device's images.
     */
    private void takePhoto() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // An empty image entry is created first. The camera app then writes the photo into that
        // URI.
        Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, (resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                returnCropped(photoUri);
            } else {
                // No photo was taken: the empty entry goes again
                getContentResolver().delete(photoUri, null, null);
                finish();
            }
        });
    }

    /**
     * The content URIs of the device's images, newest first.
     */
    private List<String> queryImages() {
        List<String> images = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor yields an empty list instead of throwing.
            while (cursor != null && cursor.moveToNext()) {
                // Each id is turned into a full content URI under the external images collection.
                images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());
            }
        }
        return images;
    }

    /**
     * Writes the centre square of the image to a new file in the cache and finishes with its path.
     * An image that can't be read finishes without a result.
     */
    private void returnCropped(Uri image) {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                finish();
                return;
            }
            // The shorter side sets the square. A 4000×3000 image gives size 3000, an x offset of
            // (4000 − 3000) / 2 = 500 and a y offset of 0.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            // The millisecond timestamp gives each crop its own file, so an earlier crop is not
            // overwritten.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // The square is written as a JPEG at quality 90.
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent intent = new Intent();
            intent.putExtra("crop_image_path", file.getPath());
            setResult(RESULT_OK, intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen finishes on every path, so it never stays open after an image has been
        // chosen.
        finish();
    }
}
