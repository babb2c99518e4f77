/*
 * Opens MainActivity on the Incoterms or contact tab through tab(), which waits until the fragment
 * with the given tag is resumed. It then checks the colour-grouped list of terms and its
 * description dialog, and the intents started by the contact controls together with the CALL_PHONE
 * permission request.
 */
package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.lanbenor.crossways.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The Incoterms and contact tabs. */
public class TabsTest extends AppCase {

    private MainActivity tab(int position, String tag) throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportActionBar().setSelectedNavigationItem(position);
        // The tag has to match the one under which the tab adds its fragment, or the lookup finds
        // nothing to wait on.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return activity;
    }

    @Test
    public void incotermsListTheTermsOnTheirGroupColourAndATapShowsTheDescription() throws Exception {
        MainActivity activity = tab(2, "incoterms");
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("incoterms").getView().findViewById(R.id.list);
        // Eleven terms plus one more row: positions 0 to 10 are terms, and position 11 opens no
        // dialog.
        assertEquals(11 + 1, list.getCount());
        // The first row of each group: groups span positions 0, 1–3, 4–7 and 8–10, and each
        // group's code must have its own background colour, so four distinct colours are expected.
        int[] firstOfGroup = {0, 1, 4, 8};
        int[] colors = new int[4];
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(firstOfGroup[i], null, list);
            colors[i] = ((ColorDrawable) row.findViewById(R.id.text_code).getBackground()).getColor();
        }
        // Position 4, the first of the third group, must be CPT.
        assertEquals("CPT", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.text_code)).getText().toString());
        assertEquals(4, Arrays.stream(colors).distinct().count());

        // Position 3 is FOB: the dialog takes the code as its title and the term's description
        // string as its text.
        list.performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("FOB", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.incoterms_fob_description),
                ((TextView) dialog.findViewById(R.id.text_description)).getText().toString());

        // Tapping the extra row at position 11 must leave the latest dialog unchanged, so no new
        // dialog opens.
        list.performItemClick(null, 11, 11);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactControlsStartTheirIntents() throws Exception {
        MainActivity activity = tab(3, "contact");
        int[] controls = {R.id.image_web, R.id.image_address, R.id.image_phone, R.id.image_email, R.id.image_facebook, R.id.image_vimeo};
        String[] schemes = {"http", "https", "tel", "mailto", "https", "http"};
        // The phone control (i = 2) must start a call intent with a tel: address; the other five
        // must start view intents with the scheme listed for them.
        for (int i = 0; i < controls.length; i++) {
            activity.findViewById(controls[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(i == 2 ? Intent.ACTION_CALL : Intent.ACTION_VIEW, intent.getAction());
            assertEquals(schemes[i], intent.getData().getScheme());
        }
        // Because the phone control starts ACTION_CALL, the manifest must request CALL_PHONE.
        String[] requested = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.CALL_PHONE));
    }
}
