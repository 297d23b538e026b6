package lannebex.mercurio.topbase;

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
import lannebex.mercurio.libcommonbase.JFragmentCommon;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Page for editing a point's name, description and prism height. The angles and the inclined
 * distance are only displayed. Arguments read here are "pItemData", "pCloudItem" and the optional
 * "bCanModifyAltPrisma".
 */
public class JFragPunTopInfo_PgPun extends JFragmentCommon
{
//DICHIARAZIONE VARIABILI
	protected TextView m_TxtSta;
	protected EditText m_EdtNome;
	protected JAutoFromFileDescrEditTextView m_EdtDesc;
	protected ImageButton m_BtnNote;
	protected ImageButton m_BtnCode;
	protected EditText m_EdtAltPrisma;
	protected TextView m_TxtAngOriz;
	protected TextView m_TxtAngVert;
	protected TextView m_TxtDistIncl;
	static final String	SAVED_BUNDLE_NOMESTA = "sNomeSta";
	static final String	SAVED_BUNDLE_NOME = "sNomePun";
	static final String	SAVED_BUNDLE_DESC = "sDescPun";
	static final String	SAVED_BUNDLE_ALTPRISMA = "sAltPrisma";
	static final String	SAVED_BUNDLE_ANGORIZ = "sAngOriz";
	static final String SAVED_BUNDLE_ANGVERT = "sAngVert";
	static final String SAVED_BUNDLE_DISTINCL = "sDistIncl";
	static final int ACTIVITY_REQ_NOTE = 1000;
	static final int ACTIVITY_REQ_CODEMANAGER = 1001;
		
//DICHIARAZIONE OnSingleClickListener dell'interfaccia
	OnSingleClickListener BtnNoteClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v)
		{
			// Reads the same argument pointers as onCreateView, so the dialog always refers to the
			// point this page edits.
			long l_pItemData = getArguments().getLong("pItemData");
			long l_pCloudItem = getArguments().getLong("pCloudItem");
			Intent l_IntDlgExtraNote = new Intent(getView().getContext(), JDlgExtraPointNotationMain.class);
			l_IntDlgExtraNote.putExtra("pNoteEgn", l_pItemData);
			l_IntDlgExtraNote.putExtra("pNoteCloudItem", l_pCloudItem);												//Trasferisco il parametro per la modalità cloud
			
			//Passo il nome del tema annotazioni
			long l_pLibGis = NativeLibGmw8flce.GetLibGis();
			long l_pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(l_pItemData);
			// The theme name is derived from the point's vertex entity, not passed in as an
			// argument.
			String l_sThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(l_pLibGis,  l_pEntVert);
			l_IntDlgExtraNote.putExtra("sThemeName", l_sThemeName);
			startActivityForResult(l_IntDlgExtraNote, ACTIVITY_REQ_NOTE);
		}
	};
	
	OnSingleClickListener BtnCodeClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v)
		{
			Intent l_IntCodeManager = new Intent(getActivity(), JDlgCodeManager.class);
			// The current description text is sent as the preselected code.
			l_IntCodeManager.putExtra("sCodeSel",  m_EdtDesc.getText().toString());
			startActivityForResult(l_IntCodeManager, ACTIVITY_REQ_CODEMANAGER);
		}
	}; 
	
