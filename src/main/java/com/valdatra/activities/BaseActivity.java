package com.valdatra.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** A screen with its own Toolbar as the action bar. */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
}
