/*
 * Tests run the My cars screen against the test server for a seller set as the current user. One
 * test opens it from the home screen's cpanel button and checks that the offline draft and the
 * server cars are listed with their status tags. It then deletes a server car, logs out, and
 * checks that a late upload notification does not reload the closed screen. The other test checks
 * the error view and its retry, and the empty-list message.
 */
package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.MainActivity;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;

/** My cars lists the server's cars and the offline drafts, deletes a car, logs out. */
public class UserCarsTest extends AppCase {

    /**
     * Stores a user with this id in the local database as the signed-in seller; an id that owns no
     * cars gives an empty list.
     */
    private static void signIn(int id) {
        MyApp.getInstance().localDB.setUser(new User(id, "أحمد", "seller@example.com", "seller123", null, "777123456", "777123456", 0));
    }

    /** The name shown on each row, each row bound as the list binds it. */
    private static ArrayList<String> names(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // A row with an upload button is a draft, and a server row with a visible status view
            // is unconfirmed. For example, an unconfirmed car is read as "سيراتو 2016 قير عادي
            // (unconfirmed)" and a confirmed one as its bare name.
            String status = holder.itemView.findViewById(R.id.offline_upload) != null ? "draft"
                    : holder.itemView.findViewById(R.id.car_status).getVisibility() == View.VISIBLE ? "unconfirmed" : "";
            names.add(((TextView) holder.itemView.findViewById(R.id.car_name)).getText() + (status.isEmpty() ? "" : " (" + status + ")"));
        }
        return names;
    }

    @Test
    public void listsCarsAndDraftsDeletesACarAndLogsOut() throws Exception {
        signIn(1);
        // The draft has an empty image list and is stored before the screen opens, so it is in the
        // first load.
        CarsItem draft = new CarsItem();
        draft.setName("مسودة كامري");
        draft.setImages(new ArrayList<>());
        new OfflineDB(MyApp.getInstance()).saveCar(draft);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cpanel).performClick();
        // Robolectric only records the start, so the recorded intent is checked and then used to
        // build the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCarsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UserCarsActivity> screen = Robolectric.buildActivity(UserCarsActivity.class, intent).setup();
        UserCarsActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.user_cars_recyclerview);
        await(() -> list.getAdapter() != null);
        ArrayList<String> names = names(list);
        // One draft and four server cars, with the draft first.
        assertEquals(5, names.size());
        assertEquals("مسودة كامري (draft)", names.get(0));
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        String date = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.car_date)).getText().toString();
        // The draft's date reads as a few seconds ago, measured from when its row was bound.
        assertTrue(date, date.matches("قبل \\d+ ثوان ")); // the draft shows the moment it was bound
        assertTrue(names.contains("سيراتو 2016 قير عادي (unconfirmed)"));
        assertTrue(names.contains("هايلكس غمارتين نظيف"));

        // Delete the first server car, confirming the dialog.
        String deleted = names.get(1);
        // The click has to reach a holder the list has laid out, so the test waits until position
        // 1 has one.
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.car_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "تم حذف الاعلان بنجاح".equals(ShadowToast.getTextOfLatestToast()));
        // One row fewer: five became four, and the deleted name is gone from both the list and the
        // server.
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(names(list).contains(deleted));
        // The server's own answer for user 1 now lists three cars.
        JSONArray mine = AccountTest.ask(server.port(), "user", "id", "1").getJSONArray("data");
        assertEquals(3, mine.length());
        assertFalse(mine.toString().contains(deleted));

        activity.findViewById(R.id.logout).performClick();
        // Logout sets the stored user to id 0 and finishes the screen.
        assertEquals(0, MyApp.getInstance().localDB.getUser().getId());
        assertTrue(activity.isFinishing());
        // once closed, an upload that finishes no longer reloads it
        screen.pause().stop().destroy();
        // A completed progress of 100 is sent after destroy; the load view staying GONE shows that
        // no reload started.
        MyApp.getInstance().updateNotificationBar(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.load_view).getVisibility());
    }

    @Test
    public void errorViewRetriesAndAnEmptyListSaysSo() throws Exception {
        signIn(7); // a user with no cars
        // With the server stopped, the first load fails and shows the error view.
        server.stop();
        UserCarsActivity activity = Robolectric.buildActivity(UserCarsActivity.class).setup().get();
        View error = activity.findViewById(R.id.load_error);
        View noItems = activity.findViewById(R.id.text_no_item);
        await(() -> error.getVisibility() == View.VISIBLE);
        // A failed load shows only the error view, not the empty-list message.
        assertEquals(View.GONE, noItems.getVisibility());
        restartServer();
        // The retry runs against the restarted server, and user 7 has no cars, so the empty-list
        // message appears.
        error.performClick();
        await(() -> noItems.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.load_view).getVisibility());
    }
}
