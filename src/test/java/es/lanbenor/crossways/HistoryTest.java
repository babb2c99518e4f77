/*
 * Drives the history tab of MainActivity under Robolectric. Shipments are put into the database
 * directly or opened as the app opens them, the tab is shown, and the tests read the merged list
 * of day headers and rows, tap rows, use the context menu, clear all and refresh. Further tests
 * check that HistoryAdapter resets a recycled row, and that a load started by a destroyed activity
 * still lets a later activity show the list.
 */
package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.db.ShipmentDao;
import es.lanbenor.crossways.model.Shipment;
import es.lanbenor.crossways.ui.AppHelper;
import es.lanbenor.crossways.ui.HistoryAdapter;
import es.lanbenor.crossways.ui.HistoryFragment;
import es.lanbenor.crossways.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The history tab. */
public class HistoryTest extends AppCase {

    /**
     * One day in milliseconds, 86,400,000; the 24L keeps the products long, since 30 * DAY is
     * about 2.6 billion and would overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MainActivity activity;
    private ListView list;

    /** Opens the history tab and waits until it shows the grouped list or an empty view. */
    private void showHistory() throws Exception {
        // setupActivity takes the activity through create, start and resume, and navigation item 1
        // is the history tab.
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("history").isResumed());
        list = ((HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("history")).getListView();
        // The list loads in the background, so this waits for either the merged adapter or the
        // empty view.
        waitFor(() -> merged() != null || activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        // A ListView makes child views only on layout, so it is measured and laid out at 360 by
        // 4000 pixels; without that, getChildAt and clicks would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 4000);
    }

    private ListAdapter merged() {
        // The ListView wraps its adapter in a HeaderViewListAdapter; null here means the merged
        // adapter isn't in place yet.
        ListAdapter wrapped = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return wrapped instanceof MergeAdapter ? wrapped : null;
    }

    private static void viewedAt(int id, long time) throws Exception {
        ShipmentDao dao = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getShipmentDao();
        // Only id and status are given, so the other text fields read as "" and there are no
        // events; createOrUpdate replaces any row with the same id.
        Shipment shipment = new Shipment(new JSONObject("{\"id\": " + id + ", \"status\": \"open\"}"));
        shipment.setViewDate(new Date(time));
        dao.createOrUpdate(shipment);
    }

    private int shipmentId(int position) {
        // Positions count the header rows too, so a position is not the shipment's rank.
        return ((Shipment) merged().getItem(position)).getId();
    }

    @Test
    public void listsTheLatestTwentyUnderDayHeadersAndATapOpensTheDetail() throws Exception {
        // 22 shipments are stored but only the 20 newest are expected: ids 1 to 4, then ids 100 to
        // 115 of the 18 viewed 30 days back. Under four headers that makes 24 rows: Today at 0, id
        // 1 at 1, Yesterday at 2, id 2 at 3, the three-day header at 4 with ids 3 and 4 at 5 and
        // 6, and the 30-day header at 7 with ids 100 to 115 at 8 to 23.
        long now = System.currentTimeMillis();
        viewedAt(1, now);
        viewedAt(2, now - DAY);
        viewedAt(3, now - 3 * DAY);
        viewedAt(4, now - 3 * DAY - 1000);
        for (int i = 0; i < 18; i++) {
            viewedAt(100 + i, now - 30 * DAY - i * 1000);
        }
        showHistory();

        ListAdapter adapter = merged();
        assertEquals(4 + 20, adapter.getCount());
        String[] headers = {"Today", "Yesterday", AppHelper.formatDate(new Date(now - 3 * DAY)), AppHelper.formatDate(new Date(now - 30 * DAY))};
        int[] headerPositions = {0, 2, 4, 7};
        for (int i = 0; i < 4; i++) {
            assertEquals(headers[i], ((TextView) adapter.getView(headerPositions[i], null, list)).getText().toString());
            // Headers are not enabled, so tapping them does nothing.
            assertFalse(adapter.isEnabled(headerPositions[i]));
        }
        assertEquals(1, shipmentId(1));
        assertEquals(2, shipmentId(3));
        assertEquals(3, shipmentId(5));
        assertEquals(4, shipmentId(6));
        assertEquals(115, shipmentId(23));

        // Position 3 is id 2, and the tap starts an activity whose intent carries that id as
        // shipmentId.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("shipmentId", -1));
    }

    @Test
    public void contextMenuShowsTheDetailOrRemovesTheShipment() throws Exception {
        // 1001 is opened first and 1002 after it, so under the single header 1002 sits at position
        // 1 and 1001 at position 2.
        open(0);
        open(1);
        showHistory();
        list.showContextMenuForChild(list.getChildAt(1));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Show", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu.getListView()).performItemClick(0);
        assertEquals(1002, shadowOf(activity).getNextStartedActivity().getIntExtra("shipmentId", -1));

        list.showContextMenuForChild(list.getChildAt(1));
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove", menu.getListView().getAdapter().getItem(1).toString());
        // Remove drops the row at once, leaving the header and 1001, but the database row goes
        // later, so the table check below polls.
        shadowOf(menu.getListView()).performItemClick(1);
        assertEquals(2, merged().getCount());
        assertEquals(1001, shipmentId(1));
        ShipmentDao dao = DatabaseHelper.getInstance(activity).getShipmentDao();
        waitFor(() -> dao.queryForId(1002) == null);
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void clearAllEmptiesTheListAndTheTableAndTellsTheApp() throws Exception {
        open(0);
        open(1);
        showHistory();
        // The refresh broadcast is the first one sent, and the empty view shows before the table
        // is emptied, so the table is waited for.
        activity.findViewById(R.id.btn_clear_all).performClick();
        assertEquals("crossways.intent.action.HISTORY_REFRESH",
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        ShipmentDao dao = DatabaseHelper.getInstance(activity).getShipmentDao();
        waitFor(() -> dao.findAll().isEmpty());
    }

    @Test
    public void refreshFetchesEachShipmentAgainAndKeepsItsViewDate() throws Exception {
        open(0);
        ShipmentDao dao = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getShipmentDao();
        Date viewed = dao.queryForId(1001).getViewDate();
        // The file AppCase copied is rewritten so that 1001 comes back closed on the next fetch.
        Files.write(DATA.toPath(), new String(Files.readAllBytes(DATA.toPath()), "UTF-8")
                .replace("\"id\": 1001, \"status\": \"open\"", "\"id\": 1001, \"status\": \"closed\"").getBytes("UTF-8"));
        showHistory();

        // The menu item is handed to the activity as if it had been tapped; while the refresh
        // runs, its action view is an animated ImageView, and the view goes back to null when the
        // refresh ends.
        RoboMenuItem refresh = new RoboMenuItem(R.id.history_menu_refresh);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        assertTrue(refresh.getActionView() instanceof ImageView);
        assertTrue(refresh.getActionView().getAnimation() != null);
        waitFor(() -> refresh.getActionView() == null && "closed".equals(dao.queryForId(1001).getStatus()));
        // The refresh keeps the view date the shipment got when it was opened.
        assertEquals(viewed, dao.queryForId(1001).getViewDate());
        // Position 1 is the row under the header, the only shipment here.
        waitFor(() -> merged() != null && "closed".equals(((Shipment) merged().getItem(1)).getStatus()));

        // With the server stopped, the refresh fails, and a "Connection error" toast is shown by
        // the time the action view is cleared.
        stopServer();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refresh);
        waitFor(() -> refresh.getActionView() == null);
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyRowShowsItsOwnShipmentAndARecycledRowDropsTheOldDeliveryDate() throws Exception {
        // The dated row is built first and then passed back as convertView for the undated
        // shipment, so its delivery date text must be cleared rather than left at 20/12/2026.
        Shipment dated = new Shipment(new JSONObject("{\"id\": 1, \"status\": \"open\", \"origin\": \"Oslo\", \"deliveryDate\": \"2026-12-20T00:00:00\"}"));
        Shipment undated = new Shipment(new JSONObject("{\"id\": 2, \"status\": \"open\", \"origin\": \"Lima\"}"));
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(dated, undated));
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, null);
        assertEquals("20/12/2026", ((TextView) row.findViewById(R.id.text_delivery_date)).getText().toString());
        row = adapter.getView(1, row, null);
        assertEquals("Lima", ((TextView) row.findViewById(R.id.text_origin)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.text_delivery_date)).getText().toString());
    }

    @Test
    public void leavingWhileTheHistoryLoadsLetsItLoadWhenShownAgain() throws Exception {
        open(0);
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks started from here on are held instead of run, so this activity's history load
        // is still pending when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().getSupportActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held tasks run only after the activity is gone, and a new activity must still load
        // the list: the header and 1001 make 2 rows.
        held.forEach(Runnable::run);
        showHistory();
        assertEquals(2, merged().getCount());
    }
}
