/*
 * Shows a point's two angles and two distances as text, swapping some of them for a status message
 * when the epoch flags hold 2, 6, 8 or 7. Views are bound from the base constructor. showResult
 * formats the values from the native point and colours all four blue when bConvertita is true.
 */
package lannebex.mercurio.topmeasure;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class TopoDataPanel extends TopoDataPanelBase {
	private TextView angOText;
	private TextView angVText;
	private TextView diInText;
	private TextView diOrText;
	
	public TopoDataPanel(View view) {
		super (view);
	}

	@Override
	protected void bindViews() {
		angOText = (TextView) view.findViewById(R.id.acqtopodati_lblAngOVal);
		angVText = (TextView) view.findViewById(R.id.acqtopodati_lblAngVVal);
		diInText = (TextView) view.findViewById(R.id.acqtopodati_lblDiInVal);
		diOrText = (TextView) view.findViewById(R.id.acqtopodati_lblDiOrVal);
		
		clearValues();
	}
	
	@Override
	public void clearValues() {
		angOText.setText("");
		angVText.setText("");
		diInText.setText("");
		diOrText.setText("");
	}
	
	@Override
	public void showResult(long hPunto, IJClientReceiver.EpochData oEpoca, boolean bConvertita) {
		// Nothing changes on a null epoch.
		if(oEpoca == null)
			return;
		
		Resources r = view.getResources();
		
		long hUserProf = NativeLibGmw8flce.GetUserProf();
		NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(hUserProf);
		
		String szAngleO = "";
		String szAngleV = "";
		String szDistIn = "";
		String szDistOr = "";
		
		// Flag 2 puts the message in both angle fields and leaves both distances empty.
		if(oEpoca.flags == 2) {
			szAngleO = r.getString(R.string.acqtopodati_error_FuoriBolla);
			szAngleV = szAngleO;
		}
		else if(oEpoca.flags == 6) {
			// Flag 6 still shows both angles from the point, but puts the message in diInText and
			// leaves diOrText empty.
			szAngleO = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato2(hPunto));
			szAngleV = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato1(hPunto));
			szDistIn = r.getString(R.string.acqtopodati_error_NoSignal);
		}
		else if(oEpoca.flags == 8) {
			// Flags 8 and 7 fill both angles and diInText with their message; diOrText stays
			// empty.
			szAngleO = r.getString(R.string.acqtopodati_error_NoLink);
			szAngleV = szAngleO;
			szDistIn = szAngleV;
		}
		else if(oEpoca.flags == 7) {
			szAngleO = r.getString(R.string.acqtopodati_error_MesageErr);
			szAngleV = szAngleO;
			szDistIn = szAngleV;
		}
		else {
			// Dato0 feeds diInText, Dato2 angOText and Dato1 angVText, the same mapping
			// TopoSpecFragment.refreshNote uses for its labels.
			szDistIn = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw3dtlc.Pun_GetDato0(hPunto));
			szDistOr = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(NativeLibGmw3dtlc.Pun_GetDiOr(hPunto));
			
			szAngleO = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato2(hPunto));
			szAngleV = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(NativeLibGmw3dtlc.Pun_GetDato1(hPunto));
		}
		
		angOText.setText(szAngleO);
		angVText.setText(szAngleV);
		diInText.setText(szDistIn);
		diOrText.setText(szDistOr);
		
		// Colour is reset on every call, for empty fields too.
		angOText.setTextColor(bConvertita ? Color.BLUE : Color.BLACK);
		angVText.setTextColor(bConvertita ? Color.BLUE : Color.BLACK);
		diInText.setTextColor(bConvertita ? Color.BLUE : Color.BLACK);
		diOrText.setTextColor(bConvertita ? Color.BLUE : Color.BLACK);
		
		view.invalidate();
	}
	

	
}
