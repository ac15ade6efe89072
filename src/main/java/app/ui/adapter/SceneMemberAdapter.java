/*
 * Binds scene members into rows showing the user's name, the nickname as remarks, and a switch
 * showing whether the member is enabled.
 */
package app.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.widget.view.SwitchButton;
import com.veltaren.api.entity.SceneManagerBean;
import com.veltaren.phone.R;

public class SceneMemberAdapter extends BaseQuickAdapter<SceneManagerBean, BaseViewHolder> {
    public SceneMemberAdapter() {
        super(R.layout.private_scene_member_item);
    }

    @Override
    public void convert(BaseViewHolder helper, SceneManagerBean item) {

        helper.setText(R.id.nickname, item.getUserData().getName());
        helper.setText(R.id.remarks, item.getUserData().getNickName());


        SwitchButton btnSwitch = helper.getView(R.id.btn_switch);
        // The switch shows on when the member is not disabled.
        btnSwitch.setChecked(!item.isIsDisable());

    }
}
