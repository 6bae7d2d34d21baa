/*
 * Supplies brand cards to a RecyclerView and paints the card whose brand id equals the selected
 * value in the app's yellow colour, every other card white. The constructor puts a synthetic id 0
 * entry first in the given list, so passing selected 0 highlights that entry. Taps go to an
 * optional listener set through a chained setter, and setSelected moves the highlight and rebinds
 * every card.
 */
package software.solrivo.beta2.Brands.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class BrandsAdapterView extends RecyclerView.Adapter<BrandsAdapterView.ViewHolder> {

    private ArrayList<Brands> list;
    private LayoutInflater inflater;
    private OnItemsViewClickListener onItemsViewClickListener;
    private Context context;
    private int selected;
    public BrandsAdapterView(Context context, ArrayList<Brands> brands, int selected) {
        this.list = brands;
        this.context = context;
        // Inserts into the caller's list itself, so the caller sees it grow by one; building a
        // second adapter on the same list adds a second id 0 entry.
        list.add(0,new Brands(0,"الكل","http://media.example/storage/brand/allcars.png",0,null,null));
        inflater = LayoutInflater.from(context);
        this.selected = selected;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.brands_view_adapter, parent, false);
        return new BrandsAdapterView.ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView brandName;
        ImageView imageView;
        CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.brand_image);
            brandName = itemView.findViewById(R.id.brand_name);
            cardView = itemView.findViewById(R.id.card_view);
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is not
            // bound, which makes list.get throw; the catch drops such a tap instead of letting it
            // propagate.
            itemView.setOnClickListener(v -> {
                if (onItemsViewClickListener != null) {
                    try {
                        onItemsViewClickListener.onItemsViewClickListener(list.get(getAdapterPosition()));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public BrandsAdapterView setItemsViewClickListener(OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    public void setSelected(int id) {
        this.selected = id;
        // Rebinds all items because the previously highlighted position is not tracked.
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.brandName.setText(list.get(position).getName());
        Utils.Picasso(holder.imageView, list.get(position).getImage());
        // Compares by brand id, not position: with selected 5, the card for the brand whose id is
        // 5 turns yellow wherever it sits in the list.
        if (list.get(position).getId() == selected) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.yellow));
        } else {
            holder.cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemsViewClickListener {
        public void onItemsViewClickListener(Brands brands);
    }

}
