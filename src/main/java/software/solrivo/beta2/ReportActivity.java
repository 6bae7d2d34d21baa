/*
 * Screen for sending a message with name, email and phone, kept as one Firestore document per app
 * installation under Survey, keyed by the Firebase instance id. A snapshot listener refills the
 * fields whenever that document exists or changes, so an earlier message shows again when the
 * screen reopens. Saving overwrites the same document. The listener is attached in onCreate and
 * removed in onDestroy.
 */
package software.solrivo.beta2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.iid.FirebaseInstanceId;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import software.solrivo.beta2.Utils.Utils;

public class ReportActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate after the snapshot listener is attached; the listener reads them only
     * in its callback, which runs after onCreate has returned.
     */
    EditText name, email, phone, message;
    private DocumentReference documentReference;
    private ListenerRegistration registration;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        //custom toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            getSupportActionBar().show();
        }

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        // The same installation always maps to the same document, so each send replaces the
        // previous one.
        documentReference = firebaseFirestore
                .document("Survey/" + FirebaseInstanceId.getInstance().getId());

        registration = documentReference.addSnapshotListener((documentSnapshot, e) -> {
            // A missing document, and an error, which arrives with a null snapshot, both leave the
            // fields untouched.
            if (documentSnapshot != null && documentSnapshot.exists()) {
                String getname = documentSnapshot.get("name").toString();
                String getemail = documentSnapshot.get("email").toString();
                String getphone = documentSnapshot.get("phone").toString();
                String getmessage = documentSnapshot.get("message").toString();

                name.setText(getname);
                email.setText(getemail);
                phone.setText(getphone);
                message.setText(getmessage);
            }
        });

        Button btn = findViewById(R.id.Sendbtn);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        message = findViewById(R.id.message);

        btn.setOnClickListener(view -> {
            // Name and message are required; email and phone may be left blank.
            if (!Utils.notEmpty(name.getText().toString())
                    || !Utils.notEmpty(message.getText().toString())) {
                Toasty.warning(ReportActivity.this,
                        "يجب تعبئة الحقول المطلوبه قبل الحفظ", Toast.LENGTH_SHORT).show();
                return;
            }
            final Map<String, Object> dataToSave = new HashMap<String, Object>();

            dataToSave.put("phone_id", "");
            dataToSave.put("name", name.getText().toString());
            dataToSave.put("email", email.getText().toString());
            dataToSave.put("phone", phone.getText().toString());
            dataToSave.put("message", message.getText().toString());

            // set without merge options replaces the whole document with exactly these fields.
            documentReference.set(dataToSave)
                    .addOnSuccessListener(aVoid -> {
                        finish();
                        Toasty.info(getApplicationContext(),
                                "تم إرسال رسالتك بنجاح شكراً لك", Toast.LENGTH_SHORT).show();
                    })
                    .addOnFailureListener(e ->
                            Toasty.error(ReportActivity.this,
                                    "حدث خطأ غير متوقع اعد المحاوله", Toast.LENGTH_SHORT).show());
            // The screen closes right after the write starts, without waiting for its result; the
            // success and failure listeners above still run when the write completes.
            finish();
            Toasty.info(getApplicationContext(), "شكراً لتفاعلكم معنا", Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the listener, so it no longer writes into this destroyed screen's fields.
        registration.remove();
    }
}
