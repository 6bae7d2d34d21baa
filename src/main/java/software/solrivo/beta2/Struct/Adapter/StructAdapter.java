/*
 * Feeds a list widget with every Struct stored in the local database, showing each one's name and
 * image in a brands_adapter row. The list is read once in the constructor, so the rows show the
 * database as it was at that moment. A tap on a row passes the tapped Struct to the listener set
 * through setOnItemsViewClickListener, and taps made before a listener is set are ignored.
 */
package software.solrivo.beta2.Struct.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.R;
import software.solrivo.beta2.Struct.Struct;
import software.solrivo.beta2.Struct.StructDB;
import software.solrivo.beta2.Utils.Utils;

public class StructAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Snapshot of the database with the newest id first, as StructDB.getAllStructs orders it; list
     * positions index straight into it.
     */
    private ArrayList<Struct> structs;
    private StructAdapter.OnItemsViewClickListener onItemsViewClickListener;

    public StructAdapter(Context context) {
        StructDB structDB = new StructDB(context);
        structs = structDB.getAllStructs();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the adapter itself so the setter can be chained onto the constructor call.
     */
    public StructAdapter setOnItemsViewClickListener(StructAdapter.OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    @Override
    public int getCount() {
        return structs.size();
    }

    @Override
    public Object getItem(int i) {
        return structs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id only means something while the snapshot stays
        // the same.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call in place of the passed view. Passing the parent
        // with attachToRoot false gives the row the parent's layout params without adding it to
        // the parent.
        view = layoutInflater.inflate(R.layout.brands_adapter, viewGroup, false);
        TextView name = view.findViewById(R.id.brand_name);
        ImageView image = view.findViewById(R.id.brand_image);
        name.setText(structs.get(i).getName());
        Utils.Picasso(image, structs.get(i).getImage());
        // The lambda captures position i, so the listener receives the Struct at that position in
        // the snapshot.
        view.setOnClickListener((View view1) -> {
            if (onItemsViewClickListener != null)
                onItemsViewClickListener.onItemsViewClickListener(structs.get(i));
        });
        return view;
    }

    public interface OnItemsViewClickListener {
        public void onItemsViewClickListener(Struct struct);
    }
}
