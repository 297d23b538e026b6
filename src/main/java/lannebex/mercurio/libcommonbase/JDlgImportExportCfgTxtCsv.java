/*
 * Activity that configures a text or CSV import or export, saves the choices to the ini file, and
 * then runs the matching native import or export routine. onCreate reads the mode, file type code
 * and file path from the launching intent or from saved state, and one of the two setup methods
 * builds the target spinner, the sub-target list (export only) and an options fragment. The
 * options fragment lives in a single container, and currentFragment always points at the one
 * shown. The confirm listener casts currentFragment using the same file type, mode and target
 * tests that chose it. On success it calls saveConfigToIni before the native call and returns
 * RESULT_OK; back and home return RESULT_CANCELED.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

public class JDlgImportExportCfgTxtCsv extends ActionBarActivity {
	/**
	 * Fragment now in the impexpcfg_fragOpz container, replaced by showOptionsFragment or
	 * showGpsFragment; confirmClickListener casts it to a concrete type, so it must match the
	 * layout choices made for the current file type, mode and target.
	 */
	private Fragment currentFragment;
	
	private TextView mainLabel;
	private TextView subLabel;
	private Spinner targetSpinner;
	private Spinner subTargetSpinner;
	private RadioButton delimRadio;
	private RadioButton fixLengthRadio;
	private RadioGroup divisionGroup;
	private Button confirmButton;

	//Import mode (true) or export mode (false)
	private boolean importMode = false;
	//Type of file to import/export
	private JDlgImportExport.FileType fileType = JDlgImportExport.FileType.eFileTypeMM2;
	//Import/Export file path
	private String filePath = "";
	//Target for which the sub-target list was last built
	private int populatedTarget = -1;
	
	
	/**
	 * Only export mode has a sub-target list, so only export mode rebuilds it when the target
	 * changes.
	 */
	AdapterView.OnItemSelectedListener targetSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, final View view, int pos, long id) {
        	if(!importMode){
        		// When the spinner reports the target the list was already built for, such as the
        		// callback that follows setupExportView, the current sub-target position is kept
        		// so a restored selection survives; a different target restarts at position 0.
        		populateSubTarget(pos == populatedTarget ? subTargetSpinner.getSelectedItemPosition() : 0);
        	}
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    RadioGroup.OnCheckedChangeListener divisionChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any change of the division radios rebuilds the options fragment, so earlier fragment
			// state is discarded.
			showOptionsFragment(checkedId == fixLengthRadio.getId());
		}
    };

	/**
	 * Runs validation, the save to ini, then the native import or export, and closes the activity
	 * only when the native step succeeds; each early return leaves the dialog open after a toast.
	 */
	ThrottledClickListener confirmClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			boolean isOK = false;
			int targetIndex = targetSpinner.getSelectedItemPosition();

			// Check if all options are valid
			if (fileType == JDlgImportExport.FileType.eFileTypeCSV) {
				// The CSV test comes first because CSV always shows a DelimiterFragment, even for
				// export target 3, where the GPS fragment is only used with TXT files.
				isOK = ((DelimiterFragment) currentFragment).canGoBack();
			} else if (!importMode && targetIndex == 3) {
				isOK = ((GpsExportSettingsFragment) currentFragment).canGoBack();
			} else if (divisionGroup.getCheckedRadioButtonId() == fixLengthRadio.getId()) {
				isOK = ((FixedLengthConfigFragment) currentFragment).canGoBack();
			} else {
				isOK = ((DelimiterFragment) currentFragment).canGoBack();
			}
			if (!isOK)
				return;

			// isOK is reused: from here it means the native operation succeeded rather than the
			// options being valid.
			isOK = false;
			if (importMode) {
				if (targetIndex == 2) {
					// For import target 2, the last job reported by LibCmp_GetJobAt must exist and
					// hold at least one station, or the import is refused.
					long pLibCmp = NativeLibGmw8flce.GetLibCmp();

					long pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(pLibCmp,
							NativeLibGmw3dtlc.LibCmp_GetJobArSize(pLibCmp) - 1);

					if (pJob == 0
							|| NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(
									pLibCmp, pJob) == 0) {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgNoImpStaFound,
										Toast.LENGTH_LONG).show();
						return;
					}
				}

				// For import target 3, at least one group must exist in the library returned by
				// GetLibGps.
				if (targetIndex == 3
						&& NativeLibGmw3dtgp.LibGps_GetGrpArSize(NativeLibGmw8flce
								.GetLibGps()) == 0) {
					CustomToast.makeErrorToast(
									JDlgImportExportCfgTxtCsv.this,
									R.string.ToastMsg_MsgNoImpGrpFound,
									Toast.LENGTH_LONG).show();
					return;
				}

				// Save the current target and options to configuration file
				saveConfigToIni();

				// Native import return codes 0 and 1 both count as success; 1 also shows the
				// "imported but modified" toast, and any other value shows the failure toast.
				long lRet = 0;
				if (fileType == JDlgImportExport.FileType.eFileTypeCSV) {
					lRet = NativeLibGmw9obbp.FImportCSVFile();
					if (lRet == 0 || lRet == 1) {
						isOK = true;
						if (lRet == 1) {
							CustomToast
									.makeErrorToast(
											JDlgImportExportCfgTxtCsv.this,
											R.string.ToastMsg_MsgImportOKButModified,
											Toast.LENGTH_LONG)
									.show();
						}
					} else {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgImportCSVFailed,
										Toast.LENGTH_LONG).show();
					}
				} else {
					lRet = NativeLibGmw9obbp.FImportTXTFile();
					if (lRet == 0 || lRet == 1) {
						isOK = true;
						if (lRet == 1) {
							CustomToast
									.makeErrorToast(
											JDlgImportExportCfgTxtCsv.this,
											R.string.ToastMsg_MsgImportOKButModified,
											Toast.LENGTH_LONG)
									.show();
						}
					} else {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgImportTXTFailed,
										Toast.LENGTH_LONG).show();
					}
				}
			} else { // Export mode
				// An empty sub-target list blocks export for targets 0, 2 and 3; target 1 has no
				// sub-target list and passes through.
				if (subTargetSpinner.getCount() == 0) {
					if (targetIndex == 0 || targetIndex == 3) {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgNoExpGrpFound,
										Toast.LENGTH_LONG).show();
						return;
					} else if (targetIndex == 2) {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgNoExpStaFound,
										Toast.LENGTH_LONG).show();
						return;
					}
				}

				// Position 1 is the separator row that populateSubTarget inserts after "all data",
				// so it is not a valid choice; a null selection is refused as well.
				if (subTargetSpinner.getSelectedItem() == null 
						|| subTargetSpinner.getSelectedItemPosition() == 1) {
					if (targetIndex == 0 || targetIndex == 3) {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgNoValidExpGrpSel,
										Toast.LENGTH_LONG).show();
						return;
					} else if (targetIndex == 2) {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgNoValidExpStaSel,
										Toast.LENGTH_LONG).show();
						return;
					}
				}

				// Save the current target and options to configuration file
				saveConfigToIni();

				boolean bRet = false;
				if (fileType == JDlgImportExport.FileType.eFileTypeCSV) {
					bRet = NativeLibGmw9obbp.FExportCSVFile();
					if (bRet) {
						isOK = true;
					} else {
						CustomToast.makeErrorToast(
										JDlgImportExportCfgTxtCsv.this,
										R.string.ToastMsg_MsgExportCSVFailed,
										Toast.LENGTH_LONG).show();
					}
				} else {
					// In TXT mode, target 3 is exported through FExportGpsFile with the file path
					// passed explicitly; other targets use FExportTXTFile.
					if (targetIndex == 3) {
						bRet = NativeLibGmw9obbp.FExportGpsFile(filePath);
						if (bRet) {
							isOK = true;
						} else {
							CustomToast.makeErrorToast(
											JDlgImportExportCfgTxtCsv.this,
											R.string.ToastMsg_MsgExportGPSFailed,
											Toast.LENGTH_LONG).show();
						}
					} else {
						bRet = NativeLibGmw9obbp.FExportTXTFile();
						if (bRet) {
							isOK = true;
						} else {
							CustomToast.makeErrorToast(
											JDlgImportExportCfgTxtCsv.this,
											R.string.ToastMsg_MsgExportTXTFailed,
											Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			if (isOK) {
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_importexport_cfgtxtcsv);
        
        // Cleared so populateSubTarget does not treat a leftover fragment as the GPS fragment
        // before the first one is created.
        currentFragment = null;

        int cfgFileType;
        // On a fresh start only the target comes from the ini file; division type and sub-target
        // start at 0.
        int targetSelection = 0;
        int exportTargetSelection = 0;
        int divisionSelection = 0;
        int subTargetSelection = 0;

        // Retrieve various views from layout
        mainLabel = (TextView) findViewById(R.id.impexpcfg_lblImpExp);
        subLabel = (TextView) findViewById(R.id.impexpcfg_lblSubTarget);
        targetSpinner = (Spinner) findViewById(R.id.impexpcfg_spnTarget);
        subTargetSpinner = (Spinner) findViewById(R.id.impexpcfg_spnSubTarget);
        divisionGroup = (RadioGroup) findViewById(R.id.impexpcfg_radgrpDivision);
        delimRadio = (RadioButton) findViewById(R.id.impexpcfg_radDelim);
        fixLengthRadio = (RadioButton) findViewById(R.id.impexpcfg_radFixLen);
        confirmButton = (Button) findViewById(R.id.impexpcfg_btnConfirm);

        // Set listeners
        targetSpinner.setOnItemSelectedListener(targetSelectionListener);
        divisionGroup.setOnCheckedChangeListener(divisionChangeListener);
        confirmButton.setOnClickListener(confirmClickListener);

		// If first creation (i.e. not a restore) retrieve data from intent
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			// Missing extras default to file type code 0, import mode and a null path.
			cfgFileType = intent.getIntExtra("CfgFileType", 0);
			importMode = intent.getBooleanExtra("CfgImportMode", true);
			filePath = intent.getStringExtra("CfgFilePath");
			
			// Retrieve saved target selection from configuration
			if (importMode) {
				// Reads the same section and Type key that saveConfigToIni writes, so the
				// last-used target is preselected.
				targetSelection = NativeLibGdk1io.GetIntValueFromIni(
						"Importazione", "Type", 0);
			} else {
				exportTargetSelection = NativeLibGdk1io.GetIntValueFromIni(
						"Esportazione", "Type", 0);
			}

			fileType = JDlgImportExport.FileType.fromCode(cfgFileType);

		} else {
			// Restore UI from instance state
			importMode = savedInstanceState.getBoolean("bCfgImportMode");
			filePath = savedInstanceState.getString("sFilePath");
			cfgFileType = savedInstanceState.getInt("nCfgFileType");
			// These keys mirror onSaveInstanceState; unused ones hold -1, e.g. nExportSubFrom is
			// -1 when export target 1 was active.
			divisionSelection = savedInstanceState.getInt("nRadSepType");
			targetSelection = savedInstanceState.getInt("nImportIn");
			exportTargetSelection = savedInstanceState.getInt("nExportFrom");
			subTargetSelection = savedInstanceState.getInt("nExportSubFrom");

			fileType = JDlgImportExport.FileType.fromCode(cfgFileType);
		}

        // Initialize views depending if we are in export or import mode
        if (importMode) {
        	// Import mode ignores the sub-target selection because no sub-target list is shown.
        	setupImportView(divisionSelection, targetSelection);
        } else {
        	setupExportView(divisionSelection, exportTargetSelection, subTargetSelection);
        }
    }

    /**
     * Set up the view for import mode
     */
    private void setupImportView( int divisionSelection, int targetSelection )
    {
    	mainLabel.setVisibility(View.VISIBLE);
    	mainLabel.setText(R.string.ImpExpCfg_lblImport);

    	subLabel.setVisibility(View.GONE);

    	targetSpinner.setVisibility(View.VISIBLE);
    	// This happens without populateSubTarget because the target listener does nothing in
    	// import mode.
    	targetSpinner.setSelection(targetSelection);

    	subTargetSpinner.setVisibility(View.GONE);

    	confirmButton.setVisibility(View.VISIBLE);
    	confirmButton.setText(R.string.ImpExpCfg_btnImport);

    	// CSV import hides the division choice and always uses a DelimiterFragment; TXT uses
    	// divisionSelection, where 1 means fixed length.
    	if (fileType == JDlgImportExport.FileType.eFileTypeCSV) {
    		divisionGroup.setVisibility(View.GONE);
    		showOptionsFragment(false);
    	} else {
    		divisionGroup.setVisibility(View.VISIBLE);
    		// Checking a radio fires divisionChangeListener, which also creates a fragment; the
    		// explicit showOptionsFragment call below then replaces it with the same kind.
    		delimRadio.setChecked(divisionSelection == 0 ? true : false);
    		fixLengthRadio.setChecked(divisionSelection == 1 ? true : false);
    		showOptionsFragment(divisionSelection == 1 ? true : false);
    	}
    }
    
    /**
     * Set up the view for export mode
     */
    private void setupExportView( int divisionSelection, int targetSelection, int subTargetSelection )
    {
    	mainLabel.setVisibility(View.VISIBLE);
    	mainLabel.setText(R.string.ImpExpCfg_lblExport);

    	subLabel.setVisibility(View.GONE);

    	targetSpinner.setVisibility(View.VISIBLE);
    	targetSpinner.setSelection(targetSelection);
    	// The sub-target list is built right after the target is set, so the sub-target selection
    	// is applied to the list for that target.
    	populateSubTarget(subTargetSelection);

    	confirmButton.setVisibility(View.VISIBLE);
    	confirmButton.setText(R.string.ImpExpCfg_btnExport);

    	if (fileType == JDlgImportExport.FileType.eFileTypeCSV) {
    		divisionGroup.setVisibility(View.GONE);
    		delimRadio.setVisibility(View.GONE);
    		fixLengthRadio.setVisibility(View.GONE);

    		showOptionsFragment(false);
    	} else {
    		divisionGroup.setVisibility(View.VISIBLE);
    		delimRadio.setChecked(divisionSelection == 0 ? true : false);
    		fixLengthRadio.setChecked(divisionSelection == 1 ? true : false);

    		showOptionsFragment(divisionSelection == 1 ? true : false);
    	}
    }
    
    /**
     * Creates a fresh fragment each time, so any options entered in the previous fragment are lost
     * on a switch.
     */
    private void showOptionsFragment( boolean fixedLength ) 
    {
    	// Retrieve fragment manager and commit
        FragmentManager sFM = getFragmentManager();
        FragmentTransaction sFT = sFM.beginTransaction();
        sFT.disallowAddToBackStack();

        // Split logic accordingly
        if(fixedLength) {
        	currentFragment = new FixedLengthConfigFragment();
        } else {
	    	currentFragment = new DelimiterFragment();
        	((DelimiterFragment)currentFragment).setModes(importMode, (fileType == JDlgImportExport.FileType.eFileTypeCSV));
        }

        sFT.replace(R.id.impexpcfg_fragOpz, currentFragment);
        sFT.setTransition(FragmentTransaction.TRANSIT_NONE);
        sFT.commit();

        // Force the spawning fragment to be immediately created for use
        sFM.executePendingTransactions();
    }
	
    /**
     * Used only for TXT export to target 3; the division group is hidden by the caller.
     */
    private void showGpsFragment() 
    {
    	// Retrieve fragment manager and commit
        FragmentManager sFM = getFragmentManager();
        FragmentTransaction sFT = sFM.beginTransaction();
        sFT.disallowAddToBackStack();

    	currentFragment = new GpsExportSettingsFragment();

        sFT.replace(R.id.impexpcfg_fragOpz, currentFragment);
        sFT.setTransition(FragmentTransaction.TRANSIT_NONE);
        sFT.commit();

        // Force the spawning fragment to be immediately created for use
        sFM.executePendingTransactions();
    }

    private void populateSubTarget( int selectionIndex ) 
	{
		int i, jDlg = targetSpinner.getSelectedItemPosition();
		// Remembered so the target listener can tell a repeat callback for this target from a real
		// change.
		populatedTarget = jDlg;
		
		// The GPS settings fragment applies only to TXT export of target 3; CSV export of target 3
		// keeps the delimiter fragment.
		if ((jDlg == 3) && !importMode && (fileType == JDlgImportExport.FileType.eFileTypeTXT)) {
			divisionGroup.setVisibility(View.GONE);
			showGpsFragment();
		} else {
			divisionGroup.setVisibility(View.VISIBLE);
			// Leaving target 3 swaps the GPS fragment back to the options fragment that matches
			// the checked radio; other fragments are left as they are.
			if( (currentFragment != null) && 
				(currentFragment.getClass() == GpsExportSettingsFragment.class) ) {
				boolean fixedLength = (divisionGroup.getCheckedRadioButtonId() == fixLengthRadio.getId());
				showOptionsFragment(fixedLength);
			}
		}

		// Target 1 has no sub-target list; the spinner is hidden and its previous adapter is not
		// replaced.
		if (jDlg == 1) {
			subLabel.setVisibility(View.GONE);
			subTargetSpinner.setVisibility(View.GONE);
		} else {
			subLabel.setVisibility(View.VISIBLE);
			subTargetSpinner.setVisibility(View.VISIBLE);
			
			ArrayList<String> sSpinnerAdapter = new ArrayList<String>();
			String sTstLbl;

			// Each list is laid out as "all data", a separator, and then one name per item, and
			// the first two rows are added only when there is at least one item. For example, 3
			// groups give 5 rows, and row 4 is group index 2; saveConfigToIni relies on this
			// offset of 2.
			switch (jDlg) {
			case 0:
				subLabel.setText(R.string.ImpExpCfg_lblSubGrp);

				long pLibPnt = NativeLibGmw8flce.GetLibPnt();
				int iPntGrps = NativeLibGmw3dtpn.LibPnt_GetNoGrps(pLibPnt);

				if (iPntGrps > 0) {
					sTstLbl = getResources().getString(
							R.string.ImpExpCfg_allData);
					sSpinnerAdapter.add(sTstLbl);
					sTstLbl = getResources().getString(
							R.string.ImpExpCfg_separator);
					sSpinnerAdapter.add(sTstLbl);
				}
				for (i = 0; i < iPntGrps; i++) {
					long pGrpPnt = NativeLibGmw3dtpn.LibPnt_GetGrpAt(pLibPnt, i);
					sTstLbl = NativeLibGmw3dtpn.GrpPnt_GetNome(pGrpPnt);
					sSpinnerAdapter.add(sTstLbl);
				}

				break;
			case 2:
				subLabel.setText(R.string.ImpExpCfg_lblSubSta);

				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				int iJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(pLibCmp);
				int n = 0;
				long pJob, pSta;

				// The first pass only totals the stations across all jobs to decide whether the
				// header rows are added.
				for (int j = 0; j < iJobs; j++) {
					n += NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum(pLibCmp, j);
				}
				if (n > 0) {
					sTstLbl = getResources().getString(
							R.string.ImpExpCfg_allData);
					sSpinnerAdapter.add(sTstLbl);
					sTstLbl = getResources().getString(
							R.string.ImpExpCfg_separator);
					sSpinnerAdapter.add(sTstLbl);
				}
				// Stations from all jobs are flattened into one list in job order; saveConfigToIni
				// walks the same order to map a row back to a job and a station.
				for (int j = 0; j < iJobs; j++) {
					pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(pLibCmp, j);
					n = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(pLibCmp, pJob);
					for (int k = 0; k < n; k++) {
						pSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(pLibCmp, pJob,
								k);
						sTstLbl = NativeLibGmw2dtgn.Egn_GetNome(pSta);
						sSpinnerAdapter.add(sTstLbl);
					}
				}
				break;

			case 3:
				subLabel.setText(R.string.ImpExpCfg_lblSubGrp);

				long pLibGps = NativeLibGmw8flce.GetLibGps();
				int iGpsGrps = NativeLibGmw3dtgp.LibGps_GetGrpArSize(pLibGps);

				if (iGpsGrps > 0) {
					sTstLbl = getResources().getString(
							R.string.ImpExpCfg_allData);
					sSpinnerAdapter.add(sTstLbl);
					sTstLbl = getResources().getString(
							R.string.ImpExpCfg_separator);
					sSpinnerAdapter.add(sTstLbl);
				}
				for (int j = 0; j < iGpsGrps; j++) {
					long pGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps, j);
					sTstLbl = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(pGrpGps);
					sSpinnerAdapter.add(sTstLbl);
				}
				break;
			}

			ArrayAdapter<String> subTargetSpinnerArrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,
					sSpinnerAdapter);
			subTargetSpinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			subTargetSpinner.setAdapter(subTargetSpinnerArrayAdapter);
			
			// A negative index, such as the -1 saved for target 1, becomes 0. The selection is
			// applied only when the list has more rows than the index, so an empty list gets no
			// setSelection call.
			int subTargetSelection = 0;
			if( selectionIndex >= 0 ) {
				subTargetSelection = selectionIndex;
			}
			if( sSpinnerAdapter.size() > selectionIndex ) {
				subTargetSpinner.setSelection(subTargetSelection);
			}
		}
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
		// These keys are read back in onCreate; the ones that do not apply to the current mode are
		// stored as -1.
		outState.putBoolean("bCfgImportMode", importMode);
		outState.putInt("nCfgFileType", fileType.fileTypeCode);
		outState.putString("sFilePath", filePath);

		if (importMode) {
			outState.putInt("nImportIn", targetSpinner.getSelectedItemPosition());
			outState.putInt("nExportFrom",-1);
			outState.putInt("nExportSubFrom",-1);
		} else {
			outState.putInt("nImportIn", -1);
			int nTgt = targetSpinner.getSelectedItemPosition();
			outState.putInt("nExportFrom", nTgt);
			// Target 1 has no sub-target list, so -1 is stored rather than the position of a
			// hidden spinner.
			if( nTgt != 1 ){
				outState.putInt("nExportSubFrom", subTargetSpinner.getSelectedItemPosition());
			} else { 
				outState.putInt("nExportSubFrom", -1);
			}
		}
		
		// Stored as 0 for delimited and 1 for fixed length, the codes the setup methods expect.
		outState.putInt("nRadSepType", divisionGroup.getCheckedRadioButtonId() == fixLengthRadio.getId() ? 1 : 0);

		super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        switch( keyCode )
        {
        case KeyEvent.KEYCODE_BACK:
        	// Assign abort result and pop current activity
        	setResult( Activity.RESULT_CANCELED, null );
        	// Treats back as cancel and closes the activity; the key is reported as not handled.
        	finish();

            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId())
    	{
    	case android.R.id.home:

    		// Pop back to the previous activity
    		setResult( Activity.RESULT_CANCELED, null);
    		// The action bar home button cancels just like the back key.
    		finish();

    		return(true);
    	}
    	return(super.onOptionsItemSelected(item));
    }

    /**
     * Writes the current mode's section: fixed-length flag, file path, target index, then JobSel
     * and StaGrpSel, both derived from the sub-target row. It is called from confirm just before
     * the native import or export.
     */
    public void saveConfigToIni()
    {
		long lCode, grpIndx;

		int nTgt, nGrpStgSel;
		long pLibCmp, pJob, pLibPnt, pLibGps, pGrp;
		
		String FixLengthIni = "FixLength";
		String FileNameIni = "FileName";
		String TypeIni = "Type";
		String JobSelIni = "JobSel";
		String StaGrpSelIni = "StaGrpSel";
		String Importazioni = "Importazione";
		String Esportazioni = "Esportazione";
		
		String sSection = importMode ? Importazioni : Esportazioni;
		
		boolean isFixedLen = divisionGroup.getCheckedRadioButtonId() == fixLengthRadio.getId();
		NativeLibGdk1io.WriteBoolValueInIni(sSection, FixLengthIni, isFixedLen);
		NativeLibGdk1io.WriteStringValueInIni(sSection, FileNameIni, filePath);

		nTgt = targetSpinner.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni(sSection, TypeIni, nTgt);

		// Job selection and station/group selection
		grpIndx = 999999;
		// Starting values: unless a branch below replaces them, StaGrpSel is written as 999999 and
		// JobSel as -1.
		lCode = -1;
		switch (nTgt) {
		case 0:
			pLibPnt = NativeLibGmw8flce.GetLibPnt();
			nGrpStgSel = subTargetSpinner.getSelectedItemPosition();
			// Row 0 is "all data", which keeps the starting value; row 1 is the separator and
			// writes -1; later rows map to the group at row minus 2.
			switch (nGrpStgSel) {
			case 0:
				break;
			case 1:
				grpIndx = -1;
				break;
			default:
				pGrp = NativeLibGmw3dtpn.LibPnt_GetGrpAt(pLibPnt,
						nGrpStgSel - 2);

				// The value returned by LibPnt_GetGrpAt is stored as is and then narrowed to int
				// when written.
				grpIndx = pGrp;
				break;
			}
			break;
		case 1:
			grpIndx = -1;
			break;
		case 2:
			nGrpStgSel = subTargetSpinner.getSelectedItemPosition();
			switch (nGrpStgSel) {
			case 0:
				// For row 0, JobSel is written as 999999 and StaGrpSel keeps its starting value.
				lCode = 999999;
				break;
			default:
				// Converts the row to a flat station index. For example, with jobs of 2 and 3
				// stations and row 5, the index is 3, which gives JobSel 1 and StaGrpSel 1. Row 1
				// gives -1, which never matches, so both values are written as -1.
				nGrpStgSel -= 2;
				pLibCmp = NativeLibGmw8flce.GetLibCmp();
				grpIndx = -1;
				int i = 0;
				int iJobs = NativeLibGmw3dtlc.LibCmp_GetJobArSize(pLibCmp);
				for (int j = 0; j < iJobs; j++) {
					pJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(pLibCmp, j);
					int k = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(pLibCmp,
							pJob);
					for (int h = 0; h < k; h++, i++) {
						if (i == nGrpStgSel) {
							lCode = j;
							grpIndx = h;
							break;
						}
					}
					// lCode changes from -1 only on a match, so this ends the outer loop as soon
					// as the inner loop has found the station.
					if (lCode != -1) {
						break;
					}
				}

				break;
			}
			break;
		case 3:
			pLibGps = NativeLibGmw8flce.GetLibGps();
			nGrpStgSel = subTargetSpinner.getSelectedItemPosition();
			switch (nGrpStgSel) {
			case 0:
				break;
			case 1:
				grpIndx = -1;
				break;
			default:
				// Same row minus 2 mapping as target 0, using the group list from GetLibGps.
				pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps,
						nGrpStgSel - 2);
				grpIndx = pGrp;
				break;
			}
			break;
		default:
			grpIndx = -1;
			break;
		}

		// Both values are narrowed to int before they are written.
		NativeLibGdk1io.WriteIntValueInIni(sSection, JobSelIni, (int)lCode);
		NativeLibGdk1io.WriteIntValueInIni(sSection, StaGrpSelIni, (int)grpIndx);
    }
    
}
