/*
 * Shows a job-info fragment with a create button and an options button. onCreate inflates the
 * layout and wires the throttled listeners. It then either reuses the fragment the framework
 * reattached under rollbackFragTag or builds a new one through showJobInfo, so only one fragment
 * sits in the container. Create finishes with RESULT_OK only after the fragment reports it is
 * ready and has applied its selection. Options opens the orientation options screen. Back and the
 * action bar home button both go through closeCancelled, which asks for confirmation first when
 * confirmOnCancel is set.
 */
package lannebex.mercurio.topmeasure;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JobInfoFragment;

public class JDlgJobParams extends ActionBarActivity
{
    Button createButton, optionsButton;
    
    // internal switches
    protected boolean confirmOnCancel;
    
    /**
     * The cast requires the attached fragment to be an AbstractSoftInputFragment; while it is
     * missing or not ready the click does nothing and the screen stays open.
     */
    ThrottledClickListener createClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View pBtn) {
            
            if (currentFragment != null && ((AbstractSoftInputFragment) currentFragment).isReady()) {
                // apply settings
                ((AbstractSoftInputFragment) currentFragment).onSelectionChanged();
                
                // close activity
                setResult(RESULT_OK, null);
                finish();
            }
        }
    };

    ThrottledClickListener optionsClickListener = new ThrottledClickListener () {
        @Override
        public void onThrottledClick(View pBtn) {
            // Started without a result request, so nothing chosen there is read back by this
            // activity.
            Intent ilBiParMis = new Intent(JDlgJobParams.this, JDlgOrientOptions.class);
            JDlgJobParams.this.startActivity(ilBiParMis);
        }
    };
    
    /*
     * Activity life cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // inflate layout
        setContentView(R.layout.ltm_activity_mercurio_jobparams);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // get controls
        createButton = (Button) this.findViewById(R.id.JobPar_BtnCreate);
        optionsButton = (Button) this.findViewById(R.id.JobPar_BtnOptions);
        
        // assign listeners
        createButton.setOnClickListener(createClickListener);
        optionsButton.setOnClickListener(optionsClickListener);

        // find still attached fragment
        if (savedInstanceState != null) {
            // After recreation the framework has already reattached the old fragment; taking it by
            // tag keeps a second JobInfoFragment from being stacked on it.
            currentFragment = this.getFragmentManager().findFragmentByTag(rollbackFragTag);
        }

        // create the fragment if it is not already attached
        if (currentFragment == null) {
            showJobInfo();
        }
    }

    public void showJobInfo ()
    {
        // add job info fragment
        currentFragment = new JobInfoFragment();

        // send settings
        Bundle lpArg = new Bundle();
        // The fragment receives zero for both keys; how it reads them is up to JobInfoFragment.
        lpArg.putLong("pItemData", 0);
        lpArg.putLong("pCloudItem", 0);
        currentFragment.setArguments(lpArg);

        // apply fragment
        FragmentManager lpFragMgr = this.getFragmentManager();
        FragmentTransaction lpFragTrs = lpFragMgr.beginTransaction();
        lpFragTrs.disallowAddToBackStack();
        // The tag given here is the one onCreate looks up after recreation, so both must stay the
        // same constant.
        lpFragTrs.replace(R.id.JobPar_fragLayout, currentFragment, rollbackFragTag);
        lpFragTrs.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commit only schedules the transaction; executing pending transactions right after
        // attaches the fragment before onCreate returns, so currentFragment is usable at once.
        lpFragTrs.commit();

        // ensure fragment is replaced
        lpFragMgr.executePendingTransactions();
    }
    
    // tag to retrieve fragment when activity destroyed
    static private final String rollbackFragTag = "CreateJob";


    @Override
    public void onSaveInstanceState(Bundle lpState)
    {
        super.onSaveInstanceState(lpState);
    }


    /*
     * termination
     */
    public void closeCancelled ()
    {
        // With confirmation on, only the Yes button finishes the activity; No just closes the
        // dialog and leaves the screen as it was.
        if (confirmOnCancel)
        {
            new AlertDialog.Builder(JDlgJobParams.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.TitWarning)
                .setMessage(R.string.ToastQstCancelJob)
                .setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED, null);
                        finish();
                    }

                }).setNegativeButton(R.string.MsgResNo, null).show();
        }
        else
        {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent pEvt)
    {
        // super is not called for back, so closing is left to closeCancelled, which may ask
        // first.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            closeCancelled ();
            return false;
        }
        
        // other events
        return super.onKeyDown(keyCode, pEvt);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar home button is handled like back and consumed by returning true.
            case android.R.id.home:
                closeCancelled ();
                return true;                
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    /*
     * currently attached job fragment
     */
    private                      Fragment            currentFragment = null;
}
