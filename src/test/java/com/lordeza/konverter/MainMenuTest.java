/*
 * Checks that the launcher screen runs under the app's application class and shows its five menu
 * entries, each visible and labelled.
 */
package com.lordeza.konverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void launcherShowsMenuEntries() {
        ActivityMainMenu activity = Robolectric.setupActivity(ActivityMainMenu.class);

        // The one application object must be an instance of both types.
        assertTrue(activity.getApplication() instanceof MainApp);
        assertTrue(activity.getApplication() instanceof Konverter);
        int[] entries = {R.id.menu_categories, R.id.menu_simple, R.id.menu_categories_combo,
                R.id.menu_my, R.id.menu_favorites};
        for (int id : entries) {
            TextView entry = activity.findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            // A non-empty label catches an entry whose text resource is blank.
            assertTrue(entry.getText().length() > 0);
        }
        // Only the categories entry is checked against a specific string.
        assertEquals(activity.getString(R.string.main_menu_categories),
                ((TextView) activity.findViewById(R.id.menu_categories)).getText().toString());
    }
}
