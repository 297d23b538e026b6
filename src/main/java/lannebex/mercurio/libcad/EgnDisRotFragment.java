/*
 * Edits four rotation angles of a native drawing-option record: a main angle and three others,
 * each with a checkbox that makes it follow the main angle. Values move between the widgets and
 * the fields through syncWidgets, whose flag picks the direction. load() fills the fields from
 * native getters for host.selectedOpz(), and save(), also reached through apply(), writes them
 * back. Editing the main angle or toggling a box runs applyRotValue, which copies the main angle
 * into each followed angle, and updateEnabledState disables the edit of each followed angle. A
 * locked flag disables every control and stops applyRotValue, and it is kept across recreation in
 * the instance-state bundle.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditRotGeomAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class EgnDisRotFragment extends DisPageBase implements EditablePage
{
    private GEditRotGeomAngle
        editRot,
        editRotNome,
        editRotCod,
        editRotQuo;
    private CheckBox
        checkRotNome,
        checkRotCod,
        checkRotQuo;
    /**
     * Angles of the main rotation and the three dependent ones; 1.7E200 marks a value that was
     * never set, and save() skips writing any field that still holds it.
     */
    private double
        rotSimbValue,
        rotNomeValue,
        rotDescValue,
        rotQuotValue;
    /**
     * Whether each dependent rotation follows the main angle; copied from the checkboxes by
     * syncWidgets(true) and by onRotCheckChanged.
     */
    private boolean
        rotNomeChecked,
        rotDescChecked,
        rotQuotChecked;

    
    /**
     * One listener serves all three checkboxes; onRotCheckChanged uses the id to tell which box
     * changed.
     */
    CheckBox.OnCheckedChangeListener
        checkChangeListener = new CheckBox.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton b, boolean fValue)
            {
                int id = b.getId();
                onRotCheckChanged(id);
            }
        };
    TextView.OnEditorActionListener
        editorActionListener = new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only Done or Next on the main angle edit starts the copy into followed angles;
                // returning false leaves the event unconsumed, so the keyboard's default action
                // still runs.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId==EditorInfo.IME_ACTION_NEXT))
                {
                    rotSimbValue = editRot.getValue();
                    applyRotValue();
                }
                return false;
            }
        };

    /**
     * True when the page must not be edited; set only by load() or restored from the bundle, and
     * applied to the widgets by lockControls().
     */
    private boolean locked = false;
    
    public EgnDisRotFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            android.os.Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_rot,
                container, false);
        
        //Create reference to edit controls
        editRot = (GEditRotGeomAngle)v.findViewById(R.id.egnrot_editRot);
        editRotNome = (GEditRotGeomAngle)v.findViewById(R.id.egnrot_editRotNome);
        editRotCod = (GEditRotGeomAngle)v.findViewById(R.id.egnrot_editRotCod);
        editRotQuo = (GEditRotGeomAngle)v.findViewById(R.id.egnrot_editRotQuo);
        editRot.setOnEditorActionListener(editorActionListener);
        
        //Create reference to check controls
        checkRotNome = (CheckBox)v.findViewById(R.id.egnrot_chkRotNome);
        checkRotCod = (CheckBox)v.findViewById(R.id.egnrot_chkRotCod);
        checkRotQuo = (CheckBox)v.findViewById(R.id.egnrot_chkRotQuo);
        checkRotNome.setOnCheckedChangeListener(checkChangeListener);
        checkRotCod.setOnCheckedChangeListener(checkChangeListener);
        checkRotQuo.setOnCheckedChangeListener(checkChangeListener);

        //Init
        rotQuotValue = 1.7E200;
        rotDescValue = 1.7E200;
        rotNomeValue = 1.7E200;
        rotSimbValue = 1.7E200;
        rotQuotChecked = true;
        rotDescChecked = true;
        rotNomeChecked = true;
        // Keys must match those written in onSaveInstanceState. With a bundle, load() is not
        // called, so locked is restored from it.
        if (savedInstanceState!= null)
        {
            rotSimbValue = savedInstanceState.getDouble("dEgnDisRotSimb");
            rotNomeValue = savedInstanceState.getDouble("dEgnDisRotNome");
            rotDescValue = savedInstanceState.getDouble("dEgnDisRotDesc");
            rotQuotValue = savedInstanceState.getDouble("dEgnDisRotQuo");
            rotNomeChecked = savedInstanceState.getBoolean("bChkEgnDisRotNome");
            rotDescChecked = savedInstanceState.getBoolean("bChkEgnDisRotDesc");
            rotQuotChecked = savedInstanceState.getBoolean("bChkEgnDisRotQuo");
            locked = savedInstanceState.getBoolean("bEgnDisRotLocked");
            lockControls();
        }
        else
        {
            load();
        }
        
        //Set edit mode for soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return v;
    }

    
    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        //Prepare saved state
        syncWidgets(true);
        outState.putDouble("dEgnDisRotSimb", rotSimbValue);
        outState.putDouble("dEgnDisRotNome", rotNomeValue);
        outState.putDouble("dEgnDisRotDesc", rotDescValue);
        outState.putDouble("dEgnDisRotQuo", rotQuotValue);
        outState.putBoolean("bChkEgnDisRotNome", rotNomeChecked);
        outState.putBoolean("bChkEgnDisRotDesc", rotDescChecked);
        outState.putBoolean("bChkEgnDisRotQuo", rotQuotChecked);
        outState.putBoolean("bEgnDisRotLocked", locked);
    }

    @Override
    public void save()
    {
        // The fields are refreshed from the widgets before anything is written; with no selected
        // option handle (0), nothing reaches native code.
        syncWidgets(true);
        long hc = host.selectedOpz();
        if (hc!=0)
        {
            //Write values to the native options
            NativeLibGmw8flce.GetCadEng();
            // An angle that still holds the unset marker is not written, so the native option
            // keeps its own value for it.
            if (rotSimbValue!=1.7E200)
            {
                NativeLibGmw2dtgn.OpzDisEgn_SetARotSimb(hc, rotSimbValue);
            }
            if (rotNomeValue!=1.7E200)
            {
                NativeLibGmw2dtgn.OpzDisEgn_SetARotNome(hc, rotNomeValue);
            }
            if (rotDescValue!=1.7E200)
            {
                NativeLibGmw2dtgn.OpzDisEgn_SetARotDesc(hc, rotDescValue);
            }
            if (rotQuotValue!=1.7E200)
            {
                NativeLibGmw2dtgn.OpzDisEgn_SetARotQuot(hc, rotQuotValue);
            }
            // The follow flags are taken straight from the checkboxes, which syncWidgets(true) has
            // just copied into the flags as well.
            NativeLibGmw2dtgn.OpzDisEgn_SetRotNomeEqu(hc, checkRotNome.isChecked());
            NativeLibGmw2dtgn.OpzDisEgn_SetRotDescEqu(hc, checkRotCod.isChecked());
            NativeLibGmw2dtgn.OpzDisEgn_SetRotQuotEqu(hc, checkRotQuo.isChecked());
        }
    }

    @Override
    public void apply()
    {
        save();
    }

    @Override
    public void load()
    {
        NativeLibGmw8flce.GetCadEng();
        long ph = host.selectedOpz();
        // Cleared on every load, so a lock from an earlier load does not carry over; it is set
        // again only when the host is in code mode and native options report code disabled.
        locked=false;
        boolean codEnabled = NativeLibGmw2dtgn.OpzDisEgn_GetCodeEnabled(ph)!=0;
        if (host.isCodeMode() && !codEnabled)
        {
            locked = true; //Locked if disabled
        }
        rotSimbValue = NativeLibGmw2dtgn.OpzDisEgn_GetARotSimb(ph);
        rotNomeValue = NativeLibGmw2dtgn.OpzDisEgn_GetARotNome(ph);
        rotDescValue = NativeLibGmw2dtgn.OpzDisEgn_GetARotDesc(ph);
        rotQuotValue = NativeLibGmw2dtgn.OpzDisEgn_GetARotQuot(ph);
        rotNomeChecked = NativeLibGmw2dtgn.OpzDisEgn_GetRotNomeEqu(ph);
        rotDescChecked = NativeLibGmw2dtgn.OpzDisEgn_GetRotDescEqu(ph);
        rotQuotChecked = NativeLibGmw2dtgn.OpzDisEgn_GetRotQuotEqu(ph);
        // The widgets are filled before lockControls and updateEnabledState, so the enabled state
        // follows the loaded checkbox values; updateEnabledState returns at once when locked, so
        // every control stays disabled.
        syncWidgets(false);
        lockControls();
        updateEnabledState();
    }

    /**
     * One of the rotation checkbox changed
     * @param id id of the changed checkbox
     */
    private void onRotCheckChanged(int id)
    {
        if ((id == R.id.egnrot_chkRotNome) ||
                (id == R.id.egnrot_chkRotCod) ||
                (id == R.id.egnrot_chkRotQuo))
        {
            CheckBox chk = checkRotQuo;
            if (id == R.id.egnrot_chkRotNome)
                chk = checkRotNome;
            else if (id == R.id.egnrot_chkRotCod)
                chk = checkRotCod;
            chk.setChecked(chk.isChecked());
            // All three flags are read again, not just the one that changed. applyRotValue then
            // copies the main angle into the followed angles, and syncWidgets(false) shows the
            // copied values in their edits.
            rotNomeChecked = checkRotNome.isChecked();
            rotDescChecked = checkRotCod.isChecked();
            rotQuotChecked = checkRotQuo.isChecked();
            applyRotValue();
            syncWidgets(false);
        }
    }
    
    /**
     * Apply new rotation value.
     * Copy rotSimb to the rotations whose checkbox is checked
     */
    private void applyRotValue()
    {
        syncWidgets(true); //Update state variables from widget to load new values
        if (lockControls())
        {
            return; //Abort if locked
        }
        // Example: main angle 30 with only the first and third boxes checked gives rotNome 30 and
        // rotQuot 30, while rotDesc keeps the value read from its edit.
        if (checkRotNome.isChecked())
        {
            rotNomeValue = rotSimbValue;
        }
        if (checkRotCod.isChecked())
        {
            rotDescValue = rotSimbValue;
        }
        if (checkRotQuo.isChecked())
        {
            rotQuotValue = rotSimbValue;
        }
        updateEnabledState();
    }
    
    /**
     * Lock/unlock control depending on lock condition
     */
    private boolean lockControls()
    {
        // Returns the flag, so a caller can apply the lock and test it in one call, as
        // applyRotValue does.
        checkRotNome.setEnabled(!locked);
        checkRotCod.setEnabled(!locked);
        checkRotQuo.setEnabled(!locked);
        editRot.setEnabled(!locked);
        editRotQuo.setEnabled(!locked);
        editRotCod.setEnabled(!locked);
        editRotNome.setEnabled(!locked);
        return locked;
    }
    

    /**
     * Update controls that depend on state variables
     */
    private void updateEnabledState()
    {
        // When locked, lockControls has already disabled every edit; enabling edits by checkbox
        // state here would undo that.
        if (locked)
            return;

        //Update edit controls
        editRotNome.setEnabled(!checkRotNome.isChecked());
        editRotCod.setEnabled(!checkRotCod.isChecked());
        editRotQuo.setEnabled(!checkRotQuo.isChecked());
    }


    /**
     * Sync state variables <-> widgets
     * @param dir true: widgets to state variables, false: state variables to widgets
     */
    private void syncWidgets(boolean dir)
    {
        if (dir) //Widgets -> state variables
        {
            // Every angle and flag is overwritten from the widgets, whatever the fields held
            // before.
            rotSimbValue = editRot.getValue();
            rotNomeValue = editRotNome.getValue();
            rotDescValue = editRotCod.getValue();
            rotQuotValue = editRotQuo.getValue();
            rotNomeChecked = checkRotNome.isChecked();
            rotDescChecked = checkRotCod.isChecked();
            rotQuotChecked = checkRotQuo.isChecked();
        }
        else //State variables -> widgets
        {
            editRot.setValue(rotSimbValue);
            editRotNome.setValue(rotNomeValue);
            editRotCod.setValue(rotDescValue);
            editRotQuo.setValue(rotQuotValue);
            boolean nomeChecked = rotNomeChecked;
            boolean descChecked = rotDescChecked;
            boolean quotChecked = rotQuotChecked;
            // Setting a checkbox to the state it already has does not fire its listener; only a
            // real change reaches onRotCheckChanged.
            checkRotNome.setChecked(nomeChecked);
            checkRotCod.setChecked(descChecked);
            checkRotQuo.setChecked(quotChecked);            
        }
    }
}
