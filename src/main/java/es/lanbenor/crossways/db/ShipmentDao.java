/*
 * ORMLite DAO for Shipment rows with two queries prepared once in the constructor: all shipments,
 * and a short history of viewed ones. Deleting a single shipment first removes its events through
 * a new EventDao on the same connection source.
 */
package es.lanbenor.crossways.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import es.lanbenor.crossways.model.Event;
import es.lanbenor.crossways.model.Shipment;

import java.sql.SQLException;
import java.util.List;

public class ShipmentDao extends BaseDaoImpl<Shipment, Integer> {

    private final PreparedQuery<Shipment> allQuery;
    private final PreparedQuery<Shipment> recentQuery;

    public ShipmentDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Shipment.class);
        QueryBuilder<Shipment, Integer> qb = queryBuilder();
        // false means descending, so the most recently viewed shipment comes first.
        qb.orderBy("viewDate", false);
        allQuery = qb.prepare();
        // A new builder is taken so the history query does not inherit the first query's settings.
        qb = queryBuilder();
        qb.where().isNotNull("viewDate");
        qb.orderBy("viewDate", false);
        // History keeps at most 20 shipments that have a non-null viewDate, newest first.
        qb.limit(20L);
        recentQuery = qb.prepare();
    }

    public List<Shipment> findAll() throws SQLException {
        return query(allQuery);
    }

    public List<Shipment> findHistory() throws SQLException {
        return query(recentQuery);
    }

    @Override
    public int delete(Shipment data) throws SQLException {
        // Events matching this shipment's id are deleted before the shipment itself, so none are
        // left behind for a removed shipment.
        EventDao eventDao = new EventDao(connectionSource);
        DeleteBuilder<Event, Integer> db = eventDao.deleteBuilder();
        db.where().eq("shipment_id", data.getId());
        eventDao.delete(db.prepare());
        return super.delete(data);
    }

    public void deleteAll() throws SQLException {
        // A DeleteBuilder with no where clause matches every shipment row; this calls the
        // PreparedDelete overload, so the event cleanup in delete(Shipment) does not run here.
        delete(deleteBuilder().prepare());
    }
}
