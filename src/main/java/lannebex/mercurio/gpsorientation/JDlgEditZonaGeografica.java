/*
 * Lets the user view and edit the datum conversion attached to the calibration activity's
 * coordinate converter: a name, three translations, three rotations, a scale and a radio choosing
 * between "da" and "a". onCreateView fetches the native handle and loads the values into the
 * fields, either from the native conversion or from the saved Bundle. onResume then copies the
 * fields into the widgets. onSaveInstanceState stores the widget contents under the same keys
 * onCreateView reads back. canGoBack refuses to leave while a required box is empty, and
 * commitPage copies the widgets into the fields and pushes them to the native conversion.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;

/**
 * Edits the name and seven datum coefficients of the conversion returned by
 * ConvCoord_GetConvDtBaseGps for the current session. Values sit in the fields between lifecycle
 * steps. onResume fills the widgets from them, and only commitPage writes them back to the native side.
 */
public class JDlgEditZonaGeografica extends  BaseCalibrationFragment
{
    /**
     * Working copy of the conversion values; onResume fills the widgets from these, so
     * onCreateView must set them before the first resume.
     */
    String zonaName;
    double scalaK;
    /**
     * 0 checks the "da" radio and any other value checks "a"; the constructor's -1 is replaced in
     * onCreateView on both the fresh and the restored path.
     */
    int scalaType;
    double traslTx, traslTy, traslTz;
    double rotRx, rotRy, rotRz;
    /**
     * Native pointer to the conversion being edited; 0 means there is none, and then commitPage
     * writes nothing.
     */
    long convHandle;

    TextView zonaLabel;
    GEditTxt zonaEdit;
    // coeff scala
    GEditDouble scalaKEdit;
    RadioGroup scalaRadio;
    // coeff traslazione
    GEditDouble traslTxEdit, traslTyEdit, traslTzEdit;
    // coeff rotazione
    GEditDouble rotRxEdit, rotRyEdit, rotRzEdit;

    /**
     * Decides whether the name box can be edited and whether an empty name blocks canGoBack;
     * onCreateView sets it to false.
     */
    boolean editable;

    public JDlgEditZonaGeografica()
    {
        zonaName = "";
        scalaK = 0.0;
        rotRx = rotRy = rotRz = 0.0;
        traslTx = traslTy = traslTz = 0.0;
        scalaType = -1; // indeterminato
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.lgo_activity_mercurio_editzona, container, false);

        // Making the label focusable and requesting focus on it gives the initial focus to the
        // label rather than to one of the edit boxes.
        zonaLabel = (TextView)view.findViewById(R.id.editzona_lblZona);
        zonaLabel.setFocusable(true);
        zonaLabel.setFocusableInTouchMode(true);
        zonaLabel.requestFocus();

        zonaEdit = (GEditTxt)view.findViewById(R.id.editzona_edtZona);
        // coeff scala
        scalaKEdit = (GEditDouble)view.findViewById(R.id.editzona_edtScalaK);
        scalaRadio = (RadioGroup)view.findViewById(R.id.editzona_RadScala);
        // coeff traslazione
        traslTxEdit = (GEditDouble)view.findViewById(R.id.editzona_edtTraslTx);
        traslTyEdit = (GEditDouble)view.findViewById(R.id.editzona_edtTraslTy);
        traslTzEdit = (GEditDouble)view.findViewById(R.id.editzona_edtTraslTz);
        // coeff rotazione
        rotRxEdit = (GEditDouble)view.findViewById(R.id.editzona_edtRotRx);
        rotRyEdit = (GEditDouble)view.findViewById(R.id.editzona_edtRotRy);
        rotRzEdit = (GEditDouble)view.findViewById(R.id.editzona_edtRotRz);

        // puntatore zona
        convHandle = NativeLibGc2cogr.ConvCoord_GetConvDtBaseGps(calibrationActivity.convCoordHandle);
        editable = false;

