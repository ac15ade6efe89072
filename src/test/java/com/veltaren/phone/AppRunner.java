package com.veltaren.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.hjq.http.EasyConfig;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.veltaren.api.db.DatabaseProvider;
import com.veltaren.api.entity.LoginBean;
import com.veltaren.api.http.LLHttpManager;
import com.veltaren.api.http.model.HttpData;
import com.veltaren.phone.app.AppActivity;
import com.veltaren.phone.app.AppApplication;
import com.veltaren.phone.manager.ActivityStack;
import com.veltaren.phone.signalr.SignalRManager;

import device.storage.CipherUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
    /** The screen that asked for each opened one's result, and the intent it asked with. */
    private final Map<ActivityController<? extends Activity>, Object[]> requests = new HashMap<>();
    /** Intents the app handed to other apps (browser, dialer, system settings). */
    public final List<Intent> outside = new ArrayList<>();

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
        open(launcher, null);
        return settle();
    }

    /**
     * A user who agreed, saw the guide and signed in before, as the app keeps it after its login
     * screen: the login saved and the house synced into the local store and made current.
     */
    public LoginBean savedLogin(String phone, String password) {
        agreedBefore();
        LoginBean login = signIn(phone, password);
        AppApplication.getInstance().onLoginSuccess(phone, login);
        AppApplication.getInstance().reloadHouse(null, true, null);
        settle();
        return login;
    }

    /** A user who agreed to the terms and saw the guide on an earlier run. */
    public AppRunner agreedBefore() {
        SpUtils.getDefault().putBoolean(AppApplication.AGREED_KEY, true);
        SpUtils.getDefault().putString("guid_id", AppApplication.getInstance().appVersion);
        return this;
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
            List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
            if (current != null) {
                for (ShadowActivity.IntentForResult next; (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) forResult.add(next);
            }
            if (!started.isEmpty()) {
                Activity requester = current;
                for (Intent next : started) {
                    boolean wantsResult = false;
                    for (ShadowActivity.IntentForResult request : forResult) wantsResult |= request.intent.filterEquals(next);
                    open(next, wantsResult ? requester : null);
                }
                quietSince = System.currentTimeMillis();
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the user waits for the app's requests to the stand-in and its wait dialog, however
            // slow the machine is
            if (requesting() || current instanceof AppActivity && !current.isFinishing()
                    && ((AppActivity) current).isLoadingDialogShowing()) {
                quietSince = System.currentTimeMillis();
            }
            // screens the app finished go away as on a device: each pauses and hands its result to
            // the screen that asked for it, the screen below comes back to the top, then they stop
            List<ActivityController<? extends Activity>> finishing = new ArrayList<>();
            for (ActivityController<? extends Activity> controller : opened) {
                if (controller.get().isFinishing() && downTo.get(controller) < 3) {
                    down(controller, 1);
                    handResult(controller);
                    finishing.add(controller);
                }
            }
            if (current == null || current.isFinishing()) {
                for (int i = opened.size() - 1; i >= 0; i--) {
                    if (downTo.get(opened.get(i)) < 3 && !opened.get(i).get().isFinishing()) {
                        up(opened.get(i));
                        break;
                    }
                }
            }
            for (ActivityController<? extends Activity> controller : finishing) {
                down(controller, 3);
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
        return this;
    }

    private static boolean requesting() {
        try {
            return EasyConfig.getInstance().getClient().dispatcher().runningCallsCount() > 0;
        } catch (IllegalStateException notSetUp) {
            return false;
        }
    }

    /** The user presses the system's Back: the top screen handles it, and what it finished goes away. */
    public AppRunner back() {
        current.onBackPressed();
        return settle();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Activity requester) {
        if (intent.getComponent() == null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                allow(requester != null ? requester : current);
                return;
            }
            ResolveInfo own = app.getPackageManager().resolveActivity(intent, 0);
            if (own == null || !app.getPackageName().equals(own.activityInfo.packageName)) {
                // another app's screen (browser, dialer, settings): the system shows it, not this app
                outside.add(intent);
                return;
            }
            intent.setClassName(app, own.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> controller : opened) controller.get().finish();
            }
            // a screen that runs once in its task (singleTask, or CLEAR_TOP) closes those above it;
            // a singleTop or singleTask one takes the new intent in its onNewIntent
            boolean clearTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            boolean reuse = launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            for (int i = opened.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = opened.get(i);
                if (downTo.get(controller) >= 3 || controller.get().isFinishing()) continue;
                if (controller.get().getClass() == cls && (clearTop || reuse && controller.get() == current)) {
                    for (int j = opened.size() - 1; j > i; j--) {
                        opened.get(j).get().finish();
                        down(opened.get(j), 3);
                    }
                    if (reuse) {
                        if (downTo.get(controller) == 0) controller.pause();
                        downTo.put(controller, Math.max(1, downTo.get(controller)));
                        controller.newIntent(intent);
                        up(controller);
                        return;
                    }
                    controller.get().finish();
                    break;
                }
                if (!clearTop) break;
            }
            // the new screen covers the one below it
            if (!opened.isEmpty()) down(opened.get(opened.size() - 1), 1);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            for (ActivityController<? extends Activity> below : opened) {
                if (below.get().isFinishing()) gone(below);
                else down(below, 2);
            }
            opened.add(controller);
            downTo.put(controller, 0);
            if (requester != null) requests.put(controller, new Object[]{requester, intent});
            current = controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A screen the app finished goes away and hands its result to the screen that asked for it. */
    private void gone(ActivityController<? extends Activity> controller) {
        if (downTo.get(controller) >= 3) return;
        down(controller, 3);
        handResult(controller);
    }

    /** The screen that asked for the finished screen's result gets it. */
    private void handResult(ActivityController<? extends Activity> controller) {
        Object[] request = requests.remove(controller);
        if (request != null && !((Activity) request[0]).isFinishing()) {
            shadowOf((Activity) request[0]).receiveResult((Intent) request[1],
                    shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        }
    }

    /** The user taps Allow on the system's permission request of the activity. */
    private void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Brings a screen that was covered back to the top. */
    private void up(ActivityController<? extends Activity> controller) {
        int at = downTo.get(controller);
        if (at == 2) controller.restart().start().resume();
        if (at == 1) controller.resume();
        downTo.put(controller, 0);
        current = controller.get();
    }

    /** The user leaves the app and comes back to it. */
    public AppRunner leaveAndReturn() {
        ActivityController<? extends Activity> controller = null;
        for (ActivityController<? extends Activity> open : opened) {
            if (downTo.get(open) < 3) controller = open;
        }
        down(controller, 2);
        shadowOf(Looper.getMainLooper()).idle();
        up(controller);
        return settle();
    }

    /** The system re-creates the top screen from its saved state, as after a configuration change. */
    public AppRunner recreate() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == current) current = controller.recreate().get();
        }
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
        // the app's hub connection ends with the app, as with its process; the next test starts
        // with a stand-in of its own, holding only what it seeds
        try {
            Field hub = AppApplication.class.getDeclaredField("signalRManager");
            hub.setAccessible(true);
            SignalRManager manager = (SignalRManager) hub.get(AppApplication.getInstance());
            if (manager != null) manager.stopConnect(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        backend.shutdown();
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
        View view = shown(reads(text));
        if (view == null) throw new AssertionError("nothing reads \"" + text + "\" on " + texts());
        // the row or button around a label takes the tap
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return settle();
    }

    /** Taps the shown view with the id, on a dialog first, then on the screen. */
    public AppRunner tap(int id) {
        shown(id).performClick();
        return settle();
    }

    /** Taps the view with the id in the row around the shown text that reads {@code text} (a row's own button or box). */
    public AppRunner tapIn(String text, int id) {
        View view = current == null ? null : find(current.getWindow().getDecorView(), reads(text));
        if (view == null) throw new AssertionError("nothing reads \"" + text + "\" on " + texts());
        while (view.findViewById(id) == null && view.getParent() instanceof View) view = (View) view.getParent();
        view.findViewById(id).performClick();
        return settle();
    }

    /** Types into the field with the id on the popup shown last over the screen, whose ids may repeat the screen's. */
    public AppRunner typeOnPopup(int id, String text) {
        ViewGroup decor = (ViewGroup) current.getWindow().getDecorView();
        View view = find(decor.getChildAt(decor.getChildCount() - 1), v -> v.getId() == id);
        if (!(view instanceof TextView)) view = find(view, v -> v instanceof EditText);
        ((TextView) view).setText(text);
        return settle();
    }

    /** Long-presses the shown view that reads {@code text} (or the row around it). */
    public AppRunner longTap(String text) {
        View view = current == null ? null : find(current.getWindow().getDecorView(), reads(text));
        if (view == null) throw new AssertionError("nothing reads \"" + text + "\" on " + texts());
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
        return settle();
    }

    /** Types into the shown field with the id: a text field, or the app's own input layout around one. */
    public AppRunner type(int id, String text) {
        View view = shown(id);
        if (!(view instanceof TextView)) view = find(view, v -> v instanceof EditText);
        ((TextView) view).setText(text);
        return settle();
    }

    /** The shown view with the id: on a dialog first, then on the top screen. */
    public View shown(int id) {
        View view = shown(v -> v.getId() == id);
        if (view == null) throw new AssertionError("no shown view " + app.getResources().getResourceName(id) + " on " + current);
        return view;
    }

    /** The first shown view that is wanted: on a dialog first, then on the top screen; null if none is. */
    private View shown(Predicate<View> wanted) {
        View view = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (view == null && dialog.isShowing()) view = find(dialog.getWindow().getDecorView(), wanted);
        }
        if (view == null && current != null) view = find(current.getWindow().getDecorView(), wanted);
        return view;
    }

    /** A text view that reads {@code text}. */
    static Predicate<View> reads(String text) {
        return view -> view instanceof TextView && text.contentEquals(((TextView) view).getText());
    }

    /** The first shown view at or under {@code view} that is wanted, or null. */
    static View find(View view, Predicate<View> wanted) {
        if (!view.isShown()) return null;
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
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
