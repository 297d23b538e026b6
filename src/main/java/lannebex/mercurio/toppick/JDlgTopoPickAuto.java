/*
 * Guides the user from the latest instrument measurement to each selected point in turn, and
 * records each point once it is confirmed. Handles and options arrive in the launching intent.
 * calcPtPiccHandle receives each measured position from onEpochProcessed and feeds computeTarget
 * and computePickInfo, which compare it with the selection entry at currentEgnIndex. Confirming
 * runs the pick flow, and a flow result of 1 calls removePickedPoint, which moves to the next
 * entry or shows the exit dialog once the selection is empty. The command button triggers the
 * instrument's third function; continuous mode is paused while the search dialog is open and
 * restarted when it returns.
 */
package lannebex.mercurio.toppick;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.libcommonbase.AbstractPickAutoActivity;
import lannebex.mercurio.libcommonbase.JPickConfirmManager;
import lannebex.mercurio.libcommonbase.PointPickFlow;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgCommandSearch;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Automatic pick of the selected points measured with the total station.
 */
public class JDlgTopoPickAuto extends AbstractPickAutoActivity {
    /**
     * Native station handle read from the pSta extra and passed unchanged to every pick flow call.
     */
    private long staHandle;
    /**
     * Native calculator handle from the pCalcPtPicc extra; setMeasuredPoint writes into it, and
     * the target, the offsets and the horizontal difference are read back from it.
     */
    private long calcPtPiccHandle = 0;
    /**
     * Position in the selection of the point being picked; it is set to -1 once the selection
     * empties, which makes computePickInfo and prepareCurrentPoint return early.
     */
    private int currentEgnIndex = 0;
    private PickOptions pickOptions;
    private Button batteryButton;
    private ImageButton commandButton;

    /**
     * Routes taps on the command button, wired in initViews, to runThirdFunction.
     */
    View.OnClickListener commandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runThirdFunction();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive from the measured-point dialog (1472), a second save dialog (1473) and
        // the search dialog opened by runThirdFunction (4325).
        if (requestCode == JPickConfirmManager.ACTIVITY_REQ_PICKPOINT) {
            long pPunTop = data.getLongExtra("pPunTop", 0);
            long pCodeTmpData = data.getLongExtra("pCodeTmpData", 0);

            // A cancelled dialog clears the GIS table of the returned point and deletes the point,
            // then returns before super.onActivityResult is reached.
            if (resultCode == RESULT_CANCELED) {
                NativeLibGmw2dtgn.FChangeGisTable(pPunTop, "");
                NativeLibGmw2dtgn.Egn_Delete(pPunTop);
                return;
            } else if(resultCode == RESULT_OK) {
                // Only a flow result of 1 moves on to the next point; see onPickFlowResult.
                onPickFlowResult(PointPickFlow.copyTopPickPoint(this, this, pickOptions, selectedPointHandle, currentEgnIndex, staHandle, soundPlayer, pPunTop, pCodeTmpData));
            }

            // Zero means no code data came back; otherwise the native vector is freed here, after
            // the pick flow has used it.
            if (pCodeTmpData != 0) {
                NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(pCodeTmpData);
            }
        } else if (requestCode == JPickConfirmManager.ACTIVITY_REQ_EXTRANOTES) {
            // Extra notes result: flags the library as modified, saves the returned point to it,
            // then advances exactly as a successful pick does.
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            long pResPntEgn = data.getLongExtra("resPntEgn", 0);
            NativeLibGmw3dtlc.LibCmp_SetModifiedFlag(pLibCmp, true);
            NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(pLibCmp, pResPntEgn);
            removePickedPoint();
        } else if (requestCode == 4325) {
            // Reverses what runThirdFunction did before opening the search dialog: resets the
            // instrument's previous distance and vertical angle, restarts continuous output and
            // turns the continuous option back on.
            NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(NativeLibGmw8flce.GetStrumentiTop());
            startContinuousMode();
            setContinuousMode(true);
        }

        // Reached on every path except the cancelled pick, which returns above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initViews() {
        // Precondition: the launching intent must carry extras, since getExtras() is dereferenced
        // directly to read the four values.
        Intent intent = getIntent();
        calcPtPiccHandle = intent.getExtras().getLong("pCalcPtPicc");
        currentEgnIndex = intent.getExtras().getInt("iCurrEgn");
        pickOptions = intent.getParcelableExtra("pOption");
        staHandle = intent.getExtras().getLong("pSta");

