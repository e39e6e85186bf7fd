/*
 * Activity that loads the strings from Cheeses.sCheeseStrings into an ArrayList and gives that
 * same list both to a StableArrayAdapter and to the DynamicListView from the layout.
 */
package com.valdatra.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.valdatra.R;

import java.util.ArrayList;

public class ListViewDraggingAnimation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_view);

		ArrayList<String> cheeseList = new ArrayList<String>();
		// The strings are copied into a mutable list in their array order.
		for (int i = 0; i < Cheeses.sCheeseStrings.length; ++i) {
			cheeseList.add(Cheeses.sCheeseStrings[i]);
		}

		StableArrayAdapter adapter = new StableArrayAdapter(this, R.layout.text_view, cheeseList);
		DynamicListView listView = (DynamicListView) findViewById(R.id.listview);
		// The list view and the adapter get the same ArrayList instance, so both see the same
		// contents.
		listView.setCheeseList(cheeseList);
		listView.setAdapter(adapter);
		// Only one row can be checked at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	
}
