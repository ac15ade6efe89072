/*
 * Single-method callback telling the caller some work has finished.
 */
package app.db.manager;

public interface SyncCallback {
    void onDone();
}
