package com.valdatra.activities;

import androidx.appcompat.app.AppCompatActivity;

/** Started only by the runners' recording methods, which no screen calls. */
public class AudioRecorder extends AppCompatActivity {
}
