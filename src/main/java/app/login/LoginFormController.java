/*
 * Drives the password-login form of LoginActivity: it binds the form's views, checks the phone and
 * password fields as the user types, offers a dropdown of saved accounts and submits the login
 * request. Each edit passes through a watcher for its own field, which sets or clears error hints,
 * and then through this object, which enables the login button only for a valid 11-digit phone
 * with a non-empty password. A successful login is handed to AppApplication and then routed by the
 * returned registration progress, while failures are shown inline or as toasts. The phone list and
 * its outside overlay are found in the activity layout, not in the form container.
 */
package app.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.exception.ResultException;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.R;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.ui.activity.EnterPhoneActivity;
import com.veltaren.phone.ui.activity.FamilyInfoActivity;
import com.veltaren.phone.ui.activity.InfoSupplementActivity;
import com.veltaren.phone.ui.activity.LoginActivity;
import com.veltaren.phone.widget.EditTextLayout;

import com.veltaren.phone.manager.ActivityStack;
import app.scene.support.DeviceIdUtils;
import com.veltaren.phone.util.PhoneUtils;
import device.storage.CipherUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

public class LoginFormController implements View.OnClickListener, TextWatcher {


   private EditTextLayout accountLayout;
   private EditTextLayout passwordLayout;
   private View accountDivider;
   private TextView accountErrorHint,passwordErrorHint;
   private TextView forgetPasswordView;
   private TextView verificationLoginView;
   private LoginActivity activity;
   private TextView loginButton;
   public RecyclerView phoneList;
   private boolean hasSavedPhones;
   private View loginContainer;
   private View dropdownView;
   private View phoneListOutside;
   private PhoneListAdapter phoneListAdapter;

   /**
    * The activity's content view must already be set, since both the form container and the phone
    * list are looked up through activity.findViewById.
    */
   public LoginFormController(@NonNull LoginActivity activity, @IdRes int parentId) {
      loginContainer = activity.findViewById(R.id.pwd_login_ly);
      this.activity = activity;
      initViews();
   }

