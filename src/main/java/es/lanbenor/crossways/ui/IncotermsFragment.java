/*
 * Lists eleven trade terms and shows a dialog with the chosen term's description. CODE_ARRAY,
 * LABEL_ARRAY, DESCRIPTION_ARRAY and COLOR_ARRAY are parallel, all indexed by list position;
 * IncotermAdapter reads codes, labels and colors, and onItemClick reads codes and descriptions.
 * onCreateView builds the list with a footer and sets this fragment as its click listener.
 */
package es.lanbenor.crossways.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import es.lanbenor.crossways.R;

public class IncotermsFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener {

	private final String LOG_TAG = IncotermsFragment.class.getSimpleName();

	/**
	 * Row background per term, in CODE_ARRAY order: entry 0 uses group e, 1 to 3 group f, 4 to 7
	 * group c and 8 to 10 group d.
	 */
	public static final int[] COLOR_ARRAY = {R.color.incoterm_group_e,
		R.color.incoterm_group_f, R.color.incoterm_group_f,
		R.color.incoterm_group_f, R.color.incoterm_group_c,
		R.color.incoterm_group_c, R.color.incoterm_group_c,
		R.color.incoterm_group_c, R.color.incoterm_group_d,
		R.color.incoterm_group_d, R.color.incoterm_group_d};

	public static final String[] CODE_ARRAY = {"EXW", "FAS", "FCA", "FOB",
		"CPT", "CFR", "CIP", "CIF", "DAT", "DAP", "DDP"};

	/**
	 * Label string per term, same order as CODE_ARRAY; IncotermAdapter needs each above 0 to fill
	 * a row.
	 */
	public static final int[] LABEL_ARRAY = {
		R.string.incoterms_exw_label,
		R.string.incoterms_fas_label,
		R.string.incoterms_fca_label,
		R.string.incoterms_fob_label,
		R.string.incoterms_cpt_label,
		R.string.incoterms_cfr_label,
		R.string.incoterms_cip_label,
		R.string.incoterms_cif_label,
		R.string.incoterms_dat_label,
		R.string.incoterms_dap_label,
		R.string.incoterms_ddp_label};

	/**
	 * Description shown in the dialog, same order as CODE_ARRAY.
	 */
	public static final int[] DESCRIPTION_ARRAY = {
		R.string.incoterms_exw_description,
		R.string.incoterms_fas_description,
		R.string.incoterms_fca_description,
		R.string.incoterms_fob_description,
		R.string.incoterms_cpt_description,
		R.string.incoterms_cfr_description,
		R.string.incoterms_cip_description,
		R.string.incoterms_cif_description,
		R.string.incoterms_dat_description,
		R.string.incoterms_dap_description,
		R.string.incoterms_ddp_description};

	private IncotermAdapter incotermAdapter = null;
	private ListView listView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreateView");
		View view = inflater
				.inflate(R.layout.fragment_incoterms, container, false);

		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		LinearLayout listViewFooter = (LinearLayout) inflater.inflate(
				R.layout.incoterms_list_view_footer, null);
		// The footer follows the eleven term rows, so it takes position 11.
		listView.addFooterView(listViewFooter);
		incotermAdapter = new IncotermAdapter(this.getActivity(), CODE_ARRAY,
				LABEL_ARRAY);
		listView.setAdapter(incotermAdapter);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A footer click arrives as position 11, equal to CODE_ARRAY.length, so it opens no
		// dialog.
		if (position < CODE_ARRAY.length) {
			final Dialog dialog = new Dialog(this.getActivity());
			dialog.setContentView(R.layout.incoterm_dialog);
			dialog.setTitle(CODE_ARRAY[position]);
			dialog.setCancelable(true);

			TextView text = (TextView) dialog
					.findViewById(R.id.text_description);
			text.setText(DESCRIPTION_ARRAY[position]);

			dialog.show();
		}
	}
}
