/*
 * Builds one survey question of a picked type, or edits the survey's welcome or thank-you page,
 * and posts the result as JSON to the server through Volley. Picking a type in the top spinner
 * runs setChoices and then create_question, which inflates that type's form into
 * question_detail_layout and stores its views and type codes in fields. save_question later reads
 * those fields, so a form must be built before a save, and choice texts already typed carry over
 * when switching between choice-based types. The welcome and thank-you paths first load the
 * current page from the server, let the user replace its image from the camera or gallery, and
 * send that image as base64 PNG. A successful save reopens NewSurveyActivityWithoutScreen with
 * FLAG_ACTIVITY_CLEAR_TOP and closes this screen.
 */
package com.valdatra.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.adapters.SimpleImageArrayAdapter;
import com.valdatra.models.StringWithTag;
import com.valdatra.models.StringWithTagAndImage;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.StoredSharedpreferences;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared through fields: create_question and the render methods bind the current form's
 * views and set the type codes, and save_question and the page save methods read them when a save
 * control is tapped. Building a new form replaces only the fields its own branch touches, so a
 * field such as checkbox_required or first_choice can still point at a view of a form that is no
 * longer shown.
 */
public class NewQuestionActivity extends AppCompatActivity {
    /**
     * The two fixed choice boxes of the most recently built choice form; they stay null until such
     * a form has been built.
     */
    EditText first_choice,second_choice;
    LinearLayout question_detail_layout,other_option_text_layout;
    LayoutInflater inflater;
    EditText questionText;
    Button save_question_button,cancel;
    /**
     * screen_no and question_no come from the intent extras, and question_no + 1 is what
     * save_question sends as the question number. subtype is 2 for the File Upload form and 1 for
     * type 13.
     */
    int screen_no,question_no,subtype;
    ImageView save_question_tick;

    /**
     * grouping_parent_qqid comes from the intent and is sent as gparent_qqid; cparent_qqid is sent
     * as held. qtypeid is the server's question type code, and several picker types share one
     * code: 1, 2 and 3 all map to 1, and 7, 8, 9 and 18 all map to 5. isrequired and
     * other_question capture their checkbox only at the moment the form is built, while
     * save_question reads the checkboxes themselves. is_textbox is 1 only for Long Text.
     */
    int grouping_parent_qqid=0,qtypeid=-1,gparent_qqid=0,cparent_qqid=0,isrequired,other_question=0,is_textbox=0;
    EditText other_question_choice_text;
    RelativeLayout other_option_layout,spinner_parent;
    MySpinner spinner;
    CheckBox checkbox_other_question;
    Switch checkbox_required;
    /**
     * choices has two shapes: setChoices fills it with plain strings so the next choice form can
     * be prefilled, and save_question refills it with objects holding id, text and choice_other
     * just before sending. labels and labels2 are rebuilt from the label boxes on every save.
     */
    JSONArray choices,labels,labels2;
    /**
     * Extra choice boxes beyond the first two, in display order; a row's delete button removes its
     * box, and setChoices swaps in a new empty list after reading them.
     */
    ArrayList<EditText> choice_textboxes;
    String question_text;
    /**
     * Keyed by the top spinner's view id as a string, holding the position and tag of the latest
     * accepted pick; each later pick overwrites the same key.
     */
    HashMap<String, StringWithTag> Spinner_Map;
    /**
     * Label boxes of the rating forms, sent as labels only for Star Rating, Smiley and Yes or No.
     * label2_edittexts holds the NPS form's two boxes, sent as labels2 only for NPS. Each list is
     * cleared by the form that fills it, not by other forms.
     */
    ArrayList<EditText> label_edittexts;
    ArrayList<EditText> label2_edittexts;
    /**
     * When either flag is true the type picker is hidden and its events are ignored, and type is
     * fixed at 16 or 17 so save_question routes to the matching page save.
     */
    boolean edit_welcome = false;
    boolean edit_thankyou = false;
    /**
     * scale is the number of rating points and matches the number of label boxes built (5 by
     * default, 2 for Yes or No). scale2 is the NPS range size, 11 for [0-10] or 5 for [1-5]. shape
     * is 0 for star and NPS, 1 for smiley and 3 for Yes or No.
     */
    int is_nps=0,scale=0,scale2=0,shape=0;
    /**
     * type holds the picker tag of the form on screen, not the server code; it starts at 0 and is
     * what save_question switches on. useDate and useTime are 1 or 0 flags set by the Date Time
     * form's own spinner.
     */
    int type=0,useDate=0,useTime=0;

    /**
     * Sent with a Date Time question exactly as held, starting as empty strings.
     */
    String minTime="",maxTime="",minDate="",maxDate="";
    /**
     * first_time1 makes the Date Time spinner's first selection event fall back to date only;
     * nothing in this class sets it back to true. first_time lets gen_spinner treat the top
     * spinner's first event specially.
     */
    Boolean first_time1=true;
    boolean first_time=true;
    ArrayList<String> choice_ids;
    /**
     * max_lenght, when not empty, replaces the default the three text forms put in their length
     * box (100, 300 or 256).
     */
    String oldQuestionType="-1",max_lenght="";

    /**
     * bitmap is the latest picked or captured image, reused by every later SaveImage;
     * uriSavedImage is the file Uri handed to the camera as its output.
     */
    Bitmap bitmap;
    Uri uriSavedImage;
    ImageView welcome_page_image;
    /**
     * fileBase64 stays null until SaveImage runs. The four allowed-character values are "1" or "0"
     * strings set by the text forms and sent as they are; characters_limit records the length
     * box's text when the form is built.
     */
    String fileBase64,capital_letters_allowed,numbers_allowed,characters_limit,small_letters_allowed,special_charaters_allowed;
    EditText contact_name,contact_phone,contact_email,contact_doa,contact_dob;
    /**
     * Views of the Contact Information and File Upload forms, bound when those forms are built;
     * save_question reads each group only for its own type.
     */
    CheckBox contact_name_show,contact_phone_show,contact_email_show,contact_dob_show,contact_doa_show,select_image_checkbox,select_video_checkbox,select_audio_checkbox,select_doc_checkbox;
    /**
     * is_social and is_branding belong to the thank-you form and are bound by renderThankyouPage.
     */
    CheckBox contact_name_required,contact_phone_required,contact_email_required,contact_dob_required,contact_doa_required,is_social,is_branding;

