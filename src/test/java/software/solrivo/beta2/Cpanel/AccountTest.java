/*
 * Tests the account screen against the replacement server that AppCase starts, opening it from the
 * main screen as a visitor would. A successful flow finishes the screen and starts My cars, and
 * then the user stored in MyApp's local database is checked. Failures show as toasts, the error
 * view and a stored user id of 0. ask() posts forms straight to the server so a test can confirm
 * what registration stored there, and Google sign-in is answered by feeding the started request a
 * result carrying the account's extras.
 */
package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.MainActivity;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;

/** The account screen (log in, create an account, Google sign-in) and its rules. */
public class AccountTest extends AppCase {

    /**
     * Toast shown when the server refuses an e-mail and password pair.
     */
    private static final String WRONG_DATA = "البيانات المدخلة غير صحيحة الرجاء التأكد والمحاولة مرة اخرى";

    /** Opens the account screen as a visitor does, from the main screen's cpanel. */
    private CpanelActivity openCpanel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches the account screen through the cpanel button; the assert checks that this click
        // started CpanelActivity.
        main.findViewById(R.id.cpanel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CpanelActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CpanelActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the screen has closed and checks that it opened My cars. */
    private static void awaitUserCars(Activity activity) {
        // Login ends asynchronously, so the test waits for the screen to finish before checking
        // what it started.
        await(activity::isFinishing);
        assertEquals(UserCarsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Posts a form to the replacement server, as the app does, and returns its JSON answer. */
    static JSONObject ask(int port, String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Joins the pairs as a form body, encoding only the values; for example email, a@b,
            // password, x gives email=a%40b&password=x. An odd count of arguments fails on the
            // missing value.
            body.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        // Connects to the server's port directly at /api/ plus the path; setDoOutput makes the
        // request a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole answer a single token, which is parsed as one JSON
            // object.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void logInWithEmailAndPassword() {
        CpanelActivity cpanel = openCpanel();
        type(cpanel, R.id.email, "seller@example.com");
        type(cpanel, R.id.password, "seller123");
        cpanel.findViewById(R.id.login_button).performClick();
        awaitUserCars(cpanel);
        User user = MyApp.getInstance().localDB.getUser();
        assertEquals(1, user.getId());
        assertEquals("أحمد", user.getName());
        assertEquals("seller123", user.getPassword());
        assertEquals("777123456", user.getPhone());
        assertEquals("http://app.example/storage/gimages/large/u1.png", user.getImage());
    }

    @Test
    public void createAccount() throws Exception {
        CpanelActivity cpanel = openCpanel();
        // Switches to the registration form; idling the looper lets the switch finish before the
        // fields are looked up.
        cpanel.findViewById(R.id.cpanel_create).performClick();
        shadowOf(cpanel.getMainLooper()).idle();
        type(cpanel, R.id.user_name, "سالم");
        type(cpanel, R.id.user_email, "salem@example.com");
        type(cpanel, R.id.password1, "secret1");
        type(cpanel, R.id.password2, "secret1");
        cpanel.findViewById(R.id.sgin_in).performClick();
        awaitUserCars(cpanel);
        User user = MyApp.getInstance().localDB.getUser();
        // The seller is user 1, so the new account is user 2 on a fresh server.
        assertEquals(2, user.getId());
        assertEquals("سالم", user.getName());
        // Logging in with the new details on the server proves that registration stored them
        // there; a msg of "1" marks success.
        JSONObject login = ask(server.port(), "user/login", "email", "salem@example.com", "password", "secret1");
        assertEquals("1", login.getString("msg"));
        assertEquals(2, login.getJSONObject("user").getInt("id"));
        assertEquals("سالم", login.getJSONObject("user").getString("name"));
    }

    /** Google's sign-in page answers request 777 with the account in the extras. */
    private static void signInWithGoogle(CpanelActivity cpanel) {
        cpanel.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(cpanel).getNextStartedActivityForResult();
        // Compares only the low 16 bits of the request code, so any higher bits added to it do not
        // affect the check.
        assertEquals(777, started.requestCode & 0xffff);
        shadowOf(cpanel).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("email", "g.user@example.com").putExtra("displayName", "Google User")
                .putExtra("photoUrl", "http://photos.example/g.png"));
    }

    @Test
    public void googleSignInRegistersThenLogsIn() throws Exception {
        CpanelActivity cpanel = openCpanel();
        cpanel.findViewById(R.id.cpanel_create).performClick();
        shadowOf(cpanel.getMainLooper()).idle();
        signInWithGoogle(cpanel);
        awaitUserCars(cpanel);
        // Google accounts are stored with the e-mail as their password.
        JSONObject login = ask(server.port(), "user/login", "email", "g.user@example.com", "password", "g.user@example.com");
        assertEquals("Google User", login.getJSONObject("user").getString("name"));
        // The server's user for this e-mail must be the one now stored locally.
        assertEquals(login.getJSONObject("user").getInt("id"), MyApp.getInstance().localDB.getUser().getId());

        // Storing a blank user, whose id is 0, lets the next openCpanel reach the account screen
        // again; this time Google sign-in starts from the login form.
        MyApp.getInstance().localDB.setUser(new User());
        cpanel = openCpanel();
        signInWithGoogle(cpanel);
        awaitUserCars(cpanel);
        User user = MyApp.getInstance().localDB.getUser();
        // The second sign-in finds the existing account instead of registering again, so the id
        // stays 2.
        assertEquals(2, user.getId());
        assertEquals("g.user@example.com", user.getEmail());
        // The server has no picture of the user, so Google's is kept.
        assertEquals("http://photos.example/g.png", user.getImage());
    }

    @Test
    public void registrationChecksEachField() {
        CpanelActivity cpanel = openCpanel();
        cpanel.findViewById(R.id.cpanel_create).performClick();
        shadowOf(cpanel.getMainLooper()).idle();
        // Each row holds a name, an e-mail, the first and second passwords, and the expected
        // toast, and each row breaks one rule. The toast is read right after the click, so these
        // checks answer without the server.
        String[][] cases = {
                {"", "new@example.com", "secret1", "secret1", "يرجى كتابة اسم المستخدم"},
                {"سالم", "", "secret1", "secret1", "يرجى كتابة الايميل او رقم الهاتف"},
                {"سالم", "new@example.com", "12345", "12345", "إنشيء كلمة سر لا تقل عن 6 أحرف"},
                {"سالم", "new@example.com", "secret1", "secret2", "كلمة المرور غير متطابقة"},
        };
        for (String[] c : cases) {
            type(cpanel, R.id.user_name, c[0]);
            type(cpanel, R.id.user_email, c[1]);
            type(cpanel, R.id.password1, c[2]);
            type(cpanel, R.id.password2, c[3]);
            cpanel.findViewById(R.id.sgin_in).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // An e-mail already registered is refused by the server, and its message is shown.
        type(cpanel, R.id.user_email, "seller@example.com");
        // The last case left the second password mismatched; restoring it leaves only the taken
        // e-mail, so the server's refusal is what shows.
        type(cpanel, R.id.password2, "secret1");
        cpanel.findViewById(R.id.sgin_in).performClick();
        await(() -> "هذا البريد مسجل مسبقاً".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cpanel.isFinishing());
        // Nothing was stored locally, so the user id stays 0.
        assertEquals(0, MyApp.getInstance().localDB.getUser().getId());
    }

    @Test
    public void wrongPasswordIsRefusedAndErrorViewRetries() throws Exception {
        CpanelActivity cpanel = openCpanel();
        type(cpanel, R.id.email, "seller@example.com");
        type(cpanel, R.id.password, "wrong-password");
        cpanel.findViewById(R.id.login_button).performClick();
        await(() -> WRONG_DATA.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, MyApp.getInstance().localDB.getUser().getId());

        // With the server down the error view shows; tapping it once the server is back logs in,
        // also while Google's client is not connected.
        server.stop();
        type(cpanel, R.id.password, "seller123");
        cpanel.findViewById(R.id.login_button).performClick();
        View error = cpanel.findViewById(R.id.load_error);
        // The failed request shows the error view rather than a toast.
        await(() -> error.getVisibility() == View.VISIBLE);
        // A fresh server replaces the stopped one, and restartServer points the proxy at its new
        // port.
        restartServer();
        cpanel.googleApiClient.disconnect();
        // Tapping the error view calls the screen's error callback, which repeats the login with
        // the fields as they stand.
        error.performClick();
        awaitUserCars(cpanel);
        assertEquals(1, MyApp.getInstance().localDB.getUser().getId());
    }
}
