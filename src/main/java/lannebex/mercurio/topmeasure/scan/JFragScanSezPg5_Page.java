/*
 * Shows one scan section as a table of points and drives the instrument through the native
 * wrappers to fill, re-aim, re-measure and delete those points. The hosting activity must be a
 * JDlgScanSez_Pg5_Sheet: the Scan button either starts its scan task or asks to cancel it.
 * initializePage walks the positions the native section calculator still has to do, and reports
 * back only through that activity's notify methods and cancel flag. Native handles arrive through
 * setVars before any page update. Table rows mirror the native measurement vector index for index,
 * so every add, delete or rebuild must touch both in the same order.
 */
package lannebex.mercurio.topmeasure.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.JSoundPlayer;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JFragScanSezPg5_Page extends JMercurioFragment
{
	/**
	 * The Scan button starts a scan, or offers to cancel one that is running; setBtnActivation
	 * sets its label and enabled state.
	 */
	protected Button m_btnScan;
	protected Button m_btnCent;
	protected Button m_btnMeas;
	protected Button m_btnDel;
	
	protected TableFixHeaders m_table;
	protected TextView m_txtName;

	/**
	 * Table model whose row indexes match the indexes of the native vector behind m_pSezData.
	 */
	private ListAdapter m_rListAdapter;
	
	/**
	 * Indexes into an Item's text fields, used by setItemText, not table column numbers: in the
	 * table, column 0 is the status star and columns 1 to 3 show these three texts.
	 */
	private static final int COL_ANGO = 0;
	private static final int COL_ANGV = 1;
	private static final int COL_DISTINC = 2;
	
	/**
	 * Row status codes stored in Item.m_iImage; getImageCell maps them to red, yellow and green
	 * stars, and IMAGE_NONE shows no image.
	 */
	private static final int IMAGE_NONE = -1;
	private static final int IMAGE_BAD_MIS = 0;
	private static final int IMAGE_NOTGOOD_MIS = 1;
	private static final int IMAGE_GOOD_MIS = 2;
	
	protected int m_iHeaderColor;
	protected String[] m_sHeaders;
	
	/**
	 * Native handles passed in by setVars; while m_pSezData is 0, updatePage and changePageName do
	 * nothing.
	 */
	private long m_pSezData = 0;
	private long m_pScanSezOpz = 0;
	private long m_pCalcSezioni = 0;
	
	/**
	 * Row the instrument was last turned to by Center, or -1; Measure works only on this row, and
	 * a delete resets it because the following rows shift up.
	 */
	private int m_iItemCentrato = -1;
	
	private JSoundPlayer m_SoundPlayer = null;	
	
	OnSingleClickListener BtnScanListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
        	JDlgScanSez_Pg5_Sheet rParent = ((JDlgScanSez_Pg5_Sheet)JFragScanSezPg5_Page.this.getActivity());
			// While the activity reports a scan in progress, the same button asks for confirmation
			// and sets the cancel flag instead of starting a second task.
			if (rParent.isInCreation())
			{
				JFragScanSezPg5_Page.this.cancScan();
			}
			else
			{
				rParent.startScanTask();
			}
        }
    };

    OnSingleClickListener BtnCentListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
        	// Nothing happens unless a row is selected.
        	int iMeasIndex = JFragScanSezPg5_Page.this.m_rListAdapter.getSelMeasIndex();
			if (iMeasIndex!=-1)
			{
				// The angles are read back by parsing the text that showItemList wrote into the
				// row, and valNotMiss rejects missing values before the instrument is turned.
				double dHEnd = JFragScanSezPg5_Page.this.m_rListAdapter.getAngOriz(iMeasIndex);
				double dVEnd = JFragScanSezPg5_Page.this.m_rListAdapter.getAngVert(iMeasIndex);
				
				if (NativeLibMercurio.valNotMiss(dHEnd) && NativeLibMercurio.valNotMiss(dVEnd))
				{
					long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
					NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotate(pStrumTop, dHEnd, dVEnd);
					// Recorded only after the rotate command has been sent, which is what enables
					// Measure for this row.
					JFragScanSezPg5_Page.this.m_iItemCentrato = iMeasIndex;
				}
			}
        }
    };

    OnSingleClickListener BtnDelListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
        	int iMeasIndex = JFragScanSezPg5_Page.this.m_rListAdapter.getSelMeasIndex();
			if (iMeasIndex!=-1)
			{
				//Cancella l'elemento nell'oggetto dati.
				NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_Erase(JFragScanSezPg5_Page.this.m_pSezData, iMeasIndex);
				// Later rows shift down by one after the erase, so the remembered centred index no
				// longer points at the same measurement.
				JFragScanSezPg5_Page.this.m_iItemCentrato = -1;
				
				//Cancella l'elemento nella lista.
				JFragScanSezPg5_Page.this.m_rListAdapter.delItem(iMeasIndex);
			}
        }
    };

    OnSingleClickListener BtnMeasListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v)
        {
        	int iMeasIndex = JFragScanSezPg5_Page.this.m_rListAdapter.getSelMeasIndex();
			// Measure needs the selected row to be the centred one. For example, select row 2,
			// press Center, then select row 3: Measure does nothing until Center is pressed again.
			if ((iMeasIndex!=-1) && (JFragScanSezPg5_Page.this.m_iItemCentrato==iMeasIndex))
			{
				double vDataReceived[] = new double[3];
				long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
				
				// On success this fills vDataReceived with the horizontal angle, vertical angle
				// and slope distance, in that order.
				if (NativeLibGmw6cmsa.CEStrumentiTop_SendModalGetDist(pStrumTop, 5000, 1, vDataReceived, false))
				{
					double dAngOriz = vDataReceived[0];
					double dAngVert = vDataReceived[1];
					double dDistIncl = vDataReceived[2];
					
					// Only a positive, non-missing distance updates the native measurement; the
					// row's star is then chosen by showItemList from the native confirm and valid
					// flags.
					if ((dDistIncl>0.0) && NativeLibMercurio.valNotMiss(dDistIncl))
					{
						// The native record is reached through the position at the same index as
						// the table row.
						long pPos = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(JFragScanSezPg5_Page.this.m_pSezData, iMeasIndex);
						long pMeas = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(pPos);
						NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(pMeas, true);
						NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(pMeas, dAngOriz);
						NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(pMeas, dAngVert);
						NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(pMeas, dDistIncl);
						
						JFragScanSezPg5_Page.this.showItemList(iMeasIndex, pMeas);
					}
				}
			}
        }
    };
	
    /**
     * True outside the onResume to onPause span, and also set on close; it is public and only
     * written here.
     */
    public boolean m_bFragPaused = true; 
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	m_bFragPaused = false;
    }
    
    @Override
    public void onPause() 
    {
    	m_bFragPaused = true;
    	super.onPause();
	}
    
    @Override
	protected void doOnClose() 
    {
    	// Marked paused first, then the sound player is released, because showMeasuredData plays
    	// through it.
    	m_bFragPaused = true;
    	
    	if (m_SoundPlayer!=null)
    		m_SoundPlayer.releaseSound();
    	
		super.doOnClose();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_scansez_pg5sheet_page, container, false);
        
        // Keeps the soft keyboard hidden while this page is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        m_txtName = (TextView)l_RetView.findViewById(R.id.acqtoposcansezpg5sheetpg_txtName);
        m_table = (TableFixHeaders)l_RetView.findViewById(R.id.acqtoposcansezpg5sheetpg_table);
        
        m_btnScan = (Button)l_RetView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnScan);
        m_btnCent = (Button)l_RetView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnCent);
        m_btnMeas = (Button)l_RetView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnMeas);
        m_btnDel = (Button)l_RetView.findViewById(R.id.acqtoposcansezpg5sheetpg_btnDel);

        m_btnScan.setOnClickListener(BtnScanListener);
        m_btnCent.setOnClickListener(BtnCentListener);
        m_btnMeas.setOnClickListener(BtnMeasListener);
        m_btnDel.setOnClickListener(BtnDelListener);

        // Header background colour, also used for the fixed checkbox column.
        m_iHeaderColor = getResources().getColor(R.color.custbtn_blue25);
        
        m_sHeaders = getResources().getStringArray(R.array.acqtoposcansezpg5sheetpage_tableHeaders);
        
        // The adapter must exist before any updatePage, startInitializePage or showMeasuredData
        // call, because all three use it.
        m_rListAdapter = new ListAdapter(getActivity());
        m_table.setAdapter(m_rListAdapter);
        
        // Plays the acquisition sound for confirmed points in showMeasuredData; doOnClose releases
        // it.
        m_SoundPlayer = new JSoundPlayer();
        return l_RetView;
    }
    
    /**
     * Must be called before the page is updated or scanned, because every native call in this
     * class uses these handles.
     */
    public void setVars(long a_pSezData, long a_pCalcSezioni, long a_pScanSezOpz)
    {
    	m_pSezData = a_pSezData;
    	m_pCalcSezioni = a_pCalcSezioni;
    	m_pScanSezOpz = a_pScanSezOpz;
    }
    
    /**
     * Runs the whole scan and returns true unless it was cancelled. It clears the cancel flag and
     * has the activity reset the page and disable the buttons. Then, for each position left, it
     * turns the instrument, measures, stores the result in the native measurement and reports the
     * row to show.
     */
    public boolean initializePage()
    {
    	setCancelTask(false);
    	notifyStartInitializePage();
    	notifySetBtnActivation(false);

		// Limit of consecutive unconfirmed measurements, read from the ini file, with a default of
		// 1000.
		int l_nMaxFail = NativeLibGdk1io.GetIntValueFromIni("OPZ_SCAN", "Fallimenti", 1000);
		
		double l_nHOffset, l_nVOffset;
		long l_pMisura;
		
		// Arrays used as out parameters for the native calls and reused on every loop pass.
		long vMeas[] = new long[1];
		double vOffset[] = new double[2];
		double vDataReceived[] = new double[3];
		long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		// AltraPosizDaFare returns false when no position is left. Otherwise it writes the target
		// horizontal and vertical angles into vOffset and the measurement handle into vMeas.
		while (!isCancelTask() && NativeLibGmw4uclc.CCalcSezioni_AltraPosizDaFare(m_pCalcSezioni, vOffset, vMeas))
		{
			l_nHOffset = vOffset[0];
			l_nVOffset = vOffset[1];
			l_pMisura = vMeas[0];
			
			// Checked before measuring, so when the limit is reached the position just fetched is
			// left as the native code gave it.
			if (failsExceedMaxNum(l_nMaxFail))
				break;
			
    		// The cancel check comes first, so a cancel seen here skips the instrument command.
    		// The else branch then records the target angles as a not-valid point before the loop
    		// ends.
    		if (!isCancelTask() && NativeLibGmw6cmsa.CEStrumentiTop_SendModalAbsRotAndDist(pStrumTop, l_nHOffset, l_nVOffset, vDataReceived))
    		{
    			// Ci sono entrambe le misure.
    			double dAngOriz = vDataReceived[0];
    			double dAngVert = vDataReceived[1];
    			double dDistIncl = vDataReceived[2];
    			
    			NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(l_pMisura, dAngOriz);
    			NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(l_pMisura, dAngVert);
    			NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(l_pMisura, dDistIncl);
    			// Valid only for a positive, non-missing distance; for example, a returned
    			// distance of 0.0 keeps the angles but marks the point not valid.
    			NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(l_pMisura, ((dDistIncl>0.0) && NativeLibMercurio.valNotMiss(dDistIncl)));
    		}
    		else
			{
				// C'e' solo l'angolo: la distanza e' nulla e la misura e' non valida.
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetOriz(l_pMisura, l_nHOffset);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetVert(l_pMisura, l_nVOffset);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetDist(l_pMisura, 0.0);
				NativeLibGmw4uclc.CPosizDaFare_Meas_SetValid(l_pMisura, false);
			}

			// Asks the native calculator which table row this measurement belongs to;
			// showMeasuredData pads the table up to that row if needed.
			int iPosMis = NativeLibGmw4uclc.CCalcSezioni_PosizMisurata(m_pCalcSezioni, l_pMisura);
    		notifyShowMeasuredData(iPosMis, l_pMisura);
		}
		
    	// Runs even after a cancel or the failure limit, so the buttons come back and the table is
    	// rebuilt from the native data.
    	notifySetBtnActivation(true);
    	notifyUpdatePage();
		return !isCancelTask();
    }
    
    /**
     * Returns true when the last a_nMaxFail or more measurements are all unconfirmed. It counts
     * only once the vector holds at least that many items, walking back from the end and stopping
     * at the first confirmed one. With limit 3, items confirmed, fail, fail, fail count 3 and the
     * scan stops; fail, fail, confirmed, fail count only 1.
     */
    private boolean failsExceedMaxNum(int a_nMaxFail)
    {
    	boolean res = false;
    	int nuMeasItems = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(m_pSezData);
    	if (nuMeasItems>=a_nMaxFail)
		{
			// Verifico che non ci siano solo fallimenti.
			int l_nuFails = 0;
			for (int i=nuMeasItems-1; i>=0; i--)
			{
				long pPos = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(m_pSezData, i);
				long pMeas = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(pPos);
				if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(pMeas))
					break;
				l_nuFails++;
			}
			
			if (l_nuFails>=a_nMaxFail)
			{
				res = true;
			}
		}
    	return res;
    }
    
    /**
     * Called when a scan starts: refreshes the title and empties the table, leaving the native
     * data as it is.
     */
    public void startInitializePage()
    {
    	changePageName();
    	
    	m_rListAdapter.clearItems();
    }

    /**
     * Rebuilds the table from the native vector, one row per position in index order, so row i
     * always shows measurement i.
     */
    public void updatePage()
    {
		if (m_pSezData!=0)
		{
			changePageName();
			
			m_rListAdapter.clearItems();
			
			for (int i=0; i<NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(m_pSezData); i++)
			{
				long pPos = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetPosiz(m_pSezData, i);
				long pMeas = NativeLibGmw4uclc.CPosizDaFare_GetPointerToMisura(pPos);
				m_rListAdapter.addItem();
				showItemList(i, pMeas);
			}
		}
    }
    
    /**
     * Shows one measurement at row a_item. If the table already has at least as many rows as the
     * native vector, it pads empty rows up to a_item and writes only that row; otherwise it
     * rebuilds the whole table. For example, with 3 rows and 3 native items, a_item 2 is written
     * in place; with 3 rows and 4 items the table is rebuilt.
     */
    public void showMeasuredData(int a_item, long a_pMisura)
    {
    	if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(a_pMisura))
    	{
    		//Se e' una misura confermata allora faccio play.
    		m_SoundPlayer.playAAcqPtSound();
    	}
    	
    	//Numero di misure nell'oggetto dati.
    	int nuMeasItems = NativeLibGmw4uclc.CPosizDaFare_SectData_Vect_GetSize(m_pSezData);
    	
    	//Queste sono le misure nella list corrente, svuotata da updatePage.
    	int nuListItems = m_rListAdapter.getRowCount();
    	
    	//Se la lista non e' inferiore ai dati e' il quick-update.
    	if(nuListItems >= nuMeasItems) {
        	// Passo a_item dopo aver controllato prima se le righe
        	// in lista sono consistenti.
            while (a_item>=m_rListAdapter.getRowCount())
        	{
        		// Aggiungo una riga.
        		m_rListAdapter.addItem();
        	}
    		showItemList(a_item, a_pMisura);
        	
    	} else {
    		// The rebuild also shows a_item, because updatePage fills every row from the native
    		// data.
    		updatePage(); //RESETTA TUTTO.
    	}
    }
    
    /**
     * The row must already exist, since ArrayList.get throws otherwise. The distance is written
     * only for a valid measurement, otherwise the cell is empty. For the star, confirmed wins over
     * valid, and anything else is red.
     */
    private void showItemList(int a_item, long a_pMisura)
    {
    	double dValue;
    	String sOut;

    	dValue = NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(a_pMisura);
    	// Center parses these angle texts back, so they must stay in a form Double.parseDouble
    	// accepts.
    	sOut = NativeLibMercurio.stringDaDouble(dValue, 0, 4);
    	m_rListAdapter.setItemText(a_item, COL_ANGO, sOut);
    	
    	dValue = NativeLibGmw4uclc.CPosizDaFare_Meas_GetVert(a_pMisura);
    	sOut = NativeLibMercurio.stringDaDouble(dValue, 0, 4);
    	m_rListAdapter.setItemText(a_item, COL_ANGV, sOut);

    	if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(a_pMisura))
    	{
			dValue = NativeLibGmw4uclc.CPosizDaFare_Meas_GetDist(a_pMisura);
			sOut = NativeLibMercurio.stringDaDouble(dValue, 0, 3);
		}
		else
		{
			sOut = "";
		}
    	m_rListAdapter.setItemText(a_item, COL_DISTINC, sOut);

    	int iImage = IMAGE_NONE;
    	if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsConfirm(a_pMisura))
    		iImage = IMAGE_GOOD_MIS;
    	else if (NativeLibGmw4uclc.CPosizDaFare_Meas_IsValid(a_pMisura))
    		iImage = IMAGE_NOTGOOD_MIS;
    	else
    		iImage = IMAGE_BAD_MIS;
    	m_rListAdapter.setItemImage(a_item, iImage);
    }
    
    /**
     * Sets the title from the section distance. A distance of 0 gives the main label. Otherwise
     * the label is one of two chosen by the sign of the distance, with the pair picked by the
     * option's direction type, followed by the section number.
     */
    private void changePageName()
    {
		if (m_pSezData!=0)
		{
			double dDist = NativeLibGmw4uclc.CPosizDaFare_SectData_GetDist(m_pSezData);
	    	String sLabel;
	    	
	    	if (dDist==0.0)
	    	{
	    		sLabel = getResources().getString(R.string.acqtoposcansezpg5sheetpg_labPrinc);
			}
			else
			{
				if (NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(m_pScanSezOpz)==0)
				{
					sLabel = getResources().getString((dDist>0.0)?R.string.acqtoposcansezpg5sheetpg_labSup : R.string.acqtoposcansezpg5sheetpg_labInf);
				}
				else
				{
					sLabel = getResources().getString((dDist>0.0)?R.string.acqtoposcansezpg5sheetpg_labDes : R.string.acqtoposcansezpg5sheetpg_labSin);
				}
					
				int iSection = NativeLibGmw4uclc.CPosizDaFare_SectData_GetSection(m_pSezData);
				// For a negative distance the number is lowered by GetNSezA; for example, section
				// 7 with GetNSezA 5 shows 2.
				if (dDist<0.0)
					iSection -= NativeLibGmw4uclc.CScanSezOption_GetNSezA(m_pScanSezOpz);
				sLabel += " " + iSection;
			}
			
			m_txtName.setText(sLabel);
		}
    }
    
    /**
     * Active means the scan is over: the row buttons are enabled and the scan button is disabled
     * with its finished label. Inactive means a scan is running: only the scan button is enabled,
     * showing the label it has while it acts as cancel.
     */
    public void setBtnActivation(boolean a_bActive)
    {
    	m_btnMeas.setEnabled(a_bActive);
    	m_btnDel.setEnabled(a_bActive);
    	m_btnCent.setEnabled(a_bActive);

    	if (a_bActive)
    	{
    		m_btnScan.setText(R.string.acqtoposcansezpg5sheetpg_btnMemSez);
    		m_btnScan.setEnabled(false);
    	}
    	else
    	{
    		m_btnScan.setText(R.string.acqtoposcansezpg5sheetpg_btnMemEnd);
    		m_btnScan.setEnabled(true);
    	}
    }
    
    /**
     * The cancel flag lives in the activity, so the scan loop and the cancel dialog share one
     * value.
     */
    private boolean isCancelTask()
    {
    	return ((JDlgScanSez_Pg5_Sheet)getActivity()).isCancelTask();
    }

    private void setCancelTask(boolean a_bCancel)
    {
    	((JDlgScanSez_Pg5_Sheet)getActivity()).setCancelTask(a_bCancel);
    }
    
    /**
     * These calls forward to the activity, which decides how the page changes; the scan loop uses
     * them rather than touching views itself.
     */
    private void notifyShowMeasuredData(int a_iPosMis, long a_pMisura)
    {
    	((JDlgScanSez_Pg5_Sheet)getActivity()).notifyShowMeasuredData(a_iPosMis, a_pMisura);
    }
    
    private void notifySetBtnActivation(boolean a_bActive)
    {
    	((JDlgScanSez_Pg5_Sheet)getActivity()).notifySetBtnActivation(a_bActive);
    }
    
    private void notifyUpdatePage()
    {
    	((JDlgScanSez_Pg5_Sheet)getActivity()).notifyUpdatePage();
    }
    
    private void notifyStartInitializePage()
    {
    	((JDlgScanSez_Pg5_Sheet)getActivity()).notifyStartInitializePage();
    }
    
    /**
     * Sets the cancel flag only on OK; the loop in initializePage stops at its next isCancelTask
     * check.
     */
    private void cancScan()
    {
		AlertDialog.Builder rDlgAlert = new AlertDialog.Builder(getActivity());
        rDlgAlert.setTitle(R.string.ToastMsg_Warning_Tit);
        rDlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
        rDlgAlert.setMessage(R.string.ToastCancelScan_Msg);
        rDlgAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	JFragScanSezPg5_Page.this.setCancelTask(true);
            }
        });
        rDlgAlert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog l_Dialog = rDlgAlert.create();
        l_Dialog.show();
    }

    /**
     * Table model for TableFixHeaders: row -1 is the header, column -1 the fixed checkbox column,
     * column 0 the status star and columns 1 to 3 the texts. One Item holds each row, and at most
     * one row is selected at a time.
     */
    public class ListAdapter extends BaseTableAdapter
	{
		public ListAdapter(Activity a_rParent)
	    {
			m_myData = new ArrayList<Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
	    }
		
		/**
		 * Same as the other constructor; the bundle is not read.
		 */
		public ListAdapter(Activity a_rParent, Bundle savedInstanceState)
	    {
			m_myData = new ArrayList<Item>();
			density = a_rParent.getResources().getDisplayMetrics().density;
	    }
		
		/**
		 * Appends an empty row, which the caller then fills with showItemList.
		 */
		public void addItem()
		{
			Item rItem = new Item();
			m_myData.add(rItem);
			notifyDataSetChanged();
		}

		public void setItemText(int a_iIndex, int a_iCol, String a_sText)
		{
			Item rItem = m_myData.get(a_iIndex);
			switch (a_iCol)
			{
				case COL_ANGO:  rItem.m_sAngO     = a_sText;        break;
				case COL_ANGV:  rItem.m_sAngV     = a_sText;        break;
				case COL_DISTINC:  rItem.m_sDistInc = a_sText;        break;
				default:
					break;
			}
			notifyDataSetChanged();
		}

		public void setItemImage(int a_iIndex, int a_iImage)
		{
			Item rItem = m_myData.get(a_iIndex);
			rItem.m_iImage = a_iImage;
			notifyDataSetChanged();
		}

		public void delItem(int a_iIndex)
		{
			if (m_iSelIndex==a_iIndex)
				m_iSelIndex=-1;

			m_myData.remove(a_iIndex);
			notifyDataSetChanged();
		}

		public void clearItems()
		{
			m_iSelIndex = -1;
			m_myData.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns the first row whose checkbox flag is set, or -1: when nothing is found the loop
		 * ends with i equal to the size, so 3 unselected rows give -1.
		 */
		public int getSelMeasIndex()
		{
			int i;
			for (i=0; i<m_myData.size(); i++)
			{
				Item rItem = m_myData.get(i);
				if (rItem.m_bSelected)
					break;
			}
			
			if (i==m_myData.size())
				i = -1;
			
			return i;
		}
		
		/**
		 * Double.parseDouble throws NumberFormatException on empty or non-numeric text, so the row
		 * needs its angle written first.
		 */
		public double getAngOriz(int a_iIndex)
    	{
			Item rItem = m_myData.get(a_iIndex);
			double dAngOriz = Double.parseDouble(rItem.m_sAngO);
			return dAngOriz;
    	}
    	
    	public double getAngVert(int a_iIndex)
    	{
    		Item rItem = m_myData.get(a_iIndex);
			double dAngVert = Double.parseDouble(rItem.m_sAngV);
			return dAngVert;
    	}
		
		public void onSaveInstanceState(Bundle savedInstanceState)
	    {
	    }
		
		@Override
		public int getRowCount() {
			return m_myData.size();
		}

		@Override
		public int getColumnCount() {
			// Four data columns: the star plus three texts; the fixed column -1 comes on top of
			// these.
			return 4;
		}

		/**
		 * The view type picks the builder: fixed column, header, star cell, or one of the three
		 * text columns.
		 */
		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			final View view;
			switch (getItemViewType(row, column))
			{
				case 0:
					view = getFixCol(row, column, convertView, parent);
					break;

				case 1:
					view = getHeader(row, column, convertView, parent);
					break;

				case 2:
					view = getImageCell(row, column, convertView, parent);
					break;

				case 3:
				case 4:
				case 5:
					view = getTextCell(row, column, convertView, parent);
					break;

				default:
					throw new RuntimeException("row: " + row + " col: " + column);
			}
			return view;
		}

		@Override
		public int getWidth(int column) {
			// Shifted by one because the fixed column is -1: column -1 uses widths[0], column 0
			// the star width, and columns 1 to 3 use 150, all scaled by the display density.
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) {
			final int height;
			// The header row is 35 and data rows are 45, before scaling by density.
			if (row == -1)
				height=35;
			else
				height=45;
			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Column -1 gives 0 and row -1 gives 1; otherwise the type is column + 2, so columns 0
			// to 3 give 2 to 5, six types in all.
			return (column == -1)
					? 0
					: (row == -1) ? 1 : column + 2;
		}

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		private View getFixCol(int row, int column, View view, ViewGroup parent) {


			// Only for new views: the corner cell at row -1 gets a plain View, and data rows get a
			// CheckBox wired to the shared selection listener.
			if(view == null) {
				if(row!=-1)
					view = new CheckBox(parent.getContext());
				else
					view = new View(parent.getContext());
				view.setBackgroundColor(m_iHeaderColor);
				if(row!=-1) {
					((CheckBox)view).setOnCheckedChangeListener(OnSelCheckedChangeListener);
					((TextView)view).setTextIsSelectable(false);
					((TextView)view).setGravity(Gravity.CENTER);
					((TextView)view).setTextColor(getResources().getColor(android.R.color.white));
				}
			}

			if(row!=-1) {
				final CheckBox l_MyCheck = ((CheckBox) view);
				final Item l_CurrItem = m_myData.get(row);

				l_MyCheck.setText(String.valueOf(row + 1));

				// The tag carries the row index for the listener and is set again on every bind,
				// because views are reused for other rows.
				l_MyCheck.setTag(row);

				// Setting the state here also runs the listener, which ignores the call because
				// the box is not being pressed.
				l_MyCheck.setChecked(l_CurrItem.m_bSelected);
			}

			return view;
		}
		
		/**
		 * m_sHeaders is indexed by data columns 0 to 3, so the header array needs at least four
		 * entries.
		 */
		private View getHeader(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_iHeaderColor);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(getResources().getColor(android.R.color.white));
			}
			((TextView) convertView).setText(m_sHeaders[column]);
			return convertView;
		}

		private View getTextCell(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView) convertView).setGravity(Gravity.CENTER);
			}
			if (row>=0 && row<m_myData.size()) {
				Item rCurrItem = m_myData.get(row);
				final TextView myTextCell = (TextView) convertView;

				if (myTextCell != null) {
					String sDataText = "";
					// Column 0 never reaches this switch, because it is the image cell.
					switch (column) {
						case 1:
							sDataText = rCurrItem.m_sAngO;
							break;
						case 2:
							sDataText = rCurrItem.m_sAngV;
							break;
						case 3:
							sDataText = rCurrItem.m_sDistInc;
							break;
					}
					((TextView) convertView).setText(sDataText);
				}
			}
			return convertView;
		}

		private View getImageCell(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(parent.getContext());
			}

			if (row>=0 && row<m_myData.size()) {
				Item rCurrItem = m_myData.get(row);
				final ImageView myImageCell = (ImageView) convertView;

				if (myImageCell != null) {
					// IMAGE_NONE and any unknown code clear the image, since a reused view may
					// still hold another row's star.
					int iImageId = -1;
					switch (rCurrItem.m_iImage)
					{
						case IMAGE_BAD_MIS:
							iImageId = R.drawable.ltm_star_red;
							break;
						case IMAGE_NOTGOOD_MIS:
							iImageId = R.drawable.ltm_star_yellow;
							break;
						case IMAGE_GOOD_MIS:
							iImageId = R.drawable.ltm_star_green;
							break;
					}

					if (iImageId != -1) {
						((ImageView) convertView).setImageResource(iImageId);
					} else {
						((ImageView) convertView).setImageDrawable(null);
					}
				}
			}
			return convertView;
		}

		/**
		 * Widths for columns -1 to 3, scaled by density in getWidth.
		 */
		private final int[] widths = new int[]
		{
			60, 60, 150, 150, 150
		};

		private final float density;

		private ArrayList<Item> m_myData = new ArrayList<Item>();

    	/**
    	 * Index of the selected row, or -1, kept alongside each Item's m_bSelected flag.
    	 */
    	int m_iSelIndex = -1;

    	CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener= new CompoundButton.OnCheckedChangeListener()
    	{
    		@Override
    	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    	    {
				// Only user presses count; setChecked calls made while binding views also reach
				// this listener and are ignored.
				if (buttonView.isPressed())
				{
					int iNewIndex = (Integer)buttonView.getTag();
					if (isChecked)
					{
						// Solo uno selezionato alla volta.
						if (m_iSelIndex!=-1)
    					{
    						// The previous row is cleared and the table refreshed so its box
    						// redraws unchecked.
    						m_myData.get(m_iSelIndex).m_bSelected = false;
    						notifyDataSetChanged();
    					}
    					m_iSelIndex = iNewIndex;
					}
					else
					{
						m_iSelIndex = -1;
					}
    				
    				// Setto lo stato della griglia.
					m_myData.get(iNewIndex).m_bSelected = isChecked;
				}
    	    }
    	};
		
		/**
		 * Display state of one row; it starts with empty texts, no image and not selected.
		 */
		public class Item
		{
			private Item() {
				m_sDistInc  = "";
				m_sAngV     = "";
				m_sAngO     = "";
				m_iImage     = IMAGE_NONE;
				m_bSelected = false;
			}

			public String m_sDistInc;
			public String m_sAngV;
			public String m_sAngO;
			public int    m_iImage;
			public boolean m_bSelected;
		}
	}
}
