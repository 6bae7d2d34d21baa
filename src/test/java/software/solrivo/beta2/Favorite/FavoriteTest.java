/*
 * Tests favourite a car from its card on the home screen and find it listed on the favourites
 * screen. Opening it there leads to the details screen, where the heart shows it as a favourite
 * and a tap removes it. Pausing and resuming the favourites screen reads the list again, which is
 * now empty and shows the no-items view. The favourite state is read straight from the app's
 * favourites database after each toggle.
 */
package software.solrivo.beta2.Favorite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.Cars.CarsDetailsActivity;
import software.solrivo.beta2.Cars.CarsDetailsTest;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;

/** Favourites toggled on a card and on the details screen, listed on the favourites screen. */
public class FavoriteTest extends AppCase {

    @Test
    public void favouriteFromCardIsListedAndOpensDetailsWhereItIsRemoved() throws Exception {
        View card = CarsDetailsTest.card(2); // car 3
        card.findViewById(R.id.add_favorite).performClick();
        // The card's button writes to the favourites database at once.
        assertTrue(MyApp.getInstance().favoriteDB.isFavorite(3));

        // The card is hosted in the home screen, whose favourites button starts FavoriteActivity.
        Activity main = (Activity) card.getContext();
        main.findViewById(R.id.all_favorite).performClick();
        ActivityController<FavoriteActivity> favorites =
                Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = favorites.get().findViewById(R.id.recyclerView);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Only car 3 was added, so the list has exactly one row and the no-items view is hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, favorites.get().findViewById(R.id.no_items).getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("باترول 2019 وكالة", ((TextView) row.findViewById(R.id.car_name)).getText().toString());

        row.performClick();
        Intent started = shadowOf(favorites.get()).getNextStartedActivity();
        CarsDetailsActivity details = Robolectric.buildActivity(CarsDetailsActivity.class, started).setup().get();
        // the stored seller is greeted in the WhatsApp chat
        assertTrue(CarsDetailsTest.whatsAppChat(details).getData().getQueryParameter("text").startsWith("مرحباً أحمد "));
        ImageView heart = details.findViewById(R.id.all_favorite);
        // The filled heart drawable marks a favourite; the tap swaps it for the outline and
        // removes car 3.
        assertEquals(R.drawable.ic_favorite_all, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertFalse(MyApp.getInstance().favoriteDB.isFavorite(3));
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // Back on the favourites screen the list is read again: now empty.
        favorites.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favorites.get().findViewById(R.id.no_items).getVisibility());
    }
}
