/*
 * Creates a room or edits an existing one, choosing the mode by whether the intent carries a room
 * serial number. Floors come from the local floor database and are shown in a selectable grid
 * through FloorSelectAdapter, unless the only floor has type 1, in which case the list is hidden
 * and that floor is used without asking. The title-bar right action validates the input and then
 * calls editRoom or addRoom. On success the local room table is updated, a RefreshFloorRoomEvent
 * is posted and the room and floor details are returned as the activity result. A floor can be
 * added from a bottom dialog, after which initData reloads the floors.
 */
package com.veltaren.phone.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.api.entity.FloorBean;
import com.veltaren.api.entity.RoomBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshFloorRoomEvent;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.widget.EditTextLayout;

import app.db.manager.FloorDBManager;
import app.db.manager.RoomDBManager;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;
import app.ui.adapter.RoomDemoAdapter;
import com.hjq.base.BaseAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddRoomActivity extends AppActivity{

    private EditTextLayout nameLayout;

    private ImageView addFloorButton;
    private RecyclerView floorList;
    private TextView addFloorTip;
    private FloorSelectAdapter floorAdapter;
    private BottomEditDialog editDialog;
    private RecyclerView roomRecyclerView;
    private RoomDemoAdapter roomAdapter;



    /**
     * Holds the list from the most recent initData; addFloor checks it to decide whether the new
     * floor is the first real one.
     */
    private List<FloorBean> floors;
    private String roomSerialNo;
    /**
     * Starts from the intent and serves as the fallback floor when nothing is selected in the
     * adapter, as in the single type-1 floor case.
     */
    private String floorSerialNo;
    /**
     * 0 adds a new room, 1 edits the room named by roomSerialNo.
     */
    private int editMode =0;
    private String roomName;
    private String floorName;
    private View floorListLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_room;
    }

    @Override
    public void initView() {
        nameLayout = findViewById(R.id.edit_name);
        addFloorButton = findViewById(R.id.add_floor);
        floorList = findViewById(R.id.floor_list);
        addFloorTip = findViewById(R.id.add_floor_tip);
        floorListLayout = findViewById(R.id.floor_list_ly);



        floorAdapter = new FloorSelectAdapter();
        floorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The selection is only marked here; it is read when the right action saves the
                // room.
                floorAdapter.selectPosition(position);

            }
        });


        roomRecyclerView = findViewById(R.id.room_recycler_view);



        // Room presets are laid out five per row; tapping one copies its text into the name field
        // and replaces anything typed.
        GridLayoutManager layoutManager=new GridLayoutManager(this,5);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        roomRecyclerView.setLayoutManager(layoutManager);
        roomAdapter = new RoomDemoAdapter(this);
        roomRecyclerView.setAdapter(roomAdapter);
        fillRoomTypes();


        roomAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                String model = roomAdapter.getData().get(position);
                nameLayout.setText(model);
            }
        });

        floorList.setLayoutManager(new GridLayoutManager(this, 3));
        floorList.setAdapter(floorAdapter);


        SpannableString stringBuilder = new SpannableString(getString(R.string.add_floor_hint));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
        // Colours characters 8 to 11 of the hint with the theme colour, so the hint string must
        // have at least 12 characters or setSpan throws.
        stringBuilder.setSpan(colorSpan, 8,12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        addFloorTip.setText(stringBuilder);

        setOnClickListener(addFloorButton,addFloorTip);



        roomSerialNo = getIntent().getStringExtra("roomSerialNo");
        floorSerialNo = getIntent().getStringExtra("floorSerialNo");
        roomName = getIntent().getStringExtra("roomName");
        floorName= getIntent().getStringExtra("floorName");
        if(TextUtils.isEmpty(roomSerialNo)){
            setTitle(R.string.add_room);
            editMode = 0;
        }else{
            setTitle(R.string.edit_room);
            editMode = 1;
        }

        nameLayout.setText(roomName);
        // Limits the room name to 16 characters, the same limit the floor-name dialog applies.
        InputFilter[] fs = new InputFilter[1];
        fs[0] = new InputFilter.LengthFilter(16);
        nameLayout.getEditText().setFilters(fs);

    }

    @Override
    public void initData() {

        // Also rerun by addFloor after a floor is saved, so every step here must be safe to
        // repeat.
        floors = loadFloors();


        // A single type-1 floor is not offered for selection: its serial becomes floorSerialNo and
        // the add-floor tip replaces the list. setList is skipped, so the adapter keeps its
        // earlier contents, which are empty on first load.
        if(floors.size()==1 && floors.get(0).getType()==1){
            floorSerialNo = floors.get(0).getFloorSerialNo();
            floorListLayout.setVisibility(View.GONE);
            addFloorTip.setVisibility(View.VISIBLE);

        }else{
            floorAdapter.setList(floors);
            if(floors!=null && !floors.isEmpty()){
                floorListLayout.setVisibility(View.VISIBLE);
                addFloorTip.setVisibility(View.GONE);
                // With no known floor serial the first floor is preselected; otherwise the
                // matching one is. E.g. after addFloor sets floorSerialNo to the new floor, the
                // reload selects that new floor.
                if(TextUtils.isEmpty(floorSerialNo)){
                    floorAdapter.selectPosition(0);
                }else{
                    floorAdapter.selectBySerialNo(floorSerialNo);
                }

            }else{
                floorListLayout.setVisibility(View.GONE);
                addFloorTip.setVisibility(View.VISIBLE);
            }
        }

        // Resets the name field to the intent's room name, also on each rerun after a floor is
        // added.
        nameLayout.getEditText().setText(roomName);

    }

    /**
     * Twelve fixed preset names feed the room grid.
     */
    private void fillRoomTypes(){
        List<String> list = new ArrayList<>();
        list.add("客厅");
        list.add("餐厅");
        list.add("主卧");
        list.add("次卧");
        list.add("卧室");
        list.add("阳台");
        list.add("玄关");
        list.add("儿童房");
        list.add("主卫");
        list.add("次卫");
        list.add("书房");
        list.add("衣帽间");
        roomAdapter.setData(list);

    }

    private List<FloorBean> loadFloors(){
        return FloorDBManager.getInstance(this).getFloorsExcludingCommon();
    }

    @Override
    public void onRightClick(View view) {


        if(!validateInput()){
            return;
        }


        FloorBean selectedFloor = floorAdapter.getSelectedFloor();
        // The adapter selection wins; with no selection the current floorSerialNo is used, e.g.
        // the type-1 floor's serial from initData or the value from the intent.
        floorSerialNo = (selectedFloor==null)?floorSerialNo:selectedFloor.getFloorSerialNo();

        if(editMode == 1){
            // Edit mode sends the same room serial with the chosen floor and the new name, then
            // applies the same change to the local room table only after the server succeeds.
            LLHttpManager.editRoom(this, roomSerialNo, floorSerialNo, nameLayout.getText().toString(), new HttpCallback<HttpData<Void >>(this) {
                @Override
                public void onSucceed(HttpData<Void> result) {
                    super.onSucceed(result);
                    RoomDBManager.getInstance(getContext()).updateRoom(roomSerialNo, nameLayout.getText().toString(),floorSerialNo);

                    Intent intent = new Intent();
                    // The returned floor serial is the selected floor's or the fallback; floorName
                    // is added only when a floor was picked in the list.
                    intent.putExtra("floorSerialNo",selectedFloor!=null?selectedFloor.getFloorSerialNo():floorSerialNo);
                    intent.putExtra("roomName",nameLayout.getText().toString());
                    intent.putExtra("roomSerialNo",roomSerialNo);
                    if(selectedFloor!=null){
                        intent.putExtra("floorName",selectedFloor.getFloorName());
                    }
                    EventBus.getDefault().post(new RefreshFloorRoomEvent());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });


        }else{
            // In add mode the server returns the created room, and the local copy and the result
            // extras are taken from that response rather than from the input fields.
            LLHttpManager.addRoom(this, floorSerialNo, nameLayout.getText().toString(), new HttpCallback<HttpData<RoomBean>>(this) {
                @Override
                public void onSucceed(HttpData<RoomBean> result) {
                    super.onSucceed(result);
                    RoomDBManager.getInstance(getContext()).saveRoom(result.getData());

                    Intent intent = new Intent();
                    intent.putExtra("floorSerialNo",result.getData().getFloorSerialNo());
                    intent.putExtra("roomName",result.getData().getRoomName());
                    intent.putExtra("roomSerialNo",result.getData().getRoomSerialNo());
                    if(selectedFloor!=null){
                        intent.putExtra("floorName",selectedFloor.getFloorName());
                    }
                    EventBus.getDefault().post(new RefreshFloorRoomEvent());
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });

        }



    }

    /**
     * 验证用户输入数据
     */
    private boolean validateInput() {

        // 至少要选择一个楼层
        if (!floorAdapter.getData().isEmpty() && floorAdapter.getSelectedFloor()==null) {
            // This check applies only when the adapter lists floors; in the single type-1 case the
            // list is empty and the fallback floor serial is used instead.
            toast("请选择楼层");
            return false;
        }

        // 房间名称不能为空
        if (nameLayout.getEditText().getText().toString().trim().isEmpty()) {
            toast("房间名称不能为空");
            return false;
        }



        return true;
    }

    @Override
    public void onClick(View view) {
       if(view==addFloorTip ||
               view==addFloorButton){
           // Both add controls open the floor-name dialog with an empty field.
           showFloorNameDialog("");
       }

    }

    private void showFloorNameDialog(String name){
        // The dialog is created once; its confirm passes the current text straight to addFloor,
        // with no empty check here.
        if(editDialog == null){
            editDialog = new BottomEditDialog(this);
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    addFloor(editDialog.getText());
                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                   .dismissOnTouchOutside(true)
                    .asCustom(editDialog);
        }
        // Label, button text, text and length limit are set again on every open.
        editDialog.setLabel(getString(R.string.floor_name));
        editDialog.setBtnText(getString(R.string.add));
        editDialog.setText(name);
        editDialog.setMaxLength(16);
        editDialog.show();


    }

    private void addFloor(String floorName){
        // The floor is created under the current house.
        LLHttpManager.addFloor(this, AppApplication.getInstance().getCurrentHouseSerialNo(),
                floorName, new HttpCallback<HttpData<FloorBean>>(this) {
            @Override
            public void onSucceed(HttpData<FloorBean> result) {
                super.onSucceed(result);
                // When this is the first real floor, meaning there were no floors or only the
                // type-1 one, the new floor becomes the current one. Rooms are moved onto it
                // through moveAllRoomsToFloor with a null second argument.
                if(floors == null ||
                        floors.size()==0 ||
                        (floors.size()==1 && floors.get(0).getType()==1)){
                    floorSerialNo = result.getData().getFloorSerialNo();

                    RoomDBManager.getInstance(getContext()).moveAllRoomsToFloor(floorSerialNo,null);
                }

                // A later room save calls setResult again with extras, which replaces this empty
                // OK result.
                EventBus.getDefault().post(new RefreshFloorRoomEvent());
                setResult(RESULT_OK);

                // The floor is saved locally before initData so that loadFloors includes it in the
                // reload.
                FloorDBManager.getInstance(getContext()).saveFloor(result.getData());
                initData();

            }
        });
    }


    /**
     * Single-choice floor list: the selection is kept as a FloorBean and drawn by comparing serial
     * numbers, so a floor stays checked even after setList swaps in new objects for the same
     * floors.
     */
    public class FloorSelectAdapter extends BaseQuickAdapter<FloorBean, BaseViewHolder> {

        private FloorBean selectedFloor;
        public FloorSelectAdapter() {
            super(R.layout.select_floor_item);
        }

        @Override
        public void convert(BaseViewHolder helper, FloorBean item) {

            helper.setText(R.id.name,item.getFloorName());
            RadioButton radioButton = helper.getView(R.id.checkbox);
            if(selectedFloor!=null && !TextUtils.isEmpty(selectedFloor.getFloorSerialNo()) && selectedFloor.getFloorSerialNo().equals(item.getFloorSerialNo())){
               radioButton.setChecked(true);
           }else{
                radioButton.setChecked(false);
           }

        }

        public void setSelectedFloor(FloorBean selectedFloor){
            this.selectedFloor = selectedFloor;
            notifyDataSetChanged();
        }

        public void selectPosition(int position){
            // Positions past the end are ignored and the current selection is kept.
            if(position< getData().size()){
                this.selectedFloor = getData().get(position);
                notifyDataSetChanged();
            }
    }

        public void selectBySerialNo(String serialNo){
            // Scans the whole list, so the last floor with a matching serial wins; an empty serial
            // or no match keeps the previous selection, though the list is still redrawn.
            for(FloorBean floorBean:getData()){
                if(!TextUtils.isEmpty(serialNo) && serialNo.equals(floorBean.getFloorSerialNo())){
                    selectedFloor = floorBean;
                }
            }
            notifyDataSetChanged();
        }


        public FloorBean getSelectedFloor(){
            // Null until a floor has been selected by position or serial.
            return selectedFloor;
        }
    }

}
