/*
 * Lets the user pick a location on a map, by tapping or by geocoder search, and returns it as the
 * activity result. onCreate reads the incoming location and table from the intent and requests the
 * map asynchronously. When onMapReady delivers the map, it places a marker and listens for taps.
 * Taps and searches share selectedLatLng and the marker. The set-location button copies the picked
 * point into the location, takes the time zone from the nearest city and returns the location with
 * the unchanged table.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.widget.Toast;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

import net.danlew.android.joda.JodaTimeAndroid;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 a Google Maps locations picker
 */
public class GoogleMapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady; showObservatoryOnMap returns early until then.
     */
    private GoogleMap map;

    /**
     observatory marker
     */
    private Marker marker;

    /**
     position picked on the map or found by the search
     */
    private LatLng selectedLatLng;

    private EditText searchEditText;

    /**
     observatory data
     */
    private GeoLocation observatory = new GeoLocation();
    /**
     * Passed back unchanged in the result intent.
     */
    private LocationDatabase.LocationTable table;

    private Bitmap locationIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JodaTimeAndroid.init(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On Lollipop and later, setNavigationBarColor only takes effect once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        LanguageSetting.setLanguageForActivity(this);

        setContentView(R.layout.google_maps);

        // The map arrives later through onMapReady, which is what actually draws the location.
        initMap();
        TextView buttonCancel = (TextView) findViewById(R.id.TextViewCancel);
        TextView buttonLocation = (TextView) findViewById(R.id.TextViewSetLocation);
        TextView buttonSearch = (TextView) findViewById(R.id.TextViewSearch);
        searchEditText = (EditText) findViewById(R.id.editTextSearch);

        locationIcon = BitmapUtils.decodeResource(getResources(), R.drawable.current_location_black);
        Bitmap bitmapLocationRed = BitmapUtils.decodeResource(getResources(), R.drawable.current_location_red);
        int pinOffsetX = locationIcon.getWidth() / 2;
        int pinOffsetY = locationIcon.getHeight() / 2;

        // retrieving observatory from intent
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // With extras present but no location string, Gson returns null for null input, which
            // the check below replaces with an empty location.
            observatory = new com.google.gson.Gson().fromJson(getIntent().getStringExtra(LocationListActivity.Companion.getLocationExtraKey()), GeoLocation.class);
            table = (LocationDatabase.LocationTable)b.getSerializable("table");
        }

        if (observatory == null) {
            observatory = new GeoLocation();
        }

        // Clearing the name lets the set-location button assign a default name unless a search has
        // stored one.
        observatory.setName(null);
        observatory.setDescription("");
        // Normally returns at once here, because the map is not ready yet.
        showObservatoryOnMap(observatory);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                // Without a tap or search, the incoming coordinates are returned unchanged; picked
                // ones are narrowed to float.
                if (selectedLatLng != null) {
                    observatory.setLongitude((float)selectedLatLng.longitude);
                    observatory.setLatitude((float)selectedLatLng.latitude);
                }
                if (observatory.getName() == null) {
                    observatory.setDefaultName(GoogleMapsActivity.this);
                }
                LocationDatabase2 dataBaseLocationsHelper2 = LocationDatabase2.getInstance(GoogleMapsActivity.this);
                // The lookup uses the degree accessors, and only the zone is copied from the
                // nearest city.
                GeoLocation tmp = dataBaseLocationsHelper2.findNearestCity(GoogleMapsActivity.this, observatory.getLongitudeDegrees(), observatory.getLatitudeDegrees(), false);
                observatory.setZone(tmp.getZone());
                intent.putExtra(LocationListActivity.Companion.getLocationPayLoadBundleKey(), observatory.asSerializable());
                intent.putExtra("table", table);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLocation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Takes the first of up to 5 geocoder matches. The location's name is the typed text, set even
     * when nothing matches, while the marker title prefers the match's locality. An IOException is
     * logged and leaves the marker where it was.
     */
    private void searchLocation() {
        Geocoder coder = new Geocoder(this, Locale.getDefault());
        List<Address> address;

        try {
            observatory.setName(searchEditText.getText().toString());
            address = coder.getFromLocationName(searchEditText.getText().toString(), 5);

            if (address.size() > 0) {
                String name;
                if (address.get(0).getLocality() != null) {
                    name = address.get(0).getLocality();
                }
                else {
                    name = searchEditText.getText().toString();
                }
                selectedLatLng = new LatLng(address.get(0).getLatitude(), address.get(0).getLongitude());
                marker.setPosition(selectedLatLng);
                marker.setTitle(name);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15));

                // The camera jumps to zoom 15, then animates out to 12 over 2000 ms.
                map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initMap() {
        if (map == null) {
            MapFragment mapFragment;
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

    }

    /**
     * Adds a new marker on each call that gets past the null map check; the tap and search
     * handlers move the marker stored here.
     */
    private void showObservatoryOnMap(GeoLocation observatory) {
        if (map == null)
            return;
        double latitude = observatory.getLatitude();
        double longitude = observatory.getLongitude();
        LatLng ll = new LatLng(latitude, longitude);
        marker = map.addMarker(new MarkerOptions().position(ll).title(observatory.getName()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
        map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        this.map = gMap;
        // Without a map the activity shows a message and finishes.
        if (map == null) /* something very bad */{
            Toast.makeText(this, R.string.GoogleMapsNotAvailable, Toast.LENGTH_SHORT).show();
            this.finish();
        }

        showObservatoryOnMap(observatory);
        // The marker already exists here, because showObservatoryOnMap ran just above with the map
        // set.
        gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                    selectedLatLng = new LatLng(latLng.latitude, latLng.longitude);
                    marker.setPosition(selectedLatLng);
            }
        });
        gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

    }

}
