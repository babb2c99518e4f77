/*
 * Lets the user pick a reference type in a spinner, type a term and search for shipments, with
 * SearchTask running the query and reporting back through success or error. Results live in
 * shipmentList, which ShipmentAdapter shares; when there are none, one of four placeholder views
 * is shown as the list's empty view. currentViewId records which placeholder is shown so it can
 * come back after a state restore or a connectivity change reported by mConnReceiver. Clicking a
 * result records it with AddToHistoryTask and opens ShipmentDetailActivity. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package es.lanbenor.crossways.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import es.lanbenor.crossways.CSApplication;
import es.lanbenor.crossways.R;
import es.lanbenor.crossways.Subscriber;
import es.lanbenor.crossways.async.AddToHistoryTask;
import es.lanbenor.crossways.async.SearchTask;
import es.lanbenor.crossways.model.Shipment;

import java.util.ArrayList;
import java.util.List;

public class TrackTraceFragment extends SherlockFragment implements Subscriber<Shipment>, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private final String LOG_TAG = TrackTraceFragment.class.getSimpleName();

	/**
	 * TYPES and TYPES_HINT are indexed by spinner position, so both must keep the order and count
	 * of R.array.types_array; for example, position 1 sends "hawb" and shows the hawb hint.
	 */
	private static final String[] TYPES = new String[]{"awbcro", "hawb", "orderNo", "deliveryNote", "invoiceNo", "requestNo"};

	private static final int[] TYPES_HINT = new int[]{R.string.input_search_hint_awbcro, R.string.input_search_hint_hawb, R.string.input_search_hint_order_number, R.string.input_search_hint_delivery_note, R.string.input_search_hint_invoice_number, R.string.input_search_hint_request_number};

	private CSApplication mApp = null;
	
	private EditText searchInput = null;
	private Spinner typeSpinner = null;
	private ListView listView = null;
	private View emptyHintView = null;
	private View emptyListView = null;
	private View emptyNoNetworkView = null;
	private View emptyLoadingView = null;

	/**
	 * View id of the placeholder last shown by showEmptyView, or -1 while the shipment list is
	 * displayed or before any placeholder was shown.
	 */
	private int currentViewId = -1;

	private ShipmentAdapter shipmentAdapter = null;
	/**
	 * One list instance is handed to ShipmentAdapter and then cleared and refilled in place, so
	 * the adapter always sees the current data.
	 */
	private List<Shipment> shipmentList = new ArrayList<Shipment>();

	private int selectedType = 0;
	/**
	 * Filled in onPause and written out by onSaveInstanceState; performSearch reads the edit text
	 * directly instead.
	 */
	private String searchTerm = "";

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.history_context_menu, menu);
	}


	/**
	 * We use this broadcast receiver to detect changes in internet connectivity.
	 *
	 * Once an empty view has been shown, losing the connection shows the "no network" view, and
	 * regaining it shows the current view again.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra( ConnectivityManager.EXTRA_NETWORK_INFO );

			// Connectivity changes are ignored while results are listed, because currentViewId is
			// then -1.
			if (currentViewId > -1) {
				if (currentNetworkInfo.isConnected()) {
					showCurrentView();
				} else {
					showEmptyView(emptyNoNetworkView);
				}
			}
		}
	};


	//------------------------------------------------------------------------
	//  onCreate & onCreateView
	//------------------------------------------------------------------------

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
		mApp = (CSApplication) getActivity().getApplication();
		// Listens on the activity for connectivity broadcasts until onDestroy unregisters it.
		getActivity().registerReceiver(mConnReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track_trace, container, false);

		searchInput = (EditText) view.findViewById(R.id.input_search);

		searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					performSearch();
				}
				return handled;
			}
		});

		emptyHintView = view.findViewById(R.id.empty_hint);
		emptyListView = view.findViewById(R.id.empty_list);
		emptyNoNetworkView = view.findViewById(R.id.empty_no_network);
		emptyLoadingView = view.findViewById(R.id.empty_loading);

		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		// Built now but only attached to the list when there are shipments to show.
		shipmentAdapter = new ShipmentAdapter(getActivity(), shipmentList);

		typeSpinner = (Spinner) view.findViewById(R.id.spinner_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.types_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views exist; the restored currentViewId is what
		// showCurrentView uses in onResume.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("searchTerm"))
				searchInput.setText(savedInstanceState.getString("searchTerm"));
			if (savedInstanceState.containsKey("selectedType")) {
				selectedType = savedInstanceState.getInt("selectedType");
				typeSpinner.setSelection(selectedType);
			}
			if (savedInstanceState.containsKey("currentViewId"))
				currentViewId = savedInstanceState.getInt("currentViewId");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// Keeps the latest text for onSaveInstanceState; if reading fails, the error is logged
			// and the previous value stays.
			searchTerm = searchInput.getText().toString();
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Can't get text from 'search' edit text.", t);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Three cases in order: shipments already in memory, shipments held in the application
		// cache, or a placeholder chosen by network state.
		if (shipmentList.size() > 0) { // If we have shipments to display...
			shipmentAdapter.notifyDataSetChanged();
			listView.setAdapter(shipmentAdapter);
			// -1 marks that the list, not a placeholder, is showing.
			currentViewId = -1;
		} else if (mApp != null && mApp.getCache().size() > 0) { // ...otherwise restore them from the application cache
			shipmentList.addAll(mApp.getCache());
			shipmentAdapter.notifyDataSetChanged();
			listView.setAdapter(shipmentAdapter);
			currentViewId = -1;
		} else {
			if (!isNetworkAvailable()) {
				showEmptyView(emptyNoNetworkView);
			} else {
				showCurrentView();
			}
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

		getActivity().unregisterReceiver(mConnReceiver);
	}
	//------------------------------------------------------------------------
	//  Track Trace searching functionality
	//------------------------------------------------------------------------

	/**
	 * Clears the shipment list, and makes a search according to the "type" and "search term"
	 * of the shipment.
	 */
	private void performSearch() {
		Activity activity = getActivity();

		// The loading placeholder appears and old results are cleared before the request starts,
		// so stale rows never show during a search.
		showEmptyView(emptyLoadingView);
		shipmentList.clear();
		shipmentAdapter.notifyDataSetChanged();

		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the window token of the focused view.
		inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		searchInput.clearFocus();

		// The term is trimmed, so "  123 " is sent as "123"; SearchTask receives the type key
		// first and the term second.
		String searchTerm = searchInput.getText().toString().trim();
		if (!searchTerm.equals("")) {
			// The task reports back to this fragment through success or error.
			new SearchTask(activity, this).execute(TYPES[selectedType], searchTerm);
		}
	}

	/**
	 * When there are no shipments, displays the empty view whose id is stored in currentViewId,
	 * or the hint view if no view was stored or the stored one is the "no network" view.
	 */
	private void showCurrentView() {
		if (shipmentList.size() == 0) {
			// The no-network id is excluded, so regaining the connection falls back to the hint
			// view instead of showing no-network again.
			if (currentViewId > -1 && currentViewId != emptyNoNetworkView.getId()) {
				// The stored id is looked up in the activity's view hierarchy.
				showEmptyView(getActivity().findViewById(currentViewId));
			} else {
				showEmptyView(emptyHintView);
			}
		}
	}

	/**
	 * Displays one of the views that are anchored to the list view to display an informative
	 * message.
	 *
	 * @param view the view to display; ignored if null
	 */
	private void showEmptyView(View view) {
		if (view != null) {
			// Hide the other empty views
			emptyHintView.setVisibility(View.GONE);
			emptyListView.setVisibility(View.GONE);
			emptyLoadingView.setVisibility(View.GONE);
			emptyNoNetworkView.setVisibility(View.GONE);

			// Show the given view as the list's empty view
			view.setVisibility(View.VISIBLE);
			listView.setEmptyView(view);

			// Attaching an empty adapter makes the ListView display the empty view set just above.
			listView.setAdapter(new ArrayAdapter<Shipment>(getActivity(), R.layout.fragment_track_trace, new ArrayList<Shipment>()));

			currentViewId = view.getId();
		}
	}

	@Override
	public void success(List<Shipment> results) {
		if (mApp != null) mApp.putInCache(shipmentList);

		shipmentList.clear();
		shipmentList.addAll(results);

		// Non-empty results go to the shared adapter; an empty result shows the "no results"
		// placeholder.
		if (shipmentList.size() > 0) {
			listView.setAdapter(shipmentAdapter);
			shipmentAdapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);
		} else {
			showEmptyView(emptyListView);
		}
	}

	@Override
	public void error(Exception exception) {
		// After a failed search, the hint view is shown if a network exists, and the no-network
		// view otherwise.
		if (isNetworkAvailable()) {
			showEmptyView(emptyHintView);
		} else {
			showEmptyView(emptyNoNetworkView);
		}
	}

	//------------------------------------------------------------------------
	//  Listeners
	//------------------------------------------------------------------------

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position indexes both TYPES and TYPES_HINT.
		selectedType = position;
		searchInput.setHint(TYPES_HINT[selectedType]);
		searchInput.requestFocus();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Shipment shipment = (Shipment)shipmentAdapter.getItem(position);

		// The history entry is written asynchronously while the detail screen opens straight away.
		new AddToHistoryTask(getActivity()).execute(shipment);
		goToShipmentDetail(shipment.getId());
	}

	protected void goToShipmentDetail(Integer shipmentId) {
		// A null id opens nothing.
		if (shipmentId != null) {
			Bundle bundle = new Bundle();
			// ShipmentDetailActivity receives the id under the extra "shipmentId".
			bundle.putInt("shipmentId", shipmentId);

			Intent intent = new Intent(getActivity(), ShipmentDetailActivity.class);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}

	//------------------------------------------------------------------------
	//  Bundle instance state
	//------------------------------------------------------------------------

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onActivityCreated.
		outState.putInt("selectedType", selectedType);
		outState.putString("searchTerm", searchTerm);
		outState.putInt("currentViewId", currentViewId);
	}

	protected boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A connection that is still connecting counts as available; no active network gives
		// false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
