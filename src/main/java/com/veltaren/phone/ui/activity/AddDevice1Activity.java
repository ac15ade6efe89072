/*
 * Presents a two-pane device picker in which the left list of device types and the right list of
 * categories are filled from the same AddDeviceLoader list, so a row index means the same entry in
 * both. Tapping a left row scrolls the right list to it, and scrolling the right list moves and
 * highlights the left one. Tapping a right-hand category stores its network config and opens a
 * bottom sheet of link methods. A wired method first asks for a serial number, while a wireless
 * one goes straight to AddDevice2Activity. The two buttons open the code scanner once camera
 * permission is granted, or open the Bluetooth add screen.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.bean.AddDeviceBean;
import com.veltaren.phone.bean.AddDeviceMethodBean;
import com.veltaren.phone.scan.ScanCodeActivity;
import com.veltaren.phone.ui.dialog.BottomConfigNetworkDialog;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.lxj.xpopup.core.BasePopupView;

import app.scene.support.AddDeviceLoader;
import app.scene.support.NoSnapSmoothScroller;
import app.ui.adapter.AddDeviceCategoryAdapter;
import app.ui.adapter.AddDeviceMethodAdapter;
import app.ui.adapter.AddDeviceTypeAdapter;

import com.hjq.base.BaseAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.List;

public final class AddDevice1Activity extends AppActivity {

    /**
     * Compared against getProductLinkType() here and in AddDevice2Activity to pick the flow; only
     * the wired value leads through the serial-number dialog.
     */
    public static final int LINK_TYPE_WIRED = 1;
    public static final int LINK_TYPE_WIRELESS = 2;

    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;


    /**
     * Created on the first scan tap and reused for later taps.
     */
    private XXPermissions permissionRequest;

    private AddDeviceTypeAdapter leftAdapter;
    private AddDeviceCategoryAdapter rightAdapter;

    /**
     * The sheet and linkAdapter are built once on first use; later taps only refill linkAdapter
     * with the chosen category's links.
     */
    private BottomConfigNetworkDialog networkDialog;
    private AddDeviceBean.DeviceConfigNetworkBean deviceConfigNetwork;
    private AddDeviceMethodAdapter linkAdapter;
    private AddDeviceMethodBean selectedMethod;
    private BottomEditDialog serialNumberDialog;
    /**
     * Set only by the serial dialog's confirm handler and never cleared, so launchAddDevice2 sends
     * whatever value was last confirmed, or null if none was.
     */
    private String deviceSn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device1;
    }

    @Override
    public void initView() {
        leftRecyclerView = findViewById(R.id.left_recycler_view);
        rightRecyclerView = findViewById(R.id.right_recycler_view);
        
        // Both ids are handled in onClick.
        setOnClickListener(R.id.btn_scan_add, R.id.btn_bluetooth_add);

        setupRecyclerViews();
    }

    private void setupRecyclerViews() {
        leftAdapter = new AddDeviceTypeAdapter(this);
        LinearLayoutManager leftLinearLayoutManager = new LinearLayoutManager(this);
        leftRecyclerView.setLayoutManager(leftLinearLayoutManager);
        leftRecyclerView.setAdapter(leftAdapter);

        rightAdapter = new AddDeviceCategoryAdapter(this);
        LinearLayoutManager rightLinearLayoutManager = new LinearLayoutManager(this);
        rightRecyclerView.setLayoutManager(rightLinearLayoutManager);
        rightRecyclerView.setAdapter(rightAdapter);

        leftAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // Uses the tapped left index as the right-list target, which works because
                // initData gives both adapters the same list.
                LinearSmoothScroller scroller = new NoSnapSmoothScroller(getApplicationContext());
                scroller.setTargetPosition(position);
                rightLinearLayoutManager.startSmoothScroll(scroller);
                leftAdapter.highlightItem(position);
            }
        });

        rightRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = rightLinearLayoutManager.findFirstVisibleItemPosition();
                // Keeps the left list scrolled about five rows above the match, clamped at zero:
                // first visible 8 scrolls the left list to 3, and first visible 2 scrolls it to 0.
                int position = firstVisibleItemPosition - 5 < 0 ? 0 : firstVisibleItemPosition - 5;
                leftLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                // Highlights by right-list index, relying on both lists holding the same entries
                // in the same order.
                leftAdapter.highlightItem(firstVisibleItemPosition);
            }
        });

        rightAdapter.setOnItemClickListener(new AddDeviceCategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(AddDeviceBean.DeviceConfigNetworkBean deviceConfigNetworkBean) {
                // Must be set before showConfigNetworkDialog, which reads its links, and
                // launchAddDevice2, which reads its product name and links.
                deviceConfigNetwork = deviceConfigNetworkBean;
                showConfigNetworkDialog();
            }
        });
    }

    @Override
    public void initData() {
        // The same list goes to both adapters so their positions line up for the scroll syncing
        // above.
        List<AddDeviceBean> addDevices = AddDeviceLoader.loadAddDevices(getContext());
        leftAdapter.setData(addDevices);
        rightAdapter.setData(addDevices);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_scan_add) {
            if (permissionRequest == null) {
                permissionRequest = XXPermissions.with(getActivity());
            }
            // Only the camera is requested, so `all` is true exactly when it is granted, and only
            // then does the scanner open.
            permissionRequest.permission("android.permission.CAMERA")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                Intent intent = new Intent(getContext(), ScanCodeActivity.class);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            ToastUtils.show(R.string.common_permission_fail_1);
                        }
                    });

        } else if (i == R.id.btn_bluetooth_add) {
            Intent intent = new Intent(this, BluetoothAddDeviceActivity.class);
            startActivity(intent);

        }
    }

    // ----------------- DialogBottomConfigNetwork -----------------
    private void showConfigNetworkDialog() {
        if (networkDialog == null) {
            networkDialog = new BottomConfigNetworkDialog(this);
            // Attaches networkDialog to XPopup once; later calls just call show() on the same
            // instance.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(networkDialog);
            linkAdapter = new AddDeviceMethodAdapter(getContext());
            networkDialog.setAdapter(linkAdapter);
        }
        linkAdapter.setData(deviceConfigNetwork.getLinks());
        // The listener is replaced on every call and reads from linkAdapter's current data. A link
        // type other than the two constants does nothing and leaves the sheet open.
        linkAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                selectedMethod = linkAdapter.getItem(position);
                switch (selectedMethod.getProductLinkType()) {
                    case LINK_TYPE_WIRED:
                        openSerialNumberDialog();
                        break;
                    case LINK_TYPE_WIRELESS:
                        // The sheet is closed here before launching, whereas the wired path closes
                        // it later through the serial dialog's dismiss callback.
                        networkDialog.dismiss();
                        launchAddDevice2();
                        break;
                }
            }
        });
        networkDialog.show();
    }

    private void launchAddDevice2() {
        Intent intent = new Intent(getContext(), AddDevice2Activity.class);
        // These extras are read by AddDevice2Activity. "links" carries every method of the
        // category so the next screen can find the steps matching productLinkType.
        intent.putExtra("addDeviceName", deviceConfigNetwork.getProductInfo().getName());
        intent.putExtra("productLinkType", selectedMethod.getProductLinkType());
        intent.putExtra("deviceSn", deviceSn);
        intent.putParcelableArrayListExtra("links", deviceConfigNetwork.getLinks());
        startActivity(intent);
    }

    private void openSerialNumberDialog() {
        if (serialNumberDialog == null) {
            serialNumberDialog = new BottomEditDialog(this);
            // The confirm handler below dismisses the dialog itself, and only once a non-empty
            // serial has been entered.
            serialNumberDialog.setOnConfirmDismiss(false);
            serialNumberDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    deviceSn = serialNumberDialog.getText();
                    // An empty or null entry shows a hint and returns without dismissing, so the
                    // user stays in the dialog.
                    if (TextUtils.isEmpty(deviceSn)) {
                        toast(R.string.please_enter_serial_number);
                        return;
                    }
                    serialNumberDialog.dismiss();
                    launchAddDevice2();
                }
            });

            new XPopup.Builder(this)
                    .setPopupCallback(new SimpleCallback() {
                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            // Runs on any dismissal of the serial dialog, whether by confirm, back
                            // or drag, and closes the network sheet 500 ms later.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    networkDialog.dismiss();
                                }
                            }, 500);
                        }
                    })
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(serialNumberDialog);
        }
        // Input type, label, button text and hint are reapplied on every show, not only when the
        // dialog is first built.
        serialNumberDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        serialNumberDialog.setLabel(getString(R.string.serial_number_add));
        serialNumberDialog.setBtnText(getString(R.string.add));
        serialNumberDialog.setHint(getString(R.string.please_enter_serial_number));
        serialNumberDialog.show();
    }

}