   private void initViews() {
      accountLayout = loginContainer.findViewById(R.id.edt_account1);
      accountDivider = loginContainer.findViewById(R.id.view2);
      accountErrorHint = loginContainer.findViewById(R.id.tv_error_hint1);
      passwordLayout = loginContainer.findViewById(R.id.edt_pwd);
      passwordErrorHint = loginContainer.findViewById(R.id.tv_pwd_error_hint);
      forgetPasswordView = loginContainer.findViewById(R.id.forget_pwd);
      verificationLoginView = loginContainer.findViewById(R.id.ver_login);
      loginButton = loginContainer.findViewById(R.id.btn_login);
      dropdownView = loginContainer.findViewById(R.id.dropdown);
      verificationLoginView.setOnClickListener(this::onClick);
      forgetPasswordView.setOnClickListener(this);
      loginButton.setOnClickListener(this);
      dropdownView.setOnClickListener(this);
      phoneList = activity.findViewById(R.id.phone_list);
      phoneListOutside = activity.findViewById(R.id.phone_list_outside);
      phoneListOutside.setOnClickListener(this::onClick);
      // Account watcher. At exactly 11 characters, an invalid phone marks the divider as selected,
      // shows the hint, and hides the dropdown and the field icon, while a valid one only hides
      // the keyboard. Any other length clears the error and restores the icon, and also the
      // dropdown when saved accounts exist.
      accountLayout.getEditText().addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
            if (editable.length() == 11) {
               if (!PhoneUtils.isValidPhone(accountLayout.getText().toString())) {
                  accountDivider.setSelected(true);
                  accountErrorHint.setText(R.string.phone_error_hint);
                  if (hasSavedPhones) {
                     dropdownView.setVisibility(View.GONE);
                  }
                  accountLayout.setIconVisible(false);
               }else {
                  activity.hideKeyboard(accountLayout);
               }
            }else {
               accountDivider.setSelected(false);
               accountErrorHint.setText("");
               if (hasSavedPhones) {
                  dropdownView.setVisibility(View.VISIBLE);
               }
               accountLayout.setIconVisible(true);
            }
         }
      });
      // Any password edit clears the inline error that a failed login set, and brings the icon
      // back.
      passwordLayout.getEditText().addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
               passwordLayout.setSelected(false);
               passwordErrorHint.setText("");
            passwordLayout.setIconVisible(true);
         }
      });
      // This object is added after the field-specific watchers, so both run on every edit, and
      // afterTextChanged below recomputes the button state from both fields.
      passwordLayout.getEditText().addTextChangedListener(this);
      accountLayout.getEditText().addTextChangedListener(this);

      // True only when AppApplication holds a non-null, non-empty account list. It decides whether
      // the dropdown exists at all and whether the account watcher toggles it.
      hasSavedPhones = null != AppApplication.getInstance().getAccounts()&& !AppApplication.getInstance().getAccounts().isEmpty();

      if (!hasSavedPhones) {
         dropdownView.setVisibility(View.GONE);
         phoneList.setVisibility(View.GONE);
      } else {
         phoneList.setLayoutManager(new LinearLayoutManager(activity));
         phoneListAdapter = new PhoneListAdapter();
         phoneListAdapter.setList(AppApplication.getInstance().getAccounts());
         // Picking a row writes its phone into the account field, which fires the watchers above
         // (validation and button state), and then collapses the list.
         phoneListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> quickAdapter,
                  @NonNull View view, int i) {
               accountLayout.setText(phoneListAdapter.getData().get(i).getUserInfo().getPhone());
               setPhoneListShown(false);
            }
         });
         phoneList.setAdapter(phoneListAdapter);
         // The list starts collapsed even when accounts exist; the dropdown view opens it.
         setPhoneListShown(false);
      }
   }

   /**
    * Keeps three views in step: the outside view, the dropdown's selected state and the list's
    * visibility. While the outside view is visible, a tap on it reaches onClick and closes the
    * list.
    */
   private void setPhoneListShown(boolean show) {
      if(show){
         phoneListOutside.setVisibility(View.VISIBLE);
         dropdownView.setSelected(true);
         phoneList.setVisibility(View.VISIBLE);
      }else {
         dropdownView.setSelected(false);
         phoneList.setVisibility(View.GONE);
         phoneListOutside.setVisibility(View.GONE);
      }
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id == R.id.ver_login) {
         activity.switchLoginMode(true);
      } else if (id == R.id.btn_login) {
         // Clears the divider's error state before the request is sent.
         accountDivider.setSelected(false);
         login();
      } else if (id == R.id.forget_pwd) {
         activity.startActivity(EnterPhoneActivity.class);
      } else if (id == R.id.dropdown) {
         // Toggles the list: a GONE list is opened and a visible one is closed.
         setPhoneListShown(phoneList.getVisibility() == View.GONE);
      } else if (id == R.id.phone_list_outside) {
         setPhoneListShown(false);
      }
   }

   /**
    * Sends the account text, the password passed through CipherUtils.md5, the device UUID and the
    * application's pushDeviceId. The raw password text is never passed to the request.
    */
   private void login() {
      String deviceId = DeviceIdUtils.getDeviceUuid(AppApplication.getInstance());
      String pwd = CipherUtils.md5(passwordLayout.getText().toString());
      LLHttpManager.loginWithPwd(activity, accountLayout.getText().toString(), pwd, deviceId,
             AppApplication.getInstance().pushDeviceId, new HttpCallback<HttpData<LoginBean>>(activity) {
               @Override
               public void onSucceed(HttpData<LoginBean> result) {
                  super.onSucceed(result);
                  // The session is recorded in AppApplication before any of the routing below.
                  AppApplication.getInstance().onLoginSuccess(accountLayout.getText().toString(), result.getData());
                  // Routing by registration progress. A value of 3 reloads house info, passing the
                  // init_house_info string. A value of 2 does the same only when isOwnHouse is
                  // true, and otherwise opens FamilyInfoActivity. A value of 1 opens
                  // InfoSupplementActivity. Opening either activity is followed by
                  // finishAllActivities, and any other value only records the login.
                  switch (result.getData().getRegistrationProgress()) {
                     case 3:
                        AppApplication.getInstance().reloadHouse(activity, true, activity.getString(R.string.init_house_info));
                        break;
                     case 2:
                        if (result.getData().isOwnHouse()) {
                           AppApplication.getInstance().reloadHouse(activity, true, activity.getString(R.string.init_house_info));
                        } else {
                           FamilyInfoActivity.start(activity);
                           ActivityStack.getInstance().finishAllActivities();
                        }
                        break;
                     case 1:
                        InfoSupplementActivity.start(activity);
                        ActivityStack.getInstance().finishAllActivities();
                        break;
                     default:
                  }
               }

               @Override
               public void onFail(Exception e) {
                  // Server errors arrive as a ResultException carrying HttpData. Code 11018 marks
                  // the password field and shows account_pwd_error inline, any other code toasts
                  // the server's message, and other exceptions fall back to the callback's default
                  // handling.
                  if(e instanceof ResultException) {
                     if (11018 == ((ResultException) e).getHttpData().getCode()) {
                        passwordLayout.setSelected(true);
                        passwordErrorHint.setText(R.string.account_pwd_error);
                        passwordLayout.setIconVisible(false);
                     }else {
                        ToastUtils.show(((ResultException) e).getHttpData().getMessage());
                     }
                  }else {
                     super.onFail(e);
                  }
               }
            });
   }

   /**
    * Shows or hides only the form container; the phone list and the outside view are separate
    * views.
    */
   public void setVisible(boolean visible) {
      loginContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   @Override
   public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

   }

   @Override
   public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

   }

   /**
    * Runs after every edit of either field. A 10-character account keeps the button disabled
    * whatever the password is. At 11 characters the button is enabled only if
    * PhoneUtils.isValidPhone accepts the account and the password is not empty.
    */
   @Override
   public void afterTextChanged(Editable editable) {
      if (accountLayout.getText().length() == 11 && PhoneUtils
            .isValidPhone(accountLayout.getText().toString()) &&
            !TextUtils.isEmpty(passwordLayout.getText())) {
         loginButton.setEnabled(true);
      } else {
         loginButton.setEnabled(false);
      }
   }

   public String getAccount() {
      return accountLayout.getText().toString();
   }

   /**
    * Goes through the field's setText, so the watchers run as if the text had been typed.
    */
   public void setAccount(String account) {
      accountLayout.setText(account);
   }

   /**
    * Non-static inner adapter that lists saved LoginBean entries by their user's phone. Each row
    * uses the phone_str_ly layout and the text view id from the com.hjq.bar resources.
    */
   public class PhoneListAdapter extends BaseQuickAdapter<LoginBean, BaseViewHolder> {

      public PhoneListAdapter() {
         super(R.layout.phone_str_ly);
      }

      @Override public void convert(@NonNull BaseViewHolder baseViewHolder, LoginBean loginBean) {
         baseViewHolder.setText(com.hjq.bar.R.id.text, loginBean.getUserInfo().getPhone());
      }
   }
}
