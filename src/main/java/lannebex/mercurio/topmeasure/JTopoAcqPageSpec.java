/*
 * Shows and edits the dialog's current point: its name and description, the instrument readings
 * and the computed coordinates. Values come from the native point handle returned by
 * m_MainDlg.getPunNote(). updateDlgData copies them into the views, and getDlgData writes the name
 * and description back. m_bFragPaused starts true and is cleared only in onResume, so
 * updateDlgData does nothing until the page has resumed. The remaining buttons open other
 * activities through m_MainDlg, and the note and info buttons store pending edits first.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoAcqPageSpec extends JTopoAcqPageBase 
{
	// name, description
	protected EditText 		m_EdtName;
	/**
	 * Description field whose suggestions are loaded from, and saved back to, the file path given
	 * by StoreOpzGeneral_GetFileDesc.
	 */
	protected JAutoFromFileDescrEditTextView m_EdtDesc;

	// device values
	protected TextView 		m_TxtAngO;
	protected TextView 		m_TxtAngV;
	protected TextView 		m_TxtDistI;
	protected TextView 		m_TxtDistO;
	// cloud values
	protected TextView 		m_TxtNord;
	protected TextView 		m_TxtEst;
	protected TextView 		m_TxtQuota;

	// and buttons ...
	protected ImageButton m_BtnNote;
	protected ImageButton m_BtnInfo;
	protected ImageButton m_BtnCode;
	protected Button 	m_BtnAng;
	protected Button 	m_BtnTang;
	protected Button 	m_BtnMis;
	protected Button 	m_BtnCil;
	protected Button 	m_BtnAlign;
	protected Button 	m_BtnDirCap;
	protected Button 	m_BtnStrati;
	protected Button 	m_BtnPiano;
	
	public JTopoAcqPageSpec() 
	{
		super();
		// Starting paused keeps updateDlgData idle until onResume.
		m_bFragPaused = true;
	}
	
	/**
	 * Rebuilds the suggestion list for the given code from the description file.
	 * updateDescrSuggestions only refreshes the existing list with the text already typed.
	 */
	public void loadDescrSuggestions(final String a_sCodeSel)
	{
		this.m_EdtDesc.reloadSpecificSuggestions(this.m_MainDlg, a_sCodeSel, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
	}
	
	public void updateDescrSuggestions()
	{
		// The typed description itself is passed as the code.
		String sCode = this.m_EdtDesc.getText().toString();
		this.m_EdtDesc.updateSpecificSuggestions(sCode);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagespec, container, false);

		m_EdtName 	= (EditText) l_RetView.findViewById(R.id.acqtopospec_edtName);
		m_EdtDesc 	= (JAutoFromFileDescrEditTextView) l_RetView.findViewById(R.id.acqtopospec_edtDesc);

		m_TxtAngO 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblAngOVal);
		m_TxtAngV 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblAngVVal);
		m_TxtDistI 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblDiInVal);
		m_TxtDistO 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblDiOrVal);
		
		m_TxtNord 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblNordVal);
		m_TxtEst 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblEstVal);
		m_TxtQuota 	= (TextView) l_RetView.findViewById(R.id.acqtopospec_lblQuotaVal);

		m_BtnNote 	= (ImageButton) l_RetView.findViewById(R.id.acqtopospec_btnNote);
		m_BtnInfo 	= (ImageButton) l_RetView.findViewById(R.id.acqtopospec_btnInfo);
		m_BtnCode 	= (ImageButton) l_RetView.findViewById(R.id.acqtopospec_btnCode);

		m_BtnAng 	= (Button) l_RetView.findViewById(R.id.acqtopospec_btnang);
		m_BtnTang 	= (Button) l_RetView.findViewById(R.id.acqtopospec_btntang);
		m_BtnMis 	= (Button) l_RetView.findViewById(R.id.acqtopospec_btnmis);
		m_BtnCil 	= (Button) l_RetView.findViewById(R.id.acqtopospec_btncil);
		m_BtnAlign 	= (Button) l_RetView.findViewById(R.id.acqtopospec_btnalign);
		m_BtnDirCap = (Button) l_RetView.findViewById(R.id.acqtopospec_btndircap);
		m_BtnStrati = (Button) l_RetView.findViewById(R.id.acqtopospec_btnstrati);
		m_BtnPiano 	= (Button) l_RetView.findViewById(R.id.acqtopospec_btnpiano);
		
		m_BtnNote.setOnClickListener(this.BtnNoteClickListener);
		m_BtnInfo.setOnClickListener(this.BtnInfoClickListener);
		m_BtnCode.setOnClickListener(this.BtnCodeClickListener);
		m_BtnAng.setOnClickListener(this.BtnAngClickListener);
		m_BtnTang.setOnClickListener(this.BtnTangClickListener);
		m_BtnMis.setOnClickListener(this.BtnMisClickListener);
		m_BtnCil.setOnClickListener(this.BtnCilClickListener);
		m_BtnAlign.setOnClickListener(this.BtnAlignClickListener);
		m_BtnDirCap.setOnClickListener(this.BtnDirCapClickListener);
		m_BtnStrati.setOnClickListener(this.BtnStratiClickListener);
		m_BtnPiano.setOnClickListener(this.BtnPianoClickListener);

		// The name is editable only when the dialog mode is 0.
		this.m_EdtName.setEnabled(this.m_MainDlg.getMode () == 0);	
		this.m_EdtDesc.setType(JAutoFromFileDescrEditTextView.eTypeDescr.eMeasure);
		// Suggestions start out loaded for an empty code.
		this.m_EdtDesc.reloadSpecificSuggestions(this.m_MainDlg, "", NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		updateDlgData(false);
		return l_RetView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// From here on updateDlgData refreshes the views.
		m_bFragPaused = false;
	}
	
	@Override
	public void onPause()
	{
		// The flag is set before super.onPause, so no refresh runs during or after the pause.
		m_bFragPaused = true;
		super.onPause();
	}
	
	@Override
	public void updateDlgData(boolean a_bOnlyValues)
	{
		// While paused, neither these views nor the base class are refreshed.
		if(!m_bFragPaused)
		{
			long pPunNote   = this.m_MainDlg.getPunNote(); // puntatore al punto
			// With no current point, only the base class refresh runs.
			if(pPunNote != 0)
			{
				long pUserProfile = NativeLibGmw8flce.GetUserProf();
				// One decimal count from the user profile formats all seven values below.
				int iNumDec = NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(pUserProfile);
				// A values-only refresh leaves the name and description alone, so text the user is
				// typing is not overwritten.
				if(!a_bOnlyValues)
				{
					// copy all string names
					this.m_EdtName.setText(NativeLibGmw2dtgn.Egn_GetNome(pPunNote));
					this.m_EdtDesc.setText(NativeLibGmw2dtgn.Egn_GetSecScri(pPunNote));
				}
				// m_TxtAngO shows Dato2, m_TxtAngV Dato1 and m_TxtDistI Dato0, each converted to a
				// string with iNumDec decimals.
				this.m_TxtAngO.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetDato2(pPunNote), 0, iNumDec));
				this.m_TxtAngV.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetDato1(pPunNote), 0, iNumDec));
				this.m_TxtDistI.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetDato0(pPunNote), 0, iNumDec));
				this.m_TxtDistO.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetDiOr(pPunNote), 0, iNumDec));
				// m_TxtNord shows the Y coordinate and m_TxtEst the X coordinate, not the other
				// way round.
				this.m_TxtNord.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetCoordY(pPunNote), 0, iNumDec));
				this.m_TxtEst.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetCoordX(pPunNote), 0, iNumDec));
				this.m_TxtQuota.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetCoordZ(pPunNote), 0, iNumDec));
			}
			super.updateDlgData(a_bOnlyValues);
		}
	}
	
	@Override
	public void getDlgData()
	{
		// With no current point nothing is written to a point, but the base class still collects
		// its data.
		long pPunNote = this.m_MainDlg.getPunNote(); // puntatore al punto
		if(pPunNote != 0)
		{
			String l_sCurrentName = this.m_EdtName.getText().toString();
			String l_sCurrentDesc = this.m_EdtDesc.getText().toString();
			// The edited text is stored on the native point. The description suggestions are then
			// saved to the same file they were loaded from.
			NativeLibGmw2dtgn.Egn_SetNome(pPunNote, l_sCurrentName);
			NativeLibGmw2dtgn.Egn_SetSecScri(pPunNote, l_sCurrentDesc);
			m_EdtDesc.saveSpecificSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		}
		super.getDlgData();
	}
	
	OnSingleClickListener BtnNoteClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			long l_pPunNote = m_MainDlg.getPunNote();
			if(l_pPunNote != 0)
			{
				// Stores pending name and description edits before the notation activity opens, so
				// it sees the current text.
				getDlgData();
				long l_pPun_CloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPunNote);
				long l_pLibGis = NativeLibGmw8flce.GetLibGis();
				int l_nNoThemes = NativeLibGmw2dtgis.LibGis_GetNumThemes(l_pLibGis);
				// The theme type is 0 when the GIS library holds no themes, and 7 otherwise.
				int iThemeType = (l_nNoThemes == 0) ? 0 : 7;
				String l_sThemeName = m_MainDlg.getThemeName();
				m_MainDlg.startPointNotationActivity(l_pPunNote, l_pPun_CloudItem, l_sThemeName, iThemeType, false);
			}
		}
	};
	
	OnSingleClickListener BtnInfoClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			long l_pPunNote = m_MainDlg.getPunNote();
			if(l_pPunNote != 0)
			{
				// Same store-first order as the note button, so the info activity reads the edited
				// point.
				getDlgData();
				long l_pPun_CloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPunNote);
				m_MainDlg.startInfoPointTopoActivity(l_pPunNote, l_pPun_CloudItem, false);
			}
		}
	};
	
	OnSingleClickListener BtnCodeClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			// The current description text goes to the code manager as its starting value; no
			// point handle is needed.
			m_MainDlg.startCodeManagerActivity(m_EdtDesc.getText().toString());
		}
	};
	
	OnSingleClickListener BtnAngClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			// BtnAng, BtnTang, BtnMis, BtnPiano and BtnCil start PFC activity types 1, 2, 3, 4 and
			// 5; unlike note and info, they do not store pending edits first.
			m_MainDlg.startType1PFCActivity();
		}
	};
	
	OnSingleClickListener BtnTangClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			m_MainDlg.startType2PFCActivity();
		}
	};
	
	OnSingleClickListener BtnMisClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			m_MainDlg.startType3PFCActivity();
		}
	};

	OnSingleClickListener BtnCilClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			m_MainDlg.startType5PFCActivity();
		}
	};

	OnSingleClickListener BtnAlignClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			// Opens the point alignment activity with no point check and no store of pending
			// edits.
			m_MainDlg.startAlignPntsActivity();
		}
	};
	
	OnSingleClickListener BtnDirCapClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			m_MainDlg.startDirCapOpzActivity();
		}
	};

	OnSingleClickListener BtnStratiClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			m_MainDlg.startStratiSelPntActivity();
		}
	};
	
	OnSingleClickListener BtnPianoClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v) 
		{
			m_MainDlg.startType4PFCActivity();
		}
	};
	
}
