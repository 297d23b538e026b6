/*
 * Lets the user edit the ordered vertex labels of a native row object, whose handle comes from the
 * intent extra "pRiga3". onCreate loads the current labels into a single-choice ListView and fills
 * a spinner with point names from a native vertex list. The buttons change the list's
 * ArrayAdapter. Picking a spinner entry replaces the checked row, and clicking a row moves the
 * spinner to match it. OK writes the list back to the native object in list order and finishes
 * with RESULT_OK. Cancel, back and home finish with RESULT_CANCELED and do not write to it.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgPregeoRiga3Edit extends ActionBarActivity {
	protected ListView vertexList;
	protected Spinner pointSpinner;
	protected Button addButton;
	protected Button insertButton;
	protected Button deleteButton;
	protected Button upButton;
	protected Button downButton;
	protected Button okButton;
	protected Button cancelButton;
	
	/**
	 * Single choice mode checks the clicked row before this listener runs, so selectCheckedPoint
	 * reads the clicked row.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			if(position < 0)
				return;
		
			selectCheckedPoint();
		}
	};
	
	/**
	 * Returning false leaves every touch to the spinner's normal handling.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, final View currentView, final int selectedPosition, long id) {
			// replace the checked vertex with the point chosen in the spinner
			int previousPosition = vertexList.getCheckedItemPosition();
			// Also reached when selectCheckedPoint() moves the spinner, and once after the spinner
			// adapter is set; with nothing checked there is no row to replace.
			if(previousPosition < 0)
				return;
			
			String previousName = vertexList.getItemAtPosition(previousPosition).toString();
			String nextName = pointSpinner.getSelectedItem().toString();
			// if selected the new point is the same as before, do nothing
			if(previousName.compareTo(nextName) == 0)
				return;
			
			// we have to append nextName in proper position
			if(previousPosition == (vertexList.getCount()-1)) {
				((ArrayAdapter<String>)vertexList.getAdapter()).add(nextName);
			}
			else {
				((ArrayAdapter<String>)vertexList.getAdapter()).insert(nextName, previousPosition+1);
			}

			// now we remove previousName
			removeVertexAt(previousPosition);

			// finaly mark the same position as checked item and selection
			vertexList.setItemChecked(previousPosition, true);
			// Keeps the replaced row checked and scrolled into view, so a later spinner pick
			// replaces it again.
			vertexList.setSelection(previousPosition);
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	ThrottledClickListener addClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// New rows carry the placeholder label Riga3Edit_Nuovo, and OK refuses the list while
			// any row still has it.
			String name = getResources().getString(R.string.Riga3Edit_Nuovo);
			((ArrayAdapter<String>)vertexList.getAdapter()).add(name);
			// The appended row becomes checked, but the spinner is not moved to match it.
			vertexList.setItemChecked(vertexList.getAdapter().getCount()-1, true);
			updateListButtons();
		}
	};

	ThrottledClickListener insertClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int pos;
			String name = getResources().getString(R.string.Riga3Edit_Nuovo);
			// With nothing checked the placeholder is appended. Otherwise it takes the checked
			// row's index, pushing that row down, and the placeholder becomes the checked row.
			if((pos = vertexList.getCheckedItemPosition()) == ListView.INVALID_POSITION) {
				((ArrayAdapter<String>)vertexList.getAdapter()).add(name);
				pos = vertexList.getCount()-1;
			}
			else {
				((ArrayAdapter<String>)vertexList.getAdapter()).insert(name, pos);
			}
			vertexList.setItemChecked(pos, true);
			updateListButtons();
		}
	};
	
	ThrottledClickListener deleteClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int pos;
			// A checked index at or past the row count is ignored, and an unchecked list (-1)
			// falls through the next test.
			if((pos = vertexList.getCheckedItemPosition()) >= vertexList.getCount())
				return;
			
			if(pos >= 0) {
				String name = vertexList.getItemAtPosition(pos).toString();
				removeVertexAt(pos);
				// If the last row was removed, pos now equals the new count, so the previous row
				// is checked instead. For example, [A,B,C] with 2 checked becomes [A,B] with B
				// checked. If the list is now empty, pos becomes -1 and the choices are cleared.
				if(pos == vertexList.getCount())
					pos--;
				// // set selection to the element now at that position
				if(pos >= 0 && pos < vertexList.getCount()) {
					vertexList.setItemChecked(pos, true);
					vertexList.setSelection(pos);
					selectCheckedPoint();
				}
				else {
					vertexList.clearChoices();
				}
				updateListButtons();
			}
		}
	};
	
	ThrottledClickListener upClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int pos;
			// Nothing checked, or the first row checked, means there is nothing to move up.
			if((pos = vertexList.getCheckedItemPosition()) <= 0)
				return;
			String name = vertexList.getItemAtPosition(pos).toString();
			// The move is done as remove plus insert. For example, [A,B,C] with 2 checked becomes
			// [A,B], then [A,C,B], and row 1 is checked.
			removeVertexAt(pos);
			((ArrayAdapter<String>)vertexList.getAdapter()).insert(name, pos-1);
			vertexList.setItemChecked(pos-1, true);
			// // set selection to the element properly selected
			vertexList.setSelection(pos-1);
			selectCheckedPoint();
		}
	};
	
	ThrottledClickListener downClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			int pos;
			// The last row cannot move down, and neither can an unchecked list.
			if((pos = vertexList.getCheckedItemPosition()) < 0 || pos >= (vertexList.getCount()-1))
				return;
			String name = vertexList.getItemAtPosition(pos).toString();
			removeVertexAt(pos);
			((ArrayAdapter<String>)vertexList.getAdapter()).insert(name, pos+1);
			vertexList.setItemChecked(pos+1, true);
			// // set selection to the element properly selected
			vertexList.setSelection(pos+1);
			selectCheckedPoint();
		}
	};
	
	ThrottledClickListener okClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			long vHandle;
			String name;
			int vCount = vertexList.getCount();
			
			// check if the list is well formated
			if(vCount < 4) {
				(CustomToast.makeErrorToast(JDlgPregeoRiga3Edit.this, R.string.ToastMsgRiga3FormatErr, Toast.LENGTH_LONG)).show();
				return;
			}

			// All checks finish before any native call, so a rejected list leaves the native row
			// unchanged.
			for(int i=0; i<vCount; i++) {
				name = vertexList.getItemAtPosition(i).toString();
				// check if there's any item with default name into list
				if(name.compareTo(getResources().getString(R.string.Riga3Edit_Nuovo)) == 0) {
					(CustomToast.makeErrorToast(JDlgPregeoRiga3Edit.this, R.string.ToastMsgRiga3NoVrtName, Toast.LENGTH_LONG)).show();
					return;
				}
				// Each label is compared with every later one using an exact, case-sensitive
				// match, so any repeated label blocks saving.
				for(int j=i+1; j<vCount; j++) {
					if(name.compareTo(vertexList.getItemAtPosition(j).toString()) == 0) {
						(CustomToast.makeErrorToast(JDlgPregeoRiga3Edit.this, R.string.ToastMsgRiga3DupVrt, Toast.LENGTH_LONG)).show();
						return;
					}
				}
			}

			// delete previous data from rig3
			NativeLibGmw3dtct.Rig_DelAllVrt(rigaHandle);
			// The native vertices are cleared and the row type set to '3' before the labels are
			// written back.
			NativeLibGmw3dtct.Rig_SetTipoRiga(rigaHandle, '3');
			
			// write list data
			for(int i=0; i<vCount; i++) {
				name = vertexList.getItemAtPosition(i).toString();
				// One new native vertex is created, labelled and appended per list row, so the
				// native order follows the list order.
				vHandle = NativeLibGmw3dtct.CtsVrt_New();
				NativeLibGmw3dtct.CtsVrt_SetLbl(vHandle, name);
				NativeLibGmw3dtct.Rig_AddVrt(rigaHandle, vHandle);
			}
			
			setResult(RESULT_OK);
			finish();
		}
	};
	
	ThrottledClickListener cancelClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};	
	
	
	// ///////////////////////////////////////////////////////////////////7
	// // internal variables
	protected long rigaHandle = 0;
	/**
	 * Holds the spinner's point names and is set only by fillPointSpinner.
	 */
	protected ArrayAdapter<String> spinnerAdapter = null;

	
	
	// ///////////////////////////////////////////////////////////////////////
	// // override of Activity functions
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lpg_activity_mercurio_riga3_edit);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		vertexList = (ListView)findViewById(R.id.riga3edit_listVert);
		pointSpinner = (Spinner)findViewById(R.id.riga3edit_cmbPoint);
		addButton = (Button)findViewById(R.id.riga3edit_btnAdd);
		insertButton = (Button)findViewById(R.id.riga3edit_btnIns);
		deleteButton = (Button)findViewById(R.id.riga3edit_btnDel);
		upButton = (Button)findViewById(R.id.riga3edit_btnUp);
		downButton = (Button)findViewById(R.id.riga3edit_btnDown);
		okButton = (Button)findViewById(R.id.riga3edit_btnOk);
		cancelButton = (Button)findViewById(R.id.riga3edit_btnCanc);
		
		vertexList.setOnItemClickListener(itemClickListener);
		pointSpinner.setOnTouchListener(touchListener);
		pointSpinner.setOnItemSelectedListener(itemSelectedListener);
		addButton.setOnClickListener(addClickListener);
		insertButton.setOnClickListener(insertClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		upButton.setOnClickListener(upClickListener);
		downButton.setOnClickListener(downClickListener);
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		// Every handler works through getCheckedItemPosition, which relies on this single-choice
		// mode.
		vertexList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Falls back to 0 when the extra is absent, and that value is still passed to the native
		// calls below.
		rigaHandle = this.getIntent().getLongExtra("pRiga3", 0);

		ArrayAdapter<String> adapter = new ArrayAdapter<String> (JDlgPregeoRiga3Edit.this, android.R.layout.simple_list_item_activated_1);
		// The native vertex count is read again on each loop pass, and labels are added in native
		// index order.
		for(int i=0; i<NativeLibGmw3dtct.Rig_GetVrtArSize(rigaHandle); i++) {
			adapter.add(NativeLibGmw3dtct.CtsVrt_GetLbl(NativeLibGmw3dtct.Rig_GetVrtAt(rigaHandle, i)));
		}
		vertexList.setAdapter(adapter);
		
		fillPointSpinner();
		updateListButtons();
	}

	protected void fillPointSpinner() {
		// A native vertex list is created and given three global handles from NativeLibGmw8flce.
		// The string array it then returns becomes the spinner's items.
		long listaVertici = NativeLibGmw5stct.ListaVerticiPregeo_New();
		NativeLibGmw5stct.ListaVerticiPregeo_SetVars(listaVertici, NativeLibGmw8flce.GetLibGps(), NativeLibGmw8flce.GetLibCmp(), NativeLibGmw8flce.GetCCts());
		String[] listaPtWgs = NativeLibGmw5stct.ListaVerticiPregeo_GetLista3(listaVertici);
		// link Spinner pointSpinner to listaVertici through adapter 
		spinnerAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, listaPtWgs);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointSpinner.setAdapter(spinnerAdapter);
	}

	/**
	 * Only up, delete and down depend on there being rows, and add and insert stay enabled. Up,
	 * down and spinner replacement keep the row count, so they do not call this method.
	 */
	protected void updateListButtons() {
		boolean hasRows;
		if(vertexList.getAdapter() != null) {
			hasRows = vertexList.getAdapter().getCount() > 0;
			upButton.setEnabled(hasRows);
			deleteButton.setEnabled(hasRows);
			downButton.setEnabled(hasRows);
		}
		else {
			upButton.setEnabled(false);
			deleteButton.setEnabled(false);
			downButton.setEnabled(false);
		}
	}
	
	/**
	 * Callers here call this only with a row checked. Moving the spinner fires
	 * itemSelectedListener, which finds the names equal and returns, so the two never loop. If no
	 * spinner item matches, the spinner stays where it is.
	 */
	protected void selectCheckedPoint() {
		// select in the spinner the point matching the checked vertex
		int selectedPosition = vertexList.getCheckedItemPosition();
		String selectedName = vertexList.getItemAtPosition(selectedPosition).toString();
		for(int i=0; i<pointSpinner.getCount(); i++) {
			if(selectedName.compareTo(pointSpinner.getItemAtPosition(i).toString()) == 0) {
				pointSpinner.setSelection(i);
				break;
			}
		}
	}
	
	/**
	 * Rows are rebuilt from every index except pos, so the exact row goes even when labels repeat,
	 * as with several placeholder rows.
	 */
	private void removeVertexAt(int pos) {
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)vertexList.getAdapter();
		ArrayList<String> rest = new ArrayList<String>();
		for(int i=0; i<adapter.getCount(); i++) {
			if(i != pos)
				rest.add(adapter.getItem(i));
		}
		// Clearing and re-adding notifies the ListView of the new contents. Callers set the
		// checked row again afterwards.
		adapter.clear();
		for(String s : rest)
			adapter.add(s);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the default state is saved, and the edited list is not put in the bundle here.
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back leaves the screen like Cancel and does not write to the native row.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button also cancels, the same as Back.
		case android.R.id.home: {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
