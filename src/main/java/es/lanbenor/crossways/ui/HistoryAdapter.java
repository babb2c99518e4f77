/*
 * List adapter for shipment history that forwards count, items and views to an inner MergeAdapter
 * built once in the constructor. When the given list is non-empty, the inner adapter holds a
 * ShipmentAdapter over a copy of it.
 */
package es.lanbenor.crossways.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.model.Shipment;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends MergeAdapter {

    private final String LOG_TAG = HistoryAdapter.class.getSimpleName();
    private final List<Shipment> items;
    private final Context context;
    private MergeAdapter underlyingAdapter = null;
    ShipmentAdapter shipmentAdapter = null;

    /**
     * build runs here, so underlyingAdapter is set before any adapter method is called.
     */
    public HistoryAdapter(Context context, List<Shipment> items) {
        this.context = context;
        this.items = items;

        build();
    }

    @Override
    public int getCount() {
        return underlyingAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return underlyingAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not shipment ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return underlyingAdapter.getView(position, convertView, parent);
    }

    private void build() {
        underlyingAdapter = new MergeAdapter();
        // Copied, so later changes to the caller's list do not reach the displayed rows.
        List<Shipment> shipments = new ArrayList<Shipment>(items);
        // An empty list leaves the inner MergeAdapter with no pieces, so getCount returns 0 and
        // shipmentAdapter stays null.
        if(shipments.size() > 0) {
            shipmentAdapter = new ShipmentAdapter(context, shipments);
            underlyingAdapter.addAdapter(shipmentAdapter);
        }
    }

    private TextView buildSeparator(Context context) {
        TextView separator = new TextView(context);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        separator.setBackgroundResource(R.drawable.bg_separator);
        separator.setPadding(6,12,6,6);
        return separator;
    }
}
