/*
 * Shows a table of the points that share a duplicate name, comparing each point's coordinates with
 * averages supplied by the hosting JDlgNomiDupMain activity. onCreateView reads the point ids and
 * per-point modified flags from the arguments and sets the title. rebuildTable then fills a
 * NomiDupTableAdapter: addPointRow reads each point's name, coordinates and script from the native
 * libraries, computes its offsets from the average and its tolerance flags, and appends a row and
 * a flag entry. A closing average row is added last. The adapter draws header and data cells and
 * tints out-of-tolerance cells pink. rows and flags are parallel lists, except that the average
 * row has no flag entry.
 */
package lannebex.mercurio.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class NomiDupPointsFragment extends AbstractSoftInputFragment{
	/**
	 * When true, only points whose modified flag is false are listed; when false, only flagged
	 * points are listed. It also chooses the title text.
	 */
	boolean isPageC = false;
	/**
	 * pointIds and modifiedFlags are parallel by index, so rebuildTable needs modifiedFlags to be
	 * at least as long as pointIds.
	 */
	ArrayList<Long> pointIds = new ArrayList<Long>(); // punti
    ArrayList<Boolean> modifiedFlags = new ArrayList<Boolean>();
	TextView titleView;
	TableFixHeaders measTable;
	protected String[] gridHeaders;
	protected int headerColor;
	NomiDupTableAdapter adapter;
	/**
	 * Provides the averages, the point name and the unmodified count used for the title and the
	 * offsets.
	 */
	JDlgNomiDupMain dialog=null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View contentView = inflater.inflate(R.layout.mer_fragment_nomidup_page2, container, false);

        titleView = (TextView)contentView.findViewById(R.id.nomidup_page2_txtTit);
        measTable = (TableFixHeaders) contentView.findViewById(R.id.nomidup_page2_tableMeas);

        if (getArguments() != null)
        {
        	Bundle args = getArguments();
        	
        	// diverso se pagina c o altro
        	isPageC = args.getBoolean("bIsPageC");
        	
        	// lista punti
        	long []arPnt = args.getLongArray("pArPnt");
            // Clearing first means a repeated onCreateView replaces the lists instead of appending
            // duplicates.
            pointIds.clear();
            modifiedFlags.clear();
            // When arguments exist, both "pArPnt" and "pArPntToMod" must be present, otherwise the
            // missing array is null and its loop throws.
            for (int i=0; i <arPnt.length; i++)
            	pointIds.add(arPnt[i]);
            
            // lista punti/modificati
        	boolean []arPntToMod = args.getBooleanArray("pArPntToMod");
            for (int i=0; i <arPntToMod.length; i++)
            	modifiedFlags.add(arPntToMod[i]);
        }
        
        // The hosting activity must be a JDlgNomiDupMain, or this cast throws ClassCastException.
        dialog = (JDlgNomiDupMain)getActivity();
        
        // titolo
        if (savedInstanceState == null)
        {
        	String tmpStr="";
        	if (isPageC)
				tmpStr = getResources().getString(R.string.NomiDup_Page2_TxtTit_PntNoMod);
			else
			{
				// Outside page C, the title is the duplicate list plus the point name when no
				// point is unmodified; otherwise it is the modified-points title.
				if (dialog.getUnmodCount()==0)
					tmpStr = getResources().getString(R.string.NomiDup_Page2_TxtTit_Elenco)+dialog.getPointName(); // elenco duplicati
				else
					tmpStr = getResources().getString(R.string.NomiDup_Page2_TxtTit_PntMod); // punti modificati
			}
        	titleView.setText(tmpStr);
        }
        else
        {
        	// On recreation the title saved by onSaveInstanceState is restored, so it matches what
        	// was shown before.
        	titleView.setText(savedInstanceState.getString("sTit"));
        }
        
        // Both values are read by the inner adapter, so they must be set before rebuildTable runs.
        gridHeaders = getResources().getStringArray(R.array.GridView_NomiDup);        
        headerColor = getResources().getColor(R.color.custbtn_blue25);
        
        rebuildTable();
        
        return contentView;
    }
    

    public void rebuildTable()
    {
    	// A new adapter is made on each rebuild, so earlier rows and flags are discarded.
    	adapter = new NomiDupTableAdapter(dialog);
    	
    	// crea tabella
		int len = pointIds.size();
    	for (int i=0; i <len; i++)
		{
    		long recID = pointIds.get(i);
			// Exactly one of the two conditions can match a given point, depending on isPageC and
			// that point's flag.
			if (isPageC && modifiedFlags.get(i)==false)addPointRow(recID);
			if (!isPageC && modifiedFlags.get(i)!=false)addPointRow(recID);
		}
    	
    	// The test uses the total number of ids, so the average row is added even when the filter
    	// matched no point. With no ids, no adapter is set. The average row's offset and distance
    	// cells hold 1.7e200, its absolute columns hold the averages, and it gets no addFlags
    	// call.
    	if (len>0)
		{
			// add avg
			adapter.addRow(
					getResources().getString(R.string.NomiDup_Page2_TxtGrid_Average),
					1.7e200, 1.7e200, 1.7e200, 1.7e200,
					dialog.getMedY(), dialog.getMedX(), dialog.getMedZ(), "");
			
			// set table adapter
			measTable.setAdapter(adapter);
		}
    }

    public void addPointRow(long recID)
    {
    	// scrive nome
    	String txtName = "";
    	// A point gets the station prefix plus its parent station name, and a GPS point gets the
    	// group prefix plus its group name. A parent id of 0 leaves only the prefix, and any other
    	// type leaves the name empty.
    	switch (NativeLibGmw2dtgn.enumEgnType.ValtoEnum(NativeLibGmw2dtgn.Egn_GetEgnType(recID)))
    	{
            case eEtPun:
            	{
            		long staID = NativeLibGmw3dtlc.Pun_GetStaParent(recID);
            		txtName = getResources().getString(R.string.NomiDup_Page2_TxtGrid_Sta);
            		if (staID!=0L) txtName += NativeLibGmw3dtlc.Sta_GetNome(staID);
            	}
                break;
            case eEtPunGps:
            	{
            		long grpID = NativeLibGmw3dtgp.PunGps_GetGrpParent(recID);
            		txtName = getResources().getString(R.string.NomiDup_Page2_TxtGrid_Grp);
            		if (grpID!=0L) txtName += NativeLibGmw3dtgp.GrpGps_GetNomeGrp(grpID);
            	}
                break;
            default:
                break;
    	}
		
		// get coords
		double xEast, yNorth, z, dist;
		xEast= NativeLibGmw2dtgn.Egn_GetCoordX(recID);
		yNorth= NativeLibGmw2dtgn.Egn_GetCoordY(recID);
		z= NativeLibGmw2dtgn.Egn_GetCoordZ(recID);
		
		// Offsets and distance stay at 1.7e200, and all flags stay true, unless all three
		// coordinates pass isWithinLimit.
		dist = 1.7e200;
		double dxEast=1.7e200, dyNorth=1.7e200, dz=1.7e200;
		boolean bXok=true, bYok=true, bZok=true, bDok=true;
		// Example with mean (100.00, 200.00, 50.01), point (100.02, 200.00, 50.00) and tolerance
		// 0.015: dx=0.02 fails, dy=0 passes, dz=-0.01 passes, and dist=sqrt(0.0005)≈0.0224 fails.
		// The comparison is strict, so an offset exactly equal to the tolerance fails.
		if (NativeLibMercurio.isWithinLimit(xEast) && NativeLibMercurio.isWithinLimit(yNorth) && NativeLibMercurio.isWithinLimit(z))
		{
			// delta
			dxEast = xEast-dialog.getMedX();
			dyNorth = yNorth-dialog.getMedY();
			dz = z-dialog.getMedZ();
			
			// dist
			dist = Math.sqrt(dxEast*dxEast + dyNorth*dyNorth + dz*dz);
			
			// ok?
			double toll = NativeLibGmw5ucsa.StoreLibPt_GetOpzTollVerNomi();
			bXok = (Math.abs(dxEast)<toll);
			bYok = (Math.abs(dyNorth)<toll);
			bZok = (Math.abs(dz)<toll);
			bDok = (dist<toll);
		}
		
		// add row
		adapter.addRow(
				txtName,
				dyNorth, dxEast, dz, dist,
				yNorth, xEast, z,
				NativeLibGmw2dtgn.Egn_GetSecScri(recID));
		
		// flag dei valori non validi
		adapter.addFlags(bXok, bYok, bZok, bDok);
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the displayed title under "sTit" for the restore path in onCreateView.
        outState.putString("sTit", titleView.getText().toString());
        super.onSaveInstanceState(outState);
    }
	

   	@Override
    public void onSelectionChanged()
    {
	}    
	


	
	/**
	 * Holds one table row: offsets from the average (dyNorth, dxEast, dz, dist), absolute
	 * coordinates (full*) and the script text.
	 */
	class PointRow
{
	PointRow(String _txtName,
			double _dyNorth, double _dxEast, double _dz, double _dist, 
			double _fullY, double _fullX, double _fullZ,
			String _szScript)
	{
		txtName = _txtName;
		dyNorth = _dyNorth;
		dxEast = _dxEast;
		dz = _dz;
		dist = _dist;
		
		fullY = _fullY;
		fullX = _fullX;
		fullZ = _fullZ;
		szScript = _szScript;
	}
	
