package com.veltaren.phone.widget.listener;

/**
 * 按钮视图的长按监听器
 */
public interface OnBtnLongClickListener {

    /**
     * @param btnID 被长按按钮的序号（从 1 开始）
     */
    void onBtnLongClick(int btnID);
}
