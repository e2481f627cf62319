/*
 * Inflates every XML file in the module's layout folder under the app theme, finding each one's id
 * by name in R.layout, so a bad view class or a missing theme attribute fails with the layout's
 * name.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ws.mesh.custom.kewazi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app inflates with the view classes the code casts to. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper lets theme attributes in the layouts resolve as they do in the app.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The relative path only resolves when the test runs from the module folder; listFiles
        // returns null if the folder is missing, hence the check below it.
        File[] layouts = new File("src/main/res/layout").listFiles();
        assertNotNull(layouts);
        for (File file : layouts) {
            String name = file.getName().replace(".xml", "");
            // A file with no matching R.layout field throws NoSuchFieldException, which fails the
            // test through throws Exception.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // A parent with attach set to false gives the root view layout params without
                // adding it to that parent.
                assertNotNull(inflater.inflate(id, new FrameLayout(RuntimeEnvironment.getApplication()), false));
            } catch (RuntimeException e) {
                // The failure is wrapped so that it names the layout that could not be inflated.
                throw new AssertionError(name, e);
            }
        }
    }
}
