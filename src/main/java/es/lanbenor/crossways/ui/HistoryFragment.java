/*
 * Shows the saved shipment history as a list grouped by day, with a dated separator before each
 * day's rows. onActivityCreated shows a loading view and calls rebuild. rebuild reloads
 * shipmentList from the DAO on a background task, builds a MergeAdapter of separators and per-day
 * ShipmentAdapters, then on the UI thread shows either the empty view or the list at the saved
 * scroll position. shipmentList is shared with background code, so it is locked while filled or
 * regrouped. The refresh menu item runs RefreshHistoryTask with this fragment as subscriber, and
 * rows can be opened, removed one by one or all cleared.
 */
package es.lanbenor.crossways.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.Subscriber;
import es.lanbenor.crossways.async.RefreshHistoryTask;
import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.db.ShipmentDao;
import es.lanbenor.crossways.model.Shipment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends SherlockListFragment implements Subscriber<Shipment> {

	private final String LOG_TAG = HistoryFragment.class.getSimpleName();

	private ListView listView = null;
	private View emptyListView = null;
	private View emptyLoadingView = null;

	private LinearLayout listViewFooter = null;
	private Button clearAllButton = null;
	/**
	 * One flag per instance, as each has its own list. A rebuild requested while another is
	 * running is dropped, not queued.
	 */
	private boolean rebuilding = false;

	/**
	 * Filled in display order, newest groups first as the DAO returns them; buildHistoryList
	 * starts a new group whenever the day distance changes, so two runs of the same day would give
	 * two groups.
	 */
	private List<Shipment> shipmentList = new ArrayList<Shipment>();
	/**
	 * Scroll position kept across pauses and recreation: index is the first visible list position,
	 * with -1 meaning none saved, and top is that row's pixel offset.
	 */
	private int index = -1;
	private int top = 0;
	/**
	 * Replaced by each rebuild or removal and set to null by clear-all; row clicks and the context
	 * menu look their items up through it.
	 */
	private MergeAdapter adapter = null;
	/**
	 * Holds the last per-day adapter that buildHistoryList created.
	 */
	private ShipmentAdapter shipmentAdapter = null;

	private ShipmentDao shipmentDao;
	private MenuItem refreshMenuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get shipment Dao
		try {
			// Without the DAO nothing here can load or delete, so the checked failure is rethrown
			// unchecked and creation fails.
			shipmentDao = DatabaseHelper.getInstance(getActivity())
					.getShipmentDao();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* Layout */
		View view = inflater.inflate(R.layout.fragment_history, container,
				false);

		emptyListView = view.findViewById(android.R.id.empty);
		emptyLoadingView = view.findViewById(R.id.empty_loading);

		// Inflated without a parent because onActivityCreated hands it to the list as a footer.
		listViewFooter = (LinearLayout) inflater.inflate(
				R.layout.history_list_view_footer, null);
		clearAllButton = (Button) listViewFooter
				.findViewById(R.id.btn_clear_all);
		clearAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Notify app about data reset
				Intent intent = new Intent();
				intent.setAction("crossways.intent.action.HISTORY_REFRESH");
				getActivity().sendBroadcast(intent);

				shipmentAdapter.clear();
				adapter = null;
				showEmptyView(emptyListView);

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							shipmentDao.deleteAll();
						} catch (SQLException e) {
							Log.e(LOG_TAG,
									"Failed to clear shipment table from database: "
											+ e.getMessage(), e);
						}
						return null;
					}
				}.execute();
			}

		});

		// Needed for onCreateOptionsMenu to be called and the refresh item to appear.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The loading view stays until rebuild's onPostExecute chooses the list or the empty view.
		showEmptyView(emptyLoadingView);

		getListView().addFooterView(listViewFooter);
		getListView().setOnItemClickListener(mOnItemClickListener);
		registerForContextMenu(getListView());

		// A fresh start has no bundle, so index stays -1 and the list opens at the top.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("index")) {
			index = savedInstanceState.getInt("index");
			top = savedInstanceState.getInt("top");
		}
		rebuild();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.history_options_menu, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	private void rebuild() {
		// The activity is read here, on the UI thread: the fragment may be detached before the
		// background runs. A fragment already detached has nothing to show the history in.
		final Context context = getActivity();
		if (!rebuilding && context != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					rebuilding = true;

					// Holding the lock over both load and build keeps success and removal from
					// changing shipmentList while the groups are made from it.
					synchronized (shipmentList) {
						try {
							shipmentList.clear();
							// If findHistory throws, the list was already cleared, so the adapter
							// is built empty and the empty view is shown.
							shipmentList.addAll(shipmentDao.findHistory());
						} catch (SQLException e) {
							Log.e(LOG_TAG,
									"Couldn't load history from database: "
											+ e.getMessage(), e);
						}

						// Uses the context captured on the UI thread, since getActivity may be
						// null by now.
						adapter = buildHistoryList(context);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					if (getView() == null) {
						// Left while loading: onActivityCreated rebuilds when the view is made again.
					} else if (shipmentList.size() == 0) {
						showEmptyView(emptyListView);
					} else {
						emptyLoadingView.setVisibility(View.GONE);
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();

						// Restores the offset saved in onPause, so the top row is placed where it
						// was rather than at the list top.
						if (index != -1) {
							getListView().setSelectionFromTop(index, top);

						}
					}
					// Cleared on every branch, including a missing view, so later rebuilds are not
					// dropped.
					rebuilding = false;
				}

			}.execute();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getListView().setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// getTop of a partly scrolled-off row is negative, e.g. -20 when 20 pixels are above
			// the list edge; setSelectionFromTop takes it back as is.
			index = getListView().getFirstVisiblePosition();
			View v = getListView().getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
		} catch (Throwable e) {

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved even when -1, which onActivityCreated then reads back as no saved position.
		outState.putInt("index", index);
		outState.putInt("top", top);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		android.view.MenuInflater menuInflater = getActivity().getMenuInflater();
		menuInflater.inflate(R.menu.history_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		Shipment shipment = (Shipment) adapter.getItem(menuInfo.position);

		if (shipment != null) {
			// Taken before the row is removed so the background delete still knows which record to
			// drop.
			final Integer shipmentId = shipment.getId();
			switch (menuItem.getItemId()) {
			case R.id.show:
				goToShipmentDetail(shipmentId);
				return true;
			case R.id.remove:
				// List positions include the day separators, so remove by item. Each day's adapter
				// holds its own list, so the grouped adapter is built again from shipmentList.
				synchronized (shipmentList) {
					shipmentList.remove(shipment);
					adapter = buildHistoryList(getActivity());
				}
				setListAdapter(adapter);

				new AsyncTask<Integer, Void, Void>() {
					@Override
					protected Void doInBackground(Integer... params) {
						for (Integer id : params) {
							try {
								shipmentDao.deleteById(id);
							} catch (SQLException e) {
								Log.e(LOG_TAG,
										"Failed to delete shipment from database: "
												+ e.getMessage(), e);
							}
						}
						return null;
					}
				}.execute(shipmentId);
				return true;
			default:
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.history_menu_refresh:
			// Kept so refresh can put the spinner on it and refreshCompleted can take it off.
			refreshMenuItem = menuItem;
			refresh();
			return true;
		default:
			return super.onOptionsItemSelected(menuItem);
		}
	}

	protected void goToShipmentDetail(Integer shipmentId) {
		// A shipment without an id opens nothing.
		if (shipmentId != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("shipmentId", shipmentId);

			Intent intent = new Intent(getActivity(), ShipmentDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions count the day separators as well, so the lookup goes through the merged
			// adapter.
			Shipment shipment = (Shipment) adapter.getItem(position);
			if (shipment != null) {
				goToShipmentDetail(shipment.getId());
			}
		}
	};

	/**
	 * Hides both empty views, shows the chosen one and gives the list an empty ArrayAdapter so it
	 * has no rows and falls back to that view.
	 */
	private void showEmptyView(View emptyView) {
		emptyListView.setVisibility(View.GONE);
		emptyLoadingView.setVisibility(View.GONE);

		emptyView.setVisibility(View.VISIBLE);
		getListView().setEmptyView(emptyView);
		getListView().setAdapter(
				new ArrayAdapter<String>(getActivity(),
						R.layout.fragment_track_trace, new ArrayList<String>()
						));
	}

	/**
	 * Example with rows viewed today, today and yesterday: the first row adds an empty adapter and
	 * a Today separator, the second joins the group, the third closes it with a two-row adapter
	 * and adds Yesterday, and the loop end adds the last group.
	 */
	private MergeAdapter buildHistoryList(Context context) {
		MergeAdapter adapter = new MergeAdapter();
		long lastDays = -1;
		long currentDays;
		List<Shipment> shipments = new ArrayList<Shipment>();
		Date today = new Date();

		for (Shipment shipment : shipmentList) {
			currentDays = AppHelper.daysBetween(shipment.getViewDate(), today);
			if (currentDays != lastDays) {
				lastDays = currentDays;

				// The previous group is added before the new separator, so each header precedes
				// its rows; for the first row this adds an empty adapter.
				shipmentAdapter = new ShipmentAdapter(context, shipments);
				adapter.addAdapter(shipmentAdapter);
				shipments = new ArrayList<Shipment>();

				TextView separator = buildSeparator(context);
				if (currentDays == 0) {
					separator.setText(R.string.history_date_today);
				} else if (currentDays == 1) {
					separator.setText(R.string.history_date_yesterday);
				} else {
					separator
							.setText(AppHelper.formatDate(shipment.getViewDate()));
				}

				adapter.addView(separator);
			}

			shipments.add(shipment);
		}

		// The loop only adds a group when the next day begins, so the last one is added here; an
		// empty shipmentList yields an adapter with no parts.
		if (shipments.size() > 0) {
			shipmentAdapter = new ShipmentAdapter(context, shipments);
			adapter.addAdapter(shipmentAdapter);
		}

		return adapter;
	}

	private TextView buildSeparator(Context context) {
		TextView separator = new TextView(context);
		separator.setTextColor(context.getResources().getColor(R.color.light_gray));
		separator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		separator.setBackgroundResource(R.drawable.bg_separator);
		// setPadding takes pixels, while the text size above is in dip.
		separator.setPadding(6, 12, 6, 6);
		return separator;
	}

	private void refresh() {
		if (refreshMenuItem != null) {
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView iv = (ImageView) inflater.inflate(R.layout.action_refresh, null);
			
			Animation rotation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.clockwise_spin);
			// Repeats until refreshCompleted clears the animation and action view.
			rotation.setRepeatCount(Animation.INFINITE);
			iv.startAnimation(rotation);
			refreshMenuItem.setActionView(iv);
		}
		// The task reports back through success or error on this fragment.
		new RefreshHistoryTask(getActivity(), this).execute();
	}

	private void refreshCompleted() {
		if (refreshMenuItem != null) {
			refreshMenuItem.getActionView().clearAnimation();
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public void success(List<Shipment> results) {
		refreshCompleted();
		// rebuild then reloads shipmentList from findHistory before grouping, so the rows shown
		// come from the database.
		synchronized (shipmentList) {
			shipmentList.clear();
			shipmentList.addAll(results);
		}
		// Does nothing if a rebuild is already in progress or the fragment has left its activity.
		rebuild();
	}

	@Override
	public void error(Exception exception) {
		refreshCompleted();
		// The task may finish after the fragment has left its activity, leaving no context for the
		// toast.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "Connection error", 2000)
					.show();
		}
	}

}
