/*
 * Shows a list dialog for choosing which kind of path to draw for a selected celestial object, and
 * applies the choice to a shared date/position model. newInstance stores only the object's key in
 * the arguments, while the model and context are attached to the instance. The fragment is
 * retained so they survive recreation, and setController can re-attach a model. onCreateDialog
 * rebuilds the object from its key and offers the options that fit it. Each click toggles the
 * matching path type on the model and may then show a tip and a toast.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.skyview.ObjectPathAdapter;
import com.sollazo.skyview.ObjectPathOption;
import com.sollazo.skyview.ObjectPathType;

import java.util.ArrayList;

public class PathSelectDialog extends ObservatoryFragment {
    /**
     * Only the key travels in the Bundle, so the settings and context set here are not restored
     * from arguments.
     */
    public static PathSelectDialog newInstance(CelestialObject selectedObject, DatePositionModel settings, Context context) {
        PathSelectDialog dialog = new PathSelectDialog();
        dialog.withSettings(settings);
        dialog.withContext(context);
        Bundle arguments = new Bundle();

        arguments.putString("celestialObject", selectedObject.getKey());
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the attached model and context, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView()
    {
        Dialog dialog = getDialog();
        // clear the dismiss message before the view goes away
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass result is discarded; a new AlertDialog is built below.
        super.onCreateDialog(savedInstanceState);

        // Dereferences both the arguments from newInstance and an attached model, so both must be
        // present.
        final CelestialObject selectedObject = CelestialObjectFactory.create(getContext(), getArguments().getString("celestialObject"), settings.getDatePosition());

        // dialog item list
        final ArrayList<ObjectPathOption> options = new ArrayList<ObjectPathOption>();
        // Circumpolar objects get only RA/Dec. Others get RA/Dec first if near the pole, then
        // Az/Alt and Day, and ConstantAlt only for a non-zero event kind. Example: not
        // circumpolar, not near the pole, event kind 0 gives [AzAlt, Day].
        if (CelestialObjectFactory.isCircumpolar(selectedObject.getKey())) {
            options.add(ObjectPathOption.ObjectPathRADec);
        } else {
            if (CelestialObjectFactory.isNearPole(selectedObject.getKey())) {
                options.add(ObjectPathOption.ObjectPathRADec);
            }
            options.add(ObjectPathOption.ObjectPathAzAlt);
            if (!CelestialObjectFactory.isCircumpolar(selectedObject.getKey())) {
                options.add(ObjectPathOption.ObjectPathDay);
            }
            if (selectedObject.getEventKind() != 0 && !CelestialObjectFactory.isCircumpolar(selectedObject.getKey())) {
                options.add(ObjectPathOption.ObjectPathConstantAlt);
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.PathSelecionDialogTitle);
        // The adapter and the click handler share the options list, so a clicked position maps
        // straight to its option, and the order built above decides which item is which.
        builder.setAdapter(new ObjectPathAdapter(getContext(), new ArrayList<com.sollazo.skyview.PreferenceItem>(options)), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (options.get(item)) {
                    case ObjectPathRADec:
                        // The first three cases each toggle their type. If a path is then active,
                        // each shows a tip keyed by a preference name and a toast naming the
                        // model's selected object, with a null name shown as empty. The cast needs
                        // an AppCompatActivity context.
                        settings.toggleObjectPath(ObjectPathType.RADec, true);
                        if (settings.isObjectPath()) {
                            TipOfTheDayDialogFragment.newInstance(R.string.ObjectPathRADecItemTitle, R.string.ObjectPathRADecHelp, "ObjectPathRADec2").showIfEnabled(((AppCompatActivity) getContext()).getSupportFragmentManager(), "OBJECT_PATH_RADEC", getContext(), "ObjectPathRADec2");
                            String objectName = settings.getSelectedObject().getShortName(getContext());
                            if (objectName == null) {
                                objectName = "";
                            }
                            Toast.makeText(getContext(), getContext().getString(R.string.ObjectPathRADecToast, objectName), Toast.LENGTH_LONG).show();
                        }
                        return;
                    case ObjectPathAzAlt:
                        settings.toggleObjectPath(ObjectPathType.AzAlt, true);
                        if (settings.isObjectPath()) {
                            TipOfTheDayDialogFragment.newInstance(R.string.ObjectPathAzAltItemTitle, R.string.ObjectPathAzAltHelp, "ObjectPathAzAlt2").showIfEnabled(((AppCompatActivity) getContext()).getSupportFragmentManager(), "OBJECT_PATH_AZALT", getContext(), "ObjectPathAzAlt2");
                            String objectName = settings.getSelectedObject().getShortName(getContext());
                            if (objectName == null) {
                                objectName = "";
                            }
                            Toast.makeText(getContext(), getContext().getString(R.string.ObjectPathAzAltToast, objectName), Toast.LENGTH_LONG).show();
                        }
                        return;
                    case ObjectPathDay:
                        settings.toggleObjectPath(ObjectPathType.DayPath, true);
                        if (settings.isObjectPath()) {
                            TipOfTheDayDialogFragment.newInstance(R.string.ObjectPathDayItemTitle, R.string.ObjectPathDayHelp, "ObjectPathDay").showIfEnabled(((AppCompatActivity) getContext()).getSupportFragmentManager(), "OBJECT_PATH_DAY", getContext(), "ObjectPathDay");
                            String objectName = settings.getSelectedObject().getShortName(getContext());
                            if (objectName == null) {
                                objectName = "";
                            }
                            Toast.makeText(getContext(), getContext().getString(R.string.ObjectPathDayToast, objectName), Toast.LENGTH_LONG).show();
                        }
                        return;
                    case ObjectPathConstantAlt:
                        // If a path is already active, its current type is toggled instead; only
                        // otherwise is the constant sun altitude path started, and this case shows
                        // no toast.
                        if (settings.isObjectPath()) {
                            ObjectPathType objectPathType = settings.getObjectPathType();
                            settings.toggleObjectPath(objectPathType, true);
                        } else {
                            settings.toggleObjectPath(ObjectPathType.ConstantSunAltitude, true);
                            if (settings.isObjectPath()) {
                                TipOfTheDayDialogFragment.newInstance(R.string.ObjectPathSunConstantAltitudeItemTitle, R.string.ObjectPathSunConstantAltitudeHelp, "ObjectPathConstantSunAltitude2").showIfEnabled(((AppCompatActivity) getContext()).getSupportFragmentManager(), "OBJECT_PATH_CONSTANT_SUN_ALTITUDE", getContext(), "ObjectPathConstantSunAltitude2");
                            }
                        }
                        return;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Shown here, before NightLayout is laid over it, and then returned to the fragment.
        dialog.show();

        new NightLayout(getContext(), null).showOverDialog(dialog);

        return dialog;
    }

    /** The model whose object path the dialog sets (after the dialog was re-created). */
    public void setController(DatePositionModel controller) {
        withSettings(controller);
    }
}
