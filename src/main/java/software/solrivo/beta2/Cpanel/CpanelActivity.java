package software.solrivo.beta2.Cpanel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import es.dmoral.toasty.Toasty;

import software.solrivo.beta2.Cpanel.Fragments.CreateUser;
import software.solrivo.beta2.Cpanel.Fragments.LoginFragment;
import software.solrivo.beta2.R;

/**
 * The account screen for a visitor who is not signed in: log in or create an account, switched
 * by the two buttons on top. Both forms share the Google sign-in client built here.
 */
public class CpanelActivity extends AppCompatActivity {

    public GoogleApiClient googleApiClient;
    private Button login, create;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any form exists, because each form takes it when it creates its view.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, connectionResult -> Toasty.error(this, getString(R.string.internet_error), Toast.LENGTH_LONG).show())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        setContentView(R.layout.activity_cpanel);
        login = findViewById(R.id.cpanel_login);
        create = findViewById(R.id.cpanel_create);
        login.setOnClickListener(v -> showForm(new LoginFragment()));
        create.setOnClickListener(v -> showForm(new CreateUser()));
        if (savedInstanceState == null) showForm(new LoginFragment());
    }

    /**
     * The button of the form on screen is disabled, so it reads as the selected one.
     */
    private void showForm(Fragment form) {
        login.setEnabled(!(form instanceof LoginFragment));
        create.setEnabled(form instanceof LoginFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.cpanel_container, form).commit();
    }
}
