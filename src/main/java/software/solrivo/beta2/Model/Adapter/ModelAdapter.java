/*
 * Feeds a ListView with Model rows, either loaded from ModelDB for one brand or handed in
 * ready-made, and both constructors end the list with one fixed extra entry whose id and brand are
 * 0. Each row is a TextView showing the model name. Tapping a row passes that Model to the
 * OnItemsViewClickListener, which the caller sets through the chainable setter after construction.
 */
package software.solrivo.beta2.Model.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelDB;
import software.solrivo.beta2.R;

public class ModelAdapter extends BaseAdapter {

    private ArrayList<Model> models;
    private OnItemsViewClickListener onItemsViewClickListener;
    private LayoutInflater layoutInflater;
    private ModelDB modelDB;

    public ModelAdapter(Context context, int brand) {
        modelDB = new ModelDB(context);
        models = modelDB.getAllModels(brand);
        // The fixed entry is appended after the query, so it sits last, after the brand's rows in
        // id order.
        models.add(new Model(0, 0, "اخرى", null, null));
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ModelAdapter(Context context, ArrayList<Model> models) {
        this.models = models;
        // This appends to the caller's own list, so giving the same list to two adapters would add
        // the extra entry twice.
        models.add(new Model(0, 0, "اخرى", null, null));
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ModelAdapter setOnItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the list position, not the Model's database id.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        TextView textView = (TextView) layoutInflater.inflate(R.layout.citys_adapter, parent, false);
        textView.setText(models.get(position).getName());
        // The handler captures position and reads the list only on click; with no listener set,
        // taps do nothing.
        textView.setOnClickListener(view -> {
            if (onItemsViewClickListener != null) {
                onItemsViewClickListener.onItemsViewClickListener(models.get(position));
            }
        });
        return textView;
    }


    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(Model model);
    }

}
