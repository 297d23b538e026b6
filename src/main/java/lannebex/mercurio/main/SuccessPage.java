/*
 * Final activation page listing the active modules with their expiry times. On first creation the
 * adapter starts empty. After a restore it is rebuilt from the bundle keys "iNoRows", "sModule"
 * and "sExpTime". In both cases loadModules then asks the native activation manager for the info
 * text and module/expiry pairs. It sets the help text and the next button label, and appends one
 * adapter row per pair. Back is always allowed and records eBack.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.wrapper.NativeLibGdk2supp;

import java.util.ArrayList;

/**
 * success page
 *
 */

public class SuccessPage extends WizardPage {

	// layout elements
	private TextView titleText;
	protected ListView moduleList;

	// members
	private ModuleAdapter adapter;

	public SuccessPage() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.mer_fragment_mercurio_actwizardpage_success, container, false);

		moduleList = (ListView) view.findViewById(R.id.actwizard_success_listview);

		if (savedInstanceState == null)
		{
			adapter = new ModuleAdapter(getActivity());
			refresh();
		}
		else
		{
			adapter = new ModuleAdapter(getActivity(), savedInstanceState);
		}

		int tid = wizard.newLicense ? R.string.actwizard_lblLicAgreementOnline : R.string.actwizard_lblLicAgreementOffline;
		String title = getResources().getString(tid);
		getActivity().setTitle(title);

		titleText = (TextView) view.findViewById(R.id.actwizard_success_lblHelp);

		loadModules();

		moduleList.setAdapter(adapter);

		return view;
	}

	/**
	 * Keeps rows in insertion order and uses the list position as both item and id.
	 */
	class ModuleAdapter extends BaseAdapter {

		Activity activity;
		public ArrayList<ModuleRow> rows;

		public ModuleAdapter(Activity a) {
			super();

			activity = a;
			rows = new ArrayList<ModuleRow>();
		}

		public ModuleAdapter(Activity a, Bundle savedInstanceState) {

			activity = a;
			rows = new ArrayList<ModuleRow>();

			// Rows come from the bundle before loadModules runs, so any restored rows precede the
			// ones loadModules appends.
			restoreRows(savedInstanceState);
		}

		public void addRow(String module, String expTime) {

			ModuleRow row = new ModuleRow(module, expTime);

			rows.add(row);
		}

		protected void restoreRows(Bundle savedInstanceState) {

			// getInt gives 0 for a missing key, so the loop then runs zero times and the arrays
			// are never read. Otherwise both arrays must hold at least noRows entries.
			int noRows = savedInstanceState.getInt("iNoRows");

			String[] modules = savedInstanceState.getStringArray("sModule");
			String[] expTimes = savedInstanceState.getStringArray("sExpTime");

			for (int i = 0; i < noRows; i++)
			{
				// The temporary row only carries the two strings; addRow builds the row that is
				// stored.
				ModuleRow row = new ModuleRow();
				row.module = modules[i];
				row.expiry = expTimes[i];

				addRow(row.module, row.expiry);
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {

			int count = rows.size();

			return count;
		}

		@Override
		public Object getItem(int index)
		{
			// Returns the boxed position rather than the ModuleRow; callers needing the data use
			// rows directly.
			return index;
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			ModuleRow row = rows.get(index);

			// Every call inflates a fresh row view; convertView is not reused.
			convertView = activity.getLayoutInflater().inflate(R.layout.mer_row_actwizard_item_success, parent, false);

			TextView moduleValue = (TextView)convertView.findViewById(R.id.row_actwizard_success_item_txtModule);
			TextView expValue = (TextView)convertView.findViewById(R.id.row_actwizard_success_item_txtExpTime);

			moduleValue.setText(row.module);
			// Both text views are tagged with the row position.
			moduleValue.setTag(Integer.valueOf(index));

			expValue.setText(row.expiry);
			expValue.setTag(Integer.valueOf(index));

			return convertView;
		}
	}

	/**
	 * The private constructors are still usable by SuccessPage and ModuleAdapter because they
	 * share the enclosing class.
	 */
	public class ModuleRow {

		// members
		public String module;
		public String expiry;

		// constructors
		private ModuleRow() {

			module = "";
			expiry = "";
		}

		private ModuleRow(String mod, String exp) {

			module = mod;
			expiry = exp;
		}
	}

	void loadModules() {

		// Slot 0 holds the info text and each module uses two slots, so 100 slots hold at most 49
		// pairs (1 + 2 × 49 = 99).
		String []strings = new String[100];

		// the first entry is the info text, followed by module/expiry pairs
		int noModules = NativeLibGdk2supp.OnlineActivationManager_GetActiveModules(strings);

		String infoStr = strings[0];

		// Set txt
		titleText.setText(infoStr);

		// set modules and expiry
		wizard.setNextText(R.string.about_close);

		int modIdx = 1;
		int expIdx = modIdx + 1;

		// The counter i only counts pairs; the array indexes advance on their own. With noModules
		// 2, i takes 1 and 3, and the rows come from strings[1], [2] and then [3], [4].
		for (int i = 1; i <= 2 * noModules; i += 2)
		{
			String module = strings[modIdx];
			modIdx += 2;

			String expiry = strings[expIdx];
			expIdx += 2;

			adapter.addRow(module, expiry);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);
	}

	@Override
	public boolean canGoBack() {
		// isNextAllowed always returns true, so back is always permitted.
		return isNextAllowed();
	}

	@Override
	public void onBack() {
		// Records eBack as the wizard result for the owning wizard to act on.
		wizard.result = JDlgActWizard.WizardAction.eBack;
	}

	@Override
	public void onNext() {	}

	boolean isNextAllowed() { return true; }
}
