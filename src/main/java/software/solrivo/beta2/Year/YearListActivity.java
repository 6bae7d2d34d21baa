/*
 * Shows the year list and hands the tapped year back to the calling activity as an int extra under
 * "year" with RESULT_OK, then closes.
 */
package software.solrivo.beta2.Year;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import software.solrivo.beta2.R;

public class YearListActivity extends AppCompatActivity implements YearAdapter.OnItemsViewClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_list);

        ((ListView) findViewById(R.id.year_list)).setAdapter(new YearAdapter(this).setOnItemsViewClickListener(this));
        // Finishing here without setResult leaves Android's default canceled result, so the caller
        // receives no year.
        findViewById(R.id.yeaar_close).setOnClickListener(v -> finish());
    }

    @Override
    public void onItemsViewClickListener(int year) {
        Intent intent = new Intent();
        intent.putExtra("year", year);
        setResult(RESULT_OK, intent);
        finish();
    }
}
