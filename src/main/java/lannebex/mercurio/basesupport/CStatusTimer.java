/*
 * Sends the native cloud manager a periodic status tick with the current cloud project and the
 * last GPS fix converted to the local plan's coordinates. The coordinate array starts filled with
 * 1.7E200 values and is passed on whether or not the conversion succeeds.
 */
package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

class CStatusTimer extends CHttpTimer {

	public CStatusTimer(JHttpConnService a_rParent) {

		m_rParent = a_rParent;
	}

	@Override
	public void run() {

		if(!IsBlocked()) {
			
			//Get CloudProject
			long pCloudProject = NativeLibGmw8flce.GetCloudProject();
			
			//Get last coordinate
			double []vCoordLoc = {1.7E200, 1.7E200, 1.7E200};
			// The return value is ignored; the array's contents are sent either way.
			calcLastGpsPos(vCoordLoc);
	        
			//Call Native implementation
        	NativeLibGmw2dtgn.CCloudManager_OnTimerStatus(pCloudProject, vCoordLoc[0], vCoordLoc[1], vCoordLoc[2]);
		}
	}

	/**
	 * Returns false at the first missing piece: no GPS tools handle, no last fix, no current
	 * group, or a converter that is absent or not ready.
	 */
	private boolean calcLastGpsPos(double a_vCoordLoc[]) {

		long pStrumentiGps = NativeLibGmw8flce.GetStrumentiGps();
		if(pStrumentiGps == 0)
			return false;

		double vLastCoord[] = {1.7E200, 1.7E200};
		if(!JInterfaceActivityMethod.getLastCoordGPS(pStrumentiGps, vLastCoord))
			return false;

		long rLibGps = NativeLibGmw8flce.GetLibGps();
		long pGroppoCurr = NativeLibGmw3dtgp.LibGps_GetCurrGrp(rLibGps);
		if(pGroppoCurr == 0)
			return false;

		long pConvCoord = NativeLibGmw3dtgp.GrpGps_GetConvCoord(pGroppoCurr);
		if(pConvCoord == 0 || !NativeLibGmw2cogr.ConvCoord_IsConvCoordReady(pConvCoord))
			return false;

		double iLatitude = vLastCoord[0];
		double iLongitudine = vLastCoord[1];
		// Latitude and longitude from the last fix are converted with zero for the two other
		// numeric inputs, and the result is written into a_vCoordLoc.
		if(!NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(pConvCoord, iLatitude, iLongitudine, 0.0, 0.0, a_vCoordLoc, true)) {
			return false;
		}

		return true;
	}
}
