/*
 * Shows an Earth day/night map whose date follows the page model and can be scrubbed with a time
 * slider. newInstance builds the fragment and its tab, onCreateView binds the map and slider, and
 * onViewStateRestored then links the slider to the page model and gives it its own preference key.
 * While resumed, the fragment listens to the slider. onSlidingStarted takes the model's date and
 * puts the map in simple mode, each onTimeSliderMove shifts that date and redraws, and
 * onSlidingStopped writes the date back to the model and restores full drawing. setCurrentDate is
 * the path that pushes a date into the map.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.MenuItemData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.DialogFactory;
import com.sollazo.mobileobservatoryfree.draw.EarthMapView;
import com.sollazo.mobileobservatoryfree.draw.MenuItemType;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;

public class EarthMapFragment extends AbstractSubPageFragment implements OnSharedPreferenceChangeListener, TimeSliderView.TimeSliderListener {
    private EarthMapView earthMapView;
    private TimeSliderView timeSliderView;

    /**
     * Registers the tab with the id "EarthMap", the twilight tab icon and the EarthMap title, and
     * passes -1 as the last argument.
     */
    private void initTab(Context context) {
        super.init(context, "EarthMap", R.drawable.ic_tab_twilight, R.string.EarthMap, -1);
    }
	
    /**
     * The arguments stay empty because the tab data comes from initTab instead. initTab takes the
     * caller's context because a fragment made here is not attached yet.
     */
    public static EarthMapFragment newInstance(Context context) {
        Bundle bundle = new Bundle();
        EarthMapFragment earthMapFragment = new EarthMapFragment();
        earthMapFragment.setArguments(bundle);
        earthMapFragment.initTab(context);
        return earthMapFragment;
    }
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
    	menuInflater.inflate(R.menu.earthmap, menu);
    	super.onCreateOptionsMenu(menu, menuInflater);
    }
	
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    	// The layout is inflated with no parent, and the map is then sized to the full screen
    	// width, not to its container.
    	View view = layoutInflater.inflate(R.layout.fragment_earth_map, null);
    	this.earthMapView = (EarthMapView)view.findViewById(R.id.earthmap);
    	this.timeSliderView = (TimeSliderView)view.findViewById(R.id.timeSliderView);
    	this.earthMapView.setWidth(DisplayUtils.getScreenWidth(this.getContext()));
    	this.setHasOptionsMenu(true);
    	// The context is cast to AppCompatActivity to reach its fragment manager, so the fragment
    	// must be hosted by one.
    	TipOfTheDayDialogFragment.newInstance(R.string.Twilight, R.string.EarthMapTwilight, "EARTHMAP_TWILIGHT").showIfEnabled(((AppCompatActivity) this.getContext()).getSupportFragmentManager(), "EARTHMAP_TWILIGHT", this.getContext(), "EARTHMAP_TWILIGHT");
    	return view;
    }
	
    @Override
    public void setCurrentDate(DatePosition datePosition, boolean bl) {
    	super.setCurrentDate(datePosition, bl);
    	this.earthMapView.refreshDatePosition(datePosition);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
    	// Any item other than Reset returns the base class result from the default branch. Reset's
    	// empty case leaves the switch, reaches resetView and reports the event as handled.
    	switch (menuItem.getItemId()) {
    	default: {
            return super.onOptionsItemSelected(menuItem);
    	}
    	case R.id.Reset: {
    	}
    	}
    	this.earthMapView.resetView();
    	return true;
    }
	
    @Override
    public void onPause() {
    	// The slider is stopped and this listener is detached before pausing, so slider moves stop
    	// reaching the fragment while it is paused.
    	this.timeSliderView.stop();
    	this.timeSliderView.removeListener(this);
    	super.onPause();
    }
	
    @Override
    public void onResume() {
    	super.onResume();
    	this.timeSliderView.start();
    	this.timeSliderView.addListener(this);
    	// After the slider is restarted, the map is re-synced with the model's date, which may
    	// have changed while paused.
    	this.setCurrentDate(this.pageModel.getDatePosition(), true);
    }
	
    @Override
    protected MenuItemData getActivePage() {
        // As an embedded sub page it reports no active page; otherwise it builds the EarthDayNight
        // menu entry.
        if (this.isSubFragment) {
        	return null;
        }
    	return DialogFactory.create(this.getContext(), MenuItemType.EarthDayNight);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String string) {
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
    	super.onActivityCreated(bundle);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
    	super.onViewStateRestored(bundle);
    	// Runs after restored state is applied. The slider shows time for its steps, reads and
    	// writes dates through the page model, and gets this page's own preference key.
    	this.timeSliderView.setShowTimeForTimeStepS(true);
    	this.timeSliderView.setModelController(this.pageModel);
    	this.timeSliderView.setPreferenceKey("preferenceTimeSliderViewTimeStepEarthMap");
    }

    @Override
    public void onSlidingStopped(Context context) {
    	// Leaves the light drawing mode used while dragging, stores the scrubbed date in the
    	// model, and redraws at full detail.
    	this.earthMapView.setSimpleMode(false);
    	this.pageModel.setDatePosition(context, this.datePosition, false, true);
    	this.setCurrentDate(this.datePosition, true);
    }

    @Override
    public void onCreate(Bundle bundle) {
    	super.onCreate(bundle);
    }

    @Override
    public DatePosition onTimeSliderMove(float f1, int n2, float f2) {
        // The offset f1 is scaled by 0.1 and then by time step n2. Steps 1 to 4 truncate to whole
        // hours and return null on zero, so small drags do nothing: f1 = 5 gives 0.5, which
        // becomes 0 for step 1 but 1.5, then 1, for step 2. Steps 0 and 5 keep fractions, so f1 =
        // 20 gives 2 × 0.015 = 0.03 hours for step 0. Any other index adds f1 × 0.1 hours
        // unscaled.
        float changeValue = f1 * 0.1f;
        float timeStep;
        // scale the slider offset according to the selected time step
        switch (n2) {
            case 0: 
                timeStep = 0.015f;
                changeValue *= timeStep;
                break;
            case 1: {
                changeValue = (int)(changeValue * 1.0f);
                if (changeValue== 0.0f) {
                    return null;
                }
                break;
            }
            case 2: {
                changeValue = (int)(changeValue * 3.0f);
                if (changeValue== 0.0f) {
                    return null;
                }
                break;
            }
            case 3: {
                changeValue = (int)(changeValue * 10.0f);
                if (changeValue== 0.0f) {
                    return null;
                }
                break;
            }
            case 4: {
                changeValue = (int)(changeValue * 1.0f);
                if (changeValue== 0.0f) {
                    return null;
                }
                // Here the whole-hour count is scaled by 0.9972696 after truncation, so each unit
                // is slightly less than an hour.
                timeStep = 0.9972696f;
                changeValue *= timeStep;
                break;
            }
            case 5: {
                timeStep = 0.0015f;
                changeValue *= timeStep;
            }
        }
        // Shifts the date taken in onSlidingStarted and returns that same object, so the caller
        // sees the updated value.
        this.datePosition.addHours(changeValue);
        this.setCurrentDate(this.datePosition, true);
        return this.datePosition;
    }

    @Override
    public void onSlidingStarted() {
    	// Simple mode keeps redraws light while dragging. The date taken here is the one each move
    	// shifts.
    	this.earthMapView.setSimpleMode(true);
    	this.datePosition = this.pageModel.getDatePosition();
    }
}
