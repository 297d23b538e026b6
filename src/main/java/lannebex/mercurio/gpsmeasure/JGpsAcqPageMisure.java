/*
 * Shows the points of the last GPS group in a table whose header row and checkbox column stay
 * fixed, and lets the user delete, inspect or edit them. onCreateView fills a
 * GPSDoneMeasuresAdapter with native point handles, and the adapter reads every displayed value
 * from the native libraries each time a cell is drawn, so no Java copy of the point data is kept.
 * Row selections live in the adapter's Measure objects and in m_bAllSelected, and the delete
 * button reads them. The name, description and antenna-height cells open edit dialogs that write
 * straight to the native point and then ask the table to redraw.
 */
package lannebex.mercurio.gpsmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JGpsAcqPageMisure extends JGpsAcqPageBase {

	/**
	 * Table built in onCreateView; the delete, select and edit listeners all reach the adapter and
	 * its m_myData through getAdapter on this view.
	 */
	protected TableFixHeaders m_TableMeas;
	
	/**
	 * Number of scrolling columns (0..9), not counting the fixed checkbox column at index -1. It
	 * must match m_sHeaders and the widths array, which has one more entry for the fixed column.
	 */
	static final int TABLE_MEASURES_COLUMNS_COUNT = 10;
	/**
	 * Edit modes passed to getTextCell: READONLY gives a plain cell, and each other mode picks
	 * which edit dialog a touch opens.
	 */
	static final int TABLE_EDITCELL_READONLY = 0;
    static final int TABLE_EDITCELL_NAME     = 1;
    static final int TABLE_EDITCELL_DESC     = 2;
    static final int TABLE_EDITCELL_HANT     = 3;
	
    /**
     * Header captions indexed by column 0..9 and read by getHeader.
     */
    protected String[] m_sHeaders;
    /**
     * Background for both the header row and the fixed checkbox column.
     */
    protected int m_nHeaderColor;
    
    protected Button m_BtnDelete;
    protected Button m_BtnSelAll;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater.inflate(R.layout.lgm_fragment_mercurio_acqpagemeas, container, false);

		m_sHeaders = getResources().getStringArray(R.array.acqgpsmeas_tableHeaders);
		m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		
        m_BtnDelete = (Button)l_RetView.findViewById(R.id.acqgpsmeas_btnDelete);
        m_BtnDelete.setOnClickListener(OnBtnDeleteClickListener);
		
		m_TableMeas = (TableFixHeaders)l_RetView.findViewById(R.id.acqgpsmeas_tableMeas);
        
		// m_MainDlg serves as the Context; the adapter reads only the display density from it.
		GPSDoneMeasuresAdapter l_baseTableAdapter = new GPSDoneMeasuresAdapter(m_MainDlg);
		long    l_pLibGps = NativeLibGmw8flce.GetLibGps();
		// Uses the last group only: with a group array size of 3, l_nLastGrp is 2.
		int l_nLastGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(l_pLibGps) - 1;
		int l_nNoPnt = NativeLibGmw3dtgp.LibGps_GetPunArSize(l_pLibGps, l_nLastGrp);
		// Walks the points from the last index down to 0, so table row 0 holds the group's last
		// point. With 4 points, rows 0..3 hold point indices 3, 2, 1, 0.
		for (int i = l_nNoPnt - 1; i >= 0; i--)
			l_baseTableAdapter.addMeasure(NativeLibGmw3dtgp.LibGps_GetPunAt(l_pLibGps, l_nLastGrp, i));
		m_TableMeas.setAdapter(l_baseTableAdapter);
		
		return l_RetView;
	}
	
	/**
	 * Collects the checked rows and, after the user confirms, deletes those points from the native
	 * store and from the adapter list. Without any checked row it shows an error toast.
	 */
	OnSingleClickListener OnBtnDeleteClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {

			// Retrieve the selected points
			final ArrayList<Integer> l_alSelection  = new ArrayList<Integer>();
			final GPSDoneMeasuresAdapter l_TblAdapter = (GPSDoneMeasuresAdapter) m_TableMeas.getAdapter();
			// Indices are collected in ascending order, and the confirm handler relies on that
			// order.
			for (int i = 0; i < l_TblAdapter.m_myData.size(); i++) {
				if(l_TblAdapter.m_myData.get(i).selection) {
					l_alSelection.add(i);
				}
			}

			if(l_alSelection.size() > 0) {
				// Warning message dialog
				AlertDialog.Builder AlertBld = new AlertDialog.Builder(m_MainDlg); 
				AlertBld.setIcon(android.R.drawable.ic_dialog_alert); 
				AlertBld.setTitle(R.string.TitDelMeasureWarning);
				AlertBld.setMessage(R.string.MsgDelMeasureWarning); 
				AlertBld.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Delete the measures
						final GPSDoneMeasuresAdapter l_TblAdapter = (GPSDoneMeasuresAdapter) m_TableMeas.getAdapter();
						long    l_pLibGps = NativeLibGmw8flce.GetLibGps();
						// Deletes from the highest index down so each removal leaves the lower
						// indices still waiting unchanged. With rows 1 and 3 selected, row 3 goes
						// first; going upward, removing row 1 would first move row 3 to index 2.
						for (int i = l_alSelection.size() - 1; i >= 0; i--) {
							int l_nSelectedPnt = l_alSelection.get(i);
							long l_pPunGps = l_TblAdapter.m_myData.get(l_nSelectedPnt).pPunGps;
							// Calls SaveDelPunGps on the point before it is removed, while the
							// handle still refers to a stored point.
							NativeLibGmw3dtgp.LibGps_SaveDelPunGps(l_pLibGps, l_pPunGps);
							int[] l_iArIndex = new int[2];
							// The native store addresses points by group and point index, so the
							// handle is first turned into [group, point] before DelPunAt.
							NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(l_pLibGps, l_pPunGps, l_iArIndex);
							NativeLibGmw3dtgp.LibGps_DelPunAt(l_pLibGps, l_iArIndex[0], l_iArIndex[1]);
							// Keeps m_myData in step with the native store so row indices stay
							// aligned with the remaining points.
							l_TblAdapter.m_myData.remove(l_nSelectedPnt);
						}
						l_TblAdapter.notifyDataSetChanged();
					} 
				}); 
				AlertBld.setNegativeButton(R.string.MsgResNo, null); 
				AlertBld.show();
			}
			else {
				GToast.makeTextErr(m_MainDlg, R.string.ToastMsgNoMeasureToDelete, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * State of the corner checkbox at row -1, column -1. The select-all listener writes it and
	 * getFixCol reads it when redrawing that cell.
	 */
	protected boolean m_bAllSelected = false;
	
    /**
     * Table adapter whose rows are Measure entries. Column -1 is the fixed checkbox column, row -1
     * is the header, and columns 0..9 show an info button and then the point's fields, all read on
     * demand from the native handle.
     */
    public class GPSDoneMeasuresAdapter extends BaseTableAdapter {

        /**
         * Widths in dp indexed by column + 1: index 0 is the fixed checkbox column and 1..10 are
         * columns 0..9.
         */
        private final int[] widths = new int[] { 
        		60, 60, 180, 180, 110, 170, 170, 130, 130, 130, 130};
        private final float density;

        /**
         * One entry per row in display order. Delete removes entries by index, and the checkbox
         * listener uses the same index.
         */
        private ArrayList<Measure> m_myData = new ArrayList<Measure>();
        
        public GPSDoneMeasuresAdapter(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }
        
        /**
         * New rows start unselected and are appended, so the order of the calls sets the row
         * order.
         */
        public void addMeasure(long a_pPunGps) {
        	final Measure l_pNewMeasure = new Measure(false, a_pPunGps);
        	m_myData.add(l_pNewMeasure);
        }

        /**
         * A row's checkbox state paired with the native point handle it displays.
         */
        private class Measure {
        	private boolean selection;
        	private long  pPunGps;
        	private Measure(boolean a_bSel, long a_pPunGps) {
        		this.selection = a_bSel;
        		this.pPunGps = a_pPunGps;
            }
        	public long getPunGps() {
        		return pPunGps;
            }
        }

        @Override
        public int getRowCount() {
            return m_myData.size();
        }

        @Override
        public int getWidth(int column) {
            // Shifts by one so column -1 reads widths[0]. At density 2.0, column 0 is widths[1] =
            // 60 dp, which becomes 120 px.
            return Math.round(widths[column + 1] * density);
        }

        @Override
        public int getHeight(int row) {
            final int height;
            if (row == -1) {
                height = 35;
            } else {
                height = 45;
            }
            return Math.round(height * density);
        }

        /**
         * View types 0..11, twelve in all, which matches getViewTypeCount. Each body column has
         * its own type, so a recycled cell keeps the look and listener set for its column.
         */
        final static int VIEW_TYPE_FIX_CELL      =  0;
        final static int VIEW_TYPE_HEADER        =  1;
        final static int VIEW_TYPE_BODY_INFO     =  2;
        final static int VIEW_TYPE_BODY_NAME     =  3;
        final static int VIEW_TYPE_BODY_DESC     =  4;
        final static int VIEW_TYPE_BODY_HANT     =  5;
        final static int VIEW_TYPE_BODY_LATI     =  6;
        final static int VIEW_TYPE_BODY_LONG     =  7;
        final static int VIEW_TYPE_BODY_ELEV     =  8;
        final static int VIEW_TYPE_BODY_NORD     =  9;
        final static int VIEW_TYPE_BODY_EST      = 10;
        final static int VIEW_TYPE_BODY_QUOT     = 11;
        @Override
        public int getItemViewType(int row, int column) {
            final int itemViewType;
            // Column -1 is tested first, so the corner cell (row -1, column -1) becomes a fixed
            // checkbox cell, not a header.
            if (column == -1) {
                itemViewType = VIEW_TYPE_FIX_CELL;
            } else if (row == -1) {
                itemViewType = VIEW_TYPE_HEADER;
            } else {
                // Maps body columns 0..9 onto types 2..11. For example, column 1 gives type 3
                // (NAME) and column 9 gives type 11 (QUOT).
                itemViewType = column + 2;
            }
            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the highest type returned by getItemViewType, which is 11, so there are
            // 12 types.
            return 12;
        }

        @Override
        public int getColumnCount() {
           return TABLE_MEASURES_COLUMNS_COUNT;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final View view;
            // Sends each cell to its builder; any type outside 0..11 throws.
            switch (getItemViewType(row, column)) {
                case VIEW_TYPE_HEADER:
                    view = getHeader(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_INFO:
                    view = getBodyInfo(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_FIX_CELL:
                    view = getFixCol(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_NAME:
                    view = getBodyName(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_DESC:
                    view = getBodyDesc(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_HANT:
                    view = getBodyHant(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_LATI:
                    view = getBodyLatit(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_LONG:
                    view = getBodyLongit(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_ELEV:
                    view = getBodyElev(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_NORD:
                    view = getBodyNord(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_EST:
                    view = getBodyEst(row, column, convertView, parent);
                    break;
                case VIEW_TYPE_BODY_QUOT:
                    view = getBodyQuota(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getBodyName(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_NAME);
        }

        private View getBodyDesc(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_DESC);
        }

        private View getBodyHant(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_HANT);
        }

        private View getBodyInfo(int row, int column, View convertView, ViewGroup parent) {
            return getImageCell(row, column, convertView, parent);
        }

        private View getBodyLatit(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
        }

        private View getBodyLongit(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
        }

        private View getBodyElev(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
        }

        private View getBodyNord(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
        }

        private View getBodyEst(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
        }

        private View getBodyQuota(int row, int column, View convertView, ViewGroup parent) {
            return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
        }

        /**
         * Builds a header cell once and, on reuse, only changes the caption for the given column.
         */
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                ((TextView)convertView).setTypeface(null, Typeface.BOLD);
                ((TextView)convertView).setTextIsSelectable(false);
                ((TextView)convertView).setGravity(Gravity.CENTER);
                ((TextView)convertView).setTextColor(JGpsAcqPageMisure.this.getResources().getColor(android.R.color.white));
            }

            ((TextView) convertView).setText(m_sHeaders[column]);
            return convertView;
        }

        /**
         * Creates a text cell on first use, with its background and, for editable modes, the touch
         * listener that opens the matching edit dialog. Every call then refills its text from the
         * native point of that row. Setup happens only when convertView is null, so a reused view
         * keeps the listener it was created with.
         */
        private View getTextCell(int row, int column, View convertView, ViewGroup parent, int nEditMode) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                if(nEditMode != TABLE_EDITCELL_READONLY) {
                    convertView.setBackgroundResource(R.drawable.cell_editable);
                    switch(nEditMode) {
                        case TABLE_EDITCELL_NAME: ((TextView)convertView).setOnTouchListener(OnEditNameTouchListener); break;
                        case TABLE_EDITCELL_DESC: ((TextView)convertView).setOnTouchListener(OnEditDescTouchListener); break;
                        case TABLE_EDITCELL_HANT: ((TextView)convertView).setOnTouchListener(OnEditHAntTouchListener); break;
                    }
                }
                else {
                    convertView.setBackgroundResource(R.drawable.cell_readonly);
                }
                ((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                ((TextView)convertView).setGravity(Gravity.CENTER);
            }
            // Only refills rows within m_myData; otherwise the view is returned with whatever text
            // it already had.
            if (row >= 0 && row < m_myData.size()) {
                final Measure l_CurrMeas = m_myData.get(row);
                TextView l_myTextCell = ((TextView)convertView);
                if (l_myTextCell != null) {
                	// Column 0 is the info image and never reaches here; any other column not
                	// matched below is left with empty text.
                	String l_sDataText = "";
                	switch (column) {
            			case 1:
                    		l_sDataText = NativeLibGmw2dtgn.Egn_GetNome(l_CurrMeas.getPunGps());
                    		break;
                    	case 2:
                    		l_sDataText = NativeLibGmw2dtgn.Egn_GetSecScri(l_CurrMeas.getPunGps());
                    		break;
                    	case 3:
                    		l_sDataText = NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetAltAnt(l_CurrMeas.getPunGps()), 0, 3);
                    		break;
                    	case 4:
                    		l_sDataText = NativeLibGmw2cogr.StrLatSesgFromRadi(NativeLibGmw3dtgp.PunGps_GetLat(l_CurrMeas.getPunGps()), 4);
                    		break;
                    	case 5:
                    		l_sDataText = NativeLibGmw2cogr.StrLonSesgFromRadi(NativeLibGmw3dtgp.PunGps_GetLong(l_CurrMeas.getPunGps()), 4);
                    		break;
                    	case 6:
                    		l_sDataText = NativeLibMercurio.formatDouble(NativeLibGmw3dtgp.PunGps_GetElev(l_CurrMeas.getPunGps()), 0, 3);
                    		break;
                    	case 7:
                    		// Column 7 shows the Y coordinate and column 8 shows the X coordinate,
                    		// in that order.
                    		l_sDataText = NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_CurrMeas.getPunGps()), 0, 3);
                    		break;
                    	case 8:
                    		l_sDataText = NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_CurrMeas.getPunGps()), 0, 3);
                    		break;
                    	case 9:
                    		l_sDataText = NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_CurrMeas.getPunGps()), 0, 3);
                    		break;
                    }
                    l_myTextCell.setText(l_sDataText);
                	// Stores the native handle as a boxed Long. The edit dialogs read this tag
                	// back to know which point to update.
                	l_myTextCell.setTag(l_CurrMeas.getPunGps());
                }
            }
            return convertView;
        }

        /**
         * Builds the info button cell for column 0; its click opens the modify-point screen for
         * that row's point.
         */
        private View getImageCell(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(parent.getContext());
                ((ImageView)convertView).setBackgroundResource(R.drawable.cell_editable);
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER);
                ((ImageView)convertView).setTag(row);
                ((ImageView)convertView).setImageResource(R.drawable.mer_gridmodify_enable);
                ((ImageView)convertView).setOnClickListener(OnInfoClickListener);
            }
            // Replaces the Integer row tag set at creation with the point's Long handle, which is
            // what OnInfoClickListener casts its tag to.
            if (row >= 0 && row < m_myData.size()) {
                ((ImageView)convertView).setTag(m_myData.get(row).getPunGps());
            }
            return convertView;
        }

        /**
         * Builds the fixed checkbox cell. The corner cell (row -1) stands for select-all and body
         * rows stand for one point each.
         */
        private View getFixCol(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new CheckBox(parent.getContext());
                convertView.setBackgroundColor(m_nHeaderColor);
                ((CheckBox)convertView).setButtonDrawable(R.drawable.menu_checkbox_selector);
                ((CheckBox)convertView).setOnCheckedChangeListener(OnSelCheckedChangeListener);
                ((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
                ((TextView)convertView).setTextColor(Color.WHITE);
            }

            // Initialize the CheckBox
            CheckBox l_MyCheck = (CheckBox)convertView;
            // A null tag marks the corner checkbox as select-all, and an Integer tag carries the
            // row index for a body checkbox.
            if (row == -1) {
            	l_MyCheck.setTag(null);
            	// setChecked here also calls OnSelCheckedChangeListener; the isPressed test there
            	// keeps these refreshes from changing any selection.
            	l_MyCheck.setChecked(m_bAllSelected);
            }
            else {
            	final Measure l_CurrMeas = m_myData.get(row);
            	l_MyCheck.setTag(row);
            	l_MyCheck.setChecked(l_CurrMeas.selection);
            }

            return convertView;
        }
        
        /**
         * Shared by every checkbox cell. It only reacts to user presses, and the tag tells the
         * select-all box apart from a row box.
         */
        CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            // Ignores changes made by setChecked in getFixCol while cells are redrawn, because
	            // such views are not pressed.
	            if (buttonView.isPressed()) {
	            	if (buttonView.getTag() == null) {
		            	// Select-all copies the new state into every row and then redraws so each
		            	// row's checkbox shows it.
		            	m_bAllSelected = isChecked;
		            	GPSDoneMeasuresAdapter l_myTblAdapter = (GPSDoneMeasuresAdapter)m_TableMeas.getAdapter();
		            	for (int i=0; i<l_myTblAdapter.getRowCount(); i++)
		            		l_myTblAdapter.m_myData.get(i).selection = isChecked;
		            	l_myTblAdapter.notifyDataSetChanged();
	            	}
	            	else {
		            	GPSDoneMeasuresAdapter l_myTblAdapter = (GPSDoneMeasuresAdapter)m_TableMeas.getAdapter();
		            	// A single row needs no redraw, because the pressed checkbox already shows
		            	// its new state.
		            	int l_nIndex = (Integer)buttonView.getTag();
		            	l_myTblAdapter.m_myData.get(l_nIndex).selection = isChecked;
	            	}
	            }
            }
        };

        OnSingleClickListener OnInfoClickListener = new OnSingleClickListener() {
			
            @Override
            public void onSingleClick(View v) {
            	// The tag holds the point handle set by getImageCell. The point's group and point
            	// indices are used to fetch its cloud item, and both are passed to
            	// openModifyPoint.
            	long pPunGps = (Long) v.getTag();
				int[] iArIndex = new int[2];
				long l_pLibGps = NativeLibGmw8flce.GetLibGps();
				NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(l_pLibGps, pPunGps, iArIndex);
				long pCloudItem = NativeLibGmw3dtgp.LibGps_GetPunAt_CloudItem(l_pLibGps, iArIndex[0], iArIndex[1]);
				m_MainDlg.openModifyPoint(pPunGps, pCloudItem, true);
            }
        };

        /**
         * Touch handlers for editable cells: returning true on ACTION_DOWN keeps the following
         * events coming to this view, and ACTION_UP opens the edit dialog. Each returns false for
         * every other action.
         */
        View.OnTouchListener OnEditNameTouchListener = new View.OnTouchListener() {
			
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final boolean l_bRetVal;
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            		l_bRetVal = true;
            	}
            	else {
            		if(event.getAction() == MotionEvent.ACTION_UP) {
	            		String  sText = ((TextView)v).getText().toString();
	            		final Activity host = (Activity) v.getContext();
	            		final AlertDialog.Builder DlgEditName = new AlertDialog.Builder(host);
	            		DlgEditName.setTitle(R.string.DlgEditGpsPntName);
	            		// The dialog content is set again below with llayout.
	            		DlgEditName.setView(v);
	            		
		            	LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		            	
		                LinearLayout llayout = new LinearLayout(host);
		                llayout.setOrientation(LinearLayout.VERTICAL);
		                llayout.setLayoutParams(lContainerParams);
		            	// Margins are 30 and 20 raw values on this params object, which both the
		            	// layout and the edit field are given.
		            	lContainerParams.setMargins(30, 20, 30, 20);
		            	
		            	final GEditText lEditNameInput = new GEditText(host);
		            	lEditNameInput.setLayoutParams(lContainerParams);
		            	lEditNameInput.setText(sText);
		            	// The edit field keeps the tapped cell as its tag, so the OK handler can
		            	// update that cell and reach its point handle through the cell's own tag.
		            	lEditNameInput.setTag(v);
		            	lEditNameInput.setSingleLine();
		            	// Places the cursor after the existing text.
		            	lEditNameInput.setSelection(lEditNameInput.getText().length());
		            	llayout.addView(lEditNameInput);
		            	
		            	DlgEditName.setView(llayout);
		            	DlgEditName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {

		            			String l_sNewPntName = lEditNameInput.getText().toString();
		        				((TextView)lEditNameInput.getTag()).setText(l_sNewPntName);
		        				// Reads the Long handle stored on the cell by getTextCell and
		        				// writes the new name to that native point. notifyDataSetChanged
		        				// then redraws the table from native data.
		        				long l_pPunGps = (Long) ((TextView)lEditNameInput.getTag()).getTag();
    					        NativeLibGmw2dtgn.Egn_SetNome(l_pPunGps, l_sNewPntName);
    					        GPSDoneMeasuresAdapter l_myTblAdapter = (GPSDoneMeasuresAdapter) m_TableMeas.getAdapter();
    					        l_myTblAdapter.notifyDataSetChanged();
		            		}
		            	});
		            	DlgEditName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            			dialog.cancel();
		            		}
		            	});
		            	DlgEditName.show();	
	            	}
            		l_bRetVal = false;
            	} 
            	return l_bRetVal;
            }
        };
        
        View.OnTouchListener OnEditDescTouchListener = new View.OnTouchListener() {
			
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final boolean l_bRetVal;
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            		l_bRetVal = true;
            	}
            	else {
            		if(event.getAction() == MotionEvent.ACTION_UP) {
	            		String  sText = ((TextView)v).getText().toString();
	            		final Activity host = (Activity) v.getContext();
	            		final AlertDialog.Builder DlgEditDesc = new AlertDialog.Builder(host);
	            		DlgEditDesc.setTitle(R.string.DlgEditGpsPntDesc);
	            		DlgEditDesc.setView(v);
	            		
		            	LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		            	
		                LinearLayout llayout = new LinearLayout(host);
		                llayout.setOrientation(LinearLayout.VERTICAL);
		                llayout.setLayoutParams(lContainerParams);
		            	lContainerParams.setMargins(30, 20, 30, 20);

		            	// The description field offers suggestions loaded from the file named by
		            	// StoreOpzGeneral_GetFileDesc, starting from the cell's current text.
		            	final JAutoFromFileDescrEditTextView lEditDescInput = new JAutoFromFileDescrEditTextView(host);
		            	lEditDescInput.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
		            	lEditDescInput.setSuggestionsAndText(m_MainDlg, sText, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		            	lEditDescInput.setLayoutParams(lContainerParams);
		            	lEditDescInput.setTag(v);
		            	lEditDescInput.setSingleLine();
		            	lEditDescInput.setSelection(lEditDescInput.getText().length());
		            	llayout.addView(lEditDescInput);
		            	
		            	DlgEditDesc.setView(llayout);
		            	DlgEditDesc.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {

		            			String l_sNewPntDesc = lEditDescInput.getText().toString();
		            			// Records the chosen description and saves the suggestions back to
		            			// the same file before the point itself is updated.
		            			lEditDescInput.recordUse(l_sNewPntDesc);
		            			lEditDescInput.saveSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
		        				((TextView)lEditDescInput.getTag()).setText(l_sNewPntDesc);
		        				long l_pPunGps = (Long) ((TextView)lEditDescInput.getTag()).getTag();
    					        // Writes the description to the native point with Egn_SetSecScri,
    					        // then redraws the table so the cell reads it back.
    					        NativeLibGmw2dtgn.Egn_SetSecScri(l_pPunGps, l_sNewPntDesc);
    					        GPSDoneMeasuresAdapter l_myTblAdapter = (GPSDoneMeasuresAdapter) m_TableMeas.getAdapter();
    					        l_myTblAdapter.notifyDataSetChanged();
		            		}
		            	});
		            	DlgEditDesc.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            			dialog.cancel();
		            		}
		            	});
		            	DlgEditDesc.show();	
	            	}
            		l_bRetVal = false;
            	} 
            	return l_bRetVal;
            }
        };
        
        View.OnTouchListener OnEditHAntTouchListener = new View.OnTouchListener() {
			
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final boolean l_bRetVal;
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            		l_bRetVal = true;
            	}
            	else {
            		if(event.getAction() == MotionEvent.ACTION_UP) {
	            		String  sText = ((TextView)v).getText().toString();
	            		final Activity host = (Activity) v.getContext();
	            		final AlertDialog.Builder DlgEditHAnt = new AlertDialog.Builder(host);
	            		DlgEditHAnt.setTitle(R.string.DlgEditGpsPntHAnt);
	            		DlgEditHAnt.setView(v);
	            		
		            	LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		            	
		                LinearLayout llayout = new LinearLayout(host);
		                llayout.setOrientation(LinearLayout.VERTICAL);
		                llayout.setLayoutParams(lContainerParams);
		            	lContainerParams.setMargins(30, 20, 30, 20);
		            	
		            	final GEditText lEditHAntInput = new GEditText(host);
		            	lEditHAntInput.setLayoutParams(lContainerParams);
		            	// Limits the keyboard to signed decimal numbers, because the text is
		            	// parsed as the antenna height.
		            	lEditHAntInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		            	lEditHAntInput.setText(sText);
		            	lEditHAntInput.setTag(v);
		            	lEditHAntInput.setSingleLine();
		            	lEditHAntInput.setSelection(lEditHAntInput.getText().length());
		            	llayout.addView(lEditHAntInput);
		            	
		            	DlgEditHAnt.setView(llayout);
		            	DlgEditHAnt.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {

		            			String l_sNewPntHAnt = lEditHAntInput.getText().toString();
		        				((TextView)lEditHAntInput.getTag()).setText(l_sNewPntHAnt);
		        				
		        				long l_pPunGps = (Long) ((TextView)lEditHAntInput.getTag()).getTag();
		        				// Parses the text with parseDoubleOrDefault and stores the result
		        				// as the point's antenna height. The cell text set above is
		        				// replaced on redraw by the stored value formatted by
		        				// formatDouble.
		        				double l_dNewHAnt = NativeLibMercurio.parseDoubleOrDefault(l_sNewPntHAnt);
					        	NativeLibGmw3dtgp.PunGps_SetAltAnt(l_pPunGps, l_dNewHAnt);
		        				
		        				int[] l_iArIndex = new int[2];
		        				long l_pLibGps = NativeLibGmw8flce.GetLibGps();
		        				// Finds the point's group through its indices, because the
		        				// coordinate conversion object belongs to the group.
		        				NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(l_pLibGps, l_pPunGps, l_iArIndex);
		        				long    l_pGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(l_pLibGps, l_iArIndex[0]);
		        				long 	l_pConvCoord = NativeLibGmw3dtgp.GrpGps_GetConvCoord(l_pGrpGps);
		        				
		        				double l_dLat  = NativeLibGmw3dtgp.PunGps_GetLat(l_pPunGps);
					        	double l_dLong = NativeLibGmw3dtgp.PunGps_GetLong(l_pPunGps);
					        	double l_dElev = NativeLibGmw3dtgp.PunGps_GetElev(l_pPunGps);
					        	double l_dAltAnt = NativeLibGmw3dtgp.PunGps_GetAltAnt(l_pPunGps);
					        	double[] l_dArCoord = new double[3];
					        	// Coordinates are recomputed only when GrpGps_IsCdElabValid holds
					        	// for the group; otherwise the point's stored X, Y and Z stay as
					        	// they were. Lat, long, elevation and the new antenna height must
					        	// all pass isWithinLimit, and the conversion must succeed, before
					        	// the results in l_dArCoord are stored.
					        	if(NativeLibGmw3dtgp.GrpGps_IsCdElabValid(l_pGrpGps)) {
						        	if (NativeLibMercurio.isWithinLimit(l_dLat) &&
											NativeLibMercurio.isWithinLimit(l_dLong) &&
											NativeLibMercurio.isWithinLimit(l_dElev) &&
											NativeLibMercurio.isWithinLimit(l_dAltAnt) &&
											NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(l_pConvCoord, l_dLat, l_dLong, l_dElev, l_dAltAnt, l_dArCoord, false)) {
						        		// l_dArCoord[0], [1] and [2] go to Egn_SetCoord in that
						        		// order.
						        		NativeLibGmw2dtgn.Egn_SetCoord(l_pPunGps, l_dArCoord[0], l_dArCoord[1], l_dArCoord[2]);
						        	}
						        	else {
						        		// When a check or the conversion fails, all three
						        		// coordinates are set to 1.7E200.
						        		NativeLibGmw2dtgn.Egn_SetCoord(l_pPunGps, 1.7E200, 1.7E200, 1.7E200);
      								}
						        	// Runs after either branch, so the point's validity is worked
						        	// out again from the coordinates just written.
						        	NativeLibGmw2dtgn.Egn_CalcolaValiditaXYZ(l_pPunGps);
					        	}
		        				// Redraws so columns 3 and 7..9 show the stored antenna height and
		        				// the recomputed coordinates.
		        				notifyDataSetChanged();
		            		}
		            	});
		            	DlgEditHAnt.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            			dialog.cancel();
		            		}
		            	});
		            	DlgEditHAnt.show();	
	            	}
            		l_bRetVal = false;
            	} 
            	return l_bRetVal;
            }
        };
        
    }

	/**
	 * Always answers false for this page.
	 */
	@Override
	public boolean pageCanDoMeasures() {
		return false;
	}
}
