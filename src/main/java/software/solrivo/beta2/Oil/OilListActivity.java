/*
 * Offers a set of CarInfo.Oil choices and returns the tapped one to the caller under the "oil"
 * extra with RESULT_OK, then closes. The optional boolean extra "filter" decides whether the "all"
 * choice is made visible. The close button finishes without setting a result, so the caller gets
 * the default canceled code and no data.
 */
package software.solrivo.beta2.Oil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.R;

public class OilListActivity extends AppCompatActivity {

    TextView oilOil, oilGas, oilDiesel, oilandGas, oilAll;
    /**
     * Stays false when the launching Intent has no extras or no "filter" key.
     */
    boolean filter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oil_list);

        oilOil = findViewById(R.id.oil_oil);
        oilDiesel = findViewById(R.id.oil_diesel);
        oilGas = findViewById(R.id.oil_gas);
        oilandGas = findViewById(R.id.oil_gas_and_oil);
        oilAll = findViewById(R.id.oil_all);
        if (getIntent().getExtras() != null) {
            filter = getIntent().getExtras().getBoolean("filter", false);
        }
        if (filter) {
            // oilAll is made visible only here. Without the filter it keeps whatever visibility
            // the layout gives it, though its click handler below is attached either way.
            oilAll.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.oil_close).setOnClickListener(view -> finish());
        oilOil.setOnClickListener(view -> {
            Intent intent = new Intent();
            // Every handler in this method follows the same pattern and differs only in the
            // CarInfo.Oil value it puts under "oil".
            intent.putExtra("oil", CarInfo.Oil.Oil);
            setResult(RESULT_OK, intent);
            finish();
        });
        oilDiesel.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("oil", CarInfo.Oil.Diesel);
            setResult(RESULT_OK, intent);
            finish();
        });
        oilGas.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("oil", CarInfo.Oil.Gas);
            setResult(RESULT_OK, intent);
            finish();
        });
        oilandGas.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("oil", CarInfo.Oil.GasAndOil);
            setResult(RESULT_OK, intent);
            finish();
        });
        oilAll.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("oil", CarInfo.Oil.All);
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
