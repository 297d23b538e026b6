/*
 * Lets the user pick a triangle solution case and enter the three known sides or angles for it.
 * The spinner lists case names from the native library. Selecting one shows three of the six
 * editors, one per row out of each row's distance and angle editor, along with row labels, unit
 * labels and a figure matching the case. Values move through six double fields: refresh copies
 * dialog values into the fields and then the editors, isReady reads the visible editors into the
 * fields and writes them to the dialog, and onSaveInstanceState stores the fields.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GTextViewMedium;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditLenGeomAngle;
import lannebex.mercurio.basesupport.component.edit.GEditNumeric;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

public class CogoTriangleTypeFragment extends BaseFragment
{
    GSpinner typeSpinner;
    GTextViewMedium label1Value, label2Value, label3Value;
    GTextViewMedium label1Unit, label2Unit, label3Unit;
    /**
     * Row i has one distance editor and one angle editor at the same index; the chosen case
     * decides which of the two is visible.
     */
    GEditDist distEdit1, distEdit2, distEdit3;
    GEditLenGeomAngle angleEdit1, angleEdit2, angleEdit3;
    ImageView figureImage;

    JDlgCOGOTriangle dialog;

    String types[];

    // saved values
    int selectedType;
    /**
     * These fields are the fragment's copy of the input and follow the dialog's order: getAngle,
     * getSideA and getSideB for the distances, then getSideC, getSideD and getSideE for the
     * angles.
     */
    double dist1, dist2, dist3;
    double angle1, angle2, angle3;


    AdapterView.OnItemSelectedListener typeSelectionListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            String rowLabel1, rowLabel2, rowLabel3;
            GEditNumeric rowEdit1, rowEdit2, rowEdit3;
            String sSide = getString(R.string.cogotriangle_side);
            String sAngle = getString(R.string.cogotriangle_angle);

            // Reset first: all six editors are disabled and hidden and all unit labels hidden, so
            // only the case branch below decides what shows. The row editors default to the three
            // distance editors, which is what the fallback branch keeps.
            distEdit1.setEnabled(false);
            distEdit1.setVisibility(View.GONE);

            distEdit2.setEnabled(false);
            distEdit2.setVisibility(View.GONE);

            distEdit3.setEnabled(false);
            distEdit3.setVisibility(View.GONE);

            angleEdit1.setEnabled(false);
            angleEdit1.setVisibility(View.GONE);

            angleEdit2.setEnabled(false);
            angleEdit2.setVisibility(View.GONE);

            angleEdit3.setEnabled(false);
            angleEdit3.setVisibility(View.GONE);

            label1Unit.setVisibility(View.GONE);
            label2Unit.setVisibility(View.GONE);
            label3Unit.setVisibility(View.GONE);

            rowEdit1 = distEdit1;
            rowEdit2 = distEdit2;
            rowEdit3 = distEdit3;


            // Cases are matched against the native TriangleCase codes, so spinner positions must
            // line up with the order of COGOTriangle_GetTypeStrings. Unit labels are shown only
            // for rows holding a distance; for example, SAS shows units on rows 1 and 3 while row
            // 2 uses angleEdit2.
            if (typeSpinner.getSelectedItemPosition() == NativeLibGmw4uclc.TriangleCase.eSSS.code)
            {
                rowLabel1 = sSide + " a";
                rowLabel2 = sSide + " b";
                rowLabel3 = sSide + " c";
                rowEdit1 = distEdit1;
                label1Unit.setVisibility(View.VISIBLE);
                rowEdit2 = distEdit2;
                label2Unit.setVisibility(View.VISIBLE);
                rowEdit3 = distEdit3;
                label3Unit.setVisibility(View.VISIBLE);
                figureImage.setImageResource(R.drawable.lcb_cogo_abc);
            }
            else if (typeSpinner.getSelectedItemPosition() == NativeLibGmw4uclc.TriangleCase.eSAS.code)
            {
                rowLabel1 = sSide + " b";
                rowLabel2 = sAngle + " A";
                rowLabel3 = sSide + " c";
                rowEdit1 = distEdit1;
                label1Unit.setVisibility(View.VISIBLE);
                rowEdit2 = angleEdit2;
                rowEdit3 = distEdit3;
                label3Unit.setVisibility(View.VISIBLE);
                figureImage.setImageResource(R.drawable.lcb_cogo_bac);
            }
            else if (typeSpinner.getSelectedItemPosition() == NativeLibGmw4uclc.TriangleCase.eSSA.code)
            {
                rowLabel1 = sSide + " a";
                rowLabel2 = sSide + " c";
                rowLabel3 = sAngle + " A";
                rowEdit1 = distEdit1;
                label1Unit.setVisibility(View.VISIBLE);
                rowEdit2 = distEdit2;
                label2Unit.setVisibility(View.VISIBLE);
                rowEdit3 = angleEdit3;
                figureImage.setImageResource(R.drawable.lcb_cogo_aca);
            }
            else if (typeSpinner.getSelectedItemPosition() == NativeLibGmw4uclc.TriangleCase.eAAS.code)
            {
                rowLabel1 = sAngle + " A";
                rowLabel2 = sAngle + " C";
                rowLabel3 = sSide + " a";
                rowEdit1 = angleEdit1;
                rowEdit2 = angleEdit2;
                rowEdit3 = distEdit3;
                label3Unit.setVisibility(View.VISIBLE);
                figureImage.setImageResource(R.drawable.lcb_cogo_aca2);
            }
            else if (typeSpinner.getSelectedItemPosition() == NativeLibGmw4uclc.TriangleCase.eASA.code)
            {
                rowLabel1 = sAngle + " C";
                rowLabel2 = sSide + " a";
                rowLabel3 = sAngle + " B";
                rowEdit1 = angleEdit1;
                rowEdit2 = distEdit2;
                label2Unit.setVisibility(View.VISIBLE);
                rowEdit3 = angleEdit3;
                figureImage.setImageResource(R.drawable.lcb_cogo_cab);
            }
            else
            {
                // A position that matches no case gets the plain side label on all three rows and
                // keeps the three distance editors, with their unit labels still hidden.
                rowLabel1 = rowLabel2 = rowLabel3 = sSide;
            }

            label1Value.setText(rowLabel1);
            label2Value.setText(rowLabel2);
            label3Value.setText(rowLabel3);

            // Only the three chosen editors are re-enabled; readValues must read the same editors
            // for the same case, or the stored values will not match what the user sees.
            rowEdit1.setEnabled(true);
            rowEdit1.setVisibility(View.VISIBLE);

            rowEdit2.setEnabled(true);
            rowEdit2.setVisibility(View.VISIBLE);

            rowEdit3.setEnabled(true);
            rowEdit3.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };


    public CogoTriangleTypeFragment()
    {
        super();
    }

    boolean initialized = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        dialog = (JDlgCOGOTriangle)getActivity();
        // One spinner entry per case name from the native library, kept in the library's order.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(dialog, android.R.layout.simple_spinner_item);

        types = NativeLibGmw4uclc.COGOTriangle_GetTypeStrings();
        int len = types.length;
        for (int i=0; i<len; i++)
        {
            spinnerArrayAdapter.add(types[i]);
        }

        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_cogotriangle_pagetype, container, false);

        typeSpinner = (GSpinner)v.findViewById(R.id.cogotriangle_pagetype_spnType);

        label1Value = (GTextViewMedium)v.findViewById(R.id.cogotriangle_pagetype_lbl1_1);
        label1Unit = (GTextViewMedium)v.findViewById(R.id.cogotriangle_pagetype_lbl1_2);
        label2Value = (GTextViewMedium)v.findViewById(R.id.cogotriangle_pagetype_lbl2_1);
        label2Unit = (GTextViewMedium)v.findViewById(R.id.cogotriangle_pagetype_lbl2_2);
        label3Value = (GTextViewMedium)v.findViewById(R.id.cogotriangle_pagetype_lbl3_1);
        label3Unit = (GTextViewMedium)v.findViewById(R.id.cogotriangle_pagetype_lbl3_2);

        distEdit1 = (GEditDist)v.findViewById(R.id.cogotriangle_pagetype_edtDist1);
        distEdit2 = (GEditDist)v.findViewById(R.id.cogotriangle_pagetype_edtDist2);
        distEdit3 = (GEditDist)v.findViewById(R.id.cogotriangle_pagetype_edtDist3);
        angleEdit1 = (GEditLenGeomAngle)v.findViewById(R.id.cogotriangle_pagetype_edtAng1);
        angleEdit2 = (GEditLenGeomAngle)v.findViewById(R.id.cogotriangle_pagetype_edtAng2);
        angleEdit3 = (GEditLenGeomAngle)v.findViewById(R.id.cogotriangle_pagetype_edtAng3);

        figureImage = (ImageView)v.findViewById(R.id.cogotriangle_pagetype_img);

        typeSpinner.setOnItemSelectedListener(typeSelectionListener);

        // On a fresh start, values come from the dialog through refresh, which also replaces the
        // default type below. After recreation they come from the bundle instead and the dialog is
        // not read; missing keys fall back to type 0 and 1.7E200.
        if (savedInstanceState == null)
        {
            // Setup to default values
            selectedType = 0;
            refresh();
        }
        else
        {
            // Restore from savedInstanceState
            selectedType = savedInstanceState.getInt("iCOGOType", 0);
            dist1 = savedInstanceState.getDouble("dDist1", 1.7E200);
            dist2 = savedInstanceState.getDouble("dDist2", 1.7E200);
            dist3 = savedInstanceState.getDouble("dDist3", 1.7E200);
            angle1 = savedInstanceState.getDouble("dAng1", 1.7E200);
            angle2 = savedInstanceState.getDouble("dAng2", 1.7E200);
            angle3 = savedInstanceState.getDouble("dAng3", 1.7E200);
        }

        typeSpinner.setAdapter(spinnerArrayAdapter);

        // Each distance editor is given its own row's unit label view; the angle editors get none.
        distEdit1.setViewFormatting(label1Unit, true);
        distEdit2.setViewFormatting(label2Unit, true);
        distEdit3.setViewFormatting(label3Unit, true);

        // The adapter is attached only after the first applyValues call inside refresh, so this
        // second call sets the selection on a populated spinner.
        applyValues();

        return v;
    }

    /**
     * Pushes all six fields into all six editors regardless of case, including the editors hidden
     * for the current case.
     */
    protected void applyValues()
    {
        typeSpinner.setSelection(selectedType);

        distEdit1.setValue(dist1);
        distEdit2.setValue(dist2);
        distEdit3.setValue(dist3);
        angleEdit1.setValue(angle1);
        angleEdit2.setValue(angle2);
        angleEdit3.setValue(angle3);
    }

    /**
     * All six fields are first set to 1.7E200, then only the three editors visible for the current
     * case are read, so values in hidden editors never reach the dialog. For SAS, for example,
     * dist1, angle2 and dist3 are read and the other three stay at 1.7E200. A position that
     * matches no case leaves all six at 1.7E200.
     */
    protected void readValues()
    {
        dist1=dist2=dist3=angle1=angle2=angle3=1.7E200;

        selectedType = typeSpinner.getSelectedItemPosition();

        if (selectedType == NativeLibGmw4uclc.TriangleCase.eSSS.code)
        {
            dist1 = distEdit1.getValue();
            dist2 = distEdit2.getValue();
            dist3 = distEdit3.getValue();
        }
        else if (selectedType == NativeLibGmw4uclc.TriangleCase.eSAS.code)
        {
            dist1= distEdit1.getValue();
            angle2= angleEdit2.getValue();
            dist3 = distEdit3.getValue();
        }
        else if (selectedType == NativeLibGmw4uclc.TriangleCase.eSSA.code)
        {
            dist1= distEdit1.getValue();
            dist2= distEdit2.getValue();
            angle3 = angleEdit3.getValue();
        }
        else if (selectedType == NativeLibGmw4uclc.TriangleCase.eAAS.code)
        {
            angle1 = angleEdit1.getValue();
            angle2 = angleEdit2.getValue();
            dist3 = distEdit3.getValue();
        }
        else if (selectedType == NativeLibGmw4uclc.TriangleCase.eASA.code)
        {
            angle1 = angleEdit1.getValue();
            dist2= distEdit2.getValue();
            angle3 = angleEdit3.getValue();
        }
    }

    /**
     * Pulls the current dialog values into the fields, in the same order isReady writes them, then
     * shows them in the editors.
     */
    @Override
    public void refresh()
    {
        selectedType = dialog.getTabIndex();
        dist1 = dialog.getAngle();
        dist2 = dialog.getSideA();
        dist3 = dialog.getSideB();
        angle1 = dialog.getSideC();
        angle2 = dialog.getSideD();
        angle3 = dialog.getSideE();

        applyValues();
    }

    /**
     * Commits the editors to the dialog: readValues fills the fields, then each field is stored
     * through the setter matching the getter refresh uses, which is also the order
     * CogoTriangleResultFragment passes to the solver. Always reports ready.
     */
    @Override
    public boolean isReady()
    {
        readValues();

        dialog.setTabIndex(selectedType);
        dialog.setAngle(dist1);
        dialog.setSideA(dist2);
        dialog.setSideB(dist3);
        dialog.setSideC(angle1);
        dialog.setSideD(angle2);
        dialog.setSideE(angle3);

        return true;
    }

    /**
     * Saves the fields, not the editors; they hold the values from the last refresh, restore or
     * isReady, so text typed since then is not captured here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("iCOGOType", selectedType);
        savedInstanceState.putDouble("dDist1", dist1);
        savedInstanceState.putDouble("dDist2", dist2);
        savedInstanceState.putDouble("dDist3", dist3);
        savedInstanceState.putDouble("dAng1", angle1);
        savedInstanceState.putDouble("dAng2", angle2);
        savedInstanceState.putDouble("dAng3", angle3);
    }
}
