package com.veltaren.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.crypto.rsa.RsaCipher;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

    private AppRunner() {
        backend = Backend.start();
        // points the app's API, hub and password key at the stand-in
        System.setProperty("veltaren.api.url", backend.apiUrl());
        System.setProperty("veltaren.hub.url", backend.hubUrl());
        RsaCipher.PUBLIC_KEY_BYTES = Base64.decode(backend.publicKeyBase64(), Base64.DEFAULT);
        app = RuntimeEnvironment.getApplication();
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

    public Activity current() {
        return current;
    }

    /** Runs the main looper (and the time it waits for) until the app starts nothing more. */
    public AppRunner settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && current != null) next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                open(next);
                quietSince = System.currentTimeMillis();
            }
            sleep(20);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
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
