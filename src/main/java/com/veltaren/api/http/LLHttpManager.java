/*
 * Turns the arguments of each call into a POST request body and sends it through EasyHttp, tied to
 * the LifecycleOwner the caller passes in. Most methods build a new HashMap from their arguments,
 * often wrapping a single serial number in a one-element list. Others pass an entity bean or a map
 * the caller built straight through as the body. A few methods rewrite fields on the beans they
 * receive before sending, so callers see those changes afterwards. Several device operations come
 * as a start call plus a query call keyed by a queryCode string, and two methods attach their own
 * interceptor for headers and 401/403 handling.
 */
package com.veltaren.api.http;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.veltaren.api.entity.ApplyTransferBean;
import com.veltaren.api.entity.BeforeAfterTimesBean;
import com.veltaren.api.entity.ControllerBean;
import com.veltaren.api.entity.CreateSceneResult;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.api.entity.ElecBayBean;
import com.veltaren.api.entity.ElecPeriodBean;
import com.veltaren.api.entity.ElecPriceBean;
import com.veltaren.api.entity.FirmwareUpgradeBean;
import com.veltaren.api.entity.FirmwareUpgradeInfoBean;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.HouseBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.entity.MemberBean;
import com.veltaren.api.entity.MessageBean;
import com.veltaren.api.entity.ProtocolSwitchResultBean;
import com.veltaren.api.entity.QueryCodeResultBean;
import com.veltaren.api.entity.QueryCodeResultListBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.entity.ScanWirelessControllerBean;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.entity.SceneManagerBean;
import com.veltaren.api.entity.SettingBean;
import com.veltaren.api.entity.SmsBean;
import com.veltaren.api.entity.SwitchBindBean;
import com.veltaren.api.entity.UserInfoBean;
import com.veltaren.api.entity.VersionBean;
import com.veltaren.api.entity.WeatherInfoBean;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.model.HttpData;

import com.hjq.http.EasyHttp;
import com.hjq.http.EasyLog;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;
import device.storage.CipherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Static entry points for the app's HTTP calls. Each method builds a request body, wraps it in a
 * DataApi with a path relative to the API base, and passes the listener to the request chain that
 * EasyHttp.post starts for the given LifecycleOwner. Nothing is sent back synchronously; every result
 * comes through the listener.
 */
public class LLHttpManager {

