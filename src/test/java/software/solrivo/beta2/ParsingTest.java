/*
 * Checks that the JSON parsers turn the "data" array of a response into lists of brands, models,
 * colours, body types and cars, and what each one does with a malformed entry. The brand, model,
 * colour and body-type parsers are expected to stop at the bad entry. The car parser skips the bad
 * car and goes on. Inputs are built as text: data() wraps object strings into {"data":[...]}, and
 * car() builds a complete car object with extra keys appended.
 */
package software.solrivo.beta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Brands.BrandsJsonParsing;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.CarsJsonParsing;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Colors.ColorsJsonParsing;
import software.solrivo.beta2.Model.ModelsJsonParsing;
import software.solrivo.beta2.Struct.StructsJsonParsing;

public class ParsingTest extends AppCase {

    /**
     * This timestamp pair is spliced into every well-formed entry, so the only entries that lack
     * these keys are the ones meant to be bad.
     */
    private static final String DATES = "\"created_at\":\"2019-01-01 00:00:00\",\"updated_at\":\"2019-01-02 00:00:00\"";

    /** Brands, models, colours and body types stop at a bad entry and keep the ones read before it. */
    @Test
    public void listParsersKeepTheEntriesBeforeABadOne() throws Exception {
        // String.format fills %d with the id. The middle entry has no icon, order_by or dates, so
        // the list ends there and entry 3 is lost even though it is well-formed.
        String brand = "{\"id\":%d,\"name\":\"b\",\"icon\":\"b.png\",\"order_by\":5," + DATES + "}";
        ArrayList<Brands> brands = BrandsJsonParsing.BrandsParsing(data(
                String.format(brand, 1), "{\"id\":2,\"name\":\"no icon\"}", String.format(brand, 3)));
        assertEquals(1, brands.size());
        // The bare icon file name is expected to come back joined to the brand storage prefix, and
        // order_by 5 is expected as the sort value.
        assertEquals("http://media.example/storage/brand/b.png", brands.get(0).getImage());
        assertEquals(5, brands.get(0).getSort());

        String model = "{\"id\":%d,\"brand_id\":1,\"name\":\"m\"," + DATES + "}";
        // Here the bad entry has a non-numeric id ("x"), so only model 1 is read.
        assertEquals(1, ModelsJsonParsing.ModelsParsing(data(
                String.format(model, 1), "{\"id\":\"x\",\"brand_id\":1}", String.format(model, 3))).size());
        String color = "{\"id\":%d,\"code\":\"#FFFFFF\",\"name\":\"c\"," + DATES + "}";
        // The bad colour comes last, so both entries before it are kept.
        assertEquals(2, ColorsJsonParsing.ColorsParsing(data(
                String.format(color, 1), String.format(color, 2), "{\"id\":3,\"name\":\"no code\"}")).size());
        String struct = "{\"id\":%d,\"icon\":\"s.png\",\"name\":\"s\"," + DATES + "}";
        // The second element is a bare number rather than an object.
        assertEquals(1, StructsJsonParsing.StructsParsing(data(String.format(struct, 1), "7")).size());

        // No data array, or data that is not an array: an empty list.
        assertEquals(0, BrandsJsonParsing.BrandsParsing(new JSONObject()).size());
        // Here "data" is an object, not an array.
        assertEquals(0, ModelsJsonParsing.ModelsParsing(new JSONObject("{\"data\":{}}")).size());
        assertEquals(0, ColorsJsonParsing.ColorsParsing(new JSONObject("{\"data\":[]}")).size());
        assertEquals(0, StructsJsonParsing.StructsParsing(new JSONObject("{\"data\":null}")).size());
    }

