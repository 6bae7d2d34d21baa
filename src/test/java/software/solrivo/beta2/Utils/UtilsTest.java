/*
 * Tests Utils helpers. They cover the card price for the currency stored in the app's LocalDB, the
 * age wording of a timestamp string, the empty-text and integer rules, and the labels for oil,
 * status and transmission codes. ago() builds a timestamp string the given number of seconds in
 * the past.
 */
package software.solrivo.beta2.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.MyApp;

public class UtilsTest extends AppCase {

    /** The card price follows the chosen currency, grouped the US way, with its spaced label. */
    @Test
    public void priceFollowsTheChosenCurrency() {
        CarsItem car = new CarsItem();
        car.setYER(9000000);
        car.setUSD(15000);
        car.setSAR(56250);
        // getPrice reads the currency from this shared settings object, so each setCurrency below
        // changes which price field it shows.
        LocalDB settings = MyApp.getInstance().localDB;
        settings.setCurrency(0);
        // Code 0 shows the YER field, code 1 USD and code 2 SAR. Each number is grouped with
        // commas and followed by its label and a trailing space.
        assertEquals("9,000,000 ريال يمني ", Utils.getPrice(car));
        settings.setCurrency(1);
        assertEquals("15,000 دولار امريكي ", Utils.getPrice(car));
        settings.setCurrency(2);
        assertEquals("56,250 ريال سعودي ", Utils.getPrice(car));
        settings.setCurrency(3);
        // An unknown currency code gives an empty price and an empty label.
        assertEquals("", Utils.getPrice(car));
        assertEquals("", Utils.getCurrency(3));
    }

    /** Ages count seconds, minutes, hours, then days, with the wording for counts under 11. */
    @Test
    public void dateReadsAsItsAge() {
        // For seconds only the ending is checked. The wording differs between 5 and 40 seconds,
        // since counts under 11 use their own word.
        assertTrue(Utils.formatToYesterdayOrToday(ago(5)).endsWith(" ثوان "));
        assertTrue(Utils.formatToYesterdayOrToday(ago(40)).endsWith(" ثانية "));
        // ago() drops milliseconds, so the parsed time can lie up to a second later than intended.
        // The extra 2 seconds keep 302 seconds from reading as 4 minutes.
        assertEquals("قبل 5 دقائق ", Utils.formatToYesterdayOrToday(ago(5 * 60 + 2)));
        assertEquals("قبل 30 دقيقة ", Utils.formatToYesterdayOrToday(ago(30 * 60 + 2)));
        // Ninety minutes reads as 1 hour, so hours are truncated, and a count of 1 takes the
        // under-11 wording.
        assertEquals("قبل 1 ساعات ", Utils.formatToYesterdayOrToday(ago(90 * 60)));
        assertEquals("قبل 15 ساعة ", Utils.formatToYesterdayOrToday(ago(15 * 3600 + 2)));
        // Thirty hours gets the yesterday wording instead of a count.
        assertEquals("امس", Utils.formatToYesterdayOrToday(ago(30 * 3600)));
        assertEquals("قبل 5 ايام ", Utils.formatToYesterdayOrToday(ago(5 * 86400 + 2)));
        assertEquals("قبل 20 يوم ", Utils.formatToYesterdayOrToday(ago(20 * 86400 + 2)));
        // Text that is not a timestamp, and null, both give an empty string.
        assertEquals("", Utils.formatToYesterdayOrToday("yesterday"));
        assertEquals("", Utils.formatToYesterdayOrToday(null));
    }

    @Test
    public void textAndNumberRules() {
        assertFalse(Utils.notEmpty(null));
        assertFalse(Utils.notEmpty(""));
        assertFalse(Utils.notEmpty("null")); // the server's null arrives as text
        assertTrue(Utils.notEmpty("0"));
        assertEquals(25000, Utils.Str2Int("25000"));
        // Grouped digits, a value past the int range and null all come back as 0 instead of
        // throwing.
        assertEquals(0, Utils.Str2Int("25,000"));
        assertEquals(0, Utils.Str2Int("99999999999"));
        assertEquals(0, Utils.Str2Int(null));
    }

    /** The labels of the byte options; 50 is "all", unknown codes show nothing. */
    @Test
    public void optionLabels() {
        // Code 50 is the "all" entry that the status filter also returns in PickersTest.
        assertEquals("الكل", Utils.getCarOil(50));
        assertEquals("بترول/غاز", Utils.getCarOil(3));
        assertEquals("", Utils.getCarOil(4));
        assertEquals("جديد", Utils.getCarStatus(1));
        assertEquals("", Utils.getCarStatus(2));
        assertEquals("يدوي/عادي", Utils.getCarTransimation(0));
        assertEquals("", Utils.getCarTransimation(2));
    }

    private static String ago(long seconds) {
        // Locale.US keeps the digits ASCII in the same pattern as the DATES strings in
        // ParsingTest.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - seconds * 1000));
    }
}
