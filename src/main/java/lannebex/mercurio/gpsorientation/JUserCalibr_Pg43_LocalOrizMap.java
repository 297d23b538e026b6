/*
 * Builds one page of a GPS calibration wizard that computes a north/east translation between map
 * coordinates and GPS-measured points through a native calculator held as a long handle in
 * m_pCalcMapGpsShift. The handle is created in onCreateView, carried across recreation in the
 * saved Bundle, and freed in saveData. Each recalculation follows the same order: set the
 * correction type, load the data (PrendeDatiCalcolo), compute the shift, then rebuild rows with
 * addData and fill them with updateData. The two radio buttons pick between coordinates already
 * corrected and coordinates to be corrected. The inner adapter draws a table with one row per
 * point, and its image column toggles whether a point is used.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * The page reads its translation from the native calculator rather than from user input; the
 * Nord/Est boxes are only ever written by updateData and onResume.
 */
public class JUserCalibr_Pg43_LocalOrizMap extends JUserCalibrationFragment
{
	protected int	m_nHeaderColor;
	protected String[]	m_sHeaders;
	protected TableFixHeaders m_TablePnt;
	Button m_BtnMis;
	TextView m_LblCalcResult;
	EditText m_EdtTraslNord;
	EditText m_EdtTraslEst;
	RadioButton m_RadCoordCorr;
	RadioButton m_RadCoordDaCorr;
	
	String	m_sCalcResult = "";
	/**
	 * 1.7e+200 is the same value updateData writes when the calculation fails, so both boxes start
	 * out in the not-calculated state until updateData runs.
	 */
	double	m_dTraslEst   = 1.7e+200;
	double	m_dTraslNord  = 1.7e+200;
	/**
	 * These two flags mirror the radio buttons; onResume applies them to the views, and the change
	 * listener and updateData keep them current.
	 */
	boolean	m_bCoordDaCorr= false;
	boolean	m_bCoordCorr  = false;
	boolean	m_bIsConnected= false;
	boolean	m_bOneGrpToElab= false;
	/**
	 * Zero until onCreateView creates the calculator; every native CalcMapGpsShift_* call in this
	 * class passes this handle.
	 */
	long	m_pCalcMapGpsShift = 0;
	static final String SAVED_BUNDLE_CALCMAP	 = "pCalcMapGpsShift";
	static final String SAVED_BUNDLE_CALCRESULT  = "sCalcResult";
	static final String SAVED_BUNDLE_ISCONNECTED = "bIsConnectd";
	static final String SAVED_BUNDLE_ONEGRPTOELAB= "bOneGrpToElab";
	static final String SAVED_BUNDLE_COORDCORR   = "bCoordCorr";
	static final String SAVED_BUNDLE_COORDDACORR = "bCoordDaCorr";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The layout is inflated before any native work because addData and updateData need the
		// table and text boxes found below.
		View l_RetView;
		
