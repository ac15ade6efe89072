// Stand-in for the AMap search SDK (com.amap.api.services.help): places that match what the user
// types. The real one asks AMap's servers; this hands the keyword (with the city, if one is given)
// on to Android's Geocoder on the host, off the main thread, and answers the listener on the main
// thread with one tip per address found: its feature name (or first address line) as the name, its
// first address line as the address, and its point. It fails with an empty list.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Inputtips {

    private static final int MAX_TIPS = 10;

    private final Context context;
    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public final void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public final void requestInputtipsAsyn() {
        new Thread(() -> {
            List<Tip> tips = new ArrayList<>();
            int code = AMapException.CODE_AMAP_SUCCESS;
            try {
                String place = TextUtils.isEmpty(query.getCity()) ? query.getKeyword() : query.getKeyword() + " " + query.getCity();
                List<Address> found = new Geocoder(context).getFromLocationName(place, MAX_TIPS);
                for (Address address : found == null ? new ArrayList<Address>() : found) {
                    String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                    tips.add(new Tip(address.getFeatureName() != null ? address.getFeatureName() : line, line,
                            address.hasLatitude() && address.hasLongitude() ? new LatLonPoint(address.getLatitude(), address.getLongitude()) : null));
                }
            } catch (IOException | IllegalArgumentException e) {
                code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
            }
            int rCode = code;
            handler.post(() -> {
                if (listener != null) {
                    listener.onGetInputtips(tips, rCode);
                }
            });
        }, "Inputtips").start();
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
