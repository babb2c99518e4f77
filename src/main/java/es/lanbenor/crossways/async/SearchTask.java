package es.lanbenor.crossways.async;

import android.content.Context;
import android.os.AsyncTask;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.Subscriber;
import es.lanbenor.crossways.model.Shipment;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the tracking server for the shipments whose field (the type) matches the term, and
 * reports them, or the failure, to the subscriber.
 */
public class SearchTask extends AsyncTask<String, Void, List<Shipment>> {

	final Context context;
	private final Subscriber<Shipment> subscriber;
	private Exception exception = null;

	public SearchTask(Context context, Subscriber<Shipment> subscriber) {
		this.context = context.getApplicationContext();
		this.subscriber = subscriber;
	}

	/**
	 * @param params the search type and the term
	 */
	@Override
	protected List<Shipment> doInBackground(String... params) {
		try {
			return fetch(params);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	List<Shipment> fetch(String... params) throws Exception {
		return search(context, params[0], params[1]);
	}

	@Override
	protected void onPostExecute(List<Shipment> results) {
		if (exception != null) {
			subscriber.error(exception);
		} else {
			subscriber.success(results);
		}
	}

	/**
	 * GETs the server address with the type and the value, and reads the JSON array of shipments
	 * it answers.
	 */
	static List<Shipment> search(Context context, String type, String value) throws Exception {
		URL url = new URL(context.getString(R.string.server_url) + "?type="
				+ URLEncoder.encode(type, "UTF-8") + "&value=" + URLEncoder.encode(value, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server answered " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			JSONArray array = new JSONArray(body.toString("UTF-8"));
			List<Shipment> shipments = new ArrayList<Shipment>();
			for (int i = 0; i < array.length(); i++) {
				shipments.add(new Shipment(array.getJSONObject(i)));
			}
			return shipments;
		} finally {
			connection.disconnect();
		}
	}
}
