/*
 * Single shared controller that runs a modine calculation on native handles. init allocates the
 * working point pntHandle and, by user mode, either reads the current station (mode 1) or creates
 * an acquisition object (mode 0). openParams and openGraph start the parameter and graph
 * activities, and openGraph creates the CalcModine for the chosen road. Points arrive through
 * onReceiverData (mode 1, station plus measured distance) or onAcquisPnt (mode 0), and both go
 * through onPntPicked, which writes section, position and intersection data into pntHandle. The
 * pending flag decides whether the section stays fixed or follows each point. Accepted points are
 * owned by prevPnts until clearPending; release frees everything and stops continuous mode on a
 * remote instrument.
 */
package lannebex.mercurio.libcommonbase.modine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpf;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4ucpf;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class ModineManager 
{    
	private static ModineManager instance;

	// Gestione strumentazione
	private IJClientReceiver.EpochData receiverData = null;
	private long libRoad;
	/**
	 * Parameter block created by openParams and sent to the params activity. freeParamData is the
	 * only place that deletes it, and it resets the field to 0.
	 */
	private long paramData = 0;
	/**
	 * CalcModine for the current road. It stays 0 until openGraph, and every calc method returns
	 * false while it is 0.
	 */
	private long calcHandle = 0;
	private long road = 0;
	private long instrumentTop = 0;
	private long calcDsOr;
	private long acquisPt = 0;
	private ModinePointEditor sheetLauncher;
	/**
	 * True means the section is held at a fixed progressive and each point only updates position
	 * and intersection data through applyPos. False means applyAll also recomputes the section
	 * from the point.
	 */
	private boolean pending = false;
	/**
	 * Station height and orientation read in init for user mode 1. resetState sets both back to
	 * 1.7E200.
	 */
	private double altStr  = 1.7E200;
	private double anCoAz  = 1.7E200;
	private double startProg;
	/**
	 * Modine points accepted through addPnt. The list owns them, and deleteAcquisPnts deletes each
	 * one.
	 */
	ArrayList<Long> prevPnts = new ArrayList<>();
	private boolean dirMode = true;
	private long pntHandle = 0; // pt appena calcolato

	private long opzAcquisPt = 0;
	private long currPnt = 0;

	public static ModineManager getInstance()
	{
		if(instance == null)
			instance = new ModineManager();
		return instance;
	}
	
	private ModineManager()
	{
	}

	public void init(boolean bDirMode)
	{
		// resetState replaces this handle through resetModinePnt, so the point used afterwards is
		// that replacement.
		pntHandle     = NativeLibGmw3dtpf.ModinePnt_New();
		opzAcquisPt   = NativeLibGmw3dtsa.OpzAcquisPt_New(false);
		currPnt       = NativeLibGdk3geom.Pnt3D_New();

		// resetState nulls sheetLauncher and zeroes instrumentTop, so both must be set after this
		// call.
		resetState();

		dirMode = bDirMode;

		libRoad = NativeLibGmw8flce.GetLibRoad();
		sheetLauncher = new ModinePointEditor();

		if (BaseCommActivity.getUserMode() == 1)
		{
			instrumentTop = NativeLibGmw8flce.GetStrumentiTop();

			// Get dist calc
			long libCmp = NativeLibGmw8flce.GetLibCmp();
			calcDsOr = NativeLibGmw3dtlc.LibCmp_GetCalcDsOr(libCmp);

			// Get sta
			long pSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
			// Without a current station, currPnt stays as created, anCoAz and altStr stay at
			// 1.7E200, and the sheet launcher gets no station.
			if (pSta != 0)
			{
				NativeLibGdk3geom.Pnt3D_Set(currPnt, NativeLibGmw3dtlc.Sta_GetCoordX(pSta), NativeLibGmw3dtlc.Sta_GetCoordY(pSta), NativeLibGmw3dtlc.Sta_GetCoordZ(pSta));
				anCoAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(pSta);
				altStr = NativeLibGmw3dtlc.Sta_GetAltStr(pSta);
				sheetLauncher.initStation(pSta);
			}
		}
		else if (BaseCommActivity.getUserMode() == 0)
		{
			acquisPt = NativeLibGmw5ucsa.AcquisPtEx_New();
			sheetLauncher.initAcquisition(acquisPt);
		}
	}

	public boolean openParams(Activity _activity)
	{
		// Shows an error toast and creates no parameter block when there is no road library or it
		// holds no roads.
		if (libRoad  == 0||NativeLibGmw3dtpf.LibRoad_IsEmpty(libRoad))
		{
			CustomToast.makeErrorToast(_activity, R.string.Modine_NoRoad, Toast.LENGTH_LONG).show();
			return false;
		}

		Intent modineActivity = new Intent (_activity, lannebex.mercurio.libcommonbase.modine.JDlgModineParams.class);

		paramData = NativeLibGmw3dtpf.TParamData_New();
		modineActivity.putExtra("pParamData", paramData);
		
		// The result returns through onActivityResult with request code 1753; openGraph uses 1754.
		_activity.startActivityForResult(modineActivity, 1753);
		return true;
	}
	
	public void openGraph(Activity _activity, long _paramData)
	{
		// Frees accepted points and replaces pntHandle, so the pModinePnt extra below carries the
		// fresh point.
		clearPending();

		// ferma il dist continuo
		boolean bInstrument = (instrumentTop != 0);
		boolean bSta = bInstrument;
		boolean bRemote = false;

		if (bSta)
			bRemote = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(instrumentTop);

		if (bSta && bRemote)
			NativeLibGmw6cmsa.CEStrumentiTop_SendStartDisContinuosMod(instrumentTop);

		int roadIdx = NativeLibGmw3dtpf.TParamData_GetRoadIndex(_paramData);
		// The road index comes from the chosen parameters, and the new CalcModine is bound to that
		// road.
		road = NativeLibGmw3dtpf.LibRoad_GetRoad(libRoad, roadIdx);

		// delete old CalcModine pnt if existing 
		if (calcHandle != 0)
			NativeLibGmw4ucpf.CalcModine_Delete(calcHandle);

		calcHandle = NativeLibGmw4ucpf.CalcModine_New(road);

		boolean bUpdate = false;

		// apri la finestra grafica
		Intent gActivity = new Intent (_activity, lannebex.mercurio.libcommonbase.modine.JDlgModineGraph.class);
		gActivity.putExtra("pParamData", _paramData);
		gActivity.putExtra("pModinePnt", pntHandle);
		gActivity.putExtra("bSta", bInstrument);
		gActivity.putExtra("bRemote", bRemote);
		gActivity.putExtra("bDirMode", dirMode);
		gActivity.putExtra("pAcquisPnt", acquisPt);

		// calcola la sezione di partenza
		if (NativeLibGmw3dtpf.TParamData_GetMode(_paramData) == 0
				|| NativeLibGmw3dtpf.TParamData_GetMode(_paramData) == 1) // continuo oppure discontinuo
		{
			// This local hides the startProg field, which keeps its previous value.
			double startProg = NativeLibGmw3dtpf.TParamData_GetStartProg(_paramData);
			applySection(startProg);
			// In modes 0 and 1 the section is fixed at the start progressive before any point
			// arrives. Other modes leave pending false, so the section follows each point.
			pending = true;
			bUpdate = true;
		}

		gActivity.putExtra("bUpdate", bUpdate);
		_activity.startActivityForResult(gActivity, 1754);
	}
	
	public void freeParamData()
	{
		clearPending();

		if (paramData != 0)
			NativeLibGmw3dtpf.TParamData_Delete(paramData);
		

		paramData = 0;
	}

	public void release()
	{
		// Copied first because resetState sets instrumentTop to 0, and the stop command below
		// still needs the instrument.
		long top = instrumentTop;

		resetState();

		// By now clearPending inside resetState has already replaced pntHandle, and this deletes
		// that replacement.
		NativeLibGmw3dtpf.ModinePnt_Delete(pntHandle);
		NativeLibGmw3dtsa.OpzAcquisPt_Delete(opzAcquisPt);
		NativeLibGdk3geom.Pnt3D_Delete(currPnt);
		currPnt = 0;

		opzAcquisPt = 0;
		pntHandle = 0;

		// ferma il dist continuo
		boolean bInstrument = (top != 0);
		boolean bRemote = false;
		
		if (bInstrument)
			bRemote = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(top);

		if (bInstrument && bRemote)
			NativeLibGmw6cmsa.CEStrumentiTop_SendStopContinuosMode(top);
	}

	/**
	 * Builds a temporary section for prog on the given side and copies it into pntHandle only if
	 * calcSection succeeds. The temporary is deleted on both paths. Section updates pass true to
	 * postUpdateViews, and point updates pass false.
	 */
	private boolean applySectionAt(double prog, boolean right)
	{
		long pSection = NativeLibGmw3dtpf.TSectionData_New();
		boolean res = calcSection(prog, right, pSection);//il lato a sx o dx

		if (res)
		{
			NativeLibGmw3dtpf.ModinePnt_SetSectionData(pntHandle, pSection);
			JDlgModineGraph.postUpdateViews(true);
		}
		
		NativeLibGmw3dtpf.TSectionData_Delete(pSection);
		return res;
	}
	private boolean applySection(double prog)
	{
		return applySectionAt(prog, false);
	}
	/**
	 * Stores position and intersection data only when both succeed, so pntHandle never gets one
	 * without the other. The section already in pntHandle is kept.
	 */
	private boolean applyPos(long pPnt)
	{
		long pPosData = NativeLibGmw3dtpf.TPosData_New();
		boolean res = calcPosData(pPnt, pPosData);

		if (res)
		{
			long pIntersData = NativeLibGmw3dtpf.TIntersData_New();

			res = calcIntersData(pPnt, pIntersData);

			if (res)
			{
				NativeLibGmw3dtpf.ModinePnt_SetPosData(pntHandle, pPosData);
				NativeLibGmw3dtpf.ModinePnt_SetIntersData(pntHandle, pIntersData);
				JDlgModineGraph.postUpdateViews(false);
			}

			 NativeLibGmw3dtpf.TIntersData_Delete(pIntersData);
		}

		 NativeLibGmw3dtpf.TPosData_Delete(pPosData);
		return res;
	}

	/**
	 * The three results are stored together or not at all. Each temporary is deleted in reverse
	 * order of creation, whichever step fails.
	 */
	private boolean applyAll(long pPnt)
	{
		// Section
		long pSection = NativeLibGmw3dtpf.TSectionData_New();
		boolean res = calcSectionFromPnt(pPnt, pSection);

		if (res)
		{
			long pPosData = NativeLibGmw3dtpf.TPosData_New();
			res = calcPosData(pPnt, pPosData);

			if (res)
			{
				long pIntersData = NativeLibGmw3dtpf.TIntersData_New();
				res = calcIntersData(pPnt, pIntersData);

				if (res)
				{
					NativeLibGmw3dtpf.ModinePnt_SetSectionData(pntHandle, pSection);
					NativeLibGmw3dtpf.ModinePnt_SetPosData(pntHandle, pPosData);
					NativeLibGmw3dtpf.ModinePnt_SetIntersData(pntHandle, pIntersData);
					JDlgModineGraph.postUpdateViews(false);
				}

				 NativeLibGmw3dtpf.TIntersData_Delete(pIntersData);
			}

			 NativeLibGmw3dtpf.TPosData_Delete(pPosData);
		}

		 NativeLibGmw3dtpf.TSectionData_Delete(pSection);
		return res;
	}


	/**
	 * The middle section must be computed on calcHandle before its points and name can be
	 * retrieved. The stored progressive is the requested prog, whereas calcSectionFromPnt reads it
	 * back from calcHandle.
	 */
	private boolean calcSection(double prog, boolean right, long pSectionData)
	{
		if (calcHandle == 0)
			return false;

		if (!NativeLibGmw4ucpf.CalcModine_CalcMiddleSection(calcHandle, prog, right))
			return false;

		if (!NativeLibGmw4ucpf.CalcModine_RetrieveSectionPnts(calcHandle, pSectionData))
			return false;

		NativeLibGmw3dtpf.TSectionData_SetProg(pSectionData, prog);

		String sectionName = NativeLibGmw4ucpf.CalcModine_RetrieveSectionName(calcHandle);
		NativeLibGmw3dtpf.TSectionData_SetSectionName(pSectionData, sectionName);

		return true;
	}

	private boolean calcSectionFromPnt(long pPos, long pSectionData)
	{
		// Rejects the point when isAboveLimit is true for its X coordinate; Y and Z are not
		// checked.
		if (calcHandle == 0 || NativeLibMercurio.isAboveLimit(NativeLibGdk3geom.Pnt3D_GetX(pPos)))
			return false;

		if (!NativeLibGmw4ucpf.CalcModine_CalcMiddleSection_FromPnt(calcHandle, pPos))
			return false;

		if (!NativeLibGmw4ucpf.CalcModine_RetrieveSectionPnts(calcHandle, pSectionData))
			return false;

		double prog = NativeLibGmw4ucpf.CalcModine_GetProg(calcHandle);
		NativeLibGmw3dtpf.TSectionData_SetProg(pSectionData, prog);

		String sectionName = NativeLibGmw4ucpf.CalcModine_RetrieveSectionName(calcHandle);
		NativeLibGmw3dtpf.TSectionData_SetSectionName(pSectionData, sectionName);

		return true;
	}

	private boolean calcPosData(long pPos, long pPosData)
	{
		if (calcHandle == 0 || NativeLibMercurio.isAboveLimit(NativeLibGdk3geom.Pnt3D_GetX(pPos)))
			return false;

		// Diff progressive
		double diffProg = NativeLibGmw4ucpf.CalcModine_CalcProgDiff(calcHandle, pPos);
		NativeLibGmw3dtpf.TPosData_SetDiffProg(pPosData, diffProg);

		// Positions
		long pSectionPos = NativeLibGmw4ucpf.CalcModine_ConvertPnt(calcHandle, pPos);
		NativeLibGmw3dtpf.TPosData_SetSectionPos(pPosData, pSectionPos); // is a struct
		NativeLibGmw3dtpf.TPosData_SetGlobalPos(pPosData, pPos);

		 return true;
	}

	/**
	 * Each step stops the method on failure: read slope values, compute the slope intersection
	 * with the point, then write the intersection point and edge values. A failure can leave
	 * pIntersData partly filled, and its callers then discard it.
	 */
	private boolean calcIntersData(long 	pPos, long pIntersData)
	{
		if (calcHandle == 0 || NativeLibMercurio.isAboveLimit(NativeLibGdk3geom.Pnt3D_GetX(pPos)))
			return false;

		// Scarp Points
		if (!NativeLibGmw4ucpf.CalcModine_RetrieveSterRipValues(calcHandle, pIntersData))
			return false;

		if (!NativeLibGmw4ucpf.CalcModine_CalcScarpInters(calcHandle, pPos))
			return false;


		if (!NativeLibGmw4ucpf.CalcModine_RetrieveIntersPnt(calcHandle, pIntersData))
			return false;
		if (!NativeLibGmw4ucpf.CalcModine_CalcEdgeValues(calcHandle, pPos, pIntersData))
			return false;

		return true;
	}

	private void onPntPicked(long pPos)
	{
		// With no CalcModine, picked points are ignored and pntHandle is left unchanged.
		if (calcHandle == 0)
			return;

		// Update Side
		int side = NativeLibGmw4ucpf.CalcModine_GetSide(calcHandle);
		if (side != 0)
		{
			int calcSide = NativeLibGmw4ucpf.CalcModine_CalcSide(calcHandle, pPos);

			// Rebuilds the section at the same progressive when the stored side and this point's
			// side are both non-zero and differ. For example, side 1 and calcSide 2 call
			// applySectionAt(prog, true), while any other non-zero calcSide passes false.
			if (calcSide != 0 && side != calcSide)
			{
				// Relocate section
				double prog = NativeLibGmw4ucpf.CalcModine_GetProg(calcHandle);
				applySectionAt(prog, calcSide == 2);
			}
		}

		// update point
		if (pending)
		{
			applyPos(pPos);
		}
		else
		{
			applyAll(pPos);
		}
	}

	// Questò recupera letture dal ricevitore
	private long computeCurrentPnt()
	{
		// Returns a new Pnt3D that the caller must delete. All three coordinates stay 1.7E200 when
		// there is no station point or distance calculator, or when isAboveLimit is true for any
		// receiver or station value. receiverData must be set first, as onReceiverData does.
		long result = NativeLibGdk3geom.Pnt3D_New();
		NativeLibGdk3geom.Pnt3D_Set(result, 1.7E200, 1.7E200, 1.7E200);

		if (currPnt == 0)
			return result;

		double x0 = NativeLibGdk3geom.Pnt3D_GetX(currPnt);
		double y0 = NativeLibGdk3geom.Pnt3D_GetY(currPnt);
		double z0 = NativeLibGdk3geom.Pnt3D_GetZ(currPnt);

		if (calcDsOr == 0)
			return result;

		if(NativeLibMercurio.isAboveLimit(receiverData.altitude) || 
		   NativeLibMercurio.isAboveLimit(receiverData.longitude) || 
		   NativeLibMercurio.isAboveLimit(receiverData.latitude) ||
		   NativeLibMercurio.isAboveLimit(x0) || 
		   NativeLibMercurio.isAboveLimit(y0) || 
		   NativeLibMercurio.isAboveLimit(z0)
			)
			return result;

		double currAsta = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
		int type = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismType();
		double offset = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismOffset();
		double aperture = NativeLibGmw6cmsa.PrismArchive_GetCurrPrismAperture();

		// Calcola distanza planimetrica
		double dhp = NativeLibGmw3dtlc.CalcDsOr_CalcDistOr(calcDsOr, receiverData.latitude, receiverData.longitude);

		// gon -> rad
		double angle = NativeLibGdk0lang.LimiteAng0_400(receiverData.altitude + anCoAz) * 0.01570796327;
		
		// The angle is receiverData.altitude plus anCoAz, normalised to 0–400 gon, times π/200.
		// For example, 100 gon gives about 1.5708 rad, so dx = dhp and dy ≈ 0: the offset is
		// measured from the Y axis toward X.
		double dx = dhp * Math.sin(angle);
		double dy = dhp * Math.cos(angle);
		double dz = NativeLibGmw3dtlc.CalcDsOr_CalcDisliv(calcDsOr, receiverData.latitude, receiverData.longitude, altStr, currAsta);
		
		NativeLibGdk3geom.Pnt3D_Set(result, x0 + dx, y0 + dy, z0 + dz);
		// The raw readings and prism settings also go to the sheet launcher for later use in the
		// point editor.
		sheetLauncher.setDtIntAngles(receiverData.latitude, receiverData.longitude, receiverData.altitude);
		sheetLauncher.setPrismParams(currAsta, type, offset, aperture);

		return result;
	}
	
	private void popLastPnt() 
	{
		long pPnt = NativeLibGdk3geom.Pnt3D_New();

		// On success, pending is cleared before onPntPicked so that the last point is recomputed
		// in full with applyAll. The temporary point is deleted either way.
		if (NativeLibGmw4ucpf.CalcModine_PopLastPnt(calcHandle, pPnt))
		{
			pending = false;
			onPntPicked(pPnt);
		}

		NativeLibGdk3geom.Pnt3D_Delete(pPnt);
	}

	private long[] toLongArray(ArrayList<Long> aLong)
	{
		int size = aLong.size();
		long[] res = new long[size];

		for (int i = 0; i < size; i++)
			res[i] = aLong.get(i);

		return res;
	}

	private void openInfoSheet(Context context, long pAcquisPts)
	{
		Intent infoSheetActivity = new Intent(context, JDlgModineInfo_Sheet.class);

		// Intent extras carry the handles as a primitive long[]. pCurrPnts is pntHandle from
		// showInfo, or 0 from addPnt.
		infoSheetActivity.putExtra("vPrevPnts", toLongArray(prevPnts));
		infoSheetActivity.putExtra("pCurrPnts", pAcquisPts);

		context.startActivity(infoSheetActivity);
	}

	/**
	 * Frees the acquisition object and the CalcModine, clears the station values and ends with
	 * clearPending, which also replaces pntHandle.
	 */
	private void resetState() 
	{
		instrumentTop = 0;
		if (acquisPt != 0)
		{
			NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPt);
			acquisPt = 0;
		}

		sheetLauncher = null;

		if (calcHandle != 0)
		{
			NativeLibGmw4ucpf.CalcModine_Delete(calcHandle);
			calcHandle = 0;
		}

		calcDsOr = 0;
		altStr  = 1.7E200;
		anCoAz  = 1.7E200;

		clearPending();
	}

	private void clearPending() 
	{
		deleteAcquisPnts();
		resetModinePnt();
		pending = false;
	}

	private void deleteAcquisPnts() 
	{
		int size = prevPnts.size();
		for (int i = 0; i < size; i++)
			NativeLibGmw3dtpf.ModinePnt_Delete(prevPnts.get(i));

		// Handles already passed in vPrevPnts no longer refer to live points after this.
		prevPnts.clear();
	}

	private void resetModinePnt()
	{
		NativeLibGmw3dtpf.ModinePnt_Delete(pntHandle);
		// Deleting and recreating the point leaves an empty one, and any copy of the old handle is
		// then stale.
		pntHandle = NativeLibGmw3dtpf.ModinePnt_New();
	}

	public void finishEditing()
	{
		// If points are pending, the last point is recomputed in full through popLastPnt. Either
		// way pending ends true, so following points keep the section fixed.
		if (pending)
			popLastPnt();

		pending = true;
	}

	public void startNewModine(Context context, double _startProg)
	{
		// Kept in the field because the dialog callbacks run createModine later and read the value
		// there.
		startProg = _startProg;

		// With no accepted points the new modine starts at once. Otherwise a dialog asks: Yes
		// discards prevPnts through createModine(true), and No keeps them through
		// createModine(false).
		if (prevPnts.isEmpty())
		{
			createModine(true);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.TitWarning);
			builder.setMessage(R.string.modine_contr_newmod);
			builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					createModine(true);
				}
			});

			builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					createModine(false);
				}
			});

			builder.show();
		}
	}

	private void createModine(boolean newPend)
	{
		if (newPend)
			deleteAcquisPnts();

		// A valid start progressive fixes the section there. Otherwise, when discarding while
		// pending, the section goes back to following the last point, and pending is cleared even
		// if popLastPnt found no point.
		if (NativeLibMercurio.isWithinLimit(startProg))
		{
			pending = true;
			applySection(startProg);
		}
		else if (newPend && pending)
		{
			popLastPnt();
			pending = false;
		}
	}

	public void onAcquisPnt(long aquisPnt)
	{
		if (BaseCommActivity.getUserMode() != 0)
			return;

		// The satellite data is loaded into acquisPt and checked. The point keeps 1.7E200
		// coordinates unless the RTK accuracy check passes.
		NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(acquisPt, aquisPnt);
		NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(acquisPt, opzAcquisPt, 0, false);
		long pPnt = NativeLibGdk3geom.Pnt3D_New();
		NativeLibGdk3geom.Pnt3D_Set(pPnt, 1.7E200, 1.7E200, 1.7E200);
		if(NativeLibGmw5ucsa.AcquisBase_IsLimitRtkAccOk(acquisPt))
			NativeLibGdk3geom.Pnt3D_Set(pPnt, NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(acquisPt), NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(acquisPt), NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(acquisPt));

		onPntPicked(pPnt);
		NativeLibGdk3geom.Pnt3D_Delete(pPnt);
	}

	public void onReceiverData(IJClientReceiver.EpochData data) 
	{
		if (BaseCommActivity.getUserMode() != 1)
			return;

		receiverData = data;
		
	    // The computed point is owned here and deleted after onPntPicked.
	    long pntCurrent = computeCurrentPnt();
		onPntPicked(pntCurrent);
		NativeLibGdk3geom.Pnt3D_Delete(pntCurrent);
	}

	public void sendGetDist()
	{
		// Reads the instrument from the library each time rather than using instrumentTop, so it
		// does not depend on init having run.
		long top = NativeLibGmw8flce.GetStrumentiTop();
		NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(top);
	}

	public void showInfo(Context context)
	{
		openInfoSheet(context, pntHandle);
	}

	public void showInfoSheet(Activity activity)
	{
		 // A new modine point built from pntHandle goes to the editor and is not deleted here.
		 long pPnt = NativeLibGmw3dtpf.ModinePnt_New_FromPnt(pntHandle);
		 sheetLauncher.openPointEditor(activity, pPnt);
	}

	public void addPnt(Context context, boolean accept, long pAcquisPts)
	{
		// On accept, prevPnts takes ownership and the info sheet opens with current point 0. On
		// reject, the point is deleted at once.
		if (accept)
		{
			prevPnts.add(pAcquisPts);
			openInfoSheet(context, 0);
		}
        else 
        {
        	NativeLibGmw3dtpf.ModinePnt_Delete(pAcquisPts);
        }
	}

	public void sendToSheet(Context context, String code, String cat) 
	{
		// This and the next two methods delegate to sheetLauncher, which exists only between init
		// and resetState; before init or after release it is null.
		sheetLauncher.confirmPoint(context, code, cat);
	}

	public void sendToSheetFrom(Activity activity, String code, String cat)
	{
		sheetLauncher.requestCodeSelection(activity, code, cat);
	}

	public void relayToSheet(Context context, String ptlCode, String cat) 
	{
		sheetLauncher.savePoint(context, ptlCode, cat);
	}

}//end of class
