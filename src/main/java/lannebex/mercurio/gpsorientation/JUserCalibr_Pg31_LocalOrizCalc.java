/*
 * Runs one page of a user calibration wizard that computes a local horizontal roto-translation
 * from an origin (north, east), a scale and a rotation angle. On a fresh start it checks for
 * pending GPS groups, creates a native local converter and a roto-translation calculator, seeds
 * the origin from point 0, and reads scale and angle back. Edits in the four boxes, taps on the
 * row icons and projection updates all take the same path: store the value, push origin, scale and
 * angle with CalcRotoTras_ImpostaOrigEtScala, then call updateData to refresh the rows, the result
 * label and the wizard's Next button.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

//===========================================================================
//---------------------------------------------------------------------------
// Calibrazione orizzontale con zona locale
// -  calcola origine, scala e rotazione della rototraslazione.
//---------------------------------------------------------------------------
//===========================================================================
public class JUserCalibr_Pg31_LocalOrizCalc extends JUserCalibrationFragment   
{
/**
 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreateView; each key must
 * be written and read with the same name and the same type (boolean, long or double).
 */
static final String	SAVED_BUNDLE_ISCONNECTED	= "bIsConnectd";
static final String	SAVED_BUNDLE_ONEGRPTOELAB	= "bOneGrpToElab";
static final String	SAVED_BUNDLE_ROTOTRASL		= "pCalcRotoTrasl";
static final String	SAVED_BUNDLE_CONVLOCAL		= "pConvLocal";
static final String	SAVED_BUNDLE_NORD			= "dNord";
static final String	SAVED_BUNDLE_EST			= "dEst";
static final String	SAVED_BUNDLE_SCALA			= "dScala";
static final String	SAVED_BUNDLE_ANG			= "dAng";

/**
 * The point table; its adapter is created once in onCreateView and cast back to
 * CalibrOrizCalcAdapter by addData and updateData.
 */
protected TableFixHeaders	m_TablePnt;
Button			m_BtnMis;
EditText		m_EdtNord;
EditText		m_EdtEst;
EditText		m_EdtScala;
EditText		m_EdtAng;
TextView		m_LblCalcResult;
/**
 * Header texts indexed by body column 0..3 in getHeader, so the string array needs at least four
 * entries.
 */
protected String[]		m_sHeaders;
protected int				m_nHeaderColor;
boolean					m_bModEdit;
		 
/**
 * Origin, scale and angle passed to the calculator. They start at 1.7E200, and each text watcher
 * sets its field back to that same value when its edit box is emptied.
 */
double	m_dAng     = 1.7E200;
double	m_dScala   = 1.7E200;
double	m_dEst     = 1.7E200;
double	m_dNord    = 1.7E200;
boolean	m_bIsConnected = false;
/**
 * When false, the four text watchers ignore changes; updateDataProiez clears it while it rewrites
 * the north and east boxes, so those writes don't trigger a second recalculation.
 */
boolean	m_bCheckData = true;
/**
 * True when at least one GPS group reports pending work; together with m_bIsConnected it gates the
 * measure button, and it is passed on to proiezAddOri.
 */
boolean	m_bOneGrpToElab = false;
// Dati Usati Ausiliari.
long	m_pCalcRotoTras = 0;	// Classe con la matrice di rototraslazione
/**
 * Native handles held as long values. m_pConvLocal and m_pCalcRotoTras stay zero until
 * onCreateView creates them, are kept across recreation as plain longs in the Bundle, and are
 * released in saveData.
 */
long	m_pConvLocal = 0;	// Convertitore coordinate - offset esterno.
long	m_pMeasureCaller = 0;
long	m_pDatiLib = 0;
long	m_pLibGps = 0;	
long	m_pDati = 0;


