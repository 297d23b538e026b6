/*
 * Edits the name, notes, semi-major axis and flattening value of a native ellipsoid record whose
 * handle arrives in the launching intent. The widgets are filled from the native record on first
 * creation, or from the saved bundle after recreation, and onResume writes the cached values back
 * into them. The OK handler checks the name and both numbers, writes all four values into the
 * native record and returns RESULT_OK. The back key returns RESULT_CANCELED without calling any
 * native setter.
 */
package lannebex.mercurio.gpsorientation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

@SuppressWarnings("ConstantConditions")
public class JDlgUserEllipsoidParams extends ActionBarActivity {
    /**
     * Informazioni di base
     */

    GEditText nameEdit;
    GEditText notesEdit;

    Button okButton;

    /**
     * Parametri ellissoico
     */
    GEditDist semiMajorEdit;
    GEditDouble flatteningEdit;

    /**
     * Parametri correnti
     */
    String ellName;
    String ellNotes;

    /**
     * Cached 1/f and semi-major axis; they match the widgets only after onCreate,
     * onSaveInstanceState or a successful OK, not while the user is typing.
     */
    double ell1F;
    double ellA;

    /**
     * Stato
     */
    String originalName;
    /**
     * Native handle taken from the "pEllipsoidData" extra; the OK handler writes into it, and a
     * zero handle skips reading it in onCreate.
     */
    long ellipsoidData;
    boolean addMode;

    CompoundButton.OnCheckedChangeListener autoNameListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            nameEdit.setEnabled(!isChecked);
        }
    };
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // The name is checked in three steps: it must be non-empty, pass the native name rule
            // and, only if it differs from originalName, not be used by another ellipsoid. Each
            // failure shows an error toast and keeps the dialog open.
            String a_name= nameEdit.getText().toString();
            if(a_name.isEmpty()) {
                CustomToast.makeErrorToast(JDlgUserEllipsoidParams.this, R.string.EllDataNoNameError, Toast.LENGTH_LONG).show();
                return;
            } else {
                if (!NativeLibGc2cogr.TpsProjM_IsValidGeoObjectName(a_name)) {
                    CustomToast.makeErrorToast(JDlgUserEllipsoidParams.this, R.string.UserInvalidName, Toast.LENGTH_LONG).show();
                    return;
                }
                // Skipping the lookup for an unchanged name stops an existing ellipsoid from
                // clashing with itself. Editing "A" and keeping "A" goes straight to the number
                // checks, while renaming it to "B" fails if "B" is found.
                if (originalName.compareTo(a_name) != 0) {
                    // A nonzero handle from the lookup is treated as a name already in use.
                    long c_ellipsoid = NativeLibGc2cogr.TpsProjM_FindEllipsoid(a_name, false, false);
                    if (c_ellipsoid != 0) {
                        CustomToast.makeErrorToast(JDlgUserEllipsoidParams.this, R.string.SearchEllDataError, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            //Parametri
            String zerostr=getResources().getString(R.string.MeasUnitValidValue);
            // Both numeric fields are checked against the same resource string, and || stops at
            // the first invalid one. On any failure the method returns here, so the native record
            // keeps its old values.
            if(!flatteningEdit.checkValid(zerostr) || !semiMajorEdit.checkValid(zerostr)) return;

            //Applica modifiche
            ellName=a_name;
            ellNotes = notesEdit.getText().toString();

            ell1F= flatteningEdit.getValue();
            ellA= semiMajorEdit.getValue();

            //JNI To C
            NativeLibGc2cogr.EllipsoidData_SetName(ellipsoidData, ellName);
            NativeLibGc2cogr.EllipsoidData_Set1f(ellipsoidData,ell1F);
            NativeLibGc2cogr.EllipsoidData_SetA(ellipsoidData,ellA);
            NativeLibGc2cogr.EllipsoidData_SetNotes(ellipsoidData, ellNotes);

            // The result code is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            JDlgUserEllipsoidParams.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgo_activity_mercurio_ellipsoidparam);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        nameEdit =(GEditText) findViewById(R.id.ellparams_editTextName);
        semiMajorEdit=(GEditDist) findViewById(R.id.ellparams_editA);
        flatteningEdit=(GEditDouble) findViewById(R.id.ellparams_edit1f);
        notesEdit=(GEditText) findViewById(R.id.ellparams_editNote);

        okButton = (Button) findViewById(R.id.ellparams_btnOk);
        okButton.setOnClickListener(okListener);

        // Both extras are required, because getExtras() is dereferenced without a check.
        ellipsoidData =getIntent().getExtras().getLong("pEllipsoidData");
        addMode=getIntent().getExtras().getBoolean("bAdd");

        // After recreation the edited values come from the bundle instead of the native record, so
        // in-progress typing survives, for example, a rotation.
        if(savedInstanceState != null) {
            ellName =savedInstanceState.getString("sEllName");
            ellA=savedInstanceState.getDouble("dEllA");
            ell1F=savedInstanceState.getDouble("dEll1F");
            ellNotes =savedInstanceState.getString("sEllNotes");
            //Il nome originale non e' nello stato salvato: i dati nativi non sono ancora stati modificati
            if(ellipsoidData!=0) originalName = NativeLibGc2cogr.EllipsoidData_GetName(ellipsoidData);
        } else {
            if(ellipsoidData!=0) {
                ellName = NativeLibGc2cogr.EllipsoidData_GetName(ellipsoidData);
                originalName=ellName;
                ell1F = NativeLibGc2cogr.EllipsoidData_Get1f(ellipsoidData);
                ellA=NativeLibGc2cogr.EllipsoidData_GetA(ellipsoidData);
                ellNotes = NativeLibGc2cogr.EllipsoidData_GetNotes(ellipsoidData);
            }
        }

        nameEdit.setText(ellName);
        notesEdit.setText(ellNotes);

        flatteningEdit.setValue(ell1F);
        semiMajorEdit.setValue(ellA);
    }

    @Override
    public void onResume() {
        // Writes the cached values back into the widgets each time the activity resumes, so
        // whatever ellName, ellNotes, ell1F and ellA hold is what the user sees.
        super.onResume();
        nameEdit.setText(ellName);
        notesEdit.setText(ellNotes);

        flatteningEdit.setValue(ell1F);
        semiMajorEdit.setValue(ellA);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The cached fields are refreshed from the widgets before saving, so the bundle and the
        // next onResume use the text currently on screen.
        ellName =nameEdit.getText().toString();
        ellNotes =notesEdit.getText().toString();
        ell1F=flatteningEdit.getValue();
        ellA=semiMajorEdit.getValue();

        savedInstanceState.putString("sEllName", ellName);
        savedInstanceState.putString("sEllNotes", ellNotes);
        savedInstanceState.putDouble("dEll1F", ell1F);
        savedInstanceState.putDouble("dEllA", ellA);

    }

    @Override
    public boolean onKeyDown( int a_key_code, KeyEvent p_event )
    {
        // Back is handled here so the caller always gets RESULT_CANCELED and no native setter
        // runs.
        if( a_key_code == KeyEvent.KEYCODE_BACK )
        {
            setResult(RESULT_CANCELED);
            JDlgUserEllipsoidParams.this.finish();
            return( false );
        } else return( super.onKeyDown( a_key_code, p_event ) );
    }

}
