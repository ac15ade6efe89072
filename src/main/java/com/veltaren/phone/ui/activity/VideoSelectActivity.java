/*
 * Lets the user choose videos from shared storage and returns their content URIs under "videos".
 * initData queries MediaStore, newest first, and gives the adapter one VideoBean per row. Taps
 * tick or untick items in selectedVideos, a list the adapter also holds. Confirming returns the
 * paths in the order they were ticked.
 */
package com.veltaren.phone.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import app.ui.adapter.VideoSelectAdapter;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 选择视频: lists the device's videos, ticks the ones tapped and returns their content URIs under
 * "videos" when confirmed.
 */
public final class VideoSelectActivity extends AppActivity {

    /**
     * The same list object is given to the adapter, so changes here show in the rows once they are
     * redrawn.
     */
    private final List<VideoBean> selectedVideos = new ArrayList<>();
    private VideoSelectAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_select;
    }

    @Override
    public void initView() {
        setTitle(R.string.select_video);
        getTitleBar().setRightTitle(R.string.common_confirm);
        RecyclerView recyclerView = findViewById(R.id.rv_video_select_list);
        adapter = new VideoSelectAdapter(this, selectedVideos);
        adapter.setOnItemClickListener((recyclerView1, itemView, position) -> {
            VideoBean video = adapter.getItem(position);
            // remove returns false when the item was not ticked, in which case it is added;
            // tapping twice unticks it. The match is by object, because VideoBean does not
            // override equals.
            if (!selectedVideos.remove(video)) {
                selectedVideos.add(video);
            }
            // Only the tapped row is redrawn, to show its new ticked state.
            adapter.notifyItemChanged(position);
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        List<VideoBean> videos = new ArrayList<>();
        // The column order decides the cursor indexes below: 0 is the id, 1 the duration and 2 the
        // size.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
        // try-with-resources closes the cursor; a null cursor leaves the list empty, and nothing
        // else checks it.
        try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Each path is a content URI built from the row id, not a file path.
                String path = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
                videos.add(new VideoBean(path, cursor.getLong(1), cursor.getLong(2)));
            }
        }
        // An empty result still sets an empty list.
        adapter.setData(videos);
    }

    @Override
    public void onRightClick(View view) {
        // Confirming with nothing ticked shows a prompt and keeps the screen open.
        if (selectedVideos.isEmpty()) {
            toast(R.string.select_video);
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        // The paths follow tap order, since ticks are appended to the list.
        for (VideoBean video : selectedVideos) {
            paths.add(video.getPath());
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("videos", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * One video: its content URI, duration in milliseconds and size in bytes.
     */
    @Getter
    @AllArgsConstructor
    public static final class VideoBean {
        private final String path;
        private final long duration;
        private final long size;
    }
}
