package lannebex.mercurio.toporientation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgSelPun extends ActionBarActivity implements
		SelectionListener {
	
	protected TableFixHeaders table;
	protected String selRow[];
	protected int highlightColor;
	GroupedListController treePntInfo;
    Button m_oBtnNext;
    long m_pSta;
    int m_iOriType;
	
    
	// listener del bottone che imposta il punto selezionato
	ThrottledClickListener btnClickSetPun =
			new ThrottledClickListener(){	
		@Override
		public void onThrottledClick(View v){
			// The result is returned only when a row is marked. Otherwise the check shows an error
			// toast and the activity stays open.
			if (checkPointSelected())
				returnSelectedPoint();				
		}
	};
	
	
    // adapter della TableFixHeaders
	public class RowAdapter extends BaseTableAdapter {

		// dati di una riga
		private class TPnt{
			/**
			 * Fixed order: code, north, east, height. lpPnt is the native point handle returned
			 * with the result.
			 */
			private final String[] row;
			private long lpPnt;
			private boolean bChecked;

			private TPnt(String cod,String nord,String est,
					      String quota, long pnt) {
				row = new String[4];
				row[0] = cod;
				row[1] = nord;
				row[2] = est;
				row[3] = quota;
				lpPnt = pnt;
				bChecked = false;
			}
		}

		/**
		 * Widths in dp, one entry per column from -1 to 3.
		 */
		private final int[] mWidth = { 40, 120, 120, 120, 120 };
		public final float m_fDensity;
		private ArrayList<TPnt> mData;
		private int m_sIdxMark = -1;
		private boolean m_bInvColEN = false;

		public RowAdapter(Context context) {
			m_fDensity = context.getResources().getDisplayMetrics().density;
			mData = new ArrayList<TPnt>();
			// A temporary unit-system object is filled with the current settings and deleted after
			// the mode is read.
			long lpSysMis=NativeLibGdk0lang.MeasUnitSystem_New();
			NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(lpSysMis);
			int iCoordDisplayMode=NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(lpSysMis);
			// The display mode is read once, when the adapter is built. When it is east-north,
			// columns 1 and 2 are shown swapped in both the headers and the cells.
			m_bInvColEN=
					iCoordDisplayMode==NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
			NativeLibGdk0lang.MeasUnitSystem_Delete(lpSysMis);
		}

		@Override
		public int getRowCount() {
			return mData.size();
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int row, int column) {
			// Cell types: -1 is the checkbox column, 0 the top-left corner, 1 the header row, 2
			// the data cells.
			int iVt;
			if (column == -1){
				// sono ai titoli : verticale
				if (row ==-1)
					iVt=0;//celle vuote super sinistra 
				else
					iVt=-1;//sono nelle select row
			}
			else{
				// sono nelle orizzontali
				if (row ==-1)
					iVt=1; //sono nella prima orizz
				else
					iVt=2; //sono nel resto
			}
			return iVt;
		}

		@Override
		public View getView(int row, int column, View convertView,
				ViewGroup parent) {
			View theView=null;
			switch (getItemViewType(row, column)) {
				case -1: // celle di selezione a sinistra
					theView = createCheckCell(row, column, convertView, parent);
					break;
				case 0: // celle vuote,al sinistra
					theView = createEmptyCell(row, column, convertView, parent);
					break;
				case 1: // celle orizzontali in alto lettere orizzontali
					theView=createLabelCell( row, column, convertView, parent);
					break;
				case 2: // numeri orizzontali al centro
					theView = createTextCell(row, column, convertView, parent);
					break;
				default:
					throw new RuntimeException("wtf?");
			}
			return theView;
		}

		private View createCheckCell(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = new CheckBox(parent.getContext());
				CheckBox headerText = (CheckBox) view;
				headerText.setGravity(Gravity.CENTER);
				headerText.setBackgroundColor(Color.WHITE);
				headerText.setTag(row);
				headerText.setChecked(this.isChecked(row));
				headerText.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						
						// The row index comes from the tag that is set each time the cell is bound.
						int iCurrRow=(Integer)v.getTag();
						RowAdapter oAdApt=RowAdapter.this;
						oAdApt.setChecked(iCurrRow, ((CheckBox)v).isChecked());
						// All rows are redrawn so the box that lost its mark shows unchecked.
						oAdApt.refreshRows();
					}
				});
			}
			view.setTag(row);
			((CheckBox) view).setChecked(this.isChecked(row));
			return view;
		}

		private View createTextCell(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = new TextView(parent.getContext());
				TextView txtCell=(TextView) view;
				txtCell.setBackgroundColor(Color.WHITE);
				txtCell.setTextAppearance(JDlgSelPun.this,
						android.R.style.TextAppearance_Medium);
				txtCell.setGravity(Gravity.CENTER);
				txtCell.setTextColor(Color.BLACK);
			}
			TextView headerText = (TextView) view;
			if (headerText != null) {
				// Text is set on every call, including recycled views. Styling is applied only
				// when the view is created.
				headerText.setText(this.getCellText(row, column));
			}
			return view;
		}

		private View createEmptyCell(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(highlightColor);
				TextView headerText = (TextView) view;
				headerText.setTextAppearance(JDlgSelPun.this,
						android.R.style.TextAppearance_Large);
				headerText.setTypeface(null, Typeface.BOLD);
				headerText.setTextIsSelectable(false);
				headerText.setGravity(Gravity.CENTER);
				headerText.setText(JDlgSelPun.this.getResources().getText(R.string.GenEmpty));
				headerText.setTextColor(Color.WHITE);
			}
			return view;
		}

		private View createLabelCell(int row, int column, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(highlightColor);
				TextView headerText = (TextView) view;
				headerText.setTextAppearance(JDlgSelPun.this,
						android.R.style.TextAppearance_Medium);
				headerText.setTypeface(null, Typeface.BOLD);
				headerText.setTextIsSelectable(false);
				headerText.setGravity(Gravity.CENTER);
				headerText.setTextColor(Color.WHITE);
			}

			if (column >= 0){
				// Headers swap the same way as getCellText, so titles stay over their values.
				// selRow needs at least four entries.
				if (column==1 && m_bInvColEN)
					((TextView) view).setText(selRow[column+1]);
				else if (column==2 && m_bInvColEN)
					((TextView) view).setText(selRow[column-1]);
				else
				  ((TextView) view).setText(selRow[column]);
			}
			return view;
		}

		@Override
		public int getHeight(int row) {
			// The header row is 35 dp and data rows are 45 dp. At density 1.5 they round to 53 px
			// and 68 px.
			return Math.round((row == -1 ? 35 : 45) * m_fDensity);
		}

		@Override
		public int getWidth(int column) {
			// Column -1 is the checkbox column, so widths are offset by one and the five entries
			// cover columns -1..3. Example: column 0 gives 120 dp, and at density 2.0 that is 240
			// px.
			return Math.round(mWidth[column + 1] * m_fDensity);
		}

		public void addRow(String col1, String col2, String col3,
				String col4, long pPnt) {
			mData.add(new TPnt(col1, col2, col3, col4, pPnt));
		}

		public void clearRows() {
			mData.clear();
			m_sIdxMark = -1;
		}

		public String getCellText(int row, int column) {
			// The header row (-1) and the checkbox column (-1) fall outside the data and get "".
			if (row < 0 || row >= mData.size() || column < 0 || column >= getColumnCount()){
				return "";
			}
			TPnt curr = mData.get(row);
			// Storage order stays cod, nord, est, quota. Only the displayed column is swapped.
			if (column==1 && m_bInvColEN)
				return curr.row[column+1];
			else if (column==2 && m_bInvColEN)
				return curr.row[column-1];
			else
			  return curr.row[column];
		}

		public long getPnt(int row) {
			// 0 stands for "no point". returnSelectedPoint treats it as nothing selected.
			if (row < 0 || row >= mData.size()) {
				return 0;
			} else {
				TPnt curr = mData.get(row);
				return curr.lpPnt;
			}
		}

		public boolean isChecked(int row) {
			if (row < 0 || row >= mData.size()) {
				return false;
			} else {
				TPnt curr = mData.get(row);
				return curr.bChecked;
			}
		}

		public int getSelectedIndex() {
			return m_sIdxMark;
		}

		public void setChecked(int column, boolean checked) {
			// An out-of-range row changes nothing. onCreate relies on this when it passes -1 on a
			// fresh start.
			if (column < 0 || column >= mData.size()){
				return;
			}
			
			// Only one row is marked at a time: the previous mark is cleared before the new one is
			// set. The index parameter is a row, despite its name. The index is recorded even when
			// checked is false.
			if (m_sIdxMark>=0){
				TPnt curr = mData.get(m_sIdxMark);
				curr.bChecked=false;
			}			
			
			mData.get(column).bChecked = checked;
			m_sIdxMark = column;
		}

		@Override
		public int getColumnCount() {
			return 4;
		}

		public void refreshRows() {
			notifyDataSetChanged();
		}

		
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lto_activity_mercurio_selpun);
        String sTitle= getIntent().getStringExtra("sTitle");
    	if (!sTitle.isEmpty())
    		 this.setTitle(sTitle);
        table = (TableFixHeaders) findViewById(R.id.selpun_tablePnt);
        // risorse necessarie
        highlightColor=getResources().getColor(
				lannebex.mercurio.main.R.color.custbtn_blue25);
        selRow = getResources().getStringArray(R.array.selpun_tablePnt);
        RowAdapter adapter = new RowAdapter(this);
        table.setAdapter(adapter);
        // creazione del "TreePntInfo"
        MercurioExpandableListView treeView =
                (MercurioExpandableListView) findViewById(R.id.selpun_list);        
        treePntInfo = new GroupedListController();
        treePntInfo.attach(this, treeView, this, savedInstanceState);
        m_oBtnNext=(Button) findViewById(R.id.selpun_btnNext);        
        // listener del "Next"
        m_oBtnNext.setOnClickListener(btnClickSetPun);
        //ricavo la stazione dall'Intent
        int iParentSel=-1;
        // Tree and list state must be known before the tree is filled, because the fill methods
        // use itemData and subItemData to pick the default entry.
        if (savedInstanceState == null){
        	// app non riciclata
        	m_pSta = getIntent().getLongExtra("pSta", 0);
        	// Any type other than 5 fills the tree with processed stations. Type 5 fills it for a
        	// duplicated station.
        	m_iOriType = getIntent().getIntExtra("iOriType", 4);
        } else {
        	// applicazione riciclata
        	itemData = savedInstanceState.getLong("iItemData");
            subItemData = savedInstanceState.getLong("iSubItemData");
            iParentSel=savedInstanceState.getInt("iPntSel");
            m_pSta =savedInstanceState.getLong("pSta");
            m_iOriType = savedInstanceState.getInt("iOriType");
        }        
        //riempio a seconda della modalita'

        if (m_iOriType==5)
        	//stazione duplicata
        	fillDuplicateStationTree();
        else
        	//stazioni elaborate
        	fillStationTree();
        //riempio la lista dei punti
        fillPointTable();
        //segno come prescelto chi e' da impostare
        adapter.setChecked(iParentSel, true);
    }
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	      savedInstanceState.putLong("iItemData", itemData);
	      savedInstanceState.putLong("iSubItemData", subItemData);
	      // The saved mark is a row position. It is reapplied after the table is rebuilt in
	      // onCreate, so it matches only if the rows come back in the same order.
	      int iParentSel=((RowAdapter)table.getAdapter()).getSelectedIndex();
	      savedInstanceState.putInt("iPntSel", iParentSel);
	      savedInstanceState.putLong("pSta", m_pSta);
	      savedInstanceState.putInt("iOriType", m_iOriType);  
		super.onSaveInstanceState(savedInstanceState);
	}
	
	// riempie l'albero per l'orientamento su stazione duplicata
	private void fillDuplicateStationTree() {
		long lpLbc, lpJob, lpPunto, lpGrp, lpGrpGps;
		String sStaAtt = "";
		String sStaCom = "";
		
		// recupero Stringhe per separare la visualizzazione
		String Stringhe[] = this.getResources().getStringArray(R.array.selpun_treeItemOneStaz);
		// Each group starts with a header entry: empty label, pointer 0, not selectable. Children
		// for the same group text follow. In this method a subItemData of 0 means the header of
		// group itemData was the saved choice.
		treePntInfo.addGroupEntry(Stringhe[0], 0, "", 0, false);
		// gruppo da selezionare
		int iSubDfl = ((itemData == 0) && (subItemData == 0)) ? 0 : -1;
		lpLbc=NativeLibGmw8flce.GetLibCmp();
		// recupero le stazioni
		int iNoCez, iNoStz;
        int iJobIt, iStzIt;
		int iPrefSubSt=-1;// qual'e' l'indice della preferita
		int iNoAdd=0;// voci aggiunte al gruppo corrente
		// cerco le stazioni con lo stesso nome della stazione attuale
		// e con riferimento valido
        iNoCez=NativeLibGmw3dtlc.LibCmp_GetJobArSize(lpLbc);
		for (iJobIt=0;iJobIt<iNoCez; iJobIt++){
            lpJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(lpLbc, iJobIt);
            if (NativeLibGmw3dtlc.Job_IsCdElabValid(lpJob)){
                iNoStz=NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(lpLbc, lpJob) ;
				for (iStzIt=0;iStzIt<iNoStz; iStzIt++){
                    //recupero il puntatore alla stazione
                    lpPunto = NativeLibGmw3dtlc.LibCmp_GetStaAt(lpLbc, lpJob, iStzIt);
                    // Names are compared exactly and case-sensitively. This loop takes the
                    // same-name stations and the next loop takes the rest. Each station with valid
                    // XY other than m_pSta therefore lands in exactly one of the two groups.
                    sStaCom = NativeLibGmw3dtlc.Sta_GetNome(lpPunto);
                    sStaAtt=NativeLibGmw3dtlc.Sta_GetNome(m_pSta);
				    //controllo se ha un rif valido e che non sia la stazione attuale
                    if (m_pSta != lpPunto && sStaCom.compareTo(sStaAtt) == 0 && 
				            NativeLibGmw3dtlc.Sta_EstValidoXY(lpPunto)){
                        treePntInfo.addGroupEntry(Stringhe[0], 0, sStaCom, lpPunto, true);
                        iNoAdd++;
				        // e' stata preventivamente prescelta?
                        if ((itemData == 0) && (subItemData == lpPunto)) {
                            iPrefSubSt = iNoAdd - 1;
				            iSubDfl = 0;
				        }
				    }
				}
			}
		}
		
		// stazioni con nome diverso
		treePntInfo.addGroupEntry(Stringhe[1], 1, "", 0, false);
		iNoAdd=0;
		// e' l'header preso di default?
        if ((itemData == 1) && (subItemData == 0)) {
		    iSubDfl = 1;
		}
		for (iJobIt=0;iJobIt<iNoCez; iJobIt++){
            lpJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(lpLbc, iJobIt);
            if (NativeLibGmw3dtlc.Job_IsCdElabValid(lpJob)){
                iNoStz=NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(lpLbc, lpJob) ;
				for (iStzIt=0;iStzIt<iNoStz; iStzIt++){
					//recupero il puntatore alla stazione
                    lpPunto = NativeLibGmw3dtlc.LibCmp_GetStaAt(lpLbc, lpJob, iStzIt);
                    sStaCom = NativeLibGmw3dtlc.Sta_GetNome(lpPunto);
                    sStaAtt=NativeLibGmw3dtlc.Sta_GetNome(m_pSta);
				    //controllo se ha un rif valido e che non sia la stazione attuale (o con lo stesso nome)
                    if (m_pSta != lpPunto && sStaCom.compareTo(sStaAtt) != 0 && 
				            NativeLibGmw3dtlc.Sta_EstValidoXY(lpPunto)){
                        treePntInfo.addGroupEntry(Stringhe[1], 1, sStaCom, lpPunto, true);
                        iNoAdd++;
				        // e' stata preventivamente prescelta?
                        if ((itemData == 1) && (subItemData == lpPunto)) {
                            iPrefSubSt = iNoAdd - 1;
				            iSubDfl = 1;
				        }
				    }
				}	
			}
		} 
		
		// gruppi GPS
		treePntInfo.addGroupEntry(Stringhe[2], 2, "", 0, false);
		// e' l'header preso di default?
		if ((itemData == 2) && (subItemData == 0)) {
		    iSubDfl = 2;
		}
		//creo i gruppi di punti
        lpLbc= NativeLibGmw8flce.GetLibGps();
        iNoCez=NativeLibGmw3dtgp.LibGps_GetGrpArSize(lpLbc);
        iNoAdd=0;
       
        for (iStzIt=0;iStzIt < iNoCez; iStzIt++){
            lpGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(lpLbc, iStzIt);
            if (NativeLibGmw3dtgp.GrpGps_IsCdElabValid(lpGrpGps)){
                sStaAtt = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(lpGrpGps);
                treePntInfo.addGroupEntry(Stringhe[2], 2, sStaAtt, lpGrpGps, true);
                iNoAdd++;
                // e' stata preventivamente prescelta?
                if ((itemData == 2) && (subItemData == lpGrpGps)) {
                    iPrefSubSt = iNoAdd - 1;
                    iSubDfl = 2;
                }
            }
        }

        // Punti topografici			
		treePntInfo.addGroupEntry(Stringhe[3], 3, "", 0, false);
		// e' l'header preso di default?
		if ((itemData == 3) && (subItemData == 0)) {
		    iSubDfl = 3;
		}
		//itero sui raggruppamenti
        lpLbc= NativeLibGmw8flce.GetLibPnt();
        iNoCez=NativeLibGmw3dtpn.LibPnt_GetNoGrps(lpLbc);        
        for (iStzIt=0; iStzIt< iNoCez; iStzIt++){
            lpGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(lpLbc, iStzIt);            
            sStaAtt = NativeLibGmw3dtpn.GrpPnt_GetNome(lpGrp);
			//carico i vari raggruppamenti
            treePntInfo.addGroupEntry(Stringhe[3], 3, sStaAtt, lpGrp , true);
			// e' stata preventivamente prescelta?
            if ((itemData == 3) && (subItemData == lpGrp)) {
                iPrefSubSt = iStzIt;
			    iSubDfl = 3;
			}
		}

		// Punti memorizzati, ultima lista
		treePntInfo.addGroupEntry(Stringhe[4], 4, "", 0, false);
		// e' l'header preso di default?
		if ((itemData == 4) && (subItemData == 0)) {
		    iSubDfl = 4;
		}
		
		treePntInfo.expandAll();
		
		// oggetto select raggruppamento prescelto
		if ((iSubDfl == -1) && (iPrefSubSt == -1)) {
			// preferiti inesistenti
			treePntInfo.selectChild(4, -1);
			// Nothing was preselected, so selection falls back to group 4 with no child.
			// subItemData -1 is exactly what eListOriMode needs to list orientations.
			itemData = 4;
			subItemData = -1;
		} else {
			// preferiti esistenti
			treePntInfo.selectChild(iSubDfl, iPrefSubSt);			
		}
	}

	// riempie l'albero con le stazioni elaborate
	private void fillStationTree() {
		long lLp;
		// Station list mode is forced here, replacing any itemData restored from saved state.
		itemData=ListMode.eListTopMode.code;
		String sStaAtt, sStaCom;
        sStaAtt=NativeLibGmw2dtgn.Egn_GetNome(m_pSta);
		int iPrefSubSt=-1;// qual'e' l'indice della preferita
		int iNoAdd=0;// stazioni aggiunte al gruppo
		// recupero le stazioni
		int iNoCez, iNoStz, iNoPnt;
		long lpLbc, lpJob, lpPunto;
        int iJobIt, iStzIt, iPntIt;
        	
		String Stringhe[]=this.getResources().getStringArray(R.array.selpun_treeItem);
		treePntInfo.addGroupEntry(Stringhe[0], 0 , "", 0, false);
		lpLbc=NativeLibGmw8flce.GetLibCmp();
		// cerco le stazioni con riferimento valido
        iNoCez=NativeLibGmw3dtlc.LibCmp_GetJobArSize(lpLbc);
		for (iJobIt=0;iJobIt < iNoCez; iJobIt++){
            lpJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(lpLbc, iJobIt);
            if (NativeLibGmw3dtlc.Job_IsCdElabValid(lpJob)){
                iNoStz=NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(lpLbc, lpJob) ;
				for (iStzIt=0;iStzIt<iNoStz; iStzIt++){
					//recupero il puntatore alla stazione
                    lpPunto = NativeLibGmw3dtlc.LibCmp_GetStaAt(lpLbc, lpJob, iStzIt);
                    //escludo la stazione attuale
                    if (m_pSta != lpPunto && NativeLibGmw3dtlc.Sta_EstValidoXY(lpPunto)){
                        sStaCom=NativeLibGmw2dtgn.Egn_GetNome(lpPunto);
                        treePntInfo.addGroupEntry(Stringhe[0], 0 , sStaCom, lpPunto, true);
                        iNoAdd++;
				        // e' stata preventivamente prescelta sta?
                        if ((itemData == 0) && (subItemData == lpPunto)) {
                            iPrefSubSt = iNoAdd - 1;
				        }
				    }
				    //nessuna stazione prescelta: cerco il punto con il nome della stazione attuale
				    if (subItemData==-1){
                        // This runs only while no station is preselected, for every station in the
                        // loop. It looks for a point named like the current station, ignoring
                        // case; the last match wins. The m_pSelEgn it sets is what fillPointTable
                        // uses to pick the parent station and pre-check the row.
                        iNoPnt=NativeLibGmw3dtlc.LibCmp_GetPunArSize(lpLbc, lpPunto);
                        for (iPntIt=0; iPntIt < iNoPnt; iPntIt++){
                            //recupero il punto
                            lLp=NativeLibGmw3dtlc.LibCmp_GetPunAt(lpLbc, lpPunto, iPntIt);
                            if (( sStaAtt.compareToIgnoreCase(NativeLibGmw2dtgn.Egn_GetNome(lLp))) ==0){
                                m_pSelEgn=lLp;
                                iPrefSubSt=(m_pSta != lpPunto && NativeLibGmw3dtlc.Sta_EstValidoXY(lpPunto)) ? iNoAdd - 1 : -1;
                            }
				        }
				    }
				}
			}	
		}
		treePntInfo.expandAll();
		treePntInfo.selectChild(0, iPrefSubSt);
	}

	// aggiunge i punti nell'apposito TableFixHeaders
	public void fillPointTable() {
		// pulisco la lista
		RowAdapter adapter=(RowAdapter)table.getAdapter();
		adapter.clearRows();

		if (itemData==-1)
			return;
		
		// itemData holds a ListMode code, or -1 when nothing is chosen (handled just above, which
		// leaves the table empty). The code is cast to int before lookup.
		switch (ListMode.fromCode((int)itemData)) {
        case eListTopDiffMode:
        case eListTopMode:
        case eListTopDuppMode: // stazione totale
            // In station mode a point preselected at start takes priority until the user picks in
            // the tree: while m_pSelEgn is set, subItemData is replaced by that point's parent
            // station. With neither a station nor a point, the table stays empty.
            if ((subItemData==-1) && (m_pSelEgn==0))
                return;
            else if (m_pSelEgn!=0)
            	subItemData = NativeLibGmw3dtlc.Pun_GetStaParent(m_pSelEgn);

            long lpLbc= NativeLibGmw8flce.GetLibCmp();
            int iNoCez=NativeLibGmw3dtlc.LibCmp_GetJobArSize(lpLbc);
            for (int iJobIt=0;iJobIt < iNoCez; iJobIt++){
            	// job di indici iJobIt-esimo
                long lpJob=NativeLibGmw3dtlc.LibCmp_GetJobAt(lpLbc, iJobIt);
                if (NativeLibGmw3dtlc.Job_IsCdElabValid(lpJob)){
                    int iNoStz=NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(lpLbc, lpJob);
                    for (int iStzIt=0;iStzIt < iNoStz; iStzIt++){
                        //recupero il puntatore alla stazione
                        long lpSta=NativeLibGmw3dtlc.LibCmp_GetStaAt(lpLbc, lpJob, iStzIt);
                        if (subItemData==lpSta){
                            int iNoPun=NativeLibGmw3dtlc.LibCmp_GetPunArSize(lpLbc, lpSta);
                            for (int iPntIt=0; iPntIt < iNoPun; iPntIt++){
                                //recupero il punto
                                long lLp=NativeLibGmw3dtlc.LibCmp_GetPunAt(lpLbc, lpSta, iPntIt);                            	
                                // Type 5 filters points by isWithinLimit on Pun_GetDato2 instead
                                // of XY validity. Points without valid XY can therefore still be
                                // listed in this mode.
                                if (m_iOriType==5){
                                    //stazione duplicata: filtro sul secondo dato del punto
                                    if (NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Pun_GetDato2(lLp)))
                                            addItem(adapter, lLp);
                                } else {
                                    //normale
		                            //se valido xy lo aggiungo
		                            if (NativeLibGmw2dtgn.Egn_EstValidoXY(lLp))
		                                    addItem(adapter, lLp);
		                        }
				            }
		                }
				    }
                }	
            }
            break;
			case eListGpsMode : // punti subfinali, gruppi gps singoli
				if (subItemData==-1)
					return;
				lpLbc=NativeLibGmw8flce.GetLibGps();
				int[] lIndici=new int[1];
				// subItemData holds the group pointer. The single-element array receives that
				// group's index, which the point calls below need.
				NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp(lpLbc, this.subItemData, lIndici);
				int iNoGpsPun=NativeLibGmw3dtgp.LibGps_GetPunArSize(lpLbc, lIndici[0]);
                for (int iPntIt=0; iPntIt < iNoGpsPun; iPntIt++){
					//recupero il punto
                    long lpPunto=NativeLibGmw3dtgp.LibGps_GetPunAt(lpLbc, lIndici[0], iPntIt);
                	//li aggiungo
                    if (NativeLibGmw2dtgn.Egn_EstValidoXY(lpPunto))
                        addItem(adapter, lpPunto);
                }
			break;	
			case eListPntMode: // punti subfinali, gruppi punti singoli
				if (subItemData==-1)
					return;
				lpLbc=NativeLibGmw8flce.GetLibPnt();
				lIndici=new int[1];
				NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp(lpLbc, subItemData, lIndici);
				
				int iNoPts=NativeLibGmw3dtpn.LibPnt_GetNoPtns(lpLbc, lIndici[0]);
				for (int iPtnIt=0;iPtnIt<iNoPts;iPtnIt++){
					//recupero il puntatore al punto
                    long lpPunto=NativeLibGmw3dtpn.LibPnt_GetPtnAt(lpLbc, lIndici[0], iPtnIt);
					//li aggiungo
                    if (NativeLibGmw2dtgn.Egn_EstValidoXY(lpPunto))
                        addItem(adapter, lpPunto);
				}			
			break;
			case eListOriMode : // orientamenti topografici
				// Orientations are listed only when the group header itself is selected
				// (subItemData -1). Any child selection under group 4 leaves the table empty.
				if (subItemData!=-1)
					return;
				
				lpLbc=NativeLibGmw8flce.GetLibCmp();
				int iNoOris=NativeLibGmw3dtlc.LibCmp_GetOriArSize(lpLbc);
				for (int iOriIt=0;iOriIt < iNoOris;iOriIt++){
					// recupero il puntatore
                    long lPunto=NativeLibGmw3dtlc.LibCmp_GetOriAt(lpLbc, iOriIt);
				    // passo i dati come al solito
                    if (lPunto!=0)
                        addItem(adapter, lPunto);
				}
			break;
			default:
			break;
		}
	}
	
	// gestione dell'aggiunta di un punto
	public void addItem(RowAdapter oTRws, long lPunto){
		String sNome,rNord,rEst,rQuota;
		
		// A zero pointer adds nothing. A row whose pointer equals m_pSelEgn is checked right after
		// it is added. Because setChecked clears the previous mark, a later match replaces an
		// earlier one.
		if (lPunto!=0){
			//recupero i dati del punto
			sNome=NativeLibGmw2dtgn.Egn_GetNome(lPunto);
			double dCoordX=NativeLibGmw2dtgn.Egn_GetCoordX(lPunto);
			double dCoordY=NativeLibGmw2dtgn.Egn_GetCoordY(lPunto);
			double dCoord=NativeLibGmw2dtgn.Egn_GetCoordZ(lPunto);
            // North is formatted from the Y coordinate and east from X. Both use the coordinate
            // unit; height uses the height unit.
            rNord=NativeLibGdk0lang.MeasUnitUtils_ValueToString(dCoordY,
                            NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue,
                            -1,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                            false);
            rEst=NativeLibGdk0lang.MeasUnitUtils_ValueToString(dCoordX,
                            NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1.m_iValue,
                            -1,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                            NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                            false);
            rQuota=NativeLibGdk0lang.MeasUnitUtils_ValueToString(dCoord,
                                             NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote.m_iValue,
                                             -1,
                                             NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                             NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                             false);
            //aggiunta alla RowNames
			oTRws.addRow(sNome, rNord, rEst, rQuota, lPunto);
			// gestione del punto da preselezionare
			if (m_pSelEgn==lPunto)
				oTRws.setChecked(oTRws.getRowCount()-1, true);
		}
	}

	//modalita' dell'albero
	private static enum ListMode {
		/**
		 * Two constants share code 0. fromCode returns the first constant whose code matches, so
		 * code 0 always comes back as eListTopMode and eListTopDuppMode is never returned. An
		 * unknown code returns null.
		 */
		eListTopMode(0),
		eListTopDuppMode(0),
		eListTopDiffMode(1),
		eListGpsMode(2),
		eListPntMode(3), 
	    eListOriMode(4); 
		
		ListMode(int code) {
	        this.code = code;
	    }
	
	    final int code;
	 
	    public static ListMode fromCode(int code) {
	        for (ListMode mode : ListMode.values()) {
	            if (mode.code == code) return mode;
	        }
	        return null;
	    }
	}
	
	/**
	 * A ListMode code, or -1 when no group is chosen.
	 */
	long itemData = -1;
	/**
	 * The selected child's native pointer, or -1 when none.
	 */
	long subItemData = -1;
	
	/**
	 * The point to preselect in the table. 0 means none.
	 */
	long m_pSelEgn = 0;

	// resetto l'oggetto prescelto
	@Override
	public void onSelectionChanged(boolean bItem, long newItemData, long newSubItemData) {
        itemData = newItemData;
        subItemData = newSubItemData;
        m_pSelEgn = 0;
        // A header click selects the group with child -1. A child click selects the child whose
        // index is the sub-item value. The table is then refilled and redrawn.
        treePntInfo.selectChild((int)newItemData, bItem ? -1 : (int)newSubItemData);
        fillPointTable();
        ((RowAdapter)table.getAdapter()).refreshRows();
	}
	
	// controllo se l'oggetto e' stato prescelto
    public boolean checkPointSelected() {
    	RowAdapter oTP;
		oTP=(RowAdapter)table.getAdapter();
		// -1 means no row marked yet.
		if (oTP.getSelectedIndex()==-1){
			CustomToast.makeErrorToast(this,
					R.string.ToastMsg_MsgNoSelPnt,
					Toast.LENGTH_LONG
					).show();
			return false;
		}
		return true;
	}
	
	// restituisce il punto selezionato e chiude l'activity
	public boolean returnSelectedPoint (){
		RowAdapter oRwsAp=(RowAdapter)table.getAdapter();
		//recupero il puntatore
		long lPunSel=oRwsAp.getPnt(oRwsAp.getSelectedIndex());
		// With no mark, getPnt returns 0, so nothing is returned and the activity stays open.
		if (lPunSel!=0){
			Intent returnIntent = new Intent();
		    returnIntent.putExtra("pPunSel", lPunSel);
		    // This is true when the chosen list is group 0. fillStationTree always sets that
		    // group.
		    returnIntent.putExtra("bEgnOfStaDupp",(itemData==0));
		    //impostazioni da tornare all' activity
		    setResult(RESULT_OK,returnIntent);
		    //chiusura dell'activity
		    finish();  
		    return true;
		}
		return false;
	}
	
	// gestione del tasto indietro
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes without setResult, so the caller gets RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	

	//tasto home della action bar
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// uscita "volontaria"
		if (item.getItemId() != android.R.id.home){
			return super.onOptionsItemSelected(item);
		}		

		// Leaving via the action-bar home button is reported as a cancel, with no data.
		this.setResult(RESULT_CANCELED, null);
		//Stop
		finish();
		return true;
	}

}
