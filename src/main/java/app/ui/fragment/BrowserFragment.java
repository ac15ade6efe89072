/*
 * Hosts a BrowserView that loads the URL stored in its arguments, wrapped in a pull-to-refresh
 * layout and a status layout for loading, content and retry states. newInstance runs through
 * LogAspect's around advice. Its closure, NewInstanceJoinPoint, calls newFragment to build the
 * fragment with the URL in its Bundle. initView must run before initData, because initData and
 * every later callback use the views it finds. BrowserWebClient switches the status layout from
 * page events, and both refresh and retry call P0. P0 prepares a join point and hands off to
 * checkNetworkAndReload, which gates the reload.
 */
package app.ui.fragment;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.veltaren.phone.R;
import com.veltaren.phone.aop.CheckNetAspect;
import com.veltaren.phone.aop.LogAspect;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.ui.activity.BrowserActivity;
import com.veltaren.phone.widget.BrowserView;
import com.veltaren.phone.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.hjq.toast.ToastUtils;

import com.veltaren.phone.action.StatusAction;
import com.veltaren.phone.action.StatusActionHelper;
import com.veltaren.phone.aop.CheckNet;
import com.veltaren.phone.aop.Logged;
import com.veltaren.phone.base.AppFragment;
import com.veltaren.phone.manager.ActivityStack;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;

/**
 * Shows one URL in a BrowserView. Both onRefresh and the error view's retry button reload through P0,
 * which skips the reload when the device reports no connected network.
 */
