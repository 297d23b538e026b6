/*
 * Lets the user pick a reference point from the origin list held by the native library. It uses
 * the camera AR view when the compass is ready, and a radar with a text info panel otherwise.
 * onCreateView picks the mode once through arEnabled, and later calls branch on that flag or on
 * arController being null. The chosen point lives in selectedPoint: the list dialog result and AR
 * marker taps write it, while the info panel, monograph opening, canGoBack and saveSelection read
 * it. Monographs open from a stored path or are fetched by MonoDownloadTask, and DownloadHelper
 * reports back through onDownloadComplete.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.IFileDownloadListener;
import lannebex.mercurio.basesupport.DownloadHelper;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.JDlgSelItem;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.ar.ArController;
import lannebex.mercurio.basesupport.ar.ArController2;
import lannebex.mercurio.basesupport.ar.ArEventListener;
import lannebex.mercurio.basesupport.ar.JViewAr;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.main.R;
import lannebex.mercurio.pregeo.JDlgPregeoRiga8Import;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * ArEventListener supplies the marker and label callbacks from the AR view; IFileDownloadListener
 * supplies onDownloadComplete for monograph PDFs started in saveMonoPdf.
 */
public class ChoosePointPage extends BaseFragment implements ArEventListener, IFileDownloadListener {
	/**
	 * Maximum-distance choices; the seek bar progress and the INI value are indexes into this
	 * array, not distances, so index 4 means 60.
	 */
	private static final int[] distanceSteps={9,15,30,45,60,90,300,600,900,1500};

	public ChoosePointPage() {

	}

	private ArController arController;
	private ArController2 arViewManager;

	private JViewRadar radar;
	private SeekBar maxDistBar;
	private TextView maxDistText;

	private TextView infoCoord1Label;
	private TextView infoCoord2Label;
	private TextView infoNameText;
	private TextView infoFoglioText;
	private TextView infoComuneText;
	private GStaticCoord1 infoCoord1;
	private GStaticCoord2 infoCoord2;

	private ImageButton choosePointButton;
	private ImageButton monoButton;
	private Button importButton;
	private Button nextButton;
	private CancelableProgressDialog waitDialog;

	/**
	 * Native handle of the chosen origin; 0 means nothing chosen, and canGoBack and openMonograph
	 * refuse to proceed in that case.
	 */
	private long selectedPoint=0;
	/**
	 * Fixed in onCreateView; every later branch between AR and radar mode depends on it.
	 */
	private boolean arEnabled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rvWrk;
		
