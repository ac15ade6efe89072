/*
 * Lists the members of the app's current house, showing the role type 0 member in a separate owner
 * row and the rest in a RecyclerView, and lets owners invite new members. The list is fetched
 * again on every onResume, so changes made in MemberInfoActivity appear on return. Tapping a row
 * opens MemberInfoActivity for that member. The title bar's right button, hidden for non-owners,
 * opens BottomAddMemberDialog, and a successful invite appends the returned member to the shown
 * list.
 */
package com.veltaren.phone.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.api.entity.MemberBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomAddMemberDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerActivity extends AppActivity {
    private RecyclerView otherHouseList;
    private MemberAdapter memberAdapter;
    /**
     * Rebuilt by every loadMembers call and handed to the adapter, and inviteMember appends to it
     * directly, relying on the adapter holding this same list.
     */
    public List<MemberBean> members;
    private BottomAddMemberDialog addMemberDialog;
    /**
     * Set only when a loaded list contains a role type 0 member.
     */
    private MemberBean owner;
    private TextView ownerNameView;
    private View ownerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_member_manager;
    }

    @Override
    public void initView() {
        // Only role type 0 keeps the right title button, and with it the route to
        // showAddMemberDialog through onRightClick.
        if (AppApplication.getInstance().getCurrentHouse().getRoleType() != 0) {
            getTitleBar().getRightView().setVisibility(View.GONE);
        }
        ownerNameView = findViewById(R.id.owner_name);
        otherHouseList = findViewById(R.id.other_house_list);
        ownerLayout = findViewById(R.id.owner_ly);
        otherHouseList.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new MemberAdapter();
        memberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The position indexes the adapter's own data list, which is the list handed over
                // in setNewInstance.
                MemberBean item = memberAdapter.getData().get(position);
                MemberInfoActivity.start(MemberManagerActivity.this, item);
            }
        });
        otherHouseList.setAdapter(memberAdapter);

    }

    /**
     * Left empty because loading is done in onResume, which also runs on first display.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        loadMembers();
    }

    private void loadMembers() {
        // A fresh list on each load keeps repeated resumes from piling duplicate rows into the
        // adapter.
        members = new ArrayList<>();
        LLHttpManager.getHouseMembers(this,
                AppApplication.getInstance().getCurrentHouseSerialNo(),
                new HttpCallback<HttpData<List<MemberBean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<MemberBean>> data) {

                        // Role type 0 marks the house owner, shown separately from the other members
                        for (MemberBean memberBean : data.getData()) {
                            if (memberBean.getRoleType() == 0) {
                                owner = memberBean;
                            } else {
                                members.add(memberBean);
                            }
                        }
                        memberAdapter.setNewInstance(members);
                        if (owner != null) {
                            ownerLayout.setVisibility(View.VISIBLE);
                            // When the owner's serial number equals the logged-in user's, the row
                            // is marked as the current user with the theme color and the (我)
                            // suffix; any other owner gets secondaryColor6.
                            if (AppApplication.getInstance().getLoginBean().getUserInfo().getUserSerialNo().equals(owner.getUserSerialNo())) {
                                ownerNameView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                                ownerNameView.setText(owner.getUserNickName() + " (我)");
                            } else {
                                ownerNameView.setTextColor(AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
                                ownerNameView.setText(owner.getUserNickName());
                            }
                        } else {
                            ownerLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onRightClick(View view) {
        showAddMemberDialog();
    }

    private void showAddMemberDialog() {
        if (addMemberDialog == null) {
            addMemberDialog = new BottomAddMemberDialog(this);
            addMemberDialog.setDialogClickListener(new BottomAddMemberDialog.MemberDialogListener() {
                @Override
                public void onConfirm() {
                    inviteMember(addMemberDialog.getText());

                }
            });
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(addMemberDialog);
        }
        // Clearing both fields on each opening means a reopened dialog never shows the previous
        // invite.
        addMemberDialog.setPhoneText("");
        addMemberDialog.setRemarkText("");
        addMemberDialog.show();
    }

    /**
     * Expects at least two entries from the dialog's getText, passed in order as the two values
     * after the house serial number.
     */
    private void inviteMember(String[] member) {
        LLHttpManager.inviteMember(this,
                AppApplication.getInstance().getCurrentHouseSerialNo(),
                member[0],
                member[1],
                new HttpCallback<HttpData<MemberBean>>(this) {
                    @Override
                    public void onSucceed(HttpData<MemberBean> data) {
                        super.onSucceed(data);
                        // A success with no member body leaves the list unchanged; otherwise the
                        // member is added at the end without a reload.
                        if (data.getData() != null) {
                            members.add(data.getData());
                            memberAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    public class MemberAdapter extends BaseQuickAdapter<MemberBean, BaseViewHolder> {

        public MemberAdapter() {
            super(R.layout.member_item);
        }

        @Override
        public void convert(BaseViewHolder helper, MemberBean member) {
            // A user state of -1 puts the phone number in the name slot and the not_regist_member
            // text below it, in place of a nickname.
            if (member.getUserState() == -1) {
                helper.setText(R.id.name, member.getUserPhone());
                helper.setText(R.id.phone, R.string.not_regist_member);
            } else {

                if (AppApplication.getInstance().getLoginBean().getUserInfo().getUserSerialNo().equals(member.getUserSerialNo())) {
                    // The color is set in both branches because rows are reused and would
                    // otherwise keep the previous row's color.
                    helper.setTextColor(R.id.name, AppApplication.getInstance().getThemeColor(R.attr.themeColor));
                    helper.setText(R.id.name, member.getUserNickName() + " (我)");

                } else {
                    helper.setTextColor(R.id.name, AppApplication.getInstance().getThemeColor(R.attr.secondaryColor6));
                    helper.setText(R.id.name, member.getUserNickName());
                }
                helper.setText(R.id.phone, member.getUserPhone());
            }
        }
    }
}
