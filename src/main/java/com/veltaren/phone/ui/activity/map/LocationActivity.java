/*
 * Lets the user pick a point on an AMap map by panning, by tapping a search suggestion or by
 * jumping to the device's fix, and hands back that point with its reverse-geocoded address. Each
 * camera move marks the address stale and redraws the radius overlay; when the move ends, a
 * reverse-geocode request runs and onRegeocodeSearched stores the result that onRightClick needs
 * before it confirms. Typed text triggers input-tip queries that fill TipAdapter, and tapping a
 * tip moves the camera, restarting that cycle. The type extra picks the outcome: a LocationData
 * result for the caller, or, for type 2, an edit to a linkage condition shared through
 * EditLinkageHolder.
 */
package com.veltaren.phone.ui.activity.map;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseActivity;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.annotation.NeedsPermission;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.LocationData;
import com.veltaren.phone.ui.activity.EditLinkageActivity;
import app.scene.support.EditLinkageHolder;
import app.scene.support.LocationUtils;
import com.veltaren.phone.widget.MySeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The activity is both the geocode listener, the input-tip listener and the location listener, so
 * all three asynchronous results land in this class and share its fields.
 */
@SuppressWarnings("ALL")
public class LocationActivity extends AppActivity
        implements GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener, AMapLocationListener {

    public static final int LOCATION_REQUEST_CODE = 1000;
    private static String BACKGROUND_LOCATION_PERMISSION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Needs every lifecycle call forwarded (onCreate, onResume, onPause, onDestroy) for the
     * embedded map to work.
     */
    public MapView mapView;
    private AMap aMap;
    /**
     * Overlay whose radius in pixels is recomputed from scopeRange and the current map scale.
     */
    public MapOverlyView mapOverlay;
    public EditText addressEdit;
    private View searchLine;
    private View spaceView;
    public RecyclerView locationList;
    private TipAdapter tipAdapter;
    public TextView noDataView;
    private TextView rangeLabel;
    /**
     * Permissions requested in onResume and checked before a tap on the locate button can move the
     * camera.
     */
    public String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Starting point to restore on resume; comes from the DATA extra, or is rebuilt from the
     * linkage condition for type 2.
     */
    private LocationData locationData;
    /**
     * Latest reverse-geocode answer; onRightClick does nothing while it is null.
     */
    private RegeocodeResult regeocodeResult;
    private GeocodeSearch geocodeSearch;
    /**
     * Radius in metres for the overlay and for the result's scopeLong; stays 0 for types 0 and 1.
     */
    private int scopeRange = 0;
    private TextWatcher searchTextWatcher;
    /**
     * Text last seen by the watcher, used in the empty-result message and to decide whether that
     * message shows.
     */
    private String searchKeyword = "";
    private Boolean regeocodeFailed = false; // 相机移动后尚未取得逆地理结果时为真
    private MySeekBar seekBar;
    public XXPermissions permissionHelper;
    /**
     * Set when the locate button is tapped without location permission; while it is true, onResume
     * skips restoring the saved position.
     */
    private boolean pendingLocate = false;
    /**
     * Set after a non-permanent denial so later resumes stop asking unless the permissions have
     * been granted since.
     */
    private boolean permissionDenied = false;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set when there is no usable saved position, so every new location fix recenters the map on
     * the device.
     */
    private boolean locateOnStart = false;
    /**
     * Most recent fix from the location client; null until the first callback, in which case
     * locateCurrent only shows a toast.
     */
    private AMapLocation lastLocation;
    /**
     * 0 = specific location, 1 = location, 2 = linkage condition with adjustable range; read from
     * the type extra, default 0.
     */
    private int activityType;

    /**
     * Linkage being edited, shared with the linkage editor through EditLinkageHolder; only used
     * for type 2.
     */
    private LinkageBean linkageBean;

    /**
     * Condition inside linkageBean that this screen edits; stays null when nothing matches, so
     * confirming creates a new one.
     */
    private LinkageBean.LinkageCondition linkageCondition;

    /**
     * These six fields mirror the condition's stored values on load and are overwritten from the
     * chosen point on confirm.
     */
    private String areaName;
    private String areaCoding;
    private String briefing; // 格式化地址
    private double latitude;
    private double longitude;
    private int scopeLong;

    @Override
    public int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = findViewById(R.id.map);
        // The map view must receive the saved state before getMap is used further down.
        mapView.onCreate(savedInstanceState);
        mapOverlay = findViewById(R.id.map_over);
        addressEdit = findViewById(R.id.et_addr);
        searchLine = findViewById(R.id.search_line);
        spaceView = findViewById(R.id.space);
        locationList = findViewById(R.id.loc_list);
        noDataView = findViewById(R.id.tv_search_no_data);
        rangeLabel = findViewById(R.id.tv_range_label);
        seekBar = findViewById(R.id.my_seek_bar);
        // The LocationData extra may be absent, leaving locationData null; the type-2 branch can
        // replace it below.
        locationData = (LocationData) getIntent().getSerializableExtra("DATA");
        activityType = getIntent().getIntExtra("type", 0);
        aMap = mapView.getMap();
        
        // 根据type设置不同的界面
        switch (activityType) {
            case 0: // 具体位置
                scopeRange = 0;
                addressEdit.setHint(R.string.specific_location_hint);
                setTitle(R.string.specific_location);
                // 隐藏拖动条
                rangeLabel.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                break;
            case 1: // 位置
                scopeRange = 0;
                addressEdit.setHint(R.string.location_hint);
                setTitle(R.string.location);
                // 隐藏拖动条
                rangeLabel.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                break;
            case 2: // 联动条件的位置，可设置范围
                // Must run before the range check, because it is what fills scopeLong from the
                // stored condition.
                loadLinkageCondition();
                
                // 设置进入时显示的范围
                if (scopeLong > 0) {
                    scopeRange = scopeLong;
                } else {
                    scopeRange = 50;
                }
                addressEdit.setHint(R.string.location_hint);
                setTitle(R.string.location);
                
                // 设置范围拖动条
                setupRangeSeekBar();
                // Any type other than 0, 1 or 2 matches no branch, so scopeRange stays 0 and the
                // layout's own visibility applies.
                break;
        }

        // Registers the locate button; the click is handled in onClick.
        setOnClickListener(R.id.iv_location);
        // 初始化地图事件
        setupMapListeners();
        initGeocodeSearch();
        setupSearchWatcher();
        setupTipList();
        initPermissionHelper();
    }

    /**
     * Looks up, in the linkage held by EditLinkageHolder, the condition whose serial number equals
     * the serial_no value, and copies its stored area, coordinates, range and address into this
     * activity. Each early return leaves linkageCondition null.
     */
    private void loadLinkageCondition() {
        String conditionId = "";
        String location = "";

        conditionId = getString("serial_no");

        linkageBean = EditLinkageHolder.getEditLinkage();

        if(linkageBean == null) {
            return;
        }

        List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();

        if(linkageConditions == null || linkageConditions.size() <= 0) return;

        if(TextUtils.isEmpty(conditionId)) return;

        for(LinkageBean.LinkageCondition tmpLinkageCondition : linkageConditions) {
            // The first condition with a matching serial number wins; later duplicates are
            // ignored.
            if(tmpLinkageCondition.getConditionSerialNo().equals(conditionId)) {
                linkageCondition = tmpLinkageCondition;
                break;
            }
        }

        // 没有找到对应的条件
        if (linkageCondition == null) return;

        areaName = linkageCondition.getAreaName();
        areaCoding = linkageCondition.getAreaCoding();
        latitude = linkageCondition.getLatitude();
        longitude = linkageCondition.getLongitude();
        scopeLong = linkageCondition.getScopeLong();
        briefing = linkageCondition.getBriefing();

        locationData = new LocationData();
        // Stored as "longitude:latitude", e.g. 120.1 and 30.2 give "120.1:30.2", the order that
        // locateFromSavedData splits back apart.
        location = longitude + ":" + latitude;
        locationData.location = location;
        locationData.scopeLong = scopeLong;
    }

    @Override
    public void initView() {
    }

    @Override
    public void onRightClick(View v) {
        // True from the start of any camera move until a reverse-geocode result arrives, so the
        // address would not match the map center.
        if (regeocodeFailed) {
            toast(R.string.house_location_search_fail);
            return;
        }
        
        if (regeocodeResult != null) {
            CameraPosition target = aMap.getCameraPosition();
            LatLng centerPoint = target.target;
            // The returned point is the current camera center, not the point the geocode query
            // used, so confirming right after a result reflects where the camera rests.
            String location = LocationUtils.formatLatLng(centerPoint);
            String locationName = LocationUtils.getLocationName(regeocodeResult);
            
            LocationData result = new LocationData();
            result.location = location;
            result.locationCN = locationName;
            String town = regeocodeResult.getRegeocodeAddress().getTowncode();
            // Splits the first six digits of the town code into two-digit pieces; e.g.
            // "123456789012" gives province "12", city "34", district "56". Shorter or null codes
            // leave the ids unset.
            if (town != null && town.length() >= 6) {
                result.provinceId = town.subSequence(0, 2).toString();
                result.cityId = town.subSequence(2, 4).toString();
                result.districtId = town.subSequence(4, 6).toString();
            }
            result.province = regeocodeResult.getRegeocodeAddress().getProvince();
            result.city = regeocodeResult.getRegeocodeAddress().getCity();
            result.district = regeocodeResult.getRegeocodeAddress().getDistrict();
            result.longitude = centerPoint.longitude;
            result.latitude = centerPoint.latitude;
            result.scopeLong = scopeRange;

            // With the ids unset, the concatenation below still runs, so areaCoding is built from
            // whatever those fields hold.
            areaName = result.province + " " + result.city + " " + result.district;
            areaCoding = result.provinceId + result.cityId + result.districtId;
            latitude = result.latitude;
            longitude = result.longitude;
            scopeLong = result.scopeLong;// 范围
            briefing = regeocodeResult.getRegeocodeAddress().getFormatAddress();

            // 根据不同的类型返回不同的结果
            if (activityType == 2) {

                // No stored condition matched, so a new one is created and appended to the shared
                // linkage.
                if (linkageCondition == null) {
                    if (linkageBean == null) {
                        linkageBean = new LinkageBean();
                        // Saved to the holder so the linkage editor opened below finds the same
                        // object.
                        EditLinkageHolder.saveEditLinkage(linkageBean);
                    }

                    List<LinkageBean.LinkageCondition> linkageConditions = linkageBean.getLinkageConditions();

                    if (linkageConditions == null) {
                        linkageConditions = new ArrayList<>();
                    }
                    // Reattaches the list so a freshly created one belongs to the linkage before
                    // the new condition is added to it.
                    linkageBean.setLinkageConditions(linkageConditions);

                    linkageCondition = new LinkageBean.LinkageCondition();
                    linkageCondition.setConditionSerialNo(UUID.randomUUID().toString());
                    linkageCondition.setConditionType(7);
                    linkageConditions.add(linkageCondition);
                    // Sort is the 1-based position in the list; appended as the third entry, it
                    // gets sort 3.
                    linkageCondition.setSort(linkageConditions.indexOf(linkageCondition) + 1);
                }

                // Writes straight into the shared condition object, so the linkage editor sees the
                // change without any result being passed back.
                linkageCondition.setAreaType(2);
                linkageCondition.setAreaName(areaName);
                linkageCondition.setAreaCoding(areaCoding);
                linkageCondition.setLongitude(longitude);
                linkageCondition.setLatitude(latitude);
                linkageCondition.setScopeLong(scopeLong);
                linkageCondition.setImageUrl("Location");
                linkageCondition.setBriefing(briefing); // 格式化地址

                // Type 2 hands off by opening the editor and closing this screen instead of
                // setting a result.
                startActivity(EditLinkageActivity.class);
                finish();

            } else {
                // 默认返回结果
                Intent intent = new Intent();
                // Types 0 and 1 return the built LocationData under the same DATA key that the
                // start methods use for input.
                intent.putExtra("DATA", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Shows the range controls and updates scopeRange only when the drag ends, so the overlay
     * radius refreshes once per gesture instead of on every progress tick.
     */
    private void setupRangeSeekBar() {
        rangeLabel.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        
        seekBar.setOnSeekBarChangeListener(new MySeekBar.SeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch() {
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                scopeRange = progress;
                refreshRadius();
            }
        });

        seekBar.setValue(scopeRange);
    }

    /**
     * Opens the screen for a linkage condition; serialNo selects the condition and type should be
     * 2 for the range controls to appear.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public static void start(BaseActivity activity, String serialNo, int type) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("serial_no", serialNo);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }


    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public static void startForResult(BaseActivity activity, LocationData locationData, int requestCode) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("DATA", locationData);
        activity.startActivityForResult(intent, requestCode);
    }


    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public static void startForResult(BaseActivity activity, LocationData locationData, int type, int requestCode) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("DATA", locationData);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Bodies run by the closures in app.location.task once the permission aspect proceeds.
     */
    public static final void launchWithSerialNo(BaseActivity activity, String serialNo, int type, JoinPoint joinPoint) {
        start(activity, serialNo, type);
    }

    public static final void launchForResult(BaseActivity activity, LocationData locationData, int requestCode, JoinPoint joinPoint) {
        startForResult(activity, locationData, requestCode);
    }

    public static final void launchForResultWithType(BaseActivity activity, LocationData locationData, int type, int requestCode, JoinPoint joinPoint) {
        startForResult(activity, locationData, type, requestCode);
    }


    @Override
    public void initData() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Asks again unless the user already declined once; granted permissions always pass, so
        // the location client restarts on each resume.
        if (!permissionDenied || XXPermissions.isGranted(this, locationPermissions)) {
            permissionHelper.permission(locationPermissions)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // 权限获取成功，启动定位
                            startLocation();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // 权限获取失败
                            if (never) {
                                ToastUtils.show(R.string.common_permission_fail_1);
                                finish();
                            } else {
                                permissionDenied = true;
                                ToastUtils.show(R.string.common_permission_fail_1);
                            }
                        }
                    });
        }
        
        // Restores the saved or linkage position on each resume unless a locate tap is waiting for
        // permission.
        if (!pendingLocate) {
            locateFromSavedData();
            pendingLocate = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_location) {
            // With permission, jumps to the last fix; without it, only records the pending tap,
            // which stops later resumes from restoring the saved position.
            if (XXPermissions.isGranted(this, locationPermissions)) {
                locateCurrent();
            } else {
                pendingLocate = true;
            }
        }
    }

    /**
     * Builds the suggestion list; a tap fills the address box, hides the list and moves the camera
     * to the tip's point.
     */
    private void setupTipList() {
        locationList.setLayoutManager(new LinearLayoutManager(this));
        tipAdapter = new TipAdapter();
        tipAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // 点击地址，直接查询定位

                Tip tip = tipAdapter.getData().get(position);
                // The watcher is detached while the text is set so the programmatic change does
                // not fire a new tip query and reopen the list.
                addressEdit.removeTextChangedListener(searchTextWatcher);
                addressEdit.setText(tip.getName());
                addressEdit.clearFocus();
                hideKeyboard(getCurrentFocus());
                addressEdit.addTextChangedListener(searchTextWatcher);
                locationList.setVisibility(View.GONE);
                // 隐藏分割线
                searchLine.setVisibility(locationList.getVisibility());

                if (tip != null) {
                    LatLng mLatLng = new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
                    // Moving the camera triggers the camera listener, which in turn starts the
                    // reverse geocode for this point.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16f));
                }
            }
        });
        locationList.setAdapter(tipAdapter);
    }

    /**
     * Creates the watcher once and reuses it, so the tip click can detach and reattach the same
     * instance.
     */
    private void setupSearchWatcher() {
        if (searchTextWatcher == null) {
            searchTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including clearing the box, updates the keyword used by
                    // onGetInputtips.
                    searchKeyword = s.toString();
                    if (!TextUtils.isEmpty(s.toString())) {
                        requestInputTips(s.toString());
                    } else {
                        locationList.setVisibility(View.GONE);
                        // 隐藏分割线
                        searchLine.setVisibility(locationList.getVisibility());
                    }
                }
            };
        }
        addressEdit.addTextChangedListener(searchTextWatcher);
    }

    private void requestInputTips(String search) {
        new PoiSearch.Query(search, "", "");
        // Queries tips for the text with an empty city, so suggestions are not limited to one
        // city; the answer arrives in onGetInputtips.
        InputtipsQuery inputquery = new InputtipsQuery(search, "");
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(this);

        inputTips.requestInputtipsAsyn();
    }

    private void initPermissionHelper() {
        // The helper is reused by every onResume to issue the permission request.
        permissionHelper = XXPermissions.with(this);
        // Android 10 以上，且目标版本也在 Android 10 以上时，重新设置定位权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Only when both the device and the app target are above Android 9 is the array
            // replaced; the list still holds coarse and fine location.
            if (getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
                locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            }
        }
    }

    private void initGeocodeSearch() {
        try {
            // The GeocodeSearch constructor can throw; on failure geocodeSearch stays null and
            // both geocode callers skip their query.
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupMapListeners() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // onCameraChange 相机位置变化中
                regeocodeFailed = true;
                refreshRadius();
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the final resting position is geocoded, avoiding one request per
                // intermediate frame.
                searchAddress(cameraPosition.target);
            }
        });

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
            }
        });
    }

    /**
     * Converts the range in metres to pixels at the current zoom; with scopeRange 50 and 0.5
     * metres per pixel the overlay radius is 100 px, truncated to an int.
     */
    private void refreshRadius() {
        float scalePerPixel = aMap.getScalePerPixel();
        float radiusInPixels = scopeRange / scalePerPixel;

        // 更新覆盖层的半径
        if (mapOverlay != null) {
            mapOverlay.setRadius((int) radiusInPixels);
        }
    }

    public void searchAddress(LatLng mLatLng) {
        LatLonPoint latLongPoint = new LatLonPoint(mLatLng.latitude, mLatLng.longitude);
        // Searches within 200 metres of the point using AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLongPoint, 200, GeocodeSearch.AMAP);
        if (geocodeSearch != null) {
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Centers the map on the saved "longitude:latitude" string and geocodes it directly, so an
     * address is available even before the camera settles. A zero latitude or longitude counts as
     * no saved point and switches to following the device fix.
     */
    private void locateFromSavedData() {
        if (locationData != null) {
            String location = locationData.location;
            String[] parts = location.split(":");
            double latitude = Double.valueOf(parts[1]);
            double longitude = Double.valueOf(parts[0]);
            if (latitude != 0 && longitude != 0) {
                LatLng mLatLng = new LatLng(latitude, longitude);
                LatLonPoint latLongPoint = new LatLonPoint(
                        Double.valueOf(parts[1]), Double.valueOf(parts[0]));
                RegeocodeQuery query = new RegeocodeQuery(latLongPoint, 200, GeocodeSearch.AMAP);
                if (geocodeSearch != null) {
                    geocodeSearch.getFromLocationAsyn(query);
                }
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16f));
            } else {
                locateOnStart = true;
                // If a fix already arrived, recenter now; otherwise onLocationChanged does it when
                // the first fix comes in.
                if (lastLocation != null) {
                    locateCurrent();
                }
            }
        } else {
            locateOnStart = true;
            if (lastLocation != null) {
                locateCurrent();
            }
        }
    }

    /**
     * Recenters at zoom 16 on the last fix, or shows the no-location toast when system location is
     * off or no fix has arrived yet.
     */
    private void locateCurrent() {
        if (LocationUtils.isLocationEnabled(this)) {
            if (lastLocation != null) {
                LatLng mLatLng = new LatLng(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude()
                );
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 16f));
            } else {
                ToastUtils.show(R.string.no_location_alert);
            }
        } else {
            ToastUtils.show(R.string.no_location_alert);
        }
    }

    /**
     * Builds a single-shot, high-accuracy request with address lookup, a 30-second network timeout
     * and cached results allowed; the 2000 ms interval matters only for continuous mode.
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30 * 1000);
        mOption.setInterval(2000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(false);
        // This setter is static, so the protocol applies to all location clients in the process,
        // not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    /**
     * Starts a single location request with the application context; if the client cannot be
     * constructed, location is skipped and lastLocation stays null.
     */
    private void startLocation() {
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationOption = createLocationOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeAddress, int rCode) {
        // A null result leaves the previous result and the stale flag untouched, so confirming
        // stays blocked after a camera move.
        if (regeocodeAddress == null) {
            return;
        }
        regeocodeResult = regeocodeAddress;
        regeocodeFailed = false;
        // Shows the found address as the hint, leaving any typed search text in place.
        addressEdit.setHint(regeocodeResult.getRegeocodeAddress().getFormatAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    /**
     * Lists input tips, with the first occurrence of the typed text coloured in the theme colour.
     */
    public class TipAdapter extends BaseQuickAdapter<Tip, BaseViewHolder> {
        private String highlightKeyword;

        public TipAdapter() {
            super(R.layout.item_location);
        }

        @Override
        public void convert(BaseViewHolder holder, Tip item) {
            String name = item.getName();
            if (!TextUtils.isEmpty(highlightKeyword)) {
                if (name.contains(highlightKeyword)) {
                    // Only the first match is coloured; e.g. keyword "Park" in "Central Park East"
                    // gives a span from 8 to 12.
                    int start = name.indexOf(highlightKeyword);
                    SpannableString spannableString = new SpannableString(name);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                            AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                    spannableString.setSpan(colorSpan, start, start + highlightKeyword.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.setText(R.id.tv_name, spannableString);
                } else {
                    holder.setText(R.id.tv_name, name);
                }
            }

            String address = item.getAddress();
            // The address row is hidden for an empty address, but its text is still set either
            // way.
            if (address.isEmpty()) {
                holder.setGone(R.id.tx_address, true);
            } else {
                holder.setGone(R.id.tx_address, false);
            }
            holder.setText(R.id.tx_address, address);
        }

        public void setHighlightKeyword(String keyword) {
            this.highlightKeyword = keyword;
        }
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        if (tipAdapter != null) {
            List<Tip> filteredList = new ArrayList<>();
            // Keeps only tips with a point, which the tap handler needs to move the camera, and
            // with a name or an address to show.
            for (Tip tip : list) {
                if (tip.getPoint() != null
                        && !(TextUtils.isEmpty(tip.getAddress()) && TextUtils.isEmpty(tip.getName()))) {
                    filteredList.add(tip);
                }
            }
            if (filteredList.size() == 0) {
                locationList.setVisibility(View.GONE);
                // An empty keyword shows no message at all; otherwise the message names the
                // keyword, and the divider follows its visibility.
                noDataView.setVisibility(searchKeyword.isEmpty() ? View.GONE : View.VISIBLE);
                // 隐藏分割线
                searchLine.setVisibility(noDataView.getVisibility());
                noDataView.setText(getString(R.string.selected_no_data, searchKeyword));
            } else {
                noDataView.setVisibility(View.GONE);
                // A late answer that arrives after the box was cleared is dropped rather than
                // reopening the list.
                if (addressEdit.getText().length() > 0) {
                    locationList.setVisibility(View.VISIBLE);
                    // 显示分割线
                    searchLine.setVisibility(locationList.getVisibility());
                    tipAdapter.setHighlightKeyword(addressEdit.getText().toString());
                    tipAdapter.setNewInstance(filteredList);
                    tipAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Every fix is stored; the map follows it only when no saved position was used at start.
        lastLocation = aMapLocation;
        if (locateOnStart) {
            locateCurrent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed and the location client is released so no further fixes reach this
        // finished activity.
        super.onDestroy();
        mapView.onDestroy();
        stopLocationClient();
    }

    private void stopLocationClient() {
        if (locationClient != null) {
            // The reference is cleared so a second call does nothing.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

}
