/*
 * Lists the drawing's line types from the native CAD engine and lets the user select one, make one
 * current, delete the selected one, load more through a child activity, and edit the line type
 * scale. The inner adapter holds one LtypeEntry per engine handle. Each row selection is echoed to
 * the engine's control dialog, and the delete and set-current actions then act on whatever the
 * engine holds as selected. The scale is pushed to the engine before every button action and on
 * state save. OK submits the dialog to the engine and back restores it.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JLtypeCtrl;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgLtypes extends LayerTypeDialog {

	protected Drawable currentIcon;
	protected Drawable notCurrentIcon;
	protected ListView ltypeList;
	/**
	 * Native handles: cadEngine comes from the engine wrapper, and the other two come from intent
	 * extras (0 when absent) and are passed unchanged to the load activity.
	 */
	protected long cadEngine, ctrlDialog, ltypeLoader;
	protected double scale;
	protected boolean modified;
	protected GEditScale scaleEdit;
	/**
	 * Adapter positions, not handles; refreshSelection and applyCurrent read them, and they
	 * survive recreation through the saved state.
	 */
	protected int selectedRow, currentRow;
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
	    public void onItemSelected(AdapterView<?> parent, View view, 
	            int pos, long id) {
	    	// The spinner position is the reload filter: 0 keeps all line types, 1 keeps used
	    	// ones, 2 keeps unused ones. Reload also clears the engine selection.
	    	adapter.reload(pos);
	    }

	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }
	};
	

	
	public JDlgLtypes() {
		super();
		setLayout(R.layout.lcad_activity_mercurio_ltypes);
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		currentIcon = getResources().getDrawable(R.drawable.lcad_menuok);
		notCurrentIcon = getResources().getDrawable(R.drawable.lcad_uncurrent);
		
		
		ltypeList = (ListView)findViewById(R.id.ltypes_listview);
		
		scaleEdit = (GEditScale)findViewById(R.id.ltypes_editScale);
		
		
		cadEngine = NativeLibGmw8flce.GetCadEng();
		// The handles must be read before the adapter is built, because both adapter constructors
		// call the engine with ctrlDialog.
		ctrlDialog = getIntent().getLongExtra("iLLCtrlDlg", 0);
		ltypeLoader = getIntent().getLongExtra("iLtypeLoader", 0);
		modified = false;
		
		// A fresh start reads the scale from the engine and lists every line type (filter 0). A
		// restart instead rebuilds rows, flags and indices from the bundle without querying the
		// engine list.
		if (savedInstanceState==null) {
			scale = NativeLibGcd6cden.GcadEng_CtrlDialogGetLtypeScale(cadEngine, ctrlDialog);	
			adapter = new LtypeAdapter();	
		} else {
			scale = savedInstanceState.getDouble("dScale");
			selectedRow = savedInstanceState.getInt("iRowSel");
			currentRow = savedInstanceState.getInt("iRowCur");
			adapter = new LtypeAdapter(savedInstanceState);

		}
		
		scaleEdit.setValue(scale);
		ltypeList.setAdapter(adapter);
		
		// Attached only after the adapter exists, because the listener calls adapter.reload.
		filterSpinner.setOnItemSelectedListener(itemSelectedListener);
		
	    // Capture button clicks
		addButton.setOnClickListener(buttonListener);
		deleteButton.setOnClickListener(buttonListener);
		currentButton.setOnClickListener(buttonListener);
		okButton.setOnClickListener(buttonListener);

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The edited scale goes to the engine first, so the engine and the bundle hold the same
		// value.
		scale = scaleEdit.getValue();
		NativeLibGcd6cden.GcadEng_CtrlDialogSetLtypeScale(cadEngine, ctrlDialog, scale);
		savedInstanceState.putDouble("dScale", scale);
		savedInstanceState.putInt("iRowSel", selectedRow);
		savedInstanceState.putInt("iRowCur", currentRow);
		super.onSaveInstanceState(savedInstanceState);
		adapter.saveState(savedInstanceState);
	}

	 /** listener for the dialog buttons. */
	 ThrottledClickListener buttonListener = new ThrottledClickListener() {
		  // One listener serves all dialog buttons and dispatches on the view id. Every click
		  // first commits the edited scale to the engine.
		  @Override
		  public void onThrottledClick(View v) {
			// forza il salvataggio della scala
			scale = scaleEdit.getValue();
			NativeLibGcd6cden.GcadEng_CtrlDialogSetLtypeScale(cadEngine, ctrlDialog, scale);	
			    
			boolean btnDelClicked = v.getId()==R.id.ltypes_btnDel;
			boolean btnCurClicked = v.getId()==R.id.ltypes_btnCur;
			boolean btnOkClicked = v.getId()==R.id.ltypes_btnOk;
			boolean btnRefClicked = v.getId()==R.id.ltypes_btnLoad;
			
		    // Before opening the load activity, the selected and current row indices are recorded
		    // (the last matching row wins). On return, handleActivityResult reapplies them by
		    // position to the reloaded list.
		    if( btnRefClicked ) {
		    	// determina le righe relative alla selezione corrente
				for (int i=0; i<adapter.entries.size(); i++) {
					LtypeAdapter.LtypeEntry entry = adapter.entries.get(i);
					if (entry.selected==true) { 
						selectedRow=i;
					}
					if (entry.current==true) { 
						currentRow=i;
					}
				}

		    	
		    	Intent ltypesIntent = new Intent(getBaseContext(), JDlgLoadLtypes.class);
		    	ltypesIntent.putExtra("iLLCtrlDlg", ctrlDialog);
		    	ltypesIntent.putExtra("iLtypeLoader", ltypeLoader);

		    	// Request code 101 is the one handleActivityResult reacts to.
		    	startActivityForResult(ltypesIntent, 101);	
		    }
		    
		    if( btnDelClicked ) {
				long ltype = NativeLibGcd6cden.GcadEng_CtrlDialogGetSelectedLtype(cadEngine, ctrlDialog);
				int retcod;
				// A zero handle means the engine has nothing selected, so the "nothing to delete"
				// warning is shown.
				if (ltype==0) {
				    retcod = R.string.Ltypes_NoDel;					
				} else {
					retcod = NativeLibGcd6cden.GcadEng_CtrlDialogDeleteSelectedLtype(cadEngine, ctrlDialog);
					// On success the list is rebuilt with the active filter and the method returns
					// before the alert. Engine code 1 maps to the no-delete message and any other
					// nonzero code maps to the cannot-delete message.
					if (retcod==0) {
				    	// ricarica con il tipo filtro corrente
				    	int iFilter = filterSpinner.getSelectedItemPosition();
				    	adapter.reload(iFilter);						
						return;
					} else {
						retcod = (retcod==1) ? R.string.Ltypes_NoDel : R.string.Ltypes_CantDel;
					}
				}
				showAlert( v, R.string.Warning, retcod );
		    }
		    
		    if( btnCurClicked ) {
				// The engine makes its selected line type current. On code 0 the selected rows get
				// the current flag, each one also updating both row indices, and every other
				// current flag is cleared.
				int retcode = NativeLibGcd6cden.GcadEng_CtrlDialogSetCurrentLtype(cadEngine, ctrlDialog);
				if (retcode==0) {
					for(int i=0; i<adapter.entries.size(); i++) {
						LtypeAdapter.LtypeEntry entry = adapter.entries.get(i);
						if (entry.selected==true) { 
							currentRow=i;
							selectedRow=i;
							entry.current=true;
							adapter.entries.set(i, entry);
						} else {
							if (entry.current==true) {
								entry.current=false;
								adapter.entries.set(i, entry);
							}
						}
					}
					// refresh view
					adapter.notifyDataSetChanged();
				} else {				
					// Code 1 means no selection; any other failure code gets the generic
					// cannot-make-current message.
					if (retcode==1) {
						retcode = R.string.Ltypes_NoSel;
					} else {
						retcode = R.string.Ltypes_CantCurrent;
					}
					showAlert( v, R.string.Warning, retcode );
				}
		    }
		    
		    if( btnOkClicked ) {
		    	// Commits the dialog's changes in the engine before returning RESULT_OK.
		    	NativeLibGcd6cden.GcadEng_CtrlDialogSubmit(cadEngine, ctrlDialog);
				setResult(RESULT_OK);
				finish();
		    } 	    
		  }
	 };

		
	private LtypeAdapter adapter;

	/**
	 * Marks rowSel selected, telling the engine only if it was not already selected. Returns the
	 * index of the last other row that was selected, or -1, and leaves that row's flag for the
	 * caller to clear. Example: rows 0 to 3 with row 1 selected and rowSel 3 select row 3 and
	 * return 1.
	 */
	private int selectRow(int rowSel) { // da usare all'interno della onClick()	
		int oldRowSno = -1;
		for (int i=0; i<adapter.entries.size(); i++) {
			LtypeAdapter.LtypeEntry entry = adapter.entries.get(i);
			boolean oldSel = entry.selected;
			if (i!=rowSel) {
				// per le altre ricorda quale era selezionata
				if (oldSel==true) { 
					oldRowSno = i;
				}
			} else {						
				if (oldSel==true) { // ma solo se prima non lo era
					// non fare nulla
				} else {
					// ora é diventata selezionata
					entry.selected=true;
					// lato engine
					NativeLibGcd6cden.GcadEng_CtrlDialogSetSelectedLtype(cadEngine, ctrlDialog, entry.handle);
					
					// aggiorna entries
					adapter.entries.set(rowSel, entry);
					// force a view refresh
					adapter.notifyDataSetChanged();
				}
			}
		}
		return oldRowSno;
	}  // selectRow()  

	
	/**
	 * Makes rowSel the only selected row, and with isCurrent also the only current row. Returns
	 * every row index that was selected before (including rowSel if it was), followed by rowSel if
	 * it became newly selected, or -1 otherwise. Example: row 2 selected and rowSel 4 gives [2,
	 * 4]; if row 4 was already the only selected row, it gives [4, -1].
	 */
	private ArrayList<Integer> selectRowAndList(int rowSel, boolean isCurrent) { // da usare all'interno della onClick()	
		ArrayList<Integer> oldRowSno = new ArrayList<Integer>();
		int newsel = -1;
		for (int i=0; i<adapter.entries.size(); i++) {
			LtypeAdapter.LtypeEntry entry = adapter.entries.get(i);
			boolean oldSel = entry.selected;
			boolean oldCur = entry.current;
			
			if (oldSel==true) {
				oldRowSno.add(i);
			}			
			
			if (i!=rowSel) {
				// per le altre deseleziona solo se prima erano sel.
				if ((oldSel==true)||(oldCur==true)) {
					// aggiorna entries
					entry.selected=false;
					if (isCurrent==true) {
						entry.current=false;
					}
					adapter.entries.set(i, entry);
					
					// lato engine
					if (oldSel==true) { 
						NativeLibGcd6cden.GcadEng_CtrlDialogDeleteSelectedLtype(cadEngine, ctrlDialog);
					}
				}
			} else {						
				entry.selected=true;
				if (isCurrent==true) {
					entry.current=true;
				}
				// aggiorna entries
				adapter.entries.set(rowSel, entry);

				if (oldSel==false) {
					// ora é diventata selezionata
					// lato engine
					NativeLibGcd6cden.GcadEng_CtrlDialogSetSelectedLtype(cadEngine, ctrlDialog, entry.handle);
					
					newsel = i;
				}
			}

		}
		
		// aggiungi la nuova riga (può essere -1, che significa niente di diverso)
		oldRowSno.add(newsel);
		
		
		return oldRowSno;
	}  // selectRowAndList()

	
	/**
	 * Undoes selectRowAndList: all entries but the last are marked selected again in the list and
	 * in the engine. The last entry, if not -1, is unselected. The list always holds at least the
	 * trailing entry, so size - 1 is a valid index. Example: [2, 4] reselects row 2 and unselects
	 * row 4.
	 */
	private void applySelectedRows(ArrayList<Integer> oldRows) {
		
		// seleziona le righe di cui era rimasto l'elenco in oldRowSno
				
		int size = oldRows.size();
		for (int i=0; i<size-1; i++) { 	
			int idx = oldRows.get(i);
			LtypeAdapter.LtypeEntry entry = adapter.entries.get(idx);
			entry.selected=true;
			// aggiorna entries
			adapter.entries.set(idx, entry);
			
			// lato engine
			NativeLibGcd6cden.GcadEng_CtrlDialogSetSelectedLtype(cadEngine, ctrlDialog, entry.handle);				
		}
		
		// last element
		int lastRow = oldRows.get(size - 1); 
		if (lastRow!=-1) { 			
			LtypeAdapter.LtypeEntry entry = adapter.entries.get(lastRow);
			entry.selected=false;
			// aggiorna entries
			adapter.entries.set(lastRow, entry);
			
			// lato engine
			NativeLibGcd6cden.GcadEng_CtrlDialogDeleteSelectedLtype(cadEngine, ctrlDialog);				
		}
		
		
	}
			
	
	// -----------------------------------------------------------------------
	class LtypeAdapter extends BaseAdapter {
		
		
		// ------------------- data handling -----------------------------
		public class LtypeEntry {	
			/**
			 * Boxed handle; getItem returns it as is, and getItemId unboxes it.
			 */
			public Long handle;
			public String name;
			public boolean current;
			public String description;
			public boolean selected;
			
			private LtypeEntry(long handle, String name, boolean current, String description, boolean selected) {
				this.handle=handle;
				this.name = new String(name);
				this.current = current;
				this.description = description;
				this.selected = selected;
				
			}			
		}
		
		/**
		 * Shadows the activity's cadEngine and is fetched separately when the adapter is created.
		 */
		private long cadEngine = NativeLibGmw8flce.GetCadEng();

		// entries and related functions		
		public ArrayList<LtypeEntry> entries;
			
		LtypeAdapter() {
			super();
			entries = new ArrayList<LtypeEntry>();
		
			// A new adapter always starts unfiltered, whatever the spinner shows.
			reload(0);
		}
	
		
		LtypeAdapter(Bundle savedInstanceState) {
			super();
			entries = new ArrayList<LtypeEntry>();
		
			restoreState(savedInstanceState);
		}


		public void addEntry(long lhandle, String name, boolean current, String description, boolean selected) {
			LtypeEntry entry = new LtypeEntry(lhandle, name, current, description, selected);
			
			// fill and AutoRef
			entries.add(entry);
			// Keeps the engine selection in step with rows restored as selected, since
			// restoreState clears it first.
			if( selected ) {
				// force a reference
				NativeLibGcd6cden.GcadEng_CtrlDialogSetSelectedLtype(cadEngine, ctrlDialog, entry.handle);
			}
		}
		
		public void addLtype(long lhandle, boolean selected) {
			// Name, current flag and description are read from the engine for each handle rather
			// than cached.
			String name        = NativeLibGcd6cden.GcadEng_GetLtypeName(cadEngine, lhandle);
			boolean isCurrent   =  NativeLibGcd6cden.GcadEng_IsLtypeCurrent(cadEngine, lhandle);
			String description = NativeLibGcd6cden.GcadEng_GetLtypeDesc(cadEngine, lhandle);
			
			LtypeEntry entry = new LtypeEntry(lhandle, name, isCurrent, description, selected);
									
			// fill and AutoRef
			entries.add(entry);
			if( selected ) {
				// force a reference
				NativeLibGcd6cden.GcadEng_CtrlDialogSetSelectedLtype(cadEngine, ctrlDialog, entry.handle);
			}
		}
		
		public int size() {
			return entries.size();
		}
		
		public void handleActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a successful load (request 101) triggers a refresh. applyCurrent gets null so
			// engine failures stay silent. Both saved indices are applied by position to the
			// freshly loaded rows.
			if (requestCode==101 && resultCode==RESULT_OK) {
				// ricarica con il tipo filtro corrente
				int iFilter = filterSpinner.getSelectedItemPosition();
				adapter.reload(iFilter);
				adapter.applyCurrent(null);
				adapter.refreshSelection();
			}
		}
		
		public void reload(int filter) {
			// Clears the engine selection, because every reloaded row starts unselected.
			NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(cadEngine, ctrlDialog);
			
			// elimina quindi il contenuto
			for( int y=entries.size()-1; y>=0; y-- ) {
				entries.remove(y);
			}			
			this.clear();			
			
			long lhandle;
			long arr[];
			
			int count=0;
			// The array is sized for every engine line type but filled only up to count. Private
			// line types are always skipped. Filter values other than 0, 1 or 2 keep nothing,
			// because all three tests are then false.
			int no = NativeLibGcd6cden.GcadEng_GetNoLtypes(cadEngine);
			arr = new long[no];
			for (int i=0; i<no; i++) {
				lhandle      = NativeLibGcd6cden.GcadEng_GetLtype(cadEngine, i); // lhandle of index i
								
				boolean isUsed = NativeLibGcd6cden.GcadEng_IsItemUsed(cadEngine, lhandle);
				boolean isAll = (filter==0);
				boolean isInUse = isAll || ((isUsed==true)  && (filter==1));
				boolean isNotUsed = isAll || (isUsed==false) && (filter==2);
				boolean isKept = isInUse || isNotUsed;
				
				if (isKept==true) {
					if (!NativeLibGcd6cden.GcadEng_IsLtypePrivate(cadEngine, lhandle)) {
						arr[count] = NativeLibGcd6cden.GcadEng_GetLtype(cadEngine, i);
						count++;
					}			
				}				
			}	
			
			for (int i=0; i<count; i++) {
					addLtype(arr[i], false);
			}			
			
			notifyDataSetChanged();
		}
				
		protected void restoreState(Bundle savedInstanceState) {
			// The five bundle arrays are parallel; the length of the handle array sets how many
			// rows are rebuilt.
			NativeLibGcd6cden.GcadEng_CtrlDialogClearLayerSel(cadEngine, ctrlDialog);
			
			long[] pLtype;
			boolean[] bCurrent;
			String[] sName;
			String[] sDesc;
			boolean[] bSel;
			
			pLtype = savedInstanceState.getLongArray("pLtype");
			sName = savedInstanceState.getStringArray("sName");
			bCurrent = savedInstanceState.getBooleanArray("bCurrent");
			sDesc = savedInstanceState.getStringArray("sDesc");
			bSel = savedInstanceState.getBooleanArray("bSel");
			
			int no = pLtype.length;
			for (int i=0; i<no; i++) {
				addEntry(pLtype[i], sName[i], bCurrent[i], sDesc[i], bSel[i]);
			}
	
			notifyDataSetChanged();
		}	

		public void saveState(Bundle savedInstanceState) {
			// Writes one array per field under fixed keys, with index i holding row i, which is
			// the layout restoreState expects.
			int no = size();
			long[] pLtype = new long[no];
			String[] sName = new String[no];
			boolean[] bCurrent = new boolean[no];
			String[] sDesc = new String[no];
			boolean[] bSel = new boolean[no];

			for (int i=0; i<no; i++) {
				LtypeEntry entry = entries.get(i);
				pLtype[i] = entry.handle;
				sName[i] = entry.name;
				bCurrent[i] = entry.current;
				sDesc[i] = entry.description;
				bSel[i] = entry.selected;
			}
			savedInstanceState.putLongArray("pLtype", pLtype);
			savedInstanceState.putStringArray("sName", sName);
			savedInstanceState.putBooleanArray("bCurrent", bCurrent);
			savedInstanceState.putStringArray("sDesc", sDesc);
			savedInstanceState.putBooleanArray("bSel", bSel);
			
		}	
		
		public void clear() {
			entries.clear();
		}  
		
		public int getCount() {
			return entries.size();
		}
	
		public Object getItem(int position) {
			return entries.get(position).handle;
		}
		
		public long getItemId(int position) {
			return entries.get(position).handle;
		}
		
		
		
		// ------------- Gui methods -----------------------------------------
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Each clickable child is tagged with its position so that
			// the shared listeners know which row was touched.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.lcad_ltypes_listrow, parent, false);				
			} 
			
			CheckBox chkSel =(CheckBox)convertView.findViewById(R.id.row_ltype_chkSel);	
			TextView nome = (TextView) convertView.findViewById(R.id.row_ltype_nome);
			ImageView imgcur = (ImageView) convertView.findViewById(R.id.row_ltype_imgcur);
			JLtypeCtrl asp = (JLtypeCtrl) convertView.findViewById(R.id.row_ltype_asp);
			TextView desc = (TextView) convertView.findViewById(R.id.row_ltype_desc);

			LtypeEntry entry = entries.get(position);
			
			// selezione
			chkSel.setTag(position);
			chkSel.setChecked(entry.selected);
			chkSel.setOnClickListener(selectListener);
			
			// name
			nome.setText( entry.name );
			nome.setTag(position);
			
			// current
			imgcur.setImageDrawable( (entry.current) ? currentIcon : notCurrentIcon );
			imgcur.setTag(position);
			imgcur.setOnClickListener(currentListener);
			
			// icon
			asp.setHandles(cadEngine, entry.handle);
			asp.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			
			// description
			desc.setText( entry.description );
			
			return convertView;
		}
		
		// ------------------------ Gui listener methods -------------------------
		
		View.OnClickListener selectListener = new View.OnClickListener() {
			public void onClick(View v) {
				// A checkbox click records the row and lets refreshSelection decide whether to
				// select it or clear it.
				selectedRow = (Integer)(v.getTag());
				refreshSelection();
			}
		};
		
	
		protected ThrottledClickListener currentListener = new ThrottledClickListener() {
			public void onThrottledClick(View v) {
				// A click on the current icon records the row; passing the view makes applyCurrent
				// show a warning on failure.
				currentRow = (Integer)(v.getTag());
				applyCurrent(v);
			}
		};
		
		
		

		

		/**
		 * The engine makes its selected line type current, so currentRow is made the only selected
		 * row just for that call. applySelectedRows then restores the user's previous selection
		 * from the returned list.
		 */
		public void applyCurrent(View parentView) {      
      	
	    	ArrayList<Integer> oldRows = selectRowAndList(currentRow, false);
	    	
	    	int retcode = NativeLibGcd6cden.GcadEng_CtrlDialogSetCurrentLtype(cadEngine, ctrlDialog);	    	
			

			// apply selections
			
			applySelectedRows(oldRows);
			
			// On success only currentRow keeps the current flag.
			if (retcode==0) {							
				for (int i=0; i<entries.size(); i++) {
					entries.get(i).current = (i==currentRow);
				}
				
				// refresh view
				adapter.notifyDataSetChanged();
			} else {
				// Without a view (the load-return path), failures are ignored.
				if (parentView!=null) {
					if (retcode==1) {
						retcode = R.string.Ltypes_NoSel;
					} else {
						retcode = R.string.Ltypes_CantCurrent;
					}
					showAlert( parentView, R.string.Warning, retcode );
				}				
			}		
		}
	

		/**
		 * When the clicked row was unselected, selectRow selects it, and the previously selected
		 * row is returned and cleared here. Example: with row 1 selected, clicking row 3 selects 3
		 * and clears 1. When the clicked row was already selected, the engine call is repeated for
		 * its handle and the row is then marked unselected.
		 */
		public void refreshSelection() {
			int oldRowSno = -1;

			// gestisce selezione
	    	LtypeEntry entry = entries.get(selectedRow); 
	    	boolean oldSno = entry.selected;
						
	    	if (oldSno==true) { 
	    		oldRowSno = selectedRow;
	    	}    	
	    	
	    	if (oldSno==false) { 
	    		oldRowSno = selectRow(selectedRow); // seleziona e deseleziona riga effettivamente cambiata
	    	}
	    	
	    	// deseleziona riga corrente
	    	if (oldRowSno!=-1) { 
	    		if (oldSno==true) {
	    			NativeLibGcd6cden.GcadEng_CtrlDialogSetSelectedLtype(cadEngine, ctrlDialog, entry.handle);
	    		}
	    		entry = entries.get(oldRowSno);
		    	entry.selected=false;		    	
		    	// aggiorna entries
		    	entries.set(oldRowSno, entry);

		    	// aggiorno lista
	    		JDlgLtypes.this.adapter.notifyDataSetChanged();

	    	} 
		}


	} // class LtypeAdapter


	
	/**
	 * Handled by the adapter, which owns the reload and reselection logic.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Check which request we're responding to
		adapter.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
    	// Undoes the dialog's pending changes in the engine; no result is set, so the caller sees
    	// RESULT_CANCELED.
    	NativeLibGcd6cden.GcadEng_CtrlDialogRestore(cadEngine, ctrlDialog);
		finish();
	    return;
	}




}
