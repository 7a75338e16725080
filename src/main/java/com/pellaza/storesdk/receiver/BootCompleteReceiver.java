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
 * On boot, schedules the weekly CheckService alarm once. The "service" preference marks that
 * scheduling has already been done.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getPreferences returns "" when the key is missing, so an empty value means the alarm has
        // not been scheduled yet.
        String serviceStored = StoreUtils.getPreferences(context, "service");

        if (TextUtils.isEmpty(serviceStored)) {   // service not scheduled yet
            // The flag is stored before the alarm is set, so later boots skip scheduling even if
            // the steps below fail.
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
