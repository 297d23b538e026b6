/*
 * Shows the profile's per-constellation SBAS counts and ionospheric correction type, and opens
 * JDlgUserProfileSelSatSbas to edit the satellite choice for each constellation. One throttled
 * click listener maps each of the five buttons to a constellation and a request code, then starts
 * that activity with the current selection value. onActivityResult uses the request code to store
 * the returned selection and count in the matching profile fields and refreshes the labels.
 * Satellite choices therefore reach the profile as soon as the dialog returns, while the iono
 * spinner position reaches it only through commitSettings.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class SbasSettingsFragment extends ProfileFragmentBase {

    /**
     * onActivityResult tells the five dialogs apart only by these values, so they must stay
     * distinct from each other.
     */
    static int REQ_EGNOS = 1000, REQ_WAAS = 1001, REQ_OTHER = 1002, REQ_QZSS = 1003, REQ_VARI = 1004;

    TextView egnosLabel, waasLabel, otherLabel, qzssLabel, variLabel;
    Button egnosButton, waasButton, otherButton, qzssButton, variButton;
    Spinner ionoSpinner;
    ThrottledClickListener sbasClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // If the view id matches no case, EGNOS and request code 0 are sent; onActivityResult
            // then stores only m_nSelectedSatSBA and updates no count.
            int reqCode = 0;
            JDlgUserProfileSelSatSbas.SbasConstellation eConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasEgnos;
            // Every constellation except QZSS starts from this shared value, so the EGNOS, WAAS,
            // other and VARI dialogs all open with the same selection.
            long nSelSbas = profile.m_stGps.m_nSelectedSatSBA;
            switch (view.getId()) {
                case R.id.selezsbas_btnEgn:
                    eConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasEgnos;
                    reqCode = REQ_EGNOS;
                    break;
                case R.id.selezsbas_btnWas:
                    eConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasWaas;
                    reqCode = REQ_WAAS;
                    break;
                case R.id.selezsbas_btnAlt:
                    eConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasAltri;
                    reqCode = REQ_OTHER;
                    break;
                case R.id.selezsbas_btnQzs:
                    eConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasQzss;
                    nSelSbas = profile.m_stGps.m_nSelectedSatSQZ;
                    reqCode = REQ_QZSS;
                    break;
                case R.id.selezsbas_btnVar:
                    eConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasVari;
                    reqCode = REQ_VARI;
                    break;
            }
            // Calling startActivityForResult on the fragment sends the result back to this
            // fragment's onActivityResult with the same request code.
            Intent serIntent = new Intent(getView().getContext(), JDlgUserProfileSelSatSbas.class);
            serIntent.putExtra("eConstel", eConstel);
            serIntent.putExtra("nSelSbas", nSelSbas);
            startActivityForResult(serIntent, reqCode);
        }
    };

    /**
     * The spinner position is held here between onCreateView or onPause and onResume, where it is
     * applied to the widget.
     */
    int ionoSelection = -1, pendingIonoSelection = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container , savedInstanceState);

        final View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpagesbas_gps14, container, false);

        String title = "";
        if(getActivity().getClass() == JDlgUserProfileMain.class)
            title = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - ";
        title += getResources().getString(R.string.Sbas_DlgTitle);
        getActivity().setTitle(title);

        egnosLabel = (TextView)view.findViewById(R.id.selezsbas_txtEgn);
        waasLabel = (TextView)view.findViewById(R.id.selezsbas_txtWas);
        otherLabel = (TextView)view.findViewById(R.id.selezsbas_txtAlt);
        qzssLabel = (TextView)view.findViewById(R.id.selezsbas_txtQzs);
        variLabel = (TextView)view.findViewById(R.id.selezsbas_txtVar);

        egnosButton = (Button)view.findViewById(R.id.selezsbas_btnEgn);
        waasButton = (Button)view.findViewById(R.id.selezsbas_btnWas);
        otherButton = (Button)view.findViewById(R.id.selezsbas_btnAlt);
        qzssButton = (Button)view.findViewById(R.id.selezsbas_btnQzs);
        variButton = (Button)view.findViewById(R.id.selezsbas_btnVar);

        ionoSpinner = (Spinner)view.findViewById(R.id.selezsbas_cmbIono);

        egnosButton.setOnClickListener(sbasClickListener);
        waasButton.setOnClickListener(sbasClickListener);
        otherButton.setOnClickListener(sbasClickListener);
        qzssButton.setOnClickListener(sbasClickListener);
        variButton.setOnClickListener(sbasClickListener);

        // The labels read the counts straight from the profile, so they already show results
        // stored by onActivityResult before commitSettings runs.
        updateLabels();

        // First creation takes the iono type from the profile; recreation takes the spinner
        // position saved in the Bundle, keeping an uncommitted change.
        if(savedInstanceState == null) {
            ionoSelection = profile.m_stGps.m_stRover.m_stRoverRTK.m_iTypeCorrIono;
        } else
        {
            ionoSelection = savedInstanceState.getInt("nIonoSel");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ionoSpinner.setSelection(ionoSelection);
    }

    @Override
    public void onPause() {
        ionoSelection = ionoSpinner.getSelectedItemPosition();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK ) {
            // Both extras default to 0 when the dialog returns without them.
            int numSelSbas = data.getIntExtra("iNumSbasSel", 0);
            long selSbas = data.getLongExtra("nSelSbas", 0);
            // QZSS writes its own selection field; every other code, including 0, writes the
            // shared SBAS field. For example REQ_WAAS (1001) stores selSbas in m_nSelectedSatSBA
            // and numSelSbas in m_nNuSbasWAAS.
            if(requestCode != REQ_QZSS) {
                profile.m_stGps.m_nSelectedSatSBA = selSbas;
            } else {
                profile.m_stGps.m_nSelectedSatSQZ = selSbas;
            }
            if(requestCode == REQ_EGNOS) {
                profile.m_stGps.m_nNuSbasEGNOS = numSelSbas;
            } else if(requestCode == REQ_WAAS) {
                profile.m_stGps.m_nNuSbasWAAS = numSelSbas;
            } else if(requestCode == REQ_OTHER) {
                profile.m_stGps.m_nNuSbasOTHER = numSelSbas;
            } else if(requestCode == REQ_QZSS) {
                // The QZSS count goes to m_nNuSbasBEI, the same field updateLabels shows beside
                // the QZSS label.
                profile.m_stGps.m_nNuSbasBEI = numSelSbas;
            } else if(requestCode == REQ_VARI) {
                profile.m_stGps.m_nNuSbasVARI = numSelSbas;
            }
            // Refreshed only on RESULT_OK, so a cancelled dialog leaves both the profile and the
            // labels unchanged.
            updateLabels();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Reads the spinner rather than ionoSelection because the user may have changed it since
        // the last onPause.
        savedInstanceState.putInt("nIonoSel", ionoSpinner.getSelectedItemPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    public void updateLabels() {
        // Each label is the localized name followed by the count in parentheses; a count of 3
        // gives the name followed by " (3)".
        String egnosLbl = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtEgnos), profile.m_stGps.m_nNuSbasEGNOS);
        String wasLbl = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtWaas), profile.m_stGps.m_nNuSbasWAAS);
        String otherLbl = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtSdcm), profile.m_stGps.m_nNuSbasOTHER);
        String qzssLbl = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtQzss), profile.m_stGps.m_nNuSbasBEI);
        String variLbl = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtOther), profile.m_stGps.m_nNuSbasVARI);

        egnosLabel.setText(egnosLbl);
        waasLabel.setText(wasLbl);
        otherLabel.setText(otherLbl);
        qzssLabel.setText(qzssLbl);
        variLabel.setText(variLbl);
    }

    @Override
    public void commitSettings() {
        // Only the iono type is written here, since the satellite selections and counts were
        // already stored in onActivityResult.
        profile.m_stGps.m_stRover.m_stRoverRTK.m_iTypeCorrIono = ionoSpinner.getSelectedItemPosition();
    }
}