//FUNZIONE PER LA CREAZIONE DELLA VISTA
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);			//Chiamo la funzione base
		
		//Inizializzo la View
		View l_RetView = inflater.inflate(R.layout.ltb_fragment_mercurio_puntop_pagepun, container, false);
		
		String sTitle = getResources().getString(R.string.ModifyData_DlgTitle);
		String sSubTitle = getResources().getString(R.string.PunTop_DlgTitle);
		sTitle += " - " + sSubTitle; 
		getActivity().setTitle(sTitle);
		
		//Inizializzo componenti variabili della View
		m_TxtSta = (TextView) l_RetView.findViewById(R.id.puntop_pagepun_txtSta);
		m_EdtNome = (EditText) l_RetView.findViewById(R.id.puntop_pagepun_edtNome);
		m_EdtDesc = (JAutoFromFileDescrEditTextView) l_RetView.findViewById(R.id.puntop_pagepun_edtDesc);
		m_BtnNote = (ImageButton) l_RetView.findViewById(R.id.puntop_pagepun_btnNote);
		m_BtnCode = (ImageButton) l_RetView.findViewById(R.id.puntop_pagepun_btnCode);
		m_EdtAltPrisma = (EditText) l_RetView.findViewById(R.id.puntop_pagepun_edtAltPrisma);
		m_TxtAngOriz = (TextView) l_RetView.findViewById(R.id.puntop_pagepun_txtAngOriz);
		m_TxtAngVert = (TextView) l_RetView.findViewById(R.id.puntop_pagepun_txtAngVert);
		m_TxtDistIncl = (TextView) l_RetView.findViewById(R.id.puntop_pagepun_txtDistIncl);
		
		m_BtnNote.setOnClickListener(BtnNoteClickListener);
		m_BtnCode.setOnClickListener(BtnCodeClickListener);
		
		//Carico l'interfaccia a partire dall' argomento passato
		String sDesc;
		// Native data is read only on a first creation. After recreation the bundle text is used
		// instead, so edits not yet saved survive.
		if(savedInstanceState == null)
		{
			long l_pItemData = getArguments().getLong("pItemData");
			long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
			
			//Ottengo gli indici di lavoro, commessa, stazione dal puntatore del dato
			int[] l_iArIndex = new int[3];
			// Index 0 receives the job and index 1 the station. Index 2 is filled but not used
			// here.
			NativeLibGmw3dtlc.LibCmp_GetIndiciDiPun(l_pLibCmp, l_pItemData, l_iArIndex);
			
			//Ottengo il puntatore della stazione
			long l_pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(l_pLibCmp,  l_iArIndex[0]);
			long l_pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(l_pLibCmp, l_pJob, l_iArIndex[1]);
			
			m_TxtSta.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pSta));			//Inizializzo l'EDT_Nome della stazione
			m_EdtNome.setText(NativeLibGmw2dtgn.Egn_GetNome(l_pItemData));			//Inizializzo l'EDT_Nome del punto
			sDesc = NativeLibGmw2dtgn.Egn_GetSecScri(l_pItemData);
			m_EdtDesc.setText(sDesc);												//Inizializzo l'EDT_Descrizione del punto
			m_EdtAltPrisma.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetAltPrisma(l_pItemData), 0, 3));			//Inizializzo l'EDT_AltPrisma del punto
			m_TxtAngOriz.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetAngOriz(l_pItemData), 0, 3));				//Inizializzo il TXT_AngOriz del punto
			m_TxtAngVert.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetAngVert(l_pItemData), 0, 3));				//Inizializzo il TXT_AngVert del punto
			m_TxtDistIncl.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetDistInc(l_pItemData), 0, 3));				//Inizializzo il TXT_DistIncl del punto
		}
		else
		{
			//Gli oggetti sono stati distrutti, Carico l'interfaccia a partire dal "Bundle"
			m_TxtSta.setText(savedInstanceState.getString(SAVED_BUNDLE_NOMESTA));
			m_EdtNome.setText(savedInstanceState.getString(SAVED_BUNDLE_NOME));
			sDesc = savedInstanceState.getString(SAVED_BUNDLE_DESC);
			m_EdtDesc.setText(sDesc);
			m_EdtAltPrisma.setText(savedInstanceState.getString(SAVED_BUNDLE_ALTPRISMA));
			m_TxtAngOriz.setText(savedInstanceState.getString(SAVED_BUNDLE_ANGORIZ));
			m_TxtAngVert.setText(savedInstanceState.getString(SAVED_BUNDLE_ANGVERT));
			m_TxtDistIncl.setText(savedInstanceState.getString(SAVED_BUNDLE_DISTINCL));
		}
		
		//Se è attivo il parametro bCanModifyAltPrisma permetto la modifica dell'altezza del prisma
		boolean bCanModifyAltPrisma = getArguments().getBoolean("bCanModifyAltPrisma", true);
		m_EdtAltPrisma.setEnabled(bCanModifyAltPrisma);
		
		//Imposto il tipo della descrizione e carico i suggerimenti
		m_EdtDesc.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
		// The type is set before suggestions are loaded. The current description seeds the list,
		// whether it came from the data or from the bundle.
		m_EdtDesc.setSuggestionsAndText(getActivity(), sDesc, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		
		//Disabilito i componenti in caso di processo di cloud
		cloudEnable();

		//Imposto l'iconcina della nota in caso di un punto gps
		setNoteImage();
		
		return l_RetView;
	} //public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	
