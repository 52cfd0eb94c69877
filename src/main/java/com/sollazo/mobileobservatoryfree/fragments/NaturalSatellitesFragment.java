/*
 * Shows a table of moons with four numeric columns and opens a picture dialog when a row is
 * tapped. updateFromState lets the base class choose the rows and, through the overridden
 * updateTable, rebuild the grid and click handlers. It then either reuses the cached satellite
 * values or starts a background task that gathers them from each moon's catalog entry and fills
 * the cells when it finishes. Row i of the table matches element i - 1 of each value list, so the
 * lists and the rows must come from the same objectList in the same order.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.BaseLoader;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.Moon;
import com.sollazo.mobileobservatoryfree.celestial.PlanetParams;
import com.sollazo.mobileobservatoryfree.draw.PageNavigator;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;

import java.util.ArrayList;

public class NaturalSatellitesFragment extends BaseTableFragment
{
    /**
     * Four parallel lists holding one value per listed moon, in objectList order.
     */
    protected class SatelliteData
    {
        final ArrayList<Float> sizes, rotations, radii, brightnesses;

        SatelliteData()
        {
            sizes = new ArrayList<>();
            rotations = new ArrayList<>();
            radii = new ArrayList<>();
            brightnesses = new ArrayList<>();
        }
        SatelliteData(final ArrayList<Float> sizes_, final ArrayList<Float> rotations_,
                      final ArrayList<Float> radii_, final ArrayList<Float> magnitudes_)
        {
            this.sizes = sizes_;
            this.rotations = rotations_;
            this.radii = radii_;
            this.brightnesses = magnitudes_;
        }

        /**
         * Wraps the same four lists rather than new ones, so later changes made through either
         * object show in both.
         */
        SatelliteData copy()
        {
            return new SatelliteData(sizes, rotations, radii, brightnesses);
        }
    }

    private SatelliteData satelliteData = null;
    private LoadSatelliteDataTask loadTask = null;

    /**
     * Gathers the values off the main thread; onPostExecute runs on the main thread, where the
     * cell views may be changed.
     */
    private class LoadSatelliteDataTask extends AsyncTask<Void, Void, SatelliteData>
    {
        @Override
        protected SatelliteData doInBackground(Void... voids)
        {
            loadData();
            return satelliteData;
        }

        @Override
        protected void onPostExecute(SatelliteData data)
        {
            // A cancelled task, one replaced by a newer update, leaves the table alone.
            if(!isCancelled() && data != null)
            {
                populateTable(data);
            }
        }
    }

    /**
     * Runs in the background, reads objectList and publishes the result through satelliteData,
     * which doInBackground returns. Each object must have a Moon catalog entry, or the cast throws
     * ClassCastException.
     */
    private void loadData()
    {
        final SatelliteData data = new SatelliteData();
        for(final CelestialObject object : this.objectList.getObjects())
        {
            final PlanetParams p = ((Moon)object.getCatalogEntry()).getMoonData();
            data.sizes.add(p.getSize());
            data.rotations.add(p.getRotation());
            data.radii.add(p.getRadius());
            data.brightnesses.add(p.getBrightness());
        }
        this.satelliteData = data.copy();
    }

    /**
     * The dialog title is the object's name and the picture comes from the resource id returned by
     * getRank. NightLayout is applied over the dialog before it is shown, and a touch outside
     * closes it.
     */
    private void showImageDialog(final CelestialObject obj)
    {
        String imageDescription = obj.getName(context);
        View imageView = LayoutInflater.from(context).inflate(R.layout.simple_image_dialog, null);
        ImageView img = (ImageView)imageView.findViewById(R.id.imageView);
        img.setImageResource(obj.getRank(context));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(imageView);
        dialog.setTitle(imageDescription);
        NightLayout nl = new NightLayout(context, null);
        nl.showOverDialog(dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void populateTable(final SatelliteData data)
    {
        // Rows begin at 1, so the first moon fills row 1 from element 0 of each list.
        int i = 1;
        for(final CelestialObject object : this.objectList.getObjects())
        {
            tableView.cellViews[i][0].setTextKmMi(data.sizes.get(i - 1));
            tableView.cellViews[i][1].setTextKmMi(data.rotations.get(i - 1));
            tableView.cellViews[i][2].setTextYDHMAuto(Math.abs((data.radii.get(i - 1))));
            tableView.cellViews[i][3].setNumberIfVisible(data.brightnesses.get(i - 1), 1);
            // Only objects whose name matches a BodyType constant get a coloured magnitude;
            // valueOf throws for any other name, and that exception is ignored.
            try
            {
                final BodyCatalog.BodyType pt = Enum.valueOf(BodyCatalog.BodyType.class, object.getName(context));
                tableView.cellViews[i][3].setTextColor(pt.getColor());
            }catch(final Exception ignored){}
            i++;
        }
    }

    /**
     * Called from the base update after the table has been cleared; the horizon footer is turned
     * off for this table in the constructor.
     */
    @Override
    protected void updateTable(boolean refreshFullScreen)
    {
        super.updateTable(refreshFullScreen);

        final TableColumns columns = new TableColumns(context);
        columns.addColumn(ColumnField.Diameter);
        columns.addColumn(ColumnField.SemiMajorAxis);
        columns.addColumn(ColumnField.OrbitalPeriod);
        columns.addColumn(ColumnField.Magnitude);

        tableView.setCellGravity(Gravity.LEFT);
        tableView.setHorizontalFieldPadding(4);
        tableView.setFullHeaderWeight();
        int maxRowHeightPixels = (int)context.getResources().getDimension(R.dimen.ImageViewObjectListHeightCelestialObjects);
        tableView.setMaxRowHeightPixels(maxRowHeightPixels);
        tableView.setTextStyleColumnHeader(R.style.TextViewTableCellSmall);

        // Draws the grid of rows and columns; the numeric cells are filled later by populateTable.
        tableView.setTable(objectList.getColumns(),
                columns,
                R.style.TextViewTableRowHeaderSmall,
                R.style.TextViewTableCellSmall,
                objectList.getRows(),
                null
        );

        // Each row opens the picture of the object drawn on it; rowViews uses the same offset of
        // one as cellViews.
        int i = 1;
        for(final CelestialObject object : this.objectList.getObjects())
        {
            tableView.rowViews[i++].setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    showImageDialog(object);
                }
            });
        }
    }

    public NaturalSatellitesFragment(Context context)
    {
        super(context, R.string.NaturalSatellites);

        setFooterVisible(false);
    }

    @Override
    public void updateFromState(final DatePosition selectedDate, BaseLoader filteredList,
                                final PageNavigator pageNavigator, final boolean fullRefresh,
                                final boolean isPaged, final boolean changed)
    {
        super.updateFromState(selectedDate, filteredList, pageNavigator, fullRefresh, isPaged, changed);

        // Reloads when the base found a new list or page, or on the first call. A running task is
        // cancelled first so an older result cannot overwrite the new rows. Otherwise the cached
        // values refill the cells straight away.
        if(this.changed || this.satelliteData == null)
        {
            selectedDate.copy();
            if(this.loadTask != null)
            {
                this.loadTask.cancel(true);
            }
            this.loadTask = new LoadSatelliteDataTask();
            this.loadTask.execute();
        }
        else
        {
            populateTable(this.satelliteData);
        }
    }
}
