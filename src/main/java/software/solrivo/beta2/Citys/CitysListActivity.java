/*
 * Lets the user pick a city from a list and returns it to the calling activity. The first list
 * comes from CitysAdapter, which receives the "all" extra as showAll when extras exist. Typing in
 * the search box swaps in a new adapter built from a CitysDB name search, and tapping an item
 * sends that item back as the result.
 */
package software.solrivo.beta2.Citys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import software.solrivo.beta2.Citys.Adapter.CitysAdapter;
import software.solrivo.beta2.R;

public class CitysListActivity extends AppCompatActivity implements CitysAdapter.OnItemsViewClickListener {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys_list);
        final EditText search = findViewById(R.id.city_search);
        final ListView listView = findViewById(R.id.city_list);
        if (getIntent().getExtras() != null) {
            boolean showAll = getIntent().getExtras().getBoolean("all", false);
            listView.setAdapter(new CitysAdapter(this, showAll).setOnItemsViewClickListener(this));
        
        } else {
            listView.setAdapter(new CitysAdapter(this).setOnItemsViewClickListener(this));
        }
    
    
        findViewById(R.id.city_close).setOnClickListener(view -> {
            finish();
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke queries the database again and replaces the adapter, so the
                // visible list always comes from the latest search text and not from the first
                // adapter.
                listView.setAdapter(new CitysAdapter(CitysListActivity.this,
                        new CitysDB(CitysListActivity.this).getAllCitys(search.getText().toString())).setOnItemsViewClickListener(CitysListActivity.this));
            
            }
        
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
    }
    
    @Override
    public void onItemsViewClickListener(CitysItem citysItem) {
        // The chosen item travels back as the "citysItem" extra with RESULT_OK; closing through
        // city_close sets no result, so the caller receives RESULT_CANCELED.
        Intent intent = new Intent();
        intent.putExtra("citysItem", citysItem);
        setResult(RESULT_OK, intent);
        finish();
    }
}
