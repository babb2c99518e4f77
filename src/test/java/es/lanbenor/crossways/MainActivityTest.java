package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import es.lanbenor.crossways.ui.MainActivity;
import es.lanbenor.crossways.ui.TrackTraceFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppCase {

    @Test
    public void startsWithFourTabsAndTrackTraceShowing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(4, activity.getSupportActionBar().getTabCount());
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("track_trace") instanceof TrackTraceFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_search).getVisibility());
    }
}
