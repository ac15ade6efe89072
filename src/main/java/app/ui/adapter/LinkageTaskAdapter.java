/*
 * Lists the tasks of a linkage as swipeable rows with add and delete buttons behind the swipe.
 * onBindViewHolder fills each row by task type. Types 2 to 5 share bindTaskCommon and get a fixed
 * title, while type 1 is a device task resolved through the device database and can show up to
 * three formatted status values. One click listener reads the row position from view tags; it
 * opens AddTaskActivity for the add button, forwards deletes and row clicks to the
 * OnItemActionListener, or closes an open swipe menu. setTasks only stores the list, so callers
 * must notify the adapter after changing it.
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.db.manager.DeviceDbManager;
import com.veltaren.phone.glide.GlideApp;
import app.device.text.DeviceStatusFormatter;
import app.device.text.TaskHelper;
import com.hjq.widget.swipelayout.SwipeLayout;
import com.veltaren.api.entity.DeviceBean;
import com.veltaren.api.entity.LinkageBean.LinkageTask;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.AddTaskActivity;
import org.jetbrains.annotations.NotNull;
import com.hjq.widget.swipelayout.SwipeListener;
import com.hjq.widget.swipelayout.BaseSwipeAdapter;

import java.util.List;
import java.util.Map;

/**
 * 联动列表
 */
public class LinkageTaskAdapter extends BaseSwipeAdapter {
    /**
     * Backing list, read by position. A null list counts as empty in getItemCount.
     */
    private List<LinkageTask> tasks;
    /**
     * Receives delete and row clicks. It is optional, and while it is null those clicks are
     * dropped.
     */
    private OnItemActionListener listener;


