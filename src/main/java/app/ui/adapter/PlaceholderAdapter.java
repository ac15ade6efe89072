/*
 * Shows ten rows of a fixed layout with nothing bound to them: the row count ignores the data, and
 * binding does nothing.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;
import com.hjq.base.BaseAdapter;

public final class PlaceholderAdapter extends BaseListAdapter<String> {


    public PlaceholderAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public PlaceholderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlaceholderViewHolder();
    }

    @Override
    public int getItemCount() {
        // Because the count is fixed, setting data never changes how many rows appear.
        return 10;
    }

    public final class PlaceholderViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private PlaceholderViewHolder() {
            super(R.layout.copy_item);
        }

        @Override
        public void onBindView(int position) {

        }
    }
}
