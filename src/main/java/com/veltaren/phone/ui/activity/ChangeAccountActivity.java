/*
 * Lists the accounts stored on this device and lets the user switch to one or delete one. The list
 * comes from AppApplication and backs a RecyclerView whose rows can be swiped to show a delete
 * action. Tapping a row that is not the logged-in account calls switchAccount. switchAccount
 * fetches that account's user info before AppApplication.changeAccount takes over. Every change to
 * the list is saved through AccountListStorage and followed by a full adapter refresh, so the
 * list, its stored copy and the rows stay in step.
 */
package com.veltaren.phone.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.hjq.widget.swipelayout.SwipeLayout;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.entity.UserInfoBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.veltaren.phone.glide.GlideApp;
import com.veltaren.phone.util.KeyboardUtils;
import device.storage.AccountListStorage;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.swipelayout.SwipeListener;
import com.hjq.widget.swipelayout.BaseSwipeAdapter;

import java.util.List;

import okhttp3.Call;

public class ChangeAccountActivity extends AppActivity {


    private RecyclerView recyclerView;

    /**
     * Shared by the activity and the adapter. It is null until initData runs, and every removal
     * from it is saved with AccountListStorage.
     */
    private List<LoginBean> accounts;

    private AccountAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_account;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void initData() {
        accounts = AppApplication.getInstance().getAccounts();
        adapter = new AccountAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRightClick(View v) {
        // The keyboard is hidden before the login screen opens, so it does not stay over the next
        // screen.
        KeyboardUtils.hideKeyboard(this, v);
        LoginActivity.startFromChangeAccount(getAppActivity(), true);
    }

    //切换账号
    private void switchAccount(final int position) {
        // The row index is fixed when the request starts and used again in onFail. The callback
        // therefore removes whatever sits at that index when the reply arrives.
        final LoginBean loginBean = accounts.get(position);
        LLHttpManager.getUserInfo(getAppActivity(), loginBean, new HttpCallback<HttpData<UserInfoBean>>(getAppActivity()) {

            @Override
            public void onStart(Call call) {
                showWaitDialog(getString(R.string.changing_account));
            }

            @Override
            public void onSucceed(HttpData<UserInfoBean> result) {
                super.onSucceed(result);
                // The fresh user info is stored on the chosen LoginBean before changeAccount
                // receives it, so the account being switched to carries current profile data.
                loginBean.setUserInfo(result.getData());
                AppApplication.getInstance().changeAccount(getAppActivity(), loginBean);
            }

            @Override
            public void onFail(Exception e) {
                if (e instanceof ResultException) {
                    ResultException resultException = (ResultException) e;
                    int code = resultException.getHttpData().getCode();
                    // Only these three server result codes drop the account. It is removed, the
                    // shorter list is saved and all rows are rebuilt. For example, a 90007 for row
                    // 2 moves the former row 3 to index 2. Other codes, and failures that are not
                    // ResultException, get the default HttpCallback handling.
                    if (code == 10401 || code == 90010 || code == 90007) {
                        toast(R.string.logint_invalid);
                        accounts.remove(position);

                        AccountListStorage.saveAccountList(getContext(), ChangeAccountActivity.this.accounts);
                        adapter.notifyDataSetChanged();
                    } else {
                        super.onFail(e);
                    }
                } else {
                    super.onFail(e);
                }
            }
        });
    }


    /**
     * Reads the outer activity's accounts list directly instead of keeping its own copy, so
     * removals made anywhere in the activity show up on the next refresh.
     */
    public class AccountAdapter extends BaseSwipeAdapter {

        private AccountAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.account_item_ly, parent, false);
            return new AccountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            LoginBean accountItem = accounts.get(position);
            AccountViewHolder accountItemViewHolder = (AccountViewHolder) viewHolder;
            accountItemViewHolder.bind(accountItem);
            // The click handlers ask the holder for its position at click time instead of using
            // the bound position, because deletions with notifyDataSetChanged shift every later
            // row.
            accountItemViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open swipe rows are closed before the list changes, so no reused view is
                    // left showing a delete action.
                    swipeHelper.closeAll();
                    accounts.remove(viewHolder.getAbsoluteAdapterPosition());
                    AccountListStorage.saveAccountList(getContext(), accounts);
                    notifyDataSetChanged();
                }
            });

            accountItemViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeHelper.closeAll();
                    LoginBean user = accounts.get(viewHolder.getAbsoluteAdapterPosition());
                    // Accounts are compared by user serial number, not by object. Tapping the
                    // account that is already logged in does nothing.
                    if (!user.getUserInfo().getUserSerialNo().equals(AppApplication.getInstance().getLoginBean().getUserInfo().getUserSerialNo())) {
                        switchAccount(viewHolder.getAbsoluteAdapterPosition());
                    }
                }
            });

            accountItemViewHolder.swipeLayout.addSwipeListener(new SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // Only one row may be open at a time. While a row is open, its holder is kept
                    // from being recycled so the open state is not passed to another position.
                    // onClose allows recycling again.
                    swipeHelper.closeAllExcept(layout);
                    accountItemViewHolder.setIsRecyclable(false);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    accountItemViewHolder.setIsRecyclable(true);
                }
            });
            // Registers this row with the base adapter's swipeHelper under the position it was
            // just bound to.
            swipeHelper.bindView(accountItemViewHolder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before initData has loaded the list.
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe container id, whatever its position.
            return R.id.swipe_layout;
        }
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {


        private ImageView avatarView;
        private TextView nameView, phoneView;
        private View itemLayout, checkView;
        private LinearLayout deleteLayout;
        private SwipeLayout swipeLayout;

        public AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            deleteLayout = itemView.findViewById(R.id.delete);
            avatarView = itemView.findViewById(R.id.image);
            nameView = itemView.findViewById(R.id.name);
            phoneView = itemView.findViewById(R.id.phone);
            checkView = itemView.findViewById(R.id.check);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            itemLayout = itemView.findViewById(R.id.item_ly);
        }

        public void bind(LoginBean loginBean) {
            // The avatar already shown is used as both placeholder and error image, so a reused
            // row keeps its old picture until the new one loads or fails. The image is
            // center-cropped first, then cut to a circle.
            GlideApp.with(getContext()).load(loginBean.getUserInfo().getAvatar())
                    .placeholder(avatarView.getDrawable())
                    .error(avatarView.getDrawable())
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(avatarView);
            nameView.setText(loginBean.getUserInfo().getNickName());
            phoneView.setText(loginBean.getUserInfo().getPhone());
            // The logged-in account's row is checked and cannot be swiped, which keeps its delete
            // action out of reach. Other rows are set back to swipeable and unchecked, because
            // holders are reused.
            if (AppApplication.getInstance().getLoginBean().getUserInfo().getUserSerialNo().equals(loginBean.getUserInfo().getUserSerialNo())) {
                checkView.setSelected(true);
                swipeLayout.setSwipeEnabled(false);
            } else {
                swipeLayout.setSwipeEnabled(true);
                checkView.setSelected(false);
            }
        }
    }

}
