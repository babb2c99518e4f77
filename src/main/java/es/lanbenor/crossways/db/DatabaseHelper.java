/*
 * Gives the app one shared OrmLite SQLite helper, built lazily from the application context, which
 * creates the shipment, event and incoterm tables when the database file is first made. The
 * shipment and event DAOs are made once per helper and handed to UI code and background tasks
 * alike; their getters are synchronized, so two threads can't build two DAOs.
 */
package es.lanbenor.crossways.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import es.lanbenor.crossways.model.Event;
import es.lanbenor.crossways.model.Incoterm;
import es.lanbenor.crossways.model.Shipment;

import java.sql.SQLException;

/**
 * The app's one database helper; it creates the shipment, event and incoterm tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "crossways.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * onCreate makes one table for each class listed here, so any new stored class has to be added
     * to this array.
     */
    private static final Class<?>[] TABLES = {Shipment.class, Event.class, Incoterm.class};

    /**
     * AppCase closes and clears this field by its name through reflection after each test, so
     * renaming it breaks that reset.
     */
    private static DatabaseHelper instance = null;

    private ShipmentDao shipmentDao = null;
    private EventDao eventDao = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the shared helper keeps
            // no activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // onCreate can't throw the checked SQLException, so a failure is rethrown unchecked
            // and opening the database fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * There is only the first version so far, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public synchronized ShipmentDao getShipmentDao() throws SQLException {
        if (shipmentDao == null) {
            shipmentDao = new ShipmentDao(getConnectionSource());
        }
        return shipmentDao;
    }

    public synchronized EventDao getEventDao() throws SQLException {
        if (eventDao == null) {
            eventDao = new EventDao(getConnectionSource());
        }
        return eventDao;
    }
}
