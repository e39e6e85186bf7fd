/*
 * Runs a survey form on one screen: it reads the chosen form from stored preferences and builds
 * one page view for each run of consecutive top-level questions that share a screen_no. The pages
 * go into a ViewPager, followed by a submit page. generate_questions recurses through
 * questionnaireArrayWithoutChild and shares the move, group_no and currentPage counters with the
 * rest of the class. While it recurses it files question ids per screen in ScreenNoToQuestionIds
 * and maps pager positions to screen numbers in viewPagerScreenToJsonScreenId. Each gen_* method
 * draws one question type and records its widget or choice in a per-type map keyed by question id.
 * createResponse and can_slide_to_next later read those maps back, page by page, into the answer
 * object, which submitResponse either posts with Volley or queues in preferences for a later
 * upload.
 */
package com.valdatra.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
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
import com.android.volley.toolbox.Volley;
import com.google.android.material.tabs.TabLayout;
import com.valdatra.R;
import com.valdatra.TLSSocketFactory;
import com.valdatra.models.StringWithTag;
import com.valdatra.utilities.Constant;
import com.valdatra.utilities.ProgressLoading;
import com.valdatra.utilities.StoredSharedpreferences;
import com.valdatra.utilities.Utility;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItem;

import hyogeun.github.com.colorratingbarlib.ColorRatingBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint's advice to use SparseArray for the HashMaps keyed by Integer below, such as
 * questionIdToMove and page_visible.
 */
@SuppressLint("UseSparseArrays")
public class Question_Answer_Loop extends AppCompatActivity{
	/**
	 * jsonData is the stored form entry picked by the surveyform_id preference; formDetails is its
	 * "surveyform" object, from which only the logo path is read.
	 */
	JSONObject jsonData, formDetails;
	
	JSONObject jsonQueData;
	
	/**
	 * Holds every question of the form in form order, clubbed children included; each child has a
	 * clubbing_parent_qqid other than "0".
	 */
	JSONArray questionnaireArrayWithChild;
	
	/**
	 * Holds only the top-level questions (clubbing_parent_qqid "0"). Pages are built from this
	 * list, and move and questionIdToMove both index into it.
	 */
	JSONArray  questionnaireArrayWithoutChild;
	
	/**
	 * The page currently being built: generate_questions adds each question view to it and swaps
	 * in a fresh LinearLayout when the screen_no changes.
	 */
	LinearLayout tempView;
	
	View mResourceView[];
	
	/**
	 * One view per pager position in order: the question pages first, the submit page last.
	 * CustomPagerAdapter serves these same views.
	 */
	ArrayList<View> mResourceViewList;
	
	CustomPagerAdapter mCustomPagerAdapter;
	
	/**
	 * Index into questionnaireArrayWithoutChild of the question generate_questions is building; it
	 * also picks the progress segment with id 100 + move, and it is reset to 0 once the last page
	 * is built.
	 */
	int move = 0;
	
	boolean skip = false;
	/**
	 * Counts questions that are not headings (type "0") as they are built; it only ever grows.
	 */
	int question_number = 0;
	private float x1,x2;
	static final int MIN_DISTANCE = 150;
	EditText editText;
	/**
	 * Question id to the choice id picked on a single-choice question. A missing entry or 0 both
	 * mean unanswered in createResponse and can_slide_to_next.
	 */
	HashMap<String, Integer> RadioGroupNumber_Map;
	HashMap<String, Integer> CheckGroupNumber_Map;
	/**
	 * Question id to the number of stars tapped on a custom rating, from 1 up to the question's
	 * scale; missing or 0 means unanswered.
	 */
	HashMap<String,Integer> Customer_RatingNumber_Map;
	HashMap<String, RadioGroup> RadioGroup_Map;
	/**
	 * Question id to the dropdown selection: the string holds the selected position as text, the
	 * tag holds the choice id sent as the answer.
	 */
	HashMap<String, StringWithTag> Spinner_Map;
	HashMap<String, HashMap<String, StringWithTag>> Spinner_MapList;
	HashMap<String, ArrayList<String>> Spinner_arr;
	HashMap<String, ArrayList<CheckBox>> CheckBox_Map;
	HashMap<String,RatingBar> Ratingbar_Map;
	/**
	 * Question id to the star ImageViews of a custom rating, in display order.
	 */
	HashMap<String, ArrayList<ImageView>> Customer_Ratingbar_Map;
	/**
	 * An entry appears only after a date is picked, or when a rebuilt page finds an earlier one;
	 * createResponse treats a missing entry as no date.
	 */
	HashMap<String,EditText> DatePicker_Map;
	HashMap<String,EditText> TimePicker_Map;
	/**
	 * Question id to the adapter whose item order is read as a ranking answer.
	 */
	HashMap<String,ItemAdapter> RankType_Map;
	/**
	 * Question id to the text box answered on; gen_textbox copies the old box's text over when it
	 * builds a new box for the same id.
	 */
	HashMap<String,EditText> EditText_Map;
	/**
	 * Question id to the scaled bitmap picked for an image question; createResponse sends it as
	 * Base64 PNG.
	 */
	HashMap<String,Bitmap> FileType_Map;
		
	ImageView company_logo;
	/********************** Working copy variables start **********************/
	boolean call_create_response = true;
	/**
	 * screen_no to the ids of the top-level questions on that screen, in form order. Each value is
	 * a copy, so clearing questionIdsOnCurrentPage during the build does not change it.
	 */
	HashMap<String, ArrayList<Integer>> ScreenNoToQuestionIds;
	/**
	 * Question id to its index in questionnaireArrayWithoutChild, so a page's ids can be turned
	 * back into their JSON.
	 */
	HashMap<Integer,Integer> questionIdToMove;
	/**
	 * Scratch list: during the build it collects the current screen's ids; later it is pointed at
	 * the stored list of whichever page is being checked.
	 */
	ArrayList<Integer> questionIdsOnCurrentPage;
	/**
	 * Pager position to screen_no; with ScreenNoToQuestionIds this turns a page index into its
	 * question ids.
	 */
	HashMap<Integer, String> viewPagerScreenToJsonScreenId;
	ArrayList<CheckBox> CheckBoxMap;
	ScrollView parentScroll;
	Integer totalPage = 0;
	Integer response_created_for_page = -1;
	Button b ;
	/**
	 * Outcome of the most recent per-question check; false means the page may not be left.
	 */
	Boolean readyToMove = true;
	boolean  moving_back = false;
	/**
	 * Question id to answer value, built up by gen_datetime, createResponse and can_slide_to_next,
	 * and sent whole on submit.
	 */
	JSONObject answer = new JSONObject();
	LayoutInflater inflater;
	/**
	 * Question id to its clubbing_parent_qqid. Being a TreeMap, keys are walked in string order,
	 * so for example "10" comes before "9".
	 */
	TreeMap<String, String> parentChildMapping;
	LinearLayout parentView,parentViewWithoutScroll,ImageLinearLayout;
	RelativeLayout rootView;
	/**
	 * Question id to its full JSON, for every question including clubbed children.
	 */
	HashMap<String,JSONObject> questionJson_Map;
	/**
	 * Holds one coloured segment per question, with ids 100 + index, each followed by a thin white
	 * gap.
	 */
	LinearLayout progressPercent;
	/**
	 * Display density: dp values become pixels as dp * scale + 0.5f, truncated; for example 32 dp
	 * at density 2.0 gives 64.5, so 64 px.
	 */
	float scale ;
	ColorRatingBar ratingBar;
	/**
	 * These fields are a shared cursor describing the question being built or checked. The gen_*
	 * methods read question_id and the text rules, so callers set them first, and any loop that
	 * moves the cursor leaves it on the last question it visited.
	 */
	String question_id = "";
	String question_type_id = "";
	String required= "";
	String group_no = "";
	String old_group_no = "";
	String fileBase64 = "";
	/**
	 * Question id to the ticked choice ids as strings. The list stored here is the same object the
	 * checkbox click handlers edit.
	 */
	HashMap<String,List<String>>  Checkedanswerid_Map;
	
	/**
	 * Set once a submission has been queued or sent; SendDataToServer clears it again on a failed
	 * post.
	 */
	boolean responseSubmitted;
	/**
	 * While pages are built this counts the pages closed so far; afterwards it is reset to 0 and
	 * tracks the pager position that passed its checks.
	 */
	int currentPage = 0;
	CustomViewPager mViewPager;
	/**
	 * One-shot flag: when true, createResponse may move on from a page whose checks passed even if
	 * some optional questions are blank.
	 */
	Boolean nextButtonClick = false;
	String question_text = "" ;
	String statement = "";
	String questionText ="";
	String question_type = "";
	String mapped_question_id = "";
	String response_characters_limit = "";
	String response_numbers_allowed = "";
	String response_small_letters_allowed = "";
	String response_capital_letters_allowed = "";
	String response_special_charaters_allowed = "";
	String response_regex_pattern = "";
	String use_date = "";
	String use_time = "";
	String isTextbox = "";
	/**
	 * Pager position to false for pages skipped because every question on them is hidden by its
	 * dependency.
	 */
	HashMap<Integer,Boolean> page_visible;
	ArrayList<String> clubbingQuestionsList;
	/**
	 * Start of filling in, as device-local "yyyy-MM-dd HH:mm:ss", sent with the answers.
	 */
	String start_time;
	/**
	 * Which source produced bitmap: 12 camera, 15 gallery, 16 signature. SaveImage reads the
	 * camera file only for 12.
	 */
	int code = 0;
	String img_path = "";
	/********************** Working copy variables end **********************/
	
	 private static final String SELECTED_ITEM_POSITION = "ItemPosition";
	 private static final String SELECTED_GROUP_NO = "ItemPosition";
	 
	    private BoardView mBoardView;
	    