//---------------------------------------------------------------------------
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{	super.onCreateView(inflater, container, savedInstanceState);
	
	View 	l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage31_localorizcalc, container, false);
	
	String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
	String sSubTitle = getResources().getString(R.string.OrizCalc_DlgTitle);
	// The activity title joins the wizard's main title and this page's subtitle with a dash.
	sTitle = sTitle + " - " + sSubTitle;
	
	getActivity().setTitle(sTitle);
	
	m_sHeaders = getResources().getStringArray(R.array.orizcalc_tableHeaders);
	m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
	
	// Inizializza Table Visualizzazione Punti
	m_TablePnt = (TableFixHeaders) l_RetView.findViewById(R.id.orizcalc_tablePnt);
	// The adapter is an inner class, so it reads this fragment's m_nHeaderColor, m_sHeaders and
	// calculator handle; those fields must be set before the table draws.
	CalibrOrizCalcAdapter l_TableAdapter = new CalibrOrizCalcAdapter(getActivity());
	m_TablePnt.setAdapter(l_TableAdapter);

	m_BtnMis 	 	 = (Button)		l_RetView.findViewById(R.id.orizcalc_btnMis);
	m_LblCalcResult = (TextView)	l_RetView.findViewById(R.id.orizcalc_lblCalcResult);
	m_EdtNord 		 = (EditText)	l_RetView.findViewById(R.id.orizcalc_edtNord);
	m_EdtEst 		 = (EditText)	l_RetView.findViewById(R.id.orizcalc_edtEst);
	m_EdtScala		 = (EditText)	l_RetView.findViewById(R.id.orizcalc_edtScala);
	m_EdtAng 		 = (EditText)	l_RetView.findViewById(R.id.orizcalc_edtAng);
		
	// The data and GPS library handles are fetched on every creation, whereas the converter and
	// calculator handles come from the Bundle when the fragment is restored.
	m_pDati 	 = NativeLibGmw8flce.GetMeridDati();
	m_pLibGps 	 = NativeLibGmw8flce.GetLibGps();

	// Fresh start builds new native objects; on recreation the else branch reuses the handles and
	// values saved in onSaveInstanceState instead of allocating them again.
	if (savedInstanceState == null)
	{
		m_bIsConnected = ((JDlgUserCalibrationMain)getActivity()).isConnected(true);
		// Verifica se c'e' un gruppo da elaborare.
		int		l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(m_pLibGps);
		// Scans the groups until the first one that GrpGps_EstDaElab reports as pending. With zero
		// groups, m_bOneGrpToElab stays false and the measure button stays disabled.
		for (int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++)
		{	
			if (NativeLibGmw3dtgp.GrpGps_EstDaElab(NativeLibGmw3dtgp.LibGps_GetGrpAt(m_pLibGps, l_iGrp)))
			{	m_bOneGrpToElab = true;
				break;
			}
		}	
		// Crea nuova istanza convertitore punti locale.
		m_pConvLocal = NativeLibGmw2cogr.ConvLocal_NewInstance(m_MainDlg.m_pConvCoord);
		// Sets the projection of the new local converter, with type 0 and all-zero parameters,
		// before the calculator is built on top of it.
		NativeLibGmw2cogr.ConvLocal_SetTpProiezPlaEx(m_pConvLocal, 0, 0.0, 0.0, 0.0, 0.0, 0.0);
		
		// Creo un calcolatore di rotazione traslazione con quei dati.
		m_pCalcRotoTras = NativeLibGmw5ucsa.CalcRotoTras_NewInstance(m_pConvLocal, m_MainDlg.m_pConvCoord, m_pDati);
		// Prende i dati dalla libreria e li setta nel calcolatore.
		NativeLibGmw5ucsa.CalcRotoTras_PrendeDatiSetCoeff(m_pCalcRotoTras);
		// Se esiste il primo punto corrente valorizza.
		double[] l_dCoord = new double[2];
		// Coordinate arrays always hold east at index 0 and north at index 1. SettaSoloPntAt may
		// rewrite them, so the values are read back into m_dEst and m_dNord. On first creation
		// they go in as 1.7E200.
		l_dCoord[0] = m_dEst;
		l_dCoord[1] = m_dNord;
		NativeLibGmw5ucsa.CalcRotoTras_SettaSoloPntAt(m_pCalcRotoTras, 0, l_dCoord);
		m_dNord = l_dCoord[1];
		m_dEst  = l_dCoord[0];
		// Scale and angle are taken from the local converter after the calculator has loaded its
		// coefficients, so the boxes start from the converter's current values.
		m_dScala = NativeLibGmw2cogr.ConvLocal_GetScala(m_pConvLocal);
		m_dAng   = NativeLibGmw2cogr.ConvLocal_GetAngRot(m_pConvLocal);
	}
	else
	{	m_bIsConnected = savedInstanceState.getBoolean(SAVED_BUNDLE_ISCONNECTED);
		m_bOneGrpToElab = savedInstanceState.getBoolean(SAVED_BUNDLE_ONEGRPTOELAB);
		m_pConvLocal = savedInstanceState.getLong(SAVED_BUNDLE_CONVLOCAL);
		m_pCalcRotoTras = savedInstanceState.getLong(SAVED_BUNDLE_ROTOTRASL);
		m_dNord   = savedInstanceState.getDouble(SAVED_BUNDLE_NORD);
		m_dEst    = savedInstanceState.getDouble(SAVED_BUNDLE_EST);
		m_dScala  = savedInstanceState.getDouble(SAVED_BUNDLE_SCALA);
		m_dAng 	  = savedInstanceState.getDouble(SAVED_BUNDLE_ANG);
	}

	// Setta in calcolatore con quelli correnti.
	NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);
	// addData must run before updateData: setRowData looks rows up by index, so the table needs
	// one row per calculator point first.
	addData();
	updateData();
	setEnable();	// Abilita solo quando connesso
	
	// Listeners are attached after the initial fill. onResume then writes all four boxes, and
	// because m_bCheckData is true, each of those writes runs its watcher and a recalculation.
	m_BtnMis.setOnClickListener(OnOrizPntBtnMisClick);
	m_EdtNord.addTextChangedListener(OnOrizCalcTextChangedNord);
	m_EdtEst.addTextChangedListener(OnOrizCalcTextChangedEst);
	m_EdtScala.addTextChangedListener(OnOrizCalcTextChangedScala);
	m_EdtAng.addTextChangedListener(OnOrizCalcTextChangedAng);
	
	return l_RetView;
}

