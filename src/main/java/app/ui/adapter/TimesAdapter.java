/*
 * Shows a timeline of time records split into past and future around a generated marker row for
 * the present, followed by one extra footer row. setTimes fills allTimes; buildTimeline copies it
 * into times, tags each record as past or future by parsing its date-time, and inserts the marker
 * at the first future position. onBindViewHolder draws each row from its type and the row above
 * it. Rows swipe open to a delete button that confirms, calls the server and rebuilds; tapping a
 * row fetches its linkage and opens the editor.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.swipelayout.SwipeLayout;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.TimesBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import com.veltaren.phone.ui.activity.EditLinkageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import device.storage.ThemeConfig;
import app.scene.support.EditLinkageHolder;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.phone.ui.dialog.ConfirmDialog;
import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.swipelayout.SwipeListener;
import com.hjq.widget.swipelayout.BaseSwipeAdapter;

public final class TimesAdapter extends BaseSwipeAdapter {
    /**
     * View types: ordinary rows, the footer used when no record lies ahead, and the footer used
     * otherwise.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = TYPE_ITEM + 1;
    private static final int TYPE_BOTTOM = TYPE_EMPTY + 1;

    /**
     * Last record of allTimes, taken before the marker is inserted; future rows compare against it
     * to end the vertical line at the final record.
     */
    private TimesBean lastTime;
    private Context context;
    private ViewGroup parentView;
    /**
     * times is what is displayed, allTimes plus the marker row; allTimes holds only the records
     * given to setTimes, less deleted ones.
     */
    private List<TimesBean> times = new ArrayList<>();
    private List<TimesBean> allTimes = new ArrayList<>();
    /**
     * displayFormat only stamps the marker row with today's date; parseFormat reads each record's
     * date-time, which must include seconds.
     */
    private SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Index of the marker row in times after buildTimeline; it is the last index when no record
     * lies ahead.
     */
    private int firstFutureIndex;

    private BaseDialog dialog;
    private ConfirmDialog.ConfirmDialogBuilder dialogBuilder;

    public TimesAdapter(@NonNull Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    /**
     * Copies the elements, so later changes to the caller's list don't alter the adapter's lists.
     */
    public void setTimes(List<TimesBean> times) {
        allTimes.clear();
        allTimes.addAll(times);
        this.times.clear();
        this.times.addAll(allTimes);
        refresh();
    }

    public List<TimesBean> getAllTimes() {
        return allTimes;
    }

    public List<TimesBean> getTimes() {
        return times;
    }


    /**
     * Empties only the displayed list; allTimes is kept and a later refresh rebuilds the timeline
     * from it.
     */
    public void clearTimes() {
        if (this.times == null || this.times.size() == 0) {
            return;
        }
        this.times.clear();
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        buildTimeline();
        super.refresh();
    }

    /**
     * 构建时间线生成的数据
     */
    public void buildTimeline() {
        Date nowDate = new Date();
        // Starting again from allTimes drops the marker row inserted by the previous build.
        this.times.clear();
        this.times.addAll(allTimes);
        // 设置尾部时间
        if (times.size() > 0) {
            lastTime = times.get(times.size() - 1);
        }
        firstFutureIndex = -1;
        for (int i = 0; i < this.times.size(); i++) {
            TimesBean times = this.times.get(i);
            try {
                // A record whose date-time can't be parsed keeps its previous time type and is
                // never chosen as the first future index.
                Date itemDate = parseFormat.parse(times.getDateTime());
                // Type 1 marks past records and 3 future ones; the marker row gets 2. The type is
                // set on the shared beans, so allTimes sees it too.
                if (itemDate.before(nowDate)) {
                    times.setTimeType(1);
                } else {
                    // 记录第一个未来的数据位置
                    if (firstFutureIndex == -1) {
                        firstFutureIndex = i;
                    }
                    times.setTimeType(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TimesBean future = new TimesBean();
        future.setTimeType(2);
        // Splitting at the space keeps only the yyyy/MM/dd part, so the marker has a date but no
        // time.
        future.setDate(displayFormat.format(nowDate).split(" ")[0]);
        // Example: with four records where only the third lies ahead, the marker goes to index 2
        // and times grows to five; with no future record it is appended at the end.
        firstFutureIndex = firstFutureIndex == -1 ? times.size() : firstFutureIndex;
        this.times.add(firstFutureIndex, future);
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount adds one footer after times, so the last position never maps to an entry of
        // times. The empty footer is used when the marker is the last entry: three past records
        // plus the marker give a count of 5, and position 4 is TYPE_EMPTY.
        if (firstFutureIndex == times.size() - 1 && position == getItemCount() - 1) {
            return TYPE_EMPTY;
        } else if (position == getItemCount() - 1) {
            return TYPE_BOTTOM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row.
        return times == null ? 0 : times.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BOTTOM:
                return new BottomHintViewHolder(LayoutInflater.from(context).inflate(R.layout.item_times_bottom_hint, parent, false));
            case TYPE_EMPTY:
                // The shared listener dispatches on view id; its btn_add_times case opens
                // AddConditionActivity.
                View emptyView = LayoutInflater.from(context).inflate(R.layout.item_future_empty_times, parent, false);
                emptyView.setOnClickListener(clickListener);
                return new EmptyViewHolder(emptyView);
            // Unknown types fall through to an ordinary row.
            default:
            case TYPE_ITEM:
                return new TimesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_times, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BottomHintViewHolder) {
            BottomHintViewHolder holder = (BottomHintViewHolder) viewHolder;
            // A count of 1 means times is empty, as after clearTimes, so the footer is hidden.
            if (getItemCount() == 1) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder instanceof TimesViewHolder) {
            TimesViewHolder holder = (TimesViewHolder) viewHolder;
            TimesBean lastItem = null;
            // The previous entry decides whether the date, and for future rows the hour, is shown
            // again.
            if (position > 0) {
                // 取上一条数据用于比较
                lastItem = times.get(position - 1);
            }
            TimesBean item = times.get(position);
            holder.typeNameText.setText(item.getTitle());
            if (item.getContent() != null && item.getContent().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String string : item.getContent()) {
                    sb.append(string).append("、");
                }
                // Each name is followed by 、, so dropping the last character removes the trailing
                // separator: [a, b] becomes a、b. With no content these texts are not touched.
                holder.actionNameText.setText(sb.substring(0, sb.length() - 1));
                holder.pastActionText.setText(sb.substring(0, sb.length() - 1));
            }
            holder.swipeLayout.setCanHorizontalScrollParentView(parentView);
            // While a row is swiped open it is kept out of recycling so its open state isn't
            // carried over to another item; closing allows recycling again.
            holder.swipeLayout.addSwipeListener(new SwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    viewHolder.setIsRecyclable(false);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    viewHolder.setIsRecyclable(true);
                }
            });
            // Task type 3 loads a remote icon with an _on suffix, types 1, 2 and 7 use a themed
            // drawable found by treating the logo as an attribute name, and others load the plain
            // remote icon; remote paths include the current theme folder.
            if (item.getTaskType() == 3) {
                GlideApp.with(holder.iconImage)
                        .load("https://cdn.example/resource/" + ThemeConfig.getThemeFolder() + item.getLogo() + "_on.png")
                        .into(holder.iconImage);
            } else if (item.getTaskType() == 1 || item.getTaskType() == 2 || item.getTaskType() == 7) {
                int resourceIdByName = AppApplication.getInstance().getResourceIdByName(item.getLogo(), "attr");
                holder.iconImage.setImageDrawable(AppApplication.getInstance().getThemeDrawable(resourceIdByName));
            } else {
                GlideApp.with(holder.iconImage)
                        .load("https://cdn.example/resource/" + ThemeConfig.getThemeFolder() + item.getLogo() + ".png")
                        .into(holder.iconImage);
            }
            // The adapter position is stored as a tag and read back by clickListener to find the
            // record and to query the swipe helper.
            holder.itemLayout.setTag(position);
            holder.itemLayout.setOnClickListener(clickListener);
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(clickListener);
            swipeHelper.bindView(viewHolder.itemView, position);

            holder.dayText.setText(item.getDate());
            holder.pastHourText.setText(item.getTime());
            // Execution state 1 shows the past hour label in its selected state.
            if (item.getExecutionState() == 1) {
                holder.pastHourText.setSelected(true);
            } else {
                holder.pastHourText.setSelected(false);
            }

            // Reset here because only the marker case turns these on, and this holder may have
            // shown a marker before.
            holder.dayBottomSpace.setVisibility(View.GONE);
            holder.nowFlag.setVisibility(View.GONE);
            // 与上一条是同一天时不显示日期
            if (lastItem != null && lastItem.getDate().equals(item.getDate())) {
                // Rows sharing the date of the row above drop the date and dot, grouping a day's
                // records under one heading.
                holder.dayText.setVisibility(View.GONE);
                holder.dot.setVisibility(View.GONE);
            } else {
                holder.dayText.setVisibility(View.VISIBLE);
                holder.dot.setVisibility(View.VISIBLE);
            }
            // Each case sets every section's visibility itself because holders are reused across
            // past, marker and future rows.
            switch (item.getTimeType()) {
                // 到未来的时间点
                case 3: {
                    holder.pastLayout.setVisibility(View.GONE);
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.futureHourLayout.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    holder.futureContentView.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams topLayoutParam = (ConstraintLayout.LayoutParams) holder.topLine.getLayoutParams();
                    ConstraintLayout.LayoutParams bottomLayoutParam = (ConstraintLayout.LayoutParams) holder.bottomLine.getLayoutParams();
                    ConstraintLayout.LayoutParams contentLayoutParam = (ConstraintLayout.LayoutParams) holder.futureContentView.getLayoutParams();
                    // 处理连续多条设置在同一个时间
                    if (lastItem != null && lastItem.getDate().equals(item.getDate()) && lastItem != null &&
                            lastItem.getTime().equals(item.getTime())) {
                        // Consecutive future records at the same date and time share one hour
                        // label: it is made INVISIBLE, the bottom line and content hang from the
                        // top line, and the top line shrinks to dp_4.
                        holder.futureHourLayout.setVisibility(View.INVISIBLE);
                        bottomLayoutParam.topToBottom = R.id.future_hour_top_line;
                        contentLayoutParam.topToBottom = R.id.future_hour_top_line;
                        topLayoutParam.height = holder.topLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4);
                        // 最后一个选项要露出至底
                        if (lastTime.getDate().equals(item.getDate()) && lastTime.getTime().equals(item.getTime())) {
                            // Matching lastTime by date and time finds the final record, where the
                            // lines are dropped so the timeline stops there.
                            holder.topLine.setVisibility(View.INVISIBLE);
                            holder.bottomLine.setVisibility(View.GONE);
                            holder.lastFutureSpace.setVisibility(View.GONE);
                        } else {
                            holder.lastFutureSpace.setVisibility(View.GONE);
                        }
                    } else {
                        // A new hour: show its label and hang the content from the hour layout's
                        // top; topToBottom is set to -1, ConstraintLayout's unset value, so the
                        // two vertical constraints don't both apply.
                        holder.futureHourLayout.setVisibility(View.VISIBLE);
                        holder.futureHourText.setText(item.getTime());
                        bottomLayoutParam.topToBottom = R.id.future_time_hour_layout;
                        contentLayoutParam.topToBottom = -1;
                        contentLayoutParam.topToTop = R.id.future_time_hour_layout;
                        topLayoutParam.height = holder.topLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
                        // 最后一个选项要露出至底
                        if (lastTime.getDate().equals(item.getDate()) && lastTime.getTime().equals(item.getTime())) {
                            // Final record: no bottom line below it.
                            holder.bottomLine.setVisibility(View.GONE);
                            holder.lastFutureSpace.setVisibility(View.GONE);
                        } else {
                            holder.lastFutureSpace.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // 到现在
                case 2:
                    // The marker always shows its dot and now flag, and adds the space under the
                    // date only when the date is shown.
                    holder.dot.setVisibility(View.VISIBLE);
                    holder.nowFlag.setVisibility(View.VISIBLE);
                    if (holder.dayText.getVisibility() == View.VISIBLE) {
                        holder.dayBottomSpace.setVisibility(View.VISIBLE);
                    } else {
                        holder.dayBottomSpace.setVisibility(View.GONE);
                    }
                    holder.pastLayout.setVisibility(View.GONE);
                    // 最后一条数据时隐藏上方横线
                    if (position == times.size() - 1) {
                        // The marker at the last index means no future record follows, so no line
                        // is drawn toward one.
                        holder.topLine.setVisibility(View.GONE);
                    } else {
                        holder.topLine.setVisibility(View.VISIBLE);
                        ConstraintLayout.LayoutParams topLayoutParam = (ConstraintLayout.LayoutParams) holder.topLine.getLayoutParams();
                        topLayoutParam.height = holder.topLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
                    }
                    // 隐藏其它内容
                    holder.futureHourLayout.setVisibility(View.GONE);
                    holder.bottomLine.setVisibility(View.GONE);
                    holder.futureContentView.setVisibility(View.GONE);
                    holder.lastFutureSpace.setVisibility(View.GONE);
                    break;
                // 过去的时间点
                case 1:
                    // Past records use only the past layout; its hour and action texts were filled
                    // earlier in this method.
                    holder.pastLayout.setVisibility(View.VISIBLE);
                    holder.topLine.setVisibility(View.GONE);
                    holder.futureHourLayout.setVisibility(View.GONE);
                    holder.bottomLine.setVisibility(View.GONE);
                    holder.futureContentView.setVisibility(View.GONE);
                    holder.lastFutureSpace.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * Caches every view of an item_times row; the past and future sections live in one layout and
     * onBindViewHolder switches between them.
     */
    public class TimesViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;

        public View itemLayout;
        public ImageView deleteButton;
        public ImageView iconImage;
        public TextView dayText;
        public View dayBottomSpace;
        public View dot;
        public View nowFlag;
        public TextView futureHourText;
        public View futureHourLayout;
        public View futureContentView;
        public View lastFutureSpace;
        public TextView typeNameText;
        public TextView actionNameText;
        public View topLine;
        public View bottomLine;
        public TextView timeText;
        public View pastLayout;
        public TextView pastHourText;
        public TextView pastActionText;


        public TimesViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            itemLayout = itemView.findViewById(R.id.item_layout);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            iconImage = itemView.findViewById(com.hjq.bar.R.id.icon);
            dayText = itemView.findViewById(R.id.tv_time_day);
            dayBottomSpace = itemView.findViewById(R.id.day_bottom_space);
            dot = itemView.findViewById(R.id.dot);
            nowFlag = itemView.findViewById(R.id.this_moment_flag);
            futureHourText = itemView.findViewById(R.id.tv_future_time_hour);
            futureHourLayout = itemView.findViewById(R.id.future_time_hour_layout);
            futureContentView = itemView.findViewById(R.id.future_content_view);
            lastFutureSpace = itemView.findViewById(R.id.last_future_content_view_space);
            typeNameText = itemView.findViewById(R.id.tv_type_name);
            actionNameText = itemView.findViewById(R.id.tv_future_action_name);
            topLine = itemView.findViewById(R.id.future_hour_top_line);
            bottomLine = itemView.findViewById(R.id.future_hour_bottom_line);
            timeText = itemView.findViewById(R.id.tv_time);
            pastLayout = itemView.findViewById(R.id.past_times_layout);
            pastHourText = itemView.findViewById(R.id.tv_past_time_hour);
            pastActionText = itemView.findViewById(R.id.tv_past_action_name);
        }
    }

    /**
     * Footer used when no record lies ahead; nothing is bound to it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer used when future records exist; hidden when times is empty.
     */
    public class BottomHintViewHolder extends RecyclerView.ViewHolder {

        public BottomHintViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 点击监听器
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Delete and row taps take their position from the tag set during binding.
            switch (v.getId()) {
                case R.id.btn_delete:
                    int position = (int) v.getTag();
                    showDeleteDialog(position);
                    break;
                case R.id.item_layout:
                    position = (int) v.getTag();
                    // Tapping a row that is swiped open only closes it.
                    if (swipeHelper.isPositionOpen(position)) {
                        swipeHelper.closeItem(position);
                    } else {
                        TimesBean bean = times.get(position);
                        // Records without an execution serial number don't open the editor.
                        if (!TextUtils.isEmpty(bean.getExecutionSerialNo())) {
                            openLinkageEditor(bean.getExecutionSerialNo());
                        }
                    }
                    break;

                case R.id.btn_add_times:
                    Intent addConditionIntent = new Intent(context, AddConditionActivity.class);
                    addConditionIntent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                    context.startActivity(addConditionIntent);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The swipe helper finds each row's SwipeLayout by this id.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }


    /**
     * Ids come from the record's hashCode.
     */
    @Override
    public long getItemId(int position) {
        return times.get(position).hashCode();
    }


    private void openLinkageEditor(String serialNo) {
        // The context must be a LifecycleOwner for this cast to succeed.
        LLHttpManager.getLinkage(((LifecycleOwner) context), serialNo, new HttpCallback<HttpData<LinkageBean>>(null) {
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<LinkageBean> data) {
                LinkageBean bean = data.getData();
                // The bean is handed over through EditLinkageHolder, not the Intent, which carries
                // no extras.
                EditLinkageHolder.saveEditLinkage(bean);
                Intent intent = new Intent(context, EditLinkageActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                super.onEnd(call);
            }
        });
    }

    private void showDeleteDialog(int position) {
        // The dialog and its builder are made once and reused; the listener is replaced on every
        // call so confirm deletes the position of the latest tap.
        if (dialog == null) {
            dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(context);
            dialog = dialogBuilder.create();
        }
        dialogBuilder.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                dialogBuilder.dismiss();
                // The dialog is dismissed before the delete request starts.
                deleteItem(position);
            }
        });
        dialogBuilder.setMessage(context.getString(R.string.delete_time_hint));
        dialog.show();
    }

    private void deleteItem(int position) {
        // The record is looked up when the request is built; the context must be a LifecycleOwner
        // for the cast.
        LLHttpManager.deleteTimeRecord(((LifecycleOwner) context), times.get(position).getTimeRecordSerialNo(), new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onStart(Call call) {
                // The wait dialog only appears for AppActivity contexts.
                if (context instanceof AppActivity) {
                    ((AppActivity) context).showWaitDialog();
                }
            }

            @Override
            public void onSucceed(HttpData<Void> data) {
                super.onSucceed(data);
                ToastUtils.show(R.string.delete_success);
                // Removes the row at the position captured earlier, even if the list changed while
                // the request was running. The record is also removed from allTimes and the
                // timeline is rebuilt.
                allTimes.remove(times.remove(position));
                buildTimeline();
                notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onEnd(Call call) {
                // Hides the wait dialog shown in onStart.
                if (context instanceof AppActivity) {
                    ((AppActivity) context).hideWaitDialog();
                }
            }
        });
    }
}
