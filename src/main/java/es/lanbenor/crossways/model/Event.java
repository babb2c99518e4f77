package es.lanbenor.crossways.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "event")
public class Event {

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

    public void setShipment(Shipment shipment) {
        this.shipment = shipment;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusEnglish() {
        return statusEnglish;
    }

    public void setStatusEnglish(String statusEnglish) {
        this.statusEnglish = statusEnglish;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
