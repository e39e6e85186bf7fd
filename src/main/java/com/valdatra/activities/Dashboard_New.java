package com.valdatra.activities;

import androidx.appcompat.app.AppCompatActivity;

public class Dashboard_New extends AppCompatActivity {
}
