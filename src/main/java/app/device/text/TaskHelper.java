/*
 * Builds task entries for scene and linkage beans being edited and inserts them into the bean's
 * task list, and turns tasks, repeat settings and durations into display text and icons. Each add
 * method creates the task list when it is null, fills in a new task, then appends it for a
 * negative position or inserts it at that index otherwise. The scene add methods call
 * buildSceneTaskBriefing, and both briefing builders use formatDuration for delay tasks. The task
 * type numbers are shared across methods: 1 marks a device task and 2 a delay task, and the
 * briefing builders read 3, 4 and 5 as message, start/stop list and scene list.
 */
package app.device.text;

import android.graphics.drawable.Drawable;

import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.LinkageStartStop;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TaskHelper {

    /**
     * Adds a type 2 scene task that holds the delay. The briefing is built only after the type and
     * delayed task are set, because buildSceneTaskBriefing reads both. A non-negative position
     * must be at most the list size or List.add throws; position 0 puts the delay first.
     */
    public static void addSceneDelayTask(SceneDetailBean editBean, Integer longTime, int position) {
        if (editBean.getSceneTasks() == null) {
            editBean.setSceneTasks(new ArrayList<>());
        }
        SceneDetailBean.SceneDelayedTask sceneDelayedTask = new SceneDetailBean.SceneDelayedTask();
        sceneDelayedTask.setLongTime(longTime);
        SceneDetailBean.SceneTaskBean sceneTaskBean = new SceneDetailBean.SceneTaskBean();
        sceneTaskBean.setSceneTaskType(2);
        sceneTaskBean.setSceneDelayedTask(sceneDelayedTask);
        sceneTaskBean.setTaskBriefing(buildSceneTaskBriefing(sceneTaskBean));
        sceneTaskBean.setName(AppApplication.getInstance().getResources().getString(R.string.delay_interval));
        sceneTaskBean.setImage("icon_intelligent_action_delay");
        if (position < 0) {
            editBean.getSceneTasks().add(sceneTaskBean);
        } else {
            editBean.getSceneTasks().add(position, sceneTaskBean);
        }
    }

    /**
     * Linkage version of addSceneDelayTask. The delay sits directly on the task, and the briefing
     * is a fixed text rather than one built by buildLinkageTaskBriefing.
     */
    public static void addLinkageDelayTask(LinkageBean editBean, int longTime, int position) {
        if (editBean.getLinkageTasks() == null) {
            editBean.setLinkageTasks(new ArrayList<>());
        }
        LinkageBean.LinkageTask linkageTask = new LinkageBean.LinkageTask();
        linkageTask.setTaskType(2);
        linkageTask.setLongTime(longTime);
        linkageTask.setBriefing("delay");
        linkageTask.setImageUrl("icon_intelligent_action_delay");
        if (position < 0) {
            editBean.getLinkageTasks().add(linkageTask);
        } else {
            editBean.getLinkageTasks().add(position, linkageTask);
        }
    }


    /**
     * Adds a type 1 scene task that applies the given status map to the device with the device's
     * serial number, and returns the task so the caller can keep editing it. Each call draws a
     * fresh random UUID as the task serial number, so adding the same device twice gives two
     * distinct tasks.
     */
    public static SceneDetailBean.SceneTaskBean addSceneDeviceTask(
            SceneDetailBean editBean, DeviceBean device, Map<String, String> status, int position) {

        SceneDetailBean.SceneDeviceInstructBean sceneDeviceInstruct = new SceneDetailBean.SceneDeviceInstructBean();
        sceneDeviceInstruct.setDeviceItemSerialNo(device.getDeviceSerialNo());
        sceneDeviceInstruct.setDeviceItemStateData(new SceneDetailBean.DeviceItemStateDataBean(null, status));
        sceneDeviceInstruct.setTriggerTime(0);
        sceneDeviceInstruct.setDeviceType(device.getDeviceType());
        if (editBean.getSceneTasks() == null) {
            editBean.setSceneTasks(new ArrayList<>());
        }
        SceneDetailBean.SceneTaskBean sceneTaskBean = new SceneDetailBean.SceneTaskBean();
        sceneTaskBean.setSceneTaskSerialNo(UUID.randomUUID().toString());
        sceneTaskBean.setSceneTaskType(1);
        sceneTaskBean.setSceneDeviceInstruct(sceneDeviceInstruct);
        // For type 1, buildSceneTaskBriefing makes no change, so this stores the task's existing
        // list or a new empty one.
        sceneTaskBean.setTaskBriefing(buildSceneTaskBriefing(sceneTaskBean));
        sceneTaskBean.setName(device.getName());
        sceneTaskBean.setImage(device.getImageUrl());
        if (position < 0) {
            editBean.getSceneTasks().add(sceneTaskBean);
        } else {
            editBean.getSceneTasks().add(position, sceneTaskBean);
        }
        return sceneTaskBean;
    }

    /**
     * Linkage version of addSceneDeviceTask. The device name goes into the briefing field, and the
     * returned task is the same instance that was placed in the list.
     */
    public static LinkageBean.LinkageTask addLinkageDeviceTask(
            LinkageBean editBean, DeviceBean device, Map<String, String> status, int position) {

        if (editBean.getLinkageTasks() == null) {
            editBean.setLinkageTasks(new ArrayList<>());
        }
        LinkageBean.LinkageTask linkageTask = new LinkageBean.LinkageTask();
        linkageTask.setTaskSerialNo(UUID.randomUUID().toString());
        linkageTask.setTaskType(1);
        linkageTask.setDeviceSerialNo(device.getDeviceSerialNo());
        linkageTask.setDeviceStateData(new LinkageBean.LinkageTask.DeviceStateDataDTO(status));
        linkageTask.setTriggerTime(0);
        linkageTask.setBriefing(device.getName());
        linkageTask.setImageUrl(device.getImageUrl());
        linkageTask.setDeviceType(device.getDeviceType());

        if (position < 0) {
            editBean.getLinkageTasks().add(linkageTask);
        } else {
            editBean.getLinkageTasks().add(position, linkageTask);
        }
        return linkageTask;
    }

    /**
     * Timing type 1 lists the selected weekdays in Monday-to-Sunday order inside the every-week
     * template. Any other type gives the no-repetition text, and a null condition gives an empty
     * string.
     */
    public static String describeRepeat(LinkageBean.LinkageCondition linkageCondition) {
        if (linkageCondition != null) {
            if (linkageCondition.getTimingType() == 1) {
                // 重复
                StringBuilder sb = new StringBuilder();
                if (linkageCondition.isMonday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.monday));
                    sb.append("、");
                }
                if (linkageCondition.isTuesday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.tuesday));
                    sb.append("、");
                }
                if (linkageCondition.isWednesday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.wednesday));
                    sb.append("、");
                }
                if (linkageCondition.isThursday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.thursday));
                    sb.append("、");
                }
                if (linkageCondition.isFriday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.friday));
                    sb.append("、");
                }
                if (linkageCondition.isSaturday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.saturday));
                    sb.append("、");
                }
                if (linkageCondition.isSunday()) {
                    sb.append(AppApplication.getInstance().getString(R.string.sunday));
                    sb.append("、");
                }
                // Each day name is followed by 、, and the substring drops the last one, so Monday
                // plus Friday become the two names joined by a single 、. At least one day must be
                // set, because with none the builder is empty and substring(0, -1) throws.
                return AppApplication.getInstance().getString(R.string.every_week_holder, sb.substring(0, sb.length() - 1));
            } else {
                return AppApplication.getInstance().getString(R.string.no_repetition);
            }
        }
        return "";
    }

    /**
     * Types 1 to 5 each map to their own theme attribute. Any other value falls back to the type 1
     * icon.
     */
    public static Drawable getTaskIcon(int type) {
        switch (type) {
            case 1:
                return AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_device);
            case 2:
                return AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_action_delay);
            case 3:
                return AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_linkage);
            case 4:
                return AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_action_push);
            case 5:
                return AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_scenes);
            default:
                return AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_device);
        }
    }

    /**
     * For types 2, 3 and 4, the task's existing list, if there is one, is cleared and refilled in
     * place, so the same object comes back and anyone holding it sees the new line. Other types
     * get the existing list unchanged or a new empty list, and that new list is not stored on the
     * task.
     */
    public static List<String> buildSceneTaskBriefing(SceneDetailBean.SceneTaskBean it) {
        List<String> briefing = it.getTaskBriefing();
        if (briefing == null)
            briefing = new ArrayList<>();
        switch (it.getSceneTaskType()) {
            case 2://延时间隔
                int delayLongTime = it.getSceneDelayedTask().getLongTime();
                briefing.clear();
                briefing.add(AppApplication.getInstance().getString(R.string.delay_execute_holder, formatDuration(delayLongTime)));
                break;
            case 3:
                briefing.clear();
                briefing.add(it.getScenePushMessage().getMessage());
                break;
            case 4:
                briefing.clear();
                List<LinkageStartStop> linkageStartStops = it.getLinkageStartStops();
                int disCount = 0;
                int avaCount = 0;
                // The start/stop list must be non-null. Three entries with one disabled pass 2
                // enabled and 1 disabled to the template.
                for (LinkageStartStop linkageStartStop : linkageStartStops) {
                    if (linkageStartStop.isDisable()) {
                        disCount++;
                    } else {
                        avaCount++;
                    }
                }
                briefing.add(AppApplication.getInstance().getString(R.string.linkage_start_stop_count_holder, avaCount, disCount));
                break;
        }
        return briefing;
    }

    /**
     * Gives one string where buildSceneTaskBriefing gives a list. Type 5 counts the attached
     * scenes and treats a null list as 0. Types without a case, such as 1, give an empty string.
     */
    public static String buildLinkageTaskBriefing(LinkageBean.LinkageTask item) {
        switch (item.getTaskType()) {
            case 2://延时间隔
                int delayLongTime = item.getLongTime();
                return AppApplication.getInstance().getString(R.string.delay_execute_holder, formatDuration(delayLongTime));
            case 3:
                return item.getMessage();
            case 4:
                List<LinkageStartStop> linkageStartStops = item.getLinkageStartStop();
                int disCount = 0;
                int avaCount = 0;
                for (LinkageStartStop linkageStartStop : linkageStartStops) {
                    if (linkageStartStop.isDisable()) {
                        disCount++;
                    } else {
                        avaCount++;
                    }
                }
                return AppApplication.getInstance().getString(R.string.linkage_start_stop_count_holder, avaCount, disCount);
            case 5:
                int count = 0;
                if (item.getSceneList() != null) {
                    count = item.getSceneList().size();
                }
                return AppApplication.getInstance().getString(R.string.scene_execute_count_holder, count);
            default:
        }
        return "";
    }

    /**
     * Treats the input as milliseconds and formats it as minutes:seconds, each part padded to two
     * digits through the table. The % 3600 drops whole hours, so 125000 gives 02:05, and so does
     * 3725000.
     */
    public static String formatDuration(int longTime) {
        String TIME_NUM[] = {"00", "01", "02", "03", "04", "05", "06",
                "07", "08", "09"
        };

        int minute;
        int second;
        minute = (longTime / 1000) % 3600 / 60;
        second = (longTime / 1000) % 60;
        String delay = "";
        if (minute >= 0 && minute < 10) {
            delay += TIME_NUM[minute];
        } else {
            delay += minute;
        }
        delay += ":";
        if (second >= 0 && second < 10) {
            delay += TIME_NUM[second];
        } else {
            delay += second;
        }
        return delay;
    }
}
