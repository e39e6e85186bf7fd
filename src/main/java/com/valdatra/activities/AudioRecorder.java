package com.valdatra.activities;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatra.utilities.Constant;

import java.io.File;
import java.io.IOException;

/**
 * Records audio from the microphone into fynzo_survey/audio.3gp; one button starts, the same
 * button stops and returns the file's Uri with RESULT_OK.
 */
public class AudioRecorder extends AppCompatActivity {

    MediaRecorder recorder;
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Button button = new Button(this);
        button.setText("Start recording");
        setContentView(button);
        File dir = new File(getExternalFilesDir(null), Constant.fynzo_survey_dir);
        dir.mkdirs();
        file = new File(dir, "audio.3gp");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(file.getAbsolutePath());
                    try {
                        recorder.prepare();
                        recorder.start();
                        button.setText("Stop recording");
                    } catch (IOException | RuntimeException e) {
                        recorder.release();
                        recorder = null;
                        Toast.makeText(AudioRecorder.this, "Could not record audio.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    setResult(RESULT_OK, new android.content.Intent().setData(Uri.fromFile(file)));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
