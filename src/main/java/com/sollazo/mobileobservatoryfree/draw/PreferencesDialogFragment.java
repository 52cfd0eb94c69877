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

import c.b.d.f_2;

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
	private SharedPreferences prefs;
	private MenuItem positionItem;
	private MenuItem notificationsItem;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		float fontSize=prefs.getFloat("GeneralFontSize", 1.0f);
		
		Configuration config = F().getResources().getConfiguration();
		setFontScale(config, fontSize);

		int title;
		boolean notificationsActivated=prefs.getBoolean("NOTIFICATION_ACTIVATED_PREFERENCE", false);
		if (notificationsActivated) title=R.string.NotificationsEnabledTitle;
		else title=R.string.NotificationsDisabledTitle;
		notificationsItem.setTitleAndSubTitleResources(R.drawable.ic_notifications, R.string.Notifications, title);
	}

	private void setFontScale(Configuration config, float fontScale) {
		config.fontScale = fontScale;
		DisplayMetrics metrics = F().getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) F().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = config.fontScale * metrics.density;
		F().getResources().updateConfiguration(config, metrics);
	}

	@Override
	public void x0(Bundle savedInstanceState)
	{
		super.x0(savedInstanceState);
		this.L1(true);
		this.prefs=PreferenceManager.getDefaultSharedPreferences(F());                
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public static PreferencesDialogFragment newInstance(DatePositionModel model)
	{
		PreferencesDialogFragment dialog=new PreferencesDialogFragment();
		dialog.withSettings(model);
		dialog.E1(new Bundle());
		return dialog;
	}

	/** Обновить информацию о текущем местоположении **/
    private void updatePositionItem()
    {
		positionItem.setTitleAndSubTitle(R.drawable.ic_my_location,
				F().getString(R.string.CurrentLocation),
				settings.getDatePosition().getPlace().getDescription(F(), false));
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        super.onCreateDialog(savedInstanceState);

        final Dialog[] dialog=new Dialog[1];

        // create a layout inflater
        // get dialog's view
        AlertDialog.Builder builder=new AlertDialog.Builder(F(), R.style.MyDialogFragmentStyle);
        
        LayoutInflater inflater=this.y().getLayoutInflater();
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
		menuItemDownloads.setVisibility(View.GONE);
		plugInsItem.setTitleAndSubTitleResources(R.drawable.ic_action_settings, R.string.Events, R.string.EventsSettingsDescription);
   		
		int title;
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
        		Intent intent=new Intent(y(), LocationListActivity.class);
				final f_2 converter = new f_2();
				final String locationJSON = converter.r(settings.getDatePosition().getPlace());
				intent.putExtra(LocationListActivity.Companion.getExtraKey(), locationJSON);
				y().startActivityForResult(intent, 2);
        	}
        });
        
        menuItemDownloads.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
                DownloadCataloguesDialogFragment downloadCataloguesDialogFragment = DownloadCataloguesDialogFragment.newInstance(settings);
				downloadCataloguesDialogFragment.setDatePosition(settings.getDatePosition());
        		downloadCataloguesDialogFragment.e2(M(), "DownloadCataloguesDialogFragment");
        	}
        });
        
        fontSizeItem.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
        		FontSizeDialogFragment fontSizeDialogFragment = FontSizeDialogFragment.newInstance();
        		fontSizeDialogFragment.e2(M(), "FontSizeChooserDialogFragment");
        	}
        });
        
        openActivityOnClick(F(), generalItem, Preferences.class);
        openActivityOnClick(F(), plugInsItem, PreferencesEvents.class);
        
        backupRestoreItem.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View arg0)
        	{
                BackupRestoreDialog.newInstance(F()).e2(M(), "RestoreSaveSettingsDialogFragment");
            }
        });

		notificationsItem.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				final NotificationScheduler scheduler = new NotificationScheduler(F());
				NotificationsSettingsDialogFragment.Companion.create(F(), new NotificationsSettingsDialogFragment.CancelListener()
				{
					@Override
					public void onCancelled()
					{
						// do nothing
					}
				}).e2(M(), "NotificationsSettingsDialogFragment");
			}
		});

        final BackupRestoreFragment.BackupRestoreListener backupRestoreListener= new BackupRestoreFragment.BackupRestoreListener() {
            @Override
            public void onBackupComplete(boolean success, boolean confirmed, Context context)
            {
                if (confirmed) MagicAppRestart.restartApplication(F());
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
    			OverwriteFavoritesDialog.show(F(), backupRestoreListener, F().getString(R.string.Preferences));
        	}
        });

        builder.setView(view);
        dialog[0]=builder.create();
        dialog[0].setCanceledOnTouchOutside(true);
        
      new NightLayout(F(), null).showOverDialog(dialog[0]);
        
        return dialog[0];
	}
	
	@Override
	public void E0()
	{
		Dialog dialog=X1();
		if ((dialog!=null) && V())
		dialog.setDismissMessage(null);
		super.E0();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	    final Activity activity = y();
	    activity.recreate();
	}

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
	public void N0() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		super.N0();
	}


	@Override
	public void S0() {
		super.S0();
		updatePositionItem();
		prefs.registerOnSharedPreferenceChangeListener(this);
		WindowManager.LayoutParams params=X1().getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.WRAP_CONTENT;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		X1().getWindow().setAttributes(params);
	}    
}
