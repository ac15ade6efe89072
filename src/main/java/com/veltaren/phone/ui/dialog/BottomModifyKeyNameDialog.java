/*
 * Bottom popup that shows one of six multi-key button views, picked by a device type string, and
 * labels their keys with custom names. The device type, key data and long-press listener can be
 * handed in before the popup is built. onCreate then finds the views, hooks up the listener,
 * applies visibility and fills in the labels. Eight name fields hold the current label for keys 1
 * to 8 and are shared by all the views. refreshKeyNames rebuilds those fields from the key data
 * list, while updateKeyName edits one of them and relabels only the view for the current device
 * type.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.veltaren.api.entity.DeviceCustomKeyBean;
import com.veltaren.phone.R;
import com.veltaren.phone.widget.btnview.OneTwoThreeFourSixEightNineButtonView;
import com.lxj.xpopup.core.BottomPopupView;

import app.device.text.DeviceType;
import com.veltaren.phone.widget.listener.OnBtnLongClickListener;

import java.util.List;

public class BottomModifyKeyNameDialog extends BottomPopupView {
    /**
     * Matched against DeviceType string values. A null or empty value leaves the layout's own
     * visibility untouched.
     */
    private String deviceType;
    private OneTwoThreeFourSixEightNineButtonView buttonView1;
    private OneTwoThreeFourSixEightNineButtonView buttonView2;
    private OneTwoThreeFourSixEightNineButtonView buttonView3;
    private OneTwoThreeFourSixEightNineButtonView buttonView4;
    private OneTwoThreeFourSixEightNineButtonView buttonView6;
    private OneTwoThreeFourSixEightNineButtonView buttonView8;

    /**
     * Current labels for keys 1 to 8. Each view reads the first N of these fields, so key 1 shows
     * the same name on every view.
     */
    private String keyName1;
    private String keyName2;
    private String keyName3;
    private String keyName4;
    private String keyName5;
    private String keyName6;
    private String keyName7;
    private String keyName8;
    public OnBtnLongClickListener btnLongClickListener;

    public BottomModifyKeyNameDialog(@NonNull Context context) {
        super(context);

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_modify_key_name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
    }

    /**
     * Runs once from onCreate. Labels are set on all six views, hidden ones too, so a later
     * setDeviceType can reveal a view that is already labelled.
     */
    private void initViews() {
        buttonView1 = findViewById(R.id.btn_view_1);
        buttonView2 = findViewById(R.id.btn_view_2);
        buttonView3 = findViewById(R.id.btn_view_3);
        buttonView4 = findViewById(R.id.btn_view_4);
        buttonView6 = findViewById(R.id.btn_view_6);
        buttonView8 = findViewById(R.id.btn_view_8);
        // The field is handed to each view at this point, so if no listener has been set yet,
        // every view receives null.
        buttonView1.setOnBtnLongClickListener(btnLongClickListener);
        buttonView2.setOnBtnLongClickListener(btnLongClickListener);
        buttonView3.setOnBtnLongClickListener(btnLongClickListener);
        buttonView4.setOnBtnLongClickListener(btnLongClickListener);
        buttonView6.setOnBtnLongClickListener(btnLongClickListener);
        buttonView8.setOnBtnLongClickListener(btnLongClickListener);
        updateButtonVisibility();
        refreshKeyNames();
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    /**
     * Only stores the listener. Call it before the popup is created, because initViews is the one
     * place that passes it to the button views; a later call does not reach them.
     */
    public void setOnBtnLongClickListener(OnBtnLongClickListener listener) {
        btnLongClickListener = listener;
    }

    /**
     * Makes exactly one of the six views visible when the type matches a known DeviceType. An
     * unknown type matches no branch and changes nothing, so whatever was visible stays visible.
     * For example, the WALL_SWITCH4 string shows buttonView4 and hides the other five.
     */
    private void updateButtonVisibility() {
        if (TextUtils.isEmpty(deviceType)) {
            return;
        }
        if (deviceType.equals(DeviceType.WALL_SWITCH1.stringType)) {
            buttonView1.setVisibility(View.VISIBLE);
            buttonView2.setVisibility(View.GONE);
            buttonView3.setVisibility(View.GONE);
            buttonView4.setVisibility(View.GONE);
            buttonView6.setVisibility(View.GONE);
            buttonView8.setVisibility(View.GONE);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH2.stringType)) {
            buttonView1.setVisibility(View.GONE);
            buttonView2.setVisibility(View.VISIBLE);
            buttonView3.setVisibility(View.GONE);
            buttonView4.setVisibility(View.GONE);
            buttonView6.setVisibility(View.GONE);
            buttonView8.setVisibility(View.GONE);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH3.stringType)) {
            buttonView1.setVisibility(View.GONE);
            buttonView2.setVisibility(View.GONE);
            buttonView3.setVisibility(View.VISIBLE);
            buttonView4.setVisibility(View.GONE);
            buttonView6.setVisibility(View.GONE);
            buttonView8.setVisibility(View.GONE);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH4.stringType)) {
            buttonView1.setVisibility(View.GONE);
            buttonView2.setVisibility(View.GONE);
            buttonView3.setVisibility(View.GONE);
            buttonView4.setVisibility(View.VISIBLE);
            buttonView6.setVisibility(View.GONE);
            buttonView8.setVisibility(View.GONE);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH6.stringType)) {
            buttonView1.setVisibility(View.GONE);
            buttonView2.setVisibility(View.GONE);
            buttonView3.setVisibility(View.GONE);
            buttonView4.setVisibility(View.GONE);
            buttonView6.setVisibility(View.VISIBLE);
            buttonView8.setVisibility(View.GONE);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH8.stringType)) {
            buttonView1.setVisibility(View.GONE);
            buttonView2.setVisibility(View.GONE);
            buttonView3.setVisibility(View.GONE);
            buttonView4.setVisibility(View.GONE);
            buttonView6.setVisibility(View.GONE);
            buttonView8.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null until setKeyDataList is called. While it is null, every key keeps the default name.
     */
    private List<DeviceCustomKeyBean.KeyData> keyDataList;

    /**
     * Resets every key to the custom_name string first, so keys missing from the list show the
     * default rather than a stale name. Entries whose index is not "1" to "8" are skipped. If two
     * entries share an index, the later one wins. For example, a list holding only {index "2",
     * name "Fan"} gives key 2 "Fan" and every other key the default.
     */
    private void refreshKeyNames() {
        String defaultName = getResources().getString(R.string.custom_name);
        keyName1 = defaultName;
        keyName2 = defaultName;
        keyName3 = defaultName;
        keyName4 = defaultName;
        keyName5 = defaultName;
        keyName6 = defaultName;
        keyName7 = defaultName;
        keyName8 = defaultName;
        if (keyDataList != null) {
            for (DeviceCustomKeyBean.KeyData keyData : keyDataList) {
                switch (keyData.getKeyIndex()) {
                    case "1":
                        keyName1 = keyData.getKeyName();
                        break;
                    case "2":
                        keyName2 = keyData.getKeyName();
                        break;
                    case "3":
                        keyName3 = keyData.getKeyName();
                        break;
                    case "4":
                        keyName4 = keyData.getKeyName();
                        break;
                    case "5":
                        keyName5 = keyData.getKeyName();
                        break;
                    case "6":
                        keyName6 = keyData.getKeyName();
                        break;
                    case "7":
                        keyName7 = keyData.getKeyName();
                        break;
                    case "8":
                        keyName8 = keyData.getKeyName();
                        break;
                    default:
                        break;
                }
            }
        }
        // Every view is labelled whatever the device type. buttonView1 receives only key 1 and
        // buttonView6 only keys 1 to 6, with null in their remaining slots.
        buttonView1.setLabels2(keyName1, null);
        buttonView2.setLabels2(keyName1, keyName2);
        buttonView3.setLabels3(keyName1, keyName2, keyName3);
        buttonView4.setLabels4(keyName1, keyName2, keyName3, keyName4);
        buttonView6.setLabels8(keyName1, keyName2, keyName3, keyName4, keyName5, keyName6, null, null);
        buttonView8.setLabels8(keyName1, keyName2, keyName3, keyName4, keyName5, keyName6, keyName7, keyName8);
    }

    /**
     * Replaces the whole list. When a refresh runs, it also discards names set through
     * updateKeyName, because the names are rebuilt from this list alone.
     */
    public void setKeyDataList(List<DeviceCustomKeyBean.KeyData> customKeyList) {
        keyDataList = customKeyList;
        // buttonView1 doubles as the "views built" check; before onCreate() the list is only stored and
        // applied in initViews.
        if (buttonView1 != null) refreshKeyNames();
    }

    /**
     * Before onCreate the type is only stored; afterwards visibility is reapplied at once. Labels
     * are not refreshed here.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        if (buttonView1 != null) updateButtonVisibility();
    }

    /**
     * 更新按钮名称
     *
     * @param keyID 按钮编号
     * @param name  按钮名称
     */
    public void updateKeyName(String keyID, String name) {
        // deviceType is dereferenced directly, so setDeviceType must already have been called with
        // a non-null value. The popup must also be created so the views exist. The single-key type
        // ignores keyID and always renames key 1.
        if (deviceType.equals(DeviceType.WALL_SWITCH1.stringType)) {
            keyName1 = name;
            buttonView1.setLabels2(name, null);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH2.stringType)) {
            // For the multi-key types, a keyID outside the type's range (such as "5" on a two-key
            // switch) changes no name, yet the view is still relabelled with its current names.
            // For example, WALL_SWITCH2 with keyID "2" and name "Lamp" sets keyName2 and labels
            // buttonView2 as (keyName1, "Lamp").
            switch (keyID) {
                case "1":
                    keyName1 = name;
                    break;
                case "2":
                    keyName2 = name;
                    break;
                default:
                    break;
            }
            buttonView2.setLabels2(keyName1, keyName2);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH3.stringType)) {
            switch (keyID) {
                case "1":
                    keyName1 = name;
                    break;
                case "2":
                    keyName2 = name;
                    break;
                case "3":
                    keyName3 = name;
                    break;
                default:
                    break;
            }
            // Only the view for the current type is relabelled. The other views keep their older
            // labels until refreshKeyNames runs again, and the new name is not written back to
            // keyDataList.
            buttonView3.setLabels3(keyName1, keyName2, keyName3);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH4.stringType)) {
            switch (keyID) {
                case "1":
                    keyName1 = name;
                    break;
                case "2":
                    keyName2 = name;
                    break;
                case "3":
                    keyName3 = name;
                    break;
                case "4":
                    keyName4 = name;
                    break;
                default:
                    break;
            }
            buttonView4.setLabels4(keyName1, keyName2, keyName3, keyName4);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH6.stringType)) {
            switch (keyID) {
                case "1":
                    keyName1 = name;
                    break;
                case "2":
                    keyName2 = name;
                    break;
                case "3":
                    keyName3 = name;
                    break;
                case "4":
                    keyName4 = name;
                    break;
                case "5":
                    keyName5 = name;
                    break;
                case "6":
                    keyName6 = name;
                    break;
                default:
                    break;
            }
            buttonView6.setLabels8(keyName1, keyName2, keyName3, keyName4, keyName5, keyName6, null, null);
        } else if (deviceType.equals(DeviceType.WALL_SWITCH8.stringType)) {
            switch (keyID) {
                case "1":
                    keyName1 = name;
                    break;
                case "2":
                    keyName2 = name;
                    break;
                case "3":
                    keyName3 = name;
                    break;
                case "4":
                    keyName4 = name;
                    break;
                case "5":
                    keyName5 = name;
                    break;
                case "6":
                    keyName6 = name;
                    break;
                case "7":
                    keyName7 = name;
                    break;
                case "8":
                    keyName8 = name;
                    break;
                default:
                    break;
            }
            buttonView8.setLabels8(keyName1, keyName2, keyName3, keyName4, keyName5, keyName6, keyName7, keyName8);
        }
    }
}
