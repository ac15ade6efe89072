/*
 * Bottom popup with two linked wheels: one lists brands, the other lists the protocols of the
 * chosen brand. The choice is tracked as brand and protocol values, not wheel indices, and the
 * save button reports those two values to the listener. The brand list must be supplied through
 * setProtocols before the popup is created. selectBrandAndProtocol may be called before or after
 * creation: the wheels are positioned when setupAdapters runs, or straight away if they already
 * exist.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.view.WheelView;
import com.veltaren.api.entity.ControllerBrandProtocolBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.lxj.xpopup.core.BottomPopupView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.List;

public class BottomProtocolSwitchDialog extends BottomPopupView {
    /**
     * These hold brand and protocol values, not indices. They start at 0 until
     * selectBrandAndProtocol or a wheel scroll sets them.
     */
    private int selectedBrandValue;
    private int selectedProtocolValue;
    private List<ControllerBrandProtocolBean> brandProtocols;
    private OnConfirmListener dialogClickListener;
    private ArrayWheelAdapter brandAdapter;
    private ArrayWheelAdapter protocolAdapter;
    private WheelView brandWheel;
    private WheelView protocolWheel;

    /**
     * Must be called before the dialog is built; setupAdapters reads the list only once in onCreate(),
     * and a null list leaves both wheels empty.
     */
    public void setProtocols(List<ControllerBrandProtocolBean> brandProtocols) {
        this.brandProtocols = brandProtocols;
    }


    public BottomProtocolSwitchDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_protocol_switch;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        brandWheel = findViewById(R.id.options1);
        protocolWheel = findViewById(R.id.options2);
        View btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored values, which the wheel listeners keep current, instead of
                // reading the wheels at this point.
                if(dialogClickListener != null){
                    dialogClickListener.onBrandProtocolSelected(selectedBrandValue, selectedProtocolValue);
                }
            }
        });

        setupWheels();
        setupAdapters();
    }

    /**
     * Before onCreate the wheels are null, so selectCurrentItems returns early and the values are
     * applied later by setupAdapters.
     */
    public void selectBrandAndProtocol(int brandValue, int protocolValue){
        selectedBrandValue = brandValue;
        selectedProtocolValue = protocolValue;
        selectCurrentItems();
    }

    private void setupWheels() {
        brandWheel.setGravity(Gravity.CENTER);
        brandWheel.setCyclic(false);
        brandWheel.setAlphaGradient(true);
        brandWheel.setItemsVisibleCount(5);
        brandWheel.setDividerColor(Color.TRANSPARENT);
        brandWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        brandWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));

        protocolWheel.setGravity(Gravity.CENTER);
        protocolWheel.setCyclic(false);
        protocolWheel.setAlphaGradient(true);
        protocolWheel.setItemsVisibleCount(5);
        protocolWheel.setDividerColor(Color.TRANSPARENT);
        protocolWheel.setTextColorCenter(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        protocolWheel.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_18));
    }

    private void setupAdapters() {
        // With a null list the wheels get no adapters or listeners, so scrolling cannot change the
        // selected values.
        if(this.brandProtocols == null){
            return;
        }

        brandAdapter = new ArrayWheelAdapter<>(brandProtocols);
        brandWheel.setAdapter(brandAdapter);
        selectCurrentItems();

        // Choosing a brand rebuilds the protocol wheel from that brand's protocols and resets it
        // to the first one. Because of the get(0) call, each brand needs at least one protocol.
        brandWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ControllerBrandProtocolBean brand = brandProtocols.get(index);
                protocolAdapter = new ArrayWheelAdapter<>(brand.getProtocols());
                protocolWheel.setAdapter(protocolAdapter);
                protocolWheel.setCurrentItem(0);
                selectedBrandValue = brand.getBrandValue();
                selectedProtocolValue = brand.getProtocols().get(0).getValue();
            }
        });

        protocolWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // protocolAdapter is replaced on every brand change, so index always refers to the
                // current brand's protocol list.
                ControllerBrandProtocolBean.ProtocolBean protocol = (ControllerBrandProtocolBean.ProtocolBean)protocolAdapter.getItem(index);
                selectedProtocolValue = protocol.getValue();
            }
        });
    }

    /**
     * Maps the stored values to wheel indices by linear search, falling back to index 0 when
     * nothing matches. For example, brand values [10, 20] with selectedBrandValue 20 give
     * brandIndex 1. That brand's protocols then fill the protocol wheel before the protocol index
     * is searched. A non-null brand list is needed once the wheels exist.
     */
    private void selectCurrentItems() {
        if (brandWheel == null || protocolWheel == null) {
            return;
        }
        int brandIndex = 0;
        for (int i = 0; i < brandProtocols.size(); i++) {
            if (brandProtocols.get(i).getBrandValue() == selectedBrandValue) {
                brandIndex = i;
                break;
            }
        }
        brandWheel.setCurrentItem(brandIndex);

        protocolAdapter = new ArrayWheelAdapter<>(brandProtocols.get(brandIndex).getProtocols());
        protocolWheel.setAdapter(protocolAdapter);
        int protocolIndex = 0;
        for (int i = 0; i < brandProtocols.get(brandIndex).getProtocols().size(); i++) {
            if (brandProtocols.get(brandIndex).getProtocols().get(i).getValue() == selectedProtocolValue) {
                protocolIndex = i;
                break;
            }
        }
        protocolWheel.setCurrentItem(protocolIndex);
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

    public void setDialogClickListener(@Nullable OnConfirmListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    public interface OnConfirmListener {
        void onBrandProtocolSelected(int brand, int protocol);
    }
}