//---------------------------------------------------------------------------
@Override
public void onResume()
{	super.onResume();
	
	// setta il testo dei dati coeff di traslazione che puo' essere modificato a mano.
	m_EdtNord.setText (NativeLibMercurio.stringDaDouble(m_dNord,   0, 3));
	// Each setText here fires its watcher, which parses the formatted text back into the field and
	// recalculates, so each stored value becomes whatever parses from its three-decimal text.
	m_EdtEst.setText  (NativeLibMercurio.stringDaDouble(m_dEst,    0, 3));
	m_EdtScala.setText(NativeLibMercurio.stringDaDouble(m_dScala,  0, 3));
	m_EdtAng.setText  (NativeLibMercurio.stringDaDouble(m_dAng,	   0, 3));
}

//---------------------------------------------------------------------------
// Aggiorna il punto zero e la tabella dei punti.
//---------------------------------------------------------------------------
@Override
public void updateDataProiez()
{
	// Runs when the projection changes: it reloads library data into the calculator, re-seeds the
	// origin from point 0 while keeping the user's scale and angle, and rebuilds the table. The
	// flag stays false across both setText calls below.
	m_bCheckData = false;
	// Aggiorna il punto zero.
	// Prende i dati dalla libreria e li setta nel calcolatore.
	NativeLibGmw5ucsa.CalcRotoTras_PrendeDatiSetCoeff(m_pCalcRotoTras);
	double[] l_dCoord = new double[2];
	l_dCoord[0] = m_dEst;
	l_dCoord[1] = m_dNord;
	// Aggiorna il primo punto.
	NativeLibGmw5ucsa.CalcRotoTras_SettaSoloPntAt(m_pCalcRotoTras, 0, l_dCoord);
	// Point 0 overrides any origin the user typed in the north and east boxes.
	m_dNord = l_dCoord[1];
	m_dEst  = l_dCoord[0];
	
	// Constraint locale con i parametri utente.
	NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);

	// Only north and east are rewritten; the scale and angle boxes keep the user's text.
	m_EdtNord.setText (NativeLibMercurio.stringDaDouble(m_dNord,   0, 3));
	m_EdtEst.setText  (NativeLibMercurio.stringDaDouble(m_dEst,    0, 3));
	// The row list is rebuilt from the current point count before it is refreshed with the new
	// results.
	addData();
	updateData();
	
	// From here on the watchers react to user edits again.
	m_bCheckData = true;
}
//---------------------------------------------------------------------------
// Aggiunge una riga vuota per ogni punto alla lista.
//---------------------------------------------------------------------------
public void addData()
{
	CalibrOrizCalcAdapter l_pAdapter = (CalibrOrizCalcAdapter)m_TablePnt.getAdapter();
	// Clears every row, then adds one placeholder row per calculator point with state 0 and empty
	// texts for updateData to fill. With zero points the table is left empty.
	l_pAdapter.deleteAllRow(); 

	int l_iNoPnts = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(m_pCalcRotoTras);
	for (int l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++)
	{
		l_pAdapter.addRow(0, "", "", "", "");
	}
}


