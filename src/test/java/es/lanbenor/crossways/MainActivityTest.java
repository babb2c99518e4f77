/*
 * Checks that MainActivity starts with four action-bar tabs, the first selected and showing the
 * track & trace fragment with its search field, and that a chosen tab survives recreating the
 * activity.
 */
package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import es.lanbenor.crossways.ui.IncotermsFragment;
import es.lanbenor.crossways.ui.MainActivity;
import es.lanbenor.crossways.ui.TrackTraceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppCase {

    @Test
    public void startsWithFourTabsAndTrackTraceShowingAndKeepsTheSelectedTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(4, activity.getSupportActionBar().getTabCount());
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
        // instanceof is also false for null, so this check also proves that a fragment with that
        // tag was added.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("track_trace") instanceof TrackTraceFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_search).getVisibility());

        // After tab 2 is selected and the activity is recreated, the test expects the incoterms
        // fragment to be resumed and attached, while the track_trace fragment is still in the
        // manager but detached rather than removed.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        controller.recreate();
        waitFor(() -> true);
        assertEquals(2, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        IncotermsFragment incoterms = (IncotermsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("incoterms");
        assertTrue(incoterms.isResumed() && !incoterms.isDetached());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("track_trace").isDetached());
    }
}
