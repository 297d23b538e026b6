/*
 * Lets the user pick a target drawing from a spinner, optionally create new drawing names, and
 * then import the chosen file into that drawing on a background task. onCreateView fills the
 * spinner with the engine's drawing names. Pending user-made names go before the engine's last
 * name, and that last name stays as the final entry, which opens the new-name dialog. Pending
 * names stay in m_vsNewStGrNames until saveData hands them to the engine. doImport calls saveData,
 * makes the selected drawing active, then starts the task. The selection, pending names and file
 * path are kept in the saved bundle across recreation.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GProgressDialog;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

public class JFragImportDxf extends JMercurioFragment
{
	final static String SAVED_BUNDLE_NEWSTRATGR = "vsNewStratGraf";
	/**
	 * Holds the text of the selected spinner entry, which onCreateView reads back as a String.
	 */
	final static String SAVED_BUNDLE_DXFSTRATGRAF = "nDxfStratGraf";
	final static String SAVED_BUNDLE_IMPORTFILE = "sPathFile";

	private JImportDXFDWGTask m_ImportDXFDWGTask;
	protected Spinner m_SpnStratGrf;
	/**
	 * doImport refuses to start while this is still empty, so setImportFile must be called first.
	 */
	protected String m_sImportFile = "";
	/**
	 * The drawing name to reselect: the engine's target drawing or the bundle value when the view
	 * is created, and the fallback the dialog returns to on cancel or rejection.
	 */
	protected String m_sSelStratGr;
	protected ArrayAdapter<String> m_drawingNamesAdapter;
	/**
	 * Names the user has accepted but the engine does not yet hold; shown before the final spinner
	 * entry and cleared by saveData.
	 */
	protected ArrayList<String> m_vsNewStGrNames = new ArrayList<String>();

	public void setImportFile(String a_sImportFile)
	{
		this.m_sImportFile = a_sImportFile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		//The last two arguments ensure LayoutParams are inflated properly.
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_import_dxfdwg, container, false);

		m_SpnStratGrf = (Spinner) l_RetView.findViewById(R.id.fragimpdxf_spnStratoGr);

		//initialise spinner
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();

		// initialise with target drawing
		if (savedInstanceState != null)
		{
			// An empty string is saved when nothing was selected, so no entry matches it and the
			// spinner keeps its default position.
			m_sSelStratGr = savedInstanceState.getString(SAVED_BUNDLE_DXFSTRATGRAF);
			m_vsNewStGrNames = savedInstanceState.getStringArrayList(SAVED_BUNDLE_NEWSTRATGR);

			m_sImportFile = savedInstanceState.getString(SAVED_BUNDLE_IMPORTFILE);
		}
		else
		{
			// Every engine call in this fragment passes the same type argument 0.
			long l_pTargetDrawing = NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(l_pGcadEng, 0);
			m_sSelStratGr = NativeLibGcd6cden.GcadEng_GetDrawingName(l_pGcadEng, l_pTargetDrawing);
		}

		// The array must hold at least one element, because its last element is read
		// unconditionally below.
		String[] l_arDrawingNames = NativeLibGcd6cden.GcadEng_GetAllDrawingsNamesForType(l_pGcadEng, 0);

		ArrayList<String> l_alNames = new ArrayList<String>();
		// Copies all but the last engine name. Pending names follow, then the last name is
		// appended. Engine [A, B, X] with pending [N] gives [A, B, N, X].
		for (int i = 0; i < l_arDrawingNames.length - 1; i++)
			l_alNames.add(l_arDrawingNames[i]);

		for (int i = 0; i < this.m_vsNewStGrNames.size(); i++)
			l_alNames.add(this.m_vsNewStGrNames.get(i));
		l_alNames.add(l_arDrawingNames[l_arDrawingNames.length - 1]);

		m_drawingNamesAdapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, l_alNames);
		m_drawingNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_SpnStratGrf.setAdapter(m_drawingNamesAdapter);

		// There is no break, so if names repeat, the last match wins; with no match the spinner
		// stays at position 0.
		for (int i = 0; i < m_SpnStratGrf.getCount(); i++)
		{
			if (m_SpnStratGrf.getItemAtPosition(i).toString().compareTo(m_sSelStratGr) == 0)
				m_SpnStratGrf.setSelection(i);
		}
		m_SpnStratGrf.setOnItemSelectedListener(this.OnStratGrafItemSelectedListener);

		return l_RetView;
	}

	/**
	 * Passes every pending name to the engine, then clears the list.
	 */
	public void saveData()
	{
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng();
		// add data to cad engine
		int l_nNoDrawingsToAdd = this.m_vsNewStGrNames.size();
		for (int iDrawing = 0; iDrawing < l_nNoDrawingsToAdd; iDrawing++)
			NativeLibGcd6cden.GcadEng_AddDrawing(l_pGcadEng, 0, this.m_vsNewStGrNames.get(iDrawing), true, false, false);
		this.m_vsNewStGrNames.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putInt(SAVED_BUNDLE_DXFSTRATGRAF, this.m_SpnStratGrf.getSelectedItemPosition());
		// Stores the selected text, or an empty string when there is no selection, so onCreateView
		// can match it by name.
		savedInstanceState.putString(SAVED_BUNDLE_DXFSTRATGRAF, (this.m_SpnStratGrf.getSelectedItemPosition() != Spinner.INVALID_POSITION ? this.m_SpnStratGrf.getSelectedItem().toString() : ""));

		savedInstanceState.putStringArrayList(SAVED_BUNDLE_NEWSTRATGR, m_vsNewStGrNames);
		savedInstanceState.putString(SAVED_BUNDLE_IMPORTFILE, m_sImportFile);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		// Stops the progress dialog from staying on screen once the fragment's view is gone.
		if (m_ImportDXFDWGTask != null && m_ImportDXFDWGTask.m_ProgressDialog != null)
			m_ImportDXFDWGTask.m_ProgressDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Returns false on every path; success or failure is reported later by onPostExecute.
	 */
	public boolean doImport()
	{
		String l_sDrawingName = "";
		if (m_SpnStratGrf.getSelectedItemPosition() != Spinner.INVALID_POSITION)
			l_sDrawingName = m_SpnStratGrf.getSelectedItem().toString();

		if (l_sDrawingName.isEmpty() || m_sImportFile.isEmpty())
			return false;

		// Must run before GetDrawingFromName so that a newly created name already exists in the
		// engine when it is looked up.
		saveData();
		long l_pGcadEng = NativeLibGmw8flce.GetCadEng(); // get the drawing to save to
		long l_pActiveDrawing = NativeLibGcd6cden.GcadEng_GetDrawingFromName(l_pGcadEng, 0, l_sDrawingName);
		NativeLibGcd6cden.GcadEng_SetActiveDrawing(l_pGcadEng, l_pActiveDrawing);
		m_ImportDXFDWGTask = new JImportDXFDWGTask();
		m_ImportDXFDWGTask.execute();
		return false;
	}

	//INNER CLASSES/////////////////////////////////////////////////////////////////////
	public class JImportDXFDWGTask extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Created in onPreExecute on the UI thread and dismissed in onPostExecute or by the
		 * fragment's onDestroyView.
		 */
		private GProgressDialog m_ProgressDialog = null;

		@Override
		protected Boolean doInBackground(Void... dummy)
		{
			// Runs off the UI thread and reads the fragment's m_sImportFile directly.
			boolean l_bResult = NativeLibGmw9obbp.FImportDXFDWGFile(m_sImportFile, false);

			return l_bResult;
		}

		@Override
		protected void onPreExecute()
		{
			m_ProgressDialog = new GProgressDialog(getActivity());
			m_ProgressDialog.setTitle(R.string.ImpExp_dlgTitleCADImp);
			m_ProgressDialog.setMessage(getResources().getString(R.string.ImpExp_MsgCADImp));
			m_ProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(Boolean a_bResult)
		{
			Activity l_Activity = getActivity();
			// If the fragment is no longer attached, nothing is dismissed, finished or shown here.
			if (l_Activity == null)
				return;
			this.m_ProgressDialog.dismiss();
			if (a_bResult)
			{
				// Reports success with no data intent, then closes the host activity.
				l_Activity.setResult(Activity.RESULT_OK, null); // cf. android.app.activity
				l_Activity.finish();
			}
			else
			{
				// The activity stays open, so the user can change the choice and retry.
				GToast.makeTextErr(l_Activity, R.string.ToastMsg_MsgImportCADFailed, Toast.LENGTH_LONG).show();
			}
		}
	}

	AdapterView.OnItemSelectedListener OnStratGrafItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The last entry always stays last, because new names are inserted at count - 1, so
			// choosing it opens the dialog.
			if (position == m_SpnStratGrf.getCount() - 1)
			{
				Activity l_Host = (Activity) parent.getContext();
				// Set an EditText view to get user input 
				AlertDialog.Builder l_DlgNewSGName = new AlertDialog.Builder(l_Host);
				l_DlgNewSGName.setTitle(R.string.ImportDxf_NewStrGrDlgTitle);
				l_DlgNewSGName.setView(parent);
				l_DlgNewSGName.setMessage(R.string.ImportDxf_NewStrGrDlgLabel);
				LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
				// The input widget fills the width with weight 1, inside containers that have
				// weight 0.
				LinearLayout.LayoutParams lWidgetParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

				// Layout containing input widget
				LinearLayout llayout = new LinearLayout(l_Host);
				llayout.setOrientation(LinearLayout.HORIZONTAL);
				llayout.setLayoutParams(lContainerParams);

				// layout with all non- select input widgets
				LinearLayout wlayout = new LinearLayout(l_Host);
				wlayout.setOrientation(LinearLayout.VERTICAL);
				wlayout.setLayoutParams(lContainerParams);
				llayout.addView(wlayout);

				final GEditText lNewNameInput = new GEditText(l_Host);
				lNewNameInput.setLayoutParams(lWidgetParams);
				wlayout.addView(lNewNameInput);

				l_DlgNewSGName.setView(llayout);
				// Pending names are passed to the engine, so the suggested name also avoids names
				// not yet added.
				String[] l_arNames = new String[m_vsNewStGrNames.size()];
				for (int i = 0; i < m_vsNewStGrNames.size(); i++)
					l_arNames[i] = m_vsNewStGrNames.get(i);
				String l_sSuitableName = NativeLibGcd6cden.GcadEng_GetNewSuitableDrawingName(NativeLibGmw8flce.GetCadEng(), l_arNames, 0);
				lNewNameInput.setText(l_sSuitableName);

				l_DlgNewSGName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						//CHECK IF DRAWING EXISTS
						String[] l_arNames = new String[m_vsNewStGrNames.size()];
						for (int i = 0; i < m_vsNewStGrNames.size(); i++)
							l_arNames[i] = m_vsNewStGrNames.get(i);
						String l_sNewStGrName = lNewNameInput.getText().toString();
						// Validation covers both the engine's drawings and the pending list.
						if (NativeLibGcd6cden.GcadEng_CanInsertNewDrawingName(NativeLibGmw8flce.GetCadEng(), l_arNames, 0, l_sNewStGrName))
						{
							m_vsNewStGrNames.add(l_sNewStGrName);
							// Inserts just before the final entry. For example, [A, B, X] becomes
							// [A, B, N, X], and the loop below then selects N.
							m_drawingNamesAdapter.insert(l_sNewStGrName, m_drawingNamesAdapter.getCount() - 1);
							m_drawingNamesAdapter.notifyDataSetChanged();
							m_SpnStratGrf.setAdapter(m_drawingNamesAdapter);

							//insert new strat gr and select in spinner
							for (int i = 0; i < m_SpnStratGrf.getCount(); i++)
							{
								if (m_SpnStratGrf.getItemAtPosition(i).toString().equals(l_sNewStGrName))
									m_SpnStratGrf.setSelection(i);
							}
						}
						else
						{
							// When the name is rejected, the selection goes back to m_sSelStratGr
							// so the final entry does not stay selected.
							GToast.makeTextErr(getView().getContext(), R.string.ToastMsgImportDxfDrawingExist, Toast.LENGTH_LONG).show();
							for (int i = 0; i < m_SpnStratGrf.getCount(); i++)
							{
								if (m_SpnStratGrf.getItemAtPosition(i).toString().equals(m_sSelStratGr))
									m_SpnStratGrf.setSelection(i);
							}
						}
						dialog.dismiss();
					}
				});
				l_DlgNewSGName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Cancelling likewise restores m_sSelStratGr, so the spinner does not rest
						// on the final entry.
						for (int i = 0; i < m_SpnStratGrf.getCount(); i++)
						{
							if (m_SpnStratGrf.getItemAtPosition(i).toString().equals(m_sSelStratGr))
								m_SpnStratGrf.setSelection(i);
						}
						dialog.cancel();
					}
				});
				l_DlgNewSGName.show();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};

}
