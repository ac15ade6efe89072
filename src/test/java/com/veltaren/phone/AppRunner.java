package com.veltaren.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.crypto.rsa.RsaCipher;
import app.db.manager.ControllerDbManager;
import app.db.manager.DeviceDbManager;
import app.db.manager.FloorDBManager;
import app.db.manager.HouseDBManager;
import app.db.manager.RoomDBManager;
import app.db.manager.SceneDBManager;
import app.scene.support.MemoryDataStore;
import app.scene.support.SpUtils;

import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.db.DatabaseProvider;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.manager.ActivityStack;

import device.storage.CipherUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/**
 * Runs the app as a user would: the backend stand-in on loopback, the launcher activity, and every
 * activity the app starts after it; reads what the screen shows and taps and types on it.
 */
public final class AppRunner {
    public final Backend backend;
    public final Application app;
    private Activity current;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /** How far each opened activity has gone down its lifecycle: 0 resumed, 1 paused, 2 stopped, 3 destroyed. */
    private final Map<ActivityController<? extends Activity>, Integer> downTo = new HashMap<>();

    private AppRunner() {
        backend = Backend.start();
        // points the app's API, hub and password key at the stand-in
        System.setProperty("veltaren.api.url", backend.apiUrl());
        System.setProperty("veltaren.hub.url", backend.hubUrl());
        RsaCipher.PUBLIC_KEY_BYTES = Base64.decode(backend.publicKeyBase64(), Base64.DEFAULT);
        app = RuntimeEnvironment.getApplication();
        // every device has an id; the app derives its phone id from it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    public static AppRunner start() {
        return new AppRunner();
    }

    /** Starts the launcher activity, then follows the app until it settles. */
    public AppRunner launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        return settle();
    }

    /**
     * A user who agreed, saw the guide and signed in before, as the app keeps it after its login
     * screen: the login saved and the house synced into the local store and made current.
     */
    public LoginBean savedLogin(String phone, String password) {
        SpUtils.getDefault().putBoolean(AppApplication.AGREED_KEY, true);
        SpUtils.getDefault().putString("guid_id", AppApplication.getInstance().appVersion);
        LoginBean login = signIn(phone, password);
        AppApplication.getInstance().onLoginSuccess(phone, login);
        AppApplication.getInstance().reloadHouse(null, true, null);
        settle();
        return login;
    }

    /** Opens a screen as another part of the app would. */
    public AppRunner startActivity(Class<? extends Activity> screen) {
        app.startActivity(new Intent(app, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** Signs in through the app's HTTP layer, as LoginFormController does, and returns the login. */
    public LoginBean signIn(String phone, String password) {
        AtomicReference<LoginBean> login = new AtomicReference<>();
        LLHttpManager.loginWithPwd(new ApplicationLifecycle(), phone, CipherUtils.md5(password), "device-1", null,
                new HttpCallback<HttpData<LoginBean>>(null) {
                    @Override
                    public void onSucceed(HttpData<LoginBean> data) {
                        login.set(data.getData());
                    }
                });
        long end = System.currentTimeMillis() + 20000;
        while (login.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        if (login.get() == null) throw new AssertionError("no sign-in for " + phone);
        return login.get();
    }

    public Activity current() {
        return current;
    }

    /** Runs the main looper (and the time it waits for) until the app starts nothing more. */
    public AppRunner settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            // the activities the app starts come up in the order it started them, before the looper
            // runs on, as on a device
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, next);
            while (current != null) {
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) break;
                started.add(0, next);
            }
            if (!started.isEmpty()) {
                for (Intent next : started) open(next);
                quietSince = System.currentTimeMillis();
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // screens the app finished go away
            for (ActivityController<? extends Activity> controller : opened) {
                if (controller.get().isFinishing()) down(controller, 3);
            }
            sleep(20);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // the new screen covers the one below it
            if (!opened.isEmpty()) down(opened.get(opened.size() - 1), 1);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            for (ActivityController<? extends Activity> below : opened) down(below, below.get().isFinishing() ? 3 : 2);
            opened.add(controller);
            downTo.put(controller, 0);
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the app and comes back to it. */
    public AppRunner leaveAndReturn() {
        ActivityController<? extends Activity> controller = opened.get(opened.size() - 1);
        down(controller, 2);
        shadowOf(Looper.getMainLooper()).idle();
        controller.restart().start().resume();
        downTo.put(controller, 0);
        return settle();
    }

    /** Takes an activity down its lifecycle to the given step, as the system does, each step once. */
    private void down(ActivityController<? extends Activity> controller, int step) {
        int at = downTo.get(controller);
        if (at < 1 && step >= 1) controller.pause();
        if (at < 2 && step >= 2) controller.stop();
        if (at < 3 && step >= 3) controller.destroy();
        downTo.put(controller, Math.max(at, step));
    }

    /** Closes every activity the run opened, as the system does when the app's task goes away. */
    public void close() {
        for (ActivityController<? extends Activity> controller : opened) down(controller, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // one process holds one app; the next test's app starts with fresh singletons and preferences,
        // as after a reinstall
        try {
            Field preferences = SpUtils.class.getDeclaredField("instances");
            preferences.setAccessible(true);
            ((Map<?, ?>) preferences.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Class<?> singleton : new Class<?>[]{ActivityStack.class, DatabaseProvider.class, HouseDBManager.class,
                FloorDBManager.class, RoomDBManager.class, DeviceDbManager.class, SceneDBManager.class,
                ControllerDbManager.class, MemoryDataStore.class, EventBus.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** The texts the user sees: the current screen's, then those of the dialogs shown over it. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current != null && !current.isFinishing()) collect(current.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = view instanceof EditText ? ((EditText) view).getHint() : ((TextView) view).getText();
            if (view instanceof EditText && ((EditText) view).length() > 0) text = ((EditText) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Taps the shown view that reads {@code text}, on a dialog first, then on the screen. */
    public AppRunner tap(String text) {
        View view = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), text);
        }
        if (view == null && current != null) view = find(current.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("nothing reads \"" + text + "\" on " + texts());
        // the row or button around a label takes the tap
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return settle();
    }

    public AppRunner tap(int id) {
        View view = current.findViewById(id);
        if (view == null) throw new AssertionError("no view " + id + " on " + current);
        view.performClick();
        return settle();
    }

    public AppRunner type(int id, String text) {
        ((TextView) current.findViewById(id)).setText(text);
        return settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
