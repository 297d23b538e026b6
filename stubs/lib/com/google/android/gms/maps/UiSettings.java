// Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves. A map renderer
// is not rebuilt: only the members JDlgGoogleMaps calls, enough for its code to run.
package com.google.android.gms.maps;

/**
 * Map gesture and control switches, under the short names the caller uses (a to g). Nothing is
 * drawn, so they are only kept.
 */
public final class UiSettings {
	final boolean[] enabled = { true, true, true, true, true, true, true };

	public void a(boolean on) { enabled[0] = on; }
	public void b(boolean on) { enabled[1] = on; }
	public void c(boolean on) { enabled[2] = on; }
	public void d(boolean on) { enabled[3] = on; }
	public void e(boolean on) { enabled[4] = on; }
	public void f(boolean on) { enabled[5] = on; }
	public void g(boolean on) { enabled[6] = on; }
}
