package com.valdatra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdatra.R;

/**
 * Table adapter with a fixed set of cells that can be used to populate a table. The
 * subclass must implement following method:
 * <dl>
 *     <dt>{@link #getLayoutResource(int, int)}</dt>
 *     <dd>Specify using which resource a specific cell will be populated.</dd>
 *     <dt>{@link #getCellString(int, int)}</dt>
 *     <dd>Returns the string associated with the specified cell. The string will be inserted into
 *     the {@link TextView} with the {@literal @+id/text1} identifier.</dd>
 * </dl>
 * This class provides means for populating a
 * {@link TextView} with the id {@literal @+id/text1} with the aforementioned string. If anything
 * more complicated than a TextView need to be used, {@link #getView(int, int, View, ViewGroup)}
 * must be overridden in a subclass.
 */
public abstract class SampleTableAdapter
    extends BaseTableAdapter
{

    private final Context context;

    private final LayoutInflater inflater;

    public SampleTableAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the Context passed to the constructor, which need not be an activity.
     */
    public Context getActivity()
    {
        return context;
    }

    public LayoutInflater getInflater()
    {
        return inflater;
    }

    public abstract int getLayoutResource(int row, int column);

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled view is reused as given. It must come from the same layout getLayoutResource
        // returns for this cell, so cells with different layouts need different view types.
        if (view == null)
        {
            view = inflater.inflate(getLayoutResource(row, column), parent, false);
        }
        setText(view, getCellString(row, column));
        return view;
    }

    private void setText(View cellView, String text)
    {
        // Every layout from getLayoutResource must contain a TextView with id text1, or this
        // lookup returns null.
        TextView textView = (TextView) cellView.findViewById(R.id.text1);
        textView.setText(text);
    }

    /**
     * Returns the string associated with the specified cell. It will be inserted into the {@link
     * TextView} with the ID {@literal @+id/text1}.
     *
     * @param row The <VAR>row</VAR> to query.
     * @param column The <VAR>column</VAR> to query.
     *
     * @return A {@link String} associated with the specified <VAR>row</VAR> and
     *     <VAR>column</VAR>.
     */
    public abstract String getCellString(int row, int column);

}
