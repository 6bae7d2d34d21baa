/*
 * Checks the About screen's share and contact buttons and the contact form's rules, starting each
 * activity from the intent its predecessor started. A sent form is stored and refills the next
 * form opened; a refused form is not stored, and the screen stays open.
 */
package software.solrivo.beta2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The About screen; the contact form and its required fields. */
public class AboutReportTest extends AppCase {

    @Test
    public void aboutSharesTheAppAndOpensTheContactForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.help).performClick();
        // Builds About from the intent the help button started, so it opens as a user would reach
        // it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        about.findViewById(R.id.about_share).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with the app's store page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=software.solrivo.beta2"));

        about.findViewById(R.id.about_report).performClick();
        assertEquals(ReportActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the contact form from the About screen. */
    private ReportActivity openReport() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_report).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The condition holds at once, so this only idles the main looper, letting posted work
        // such as loading the stored report run.
        await(() -> true); // the stored report, if any, arrives
        return report;
    }

    private static String text(ReportActivity report, int id) {
        return ((EditText) report.findViewById(id)).getText().toString();
    }

    @Test
    public void sentMessageIsStoredAndFillsTheFormNextTime() {
        ReportActivity report = openReport();
        report.name.setText("سالم");
        report.email.setText("salem@example.com");
        report.phone.setText("771000000");
        report.message.setText("التطبيق ممتاز");
        report.findViewById(R.id.Sendbtn).performClick();
        // The screen closes on send; the success toast comes later, so the test waits for it.
        assertTrue(report.isFinishing());
        await(() -> "تم إرسال رسالتك بنجاح شكراً لك".equals(ShadowToast.getTextOfLatestToast()));

        ReportActivity again = openReport();
        assertEquals("سالم", text(again, R.id.name));
        assertEquals("salem@example.com", text(again, R.id.email));
        assertEquals("771000000", text(again, R.id.phone));
        assertEquals("التطبيق ممتاز", text(again, R.id.message));
    }

    @Test
    public void nameAndMessageAreRequiredEmailAndPhoneAreNot() {
        ReportActivity report = openReport();
        report.message.setText("رسالة");
        report.findViewById(R.id.Sendbtn).performClick();
        // Name is empty here, so the form is refused and stays open.
        assertEquals("يجب تعبئة الحقول المطلوبه قبل الحفظ", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        report.name.setText("سالم");
        report.message.setText("");
        // Clears the last toast so the next assertion sees a new one, not the toast left by the
        // first refusal.
        ShadowToast.reset();
        report.findViewById(R.id.Sendbtn).performClick();
        assertEquals("يجب تعبئة الحقول المطلوبه قبل الحفظ", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // Nothing was stored: a new form opens empty.
        assertEquals("", text(openReport(), R.id.name));

        // Both required fields are now set while e-mail and phone stay empty, so the send goes
        // through and the name is stored.
        report.message.setText("رسالة");
        report.findViewById(R.id.Sendbtn).performClick();
        assertTrue(report.isFinishing());
        assertEquals("سالم", text(openReport(), R.id.name));
    }
}
