/*
 * Shows a scene being edited as a swipeable list: a header row at position 0, a row at position 1
 * that carries the add-task tip, one row per task in sceneDetail, and an optional trailing footer
 * row once the scene has a serial number. Task rows are bound from the shared SceneDetailBean.
 * Device tasks take their name, image and formatted status from the local device database; other
 * task types show an icon and a comma-joined briefing from TaskHelper. Click listeners turn row
 * and header taps into dialogs or activity launches, and their results write straight back into
 * sceneDetail, rebind the header row with a string payload and call activity.refreshRightButton().
 * Each task row is tagged and registered with the swipe helper under its task index (adapter
 * position minus headerCount), so click handling, swipe closing and deletion all work in that
 * index space.
 */
package app.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.swipelayout.BaseSwipeAdapter;
import com.hjq.widget.swipelayout.SwipeLayout;
import com.hjq.widget.swipelayout.SwipeListener;
import com.hjq.widget.view.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.event.RefreshSceneEvent;
import com.veltaren.phone.event.RefreshSceneIntentEvent;
import com.veltaren.phone.ui.activity.AddTaskActivity;
import com.veltaren.phone.ui.activity.EditSceneBaseActivity;
import com.veltaren.phone.ui.activity.LinkageStartStopActivity;
import com.veltaren.phone.ui.activity.PushMessageSettingActivity;
import com.veltaren.phone.ui.activity.SceneIconSelectActivity;
import com.veltaren.phone.ui.activity.SceneIntentListActivity;
import com.veltaren.phone.ui.activity.ScenePrivateActivity;
import com.veltaren.phone.ui.activity.SelectFloorRoomActivity;
import com.veltaren.phone.ui.activity.SwitchBindActivity;
import com.veltaren.phone.ui.dialog.BottomEditDialog;
import com.veltaren.phone.ui.dialog.OptionDialog;

import app.db.manager.DeviceDbManager;
import app.db.manager.RoomDBManager;
import app.db.manager.SceneDBManager;
import app.device.text.DeviceStatusFormatter;
import app.device.text.TaskHelper;
import com.veltaren.phone.glide.GlideApp;
import app.scene.support.SceneDetailStore;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogBuilder;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogListener;
import device.storage.ThemeConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 场景任务列表适配器
 */
public class SceneTaskAdapter extends BaseSwipeAdapter {
    // 场景详情数据
    public SceneDetailBean sceneDetail;
    // 编辑对话框
    public BottomEditDialog editDialog;
    // 选中的房间序列号
    private String selectedRoomSerialNo;
    // 确认对话框
    private BaseDialog confirmDialog;
    // 确认对话框构建器
    private ConfirmDialogBuilder confirmDialogBuilder;
    // 选项菜单对话框
    private OptionDialog optionDialog;

    /**
     * Pixel sizes read once in the constructor and applied in onBindViewHolder: the first task row
     * gets firstItemTopMargin on its item view, and the last task row gets lastItemBottomMargin on
     * its white cover and smallBottomMargin on its swipe layout.
     */
    private int firstItemTopMargin;
    private int lastItemBottomMargin;
    private int smallBottomMargin;
    /**
     * Hosting screen, used as context, to launch activities with result callbacks and to call
     * refreshRightButton after each change to sceneDetail.
     */
    public EditSceneBaseActivity activity;
    /**
     * View type codes returned by getItemViewType; position 0 is always typeHeader and position 1
     * always typeEmpty.
     */
    public int typeHeader = 0;
    public int typeEmpty = 1;
    public int typeTask = 2;
    public int typeFooter = 3;
    /**
     * Number of fixed rows before the first task; task index = adapter position - headerCount, so
     * with 2 the task at index 0 sits at adapter position 2.
     */
    public int headerCount = 2;
    /**
     * The footer row is counted only when this is true and the scene has a non-empty serial
     * number; getItemCount and getItemViewType check the same condition so the row count and the
     * last row's type agree.
     */
    public boolean showFooter = true;

