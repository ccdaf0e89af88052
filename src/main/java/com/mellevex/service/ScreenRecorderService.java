package com.mellevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: to be written (issue "Recording and screenshot")
public class ScreenRecorderService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
