package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.libcommonbase.JDlgCodeManager;
import lannebex.mercurio.libcommonbase.JDlgExtraPointNotationMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Point page of the GPS info editor: shows the group, name, description, coordinates and
 * elevations of the GPS point passed in the ARGUMENTS_ITEM_DATA argument, and writes the edited
 * fields back to it in saveData.
 */
public class JFragPunGpsInfo_PgPun extends JFragmentGpsInfo 
{
	//Riferimenti ai controlli del layout
	protected TextView m_TxtGrp;
	protected EditText m_EdtNome;
	protected JAutoFromFileDescrEditTextView m_EdtDesc;
	protected EditText m_EdtAltAnt;
	protected ImageButton m_BtnNote, m_BtnCode;
	protected TextView m_TxtLat,m_TxtLong;
	protected TextView m_TxtQuotaCf,m_TxtQuotaTerr;
	//Costanti relative al bundle
	static final String SAVED_BUNDLE_NOMEGRP="sNomeGrp";
	static final String SAVED_BUNDLE_NOME="sNomePun";
	static final String SAVED_BUNDLE_DESC="sDescPun";
	static final String SAVED_BUNDLE_LATIT="sLatit";
	static final String SAVED_BUNDLE_LONGIT="sLongit";
	static final String SAVED_BUNDLE_QUOTACF="sQuotaCf";
	static final String SAVED_BUNDLE_QUOTATERR="sQuotaTerr";
	static final String SAVED_BUNDLE_ALTANT="sAltAnt";
	
	public JFragPunGpsInfo_PgPun()
	{
		super();
	}
	
	//Costanti utilizzate per il richiamo delle activity ad hoc
	static final int ACTIVITY_REQ_NOTE=1000;
	static final int ACTIVITY_REQ_CODEMANAGER=1001;
	
	/**
	 * Opens the extra notes dialog for this point, passing the point and its cloud item as extras.
	 */
	OnSingleClickListener BtnNoteClickListener=	new OnSingleClickListener()
		{
			@Override
			public void onSingleClick(View p_v)
			{
				//Inizializza l'activity di inserimento della nota
				long l_pItemData=getArguments().getLong(ARGUMENTS_ITEM_DATA);
				long l_pCloudItem=getArguments().getLong(ARGUMENTS_ITEM_CLOUDITEM);
				Intent extraNoteDlgIntent = new Intent(getView().getContext(),JDlgExtraPointNotationMain.class);
				extraNoteDlgIntent.putExtra("pNoteEgn", l_pItemData);
				extraNoteDlgIntent.putExtra("pNoteCloudItem", l_pCloudItem);
                long l_pLibGis=NativeLibGmw8flce.GetLibGis();
                // The theme name is looked up from the point's EntVert in the GIS library and
                // passed as an extra.
                long l_pEntVert=NativeLibGmw2dtgn.Egn_GetEntVert(l_pItemData);
                String l_sThemeName=NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(l_pLibGis,l_pEntVert);
				extraNoteDlgIntent.putExtra("sThemeName", l_sThemeName);
				//richiama la finestra di dialogo
				startActivityForResult(extraNoteDlgIntent,ACTIVITY_REQ_NOTE);
			}
		};
		
