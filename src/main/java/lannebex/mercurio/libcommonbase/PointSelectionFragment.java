/*
 * Android page for picking points. A grouped list on one side names five point sources:
 * point-library groups, stations across jobs, GPS groups, orientation entries and geographic
 * orientation entries. A three-column checkbox grid on the other side shows the points of the
 * chosen source. Choosing a list entry reaches onSelectionChanged, which stores the choice in
 * itemData and subItemData, writes it to an ini file and calls fillRows to rebuild the grid.
 * restoreSelection works the other way: it finds the source holding the host activity's
 * already-selected points and checks them again. isReady, canGoBack and addPointsToSelection read
 * the checked cells back into the activity or into the native selection handle. onCreateView must
 * set itemData and subItemData before populateLists and fillRows run, because both read them.
 */
package lannebex.mercurio.libcommonbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.GroupedListController;
import lannebex.mercurio.basesupport.MercurioExpandableListView;
import lannebex.mercurio.basesupport.SelectionListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Implements SelectionListener so the GroupedListController created in onCreateView can report
 * list choices back through onSelectionChanged.
 */
public class PointSelectionFragment extends BaseFragment implements SelectionListener{
	
	/**
	 * Its adapter is the PointGridAdapter set in onCreateView, and every other method casts
	 * getAdapter() to that type, so they can only run after onCreateView.
	 */
	protected TableFixHeaders pointTable;
	/**
	 * Filled by populateLists with one header per ListMode and its children, and bound to this
	 * fragment as listener in onCreateView.
	 */
	GroupedListController selector;
	Button selectAllButton;
	Button deselectAllButton;
	Button nextButton;
	
	/**
	 * Checks all three cells of every row, then redraws. setCellChecked skips cells whose id is 0,
	 * so the padding cells of a short last row stay unchecked.
	 */
	ThrottledClickListener selectAllListener  = new ThrottledClickListener(){
		  public void onThrottledClick(View v){
			  for( int g = 0; g < ((PointGridAdapter)pointTable.getAdapter()).getRowCount(); g++ ){
				  ((PointGridAdapter)pointTable.getAdapter()).setCellChecked( g , 0 , true );
				  ((PointGridAdapter)pointTable.getAdapter()).setCellChecked( g , 1 , true );
				  ((PointGridAdapter)pointTable.getAdapter()).setCellChecked( g , 2 , true );
			  }
			  ((PointGridAdapter)pointTable.getAdapter()).refresh();
		  }
	  };
	/**
	 * Mirror of selectAllListener: clears every real cell of every row, leaves padding cells
	 * untouched, then redraws.
	 */
	ThrottledClickListener deselectAllListener  = new ThrottledClickListener(){
		  public void onThrottledClick(View v){
			  for( int g = 0; g < ((PointGridAdapter)pointTable.getAdapter()).getRowCount(); g++ ){
				  ((PointGridAdapter)pointTable.getAdapter()).setCellChecked( g , 0 , false );
				  ((PointGridAdapter)pointTable.getAdapter()).setCellChecked( g , 1 , false );
				  ((PointGridAdapter)pointTable.getAdapter()).setCellChecked( g , 2 , false );
			  }
			  ((PointGridAdapter)pointTable.getAdapter()).refresh();
		  }
	  };
	  /**
	   * Only hands control to the activity's registration prompt; checked cells are read later by
	   * isReady or canGoBack, not here.
	   */
	  ThrottledClickListener nextListener  = new ThrottledClickListener(){
			  public void onThrottledClick(View v){
				  ((JDlgSelPunMain)getActivity()).promptRegistration();
			  }
		  };
		/**
		 * Each code equals the group index passed to addGroupEntry in populateLists and the value
		 * kept in itemData. Loops that count modeIdx from 0 to below 5 rely on the codes running 0
		 * to 4 with no gaps.
		 */
		private enum ListMode {
			  eListPntPunMode( 0 ),
			  eListPunMode( 1 ),
			  eListPunGpsMode( 2 ),
			  eListOriMode( 3 ),
			  eListOriGeoMode( 4 );

			  final int code;
			  ListMode( int code ){ this.code = code; }
			  /**
			   * Returns null for any code outside 0 to 4. A Java switch on a null enum throws
			   * NullPointerException, so itemData must hold a valid code before fillRows or
			   * restoreSelection switch on it.
			   */
			  public static ListMode fromCode( int code ) {
				  for( ListMode m : values() ) { if( m.code == code ) return m; } return null;
			  } };
			  
		/**
		 * Code of the chosen list group; -1 only until onCreateView loads it from the ini file or
		 * the Bundle.
		 */
		long itemData = -1;
		/**
		 * Native handle of the chosen group or station in modes 0 to 2. 0 means nothing is chosen,
		 * and fillRows then leaves the grid empty. In the orientation modes fillRows ignores it.
		 */
		long subItemData = -1;
		
		/**
		 * Filled by canGoBack and read later by addPointsToSelection, which the confirmation
		 * dialog calls after canGoBack has already returned.
		 */
		ArrayList<Long> selectedPoints = new ArrayList<Long>();
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    super.onCreateView( inflater, container,  savedInstanceState );
	    View v = null;
	   
