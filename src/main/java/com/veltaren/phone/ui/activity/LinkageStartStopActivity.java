/*
 * Lets the user choose which linkages a scene or linkage task should enable or disable, and with
 * what state. All linkages for the current house are fetched in one request into the lower list.
 * Linkages marked as checked in that adapter form the upper "set" list, which is rebuilt from the
 * lower adapter after every change. A bottom dialog sets each linkage's enabled or disabled state.
 * The right title-bar button turns the checked linkages into LinkageStartStop entries on the task
 * being edited, creating the task if needed, then opens the matching editor and finishes. Existing
 * entries are read in initData and applied once the network response arrives.
 */
package com.veltaren.phone.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.LinkageBean;
import com.veltaren.api.entity.LinkageStartStop;
import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomListDialog;

import app.scene.support.EditLinkageHolder;
import app.scene.support.SceneDetailStore;
import app.ui.adapter.LabelOptionAdapter;
import app.ui.adapter.LinkageSelectAdapter;

import com.hjq.base.BaseAdapter;
import com.hjq.http.listener.HttpCallback;
import com.hjq.shape.drawable.ShapeDrawable;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * desc   : 联动启用和禁用页面
 */
public final class LinkageStartStopActivity extends AppActivity {

    /** 默认页码 */
    private int pageIndex = 1;
    /** 每页的条目数 */
    private int pageSize = Integer.MAX_VALUE;

    /** 已经设置联动 */
    private EditText searchEdit;
    /**
     * The title and set_layout container are shown or hidden together by updateVisibility, based
     * on how many rows the set list has.
     */
    private TextView setLinkageTitle;
    private RecyclerView setRecyclerView;
    private View setLayout;
    private LinkageSelectAdapter setAdapter;

    /** 未设置联动 */
    private TextView notSetLinkageTitle;
    private RecyclerView notSetRecyclerView;
    private LinkageSelectAdapter notSetAdapter;

    /** 联动状态 */
    private BottomListDialog bottomDialog;

    /** 全部联动及搜索得到的联动列表 */
    private List<LinkageBean> allLinkages;
    /**
     * Buffers reused across searches; they are cleared rather than reallocated on each keystroke.
     */
    private List<LinkageBean> filteredSetLinkages;
    private List<LinkageBean> filteredAllLinkages;

    /** 设置联动列表数据，来自二次添加的数据 */
    private List<LinkageStartStop> linkageStartStops;

    /** 选中的联动 */
    private LinkageBean notSetLinkage;
    /** 选中的联动 */
    private LinkageBean setLinkage;
    /**
     * Tells the shared status dialog whether the chosen label applies to setLinkage (true) or
     * notSetLinkage (false).
     */
    private boolean fromSetList = false;

    /** 类型 */
    private int type;
    /** 创建联动参数 */
    private LinkageBean linkage;
    /**
     * Task in the edited linkage whose serial number matches serialNo; it stays null when a new
     * task must be created.
     */
    private LinkageBean.LinkageTask linkageTask;
    /** 创建情景属性 */
    private SceneDetailBean sceneDetail;
    /**
     * Scene task whose serial number matches serialNo; it stays null when a new task must be
     * created.
     */
    private SceneDetailBean.SceneTaskBean sceneTask;
    /**
     * Picks both the SceneDetailStore slot and which scene editor onRightClick opens (1, 3 or 4).
     */
    private int sceneType;
    /** 编辑 联动或者情景 动作的serialNo */
    private String serialNo;
    /**
     * Insertion index for a newly created task; the default of -1 means append to the end.
     */
    private int position;


    @Override
    public int getLayoutId() {
        return R.layout.activity_linkage_start_stop;
    }

