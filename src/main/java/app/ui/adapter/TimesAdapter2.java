/*
 * Shows a swipeable timeline of time records around the present moment. setTimes merges past
 * records, one marker for the current moment and future records into allTimes in that order, and
 * tags each with a time type. Rows are drawn from allTimes, plus one trailing footer row: an
 * empty-future card when futureTimes is empty, otherwise a bottom hint. Each record row is grouped
 * by day and styled by its time type; a tap opens its linkage editor, and the swipe button asks to
 * delete it. lastTimes tracks the newest record, is used to style the final future row and is
 * recomputed after a delete.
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

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.hjq.widget.swipelayout.BaseSwipeAdapter;
import com.hjq.widget.swipelayout.SwipeLayout;
import com.hjq.widget.swipelayout.SwipeListener;
import device.storage.ThemeConfig;
import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.TimesBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.glide.GlideApp;
import app.scene.support.EditLinkageHolder;
import com.veltaren.phone.ui.activity.AddConditionActivity;
import com.veltaren.phone.ui.activity.EditLinkageActivity;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogBuilder;
import com.veltaren.phone.ui.dialog.ConfirmDialog.ConfirmDialogListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public final class TimesAdapter2 extends BaseSwipeAdapter {

    /**
     * Footer row used when futureTimes is not empty.
     */
    public class BottomHintViewHolder extends RecyclerView.ViewHolder {

        public BottomHintViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer row used when futureTimes is empty; its root view gets the shared click listener.
     */
    public class FutureEmptyViewHolder extends RecyclerView.ViewHolder {

        public FutureEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds every view of one record row. Past and future parts live in the same layout, and
     * onBindViewHolder switches their visibility by the record's time type.
     */
    public class TimesViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public View itemLayout;
        public ImageView icon;
        public ImageView deleteButton;
        public TextView dayText;
        public TextView pastHourText;
        public TextView pastActionName;
        public View dot;
        public View thisMomentFlag;
        public View daySpace;
        public TextView typeName;
        public TextView futureHourText;
        public View futureHourLayout;
        public View futureContentView;
        public View lastFutureSpace;
        public TextView futureActionName;
        public TextView timeText;
        public View futureHourTopLine;
        public View futureHourBottomLine;
        public View pastTimesLayout;
        public TimesViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            itemLayout = itemView.findViewById(R.id.item_layout);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            // The icon id is resolved through another module's R class, so the row layout must use
            // that id.
            icon = itemView.findViewById(com.hjq.bar.R.id.icon);
            dayText = itemView.findViewById(R.id.tv_time_day);
            daySpace = itemView.findViewById(R.id.day_bottom_space);
            dot = itemView.findViewById(R.id.dot);
            thisMomentFlag = itemView.findViewById(R.id.this_moment_flag);
            futureHourText = itemView.findViewById(R.id.tv_future_time_hour);
            futureHourLayout = itemView.findViewById(R.id.future_time_hour_layout);
            futureContentView = itemView.findViewById(R.id.future_content_view);
            lastFutureSpace = itemView.findViewById(R.id.last_future_content_view_space);
            typeName = itemView.findViewById(R.id.tv_type_name);
            futureActionName = itemView.findViewById(R.id.tv_future_action_name);
            futureHourTopLine = itemView.findViewById(R.id.future_hour_top_line);
            futureHourBottomLine = itemView.findViewById(R.id.future_hour_bottom_line);
            timeText = itemView.findViewById(R.id.tv_time);

            pastTimesLayout = itemView.findViewById(R.id.past_times_layout);
            pastHourText = itemView.findViewById(R.id.tv_past_time_hour);
            pastActionName = itemView.findViewById(R.id.tv_past_action_name);
        }
    }

    /**
     * Used for inflation, for starting activities and, cast to LifecycleOwner, for the HTTP calls,
     * so it must be a LifecycleOwner.
     */
    private Context context;
    /**
     * Handed to each SwipeLayout as the parent that may scroll horizontally.
     */
    private ViewGroup parentView;
    /**
     * Built on the first delete and reused for later ones.
     */
    private ConfirmDialogBuilder dialogBuilder;
    private BaseDialog dialog;
    /**
     * Time types stored on each TimesBean. TYPE_NOW and TYPE_FUTURE are also reused as view types
     * for the footer row.
     */
    private static final int TYPE_PAST = 1;
    private static final int TYPE_NOW = 2;
    private static final int TYPE_FUTURE = 3;
    private List<TimesBean> pastTimes = new ArrayList<>(); // 过去
    private List<TimesBean> futureTimes = new ArrayList<>(); // 未来
    /**
     * The newest record: the last future entry if there is one, otherwise the last past entry,
     * otherwise null. It is used to spot the final future row.
     */
    private TimesBean lastTimes;
    private List<TimesBean> allTimes = new ArrayList<>(); // 全部
    /**
     * Only the date part before the space is used, for the now marker's day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public TimesAdapter2(@NonNull Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    /**
     * Rebuilds all lists from the given data, then refreshes the list.
     */
    public void updateTimes(List<TimesBean> pastTimes, List<TimesBean> futureTimes) {
        setTimes(pastTimes, futureTimes);
        refresh();
    }

    /**
     * Prepends older records in front of both pastTimes and allTimes, keeping their given order;
     * adding [a, b] to [c] gives [a, b, c]. lastTimes is left unchanged and the adapter is not
     * notified, so the caller must refresh.
     */
    public void addPastTimes(List<TimesBean> pastTimes) {
        for (TimesBean timesBean : pastTimes) {
            timesBean.setTimeType(TYPE_PAST);
        }
        this.pastTimes.addAll(0, pastTimes);
        // 合并数据, 放在list的头部
        allTimes.addAll(0, pastTimes);
    }

    public List<TimesBean> getPastTimes() {
        return pastTimes;
    }

    public List<TimesBean> getFutureTimes() {
        return futureTimes;
    }

    /**
     * Only pastTimes and futureTimes are emptied; allTimes, which drives the rows, and lastTimes
     * keep their contents.
     */
    public void clearTimes() {
        // 清空数据
        pastTimes.clear();
        futureTimes.clear();
        // 刷新列表
        notifyDataSetChanged();
    }

    /**
     * Replaces all data, and either list may be null. lastTimes is picked from the incoming lists
     * first, then allTimes is rebuilt as past entries, one now marker and then future entries. The
     * incoming beans are added themselves, so their time type is overwritten in place.
     */
    public void setTimes(List<TimesBean> pastTimes, List<TimesBean> futureTimes) {
        this.pastTimes.clear();
        this.futureTimes.clear();
        this.allTimes.clear();
        this.lastTimes = null;
        if (futureTimes != null && futureTimes.size() > 0) {
            // 未来有数据, 取未来的最后一条是最新数据
            this.lastTimes = futureTimes.get(futureTimes.size() - 1);
        } else if (pastTimes != null && pastTimes.size() > 0) {
            this.lastTimes = pastTimes.get(pastTimes.size() - 1);
        }

        if (pastTimes != null) {
            for (int i = 0; i < pastTimes.size(); i++) {
                TimesBean timesBean = pastTimes.get(i);
                timesBean.setTimeType(TYPE_PAST);
                this.pastTimes.add(timesBean);
                this.allTimes.add(timesBean);
            }
        }
        // The now marker is added even when both lists are null, so allTimes holds at least one
        // entry after this call. The marker is given only a type and a date.
        TimesBean nowTimersBean = new TimesBean();
        // 设置类型为现在
        nowTimersBean.setTimeType(TYPE_NOW);
        Date now = new Date();
        // Formats the current moment and keeps the part before the space, the yyyy/MM/dd date,
        // which the day grouping compares with the previous row's date.
        nowTimersBean.setDate(dateFormat.format(now).split(" ")[0]);
        this.allTimes.add(nowTimersBean);
        if (futureTimes != null) {
            for (int i = 0; i < futureTimes.size(); i++) {
                TimesBean timesBean = futureTimes.get(i);
                timesBean.setTimeType(TYPE_FUTURE);
                this.futureTimes.add(timesBean);
                this.allTimes.add(timesBean);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the footer at the last position gets its own type; every record, including the now
        // marker, uses the TimesViewHolder type. Example: 2 past and 0 future records give
        // allTimes size 3 and a count of 4, so positions 0 to 2 are TYPE_PAST and position 3 is
        // TYPE_NOW, the empty-future card. With 1 future record the count is 5, and position 4 is
        // TYPE_FUTURE, the bottom hint.
        if (futureTimes.size() == 0) {
            // 未来的数据为空时, 最后位置展示未来为空的布局
            if (position == getItemCount() - 1) {
                return TYPE_NOW;
            } else {
                return TYPE_PAST;
            }
        } else {
            if (position == getItemCount() - 1) {
                return TYPE_FUTURE;
            } else {
                return TYPE_PAST;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer after all records.
        return allTimes.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return allTimes.get(position).hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types here are the footer and record types from getItemViewType, not the time
        // type stored on a bean.
        switch (viewType){
            case TYPE_NOW:
                // 创建未来为空的item
                View nowView = LayoutInflater.from(context).inflate(R.layout.item_future_empty_times, parent, false);
                // The card's root gets the shared listener, which acts by view id; its
                // add-condition branch opens AddConditionActivity.
                nowView.setOnClickListener(itemClickListener);
                return new FutureEmptyViewHolder(nowView);
            case TYPE_FUTURE:
                return new BottomHintViewHolder(LayoutInflater.from(context).inflate(R.layout.item_times_bottom_hint, parent, false));
            case TYPE_PAST:
            default:
                return new TimesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_times, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BottomHintViewHolder) {
            BottomHintViewHolder bottomHintViewHolder = (BottomHintViewHolder) holder;
            // A count of 1 means allTimes is empty and only the footer exists, so the hint is
            // hidden.
            if (getItemCount() == 1) {
                // 列表没有数据时, 隐藏底部提示
                bottomHintViewHolder.itemView.setVisibility(View.GONE);
            } else {
                bottomHintViewHolder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof TimesViewHolder) {
            TimesViewHolder timesViewHolder = (TimesViewHolder) holder;

            // The previous entry is held in a local, not in the lastTimes field. It is null at
            // position 0, so the first row always shows its day.
            TimesBean lastTimes = null;
            if (position > 0) {
                lastTimes = allTimes.get(position - 1);
            }
            final TimesBean timesBean = allTimes.get(position);
            timesViewHolder.typeName.setText(timesBean.getTitle());
            // Content sentences are joined with 、 and the trailing separator is dropped: ["A",
            // "B"] builds "A、B、" and shows "A、B". The same text goes to both the past and the
            // future label.
            if (timesBean.getContent() != null && timesBean.getContent().size() > 0) {
                StringBuilder action = new StringBuilder();
                for (String sentence : timesBean.getContent()) {
                    action.append(sentence).append("、");
                }
                timesViewHolder.futureActionName.setText(action.substring(0, action.length() - 1));
                timesViewHolder.pastActionName.setText(action.substring(0, action.length() - 1));
            }
            // 设置可以水平滑动的 ScrollView
            timesViewHolder.swipeLayout.setCanHorizontalScrollParentView(parentView);
            // Keeps the holder from being recycled while its swipe menu is open, and allows
            // recycling again once it closes, so an open row is not reused for another position.
            timesViewHolder.swipeLayout.addSwipeListener(new SwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    holder.setIsRecyclable(false);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    holder.setIsRecyclable(true);
                }
            });
            // 设置logo
            if (timesBean.getTaskType() == 3) {
                // The task type picks the icon source. Type 3 loads a remote image with an _on
                // suffix under the current theme folder. Types 1, 2 and 7 use a themed drawable
                // found by attribute name. Any other value loads the plain remote image.
                GlideApp.with(timesViewHolder.icon)
                        .load("https://cdn.example/resource/" + ThemeConfig.getThemeFolder() + timesBean.getLogo() + "_on.png")
                        .into(timesViewHolder.icon);
            } else if (timesBean.getTaskType() == 1 || timesBean.getTaskType() == 2 || timesBean.getTaskType() == 7) {
                int identifier = AppApplication.getInstance().getResourceIdByName(timesBean.getLogo(), "attr");
                timesViewHolder.icon.setImageDrawable(AppApplication.getInstance().getThemeDrawable(identifier));
            } else {
                GlideApp.with(timesViewHolder.icon)
                        .load("https://cdn.example/resource/" + ThemeConfig.getThemeFolder() + timesBean.getLogo() + ".png")
                        .into(timesViewHolder.icon);
            }
            // 设置点击事件
            timesViewHolder.itemLayout.setTag(position);
            // The position at bind time is stored as the tag, so the shared listener knows which
            // record was tapped or deleted.
            timesViewHolder.itemLayout.setOnClickListener(itemClickListener);
            timesViewHolder.deleteButton.setTag(position);
            timesViewHolder.deleteButton.setOnClickListener(itemClickListener);
            // Registers this row with the swipe helper, so isPositionOpen and closeItem can find
            // it by position.
            swipeHelper.bindView(holder.itemView, position);

            timesViewHolder.dayText.setText(timesBean.getDate());
            timesViewHolder.pastHourText.setText(timesBean.getTime());
            // Execution state 1 marks the past hour text selected, and any other value clears it,
            // so a reused holder does not keep an old state.
            if (timesBean.getExecutionState() == 1) {
                timesViewHolder.pastHourText.setSelected(true);
            } else {
                timesViewHolder.pastHourText.setSelected(false);
            }

            // Reset first because holders are reused; only the now case turns these back on.
            timesViewHolder.daySpace.setVisibility(View.GONE);
            timesViewHolder.thisMomentFlag.setVisibility(View.GONE);
            // A row on the same date as the previous row hides its day label and dot, so each day
            // is labelled once, at its first row.
            if (lastTimes != null && lastTimes.getDate().equals(timesBean.getDate())) {
                timesViewHolder.dayText.setVisibility(View.GONE);
                timesViewHolder.dot.setVisibility(View.GONE);
            } else {
                timesViewHolder.dayText.setVisibility(View.VISIBLE);
                timesViewHolder.dot.setVisibility(View.VISIBLE);
            }

            // The bean's own time type, set by setTimes or addPastTimes, decides which half of the
            // row layout shows.
            switch (timesBean.getTimeType()) {
                case TYPE_PAST:
                    // 显示历史, 不显示未来
                    timesViewHolder.pastTimesLayout.setVisibility(View.VISIBLE);
                    timesViewHolder.futureHourTopLine.setVisibility(View.GONE);
                    timesViewHolder.futureHourLayout.setVisibility(View.GONE);
                    timesViewHolder.futureHourBottomLine.setVisibility(View.GONE);
                    timesViewHolder.futureContentView.setVisibility(View.GONE);
                    timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                    break;
                case TYPE_NOW:
                    // The now marker always shows its dot, even when it shares a date with the
                    // previous row.
                    timesViewHolder.dot.setVisibility(View.VISIBLE);
                    timesViewHolder.thisMomentFlag.setVisibility(View.VISIBLE);
                    // daySpace follows the day label: it shows only when the day text was made
                    // visible above.
                    if (timesViewHolder.dayText.getVisibility() == View.VISIBLE) {
                        timesViewHolder.daySpace.setVisibility(View.VISIBLE);
                    } else {
                        timesViewHolder.daySpace.setVisibility(View.GONE);
                    }
                    // 显示时刻, 不显示历史和未来
                    timesViewHolder.pastTimesLayout.setVisibility(View.GONE);
                    // 最后一个是时刻, 不显示时刻的顶部线
                    if (position == allTimes.size() - 1) {
                        // Reached when the now marker is the last record, which happens when there
                        // are no future records.
                        timesViewHolder.futureHourTopLine.setVisibility(View.GONE);
                    } else {
                        // 设置时刻的顶部线
                        timesViewHolder.futureHourTopLine.setVisibility(View.VISIBLE);
                        ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) timesViewHolder.futureHourTopLine.getLayoutParams();
                        cl.height = timesViewHolder.futureHourTopLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);
                    }
                    timesViewHolder.futureHourLayout.setVisibility(View.GONE);
                    timesViewHolder.futureHourBottomLine.setVisibility(View.GONE);
                    timesViewHolder.futureContentView.setVisibility(View.GONE);
                    timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                    break;
                case TYPE_FUTURE:
                    // 显示未来, 不显示历史
                    timesViewHolder.pastTimesLayout.setVisibility(View.GONE);
                    // 显示未来的布局
                    timesViewHolder.futureHourTopLine.setVisibility(View.VISIBLE);
                    timesViewHolder.futureHourLayout.setVisibility(View.VISIBLE);
                    timesViewHolder.futureHourBottomLine.setVisibility(View.VISIBLE);
                    timesViewHolder.futureContentView.setVisibility(View.VISIBLE);

                    ConstraintLayout.LayoutParams topCl = (ConstraintLayout.LayoutParams) timesViewHolder.futureHourTopLine.getLayoutParams();
                    ConstraintLayout.LayoutParams bottomCl = (ConstraintLayout.LayoutParams) timesViewHolder.futureHourBottomLine.getLayoutParams();
                    ConstraintLayout.LayoutParams contentViewCl = (ConstraintLayout.LayoutParams) timesViewHolder.futureContentView.getLayoutParams();

                    // Same date and same time as the previous row means this record shares its
                    // hour slot. The hour label stays invisible to keep its space, and the content
                    // and bottom line hang from the top line, shortened to dp_4.
                    if (lastTimes != null && lastTimes.getDate().equals(timesBean.getDate())) {
                        if (lastTimes != null && lastTimes.getTime().equals(timesBean.getTime())) {
                            timesViewHolder.futureHourLayout.setVisibility(View.INVISIBLE);

                            bottomCl.topToBottom = R.id.future_hour_top_line;
                            contentViewCl.topToBottom = R.id.future_hour_top_line;
                            topCl.height = timesViewHolder.futureHourTopLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_4);

                            // this.lastTimes is the field holding the newest record, not the local
                            // previous entry. A matching date and time marks this as the final
                            // row, so its top line is hidden and its bottom line removed.
                            if (this.lastTimes.getDate().equals(timesBean.getDate())
                                    && this.lastTimes.getTime().equals(timesBean.getTime())) {
                                // 最后1个, 隐藏底部线和底部空白布局
                                timesViewHolder.futureHourTopLine.setVisibility(View.INVISIBLE);
                                timesViewHolder.futureHourBottomLine.setVisibility(View.GONE);
                                timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                            } else {
                                // lastFutureSpace ends GONE on both paths, as it does in every
                                // future branch.
                                timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                            }
                        } else {
                            // A new hour within the same day: the hour label shows this record's
                            // time, and the content is aligned to its top.
                            timesViewHolder.futureHourLayout.setVisibility(View.VISIBLE);
                            timesViewHolder.futureHourText.setText(timesBean.getTime());

                            bottomCl.topToBottom = R.id.future_time_hour_layout;
                            contentViewCl.topToBottom = -1; // ConstraintLayout.LayoutParams.UNSET
                            contentViewCl.topToTop = R.id.future_time_hour_layout;
                            topCl.height = timesViewHolder.futureHourTopLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);

                            if (this.lastTimes.getDate().equals(timesBean.getDate())
                                    && this.lastTimes.getTime().equals(timesBean.getTime())) {
                                // 最后1个, 隐藏底部线和底部空白布局
                                timesViewHolder.futureHourBottomLine.setVisibility(View.GONE);
                                timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                            } else {
                                timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A new day is laid out like a new hour; the day label was already shown
                        // above by the grouping check.
                        timesViewHolder.futureHourLayout.setVisibility(View.VISIBLE);
                        timesViewHolder.futureHourText.setText(timesBean.getTime());

                        bottomCl.topToBottom = R.id.future_time_hour_layout;
                        contentViewCl.topToBottom = -1; // ConstraintLayout.LayoutParams.UNSET
                        contentViewCl.topToTop = R.id.future_time_hour_layout;
                        topCl.height = timesViewHolder.futureHourTopLine.getResources().getDimensionPixelSize(com.hjq.base.R.dimen.dp_13);

                        if (this.lastTimes.getDate().equals(timesBean.getDate())
                                && this.lastTimes.getTime().equals(timesBean.getTime())) {
                            // 最后1个, 隐藏底部线和底部空白布局
                            timesViewHolder.futureHourBottomLine.setVisibility(View.GONE);
                            timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                        } else {
                            timesViewHolder.lastFutureSpace.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same swipe layout id is used for every position.
        return R.id.swipe_layout;
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////// ***** 逻辑方法 ***** ///////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the empty-future card, the row body and the delete button, told
            // apart by view id.
            int id = v.getId();
            if (id == R.id.btn_add_times) {
                // 添加条件
                Intent intent = new Intent(context, AddConditionActivity.class);
                intent.putExtra("type", AddConditionActivity.TYPE_WITH_SCENE);
                context.startActivity(intent);
            } else if (id == R.id.btn_delete) {
                // The position comes from the tag set in onBindViewHolder.
                int position = (int) v.getTag();
                showDeleteConfirm(position);
            } else if (id == R.id.item_layout) {
                int position = (int) v.getTag();
                // A tap on an open row only closes its swipe menu. A tap on a closed row opens the
                // editor, but only when the record has an execution serial number.
                if (swipeHelper.isPositionOpen(position)) {
                    swipeHelper.closeItem(position);
                } else {
                    // 跳转到编辑联动
                    TimesBean timesBean = allTimes.get(position);
                    String linkageSerialNo = timesBean.getExecutionSerialNo();
                    if (!TextUtils.isEmpty(linkageSerialNo)) {
                        openLinkageEditor(linkageSerialNo);
                    }
                }
            }
        }

    };

    private void openLinkageEditor(String linkageSerialNo) {
        // The context is cast to LifecycleOwner for the request, so the adapter must be built with
        // a lifecycle-aware context such as an activity.
        LLHttpManager.getLinkage((LifecycleOwner) context, linkageSerialNo,
                new HttpCallback<HttpData<LinkageBean>>(null) {
                    @Override
                    public void onSucceed(HttpData<LinkageBean> result) {
                        // 跳转到编辑联动
                        LinkageBean linkageBean = result.getData();
                        // The fetched linkage is stored in the shared holder before the editor
                        // activity starts, so the editor can read it from there.
                        EditLinkageHolder.saveEditLinkage(linkageBean);
                        Intent intent = new Intent(context, EditLinkageActivity.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    // The empty body means the base start handling does not run for this request.
                    @Override
                    public void onStart(Call call) {
                    }

                    @Override
                    public void onEnd(Call call) {
                        super.onEnd(call);
                    }
                });
    }

    private void showDeleteConfirm(final int position) {
        // The builder and dialog are created once. The builder is kept alongside the dialog
        // because the listener and message are set through it on every call.
        if (dialog == null) {
            dialogBuilder = new ConfirmDialogBuilder(context);
            dialog = dialogBuilder.create();
        }
        // The listener is replaced on each call, so it captures the position just tapped.
        dialogBuilder.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel(BaseDialog dialog) {
                dialogBuilder.dismiss();
            }

            @Override
            public void onConfirm(BaseDialog dialog) {
                // The dialog is dismissed before the delete is sent. The record's serial number is
                // read from allTimes, using the position captured when the dialog opened.
                dialogBuilder.dismiss();
                // 删除时间记录
                LLHttpManager.deleteTimeRecord((LifecycleOwner) context,
                        allTimes.get(position).getTimeRecordSerialNo(),
                        new HttpCallback<HttpData<Void>>(null) {
                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                super.onSucceed(result);
                                ToastUtils.show(R.string.delete_success);
                                // The record is removed from every list and lastTimes is worked
                                // out again.
                                TimesBean removed = allTimes.remove(position);
                                pastTimes.remove(removed);
                                futureTimes.remove(removed);
                                if (removed == lastTimes) {
                                    // Recomputed with the same priority as setTimes: the newest
                                    // future entry, then the newest past entry, then null.
                                    if (!futureTimes.isEmpty()) {
                                        lastTimes = futureTimes.get(futureTimes.size() - 1);
                                    } else if (!pastTimes.isEmpty()) {
                                        lastTimes = pastTimes.get(pastTimes.size() - 1);
                                    } else {
                                        lastTimes = null;
                                    }
                                }
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                            }

                            @Override
                            public void onStart(Call call) {
                                // The wait dialog is shown and hidden only when the context is an
                                // AppActivity; otherwise the request runs without it.
                                if (context instanceof AppActivity) {
                                    AppActivity activity = (AppActivity) context;
                                    activity.showWaitDialog();
                                }
                            }

                            @Override
                            public void onEnd(Call call) {
                                if (context instanceof AppActivity) {
                                    AppActivity activity = (AppActivity) context;
                                    activity.hideWaitDialog();
                                }
                            }
                        });
            }
        });
        // The message is set right before show because the dialog is reused across deletes.
        dialogBuilder.setMessage(context.getString(R.string.delete_time_hint));
        dialog.show();
    }


}
