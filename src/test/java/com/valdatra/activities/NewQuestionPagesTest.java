package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.form;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.texts;
import static com.valdatra.activities.NewQuestionActivityTest.openAdd;
import static com.valdatra.activities.NewQuestionActivityTest.pick;
import static com.valdatra.activities.NewQuestionActivityTest.save;
import static com.valdatra.activities.NewQuestionActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.valdatra.R;
import com.valdatra.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewQuestionPagesTest {

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the page image and picks a source in "Select Image Type"; returns the intent the screen started. */
    static Intent chooseImage(NewQuestionActivity screen, int pageImageId, int source) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(pageImageId).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        sources.getListView().performItemClick(null, source, source);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    static void waitForLoad() {
        TestServer.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void welcomePageWithACameraPictureIsSavedAndShown() throws Exception {
        String form = newForm("Welcome");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        pick(screen, "Welcome Page");
        waitForLoad();
        type(screen, R.id.questionText, "Glad you came");
        type(screen, R.id.start_button_label, "Begin");
        Intent camera = chooseImage(screen, R.id.welcome_page_image, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue("the camera's folder exists", picture.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png());
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        NewSurveyActivityWithoutScreen editor = save(screen);
        List<String> shown = texts(((ViewGroup) editor.findViewById(R.id.screen_question_parent_layout)).getChildAt(0));
        assertEquals(java.util.Arrays.asList("Welcome page", "Glad you came"), shown);
        JSONObject page = form(form).getJSONObject("welcome_page");
        assertEquals("Begin", page.getString("button_text"));
        assertTrue(page.getString("image").endsWith(".png"));
    }

    @Test
    public void thankYouPageWithAGalleryPictureIsSavedAndShownAgain() throws Exception {
        String form = newForm("Thanks");
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "Hello"));
        NewQuestionActivity screen = openAdd(openEditor());
        pick(screen, "Thank You Page");
        waitForLoad();
        type(screen, R.id.questionText, "Thanks a lot");
        ((CheckBox) screen.findViewById(R.id.is_social)).setChecked(true);
        type(screen, R.id.redirect_url, "https://example.org/done");
        Intent gallery = chooseImage(screen, R.id.thankyou_page_image, 1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        NewSurveyActivityWithoutScreen editor = save(screen);
        ViewGroup parent = editor.findViewById(R.id.screen_question_parent_layout);
        assertEquals(java.util.Arrays.asList("Thank-you page", "Thanks a lot"), texts(parent.getChildAt(parent.getChildCount() - 1)));
        assertTrue(form(form).getJSONObject("thankyou_page").getString("image").endsWith(".png"));

        editor.findViewById(R.id.edit_thankyou).performClick();
        NewQuestionActivity again = Robolectric.buildActivity(NewQuestionActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        waitForLoad();
        assertEquals("Thanks a lot", ((EditText) again.findViewById(R.id.questionText)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.is_social)).isChecked());
        assertEquals("https://example.org/done", ((EditText) again.findViewById(R.id.redirect_url)).getText().toString());
    }
}
