/*
 * Drives a wizard page where the user picks a reference point from the points held by the native
 * LibCmp list, with an AR camera view or a plain radar fallback. onCreateView chooses the mode
 * once from the application's AR sensor check, and that choice (m_bArOk) decides whether positions
 * go to JArManager or to the local radar and info labels. The selected point is kept as a native
 * handle in m_pEgnFound, which is set by the AR view or the selection dialog and read by
 * advancing, the info panel and the PDF lookup. For a point without a local PDF, the lookup parses
 * the point name, queries a web service on an AsyncTask and then opens or downloads the returned
 * file.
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

import lannebex.mercurio.basesupport.IFileDownloadListener;
import lannebex.mercurio.basesupport.JDlgSelItem;
import lannebex.mercurio.basesupport.JFileDownload;
import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.MercurioApplication;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.ar.IArEventListener;
import lannebex.mercurio.basesupport.ar.JArManager;
import lannebex.mercurio.basesupport.ar.JArUiManager;
import lannebex.mercurio.basesupport.ar.JViewAr;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.basesupport.component.GProgressDialog;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.pregeo.JDlgPregeoRiga8Import;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class JFragSelPunOri_PgPtFid extends JMercurioFragment implements IArEventListener, IFileDownloadListener
{

	static final String SAVED_BUNDLE_PTFIDRADIUS = "nPtFidRadius";
	static final String SAVED_BUNDLE_PTFIDEGNFOUND = "pPtFidEgnFound";
	/**
	 * Radar ranges chosen by the max-distance seek bar, whose progress is an index into this
	 * array: progress 3 gives 45. The ini key TAF_MAXDIST stores the index, not the distance.
	 */
	private static final int[] RADAR_MAXDISTLIST = { 9, 15, 30, 45, 60, 90, 300, 600, 900, 1500 };
	
	
	/**
	 * Request codes that onActivityResult uses to tell the import dialog's result from the point
	 * selection dialog's result.
	 */
	static final int ACTIVITY_REQ_IMPORT_PTFIDUC = 600;
	static final int ACTIVITY_REQ_SELPNT = 601;
	static final String WEBSERVICEMONO = "http://www.cadastre-office.example/tafservice/monoservice.php";
	
	private ImageButton m_BtnChoosePnt;
	private ImageButton m_BtnMono;
	private Button m_BtnImport;
	private Button m_BtnNext;
	private GProgressDialog m_SimpleWaitDialog;
	
	private JArManager m_rArManager;
	private JArUiManager m_rArUiManager;
	private JViewRadar m_rViewRadar;
	
	private SeekBar m_rBarMaxDist;
	private TextView m_rTxtMaxDist;
	
	private TextView m_txtInfoName;
	private TextView m_txtInfoFoglio;
	private TextView m_txtInfoComune;
	private TextView m_txtInfoNord;
	private TextView m_txtInfoEst;
	
	
	/**
	 * Native handle of the selected point, or 0 when nothing is selected. Every feature that acts
	 * on "the selected point" tests this for 0 first.
	 */
	private long m_pEgnFound = 0;
	
	/**
	 * Fixed in onCreateView. When true, m_rArManager and m_rArUiManager exist and the m_txtInfo*
	 * labels are never bound; when false, the reverse holds.
	 */
	private boolean m_bArOk = false;

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// ================> Inflate view
		View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunori_pageptfid, container, false);
		
		SurfaceView rPreviewSurface = (SurfaceView)l_RetView.findViewById(R.id.gpsptfid_camera);
		JViewAr rViewAR = (JViewAr)l_RetView.findViewById(R.id.gpsptfid_view);
		m_rViewRadar = (JViewRadar)l_RetView.findViewById(R.id.gpsptfid_radar);
		
		Button rBtnName = (Button)l_RetView.findViewById(R.id.gpsptfid_btnName);
		TextView rTxtName = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtName);
		
		Button rBtnDist = (Button)l_RetView.findViewById(R.id.gpsptfid_btnDist);
		TextView rTxtDist = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtDist);
		
		Button rBtnNames = (Button)l_RetView.findViewById(R.id.gpsptfid_btnNames);
		Switch rSwtNames = (Switch)l_RetView.findViewById(R.id.gpsptfid_swtNames);
		
		Button rbtnNoise = (Button)l_RetView.findViewById(R.id.gpsptfid_btnNoise);
		TextView rTxtNoise = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtNoise);
		SeekBar rBarNoise = (SeekBar)l_RetView.findViewById(R.id.gpsptfid_barNoise);
		
		m_rBarMaxDist = (SeekBar)l_RetView.findViewById(R.id.gpsptfid_barMaxDist);
		m_rTxtMaxDist = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtMaxDist);
		m_BtnChoosePnt = (ImageButton)l_RetView.findViewById(R.id.selpunori_pageptfid_btnChoosePnt);
		m_BtnMono = (ImageButton)l_RetView.findViewById(R.id.selpunori_pageptfid_btnMono);
		m_BtnImport = (Button)l_RetView.findViewById(R.id.selpunori_pageptfid_btnImport);
		m_BtnNext = (Button)l_RetView.findViewById(R.id.selpunori_pageptfid_btnNext);
		
		// The count is read before the mode branch because it gates the choose button in both
		// modes and sizes the AR point array.
		long pLibCmp = NativeLibGmw8flce.GetLibCmp();
		int iNumPiccPnts = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);
		
		m_BtnChoosePnt.setEnabled(iNumPiccPnts > 0);
		m_BtnChoosePnt.setOnClickListener(OnChoosePntBtnClickListener);
		m_BtnMono.setOnClickListener(OnMonoBtnClickListener);
		
		// ================> Import & Next
		m_BtnImport.setOnClickListener(OnImportBtnClickListener);
		m_BtnNext.setOnClickListener(OnImportBtnClickNext);
		
		// ================> AR 
		MercurioApplication rApp = (MercurioApplication) getActivity().getApplication();
		m_bArOk = rApp.isSensorArOk();
		if(m_bArOk)
		{
			// The nulls leave out the UI controls this page does not show; JArUiManager receives
			// the seek bar and label, so in AR mode it, not this class, handles max distance.
			m_rArUiManager = new JArUiManager(getActivity(), this, rPreviewSurface, rViewAR, null, m_rViewRadar, rBtnNames, rSwtNames, rbtnNoise, rTxtNoise, rBarNoise, null, m_rBarMaxDist, null, m_rTxtMaxDist, rBtnName, rTxtName, rBtnDist, rTxtDist, null, null, null);
			
			// The display rotation is passed so the AR manager can map sensor axes to the screen
			// orientation in use when the view is built.
			int iRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
			m_rArManager = new JArManager(m_rArUiManager, getActivity().getApplication(), iRotation, false);
			m_rArUiManager.init(m_rArManager, RADAR_MAXDISTLIST, "CATASTO", "TAF_MAXDIST");
			
			if(iNumPiccPnts > 0)
			{
				// Copies each point handle out of the native list so the AR manager can draw every
				// candidate point.
				long[] vPiccPnts = new long[iNumPiccPnts];
				for(int iPnt = 0; iPnt < iNumPiccPnts; iPnt++)
					vPiccPnts[iPnt] = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iPnt);
				
				m_rArManager.setPnts(vPiccPnts);
			}
		}
		else
		{
			RelativeLayout rLayAr = (RelativeLayout)l_RetView.findViewById(R.id.gpsptfid_layAr);
			rLayAr.setVisibility(View.INVISIBLE);
			
			RelativeLayout rLayInfo = (RelativeLayout)l_RetView.findViewById(R.id.gpsptfid_layInfo);
			rLayInfo.setVisibility(View.VISIBLE);
			
			m_txtInfoName = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtInfoName);
			m_txtInfoFoglio = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtInfoFoglio);
			m_txtInfoComune = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtInfoComune);
			m_txtInfoNord = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtInfoNord);
			m_txtInfoEst = (TextView)l_RetView.findViewById(R.id.gpsptfid_txtInfoEst);
			
			// Fallback mode handles the seek bar itself. A stored index outside the array, for
			// example 12 with 10 entries, resets to 0 so that setProgress and the array lookup
			// stay in range.
			int iMaxDist = NativeLibGdk1io.GetIntValueFromIni("CATASTO", "TAF_MAXDIST", 0);
			if(iMaxDist < 0 || iMaxDist >= RADAR_MAXDISTLIST.length) iMaxDist = 0;
			
			m_rBarMaxDist.setMax(RADAR_MAXDISTLIST.length - 1);
			m_rBarMaxDist.setProgress(iMaxDist);
			m_rBarMaxDist.setOnSeekBarChangeListener(MaxDistSeekBarChangeListener);
			// Passing false keeps this first refresh from writing the ini value back; it also
			// triggers a first updateData.
			updateMaxDist(false);
		}
		
		return l_RetView;
	}
	
	/**
	 * Reads the last GPS fix, converts it to plane coordinates with the current GPS group's
	 * converter and sends it to the AR manager or the radar. Any missing handle, invalid protocol,
	 * invalid fix or failed conversion skips the position update silently.
	 */
	public void updateData()
	{
		long l_pLibCmp = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetLibCmp();
		long l_pStrumGps = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetStrumentiGps();
		// These values stay unchanged unless a valid fix is read; the valNotMiss test below then
		// decides whether conversion is attempted.
		double l_dLat = 1.7E200;
		double l_dLon = 1.7E200;
		long l_pSatAllGpsData, l_pLibGps, l_pCurrGrp, l_pConvCoord;
		
		if(l_pLibCmp != 0 && l_pStrumGps != 0)
		{
			if(NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(l_pStrumGps))
			{
				// The GPS data object is allocated natively and must be deleted on every path, so
				// the delete follows the read whether or not the coordinates are valid.
				l_pSatAllGpsData = NativeLibGmw3dtsa.ISatAllGpsData_New();    	
				NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(l_pStrumGps, l_pSatAllGpsData);
				if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(l_pSatAllGpsData))
				{
					l_dLat = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(l_pSatAllGpsData);
					l_dLon = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(l_pSatAllGpsData);
				}
				
				NativeLibGmw3dtsa.ISatAllGpsData_Delete(l_pSatAllGpsData);
			}
			
			if(NativeLibMercurio.valNotMiss(l_dLat) && NativeLibMercurio.valNotMiss(l_dLon))
			{
				l_pLibGps = lannebex.mercurio.wrapper.NativeLibGmw8flce.GetLibGps();
				l_pCurrGrp = lannebex.mercurio.wrapper.NativeLibGmw3dtgp.LibGps_GetCurrGrp(l_pLibGps);
				if(l_pCurrGrp != 0)
				{
					l_pConvCoord = lannebex.mercurio.wrapper.NativeLibGmw3dtgp.GrpGps_GetConvCoord(l_pCurrGrp);
					if(l_pConvCoord != 0 && NativeLibGmw2cogr.ConvCoord_IsConvCoordReady(l_pConvCoord))
					{
						double[] vCurrCoords = new double[3];
						// The result array receives three plane coordinates; the radar uses only
						// the first two, while AR also takes the third.
						if(NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(l_pConvCoord, l_dLat, l_dLon, 0.0, 0.0, vCurrCoords, true))
						{
							if(m_bArOk)
							{
								m_rArManager.setCurrPos(vCurrCoords[0], vCurrCoords[1], vCurrCoords[2]);
							}
							else
							{
								updateViewRadar(vCurrCoords[0], vCurrCoords[1]);
							}
						}
					}
				}
			}
		}
		
		// In fallback mode the info panel is refreshed even when no fix was available, so a new
		// selection shows up without a GPS position.
		if(!m_bArOk)
		{
			fillEgnData();
		}
	}
	
	/**
	 * Shows the selected point's name parts and coordinates, or clears all labels when nothing is
	 * selected. It must only run in fallback mode, because the labels are bound only there.
	 */
	private void fillEgnData()
	{
		if(m_pEgnFound == 0)
		{
			m_txtInfoName.setText("");
			m_txtInfoFoglio.setText("");
			m_txtInfoComune.setText("");
			m_txtInfoNord.setText("");
			m_txtInfoEst.setText("");
		}
		else
		{
			String l_sNome, l_sNomeOrig, l_sFoglio, l_sComune;
			int l_nPos;
			
			// Point name is formatted as name/sheet/municipality
			l_sFoglio = "";
			l_sComune = "";
			l_sNomeOrig = NativeLibGmw2dtgn.Egn_GetNome(m_pEgnFound);
			
			// Splits on the first two slashes: "A/B/C" gives name A, sheet B, municipality C;
			// "A/B" gives name A with sheet and municipality empty, since the second split finds
			// no slash in "B"; "A" gives name A only.
			l_nPos = l_sNomeOrig.indexOf('/');
			if(l_nPos != -1)
			{
				l_sNome = l_sNomeOrig.substring(0, l_nPos);
				l_sNomeOrig = l_sNomeOrig.substring(l_nPos+1);
			}
			else
				l_sNome = l_sNomeOrig;
			
			l_nPos = l_sNomeOrig.indexOf('/');
			if(l_nPos != -1)
			{
				l_sFoglio = l_sNomeOrig.substring(0, l_nPos);
				l_sComune = l_sNomeOrig.substring(l_nPos+1);
			}
			
			m_txtInfoName.setText(l_sNome);
			m_txtInfoFoglio.setText(l_sFoglio);
			m_txtInfoComune.setText(l_sComune);
			// Nord shows the Y coordinate and Est the X coordinate.
			m_txtInfoNord.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw2dtgn.Egn_GetCoordY(m_pEgnFound),0,3));
			m_txtInfoEst.setText(NativeLibMercurio.stringDaDouble(NativeLibGmw2dtgn.Egn_GetCoordX(m_pEgnFound),0,3));
		}
	}

	/**
	 * Reloads the point list after an import and recomputes the main point's index, since the list
	 * order may have changed. iMainPntIndex stays -1 when the selected handle is no longer in the
	 * list.
	 */
	public void updatePnts()
	{
		long pLibCmp = NativeLibGmw8flce.GetLibCmp();
		int iNumPnts = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);
		
		if(iNumPnts > 0)
		{
			long pOri = 0;
			long[] vPnts = new long[iNumPnts];
			int iMainPntIndex = -1;
			
			for(int iPnt = 0; iPnt < iNumPnts; iPnt++)
			{
				pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iPnt);
				if(pOri == m_pEgnFound)
					iMainPntIndex = iPnt;
				
				vPnts[iPnt] = pOri;
			}
			
			if(m_rArManager != null)
			{
				m_rArManager.setPnts(vPnts);
				m_rArManager.setMainPntIndex(iMainPntIndex);
			}
		}

		// Runs even when the list is empty, so the choose button is disabled if an import leaves
		// no points.
		m_BtnChoosePnt.setEnabled(iNumPnts > 0);
	}

	@Override
	public void onPause() 
	{
		// Sensors and camera stop on pause and restart on resume; setActive and killActive do the
		// same when the wizard switches pages.
		if(m_rArManager != null)
			m_rArManager.stop(true);
		
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		if(m_rArManager != null)
			m_rArManager.start(true);
		
		super.onResume();
	}
	
	@Override
	public void setActive() 
	{
		if(m_rArManager != null)
			m_rArManager.start(true);
	}

	@Override
	public boolean killActive() 
	{
		if(m_rArManager != null)
			m_rArManager.stop(true);
		
		// Always allows leaving the page; the selection check is in canAdvance.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == ACTIVITY_REQ_IMPORT_PTFIDUC)
		{
			// Runs for every import result, including cancellation, before the OK check.
			JInterfaceActivityMethod.setPregeoProvTemp();
			if (resultCode == Activity.RESULT_OK)
				updatePnts();
		}
		else if(requestCode == ACTIVITY_REQ_SELPNT)
		{
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				// The selection dialog returns an index into the same LibCmp list it was built
				// from; -1 means no choice and leaves the current selection unchanged.
				final int iSelIndex = data.getIntExtra("iSelIndex", -1);
				if(iSelIndex != -1)
				{
					long pLibCmp = NativeLibGmw8flce.GetLibCmp();
					m_pEgnFound = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iSelIndex);
					
					if(m_rArManager != null)
						m_rArManager.setMainPntIndex(iSelIndex);
				}
			}

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Blocks the wizard step and shows an error toast while no point is selected.
	 */
	@Override
	public boolean canAdvance() 
	{
		boolean bRet = true;
		
		if(m_pEgnFound == 0)
		{
			bRet = false;
			GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgNoSelPnt, Toast.LENGTH_LONG).show();
		}
		
		return bRet;
	}
	
	/**
	 * Hands the selection to the host activity, which must be a JDlgSelPunOriMain or the cast
	 * fails; a value of 0 is passed through unchecked.
	 */
	public boolean getOriPnt()
	{
		((JDlgSelPunOriMain)getActivity()).m_pOriSel = m_pEgnFound;
		return true;
	}

	/**
	 * Builds the list of point names in LibCmp order, so the index the dialog returns maps
	 * straight back through LibCmp_GetOriAt in onActivityResult.
	 */
	OnSingleClickListener OnChoosePntBtnClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			long pLibCmp = NativeLibGmw8flce.GetLibCmp();
			int iNumPnts = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);
			
			if(iNumPnts > 0)
			{
				long pPnt = 0;
				String sPntName = "";
				
				ArrayList<String> vPntNames = new ArrayList<String>(iNumPnts);

				for(int iPnt = 0; iPnt < iNumPnts; iPnt++)
				{
					pPnt = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iPnt);
					sPntName = NativeLibGmw2dtgn.Egn_GetNome(pPnt);
					vPntNames.add(sPntName);
				}
				
	        	Intent rIntent = new Intent(getActivity(), JDlgSelItem.class);
	        	
	        	rIntent.putExtra("iTitleId", R.string.SelPunOri_PagePtFid_selPunTitle);
	        	rIntent.putExtra("vNames", vPntNames);
				JFragSelPunOri_PgPtFid.this.startActivityForResult(rIntent, ACTIVITY_REQ_SELPNT);
			}
		}
	};
	
	OnSingleClickListener OnMonoBtnClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			loadMono();
		}
	};

	/**
	 * Asks the host activity to collect the selected point, which it does through getOriPnt above.
	 */
	OnSingleClickListener OnImportBtnClickNext = new OnSingleClickListener()
	{

		@Override
		public void onSingleClick(View v) 
		{
			((JDlgSelPunOriMain)getActivity()).getOriPnt();
		}
		
	};
	
	OnSingleClickListener OnImportBtnClickListener = new OnSingleClickListener() 
	{
		@Override
		public void onSingleClick(View v)
		{
			Intent l_ImportPFIntent = new Intent(getActivity(),
					JDlgPregeoRiga8Import.class);
			startActivityForResult(l_ImportPFIntent, ACTIVITY_REQ_IMPORT_PTFIDUC);
		}
	};
	
	/**
	 * Opens the selected point's PDF from the stored path when one exists, otherwise derives
	 * request fields from the point name and starts a download.
	 */
	private void loadMono()
	{
		if(m_pEgnFound == 0)
		{
			GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastNoSelPnt, Toast.LENGTH_LONG).show();
		}
		else
		{
			String sMonoPath = NativeLibGmw2dtgn.Egn_GetNomeSchizzo(m_pEgnFound);
			if(!sMonoPath.isEmpty())
			{
				String sDirPath = NativeLibGdk1io.FGetSpecialFolderPathAndSubDir(
						1, new String("Monografie"));  

				// A relative stored path is resolved under the Monografie folder, the same folder
				// importMono saves into.
				String sFileName = new File(sMonoPath).isAbsolute() ? sMonoPath : sDirPath + "/" + sMonoPath;
				if(!JFileDownload.openFile(getActivity(), sFileName, "application/pdf"))
				{
					GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastErrOpen, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				String nomePF = NativeLibGmw2dtgn.Egn_GetNome(m_pEgnFound);
				// Only a name for which FControlloNomePF8 returns -1 is parsed; any other result
				// gets an invalid-point toast, and the fixed offsets below rely on that check.
				if(NativeLibGmw5stct.FControlloNomePF8(nomePF)!=-1)
				{
					GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastNoValidPnt, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Extract point number, sheet and municipality code from the fixed-width name
					String pf, foglio, comune;
					// Characters 2 to 3 hold the point number without a leading zero: "07" gives
					// "7", "12" gives "12". Characters 5 to 8 give the sheet and everything from
					// index 10 the municipality code.
					if (nomePF.charAt(2)=='0')
						pf = nomePF.substring(3,4);
					else
						pf = nomePF.substring(2,4);
					foglio = nomePF.substring(5,9);
					comune = nomePF.substring(10);
					
					doLoadMono(pf,foglio,comune);

				}
			}
		}
	}
	
	/**
	 * The prot value is computed over codice, foglio and pf in exactly this order and format, so
	 * changing either string alone breaks the match between the query and its prot field.
	 */
	protected void doLoadMono(String pf, String foglio, String comune) 
	{
		String sData = "http://www.cadastre-office.example/tafservice/monoservice.php";
		String sTemp = "codice=" + comune + "&foglio=" + foglio + "&pf=" + pf;
		String sCrypt = "&prot=" + NativeLibGmw5stct.MyCryptExecute(sTemp);
		String sDataQuery = sData + "?tipo=1&codice=" + comune + "&foglio=" + foglio + "&pf=" + pf + sCrypt;
		
		TAFMonoDownload rTafDownloader = new TAFMonoDownload();
		rTafDownloader.execute(sDataQuery);
	}
	
	/**
	 * The background step fetches the service reply; the UI step turns it into a toast or a local
	 * or downloaded PDF. m_nErrMsgId is written on the worker thread and read in onPostExecute.
	 */
	private class TAFMonoDownload extends AsyncTask<String, Void, String>
	{
		private int m_nErrMsgId = 0;

		@Override
		protected String doInBackground(String... param) 
		{
			String result = "";
			
			Thread.currentThread().setName("TafMonoTask");
			
			result = downloadTAF(param[0]);
			
            // An empty body (non-200 status, no entity or exception) means no document; a body
            // containing "Warning" counts as a service error. Both clear the result so
            // onPostExecute only needs the id.
            if(result==null || result.isEmpty()) 
            {
                m_nErrMsgId = R.string.SelPunOri_PagePtFid_toastNoMono;
                result = "";
            }
            else if(result.contains("Warning"))
            {
            	m_nErrMsgId = R.string.SelPunOri_PagePtFid_toastErrMono;
            	result = "";
            }

			return result;
		}
		
		@Override
		protected void onPreExecute() 
		{
			// The dialog lives in a fragment field so onPostExecute can dismiss it on every
			// branch.
			m_SimpleWaitDialog = new GProgressDialog(getActivity());
   	    	
			m_SimpleWaitDialog.setTitle(R.string.DwnldTaf_WaitTitle);
			m_SimpleWaitDialog.setMessage(getResources().getString(R.string.SelPunOri_PagePtFid_downloadMono));
			m_SimpleWaitDialog.show();
		}
		
		@Override
		protected void onPostExecute(String a_sPath) 
		{	
			if(m_nErrMsgId != 0)
				GToast.makeTextErr(getActivity(), m_nErrMsgId, Toast.LENGTH_LONG).show();
			else if(a_sPath.contains("<BR><BR>"))
				GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastNoMono, Toast.LENGTH_LONG).show();
			else
			{
				// importMono returns "" when the reply has no comma, the name is rejected or the
				// download cannot start; a non-empty path can still mean a download is running.
				String sFinalPath = importMono(a_sPath);
			
				if(sFinalPath.isEmpty())
				{
					GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastErrMono, Toast.LENGTH_LONG).show();
				}
			}
			
			m_SimpleWaitDialog.dismiss();
		}

		/**
		 * Returns the body text only for status 200 with an entity. Every other status and any
		 * exception returns "", and exceptions are logged only when they carry a localized
		 * message.
		 */
		private String downloadTAF(String a_sDataQuery)
		{
			HttpClient l_MyClient = new DefaultHttpClient();
			String l_sLoc = "";
			String l_sExcLoc = "";
			
			try
			{
		        HttpContext l_LocalContext = new BasicHttpContext();
		        HttpGet l_HttpGet = new HttpGet(a_sDataQuery);
		        
		        HttpResponse l_Response = l_MyClient.execute(l_HttpGet, l_LocalContext);

		        int responseCode = l_Response.getStatusLine().getStatusCode();
				switch(responseCode) 
				{
					case 200:
						HttpEntity l_Entity = l_Response.getEntity();
						if(l_Entity != null) 
							return EntityUtils.toString(l_Entity);
					break;
				}
			}
			catch(Exception e) 
			{
				l_sExcLoc = (e.getLocalizedMessage());
				l_sLoc = (e.getMessage());
				e.printStackTrace();
			}
			
			if(l_sExcLoc != null && !l_sExcLoc.isEmpty())
			{
				Log.e("Mercurio", l_sExcLoc);
				Log.e("Mercurio", String.valueOf(l_sLoc));
			}

	        return "";
		}
		
		private String importMono(String a_sResult)
		{
			String sDirPath = NativeLibGdk1io.FGetSpecialFolderPathAndSubDir(
					1, new String("Monografie"));  

			File rDir = new File(sDirPath);
			if(!rDir.exists())
			{
				rDir.mkdirs();
			}

			// The response holds "url,name" of the document to download
			int iPos = a_sResult.indexOf(',');
			String sFullFileName = "";
			
			if(iPos != -1)
			{
				// The name runs from after the comma up to, but not including, the last character
				// of the reply. Spaces are removed and ".pdf" is added, so ",ab cd!" gives
				// "abcd.pdf".
				String sFileName = a_sResult.substring(iPos + 1, a_sResult.length() - 1);
				sFileName = sFileName.replace(" ", "");
				sFileName += ".pdf";
				
				// A name that changes under getName contains directory parts and is rejected,
				// which keeps the file inside the Monografie folder.
				if(!new File(sFileName).getName().equals(sFileName))
					return "";
				
				sFullFileName = sDirPath + "/" + sFileName;

				File rFile = new File(sFullFileName);
				if(rFile.exists())
				{
					// An existing file is linked to the point at once, so the next loadMono opens
					// it locally without contacting the service.
					NativeLibGmw2dtgn.Egn_SetNomeSchizzo(m_pEgnFound, sFullFileName);
					
					if(!JFileDownload.openFile(getActivity(), sFullFileName, "application/pdf"))
					{
						GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastErrOpen, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					String sUrl = a_sResult.substring(0, iPos);
					// The download runs asynchronously and reports to onDownloadComplete, which
					// links and opens the file later; here only a failed start clears the path.
					if(!new JFileDownload(getActivity(), JFragSelPunOri_PgPtFid.this).download(sUrl, sDirPath, sFileName, "application/pdf"))
						sFullFileName = "";
				}
			}
			
			return sFullFileName;
		}
	}

	@Override
	public void onArBtnClicked(int a_iBtnId)
	{
	}

	/**
	 * The index comes from the AR view, which was given points in LibCmp order, so it maps
	 * directly back to a handle.
	 */
	@Override
	public void onArPntSelected(int a_iPntIndex)
	{
		long pLibCmp = NativeLibGmw8flce.GetLibCmp();
		m_pEgnFound = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, a_iPntIndex);
	}
	
	/**
	 * Clears the radar, redraws every point relative to the current position with the selected one
	 * marked as main, then invalidates so the view repaints.
	 */
	private void updateViewRadar(double a_dPosX, double a_dPosY)
	{
		m_rViewRadar.reset();

		long pLibCmp = NativeLibGmw8flce.GetLibCmp();
		int iNumPnts = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);
		long pOri = 0;
		boolean bIsMain = false;
		
		for(int iPnt = 0; iPnt < iNumPnts; iPnt++)
		{
			pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iPnt);
			bIsMain = (pOri == m_pEgnFound);
			
			drawRadarPnt(pOri, a_dPosX, a_dPosY, bIsMain);
		}
		
		m_rViewRadar.invalidate();
	}
	
	private void drawRadarPnt(long a_pEgn, double a_dPosX, double a_dPosY, boolean a_bMain) 
	{
		double dPntX = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
		double dPntY = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);
		
		// The offset is position minus point, in the same plane coordinates updateData produced.
		double dDistX = a_dPosX - dPntX;
		double dDistY = a_dPosY - dPntY;
		
		JCalcRadarPntPos.ResCalcPntPos rResRotate = JCalcRadarPntPos.calcRotate(dDistX, dDistY, false, 1.7E200);
		m_rViewRadar.drawPnt(rResRotate.x, rResRotate.y, a_bMain);
	}
	
	/**
	 * Maps the seek bar index to a distance, applies it to the radar and refreshes the position.
	 * An index outside the array leaves the distance at 0 and skips the refresh, though the label
	 * is still set. Only user changes are saved to the ini.
	 */
	private void updateMaxDist(boolean a_bFromUser)
	{
		int iMaxDistIndex = m_rBarMaxDist.getProgress(); 
		int iMaxDist = 0;
		
		if(iMaxDistIndex >= 0 && iMaxDistIndex < RADAR_MAXDISTLIST.length)
		{
			iMaxDist = RADAR_MAXDISTLIST[iMaxDistIndex];
			m_rViewRadar.setMaxDist(iMaxDist);
			
			updateData();
		}
		
		String sMaxDist = JArUiManager.getMaxDistName_fromValue(iMaxDist);
		m_rTxtMaxDist.setText(sMaxDist);
		
		if(a_bFromUser)
			NativeLibGdk1io.WriteIntValueInIni("CATASTO", "TAF_MAXDIST", iMaxDistIndex);
	}
	
	SeekBar.OnSeekBarChangeListener MaxDistSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// Programmatic setProgress calls also arrive here with fromUser false, so they refresh
			// the view without being saved.
			updateMaxDist(fromUser);
		}
	};
	
	@Override
	public void onDownloadComplete(long a_iDownloadId, String a_sFilePath) 
	{
		// Stores the downloaded path on the point that is selected when the download ends, so
		// later loadMono calls open it from disk.
		NativeLibGmw2dtgn.Egn_SetNomeSchizzo(m_pEgnFound, a_sFilePath);
		
		if(!JFileDownload.openDownloadedFile(getActivity(), a_iDownloadId))
		{
			GToast.makeTextErr(getActivity(), R.string.SelPunOri_PagePtFid_toastErrOpen, Toast.LENGTH_LONG).show();
		}
	}
	
}