    /**
     * The caller builds the whole body and this method adds and checks no keys, so any validation
     * of the SMS fields happens outside it.
     */
    public static void sendSms(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<SmsBean>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("sms/send", params))
                .request(listener);
    }

    /**
     * Same shape as sendSms, and the listener is again typed for an SmsBean payload, but the
     * request goes to the after-sales feedback path.
     */
    public static void aftersalesSendSms(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<SmsBean>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("aftersales/feedback/sendcode", params))
                .request(listener);
    }

    /**
     * With an HttpData<Void> listener, only the HttpData wrapper carries information back, such as
     * its message; no payload type is expected.
     */
    public static void createAccountQuestion(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("aftersales/feedback/createaccountquestion", params))
                .request(listener);
    }

    /**
     * The HouseBean itself is the body object rather than being copied into a map, so the request
     * is built from whatever the bean holds at call time.
     */
    public static void house_editinfo(LifecycleOwner lifecycleOwner, HouseBean houseBean, HttpCallback<HttpData<Void>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/editinfo", houseBean))
                .request(listener);
    }

    public static void getHouseBySerialNo(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<List<HouseBean>>> listener) {
        // HashMap accepts a null value, so a null houseSerialNo is not rejected here and is stored
        // under the key like any other value.
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/house/homepage" , params))
                .request(listener);
    }

    /**
     * The token argument is used only for this request's Authorization header and is never put in
     * the body, which carries just houseSerialNo.
     */
    public static void editDefaultHouse(LifecycleOwner lifecycleOwner, String token, String houseSerialNo, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .interceptor(new IRequestInterceptor() {
                    @Override
                    public void interceptArguments(HttpRequest<?> baseRequest, HttpParams httpParams, HttpHeaders httpHeaders) {
                        // A null or empty token leaves Authorization unset, rather than sending a
                        // bare Bearer prefix with nothing after it.
                        if(!TextUtils.isEmpty(token)) {
                            httpHeaders.put("Authorization", "Bearer " + token);
                        }
                        // The device description comes from android.os.Build. For example, release
                        // 13 with brand b and model m gives (Android 13;b m), with no space after
                        // the semicolon.
                        String phoneInfo = "(Android " + Build.VERSION.RELEASE + ";" + Build.BRAND + " " + Build.MODEL + ")";
                        // The value puts a fixed client tag and version in front of phoneInfo. The
                        // header key is used exactly as written.
                        httpHeaders.put("User-Agent:", "Linlu/1.0.0 " + phoneInfo);
                    }

                    @Override
                    public Response interceptResponse(HttpRequest<?> request, Response response) throws Exception {
                        // Only status 401 and 403 are caught here. Any other status, including
                        // other error codes, is returned unchanged for the normal callback
                        // handling.
                        if(response.code() == 401 || response.code() == 403) {
                            // ResponseBody.string() reads and consumes the body, so the text is
                            // read once here and then used for both logging and parsing.
                            String body = response.body().string();
                            EasyLog.printJson(request, body);
                            Gson gson = new Gson();
                            // The body is parsed into the raw HttpData type with no payload type,
                            // so only envelope fields such as the message are meaningful from this
                            // result.
                            HttpData result = gson.fromJson(body, HttpData.class);
                            // Throwing from interceptResponse ends this request with a
                            // ResultException that carries the server's message and the parsed
                            // envelope, instead of only an HTTP status code.
                            throw new ResultException(result.getMessage(), result);
                        }
                        return response;
                    }

                    @Override
                    public Request interceptRequest(HttpRequest request, Request requestData) {
                        // Defers to the interface's default implementation, so no rewriting of the
                        // OkHttp request happens in this interceptor.
                        return IRequestInterceptor.super.interceptRequest(request, requestData);
                    }
                })
                .api(new DataApi("user/user/editdefaulthouse", params))
                .request(listener);
    }

    public static void setPwd(LifecycleOwner lifecycleOwner, String pwd, String comfirmPwd, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Each value goes through CipherUtils.encrypt on its own, and nothing in this method
        // compares pwd with comfirmPwd before sending.
        String pwdEncrypted = CipherUtils.encrypt(pwd);
        String comfirmPwdEncrypted = CipherUtils.encrypt(comfirmPwd);
        params.put("pwd", pwdEncrypted);
        params.put("comfirmPwd", comfirmPwdEncrypted);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/setpwd", params))
                .request(listener);
    }

    public static void updatePwd(LifecycleOwner lifecycleOwner, String oldPwd, String newPwd, String confirmNewPwd, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // All three passwords are encrypted before they enter the map, so the body holds only the
        // CipherUtils.encrypt results and never the plain strings.
        String oldPwdEncrypted = CipherUtils.encrypt(oldPwd);
        String newPwdEncrypted = CipherUtils.encrypt(newPwd);
        String confirmNewPwdEncrypted = CipherUtils.encrypt(confirmNewPwd);
        params.put("oldPwd", oldPwdEncrypted);
        params.put("newPwd", newPwdEncrypted);
        params.put("confirmNewPwd", confirmNewPwdEncrypted);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/updatepwd", params))
                .request(listener);
    }

    public static void checkPwd(LifecycleOwner lifecycleOwner, String pwd, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // The parameter is reassigned to its encrypted form, so from this line on pwd holds the
        // CipherUtils.encrypt result rather than the caller's text.
        pwd = CipherUtils.encrypt(pwd);
        params.put("pwd", pwd);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/checkpwd", params))
                .request(listener);
    }

    /**
     * Only a path is given to DataApi, and no parameters are sent from this method; the listener
     * expects a list of HouseBean.
     */
    public static void getbasichouseinfolist(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<List<HouseBean>>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/getbasichouseinfolist"))
                .request(listener);
    }

    public static void house_getrooms(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<List<RoomBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Same single-key body as the other per-house lookups below; only the path and the list
        // element type of the listener differ.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/getrooms", params))
                .request(listener);
    }

    public static void house_getfloors(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<List<FloorBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Floors are fetched with the same houseSerialNo body as rooms; the two calls are
        // independent and can be made in either order.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/getfloors", params))
                .request(listener);
    }

    public static void house_getdevices(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<List<DeviceBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        // This path is under device/house rather than user/house, unlike the room and floor
        // lookups above, although the body has the same single key.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/house/allDevices" , params))
                .request(listener);
    }

    public static void house_getscenes(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<List<SceneBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Returns a list of SceneBean for the house; sceneSort further down takes such a list back
        // and resends it in a new order.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/gethousescenes", params))
                .request(listener);
    }



    public static void deleteHouse(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Posts to the house delete path, while quitHouse below uses the house-member path with
        // the same one-key body.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/delete", params))
                .request(listener);
    }

    public static void quitHouse(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Same body as deleteHouse but a different endpoint, so a caller picks between the two by
        // which method it calls, not by any flag.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/housemember/quithouse", params))
                .request(listener);
    }

    public static void applogin(LifecycleOwner lifecycleOwner, String phone, String code, String smsId, String phoneSerialNo, String token, HttpCallback<HttpData<LoginBean>> listener) {
        // The body has two levels: SMS verification fields at the top, and a nested loginDevice
        // map describing the handset. smsType is fixed to login here.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("smsType", "login");
        params.put("smsId", smsId);
        Map<String, Object> loginDevice = new HashMap<>();
        // platform is always the same fixed integer in every login-style body built in this class.
        loginDevice.put("platform", 2);
        // phoneName joins manufacturer and model with an underscore. For example, manufacturer X
        // and model Y give X_Y.
        loginDevice.put("phoneName", Build.MANUFACTURER + "_" + Build.MODEL);
        loginDevice.put("phoneSerialNo", phoneSerialNo);
        // This token is a body field inside loginDevice, separate from the Authorization header
        // that some other methods set.
        loginDevice.put("token", token);
        loginDevice.put("version", Build.VERSION.RELEASE);
        params.put("loginDevice", loginDevice);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/applogin", params))
                .request(listener);
    }

    public static void changeServerAccount(LifecycleOwner lifecycleOwner, String phone, String phoneSerialNo, String token, HttpCallback<HttpData<Void>> listener) {
        // Flat body with the same device fields that applogin nests under loginDevice, except that
        // phoneName is taken from the phone argument rather than built from Build.
        Map<String, Object> params = new HashMap<>();
        params.put("platform", 2);
        params.put("phoneName", phone);
        params.put("phoneSerialNo", phoneSerialNo);
        params.put("token", token);
        params.put("version", Build.VERSION.RELEASE);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/active", params))
                .request(listener);
    }

    /**
     * Overload for callers that already built the body. Both versions post to the same active
     * path, and this one adds no platform or version fields.
     */
    public static void changeServerAccount(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/active", params))
                .request(listener);
    }

    public static void loginWithPwd(LifecycleOwner lifecycleOwner,
                                    String phone, String pwd, String phoneSerialNo, String token, HttpCallback<HttpData<LoginBean>> listener) {
        // The body mirrors applogin, with pwd in place of code, smsType and smsId. In this method
        // pwd is put into the map exactly as received, with no CipherUtils call.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        Map<String, Object> loginDevice = new HashMap<>();
        loginDevice.put("platform", 2);
        loginDevice.put("phoneName", Build.MANUFACTURER + "_" + Build.MODEL);
        loginDevice.put("phoneSerialNo", phoneSerialNo);
        loginDevice.put("token", token);
        loginDevice.put("version", Build.VERSION.RELEASE);
        params.put("loginDevice", loginDevice);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/loginwithpwd", params))
                .request(listener);
    }

    public static void logout(LifecycleOwner lifecycleOwner, String phoneSerialNo, String token, HttpCallback<HttpData<Void>> listener) {
        // Sends the same device description fields as the login loginDevice map, but at the top
        // level of the body rather than nested.
        Map<String, Object> params = new HashMap<>();
        params.put("platform", 2);
        params.put("phoneName", Build.MANUFACTURER + "_" + Build.MODEL);
        params.put("phoneSerialNo", phoneSerialNo);
        params.put("token", token);
        params.put("version", Build.VERSION.RELEASE);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/logout", params))
                .request(listener);
    }

    public static void closeAccount(LifecycleOwner lifecycleOwner,
                                    String phone, String code, String smsId, HttpCallback<HttpData<LoginBean>> listener) {
        // Carries the same SMS fields as applogin with smsType set to closeAccount. The listener
        // is typed for a LoginBean payload even though this closes the account.
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("smsType", "closeAccount");
        params.put("smsId", smsId);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/closeaccount", params))
                .request(listener);
    }

    public static void addHouse(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<HouseBean>> listener) {
        // The caller's map is posted unchanged, and the created house comes back as a HouseBean in
        // the listener.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/create", params))
                .request(listener);
    }

    public static void addFloor(LifecycleOwner lifecycleOwner, String houseSerialNo, String floorName, HttpCallback<HttpData<FloorBean>> listener) {
        // Creates one floor in the given house. The new FloorBean is returned through the
        // listener, so callers can learn its serial number without a separate lookup.
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerialNo);
        params.put("floorName", floorName);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/floor/create", params))
                .request(listener);
    }

    public static void addRoom(LifecycleOwner lifecycleOwner, String floorId, String name, HttpCallback<HttpData<RoomBean>> listener) {
        Map<String, Object> params = new HashMap<>();
        // The floorId argument is sent under the key floorSerialNo, so callers must pass a floor
        // serial number here, not some other id.
        params.put("floorSerialNo", floorId);
        params.put("name", name);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/room/create", params))
                .request(listener);
    }

    public static void editRoom(LifecycleOwner lifecycleOwner, String roomSerialNo, String floorSerialNo, String name, HttpCallback<HttpData<Void>> listener) {
        // All three keys are put even when an argument is null, because HashMap keeps null values;
        // how nulls are serialized is left to the request chain.
        Map<String, Object> params = new HashMap<>();
        params.put("roomSerialNo", roomSerialNo);
        params.put("floorSerialNo", floorSerialNo);
        params.put("name", name);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/room/edit", params))
                .request(listener);
    }

    public static void editFloorName(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/floor/editname", params))
                .request(listener);
    }

    public static void editBasicInfo(LifecycleOwner lifecycleOwner, UserInfoBean userInfoBean, HttpCallback<HttpData<Void>> listener) {
        // Like house_editinfo, the bean is the body as it stands; no fields are copied or filtered
        // here.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/editbasicinfo", userInfoBean))
                .request(listener);
    }

    public static void sceneBelong(LifecycleOwner lifecycleOwner, int type, String targetSerialNo, List<String> sceneSerialNoList, HttpCallback<HttpData<Void>> listener) {
        // The list is stored in the map as the same list object, so changes the caller makes to it
        // before the body is serialized would show up in the request. type is passed through as an
        // int with no range check.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneSerialNoList", sceneSerialNoList);
        params.put("targetSerialNo", targetSerialNo);
        params.put("type",  type);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/belong", params))
                .request(listener);
    }

    public static void sceneBelong(LifecycleOwner lifecycleOwner, Map<String, Object> param, HttpCallback<HttpData<Void>> listener) {
        // Overload that posts a caller-built map to the same belong path; its keys are not
        // checked.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/belong", param))
                .request(listener);
    }

    public static void deviceBelong(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        // The caller builds the body; the same pattern is used for the favourite toggles below.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/deviceitem/belong", params))
                .request(listener);
    }

    public static void sceneIsFavourite(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        // Caller-built map posted as is; the favourite flag and scene identifiers are chosen by
        // the caller.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/isfavourite", params))
                .request(listener);
    }

    public static void sceneIsDisable(LifecycleOwner lifecycleOwner, String sceneSerialNo, boolean isDisable, HttpCallback<HttpData<Void>> listener) {
        // The single serial number is wrapped in a one-element list because the body key is
        // sceneSerialNoList; isDisable is sent as a boolean.
        Map<String, Object> params = new HashMap<>();
        List<String> sceneSerialNoList = new ArrayList<>();
        sceneSerialNoList.add(sceneSerialNo);
        params.put("sceneSerialNoList", sceneSerialNoList);
        params.put("isDisable", isDisable);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/isdisable", params))
                .request(listener);
    }

    public static void privateSceneManager(LifecycleOwner lifecycleOwner, String sceneSerialNo, int sceneType, HttpCallback<HttpData<List<SceneManagerBean>>> listener) {
        // sceneType goes through as an int with no check. The path is used as spelled and returns
        // a list of SceneManagerBean.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneSerialNo", sceneSerialNo);
        params.put("sceneType", sceneType);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/subscnenmanage", params))
                .request(listener);
    }

    public static void deviceIsFavourite(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        // Device counterpart of sceneIsFavourite, again with a caller-built body.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/deviceitem/isfavourite", params))
                .request(listener);
    }

    public static void sceneSort(LifecycleOwner lifecycleOwner, List<SceneBean> sceneBeans, HttpCallback<HttpData<Void>> listener) {
        // A null list returns without sending anything, so the listener is never called in that
        // case. An empty list still posts an empty sortSceneList.
        if(sceneBeans == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        List<Map<String, String>> sortSceneList = new ArrayList<>();
        // The position in the list becomes the sort value, starting at 0. For scenes A, B, C the
        // body holds A with "0", B with "1" and C with "2".
        for (int index = 0; index < sceneBeans.size(); index++) {
            SceneBean sceneBean = sceneBeans.get(index);
            // The caller's beans are changed in place: sort is set to the index and id is cleared
            // to null, and these changes stay after the call returns.
            sceneBean.setSort(index);
            sceneBean.setId(null);
            Map<String, String> map = new HashMap<>();
            map.put("sceneSerialNo", sceneBean.getSceneSerialNo());
            // Sort goes out as a string in the body, while the bean itself receives the int value.
            map.put("sort", String.valueOf(index));
            sortSceneList.add(map);
        }
        params.put("sortSceneList", sortSceneList);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/sort", params))
                .request(listener);
    }

    public static void deleteRoom(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        // Posts the caller's map to the room delete path; which keys identify the room is up to
        // the caller.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/room/delete", params))
                .request(listener);
    }

    public static void deleteFloor(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        // Same caller-built pattern as deleteRoom, against the floor delete path.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/floor/delete", params))
                .request(listener);
    }

    public static void deleteScene(LifecycleOwner lifecycleOwner, List<String> sceneSerialNoList, HttpCallback<HttpData<Boolean>> listener) {
        // Deletes the whole list in one request; the listener is typed for a Boolean payload
        // rather than Void.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneSerialNoList", sceneSerialNoList);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/deleteall", params))
                .request(listener);
    }

    public static void sceneOperation(LifecycleOwner lifecycleOwner, String sceneSerialNo, HttpCallback<HttpData<Void>> listener) {
        // Only the scene serial number is sent to run the scene; the listener receives no payload.
        Map<String, Object> params = new HashMap<>();
        params.put("sceneSerialNo", sceneSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("device/scene/operation", params))
                .request(listener);
    }

    /**
     * 创建情景
     * @param lifecycleOwner
     * @param sceneDetailBean
     * @param listener
     */
    public static void sceneCreate(LifecycleOwner lifecycleOwner, SceneDetailBean sceneDetailBean, HttpCallback<HttpData<CreateSceneResult>> listener) {
        // sceneDetailBean must be non-null; only a null task list is skipped. Each task's briefing
        // is cleared and its sort is set counting from 1, so tasks T1, T2, T3 go out with sort 1,
        // 2, 3, and the bean keeps these values afterwards.
        if(sceneDetailBean.getSceneTasks() != null) {
            for (int i = 0; i < sceneDetailBean.getSceneTasks().size(); i++) {
                SceneDetailBean.SceneTaskBean sceneTaskBean = sceneDetailBean.getSceneTasks().get(i);
                sceneTaskBean.setTaskBriefing(null);
                sceneTaskBean.setSort(i + 1);
            }
        }
        // The changed bean itself is the request body, and the listener is typed for a
        // CreateSceneResult.
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/scene/create", sceneDetailBean)).request(listener);
    }

    /**
     * 保存情景
     * @param lifecycleOwner
     * @param sceneDetailBean
     * @param listener
     */
    public static void sceneSave(LifecycleOwner lifecycleOwner, SceneDetailBean sceneDetailBean, HttpCallback<HttpData<CreateSceneResult>> listener) {
        // Same task renumbering as sceneCreate, counting from 1, unlike the 0-based numbering
        // sceneSort applies to scenes.
        if(sceneDetailBean.getSceneTasks() != null) {
            for (int i = 0; i < sceneDetailBean.getSceneTasks().size(); i++) {
                SceneDetailBean.SceneTaskBean sceneTaskBean = sceneDetailBean.getSceneTasks().get(i);
                sceneTaskBean.setTaskBriefing(null);
                sceneTaskBean.setSort(i + 1);
            }
        }
        // Uses the save path with the same CreateSceneResult listener type as sceneCreate, so both
        // can share result handling.
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/scene/save", sceneDetailBean)).request(listener);
    }

    public static void getSceneDetailInfo(LifecycleOwner lifecycleOwner, String sceneSerialNo, HttpCallback<HttpData<List<SceneDetailBean>>> listener) {
        // The detail lookup reuses the getall path with a one-element list, so the listener
        // receives a list even though only one scene is asked for.
        List<String> sceneSerialNoList = new ArrayList<>();
        sceneSerialNoList.add(sceneSerialNo);
        Map<String, Object> params = new HashMap<>();
        params.put("sceneSerialNoList", sceneSerialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/scene/getall", params)).request(listener);
    }

    public static void operationDevice(LifecycleOwner lifecycleOwner, String deviceSerialNo, Map<String, Object> params, HttpCallback<HttpData<Void>> listener) {
        // The caller's params become stateData inside a single-entry deviceList, giving a body of
        // the form {deviceList:[{deviceSerialNo, stateData:{...}}]}.
        Map<String, Object> deviceParams = new HashMap<>();
        Map<String, Object> paramsItem = new HashMap<>();
        paramsItem.put("deviceSerialNo", deviceSerialNo);
        paramsItem.put("stateData", params);
        List<Map<String, Object>> paramsList = new ArrayList<>();
        paramsList.add(paramsItem);
        deviceParams.put("deviceList", paramsList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/operationdevice", deviceParams)).request(listener);
    }

    public static void getMessages(LifecycleOwner lifecycleOwner, int pageIndex, int pageSize, int category, HttpCallback<HttpData<MessageBean>> listener) {
        // Paging values and category are sent as ints exactly as given; page numbering and size
        // limits are not checked here.
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("category", category);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/information/getmessages", params)).request(listener);
    }

    public static void getControllers(LifecycleOwner lifecycleOwner, String houseSerial, HttpCallback<HttpData<List<ControllerBean>>> listener) {
        // The houseSerial argument is sent under the key houseSerialNo.
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerial);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/house/controllerbases", params)).request(listener);
    }

    public static void getAllSetting(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<SettingBean>> listener) {
        // The settings getters send no body. This one returns the whole SettingBean, while the
        // ones below each return a single nested DTO of it.
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/getallsetting")).request(listener);
    }

    public static void getMessageSetting(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<SettingBean.SettingDTO.MessageDTO>> listener) {
        // The listener is typed for the nested MessageDTO only, not the full SettingBean.
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/getmessagesetting")).request(listener);
    }

    public static void getInterfaceCustomizationSetting(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<SettingBean.SettingDTO.InterfaceCustomizationDTO>> listener) {
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/getinterfacecustomizationsetting")).request(listener);
    }

    public static void getIntelligentControlModeSetting(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<SettingBean.SettingDTO.IntelligentControlModeDTO>> listener) {
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/getintelligentcontrolmodesetting")).request(listener);
    }

    public static void getTouchFeedbackSetting(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<SettingBean.SettingDTO.TouchFeedbackDTO>> listener) {
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/gettouchfeedbacksetting")).request(listener);
    }


    /**
     * Setters that take a DTO post it as the body directly, without copying it into a map.
     */
    public static void setInterfaceCustomizationSetting(LifecycleOwner lifecycleOwner, SettingBean.SettingDTO.InterfaceCustomizationDTO data, HttpCallback<HttpData<Void>> listener) {
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/setinterfacecustomizationsetting", data)).request(listener);
    }

    public static void setDownloadWifi(LifecycleOwner lifecycleOwner, boolean data, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // The boolean argument is sent under the key downloadInWifi.
        params.put("downloadInWifi", data);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/setdownloadinwifi", params)).request(listener);
    }

    public static void setAgingAdaptation(LifecycleOwner lifecycleOwner, boolean data, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // The boolean argument is sent under the key agingAdaptation, following the same pattern
        // as setDownloadWifi.
        params.put("agingAdaptation", data);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/setagingadaptation", params)).request(listener);
    }

    public static void setMessageSetting(LifecycleOwner lifecycleOwner, Map<String, Object> data, HttpCallback<HttpData<Void>> listener) {
        // Unlike the DTO-based setters, message settings are sent as a caller-built map.
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/setmessagesetting", data)).request(listener);
    }

    public static void setIntelligentControlModeSetting(LifecycleOwner lifecycleOwner, SettingBean.SettingDTO.IntelligentControlModeDTO intelligentControlModeDTO, HttpCallback<HttpData<Void>> listener) {
        // The DTO is posted unchanged as the body.
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/setintelligentcontrolmodesetting", intelligentControlModeDTO)).request(listener);
    }

    public static void setTouchFeedbackSetting(LifecycleOwner lifecycleOwner, SettingBean.SettingDTO.TouchFeedbackDTO touchFeedbackDTO, HttpCallback<HttpData<Void>> listener) {
        // The DTO is posted unchanged as the body.
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/settouchfeedbacksetting", touchFeedbackDTO)).request(listener);
    }

    public static void codeVerify(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> httpCallback) {
        // The caller-built map is posted to the SMS verify path; only the wrapper comes back.
        EasyHttp.post(lifecycleOwner).api(new DataApi("sms/verify", params)).request(httpCallback);
    }

    public static void changePhone(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<Void>> httpCallback) {
        // The phone change body is fully built by the caller.
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/user/changephone", params)).request(httpCallback);
    }

    public static void updateControllerName(LifecycleOwner lifecycleOwner, String controllerSerialNo, String name, HttpCallback<HttpData<Void>> listener) {
        // A Map of String to String is enough here since both values are strings. The rename posts
        // to the controller save path.
        Map<String, String> params = new HashMap<>();
        params.put("controllerSerialNo", controllerSerialNo);
        params.put("name", name);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/save", params)).request(listener);
    }

    /**
     * 获取设备升级信息
     *
     * @param lifecycleOwner
     * @param listener
     */
    public static void deviceUpgradeInfo(LifecycleOwner lifecycleOwner, int upgradeType, String upgradeSerialNo, HttpCallback<HttpData<FirmwareUpgradeInfoBean>> listener) {
        // Both keys are sent as given; upgradeType is an int with no range check here.
        Map<String, Object> params = new HashMap<>();
        params.put("upgradeType", upgradeType);
        params.put("upgradeSerialNo", upgradeSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceupgrade/upgradeinfo", params)).request(listener);
    }

    /**
     * 设备升级结果查询
     *
     * @param lifecycleOwner
     * @param listener
     */
    public static void deviceUpgradeQuery(LifecycleOwner lifecycleOwner, String queryCode, HttpCallback<HttpData<QueryCodeResultBean<FirmwareUpgradeBean, Object>>> listener) {
        // Shares its listener type with deviceUpgrade below, and the lookup is keyed only by
        // queryCode, so this call starts nothing itself.
        Map<String, String> params = new HashMap<>();
        params.put("queryCode", queryCode);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceupgrade/upgradequery", params)).request(listener);
    }

    /**
     * 发起设备升级
     *
     * @param lifecycleOwner
     * @param listener
     */
    public static void deviceUpgrade(LifecycleOwner lifecycleOwner, int upgradeType, String upgradeSerialNo, HttpCallback<HttpData<QueryCodeResultBean<FirmwareUpgradeBean, Object>>> listener) {
        // Same two keys as deviceUpgradeInfo but posted to the upgrade path, with the listener
        // typed for a QueryCodeResultBean instead of upgrade info.
        Map<String, Object> params = new HashMap<>();
        params.put("upgradeType", upgradeType);
        params.put("upgradeSerialNo", upgradeSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceupgrade/upgrade", params)).request(listener);
    }

    public static void controllerIsDisable(LifecycleOwner lifecycleOwner, String controllerSerialNo, boolean isDisable, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> controllerSerialNos = new ArrayList<>();
        controllerSerialNos.add(controllerSerialNo);
        // The single serial number is wrapped in a list but still sent under the singular key
        // controllerSerialNo.
        params.put("controllerSerialNo", controllerSerialNos);
        params.put("isDisable", isDisable);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/isdisable", params)).request(listener);
    }

    public static void controllerDelete(LifecycleOwner lifecycleOwner, String controllerSerialNo, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> controllerSerialNos = new ArrayList<>();
        controllerSerialNos.add(controllerSerialNo);
        // Same list-under-singular-key shape as controllerIsDisable, so one controller is deleted
        // per call through this method.
        params.put("controllerSerialNo", controllerSerialNos);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/delete", params)).request(listener);
    }

    public static void deviceIsDisable(LifecycleOwner lifecycleOwner, List<String> deviceSerialNoList, boolean isDisable, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Unlike the controller methods, this takes a whole list from the caller and sends it as
        // given.
        params.put("deviceSerialNoList", deviceSerialNoList);
        params.put("isDisable", isDisable);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/isdisable", params)).request(listener);
    }

    public static void deviceDelete(LifecycleOwner lifecycleOwner, List<String> deviceSerialNoList, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // The list is forwarded as the body value without copying or filtering.
        params.put("deviceSerialNoList", deviceSerialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/delete", params)).request(listener);
    }

    public static void deviceIsHomePage(LifecycleOwner lifecycleOwner, List<String> deviceSerialNoList, boolean isHomePage, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Same list-plus-flag shape as deviceIsDisable, with the flag under isHomePage.
        params.put("deviceSerialNoList", deviceSerialNoList);
        params.put("isHomePage", isHomePage);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/ishomepage", params)).request(listener);
    }

    public static void modifyDevice(LifecycleOwner lifecycleOwner, DeviceBean deviceBean, HttpCallback<HttpData<Void>> listener) {
        // Only six fields are copied from the DeviceBean into a new map instead of sending the
        // bean, so other fields it holds are not part of the request, and the bean itself is not
        // changed.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceSerialNo", deviceBean.getDeviceSerialNo());
        params.put("sort", deviceBean.getSort());
        params.put("name", deviceBean.getName());
        params.put("isFavourite", deviceBean.getIsFavourite());
        params.put("isDisable", deviceBean.getIsDisable());
        params.put("imageUrl", deviceBean.getImageUrl());
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/save", params)).request(listener);
    }

    public static void changeDeviceType(LifecycleOwner lifecycleOwner, String deviceSerialNo, String deviceType, HttpCallback<HttpData<Void>> listener) {
        // deviceType is sent as a string, exactly as passed.
        Map<String, Object> params = new HashMap<>();
        params.put("deviceSerialNo", deviceSerialNo);
        params.put("deviceType", deviceType);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/changedevicetype", params)).request(listener);
    }

    public static void getTimes(LifecycleOwner lifecycleOwner, int beforeStartPage, int beforeEndPage, int requestType, String houseSerialNo, HttpCallback<HttpData<BeforeAfterTimesBean>> listener) {
        Map<String, Object> params = new HashMap<>();
        Map<String, Integer> beforePagData = new HashMap<>();
        // beforeStartPage and beforeEndPage are stored as pagNum and num in the before block,
        // which is sent under the key beforePagata, while the after block uses afterPagData.
        beforePagData.put("pagNum", beforeStartPage);
        beforePagData.put("num", beforeEndPage);
        params.put("beforePagata", beforePagData);
        Map<String, Integer> afterPagData = new HashMap<>();
        // The after block always starts at page 1; only its num depends on requestType.
        afterPagData.put("pagNum", 1);
        // requestType 1 asks for Integer.MAX_VALUE (2147483647) entries and 2 asks for 0. Any
        // other value leaves num out of afterPagData entirely.
        if(requestType == 1) {
            afterPagData.put("num", Integer.MAX_VALUE);
        } else if(requestType == 2) {
            afterPagData.put("num", 0);
        }
        params.put("afterPagData", afterPagData);
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/timerecord/getall", params)).request(listener);
    }

    public static void deleteTimeRecord(LifecycleOwner lifecycleOwner, String serialNo, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> timeRecordSerialNoList = new ArrayList<>();
        // One record per call: the serial number is wrapped in a one-element
        // timeRecordSerialNoList.
        timeRecordSerialNoList.add(serialNo);
        params.put("timeRecordSerialNoList", timeRecordSerialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/timerecord/delete", params)).request(listener);
    }

    public static void addControllerByWired(LifecycleOwner lifecycleOwner, String masterSerialNo, String deviceSn, String houseSerialNo, HttpCallback<HttpData<ControllerBean>> listener) {
        Map<String, Object> params = new HashMap<>();
        // masterSerialNo is optional: null or empty text leaves the key out of the body rather
        // than sending an empty value.
        if(!TextUtils.isEmpty(masterSerialNo)) {
            params.put("masterSerialNo", masterSerialNo);
        }
        params.put("deviceSn", deviceSn);
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/add", params)).request(listener);
    }

    public static void addControllerByWifi(LifecycleOwner lifecycleOwner, String masterSerialNo, String deviceMac, String houseSerialNo, HttpCallback<HttpData<ControllerBean>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Same optional masterSerialNo handling as the wired add, but the controller is identified
        // by deviceMac and the request goes to wifiadd.
        if(!TextUtils.isEmpty(masterSerialNo)) {
            params.put("masterSerialNo", masterSerialNo);
        }
        params.put("deviceMac", deviceMac);
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/wifiadd", params)).request(listener);
    }

    public static void deviceIsSwitch(LifecycleOwner lifecycleOwner, String serialNo, boolean isSwitch, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> deviceSerialNoList = new ArrayList<>();
        // One device per call, wrapped in deviceSerialNoList next to the isSwitch flag.
        deviceSerialNoList.add(serialNo);
        params.put("deviceSerialNoList", deviceSerialNoList);
        params.put("isSwitch", isSwitch);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/isswitch", params)).request(listener);
    }

    public static void getLinkages(LifecycleOwner lifecycleOwner, int pageIndex, int pageSize, String houseSerialNo, int linkageType, HttpCallback<HttpData<List<LinkageBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Paging fields and linkageType are sent as ints with no checks, alongside the house
        // serial number.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("houseSerialNo", houseSerialNo);
        params.put("linkageType", linkageType);
        EasyHttp.post(lifecycleOwner).api(new DataApi("linkage/linkagesettings/getall", params)).request(listener);
    }

    public static void getLinkage(LifecycleOwner lifecycleOwner, String linkageSerialNo, HttpCallback<HttpData<LinkageBean>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Fetches a single linkage; the listener receives one LinkageBean rather than a list.
        params.put("linkageSerialNo", linkageSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("linkage/linkagesettings/get", params)).request(listener);
    }

    public static void linkageCreate(LifecycleOwner lifecycleOwner, LinkageBean linkageBean, HttpCallback<HttpData<LinkageBean>> listener) {
        // linkageBean must be non-null; null lists are skipped. Conditions and tasks are numbered
        // separately, each from 1, so two conditions and three tasks become 1, 2 and 1, 2, 3.
        if(linkageBean.getLinkageConditions() != null) {
            for (int i = 0; i < linkageBean.getLinkageConditions().size(); i++) {
                LinkageBean.LinkageCondition linkageCondition = linkageBean.getLinkageConditions().get(i);
                linkageCondition.setSort(i + 1);
            }
        }

        if(linkageBean.getLinkageTasks() != null) {
            for (int i = 0; i < linkageBean.getLinkageTasks().size(); i++) {
                LinkageBean.LinkageTask linkageTask = linkageBean.getLinkageTasks().get(i);
                linkageTask.setSort(i + 1);
            }
        }

        // The renumbered bean is the body, and the caller's bean keeps the new sort values after
        // the call.
        EasyHttp.post(lifecycleOwner).api(new DataApi("linkage/linkagesettings/add", linkageBean)).request(listener);
    }

    public static void linkageEdit(LifecycleOwner lifecycleOwner, LinkageBean linkageBean, HttpCallback<HttpData<LinkageBean>> listener) {
        // Same numbering as linkageCreate is applied before posting to modify, so edited lists are
        // resequenced from 1 whatever sort values they held before.
        if(linkageBean.getLinkageConditions() != null) {
            for (int i = 0; i < linkageBean.getLinkageConditions().size(); i++) {
                LinkageBean.LinkageCondition linkageCondition = linkageBean.getLinkageConditions().get(i);
                linkageCondition.setSort(i + 1);
            }
        }

        if(linkageBean.getLinkageTasks() != null) {
            for (int i = 0; i < linkageBean.getLinkageTasks().size(); i++) {
                LinkageBean.LinkageTask linkageTask = linkageBean.getLinkageTasks().get(i);
                linkageTask.setSort(i + 1);
            }
        }

        EasyHttp.post(lifecycleOwner).api(new DataApi("linkage/linkagesettings/modify", linkageBean)).request(listener);
    }

    public static void deleteLinkage(LifecycleOwner lifecycleOwner, String linkageSerialNo, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Delete is keyed only by linkageSerialNo.
        params.put("linkageSerialNo", linkageSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("linkage/linkagesettings/delete", params)).request(listener);
    }

    public static void setLinkageDisable(LifecycleOwner lifecycleOwner, String linkageSerialNo, boolean isDisable, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> params = new HashMap<>();
        // The flag is sent as a boolean next to the serial number, unlike scene and device
        // disables, which send serial lists.
        params.put("linkageSerialNo", linkageSerialNo);
        params.put("isDisable", isDisable);
        EasyHttp.post(lifecycleOwner).api(new DataApi("linkage/linkagesettings/isdisable", params)).request(listener);
    }

    public static void getHouseMembers(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<List<MemberBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        // Returns every member of one house as a list of MemberBean.
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/housemember/gethousemembers", params)).request(listener);
    }


    public static void deletemember(LifecycleOwner lifecycleOwner, String houseSerialNo, String userSerialNo, HttpCallback<HttpData<Void>> listener) {
        // Both the house and the user serial number are needed to identify the membership being
        // removed.
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerialNo);
        params.put("userSerialNo", userSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/housemember/deletemember", params)).request(listener);
    }

    public static void inviteMember(LifecycleOwner lifecycleOwner, String houseSerialNo, String phone, String remark, HttpCallback<HttpData<MemberBean>> listener) {
        // The phone number and remark are sent as given; the invited member comes back as a
        // MemberBean.
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerialNo);
        params.put("phone", phone);
        params.put("remark", remark);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/housemember/invitemember", params)).request(listener);
    }

    public static void eidtMemberNickname(LifecycleOwner lifecycleOwner, String userSerialNo, String houseSerialNo, String newNickName, HttpCallback<HttpData<Void>> listener) {
        // The path and method name are used as spelled; the new nickname goes under newNickName.
        Map<String, Object> params = new HashMap<>();
        params.put("userSerialNo", userSerialNo);
        params.put("houseSerialNo", houseSerialNo);
        params.put("newNickName", newNickName);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/housemember/eidtmembernickname", params)).request(listener);
    }

    public static void getSwitchBind(LifecycleOwner lifecycleOwner, String deviceSerialNo, HttpCallback<HttpData<List<SwitchBindBean>>> listener) {
        Map<String, Object> params = new HashMap<>();
        List<String> serialNoList = new ArrayList<>();
        // The device serial number goes into a one-element list under bindSerialNoList, and the
        // result is a list of SwitchBindBean.
        serialNoList.add(deviceSerialNo);
        params.put("bindSerialNoList", serialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/switchbind/get", params)).request(listener);
    }

    public static void getUserInfo(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<UserInfoBean>> listener) {
        // An empty map is sent as the body, unlike the LoginBean overload below, which uses the
        // path-only DataApi and sets its own headers.
        Map<String, Object> params = new HashMap<>();
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/user/getuserinfo", params)).request(listener);
    }

    public static void addBindSwitch(LifecycleOwner lifecycleOwner, SwitchBindBean switchBindBean, HttpCallback<HttpData<SwitchBindBean>> listener) {
        // The bean is the body, and the listener is typed for the same SwitchBindBean type that
        // queryBindSwitch returns.
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/switchbind/init", switchBindBean)).request(listener);
    }

    public static void queryBindSwitch(LifecycleOwner lifecycleOwner, String coreId, HttpCallback<HttpData<SwitchBindBean>> listener) {
        // Keyed by coreId rather than a queryCode, returning the same SwitchBindBean type as
        // addBindSwitch.
        Map<String, String> map = new HashMap<>();
        map.put("coreId", coreId);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/switchbind/initquery", map)).request(listener);
    }

    public static void enterswitchbind(LifecycleOwner lifecycleOwner, String coreId, int enterType, HttpCallback<HttpData<Void>> listener) {
        // enterType is an int passed through without checks, together with coreId.
        Map<String, Object> map = new HashMap<>();
        map.put("coreId", coreId);
        map.put("enterType", enterType);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/switchbind/enterswitchbind", map)).request(listener);
    }

    public static void deleteBindSwitch(LifecycleOwner lifecycleOwner, List<String> serialNoList, HttpCallback<HttpData<QueryCodeResultBean>> listener) {
        // The listener uses the raw QueryCodeResultBean type, matching deleteBindSwitchQuery,
        // which follows up by queryCode.
        Map<String, Object> map = new HashMap<>();
        map.put("serialNoList", serialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/switchbind/delete", map)).request(listener);
    }

    public static void deleteBindSwitchQuery(LifecycleOwner lifecycleOwner, String queryCode, HttpCallback<HttpData<QueryCodeResultBean>> listener) {
        // Only a queryCode is sent; this shares its raw result type with deleteBindSwitch.
        Map<String, String> map = new HashMap<>();
        map.put("queryCode", queryCode);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/switchbind/querydelete", map)).request(listener);
    }

    public static void checkUpdate(LifecycleOwner lifecycleOwner, String clientCode, HttpCallback<HttpData<VersionBean>> listener) {
        // clientCode is the only field sent; the reply is parsed for a VersionBean.
        Map<String, String> map = new HashMap<>();
        map.put("clientCode", clientCode);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/appsetting/checkupdate", map)).request(listener);
    }

    public static void getDeviceCustomKeyList(LifecycleOwner lifecycleOwner, String deviceSerialNo, HttpCallback<HttpData<DeviceCustomKeyBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Single-serial overload that wraps the serial number in a list under the key
        // deviceSerinalNo, as spelled, and posts to the same path as the list overload.
        List<String> deviceSerinalNo = new ArrayList<>();
        deviceSerinalNo.add(deviceSerialNo);
        map.put("deviceSerinalNo", deviceSerinalNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/getdeivicecustomkeylist", map)).request(listener);
    }

    public static void getDeviceCustomKeyList(LifecycleOwner lifecycleOwner, List<String> deviceSerinalNo, HttpCallback<HttpData<DeviceCustomKeyBean>> listener) {
        // The caller's list is sent as is under the same key.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceSerinalNo", deviceSerinalNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/getdeivicecustomkeylist", map)).request(listener);
    }

    public static void saveDeviceCustomKey(LifecycleOwner lifecycleOwner, DeviceCustomKeyBean.KeyData keyData, String keyName, HttpCallback<HttpData<Void>> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceSerialNo", keyData.getDeviceSerialNo());
        map.put("customKeySerialNo", keyData.getCustomKeySerialNo());
        // keyIndex arrives as a string and is sent as an int, so "3" becomes 3. Integer.parseInt
        // throws NumberFormatException for null or non-numeric text, before any request is made.
        map.put("keyIndex", Integer.parseInt(keyData.getKeyIndex()));
        map.put("keyName", keyName);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/savedevicecustomkey", map)).request(listener);
    }

    public static void getWeather(LifecycleOwner lifecycleOwner, double longitude, double latitude, HttpCallback<HttpData<WeatherInfoBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Coordinates are sent as doubles exactly as given, with no range check.
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/house/getweather", map)).request(listener);
    }

    /**
     * 获取网关详情
     * @param lifecycleOwner
     * @param controllerSerialNo
     * @param listener
     */
    public static void getControllerSettings(LifecycleOwner lifecycleOwner, String controllerSerialNo, HttpCallback<HttpData<ControllerBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Looks up one controller's settings by serial number; the result is a single
        // ControllerBean.
        map.put("controllerSerialNo", controllerSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/getsettings", map)).request(listener);
    }

    /**
     * 获取控制器负载设备
     * @param lifecycleOwner
     * @param controllerSerialNo
     * @param listener
     */
    public static void getControllerLoadDevices(LifecycleOwner lifecycleOwner, int pagNum, int num, String controllerSerialNo, HttpCallback<HttpData<List<DeviceBean>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // pagNum and num are sent as given, next to a one-element controller list.
        List<String> controllerSerialNoList = new ArrayList<>();
        controllerSerialNoList.add(controllerSerialNo);
        map.put("pagNum", pagNum);
        map.put("num", num);
        map.put("controllerSerialNoList", controllerSerialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/getall", map)).request(listener);
    }

    /**
     * 获取设备详情
     * @param lifecycleOwner
     * @param deviceSerialNo
     * @param listener
     */
    public static void getDeviceSettings(LifecycleOwner lifecycleOwner, String deviceSerialNo, HttpCallback<HttpData<DeviceBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Single-device detail lookup; the result is one DeviceBean.
        map.put("deviceSerialNo", deviceSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/getsettings", map)).request(listener);
    }

    /**
     * 协议切换
     * @param lifecycleOwner
     * @param serialNo
     * @param brandValue
     * @param protocolValue
     * @param listener
     */
    public static void protocolSwitch(LifecycleOwner lifecycleOwner, String serialNo, int brandValue, int protocolValue, HttpCallback<HttpData<ProtocolSwitchResultBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // The serialNo argument is sent as controllerSerialNo. brandValue and protocolValue go
        // through as ints without range checks.
        map.put("controllerSerialNo", serialNo);
        map.put("brandValue", brandValue);
        map.put("protocolValue", protocolValue);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/protocolselect", map)).request(listener);
    }

    /**
     * 查询协议切换进度
     * @param lifecycleOwner
     * @param queryCode
     * @param listener
     */
    public static void queryProtocolSwitch(LifecycleOwner lifecycleOwner, String queryCode, HttpCallback<HttpData<ProtocolSwitchResultBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Follows up protocolSwitch by queryCode, and both use the ProtocolSwitchResultBean
        // listener type.
        map.put("queryCode", queryCode);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/queryprotocolselect", map)).request(listener);
    }

    public static void scanBluetoothDevice(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Starts a scan for one house; the listener type is shared with the stop and query calls
        // below.
        map.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/scanbluetooth", map)).request(listener);
    }

    public static void stopScanBluetoothDevice(LifecycleOwner lifecycleOwner, List<String> queryCodes, HttpCallback<HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Takes a list of query codes, so several scans can be stopped in one request.
        map.put("queryCodes", queryCodes);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/stopscanbluetooth", map)).request(listener);
    }

    /**
     * 查询扫描结果
     * @param lifecycleOwner
     * @param queryCodes
     * @param listener
     */
    public static void queryScanBluetooth(LifecycleOwner lifecycleOwner, List<String> queryCodes, HttpCallback<HttpData<QueryCodeResultListBean<Object, List<ScanWirelessControllerBean>>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Uses the same list-of-codes body as the stop call, but only reads the scan results.
        map.put("queryCodes", queryCodes);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/queryscanbluetooth", map)).request(listener);
    }

    public static void addBluetoothDevice(LifecycleOwner lifecycleOwner, List<ScanWirelessControllerBean> addControllerList, HttpCallback<HttpData<QueryCodeResultListBean<String, String>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // The beans are sent back as given under addControllerList. Both this call and
        // queryAddBluetooth use QueryCodeResultListBean<String, String>.
        map.put("addControllerList", addControllerList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/addbluetooth", map)).request(listener);
    }

    /**
     * 查询蓝牙添加
     * @param queryCodes
     * @param listener
     */
    public static void queryAddBluetooth(LifecycleOwner lifecycleOwner, List<String> queryCodes, HttpCallback<HttpData<QueryCodeResultListBean<String, String>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Follows up addBluetoothDevice with a list of query codes.
        map.put("queryCodes", queryCodes);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/queryaddbluetooth", map)).request(listener);
    }

    /**
     * 下发状态数据
     * @param lifecycleOwner
     * @param deviceSerialNo
     * @param stateData
     * @param listener
     */
    public static void sendDeviceSetting(LifecycleOwner lifecycleOwner, String deviceSerialNo, Map<String, Object> stateData, HttpCallback<HttpData<QueryCodeResultBean<String, Object>>> listener) {
        // The body has the same shape as operationDevice, but this posts to senddevicesetting and
        // expects a QueryCodeResultBean, which querySendDeviceSetting follows up by queryCode.
        Map<String, Object> map = new HashMap<>();
        List<Map> deviceList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("deviceSerialNo", deviceSerialNo);
        params.put("stateData", stateData);
        deviceList.add(params);
        map.put("deviceList", deviceList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/senddevicesetting", map)).request(listener);
    }

    /**
     * 查询下发状态数据结果
     * @param lifecycleOwner
     * @param queryCode
     * @param listener
     */
    public static void querySendDeviceSetting(LifecycleOwner lifecycleOwner, String queryCode, HttpCallback<HttpData<QueryCodeResultBean<String, Object>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Only the queryCode is sent; the result type matches sendDeviceSetting.
        map.put("queryCode", queryCode);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/querysenddevicesetting", map)).request(listener);
    }

    public static void getControllersByMaster(LifecycleOwner lifecycleOwner, String controllerSerialNo, HttpCallback<HttpData<List<ControllerBean>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // Returns the list of controllers for the given master controller serial number.
        map.put("controllerSerialNo", controllerSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/controller/getbymaster", map)).request(listener);
    }

    /**
     * 获取用电统计
     * @param lifecycleOwner
     * @param isQueryHouse
     * @param houseSerialNo
     * @param roomSerialNos
     * @param listener
     */
    public static void getElecStatistics(LifecycleOwner lifecycleOwner, boolean isQueryHouse, String houseSerialNo, List<String> roomSerialNos, HttpCallback<HttpData<ElecPeriodBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        // isQueryHouse, houseSerialNo and roomSerialNos are all sent together, and nothing here
        // chooses between house scope and room scope.
        map.put("isQueryHouse", isQueryHouse);
        map.put("houseSerialNo", houseSerialNo);
        map.put("roomSerialNos", roomSerialNos);
        EasyHttp.post(lifecycleOwner).api(new DataApi("statistics/elec/statistics", map)).request(listener);
    }

    /**
     * 获取用电统计详情
     * @param lifecycleOwner
     * @param isQueryHouse
     * @param houseSerialNo
     * @param roomSerialNos
     * @param startDate
     * @param endDate
     * @param listener
     */
    public static void getElecStatisticsDetail(LifecycleOwner lifecycleOwner, boolean isQueryHouse, String houseSerialNo, List<String> roomSerialNos, String startDate, String endDate, HttpCallback<HttpData<List<ElecBayBean>>> listener) {
        Map<String, Object> map = new HashMap<>();
        // startDate and endDate are passed as strings with no parsing or ordering check, so their
        // format is set by the caller.
        map.put("isQueryHouse", isQueryHouse);
        map.put("houseSerialNo", houseSerialNo);
        map.put("roomSerialNos", roomSerialNos);
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        EasyHttp.post(lifecycleOwner).api(new DataApi("statistics/elec/statisticsdetail", map)).request(listener);
    }

    /**
     * 保存电费价格
     * @param lifecycleOwner
     * @param data
     * @param listener
     */
    public static void setElecPrice(LifecycleOwner lifecycleOwner, ElecPriceBean data, HttpCallback<HttpData<Void>> listener) {
        // The price bean is the body as it stands.
        EasyHttp.post(lifecycleOwner).api(new DataApi("statistics/elec/setelecprice", data)).request(listener);
    }

    public static void getElecPrice(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<ElecPriceBean>> listener) {
        // The house serial number is the only key, and the result is an ElecPriceBean.
        Map<String, Object> map = new HashMap<>();
        map.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner).api(new DataApi("statistics/elec/getelecprice", map)).request(listener);
    }

    public static void topDevice(LifecycleOwner lifecycleOwner, String deviceSerialNo, boolean isTop, int linkType, HttpCallback<HttpData<Void>> listener) {
        // One device per call: the serial number is wrapped in a list with isTop and linkType, and
        // linkType is an int with no check.
        Map<String, Object> map = new HashMap<>();
        List<String> deviceSerialNoList = new ArrayList<>();
        deviceSerialNoList.add(deviceSerialNo);
        map.put("deviceSerialNoList", deviceSerialNoList);
        map.put("isTop", isTop);
        map.put("linkType", linkType);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/devicesort/topdevice", map)).request(listener);
    }

    /**
     * Payload type for the rsa and rsa_pk responses; it has only public fields and no methods.
     */
    public static class RSA {
        public String plainText;
        public String cipherText;
        public String publicKey;
    }

    /**
     * Payload type for re_rsa. It has the same text fields as RSA but no publicKey.
     */
    public static class RE_RSA {
        public String plainText;
        public String cipherText;
    }

    public static void rsa(LifecycleOwner lifecycleOwner, String plainText, HttpCallback<HttpData<RSA>> listener) {
        // Sends plainText to the encryption path and expects an RSA payload back.
        Map<String, Object> params = new HashMap<>();
        params.put("plainText", plainText);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/test/encryption", params)).request(listener);
    }

    public static void rsa_pk(LifecycleOwner lifecycleOwner, String plainText, HttpCallback<HttpData<RSA>> listener) {
        // Same body as rsa, sent to the pkcs1 path, with the same RSA payload type.
        Map<String, Object> params = new HashMap<>();
        params.put("plainText", plainText);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/test/pkcs1encryption", params)).request(listener);
    }

    public static void re_rsa(LifecycleOwner lifecycleOwner, String cipherText, HttpCallback<HttpData<RE_RSA>> listener) {
        // Sends cipherText to the decryption path; the reply uses the RE_RSA type.
        Map<String, Object> params = new HashMap<>();
        params.put("cipherText", cipherText);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/test/decryption", params)).request(listener);
    }

    public static void getDeviceItem(LifecycleOwner lifecycleOwner, String deviceSerialNo, HttpCallback<HttpData<List<DeviceBean>>> listener) {
        Map<String, Object> map = new HashMap<>();
        List<String> deviceSerialNoList = new ArrayList<>();
        // A single serial number is wrapped in a list, and the result is still a list of
        // DeviceBean.
        deviceSerialNoList.add(deviceSerialNo);
        map.put("deviceSerialNoList", deviceSerialNoList);
        EasyHttp.post(lifecycleOwner).api(new DataApi("device/deviceitem/getdeviceitem", map)).request(listener);
    }

    /**
     * 重置密码
     * @param lifecycleOwner
     * @param phone
     * @param smsId
     * @param newPwd
     * @param confirmNewPwd
     * @param HttpCallback
     */
    public static void resetPwd(LifecycleOwner lifecycleOwner, String phone, String smsId, String newPwd, String confirmNewPwd, HttpCallback<HttpData<Void>> HttpCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("smsId", smsId);
        // Both new passwords are replaced by their CipherUtils.encrypt output before insertion,
        // while phone and smsId go in unchanged.
        newPwd = CipherUtils.encrypt(newPwd);
        confirmNewPwd = CipherUtils.encrypt(confirmNewPwd);
        params.put("newPwd", newPwd);
        params.put("confirmNewPwd", confirmNewPwd);
        EasyHttp.post(lifecycleOwner).api(new DataApi("user/user/resetpwd", params)).request(HttpCallback);
    }

    /**
     * 获取用户信息
     * @param lifecycleOwner
     * @param loginBean
     * @param listener
     */
    public static void getUserInfo(LifecycleOwner lifecycleOwner, LoginBean loginBean, HttpCallback<HttpData<UserInfoBean>> listener) {
        EasyHttp.post(lifecycleOwner)
                .interceptor(new IRequestInterceptor() {
                    @Override
                    public void interceptArguments(HttpRequest<?> baseRequest, HttpParams httpParams, HttpHeaders httpHeaders) {
                        // The token comes from the LoginBean. A null bean or an empty token sends
                        // no Authorization header.
                        if(loginBean != null && !TextUtils.isEmpty(loginBean.getToken())) {
                            httpHeaders.put("Authorization", "Bearer " + loginBean.getToken());
                        }
                        String phoneInfo = "(Android " + Build.VERSION.RELEASE + ";" + Build.BRAND + " " + Build.MODEL + ")";
                        // Same device description and header key as in editDefaultHouse.
                        httpHeaders.put("User-Agent:", "Linlu/1.0.0 " + phoneInfo);
                    }

                    @Override
                    public Response interceptResponse(HttpRequest<?> request, Response response) throws Exception {
                        // Same 401/403 handling as editDefaultHouse: the body is read, logged,
                        // parsed into HttpData and thrown as a ResultException.
                        if(response.code() == 401 || response.code() == 403) {
                            String body = response.body().string();
                            EasyLog.printJson(request, body);
                            Gson gson = new Gson();
                            HttpData result = gson.fromJson(body, HttpData.class);
                            throw new ResultException(result.getMessage(), result);
                        }
                        return response;
                    }

                    @Override
                    public Request interceptRequest(HttpRequest request, Request requestData) {
                        // No rewriting of the request; this defers to the interface default.
                        return IRequestInterceptor.super.interceptRequest(request, requestData);
                    }
                })
                .api(new DataApi("user/user/getuserinfo"))
                .request(listener);
    }

    public static void applyTransfer(LifecycleOwner lifecycleOwner, Map<String, Object> params, HttpCallback<HttpData<ApplyTransferBean>> listener) {
        // The transfer request body comes from the caller; the created transfer returns as an
        // ApplyTransferBean.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/applytransfer", params))
                .request(listener);
    }

    public static void cancelTransfer(LifecycleOwner lifecycleOwner, String transferSerialNo, HttpCallback<HttpData<Void>> listener) {
        // The method name says cancel, but the request goes to the revoketransfer path, keyed by
        // transferSerialNo.
        Map<String, Object> params = new HashMap<>();
        params.put("transferSerialNo", transferSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/revoketransfer", params))
                .request(listener);
    }

    public static void approvalTransfer(LifecycleOwner lifecycleOwner, String transferSerialNo, boolean accept, HttpCallback<HttpData<Void>> listener) {
        // accept is a boolean, so one call covers both approving and rejecting.
        Map<String, Object> params = new HashMap<>();
        params.put("transferSerialNo", transferSerialNo);
        params.put("accept", accept);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/approvaltransfer", params))
                .request(listener);
    }

    public static void getTransferDetail(LifecycleOwner lifecycleOwner, String transferSerialNo, HttpCallback<HttpData<ApplyTransferBean>> listener) {
        // Looks up one transfer by its serial number, returning the same ApplyTransferBean type as
        // applyTransfer.
        Map<String, Object> params = new HashMap<>();
        params.put("transferSerialNo", transferSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/transferdetail", params))
                .request(listener);
    }

    public static void getLatestTransferDetail(LifecycleOwner lifecycleOwner, String houseSerialNo, HttpCallback<HttpData<ApplyTransferBean>> listener) {
        // Keyed by house rather than by transfer, so the caller needs no transfer serial number.
        Map<String, Object> params = new HashMap<>();
        params.put("houseSerialNo", houseSerialNo);
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/house/latesttransferdetail", params))
                .request(listener);
    }

    public static void getUntreatedTransferList(LifecycleOwner lifecycleOwner, HttpCallback<HttpData<List<ApplyTransferBean>>> listener) {
        // No body is sent; the result is a list of ApplyTransferBean.
        EasyHttp.post(lifecycleOwner)
                .api(new DataApi("user/user/transfers"))
                .request(listener);
    }
}