		rvWrk = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunori_pageptfid, container, false);

		SurfaceView cameraView = (SurfaceView) rvWrk.findViewById(R.id.gpsptfid_camera);
		JViewAr viewAr = (JViewAr) rvWrk.findViewById(R.id.gpsptfid_view);
		radar = (JViewRadar) rvWrk.findViewById(R.id.gpsptfid_radar);
		Button nameBtn=(Button) rvWrk.findViewById(R.id.gpsptfid_btnName);
		TextView nameText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtName);
		Button distBtn=(Button) rvWrk.findViewById(R.id.gpsptfid_btnDist);
		TextView distText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtDist);
		Button noteBtn=(Button) rvWrk.findViewById(R.id.gpsptfid_btnNames);
		Switch noteChk=(Switch) rvWrk.findViewById(R.id.gpsptfid_swtNames);
		Button accBtn=(Button) rvWrk.findViewById(R.id.gpsptfid_btnNoise);
		TextView accText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtNoise);
		SeekBar accBar=(SeekBar) rvWrk.findViewById(R.id.gpsptfid_barNoise);
		maxDistBar=(SeekBar) rvWrk.findViewById(R.id.gpsptfid_barMaxDist);
		maxDistText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtMaxDist);
		choosePointButton = (ImageButton) rvWrk.findViewById(R.id.selpunori_pageptfid_btnChoosePnt);
		monoButton = (ImageButton) rvWrk.findViewById(R.id.selpunori_pageptfid_btnMono);
		importButton = (Button) rvWrk.findViewById(R.id.selpunori_pageptfid_btnImport);
		nextButton = (Button) rvWrk.findViewById(R.id.selpunori_pageptfid_btnNext);

		final long iLibCmp = NativeLibGmw8flce.GetLibCmp();
		final int iOriArSize = NativeLibGmw3dtlc.LibCmp_GetOriArSize(iLibCmp);

		// Choosing a point only makes sense when the native list holds at least one origin;
		// reloadOriginList re-applies this after an import.
		choosePointButton.setEnabled(iOriArSize > 0 ? true : false);
		choosePointButton.setOnClickListener(choosePointListener);
		monoButton.setOnClickListener(monoListener);
		importButton.setOnClickListener(importListener);
		nextButton.setOnClickListener(nextListener);

		// A ready compass selects the AR mode; otherwise the AR layout is hidden and the radar
		// info panel is shown instead.
		arEnabled=((BaseApplication)getActivity().getApplication()).isCompassReady();
		if(arEnabled) {
			arViewManager = new ArController2(getActivity(), this, cameraView, viewAr, null, radar,
					noteBtn, noteChk, accBtn, accText, accBar, null, maxDistBar, null, maxDistText,
					nameBtn, nameText, distBtn, distText, null, null, null);
			int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
			arController = new ArController(arViewManager, getActivity().getApplication(), rotation,false);
			// Uses the same INI section and key as the radar branch below, so both modes share one
			// stored distance index.
			arViewManager.setup(arController, distanceSteps, "CATASTO", "TAF_MAXDIST");

			// The AR controller receives the origin handles in native list order, so the marker
			// indexes it reports match LibCmp_GetOriAt indexes.
			if (iOriArSize > 0) {
				long[] plOri = new long[iOriArSize];
				for (int i = 0; i < plOri.length; ++i) {
					plOri[i] = NativeLibGmw3dtlc.LibCmp_GetOriAt(iLibCmp, i);
				}
				arController.setOrigins(plOri);
			}
		}
		else{
			((RelativeLayout)rvWrk.findViewById(R.id.gpsptfid_layAr))
					.setVisibility(View.INVISIBLE);
			((RelativeLayout)rvWrk.findViewById(R.id.gpsptfid_layInfo))
					.setVisibility(View.VISIBLE);
			infoCoord1Label=(TextView) rvWrk.findViewById(R.id.gpsptfid_lblInfoCoord1);
			infoCoord2Label=(TextView) rvWrk.findViewById(R.id.gpsptfid_lblInfoCoord2);
			infoNameText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtInfoName);
			infoFoglioText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtInfoFoglio);
			infoComuneText=(TextView) rvWrk.findViewById(R.id.gpsptfid_txtInfoComune);
			infoCoord1=(GStaticCoord1) rvWrk.findViewById(R.id.gpsptfid_txtInfoCoord1);
			infoCoord2=(GStaticCoord2) rvWrk.findViewById(R.id.gpsptfid_txtInfoCoord2);
			// The stored index defaults to 0, and a value outside 0..9 is also reset to 0, which
			// gives the first step of 9.
			int idx=NativeLibGdk1io.GetIntValueFromIni("CATASTO", "TAF_MAXDIST", 0);
			if(idx < 0 || idx >= distanceSteps.length) idx=0;
			// Max is length-1, so every progress value is a valid index into distanceSteps.
			maxDistBar.setMax(distanceSteps.length-1);
			maxDistBar.setProgress(idx);
			// The listener is attached after setProgress, so the initial value does not trigger a
			// save; applyMaxDist(false) below applies it without writing the INI.
			maxDistBar.setOnSeekBarChangeListener(maxDistListener);
			infoCoord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
			infoCoord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
			applyMaxDist(false);
		}

		return rvWrk;
	}

	/**
	 * Reads the last GPS fix, converts it to plane coordinates through the current group's
	 * converter, and feeds the result to the AR controller or to the radar.
	 */
	public void updatePosition(){
		final long iLibCmp = NativeLibGmw8flce.GetLibCmp();
		long iStrumentiGps = NativeLibGmw8flce.GetStrumentiGps();
		if (iLibCmp != 0 && iStrumentiGps != 0) {
			// Both start at 1.7E200 and are overwritten only when the receiver has a valid
			// protocol and a valid coordinate.
			double dLatMis=1.7E200, dLongitMis=1.7E200;
			boolean bValidCoordinates = NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(iStrumentiGps);
			if (bValidCoordinates) {
				// The native data object is deleted in the same branch whether or not its
				// coordinate was valid.
				long iISatAllGpsData=NativeLibGmw3dtsa.ISatAllGpsData_New();
				NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(iStrumentiGps,iISatAllGpsData);
				if(NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(iISatAllGpsData)) {
					dLatMis = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(iISatAllGpsData);
					dLongitMis = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(iISatAllGpsData);
				}
				NativeLibGmw3dtsa.ISatAllGpsData_Delete(iISatAllGpsData);
			}
			if(NativeLibMercurio.isWithinLimit(dLatMis) && NativeLibMercurio.isWithinLimit(dLongitMis)) {
				final long iLibGps = NativeLibGmw8flce.GetLibGps();
				long iCurrGrp;
				// Each native handle is checked for zero before use; any zero handle skips the
				// update without any message.
				if ((iCurrGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(iLibGps)) != 0) {
					long iConvCoord;
					if ((iConvCoord = NativeLibGmw3dtgp.GrpGps_GetConvCoord(iCurrGrp)) != 0) {
						if (NativeLibGc2cogr.ConvCoord_IsConvCoordReady(iConvCoord)) {
							double z = 0;
							double dNord, dEst;
							double pRet[] = new double[3];
							// pRet receives east, north and height in that order.
							if (NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(iConvCoord, dLatMis, dLongitMis, 0, 0, pRet, true)) {
								dEst = pRet[0];
								dNord = pRet[1];
								z = pRet[2];
								if(arEnabled)
									arController.setPosition(dEst,dNord,z);
								else
									updateRadar(pRet[0],pRet[1]);
							}
						}
					}
				}
			}
		}
		// In radar mode the info panel is refreshed on every call, even when no fix was converted.
		if(!arEnabled)
			updateInfo();
	}

	/**
	 * Splits the native name on '/': "a/b/c" shows a, b, c; "a/b" shows a with empty foglio and
	 * comune, because "b" has no second separator; "a" shows only the name.
	 */
	private void updateInfo() {
		if (selectedPoint == 0) {
			infoNameText.setText("");
			infoFoglioText.setText("");
			infoComuneText.setText("");
			// With no selection the coordinate labels get 1.7E200, the same value updatePosition
			// starts from before a fix is read.
			infoCoord1.setCoordValues(1.7E200, 1.7E200, infoCoord1, infoCoord2, null);
		} else {
			// the point name has the form "name/foglio/comune"
			String nome = NativeLibGmw2dtgn.Egn_GetNome(selectedPoint);
			String foglio="";
			String comune="";
			String pntName;
			int separator=nome.indexOf('/');
			if(separator!=-1) {
				pntName=nome.substring(0, separator);
				nome=nome.substring(separator+1);
			} else {
				pntName=nome;
			}
			separator=nome.indexOf('/');
			if(separator!=-1) {
				foglio=nome.substring(0, separator);
				comune=nome.substring(separator + 1);
			}
			infoNameText.setText(pntName);
			infoFoglioText.setText(foglio);
			infoComuneText.setText(comune);
			infoCoord1.setCoordValues(NativeLibGmw2dtgn.Egn_GetCoordX(selectedPoint),
					NativeLibGmw2dtgn.Egn_GetCoordY(selectedPoint),
					infoCoord1, infoCoord2, null);
		}
	}

	/**
	 * Rebuilds the origin array after the native list changed and finds the new index of
	 * selectedPoint; it stays -1 when that point is no longer in the list.
	 */
	public void reloadOriginList() {
		final long iLibCmp = NativeLibGmw8flce.GetLibCmp();
		final int iOriArSize = NativeLibGmw3dtlc.LibCmp_GetOriArSize(iLibCmp);

		// With an empty list the AR controller keeps its previous origins; only the choose button
		// is disabled.
		if(iOriArSize > 0) {
			long plOri[]=new long[iOriArSize];
			int iSelOri=-1;
			for (int i = 0; i < plOri.length; ++i) {
				final long iOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(iLibCmp, i);
				if (iOri == selectedPoint)
					iSelOri=i;
				plOri[i] = iOri;
			}
			if(arController!=null) {
				arController.setOrigins(plOri);
				arController.setSelectedIndex(iSelOri);
			}
		}
		choosePointButton.setEnabled(iOriArSize > 0 ? true : false);
	}

	@Override
	public void onPause() {
		// AR sensors and camera follow the fragment lifecycle via suspend/resume on the
		// controller; radar mode has nothing to pause.
		if(arController!=null)
			arController.suspend(true);
		super.onPause();
	}
	@Override
	public void onResume() {
		if(arController!=null)
			arController.resume(true);
		super.onResume();
	}

	/**
	 * Resumes AR when the page is shown again.
	 */
	@Override
	public void refresh() {
		if (arController != null)
			arController.resume(true);
	}

	@Override
	public boolean isReady() {
		// Suspends AR before reporting ready and always returns true.
		if (arController != null)
			arController.suspend(true);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 600 pairs with importListener; the pregeo data is applied whatever the result, but the
		// origin list is reloaded only on RESULT_OK.
		if (requestCode == 600) {
			GeoSearchUtils.applyCatastoPregeo();
			if (resultCode == Activity.RESULT_OK)
				reloadOriginList();
		}
		else if(requestCode==601){
			if(resultCode==Activity.RESULT_OK && data!=null) {
				// 601 pairs with choosePointListener; the returned index is mapped back through
				// LibCmp_GetOriAt, which works because the names were listed in the same order.
				final int iSelIndex = data.getIntExtra("iSelIndex", -1);
				if (iSelIndex != -1) {
					selectedPoint = NativeLibGmw3dtlc.LibCmp_GetOriAt(NativeLibGmw8flce.GetLibCmp(), iSelIndex);
					if(arController!=null)
						arController.setSelectedIndex(iSelIndex);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean canGoBack() {
		// Leaving the page is blocked with an error toast until a point is chosen.
		if(selectedPoint == 0) {
			CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public boolean saveSelection() {
		((JDlgSelPunOriMain)getActivity()).oriSel=selectedPoint;
		return true;
	}

	// blocco procedure radar
	private void updateRadar(double dEst,double dNord) {
		// The radar is cleared and rebuilt from the whole origin list on every fix, and the
		// selected point is flagged.
		radar.clear();
		final long iLibCmp = NativeLibGmw8flce.GetLibCmp();
		final int iOriArSize = NativeLibGmw3dtlc.LibCmp_GetOriArSize(iLibCmp);
		long iOri;
		for (int i = 0; i < iOriArSize; ++i) {
			iOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(iLibCmp, i);
			addRadarPoint(iOri,dEst,dNord,iOri==selectedPoint);
		}
		radar.invalidate();
	}

	private void addRadarPoint(long iOri,double dEst, double dNord,boolean bSelected){
		// The offset is the current position minus the point's coordinates, in east and north
		// components, before rotation.
		GeoMath.Point2D p =  GeoMath.rotateVector(dEst - NativeLibGmw2dtgn.Egn_GetCoordX(iOri), dNord - NativeLibGmw2dtgn.Egn_GetCoordY(iOri), false, 1.7E200);
		radar.addPoint(p.x,p.y,bSelected);
	}
	// fine blocco procedure radar
	// blocco procedure maxdist

	@Override
	public void onLabelClicked(int iStep) {

	}

	/**
	 * Example: progress 6 sets the radar range to 300, then re-runs updatePosition so the radar
	 * redraws at the new scale. If the progress were out of range, iStep would stay 0 and only the
	 * label would change. The INI is written only when bSave is true.
	 */
	private void applyMaxDist(boolean bSave){
		int idx=maxDistBar.getProgress(), iStep=0;
		if(idx>=0 && idx<distanceSteps.length) {
			iStep=distanceSteps[idx];
			radar.setMaxDist(iStep);
			updatePosition();
		}
		String dist=ArController2.formatDistance(iStep);
		maxDistText.setText(dist);
		if(bSave) {
			NativeLibGdk1io.WriteIntValueInIni("CATASTO",
					"TAF_MAXDIST", idx);
		}
	}
	SeekBar.OnSeekBarChangeListener maxDistListener=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags persist the index; programmatic progress changes just apply it.
			applyMaxDist(fromUser);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	// fine blocco procedure maxdist

	/**
	 * Cliccato Scegli punto
	 */
	ThrottledClickListener choosePointListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Builds the name list in native index order so the dialog's returned index maps
			// directly to an origin.
			final long iLibCmp = NativeLibGmw8flce.GetLibCmp();
			final int iOriArSize = NativeLibGmw3dtlc.LibCmp_GetOriArSize(iLibCmp);

			if(iOriArSize>0) {
				ArrayList<String> arNames = new ArrayList<String>(iOriArSize);
				long iOri;
				for (int i = 0; i < iOriArSize; i++) {
					iOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(iLibCmp, i);
					arNames.add(NativeLibGmw2dtgn.Egn_GetNome(iOri));
				}
				Intent nIntent=new Intent(getActivity(), JDlgSelItem.class);
				nIntent.putExtra("iTitleId",R.string.SelPunOri_PagePtFid_selPunTitle);
				nIntent.putExtra("vNames",arNames);
				startActivityForResult(nIntent,601);
			}
		}
	};

	ThrottledClickListener monoListener=new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Opens the monograph of the current selection, from disk or by download.
			openMonograph();
		}
	};

	ThrottledClickListener nextListener=new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			((JDlgSelPunOriMain)getActivity()).finishWithSelection();
		}
	};

	ThrottledClickListener importListener=new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The import result is handled under request code 600 in onActivityResult.
			Intent intent = new Intent(getActivity(), JDlgPregeoRiga8Import.class);
			startActivityForResult(intent, 600);
		}
	};
	/**
	 * A stored sketch path wins: relative paths are resolved against the Monografie data folder
	 * and opened as PDF. Otherwise the name is validated and split to request the monograph
	 * online.
	 */
	private void openMonograph(){
		if(selectedPoint == 0) {
			CustomToast.makeErrorToast(getActivity(), R.string.SelPunOri_PagePtFid_toastNoSelPnt, Toast.LENGTH_LONG).show();
			return;
		}
		String pathSchizzo=NativeLibGmw2dtgn.Egn_GetNomeSchizzo(selectedPoint);
		if(!pathSchizzo.isEmpty()){
			if(!new File(pathSchizzo).isAbsolute())
				pathSchizzo=NativeLibGdk1io.GetProgramDataFolderPath(new String("Monografie"))+"/"+pathSchizzo;
			if(!DownloadHelper.openFile(getActivity(),pathSchizzo,"application/pdf")) {
				CustomToast.makeErrorToast(getActivity(), R.string.SelPunOri_PagePtFid_toastErrOpen, Toast.LENGTH_LONG).show();
			}
			return;
		}
		String pNomePF8 = NativeLibGmw2dtgn.Egn_GetNome(selectedPoint);
		// FControlloNomePF8 returning -1 marks the name as accepted; any other value stops with an
		// error toast.
		if (NativeLibGmw5stct.FControlloNomePF8(pNomePF8) != -1) {
			CustomToast.makeErrorToast(getActivity(), R.string.SelPunOri_PagePtFid_toastNoValidPnt, Toast.LENGTH_LONG).show();
			return;
		}
		// If the character at index 2 is '0', pf is the single character at index 3, otherwise the
		// two characters at 2–3; foglio is characters 5–8 and codice runs from index 10 to the
		// end.
		String pf=pNomePF8.charAt(2)=='0' ? pNomePF8.substring(3,4) : pNomePF8.substring(2,4);
		String foglio=pNomePF8.substring(5, 9);
		String codice=pNomePF8.substring(10);
		downloadMono(pf, foglio, codice);
	}

	@Override
	public void onMarkerClicked(int iIndex) {
		// The marker index is an index into the same native origin list passed to setOrigins.
		final long iLibCmp = NativeLibGmw8flce.GetLibCmp();
		selectedPoint=NativeLibGmw3dtlc.LibCmp_GetOriAt(iLibCmp, iIndex);
	}

	protected void downloadMono(final String pf, final String foglio, final String codice) {
		// The prot value is computed by MyCryptExecute over the codice, foglio and pf values,
		// which the URL also carries as plain parameters.
		String cryptString = "codice=" + codice + "&foglio=" + foglio + "&pf=" + pf;
		String cryptCheck = "&prot=" + NativeLibGmw5stct.MyCryptExecute(cryptString);
		String url = "http://taf.example/tafservice/monoservice.php?tipo=1&codice=" + codice
				+ "&foglio=" + foglio + "&pf=" + pf + cryptCheck;
		new MonoDownloadTask().execute(url);
	}
	/**
	 * Fetches the service reply off the UI thread. errMsgId is set in doInBackground and read in
	 * onPostExecute to choose the error toast; a reply containing "Warning" counts as a service
	 * error.
	 */
	private class MonoDownloadTask extends AsyncTask<String, Void, String> {
		private int errMsgId=0;

		@Override
		protected String doInBackground(String... url) {
			Thread.currentThread().setName("TafMonoTask");
			String content = fetchUrl(url[0]);
			if(content==null || content.isEmpty()){
				errMsgId=R.string.SelPunOri_PagePtFid_toastNoMono;
				return "";
			}else if(content.contains("Warning")){
				errMsgId=R.string.SelPunOri_PagePtFid_toastErrMono;
				return "";
			}else
				return content;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is kept in a fragment field so onPostExecute can dismiss it on every
			// outcome.
			waitDialog=new CancelableProgressDialog(getActivity());
			waitDialog.setTitle(R.string.DwnldTaf_WaitTitle);
			waitDialog.setMessage(getResources().getString(R.string.SelPunOri_PagePtFid_downloadMono));
			waitDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			if(errMsgId!=0){
				CustomToast.makeErrorToast(getActivity(),
						errMsgId, Toast.LENGTH_LONG).show();
			}else if(result.contains("<BR><BR>")){
				CustomToast.makeErrorToast(getActivity(),
						R.string.SelPunOri_PagePtFid_toastNoMono,
						Toast.LENGTH_LONG).show();
			}else{
				// saveMonoPdf either opens an already saved PDF or starts a download, and returns
				// an empty string when neither succeeds.
				String pdf=saveMonoPdf(result);
				if(pdf.isEmpty()){
					CustomToast.makeErrorToast(getActivity(),
							R.string.SelPunOri_PagePtFid_toastErrMono,
							Toast.LENGTH_LONG).show();
				}
			}
			waitDialog.dismiss();
		}

		/**
		 * Returns an empty string on a non-200 status, a missing entity or any exception, so
		 * callers never see null; exception messages are logged.
		 */
		private String fetchUrl(String url){
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = null;
			String responseBody="";
			String eMsg="";
			String eText="";
			try {
				BasicHttpContext localContext = new BasicHttpContext();
				HttpGet httpGet = new HttpGet(url);
				response = httpClient.execute(httpGet, localContext);
				int iResponse=response.getStatusLine().getStatusCode();
				if(iResponse==200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						responseBody = EntityUtils.toString(entity);
					}
				}
			}
			catch (Exception e) {
				eMsg=e.getLocalizedMessage();
				eText = e.getMessage();
				e.printStackTrace();
			}
			if(eMsg!=null && !eMsg.isEmpty()){
				Log.e("Mercurio", eMsg);
				Log.e("Mercurio", eText);
			}
			return responseBody;
		}

		/**
		 * The reply is "downloadUrl,name" plus one trailing character. Example: "u,A B]" gives
		 * file name "AB.pdf", because the text after the comma loses its last character and all
		 * spaces.
		 */
		private String saveMonoPdf(final String pscResult){
			String pscDir=NativeLibGdk1io.GetProgramDataFolderPath(new String("Monografie"));
			File dir=new File(pscDir);
			if(!dir.exists())
				dir.mkdirs();
			int pos=pscResult.indexOf(',');
			if(pos==-1)
				return "";
			String fileName=pscResult.substring(pos+1, pscResult.length()-1).replace(" ","");
			fileName+=".pdf";
			String fullName=pscDir+"/"+fileName;
			File file=new File(fullName);
			// Names that resolve outside the Monografie folder are rejected before any file is
			// opened or written.
			if(!isInsideDir(dir, file))
				return "";
			// An existing file is reused without downloading, and its path is stored on the point
			// for next time.
			if(file.exists()){
				NativeLibGmw2dtgn.Egn_SetNomeSchizzo(selectedPoint,fullName);
				if(!DownloadHelper.openFile(getActivity(),fullName,"application/pdf")) {
					CustomToast.makeErrorToast(getActivity(), R.string.SelPunOri_PagePtFid_toastErrOpen, Toast.LENGTH_LONG).show();
				}
				return fullName;
			}
			String download=pscResult.substring(0,pos);
			DownloadHelper downloadHelp=new DownloadHelper(getActivity(),ChoosePointPage.this);
			// The download runs asynchronously; onDownloadComplete stores the path and opens the
			// file when it finishes.
			return downloadHelp.startDownload(download,pscDir,fileName,"application/pdf") ? fullName : "";
		}

		private boolean isInsideDir(File dir, File file) {
			try {
				// The trailing separator means a sibling such as "Monografie2/x.pdf" does not
				// match by prefix; a failed canonical path returns false.
				String base = dir.getCanonicalPath() + File.separator;
				return file.getCanonicalPath().startsWith(base);
			} catch (IOException e) {
				return false;
			}
		}
	}



	@Override
	public void onDownloadComplete(long iJavaRaw, String pscPath){
		// Stores the downloaded path on whichever point is selected when the download finishes, so
		// the next openMonograph opens it from disk.
		NativeLibGmw2dtgn.Egn_SetNomeSchizzo(selectedPoint,pscPath);
		if(!DownloadHelper.openDownloadedFile(getActivity(),iJavaRaw)) {
			CustomToast.makeErrorToast(getActivity(), R.string.SelPunOri_PagePtFid_toastErrOpen, Toast.LENGTH_LONG).show();
		}
	}

}
