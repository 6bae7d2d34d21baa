/*
 * Lets the user pick a car transimation and returns it to the calling activity. When the boolean
 * "filter" extra is true, an "All" option is shown besides Manual and Automatic. Each option puts
 * its CarInfo.Transimation value under the "transimation" key with RESULT_OK and finishes. The
 * close button finishes without a result, so the caller sees RESULT_CANCELED.
 */
package software.solrivo.beta2.Transimation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.R;

public class TransimationListActivity extends AppCompatActivity {
    TextView transimationManual;
    TextView transimationAutomatic;
    TextView transimationAll;
    /**
     * Read from the launching intent before the views are looked up, and left false when there are
     * no extras.
     */
    boolean filter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transimation_list);

        // check get filter data
        if (getIntent().getExtras() != null) {
            // A missing "filter" key also gives false, so the All option keeps the visibility the
            // layout defines.
            filter = getIntent().getExtras().getBoolean("filter", false);
        }
        transimationManual = findViewById(R.id.transimation_manual);
        transimationAutomatic = findViewById(R.id.transimation_automatic);
        transimationAll = findViewById(R.id.transimation_all);

        // check filter
        if (filter) {
            transimationAll.setVisibility(View.VISIBLE);
        }

        // close activity
        findViewById(R.id.transimation_close).setOnClickListener((view) -> {
            finish();
        });

        // return the chosen transimation to the caller
        transimationManual.setOnClickListener((view -> {
            Intent data = new Intent();
            // The enum constant goes in as a Serializable extra, and the caller reads it back
            // under the same "transimation" key.
            data.putExtra("transimation", CarInfo.Transimation.Manual);
            setResult(RESULT_OK, data);
            finish();
        }));
        transimationAutomatic.setOnClickListener((view -> {
            Intent data = new Intent();
            data.putExtra("transimation", CarInfo.Transimation.Automatic);
            setResult(RESULT_OK, data);
            finish();
        }));

        transimationAll.setOnClickListener((view -> {
            Intent data = new Intent();
            data.putExtra("transimation", CarInfo.Transimation.All);
            setResult(RESULT_OK, data);
            finish();
        }));
    }
}
