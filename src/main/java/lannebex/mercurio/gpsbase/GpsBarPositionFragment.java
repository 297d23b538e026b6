/*
 * Shows the live GPS position bar: geographic latitude, longitude and height, plane coordinates
 * and quota from the current coordinate conversion, horizontal and vertical RMS, speed, solution
 * quality, 3D distance to the base and the DOP values. onCreateView binds every label and writes
 * the unit captions once. ensureToolbarData takes a native GPS data handle, reads all values
 * through the native wrappers and pushes them into those views, so it depends on onCreateView
 * having run first. getBaseDistance is its helper for the base distance and creates and releases a
 * native ellipsoid on each call.
 */
package lannebex.mercurio.gpsbase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDist_XL;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticLat;
import lannebex.mercurio.basesupport.component.label.GStaticLon;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.basesupport.component.label.GStaticSpeed;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class GpsBarPositionFragment extends GpsToolbarFragment
{
	/**
	 * Bound by onCreateView and null until then; ensureToolbarData tests latitudeView to tell
	 * whether binding has happened.
	 */
	protected TextView labelNorth, labelEast;
	protected GStaticLat latitudeView;
	protected GStaticLon longitudeView;
	protected GStaticQuote elevationView, quotaView;
	protected GStaticCoord1 coord1View;
	protected GStaticCoord2 coord2View;
	protected GStaticDist_XL distanceView;
	protected TextView qualityView;
	protected GStaticDist sqmHorizontalView, sqmVerticalView;
	protected GStaticSpeed speedView;
	protected GStaticDouble hdopView, pdopView, vdopView, gdopView;
	protected TextView distUnitLabel, speedUnitLabel;

	public GpsBarPositionFragment()
	{
		super();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no parent container there is no view to build, so the fragment returns null and
		// every view field stays null.
		if (container==null) return null;
		View view = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_position, container,false);

		labelNorth = view.findViewById(R.id.barposit_txtLblNord);
		labelEast = view.findViewById(R.id.barposit_txtLblEst);
		latitudeView = view.findViewById(R.id.barposit_txtValLatit);
		longitudeView = view.findViewById(R.id.barposit_txtValLong);
		elevationView = view.findViewById(R.id.barposit_txtValElev);
		coord1View = view.findViewById(R.id.barposit_txtValNord);
		coord2View = view.findViewById(R.id.barposit_txtValEst);
		quotaView = view.findViewById(R.id.barposit_txtValQuota);
		distanceView = view.findViewById(R.id.barposit_txtValDist);
		qualityView = view.findViewById(R.id.barposit_txtValQuality);
		sqmHorizontalView = view.findViewById(R.id.barposit_txtValSQMH);
		sqmVerticalView = view.findViewById(R.id.barposit_txtValSQMV);
		speedView = view.findViewById(R.id.barposit_txtValDirVel);
		hdopView = view.findViewById(R.id.barposit_txtValHdop);
		pdopView = view.findViewById(R.id.barposit_txtValPdop);
		vdopView = view.findViewById(R.id.barposit_txtValVdop);
		gdopView = view.findViewById(R.id.barposit_txtValGdop);
		speedUnitLabel = view.findViewById(R.id.barposit_txtLblDirVelUM);
		distUnitLabel = view.findViewById(R.id.barposit_txtLblDistUM);

		// Captions are written once here from the native unit settings: full coordinate labels, a
		// medium speed unit and a very-large distance unit matching the distanceView type.
		// ensureToolbarData does not refresh them.
		labelNorth.setText( NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue ));
		labelEast.setText( NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue ));
		speedUnitLabel.setText( NativeLibGdk0lang.MeasUnitUtils_GetSpeedLabel("", NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue) );
		distUnitLabel.setText( NativeLibGdk0lang.MeasUnitUtils_GetDistLabel("", NativeLibGdk0lang.enumMeasUnitSize.eMusVeryLarge.m_iValue, true) );


		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	private double getBaseDistance(long gpsData)
	{
		// prendo le coordinate della base in xyz geocentrico
		double dBaseX = NativeLibGmw3dtsa.ISatAllGpsData_GetCoordBaseX(gpsData);
		double dBaseY = NativeLibGmw3dtsa.ISatAllGpsData_GetCoordBaseY(gpsData);
		double dBaseZ = NativeLibGmw3dtsa.ISatAllGpsData_GetCoordBaseZ(gpsData);

		// controllo se sono valide
		if ( !NativeLibMercurio.isWithinLimit(dBaseX) ||
				!NativeLibMercurio.isWithinLimit(dBaseY) ||
				!NativeLibMercurio.isWithinLimit(dBaseZ) ) return 1.7e200;

		// leggo la posizione corrente
		double lat = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(gpsData);
		double lon = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(gpsData);
		double alt = NativeLibGmw3dtsa.ISatAllGpsData_GetHeightMis(gpsData);

		// converto lat lon ell -> xyz ell geocentrico
		long ellissoide = NativeLibGc2cogr.Ellissoide_NewInstance();
		// Preset with 1.7e200 so the array holds a known value if the conversion does not fill it;
		// only ok decides whether the array is used.
		double[] xyz = {1.7e200,1.7e200,1.7e200};
		boolean ok = NativeLibGc2cogr.Ellissoide_GrafToGeoc(ellissoide, lat, lon, alt, xyz);

		// calcolo distanza 3d
		double base = 1.7e200;
		// Euclidean length of the coordinate differences; for example, offsets of 3, 4 and 12 give
		// sqrt(9 + 16 + 144) = 13.
		if (ok) base = Math.sqrt( (xyz[0] - dBaseX)*(xyz[0] - dBaseX) + (xyz[1] - dBaseY)*(xyz[1] - dBaseY) + (xyz[2] - dBaseZ)*(xyz[2] - dBaseZ) );

		// The ellipsoid is a native instance created for this call, and it is deleted on both the
		// success and the failure path before returning.
		NativeLibGc2cogr.Ellissoide_DeleteInstance(ellissoide);
		return base;
	}


	@SuppressLint("DefaultLocale")
	@Override
	public void ensureToolbarData(long gpsData)
	{
		super.ensureToolbarData(gpsData);
		// Before onCreateView has bound the views there is nothing to show.
		if (latitudeView==null) return;
		// A paused fragment, a zero handle or coordinates the native data marks as invalid all
		// send 1.7e200 to every numeric view instead of reading values.
		if ( paused || gpsData==0 || !NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(gpsData) )
		{
			latitudeView.setValue(1.7e200);
			longitudeView.setValue(1.7e200);
			elevationView.setValue(1.7e200);
			coord1View.updateCoords(1.7e200, 1.7e200);
			coord2View.updateCoords(1.7e200, 1.7e200);
			quotaView.setValue(1.7e200);
			distanceView.setValue(1.7e200);
			sqmHorizontalView.setValue(1.7e200);
			sqmVerticalView.setValue(1.7e200);
			speedView.setValue(1.7e200);
			hdopView.setValue(1.7e200);
			pdopView.setValue(1.7e200);
			vdopView.setValue(1.7e200);
			gdopView.setValue(1.7e200);
		}
		else
		{
			double lat = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(gpsData);
			double lon = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(gpsData);
			double alt = NativeLibGmw3dtsa.ISatAllGpsData_GetHeightMis(gpsData);
			// The effective antenna height is read only to pass to the plane conversion below; it
			// is not shown.
			double altEll = NativeLibGmw3dtsa.ISatAllGpsData_GetAltAntenEff(gpsData);
			latitudeView.setValue(lat);
			longitudeView.setValue(lon);
			elevationView.setValue(alt);

			// Plane coordinates need the GPS library's current valid coordinate conversion. A zero
			// handle or a false return from ConvCoord_GrafGpsToPlanAtt takes the else branch.
			// coordAtt receives the two plane coordinates followed by the quota.
			long convCoord =  NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord( NativeLibGmw8flce.GetLibGps() );
			double[] coordAtt = {1.7e200,1.7e200,1.7e200};
			if ( convCoord!=0 && NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(convCoord, lat, lon, alt, altEll, coordAtt, true) )
			{
				// coord1View is given both coord1View and coord2View, so this one call fills both
				// coordinate views.
				coord1View.setCoordValues(coordAtt[0], coordAtt[1], coord1View, coord2View, null);
				quotaView.setValue(coordAtt[2]);
			}
			else
			{
				coord1View.setCoordValues(1.7e200, 1.7e200, coord1View, coord2View, null);
				quotaView.setValue(1.7e200);
				// The "---" text is set after setCoordValues and setValue, so it replaces whatever
				// those calls formatted for 1.7e200.
				coord1View.setText("---");
				coord2View.setText("---");
				quotaView.setText("---");
			}

			double dhSigma = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(gpsData);
			double dvSigma = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(gpsData);
			double speed = NativeLibGmw3dtsa.ISatAllGpsData_GetSpeed(gpsData);
			NativeLibGmw3dtsa.ISatAllGpsData_GetHeading(gpsData);

			// RMS values are formatted here as text with three decimals and the unit instead of
			// going through setValue. A zero, negative or out-of-limit value leaves the field
			// empty.
			if (NativeLibMercurio.isWithinLimit(dhSigma) && dhSigma > 0.0)
			{
				String description = NativeLibGdk0lang.MeasUnitUtils_DistToString(dhSigma, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true );
				sqmHorizontalView.setText( description );
			}
			else
				sqmHorizontalView.setText("");

			if (NativeLibMercurio.isWithinLimit(dvSigma) && dvSigma > 0.0)
			{
				String description = NativeLibGdk0lang.MeasUnitUtils_DistToString(dvSigma, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true );
				sqmVerticalView.setText(description);
			}
			else
				sqmVerticalView.setText("");

			speedView.setValue(speed);

			String quality = "";
			// Native solution codes 0 to 5 each map to a quality string; any other code shows the
			// undefined label.
			switch (NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(gpsData))
			{
				case 0: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_NoSol); break;
				case 1: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_Auto); break;
				case 2: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_Code); break;
				case 3: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_Float); break;
				case 4: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_Fixed); break;
				case 5: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_HP); break;
				default: quality = getResources().getString(R.string.GPSTbarPosit_QualPD_Undef); break;
			}
			qualityView.setText(quality);


			// getBaseDistance yields 1.7e200 when the base coordinates fail the limit check or the
			// conversion fails, and that value reaches the view unchanged.
			double distance = getBaseDistance(gpsData);
			distanceView.setValue(distance);

			// il vdop è ricavato da pdop e hdop
			double hdop = NativeLibGmw3dtsa.ISatAllGpsData_GetHdop(gpsData);
			double pdop = NativeLibGmw3dtsa.ISatAllGpsData_GetPdop(gpsData);
			double gdop = NativeLibGmw3dtsa.ISatAllGpsData_GetGdop(gpsData);
			// PDOP² = HDOP² + VDOP², so VDOP = sqrt(PDOP² - HDOP²). Example: pdop 2.5 and hdop 1.5
			// give sqrt(6.25 - 2.25) = 2. When pdop or hdop is not above 0.01 the value is
			// 2147483647 instead.
			double vdop = ( pdop > 0.01 && hdop > 0.01 ) ? Math.sqrt(pdop*pdop - hdop*hdop) : 2147483647;

			// Only positive DOP values are shown; zero or negative ones become 1.7e200. When pdop
			// is below hdop, vdop is NaN, and because NaN > 0 is false it also becomes 1.7e200.
			hdopView.setValue(( hdop > 0 ) ? hdop : 1.7e200);
			pdopView.setValue(( pdop > 0 ) ? pdop : 1.7e200);
			vdopView.setValue(( vdop > 0 ) ? vdop : 1.7e200);
			gdopView.setValue(( gdop > 0 ) ? gdop : 1.7e200);
		}
	}
}
