/*
 * Stand-in for the MergeAdapter of the CWAC library, which no package registry serves: a small
 * replacement written from this app's calls. It shows the added adapters and views, in the order
 * they were added, as one list. Added views are rows that can't be clicked.
 */
package com.commonsware.cwac.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** Each piece is a ListAdapter or a View, in the order added. */
    private final List<Object> pieces = new ArrayList<Object>();

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
    }

    public void addView(View view) {
        pieces.add(view);
    }

    private static int size(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /**
     * The piece holding the given list position, and the position within it; null past the end.
     */
    private Object[] locate(int position) {
        for (Object piece : pieces) {
            if (position < size(piece)) {
                return new Object[]{piece, position};
            }
            position -= size(piece);
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += size(piece);
        }
        return count;
    }

    /**
     * The item of the adapter at that position; null for an added view or past the end.
     */
    @Override
    public Object getItem(int position) {
        Object[] found = locate(position);
        return found != null && found[0] instanceof ListAdapter
                ? ((ListAdapter) found[0]).getItem((Integer) found[1]) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object[] found = locate(position);
        return found != null && found[0] instanceof ListAdapter
                && ((ListAdapter) found[0]).isEnabled((Integer) found[1]);
    }

    /**
     * Each adapter's view types follow those of the adapters before it, so rows are only recycled
     * within one adapter's kind; added views are never recycled.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                count += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (Object piece : pieces) {
            if (position < size(piece)) {
                return piece instanceof ListAdapter
                        ? offset + ((ListAdapter) piece).getItemViewType(position)
                        : AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            position -= size(piece);
            if (piece instanceof ListAdapter) {
                offset += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object[] found = locate(position);
        return found[0] instanceof ListAdapter
                ? ((ListAdapter) found[0]).getView((Integer) found[1], convertView, parent)
                : (View) found[0];
    }
}
