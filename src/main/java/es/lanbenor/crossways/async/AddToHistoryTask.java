package es.lanbenor.crossways.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;

import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.db.EventDao;
import es.lanbenor.crossways.db.ShipmentDao;
import es.lanbenor.crossways.model.Event;
import es.lanbenor.crossways.model.Shipment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores a shipment the user opened, with its events, and a view date of now.
 */
public class AddToHistoryTask extends AsyncTask<Shipment, Void, Void> {

	private final String LOG_TAG = AddToHistoryTask.class.getSimpleName();
	private final Context context;

	public AddToHistoryTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Shipment... shipments) {
		for (Shipment shipment : shipments) {
			shipment.setViewDate(new Date());
			try {
				store(context, shipment);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Couldn't store shipment " + shipment.getId(), e);
			}
		}
		return null;
	}

	/**
	 * Stores the shipment as it is and replaces its events with the ones it holds, in one
	 * transaction, so readers see both or neither.
	 */
	static void store(Context context, final Shipment shipment) throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		final ShipmentDao shipmentDao = helper.getShipmentDao();
		final EventDao eventDao = helper.getEventDao();
		final List<Event> events = new ArrayList<Event>(shipment.getEvents());
		TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// delete(Shipment) takes the stored events with it
				shipmentDao.delete(shipment);
				shipmentDao.create(shipment);
				for (Event event : events) {
					event.setShipment(shipment);
					eventDao.create(event);
				}
				return null;
			}
		});
	}
}
