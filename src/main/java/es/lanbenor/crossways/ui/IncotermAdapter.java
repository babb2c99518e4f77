/*
 * Supplies list rows for trade term codes: row i shows codes[i], the label resource labels[i] and
 * the background IncotermsFragment.COLOR_ARRAY[i], so labels and that color array need at least as
 * many entries as codes. Row views are inflated once and reused through a ViewHolder kept as the
 * view tag.
 */
package es.lanbenor.crossways.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.lanbenor.crossways.R;

public class IncotermAdapter extends BaseAdapter {

	private final Context context;
	private final String[] codes;
	private final int[] labels;

	/**
	 * Has zero rows, so getView is not reached with the null context.
	 */
	public IncotermAdapter() {
		context = null;
		codes = new String[0];
		labels = new int[0];
	}

	public IncotermAdapter(Context context, String[] codes, int[] labels) {
		this.context = context;
		this.codes = codes;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return codes.length;
	}

	@Override
	public Object getItem(int position) {
		return codes[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.incoterm_list_item, null,
					false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.code = (TextView) convertView
					.findViewById(R.id.text_code);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.text_label);
			convertView.setTag(viewHolder);
		}

		// set values
		String code = codes[position];
		int label = labels[position];
		// A null code or a label of 0 or less leaves a reused row showing its previous text.
		if (code != null && label > 0) {
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.code.setText(code);
			holder.code
					.setBackgroundResource(IncotermsFragment.COLOR_ARRAY[position]);
			holder.label.setText(label);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView code;
		public TextView label;
	}

}
