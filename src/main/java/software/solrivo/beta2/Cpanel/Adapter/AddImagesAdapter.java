/*
 * Feeds a RecyclerView grid of car images whose first cell is an "add image" tile, made by
 * inserting a null at index 0 of the caller's list so that adapter positions and list indices line
 * up. getItemViewType marks position 0 as the header type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder loads every other image and tints the main one. addImage,
 * removeItem and setMain edit that same list in place and redraw every cell.
 */
package software.solrivo.beta2.Cpanel.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.R;

public class AddImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for position 0; other positions fall back to RecyclerView.Adapter's default type
     * 0, so the two never clash.
     */
    private static final int HEADER_VIEW =1;
    private Context context;
    private ArrayList<Gimages> list;
    private LayoutInflater inflater;
    private AddImagesAdapter.OnItemsViewClickListener onItemsViewClickListener;
    private OnAddImageClickListener onAddImageClickListener;
    public ArrayList<Gimages> getList() {
        return list;
    }

    /**
     * The caller's list is changed in place, so it grows by one element here; giving the same list
     * to a second adapter would insert a second null.
     */
    public AddImagesAdapter(Context context, ArrayList<Gimages> list) {
        this.list = list;
        // slot 0 is the "add image" header
        list.add(0,null);
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW){
            View view = inflater.inflate(R.layout.add_image_adapter_view_header,parent,false);
            return new RecyclerHeaderViewHolder(view);
        }else{
            View view = inflater.inflate(R.layout.add_image_adapter_view,parent,false);
            return new ViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Gimages item = list.get(i);
            if (item != null) {
                // Offline images load from the local file named by getName, others from getName as
                // a URL; resize(500, 0) makes them 500 px wide and lets Picasso derive the height
                // from the aspect ratio.
                if (item.isOffline()) {
                    Picasso.get().load(new File(item.getName())).resize(500, 0).into(viewHolder.carImage);
                } else {
                    Picasso.get().load(item.getName()).resize(500,0).into(viewHolder.carImage);
                }
                // Both branches set a colour because holders are recycled; without the white
                // branch a reused card would stay yellow after another image became main.
                if (item.isMain()){
                    viewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.yellow));
                }else {
                    viewHolder.cardView.setCardBackgroundColor(Color.WHITE);
                }
            }
        }
    }



    public AddImagesAdapter setItemsViewClickListener(AddImagesAdapter.OnItemsViewClickListener onItemsViewClickListener) {
        this.onItemsViewClickListener = onItemsViewClickListener;
        return this;
    }

    public AddImagesAdapter setOnAddImageClickListener(OnAddImageClickListener onAddImageClickListener) {
        this.onAddImageClickListener = onAddImageClickListener;
        return this;
    }

    /**
     * New images go after the existing ones, so the header stays at index 0.
     */
    public void addImage(ArrayList<Gimages> newImages){
        list.addAll(newImages);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * pos is an adapter position, which here equals the list index; removing the first image means
     * pos 1, since 0 is the header.
     */
    public void removeItem(int pos){
        list.remove(pos);
        notifyDataSetChanged();
    }
    /**
     * Clears the flag on every non-null entry, skipping the header, before setting it on pos, so
     * only the image at pos is main afterwards.
     */
    public void setMain(int pos){
        for (Gimages gimages:list){
            if (gimages !=null) {
                gimages.setMain(false);
            }
        }
        list.get(pos).setMain(true);
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return HEADER_VIEW;
        }
        return super.getItemViewType(position);
    }
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
    class ViewHolder extends RecyclerView.ViewHolder{

            ImageView carImage;
        CardView cardView;
        ViewHolder(View itemView) {
            super(itemView);
           carImage = itemView.findViewById(R.id.add_image_view);
           cardView = itemView.findViewById(R.id.add_image_cardview);

            // Passes the item and its adapter position, which is also its list index; any
            // exception, such as list.get on NO_POSITION (-1) during a redraw, is swallowed and
            // the click does nothing.
            itemView.setOnClickListener((view -> {
                if (onItemsViewClickListener!=null) {
                    try {
                        onItemsViewClickListener.onItemsViewClickListener(list.get(getAdapterPosition()), getAdapterPosition());
                    } catch (Exception ignored) {

                    }
                }
            }));



        }
    }
    class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder{


        RecyclerHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            // The header binds no data; its click only asks the listener to add images.
            itemView.setOnClickListener((view->{
                if (onAddImageClickListener!=null){
                    onAddImageClickListener.onAddImageClickListener();
                }
            }));
        }
    }
    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(Gimages item,int Position);
    }
    public interface OnAddImageClickListener {
        void onAddImageClickListener();
    }
}
