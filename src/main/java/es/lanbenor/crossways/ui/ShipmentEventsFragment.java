/*
 * Shows the event list for the shipment whose id arrives in the fragment arguments under
 * "shipmentId". It gets the event DAO from the DatabaseHelper singleton, queries the events for
 * that shipment, and binds them to the list through an EventAdapter. If there are no events, or
 * loading failed, the list is hidden and the layout's empty view is shown instead.
 */
package es.lanbenor.crossways.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.db.EventDao;
import es.lanbenor.crossways.model.Event;

import java.sql.SQLException;
import java.util.List;

/**
 * ShipmentEventsFragment
 * Show the events list for a shipment.
 */
public class ShipmentEventsFragment extends SherlockFragment {

    private final String LOG_TAG = ShipmentEventsFragment.class.getSimpleName();
    private EventDao eventDao = null;
    /**
     * Remains null if the DAO is missing, the id argument is absent or the query throws.
     */
    private List<Event> events = null;
    private EventAdapter eventAdapter = null;
    private ListView list = null;
    private View empty = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(LOG_TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_shipment_events, container, false);
        // Looked up before loading so it can be shown whenever there is nothing to list.
        empty = rootView.findViewById(android.R.id.empty);

        try {
            eventDao = DatabaseHelper.getInstance(getActivity()).getEventDao();
        }
        catch (SQLException e) {
            Log.e(LOG_TAG, "Connection error with database: " + e.getMessage(), e);
        }

        if (eventDao != null) {
            Bundle args = getArguments();
            try {
                if (args.containsKey("shipmentId")) {
                    events = eventDao.findByShipment(args.getInt("shipmentId"));
                }
            }
            catch (SQLException e) {
                Log.e(LOG_TAG, "Cannot find events for shipment with id=" + args.getInt("shipmentId"), e);
            }
        }

        list = (ListView) rootView.findViewById(android.R.id.list);
        // A null result and an empty list are handled the same way, both leading to the empty
        // view.
        if (events != null && events.size() > 0) {
            eventAdapter = new EventAdapter(this.getActivity(), events);
            list.setAdapter(eventAdapter);
        }
        else {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

}
