/*
 * Restarts the app by scheduling its launch activity through AlarmManager and then ending the
 * process; opening the activity itself also ends the process.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class MagicAppRestart extends AppCompatActivity {

    /**
     * Any null context, package manager or launch intent is logged and returns without exiting.
     * Otherwise the launch is scheduled 100 ms ahead on the wall clock, and System.exit ends the
     * process so the alarm starts it again. FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with the same request code.
     */
    public static void restartApplication(Context context) {
        final String TAG = "MagicAppRestart";
        try {

            if(null != context) {
                PackageManager pm = context.getPackageManager();
                if(null != pm) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if(null != mStartActivity) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context,
                                mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");

                    }
                } else {
                    Log.e(TAG, "Was not able to restart application, PM null");

                }
            } else {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        } catch(Exception ex) {
            Log.e(TAG, "Was not able to restart application");

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.exit(0);
    }
}
