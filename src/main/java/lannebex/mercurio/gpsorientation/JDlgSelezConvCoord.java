/*
 * Lists the coordinate conversions held by the native GPS library and lets the user either pick
 * one or manage them. In select mode, which is the default when the "bOnlySel" extra is absent,
 * only OK and Cancel are shown, and OK returns the chosen conversion's native handle as
 * "bSelConvCo". In manage mode, Add creates a new conversion and hands it to JDlgSelezGroups
 * (request 2102), Modify opens JDlgUserCalibrationMain on the selected one (2101), Groups opens
 * JDlgGroupProjectionList (2103), and Delete removes a conversion that no group refers to. After
 * the native list changes, fillList rebuilds the rows from the library and updateButtons enables
 * buttons from the adapter's selection.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ActiveProjectsAdapter;
import lannebex.mercurio.basesupport.ProjectionChangeListener;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgSelezConvCoord extends ActionBarActivity implements ProjectionChangeListener {
	/**
	 * Static, so one value is shared by every instance, and each constructor resets it to -1 (no
	 * selection); the delete listener stores the index here so the confirmation dialog deletes the
	 * row chosen when Delete was tapped.
	 */
	static int selectedIndex;

	public JDlgSelezConvCoord() {
		selectedIndex = -1;
	}

	protected ListView convCoordList;
	protected Button btnDelete, btnAdd, btnCancel, btnOk, btnModify,
			btnGroups;


	private ActiveProjectsAdapter convCoordAdapter;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgo_activity_mercurio_sel_convcoord);

		convCoordList = (ListView) findViewById(R.id.selConvCoord_listConvCoord);
		btnDelete = (Button) findViewById(R.id.selConvCoord_btnDel);
		btnAdd = (Button) findViewById(R.id.selConvCoord_btnAdd);
		btnCancel = (Button) findViewById(R.id.selConvCoord_btnCanc);
		btnOk = (Button) findViewById(R.id.selConvCoord_btnOk);
		btnModify = (Button) findViewById(R.id.selConvCoord_btnModify);
		btnGroups = (Button) findViewById(R.id.selConvCoord_btnGroups);

		// Defaults to true, so a caller that passes no extra gets the read-only picker.
		onlySelect = getIntent().getBooleanExtra(("bOnlySel"), true);
		// Handle to the native GPS library; every native call in this class takes it.
		gpsHandle = NativeLibGmw8flce.GetLibGps();
		convCoordAdapter = new ActiveProjectsAdapter(this, this, 4);

		btnDelete.setOnClickListener(deleteListener);
		btnAdd.setOnClickListener(addListener);
		btnCancel.setOnClickListener(cancelListener);
		btnOk.setOnClickListener(okListener);
		btnModify.setOnClickListener(modifyListener);
		btnGroups.setOnClickListener(groupsListener);

		if (onlySelect) {
			btnDelete.setVisibility(View.INVISIBLE);
			btnAdd.setVisibility(View.INVISIBLE);
			btnModify.setVisibility(View.INVISIBLE);
			btnGroups.setVisibility(View.INVISIBLE);
			btnOk.setText(getResources().getString(
					R.string.SelConvCoord_BtnSelect));
		} else {
			btnCancel.setVisibility(View.INVISIBLE);
		}
		// The rows are rebuilt before the buttons are refreshed, because updateButtons checks
		// the selection against the adapter's row count.
		fillList();
		updateButtons();
		
	}

	ThrottledClickListener deleteListener=new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			selectedIndex = convCoordAdapter.getSelectedIndex();
			int iNumItem0 = NativeLibGmw3dtgp
					.LibGpsListCC_GetNuArConvCo(gpsHandle);

			// The index is checked against the native count rather than the adapter's, so -1 or an
			// index past the last conversion makes Delete do nothing.
			if (((selectedIndex < 0) || (selectedIndex >= iNumItem0)))
				return;

			// The conversion handle is compared by value with each group's conversion handle to
			// detect that the conversion is in use.
			long a_convCo = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(gpsHandle,
					selectedIndex);

			// a projection still used by a group cannot be deleted
			boolean bfind = false;
			int nuobj = NativeLibGmw3dtgp.LibGps_GetGrpArSize(gpsHandle);
			for (int i = 0; i < nuobj; i++) {
				if (a_convCo == NativeLibGmw3dtgp
						.GrpGps_GetConvCoord(NativeLibGmw3dtgp.LibGps_GetGrpAt(gpsHandle, i))) {
					bfind = true;
					break;
				}

			}

			// In use: only an informational alert is shown, and nothing is deleted.
			if (bfind) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						JDlgSelezConvCoord.this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.SelConvCoord_alertNoCcEmpty);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					JDlgSelezConvCoord.this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.SelConvCoord_questionDelCc);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			// Not cancelable, so the dialog closes only through Yes or No.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.MsgResYes,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							// Deletes by the index saved when Delete was tapped, then rebuilds the
							// rows and button states because the deleted row may have been the
							// selection.
							NativeLibGmw3dtgp.LibGpsListCC_DelConvCo(gpsHandle, selectedIndex);
							fillList();
							updateButtons();
							
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.MsgResNo,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		
		}

	};

	ThrottledClickListener addListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			// Always creates a new native conversion before opening group selection.
			startGroupSelection(true);
		}
	};

	ThrottledClickListener modifyListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			modifySelected();
		}
	};
	ThrottledClickListener groupsListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			Intent assistantIntent = new Intent(JDlgSelezConvCoord.this,JDlgGroupProjectionList.class);
			// Request code 2103; onActivityResult reloads the rows only on RESULT_OK.
			startActivityForResult(assistantIntent,2103);			

		}
	};
	ThrottledClickListener cancelListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			setResult(RESULT_CANCELED);
			finish();

		}
	};
	ThrottledClickListener okListener = new ThrottledClickListener() {
		public void onThrottledClick(View v) {
			if (onlySelect) {
				int iItem = convCoordAdapter.getSelectedIndex();
				int iLength = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(gpsHandle);

				// With nothing selected or an out-of-range selection, the activity stays open.
				if (((iItem < 0) || (iItem >= iLength)))
					return;
				
				long bSelConvCo = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(gpsHandle, iItem);

				// SI TORNA ALLA FINESTRA CHIAMANTE
				Intent result = new Intent();
				// The caller receives the conversion's native handle, not its list index.
				result.putExtra("bSelConvCo", bSelConvCo);
				setResult(RESULT_OK, result);
			} else {
				// In manage mode the changes are already applied to the native library, so no data
				// is returned.
				setResult(RESULT_OK);
			}
			finish();

		}
	};
	boolean onlySelect = true;
	long gpsHandle = 0;

	/**
	 * Rebuilds the adapter from the native list with one row per conversion, then reattaches it to
	 * the ListView. The group column joins, with newlines, the names of every group whose
	 * conversion handle equals this one: if groups A and C use it the text is "A\nC", and if none
	 * do it is empty. The accuracy column is always passed as empty.
	 */
	public void fillList() {
		convCoordAdapter.clearItems();
		int iLength = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(gpsHandle);
		for(int i=0;i<iLength;i++){
			long a_convCoord	=	NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(gpsHandle,i);
			String szName 		= 	NativeLibGc2cogr.ConvCoord_GetNameConvCoord(a_convCoord);
			int numObj			=	NativeLibGmw3dtgp.LibGps_GetGrpArSize(gpsHandle);
			String szNameGrp = "";
			for(int j=0;j<numObj;j++){
				long a_gps_group = NativeLibGmw3dtgp.LibGps_GetGrpAt(gpsHandle, j);
				if(a_convCoord == NativeLibGmw3dtgp.GrpGps_GetConvCoord(a_gps_group)){
					String szTemp	=	NativeLibGmw3dtgp.GrpGps_GetNomeGrp(a_gps_group);
					// The separator goes only between names, so the text never starts with a
					// newline.
					if(szNameGrp.length()>0)
						 szNameGrp += "\n";
					szNameGrp += szTemp;
				}
			}
			
			String szPrjoez 	=	NativeLibGc2cogr.ConvCoord_GetProiezOrName(a_convCoord);
			String szPrjoezVert =	NativeLibGc2cogr.ConvCoord_GetProiezVrName(a_convCoord);
			String szAccuracy	= 	"";
			
			convCoordAdapter.addItem(szName, szNameGrp, szPrjoez, szPrjoezVert, szAccuracy);
		}

		convCoordList.setAdapter(convCoordAdapter);

	}

	/**
	 * Enabled only for a selection inside the adapter's rows. A selection of -1 disables OK in
	 * select mode, or Delete and Modify in manage mode.
	 */
	void updateButtons() {
		int selectedConvCoord	= convCoordAdapter.getSelectedIndex();
		boolean  enabled = false;
		
		if(selectedConvCoord>=0 && selectedConvCoord<convCoordAdapter.getCount()){
			enabled = true;
		}
		
		if(onlySelect){
			btnOk.setEnabled(enabled);
		} else {
			btnDelete.setEnabled(enabled);
			btnModify.setEnabled(enabled);
		}
		
	}
	
	/**
	 * Handle of the conversion created by startGroupSelection; onActivityResult uses it to remove
	 * that conversion when group selection is not confirmed, and then resets it to 0.
	 */
	long usedConvCoord = 0;
	@Override
	public void onSelectionChanged(int projIndex) {
		updateButtons();
	}
	
	/**
	 * With createNew, the native library appends a conversion and the handle at the returned index
	 * is kept in usedConvCoord; without it, whatever usedConvCoord already holds is passed to
	 * JDlgSelezGroups.
	 */
	public void startGroupSelection(boolean createNew){
		
		if(createNew){
			int iIndCC = NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(gpsHandle);
			usedConvCoord = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(gpsHandle, iIndCC);
		}
		
		Intent assistantIntent = new Intent(JDlgSelezConvCoord.this, JDlgSelezGroups.class);
		assistantIntent.putExtra("pConvCoordUsed", usedConvCoord);
		startActivityForResult(assistantIntent,2102);
		
	}
	
	public void modifySelected() {
				openCalibration();		
	}
	
	/**
	 * Re-reads the adapter selection and bounds it by the native count; an invalid selection opens
	 * nothing.
	 */
	public void openCalibration() {
		
		int selectedConvCoord	= convCoordAdapter.getSelectedIndex();
		int iLength = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(gpsHandle);
		
		if((selectedConvCoord>=0 && selectedConvCoord<iLength) ){
			long pConvCoordUsed = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(gpsHandle, selectedConvCoord);
			Intent assistantIntent = new Intent(JDlgSelezConvCoord.this,
					JDlgUserCalibrationMain.class);
			assistantIntent.putExtra("pConvCoordUsed", pConvCoordUsed);
			startActivityForResult(assistantIntent, 2101);
		}
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2102) {
			// a newly added projection is removed again if the group selection was cancelled
			if(resultCode != RESULT_OK){
				// One-element array that receives the index found by the native lookup; the
				// deletion happens only when the lookup returns true.
				int[] iIndArrConvCo = new int[1];
				if(NativeLibGmw3dtgp.LibGpsListCC_GetIndiciDiConvCo(gpsHandle,usedConvCoord,iIndArrConvCo)){
					NativeLibGmw3dtgp.LibGpsListCC_DelConvCo(gpsHandle,iIndArrConvCo[0]);
					usedConvCoord = 0;
				}
			}
			// Rows are rebuilt for every result, so the list either shows the kept conversion or
			// no longer shows the removed one.
			fillList();
			updateButtons();
		}
		else 
			if (requestCode == 2101) {
				if (resultCode == RESULT_OK) {
					fillList();
					updateButtons();
				}
			} else
				if(requestCode == 2103){
					// Only the rows are rebuilt here; button states are left as they were.
					if(resultCode==RESULT_OK){
					fillList();
					}
			
				}

		super.onActivityResult(requestCode, resultCode, data);
	}




}
