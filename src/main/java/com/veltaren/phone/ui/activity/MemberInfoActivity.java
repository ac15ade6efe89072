/*
 * Shows one house member's nickname, phone and remark, received as a parcelable extra, and lets a
 * house owner (role type 0 of the current house) edit the remark or remove the member. start
 * stores the member under the "memberBean" key that initData reads back. Both actions go through
 * LLHttpManager: a successful edit updates the held MemberBean and the remark label in place,
 * while a successful removal closes the screen.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltaren.api.entity.MemberBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.dialog.BottomEditDialog;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import com.veltaren.phone.ui.dialog.ConfirmDialog;

import com.hjq.base.BaseDialog;
import com.hjq.http.listener.HttpCallback;
import com.lxj.xpopup.XPopup;

public class MemberInfoActivity extends AppActivity {
    /**
     * Set in initData from the intent and changed by editMemberNickname; onClick and the network
     * callbacks read it, so they rely on initData having run.
     */
    private MemberBean member;
    private TextView nickNameView;
    private TextView phoneView;
    private TextView remarkView;
    private View remarkNextView;
    private TextView deleteView;
    private ConfirmDialog bottomDialog;
    /**
     * Built on first use in showRemarkDialog and reused after that.
     */
    private BottomEditDialog remarkDialog;

    @Logged
    public static void start(Context context, MemberBean member) {
        Intent intent = new Intent(context, MemberInfoActivity.class);
        intent.putExtra("memberBean", member);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, while an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_member_info;
    }

    @Override
    public void initView() {
        nickNameView = findViewById(R.id.nick_name);
        phoneView = findViewById(R.id.phone);
        remarkView = findViewById(R.id.remark);
        remarkNextView = findViewById(R.id.remark_next);
        deleteView = findViewById(R.id.delete);
        setOnClickListener(R.id.remark_btn, R.id.delete);
    }

    @Override
    public void initData() {
        member = getIntent().getParcelableExtra("memberBean");
        // Role type 0 (house owner) may edit remarks and remove members
        if (AppApplication.getInstance().getCurrentHouse().getRoleType() == 0) {
            remarkNextView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            remarkNextView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
        }
        nickNameView.setText(member.getUserNickName());
        phoneView.setText(member.getUserPhone());
        remarkView.setText(member.getMemberNickName());
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.remark_btn) {
            // The row button stays clickable for every role, so the arrow's visibility set in
            // initData is what limits editing to owners.
            if (remarkNextView.getVisibility() == View.VISIBLE) {
                showRemarkDialog(member.getMemberNickName());
            }
        } else if (v.getId() == R.id.delete) {
            // The network call waits for confirmation; cancelling only closes the dialog.
            showTwoButtonDialog(getString(R.string.delete_house_member_hint), "取消", "删除", new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    // On success the activity finishes, and MemberManagerActivity reloads its list
                    // in onResume, so the removed member drops out of that list on return.
                    LLHttpManager.deletemember(MemberInfoActivity.this,
                            AppApplication.getInstance().getCurrentHouseSerialNo(),
                            member.getUserSerialNo(),
                            new HttpCallback<HttpData<Void>>(MemberInfoActivity.this) {
                                @Override
                                public void onSucceed(HttpData<Void> data) {
                                    super.onSucceed(data);
                                    finish();
                                }
                            });
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void showRemarkDialog(String remark) {
        if (remarkDialog == null) {
            // The listener and the XPopup setup run once, when the dialog is first built; later
            // calls go straight to refilling it.
            remarkDialog = new BottomEditDialog(MemberInfoActivity.this);
            remarkDialog.setDialogClickListener(new BottomEditDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    editMemberNickname(remarkDialog.getText());
                }
            });
            // asCustom attaches the dialog to XPopup with back-press dismissal and dragging; the
            // returned popup is not kept because remarkDialog itself is shown below.
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .enableDrag(true)
                    .asCustom(remarkDialog);
        }
        remarkDialog.setLabel(getString(R.string.remark));
        remarkDialog.setBtnText(getString(R.string.add));
        // Each opening refills the field with the current remark, dropping any unsent text from
        // the previous opening.
        remarkDialog.setText(remark);
        remarkDialog.show();
    }

    private void editMemberNickname(String nickName) {
        // The local copy and the label change only in onSucceed, so a failed request leaves the
        // old remark on screen.
        LLHttpManager.eidtMemberNickname(getAppActivity(),
                member.getUserSerialNo(),
                member.getHouseSerialNo(),
                nickName,
                new HttpCallback<HttpData<Void>>(getAppActivity()) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        super.onSucceed(data);
                        member.setMemberNickName(nickName);
                        remarkView.setText(member.getMemberNickName());
                    }
                });
    }
}
