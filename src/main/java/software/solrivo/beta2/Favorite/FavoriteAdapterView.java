/*
 * RecyclerView adapter that draws favorite cars as cards and lets the user toggle each car's
 * favorite state in place. It binds the list passed by the caller, showing name, image count,
 * price with currency, relative date and picture. The heart button writes straight to the
 * FavoriteDB held by MyApp and flips the item's flag, but never removes the item from the list, so
 * an un-hearted card stays visible until the list is rebuilt. Card clicks are passed to an
 * optional OnItemsViewClickListener that is set through the chained setter.
 */
package software.solrivo.beta2.Favorite;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class FavoriteAdapterView extends RecyclerView.Adapter<FavoriteAdapterView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<CarsItem> list;
    private OnItemsViewClickListener onItemsViewClickListener;
    /**
     * Taken from MyApp rather than passed in, so every toggle uses the application-wide database
     * helper.
     */
    private FavoriteDB favoriteDB;

    FavoriteAdapterView(Context context , ArrayList<CarsItem> list){
        // The list is kept by reference, and favorite toggles change these same CarsItem objects.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        favoriteDB = MyApp.getInstance().favoriteDB;
    }

    @NonNull
    @Override
    public FavoriteAdapterView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cars_view_adapter, parent,false);
        return new FavoriteAdapterView.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteAdapterView.ViewHolder holder, int position) {
        CarsItem carsItem = list.get(position);

        // The icon follows the item's flag each time the holder is bound, because recycled holders
        // may still show the previous car's icon.
        if(carsItem.isFavorite()) holder.addFavorite.setImageResource(R.drawable.ic_favorite_on);
        else holder.addFavorite.setImageResource(R.drawable.ic_favorite);

        holder.carName.setText(carsItem.getName());
        // A null image list hides the count. A non-null but empty list still shows "0".
        if(carsItem.getImages() != null){
            holder.countImages.setText(String.valueOf(carsItem.getImages().size()));
        }else{
            holder.countImages.setVisibility(View.GONE);
        }
        // The price is grouped with US separators, then the currency text is appended with no
        // space: 1500000 becomes "1,500,000" followed by whatever Utils.getCurrency returns.
        holder.carPrice.setText(NumberFormat.getNumberInstance(Locale.US)
                .format(carsItem.getPrice())+ Utils.getCurrency(list.get(position).getCurrency()));
        holder.carDate.setText(Utils.formatToYesterdayOrToday(list.get(position).getCreatedAt()));
        Utils.Picasso(holder.carImage , carsItem.getImage());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns this so it can be chained onto the constructor, as FavoriteActivity does.
     */
    public FavoriteAdapterView setItemsViewClickListener(OnItemsViewClickListener itemsViewClickListener) {
        this.onItemsViewClickListener = itemsViewClickListener;
        return this;
    }

    public interface OnItemsViewClickListener{
        void onItemsViewClickListener(CarsItem carsItem);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        ImageView carImage, addFavorite;
        TextView carName, carPrice, carDate,  countImages;

        ViewHolder(View itemView){
            super(itemView);
            carImage = itemView.findViewById(R.id.car_image);
            addFavorite = itemView.findViewById(R.id.add_favorite);
            countImages = itemView.findViewById(R.id.count_Images);
            carName = itemView.findViewById(R.id.car_name);
            carPrice = itemView.findViewById(R.id.car_price);
            carDate = itemView.findViewById(R.id.car_date);

            // Removing deletes by id and saving stores the whole item, including its images. Each
            // branch updates the database, the item's flag and the icon, so all three stay in
            // agreement without a rebind.
            addFavorite.setOnClickListener(view -> {
                if(list.get(getAdapterPosition()).isFavorite()){
                    favoriteDB.removeCar(list.get(getAdapterPosition()).getId());
                    list.get(getAdapterPosition()).setFavorite(false);
                    addFavorite.setImageResource(R.drawable.ic_favorite);
                }else{
                    favoriteDB.saveCar(list.get(getAdapterPosition()));
                    list.get(getAdapterPosition()).setFavorite(true);
                    addFavorite.setImageResource(R.drawable.ic_favorite_on);
                }
            });

            itemView.setOnClickListener(view -> {
                // Clicks before a listener is set are ignored.
                if(onItemsViewClickListener != null){
                    // Any exception from the position lookup or from the listener is discarded.
                    // For example, getAdapterPosition can return RecyclerView.NO_POSITION (-1)
                    // while the item is being rebound, and list.get(-1) would throw.
                    try {
                        onItemsViewClickListener.onItemsViewClickListener(list.get(getAdapterPosition()));
                    } catch (Exception ignored) { }
                }
            });
        }
    }
}
