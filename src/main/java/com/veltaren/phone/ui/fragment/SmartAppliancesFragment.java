/*
 * Shows the house's devices from the local database in a two-column grid, optionally limited to
 * one main type, and lets the user search, filter by area and run batch changes on checked
 * devices. initData reads the database on an io thread and fills the adapter; the search box, the
 * filter dialog and reloadDevices each replace the list the adapter shows, and baseDevices keeps
 * the latest full list for searching. In SmartControlActivity, checking devices slides up a bottom
 * bar whose buttons confirm, call the server, save the result locally and post RefreshDeviceEvent.
 * The fragment registers on EventBus in initView and unregisters in onDestroyView, and it also
 * hears its own refresh posts.
 */
package com.veltaren.phone.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseActivity;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.base.AppFragment;
import com.veltaren.phone.event.RefreshDeviceEvent;
import com.veltaren.phone.event.UpdateFavouriteEvent;
import com.veltaren.phone.ui.activity.AddDevice1Activity;
import com.veltaren.phone.ui.activity.DeviceSettingActivity;
import com.veltaren.phone.ui.activity.MultipleSelectDeviceActivity;
import com.veltaren.phone.ui.activity.SelectFloorRoomActivity;
import com.veltaren.phone.ui.activity.SmartControlActivity;
import app.ui.adapter.DeviceSelectAdapter;
import com.veltaren.phone.ui.dialog.BottomDeviceFilterDialog;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.veltaren.phone.widget.StatusLayout;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分类：智能电器
 */
