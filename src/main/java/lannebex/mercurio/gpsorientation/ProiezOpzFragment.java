/*
 * Edits the base GPS datum type and the name of the coordinate conversion held by
 * calibrationActivity.convCoordHandle. On first creation onCreateView reads both values from the
 * native conversion; after recreation it restores only the spinner position from the bundle.
 * onPause, onResume and onSaveInstanceState carry that position in selectedIndex and in the
 * bundle. canGoBack copies the typed name into pointName and rejects it with an alert when it is
 * empty, already used or reserved. commitPage then writes the datum type and pointName back to the
 * native conversion.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;

/**
 * Calibration page that picks the base GPS datum transformation and the name of the coordinate
 * conversion. canGoBack validates the name; commitPage writes both into the native conversion.
 */
public class ProiezOpzFragment extends BaseCalibrationFragment
{
    TextView transfLabel;
    Spinner transfSpinner;

    EditText nameEdit;

    /**
     * Spinner position that onResume applies; it stays -1 until onCreateView fills it.
     */
    int selectedIndex = -1;

    /**
     * Name that commitPage writes. canGoBack refreshes it from nameEdit, so canGoBack must run
     * before commitPage for an edited name to be stored.
     */
    String pointName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage01_proiezopz, container, false);

        String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - "
                + getResources().getString(R.string.ProiezOpz_DlgTitle);
        getActivity().setTitle(title);

        transfLabel = (TextView) view.findViewById(R.id.proiezopz_lblTrasfCoord);
        nameEdit = (EditText) view.findViewById(R.id.proiezopz_edtNomePun);

        // The label takes focus, so the page opens with focus on the label rather than on
        // nameEdit.
        transfLabel.setFocusable(true);
        transfLabel.setFocusableInTouchMode(true);
        transfLabel.requestFocus();

        transfSpinner = (Spinner) view.findViewById(R.id.proiezopz_cmbTrasf);

        if(savedInstanceState == null)
        {
            // The spinner position is exchanged directly with the native datum type value, here
            // and in commitPage, so the spinner entries must follow that order.
            selectedIndex = NativeLibGc2cogr.ConvCoord_GetTpDtBaseGps(calibrationActivity.convCoordHandle);

            //nome punto

            pointName = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(calibrationActivity.convCoordHandle);

            nameEdit.setText(pointName);

        }
        else
        {
            // Only the spinner position comes from the bundle. nameEdit keeps its text through the
            // view's own saved state, and pointName stays null until canGoBack sets it.
            selectedIndex = savedInstanceState.getInt("nTrasfSel");

        }


        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The selection is applied here, after the view exists, using the value kept by onPause or
        // by onCreateView.
        transfSpinner.setSelection(selectedIndex);
    }

    @Override
    public void onPause()
    {
        // Stored before super.onPause, so coming back to this page shows the same choice.
        selectedIndex = transfSpinner.getSelectedItemPosition();
        super.onPause();
    }

    @Override
    public boolean canGoBack()
    {

        pointName = nameEdit.getText().toString();


        // Only a zero-length string is rejected here; a name made of spaces passes this check.
        if( pointName.isEmpty())
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());

            alertDialogBuilder.setTitle(R.string.app_name);
            alertDialogBuilder.setMessage(R.string.ProiezOpz_alertNoName);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog dialog = alertDialogBuilder.create();
            dialog.show();

            return  false;

        }
        else
        {

            // On a name clash, and below for a reserved name, the field is reset to the name
            // stored in the native conversion. An empty name is instead left empty.
            if(NativeLibGmw3dtgp.LibGpsListCC_IsExistingName(calibrationActivity.libGpsHandle, pointName, calibrationActivity.convCoordHandle))
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());

                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage(R.string.ProiezOpz_alertNameExist);
                alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = alertDialogBuilder.create();
                dialog.show();

                pointName = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(calibrationActivity.convCoordHandle);

                nameEdit.setText(pointName);


                return  false;


            }
            else
            {
                // The match is exact and case-sensitive, so for example rototranslation is
                // accepted.
                if("Elaborazione Pregeo".equals(pointName) || "Rototranslation".equals(pointName))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getView().getContext());

                    alertDialogBuilder.setTitle(R.string.app_name);
                    alertDialogBuilder.setMessage(R.string.ProiezOpz_alertNameInvalid);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

                    alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialogInterface.dismiss();
                        }
                    });

                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();

                    pointName = NativeLibGc2cogr.ConvCoord_GetNameConvCoord(calibrationActivity.convCoordHandle);

                    nameEdit.setText(pointName);
                    return  false;



                }


            }

        }


        return true;
    }

    @Override
    public void commitPage()
    {
        // Read again here so that a choice made after the last onPause is the one committed.
        selectedIndex = transfSpinner.getSelectedItemPosition();

        NativeLibGc2cogr.ConvCoord_SetTpDtBaseGps(calibrationActivity.convCoordHandle, selectedIndex);

        //aggiorno il nome

        NativeLibGc2cogr.ConvCoord_SetNameConvCoord(calibrationActivity.convCoordHandle, pointName);

        NativeLibGc2cogr.ConvCoord_SetCalcLibCmp(calibrationActivity.convCoordHandle, false);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Read back under the same key in onCreateView when the fragment is recreated.
        outState.putInt("nTrasfSel", transfSpinner.getSelectedItemPosition());

    }

}
