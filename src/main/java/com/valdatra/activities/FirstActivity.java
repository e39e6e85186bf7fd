package com.valdatra.activities;

import androidx.appcompat.app.AppCompatActivity;

public class FirstActivity extends AppCompatActivity {
}
