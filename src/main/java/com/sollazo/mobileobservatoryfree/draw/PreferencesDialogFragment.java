/*
 * Shows the settings menu as a dialog whose rows open a location picker, sub-dialogs or settings
 * activities. Two rows, location and notifications, show current state. The fragment listens to
 * the default SharedPreferences from onCreate and onResume until onPause. On any change it
 * reapplies the stored font scale to the app resources and rewrites the notifications subtitle.
 * The location row is refreshed when the dialog is built and on every resume. Any dismissal of the
 * dialog recreates the host activity.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.LocationListActivity;
import com.sollazo.mobileobservatoryfree.activities.MagicAppRestart;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.fragments.FontSizeDialogFragment;
import com.sollazo.mobileobservatoryfree.newlayout.NotificationScheduler;
import com.sollazo.mobileobservatoryfree.preferences.Preferences;
import com.sollazo.mobileobservatoryfree.preferences.PreferencesEvents;
import com.sollazo.mobileobservatoryfree.tools.BackupRestoreFragment;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.mobileobservatoryfree.tools.OverwriteFavoritesDialog;

public class PreferencesDialogFragment extends ObservatoryFragment implements OnSharedPreferenceChangeListener
{
	/**
	 * Default shared preferences, obtained in onCreate; onCreateDialog reads them, so onCreate
	 * must have run first.
	 */
	private SharedPreferences prefs;
	/**
	 * Kept as fields because the preference listener and onResume update these rows after the
	 * dialog is built; both stay null until onCreateDialog runs.
	 */
	private MenuItem positionItem;
	private MenuItem notificationsItem;

	/**
	 * Fires for every key, not only font or notification keys, so each change reapplies the font
	 * scale (default 1.0) and rewrites the notifications subtitle. It needs notificationsItem,
	 * which is set in onCreateDialog.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		float fontSize=prefs.getFloat("GeneralFontSize", 1.0f);
		
		Configuration config = getContext().getResources().getConfiguration();
		setFontScale(config, fontSize);

		int title;
		boolean notificationsActivated=prefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false);
		if (notificationsActivated) title=R.string.NotificationsEnabledTitle;
		else title=R.string.NotificationsDisabledTitle;
		notificationsItem.setTitleAndSubTitleResources(R.drawable.ic_notifications, R.string.Notifications, title);
	}

	/**
	 * Writes the scale into the configuration and sets scaledDensity to fontScale × density, e.g.
	 * 1.25 × 2.0 = 2.5. It then pushes both into the context's Resources, so text sized in sp
	 * afterwards uses the new scale.
	 */
	private void setFontScale(Configuration config, float fontScale) {
		config.fontScale = fontScale;
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Metrics are refilled from the default display first, and only scaledDensity is
		// overridden afterwards.
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = config.fontScale * metrics.density;
		getContext().getResources().updateConfiguration(config, metrics);
	}

	/**
	 * The instance is retained across configuration changes, so it keeps its fields and listener
	 * over a rotation. Registering here also covers the time before the first onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		this.prefs=PreferenceManager.getDefaultSharedPreferences(getContext());                
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Settings come from the model through withSettings; an empty arguments bundle is attached.
	 */
	public static PreferencesDialogFragment newInstance(DatePositionModel model)
	{
		PreferencesDialogFragment dialog=new PreferencesDialogFragment();
		dialog.withSettings(model);
		dialog.setArguments(new Bundle());
		return dialog;
	}

	/** Обновить информацию о текущем местоположении **/
    private void updatePositionItem()
    {
		// The subtitle is the description of the geo location in the current settings' date
		// position, so it changes only when those settings change.
		positionItem.setTitleAndSubTitle(R.drawable.ic_my_location,
				getContext().getString(R.string.CurrentLocation),
				settings.getDatePosition().getGeoLocation().getDescription(getContext(), false));
    }
	
	/**
	 * Inflates the preferences layout, labels each row, wires every click handler and returns an
	 * AlertDialog that closes on an outside touch.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        super.onCreateDialog(savedInstanceState);

        // Holds the built dialog; it is filled at the end, once the builder has its view.
        final Dialog[] dialog=new Dialog[1];

        // create a layout inflater
        // get dialog's view
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
        
        // Inflated with no parent; the view is attached to the dialog only through builder.setView
        // below.
        LayoutInflater inflater=this.getActivity().getLayoutInflater();
		View view=inflater.inflate(R.layout.preferences_dialog, null);
		
		positionItem=(MenuItem)view.findViewById(R.id.menuItemPreferencesPosition);
		MenuItem generalItem=(MenuItem)view.findViewById(R.id.menuItemPreferencesGeneral);
		MenuItem fontSizeItem=(MenuItem)view.findViewById(R.id.menuItemPreferencesFontSize);
		MenuItem plugInsItem=(MenuItem)view.findViewById(R.id.menuItemPreferencesEvents);
		notificationsItem=(MenuItem)view.findViewById(R.id.menuItemPreferencesNotifications);
		MenuItem backupRestoreItem=(MenuItem)view.findViewById(R.id.menuItemPreferencesBackupRestore); 
		MenuItem menuItemPreferencesRestoreDefaultSettings=(MenuItem)view.findViewById(R.id.menuItemPreferencesRestoreDefaultSettings);
		MenuItem menuItemDownloads=(MenuItem)view.findViewById(R.id.menuItemDownloads);

		builder.setTitle(R.string.Settings);

        updatePositionItem();
		fontSizeItem.setTitleAndSubTitleResources(R.drawable.ic_label, R.string.FontSizeLabels, R.string.FontSizeLabelsDescription);
   		generalItem.setTitleAndSubTitleResources(R.drawable.ic_action_settings, R.string.GeneralSettings, R.string.GeneralSettingsDescription);   		
		menuItemDownloads.setTitleAndSubTitleResources(R.drawable.ic_action_download, R.string.Downloads, R.string.DownloadsDescription);
		// The downloads row is labelled and wired but hidden with GONE, so it takes no space and
		// its handler runs only if the row is made visible.
		menuItemDownloads.setVisibility(View.GONE);
		plugInsItem.setTitleAndSubTitleResources(R.drawable.ic_action_settings, R.string.Events, R.string.EventsSettingsDescription);
   		
		int title;
		// Same choice as in onSharedPreferenceChanged: a missing flag counts as false and gives
		// the disabled title.
		boolean notificationsActivated=prefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false);
		if (notificationsActivated) title=R.string.NotificationsEnabledTitle;
		else title=R.string.NotificationsDisabledTitle;
		notificationsItem.setTitleAndSubTitleResources(R.drawable.ic_notifications, R.string.Notifications, title);
		
		backupRestoreItem.setTitleAndSubTitleResources(R.drawable.ic_save, R.string.BackupRestore, R.string.BackupRestorePreferencesDescription);
		menuItemPreferencesRestoreDefaultSettings.setTitleAndSubTitleResources(-1, R.string.RestoreDefaultSettings, -1);
        
        positionItem.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
        		Intent intent=new Intent(getActivity(), LocationListActivity.class);
				final Gson converter = new Gson();
				// The current geo location is passed to LocationListActivity as Gson JSON under
				// that activity's extra key.
				final String locationJSON = converter.toJson(settings.getDatePosition().getGeoLocation());
				intent.putExtra(LocationListActivity.Companion.getExtraKey(), locationJSON);
				// Started from the host activity with request code 2, so the result is delivered
				// to the activity's onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent, 2);
        	}
        });
        
        menuItemDownloads.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
                // The catalogue download dialog gets the same settings and, separately, their date
                // position.
                DownloadCataloguesDialogFragment downloadCataloguesDialogFragment = DownloadCataloguesDialogFragment.newInstance(settings);
				downloadCataloguesDialogFragment.setDatePosition(settings.getDatePosition());
        		downloadCataloguesDialogFragment.show(getParentFragmentManager(), "DownloadCataloguesDialogFragment");
        	}
        });
        
        fontSizeItem.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
        		FontSizeDialogFragment fontSizeDialogFragment = FontSizeDialogFragment.newInstance();
        		fontSizeDialogFragment.show(getParentFragmentManager(), "FontSizeChooserDialogFragment");
        	}
        });
        
        // Both rows start their activities with an empty intent from the context taken now.
        openActivityOnClick(getContext(), generalItem, Preferences.class);
        openActivityOnClick(getContext(), plugInsItem, PreferencesEvents.class);
        
        backupRestoreItem.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
                BackupRestoreDialog.newInstance(getContext()).show(getParentFragmentManager(), "RestoreSaveSettingsDialogFragment");
            }
        });

		notificationsItem.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final NotificationScheduler scheduler = new NotificationScheduler(getContext());
				// Closing the notifications dialog triggers nothing here; the row's subtitle
				// changes only through onSharedPreferenceChanged.
				NotificationsSettingsDialogFragment.Companion.newInstance(getContext(), new NotificationsSettingsDialogFragment.Listener()
				{
					@Override
					public void onSettingsClosed()
					{
						// do nothing
					}
				}).show(getParentFragmentManager(), "NotificationsSettingsDialogFragment");
			}
		});

        // Restarts the whole app only when a backup reports confirmed, whatever its success flag;
        // a finished restore does nothing.
        final BackupRestoreFragment.BackupRestoreListener backupRestoreListener= new BackupRestoreFragment.BackupRestoreListener() {
            @Override
            public void onBackupComplete(boolean success, boolean confirmed, Context context)
            {
                if (confirmed) MagicAppRestart.restartApplication(getContext());
            }

            @Override
            public void onRestoreComplete(boolean success, Context context)
            {
            }
        };
        
        menuItemPreferencesRestoreDefaultSettings.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
    			// A confirmation dialog labelled with the Preferences string; its outcome reaches
    			// backupRestoreListener above.
    			OverwriteFavoritesDialog.show(getContext(), backupRestoreListener, getContext().getString(R.string.Preferences));
        	}
        });

        builder.setView(view);
        dialog[0]=builder.create();
        dialog[0].setCanceledOnTouchOutside(true);
        
      // The overlay is applied to the built dialog before it is returned for the fragment to show.
      new NightLayout(getContext(), null).showOverDialog(dialog[0]);
        
        return dialog[0];
	}
	
	/**
	 * For a retained fragment the dialog's dismiss message is cleared first, so tearing the view
	 * down on a rotation does not send a dismiss to this fragment, which would otherwise recreate
	 * the activity.
	 */
	@Override
	public void onDestroyView()
	{
		Dialog dialog=getDialog();
		if ((dialog!=null) && getRetainInstance())
		dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	/**
	 * Any dismissal, including a touch outside the dialog, recreates the host activity; this needs
	 * the fragment to still be attached.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	    final Activity activity = getActivity();
	    activity.recreate();
	}

	/**
	 * Sets a listener that starts classActivity from the captured context with an empty intent on
	 * each click.
	 */
	private static void openActivityOnClick(final Context context, View linearLayoutPreferencesGeneral, final Class classActivity) {
		linearLayoutPreferencesGeneral.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
	    		Intent intent=new Intent(context, classActivity);
	    		context.startActivity(intent);
			}
		});
		
	}

	@Override
	public void onPause() {
		// From here until onResume, preference changes made elsewhere do not reach this fragment.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}


	/**
	 * Refreshes the location row so changed settings show, registers the listener again, and sets
	 * the dialog window to wrap its content on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updatePositionItem();
		prefs.registerOnSharedPreferenceChangeListener(this);
		WindowManager.LayoutParams params=getDialog().getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.WRAP_CONTENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes(params);
	}    
}
