package es.lanbenor.crossways;

import es.lanbenor.FireForgetApplication;
import es.lanbenor.crossways.model.Shipment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last search results, so the track & trace screen shows them again when it is made
 * anew.
 */
public class CSApplication extends FireForgetApplication {

	private List<Shipment> cache = new ArrayList<Shipment>();

	public List<Shipment> getCache() {
		return cache;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void putInCache(List<Shipment> shipments) {
		cache = shipments;
	}
}
