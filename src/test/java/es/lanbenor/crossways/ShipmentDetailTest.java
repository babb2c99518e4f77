/*
 * Opens ShipmentDetailActivity directly with a shipmentId extra and checks its detail page, the
 * events page of its ViewPager, the status badge and its colours, event status text by device
 * language, and shipments that are missing or stored with few fields. events() turns the pager to
 * the events page and lays out the list so its rows exist as children.
 */
package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.model.Shipment;
import es.lanbenor.crossways.ui.ShipmentDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The detail and events pages of an opened shipment. */
public class ShipmentDetailTest extends AppCase {

    private ShipmentDetailActivity show(int shipmentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShipmentDetailActivity.class)
                .putExtra("shipmentId", shipmentId);
        // setup() takes the activity through create, start and resume, so its views are filled
        // when show() returns.
        ActivityController<ShipmentDetailActivity> controller = Robolectric.buildActivity(ShipmentDetailActivity.class, intent);
        return controller.setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The events page's rows, newest first. */
    private static ListView events(ShipmentDetailActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Running the main looper's pending work lets the page change take effect before the list
        // is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A ListView makes child rows only during layout; without this measure and layout,
        // getChildAt gives null. The 2000-pixel height leaves room for the three rows the tests
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list;
    }

    @Test
    public void detailShowsTheFieldsAndEventsTheNewestFirst() throws Exception {
        open(2);
        ShipmentDetailActivity activity = show(1003);
        View root = activity.getWindow().getDecorView();
        // Fields with several values are expected one per line: three order numbers give three
        // lines.
        assertEquals("PO6001\nPO6002\nPO6003", text(root, R.id.text_order_number));
        assertEquals("DN8100\nDN8101", text(root, R.id.text_delivery_note));
        assertEquals("1250 kg", text(root, R.id.text_weight));
        assertEquals("05/12/2026", text(root, R.id.text_delivery_date));

        ListView list = events(activity);
        assertEquals(3, list.getCount());
        // Child 0 must be the newest event, the delivery; the middle event has neither notes nor a
        // file, so both of those lines are hidden.
        View newest = list.getChildAt(0);
        assertEquals("Delivered", text(newest, R.id.text_event_status));
        assertEquals("Signed by J. Garcia", text(newest, R.id.text_event_notes));
        View middle = list.getChildAt(1);
        assertEquals(View.GONE, middle.findViewById(R.id.row_event_notes).getVisibility());
        assertEquals(View.GONE, middle.findViewById(R.id.btn_event_file).getVisibility());
        // The newest event's file button must start a view intent whose data is the file's https
        // address.
        newest.findViewById(R.id.btn_event_file).performClick();
        Intent file = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals("https://files.company.example/pod-1003.pdf", file.getDataString());

        // The home (up) item must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusBadgeHasItsOwnColourAndText() throws Exception {
        String[] texts = {"OPEN", "PENDING", "CLOSED"};
        int[] backgrounds = {R.drawable.bg_status_open_normal, R.drawable.bg_status_pending_normal, R.drawable.bg_status_closed_normal};
        int darkGray = RuntimeEnvironment.getApplication().getResources().getColor(R.color.dark_gray);
        // Shipment 1001 + i is shown after open(i). For i = 0 (1001) the badge reads OPEN on the
        // open background and its text colour is not dark gray; for i = 1 and i = 2 the text is
        // dark gray on the pending and closed backgrounds.
        for (int i = 0; i < 3; i++) {
            open(i);
            TextView status = (TextView) show(1001 + i).findViewById(R.id.text_status);
            assertEquals(texts[i], status.getText().toString());
            assertEquals(backgrounds[i], shadowOf(status.getBackground()).getCreatedFromResId());
            assertEquals(i > 0, status.getCurrentTextColor() == darkGray);
        }
    }

    @Test
    public void eventStatusIsEnglishOnlyOnAnEnglishDevice() throws Exception {
        open(1);
        Locale before = Locale.getDefault();
        try {
            // The same newest event of shipment 1002 must read in Spanish under es-ES and in
            // English under US.
            Locale.setDefault(new Locale("es", "ES"));
            assertEquals("Retenida en aduana", text(events(show(1002)).getChildAt(0), R.id.text_event_status));
            Locale.setDefault(Locale.US);
            assertEquals("Held at customs", text(events(show(1002)).getChildAt(0), R.id.text_event_status));
        } finally {
            // Restores the default locale, which is shared by the whole JVM, so later tests run in
            // the locale they started with.
            Locale.setDefault(before);
        }
    }

    @Test
    public void anUnstoredShipmentIsNotAvailableAndAnUndatedOneShowsItsFields() throws Exception {
        // Id 999 was never stored, so the badge must read NOT AVAILABLE.
        assertEquals("NOT AVAILABLE", text(show(999).getWindow().getDecorView(), R.id.text_status));
        // A shipment built from JSON with only id, status and origin has no dates at all, yet its
        // origin must still show.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getShipmentDao()
                .create(new Shipment(new JSONObject("{\"id\": 7, \"status\": \"open\", \"origin\": \"Lima\"}")));
        assertEquals("Lima", text(show(7).getWindow().getDecorView(), R.id.text_origin));
    }
}
