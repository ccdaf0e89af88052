/*
 * Declares a one-method callback that callers invoke when an action fires.
 */
package com.mellevex.notification;

public interface ActionListener {
    public void onAction();
}
