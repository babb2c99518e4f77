/*
 * Hosts four action bar tabs, each showing one fragment in R.id.container. Tab position i maps to
 * TAB_ICONS[i], FRAGMENT_TAGS[i] and fragments[i]. A fragment is created and added under its tag
 * the first time its tab is selected, then detached when the tab is left and attached again when
 * it returns, so the instance and its fields persist between visits. On recreation onCreate finds
 * the fragments the manager restored by tag and detaches them before the tabs are added. The
 * selected tab index is saved and restored with the instance state.
 */
package es.lanbenor.crossways.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import es.lanbenor.FireForgetApplication;
import es.lanbenor.crossways.R;

public class MainActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener {

	private static final String SELECTED_NAVBAR_ITEM = "selected_navigation_item";
	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	private static final int[] TAB_ICONS = {R.drawable.ic_magnifying_glass,
		R.drawable.ic_clock, R.drawable.ic_notebook, R.drawable.ic_vcard};

	private static final String[] FRAGMENT_TAGS = {"track_trace", "history",
		"incoterms", "contact"};

	/**
	 * Slot i belongs to tab i, and stays null until its tab is first selected or a restored
	 * fragment is found.
	 */
	private final Fragment fragments[] = new Fragment[FRAGMENT_TAGS.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		/* Detach fragments */
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		// Restored fragments come back attached; detaching each here means tab selection decides
		// which one is shown.
		fragments[0] = getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAGS[0]);
		if (fragments[0] != null && !fragments[0].isDetached()) {
			ft.detach(fragments[0]);
		}

		fragments[1] = getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAGS[1]);
		if (fragments[1] != null && !fragments[1].isDetached()) {
			ft.detach(fragments[1]);
		}

		fragments[2] = getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAGS[2]);
		if (fragments[2] != null && !fragments[2].isDetached()) {
			ft.detach(fragments[2]);
		}

		fragments[3] = getSupportFragmentManager()
				.findFragmentByTag(FRAGMENT_TAGS[3]);
		if (fragments[3] != null && !fragments[3].isDetached()) {
			ft.detach(fragments[3]);
		}

		ft.commit();

		/* Set tabs */
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Tabs are added in TAB_ICONS order, so a tab's position indexes fragments and
		// FRAGMENT_TAGS.
		for (int icon : TAB_ICONS) {
			ActionBar.Tab tab = actionBar.newTab();
			tab.setIcon(icon);
			tab.setTabListener(this);
			actionBar.addTab(tab);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Without the saved key the action bar keeps its own selection.
		if (savedInstanceState.containsKey(SELECTED_NAVBAR_ITEM)) {
			getSupportActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(SELECTED_NAVBAR_ITEM));
		}
		((FireForgetApplication) getApplication()).attach(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_NAVBAR_ITEM, getSupportActionBar()
				.getSelectedNavigationIndex());
		((FireForgetApplication) getApplication()).detach(this);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		hideKeyboard();
		int position = tab.getPosition();
		// A fresh support transaction is used and committed here in place of the one passed in.
		ft = getSupportFragmentManager().beginTransaction();

		// Create the selected fragment on first use, otherwise re-attach it
		if (fragments[position] == null) {
			switch (position) {
			case 0:
				fragments[position] = new TrackTraceFragment();
				break;
			case 1:
				fragments[position] = new HistoryFragment();
				break;
			case 2:
				fragments[position] = new IncotermsFragment();
				break;
			case 3:
				fragments[position] = new ContactFragment();
				break;

			default:
				break;
			}
			ft.add(R.id.container, fragments[position], FRAGMENT_TAGS[position]);
		} else {
			ft.attach(fragments[position]);
		}
		ft.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		int position = tab.getPosition();
		ft = getSupportFragmentManager().beginTransaction();
		// Detach the unselected fragment
		if (fragments[position] != null) {
			// Detaching removes the view but keeps the fragment, and attaching builds the view
			// again, which for HistoryFragment runs onActivityCreated and a new rebuild.
			ft.detach(fragments[position]);
		}
		ft.commit();
	}

	protected void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.getCurrentFocus();
		// With no focused view there is no window token and nothing to hide; HIDE_NOT_ALWAYS keeps
		// a keyboard the user opened explicitly.
		if (inputManager != null && focus != null) {
			inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onRefresh() {
	}

}
