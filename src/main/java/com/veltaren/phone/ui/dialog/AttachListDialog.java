/*
 * Shows an attached popup that hosts a vertical RecyclerView filled by a caller-supplied adapter.
 * The adapter can be set before or after onCreate, and whichever runs second attaches it. After
 * the popup shows, a delayed step gives the list a 4dp scrollbar and scrolls it one pixel down.
 * beforeDismiss reverses both.
 */
package com.veltaren.phone.ui.dialog;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltaren.phone.R;
import com.lxj.xpopup.core.AttachPopupView;

public class AttachListDialog extends AttachPopupView {

    private DialogClickListener dialogClickListener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private Handler handler;

    public AttachListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_attach_recycler_view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * recyclerView is null until onCreate, so an adapter set earlier is stored and attached there.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    /**
     * Scrolls to a neighbour of a removed row: one above it when the first visible row is at or
     * after that position, otherwise one below it. With first visible 5 and deleted 3 it goes to
     * 2. With first visible 0, deleted 3 and 10 items it goes to 4. With deleted 9 it clamps 10 to
     * 9.
     */
    public void smoothScrollNear(int deletedPosition) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItem = layoutManager.findFirstVisibleItemPosition();

            int last = 0;
            if (firstItem >= deletedPosition) {
                last = deletedPosition - 1;
                last = last < 0 ? 0 : last;
            } else {
                last = deletedPosition + 1;
                last = last > adapter.getItemCount() - 1 ? adapter.getItemCount() - 1 : last;
            }

            recyclerView.smoothScrollToPosition(last);
        }
    }

    @Override
    public int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    public int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    public int getPopupWidth() {
        return 0;
    }

    @Override
    public int getPopupHeight() {
        return 0;
    }

    @Override
    public void doAfterShow() {
        super.doAfterShow();
        // The handler is created lazily on the thread that calls doAfterShow and is reused on
        // later shows.
        if (handler == null) {
            handler = new Handler();
        }
        // The 300ms delay runs after the show completes. beforeDismiss undoes this by zeroing the
        // scrollbar size and scrolling back one pixel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setScrollBarSize(getResources().getDimensionPixelSize(R.dimen.dp_4));
                recyclerView.scrollBy(0, 1);
            }
        }, 300);
    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();
        recyclerView.setScrollBarSize(0);
        recyclerView.scrollBy(0, -1);
    }

    public void setDialogClickListener(@Nullable DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    public interface DialogClickListener {
        void onDialogClick();
    }
}
