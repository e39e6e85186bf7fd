/*
 * A bottom sheet created with a form id and the question ids and texts. Rearrange forwards both
 * lists unchanged to RearrangeQuestion. Integrations opens SurveyIntegrationsActivity with the
 * form id, the stored form name and the form's unique key. The key comes from a JSON map cached in
 * preferences under "survey_forms", keyed by form id, whose entries are themselves JSON strings
 * holding a "surveyform" object.
 */
package com.valdatra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valdatra.R;
import com.valdatra.activities.RearrangeQuestion;
import com.valdatra.activities.SurveyIntegrationsActivity;
import com.valdatra.utilities.StoredSharedpreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The survey menu of the editor: rearrange the questions (given in display order) or open the
 * integrations of the form.
 */
public class SurveyMenuBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Copied out of the arguments in onCreateView for the click handlers.
     */
    int survey_form_id;
    ArrayList<Integer> listOfQuestions;
    ArrayList<String> listOfQuestionText;

    /**
     * All three values go into the arguments bundle, so they survive the fragment being recreated.
     */
    public static SurveyMenuBottomSheetFragment newInstance(int surveyFormId, ArrayList<Integer> questionIds, ArrayList<String> questionTexts) {
        SurveyMenuBottomSheetFragment fragment = new SurveyMenuBottomSheetFragment();
        Bundle args = new Bundle();
        args.putInt("survey_form_id", surveyFormId);
        args.putIntegerArrayList("listofquestions", questionIds);
        args.putStringArrayList("listofquestionstext", questionTexts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_menu_bottom_sheet, container, false);
        survey_form_id = getArguments().getInt("survey_form_id");
        listOfQuestions = getArguments().getIntegerArrayList("listofquestions");
        listOfQuestionText = getArguments().getStringArrayList("listofquestionstext");
        view.findViewById(R.id.rearrange_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rearrangeIntent = new Intent(getActivity(), RearrangeQuestion.class);
                // Forwarded under the same keys the arguments use.
                rearrangeIntent.putIntegerArrayListExtra("listofquestions", listOfQuestions);
                rearrangeIntent.putStringArrayListExtra("listofquestionstext", listOfQuestionText);
                startActivity(rearrangeIntent);
                dismiss();
            }
        });
        view.findViewById(R.id.integrations_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoredSharedpreferences preferences = StoredSharedpreferences.getInstance(getActivity());
                Intent integrations = new Intent(getActivity(), SurveyIntegrationsActivity.class);
                // Sent as a String extra although it is held as an int.
                integrations.putExtra("survey_form_id", String.valueOf(survey_form_id));
                // Empty when the key is missing, since the preferences wrapper returns "" instead
                // of null.
                integrations.putExtra("survey_form_name", preferences.getString("survey_form_name"));
                // The form's public key is in the editor's cached copy of the form.
                try {
                    // Parses twice: first the cached map, then this form's entry, which is stored
                    // as a string. For form 12 the map looks like
                    // {"12":"{\"surveyform\":{\"unique_key\":...}}"}. An empty cache also fails to
                    // parse.
                    JSONObject form = new JSONObject(new JSONObject(preferences.getString("survey_forms")).getString(String.valueOf(survey_form_id)));
                    integrations.putExtra("survey_form_unique_key", form.getJSONObject("surveyform").getString("unique_key"));
                } catch (JSONException e) {
                    // On any parse failure the key extra is left out, but the screen still opens.
                    e.printStackTrace();
                }
                startActivity(integrations);
                dismiss();
            }
        });
        return view;
    }
}
