package lannebex.mercurio.toporientation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgTopoAcquisMain;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Orientation of a station working on a duplicate of the displayed data.
 */
public class JDlgStaOrientationNotLast extends JDlgStaOrientation {
    // station
    long station = 0L;
    // duplicated field data
    long dupHandle = 0L;
    // whether the selected point belongs to the duplicated station
    boolean egnOfStaDup = false;
    // Egn of the selected point
    long selectedPoint = 0L;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header cells read labels[childPosition + 1], or one further with reversed headers, so
        // this array must cover those indices.
        this.labels = this.getResources().getStringArray(R.array.orientstaznotlast_tableHeaders); // Table headers
 	
        // table adapter
        RowAdapter dataSource = new RowAdapter(this, this.resultCoord1East);
        // The adapter must be installed before rebuildRows and applyOrientation, which cast
        // getAdapter() to RowAdapter.
        this.pointTable.setAdapter(dataSource);

        // extract data from intent and create a duplicated field data
        if (savedInstanceState == null) {
            // On a fresh start the station comes from "pStazDaDup", but it is saved and restored
            // under "pStazToOri".
            this.station = getIntent().getLongExtra("pStazDaDup", 0L);
            this.dupHandle = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_New(this.stationHandle, this.station);
            this.egnOfStaDup = false;
            this.selectedPoint = 0L;
        } else {
            // On restore the duplicate is not recreated; the stored native handle is reused as it
            // is.
            this.station = savedInstanceState.getLong("pStazToOri", 0L);
            this.dupHandle = savedInstanceState.getLong("pGetDatiDupp");
            this.egnOfStaDup = savedInstanceState.getBoolean("pEgnOfStazDupp");
            this.selectedPoint = savedInstanceState.getLong("pEgnSel");
        }

        this.nameEdit.setEnabled(false);

