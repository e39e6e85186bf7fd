/*
 * Spinner adapter that shows each item as text plus an image. It uses the same row layout for the
 * closed spinner and for its drop-down list. getView and getDropDownView both build a row from
 * spinner_value_layout and fill it from the item's string and image resource.
 */
package com.valdatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdatra.R;
import com.valdatra.models.StringWithTagAndImage;

import java.util.List;

public class SimpleImageArrayAdapter
    extends ArrayAdapter<StringWithTagAndImage>
{
    private List<StringWithTagAndImage> liststringWithTagAndImage;
    private Context context;

    public SimpleImageArrayAdapter(Context context, List<StringWithTagAndImage> values)
    {
        // The simple_spinner_item resource passed to the superclass is not used for rows, because
        // both view methods are overridden.
        super(context, android.R.layout.simple_spinner_item, values);
        this.liststringWithTagAndImage = values;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
    {
        return getImageForPosition(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt)
    {
        return getImageForPosition(pos, cnvtView, prnt);
    }

    private View getImageForPosition(int position, View cnvtView, ViewGroup prnt)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; prnt supplies layout parameters, but the row is not
        // attached to it.
        View view_inflate = inflater.inflate(R.layout.spinner_value_layout, prnt, false);

        TextView name = (TextView) view_inflate.findViewById(R.id.spinnerTextView);
        // The position must lie within the list given to the constructor, since get throws
        // otherwise.
        name.setText(liststringWithTagAndImage.get(position).getString());

        ImageView image = (ImageView) view_inflate.findViewById(R.id.spinnerImages);
        image.setImageResource(liststringWithTagAndImage.get(position).getImageResource());

        return view_inflate;
    }

}
