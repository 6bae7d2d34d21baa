/*
 * Lets the user pick a car status and returns it to the calling activity as a result. The caller
 * may pass a boolean "filter" extra; when it is true, an "All" choice is shown next to New and
 * Used. Each choice puts its CarInfo.Status value under the "status" key, sets RESULT_OK and
 * finishes.
 */
package software.solrivo.beta2.Status;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.R;

public class StatusListActivity extends AppCompatActivity {
    TextView statusNew;
    TextView statusUsed;
    TextView statusAll;
    /**
     * Stays false when the intent has no extras or no "filter" key, so the All option keeps
     * whatever visibility the layout gives it.
     */
    boolean filter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);
        statusNew = findViewById(R.id.status_new);
        statusUsed = findViewById(R.id.status_used);
        statusAll = findViewById(R.id.status_all);

        // check get filter data
        if (getIntent().getExtras() != null) {
            filter = getIntent().getExtras().getBoolean("filter", false);
        }
        // check filter
        if (filter) {
            statusAll.setVisibility(View.VISIBLE);
        }

        // close activity
        findViewById(R.id.status_close).setOnClickListener((view) -> {
            // No result is set before finishing, so the caller receives RESULT_CANCELED with no
            // data.
            finish();
        });

        // return the chosen status to the caller
        statusNew.setOnClickListener((view -> {
            Intent data = new Intent();
            // The enum constant travels as a Serializable extra, and the caller must read it back
            // under the same "status" key.
            data.putExtra("status", CarInfo.Status.New);
            setResult(RESULT_OK, data);
            finish();
        }));

        statusUsed.setOnClickListener((view -> {
            Intent data = new Intent();
            data.putExtra("status", CarInfo.Status.Used);
            setResult(RESULT_OK, data);
            finish();
        }));

        statusAll.setOnClickListener((view -> {
            Intent data = new Intent();
            data.putExtra("status", CarInfo.Status.All);
            setResult(RESULT_OK, data);
            finish();
        }));
    }
}