        // orientation parameters
        if (this.station != 0) {
            // Rows must exist before applyOrientation, because setRow only overwrites rows by
            // index and ArrayList.get throws past the end.
            rebuildRows(); // rebuild points without measurements
            applyOrientation();
        }
    }

    // Invoked when we need to save our state.
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	 // These keys must match the restore branch in onCreate.
    	 savedInstanceState.putLong("pStazToOri", this.station);
    	 savedInstanceState.putLong("pGetDatiDupp", this.dupHandle);
    	 savedInstanceState.putBoolean("pEgnOfStazDupp", this.egnOfStaDup);
    	 savedInstanceState.putLong("pEgnSel", this.selectedPoint);

    	 super.onSaveInstanceState(savedInstanceState);
    }
	
	@Override
	public void onMeasureClick() {
		// select the point to measure
        Intent dlg = new Intent(this, JDlgSelPun.class);
        dlg.putExtra("sTitle", this.getString(R.string.SelPunOri_DlgTitle_SelPunOri));
 	 	dlg.putExtra("pSta", this.stationHandle);
 	 	dlg.putExtra("iOriType", 5); // orientation type
 	 	// Request 203 is handled in onActivityResult and leads on to the acquisition request 201.
 	 	startActivityForResult(dlg, 203);
	}
	
	@Override
 	public void cancelAcquisition() {
		// The duplicate is handed back to RipristinaDupVis but not deleted; deletion happens only
		// on back or home.
		NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_RipristinaDupVis(this.dupHandle);
 	}

    /*
     * Rebuilds list of measured points
     */
    // shall be called in onCreate and after measurements
    public void rebuildRows() {
        RowAdapter dataSource = (RowAdapter)this.pointTable.getAdapter();
        // Every row is recreated blank, one per point in the duplicate; applyOrientation fills in
        // the text later.
        dataSource.clearRows();
        // reflect in table operation done on duplicated
        int iSize = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetNuPunDupVis(this.dupHandle);
        for(int i = 0; i < iSize; i++) {
            // each new row is created empty
            dataSource.addRow("", false, "", "", "", "", "", "", "");
        }
    }

    /*
     * Applies azimuth orientation and updates: -view parameters -
     * orientation dialog (depending on actual azimuth status) -table content
     * 
     * @return true if calculation was sucessfull, otherwise false
     */
	@Override
    public boolean applyOrientation() {
        // This is false only when libCmp is 0; the orientation error itself goes to errorCode, not
        // to the return value.
        boolean bAllOk = true;

        long lib = this.libCmp;
        if (lib != 0) {
            // sentinel on the library's source event while updating
            long lsg = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(lib));
            // compute orientation on the duplicated data
            this.errorCode = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_CalcolaOrientamento(this.dupHandle, this.azFromPntMode);
                
            // station coordinates
            this.coord1Value = NativeLibGmw3dtlc.Sta_GetCoordX (this.stationHandle);
            // Station coordinates come from stationHandle, while all the orientation results below
            // come from the duplicate.
            this.coord2Value = NativeLibGmw3dtlc.Sta_GetCoordY (this.stationHandle);
            this.quotaValue  = NativeLibGmw3dtlc.Sta_GetCoordZ (this.stationHandle);                                                          

            // Readjust views
            this.azimuthValue = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetCorAzimFin(this.dupHandle);
            this.coord1View.setCoordValues(
                this.coord1Value, this.coord2Value, this.coord1View, this.coord2View, null); 
            // The height is shown only when the option returns 1; otherwise 1.7E200 is displayed,
            // but quotaValue still holds the station height.
            boolean isAltePosWithin = (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(lib) == 1);
            if (isAltePosWithin) {
                this.quoteView.setValue(this.quotaValue);
            }
            else {
                this.quoteView.setValue(1.7E200);
            }
            this.rotAngleView.setValue(this.azimuthValue);
            
            // orientation results
            this.scale                = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetScala(this.dupHandle);
            this.azimuthCorrection    = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetAngRot(this.dupHandle);
            this.sqmEast               = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetCoXSqm(this.dupHandle);
            this.sqmNorth              = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetCoYSqm(this.dupHandle);
            this.sqmQuota               = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetCoZSqm(this.dupHandle);
            this.sqmAngle              = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetCoDSqm(this.dupHandle);

            // extract data
            RowAdapter dataSource = (RowAdapter)this.pointTable.getAdapter();
            int iSize = NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_GetNuPunDupVis(this.dupHandle);
            // This uses the same count as rebuildRows, so indices 0..iSize-1 exist in the adapter.
            // If the duplicate grew without a rebuild, setRow would throw.
            for(int i = 0; i < iSize; i++) {
                // get point
                long point = NativeLibGmw4uclc.PunDupVis_GetPunMis(this.dupHandle, i);
                // update one row without deleting old data
                dataSource.setRow(
                    i, 
                    // name
                                                   NativeLibGmw2dtgn.Egn_GetNome(point), 
                    // used
                                                   NativeLibGmw4uclc.PunDupVis_IsUsed(this.dupHandle, i), 
                    // delta orientation coord
                                                   formatDistance(NativeLibGmw4uclc.PunDupVis_GetCoOScartPnt(this.dupHandle, i), 
                                                   NativeLibGdk0lang.enumDistType.eDtCoord),
                    // delta quota
                                                   formatDistance(NativeLibGmw4uclc.PunDupVis_GetCoZScartPnt(this.dupHandle, i), 
                    								       NativeLibGdk0lang.enumDistType.eDtQuote),
                    // first coordinate
                                                   formatCoords(
                                                       NativeLibGmw4uclc.PunDupVis_GetCoXScartPnt (this.dupHandle, i), 
                                                       NativeLibGmw4uclc.PunDupVis_GetCoYScartPnt (this.dupHandle, i), 
                                                       NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1), 
                    // second coordinate
                    				formatCoords(
                                                       NativeLibGmw4uclc.PunDupVis_GetCoXScartPnt (this.dupHandle, i), 
                                                       NativeLibGmw4uclc.PunDupVis_GetCoYScartPnt (this.dupHandle, i), 
                                                       NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2), 
                    // azimuth star calculated
                                                   formatPosAngle(NativeLibGmw4uclc.PunDupVis_GetAnOrCoAzSta(this.dupHandle, i)), 
                    // delta angle orizzontale
                                                   formatRotAngle(NativeLibGmw4uclc.PunDupVis_GetAnOScartPnt(this.dupHandle, i)),
                    // delta angle verticale
                                                   formatRotAngle(NativeLibGmw4uclc.PunDupVis_GetAnVScartPnt(this.dupHandle, i))
                );
            }

            // gravitometer is true only when LibCmp_GetPunArSize returns 0 for this station.
            boolean gravitometer = (NativeLibGmw3dtlc.LibCmp_GetPunArSize(this.libCmp, this.stationHandle) == 0);
            
            // enable only without stored points and if the instrument can set the horizontal angle
            this.azimuthCircleButton.setEnabled(gravitometer  && 
                NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(this.strumentiTop));
            // The height counts only when the option returns 1 and quotaValue passes isAboveLimit.
            boolean validQu = 
                NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(lib) == 1 && 
                NativeLibMercurio.isAboveLimit(this.quotaValue);
            // show or hide the orient button and enable the confirm button accordingly
            if (!NativeLibMercurio.isAboveLimit(this.coord1Value) 
                && !NativeLibMercurio.isAboveLimit(this.coord2Value) 
                && !validQu 
                && !NativeLibMercurio.isAboveLimit(this.azimuthValue))  {
            	// The orient button is shown and confirm enabled only when coord1, coord2 and
            	// azimuth all fail isAboveLimit and validQu is false.
            	this.orientButton.setVisibility(View.VISIBLE);
                this.confirmButton.setEnabled(true);               
            }
            else {
                this.orientButton.setVisibility(View.INVISIBLE);
                this.confirmButton.setEnabled(false);
            }
            
        	// This pairs with the sentinel created at the top of this branch and is reached on
        	// every normal path through it.
        	NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(lsg);
        }
        else
            bAllOk = false;

        return bAllOk;
    }
	
    /**
     * Gestisce risultato ottenuto dai dialoghi figli
     */
    @Override
    protected void onActivityResult(int requestCode, final int responseCode, final Intent data) {
 	 	// The flow is 203 (select the point), then 201 (measure it), then append it to the
 	 	// duplicate and recompute.
 	 	switch (requestCode) {
 	 		// sel pnt
			case (203):
	 			if (responseCode == RESULT_OK) {
 	 				// get input data
              	this.selectedPoint = data.getLongExtra("pPunSel", 0L);
              	// Both values are kept in fields, and saved in the bundle, because the 201 result
              	// needs them after the acquisition dialog returns.
              	this.egnOfStaDup = data.getBooleanExtra("bEgnOfStaDupp", false);

        		// redirect to acq data
 	    		Intent jDlgAcquisDati = new Intent(this, JDlgTopoAcquisMain.class);
 	    		jDlgAcquisDati.putExtra("argStation", this.stationHandle);
 	    		jDlgAcquisDati.putExtra("argMeasMode", 1);
 	    		jDlgAcquisDati.putExtra("argEgn", this.selectedPoint);
 	    		jDlgAcquisDati.putExtra("argAcquisPt", this.acquisPtHandle);
 	    	  	jDlgAcquisDati.putExtra("argIsSta", false);
 	    	  	jDlgAcquisDati.putExtra("argRedirect", false);
 	    	  	
 	    	  	// start board
             	startActivityForResult(jDlgAcquisDati, 201);
 	 			}
	 			break;
			// angle measure
			case (201):
	 			// A cancelled acquisition leaves the duplicate and the table untouched.
	 			if (responseCode == RESULT_OK) {
                 	// add to dup data a new measured point after apply the measurement to geo engine
                 	NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_AggiungiUltimoPtDup(
                 		this.dupHandle, 
	 	    		  	this.selectedPoint,
	 	    		  	this.egnOfStaDup); 
                 	
	 	    	  	// refresh tab and dialog
	 	    	  	rebuildRows();
                 	// Rows are rebuilt first so the newly appended point has a row for setRow to
                 	// fill.
                 	applyOrientation();
                 }
	 			break;
	 		default:
	        	 // Other request codes go to the parent.
	        	 super.onActivityResult(requestCode, responseCode, data);
	    }
    }
		
    
	@Override
	public boolean onKeyDown(final int keyCode, final android.view.KeyEvent event) {
		// The parent handles the key first; the duplicate is deleted on back whether or not the
		// parent consumed it.
		boolean bConsumed = super.onKeyDown(keyCode, event);

		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// se interrompo l'acquisizione
			NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_Delete(this.dupHandle);
		}

		return bConsumed;
	}
    
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean bConsumed = super.onOptionsItemSelected(item);
		
		// Up navigation deletes the duplicate the same way back does.
		if(item.getItemId() == android.R.id.home) {
			// se interrompo l'acquisizione
			NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_Delete(this.dupHandle);
		}

		return bConsumed;
	}
    
    /**
     * Table adapter.
     */
	
	public class RowAdapter extends BaseDataSource {
        /**
         * values holds the name at index 0 and the seven value columns at 1..7; the checkbox state
         * is kept apart in checked.
         */
        private class Row {
            private final String[] values;
            private boolean checked;

            private Row(final String name, final boolean checked, final String coordXRemt, final String coordYRemt, final String coordZRemt,
            			final String coordX, final String coordY, final String deltaAngOrizz, final String deltaAngVert) {
            	this.values = new String[] {name, coordXRemt, coordYRemt, coordZRemt, coordX, coordY, deltaAngOrizz, deltaAngVert};
                this.checked = checked;
            }
		}

        /**
         * This comes from coordsReversed and swaps only the header labels of columns 4 and 5,
         * never the cell values.
         */
        private boolean reversed = false;  // scambia le intestazioni delle colonne 4 e 5
        private final float density;

        // in pixel density 1
        private final int[] columnWidths = {150, 40, 120, 120, 120, 120, 120, 120, 120};

        private ArrayList<Row> rows = new ArrayList<Row>();

        /**
        * Constructor.
        * 
        * @param context
        */
        public RowAdapter(Context context, boolean reversed) {
            this.density = context.getResources().getDisplayMetrics().density;
        	this.reversed = reversed;
        }
        
        /**
         * Adds a new row to the table.
         * 
         * @param name
         * @param checked
         * @param coordXRemt
         * @param coordYRemt
         * @param coordZRemt
         * @param coordX
         * @param coordY
         * @param deltaAngOrizz
         * @param deltaAngVert
         */
        public void addRow(final String name, final boolean checked, final String coordXRemt, final String coordYRemt, final String coordZRemt, 
        				   final String coordX, final String coordY, final String deltaAngOrizz, final String deltaAngVert) {
            this.rows.add(new Row(name, checked, coordXRemt, coordYRemt, coordZRemt, coordX, coordY, deltaAngOrizz, deltaAngVert));
        }

        /**
         * Removes all rows from the table.
         */
        public void clearRows() {
            this.rows.clear();
        }

        /**
         * Updates the given row.
         */
        public void setRow(int iEntryIni, final String name, final boolean checked, final String coordXRemt, 
        		   final String coordYRemt, final String coordZRemt, 
                   final String coordX, final String coordY, final String deltaAngOrizz, 
                   final String deltaAngVert) {
        	// A negative index is ignored; an index at or past rows.size() throws from
        	// ArrayList.get.
        	if(iEntryIni >= 0) {
        		final Row row = this.rows.get(iEntryIni);
	        	row.values[0] = name;
                row.checked = checked;
	        	row.values[1] = coordXRemt;
	        	row.values[2] = coordYRemt;
	        	row.values[3] = coordZRemt;
	        	row.values[4] = coordX;
	        	row.values[5] = coordY;
	        	row.values[6] = deltaAngOrizz;
	        	row.values[7] = deltaAngVert;
	            
                // Listeners are notified once, after every field of the row is written.
                notifyDataChanged();
        	}
        }

        /**
         * Sets the use flag of the Nth point on the duplicated data and recomputes.
         * @param row
         * @param nCoord
         * @param enabled
         */
        public void setUseFlag(final int row, final int nCoord, final boolean enabled) {
        	// The flag is changed on the duplicate, then the whole orientation is recomputed,
        	// which rewrites every row, including its checked state from PunDupVis_IsUsed.
        	NativeLibGmw4uclc.CelGetDatiVisualizzatiDup_ModificaUsePtMis(JDlgStaOrientationNotLast.this.dupHandle, row, enabled);
        	applyOrientation(); // per ricalcolare il tutto
        }

        
        /**
         * Whether the Nth row is enabled.
         * 
         * @param row
         * @return
         */
        public boolean isChecked(final int row) {
            return this.rows.get(row).checked;
        }
       
        /**
         * Set the Nth row's enabled state to the given value.
         * 
         * @param row
         * @param checked
         */
        public void setChecked(final int row, final boolean checked) {
            // The local flag is set before the native call, so a rebind during the recompute finds
            // it already equal and the listener returns early.
            this.rows.get(row).checked = checked;
            // set use flag on dup object
            setUseFlag(row, -1, checked);
        }
        
        @Override
        public int getRowCount() {
            return this.rows.size();
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final View convertView, final ViewGroup parent) {
            final int id = this.getItemViewType(groupPosition, childPosition);
            switch (id) {
                case -1: // header row
                    return buildHeaderView(groupPosition, childPosition, convertView, parent);
                case 0: // name column
                    return buildTextView(groupPosition, childPosition, convertView, parent);
                case 1: // enabled column: show checkbox
                    return buildCheckBoxView(groupPosition, childPosition, convertView, parent);
                case 2: // value columns
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return buildValueView(groupPosition, childPosition, convertView, parent);
            }
            // Any id outside -1..8 reaches this.
            throw new RuntimeException("wtf?");
        }

        /**
         * Builds and returns the view for the column labels.
         * 
         * @param groupPosition
         *            position in the adapter
         * @param convertView
         *            previously used view to be reused if possible
         * @return view object
         */
        private View buildHeaderView(final int groupPosition, final int childPosition, final View convertView, final ViewGroup parent) {
            // Text and style are set only when a new view is built; a recycled view is returned as
            // it is.
            View convertedView = convertView;
            // use recycled view if it's not null
            if (convertView == null) {
                TextView view = new TextView(parent.getContext());
                view.setBackgroundColor(JDlgStaOrientationNotLast.this.highlightColor);
                view.setTextAppearance(JDlgStaOrientationNotLast.this, android.R.style.TextAppearance_Large);
                if (childPosition > 0) {
                    view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                view.setTypeface(null, Typeface.BOLD);

                // With reversed on, childPosition 3 reads labels[5] and childPosition 4 reads
                // labels[4]; every other column reads labels[childPosition + 1].
                if((childPosition + 1) == 4 && this.reversed == true) { // 4 reversed to 5
                	view.setText(JDlgStaOrientationNotLast.this.labels[childPosition + 1 + 1]);                			
               } else if((childPosition + 1) == 5 && this.reversed == true) { // 5 reversed to 4
               		view.setText(JDlgStaOrientationNotLast.this.labels[childPosition + 1 - 1]);                    	
               } else {  // normal    
               		view.setText(JDlgStaOrientationNotLast.this.labels[childPosition + 1]);                			
               }
                
                view.setTextIsSelectable(false);
                view.setTextColor(JDlgStaOrientationNotLast.this.getResources().getColor(android.R.color.white));
                convertedView = view;
            }
            return convertedView;
        }

        // shall always return name of the current original point
        private View buildTextView(final int groupPosition, final int childPosition, final View convertView, final ViewGroup parent) {
        	// never use reversed mode
        	
            View convertedView;
            // use recycled view if it's not null
            if (convertView == null) {
                TextView view = new TextView(parent.getContext());
                view.setTextAppearance(JDlgStaOrientationNotLast.this, android.R.style.TextAppearance_Large);
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	            view.setBackgroundColor(Color.WHITE);
                
                convertedView = view;
            } else {
            	convertedView = convertView;
            }
            final Row row = this.rows.get(groupPosition);
            ((TextView)convertedView).setText(row.values[0]);
            return convertedView;
        }

        private View buildCheckBoxView(final int groupPosition, final int childPosition, final View convertView, final ViewGroup parent) {
            final boolean checked = isChecked(groupPosition);
            View convertedView;
            // use recycled view if it's not null
            if (convertView == null) {
                CheckBox view = new CheckBox(parent.getContext());
                view.setBackgroundColor(Color.WHITE);
                view.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag holds the group position as a Long, set in buildCheckBoxView
                        // before setChecked.
                        int row = ((Long) buttonView.getTag()).intValue();
                        // This skips the programmatic setChecked during binding, which would
                        // otherwise trigger a recompute and loop back through the rebind.
                        if (RowAdapter.this.isChecked(row) == isChecked) {
                            return;
                        }
                        // modify value but not reload view
                        RowAdapter.this.setChecked(row, isChecked);
                    }
                });
                convertedView = view;
            }
            else
            	convertedView = convertView;
            final CheckBox view = (CheckBox)convertedView;
            // The tag must be set before setChecked, since setChecked can fire the listener, which
            // reads it.
            view.setTag(Long.valueOf(groupPosition)); // retrieved in the listener
            view.setChecked(checked);
            return convertedView;
        }
       
        @Override
        public int getColumnWidth(final int groupPosition) {
            // This returns a pixel width from columnWidths at groupPosition + 1; for example, 120
            // at density 1.5 gives 180.
            return Math.round(this.columnWidths[groupPosition + 1] * this.density);
        }

        /**
         * This returns 40 scaled to pixels, for example 80 at density 2, whatever the position.
         */
        @Override
        public int getRowHeight(final int groupPosition) {
        	// height of one square cell
            return Math.round(40 * this.density);
        }

        @Override
        public int getItemViewType(final int groupPosition, final int childPosition) {
        	// header row
        	if(groupPosition == -1)
        		return -1;
            // Cells get childPosition + 1; the header group (-1) gets -1 whatever the column.
            return childPosition + 1;
        }   
        
        @Override
        public int getColumnCount() {
            // 1 + 7 matches the eight entries of Row.values.
            return 1 + 7;
        }

        @Override
        public int getViewTypeCount() {
            // 1 + 7 + 1 matches the nine entries of columnWidths.
            return 1 + 7 + 1;
        }
        
        /**
         * Builds and returns the view for the data cell.
         * 
         * @param groupPosition
         *            position in the adapter
         * @param childPosition
         *            position in the header
         * @param convertView
         *            previously used view to be reused if possible
         * @return view object
         */
        private View buildValueView(final int groupPosition, final int childPosition, final View convertView, final ViewGroup parent) {
        	TextView view;
        	View convertedView;

        	// use recycled view if it's not null
        	if(convertView == null) {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(Color.WHITE);
                view.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                view.setGravity(Gravity.CENTER_VERTICAL);
                convertedView = view;
	        } else {
        		convertedView = convertView;
        	}
        	view = (TextView)convertedView;
        		
            // Gravity is set on every bind, so a recycled view gets it even if it was built for
            // another column.
            if(childPosition > 0)
               view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                
         	// childPosition 1..7 maps directly to values[1..7].
         	final Row orientRow = this.rows.get(groupPosition);
        	if (view != null)	
        		view.setText(orientRow.values[childPosition]);
        	
            return convertedView;
        }        
	}
}
