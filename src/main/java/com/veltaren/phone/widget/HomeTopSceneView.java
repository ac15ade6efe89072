/*
 * Shows a rounded, shadowed card on the home screen with a horizontally scrolling list of scenes,
 * chosen by type: 0 for one room's scenes, 1 for favourites, 2 for linked scenes. The constructor
 * styles the card, starts it collapsed to one pixel high and inflates the list, page indicator and
 * add button. loadScenes queries the scene database on an IO thread and passes the result to
 * showScenes on the main thread, which expands or collapses the card and records whether scenes
 * are shown. When attached to a HomeActivity, the card's top margin follows the home screen's
 * floor tabs.
 */
package com.veltaren.phone.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.veltaren.api.entity.SceneBean;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.EditSceneActivityNew;
import com.veltaren.phone.ui.activity.HomeActivity;

import app.db.manager.SceneDBManager;
import app.ui.adapter.SceneAdapter;
import com.hjq.base.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Scene strip card whose content and sizing depend on the type and room serial number given at
 * construction.
 */
public class HomeTopSceneView extends ShapeFrameLayout {
    private RecyclerView recyclerView;
    private RecycleViewIndicator indicator;
    private SceneAdapter sceneAdapter;
    private View addSceneButton;
    /**
     * Used both as the padding on every side and as the shadow size, so both are 4dp.
     */
    private int padding;
    private int defaultTopMargin;
    private int itemSpacing;
    /**
     * Scene source: 0 room, 1 favourites, 2 linked; type 1 also changes the adapter flag and the
     * empty-state handling.
     */
    private int type;
    private boolean scenesLoaded;
    private Handler handler;
    private String roomSerialNo;


    public HomeTopSceneView(Context context, int type, String roomSerialNo) {
        this(context, null, type, roomSerialNo);
    }

    public HomeTopSceneView(Context context, AttributeSet attrs, int type, String roomSerialNo) {
        this(context, attrs, 0, type, roomSerialNo);
    }

    /**
     * Starts collapsed, with height 1 and an 8dp bottom margin, until showScenes sizes it. The
     * params are StaggeredGridLayoutManager params because showScenes and onAttachedToWindow cast
     * getLayoutParams to that type.
     */
    public HomeTopSceneView(Context context, AttributeSet attrs, int defStyleAttr, int type, String roomSerialNo) {
        super(context, attrs, defStyleAttr);
        this.type = type;
        this.roomSerialNo = roomSerialNo;
        StaggeredGridLayoutManager.LayoutParams p = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
        p.height = 1;
        setLayoutParams(p);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.dp_12);
        int shadowOffsetX = getResources().getDimensionPixelSize(R.dimen.dp_1);
        int shadowOffsetY = getResources().getDimensionPixelSize(R.dimen.dp_1);
        padding = getResources().getDimensionPixelSize(R.dimen.dp_4);
        defaultTopMargin = getResources().getDimensionPixelSize(R.dimen.dp_16);

        getShapeDrawableBuilder().setShape(0);
        getShapeDrawableBuilder().setRadius(getResources().getDimensionPixelSize(R.dimen.dp_8));
        getShapeDrawableBuilder().setSolidColor(AppApplication.getInstance().getThemeColor(R.attr.shapeSolidColor));
        getShapeDrawableBuilder().setShadowColor(AppApplication.getInstance().getThemeColor(R.attr.shapeShadowColor));
        getShapeDrawableBuilder().setShadowOffsetX(shadowOffsetX);
        getShapeDrawableBuilder().setShadowOffsetY(shadowOffsetY);
        getShapeDrawableBuilder().setShadowSize(padding);
        getShapeDrawableBuilder().intoBackground();

        setPadding(padding, padding, padding, padding);
        setEnabled(false);

