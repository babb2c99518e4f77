/*
 * Drives the track & trace search of a MainActivity built for each test. search() sets the type
 * spinner, fills the search field and fires the keyboard's search action. The tests then wait for
 * the result list, or for one of the empty views (loading, no results, hint, no network), to show.
 * They cover the row fields for each search type, blank terms, a stopped server and lost
 * connectivity, results after recreation, and what a tapped row starts and stores.
 */
package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.model.Shipment;
import es.lanbenor.crossways.ui.MainActivity;
import es.lanbenor.crossways.ui.ShipmentDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Searching and opening a result, through the track & trace tab. */
public class SearchTest extends AppCase {

    /**
     * Built in a field initializer, so JUnit's new instance for each test method also gives each
     * test a fresh activity, already taken through setup().
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    /** Picks the spinner position, types the term and presses the keyboard's search action. */
    private void search(int type, String term) throws Exception {
        ((Spinner) view(R.id.spinner_type)).setSelection(type);
        // Gives the spinner selection a pass before the term is typed; the tests read the hint
        // that goes with the chosen type only after search() returns.
        waitFor(() -> true);
        EditText input = (EditText) view(R.id.input_search);
        input.setText(term);
        shadowOf(controller.get()).setCurrentFocus(input);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private ListView list() {
        return (ListView) view(R.id.list);
    }

    private View row(int position) {
        // Builds the row straight from the adapter with no view to recycle, so the checks don't
        // depend on the ListView having been laid out.
        return list().getAdapter().getView(position, null, list());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsMatchingShipmentsByTheChosenType() throws Exception {
        // The term is lowercase and padded with spaces, yet an order-number search (position 2)
        // must still find two shipments.
        search(2, " po4411 ");
        assertEquals("Enter the order number", ((EditText) view(R.id.input_search)).getHint().toString());
        waitFor(() -> list().getAdapter().getCount() == 2);
        View row = row(0);
        assertEquals("In transit", text(row, R.id.text_event_name));
        assertEquals("Frankfurt", text(row, R.id.text_event_location));
        assertEquals("20/12/2026", text(row, R.id.text_delivery_date));
        assertEquals("075-12345675", text(row, R.id.text_awbcro));
        assertEquals("Shanghai", text(row, R.id.text_origin));
        assertEquals("4", text(row, R.id.text_pcs));

        search(1, "bcn200871");
        assertEquals("Enter the HAWB", ((EditText) view(R.id.input_search)).getHint().toString());
        waitFor(() -> list().getAdapter().getCount() == 1);
        // The test expects a row found by HAWB to show its HAWB line and hide the AWB/CRO line.
        assertEquals(View.GONE, row(0).findViewById(R.id.row_awbcro).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.row_hawb).getVisibility());
    }

    @Test
    public void noMatchShowsNoResultsAndBlankTermSearchesNothing() throws Exception {
        search(0, "000-0000");
        waitFor(() -> view(R.id.empty_list).getVisibility() == View.VISIBLE);
        // A blank term must not search: after the pause, the loading view is back and the
        // no-results view from the previous search is gone.
        search(0, "   ");
        // The pause gives any background search time to finish, so the next checks can't pass only
        // because they ran too early.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, view(R.id.empty_loading).getVisibility());
        assertEquals(View.GONE, view(R.id.empty_list).getVisibility());
    }

    @Test
    public void failureShowsHintOrNoNetworkAndConnectivitySwitchesBack() throws Exception {
        // With the server stopped, a search that fails while the network is up ends on the hint
        // view.
        stopServer();
        search(0, "075-12345675");
        waitFor(() -> view(R.id.empty_hint).getVisibility() == View.VISIBLE);

        ConnectivityManager cm = controller.get().getSystemService(ConnectivityManager.class);
        // With no active network, the same search must end on the no-network view instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        search(0, "075-12345675");
        waitFor(() -> view(R.id.empty_no_network).getVisibility() == View.VISIBLE);

        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow's active network is still null here, so the change back to the hint view can
        // only come from this broadcast and the connected state in its extra; the server is still
        // stopped, so the repeated search fails again and the hint shows.
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, up));
        waitFor(() -> view(R.id.empty_hint).getVisibility() == View.VISIBLE);
    }

    @Test
    public void resultsComeBackFromTheCacheWhenTheScreenIsMadeAgain() throws Exception {
        search(0, "057-99887766");
        waitFor(() -> list().getAdapter().getCount() == 1);
        // The server is stopped before the activity is recreated, so the row that comes back must
        // be read from the cache.
        stopServer();
        controller.recreate();
        waitFor(() -> list().getAdapter().getCount() == 1);
        assertEquals("057-99887766", text(row(0), R.id.text_awbcro));
    }

    @Test
    public void tappingAResultStoresItOnceAndOpensItsDetail() throws Exception {
        search(0, "075-12345675");
        waitFor(() -> list().getAdapter().getCount() == 1);
        // Two taps on the same row must each start the detail activity with that row's shipment
        // id, 1001.
        for (int i = 0; i < 2; i++) {
            list().performItemClick(row(0), 0, 0);
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(ShipmentDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1001, next.getIntExtra("shipmentId", -1));
        }
        DatabaseHelper db = DatabaseHelper.getInstance(controller.get());
        // The wait, the pause and the second check prove the events stay at two after two taps
        // rather than growing to four, so a second store doesn't add them again.
        waitFor(() -> db.getEventDao().findByShipment(1001).size() == 2);
        Thread.sleep(300);
        assertEquals(2, db.getEventDao().findByShipment(1001).size());
        Shipment stored = db.getShipmentDao().queryForId(1001);
        assertNotNull(stored.getViewDate());
        // The stored view date must be set to the time of the tap, here within ten seconds of now.
        assertTrue(System.currentTimeMillis() - stored.getViewDate().getTime() < 10000);
    }
}
