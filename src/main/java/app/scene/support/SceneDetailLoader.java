/*
 * Drives the opening of a scene editor. loadSceneDetail requests the scene with a
 * SceneDetailCallback, whose success path ends in prepareSceneDetail. That method first fetches
 * custom keys for any infrared or wireless key devices used in the scene's tasks and stores them
 * in the device database. It then calls openSceneEditor on the main thread, which hides the wait
 * dialog and starts the editor that matches the scene type. A failed key request still opens the
 * editor.
 */
package app.scene.support;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.EditSceneActivityNew;
import com.veltaren.phone.ui.activity.EditSceneIntentActivity;
import com.veltaren.phone.ui.activity.EditScenePrivateActivity;

import app.db.manager.DeviceDbManager;
import app.device.text.DeviceType;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SceneDetailLoader {

    public static void loadSceneDetail(LifecycleOwner lifecycleOwner, AppActivity appActivity, String sceneSerialNo) {
        // The callback gets no outer listener; it needs appActivity to show and hide the wait
        // dialog, and lifecycleOwner for the later key request.
        LLHttpManager.getSceneDetailInfo(lifecycleOwner, sceneSerialNo, new SceneDetailCallback(null, appActivity, lifecycleOwner));
    }

    public static void prepareSceneDetail(SceneDetailBean data, LifecycleOwner lifecycleOwner, AppActivity appActivity) {
        Observable.create(new ObservableOnSubscribe<SceneDetailBean>() {
            @Override
            public void subscribe(ObservableEmitter<SceneDetailBean> observableEmitter) throws Exception {
                // 收集场景中的红外/无线按键设备，先拉取其自定义按键
                List<String> deviceSerialNos = new ArrayList<>();
                if (data.getSceneTasks() != null) {
                    for (SceneDetailBean.SceneTaskBean sceneDeviceInstruct : data.getSceneTasks()) {
                        if (sceneDeviceInstruct.getSceneDeviceInstruct() != null) {
                            // Devices not found in the local database are skipped, so their tasks
                            // never trigger a key request.
                            DeviceBean device = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceOrNull(sceneDeviceInstruct.getSceneDeviceInstruct().getDeviceItemSerialNo());
                            // Only the six listed infrared and 315 or 433 wireless key types
                            // qualify; a device referenced by two tasks is added twice, because
                            // the list is not deduplicated.
                            if (device != null && (device.getDeviceType().equals(DeviceType.INFRARED_KEY_3.stringType)
                                    || device.getDeviceType().equals(DeviceType.INFRARED_KEY_9.stringType)
                                    || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_3.stringType)
                                    || device.getDeviceType().equals(DeviceType.WIRELESS_315_KEY_9.stringType)
                                    || device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_3.stringType)
                                    || device.getDeviceType().equals(DeviceType.WIRELESS_433_KEY_9.stringType))) {
                                deviceSerialNos.add(device.getDeviceSerialNo());
                            }
                        }
                    }
                }
                // Every branch emits the scene, so openSceneEditor runs whether the key request
                // succeeds, fails, or is not needed.
                if (deviceSerialNos.size() > 0) {
                    LLHttpManager.getDeviceCustomKeyList(lifecycleOwner, deviceSerialNos, new HttpCallback<HttpData<DeviceCustomKeyBean>>(null) {
                        @Override
                        public void onSucceed(HttpData<DeviceCustomKeyBean> httpData) {
                            // On success the fetched keys are written to the device database for
                            // the collected serial numbers before the scene is emitted.
                            DeviceDbManager.getInstance(appActivity).attachCustomKeys(deviceSerialNos, httpData.getData().getDeviceCustomKeys());
                            observableEmitter.onNext(data);
                        }

                        @Override
                        public void onFail(Exception exc) {
                            observableEmitter.onNext(data);
                        }
                    });
                } else {
                    observableEmitter.onNext(data);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                sceneDetailBean -> openSceneEditor(appActivity, sceneDetailBean),
                throwable -> {
                }
        );
    }

    /**
     * 打开场景编辑界面
     */
    public static void openSceneEditor(AppActivity appActivity, SceneDetailBean sceneDetailBean) {
        // Without an activity nothing happens; with one, the dialog is hidden even for a null
        // scene. Type 1 opens EditSceneActivityNew, 3 opens EditSceneIntentActivity and 4 opens
        // EditScenePrivateActivity, while type 2, for example, only hides the dialog. The bean is
        // not passed to the activity; the copy that SceneDetailStore saved under the same type is
        // what stays in memory.
        if (appActivity != null) {
            appActivity.hideWaitDialog();
            if (sceneDetailBean != null) {
                int intValue = sceneDetailBean.getSceneType();
                if (intValue != 1) {
                    if (intValue != 3) {
                        if (intValue == 4) {
                            appActivity.startActivity(EditScenePrivateActivity.class);
                        }
                    } else {
                        appActivity.startActivity(EditSceneIntentActivity.class);
                    }
                } else {
                    appActivity.startActivity(EditSceneActivityNew.class);
                }
            }
        }
    }
}
