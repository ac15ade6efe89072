package com.veltaren.phone.widget.listener;

/**
 * 按钮视图的点击监听器
 */
public interface OnBtnClickListener {

    /**
     * @param btnID 被点击按钮的序号（从 1 开始）
     */
    void onBtnClick(int btnID);
}
