/*
 * A two-tab screen for computing volumes between DTM projects, with a data page and a result page,
 * each hosted as a fragment. The activity owns native handles for the volume options, the
 * calculation results, a VcInfo and a 3D plane, and lends them to its fragments through
 * package-level accessors. Four buttons open sub-activities under request codes 100 to 103: new
 * DTM, plane selection, export and advanced options. onActivityResult routes each result back to
 * the fragment shown at that moment. The back key releases the native handles and closes the
 * screen.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc5uccl;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

public class JDlgDTMVol extends BaseCommActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Each tab gets an empty view of zero size, so the TabHost only supplies the indicators; the
	 * visible page is a fragment that onTabChanged swaps into dtmvol_fragLayout.
	 */
	class TabContentFactory implements TabHost.TabContentFactory
	{
		private final Context context;
		
		public TabContentFactory(Context context)
		{
			this.context = context;
		}

		@Override
		public View createTabContent(String tag)
		{
			View v = new View(this.context);
			
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	} 
	
	/**
	 * Only the tag is kept; the fragment class and bundle passed in are not stored, and tabInfos
	 * maps each tag to its entry.
	 */
	private class TabInfo
	{
		private String tag;

		TabInfo(String _tag, Class<?> _class, Bundle _args)
		{
			this.tag = _tag;
		}
	}
	
	private TabHost tabHost;
	private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
	
	/**
	 * The page on screen now: onTabChanged hides it before showing the next one, and
	 * onActivityResult casts it to the fragment type that each request code expects.
	 */
	private BaseFragment currentFragment = null;
	/**
	 * Snapshot of the active DTM project taken before JDlgDTMNew is launched, compared with the
	 * active project after request 100 returns.
	 */
	long          activeDtmPrj;
	boolean       modified;
	long          prjDiff, prjUsed;
	int           calcType;
	/**
	 * While true, onTabChanged refuses the result tab; setPlaneVisible sets it, so showing the
	 * plane button also locks the report.
	 */
	boolean       missingData = false;
	protected Button btnAdd;
	protected Button btnPlane;
	protected Button btnSave;
	protected Button btnAdvanced;
	
	ThrottledClickListener addListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			showDlgDtmNewName(view);
	    }
	};
	
	ThrottledClickListener planeListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			boolean bGpsPlane;
			
			// User mode 0 selects the GPS plane calculator and any other mode the topographic one;
			// the connection check follows the same choice.
			bGpsPlane = (BaseCommActivity.getUserMode() == 0);
			if (ensureConnected(bGpsPlane))
			{
				long hPlaneToPicc;
				
				NativeLibGmw8flce.GetCadEng();
				NativeLibGmw8flce.GetDisPtNome();
				if (bGpsPlane)
					hPlaneToPicc = NativeLibGmw5ucsa.CalcPlanePiccGps_New();
				else
					hPlaneToPicc = NativeLibGmw4uclc.CCalcPlanePiccTop_Create();
				// The new calculator's point vector is cleared before its handle goes to
				// JDlgSelPlaneMain; it comes back with request 102, where it is handed to the data
				// page or deleted.
				NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(hPlaneToPicc);
				Intent intentRet = new Intent(JDlgDTMVol.this, JDlgSelPlaneMain.class);
				intentRet.putExtra("pCalcPlaneToPicc", hPlaneToPicc);
				startActivityForResult(intentRet, 102);
			}
	    }
	};
	
	ThrottledClickListener saveListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			Intent intentRet;
			
			// Export mode of the file dialog only picks the target path; the text itself is
			// written in onActivityResult under request 101 from exportText.
			intentRet = new Intent(JDlgDTMVol.this, JDlgImportExport.class);
			intentRet.putExtra("ImportMode", false);
			intentRet.putExtra("FileType", 9);
			startActivityForResult(intentRet, 101);
		}
	};
	
	ThrottledClickListener advancedListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			// The advanced dialog receives the current option and project handles and the
			// calculation type; on RESULT_OK, request 103 reloads the report page.
			Intent intentRet = new Intent(JDlgDTMVol.this, JDlgDTMVolCreateDTM.class);
			intentRet.putExtra("pOpzCalcVol", JDlgDTMVol.this.opzCalcVol);
			intentRet.putExtra("pPrjDiff", JDlgDTMVol.this.prjDiff);
			intentRet.putExtra("pPrjUsed", JDlgDTMVol.this.prjUsed);
			intentRet.putExtra("iType", JDlgDTMVol.this.calcType);
			startActivityForResult(intentRet, 103);
		}
	};

	/**
	 * Native handles: volHandle and calcVolHandle start at 0 and are replaced by calcVolumes, the
	 * others are created in the constructor, and releaseResources deletes them.
	 */
	long opzCalcVol, meridDati, volHandle, calcVolHandle, vcInfo, plane3D;
	String exportText;	
	
    /**
     * The handles are created when the instance is built, before onCreate, so they already exist
     * when the fragments first ask for them.
     */
    public JDlgDTMVol()
	{
		super();
		this.opzCalcVol = NativeLibGmw3dtcl.OpzCalcVol_Create();
		this.meridDati = NativeLibGmw8flce.GetMeridDati();
		this.volHandle = 0;
		this.calcVolHandle = 0;
		this.vcInfo = NativeLibGc5uccl.VcInfo_Create();
		this.plane3D = NativeLibGdk3geom.Plane3D_New();
		this.exportText = new String("");
	}
	
    /**
     * On first creation the data tab is the target; on re-creation the saved tag is read and the
     * fragment restored under that tag becomes current, so onTabChanged is called directly only
     * when no such fragment exists.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		String sTabSelected, sTabData;
		
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_dtmvol);
        setupTabs(savedInstanceState);
        
        btnAdd = (Button)findViewById(R.id.dtmvol_btnAdd);
        btnPlane = (Button)findViewById(R.id.dtmvol_btnPlane);
        btnSave = (Button)findViewById(R.id.dtmvol_btnSave);
        btnAdvanced = (Button)findViewById(R.id.dtmvol_btnAdvanced);
        
        btnAdd.setOnClickListener(addListener);
        btnPlane.setOnClickListener(planeListener);
        btnSave.setOnClickListener(saveListener);
        btnAdvanced.setOnClickListener(advancedListener);
        
        if (savedInstanceState == null)
        	sTabSelected = getResources().getString(R.string.DtmVol_TabDati);
        else
        {
        	sTabSelected = savedInstanceState.getString("sTabSelected");
        	currentFragment = (BaseFragment)getFragmentManager().findFragmentByTag(String.valueOf(sTabSelected));
        }
        sTabData = getResources().getString(R.string.DtmVol_TabDati);
    	// On re-creation the restored pages have no views yet, so the saved tab is selected in
    	// onRestoreInstanceState.
    	if (savedInstanceState == null)
    	{
    		tabHost.setCurrentTabByTag(sTabData);
    		if (sTabData != sTabSelected)
    			tabHost.setCurrentTabByTag(sTabSelected);
    	}
    	// If selecting the tab raised no change event and nothing is shown yet, the page is built
    	// here by calling onTabChanged directly.
    	if (this.currentFragment == null)
    		onTabChanged(sTabSelected);
    }
    
    /**
     * Needs the data fragment to have been added under its tab tag; its native points are deleted
     * before the activity's own handles, and then the activity finishes.
     */
    protected void releaseResources()
    {
		DtmVolDataFragment volData = (DtmVolDataFragment)getFragmentManager().findFragmentByTag(String.valueOf(this.getResources().getString(R.string.DtmVol_TabDati)));
		
        volData.deleteNativePoints();
        if (opzCalcVol != 0)
        	NativeLibGmw3dtcl.OpzCalcVol_Delete(opzCalcVol);
        if (volHandle != 0)
        	NativeLibGc5uccl.GestCalcVolumi_GetNameDtmPrjTriOrg(volHandle);
        NativeLibGc5uccl.CalcVolumi_Delete(calcVolHandle);
        NativeLibGc5uccl.VcInfo_Delete(vcInfo);
        NativeLibGdk3geom.Plane3D_Delete(plane3D);
    	finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// The tag saved here is read back both in onCreate, to find the restored fragment, and in
    	// onRestoreInstanceState, to select the tab.
    	outState.putString("sTabSelected", tabHost.getCurrentTabTag());
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
    	tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }
    
    /**
     * Returns -1 for an empty name, -2 when any existing DTM project has the same name ignoring
     * case (for example "Site" against "SITE"), and 0 otherwise; showDlgDtmNewName maps -1 and -2
     * to their messages.
     */
    int validateDtmName(String sDtm)
    {
    	long LibDtm;
    	
    	if (sDtm.isEmpty())
    		return -1;
    	LibDtm = NativeLibGmw8flce.GetLibDtm();
    	for (int iDtmR = 0, iDtms = NativeLibGmw3dtcl.LibDtm_GetNoDtmPrj(LibDtm);
    		iDtmR < iDtms; iDtmR++)
    	{
    		if (NativeLibGmw3dtcl.DtmPrj_GetName(NativeLibGmw3dtcl.LibDtm_GetDtmPrj(LibDtm, iDtmR)).equalsIgnoreCase(sDtm))
    			return -2;
    	}
    	return 0;
    }
    
    /**
     * The dialog takes its context from v, and pressing OK reopens the name dialog with that same
     * view so the user can retry.
     */
    protected void showErrorDialog(final View v, int iErrTitle, int iErrDescription, boolean noCancel)
    {
    	AlertDialog.Builder errorDialog = new AlertDialog.Builder(v.getContext());
        
        errorDialog.setTitle(iErrTitle);
        errorDialog.setMessage(iErrDescription);
        errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
        
        errorDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        { 
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                showDlgDtmNewName(v);
            }
        });
        
        errorDialog.create().show();
    }
    
    /**
     * v's context must be an Activity; the view set first is replaced by the layout holding the
     * text field at the later setView call.
     */
    public void showDlgDtmNewName(final View v)
    {
    	final JDlgDTMVol dtmVol = this;
    	Activity alert = (Activity)v.getContext();
    	
    	AlertDialog.Builder cacaAlert = new AlertDialog.Builder(alert);
    	cacaAlert.setTitle(R.string.DlgEditNewDtmName);
    	cacaAlert.setView(v);
    	LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
    	LinearLayout ll = new LinearLayout(alert);
    	ll.setOrientation(LinearLayout.VERTICAL);
    	ll.setLayoutParams(parameters);
    	// Margins are set on the params object shared by the layout and the text field, so the
    	// field also gets 30 horizontal and 20 vertical margins.
    	parameters.setMargins(30, 20, 30, 20);
    	final EditText textInput = new EditText(alert);
    	textInput.setLayoutParams(parameters);
    	textInput.setText(new String(""));
    	// When validation fails, this text field is the view passed to showErrorDialog, which
    	// builds the next name dialog from it.
    	textInput.setTag(v);
    	textInput.setSingleLine();
    	textInput.setSelection(textInput.getText().length());
    	ll.addView(textInput);
    	cacaAlert.setView(ll);
    	cacaAlert.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    			String sNewDTMName = textInput.getText().toString();
    			int iError = validateDtmName(sNewDTMName);
    			
    			if (iError == 0)
    			{
    				long LibDtm = NativeLibGmw8flce.GetLibDtm();
    				
    				// The active project is read before creation so onActivityResult can tell
    				// whether JDlgDTMNew made a new one active.
    				activeDtmPrj = NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(LibDtm);
    				Intent intentRet = new Intent(dtmVol, JDlgDTMNew.class);
    				intentRet.putExtra("sNewDTMName", sNewDTMName);
    				startActivityForResult(intentRet, 100);
    			}
    			else
    				showErrorDialog(textInput, R.string.Warning,
    					iError == -1 ? R.string.Dtms_NoLen : R.string.Dtms_NotUnique, true);
            }
        });
    	  
    	cacaAlert.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
    	{
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton)
    		{
    			dialog.cancel();
    		}
    	});
    	cacaAlert.show();
    }
    
	/**
	 * Returns true when the chosen link (GPS or topographic instrument) is up; otherwise shows a
	 * long error toast and returns false.
	 */
	private boolean ensureConnected(boolean bGPS)
	{
		if (bGPS ? isGpsConnected() : isTopoConnected())
			return true;
		CustomToast.makeErrorToast(this, R.string.ToastMsgNotConnected, Toast.LENGTH_LONG).show();
		return false;
	}
	
	/**
	 * The data tab is added first, then the result tab, and the localized tab names double as
	 * tags, so every tag comparison must use the same string resources; the listener is attached
	 * only after both tabs exist.
	 */
	private void setupTabs(Bundle savedInstanceState)
	{
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();
        
		String sTabData   = getResources().getString(R.string.DtmVol_TabDati);
		String sTabResult = getResources().getString(R.string.DtmVol_TabRes);
		TabInfo tabInfo;
		
		tabInfo = new TabInfo(sTabData, DtmVolDataFragment.class, savedInstanceState);
		addTab(this, this.tabHost, this.tabHost.newTabSpec(sTabData).setIndicator(sTabData), tabInfo);
		this.tabInfos.put(tabInfo.tag, tabInfo);
		
		tabInfo = new TabInfo(sTabResult, VolumeReportFragment.class, savedInstanceState);
		addTab(this, this.tabHost, this.tabHost.newTabSpec(sTabResult).setIndicator(sTabResult), tabInfo);
		this.tabInfos.put(tabInfo.tag, tabInfo);
		tabHost.setOnTabChangedListener(this);
	}
	
	private static void addTab(JDlgDTMVol activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo)
	{
		tabSpec.setContent(activity.new TabContentFactory(activity));
		tabHost.addTab(tabSpec);
	}
	
	/**
	 * Hides the outgoing fragment, reuses and refreshes the fragment registered under the new tag
	 * or creates and adds it, then shows it and commits at once.
	 */
	@Override
	public void onTabChanged(String sTabId)
	{
		String tab1 = getResources().getString(R.string.DtmVol_TabDati);
		String tab2 = getResources().getString(R.string.DtmVol_TabRes);
		
		   // currentFragment is cleared before switching back, so the nested change event for the
		   // data tab hides nothing and just shows the data page again.
		   if (missingData && tab2.equals(sTabId))
		   {
			   showMessage(R.string.ToastMsg_Warning_Tit, R.string.Alert_MsgMissingData);
			   currentFragment = null;
			   tabHost.setCurrentTabByTag(tab1);
			   return;
		   }
		   else
		   {
			   FragmentManager fragMng = getFragmentManager();
			   FragmentTransaction fragTrans = fragMng.beginTransaction();
			   
			   fragTrans.disallowAddToBackStack();
			   if (currentFragment != null)
			   {
				  currentFragment.isReady(); 
			      fragTrans.hide(currentFragment);
			   }
			   // New fragments are added with the tab id as their tag, which is how onCreate and
			   // releaseResources find them later.
			   currentFragment = (BaseFragment)fragMng.findFragmentByTag(sTabId);
			   if (currentFragment == null)
			   {
				 if (sTabId.equals(tab1))
			       currentFragment = new DtmVolDataFragment();
				 else
				   if (sTabId.equals(tab2))
					 currentFragment = new VolumeReportFragment();
				 fragTrans.add(R.id.dtmvol_fragLayout, currentFragment, sTabId);
			   }
			   else
	              currentFragment.refresh();
			   fragTrans.setTransition(FragmentTransaction.TRANSIT_NONE);
			   fragTrans.show(currentFragment);
			   fragTrans.commit();
			   // Running the transaction at once means the fragment is attached when this method
			   // returns, before onActivityResult or releaseResources use it.
			   fragMng.executePendingTransactions();
			   getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		   }
	}
	
	/**
	 * Does nothing while no project is in use; otherwise the native call gets the current handles
	 * and fills a three-slot array with the new volume handle, calculation handle and difference
	 * project, in that order.
	 */
	void calcVolumes()
	{
		long meridDati, volHandle2[];
        
        if (this.prjUsed == 0)
			return;
    	meridDati = NativeLibGmw8flce.GetMeridDati();
    	volHandle2 = new long[3];
    	// the native call returns the updated handles through the array
    	NativeLibGc5uccl.CalcVolumi(meridDati, opzCalcVol, volHandle, calcVolHandle, prjDiff, prjUsed, vcInfo, plane3D, calcType, volHandle2);
    	volHandle = volHandle2[0];
    	calcVolHandle = volHandle2[1];
    	prjDiff = volHandle2[2];
	}
	
	protected void showMessage(int iMessage, int iMessageDescr)
	{
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        alert.setTitle(iMessage);
        alert.setMessage(iMessageDescr);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.create().show();
	}
	
	/**
	 * These accessors lend the handles without handing them over; releaseResources still deletes
	 * them.
	 */
	long getOpzCalcVol()
	{
	   return opzCalcVol;	
	}
		
	long getVolHandle()
	{
	   return volHandle;	
	}
	
	long getVcInfo()
	{
	   return vcInfo;	
	}
	
	long getPlane3D()
	{
	   return plane3D;	
	}
	
	long getCalcVolHandle()
	{
	   return calcVolHandle;	
	}
	
	int getCalcType()
	{
	   return calcType;	
	}
	
	void setCalcType(int _calcType)
	{
	   calcType = _calcType;	
	}
	
	void setPrjUsed(long _prjUsed)
	{
	   prjUsed = _prjUsed;	
	}
	
	void setPrjDiff(long _prjDiff)
	{
	   prjDiff = _prjDiff;	
	}
	
	void setModified(boolean _modified)
	{
	   modified = _modified;	
	}
	
	void setExportText(String _exportText)
	{
	   exportText = _exportText;	
	}
	
	void setMissingData(boolean _missingData)
	{
	   missingData = _missingData;	
	}
	
	void setButtonVisible(Button b, boolean visible)
	{
		// INVISIBLE rather than GONE keeps each button's space, so the row layout does not shift.
		b.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	void setSaveVisible(boolean visible)
	{
	    setButtonVisible(btnSave, visible);
	}
	
	/**
	 * The plane button and the result-tab lock are tied: showing the button also sets missingData
	 * to true.
	 */
	void setPlaneVisible(boolean visible)
	{
	    setButtonVisible(btnPlane, visible);
	    setMissingData(visible);
	}
	
	void setAddVisible(boolean visible)
	{
	    setButtonVisible(btnAdd, visible);
	}
	
	void setAdvancedVisible(boolean visible)
	{
	    setButtonVisible(btnAdvanced, visible);
	}
	
	/**
	 * Dispatches on request code: 100 new DTM, 101 export file, 102 plane selection, 103 advanced
	 * options; the data page or report page must be current for the casts used by 100, 102 and
	 * 103.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		try
		{
			if (requestCode == 100 && resultCode == RESULT_OK)
			{
				if (resultCode  == RESULT_OK)
				{
					long LibDtm = NativeLibGmw8flce.GetLibDtm();
				    long activeDtmPrj2 = NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive(LibDtm);
					// Only a change of the active project counts as a new DTM: the library is
					// flagged modified, the list refreshed, and the method returns before calling
					// super.
					if (activeDtmPrj2 != activeDtmPrj)
					{
				       NativeLibGmw3dtcl.LibDtm_SetModifiedFlag(LibDtm);
				       ((DtmVolDataFragment)currentFragment).refreshDtmList();
				       return;
					}
				}
			}
			else
				if (requestCode == 101)
				{
					if (resultCode  == RESULT_OK)
					{
						File file;
						// The whole exportText is written to the chosen path, replacing any
						// existing content; write errors are only printed, and cancelling the file
						// dialog closes this screen with RESULT_CANCELED.
						final String path = data.getStringExtra("SelFilePath");
						BufferedWriter out = null;

						try
						{
					        file = new File(path);
					        out = new BufferedWriter(new FileWriter(file));
					        out.write(exportText);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							try
							{
								out.close();
							}
							catch (Exception e)
							{
							}
				        }

					}
					else
					{
						setResult(RESULT_CANCELED);
						finish();
					}
				}
				else
					if (requestCode == 102)
					{
						// The handle is read before the result is checked so a cancelled selection
						// can still delete it; on RESULT_OK the data page takes it.
						long hPlaneToPicc = data.getExtras().getLong("pCalcPlaneToPicc");
						if (resultCode  == RESULT_OK)
						{
							if (hPlaneToPicc != 0)
								((DtmVolDataFragment)currentFragment).setPlanePicc(hPlaneToPicc);
						}
						else
							if (hPlaneToPicc != 0)
								NativeLibGmw4uclc.CalcLinePiccBase_Delete(hPlaneToPicc);
					}
					else
					    if (requestCode == 103 && resultCode == RESULT_OK)
					    	((VolumeReportFragment)currentFragment).reload();	
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Throwable e)
		{
			throw e;
		}
	}
	
    /**
     * Back is consumed here: releaseResources finishes the activity and a cancelled result is set,
     * so the default back handling never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            releaseResources();
            setResult(RESULT_CANCELED, new Intent());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
