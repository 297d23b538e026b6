/*
 * Shows the horizontal-point step of a user calibration: it sets up a native local converter and a
 * roto-translation calculator, lists each calibration point in a fixed-header table and shows the
 * fit results. On first creation it allocates the native objects, picks the scale default and runs
 * the calculation. On recreation it restores the handles and flags from the Bundle. The scale
 * checkbox, point toggles and projection updates all re-run the native calculation, then call
 * updateData to refresh the table, result fields and the activity's Next button. saveData writes
 * the scale option, passes the local converter to the shared coordinate converter, deletes both
 * native instances and zeroes their handles.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;

public class JUserCalibr_Pg21_LocalOrizPnt extends JUserCalibrationFragment
{
	/**
	 * Column titles loaded in onCreateView and indexed by column in getHeader, so the array needs
	 * an entry for each of the four body columns.
	 */
	protected String[] m_sHeaders;
	/**
	 * Background colour shared by the corner cell and the header cells.
	 */
	protected int m_nHeaderColor;
	
	/**
	 * Stores the new scale flag and re-runs the native calculation before updateData, so the table
	 * and result fields show values computed with that flag.
	 */
	CompoundButton.OnCheckedChangeListener OnOrizPntChkScalaChange = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			
			m_bScala=isChecked;
			
			NativeLibGmw5ucsa.CalcRotoTras_CalcolaLaRotTra(m_pCalcRotoTras,m_bLikePregeo,m_bScala);
			
			updateData();
		}
	
	};
	
	
	OnSingleClickListener OnOrizPntBtnMisClick = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			// Passes along whether any GPS group needs processing; setEnable enables this button
			// only when connected and such a group exists.
			m_MainDlg.proiezAddOri(m_bOneGrpToElab);
			
		}
	};


	//---------------------------------------------------------------------------
	//				VIEWS
	CheckBox m_ChkScala;
	Button m_BtnMis;
	protected TableFixHeaders m_TablePnt;
	TextView m_LblCalcResult;
	EditText m_EdtMedio;
	EditText m_EdtMax;
	EditText m_EdtScala;
	EditText m_EdtAng;

	//---------------------------------------------------------------------------
	//					DATA
	boolean m_bLikePregeo;
	/**
	 * Starts false; onCreateView forces it false in Pregeo-like mode, otherwise loads it from the
	 * library options.
	 */
	boolean m_bScala = false;
	boolean m_bIsConnected = false;
	/**
	 * Set on first creation by scanning the library's groups; restored from the Bundle afterwards.
	 */
	boolean m_bOneGrpToElab = false;
	/**
	 * Native handles are kept as long values, with 0 meaning none; the two created here are
	 * allocated in onCreateView and deleted in saveData.
	 */
	long m_pCalcRotoTras = 0;			// ECalcRotoTras *
	long m_pConvLocal = 0;
	long m_pMeasureCaller = 0;		// JMeasureCaller *
	long m_pDatiLib = 0;				// EDatiLibreria *

	/**
	 * Fetched again on every onCreateView, because these two are not saved in the Bundle.
	 */
	long m_pLibGps		= 0;	// ELibGps*
	long m_pDati		= 0;	// EMeridDati *

	//---------------------------------------------------------------------------
	//				COSTRUTTORE (E FUNZIONI DI CONTORNO)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView;
		l_RetView = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage21_localorizpnt, container, false);
				
		
		String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		String sSubTitle = getResources().getString(R.string.OrizPnt_DlgTitle);
		sTitle+= " - "+sSubTitle;
		
		getActivity().setTitle(sTitle);
		
		//--- PRENDE LE STRINGHE
		m_sHeaders = getResources().getStringArray(R.array.orizpnt_tableHeaders);
		m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		//------------------ TABELLA
		m_TablePnt = (TableFixHeaders) l_RetView.findViewById(R.id.orizpnt_tablePnt);
		// The adapter starts with no rows; addData adds one per calculator point.
		CalibrOrizPntAdapter l_TableAdapter = new CalibrOrizPntAdapter(getActivity());

		m_TablePnt.setAdapter(l_TableAdapter);
		
		
		m_ChkScala = (CheckBox)l_RetView.findViewById(R.id.orizpnt_chkScala);
		m_BtnMis= (Button)l_RetView.findViewById(R.id.orizpnt_btnMis);

		m_LblCalcResult= (TextView)l_RetView.findViewById(R.id.orizpnt_lblCalcResult);
		m_EdtMedio= (EditText)l_RetView.findViewById(R.id.orizpnt_edtMedio);
		m_EdtMax= (EditText)l_RetView.findViewById(R.id.orizpnt_edtMax);
		m_EdtScala= (EditText)l_RetView.findViewById(R.id.orizpnt_edtScala);
		m_EdtAng= (EditText)l_RetView.findViewById(R.id.orizpnt_edtAng);
		
		//------------------ DATI
		m_pDati = NativeLibGmw8flce.GetMeridDati();
		m_pLibGps = NativeLibGmw8flce.GetLibGps();

		//-------------------------------- 
		// 	E' il primo ingresso??
		if(savedInstanceState==null)
		{
			// -- connesso?
			m_bIsConnected= ((JDlgUserCalibrationMain)getActivity()).isConnected(true);
			
			//-------------------- 
			// 	Vede se ho almeno un gruppo da elaborare??
			int l_iNoGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(m_pLibGps);
			// Stops at the first group that reports it needs processing, since one is enough to
			// enable the measure button.
			for (int l_iGrp=0;l_iGrp<l_iNoGrp;l_iGrp++)
			{
				long l_pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(m_pLibGps,l_iGrp);
				if(NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pGrp))
				{
					m_bOneGrpToElab=true;
					break;
				}
			}
			//-------------------- 
			// 	Crea il calcolatore della rototraslazione
			m_pConvLocal =  NativeLibGmw2cogr.ConvLocal_NewInstance(m_MainDlg.m_pConvCoord);
			// The new local converter is built from the shared converter, then given all-zero
			// plane-projection parameters before the calculator uses it.
			NativeLibGmw2cogr.ConvLocal_SetTpProiezPlaEx(m_pConvLocal,0,0,0,0,0,0);

			// The calculator holds both the local and the shared converter plus the survey data,
			// so both must exist first.
			m_pCalcRotoTras=NativeLibGmw5ucsa.CalcRotoTras_NewInstance(m_pConvLocal, m_MainDlg.m_pConvCoord,m_pDati);
			// Pregeo-like mode is chosen when the shared converter's projection type is 3; it
			// forces scale off and hides the checkbox.
			m_bLikePregeo = NativeLibGmw2cogr.ConvCoord_GetTpProiezOr(m_MainDlg.m_pConvCoord)==3;

			// Loads the input data; this must come before CalcolaLaRotTra, which computes from it.
			NativeLibGmw5ucsa.CalcRotoTras_PrendeDatiCalcolo(m_pCalcRotoTras,m_bLikePregeo);
			
			//-------------------- 
			// 	Prende i valori di default
			if (m_bLikePregeo)
			{
				m_bScala = 	false;
			}
			else
			{
				long l_pOpzGps = NativeLibGmw3dtgp.LibGps_GetOpzLibGps(m_pLibGps);
				m_bScala = NativeLibGmw3dtgp.OpzLibGps_GetCalcScalaEq1(l_pOpzGps);
			}
			
			// 	Fa il calcolo
			NativeLibGmw5ucsa.CalcRotoTras_CalcolaLaRotTra(m_pCalcRotoTras,m_bLikePregeo,m_bScala);
					
		}
		else
		{
			// recupera i dati
			m_bIsConnected = savedInstanceState.getBoolean(SAVED_BUNDLE_ISCONNECTED); 
			m_bOneGrpToElab = savedInstanceState.getBoolean(SAVED_BUNDLE_ONEGRPTOELAB);
			
			m_pConvLocal = savedInstanceState.getLong(SAVED_BUNDLE_CONVLOCAL); 
			m_pCalcRotoTras = savedInstanceState.getLong(SAVED_BUNDLE_ROTOTRASL);
			m_bLikePregeo = savedInstanceState.getBoolean(SAVED_BUNDLE_LIKEPREGEO);		
			m_bScala = savedInstanceState.getBoolean(SAVED_BUNDLE_SCALA);
		}

		//-------------------------------- 
		// 	Inizializza
		addData();
		// Runs after addData, because setRowData writes into rows that addData must already have
		// created.
		updateData();
		setEnable();
			
		//-------------------------------- 
		m_ChkScala.setOnCheckedChangeListener(OnOrizPntChkScalaChange);
		m_BtnMis.setOnClickListener(OnOrizPntBtnMisClick);
			

		return l_RetView;
	}

	/**
	 * Bundle keys for the state saved in onSaveInstanceState and read back in onCreateView.
	 */
	static final String SAVED_BUNDLE_ISCONNECTED = "bIsConnectd";
	static final String SAVED_BUNDLE_ONEGRPTOELAB = "bOneGrpToElab";
	static final String SAVED_BUNDLE_CONVLOCAL = "pConvLocal";
	static final String SAVED_BUNDLE_ROTOTRASL = "pCalcRotoTrasl";
	static final String SAVED_BUNDLE_LIKEPREGEO = "bLikePregeo";
	static final String SAVED_BUNDLE_SCALA = "bScala";
	

	/**
	 * Runs after onCreateView, when the listener is already attached, so a checkbox change here
	 * re-runs the calculation with the current flag.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Aggiorna la grafica
		
		m_ChkScala.setChecked(m_bScala);
	}
	
	/**
	 * Reloads the inputs, recomputes, rebuilds the rows because the point count may have changed,
	 * then refreshes the displayed values.
	 */
	@Override
	public void updateDataProiez()
	{
		NativeLibGmw5ucsa.CalcRotoTras_PrendeDatiCalcolo(m_pCalcRotoTras,m_bLikePregeo);
		NativeLibGmw5ucsa.CalcRotoTras_CalcolaLaRotTra(m_pCalcRotoTras,m_bLikePregeo,m_bScala);
		addData();
		updateData();
	}
	
	//---------------------------------------------------------------------------
	//				ADD & UPDATE DATA 
	public void addData()
	{
		CalibrOrizPntAdapter l_pAdapter = (CalibrOrizPntAdapter) m_TablePnt.getAdapter();

		// Rebuilds from scratch: one placeholder row per calculator point with state 0 and empty
		// text, which updateData then fills.
		l_pAdapter.deleteAllRow();
		
		int l_iNoPnts = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(m_pCalcRotoTras);
		for (int l_iPnt=0; l_iPnt<l_iNoPnts; l_iPnt++)
			l_pAdapter.addRow(0,"", "", "", "");

	}
	
	public void updateData()
	{
		CalibrOrizPntAdapter l_pAdapter = (CalibrOrizPntAdapter) m_TablePnt.getAdapter();
	
		// Single-slot and small arrays act as out parameters that the native getter fills for each
		// point.
		int[] l_shArType = new int[1];
		boolean[] l_bArValidUse = new boolean[2];
		String[] l_sNo = new String[1];
		double[] l_dArResult = new double[3];

		boolean l_bCalcOK = NativeLibGmw5ucsa.CalcRotoTras_GetCalcoloOK(m_pCalcRotoTras);

		
		int l_iNoPnts = NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(m_pCalcRotoTras);
		for (int l_iPnt=0; l_iPnt<l_iNoPnts; l_iPnt++)
		{
			NativeLibGmw5ucsa.CalcRotoTras_GetDatiPntAt(m_pCalcRotoTras,l_iPnt,l_shArType,l_bArValidUse,l_sNo,l_dArResult);
			
			// Maps the two flags to an image index: first and second both true gives 1, first only
			// gives 0, second only gives 3, neither gives 2; so the second flag picks the checked
			// image and the first picks white over red.
			int l_nState;
			if(l_bArValidUse[0])
				if (l_bArValidUse[1])l_nState=1;else l_nState=0;
			else
				if (l_bArValidUse[1])l_nState=3;else l_nState=2;
			
			// Numbers are shown only for points whose second flag is set and only when the
			// calculation succeeded. Result[1] goes in the X column and result[0] in the Y column,
			// each with 3 decimals.
			if(l_bArValidUse[1]&&l_bCalcOK)
				l_pAdapter.setRowData(l_iPnt,l_nState, l_sNo[0],
					NativeLibMercurio.stringDaDouble(l_dArResult[1], 0, 3),
					NativeLibMercurio.stringDaDouble(l_dArResult[0], 0, 3),
					NativeLibMercurio.stringDaDouble(l_dArResult[2], 0, 3));
			else
				l_pAdapter.setRowData(l_iPnt, l_nState,l_sNo[0],"","","");
		}
		
		//------------- AGGIORNA I RISULATI NUMERICI
		if(l_bCalcOK)
		{
			String l_sResult = getResources().getString(R.string.Calibr_CalcResult_ok);
			//m_LblCalcResult
			if(m_bLikePregeo)
				l_sResult = String.format(Locale.US, "%s: Scala appl.= %.4f",
						l_sResult,NativeLibGmw2cogr.ConvLocal_GetScala(m_pConvLocal));
			m_LblCalcResult.setText(l_sResult);
			
			// Shows 400 minus the local rotation angle, passed through LimiteAng0_400; for
			// example, a rotation of 30 gives 370 before that call.
			double l_AngRot =  400 - NativeLibGmw2cogr.ConvLocal_GetAngRot(m_pConvLocal);
			l_AngRot = NativeLibGdk0lang.LimiteAng0_400(l_AngRot);

			//m_EdtMedio
			m_EdtMedio.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw2cogr.ConvLocal_GetMnScart(m_pConvLocal),0, 3));
			//m_EdtMax
			m_EdtMax.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw2cogr.ConvLocal_GetMxScart(m_pConvLocal),0, 3));
			//m_EdtScala
			m_EdtScala.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw5ucsa.CalcRotoTras_GetScalaCalc(m_pCalcRotoTras),0, 4));
			//m_EdtAng
			m_EdtAng.setText(NativeLibMercurio.stringDaDouble(l_AngRot,0, 4));
			

			//------- ABILITA "NEXT"
			((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(true);

			}
		else
		{
			// On failure the result fields are cleared so no values from an earlier successful run
			// remain.
			m_LblCalcResult.setText(R.string.Calibr_CalcResult_err);
			//m_EdtMedio
			m_EdtMedio.setText("");
			//m_EdtMax
			m_EdtMax.setText("");
			//m_EdtScala
			m_EdtScala.setText("");
			//m_EdtAng
			m_EdtAng.setText("");
			

			//------- DISABILITA "NEXT"
			((JDlgUserCalibrationMain)getActivity()).m_BtnNext.setEnabled(false);

		}
		
	}
	
	/**
	 * Applies mode-dependent layout: Pregeo-like mode retitles the activity and hides the scale
	 * checkbox. The measure button is enabled only when connected and at least one group needs
	 * processing.
	 */
	public void setEnable()
	{
		
		// --------- se e' "Likepregeo", metto il titolo e tolgo il check.
		if (m_bLikePregeo)
		{
			// This title replaces the one set in onCreateView.
			String sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
			String sSubTitle = getResources().getString(R.string.OrizPnt_DlgTitlePregeo);
			sTitle+= " - "+sSubTitle;
			
			getActivity().setTitle(sTitle);
			
			m_ChkScala.setEnabled(false);
			m_ChkScala.setVisibility(View.INVISIBLE);
		}
		else
		{
			m_ChkScala.setEnabled(true);
			m_ChkScala.setVisibility(View.VISIBLE);
		}
		
		// --------- abilito il pulsante solo se connesso e con almeno un gruppo da elaborare
		m_BtnMis.setEnabled(m_bIsConnected && m_bOneGrpToElab);
		
	}
	
	/**
	 * Only the handle numbers and flags are saved; the native objects they refer to are not
	 * serialized.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// salva i dati

		savedInstanceState.putBoolean(SAVED_BUNDLE_ISCONNECTED,m_bIsConnected); 
		savedInstanceState.putBoolean(SAVED_BUNDLE_ONEGRPTOELAB,m_bOneGrpToElab);
			
		savedInstanceState.putLong(SAVED_BUNDLE_CONVLOCAL,m_pConvLocal); 
		savedInstanceState.putLong(SAVED_BUNDLE_ROTOTRASL,m_pCalcRotoTras);
		savedInstanceState.putBoolean(SAVED_BUNDLE_LIKEPREGEO,m_bLikePregeo);		
		// The scale flag is taken from the checkbox state, not from m_bScala.
		savedInstanceState.putBoolean(SAVED_BUNDLE_SCALA,m_ChkScala.isChecked());
		
	}


	@Override
	public boolean canAdvance()
	{
		return true;
	}
	
	/**
	 * Runs in this order: write the scale option, hand the local converter to the shared
	 * converter, delete the calculator, then delete the local converter.
	 */
	@Override
	public void saveData()
	{
		//---- Scala sempre 1?
		long l_pOpzGps = NativeLibGmw3dtgp.LibGps_GetOpzLibGps(m_pLibGps);
		NativeLibGmw3dtgp.OpzLibGps_SetCalcScalaEq1(l_pOpzGps, m_ChkScala.isChecked());

		// Passa il convlocal al convcoord
		NativeLibGmw2cogr.ConvCoord_SetConvLocal(m_MainDlg.m_pConvCoord,m_pConvLocal);
		
		// e poi distruggo tutto quello che ho usato
		NativeLibGmw5ucsa.CalcRotoTras_DeleteInstance(m_pCalcRotoTras);
		NativeLibGmw2cogr.ConvLocal_DeleteInstance(m_pConvLocal);

		// Zeroed so later code sees that no native objects are held.
		m_pConvLocal=0;
		m_pCalcRotoTras=0;

	}


	//---------------------------------------------------------------------------
	//				IMPLEMENTAZIONE TABELLA
	public class CalibrOrizPntAdapter extends BaseTableAdapter
	{
		/**
		 * Screen density, used to turn the dp widths and heights below into pixels.
		 */
		private final float density;
		/**
		 * Indexed by the 0–3 point state from updateData: unchecked and checked in white, then
		 * unchecked and checked in red.
		 */
		private int[] m_iArImageList = new int[]{
				R.drawable.lgo_orizpntuncheck_white,
				R.drawable.lgo_orizpntcheck_white,
				R.drawable.lgo_orizpntuncheck_red,
				R.drawable.lgo_orizpntcheck_red
		};

		/**
		 * Indexed by column + 1, so the fixed column (-1) gets 40 and body columns 0–3 get the
		 * rest.
		 */
		private final int[] widths = new int[] { 40, 150, 120, 120, 120, 120 };

		private ArrayList<OrizPntData> m_myData = new ArrayList<OrizPntData>();

		public CalibrOrizPntAdapter(Context context)
		{
			density = context.getResources().getDisplayMetrics().density;
		}

		//---------------------------------------------------------------------------
		//				ADD ROW
		public void addRow(int a_nState,String a_sName,String a_sCoordRicX,String a_sCoordRicY,String a_sScarto)
		{
			m_myData.add( new OrizPntData(a_nState,a_sName,a_sCoordRicX,a_sCoordRicY,a_sScarto));
		}
		//---------------------------------------------------------------------------
		//				DELETE ROW
		public void deleteAllRow()
		{
			m_myData.clear();
		}
		//---------------------------------------------------------------------------
		//				SET ROW Data
		public void setRowData(int a_iRow,int a_nState,String a_sName,String a_sCoordRicX,String a_sCoordRicY,String a_sScarto)
		{
			// A negative row is ignored; a row at or past the list size makes ArrayList.get throw,
			// so addData must have run first.
			if(a_iRow>=0)
			{
				OrizPntData l_PntData=m_myData.get(a_iRow);
				l_PntData.m_nState=a_nState;
				l_PntData.data[0]=a_sName;
				l_PntData.data[1]=a_sCoordRicX;
				l_PntData.data[2]=a_sCoordRicY;
				l_PntData.data[3]=a_sScarto;
				// Notifies once per row, so updateData triggers one refresh for each point.
				notifyDataSetChanged();
			}
		}

		/**
		 * Reads or writes the state without notifying the table, so the caller must trigger a
		 * redraw itself.
		 */
		public int getPntState(int row)
		{
			OrizPntData l_CurrData = m_myData.get(row);
			return l_CurrData.m_nState;
		}
		
		public void setPntState(int row,int state)
		{
			OrizPntData l_CurrData = m_myData.get(row);
			l_CurrData.m_nState=state;
		}
		
		
		@Override
		public int getRowCount()
		{
			return m_myData.size();
		}

		@Override
		public int getColumnCount()
		{
			// Four body columns: name, X, Y and residual; the fixed toggle column is column -1 and
			// is not counted here.
			return 4;
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent)
		{
			final View view;

			// Dispatches on the code from getItemViewType; every type from 2 to 5 ends up in
			// getTextCell.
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
				// Reached only if getItemViewType returns a code outside -1 to 5.
				throw new RuntimeException("wtf?");
			}
			
			return view;
		}

		//---------------------------------------------------------------------------
		//				BODY Nome
		private View getBodyName(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}
		//---------------------------------------------------------------------------
		//				BODY Coord. X
		private View getBodyRicX(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}
		//---------------------------------------------------------------------------
		//				BODY Coord. Y
		private View getBodyRicY(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}
		//---------------------------------------------------------------------------
		//				BODY Scarto
		private View getBodyScarto(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent);
		}

		/**
		 * The corner cell's text and style are set only when the view is created; a reused view
		 * keeps them.
		 */
		private View getFixHeaderCol(int row, int column, View convertView,
				ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextAppearance(parent.getContext(),
						android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(getResources().getColor(
						android.R.color.white));
				((TextView) convertView).setText(getResources().getText(R.string.OrizPnt_ColFix));
				((TextView) convertView).setTag(Integer.valueOf(row));
			}
			return convertView;
		}
		
		//---------------------------------------------------------------------------
		//				ATTIVA/DISATTIVA
		private View getFixCol(int row, int column, View convertView, ViewGroup parent)
		{
			// The click listener is set only when a new view is created; image and row tag are
			// set below for every row, so a reused view shows the current row.
			if (convertView == null)
			{
				convertView = new ImageView(parent.getContext());
				((ImageView) convertView).setBackgroundColor(Color.WHITE);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER);
				((ImageView) convertView).setOnClickListener(
					new OnSingleClickListener()
					{
						@Override
						public void onSingleClick(View v)
						{
							// The row comes from the tag that getFixCol sets on each bind, so a
							// reused view toggles the row it currently shows.
							Integer l_iTag = (Integer) ((ImageView) v).getTag();
							int l_iRow = l_iTag.intValue();
							OrizPntData l_CurrData = m_myData.get(l_iRow);
							// Flips checked and unchecked while keeping the colour: 0↔1 and 2↔3;
							// any other value is left alone.
							switch(l_CurrData.m_nState)
							{
								case 0:
								case 2:
									l_CurrData.m_nState++;
									break;
								case 1: 
								case 3:
									l_CurrData.m_nState--;
									break;
								default:
									break;
							}

							// The native point is inverted only when the row index is within the
							// calculator's point count; the checkbox state is passed as the scale
							// flag.
							if (l_iRow<NativeLibGmw5ucsa.CalcRotoTras_GetNuPnt(m_pCalcRotoTras))
								NativeLibGmw5ucsa.CalcRotoTras_InvertConsPntAt(m_pCalcRotoTras,l_iRow,m_bLikePregeo, m_ChkScala.isChecked());
							
							// updateData re-reads every state from the native calculator, so the
							// displayed state ends up matching the native flags.
							updateData();
						}
					});
			}
			((ImageView) convertView).setTag(Integer.valueOf(row));
			((ImageView) convertView).setImageResource(m_iArImageList[m_myData.get(row).m_nState]);
			return convertView;
		}

		private View getHeader(int row, int column, View convertView,
				ViewGroup parent)

		{
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setTextAppearance(parent.getContext(),
						android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextColor(getResources().getColor(
						android.R.color.white));
				// Alignment is set only when the view is created: columns after the first are
				// right-aligned and the first is left-aligned.
				if (column>0)
					((TextView) convertView).setGravity(Gravity.RIGHT
							| Gravity.CENTER_VERTICAL);
				else
					((TextView) convertView).setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
			}

			// The header text is set on every bind from m_sHeaders.
			if (column >= 0)
			{
				((TextView) convertView).setText(m_sHeaders[column]);
			}
			return convertView;
		}

		private View getTextCell(int row, int column, View convertView,
				ViewGroup parent)

		{
			if (convertView == null)
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setBackgroundColor(Color.WHITE);
				((TextView) convertView).setTextAppearance(getActivity(),
						android.R.style.TextAppearance_Large);
				((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
			}

			// Columns after the name are right-aligned; the name column keeps the vertical
			// centring set at creation.
			if (column>0)
				((TextView) convertView).setGravity(Gravity.RIGHT);

			// The bounds check leaves the cell's old text in place for rows outside the list.
			if (row >= 0 && row < m_myData.size())
			{
				OrizPntData l_CurrMeas = m_myData.get(row);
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
			// Converts dp to pixels; for example, column 0 is 150 dp, which gives 300 px at
			// density 2.
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row)
		{
			// The header row (-1) is 35 dp tall and body rows are 45 dp.
			return Math.round((row == -1 ? 35 : 45) * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			if (column == -1) {
				if (row == -1) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return row == -1 ? 1 : column + 2;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Six codes in total: -1 and 0 through 5.
			return 6;
		}

		//===========================================================================
		//		CLASSE DATI
		private class OrizPntData
		{
			/**
			 * Point state from 0 to 3, used as the index into m_iArImageList.
			 */
			private int m_nState;
			/**
			 * Ordered name, X, Y, residual so that a body column index selects its text directly.
			 */
			private final String[] data;

			private OrizPntData(int a_nState, String a_sName, String a_sCoordRicX, String a_sCoordRicY, String a_sScarto)
			{
				data = new String[] { a_sName, a_sCoordRicX, a_sCoordRicY, a_sScarto };
				m_nState=a_nState;
			}
		}
	}

}
