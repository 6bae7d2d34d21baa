/*
 * Shows city names as single text rows and reports the tapped CitysItem to an optional listener.
 * The items come either from CitysDB.getAllCitys at construction, with the first entry optionally
 * dropped, or from a list the caller passes in. Positions serve both as item ids and as indexes
 * into that list, and the list is never reloaded afterwards.
 */
package software.solrivo.beta2.Citys.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.Citys.CitysDB;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.R;

public class CitysAdapter extends BaseAdapter {
    private CitysDB citysDB;
    private ArrayList<CitysItem> citysItems;
    private LayoutInflater layoutInflater;
    private OnItemsViewClickListener onItemsViewClickListener;

    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(CitysItem citysItem);
    }

    public CitysAdapter(Context context) {
        this.citysDB = new CitysDB(context);
        this.citysItems = this.citysDB.getAllCitys();
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * When all is true the first stored city is removed before display, so this needs at least one
     * row; remove(0) on an empty list throws.
     */
    public CitysAdapter(Context context, boolean all) {
        this.citysDB = new CitysDB(context);
        this.citysItems = this.citysDB.getAllCitys();
        if (all) {
            this.citysItems.remove(0);
        }
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Uses the caller's list as is, without copying it or querying the database; citysDB stays
     * null on this path.
     */
    public CitysAdapter(Context context, ArrayList<CitysItem> citysItems) {
        this.citysItems = citysItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns this so the call can be chained straight into setAdapter.
     */
    public CitysAdapter setOnItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    public int getCount() {
        return this.citysItems.size();
    }

    public Object getItem(int position) {
        return this.citysItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new TextView on every call and ignores convertView. The click handler reads the
     * listener at tap time, so a listener set after binding still receives clicks.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView itemsView = (TextView) this.layoutInflater.inflate(R.layout.citys_adapter, parent, false);
        itemsView.setText(this.citysItems.get(position).getName());
        itemsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemsViewClickListener != null) {
                    onItemsViewClickListener.onItemsViewClickListener(citysItems.get(position));
                }
            }
        });
        return itemsView;
    }
}
