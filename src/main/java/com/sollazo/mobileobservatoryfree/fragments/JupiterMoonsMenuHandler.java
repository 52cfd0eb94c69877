/*
 * Supplies the menu behaviour for the Jupiter moons page: updateMenu inflates the
 * galileian_moons_menu resource, the menu is always reported visible, and choosing the Help item
 * opens a framed help dialog built from the current object, the date model and the Jupiter moons
 * entry of the description database.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;
import com.sollazo.mobileobservatoryfree.draw.FramedDialogs;
import com.sollazo.mobileobservatoryfree.ephemerisview.HelpDialogBuilder;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

public class JupiterMoonsMenuHandler implements MenuHandler {

    /**
     * Adds nothing here; the page's entries are inflated by updateMenu instead.
     */
    @Override
    public void inflateMenu(Context context, Menu menu, MenuInflater inflater, CelestialObject currentObject) {
    }

    @Override
    public boolean onItemSelected(MenuItem item, Context context, CelestialObject currentObject, DatePositionModel datePositionModel, LayoutHost fragmentManagedHost) {
        // Only the Help item is handled; any other id returns false, reporting it as not consumed.
        if (item.getItemId() == R.id.Help) {
            ObjectDescriptionDatabase objectDescriptionDatabase = ObjectDescriptionDatabase.getInstance(context);
            // The builder takes the Jupiter moons description from the singleton database; the
            // help text resource is set afterwards, and it must be set before build.
            HelpDialogBuilder helpDialogBuilder =
                    new HelpDialogBuilder(context, currentObject, datePositionModel, false, (objectDescriptionDatabase.getJupiterMoons(context)));
            helpDialogBuilder.setText(R.string.JupiterMoonsHelp);
            FramedDialogs.showFramedDialog(context, helpDialogBuilder.build());
            return true;
        }
        return false;
    }

    @Override
    public void updateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.galileian_moons_menu, menu);
    }

    @Override
    public boolean isMenuVisible() {
        return true;
    }
}