public final class BrowserFragment extends AppFragment<AppActivity>
        implements StatusAction, OnRefreshListener {

    /**
     * Bundle key written by newFragment and passed again to getString in initData to get the URL
     * to load.
     */
    private static final String ARG_URL = "url";

    /**
     * The three views are looked up in initView and stay null until then; initData, the page
     * callbacks and doReload all dereference them.
     */
    private StatusLayout statusLayout;
    private SmartRefreshLayout refreshLayout;
    private BrowserView browserView;

    static {
        // Fills the static join-point parts before newInstance or P0 can use them; the fields
        // receiving them are declared further down without initializers, so reaching those
        // declarations does not overwrite what was assigned here.
        initJoinPoints();
    }

    /**
     * Called from NewInstanceJoinPoint.run when the around advice in newInstance proceeds; stores
     * url in a new argument Bundle under ARG_URL.
     */
    public static final BrowserFragment newFragment(final String url, final JoinPoint joinPoint) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_fragment;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_browser_hint);
        refreshLayout = findViewById(R.id.sl_browser_refresh);
        browserView = findViewById(R.id.wv_browser_view);
        browserView.setLifecycleOwner(this);
        // A pull gesture reaches onRefresh, which reloads through P0.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // Both clients are set before loadUrl, so the first page's callbacks already reach
        // BrowserWebClient.
        browserView.setBrowserViewClient(new BrowserWebClient());
        browserView.setBrowserChromeClient(new BrowserView.BrowserChromeClient(browserView));
        browserView.loadUrl(getString(ARG_URL));
        // The page loads asynchronously, so this loading view is what onPageFinished later
        // replaces with the content.
        showLoading();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        P0();
    }

    /**
     * Inner, non-static client, so its callbacks reach the fragment's views and status methods
     * directly; its private constructor limits creation to this class, which happens once in
     * initData.
     */
    public class BrowserWebClient extends BrowserView.BrowserViewClient {

        private BrowserWebClient() {
        }

        /**
         * 网页加载错误时回调
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The retry view is shown from a posted runnable rather than directly inside the
            // WebView callback.
            post(() -> showNetworkError());
        }

        /**
         * 网页开始加载
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * 网页加载完成
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the pull-to-refresh indicator whether this load came from initData, a pull or a
            // retry, then swaps the loading or retry view for the page.
            refreshLayout.finishRefresh();
            showContent();
        }

        /**
         * 拦截 Url 跳转
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL without a scheme, such as a relative path, yields null and returns true, so
            // the WebView does not navigate to it.
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null) {
                return true;
            }

            switch (scheme.toLowerCase()) {
                case "http":
                case "https":
                    BrowserActivity.start(getAttachActivity(), url);
                    return true;
                default:
                    return true;
            }
        }

        /**
         * 显示网络异常
         */
        private void showNetworkError() {
            // The button listener ignores nothing but routes every click to onRetry, which ignores
            // the layout it receives.
            showRetryView(R.drawable.status_nerwork_ic, statusLayout -> onRetry(statusLayout));
        }

        /**
         * 网络异常按钮点击事件
         */
        private void onRetry(StatusLayout statusLayout) {
            P0();
        }
    }

    /**
     * The real reload; it is only reached from checkNetworkAndReload once the network check lets
     * it through.
     */
    private static void doReload(final BrowserFragment fragment, final JoinPoint joinPoint) {
        fragment.browserView.reload();
    }

    /**
     * Only a known disconnected state blocks the reload. If the Application or ConnectivityManager
     * is unavailable, the reload still runs. With no active or no connected network,
     * common_network_hint goes to ToastUtils.show and nothing is reloaded.
     */
    private static final void checkNetworkAndReload(
            BrowserFragment fragment, JoinPoint joinPoint, CheckNetAspect aspect, ProceedingJoinPoint pjp, CheckNet annotation) {
        Application application = ActivityStack.getInstance().getApplication();

        if (application != null) {
            ConnectivityManager connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    ToastUtils.show(R.string.common_network_hint);
                    return;
                }
            }
        }

        doReload(fragment, pjp);
    }

    /**
     * Caches the CheckNet annotation found by reflection on P0's first run so later runs skip the
     * lookup; two racing first calls would just both store the same annotation.
     */
    private static Annotation checkNetAnnotation;

    /**
     * Init join points for AspectJ AOP
     */
    private static void initJoinPoints() {
        // Builds the static parts for the newInstance and reload method-execution signatures;
        // makeJP later joins each with the runtime target and arguments.
        Factory factory = new Factory("BrowserFragment.java", BrowserFragment.class);
        newInstanceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "newInstance", "app.ui.fragment.BrowserFragment", "java.lang.String", "url", "", "app.ui.fragment.BrowserFragment"),
                36);
        reloadJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "reload", "app.ui.fragment.BrowserFragment", "", "", "", "void"),
                82);
    }

    /**
     * Static part used by P0 for every reload join point; set only by initJoinPoints.
     */
    private static JoinPoint.StaticPart reloadJoinPoint;

    /***
     * Reloads the page once the network check advice lets it through
     */
    @CheckNet
    private void P0() {
        try {
            // The fragment is passed as both the executing object and the target, with no
            // arguments.
            JoinPoint joinPoint = Factory.makeJP(reloadJoinPoint, this, this);
            CheckNetAspect aspect = CheckNetAspect.aspectOf();

            // The cast relies on makeJP returning an object that also implements
            // ProceedingJoinPoint; if not, the ClassCastException reaches rethrow.
            ProceedingJoinPoint pjp = (ProceedingJoinPoint) joinPoint;

            Annotation annotation = checkNetAnnotation;
            if (annotation == null) {

                // Looked up by name, so renaming P0 makes this throw NoSuchMethodException, which
                // rethrow passes on unchanged.
                annotation = BrowserFragment.class.getDeclaredMethod("P0").getAnnotation(CheckNet.class);
                checkNetAnnotation = annotation;
            }

            // The network gate and the reload both happen inside checkNetworkAndReload, which
            // receives this fragment and the prepared join point.
            checkNetworkAndReload(this, joinPoint, aspect, pjp, (CheckNet) annotation);

        } catch (Throwable throwable) {
            // rethrow never returns; writing throw here only means the method needs no statement
            // after it.
            throw rethrow(throwable);
        }
    }

    /**
     * Each StatusAction method below delegates to StatusActionHelper with this fragment, which
     * supplies its StatusLayout through getStatusLayout.
     */
    @Override
    public void showToast(int resId) {
        StatusActionHelper.showToast(this, resId);
    }

    @Override
    public void showLoading() {
        StatusActionHelper.showLoading(this);
    }

    @Override
    public void showStatusView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showStatusView(this, icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showRetryView(int icon, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showRetryView(this, icon, buttonClickListener);
    }

    @Override
    public void showErrorView(int icon, int text, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showErrorView(this, icon, text, buttonClickListener);
    }

    @Override
    public void showContent() {
        StatusActionHelper.showContent(this);
    }

    @Override
    public void showEmptyView(int icon, int text, int buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showEmptyView(this, icon, text, buttonText, buttonClickListener);
    }

    @Override
    public void showCustomEmptyView(Drawable icon, CharSequence text, CharSequence buttonText, StatusLayout.ButtonClickListener buttonClickListener) {
        StatusActionHelper.showCustomEmptyView(this, icon, text, buttonText, buttonClickListener);
    }


    /**
     * Caches newInstance's Logged annotation the same way checkNetAnnotation does for P0.
     */
    private static Annotation newInstanceAnnotation;

    /**
     * Static part for newInstance, assigned in initJoinPoints from the static initializer.
     */
    private static JoinPoint.StaticPart newInstanceJoinPoint;

    /***
     * Creates the fragment through the Logged advice
     */
    @Logged
    public static BrowserFragment newInstance(String url) {
        try {
            // newInstance is static, so the executing object and target are null and url is the
            // only argument.
            JoinPoint joinPoint = Factory.makeJP(newInstanceJoinPoint, null, null, url);
            LogAspect aspectOf = LogAspect.aspectOf();

            // Closure state: NewInstanceJoinPoint.run reads url from index 0 and the join point
            // from index 1, so this order must match it.
            Object[] args = new Object[2];
            args[0] = url;
            args[1] = joinPoint;
            // Links the closure to a ProceedingJoinPoint, so a proceed call inside the advice ends
            // up in NewInstanceJoinPoint.run.
            ProceedingJoinPoint pjp = new NewInstanceJoinPoint(args).linkClosureAndJoinPoint(65536);

            Annotation annotation = newInstanceAnnotation;
            if (annotation == null) {

                // Found by name and parameter type, so renaming newInstance or changing its
                // parameters makes this throw.
                annotation = BrowserFragment.class.getDeclaredMethod("newInstance", String.class).getAnnotation(Logged.class);
                newInstanceAnnotation = annotation;
            }

            // Whatever the advice returns becomes the result; anything other than a
            // BrowserFragment or null fails this cast.
            return (BrowserFragment) aspectOf.aroundJoinPoint(pjp, (Logged) annotation);

        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Rethrows any throwable unchanged, checked ones included
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown as is without wrapping; the RuntimeException return type only lets callers write
        // throw rethrow(...).
        throw (T) thrown;
    }

}
