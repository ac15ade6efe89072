/*
 * AspectJ advice that guards each method marked @CheckNet. Before the method runs, the connection
 * state of the application held by ActivityStack is checked. When offline, a toast is shown and
 * the method body is skipped. The singleton fields and aspectOf/hasAspect follow the form AspectJ
 * expects: the static initializer creates the single instance, and a failure there is kept so that
 * aspectOf can report it.
 */
package com.veltaren.phone.aop;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.veltaren.phone.R;

import com.veltaren.phone.manager.ActivityStack;
import com.hjq.toast.ToastUtils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 *    desc   : 网络检测处理器
 */
@Aspect
public class CheckNetAspect {

    /**
     * Set once by the static initializer and stays null only if creation threw.
     */
    public static CheckNetAspect instance = null;

    private static Throwable initError = null;

    private static void createInstance() {
        instance = new CheckNetAspect();
    }

    public static CheckNetAspect aspectOf() {
        if (instance == null) {
            // Reports the stored creation error as the cause, so the first failure is not lost.
            throw new NoAspectBoundException("com.veltaren.phone.aop.CheckNetAspect",
                    initError);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    static {
        try {
            createInstance();
        } catch (Throwable throwable) {
            // The error is kept instead of thrown, so class loading succeeds and the failure shows
            // up later through aspectOf.
            initError = throwable;
        }
    }

    @Pointcut("execution(@com.veltaren.phone.aop.CheckNet * *(..))")
    public void method() {
    }

    @Around("method() && @annotation(checkNet)")

    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint, CheckNet checkNet) throws Throwable {

        if (!isNetworkConnectivity()) {
            // 显示网络异常
            ToastUtils.show(R.string.common_network_hint);
            // Returning without proceed() means the annotated method body never runs.
            return;
        }

        // 继续执行原方法
        joinPoint.proceed();
    }

    /**
     * 判断网络是否处于连接状态
     */
    private boolean isNetworkConnectivity() {
        Application application = ActivityStack.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        }
        // If the application or the connectivity service is unavailable, the network is assumed to
        // be up, so the method still runs.
        return true;
    }

}
