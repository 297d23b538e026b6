package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * The instrument the program works with, read from the current user profile: 0 GPS, 1 total
 * station, 2 neither (visualization profile). A profile with both instruments works with the one
 * last chosen through setGps (GPS until then).
 */
public final class InstrumentMode
{
	private static boolean gps = true;

	private InstrumentMode() {}

	public static int get()
	{
		long profile = NativeLibGmw8flce.GetUserProf();
		if (NativeLibGmw2scom.UserProfile_IsProfileVisualization(profile))
			return 2;
		if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(profile))
			return gps ? 0 : 1;
		if (NativeLibGmw2scom.UserProfile_IsProfileTopog(profile))
			return 1;
		return 0;
	}

	public static void setGps(boolean useGps)
	{
		gps = useGps;
	}
}
