/*
 * Popup for picking a bindable item and an action for it on two linked WheelViews, followed by a
 * countdown while the binding runs. setInfoBean turns a DeviceBindingData list into bindingMap, an
 * insertion-ordered map from item entries to option lists, and choosing an item refills the option
 * wheel. OK, or showing the popup without data, switches to the countdown and reports the choice
 * through BindCallback.onBind. startBinding posts bindNotifyTask after 2 s, and rescheduleBindTask
 * posts it again only while the countdown runs. The success methods end the countdown, show a
 * ticking hint and then hide the popup.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.view.WheelView;
import com.veltaren.api.entity.DeviceBindingData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperateBindView extends BasePopupView {
    public String coreId;
    @Override
    public View createContentView(Context context) {
        return inflate(context, R.layout.view_operate_bind, null);
    }

    @Override
    public void setupViews(Context context) {
        // The countdown and both wheels are created here, so this must run before setInfoBean or
        // startBinding.
        initCountdown();
        initWheels();
        findViewById(R.id.button_ok).setOnClickListener(this::onOkClicked);
    }

    /**
     * Swaps the picker for the countdown layout, then submits the current wheel positions.
     */
    private void onOkClicked(View v) {
        setViewVisibility(R.id.layout_switch_operate, GONE);
        setViewVisibility(R.id.layout_countdown, VISIBLE);
        submitBindData();
    }

    /**
     * With no binding data it reports empty strings and zero types. Otherwise the item is found by
     * the first wheel's position in the map's insertion order, which matches the adapter order,
     * and the option by the second wheel's position in that item's list.
     */
    private void submitBindData() {
        if (noBindingData) {
            bindCallback.onBind("", "", "",0,0);
        } else {
            WheelData keyId = new ArrayList<>(bindingMap.keySet()).get(switchWheel.getCurrentItem());
            // The item's value is cast to String as the bound name, while the option supplies its
            // label, its value and both type ints.
            String bindDataName = (String) WheelData.valueOf(keyId);
            String bindDataValueName = WheelData.keyOf(bindingMap.get(keyId).get(operateWheel.getCurrentItem()));
            Object bindDataValue = WheelData.valueOf(bindingMap.get(keyId).get(operateWheel.getCurrentItem()));
            int bindActionType = WheelData.bindActionTypeOf(bindingMap.get(keyId).get(operateWheel.getCurrentItem()));
            int actionType = WheelData.actionTypeOf(bindingMap.get(keyId).get(operateWheel.getCurrentItem()));
            bindCallback.onBind(bindDataName, bindDataValueName, bindDataValue,bindActionType,actionType);
        }
    }
    

    private void initWheels() {
        switchWheel = findViewById(R.id.switch_wheel_view);
        operateWheel = findViewById(R.id.switch_operate_wheel_view);
        setStyle(switchWheel);
        setStyle(operateWheel);
        // Only the item wheel has a listener; each selection rebuilds the option wheel's adapter
        // from that item's list.
        switchWheel.setOnItemSelectedListener(this::updateOperateWheel);
    }

    private void updateOperateWheel(int index) {
        WheelData keyId = new ArrayList<>(bindingMap.keySet()).get(index);
        List<WheelData> valueData = bindingMap.get(keyId);
        // The adapter shows each option's label (key) instead of the WheelData object.
        operateWheel.setAdapter(new ArrayWheelAdapter<WheelData>(valueData) {
            @Override
            public Object getItem(int index) {
                WheelData wheelData = (WheelData) super.getItem(index);
                return wheelData.getKey();
            }
        });
    }

    private CircleCountDownTimeView countdownView;
    private void initCountdown() {
        countdownView = findViewById(R.id.operate_switch_countdown);
        countdownView.setListener(new CircleCountDownTimeView.CountdownListener() {
            @Override
            public void onTimeout() {
                // On timeout the hint shows the failure text; on retry it shows the ready text and
                // resubmits the current wheel selection.
                setTextRes(R.id.operate_switch_hint, R.string.operate_switch_failed);
            }

            @Override
            public void onRetry() {
                setTextRes(R.id.operate_switch_hint, R.string.operate_switch_ready);
                submitBindData();
            }
        });
        countdownView.updateMode(CircleCountDownTimeView.CountdownState.RUNNING, null);
        countdownView.setCountdownTime(10);
    }

    private BindCallback bindCallback;
    public void setCallback(BindCallback callback) {
        this.bindCallback = callback;
    }

    private WheelView switchWheel;
    private WheelView operateWheel;
    private boolean noBindingData;

    /**
     * A null list only sets noBindingData and returns, leaving bindingMap and the wheel adapters
     * as they were.
     */
    public void setInfoBean(List<DeviceBindingData> bindingData) {
        if (bindingData == null) {
            noBindingData = true;
            return;
        }
        noBindingData = false;
        bindingMap = new LinkedHashMap<>();
        for (DeviceBindingData data: bindingData) {
            // Item labels come from string resources whose names are given by data.getName().
            int keyId = getResources().getIdentifier(data.getName(), "string", getContext().getPackageName());
            if (data.getData() != null && data.getData().size() > 0) {
                List<WheelData> switchOperateList = new ArrayList<>();
                for (DeviceBindingData.Data d1: data.getData()) {
                    String title;
                    // getIdentifier gives 0 for an unknown name and getString then throws
                    // NotFoundException, so the option falls back to its raw name.
                    try {
                        int valueId = getResources().getIdentifier(d1.getName(), "string", getContext().getPackageName());
                        title = getResources().getString(valueId);
                    } catch (Resources.NotFoundException e1) {
                        title = d1.getName();
                    }
                    // Each option carries its own value and bindActionType but takes the item's
                    // actionType.
                    switchOperateList.add(new WheelData(title, d1.getValue(), d1.getBindActionType(), data.getActionType()));
                }
                bindingMap.put(new WheelData(getResources().getString(keyId), data.getKey()), switchOperateList);
            } else {
                // 获取数字范围
                List<WheelData> modeOperateList = new ArrayList<>();
                // Without listed options, the wheel offers numbers from min toward max in steps,
                // each serving as both value and bindActionType; min 16, max 30, step 3 gives 16,
                // 19, 22, 25, 28, and 30 is appended so the maximum is always offered.
                int maxValue = data.getMax();
                int minValue = data.getMin();
                int step = data.getStep();
                for (int i = minValue; i < maxValue; i += step) {
                    modeOperateList.add(new WheelData(""+i, i, i, data.getActionType()));
                }
                modeOperateList.add(new WheelData(""+maxValue, maxValue,maxValue, data.getActionType()));
                bindingMap.put(new WheelData(getResources().getString(keyId), data.getKey()), modeOperateList);
            }
        }

        switchWheel.setAdapter(new ArrayWheelAdapter<WheelData>(new ArrayList<>(bindingMap.keySet())) {
            @Override
            public Object getItem(int index) {
                WheelData wheelData = (WheelData) super.getItem(index);
                return wheelData.getKey();
            }
        });
        // The option wheel starts with the first item's list, matching the item wheel's first
        // position.
        operateWheel.setAdapter(new ArrayWheelAdapter<WheelData>(new ArrayList<>(bindingMap.values()).get(0)) {
            @Override
            public Object getItem(int index) {
                WheelData wheelData = (WheelData) super.getItem(index);
                return wheelData.getKey();
            }
        });
    }

    /**
     * Insertion-ordered so item wheel positions index into keySet. WheelData overrides neither
     * equals nor hashCode, so keys compare by identity and items with the same label stay
     * separate.
     */
    private Map<WheelData, List<WheelData>> bindingMap;

    private void setStyle(WheelView wheelView) {
        wheelView.setGravity(Gravity.CENTER);
        wheelView.setCyclic(false);
        wheelView.setAlphaGradient(true);
        wheelView.setItemsVisibleCount(5);
        wheelView.setDividerColor(Color.TRANSPARENT);
        wheelView.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        wheelView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    public OperateBindView(@NonNull Context context) {
        super(context);
    }

    public OperateBindView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the hint and restarts the countdown, then asks the callback to notify after 2000 ms
     * through bindNotifyTask.
     */
    public void startBinding(String coreId) {
        this.coreId = coreId;
        setTextRes(R.id.operate_switch_hint, R.string.operate_switch_ready);
        countdownView.updateMode(CircleCountDownTimeView.CountdownState.RUNNING, null);
        countdownView.startCountdown(getResources().getText(R.string.rebind).toString());
        postDelayed(bindNotifyTask, 2000L);
    }

    /**
     * Showing the popup with no binding data clicks OK at once and submits an empty binding; with
     * data it brings the picker back. Hiding it ends a running countdown, passing "00:00".
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (noBindingData) {
                findViewById(R.id.button_ok).performClick();
            } else {
                setViewVisibility(R.id.layout_switch_operate, VISIBLE);
                setViewVisibility(R.id.layout_countdown, GONE);
            }
        } else if (visibility == GONE) {
            if (countdownView.getMode() == CircleCountDownTimeView.CountdownState.RUNNING) {
                countdownView.finishCountdown(false, "00:00");
            }
        }
    }

    /**
     * bindCallback must be set before this runs; startBinding and rescheduleBindTask post it.
     */
    private final Runnable bindNotifyTask = new Runnable() {
        @Override
        public void run() {
            bindCallback.onBindNotify(coreId);
        }
    };
    
    public void showRebindPrompt() {
        countdownView.finishCountdown(false, getResources().getString(R.string.rebind));
    }
    
    public void showAlreadyBound() {
        countdownView.finishCountdown(true, getResources().getString(R.string.has_bind));
    }
/**
 * Ends the countdown, then ticks 3, 2, 1 in the hint and hides the popup a second after the last
 * tick.
 */
public void showBindSuccess() {
        countdownView.finishCountdown(true, getResources().getString(R.string.binding_success));
    startAutoClose(3, new CountdownCallback() {
        @Override
        public void onTick(int remainingSeconds) {
            // The remaining seconds go into the formatted success string as text.
            String s = String.format(getContext().getString(R.string.operate_switch_success_time_close), remainingSeconds + "");
            setTextFormat(R.id.operate_switch_hint, s);
        }
    });
}

    public void showCoverSuccess() {
        countdownView.finishCountdown(true, getResources().getString(R.string.binding_cover_success));
        startAutoClose(3, new CountdownCallback() {
            @Override
            public void onTick(int remainingSeconds) {
                String s = String.format(getContext().getString(R.string.operate_switch_success_time_close), remainingSeconds + "");
                setTextFormat(R.id.operate_switch_hint, s);
            }
        });
    }

    /**
     * Only a running countdown gets another notify after 2 seconds, so the repeats stop once a
     * result method ends it.
     */
    public void rescheduleBindTask() {
        if (countdownView.getMode() == CircleCountDownTimeView.CountdownState.RUNNING) {
            postDelayed(bindNotifyTask, 2000L);
        }
    }

    public interface BindCallback {
        void onBind(String bindDataName, String bindDataValueName, Object bindDataValue,int bindActionType,int actionType);
        void onBindNotify(String coreId);
    }

    private int remainingSeconds;
    private CountdownCallback closeCallback;

    /**
     * A hidden popup is shown first, which goes through the setVisibility override; the first tick
     * then runs at once.
     */
    public void startAutoClose(int seconds, CountdownCallback callback) {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        this.remainingSeconds = seconds;
        this.closeCallback = callback;
        tickCountdown();
    }

    /**
     * Each tick reports the current count, decrements it and reschedules itself a second later; a
     * start of 3 gives ticks of 3, 2 and 1 and then GONE. Hiding the view earlier stops the chain
     * at the next tick.
     */
    private void tickCountdown() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (remainingSeconds <= 0) {
            setVisibility(GONE);
        } else {
            closeCallback.onTick(remainingSeconds--);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickCountdown();
                }
            }, 1000L);
        }
    }

    public interface CountdownCallback {
        void onTick(int remainingSeconds);
    }

    /**
     * Holds a wheel label plus the value and two type ints that are reported to onBind; the
     * two-argument constructor leaves both types at 0, and item entries are built with it.
     */
    public static final class WheelData {
        private String key;
        private Object value;
        private int bindActionType;
        private int actionType;
        public static Object valueOf(WheelData wheelData) {
            return wheelData.value;
        }

        public static String keyOf(WheelData wheelData) {
            return wheelData.key;
        }

        public static int bindActionTypeOf(WheelData wheelData) {
            return wheelData.bindActionType;
        }
        public static int actionTypeOf(WheelData wheelData) {
            return wheelData.actionType;
        }
        public WheelData(String key, Object value, int bindActionType, int actionType) {
            this.key = key;
            this.value = value;
            this.bindActionType = bindActionType;
            this.actionType = actionType;
        }

        public WheelData(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public int getBindActionType() {
            return bindActionType;
        }

        public void setBindActionType(int bindActionType) {
            this.bindActionType = bindActionType;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

    }
}
