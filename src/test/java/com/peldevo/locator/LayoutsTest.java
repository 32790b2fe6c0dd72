/*
 * Inflates every XML file in src/main/res/layout with the app theme wrapped around the application
 * context. Each layout's id is found by reflection on R.layout from its file name. The path is
 * relative, so the test needs the module directory as its working directory.
 */
package com.peldevo.locator;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/** Every screen's and dialog's layout inflates with the app's theme (the jobs' tests open them). */
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        launch();
        ContextThemeWrapper themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(themed);
        for (String file : new File("src/main/res/layout").list()) {
            // Each file name maps to an R.layout field once .xml is dropped. A file with no
            // matching field fails with NoSuchFieldException.
            int id = R.layout.class.getField(file.replace(".xml", "")).getInt(null);
            // A throwaway FrameLayout supplies layout params, and attachToRoot false keeps the
            // view unattached.
            assertNotNull(file, inflater.inflate(id, new FrameLayout(themed), false));
        }
    }
}
