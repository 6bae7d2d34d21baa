/*
 * Lists the user's car listings in a RecyclerView, where drafts from OfflineDB are put ahead of
 * the server-backed items the caller passes in. getItemViewType reads each item's offline flag,
 * onCreateViewHolder inflates either a draft row (ViewOffline) or a normal row (ViewHolder), and
 * onBindViewHolder fills the row by holder type. Row clicks pass the item at the holder's current
 * adapter position to listeners set through chainable setters. Draft rows can be deleted after a
 * confirmation dialog or uploaded through GetAPI, and the shared uploading list keeps a recycled
 * row's busy state right during an upload.
 */
package software.solrivo.beta2.Cpanel.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.CarsJsonParsing;
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.CircleProgressBar;
import software.solrivo.beta2.Utils.Utils;

public class UserCarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for draft rows; every other row uses the base Adapter's default type 0, so the two
     * layouts never share a type.
     */
    private static final int Offline_View = 1;
    /**
     * Holds the caller's own list object, not a copy, so the drafts the constructor adds and every
     * later removal or replacement also change the caller's list.
     */
    ArrayList<CarsItem> list;
    Context context;
    OfflineDB offlineDB;
    private LayoutInflater inflater;
    private OnItemsEditClickListener onItemsEditClickListener;
    private OnItemsViewClickListener onItemsViewClickListener;
    private OnItemsDeleteClickListener onItemsDeleteClickListener;
    private OnOfflineItemsEditClickListener onOfflineItemsEditClickListener;
    private GetAPI getAPI;
    // The drafts whose upload has not answered yet.
    private ArrayList<CarsItem> uploading = new ArrayList<>();

    /**
     * Drafts are added at index 0, so they come first: with 3 server items and 2 stored drafts,
     * the drafts sit at positions 0 and 1 and the server items at 2 to 4.
     */
    public UserCarsAdapter(Context ctx, ArrayList<CarsItem> carsItems) {
        this.list = carsItems;
        this.context = ctx;
        this.offlineDB = new OfflineDB(ctx);
        this.list.addAll(0, this.offlineDB.getAllOffline());
        this.inflater = LayoutInflater.from(ctx);
        this.getAPI = new GetAPI(ctx);

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == Offline_View) {
            View v = this.inflater.inflate(R.layout.car_cpanel_offline_adapter, viewGroup, false);
            return new ViewOffline(v);
        }
        View v = this.inflater.inflate(R.layout.car_cpanel_adapter, viewGroup, false);
        return new ViewHolder(v);
    }

    public UserCarsAdapter setItemsViewClickListener(OnItemsViewClickListener viewClickListener) {
        this.onItemsViewClickListener = viewClickListener;
        return this;
    }

    public UserCarsAdapter setOnOfflineItemsEditClickListener(OnOfflineItemsEditClickListener editClickListener) {
        this.onOfflineItemsEditClickListener = editClickListener;
        return this;
    }

    public UserCarsAdapter setOnItemsEditClickListener(OnItemsEditClickListener editClickListener) {
        this.onItemsEditClickListener = editClickListener;
        return this;
    }

    public UserCarsAdapter setOnItemsDeleteClickListener(OnItemsDeleteClickListener deleteClickListener) {
        this.onItemsDeleteClickListener = deleteClickListener;
        return this;
    }

    /**
     * An out-of-range index, such as -1 from indexOf on an item already gone, is swallowed and
     * leaves the list unchanged; the whole list is still refreshed and the method returns true
     * either way.
     */
    public boolean removeItem(int position) {
        try {
            this.list.remove(position);
        } catch (Exception ignored) {
        }
        this.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // The branch follows the holder's class, which onCreateViewHolder chose from the same
        // item's view type.
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            CarsItem item = this.list.get(position);
            holder.carName.setText(item.getName());
            if (item.isConfirm()) {
                holder.carStatus.setVisibility(View.GONE);
            } else {
                holder.carStatus.setVisibility(View.VISIBLE);
            }
            // Price uses US grouping, so 25000 shows as "25,000" followed by the string
            // Utils.getCurrency returns for the item's currency code.
            holder.carPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getPrice()) + Utils.getCurrency(item.getCurrency()));
            holder.carDate.setText(Utils.formatToYesterdayOrToday(this.list.get(position).getCreatedAt()));
            Utils.Picasso(holder.carImage,item.getImage());
        } else if (viewHolder instanceof ViewOffline) {
            ViewOffline holder = (ViewOffline) viewHolder;
            CarsItem item = this.list.get(position);
            holder.carName.setText(item.getName());
            holder.carPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getPrice()) + Utils.getCurrency(item.getCurrency()));
            // Drafts show the current time, formatted with this pattern and passed to the same
            // Utils formatter as server rows, rather than a stored creation time.
            holder.carDate.setText(Utils.formatToYesterdayOrToday(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
            // A reused row shows this draft's own upload state.
            boolean busy = this.uploading.contains(item);
            holder.offlineUpload.setVisibility(busy ? View.GONE : View.VISIBLE);
            holder.offlineProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
            // Only the first stored image is shown, resized to 500 pixels wide, with height 0 so
            // Picasso keeps the aspect ratio; a null or empty image list loads nothing.
            if (item.getImages() != null) {
                if (item.getImages().size() > 0) {
                    // Offline images are stored as local file paths
                    Picasso.get().load(new File(item.getImages().get(0).getName())) .resize(500,0).into(holder.carImage);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided per item, so replacing a draft with a parsed server item lets the
        // same position switch layouts on the next refresh.
        if (isPositionOffline(position))
            return Offline_View;
        return super.getItemViewType(position);
    }

    private boolean isPositionOffline(int position) {
        return this.list.get(position).isOffline();
    }

    public interface OnItemsViewClickListener {
        void onItemsViewClickListener(CarsItem item);
    }

    public interface OnItemsEditClickListener {
        void onItemsEditClickListener(CarsItem item);
    }

    public interface OnItemsDeleteClickListener {
        /**
         * The position is passed along so the listener can later hand it back to removeItem.
         */
        void onItemsDeleteClickListener(CarsItem item, int position);
    }

    public interface OnOfflineItemsEditClickListener {
        void onOfflineItemsEditClickListener(CarsItem item);
    }

    /**
     * Row for server-backed listings; its click listeners are set once and look up the item
     * through getAdapterPosition at click time, so a recycled row acts on the item it now shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        ImageView carEdit;
        TextView carName;
        TextView carPrice;
        TextView carDate;
        ImageView carDelete;
        TextView carStatus;

        ViewHolder(View itemView) {
            super(itemView);
            this.carImage = itemView.findViewById(R.id.car_image);
            this.carEdit = itemView.findViewById(R.id.car_edit);
            this.carName = itemView.findViewById(R.id.car_name);
            this.carPrice = itemView.findViewById(R.id.car_price);
            this.carDate = itemView.findViewById(R.id.car_date);
            this.carDelete = itemView.findViewById(R.id.car_delete);
            this.carStatus = itemView.findViewById(R.id.car_status);
            this.carDelete.setOnClickListener(v -> {
                if (onItemsDeleteClickListener != null) {
                    try {
                        // getAdapterPosition can be -1 while a row is being removed, and the
                        // resulting list exception is swallowed, so such a click does nothing.
                        onItemsDeleteClickListener.onItemsDeleteClickListener(list.get(getAdapterPosition()), getAdapterPosition());
                    } catch (Exception ignored) {
                    }
                }
            });
            this.carEdit.setOnClickListener(v -> {
                if (onItemsEditClickListener != null) {
                    try {
                        onItemsEditClickListener.onItemsEditClickListener(list.get(getAdapterPosition()));
                    } catch (Exception ignored) {
                    }
                }
            });
            itemView.setOnClickListener(v -> {
                if (onItemsViewClickListener != null) {
                    try {
                        onItemsViewClickListener.onItemsViewClickListener(list.get(getAdapterPosition()));
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }
    /**
     * Row for locally stored drafts, with edit, view, confirmed delete and upload with a progress
     * circle.
     */
    class ViewOffline extends RecyclerView.ViewHolder {
        ImageView carImage;
        ImageView carEdit;
        TextView carName;
        TextView carPrice;
        TextView carDate;
        ImageView carDelete;
        Button offlineUpload;
        RelativeLayout offlineProgress;
        CircleProgressBar circleProgressBar;
        TextView percent;

        @SuppressLint("RtlHardcoded")
        ViewOffline(View itemView) {
            super(itemView);
            this.carImage = itemView.findViewById(R.id.car_image);
            this.carEdit = itemView.findViewById(R.id.car_edit);
            this.carName = itemView.findViewById(R.id.car_name);
            this.carPrice = itemView.findViewById(R.id.car_price);
            this.carDate = itemView.findViewById(R.id.car_date);
            this.carDelete = itemView.findViewById(R.id.car_delete);
            this.offlineUpload = itemView.findViewById(R.id.offline_upload);
            this.offlineProgress = itemView.findViewById(R.id.offline_progress);
            this.circleProgressBar = itemView.findViewById(R.id.circle_progress);
            this.percent = itemView.findViewById(R.id.percent);
            this.carDelete.setOnClickListener(v -> {
                // The draft object is captured now, so the confirm action acts on it even if
                // positions shift while the dialog is open.
                CarsItem draft = list.get(getAdapterPosition());
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(String.format("هل انت متأكد من حذف اعلان %s ؟", draft.getName()));
                builder.setPositiveButton("موافق", (dialog, which) -> {
                    // The draft is found again when the user confirms, as the list may have changed
                    // meanwhile, and the stored draft is deleted by id before the row is removed.
                    offlineDB.removeCar(draft.getId());
                    removeItem(list.indexOf(draft));
                });
                builder.setNegativeButton("الغاء", (dialog, which) -> dialog.cancel());
                // The message view is only found once the dialog has been shown, so the
                // right-aligned gravity and app font are applied after show; any failure leaves
                // the default style.
                AlertDialog alertDialog = builder.show();
                try {
                    Typeface typeface = ResourcesCompat.getFont(context, R.font.font);
                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                    if (messageText != null) {
                        messageText.setGravity(Gravity.RIGHT);
                        messageText.setTypeface(typeface);
                    }
                } catch (Exception ignored) {
                }
            });
            this.carEdit.setOnClickListener(v -> {
                if (onOfflineItemsEditClickListener != null) {
                    onOfflineItemsEditClickListener.onOfflineItemsEditClickListener(list.get(getAdapterPosition()));
                }
            });
            itemView.setOnClickListener(v -> {
                if (onItemsViewClickListener != null) {
                    onItemsViewClickListener.onItemsViewClickListener(list.get(getAdapterPosition()));
                }
            });
            // The upload marks the draft busy, swaps the button for the progress circle, starts a
            // background notification and sends the draft with its images from Utils.getImages;
            // the last lambda passes upload progress to setProgress.
            this.offlineUpload.setOnClickListener(v -> {
                // The answer finds the draft by itself, as the row may show another one by then.
                CarsItem draft = list.get(getAdapterPosition());
                // Added before the request starts, so a rebind during the upload already hides the
                // button and shows progress.
                uploading.add(draft);
                v.setVisibility(View.GONE);
                this.offlineProgress.setVisibility(View.VISIBLE);
                MyApp.getInstance().startUploadNotification("يتم الرفع في الخلفية", list.get(getAdapterPosition()).getName());
                getAPI.addCar(list.get(getAdapterPosition()), Utils.getImages(list.get(getAdapterPosition()).getImages(), context), new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared first in both callbacks, so any later bind of this draft shows
                        // the upload button again.
                        uploading.remove(draft);
                        try {
                            // Only a status of 1 counts as success; any other value shows an error
                            // toast and puts the row back in its idle state.
                            if (response.getInt("status") == 1) {
                                // Replace the uploaded offline entry with the server's copy
                                offlineDB.removeCar(draft.getId());
                                // The index is looked up again because positions may have moved;
                                // for example, a draft at 1 moves to 0 if the draft at 0 was
                                // deleted during the upload, and -1 means it is gone, so nothing
                                // is inserted.
                                int position = list.indexOf(draft);
                                if (position >= 0) {
                                    list.remove(position);
                                    // The server's parsed copy takes the draft's place at the same
                                    // index, and the full refresh rebinds it with its own view
                                    // type.
                                    list.add(position, CarsJsonParsing.CarParsing(response));
                                }
                                notifyDataSetChanged();
                                Toasty.info(context.getApplicationContext(), response.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {
                                Toasty.error(context.getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toast.LENGTH_LONG).show();
                                // Puts this holder back to idle: progress hidden, circle reset to
                                // 0, upload button shown.
                                offlineProgress.setVisibility(View.GONE);
                                setProgress(0);
                                offlineUpload.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        uploading.remove(draft);
                        Log.i("addCar", "" + anError.getMessage());
                        offlineProgress.setVisibility(View.GONE);
                        setProgress(0);
                        offlineUpload.setVisibility(View.VISIBLE);
                        // A 500 shows a generic error and code 0 with a non-empty message shows a
                        // connection hint; any other code shows no toast, only the log line and
                        // the reset above.
                        if (anError.getErrorCode() == 500) {
                            Toasty.error(context.getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toast.LENGTH_LONG).show();
                        } else if (Utils.notEmpty(anError.getMessage()) && (anError.getErrorCode() == 0)) {
                            Toasty.error(context.getApplicationContext(), "تأكد من اتصالك بالانترنت", Toast.LENGTH_LONG).show();
                        }
                    }
                }, progress -> this.setProgress(progress));
            });
        }

        /**
         * Animates the circle to the given value and shows it as text, so 42 displays "42%".
         */
        public void setProgress(int progress) {
            this.circleProgressBar.setProgressWithAnimation(progress);
            this.percent.setText(progress + "%");
        }
    }
}