    public SceneTaskAdapter(EditSceneBaseActivity activity, SceneDetailBean mSceneDetailBean) {
        this.activity = activity;
        this.sceneDetail = mSceneDetailBean;
        // Resolved once here so binding does not look up resources for every row.
        firstItemTopMargin = activity.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_m_12);
        lastItemBottomMargin = activity.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_12);
        smallBottomMargin = activity.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only typeEmpty gets the empty-task layout; every other view type is inflated from
        // scene_task_item as a TaskViewHolder.
        if (viewType == typeEmpty) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_task, parent, false));
        } else {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_task_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The empty row stays at position 1 even when tasks exist and only its tip is hidden, so
        // task positions do not shift when the first task is added or the last one removed.
        if (viewHolder instanceof EmptyViewHolder) { // 空视图持有者
            if (sceneDetail.getSceneTasks().size() > 0) {
                ((EmptyViewHolder) viewHolder).tipView.setVisibility(View.GONE);
            } else {
                ((EmptyViewHolder) viewHolder).tipView.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder instanceof TaskViewHolder) { // 任务视图持有者
            // From here position is an index into getSceneTasks(), not an adapter position; e.g.
            // adapter position 4 becomes task index 2.
            position = position - headerCount;
            // 重置margin
            RecyclerView.LayoutParams rl = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            // Margins are assigned in every branch because holders are recycled: a holder last
            // bound as the first row must have its top margin set back to 0 when it is rebound as
            // a middle row.
            FrameLayout.LayoutParams whiteCoverLayoutLayoutParams = (FrameLayout.LayoutParams) ((TaskViewHolder) viewHolder).whiteCoverLayout.getLayoutParams();
            FrameLayout.LayoutParams swipeLayoutLayoutParams = (FrameLayout.LayoutParams) ((TaskViewHolder) viewHolder).swipeLayout.getLayoutParams();
            // A single task is both first and last (index 0 equals size - 1), so it gets the top
            // margin and both bottom margins at once.
            if (position == 0 && position == sceneDetail.getSceneTasks().size() - 1) {
                rl.topMargin = firstItemTopMargin;
                whiteCoverLayoutLayoutParams.bottomMargin = lastItemBottomMargin;
                swipeLayoutLayoutParams.bottomMargin = smallBottomMargin;
            } else {
                if (position == 0) {
                    rl.topMargin = firstItemTopMargin;
                    whiteCoverLayoutLayoutParams.bottomMargin = 0;
                    swipeLayoutLayoutParams.bottomMargin = 0;
                } else if (position == sceneDetail.getSceneTasks().size() - 1) {
                    rl.topMargin = 0;
                    whiteCoverLayoutLayoutParams.bottomMargin = lastItemBottomMargin;
                    swipeLayoutLayoutParams.bottomMargin = smallBottomMargin;
                } else {
                    rl.topMargin = 0;
                    whiteCoverLayoutLayoutParams.bottomMargin = 0;
                    swipeLayoutLayoutParams.bottomMargin = 0;
                }
            }
            // 绑定数据
            TaskViewHolder vh = (TaskViewHolder) viewHolder;
            // The three clickable views carry the task index as their tag for taskClickListener;
            // tags are rewritten on every bind so they follow index shifts after a deletion.
            vh.clickLayout.setTag(position);
            vh.deleteImage.setTag(position);
            vh.addImage.setTag(position);
            SceneDetailBean.SceneTaskBean sceneTaskBean = sceneDetail.getSceneTasks().get(position);
            // Type 1 rows show up to three status values instead of the single value text.
            if (sceneTaskBean.getSceneTaskType() == 1) { // 设备任务
                vh.valueText.setVisibility(View.GONE);
                if (sceneTaskBean.getSceneDeviceInstruct() != null) { // 有设备指令
                    vh.statusLayout.setVisibility(View.VISIBLE);
                    String deviceSerialNo = sceneTaskBean.getSceneDeviceInstruct().getDeviceItemSerialNo();
                    // Looked up in the local database by the serial number stored in the
                    // instruction; when no device is found, the row falls back to the task's own
                    // name and image.
                    DeviceBean device = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceOrNull(deviceSerialNo);
                    if (device != null) { // 设备存在
                        // Using the current drawable as placeholder keeps a rebound row showing
                        // its previous icon until the new image arrives.
                        GlideApp.with(AppApplication.getInstance()).load(device.getOnImageUrl()).placeholder(vh.iconImage.getDrawable()).into(vh.iconImage);
                        String deviceSource = null;
                        String deviceType = null;
                        if (device != null) {
                            deviceSource = device.getType();
                            deviceType = device.getDeviceType();
                        }
                        // Status map from the instruction's saved state, formatted together with
                        // the device's type fields and serial number.
                        Map<String, String> status = sceneTaskBean.getSceneDeviceInstruct().getDeviceItemStateData().getStatus();
                        List<String> values = DeviceStatusFormatter.formatAttributeValues(
                                deviceSource, deviceType, status, deviceSerialNo);
                        // Formatted values fill value1Text to value3Text in order and unused slots
                        // are hidden; values past the third are not shown. E.g. two values show
                        // value1 and value2 and hide value3.
                        if (values.size() == 0) {
                            vh.value1Text.setVisibility(View.GONE);
                            vh.value2Text.setVisibility(View.GONE);
                            vh.value3Text.setVisibility(View.GONE);
                        } else if (values.size() == 1) {
                            vh.value1Text.setVisibility(View.VISIBLE);
                            vh.value1Text.setText(values.get(0));
                            vh.value2Text.setVisibility(View.GONE);
                            vh.value3Text.setVisibility(View.GONE);
                        } else if (values.size() == 2) {
                            vh.value1Text.setVisibility(View.VISIBLE);
                            vh.value1Text.setText(values.get(0));
                            vh.value2Text.setVisibility(View.VISIBLE);
                            vh.value2Text.setText(values.get(1));
                            vh.value3Text.setVisibility(View.GONE);
                        } else {
                            vh.value1Text.setVisibility(View.VISIBLE);
                            vh.value1Text.setText(values.get(0));
                            vh.value2Text.setVisibility(View.VISIBLE);
                            vh.value2Text.setText(values.get(1));
                            vh.value3Text.setVisibility(View.VISIBLE);
                            vh.value3Text.setText(values.get(2));
                        }
                        vh.nameText.setText(device.getName());
                    } else {
                        // 显示本地图标
                        vh.statusLayout.setVisibility(View.GONE);
                        vh.nameText.setText(sceneTaskBean.getName());
                        // Image path is built from the theme folder, the task's image name and an
                        // _on.png suffix.
                        GlideApp.with(AppApplication.getInstance()).load("https://cdn.example/resource/" + ThemeConfig.getThemeFolder() + sceneTaskBean.getImage() + "_on.png").into(vh.iconImage);
                    }
                } else {
                    // A device task with no instruction is shown the same way as one whose device
                    // is missing.
                    vh.statusLayout.setVisibility(View.GONE);
                    vh.nameText.setText(sceneTaskBean.getName());
                    GlideApp.with(AppApplication.getInstance()).load("https://cdn.example/resource/" + ThemeConfig.getThemeFolder() + sceneTaskBean.getImage() + "_on.png").into(vh.iconImage);
                }
            } else {
                // Non-device tasks take their icon from TaskHelper by task type and show a
                // one-line briefing in valueText.
                vh.iconImage.setImageDrawable(TaskHelper.getTaskIcon(sceneTaskBean.getSceneTaskType()));
                vh.valueText.setVisibility(View.VISIBLE);
                vh.statusLayout.setVisibility(View.GONE);
                StringBuilder stringBuilder = new StringBuilder();
                for (String s : TaskHelper.buildSceneTaskBriefing(sceneTaskBean)) {
                    stringBuilder.append(s);
                    stringBuilder.append(",");
                }
                // Each part is followed by a comma and the last character is cut off, so ["A",
                // "B"] becomes "A,B," and then "A,B".
                vh.valueText.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
                vh.nameText.setText(sceneTaskBean.getName());
            }
            // 设置滑动监听
            final RecyclerView.ViewHolder finalViewHolder = viewHolder;
            // While a row is swiped open its holder is marked not recyclable, so RecyclerView does
            // not reuse the open view for another position; closing makes it recyclable again.
            vh.swipeLayout.addSwipeListener(new SwipeListener() {

                @Override
                public void onOpen(SwipeLayout swipeLayout) {
                    finalViewHolder.setIsRecyclable(false);
                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {
                    finalViewHolder.setIsRecyclable(true);
                }
            });
            // The helper is keyed by task index, the same value stored in the tags. closeItem and
            // isPositionOpen in the click listener depend on this.
            swipeHelper.bindView(viewHolder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        // Tasks count as zero when sceneDetail or its list is null, so header and empty rows still
        // show.
        int taskSize = 0;
        if (sceneDetail != null && sceneDetail.getSceneTasks() != null) {
            taskSize = sceneDetail.getSceneTasks().size();
        }
        // E.g. 3 tasks on a saved scene with showFooter give 2 + 3 + 1 = 6 rows: tasks at
        // positions 2 to 4 and the footer at 5.
        return headerCount + taskSize + (showFooter && sceneDetail != null && !TextUtils.isEmpty(sceneDetail.getSceneSerialNo()) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeHeader;
        } else if (position == 1) {
            return typeEmpty;
        }
        // The last position is the footer only under the same condition getItemCount used to add
        // it; every other position from 2 on is a task.
        if (showFooter && position == (getItemCount() - 1) && sceneDetail != null && !TextUtils.isEmpty(sceneDetail.getSceneSerialNo())) {
            return typeFooter;
        } else {
            return typeTask;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same SwipeLayout id is returned for every row; the swipe helper uses it to find the
        // swipe view inside each row.
        return R.id.swipe_layout;
    }

    /**
     * Holds the views of one task row; its add, delete and row views share taskClickListener,
     * which tells them apart by view id.
     */
    public class TaskViewHolder extends RecyclerView.ViewHolder {

        /**
         * 白色覆盖布局
         */
        public View whiteCoverLayout;
        /**
         * 滑动布局
         */
        public SwipeLayout swipeLayout;
        /**
         * 显示布局
         */
        public LinearLayout seeLayout;
        /**
         * 添加图片
         */
        public ImageView addImage;
        /**
         * 删除图片
         */
        public ImageView deleteImage;
        /**
         * 图标图片
         */
        public ImageView iconImage;
        /**
         * 状态布局
         */
        public LinearLayout statusLayout;
        /**
         * 名称文本
         */
        public TextView nameText;
        /**
         * 值文本
         */
        public TextView valueText;
        /**
         * 值1文本
         */
        public TextView value1Text;
        /**
         * 值2文本
         */
        public TextView value2Text;
        /**
         * 值3文本
         */
        public TextView value3Text;
        /**
         * 点击布局
         */
        public View clickLayout;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            // 初始化视图
            whiteCoverLayout = itemView.findViewById(R.id.white_cover_layout);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            seeLayout = itemView.findViewById(R.id.see_layout);
            addImage = itemView.findViewById(R.id.add_image);
            deleteImage = itemView.findViewById(R.id.delete_image);
            iconImage = itemView.findViewById(com.hjq.bar.R.id.icon);
            nameText = itemView.findViewById(com.hjq.widget.R.id.name);
            valueText = itemView.findViewById(R.id.value);
            value1Text = itemView.findViewById(R.id.value1);
            value2Text = itemView.findViewById(R.id.value2);
            value3Text = itemView.findViewById(R.id.value3);
            statusLayout = itemView.findViewById(R.id.status_ly);
            clickLayout = itemView.findViewById(R.id.ly);
            // 设置监听
            clickLayout.setOnClickListener(taskClickListener);
            deleteImage.setOnClickListener(taskClickListener);
            addImage.setOnClickListener(taskClickListener);
        }
    }

    // 任务点击监听
    private final View.OnClickListener taskClickListener = v -> {
        // Tag holds the task index, not the adapter position.
        int position = (int) v.getTag();
        if (v.getId() == R.id.add_image) { // 添加按钮
            // Opens the add-task screen with this row's task index as position and the scene type,
            // then closes the swiped row so it is not left open on return.
            Intent intent = new Intent(v.getContext(), AddTaskActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("type", AddTaskActivity.TYPE_SCENE);
            intent.putExtra("sceneType", sceneDetail.getSceneType());
            v.getContext().startActivity(intent);
            swipeHelper.closeItem(position);
        } else if (v.getId() == R.id.delete_image) { // 删除按钮
            // The task is removed only after the user confirms in showDeleteTaskDialog.
            showDeleteTaskDialog(position);
        } else if (v.getId() == R.id.ly) { // 任务布局
            // A tap on an open row only closes it; the editor opens only when the row is closed.
            if (swipeHelper.isPositionOpen(position)) {
                swipeHelper.closeItem(position);
            } else {
                startTaskEditor(position);
            }
        }
    };

    /**
     * 空视图持有者
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * 提示视图
         */
        private View tipView;
        /**
         * 添加任务图标
         */
        private ImageView addTaskIcon;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            addTaskIcon = itemView.findViewById(R.id.add_task);
            tipView = itemView.findViewById(R.id.tip);
            // Both the add icon and the tip text route to headerClickListener, where they take the
            // same add-task branch.
            addTaskIcon.setOnClickListener(headerClickListener);
            tipView.setOnClickListener(headerClickListener);
        }
    }

    /**
     * 头部点击监听
     */
    public View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            // Dispatches on view id, so a view given this listener acts only if its id matches a
            // case; other ids are ignored.
            switch (view.getId()) {
                case R.id.scene_icon:
                case R.id.select_icon: // 场景图标选择
                    intent = new Intent(activity, SceneIconSelectActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the selection
                    // screen instead of stacking another. On RESULT_OK the icon in the DATA extra
                    // is stored on the scene.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("selectIcon", sceneDetail.getImage());
                    intent.putExtra("sceneType", sceneDetail.getSceneType());
                    activity.startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (resultCode == BaseActivity.RESULT_OK) {
                                String selectIconUrl = data.getStringExtra("DATA");
                                sceneDetail.setImage(selectIconUrl);
                                // Rebinds only row 0 with a payload naming what changed.
                                notifyItemChanged(0, "updateIcon");
                                activity.refreshRightButton();
                            }
                        }
                    });
                    break;
                case R.id.set_name: // 设置名称
                    // The current name is read from the SettingBar's right text, trimmed, and
                    // prefilled in the dialog.
                    showNameEditDialog(((SettingBar) view).getRightText().toString().trim());
                    break;
                case R.id.select_room: // 选择房间
                    intent = new Intent(activity, SelectFloorRoomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("roomSerialNo", sceneDetail.getRoomSerialNo());
                    // linkType is unboxed with intValue(), so the scene must already have a link
                    // type when the room picker opens.
                    intent.putExtra("linkType", sceneDetail.getLinkType().intValue());
                    intent.putExtra("title", activity.getString(R.string.affiliation_room));
                    activity.startActivityForResult(intent, new BaseActivity.OnActivityCallback() {
                        @Override
                        public void onActivityResult(int resultCode, @Nullable Intent data) {
                            if (resultCode == BaseActivity.RESULT_OK) { // 用户选择了房间
                                selectedRoomSerialNo = data.getStringExtra("serialNo");
                                // The returned serial number sets the link type: this fixed serial
                                // gives 2, any other gives 1. The room display name is then
                                // resolved from the local room database and stored with the serial
                                // number.
                                if ("00000000-0000-0000-0000-000000000000".equals(selectedRoomSerialNo)) {
                                    sceneDetail.setLinkType(2);
                                } else {
                                    sceneDetail.setLinkType(1);
                                }
                                sceneDetail.setRoomSerialNo(selectedRoomSerialNo);
                                String floorRoomName = RoomDBManager.getInstance(activity).getRoomDisplayName(selectedRoomSerialNo);
                                sceneDetail.setRoomName(floorRoomName);
                                notifyItemChanged(0, "updateRoom");
                                activity.refreshRightButton();
                            }
                        }
                    });
                    break;
                case R.id.tip:
                case R.id.add_task: // 添加任务
                    // Unlike the add button on a task row, this launch passes no position extra.
                    intent = new Intent(activity, AddTaskActivity.class);
                    intent.putExtra("type", AddTaskActivity.TYPE_SCENE);
                    intent.putExtra("sceneType", sceneDetail.getSceneType());
                    activity.startActivity(intent);
                    break;
                case R.id.btn_scene_condition_setting_more: // 更多按钮
                    showAddOptionsDialog(view);
                    break;
                case R.id.frequently_switch: // 常用开关
                    // The switch's checked state is copied into the scene's favourite flag on the
                    // local sceneDetail only.
                    sceneDetail.setFavourite(((SwitchButton) view).isChecked());
                    activity.refreshRightButton();
                    break;
                case R.id.btn_delete: // 删除按钮
                    // After confirmation the scene is deleted on the server as a one-element
                    // serial list.
                    activity.showTwoButtonDialog(activity.getString(R.string.delete_scene_hint), activity.getString(R.string.cancel), activity.getString(R.string.delete_text), new ConfirmDialogListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            List<String> sceneSerialNoList = new ArrayList<>();
                            sceneSerialNoList.add(sceneDetail.getSceneSerialNo());
                            LLHttpManager.deleteScene(activity, sceneSerialNoList, new HttpCallback<HttpData<Boolean>>(null) {
                                @Override
                                public void onSucceed(HttpData<Boolean> result) {
                                    super.onSucceed(result);
                                    // Only on success is the scene removed from the local
                                    // database, other screens notified and the stored detail
                                    // cleared before the screen closes.
                                    SceneDBManager.getInstance(activity).deleteSceneBySerialNo(sceneDetail.getSceneSerialNo());
                                    // Type 1 scenes post a refresh carrying room and favourite
                                    // flag, type 3 posts an intent-list refresh, and other types
                                    // post nothing.
                                    switch (sceneDetail.getSceneType()) {
                                        case 1:
                                            EventBus.getDefault().post(new RefreshSceneEvent(sceneDetail.getRoomSerialNo(), sceneDetail.getFavourite()));
                                            break;
                                        case 3:
                                            EventBus.getDefault().post(new RefreshSceneIntentEvent());
                                            break;
                                    }
                                    SceneDetailStore.clearSceneDetail(sceneDetail.getSceneType());
                                    activity.finish();
                                }
                            });
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 删除任务对话框
     *
     * @param position 位置
     */
    private void showDeleteTaskDialog(int position) {
        // Builder and dialog are created once and reused; the listener is replaced on every call,
        // so confirm acts on the position passed most recently.
        if (confirmDialog == null) {
            confirmDialogBuilder = new ConfirmDialogBuilder(activity);
            confirmDialog = confirmDialogBuilder.create();
        }
        confirmDialogBuilder.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                confirmDialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                confirmDialogBuilder.dismiss();
                // The list is fully rebound instead of removing one row because each later row's
                // tag and the first and last margins depend on task indexes; all swipes are closed
                // since the helper tracks open rows by those indexes. E.g. deleting task 0 of 3
                // makes the old task 1 the new first row at index 0.
                sceneDetail.getSceneTasks().remove(position);
                notifyDataSetChanged();
                swipeHelper.closeAll();
                activity.refreshRightButton();
            }
        });
        confirmDialogBuilder.setMessage(activity.getString(R.string.delete_task_hint));
        confirmDialog.show();
    }

    /**
     * 删除视图持有者
     */
    public class DeleteViewHolder extends RecyclerView.ViewHolder {
        /**
         * 删除按钮
         */
        public TextView deleteButton;

        public DeleteViewHolder(@NonNull View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            // This button shares headerClickListener, so a tap runs the btn_delete branch that
            // deletes the whole scene.
            deleteButton.setOnClickListener(headerClickListener);
        }
    }

    /**
     * 显示名称编辑对话框
     *
     * @param name 名称
     */
    private void showNameEditDialog(String name) {
        // Built once on first use; XPopup wraps it with back-press dismissal and drag enabled.
        if (editDialog == null) {
            editDialog = new BottomEditDialog(activity);
            editDialog.setMaxLength(8);
            editDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirm writes the dialog text into the scene name and rebinds the header
                    // with the updateName payload.
                    sceneDetail.setName(editDialog.getText());
                    notifyItemChanged(0, "updateName");
                    activity.refreshRightButton();
                }
            });
            new XPopup.Builder(activity)
                    .dismissOnBackPressed(true).enableDrag(true)
                    .asCustom(editDialog);
        }
        // Scene type 3 uses intent-specific label and hint; every other type uses the scene name
        // texts.
        if (sceneDetail.getSceneType() == 3) {
            editDialog.setLabel(activity.getString(com.veltaren.phone.R.string.scene_intent_name));
            editDialog.setHint(activity.getString(com.veltaren.phone.R.string.please_enter_scene_intent_name));
        } else {
            editDialog.setLabel(activity.getString(com.veltaren.phone.R.string.scene_name));
            editDialog.setHint(activity.getString(com.veltaren.phone.R.string.please_enter_scene_name));
        }
        // Each show sets the limit to 16 characters, replacing the value given when the dialog was
        // built.
        editDialog.setMaxLength(16);
        editDialog.setText(name);
        editDialog.show();
    }

    /**
     * 开始编辑任务
     *
     * @param position 位置
     */
    private void startTaskEditor(int position) {
        // position is a task index; the dialog helpers get headerCount + position, so the activity
        // receives the adapter position of the row.
        SceneDetailBean.SceneTaskBean sceneTaskBean = sceneDetail.getSceneTasks().get(position);
        switch (sceneTaskBean.getSceneTaskType()) {
            case 1: // 设备任务
                activity.showDeviceDialog(sceneTaskBean, headerCount + position);
                break;
            case 2: // 延时任务
                activity.showDelayTimeDialog(sceneTaskBean, headerCount + position);
                break;
            case 3: // 推送任务
                // Push and linkage tasks are edited in their own screens, identified by the task
                // serial number, with type 1 and the scene type passed along.
                Intent intent = new Intent(activity, PushMessageSettingActivity.class);
                intent.putExtra("serial_no", sceneTaskBean.getSceneTaskSerialNo());
                intent.putExtra("type", 1);
                intent.putExtra("sceneType", sceneDetail.getSceneType());
                activity.startActivity(intent);
                break;
            case 4:  // 联动启停
                intent = new Intent(activity, LinkageStartStopActivity.class);
                intent.putExtra("serial_no", sceneTaskBean.getSceneTaskSerialNo());
                intent.putExtra("type", 1);
                intent.putExtra("sceneType", sceneDetail.getSceneType());
                activity.startActivity(intent);
                break;
            // Task types other than 1 to 4 do nothing on tap.
            default:
                break;
        }
    }

    /**
     * 显示更多选项对话框
     *
     * @param atView 依附的视图
     */
    private void showAddOptionsDialog(View atView) {
        // Options are built on the first open and reused; the intent and private-scene entries are
        // added only if the scene had a serial number at that time.
        if (optionDialog == null) {
            List<OptionDialog.OptionItem> options = new ArrayList<>();
            options.add(new OptionDialog.OptionItem(R.attr.icon_intelligent_switchbind, activity.getString(R.string.switch_binding)));
            if (!TextUtils.isEmpty(sceneDetail.getSceneSerialNo())) {
                options.add(new OptionDialog.OptionItem(R.attr.icon_intelligent_intent, activity.getString(R.string.scene_intent)));
                options.add(new OptionDialog.OptionItem(R.attr.icon_intelligent_privatescene, activity.getString(R.string.private_scene)));
            }

            optionDialog = new OptionDialog(activity)
                    .setOptions(options)
                    .setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                            optionDialog.dismiss();
                            Intent intent;
                            // position is the index in options: 0 is switch binding, 1 scene
                            // intent, 2 private scene; 1 and 2 exist only when those entries were
                            // added.
                            switch (position) {
                                case 0: // 与当前场景相关的开关绑定
                                    SwitchBindActivity.startForSceneWithCallback(activity, sceneDetail.getSceneSerialNo(),
                                            sceneDetail.getHouseSerialNo(), sceneDetail.getSceneType(), new BaseActivity.OnActivityCallback() {
                                                @Override
                                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                                    // Only a successful binding rebinds the header, with
                                                    // the updateBindStatus payload.
                                                    if (resultCode == BaseActivity.RESULT_OK) {
                                                        notifyItemChanged(0, "updateBindStatus");
                                                    }
                                                }
                                            });
                                    break;
                                case 1: // 场景意图
                                    intent = new Intent(activity, SceneIntentListActivity.class);
                                    intent.putExtra("sceneSerialNo", sceneDetail.getSceneSerialNo());
                                    activity.startActivity(intent);
                                    break;
                                case 2: // 私有场景
                                    intent = new Intent(activity, ScenePrivateActivity.class);
                                    intent.putExtra("sceneSerialNo", sceneDetail.getSceneSerialNo());
                                    activity.startActivity(intent);
                                    break;
                            }
                        }
                    });

            // Anchored at the tapped view, shifted right by dp_10 and up by dp_4 through the
            // negative Y offset.
            new XPopup.Builder(activity)
                    .dismissOnBackPressed(true)
                    .atView(atView)
                    .offsetX(activity.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_10))
                    .offsetY(-activity.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4))
                    .asCustom(optionDialog);
        }
        optionDialog.show();
    }
}
