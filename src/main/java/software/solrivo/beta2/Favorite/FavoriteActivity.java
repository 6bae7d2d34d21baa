/*
 * Screen that shows saved favorite cars in a two-column grid and opens a car's details when it is
 * tapped. onCreate only wires the toolbar, the database helper and the layout manager. The list
 * itself is built in onResume from FavoriteDB.getAllFavorite, so returning from another screen
 * always reloads it from the database. The activity is the adapter's click listener and forwards
 * the tapped CarsItem to CarsDetailsActivity as the "car" extra.
 */
package software.solrivo.beta2.Favorite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import software.solrivo.beta2.Cars.CarsDetailsActivity;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.R;

public class FavoriteActivity extends AppCompatActivity implements
        FavoriteAdapterView.OnItemsViewClickListener{

    private RecyclerView recyclerView;
    private FavoriteDB favoriteDB;
    /**
     * Empty-state label, shown only when the adapter built in onResume has no items.
     */
    private TextView textView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home, and this handler simply closes
            // the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            getSupportActionBar().show();
        }

        // Used only to read favorites in onResume; heart toggles inside the list write through the
        // adapter's own FavoriteDB from MyApp.
        favoriteDB = new FavoriteDB(this);
        recyclerView = findViewById(R.id.recyclerView);
        textView  = findViewById(R.id.no_items);

        // Two columns, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onItemsViewClickListener(CarsItem carsItem) {
        startActivity(new Intent(FavoriteActivity.this, CarsDetailsActivity.class)
                .putExtra("car",carsItem));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built on every resume rather than once in onCreate, so favorites added
        // or removed while the screen was hidden are picked up.
        FavoriteAdapterView favoriteAdapterView = new FavoriteAdapterView(
                FavoriteActivity.this,
                favoriteDB.getAllFavorite()).setItemsViewClickListener(this);
        // The empty label is decided only here, so un-hearting the last visible item leaves the
        // label hidden until the next resume.
        if(favoriteAdapterView.getItemCount() > 0)
            textView.setVisibility(View.GONE);
        else
            textView.setVisibility(View.VISIBLE);

        recyclerView.setAdapter(favoriteAdapterView);
    }
}