public final class SmartAppliancesFragment extends AppFragment<AppActivity>
        implements OnRefreshLoadMoreListener,
        StatusAction {

    /**
     * Builds the fragment with an empty bundle, so deviceMainType stays null and initData loads
     * every device, sorted.
     */
    public static SmartAppliancesFragment newInstance() {
        SmartAppliancesFragment fragment = new SmartAppliancesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the type under the same key that onCreate reads back; a non-empty value limits both
     * the database query and the filter dialog to that type.
     */
    public static SmartAppliancesFragment newInstanceWithType(String deviceMainType) {
        SmartAppliancesFragment fragment = new SmartAppliancesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceMainType", deviceMainType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private StatusLayout statusLayout;
    private RecyclerView recyclerView;
    private View recyclerViewShadow;
    private View filterButton;
    private EditText searchEdit;
    private DeviceSelectAdapter adapter;

    /**
     * Null until the first load. Search runs against this list, not the adapter's, so typing "ab"
     * and then deleting back to "a" widens the result instead of searching the already narrowed
     * list.
     */
    private List<DeviceBean> baseDevices; //搜索的基础列表
    /**
     * Created on the first tap of the filter button; once it exists, reloadDevices takes devices
     * from its selected area instead of the database.
     */
    private BottomDeviceFilterDialog filterDialog;

    private View bottomOperateView;
    /**
     * Both animations are built on first use and reused after that.
     */
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    private String deviceMainType;
    /**
     * selectable, checkedSerialNos and devices hold values set by the public setters, which may
     * run before the view exists; initView applies selectable and devices to the adapter.
     */
    private boolean selectable;
    private List<String> checkedSerialNos;
    private List<DeviceBean> devices;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was built without either factory, in which
        // case deviceMainType stays null.
        if (getArguments() != null) {
            deviceMainType = getArguments().getString("deviceMainType");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_smart_appliances;
    }

    @Override
    public void initView() {
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        statusLayout = findViewById(R.id.status_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerViewShadow = findViewById(R.id.recycler_view_shadow);
        bottomOperateView = findViewById(R.id.bottom_device_operate);
        searchEdit = findViewById(R.id.edit_search);
        filterButton = findViewById(R.id.btn_filter);

        // All these buttons go to the single onClick switch below.
        setOnClickListener(R.id.btn_filter,
                R.id.btn_belong,
                R.id.btn_set_universal,
                R.id.btn_set_common,
                R.id.btn_cancel_common,
                R.id.btn_home_show,
                R.id.btn_home_hide,
                R.id.btn_enable,
                R.id.btn_disable);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text filters the last loaded or filtered list. Clearing the box
                // reloads the full list, from the database or from the area picked in the filter
                // dialog.
                if (s.length() > 0) {
                    filterDevices(s.toString());
                } else {
                    reloadDevices();
                }
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceSelectAdapter(getContext());
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // The position indexes the adapter's current list, which may be a search or filter
                // result rather than the full list.
                DeviceBean device = adapter.getAllDevices().get(position);
                DeviceSettingActivity.start(getContext(), device.getDeviceSerialNo());
            }
        });
        adapter.setOnChildClickListener(R.id.checkbox, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                // The full checked list is rebuilt on every checkbox tap. In SmartControlActivity,
                // checking the first device shows the bar and unchecking the last one hides it;
                // MultipleSelectDeviceActivity instead receives the whole list each time.
                ArrayList<DeviceBean> selectedDevices = adapter.getCheckedDevices();
                if (getAttachActivity() instanceof SmartControlActivity) {
                    if (selectedDevices.size() > 0) {
                        showBottomOperateBar();
                        ((SmartControlActivity) getAttachActivity()).showCancelButton();
                    } else {
                        hideBottomOperateBar();
                    }
                } else if (getAttachActivity() instanceof MultipleSelectDeviceActivity) {
                    ((MultipleSelectDeviceActivity) getAttachActivity()).onSelectedDevicesChanged(selectedDevices);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
                if (getAttachActivity() instanceof SmartControlActivity) {
                    itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    ((SmartControlActivity) getAttachActivity()).enterEditMode();
                    return true;
                }
                // Outside SmartControlActivity, returning false does not consume the long press,
                // so a normal click may still follow.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        // Applies values given to setSelectable and setDevices before the adapter existed.
        adapter.setSelectable(selectable);
        adapter.checkDevices(devices);
        // The loading state stays until initData's result switches to content or to the empty
        // view.
        showLoading();
    }

    @Override
    public void initData() {
        // The database read runs on an io thread and the result is handled on the main thread,
        // where it is safe to touch views.
        Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                List<DeviceBean> devices;
                // A null or empty type loads all devices sorted; any other value loads only that
                // type.
                if (!TextUtils.isEmpty(deviceMainType)) {
                    devices = DeviceDbManager.getInstance(getContext()).queryDevicesByType(deviceMainType);
                } else {
                    devices = DeviceDbManager.getInstance(getContext()).queryAllDevicesSorted();
                }
                emitter.onNext(devices);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DeviceBean>>() {
            @Override
            public void accept(@NonNull List<DeviceBean> devices) throws Exception {
                // The adapter receives the list in both cases; only the status layout differs.
                if (devices == null || devices.size() == 0) {
                    showNoDeviceStatus();
                } else {
                    showContent();
                }
                // A separate list is kept so the search base is not the same list instance handed
                // to the adapter.
                baseDevices = devices == null ? null : new ArrayList<>(devices);
                adapter.setDevices(devices);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // On failure only a toast is shown; the status layout is not changed here.
                ToastUtils.show(R.string.load_area_data_failed);
            }
        });
    }

    /**
     * The empty-state button opens AddDevice1Activity so the user can add a first device.
     */
    private void showNoDeviceStatus() {
        showEmptyView(R.attr.img_emptystate_nodevice,
                R.string.no_device,
                R.string.add,
                new StatusLayout.ButtonClickListener() {

                    @Override
                    public void onButtonClick(StatusLayout statusLayout) {
                        Intent intent = new Intent(getContext(), AddDevice1Activity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Called when the search box is cleared, on RefreshDeviceEvent and after batch changes.
     * Without a filter dialog it reruns initData, which also updates the empty or content view;
     * with one it reloads the dialog's selected area on an io thread and leaves the status layout
     * as it is.
     */
    private void reloadDevices() {
        if (filterDialog == null) {
            initData();
        } else {
            Observable.create(new ObservableOnSubscribe<List<DeviceBean>>() {
                @Override
                public void subscribe(ObservableEmitter<List<DeviceBean>> emitter) throws Exception {
                    List<DeviceBean> devices = filterDialog.getAllDeviceFormSelectArea();
                    emitter.onNext(devices);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DeviceBean>>() {
                @Override
                public void accept(@NonNull List<DeviceBean> devices) throws Exception {
                    baseDevices = devices == null ? null : new ArrayList<>(devices);
                    adapter.setDevices(devices);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    ToastUtils.show(R.string.load_area_data_failed);
                }
            });
        }
    }

    /**
     * Searches the last loaded or filtered list, so a shorter keyword widens the result again. The
     * match is a case-sensitive substring test, and devices with no name are skipped. If no list
     * has been loaded, nothing changes.
     */
    private void filterDevices(String keywords) {
        if (baseDevices != null) {
            List<DeviceBean> searchDevices = new ArrayList<>();
            for (DeviceBean deviceBean : baseDevices) {
                if (deviceBean.getName() != null && deviceBean.getName().contains(keywords)) {
                    searchDevices.add(deviceBean);
                }
            }
            adapter.setDevices(searchDevices);
        }
    }

    /**
     * Before initView only the flag is stored. Turning selection off also hides the bottom bar.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (adapter != null) {
            adapter.setSelectable(selectable);
            if (!selectable) hideBottomOperateBar();
        }
    }

    /**
     * Needs the adapter, so it must be called after initView; it unchecks every device and hides
     * the bar.
     */
    public void cancelSelection() {
        adapter.checkAll(false);
        hideBottomOperateBar();
    }

    /**
     * Passed to the adapter right away when it exists; otherwise it is only stored.
     */
    public void setCheckedSerialNos(List<String> serialNos) {
        this.checkedSerialNos = serialNos;
        if (adapter != null) {
            adapter.setPreselectedSerials(serialNos);
        }
    }

    /**
     * The given devices are checked in the adapter now, or in initView if the view is not created
     * yet.
     */
    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
        if (adapter != null) {
            adapter.checkDevices(devices);
        }
    }

    /**
     * Returns null before initView, otherwise the adapter's currently checked devices.
     */
    public List<DeviceBean> getSelectedDevices() {
        if (adapter != null) {
            return adapter.getCheckedDevices();
        } else {
            return null;
        }
    }

    /**
     * Delivered on the main thread. The batch methods below post this event too, so the fragment
     * reloads on its own posts as well as on other screens'.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDeviceEvent(RefreshDeviceEvent event) {
        reloadDevices();
    }

    /**
     * Refresh and load-more callbacks do nothing here.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_filter:
                showFilterDialog();
                break;
            case R.id.btn_belong:
                // CLEAR_TOP with SINGLE_TOP reuses an existing room picker instead of stacking a
                // new one.
                Intent intent = new Intent(getContext(), SelectFloorRoomActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                List<DeviceBean> selectedDevices = adapter.getCheckedDevices();
                if (selectedDevices != null && selectedDevices.size() == 1) {//只有一个设备时，预选其所在房间
                    intent.putExtra("roomSerialNo", selectedDevices.get(0).getRoomSerialNo());
                }
                // Only an OK result binds the checked devices, passing the picked room serial,
                // room name and floor serial to bindDevicesToRoom; any other result does nothing.
                startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                    @Override
                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            String serialNo = data.getStringExtra("serialNo");
                            String roomName = data.getStringExtra("roomName");
                            String floorSerialNo = data.getStringExtra("floorSerialNo");
                            bindDevicesToRoom(serialNo, roomName, floorSerialNo);
                        }
                    }
                });
                break;
            case R.id.btn_set_universal:
                // The buttons below share one pattern: cancel only closes the dialog, confirm
                // closes it and then applies the change to the devices checked at that moment.
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.set_common_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // bindDevicesToRoom tests for this fixed serial to choose link
                                // type 2 with the house as target; there is no floor here, so null
                                // is passed.
                                bindDevicesToRoom("00000000-0000-0000-0000-000000000000", getString(R.string.common), null);
                            }
                        })
                        .show();
                break;
            case R.id.btn_set_common:
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.set_favourite_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // True marks the checked devices as favourites; btn_cancel_common
                                // passes false.
                                setDevicesFavourite(true);
                            }
                        }).show();
                break;
            case R.id.btn_cancel_common:
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.cancel_favourite_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                setDevicesFavourite(false);
                            }
                        }).show();
                break;
            case R.id.btn_home_show:
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.set_home_show_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // True shows the checked devices on the home page; btn_home_hide
                                // passes false.
                                setDevicesHomePage(true);
                            }
                        }).show();
                break;
            case R.id.btn_home_hide:
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.set_home_hide_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                setDevicesHomePage(false);
                            }
                        }).show();
                break;
            case R.id.btn_enable:
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.device_enable_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                // The enable button passes false because the method's flag means
                                // disabled; btn_disable passes true.
                                setDevicesDisabled(false);
                            }
                        }).show();
                break;
            case R.id.btn_disable:
                new ConfirmDialog.ConfirmDialogBuilder(getContext())
                        .setCancel(getString(R.string.cancel))
                        .setConfirm(getString(R.string.ok))
                        .setMessage(R.string.device_disable_hint)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                setDevicesDisabled(true);
                            }
                        }).show();
                break;
            default:
        }
    }

    /**
     * The dialog is built once. The typed variant limits filtering to deviceMainType; both
     * variants set the filter button's selected state from hasFilter and replace baseDevices and
     * the adapter list with the result.
     */
    private void showFilterDialog() {
        if (filterDialog == null) {
            if (!TextUtils.isEmpty(deviceMainType)) {
                filterDialog = new BottomDeviceFilterDialog(getContext(), 2, BottomDeviceFilterDialog.TYPE_STATUS, deviceMainType) {
                    @Override
                    public void onDevicesResult(boolean hasFilter, List<DeviceBean> result) {
                        filterButton.setSelected(hasFilter);
                        baseDevices = result == null ? null : new ArrayList<>(result);
                        adapter.setDevices(result);
                    }
                };
            } else {
                filterDialog = new BottomDeviceFilterDialog(getContext(), 2) {
                    @Override
                    public void onDevicesResult(boolean hasFilter, List<DeviceBean> result) {
                        filterButton.setSelected(hasFilter);
                        baseDevices = result == null ? null : new ArrayList<>(result);
                        adapter.setDevices(result);
                    }
                };
            }
            // Registers the dialog as an XPopup custom view: the back key closes it, a touch
            // outside does not.
            new XPopup.Builder(getContext())
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .asCustom(filterDialog);
        }
        // The count is the adapter's current size, which may be a search result rather than the
        // full list.
        filterDialog.setInitCount(adapter.getItemCount());
        // Floors are read again on every open, so floors added since the last open appear.
        List<FloorBean> floors = FloorDBManager.getInstance(getContext()).getFloorsWithCommon();
        filterDialog.setFloors(floors);
        filterDialog.show();
    }

    private void showBottomOperateBar() {
        // Stops the slide-in from replaying on every extra checkbox tap while the bar is already
        // shown.
        if (bottomOperateView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (showAnimation == null) {
            // Y moves from 1.0 to 0.0 of the view's own height, so the bar slides up from just
            // below its resting place over 300 ms.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(300);
            showAnimation.setInterpolator(new FastOutSlowInInterpolator());
        }
        // The bar and the shadow become visible before the animation starts so the slide is drawn.
        bottomOperateView.setVisibility(View.VISIBLE);
        recyclerViewShadow.setVisibility(View.VISIBLE);
        bottomOperateView.startAnimation(showAnimation);
    }

    private void hideBottomOperateBar() {
        // The bar stays VISIBLE during the slide-out, so a show call made mid-animation returns
        // early at the show guard.
        if (bottomOperateView.getVisibility() == View.GONE) {
            return;
        }
        if (hideAnimation == null) {
            // Y moves from 0.0 to 1.0 of its own height, sliding the bar down; the views are set
            // to GONE only when the animation ends, so the bar stays drawn while it moves.
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            hideAnimation.setDuration(300);
            hideAnimation.setInterpolator(new FastOutSlowInInterpolator());
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomOperateView.setVisibility(View.GONE);
                    recyclerViewShadow.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        bottomOperateView.startAnimation(hideAnimation);
    }

    /**
     * Builds the request from type, targetSerialNo and deviceSerialNoList. Picking a room sends
     * type 1 with that room's serial; the fixed serial from btn_set_universal sends type 2 with
     * the current house's serial instead.
     */
    private void bindDevicesToRoom(final String serialNo, final String roomName, String floorSerialNo) {
        Map<String, Object> data = new HashMap<>();
        final int linkType;
        if ("00000000-0000-0000-0000-000000000000".equals(serialNo)) {
            linkType = 2;
            data.put("type", linkType);
            data.put("targetSerialNo", AppApplication.getInstance().getCurrentHouse().getHouseSerialNo());
        } else {
            linkType = 1;
            data.put("type", linkType);
            data.put("targetSerialNo", serialNo);
        }
        // The checked devices are captured now, and the callback updates these same objects after
        // the server answers.
        final List<DeviceBean> selectedDevices = adapter.getCheckedDevices();
        List<String> selectedSerialNos = new ArrayList<>();
        for (DeviceBean deviceBean : selectedDevices) {
            selectedSerialNos.add(deviceBean.getDeviceSerialNo());
        }
        data.put("deviceSerialNoList", selectedSerialNos);
        LLHttpManager.deviceBelong(this, data, new HttpCallback<HttpData<Void>>(this) {

            @Override
            public void onStart(Call call) {
                // A wait dialog is shown as soon as the request starts.
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Local data changes only when the server reports success. On success the attached
                // activity is cast to SmartControlActivity and told to delete its selected items,
                // even when no devices were checked, so this path needs that activity.
                if (result.isRequestSucceed()) {
                    if (selectedDevices != null && selectedDevices.size() > 0) {
                        for (DeviceBean device : selectedDevices) {
                            device.setRoomSerialNo(serialNo);
                            device.setLinkType(linkType);
                            device.setRoomName(roomName);
                            // The floor is looked up per device; when it is not found, as with the
                            // null floor from the universal path, the device keeps its old floor
                            // name and serial.
                            FloorBean floor = FloorDBManager.getInstance(getContext()).getFloor(floorSerialNo);
                            if (floor != null) {
                                device.setFloorName(floor.getFloorName());
                                device.setFloorSerilaNo(floor.getFloorSerialNo());
                            }
                            DeviceDbManager.getInstance(getContext()).saveDevice(device);
                        }
                        toast(R.string.set_success);
                        reloadDevices();
                        // Tells other registered screens, and this fragment too, to reload their
                        // device lists.
                        EventBus.getDefault().post(new RefreshDeviceEvent());
                    }
                    ((SmartControlActivity) getAttachActivity()).deleteSelectedItems();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    /**
     * The server receives the flag and the checked serials; on success the local rows are updated
     * by serial in one batch call rather than per device.
     */
    private void setDevicesFavourite(final boolean isFavourite) {
        Map<String, Object> data = new HashMap<>();
        data.put("isFavourite", isFavourite);
        final List<DeviceBean> selectedDevices = adapter.getCheckedDevices();
        final List<String> selectedSerialNos = new ArrayList<>();
        for (DeviceBean deviceBean : selectedDevices) {
            selectedSerialNos.add(deviceBean.getDeviceSerialNo());
        }
        data.put("deviceSerialNoList", selectedSerialNos);
        LLHttpManager.deviceIsFavourite(this, data, new HttpCallback<HttpData<Void>>(this) {

            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                if (result.isRequestSucceed()) {
                    if (selectedSerialNos.size() > 0) {
                        DeviceDbManager.getInstance(getContext()).setFavouriteBatch(isFavourite, selectedSerialNos);
                        toast(R.string.set_success);
                        reloadDevices();
                        // The event carries 1 when devices were marked as favourites and 2 when
                        // the mark was removed.
                        EventBus.getDefault().post(new UpdateFavouriteEvent(isFavourite ? 1 : 2));
                        EventBus.getDefault().post(new RefreshDeviceEvent());
                    }
                    ((SmartControlActivity) getAttachActivity()).deleteSelectedItems();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    /**
     * The checked serials and the flag go to the server directly, with no request map. On success
     * each checked device gets the new flag and all are saved in one call; this method does not
     * call reloadDevices, so the list reloads through the RefreshDeviceEvent this fragment also
     * receives.
     */
    private void setDevicesHomePage(final boolean isShow) {
        final List<DeviceBean> selectedDevices = adapter.getCheckedDevices();
        final List<String> selectedSerialNos = new ArrayList<>();
        for (DeviceBean deviceBean : selectedDevices) {
            selectedSerialNos.add(deviceBean.getDeviceSerialNo());
        }
        LLHttpManager.deviceIsHomePage(this, selectedSerialNos, isShow, new HttpCallback<HttpData<Void>>(this) {

            @Override
            public void onSucceed(HttpData<Void> result) {
                if (result.isRequestSucceed()) {
                    if (selectedDevices != null && selectedDevices.size() > 0) {
                        for (DeviceBean device : selectedDevices) {
                            device.setIsHomePage(isShow);
                        }
                        DeviceDbManager.getInstance(getContext()).saveDevices(selectedDevices);
                        toast(R.string.set_success);
                        EventBus.getDefault().post(new RefreshDeviceEvent());
                    }
                    ((SmartControlActivity) getAttachActivity()).deleteSelectedItems();
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    /**
     * Same flow as the home-page change, but it also reloads the list directly before posting
     * RefreshDeviceEvent.
     */
    private void setDevicesDisabled(final boolean isDisable) {
        final List<DeviceBean> selectedDevices = adapter.getCheckedDevices();
        final List<String> selectedSerialNos = new ArrayList<>();
        for (DeviceBean deviceBean : selectedDevices) {
            selectedSerialNos.add(deviceBean.getDeviceSerialNo());
        }
        LLHttpManager.deviceIsDisable(this, selectedSerialNos, isDisable, new HttpCallback<HttpData<Void>>(this) {

            @Override
            public void onSucceed(HttpData<Void> result) {
                // Each checked device gets the new flag and all are saved in one batch before the
                // success toast.
                if (selectedDevices != null && selectedDevices.size() > 0) {
                    for (DeviceBean device : selectedDevices) {
                        device.setIsDisable(isDisable);
                    }
                    DeviceDbManager.getInstance(getContext()).saveDevices(selectedDevices);
                    toast(R.string.set_success);
                    reloadDevices();
                    EventBus.getDefault().post(new RefreshDeviceEvent());
                }
                ((SmartControlActivity) getAttachActivity()).deleteSelectedItems();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the registration made in initView so a destroyed view gets no more events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * {@link StatusAction}
     */

    @Override
    public StatusLayout getStatusLayout() {
        // Supplies the layout that StatusAction's showLoading, showContent and showEmptyView calls
        // act on.
        return statusLayout;
    }
}