	String txtName=""; // sta o grp
	double dyNorth=1.7e200, dxEast=1.7e200, dz=1.7e200, dist=1.7e200, fullY=1.7e200, fullX=1.7e200, fullZ=1.7e200;
	String szScript="";
}
/**
 * Each flag is true when that component is within tolerance; a false flag makes the matching cells
 * pink.
 */
class CellFlags
{
	CellFlags(boolean _bX, boolean _bY, boolean _bZ, boolean _bD)
	{
		bX=_bX; bY=_bY; bZ=_bZ; bD=_bD;
	}
	boolean bY=false, bX=false, bZ=false, bD=false;
}
/**
 * Table data source; dimensions and views are requested by TableFixHeaders, where index -1 denotes
 * the fixed header row or column.
 */
public class NomiDupTableAdapter extends BaseDataSource
{
		private final int SPLIT_COL_ID = -1;
	/**
	 * Widths are in dp and are indexed by column + 1, so column -1 reads entry 0.
	 */
	private final int[] columnWidths = new int[] { 100,100, 100,100, 100, 100,100,100, 100,100 };
	private final float density;
	
	// elenco punti
	private ArrayList<PointRow>	rows = new ArrayList<PointRow>();
	private ArrayList<CellFlags>	flags = new ArrayList<CellFlags>();
	
