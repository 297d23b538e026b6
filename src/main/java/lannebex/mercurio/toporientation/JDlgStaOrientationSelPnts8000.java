/*
 * Variant of the selected-point orientation screen that lets the user choose whether measurements
 * are redirected. The orient button toggles the redirect field and its icon. applyOrientation
 * shows that button only when every computed value is within limit. A selection result passes the
 * redirect choice to the measure dialog only while the button is visible; other results fall
 * through to the parent.
 */
package lannebex.mercurio.toporientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgTopoAcquisMain;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgStaOrientationSelPnts8000 extends JDlgStaOrientationSelPnts
{
    public JDlgStaOrientationSelPnts8000()
    {
        super();
        // Unlike the parent, redirect starts switched on.
        this.redirect = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // call base class
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOrientClick()
    {
        // Each click flips redirect and shows the matching active or disabled icon.
        redirect = !redirect;
        orientButton.setImageDrawable(redirect ? getResources().getDrawable(R.drawable.lto_orientme800_act) : getResources().getDrawable(R.drawable.lto_orientme800_dis));
    }

    @Override
    public boolean applyOrientation()
    {
        // The base result is ignored and true is always returned. The visibility rule mirrors the
        // parent's rule for the confirm button.
        super.applyOrientation();
        boolean bAltBad = (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1 && NativeLibMercurio.isAboveLimit(quotaValue));
        if (NativeLibMercurio.isAboveLimit(coord1Value) || NativeLibMercurio.isAboveLimit(coord2Value) || bAltBad || NativeLibMercurio.isAboveLimit(azimuthValue))
            orientButton.setVisibility(View.INVISIBLE);
        else
            orientButton.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 200)
        {
            if (resultCode == RESULT_OK)
            {
                // redirect only while the orient button is shown
                boolean bRedirect = redirect;
                // Visibility was set by the last applyOrientation, so a hidden button forces a
                // non-redirected measurement even when the toggle is on.
                if (orientButton.getVisibility() != View.VISIBLE)
                    bRedirect = false;

                // get point
                long pOriSel = data.getLongExtra("pOriSel", 0);

                // call measure dialog
                Intent intent = new Intent(this, JDlgTopoAcquisMain.class);
                intent.putExtra("argStation", stationHandle);
                intent.putExtra("argMeasMode", 1);
                intent.putExtra("argEgn", pOriSel);
                intent.putExtra("argAcquisPt", acquisPtHandle);
                intent.putExtra("argIsSta", false);
                intent.putExtra("argRedirect",  bRedirect);
                startActivityForResult(intent, 201);
                // --> onActivityResult(201, ...)
            }
        }
        else
        {
            // Requests 201, 205 and any others are handled by the parent.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
