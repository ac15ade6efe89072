/*
 * Drives the SMS-code login screen: the get-code button turns on only when the phone field holds
 * exactly eleven valid digits, and a tap sends an SMS request whose result SendSmsCallback
 * handles. Three static entry points each wrap their arguments in a closure and run it through
 * LogAspect. The extras they set decide, in initData, whether a log-off dialog or the title bar
 * appears. Clicks pass an inline SingleClickAspect check before onClickBody runs. The static
 * initializer fills the join-point fields once, and every advised method reads them.
 */
package com.veltaren.phone.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltaren.api.http.LLHttpManager;
import com.veltaren.phone.R;
import com.veltaren.phone.aop.LogAspect;
import com.veltaren.phone.aop.SingleClickAspect;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.widget.EditTextLayout;

import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.aop.SingleClick;
import app.login.LoginFormController;
import app.main.phone.ui.activity.StartClosure;
import app.main.phone.ui.activity.StartFromChangeAccountClosure;
import app.main.phone.ui.activity.StartFromLogOffClosure;
import com.veltaren.phone.ui.dialog.MessageDialog;
import com.veltaren.phone.ui.dialog.PermissionsConfirmDialog;
import com.veltaren.phone.util.PhoneUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.umeng.UmengClient;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import timber.log.Timber;

public final class LoginActivity extends AppActivity {

    /**
     * Builds a join point for this click and looks up the SingleClick annotation by reflection
     * only the first time, caching it in onClickAnnotation. It then passes everything to
     * onClickAround, which decides whether onClickBody runs.
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        // 此处通过 AOP 实现单击防抖，过滤间隔过短的重复点击事件
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = onClickAnnotation;
            if (annotation == null) {
                annotation = LoginActivity.class.getDeclaredMethod("onClick", View.class).getAnnotation(SingleClick.class);
                onClickAnnotation = annotation;
            }
            onClickAround(this, view, joinPoint, aspect, proceedingJoinPoint, (SingleClick) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves unchanged; sneakyThrow never returns, so the
            // throw keyword only satisfies Java's flow rules.
            throw sneakyThrow(throwable);
        }
    }

    // 方法名与参数都与上次点击相同且间隔小于注解设定值时，忽略本次点击
    private static final void onClickAround(LoginActivity activity, View view, JoinPoint thisJoinPoint,
            SingleClickAspect aspect, ProceedingJoinPoint joinPoint, SingleClick singleClick) {
        CodeSignature codeSignature = (CodeSignature) joinPoint.getSignature();
        String className = codeSignature.getDeclaringType().getName();
        String methodName = codeSignature.getName();
        // The tag is the declaring class, the method name and each argument's toString joined by
        // commas, as in com.veltaren.phone.ui.activity.LoginActivity.onClick(<view>), so taps on
        // different views get different tags.
        StringBuilder builder = new StringBuilder(className + "." + methodName);
        builder.append("(");
        Object[] parameterValues = joinPoint.getArgs();
        for (int i = 0; i < parameterValues.length; i++) {
            Object arg = parameterValues[i];
            if (i == 0) {
                builder.append(arg);
            } else {
                builder.append(", ");
                builder.append(arg);
            }
        }
        builder.append(")");
        String tag = builder.toString();
        long currentTimeMillis = System.currentTimeMillis();
        // A click is dropped only when both hold: fewer than singleClick.value() ms since the last
        // accepted click, and the same tag. With a value of 1000, a second tap on the same button
        // 400 ms later is dropped, while a tap on another view, or on the same one 1200 ms later,
        // goes through.
        if (currentTimeMillis
                - SingleClickAspect.ajc$inlineAccessFieldGet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTime(aspect)
                < singleClick.value()
                && tag.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTag(aspect))) {
            Timber.tag("SingleClick");
            Timber.i("%s \u6beb\u79d2\u5185\u53d1\u751f\u5feb\u901f\u70b9\u51fb\uff1a%s", singleClick.value(), tag);
            return;
        }
        // Time and tag are stored only for accepted clicks, so the window is always measured from
        // the last click that ran and a burst of dropped taps cannot extend it; the state lives in
        // the aspect instance returned by aspectOf.
        SingleClickAspect.ajc$inlineAccessFieldSet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTime(aspect,
                currentTimeMillis);
        SingleClickAspect.ajc$inlineAccessFieldSet$com_veltaren_phone_aop_SingleClickAspect$com_veltaren_phone_aop_SingleClickAspect$mLastTag(aspect,
                tag);
        onClickBody(activity, view, joinPoint);
    }

    /**
     * Intent extra keys written by startLoginActivity.
     */
    private static final String PHONE_KEY = "phone";
    private static final String PASSWORD_KEY = "password";

