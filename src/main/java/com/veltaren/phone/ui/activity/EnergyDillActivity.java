/*
 * Lets the user set the house's electricity price as one single price (type 1) or as a list of
 * time-period stages that each carry a price (any other type), then save it. initView wires the
 * checkboxes, the price row and the stage list. initData builds a local default with two stages
 * and requests the saved configuration, which replaces the default when the server returns one. A
 * tap on a stage row records that row in currentStage and selectedPosition, and the shared price
 * and time dialogs later write into it. The title bar's right button sends priceBean and closes
 * the screen on success.
 */
package com.veltaren.phone.ui.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.listener.HttpCallback;
import com.hjq.shape.view.ShapeTextView;
import com.hjq.widget.layout.SettingBar;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.ElecPriceBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.BottomSetTimePeriodDialog;

import com.hjq.base.action.KeyboardAction;
import com.veltaren.phone.action.TitleBarAction;

import java.util.ArrayList;
import java.util.Locale;

//配置电费
public class EnergyDillActivity extends AppActivity {
    private CheckBox flatRateBox;
    private CheckBox tieredRateBox;
    private SettingBar priceBar;
    private ViewGroup priceLayout;
    private RecyclerView stageList;
    public StageAdapter stageAdapter;
    private ShapeTextView addStageButton;

    /**
     * The configuration shown and saved. loadElecPrice replaces the whole object, so the adapter
     * must be handed the new list after that or it keeps drawing the old one.
     */
    private ElecPriceBean priceBean;
    /**
     * Set on each row-child tap and read later by the dialog listeners, so a dialog always edits
     * the row tapped most recently.
     */
    private ElecPriceBean.StageConfigurationBean currentStage;
    private int selectedPosition;

    private BottomEditDialog priceDialog;
    private BottomSetTimePeriodDialog timePeriodDialog;

    @Override
    public int getLayoutId() {

        return R.layout.activity_energy_dill;
    }

