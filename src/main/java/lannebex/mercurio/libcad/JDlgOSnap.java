/*
 * An Android activity for editing a native CAD engine's permanent object-snap settings: an on/off
 * flag and a bit mask of snap kinds. onCreate takes the engine handle from the intent extra and
 * loads the flag and mask from the engine, or from saved state after recreation. It then checks
 * the matching mode radio and mirrors the mask into ten checkboxes. Radio clicks and checkbox
 * changes keep snapMask and snapOn current. OK writes both back to the engine only if snapping is
 * off or the mask is non-zero, otherwise it shows an alert; Back cancels without writing.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;

public class JDlgOSnap extends ActionBarActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.lcad_activity_mercurio_osnap);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    strumGroup = (RadioGroup) findViewById(R.id.osnap_grpradStrum);
    // This starting value is always replaced by the mode chosen below.
    int tabId = R.id.osnap_radFree;
    freeRadio = (RadioButton) findViewById(R.id.osnap_radFree);
    inscoordRadio = (RadioButton) findViewById(R.id.osnap_radInscoord);
    snapRadio = (RadioButton) findViewById(R.id.osnap_radSnap);
    endCheck = (CheckBox) findViewById(R.id.osnap_chkEnd);
    quadCheck = (CheckBox) findViewById(R.id.osnap_chkQuad);
    pointCheck = (CheckBox) findViewById(R.id.osnap_chkPt);
    midCheck = (CheckBox) findViewById(R.id.osnap_chkMid);
    tangCheck = (CheckBox) findViewById(R.id.osnap_chkTang);
    nearCheck = (CheckBox) findViewById(R.id.osnap_chkNear);
    interCheck = (CheckBox) findViewById(R.id.osnap_chkInter);
    insCheck = (CheckBox) findViewById(R.id.osnap_chkIns);
    centCheck = (CheckBox) findViewById(R.id.osnap_chkCent);
    perpCheck = (CheckBox) findViewById(R.id.osnap_chkPerp);
    okButton = (Button) findViewById(R.id.osnap_btnOk);

    freeRadio.setOnClickListener(clickListener);
    inscoordRadio.setOnClickListener(clickListener);
    snapRadio.setOnClickListener(clickListener);
    endCheck.setOnCheckedChangeListener(checkListener);
    quadCheck.setOnCheckedChangeListener(checkListener);
    pointCheck.setOnCheckedChangeListener(checkListener);
    midCheck.setOnCheckedChangeListener(checkListener);
    tangCheck.setOnCheckedChangeListener(checkListener);
    nearCheck.setOnCheckedChangeListener(checkListener);
    interCheck.setOnCheckedChangeListener(checkListener);
    insCheck.setOnCheckedChangeListener(checkListener);
    centCheck.setOnCheckedChangeListener(checkListener);
    perpCheck.setOnCheckedChangeListener(checkListener);
    okButton.setOnClickListener(okListener);

    // Defaults to 0 when the extra is absent; the value is passed unchanged to every native call.
    engineHandle = getIntent().getLongExtra("GcadEng", 0);

    // Restoring from the bundle keeps the user's unsaved edits across recreation instead of
    // reloading the engine's values.
    if (savedInstanceState == null) {
      snapMask = NativeLibGcd6cden.GcadEng_GetPermanentSnapperMask(engineHandle);
      snapOn = NativeLibGcd6cden.GcadEng_IsPermanentSnapperOn(engineHandle);
    } else {
      snapMask = savedInstanceState.getInt("iSnapMask");
      snapOn = savedInstanceState.getBoolean("iSnapOn");
    }
    // Example: on with mask 0x20005 selects the Inscoord radio, on with 0x5 selects Snap, and off
    // selects Free whatever the mask holds.
    if (!snapOn)
      tabId = R.id.osnap_radFree;
    else {
      // 0x20000: insert-coordinates mode bit.
      if ((snapMask & 0x20000) != 0)
        tabId = R.id.osnap_radInscoord;
      else
        tabId = R.id.osnap_radSnap;
    }
    // update tab.
    checkModeRadio(tabId);
    // update masks.
    onModeSelected(tabId);
    // Runs after onModeSelected so snapMask already carries the mode bit. Each box that turns
    // checked here fires checkListener, which rebuilds snapMask from the boxes, so bits without a
    // checkbox do not survive that rebuild.
    setMaskChecks(snapMask);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("iSnapMask", snapMask);
    outState.putBoolean("iSnapOn", snapOn);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Ends with RESULT_CANCELED and leaves the engine untouched, unlike OK.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(RESULT_CANCELED);
      finish();
      return false;
    } else
      return super.onKeyDown(keyCode, event);
  }

  private void setMaskChecks(int inMask)
  {
    // Only sets boxes, never clears them; bit 0x8 and bits above 0x400 have no box.
    if ((inMask & 0x1) != 0) {
      endCheck.setChecked(true);
    }
    if ((inMask & 0x2) != 0) {
      midCheck.setChecked(true);
    }
    if ((inMask & 0x4) != 0) {
      interCheck.setChecked(true);
    }
    if ((inMask & 0x10) != 0) {
      centCheck.setChecked(true);
    }
    if ((inMask & 0x20) != 0) {
      quadCheck.setChecked(true);
    }
    if ((inMask & 0x40) != 0) {
      tangCheck.setChecked(true);
    }
    if ((inMask & 0x80) != 0) {
      perpCheck.setChecked(true);
    }
    if ((inMask & 0x100) != 0) {
      insCheck.setChecked(true);
    }
    if ((inMask & 0x200) != 0) {
      pointCheck.setChecked(true);
    }
    if ((inMask & 0x400)!= 0) {
      nearCheck.setChecked(true);
    }
  }

  // On mode selected in the dialog.
  private void onModeSelected(int id)
  {
    // Free changes only the flag and keeps the mask, so switching back to Snap restores the
    // earlier choices. The boxes are disabled in both Free and Inscoord.
    if (id == R.id.osnap_radFree) {
      snapOn = false;
      setSnapChecksEnabled(false);
    } else if (id == R.id.osnap_radInscoord) {
      // Adds the mode bit while keeping the snap bits, e.g. 0x5 becomes 0x20005.
      snapMask = snapMask | 0x20000;
      snapOn = true;
      setSnapChecksEnabled(false);
    } else if (id == R.id.osnap_radSnap) {
      setSnapChecksEnabled(true);
      // Clearing the mode bit returns to plain snapping, e.g. 0x20005 becomes 0x5.
      snapMask = snapMask & ~0x20000;
      snapOn = true;
    }
  }

  // On checkbox selection changed.
  private void onSnapCheckChanged(int id)
  {
    // buildSnapMask never sets 0x20000, so the bit must be added again while Inscoord is selected
    // or the mode would be lost.
    snapMask = buildSnapMask();
    if (inscoordRadio.isChecked()) {
      snapMask = snapMask | 0x20000;
    }
  }

  // Build the snap mask from the checkboxes.
  private int buildSnapMask()
  {
    // Disabled boxes still count here, because isChecked ignores the enabled state. Example: End
    // and Center checked gives 0x1 | 0x10 = 0x11.
    int mask = 0;

    if (endCheck.isChecked())
      mask = mask | 0x1;
    if (midCheck.isChecked()) {
      mask = mask | 0x2;
    }
    if (interCheck.isChecked()) {
      mask = mask | 0x4;
    }
    if (centCheck.isChecked()) {
      mask = mask | 0x10;
    }
    if (quadCheck.isChecked()) {
      mask = mask | 0x20;
    }
    if (tangCheck.isChecked()) {
      mask = mask | 0x40;
    }
    if (perpCheck.isChecked()) {
      mask = mask | 0x80;
    }
    if (insCheck.isChecked()) {
      mask = mask | 0x100;
    }
    if (pointCheck.isChecked()) {
      mask = mask | 0x200;
    }
    if (nearCheck.isChecked()) {
      mask = mask | 0x400;
    }
    
    return mask;
  }

  // Set snap masks checks enable state.
  private void setSnapChecksEnabled(boolean enable)
  {
    // Disabling only blocks user input; the checked states remain and keep feeding buildSnapMask.
    endCheck.setEnabled(enable);
    midCheck.setEnabled(enable);
    interCheck.setEnabled(enable);
    centCheck.setEnabled(enable);
    quadCheck.setEnabled(enable);
    tangCheck.setEnabled(enable);
    perpCheck.setEnabled(enable);
    insCheck.setEnabled(enable);
    pointCheck.setEnabled(enable);
    nearCheck.setEnabled(enable);
  }

  private void checkModeRadio(int id)
  {
    // RadioGroup.check does not invoke the buttons' click listeners, which is why onCreate calls
    // onModeSelected itself.
    strumGroup.check(id);
  }

  /**
   * Opaque native engine handle taken from the launching intent.
   */
  protected long  engineHandle;

  RadioGroup strumGroup;
  RadioButton freeRadio;
  RadioButton inscoordRadio;
  RadioButton snapRadio;
  CheckBox endCheck;
  CheckBox quadCheck;
  CheckBox pointCheck;
  CheckBox midCheck;
  CheckBox tangCheck;
  CheckBox nearCheck;
  CheckBox interCheck;
  CheckBox insCheck;
  CheckBox centCheck;
  CheckBox perpCheck;
  Button okButton;

  /**
   * Working copy of the engine settings, written back only by the OK handler.
   */
  int snapMask;
  boolean snapOn;

  /**
   * Routes radio clicks by view id; any other id matches no branch in onModeSelected and changes
   * nothing.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      onModeSelected(v.getId());
    }
  };

  /**
   * Ignores which box changed and rebuilds the whole mask.
   */
  CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      onSnapCheckChanged(buttonView.getId());
    }
  };

  ThrottledClickListener okListener = new ThrottledClickListener() {

    @Override
    public void onThrottledClick(View v)
    {
      // Zero means no error was found.
      int errId = 0;

      // check for errors.
      if (snapOn && snapMask == 0) {
        errId = R.string.errorNoSnapSelected;
      }

      // Free passes even with an empty mask because snapOn is false; Inscoord always passes
      // because its mask contains 0x20000.
      if (errId == 0) {
        setResult(RESULT_OK);
        // The flag is set before the mask, and both are set before the activity finishes.
        NativeLibGcd6cden.GcadEng_SetPermanentSnapperOn(engineHandle, snapOn);
        NativeLibGcd6cden.GcadEng_SetPermanentSnapperMask(engineHandle, snapMask);
        finish();
      } else {
        // The activity stays open behind the alert so the user can correct the selection.
        AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
        alert.setTitle(R.string.app_name);
        alert.setMessage(errId);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
          }
        });
        alert.create().show();
      }
    }

  };

}
