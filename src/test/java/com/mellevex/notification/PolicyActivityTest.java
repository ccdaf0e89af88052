/*
 * Robolectric test of the policy screen: it checks that the action bar shows an up arrow and that
 * the web view loaded the policy address. It then clicks every ImageButton child of the toolbar,
 * which includes the navigation (up) button, and expects the activity to be finishing.
 */
package com.mellevex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void showsThePolicyUnderItsToolbarAndUpGoesBack() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        Toolbar toolbar = policy.findViewById(R.id.toolbar);
        // The display options must include DISPLAY_HOME_AS_UP, which is what makes the toolbar
        // show its navigation button.
        assertTrue((policy.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        WebView webView = policy.findViewById(R.id.policy_webview);
        assertEquals("https://policy.example/control_center_policy.txt", shadowOf(webView).getLastLoadedUrl());
        // The up button has no id of its own, so the loop finds it among the toolbar's children by
        // its type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(policy.isFinishing());
    }
}
