/*
 * Keeps an ordered list of live activities and a count of started ones by listening to the
 * application's activity lifecycle callbacks, and turns these into app-level events. Creation of
 * the first activity fires onAppCreate, and destruction of the last fires onAppDestroy. The
 * started count going from 0 to 1 fires onAppForeground, and its return to 0 fires
 * onAppBackground. init must run once with the Application before anything is recorded; until then
 * the list stays empty and the count stays 0.
 */
package com.veltaren.phone.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : Activity 栈管理，记录所有存活的 Activity，并通知应用的创建、前后台切换和销毁
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static volatile ActivityStack instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second check inside the lock stops two threads from each creating one.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /** 应用对象，init 之前为 null */
    private Application application;

    /** 存活的 Activity，按创建顺序，最后一个在栈顶 */
    private final List<Activity> activities = new ArrayList<>();

    /** 应用状态监听器 */
    private final List<AppStateListener> appStateListeners = new ArrayList<>();

    /** 处于 started 状态的 Activity 数量，为 0 时应用在后台 */
    private int startedCount;

    private ActivityStack() {
    }

    /**
     * Registers for the application's activity callbacks. Only the first call registers, so a
     * second init does not count every activity twice.
     */
    public void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    /**
     * The live activity that was created or resumed last, or null when there is none.
     */
    @Nullable
    public Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    /**
     * Finishes every live activity of the given class.
     */
    public void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(activities)) {
            // Compares exact classes, so subclasses of clazz are not finished. The loop runs over
            // a copy because the list may change while it runs, and activities already finishing
            // are skipped.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every live activity.
     */
    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice.
     */
    public void addAppStateListener(AppStateListener listener) {
        appStateListeners.add(listener);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.add(activity);
        // The first activity means the application's UI is being created.
        if (activities.size() == 1) {
            // Listeners are walked over a copy, so one may add another listener during its own
            // callback.
            for (AppStateListener listener : new ArrayList<>(appStateListeners)) {
                listener.onAppCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        // Example: A starts (count 1, foreground fires), B starts (2), A stops (1, nothing fires),
        // B stops (0, background fires).
        if (startedCount == 1) {
            for (AppStateListener listener : new ArrayList<>(appStateListeners)) {
                listener.onAppForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Moves the resumed activity to the top, so getTopActivity is the one in front.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Keeps the count from going below zero, e.g. for a stop whose start came before init.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            for (AppStateListener listener : new ArrayList<>(appStateListeners)) {
                listener.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Removing first means the list is empty when the last activity leaves, which is what
        // triggers onAppDestroy.
        activities.remove(activity);
        // The last activity is gone, so the application's UI is destroyed.
        if (activities.isEmpty()) {
            for (AppStateListener listener : new ArrayList<>(appStateListeners)) {
                listener.onAppDestroy(activity);
            }
        }
    }

    /**
     * 应用状态监听器
     */
    public interface AppStateListener {

        /** 第一个 Activity 创建 */
        void onAppCreate(Activity activity);

        /** 应用回到前台 */
        void onAppForeground(Activity activity);

        /** 应用进入后台 */
        void onAppBackground(Activity activity);

        /** 最后一个 Activity 销毁 */
        void onAppDestroy(Activity activity);
    }
}
