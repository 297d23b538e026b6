package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.math.BigDecimal;

public class JFragSelPlane_PgProp extends JMercurioFragment {

	// Costante Bundle
	static final String 				SAVED_BUNDLE_AZIMUT 		= "sAzimut";
	static final String 				SAVED_BUNDLE_PENLON			= "sPenLon";
	static final String 				SAVED_BUNDLE_PENTRAS		= "sPenTras";

	// Riferimenti principali
	JDlgSelPlaneMain					m_Main;
	
	// Riferimenti agli oggetti della view
	EditText							m_EdtAzimut;
	EditText							m_EdtPenLon;
	EditText							m_EdtPenTras;
	ImageButton							m_BtnRotRight;
	ImageButton							m_BtnRotLeft;
	Button								m_BtnNext;

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle         savedInstanceState 
			) {
	
		super.onCreateView(inflater,container,savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selplane_pageprop, container, false);
		
		// Riferimenti principali
		m_Main				= (JDlgSelPlaneMain)getActivity();
		
		// Inizializzazione degli oggetti
		m_EdtAzimut			= (EditText)l_RetView.findViewById(R.id.selplane_pageprop_edtAzimut);
		m_EdtPenLon			= (EditText)l_RetView.findViewById(R.id.selplane_pageprop_edtPenLon);
		m_EdtPenTras		= (EditText)l_RetView.findViewById(R.id.selplane_pageprop_edtPenTras);
		m_BtnRotRight		= (ImageButton)l_RetView.findViewById(R.id.selplane_pageprop_btnRightRot);
		m_BtnRotLeft		= (ImageButton)l_RetView.findViewById(R.id.selplane_pageprop_btnLeftRot);
		
		m_BtnNext			= (Button)l_RetView.findViewById(R.id.selplane_pageprop_btnNext);
		
		// Inizializzazione ascoltatori degli oggetti
		m_BtnRotRight.setOnClickListener(OnSelPlanePropBtnRotRightClickListener);
		m_BtnRotLeft.setOnClickListener(OnSelPlanePropBtnRotLeftClickListener);
		m_BtnNext.setOnClickListener(OnSelPunEdtBtnNextClickListener);
		
		// Inizializzazione dei valori
		if (savedInstanceState==null) {
			// Imposto la pagina come attiva
			setActive();
		} else {
			// Sto attivando la pagina dopo una rotazione o un distruggi crea ci salvo i valori rotati 
			m_EdtPenLon.setText(savedInstanceState.getString(SAVED_BUNDLE_PENLON));
			m_EdtPenTras.setText(savedInstanceState.getString(SAVED_BUNDLE_PENTRAS));
			m_EdtAzimut.setText(savedInstanceState.getString(SAVED_BUNDLE_AZIMUT));
		}
		// Registro l'evenento di update
		m_EdtAzimut.addTextChangedListener(OnSelPlanePropEdtAzimutListener);
		
		return l_RetView;
	}

	@Override
	public void setActive() {

		// aggiorno il punto di riferimento
		long l_pArEgn= m_Main.getEgnPlane();
		long l_pCalcPlaneToPicc = m_Main.getCalcPlaneHandle();
		// Copio nel CalcPlanePiccolo il punto di riferimento del grande
		NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane(l_pArEgn,l_pCalcPlaneToPicc);
		// Calcolo il piscalc per vedere se il piano corrente ha qualcosa di importante da proporre
		NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(l_pCalcPlaneToPicc);

		// Imposto i dati dal calcplanepicc
		boolean l_bVal = initData();

		// The fields are editable only for plane type 0, and only when the properties were
		// actually obtained.
		boolean l_bEnabled = false;
		int l_iPlane=NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(l_pCalcPlaneToPicc);
		if(l_iPlane== 0) {
			l_bEnabled=l_bVal?true:false;
		}
		// Abilito oppure disabilito gli oggetti
		m_EdtAzimut.setEnabled(l_bEnabled);
		m_EdtPenLon.setEnabled(l_bEnabled);
		m_EdtPenTras.setEnabled(l_bEnabled);
		m_BtnRotRight.setEnabled(l_bEnabled);
		m_BtnRotLeft.setEnabled(l_bEnabled);

	}

	// Evento che normalizza l'azimut a ogni modifica del testo
	TextWatcher OnSelPlanePropEdtAzimutListener= new TextWatcher()
	{
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Normalizzo l'azimut senza aggiungere offset
			updateAzimut(0d);
		}
	};

	// Evento che incrementa di 100 gradi centesimali il valore dell'azimut
	OnSingleClickListener OnSelPlanePropBtnRotRightClickListener= new OnSingleClickListener() {
		public void onSingleClick(View v) {
			// Aggiungo 100 gradi centesimali
			updateAzimut(100d);
		}
	};

	// Evento che incrementa di -100 gradi centesimali il valore dell'azimut
	OnSingleClickListener OnSelPlanePropBtnRotLeftClickListener= new OnSingleClickListener() {
		public void onSingleClick(View v) {
			// Aggiungo -100 gradi centesimali
			updateAzimut(-100d);
		}
	};
	
	// Evento richiamato al press del pulsante next
	OnSingleClickListener OnSelPunEdtBtnNextClickListener= new OnSingleClickListener() {
		public void onSingleClick(View v) {
			m_Main.confirmPlane();
		}
	};

	// Coordinate di inizio e fine della selezione, inizialmente non impostate
	double		m_dCoordZIni = 1.7E200;
	double		m_dCoordYIni = 1.7E200;
	double		m_dCoordXIni = 1.7E200;

	double		m_dCoordZFin = 1.7E200;
	double		m_dCoordYFin = 1.7E200;
	double		m_dCoordXFin = 1.7E200;
	
	// Inizializza i dati nell'oggetto dlg 
	protected boolean initData() {
		long l_pArEgn = m_Main.getEgnPlane();  
		long l_pCalcPlaneToPicc = m_Main.getCalcPlaneHandle(); 
		// Imposto l'array di double che mi serve per passare i dati dall'interfaccia
		double[] l_vdval = new double[3];

		// The native call fills the array in this order: azimuth, longitudinal slope, transverse
		// slope. The returned flag only decides whether the fields become editable.
		boolean l_bVal = NativeLibGmw4uclc.CalcPlanePicc_GetPropertiesFromEgn(l_pCalcPlaneToPicc,l_pArEgn,l_vdval);

		// Dumpo i valori dalla struttura di riferimento all'oggetto dati
		double l_dAzimut	= l_vdval[0];
		double l_dPenLong	= l_vdval[1];
		double l_dPenTras	= l_vdval[2];
		// The azimuth is shown with 4 decimals and the slopes with 3. updateAzimut writes the
		// azimuth back with the same 4 decimals.
		m_EdtAzimut.setText(NativeLibMercurio.formatDouble(l_dAzimut, 0, 4));
		m_EdtPenLon.setText(NativeLibMercurio.formatDouble(l_dPenLong, 0, 3));
		m_EdtPenTras.setText(NativeLibMercurio.formatDouble(l_dPenTras, 0, 3));
		return l_bVal;
	}

	// Applica al piano i valori impostati nell'oggetto
	@Override
	public boolean killActive() {
		boolean l_bRet= true;
		int l_iPlane=m_Main.getPlaneType();
		// The plane is only recomputed when the type is 0 and all three fields are enabled.
		// Otherwise there is nothing to apply, and this returns true.
		if(l_iPlane== 0 && 
				m_EdtAzimut.isEnabled() && 
				m_EdtPenLon.isEnabled() &&
				m_EdtPenTras.isEnabled()) {
			long l_pCadEng=NativeLibGmw8flce.GetCadEng();
			long l_pCalcPlaneToPicc  =m_Main.getCalcPlaneHandle();
			long l_pArEgn			 =m_Main.getEgnPlane();
			double l_dAzimut		 =NativeLibMercurio.parseDoubleOrDefault(m_EdtAzimut.getText().toString());
			double l_dPenLon		 =NativeLibMercurio.parseDoubleOrDefault(m_EdtPenLon.getText().toString());
			double l_dPenTras		 =NativeLibMercurio.parseDoubleOrDefault(m_EdtPenTras.getText().toString());

			l_bRet=NativeLibGmw4uclc.CalcPlanePicc_RicalcolaDaProp(l_pCalcPlaneToPicc, l_pArEgn, l_pCadEng, l_dAzimut, l_dPenLon, l_dPenTras);

			// Ricopio il risultato nell'arpunti
			NativeLibGmw4uclc.TEgnPlane_CopyToTEgnPlane(l_pArEgn,l_pCalcPlaneToPicc);
		}
		return l_bRet;
	}

	/**
	 * Adds an offset in centesimal degrees and normalises the azimuth into the range 0 to 400. For
	 * example, 350 + 100 gives 50, and 50 - 100 gives 300.
	 */
	public void updateAzimut(double a_dAdd) {
		// Aggiungo l'offset
		double l_dAzimutEdit = NativeLibMercurio.parseDoubleOrDefault(m_EdtAzimut.getText().toString())+a_dAdd;
		// Normalizzo l'angolo
		if(JInterfaceActivityMethod.greaterEqual(l_dAzimutEdit, 400d, 1.e-12)) {
			// Se l'angolo e' maggiore di 400 lo riduco
			BigDecimal l_BigDecAzimutNew= BigDecimal.valueOf(l_dAzimutEdit % 400d);
			l_BigDecAzimutNew= l_BigDecAzimutNew.remainder(BigDecimal.valueOf(400L));
			l_dAzimutEdit=l_BigDecAzimutNew.doubleValue();
		} else if (JInterfaceActivityMethod.less(l_dAzimutEdit, 0d, 1.e-12)) {
			// Adds whole turns until the value is no longer negative. For example, -900 becomes
			// -500, then -100, then 300.
			do {
				l_dAzimutEdit+=400d;
			} while(JInterfaceActivityMethod.less(l_dAzimutEdit, 0d, 1.e-12));
		}

		// Aggiorno il testo solo se il valore e' cambiato, cosi' l'evento di EdtAzimut.setText non si ripete all'infinito
		double l_dOldAzimut=NativeLibMercurio.parseDoubleOrDefault(m_EdtAzimut.getText().toString());
		// Reading the current text back, rather than trusting the caller, keeps this check correct
		// for both the rotate buttons and the watcher. The second onTextChanged pass finds an
		// already normalised value and stops.
		if(l_dOldAzimut!=l_dAzimutEdit) {
			m_EdtAzimut.setText(NativeLibMercurio.formatDouble(l_dAzimutEdit, 0, 4));
		}
	}

	@Override
	public boolean canAdvance() {
		// Leaving the page first applies the values through killActive, so a failed recalculation
		// keeps the user on this page.
		boolean l_bRet= true;

		if(!killActive()) {
			// Lancio il messaggio in modo asincrono
			GToast.makeTextErr(m_Main, R.string.ToastMsgPlaneErrData, Toast.LENGTH_LONG).show();

			l_bRet=false;
		}
		return l_bRet;
	}
	
	public boolean getPlaneToPick() {
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle a_BundleOut){
		super.onSaveInstanceState( a_BundleOut);
		// Salvo i dati
		a_BundleOut.putString(SAVED_BUNDLE_AZIMUT, m_EdtAzimut.getText().toString() );
		a_BundleOut.putString(SAVED_BUNDLE_PENLON, m_EdtPenLon.getText().toString() );
		a_BundleOut.putString(SAVED_BUNDLE_PENTRAS, m_EdtPenTras.getText().toString() );
	}


}
