/*
 * Shows the connection steps for the link method chosen on the previous screen, using the links
 * list, device name and link type passed in the intent. The steps come from the first method whose
 * productLinkType equals the chosen type. The next button is enabled only while the agreement box
 * is checked, and it is re-synced in onResume. Next opens the Wi-Fi setup screen for wireless,
 * marking whether a wired method also exists, or opens AddDevice3Activity for wired and forwards
 * the serial number.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.bean.AddDeviceMethodBean;

import app.ui.adapter.LinkStepAdapter;

import java.util.ArrayList;

public final class AddDevice2Activity extends AppActivity {

    private RecyclerView methodRecyclerView;
    private CheckBox agreeCheckBox;
    private LinkStepAdapter methodAdapter;
    /**
     * Defaults to 0 when the extra is missing, which matches neither link constant, so no steps
     * load and next does nothing.
     */
    private int productLinkType;
    private ArrayList<AddDeviceMethodBean> linkMethods;
    private String addDeviceName;
    private View nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device2;
    }

    @Override
    public void initView() {
        methodRecyclerView = findViewById(R.id.recycler_view);
        agreeCheckBox = findViewById(R.id.check_box);
        nextButton = findViewById(R.id.btn_next);
        setOnClickListener(nextButton);

        // Not checked for null, and setupMethodList iterates it directly.
        linkMethods = getIntent().getParcelableArrayListExtra("links");
        addDeviceName = getIntent().getStringExtra("addDeviceName");
        productLinkType = getIntent().getIntExtra("productLinkType", 0);
        setTitle(getString(R.string.add_device_holder, addDeviceName));

        setupMethodList();

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nextButton.setEnabled(isChecked);
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the button with the checkbox, because the listener only fires when the checked
        // state changes.
        nextButton.setEnabled(agreeCheckBox.isChecked());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the link type is refreshed; the links list, title and the serial read later through
        // getIntent() are not taken from the new intent here.
        productLinkType = intent.getIntExtra("productLinkType", 0);
        setupMethodList();
    }

    private void setupMethodList() {
        // Builds the adapter and layout once; repeat calls from onNewIntent only replace the data.
        if (methodAdapter == null) {
            methodAdapter = new LinkStepAdapter(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            methodRecyclerView.setLayoutManager(linearLayoutManager);
            methodRecyclerView.setAdapter(methodAdapter);
        }
        // If no method matches, the adapter keeps whatever steps it already showed.
        for (AddDeviceMethodBean linkMethod : linkMethods) {
            if (linkMethod.getProductLinkType() == productLinkType) {
                methodAdapter.setData(linkMethod.getLinkSteps());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_next) {
            Intent intent;
            switch (productLinkType) {
                case AddDevice1Activity.LINK_TYPE_WIRELESS:
                    intent = new Intent(this, SetNetWorkWifiActivity.class);
                    // Example: links with types 2 and 1 set hasWiredAdd to true, while links with
                    // only type 2 leave the extra absent.
                    for (AddDeviceMethodBean linkMethod : linkMethods) {
                        if (linkMethod.getProductLinkType() == AddDevice1Activity.LINK_TYPE_WIRED) {
                            intent.putExtra("hasWiredAdd", true);
                            break;
                        }
                    }
                    startActivity(intent);
                    break;
                case AddDevice1Activity.LINK_TYPE_WIRED:
                    intent = new Intent(this, AddDevice3Activity.class);
                    // Passes on the serial that AddDevice1Activity set from its serial dialog.
                    intent.putExtra("deviceSn", getIntent().getStringExtra("deviceSn"));
                    intent.putExtra("productLinkType", productLinkType);
                    startActivity(intent);
                    break;
            }
        }
    }
}
