/*
 * A fragment for creating an account, either from a typed form or from a Google sign-in, through
 * the GetAPI AddUser call. Both paths send the request and read the JSON reply's "msg" field. When
 * it is "1", a User is built from the reply's "userid" and stored in the local database, then
 * UserCarsActivity replaces the host activity. Any other "msg" text is shown to the user as a
 * warning. The GoogleApiClient belongs to the host activity, so this fragment only adds and
 * removes its failure listener on it, in onCreateView and onDestroyView.
 */
package software.solrivo.beta2.Cpanel.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.Cpanel.CpanelActivity;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.Cpanel.UserCarsActivity;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.LoadView;
import software.solrivo.beta2.Utils.Utils;

/**
 * Must be hosted by CpanelActivity, because onCreateView casts the activity to read its shared
 * GoogleApiClient.
 */
public class CreateUser extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result from other
     * results delivered to this fragment.
     */
    private static final int SIGN_IN_CODE = 777;
    /**
     * Owned by CpanelActivity and only borrowed here, so this fragment never connects or
     * disconnects it.
     */
    GoogleApiClient googleApiClient;
    GetAPI getAPI;
    /**
     * Loading and error overlay used only by the Google path; the form path gives no progress
     * feedback.
     */
    LoadView loadView;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_user, container, false);
        getAPI = new GetAPI(getActivity());
        // The cast throws a ClassCastException if the fragment is attached to any other activity
        // type.
        googleApiClient = ((CpanelActivity) getActivity()).googleApiClient;
        // Paired with the unregister call in onDestroyView, so onConnectionFailed only fires while
        // this view exists.
        googleApiClient.registerConnectionFailedListener(CreateUser.this);

        TextView signInButton = view.findViewById(R.id.sign_in_button);

        // Starts the Google account picker; the answer comes back in onActivityResult tagged with
        // SIGN_IN_CODE.
        signInButton.setOnClickListener(v -> {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, SIGN_IN_CODE);
        });

        loadView = view.findViewById(R.id.load_view);
        final EditText name = view.findViewById(R.id.user_name);
        final EditText email = view.findViewById(R.id.user_email);
        final EditText pass1 = view.findViewById(R.id.password1);
        final EditText pass2 = view.findViewById(R.id.password2);

        Button signUp = view.findViewById(R.id.sgin_in);
        // The checks run in order and stop at the first failure, so only one message is shown per
        // tap. AddUser is sent only when every field passes.
        signUp.setOnClickListener(v -> {
            // The email field also accepts a phone number, according to its message; only
            // emptiness is checked here, not the format.
            if (!Utils.notEmpty(name.getText().toString()))
                Toast.makeText(getActivity(),
                        "يرجى كتابة اسم المستخدم",
                        Toast.LENGTH_SHORT).show();
            else if (!Utils.notEmpty(email.getText().toString()))
                Toast.makeText(getActivity(),
                        "يرجى كتابة الايميل "
                                .concat("او رقم الهاتف"),
                        Toast.LENGTH_SHORT).show();
            else if (pass1.getText().toString().length() <= 5) {
                // Rejects lengths of 5 or less. For example, "abcde" (5) is refused and "abcdef"
                // (6) passes, so the minimum is six characters.
                Toast.makeText(getActivity(),
                        "إنشيء كلمة سر لا تقل عن 6 أحرف"
                        , Toast.LENGTH_SHORT).show();
            } else if (!pass1.getText().toString().equals(pass2.getText().toString())) {
                // The two password fields must match exactly, with case and spaces both counting.
                Toast.makeText(getActivity(),
                        "كلمة المرور غير متطابقة", Toast.LENGTH_SHORT).show();
            } else {
                // The field values are read again inside onResponse rather than captured now, so
                // edits made while the request is in flight end up in the stored User.
                getAPI.AddUser(email.getText().toString(),
                        pass1.getText().toString(),
                        name.getText().toString(),
                        new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A reply with no "msg" key, or a null one, is ignored without
                                    // any message.
                                    if (!response.isNull("msg")) {
                                        String code = response.getString("msg");
                                        // "1" is the only success value; any other text is treated
                                        // as an error message from the server and displayed as it
                                        // is.
                                        if (code.equals("1")) {
                                            // A success reply without an integer "userid" throws a
                                            // JSONException, which is caught below, so nothing is
                                            // stored and the screen stays.
                                            User user = new User(response.getInt("userid"),
                                                    name.getText().toString(),
                                                    email.getText().toString(),
                                                    pass1.getText().toString(),
                                                    null,
                                                    0);
                                            // Stores the signed-up user locally before leaving the
                                            // screen, so UserCarsActivity can read it on start.
                                            MyApp.getInstance().localDB.setUser(user);

                                            // The reply may arrive after the fragment is detached;
                                            // in that case the user is still stored but no
                                            // navigation happens.
                                            if (CreateUser.this.getActivity() != null) {
                                                getActivity().startActivity(
                                                        new Intent(getContext(), UserCarsActivity.class));
                                                getActivity().finish();
                                            }

                                        } else {
                                            if (CreateUser.this.getActivity() != null)
                                                Toasty.warning(getActivity(),
                                                        code, Toast.LENGTH_LONG, true).show();

                                            // Clears any Google account chosen on the client, so a
                                            // later sign-in attempt asks for an account again.
                                            if (googleApiClient.isConnected()) {
                                                googleApiClient.clearDefaultAccountAndReconnect();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Any network or HTTP failure shows the same generic internet
                                // error string.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), getString(R.string.internet_error), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are passed to the superclass and otherwise ignored
        // here.
        if (requestCode == SIGN_IN_CODE) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in does nothing, and the overlay stays hidden.
        if (result.isSuccess()) {
            loadView.show();
            loadView.showLoad();
            final GoogleSignInAccount signInAccount = result.getSignInAccount();
            // A successful result can still lack an account; the else branch shows the error view,
            // whose tap restarts the picker.
            if (signInAccount != null) {
                // The account data has already been captured, so the client's default account is
                // cleared right away, before the server replies.
                if (googleApiClient.isConnected()) {
                    googleApiClient.clearDefaultAccountAndReconnect();
                }
                final String email = signInAccount.getEmail();
                // The Google email is passed in the first two arguments, and the display name is
                // passed as the name.
                getAPI.AddUser(email,
                        email,
                        signInAccount.getDisplayName(),
                        new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loadView.hide();
                                try {
                                    if (!response.isNull("msg")) {
                                        String code = response.getString("msg");
                                        if (code.equals("1")) {
                                            // A missing photo URL is stored as an empty string,
                                            // whereas the form path passes null in that position.
                                            User user = new User(response.getInt("userid"), signInAccount.getDisplayName(),
                                                    email,
                                                    email,
                                                    signInAccount.getPhotoUrl() != null ?
                                                            signInAccount.getPhotoUrl().toString()
                                                            : "",
                                                    0);
                                            MyApp.getInstance().localDB.setUser(user);
                                            if (CreateUser.this.getActivity() != null) {
                                                getActivity().startActivity(
                                                        new Intent(getContext(), UserCarsActivity.class));
                                                getActivity().finish();
                                            }
                                        } else {
                                            if (CreateUser.this.getActivity() != null)
                                                Toasty.warning(getActivity(),
                                                        code, Toast.LENGTH_LONG, true).show();
                                        }
                                        //logout google
                                        try {
                                            // Runs after either outcome as long as "msg" was
                                            // present. Exceptions are swallowed so that a client
                                            // failure cannot skip the JSONException handling.
                                            if (googleApiClient.isConnected()) {
                                                googleApiClient.clearDefaultAccountAndReconnect();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // On a network error, a tap on the error view resends the same
                                // request once with the same captured account.
                                loadView.showError();
                                loadView.setOnErrorViewClickListener(() -> {
                                    loadView.show();
                                    loadView.showLoad();
                                    // Repeats the outer request and handles the reply in the same
                                    // way, but a second failure only shows the error view again.
                                    getAPI.AddUser(email,
                                            email,
                                            signInAccount.getDisplayName(),
                                            new JSONObjectRequestListener() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    loadView.hide();
                                                    try {
                                                        if (!response.isNull("msg")) {
                                                            String code = response.getString("msg");
                                                            if (code.equals("1")) {
                                                                User user = new User(response.getInt("userid"), signInAccount.getDisplayName(),
                                                                        email,
                                                                        email,
                                                                        signInAccount.getPhotoUrl() != null ?
                                                                                signInAccount.getPhotoUrl().toString()
                                                                                : "",
                                                                        0);
                                                                MyApp.getInstance().localDB.setUser(user);
                                                                if (CreateUser.this.getActivity() != null) {
                                                                    getActivity().startActivity(
                                                                            new Intent(getContext(), UserCarsActivity.class));
                                                                    getActivity().finish();
                                                                }
                                                            } else {
                                                                if (CreateUser.this.getActivity() != null)
                                                                    Toasty.warning(getActivity(),
                                                                            code, Toast.LENGTH_LONG, true).show();
                                                            }
                                                            //logout google
                                                            try {
                                                                if (googleApiClient.isConnected()) {
                                                                    googleApiClient.clearDefaultAccountAndReconnect();
                                                                }
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onError(ANError anError) {
                                                    // No new click listener is set here, so whether a
                                                    // further tap retries depends on LoadView keeping
                                                    // the listener registered earlier.
                                                    loadView.showError();
                                                }
                                            });
                                });
                            }
                        });
            } else {
                loadView.showError();
                // Tapping the error view launches the account picker again, which re-enters
                // handleSignInResult through onActivityResult.
                loadView.setOnErrorViewClickListener(() -> {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, SIGN_IN_CODE);
                });
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener registered in onCreateView, so the activity's client no longer
        // calls into this fragment once its view is gone.
        googleApiClient.unregisterConnectionFailedListener(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures of the shared client can arrive while the fragment is detached, so a
        // toast is shown only when an activity is present.
        if (getActivity() != null)
            Toast.makeText(getActivity(),
                    getString(R.string.internet_error),
                    Toast.LENGTH_LONG)
                    .show();
    }
}
