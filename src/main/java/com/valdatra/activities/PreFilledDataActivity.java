/*
 * Shows three spinners, of which only booth_spinner is given items: a fixed list of numbers, each
 * tagged with its own value. Choosing a booth turns its tag into an Integer, which goes no
 * further.
 */
package com.valdatra.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.valdatra.R;
import com.valdatra.models.StringWithTag;

import java.util.ArrayList;
import java.util.List;

public class PreFilledDataActivity extends AppCompatActivity {

    MySpinner booth_spinner, house_spinner, voter_spinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_filled_data);

        booth_spinner = findViewById(R.id.booth_spinner);
        house_spinner = findViewById(R.id.house_spinner);
        voter_spinner = findViewById(R.id.voter_spinner);

        booth_spinner();

    }

    /**
     * Items appear in the order added, so "5" is the first and initially selected entry.
     */
    void booth_spinner() {
        List<StringWithTag> selectlist = new ArrayList<>();
        selectlist.add(new StringWithTag("5", Long.valueOf(5)));
        selectlist.add(new StringWithTag("3", Long.valueOf(3)));
        selectlist.add(new StringWithTag("4", Long.valueOf(4)));
        selectlist.add(new StringWithTag("6", Long.valueOf(6)));
        selectlist.add(new StringWithTag("7", Long.valueOf(7)));
        selectlist.add(new StringWithTag("8", Long.valueOf(8)));
        selectlist.add(new StringWithTag("9", Long.valueOf(9)));
        selectlist.add(new StringWithTag("10", Long.valueOf(10)));

        // The same textview_lay_spinner layout is used for both the closed spinner and its
        // drop-down rows.
        ArrayAdapter<StringWithTag> adp = new ArrayAdapter<StringWithTag>(this, R.layout.textview_lay_spinner, selectlist);
        adp.setDropDownViewResource(R.layout.textview_lay_spinner);


        booth_spinner.setAdapter(adp);

        booth_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StringWithTag s = (StringWithTag) parent.getItemAtPosition(position);

                // The Long tag goes through its string form, e.g. 7 gives "7" and then 7; a null
                // tag would give "null" and throw NumberFormatException.
                Integer key = Integer.valueOf(String.valueOf(s.tag));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

    }

}
