/*
 * Renders each linkage condition of a list as a swipeable row, turning the condition's numeric
 * type codes and values into an icon, a title, a secondary line and a value line. onBindViewHolder
 * switches on the condition type to fill the row, then a second pass decides what the secondary
 * line finally shows, and last it wires swipe, click and delete handling by position. The
 * condition list is held by reference and read at bind time, so it must be set before the view
 * asks for items. Row clicks and delete taps go through one shared listener to an optional
 * OnConditionActionListener, while an inherited swipe helper tracks which rows are open.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.swipelayout.SwipeLayout;
import com.veltaren.api.entity.ControlDataAirConditionerBean;
import com.veltaren.api.entity.ControlDataFloorHeatingBean;
import com.veltaren.api.entity.ControlDataFreshAirBean;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.DeviceModeValue;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.WeatherValueBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.bean.WeatherTypeBean;

import java.util.List;

import com.veltaren.phone.glide.GlideApp;
import app.device.text.DeviceCategory;
import app.device.text.TaskHelper;
import app.scene.support.WeatherTypeLoader;
import device.storage.DeviceConfigLoader;
import app.db.manager.DeviceDbManager;
import app.db.manager.RoomDBManager;
import com.hjq.widget.swipelayout.SwipeListener;
import com.hjq.widget.swipelayout.BaseSwipeAdapter;
import org.jetbrains.annotations.NotNull;

public class LinkageConditionAdapter extends BaseSwipeAdapter {

    /**
     * Conditions in display order; the adapter position equals the index into this list.
     */
    private List<LinkageBean.LinkageCondition> conditions;


    /**
     * Returns the same list object that was set, so edits through it change what later binds show.
     */
    public List<LinkageBean.LinkageCondition> getConditions() {
        return conditions;
    }

    /**
     * Stores the reference without copying and without notifying the RecyclerView, so a redraw
     * after replacing the list has to be triggered by the caller.
     */
    public void setConditions(List<LinkageBean.LinkageCondition> conditions) {
        this.conditions = conditions;
    }

    /**
     * Holds one condition row. The swipe layout id must equal the one returned by getSwipeLayoutResourceId
     * so the swipe manager finds it.
     */
    public class ConditionViewHolder extends RecyclerView.ViewHolder{
        public SwipeLayout swipeLayout;
        public LinearLayout seeLayout;
        public ImageView addImage;
        public ImageView deleteImage;
        public ImageView icon;
        public TextView nameText;
        public TextView reverseText;
        /**
         * value1Text carries the secondary line (time, area, room, scope or city) and value2Text
         * the condition's value; both are filled by onBindViewHolder.
         */
        public TextView value1Text;
        public TextView value2Text;
        public View itemLayout;
        public ConditionViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            seeLayout = itemView.findViewById(R.id.see_layout);
            addImage = itemView.findViewById(R.id.add_image);
            deleteImage = itemView.findViewById(R.id.delete_image);
            // The icon and name ids come from the R classes of other modules rather than the app's
            // own R, so condition_item must use those ids.
            icon = itemView.findViewById(com.hjq.bar.R.id.icon);
            nameText = itemView.findViewById(com.hjq.widget.R.id.name);
            reverseText = itemView.findViewById(R.id.tv_reverse);
            value1Text = itemView.findViewById(R.id.value1);
            value2Text = itemView.findViewById(R.id.value2);
            itemLayout = itemView.findViewById(R.id.ly);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout and holder type; inflating with attachToRoot false
        // lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.condition_item, parent, false);
        return new ConditionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ConditionViewHolder.
        ConditionViewHolder vh = (ConditionViewHolder) viewHolder;
        LinkageBean.LinkageCondition linkageCondition = conditions.get(position);

        // pre stays empty when the logic type is outside 1 to 3, leaving only the number and unit.
        String pre = "";
        // Reset because holders are reused: only the timing case shows the reverse label, and
        // without this a recycled row would keep it.
        vh.reverseText.setVisibility(View.GONE);

        // Each case sets icon, title and text for one condition type code; a type code with no
        // case leaves the row's previous content apart from the reverse label.
        switch (linkageCondition.getConditionType()) {
            case 1: {//定时
                if (linkageCondition.isReverse()) {
                    vh.reverseText.setVisibility(View.VISIBLE);
                } else {
                    vh.reverseText.setVisibility(View.GONE);
                }
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_condition_timing));
                vh.nameText.setText(R.string.timing);
                String hour = "";
                // Zero-pads to two digits: hour 7 gives "07", hour 14 stays "14"; with minute 5
                // the line reads "07:05".
                if (linkageCondition.getHour() > 9) {
                    hour = "" + linkageCondition.getHour();
                } else {
                    hour = "0" + linkageCondition.getHour();
                }
                String minute = "";
                if (linkageCondition.getMinute() > 9) {
                    minute = "" + linkageCondition.getMinute();
                } else {
                    minute = "0" + linkageCondition.getMinute();
                }
                vh.value1Text.setText(hour + ":" + minute);
                // The repeat days are described by TaskHelper from the same condition.
                vh.value2Text.setText(TaskHelper.describeRepeat(linkageCondition));
            }
            break;

            case 2: {//温度
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_temperature));
                // Area type 1 is indoor; every other value is treated as outdoor.
                if (linkageCondition.getAreaType() == 1) {
                    vh.nameText.setText(R.string.indoor_temperature);
                } else {
                    vh.nameText.setText(R.string.outdoor_temperature);
                }
                switch (linkageCondition.getLogicType()) {
                    case 1://小于
                        pre = AppApplication.getInstance().getString(R.string.less_than);
                        break;
                    case 2://等于
                        pre = AppApplication.getInstance().getString(R.string.equal_to);
                        break;
                    case 3://大于
                        pre = AppApplication.getInstance().getString(R.string.greater_than);
                        break;
                }
                // For example, logic type 3 with begin value 26 gives the greater-than text
                // followed by "26℃".
                vh.value2Text.setText(pre + linkageCondition.getBeginValue() + "℃");
            }
            break;

            case 3: {//湿度
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_humidity));
                if (linkageCondition.getAreaType() == 1) {
                    vh.nameText.setText(R.string.indoor_humidity);
                } else {
                    vh.nameText.setText(R.string.outdoor_humidity);
                }
                // Humidity is shown as a range, begin 40 and end 60 giving "40%~60%"; the logic
                // type is not consulted.
                vh.value2Text.setText(linkageCondition.getBeginValue() + "%~" + linkageCondition.getEndValue() + "%");
            }
            break;

            case 4: {//天气
                vh.nameText.setText(R.string.weather);
                // Cleared first so the icon stays blank when no selected weather value matches a
                // known weather type.
                vh.icon.setImageBitmap(null);
                if (linkageCondition.getWeatherKeyValue() != null) {
                    // The weather types are loaded through WeatherTypeLoader on every bind of a
                    // weather row.
                    List<WeatherTypeBean> all = WeatherTypeLoader.loadWeatherTypes(AppApplication.getInstance());
                    StringBuilder sb = new StringBuilder();
                    // For each selected weather value, the first weather type listing the same
                    // numeric value supplies the icon, so with several selections the icon of the
                    // last matched one remains.
                    for (WeatherValueBean weatherValue : linkageCondition.getWeatherKeyValue()) {
                        for (WeatherTypeBean weatherType : all) {
                            boolean isFound = false;
                            for(WeatherValueBean value : weatherType.getValues()) {
                                if (value.getValue() == weatherValue.getValue()) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (isFound) {
                                // The type's image name is resolved as a theme attribute id, and
                                // the drawable is taken from the current theme.
                                int resId = AppApplication.getInstance().getResourceIdByName(weatherType.getImage(), "attr");
                                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(resId));
                                break;
                            }
                        }
                        // The value name is looked up as a string resource; 0 means there is no
                        // such resource, and the raw name is shown instead.
                        int msg = AppApplication.getInstance().getResources().getIdentifier(weatherValue.getName(), "string", AppApplication.getInstance().getPackageName());
                        if (msg == 0) {
                            sb.append(weatherValue.getName()).append("、");
                        } else {
                            sb.append(AppApplication.getInstance().getResources().getString(msg)).append("、");
                        }
                    }
                    // Drops the trailing "、" separator: names A and B build "A、B、", shown as
                    // "A、B".
                    vh.value2Text.setText(sb.substring(0,sb.length() -1));
                } else {
                    vh.value2Text.setText("");
                }
            }
            break;

            case 5: {//空气质量指数
                if (linkageCondition.getAreaType() == 1) {
                    vh.nameText.setText(R.string.indoor_air_quality);
                } else {
                    vh.nameText.setText(R.string.outdoor_air_quality);
                }
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_pm25));
                // A grade outside 1 to 3 leaves value2Text as it was.
                switch(linkageCondition.getAriGradeType()) {
                    case 1://优秀
                        vh.value2Text.setText(R.string.excellent);
                        break;
                    case 2://良好
                        vh.value2Text.setText(R.string.good);
                        break;
                    case 3://差
                        vh.value2Text.setText(R.string.poor);
                        break;
                }
            }
            break;

            case 6: {//日出日落
                vh.nameText.setText(R.string.sunrise_sunset);
                StringBuilder sb = new StringBuilder();
                // A position type other than 1 or 2 sets neither icon nor label, so the line
                // starts with the time offset only.
                switch(linkageCondition.getSunPositionType()) {
                    case 1://日出
                        vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_sunrise));
                        sb.append(AppApplication.getInstance().getString(R.string.sunrise));
                        break;
                    case 2://日落
                        vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_sunset));
                        sb.append(AppApplication.getInstance().getString(R.string.sunset));
                        break;
                }

                int timeMin = 0;
                // The offset is treated as milliseconds and cut down to whole minutes: 5400000
                // gives 90 minutes.
                timeMin = linkageCondition.getTimeLong()/1000/60;
                if (linkageCondition.getTimeLong() > 0) {
                    // Offsets of an hour or more show whole hours only, so 90 minutes becomes 1
                    // hour later and the extra 30 minutes are dropped; 30 minutes stays in
                    // minutes.
                    if (timeMin/60 > 0) {//小时
                        sb.append(AppApplication.getInstance().getString(R.string.when_hours_later_holder,timeMin/60));
                    } else {
                        sb.append(AppApplication.getInstance().getString(R.string.when_minutes_later_holder,timeMin));
                    }
                } else if (linkageCondition.getTimeLong() < 0){
                    // Negative offsets mean before the sun event: -7200000 gives -120 minutes,
                    // made positive as 120 and shown as 2 hours ago.
                    timeMin = Math.abs(timeMin);
                    if (timeMin/60 > 0) {//小时
                        sb.append(AppApplication.getInstance().getString(R.string.when_hours_ago_holder,timeMin/60));
                    } else {
                        sb.append(AppApplication.getInstance().getString(R.string.when_minutes_ago_holder,timeMin));
                    }
                } else {
                    // A zero offset means the moment of the sun event itself.
                    sb.append(AppApplication.getInstance().getString(R.string.when_time));
                }

                String city = "";
                // The last space-separated part of the area name is used as the city: "A B C"
                // gives "C", and a name without spaces is used whole.
                String[] addressStr = linkageCondition.getAreaName().split(" ");
                if (addressStr != null && addressStr.length > 0) {
                    city = addressStr[addressStr.length - 1];
                }

                vh.value1Text.setText(city +" "+ sb.toString());
                vh.value2Text.setText(TaskHelper.describeRepeat(linkageCondition));
            }
            break;

            case 7: {//地理位置
                vh.nameText.setText(R.string.location);
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_location));
                // The briefing supplied with the condition is shown as is; value1Text is set after
                // the switch from the scope.
                vh.value2Text.setText(linkageCondition.getBriefing());
            }
            break;

            case 8: {//设备状态
                String serialNo = linkageCondition.getDeviceSerialNo();
                // The device is looked up by serial number in the local device database.
                DeviceBean bean = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceOrNull(serialNo);
                if(null == bean) {
                    // Without a stored device, binding ends here, before the area, swipe and click
                    // steps further down.
                    return;
                }
                // Glide loads the device's on-state image, keeping the current drawable as
                // placeholder and on error so the icon does not go blank.
                GlideApp.with(vh.icon).load(bean.getOnImageUrl())
                        .placeholder(vh.icon.getDrawable())//设置占位图
                        .error(vh.icon.getDrawable())
                        .into(vh.icon);
                vh.nameText.setText(bean.getName());
                // The secondary line shows the display name of the device's room.
                vh.value1Text.setText(RoomDBManager.getInstance(AppApplication.getInstance()).getRoomDisplayName(bean.getRoomSerialNo()));
                String value = linkageCondition.getStateValue();
                // The state name picks how the stored state value is worded; unmatched names leave
                // value2Text as it was.
                switch(linkageCondition.getStateName()) {
                    case "power": {
                        String valueName = "";
                        // Only "1" counts as on; any other value, null included, reads as off.
                        if ("1".equals(value)) {
                            valueName = AppApplication.getInstance().getString(R.string.switch_on);
                        } else {
                            valueName = AppApplication.getInstance().getString(R.string.switch_off);
                        }
                        vh.value2Text.setText(AppApplication.getInstance().getString(R.string.power_status_holder, valueName));
                    }
                    break;

                    case "light": {//亮度
                        String comparison;
                        // Logic types 1, 2 and 3 select less, equal and greater; other values
                        // leave the comparison empty.
                        switch (linkageCondition.getLogicType()) {
                            case 1://小于
                                comparison = AppApplication.getInstance().getString(R.string.less_than);
                                break;
                            case 2://等于
                                comparison = AppApplication.getInstance().getString(R.string.equal_to);
                                break;
                            case 3://大于
                                comparison = AppApplication.getInstance().getString(R.string.greater_than);
                                break;
                            default:
                                comparison = "";
                                break;
                        }
                        // Brightness is a percentage, so value "60" with logic type 3 ends in
                        // "60%".
                        vh.value2Text.setText(AppApplication.getInstance().getString(R.string.light_status_holder, comparison, value) + "%");
                    }
                    break;

                    case "strokepercentage": {//行程百分比
                        // The travel range is shown from begin to end percent, for example 20 and
                        // 80 as "20%~80%".
                        vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Binging_StrokePercentage) + " "
                                + linkageCondition.getBeginValue() + "%~" + linkageCondition.getEndValue() + "%");
                    }
                    break;

                    case "kelvin": {//色温
                        String comparison = "";
                        switch (linkageCondition.getLogicType()) {
                            case 1://小于
                                comparison = AppApplication.getInstance().getString(R.string.less_than);
                                break;
                            case 2://等于
                                comparison = AppApplication.getInstance().getString(R.string.equal_to);
                                break;
                            case 3://大于
                                comparison = AppApplication.getInstance().getString(R.string.greater_than);
                                break;
                            default:
                                comparison = "";
                                break;
                        }
                        vh.value2Text.setText(AppApplication.getInstance().getString(R.string.kelvin_status_holder, comparison, value) );
                    }
                    break;

                    case "mode": {//模式
                        // Mode names come from the device type's control config; the config class
                        // follows the device category, and categories other than these three set
                        // no text.
                        if(DeviceCategory.AIRCONDITIONER.stringType.equals(bean.getType())) {
                            ControlDataAirConditionerBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(),ControlDataAirConditionerBean.class);
                            for(DeviceModeValue mode : info.getControlData().getMode()) {
                                // The state value is a string, so each mode's number is turned
                                // into a string before comparing; the first match is resolved to a
                                // string resource and shown.
                                if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                    int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                    String modeStr = AppApplication.getInstance().getString(id);
                                    vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_Mode) + " " + modeStr);
                                    break;
                                }
                            }
                        } else if(DeviceCategory.FRESHAIR.stringType.equals(bean.getType())) {
                            ControlDataFreshAirBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(), ControlDataFreshAirBean.class);
                            for(DeviceModeValue mode : info.getControlData().getMode()) {
                                if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                    int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                    String modeStr = AppApplication.getInstance().getString(id);
                                    vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_Mode) + " " + modeStr);
                                    break;
                                }
                            }
                        } else if(DeviceCategory.FLOORHEATING.stringType.equals(bean.getType())) {
                            ControlDataFloorHeatingBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(), ControlDataFloorHeatingBean.class);
                            for(DeviceModeValue mode : info.getControlData().getMode()) {
                                if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                    int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                    String modeStr = AppApplication.getInstance().getString(id);
                                    vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_Mode) + " " + modeStr);
                                    break;
                                }
                            }
                        }
                    }
                    break;

                    case "windspeed":{//风速
                        // Same lookup as for mode but over the wind speed list; only the air
                        // conditioner and fresh air categories are handled.
                        if(DeviceCategory.AIRCONDITIONER.stringType.equals(bean.getType())) {
                            ControlDataAirConditionerBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(),ControlDataAirConditionerBean.class);
                            for(DeviceModeValue mode : info.getControlData().getWindspeed()) {
                                if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                    int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                    String windspeedStr = AppApplication.getInstance().getString(id);
                                    vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_WindSpeed) + " " + windspeedStr);
                                    break;
                                }
                            }
                        } else if(DeviceCategory.FRESHAIR.stringType.equals(bean.getType())) {
                            ControlDataFreshAirBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(), ControlDataFreshAirBean.class);
                            for(DeviceModeValue mode : info.getControlData().getWindspeed()) {
                                if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                    int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                    String windspeedStr = AppApplication.getInstance().getString(id);
                                    vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_WindSpeed) + " " + windspeedStr);
                                    break;
                                }
                            }
                        }
                    }
                    break;

                    case "winddirection":{//风向
                        // The air conditioner config class is used for wind direction whatever the
                        // device category.
                        ControlDataAirConditionerBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(), ControlDataAirConditionerBean.class);
                        for(DeviceModeValue mode : info.getControlData().getWinddirection()) {
                            if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                String winddirectionStr = AppApplication.getInstance().getString(id);
                                vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_SwingWind) + " " + winddirectionStr);
                                break;
                            }
                        }
                    }
                    break;

                    case "exhaustspeed":{//排风机
                        // Exhaust speed is read through the fresh air config class whatever the
                        // device category.
                        ControlDataFreshAirBean info = DeviceConfigLoader.loadDeviceConfig(AppApplication.getInstance(),bean.getDeviceType(), ControlDataFreshAirBean.class);
                        for(DeviceModeValue mode : info.getControlData().getExhaustspeed()) {
                            if(linkageCondition.getStateValue().equals(""+mode.getValue())) {
                                int id = AppApplication.getInstance().getResources().getIdentifier(mode.getName(), "string", AppApplication.getInstance().getPackageName());
                                String exhaustspeedStr = AppApplication.getInstance().getString(id);
                                vh.value2Text.setText(AppApplication.getInstance().getString(R.string.Linkage_Device_ExhaustwindSpeed) + " " + exhaustspeedStr);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            break;

            case 9: {//人体感应
                vh.nameText.setText(R.string.human_body_induction);
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_pir));
                String value = "";
                // State value "0" means nobody and "1" somebody; any other value gives empty text
                // on both lines.
                switch(linkageCondition.getStateValue()) {
                    case "0":
                        value = AppApplication.getInstance().getString(R.string.nobody);
                        break;

                    case "1":
                        value = AppApplication.getInstance().getString(R.string.somebody);
                        break;
                }
                // The same wording is used inside the effective-when line and as the value itself.
                vh.value1Text.setText(AppApplication.getInstance().getString(R.string.effective_when_time_holder, value));
                vh.value2Text.setText(value);
            }
            break;

            case 10: {//人体存在感应
                vh.nameText.setText(R.string.human_presence_induction);
                vh.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(R.attr.icon_intelligent_environment_pir2));
                String value = "";
                switch(linkageCondition.getStateValue()) {
                    case "0":
                        value = AppApplication.getInstance().getString(R.string.nobody);
                        break;

                    case "1":
                        value = AppApplication.getInstance().getString(R.string.somebody);
                        break;
                }
                vh.value1Text.setText(AppApplication.getInstance().getString(R.string.effective_when_time_holder, value));
                vh.value2Text.setText(value);
            }
            break;
        }


        // Second pass for the secondary line. Location rows show the scope: 800 gives "800m", and
        // values of 1000 or more are divided by 1000, so an integer 2500 gives "2km". Sunrise and
        // human sensing rows keep what the switch set.
        if (linkageCondition.getConditionType() == 7) {//地理位置
            if (linkageCondition.getScopeLong() < 1000) {
                vh.value1Text.setText(linkageCondition.getScopeLong() + "m");
            } else {
                vh.value1Text.setText(linkageCondition.getScopeLong()/1000 + "km");
            }
        } else if (linkageCondition.getConditionType() == 6) {//日出日落
        } else if ( linkageCondition.getConditionType() == 9 || linkageCondition.getConditionType() == 10) {
        } else {
            // All other types, timing included, replace value1Text with the area when an area name
            // is present, so a timing row with an area shows the area instead of the time.
            if (!TextUtils.isEmpty(linkageCondition.getAreaName())) {
                if (linkageCondition.getAreaType() == 1) {//所在区域-室内
                    vh.value1Text.setText(linkageCondition.getAreaName());
                } else {//所在区域-室外
                    // Outdoor names with spaces show their third part, "A B C D" giving "C"; with
                    // fewer than three parts nothing is set.
                    if (linkageCondition.getAreaName().contains(" ")) {
                        String[] addressStr = linkageCondition.getAreaName().split(" ");
                        if (addressStr != null && addressStr.length > 2) {
                            vh.value1Text.setText(addressStr[2]);
                        }
                    }else {
                        vh.value1Text.setText(linkageCondition.getAreaName());
                    }
                }
            }
        }

        //侧滑打开时item不被回收
        vh.swipeLayout.addSwipeListener(new SwipeListener() {
            // An open row is kept out of recycling so its open state is not carried into another
            // position.
            @Override
            public void onOpen(SwipeLayout layout) {
                //打开的时候将isRecyclable设置为false, 不被回收
                viewHolder.setIsRecyclable(false);
            }

            // Once closed, the row may be recycled again.
            @Override
            public void onClose(SwipeLayout layout) {
                //这里是关闭的时候设为true了, 将可以被回收了
                viewHolder.setIsRecyclable(true);
            }
        });

        //Bind the onClick
        vh.itemLayout.setTag(Integer.valueOf(position));
        // The position is stored as the view's tag and read back by clickListener; the row body
        // and the delete icon share that listener.
        vh.itemLayout.setOnClickListener(clickListener);

        // The delete icon gets the same position tag; after this the row is handed to the
        // inherited swipe helper with its position so open state is tracked per position.
        vh.deleteImage.setTag(Integer.valueOf(position));
        vh.deleteImage.setOnClickListener(clickListener);

        //Bind for item
        swipeHelper.bindView(viewHolder.itemView, position);

    }

    private void bindConditionNoop(ConditionViewHolder vh, LinkageBean.LinkageCondition linkageCondition) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows before setConditions is called.
        return conditions == null ? 0 : conditions.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position shares one layout, so one id serves them all.
        return R.id.swipe_layout;
    }

    //item点击事件
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder holds the position as an Integer, unboxed here; it
            // is the position at the time of the last bind.
            final int position = (int) v.getTag();

            // Delete taps go straight to onDelete without checking the swipe state.
            if(v.getId() == R.id.delete_image) {
                if(listener != null) {
                    listener.onDelete(position);
                }
            } else if(v.getId() == R.id.ly) {
                // Tapping the body of an open row closes it instead of reporting a click; only a
                // closed row fires onItemClick.
                if (swipeHelper.isPositionOpen(position)) {
                    swipeHelper.closeItem(position);
                } else {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            }
        }
    };

    @Nullable
    private OnConditionActionListener listener;

    public void setListener(@Nullable OnConditionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the list index of the tapped row, which also indexes getConditions.
     */
    public interface OnConditionActionListener {
        void onItemClick(int position);

        void onDelete(int position);
    }

}