	// imposta tipo di coordinate in uso
	public boolean eastNorthMode = false;
    public NomiDupTableAdapter(Context context) {
        // Screen density converts the dp widths and heights to pixels.
        density = context.getResources().getDisplayMetrics().density;

        // get da binary
        long id2 = NativeLibGdk0lang.MeasUnitSystem_New();
        NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem(id2);
        long id3 = NativeLibGdk0lang.MeasUnitSystem_GetCoordDisplayMode(id2);
        int modG2J = NativeLibGdk0lang.enumCoordDisplayMode.eCdmEastNorth.m_iValue;
        eastNorthMode = (id3==modG2J);
        NativeLibGdk0lang.MeasUnitSystem_Delete(id2);
    }
    
	public void addRow(
			String txtName,
			double dyNorth, double dxEast, double dz, double dist, 
			double fullY, double fullX, double fullZ,
			String szScript)
	{
		PointRow row = new PointRow(txtName, dyNorth, dxEast, dz, dist, fullY, fullX, fullZ, szScript);
		rows.add(row);
	}
	public void addFlags(boolean bX, boolean bY, boolean bZ, boolean bD)
	{
		flags.add(new CellFlags(bX, bY, bZ, bD));
	}

    @Override
    public int getRowCount() {
        return (rows.size());
    }

    @Override
    public int getColumnWidth(int groupPosition) {
		// Example: at density 2.0 a 100 dp column becomes 200 px.
		return Math.round(columnWidths[groupPosition + 1] * density);        
    }

    @Override
    public int getRowHeight(int groupPosition) {
    	// riga di intestazione piu' bassa
    	int height = 35;
    	// The header row (-1) is 35 dp tall and data rows are 45 dp.
    	if (groupPosition!=-1)
    		height += 10;
        return Math.round(height * density);
    }

    @Override
    public int getItemViewType(int groupPosition, int childPosition) {

        if (groupPosition == -1) {
            return SPLIT_COL_ID;
        }
        // Column -1 maps to type 0 and columns 0..7 map to types 1..8. Header cells return -1
        // whatever the column.
        return childPosition + 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        int childId = getItemViewType(groupPosition, childPosition);

    	View childView;
        switch (childId) {
            case -1:
                // The +1 shift makes column -1 use header index 0 and columns 0..7 use indexes
                // 1..8.
                childView = buildHeaderView(groupPosition, childPosition+1, convertView, parent);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // With the same shift, buildDataView gets 0 for the fixed name column and 1..8 for
                // the data columns.
                childView = buildDataView(groupPosition, childPosition+1, convertView, parent);
                break;
            default:
                throw new RuntimeException("wtf?");
        }
        return childView;
    }

