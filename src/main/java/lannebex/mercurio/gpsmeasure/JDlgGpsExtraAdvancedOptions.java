/*
 * Edits the offset options of a point acquisition held in native memory, addressed by the long
 * handle acquisPt that every NativeLibGmw3dtsa call takes. onCreate reads the handle and the
 * current values from one of two sources: the launching intent and the native getters, or a bundle
 * that onSaveInstanceState wrote. The spinner position picks which native getter and setter pair
 * backs each of the two value fields. refreshView relabels and reconfigures the fields whenever
 * the spinner or the offset checkbox changes. Only validateAndSave writes to the native object,
 * while the back key and the home button finish without touching it.
 */
package lannebex.mercurio.gpsmeasure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditLenAngle;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

public class JDlgGpsExtraAdvancedOptions extends BaseCommActivity
{

    /**
     * Reruns refreshView on every spinner change, so the labels and the second field's edit type
     * follow the chosen mode.
     */
    android.widget.AdapterView.OnItemSelectedListener
            itemSelectedListener
        = new android.widget.AdapterView.OnItemSelectedListener()
    {

        @Override
        public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2,
                final long arg3
        )
        {
            refreshView();
        }


        @Override
        public void onNothingSelected(final AdapterView<?> arg0)
        {
        }

    };

    /**
     * Reruns refreshView when the offset checkbox toggles, which enables or disables all four
     * inputs together.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked
        )
        {
            refreshView();
        }

    };

    /**
     * Finishes only after validateAndSave has accepted the values and written them. On a failed
     * check finish is not called, so the dialog stays open on the same values.
     */
    ThrottledClickListener confirmListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick( final View view)
        {
            if ( validateAndSave())
                finish();
        }

    };

    protected TextView azimuthLabel;
    protected TextView zenithLabel;
    protected GEditLenAngle azimuthEdit;
    protected GEditMultiType zenithEdit;
    protected GEditDist distanceEdit;
    protected Spinner modeSpinner;
    protected CheckBox offsetCheckBox;
    protected Button confirmButton;

    /**
     * Handle to the native options object. It is only passed to NativeLibGmw3dtsa calls, and it
     * must survive recreation because every read and write goes through it.
     */
    private long acquisPt = 0;

    public JDlgGpsExtraAdvancedOptions()
    {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.lgm_activity_mercurio_acqextraopz_advanced);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        azimuthLabel = (TextView) findViewById( R.id.gpsextraopzadv_txtAzim);
        zenithLabel = (TextView) findViewById( R.id.gpsextraopzadv_txtZenit);
        azimuthEdit = (GEditLenAngle) findViewById( R.id.gpsextraopzadv_edtAzim);
        zenithEdit = (GEditMultiType) findViewById( R.id.gpsextraopzadv_edtZenit);
        distanceEdit = (GEditDist) findViewById( R.id.gpsextraopzadv_edtDistOr);
        modeSpinner = (Spinner) findViewById( R.id.gpsextraopzadv_spnMode);
        offsetCheckBox = (CheckBox) findViewById( R.id.gpsextraopzadv_chkOffActive);
        confirmButton = (Button) findViewById( R.id.gpsextraopzadv_btnConfirm);

        // Imposto i listener
        confirmButton.setOnClickListener( confirmListener);
        offsetCheckBox.setOnCheckedChangeListener( checkedChangeListener);
        modeSpinner.setOnItemSelectedListener( itemSelectedListener);

        // Prepara i valori dei listbox
        final String[] spinnerItems = new String[]{
                getResources().getString( R.string.gpsextraopzadv_spnItemAzToZe),
                getResources().getString( R.string.gpsextraopzadv_spnItemAztoDV),
                getResources().getString( R.string.gpsextraopzadv_spnItemAOtoZe),
                getResources().getString( R.string.gpsextraopzadv_spnItemAOtoDV),
        };
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>( this,
                android.R.layout.simple_spinner_dropdown_item, spinnerItems);
        modeSpinner.setAdapter( adapter);

        boolean bOffsetActive;
        int nOffsetMode;
        double dValueDistOriz;
        double dValueAngHoriz;
        double dValueAngVert;

        // A fresh start reads from the native object, while a recreation reads the bundle from
        // onSaveInstanceState, so unconfirmed edits are not overwritten by stored values. The two
        // paths use different keys for the handle ("AcquisPtOptions" and "pAcquisPtOpz"), and each
        // must match its writer.
        if ( savedInstanceState == null)
        {
            // Recupero il puntatore all'originale
            acquisPt = getIntent().getExtras().getLong( "AcquisPtOptions");

            // Leggo i valori correnti dal puntatore originale
            bOffsetActive = NativeLibGmw3dtsa.OpzAcquisPt_GetOffsetAtti( acquisPt);
            nOffsetMode = NativeLibGmw3dtsa.OpzAcquisPt_GetModalOffse( acquisPt);
            dValueDistOriz = NativeLibGmw3dtsa.OpzAcquisPt_GetDistOrizzo( acquisPt);
            // Both values keep this initial number only when the mode lies outside 0 to 3, because
            // each switch below assigns one of them for every listed mode.
            dValueAngHoriz = dValueAngVert = 1.7E200;

            // Modes 0 and 1 fill the first field from OpzAcquisPt_GetAngAzimuta, and modes 2 and 3
            // from OpzAcquisPt_GetAngOrizzon. For example, mode 3 reads OpzAcquisPt_GetAngOrizzon
            // here and OpzAcquisPt_GetDistVertic in the next switch.
            switch ( nOffsetMode)
            {
            case 0:
            case 1:
                dValueAngHoriz
                    = NativeLibGmw3dtsa.OpzAcquisPt_GetAngAzimuta( acquisPt);
                break;

            case 2:
            case 3:
                dValueAngHoriz
                    = NativeLibGmw3dtsa.OpzAcquisPt_GetAngOrizzon( acquisPt);
                break;
            }

            switch ( nOffsetMode)
            {
            case 0:
            case 2:
                dValueAngVert
                    = NativeLibGmw3dtsa.OpzAcquisPt_GetAngZenital( acquisPt);
                break;

            case 1:
            case 3:
                dValueAngVert
                    = NativeLibGmw3dtsa.OpzAcquisPt_GetDistVertic( acquisPt);
                break;
            }
        } else
        {
            // Recupero il puntatore all'originale
            acquisPt = savedInstanceState.getLong( "pAcquisPtOpz");

            nOffsetMode = savedInstanceState.getInt( "nOffsetMode");
            dValueDistOriz = savedInstanceState.getDouble( "dValueDistOriz");
            dValueAngHoriz = savedInstanceState.getDouble( "dValueAngHoriz");
            dValueAngVert = savedInstanceState.getDouble( "dValueAngVert");
            bOffsetActive = savedInstanceState.getBoolean( "bOffsetActive");
        }

        // Runs before the fields are filled, so labels, enabled state and the second field's edit
        // type match the initial spinner position and checkbox. The listeners rerun it when
        // setSelection or setChecked below change those controls.
        refreshView();

        // Imposto i valori grafici
        azimuthEdit.setValue( dValueAngHoriz);
        zenithEdit.setValue( dValueAngVert);
        distanceEdit.setValue( dValueDistOriz);
        modeSpinner.setSelection( nOffsetMode);
        offsetCheckBox.setChecked( bOffsetActive);
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        super.onSaveInstanceState( savedInstanceState);
        // Stores the on-screen values rather than the native ones, so a recreation keeps edits
        // that were never confirmed.
        savedInstanceState.putLong( "pAcquisPtOpz", acquisPt);
        savedInstanceState.putInt( "nOffsetMode",
                        modeSpinner.getSelectedItemPosition());
        savedInstanceState.putDouble( "dValueDistOriz", distanceEdit.getValue());
        savedInstanceState.putDouble( "dValueAngHoriz", azimuthEdit.getValue());
        savedInstanceState.putDouble( "dValueAngVert", zenithEdit.getValue());
        savedInstanceState.putBoolean( "bOffsetActive",
                offsetCheckBox.isChecked());
    }

    /**
     * Returns false at the first field that fails its check, leaving the native object unchanged.
     * On success it writes the flag, the mode, the horizontal distance and the two mode-dependent
     * values, then returns true.
     */
    public boolean validateAndSave()
    {
        double dValueDistOriz;
        double dValueAngHoriz;
        double dValueAngVert;

        // Leggo i dati dalla UI
        final boolean bOffsetActive = offsetCheckBox.isChecked();
        final int nOffsetMode = modeSpinner.getSelectedItemPosition();

        // Se sono attivi, li verifico
        if ( bOffsetActive)
        {
            // Azimut/Angolo orizzontale
            if ( !azimuthEdit.checkInRange( -1.0E12, 1.0E12, ""))
                return false;

            // Offset distanza Orizzontale
            if ( !distanceEdit.checkValid( ""))
                return false;

            // In modes 0 and 2 the second field holds the zenith angle and gets the plain validity
            // check. In modes 1 and 3 it holds a vertical distance, accepted anywhere within
            // ±1.0E12 so that negative values pass.
            if ( nOffsetMode == 0 || nOffsetMode == 2)
            {
                // angolo Zenitale
                if ( !zenithEdit.checkValid( ""))
                    return false;
            } else
            {
                // Offset distanza Verticale che può anche essere negativa
                if ( !zenithEdit.checkInRange( -1.0E12, 1.0E12, ""))
                    return false;
            }
        }

        // Preparo i valori da restituire
        dValueAngHoriz = azimuthEdit.getValue();
        dValueAngVert = zenithEdit.getValue();
        dValueDistOriz = distanceEdit.getValue();

        // Li inserisco nell'AcquisPt associato all'Intent
        NativeLibGmw3dtsa.OpzAcquisPt_SetOffsetAtti( acquisPt, bOffsetActive);
        NativeLibGmw3dtsa.OpzAcquisPt_SetModalOffse( acquisPt, nOffsetMode);
        NativeLibGmw3dtsa.OpzAcquisPt_SetDistOrizzo( acquisPt, dValueDistOriz);
        // Only one setter per field is called. For example, a save in mode 2 writes
        // OpzAcquisPt_SetAngOrizzon and leaves the value behind OpzAcquisPt_SetAngAzimuta as it
        // was.
        switch ( nOffsetMode)
        {
        case 0:
        case 1:
            NativeLibGmw3dtsa.OpzAcquisPt_SetAngAzimuta( acquisPt, dValueAngHoriz);
            break;
        case 2:
        case 3:
            NativeLibGmw3dtsa.OpzAcquisPt_SetAngOrizzon( acquisPt, dValueAngHoriz);
            break;
        }

        switch ( nOffsetMode)
        {
        case 0:
        case 2:
            NativeLibGmw3dtsa.OpzAcquisPt_SetAngZenital( acquisPt, dValueAngVert);
            break;

        case 1:
        case 3:
            NativeLibGmw3dtsa.OpzAcquisPt_SetDistVertic( acquisPt, dValueAngVert);
            break;
        }

        return true;
    }

    /**
     * Reads the live checkbox and spinner state, so it gives the same result whether called from
     * onCreate or from either listener.
     */
    private void refreshView()
    {

        // Enable extra options based on offset checkbox
        final boolean bChecked = offsetCheckBox.isChecked();
        final int nOffsetMode = modeSpinner.getSelectedItemPosition();

        azimuthEdit.setEnabled( bChecked);
        zenithEdit.setEnabled( bChecked);
        distanceEdit.setEnabled( bChecked);
        modeSpinner.setEnabled( bChecked);

        switch ( nOffsetMode)
        {
        case 0:
        case 1:
            azimuthLabel.setText(
                    getResources().getString( R.string.gpsextraopzadv_lblAzim)); // Azimut
            break;

        case 2:
        case 3:
            azimuthLabel.setText(
                    getResources().getString( R.string.gpsextraopzadv_lblAngOr)); // Ang.
                                                                                  // Orizzont
            break;
        }
        switch ( nOffsetMode)
        {
        case 0:
        case 2:
            zenithLabel.setText(
                    getResources().getString( R.string.gpsextraopzadv_lblZenit));
            // The same field switches between eMuvLenAngle for modes 0 and 2 and eMuvQuote for
            // modes 1 and 3. Validation and the native setter for this field follow the same mode
            // split.
            zenithEdit.setEditType( NativeLibGdk0lang.enumMeasUnitValue.eMuvLenAngle);
            break;

        case 1:
        case 3:
            zenithLabel.setText(
                    getResources().getString( R.string.gpsextraopzadv_lblDistVr));
            zenithEdit.setEditType( NativeLibGdk0lang.enumMeasUnitValue.eMuvQuote);
            break;
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Back cancels with RESULT_CANCELED. Since only validateAndSave writes, the native options
        // keep their previous values.
        if ( keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult( android.app.Activity.RESULT_CANCELED, null);
            finish();
            return false;
        }

        return super.onKeyDown( keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch ( item.getItemId())
        {
        // The action bar home button cancels the same way as the back key.
        case android.R.id.home:
            setResult( android.app.Activity.RESULT_CANCELED, null);
            finish();
            return true;

        }

        return super.onOptionsItemSelected( item);
    }
}
