/*
 * Offers fixed piston counts and returns the tapped count to the caller as the int extra "piston"
 * with RESULT_OK, then closes. Each of the six views is tied to the number in its id: 2, 3, 4, 6,
 * 8 or 12. The close button finishes without a result, leaving the caller with the default
 * canceled code.
 */
package software.solrivo.beta2.Piston;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import software.solrivo.beta2.R;

public class PistonListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piston_list);

        findViewById(R.id.piston_close).setOnClickListener(view -> finish());

        // Local variables are enough, since each view is needed only to attach its handler within
        // onCreate.
        TextView piston2, piston3, piston4, piston6, piston8, piston12;
        piston2 = findViewById(R.id.piston_2);
        piston3 = findViewById(R.id.piston_3);
        piston4 = findViewById(R.id.piston_4);
        piston6 = findViewById(R.id.piston_6);
        piston8 = findViewById(R.id.piston_8);
        piston12 = findViewById(R.id.piston_12);


        piston2.setOnClickListener(view -> {
            Intent intent = new Intent();
            // The count is put as an int, so the caller must read it as an int extra. The handlers
            // below differ only in this number.
            intent.putExtra("piston", 2);
            setResult(RESULT_OK, intent);
            finish();
        });

        piston3.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("piston", 3);
            setResult(RESULT_OK, intent);
            finish();
        });

        piston4.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("piston", 4);
            setResult(RESULT_OK, intent);
            finish();
        });

        piston6.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("piston", 6);
            setResult(RESULT_OK, intent);
            finish();
        });

        piston8.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("piston", 8);
            setResult(RESULT_OK, intent);
            finish();
        });

        piston12.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("piston", 12);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

}
