/*
 * Queues dialogs per LifecycleOwner so that each dialog waits for the one before it to be
 * dismissed. getInstance keeps one manager per owner in a static map, and each manager observes
 * its owner's lifecycle. enqueue shows the head of the queue when it is not already showing.
 * onDismiss removes the dismissed dialog and shows the next one that is not showing. ON_DESTROY
 * removes the map entry and dismisses everything.
 */
package com.veltaren.phone.manager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc : 弹窗队列管理器，可有序地管理弹出多个Dialog，后一个Dialog弹出时，会等前面Dialog关闭，再继续显示
 */
public final class DialogManager implements LifecycleEventObserver, BaseDialog.OnDismissListener {
    /**
     * Each owner's entry stays in this static map until that owner's ON_DESTROY event removes it.
     */
    private static final HashMap<LifecycleOwner, DialogManager> instancesByOwner = new HashMap<>();
    public static DialogManager getInstance(LifecycleOwner lifecycleOwner){
        DialogManager manager = instancesByOwner.get(lifecycleOwner);
        if (manager == null) {
            manager = new DialogManager(lifecycleOwner);
            instancesByOwner.put(lifecycleOwner, manager);
        }
        return manager;
    }

    private final List<BaseDialog> pendingDialogs;

    private DialogManager(LifecycleOwner lifecycleOwner) {
        pendingDialogs = new ArrayList<>();
        lifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * 添加弹窗到队列
     */
    public void enqueue(BaseDialog dialog) {
        // Throws before queuing, so bad input leaves the queue unchanged.
        if (dialog == null || dialog.isShowing()) {
            // dialog is null or show
            throw new IllegalStateException("are you ok?");
        }

        pendingDialogs.add(dialog);

        // Only the head is shown, so a new dialog waits behind a visible one. Example: enqueuing A
        // then B shows A, and B appears when A's dismissal reaches onDismiss.
        BaseDialog baseDialog = pendingDialogs.get(0);
        if (!baseDialog.isShowing()) {
            // The listener is registered before show, so the head's dismissal always advances the
            // queue.
            baseDialog.addOnDismissListener(this);
            baseDialog.show();
        }
    }

    /**
     * 立刻关闭所有弹窗
     */
    public void dismissAll() {
        if (pendingDialogs.isEmpty()) {
            return;
        }
        // The listener is removed before dismiss so onDismiss does not show the next queued dialog
        // before clear empties the list.
        BaseDialog drop = pendingDialogs.get(0);
        if (drop.isShowing()) {
            drop.removeOnDismissListener(this);
            drop.dismiss();
        }
        pendingDialogs.clear();
    }

    @Override
    public void onDismiss(BaseDialog dialog) {
        // Detaching from the dismissed dialog means a later dismiss of it cannot advance this
        // queue again.
        dialog.removeOnDismissListener(this);
        pendingDialogs.remove(dialog);
        // Shows the first queued dialog that is not already showing and stops, so at most one new
        // dialog opens per dismissal.
        for (BaseDialog pendingDialog : pendingDialogs) {
            if (!pendingDialog.isShowing()) {
                pendingDialog.addOnDismissListener(this);
                pendingDialog.show();
                break;
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_DESTROY:
                // Removing both the map entry and the observer lets a later getInstance for the
                // same owner build a fresh manager.
                instancesByOwner.remove(source);
                source.getLifecycle().removeObserver(this);
                dismissAll();
                break;
            default:
                break;
        }
    }
}