    /** A bad car is skipped but the rest are kept; optional keys may be missing. */
    @Test
    public void carsParserSkipsABadCar() throws Exception {
        // The extras set all three prices and the "boston" key, which is read as the piston count.
        // They also add a cover id, two images where the second has only an id, and a user object.
        String withExtras = car(1, ",\"USD\":15000,\"SR\":56250,\"YER\":9000000,\"boston\":4,\"confirm\":1,"
                + "\"cover_image_id\":7,\"images\":[{\"id\":8,\"p_id\":1,\"name\":\"a.jpg\"},{\"id\":9}],"
                + "\"user\":{\"id\":1,\"name\":\"u\",\"tel\":\"777\"}");
        ArrayList<CarsItem> cars = CarsJsonParsing.CarsParsing(data(
                withExtras, car(2, ",\"kilomters\":\"far\""), car(3, ",\"user\":5,\"confirm\":2")));
        // Ids 1 and 3 are read, so the parser skipped car 2 and carried on, unlike the list
        // parsers above.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(cars.get(0).getId(), cars.get(1).getId()));

        CarsItem first = cars.get(0);
        // The "SR" key is read through getSAR and "boston" through getPiston.
        assertEquals(Arrays.asList(15000, 56250, 9000000, 4), Arrays.asList(first.getUSD(), first.getSAR(), first.getYER(), first.getPiston()));
        // The kilometre text "12500.5" is read as a number, and the delta of 0 requires an exact
        // match.
        assertEquals(12500.5, first.getKilometers(), 0);
        assertTrue(first.isConfirm());
        assertEquals("777", first.getUser().getPhone());
        // The cover leads the gallery as the main image; a bad image entry ends the gallery.
        ArrayList<Gimages> gallery = first.getImages();
        assertEquals(2, gallery.size());
        // Cover id 7 comes first and is flagged main. Image 8 follows. Image 9 lacks p_id and
        // name, so the gallery ends before it.
        assertEquals(Arrays.asList(7, true, 8, false), Arrays.asList(gallery.get(0).getId(), gallery.get(0).isMain(),
                gallery.get(1).getId(), gallery.get(1).isMain()));
        // The cover_image file name is expected under the large gallery storage path.
        assertEquals("http://cars.example/storage/gimages/large/cover.jpg", gallery.get(0).getName());

        CarsItem last = cars.get(1);
        // A car with no price keys keeps the default 0.
        assertEquals(0, last.getUSD());
        assertTrue(!last.isConfirm());
        assertNull(last.getUser()); // a user that is not an object is dropped, the car kept
        // Car 3 has no cover_image_id and no images, so its gallery stays null rather than
        // becoming an empty list.
        assertNull(last.getImages());

        // A response with no "data" key gives an empty list.
        assertEquals(0, CarsJsonParsing.CarsParsing(new JSONObject()).size());
    }

    /** A single car missing a key comes back with the fields read before it. */
    @Test
    public void carParserReturnsWhatItRead() throws Exception {
        // The single-car parser reads "data" as one object, not as an array.
        CarsItem car = CarsJsonParsing.CarParsing(new JSONObject("{\"data\":{\"id\":4,\"name\":\"n\"}}"));
        assertEquals(4, car.getId());
        assertEquals("n", car.getName());
        // "year" is missing, so the fields after it stay unset while id and name keep their
        // values.
        assertNull(car.getYear());
        // Even with no "data" key, a car object comes back, with id 0, not null.
        assertEquals(0, CarsJsonParsing.CarParsing(new JSONObject()).getId());
    }

    /**
     * The entries are joined with commas into one JSON array text, so each entry must be valid
     * JSON on its own.
     */
    private static JSONObject data(String... entries) throws Exception {
        return new JSONObject().put("data", new JSONArray("[" + String.join(",", entries) + "]"));
    }

    /** A car with every required key; the extra keys come last and override them. */
    private static String car(int id, String extra) {
        // `extra` is placed after DATES and before the closing brace, so it must start with a
        // comma, or be empty.
        return "{\"id\":" + id + ",\"name\":\"c\",\"year\":\"2015\",\"kilomters\":\"12500.5\","
                + "\"transimation\":1,\"cover_image\":\"cover.jpg\",\"body\":\"\",\"price\":15000,\"status\":0,"
                + "\"brand_id\":1,\"model_id\":10,\"city_id\":1,\"color_id\":1,\"user_id\":1,\"phone\":\"7\","
                + "\"whatsup\":\"7\",\"oil_type\":2," + DATES + extra + "}";
    }
}
