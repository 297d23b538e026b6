/*
 * Shows one measured point's planar coordinates and height as text, or a status message in all
 * three fields when the epoch flags carry one of four codes. Axis captions are set once when the
 * views are bound. showResult reads the point through its native handle and colours the values
 * blue when bConverted is true.
 */
package lannebex.mercurio.topmeasure;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

public class TopoCoordPanel extends TopoDataPanelBase {
	
	private TextView coord1TextView;
	private TextView coord2TextView;
	private TextView coord1ValView;
	private TextView coord2ValView;
	private TextView quotaView;
	
	public TopoCoordPanel(View view) {
		super (view);
	}

	@Override
	protected void bindViews() {
		coord1TextView = (TextView) view.findViewById(R.id.acqtopodati_lblCoord1Txt);
		coord2TextView = (TextView) view.findViewById(R.id.acqtopodati_lblCoord2Txt);
		coord1ValView = (TextView) view.findViewById(R.id.acqtopodati_lblCoord1Val);
		coord2ValView = (TextView) view.findViewById(R.id.acqtopodati_lblCoord2Val);
		quotaView = (TextView) view.findViewById(R.id.acqtopodati_lblQuotaVal);
		
		// Captions come from the native unit helper in full-label mode and are not refreshed
		// later.
		coord1TextView.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2TextView.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		
		clearValues();
	}

	@Override
	public void clearValues() {
		coord1ValView.setText("");
		coord2ValView.setText("");
		quotaView.setText("");
	}
	
	@Override
	public void showResult(long hPoint, IJClientReceiver.EpochData oEpoch, boolean bConverted) {
		// A null epoch leaves the previous values on screen.
		if(oEpoch == null)
			return;
		
		Resources r = view.getResources();

		// Coordinates are read up front, even when a flag then replaces them with a message.
		double dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX(hPoint);
		double dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY(hPoint);
		double dQuota = NativeLibGmw2dtgn.Egn_GetCoordZ(hPoint);
		
		String szCoord1 = "";
		String szCoord2 = "";
		String szQuota = "";
		
		// Flags 2, 6, 8 and 7 each put one resource message into all three fields; any other value
		// shows formatted numbers.
		if(oEpoch.flags == 2) {
			szCoord1 = r.getString(R.string.acqtopodati_error_FuoriBolla);
			szCoord2 = szCoord1;
			szQuota = szCoord2;
		}
		else if(oEpoch.flags == 6) {
			szCoord1 = r.getString(R.string.acqtopodati_error_NoSignal);
			szCoord2 = szCoord1;
			szQuota = szCoord2;
		}
		else if(oEpoch.flags == 8) {
			szCoord1 = r.getString(R.string.acqtopodati_error_NoLink);
			szCoord2 = szCoord1;
			szQuota = szCoord2;
		}
		else if(oEpoch.flags == 7) {
			szCoord1 = r.getString(R.string.acqtopodati_error_MesageErr);
			szCoord2 = szCoord1;
			szQuota = szCoord2;
		}
		else {
			// The one-element arrays act as out-parameters filled by the native formatter; the
			// pbEstera result is not used here.
			String[] sz1 = new String[1];
			String[] sz2 = new String[1];
			boolean[] pbEstera = new boolean[1];
			
			NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dCoordX, dCoordY, sz1, sz2, pbEstera);
			szCoord1 = sz1[0];
			szCoord2 = sz2[0];
			
			szQuota = NativeLibGdk0lang.MeasUnitUtils_DistToString(dQuota,
					NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue,
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
		}
	
		coord1ValView.setText(szCoord1);
		coord2ValView.setText(szCoord2);
		quotaView.setText(szQuota);
		
		// Colour is set on every call, so a later unconverted result turns blue text back to
		// black.
		coord1ValView.setTextColor(bConverted ? Color.BLUE : Color.BLACK);
		coord2ValView.setTextColor(bConverted ? Color.BLUE : Color.BLACK);
		quotaView.setTextColor(bConverted ? Color.BLUE : Color.BLACK);
		
		view.invalidate();
	}
}
