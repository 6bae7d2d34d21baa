package software.solrivo.beta2.Cars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.Cars.Zoom.Activity.ZoomActiviy;
import software.solrivo.beta2.MainActivity;
import software.solrivo.beta2.R;

/**
 * The details screen of a car opened from its card on the main list; its images full
 * screen with pinch zoom and drag.
 */
public class CarsDetailsTest extends AppCase {

    /** Opens the main list and returns the card at the adapter position (2 is the newest car). */
    public static View card(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cars = main.findViewById(R.id.cars_recyclerView);
        await(() -> cars.findViewHolderForAdapterPosition(position) != null);
        return cars.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the card and opens the details screen with the intent that the tap started. */
    public static CarsDetailsActivity openDetails(View card) {
        card.performClick();
        Intent started = shadowOf((Activity) card.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(CarsDetailsActivity.class, started).setup().get();
    }

    private static String text(CarsDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheCarAndContactTheSeller() throws Exception {
        // Car 3 (newest): Patrol, new, 220,000 SAR, no kilometers, 8 pistons, a cover and one image.
        CarsDetailsActivity details = openDetails(card(2));
        assertEquals("باترول 2019 وكالة", text(details, R.id.car_name));
        assertEquals("220,000 ريال سعودي ", text(details, R.id.car_price));
        assertEquals("تعز", text(details, R.id.car_location));
        assertEquals("جديد", text(details, R.id.car_status));
        assertEquals("نيسان", text(details, R.id.car_brand));
        assertEquals("باترول", text(details, R.id.car_model));
        assertEquals("اوتوماتيك", text(details, R.id.car_transimation));
        assertEquals("2019", text(details, R.id.car_year));
        assertEquals("بترول", text(details, R.id.car_oil));
        assertEquals("أسود", text(details, R.id.car_color));
        assertEquals("غير محدد", text(details, R.id.car_kilometer));
        assertEquals("8 بستون", text(details, R.id.car_piston));
        assertEquals("جديد لم يستخدم", text(details, R.id.car_struct));

        // The pager holds the cover and the image; the arrows show only where a page lies beyond.
        ViewPager pager = details.findViewById(R.id.pager);
        View next = details.findViewById(R.id.next), previous = details.findViewById(R.id.previous);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(0, pager.getCurrentItem());

        details.findViewById(R.id.ads_phone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:777123456", dial.getData().toString());

        // Without WhatsApp installed the user is told to install it.
        details.findViewById(R.id.ads_whats_app).performClick();
        assertEquals("قم بتحميل تطبيق الواتس اب اولاً", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // With it, its chat with the seller opens, greeting him and naming the car.
        Intent chat = whatsAppChat(details);
        assertTrue(chat.getData().toString().startsWith("https://api.whatsapp.com/send?phone=+967777123456&text="));
        assertTrue(chat.getData().getQueryParameter("text").startsWith("مرحباً أحمد وجدت اعلانك باترول 2019 وكالة"));
    }

    /** Installs WhatsApp, taps the details screen's WhatsApp button and returns the chat it opens. */
    public static Intent whatsAppChat(CarsDetailsActivity details) throws Exception {
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        details.findViewById(R.id.ads_whats_app).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        return chat;
    }

    @Test
    public void imageOpensFullScreenWithPinchZoomAndDrag() {
        CarsDetailsActivity details = openDetails(card(2));
        ViewPager pager = details.findViewById(R.id.pager);
        // Pages are added at index 0, so the first page is the last child.
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(0, started.getIntExtra("position", -1));
        ZoomActiviy zoom = Robolectric.buildActivity(ZoomActiviy.class, started).setup().get();
        assertEquals("1/2", ((TextView) zoom.findViewById(R.id.full_image_indicator)).getText().toString());

        View page = ((ViewPager) zoom.findViewById(R.id.pager)).getChildAt(0);
        ImageView image = page.findViewById(R.id.image);
        await(() -> page.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
        float before = values(image)[Matrix.MSCALE_X];

        // Two fingers spread apart from 200 to 300 px: the image grows (the detector starts once
        // the span has passed its slop).
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x - 100, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 100, y, x + 100, y));
        for (int d = 110; d <= 150; d += 10) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - d, y, x + d, y));
        }
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 150, y, x + 150, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 150, y));
        float zoomed = values(image)[Matrix.MSCALE_X];
        assertTrue(zoomed > before * 1.2f);

        // One finger drags the zoomed image 30 px to the left.
        float left = values(image)[Matrix.MTRANS_X];
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 30, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 30, y));
        assertEquals(left - 30, values(image)[Matrix.MTRANS_X], 0.01f);
        assertEquals(zoomed, values(image)[Matrix.MSCALE_X], 0.001f);
    }

    private static float[] values(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    private long time = 1000;

    /** A touch-screen event with one finger per (x, y) pair. */
    private MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        time += 20;
        return MotionEvent.obtain(1000, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
