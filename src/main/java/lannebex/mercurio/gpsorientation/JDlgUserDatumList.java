package lannebex.mercurio.gpsorientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

import java.util.ArrayList;

/**
 * Lists the user datums with single-choice checkboxes; New and Edit open JDlgUserDatumParams as
 * request 100.
 */
public class JDlgUserDatumList extends ActionBarActivity {
	/**
	 * Scratch datum filled by the New dialog; it is replaced after each add and released on exit.
	 */
	protected long datumData;
	/**
	 * Nonzero only while an edit is pending; onActivityResult uses 0 to tell an add from an edit.
	 */
	protected long datumHandle;
	protected String datumName;
	
	protected ListView listView;
	protected Button btnNew, btnEdit, btnDelete, btnExit;
	
	private RowAdapter adapter;
	
	ThrottledClickListener clickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int i,
				editIdx,
				newIdx,
				delIdx,
				exitIdx;
            Intent next;
			
			i = v.getId();
			
			// Each flag is 1 only for the button that was clicked.
			editIdx = (i == R.id.userdatum_btnEdit) ? 1 : 0;
			delIdx = (i == R.id.userdatum_btnDel) ? 1 : 0;
			exitIdx = (i == R.id.userdatum_btnExit) ? 1 : 0;
			newIdx = (i == R.id.userdatum_btnNew) ? 1 : 0;
			