    public List<LinkageTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<LinkageTask> tasks) {
        // Only replaces the reference; no refresh is triggered here.
        this.tasks = tasks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false so that the RecyclerView can add the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.linkage_task_item, parent, false);

        return new LinkageTaskViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LinkageTaskViewHolder holder = (LinkageTaskViewHolder) viewHolder;
        LinkageTask task = tasks.get(position);
        // Task types outside 1 to 5 skip all text and icon setup and only get the swipe and click
        // wiring below.
        switch (task.getTaskType()) {
            case 2:
                bindTaskCommon(holder, task);
                holder.nameText.setText(R.string.delay_interval);
                break;

            case 3:
                bindTaskCommon(holder, task);
                holder.nameText.setText(R.string.push_message);
                break;

            case 4:
                bindTaskCommon(holder, task);
                holder.nameText.setText(R.string.linkage_start_stop);
                break;

            case 5:
                bindTaskCommon(holder, task);
                holder.nameText.setText(R.string.one_key_scene);
                break;

            case 1:
                // Device tasks hide the single value line and show either the status layout or the
                // task briefing instead.
                holder.valueText.setVisibility(View.GONE);
                String serialNo = task.getDeviceSerialNo();
                // A null result means the serial number has no device in the local database. The
                // row then falls back to the task's own briefing and image.
                DeviceBean device = DeviceDbManager.getInstance(AppApplication.getInstance()).getDeviceOrNull(serialNo);
                if(device != null) {
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    // The current drawable serves as the placeholder, so the icon keeps its old
                    // image instead of going blank while the new one loads.
                    GlideApp.with(holder.icon)
                            .load(device.getOnImageUrl())
                            .placeholder(holder.icon.getDrawable())
                            .into(holder.icon);

                    String type = null;
                    String deviceType = null;
                    if (device != null) {
                        type = device.getType();
                        deviceType = device.getDeviceType();
                    }
                    Map<String, String> status = task.getDeviceStateData().getStatus();
                    // The formatter takes the type, device type and serial number together with
                    // the task's stored state map and returns display strings. Only the first
                    // three of them are shown.
                    List<String> statusFormat = DeviceStatusFormatter.formatAttributeValues(type, deviceType, status, serialNo);

                    // Example: two formatted values fill value1 and value2 and hide value3; four
                    // or more values show only the first three.
                    if (statusFormat.size() == 0) {
                        holder.value1Text.setVisibility(View.GONE);
                        holder.value2Text.setVisibility(View.GONE);
                        holder.value3Text.setVisibility(View.GONE);
                    } else if (statusFormat.size() == 1) {
                        holder.value1Text.setVisibility(View.VISIBLE);
                        holder.value1Text.setText(statusFormat.get(0));
                        holder.value2Text.setVisibility(View.GONE);
                        holder.value3Text.setVisibility(View.GONE);
                    } else if (statusFormat.size() == 2) {
                        holder.value1Text.setVisibility(View.VISIBLE);
                        holder.value1Text.setText(statusFormat.get(0));
                        holder.value2Text.setVisibility(View.VISIBLE);
                        holder.value2Text.setText(statusFormat.get(1));
                        holder.value3Text.setVisibility(View.GONE);
                    } else {
                        holder.value1Text.setVisibility(View.VISIBLE);
                        holder.value1Text.setText(statusFormat.get(0));
                        holder.value2Text.setVisibility(View.VISIBLE);
                        holder.value2Text.setText(statusFormat.get(1));
                        holder.value3Text.setVisibility(View.VISIBLE);
                        holder.value3Text.setText(statusFormat.get(2));
                    }
                    holder.nameText.setText(device.getName());
                } else {
                    holder.statusLayout.setVisibility(View.GONE);
                    holder.nameText.setText(task.getBriefing());

                    // Loaded with the application context instead of the view, so the request is
                    // not tied to this row's view lifecycle.
                    GlideApp.with(AppApplication.getInstance())
                            .load(task.getImageUrl())
                            .into(holder.icon);
                }
                break;

            default:
                break;
        }

        // While a row's swipe menu is open, its holder is kept out of recycling, so the open state
        // is not handed to another position.
        holder.swipeLayout.addSwipeListener(new SwipeListener() {
            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // Swipe菜单展开时设置为不可回收
                viewHolder.setIsRecyclable(false);
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // 关闭时设置为可回收
                viewHolder.setIsRecyclable(true);
            }
        });

        // Positions are stored in tags so the shared itemClickListener knows which row was tapped.
        // They are reset on every bind because holders are reused.
        holder.clickArea.setTag(position);
        holder.clickArea.setOnClickListener(itemClickListener);

        holder.deleteImage.setTag(position);
        holder.deleteImage.setOnClickListener(itemClickListener);

        holder.addImage.setTag(position);
        holder.addImage.setOnClickListener(itemClickListener);

        // Registers the view with the swipe helper under this position; isPositionOpen and
        // closeItem later query the helper by position.
        swipeHelper.bindView(viewHolder.itemView, position);
    }

    private void bindTaskCommon(LinkageTaskAdapter.LinkageTaskViewHolder holder, LinkageTask task) {
        // 根据状态图片
        holder.icon.setImageDrawable(TaskHelper.getTaskIcon(task.getTaskType()));
        // Visibility is set both ways because the same holder may be reused between device and
        // non-device tasks.
        holder.valueText.setVisibility(View.VISIBLE);
        holder.statusLayout.setVisibility(View.GONE);

        holder.valueText.setText(TaskHelper.buildLinkageTaskBriefing(task));
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on every clickable view having had its position tag set in onBindViewHolder.
            int position = (int)view.getTag();

            if(view.getId() == R.id.add_image) {
                // The add button opens the task editor in linkage mode with the row position, then
                // closes that row's swipe menu.
                Intent intent = new Intent(view.getContext(), AddTaskActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("type", AddTaskActivity.TYPE_LINKAGE);
                view.getContext().startActivity(intent);
                swipeHelper.closeItem(position);
            } else if(view.getId() == R.id.delete_image) {
                // 删除
                if(listener != null) {
                    listener.onDeleteClick(position);
                }
            } else if(view.getId() == R.id.ly){
                // A tap on a row whose menu is open only closes the menu. The item click reaches
                // the listener only when the row is closed.
                if(swipeHelper.isPositionOpen(position)) {
                    swipeHelper.closeItem(position);
                } else {
                    if(listener != null) {
                        listener.onItemClick(position);
                    }
                }
            }
        }
    };

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same swipe layout id is used for every position.
        return R.id.swipe_layout;
    }

    public void setOnItemActionListener(@Nullable OnItemActionListener l) {
        this.listener = l;
    }

    /**
     * Callbacks receive the positions stored in the view tags at bind time.
     */
    public interface OnItemActionListener {
        void onDeleteClick(int position);
        void onItemClick(int position);
    }


    public class LinkageTaskViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public LinearLayout seeLayout;
        public ImageView addImage;
        public ImageView deleteImage;
        public ImageView icon;
        public TextView nameText;
        public TextView valueText;
        public TextView value1Text;
        public TextView value2Text;
        public TextView value3Text;
        public LinearLayout statusLayout;
        public View clickArea;

        public LinkageTaskViewHolder(@NonNull @NotNull View item) {
            super(item);
            swipeLayout = item.findViewById(R.id.swipe_layout);

            seeLayout = item.findViewById(R.id.see_layout);

            addImage = item.findViewById(R.id.add_image);

            deleteImage = item.findViewById(R.id.delete_image);

            icon = item.findViewById(com.hjq.bar.R.id.icon);
            nameText = item.findViewById(com.hjq.widget.R.id.name);
            valueText = item.findViewById(R.id.value);
            value1Text = item.findViewById(R.id.value1);
            value2Text = item.findViewById(R.id.value2);
            value3Text = item.findViewById(R.id.value3);
            statusLayout = item.findViewById(R.id.status_ly);
            // The R.id.ly area is the row body that itemClickListener treats as the item click.
            clickArea = item.findViewById(R.id.ly);
        }
    }
}
