/*
 * Edits or adds a timing condition inside the linkage held by EditLinkageHolder. initData looks up
 * the condition whose serial matches the serial_no extra and loads it into the hour and minute
 * wheels, the two switches and seven day buttons. Day buttons keep the user's choice in their
 * selected state, and the timing switch shows or hides the day row. The right click checks that
 * repeat has a day, creates the linkage and condition if needed, writes the screen state into the
 * condition object, then opens EditLinkageActivity and closes itself.
 */
package com.veltaren.phone.ui.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.contrarywind.view.WheelView;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import app.scene.support.EditLinkageHolder;
import com.bigkoo.pickerview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class EditTimeActivity extends AppActivity {

    private SwitchButton timingSwitch;
    private SwitchButton reverseSwitch;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private View mondayButton;
    private View tuesdayButton;
    private View wednesdayButton;
    private View thursdayButton;
    private View fridayButton;
    private View saturdayButton;
    private View sundayButton;
    private View selectDayLayout;
    private String serialNo;
    private LinkageBean linkage;
    private LinkageBean.LinkageCondition condition;

    /**
     * Static accessor the timing switch listener uses to reach the day row.
     */
    public static View getSelectDayLayout(EditTimeActivity activity) {
        return activity.selectDayLayout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_time;
    }

    @Override
    public void initView() {
        this.timingSwitch = findViewById(R.id.btn_switch);
        this.reverseSwitch = findViewById(R.id.btn_reverse_switch);
        this.selectDayLayout = findViewById(R.id.select_day_layout);
        this.hourWheel = findViewById(R.id.wheel_view1);
        this.minuteWheel = findViewById(R.id.wheel_view2);
        this.mondayButton = findViewById(R.id.btn_monday);
        this.tuesdayButton = findViewById(R.id.btn_tuesday);
        this.wednesdayButton = findViewById(R.id.btn_wednesday);
        this.thursdayButton = findViewById(R.id.btn_thursday);
        this.fridayButton = findViewById(R.id.btn_friday);
        this.saturdayButton = findViewById(R.id.btn_saturday);
        this.sundayButton = findViewById(R.id.btn_sunday);
        // All seven buttons go to onClick, which toggles their selected state, and that state is
        // the only record of the chosen days.
        setOnClickListener(mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton);
        timingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The day row is shown only while timing repeat is on.
                if (isChecked) {
                    getSelectDayLayout(EditTimeActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getSelectDayLayout(EditTimeActivity.this).setVisibility(View.GONE);
                }
            }
        });
        setupWheels();
    }

    /**
     * Both wheels are cyclic with five visible items and divider colour 0.
     */
    private void setupWheels() {
        hourWheel.setGravity(Gravity.CENTER);
        hourWheel.setCyclic(true);
        hourWheel.setAlphaGradient(true);
        hourWheel.setItemsVisibleCount(5);
        hourWheel.setDividerColor(0);
        hourWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        hourWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        minuteWheel.setGravity(Gravity.CENTER);
        minuteWheel.setCyclic(true);
        minuteWheel.setAlphaGradient(true);
        minuteWheel.setItemsVisibleCount(5);
        minuteWheel.setDividerColor(0);
        minuteWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        minuteWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        // Adapters start at 0, so a wheel's item index equals its hour or minute; e.g. index 7 on
        // the hour wheel means 7 o'clock.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setCurrentItem(0);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setCurrentItem(0);
    }

    @Override
    public void initData() {
        // An empty or missing serial skips the lookup, leaving condition null so the right click
        // adds a new one.
        this.serialNo = getString("serial_no");
        linkage = EditLinkageHolder.getEditLinkage();
        if (linkage != null) {
            List<LinkageBean.LinkageCondition> linkageConditions = linkage.getLinkageConditions();
            if (linkageConditions != null && linkageConditions.size() > 0 && !TextUtils.isEmpty(this.serialNo)) {
                for (LinkageBean.LinkageCondition item : linkageConditions) {
                    // The first match is bound and the loop stops; with no match, condition stays
                    // null and a new condition is added on save.
                    if (item.getConditionSerialNo().equals(this.serialNo)) {
                        condition = item;
                        bindCondition();
                        break;
                    }
                }
            }
        }
    }

    private void bindCondition() {
        // Valid only because wheel index equals value, as set up in setupWheels.
        this.hourWheel.setCurrentItem(condition.getHour());
        this.minuteWheel.setCurrentItem(condition.getMinute());
        // A timingType of 1 turns the repeat switch on; any other value leaves it off.
        this.timingSwitch.setChecked(condition.getTimingType() == 1 ? true : false);
        this.mondayButton.setSelected(condition.isMonday());
        this.tuesdayButton.setSelected(condition.isTuesday());
        this.wednesdayButton.setSelected(condition.isWednesday());
        this.thursdayButton.setSelected(condition.isThursday());
        this.fridayButton.setSelected(condition.isFriday());
        this.saturdayButton.setSelected(condition.isSaturday());
        this.sundayButton.setSelected(condition.isSunday());
        this.reverseSwitch.setChecked(condition.isReverse());
    }

    @Override
    public void onRightClick(View view) {
        // With repeat on, at least one day must be selected; with repeat off, the days are not
        // checked.
        if (this.timingSwitch.isChecked() && !this.mondayButton.isSelected() && !this.tuesdayButton.isSelected() &&
            !this.wednesdayButton.isSelected() && !this.thursdayButton.isSelected() && !this.fridayButton.isSelected() &&
            !this.saturdayButton.isSelected() && !this.sundayButton.isSelected()) {
            toast(R.string.please_select_repeat_day_hint);
            return;
        }
        // A new condition gets a random UUID serial, type 1, and a 1-based sort from its position
        // after adding; e.g. two existing conditions give sort 3.
        if (condition == null) {
            if (linkage == null) {
                linkage = new LinkageBean();
                // A linkage created here is registered in the holder so EditLinkageActivity can
                // read it.
                EditLinkageHolder.saveEditLinkage(linkage);
            }
            List<LinkageBean.LinkageCondition> linkageConditions = linkage.getLinkageConditions();
            if (linkageConditions == null) {
                linkageConditions = new ArrayList<>();
            }
            // Set back so a freshly made list is attached to the linkage.
            linkage.setLinkageConditions(linkageConditions);
            condition = new LinkageBean.LinkageCondition();
            condition.setConditionSerialNo(UUID.randomUUID().toString());
            condition.setConditionType(1);
            linkageConditions.add(condition);
            condition.setSort(linkageConditions.indexOf(condition) + 1);
        }
        // An existing condition is changed in place, so the edits land directly in the held
        // linkage.
        condition.setHour(this.hourWheel.getCurrentItem());
        condition.setMinute(this.minuteWheel.getCurrentItem());
        // Days are kept only while repeat is on; turning it off clears all seven even if buttons
        // stay selected.
        condition.setMonday(this.timingSwitch.isChecked() && this.mondayButton.isSelected());
        condition.setTuesday(this.timingSwitch.isChecked() && this.tuesdayButton.isSelected());
        condition.setWednesday(this.timingSwitch.isChecked() && this.wednesdayButton.isSelected());
        condition.setThursday(this.timingSwitch.isChecked() && this.thursdayButton.isSelected());
        condition.setFriday(this.timingSwitch.isChecked() && this.fridayButton.isSelected());
        condition.setSaturday(this.timingSwitch.isChecked() && this.saturdayButton.isSelected());
        condition.setSunday(this.timingSwitch.isChecked() && this.sundayButton.isSelected());
        // Fixed icon name and briefing text for timing conditions.
        condition.setImageUrl("icon_intelligent_condition_timing");
        condition.setBriefing("timing");
        condition.setTimingType(this.timingSwitch.isChecked() ? 1 : 0);
        condition.setReverse(this.reverseSwitch.isChecked());
        // The linkage editor is opened and this screen is closed, so back does not return here.
        startActivity(EditLinkageActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Flips a day button between chosen and not chosen.
        v.setSelected(!v.isSelected());
    }
}
