/*
 * Lets the user pick a brand from a searchable list and returns it to the calling activity. The
 * list starts from BrandDB, with the synthetic id 0 entry first when the launching intent carries
 * header true. Each keystroke in the search box replaces the adapter with one over the matching
 * brands. A tap on any row puts the chosen Brands in the result intent under the key brands and
 * closes the screen.
 */
package software.solrivo.beta2.Brands;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import software.solrivo.beta2.Brands.Adapter.BrandsAdapter;
import software.solrivo.beta2.R;

public class BrandListActivity extends AppCompatActivity implements BrandsAdapter.OnItemsViewClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_list);
        EditText search = findViewById(R.id.brand_search);
        ListView listView = findViewById(R.id.brand_list);
        BrandDB brandDB = new BrandDB(this);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("header", false)) {
                listView.setAdapter(new BrandsAdapter(this, true).setOnItemsViewClickListener(this));
            }
        } else {

        listView.setAdapter(new BrandsAdapter(this).setOnItemsViewClickListener(this));
       }
        findViewById(R.id.brand_close).setOnClickListener(v -> finish());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change builds a fresh adapter over the filtered rows, which lack the id 0
                // entry even if the screen opened with the header; clearing the box brings back
                // every brand through the %% pattern.
                listView.setAdapter(new BrandsAdapter(BrandListActivity.this, brandDB.getAllBrands(search.getText().toString())).setOnItemsViewClickListener(BrandListActivity.this));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onItemsViewClickListener(Brands brands) {
        Intent intent = new Intent();
        intent.putExtra("brands", brands);
        // Only a tapped row sets a result; the close button just finishes, so the caller then
        // receives RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }
}