			if (newIdx != 0) {
                next = new Intent(JDlgUserDatumList.this, JDlgUserDatumParams.class);
                next.putExtra("pDatumData", datumData);
                next.putExtra("bAdd", true);
				startActivityForResult(next, 100);
			} else if (editIdx != 0) {
				datumName = adapter.getSelectedName();
                // With no row selected, Edit does nothing.
                if (datumName.isEmpty()) {
                    return;
                }
				datumHandle = NativeLibGc2cogr.TpsProjM_FindDatum(datumName, true, false);
				
                next = new Intent(JDlgUserDatumList.this, JDlgUserDatumParams.class);
                next.putExtra("pDatumData", datumHandle);
                next.putExtra("bAdd", false);
				startActivityForResult(next, 100);				
			} else if (delIdx != 0) {
				datumName = adapter.getSelectedName();
				// The list is reloaded whether or not the delete succeeded.
				if (!NativeLibGc2cogr.Del_DatumData(datumName)) {// Se non é riuscito a cancellare questo datum...
                    CustomToast.makeErrorToast(
                            JDlgUserDatumList.this,
                            R.string.DelDatumError,
                            Toast.LENGTH_LONG
                    ).show();
				}
				reloadList();
			} else if (exitIdx != 0) {
				setResult(RESULT_OK);
				finish();
				// finish() does not stop this method, so the scratch datum is still released.
				NativeLibGc2cogr.DatumData_Delete(datumData);
			}						
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lgo_activity_mercurio_userdatum);
		
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
				
		// mette in contatto i componenti della UI con i loro omologhi 
		// di Android
		listView = (ListView) findViewById(R.id.userdatum_listview);
		btnNew = (Button) findViewById(R.id.userdatum_btnNew);
		btnEdit = (Button) findViewById(R.id.userdatum_btnEdit);
		btnDelete = (Button) findViewById(R.id.userdatum_btnDel);
		btnExit = (Button) findViewById(R.id.userdatum_btnExit);

		if (null == savedInstanceState) {
	    	adapter = new RowAdapter();
	    }
	    else {
	    	// On restore the rows and their selection come from the bundle, not from the library.
	    	adapter = new RowAdapter(savedInstanceState);
	    }
	       
        listView.setAdapter(adapter);
        
        btnNew.setOnClickListener(clickListener);
		btnEdit.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		// Delete is enabled from the index of the selected row.
		updateDeleteButton(getSelectedRow());
        btnExit.setOnClickListener(clickListener);
        
        // nuova tabella
        if (null == savedInstanceState) {
            datumData = NativeLibGc2cogr.DatumData_New();
            datumHandle = 0;
        } else {
            datumData = savedInstanceState.getLong("datumData");
            datumHandle = savedInstanceState.getLong("datumHandle");
            datumName = savedInstanceState.getString("datumName");
        }
	}
    
    void updateDeleteButton(int nIdx) {
    	btnDelete.setEnabled(nIdx >= 0);
    }	

    @Override
    // salvataggio dello stato
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	adapter.saveState(savedInstanceState);
    	savedInstanceState.putLong("datumData", datumData);
    	savedInstanceState.putLong("datumHandle", datumHandle);
    	savedInstanceState.putString("datumName", datumName);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	case 100:
    		if (resultCode == RESULT_OK) {
        		// No pending edit, so the result belongs to New.
        		if (datumHandle == 0) { // Sono in AGGIUNTA
        			NativeLibGc2cogr.Add_DatumData(datumData);
        			reloadList();

        			NativeLibGc2cogr.DatumData_Delete(datumData);
        			// A new scratch datum, so the next New does not reuse the one just added.
        			datumData = NativeLibGc2cogr.DatumData_New();
        		} else { // Sono in MODIFICA
        			NativeLibGc2cogr.Edit_DatumData(datumName, datumHandle);
        			reloadList();

        			NativeLibGc2cogr.DatumData_Delete(datumHandle);
        			// Reset so the next result is read as an add unless Edit sets the handle
        			// again.
        			datumHandle = 0;
        		}
    		} else if (datumHandle != 0) {
    			NativeLibGc2cogr.DatumData_Delete(datumHandle);
    			datumHandle = 0;
    		}
    		break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
		finish();
		NativeLibGc2cogr.DatumData_Delete(datumData);
    }
    
    private int getSelectedRow() {
		// indice della riga selezionata
		return (int) this.adapter.findSelectedIndex();
    }
    
    void reloadList() {
		adapter.reloadRows();
    }
    
    /**
     * Rows mirror the library's user datum names; rowClickListener keeps at most one row selected.
     */
    class RowAdapter extends BaseAdapter {
   	 public class Row {
        public String name;
        public boolean selected;

        private Row(String name, boolean selected) {
            this.name = new String(name);
            this.selected = selected;
        }
   	 }
   	 	public ArrayList<Row> rows = new ArrayList<>();
   	 
   	    /////////////// Costruttori ////////////////////////
   	 	public RowAdapter() {
   	 		// crea la lista con i datum reperiti dalla libreria
   	 		reloadRows();
   	 	}

   	    public RowAdapter(Bundle savedInstanceState) {
   	        restoreState(savedInstanceState);
   	    }

   	    /////////////// Metodi di lettura dei dati //////////////////
            /** Cerca l'indice nella lista di quale dato sia
            stato selezionato dall'utente.
             @return Indice riga selezionata per l'operazione.*/
   	    public long findSelectedIndex() {
   	        int i, nSize;
   	        nSize = rows.size();
   	        for (i = 0; i < nSize; i++) {
   	            if (rows.get(i).selected) {
   	                return i;
   	            }
   	        }
   	        // Also returns 0 when no row is selected, the same as the first row.
   	        return 0;
   	    }

        /** Gets the name of the selected row.
         @return Nome della riga selezionata, o stringa vuota. */
        public String getSelectedName() {
            int i, nSize;
            Row r;
            nSize = rows.size();
            for (i = 0; i < nSize; i++) {
                r = rows.get(i);
                if (r.selected) {
                    return r.name;
                }
            }
            // Empty string when no row is selected; callers check for it.
            return "";
        }


   	    //////////////// Metodi set/add ///////////////
            /** Clears selection for each row. */
            public void clearSelection() {
   	        int i, nSize;
   	        Row r;
   	        nSize = rows.size();
   	        for (i = 0; i < nSize; i++) {
   	            r = rows.get(i);
   	            r.selected = false;
   	            rows.set(i, r);
   	        }
   	        notifyDataSetChanged();
   	    }

        /** Adds a row to the list with the parameters.
         @param name Name of the row.
         @param selected Boolean if the row is currently selected. */
        public void addRow(String name, boolean selected) {
            rows.add(new Row(name, selected));
        }

        public int getRowCount() {
            return rows.size();
        }

        /** Saves the parameters related to the rows.
         @param savedInstanceState Reference to the Bundle of the adapter.
         */
        public void saveState(Bundle savedInstanceState) {
            int i, nSize;
            Row r;
            String[] names;
            boolean[] selected;

            nSize = getRowCount();
            names = new String[nSize];
            selected = new boolean[nSize];

            for (i = 0; i < nSize; i++) {
                r = rows.get(i);
                names[i] = r.name;
                selected[i] = r.selected;
            }

            // restoreState reads the same keys; the two arrays are index-aligned.
            savedInstanceState.putStringArray("sName", names);
            savedInstanceState.putBooleanArray("bSel", selected);

        }

        /** Reloads all rows of the adapter. */
        public void reloadRows() {
            int i, nSize;
            String[] idxType;
            // rimuove tutti i campi dall'elenco
            i = rows.size() - 1;
            while (i >= 0) {
                rows.remove(i);
                i--;
            }
            // After a reload no row is selected.
            clearRows();
            idxType = NativeLibGc2cogr.UserDatum_GetAllNames();
            nSize = idxType.length;
            for (i = 0; i < nSize; i++) {
                addRow(idxType[i], false);
            }
            notifyDataSetChanged();
        }

        /** Restores the parameters related to the row.
         @param savedInstanceState Reference to the Bundle of the adapter.
         */
        protected void restoreState(Bundle savedInstanceState) {
            int i, nSize;
            String[] names;
            boolean[] idxSel;

            // Expects both arrays to be present and of equal length, as written by saveState.
            names = savedInstanceState.getStringArray("sName");
            idxSel = savedInstanceState.getBooleanArray("bSel");

            nSize = names.length;
            for (i = 0; i < nSize; i++) {
                addRow(names[i], idxSel[i]);
            }
            notifyDataSetChanged();
        }

   	    public void clearRows() {
   	        rows.clear();
   	    }

   	    //////////////// Implementazione metodi ereditati ///////////////
   	    @Override
   	    public int getCount() {
   	        return rows.size();
   	    }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the Row.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int idx, View v, ViewGroup viewGroup) {
            CheckBox cb;
            TextView to;

            Row r;
   	        
            if (v==null) {
                LayoutInflater vi=getLayoutInflater();
                v=vi.inflate(R.layout.lgo_userdatum_listrow, viewGroup,false);
            }

            cb = (CheckBox) v.findViewById(R.id.row_userdatum_chkSel);
            to = (TextView) v.findViewById(R.id.row_userdatum_nome);

            // sincronizzazione del componente "Checkbox" rispetto all'indice
            r = rows.get(idx);

            // Views are recycled, so the tag is reset on every bind; the click listener reads the
            // row index from it.
            cb.setTag(idx);
            cb.setChecked(r.selected);
            cb.setOnClickListener(rowClickListener);
            to.setText(r.name);
            to.setTag(idx);

            return v;
   	    }
   	    
        /** Listener per la gestione del click per la selezione della riga.
            Permette di selezionare solo la riga correntemente cliccata e di
            salvare la sua posizione all'interno della lista.
         */
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View vw) {
                // indice della riga con il checkbox selezionato
                int idx = (Integer) vw.getTag();
                boolean otherSelected = false;
                // Other rows are cleared only when one of them is selected; the clicked row is
                // then toggled, so clicking the selected row deselects it.
                for (int i = 0; !otherSelected && i< adapter.rows.size(); i++) {
                    otherSelected = (idx != i) && adapter.rows.get(i).selected;
                }
                // cancella la selezione di  tutte le altre righe
                if (otherSelected) {
                    adapter.clearSelection();
                }
                // selezione/deselezione della riga del click
                Row r = rows.get(idx);
                r.selected = !r.selected;
                // aggiornamento dell'indice del campo selezionato per la cancellazione
                updateDeleteButton(r.selected ? idx : -1);
                //salvataggio della riga con i nuovi parametri
                rows.set(idx, r);
                // comunico la variazione alla lista
                adapter.notifyDataSetChanged();
            }
        };
   	}
}
