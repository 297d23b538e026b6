/*
 * Shows every tracked satellite in a table with a fixed header row and a fixed symbol column.
 * onCreateView inflates the layout, attaches a SatelliteTableAdapter and loads the header titles,
 * colours and status names that the adapter's cells read. Each ensureToolbarData call runs the
 * base class update and then hands toolbarData.sortedSatellites to the adapter. The adapter's
 * setSatellites turns each satellite into a row of seven display strings and notifies the table.
 * The table then asks the adapter for cell kinds, sizes and views, with row -1 as the header row
 * and column -1 as the symbol column.
 */
package lannebex.mercurio.gpsbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class SatelliteInfoFragment extends GpsToolbarFragment {

	/**
	 * Holds the adapter that ensureToolbarData reads back to push new rows.
	 */
	protected TableFixHeaders satelliteTable;

	protected String[] headers;
	/**
	 * Status names looked up by navStatus in setSatellites.
	 */
	protected String[] satelliteStatus;
	protected int headerColor;
	protected int cellColor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
        if (container == null) {
            return null;
        }
		
		View result = 
			inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_info, container, false);		

		satelliteTable = (TableFixHeaders) result.findViewById(R.id.barinfo_tblSatellite);
		
		satelliteTable.setAdapter(new SatelliteTableAdapter(getActivity()));

		// Header titles are indexed by value column 0 to 6 in getHeaderCell.
		headers = getResources().getStringArray(R.array.barinfo_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);
		cellColor = getResources().getColor(android.R.color.white);

		satelliteStatus = getResources().getStringArray(R.array.barinfo_satelliteStatus);

		return result;
	}
	
	@Override
	public void ensureToolbarData(long pSatellitesData) {
		super.ensureToolbarData(pSatellitesData);
		
		// toolbarData is read only after the base class has run; with no data, the table keeps its
		// previous rows.
		if (toolbarData != null) {
			SatelliteTableAdapter adapter = (SatelliteTableAdapter) satelliteTable.getAdapter();
			
			if (adapter != null) {
				adapter.setSatellites(toolbarData.sortedSatellites);
			}
		}
	}	

    public class SatelliteTableAdapter extends BaseDataSource {
    	/**
    	 * Screen density scale that turns the dp widths and heights below into pixels.
    	 */
    	private final float density;
    	
        /**
         * Widths in dp. Index 0 is the symbol column (column -1) and indices 1 to 7 are the seven
         * value columns, which is why getColumnWidth adds 1.
         */
        private final int[] columnWidths = 
                new int[] { 20, 50, 50, 30, 30, 30, 30, 270 };
        
        /**
         * One display row. selected and constellation pick the symbol icon, and cells holds the
         * seven value strings in column order, from satellite ID to status.
         */
        public class SatelliteRow {
        	private boolean selected;
        	private JDlgGpsToolbarDataMain.Constellation constellation;
        	private final String[] cells;
        
            public SatelliteRow(boolean aSelected
            		, JDlgGpsToolbarDataMain.Constellation aConstellation
            		, String pszSat
            		, String pszAzi
            		, String pszEle
            		, String pszSna
            		, String pszSnb
            		, String pszSnc
            		, String pszSty) {
            	selected = aSelected;
            	constellation = aConstellation;
            	cells = new String[] { pszSat, pszAzi, pszEle, pszSna, pszSnb, pszSnc, pszSty };
            }        		
        }
        
        /**
         * Rebuilt in full by setSatellites; row indices from the table index straight into this
         * list.
         */
        public ArrayList<SatelliteRow> rows = new ArrayList<SatelliteRow>();

        public SatelliteTableAdapter(Context context) {
            this.density = context.getResources().getDisplayMetrics().density;
        }
        
        @SuppressLint("DefaultLocale")
		public void setSatellites(ArrayList<JDlgGpsToolbarDataMain.SatItem> sortedSatellites) {
        	int nCount = sortedSatellites.size();
        	
        	// Old rows are dropped first so the list matches the new satellite list one to one; an
        	// empty list gives an empty table.
        	rows.clear();
        	
        	JDlgGpsToolbarDataMain.SatItem oSat;
        	boolean aSelected;
        	SatelliteRow oRow;
        	
        	for (int i = 0; i < nCount; i++) {
        		oSat = sortedSatellites.get(i);
        		
        		// goodStatus decides whether getSymbolCell shows the selected or the unselected
        		// icon.
        		aSelected = oSat.goodStatus;
        		JDlgGpsToolbarDataMain.Constellation aConstellation = oSat.constellation;
        		int aSlot = oSat.slot;
        		String pszSat;
        		
        		// The ID is a constellation letter plus a two-digit slot: GPS slot 7 gives "G07"
        		// and Galileo slot 12 gives "E12". An unmatched constellation shows "-".
        		switch (aConstellation) {
        		case eConstelGPS: pszSat = String.format(Locale.US, "G%02d", aSlot); break;
        		case eConstelGLO: pszSat = String.format(Locale.US, "R%02d", aSlot); break;
        		case eConstelGAL: pszSat = String.format(Locale.US, "E%02d", aSlot); break;
        		case eConstelBEI: pszSat = String.format(Locale.US, "C%02d", aSlot); break;
        		case eConstelQZSS: pszSat = String.format(Locale.US, "J%02d", aSlot);break;
        		case eConstelSBAS: pszSat = String.format(Locale.US, "S%02d", aSlot); break;
        		default: pszSat = String.format(Locale.US, "-");
        		}
        		
        		short aAzimuth = oSat.azimuth;
        		// Azimuths above 360 and elevations above 90 are shown as "??" instead of a
        		// number.
        		String pszAzi = (aAzimuth < 361) 
        				? String.valueOf(aAzimuth)
        						: "??";
        		short aElevation = (short) oSat.elevation;
        		String pszEle = (aElevation < 91) 
        				? String.valueOf(aElevation) 
        						: "??";
    				
        		// These four stay empty for a satellite whose channel is 0, leaving its SNR and
        		// status cells blank.
        		String pszSna = "";
        		String pszSnb = "";
        		String pszSnc = "";
        		String pszSty = "";
        				
  			    char nCanale = oSat.channel;
    				
  			    // A channel value above 0 fills the first two SNR columns, and a value above 1
  			    // also fills the third. An SNR of 255 or more shows "??".
  			    if (nCanale > 0) {
    				short aSna = (short) oSat.snrCa;
    				short aSnb = (short) oSat.snrP1;
    					
    				pszSna = (aSna < 255) ? String.valueOf(aSna) : "??";
    				pszSnb = (aSnb < 255) ? String.valueOf(aSnb) : "??";
    					
    				if (nCanale > 1) {
    					short aSnc = (short) oSat.snrP2;
    						
    					pszSnc = (aSnc < 255) ?  String.valueOf(aSnc) : "??";
    				}
    					
    				char aStatusSbas = oSat.navStatus;
    					
    				// navStatus is looked up in satelliteStatus only for 0 to 63, and larger
    				// values show "??". The resource array needs an entry for each index that
    				// occurs.
    				pszSty = (aStatusSbas >= 0 && aStatusSbas < 64)
    						? satelliteStatus[aStatusSbas]
    								: "??";
    			}
    				
    			oRow = new SatelliteRow(aSelected, aConstellation, pszSat, pszAzi, pszEle, pszSna, pszSnb, pszSnc, pszSty);    				
    			rows.add(oRow);
        	}
        	
        	// Called once after the whole list is rebuilt, not once per row.
        	notifyDataChanged();
        }
      
        
        @Override
		public int getColumnCount() {
           // Counts only the seven value columns; the symbol column is column -1 and is not
           // included.
           return 7;
        }

        @Override
		public int getViewTypeCount() {
            return 9; // symbol, header and seven value cell kinds
        }

        @Override
		public int getRowCount() {
            return rows.size();
        }

        @Override
		public View getChildView(int row, int column, View reuseView, ViewGroup root) {
        	View result;
        	
	        // getItemViewType yields 0 to 8: 0 and 1 are the symbol and header kinds, and 2 to 8 are
	        // value columns 0 to 6. Any other result throws.
	        switch (getItemViewType(row, column)) {
	                case 0:
	                        result = getSymbolCell(row, column, reuseView, root);
	                        break;
	                case 1:
	                        result = getHeaderCell(row, column, reuseView, root);
	                        break;
	                case 2:
	                	result = getColumnCell2(row, column, reuseView, root);
	                	break;
	                case 3:
	                	result = getColumnCell3(row, column, reuseView, root);
	                	break;
	                case 4:
	                	result = getColumnCell4(row, column, reuseView, root);
	                	break;
	                case 5:
	                	result = getColumnCell5(row, column, reuseView, root);
	                	break;
	                case 6:
	                	result = getColumnCell6(row, column, reuseView, root);
	                	break;
	                case 7:
	                	result = getColumnCell7(row, column, reuseView, root);
	                	break;
	                case 8:
	                	result = getColumnCell8(row, column, reuseView, root);
	                	break;
	                default:
	                        throw new RuntimeException("wtf?");
	        }
	        return result;
        }
        
        /**
         * All seven column kinds render the same way through getValueCell; only their view type
         * numbers differ.
         */
        private View getColumnCell2(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }

        private View getColumnCell3(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }
        
        private View getColumnCell4(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }
        
        private View getColumnCell5(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }
        
        private View getColumnCell6(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }
        
        private View getColumnCell7(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }
        
        private View getColumnCell8(int row, int column, View reuseView, ViewGroup root) {
        	return getValueCell(row, column, reuseView, root);
        }
        
        private View getHeaderCell(int row, int column, View reuseView,
                        ViewGroup root) {
                // A reused view already carries its styling, so only a new view is styled; the
                // title is set on every call.
                TextView result = (TextView)reuseView;
                if (reuseView == null) {
                        result = new TextView(root.getContext());
                        result.setBackgroundColor(headerColor);
                        result.setTextAppearance(root.getContext(), android.R.style.TextAppearance_Large);
                        result.setTypeface(null, Typeface.BOLD);
            			result.setTextIsSelectable(false);
                        result.setGravity(Gravity.CENTER);
                		result.setTextColor(getResources().getColor(android.R.color.white));
                }
                // getItemViewType sends column -1 to the symbol kind, so here the column is 0 to 6
                // and indexes headers directly.
                if (column >= 0) {
                        result.setText(headers[column]);
                }
                return result;
        }        

        private View getValueCell(int row, int column, View reuseView,
                        ViewGroup root) {
        	TextView result;
        	
                if (reuseView == null) {
                        result = new TextView(root.getContext());                        
                        result.setTextAppearance(root.getContext(), android.R.style.TextAppearance_Medium);
                        result.setGravity(Gravity.CENTER);
                        result.setBackgroundColor(cellColor);
                } else {
                        result = (TextView)reuseView;
                }
                
                // Column 0 to 6 indexes cells directly; a row outside the list leaves the view's
                // old text.
                if (row >= 0 && row < rows.size()) {
                	SatelliteRow oRow = rows.get(row);
                	
                	if (result != null) {  	
                		result.setText(oRow.cells[column]);
                	}
                }
            
                return result;
        }        

		private View getSymbolCell(int row, int column, View reuseView,
                        ViewGroup root) {
                ImageView result = (ImageView)reuseView;
                if (reuseView == null) {
                        result = new ImageView(root.getContext());
                        result.setScaleType(ImageView.ScaleType.CENTER);
                }
                
                // Clears any icon left by a recycled view before the new one is set, so the corner
                // cell ends up with no icon.
                result.setImageResource(0);
                
                // Row -1 is the corner cell above the symbol column, and it only gets the header
                // colour.
                if (row >= 0) {		
               		result.setBackgroundColor(cellColor);
                	
               		SatelliteRow oRow = rows.get(row);
               		
               		// Each constellation has its own icon colour, in a selected and an unselected
               		// form chosen by the row's selected flag; an unmatched constellation uses
               		// grey.
               		switch (oRow.constellation) {
               		case eConstelGPS:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satgreen_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satgreen_unsel);
               			}
               			break;
               			
               		case eConstelGLO:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satorange_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satorange_unsel);
               			}
               			break;
               		
                   	case eConstelGAL:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satciano_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satciano_unsel);
               			}
               			break;
               			
               		case eConstelBEI:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satmagenta_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satmagenta_unsel);
               			}
               			break;
               		
               		case eConstelQZSS:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satblue_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satblue_unsel);
               			}
               			break;
               		
               		case eConstelSBAS:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satpurple_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satpurple_unsel);
               			}
               			break;
               		
               		default:
               			if (oRow.selected) {
               				result.setImageResource(R.drawable.lgb_satgrey_sel);
               			} else {
               				result.setImageResource(R.drawable.lgb_satgrey_unsel);
               			}
               			break;
               		}
                } else {
                	result.setBackgroundColor(headerColor);
                }
                
                return result;
        }        

        @Override
		public int getColumnWidth(int column) {
            // The symbol column -1 reads index 0, so column 6 reads index 7: 270 dp, which at
            // density 2.0 rounds to 540 pixels.
            int result = columnWidths[column + 1];
            return Math.round(result * density);
        }

        @Override
		public int getRowHeight(int row) {
        	// The header row -1 is 35 dp and data rows are 45 dp; at density 1.5 a data row is
        	// 67.5, rounded to 68 pixels.
        	int result = row == -1 ? 35 : 45;

        	return Math.round(result * density);
        }

        @Override
		public int getItemViewType(int row, int column) {
        	// Column -1 is tested first, so the corner cell at row -1, column -1 is a symbol kind,
        	// not a header.
        	if (column == -1) {
        		return 0; // only the first column
        	} else if (row == -1) {
        		return 1; // header row
        	} else {
        		// Value columns map to kinds 2 to 8: column 0 gives 2 and column 6 gives 8,
        		// matching the cases in getChildView.
        		return column + 2;
        	}
        }
    }
}
