/*
 * Answers named requests from the engine passed to b: it builds a j_2 from the engine's e().a()
 * value and channelName, then registers a callback that switches on the method name in call.a.
 * Requests reschedule notifications, start or stop the lock-screen service, refresh widgets,
 * report overlay permission, or share text with an image. If overlay permission is missing, the
 * lock-screen path opens system settings with request code 111, and onActivityResult uses that
 * code to re-check the lock-screen service.
 */
package com.renmemex.being_single_counter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.renmemex.being_single_counter.services.LockScreenService;
import com.renmemex.being_single_counter.services.NotificationService;

import counter.support.core.DrawPermission;
import counter.support.core.utils.FacebookShare;
import counter.support.core.utils.WidgetUpdater;

import f.b.d.a.d_2;
import f.b.d.b.a;
import f.b.e.a.i_2;
import f.b.e.a.j_2;

public final class MainActivity extends d_2 {

    public final String channelName = "com.renmemex.being_single_counter/notification";

    @Override
    public void b(a flutterEngine) {
        super.b(flutterEngine);
        j_2 channel = new j_2(flutterEngine.e().a(), channelName);
        channel.a(new j_2.c_2() {
            @Override
            public void a(i_2 call, j_2.d_2 result) {
                // A null method name skips the switch and reaches result.a() with no arguments, as
                // does any name not matched below.
                String method = call.a;
                if (method != null) {
                    switch (method) {
                        case "notifyNotification":
                            // The schedule update runs 1000 ms later on a Handler tied to the
                            // current thread's Looper, and the case returns without calling
                            // result.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationService.Companion.updateSchedule(MainActivity.this);
                                }
                            }, 1000);
                            return;
                        case "notifyLockScreen":
                            // Lock screen off in Settings stops the lock-screen service. On without
                            // overlay permission opens the system overlay settings for this package.
                            if (common.app.core.data.Settings.INSTANCE.isLockScreenEnabled(MainActivity.this)) {
                                if (DrawPermission.isEnabled(MainActivity.this)) {
                                    LockScreenService.Companion.startService(MainActivity.this);
                                } else {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    // Request code 111 is matched in onActivityResult, which
                                    // re-checks the service once the user leaves the settings
                                    // screen.
                                    startActivityForResult(intent, 111);
                                }
                            } else {
                                LockScreenService.Companion.stopService(MainActivity.this);
                            }
                            return;
                        case "notifyWidgets":
                            WidgetUpdater.INSTANCE.updateWidgets(getApplicationContext());
                            return;
                        case "isDrawPermissionEnabled":
                            // This is the only case that passes a value to result: true or false
                            // from the overlay permission check.
                            result.a(DrawPermission.isEnabled(MainActivity.this));
                            return;
                        case "shareFacebook":
                            // A missing text argument becomes an empty string, so sharing still
                            // goes ahead with only the image.
                            String text = call.a("text");
                            if(text == null) {
                                text = "";
                            }
                            String imagePath = call.a("imagePath");
                            // Without imagePath nothing is shared; with it, the file is decoded
                            // and sent as a one-element Bitmap array.
                            if (imagePath != null) {
                                FacebookShare.INSTANCE.share(
                                        MainActivity.this,
                                        text, new Bitmap[]{BitmapFactory.decodeFile(imagePath)});
                            }
                            return;
                    }
                }
                result.a();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the overlay permission screen.
        if (requestCode == 111) {
            LockScreenService.Companion.startOrStopService(this);
        }
    }


}
