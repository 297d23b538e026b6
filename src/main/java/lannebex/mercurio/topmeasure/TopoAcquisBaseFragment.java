/*
 * Base for the acquisition pages hosted by JDlgTopoAcquisMain. It tracks whether the page is
 * paused and, once the inherited views are built, wires the name and description editors so that
 * each change is written straight into the current native note. refreshNote is redirected to the
 * activity's updateButtons, which onResume also calls. onEgnChanged and onEgnSelected do nothing
 * here; GpsStatusFragment overrides onEgnChanged.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.libcommonbase.EgnPointFragment;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

public class TopoAcquisBaseFragment  extends EgnPointFragment {

    /**
     * True from construction until onCreateView or onResume clears it, and set again by each
     * onPause.
     */
    public boolean paused;
    public JDlgTopoAcquisMain activity = null;  
    
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        
        refreshNote();
    }

    @Override
    public void onPause() {
        paused = true;
        
        super.onPause();
    }    
    
    TextWatcher nameWatcher = new TextWatcher() {
  
          @Override
          public void afterTextChanged(Editable s) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start,
              int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start,
              int before, int count) {
              // Edits are dropped until onCreateView has set activity, and also whenever there is
              // no note handle.
              if (activity != null) {
                  String text = String.valueOf(s);
                  long hEgn = getNoteHandle();
	        	  if ( hEgn != 0L )
	        	    	NativeLibGmw2dtgn.Egn_SetNome(hEgn, text);       
              }    
          }
    };
    
    TextWatcher secondaryWatcher = new TextWatcher() {
  
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
            int before, int count) {
            if (activity != null) {
                String text = String.valueOf(s);
                
                long hEgn = getNoteHandle();
	        	if ( hEgn != 0L ) {
	        	   NativeLibGmw2dtgn.Egn_SetSecScri(hEgn, text);        			
           		   // Calls EgnPointFragment's refreshNote directly, not the override in this
           		   // class, which only updates the activity's buttons.
           		   TopoAcquisBaseFragment.super.refreshNote();
	        	}
            }    
        }
    };
    
    public TopoAcquisBaseFragment() {
    	this.paused = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before the base builds the views, because refreshNote, which the base calls
        // while building, dereferences activity.
        activity = (JDlgTopoAcquisMain)getActivity();
        
        // Cleared once the base has built the views: the base refreshes the note while building,
        // before a subclass has looked up its own views.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        paused = false;

        if (nameEdit != null) {
            // The name can be edited only when getMeasMode() returns 0.
            nameEdit.setEnabled(activity.getMeasMode() == 0);
            nameEdit.addTextChangedListener(nameWatcher);
        }
        if (descrEdit != null) {
            descrEdit.setType(JAutoFromFileDescrEditTextView.Mode.eMeasure);
            descrEdit.addTextChangedListener(secondaryWatcher);
        }
        
        return rootView;
    }
    
    @Override
    public void refreshNote() {
        activity.updateButtons();
    }
    
    @Override 
    public void resetDescr() {
        super.resetDescr();
    }

    /**
     * Fills a temporary native list with codes and shows the first code id, or an empty string
     * when the list is empty. The list is freed only after the code view has been refreshed.
     */
    public void assignCodeId() {
        
        long hList = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();  
        loadTmpCodes(hList);
        
        populateCodes(NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size( hList ) > 0 ?
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeId(hList, 0) : "" );
            
        refreshCodeView();
          
        NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete( hList );
    }

    public void onNoop() {
    }

    public void onEgnSelected(long hNote) {
    }

    public void onEgnChanged(long hNote) {
    }

    public boolean isEditable() {
        return true;
    }

    public void onSaveState() {
    }
    
}//	TopoAcquisBaseFragment
