/*
 * Pulls one house's full data from the server and stores it locally. It first fetches the house
 * list, then that house's floors, rooms, devices, scenes and controllers in parallel, then
 * optionally activates the account, then writes all six lists into the local DB managers on a
 * background thread. apiEndCount doubles as busy flag (-1 is idle) and completion counter; the
 * house list plus five fetches make six completions. Data is saved only when all six also
 * succeeded. The fetch callbacks are built on this object, so their ends reach onApiComplete.
 */
package app.db.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;

import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class HouseDataLoader implements OnHttpListener {
    /**
     * The house list request plus the five per-house fetches.
     */
    private static final int MAX_API_CALLS = 6;
    /**
     * -1 while idle; syncHouse refuses to start unless it is -1, and the finishing paths set it
     * back.
     */
    private int apiEndCount = -1;
    /**
     * Counts successes only; compared with MAX_API_CALLS once the sixth completion arrives.
     */
    private int apiSuccessCount;
    private Map<String, Object> accountParams;
    /**
     * Set by buildAccountParams; when true, a fully successful round calls activateAccount before
     * anything is saved.
     */
    private boolean needsAccountActivation = false;
    private LoadListener listener;
    private Context context;
    /**
     * The no-arg Handler binds to the constructing thread's Looper, so the loader must be built on
     * a Looper thread; saveAndNotify posts its final callbacks back to it.
     */
    private Handler handler;
    public boolean isCancelled;
    /**
     * Only ever appended to here; nothing shown empties it, so each onError receives every message
     * this loader has collected so far.
     */
    public List<String> errorMessages = new ArrayList<>();
    private int errorCount;

    /**
     * Filled by the fetch callbacks and read by saveAndNotify; reset to null at each sync start. A
     * fetch whose data is null leaves its list null.
     */
    private List<HouseBean> remoteHouseBeans;
    private List<FloorBean> floorBeans;
    private List<RoomBean> roomBeans;
    private List<DeviceBean> deviceBeans;
    private List<SceneBean> sceneBeans;
    private List<ControllerBean> controllerBeans;
    private String houseSerialNo;

    public HouseDataLoader(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Called in the order onStart, then onError or onDefaultHouse, then onFinish.
     */
    public interface LoadListener {
        void onStart();
        void onError(List<String> errorMessages);
        void onDefaultHouse(HouseBean defaultHouse);
        void onFinish();
    }

    public void buildAccountParams(String phoneSerialNo,
                                   String token) {
        // Call before syncHouse; once called, every later successful sync of this loader also
        // activates the account.
        needsAccountActivation = true;
        accountParams = new HashMap<>();

        accountParams.put("platform", 2);
        accountParams.put("phoneName", Build.MANUFACTURER + "_" + Build.MODEL);
        accountParams.put("phoneSerialNo", phoneSerialNo);
        accountParams.put("token", token);
        accountParams.put("version", Build.VERSION.RELEASE);
    }

    public void syncHouse(String houseSerialNo,boolean isDelete,LoadListener listener) {
        // One sync at a time: a call while a round is in progress returns without touching the
        // listener.
        if (apiEndCount != -1) {
            return;
        }
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onStart();
        }
        apiEndCount = 0;
        apiSuccessCount = 0;
        errorCount = 0;

        remoteHouseBeans = null;
        floorBeans = null;
        roomBeans = null;
        sceneBeans = null;
        deviceBeans = null;
        controllerBeans = null;
        this.houseSerialNo = houseSerialNo;
        LLHttpManager.getbasichouseinfolist(new ApplicationLifecycle(), new HttpCallback<HttpData<List<HouseBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<HouseBean>> result) {
                super.onSucceed(result);
                // An empty house list clears all six local tables, reports no default house and
                // finishes. This path and its reset of apiEndCount depend on a listener being set.
                if(result==null || result.getData() == null || result.getData().size() == 0){
                    if(HouseDataLoader.this.listener != null){
                        HouseDBManager.getInstance(context).clearTable();
                        FloorDBManager.getInstance(context).clearTable();
                        RoomDBManager.getInstance(context).clearTable();
                        DeviceDbManager.getInstance(context).clearAll();
                        SceneDBManager.getInstance(context).clearTable();
                        ControllerDbManager.getInstance(context).clearAll();
                        HouseDataLoader.this.listener.onDefaultHouse(null);
                        HouseDataLoader.this.listener.onFinish();
                        apiEndCount = -1;
                    }
                    Log.i("lzxzx","house is empty---apiSuccessCount:"+apiSuccessCount);
                    return;
                }
                // The house list request counts itself here rather than through onEnd. That way the
                // five fetches cannot reach six before they have even been sent.
                apiSuccessCount++;
                apiEndCount++;
                Log.i("lzxzx","getbasichouseinfolist onSucceed apiEndCount:"+apiEndCount);
                remoteHouseBeans = result.getData();
                Log.i("lzxzx","remoteHouseBeans:"+remoteHouseBeans.size()+"---apiSuccessCount:"+apiSuccessCount);
                // Example: with houseSerialNo "" or isDelete true, the first remote house's serial
                // is used for the five fetches and for the default-house lookup at the end.
                if(TextUtils.isEmpty(HouseDataLoader.this.houseSerialNo) || isDelete){
                    HouseDataLoader.this.houseSerialNo = remoteHouseBeans.get(0).getHouseSerialNo();
                }
                // The five fetches go out together and may end in any order.
                fetchFloors(HouseDataLoader.this.houseSerialNo);
                fetchRooms(HouseDataLoader.this.houseSerialNo);
                fetchDevices(HouseDataLoader.this.houseSerialNo);
                fetchScenes(HouseDataLoader.this.houseSerialNo);
                fetchControllers(HouseDataLoader.this.houseSerialNo);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                Log.i("lzxzx","onFail:"+e.getMessage());
                // A failed house list skips the five fetches, so the counter never reaches six;
                // the listener is told here directly.
                if(HouseDataLoader.this.listener != null){
                    errorMessages.add(e.getMessage());
                    HouseDataLoader.this.listener.onError(errorMessages);
                    HouseDataLoader.this.listener.onFinish();
                }
                apiEndCount = -1;
                Log.i("lzxzx","getbasichouseinfolist onFail apiEndCount:"+apiEndCount);

            }

            @Override
            public void onEnd(Call call) {
                // the house list request is counted in onSucceed() instead of onApiComplete()
            }
        });

    }

    public void cancel() {
        isCancelled = true;
        apiEndCount =-1;
    }

    private void onApiComplete() {
        apiEndCount++;
        Log.i("lzxzx","onApiComplete apiEndCount:"+apiEndCount);
        // Example: the house list makes the count 1, and the five fetch ends bring it to 6. If the
        // rooms fetch failed, apiSuccessCount stops at 5 and the error branch runs. While
        // isCancelled is set this branch is skipped and no listener callback fires.
        if (apiEndCount == MAX_API_CALLS && !isCancelled) {
            if (apiSuccessCount != MAX_API_CALLS) {
                // The joined string is only logged; the listener gets the list itself.
                String error = "";
                for (String se : errorMessages){
                    error += se+";";
                }
                Log.i("lzxzx","onFail:"+ error);
                if (listener != null) {
                    listener.onError(errorMessages);
                    listener.onFinish();
                }
                apiEndCount = -1;
                Log.i("lzxzx","onApiComplete onFailed apiEndCount:"+apiEndCount);
            } else {
                if (needsAccountActivation) {
                    activateAccount();
                } else {
                    saveAndNotify();
                }
            }
        }
    }

    private void activateAccount() {
        // The callback is built with null rather than this, so this request's end is not counted
        // by onApiComplete.
        LLHttpManager.changeServerAccount(new ApplicationLifecycle(), accountParams, new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                // Saving waits for activation to succeed; on failure nothing fetched is stored.
                saveAndNotify();
            }

            @Override
            public void onFail(Exception e) {
                Log.i("lzxzx","onFail:user/user/active 调用失败");
                errorMessages.add(e.getMessage());
                if (listener != null) {
                    listener.onError(errorMessages);
                    listener.onFinish();
                    apiEndCount = -1;
                }
            }
        });
    }

    private void saveAndNotify() {
        // The six DB refreshes run one after another on a new thread, keeping the writes off the
        // thread that started the sync.
        new Thread(){
            @Override
            public void run() {
                HouseDBManager.getInstance(context).refreshAllHouses(remoteHouseBeans,null);
                FloorDBManager.getInstance(context).refreshAllFloors(floorBeans,null);
                RoomDBManager.getInstance(context).refreshAllRooms(roomBeans,null);
                DeviceDbManager.getInstance(context).refreshAllDevices(deviceBeans,null);
                SceneDBManager.getInstance(context).refreshAllScenes(sceneBeans,null);
                ControllerDbManager.getInstance(context).replaceAll(controllerBeans);
                // The listener is called back on the handler's thread, after the writes; the
                // default house is read back from the just-written house table by the chosen
                // serial.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDefaultHouse(HouseDBManager.getInstance(context).findHouse(houseSerialNo));
                            listener.onFinish();
                            apiEndCount = -1;
                            Log.i("lzxzx","onApiComplete onSuccess apiEndCount:"+apiEndCount);
                        }
                    }
                });
            }
        }.start();
    }

    private void fetchFloors(String houseSerialNo) {
        // onEnd is not overridden, so this fetch's completion reaches the loader's onEnd and is
        // counted whether it succeeded or failed.
        LLHttpManager.house_getfloors(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<FloorBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<FloorBean>> result) {
                super.onSucceed(result);
                // getData() may return null, so the log below guards against it.
                floorBeans = result.getData();
                // Success is counted here rather than in onEnd, so a failed fetch leaves
                // apiSuccessCount short of six.
                apiSuccessCount++;
                Log.i("lzxzx","remoteFloorBeans:"+(floorBeans == null?0:floorBeans.size())+"---apiSuccessCount:"+apiSuccessCount);
            }

            @Override
            public void onFail(Exception e) {
                // No super call, so the shared onFail log is skipped; the round is judged failed
                // later, when the success count falls short.
                errorMessages.add(e.getMessage());
            }
        });
    }

    private void fetchRooms(String houseSerialNo) {
        LLHttpManager.house_getrooms(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<RoomBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<RoomBean>> result) {
                super.onSucceed(result);
                roomBeans = result.getData();
                apiSuccessCount++;
                Log.i("lzxzx","remoteRoomBeans:"+(roomBeans == null?0:roomBeans.size())+"---apiSuccessCount:"+apiSuccessCount);
            }

            @Override
            public void onFail(Exception e) {
                errorMessages.add(e.getMessage());
            }
        });
    }

    private void fetchDevices(String houseSerialNo) {
        LLHttpManager.house_getdevices(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<DeviceBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<DeviceBean>> result) {
                super.onSucceed(result);
                deviceBeans = result.getData();
                apiSuccessCount++;
                Log.i("lzxzx","remoteDeviceBeans:"+(deviceBeans == null?0:deviceBeans.size())+"---apiSuccessCount:"+apiSuccessCount);

            }

            @Override
            public void onFail(Exception e) {
                errorMessages.add(e.getMessage());
            }
        });
    }

    private void fetchScenes(String houseSerialNo) {
        LLHttpManager.house_getscenes(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<SceneBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<SceneBean>> result) {
                super.onSucceed(result);
                sceneBeans = result.getData();
                apiSuccessCount++;
                Log.i("lzxzx","remoteSceneBeans:"+(sceneBeans == null?0:sceneBeans.size())+"---apiSuccessCount:"+apiSuccessCount);
            }

            @Override
            public void onFail(Exception e) {
                errorMessages.add(e.getMessage());
            }
        });
    }

    private void fetchControllers(String houseSerialNo) {
        LLHttpManager.getControllers(new ApplicationLifecycle(), houseSerialNo, new HttpCallback<HttpData<List<ControllerBean>>>(this) {
            @Override
            public void onSucceed(HttpData<List<ControllerBean>> result) {
                super.onSucceed(result);
                controllerBeans = result.getData();
                apiSuccessCount++;
                Log.i("lzxzx","remoteControllerBeans:"+(controllerBeans == null?0:controllerBeans.size())+"---apiSuccessCount:"+apiSuccessCount);
            }

            @Override
            public void onFail(Exception e) {
                errorMessages.add(e.getMessage());
            }
        });
    }


    /**
     * Shared callbacks for the fetches built with this. onEnd is where each fetch counts its
     * completion.
     */
    @Override
    public void onSucceed(Object result) {
        // Logs the server message of any HttpData result; other result types are ignored.
        if (result instanceof HttpData) {
            Log.i("DataManager", "onSucceed:" + ((HttpData<?>) result).getMessage());
        }
    }

    @Override
    public void onFail(Exception e) {
        Log.i("DataManager", "onFail:" + e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        // Every callback built with this counts one completion here.
        onApiComplete();
    }

    @Override
    public void onStart(Call call) {
        OnHttpListener.super.onStart(call);
    }
}
