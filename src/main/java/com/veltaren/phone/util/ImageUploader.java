/*
 * Reads the whole file into memory and Base64-encodes it without line breaks. It then posts the
 * content, the phone number and the file name through EasyHttp as a DataApi request to
 * file/upload, bound to an ApplicationLifecycle. The HttpCallback's outcome goes to the caller's
 * OnUploadListener: the server's data string on success, a bare failure otherwise. A read error
 * reports failure before any request is made.
 */
package com.veltaren.phone.util;

import android.util.Base64;

import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.http.DataApi;
import com.veltaren.api.http.model.HttpData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads an image file through the app's HTTP layer (a signed DataApi request to file/upload,
 * the file sent Base64-encoded) and hands back the URL the server stored it under.
 */
public final class ImageUploader {

    public interface OnUploadListener {

        void onSuccess(String url);

        void onFailure();
    }

    private ImageUploader() {}

    /**
     * The phone number names the account the image belongs to. The listener is called on the main
     * thread; a file that cannot be read fails at once.
     */
    public static void upload(String phone, File file, OnUploadListener listener) {
        String content;
        try {
            // NO_WRAP keeps the encoded content on one line, with no newline inserted every 76
            // characters.
            content = Base64.encodeToString(readFile(file), Base64.NO_WRAP);
        } catch (IOException e) {
            listener.onFailure();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("fileName", file.getName());
        params.put("content", content);
        EasyHttp.post(new ApplicationLifecycle())
                .api(new DataApi("file/upload", params))
                .request(new HttpCallback<HttpData<String>>(null) {

                    @Override
                    public void onSucceed(HttpData<String> result) {
                        listener.onSuccess(result.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        listener.onFailure();
                    }
                });
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop repeats because a single read may
            // return fewer bytes than asked for.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                // A stream that ends early, such as a file shrinking while it is read, becomes an
                // IOException, which upload turns into onFailure.
                if (read < 0) {
                    throw new IOException("Unexpected end of " + file);
                }
                offset += read;
            }
            return data;
        }
    }
}
