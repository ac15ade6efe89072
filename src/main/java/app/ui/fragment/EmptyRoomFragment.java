/*
 * A placeholder page for the home screen when there are no rooms; it only inflates
 * fragment_empty_room and has no views or data to set up.
 */
package app.ui.fragment;

import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;

import com.veltaren.phone.base.AppFragment;

/**
 * 没有房间时首页显示的空页面
 */
public final class EmptyRoomFragment extends AppFragment<AppActivity> {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_empty_room;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
