/*
 * Edit page for a GPS group's base point, backed by the native item whose handle arrives in the
 * "pItemData" argument. Only the name is editable; latitude, longitude, ellipsoidal height, north,
 * east and height are display fields. On first creation the values are read from native calls and
 * formatted. After recreation the displayed strings come back from the saved bundle instead and
 * are not re-read. canAdvance blocks on an empty name, and saveData writes only the name back,
 * rebuilds the native distribution list and saves the group to a temporary file.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragGrpGpsInfo_PgBase extends JFragmentGpsInfo  {
   EditText                  m_EdtName;
   TextView                  m_TxtLat, m_TxtLon, m_TxtQuotaEll, m_TxtNord, m_TxtEst, m_TxtQuota;

   /**
    * Bundle keys for the seven displayed strings; onSaveInstanceState writes them and onCreateView
    * reads them back on restore.
    */
   static final String SAVED_BUNDLE_BASENAME    = "sBaseName";
   static final String SAVED_BUNDLE_BASELAT     = "sBaseLat";           // latitudine
   static final String SAVED_BUNDLE_BASELON     = "sBaseLon";           // longitudine
   static final String SAVED_BUNDLE_BASEQUOTAELL= "sBaseQuotaEll";      // quota ellissoidica
   static final String SAVED_BUNDLE_BASENORD    = "sBaseNord";          // nord
   static final String SAVED_BUNDLE_BASEEST     = "sBaseEst";           // est
   static final String SAVED_BUNDLE_BASEQUOTA   = "sBaseQuota";         // quota


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
      super.onCreateView( inflater, container, savedInstanceState );

      View  l_RetView = inflater.inflate( R.layout.lgb_fragment_mercurio_grpgps_pagebase, container, false );

      m_EdtName   = (EditText)l_RetView.findViewById( R.id.grpgps_pagebase_edtNome );
      m_TxtLat    = (TextView)l_RetView.findViewById( R.id.grpgps_pagebase_txtLat );
      m_TxtLon    = (TextView)l_RetView.findViewById( R.id.grpgps_pagebase_txtLon );
      m_TxtQuotaEll= (TextView)l_RetView.findViewById( R.id.grpgps_pagebase_txtQuotaEll );
      m_TxtNord   = (TextView)l_RetView.findViewById( R.id.grpgps_pagebase_txtNord );
      m_TxtEst    = (TextView)l_RetView.findViewById( R.id.grpgps_pagebase_txtEst );
      m_TxtQuota  = (TextView)l_RetView.findViewById( R.id.grpgps_pagebase_txtQuota );



      // A null bundle means first creation, so the values come from the native item.
      if (savedInstanceState == null)
      {

         // The arguments must carry the native item handle under "pItemData".
         long                      l_pItemData = getArguments().getLong("pItemData");


         m_EdtName.setText(  NativeLibGmw2dtgn.Egn_GetNome( l_pItemData ) );
         m_TxtLat.setText( NativeLibGmw2cogr.StrLatSesgFromRadi( NativeLibGmw3dtgp.GrpGps_GetBaseLat( l_pItemData ), 4) );
         m_TxtLon.setText( NativeLibGmw2cogr.StrLonSesgFromRadi( NativeLibGmw3dtgp.GrpGps_GetBaseLong( l_pItemData ), 4) );
         m_TxtQuotaEll.setText( NativeLibMercurio.formatDouble( NativeLibGmw3dtgp.GrpGps_GetBaseElev( l_pItemData ), 0, 3 ) );
         m_TxtNord.setText( NativeLibMercurio.formatDouble( NativeLibGmw2dtgn.Egn_GetCoordY( l_pItemData ), 0, 3 ) );
         m_TxtEst.setText( NativeLibMercurio.formatDouble( NativeLibGmw2dtgn.Egn_GetCoordX( l_pItemData ), 0, 3 ) );
         m_TxtQuota.setText( NativeLibMercurio.formatDouble( NativeLibGmw2dtgn.Egn_GetCoordZ( l_pItemData ), 0, 3 ) );
      }
      else
      {
         // The restored values are the exact strings shown before, including any unsaved edit to
         // the name.
         m_EdtName.setText( savedInstanceState.getString( SAVED_BUNDLE_BASENAME ) );
         m_TxtLat.setText( savedInstanceState.getString( SAVED_BUNDLE_BASELAT ) );
         m_TxtLon.setText( savedInstanceState.getString( SAVED_BUNDLE_BASELON ) );
         m_TxtQuotaEll.setText( savedInstanceState.getString( SAVED_BUNDLE_BASEQUOTAELL ) );
         m_TxtNord.setText( savedInstanceState.getString( SAVED_BUNDLE_BASENORD ) );
         m_TxtEst.setText( savedInstanceState.getString( SAVED_BUNDLE_BASEEST ) );
         m_TxtQuota.setText( savedInstanceState.getString( SAVED_BUNDLE_BASEQUOTA ) );
      }

      // Runs after both branches, so restored fields are disabled too.
      cloudEnable();           // edit abilitato/disabilitato in funzione della cloud

      return l_RetView;
   }

   @Override
   public boolean canAdvance() {
      boolean                   l_bRet = true;

      String            l_sNome = m_EdtName.getText().toString();

      // Only a fully empty name blocks advancing; the text is not trimmed, so a name of spaces
      // passes.
      if (l_sNome.isEmpty())
      {
         l_bRet = false;
         GToast.makeTextErr( getActivity().getBaseContext(), R.string.ToastMsgNoBaseName, Toast.LENGTH_LONG ).show();
      }

      return l_bRet;
   }

   @Override
   public void saveData() {
      // A sentinel on the GPS library's source event is created before any change and deleted
      // after the save, bracketing the whole update.
      long                      l_pLibGps = NativeLibGmw8flce.GetLibGps(),
                                l_pSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance( NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent( l_pLibGps )),
                                l_pDisLibGps;


      long                      l_pItemData = getArguments().getLong("pItemData");

      // Only the name is written back; the coordinate views are never read here.
      NativeLibGmw2dtgn.Egn_SetNome( l_pItemData, m_EdtName.getText().toString() );

      l_pDisLibGps = NativeLibGmw8flce.GetDisLibGps();
      // The distribution list is first emptied and then refilled through AddAllLibGps, in that
      // order.
      NativeLibGmw4dsgp.DisLibGps_DelAllLibGps( l_pDisLibGps );
      NativeLibGmw4dsgp.DisLibGps_AddAllLibGps( l_pDisLibGps );

      // scrivo il file
      NativeLibGmw3dtgp.LibGps_SetModifiedFlag( l_pLibGps, true );
      // The modified flag is already set when the item is written to the temporary group file.
      NativeLibGmw3dtgp.LibGps_SaveTmpGrpGps( l_pLibGps, l_pItemData );


      NativeLibGdk0lang.SourceEventSentinel_DeleteInstance( l_pSentinel );

   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      // Saves the text of all seven views rather than the native values, so the formatted strings
      // are restored exactly as displayed.
      savedInstanceState.putString( SAVED_BUNDLE_BASENAME, m_EdtName.getText().toString() );
      savedInstanceState.putString( SAVED_BUNDLE_BASELAT, m_TxtLat.getText().toString() );
      savedInstanceState.putString( SAVED_BUNDLE_BASELON, m_TxtLon.getText().toString() );
      savedInstanceState.putString( SAVED_BUNDLE_BASEQUOTAELL, m_TxtQuotaEll.getText().toString() );
      savedInstanceState.putString( SAVED_BUNDLE_BASENORD, m_TxtNord.getText().toString() );
      savedInstanceState.putString( SAVED_BUNDLE_BASEEST, m_TxtEst.getText().toString() );
      savedInstanceState.putString( SAVED_BUNDLE_BASEQUOTA, m_TxtQuota.getText().toString() );
      // The base class is called after the keys are added.
      super.onSaveInstanceState(savedInstanceState);
   }


   private void cloudEnable()
   {
      // Handle of the cloud item from the "pCloudItem" argument, queried for whether it may be
      // edited.
      long  l_pCloudItem = this.getArguments().getLong( "pCloudItem" );

      // se l'elemento non è editabile, non posso editare
      boolean  l_bEn = NativeLibGmw2dtgn.CCloudManager_IsEditable( l_pCloudItem );
      // Only the not-editable case touches the views; when editing is allowed, their enabled state
      // stays as the layout set it.
      if (!l_bEn)
      {
         m_EdtName.setEnabled( l_bEn );
         m_TxtLat.setEnabled( l_bEn );
         m_TxtLon.setEnabled( l_bEn );
         m_TxtQuotaEll.setEnabled( l_bEn );
         m_TxtNord.setEnabled( l_bEn );
         m_TxtEst.setEnabled( l_bEn );
         m_TxtQuota.setEnabled( l_bEn );
      }
   }

}
