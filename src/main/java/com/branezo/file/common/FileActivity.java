/*
 * Subclasses supply a layout resource and a setup step, and onCreate wires them so no subclass
 * needs to override onCreate itself.
 */
package com.branezo.file.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that shows getContentView() and then runs init().
 */
public abstract class FileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Runs after setContentView, so init can look up views; savedInstanceState is null on a
        // fresh start.
        init(savedInstanceState);
    }

    public abstract void init(Bundle savedInstanceState);

    public abstract int getContentView();
}
