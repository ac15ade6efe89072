/*
 * A started service that uses the AMap location client to take one fix with its address. The
 * client is created and configured on the first start and reused after that. Each start asks for
 * one new fix. onLocationChanged copies a successful fix into a LocationData on AppApplication and
 * posts a LocationEvent through EventBus. Every result, good or bad, stops the service, and
 * onDestroy then stops and releases the client.
 */
package com.veltaren.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.event.LocationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Takes one location fix with its address, stores it as AppApplication's location, posts a
 * LocationEvent and stops itself. Started again, it takes a new fix.
 */
public class LocationService extends Service implements AMapLocationListener {

    private static final String TAG = "LocationService";

    private AMapLocationClient locationClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The client is built only once per service instance. Later starts skip setup and just
        // call startLocation again.
        if (locationClient == null) {
            try {
                locationClient = new AMapLocationClient(getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "location client unavailable", e);
                stopSelf();
                return START_NOT_STICKY;
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            // Once-location mode makes each startLocation deliver a single result instead of
            // continuous updates.
            option.setOnceLocation(true);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
        }
        locationClient.startLocation();
        // START_NOT_STICKY: if the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix leaves the stored location as it was and posts nothing.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            LocationData location = new LocationData();
            location.province = aMapLocation.getProvince();
            location.city = aMapLocation.getCity();
            location.cityId = aMapLocation.getCityCode();
            location.district = aMapLocation.getDistrict();
            location.districtId = aMapLocation.getAdCode();
            location.latitude = aMapLocation.getLatitude();
            location.longitude = aMapLocation.getLongitude();
            // Stored as "longitude:latitude", longitude first. For example, 120.1 and 30.2 become
            // "120.1:30.2". HumidityActivity builds the same format.
            location.location = aMapLocation.getLongitude() + ":" + aMapLocation.getLatitude();
            location.locationCN = aMapLocation.getAddress();
            AppApplication.getInstance().location = location;
            EventBus.getDefault().post(new LocationEvent());
        } else if (aMapLocation != null) {
            Log.w(TAG, "location failed: " + aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo());
        }
        // The service stops on every outcome, including a null result, so the client is always
        // released in onDestroy.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null here only when its creation failed.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
