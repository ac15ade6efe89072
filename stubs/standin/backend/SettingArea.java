// Stand-in for the smart-home cloud API: the user's app settings (SettingBean, kept per user with a new
// user's defaults) and the paths that read and change one part of them, and the app update check.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SettingArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {} -> SettingBean
        backend.on("user/appsetting/getallsetting", call -> store.settingBean(call.user));
        // {} -> SettingBean.SettingDTO.MessageDTO, InterfaceCustomizationDTO, IntelligentControlModeDTO, TouchFeedbackDTO
        backend.on("user/appsetting/getmessagesetting", call -> part(store, call, "message"));
        backend.on("user/appsetting/getinterfacecustomizationsetting", call -> part(store, call, "interfaceCustomization"));
        backend.on("user/appsetting/getintelligentcontrolmodesetting", call -> part(store, call, "intelligentControlMode"));
        backend.on("user/appsetting/gettouchfeedbacksetting", call -> part(store, call, "touchFeedback"));
        // InterfaceCustomizationDTO {environmentalData, typesetting, pushBanner} (absent: unchanged) -> nothing
        backend.on("user/appsetting/setinterfacecustomizationsetting", call ->
                merge(call, store.settingsOf(call.user).getAsJsonObject("interfaceCustomization"), "environmentalData", "typesetting", "pushBanner"));
        // IntelligentControlModeDTO {controlMode} -> nothing
        backend.on("user/appsetting/setintelligentcontrolmodesetting", call ->
                merge(call, store.settingsOf(call.user).getAsJsonObject("intelligentControlMode"), "controlMode"));
        // TouchFeedbackDTO {followSystem, shock, voice} -> nothing
        backend.on("user/appsetting/settouchfeedbacksetting", call ->
                merge(call, store.settingsOf(call.user).getAsJsonObject("touchFeedback"), "followSystem", "shock", "voice"));
        // {downloadInWifi} -> nothing
        backend.on("user/appsetting/setdownloadinwifi", call -> merge(call, store.settingsOf(call.user), "downloadInWifi"));
        // {agingAdaptation} -> nothing
        backend.on("user/appsetting/setagingadaptation", call -> merge(call, store.settingsOf(call.user), "agingAdaptation"));
        // {receiveIntelligent, receiveWarning, receiveNotice, openMute, startHour, startMinute, endHour, endMinute}
        // -> nothing; the quiet period is kept as "HH:mm" while openMute is on, empty while it is off
        backend.on("user/appsetting/setmessagesetting", call -> {
            JsonObject message = store.settingsOf(call.user).getAsJsonObject("message");
            merge(call, message, "receiveIntelligent", "receiveWarning", "receiveNotice", "openMute");
            boolean mute = message.get("openMute").getAsBoolean();
            message.addProperty("startTime", mute ? clock(call, "startHour", "startMinute") : "");
            message.addProperty("endTime", mute ? clock(call, "endHour", "endMinute") : "");
            return null;
        });
        // {clientCode} -> VersionBean: the newest version the stand-in offers (the app compares it with its own)
        backend.on("user/appsetting/checkupdate", call -> {
            call.need("clientCode");
            JsonObject o = new JsonObject();
            o.addProperty("latestVersion", store.latestVersion);
            o.addProperty("packageUrl", store.packageUrl);
            o.addProperty("updateContent", store.updateContent);
            return o;
        });
    }

    private static JsonObject part(Store store, ApiCall call, String name) {
        return store.settingsOf(call.user).getAsJsonObject(name).deepCopy();
    }

    /** Copies the named fields the call sends into the setting; the reply has no data. */
    private static Object merge(ApiCall call, JsonObject setting, String... names) {
        for (String name : names) {
            JsonElement value = call.data.get(name);
            if (value != null && !value.isJsonNull()) {
                setting.add(name, value.deepCopy());
            }
        }
        return null;
    }

    private static String clock(ApiCall call, String hour, String minute) {
        int h = (int) call.num(hour, -1);
        int m = (int) call.num(minute, -1);
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "Invalid " + hour + "/" + minute);
        }
        return String.format("%02d:%02d", h, m);
    }
}
