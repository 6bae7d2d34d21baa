/*
 * Lets the user pick one model of a brand. The list starts with every model of the brand passed as
 * the int extra "brand", and each text change swaps in an adapter built from a name search in
 * ModelDB. A tapped row is returned under "model" with RESULT_OK and the screen closes; the close
 * button finishes without setting a result.
 */
package software.solrivo.beta2.Model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import software.solrivo.beta2.Model.Adapter.ModelAdapter;
import software.solrivo.beta2.R;

public class ModelListActivity extends AppCompatActivity implements ModelAdapter.OnItemsViewClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_list);

        final ListView listView = findViewById(R.id.model_list);
        final EditText search = findViewById(R.id.model_search);
        // The extras are read without a check, so the launching Intent must carry them, including
        // "brand".
        listView.setAdapter(new ModelAdapter(this, getIntent().getExtras().getInt("brand")).setOnItemsViewClickListener(this));
        findViewById(R.id.model_close).setOnClickListener(view -> finish());

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs a new query on every keystroke. The list-taking ModelAdapter
                // constructor still appends the fixed extra entry, so it stays last in filtered
                // results too.
                listView.setAdapter(new ModelAdapter(ModelListActivity.this,
                        new ModelDB(ModelListActivity.this).getAllModels(getIntent().getExtras().getInt("brand"), search.getText().toString())
                ).setOnItemsViewClickListener(ModelListActivity.this));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onItemsViewClickListener(Model model) {
        Intent intent = new Intent();
        intent.putExtra("model", model);
        setResult(RESULT_OK, intent);
        finish();
    }

}
