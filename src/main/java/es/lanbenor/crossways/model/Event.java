/*
 * Holds one tracking event of a shipment, read from the server's JSON or, through the no-argument
 * constructor, from the event table. It points at its shipment through the shipment_id column,
 * which AddToHistoryTask fills by calling setShipment before it creates the row.
 */
package es.lanbenor.crossways.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

import java.text.ParseException;
import java.util.Date;

@DatabaseTable(tableName = "event")
public class Event {

    /**
     * The server sends no event id, so the database numbers the rows, and creating the same event
     * twice gives two rows.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true, columnName = "shipment_id")
    private Shipment shipment;

    @DatabaseField
    private Date date;

    @DatabaseField
    private String location;

    @DatabaseField
    private String status;

    @DatabaseField
    private String statusEnglish;

    @DatabaseField
    private String notes;

    @DatabaseField
    private String fileUrl;

    public Event() {
    }

    /**
     * Reads one event object of the server's JSON answer; missing text fields read as "".
     */
    public Event(JSONObject json) throws ParseException {
        // A missing "date" reads as "" and parses to null; text that doesn't match the pattern
        // throws ParseException out of this constructor.
        date = Shipment.parseDate(json.optString("date"));
        location = json.optString("location");
        status = json.optString("status");
        statusEnglish = json.optString("statusEnglish");
        notes = json.optString("notes");
        fileUrl = json.optString("fileUrl");
    }

    public void setShipment(Shipment shipment) {
        this.shipment = shipment;
    }

    public Date getDate() {
        return date;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusEnglish() {
        return statusEnglish;
    }

    public String getNotes() {
        return notes;
    }

    public String getFileUrl() {
        return fileUrl;
    }

}