//---------------------------------------------------------------------------
// Aggiorna con il calcolo.
//---------------------------------------------------------------------------
public void updateData()
{	
	CalibrOrizCalcAdapter l_pAdapter = (CalibrOrizCalcAdapter)m_TablePnt.getAdapter();
	
	// Valori di appoggio
	int[]	   l_shArType  = new int[1];
	// Out-arrays filled by CalcRotoTras_GetDatiPntAt for each point: type, flags, name and three
	// result values. They are reused across points, so each iteration overwrites the previous
	// values.
	boolean [] l_bArValidUse = new boolean[2];
	String[]   l_sNo1 	 = new String[1];
	double[]   l_dArResult = new double[3];
    int  	   l_nState  = -1;
	
	// The calculation status is read once; it decides both whether rows show numbers and whether
	// Next is enabled.
	boolean  l_bCalcOK = NativeLibGmw5ucsa.CalcRotoTras_GetCalcoloOK(m_pCalcRotoTras);
	
	// Caso OK, aggiorna con i dati calcolati.
	int l_iNoPnts = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(m_pCalcRotoTras);
	for (int l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++)
	{	NativeLibGmw5ucsa.CalcRotoTras_GetDatiPntAt(m_pCalcRotoTras, l_iPnt, l_shArType, l_bArValidUse, l_sNo1, l_dArResult);
        // Maps the point type and flag l_bArValidUse[1] to a state 0..5 that indexes the adapter's
        // image list: type 1 gives 0 or 1, type 0 gives 2 or 3, type 2 gives 4 or 5, taking the
        // odd value when the flag is set. Example: type 2 with the flag true gives 5, the checked
        // green icon.
        switch (l_shArType[0])
        {	case 0:
        	if (l_bArValidUse[1])
        		l_nState = 3;
        	else
        		l_nState = 2;
        	break;
        case 1:
        	if (l_bArValidUse[1])
        		l_nState = 1;
        	else
        		l_nState = 0;
        	break;
        case 2:
        	if (l_bArValidUse[1])
        		l_nState = 5;
        	else
        		l_nState = 4;
        	break;
        }
        // Result index 1 goes to the RicX column and index 0 to RicY; the residual at index 2 is
        // formatted with last argument 4 instead of 3. When the calculation failed, name and state
        // are still shown but the numeric cells are cleared.
        if (l_bCalcOK)
        	l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0], NativeLibMercurio.stringDaDouble(l_dArResult[1], 0, 3), NativeLibMercurio.stringDaDouble(l_dArResult[0], 0, 3), NativeLibMercurio.stringDaDouble(l_dArResult[2], 0, 4));
        else
        	l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0], "","","");
	}
	
	// Next on the wizard is enabled only while the calculation is OK, so every path that changes
	// the calculator ends in updateData.
	if (l_bCalcOK)
	{	m_LblCalcResult.setText(R.string.Calibr_CalcResult_ok);
		((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(true);
	}
	else
	{	m_LblCalcResult.setText(R.string.Calibr_CalcResult_err);
		((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(false);
	}
}

//---------------------------------------------------------------------------
// Prepara pulsanteria.
//---------------------------------------------------------------------------
public void setEnable()
{
	// Called only from onCreateView, so the button reflects the connection and group checks made
	// at creation or restored from the Bundle.
	m_BtnMis.setEnabled(m_bIsConnected && m_bOneGrpToElab);	// tasto misura abilitato solo se connesso e con un gruppo da elaborare.
}


//---------------------------------------------------------------------------
@Override
public void onSaveInstanceState(Bundle savedInstanceState)
{	
	// Native handles are saved as plain longs and restored as they are, so the recreated fragment
	// keeps using the same converter and calculator instead of creating new ones.
	super.onSaveInstanceState(savedInstanceState);
	savedInstanceState.putBoolean(SAVED_BUNDLE_ISCONNECTED, m_bIsConnected);
	savedInstanceState.putBoolean(SAVED_BUNDLE_ONEGRPTOELAB, m_bOneGrpToElab);
	savedInstanceState.putLong(SAVED_BUNDLE_CONVLOCAL, m_pConvLocal);
	savedInstanceState.putLong(SAVED_BUNDLE_ROTOTRASL, m_pCalcRotoTras);
	savedInstanceState.putDouble(SAVED_BUNDLE_NORD, m_dNord);
	savedInstanceState.putDouble(SAVED_BUNDLE_EST, m_dEst);
	savedInstanceState.putDouble(SAVED_BUNDLE_SCALA, m_dScala);
	savedInstanceState.putDouble(SAVED_BUNDLE_ANG, m_dAng);
}

//---------------------------------------------------------------------------
@Override
public boolean canAdvance()
{
   // Advancing is always allowed here; a failed calculation is handled instead by updateData
   // disabling Next.
   return(true);
}

//---------------------------------------------------------------------------
// Salva i calcoli se li avanza.
//---------------------------------------------------------------------------
@Override
public void saveData()
{
	// Sposta convertitore locale nel principale e chiude gli oggetti.
	NativeLibGmw2cogr.ConvCoord_SetConvLocal(m_MainDlg.m_pConvCoord, m_pConvLocal);
	// Order matters: the local converter is first handed to the main converter, then the
	// calculator and this page's converter instance are deleted. Both fields still hold their old
	// values afterwards, so nothing here should call the calculator after saveData.
	NativeLibGmw5ucsa.CalcRotoTras_DeleteInstance(m_pCalcRotoTras);
	NativeLibGmw2cogr.ConvLocal_DeleteInstance(m_pConvLocal);
	
}

//---------------------------------------------------------------------------
// Listener Pulsante Misura Click
//---------------------------------------------------------------------------
OnSingleClickListener OnOrizPntBtnMisClick = new OnSingleClickListener()
{
	// Delegates measuring to the main dialog and passes whether a group is pending; the button is
	// enabled only when that flag and the connection are both true.
	@Override
	public void onSingleClick(View v)
	{	m_MainDlg.proiezAddOri(m_bOneGrpToElab);
	}
};


//---------------------------------------------------------------------------
// Calibrazione - Orizzontale Calc.
// New Listener cambio test Coeff di calcolo disposizione.
//---------------------------------------------------------------------------
TextWatcher OnOrizCalcTextChangedNord = new TextWatcher()
{
	// Only onTextChanged does work; the other two callbacks are required by TextWatcher.
	@Override
	public void afterTextChanged(Editable s) 
	{
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	// Reads the whole box text, not just the changed range, and stores 1.7E200 when the box is
	// empty. The new north is pushed together with the other three current values, and the table
	// and result are recalculated on every keystroke.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{	if (m_bCheckData)
		{	if (s.length() != 0)
				m_dNord = NativeLibMercurio.doubleDaString(m_EdtNord.getText().toString());
			else
				m_dNord = 1.7E200;
			NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);
			updateData();
		}
	}
};
//---------------------------------------------------------------------------
TextWatcher OnOrizCalcTextChangedEst = new TextWatcher()
{
	@Override
	public void afterTextChanged(Editable s) 
	{
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	// Same flow as the north watcher, applied to the east value.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{	if (m_bCheckData)
		{	if (s.length() != 0)
				m_dEst = NativeLibMercurio.doubleDaString(m_EdtEst.getText().toString());
			else
				m_dEst = 1.7E200;
			NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);
			updateData();
		}
	}
};
//---------------------------------------------------------------------------
TextWatcher OnOrizCalcTextChangedScala = new TextWatcher()
{
	@Override
	public void afterTextChanged(Editable s) 
	{
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	// Same flow for the scale; the parsed scale is sent to ImpostaOrigEtScala together with the
	// current origin and angle.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{	if (m_bCheckData)
		{	if (s.length() != 0)
				m_dScala = NativeLibMercurio.doubleDaString(m_EdtScala.getText().toString());
			else
				m_dScala = 1.7E200;
			NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);
			updateData();
		}
	}
};
//---------------------------------------------------------------------------
TextWatcher OnOrizCalcTextChangedAng = new TextWatcher()
{
	@Override
	public void afterTextChanged(Editable s) 
	{
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	// Same flow for the angle, parsed from m_EdtAng.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{	if (m_bCheckData)
		{	if (s.length() != 0)
				m_dAng = NativeLibMercurio.doubleDaString(m_EdtAng.getText().toString());
			else
				m_dAng = 1.7E200;
			NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);
			updateData();
		}
	}
};