//FUNZIONE PER SALVARE I CAMBIAMENTI
	@Override
	public void saveData()
	{
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		// Every write to the point happens between creating this sentinel and deleting it at the
		// end of the method, so new writes belong before the delete.
		long pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(l_pLibCmp));
		
		long l_pItemData = getArguments().getLong("pItemData");
		String sName = m_EdtNome.getText().toString();
		String sDesc = m_EdtDesc.getText().toString();
		
		//Modifico il nome e la descrizione nel dato
		NativeLibGmw2dtgn.Egn_SetNome(l_pItemData, sName);
		NativeLibGmw2dtgn.Egn_SetSecScri(l_pItemData, sDesc);
		
		//Aggiorno la lista dei suggerimenti della descrizione
		m_EdtDesc.recordUse(sDesc);
		m_EdtDesc.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		
		//Modifico l'altezza del prisma
		String l_sAltPrisma = m_EdtAltPrisma.getText().toString();
		// An empty field stores 0.0 without calling the parser. Any other text is passed to
		// parseDoubleOrDefault as typed.
		double l_dAltPrisma = 0.0;
		if(l_sAltPrisma.length() > 0)
			l_dAltPrisma =  NativeLibMercurio.parseDoubleOrDefault(l_sAltPrisma);
		NativeLibGmw3dtlc.Pun_SetAltPrisma(l_pItemData, l_dAltPrisma);
		
		//Aggiorno la struttura
		boolean bIsFile3D = NativeLibGmw3dtlc.LibCmp_IsFile3D(l_pLibCmp);
		// Runs after the prism height is stored so the recalculation uses the new value.
		NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(l_pItemData, bIsFile3D, l_pLibCmp);
		
		NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(l_pLibCmp, true);
		// The modified flag is set first, then the point alone is written to the temporary store.
		NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(l_pLibCmp, l_pItemData);
		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSentinel);
		
	} //public void saveData()

//FUNZIONE PER IL SALVATAGGIO DELLA CLASSE NEL BUNDLE
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
		//Salvo le informazioni dell'interfaccia
		savedInstanceState.putString(SAVED_BUNDLE_NOMESTA, m_TxtSta.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_NOME, m_EdtNome.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DESC, m_EdtDesc.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_ALTPRISMA, m_EdtAltPrisma.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_ANGORIZ, m_TxtAngOriz.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_ANGVERT, m_TxtAngVert.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_DISTINCL, m_TxtDistIncl.getText().toString());
	} //public void onSaveInstanceState(Bundle savedInstanceState)
	
//FUNZIONE PER LA GESTIONE DEL BACK DA ALTRA FINESTRA
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case ACTIVITY_REQ_NOTE : //Ho chiuso la dialog della nota
				// The icon is refreshed whatever the result code is.
				setNoteImage();
				break;
				
			case ACTIVITY_REQ_CODEMANAGER :
				String sCodeSel = "";
				// data is read only on RESULT_OK. On any other result the suggestions are reloaded
				// with an empty string.
				if(resultCode == Activity.RESULT_OK)
					sCodeSel = data.getStringExtra("sCodeSel");
			
				m_EdtDesc.setSuggestionsAndText(getActivity(), sCodeSel, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	} //public void onActivityResult(int requestCode, int resultCode, Intent data)
	
//FUNZIONI DI SUPPORTO
	public void setNoteImage()
	{
		long l_pItemData = getArguments().getLong("pItemData");
		// A nonzero vertex entity shows the GIS icon, and zero shows the plain note icon.
		if(NativeLibGmw3dtgp.PunGps_GetEntVert(l_pItemData) != 0L) //Controllo se il punto è un entità grafica
			m_BtnNote.setImageResource(R.drawable.lcb_miscgis);
		else
			m_BtnNote.setImageResource(R.drawable.lcb_miscnote); 
	} //public void setNoteImage()
	
	private void cloudEnable()
	{
		long pCloudItem = getArguments().getLong("pCloudItem");
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable(pCloudItem);

		// This method only ever disables fields. When the item is editable, each field keeps its
		// state, including a prism height already disabled above.
		if(!bEnable)
		{
			m_TxtSta.setEnabled(bEnable);
			m_EdtNome.setEnabled(bEnable);
			m_EdtDesc.setEnabled(bEnable);
			m_EdtAltPrisma.setEnabled(bEnable);
			m_TxtAngOriz.setEnabled(bEnable);
			m_TxtAngVert.setEnabled(bEnable);
			m_TxtDistIncl.setEnabled(bEnable);
		}	
	} //private void cloudEnable()
	
}
