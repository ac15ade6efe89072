/*
 * Shows the scene task list for a private scene, with the base footer turned off and the header
 * replaced by a static layout that needs no binding. SceneTaskAdapter creates and binds every
 * other view type.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.api.entity.SceneDetailBean;
import com.veltaren.phone.R;
import com.veltaren.phone.ui.activity.EditScenePrivateActivity;
import org.jetbrains.annotations.NotNull;

public class EditScenePrivateAdapter extends SceneTaskAdapter {


    public EditScenePrivateAdapter(EditScenePrivateActivity activity, SceneDetailBean mSceneDetailBean) {
        super(activity, mSceneDetailBean);
        // Clears the base class's showFooter flag after the base constructor has run; this adapter
        // also has no footer branch in onCreateViewHolder.
        showFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeHeader) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_private_scene_top, parent, false);
            return new PrivateTopHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Holds only the inflated header view; it has no fields and nothing to bind.
     */
    public class PrivateTopHolder extends RecyclerView.ViewHolder {

        public PrivateTopHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }
}
