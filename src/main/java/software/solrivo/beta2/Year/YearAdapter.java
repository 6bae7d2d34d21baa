/*
 * Supplies a list view with one text row per year, counting down from the year stored in the app's
 * local database to 1970. Each row, when tapped, passes its year to the listener registered
 * through the chaining setter, if one is set.
 */
package software.solrivo.beta2.Year;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;

public class YearAdapter extends BaseAdapter {


    private ArrayList<Integer> list;
    private LayoutInflater layoutInflater;
    private OnItemsViewClickListener onItemsViewClickListener;

    public YearAdapter(Context context) {
        // For a stored year of 2020 the loop adds 51 entries, 2020 first; a stored year below 1970
        // leaves the list empty and getCount returns 0.
        int year = MyApp.getInstance().localDB.getYear();
        list = new ArrayList<>();
        // Years from the stored year down to 1970, newest first
        for (int j = year; j >= 1970; j--)
            list.add(j);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the adapter itself so registration can be chained onto the constructor.
     */
    public YearAdapter setOnItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the year value.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row; the layout's root must be a
        // TextView or the cast fails.
        TextView textView = (TextView) layoutInflater.inflate(R.layout.citys_adapter, parent, false);
        textView.setText(list.get(position).toString());
        textView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after rows are drawn still receives
            // taps; with none set, taps do nothing.
            if (onItemsViewClickListener != null)
                onItemsViewClickListener.onItemsViewClickListener(list.get(position));
        });
        return textView;
    }


    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(int year);
    }
}
