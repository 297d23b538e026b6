/*
 * Shows the azimuth and the two slopes of the dialog's plane in three edit fields. Two buttons
 * rotate the azimuth by 100, and a text watcher wraps it into the range from 0 up to 400. refresh
 * loads the values from the egn plane through the calc plane and enables editing only for type 0
 * planes whose properties could be read. isReady sends the edited values back through the calc
 * plane into the egn plane, and canGoBack turns a failed recomputation into an error toast.
 */
package lannebex.mercurio.libcommonbase;

import android.widget.Toast;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditPosAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.math.BigDecimal;

/**
 * Page of the plane selection dialog for editing azimuth and the two slope values of a type 0
 * plane. Both the next button and back navigation go through the dialog's confirmPlane or
 * isReady.
 */
public class SelPlanePropFragment extends BaseFragment
{
    GEditPosAngle azimuthEdit;
    GEditDouble penLonEdit;
    GEditDouble penTrasEdit;

    ImageButton rightRotButton;
    ImageButton leftRotButton;

    Button nextButton;

    // Dialog
    JDlgSelPlaneMain planeDialog;


    /**
     * Every edit of the azimuth text runs adjustAzimut with no offset, so a typed value outside 0
     * to 400 is wrapped in place.
     */
    TextWatcher azimuthWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void afterTextChanged(Editable s)
        {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            adjustAzimut(0);
        }
    };

    /**
     * The rotate buttons shift the azimuth by plus or minus 100 and wrap the result through
     * adjustAzimut.
     */
    ThrottledClickListener rightRotListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            adjustAzimut(100d);
        }
    };
    ThrottledClickListener leftRotListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            adjustAzimut(-100d);
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            planeDialog.confirmPlane();
        }
    };

    double cachedValue1 = 1.7E200;
    double cachedValue2 = 1.7E200;
    double cachedValue3 = 1.7E200;
    double cachedValue4 = 1.7E200;
    double cachedValue5 = 1.7E200;
    double cachedValue6 = 1.7E200;

    public boolean isValid()
    {
        return true;
    }
    @Override
    public boolean isReady()
    {
        // Values are applied only for plane type 0 with all three fields enabled. In any other
        // case there is nothing to apply, and it returns true.
        if(planeDialog.getPlaneType() == 0 && azimuthEdit.isEnabled() && (penLonEdit.isEnabled() && penTrasEdit.isEnabled()))
        {
            // Recomputes the calc plane from the three edited values, then copies it into the egn
            // plane whether or not that succeeded; the caller sees only the recomputation's
            // result.
            long c = NativeLibGmw8flce.GetCadEng();
            long dataExtPicc = planeDialog.getCalcPlaneHandle();
            long egnPlane = planeDialog.getEgnPlane();

            double azimuth = this.azimuthEdit.getValue();
            double penLon = this.penLonEdit.getValue();
            double penTras = this.penTrasEdit.getValue();
            boolean boolValid = NativeLibGmw4uclc.CalcPlanePicc_RicalcolaDaProp(dataExtPicc, egnPlane, c, azimuth, penLon, penTras);
            NativeLibGmw4uclc.TEgnPlane_CopyToTEgnPlane(egnPlane, dataExtPicc);

            return boolValid;
        }
        return true;
    }
    /**
     * A fresh page loads its fields from the plane through refresh. A recreated page restores the
     * three values from the keys written in onSaveInstanceState, without touching the plane or the
     * enabled state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View v;
        v = inflater.inflate(R.layout.lcb_fragment_mercurio_selplane_pageprop, container, false);
        planeDialog = (JDlgSelPlaneMain) getActivity();

        azimuthEdit = (GEditPosAngle) v.findViewById(R.id.selplane_pageprop_edtAzimut);
        penLonEdit = (GEditDouble) v.findViewById(R.id.selplane_pageprop_edtPenLon);
        penTrasEdit = (GEditDouble) v.findViewById(R.id.selplane_pageprop_edtPenTras);
        rightRotButton = (ImageButton) v.findViewById(R.id.selplane_pageprop_btnRightRot);
        leftRotButton = (ImageButton) v.findViewById(R.id.selplane_pageprop_btnLeftRot);

        nextButton = (Button) v.findViewById(R.id.selplane_pageprop_btnNext);

        rightRotButton.setOnClickListener(rightRotListener);
        leftRotButton.setOnClickListener(leftRotListener);
        nextButton.setOnClickListener(nextListener);

        if(savedInstanceState == null)
        {
            refresh();
        }
        else
        {
            penLonEdit.setValue(savedInstanceState.getDouble("dPenLon"));
            penTrasEdit.setValue(savedInstanceState.getDouble("dPenTras"));
            azimuthEdit.setValue(savedInstanceState.getDouble("dAzimut"));
        }
        // The watcher is attached last, so filling the fields above does not trigger adjustAzimut.
        azimuthEdit.addTextChangedListener(azimuthWatcher);
        return v;
    }

    /**
     * The fields are filled in every case. The fields and rotate buttons are enabled only when
     * reading the properties succeeded and the recomputed plane is type 0.
     */
    @Override
    public void refresh()
    {
        //Aggiornare GUI visual
        long egnPlane = planeDialog.getEgnPlane();
        long calcPlane = planeDialog.getCalcPlaneHandle();

        NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane(egnPlane, calcPlane);
        NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(calcPlane);

        boolean value = loadPlaneProperties();
        if(NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(calcPlane)!=0)
            value = false;

        azimuthEdit.setEnabled(value);
        penLonEdit.setEnabled(value);
        penTrasEdit.setEnabled(value);

        rightRotButton.setEnabled(value);
        leftRotButton.setEnabled(value);

    }

    /**
     * Shows the three values in the edit fields even when the native call returns false; that
     * success flag is what it returns.
     */
    protected boolean loadPlaneProperties()
    {
        long egnPlane = planeDialog.getEgnPlane();
        long calcPlane = planeDialog.getCalcPlaneHandle();

        boolean value;
        double[] props = new double[3];
        // Fills props with azimuth, longitudinal slope and transverse slope, in that order.
        value = NativeLibGmw4uclc.CalcPlanePicc_GetPropertiesFromEgn(calcPlane, egnPlane, props);

        double azimuth = props[0];
        double penLon = props[1];
        double penTras = props[2];

        azimuthEdit.setValue(azimuth);
        penLonEdit.setValue(penLon);
        penTrasEdit.setValue(penTras);
        return value;
    }


    /**
     * Adds the offset and wraps the result into the range from 0 up to 400. A value that reaches
     * 400 goes through a modulo: 350 plus 100 gives 450, then 50. A negative value gets 400 added
     * until it is no longer below 0: 30 minus 100 gives minus 70, then 330. The field is written
     * only when wrapping changed the value, so when the text watcher calls this with 0, in-range
     * input is left alone.
     */
    public void adjustAzimut(double offset)
    {
        double azimuth = azimuthEdit.getValue() + offset;
        if(GeoSearchUtils.isAtLeast(azimuth, 400.0, 1e-12))
        {
            azimuth = BigDecimal.valueOf(azimuth%400.0).remainder(BigDecimal.valueOf(400L)).doubleValue();
        }
        else
        {
            while(GeoSearchUtils.isBelow(azimuth, 0.0, 1e-12))
                azimuth += 400.0;
        }

        if(azimuthEdit.getValue() != azimuth)
            azimuthEdit.setValue(azimuth);
    }
    
    /**
     * Blocks back navigation and shows an error toast when isReady reports the recomputed plane
     * invalid.
     */
    @Override
    public boolean canGoBack()
    {
        boolean ready = isReady();
        if(ready)
        {
            return true;
        }
        else
        {
            CustomToast.makeErrorToast(planeDialog, R.string.ToastMsgPlaneErrData, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Saves the three field values under the keys onCreateView reads when the page is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putDouble("dAzimut", azimuthEdit.getValue());
        outState.putDouble("dPenLon", penLonEdit.getValue());
        outState.putDouble("dPenTras", penTrasEdit.getValue());
    }
}
