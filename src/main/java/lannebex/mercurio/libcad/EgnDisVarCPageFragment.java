package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Visibility, line width and color of lines and ellipses.
 * State flag nVisLibDis (visState) reflects the global state of chkRigMisVis:
 * 0 unchecked, 1 checked, 2 mixed.
 * On save the visibility of each entity is taken from its own checkbox,
 * not from the global state (nVisLibDis).
 */
public class EgnDisVarCPageFragment extends DisPageBase implements EditablePage
{
    CheckBox
        chkRig7Vis,
        chkRig3Vis,
        chkRigMisVis;
    Button
        btnVarColRig3;
    View
        layBtnVarColRig3;
    GSpinnerWidth 
        spnRig7Spess,
        spnRig3Spess;
    
    /**
     * 0 is off, 1 on and 2 mixed. Mixed is shown as a checked box at 0.4 alpha.
     */
    int visState; //nVisLibDis
    boolean visEllipse, visLinee; //bVisEllissi, bVisLinee
    short lwLinee, lwEllipse, colorEllipse; //iLwLinee, iLwEllissi, nIcnColEllissi
        
    public EgnDisVarCPageFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            android.os.Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_var_c,
                container, false);
        
        chkRig7Vis = (CheckBox)v.findViewById(R.id.egnvarc_chkRig7Vis);
        spnRig7Spess = (GSpinnerWidth)v.findViewById(R.id.egnvarc_spnRig7Spess);
        chkRig3Vis = (CheckBox)v.findViewById(R.id.egnvarc_chkRig3Vis);
        btnVarColRig3 = (Button)v.findViewById(R.id.egnvarc_btnVarColRig3);
        layBtnVarColRig3 = v.findViewById(R.id.egnvarc_laybtnVarColRig3);
        spnRig3Spess = (GSpinnerWidth)v.findViewById(R.id.egnvarc_spnRig3Spess);
        chkRigMisVis = (CheckBox)v.findViewById(R.id.egnvarc_chkRigMisVis);

        chkRig7Vis.setOnCheckedChangeListener(visCheckListener);
        chkRig3Vis.setOnCheckedChangeListener(visCheckListener);
        btnVarColRig3.setOnClickListener(colorPickListener);
        chkRigMisVis.setOnCheckedChangeListener(visCheckListener);
        
        if (savedInstanceState!= null)
        {
            visState = savedInstanceState.getInt("nVisLibDis");
            visEllipse = savedInstanceState.getBoolean("bVisEllissi");
            visLinee = savedInstanceState.getBoolean("bVisLinee");
            lwLinee = savedInstanceState.getShort("iLwLinee");
            lwEllipse = savedInstanceState.getShort("iLwEllissi");
            colorEllipse = savedInstanceState.getShort("nIcnColEllissi");
        }
        else
        {
            load();
            // The global state comes from the host, not from the native list options, and
            // replaces whatever load() left.
            visState = host.symbolVisibility();
        }
        //Update mixed state colors and checked status
        updateMixedState();
        
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        syncWidgets(false);
        return v;
    }


    /**
     * Update status of chkRigMisVis in case of mixed state (visState==2), from the child flags:
     * their boxes' listener keeps them in step, and a restore sets them before the boxes.
     */
    private void updateMixedState()
    {
        //Pending state (rig7 and rig3 have different status)
        if (visState == 0)
        {
            // Off with any child on becomes mixed; for example, 0 with rig3 on gives 2. A
            // state already at 2 is left unchanged; only a click on chkRigMisVis clears it.
            visState = (visLinee || visEllipse) ? 2 : 0;
        }
        else if (visState == 1)
        {
            // On with any child off becomes mixed.
            visState = (!visLinee || !visEllipse) ? 2 : 1;
        }
        
        //Update control
        chkRigMisVis.setOnCheckedChangeListener(null);
        chkRigMisVis.setChecked(visState != 0);
        chkRigMisVis.setOnCheckedChangeListener(visCheckListener);
        // syncWidgets(true) relies on this alpha to read a mixed state back as 2.
        chkRigMisVis.setAlpha(visState == 2 ? 0.4f : 1.0f);
        chkRigMisVis.invalidate();
        
        //Update ellipse color button
        int color = toArgb(NativeLibGmw8flce.GetCadEng(), colorEllipse);
        btnVarColRig3.setBackgroundColor(color);
    }

    /**
     * Sync state variables <-> UI
     */
    private void syncWidgets(boolean fUiToState)
    {
        if (fUiToState)
        {
            //Sync UI to state variables
            
            //Disegno rig7 main
            int x = chkRigMisVis.isChecked() ? 1 : 0;
            // A checked box below full alpha means mixed. Checked at 0.4 gives 2; checked at 1.0
            // gives 1.
            if (x!=0 && chkRigMisVis.getAlpha()!=1.0f)
                x = 2;
            visState = x;
            
            //Rig3
            visEllipse = chkRig3Vis.isChecked();
            visLinee = chkRig7Vis.isChecked();
            x = spnRig7Spess.getSelectedItemPosition();
            // Spinner position 0 maps to width 29 and position n to n-1; for example, position 4
            // gives 3.
            lwLinee = (x==0) ? 29 : (short)(x-1);
            x = spnRig3Spess.getSelectedItemPosition();
            lwEllipse = (x==0) ? 29 : (short)(x-1);
        }
        else
        {
            //Sync state variables to UI
            //Disegno rig7
            chkRigMisVis.setChecked(visState != 0);
            chkRigMisVis.setAlpha(visState == 2 ? 0.4f : 1.0f);
            
            //Rig3
            chkRig3Vis.setChecked(visEllipse);
            chkRig7Vis.setChecked(visLinee);
            // Inverse mapping: width 29 selects position 0, width 3 selects position 4.
            spnRig7Spess.setSelection((lwLinee == 29) ? 0 : (lwLinee + 1));
            spnRig3Spess.setSelection((lwEllipse != 29)? lwEllipse+1 : 0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((data != null) && (requestCode == 101))
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // 101 is the code used by colorPickListener. A missing colour extra falls back to
                // 1.
                colorEllipse = data.getShortExtra("iColorOut", (short)1);
                int color = toArgb(NativeLibGmw8flce.GetCadEng(), colorEllipse);
                btnVarColRig3.setBackgroundColor(color);
                // The spinners have no listener: read them into the fields, so no stale width is
                // written back over the user's choice.
                syncWidgets(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        //Prepare saved state
        syncWidgets(true);
        // Keys must match those read in onCreateView.
        outState.putInt("nVisLibDis", visState);
        outState.putBoolean("bVisEllissi", visEllipse);
        outState.putBoolean("bVisLinee", visLinee);
        outState.putShort("iLwLinee", lwLinee);
        outState.putShort("iLwEllissi", lwEllipse);
        outState.putShort("nIcnColEllissi", colorEllipse);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void apply()
    {
        save();
    }

    @Override
    public void load()
    {
        syncWidgets(true);
        long hc = host.selectedOpz();
        
        short
            visEnt2,
            visEnt1,
            colEnt1,
            lwEnt1,
            lwEnt2;

        // A nonzero native short means visible.
        visEnt2 = NativeLibGmw2dtgn.OpzListDisEgn_GetVisLinee(hc);
        visEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetVisAltraEnt1(hc);
        colEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetColAltraEnt1(hc);
        lwEnt2 = NativeLibGmw2dtgn.OpzListDisEgn_GetLwLinee(hc);
        lwEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetLwEllissi(hc);
        visLinee = (visEnt2 != 0);
        visEllipse = (visEnt1!=0);
        colorEllipse = colEnt1;
        lwLinee = lwEnt2;
        lwEllipse = lwEnt1;
        // visState is not read from native here; updateMixedState works from the current field.
        updateMixedState();
        syncWidgets(false);
    }

    @Override
    public void save()
    {
        syncWidgets(true); //Refresh
        long hc = host.selectedOpz();
        // Nothing is written without a CAD handle. The global visState is not written here.
        if (hc!=0)
        {
            short visEnt2, visEnt1;
            visEnt2 = (visLinee==true)? (short)1 : 0;
            visEnt1 = (visEllipse==true)? (short)1 : 0;
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisLinee(hc, visEnt2);
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisAltraEnt1(hc, visEnt1);
            NativeLibGmw2dtgn.OpzListDisEgn_SetColAltraEnt1(hc, colorEllipse);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwLinee(hc, lwLinee);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwEllissi(hc, lwEllipse);
        }
    }


    //************************ Event listeners ******************************
    ThrottledClickListener
    colorPickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            int id = v.getId();
            // Only the ellipse colour button opens the picker.
            boolean fChange = ((id == R.id.egnvarc_btnVarColRig3));
            if (fChange)
            {
                //Mod color
                short icn = colorEllipse;
                        
                Intent intent = new Intent(getActivity(), JDlgChooseColor.class);
                intent.putExtra("iColorIn", icn);
                intent.putExtra("bColorEnable", false);
                // The result returns through onActivityResult under code 101.
                startActivityForResult(intent, 101);
            }
        }
    };

    CheckBox.OnCheckedChangeListener
    visCheckListener = new CheckBox.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton b, boolean fValue)
        {
            int id = b.getId();
            if ((id == R.id.egnvarc_chkRig7Vis) ||
                    (id == R.id.egnvarc_chkRig3Vis))
            {
                if (id == R.id.egnvarc_chkRig7Vis)
                {
                    // The flag is read from fValue, so it follows the checkbox state.
                    visLinee = fValue;
                }
                else
                {
                    visEllipse = fValue;
                }
                updateMixedState();
            }
            else if (id == R.id.egnvarc_btnVarColRig3) //Ellissi
            {
                //Mod color
                short icn = colorEllipse;
                        
                Intent intent = new Intent(getActivity(), JDlgChooseColor.class);
                intent.putExtra("iColorIn", icn);
                intent.putExtra("bColorEnable", false);
                startActivityForResult(intent, 101);
            }
            else if (id == R.id.egnvarc_chkRigMisVis)
            {
                //Check cycle: on or middle -> off, off -> on
                if (visState != 0) //on or middle
                {
                    // Any non-off state, including mixed, turns off.
                    visState = 0;
                }
                else
                {
                    visState = 1;
                }
                //Set check for lines and ellipses
                final int state = visState;
                chkRig7Vis.setChecked(state != 0);
                // Each child whose state changes fires this listener again, which sets its flag
                // and may set visState to mixed while only one child is set: the chosen state is
                // put back before the update.
                chkRig3Vis.setChecked(state != 0);
                visState = state;
            
                //Update mixed state
                updateMixedState();
            }
        }
    };

}
