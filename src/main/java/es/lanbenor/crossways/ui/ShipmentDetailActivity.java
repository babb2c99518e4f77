package es.lanbenor.crossways.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import es.lanbenor.FireForgetApplication;
import es.lanbenor.crossways.R;

/**
 * Activity to show the Shipment details with two tabs:
 * - The first one show the shipment details.
 * - The second one show the shipment events.
 *
 */
public class ShipmentDetailActivity extends SherlockFragmentActivity {

    private final String LOG_TAG = ShipmentDetailActivity.class.getSimpleName();

    /**
     * The ViewPager that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * {@link android.support.v4.view.PagerAdapter} that will return a fragment for each of the
     * primary sections of the app.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Stays -1 until onCreate reads the intent extra.
     */
    private int shipmentId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_detail);

        // Create the adapter that will return a fragment for each of the primary sections
        // of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Enable "Up" navigation from the app icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras; if "shipmentId" is absent, getInt returns 0.
        shipmentId = getIntent().getExtras().getInt("shipmentId");
    }

    /**
     * Paired with detach in onSaveInstanceState; this runs only when a saved state exists, so a
     * fresh start does not attach here.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // attach this activity to the application when restoring its state
        ((FireForgetApplication) getApplication()).attach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // detach this activity from the application when saving its state
        ((FireForgetApplication) getApplication()).detach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // Up finishes this activity instead of opening a parent, so the previous screen in the
        // back stack reappears.
        case android.R.id.home:
            // This ID represents the Home or Up button. 
            // In detail activity we handle home button as back.
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A {@link android.support.v4.app.FragmentStatePagerAdapter} that returns a fragment 
     * corresponding to one of the sections/tabs/pages.
     *
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 is the details page and 1 the events page; both get the same shipment id as
         * an argument.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = new ShipmentDetailFragment();
                break;
            case 1:
                fragment = new ShipmentEventsFragment();
                break;
            }

            // Send the shipment id to the fragment
            Bundle args = new Bundle();
            args.putInt("shipmentId", shipmentId);
            fragment.setArguments(args);
            
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title = null;
            switch (position) {
            case 0:
                // Titles are upper-cased with the device's default locale.
                title = getString(R.string.title_shipment_detail).toUpperCase();
                break;
            case 1:
                title = getString(R.string.title_shipment_events).toUpperCase();
                break;
            }

            return title;
        }
    }
}
