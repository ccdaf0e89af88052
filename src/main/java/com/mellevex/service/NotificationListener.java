package com.mellevex.service;

import android.service.notification.NotificationListenerService;

import app.listener.Callback;

import com.mellevex.view.NotificationLockView;

// SKELETON: to be written (issue "Lock screen")
public class NotificationListener extends NotificationListenerService implements Callback, NotificationLockView.DismissCallback {
    @Override
    public void onFilesSelected(String[] files) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void dismiss() {
    }
}
