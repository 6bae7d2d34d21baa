/*
 * Shows the logged-in user's cars in a two-column grid and lets the user view, edit, delete or add
 * cars, or log out. The list comes from GetAPI using the user id in the local database, is parsed
 * by CarsJsonParsing and wrapped in a new UserCarsAdapter whose four click callbacks point back at
 * this activity. The same fetch runs on start, on retry from the error view, when MyApp reports a
 * finished upload, and when an add or edit screen returns RESULT_OK. Deletion asks for
 * confirmation, then removes the row locally instead of refetching.
 */
package software.solrivo.beta2.Cpanel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import es.dmoral.toasty.Toasty;

import org.json.JSONException;
import org.json.JSONObject;

import software.solrivo.beta2.API.CallBack.onUploadComplete;
import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.Cars.CarsDetailsActivity;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.CarsJsonParsing;
import software.solrivo.beta2.Cpanel.Adapter.UserCarsAdapter;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.LoadView;
import software.solrivo.beta2.Utils.Utils;

public class UserCarsActivity extends AppCompatActivity implements
        UserCarsAdapter.OnItemsViewClickListener,
        UserCarsAdapter.OnItemsDeleteClickListener,
        UserCarsAdapter.OnItemsEditClickListener ,UserCarsAdapter.OnOfflineItemsEditClickListener, onUploadComplete {
    /**
     * Request code shared by the add, edit and offline-edit screens, so a successful return from
     * any of them triggers the same reload in onActivityResult.
     */
    private static final int adCar = 2790;
    UserCarsAdapter userCarsAdapter;

    private GetAPI getAPI;
    LoadView loadView;
    RecyclerView recyclerView;
    TextView noItemView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cars);
        LinearLayout addCar =  findViewById(R.id.add_car);
        LinearLayout cpanelBack =  findViewById(R.id.cpanel_back);
        LinearLayout logout =  findViewById(R.id.logout);
        getAPI = new GetAPI(this);
        // Registers this activity on the app singleton, so onComplete fires here and reloads the
        // list; onDestroy drops it.
        MyApp.getInstance().setOnUploadComplete(this);
        recyclerView = findViewById(R.id.user_cars_recyclerview);
        loadView = findViewById(R.id.load_view);
        noItemView=findViewById(R.id.text_no_item);
        addCar.setOnClickListener((view)->startActivityForResult(new Intent(this,AddCarActivity.class),adCar));
        cpanelBack.setOnClickListener((view)->finish());

        logout.setOnClickListener((view)->{
            // Logging out stores the current user back with id 0 rather than removing it, then
            // closes the screen.
            MyApp.getInstance().localDB.setUser(MyApp.getInstance().localDB.getUser().setId(0));
            finish();
        });
        findViewById(R.id.edit_user).setOnClickListener((view)->{
            startActivity(new Intent(this,EditUserActivity.class));
        });

        // Retry handler registered on the load view's error view: it repeats the fetch and
        // rebuilds the grid layout manager.
        loadView.setOnErrorViewClickListener(()->{
            loadView.showLoad();
            GridLayoutManager layoutManager = new GridLayoutManager(this,2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Each fetch builds a fresh adapter from the parsed response instead of updating the
            // old one, so positions and callbacks match the latest server list.
            getAPI.GetCarsUser(MyApp.getInstance().localDB.getUser().getId(), new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                    userCarsAdapter = new UserCarsAdapter(UserCarsActivity.this, CarsJsonParsing.CarsParsing(response))
                            .setItemsViewClickListener(UserCarsActivity.this)
                            .setOnItemsDeleteClickListener(UserCarsActivity.this)
                            .setOnItemsEditClickListener(UserCarsActivity.this)
                            .setOnOfflineItemsEditClickListener(UserCarsActivity.this);
                    recyclerView.setAdapter(userCarsAdapter);
                    // The empty-state text is only ever switched on here; onCreate, onComplete and
                    // onActivityResult hide it before fetching, so a non-empty reload after an
                    // empty one hides it again.
                    if (userCarsAdapter.getItemCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                    }
                    loadView.hide();
                }

                @Override
                public void onError(ANError anError) {
                    // On failure the load view shows its error state, whose click runs the retry
                    // handler above.
                    loadView.showError();

                }
            });
        });

        findViewById(R.id.add_car_large).setOnClickListener((view)->startActivityForResult(new Intent(this,AddCarActivity.class),adCar));

        // Listeners are registered before this first fetch so the buttons already work while the
        // list loads.
        loadView.show();
        noItemView.setVisibility(View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        getAPI.GetCarsUser(MyApp.getInstance().localDB.getUser().getId(), new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                userCarsAdapter = new UserCarsAdapter(UserCarsActivity.this, CarsJsonParsing.CarsParsing(response))
                        .setItemsViewClickListener(UserCarsActivity.this)
                        .setOnItemsDeleteClickListener(UserCarsActivity.this)
                        .setOnItemsEditClickListener(UserCarsActivity.this)
                        .setOnOfflineItemsEditClickListener(UserCarsActivity.this);
                recyclerView.setAdapter(userCarsAdapter);
                if (userCarsAdapter.getItemCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                }
                loadView.hide();
            }

            @Override
            public void onError(ANError anError) {
                loadView.showError();

            }
        });

    }

    @Override
    public void onItemsViewClickListener(CarsItem item) {
        // Opens the detail screen with the car and an "offline" extra that is always true from
        // this screen.
        startActivity(new Intent(this, CarsDetailsActivity.class).putExtra("car",item).putExtra("offline",true));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the MyApp singleton so onComplete is no longer called on this destroyed
        // activity.
        MyApp.getInstance().removeOnUploadComplete(this);
    }

    @Override
    public void onItemsDeleteClickListener(CarsItem item, int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("حذف الاعلان");
        builder.setMessage(String.format("هل انت متأكد من حذف اعلان %s ؟",item.getName()));
        // The delete request is sent only from the positive button; position is the one captured
        // when the delete click arrived.
        builder.setPositiveButton("نعم", (dialog, which) -> getAPI.DeleteCarUser(item.getId(), new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's "msg" field is shown as is; if it is missing, getString throws
                    // and the row is not removed from the adapter.
                    Toasty.info(getApplicationContext(),response.getString("msg"),Toast.LENGTH_LONG).show();
                    if (userCarsAdapter.removeItem(position) && userCarsAdapter.getItemCount()<=0){
                        noItemView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // A 500 status gets a generic error toast and code 0 with a message gets the
                // connectivity toast; any other error shows nothing.
                if (anError.getErrorCode() == 500){
                    Toasty.error(getApplicationContext(),"حدث خطاء غير متوقع يرجى المحاولة مرة اخرى",Toast.LENGTH_LONG).show();
                }else if (Utils.notEmpty(anError.getMessage()) && anError.getErrorCode()==0){
                    Toasty.error(getApplicationContext(),"تأكد من اتصالك بالانترنت",Toast.LENGTH_LONG).show();
                }
            }
        }));
        builder.setNegativeButton("الغاء", (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }

    @Override
    public void onItemsEditClickListener(CarsItem item) {
        // Uses the shared request code so the list reloads when the editor returns RESULT_OK.
        startActivityForResult(new Intent(this,EditCarActivity.class).putExtra("carsItem",item),adCar);
    }

    @Override
    public void onComplete() {
        loadView.show();
        noItemView.setVisibility(View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        getAPI.GetCarsUser(MyApp.getInstance().localDB.getUser().getId(), new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                userCarsAdapter = new UserCarsAdapter(UserCarsActivity.this, CarsJsonParsing.CarsParsing(response))
                        .setItemsViewClickListener(UserCarsActivity.this)
                        .setOnItemsDeleteClickListener(UserCarsActivity.this)
                        .setOnItemsEditClickListener(UserCarsActivity.this)
                        .setOnOfflineItemsEditClickListener(UserCarsActivity.this);
                recyclerView.setAdapter(userCarsAdapter);
                if (userCarsAdapter.getItemCount() <= 0) {
                    noItemView.setVisibility(View.VISIBLE);
                }
                loadView.hide();
            }

            @Override
            public void onError(ANError anError) {
                loadView.showError();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: cancelled results and other request codes leave the current list
        // untouched.
        if (resultCode == RESULT_OK && requestCode == adCar){
            loadView.show();
            noItemView.setVisibility(View.GONE);
            GridLayoutManager layoutManager = new GridLayoutManager(this,2);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            getAPI.GetCarsUser(MyApp.getInstance().localDB.getUser().getId(), new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                    userCarsAdapter = new UserCarsAdapter(UserCarsActivity.this, CarsJsonParsing.CarsParsing(response))
                            .setItemsViewClickListener(UserCarsActivity.this)
                            .setOnItemsDeleteClickListener(UserCarsActivity.this)
                            .setOnItemsEditClickListener(UserCarsActivity.this)
                            .setOnOfflineItemsEditClickListener(UserCarsActivity.this);
                    recyclerView.setAdapter(userCarsAdapter);
                    if (userCarsAdapter.getItemCount() <= 0) {
                        noItemView.setVisibility(View.VISIBLE);
                    }
                    loadView.hide();
                }

                @Override
                public void onError(ANError anError) {
                    loadView.showError();

                }
            });
        }
    }

    @Override
    public void onOfflineItemsEditClickListener(CarsItem item) {
        // Offline cars open their own editor but share the reload path through adCar.
        startActivityForResult(new Intent(this,EditOfflineCarActivity.class).putExtra("carsItem",item),adCar);
    }
}