    private View buildHeaderView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(parent.getContext());
            convertView.setBackgroundColor(headerColor);
            TextView tv = (TextView) convertView;
            tv.setTextIsSelectable(false);
            tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
        }

        // In east-north mode header indexes 1↔2 and 5↔6 are swapped before gridHeaders is read;
        // the data cells do not swap.
        int index = childPosition;
        if ((index == 1 || index==5) && eastNorthMode)
			index++;
		else if ((index ==2 || index==6) && eastNorthMode)
			index--;
        
        ((TextView) convertView).setText(gridHeaders[index]);
        return convertView;
    }

    private View buildDataView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        
        if (view == null) {
            view = new TextView(parent.getContext());

            // voci stile
            TextView textView = (TextView) view;
            textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            textView.setGravity(Gravity.CENTER);
            
            // voce cella
            ViewBackgroundHelper.setBackground(textView, getResources().getDrawable(R.drawable.ltm_meascell));
        }

        // A position outside the rows leaves a new or recycled view unchanged.
        if (groupPosition>=0 && groupPosition<rows.size())
        {
        	PointRow row = rows.get(groupPosition);
        	TextView textView = (TextView) view;
        	
        	if (textView != null)
			{
        		// titolo
        		String szTxt = "";
        		switch (childPosition)
        		{
					case 0: szTxt = row.txtName; break;
					case 1:
					case 2:
						{
							String[] eastTxt = new String[1];
	        				String[] northTxt = new String[1];
							boolean[] bOutLimits = new boolean[1];
			        		// The native call returns both texts through one-element arrays; case
			        		// 1 shows the east text and case 2 the north text.
			        		NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(row.dxEast, row.dyNorth, eastTxt, northTxt, bOutLimits);
							if (childPosition==1) szTxt = eastTxt[0];
			        		else szTxt = northTxt[0];
						}
						break;
					// Elevation offsets use the quote distance type; case 4 formats the 3D
					// distance with the distance type.
					case 3: szTxt = NativeLibGdk0lang.MeasUnitUtils_DistToString(row.dz,
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
						break;
					case 4: szTxt = NativeLibGdk0lang.MeasUnitUtils_DistToString(row.dist,
							NativeLibGdk0lang.enumDistType.eDtDist.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
						break;
					case 5:
					case 6:
						{
							String[] eastTxt = new String[1];
	        				String[] northTxt = new String[1];
							boolean[] bOutLimits = new boolean[1];
			        		NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(row.fullX, row.fullY, eastTxt, northTxt, bOutLimits);
							if (childPosition==5) szTxt = eastTxt[0];
			        		else szTxt = northTxt[0];
						}
						break;
					case 7: szTxt = NativeLibGdk0lang.MeasUnitUtils_DistToString(row.fullZ,
							NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
							NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
					break;
					case 8: szTxt = row.szScript; break;
					default: break;
        		}
				textView.setText(szTxt);
        		
				// colora
				if (row.txtName.compareTo(getResources().getString(R.string.NomiDup_Page2_TxtGrid_Average))==0)
				{
					// media
					ViewBackgroundHelper.setBackground(textView, getResources().getDrawable(R.drawable.mer_cell_ciano));
				}
				else
				{
					// Offset, distance and absolute-coordinate columns get the pink cell when
					// their flag is false. The name column and the script column always use the
					// normal cell.
					switch (childPosition)
	        		{
						case 1:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bY ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						case 2:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bX ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						case 3:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bZ ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						case 4:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bD ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						case 5:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bY ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						case 6:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bX ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						case 7:
							{
								Drawable img = getResources().getDrawable(flags.get(groupPosition).bZ ? R.drawable.ltm_meascell : R.drawable.mer_cell_pink);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
						default:
							{
								Drawable img = getResources().getDrawable(R.drawable.ltm_meascell);
								ViewBackgroundHelper.setBackground(textView, img);
							}
							break;
	        		}					
				}
			}
        }
        
        return view;
    }

    @Override
    public int getColumnCount() {
        // Eight data columns, plus the fixed column -1 that TableFixHeaders handles on its own.
        return 8;
    }

    @Override
    public int getViewTypeCount() {
        // Covers the types 0..8 returned for data columns; header cells use the separate value -1.
        return 9;
    }
}
}
