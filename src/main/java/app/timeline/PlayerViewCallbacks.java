/*
 * Static hooks for a PlayerView's show, hide, pause, resume, start and stop events, each taking
 * the listener and the view; every body is empty, so a call has no effect.
 */
package app.timeline;

import com.veltaren.phone.widget.PlayerView;

public final class  PlayerViewCallbacks {

    public static void onShow(PlayerView.OnPlayListener listener, PlayerView view) {}

    public static void onHide(PlayerView.OnPlayListener listener, PlayerView view) {}

    public static void onPause(PlayerView.OnPlayListener listener, PlayerView view) {}

    public static void onResume(PlayerView.OnPlayListener listener, PlayerView view) {}

    public static void onStart(PlayerView.OnPlayListener listener, PlayerView view) {}

    public static void onStop(PlayerView.OnPlayListener listener, PlayerView view) {}
}