//---------------------------------------------------------------------------
//---------------------------------------------------------------------------
public class CalibrOrizCalcAdapter extends BaseTableAdapter
{
	/**
	 * View type codes: -1 and 0 for the fixed column and its corner header, 1 for column headers,
	 * and 2..5 for the four body columns. getItemViewType derives body codes as column + COL_NAME,
	 * so column 0 maps to 2 and column 3 to 5.
	 */
	private static final int  		FIX_COL_BASIC = -1;
	private static final int  		FIX_HEADER_COL = 0;
	private static final int 		HEADER_TYPE_BASIC = 1;
	private static final int  		COL_NAME = 2;
	private static final int  		COL_RIC_X = 3;
	private static final int  		COL_RIC_Y = 4;
	private static final int  		COL_SCARTO = 5;
	
	/**
	 * Icons indexed by row state 0..5: even indices are unchecked and odd ones checked, which is
	 * why the click handler toggles between n and n+1.
	 */
	private int[] m_iArImageList =
	{	R.drawable.lgo_orizpntuncheck_yellow,
		R.drawable.lgo_orizpntcheck_yellow,
		R.drawable.lgo_orizpntuncheck_white,
		R.drawable.lgo_orizpntcheck_white,
		R.drawable.lgo_orizpntuncheck_green,
		R.drawable.lgo_orizpntcheck_green
	};
		