	/**
	 * Passes the current description text as the selected code, so the code manager opens on it.
	 */
	OnSingleClickListener BtnCodeClickListener=	new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View p_v)
		{
			//Inizializza l'activity di gestione dei codici
			Intent dlgCodeManager = new Intent(getActivity(),JDlgCodeManager.class);
			dlgCodeManager.putExtra("sCodeSel", m_EdtDesc.getText().toString());
			//richiama la finestra di dialogo
			startActivityForResult(dlgCodeManager,ACTIVITY_REQ_CODEMANAGER);
		}
	};
	
	/**
	 * Fills the controls from the native point on first creation, or from the saved bundle after a
	 * recreation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		//Richiama il metodo della superclasse
		super.onCreateView(inflater, container, savedInstanceState);
		//Crea la vista per il frame
		View l_RetView = inflater.inflate(lannebex.mercurio.main.R.layout.lgb_fragment_mercurio_pungps_pagepun,container,false);
        //Imposta il titolo della Activity
		String sTitle=getResources().getString(R.string.ModifyData_DlgTitle);
		String sSubTitle=getResources().getString(R.string.PunGps_DlgTitle);
		sTitle=sTitle+" - "+sSubTitle;
		getActivity().setTitle(sTitle);
		//Imposta i riferimenti dei vari controlli
		m_TxtGrp=(TextView) l_RetView.findViewById(R.id.pungps_pagepun_txtGrp);
		m_EdtNome=(EditText) l_RetView.findViewById(R.id.pungps_pagepun_edtNome);
		m_EdtDesc=(JAutoFromFileDescrEditTextView) l_RetView.findViewById(R.id.pungps_pagepun_edtDesc);
		m_BtnNote=(ImageButton) l_RetView.findViewById(R.id.pungps_pagepun_btnNote);
		m_BtnCode=(ImageButton) l_RetView.findViewById(R.id.pungps_pagepun_btnCode);
		m_TxtLat=(TextView) l_RetView.findViewById(R.id.pungps_pagepun_txtLat);
		m_TxtLong=(TextView) l_RetView.findViewById(R.id.pungps_pagepun_txtLong);
		m_TxtQuotaCf=(TextView) l_RetView.findViewById(R.id.pungps_pagepun_txtQuotaAnt);
		m_TxtQuotaTerr=(TextView) l_RetView.findViewById(R.id.pungps_pagepun_txtQuotaTerr);
		m_EdtAltAnt=(EditText) l_RetView.findViewById(R.id.pungps_pagepun_edtAltAnt);
		//imposta il listener del bottone delle note extra
		m_BtnNote.setOnClickListener(this.BtnNoteClickListener); 
		m_BtnCode.setOnClickListener(this.BtnCodeClickListener);
		String sDesc;
		// A null bundle means first creation, so values are read from the native point; otherwise
		// the displayed strings saved in onSaveInstanceState are reused.
		if(savedInstanceState==null)
		{
			///[Cosa] Prende i riferimenti alla libreria dei punti GPS
			long l_pItemData=getArguments().getLong(ARGUMENTS_ITEM_DATA);
			long l_pLibGps=NativeLibGmw8flce.GetLibGps();
			///[Cosa] Prende l'indice del gruppo pilotatore del punto GPS
			int l_iArIndex[]=new int[2];
			NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(l_pLibGps, l_pItemData, l_iArIndex);
			///[Cosa] Prende il gruppo GPS e ne indica il nome nella casella di testo
			long l_pGrpGps=NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iArIndex[0]);
			m_TxtGrp.setText(NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pGrpGps));
			///[Cosa] Imposta il nome del punto
			m_EdtNome.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pItemData));
			///[Cosa] Carica la descrizione
			sDesc=NativeLibGmw2dtgn.Egn_GetSecScri(l_pItemData);
			m_EdtDesc.setText(sDesc);
			///[Cosa] Carica le coordinate dalla struttura
			m_TxtLat.setText(NativeLibGmw2cogr.StrLatSesgFromRadi(NativeLibGmw3dtgp.PunGps_GetLat(l_pItemData),4));
			m_TxtLong.setText(NativeLibGmw2cogr.StrLonSesgFromRadi(NativeLibGmw3dtgp.PunGps_GetLong(l_pItemData),4));
			///[Cosa] Carica le quote e le imposta nelle caselle di testo
			double l_dElevCF=NativeLibGmw3dtgp.PunGps_GetElev(l_pItemData);
			double l_dAltAnt=NativeLibGmw3dtgp.PunGps_GetAltAnt(l_pItemData);
			// Stays 1.7E200 unless both elevation and antenna height pass isWithinLimit.
			double l_dElevTer=1.7E200;
			// Ground elevation is antenna elevation minus antenna height, e.g. 125.400 - 1.800 =
			// 123.600.
			if(NativeLibMercurio.isWithinLimit(l_dElevCF)&&NativeLibMercurio.isWithinLimit(l_dAltAnt))
				l_dElevTer=l_dElevCF-l_dAltAnt;
			m_TxtQuotaCf.setText(NativeLibMercurio.formatDouble(l_dElevCF, 0, 3));
			m_TxtQuotaTerr.setText(NativeLibMercurio.formatDouble(l_dElevTer, 0, 3));
			m_EdtAltAnt.setText(NativeLibMercurio.formatDouble(l_dAltAnt, 0, 3));
		}
		else
		{
			// Restored texts are shown as saved, not recomputed from the point, so edits not yet
			// saved survive recreation.
			m_TxtGrp.setText(savedInstanceState.getString(SAVED_BUNDLE_NOMEGRP));
			m_EdtNome.setText(savedInstanceState.getString(SAVED_BUNDLE_NOME));
			sDesc=savedInstanceState.getString(SAVED_BUNDLE_DESC);
			m_EdtDesc.setText(sDesc);
			m_TxtLat.setText(savedInstanceState.getString(SAVED_BUNDLE_LATIT));
			m_TxtLong.setText(savedInstanceState.getString(SAVED_BUNDLE_LONGIT));
			m_TxtQuotaCf.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTACF));
			m_TxtQuotaTerr.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTATERR));
			m_EdtAltAnt.setText(savedInstanceState.getString(SAVED_BUNDLE_ALTANT));
		}
		/*Set del comportamento di abilitazione della casella altezza antenna a
			seconda del parametro settato nella opzione interna*/
		boolean bCanModifyAltAnt=getArguments().getBoolean(JFragmentGpsInfo.ARGUMENTS_CANMODALTANT,true);
		// Must come before cloudEnable, which can disable this field again for a cloud item that
		// is not editable.
		m_EdtAltAnt.setEnabled(bCanModifyAltAnt);
		m_EdtDesc.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
		// sDesc comes from the point or from the bundle, depending on which branch ran above.
		m_EdtDesc.setSuggestionsAndText(this.getActivity(),sDesc,NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		//[Cosa] Imposta l'immagine corretta sul bottone delle note
		setNoteImage();
		//In caso sia una entita remota la render modificabile o meno
		cloudEnable();
		//Restituisce la vista
		return(l_RetView);
	}
	
	//Ricalcola le coordinate cartografiche del punto GPS dai dati geografici
	public void updateCoord(long a_pPunGps)
	{
		///[Cosa] Prende l'indice del gruppo pilotatore
		int l_iArIndex[]=new int[2];
		// Coordinates are left unchanged when the group's GrpGps_IsCdElabValid is false.
		long l_pLibGps=NativeLibGmw8flce.GetLibGps();
		NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(l_pLibGps, a_pPunGps, l_iArIndex);
		///[Cosa] Prende il gruppo e il suo convertitore di coordinate
		long l_pGrpGps=NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iArIndex[0]);
		long l_pConvCoord=NativeLibGmw3dtgp.GrpGps_GetConvCoord(l_pGrpGps);
		double l_dLat=NativeLibGmw3dtgp.PunGps_GetLat(a_pPunGps);
		double l_dLong=NativeLibGmw3dtgp.PunGps_GetLong(a_pPunGps);
		double l_dElev=NativeLibGmw3dtgp.PunGps_GetElev(a_pPunGps);
		double l_dAltAnt=NativeLibGmw3dtgp.PunGps_GetAltAnt(a_pPunGps);
		// Receives the three converted plane coordinates; used only if the conversion returns
		// true.
		double l_dArCoord[]=new double[3];
		//Aggiorna la struttura coordinate
		if(NativeLibGmw3dtgp.GrpGps_IsCdElabValid(l_pGrpGps))
			{
				///[Cosa] Procede con la conversione
				if(	NativeLibMercurio.isWithinLimit(l_dLat)&&NativeLibMercurio.isWithinLimit(l_dLong)&&
						NativeLibMercurio.isWithinLimit(l_dElev)&&NativeLibMercurio.isWithinLimit(l_dAltAnt)&&
						NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(l_pConvCoord, l_dLat, l_dLong, l_dElev, l_dAltAnt,l_dArCoord,false))
						NativeLibGmw2dtgn.Egn_SetCoord(a_pPunGps, l_dArCoord[0], l_dArCoord[1], l_dArCoord[2]);
				else	//invalida le coordinate
					   NativeLibGmw2dtgn.Egn_SetCoord(a_pPunGps, 1.7E200, 1.7E200, 1.7E200);
					///Effettua la verifica delle coordinate cartografiche valide
				NativeLibGmw2dtgn.Egn_CalcolaValiditaXYZ(a_pPunGps);
			}
	}
	
	/*
	 * (non-Javadoc)
	 * @see lannebex.mercurio.gpsbase.JFragmentGpsInfo#saveData()
	 */
	@Override
	public void saveData() 
	{
		///[Cosa] Prende il riferimento alla libreria GPS
		long l_pLibGps=NativeLibGmw8flce.GetLibGps();
		///[Cosa] Prende il riferimento agli eventi di modifica
		long pSentinel=NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent(l_pLibGps));
		///[Cosa] Prende un riferimento al dato di questo punto
		long l_pItemData=getArguments().getLong(ARGUMENTS_ITEM_DATA);
		///[Cosa] Preleva e salva i dati di testo
		String sName=m_EdtNome.getText().toString();
		// The sentinel created above is deleted only at the end of this method, after every native
		// write to the point.
		String sDesc=m_EdtDesc.getText().toString();
		NativeLibGmw2dtgn.Egn_SetNome(l_pItemData, sName);
		NativeLibGmw2dtgn.Egn_SetSecScri(l_pItemData, sDesc);
		//Salvataggio dell'altezza antenna
		NativeLibGmw3dtgp.PunGps_SetAltAnt(l_pItemData,NativeLibMercurio.parseDoubleOrDefault(m_EdtAltAnt.getText().toString()));
		//Aggiorna le descrizioni lungo il file di testo
		m_EdtDesc.recordUse(sDesc);
		// The antenna height is written to the point before updateCoord below, because updateCoord
		// reads it back from the point when converting.
		m_EdtDesc.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		///[Cosa] Aggiorna le coordinate
		updateCoord(l_pItemData);
		///[Cosa] Segna la libreria come modificata
		NativeLibGmw3dtgp.LibGps_SetModifiedFlag(l_pLibGps, true);
		///[Cosa] Salva un temporaneo del punto
		NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(l_pLibGps, l_pItemData);
		//Elimina il riferimento agli eventi di modifica
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
	}
	
	/**
	 * Stores the displayed strings, which onCreateView puts back into the controls without
	 * touching the point.
	 */
	@Override
	public void onSaveInstanceState(Bundle p_SavBundle) 
	{
		super.onSaveInstanceState(p_SavBundle);
		p_SavBundle.putString(SAVED_BUNDLE_NOMEGRP, m_TxtGrp.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_DESC, m_EdtDesc.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_LATIT, m_TxtLat.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_LONGIT, m_TxtLong.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_QUOTACF, m_TxtQuotaCf.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_QUOTATERR, m_TxtQuotaTerr.getText().toString());
		p_SavBundle.putString(SAVED_BUNDLE_ALTANT, m_EdtAltAnt.getText().toString());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// After the notes dialog, the button image is refreshed whatever the result code.
		if(requestCode==ACTIVITY_REQ_NOTE) 
		{
			setNoteImage();
		}
		else if(requestCode==ACTIVITY_REQ_CODEMANAGER)
		{
			// On cancel the suggestions are reloaded with an empty code; data is read only when
			// the result is RESULT_OK.
			String	sCodeSel="";
			if(resultCode==Activity.RESULT_OK)
				sCodeSel=data.getStringExtra("sCodeSel");
			m_EdtDesc.setSuggestionsAndText(this.getActivity(),sCodeSel,NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		}
		// Passed on to the superclass after this class has handled its own request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Shows the GIS image when the point has a nonzero EntVert, the note image otherwise.
     */
    public void setNoteImage()
    {
		//Setta l'immagine del bottone note
    	long l_pItemData=getArguments().getLong(ARGUMENTS_ITEM_DATA);
		if(NativeLibGmw3dtgp.PunGps_GetEntVert(l_pItemData)!=0)
			m_BtnNote.setImageResource(R.drawable.lcb_miscgis);
		else
			m_BtnNote.setImageResource(R.drawable.lcb_miscnote);
    }
	
    /**
     * Disables every field when the cloud item is not editable; it never enables a field, so a
     * field already disabled stays disabled.
     */
    private void cloudEnable()
    {
		//Carica l'entità del cloud e ne verifica la modificabilità
    	long pCloudItem=getArguments().getLong(ARGUMENTS_ITEM_CLOUDITEM);
    	boolean	bEnable=NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);
		if(!bEnable)
		{
			m_TxtGrp.setEnabled(bEnable);
			m_EdtNome.setEnabled(bEnable);
			m_EdtDesc.setEnabled(bEnable);
			m_TxtLat.setEnabled(bEnable);
			m_TxtLong.setEnabled(bEnable);
			m_TxtQuotaCf.setEnabled(bEnable);
			m_TxtQuotaTerr.setEnabled(bEnable);
			m_EdtAltAnt.setEnabled(bEnable);
		}    	
    }
}
