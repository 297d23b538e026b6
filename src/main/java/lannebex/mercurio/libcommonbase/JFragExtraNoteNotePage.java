/*
 * Loads a point's note and comment into two edit fields and writes them back to the egn. On first
 * creation the text comes from the egn; after recreation it comes from the saved bundle, so
 * unsaved edits survive. saveDlgData stores both texts in the egn, and cloudEnable locks the
 * fields when the cloud item is not editable.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

public class JFragExtraNoteNotePage extends JFragmentExtraNoteBase
{
	static final String SAVED_BUNDLE_COMMENT = "sComment";
	static final String SAVED_BUNDLE_NOTE    = "sNote";

	protected EditText          m_EdtComment;
	protected JLinedEditText 	m_EdtNote;

	public JFragExtraNoteNotePage ()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView;

		if (container == null)
			l_RetView = null;
		else
		{
			l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_note, container, false);

			m_EdtComment  = (EditText)          l_RetView.findViewById(R.id.extranote_edtComment);
			m_EdtNote     = (JLinedEditText)    l_RetView.findViewById(R.id.extranote_edtNote);

			// setup data
			String sNote, sComment;

			// A saved bundle takes priority over the egn, so the egn is read only when the page is
			// first created.
			if (savedInstanceState != null)
			{
				sNote    =  savedInstanceState.getString(SAVED_BUNDLE_NOTE);
				sComment =  savedInstanceState.getString(SAVED_BUNDLE_COMMENT);
			}
			else
			{
				long l_pEgn = m_MainDlg.getEgn();
				sNote    = NativeLibGmw2dtgn.Egn_GetNote(l_pEgn);
				// The comment field is bound to the egn's TerScri value, and the note field to its
				// Note value.
				sComment = NativeLibGmw2dtgn.Egn_GetTerScri(l_pEgn);
			}

			m_EdtComment.setText(sComment);
			m_EdtNote.setText(sNote);

			cloudEnable();
		}

		return l_RetView;
	}


	@Override
	public boolean canAdvance()
	{
		return true;
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// These keys must match the ones read back in onCreateView.
		savedInstanceState.putString(SAVED_BUNDLE_COMMENT, m_EdtComment.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NOTE, m_EdtNote.getText().toString());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Stores note and comment into the egn
	 */
	@Override
	public void saveDlgData()
	{
		// The base class saves first, then both texts go to the same egn that onCreateView read.
		super.saveDlgData();

		if (m_MainDlg != null)
		{
			String sComment = m_EdtComment.getText().toString();
			String sNote    = m_EdtNote.getText().toString();

			long l_pEgn = m_MainDlg.getEgn();

			NativeLibGmw2dtgn.Egn_SetNote(l_pEgn, sNote);
			NativeLibGmw2dtgn.Egn_SetTerScri(l_pEgn, sComment);
		}
	}

	private void cloudEnable ()
	{
		long pCloudItem = m_MainDlg.getCloudItem();
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable (pCloudItem);

		// Fields are only disabled here and never re-enabled, so an editable item keeps the
		// layout's default state.
		if (!bEnable)
		{
			m_EdtComment.setEnabled(bEnable);
			m_EdtNote.setEnabled(bEnable);
		}

	}
}