		// Inflate the layout for this fragment
		l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage43_localorizmap, container, false);
		
		// Set del titolo
		String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		String sSubTitle = getResources().getString(R.string.OrizMap_DlgTitle);
		sTitle = sTitle + " - " + sSubTitle;				
		getActivity().setTitle(sTitle);

		m_sHeaders      = getResources().getStringArray(R.array.orizmap_tableHeaders);
		m_nHeaderColor  = getResources().getColor(R.color.custbtn_blue25);

		// The adapter must be attached before addData runs, since addData and updateData fetch it
		// back through getAdapter and cast it.
		m_TablePnt = (TableFixHeaders) l_RetView.findViewById(R.id.orizmap_tablePnt);
		// Collega le colonne alla tabella
		CalibrOrizMapAdapter l_TableAdapter = new CalibrOrizMapAdapter(getActivity());
		m_TablePnt.setAdapter(l_TableAdapter);

		// Prende gli oggetti della view
		m_BtnMis 		= (Button)   l_RetView.findViewById(R.id.orizmap_btnMis);
		m_LblCalcResult	= (TextView) l_RetView.findViewById(R.id.orizmap_lblCalcResult);
		m_EdtTraslNord	= (EditText) l_RetView.findViewById(R.id.orizmap_edtTraslNord);
		m_EdtTraslEst 	= (EditText) l_RetView.findViewById(R.id.orizmap_edtTraslEst);
		m_RadCoordCorr  = (RadioButton) l_RetView.findViewById(R.id.orizmap_radCorr);
		m_RadCoordDaCorr= (RadioButton) l_RetView.findViewById(R.id.orizmap_radDaCorr);

		// Crea il Calcolatore di gpsShift
		if(savedInstanceState == null)
		{
			// Verifica se il Gps e' connesso
			m_bIsConnected = ((JDlgUserCalibrationMain) getActivity()).isConnected(true);
			// Cicla tutti i gruppi per vedere se c'č almeno un gruppo da elaborare
			long l_pLibGps = NativeLibGmw8flce.GetLibGps();
			// The button state depends on finding at least one group flagged by GrpGps_EstDaElab;
			// the loop stops at the first such group, and with zero groups m_bOneGrpToElab stays
			// false.
			int l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
			for (int l_iGrp = 0; l_iGrp < l_iNoGrp; l_iGrp++)
			{
		 		long l_pGrpAtt = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
		 		if (NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pGrpAtt) == true)
		 		{
					m_bOneGrpToElab = true;
					break;
		 		}
		 	} // Cicla tutti i gruppi
			// Inizializza il calcolatore
			m_pCalcMapGpsShift = NativeLibGmw5ucsa.CalcMapGpsShift_NewInstance(m_MainDlg.m_pConvCoord, l_pLibGps);
			// Imposta il tipo di correzione iniziale
			NativeLibGmw5ucsa.CalcMapGpsShift_SettaTipoCorrez(m_pCalcMapGpsShift, 0);	// 0:CORR; 1:DACORR
			// Starts in type 0 (corrected), loads the points and computes once, so that the point
			// list exists before addData reads it; the two flags below match that type.
			NativeLibGmw5ucsa.CalcMapGpsShift_PrendeDatiCalcolo(m_pCalcMapGpsShift);
			NativeLibGmw5ucsa.CalcMapGpsShift_CalcolaIlGpsShift(m_pCalcMapGpsShift);	
			//
			m_bCoordCorr = true;
			m_bCoordDaCorr = false;
	   	}
		else
		{
			// On recreation no new calculator is created; the saved long is reused as the handle,
			// so the native object must still be alive, which holds only until saveData deletes
			// it.
			m_bIsConnected   = savedInstanceState.getBoolean(SAVED_BUNDLE_ISCONNECTED);
			m_bOneGrpToElab  = savedInstanceState.getBoolean(SAVED_BUNDLE_ONEGRPTOELAB);
			m_pCalcMapGpsShift = savedInstanceState.getLong(SAVED_BUNDLE_CALCMAP);
			m_bCoordCorr     = savedInstanceState.getBoolean(SAVED_BUNDLE_COORDCORR);
			m_bCoordDaCorr   = savedInstanceState.getBoolean(SAVED_BUNDLE_COORDDACORR);
		}

		// addData must run first because updateData fills rows with setRowData, which indexes rows
		// that addData created.
		addData();
		updateData();
		
		setEnable();
		
		// Listeners are attached after the first fill, so the initial updateData does not trigger
		// the radio handler.
		m_BtnMis.setOnClickListener(OnOrizMapBtnMisClick);
		m_RadCoordCorr.setOnCheckedChangeListener(OnOrizMapRadCordCorrChange);
		m_RadCoordDaCorr.setOnCheckedChangeListener(OnOrizMapRadCordCorrChange);
		
		return l_RetView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Recupera i due box Est e Nord
		m_LblCalcResult.setText(m_sCalcResult);
		// stringDaDouble may produce a comma decimal separator, which is replaced with a dot
		// before the text goes into the edit box.
		String l_sValue = NativeLibMercurio.stringDaDouble(m_dTraslNord, 0, 3);
		l_sValue = l_sValue.replace(",", ".");
		m_EdtTraslNord.setText(l_sValue);
		l_sValue = NativeLibMercurio.stringDaDouble(m_dTraslEst, 0, 3);
		l_sValue = l_sValue.replace(",", ".");
		m_EdtTraslEst.setText(l_sValue);
		// Recupera i due radio box Corr, DaCorr
		m_RadCoordCorr.setChecked(m_bCoordCorr);
		m_RadCoordDaCorr.setChecked(m_bCoordDaCorr);
	}

	@Override
	public void updateDataProiez()
	{
		// Unlike the radio handler, this path also calls PrendeDatiCalcolo, reloading the point
		// data before computing, then rebuilds the whole table because the point count may have
		// changed.
		NativeLibGmw5ucsa.CalcMapGpsShift_SettaTipoCorrez(m_pCalcMapGpsShift, (m_RadCoordDaCorr.isChecked()) ? 1 : 0);	// 0:CORR; 1:DACORR
		NativeLibGmw5ucsa.CalcMapGpsShift_PrendeDatiCalcolo(m_pCalcMapGpsShift);
		NativeLibGmw5ucsa.CalcMapGpsShift_CalcolaIlGpsShift(m_pCalcMapGpsShift);
		addData();
		updateData();
	}

	public void addData()
	{
		// Rows are recreated with empty value columns; no notifyDataSetChanged is sent here, so
		// the table refresh comes from the setRowData calls in updateData.
		CalibrOrizMapAdapter l_pAdapter = (CalibrOrizMapAdapter) m_TablePnt.getAdapter();
		l_pAdapter.deleteAllRow();
		
		boolean[] l_bArValidUse = new boolean[2];	// 0:ValidNominate; 1:ValidMisurate
		String[] l_sNo1 = new String[1];
		double[] l_dArResult = new double[3];
		// The point count and each point's data come from the native calculator; GetDatiPntAt
		// fills the three output arrays in place for index l_iPnt.
		int l_iNoPnts = NativeLibGmw5ucsa.CalcMapGpsShift_GetNuPnt(m_pCalcMapGpsShift);
		for (int l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++)
		{
			// The state indexes the adapter image list: [1] decides checked versus unchecked and
			// [0] decides white versus red; for example valid [0]=false, [1]=true gives 3, a
			// checked red icon.
			NativeLibGmw5ucsa.CalcMapGpsShift_GetDatiPntAt(m_pCalcMapGpsShift, l_iPnt, l_bArValidUse, l_sNo1, l_dArResult);
			int l_nState;	// 0:Uncheck;			// 1:Check; 
							// 2:Uncheck_Missing;	// 3:Check_Missing
			if (l_bArValidUse[0] == true)
				if (l_bArValidUse[1] == true)
					l_nState = 1;
				else
					l_nState = 0;
			else
				if (l_bArValidUse[1] == true)
					l_nState = 3;
				else
					l_nState = 2;
			l_pAdapter.addRow(l_nState, l_sNo1[0], "", "", "");
		} // Cicla tutti i punti misurati
	}
	
	public void updateData()
	{
		// Fills rows in place, so it relies on addData having created exactly GetNuPnt rows; a
		// longer native list would make setRowData index past the list end.
		CalibrOrizMapAdapter l_pAdapter = (CalibrOrizMapAdapter) m_TablePnt.getAdapter();

		boolean[] l_bArValidUse = new boolean[2];
		String[] l_sNo1 = new String[1];
		double[] l_dArResult = new double[3];

		// The OK flag is read once before the loop and decides both whether row values are shown
		// and which result text and shift values are set.
		boolean l_bCalcOK = NativeLibGmw5ucsa.CalcMapGpsShift_GetCalcoloOK(m_pCalcMapGpsShift);

		// Se devo calcolare gli scostamenti (modalita' Coordinate misurate da correggere)
		if (m_RadCoordDaCorr.isChecked() == true)
		{
			// Abilita la tabella
			m_TablePnt.setEnabled(true);
			// In to-correct mode the table is enabled and its cells are drawn white by the
			// adapter; in corrected mode they are grey and disabled.
			m_TablePnt.setClickable(true);
			m_TablePnt.setFocusable(true);
			// Riempie la tabella con gli scostamenti calcolati
			int l_iNoPnts = NativeLibGmw5ucsa.CalcMapGpsShift_GetNuPnt(m_pCalcMapGpsShift);
			for (int l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++)
			{
				// The output arrays are reused across iterations, so every field is overwritten by
				// each GetDatiPntAt call before it is read.
				NativeLibGmw5ucsa.CalcMapGpsShift_GetDatiPntAt(m_pCalcMapGpsShift, l_iPnt, l_bArValidUse, l_sNo1, l_dArResult);
				// Calcola lo stato necessario (0:Uncheck;	1:Check; 2:Uncheck_Missing;	3:Check_Missing)
				int l_nState;
				// Same mapping as in addData; recomputing it here makes the native used-flag
				// override any state the image click changed locally.
				if (l_bArValidUse[0] == true)
					if (l_bArValidUse[1] == true)
						l_nState = 1;
					else
						l_nState = 0;
				else
					if (l_bArValidUse[1] == true)
						l_nState = 3;
					else
						l_nState = 2;			
				// Se il punto e' usato e ho calcolato con successo scrivo i valori...
				if (l_bArValidUse[1] == true && l_bCalcOK == true)
				{
					// NB: Imposto RicX, RicY (e non EstNord) perche' lo scostamento e' un vettore
					l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0],
						NativeLibMercurio.stringDaDouble(l_dArResult[1], 0, 3),	// RicX
						NativeLibMercurio.stringDaDouble(l_dArResult[0], 0, 3),	// RicY
						NativeLibMercurio.stringDaDouble(l_dArResult[2], 0, 3)	// Scarto
						);
				}
				else // ...altrimenti li svuoto
				{
					// Unused points, or any point when the calculation failed, keep their name and
					// state but show blank values.
					l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0], "", "", "");
				}
			} // Cicla tutti i punti misurati
			// Se il calcolo č stato fatto con successo setto i valori calcolati
			if (l_bCalcOK)
			{
				// Setta il flag di successo dell'operazione e prende i valori calcolati
				m_sCalcResult = getResources().getString(R.string.Calibr_CalcResult_ok);
				// Nord takes the Y shift and Est the X shift, matching the RicY/RicX order of the
				// result array above, where element 1 is X and element 0 is Y.
				m_dTraslNord  = NativeLibGmw5ucsa.CalcMapGpsShift_GetYShift(m_pCalcMapGpsShift);
				m_dTraslEst   = NativeLibGmw5ucsa.CalcMapGpsShift_GetXShift(m_pCalcMapGpsShift);
			}
			else // ...altrimenti li metto ad un valore di default (paraD)
			{
				// Setta il flag di insuccesso dell'operazione e imposta i valori non validi
				m_sCalcResult = getResources().getString(R.string.Calibr_CalcResult_err);
				// The failure marker is written into the boxes as a formatted number, the same
				// value the fields start with.
				m_dTraslNord  = 1.7e+200;
				m_dTraslEst   = 1.7e+200;
			}
		} // Se devo calcolare gli scostamenti (modalita' Coordinate misurate da correggere)
		else // Se NON devo calcolare gli scostamenti (modalita' Coordinate misurate gia' corrette)
		{
			// Disabilita la tabella
			m_TablePnt.setEnabled(false);
			// In corrected mode no shift is applied, so the loop only refreshes names and states
			// with empty values and the translation is set to zero.
			m_TablePnt.setClickable(false);
			m_TablePnt.setFocusable(false);
			// E la riempie senza scostamenti
			int l_iNoPnts = NativeLibGmw5ucsa.CalcMapGpsShift_GetNuPnt(m_pCalcMapGpsShift);
			for (int l_iPnt = 0; l_iPnt < l_iNoPnts; l_iPnt++)
			{
				// Prende i dati del punto
				NativeLibGmw5ucsa.CalcMapGpsShift_GetDatiPntAt(m_pCalcMapGpsShift, l_iPnt, l_bArValidUse, l_sNo1, l_dArResult);
				// Calcola lo stato necessario (0:Uncheck;	1:Check; 2:Uncheck_Missing;	3:Check_Missing)
				int l_nState;
				if (l_bArValidUse[0] == true)
					if (l_bArValidUse[1] == true)
						l_nState = 1;
					else
						l_nState = 0;
				else
					if (l_bArValidUse[1] == true)
						l_nState = 3;
					else
						l_nState = 2;			
				// ...e li svuoto
				l_pAdapter.setRowData(l_iPnt, l_nState, l_sNo1[0], "", "", "");
			} // Cicla tutti i punti misurati
			// Setta il messaggio esplicativo e azzera i valori calcolati
			m_sCalcResult = getResources().getString(R.string.Calibr_CalcResult_nocorr);
			// Zero rather than the failure marker, because in this mode no translation is needed
			// rather than not calculable.
			m_dTraslNord  = 0.0;
			m_dTraslEst   = 0.0;
		}
		// Aggiorna i due box Est e Nord
		m_LblCalcResult.setText(m_sCalcResult);
		// Same formatting as in onResume, so the boxes look the same after a recalculation and
		// after a resume.
		String l_sValue = NativeLibMercurio.stringDaDouble(m_dTraslNord, 0, 3);
		l_sValue = l_sValue.replace(",", ".");
		m_EdtTraslNord.setText(l_sValue);
		l_sValue = NativeLibMercurio.stringDaDouble(m_dTraslEst, 0, 3);
		l_sValue = l_sValue.replace(",", ".");
		m_EdtTraslEst.setText(l_sValue);
	}
	
	public void setEnable()
	{
		// Disabilita il bottone Mis se 
		// . non č connesso il dispositivo gps, oppure
		// . il gps non ha gruppi da elaborare
		m_BtnMis.setEnabled(m_bIsConnected && m_bOneGrpToElab);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(SAVED_BUNDLE_ISCONNECTED, m_bIsConnected);
		savedInstanceState.putBoolean(SAVED_BUNDLE_ONEGRPTOELAB,m_bOneGrpToElab);
		savedInstanceState.putLong(SAVED_BUNDLE_CALCMAP, m_pCalcMapGpsShift);
		// Checked states are saved from the views rather than from m_bCoordCorr and
		// m_bCoordDaCorr, so they reflect the radios at save time.
		savedInstanceState.putBoolean(SAVED_BUNDLE_COORDCORR, (m_RadCoordCorr.isChecked()) ? true : false);
		savedInstanceState.putBoolean(SAVED_BUNDLE_COORDDACORR, (m_RadCoordDaCorr.isChecked()) ? true : false);
	}
	
	OnSingleClickListener OnOrizMapBtnMisClick = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			// The measurement request goes to the main dialog, passing whether any group is
			// waiting to be processed.
			m_MainDlg.proiezAddOri(m_bOneGrpToElab);
		} // onSingleClick
	}; // OnClickListener

	CompoundButton.OnCheckedChangeListener OnOrizMapRadCordCorrChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Stays -1 only for a button other than the two radios; both are registered with this
			// listener, so one of the branches below sets it.
			int l_nTypeCorr = -1;	// 0:CORR; 1:DACORR
			if (buttonView.getId() == R.id.orizmap_radCorr)
			{
				l_nTypeCorr = (isChecked) ? 0 : 1;
				// Unchecking the partner fires this listener again for that button. For example,
				// checking DaCorr gives type 1 and unchecks Corr; the nested call for Corr, with
				// isChecked false, also yields 1 and recomputes before the outer call finishes.
				m_RadCoordDaCorr.setChecked(!isChecked);
			}
			if (buttonView.getId() == R.id.orizmap_radDaCorr)
			{
				l_nTypeCorr = (isChecked) ? 1 : 0;
				m_RadCoordCorr.setChecked(!isChecked);
			}
			m_bCoordCorr   = m_RadCoordCorr.isChecked();
			m_bCoordDaCorr = m_RadCoordDaCorr.isChecked();
			// Only the type is set before recomputing; no PrendeDatiCalcolo call happens here, so
			// the already loaded point data is reused.
			NativeLibGmw5ucsa.CalcMapGpsShift_SettaTipoCorrez(m_pCalcMapGpsShift, l_nTypeCorr);
			NativeLibGmw5ucsa.CalcMapGpsShift_CalcolaIlGpsShift(m_pCalcMapGpsShift);
			updateData();
		} // onCheckedChange
	}; // OnOrizMapRadCordCorrChange
	
	@Override
	public boolean canAdvance()
	{
		// The page never blocks advancing, even when the calculation failed.
		return true;
	}

	@Override
	public void saveData()
	{
		// Distrugge l'oggetto di calcolo
		NativeLibGmw5ucsa.CalcMapGpsShift_DeleteInstance(m_pCalcMapGpsShift);
	}

	
	/**
	 * Table model for TableFixHeaders: row -1 is the header row and column -1 is the fixed image
	 * column, while body rows index m_myData.
	 */
	public class CalibrOrizMapAdapter extends BaseTableAdapter
	{
		private final int[]	m_iArImageList =
		{
				R.drawable.lgo_orizpntuncheck_white,
				R.drawable.lgo_orizpntcheck_white,
				R.drawable.lgo_orizpntuncheck_red,
				R.drawable.lgo_orizpntcheck_red
		};
	
		/**
		 * Indexed by column+1 in getWidth: index 0 is the image column, and the four body columns
		 * use indexes 1 to 4.
		 */
		private final int[] widths = { 40, 150, 120, 120, 120, 120 };
		private final float	density;

		private ArrayList<OrizMapData> m_myData = new ArrayList<OrizMapData>();
		
		private class OrizMapData
		{
			private final String[]	data;
			/**
			 * Values 0 to 3 select an entry of m_iArImageList, so any other value would index past
			 * that array in getFixCol.
			 */
			private int				m_nState;	// 0:Uncheck_White; 1:Check_White; 2:Uncheck_Red; 3:Check_Red
			
			private OrizMapData(int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto)
			{
				data = new String[] {a_sName, a_sCoordRicX, a_sCoordRicY, a_sScarto};
				m_nState = a_nState;
			}
		}

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public CalibrOrizMapAdapter(Context context)
		{
			// The density converts the dp values in widths and getHeight into pixels.
			density = context.getResources().getDisplayMetrics().density;
		}

		/**
		 * add a row
		 */
		public void addRow(int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto)
		{
			m_myData.add(new OrizMapData(a_nState, a_sName, a_sCoordRicX, a_sCoordRicY, a_sScarto));
		}

		/**
		 * delete all rows 
		 */
		public void deleteAllRow()
		{
			m_myData.clear();
		}
		
		/**
		 * set a row data
		 */
		public void setRowData(int a_iRow, int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto)
		{
			// A negative row is ignored, but a row at or beyond the list size makes ArrayList.get
			// throw.
			if (a_iRow >= 0)
			{
				OrizMapData l_PntData = m_myData.get(a_iRow);
				l_PntData.m_nState = a_nState;
				l_PntData.data[0] = a_sName;
				l_PntData.data[1] = a_sCoordRicX;
				l_PntData.data[2] = a_sCoordRicY;
				l_PntData.data[3] = a_sScarto;
				notifyDataSetChanged();
			}
		}

		/**
		 * @param row
		 * @return the state of the point
		 */
		public int getPntState(int row)
		{
			// ArrayList.get throws for a row outside 0 to size-1.
			OrizMapData l_CurrData = m_myData.get(row);
			return l_CurrData.m_nState;
		}

		/**
		 * set the state of the point
		 * 
		 * @param row
		 * @param state
		 */
		public void setPntState(int row, int state)
		{
			// No notifyDataSetChanged is sent, so the new icon appears only when the cell is next
			// drawn.
			OrizMapData l_CurrData = m_myData.get(row);
			l_CurrData.m_nState = state;
		}

		@Override
		public int getRowCount()
		{
			return m_myData.size();
		}

		@Override
		public int getColumnCount()
		{
			// Four body columns: name, RicX, RicY and Scarto, matching the four entries of
			// OrizMapData.data.
			return 4;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent)
		{
			View view;
			// The type from getItemViewType selects how the cell is built; any value outside -1 to
			// 5 falls into the exception.
			switch (getItemViewType(row, column))
			{
			case -1:
				view = getFixCol(row, column, convertView, parent);
				break;
			case 0:
				view = getFixHeaderCol(row, column, convertView, parent);
				break;
			case 1:
				view = getHeader(row, column, convertView, parent);
				break;
			case 2:
				view = getBodyName(row, column, convertView, parent);
				break;
			case 3:
				view = getBodyRicX(row, column, convertView, parent);
				break;
			case 4:
				view = getBodyRicY(row, column, convertView, parent);
				break;
			case 5:
				view = getBodyScarto(row, column, convertView, parent);
				break;
			default:
				throw new RuntimeException("wtf?");
			}
			return view;
		}

		private View getBodyName(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyRicX(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyRicY(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}

		private View getBodyScarto(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}
		
		private View getFixHeaderCol(int row, int column, View convertView, ViewGroup parent)
		{
			// Corner cell text and style are set only when the view is created, because that text
			// never changes.
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);

				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
				((TextView) convertView).setText(getResources().getText(R.string.OrizPnt_ColFix));

				((TextView) convertView).setTag(row);
			}
			return convertView;
		}

		private View getFixCol(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// The click handler reads the row from the view tag when clicked, so a recycled
				// image view acts on its current row and not on the row it was created for.
				OrizMapData l_CurrData = m_myData.get(row);
				
				convertView = new ImageView(parent.getContext());
				if (m_RadCoordCorr.isChecked() == true)
					((ImageView) convertView).setBackgroundColor(Color.GRAY);
				else
					((ImageView) convertView).setBackgroundColor(Color.WHITE);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER);
				((ImageView) convertView).setOnClickListener(new OnSingleClickListener()
				{
					@Override
					public void onSingleClick(View v)
					{
			        	Integer l_iTag = (Integer) ((ImageView) v).getTag();
						OrizMapData l_CurrData = m_myData.get(l_iTag);
						// Inverte lo stato check/uncheck del punto
			        	switch (l_CurrData.m_nState)
			        	{
						case 0:
						case 2:
							// Toggling moves by one and keeps the colour: 0 becomes 1, 2 becomes 3
							// and back again.
							l_CurrData.m_nState++;
							break;
						case 1:
						case 3:
							l_CurrData.m_nState--;
							break;
			        	}
						int l_iNoPnts = NativeLibGmw5ucsa.CalcMapGpsShift_GetNuPnt(m_pCalcMapGpsShift);
						// The native point is inverted only if the tag is within the calculator's
						// point count.
						if (l_iTag < l_iNoPnts)
						{
							NativeLibGmw5ucsa.CalcMapGpsShift_InvertConsPntAt(m_pCalcMapGpsShift, l_iTag);
						}
						// updateData rewrites every row state from native data, so the icon ends
						// up showing what the calculator holds after the inversion.
						updateData();
					}
				});
			}
			((ImageView) convertView).setTag(row);
			((ImageView) convertView).setImageResource(m_iArImageList[m_myData.get(row).m_nState]);
			return convertView;
		}

		private View getHeader(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);

				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
				// Alignment is set only on creation: the name column is left-aligned and the
				// numeric columns are right-aligned.
				if (column > 0)
					((TextView) convertView).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				else 
					((TextView) convertView).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
			// Header text is set on every call, because a recycled header view may belong to
			// another column.
			if (column >= 0)
			{
				((TextView) convertView).setText(m_sHeaders[column]);
			}
			return convertView;
		}

		private View getTextCell(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
			}
			// Grey in corrected mode and white in to-correct mode, matching whether updateData
			// enabled the table.
			if (m_RadCoordCorr.isChecked() == true)
				((TextView) convertView).setBackgroundColor(Color.GRAY);
			else
				((TextView) convertView).setBackgroundColor(Color.WHITE);

			// Only numeric columns are switched to right alignment; column 0 keeps the vertical
			// centring from creation.
			if (column > 0)
					((TextView) convertView).setGravity(Gravity.RIGHT);
			// The range check lets a row outside the list keep its previous text instead of
			// throwing.
			if (row >= 0 && row < m_myData.size())
			{
				OrizMapData l_CurrMeas = m_myData.get(row);
				TextView l_myTextCell = (TextView) convertView;
				if (l_myTextCell != null)
				{
					l_myTextCell.setText(l_CurrMeas.data[column]);
				}
			}
			return convertView;
		}

		@Override
		public int getWidth(int column)
		{
			// For example, the image column (-1) gets round(40 × density) pixels and the name
			// column (0) gets round(150 × density).
			return Math.round(widths[column+1] * density);
		}

		@Override
		public int getHeight(int row)
		{
			int height;
			// Row -1 is the header row: 35 dp high, while body rows are 45 dp high.
			if (row == -1)
			{
				height = 35;
			}
			else
			{
				height = 45;
			}
			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column)
		{
			// Type 0 is the corner and -1 is the image column; the header row gives 1, and body
			// columns 0 to 3 give 2 to 5, one type per column.
			if (column == -1)
			{
				if (row == -1) // the most left-top
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}
			else if (row == -1)
			{
				return 1;
			}
			else
			{
				return 2 + column;
			}
		}

		@Override
		public int getViewTypeCount()
		{
			// Six types cover 0 to 5; the fixed column's -1 lies outside that range.
			return 6;
		}
	}
}
