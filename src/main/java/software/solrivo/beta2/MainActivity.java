/*
 * Shows the main car listing screen: a horizontal brand strip above a two-column grid of cars,
 * both built once startup data has loaded from the API. Every listing request goes through
 * getAPI.GetCarsFilter with the shared filterItem. Brand clicks, search and the results of the
 * city, filter and currency screens all change that filter. Each fresh query replaces the grid
 * adapter with a new CarsAdapterView, while scrolling near the end appends further pages to the
 * current adapter, gated by the shouldLoad flag. When the window attaches, remote config decides
 * whether to block this build or offer an update.
 */
package software.solrivo.beta2;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import software.solrivo.beta2.API.CallBack.CallBack;
import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.Brands.Adapter.BrandsAdapterView;
import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Cars.Adapter.CarsAdapterView;
import software.solrivo.beta2.Cars.CarsDetailsActivity;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.CarsJsonParsing;
import software.solrivo.beta2.Citys.CitysDB;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Cpanel.CpanelActivity;
import software.solrivo.beta2.Cpanel.UserCarsActivity;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Favorite.FavoriteActivity;
import software.solrivo.beta2.Filter.FilterActivity;
import software.solrivo.beta2.Filter.FilterItem;
import software.solrivo.beta2.Utils.CircleTransform;
import software.solrivo.beta2.Utils.HidingScrollListener;
import software.solrivo.beta2.Utils.LoadView;
import software.solrivo.beta2.Utils.SearchView;
import software.solrivo.beta2.Utils.Utils;

public class MainActivity extends AppCompatActivity implements CarsAdapterView.OnItemsViewClickListener, BrandsAdapterView.OnItemsViewClickListener {
    /**
     * recyclerView is the two-column cars grid; brandRecycler is the horizontal brand strip filled
     * after startup data loads.
     */
    RecyclerView recyclerView, brandRecycler;
    /**
     * Shared criteria sent with every cars request. It is replaced wholesale when FilterActivity
     * returns, so every request reads the field at call time rather than keeping a local copy.
     */
    FilterItem filterItem;
    TextView noItems;
    /**
     * Gates paging: onScroll asks for a page only while this is true and clears it before the
     * request, so scrolling starts at most one page request at a time.
     */
    private boolean shouldLoad = true;
    /**
     * header slides off screen while scrolling down; loadMore is the footer shown while a further
     * page loads.
     */
    private LinearLayout header, loadMore;
    LoadView loadView;
    private TextView sortCity;
    private TextView sortCurrency;
    BrandsAdapterView brandsAdapterView;
    /**
     * Request code for CurrencyListActivity. The city and filter screens use 999 and 1001, so the
     * three codes must stay distinct for onActivityResult to tell them apart.
     */
    private final int selectCurrency = 3424;
    private ImageView cpanel;
    /**
     * Local city table, used to turn the filter's city id into the label shown on sortCity.
     */
    private CitysDB citysDB;
    BrandDB brandDB;
    private SearchView searchView;
    GetAPI getAPI;
    /**
     * Read here after a fetch has been activated, and read again by VersionChecker for
     * app_version.
     */
    private FirebaseRemoteConfig RemoteConfig = FirebaseRemoteConfig.getInstance();

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar; the activity is left only when search is already
        // closed.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Config settings and defaults are applied on every attach. The defaults supply values
        // when nothing has been fetched, so the parseInt calls on stop_beta and app_version still
        // get numbers.
        RemoteConfig.setConfigSettings(
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build());
        HashMap<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("stop_beta", 0);
        defaultConfigMap.put("app_version", 0);
        defaultConfigMap.put("app_URl", "software.solrivo.cars");
        defaultConfigMap.put("apiUrl", "http://api.example/api/");
        RemoteConfig.setDefaults(defaultConfigMap);

