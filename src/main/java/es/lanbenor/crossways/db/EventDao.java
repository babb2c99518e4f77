/*
 * ORMLite DAO for Event rows keyed by an Integer id. findByShipment builds a new query on each
 * call, filtering on the shipment_id column.
 */
package es.lanbenor.crossways.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import es.lanbenor.crossways.model.Event;

import java.sql.SQLException;
import java.util.List;

public class EventDao extends BaseDaoImpl<Event, Integer> {

    public EventDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Event.class);
    }

    public List<Event> findByShipment(int shipmentId) throws SQLException {
        QueryBuilder<Event, Integer> qb = queryBuilder();
        qb.where().eq("shipment_id", shipmentId);
        // Passing false sorts descending, so the latest event comes first.
        qb.orderBy("date", false);
        return query(qb.prepare());
    }
}
