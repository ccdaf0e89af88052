/*
 * Runs the expand half of the header-strip animation for the listener's row and group.
 */
package app.notification.adapter;

class ChildRefreshRunnable implements Runnable {
    final ChildClickListener listener;

    ChildRefreshRunnable(ChildClickListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        listener.groupHolder.animateHeaderVisibility(true, listener.group);
    }
}
