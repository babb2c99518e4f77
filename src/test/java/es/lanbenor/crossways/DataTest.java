/*
 * Checks the shipment, event and incoterm queries against the database, the date helpers of
 * AppHelper, and that the refresh service is declared. Each test runs on the fresh database and
 * tracking server that AppCase sets up.
 */
package es.lanbenor.crossways;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.db.EventDao;
import es.lanbenor.crossways.db.IncotermDao;
import es.lanbenor.crossways.db.ShipmentDao;
import es.lanbenor.crossways.model.Incoterm;
import es.lanbenor.crossways.model.Shipment;
import es.lanbenor.crossways.ui.AppHelper;
import es.lanbenor.service.RefreshHistoryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** The data calls and the service. */
public class DataTest extends AppCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<Integer> ids(List<Shipment> shipments) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Shipment shipment : shipments) {
            ids.add(shipment.getId());
        }
        return ids;
    }

    @Test
    public void shipmentQueriesOrderByViewDateAndDeletesRemoveWhatTheySay() throws Exception {
        ShipmentDao shipments = DatabaseHelper.getInstance(app).getShipmentDao();
        EventDao events = DatabaseHelper.getInstance(app).getEventDao();
        // AppCase sleeps between opens, so the view dates rise in this order: 1003 is the oldest,
        // then 1001, then 1002 is the newest.
        open(2);
        open(0);
        open(1);
        // Clearing 1003's view date keeps the row but takes it out of the history: findAll lists
        // it last, and findHistory leaves it out.
        Shipment neverViewed = shipments.queryForId(1003);
        neverViewed.setViewDate(null);
        shipments.update(neverViewed);
        assertEquals(List.of(1002, 1001, 1003), ids(shipments.findAll()));
        assertEquals(List.of(1002, 1001), ids(shipments.findHistory()));
        // The events of 1003 come back newest first, with "Delivered" at index 0 and "Picked up"
        // at index 2.
        assertEquals("Delivered", events.findByShipment(1003).get(0).getStatusEnglish());
        assertEquals("Picked up", events.findByShipment(1003).get(2).getStatusEnglish());

        // Deleting one shipment through the DAO removes its events too, while deleteAll below
        // leaves the two events of 1002 in their table.
        shipments.delete(shipments.queryForId(1001));
        assertEquals(0, events.findByShipment(1001).size());
        assertEquals(2, events.findByShipment(1002).size());
        shipments.deleteAll();
        assertEquals(0, shipments.findAll().size());
        assertEquals(2, events.findByShipment(1002).size());
    }

    @Test
    public void incotermsComeBackAllOrByName() throws Exception {
        // The helper has no getter for this DAO, so it is built directly over the helper's
        // connection source.
        IncotermDao dao = new IncotermDao(DatabaseHelper.getInstance(app).getConnectionSource());
        dao.create(new Incoterm("FOB", "Free On Board"));
        dao.create(new Incoterm("EXW", "Ex Works"));
        dao.create(new Incoterm("CIF", "Cost, Insurance and Freight"));
        assertEquals(3, dao.findAll().size());
        List<Incoterm> byName = dao.findAllOrderedByName();
        assertEquals("Cost, Insurance and Freight", byName.get(0).getName());
        assertEquals("Free On Board", byName.get(2).getName());
    }

    @Test
    public void datesFormatAndDaysCountByCalendarDay() {
        // The default zone is swapped for this test and restored in finally, so later tests keep
        // their own.
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
            // GregorianCalendar counts months from zero: 11 is December and 2 is March.
            GregorianCalendar afternoon = new GregorianCalendar(2026, 11, 9, 14, 30);
            assertEquals("09/12/2026", AppHelper.formatDate(afternoon.getTime()));
            assertEquals("09/12/2026 14:30", AppHelper.formatDatetime(afternoon.getTime()));
            // daysBetween counts calendar days, not spans of 24 hours: 23:59 on 1 March to 00:01
            // on 2 March is two minutes apart yet counts as 1, and the reverse gives -1. Further
            // down, noon on 28 March to 00:30 on 30 March is 35.5 hours, which divided by 24 would
            // give 1, yet it crosses two calendar days, so 2 is expected.
            assertEquals(1, AppHelper.daysBetween(new GregorianCalendar(2026, 2, 1, 23, 59).getTime(),
                    new GregorianCalendar(2026, 2, 2, 0, 1).getTime()));
            assertEquals(-1, AppHelper.daysBetween(new GregorianCalendar(2026, 2, 2, 0, 1).getTime(),
                    new GregorianCalendar(2026, 2, 1, 23, 59).getTime()));
            // Summer time starts on 29 March 2026 in Madrid: that day has 23 hours
            assertEquals(2, AppHelper.daysBetween(new GregorianCalendar(2026, 2, 28, 12, 0).getTime(),
                    new GregorianCalendar(2026, 2, 30, 0, 30).getTime()));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void refreshHistoryServiceIsDeclaredAndGivesNoInterface() {
        // resolveService finds the service only if the manifest declares it; a null from onBind
        // means the service can be started but not bound.
        Intent intent = new Intent(app, RefreshHistoryService.class);
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        assertNull(Robolectric.buildService(RefreshHistoryService.class, intent).create().get().onBind(intent));
    }
}
