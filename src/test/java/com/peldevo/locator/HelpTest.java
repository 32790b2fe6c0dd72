/*
 * Opens the help screen through the main screen's settings menu and checks all six help entries.
 * The first entry shows a tip dialog with its help module hidden. Each of the other five opens a
 * detail page whose toolbar title and body text must match two string arrays, by position.
 */
package com.peldevo.locator;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.peldevo.locator.ui.activity.MainActivity;
import com.peldevo.locator.ui.widget.NoticeTipDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: settings -> help. */
public class HelpTest extends AppTest {

    @Test
    public void helpItemsOpenTipAndDetailPages() throws Exception {
        storeLogin("rider@locator.example", false);
        MainActivity main = launch();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        follow().findViewById(R.id.btn_help_entrance).performClick();
        Activity help = follow();

        help.findViewById(R.id.btn_help_item_0).performClick();
        NoticeTipDialog tip = (NoticeTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(View.GONE, tip.findViewById(R.id.help_module).getVisibility());
        // The main looper is idled so that work posted while the tip dialog opened runs before the
        // next taps.
        shadowOf(getMainLooper()).idle();

        String[] titles = help.getResources().getStringArray(R.array.help_item_title_list);
        String[] texts = help.getResources().getStringArray(R.array.help_item_detail_list);
        // Entry i of this array pairs with entry i of both string arrays. For example,
        // btn_help_item_1 must show the first title and the first detail text.
        int[] items = {R.id.btn_help_item_1, R.id.btn_help_item_2, R.id.btn_help_item_3, R.id.btn_help_item_4,
                R.id.btn_help_item_5};
        for (int i = 0; i < items.length; i++) {
            help.findViewById(items[i]).performClick();
            Activity detail = follow();
            assertEquals(titles[i], ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(texts[i], ((TextView) detail.findViewById(R.id.help_detail_content)).getText().toString());
        }
    }
}
