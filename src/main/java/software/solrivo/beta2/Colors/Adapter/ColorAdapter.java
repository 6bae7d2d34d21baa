/*
 * Lists colors as name rows, each with a round swatch of the color's code, and hands the tapped
 * Colors to an optional listener. The list comes from ColorDB.getAllColors or from the caller.
 * When all is true, a placeholder Colors with id 0 and a null code and dates is put at index 0, so
 * a listener can tell that choice by its id. Rows use the brands_adapter layout and its brand_name
 * and brand_image views.
 */
package software.solrivo.beta2.Colors.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;

import software.solrivo.beta2.Colors.ColorDB;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class ColorAdapter extends BaseAdapter {
    private ArrayList<Colors> colors;
    private LayoutInflater layoutInflater;
    private OnItemsViewClickListener onItemsViewClickListener;

    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(Colors colors);
    }

    public ColorAdapter(Context context, boolean all) {
        ColorDB colorDB = new ColorDB(context);
        this.colors = colorDB.getAllColors();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (all)
            this.colors.add(0, new Colors(0, "الكل", null, null, null));
    }

    /**
     * Inserts the placeholder into the caller's own list, not a copy, so that list grows by one
     * entry.
     */
    public ColorAdapter(Context context, ArrayList<Colors> colors, boolean all) {
        this.colors = colors;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (all)
            this.colors.add(0, new Colors(0, "الكل", null, null, null));
    }

    public ColorAdapter setOnItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    public int getCount() {
        return this.colors.size();
    }

    public Object getItem(int position) {
        return this.colors.get(position);
    }

    /**
     * Ids are positions, not color ids: with the placeholder present, position 0 is the
     * placeholder and position 1 holds the first stored color.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemsView = this.layoutInflater.inflate(R.layout.brands_adapter, parent, false);
        TextView textView = itemsView.findViewById(R.id.brand_name);
        ImageView imageView = itemsView.findViewById(R.id.brand_image);
        textView.setText(this.colors.get(position).getName());
        // Only a non-empty code gets a swatch. Color.parseColor expects forms such as #RRGGBB and
        // throws IllegalArgumentException on anything it cannot parse.
        if (Utils.notEmpty(this.colors.get(position).getCode())) {
            // Empty text on a round shape makes the drawable a plain color swatch.
            imageView.setImageDrawable(TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(30).withBorder(1).bold().toUpperCase().endConfig().buildRound("", Color.parseColor(this.colors.get(position).getCode())));
        }
        itemsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onItemsViewClickListener != null) {
                    onItemsViewClickListener.onItemsViewClickListener(colors.get(position));
                }
            }
        });
        return itemsView;
    }
}
