/*
 * Supplies brand rows to a ListView, each showing a name and an image loaded through
 * Utils.Picasso, and forwards row taps to an optional listener. The brand list is read from
 * BrandDB at construction or passed in by the caller, and one constructor also puts a synthetic
 * entry with id 0 first. The listener is set after construction through a chained setter, and this
 * class never changes the list after its constructor.
 */
package software.solrivo.beta2.Brands.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class BrandsAdapter extends BaseAdapter {

    private ArrayList<Brands> brands;
    private LayoutInflater layoutInflater;

    public BrandsAdapter(Context context) {
        BrandDB db = new BrandDB(context);
        brands = db.getAllBrands();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public BrandsAdapter(Context context, Boolean header) {
        BrandDB db = new BrandDB(context);
        brands = db.getAllBrands();
        // Position 0 gets a synthetic entry with id 0; BrandDB.InsertBrand skips ids below 1, so
        // this entry exists only in this list.
        brands.add(0,new Brands(0,"الكل","http://media.example/storage/brand/allcars.png",0,null,null));
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Uses the caller's list as given, without the id 0 entry; BrandListActivity passes name
     * search results here.
     */
    public BrandsAdapter(Context context, ArrayList<Brands> brands) {
        this.brands = brands;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private OnItemsViewClickListener onItemsViewClickListener;

    /**
     * Returns this so the adapter can be built and wired in one expression.
     */
    public BrandsAdapter setOnItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not brand ids.
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        @SuppressLint("ViewHolder") View view = layoutInflater.inflate(R.layout.brands_adapter, parent, false);

        TextView textView = view.findViewById(R.id.brand_name);
        ImageView brandImage = view.findViewById(R.id.brand_image);
        textView.setText(brands.get(position).getName());
        Utils.Picasso(brandImage, brands.get(position).getImage());
        // The lambda captures this row's position and reads the brand at tap time; with no
        // listener set, taps do nothing.
        view.setOnClickListener(v -> {
            if (onItemsViewClickListener != null) {
                onItemsViewClickListener.onItemsViewClickListener(brands.get(position));
            }
        });

        return view;
    }

    public interface OnItemsViewClickListener {
        public void onItemsViewClickListener(Brands brands);
    }
}
