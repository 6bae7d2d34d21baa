/*
 * Shows the help screen from the activity_about layout. It fills the version label from the
 * installed package's versionName and wires two buttons: one hands sharing to Utils.shareTextUrl,
 * and the other opens ReportActivity.
 */
package software.solrivo.beta2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import software.solrivo.beta2.Utils.Utils;

/**
 * The help screen: the app's name and version, sharing the app, and the report form.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            TextView version = findViewById(R.id.about_version);
            // The label is a fixed Arabic prefix followed by versionName. If getPackageInfo throws
            // NameNotFoundException, the exception is swallowed and the view keeps the text from
            // the layout.
            version.setText("الإصدار " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        findViewById(R.id.about_share).setOnClickListener(v -> Utils.shareTextUrl(this));
        // A new ReportActivity is started on each tap, so several taps stack several report
        // screens.
        findViewById(R.id.about_report).setOnClickListener(v -> startActivity(new Intent(this, ReportActivity.class)));
    }
}
