/*
 * Shows a plain list of status strings as one text row per string. Rows bind nothing else and
 * handle no clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltaren.phone.R;

import com.veltaren.phone.base.BaseListAdapter;

public final class StatusAdapter extends BaseListAdapter<String>{
    public StatusAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public StatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StatusHolder();
    }

    public final class StatusHolder extends ViewHolder {

        private final TextView statusView = findViewById(R.id.tv_status_text);
        private StatusHolder() {
            super(R.layout.status_item);
        }
        @Override
        public void onBindView(int position) {
            // Each row's text is simply the string at its position.
            statusView.setText(getItem(position));
        }
    }
}
