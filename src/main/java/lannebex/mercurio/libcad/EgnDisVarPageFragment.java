/*
 * Edits the ellipse settings (visibility, line width, color) and an integer scale value of the
 * selected native list option. load() reads native getters for host.selectedOpz(). applyListType
 * then shows and enables the scale and ellipse controls only for list type 1, and
 * syncWidgets(false) fills the widgets. save() reads the widgets back with syncWidgets(true) and
 * writes four values through native setters. The color is picked in a separate JDlgChooseColor
 * activity, started with request code 101, and comes back through onActivityResult. The fields are
 * kept across recreation in the bundle, while the list type is read again from native code each
 * time.
 */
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
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinnerWidth;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class EgnDisVarPageFragment extends DisPageBase implements EditablePage
{
    TextView
        lblRappScala,
        txtTitleEll,
        lblEllSpess;
    Button
        btnVarColEll;
    CheckBox
        chkEllVis;
    View
        layBtnVarEll;
    GSpinnerWidth 
        spnEllSpess;
    GEditInt
        edtRappScala;
    
    /**
     * The values held between the widgets and native code: the ellipse line width as stored
     * natively, visibility as 0 or 1, and the color index passed to toArgb and to the color
     * dialog.
     */
    short
        lwEllipse,
        visEllFlag,
        colorEllipse;
    /**
     * Scale value; native code stores it as a double, and load() truncates it to an int.
     */
    int
        rappScala;
        
        
    public EgnDisVarPageFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            android.os.Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.lcad_fragment_mercurio_egndis_page_var,
                container, false);
        
        lblEllSpess = (TextView)v.findViewById(R.id.egnvar_lblVarEllSpess);
        lblRappScala = (TextView)v.findViewById(R.id.egnvar_lblRappScala);
        txtTitleEll = (TextView)v.findViewById(R.id.egnvar_txtTitleEll);
        chkEllVis = (CheckBox)v.findViewById(R.id.egnvar_chkEllVis);
        btnVarColEll = (Button)v.findViewById(R.id.egnvar_btnVarColEll);
        spnEllSpess = (GSpinnerWidth)v.findViewById(R.id.egnvar_spnEllSpess);
        edtRappScala = (GEditInt)v.findViewById(R.id.egnvar_edtRappScala);
        layBtnVarEll = v.findViewById(R.id.egnvar_laybtnVarEll);

        chkEllVis.setOnCheckedChangeListener(visCheckListener);
        btnVarColEll.setOnClickListener(colorPickListener);

        
        if (savedInstanceState!= null)
        {
            // Keys must match those written in onSaveInstanceState. The list type is not in the
            // bundle, so it is read from native code for the current option to decide which
            // controls are shown.
            colorEllipse = savedInstanceState.getShort("dEgnVarColEll");
            lwEllipse = savedInstanceState.getShort("dEgnVarLwEll");
            visEllFlag = savedInstanceState.getShort("iEgnVarChkEll");
            rappScala = savedInstanceState.getInt("iEgnVarRapp");
            int tipo = NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(host.selectedOpz());
            applyListType(tipo);
        }
        else
        {
            load();
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Runs on both paths, so the widgets get the restored or loaded fields; on the load path,
        // load() has already done this once.
        syncWidgets(false);
        return v;
    }


    /**
     * Sync state variables <-> UI
     */
    private void syncWidgets(boolean fUiToState)
    {
        if (fUiToState)
        {
            //Sync UI to state variables
            //Ellissi
            int position = spnEllSpess.getSelectedItemPosition();
            // Spinner position 0 maps to width 29 and position n maps to width n-1; for example,
            // position 3 gives width 2. The reverse mapping in the other branch must stay its
            // inverse.
            lwEllipse = (position==0) ? 29 : (short)(position-1);
            visEllFlag = chkEllVis.isChecked() ? (short)1 : (short)0;

            // The cast drops any fraction that the edit returns.
            rappScala = (int)edtRappScala.getValue();
        }
        else
        {
            //Sync state variables to UI
            //Ellissi
            chkEllVis.setChecked(this.visEllFlag != 0);
            // Inverse of the mapping above: width 29 selects position 0, and width 2 selects
            // position 3.
            spnEllSpess.setSelection((lwEllipse != 29)? lwEllipse+1 : 0);
            edtRappScala.setValue(rappScala);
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
        // Only results from the color dialog (request 101) that carry data are used; a cancelled
        // dialog leaves the color unchanged.
        if ((data != null) && (requestCode == 101))
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Falls back to color index 1 if the result has no iColorOut extra.
                colorEllipse = data.getShortExtra("iColorOut", (short)1);
                int color = toArgb(NativeLibGmw8flce.GetCadEng(), colorEllipse);
                btnVarColEll.setBackgroundColor(color);
                syncWidgets(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        //Prepare saved state
        syncWidgets(true);
        outState.putShort("dEgnVarColEll", colorEllipse);
        outState.putShort("dEgnVarLwEll", lwEllipse);
        outState.putShort("iEgnVarChkEll", visEllFlag);
        outState.putInt("iEgnVarRapp", rappScala);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void apply()
    {
        save();
    }

    /**
     * Selected option changed
     * @param tipo list option type
     */
    void applyListType(int tipo)
    {
        boolean
        rapp, ellisse;
        // Both groups depend on the same test: list type 1 shows the scale and ellipse controls,
        // and any other type hides them.
        rapp = (tipo == 1);
        ellisse = (tipo == 1);
        if (rapp)
        {
            edtRappScala.setEnabled(true);
            edtRappScala.setVisibility(View.VISIBLE);
            lblRappScala.setEnabled(true);
            lblRappScala.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the controls' space in the layout, unlike GONE, so the page does not
            // reflow when the type changes.
            edtRappScala.setVisibility(View.INVISIBLE);
            edtRappScala.setEnabled(false);
            lblRappScala.setVisibility(View.INVISIBLE);
            lblRappScala.setEnabled(false);
        }
        if (ellisse)
        {
            //Ellissi
            chkEllVis.setEnabled(true);
            chkEllVis.setVisibility(View.VISIBLE);
            btnVarColEll.setEnabled(true);
            btnVarColEll.setVisibility(View.VISIBLE);
            txtTitleEll.setEnabled(true);
            txtTitleEll.setVisibility(View.VISIBLE);
            spnEllSpess.setEnabled(true);
            spnEllSpess.setVisibility(View.VISIBLE);
            lblEllSpess.setEnabled(true);
            lblEllSpess.setVisibility(View.VISIBLE);
            layBtnVarEll.setEnabled(true);
            layBtnVarEll.setVisibility(View.VISIBLE);
        }
        else
        {
            //Hide ellipse controls
            chkEllVis.setVisibility(View.INVISIBLE);
            chkEllVis.setEnabled(false);
            btnVarColEll.setVisibility(View.INVISIBLE);
            btnVarColEll.setEnabled(false);
            txtTitleEll.setVisibility(View.INVISIBLE);
            txtTitleEll.setEnabled(false);
            spnEllSpess.setVisibility(View.INVISIBLE);
            spnEllSpess.setEnabled(false);
            lblEllSpess.setVisibility(View.INVISIBLE);
            lblEllSpess.setEnabled(false);
            layBtnVarEll.setVisibility(View.INVISIBLE);
            layBtnVarEll.setEnabled(false);
        }
        // The button color is refreshed from the current colorEllipse only when the ellipse
        // controls are shown and enabled.
        if (btnVarColEll.isEnabled())
        {
            int color = toArgb(NativeLibGmw8flce.GetCadEng(), colorEllipse);
            btnVarColEll.setBackgroundColor(color);
        }
    }

    @Override
    public void load()
    {
        syncWidgets(true);
        long hc = host.selectedOpz();
        
        short
            visEnt1,
            colEnt1,
            lwEnt1;
        double
            valD1;
        
        NativeLibGmw2dtgn.OpzListDisEgn_GetVisLinee(hc);
        visEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetVisAltraEnt1(hc);
        NativeLibGmw2dtgn.OpzListDisEgn_GetColLinee(hc);
        colEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetColAltraEnt1(hc);
        NativeLibGmw2dtgn.OpzListDisEgn_GetLwLinee(hc);
        lwEnt1 = NativeLibGmw2dtgn.OpzListDisEgn_GetLwEllissi(hc);
        valD1 = NativeLibGmw2dtgn.OpzListDisEgn_GetValDouble1(hc);
        
        colorEllipse = colEnt1;
        lwEllipse = lwEnt1;
        // The native double is truncated; for example, 2.9 becomes 2.
        rappScala = (int)valD1;
        visEllFlag = visEnt1;
        
        // The fields are set before applyListType, so the button color it draws uses the loaded
        // color.
        int tipo = NativeLibGmw2dtgn.OpzListDisEgn_GetTipoOpzList(hc);
        applyListType(tipo);
        syncWidgets(false);
    }

    @Override
    public void save()
    {
        // The widgets are read first, so save writes what is on screen; with no selected option
        // (handle 0), nothing is written.
        syncWidgets(true); //Refresh
        long hc = host.selectedOpz();
        if (hc!=0)
        {
            // Only the ellipse values and the scale are written here.
            NativeLibGmw2dtgn.OpzListDisEgn_SetVisAltraEnt1(hc, visEllFlag);
            NativeLibGmw2dtgn.OpzListDisEgn_SetColAltraEnt1(hc, colorEllipse);
            NativeLibGmw2dtgn.OpzListDisEgn_SetLwEllissi(hc, lwEllipse);
            NativeLibGmw2dtgn.OpzListDisEgn_SetValDouble1(hc, rappScala);
        }
    }


    //************************ Event listeners ******************************
    ThrottledClickListener
    colorPickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            v.getId();
            //Mod color
            short icn = colorEllipse;
            // The current color index and bColorEnable false go to the dialog; its answer comes
            // back in onActivityResult under request code 101, which must match the code tested
            // there.
            Intent intent = new Intent(getActivity(), JDlgChooseColor.class);
            intent.putExtra("iColorIn", icn);
            intent.putExtra("bColorEnable", false);
            startActivityForResult(intent, 101);
        }
    };

    CheckBox.OnCheckedChangeListener
    visCheckListener = new CheckBox.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton b, boolean fValue)
        {
            b.getId();
            // Reads the box rather than fValue; both hold the new state when the listener runs.
            visEllFlag = ((chkEllVis.isChecked()) ? (short)1 : (short)0);
        }
    };

}
