package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

/**
 * Page editing the note and the comment of the point type reached through dialog. Fields come from
 * the saved bundle when the fragment is recreated, otherwise from the native point type. storePageData
 * writes them back.
 */
public class NoteFragment extends ExtraPointNotationFragment {
	protected GEditTxt commentEdit;
	protected JLinedEditText noteEdit;

	/*
	 * Life cycle methods Only override what you need.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String sNote = null;
		String sTerScri = null;

		super.onCreateView(inflater, container, savedInstanceState);
		// The base class runs first either way. Without a container no view is built and null is
		// returned.
		if (container == null) {
			return null;
		}

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_note, container, false);


		commentEdit = (GEditTxt) view.findViewById(R.id.extranote_edtComment);
		noteEdit = (JLinedEditText) view.findViewById(R.id.extranote_edtNote);

		if (savedInstanceState != null) {
			sNote = savedInstanceState.getString("sNote");
			// The comment field is saved as "sComment" but filled from TerScri. The key must match
			// onSaveInstanceState.
			sTerScri = savedInstanceState.getString("sComment");
		} else {
			// Legge i dati dal Tipo Punto per l'inizializzazione dei campi
			long hTPun = dialog.getEgn();

			sNote = NativeLibGmw2dtgn.Egn_GetNote(hTPun);
			sTerScri = NativeLibGmw2dtgn.Egn_GetTerScri(hTPun);
		}

		// Trasferisce i dati nei vari campi
		commentEdit.setText(sTerScri);
		noteEdit.setText(sNote);
		applyEditableState();

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("sComment", commentEdit.getText().toString());
		outState.putString("sNote", noteEdit.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	@Override
	public void storePageData() {
		super.storePageData();
		// Read from the fields and write into the data (only if the dialog is set)
		if (dialog != null) {
			String sComm = commentEdit.getText().toString();
			String sNote = noteEdit.getText().toString();

			long hTPun = dialog.getEgn();

			// Write datas into the TPun object
			NativeLibGmw2dtgn.Egn_SetNote(hTPun, sNote);
			NativeLibGmw2dtgn.Egn_SetTerScri(hTPun, sComm);
		}
	}

	/**
	 * This only ever disables the fields. When the cloud item is editable, the fields keep the
	 * state from the layout.
	 */
	private void applyEditableState() {
		boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable(dialog.getCloudItem());
		if (editable) return;
		commentEdit.setEnabled(editable);
		noteEdit.setEnabled(editable);

	}


}
