/*
 * Binds a list of Shipment models to list rows. getCount and getItem read the same list, and
 * getView inflates a row layout only when no recycled view is passed in. It caches that row's
 * child views in a ViewHolder stored as the view tag, then fills them from the shipment at the
 * given position. Because rows are recycled, each optional section is explicitly shown or hidden
 * on every call, so a previous shipment's data never leaks through. clear empties the backing list
 * and notifies observers so the list redraws.
 */
package es.lanbenor.crossways.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.model.Event;
import es.lanbenor.crossways.model.Shipment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for displaying the list of shipments.
 *
 */
public class ShipmentAdapter extends BaseAdapter {

    /**
     * Caches child views looked up once per inflated row, so getView reuses them instead of
     * calling findViewById on every bind.
     */
    static class ViewHolder {
        public View rowShipment;
        public View rowEvent;
        public TextView eventDate;
        public TextView eventLocation;
        public TextView eventName;
        public View rowAwbcro;
        public TextView awbcro;
        public View rowHawb;
        public TextView hawb;
        public View rowOrderNumber;
        public TextView orderNumber;
        public View rowDeliveryNote;
        public TextView deliveryNote;
        public TextView origin;
        public TextView pcs;
    }

    private final String LOG_TAG = ShipmentAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Backing data; the two-argument constructor keeps the caller's list itself, not a copy, so
     * clear() also empties that list.
     */
    private final List<Shipment> items;

    /**
     * Maps a shipment status string ("open", "closed" or "pending") to the drawable used as the
     * row background.
     */
    private static final Map<String, Integer> bgMap;
    static
    {
        bgMap = new HashMap<String, Integer>(3);
        bgMap.put("open", R.drawable.row_shipment_open_bg);
        bgMap.put("closed", R.drawable.row_shipment_closed_bg);
        bgMap.put("pending", R.drawable.row_shipment_pending_bg);
    }
    
    /**
     * Starts with an empty, mutable list and no context, so getCount returns 0 and clear works.
     */
    public ShipmentAdapter() {
        this.context = null;
        this.items = new ArrayList<Shipment>();
    }
    
    public ShipmentAdapter(Context context, List<Shipment> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is a recycled row when non-null; it already carries a ViewHolder tag set the
        // first time it was inflated.
        View rowView = convertView;

        // reuse rows according to the View Holder pattern
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's layout params come from the list when it is
            // attached.
            rowView = inflater.inflate(R.layout.shipment_list_item, null, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rowShipment = rowView.findViewById(R.id.row_shipment);
            viewHolder.rowEvent = rowView.findViewById(R.id.row_event);
            viewHolder.eventDate = (TextView) viewHolder.rowEvent.findViewById(
                R.id.text_event_date);
            viewHolder.eventLocation = (TextView) viewHolder.rowEvent.findViewById(
                R.id.text_event_location);
            viewHolder.eventName = (TextView) viewHolder.rowEvent.findViewById(
                R.id.text_event_name);
            viewHolder.rowAwbcro = rowView.findViewById(R.id.row_awbcro);
            viewHolder.awbcro = (TextView) rowView.findViewById(R.id.text_awbcro);
            viewHolder.rowHawb = rowView.findViewById(R.id.row_hawb);
            viewHolder.hawb = (TextView) rowView.findViewById(R.id.text_hawb);
            viewHolder.rowOrderNumber = rowView.findViewById(R.id.row_order_number);
            viewHolder.orderNumber = (TextView) rowView.findViewById(R.id.text_order_number);
            viewHolder.origin = (TextView) rowView.findViewById(R.id.text_origin);
            viewHolder.pcs = (TextView) rowView.findViewById(R.id.text_pcs);
            // store holder with the view
            rowView.setTag(viewHolder);

        }

        // fill data
        Shipment model = items.get(position);
        // Valid for both new and recycled rows, because every inflated row gets its holder tag
        // before reaching here.
        ViewHolder holder = (ViewHolder) rowView.getTag();

        Event e = model.lastEvent();
        if (e == null) {
            // Hidden explicitly because a recycled row may still show the event of another
            // shipment.
            holder.rowEvent.setVisibility(View.GONE);
        }
        else {
            holder.eventDate.setText(AppHelper.formatDatetime(e.getDate()));
            holder.eventLocation.setText(e.getLocation());
            // Only the language code is compared, e.g. a device set to en_US gives "en" and shows
            // the English status, while "es" shows the default status text.
            String deviceLocale = Locale.getDefault().getLanguage();
            if ("en".equals(deviceLocale)) {
                holder.eventName.setText(e.getStatusEnglish());
            }
            else {
                holder.eventName.setText(e.getStatus());
            }
            holder.rowEvent.setVisibility(View.VISIBLE);
        }

        // Not cached in the holder, so this lookup runs on every bind.
        TextView deliveryDate = (TextView) rowView.findViewById(R.id.text_delivery_date);
        if (model.getDeliveryDate() != null) {
            deliveryDate.setText(AppHelper.formatDate(model.getDeliveryDate()));
        }
        else {
            // Cleared rather than left alone so a recycled row does not keep an earlier shipment's
            // date.
            deliveryDate.setText("");
        }
    
        String text = model.getAwbcro();
        // Null and empty values are treated alike: the whole labelled row is hidden, not just its
        // text. The HAWB and order number rows below follow the same rule.
        if (text != null && !text.equals("")) {
            holder.awbcro.setText(text);
            holder.rowAwbcro.setVisibility(View.VISIBLE);
        }
        else {
            holder.rowAwbcro.setVisibility(View.GONE);
        }
    
        text = model.getHawb();
        if (text != null && !text.equals("")) {
            holder.hawb.setText(text);
            holder.rowHawb.setVisibility(View.VISIBLE);
        }
        else {
            holder.rowHawb.setVisibility(View.GONE);
        }
    
        text = model.getOrderNumber();
        if (text != null && !text.equals("")) {
            holder.orderNumber.setText(text);
            holder.rowOrderNumber.setVisibility(View.VISIBLE);
        }
        else {
            holder.rowOrderNumber.setVisibility(View.GONE);
        }

        holder.origin.setText(model.getOrigin());
        holder.pcs.setText(model.getPcs());

        // Background is chosen on every bind from the shipment's status via bgMap.
        holder.rowShipment.setBackgroundResource(bgMap.get(model.getStatus()));
        
        return rowView;
    }
    
    /**
     * clear shipment list
     */
    public void clear(){
        items.clear();
        // Tells the attached list view the data changed so it re-queries getCount and redraws.
        notifyDataSetChanged();
    }
}
