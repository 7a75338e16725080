package com.pellaza.storesdk.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pellaza.storesdk.services.CheckService;
import com.pellaza.storesdk.utils.StoreUtils;

import java.util.Calendar;

/**
 * On every boot, schedules the weekly CheckService alarm again, since a reboot clears alarms. The
 * "service" preference marks that scheduling has been done, for InitSDKActivity.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getPreferences returns "" when the key is missing, so an empty value means the alarm has
        // not been scheduled yet; after a boot it is gone even when the flag is stored.
        String serviceStored = StoreUtils.getPreferences(context, "service");

        if (TextUtils.isEmpty(serviceStored) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            StoreUtils.setPreferences(context,"service","enabled");

            Calendar cal = Calendar.getInstance();

            Intent checkIntent = new Intent(context,CheckService.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for CheckService
            // rather than stacking copies.
            PendingIntent pintent = PendingIntent.getService(context, 0, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            // weekly check, first run one week from now
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 7, pintent);
        }
    }
}