		 v = inflater.inflate( R.layout.lcb_fragment_mercurio_selpun_pagesel, container, false);
		 pointTable = (TableFixHeaders) v.findViewById(R.id.selpun_pagesel_tablePnt);
		 PointGridAdapter adapter = new PointGridAdapter( getActivity().getBaseContext() );
		 
		 pointTable.setAdapter(adapter);	
	     
		
		 MercurioExpandableListView lv = (MercurioExpandableListView) v.findViewById( R.id.selpun_pagesel_list);
		 selector = new GroupedListController ();
		 
		 // data-bind
	     selector.attach( getActivity().getBaseContext(), lv, this, savedInstanceState );
	     
	     selectAllButton = (Button) v.findViewById( R.id.selpun_pagesel_btnSelAll );
	     deselectAllButton = (Button) v.findViewById( R.id.selpun_pagesel_btnDeselAll );
	     nextButton = (Button) v.findViewById( R.id.selpun_pagesel_btnNext );
	     
	     selectAllButton.setOnClickListener(selectAllListener);
	     deselectAllButton.setOnClickListener(deselectAllListener);
	     nextButton.setOnClickListener(nextListener);
	     // On a fresh start the last choice comes from the PntPicGrid ini section that
	     // onSelectionChanged writes, defaulting to mode 0 with subitem 0, which shows an empty
	     // grid. After recreation it comes from the Bundle keys written by onSaveInstanceState.
	     if(savedInstanceState == null) {
	    	 
	    	 itemData = NativeLibGdk1io.GetIntValueFromIni( "PntPicGrid",  "PntPicGridItem", 0 );
	    	 subItemData = NativeLibGdk1io.GetIntValueFromIni( "PntPicGrid",  "PntPicGridSubItem", 0 );
	     } else {
	    	 itemData = savedInstanceState.getLong("iItemData"); 
	    	 subItemData = savedInstanceState.getLong("iSubItemData");
	     }

	     // Both calls read itemData and subItemData, so they must follow the loading above.
	     populateLists();
	     
