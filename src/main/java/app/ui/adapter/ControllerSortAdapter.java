/*
 * Renders one card per category. Each list item is a map whose key is the category label and whose
 * value is a SparseArray: key 0 holds the normal controllers and key 1 the stopped ones. Each
 * holder feeds the two lists into nested three-column ControllerSubAdapter grids, creating each
 * grid's adapter once and afterwards only swapping its data. The stopped section is hidden when
 * its list is null or empty. Otherwise one shared click listener on its switch expands or
 * collapses it.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.ControllerBean;
import com.veltaren.phone.R;

import java.util.List;
import java.util.Map;

import com.veltaren.phone.base.BaseListAdapter;

/**
 *    desc   : 智能中控分类适配器
 */
public final class ControllerSortAdapter extends BaseListAdapter<Map<String, SparseArray<List<ControllerBean>>>> {

    /**
     * Shared by every holder. The switch's tag must already hold the stopped-controller
     * RecyclerView, which the holder constructor sets before registering this listener. Selected
     * means expanded, so a first click shows the list and a second hides it with GONE, freeing its
     * space.
     */
    private View.OnClickListener expandListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());

            View stopRecyclerView = (View) v.getTag();
            if(v.isSelected()){
                stopRecyclerView.setVisibility(View.VISIBLE);
            }else{
                stopRecyclerView.setVisibility(View.GONE);
            }
        }
    };

    public ControllerSortAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ControllerSortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ControllerSortHolder();
    }



    @Override
    public long getItemId(int position) {
        // Equal maps give equal hash codes and therefore the same id.
        return getData().get(position).hashCode();
    }


    public final class ControllerSortHolder extends ViewHolder {

        private final TextView categoryText = findViewById(R.id.tv_category);

        private final RecyclerView normalRecycler = findViewById(R.id.normal_recycler_view);

        private final View stopLayout = findViewById(R.id.stop_controller_layout);

        private final View stopSwitch = findViewById(R.id.btn_switch_stop_controller);

        private final RecyclerView stopRecycler = findViewById(R.id.stop_recycler_view);

        private ControllerSortHolder() {
            super(R.layout.item_controller_sort);

            stopSwitch.setTag(stopRecycler);
            stopSwitch.setOnClickListener(expandListener);
        }

        @Override
        public void onBindView(int position) {
            Map<String, SparseArray<List<ControllerBean>>> item = getItem(position);

            String type = null;

            SparseArray<List<ControllerBean>> map = null;

            // Keeps the last entry visited; with a single-entry map this is its one key and value.
            // An empty map leaves type and map null, so the label is cleared and both lists stay
            // null.
            for (String sortValue : item.keySet()) {
                type = sortValue;
                map = item.get(sortValue);
            }

            categoryText.setText(type);

            List<ControllerBean> normalList = null;
            List<ControllerBean> stopList = null;
            if (map != null) {
                normalList = map.get(0);
                stopList =  map.get(1);

            }

            ControllerSubAdapter smartControllerSubAdapter = (ControllerSubAdapter) normalRecycler.getAdapter();
            // A recycled holder already has its adapter, so the adapter and the three-column
            // layout are set up only on the first bind.
            if (smartControllerSubAdapter == null) {
                smartControllerSubAdapter = new ControllerSubAdapter(getContext());
                normalRecycler.setAdapter(smartControllerSubAdapter);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                normalRecycler.setLayoutManager(layoutManager);
            }

            smartControllerSubAdapter.setData(normalList);



            // With no stopped controllers the whole section, switch included, is hidden, and the
            // stopped grid keeps whatever data an earlier bind gave it.
            if(stopList==null||stopList.size()==0){
                stopLayout.setVisibility(View.GONE);
            }else{
                stopLayout.setVisibility(View.VISIBLE);

                ControllerSubAdapter stopSmartControllerSubAdapter = (ControllerSubAdapter) stopRecycler.getAdapter();
                if (stopSmartControllerSubAdapter == null) {
                    stopSmartControllerSubAdapter = new ControllerSubAdapter(getContext());
                    stopRecycler.setAdapter(stopSmartControllerSubAdapter);
                    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    stopRecycler.setLayoutManager(layoutManager);
                }

                stopSmartControllerSubAdapter.setData(stopList);
            }

        }
    }
}
