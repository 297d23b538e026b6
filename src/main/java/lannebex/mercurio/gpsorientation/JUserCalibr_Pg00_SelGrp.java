/*
 * First page of the user calibration wizard: it lists the editable GPS groups from the native
 * library in a fixed-header table whose first column is a tappable tick image. addData builds one
 * row per editable group, onSaveInstanceState and onCreateView carry the ticks across recreation
 * as a list of 1/0 values, and canAdvance writes the ticks back into the native groups, refusing
 * to advance with an alert when none is ticked. Rows are matched to groups by walking the groups
 * in order and skipping non-editable ones, so both walks must use the same filter.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JUserCalibr_Pg00_SelGrp extends JUserCalibrationFragment {
 
	/**
	 * Bundle key for the per-row tick list, stored in row order as 1 for ticked and 0 for not.
	 */
	static final String SAVED_BUNDLE_PNTSTATE="iArPntState";
	
	protected	TableFixHeaders m_TablePnt;
	protected	int m_nHeaderColor;
	protected String[] m_sHeaders;
	/**
	 * Scratch list rebuilt by onSaveInstanceState and replaced by the restored list in
	 * onCreateView.
	 */
	ArrayList<Integer> m_iArRowState=new ArrayList<Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
	 	
		View l_RetView=inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage00_selgrp,container,false);
		String l_sTitle = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
		String l_sSubTitle = getResources().getString(R.string.SelGrp_DlgMain);
		l_sTitle=l_sTitle+" - "+l_sSubTitle;
		getActivity().setTitle(l_sTitle);
		m_sHeaders= getResources().getStringArray(R.array.selgrp_tableHeaders);
		m_nHeaderColor=getResources().getColor(R.color.custbtn_blue25);
		m_TablePnt=(TableFixHeaders)l_RetView.findViewById(R.id.selgrp_tablePnt);
		// The adapter must be set on the table before addData, which fetches it back from
		// m_TablePnt.
		CalibrSelGrpAdapter l_baseTableAdapter=new CalibrSelGrpAdapter(getActivity());
		m_TablePnt.setAdapter(l_baseTableAdapter);
		
		m_iArRowState.clear();
		// Rows are reloaded from the native groups each time, so their first ticks come from the
		// stored group flag.
		addData();
		
		// After recreation the saved ticks override the reloaded ones: entry i sets row i, 0 means
		// unticked and any other value ticked; the saved list must not be longer than the row
		// list.
		if (savedInstanceState!=null) {
			m_iArRowState=savedInstanceState.getIntegerArrayList(SAVED_BUNDLE_PNTSTATE);
			for (int l_iGrp=0;l_iGrp<m_iArRowState.size();l_iGrp++) {
				if (m_iArRowState.get(l_iGrp)==0) {
					l_baseTableAdapter.setGrpState(l_iGrp,false);
				} else {
					l_baseTableAdapter.setGrpState(l_iGrp,true);
				}
			}
			return(l_RetView);
		}
		return(l_RetView);
	 }
		
	/**
	 * Clears the table and adds a row for each editable group in library order, so row indices
	 * skip non-editable groups: with groups 0, 1, 2 where group 1 is not editable, rows 0 and 1
	 * hold groups 0 and 2. Each row starts ticked when GrpGps_EstDaElab is true for its group.
	 */
	public void addData() {
		CalibrSelGrpAdapter l_pAdapter=(CalibrSelGrpAdapter)m_TablePnt.getAdapter();
		l_pAdapter.deleteAllRow();
		long  l_pLibGps=NativeLibGmw8flce.GetLibGps();
		int l_iNoGrps=NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
		for (int l_iGrp=0; l_iGrp < l_iNoGrps; l_iGrp++)  {
			long  l_pGrp=NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
			long   l_pGrp_CloudItem = NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(l_pLibGps,l_iGrp);
			// solo i gruppi modificabili
			if ( !NativeLibGmw2dtgn.CCloudManager_IsEditable(l_pGrp_CloudItem ))
				continue;
			
			
			String l_sGrpName=NativeLibGmw3dtgp.GrpGps_GetNomeGrp(l_pGrp);
			String l_sBaseName=NativeLibGmw2dtgn.Egn_GetNome(l_pGrp);
			boolean l_bGrpElab=NativeLibGmw3dtgp.GrpGps_EstDaElab(l_pGrp);
			l_pAdapter.addRow(l_bGrpElab,l_sGrpName,l_sBaseName);
		}
	}
	
	/**
	 * Encodes each row's tick in row order, e.g. ticked, unticked, ticked gives [1, 0, 1], which
	 * onCreateView decodes back onto the same rows.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		m_iArRowState.clear();
		CalibrSelGrpAdapter l_pAdapter=(CalibrSelGrpAdapter)m_TablePnt.getAdapter();
		int l_iNoGrps = l_pAdapter.getRowCount();
		for (int l_iGrp=0;l_iGrp<l_iNoGrps;l_iGrp++) {
			if (l_pAdapter.getGrpState(l_iGrp)) {
				m_iArRowState.add(1);
			} else {
				m_iArRowState.add(0);
			}
		}
		savedInstanceState.putIntegerArrayList(SAVED_BUNDLE_PNTSTATE, m_iArRowState);
	}
	
	/**
	 * Commits the ticks to the native groups and returns true only when at least one row is
	 * ticked; otherwise it shows an alert and returns false, leaving every group unflagged.
	 */
	@Override
	public boolean canAdvance() {
		boolean l_bRisp=false;
		CalibrSelGrpAdapter l_pAdapter=(CalibrSelGrpAdapter)m_TablePnt.getAdapter();
		boolean l_bOneSelected = false;

		long  l_pLibGps=NativeLibGmw8flce.GetLibGps();
		int  l_iNoRows=l_pAdapter.getRowCount();

		//Deseleziono tutti i gruppi
		int l_iNoGrps=NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps);
		// Every group, editable or not, is first cleared, so only groups behind ticked rows end up
		// flagged.
		for (int l_iGrp=0; l_iGrp < l_iNoGrps; l_iGrp++)  {
			long  l_pGrp=NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
			NativeLibGmw3dtgp.GrpGps_SetEstDaElab(l_pGrp, false);
		}
		//consideriamo i gruppi correntemente selezionati
		for (int l_iGrp=0, l_iRow=0; l_iGrp < l_iNoGrps && l_iRow < l_iNoRows; l_iGrp++)  {
			// l_iGrp walks all groups while l_iRow advances only on editable ones, mirroring
			// addData; with group 1 not editable, row 1 maps to group 2.
			long  l_pGrp=NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iGrp);
			if ( !NativeLibGmw2dtgn.CCloudManager_IsEditable(NativeLibGmw3dtgp.LibGps_GetGrpAt_CloudItem(l_pLibGps,l_iGrp)))
				continue;
			if (l_pAdapter.getGrpState(l_iRow)) {
				NativeLibGmw3dtgp.GrpGps_SetEstDaElab(l_pGrp, true);
				l_bOneSelected=true;
			}
			l_iRow++;
		}
		
		if (!l_bOneSelected) {
			// The alert's OK button uses the OnClickAlertDialogPositiveButton listener inherited
			// from the parent fragment class.
			AlertDialog.Builder l_DlgAlert  = new AlertDialog.Builder(this.getView().getContext());
			l_DlgAlert.setTitle(R.string.app_name);
			l_DlgAlert.setMessage(R.string.AlertMsgNoGrpSel);
			l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
			l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton);
			l_DlgAlert.create().show();
		} else {
			l_bRisp=true;
		}
		return(l_bRisp);
	}
	
	@Override
	public void saveData() {
		
	}

	
	/**
	 * Table adapter where row -1 is the header row and column -1 the fixed tick column; columns 0
	 * and 1 show the group name and base name from the row list.
	 */
	public class CalibrSelGrpAdapter extends BaseTableAdapter {

	    /**
	     * Index 0 is the unticked image and 1 the ticked one, chosen by m_bSelect?1:0.
	     */
	    private int[] m_iArImageList={
	    	R.drawable.lgo_orizpntuncheck_white,
	    	R.drawable.lgo_orizpntcheck_white
	    };
 	    /**
 	     * Widths in dp indexed by column + 1, so entry 0 is the fixed column; with density 2.0
 	     * column 0 is round(120 * 2.0) = 240 pixels.
 	     */
 	    private final int[] widths = { 40,  120, 120, 120 }; 
	    
	    private class GrpData {
	        /**
	         * Index 0 holds the group name and 1 the base name, matching table columns 0 and 1.
	         */
	        private final String[] data;
	        boolean m_bSelect;
	        
	        private GrpData(boolean a_bSelect, String a_sName,  String a_sBase) {
	            data = new String[] {a_sName,a_sBase};
	            m_bSelect=a_bSelect;
	        }
	    }
	    
	    private ArrayList<GrpData> m_myData = new ArrayList<GrpData>();
	
	    private final float density;

	    public CalibrSelGrpAdapter(Context context) {
	        this.density = context.getResources().getDisplayMetrics().density;
	    }
	
	    public void addRow(boolean a_bSelect, String a_sName,  String a_sBase) {
	        m_myData.add(new GrpData(a_bSelect, a_sName,a_sBase));
	    }
	    
		public void deleteAllRow() {
			m_myData.clear();
		}

	    public void setRowData(int a_iRow, boolean a_bSelect,String a_sName,String a_sBase) {
	    	if (a_iRow>=0) {
	    		GrpData l_PntData=m_myData.get(a_iRow);
		        l_PntData.m_bSelect=a_bSelect;
		        l_PntData.data[0]=a_sName;
		        l_PntData.data[1]=a_sBase;
		        notifyDataSetChanged();
	    	}
	    }
	    
	    public boolean  getGrpState(int row) {
	    	GrpData l_CurrData= m_myData.get(row);
	    	return(l_CurrData.m_bSelect);
	    }
	    
	    /**
	     * Changes the tick and notifies the table so it asks for its views again.
	     */
	    public void  setGrpState(int row,boolean a_bSelect) {
	    	GrpData l_CurrData= m_myData.get(row);
	    	l_CurrData.m_bSelect=a_bSelect;
	    	notifyDataSetChanged();
	    }

	  
	
	    @Override
	    public int getRowCount() {
	        return m_myData.size();
	    }
	
	    @Override
	    public int getColumnCount() {
	        return 2;
	    }
	
	    @Override
	    public View getView(int row, int column, View convertView, ViewGroup parent) {
	        final View view;
	        // View types from getItemViewType: 0 corner, 1 header, 2 name cell, 3 base cell, -1
	        // tick cell.
	        switch (getItemViewType(row, column)) {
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
	            view = getBodyBase(row, column, convertView, parent);
	            break;
	        case -1:
	            view = getFixCol(row, column, convertView, parent);
	            break;
	        default:
	            throw new RuntimeException("wtf?");
	        }
	        return view;
	    }
	
	    private View getBodyName(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

	    private View getBodyBase(int row, int column, View convertView, ViewGroup parent) {
			return getTextCell(row, column, convertView, parent);
		}

	    /**
	     * The corner cell is built and styled only when no view is recycled; its text is the fixed
	     * OrizPnt_ColFix string.
	     */
	    private View getFixHeaderCol(int row, int column, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = new TextView(parent.getContext());
	            convertView.setBackgroundColor(m_nHeaderColor);
				((TextView)convertView).setTextIsSelectable(false); 
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface((Typeface) null, Typeface.BOLD);
				((TextView)convertView).setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
				((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
				((TextView)convertView).setText(getResources().getText(R.string.OrizPnt_ColFix));
	            convertView.setTag(row);
	        }
	        return convertView;
	    }
	    
	    /**
	     * The tick cell is an image view whose tag holds its row; a tap flips that row's m_bSelect
	     * and swaps the image directly, without notifying the adapter.
	     */
	    private View getFixCol(int row, int column, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	    		GrpData l_CurrData= m_myData.get(row);
	            convertView = new ImageView(parent.getContext());
	            ((ImageView)convertView).setBackgroundColor(Color.WHITE);
	            ((ImageView)convertView).setTag(row);
	            ((ImageView)convertView).setImageResource(m_iArImageList[l_CurrData.m_bSelect?1:0]);
	            ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER);
	            ((ImageView)convertView).setOnClickListener(new OnSingleClickListener() 
				   	 {
					     public void onSingleClick(View v) {
					    	 
	    						Integer l_iTag;
								l_iTag = (Integer) ((ImageView)v).getTag();	  
								            
						    	 // The row comes from the view's tag rather than from the
						    	 // enclosing call, so the listener follows whatever row the tag
						    	 // names.
						    	 int l_iRow=l_iTag;
						         GrpData l_CurrData= m_myData.get(l_iRow);
						         
						         l_CurrData.m_bSelect = !l_CurrData.m_bSelect;
					        	 ((ImageView)v).setImageResource(m_iArImageList[l_CurrData.m_bSelect?1:0]);
					        	 ((ImageView)v).setScaleType(ImageView.ScaleType.CENTER);
					        	 
					     }
					 }
	                );	
	        }
	        return convertView;
	    }
	
	    /**
	     * Styling happens once per new view, but the title is set on every call from m_sHeaders by
	     * column, so a recycled header shows the right text.
	     */
	    private View getHeader(int row, int column, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = new TextView(parent.getContext());
	            convertView.setBackgroundColor(m_nHeaderColor);
				((TextView)convertView).setTextIsSelectable(false); 
				((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView) convertView).setTypeface((Typeface) null, Typeface.BOLD);
				((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				((TextView)convertView).setTextColor(getResources().getColor(android.R.color.white));
	        }
			((TextView)convertView).setText(m_sHeaders[column]);
	        return convertView;
	    }
	
	    private View getTextCell(int row, int column, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = new TextView(parent.getContext());
	            ((TextView)convertView).setBackgroundColor(Color.WHITE);
	            ((TextView)convertView).setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
	            ((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
	        }
			// Text is refreshed on every call only for rows within the list; other rows keep
			// whatever text the view already had.
			if (( row >= 0) && (row < m_myData.size())){
	           	GrpData l_CurrMeas = m_myData.get(row);
	        	TextView l_myTextCell=(TextView)convertView;
	        	if (l_myTextCell!=null)
	        		l_myTextCell.setText(l_CurrMeas.data[column]);
	        } 
	        return convertView;
	    }
	
		
	    /**
	     * Maps cell coordinates to view types, e.g. (-1,-1) gives 0, (-1,1) gives 1, (3,-1) gives
	     * -1, (3,0) gives 2 and (3,1) gives 3.
	     */
	    @Override
	    public int getItemViewType(int row, int column) {
	        if (column == -1) {
	            if (row == -1) {
	                return 0;
	            }
	            return -1;
	        }
	        return row == -1 ? 1 : column + 2;
	    }
	
	    @Override
	    public int getViewTypeCount() {	        return 1+1+2;    }
	
	    @Override
	    public int getWidth(int column) {
	        return Math.round(widths[column+1] * density);
	    }
	
	    /**
	     * The header row is 35 dp and body rows 45 dp; with density 1.5 these round to 53 and 68
	     * pixels.
	     */
	    @Override
	    public int getHeight(int row) {
	        int height;
	        if (row == -1) {
	            height = 35;
	        } else {
	            height = 45;
	        }
	        return Math.round(height * density);
	    }
	}


}
