/*
 * On each timer run, unless the base task says to skip, sends the cloud project handle and the
 * current planar position to the native status handler. fetchPlanarCoords follows a chain of
 * native handles from the GPS manager to a ready coordinate converter. It stops at the first zero
 * handle or failed step.
 */
package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

class StatusReportTask extends ServiceTimerTask
{
	public StatusReportTask(JHttpConnService service)
	{
		this.service = service;
	}

	@Override
	public void run()
	{
		//se lo schermo è spento non faccio nulla
		if(shouldSkip()) return;

		//prendo la posizione gps
		long hcloudproject = NativeLibGmw8flce.GetCloudProject();
		double[] coords = new double[3];
		// All three values start as 1.7E200 and stay so when any step of fetchPlanarCoords fails,
		// since run ignores its result.
		coords[0] = coords[1] = coords[2] = 1.7E200;
		fetchPlanarCoords(coords);

		NativeLibGmw2dtgn.CCloudManager_OnTimerStatus(hcloudproject, coords[0], coords[1], coords[2]);
	}
	
	private boolean fetchPlanarCoords(double[] planarCoords)
	{
		long hlibGps = NativeLibGmw8flce.GetStrumentiGps();
		if(hlibGps == 0) return false; //non ho un manager gps

		double[] geoCoords = new double[2];
		geoCoords[0] = geoCoords[1] = 1.7E200;
		boolean coordsOk = GeoSearchUtils.readLastGpsCoords(hlibGps, geoCoords);
		if(!coordsOk) return false;

		long hgrpGps = NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps());
		if(hgrpGps == 0) return false;

		long hconvCoord = NativeLibGmw3dtgp.GrpGps_GetConvCoord(hgrpGps);
		if(hconvCoord == 0) return false;
		if(!NativeLibGc2cogr.ConvCoord_IsConvCoordReady(hconvCoord)) return false;

		coordsOk = NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(hconvCoord, geoCoords[0], geoCoords[1], 0.0, 0.0, planarCoords, true);
		if(!coordsOk) return false;

		return true;
	}
}
