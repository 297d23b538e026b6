/*
 * Asks whether to create a GPS group and hosts a GrpGpsPageFragment that edits it. The create
 * button saves through the fragment only when it allows leaving. The not-create and last-group
 * buttons, and Back, finish with RESULT_CANCELED. On first creation, the fragment is added under
 * tag "100"; after recreation it is found again by that tag. Each finishing path returns the bStaz
 * flag from the launching intent.
 */
package lannebex.mercurio.gpsbase;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgCreateGrpGps extends ActionBarActivity {
    private Button createButton;
    private Button notCreateButton;
    private Button lastGroupButton;
    private Fragment fragment = null;
    private boolean fromStaz = false;

    ThrottledClickListener createListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            // This RESULT_OK is replaced by finishWithResult's own result. If canGoBack is false,
            // nothing is saved and the screen stays open.
            JDlgCreateGrpGps.this.setResult(RESULT_OK, null);
            if(JDlgCreateGrpGps.this.fragment != null) {
                if (((GpsBaseFragment) JDlgCreateGrpGps.this.fragment).canGoBack()) {
                    ((GpsBaseFragment) JDlgCreateGrpGps.this.fragment).save();
                    JDlgCreateGrpGps.this.finishWithResult(true);
                }
            }
        }
    };

    ThrottledClickListener notCreateListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            JDlgCreateGrpGps.this.finishWithResult(false);
        }
    };

    /**
     * Same outcome as not-create; the two buttons are alternatives shown by group count.
     */
    ThrottledClickListener lastGroupListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            JDlgCreateGrpGps.this.finishWithResult(false);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lgb_activity_mercurio_creategpsgrp);
        this.createButton = (Button)this.findViewById(R.id.creategpsgrp_btnCreate);
        this.notCreateButton = (Button)this.findViewById(R.id.creategpsgrp_btnNotCreate);
        this.lastGroupButton = (Button)this.findViewById(R.id.creategpsgrp_btnLastGroup);
        this.createButton.setOnClickListener(this.createListener);
        this.notCreateButton.setOnClickListener(this.notCreateListener);
        this.lastGroupButton.setOnClickListener(this.lastGroupListener);
        FragmentManager fm = this.getFragmentManager();
        // A first start builds the fragment with zero item and cloud handles and single display.
        // After recreation, the fragment manager already holds it under tag "100".
        if(savedInstanceState == null) {
            this.fragment = new GrpGpsPageFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("pItemData", 0);
            bundle.putLong("pCloudItem", 0);
            bundle.putBoolean("bShowSingol", true);
            this.fragment.setArguments(bundle);
            // fromStaz is read from the intent in both branches, so it survives recreation without
            // saved state.
            this.fromStaz = this.getIntent().getBooleanExtra("bStaz", false);
        } else {
            fm = this.getFragmentManager();
            this.fragment = fm.findFragmentByTag(String.valueOf(100));
            this.fromStaz = this.getIntent().getBooleanExtra("bStaz", false);
        }

        // The group count comes from the native GPS library held by NativeLibGmw8flce.
        int numGrp = NativeLibGmw3dtgp.LibGps_GetGrpArSize(NativeLibGmw8flce.GetLibGps());
        // With existing groups, the last-group button takes the place of not-create. INVISIBLE
        // keeps the layout space.
        if(numGrp > 0) {
            this.notCreateButton.setVisibility(View.INVISIBLE);
            this.lastGroupButton.setVisibility(View.VISIBLE);
        } else {
            this.notCreateButton.setVisibility(View.VISIBLE);
            this.lastGroupButton.setVisibility(View.INVISIBLE);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.disallowAddToBackStack();
        // The tag "100" is what the restore branch looks up. replace keeps a single fragment in
        // the container.
        ft.replace(R.id.creategpsgrp_fragLayout, this.fragment, String.valueOf(100));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
        // Runs the transaction at once, so the fragment is attached before onCreate returns and
        // the buttons can reach it.
        fm.executePendingTransactions();
    }

    /**
     * Does nothing and returns false when there is no fragment. Otherwise the result is RESULT_OK
     * when save is true, else RESULT_CANCELED.
     */
    protected boolean finishWithResult(boolean save) {
        if(this.fragment == null) {
            return false;
        } else {
            Intent i = new Intent();
            // The bStaz value read at creation goes back to the caller with either result.
            i.putExtra("bStaz", this.fromStaz);
            this.setResult(save?RESULT_OK:RESULT_CANCELED, i);
            this.finish();
            return true;
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with RESULT_CANCELED instead of the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK?this.finishWithResult(false):super.onKeyDown(keyCode, event);
    }
}