	    Button submit;
	    /**
	     * Latest picked image, handed from onActivityResult to SaveImage.
	     */
	    Bitmap bitmap;
	    /**
	     * Camera output target, the fixed img_f.png file that SaveImage later reads back.
	     */
	    Uri uriSavedImage;
	    ItemAdapter listAdapter;
	    String surveyform_id;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All maps must exist before getSurveyQuestionOffline runs, because it builds every page
		// at once and the gen_* methods write into them.
		super.onCreate(savedInstanceState);
		// Open in full screen mode
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.question_answer_new);
		RadioGroup_Map = new HashMap<String, RadioGroup>();
		Spinner_Map = new HashMap<String, StringWithTag>();
		Spinner_MapList = new HashMap<String, HashMap<String, StringWithTag>>();
		Spinner_arr = new HashMap<String, ArrayList<String>>();
		CheckBox_Map = new HashMap<String, ArrayList<CheckBox>>();
		FileType_Map = new HashMap<String, Bitmap>();
		EditText_Map = new HashMap<String, EditText>();
		Ratingbar_Map = new HashMap<String, RatingBar>();
		DatePicker_Map = new HashMap<String, EditText>();
		TimePicker_Map = new HashMap<String, EditText>();
		RankType_Map = new HashMap<String, ItemAdapter>();
		// ****** Initializing working copy objects start
		ScreenNoToQuestionIds = new HashMap<String,ArrayList<Integer>>();
		questionIdsOnCurrentPage= new ArrayList<Integer>();
		questionIdToMove = new HashMap<Integer, Integer>();
		parentChildMapping = new TreeMap<String,String>();
		questionnaireArrayWithChild = new JSONArray();
		questionnaireArrayWithoutChild = new JSONArray();
		questionJson_Map = new HashMap<String, JSONObject>();
		Customer_Ratingbar_Map = new HashMap<String, ArrayList<ImageView>>();
		Customer_RatingNumber_Map = new HashMap<String, Integer>();      
        RadioGroupNumber_Map = new HashMap<String,Integer> ();
        CheckGroupNumber_Map = new HashMap<String,Integer> ();
        Checkedanswerid_Map  = new  HashMap<String,List<String>> ();
        viewPagerScreenToJsonScreenId = new HashMap<Integer, String>();
        page_visible = new HashMap<Integer, Boolean>();
        clubbingQuestionsList = new ArrayList<String>();
        submit=(Button)findViewById(R.id.submit);
        responseSubmitted = false;
		// ******  Initializing working copy objects end
		parentView = (LinearLayout) findViewById(R.id.parentView);
		parentViewWithoutScroll = (LinearLayout) findViewById(R.id.parentViewWithoutScroll);
		parentScroll = (ScrollView) findViewById(R.id.parentScroll);		
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		mCustomPagerAdapter = new CustomPagerAdapter(this);
		mViewPager = (CustomViewPager) findViewById(R.id.pager_questions);
		mResourceViewList = new ArrayList<View>();
		
		// The first page under construction; generate_questions replaces it after each closed
		// page.
		tempView = new LinearLayout(this);
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tempView.setOrientation(LinearLayout.VERTICAL);
		tempView.setLayoutParams(mParam);
		
		scale = getResources().getDisplayMetrics().density;
		inflater = getLayoutInflater();
		
		progressPercent = (LinearLayout) findViewById(R.id.progressPercent);
		
		company_logo= (ImageView) findViewById(R.id.company_logo);
		
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
         
         // Builds all pages and attaches the adapter before the page listener below exists, so
         // that listener always finds the id maps filled.
         getSurveyQuestionOffline();
		
         final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 		Date date = new Date();
 		start_time = dateFormat.format(date);
 		
         mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Read before currentPage changes, so a refused move can return to the page the
				// user left.
				final int pre_position = currentPage;
				// A forward move keeps the left page's answers and goes on only when they pass its
				// checks; otherwise the pager goes back to it. A backward move is free.
				try {
					if (position > pre_position && !can_slide_to_next()) {
						// Posted, so the page dots follow this move before the pager turns back.
						mViewPager.post(new Runnable() {
							@Override
							public void run() {
								mViewPager.setCurrentItem(pre_position);
							}
						});
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// currentPage only follows accepted moves. When the posted setCurrentItem runs,
				// this listener fires again with position equal to pre_position, which is not a
				// forward move, so currentPage stays on that page.
				currentPage = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
         
         TabLayout tab_circles = (TabLayout) findViewById(R.id.tab_layout);
         // Draws one dot per pager page, submit page included; the true argument makes the dots
         // follow later adapter changes.
         tab_circles.setupWithViewPager(mViewPager, true);
        
		
	}
	
	/**
	 * Reads the "survey_forms" preference, a JSON object of forms, and takes the entry named by
	 * the "surveyform_id" preference. It then fills the progress bar, the top-level list and the
	 * id maps and builds the pages. When nothing is stored it only shows a toast, and JSON or date
	 * errors are printed and leave the screen without pages.
	 */
	public void getSurveyQuestionOffline() {

		String survey_forms = StoredSharedpreferences.getInstance(Question_Answer_Loop.this).getString("survey_forms");

		// Both "{}" and "" mean nothing was stored offline.
		if (!survey_forms.equals("{}") && !survey_forms.equals("")) {

			try {

				JSONObject surveyForms = new JSONObject(survey_forms);

				// Each form is stored as a JSON string inside the outer object, so it is parsed a
				// second time here.
				jsonData = new JSONObject(surveyForms.getString(StoredSharedpreferences.getInstance(Question_Answer_Loop.this).getString("surveyform_id")));
				formDetails = jsonData.getJSONObject("surveyform");
				questionnaireArrayWithChild = jsonData.getJSONArray("questionnaire");
				
				// An empty questionnaire sends the user back to Dashboard_New and finishes this
				// screen instead of building pages.
				if(questionnaireArrayWithChild == null || questionnaireArrayWithChild.length()==0)
				{
					Toast.makeText(Question_Answer_Loop.this, "The questionniare is empty.", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(Question_Answer_Loop.this, Dashboard_New.class);
					startActivity(intent);
					finish();
					
				} else
				{
					if(questionnaireArrayWithChild.length() > 0)
					{
						// One progress segment per question, children included: weight 1 for the
						// segment and 0.1 for the gap, so with 4 questions each segment takes
						// 1/4.4 of the bar.
						for (int j = 0; j < questionnaireArrayWithChild.length(); j++) {
							View mProgressTextView = new View(this);
							mProgressTextView.setId(100 + j);
	
							LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
							mProgressTextView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
							mProgressTextView.setLayoutParams(p);
	
							// ------------------
							View mEmpty = new View(this);
							LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 0.1);
							mEmpty.setBackgroundColor(getResources().getColor(R.color.white));
							mEmpty.setLayoutParams(pp);
							progressPercent.addView(mProgressTextView);
							progressPercent.addView(mEmpty);
							
							JSONObject jsonobject = questionnaireArrayWithChild.getJSONObject(j);
							// Clubbed children stay out of questionnaireArrayWithoutChild: they
							// get no page slot of their own and are drawn inside their parent's
							// view.
							if(jsonobject.getString("clubbing_parent_qqid").equals("0"))
							{
								questionnaireArrayWithoutChild.put(jsonobject);
							}
							// Both maps cover children too; generate_questions and createResponse
							// find a parent's children by scanning parentChildMapping for the
							// parent's id.
							questionJson_Map.put(jsonobject.getString("id") ,jsonobject);
							parentChildMapping.put(jsonobject.getString("id"),jsonobject.getString("clubbing_parent_qqid"));
	
						}

						StoredSharedpreferences.getInstance(Question_Answer_Loop.this).putString("company_logo", formDetails.getString("logo"));
						
						// The logo is shown only when the shared loader on Splash has been set up;
						// otherwise the ImageView keeps its layout default.
						if (Splash.imageLoader != null)
						{
							Splash.imageLoader.displayImage(Constant.baseUrlWithoutWebservice + formDetails.getString("logo"), company_logo, Splash.options_for_bordered_image);
						}
						
						// Starts the recursive build at move 0 with an empty group_no.
						generate_questions();
					}
					
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(Question_Answer_Loop.this, "No Offline Stored Forms", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Builds the view for questionnaireArrayWithoutChild[move] and files its id under its screen,
	 * then recurses with move + 1, which makes the recursion as deep as the number of top-level
	 * questions. For example, screen_nos [1, 1, 2] give page 0 with two questions and page 1 with
	 * one, then the submit page: three pager views and totalPage 2. The last call attaches the
	 * adapter and resets move and currentPage to 0. JSON and date errors propagate to the caller.
	 */
	private void generate_questions() throws JSONException, ParseException {
		progressPercent.findViewById(move + 100).setBackgroundColor(getResources().getColor(R.color.colorAccent));
		
		JSONObject json = questionnaireArrayWithoutChild.getJSONObject(move);
		// Index of the next question, peeked at below to decide whether the current page
		// continues.
		int j = move+1;
		question_type_id = json.getString("question_type_id");
		question_id = json.getString("id");
		required = json.getString("isCompulsory");
		// Records where this id sits in the top-level list so later code can get back to its JSON.
		questionIdToMove.put(Integer.valueOf(question_id), move);
		/********************* Clubbed questions start in next screen *********************/
		old_group_no = group_no;
		// group_no is empty only on the very first call, which simply starts the first screen's id
		// list.
		if(!old_group_no.equals(""))
		{
			String mGroupNo = json.getString("screen_no");
			// A new screen_no starts: the finished screen's ids are saved once more as a copy,
			// then the list restarts with this question. Copies are needed because clear() below
			// would otherwise empty the stored list too.
			if (! group_no.equals(mGroupNo)){
				ArrayList<Integer> tempArrayList = Utility.cloneList(questionIdsOnCurrentPage);
				ScreenNoToQuestionIds.put(group_no,tempArrayList );
				group_no = mGroupNo;
				questionIdsOnCurrentPage.clear();
				questionIdsOnCurrentPage.add(Integer.valueOf(question_id));
				ArrayList<Integer> tempArrayList2 = Utility.cloneList(questionIdsOnCurrentPage);
				ScreenNoToQuestionIds.put(group_no, tempArrayList2);
			}
			else
			{
				// Same screen: the stored copy is replaced so it always holds every id seen so far
				// on this screen.
				questionIdsOnCurrentPage.add(Integer.valueOf(question_id));
				ArrayList<Integer> tempArrayList2 = Utility.cloneList(questionIdsOnCurrentPage);
				ScreenNoToQuestionIds.put(group_no, tempArrayList2);
			}
		}
		else
		{
			group_no = json.getString("screen_no");
			questionIdsOnCurrentPage.add(Integer.valueOf(question_id));
			ArrayList<Integer> tempArrayList2 = Utility.cloneList(questionIdsOnCurrentPage);
			ScreenNoToQuestionIds.put(group_no, tempArrayList2);
		}
		/********************* Clubbed questions end in next screen *********************/
		question_text = json.getString("question_text");
		// The question view's id is the question id; createResponse finds it by that id to hide or
		// show dependent questions.
		parentScroll.setVisibility(View.VISIBLE);
		final View mComment = inflater.inflate(R.layout.textview_lay, null);
		TextView questionTextview = (TextView) mComment.findViewById(R.id.questionTextview);
		questionTextview.setTextColor(getResources().getColor(R.color.colorAccent));
		LinearLayout mQuestionsLayout  = (LinearLayout) mComment.findViewById(R.id.choiceView);
		mComment.setId(Integer.valueOf(json.getString("id")));
		// Type "0" is a heading: it is not numbered, shows bold left-aligned text and takes no
		// input.
		if(!question_type_id.equals("0"))
		{
			question_number += 1;
			// Required questions show a leading "* " before their text.
			if (required.equals("1"))
				questionTextview.setText("* " + question_text);
			else
				questionTextview.setText(question_text);
		}
		else
		{
			questionTextview.setTypeface(questionTextview.getTypeface(),Typeface.BOLD);
			questionTextview.setGravity(Gravity.LEFT);
			questionTextview.setText(question_text);
			mQuestionsLayout.setGravity(Gravity.LEFT);
		}

		// Dispatch by type id: "1" text, "3" single choice, "2" checkboxes, "5" star rating, "6"
		// ranking, "7" date and time, "8" image, "4" dropdown. Other values only show a toast, so
		// the page still shows the question text.
		if (!question_type_id.equals("0")) {
			if (question_type_id.equals("1")) {
				final JSONObject question = json.getJSONObject("question");
				// These rules go into shared fields because gen_textbox reads them from there, so
				// they must be set before the call.
				response_characters_limit = question.getString("response_characters_limit");
				response_small_letters_allowed = question.getString("response_small_letters_allowed");
				response_capital_letters_allowed = question.getString("response_capital_letters_allowed");
				response_special_charaters_allowed = question.getString("response_special_charaters_allowed");
				response_numbers_allowed = question.getString("response_numbers_allowed");
				response_regex_pattern = question.getString("response_regex_pattern");
				isTextbox = question.getString("isTextbox");
				gen_textbox(mQuestionsLayout);
			} else if (question_type_id.equals("3")) {
				
				final JSONArray question = json.getJSONArray("question");
				gen_radio_custom(question,mQuestionsLayout);
			} 
			else if (question_type_id.equals("2")) {
				final JSONArray question = json.getJSONArray("question");
				gen_check_custom(question,mQuestionsLayout);
			} else if (question_type_id.equals("5")) {
				gen_rating_custom(json,mQuestionsLayout);
			} else if (question_type_id.equals("6")) {
				// Ranking questions are not rendered
			}
			else if (question_type_id.equals("7")) {
				 
				final JSONObject question = json.getJSONObject("question");
				gen_datetime(question, mQuestionsLayout);
			} else if (question_type_id.equals("8")) {
				final JSONObject question = json.getJSONObject("question");
				gen_image(question,mQuestionsLayout);
			}else if (question_type_id.equals("4")) {
				JSONArray questionarr = json.getJSONArray("question");
				
				// Each dropdown entry carries the choice text and its numeric id as tag; the tag
				// is what gets answered.
				List<StringWithTag> list =new ArrayList<StringWithTag>();
				for (int i = 0; i < questionarr.length(); i++) {
					final JSONObject question = questionarr.getJSONObject(i);
					list.add(new StringWithTag(question.getString("choice"), Long.parseLong(question.getString("id"))));
				}
				gen_spinner(list, mQuestionsLayout);
	
			} else {
				
					Toast.makeText(this, "Unknown question type", Toast.LENGTH_SHORT).show();
				
			}
		}
		
		/******************* generate clubbed questions start *******************/
		String parent_id = question_id;
		// Finds the clubbed children of this question by scanning every mapping for a parent value
		// equal to its id; only rating children (type "5") are drawn, into the same choice layout
		// as the parent. The loop moves the shared question_id cursor onto each child it visits.
		for (int i = 0; i < parentChildMapping.size(); i++) {
			
			if(parent_id.equals(parentChildMapping.get(parentChildMapping.keySet().toArray()[i])))
			{
				JSONObject jsonobject = questionJson_Map.get(parentChildMapping.keySet().toArray()[i]);
				question_type_id = jsonobject.getString("question_type_id");
				question_id = jsonobject.getString("id");
				required = jsonobject.getString("isCompulsory");
				final JSONObject question = jsonobject.getJSONObject("question");
				
				if(question_type_id.equals("5"))
				{
					gen_rating_custom(jsonobject,mQuestionsLayout);
				}
			}
		}
		/******************* generate clubbed questions end *******************/
		
		if(!(move >= questionnaireArrayWithoutChild.length()-1))
		{
			// More top-level questions remain: the next question's screen_no decides whether this
			// page continues or closes.
			JSONObject jsonobject2 = questionnaireArrayWithoutChild.getJSONObject(j);
			if(jsonobject2 != null)
			{
				String mNextGroupNo = jsonobject2.getString("screen_no");
				
				// Page 0 is registered here because only later pages are registered when a screen
				// change is seen.
				if(currentPage==0)
				{
					viewPagerScreenToJsonScreenId.put(0, group_no);
				}
				// Same screen next: this view joins the open page and the build goes on with the
				// next question.
				if(group_no.equals(mNextGroupNo))
				{
					tempView.addView(mComment);
					move += 1;
					generate_questions();
				}
				else
				{
					// Screen changes: the open page is closed and added to the list, currentPage
					// counts it, and the next screen is registered under the next pager position
					// before its questions are built.
					totalPage = currentPage+1;
					currentPage +=1;
					viewPagerScreenToJsonScreenId.put(currentPage, new String(mNextGroupNo));
					
					tempView.addView(mComment);
					mResourceViewList.add(tempView);
					tempView = new LinearLayout(this);
					
			        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tempView.setOrientation(LinearLayout.VERTICAL);
					tempView.setLayoutParams(mParam);
					
					move+=1;
					generate_questions();
					
				}
			}

		}
		else
		{
			// Last question: it closes the final page. totalPage then equals the number of
			// question pages, so the submit page sits at pager position totalPage.
			tempView.addView(mComment);
			totalPage = currentPage+1;
			viewPagerScreenToJsonScreenId.put(currentPage, group_no);
			
			/* Add submit page */
			View submit_pageView = inflater.inflate(R.layout.submit_page, null);
			TextView submit = (TextView) submit_pageView.findViewById(R.id.submit);
			// The submit page's own button sends or queues the answers; JSON errors there are only
			// printed.
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						submitResponse();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			

			
			mResourceViewList.add(tempView);
			mResourceViewList.add(submit_pageView);
			
			// The adapter is attached only now, since getCount reads mResourceViewList and every
			// page must already be in it.
			mViewPager.setAdapter(mCustomPagerAdapter);
			
			// Resets the build counters so currentPage from here on means the pager position.
			move = 0;
			currentPage = 0;

		}
	}
	
	
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the build position and screen number so a recreated activity can read them back in
        // onRestoreInstanceState.
        outState.putInt(SELECTED_ITEM_POSITION, move);
        outState.putString(SELECTED_GROUP_NO, group_no);
    }   

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.move = savedInstanceState.getInt(SELECTED_ITEM_POSITION);
        this.group_no = savedInstanceState.getString(SELECTED_GROUP_NO); 
        
        next_move();
        
    }
	
	/**
	 * Shows a date field, a time field or both, per the question's use_date and use_time flags;
	 * taps open picker dialogs, and a pick fills the field and registers it in DatePicker_Map or
	 * TimePicker_Map under the question id. The temp object holding dateInput and timeInput goes
	 * into answer at once and is updated in place by later picks.
	 */
	private void gen_datetime(JSONObject question, LinearLayout mQuestion_lay) throws JSONException, ParseException {
		View view = inflater.inflate(R.layout.datettime_lay, null);
		// Shared by the date and time listeners, so each dialog opens at the last value picked for
		// this question.
		final Calendar myCalendar = Calendar.getInstance();
		final JSONObject temp = new JSONObject();
		use_date = question.getString("use_date");
		use_time = question.getString("use_time");
		RelativeLayout date_Layout  = (RelativeLayout) view.findViewById(R.id.dateLayout);
		date_Layout.setFocusable(false);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
	
		// Each field is 75% of the screen wide and 32 dp tall; for example 1080 px wide at density
		// 3 gives 810 px by 96 px.
		LinearLayout.LayoutParams btnLayparams = new LinearLayout.LayoutParams(
				Integer.valueOf(screenWidth * 75 / 100), (int) (32 * scale + 0.5f));
		if(use_date.equals("1"))
		{
			DatePicker dp = new DatePicker(Question_Answer_Loop.this);
			
			// 0 means no bound: the dialog applies a bound only when it is non-zero.
			long startDate=0;
			String min_date = question.getString("min_date");
			if (!question.isNull("min_date"))
			{
				// Bounds are parsed as yyyy-MM-dd at local midnight; text in another format throws
				// ParseException out of this method.
				startDate = new SimpleDateFormat("yyyy-MM-dd").parse(min_date).getTime();
				dp.setMinDate(startDate);
			}

			long endDate=0;
			String max_date = question.getString("max_date");
			if (!question.isNull("max_date"))
			{
				endDate = new SimpleDateFormat("yyyy-MM-dd").parse(max_date).getTime();
				dp.setMaxDate(endDate);
			
			}
			date_Layout.setVisibility(View.VISIBLE);
			final EditText dateEditText = (EditText) view.findViewById(R.id.dateEditText);
			// The field's id is the question id, so the listener below can key DatePicker_Map by
			// getId().
			dateEditText.setId(Integer.valueOf(question_id));
			
			final long finalEndDate = endDate; 
			final long finalStartDate = startDate;
			
			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
	
			    @SuppressLint("SimpleDateFormat")
				@Override
			    public void onDateSet(DatePicker view, int year, int monthOfYear,
			            int dayOfMonth) {
			        // monthOfYear is already 0-based, matching Calendar.MONTH, so it is stored
			        // unchanged.
			        myCalendar.set(Calendar.YEAR, year);
			        myCalendar.set(Calendar.MONTH, monthOfYear);
			        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			        String myFormat = "yyyy-MM-dd";
			        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			       
			        Date date = myCalendar.getTime();
					String dateText = sdf.format(date);
					
					try {
						temp.put("dateInput", dateText);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The first pick adds the map entry, which is what marks the date as answered
					// for createResponse.
					DatePicker_Map.put(String.valueOf(dateEditText.getId()), dateEditText);
			        dateEditText.setText(sdf.format(myCalendar.getTime()));
	
			    }
	
			    
			};
			
			dateEditText.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// The dialog starts at the calendar's current value, which is today until
					// something was picked or restored.
					DatePickerDialog dialog = new DatePickerDialog(Question_Answer_Loop.this, 
																	android.R.style.Theme_Holo_Light_Dialog, 
																	date, 
																	myCalendar.get(Calendar.YEAR), 
																	myCalendar.get(Calendar.MONTH), 
																	myCalendar.get(Calendar.DAY_OF_MONTH));
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					
					if(finalEndDate!=0)
						dialog.getDatePicker().setMaxDate(finalEndDate);
					
					if(finalStartDate!=0)
						dialog.getDatePicker().setMinDate(finalStartDate);
					
					dialog.show();
				}
			});
			
			// On a rebuild the earlier text is parsed back into the calendar; text "yyyy-MM-dd"
			// splits into three parts, and the month is reduced by 1, so "03" becomes Calendar
			// index 2.
			if (DatePicker_Map.get(question_id) != null) {
				String[] temp1 = DatePicker_Map.get(question_id).getText().toString().split("-");
				myCalendar.set(Calendar.YEAR,  Integer.valueOf(temp1[0]));
				myCalendar.set(Calendar.MONTH, Integer.valueOf(temp1[1])-1);
				myCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(temp1[2]));
				String myFormat = "yyyy-MM-dd";
			    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			   
			    String dateText = sdf.format(myCalendar.getTime());
			    
				try {
					temp.put("dateInput", dateText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dateEditText.setText(sdf.format(myCalendar.getTime()));
			}
			 dateEditText.setBackgroundResource(R.drawable.circlepoint_textbox);
			 date_Layout.setLayoutParams(btnLayparams);	
		}
		else
		{
			date_Layout.setVisibility(View.GONE);
		}
		RelativeLayout time_Layout  = (RelativeLayout) view.findViewById(R.id.timeLayout);
		if(use_time.equals("1"))
		{
			time_Layout.setVisibility(View.VISIBLE);
			final EditText timeEditText = (EditText) view.findViewById(R.id.timeEditText);
			// Shares the question id as id with the date field; TimePicker_Map keys the time field
			// by that id.
			timeEditText.setId(Integer.valueOf(question_id));
			
			TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			        
					myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			        myCalendar.set(Calendar.MINUTE, minute);
			        // Seconds are always written as 00, so the stored time has the form HH:mm:00.
			        String myFormat = "HH:mm:00";
			        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			        
			        Date date = myCalendar.getTime();
					String timeText = sdf.format(date);
			        
			        try {
						temp.put("timeInput", timeText);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TimePicker_Map.put(String.valueOf(timeEditText.getId()), timeEditText);
			        timeEditText.setText(sdf.format(myCalendar.getTime()));
				}
			};
			timeEditText.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					TimePickerDialog dialog = new TimePickerDialog(Question_Answer_Loop.this, 
																	android.R.style.Theme_Holo_Light_Dialog, 
																	time, 
																	myCalendar.get(Calendar.HOUR_OF_DAY), 
																	myCalendar.get(Calendar.MINUTE), false);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialog.show();
	
				}
			});
			// On a rebuild the earlier "HH:mm:00" text gives back the hour and minute.
			if (TimePicker_Map.get(question_id) != null) {
				String[] temp1 = TimePicker_Map.get(question_id).getText().toString().split(":");
				myCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(temp1[0]));
				myCalendar.set(Calendar.MINUTE, Integer.valueOf(temp1[1]));
				String myFormat = "HH:mm:00";
			    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			   
				Date date = myCalendar.getTime();
				String timeText = sdf.format(date);
				try {
					temp.put("timeInput", timeText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				timeEditText.setText(sdf.format(myCalendar.getTime()));
			}
			timeEditText.setBackgroundResource(R.drawable.circlepoint_textbox);
			time_Layout.setLayoutParams(btnLayparams);	
		}
		else
		{
			time_Layout.setVisibility(View.GONE);
		}
		
		try {
			// Putting temp now gives even an untouched date question an entry in answer;
			// createResponse later replaces it with a fresh object.
			answer.put(question_id, temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mQuestion_lay.addView(view);

	}
	
	private void gen_signature(LinearLayout mQuestion_lay) {
    final View view = inflater.inflate(R.layout.textview_signature, null);
    TextView signatureview = (TextView) view.findViewById(R.id.signatureview);
    mQuestion_lay.addView(view);
		signatureview.setOnClickListener(new View.OnClickListener() {
 			@Override
			public void onClick(View v) {
				TakeSignature();
 			}
			});
}
	private void TakeSignature() {
		Intent takeSignatureIntent = new Intent(getApplicationContext(), SignatureActivity.class);
		this.startActivityForResult(takeSignatureIntent, 16);

	}
	private void gen_audio_recording(LinearLayout mQuestion_lay) {
		final View view = inflater.inflate(R.layout.textview_audio_recorder, null);
		TextView audiorecorderview = (TextView) view.findViewById(R.id.audiorecorderview);
		mQuestion_lay.addView(view);
		audiorecorderview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TakeAudioRecording();
					}
				});
	}
	private void TakeAudioRecording() {
		Intent recordAudioIntent = new Intent(getApplicationContext(), AudioRecorder.class);
		this.startActivityForResult(recordAudioIntent, 17);
	}
	private void gen_video_recording(LinearLayout mQuestion_lay) {
		final View view = inflater.inflate(R.layout.textview_video_recorder, null);
		TextView videorecorderview = (TextView) view.findViewById(R.id.videorecorderview);
		mQuestion_lay.addView(view);

		videorecorderview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TakeVideoRecording();

					}
				});
	}
	private void TakeVideoRecording() {
		Intent recordAudioIntent = new Intent(getApplicationContext(),VideoRecorder.class);
        this.startActivityForResult(recordAudioIntent, 18);
	}
	
	/**
	 * Shows a "Pick Image" button and, when a bitmap is already stored for this question, a
	 * preview ImageView whose id is the question id. Picking goes through the storage permission,
	 * then ScanQR, then onActivityResult and SaveImage.
	 */
	private void gen_image(JSONObject question, LinearLayout mQuestion_lay) {
		// Captured because the shared question_id will have moved on by the time the user taps.
		final String qid = question_id;
		final View view = inflater.inflate(R.layout.textview_image, null);
		TextView photorecorderview = (TextView) view.findViewById(R.id.questionTextview);
		
		// The button area is 250 dp by 50 dp, turned into pixels with the display density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (250 * scale + 0.5f), (int) (50 * scale + 0.5f));
		view.setLayoutParams(params);
		photorecorderview.setText("Pick Image");
		mQuestion_lay.addView(view);
		
		
		// A rebuilt page shows the earlier bitmap again and refreshes fileBase64 from it.
		if(FileType_Map.get(question_id) != null)
		{
			bitmap = FileType_Map.get(question_id);
			fileBase64 = encodeTobase64(bitmap);
			ImageLinearLayout = new LinearLayout(this);
			ImageLinearLayout.setGravity(Gravity.CENTER);
			ImageView iv = new ImageView(this);
			iv.setId(Integer.parseInt(question_id));
			iv.setImageBitmap(bitmap);
        	ImageLinearLayout.removeAllViews();
    		ImageLinearLayout.addView(iv);
			mQuestion_lay.addView(ImageLinearLayout);
    	}
		
		photorecorderview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Puts the cursor back on this question, because SaveImage stores the
						// result under question_id.
						question_id = qid;
						// Without the permission it asks for it with request code 1 and continues
						// in onRequestPermissionsResult.
						if (!checkIfAlreadyhavePermission()) {
							ActivityCompat.requestPermissions(Question_Answer_Loop.this,
							        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
						} else {
							ScanQR();
						}
						
					}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	  switch (requestCode) {
	  case 1: {
	    // If request is cancelled, the result arrays are empty.
	    if (grantResults.length > 0
	        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	      ScanQR();
	    } else {
	      Toast.makeText(this, "Please give your permission.", Toast.LENGTH_LONG).show();
	      
	    }
	    return;
	  }
	}
	}
	private boolean checkIfAlreadyhavePermission() {
		 int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		    if (result == PackageManager.PERMISSION_GRANTED) {
		        return true;
		    } else {
		        return false;
		    }
		
		}
	/**
	 * Offers camera, gallery or cancel. Camera output is written to a fixed file and comes back as
	 * request 12; the gallery comes back as request 15; "Cancel" has no case, so choosing it only
	 * closes the dialog.
	 */
	public void ScanQR()
    {
		String[] options = {"From Camera", "From Gallery", "Cancel"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Question_Answer_Loop.this);
		builder.setTitle("Select Image Type");
		builder.setItems(options,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
	           case 0:
	        	   		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
		       	   		// A fixed file name, so each capture overwrites the previous one;
		       	   		// SaveImage reads and rewrites this same path.
		       	   		uriSavedImage = Uri.fromFile(new File(getExternalFilesDir(null) + "/" + Constant.fynzo_survey_dir + "/img_f.png"));
		    			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
		    			// The directory is made before the camera app writes into it.
		    			new File(getExternalFilesDir(null), Constant.fynzo_survey_dir).mkdirs();
		    			startActivityForResult(cameraIntent, 12);
		    			break;
		    			
	           case 1:
	        	   		Intent galleryIntent = new Intent();
	        	   		galleryIntent.setType("image/*");
	        	   		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
           				startActivityForResult(Intent.createChooser(galleryIntent,"Select Picture"), 15);
	                	break;
				}
			}
		});
		builder.create().show();
    }
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12) {
			if (resultCode == RESULT_OK)
			{
				// Tells SaveImage to decode the bitmap from the camera file instead of using the
				// field.
				code = 12;
				SaveImage();
			}
				
		}
		
		if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				try {
					// Any failure to load the picked image is swallowed, leaving the question
					// without a bitmap.
					if (null != data && data.getData() != null) {
						code = 15;
						Uri selectedImage = data.getData();
						bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
						SaveImage();
					}
				}
				catch (Exception e) {
				}
			}
		}
		
		if (requestCode == 16) {
			if (resultCode == RESULT_OK) {
				try {
					if (null != data && data.getData() != null) {
						code = 16;
						Uri selectedImage = data.getData();
						
						bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage); 
					SaveImage();
					}
				}
				catch (Exception e) {
				}
			}
		}
	
	}
	
	/**
	 * Scales the picked image to at most 600 px on its longer side, rewrites it as PNG to
	 * img_f.png and stores it in FileType_Map under question_id. It then updates the preview.
	 * Exceptions are only printed.
	 */
	public void SaveImage() {
		String path = getExternalFilesDir(null) + "/" + Constant.fynzo_survey_dir + "/img_f.png";
		// Only camera results are read from the file; gallery and signature results are already in
		// bitmap.
		if (code == 12) {
			bitmap = BitmapFactory.decodeFile(path);
		}
			// For example, a 4000 by 3000 photo becomes 600 by 450.
			bitmap = Question_Answer_Loop.scaleDown(bitmap, 600, true);
		
			FileOutputStream out;
		try {
			File file = new File(path);

			// Any old file is deleted first so the new PNG replaces it.
			if(file.exists()){             

			   boolean deleted = file.delete();

			}
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			ImageLinearLayout = new LinearLayout(this);
			ImageLinearLayout.setGravity(Gravity.CENTER);
		    bitmap.compress(Bitmap.CompressFormat.PNG,  100, out);
			
		    ImageView iv = new ImageView(this);
		    iv.setId(Integer.parseInt(question_id));
		    
		    fileBase64 = encodeTobase64(bitmap);
			
		    // This map entry is what createResponse and can_slide_to_next check and send for an
		    // image question.
		    FileType_Map.put(question_id, bitmap);
			
			img_path=Constant.fynzo_survey_dir+convert(bitmap);
			
			iv.setImageBitmap(bitmap);
			ImageLinearLayout.removeAllViews();	
    		ImageLinearLayout.addView(iv);
    		Log.d("TAG", convert(bitmap));
    		// The preview is looked up by the question id under parentView; when nothing is found
    		// only the map is updated.
    		ImageView preview = (ImageView) parentView.findViewById(Integer.parseInt(question_id));
    		if(preview != null)
    			preview.setImageBitmap(bitmap);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		// Compute the scaling factors to fit the new height and width,
		// respectively.
		// To cover the final image, the final scaling will be the bigger
		// of these two.
		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		// Now get the size of the source bitmap when scaled
		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		// Let's find out the upper left coordinates if the scaled bitmap
		// should be centered in the new size give by the parameters
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		// The target rectangle for the new, scaled version of the source
		// bitmap
		RectF targetRect = new RectF(left, top, left + scaledWidth, top
				+ scaledHeight);

		// Finally, we create a new bitmap of the specified size and draw our
		// new,
		// scaled bitmap onto it.
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
				source.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}

	 /**
	  * Fits the image into a maxImageSize square, keeping its aspect ratio: ratio = min(max /
	  * width, max / height). Smaller images are scaled up, so 300 by 200 with max 600 gives ratio
	  * 2 and 600 by 400.
	  */
	 public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
	        float ratio = Math.min(
	                maxImageSize / realImage.getWidth(),
	                maxImageSize / realImage.getHeight());
	        int width = Math.round(ratio * realImage.getWidth());
	        int height = Math.round(ratio * realImage.getHeight());

	        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, 
	                height, filter);
	        return newBitmap;
	    }
	
	
	 /**
	  * Returns the image as PNG bytes in Base64. PNG is lossless, so the quality argument 100 does
	  * not change the bytes.
	  */
	 public static String convert(Bitmap bitmap)
	  {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
	    byte[] b = outputStream.toByteArray();

	    // DEFAULT wraps the Base64 output with line breaks, unlike the NO_WRAP used for the auth
	    // header.
	    return Base64.encodeToString(b, Base64.DEFAULT);
	  }
	  
	  /**
	   * Produces the same Base64 PNG text as convert; createResponse sends this string for image
	   * answers.
	   */
	  public static String encodeTobase64(Bitmap image)
	    {
		  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		  image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		  byte[] byteArray = outputStream.toByteArray();

	      return Base64.encodeToString(byteArray, Base64.DEFAULT);
	    }
	  

	

	/**
	 * Adds a text box for the question in question_id, shaped by the shared rule fields set just
	 * before the call. An isTextbox of "0" gives a 32 dp single-line look, anything else a 70 dp
	 * box; both are 75% of the screen wide.
	 */
	public void gen_textbox(LinearLayout mQuestion_lay) throws JSONException {
		int height = getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		EditText editText = new EditText(this);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen._16dp));
		editText.setGravity(Gravity.START);
		
		LinearLayout.LayoutParams params;
		if (isTextbox.equals("0"))
		{
			
			params = new LinearLayout.LayoutParams(Integer.valueOf(screenWidth * 75 / 100), (int) (32 * scale + 0.5f));
			editText.setBackgroundResource(R.drawable.circlepoint_textbox);
		}
		else
		{
			params = new LinearLayout.LayoutParams(Integer.valueOf(screenWidth * 75 / 100), (int) (70 * scale + 0.5f));
			editText.setBackgroundResource(R.drawable.circlepoint);
		}
		// The margin is in raw pixels, not dp.
		params.setMargins(12, 0, 0, 0);
		
		editText.setLayoutParams(params);
		// Stops the keyboard from taking over the whole screen in landscape.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		editText.setHint("Your answer here");
		// A limit of 0 or less means no length filter.
		if (Integer.parseInt(response_characters_limit) > 0)
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(response_characters_limit)) });
		// Letters allowed only in capitals: typed letters are turned to upper case as they are
		// entered.
		if (response_small_letters_allowed.equals("0") && response_capital_letters_allowed.equals("1")) {
			editText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		}
		// Numbers only: a numeric keyboard that also allows a sign and a decimal point.
		if(response_numbers_allowed.equals("1") && response_small_letters_allowed.equals("0") && response_capital_letters_allowed.equals("0"))
		{
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		
		// A rebuilt page keeps the text typed into the earlier box for the same question.
		if (EditText_Map.get(question_id) != null) 
		{
			editText.setText(EditText_Map.get(question_id).getText());
		}
		mQuestion_lay.addView(editText);
		// The box stored here is the one createResponse reads, so it must replace any older one.
		EditText_Map.put(question_id, editText);
		
	}

	/**
	 * Lays out checkbox choices two per row, for example 5 choices give rows (0,1), (2,3) and (4)
	 * with the last row's second slot invisible. Each tap flips a tick image and adds or removes
	 * that choice id in the shared checked list, which is stored in Checkedanswerid_Map under the
	 * captured question id.
	 */
	public void gen_check_custom(JSONArray question,LinearLayout mQuestion_lay) throws JSONException{

		int height = getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Integer.valueOf(screenWidth * 80 / 100),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		
		final View view = inflater.inflate(R.layout.checkgroup_custom_layout, null);
		final LinearLayout rootLay = (LinearLayout) view.findViewById(R.id.rootgroup_root);
		view.setLayoutParams(params);
		ArrayList<ImageView> tempImageList = new ArrayList<ImageView>();
		final String  qid = question_id;
		
		// A true entry means the choice is currently unticked; a tap flips it.
		final Boolean[] checkedList = new Boolean[question.length()];

		final ArrayList <String> checked = new ArrayList<String>();
		List<String>  tickItem = Checkedanswerid_Map.get(question_id);
	
		for (int i = 0; i < question.length(); i+=2) {
			checkedList[i] = true;
			final View temp = inflater.inflate(R.layout.checkbutton_custom_lay, null);
			final JSONObject json = question.getJSONObject(i);
			final ImageView image1 = (ImageView) temp.findViewById(R.id.image1);
			image1.setId(Integer.valueOf(json.getString("id")));
			TextView textview1 = (TextView) temp.findViewById(R.id.textview1);
			textview1.setText(json.getString("choice"));
			
			LinearLayout layout1 = (LinearLayout) temp.findViewById(R.id.layout1);
			final LinearLayout layout2 = (LinearLayout) temp.findViewById(R.id.layout2);
			
				// Choices ticked before a rebuild are shown ticked and put back in checked.
				if (tickItem !=null && tickItem.contains(json.getString("id"))){
					image1.setImageResource(R.drawable.checkbox_c);
					checked.add(json.getString("id"));
					checkedList[i] = false;
				}
			 
			tempImageList.add(image1);
			if (i + 1 < question.length()) {
				final JSONObject json2 = question.getJSONObject(i + 1);
				final ImageView image2 = (ImageView) temp.findViewById(R.id.image2);
				checkedList[i + 1] = true;
				image2.setId(Integer.valueOf(json2.getString("id")));
				TextView textview2 = (TextView) temp.findViewById(R.id.textview2);
				textview2.setText(json2.getString("choice"));
			
				if (tickItem !=null && tickItem.contains(json2.getString("id"))) {
					image2.setImageResource(R.drawable.checkbox_c);
					checked.add(json2.getString("id"));
					checkedList[i + 1] = false;
				}
				
				tempImageList.add(image2);
				final int finalI = i + 1;
				layout2
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (checkedList[finalI].equals(true)) {
									image2.setImageResource(R.drawable.checkbox_c);
									checkedList[finalI] = false;
									checked.add(String.valueOf(image2.getId()));
		                                	
								} else {
									image2.setImageResource(R.drawable.checkbox_u);
									checkedList[finalI] = true;
									checked.remove(String.valueOf(image2.getId()));
								}
								Checkedanswerid_Map.put(qid, checked);
							}
								});			

			} else {
				layout2.setVisibility(View.INVISIBLE);
			}
			final int finalI1 = i;
			
	        layout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
	                	  if(checkedList[finalI1].equals(true))
	                        {
	                              image1.setImageResource(R.drawable.checkbox_c);
	                              checkedList[finalI1] = false;
	                              checked.add(String.valueOf(image1.getId()));
	                        
	                        }
	                        else
	                        {
	                              image1.setImageResource(R.drawable.checkbox_u);
	                              checkedList[finalI1] = true;
	                              checked.remove(String.valueOf(image1.getId()));
	                        }
	                        
	                        Checkedanswerid_Map.put(qid, checked);
											}
			});
	        
	        // The entry is set even with nothing ticked, so the checks later see an empty list for
	        // this question.
	        Checkedanswerid_Map.put(qid, checked);
			rootLay.addView(temp);
		}
		mQuestion_lay.addView(view);

	}

	/**
	 * Lays out single-choice options two per row. A tap shows only the tapped option ticked,
	 * stores its choice id in RadioGroupNumber_Map and, after 400 ms, runs createResponse, which
	 * can move to the next page once every question on this page is filled.
	 */
	public void gen_radio_custom(JSONArray question, final LinearLayout mQuestion_lay)
			throws JSONException {
		
		int height = getWindowManager().getDefaultDisplay().getHeight();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenWidth = displaymetrics.widthPixels;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Integer.valueOf(screenWidth * 80 / 100),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		final View view = inflater.inflate(R.layout.radiogroup_custom_layout, null);
		final LinearLayout rootLay = (LinearLayout) view.findViewById(R.id.rootgroup_root);
		view.setLayoutParams(params);
		ArrayList<ImageView> tempImageList = new ArrayList<ImageView>();
		// Captured because the shared question_id moves on while later questions are built.
		final String  qid = question_id;
		
		
		for (int i = 0; i < question.length(); i += 2) {
			final View temp = inflater.inflate(R.layout.radiobutton_custom_lay, null);
			final JSONObject json = question.getJSONObject(i);
			final ImageView image1 = (ImageView) temp.findViewById(R.id.image1);
			image1.setId(Integer.valueOf(json.getString("id")));
			TextView textview1 = (TextView) temp.findViewById(R.id.textview1);
			textview1.setText(json.getString("choice"));
			
			LinearLayout layout1 = (LinearLayout) temp.findViewById(R.id.layout1);
			final LinearLayout layout2 = (LinearLayout) temp.findViewById(R.id.layout2);
			
			// Restores the earlier pick on a rebuilt page by comparing choice ids.
			if (RadioGroupNumber_Map.get(qid) != null && RadioGroupNumber_Map.get(qid).equals(Integer.valueOf(json.getString("id"))))
				image1.setImageResource(R.drawable.radio_c);
			tempImageList.add(image1);
			if (i + 1 < question.length()) {
				final JSONObject json2 = question.getJSONObject(i + 1);
				final ImageView image2 = (ImageView) temp.findViewById(R.id.image2);
				image2.setId(Integer.valueOf(json2.getString("id")));
				TextView textview2 = (TextView) temp.findViewById(R.id.textview2);
				textview2.setText(json2.getString("choice"));
				
				
				
				if (RadioGroupNumber_Map.get(qid) != null && RadioGroupNumber_Map.get(qid).equals(Integer.valueOf(json2.getString("id"))))
					image2.setImageResource(R.drawable.radio_c);
				
				tempImageList.add(image2);
				layout2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
		                // tempImageList has one image per choice, in choice order, so this clears
		                // every tick before the new one is drawn.
		                for(int k = 0; k < question.length(); k++)
		                	tempImageList.get(k).setImageResource(R.drawable.radio_u);
		                	
						image2.setImageResource(R.drawable.radio_c);
						RadioGroupNumber_Map.put(qid,
								image2.getId());

						// Same 400 ms delay as the first option's handler.
						Runnable doNextOperation = new Runnable() {
							@Override
							public void run() {
								try {
									call_create_response = false;
									createResponse();
									call_create_response = true;
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						};
						new Handler().postDelayed(doNextOperation, 400);

					}
				});
			} else
				layout2.setVisibility(View.INVISIBLE);
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
	                for(int k = 0; k < question.length(); k++)
	                	tempImageList.get(k).setImageResource(R.drawable.radio_u);
	                	
					image1.setImageResource(R.drawable.radio_c);
					RadioGroupNumber_Map.put(qid,
							image1.getId());

					// To delay response creation till visualisation of radio
					// button ticking
					Runnable doNextOperation = new Runnable() {
						@Override
						public void run() {
							try {
								createResponse();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					};
					new Handler().postDelayed(doNextOperation, 400);

				}
			});
			rootLay.addView(temp);
		}
		mQuestion_lay.addView(view);

	}

	public void gen_rating(JSONObject object, final LinearLayout mQuestion_lay) throws JSONException {
		final JSONObject question = object.getJSONObject("question");
		View view = inflater.inflate(R.layout.rating_lay, null);
		if(!object.getString("clubbing_parent_qqid").equals("0"))
		{
			view = inflater.inflate(R.layout.clubbed_rating_lay, null);
			TextView clubbed_question_text = (TextView) view.findViewById(R.id.clubbed_question_text);
			clubbed_question_text.setText(object.getString("question_text"));
		}
		ratingBar = (ColorRatingBar) view.findViewById(R.id.ratingBar);
		ratingBar.setNumStars(Integer.parseInt(question.getString("scale")));
		ratingBar.setStepSize(1);
		
		if(question.getString("shape").equals("smiley"))
		{
			LayerDrawable stars = (LayerDrawable)getResources().getDrawable(R.drawable.custom_ratingbar_selector_smiley);
			stars.setDrawableByLayerId(android.R.id.background, getDrawable(R.drawable.happiness));
			stars.setDrawableByLayerId(android.R.id.secondaryProgress, getDrawable(R.drawable.happiness));
			stars.setDrawableByLayerId(android.R.id.progress, getDrawable(R.drawable.smiling));
			getResources().getDrawable(R.drawable.custom_ratingbar_selector_smiley);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				ratingBar.setProgressDrawableTiled(stars);
		}
		if(Ratingbar_Map.get(question_id) != null)
		{
			RatingBar temp = Ratingbar_Map.get(question_id);
			ratingBar.setRating(temp.getRating());
		}
		
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

					}
				});
		Ratingbar_Map.put(question_id, ratingBar);
		mQuestion_lay.addView(view);
	}
	/**
	 * Draws a row of "scale" star images with optional labels from the comma-separated "labels"
	 * string, skipping labels that read "null". Tapping star i stores i + 1 and lights stars 0 to
	 * i, so with a scale of 5 tapping the third star stores 3. It then runs createResponse after
	 * 400 ms.
	 */
	public void gen_rating_custom(JSONObject object, final LinearLayout mQuestion_lay) throws JSONException {
		ArrayList<ImageView> tempImagesList = new ArrayList<ImageView>();
		final JSONObject question = object.getJSONObject("question");
		View view = inflater.inflate(R.layout.custom_rating_lay, null);
		// Captured so taps store the rating under this question, not under whatever question_id
		// holds later.
		final String qid = question_id;
		// A clubbed child uses its own layout, showing its own question text next to its stars.
		if(!object.getString("clubbing_parent_qqid").equals("0"))
		{
			view = inflater.inflate(R.layout.custom_clubbed_rating_lay, null);
			TextView clubbed_question_text = (TextView) view.findViewById(R.id.clubbed_question_text);
			clubbed_question_text.setText(object.getString("question_text"));
		}
		
		LinearLayout starBarLayout = (LinearLayout) view.findViewById(R.id.ratingBar_root);
		final Integer numberOfStar = Integer.parseInt(question.getString("scale"));
		final String labels[] = question.getString("labels").split(",");
		
		for (int i = 0; i < numberOfStar; i++) {
			final View temp = inflater.inflate(R.layout.star_image_layout, null);
			final ImageView image = (ImageView) temp.findViewById(R.id.star_image);
			final TextView label_text = (TextView) temp.findViewById(R.id.star_text);
			
			if (labels != null && labels.length > 0 && i < labels.length && !labels[i].equals("null"))
			{
				label_text.setText(labels[i]);
			}
			
			// Children get smaller 45 dp stars with side padding so they fit beside the parent's
			// content.
			if(!object.getString("clubbing_parent_qqid").equals("0")){
				temp.setPadding(5, 0, 5, 0);
				image.setLayoutParams(new LinearLayout.LayoutParams((int) (45 * scale + 0.5f),(int) (45 * scale + 0.5f)));
			}
			
			final int finalI = i;
			temp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Customer_RatingNumber_Map.put(qid, finalI+1);
					for (int j = 0; j < numberOfStar; j++) {
						if (j < finalI+1)
							tempImagesList.get(j).setImageResource(R.drawable.star_active);
						else
							tempImagesList.get(j).setImageResource(R.drawable.star_inactive);
					}
					Runnable doNextOperation = new Runnable() {
						@Override
						public void run() {
							try {
								createResponse();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
					new Handler().postDelayed(doNextOperation, 400);
				}
			});
			tempImagesList.add(image);
			starBarLayout.addView(temp);
		}
		// A rebuilt page lights the stars up to the stored rating; 0 or no entry leaves them as
		// drawn.
		if (Customer_RatingNumber_Map.get(question_id) != null && Customer_RatingNumber_Map.get(question_id) != 0) {
			for (int k = 0; k < numberOfStar; k++) {
				if (k < Customer_RatingNumber_Map.get(question_id))
					tempImagesList.get(k).setImageResource(R.drawable.star_active);
				else
					tempImagesList.get(k).setImageResource(R.drawable.star_inactive);
			}
		}
		Customer_Ratingbar_Map.put(question_id, tempImagesList);
		mQuestion_lay.addView(view);
	}
	
	private void gen_ranking(JSONArray question,LinearLayout mQuestion_lay) throws JSONException{
		final View view = inflater.inflate(R.layout.board_layout, null);
		mBoardView = (BoardView) view.findViewById(R.id.board_view);
		mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        mBoardView.setCustomDragItem(new MyDragItem(this, R.layout.column_item));
        mBoardView.setCustomColumnDragItem(new MyColumnDragItem(this, R.layout.column_drag_layout));
        
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
        
        mBoardView.setBoardCallback(new BoardView.BoardCallback() {
            @Override
            public boolean canDragItemAtPosition(int column, int dragPosition) {
                return true;
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                return true;
            }
        });
        
        mQuestion_lay.addView(view);
        List<Pair<Long, String>> item = new ArrayList<>();
        for (int i = 0; i < question.length(); i++) {
			final JSONObject json = question.getJSONObject(i);
			item.add(new Pair<>(Long.parseLong(json.getString("id")), json.getString("choice")));
        }
        
        if(RankType_Map.get(question_id) != null)
	    {
        	listAdapter = RankType_Map.get(question_id);
	    }
	    else
	    {
	    	listAdapter = new ItemAdapter(item, R.layout.column_item, R.id.item_layout, true);
	    }
        mBoardView.addColumn(listAdapter, null, null, false);
	      		
      
        RankType_Map.put(question_id, listAdapter);
		
		}
	
	/**
	 * Shows a dropdown whose entries carry choice ids as tags, with the question id as the
	 * spinner's id. Every selection stores its position as text and its choice id in Spinner_Map
	 * under that id.
	 */
	public void gen_spinner(List<StringWithTag> list,LinearLayout mQuestion_lay) throws JSONException {
		final View view = inflater.inflate(R.layout.spinner_lay, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		
		ArrayAdapter<StringWithTag> adp = new ArrayAdapter<StringWithTag>(this,
				R.layout.textview_lay_spinner, list);

		adp.setDropDownViewResource(R.layout.textview_lay_spinner);
		
		spinner.setAdapter(adp);
		spinner.setId(Integer.valueOf(question_id));
		mQuestion_lay.addView(view);
		
		if(Spinner_Map.get(question_id) != null)
		{
			StringWithTag temp = Spinner_Map.get(question_id);
			// The stored string is the position as text, parsed back to reselect the earlier
			// choice.
			spinner.setSelection(Integer.parseInt(String.valueOf(temp.string)));
		}
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id){
				// Store the selected position together with the selected choice id
				Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag(String.valueOf(position),((StringWithTag) parent.getItemAtPosition(position)).tag));
			}
		
			public void onNothingSelected(AdapterView<?> parent) {

				Spinner_Map.put(String.valueOf(spinner.getId()), new StringWithTag("0",((StringWithTag) parent.getItemAtPosition(0)).tag));
			}
		});
		// The first choice is recorded as the default, so a dropdown never has a missing
		// Spinner_Map entry and always answers with some choice id.
		Spinner_Map.put(question_id, new StringWithTag("0", ((StringWithTag) adp.getItem(0)).tag));
		
	}
	
	
	/**
	 * True when any character is upper case; an empty string gives false.
	 */
	private static boolean checkForCaps(String string) {
		boolean flag = false;
		for (int i = 0; i < string.length(); i++) {
			if (Character.isUpperCase(string.charAt(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * True when any character is lower case; an empty string gives false.
	 */
	private static boolean checkForSmall(String string) {
		boolean flag = false;
		for (int i = 0; i < string.length(); i++) {
			if (Character.isLowerCase(string.charAt(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * True when any character is a digit; an empty string gives false.
	 */
	private static boolean checkForNumber(String string) {
		boolean flag = false;
		for (int i = 0; i < string.length(); i++) {
			if (Character.isDigit(string.charAt(i))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Anything outside ASCII letters and digits counts, spaces included: "a b" gives true, while
	 * an empty string matches and gives false.
	 */
	private static boolean checkForSpecialCharacter(String string) {
		boolean flag = false;
		// Anything other than letters and digits counts as a special character
		if (string.matches("[a-zA-Z0-9]*")) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
	

	public void setPropertiesIWithId(Integer mMovingPosition) throws JSONException
	{
		JSONObject json = questionnaireArrayWithoutChild.getJSONObject(questionIdToMove.get(mMovingPosition));
		question_type_id = json.getString("question_type_id");
		question_id = json.getString("id");
		required = json.getString("isCompulsory");
	}
	
	/**
	 * Checks every top-level question on the current page and its clubbed rating children, writing
	 * each passing answer into answer. questionFilled drops to false when any question is blank,
	 * even an optional one. readyToMove ends up holding the result of the last check run. After
	 * the checks it may move the pager forward and skip pages whose questions are all hidden.
	 */
	public void createResponse() throws JSONException {
		Boolean questionFilled = true;
		response_created_for_page = currentPage;
		
		// Pager position to screen_no to question ids; the variable now refers to the stored list
		// itself.
		questionIdsOnCurrentPage= ScreenNoToQuestionIds.get(viewPagerScreenToJsonScreenId.get(currentPage));

		 
		for (int i = 0; i < questionIdsOnCurrentPage.size(); i++) {
		// Id to index to JSON, through questionIdToMove.
		JSONObject json = questionnaireArrayWithoutChild.getJSONObject(questionIdToMove.get(questionIdsOnCurrentPage.get(i)));
		question_type_id = json.getString("question_type_id");
		question_id = json.getString("id");
		required = json.getString("isCompulsory");
		
		if (question_type_id.equals("1")) 
		{
			final EditText response_edittext = EditText_Map.get(question_id);
			String response = response_edittext.getText().toString();
			// The character rules are this question's own, not those of the last text box built.
			JSONObject rules = json.getJSONObject("question");
			readyToMove = false;
			
			// An empty text counts as unfilled even when the question is optional, which stops the
			// automatic advance.
			if(response.equals(""))
				questionFilled = false;
			
			if (required.equals("1") && response.equals("")) {
				Toast.makeText(Question_Answer_Loop.this, "This question is required!", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// Checks run in this order and the first failure shows its toast; for example,
				// with small letters disallowed, "Ab1" stops at the small-letter check.
				if (rules.getString("response_small_letters_allowed").equals("0") && checkForSmall(response)) {
					Toast.makeText(this, "Small letter not allowed.", Toast.LENGTH_SHORT).show();
				} else if (rules.getString("response_capital_letters_allowed").equals("0") && checkForCaps(response)) {
					Toast.makeText(this, "Capital letter not allowed.", Toast.LENGTH_SHORT).show();
				} else if (rules.getString("response_numbers_allowed").equals("0") && checkForNumber(response)) {
					Toast.makeText(this, "Digits not allowed.", Toast.LENGTH_SHORT).show();
				} else if (rules.getString("response_special_charaters_allowed").equals("0") && checkForSpecialCharacter(response)) {
					Toast.makeText(this, "Special Character Not allowed.", Toast.LENGTH_SHORT).show();
				} else {
					answer.put(question_id, response_edittext.getText().toString());
					readyToMove = true;
					// Brings back full screen after the keyboard has been used.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
			}
			
			
		} 
		else if (question_type_id.equals("2")) 
		{
			final JSONArray response_array = new JSONArray();
			List<String>  tickItem = Checkedanswerid_Map.get(question_id);
			for(int j=0;j<tickItem.size();j++)
			{
				response_array.put(tickItem.get(j));
			}
			// No ticks counts as unfilled.
			if(tickItem == null || tickItem.size()==0)
			{
				questionFilled = false;
			}
			
			// Only a required question with an empty list blocks; an optional one is answered with
			// an empty array.
			if (required.equals("1") && tickItem !=null && tickItem.size() == 0) {
				readyToMove = false;
				Toast.makeText(this, "Please select at least one",Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				answer.put(question_id, response_array);
				readyToMove = true;
			}
		} 
		else if (question_type_id.equals("3")) 
		{
			
			// A missing pick or 0 both mean unanswered.
			if ((RadioGroupNumber_Map.get(question_id) == null) || (RadioGroupNumber_Map.get(question_id) == 0))
			{
				questionFilled = false;
			}
			if (required.equals("1") && ((RadioGroupNumber_Map.get(question_id)== null) || (RadioGroupNumber_Map.get(question_id)== 0))) {
				readyToMove = false;
				Toast.makeText(this, "Please select at least one",
						Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				answer.put(question_id,RadioGroupNumber_Map.get(question_id));
				if ((RadioGroupNumber_Map.get(question_id) == null) || (RadioGroupNumber_Map.get(question_id) == 0))
					answer.put(question_id, "0");
				readyToMove = true;
			}
		} 
		else if (question_type_id.equals("4")) 
		{
			// gen_spinner always leaves an entry, so a dropdown answers with its choice id and
			// never blocks.
			answer.put(question_id, Spinner_Map.get(question_id).tag);
			readyToMove = true;
		} 
		else if (question_type_id.equals("5")) 
		{
			Integer response = Customer_RatingNumber_Map.get(question_id);
			
			if (response == null || response == 0)
			{
				questionFilled = false;
			}
			if (required.equals("1")&&(response == null || response == 0)) {
				readyToMove = false;
				Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				// When the rating is missing, put with null removes the key, so the question has
				// no entry in answer.
				answer.put(question_id, response);
				readyToMove = true;
			}
		}
		else if (question_type_id.equals("6") && RankType_Map.get(question_id) != null) 
		{
			List<Pair<Long, String>> itemList = RankType_Map.get(question_id).getItemList();
			JSONArray temp = new JSONArray();
			for (int p = 0; p < itemList.size(); p++) 
			{
				temp.put(String.valueOf(itemList.get(p).first));
			}
			answer.put(question_id, temp);
			readyToMove = true;
		} 
		else if (question_type_id.equals("7")) 
		{
			// Rebuilds the {timeInput, dateInput} object from the edit texts; a part that was
			// never picked is sent as "".
			Calendar mCalendar = Calendar.getInstance();
			final JSONObject temp = new JSONObject();
			
			EditText timeEditText = TimePicker_Map.get(question_id); //TimePicker

	        if (timeEditText != null) 
			{
				String[] time = timeEditText.getText().toString().split(":");
				temp.put("timeInput", time[0] + ":" + time[1]+ ":00");
			} 
			else 
			{
				temp.put("timeInput", "");
			}
			
	        EditText dateEditText = DatePicker_Map.get(question_id); //DatePicker
	        
	        // Only the date decides whether this question counts as filled; a time alone does not.
	        if (dateEditText == null)
			{
				questionFilled = false;
			}
	        
	        if (required.equals("1") && dateEditText!=null) 
	        	readyToMove = true;
	        
			if (dateEditText != null)
			{
				String[] date = dateEditText.getText().toString().split("-");
				// The text "yyyy-MM-dd" goes back through a Calendar so the date is re-emitted in
				// the same form.
				mCalendar.set(Integer.valueOf(date[0]),Integer.valueOf(date[1])-1, Integer.valueOf(date[2]));
				String myFormat = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
				
				temp.put("dateInput", sdf.format(mCalendar.getTime()));
			} else {
				temp.put("dateInput", "");
			}
			
			answer.put(question_id, temp);
		}
		
		else if (question_type_id.equals("8")) 
		{
			// An image is sent as a one-element array holding the Base64 PNG; an optional missing
			// image is sent as "".
			if(FileType_Map.get(question_id) == null)
			{
				questionFilled = false;
			}
			if (required.equals("1") && FileType_Map.get(question_id) == null) 
			{
				readyToMove = false;
				Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				if(FileType_Map.get(question_id) != null)
				{
					JSONArray temp = new JSONArray();
					temp.put(encodeTobase64(FileType_Map.get(question_id)));
					answer.put(question_id, temp);
				}
				else
				{
					answer.put(question_id, "");
				}
				readyToMove = true;
			}
		}
		/*********************** Clubbed questions processing start ***********************/
		String parent_id = question_id;
		// Runs once per top-level question: its clubbed rating children are checked like type "5"
		// questions, and a required child without stars blocks the page.
		for (int k = 0; k < parentChildMapping.size(); k++) {
			
			if(parent_id.equals(parentChildMapping.get(parentChildMapping.keySet().toArray()[k])))
			{
				JSONObject jsonobject = questionJson_Map.get(parentChildMapping.keySet().toArray()[k]);
				
				question_type_id = jsonobject.getString("question_type_id");
				question_id = jsonobject.getString("id");
				required = jsonobject.getString("isCompulsory");
				
				if(question_type_id.equals("5"))
				{
					final Integer response = Customer_RatingNumber_Map.get(question_id);
					
					if (response == null || response == 0)
					{
						questionFilled = false;
					}
					
					if (required.equals("1")&& (response == null || response == 0)) {
						readyToMove = false;
						Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						answer.put(question_id, response);
						readyToMove = true;
					}
				}
			}
		}
		/*********************** Clubbed questions processing end ***********************/
	}
	
		// Move on when Next was pressed on a valid page, or when every question on the page is answered
		 if(nextButtonClick && readyToMove || questionFilled)
		 {
			 // Because && binds before ||, the page advances when every question is filled, or
			 // when Next was pressed and the last check passed; for example, a blank optional
			 // question without Next keeps the page.
			 if(currentPage!= totalPage-1)
			 {
				 int nextPage = currentPage+1;
			
				  // Looks ahead at the next page's questions to see whether any of them will be
				  // shown.
				  questionIdsOnCurrentPage = ScreenNoToQuestionIds.get(viewPagerScreenToJsonScreenId.get(nextPage));
					
					Boolean allQuestionHidden = true;
					for (int p = 0; p < questionIdsOnCurrentPage.size(); p++) {
					
					JSONObject json = questionnaireArrayWithoutChild.getJSONObject(questionIdToMove.get(questionIdsOnCurrentPage.get(p)));
					question_type_id = json.getString("question_type_id");
					question_id = json.getString("id");
					required = json.getString("isCompulsory");
					
					// A question with a "dquestion" entry is shown only when the question it names
					// already has exactly the given answer, compared as strings; for example, a
					// choice id stored as 42 is read back as "42". That question must already have
					// an entry in answer, or getString throws and the move stops.
					final JSONArray dquestion = json.getJSONArray("dquestion");
					if (dquestion != null && dquestion.length()>0)
					{
						JSONObject json2 = dquestion.getJSONObject(0);
						String dependent_question_id = json2.getString("id");
						String dependent_question_answer = json2.getString("answer");
						
						String parent_answer = answer.getString(dependent_question_id);
						
						// Question views carry their question id as view id, so the pager finds
						// them among its attached pages.
						final View parent_view = mViewPager.findViewById(Integer.valueOf(question_id));
						 if (!parent_answer.equals(dependent_question_answer)) {
							 if(parent_view != null)
								 parent_view.setVisibility(View.GONE);
							 continue;
						 } else {
							 parent_view.setVisibility(View.VISIBLE);
						 }	 
					}
					// Reached only by a question that will be shown, so one shown question keeps
					// the page.
					allQuestionHidden = false;
				}
					
					// Every question on the next page is hidden: the page is marked skipped,
					// currentPage steps onto it and the check runs again from there to look one
					// page further.
					if(allQuestionHidden)
					{
						page_visible.put(currentPage+1, false);
						currentPage = currentPage+1;
						nextButtonClick = true;
						 if(currentPage != totalPage)
							 createResponse();
					}
					else
					{
						// This triggers onPageSelected, which runs can_slide_to_next on the page
						// being left before currentPage changes.
						mViewPager.setCurrentItem(nextPage);
					}
				 
			 }
			 else
			 {
				 // From the last question page the pager goes to the submit page, which sits at
				 // position totalPage.
				 mViewPager.setCurrentItem(totalPage);
			 } 
			 
			 
			 // Next must be pressed again before a page with blank optional questions is left.
			 nextButtonClick = false;
				 
		 }
		
}

	/**
	 * Runs the same per-question checks and answer writing as createResponse but never changes the
	 * page. The page may be left only when every question on it passes: the first question that
	 * fails stops the checks and keeps its toast.
	 */
	boolean can_slide_to_next() throws JSONException {
		// Called from onPageSelected for forward swipes and for the pager moves made by
		// createResponse.
		response_created_for_page = currentPage;
		
		questionIdsOnCurrentPage= ScreenNoToQuestionIds.get(viewPagerScreenToJsonScreenId.get(currentPage));
		// A question that sets nothing, such as a date, passes.
		readyToMove = true;
		
		// Each question is checked in page order; a failure returns false at once, after its
		// toast.
		for (int i = 0; i < questionIdsOnCurrentPage.size(); i++) {
		JSONObject json = questionnaireArrayWithoutChild.getJSONObject(questionIdToMove.get(questionIdsOnCurrentPage.get(i)));
		question_type_id = json.getString("question_type_id");
		question_id = json.getString("id");
		required = json.getString("isCompulsory");
		
		if (question_type_id.equals("1")) 
		{
			final EditText response_edittext = EditText_Map.get(question_id);
			String response = response_edittext.getText().toString();
			// The character rules are this question's own, not those of the last text box built.
			JSONObject rules = json.getJSONObject("question");
			readyToMove = false;
			
			// Unlike createResponse, an empty optional text goes through the character checks and,
			// having no characters, is stored as "".
			if (required.equals("1") && response.equals("")) {
				Toast.makeText(Question_Answer_Loop.this, "This question is required!", Toast.LENGTH_SHORT).show();
			} else if (rules.getString("response_small_letters_allowed").equals("0") && checkForSmall(response)) {
				Toast.makeText(this, "Small letter not allowed.", Toast.LENGTH_SHORT).show();
			} else if (rules.getString("response_capital_letters_allowed").equals("0") && checkForCaps(response)) {
				Toast.makeText(this, "Capital letter not allowed.", Toast.LENGTH_SHORT).show();
			} else if (rules.getString("response_numbers_allowed").equals("0") && checkForNumber(response)) {
				Toast.makeText(this, "Digits not allowed.", Toast.LENGTH_SHORT).show();
			} else if (rules.getString("response_special_charaters_allowed").equals("0") && checkForSpecialCharacter(response)) {
				Toast.makeText(this, "Special Character Not allowed.", Toast.LENGTH_SHORT).show();
			} else {
				answer.put(question_id, response_edittext.getText().toString());
				readyToMove = true;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		} 
		else if (question_type_id.equals("2")) 
		{
			final JSONArray response_array = new JSONArray();
			List<String>  tickItem = Checkedanswerid_Map.get(question_id);
			// Each gen_check_custom call leaves a list for its question, so the ticked ids are
			// copied into a fresh array in tick order.
			for(int j=0;j<tickItem.size();j++)
			{
				response_array.put(tickItem.get(j));
			}
			
			if (required.equals("1") && tickItem !=null && tickItem.size() == 0) {
				readyToMove = false;
				Toast.makeText(this, "Please select at least one",Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				answer.put(question_id, response_array);
				readyToMove = true;
			}
		} 
		else if (question_type_id.equals("3")) 
		{
			if (required.equals("1") && ((RadioGroupNumber_Map.get(question_id)== null) || (RadioGroupNumber_Map.get(question_id)== 0))) {
				readyToMove = false;
				Toast.makeText(this, "Please select at least one",
						Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				answer.put(question_id,RadioGroupNumber_Map.get(question_id));
				if ((RadioGroupNumber_Map.get(question_id) == null) || (RadioGroupNumber_Map.get(question_id) == 0))
					answer.put(question_id, "0");
				readyToMove = true;
			}
		} 
		else if (question_type_id.equals("4")) 
		{
			// Relies on the default entry gen_spinner always writes.
			answer.put(question_id, Spinner_Map.get(question_id).tag);
			readyToMove = true;
		} 
		else if (question_type_id.equals("5")) 
		{
			Integer response = Customer_RatingNumber_Map.get(question_id);
			
			if (required.equals("1")&&(response == null || response == 0)) {
				readyToMove = false;
				Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				answer.put(question_id, response);
				readyToMove = true;
			}
		}
		else if (question_type_id.equals("6") && RankType_Map.get(question_id) != null) 
		{
			List<Pair<Long, String>> itemList = RankType_Map.get(question_id).getItemList();
			JSONArray temp = new JSONArray();
			for (int p = 0; p < itemList.size(); p++) 
			{
				temp.put(String.valueOf(itemList.get(p).first));
			}
			answer.put(question_id, temp);
			readyToMove = true;
		} 
		else if (question_type_id.equals("7")) 
		{
			Calendar mCalendar = Calendar.getInstance();
			final JSONObject temp = new JSONObject();
			
			EditText timeEditText = TimePicker_Map.get(question_id); //TimePicker

	        if (timeEditText != null) 
			{
				String[] time = timeEditText.getText().toString().split(":");
				temp.put("timeInput", time[0] + ":" + time[1]+ ":00");
			} 
			else 
			{
				temp.put("timeInput", "");
			}
			
	        EditText dateEditText = DatePicker_Map.get(question_id); //DatePicker
	        
	        // Only the date part is inspected, and readyToMove was already true, so a date
	        // question never stops the page.
	        if (required.equals("1") && dateEditText!=null) 
	        	readyToMove = true;
	        
			if (dateEditText != null)
			{
				String[] date = dateEditText.getText().toString().split("-");
				mCalendar.set(Integer.valueOf(date[0]),Integer.valueOf(date[1])-1, Integer.valueOf(date[2]));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				temp.put("dateInput", sdf.format(mCalendar.getTime()));
			} else {
				temp.put("dateInput", "");
			}
			
			answer.put(question_id, temp);
		}
		else if (question_type_id.equals("8")) 
		{
			if (required.equals("1") && FileType_Map.get(question_id) == null) 
			{
				readyToMove = false;
				Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				if(FileType_Map.get(question_id) != null)
				{
					JSONArray temp = new JSONArray();
					temp.put(encodeTobase64(FileType_Map.get(question_id)));
					answer.put(question_id, temp);
				}
				else
				{
					answer.put(question_id, "");
				}
				readyToMove = true;
			}
		}
		/*********************** Clubbed questions processing start ***********************/
		String parent_id = question_id;
		// Clubbed rating children are checked after their parent, with the same rule as a type "5"
		// question.
		for (int k = 0; k < parentChildMapping.size(); k++) {
			
			if(parent_id.equals(parentChildMapping.get(parentChildMapping.keySet().toArray()[k])))
			{
				JSONObject jsonobject = questionJson_Map.get(parentChildMapping.keySet().toArray()[k]);
				
				question_type_id = jsonobject.getString("question_type_id");
				question_id = jsonobject.getString("id");
				required = jsonobject.getString("isCompulsory");
				
				if(question_type_id.equals("5"))
				{
					final Integer response = Customer_RatingNumber_Map.get(question_id);
					
					if (required.equals("1")&& (response == null || response == 0)) {
						readyToMove = false;
						Toast.makeText(this, "Required.", Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						answer.put(question_id, response);
						readyToMove = true;
					}
				}
			}
		}
		/*********************** Clubbed questions processing end ***********************/
		if (!readyToMove)
			return false;
	}
		// Reached when every check passed, or when the page has no question ids at all, in which
		// case the value stays true.
		return readyToMove;
	}


public void next_move() {
}
public void check_dependency_and_hide() {
}

		/**
		 * Serves the prebuilt page views from mResourceViewList instead of inflating new ones, so
		 * each page keeps its widgets and typed input when the pager detaches and reattaches it.
		 */
		class CustomPagerAdapter extends PagerAdapter{
			
		Context mContext;
		LayoutInflater mLayoutInflater;
		
		public CustomPagerAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public int getCount() {
		// Equal to the number of question pages plus the submit page.
		return mResourceViewList.size();
		}
	
		@Override
		public boolean isViewFromObject(View view, Object object) {
		// Every entry in mResourceViewList must be a LinearLayout, or this cast throws.
		return view == ((LinearLayout) object);
		}
	
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
		container.setTag("myview" + position);
		// The same view object is added back each time; destroyItem only removes it from the
		// container.
		container.addView(mResourceViewList.get(position));		
		return mResourceViewList.get(position);
		}
	
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
		}
		}

		public void slideToLeft(View view) {
			TranslateAnimation animate = new TranslateAnimation(view.getWidth(),0,0,0);
			animate.setDuration(500);
			animate.setFillAfter(true);
			view.startAnimation(animate);
		}
		
		public void slideToRight(View view) {
			TranslateAnimation animate = new TranslateAnimation(-view.getWidth(),0,0,0);
			animate.setDuration(500);
			animate.setFillAfter(true);
			view.startAnimation(animate);
		}
		
		public void slideToUp(View view) {
			TranslateAnimation animate = new TranslateAnimation(0,0,view.getHeight(),0);
			animate.setDuration(500);
			animate.setFillAfter(true);
			view.startAnimation(animate);
		}
		
		public void slideToDown(View view) {
			TranslateAnimation animate = new TranslateAnimation(0,0,-view.getHeight(),0);
			animate.setDuration(500);
			animate.setFillAfter(true);
			view.startAnimation(animate);
		}
		
		void move_to_next() throws JSONException
		{
		if(currentPage!= totalPage -1)
		{
			int nextPage = currentPage+1;
			 questionIdsOnCurrentPage = ScreenNoToQuestionIds.get(viewPagerScreenToJsonScreenId.get(nextPage));
			Boolean allQuestionHidden = true;
				for (int p = 0; p < questionIdsOnCurrentPage.size(); p++) {
					JSONObject json = questionnaireArrayWithoutChild.getJSONObject(questionIdToMove.get(questionIdsOnCurrentPage.get(p)));
					question_type_id = json.getString("question_type_id");
					question_id = json.getString("id");
					required = json.getString("isCompulsory");
					
					final JSONArray dquestion = json.getJSONArray("dquestion");
					if (dquestion != null && dquestion.length()>0)
					{
						JSONObject json2 = dquestion.getJSONObject(0);
						String dependent_question_id = json2.getString("id");
						String dependent_question_answer = json2.getString("answer");
						
						String parent_answer = answer.getString(dependent_question_id);
						
						final View parent_view = mViewPager.findViewById(Integer.valueOf(question_id));
						 if (!parent_answer.equals(dependent_question_answer)) {
							 if(parent_view != null)
								 parent_view.setVisibility(View.GONE);
							 continue;
						 } else {
							 parent_view.setVisibility(View.VISIBLE);
						 }	 
					}
					allQuestionHidden = false;
				}
				if(allQuestionHidden)
				{
					page_visible.put(currentPage+1, false);
					currentPage = currentPage+1;
					nextButtonClick = true;
					move_to_next();
				}
				else
				{
					mViewPager.setCurrentItem(nextPage);
				}
			 
		 }
		nextButtonClick = false;
		}		
		
/**
 * Sends the answers only once; responseSubmitted turns later taps into no-ops until a post fails.
 * When online with auto_upload on, the answers are posted to the server. Otherwise they are
 * queued under offlineData and the thank-you page opens.
 */
public void submitResponse() throws JSONException {
	
	// Builds the payload from surveyform_id, start_time and the whole answer object, keyed by
	// question id.
	if (!responseSubmitted) {
		final JSONObject response_json = new JSONObject();
		response_json.put("surveyform_id", StoredSharedpreferences.getInstance(this).getString("surveyform_id"));
		response_json.put("start_time", start_time);
		response_json.put("answer", answer);

		

		// Both a connection and the auto_upload preference are needed to post now; otherwise the
		// response is queued.
		if (Utility.isOnline(this) && StoredSharedpreferences.getInstance(this).getBoolean("auto_upload")) {
			SendDataToServer(response_json);

		} else {
			JSONObject offlineData;

			String offlineDataJsonString = StoredSharedpreferences.getInstance(Question_Answer_Loop.this).getString("offlineData");

			// The same "" and "{}" convention as survey_forms: either means nothing queued yet.
			if (!offlineDataJsonString.equals("") && !offlineDataJsonString.equals("{}")) {
				offlineData = new JSONObject(offlineDataJsonString);
			} else {
				offlineData = new JSONObject();
			}

			// The count covers the entry added below; for example, 2 queued responses become 3.
			StoredSharedpreferences.getInstance(this).putInt("offlineDataCount", (offlineData.length() + 1));

			// queue the response for a later upload
			String tStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			// The response is stored as a JSON string, not as a nested object, under its
			// millisecond timestamp.
			offlineData.put(tStamp, response_json.toString());

			// set local data
			StoredSharedpreferences.getInstance(this).putString("offlineData", offlineData.toString());

			startActivity(new Intent(getApplicationContext(), ThankYouPage.class));
			
			// The message under "submit_reponse" tells which of the two paths stored the response.
			StoredSharedpreferences.getInstance(this).putString("submit_reponse" , "Responses Stored Offline Successfully.");
			finish();

		}

		// Set right after the post is queued, before any reply arrives; the Volley listeners run
		// later on the main thread and can clear it again.
		responseSubmitted = true;
	}
}
	/**
	 * Posts the answers as JSON with Basic auth. Only a reply with "status" true opens the
	 * thank-you page and finishes this screen. A false status shows the server's "msg". A network
	 * error logs and dismisses the progress dialog. After either, the user stays on the submit page
	 * and can submit again.
	 */
	public void SendDataToServer(JSONObject responseJason) {

		try {
			// Shown before the request and dismissed by both the success and the error listener.
			final ProgressLoading progress = new ProgressLoading(Question_Answer_Loop.this);
			progress.show();
			
			// Above API 19 the default queue is used; for API 16 to 19 it is replaced below.
			RequestQueue rq = Build.VERSION.SDK_INT > 19 ? Volley.newRequestQueue(this) : null;
			String url = Constant.QuestionnaireSubmitUrl;
			// Captured so getBody sends exactly this text, encoded as UTF-8.
			final String requestBody = responseJason.toString();
			
			JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,url, responseJason,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					progress.dismiss();
					try {
						// A reply without a boolean "status" throws JSONException, which is only
						// printed, leaving the progress dismissed and the flag set.
						if (response.getBoolean("status")) {

							Intent in = new Intent(getApplicationContext(), ThankYouPage.class);
							startActivity(in);
							
							StoredSharedpreferences.getInstance(Question_Answer_Loop.this).putString("submit_reponse" , "Responses Stored On Cloud Successfully.");
							finish();
						} else {
							responseSubmitted = false;
							Toast.makeText(Question_Answer_Loop.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("VOLLEY", error.toString());
					progress.dismiss();
					// Not sent: a later tap on Submit sends the answers again.
					responseSubmitted = false;
				}
			})
			{
				@Override
				public byte[] getBody() {
					try {
						return requestBody == null ? null : requestBody.getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",requestBody, "utf-8");
						return null;
					}
				}
				
				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
					try {
						// Decodes the body with the charset named by the response headers; a body
						// that is not a JSON object becomes a ParseError and goes to the error
						// listener.
						String responseString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
						return Response.success(new JSONObject(responseString),HttpHeaderParser.parseCacheHeaders(response));
					} catch (UnsupportedEncodingException e) {
						return Response.error(new ParseError(e));
					} catch (JSONException je) {
						return Response.error(new ParseError(je));
					}
					
				}
				
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					String credentials = Constant.api_credentials;
					// Basic auth: "Basic " plus the Base64 of the credentials; NO_WRAP keeps the
					// header value on one line.
					String auth = "Basic " + Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
					params.put("Authorization", auth);
	        		
	        		return params;
	    		}
				
				@Override
				public String getBodyContentType() {
				    return "application/json; charset=utf-8";
				}
			};
			
			// Volley reads the timeout in milliseconds, 20 seconds here; retry() rethrows at once,
			// so a timeout or failure ends the request without a second attempt.
			objectRequest.setRetryPolicy(new RetryPolicy(){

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
			
			// Devices on API 16 to 19 need an explicit TLS v1.2 socket factory
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				HurlStack stack;
				try
				{
					// Uses a socket factory meant for TLS 1.2; if it cannot be created the plain
					// HurlStack is used instead.
					stack = new HurlStack(null, new TLSSocketFactory());
				}
				catch (KeyManagementException e)
				{
					e.printStackTrace();
					Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
					stack = new HurlStack();
				}
				catch (NoSuchAlgorithmException e)
				{
					e.printStackTrace();
					Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
					stack = new HurlStack();
				}
				rq = Volley.newRequestQueue(this, (HttpStack) stack);
			}
			// Elsewhere the request goes on the queue made above. The queue serves this one request
			// and is stopped once it has finished.
			Utility.stopWhenFinished(rq);
			// Added only after the queue is set up, so the stop on finish covers this request.
			rq.add(objectRequest);
		} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * Leaves the survey for FirstActivity and finishes this screen; answers not yet submitted are
	 * not stored.
	 */
	public void gohome(View view) {
		Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
	
	/********************************** Drag and drop classes start **********************************/
	private static class MyDragItem extends DragItem {

	        MyDragItem(Context context, int layoutId) {
	            super(context, layoutId);
	        }

	        @Override
	        public void onBindDragView(View clickedView, View dragView) {
	            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();
	            ((TextView) dragView.findViewById(R.id.text)).setText(text);
	            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
	            CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));

	            dragCard.setMaxCardElevation(40);
	            dragCard.setCardElevation(clickedCard.getCardElevation());
	            dragCard.setForeground(clickedView.getResources().getDrawable(R.drawable.card_view_drag_foreground));
	        }

	        @Override
	        public void onMeasureDragView(View clickedView, View dragView) {
	            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
	            CardView clickedCard = ((CardView) clickedView.findViewById(R.id.card));
	            int widthDiff = dragCard.getPaddingLeft() - clickedCard.getPaddingLeft() + dragCard.getPaddingRight() -
	                    clickedCard.getPaddingRight();
	            int heightDiff = dragCard.getPaddingTop() - clickedCard.getPaddingTop() + dragCard.getPaddingBottom() -
	                    clickedCard.getPaddingBottom();
	            int width = clickedView.getMeasuredWidth() + widthDiff;
	            int height = clickedView.getMeasuredHeight() + heightDiff;
	            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

	            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
	            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
	            dragView.measure(widthSpec, heightSpec);
	        }

	        @Override
	        public void onStartDragAnimation(View dragView) {
	            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
	            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 40);
	            anim.setInterpolator(new DecelerateInterpolator());
	            anim.setDuration(250);
	            anim.start();
	        }

	        @Override
	        public void onEndDragAnimation(View dragView) {
	            CardView dragCard = ((CardView) dragView.findViewById(R.id.card));
	            ObjectAnimator anim = ObjectAnimator.ofFloat(dragCard, "CardElevation", dragCard.getCardElevation(), 6);

	            anim.setInterpolator(new DecelerateInterpolator());
	            anim.setDuration(250);
	            anim.start();
	        }
	    }

	    private static class MyColumnDragItem extends DragItem {

	        MyColumnDragItem(Context context, int layoutId) {
	            super(context, layoutId);
	            setSnapToTouch(false);
	        }

	        @Override
	        public void onBindDragView(View column, View dragView) {
	            LinearLayout columnView = ((LinearLayout) column);
	            View header = columnView.getChildAt(0);
	            RecyclerView rv = (RecyclerView) columnView.getChildAt(1);
	            View _dragView = dragView.findViewById(R.id.drag_header);

	            ScrollView scrollView = (ScrollView) dragView.findViewById(R.id.drag_scroll_view);
	            LinearLayout scrollList = (LinearLayout) dragView.findViewById(R.id.drag_list);
	            scrollList.removeAllViews();

	            ((TextView) _dragView.findViewById(R.id.text)).setText(((TextView) header.findViewById(R.id.text)).getText());
	            ((TextView) _dragView.findViewById(R.id.item_count)).setText(((TextView) header.findViewById(R.id.item_count)).getText());

	            for (int i = 0; i < rv.getChildCount(); ++i) {
	                View item = View.inflate(dragView.getContext(), R.layout.column_item, null);
	                ((TextView) item.findViewById(R.id.text)).setText(((TextView) rv.getChildAt(i).findViewById(R.id.text)).getText());
	                scrollList.addView(item);

	                if (i == 0)
	                    scrollView.setScrollY(-rv.getChildAt(i).getTop());
	            }

	            dragView.setPivotY(0);
	            dragView.setPivotX(column.getMeasuredWidth() / 2);
	        }

	        @Override
	        public void onStartDragAnimation(View dragView) {
	            super.onStartDragAnimation(dragView);
	            dragView.animate().scaleX(0.9f).scaleY(0.9f).start();
	        }

	        @Override
	        public void onEndDragAnimation(View dragView) {
	            super.onEndDragAnimation(dragView);
	            dragView.animate().scaleX(1f).scaleY(1f).start();
	        }
	    }
}