    /**
     * Static join-point parts and cached annotations, one pair per advised method; initJoinPoints
     * sets the parts and each method fills its annotation on first call.
     */
    private static JoinPoint.StaticPart startJoinPoint;
    private static Annotation startAnnotation;
    private static JoinPoint.StaticPart startFromLogOffJoinPoint;
    private static Annotation startFromLogOffAnnotation;
    private static JoinPoint.StaticPart startFromChangeAccountJoinPoint;
    private static Annotation startFromChangeAccountAnnotation;
    private static JoinPoint.StaticPart onClickJoinPoint;
    private static Annotation onClickAnnotation;

    private final float DISABLED_ALPHA = 0.8f;
    private final int CLICK_DELAY_MS = 300;
    private View getCodeButton;
    private EditTextLayout accountLayout;
    private TextView errorHintView;
    private LoginFormController loginModeHelper;
    private TextView titleView;

    /**
     * Packs the arguments plus the join point into a StartClosure and lets LogAspect run around
     * it; the annotation is cached the same way as in onClick.
     */
    @Logged
    public static void start(Context context, String phone, String password) {
        try {
            JoinPoint joinPoint = Factory.makeJP(startJoinPoint, null, null, new Object[]{context, phone, password});
            LogAspect aspect = LogAspect.aspectOf();
            Object[] args = {context, phone, password, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new StartClosure(args).linkClosureAndJoinPoint(65536);
            Annotation annotation = startAnnotation;
            if (annotation == null) {
                annotation = LoginActivity.class.getDeclaredMethod("start", Context.class, String.class, String.class)
                        .getAnnotation(Logged.class);
                startAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (Logged) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK; the pair makes the login screen the
     * root of a fresh task, so Back cannot return to the screens that were open before.
     */
    public static final void startLoginActivity(Context context, String phone, String password, JoinPoint joinPoint) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(PHONE_KEY, "");
        intent.putExtra(PASSWORD_KEY, "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Same pattern as start; the boolean is boxed with Conversions.booleanObject because
     * join-point arguments are passed as Objects.
     */
    @Logged
    public static void startFromLogOff(Context context, boolean showLogoffDialog) {
        try {
            JoinPoint joinPoint = Factory.makeJP(startFromLogOffJoinPoint, null, null, context, Conversions.booleanObject(showLogoffDialog));
            LogAspect aspect = LogAspect.aspectOf();
            Object[] args = {context, Conversions.booleanObject(showLogoffDialog), joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new StartFromLogOffClosure(args).linkClosureAndJoinPoint(65536);
            Annotation annotation = startFromLogOffAnnotation;
            if (annotation == null) {
                annotation = LoginActivity.class.getDeclaredMethod("startFromLogOff", Context.class, Boolean.TYPE).getAnnotation(Logged.class);
                startFromLogOffAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (Logged) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * showLogoffDialog reads this extra back in initData; the task is cleared as in
     * startLoginActivity.
     */
    public static final void startLoginActivityFromLogOff(Context context, boolean showLogoffDialog, JoinPoint joinPoint) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("showLogoffDialog", showLogoffDialog);
        context.startActivity(intent);
    }

    /**
     * Same pattern as startFromLogOff, with a StartFromChangeAccountClosure.
     */
    @Logged
    public static void startFromChangeAccount(Context context, boolean isChangeAccount) {
        try {
            JoinPoint joinPoint = Factory.makeJP(startFromChangeAccountJoinPoint, null, null, context, Conversions.booleanObject(isChangeAccount));
            LogAspect aspect = LogAspect.aspectOf();
            Object[] args = {context, Conversions.booleanObject(isChangeAccount), joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new StartFromChangeAccountClosure(args).linkClosureAndJoinPoint(65536);
            Annotation annotation = startFromChangeAccountAnnotation;
            if (annotation == null) {
                annotation = LoginActivity.class.getDeclaredMethod("startFromChangeAccount", Context.class, Boolean.TYPE).getAnnotation(Logged.class);
                startFromChangeAccountAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (Logged) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Unlike the other two, this leaves the task intact so the caller stays underneath; NEW_TASK
     * is added only for a non-Activity context, since Android refuses to start an activity from
     * one without it.
     */
    public static final void startLoginActivityFromChangeAccount(Context context, boolean isChangeAccount, JoinPoint joinPoint) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("isChangeAccount", isChangeAccount);
        context.startActivity(intent);
    }

    static {
        // Must run before any advised method, because makeJP reads the static parts set here.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each makeSJP call records one advised method's kind, declaring type, parameter types and
        // names, and return type; onClickAround builds its dedup tag from the method name given
        // here.
        Factory factory = new Factory("LoginActivity.java", LoginActivity.class);

        startJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("9", "start",
                        "com.veltaren.phone.ui.activity.LoginActivity",
                        "android.content.Context:java.lang.String:java.lang.String",
                        "context:phone:password",
                        "",
                        "void"),
                47);

        startFromLogOffJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("9",
                        "startFromLogOff",
                        "com.veltaren.phone.ui.activity.LoginActivity",
                        "android.content.Context:boolean",
                        "context:showLogoffDialog",
                        "",
                        "void"),
                56);


        startFromChangeAccountJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("9", "startFromChangeAccount",
                        "com.veltaren.phone.ui.activity.LoginActivity",
                        "android.content.Context:boolean",
                        "context:isChangeAccount",
                        "",
                        "void"),
                64);

        onClickJoinPoint = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.veltaren.phone.ui.activity.LoginActivity",
                        "android.view.View",
                        "view",
                        "",
                        "void"),
                153);

    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity;
    }

    /**
     * Looks up the views and routes their clicks through setOnClickListener to onClick. It adds
     * the phone-number watcher before filling the field with the stored phone.
     */
    @Override
    public void initView() {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Manages the password form inside pwd_login_ly; switchLoginMode toggles between it and
        // ver_login_ly.
        loginModeHelper = new LoginFormController(this, R.id.pwd_login_ly);
        getCodeButton = findViewById(R.id.btn_get_code);
        accountLayout = findViewById(R.id.edt_account);
        errorHintView = findViewById(R.id.tv_error_hint);
        titleView = findViewById(R.id.ttt);
        TextView mPhoneNotAvailable = findViewById(R.id.tv_phone_not_available);
        setOnClickListener(getCodeButton, mPhoneNotAvailable);
        setOnClickListener(R.id.tv_user_agreement, R.id.tv_privacy_policy, R.id.pwd_login_text);
        accountLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入满 11 位后校验手机号
                if (s.length() == 11) {
                    // At exactly eleven characters the number is validated. A valid one enables
                    // the button; an invalid one disables it, marks the field selected, shows the
                    // error hint and hides the icon.
                    if (PhoneUtils.isValidPhone(accountLayout.getText().toString())) {
                        getCodeButton.setEnabled(true);
                    } else {
                        accountLayout.setSelected(true);
                        getCodeButton.setEnabled(false);
                        errorHintView.setText(R.string.phone_error_hint);
                        accountLayout.setIconVisible(false);

                    }
                } else {
                    // Any other length, such as 10 or 12, resets to neutral: button disabled,
                    // error text cleared and icon shown again.
                    getCodeButton.setEnabled(false);
                    accountLayout.setSelected(false);
                    errorHintView.setText("");
                    accountLayout.setIconVisible(true);
                }
            }
        });
        accountLayout.setText(AppApplication.getInstance().getPhone());
        // The permissions dialog reappears on every launch until isConfirmed reports true.
        PermissionsConfirmDialog.Builder permissionsConfirmDialogBuilder = new PermissionsConfirmDialog.Builder(getActivity());
        if (!permissionsConfirmDialogBuilder.isConfirmed()) {
            permissionsConfirmDialogBuilder.create().show();
        }
    }

    @Override
    public void initData() {
        // Both read extras set by the static start methods; when neither extra is present, nothing
        // is shown.
        showLogoffDialog();
        showChangeAccountHint();
    }

    private void showChangeAccountHint() {
        if (getBoolean("isChangeAccount")) {
            getTitleBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only after onClickAround accepts the click. Because the method is static, every field
     * is reached through the passed activity.
     */
    private static final void onClickBody(LoginActivity activity, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                {
                    // The number is checked again on tap; an invalid one marks the field and shows
                    // the hint without sending anything.
                    if (!PhoneUtils.isValidPhone(activity.accountLayout.getText().toString())) {
                        activity.accountLayout.setSelected(true);
                        activity.errorHintView.setText(R.string.phone_error_hint);
                        return;
                    }
                    activity.accountLayout.setSelected(false);
                    // SendSmsCallback.onEnd closes the wait dialog opened here.
                    activity.showWaitDialog();
                    Map<String, Object> data = new HashMap<>();
                    data.put("mobile", activity.accountLayout.getText().toString());
                    data.put("smsType", "login");
                    activity.hideKeyboard(activity.getCurrentFocus());
                    // The activity is passed both as the request owner and as the listener given
                    // to HttpCallback.
                    LLHttpManager.sendSms(activity, data, new SendSmsCallback(activity, activity));
                    break;
                }
            case R.id.pwd_login_text:
                // false switches to the password form.
                activity.switchLoginMode(false);
                break;
            case R.id.tv_phone_not_available:
                PhoneAppealActivity.start(activity);
                break;
            case R.id.tv_privacy_policy:
                BrowserActivity.start(activity, "http://docs.example/#/pages/index/html/privacy-policy");
                break;
            case R.id.tv_user_agreement:
                BrowserActivity.start(activity, "http://docs.example/#/pages/index/html/user-agreement");
                break;
            default:
                break;
        }
    }

    /**
     * Carries the typed account between modes. true shows the SMS-code layout and copies the
     * account from the password form; false hides that layout and copies the SMS field into the
     * password form, so a number typed before switching is prefilled there.
     */
    public void switchLoginMode(boolean ver) {
        if (ver) {
            findViewById(R.id.ver_login_ly).setVisibility(View.VISIBLE);
            titleView.setText(R.string.login_ttt_ver);
            loginModeHelper.setVisible(false);
            accountLayout.setText(loginModeHelper.getAccount());
            return;
        }
        findViewById(R.id.ver_login_ly).setVisibility(View.GONE);
        titleView.setText(R.string.login_ttt_pwd);
        loginModeHelper.setVisible(true);
        loginModeHelper.setAccount(accountLayout.getText().toString());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to UmengClient after the default handling.
        UmengClient.onActivityResult(this, requestCode, resultCode, data);
    }

    @NonNull
    @Override
    public ImmersionBar createImmersionBar() {
        // Whether the status-bar font is dark follows the theme attribute
        // statusBarChangeIsDarkFont.
        return super.createImmersionBar().statusBarDarkFont(AppApplication.getInstance().getThemeBoolean(R.attr.statusBarChangeIsDarkFont));
    }

    private void showLogoffDialog() {
        // The extra defaults to false, so a plain launch shows no dialog.
        if (getIntent().getBooleanExtra("showLogoffDialog", false)) {
            new MessageDialog.Builder(this)
                    .setMessage(getString(R.string.logoff_success))
                    .setConfirm(getResources().getString(R.string.common_confirm))
                    .setIcon(R.attr.icon_remind_correct)
                    .create()
                    .show();
        }
    }

    /**
     * Package-private so SendSmsCallback can read the number when it opens the captcha screen.
     */
    EditTextLayout getAccountLayout() {
        return accountLayout;
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked Throwable passes
        // without a throws clause; the declared return type exists only so callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
