/*
 * Shows a fragment page with a scrollable table of satellites, one row per satellite, fed from the
 * main dialog's sorted satellite list. updateDlgData passes that list to the inner adapter. The
 * adapter's updateData turns each raw item into display strings and an icon choice, then notifies
 * the table. The table calls back into the adapter for counts, sizes and cell views, using column
 * -1 for a fixed icon column and row -1 for the header row. Header strings, status strings and
 * colours live in fragment fields set in onCreateView and read by the adapter while cells are
 * built.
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
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.gpsbase.JDlgGpsToolbarDataMain.Constellation;
import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class JFragGpsTbarInfoPage extends JFragmentGpsTbarBase
{
	/**
	 * Stays null when onCreateView ran without a container, which makes updateDlgData skip every
	 * table refresh.
	 */
	protected TableFixHeaders 		m_TableSats     = null;
	/**
	 * Header captions indexed by body column 0 to 6, so the resource array needs at least seven
	 * entries.
	 */
	protected String []             m_sHeaders 	    = null;
	/**
	 * Status captions indexed directly by the satellite's navigation status code; any code below
	 * 64 is looked up, so the array must reach every code that can occur.
	 */
	protected String []             m_sListStatus   = null;
	protected int                   m_nHeaderColor  = 0;
	/**
	 * White background shared by body text cells and icon cells; header cells and the top left
	 * corner use m_nHeaderColor.
	 */
	protected int                   m_nFixColColor  = 0;
	
	public JFragGpsTbarInfoPage()
	{
    	
	}

	// The onCreateView method is called when Fragment should create its View object
	// hierarchy, either dynamically or via XML layout inflation.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View l_RetView = null;

		super.onCreateView(inflater, container, savedInstanceState);
		// Without a container no view is built, the fields stay null and null is returned.
		if (container == null) {
			// Currently in a layout without a container, so no reason to create the views
			l_RetView =  null;
		} else {
	        // Inflate the layout for this fragment
			l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_info, container, false);
			// init adapter views
			m_TableSats = (TableFixHeaders) l_RetView.findViewById(R.id.barinfo_tblSatellite);
			// The header, status and colour fields set below are read by the adapter each time the
			// table builds a cell, not when the adapter is created.
			GPSSatelliteInfoAdapter l_GPSSatTableAdapter = new GPSSatelliteInfoAdapter(getActivity());
			m_TableSats.setAdapter(l_GPSSatTableAdapter);
			// table header strings
			m_sHeaders = getResources().getStringArray(R.array.barinfo_tableHeaders);
			// get color constants
			m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
			m_nFixColColor = getResources().getColor(android.R.color.white);
			// get satellite status strings
			m_sListStatus = getResources().getStringArray(R.array.barinfo_satelliteStatus);
		}
		return l_RetView;
	}

	/** definition of satellite info adapter class for the table view in UI 
	*/
	public class GPSSatelliteInfoAdapter extends BaseTableAdapter 
	{
	    /**
	     * Widths in dp, indexed by column + 1: entry 0 is the fixed icon column at -1, the other
	     * seven match the body columns.
	     */
	    private final int[] widths = { 20, 50, 50, 30, 30, 30, 30, 270 };
	    
	    /**
	     * Screen density used to turn the dp sizes into pixels.
	     */
	    private final float    density;
	    
	    /**
	     * One entry per row, rebuilt entirely on each updateData call, so the row index equals the
	     * list index.
	     */
	    public ArrayList<SatelliteInfo> m_myData = new ArrayList<SatelliteInfo>();

	    // member method definition
	    //
	    public GPSSatelliteInfoAdapter(Context context)
	    {
	        density = context.getResources().getDisplayMetrics().density;
	    }
	
		/** 
		 * @param: ArrayList<SatItem> a_SatInfoItemAr
		 *  
		 */
	    @SuppressLint("DefaultLocale")
        public void updateData(ArrayList<JDlgGpsToolbarDataMain.SatItem> a_SatInfoItemAr)
	    {
	        Constellation l_eType;
	        // The incoming list order is kept, so row i shows item i; an empty list leaves an
	        // empty table after the notify.
	        int l_nNoSats = a_SatInfoItemAr.size();
	        boolean l_bSel;
	
	        // re-build the satellite list
	        m_myData.clear();
	        String l_sName;
	        // retrieve information from each item
	        for (int i = 0; i < l_nNoSats; i++) {
	            JDlgGpsToolbarDataMain.SatItem satInfoItem = a_SatInfoItemAr.get(i);
	            l_bSel = satInfoItem.goodStatus;
	            l_eType = satInfoItem.constellation;
	            int l_nSlotNum = satInfoItem.slot;

	            // The name is a constellation letter plus the slot padded to two digits, e.g. a
	            // GLONASS item in slot 7 gives R07 and GPS slot 12 gives G12; other constellations
	            // show a dash.
	            switch(l_eType) {

		            case eConstelGPS:
                	    // G 01
		            	l_sName = String.format(Locale.US,"G%02d", l_nSlotNum);
		            	break;
		            	
				    case eConstelGLO:
					    // R 01
				    	l_sName = String.format(Locale.US,"R%02d", l_nSlotNum);
					    break;
					    
				    case eConstelGAL:
					    // E 01
				    	l_sName = String.format(Locale.US,"E%02d", l_nSlotNum);
					    break;
					    
				    case eConstelBEI:
					    // C 01
				    	l_sName = String.format(Locale.US,"C%02d", l_nSlotNum);
					    break;
					    
				    case eConstelQZSS:
					    // J 01
				    	l_sName = String.format(Locale.US,"J%02d", l_nSlotNum);
					    break;
					    
				    case eConstelSBAS:
					    // S 01
				    	l_sName = String.format(Locale.US,"S%02d", l_nSlotNum);
					    break;
					    
				    default:
				    	l_sName = String.format(Locale.US,"-");
				    	break;
	            }				    

				// determine azim value
	            String l_sAzim = "??";
	            short l_nAzim = satInfoItem.azimuth;
				// Azimuths of 361 or more show as ??, e.g. 400 gives ??, while 245 is shown as
				// 245.
				if (l_nAzim < 361) {
					l_sAzim = String.valueOf(l_nAzim);
				}

	            // determine elev value
	            String l_sElev = "??";
	            short l_nElev =  (short) satInfoItem.elevation;
				// Elevations of 91 or more show as ??; the value is cast to short first, so the
				// test applies to the cast value.
				if (l_nElev < 91) {
					l_sElev = String.valueOf(l_nElev);
				}

				// default init of signal noise and status parameters
	            char l_nStatus;
	        	String l_sNoiseCA = "";
				String l_sNoiseP1 = "";
				String l_sNoiseP2 = "";
				String l_sStatus = "";
				
				// check channels for valid signal noise values 
				char l_nChannel = satInfoItem.channel;
				// A channel count of zero leaves both noise cells and the status cell empty; one
				// channel fills CA and P1, and only two or more also fill P2.
				if (l_nChannel > 0) {
					// init basic signal noise string parameters
		        	l_sStatus = "??";
					l_sNoiseP1 = l_sStatus;
					l_sNoiseCA = l_sStatus;
					// convert returned raw signal noise values
		            short l_nNoiseCA = (short) satInfoItem.snrCa;
		        	short l_nNoiseP1 = (short) satInfoItem.snrP1;
					// check for valid values
					if (l_nNoiseCA < 255) {
						l_sNoiseCA = String.valueOf(l_nNoiseCA);
					}
					if (l_nNoiseP1 < 255) {
						l_sNoiseP1 = String.valueOf(l_nNoiseP1);
					}
					if (l_nChannel > 1) {
			            short l_nNoiseP2 = (short) satInfoItem.snrP2;
			        	l_sNoiseP2 = "??";
						if (l_nNoiseP2 < 255) {
							l_sNoiseP2 = String.valueOf(l_nNoiseP2);
						}
					}
					// determine status value
		            l_nStatus = satInfoItem.navStatus;
					// The status code indexes the status captions directly; codes of 64 and above
					// keep the ?? text.
					if (l_nStatus >= 0 && l_nStatus < 64) {
						l_sStatus = m_sListStatus[l_nStatus];
					}
				}

		        // add a new satellite info item to the list
		        SatelliteInfo l_NewSatInfo = new SatelliteInfo(l_bSel, l_eType, 
		        										l_sName, l_sAzim, l_sElev, 
		        										l_sNoiseCA, l_sNoiseP1, l_sNoiseP2, 
		        										l_sStatus);
	            m_myData.add(l_NewSatInfo);
	        }
	
	        // signals to the associated views that their data has changed
	        notifyDataSetChanged();
	    }

	    @Override
	    public int getRowCount() {
	        return m_myData.size();
	    }
	
	    @Override
	    public int getColumnCount() {
	        // Seven body columns; the icon column at -1 is extra and not counted here.
	        return 7;
	    }
	
	    @Override
	    public int getItemViewType(int row, int column) {
	        // Column is tested first, so the top left corner cell at (-1, -1) gets type 0 and is
	        // drawn by getFixCol with the header background.
	        if (column == -1) {
	            return 0;
	        }
	        if (row == -1) {
	            return 1;
	        }
	        // Body columns 0 to 6 map to types 2 to 8, e.g. azimuth column 1 gives type 3.
	        return column + 2;
	    }
	
	    @Override
	    public int getViewTypeCount() {
	        // Must cover the types 0 to 8 that getItemViewType returns.
	        return 9;
	    }
	
	    @Override
	    public View getView(int row, int column, View convertView, ViewGroup parent) {
	        int itemViewType = getItemViewType(row, column);
	        switch (itemViewType) {
	        case 0:
	            return getFixCol(row, column, convertView, parent);
	        case 1:
	            return getHeader(row, column, convertView, parent);
	        case 2:
	            return getBodyName(row, column, convertView, parent);
	        case 3:
	            return getBodyAzim(row, column, convertView, parent);
	        case 4:
	            return getBodyElev(row, column, convertView, parent);
	        case 5:
	            return getBodyNoCA(row, column, convertView, parent);
	        case 6:
	            return getBodyNoP1(row, column, convertView, parent);
	        case 7:
	        	return getBodyNoP2(row, column, convertView, parent);
	        case 8:
	            return getBodyStat(row, column, convertView, parent);
	        }
	        // Reached only for a type outside 0 to 8, which getItemViewType does not produce.
	        throw new RuntimeException("wtf?");
	    }

	    /**
	     * All seven body getters share getTextCell, which picks the text by column index.
	     */
	    private View getBodyName(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }
	
	    private View getBodyAzim(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }

	    private View getBodyElev(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }

	    private View getBodyNoCA(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }

	    private View getBodyNoP1(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }

	    private View getBodyNoP2(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }

	    private View getBodyStat(int row, int column, View convertView, ViewGroup parent) {
	        return getTextCell(row, column, convertView, parent);
	    }

	    private View getHeader(int row, int column, View convertView, ViewGroup parent) {
	        // New views are styled once; recycled views keep their styling and only get new text.
	        if (convertView == null) {
	            convertView = new TextView(parent.getContext());
	            convertView.setBackgroundColor(m_nHeaderColor);
	            ((TextView) convertView).setTextAppearance(parent.getContext(),
	                    android.R.style.TextAppearance_Large);
	            ((TextView) convertView).setTypeface(null, Typeface.BOLD);
	            ((TextView) convertView).setTextIsSelectable(false);
	            ((TextView) convertView).setGravity(Gravity.CENTER);
	            ((TextView) convertView).setTextColor(
	            						getResources().getColor(android.R.color.white));
	        }
	        // Header cells come only for column 0 and above, which indexes m_sHeaders directly.
	        if (column >= 0) {
	            ((TextView) convertView).setText(m_sHeaders[column]);
	        }
	        return convertView;
	    }
	
	    private View getTextCell(int row, int column, View convertView, ViewGroup parent) {
	        TextView l_myTextCell;
	        if (convertView == null) {
	            convertView = new TextView(parent.getContext());
	            ((TextView) convertView).setTextAppearance(parent.getContext(),
	                android.R.style.TextAppearance_Medium);
	            ((TextView) convertView).setGravity(Gravity.CENTER);
	            ((TextView) convertView).setBackgroundColor(m_nFixColColor);
	        }
	        // Rows outside the current list keep whatever text a recycled view already held.
	        if (row >= 0 && row < m_myData.size()) {
	            SatelliteInfo l_CurrSatInfo = m_myData.get(row);
	            l_myTextCell = (TextView) convertView;
	            if (l_myTextCell != null) {
	            	// data[column] follows the order name, azimuth, elevation, CA, P1, P2, status,
	            	// matching the header columns.
	            	l_myTextCell.setText(l_CurrSatInfo.data[column]);
	            }
	        }
	        return convertView;
	    }
	
	    private View getFixCol(int row, int column, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = new ImageView(parent.getContext());
	            ((ImageView) convertView).setScaleType(ScaleType.CENTER);
	        }
	        ((ImageView) convertView).setImageResource(0);
	        // The icon was cleared just above, so a recycled view never keeps the previous row's
	        // icon, e.g. when reused for the header corner cell.
	        if (row >= 0) {
	            convertView.setBackgroundColor(m_nFixColColor);
	            SatelliteInfo l_CurrSatInfo = m_myData.get(row);
	            // Each constellation gets its own icon colour, in its selected or unselected form
	            // by the item's good status flag; any other constellation gets grey.
	            switch(l_CurrSatInfo.type) {
	            	case eConstelGPS:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satgreen_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satgreen_unsel);
	            		}
	            		break;
	            		
	            	case eConstelGLO:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satorange_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satorange_unsel);
	            		}
	                	break;
	                	
	            	case eConstelGAL:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satciano_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satciano_unsel);
	            		}
	                	break;
	                	
	            	case eConstelBEI:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satmagenta_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satmagenta_unsel);
	            		}
	            		break;

	            	case eConstelQZSS:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satblue_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satblue_unsel);
	            		}
	            		break;

	            	case eConstelSBAS:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satpurple_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satpurple_unsel);
	            		}
	            		break;

	            	default:
	            		if (l_CurrSatInfo.selection) {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satgrey_sel);
	            		} else {
	            			((ImageView) convertView).setImageResource(R.drawable.lgb_satgrey_unsel);
	            		}
	                	break;
	            }
	            
	        } else {
	            convertView.setBackgroundColor(m_nHeaderColor);
	        }
	        return convertView;
	    }
	
	    @Override
	    public int getWidth(int column) {
	        // Column -1 reads widths[0]; e.g. the name column 0 at density 2.0 is 50 * 2 = 100
	        // pixels.
	        return Math.round(widths[column + 1] * density);
	    }
	
	    @Override
	    public int getHeight(int row) {
	        // Body rows are 45 dp and the header row 35 dp; at density 1.5 a body row is
	        // round(67.5) = 68 pixels.
	        int height = 45;
	        if (row == -1) {
	            height = 35;
	        }
	        return Math.round(height * density);
	    }
	    
	    /** Defines a class to hold the displayed information of one satellite
	    */
	    public class SatelliteInfo
	    {
	        /**
	         * Taken from the item's good status flag and used only to choose the selected or
	         * unselected icon.
	         */
	        private boolean  selection;
	        /**
	         * Kept apart from the name text so getFixCol can choose the icon colour.
	         */
	        private Constellation type;
	        
	        // name, azim, elev, noise CA, noise P1, noise P2, status
	        private final String[] data;
	        
	        /**
	         * 
	         * @param: 			carries the parameters describing a satellite 
	         */
	        public SatelliteInfo(boolean a_bSel, Constellation a_eType, 
	        					 String a_sName, String a_sAzim, String a_sElev, 
	        					 String a_sNoCA, String a_sNoP1, String a_sNoP2, 
	        					 String a_sStat)
	        {
	        	selection = a_bSel;
	        	type = a_eType;
	            // The order here defines which text each body column shows.
	            data = new String[] {
	            					a_sName, a_sAzim, a_sElev, a_sNoCA, a_sNoP1, a_sNoP2, a_sStat 
	                                };
	        }
	    }    
	}
	
	
	// updateDlgData
	//	Updates the fragment data during calls from main UI.
	//	Expects the calling thread context to be UI thread. 
	//
	// @param:
	//	a_pGpsData		pointer to GPS data container
	//
	// @return:
	//	void
	@Override
	public void updateDlgData(long a_pGpsData)
	{
		// Base handling runs first; the table refresh below only happens once the dialog reference
		// is set and the view was built with a container.
		super.updateDlgData(a_pGpsData);
		// keep on build update handling within the appropriate tab as main UI 
		// only has to dispatch onGps Data event to the associated fragment

		// only if enabled by toolbar instance (visible) currently, update tab view items
		if (m_MainDlg != null && m_TableSats != null) {
		    // refresh the satellite table 
			{
		    	// The adapter set in onCreateView is fetched back from the table and fed the
		    	// dialog's sorted satellite list; updateData then notifies the table so it
		    	// redraws.
		    	GPSSatelliteInfoAdapter l_TabAdapter = (GPSSatelliteInfoAdapter) m_TableSats.getAdapter();
		    	if (l_TabAdapter != null) {
		    		// update new list of satellite info
		    		l_TabAdapter.updateData(m_MainDlg.sortedSatellites);
	    		}
			}
		}
	}
	

}
