package com.sollazo.mobileobservatoryfree.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import com.sollazo.mobileobservatoryfree.SplashScreen;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The restart after a restore or a reset sets a launch of the app in the AlarmManager, then ends the process.
 * The test JVM must live on, so System.exit is refused here (the app logs that); the test covers the job up to the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicAppRestartTest {
    /**
     * SecurityManager is deprecated for removal; the warning is silenced, and the test needs a JVM
     * that still lets setSecurityManager run.
     */
    @Test
    @SuppressWarnings("removal")
    public void restartSetsTheLaunchAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // The previous manager is put back in finally, so the rest of the JVM is not left refusing
        // exits.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so only exiting is refused.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            // The thrown exception stops System.exit and keeps the test JVM alive.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        // Taken before the call, so the window below brackets the alarm: about 100 ms after the
        // restart call.
        long before = System.currentTimeMillis();
        try {
            MagicAppRestart.restartApplication(app);
        } finally {
            System.setSecurityManager(previous);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
        // RTC, not RTC_WAKEUP: the launch does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 100);
        Intent launch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        // The PendingIntent must start an activity, not a broadcast.
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
    }
}