        // Inflates the instrument bar into layBarInner; batteryButton and commandButton are looked
        // up here, before updateStatusView uses them.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.ltp_arbar, layBarInner);
        layBar.setVisibility(View.VISIBLE);
        batteryButton = (Button) findViewById(R.id.arbar_btnBat);
        commandButton = (ImageButton) findViewById(R.id.arbar_btnCommand);
        commandButton.setOnClickListener(commandClickListener);
    }

    @Override
    protected PointXyz computeTarget() {
        // Returns the last measured position, or null when any coordinate carries the over-limit
        // marker, as after onMeasureReset stores 1.7E200 in all three.
        PointXyz pt = new PointXyz();
        pt.x = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(calcPtPiccHandle);
        pt.y = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(calcPtPiccHandle);
        pt.z = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(calcPtPiccHandle);
        if (NativeLibMercurio.isAboveLimit(pt.x) || NativeLibMercurio.isAboveLimit(pt.y) || NativeLibMercurio.isAboveLimit(pt.z)) {
            return null;
        }

        return pt;
    }

    @Override
    protected PickInfo computePickInfo() {
        // Returns null when no point is current, including the -1 set after the selection empties
        // and any index past the end.
        if (currentEgnIndex < 0 || currentEgnIndex >= NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectedPointHandle)) {
            return null;
        }
        long selectedEgnHandle = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectedPointHandle, currentEgnIndex);

        double postMaxX = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(calcPtPiccHandle);
        double postMaxY = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(calcPtPiccHandle);
        double postMaxZ = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(calcPtPiccHandle);

        double x = NativeLibGmw2dtgn.Egn_GetCoordX(selectedEgnHandle);
        double y = NativeLibGmw2dtgn.Egn_GetCoordY(selectedEgnHandle);
        double z = NativeLibGmw2dtgn.Egn_GetCoordZ(selectedEgnHandle);

        // 1.7E200 marks an invalid value
        double deltaY = (NativeLibMercurio.isAboveLimit(y) || NativeLibMercurio.isAboveLimit(postMaxY)) ? 1.7E200 : (y - postMaxY);
        double deltaX = (NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(postMaxX)) ? 1.7E200 : (x - postMaxX);
        // Worked example: deltaY 0.03 and deltaX 0.04 give a horizontal distance of 0.05. If
        // either component is invalid, the marker is kept, so absDistH stays huge and the mode
        // falls to 0.
        double distH = (NativeLibMercurio.isAboveLimit(deltaY) || NativeLibMercurio.isAboveLimit(deltaX)) ? 1.7E200 : Math.hypot(deltaY, deltaX);
        double absDistH = Math.abs(distH);
        double tollDistH = Math.abs(pickOptions.tollDist);

        int codeImg;
        // Mode 2 inside the tolerance, 1 within ten times it, else 0; with tollDist 0.02, a
        // distance of 0.05 is under 0.2 and gives 1.
        if(absDistH < tollDistH) {
            codeImg = 2;
        } else if(absDistH < (tollDistH * 10)) {
            codeImg = 1;
        } else {
            codeImg = 0;
        }

        PickInfo pi = new PickInfo();
        // Offsets are the selected point minus the measured position, so a positive value means
        // the selected point has the larger coordinate.
        pi.north = deltaY;
        pi.east = deltaX;
        pi.mode = codeImg;
        pi.distOr = distH;
        pi.distVr = (NativeLibMercurio.isAboveLimit(z) || NativeLibMercurio.isAboveLimit(postMaxZ)) ? 1.7E200 : (z - postMaxZ);
        // extraA carries the signed tolerance, while extraB and extraC are always marked invalid.
        pi.extraA = pickOptions.tollDist;
        pi.extraB = 1.7E200;
        pi.extraC = 1.7E200;
        return pi;
    }

    @Override
    protected void setupAr() {
        // Hands every current selection handle to the sensor controller, then the index to
        // highlight; it is rerun after each removal, so the controller's list matches the shrunk
        // selection.
        int nuPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectedPointHandle);
        long[] egnSelArray = new long[nuPtSel];
        for(int i = 0; i < nuPtSel; ++i) {
            egnSelArray[i] = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selectedPointHandle, i);
        }

        sensorController.setOrigins(egnSelArray);
        sensorController.setSelectedIndex(currentEgnIndex);
    }

    @Override
    protected void refreshDisplay() {
        updateStatusView();
    }

    @Override
    protected void onConfirmPick() {
        // Creates the picked point from the current measurement and counter; the flow's result
        // decides whether the selection advances.
        onPickFlowResult(PointPickFlow.createTopPickPoint(this, this, pickOptions, selectedPointHandle, calcPtPiccHandle, currentEgnIndex, staHandle, counter, soundPlayer));
    }

    /**
     * Only result 1 advances; any other value leaves the selection and index untouched, so the
     * same point can be retried.
     */
    private void onPickFlowResult(int result) {
        switch (result) {
            case 1:
                removePickedPoint();
                break;

            default:
                return;
        }
    }

    private void removePickedPoint() {
        boolean b;
        // The point is dropped from the selection only in pickPoints mode or when the native
        // horizontal difference is within three tolerances, e.g. 0.06 for tollDist 0.02; otherwise
        // the same point is prepared again.
        double postMaxDistH = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(calcPtPiccHandle);
        b = Math.abs(postMaxDistH) <= pickOptions.tollDist * 3;

        if (pickPoints || b) {
            // Marks the entry as picked before removing it, both at the same index.
            NativeLibGmw4uclc.CPtSelezAr_SetPtPiccAtSelez(selectedPointHandle, currentEgnIndex);
            NativeLibGmw4uclc.CPtSelezAr_TogliePtAt(selectedPointHandle, currentEgnIndex);
        }

        int nuPtSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selectedPointHandle);

        // Empty selection: -1 makes later prepareCurrentPoint and computePickInfo calls return
        // early while the exit dialog shows.
        if (nuPtSel == 0) {
            currentEgnIndex = -1;
            showExitDialog();
        } else {
            // Removal shifts the next point into the same index, so the index is clamped only when
            // the last entry went; e.g. removing index 2 of 3 leaves 2 points and index 1.
            if (currentEgnIndex > (nuPtSel - 1)) {
                currentEgnIndex = nuPtSel - 1;
            }
            prepareCurrentPoint();
        }
    }

    private void prepareCurrentPoint() {
        if(currentEgnIndex < 0) {
            return;
        }

        // Recomputes the reference for the current point, passing !pickPoints, then refreshes the
        // sensor origins and redraws with onFlip.
        PointPickFlow.calcPickReference(pickOptions, selectedPointHandle, calcPtPiccHandle, selectedPoint,
                currentEgnIndex, staHandle, !pickPoints, false, false, false, false);
        setupAr();
        onFlip();
    }

    @Override
    public void onEpochProcessed() {
        super.onEpochProcessed();

        long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
        // measType stays 0 unless a measurement arrived with flags 0.
        int measType = 0;
        // Flags 0 carries a measurement, whose status becomes measType; flags 2, 6, 7 or 8 clear
        // the stored position instead.
        if (m_oEpochData.flags == 0) {
            measType = m_oEpochData.status;
            feedMeasuredPoint();
        } else if(m_oEpochData.flags == 2
                || m_oEpochData.flags == 6
                || m_oEpochData.flags == 8
                || m_oEpochData.flags == 7) {
            onMeasureReset();
        }

        // The instrument status check is skipped for flags 9 and 10.
        if(m_oEpochData.flags != 9
                && m_oEpochData.flags != 10) {
            NativeLibGmw6cmsa.CEStrumentiTop_DoCheckStatusAfterMeas(pStrumentiTop, measType);
        }
    }

    public void feedMeasuredPoint() {
        // Only status 1 or 2 updates the position. Altitude, longitude and latitude go in as x, y,
        // z, and setMeasuredPoint passes them on as z, y, x, so the native call receives latitude,
        // longitude, altitude.
        if(m_oEpochData.status == 1 || m_oEpochData.status == 2) {
            setMeasuredPoint(m_oEpochData.altitude, m_oEpochData.longitude, m_oEpochData.latitude, m_oEpochData.timestamp);
            onFlip();
        }
    }

    @Override
    public void onMeasureReset() {
        // Stores the 1.7E200 marker in all three coordinates with time 0, so computeTarget returns
        // null and every offset in computePickInfo is marked invalid until the next measurement.
        super.onMeasureReset();
        setMeasuredPoint(1.7E200, 1.7E200, 1.7E200, 0);
        onFlip();
    }

    private void setMeasuredPoint(double x, double y, double z, long timeSpan) {
        // Reads the current prism height plus offset on each call and passes it with the position;
        // the line calculator in selectedPoint is also updated, but only when pickPoints is off.
        double dPrismAndOfs =  NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
        NativeLibGmw4uclc.CalcPtPicc_SetValMisPtMisurato(calcPtPiccHandle, dPrismAndOfs, z, y, x, timeSpan);
        if(!pickPoints) {
            NativeLibGmw4uclc.CalcLinePiccBase_SetValMisPtMisurato(selectedPoint, dPrismAndOfs, z, y, x, timeSpan);
        }
    }

    private void runThirdFunction() {
        // Bails out when there is no instrument, the protocol is invalid, no third function is
        // configured (id 0), or the validity check returns 2, which also shows an error toast.
        long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
        if (pStrumentiTop == 0 || !NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pStrumentiTop)) {
            return;
        }

        int idThirdFun = NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(pStrumentiTop);
        if (idThirdFun == 0) {
            return;
        }

        int checkResult = NativeLibGmw6cmsa.CEStrumentiTop_CheckVldt3rdFunction(pStrumentiTop);
        if (checkResult == 2) {
            CustomToast.makeErrorToast(this, R.string.ToastMsgNo2ndNoPrisma, Toast.LENGTH_LONG).show();
            return;
        }

        boolean search = NativeLibGmw6cmsa.CEStrumentiTop_HasWindowsForSearchAndCo(pStrumentiTop);
        // Instruments with a search window get the dialog under request 4325 after continuous mode
        // is switched off, and its result restarts continuous mode in onActivityResult. Both
        // angles use the invalid marker.
        if (search) {
            setContinuousMode(false);
            stopContinuousMode();

            Intent searchIntent = new Intent(this, JDlgCommandSearch.class);
            searchIntent.putExtra("iTypeCmd", JDlgCommandSearch.CommandType.eSearch.code);
            searchIntent.putExtra("dAngOriz", 1.7E200);
            searchIntent.putExtra("dAngVert", 1.7E200);
            this.startActivityForResult(searchIntent, 4325);
        } else {
            // Without a search window, the function runs at once with both angles marked invalid,
            // then the previous distance and vertical angle are reset.
            NativeLibGmw6cmsa.CEStrumentiTop_Do3rdFunction_Values(pStrumentiTop, 1.7E200, 1.7E200);
            NativeLibGmw6cmsa.CEStrumentiTop_DoResetDistAndVAngPrec(pStrumentiTop);
        }
    }

    /**
     * Sets only the instrument's continuous option; starting or stopping output is done by the two
     * methods below.
     */
    private void setContinuousMode(boolean continuous) {
        long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
        NativeLibGmw6cmsa.CEStrumentiTop_SetOptionContinuousMode(pStrumentiTop, continuous);
    }

    private void stopContinuousMode() {
        // Stops continuous output before the search dialog opens.
        long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
        NativeLibGmw6cmsa.CEStrumentiTop_IsInContinuosMode(pStrumentiTop);
        NativeLibGmw6cmsa.CEStrumentiTop_DoStopContinuousMode(pStrumentiTop);
    }

    private void startContinuousMode() {
        long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
        // With angle-only output, it first tries switching with false and starts continuous mode
        // only if that returns false; with angle-and-distance output it starts directly; otherwise
        // nothing happens.
        if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAng(pStrumentiTop)) {
            boolean fastModeOn = NativeLibGmw6cmsa.CEStrumentiTop_DoSwitchContinuousModeTo(pStrumentiTop, false);
            if (!fastModeOn) {
                NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousMode(pStrumentiTop);
            }
        } else if (NativeLibGmw6cmsa.CEStrumentiTop_CanOutContinuousAngAndDs(pStrumentiTop)) {
            NativeLibGmw6cmsa.CEStrumentiTop_DoStartContinuousMode(pStrumentiTop);
        }
    }

    private void updateStatusView() {
        long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
        long pLibCmp = NativeLibGmw8flce.GetLibCmp();
        // Without an instrument or library, the battery shows its placeholder text and the command
        // icon is left as it was.
        if (pStrumentiTop == 0 || pLibCmp == 0) {
            batteryButton.setText(R.string.gpsdata_battery);
            return;
        }
        int batLevel = NativeLibGmw6cmsa.CEStrumentiTop_GetBattery(pStrumentiTop);
        if (NativeLibGmw6cmsa.CEStrumentiTop_IsBatteryLevelAvailable(pStrumentiTop)) {
            // A level of 87 shows as "87%"; Locale.US keeps the digits ASCII.
            String batteryText = String.format(Locale.US, "%d%%", batLevel);
            batteryButton.setText(batteryText);
        } else {
            batteryButton.setText(R.string.gpsdata_battery);
        }

        if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(pStrumentiTop)) {
            int stat = NativeLibGmw6cmsa.CEStrumentiTop_GetStatusInfo(pStrumentiTop);
            // With no third function configured, the icon is cleared; otherwise the instrument
            // status picks the icon.
            if (NativeLibGmw6cmsa.CEStrumentiTop_Get3rdFunction(pStrumentiTop) == 0) {
                commandButton.setImageDrawable(null);
            } else {
                // Unlisted statuses such as 5 fall through default into case 0; the status numbers
                // do not match the drawable suffixes, e.g. status 1 shows stat5.
                switch (stat) {
                    default:
                    case 0:
                        commandButton.setImageResource(R.drawable.lbs_topo3rdcmdstat0);
                        break;
                    case 1:
                        commandButton.setImageResource(R.drawable.lbs_topo3rdcmdstat5);
                        break;
                    case 2:
                        commandButton.setImageResource(R.drawable.lbs_topo3rdcmdstat1);
                        break;
                    case 3:
                        commandButton.setImageResource(R.drawable.lbs_topo3rdcmdstat2);
                        break;
                    case 4:
                        commandButton.setImageResource(R.drawable.lbs_topo3rdcmdstat3);
                        break;
                    case 6:
                        commandButton.setImageResource(R.drawable.lbs_topo3rdcmdstat4);
                        break;
                }
            }
        }
    }
}
