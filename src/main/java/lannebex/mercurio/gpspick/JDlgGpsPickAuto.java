/*
 * Stake-out screen built on AbstractPickAutoActivity. On each epoch it passes the latest satellite
 * data to the acquisition object, has it check the current target against the options, and
 * refreshes the view. computeTarget and computePickInfo supply the target coordinates and offsets
 * to the base class. Confirming a pick runs PointPickFlow, whose result code either moves on to
 * the next target or resumes data sending. The results of requests 1472 and 1473 feed back into
 * that same flow. A toolbar shows battery, satellite counts, signal and solution quality.
 */
package lannebex.mercurio.gpspick;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.libcommonbase.AbstractPickAutoActivity;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.libcommonbase.PointPickFlow;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

public class JDlgGpsPickAuto extends AbstractPickAutoActivity
{

	private Button batteryButton;
	private Button satButton;
	private Button signButton;
	private Button qualButton;
	
	/**
	 * Each toolbar button passes a fixed function code to MeasureActivity.dispatchFunction with
	 * this activity.
	 */
	View.OnClickListener satClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			MeasureActivity.dispatchFunction(JDlgGpsPickAuto.this, 4);
		}
	};
	View.OnClickListener signClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			MeasureActivity.dispatchFunction(JDlgGpsPickAuto.this, 5);
		}
	};
	View.OnClickListener qualClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			MeasureActivity.dispatchFunction(JDlgGpsPickAuto.this, 1);
		}
	};

	
	private long opzPicchettHandle = 0;
	private long acquisPiccExHandle = 0;
	
	/**
	 * The last battery reading is -1 until the first read. The counter limits how often the
	 * battery is read; see updateQualityDisplay.
	 */
	private int lastBatteryPerc = -1;
	private int batteryRefreshCounter = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For request 1472, any temporary code data is handed to the acquisition object and then
		// freed, whatever the result code.
		if (requestCode == 1472)
		{
			long pPunGps = data.getLongExtra("pPunGps", 0);
			long tmpCodeData = data.getLongExtra("pCodeTmpData", 0);

			if (tmpCodeData != 0)
			{
				NativeLibGmw5ucsa.AcquisPiccEx_SetTmpCodeData(acquisPiccExHandle, tmpCodeData);
				NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(tmpCodeData);
			}
			// On OK the pick is accepted with the returned GPS point. Otherwise sending resumes,
			// because onConfirmPick set m_bPaused before this request.
			if (resultCode == RESULT_OK)
			{
				int result = PointPickFlow.acceptPickPoint(this,this, selectedPointHandle, opzPicchettHandle, acquisPiccExHandle, !pickPoints, soundPlayer, pPunGps);
				handlePickResult(result);
			}
			else
			{
				resumeDataSending();
			}

		}
		else if (requestCode == 1473)
		{
			// For request 1473, the last GPS position is stored as the temporary point before
			// moving to the next target.
			long libGps = NativeLibGmw8flce.GetLibGps();
			NativeLibGmw3dtgp.LibGps_SaveTmpPunGps(libGps, NativeLibGmw3dtgp.LibGps_GetLastPun(libGps));

			advanceToNextTarget();
		}

		// super runs for every request code, after the cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEpochEndOnlyPos()
	{
		super.onEpochEndOnlyPos();
		// Position-only epochs verify the pick too, but only full epochs play the acquisition
		// sound.
		verifyPickPoint();
	}

	@Override
	public void onEpochEnd()
	{
		super.onEpochEnd();
		verifyPickPoint();
		
		playAcquisitionSound();
	}

	private void verifyPickPoint()
	{
		// The satellite data must be set before verification, so the check uses this epoch's
		// position.
		NativeLibGmw5ucsa.AcquisPiccEx_SetNewDatiSat(acquisPiccExHandle, m_hSatData);
		NativeLibGmw5ucsa.AcquisPiccEx_VerificaPtPicch(acquisPiccExHandle, opzPicchettHandle);
		onFlip();
	}

	@Override
	protected void initViews()
	{
		Intent i = getIntent();
		// counter starts from the number of points passed in "iNumPnts".
		acquisPiccExHandle = i.getExtras().getLong("pAcquisPiccEx");
		opzPicchettHandle = i.getExtras().getLong("pOpzPicchett");
		counter = i.getExtras().getInt("iNumPnts");
		
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bar is inflated into layBarInner and made visible. updateQualityDisplay does nothing
		// while the bar is hidden.
		inflater.inflate(R.layout.lgp_arbar, layBarInner);
		layBar.setVisibility(View.VISIBLE);
		
		batteryButton = (Button) findViewById(R.id.acqtopogps_btnBat);
		satButton = (Button) findViewById(R.id.acqtopogps_btnSat);
		signButton = (Button) findViewById(R.id.acqtopogps_btnSign);
		qualButton = (Button) findViewById(R.id.acqtopogps_btnQual);

		satButton.setOnClickListener(satClickListener);
		signButton.setOnClickListener(signClickListener);
		qualButton.setOnClickListener(qualClickListener);

	}

	@Override
	protected PointXyz computeTarget()
	{
		PointXyz result = new PointXyz();
		// The target coordinates come from the same acquisition handle that the pick checks use.
		result.x=  NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(acquisPiccExHandle);
		result.y= NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(acquisPiccExHandle);
		result.z= NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(acquisPiccExHandle);
		return result;  
	}

	@Override
	protected PickInfo computePickInfo()
	{
		// Returns null when no acquisition object was passed in.
		if (acquisPiccExHandle == 0)
		{
			return null;
		}
		PickInfo result = new PickInfo();
		// east and north are filled from the two reference distances. extraA is the horizontal
		// tolerance from the options, and extraB and extraC are the bubble pitch and roll
		// distances.
		result.east = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(acquisPiccExHandle);
		result.north = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(acquisPiccExHandle);		
		result.mode = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(acquisPiccExHandle);

		result.distOr = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(acquisPiccExHandle);
		result.distVr= NativeLibGmw5ucsa.AcquisPiccEx_GetDsVrPPic(acquisPiccExHandle);
		result.extraA = NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(opzPicchettHandle);
		result.extraB=  NativeLibGmw5ucsa.AcquisBase_GetBubblePitchDist(acquisPiccExHandle);
		result.extraC= NativeLibGmw5ucsa.AcquisBase_GetBubbleRollDist(acquisPiccExHandle);
		return result;
		
		
	}

	@Override
	protected void setupAr()
	{
		// Copies the handle of each selected point into an array for the sensor controller, then
		// marks the current target by its index in the options.
		int numPtSelez = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectedPointHandle);
		long[] selectedArray = new long[numPtSelez];
		for (int j = 0; j < numPtSelez; j++)
		{
			selectedArray[j] = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectedPointHandle, j);
		}
		int indexTrg = 0;
		indexTrg = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(opzPicchettHandle);
		
		sensorController.setOrigins( selectedArray);
		sensorController.setSelectedIndex( indexTrg);
	}

	
	@Override
	protected void refreshDisplay()
	{
		updateQualityDisplay(m_hSatData);
	
	}

	@Override
	protected void onConfirmPick()
	{
		// m_bPaused is set before the flow runs. resumeDataSending and selectNextPickPoint clear
		// it again.
		m_bPaused = true;
		int result = PointPickFlow.insertOrStartPoint(this,this, selectedPointHandle, opzPicchettHandle, acquisPiccExHandle, counter, !pickPoints, soundPlayer);
		handlePickResult(result);
	
	}

	

	/**
	 * Code 1 moves to the next target and code 2 resumes sending. Any other code leaves the paused
	 * state unchanged.
	 */
	private void handlePickResult(int n)
	{
		switch (n)
		{
			case 1:
				advanceToNextTarget();
				break;
			case 2:
				resumeDataSending();
				break;
			default:
				break;
		}
	}

	private void advanceToNextTarget()
	{
		// drop the target point when it lies within three times the tolerance
		if (pickPoints 
				|| (NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(acquisPiccExHandle) <= NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(opzPicchettHandle) * 3.0))
		{
			// With pickPoints the target is removed regardless of distance. For example, a
			// tolerance of 0.02 removes it within 0.06.
			NativeLibGmw4uclc.CPtSelezAr_TogliePtAt(selectedPointHandle, NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(opzPicchettHandle));
		}
		// After the next point is chosen, the targets and AR origins are rebuilt, and sending is
		// turned back on.
		if (selectNextPickPoint() == true)
		{
			refreshTargets();
			resumeDataSending();
		}
		else
		{
			resumeDataSending();
		}
	}

	/**
	 * Clears m_bPaused and turns data delivery to the client receiver back on.
	 */
	private void resumeDataSending()
	{
		m_bPaused = false;
		long ng = NativeLibGmw8flce.GetStrumentiGps();
		NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(ng, true, true);
	}

	/**
	 * Clears the pause, turns data sending back on and lets PointPickFlow choose the next target.
	 * If no selected points remain, the exit dialog is shown. It returns true in every case.
	 */
	private boolean selectNextPickPoint()
	{

		m_bPaused = false;
		long ng = NativeLibGmw8flce.GetStrumentiGps();
		NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver(ng, true, true);


		PointPickFlow.selectPickPoint(selectedPointHandle, opzPicchettHandle, acquisPiccExHandle, !pickPoints, selectedPoint);
		if (NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectedPointHandle) == 0)
		{
			showExitDialog();
		}
		return true;

	}

	private void refreshTargets()
	{
		// Updates the selection with all five flags false, then rebuilds the AR origins and
		// switches mode.
		PointPickFlow.updatePickSelection(selectedPointHandle, opzPicchettHandle, acquisPiccExHandle, this.selectedPoint, false, false, false, false, false);
		setupAr();
		toggleMode();
	}

	/**
	 * l is the satellite data shown, and the battery is read from m_hSatData.
	 */
	private void updateQualityDisplay(long l)
	{
		// quality view
		if (layBar.getVisibility() != View.VISIBLE )
		{
			return;
		}
		
		long ns = NativeLibGmw8flce.GetStrumentiGps();
		long lg = NativeLibGmw8flce.GetLibGps();

		// The no-quality icon is the default, used whenever the solution code is not recognised.
		int idDrwQualita = R.drawable.lbs_tbarqualno;

		// If either native object is missing, the bar shows zero counts, dashes and the no-quality
		// icon.
		if (ns == 0 || lg == 0)
		{
			satButton.setText("0 + 0");
			signButton.setText("0%, 0");
			qualButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lbs_tbarqualno, 0, 0);
			qualButton.setText("--- O" + "\n" + "--- V");
			return;
		}

		if (ns != 0 && NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(ns))
		{
			if (lg != 0)
			{
				// The post-decrement means the counter starts at 0, so the first call skips and
				// the second call reads. After a read the counter is 20, so the calls that see 20
				// down to 0 skip, and the 22nd call reads again. The battery comes from
				// m_hSatData, not from l.
				if (batteryRefreshCounter-- < 0)
				{
					batteryRefreshCounter = 20;
					lastBatteryPerc = NativeLibGmw3dtsa.ISatAllGpsData_GetBattRicPerc(m_hSatData);
					String tmp = String.format(Locale.US, "%d%%", lastBatteryPerc);
					batteryButton.setText(tmp);
				}

				// Solution codes 1 to 5 each select their own quality icon.
				switch (NativeLibGmw3dtsa.ISatAllGpsData_GetSoluz(l))
				{
					case 1:
						idDrwQualita = R.drawable.lbs_tbarqualstd;
						break;
					case 2:
						idDrwQualita = R.drawable.lbs_tbarqualcode;
						break;
					case 3:
						idDrwQualita = R.drawable.lbs_tbarqualfloat;
						break;
					case 4:
						idDrwQualita = R.drawable.lbs_tbarqualfixed;
						break;
					case 5:
						idDrwQualita = R.drawable.lbs_tbarqualhp;
						break;
					default:
						idDrwQualita = R.drawable.lbs_tbarqualno;
						break;
				}

				qualButton.setCompoundDrawablesWithIntrinsicBounds(0, idDrwQualita, 0, 0);

				String strSigmaE = "---";
				String strSigmaN = "---";
				// Both sigma strings stay "---" unless the coordinates are valid.
				if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(l) == true)
				{
					double dSigmaO = NativeLibGmw3dtsa.ISatAllGpsData_GetHposRms(l);
					double dSigmaV = NativeLibGmw3dtsa.ISatAllGpsData_GetVposRms(l);
					strSigmaE = MeasureActivity.formatCoord( dSigmaO, false);
					strSigmaN = MeasureActivity.formatCoord( dSigmaV, false);
				}
				String grapSigmaOV = strSigmaE + "  " + strSigmaN;
				qualButton.setText(grapSigmaOV);

				int nNuGpsUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(l);
				int nNuGloUsed = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(l);
				// For example, 8 and 5 satellites used give "8+5".
				String strNuGnssUsed = String.format(Locale.US, "%d+%d", nNuGpsUsed, nNuGloUsed);
				satButton.setText(strNuGnssUsed);

				int nTimeRs = NativeLibGmw3dtsa.ISatAllGpsData_GetTimeRS(l);
				int nQualitaRs = NativeLibGmw3dtsa.ISatAllGpsData_GetQualitaRS(l);
				// The time is clamped so that out-of-range values show as 99. For example, quality
				// 80 with time 150 gives "80%,99".
				if (nTimeRs < 0 || nTimeRs > 99)
				{
					nTimeRs = 99;
				}
				String strRs = String.format(Locale.US, "%d%%,%d", nQualitaRs, nTimeRs);
				signButton.setText(strRs);

			}
		}
	}
	
	

}
