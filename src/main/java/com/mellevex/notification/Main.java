package com.mellevex.notification;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written (issue "Main screen")
public class Main extends AppCompatActivity {
    public void requestStoragePermission() {
    }
}
