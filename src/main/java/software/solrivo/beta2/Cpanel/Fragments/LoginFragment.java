/*
 * Lets a user log in with a typed email and password, or with a Google account, and both routes
 * end in the same GetAPI.LoginUser call. The Google client belongs to the hosting activity, which
 * is cast to CpanelActivity. The fragment connects the client in onStart, disconnects it in onStop
 * and removes its failure listener in onDestroyView. A Google sign-in intent goes out with
 * SIGN_IN_CODE, and its result comes back through onActivityResult to handleSignInResult. When the
 * response's "msg" is "1", the locally stored user is updated from the "user" object and the
 * activity is replaced by UserCarsActivity. A network error turns the load view into an error
 * view, and clicking it sends the same request again.
 */
package software.solrivo.beta2.Cpanel.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
 * Implements OnConnectionFailedListener so it can register itself on the shared client. The fields
 * are shared between the view setup, the async callbacks and the sign-in result handler.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Taken from CpanelActivity, not created here; this fragment only connects, disconnects and
     * listens to it.
     */
    GoogleApiClient googleApiClient;
    /**
     * Request code that marks Google sign-in results; onActivityResult ignores results with any
     * other code.
     */
    private static final int SIGN_IN_CODE =777;
    /**
     * Overlay shown while a request runs, hidden when a response arrives and switched to its error
     * state on failure.
     */
    LoadView loadView;
    GetAPI getAPI;
    /**
     * Google account address set in handleSignInResult and read later by the async callbacks and
     * the retry. In onCreateView a local EditText of the same name hides this field.
     */
    String email;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login,container,false);


        // A single instance, created with the view, serves both the password login and the Google
        // login.
        getAPI = new GetAPI(getActivity());

        // start login by google account
        googleApiClient = ((CpanelActivity) getActivity()).googleApiClient;
        // Paired with the unregister call in onDestroyView, so connection failures stop reaching
        // this fragment once its view is gone.
        googleApiClient.registerConnectionFailedListener(this);
        TextView button = view.findViewById(R.id.sign_in_button);
        button.setOnClickListener(v -> {
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Started from the fragment, not the activity, so the result is delivered to this
            // fragment's onActivityResult.
            startActivityForResult(intent,SIGN_IN_CODE);
        });
        // end login by google account

        loadView = view.findViewById(R.id.load_view);

        // start login by (default account) action
        EditText email = view.findViewById(R.id.email);
        // setTextSize(float) takes scaled pixels, so both fields use 14sp.
        email.setTextSize(14);
        EditText password = view.findViewById(R.id.password);
        password.setTextSize(14);
        Button login = view.findViewById(R.id.login_button);
        // Both fields are read when the button is clicked, so whatever is typed at that moment is
        // sent.
        login.setOnClickListener(v -> {
            loadView.show();
            loadView.showLoad();
            getAPI.LoginUser(email.getText().toString(), password.getText().toString(), new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Hidden before parsing, so the overlay disappears whichever branch follows,
                    // including a parse failure.
                    loadView.hide();
                    try {
                        // If "msg" is absent or JSON null, nothing else happens: no navigation and
                        // no warning.
                        if (!response.isNull("msg")) {
                            String msg = response.getString("msg");
                            // getString turns a number into text, so a server value of 1 or "1"
                            // both count as success; any other value, such as "0", goes to the
                            // warning branch.
                            if (msg.equals("1")) {
                                JSONObject user = response.getJSONObject("user");
                                // Reuses the stored User object and overwrites only the fields set
                                // below, so any other fields keep their earlier values.
                                User oldUser = MyApp.getInstance().localDB.getUser();
                                oldUser.setId(user.getInt("id"));
                                oldUser.setName(user.getString("name"));
                                // Email and password come from the input fields, not from the
                                // response.
                                oldUser.setEmail(email.getText().toString());
                                oldUser.setPassword(password.getText().toString());
                                // A non-empty server image name is appended to a fixed base
                                // address for large images, so "a.jpg" becomes that base followed
                                // by "a.jpg"; otherwise the image is the empty string.
                                String image = Utils.notEmpty(user.getString("image")) ? "http://app.example/storage/gimages/large/" + user.getString("image") : "";
                                oldUser.setImage(image);
                                // The server keys "tel" and "whatsup" fill phone and WhatsApp. A
                                // missing key makes getString or getInt throw JSONException before
                                // setUser runs, so nothing is saved.
                                oldUser.setPhone(user.getString("tel"));
                                oldUser.setWhatsApp(user.getString("whatsup"));
                                oldUser.setType(user.getInt("type"));
                                // The user is saved before navigation, so UserCarsActivity starts
                                // with the updated record.
                                MyApp.getInstance().localDB.setUser(oldUser);
                                // Clears the chosen Google account only while the client is
                                // connected, so a later Google sign-in does not silently reuse it.
                                if (googleApiClient.isConnected())
                                    googleApiClient.clearDefaultAccountAndReconnect();
                                // getActivity() is null if the fragment was detached before the
                                // response arrived. Navigation is then skipped, but the user has
                                // already been saved.
                                if (getActivity() != null) {
                                    getActivity().startActivity(new Intent(getContext(), UserCarsActivity.class));
                                    // Finishing the host removes the login screen from the back
                                    // stack.
                                    getActivity().finish();
                                }

                            } else {
                                // A rejected login also clears the Google account, so the user can
                                // pick a different one next time.
                                if (googleApiClient.isConnected())
                                    googleApiClient.clearDefaultAccountAndReconnect();
                                if (getActivity() != null) {
                                    // Toasty warning with a fixed message, long duration and its
                                    // icon shown.
                                    Toasty.warning(getActivity(), "البيانات المدخلة غير صحيحة الرجاء التأكد والمحاولة مرة اخرى", Toast.LENGTH_LONG, true).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the overlay is already hidden and no
                        // message reaches the user.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    loadView.showError();
                    // The retry re-reads both fields, so edits made while the error view is up are
                    // sent.
                    loadView.setOnErrorViewClickListener(() -> {
                        loadView.show();
                        loadView.showLoad();
                        // Handles the response exactly like the first attempt.
                        getAPI.LoginUser(email.getText().toString(), password.getText().toString(), new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loadView.hide();
                                try {
                                    if (!response.isNull("msg")) {
                                        String msg = response.getString("msg");
                                        if (msg.equals("1")) {
                                            JSONObject user = response.getJSONObject("user");
                                            User oldUser = MyApp.getInstance().localDB.getUser();
                                            oldUser.setId(user.getInt("id"));
                                            oldUser.setName(user.getString("name"));
                                            oldUser.setEmail(email.getText().toString());
                                            oldUser.setPassword(password.getText().toString());
                                            String image = Utils.notEmpty(user.getString("image")) ? "http://app.example/storage/gimages/large/" + user.getString("image") : "";
                                            oldUser.setImage(image);
                                            oldUser.setPhone(user.getString("tel"));
                                            oldUser.setWhatsApp(user.getString("whatsup"));
                                            oldUser.setType(user.getInt("type"));
                                            MyApp.getInstance().localDB.setUser(oldUser);
                                            if (googleApiClient.isConnected())
                                                googleApiClient.clearDefaultAccountAndReconnect();
                                            if (getActivity() != null) {
                                                getActivity().startActivity(new Intent(getContext(), UserCarsActivity.class));
                                                getActivity().finish();
                                            }

                                        } else {
                                            if (googleApiClient.isConnected())
                                                googleApiClient.clearDefaultAccountAndReconnect();
                                            if (getActivity() != null) {
                                                Toasty.warning(getActivity(), "البيانات المدخلة غير صحيحة الرجاء التأكد والمحاولة مرة اخرى", Toast.LENGTH_LONG, true).show();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // A failed retry shows the error view again.
                                loadView.showError();
                            }
                        });

                    });
                }
            });
        });
        // end login by (default account) action

        return view;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shown only while attached, because getString and the toast both need a context.
        if (getActivity()!=null)Toasty.error(getActivity(),getString(R.string.internet_error),Toast.LENGTH_LONG,true).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Google sign-in results are handled; other request codes fall through after the
        // super call.
        if (requestCode == SIGN_IN_CODE){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * An unsuccessful sign-in result does nothing: no overlay and no message.
     */
    private void handleSignInResult(GoogleSignInResult result){
        if (result.isSuccess()){
            loadView.show();
            loadView.showLoad();
            GoogleSignInAccount account = result.getSignInAccount();
            if (account!=null){
                // Kept in the field so the retry lambda can send the same address again.
                email = account.getEmail();
                // The Google email is sent as both the login and the password argument, so the
                // account is matched by address alone.
                getAPI.LoginUser(email, email, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadView.hide();
                        try{
                            if (!response.isNull("msg")){
                                String msg = response.getString("msg");
                                if (msg.equals("1")){// exist
                                    // save  data and send to home
                                    JSONObject user = response.getJSONObject("user");
                                    User oldUser = MyApp.getInstance().localDB.getUser();
                                    oldUser.setId(user.getInt("id"));
                                    oldUser.setName(user.getString("name"));
                                    oldUser.setEmail(email);
                                    // The stored password is the email, the same value that was
                                    // sent.
                                    oldUser.setPassword(email);
                                    // Image choice goes in order: server image name with the base
                                    // address, then the Google profile photo URL, then the empty
                                    // string.
                                    String image = Utils.notEmpty(user.getString("image"))?"http://app.example/storage/gimages/large/"+user.getString("image"):
                                            (account.getPhotoUrl()!= null?account.getPhotoUrl().toString():"");
                                    oldUser.setImage(image);
                                    oldUser.setPhone(user.getString("tel"));
                                    oldUser.setWhatsApp(user.getString("whatsup"));
                                    oldUser.setType(user.getInt("type"));
                                    MyApp.getInstance().localDB.setUser(oldUser);
                                    // Clearing here means the next Google sign-in asks again which
                                    // account to use.
                                    if (googleApiClient.isConnected()) googleApiClient.clearDefaultAccountAndReconnect();
                                    if (getActivity()!=null){
                                        getActivity().startActivity(new Intent(getContext(), UserCarsActivity.class));
                                        getActivity().finish();
                                    }
                                }else{
                                    // non exist
                                    if (googleApiClient.isConnected()) googleApiClient.clearDefaultAccountAndReconnect();
                                    // The warning is shown only if the fragment is still attached.
                                    if (getActivity()!=null){
                                        Toasty.warning(getActivity(),"البيانات المدخلة غير صحيحة الرجاء التأكد والمحاولة مرة اخرى",Toast.LENGTH_LONG,true).show();
                                    }
                                }

                            }
                        }catch (JSONException e){
                            // As in the password login, parse errors are only logged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadView.showError();
                        // The click sends the email field's current value; if another Google
                        // sign-in happened meanwhile, that newer address is used.
                        loadView.setOnErrorViewClickListener(() -> {
                            loadView.show();
                            loadView.showLoad();
                            getAPI.LoginUser(email, email, new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    loadView.hide();
                                    try{
                                        if (!response.isNull("msg")){
                                            String msg = response.getString("msg");
                                            if (msg.equals("1")){// exist
                                                // save  data and send to home
                                                JSONObject user = response.getJSONObject("user");
                                                User oldUser = MyApp.getInstance().localDB.getUser();
                                                oldUser.setId(user.getInt("id"));
                                                oldUser.setName(user.getString("name"));
                                                oldUser.setEmail(email);
                                                oldUser.setPassword(email);
                                                // Same image fallback as the first attempt;
                                                // `account` is captured from the enclosing method.
                                                String image = Utils.notEmpty(user.getString("image"))?"http://app.example/storage/gimages/large/"+user.getString("image"):
                                                        (account.getPhotoUrl()!= null?account.getPhotoUrl().toString():"");
                                                oldUser.setImage(image);
                                                oldUser.setPhone(user.getString("tel"));
                                                oldUser.setWhatsApp(user.getString("whatsup"));
                                                oldUser.setType(user.getInt("type"));
                                                MyApp.getInstance().localDB.setUser(oldUser);
                                                if (googleApiClient.isConnected()) googleApiClient.clearDefaultAccountAndReconnect();
                                                if (getActivity()!=null){
                                                    getActivity().startActivity(new Intent(getContext(), UserCarsActivity.class));
                                                    getActivity().finish();
                                                }
                                            }else{
                                                // non exist
                                                if (googleApiClient.isConnected()) googleApiClient.clearDefaultAccountAndReconnect();
                                                if (getActivity()!=null){
                                                    Toasty.warning(getActivity(),"البيانات المدخلة غير صحيحة الرجاء التأكد والمحاولة مرة اخرى",Toast.LENGTH_LONG,true).show();
                                                }
                                            }

                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // A second failure shows the error view again.
                                    loadView.showError();
                                }
                            });
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView, so the activity's client no longer holds
        // this fragment after its view is destroyed.
        googleApiClient.unregisterConnectionFailedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting in onStart means the client is connected whenever the fragment is visible,
        // which the sign-in intent and the isConnected checks rely on.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects on every stop, including while the Google sign-in screen covers this
        // fragment; onStart connects it again on return.
        googleApiClient.disconnect();
    }
}
