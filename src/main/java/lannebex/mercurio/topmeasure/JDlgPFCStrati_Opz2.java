/*
 * An activity that edits the layered-measurement options held by a native object, reached through
 * the long handle misStratiOption. It reads that handle and two other long values from the
 * launching intent or from saved state. It loads the native option values into two edit fields,
 * three tolerance/repeat fields and two spinners, and updateEnabledState keeps the dependent
 * fields enabled or disabled as the user edits. Forward validates the fields and writes them back
 * through the native setters, then returns RESULT_OK. The back key and the back button return
 * RESULT_CANCELED without writing; every exit echoes the same three values.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

/**
 * Esegui strati: opzioni di misura
 */
public class JDlgPFCStrati_Opz2 extends BaseCommActivity
{
  GEditInt numCollEdit;
  Spinner memSpinner;
  GEditTSDist tollLinEdit;
  GEditTSAngle tollAngEdit;
  GEditInt repNoTollEdit;
  Spinner oriSpinner;
  Button backButton;
  Button forwardButton;
  /**
   * Handle passed to every CMisStratiOption getter and setter; it is never created here, only read
   * from the intent or bundle and returned unchanged.
   */
  long misStratiOption; // opzioni di misura strati
  /**
   * punPfc and selectedPoint are only carried: restored on creation, saved, and put back into
   * every result intent.
   */
  long punPfc;
  long selectedPoint;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ltm_activity_mercurio_pfcstrati_opz2);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // recupero dei riferimenti ai subcomponenti
    numCollEdit = (GEditInt)findViewById(R.id.acqtopopfcstratiopt2_edtNumColl);
    memSpinner = (Spinner)findViewById(R.id.acqtopopfcstratiopt2_spnMem);
    tollLinEdit = (GEditTSDist)findViewById(R.id.acqtopopfcstratiopt2_edtTollLin);
    tollAngEdit = (GEditTSAngle)findViewById(R.id.acqtopopfcstratiopt2_edtTollAng);
    repNoTollEdit = (GEditInt)findViewById(R.id.acqtopopfcstratiopt2_edtRepNoToll);
    oriSpinner = (Spinner)findViewById(R.id.acqtopopfcstratiopt2_spnOri);
    backButton = (Button)findViewById(R.id.acqtopopfcstratiopt2_btnBack);
    forwardButton = (Button)findViewById(R.id.acqtopopfcstratiopt2_btnFwd);

    // collegamento degli eventi di controllo
    numCollEdit.setOnEditorActionListener(editorActionListener);
    // oriSpinner gets no listener because its choice enables or disables nothing.
    memSpinner.setOnItemSelectedListener(itemSelectedListener);
    backButton.setOnClickListener(backListener);
    forwardButton.setOnClickListener(forwardListener);

    // popolamento delle opzioni nelle combo
    String[] memOptions =
    {
        getResources().getString(R.string.acqtopopfcstratiopt2_spnMem_All),
        getResources().getString(R.string.acqtopopfcstratiopt2_spnMem_Av)
    };
    // Item order matters: position 0 (All) and position 1 (Av) are the indices tested in
    // updateEnabledState and validateAndSave.
    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, memOptions);
    memSpinner.setAdapter(arrayAdapter);

    String[] oriOptions =
    {
        getResources().getString(R.string.acqtopopfcstratiopt2_spnOri_No),
        getResources().getString(R.string.acqtopopfcstratiopt2_spnOri_Yes)
    };
    // Position 1 maps to EffettuaCalc true, both when loading and when saving.
    ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, oriOptions);
    oriSpinner.setAdapter(arrayAdapter2);

    // On recreation the values come from the keys written in onSaveInstanceState; a missing key
    // defaults to 0.
    if (savedInstanceState == null) {
      // recupero i parametri
      punPfc = getIntent().getLongExtra("pPunPfc", 0);
      selectedPoint = getIntent().getLongExtra("pPtDaSelezAr", 0);
      misStratiOption = getIntent().getLongExtra("pMisStratiOption", 0);
    } else {
      punPfc = savedInstanceState.getLong("pPunPfc", 0);
      selectedPoint = savedInstanceState.getLong("pPtDaSelezAr", 0);
      misStratiOption = savedInstanceState.getLong("pMisStratiOption", 0);
    }

    // inizializza i campi nella UI con le opzioni di misura
    int numDone = NativeLibGmw9obbp.CMisStratiOption_GetNumMisure(misStratiOption);
    int numColl = NativeLibGmw9obbp.CMisStratiOption_GetNumCollimaz(misStratiOption);
    // The native side stores either several measures with one collimation, or one measure with
    // several collimations. Example: NumMisure 1 and NumCollimaz 3 show 3 with spinner position 1;
    // NumMisure 4 and NumCollimaz 1 show 4 with position 0; 1 and 1 show 1 with position 0.
    if (numDone == 1 && numColl > 1) {
      numCollEdit.setValue(numColl);
      memSpinner.setSelection(1);
    } else {
      numCollEdit.setValue(numDone);
      memSpinner.setSelection(0);
    }
    tollLinEdit.setValue(NativeLibGmw9obbp.CMisStratiOption_GetTollCollimL(misStratiOption));
    tollAngEdit.setValue(NativeLibGmw9obbp.CMisStratiOption_GetTollCollimA(misStratiOption));
    repNoTollEdit.setValue(NativeLibGmw9obbp.CMisStratiOption_GetNumRipetCol(misStratiOption));
    oriSpinner.setSelection(NativeLibGmw9obbp.CMisStratiOption_GetEffettuaCalc(misStratiOption) ? 1 : 0);
    // Runs after all fields are filled, so the enabled states match the loaded values.
    updateEnabledState();
  }


  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // Keys must match the ones read back in onCreate.
    savedInstanceState.putLong("pPunPfc", punPfc);
    savedInstanceState.putLong("pPtDaSelezAr", selectedPoint);
    savedInstanceState.putLong("pMisStratiOption", misStratiOption);
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The hardware back key behaves exactly like backButton and returns true to consume the event.
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      Intent intent = new Intent();
      intent.putExtra("pPunPfc", punPfc);
      intent.putExtra("pPtDaSelezAr", selectedPoint);
      intent.putExtra("pMisStratiOption", misStratiOption);
      setResult(Activity.RESULT_CANCELED, intent);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


  //region Enable/disable in realtime

  /**
   * Abilita i campi in base al numero di collimazioni e alla modalità di memorizzazione
   */
  protected void updateEnabledState()
  {
    // Numero di collimazioni
    boolean isFilled = !numCollEdit.isTextEmpty();
    // The storage spinner is enabled only for more than one collimation, and the tolerance fields
    // also need a spinner position other than 0. Example: 1 disables everything; 3 with position 0
    // enables only the spinner; 3 with position 1 enables all.
    boolean isConsist = isFilled && numCollEdit.getValue() > 1;

    memSpinner.setEnabled(isConsist);

    isConsist = isConsist && memSpinner.getSelectedItemPosition() != 0;

    tollLinEdit.setEnabled(isConsist);
    tollAngEdit.setEnabled(isConsist);
    repNoTollEdit.setEnabled(isConsist);
  }

  //endregion


  //region Events handling

  /**
   * Al cambio di un edittext, aggiorna l'abilitazione dei campi
   */
  TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
  {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
      if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
        updateEnabledState();
      }
      // Returning false lets the default editor action, such as moving focus, still happen.
      return false;
    }
  };


  /**
   * Al cambio di un selector, aggiorna l'abilitazione dei campi
   */
  AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
  {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      updateEnabledState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
  };


  /**
   * Pulsante indietro in basso
   */
  ThrottledClickListener backListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      Intent intent = new Intent();
      intent.putExtra("pPunPfc", punPfc);
      intent.putExtra("pPtDaSelezAr", selectedPoint);
      intent.putExtra("pMisStratiOption", misStratiOption);
      // The native options are left as loaded, since only validateAndSave writes them.
      setResult(Activity.RESULT_CANCELED, intent);
      finish();
    }
  };


  /**
   * Pulsante avanti in basso
   */
  ThrottledClickListener forwardListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View v)
    {
      // valida e prosegui
      if (validateAndSave()) {
        Intent intent = new Intent();
        intent.putExtra("pPunPfc", punPfc);
        intent.putExtra("pPtDaSelezAr", selectedPoint);
        intent.putExtra("pMisStratiOption", misStratiOption);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    }
  };

  //endregion


  //region Validation

  /**
   * Validazione dati e salvataggio delle opzioni di misura strati
   * @return se ha completato l'operazione
   */
  protected boolean validateAndSave()
  {
    // Controlli UI
    int isMisAll = memSpinner.getSelectedItemPosition();
    // isColl is 1 only when the second storage option is selected.
    int isColl = isMisAll == 1 ? 1 : 0;
    String emptyFieldsMsg = getResources().getString(R.string.ToastMsg_EmptyFields);
    if (!numCollEdit.checkNotEmpty(emptyFieldsMsg))
      return false;
    String noValidCollMsg = getResources().getString(R.string.ToastMsg_NoValidNColl);
    // The count must be present and positive before anything else is checked.
    if (!numCollEdit.checkPositive(noValidCollMsg))
      return false;
    // Tolerances and repeats are checked only under the same condition that enables them in
    // updateEnabledState.
    if (numCollEdit.getValue() > 1 && isColl == 1) {
      emptyFieldsMsg = getResources().getString(R.string.ToastMsg_EmptyFields);
      if (!tollLinEdit.checkNotEmpty(emptyFieldsMsg) || !tollAngEdit.checkNotEmpty(emptyFieldsMsg) || !repNoTollEdit.checkNotEmpty(emptyFieldsMsg))
        return false;
      String noValidRipMsg = getResources().getString(R.string.ToastMsg_NoValidNRipT);
      if (!repNoTollEdit.checkPositive(noValidRipMsg))
        return false;
      String noValidTollMsg = getResources().getString(R.string.ToastMsg_NoValidNToll);
      if (!tollLinEdit.checkPositive(noValidTollMsg) || !tollAngEdit.checkPositive(noValidTollMsg))
        return false;
    }

    // scrivi le opzioni
    if (numCollEdit.getValue() > 1 && isColl == 1) {
      NativeLibGmw9obbp.CMisStratiOption_SetNumMisure(misStratiOption, 1);
      NativeLibGmw9obbp.CMisStratiOption_SetNumCollimaz(misStratiOption, (int)numCollEdit.getValue());
      NativeLibGmw9obbp.CMisStratiOption_SetTollCollimL(misStratiOption, tollLinEdit.getValue());
      NativeLibGmw9obbp.CMisStratiOption_SetTollCollimA(misStratiOption, tollAngEdit.getValue());
      NativeLibGmw9obbp.CMisStratiOption_SetNumRipetCol(misStratiOption, (int)repNoTollEdit.getValue());
    } else {
      NativeLibGmw9obbp.CMisStratiOption_SetNumMisure(misStratiOption, (int)numCollEdit.getValue());
      NativeLibGmw9obbp.CMisStratiOption_SetNumCollimaz(misStratiOption, 1);
      NativeLibGmw9obbp.CMisStratiOption_SetNumRipetCol(misStratiOption, 1);
    }
    // These two options are written on every successful save; SequenzSngPt is always reset to 0.
    NativeLibGmw9obbp.CMisStratiOption_SetEffettuaCalc(misStratiOption, oriSpinner.getSelectedItemPosition() == 1);
    NativeLibGmw9obbp.CMisStratiOption_SetSequenzSngPt(misStratiOption, 0);
    return true;
  }

  //endregion


}
