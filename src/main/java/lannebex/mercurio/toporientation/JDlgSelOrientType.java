/*
 * Lets the user pick how a station is oriented, and whether the choice covers only the current
 * station or all stations, then returns it to the caller as an integer extra. onCreate reads the
 * previous choice and three station flags from the launching intent or from saved state. Checking
 * the target group fires the listener, which enables or disables the type buttons from those
 * flags. getOrientResult turns the checked buttons back into the same integer, and both the next
 * button and onSaveInstanceState use it. Back and the home arrow ask for confirmation before
 * finishing with RESULT_CANCELED.
 */
package lannebex.mercurio.toporientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class JDlgSelOrientType extends ActionBarActivity {

	// definisco i controlli del layout
	Button optionsButton;
	Button nextButton;
	RadioGroup originTypeGroup;
	RadioButton inputDataRadio;
    RadioButton fromPointNotoRadio;
    RadioButton overPointNotoRadio;
    RadioButton duplicateRadio;
    RadioButton fromOtherRadio;
    RadioGroup originTargetGroup;
    RadioButton lastStationRadio;
    RadioButton allStationsRadio;

    /**
     * Flags from the caller, kept across recreation; they decide which orientation types the
     * target listener enables.
     */
    boolean isNewStation;
    boolean isOtherStation;
    boolean isStationDuplicate;

    ThrottledClickListener optionsClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Opens the options screen without finishing this one, so the user comes back here
            // with the current selection intact.
            Intent launchaCZOpz = new Intent(JDlgSelOrientType.this, JDlgAzzCerchioOpz.class);
            startActivity(launchaCZOpz);
        }
    };

    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent result = new Intent();
            // The caller reads the choice under "nOriSelected": a child index of the type group,
            // or 6 for all stations.
            result.putExtra("nOriSelected", getOrientResult());
            setResult(RESULT_OK, result);
			finish();
        }
    };
    
    RadioGroup.OnCheckedChangeListener originTargetCheckListener = new RadioGroup.OnCheckedChangeListener() {
		
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// decido come disporre la check dei tipi di orientamento
			boolean currentStationOrien;
			// True only when the current-station target is checked; it then drives both the
			// checked type and the enabled state of every type button.
			currentStationOrien = (checkedId == R.id.OriSel_RadLastSta);
			
			// se devo deselezionare la stazione corrente devo deselezionare
			// anche il suo tipo di orientamento
			if (currentStationOrien == false) {
				// Choosing all stations leaves no type selected, which getOrientResult ignores
				// anyway since it returns 6 for that target.
				originTypeGroup.clearCheck();	
			}			
			else {
				// Choosing the current station defaults the type to input data; onCreate's switch
				// may then move the check to another type.
				originTypeGroup.check(R.id.OriSel_RadInputDati);
			}
			
			// gestisco la disponibilità degli orientamenti in base ai dati della stazione
			if (isStationDuplicate) {
				
				inputDataRadio.setEnabled(false);
				fromPointNotoRadio.setEnabled(false);
				overPointNotoRadio.setEnabled(false);
				duplicateRadio.setEnabled(currentStationOrien);
				fromOtherRadio.setEnabled(false);
				
				// A duplicate station can only be oriented as a duplicate, so that type is forced
				// as the checked one.
				originTypeGroup.check(R.id.OriSel_RadDuplicate);

			}
			else {
				inputDataRadio.setEnabled(currentStationOrien);
				fromPointNotoRadio.setEnabled(currentStationOrien);
				overPointNotoRadio.setEnabled(currentStationOrien);
				// rendo attivo il bottone di duplicato solo se la stazione è nuova
				duplicateRadio.setEnabled(currentStationOrien && isNewStation);
				// Orientation from another station is offered only when the caller set bOtherSta.
				fromOtherRadio.setEnabled(currentStationOrien && isOtherStation);
			}
			
		}
		
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.lto_activity_mercurio_orientselection);
		
		// mappo i controlli interni al layout
		optionsButton = (Button) findViewById(R.id.OriSel_BtnOptions);
		nextButton = (Button) findViewById(R.id.OriSel_BtnNext);
		originTypeGroup = (RadioGroup) findViewById(R.id.OriSel_RadGrpOriType);
		inputDataRadio = (RadioButton) findViewById(R.id.OriSel_RadInputDati);
	    fromPointNotoRadio = (RadioButton) findViewById(R.id.OriSel_RadFromPtNoto);
	    overPointNotoRadio = (RadioButton) findViewById(R.id.OriSel_RadOverPtNoto);
	    duplicateRadio = (RadioButton) findViewById(R.id.OriSel_RadDuplicate);
        fromOtherRadio = (RadioButton) findViewById(R.id.OriSel_RadFromOther);
		originTargetGroup = (RadioGroup) findViewById(R.id.OriSel_RadGrpOriTarget);
		lastStationRadio = (RadioButton) findViewById(R.id.OriSel_RadLastSta);
	    allStationsRadio = (RadioButton) findViewById(R.id.OriSel_RadAllSta);
  
	    // agganciare i listener
	    optionsButton.setOnClickListener(optionsClickListener);
	    nextButton.setOnClickListener(nextClickListener);
	    // The listener is attached before the groups are checked below, so the initial check runs
	    // it and sets the enabled states.
	    originTargetGroup.setOnCheckedChangeListener(originTargetCheckListener);

	    // determinare la copia di lavoro del dato da index
		int scaledIndex;
		if (savedInstanceState == null) {
			Intent launchingIntent = getIntent();
			// getExtras() is read without a null check, so the launching intent must carry these
			// extras; only bIsStaDupp has a default, false.
			scaledIndex = launchingIntent.getExtras().getInt("nPrevOriSel");
			isNewStation = launchingIntent.getExtras().getBoolean("bIsANewSta");
			isOtherStation = launchingIntent.getExtras().getBoolean("bOtherSta");
			isStationDuplicate = launchingIntent.getExtras().getBoolean("bIsStaDupp", false);
		}
		else {
			// The saved value came from getOrientResult, so restoring it goes through exactly the
			// same decoding as a launch value.
			scaledIndex = savedInstanceState.getInt("nTypeOri");
			isNewStation = savedInstanceState.getBoolean("bIsANewSta");
			isOtherStation = savedInstanceState.getBoolean("bOtherSta");
			isStationDuplicate = savedInstanceState.getBoolean("bIsStaDupp");
		}
		
		// analizzo scaledIndex
		if (scaledIndex < originTypeGroup.getChildCount()) {
			// An index below the child count means a single-station choice. For example, 2 checks
			// the current station, the listener defaults the type to input data, and the switch
			// then moves the check to the over-known-point type.
			originTargetGroup.check(R.id.OriSel_RadLastSta);
			// These cases must follow the order of the children in the type group, because
			// getOrientResult returns indexOfChild of the checked button.
			switch (scaledIndex) {
			
				case 0:
					originTypeGroup.check(R.id.OriSel_RadInputDati);
					break;
				case 1:
					originTypeGroup.check(R.id.OriSel_RadFromPtNoto);
					break;
				case 2:
					originTypeGroup.check(R.id.OriSel_RadOverPtNoto);
					break;
                case 3:
                    originTypeGroup.check(R.id.OriSel_RadDuplicate);
                    break;
                case 4:
                    originTypeGroup.check(R.id.OriSel_RadFromOther);
                    break;
			}
		}
		else {	
			// Any index at or above the child count, such as the 6 from getOrientResult, restores
			// the all-stations target with no type checked.
			originTargetGroup.check(R.id.OriSel_RadAllSta);
			originTypeGroup.clearCheck();
		}
    }
    
    // dal master setting dei radio buttons, imposto il valore di ritorno finale
    protected int getOrientResult() {

    	// determino se l'utente ha confermato l'orientamento solo per la stazione corrente o per tutte
		int oriResult;
		if (originTargetGroup.getCheckedRadioButtonId() == R.id.OriSel_RadLastSta) {
			// cerco il radio bottone selezionato fra quelli del gruppo interessato
			View selectedResButton = originTypeGroup.findViewById(originTypeGroup.getCheckedRadioButtonId());
			// Position of the checked button within the type group, the same numbering used by the
			// switch in onCreate.
			oriResult = originTypeGroup.indexOfChild(selectedResButton);
		}
		// altrimenti restituisco il valore riservato a tutte le stazioni
		else {
			// Reserved all-stations value; onCreate decodes it through its else branch as long as
			// the type group has no more than six children.
			oriResult = 6;
		}
		return oriResult;
	
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		savedInstanceState.putInt("nTypeOri", getOrientResult());
        savedInstanceState.putBoolean("bIsANewSta", isNewStation);
        savedInstanceState.putBoolean("bOtherSta", isOtherStation);
        savedInstanceState.putBoolean("bIsStaDupp", isStationDuplicate);
		super.onSaveInstanceState(savedInstanceState);
	}
    
    public void closeCancelled() {
		
		// chiedo conferma prima di annullare l'operazione sulla stazione
		AlertDialog.Builder adbSalvSta = new AlertDialog.Builder(JDlgSelOrientType.this);
        adbSalvSta.setIcon(android.R.drawable.ic_dialog_alert);
        // A new station gets the cancel-creation wording, and an existing one gets the
        // cancel-orientation wording.
        int titleResId = isNewStation ? R.string.ToastTitCancelStaCreate : R.string.ToastTitCancelStaOrient;
        int qstResId = isNewStation ? R.string.ToastQstCancelStaCreate : R.string.ToastQstCancelStaOrient;
        adbSalvSta.setTitle(titleResId);
        adbSalvSta.setMessage(qstResId);
        adbSalvSta.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				// RESULT_CANCELED with no data tells the caller that no orientation was chosen.
				setResult(Activity.RESULT_CANCELED, null);
				finish();
            }
        });
        // con la risposta negativa resto nella finestra attuale
        adbSalvSta.setNegativeButton(R.string.MsgResNo, null).show();
        
	}
    
    @Override
	// gestisco l'input dei tasti
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch(keyCode) { 
    		case KeyEvent.KEYCODE_BACK:
    	        // Back only shows the confirmation; super is not called for this key, so the
    	        // activity closes only through the dialog's yes button.
    	        closeCancelled();
    	    	return false;	
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar home arrow goes through the same confirmation as the back key.
            closeCancelled();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

}
