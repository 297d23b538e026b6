/*
 * Shows the measured height, the plane height and their difference for the current plane stakeout,
 * read through the native handle pickPointHandle of the main dialog. onCreateView fills the three
 * labels with the GenEmpty text and then runs updateDlgData, so the labels keep that text if the
 * update returns early. updateDlgData does nothing while paused or without a main dialog, and then
 * calls the base update.
 */
package lannebex.mercurio.toppick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

// **********************************************************************
public class JTopoPickPagePlane extends JTopoPickPageBase
{
    private TextView	m_TxtQuoMeas;
    private TextView	m_TxtQuoPlan;
    private TextView	m_TxtQuoDiff;
    // **********************************************************************
    // **********************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // **********************************************************************
        View l_RetView = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpageplane, container, false);
        // **********************************************************************
        m_TxtQuoMeas = (TextView) l_RetView.findViewById( R.id.topopickplane_lblQuoMeasValue);
        m_TxtQuoPlan = (TextView) l_RetView.findViewById( R.id.topopickplane_lblQuoPlanValue);
        m_TxtQuoDiff = (TextView) l_RetView.findViewById( R.id.topopickplane_lblQuoDiffValue);
        // **********************************************************************
        m_TxtQuoMeas.setText( getResources().getString( R.string.GenEmpty ) );
        m_TxtQuoPlan.setText( getResources().getString( R.string.GenEmpty ) );
        m_TxtQuoDiff.setText( getResources().getString( R.string.GenEmpty ) );
        // **********************************************************************
        updateDlgData();
        // **********************************************************************
        return l_RetView;
    }
    // **********************************************************************
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    // **********************************************************************
    @Override
    public void onResume() {
        super.onResume();
    }
    // **********************************************************************
    @Override
    public void updateDlgData()
    {
        if( m_bFragPaused || m_MainDlg == null )
            return;
        // Handle of the native plane stakeout calculation; both height getters read from it.
        long l_pCalcPlanePick = m_MainDlg.pickPointHandle;
        // **********************************************************************
        double l_dQuoMis = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoMis( l_pCalcPlanePick );
        double l_dQuoPla = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoPlan( l_pCalcPlanePick );
        // Difference is plane height minus measured height; for example a plane at 10.250 and a
        // measurement at 10.100 gives 0.150. If either value fails isWithinLimit, 1.7E200 is
        // passed to formatDouble instead.
        double l_dQuoDiff = NativeLibMercurio.isWithinLimit( l_dQuoMis ) && NativeLibMercurio.isWithinLimit( l_dQuoPla ) ? l_dQuoPla - l_dQuoMis : 1.7E200;
        // **********************************************************************
        m_TxtQuoMeas.setText( NativeLibMercurio.formatDouble( l_dQuoMis, 0, 3 ) );
        m_TxtQuoPlan.setText( NativeLibMercurio.formatDouble( l_dQuoPla, 0, 3 ) );
        m_TxtQuoDiff.setText( NativeLibMercurio.formatDouble( l_dQuoDiff, 0, 3 ) );
        // Called only after the labels are set, and never on the early return.
        super.updateDlgData();
    }
}
