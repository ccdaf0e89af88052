/*
 * Starts the accessibility service with an intent whose action ends in a command name, then reads
 * the global actions it performed through the Robolectric shadow. Each case builds a fresh service
 * and moves the main looper clock to one millisecond before that command's delay. It checks that
 * nothing has run yet, then moves one more millisecond and expects exactly that single global
 * action. The second test sends an unknown command, an intent with no action and a null restart
 * intent, and expects no action at all.
 */
package com.mellevex.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyAccessServicesTest {

    /**
     * Creates the service and delivers the start intent with flags 0 and start id 1.
     */
    private static ServiceController<MyAccessServices> start(String action) {
        return Robolectric.buildService(MyAccessServices.class, new Intent(action)).create().startCommand(0, 1);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void eachActionPerformsItsGlobalActionAfterItsDelay() {
        // Each row holds the action suffix, the global action it must trigger and its delay in ms.
        // BACK, for example, must not have run after 149 ms and must have run after 150 ms.
        Object[][] cases = {
                {"BACK", GLOBAL_ACTION_BACK, 150},
                {"RECENT_APP", GLOBAL_ACTION_RECENTS, 0},
                {"NOTIFICATION", GLOBAL_ACTION_NOTIFICATIONS, 0},
                {"TAKE_SCREENSHOT", GLOBAL_ACTION_TAKE_SCREENSHOT, 180},
                {"POWER", GLOBAL_ACTION_POWER_DIALOG, 0}};
        for (Object[] c : cases) {
            // A new service for every case keeps the performed list down to this case's action
            // alone.
            MyAccessServices service = start("com.mellevex.assistivetouch_ACTION_" + c[0]).get();
            int delay = (Integer) c[2];
            if (delay > 0) {
                idleFor(delay - 1);
                assertTrue(c[0] + " too early", shadowOf(service).getGlobalActionsPerformed().isEmpty());
            }
            // For rows with delay 0 this one millisecond is the only clock movement, and it also
            // runs anything the service posted to the looper.
            idleFor(1);
            assertEquals(List.of(c[1]), shadowOf(service).getGlobalActionsPerformed());
        }
    }

    @Test
    public void unknownOrMissingActionsDoNothing() {
        ServiceController<MyAccessServices> controller = start("com.mellevex.assistivetouch_ACTION_HOME");
        // Starts the same service again, this time with an intent that carries no action.
        controller.withIntent(new Intent()).startCommand(0, 2);
        // A sticky restart delivers no intent.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 3));
        idleFor(1000);
        assertTrue(shadowOf(controller.get()).getGlobalActionsPerformed().isEmpty());
    }
}
