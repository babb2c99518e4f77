/*
 * ORMLite DAO for Incoterm rows keyed by a String. A name-sorted query is prepared once in the
 * constructor and reused by findAllOrderedByName, while findAll returns every row in the
 * database's own order.
 */
package es.lanbenor.crossways.db;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import es.lanbenor.crossways.model.Incoterm;

import java.sql.SQLException;
import java.util.List;

public class IncotermDao extends BaseDaoImpl<Incoterm, String> {

    private final PreparedQuery<Incoterm> allByNameQuery;

    /**
     * Protected so a subclass can pass its own data class; the public constructor delegates here
     * with Incoterm.class.
     */
    protected IncotermDao(ConnectionSource connectionSource, Class<Incoterm> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        QueryBuilder<Incoterm, String> qb = queryBuilder();
        qb.orderBy("name", true);
        allByNameQuery = qb.prepare();
    }

    public IncotermDao(ConnectionSource connectionSource) throws SQLException {
        this(connectionSource, Incoterm.class);
    }

    public List<Incoterm> findAll() throws SQLException {
        return queryForAll();
    }

    public List<Incoterm> findAllOrderedByName() throws SQLException {
        return query(allByNameQuery);
    }
}
