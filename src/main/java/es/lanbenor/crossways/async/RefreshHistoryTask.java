package es.lanbenor.crossways.async;

import android.content.Context;

import es.lanbenor.crossways.Subscriber;
import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.model.Shipment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches each history shipment again from the tracking server and stores it with its view date
 * kept, then reports the refreshed shipments, or the failure, to the subscriber.
 */
public class RefreshHistoryTask extends SearchTask {

	public RefreshHistoryTask(Context context, Subscriber<Shipment> subscriber) {
		super(context, subscriber);
	}

	@Override
	List<Shipment> fetch(String... params) throws Exception {
		List<Shipment> refreshed = new ArrayList<Shipment>();
		for (Shipment old : DatabaseHelper.getInstance(context).getShipmentDao().findHistory()) {
			for (Shipment shipment : search(context, "id", String.valueOf(old.getId()))) {
				shipment.setViewDate(old.getViewDate());
				AddToHistoryTask.store(context, shipment);
				refreshed.add(shipment);
			}
		}
		return refreshed;
	}
}
