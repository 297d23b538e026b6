/*
 * Shows a point's coordinates in three text views named Nord, Est and Quota. As with the angle
 * page, the base constructor triggers init, which binds and blanks the views. updateDlgData later
 * fills them from the point handle, or with an error string chosen by m_nErrorType. It then colors
 * them by the pause flag and redraws.
 */
package lannebex.mercurio.topmeasure;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JViewPageMeasPlan extends JViewPageMeasBase
{
    private TextView m_TxtNord;
    private TextView m_TxtEst; 
    private TextView m_TxtQuota;

    public JViewPageMeasPlan( View a_rView) { super(a_rView); }

    @Override
    protected void init()
    {
        m_TxtNord  = (TextView)m_rView.findViewById( R.id.acqtopodati_lblNordVal );
        m_TxtEst   = (TextView)m_rView.findViewById( R.id.acqtopodati_lblEstVal );
        m_TxtQuota = (TextView)m_rView.findViewById( R.id.acqtopodati_lblQuotaVal );
        
        clearMisValue();
    }
    
    @Override
    public void clearMisValue()
    {
        m_TxtNord.setText( "" );
        m_TxtEst.setText( "" );
        m_TxtQuota.setText( "" );
    }
    
    @Override
    public void updateDlgData(long a_pPun, IJClientReceiver.DataStrumTopRead a_DataStrum, boolean a_bIsOnPause)
    {
        // A null status leaves the fields as they were.
        if ( a_DataStrum != null )
        {
            // Coordinates are read before the status check, so the native getters run even when an
            // error text is shown instead.
            double  dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX( a_pPun );
            double  dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY( a_pPun );
            double  dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ( a_pPun );
            
            String  sEst;
            String  sNord;
            String  sQuota;

            // 2: out of level, 6: no signal, 8: no link, 7: message error
            if      ( a_DataStrum.m_nErrorType == 2 ) 
            {
                // Unlike the angle page, every error code puts the same message into all three
                // fields, leaving none blank.
                sEst = sNord = sQuota = m_rView.getResources().getString( R.string.acqtopodati_error_FuoriBolla );
            }
            else if ( a_DataStrum.m_nErrorType == 6 )
            {
                sEst = sNord = sQuota = m_rView.getResources().getString( R.string.acqtopodati_error_NoSignal );
            }
            else if ( a_DataStrum.m_nErrorType == 8 )
            {
                sEst = sNord = sQuota = m_rView.getResources().getString( R.string.acqtopodati_error_NoLink );
            }
            else if ( a_DataStrum.m_nErrorType == 7 )
            {
                sEst = sNord = sQuota = m_rView.getResources().getString( R.string.acqtopodati_error_MesageErr );
            }
            else
            {
                // X feeds Est, Y feeds Nord and Z feeds Quota, each with 3 as the third argument
                // and " m" appended; if stringDaDouble returns "12.345", the field reads "12.345
                // m".
                sEst   = NativeLibMercurio.stringDaDouble( dCoordX, 0, 3 ) + " m"; 
                sNord  = NativeLibMercurio.stringDaDouble( dCoordY, 0, 3 ) + " m"; 
                sQuota = NativeLibMercurio.stringDaDouble( dCoordZ, 0, 3 ) + " m"; 
            }

            m_TxtEst.setText( sEst );
            m_TxtNord.setText(  sNord  );
            m_TxtQuota.setText( sQuota  );
            
            m_TxtEst.setTextColor( a_bIsOnPause ? Color.BLUE : Color.BLACK );
            m_TxtNord.setTextColor(  a_bIsOnPause ? Color.BLUE : Color.BLACK );
            m_TxtQuota.setTextColor(  a_bIsOnPause ? Color.BLUE : Color.BLACK );
            
            m_rView.invalidate();
        }
    }

}
