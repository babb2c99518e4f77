/*
 * Built from one object of the server's answer, or read back from the shipment table, where the
 * server's id is the primary key, so storing a shipment again replaces the row with that id. The
 * view date never comes from JSON: it is set when a shipment is opened, or carried over on
 * refresh. parseDate is shared with Event, and lastEvent scans the events held in memory.
 */
package es.lanbenor.crossways.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * A shipment as the tracking server sends it. The id is the server's; the events are loaded with
 * the shipment.
 */
@DatabaseTable(tableName = "shipment")
public class Shipment {

    /**
     * Not generated: the caller sets it, and queryForId and createOrUpdate find rows by it.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String status;

    @DatabaseField
    private String awbcro;

    @DatabaseField
    private String hawb;

    @DatabaseField
    private String orderNumber;

    @DatabaseField
    private String deliveryNote;

    @DatabaseField
    private String invoiceNumber;

    @DatabaseField
    private String requestNumber;

    @DatabaseField
    private String origin;

    @DatabaseField
    private Date deliveryDate;

    @DatabaseField
    private String pcs;

    @DatabaseField
    private String weight;

    @DatabaseField
    private String priority;

    /**
     * DataTest shows that findHistory leaves out shipments whose view date is null, while findAll
     * still lists them, last.
     */
    @DatabaseField
    private Date viewDate;

    /**
     * Eager, so the events are read along with every shipment; the empty list means a shipment
     * built from JSON without an "events" array has no events rather than a null collection.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Event> events = new ArrayList<Event>();

    public Shipment() {
    }

    /**
     * Reads one shipment object of the server's JSON answer; missing text fields read as "".
     */
    public Shipment(JSONObject json) throws JSONException, ParseException {
        // The one required key: a missing or non-numeric "id" throws JSONException, while every
        // other field falls back to "" or null.
        id = json.getInt("id");
        status = json.optString("status");
        awbcro = json.optString("awbcro");
        hawb = json.optString("hawb");
        // The JSON keys orderNo, invoiceNo and requestNo differ from the field names.
        orderNumber = json.optString("orderNo");
        deliveryNote = json.optString("deliveryNote");
        invoiceNumber = json.optString("invoiceNo");
        requestNumber = json.optString("requestNo");
        origin = json.optString("origin");
        deliveryDate = parseDate(json.optString("deliveryDate"));
        pcs = json.optString("pcs");
        weight = json.optString("weight");
        priority = json.optString("priority");
        // optJSONArray gives null when "events" is missing or isn't an array, so in that case the
        // loop adds nothing.
        JSONArray array = json.optJSONArray("events");
        for (int i = 0; array != null && i < array.length(); i++) {
            events.add(new Event(array.getJSONObject(i)));
        }
    }

    /**
     * Dates come as ISO-8601 local date-times; an empty text gives null.
     */
    static Date parseDate(String text) throws ParseException {
        // The pattern has no zone, so the text is read in the default time zone:
        // "2026-12-20T00:00:00" becomes local midnight of 20 December. A new formatter is made on
        // each call because SimpleDateFormat instances are not thread-safe, and parsing runs in
        // background tasks.
        return text.length() == 0 ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text);
    }

    /**
     * The newest event, or null when there are none.
     */
    public Event lastEvent() {
        Event last = null;
        for (Event event : events) {
            // Only a strictly later date replaces the current pick, so among events that share the
            // newest date, the first one met in the collection wins.
            if (last == null || event.getDate().after(last.getDate())) {
                last = event;
            }
        }
        return last;
    }

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getAwbcro() {
        return awbcro;
    }

    public String getHawb() {
        return hawb;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getDeliveryNote() {
        return deliveryNote;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getOrigin() {
        return origin;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public String getPcs() {
        return pcs;
    }

    public String getWeight() {
        return weight;
    }

    public String getPriority() {
        return priority;
    }

    public Date getViewDate() {
        return viewDate;
    }

    public void setViewDate(Date viewDate) {
        this.viewDate = viewDate;
    }

    public Collection<Event> getEvents() {
        return events;
    }
}
