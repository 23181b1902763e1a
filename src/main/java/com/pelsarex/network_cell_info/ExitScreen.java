package com.pelsarex.network_cell_info;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's last screen. MainActivity opens it with task-clearing flags, so finishing its task
 * closes the app.
 */
public class ExitScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
