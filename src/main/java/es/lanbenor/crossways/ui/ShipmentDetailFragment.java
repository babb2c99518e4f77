/*
 * Builds the detail view for one shipment whose id arrives in the fragment arguments under
 * "shipmentId". It gets the shipment DAO from the DatabaseHelper singleton, then looks the
 * shipment up by id, retrying briefly if it is not stored yet. A status badge is always filled in,
 * falling back to "not available" when nothing was loaded. Only when a shipment was found are the
 * detail text fields filled in.
 */
package es.lanbenor.crossways.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.db.ShipmentDao;
import es.lanbenor.crossways.model.Shipment;

import java.sql.SQLException;

/**
 * ShipmentDetailFragment
 * Show all details about a shipment.
 */
public class ShipmentDetailFragment extends SherlockFragment {

    private final String LOG_TAG = ShipmentDetailFragment.class.getSimpleName();
    /**
     * Stays null if the database connection fails, which skips the lookup entirely.
     */
    private ShipmentDao shipmentDao = null;
    /**
     * Null when the DAO is unavailable, the id argument is missing, a query fails, or every retry
     * returns nothing.
     */
    private Shipment shipment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shipment_detail, container, false);

        try {
            shipmentDao = DatabaseHelper.getInstance(getActivity()).getShipmentDao();
        }
        catch (SQLException e) {
            Log.e(LOG_TAG, "Connection error with database: " + e.getMessage(), e);
        }

        if (shipmentDao != null) {
            Bundle args = getArguments();
            try {
                if (args.containsKey("shipmentId")) {
                    // the shipment may not be stored yet, so retry the query for a while
                    for (int i = 0; i < 20; i++) {
                        shipment = shipmentDao.queryForId(args.getInt("shipmentId"));
                        if (shipment != null) {
                            break;
                        }
                        else {
                            try {
                                Thread.sleep(200);
                            }
                            catch (InterruptedException e) {
                                // An interrupted sleep is only logged; the loop goes on with the
                                // next attempt.
                                Log.e(LOG_TAG, "Thread sleep call failed: " + e.getMessage(), e);
                            }
                        }
                    }
                }
            }
            catch (SQLException e) {
                // A query exception aborts all remaining retries, leaving shipment null.
                Log.e(LOG_TAG, "Cannot find shipment with id=" + args.getInt("shipmentId"), e);
            }
        }

        TextView statusTextView = (TextView) rootView.findViewById(R.id.text_status);
        // Defaults used when status is null or matches none of the three known values.
        int statusColor = R.drawable.bg_row_dark_normal;
        int statusText = R.string.status_not_available;
        String status = shipment == null ? null : shipment.getStatus();
        if ("open".equals(status)) {
            statusColor = R.drawable.bg_status_open_normal;
            statusText = R.string.status_open;
        } else if ("pending".equals(status)) {
            statusColor = R.drawable.bg_status_pending_normal;
            statusText = R.string.status_pending;
            // Pending and closed badges switch to dark gray text; open keeps the layout's text
            // color.
            statusTextView.setTextColor(getResources().getColor(R.color.dark_gray));
        } else if ("closed".equals(status)) {
            statusColor = R.drawable.bg_status_closed_normal;
            statusText = R.string.status_closed;
            statusTextView.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        statusTextView.setBackgroundResource(statusColor);
        // Label is upper-cased with the default locale, e.g. "open" becomes "OPEN".
        statusTextView.setText(getResources().getText(statusText).toString().toUpperCase());
        // Without a stored shipment only the "not available" badge is shown.
        if (shipment == null) {
            return rootView;
        }

        TextView awbcro = (TextView) rootView.findViewById(R.id.text_awbcro);
        awbcro.setText(shipment.getAwbcro());

        TextView hawb = (TextView) rootView.findViewById(R.id.text_hawb);
        hawb.setText(shipment.getHawb());

        TextView origin = (TextView) rootView.findViewById(R.id.text_origin);
        origin.setText(shipment.getOrigin());

        TextView deliveryDate = (TextView) rootView.findViewById(R.id.text_delivery_date);
        // When there is no delivery date the field keeps whatever text the layout gives it.
        if (shipment.getDeliveryDate() != null) {
            deliveryDate.setText(AppHelper.formatDate(shipment.getDeliveryDate()));
        }

        TextView orderNumber = (TextView) rootView.findViewById(R.id.text_order_number);
        // Hyphens become line breaks so multi-part values stack, e.g. "A1-B2" shows as A1 and B2
        // on two lines; the delivery note and invoice number below do the same.
        orderNumber.setText(shipment.getOrderNumber().replace("-", "\n"));
    
        TextView pcs = (TextView) rootView.findViewById(R.id.text_pcs);
        pcs.setText(shipment.getPcs());
    
        TextView weight = (TextView) rootView.findViewById(R.id.text_weight);
        weight.setText(shipment.getWeight());
    
        TextView deliveryNote = (TextView) rootView.findViewById(R.id.text_delivery_note);
        deliveryNote.setText(shipment.getDeliveryNote().replace("-", "\n"));
    
        TextView invoiceNumber = (TextView) rootView.findViewById(R.id.text_invoice_number);
        invoiceNumber.setText(shipment.getInvoiceNumber().replace("-", "\n"));

        TextView priority = (TextView) rootView.findViewById(R.id.text_priority);
        priority.setText(shipment.getPriority());
        
        return rootView;
    }
}
