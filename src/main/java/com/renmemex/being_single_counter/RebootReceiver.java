/*
 * After a boot-completed broadcast, reschedules notifications and starts or stops the lock-screen
 * service; any other action is ignored.
 */
package com.renmemex.being_single_counter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmemex.being_single_counter.services.LockScreenService;
import com.renmemex.being_single_counter.services.NotificationService;

public final class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means a null action does not throw.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            NotificationService.Companion.updateSchedule(context);
            LockScreenService.Companion.startOrStopService(context);
        }
    }
}