    @Override
    public void initView() {
        // initData treats type 1 as a scene task and type 2 as a linkage task; other values load
        // lists but save nothing.
        type = getInt("type");
        sceneType = getInt("sceneType", 1);
        position = getInt("position", -1);

        searchEdit = findViewById(R.id.edit_search);

        setLinkageTitle = findViewById(R.id.tv_set_linkage);
        notSetLinkageTitle = findViewById(R.id.tv_not_set_linkage);

        setLayout = findViewById(R.id.set_layout);
        setRecyclerView = findViewById(R.id.set_recycler_view);
        notSetRecyclerView = findViewById(R.id.not_set_recycler_view);

        setRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        notSetRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        setAdapter = new LinkageSelectAdapter(getContext(), true, type);
        setAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                // Records the tapped row and which list it came from before the dialog opens,
                // because the dialog's click handler reads these fields.
                setLinkage = setAdapter.getData().get(position);
                fromSetList = true;
                showStatusDialog();
            }
        });
        setAdapter.setOnChildClickListener(R.id.check_view, new BaseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(RecyclerView recyclerView, View childView, int position) {
                // The item is read before it is removed from the set list. Its serial number then
                // unchecks it in the lower adapter, because getCheckedLinkages there is what later
                // rebuilds the set list and feeds onRightClick.
                LinkageBean linkageBean = setAdapter.getItem(position);
                setAdapter.getData().remove(position);
                setAdapter.notifyDataSetChanged();
                notSetAdapter.removeLinkage(linkageBean.getLinkageSerialNo());
                updateVisibility();
            }
        });
        setRecyclerView.setAdapter(setAdapter);

        notSetAdapter = new LinkageSelectAdapter(getContext(), false, type);
        notSetAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                fromSetList = false;
                notSetLinkage = notSetAdapter.getItem(position);
                showStatusDialog();
            }
        });
        notSetRecyclerView.setAdapter(notSetAdapter);

        // Filtering runs after every text change, on the full text.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = s.toString();
                filterLinkages(searchText);
            }
        });

        // The request is asynchronous, so the lists stay empty until onSucceed fills them.
        loadLinkages();
        setupBackground();
    }

    /**
     * Gives the lower list a card background: 8dp radius on all four corners, a 4dp shadow offset
     * by 1dp on both axes, and fill and shadow colours from the current theme.
     */
    private void setupBackground() {
        ShapeDrawable shapeBackground = new ShapeDrawable();
        shapeBackground.setShape(0)
                .setRadius(
                        getResources().getDimensionPixelSize(R.dimen.dp_8),
                        getResources().getDimensionPixelSize(R.dimen.dp_8),
                        getResources().getDimensionPixelSize(R.dimen.dp_8),
                        getResources().getDimensionPixelSize(R.dimen.dp_8))
                // 设置背景颜色
                .setSolidColor(AppApplication.getInstance().getThemeColor(R.attr.shapeSolidColor));
        shapeBackground.setShadowSize(getResources().getDimensionPixelSize(R.dimen.dp_4))
                //设置阴影颜色
                .setShadowColor(AppApplication.getInstance().getThemeColor(R.attr.shapeShadowColor))
                .setShadowOffsetX(getResources().getDimensionPixelSize(R.dimen.dp_1))
                .setShadowOffsetY(getResources().getDimensionPixelSize(R.dimen.dp_1));
        notSetRecyclerView.setBackground(shapeBackground);


    }

    /**
     * Empty text restores the full list and rebuilds the set list from every checked linkage.
     * Non-empty text filters both lists, but only once linkages have loaded; before that, typing
     * changes nothing.
     */
    private void filterLinkages(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            notSetAdapter.setData(allLinkages);
            List<LinkageBean> alreadyLinkages = notSetAdapter.getCheckedLinkages();
            setAdapter.setData(alreadyLinkages);
            updateVisibility();
        } else {
            if (allLinkages != null && allLinkages.size() > 0) {
                filterAllLinkages(searchText);
                filterSetLinkages(searchText);
            }
        }
    }

    private void filterAllLinkages(String searchText) {
        if (filteredAllLinkages == null) {
            filteredAllLinkages = new ArrayList<>();
        } else {
            filteredAllLinkages.clear();
        }
        for (LinkageBean linkage : allLinkages) {
            // String.contains is case-sensitive and matches substrings, so "Door" matches "Front
            // Door" but "door" does not.
            if (linkage.getName().contains(searchText)) {
                filteredAllLinkages.add(linkage);
            }
        }
        notSetAdapter.setData(filteredAllLinkages);
    }

    private void filterSetLinkages(String searchText) {
        if (filteredSetLinkages == null) {
            filteredSetLinkages = new ArrayList<>();
        } else {
            filteredSetLinkages.clear();
        }
        // The set list is filtered from the lower adapter's checked linkages, not from
        // setAdapter's current rows, so rows removed by an earlier filter can reappear.
        List<LinkageBean> filterLinkages = notSetAdapter.getCheckedLinkages();
        for (LinkageBean linkage : filterLinkages) {
            if (linkage.getName().contains(searchText)) {
                filteredSetLinkages.add(linkage);
            }
        }
        setAdapter.setData(filteredSetLinkages);
        updateVisibility();
    }

    private void loadLinkages() {
        // pageIndex 1 with pageSize Integer.MAX_VALUE asks for every linkage of the current house
        // in a single page.
        LLHttpManager.getLinkages(this, pageIndex, pageSize, AppApplication.getInstance().getCurrentHouseSerialNo(), 0, new HttpCallback<HttpData<List<LinkageBean>>>(null) {

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onSucceed(HttpData<List<LinkageBean>> result) {
                // Kept as the unfiltered source that later searches filter from.
                allLinkages = result.getData();
                notSetAdapter.setData(allLinkages);

                // Must run after the lower adapter has data, since syncStartStop marks rows among
                // the loaded linkages.
                refreshLinkageLists();

                if (notSetAdapter.getCount() > 0) notSetLinkageTitle.setVisibility(View.VISIBLE);
                else notSetLinkageTitle.setVisibility(View.GONE);

            }

            @Override
            public void onStart(Call call) {
                showWaitDialog();
            }

            @Override
            public void onEnd(Call call) {
                hideWaitDialog();
            }
        });
    }

    @Override
    public void initData() {
        // An empty serial number means no existing task is being edited, so onRightClick creates
        // one.
        serialNo = getString("serial_no");
        switch (type) {
            case 1:
                // Reads the scene being edited for this sceneType, finds the task matching
                // serialNo, and takes its saved linkage entries to pre-check the lists.
                sceneDetail = SceneDetailStore.getSceneDetail(sceneType);
                if (sceneDetail != null) {
                    List<SceneDetailBean.SceneTaskBean> sceneTasks = sceneDetail.getSceneTasks();
                    if (sceneTasks != null && sceneTasks.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                        Iterator<SceneDetailBean.SceneTaskBean> iterator = sceneTasks.iterator();
                        while (iterator.hasNext()) {
                            SceneDetailBean.SceneTaskBean task = iterator.next();
                            if (serialNo != null && serialNo.equals(task.getSceneTaskSerialNo())) {
                                sceneTask = task;
                                linkageStartStops = sceneTask.getLinkageStartStops();
                                break;
                            }
                        }
                    }
                }
                break;
            case 2:
                // Reads the linkage being edited from EditLinkageHolder and takes the saved
                // entries of the task whose serial number equals serialNo.
                linkage = EditLinkageHolder.getEditLinkage();
                if (linkage != null) {
                    List<LinkageBean.LinkageTask> tasks = linkage.getLinkageTasks();
                    if (tasks != null && tasks.size() > 0 && !TextUtils.isEmpty(serialNo)) {
                        Iterator<LinkageBean.LinkageTask> iterator = tasks.iterator();
                        while (iterator.hasNext()) {
                            LinkageBean.LinkageTask task = iterator.next();
                            if (task.getTaskSerialNo().equals(serialNo)) {
                                linkageTask = task;
                                linkageStartStops = linkageTask.getLinkageStartStop();
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 改变列表状态
     */
    private void refreshLinkageLists() {
        // When saved entries exist, they mark matching rows as checked in the lower list, and the
        // set list is built from those. Otherwise nothing is checked yet, so the right button is
        // disabled.
        if (linkageStartStops != null && linkageStartStops.size() > 0) {
            notSetAdapter.syncStartStop(linkageStartStops);
            setAdapter.setData(notSetAdapter.getCheckedLinkages());
            updateVisibility();
        } else {
            setRightEnabled(false);
        }
    }


    /**
     * The set section depends on the visible set rows, which a search may filter to zero, while
     * the right button depends on all checked linkages. So during a search the section can hide
     * while the button stays enabled.
     */
    private void updateVisibility() {
        int setCount = setAdapter.getCount();
        if (setCount > 0) {
            setLinkageTitle.setVisibility(View.VISIBLE);
            setLayout.setVisibility(View.VISIBLE);
        } else {
            setLinkageTitle.setVisibility(View.GONE);
            setLayout.setVisibility(View.GONE);
        }
        setRightEnabled(notSetAdapter.getCheckedLinkages().size() > 0);
    }

    @Override
    public void onRightClick(View view) {
        // Saving is skipped when nothing is checked, leaving the screen open.
        List<LinkageBean> linkageBeans = notSetAdapter.getCheckedLinkages();
        if (linkageBeans == null || linkageBeans.size() == 0) return;

        List<LinkageStartStop> linkageStartStops = new ArrayList<>();
        // Each entry copies the serial number, name and current disabled flag of a checked
        // linkage.
        for (LinkageBean linkageBean : linkageBeans) {
            LinkageStartStop linkageStartStop = new LinkageStartStop();
            linkageStartStop.setLinkageSerialNo(linkageBean.getLinkageSerialNo());
            linkageStartStop.setLinkageName(linkageBean.getName());
            linkageStartStop.setDisable(linkageBean.isIsDisable());
            linkageStartStops.add(linkageStartStop);
        }
        this.linkageStartStops = linkageStartStops;

        switch (type) {
            case 1:
                // A new task is created only when no existing one matched serialNo. A missing
                // scene is created and saved to the store first so the editor can find it.
                if (sceneTask == null) {
                    if (sceneDetail == null) {
                        sceneDetail = new SceneDetailBean();
                        SceneDetailStore.saveSceneDetail(sceneDetail);
                    }
                    List<SceneDetailBean.SceneTaskBean> tasks = sceneDetail.getSceneTasks();
                    if (tasks == null) {
                        tasks = new ArrayList<>();
                    }
                    // Set back even when the list already existed, so a freshly created list is
                    // attached to the scene.
                    sceneDetail.setSceneTasks(tasks);

                    sceneTask = new SceneDetailBean.SceneTaskBean();
                    sceneTask.setSceneTaskSerialNo(UUID.randomUUID().toString());
                    sceneTask.setSceneTaskType(4);
                    // A negative position appends. Otherwise List.add inserts at that index, which
                    // must lie between 0 and the list size.
                    if (position < 0) {
                        tasks.add(sceneTask);
                    } else {
                        tasks.add(position, sceneTask);
                    }
                }
                // Existing and new tasks both get the new entries, image key and name, replacing
                // anything stored before.
                sceneTask.setLinkageStartStops(linkageStartStops);
                sceneTask.setImage("icon_intelligent_linkage");
                sceneTask.setName("联动启停");

                // A sceneType outside 1, 3 and 4 opens no editor, but the task is still written
                // and the screen still finishes.
                switch (sceneType) {
                    case 1:
                        startActivity(EditSceneActivityNew.class);
                        break;
                    case 3:
                        startActivity(EditSceneIntentActivity.class);
                        break;
                    case 4:
                        startActivity(EditScenePrivateActivity.class);
                        break;
                }

                break;
            case 2:
                // Same steps as the scene branch, applied to the linkage held by
                // EditLinkageHolder.
                if (linkageTask == null) {
                    if (linkage == null) {
                        linkage = new LinkageBean();
                        EditLinkageHolder.saveEditLinkage(linkage);
                    }
                    List<LinkageBean.LinkageTask> tasks = linkage.getLinkageTasks();
                    if (tasks == null) {
                        tasks = new ArrayList<>();
                    }
                    linkage.setLinkageTasks(tasks);

                    linkageTask = new LinkageBean.LinkageTask();
                    linkageTask.setTaskSerialNo(UUID.randomUUID().toString());
                    linkageTask.setTaskType(4);
                    if (position < 0) {
                        tasks.add(linkageTask);
                    } else {
                        tasks.add(position, linkageTask);
                    }
                }
                linkageTask.setLinkageStartStop(linkageStartStops);
                linkageTask.setImageUrl("icon_intelligent_linkage");
                linkageTask.setBriefing("联动启停");

                startActivity(EditLinkageActivity.class);
                break;
        }

        // Runs for every type after the switch, including when no editor was started.
        finish();
    }

    private void setRightEnabled(boolean enabled) {
        getTitleBar().getRightView().setEnabled(enabled);
    }

    /**
     * The dialog and its adapter are built once and reused. Its click handler reads fromSetList
     * and the selected linkage at click time, so it always acts on the latest tap.
     */
    private void showStatusDialog() {
        if (bottomDialog == null) {
            bottomDialog = new BottomListDialog(this);
            LabelOptionAdapter listLabelAdapter = new LabelOptionAdapter(this);

            List<String> labels = new ArrayList<>();
            labels.add(getString(R.string.start_using));
            labels.add(getString(R.string.stop_using));
            listLabelAdapter.setData(labels);

            listLabelAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
                    // Any label other than start_using, including no selection, marks the linkage
                    // disabled.
                    String name = listLabelAdapter.getSelectedLabel();
                    if (fromSetList) {
                        if (setLinkage != null) {
                            if (getString(R.string.start_using).equals(name)) {
                                setLinkage.setIsDisable(false);
                            } else {
                                setLinkage.setIsDisable(true);
                            }
                        }

                        // The set row's object is changed in place, so a redraw is enough to show
                        // its new state.
                        setAdapter.notifyDataSetChanged();
                    } else {

                        if (notSetLinkage != null) {
                            if (getString(R.string.start_using).equals(name)) {
                                notSetLinkage.setIsDisable(false);
                            } else {
                                notSetLinkage.setIsDisable(true);
                            }
                        }

                        // Marks the linkage as checked in the lower adapter, which is what adds it
                        // to the set list.
                        notSetAdapter.addLinkage(notSetLinkage);

                        // During a search the set list is rebuilt through the filter, so a newly
                        // checked linkage shows there only if its name matches the search text.
                        if (searchEdit.getText().length() > 0) {
                            filterSetLinkages(searchEdit.getText().toString());
                        } else {
                            List<LinkageBean> alreadyLinkages = notSetAdapter.getCheckedLinkages();
                            setAdapter.setData(alreadyLinkages);
                            updateVisibility();
                        }
                    }
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.setAdapter(listLabelAdapter);

            // Registers the dialog with XPopup, with back-press dismissal and drag enabled; this
            // runs only on first creation.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(bottomDialog);
        }

        // A set-list row preselects its current state; a lower-list row starts with no label
        // selected.
        LabelOptionAdapter listLabelAdapter = (LabelOptionAdapter) bottomDialog.getAdapter();
        if (fromSetList && setLinkage != null) {
            String defaultLabel = setLinkage.isIsDisable() ? getString(R.string.stop_using) : getString(R.string.start_using);
            listLabelAdapter.selectLabel(defaultLabel);
        } else {
            listLabelAdapter.selectLabel(null);
        }
        bottomDialog.show();
    }
}
