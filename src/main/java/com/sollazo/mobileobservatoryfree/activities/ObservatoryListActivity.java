/*
 * Lists the saved observatories and returns the tapped one. Its time zone is taken from the
 * nearest city before it is sent back as JSON under the location extra key, the same key
 * GoogleMapsActivity reads its incoming location from, and the activity then finishes.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase2;
import com.sollazo.mobileobservatoryfree.database.ObservatorySearchDatabase;
import com.sollazo.mobileobservatoryfree.tools.GeoLocationAdapter;

import net.danlew.android.joda.JodaTimeAndroid;

import java.util.List;

/**
 display the list of locations/observatories
 */

public class ObservatoryListActivity extends AppCompatActivity {

    private ImageView addButton;

    private ListView observatoryList;

    private void setupList() {

        // Every observatory from the search database is shown; the adapter gets its own ArrayList
        // copy.
        ObservatorySearchDatabase observatorySearchDatabase = ObservatorySearchDatabase.getInstance2(this);

        List<GeoLocation> selectedObservatories = observatorySearchDatabase.getAllObservatories();

        observatoryList.setAdapter(new GeoLocationAdapter(this, new java.util.ArrayList<>(selectedObservatories), R.style.TextViewNormal));

        observatoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter by tapped position, so it matches the displayed
                // order.
                GeoLocation selectedObservatory = (GeoLocation)observatoryList.getAdapter().getItem(i);
                selectObservatory(selectedObservatory);
            }
        });
    }

    private void selectObservatory(GeoLocation selectedObservatory) {
        Intent intent = new Intent();
        LocationDatabase2 dataBaseLocationsHelper2 = LocationDatabase2.getInstance(this);
        // Only the zone is copied from the nearest city; the observatory keeps its coordinates and
        // name.
        GeoLocation tmp = dataBaseLocationsHelper2.findNearestCity(this, selectedObservatory.getLongitude(), selectedObservatory.getLatitude(), true);
        selectedObservatory.setZone(tmp.getZone());

        intent.putExtra(LocationListActivity.Companion.getLocationExtraKey(), selectedObservatory.toJsonString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onBackClicked(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JodaTimeAndroid.init(this);

        setContentView(R.layout.location_list_activity);

        observatoryList = (ListView) findViewById(R.id.listView);
        addButton = (ImageView) findViewById(R.id.imageViewAdd);
        // The layout's add button is hidden, so this screen only selects.
        addButton.setVisibility(View.GONE);

        setupList();

    }
}
