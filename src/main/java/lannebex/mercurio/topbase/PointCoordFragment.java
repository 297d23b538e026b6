/*
 * Shows a point's X and Y coordinates, its Z value and eleven check boxes for its codes. The
 * values come from the native item passed as "pItemData", or from the saved Bundle when the
 * fragment is recreated. onSelectionChanged writes only the check boxes back to the item through
 * Egn_SetCode, marks the library as modified and saves the point's temporary data; the coordinates
 * are shown but not written. The checkBoxes list fixes the index each box uses in the saved
 * boolean array.
 */
package lannebex.mercurio.topbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class PointCoordFragment extends AbstractSoftInputFragment
{
	GStaticCoord1 coord1Field;
	GStaticCoord2 coord2Field;
	GStaticQuote quotaField;
	TextView coord1Label;
	TextView coord2Label;
	CheckBox checkNT;
	CheckBox checkOR;
	CheckBox checkNV;
	CheckBox checkIA;
	CheckBox checkNP;
	CheckBox checkPO;
	CheckBox checkNC;
	CheckBox checkOC;
	CheckBox checkQU;
	CheckBox checkQI;
	CheckBox check3D;
	/**
	 * Holds one state per check box, in checkBoxes order. Its size of 11 matches the number of
	 * boxes added in onCreateView.
	 */
	boolean[] checkStates=new boolean[11];

	/**
	 * The order of this list, not the declaration order, decides which index of checkStates each
	 * box uses. Saving and restoring line up only because both walk this list.
	 */
	ArrayList<CheckBox> checkBoxes=new ArrayList<CheckBox>();
	
	public PointCoordFragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View fragvw = inflater.inflate(R.layout.ltb_fragment_mercurio_puntop_pagecoord, container, false);

        this.coord1Label  = (TextView)fragvw.findViewById(R.id.puntop_pagecoord_lblCoord1);
        this.coord2Label  = (TextView)fragvw.findViewById(R.id.puntop_pagecoord_lblCoord2);
		this.coord1Field = (GStaticCoord1)fragvw.findViewById(R.id.puntop_pagecoord_txtCoord1);
		this.coord2Field = (GStaticCoord2)fragvw.findViewById(R.id.puntop_pagecoord_txtCoord2);
		this.quotaField = (GStaticQuote)fragvw.findViewById(R.id.puntop_pagecoord_txtQuota);
		this.checkOR = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkOR);
		this.checkIA = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkIA);
		this.checkNC = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkNC);
		this.checkNT = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkNT);
		this.checkQU = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkQU);
		this.checkOC = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkOC);
		this.checkQI = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkQI);
		this.checkNV = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkNV);
		this.checkPO = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkPO);
		this.check3D = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chk3D);
		this.checkNP = (CheckBox)fragvw.findViewById(R.id.puntop_pagecoord_chkNP);
		
		// Cleared first because onCreateView can run again on the same fragment instance. Without
		// this, a second set of boxes would be appended and the index mapping would break.
		this.checkBoxes.clear();
		this.checkBoxes.add(checkOR);
		this.checkBoxes.add(checkIA);
		this.checkBoxes.add(checkNC);
		this.checkBoxes.add(checkNT);
		this.checkBoxes.add(checkQU);
		this.checkBoxes.add(checkOC);
		this.checkBoxes.add(checkQI);
		this.checkBoxes.add(checkNV);
		this.checkBoxes.add(checkPO);
		this.checkBoxes.add(check3D);
		this.checkBoxes.add(checkNP);
				
		if (savedInstanceState==null)
		{
	        long hItem=getArguments().getLong("pItemData");
            // X and Y go to setCoordValues together with both fields, so a single call fills
            // coord1Field and coord2Field.
            this.coord1Field.setCoordValues(NativeLibGmw2dtgn.Egn_GetCoordX(hItem),
                                            NativeLibGmw2dtgn.Egn_GetCoordY(hItem),
                                            this.coord1Field,
                                            this.coord2Field,
                                            null);
            this.quotaField.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(hItem));
            // Each box is loaded from one code number of the item, for example checkIA from code 3
            // and checkNC from code 18. onSelectionChanged writes the same numbers back, so the
            // two tables must be changed together.
            this.checkOR.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 0));
            this.checkIA.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 3));
            this.checkNC.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 18));
            this.checkNT.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 23));
            this.checkQU.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 1));
            this.checkOC.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 4));
            this.checkQI.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 13));
            this.checkNV.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 19));
            this.checkPO.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 2));
            this.check3D.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 25));
            this.checkNP.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(hItem, 22));
		}
		else
		{
			this.coord1Field.setText(savedInstanceState.getString("sCoordNord"));
			this.coord2Field.setText(savedInstanceState.getString("sCoordEst"));
			this.quotaField.setText(savedInstanceState.getString("sCoordQuota"));
			// The restored array replaces checkStates and is read in checkBoxes order, the same
			// order used when it was saved.
			this.checkStates = savedInstanceState.getBooleanArray("bArOpzStatus");
			for(int tmpI=0;tmpI<this.checkBoxes.size();tmpI++)
			{
				this.checkBoxes.get(tmpI).setChecked(this.checkStates[tmpI]);
			}
		}

		// The labels are rebuilt on every creation from the measure unit settings in the full
		// label mode, so they are not stored in the Bundle.
		this.coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		this.coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

		applyEditable();
		
		return fragvw;
	}
	
	@Override
	public void onSelectionChanged()
	{
		long hLibCmp=NativeLibGmw8flce.GetLibCmp();
        long hCmpSrcEvent=NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(hLibCmp);
        // A sentinel is created from the library's source event before the codes are changed and
        // deleted at the end of the method. There is no return between the two calls, so each
        // creation is matched by exactly one deletion.
        long hSourceEventSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(hCmpSrcEvent);

        long hItem=getArguments().getLong("pItemData");
        // Uses the same code numbers as the loading code in onCreateView, one per box.
        NativeLibGmw2dtgn.Egn_SetCode(hItem,0,this.checkOR.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,3,this.checkIA.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,18,this.checkNC.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,23,this.checkNT.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,1,this.checkQU.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,4,this.checkOC.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,13,this.checkQI.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,19,this.checkNV.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,2,this.checkPO.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,25,this.check3D.isChecked());
        NativeLibGmw2dtgn.Egn_SetCode(hItem,22,this.checkNP.isChecked());

        // Marks the library as modified and saves the point only after all eleven codes are set.
        NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(hLibCmp,true);
        NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(hLibCmp,hItem);

		NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(hSourceEventSentinel);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("sCoordNord", this.coord1Field.getText().toString());
		outState.putString("sCoordEst", this.coord2Field.getText().toString());
		outState.putString("sCoordQuota", this.quotaField.getText().toString());

		for(int tmpI=0;tmpI<this.checkBoxes.size();tmpI++)
		{
			// Copies the current box states into checkStates before storing it, so the saved array
			// matches what is on screen.
			this.checkStates[tmpI]=this.checkBoxes.get(tmpI).isChecked();
		}
		outState.putBooleanArray("bArOpzStatus", this.checkStates);
	}
	
	private void applyEditable()
	{
		long hCloudItem=getArguments().getLong("pCloudItem");
		boolean isEditable=NativeLibGmw2dtgn.CCloudManager_IsEditable(hCloudItem);
		// An editable item keeps every widget as it is. Otherwise the coordinate fields and all
		// the boxes are disabled.
		if (isEditable==true) return;

		this.coord1Field.setEnabled(isEditable);
		this.coord2Field.setEnabled(isEditable);
		this.quotaField.setEnabled(isEditable);
		for(int index=0;index<this.checkBoxes.size();index++)
		{
			this.checkBoxes.get(index).setEnabled(isEditable);
		}
	}
}
