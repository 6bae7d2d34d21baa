package software.solrivo.beta2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here, where Robolectric is its host: `mvn -q test -Dtest=StartApp` (no Test
 * suffix, so the test run leaves it out). It starts the replacement server, lets Robolectric
 * create MyApp and the launcher MainActivity, runs the main looper until the first screen has
 * loaded, prints what the screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView brands = activity.findViewById(R.id.brand_recycler);
        RecyclerView cars = activity.findViewById(R.id.cars_recyclerView);
        View noItems = activity.findViewById(R.id.no_items);
        await(() -> cars.getAdapter() != null || noItems.getVisibility() == View.VISIBLE);
        System.out.println("Brands:");
        print(brands, R.id.brand_name);
        System.out.println("Cars:");
        print(cars, R.id.car_name, R.id.car_price, R.id.car_date);
        // Each card hides its progress bar once Picasso has brought its picture.
        await(() -> {
            for (int i = 0; i < cars.getChildCount(); i++) {
                View progress = cars.getChildAt(i).findViewById(R.id.progress_car);
                if (progress != null && progress.getVisibility() == View.VISIBLE) return false;
            }
            return true;
        });

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Binds each row of the list and prints the texts of the given views, one row a line. */
    private static void print(RecyclerView list, int... ids) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView text = holder.itemView.findViewById(id);
                if (text != null) row.append(row.length() > 0 ? " | " : "  ").append(text.getText());
            }
            if (row.length() > 0) System.out.println(row);
        }
    }
}
