package app.listener;

/**
 * Callback interface used to report the notifications that the lock screen has cleared or opened,
 * so that they are removed.
 */
public interface Callback {

    /**
     * This method gets called when several notifications are cleared at once.
     *
     * @param keys Array of strings where each item is a notification key.
     */
    void dismissNotifications(String[] keys);

    /**
     * This method gets called when one notification is cleared or opened.
     *
     * @param key The notification's key.
     */
    void dismissNotification(String key);

    /**
     * This method gets called when every notification is cleared.
     */
    void dismissAllNotifications();
}
