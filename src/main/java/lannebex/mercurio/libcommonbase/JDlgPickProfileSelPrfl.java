/*
 * Lists the profiles in the native profile library that Profile_IsTopoProfile accepts. When one is
 * tapped, it is set on the native pick calculation whose handle arrives in the pCalcPrflPick
 * extra, its points are computed, and the activity finishes. Every result carries that handle
 * back. The code is -1 (RESULT_OK) after a successful calculation or after New, and 0 after Back,
 * Cancel or a failed calculation. A tap is refused with a message while the native remaining-pick
 * count is zero.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgPickProfileSelPrfl extends ActionBarActivity
{
    private ListView profileList;
    private Button newButton;
    private Button cancelButton;

    private PairArrayAdapter<Long> profileAdapter;

    /**
     * 0 when the extra is absent. The native calls below receive whatever arrived.
     */
    private long profilePickHandle = 0;
    /**
     * The native handle of the tapped profile, read from the adapter.
     */
    private long selectedProfile   = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.lcb_activity_pickprofile_selprfl);

        profileList  = (ListView) findViewById (R.id.pickprofile_selprfl_lstList);
        newButton    = (Button)findViewById (R.id.pickprofile_selprfl_btnNew);
        cancelButton = (Button)findViewById (R.id.pickprofile_selprfl_btnCanc);

        // After recreation the handle comes from the bundle rather than the intent.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            profilePickHandle = intent.getLongExtra ("pCalcPrflPick", 0);
        }
        else
            profilePickHandle = savedInstanceState.getLong ("pCalcPrflPick", 0);

        // Each row pairs a profile name with its native profile handle.
        profileAdapter = new PairArrayAdapter<Long>(this, android.R.layout.simple_list_item_1);
        profileList.setAdapter (profileAdapter);
        profileList.setOnItemClickListener (itemClickListener);

        newButton.setOnClickListener(newListener);
        cancelButton.setOnClickListener(cancelListener);

        // The list is rebuilt from the library on every onCreate and is not saved in the bundle.
        fillProfileList();
    }

    protected void onSaveInstanceState (Bundle savedState)
    {
        super.onSaveInstanceState (savedState);
        savedState.putLong ("pCalcPrflPick", profilePickHandle);
    }

    @Override
    public boolean onKeyDown (int KeyCode, KeyEvent motionEvent)
    {
        if (KeyCode == KeyEvent.KEYCODE_BACK)
        {
            // Code 0 is RESULT_CANCELED.
            finishWithProfile (0);
            return true;
        }
        return super.onKeyDown (KeyCode, motionEvent);

    }

    ThrottledClickListener newListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // New returns the same code as a successful pick, but without setting a profile.
            finishWithProfile (-1);
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            finishWithProfile (0);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            selectProfile  (position);
        }
    };

    /**
     * Visits library indexes 0..nProf-1 in order and adds only the profiles that
     * Profile_IsTopoProfile accepts, so row positions follow library order.
     */
    private void fillProfileList()
    {
        long libProfHandle = NativeLibGmw8flce.GetLibProfile();
        int nProf = NativeLibGmw3dtpf.LibProfile_GetNumProfiles (libProfHandle);
        for (int i=0; i<nProf; i++)
        {
            long libProfHandleCurr = NativeLibGmw3dtpf.LibProfile_GetProfile (libProfHandle, i);

            if (NativeLibGmw3dtpf.Profile_IsTopoProfile (libProfHandleCurr))
                profileAdapter.addItem (NativeLibGmw3dtpf.Profile_GetName (libProfHandleCurr), libProfHandleCurr);
        }
    }

    private void selectProfile (int index)
    {
        // Rejects positions outside the adapter before anything native is called.
        if (index < 0 || index >= profileAdapter.getCount())
            return;

        long profCmp = NativeLibGmw8flce.GetLibCmp();
        // With no picks remaining, a message is shown and the activity stays open.
        if (NativeLibGmw3dtlc.LibCmp_GetNuPtPickRemainig (profCmp) == 0)
        {
            String sMsgFree = getResources().getString (R.string.SelPun_PageCad_TitDemo);
            sMsgFree += "\r\n";
            sMsgFree += getResources().getString (R.string.SelPun_PageCad_MsgDemo);

            CustomToast.makeErrorTextToast (this, sMsgFree, Toast.LENGTH_LONG).show();
            return;
        }

        selectedProfile = profileAdapter.getItemValue (index);
        // A row whose stored handle is 0 is ignored.
        if (selectedProfile == 0)
            return;

        // The profile is set before the points are computed, because the calculation uses it.
        NativeLibGmw4uclc.CCalcLinePiccPrflBase_SetProfile (profilePickHandle, selectedProfile, 0);

        // For a section profile whose main profile passes Profile_IsRoadProfile, it looks for a
        // profile found under the name STF.
        if (NativeLibGmw3dtpf.Profile_IsSectionProfile (selectedProfile) && NativeLibGmw3dtpf.Profile_IsRoadProfile (NativeLibGmw3dtpf.Profile_GetMainProfile (selectedProfile)))
        {
            long profTmp = NativeLibGmw3dtpf.Profile_FindProfileAlti (selectedProfile, "STF");

            if (profTmp == 0)
                calculatePoints (200);
            else
                calculatePoints (203);
        }
        else
            calculatePoints (200);
    }

    /**
     * The result code depends only on the calculation: 0 with an error toast if it fails, -1 if it
     * succeeds. The passed code is overwritten in both cases.
     */
    private void calculatePoints (int iErr)
    {
        if (!NativeLibGmw4uclc.CCalcLinePiccPrflBase_CalcolaPunti (profilePickHandle))
        {
            CustomToast.makeErrorToast (this, R.string.pickroad_selprfl_toast_errCalc, Toast.LENGTH_LONG).show();
            iErr = 0;
        }
        else
            iErr = -1;

        finishWithProfile (iErr);
    }

    /**
     * Every exit goes through here, so the caller always receives the pick handle it passed in.
     */
    private void finishWithProfile (int result)
    {
        Intent intent = new Intent();

        intent.putExtra ("pCalcPrflPick", profilePickHandle);

        setResult (result, intent);
        finish();
    }
}