    @Override
    public void initView() {
        flatRateBox = findViewById(R.id.checkbox_1);
        tieredRateBox = findViewById(R.id.checkbox_2);
        priceBar = findViewById(R.id.e_bill_set);
        priceLayout = findViewById(R.id.e_bill_set_ly);
        stageList = findViewById(R.id.list);
        addStageButton = findViewById(R.id.add_dill_item_btn);

        stageList.setLayoutManager(new LinearLayoutManager(this));
        stageAdapter = new StageAdapter();
        stageList.setAdapter(stageAdapter);

        // Child views registered in StageAdapter's constructor route here. The tapped stage is
        // recorded before the branch, so a delete also leaves currentStage pointing at the removed
        // stage until the next tap.
        stageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                currentStage = priceBean.stageConfigurations.get(position);
                selectedPosition = position;
                if (view.getId() == R.id.bill) {
                    showPriceDialog();
                } else if (view.getId() == R.id.time) {
                    showTimePeriodDialog();
                } else if (view.getId() == R.id.delete) {
                    priceBean.removeStagePosition(position);
                    // The list is re-set after removal so the rows and their positions redraw;
                    // positions decide which rows show a delete button.
                    stageAdapter.setList(priceBean.stageConfigurations);
                }
            }

        });

        // This runs before initData creates priceBean, so only the checkboxes and visibility
        // change; the null check in setCalculateType skips the model.
        setCalculateType(1);


        setOnClickListener(flatRateBox, tieredRateBox, priceBar, addStageButton);
    }

    @Override
    public void initData() {
        priceBean = new ElecPriceBean();
        priceBean.calculateType = 1;

        // Ensures at least two stages, numbered 1 and 2, which are the rows StageAdapter never
        // lets the user delete.
        if (priceBean.stageConfigurations == null || priceBean.stageConfigurations.size() < 2) {
            priceBean.stageConfigurations = new ArrayList<>();
            priceBean.stageConfigurations.add(new ElecPriceBean.StageConfigurationBean(1));
            priceBean.stageConfigurations.add(new ElecPriceBean.StageConfigurationBean(2));
        }


        stageAdapter.setList(priceBean.stageConfigurations);

        // The request is asynchronous; the defaults stay on screen until it returns, and stay for
        // good if it returns no data.
        loadElecPrice();
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);

        // Sends the current priceBean, whose calculateType follows the last checkbox choice or the
        // loaded value.
        LLHttpManager.setElecPrice(getAppActivity(), priceBean, new HttpCallback<HttpData<Void>>(getAppActivity()) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                super.onSucceed(result);

                finish();
            }
        });
    }

    private void loadElecPrice() {
        LLHttpManager.getElecPrice(getAppActivity(), AppApplication.getInstance().getCurrentHouseSerialNo(), new HttpCallback<HttpData<ElecPriceBean>>(getAppActivity()) {
            @Override
            public void onSucceed(HttpData<ElecPriceBean> result) {
                super.onSucceed(result);

                // With no saved config the local defaults from initData stay in place.
                if (result.getData() == null) {
                    return;
                }
                priceBean = result.getData();

                // Syncs the checkboxes and visible sections to the loaded type; it also writes the
                // same type back into priceBean.
                setCalculateType(priceBean.calculateType);


                // The single price row is filled even when the loaded type shows stages, so
                // switching types later shows the saved value.
                priceBar.setRightText(formatPrice(priceBean.price));

                // A missing or empty stage list is passed to addNewStage(2) before the adapter is
                // given it.
                if (priceBean.stageConfigurations == null || priceBean.stageConfigurations.isEmpty()) {
                    priceBean.addNewStage(2);
                }

                stageAdapter.setList(priceBean.stageConfigurations);
            }
        });
    }

    /**
     * Zero means unset and shows as an empty string. Other values get two decimals in the default
     * locale plus the unit string, e.g. 0.5 becomes "0.50 " followed by the unit.
     */
    private String formatPrice(float price) {
        if (price == 0) {
            return "";
        }
        String formattedPrice = String.format("%.2f", price);
        return TextUtils.isEmpty(formattedPrice) ? "" : formattedPrice + " " + getString(R.string.elec_price_unit);
    }

    @Override
    public void onClick(View view) {
        // Any open keyboard is hidden before the click is handled.
        hideKeyboard(view);

        if (view == flatRateBox) {
            setCalculateType(1);
        } else if (view == tieredRateBox) {
            setCalculateType(2);
        } else if (view == priceBar) {
            showPriceDialog();
        } else if (view == addStageButton) {
            // Adds a stage through addNewStage() and re-sets the list so the new row and its
            // position appear.
            priceBean.addNewStage();
            stageAdapter.setList(priceBean.stageConfigurations);

        }
    }

    /**
     * Type 1 shows only the single price row; any other value, such as 2, shows the stage list and
     * the add button instead.
     */
    private void setCalculateType(int type) {
        if (type == 1) {
            flatRateBox.setChecked(true);
            tieredRateBox.setChecked(false);

            stageList.setVisibility(View.GONE);
            addStageButton.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
        } else {
            flatRateBox.setChecked(false);
            tieredRateBox.setChecked(true);

            stageList.setVisibility(View.VISIBLE);
            addStageButton.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
        }

        // priceBean is null on the first call from initView, before initData has made it.
        if (priceBean != null) {
            priceBean.calculateType = type;
        }
    }

    /**
     * The dialog is built once and reused. Its confirm listener reads priceBean.calculateType when
     * confirm is pressed, not when the dialog opened, to pick the single price or currentStage as
     * the target.
     */
    private void showPriceDialog() {
        if (priceDialog == null) {
            priceDialog = new BottomEditDialog(this);
            priceDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            priceDialog.setMaxLength(16);
            priceDialog.setLabel(getString(R.string.electricity_price));
            priceDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // An empty field sets 0, the unset price that shows as empty. Float.parseFloat
                    // throws on non-numeric text such as "." even with a decimal keypad.
                    float price = TextUtils.isEmpty(priceDialog.getText()) ? 0 : Float.parseFloat(priceDialog.getText());

                    if (priceBean.calculateType == 1) {
                        priceBean.price = price;

                        priceBar.setRightText(formatPrice(priceBean.price));
                    } else {
                        // currentStage is only set by a row tap, and in stage mode this dialog is
                        // only opened from a row, so it names the row being edited.
                        currentStage.price = price;

                        // Only the edited row is redrawn, found by the position saved with
                        // currentStage.
                        stageAdapter.notifyItemChanged(selectedPosition);
                    }
                }
            });

            // Attaches the custom dialog to an XPopup popup with back-press dismissal and
            // dragging; the builder's result is not kept, and the dialog's own show() opens it.
            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(priceDialog);
        }

        // The field is prefilled on every open, so it reflects the value of whichever row or mode
        // opened it rather than the last typed text.
        if (priceBean.calculateType == 1) {
            // Zero shows as an empty field, as formatPrice does, so an unset price is not
            // prefilled as 0.00. The prefill keeps a dot in every locale, as parseFloat reads it.
            priceDialog.setText(priceBean.price == 0 ? "" : String.format(Locale.ROOT, "%.2f", priceBean.price));
        } else {
            priceDialog.setText(currentStage.price == 0 ? "" : String.format(Locale.ROOT, "%.2f", currentStage.price));
        }
        priceDialog.show();
    }

    /**
     * Built once like the price dialog. Each open prefills it with currentStage's start and end
     * times, and the listener writes the four values back into that stage.
     */
    private void showTimePeriodDialog() {
        if (timePeriodDialog == null) {
            timePeriodDialog = new BottomSetTimePeriodDialog(this);
            timePeriodDialog.setDialogClickListener(new BottomSetTimePeriodDialog.OnTimePeriodSetListener() {
                @Override
                public void onTimePeriodSelected(int startHour, int startMinute, int endtHour, int endMinute) {
                    currentStage.startHour = startHour;
                    currentStage.startMinute = startMinute;
                    currentStage.endtHour = endtHour;
                    currentStage.endMinute = endMinute;

                    // The listener closes the dialog itself after copying the times.
                    timePeriodDialog.dismiss();

                    stageAdapter.notifyItemChanged(selectedPosition);
                }
            });

            new XPopup.Builder(this).dismissOnBackPressed(true).enableDrag(true).asCustom(timePeriodDialog);
        }
        timePeriodDialog.setTimePeriod(currentStage.startHour, currentStage.startMinute, currentStage.endtHour, currentStage.endMinute);
        timePeriodDialog.show();
    }

    /**
     * One row per stage with three tappable children, time, bill and delete, whose clicks go to
     * the listener set in initView.
     */
    public class StageAdapter extends BaseQuickAdapter<ElecPriceBean.StageConfigurationBean, BaseViewHolder> {
        public StageAdapter() {
            super(R.layout.elec_item_ly);

            addChildClickViewIds(R.id.time, R.id.bill,R.id.delete);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ElecPriceBean.StageConfigurationBean item) {
            // The first two periods cannot be deleted; this matches the two-row minimum built in
            // initData.
            holder.setVisible(R.id.delete,holder.getAbsoluteAdapterPosition()>=2);

            // The title is the stage's section number put into a localized format string.
            holder.setText(R.id.title, String.format(getString(R.string.elec_price_period), item.section));
            SettingBar priceBar = holder.findView(R.id.bill);
            priceBar.setRightText(formatPrice(item.price));

            // The time row shows whatever text the stage builds in getTimeStr from its start and
            // end fields.
            SettingBar timeBar = holder.findView(R.id.time);
            timeBar.setRightText(item.getTimeStr());
        }


    }

}
