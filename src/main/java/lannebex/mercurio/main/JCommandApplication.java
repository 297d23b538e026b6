/*
 * Every screen is built by screen(), which addresses a class under the lannebex.mercurio package
 * by name, so a renamed or moved activity fails only at run time. The calls that expect a result
 * cast ctx to Activity, so they need an Activity context. startGpsToolbarDataActivity uses plain
 * startActivity instead, so it works from any Context but returns no result.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * The application: BaseApplication's services, sensors and session, plus the screens that the
 * measure and stakeout screens ask it to open. Each request code goes back to the calling
 * activity's onActivityResult. The screens are named by class name, as the manifest declares them.
 */
public class JCommandApplication extends BaseApplication
{
	private static Intent screen(Context ctx, String name)
	{
		// The name is appended after the package prefix; for example,
		// "main.JDlgManageStrumProfile" becomes lannebex.mercurio.main.JDlgManageStrumProfile.
		return new Intent().setClassName(ctx, "lannebex.mercurio." + name);
	}

	/** Opens the total-station motor options for the instrument model, under the given request. */
	@Override
	public void topoMotorOpzDlgIntent(Context ctx, int requestCode)
	{
		int model = NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf());
		Intent intent = screen(ctx, "profilistrum.JDlgUserProfileSinglePage");
		// Models 3009 and 3010 open page 34; any other model, for example 3000, opens page 32.
		intent.putExtra("nProfilePage", (model == 3009 || model == 3010) ? 34 : 32);
		((Activity) ctx).startActivityForResult(intent, requestCode);
	}

	/** Opens the instrument settings under the given request. */
	@Override
	public void topoSettingsDlgIntent(Context ctx, int requestCode)
	{
		((Activity) ctx).startActivityForResult(screen(ctx, "main.JDlgManageStrumProfile"), requestCode);
	}

	/** Measures one GPS point under the given name; the caller reads it back under request 102. */
	@Override
	public void doMeasureGps(Context ctx, String name)
	{
		Intent intent = screen(ctx, "gpsmeasure.JDlgGpsAcquisMain");
		intent.putExtra("NomePoint", name);
		// Only the point name and IsOnePnt travel as extras for JDlgGpsAcquisMain to read.
		intent.putExtra("IsOnePnt", true);
		((Activity) ctx).startActivityForResult(intent, 102);
	}

	/** Measures one total-station point from the current station; read back under request 102. */
	@Override
	public void doMeasureTopog(Context ctx, String name)
	{
		Intent intent = screen(ctx, "topmeasure.JDlgTopoAcquisMain");
		// The station is read from the engine's current state at the moment of the call, not when
		// the screen opens.
		intent.putExtra("argStation", NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()));
		// A new acquisition object from AcquisPtEx_New is made on every call and goes along with
		// the station.
		intent.putExtra("argAcquisPt", NativeLibGmw5ucsa.AcquisPtEx_New());
		((Activity) ctx).startActivityForResult(intent, 102);
	}

	/** Opens the GPS data screen at the given tab. */
	@Override
	public void startGpsToolbarDataActivity(Context ctx, int selectedTab)
	{
		Intent intent = screen(ctx, "gpsbase.JDlgGpsToolbarDataMain");
		intent.putExtra("StartPage", selectedTab);
		ctx.startActivity(intent);
	}
}
