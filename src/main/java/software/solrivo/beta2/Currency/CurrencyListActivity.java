/*
 * Screen that lists three currencies and returns the tapped one to the activity that started it.
 * Each label's text comes from Utils.getCurrency for the matching CarInfo.Currency value, so the
 * visible names follow that helper. Tapping a label puts the value under the "currency" extra,
 * sets RESULT_OK and closes. The close control finishes without calling setResult, so the caller
 * receives the platform default RESULT_CANCELED and no data.
 */
package software.solrivo.beta2.Currency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class CurrencyListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency_list);

        TextView YER = findViewById(R.id.currency_yer);
        TextView SAR = findViewById(R.id.currency_sar);
        TextView USD = findViewById(R.id.currency_usd);
        YER.setText(Utils.getCurrency(CarInfo.Currency.YER));
        SAR.setText(Utils.getCurrency(CarInfo.Currency.SAR));
        USD.setText(Utils.getCurrency(CarInfo.Currency.USD));

        // Closing here sets no result, so the caller must treat a missing "currency" extra as "no
        // change".
        findViewById(R.id.status_close).setOnClickListener(view -> finish());

        YER.setOnClickListener(view -> {
            // setResult must come before finish(), because the result is delivered when the
            // activity finishes; the same order holds in the two handlers below.
            Intent intent = new Intent();
            intent.putExtra("currency", CarInfo.Currency.YER);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        SAR.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("currency", CarInfo.Currency.SAR);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        USD.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("currency", CarInfo.Currency.USD);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }
}