        if (savedInstanceState == null)
        {
            if (convHandle != 0)
            {
                // - estrai i dati della zona selezionata
                zonaName = NativeLibGc2cogr.DatumConv_GetNome(convHandle);
                double[] parcoeff = new double[7];
                // Layout of parcoeff is 0..2 translations, 3..5 rotations and 6 scale. A true flag
                // gives scalaType 0 ("da"), false gives 1. commitPage maps the same radio back to
                // SetCoeffFromStd or SetCoeffToStd, so these two mappings must stay paired.
                boolean da_a = NativeLibGc2cogr.DatumConv_GetCoeff(convHandle, parcoeff);
                scalaType = da_a ? 0 : 1;
                scalaK = parcoeff[6];
                traslTx = parcoeff[0];
                traslTy = parcoeff[1];
                traslTz = parcoeff[2];
                rotRx = parcoeff[3];
                rotRy = parcoeff[4];
                rotRz = parcoeff[5];

            }
            else
            {
                // With no conversion the coefficients stay at 0.0 and "da" is preselected; commitPage
                // will write nothing back.
                scalaType = 0;
            }
        }
        else
        {
            // Restore path: these keys must match the ones written by onSaveInstanceState, or the
            // values come back as the Bundle defaults.
            zonaName = savedInstanceState.getString("sZona");
            scalaK = savedInstanceState.getDouble("dScalaK");
            scalaType = savedInstanceState.getInt("iScalaType");
            traslTx = savedInstanceState.getDouble("dTraslTx");
            traslTy = savedInstanceState.getDouble("dTraslTy");
            traslTz = savedInstanceState.getDouble("dTraslTz");
            rotRx = savedInstanceState.getDouble("dRotRx");
            rotRy = savedInstanceState.getDouble("dRotRy");
            rotRz = savedInstanceState.getDouble("dRotRz");
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        zonaEdit.setText(zonaName);

        // A scalaType of 1, or any other non-zero value, checks the "a" button.
        scalaRadio.check((scalaType == 0) ? R.id.editzona_radScalaDa : R.id.editzona_radScalaA);

        scalaKEdit.setValue(scalaK);

        traslTxEdit.setValue(traslTx);
        traslTyEdit.setValue(traslTy);
        traslTzEdit.setValue(traslTz);

        rotRxEdit.setValue(rotRx);
        rotRyEdit.setValue(rotRy);
        rotRzEdit.setValue(rotRz);

        // Runs after the widgets are filled, so the name box ends up disabled while editable is
        // false.
        updateZonaEnabled();
    }

    public void updateZonaEnabled()
    {
        zonaEdit.setEnabled(editable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Values are read from the widgets, not the fields, so edits not yet committed survive
        // recreation and come back through onCreateView.
        outState.putString("sZona", zonaEdit.getText().toString());
        outState.putDouble("dScalaK", scalaKEdit.getValue());
        // salva il tipo di scala (0 = "da", 1 = "a"), come atteso da onResume
        outState.putInt("iScalaType", (scalaRadio.getCheckedRadioButtonId() == R.id.editzona_radScalaDa) ? 0 : 1);
        outState.putDouble("dTraslTx", traslTxEdit.getValue());
        outState.putDouble("dTraslTy", traslTyEdit.getValue());
        outState.putDouble("dTraslTz", traslTzEdit.getValue());
        outState.putDouble("dRotRx", rotRxEdit.getValue());
        outState.putDouble("dRotRy", rotRyEdit.getValue());
        outState.putDouble("dRotRz", rotRzEdit.getValue());
    }

    @Override
    public boolean canGoBack()
    {
        // Leaving is blocked when any of the seven numeric boxes is empty, or when the name is
        // empty while it is editable; for example an empty rotRz alone gives false and shows the
        // alert.
        boolean commit = true;
        commit = commit &&
                !(zonaEdit.length() == 0 && editable ) &&
                !(traslTxEdit.length() == 0 ||
                traslTyEdit.length() == 0 ||
                traslTzEdit.length() == 0 ||
                rotRxEdit.length() == 0 ||
                rotRyEdit.length() == 0 ||
                rotRzEdit.length() == 0 ||
                scalaKEdit.length() == 0);

        if (commit == false)
        {
            // The dialog only informs the user; the caller sees false and stays on the page.
            AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.AlertMsgEmptyData);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();
        }
        return commit;
    }

    @Override
    public void commitPage()
    {
        // The fields are refreshed from the widgets before the native calls, so a later onResume
        // shows the committed values.
        if (convHandle != 0)
        {
            // estrai i dati della zona modificata
            zonaName = zonaEdit.getText().toString();
            traslTx = traslTxEdit.getValue();
            traslTy = traslTyEdit.getValue();
            traslTz = traslTzEdit.getValue();
            rotRx = rotRxEdit.getValue();
            rotRy = rotRyEdit.getValue();
            rotRz = rotRzEdit.getValue();
            scalaK = scalaKEdit.getValue();
            // - salva i nuovi dati della zona
            NativeLibGc2cogr.DatumConv_SetNome(convHandle, zonaName);
            if (scalaRadio.getCheckedRadioButtonId() == R.id.editzona_radScalaDa)
            {
                NativeLibGc2cogr.DatumConv_SetCoeffFromStd(convHandle, traslTx, traslTy, traslTz, rotRx, rotRy, rotRz, scalaK);
            }
            else
            {
                NativeLibGc2cogr.DatumConv_SetCoeffToStd(convHandle, traslTx, traslTy, traslTz, rotRx, rotRy, rotRz, scalaK);
            }
        }
    }

}
