/*
 * Lets the user set the options for computing a new point from an alignment, then stores that
 * point on the current station. Native handles for the station, the alignment options and a
 * working point come from the intent or from the saved state. refreshViews copies the option
 * values into the widgets, and saveAndValidate writes the widget values back before any
 * computation. The memorize button validates, runs the native point calculation, attaches the
 * codes held by the embedded code fragment to the newest station point and saves it. Back and exit
 * both return a cancelled result carrying the code data handle and delete the working point.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumEgnType;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;
import static lannebex.mercurio.wrapper.NativeLibGmw2dtgn.*;
import static lannebex.mercurio.wrapper.NativeLibGmw3dtlc.*;
import static lannebex.mercurio.wrapper.NativeLibGmw5stct.*;
import static lannebex.mercurio.wrapper.NativeLibGmw8flce.*;
import static lannebex.mercurio.wrapper.NativeLibGmw9obbp.*;

public class JDlgPFCAlign_MeasPnts extends BaseCommActivity {

	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.ltm_activity_mercurio_pfcalign_measpnts);
	      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	      
	      distSpinner		= (Spinner)findViewById(R.id.acqtopopfcalignmeas_spnDist);
	      distEdit		= (GEditDist)findViewById(R.id.acqtopopfcalignmeas_edtDist);	      
	      squadroEdit		= (GEditDist)findViewById(R.id.acqtopopfcalignmeas_edtSquadro);
	      quoteSpinner		= (Spinner)findViewById(R.id.acqtopopfcalignmeas_spnQuote);
	      diffQuoteEdit		= (GEditDist)findViewById(R.id.acqtopopfcalignmeas_edtDiffQuote);
	      pointSpinner		= (Spinner)findViewById(R.id.acqtopopfcalignmeas_spnPnt);
	      pregeoSpinner		= (Spinner)findViewById(R.id.acqtopopfcalignmeas_spnPregeo);
	      memButton		= (Button)findViewById(R.id.acqtopopfcalignmeas_btnMem);
	      backButton		= (Button)findViewById(R.id.acqtopopfcalignmeas_btnBack);
	      exitButton		= (Button)findViewById(R.id.acqtopopfcalignmeas_btnExit);
	      
	      
	      
	      quoteSpinner.setOnItemSelectedListener(quoteSpinnerListener);
	      pointSpinner.setOnItemSelectedListener(pointSpinnerListener);
	      memButton.setOnClickListener(memClickListener);
	      backButton.setOnClickListener(backClickListener);
	      exitButton.setOnClickListener(exitClickListener);
		  
		    // Each item's position is stored as the distance type, so this order must match the
		    // native option values; refreshViews and saveAndValidate pass the index straight
		    // through with no mapping.
		    String rgDistItems[] = { getResources().getString(R.string.acqtopopfcalignmeas_spnDist_Or1),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnDist_Or2),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnDist_Incl1),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnDist_Incl2) };
		    ArrayAdapter<String> rgDistAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rgDistItems);
	      distSpinner.setAdapter(rgDistAdapter);
	      
		    // Position 0 is the only choice that disables the quota difference field (see
		    // updateDiffQuoteEnabled); every position is stored directly as the quota calculation
		    // type.
		    String rgQuoteItems[] = { getResources().getString(R.string.acqtopopfcalignmeas_spnQuote_All),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnQuote_AllDiff),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnQuote_Quot1Diff),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnQuote_Quot2Diff) };
		    ArrayAdapter<String> rgQuoteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, rgQuoteItems);
	      quoteSpinner.setAdapter(rgQuoteAdapter);
	      
		    // Position 1 selects Pregeo mode, which enables the Pregeo spinner and the vertex type
		    // check in the memorize handler.
		    String rgPointItems[] = { getResources().getString(R.string.acqtopopfcalignmeas_spnPnt_Cel),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnPnt_Pregeo) };
		    ArrayAdapter<String> rgPointAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rgPointItems);
	      pointSpinner.setAdapter(rgPointAdapter);
	      
		    // Order must match the index mapping in refreshViews and saveAndValidate: squadro
		    // entries first, then distance entries, each without quota and then with quota.
		    String rgPregeoItems[] = { getResources().getString(R.string.acqtopopfcalignmeas_spnPregeo_SquadroNoQuota),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnPregeo_SquadroQuota),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnPregeo_DistNoQuota),
		            getResources().getString(R.string.acqtopopfcalignmeas_spnPregeo_DistQuota) };
		    ArrayAdapter<String> rgPregeoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, rgPregeoItems);
	      pregeoSpinner.setAdapter(rgPregeoAdapter);
	      
	      String sThemeName = ""; long pTmpCodeTmpDataParam = 0;
	      // The intent extras are read only on first creation; a recreated screen takes back what
	      // onSaveInstanceState kept. pointHandle is created only when the current station has
	      // valid XY and otherwise stays 0.
	      if (savedInstanceState != null) {
	      	 curStaHandle = savedInstanceState.getLong("pCurSta", 0);
	      	 alignOptionsHandle = savedInstanceState.getLong("pAlignOpt", 0);
	      	 pointHandle = savedInstanceState.getLong("pPoint", 0);
	      	 sThemeName = savedInstanceState.getString("sThemeName");
	      	 pTmpCodeTmpDataParam = savedInstanceState.getLong("vCodeTmpdata", 0);
	      } else {
	      	 curStaHandle = getIntent().getLongExtra("pCurSta", 0);
	     	 alignOptionsHandle = getIntent().getLongExtra("pAlignOpt", 0);
	         sThemeName = getIntent().getStringExtra("sThemeName");
	         pTmpCodeTmpDataParam = getIntent().getLongExtra("vCodeTmpdata", 0);
	          
	      	  // The working point is built on the native library's current station. A recreated
	      	  // screen reuses the handle saved earlier instead of making a second point.
	      	  long pLibCmp = GetLibCmp();
	      	  long pCurSta = LibCmp_GetCurrSta(pLibCmp);
	      	  if (Sta_EstValidoXY(pCurSta))
	      		  pointHandle = Pun_New(0, false, pCurSta, 0);
	      }
	 	  
	 	  // This runs before fragmentCode is assigned, so the fragment refresh inside
	 	  // updatePointState is skipped here; the fragment gets its data from loadPoint below.
	 	  refreshViews();
	    	 
  		  fragmentCode = (JFragCodePFC)getFragmentManager().findFragmentById(R.id.acqtopopfcalignmeas_fragmentCode);
		  fragmentCode.loadPoint(false, pointHandle, sThemeName, pTmpCodeTmpDataParam,
		  0, 0);
	   }
	   
	   
	   /**
	    * Copies the stored options from the native alignment options into the widgets, then
	    * reapplies the enable state and regenerates the new point name. Called at creation and
	    * again after each point is stored.
	    */
	   protected void refreshViews() {
		      distEdit.setValue(CAlignOptions_GetDistance(alignOptionsHandle));      
		      squadroEdit.setValue(CAlignOptions_GetSquadro(alignOptionsHandle));      
		      diffQuoteEdit.setValue(CAlignOptions_GetDiffQuota(alignOptionsHandle));
		      // Applies the last saved description to the working point; it is empty on first
		      // entry, and after a store it is the description just used.
		      Egn_SetSecScri(pointHandle, pointDesc);

		      // The stored integer types are used directly as spinner positions; the point type
		      // flag maps false to 0 and true to 1.
		      distSpinner.setSelection(CAlignOptions_GetTypeDistance(alignOptionsHandle));
		      quoteSpinner.setSelection(CAlignOptions_GetTypeCalcQuot(alignOptionsHandle));
		      pointSpinner.setSelection(CAlignOptions_GetTypePoint(alignOptionsHandle) ? 1 : 0);

		      // Pregeo index: 0/1 = squadro, 2/3 = distance; odd indexes include the quota
		      int idxPregeo = 0;
		      // Example: Pregeo type false with quota true gives index 3, which saveAndValidate
		      // maps back to Pregeo type false and quota true.
		      if (CAlignOptions_GetTypePregeo(alignOptionsHandle) == false) {
		    	  if (CAlignOptions_GetQuotaPregeo(alignOptionsHandle) == false)
		    		  idxPregeo = 2;
		    	  else
		    		  idxPregeo = 3;
		      } else {
		    	  if (CAlignOptions_GetQuotaPregeo(alignOptionsHandle) == false)
		    		  idxPregeo = 0;
		    	  else
		    		  idxPregeo = 1;
		      }
		      pregeoSpinner.setSelection(idxPregeo);

			  updateDiffQuoteEnabled();
			  updatePointState();
	   }

	    /**
	     * The quota difference field is editable for every quote mode except position 0.
	     */
	    protected void updateDiffQuoteEnabled() {
	    	  boolean bDerivedEnabled = quoteSpinner.getSelectedItemPosition() != 0;
	    	  diffQuoteEdit.setEnabled(bDerivedEnabled);
	    }


	    
	    /**
	     * Enables the Pregeo spinner only in Pregeo mode and picks the new point name: in Pregeo
	     * mode it comes from CalcRighe45_VerNuPtTg5InAllRig, otherwise it is the station's
	     * progressive string passed through IncrementaNuProg. The name replaces whatever name the
	     * options held and is also set on the working point. This runs on every point spinner
	     * selection.
	     */
	    protected void updatePointState() {
	    	boolean bPregeoEnabled = pointSpinner.getSelectedItemPosition() == 1;
	    	pregeoSpinner.setEnabled(bPregeoEnabled);
	    	
	    	String mNuName = "";
		 	if (bPregeoEnabled) {
		     	  mNuName = CalcRighe45_VerNuPtTg5InAllRig(GetMeridDati(), 1, "1");
			 	  CAlignOptions_SetPointNewName(alignOptionsHandle, mNuName);
		 	} else {
			 	  mNuName = IncrementaNuProg(Sta_GetStrProgr(curStaHandle), false, 1);
			 	  CAlignOptions_SetPointNewName(alignOptionsHandle, mNuName);
		 	}
		 	  
		 	Egn_SetNome(pointHandle, CAlignOptions_GetPointNewName(alignOptionsHandle));
			
			// Null during the first refreshViews call in onCreate.
			if (fragmentCode != null)
				fragmentCode.refreshView();
	    }
	    
	    
	    /**
	     * Pulls the fragment and widget values into the native options and reports whether the
	     * required fields are filled. If commitNewCode returns true, the method returns false at
	     * once and writes nothing. Otherwise every value is stored even when the result is false,
	     * and the back handler relies on that to keep the user's edits.
	     */
	    protected boolean saveAndValidate()
	    {
		    if (fragmentCode.commitNewCode())
		    	return false;
		    
		    fragmentCode.saveDescr();
		    fragmentCode.resetDescr();

		    
		    String sPntNewName = fragmentCode.getNameText();
		    // Kept in a field so refreshViews can apply it to the working point after a store.
		    pointDesc = fragmentCode.getDescrText();
		      
		      
		      CAlignOptions_SetDistance(alignOptionsHandle, distEdit.getValue());
		      CAlignOptions_SetSquadro(alignOptionsHandle, squadroEdit.getValue());
		      CAlignOptions_SetDiffQuota(alignOptionsHandle, diffQuoteEdit.getValue());
		      CAlignOptions_SetPointNewName(alignOptionsHandle, sPntNewName);
		      CAlignOptions_SetPointNewDesc(alignOptionsHandle, pointDesc);

		      CAlignOptions_SetTypeDistance(alignOptionsHandle, distSpinner.getSelectedItemPosition());
		      CAlignOptions_SetTypeCalcQuot(alignOptionsHandle, quoteSpinner.getSelectedItemPosition());
		      CAlignOptions_SetTypePoint(alignOptionsHandle, pointSpinner.getSelectedItemPosition() == 1);

		      // Inverse of the mapping in refreshViews. Indexes 0 and 1 set the squadro type, and
		      // indexes 1 and 3 set the quota flag. Index 2 clears both.
		      int idxPregeo = pregeoSpinner.getSelectedItemPosition();
		      CAlignOptions_SetTypePregeo(alignOptionsHandle, idxPregeo == 0 || idxPregeo == 1);
		      CAlignOptions_SetQuotaPregeo(alignOptionsHandle, idxPregeo == 1 || idxPregeo == 3);
		      
		      // The quota difference may be left empty; only the name, squadro and distance are
		      // required.
		      return !sPntNewName.isEmpty() && !squadroEdit.isTextEmpty() && !distEdit.isTextEmpty();

	    } 

	       private Spinner distSpinner;
	       private GEditDist distEdit;
	       private GEditDist squadroEdit;
	       private Spinner quoteSpinner;
	       private GEditDist diffQuoteEdit;
	       private Spinner pointSpinner;
	       private Spinner pregeoSpinner;
	       private Button memButton;
	       private Button backButton;
	       private Button exitButton;
	       /**
	        * Assigned in onCreate after the first refreshViews, which is why updatePointState
	        * checks it for null.
	        */
	       JFragCodePFC fragmentCode = null;

	       /**
	        * Native handles held as longs. pointHandle stays 0 when the station had no valid XY at
	        * first creation.
	        */
	       long curStaHandle, pointHandle, alignOptionsHandle;
		    String pointDesc = "";
	       
	       AdapterView.OnItemSelectedListener quoteSpinnerListener = new AdapterView.OnItemSelectedListener() {
		      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	    updateDiffQuoteEnabled();
		      }
		
		      public void onNothingSelected(AdapterView<?> parent) {
		      }
		    };
	       
	       AdapterView.OnItemSelectedListener pointSpinnerListener = new AdapterView.OnItemSelectedListener() {
		      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	    updatePointState();
		      }
		
		      public void onNothingSelected(AdapterView<?> parent) {
		      }
		    };
	       
		   /**
		    * Checks three conditions in order before computing: the Pregeo vertex types, the
		    * required fields, then a nonzero squadro for the distance variant. Each failure shows
		    * an error toast and stops.
		    */
		   ThrottledClickListener memClickListener = new ThrottledClickListener() {
			   @Override
			   public void onThrottledClick( View v ) {
		    	  long pLibCmp, pPun, pCurSta;
		    	  int k;
		    	  
			      // Uses the spinner position rather than the stored option, because
			      // saveAndValidate has not run yet at this point.
			      if (pointSpinner.getSelectedItemPosition() == 1) {
			    	  long pVtx0 = CAlignOptions_Vector_GetVertex(alignOptionsHandle, 0);
			    	  long pVtx1 = CAlignOptions_Vector_GetVertex(alignOptionsHandle, 1);
			    	  int egnType0 = Egn_GetEgnType(pVtx0);
			    	  int egnType1 = Egn_GetEgnType(pVtx1);
			      
					  // Both alignment vertices must be measured points
					  if (!(egnType0 == enumEgnType.eEtPun.m_iValue || egnType0 == enumEgnType.eEtPunGps.m_iValue || 
							  egnType0 == enumEgnType.eEtOriPnt.m_iValue) ||
							  !(egnType1 == enumEgnType.eEtPun.m_iValue || egnType1 == enumEgnType.eEtPunGps.m_iValue ||
									  egnType1 == enumEgnType.eEtOriPnt.m_iValue)) {
						CustomToast.makeErrorToast(JDlgPFCAlign_MeasPnts.this, R.string.ToastMsg_NoLibMeas, Toast.LENGTH_LONG).show();
			            return;
			          }
			      }
		    	    
		    	  if (!saveAndValidate()) {
			            CustomToast.makeErrorToast(JDlgPFCAlign_MeasPnts.this, R.string.ToastMsg_NoData, Toast.LENGTH_LONG).show();
		    		  return;
		    	  }
			      // Point type true with Pregeo type false means Pregeo index 2 or 3. For example,
			      // index 2 with squadro 0 is rejected here.
			      if (CAlignOptions_GetTypePoint(alignOptionsHandle) && !CAlignOptions_GetTypePregeo(alignOptionsHandle) && CAlignOptions_GetSquadro(alignOptionsHandle) == 0) {
					  CustomToast.makeErrorToast(JDlgPFCAlign_MeasPnts.this, R.string.ToastMsg_SquadroZero, Toast.LENGTH_LONG).show();
		            return;
		          }
		          
		    	  // On success, the computed point is taken to be the last entry in the current
		    	  // station's point array.
		    	  if (CAlignOptions_CalcolaPunto(alignOptionsHandle)) {
			    	  pLibCmp = GetLibCmp();
			    	  pCurSta = LibCmp_GetCurrSta(pLibCmp);
			    	  pPun = LibCmp_GetPunAt(pLibCmp, pCurSta, LibCmp_GetPunArSize(pLibCmp, pCurSta) - 1);
			    	  // Each code in the fragment's temporary data is copied onto that point
			    	  // before it is saved.
			    	  int nCodes = TEgnCodeTmpDataVec_Size(fragmentCode.getCodeTmpData());
			    	  for (k = 0; k < nCodes; k++) {
			    		  Egn_AddCode(pPun, 
			    				  TEgnCodeTmpDataVec_GetCodeAt(fragmentCode.getCodeTmpData(), k), 
			    				  TEgnCodeTmpDataVec_GetName(fragmentCode.getCodeTmpData(), k), 
			    				  TEgnCodeTmpDataVec_GetVrtType(fragmentCode.getCodeTmpData(), k));
			    	  }
			    	  LibCmp_SaveTmpPunLcm(pLibCmp, pPun);

					  // Regenerates the next point name and reapplies the description so another
					  // point can be measured.
					  refreshViews();
		    	  }
			   }
		   };
		   

		   /**
		    * Stores the edited options while ignoring the validation result, then returns a
		    * cancelled result with the code data and deletes the working point.
		    */
		   ThrottledClickListener backClickListener = new ThrottledClickListener() {
			   @Override
			   public void onThrottledClick( View v  ) {
				  Intent resultIntent = new Intent();
		    	  saveAndValidate();
				  resultIntent.putExtra("vCodeTmpdata", fragmentCode.getCodeTmpData());
				  setResult(Activity.RESULT_CANCELED, resultIntent);
		    	  Egn_Delete(pointHandle);
			      finish();
			   }
		   };

		   /**
		    * Works like back but does not save the options, and it adds bExit set to true for the
		    * caller.
		    */
		   ThrottledClickListener exitClickListener = new ThrottledClickListener() {
			   @Override
			   public void onThrottledClick( View v ) {
				  Intent resultIntent = new Intent();
				  resultIntent.putExtra("bExit", true);
				  resultIntent.putExtra("vCodeTmpdata", fragmentCode.getCodeTmpData());
				  setResult(Activity.RESULT_CANCELED, resultIntent);
		    	  Egn_Delete(pointHandle);
			      finish();
			   }
		   };
		   
		   /**
		    * Saves the native handles rather than the objects, so a recreated screen reuses the
		    * same options and working point. The theme name is read again from the original
		    * intent.
		    */
		   @Override
		    public void onSaveInstanceState(Bundle savedInstanceState) {
		        super.onSaveInstanceState(savedInstanceState);
		        savedInstanceState.putLong("pCurSta", curStaHandle);
		        savedInstanceState.putLong("pAlignOpt", alignOptionsHandle);
		        savedInstanceState.putLong("pPoint", pointHandle);
		        savedInstanceState.putString("sThemeName", getIntent().getStringExtra("sThemeName"));
		        savedInstanceState.putLong("vCodeTmpdata", fragmentCode.getCodeTmpData());
		    }

		}