   /**
    * Widths in dp indexed by column + 1: index 0 is the fixed icon column (-1) and indices 1..4
    * are the body columns. getWidth multiplies them by the screen density.
    */
   private final int[] widths = new int[] { 40, 150, 120, 120, 120, 120 };

   private final float density;
   
   /**
    * One entry per calculator point, in the same order as the calculator's point indices.
    */
   private ArrayList<OrizCalcData> m_myData = new ArrayList<OrizCalcData>();
   
   //------------------------------------------------------------------------
   private class OrizCalcData
   {           
	   private int m_nState;                
	   /**
	    * Cell texts for body columns 0..3: name, RicX, RicY and residual.
	    */
	   private final String[] data;                
	   //----------------------------------------------------------------------
	   private OrizCalcData(int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto)
	   {		data = new String[] { a_sName, a_sCoordRicX, a_sCoordRicY, a_sScarto };
	   			m_nState = a_nState;
	   } 
   }
   
   //---------------------------------------------------------------------------
   public CalibrOrizCalcAdapter(Context context)
   {	density = context.getResources().getDisplayMetrics().density;
   }
   
   //---------------------------------------------------------------------------
   // addRow Add a row to the list data.
   //--------------------------------------------------------------------------
   public void addRow(int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto) 
   {	OrizCalcData l_NewData = new OrizCalcData(a_nState, a_sName, a_sCoordRicX, a_sCoordRicY, a_sScarto);
	   m_myData.add(l_NewData);
   }
   //---------------------------------------------------------------------------
   public void deleteAllRow()
   {	m_myData.clear();
   }
   //---------------------------------------------------------------------------
   public void setRowData(int a_iRow, int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto)
   {	if (a_iRow < 0)
   			return;
       // Rows beyond the list make get throw, so addData must have created the row first; negative
       // rows are ignored by the check above.
       OrizCalcData l_PntData = m_myData.get(a_iRow);
       l_PntData.m_nState = a_nState;
       l_PntData.data[0] = a_sName;
       l_PntData.data[1] = a_sCoordRicX;
       l_PntData.data[2] = a_sCoordRicY;
       l_PntData.data[3] = a_sScarto;
       // Notifies the table once per row, so updateData triggers one refresh for every point.
       notifyDataSetChanged();
   }
   //---------------------------------------------------------------------------
   // Fornisce lo stato del punto.
   //---------------------------------------------------------------------------
   public int getPntState(int row)
   {	OrizCalcData l_CurrData = m_myData.get(row);
	   return(l_CurrData.m_nState);
   }
   //---------------------------------------------------------------------------
   // Imposta lo stato del punto.
   //---------------------------------------------------------------------------
   public void setPntState(int row, int state)
   {	OrizCalcData l_CurrData = m_myData.get(row);
	   // Changes only the stored state and does not notify the table, so the icon changes on the
	   // next redraw.
	   l_CurrData.m_nState = state;
   }
   //---------------------------------------------------------------------------
   @Override public int getRowCount()
   {	return(m_myData.size());
   }
   //---------------------------------------------------------------------------
   @Override public int getColumnCount()
   {	return(4); 
   }
   //---------------------------------------------------------------------------
   @Override public View getView(int row, int column, View convertView, ViewGroup parent)
   {
       final View view;
       // Dispatches on the code from getItemViewType; an unknown code raises a RuntimeException.
       switch (getItemViewType(row, column))
       {
       case FIX_COL_BASIC:
           view = getFixCol(row, column, convertView, parent);
           break;
       case FIX_HEADER_COL:
    	   view = getFixHeaderCol(row, column, convertView, parent);
           break;
       case HEADER_TYPE_BASIC:
           view = getHeader(row, column, convertView, parent);
           break;
       case COL_NAME:
           view = getBodyName(row, column, convertView, parent);
           break;
       case COL_RIC_X:
           view = getBodyRicX(row, column, convertView, parent);
           break;
      case COL_RIC_Y:
           view = getBodyRicY(row, column, convertView, parent);
           break;
       case COL_SCARTO:
           view = getBodyScarto(row, column, convertView, parent);
           break;
       default:
           throw new RuntimeException("wtf?");
       }
       return view;
   }
   //---------------------------------------------------------------------------
   private View getBodyName(int row, int column, View convertView, ViewGroup parent)
   {
       // All four body column builders share getTextCell, which picks the text by column index.
       return getTextCell(row, column, convertView, parent);
   }
   //---------------------------------------------------------------------------
   private View getBodyRicX(int row, int column, View convertView, ViewGroup parent)
   {
       return getTextCell(row, column, convertView, parent);
   }
   //---------------------------------------------------------------------------
   private View getBodyRicY(int row, int column, View convertView, ViewGroup parent)
   {
       return getTextCell(row, column, convertView, parent);
   }
   //---------------------------------------------------------------------------
   private View getBodyScarto(int row, int column, View convertView, ViewGroup parent)
   {
       return getTextCell(row, column, convertView, parent);
   }
   //---------------------------------------------------------------------------
   // Header in alto a sinistra.
   //---------------------------------------------------------------------------
   private View getFixHeaderCol(int row, int column, View convertView, ViewGroup parent)
   {	
	   // The corner cell is configured only when it is created; a reused view keeps its fixed
	   // label.
	   if (convertView == null)
       {	convertView = new TextView(parent.getContext());
            convertView.setBackgroundColor(m_nHeaderColor);	
            ((TextView) convertView).setTextIsSelectable(false);
            ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
            ((TextView) convertView).setTypeface(null, Typeface.BOLD);
            ((TextView) convertView).setGravity(Gravity.CENTER); 
            ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white)); 
            ((TextView) convertView).setText(getResources().getText(R.string.OrizPnt_ColFix));
            ((TextView) convertView).setTag(Integer.valueOf(row)); 
       } 
       return convertView;
   }
   //---------------------------------------------------------------------------
   // Colonna Fissa.
   //---------------------------------------------------------------------------
   private View getFixCol(final int row, final int column, View convertView, ViewGroup parent)
   {
       // it is possible to reuse a view !
       if (convertView == null)
       {	// The click listener is set only when the view is created. Image and tag are set
    	   // below for every row, so a recycled view shows the current row.
    	   convertView = new ImageView(parent.getContext());
            ((ImageView) convertView).setBackgroundColor(Color.WHITE);
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER);
            
            ((ImageView) convertView).setOnClickListener(new OnSingleClickListener()
                                    {
					   @Override
					   public void onSingleClick(View v)
					   {	
						   // The row index comes from the tag that getFixCol sets on every bind,
						   // so a recycled icon reports the row it currently shows.
						   Integer l_iTag = (Integer) ((ImageView) v).getTag();
						   int l_iRow = l_iTag.intValue();
						   
						   OrizCalcData l_CurrData = m_myData.get(l_iRow);
						   // Toggles between the unchecked and checked variant of the same colour
						   // (0 and 1, 2 and 3, 4 and 5); any other value is left unchanged.
						   switch (l_CurrData.m_nState)
						   {	case 0:
						   		case 2:
						   		case 4:
						   			l_CurrData.m_nState += 1;
						   			break;
						   	case 1:
						   	case 3:
						   	case 5:
						   		l_CurrData.m_nState -= 1;
						   		break;
						   	default:
						   		break;
						   }
						   // Se il punto esiste lo setta in calcolatore.
						   if (l_iRow < NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(m_pCalcRotoTras))
						   {	double[] l_dCoord = new double[2];
						   		l_dCoord[0] = m_dEst;
						   		l_dCoord[1] = m_dNord;
						   		NativeLibGmw5ucsa.CalcRotoTras_SettaSoloPntAt(m_pCalcRotoTras, l_iRow, l_dCoord);
						   		m_dNord = l_dCoord[1];
								m_dEst  = l_dCoord[0];
								m_EdtNord.setText (NativeLibMercurio.stringDaDouble(m_dNord,   0, 3));
								m_EdtEst.setText  (NativeLibMercurio.stringDaDouble(m_dEst,    0, 3));
								NativeLibGmw5ucsa.CalcRotoTras_ImpostaOrigEtScala(m_pCalcRotoTras, m_dEst, m_dNord, m_dScala, m_dAng);
								updateData();
						   }
					   }
			   });
	   }
       // Tag and image are refreshed on every bind. The state must be 0..5, or the image lookup
       // goes out of range.
       OrizCalcData l_CurrData = m_myData.get(row);
       ((ImageView) convertView).setTag(Integer.valueOf(row));
       ((ImageView) convertView).setImageResource(m_iArImageList[l_CurrData.m_nState]);
       return convertView;
   }
   //---------------------------------------------------------------------------
   // Return the header !
   //---------------------------------------------------------------------------
   private View getHeader(int row, int column, View convertView, ViewGroup parent)
   {
	   if (convertView == null)
       {	convertView = new TextView(parent.getContext());
            convertView.setBackgroundColor(m_nHeaderColor);	
            ((TextView) convertView).setTextIsSelectable(false);
            ((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
            ((TextView) convertView).setTypeface(null, Typeface.BOLD);
            ((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white)); 
            // Alignment is chosen only when the view is created: column 0 is left aligned and the
            // others right aligned, and a reused view keeps the alignment it was created with.
            if (column > 0)	// Allinea a sinistra solo la prima colonna.
        	{	((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
            else	// Allinea a sinistra solo la prima colonna.
	    	{	((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
       }
       // The corner at column -1 is built by getFixHeaderCol, so this check only protects the
       // m_sHeaders index.
       if (column >= 0)
       {	((TextView) convertView).setText(m_sHeaders[column]);
       }
       return convertView;
   }
   //---------------------------------------------------------------------------
   // Return a TextView !
   //---------------------------------------------------------------------------
   private View getTextCell(int row, int column, View convertView, ViewGroup parent)
   {
       if (convertView == null)
       {	convertView = new TextView(parent.getContext());
           ((TextView) convertView).setBackgroundColor(Color.WHITE);
           ((TextView) convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
           ((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
       }
       // RIGHT gravity is set on every bind for columns above 0, while column 0 keeps
       // CENTER_VERTICAL from creation.
       if (column > 0)			// Allinea a sinistra solo la prima colonna.
        {	((TextView) convertView).setGravity(Gravity.RIGHT);
       }
       // Rows outside the list keep whatever text the view already had.
       if (row >= 0  &&  row < m_myData.size())
       {	OrizCalcData l_CurrMeas = m_myData.get(row);
    	   TextView l_myTextCell = (TextView)convertView;
            if (l_myTextCell != null)
            	l_myTextCell.setText(l_CurrMeas.data[column]);
       }
       
       return convertView;
   }
   //---------------------------------------------------------------------------
   @Override
   public int getWidth(int column)
   {	
       // Example: column -1 at density 1.5 gives round(40 * 1.5) = 60 px, and column 0 gives 225
       // px.
       return Math.round(widths[column + 1] * density);
   }
   //---------------------------------------------------------------------------
   @Override   
   public int getHeight(int row)
   {
       int height;
       // The header row (-1) is 35 dp and body rows are 45 dp; at density 2.0 that is 70 and 90
       // px.
       if (row == -1)
           height = 35;
       else
           height = 45;
       return Math.round(height * density);
   }
   //---------------------------------------------------------------------------
   @Override public int getItemViewType(int row, int column)
   {
       // Column -1 is the fixed icon column and row -1 is the header row; where they meet is the
       // corner cell.
       if (column == -1) 
       {
           if (row == -1) 
           {
               return FIX_HEADER_COL;
           } 
           else 
           {
               return FIX_COL_BASIC;
           }
       } 
       if (row == -1) 
       {
           return HEADER_TYPE_BASIC;
       } 
       return (column + COL_NAME);
   }   
   //---------------------------------------------------------------------------
   @Override   public int getViewTypeCount()
   {
       return 6;
   }
}

}
