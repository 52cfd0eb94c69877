/*
 * Screen section for moon events. The constructor inflates a layout with a top and a bottom
 * information section and a list, gives the list an initially empty event adapter, and wires
 * section clicks to switch between showing the list and showing the bottom section. bind adds a
 * list click handler that opens a time and date dialog for the chosen event, and creates the
 * MoonEventsLoader with this view and a new MoonPositions. setSelectedEvent collapses the list and
 * can start that loader, so bind must be called before it.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.MoonPositions;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;
import com.sollazo.mobileobservatoryfree.tools.MoonEventsAdapter;
import com.sollazo.mobileobservatoryfree.tools.MoonEventsLoader;
import com.sollazo.mobileobservatoryfree.tools.PlanetEventInfo;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;
import com.sollazo.mobileobservatoryfree.tools.ViewAnimations;

import java.util.ArrayList;

public class MoonEventsView extends RelativeLayout {
    private final Context context;

    private final EphemerisInformationSectionView topSection;
    private final EphemerisInformationSectionView bottomSection;

    private final ListView listView;
    private final LinearLayout listContainer;

    private MoonEventsLoader presenter;

    public MoonEventsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.moon_events_view, this);

        listView = (ListView) findViewById(R.id.listView);
        bottomSection = (EphemerisInformationSectionView) findViewById(R.id.ephemerisInformationSectionViewBottom);
        topSection = (EphemerisInformationSectionView) findViewById(R.id.ephemerisInformationSectionViewTop);
        listContainer = (LinearLayout) findViewById(R.id.linearLayoutList);

        ArrayList<PlanetEventInfo> eventList = new ArrayList<PlanetEventInfo>();
        listView.setAdapter(new MoonEventsAdapter(context, eventList));
        // Clicking the bottom section or its expand button shows the list and hides the bottom
        // section.
        bottomSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandBottomSection();
            }
        });
        bottomSection.getExpandButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandBottomSection();
            }
        });
        // Clicking the top section or its collapse button hides the list and brings back the
        // bottom section, undoing expandBottomSection.
        topSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandTopSection();
            }
        });
        topSection.getCollapseButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandTopSection();
            }
        });
    }

    /**
     * Expand top section
     */
    private void expandTopSection() {
        // setSelectedEvent also calls this, so each new selection starts with the list hidden and
        // the bottom section shown.
        ViewAnimations.hideBottom(context, listContainer);
        ViewAnimations.showBottom(context, bottomSection, true);
    }

    private void expandBottomSection() {
        ViewAnimations.showBottom(context, listContainer, true);
        // GONE removes the bottom section from the layout so the list can take its space.
        bottomSection.setVisibility(View.GONE);
    }

    public void bind(final DatePositionModel datePositionModel, RenderBatch enabledObjects, MoonDraw moonDraw) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked row's event supplies the DatePosition the dialog opens with, and the
                // dialog also receives the DatePositionModel; the confirm callback does nothing
                // here.
                DatePosition datePosition = ((PlanetEventInfo) listView.getAdapter().getItem(position)).getLocation();
                TimeDateDialog.show(context, datePosition, datePositionModel, new TimeDateDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                });
            }
        });
        presenter = new MoonEventsLoader(context, this, new MoonPositions(), enabledObjects);
    }

    public EphemerisInformationSectionView getEphemerisInformationSectionViewBottom() {
        return bottomSection;
    }

    public EphemerisInformationSectionView getEphemerisInformationSectionViewTop() {
        return topSection;
    }

    public ListView getListView() {
        return listView;
    }

    public void setSelectedEvent(DatePosition datePosition, boolean showEvents) {
        expandTopSection();
        // Loading starts only when showEvents is true; otherwise the list is just collapsed and
        // the view redrawn.
        if (showEvents) {
            presenter.startLoading(datePosition);
        }
        invalidate();
    }
}
