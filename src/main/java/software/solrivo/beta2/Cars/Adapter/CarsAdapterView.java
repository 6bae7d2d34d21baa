/*
 * Feeds a RecyclerView with car listings, where the first `header` positions are blank CarsItem
 * placeholders drawn with a header layout and the rest are car cards. The constructor inserts
 * those placeholders into the caller's list. Later addItems calls append cars after them, and each
 * call bumps the page counter that getPage reports. Each bind reads favorite state from the
 * app-wide FavoriteDB, and the heart button toggles that state in the DB, on the item and on the
 * icon together. Card taps go to an optional listener set through the chainable
 * setItemsViewClickListener.
 */
package software.solrivo.beta2.Cars.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Favorite.FavoriteDB;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class CarsAdapterView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for header rows; card rows use the base adapter's default type, 0, so the two
     * never collide.
     */
    private static final int HEADER_VIEW = 1;
    private ArrayList<CarsItem> list;
    private OnItemsViewClickListener onItemsViewClickListener;
    private LayoutInflater inflater;
    /**
     * Counts loads: it starts at 1 and addItems adds one per batch, so after two batches getPage
     * returns 3.
     */
    private int page = 1;
    private int currency = MyApp.getInstance().localDB.getCurrency();
    private int header;
    private FavoriteDB favoriteDB;

    public CarsAdapterView(Context context, ArrayList<CarsItem> list, int header) {
        this.list = list;
        this.header = header;

        // Inserting at index 0 changes the passed list itself. With header = 2 and three cars, the
        // list becomes two blanks followed by the cars, getItemCount returns 5 and positions 0 and
        // 1 are headers.
        for (int i = 0; i < header; i++) {
            this.list.add(0, new CarsItem());
        }

        inflater = LayoutInflater.from(context);
        favoriteDB = MyApp.getInstance().favoriteDB;
    }

    /**
     * Returns the id of the last entry, which is the most recently appended car; the list must be
     * non-empty or get(-1) throws.
     */
    public int getId() {
        return list.get(list.size() - 1).getId();
    }

    public void addItems(ArrayList<CarsItem> carsItemList) {
        this.list.addAll(carsItemList);
        // A full refresh rather than a range insert, so every visible row is rebound.
        notifyDataSetChanged();
        page++;
    }

    public void setCurrency(int currency) {
        this.currency = currency;
        // Rebinds all rows so each card's price text is set again through Utils.getPrice.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            View view = inflater.inflate(R.layout.main_recycler_header, parent, false);
            return new RecyclerHeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cars_view_adapter, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders have nothing to bind; only card holders are filled.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            CarsItem item = list.get(position);
            // Favorite state is re-read on every bind from the app-wide FavoriteDB, which clicks
            // also write through.
            item.setFavorite(MyApp.getInstance().favoriteDB.isFavorite(item.getId()));

            // The spinner is shown before each load and handed to Utils.Picasso along with the
            // image view.
            viewHolder.progressCar.setVisibility(View.VISIBLE);

            // Both branches set the icon because a recycled holder may still show the previous
            // car's state.
            if (item.isFavorite()){
                viewHolder.addFavorite.setImageResource(R.drawable.ic_favorite_on);
            }else
                viewHolder.addFavorite.setImageResource(R.drawable.ic_favorite);

            viewHolder.carName.setText(item.getName());

            if (item.getImages() == null)
                viewHolder.countImages.setVisibility(View.GONE);
            else {
                // recycled views may have been hidden by an earlier item
                viewHolder.countImages.setVisibility(View.VISIBLE);
                viewHolder.countImages.setText(String.valueOf(item.getImages().size()));
            }

            viewHolder.carPrice.setText(Utils.getPrice(item));
            viewHolder.carDate.setText(Utils.formatToYesterdayOrToday(list.get(position).getCreatedAt()));

            Utils.Picasso(viewHolder.carImage, item.getImage(), viewHolder.progressCar);
        }
    }

    public CarsAdapterView setItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    public int getPage() {
        Log.i("getPage", page + "");
        return page;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * True for the first `header` positions, which hold the placeholders inserted by the
     * constructor.
     */
    private boolean isPositionHeader(int position) {
        return position < header;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return HEADER_VIEW;
        return super.getItemViewType(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView carImage, addFavorite;
        TextView countImages, carName, carPrice, carDate;
        ProgressBar progressCar;

        ViewHolder(View itemView) {
            super(itemView);
            carImage = itemView.findViewById(R.id.car_image);
            addFavorite = itemView.findViewById(R.id.add_favorite);
            countImages = itemView.findViewById(R.id.count_Images);
            carName = itemView.findViewById(R.id.car_name);
            carPrice = itemView.findViewById(R.id.car_price);
            carDate = itemView.findViewById(R.id.car_date);
            progressCar = itemView.findViewById(R.id.progress_car);

            addFavorite.setOnClickListener(v -> {
                // The position is read at click time, not bind time, so the toggle hits whichever
                // car the holder shows now. The DB, the item flag and the icon are updated without
                // a notify call, and the next bind re-reads the DB anyway.
                if (list.get(getAdapterPosition()).isFavorite()) {
                    favoriteDB.removeCar(list.get(getAdapterPosition()).getId());
                    list.get(getAdapterPosition()).setFavorite(false);
                    addFavorite.setImageResource(R.drawable.ic_favorite);
                } else {
                    favoriteDB.saveCar(list.get(getAdapterPosition()));
                    list.get(getAdapterPosition()).setFavorite(true);
                    addFavorite.setImageResource(R.drawable.ic_favorite_on);
                }
            });
            itemView.setOnClickListener(v -> {
                if (onItemsViewClickListener != null){
                    // Any exception from the lookup or the listener is swallowed. For example,
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                    // removed, and list.get(-1) would throw.
                    try {
                        onItemsViewClickListener.onItemsViewClickListener(list.get(getAdapterPosition()));
                    }catch (Exception ignored){}
                }
            });
        }
    }

    class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(CarsItem carsItem);
    }
}
