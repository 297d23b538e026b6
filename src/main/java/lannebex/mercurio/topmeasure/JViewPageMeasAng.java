/*
 * Shows the AngO, AngV, DistI and DistO readings of one point in four text views. The base
 * constructor calls init, which binds the views from m_rView and blanks them. updateDlgData then
 * fills them from a_pPun through the native wrappers, or with an error string chosen by
 * m_nErrorType. It then colors all four fields by the pause flag and requests a redraw.
 */
package lannebex.mercurio.topmeasure;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JViewPageMeasAng extends JViewPageMeasBase
{
    private TextView m_TxtAngO;
    private TextView m_TxtAngV; 
    private TextView m_TxtDistI;
    private TextView m_TxtDistO;

    public JViewPageMeasAng( View a_rView) { super(a_rView); }

    @Override
    protected void init()
    {
        // Views are looked up in m_rView, the page layout passed to the constructor; a missing id
        // gives null and the setText calls below would throw.
        m_TxtAngO  = (TextView)m_rView.findViewById( R.id.acqtopodati_lblAngOVal );
        m_TxtAngV  = (TextView)m_rView.findViewById( R.id.acqtopodati_lblAngVVal );
        m_TxtDistI = (TextView)m_rView.findViewById( R.id.acqtopodati_lblDiInVal );
        m_TxtDistO = (TextView)m_rView.findViewById( R.id.acqtopodati_lblDiOrVal );
        
        clearMisValue();
    }
    
    @Override
    public void clearMisValue()
    {
        m_TxtAngO.setText( "" );
        m_TxtAngV.setText( "" );
        m_TxtDistI.setText( "" );
        m_TxtDistO.setText( "" );
    }
    
    @Override
    public void updateDlgData(long a_pPun, IJClientReceiver.DataStrumTopRead a_DataStrum, boolean a_bIsOnPause)
    {
        // With no status object nothing is touched, so the fields keep whatever the last update or
        // clearMisValue left.
        if ( a_DataStrum != null )
        {
            long    pUserProfile = NativeLibGmw8flce.GetUserProf();
            // nNuDec, read from the user profile, is passed only for the two distances in the
            // normal branch; the angles use 4 in every branch.
            int     nNuDec       = NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis( pUserProfile );
            
            String    sAngO;
            String    sAngV; 
            String    sDistI;
            String    sDistO;
            
            // 2: out of level, 6: no signal, 8: no link, 7: message error
            if      ( a_DataStrum.m_nErrorType == 2 ) 
            {
                sAngV = sAngO = m_rView.getResources().getString( R.string.acqtopodati_error_FuoriBolla );
                sDistI = "";
                sDistO = "";
            }
            else if ( a_DataStrum.m_nErrorType == 6 )
            {
                // With no signal the angles are still read from the point, while only DistI
                // carries the message.
                sAngO = NativeLibMercurio.stringDaDouble( NativeLibGmw3dtlc.Pun_GetDato2( a_pPun ), 0, 4 );
                sAngV = NativeLibMercurio.stringDaDouble( NativeLibGmw3dtlc.Pun_GetDato1( a_pPun ), 0, 4 );
                sDistI = m_rView.getResources().getString( R.string.acqtopodati_error_NoSignal );
                sDistO = "";
            }
            else if ( a_DataStrum.m_nErrorType == 8 )
            {
                // Chained assignment puts one message in AngO, AngV and DistI; DistO is blank in
                // all four error cases.
                sDistI = sAngV = sAngO = m_rView.getResources().getString( R.string.acqtopodati_error_NoLink );
                sDistO = "";
            }
            else if ( a_DataStrum.m_nErrorType == 7 )
            {
                sDistI = sAngV = sAngO = m_rView.getResources().getString( R.string.acqtopodati_error_MesageErr );
                sDistO = "";
            }
            else
            {
                sDistI = NativeLibMercurio.stringDaDouble( NativeLibGmw3dtlc.Pun_GetDato0( a_pPun ), 0, nNuDec );
                sDistO = NativeLibMercurio.stringDaDouble( NativeLibGmw3dtlc.Pun_GetDiOr( a_pPun ), 0, nNuDec );
                sAngO  = NativeLibMercurio.stringDaDouble( NativeLibGmw3dtlc.Pun_GetDato2( a_pPun ), 0, 4 );
                sAngV  = NativeLibMercurio.stringDaDouble( NativeLibGmw3dtlc.Pun_GetDato1( a_pPun ), 0, 4 );
            }

            m_TxtAngO.setText(  sAngO  );
            m_TxtAngV.setText(  sAngV  );
            m_TxtDistI.setText( sDistI );
            m_TxtDistO.setText( sDistO );
            
            // Blue marks values shown while paused and black marks live ones; the color is set on
            // every call, so a resumed page turns black again.
            m_TxtAngO.setTextColor(  a_bIsOnPause ? Color.BLUE : Color.BLACK );
            m_TxtAngV.setTextColor(  a_bIsOnPause ? Color.BLUE : Color.BLACK );
            m_TxtDistI.setTextColor( a_bIsOnPause ? Color.BLUE : Color.BLACK );
            m_TxtDistO.setTextColor( a_bIsOnPause ? Color.BLUE : Color.BLACK );
            
            m_rView.invalidate();
        }
    }
}
