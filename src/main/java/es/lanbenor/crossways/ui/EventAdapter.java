/*
 * List adapter for Event rows that inflates event_list_item and caches the row's views in a
 * ViewHolder stored as the row's tag. Recycled rows are rebound by setting every field again, and
 * optional notes and file widgets are shown or hidden per event. Tapping the file button opens the
 * event's file URL through the adapter's context.
 */
package es.lanbenor.crossways.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import es.lanbenor.crossways.R;
import es.lanbenor.crossways.model.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventAdapter extends BaseAdapter {

    private final List<Event> items;
    private final Context context;

    /**
     * Yields an empty adapter with no context; getCount is 0, so getView is not reached.
     */
    public EventAdapter() {
        context = null;
        items = new ArrayList<Event>();
    }

    /**
     * The caller's list is kept, not copied, so clear empties the caller's list too.
     */
    public EventAdapter(Context context, List<Event> items) {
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
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if(row == null) {
            row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.event_list_item, null, false);
            holder = new ViewHolder();
            holder.date = (TextView) row.findViewById(R.id.text_event_date);
            holder.location = (TextView) row.findViewById(R.id.text_event_location);
            holder.status = (TextView) row.findViewById(R.id.text_event_status);
            holder.rowNotes = row.findViewById(R.id.row_event_notes);
            holder.notes = (TextView) row.findViewById(R.id.text_event_notes);
            holder.file = (Button) row.findViewById(R.id.btn_event_file);
            row.setTag(holder);
        }
        holder = (ViewHolder) row.getTag();
        final Event event = items.get(position);
        // A null event leaves the recycled row showing whatever it showed before.
        if(event != null) {
            holder.date.setText(AppHelper.formatDatetime(event.getDate()));
            holder.location.setText(event.getLocation());
            // Only an English device locale shows the English status; every other language gets
            // the default status text.
            String language = Locale.getDefault().getLanguage();
            holder.status.setText("en".equals(language) ?
                    event.getStatusEnglish() : event.getStatus());
            // Visibility is set in both branches because a recycled row keeps the state from its
            // previous event.
            if(event.getNotes() != null && !event.getNotes().equals("")) {
                holder.rowNotes.setVisibility(View.VISIBLE);
                holder.notes.setText(event.getNotes());
            } else {
                holder.rowNotes.setVisibility(View.GONE);
            }
            if(event.getFileUrl() != null && !event.getFileUrl().equals("")) {
                holder.file.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind, so it always opens the URL of the event
                // now in this row.
                holder.file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getFileUrl()));
                        context.startActivity(browserIntent);
                    }
                });
            } else {
                holder.file.setVisibility(View.GONE);
            }
        }
        return row;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView date;
        public TextView location;
        public TextView status;
        public View rowNotes;
        public TextView notes;
        public Button file;
    }
}
