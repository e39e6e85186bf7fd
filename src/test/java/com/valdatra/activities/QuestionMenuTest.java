package com.valdatra.activities;

import static com.valdatra.activities.EditorTestSupport.addQuestion;
import static com.valdatra.activities.EditorTestSupport.followToEditor;
import static com.valdatra.activities.EditorTestSupport.newForm;
import static com.valdatra.activities.EditorTestSupport.openEditor;
import static com.valdatra.activities.EditorTestSupport.questionMenu;
import static com.valdatra.activities.EditorTestSupport.questions;
import static com.valdatra.activities.EditorTestSupport.texts;
import static com.valdatra.activities.NewQuestionActivityTest.card;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.valdatra.R;
import com.valdatra.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuestionMenuTest {

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<String> firstTexts(NewSurveyActivityWithoutScreen editor) {
        ViewGroup parent = editor.findViewById(R.id.screen_question_parent_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) out.add(texts(parent.getChildAt(i)).get(0));
        return out;
    }

    @Test
    public void copyAndDeleteThroughTheQuestionMenu() throws Exception {
        String form = newForm("Copy and delete");
        addQuestion(form, new JSONObject().put("qtype", 3).put("text", "Pick one").put("isrequired", 1).put("choices", new JSONArray()
                .put(new JSONObject().put("text", "Red")).put(new JSONObject().put("text", "Blue"))));
        addQuestion(form, new JSONObject().put("qtype", 0).put("text", "The end"));
        NewSurveyActivityWithoutScreen editor = openEditor();

        questionMenu(editor, "1.* Pick one", R.id.copy_question_menu);
        confirm();
        TestServer.waitUntil(editor::isFinishing);
        editor = followToEditor(editor);
        assertEquals(Arrays.asList("1.* Pick one", "2. The end", "3.* Pick one"), firstTexts(editor));
        assertEquals(Arrays.asList("3.* Pick one", "Red", "Blue"), texts(card(editor, "3.* Pick one")));

        questionMenu(editor, "1.* Pick one", R.id.delete_question_menu);
        confirm();
        TestServer.waitUntil(editor::isFinishing);
        editor = followToEditor(editor);
        assertEquals(Arrays.asList("1. The end", "2.* Pick one"), firstTexts(editor));
        assertEquals(2, questions(form).length());
    }

    @Test
    public void aQuestionInAGroupIsDeleted() throws Exception {
        String form = newForm("Group delete");
        String group = addQuestion(form, new JSONObject().put("qtype", 9).put("text", "About you"));
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Your name").put("gparent_qqid", group));
        addQuestion(form, new JSONObject().put("qtype", 1).put("text", "Your town").put("gparent_qqid", group));
        NewSurveyActivityWithoutScreen editor = openEditor();
        ViewGroup children = card(editor, "1. About you").findViewById(R.id.child_questions);
        children.getChildAt(0).findViewById(R.id.delete_question).performClick();
        confirm();
        TestServer.waitUntil(editor::isFinishing);
        editor = followToEditor(editor);
        assertEquals(Arrays.asList("1. About you", "Your town", "Edit", "Delete", "+ Add question to group"), texts(card(editor, "1. About you")));
        assertEquals(2, questions(form).length());
    }
}
