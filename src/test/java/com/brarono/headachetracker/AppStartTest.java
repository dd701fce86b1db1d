/*
 * Starts the Application and MainActivity under Robolectric, prints the home button's label and
 * the navigation drawer's titles, and checks that label's text and that the drawer has four items.
 */
package com.brarono.headachetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.TextView;

import com.brarono.headachetracker.activities.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as its host does (Application and launcher activity from the manifest) and prints the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        // Checked before Host.freshDevice, which casts the application to HeadacheTracker.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HeadacheTracker);
        Host.freshDevice();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work queued on the main looper, so the views reflect anything setup posted.
        ShadowLooper.idleMainLooper();

        String label = ((TextView) home.findViewById(R.id.create_log_text)).getText().toString();
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
        StringBuilder items = new StringBuilder();
        // Titles are joined with ", ", so a drawer of A then B prints "A, B".
        for (int i = 0; i < drawer.size(); i++) items.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle());
        System.out.println("Home screen: button \"" + label + "\"; drawer: " + items);

        assertEquals(home.getString(R.string.headache_start), label);
        assertEquals(4, drawer.size());
    }
}