        // fetch(0) uses a zero cache expiry, asking for fresh values on each attach. All of the
        // logic below runs only in the success listener, so a failed fetch shows no dialog at all.
        RemoteConfig.fetch(0).addOnSuccessListener(l -> {
            // Activation makes the fetched values visible to the getString calls that follow.
            RemoteConfig.activateFetched();

            // Everything below sits in one try: a non-numeric stop_beta or a missing font ends it
            // silently, with no dialog shown.
            try {

                // The package name and API base URL from config are saved into localDB for use
                // outside this screen.
                MyApp.getInstance().localDB.setAppUrl(RemoteConfig.getString("app_URl"));
                MyApp.getInstance().localDB.setApiUrl(RemoteConfig.getString("apiUrl"));

                // Font for the dialog message, applied once the dialog is showing.
                Typeface typeface = ResourcesCompat.getFont(this, R.font.font);

                // A beta build is stopped remotely unless it is the package named in the config
                if (Integer.parseInt(RemoteConfig.getString("stop_beta")) == 1 && !MyApp.getInstance().localDB.getAppUrl().equals(getPackageName())) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Not cancelable, so back presses and outside taps cannot dismiss it and the
                    // blocked build stays blocked.
                    builder.setCancelable(false);

                    builder.setMessage("لقد انتهت هذه النسخة قم بتحميل النسخة الرسمية واكتشفها الان")
                            .setPositiveButton("تحميل", (di, i) -> {
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Replace the default handler so the dialog stays open after the button is pressed
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setOnClickListener(v -> {
                                // Opens the store entry of the package named in config, not this
                                // app's own package.
                                Uri uri = Uri.parse("market://details?id=" + MyApp.getInstance().localDB.getAppUrl());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + MyApp.getInstance().localDB.getAppUrl())));
                                }
                            });
                    // The message view exists only after show(), which is why right alignment and
                    // the font are applied after showing.
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setGravity(Gravity.RIGHT);
                        textView.setTypeface(typeface);
                    }

                } else {
                    // The update check runs only when the build is not blocked, so the two dialogs
                    // never appear together.
                    VersionChecker();
                }


            } catch (Exception ignore) {


            }

        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up after setContentView; everything below depends on them being
        // non-null.
        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.cars_recyclerView);
        brandRecycler = findViewById(R.id.brand_recycler);

        Toolbar myToolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(myToolbar);
        header = findViewById(R.id.main_header);
        loadView = findViewById(R.id.load_view);
        sortCity = findViewById(R.id.sort_city);
        loadMore = findViewById(R.id.load_more);
        TextView sort_filter = findViewById(R.id.sort_filter);

        brandDB = new BrandDB(this);
        citysDB = new CitysDB(this);
        getAPI = new GetAPI(this);
        noItems = findViewById(R.id.no_items);
        sortCurrency = findViewById(R.id.sort_currency);
        // Two columns. onScroll reads this manager's last visible position to decide when to fetch
        // the next page.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        cpanel = findViewById(R.id.cpanel);
        cpanel.setOnClickListener(v -> {
            // A nonzero user id opens UserCarsActivity, otherwise CpanelActivity; onResume uses id
            // > 0 for the same distinction when choosing the avatar.
            if (MyApp.getInstance().localDB.getUser().getId() != 0)
                startActivity(new Intent(this, UserCarsActivity.class));
            else
                startActivity(new Intent(this, CpanelActivity.class));
        });
        // New default filter; its initial brand and city ids drive the first request, the brand
        // selection and the city label.
        filterItem = new FilterItem();
        // The currency label starts from the currency stored in localDB.
        sortCurrency.setText(Utils.getCurrency(MyApp.getInstance().localDB.getCurrency()));
        searchView = findViewById(R.id.search_view);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                loadView.show();
                // The search text is stored in the shared filter, so it also narrows later brand,
                // city and paging requests until the search view is closed.
                filterItem.setName(query);
                Log.i("query", query);
                // Page 0 starts a new list rather than appending.
                getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadView.hide();
                        // Re-enables paging that a short final page may have stopped.
                        shouldLoad = true;
                        // The old list is removed before parsing, so when nothing matches the grid
                        // stays empty behind the no-items label.
                        recyclerView.setAdapter(null);
                        ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                        if (items.size() > 0) {
                            noItems.setVisibility(View.GONE);
                            recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));

                        } else {
                            noItems.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onError(ANError error) {
                        loadView.showError();

                    }
                });
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        sortCurrency.setOnClickListener(v -> startActivityForResult(new Intent(this, CurrencyListActivity.class), selectCurrency));

        findViewById(R.id.all_favorite).setOnClickListener(v -> startActivity(new Intent(this, FavoriteActivity.class)));

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing search reloads only when a search term had been applied; clearing the
                // name returns the list to the remaining criteria.
                if (Utils.notEmpty(filterItem.getName())) {
                    loadView.show();
                    filterItem.setName("");
                    getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadView.hide();
                            // A fresh list may be paged again.
                            shouldLoad = true;
                            ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                            if (items.size() > 0) {
                                noItems.setVisibility(View.GONE);

                                recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));

                            } else {
                                noItems.setVisibility(View.VISIBLE);
                            }


                        }


                        @Override
                        public void onError(ANError error) {
                            loadView.showError();

                        }
                    });
                }
            }
        });

        // Startup: the loading view covers the screen until brands and the first page have
        // arrived.
        loadView.show();
        // Brands are read from brandDB only in onSuccess, so the brand strip and the first cars
        // page are built only after getOpenData succeeds.
        getAPI.getOpenData(new CallBack() {
            @Override
            public void onSuccess() {
                LinearLayoutManager gridlayoutmanager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
                brandRecycler.setLayoutManager(gridlayoutmanager);
                brandRecycler.setHasFixedSize(true);
                // The adapter receives the filter's current brand id, and brandsAdapterView is
                // kept so later brand changes can call setSelected on it.
                brandsAdapterView = new BrandsAdapterView(MainActivity.this, brandDB.getAllBrands(), filterItem.getBrandId()).setItemsViewClickListener(MainActivity.this);
                brandRecycler.setAdapter(brandsAdapterView);
                // First page for the default filter; shouldLoad is still at its initial true, so
                // scrolling can page this list.
                getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadView.hide();
                        ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                        if (items.size() > 0) {
                            noItems.setVisibility(View.GONE);
                            recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));

                        } else {
                            noItems.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onError(ANError error) {
                        loadView.showError();

                    }
                });

            }

            @Override
            public void onFailure(String error) {
                // Failure shows the error view, whose click listener below repeats this whole
                // startup sequence.
                loadView.showError();
                Log.i("apitest", error);
            }
        });

        // Retry runs the same steps as startup: getOpenData, then the brand strip, then page 0 of
        // cars.
        loadView.setOnErrorViewClickListener(() -> {
            loadView.showLoad();
            getAPI.getOpenData(new CallBack() {
                @Override
                public void onSuccess() {
                    LinearLayoutManager gridlayoutmanager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    brandRecycler.setLayoutManager(gridlayoutmanager);
                    brandRecycler.setHasFixedSize(true);
                    brandsAdapterView = new BrandsAdapterView(MainActivity.this, brandDB.getAllBrands(), filterItem.getBrandId()).setItemsViewClickListener(MainActivity.this);
                    brandRecycler.setAdapter(brandsAdapterView);
                    getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadView.hide();
                            ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                            if (items.size() > 0) {
                                noItems.setVisibility(View.GONE);
                                recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));

                            } else {
                                noItems.setVisibility(View.VISIBLE);
                            }
                        }


                        @Override
                        public void onError(ANError error) {
                            loadView.showError();

                        }
                    });

                }

                @Override
                public void onFailure(String error) {
                    loadView.showError();
                    Log.i("apitest", error);
                }
            });

        });


        // One listener both hides or shows the header and triggers paging as the grid scrolls.
        recyclerView.setOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
                // Moves the header up by its own height so it leaves the screen completely.
                header.animate().translationY(-header.getHeight()).setInterpolator(new AccelerateInterpolator(2));
            }

            @Override
            public void onShow() {
                // Returns the header to its resting position.
                header.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));

            }

            @Override
            public void onScroll() {
                // Load the next page once the list is scrolled near its end
                if (shouldLoad)
                    if ((recyclerView.getAdapter().getItemCount() - mLayoutManager.findLastVisibleItemPosition()) <= 4) {
                        // Cleared before the request so further scroll events cannot start
                        // duplicate page requests.
                        shouldLoad = false;
                        loadMore.setVisibility(View.VISIBLE);
                        // The adapter is captured so the response can check that it is still the
                        // one on screen.
                        final CarsAdapterView pageAdapter = (CarsAdapterView) recyclerView.getAdapter();
                        // The page number to request comes from the adapter's getPage.
                        getAPI.GetCarsFilter(filterItem, pageAdapter.getPage(), new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                loadMore.setVisibility(View.GONE);
                                ArrayList<CarsItem> list = CarsJsonParsing.CarsParsing(response);

                                // A page with one item or none leaves shouldLoad false, so paging
                                // stops. It starts again only after a brand click, a search, an OK
                                // activity result, or a failed page.
                                if (list.size() > 1)
                                    shouldLoad = true;
                                // If a newer filter request replaced the list while this page was
                                // loading, this page is dropped.
                                try {
                                    if (recyclerView.getAdapter() == pageAdapter) pageAdapter.addItems(list);
                                } catch (Exception ignored) {
                                }
                            }


                            @Override
                            public void onError(ANError error) {
                                loadMore.setVisibility(View.GONE);
                                // A failed page re-enables paging, so the next scroll near the end
                                // tries again.
                                shouldLoad = true;
                            }
                        });

                    }
            }
        });

        // The help control opens AboutActivity.
        findViewById(R.id.help).setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        // The city label starts with the name of the default filter's city from the local city
        // table.
        sortCity.setText(citysDB.getCity(filterItem.getCityId()).getName());
        // 999 is the request code onActivityResult handles as a city choice.
        sortCity.setOnClickListener(v -> startActivityForResult(new Intent(this, CitysListActivity.class), 999));
        // The current filter is passed in; the one returned under 1001 replaces it.
        sort_filter.setOnClickListener(v -> startActivityForResult(new Intent(this, FilterActivity.class).putExtra("filterItem", filterItem), 1001));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView was assigned in onCreate, which runs before the menu is created, so the menu
        // item can be attached to it here.
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public void onItemsViewClickListener(CarsItem car) {
        // The tapped car is passed as an extra to the details screen.
        startActivity(new Intent(this, CarsDetailsActivity.class).putExtra("car", car));
    }

    @Override
    public void onItemsViewClickListener(Brands brands) {
        loadView.show();
        // Clearing the grid at once also makes any page still loading for the previous brand fail
        // the adapter check in onScroll and be dropped.
        recyclerView.setAdapter(null);
        noItems.setVisibility(View.GONE);
        filterItem.setBrandId(brands.getId());
        // The model id is reset to 0 with every brand change, so a model picked earlier does not
        // carry over.
        filterItem.setModelId(0);
        Bundle bundle = new Bundle();
        // The analytics event records the chosen brand name and the name of the current city.
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, brands.getName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, citysDB.getCity(filterItem.getCityId()).getName());
        MyApp.getInstance().addAnalytics("FilterBrand", bundle);
        // Highlights the new brand in the strip before the request returns.
        brandsAdapterView.setSelected(brands.getId());
        getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                loadView.hide();
                // A fresh list may be paged again.
                shouldLoad = true;
                ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                if (items.size() > 0) {
                    noItems.setVisibility(View.GONE);
                    recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));
                } else {
                    noItems.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onError(ANError error) {
                loadView.showError();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user id above 0 shows that user's avatar; otherwise the default user icon is set.
        if (MyApp.getInstance().localDB.getUser().getId() > 0) {
            if (Utils.notEmpty(MyApp.getInstance().localDB.getUser().getImage())) {
                // Loads the user image through the app's Picasso helper, then loads it again below
                // with a circular crop.
                Utils.Picasso(cpanel, MyApp.getInstance().localDB.getUser().getImage());
                // Try the cached image first, then fall back to the network
                Picasso.get().load(MyApp.getInstance().localDB.getUser().getImage()).networkPolicy(NetworkPolicy.OFFLINE)
                        .transform(new CircleTransform()).into(cpanel, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // Network load after the offline cache misses; if this also fails, cpanel
                        // keeps whatever image it already shows.
                        Picasso.get().load(MyApp.getInstance().localDB.getUser().getImage())
                                .transform(new CircleTransform()).into(cpanel, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }
                });
            } else {
                // Without an image, a round badge is drawn with the first letter of the user's
                // name on a random material color; charAt(0) needs the name to be non-empty.
                ColorGenerator generator = ColorGenerator.MATERIAL;

                cpanel.setImageDrawable(TextDrawable.builder().beginConfig()
                        .textColor(Color.WHITE).fontSize(30).bold().toUpperCase().endConfig()
                        .buildRound(MyApp.getInstance().localDB.getUser().getName().charAt(0) + "", generator.getRandomColor()));
            }
        } else {
            cpanel.setImageResource(R.drawable.ic_user);
        }

        // Rebinds every visible row on return, so data changed while another screen was open shows
        // up without a new request.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results that carry extras are handled, and each of them re-enables paging.
        if (resultCode == RESULT_OK && data.getExtras() != null) {
            shouldLoad = true;
            if (requestCode == 999) {
                CitysItem citysItem = (CitysItem) data.getExtras().getSerializable("citysItem");
                if (citysItem != null) {
                    sortCity.setText(citysItem.getName());
                    // The chosen city is saved in localDB as well as in the filter.
                    MyApp.getInstance().localDB.setCity(citysItem.getId());
                    filterItem.setCityId(citysItem.getId());
                }
                // The grid is cleared and reloaded from page 0 with the new city.
                loadView.show();
                recyclerView.setAdapter(null);
                noItems.setVisibility(View.GONE);
                getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadView.hide();
                        ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                        if (items.size() > 0) {
                            noItems.setVisibility(View.GONE);
                            recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));

                        } else {
                            noItems.setVisibility(View.VISIBLE);
                        }
                    }


                    @Override
                    public void onError(ANError error) {
                        loadView.showError();

                    }
                });
            } else if (requestCode == 1001) {
                // The returned filter replaces the shared object, so the brand selection and city
                // label are resynced from it before reloading.
                filterItem = (FilterItem) data.getExtras().getSerializable("filterItem");
                if (filterItem != null) {
                    brandsAdapterView.setSelected(filterItem.getBrandId());
                    loadView.show();
                    recyclerView.setAdapter(null);
                    sortCity.setText(citysDB.getCity(filterItem.getCityId()).getName());
                    noItems.setVisibility(View.GONE);
                    getAPI.GetCarsFilter(filterItem, 0, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadView.hide();
                            ArrayList<CarsItem> items = CarsJsonParsing.CarsParsing(response);

                            if (items.size() > 0) {
                                noItems.setVisibility(View.GONE);
                                recyclerView.setAdapter(new CarsAdapterView(MainActivity.this, items, 2).setItemsViewClickListener(MainActivity.this));

                            } else {
                                noItems.setVisibility(View.VISIBLE);
                            }
                        }


                        @Override
                        public void onError(ANError error) {
                            loadView.showError();

                        }
                    });
                }


            } else if (requestCode == selectCurrency) {
                // A currency change needs no new request: the label, the stored currency and the
                // adapter on screen are updated in place.
                byte currency = data.getExtras().getByte("currency");
                sortCurrency.setText(Utils.getCurrency(currency));
                MyApp.getInstance().localDB.setCurrency(currency);
                if (recyclerView.getAdapter() != null) {
                    ((CarsAdapterView) recyclerView.getAdapter()).setCurrency(currency);
                }
            }


        }
    }

    /**
     * Offers an update when the remote app_version is greater than the installed versionCode; for
     * example remote 12 against installed 11 shows the dialog, while 11 against 11 does not.
     */
    void VersionChecker() {

        try {
            // The outer try swallows anything else, such as a non-numeric app_version, so no
            // dialog appears and nothing is reported.
            try {

                if ((Integer.parseInt(RemoteConfig.getString("app_version"))) > (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)) {
                    new AlertDialog.Builder(this).setTitle("هناك تحديث جديد للتطبيق").setMessage("قم بإكتشاف النسخة الجديدة من التطبيق قم بتحميلها الان")
                            .setPositiveButton("تحميل", (dialog, which) -> {
                                // Unlike the beta dialog, this opens the store entry of this app's
                                // own package.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                }

                            })
                            .setNegativeButton("لاحقاً", (d, f) -> {
                                // Later only closes the dialog; the prompt comes back on the next
                                // attach whose fetch succeeds.
                                d.dismiss();
                            }).show();
                }

            } catch (PackageManager.NameNotFoundException e) {
                // Raised by getPackageInfo if this app's own package cannot be found; the trace is
                // only printed.
                e.printStackTrace();
            }
        } catch (Exception ignore) {
        }

    }
}
