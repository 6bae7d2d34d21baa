/*
 * Lets the user pick a color and returns it to the calling screen as the result. The optional
 * filter extra is passed as ColorAdapter's all flag, which adds the id-0 placeholder at the top.
 * Each edit of the search box replaces the adapter with a new one built over the matching rows
 * from ColorDB.
 */
package software.solrivo.beta2.Colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import software.solrivo.beta2.Colors.Adapter.ColorAdapter;
import software.solrivo.beta2.R;

public class ColorListActivity extends AppCompatActivity implements ColorAdapter.OnItemsViewClickListener {
    boolean filter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_list);
        EditText search = findViewById(R.id.color_search);
        final ListView listView = findViewById(R.id.color_list);
        // Without extras, filter keeps its false default, so no placeholder row is shown.
        if (getIntent().getExtras() != null)
            filter = getIntent().getExtras().getBoolean("filter", false);

        listView.setAdapter(new ColorAdapter(this, filter).setOnItemsViewClickListener(this));

        findViewById(R.id.color_close).setOnClickListener(view -> finish());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                listView.setAdapter(new ColorAdapter(ColorListActivity.this, new ColorDB(ColorListActivity.this).getAllColors(search.getText().toString()), filter).setOnItemsViewClickListener(ColorListActivity.this));

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    @Override
    public void onItemsViewClickListener(Colors colors) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("colors", colors);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