        setupViews();
    }

    /**
     * With attachToRoot true, inflate returns this card itself, so the lookups below search this
     * view's own children.
     */
    public void setupViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_top_scene_layout, this, true);
        recyclerView = view.findViewById(R.id.scene_recycler_view);
        indicator = view.findViewById(R.id.recycle_view_indicator);
        addSceneButton = view.findViewById(R.id.btn_add_scene);


        // Binds the indicator to the list so it can follow the list's scrolling.
        indicator.bindRecyclerView(recyclerView);
        // Width handed to the adapter: the screen width value from DisplayUtils.getScreenWidth minus two item spacings
        // and this view's horizontal padding.
        int w = DisplayUtils.getScreenWidth(getContext()) - itemSpacing - itemSpacing - getPaddingLeft() - getPaddingRight();

        // The third adapter argument is true only for favourites (type 1).
        sceneAdapter = new SceneAdapter(getContext(), w, type == 1);
        recyclerView.setAdapter(sceneAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The add button opens the scene editor with an intent that carries no extras.
        addSceneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditSceneActivityNew.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Each call runs a new query for the current type and room. The query runs on an IO thread and
     * the result is delivered on the main thread, where views can be changed. The subscription is
     * not stored, so this class never cancels it.
     */
    public void loadScenes() {
        Observable.create(new ObservableOnSubscribe<List<SceneBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SceneBean>> emitter) throws Exception {
                List<SceneBean> data = null;
                switch (type) {
                    case 0:
                        data = SceneDBManager.getInstance(getContext()).getScenesByRoom(roomSerialNo);
                        break;
                    case 1:
                        data = SceneDBManager.getInstance(getContext()).getFavouriteScenes();
                        break;
                    case 2:
                        data = SceneDBManager.getInstance(getContext()).getLinkedScenes();
                        break;
                }
                emitter.onNext(data);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SceneBean>>() {
            @Override
            public void accept(List<SceneBean> data) throws Exception {
                showScenes(data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    /**
     * A non-empty list expands the card to wrap its content and shows the list; the indicator
     * appears only with more than four scenes, so 4 scenes hide it and 5 show it. An empty or null
     * list shows the add button for favourites with normal spacing, and for other types shrinks
     * the card back to 1 pixel with no padding or bottom margin.
     */
    public void showScenes(List<SceneBean> data) {
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) getLayoutParams();
        if (data != null && data.size() > 0) {
            addSceneButton.setVisibility(GONE);
            sceneAdapter.setData(data);
            recyclerView.setVisibility(View.VISIBLE);
            if (data.size() <= 4) {
                indicator.setVisibility(GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }

            setPadding(padding, padding, padding, padding);
            p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
            p.height = StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT;
            // This flag is what hasScenes reports.
            scenesLoaded = true;
        } else {
            if (type == 1) {
                addSceneButton.setVisibility(View.VISIBLE);
                setPadding(padding, padding, padding, padding);
                p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);
                p.height = StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT;
            } else {
                p.bottomMargin = 0;
                p.height = 1;
                setPadding(0, 0, 0, 0);
            }
            sceneAdapter.setData(null);
            recyclerView.setVisibility(GONE);
            indicator.setVisibility(GONE);
            scenesLoaded = false;
        }
    }

    /**
     * Runs on every attach. With floor tabs, room cards (any type other than 1 or 2) take their
     * top margin from the fragment's room scroll offset, while favourite and linked cards keep
     * their margin; without floor tabs, every card gets the default 16dp margin.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof HomeActivity) {
            boolean hasFloor = ((HomeActivity) getContext()).getHomeFragment().hasFloorTabs();
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) getLayoutParams();
            if (hasFloor) {
                if (type != 1 && type != 2) {
                    int topMargin = ((HomeActivity) getContext()).getHomeFragment().getRoomScrollOffset();
                    if (p.topMargin != topMargin) {
                        p.topMargin = topMargin;
                    }
                }
            } else {
                p.topMargin = defaultTopMargin;
            }
        }
    }

    /**
     * True only when the last showScenes call got a non-empty list; false before any load.
     */
    public boolean hasScenes() {
        return scenesLoaded;
    }
}