    EditText maximum_length;
    /**
     * Bound by the welcome and thank-you renderers. The NPS form declares a local EditText with
     * the same name as start_button_label, so building it leaves this field unchanged.
     */
    TextView start_button_label,redirect_url;
    /**
     * Records the request code of the last image result handled (12, 15 or 16); the 214 path
     * leaves it as it was.
     */
    int code=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question);
        // An empty VM policy turns off StrictMode VM checks, including file URI exposure: the
        // camera intent hands out a Uri.fromFile output, which that check rejects from Android 7.0
        // on when this screen is restored without the survey screen having run first.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Spinner_Map=new HashMap<String, StringWithTag>();
        inflater = getLayoutInflater();
        spinner=findViewById(R.id.spinner);
        question_detail_layout=findViewById(R.id.question_detail_layout);
        questionText=findViewById(R.id.questionText);
        save_question_button=findViewById(R.id.save_rearrangement_button);
        save_question_tick=findViewById(R.id.save_question_tick);
        cancel=findViewById(R.id.cancel);
        spinner_parent=findViewById(R.id.spinner_parent);
        choice_textboxes=new ArrayList<>();
        label_edittexts=new ArrayList<>();
        label2_edittexts=new ArrayList<>();
        choice_ids=new ArrayList<>();

        // Both edit flags default to false, which selects the new-question flow; question_no
        // defaults to 1.
        Intent intent = getIntent();
        screen_no = intent.getIntExtra("screen_no",1);
        question_no = intent.getIntExtra("question_no",1);
        grouping_parent_qqid=intent.getIntExtra("grouping_parent_qqid",0);
        edit_welcome = intent.getBooleanExtra("edit_welcome",false);
        edit_thankyou = intent.getBooleanExtra("edit_thankyou",false);
        question_no = intent.getIntExtra("question_no",1);
        //Toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Handle the back button event
                    onBackPressed();
                }
            });
        }
        // Position in this list is what the spinner reports, and the long tag is the type code
        // passed to create_question. gen_spinner posts a selection of position 1, so Multiple
        // Choice (tag 5) is the form shown first; position 0 is the Welcome Page entry.
        List<StringWithTagAndImage> list = new ArrayList<StringWithTagAndImage>();
        list.add(new StringWithTagAndImage("Welcome Page", 16l,R.drawable.ranking));
        list.add(new StringWithTagAndImage("Multiple Choice", 5l,R.drawable.multiple10));
        list.add(new StringWithTagAndImage("Short Text", 1l,R.drawable.shorttext5));
        list.add(new StringWithTagAndImage("Long Text", 2l,R.drawable.longtext5));
        list.add(new StringWithTagAndImage("Number", 3l,R.drawable.number10));
        list.add(new StringWithTagAndImage("Statement", 0l,R.drawable.satements10));
        list.add(new StringWithTagAndImage("Checkbox", 4l,R.drawable.checkbox10));
        list.add(new StringWithTagAndImage("Dropdown", 6l,R.drawable.dropdown10));
        list.add(new StringWithTagAndImage("Star Rating", 7l,R.drawable.star10));
        list.add(new StringWithTagAndImage("Smiley", 8l,R.drawable.smiley10));
        list.add(new StringWithTagAndImage("Yes or No", 18l,R.drawable.thumbs_up));
        list.add(new StringWithTagAndImage("NPS", 9l,R.drawable.nps10));
        list.add(new StringWithTagAndImage("Ranking", 10l,R.drawable.ranking10));
        list.add(new StringWithTagAndImage("File Upload", 12l,R.drawable.image10));
        list.add(new StringWithTagAndImage("Date Time", 11l,R.drawable.datetime10));
        list.add(new StringWithTagAndImage("Contact Information",19l ,R.drawable.longtext5));
        list.add(new StringWithTagAndImage("Thank You Page", 17l,R.drawable.multiple10));

        try {
            gen_spinner(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tick icon and the save button run the same save_question.
        save_question_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    save_question(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        save_question_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    save_question(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // type is set before the page loads so a save tap, even one made before the response
        // arrives, routes to the page save instead of a question save.
        if (edit_welcome)
        {
            type=16;
            getWeclomePage();
            spinner_parent.setVisibility(View.GONE);
        }
        if (edit_thankyou)
        {
            type=17;
            getThankyouPage();
            spinner_parent.setVisibility(View.GONE);
        }
    }
    /**
     * Captures the choice texts of the form about to be replaced, chosen by the old type, so
     * create_question can refill the next choice form. Only types 4, 5, 6 and 10 copy anything;
     * for any other type choices ends up an empty array. Example: leaving Checkbox with boxes "A",
     * "B" and one extra row "C" gives ["A","B","C"], and a following Dropdown form shows A and B
     * in its fixed boxes and C as a new extra row.
     */
    public void setChoices() throws JSONException {
        choices=new JSONArray();
        if(type==5 ||type==4 ||type==6||type==10)
        {
            if(first_choice!=null) {
                choices.put(0, first_choice.getText().toString());
            }
            if(second_choice!=null) {
                choices.put(1, second_choice.getText().toString());
            }
            // Extra rows go to index i+2 so they follow the two fixed boxes in the same order as
            // on screen.
            for (int i=0;i<choice_textboxes.size();i++)
            {
                if(choice_textboxes.get(i)!=null)
                    choices.put(i+2,choice_textboxes.get(i).getText().toString());
            }
        }
        // The old rows belong to the form that is about to be removed, so the list is replaced;
        // the next form's prefill adds its own rows to the new list.
        choice_textboxes=new ArrayList<>();
    }


    @Override
    public void onBackPressed(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        String question_label=questionText.getText().toString();
        int length;
        if(7<question_label.length()) length=7; else length=question_label.length();
        question_label=question_label.substring(0,length);
        if(question_label.length()>0)
        {
            alertDialogBuilder.setTitle("Discard Changes?");
            alertDialogBuilder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }else{
            finish();
        }
    }


    /**
     * Binds the type list to the top spinner. Each accepted pick stores the choice in Spinner_Map,
     * saves the old form's choices and rebuilds the detail area for the new tag. The default
     * selection of position 1 is applied through post on the spinner's message queue rather than
     * set at once.
     */
    public void gen_spinner(List<StringWithTagAndImage> list) throws JSONException {
        SimpleImageArrayAdapter dataAdapter = new SimpleImageArrayAdapter(this, list);
        dataAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's own first event (position 0, the welcome page) comes before the
                // posted default; it would load the welcome page over the new question's form.
                // Editing a page hides the picker, and its posted default would replace the page.
                if (edit_welcome || edit_thankyou) return;
                // If the first event already lands on a position other than 0, it is handled below
                // as an ordinary pick.
                if (first_time) { first_time = false; if (position == 0) return; }
                Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag(String.valueOf(position), ((StringWithTagAndImage) parent.getItemAtPosition(position)).tag));
                try {
                    // view can be null when a selection is reported without a bound view;
                    // otherwise the icon is hidden so the selected entry shows only its text.
                    if(view!=null) {
                        ImageView iv = (ImageView) view.findViewById(R.id.spinnerImages);
                        iv.setVisibility(View.GONE);
                    }
                    // setChoices must run before create_question: it decides what to copy from
                    // type, which still holds the old type until create_question overwrites it.
                    setChoices();
                    create_question(Integer.valueOf(String.valueOf(((StringWithTagAndImage) parent.getItemAtPosition(position)).tag)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.post(new Runnable() {
            public void run() {
                spinner.setSelection(1);
            }
        });
    }

    /**
     * Sets type to the picked tag and, for each tag it knows, replaces the detail area with that
     * type's form, binds its views into fields and sets the codes save_question sends. Branches
     * are separate ifs on distinct values, so at most one runs; a tag without a branch changes
     * type and leaves the old form on screen. Choice forms are also refilled from choices.
     */
    private void create_question(int spinner_value) throws JSONException {
        type=spinner_value;
        // Statement has no settings form: the detail area is emptied and only the fields common to
        // all questions are sent.
        if (spinner_value == 0) { //Statement
            qtypeid = 0;
            question_detail_layout.removeAllViews();
        }
        // The three text types share one layout and differ only in is_textbox, the
        // allowed-character flags and the default length.
        if (spinner_value == 1) { //Short text
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required=view.findViewById(R.id.checkbox_required);
            maximum_length=view.findViewById(R.id.maximum_length);
            isrequired=checkbox_required.isChecked()?1:0;
            qtypeid = 1;
            is_textbox=0;
            small_letters_allowed="1";
            capital_letters_allowed="1";
            special_charaters_allowed="1";
            numbers_allowed="1";
            // Example: with max_lenght empty the box shows 100. save_question sends the box's text
            // at save time, so a length typed by the user replaces this default.
            if(max_lenght.equals("")) maximum_length.setText("100"); else maximum_length.setText(max_lenght);
            characters_limit=maximum_length.getText().toString();
        }
        if (spinner_value == 2) { //Long text
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required=view.findViewById(R.id.checkbox_required);
            maximum_length=view.findViewById(R.id.maximum_length);
            isrequired=checkbox_required.isChecked()?1:0;
            qtypeid = 1;
            is_textbox=1;
            small_letters_allowed="1";
            capital_letters_allowed="1";
            special_charaters_allowed="1";
            numbers_allowed="1";
            // Long Text defaults to 300 characters and sets is_textbox to 1.
            if(max_lenght.equals("")) maximum_length.setText("300"); else maximum_length.setText(max_lenght);
            characters_limit=maximum_length.getText().toString();
        }
        if (spinner_value == 3) { //Number
            View view = inflater.inflate(R.layout.create_textbox, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required=view.findViewById(R.id.checkbox_required);
            maximum_length=view.findViewById(R.id.maximum_length);
            isrequired=checkbox_required.isChecked()?1:0;
            qtypeid = 1;
            is_textbox=0;
            // Number allows digits only: the small-letter, capital-letter and special-character
            // flags are "0".
            small_letters_allowed="0";
            capital_letters_allowed="0";
            special_charaters_allowed="0";
            numbers_allowed="1";
            if(max_lenght.equals("")) maximum_length.setText("256"); else maximum_length.setText(max_lenght);
            characters_limit=maximum_length.getText().toString();
        }

        // Checkbox, Multiple Choice, Dropdown and Ranking share the create_checkbox layout with
        // two fixed boxes, an add-row button and, except for Ranking, an optional other answer.
        // This branch also keeps choice_ids with one empty-string entry per choice row.
        if (spinner_value == 4) { //Checkbox
            qtypeid = 2;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = view.findViewById(R.id.first_choice);
            second_choice = view.findViewById(R.id.second_choice);
            choice_ids.add(0,"");
            choice_ids.add(1,"");
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            other_question=checkbox_other_question.isChecked()?1:0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            // Shows the text box for the other answer only while checked. Calling setChecked with
            // the state the box already has does not fire the listener again, so this does not
            // loop.
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        other_option_text_layout.setVisibility(View.GONE);
                        checkbox_other_question.setChecked(false);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            LinearLayout other_choices = view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = view.findViewById(R.id.create_new_choice);
            // Each tap adds one extra row; its delete button removes both the row view and its box
            // from choice_textboxes, so a save reads only rows still on screen.
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View new_question_view) {
                    View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_ids.add("");
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                            choice_ids.remove("");
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            // Prefills from the strings saved by setChoices: index 0 and 1 go to the fixed boxes
            // and every later index becomes a new extra row with its own delete button. choice_ids
            // is rebuilt so it holds one entry per prefilled choice.
            if(choices!=null){
                choice_ids.clear();
                for(int i=0;i<choices.length();i++){
                    String choice=choices.get(i).toString();
                    if(i==0)
                    {
                        first_choice.setText(choice);
                        choice_ids.add(0,"");
                    }else if(i==1)
                    {
                        second_choice.setText(choice);
                        choice_ids.add(1,"");
                        choice_textboxes.clear();
                    }
                    else{
                        View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice);
                        choice_textboxes.add(choice_textbox);
                        choice_ids.add("");
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                                choice_ids.remove(choice_ids.size()-1);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Multiple Choice builds the same form as Checkbox and is sent with server code 3.
        if (spinner_value == 5) { //MCQ
            qtypeid = 3;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = view.findViewById(R.id.first_choice);
            second_choice = view.findViewById(R.id.second_choice);

            choice_ids.add(0,"");
            choice_ids.add(1,"");

            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            other_question=checkbox_other_question.isChecked()?1:0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        other_option_text_layout.setVisibility(View.GONE);
                        checkbox_other_question.setChecked(false);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            LinearLayout other_choices = view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View new_question_view) {
                    View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            if(choices!=null){
                for(int i=0;i<choices.length();i++){
                    String choice=choices.get(i).toString();
                    if(i==0)
                    {
                        first_choice.setText(choice);
                    }else if(i==1)
                    {
                        second_choice.setText(choice);
                    }
                    else{
                        View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Dropdown builds the same form and is sent with server code 4; it does not touch
        // choice_ids.
        if (spinner_value == 6) { //Dropdown
            qtypeid = 4;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = view.findViewById(R.id.first_choice);
            second_choice = view.findViewById(R.id.second_choice);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            other_question=checkbox_other_question.isChecked()?1:0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        checkbox_other_question.setChecked(false);
                        other_option_text_layout.setVisibility(View.GONE);

                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            LinearLayout other_choices = view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View new_question_view) {
                    View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            if(choices!=null){
                for(int i=0;i<choices.length();i++){
                    String choice=choices.get(i).toString();
                    if(i==0)
                    {
                        first_choice.setText(choice);
                    }else if(i==1)
                    {
                        second_choice.setText(choice);
                    }
                    else{
                        View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Rating forms set is_nps and shape here; their own size spinner then sets scale and
        // rebuilds the label boxes.
        if (spinner_value == 7) { //Star Rating
            qtypeid = 5;
            is_nps = 0;
            shape = 0;
            View view = inflater.inflate(R.layout.create_rating, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            MySpinner spinner = view.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = view.findViewById(R.id.label_parent);
            // The first item, 5, is what the spinner selects once the adapter is set, so a fresh
            // star form starts with five label boxes; the other sizes follow in the listed order.
            List list = new ArrayList<StringWithTag>();
            list.add(new StringWithTag("5", 5l));
            list.add(new StringWithTag("3", 3l));
            list.add(new StringWithTag("4", 4l));
            list.add(new StringWithTag("6", 6l));
            list.add(new StringWithTag("7", 7l));
            list.add(new StringWithTag("8", 8l));
            list.add(new StringWithTag("9", 9l));
            list.add(new StringWithTag("10", 10l));
            ArrayAdapter dataAdapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, list);
            dataAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each pick discards the previous label boxes and builds one per point.
                    // Example: picking "7" sets scale to 7 and adds seven boxes hinted "label 1"
                    // to "label 7", so the labels sent on save have seven entries.
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer value = Integer.valueOf(String.valueOf(((StringWithTag) parent.getItemAtPosition(position)).tag));
                    scale=value;
                    for (int i=0;i<value;i++){
                        View label_view = inflater.inflate(R.layout.label_layout, null);
                        EditText label_text = label_view.findViewById(R.id.label_text);
                        label_text.setHint("label "+(i+1));
                        label_parent.addView(label_view);
                        label_edittexts.add(label_text);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Falls back to five points, the same as the first list item.
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer value = 5;
                    scale=value;
                    for (int i=0;i<value;i++){
                        View label_view = inflater.inflate(R.layout.label_layout, null);
                        EditText label_text = label_view.findViewById(R.id.label_text);
                        label_text.setHint("label "+(i+1));
                        label_parent.addView(label_view);
                        label_edittexts.add(label_text);
                    }                }
            });
        }
        // Smiley offers only 5 or 3 points and sets shape 1; its label boxes are rebuilt the same
        // way as for stars.
        if (spinner_value == 8) { //Smiley
            qtypeid = 5;
            is_nps = 0;
            shape = 1;
            View view = inflater.inflate(R.layout.create_smiley, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            MySpinner spinner = view.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = view.findViewById(R.id.label_parent);
            List list = new ArrayList<StringWithTag>();
            list.add(new StringWithTag("5", 5l));
            list.add(new StringWithTag("3", 3l));
            ArrayAdapter dataAdapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, list);
            dataAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer value = Integer.valueOf(String.valueOf(((StringWithTag) parent.getItemAtPosition(position)).tag));
                    scale=value;

                    for (int i=0;i<value;i++){
                        View label_view = inflater.inflate(R.layout.label_layout, null);
                        EditText label_text = label_view.findViewById(R.id.label_text);
                        label_text.setHint("label "+(i+1));
                        label_parent.addView(label_view);
                        label_edittexts.add(label_text);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    label_edittexts.clear();
                    label_parent.removeAllViews();
                    Integer value = 5;
                    scale=value;
                    for (int i=0;i<value;i++){
                        View label_view = inflater.inflate(R.layout.label_layout, null);
                        EditText label_text = label_view.findViewById(R.id.label_text);
                        label_text.setHint("label "+(i+1));
                        label_parent.addView(label_view);
                        label_edittexts.add(label_text);
                    }
                }
            });
        }
        // NPS sets is_nps to 1, collects two fixed boxes into label2_edittexts and takes its range
        // size into scale2.
        if (spinner_value == 9) { //NPS
            qtypeid = 5;
            is_nps = 1;
            shape=0;
            View view = inflater.inflate(R.layout.create_nps, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            // The minimum-value box and the local start_button_label box are sent as labels2 in
            // this order.
            EditText min_val_text = view.findViewById(R.id.min_val_text);
            label2_edittexts.clear();
            label2_edittexts.add(min_val_text);
            EditText start_button_label = view.findViewById(R.id.start_button_label);
            label2_edittexts.add(start_button_label);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            MySpinner spinner = view.findViewById(R.id.spinner_star_rating);
            final LinearLayout label_parent = view.findViewById(R.id.label_parent);
            List list = new ArrayList<StringWithTag>();
            // Tags are point counts: [0-10] has 11 points and [1-5] has 5, so scale2 becomes 11 or
            // 5.
            list.add(new StringWithTag("[0-10]", 11l));
            list.add(new StringWithTag("[1-5]", 5l));
            ArrayAdapter dataAdapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, list);
            dataAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Integer value = Integer.valueOf(String.valueOf(((StringWithTag) parent.getItemAtPosition(position)).tag));
                    scale2=value;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Integer value = 11;
                    scale2=value;
                }
            });
        }
        // Ranking uses the choice form without an other answer: both other-option layouts are
        // hidden and checkbox_other_question is not rebound here, which is why save_question skips
        // the other answer for type 10.
        if (spinner_value == 10) { //Ranking
            qtypeid = 6;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = view.findViewById(R.id.first_choice);
            second_choice = view.findViewById(R.id.second_choice);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            other_option_layout.setVisibility(View.GONE);
            other_option_text_layout.setVisibility(View.GONE);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            LinearLayout other_choices = view.findViewById(R.id.other_choices);
            final FloatingActionButton create_new_choice = view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View new_question_view) {
                    View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            if(choices!=null){
                for(int i=0;i<choices.length();i++){
                    String choice=choices.get(i).toString();
                    if(i==0)
                    {
                        first_choice.setText(choice);
                    }else if(i==1)
                    {
                        second_choice.setText(choice);
                    }
                    else{
                        View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }
        // Date Time sends useDate and useTime: tag 1 means date only, 2 time only and 3 both.
        if (spinner_value == 11) { //Datetime
            qtypeid = 7;
            View view = inflater.inflate(R.layout.create_datetime, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            MySpinner spinner = view.findViewById(R.id.spinner_datetime);
            List list = new ArrayList<StringWithTag>();
            list.add(new StringWithTag("Date only", 1L));
            list.add(new StringWithTag("Time only", 2L));
            list.add(new StringWithTag("Date & Time", 3L));
            ArrayAdapter dataAdapter = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, list);
            dataAdapter.setDropDownViewResource(R.layout.textview_lay_spinner);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first event is forced to date only, which is also what the first list
                    // item means; every later event takes its values from the picked tag.
                    if(!first_time1) {
                        Integer value = Integer.valueOf(String.valueOf(((StringWithTag) parent.getItemAtPosition(position)).tag));
                        if (value == 1) {
                            useDate = 1;
                            useTime = 0;
                        } else if (value == 2) {
                            useDate = 0;
                            useTime = 1;
                        } else {
                            useDate = 1;
                            useTime = 1;
                        }
                    }else{
                        first_time1=false;
                        useDate = 1;
                        useTime = 0;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // File Upload binds the four file-type checkboxes; save_question refuses to send this type
        // until at least one of them is ticked.
        if (spinner_value == 12) { //File-upload
            qtypeid = 8;
            subtype=2;
            View view = inflater.inflate(R.layout.create_file, null);
            select_image_checkbox=view.findViewById(R.id.select_image_checkbox);
            select_doc_checkbox=view.findViewById(R.id.select_doc_checkbox);
            select_audio_checkbox=view.findViewById(R.id.select_audio_checkbox);
            select_video_checkbox=view.findViewById(R.id.select_video_checkbox);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
        }
        // Type 13 uses the same layout with subtype 1 but binds no file-type checkboxes, and
        // save_question sends only subtype for it.
        if (spinner_value == 13) { //File subtype 1
            qtypeid = 8;
            subtype=1;
            View view = inflater.inflate(R.layout.create_file, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
        }
        // Type 14 shows the grouping layout with server code 9 and binds no required checkbox.
        if (spinner_value == 14) {
            qtypeid = 9;
            View view = inflater.inflate(R.layout.create_group_question, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
        }
        // Type 15 builds the same form as Multiple Choice with server code 3.
        if (spinner_value == 15) { //MCQ
            qtypeid = 3;
            View view = inflater.inflate(R.layout.create_checkbox, null);
            first_choice = view.findViewById(R.id.first_choice);
            second_choice = view.findViewById(R.id.second_choice);
            choice_ids.add(0,"");
            choice_ids.add(1,"");
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            other_option_layout = view.findViewById(R.id.other_option_layout);
            other_option_text_layout = view.findViewById(R.id.other_option_text_layout);
            checkbox_other_question = view.findViewById(R.id.checkbox_other_question);
            other_question=checkbox_other_question.isChecked()?1:0;
            other_question_choice_text = view.findViewById(R.id.other_question_choice_text);
            checkbox_other_question.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        other_option_text_layout.setVisibility(View.GONE);
                        checkbox_other_question.setChecked(false);
                    } else {
                        checkbox_other_question.setChecked(true);
                        other_option_text_layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            LinearLayout other_choices = view.findViewById(R.id.other_choices);
            FloatingActionButton create_new_choice = view.findViewById(R.id.create_new_choice);
            create_new_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View new_question_view) {
                    View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                    EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                    choice_textboxes.add(choice_textbox);
                    choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            other_choices.removeView(choice_layout);
                            choice_textboxes.remove(choice_textbox);
                        }
                    });
                    other_choices.addView(choice_layout);
                }
            });
            if(choices!=null){
                for(int i=0;i<choices.length();i++){
                    String choice=choices.get(i).toString();
                    if(i==0)
                    {
                        first_choice.setText(choice);
                    }else if(i==1)
                    {
                        second_choice.setText(choice);
                    }
                    else{
                        View choice_layout = inflater.inflate(R.layout.choice_layout, null);
                        EditText choice_textbox = choice_layout.findViewById(R.id.choice_text);
                        choice_textbox.setText(choice);
                        choice_textboxes.add(choice_textbox);
                        choice_layout.findViewById(R.id.delete_question).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                other_choices.removeView(choice_layout);
                                choice_textboxes.remove(choice_textbox);
                            }
                        });
                        other_choices.addView(choice_layout);
                    }
                }
            }
        }

        // Page types leave the detail area to the loader, which replaces it once the server
        // answers.
        if (spinner_value == 16) { //welcome
            getWeclomePage();
        }

        if (spinner_value == 17) { //Thankyou
            getThankyouPage();
        }
        // Yes or No has exactly two label boxes prefilled with Yes and No, two points and shape 3;
        // unlike the other rating forms it has no size spinner.
        if (spinner_value == 18) { //Yes or no
            qtypeid = 5;
            is_nps = 0;
            View view = inflater.inflate(R.layout.create_yesno, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            final LinearLayout label_parent = view.findViewById(R.id.label_parent);
            label_edittexts.clear();
            View label_view = inflater.inflate(R.layout.label_layout, null);
            EditText label_text = label_view.findViewById(R.id.label_text);
            label_text.setText("Yes");
            label_parent.addView(label_view);
            label_edittexts.add(label_text);

            View label_view2 = inflater.inflate(R.layout.label_layout, null);
            EditText label_text2 = label_view2.findViewById(R.id.label_text);
            label_text2.setText("No");
            label_parent.addView(label_view2);
            label_edittexts.add(label_text2);

            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
            scale=2;
            shape=3;
        }
        // Contact Information binds a show box, a required box and a text box for each of the
        // name, phone, email, dob and doa entries, all read by save_question.
        if (spinner_value == 19) { //Contact Information
            qtypeid = 11;
            View view = inflater.inflate(R.layout.create_contact_info, null);
            question_detail_layout.removeAllViews();
            question_detail_layout.addView(view);
            contact_name_show=view.findViewById(R.id.contact_name_show);
            contact_phone_show=view.findViewById(R.id.contact_phone_show);
            contact_email_show=view.findViewById(R.id.contact_email_show);
            contact_dob_show=view.findViewById(R.id.contact_dob_show);
            contact_doa_show=view.findViewById(R.id.contact_doa_show);
            contact_name_required=view.findViewById(R.id.contact_name_required);
            contact_email_required=view.findViewById(R.id.contact_email_required);
            contact_phone_required=view.findViewById(R.id.contact_phone_required);
            contact_dob_required=view.findViewById(R.id.contact_dob_required);
            contact_doa_required=view.findViewById(R.id.contact_doa_required);
            contact_name=view.findViewById(R.id.contact_name);
            contact_email=view.findViewById(R.id.contact_email);
            contact_phone=view.findViewById(R.id.contact_phone);
            contact_dob=view.findViewById(R.id.contact_dob);
            contact_doa=view.findViewById(R.id.contact_doa);
            checkbox_required = view.findViewById(R.id.checkbox_required);
            isrequired=checkbox_required.isChecked()?1:0;
        }
    }

    /**
     * Routes page types to their own saves; for questions it validates the form, builds the JSON
     * body and posts it. Each failed check shows a toast and returns before any request is made,
     * and the progress dialog opens only after the choice and question-text checks pass.
     */
    public  void save_question(View view) throws JSONException {
        if(type==16) { //welcome Page
            save_welcome_page();
        }
        else if(type==17) { //Thankyou Page
            save_thankyou_page();
        }
        else{
            // Fresh arrays on every save, so a repeated or retried save does not append to the
            // previous one.
            choices=new JSONArray();
            labels=new JSONArray();
            labels2=new JSONArray();
            // Checks run in display order: first box, second box, then each extra row, stopping at
            // the first empty one. Each choice is sent with an empty id and choice_other 0.
            if(type==5 ||type==4 ||type==6 ||type==10)
            {
                if(first_choice!=null){
                    if(first_choice.getText().toString().equals("")){
                        Toast.makeText(this, "First Choice cannot be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject choice = new JSONObject();
                    choice.put("id", "");
                    choice.put("text", first_choice.getText().toString());
                    choice.put("choice_other",0);
                    choices.put(choice);
                }
                if(second_choice!=null){
                    if(second_choice.getText().toString().equals("")){
                        Toast.makeText(this, "Second Choice cannot be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject choice = new JSONObject();
                    choice.put("id", "");
                    choice.put("text", second_choice.getText().toString());
                    choice.put("choice_other",0);
                    choices.put(choice);
                }
                for(int i=0;i< choice_textboxes.size();i++)
                {
                    if(choice_textboxes.get(i).getText().toString().equals("")){
                        Toast.makeText(this, "Choice cannot be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject choice = new JSONObject();
                    choice.put("id", "");
                    choice.put("text", choice_textboxes.get(i).getText().toString());
                    choice.put("choice_other",0);
                    choices.put(choice);
                }
                // Ranking skips the other answer. For the other choice types a ticked other answer
                // is added last with choice_other 1, and its text may be empty.
                if (type!=10){
                    if(checkbox_other_question.isChecked()){
                        JSONObject choice = new JSONObject();
                        choice.put("id", "");
                        choice.put("text", other_question_choice_text.getText().toString());
                        choice.put("choice_other",1);
                        choices.put(choice);
                    }
                }

            }

            // Labels are read for every type, but the body below includes them only for the types
            // that use them.
            for (int i=0;i< label_edittexts.size();i++)
            {
                labels.put(label_edittexts.get(i).getText().toString());
            }

            for (int i=0;i< label2_edittexts.size();i++)
            {
                labels2.put(label2_edittexts.get(i).getText().toString());
            }

            // An empty question text stops the save here, after the choice checks have already
            // passed.
            question_text=questionText.getText().toString();
            if(question_text.equals("")){
                Toast.makeText(this, "Question Text cannot be empty", Toast.LENGTH_SHORT).show();
            }else if(type==-1)
            {
                Toast.makeText(this, "Please select Question Type", Toast.LENGTH_SHORT).show();
            } else{
                android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                        .setContext(this)
                        .setMessage("Creating question...")
                        .setCancelable(false)
                        .build();
                progressDialog.show();
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                JSONObject jsonobject = new JSONObject();
                try {
                    // survey_form_id is read as a string from the stored preferences and must
                    // parse as a decimal integer, since Integer.valueOf throws otherwise.
                    jsonobject.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewQuestionActivity.this).getString("survey_form_id_new")));
                    // The screen number is sent as the fixed string "1", whatever screen_no was
                    // passed in.
                    jsonobject.put("screen_no","1");
                    // Example: opened with question_no 4, the new question is sent as number 5.
                    jsonobject.put("question_no", question_no + 1);
                    jsonobject.put("qtype", qtypeid);
                    jsonobject.put("text", question_text);
                    // isrequired is left out of the body when no form has bound checkbox_required
                    // yet.
                    if(checkbox_required!=null) jsonobject.put("isrequired", checkbox_required.isChecked() ? 1 : 0);
                    jsonobject.put("gparent_qqid",grouping_parent_qqid);
                    jsonobject.put("cparent_qqid",cparent_qqid);
                    // The length sent is the box's current text, not characters_limit, so an edit
                    // made after the form was built is what counts.
                    if (type == 1 || type == 2 || type == 3) {
                        jsonobject.put("characters_limit",maximum_length.getText().toString());
                        jsonobject.put("is_textbox",is_textbox);
                        jsonobject.put("small_letters_allowed",small_letters_allowed);
                        jsonobject.put("capital_letters_allowed",capital_letters_allowed);
                        jsonobject.put("special_charaters_allowed",special_charaters_allowed);
                        jsonobject.put("numbers_allowed",numbers_allowed);
                    }else if (type == 4) { //Checkbox
                        jsonobject.put("choices", choices);
                    }else if (type == 5) { //MCQ
                        jsonobject.put("choices", choices);
                    }else if (type == 6) { //Dropdown
                        jsonobject.put("choices", choices);
                    } else if (type == 7) { //Star Rating
                        jsonobject.put("is_nps",is_nps);
                        jsonobject.put("scale",scale);
                        jsonobject.put("shape",shape);
                        jsonobject.put("labels",labels);
                    } else if (type == 8) { //Smiley
                        jsonobject.put("is_nps",is_nps);
                        jsonobject.put("scale",scale);
                        jsonobject.put("shape",shape);
                        jsonobject.put("labels",labels);
                    } else if (type == 9) { //NPS
                        jsonobject.put("is_nps",is_nps);
                        jsonobject.put("scale",scale);
                        jsonobject.put("scale2",scale2);
                        jsonobject.put("shape",shape);
                        jsonobject.put("labels2",labels2);
                    }else if (type == 10) { //Ranking
                        jsonobject.put("choices", choices);
                    } else if (type == 11) { //Datetime
                        jsonobject.put("useDate",useDate);
                        jsonobject.put("useTime",useTime);
                        jsonobject.put("minDate",minDate);
                        jsonobject.put("maxDate",maxDate);
                        jsonobject.put("minTime",minTime);
                        jsonobject.put("maxTime",maxTime);
                    } else if (type == 12) { //File-upload
                        jsonobject.put("subtype",subtype);
                        jsonobject.put("is_img",select_image_checkbox.isChecked()?1:0);
                        jsonobject.put("is_doc",select_doc_checkbox.isChecked()?1:0);
                        jsonobject.put("is_audio",select_audio_checkbox.isChecked()?1:0);
                        jsonobject.put("is_video",select_video_checkbox.isChecked()?1:0);
                        // With no file type ticked the dialog is closed and the method returns, so
                        // the request below is never queued.
                        if(!select_image_checkbox.isChecked() && !select_doc_checkbox.isChecked() && !select_audio_checkbox.isChecked() && !select_video_checkbox.isChecked()){
                            if (!NewQuestionActivity.this.isFinishing()) {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                            Toast.makeText(this, "Select atleast one file type", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }else if (type == 13) { //File subtype 1
                        jsonobject.put("subtype",subtype);
                    } else if (type == 18) { //Yes or No
                        // Yes or No sends its fixed settings as strings rather than from the int
                        // fields.
                        jsonobject.put("is_nps", "0");
                        jsonobject.put("scale","2");
                        jsonobject.put("shape","3");
                        jsonobject.put("labels",labels);
                    }else if (type == 19) { //Contact Information
                        jsonobject.put("name_show",contact_name_show.isChecked()?1:0);
                        jsonobject.put("name",contact_name.getText().toString());
                        jsonobject.put("name_compulsory",contact_name_required.isChecked()?1:0);
                        jsonobject.put("phone_show",contact_phone_show.isChecked()?1:0);
                        jsonobject.put("phone",contact_phone.getText().toString());
                        jsonobject.put("phone_compulsory",contact_phone_required.isChecked()?1:0);
                        jsonobject.put("email_show",contact_email_show.isChecked()?1:0);
                        jsonobject.put("email",contact_email.getText().toString());
                        jsonobject.put("email_compulsory",contact_email_required.isChecked()?1:0);
                        jsonobject.put("dob_show",contact_dob_show.isChecked()?1:0);
                        jsonobject.put("dob",contact_dob.getText().toString());
                        jsonobject.put("dob_compulsory",contact_dob_required.isChecked()?1:0);
                        jsonobject.put("doa_show",contact_doa_show.isChecked()?1:0);
                        jsonobject.put("doa",contact_doa.getText().toString());
                        jsonobject.put("doa_compulsory",contact_doa_required.isChecked()?1:0);
                        jsonobject.put("send_thankyou_sms",0);
                        jsonobject.put("send_thankyou_email",0);
                    }
                } catch (JSONException e) {
                    // A JSONException here is only printed; the request still goes out with the
                    // fields put before the failure.
                    e.printStackTrace();
                }
                final String mRequestBody = jsonobject.toString();
                // The reply is parsed as JSON carrying a boolean status and, when status is false,
                // a msg string shown as a toast.
                StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, Constant.addQuestion, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!NewQuestionActivity.this.isFinishing()) {
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            Boolean status = responseJson.getBoolean("status");
                            // On success the survey screen is brought back with
                            // FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing
                            // instance of it, and this screen finishes.
                            if(status) {
                                Intent intent = new Intent(NewQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }else{
                                Toast.makeText(NewQuestionActivity.this, responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // An unparsable reply is only printed; the dialog was already closed
                            // above, so the screen stays open for another try.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // On a network or server error the dialog closes and the screen stays, so the
                    // same form can be saved again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!NewQuestionActivity.this.isFinishing()) {
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                        Toast.makeText(NewQuestionActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        try {
                            // Sends the JSON text as UTF-8 bytes in place of form parameters.
                            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                            return null;
                        }
                    }
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // Basic authentication: the credentials string is base64-encoded with
                        // NO_WRAP so the header value contains no line breaks.
                        headers.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                        return headers;
                    }
                };
                // 20-second first timeout with Volley's default retry count and backoff
                // multiplier; with one retry and multiplier 1, a timed-out first attempt is tried
                // once more with a 40-second timeout.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue requestQueue1;
                // On API 16 to 19 the queue uses a HurlStack built over TLSSocketFactory; if that
                // factory cannot be created, a plain HurlStack is used instead. Newer versions use
                // Volley's default stack. A new queue is made on each save.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    HurlStack hurlStack = null;
                    try {
                        hurlStack = new HurlStack(null, new TLSSocketFactory());
                    } catch (KeyManagementException e) {
                        Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                        e.printStackTrace();
                        hurlStack = new HurlStack();
                    } catch (NoSuchAlgorithmException e) {
                        Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                        e.printStackTrace();
                        hurlStack = new HurlStack();
                    }
                    requestQueue1 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
                } else {
                    requestQueue1 = Volley.newRequestQueue(this);
                }
                requestQueue1.add(jsonObjectRequest);
            }
        }


    }
    /**
     * Loads the current welcome page for the stored survey form. renderWelcomePage builds the form
     * only after this response arrives. An error is shown and closes the screen, since the unbuilt
     * form cannot be saved.
     */
    public void getWeclomePage() {
        android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject jsonobject = new JSONObject();
            // The body holds only the survey form id, read the same way as in save_question.
            jsonobject.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewQuestionActivity.this).getString("survey_form_id_new")));
            final String mRequestBody = jsonobject.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.getWelcomePage, jsonobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The dialog is dismissed only while the activity is not finishing, since
                    // dismissing a dialog whose window has been torn down can throw.
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                    try {
                        boolean status = response.getBoolean("status");
                        // A false status still builds the form, empty, so a page can be created
                        // where none is stored.
                        if (status) {
                            renderWelcomePage(response.getJSONObject("data"));
                        }else{
                            renderWelcomePage(null);
                        }
                    } catch (JSONException e) {
                        // A JSONException from the reply or from rendering is only printed;
                        // renderWelcomePage adds its view last, so a failure while reading the
                        // data leaves the detail area empty.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                    Toast.makeText(NewQuestionActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
                @Override
                public byte[] getBody() {
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }
                // Decodes the body with the charset from the response headers and parses it as one
                // JSON object; a decoding or parsing failure becomes a ParseError and reaches the
                // error listener like a network failure.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };

            // This policy does not retry: retry rethrows the error, so the first timeout after 20
            // seconds, or any failure, goes straight to the error listener. The retry count it
            // reports causes no further attempts.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            RequestQueue requestQueue1;

            // Same stack choice as in save_question, made for each load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                }
                requestQueue1 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue1 = Volley.newRequestQueue(this);
            }
            requestQueue1.add(jsonObjectRequest);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current thank-you page. The form exists only after this response has been
     * rendered, and save_thankyou_page needs its checkboxes, so an error is shown and closes the
     * screen.
     */
    public void getThankyouPage() {
        android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject jsonobject = new JSONObject();
            // Same request as the welcome loader, sent to the thank-you endpoint and rendered by
            // renderThankyouPage.
            jsonobject.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewQuestionActivity.this).getString("survey_form_id_new")));
            final String mRequestBody = jsonobject.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.getThankyouPage, jsonobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                    try {
                        boolean status = response.getBoolean("status");
                        // As on the welcome path, a false status renders an empty thank-you form.
                        if (status) {
                            renderThankyouPage(response.getJSONObject("data"));
                        }else{
                            renderThankyouPage(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                    Toast.makeText(NewQuestionActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
                @Override
                public byte[] getBody() {
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };

            // Same single-attempt policy as the welcome loader.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            RequestQueue requestQueue1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                }
                requestQueue1 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue1 = Volley.newRequestQueue(this);
            }
            requestQueue1.add(jsonObjectRequest);
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the detail area with the welcome form. With data it fills the button label, loads
     * the stored image by name and puts the heading into questionText, the same box
     * save_welcome_page sends as welcome_text; with null the fields keep the layout's contents.
     */
    private void renderWelcomePage(JSONObject data) throws JSONException {
        View view = inflater.inflate(R.layout.create_welcome_page, null);
        start_button_label=view.findViewById(R.id.start_button_label);
        welcome_page_image=view.findViewById(R.id.welcome_page_image);
        question_detail_layout.removeAllViews();
        if(data!=null){
            start_button_label.setText(data.getString("button_text"));
            // The image URL is the base URL, then uploads/surveyform/, then the name from the
            // reply; Picasso loads it into the view asynchronously.
            Picasso.get().load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + data.getString("image")).into(welcome_page_image);
            questionText.setText(data.getString("heading_text"));
        }
        // Tapping the image opens the camera-or-gallery list; the chosen picture is scaled and
        // shown in this view by SaveImage.
        welcome_page_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload_image(v);
            }
        });
        question_detail_layout.addView(view);

    }

    /**
     * Same pattern for the thank-you form. welcome_page_image is rebound to the thank-you image
     * because SaveImage draws only into that field; the two checkboxes and the redirect URL are
     * set from the reply.
     */
    private void renderThankyouPage(JSONObject data) throws JSONException {
        View view = inflater.inflate(R.layout.create_thankyou_page, null);
        welcome_page_image=view.findViewById(R.id.thankyou_page_image);
        is_social=view.findViewById(R.id.is_social);
        is_branding=view.findViewById(R.id.is_branding);
        redirect_url=view.findViewById(R.id.redirect_url);
        question_detail_layout.removeAllViews();
        if(data!=null){
            Picasso.get().load(Constant.baseUrlWithoutWebservice + "uploads/surveyform/" + data.getString("image")).into(welcome_page_image);
            questionText.setText(data.getString("heading_text"));
            // The flags are compared with the string "1"; any other value, such as "0", unchecks
            // the box. save_thankyou_page sends them back in the same "1" or "0" form.
            if(data.getString("is_social").equals("1")) is_social.setChecked(true); else is_social.setChecked(false);
            if(data.getString("is_branding").equals("1")) is_branding.setChecked(true); else is_branding.setChecked(false);
            redirect_url.setText(data.getString("redirect_url"));
        }
        welcome_page_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload_image(v);
            }
        });
        question_detail_layout.addView(view);

    }

    /**
     * Ensures the picture folder exists under the app's external files directory, then offers
     * camera or gallery. Each path first checks its permissions; when one is missing it requests
     * them with code 1 for the camera or 2 for the gallery, and onRequestPermissionsResult starts
     * the intent once all are granted.
     */
    public void upload_image(View view) {
        new File(getExternalFilesDir(null), Constant.fynzo_survey_dir).mkdirs();
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Select Image Type");
        // Cancel has no case below, so choosing it only closes the list.
        CharSequence[] types = {"From Camera", "From Gallery", "Cancel"};
        alertbox.setItems(types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                switch (item) {
                    case 0:
                        if (!hasPermissions(NewQuestionActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes to one fixed file, image_file.png, so each capture
                            // overwrites the last; onActivityResult reads the same path for code
                            // 12.
                            uriSavedImage = Uri.fromFile(new File(NewQuestionActivity.this.getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir + File.separator + "image_file.png"));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                            startActivityForResult(intent, 12);
                        }
                        break;
                    case 1:
                        if (!hasPermissions(NewQuestionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // Gallery picks come back with code 15 and a content Uri in the result
                            // data.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
                        }
                        break;
                }
            }
        });
        alertbox.create().show();

    }

    /**
     * If any required permission is still missing, nothing starts: asking again from here would
     * loop, since a permanent refusal answers at once; tapping the image asks again. Once all are
     * granted, it starts the same intent that upload_image would have started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1 and 2 match the camera and gallery requests in upload_image, and each case
        // re-checks the full permission set of that request.
        switch (requestCode) {
            case 1:
                if (hasPermissions(NewQuestionActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    uriSavedImage = Uri.fromFile(new File(NewQuestionActivity.this.getExternalFilesDir(null) + File.separator + Constant.fynzo_survey_dir + File.separator + "image_file.png"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                    startActivityForResult(intent, 12);
                }
                break;
            case 2:
                if (hasPermissions(NewQuestionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 15);
                }
                break;
        }
    }
    /**
     * Returns false at the first permission not granted. With a null context or null list it
     * returns true without checking, and an empty list also gives true. Example: camera granted
     * but storage denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // The camera result carries no image data here; the picture is read back from the fixed
        // file passed as EXTRA_OUTPUT.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            String path = this.getExternalFilesDir(null) + "/" + Constant.fynzo_survey_dir + "/image_file" + ".png";
            code=12;
            bitmap = BitmapFactory.decodeFile(path);
            if (path != null) {
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The EXIF orientation tag records how the stored pixels must be turned to display
                // upright; the bitmap is rotated by that angle. Any other value, including the 0
                // default, leaves it as decoded.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap, 270);
                        break;
                }
                SaveImage();
            }
        }if ((requestCode == 15) && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            try {
                code=15;
                Uri uri = intent.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                SaveImage();
            }
            catch (Exception e) {

            }
        }
        // Code 214 expects a string array extra whose first item is a file path; nothing happens
        // if that file does not exist.
        if (requestCode == 214 && resultCode == RESULT_OK) {
            String[] resultData = intent.getStringArrayExtra("resultData");
            File file=new File(resultData[0]);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                SaveImage();
            }
        }
        // Code 16 runs SaveImage again on the bitmap already held.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            code=16;
            SaveImage();
        }
    }
    /**
     * Returns a new bitmap turned by angle degrees over the source's full area, with filtering.
     * For 90 or 270 the sides swap: a 4000 by 3000 image becomes 3000 by 4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * Fits bitmap to 600 pixels on its longer side, keeps the result in bitmap, encodes it into
     * fileBase64 for the next page save and shows it in welcome_page_image. An encoding failure is
     * printed and leaves fileBase64 as it was.
     */
    public void SaveImage() {
        bitmap=scaleDown(bitmap,600, true);
        try {
            fileBase64=encodeTobase64(bitmap);
            welcome_page_image.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the welcome page: image, heading from questionText, button label and the fixed file
     * name welcome_image_app, with the survey form id. On success it returns to the survey screen
     * as a question save does; on a false status it only closes the dialog and stays.
     */
    private void save_welcome_page(){
        android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try{
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject jsonobject = new JSONObject();
            // Android's JSONObject.put with a null value removes the key, so when no image was
            // picked the body carries no welcome_image at all.
            jsonobject.put("welcome_image",fileBase64);
            jsonobject.put("welcome_text",questionText.getText().toString());
            jsonobject.put("button_text",start_button_label.getText().toString());
            jsonobject.put("filename","welcome_image_app");
            jsonobject.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewQuestionActivity.this).getString("survey_form_id_new")));
            final String mRequestBody = jsonobject.toString();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.setWelcomePage, jsonobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            Intent intent = new Intent(NewQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e) {e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                // Unlike the loaders, a failed save shows the error and keeps the screen open so
                // the page can be saved again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(NewQuestionActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
                @Override
                public byte[] getBody() {
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };

            // Same single-attempt policy as the loaders.
            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            RequestQueue requestQueue1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                }
                requestQueue1 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue1 = Volley.newRequestQueue(this);
            }
            requestQueue1.add(jsonObjectRequest);
        }  catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Posts the thank-you page: image as thankyou_image under the fixed file name
     * thankyou_image_app, heading, the social and branding flags and the redirect URL. Success,
     * false status and errors are handled as in save_welcome_page.
     */
    private void save_thankyou_page(){
        android.app.AlertDialog progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage("Loading...")
                .setCancelable(false)
                .build();
        progressDialog.show();
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject jsonobject = new JSONObject();
            // As with the welcome image, a null fileBase64 leaves thankyou_image out of the body.
            jsonobject.put("thankyou_image",fileBase64);
            jsonobject.put("heading_text",questionText.getText().toString());
            // Flags go out as the strings "1" or "0", the same form renderThankyouPage reads.
            jsonobject.put("is_social",is_social.isChecked()?"1":"0");
            jsonobject.put("is_branding",is_branding.isChecked()?"1":"0");
            jsonobject.put("filename","thankyou_image_app");
            jsonobject.put("redirect_url",redirect_url.getText().toString());
            jsonobject.put("survey_form_id", Integer.valueOf(StoredSharedpreferences.getInstance(NewQuestionActivity.this).getString("survey_form_id_new")));
            final String mRequestBody = jsonobject.toString();

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.setThankyouPage, jsonobject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                    try {
                        boolean status = response.getBoolean("status");
                        if (status) {
                            Intent intent = new Intent(NewQuestionActivity.this, NewSurveyActivityWithoutScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    } catch (JSONException e) {e.printStackTrace();}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(NewQuestionActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    if (!NewQuestionActivity.this.isFinishing()) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
                @Override
                public byte[] getBody() {
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Basic " + Base64.encodeToString(Constant.api_credentials.getBytes(), Base64.NO_WRAP));
                    return headers;
                }
            };

            jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 20000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            RequestQueue requestQueue1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    e.printStackTrace();
                    hurlStack = new HurlStack();
                }
                requestQueue1 = Volley.newRequestQueue(this, (HttpStack) hurlStack);
            } else {
                requestQueue1 = Volley.newRequestQueue(this);
            }
            requestQueue1.add(jsonObjectRequest);
        }  catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Scales by the smaller of the two ratios so the image fits a square of maxImageSize while
     * keeping its aspect ratio; images smaller than the square are enlarged. Example with 600:
     * 3000 by 4000 gives ratio 0.15 and 450 by 600, and 300 by 200 gives ratio 2 and 600 by 400.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min((float) maxImageSize / realImage.getWidth(), (float) maxImageSize / realImage.getHeight());
        int width = Math.round((float) ratio * realImage.getWidth());
        int height = Math.round((float) ratio * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }
    /**
     * Compresses to PNG, which is lossless so the quality argument has no effect, and
     * base64-encodes the bytes. Base64.DEFAULT breaks the output into lines, unlike the NO_WRAP
     * encoding used for the auth header.
     */
    public static String encodeTobase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        immagex.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }
}
