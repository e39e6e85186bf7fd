/*
 * A bottom sheet created with a question's id and number in its arguments. Edit and jump logic
 * open their screens with both values as String extras. Copy and delete cast the host activity to
 * NewSurveyActivityWithoutScreen and call it with the id as a String, so the sheet must be shown
 * by that activity or the cast fails. Delete first asks for confirmation in an AlertDialog that is
 * built on the editor after the sheet dismisses itself, so the dialog outlives the sheet.
 */
package com.valdatra.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valdatra.R;
import com.valdatra.activities.AddDependencyActivity;
import com.valdatra.activities.EditQuestionActivity;
import com.valdatra.activities.NewSurveyActivityWithoutScreen;

import org.json.JSONException;

/**
 * The menu of one top-level question in the survey editor: edit it, set its jump logic, copy it
 * or delete it. The editor that shows this sheet does the copying and deleting.
 */
public class QuestionMenuBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Read from the arguments in onCreateView; the click handlers use them later.
     */
    int question_id, question_no;

    /**
     * The values go into the arguments, so they survive the fragment being recreated, unlike plain
     * fields.
     */
    public static QuestionMenuBottomSheetFragment newInstance(int questionId, int questionNo) {
        QuestionMenuBottomSheetFragment fragment = new QuestionMenuBottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt("question_id", questionId);
        args.putInt("question_no", questionNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_menu_bottom_sheet, container, false);
        // Requires creation through newInstance, since getArguments is otherwise null.
        question_id = getArguments().getInt("question_id");
        question_no = getArguments().getInt("question_no");
        view.findViewById(R.id.edit_question_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(EditQuestionActivity.class);
            }
        });
        view.findViewById(R.id.jump_logic_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(AddDependencyActivity.class);
            }
        });
        view.findViewById(R.id.copy_question_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is taken before dismiss, while the sheet is still attached.
                NewSurveyActivityWithoutScreen editor = (NewSurveyActivityWithoutScreen) getActivity();
                dismiss();
                try {
                    // The editor does the copying; a JSON error is only printed.
                    editor.createAlert(String.valueOf(question_id));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        view.findViewById(R.id.delete_question_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the dialog's button listener can still reach the editor after the sheet
                // is gone.
                final NewSurveyActivityWithoutScreen editor = (NewSurveyActivityWithoutScreen) getActivity();
                dismiss();
                // Built on the activity rather than on the sheet, which has just been dismissed.
                AlertDialog.Builder builder = new AlertDialog.Builder(editor);
                builder.setTitle("Are you sure you want to delete?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; Cancel just closes the dialog.
                        editor.delete_question(String.valueOf(question_id));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        return view;
    }

    /** Edit and jump logic both read the question's id and number as Strings. */
    private void start(Class<?> screen) {
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("question_id", String.valueOf(question_id));
        intent.putExtra("question_no", String.valueOf(question_no));
        // Dismisses only after startActivity, while getActivity is still available.
        startActivity(intent);
        dismiss();
    }
}