	     fillRows();
		 return v;
	  }
	  
	  /**
	   * Rechecks the activity's selected points each time the page resumes, but only while it is
	   * visible.
	   */
	  public void onResume() {
	        super.onResume();
	        if( !this.isHidden() )
	          refresh();
	    }
	  
	  /**
	   * Uses the first point in the activity's selected list to find the source that holds it,
	   * updates itemData and subItemData to that source, selects it in the list, rebuilds the grid
	   * and checks every cell whose id is in the activity's list. With an empty list nothing
	   * changes.
	   */
	  protected void restoreSelection(){
		   int childIndex = -1;
		 int nExistingSelPoints = ((JDlgSelPunMain)getActivity()).getSelectedPoints().size();
		 if( nExistingSelPoints > 0 ){
			 long idPoint = ((JDlgSelPunMain)getActivity()).getSelectedPoints().get(0);
			 boolean skipLoop = false;
		
			  // Modes are searched in order 0 to 4 and the search stops at the first hit. If no
			  // mode holds the point, itemData and subItemData keep their previous values and
			  // childIndex stays -1, which selects only that group's header.
			  for( int modeIdx = 0; modeIdx < 5 && !skipLoop; modeIdx++ ) {
				  switch( ListMode.fromCode( modeIdx ) ) {
				  case eListPntPunMode: {
					  final long hLibPnt = NativeLibGmw8flce.GetLibPnt();
						final int iNuGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps( hLibPnt );
						for( int iGrp = 0; iGrp < iNuGrp && !skipLoop; iGrp++ ){
							final int iNuPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns( hLibPnt, iGrp );
							// break leaves only the point loop; the surrounding group and mode
							// loops stop through their skipLoop tests.
							for( int iPun = 0; iPun < iNuPun; iPun++ ){
								final long hPun = NativeLibGmw3dtpn.LibPnt_GetPtnAt( hLibPnt, iGrp, iPun );
								if( idPoint == hPun ){									
										itemData = modeIdx;
										subItemData = NativeLibGmw3dtpn.LibPnt_GetGrpAt( hLibPnt, iGrp );
										// The group's position is the same child index
										// populateLists passes to selectChild for this mode.
										childIndex = iGrp;
										skipLoop = true;
										break;
								}
						
						}
					  
				  	}
				  }break;
				  case eListPunMode:	 {
					  final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
							final int iNJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize( hLibCmp );
							// iChild counts stations across all jobs in the order populateLists
							// adds them, so it is the flat child position. Example: job 0 has 2
							// stations and job 1 has 3, so station 1 of job 1 is child 3.
							// childIndex is copied before the loop increment moves iChild on.
							int iChild = 0;
							for( int iJob = 0; iJob < iNJob && !skipLoop; iJob++ ){
								final long hJob = NativeLibGmw3dtlc.LibCmp_GetJobAt( hLibCmp, iJob );
								final int iNSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr( hLibCmp, hJob );
								for( int iSta = 0; iSta < iNSta && !skipLoop; iSta++, iChild++ ){
									final long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt( hLibCmp, hJob, iSta );
									final int iNuPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize( hLibCmp, hSta );
									for( int iPun = 0; iPun < iNuPun; iPun++ ){
										final long hPun = NativeLibGmw3dtlc.LibCmp_GetPunAt( hLibCmp, hSta, iPun );
										if( idPoint == hPun ) {										
												itemData = modeIdx;
												subItemData = hSta;
												childIndex = iChild;
												skipLoop = true;
											break;
										}
								}
							}
						}
				  }break;
				  case eListPunGpsMode:	 {
					  final long hLibGps = NativeLibGmw8flce.GetLibGps();
						final int iNuGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize( hLibGps );
						for( int iGrp = 0; iGrp < iNuGrp && !skipLoop; iGrp++ ){
							final int iNuPun = NativeLibGmw3dtgp.LibGps_GetPunArSize( hLibGps, iGrp );
							for( int iPun = 0; iPun < iNuPun; iPun++ ){
								final long hPun = NativeLibGmw3dtgp.LibGps_GetPunAt( hLibGps, iGrp, iPun );
								if( idPoint == hPun ){							
										itemData = modeIdx;
										subItemData = NativeLibGmw3dtgp.LibGps_GetGrpAt( hLibGps, iGrp );
										childIndex = iGrp;
										skipLoop = true;
										break;
								}
							}
						}
					   
				  }break;
				  // In both orientation modes the entries are themselves the points and the list
				  // has no children for them, so childIndex -1 selects the header.
				  case eListOriMode:	{
					  final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
						final int iNuOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize( hLibCmp );
						for( int iOri = 0; iOri < iNuOri; iOri++ ){
							final long hOri = NativeLibGmw3dtlc.LibCmp_GetOriAt( hLibCmp, iOri );
							if( idPoint == hOri ){						
									itemData = modeIdx;
									subItemData = hOri;
									childIndex = -1;
									skipLoop = true;
									break;
							}
						}
				  }break;
				  case eListOriGeoMode: {
					  final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
						final int iNuOri = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize( hLibCmp );
						for( int iOri = 0; iOri < iNuOri; iOri++ ){
							final long hOri = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt( hLibCmp, iOri );
							if( idPoint == hOri ){							
									itemData = modeIdx;
									subItemData = hOri;
									childIndex = -1;
									skipLoop = true;
									break;
							}
						}			
				  }break;
				  default: break;
					  
				  }
			  }	
			  selector.selectChild((int)itemData,childIndex); 
			  selector.expandAll();
		
				  	
				  	// fillRows creates every row unchecked, so the checks must be applied again
				  	// from the activity's list afterwards.
				  	fillRows();
					  PointGridAdapter adapter = ((PointGridAdapter)pointTable.getAdapter());
					    int groups = adapter.getRowCount(); 
					    // Despite its name this is the column count, 3.
					    int rows = adapter.getColumnCount();
					    // Costs selected points × rows × 3 lookups. A point id that appears in
					    // several cells gets all of them checked.
					    for( int idPtIdx = 0; idPtIdx < nExistingSelPoints; idPtIdx++ ){
					    	idPoint = ((JDlgSelPunMain)getActivity()).getSelectedPoints().get(idPtIdx);			
					    	for( int g = 0; g < groups; g++ ){
							    	for( int i = 0; i < rows; i++ ){
							    		if( adapter.getCellId( g , i ) == idPoint ){
							    			 adapter.setCellChecked( g , i , true );
							    		}
							    		
							    	}
					    	}
					    	
					    }
							  adapter.notifyDataChanged();		
					  }
	  }
	  
	  @Override
	  public void refresh(){

		// Delegates entirely to restoreSelection, so any refresh of this page rebuilds the grid
		// from the activity's current selection.
		restoreSelection();
	  }

	  /**
	   * Rebuilds the list returned by getSelectedPoints from the checked cells, and unchecks each one
	   * as it is taken. rows is 3 to match getColumnCount.
	   */
	  @Override
	  public boolean isReady(){
			  ((JDlgSelPunMain)getActivity()).getSelectedPoints().clear();
		      // Unchecking each cell as it is read leaves the grid clear once the page is left
		      // forward.
		      PointGridAdapter adapter = ((PointGridAdapter)pointTable.getAdapter());
		      int groups = adapter.getRowCount(); int rows = 3;
		      for( int g = 0; g < groups; g++ ){
		    	  for( int i = 0; i < rows; i++ ){
		    		  if( adapter.isCellChecked( g , i ) ){
		    			  adapter.setCellChecked( g , i , false );
		    			  long cellId = adapter.getCellId( g , i );
			    		  ((JDlgSelPunMain)getActivity()).getSelectedPoints().add(cellId);
		    		  }
		    	  }
		      }


			// Returns true even when nothing was checked; the empty-selection check lives in
			// canGoBack.
			return true;
	  }
	  
	  /**
	   * Adds a header for each mode (id -1, child flag false), then one child per group in modes 0
	   * and 2 and per station in mode 1. The orientation modes get a header only. While adding, it
	   * selects the entry that matches the stored itemData and subItemData, and skipLoop records
	   * whether any entry matched.
	   */
	  private void populateLists(){
		  boolean skipLoop = false;
		  for( int modeIdx = 0; modeIdx < 5; modeIdx++ ) {
			  // Indexed by modeIdx, so the resource array needs at least five entries.
			  final String[] caoStrings_ = getResources().getStringArray( R.array.selpun_pagesel_SpinLib );
				switch( ListMode.fromCode( modeIdx ) ) {
				
				case eListPntPunMode: {
				selector.addGroupEntry(  caoStrings_[modeIdx], modeIdx, "", -1,	false ); 
				final long hLibPnt = NativeLibGmw8flce.GetLibPnt();
				final int iNuGrp = NativeLibGmw3dtpn.LibPnt_GetNoGrps( hLibPnt );
				for( int iGrp = 0; iGrp < iNuGrp; iGrp++ ){
					final long hGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt( hLibPnt, iGrp );
					String sNome = NativeLibGmw3dtpn.GrpPnt_GetNome( hGrp );
					selector.addGroupEntry(  caoStrings_[modeIdx], modeIdx, sNome, hGrp, true );
					// iGrp counts children within this mode, so it matches the index
					// restoreSelection computes.
					if( itemData == modeIdx && subItemData == hGrp ) {
						selector.selectChild(modeIdx, iGrp );
						skipLoop = true;
					}
				}
				  }break;
				  case eListPunMode:	 {
						selector.addGroupEntry(  caoStrings_[modeIdx], modeIdx, "", -1,	false ); 
					  final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
						final int iNJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize( hLibCmp );
						// A flat count across jobs, so child positions run on from one job to the
						// next, as in restoreSelection.
						int iChild = 0;
						for( int iJob = 0; iJob < iNJob; iJob++ ){
							final long hJob = NativeLibGmw3dtlc.LibCmp_GetJobAt( hLibCmp, iJob );
							final int iNSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr( hLibCmp, hJob );
							for( int iSta = 0; iSta < iNSta; iSta++, iChild++ ){
								final long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt( hLibCmp, hJob, iSta );
								final String sNome = NativeLibGmw2dtgn.Egn_GetNome( hSta );

								selector.addGroupEntry(  caoStrings_[modeIdx], modeIdx, sNome, hSta,	true ); 
								
								if( itemData == modeIdx && subItemData == hSta ){
									selector.selectChild(modeIdx, iChild );
									skipLoop = true;
								}
								
							}
						}
				  }break;
				  case eListPunGpsMode:	 {
			       	 	selector.addGroupEntry(  caoStrings_[modeIdx], modeIdx, "", -1,	false ); 
					  final long hLibGps = NativeLibGmw8flce.GetLibGps();
						final int iNuGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize( hLibGps );
						for( int iGrp = 0; iGrp < iNuGrp; iGrp++ ){
							final long hGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt( hLibGps, iGrp );
							final String sNome = NativeLibGmw3dtgp.GrpGps_GetNomeGrp( hGrp );
							selector.addGroupEntry(  caoStrings_[modeIdx], modeIdx, sNome, hGrp,	true ); 
							if( itemData == modeIdx && subItemData == hGrp ){		
									selector.selectChild(modeIdx, iGrp );
										skipLoop = true;
							}
						}
					   
				  }break;
				  case eListOriMode:	{
			    	  selector.addGroupEntry( caoStrings_[modeIdx], modeIdx, String.valueOf( "" ), -1, false );
					   // Orientation modes match on the mode alone and select the header.
					   if( itemData == modeIdx ){
						 selector.selectChild(modeIdx, -1 );
						 skipLoop = true;
					   }
					  
				  }break;
				  case eListOriGeoMode: {
			    	  selector.addGroupEntry( caoStrings_[modeIdx], modeIdx, String.valueOf( "" ), -1, false );
					   if( itemData == modeIdx ){
						 selector.selectChild(modeIdx, -1 );
						 skipLoop = true;
					   }		
				  }break;
				
				  
					  
				  }
				// Runs after each mode, so every group added so far stays expanded.
				selector.expandAll();
			  } // end of for
			// nothing matched the stored selection: select the stored group only
			if( !skipLoop)
				selector.selectChild( (int)itemData, -1 );
	        
		  }
	  
	  /**
	   * Clears the grid and refills it from the source chosen by itemData. Points are packed three
	   * to a row, left to right. A point is skipped, leaving no gap, if its handle is 0 or if
	   * either coordinate fails isWithinLimit. A short last row is padded with "" and id 0.
	   * Example: 7 valid points give rows [p1,p2,p3], [p4,p5,p6] and [p7,"",""].
	   */
	  public void fillRows(){
		  PointGridAdapter adapterPt = (PointGridAdapter) pointTable.getAdapter();
		  adapterPt.clearRows();
		  switch( ListMode.fromCode( (int)itemData ) ) {
		  case eListPntPunMode: {
			  // No group chosen; return with the grid already emptied by clearRows.
			  if( subItemData == 0 ) return;
			  final long hLibPnt = NativeLibGmw8flce.GetLibPnt();
			  final int[] iaIdx = new int[1];
		 
			// Converts the group handle into its index, written to iaIdx[0], because the point
			// accessors take an index.
			NativeLibGmw3dtpn.LibPnt_GetIndiciDiGrp( hLibPnt, subItemData, iaIdx );
		
			final int iNuPun = NativeLibGmw3dtpn.LibPnt_GetNoPtns(  hLibPnt, iaIdx[0] );
		/* Vengono messi nel grid solo i punti con coordinate X e Y valide */
		String sNome[] = new String[3];
		sNome[0] = "";sNome[1] = "";sNome[2]="";
		long sNomeId[] = new long[3];
		sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
		int i = 0;
				
			for( int iPun = 0; iPun < iNuPun; iPun++ ){
				// add this point to the current row
				final long hPun = NativeLibGmw3dtpn.LibPnt_GetPtnAt( hLibPnt, iaIdx[0], iPun );
				if (hPun != 0) {
					// Names are decorated only in this mode and the two orientation modes; station
					// and GPS points show plain names.
					String NomeCorr = decorateName(NativeLibGmw2dtgn.Egn_GetNome(hPun));
					double dX = NativeLibGmw2dtgn.Egn_GetCoordX(hPun);
					double dY = NativeLibGmw2dtgn.Egn_GetCoordY(hPun);
					if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY)) {
						sNome[i] = NomeCorr;
						sNomeId[i] = hPun;
						i++;
					}
				}
				// A row is emitted as soon as its third cell fills, and the buffers are reset to
				// "" and 0 for the next row.
				if(i==3){
					adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
					sNome[0] = "";sNome[1] = "";sNome[2]="";
					sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
					i=0;
				}
				
			}//end of for
			// Flushes a partial row. When i is 0, either every row was full or no point passed the
			// filter.
			if(i>0){
				adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
			}
			
		  }break;
		  case eListPunMode:	 {
			  if( subItemData == 0 ) return;
				final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
				final int[] iaIdx = new int[2];
				// Returns the job index in iaIdx[0] and the station index in iaIdx[1]; the station
				// handle is then fetched again from those two indexes.
				NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta( hLibCmp, subItemData, iaIdx );
				final long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt( hLibCmp, NativeLibGmw3dtlc.LibCmp_GetJobAt( hLibCmp, iaIdx[0] ), iaIdx[1] );
				
				final int iNuPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize(  hLibCmp, hSta );
				/* Vengono messi nel grid solo i punti con coordinate X e Y valide */
				String sNome[] = new String[3];
				sNome[0] = "";sNome[1] = "";sNome[2]="";
				long sNomeId[] = new long[3];
				sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
				int i = 0;
					for( int iPun = 0; iPun < iNuPun; iPun++ ){
						// add this point to the current row
						final long hPun = NativeLibGmw3dtlc.LibCmp_GetPunAt( hLibCmp, hSta, iPun );
						if (hPun != 0) {
							String NomeCorr = NativeLibGmw2dtgn.Egn_GetNome(hPun);
							double dX = NativeLibGmw2dtgn.Egn_GetCoordX(hPun);
							double dY = NativeLibGmw2dtgn.Egn_GetCoordY(hPun);
							if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY)) {
								sNome[i] = NomeCorr;
								sNomeId[i] = hPun;
								i++;
							}
						}
						if(i==3){
							adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
							sNome[0] = "";sNome[1] = "";sNome[2]="";
							sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
							i=0;
						}
						
					}//end of for	
					if(i>0){
						adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
					}
		  }break;
		  case eListPunGpsMode:	 {
			  if( subItemData == 0 ) return;
				final long hLibGps = NativeLibGmw8flce.GetLibGps();
				final int[] iaIdx = new int[1];
				NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp( hLibGps, subItemData, iaIdx );
				final int iNuPun = NativeLibGmw3dtgp.LibGps_GetPunArSize(  hLibGps, iaIdx[0] );
				/* Vengono messi nel grid solo i punti con coordinate X e Y valide */
				String sNome[] = new String[3];
				sNome[0] = "";sNome[1] = "";sNome[2]="";
				long sNomeId[] = new long[3];
				sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
				int i = 0;
				for( int iPun = 0; iPun < iNuPun; iPun++ ){
						// add this point to the current row
						final long hPun = NativeLibGmw3dtgp.LibGps_GetPunAt( hLibGps, iaIdx[0], iPun );
						if (hPun != 0) {
							String NomeCorr = NativeLibGmw2dtgn.Egn_GetNome(hPun);
							double dX = NativeLibGmw2dtgn.Egn_GetCoordX(hPun);
							double dY = NativeLibGmw2dtgn.Egn_GetCoordY(hPun);
							if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY)) {
								sNome[i] = NomeCorr;
								sNomeId[i] = hPun;
								i++;
							}
						}
						if(i==3){
							adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
							sNome[0] = "";sNome[1] = "";sNome[2]="";
							sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
							i=0;
						}
						
					}//end of for			
				if(i>0){
					adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
				}
		  }break;
		  // Lists every orientation entry in the library; subItemData plays no part here.
		  case eListOriMode:	{
			  
			final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
			final int iNuOri = NativeLibGmw3dtlc.LibCmp_GetOriArSize( hLibCmp );
			String sNome[] = new String[3];
			sNome[0] = "";sNome[1] = "";sNome[2]="";
			long sNomeId[] = new long[3];
			sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
			int i = 0;
			for( int iOri = 0; iOri < iNuOri; iOri++ ){
					final long hOri = NativeLibGmw3dtlc.LibCmp_GetOriAt( hLibCmp, iOri );
					if (hOri != 0) {
						String NomeCorr = decorateName(NativeLibGmw2dtgn.Egn_GetNome(hOri));
						double dX = NativeLibGmw2dtgn.Egn_GetCoordX(hOri);
						double dY = NativeLibGmw2dtgn.Egn_GetCoordY(hOri);
						if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY)) {
							sNome[i] = NomeCorr;
							sNomeId[i] = hOri;
							i++;
						}
					}
					if(i==3){
						adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
						sNome[0] = "";sNome[1] = "";sNome[2]="";
						sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
						i=0;
					}
					
				}//end of for			
			if(i>0){
				adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
			}
		  }break;
		  case eListOriGeoMode: {
			   
				final long hLibCmp = NativeLibGmw8flce.GetLibCmp();
				final int iNuOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoArSize( hLibCmp );
				String sNome[] = new String[3];
				sNome[0] = "";sNome[1] = "";sNome[2]="";
				long sNomeId[] = new long[3];
				sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
				int i = 0;
				
				for( int iOriGeo = 0; iOriGeo < iNuOriGeo; iOriGeo++ ){
						final long hOriGeo = NativeLibGmw3dtlc.LibCmp_GetOriGeoAt( hLibCmp, iOriGeo );

						if (hOriGeo != 0) {
							String sNomeOri = decorateName(NativeLibGmw2dtgn.Egn_GetNome(hOriGeo));
							// Filled by OriGeo_GetCoordGeoGraf. Only the first two values are
							// tested, and these geographic coordinates replace the Egn_GetCoordX
							// and Egn_GetCoordY values used by the other modes.
							double dXY[] = new double[3];


							NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf( hOriGeo, dXY );
							double dX = dXY[0];
							double dY = dXY[1];

							if (NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dY)) {

								sNome[i] = sNomeOri;
								sNomeId[i] = hOriGeo;
								i++;
							}
						}
						if(i==3){
							adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
							
							sNome[0] = "";sNome[1] = "";sNome[2]="";
							sNomeId[0] = 0;sNomeId[1]=0;sNomeId[2]=0;
							i=0;
						}
						
					}//end of for			
				if(i>0){
					adapterPt.addRow(sNome[0],sNomeId[0],sNome[1],sNomeId[1],sNome[2],sNomeId[2]);
				}
		  		
			 
		  }break;	  
		  }
	  		
	  }
	  
	  // Appends "*" when the name is in the last station and "°" when it is in the last GPS group
	  public String decorateName( String name  ){
		  // Only the last station of the last job and the last GPS group are scanned, on every
		  // call, and fillRows calls this once per point. If a name is found in both, "*" comes
		  // first: "P12" becomes "P12*°".
		  long hLibCmp = NativeLibGmw8flce.GetLibCmp();
		  long hLibGps = NativeLibGmw8flce.GetLibGps();
		  String decoratedName = name;
		  boolean isDecorate = false;
		  boolean isGps = false;
		  
		  // Size minus one gives the index of the last job; the same is done for the station
		  // below.
		  final int iJob = NativeLibGmw3dtlc.LibCmp_GetJobArSize( hLibCmp ) - 1;
		  final long hJob = NativeLibGmw3dtlc.LibCmp_GetJobAt( hLibCmp, iJob );
		  final int iSta = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr( hLibCmp, hJob ) - 1;
		  final long hSta = NativeLibGmw3dtlc.LibCmp_GetStaAt( hLibCmp, hJob, iSta );

		  final int iNuPun = NativeLibGmw3dtlc.LibCmp_GetPunArSize( hLibCmp, hSta );
		  for( int iPun = 0; iPun < iNuPun; iPun++ ){
			 
			  final long hPun = NativeLibGmw3dtlc.LibCmp_GetPunAt( hLibCmp, hSta, iPun );
			  
			  if (hPun != 0 && name.equals(NativeLibGmw2dtgn.Egn_GetNome(hPun))){
				  isDecorate = true;
				  break;	  
			  }
		  }

		  
		  // Holds the last group's index, not a count.
		  final int iNuGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize( hLibGps ) - 1;
		  final int iNuPunGps = NativeLibGmw3dtgp.LibGps_GetPunArSize(  hLibGps, iNuGrp );
		  for( int iPunGps = 0; iPunGps < iNuPunGps; iPunGps++ ){
			 
			  final long hPun = NativeLibGmw3dtgp.LibGps_GetPunAt( hLibGps, iNuGrp, iPunGps );
			  
			  if (hPun != 0 && name.equals(NativeLibGmw2dtgn.Egn_GetNome(hPun))){
				  isGps = true;
				  break;
			  }
		  }
		  
		  if(isDecorate) {
			  decoratedName = name+"*";
		  }
		  
		  if(isGps) {
			  decoratedName = decoratedName+"°";
		  }
		  
			return decoratedName;
		  
	  }
	  
	/**
	 * Holds a list of Row objects, each with three cells made of a text, a native point id and a
	 * checked flag. TableFixHeaders reads row count, three columns, sizes and cell views from it.
	 * An id of 0 marks a padding cell, which is drawn invisible and can never be checked.
	 */
	public class PointGridAdapter extends BaseDataSource {

		/*
		 * Use 1 column for row addressing & the number of columns used for displaying the table data
		 */
		private final int[] columnWidths = new int[] { 1 , 120 , 120 , 120 };
		public final float density;
		private ArrayList<Row> rows;
		
		public PointGridAdapter(final Context context) {
			density = context.getResources().getDisplayMetrics().density;
			rows = new ArrayList<Row>();
		}
		
		/*
		 * Custom view widgets 
		 */
		@Override
		public View getChildView(final int groupIndex, final int flatRow, View convertView, final ViewGroup parent) {
			final View view;
			switch (getItemViewType(groupIndex, flatRow)) {
				case -1: 	view = makeTextCell(groupIndex, flatRow, convertView, parent); break;
				case 0:		view = makeCheckCell(groupIndex, flatRow, convertView, parent); break;
				default: 	throw new RuntimeException("wtf?");
			}
			return view;
		}
		
		/**
		 * Header cells carry no text; a recycled view is returned as it is.
		 */
		private View makeTextCell(final int groupIndex, final int flatRow, View convertView, final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				final TextView textWidget = new TextView(parent.getContext());
				textWidget.setBackgroundColor(Color.BLACK);
				view = textWidget;
			}
			return view;
		}
		
		/**
		 * Only a new checkbox gets a listener. A recycled one keeps its listener and gets a new
		 * tag and state, and the tag holds the point id, so the listener always acts on the cell
		 * currently shown.
		 */
		private View makeCheckCell(final int groupIndex, final int flatRow, View convertView, final ViewGroup parent) {
			final CheckBox checkWidget;
			final long id = getCellId(groupIndex,flatRow);
			final boolean checked = isCellChecked( groupIndex , flatRow );
			if (convertView == null) {
				checkWidget = new CheckBox(parent.getContext());
				checkWidget.setBackgroundColor(Color.WHITE);
				checkWidget.setChecked(true);
				checkWidget.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				checkWidget.setGravity(Gravity.CENTER_VERTICAL);
				checkWidget.setTag( id );
				checkWidget.setChecked( checked );
				
				// Attached after both setChecked calls above, so the initial states never write
				// back into the model.
				checkWidget.setOnCheckedChangeListener(
		                  new CompoundButton.OnCheckedChangeListener() {
		                    @Override
		                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		                    	// Writes the new state into the first cell carrying this id; any
		                    	// later cell with the same id is left unchanged.
		                    	long id = (Long)buttonView.getTag(); 
		                    	 boolean skipLoop = false;

		                    	for( int g = 0; g < getRowCount() && !skipLoop; g++ ){
		                    		for( int i = 0; i < getColumnCount(); i++ ){
		                    			if( id == getCellId( g , i ) ){
		                    				setCellChecked( g , i , isChecked );
		                    				skipLoop = true;
		                    				break;
		                    				
		                    			}
		                    		}
		                    	}
		                    }
		                  });
			
			} else {
				checkWidget = (CheckBox) convertView;
				// The tag must change before setChecked: on a recycled view setChecked can fire
				// the listener, which then looks up this new id and writes back the state the
				// model already holds.
				checkWidget.setTag(id);
				checkWidget.setChecked(checked);
			}
			if (checkWidget != null) {
				checkWidget.setText(getCellText(groupIndex,flatRow));
				// INVISIBLE rather than GONE keeps the padding cell's space in the row.
				checkWidget.setVisibility( id == 0 ? View.INVISIBLE : View.VISIBLE );
			}
			return checkWidget;
		}
		
		/*
		 * Data Source Interface
		 */
		public void addRow(String name1,long id1, String name2,long id2, String name3,long id3 ) {
			rows.add(new Row( name1,id1,name2,id2,name3,id3 ) );
		}
		
		public void clearRows() {
			rows.clear();
		}
		
		/**
		 * Out-of-range positions give "" instead of an index error.
		 */
		public String getCellText( int group , int flatRow ){
			if( group >=0 && group < rows.size() &&
					flatRow >=0 && flatRow < getColumnCount() )
			if( group >= 0 && group < rows.size() )
		        return rows.get( group ).texts[flatRow] ;
		 return "" ;
			
		}
		
		/**
		 * Out-of-range positions give 0, the same value as a padding cell.
		 */
		public long getCellId( int group , int flatRow ){
			if( group >=0 && group < rows.size() &&
					flatRow >=0 && flatRow < getColumnCount() )
			if( group >= 0 && group < rows.size() )
			return rows.get( group ).ids[flatRow] ;
		 return 0 ;
			
		}
		public boolean isCellChecked( int group , int flatRow ){
			if( group >=0 && group < rows.size() &&
					flatRow >=0 && flatRow < getColumnCount() )
		   return rows.get( group ).checked[flatRow] ;
		 return false ;
			
		}
		
		public void setCellChecked( int group , int flatRow , boolean checked ){
			  // Since getCellId returns 0 both for padding and out of range, this guard also keeps
			  // rows.get from being reached with a bad index.
			  if( getCellId( group , flatRow ) != 0 ){
		   rows.get( group ).checked[flatRow] = checked;
			  }
			
		}
		
		public void refresh(){
			notifyDataChanged();
		}
		
		@Override
		public int getRowHeight(final int groupPosition) {
			// The header row (-1) is 1 dp and data rows are 55 dp; at density 1.5 a data row is
			// Math.round(82.5) = 83 px.
			int dp = groupPosition < 0 ? 1 : 55;
	          return Math.round(dp * density);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnWidth(final int flatRow) {
			return Math.round(columnWidths[flatRow + 1] * density);
		}

		@Override
		public int getItemViewType(final int groupPosition, final int flatRow) {
			// index -1 means this is actually a header!
			return groupPosition != -1 && flatRow != -1 ? 0 : -1;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}
		
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		/*
		 * Model
		 */
		private class Row {
			private String[] texts;
			private boolean[] checked;
			private long[] ids;
			private Row(String name1,long id1,String name2,long id2,String name3,long id3) {
				texts=new String[]{name1,name2,name3};
				checked=new boolean[]{false,false,false};
				ids=new long[]{id1,id2,id3};
			}
		}
	}


	@Override
	public boolean canGoBack(){
		selectedPoints.clear();
		// How many more points the native store reports it can still accept; compared with the
		// count below.
		int remainig =  NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig( NativeLibGmw8flce.GetLibCmp() );


		      PointGridAdapter adapter = ((PointGridAdapter)pointTable.getAdapter());
		      int groups = adapter.getRowCount(); int rows = 3;
		      for( int g = 0; g < groups ; g++ ){
		    	  for( int i = 0; i < rows; i++ ){
		    		  if( adapter.isCellChecked( g , i ) ){
		    			  long cellId = adapter.getCellId( g , i );
		    			  if( cellId != 0 ){
			    			  if (itemData == ListMode.eListOriGeoMode.code ){
								  if(GeoSearchUtils.convertToPlaneCoords(cellId)) {
									  selectedPoints.add(cellId);
								  }
							  }else{
								  selectedPoints.add(cellId);
							  }
		    			  }

		    		  }
		    	  }
		      }
		
		 // An empty selection is an error only when getPickType() returns 0.
		 if( selectedPoints.size() == 0	 && ((JDlgSelPunMain)getActivity()).getPickType() == 0){
			 CustomToast.makeErrorToast( getActivity().getBaseContext(), R.string.SelPun_PageCad_MsgNoSelPnt, Toast.LENGTH_LONG ).show();
			 return false;
		 }else  
			 if(selectedPoints.size() > remainig
			  && ((JDlgSelPunMain)getActivity()).getPickType() != 2){
			  		  // The method returns false right after show(), so what happens next is
			  		  // decided by the dialog buttons. Yes adds the capped points and finishes the
			  		  // activity if the selection is then non-empty; No calls
			  		  // CPtSelezAr_AnnullaVettorePunti on the activity's selection handle.
			  		  AlertDialog.Builder alert = new AlertDialog.Builder( getView().getContext() );
			  		  alert.setTitle( R.string.app_name );
			  		  alert.setIcon( android.R.drawable.ic_dialog_alert );
          			alert.setPositiveButton( R.string.MsgResYes , new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog , int which ) {
	                      	boolean res = addPointsToSelection();
	                          if( res ) getActivity().finish(); 
	                          dialog.dismiss();
						}} );
					
					alert.setNegativeButton( R.string.MsgResNo , new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(((JDlgSelPunMain)getActivity()).getSelectionHandle() );
							dialog.dismiss();         
						}
					} );
			  		  alert.setMessage( R.string.SelPun_PageCad_MsgNoValidPnt );
			  		  alert.create().show();
			  		  return false;
		 }
		 
		return true;
	}
	
	   public boolean addPointsToSelection() {
		   
		   // Works on selectedPoints as the last canGoBack left it, and reads the remaining count
		   // again here.
		   long hSelPt =((JDlgSelPunMain)getActivity()).getSelectionHandle();
		   int remainig =  NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig( NativeLibGmw8flce.GetLibCmp() );
		   
		   // Adds at most the first remainig points: j counts with i, so with remainig 4 and six
		   // selected points only the first four are added. When getPickType() returns 2 the
		   // cap is lifted and every point is added. Returns true only if the selection then holds
		   // at least one point.
		   for( int i = 0 , j = 0; i < selectedPoints.size(); i++ ,j++){
               if( j < remainig || ((JDlgSelPunMain)getActivity()).getPickType() == 2 ){
            	   // Each point is added together with the limit from getPickLimit.
            	   int iLim = getPickLimit();
                   NativeLibGmw4uclc.CPtSelezAr_AggiungiPt( hSelPt, selectedPoints.get(i) , iLim);
               } 
		   }
		   return NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel( hSelPt ) > 0 ? true :false;
	   }
	   
	   /**
	    * Protected so a subclass can pass a different limit to CPtSelezAr_AggiungiPt.
	    */
	   protected int getPickLimit() {
		    return NativeLibGmw4uclc.pickLimit;
	   	}


	@Override
	public void onSelectionChanged(boolean forceUpdate, long id, long superId) {
		 // Stores and writes the choice to the ini file on every call, so the next fresh
		 // onCreateView starts from it. The grid is rebuilt only when the choice differs or
		 // forceUpdate is set, and rebuilding drops all current checks.
		 boolean changed = forceUpdate ||  
	              itemData != id ||
	              subItemData != superId;
	        itemData = id; 
	        subItemData	= superId; 
	        NativeLibGdk1io.WriteIntValueInIni( "PntPicGrid" ,  "PntPicGridItem", (int)itemData );
	        NativeLibGdk1io.WriteIntValueInIni( "PntPicGrid" ,  "PntPicGridSubItem", (int)subItemData );
	        if( changed ) {
	        	fillRows();
	        	 ((PointGridAdapter)pointTable.getAdapter()).refresh();
	        }
		
	}
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // These keys are the ones onCreateView reads when savedInstanceState is not null.
	    savedInstanceState.putLong("iItemData", itemData);
	    savedInstanceState.putLong("iSubItemData", subItemData);
	  }
}
