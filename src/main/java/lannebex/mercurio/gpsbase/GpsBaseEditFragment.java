/*
 * Edits a GPS base by showing its name, latitude, longitude, ellipsoidal height, plane coordinates
 * and quota, of which only the name is written back. On first creation onCreateView loads the
 * values from the native item handle in the pItemData argument; after recreation it restores the
 * displayed texts that onSaveInstanceState stored under the same keys. canGoBack refuses to leave
 * while the name is empty. save writes the name and refreshes the native GPS libraries.
 * disableIfReadOnly disables every field when the pCloudItem argument is not editable.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticLat;
import lannebex.mercurio.basesupport.component.label.GStaticLon;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class GpsBaseEditFragment extends GpsBaseFragment
{

    /**
     * Bound in onCreateView. The coordinate fields are display labels, and nameEdit is the only
     * input field.
     */
    TextView labelCoord1,labelCoord2;
    GEditTxt nameEdit;
    GStaticLat latField;
    GStaticLon lonField;
    GStaticQuote quotaEllField;
    GStaticCoord1 coord1Field;
    GStaticCoord2 coord2Field;
    GStaticQuote quotaField;

    public GpsBaseEditFragment() { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lgb_fragment_mercurio_grpgps_pagebase, container, false);

        labelCoord1 = (TextView)view.findViewById(R.id.grpgps_pagebase_lblCoord1);
        labelCoord2 = (TextView)view.findViewById(R.id.grpgps_pagebase_lblCoord2);

        nameEdit = view.findViewById(R.id.grpgps_pagebase_edtNome);

        latField = (GStaticLat)view.findViewById(R.id.grpgps_pagebase_txtLat);
        lonField = (GStaticLon)view.findViewById(R.id.grpgps_pagebase_txtLon);
        quotaEllField = (GStaticQuote) view.findViewById(R.id.grpgps_pagebase_txtQuotaEll);

        coord1Field = (GStaticCoord1)view.findViewById(R.id.grpgps_pagebase_txtCoord1);
        coord2Field = (GStaticCoord2)view.findViewById(R.id.grpgps_pagebase_txtCoord2);
        quotaField = (GStaticQuote) view.findViewById(R.id.grpgps_pagebase_txtQuota);


        // A null bundle means a first creation, so values are read from pItemData. Otherwise the
        // saved texts are restored, which keeps an unsaved name edit on screen instead of
        // reloading the stored name.
        if ( savedInstanceState == null )
        {
            long pItemData = getArguments().getLong("pItemData");

            // nome della base
            nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(pItemData));

            latField.setValue( NativeLibGmw3dtgp.GrpGps_GetBaseLat(pItemData) );
            lonField.setValue( NativeLibGmw3dtgp.GrpGps_GetBaseLong(pItemData) );
            quotaEllField.setValue( NativeLibGmw3dtgp.GrpGps_GetBaseElev(pItemData) );

            // imposta label coord1 e coord2 e valori
            labelCoord1.setText( NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue ));
            labelCoord2.setText( NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue ));
            // coord1Field formats both plane coordinates and writes them into coord1Field and
            // coord2Field in a single call.
            coord1Field.setCoordValues(
                    NativeLibGmw2dtgn.Egn_GetCoordX(pItemData),
                    NativeLibGmw2dtgn.Egn_GetCoordY(pItemData),
                    coord1Field,coord2Field,null);
            quotaField.setValue(
                    NativeLibGmw2dtgn.Egn_GetCoordZ(pItemData));
        }
        else
        {
            // These keys must match the ones written in onSaveInstanceState.
            nameEdit.setText(savedInstanceState.getString("sBaseName"));

            latField.setText( savedInstanceState.getString("sBaseLat") );
            lonField.setText( savedInstanceState.getString("sBaseLon") );
            quotaEllField.setText( savedInstanceState.getString("sBaseQuotaEll") );

            coord1Field.setText(savedInstanceState.getString("sBaseNord"));
            coord2Field.setText(savedInstanceState.getString("sBaseEst"));
            quotaField.setText(savedInstanceState.getString("sBaseQuota"));
        }

        // Runs on both paths after the values are set, so a read-only item is disabled whether it
        // was freshly loaded or restored.
        disableIfReadOnly();
        return view;
    }


    @Override
    public boolean canGoBack()
    {
        // checkNotEmpty is given the message to show. A false result keeps the user on this page.
        String msgText = getResources().getString(R.string.ToastMsgNoBaseName);
        if ( !nameEdit.checkNotEmpty(msgText) ) return false;

        return true;
    }


    @Override
    public void save()
    {
        // pSource is created from the GPS library's source event before any change and deleted
        // after the last call, so it brackets the whole update.
        long pGpsLib = NativeLibGmw8flce.GetLibGps();
        long pSource = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(
                NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent( pGpsLib ));

        long pItemData = getArguments().getLong("pItemData");
        // Only the name is written back; the coordinate fields are shown but not saved.
        NativeLibGmw2dtgn.Egn_SetNome(pItemData, nameEdit.getText().toString());
        long disLibGps = NativeLibGmw8flce.GetDisLibGps();
        // After the rename, DisLibGps_AnnullaTutto runs before DisLibGps_CreaTutto, and the
        // modified flag is set before LibGps_SaveTmpGrpGps is called with the item.
        NativeLibGmw4dsgn.DisLibGps_AnnullaTutto( disLibGps );
        NativeLibGmw4dsgn.DisLibGps_CreaTutto( disLibGps );
        NativeLibGmw3dtgp.LibGps_SetModifiedFlag(pGpsLib, true);
        NativeLibGmw3dtgp.LibGps_SaveTmpGrpGps(pGpsLib,pItemData);

        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(pSource);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The field texts are saved rather than the native values, so restoring them needs no
        // native handle.
        savedInstanceState.putString("sBaseName", nameEdit.getText().toString());

        savedInstanceState.putString("sBaseLat", latField.getText().toString());
        savedInstanceState.putString("sBaseLon", lonField.getText().toString());
        savedInstanceState.putString("sBaseQuotaEll", quotaEllField.getText().toString());

        savedInstanceState.putString("sBaseNord", coord1Field.getText().toString());
        savedInstanceState.putString("sBaseEst", coord2Field.getText().toString());
        savedInstanceState.putString("sBaseQuota", quotaField.getText().toString());

        super.onSaveInstanceState(savedInstanceState);
    }

    private void disableIfReadOnly()
    {
        // An editable item returns at once. Otherwise every field receives setEnabled(false),
        // because bEditable is false from here on.
        boolean bEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable( getArguments().getLong("pCloudItem") );
        if (bEditable) return;

        nameEdit.setEnabled(bEditable);

        latField.setEnabled(bEditable);
        lonField.setEnabled(bEditable);
        quotaEllField.setEnabled(bEditable);

        coord1Field.setEnabled(bEditable);
        coord2Field.setEnabled(bEditable);
        quotaField.setEnabled(bEditable);
    }
}
