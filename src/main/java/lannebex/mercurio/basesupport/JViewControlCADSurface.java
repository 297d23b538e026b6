/*
 * Hosts a CAD drawing surface whose interactive commands are native builder objects held as long
 * handles: point selection or drawing, idle, and a draw and a select builder for each of line,
 * arc, plane and polyline. Callers register the view with setViewControlVars or
 * setViewControlVarsIdle and record a mode with a start method. Engine attachment or view init
 * then runs reinitializeView, and onSurfaceReady starts the command that matches the mode flags.
 * Native callbacks (onPt*) store handles and notify the CadFragmentCallback listener, and
 * onPtOriCreated posts to the static handler, which asks for a new origin's name.
 * collectSelectedPoints turns the current selection, dialog origin or drawn points into new point
 * handles, and releaseCadView frees builders, the scale and the native registration.
 */
package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Zero means "no object" for every native handle field; methods test against zero before deleting,
 * reusing or creating a builder.
 */
public class JViewControlCADSurface extends JMercurioCADSurfaceEntity {
    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the view. It holds the view only through a weak reference, so a queued message
     * does not keep the view reachable.
     */
    static class CadMessageHandler extends Handler {
        /**
         * Set by the view's constructor right after the handler is created.
         */
        private WeakReference<JViewControlCADSurface> ownerRef = null;

        public CadMessageHandler() {
        }

        public void setOwner(WeakReference<JViewControlCADSurface> owner) {
            ownerRef = owner;
        }

        /**
         * Shows a long info toast with string resource msgId in the owner's context; does nothing
         * while no owner has been set.
         */
        public void displayToast(int msgId) {
            if (ownerRef != null) {
                CustomToast.makeInfoToast(ownerRef.get().getContext(), msgId, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Only what == 1000 is handled; any other message code is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            // 1000: ask the user for the name of a new origin point
            if (msg.what == 1000) {
                // The owner's context must be an Activity, because AlertDialog.Builder is given it
                // here; any other context makes this cast throw ClassCastException.
                Activity act = (Activity) ownerRef.get().getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setTitle(R.string.DlgNewOriTitle);
                builder.setView(ownerRef.get().getRootView());
                builder.setMessage(R.string.DlgNewOriMessage);

                // lparams1 wraps height with weight 0; lparams2 fills its parent with weight 1, so
                // the edit box stretches across its vertical column.
                LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                LinearLayout.LayoutParams lparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);

                LinearLayout lay = new LinearLayout(act);
                lay.setOrientation(LinearLayout.HORIZONTAL);
                lay.setLayoutParams(lparams1);
                LinearLayout lline = new LinearLayout(act);
                lline.setOrientation(LinearLayout.VERTICAL);
                lline.setLayoutParams(lparams1);
                lay.addView(lline);

                lparams1.setMargins(30, 20, 30, 20);
                final GEditText et = new GEditText(act);
                et.setLayoutParams(lparams2);
                lline.addView(et);

                // The horizontal row, holding one vertical column that holds the edit box, becomes
                // the dialog's content view.
                builder.setView(lay);

                // With non-empty text, this adds an origin to the component library at the
                // coordinates saved by onPtOriCreated, sets AttendibO to 1 and saves it as a
                // temporary point origin. The handle goes into createdOrigin for
                // collectSelectedPoints and resetSelectionOrigin.
                builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = et.getText().toString();
                        // Only isEmpty is checked, so text made only of spaces still counts as a
                        // name.
                        if (!name.isEmpty()) {
                            dialog.dismiss();

                            long libCmp = NativeLibGmw8flce.GetLibCmp();
                            long newOri = NativeLibGmw3dtlc.LibCmp_AddOri(libCmp, true);
                            // A zero handle means AddOri produced no origin; createdOrigin then
                            // keeps whatever value it had before.
                            if (newOri != 0) {
                                NativeLibGmw2dtgn.Ori_SetNome(newOri, name);
                                NativeLibGmw2dtgn.Ori_SetCoord(newOri, ownerRef.get().oriX, ownerRef.get().oriY, ownerRef.get().oriZ);
                                NativeLibGmw2dtgn.Ori_SetAttendibO(newOri, 1);
                                NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(libCmp, newOri);
                                ownerRef.get().createdOrigin = newOri;
                            }
                        } else {
                            CustomToast.makeInfoToast(ownerRef.get().getContext(), R.string.ToastNoOriNameMessage, Toast.LENGTH_LONG).show();
                        }
                        // Reached on both the created and the empty-name path, so the listener
                        // hears about every close made through the positive button.
                        if (ownerRef.get().listener != null) {
                            ownerRef.get().listener.onNewOriDialogClosed();
                        }
                    }
                });
                // Cancel creates no origin and does not call onNewOriDialogClosed.
                builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Static and replaced in each constructor, so it always points at the most recently
     * constructed view's handler; showToast and onPtOriCreated both go through it.
     */
    public static CadMessageHandler messageHandler;

    /**
     * Handle returned by RegMySelf. It is passed to the engine as the notify target and to the
     * point builders, and released by UnregMySelf in releaseCadView.
     */
    private long                    cadViewAccessor;
    private int                     limit = 999;
    private CadFragmentCallback     listener;
    /**
     * Set only by setViewControlVarsIdle; makes onSurfaceReady run the idle command ahead of any
     * draw mode.
     */
    private boolean                 idle = false;
    /**
     * The draw mode flags are set by the start methods and never cleared in this class.
     * onSurfaceReady tests them in the order line, arc, plane, polyline, so the first one that is
     * set wins.
     */
    private boolean                 drawLineMode = false;
    private boolean                 drawArcMode = false;
    private boolean                 drawPlaneMode = false;
    private boolean                 drawPolylineMode = false;
    private boolean                 oriMode = false;
    private boolean                 polylineClosed = false;
    private boolean                 onlyDrawing = false;
    /**
     * When true, point drawing creates origins instead of plain points, and collectSelectedPoints
     * can return a single origin.
     */
    private boolean                 singleMode;
    private boolean                 previouslyActive = false;
    private boolean                 terminatePending;
    private double                  scratchX = 1.7E200;
    private double                  scratchY = 1.7E200;
    private double                  scratchZ = 1.7E200;
    /**
     * Coordinates from the last onPtOriCreated call, read by the new-origin dialog when the user
     * confirms.
     */
    private double                  oriZ = 1.7E200;
    private double                  oriY = 1.7E200;
    private double                  oriX = 1.7E200;
    /**
     * While true, reinitializeView keeps the stored builder handles, onSurfaceReady starts no
     * command and collectSelectedPoints returns false.
     */
    protected boolean               paused;
    /**
     * Native scale overlay, zero until reinitializeView creates it and again after releaseCadView;
     * the scale show, hide and query methods return early on zero.
     */
    private long                    scaleHandle = 0;
    private long                    idleObject= 0;
    private long                    drawPointObject = 0;
    private long                    drawLineObject = 0;
    private long                    selLineObject = 0;
    /**
     * Also decides what startPointCommand does next: non-zero means a point selection is running.
     */
    protected long selectedPointObject = 0;
    private long                    selArcObject = 0;
    private long                    drawArcObject = 0;
    private long                    selPlaneObject = 0;
    private long                    drawPlaneObject = 0;
    private long                    selPolylineObject = 0;
    private long                    drawPolylineObject = 0;
    /**
     * Tracking object from the last start call; it is handed to every line, arc, plane and
     * polyline builder created afterwards.
     */
    private long                    targetObject = 0;
    private long                    auxHandleA = 0;
    private long                    auxHandleB = 0;
    private long                    auxHandleC = 0;
    /**
     * maxPoints and dynamicParam from startDrawArc, passed unchanged to both arc builders.
     */
    private int                     arcFirstParam = 0;
    private long                    arcSecondParam = 0;
    /**
     * Origin added by the new-origin dialog, or zero when there is none; resetSelectionOrigin
     * deletes it from the library and clears this field.
     */
    private long                    createdOrigin = 0;
    /**
     * Handles received through onPtGisCreated or onPtGrafCreated and through onPtSelected, exposed
     * by getPoint and getPointSelected.
     */
    private long                    pointObject = 0;
    private long                    pointSelectedObject = 0;
    private int                     pickMode = 0;
    /**
     * The engine's active snapper mask, captured in reinitializeView.
     */
    private int                     snapperMask = 0;
    /**
     * Index 0..7 into the snapper values applied by cycleSnapMode; starts at 0.
     */
    private int                     snapMode = 0;

    /**
     * Each construction replaces the shared static handler with one bound weakly to this view.
     * cadViewAccessor stays zero until one of the setViewControlVars methods runs.
     */
    public JViewControlCADSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageHandler = new CadMessageHandler();
        messageHandler.setOwner(new WeakReference<JViewControlCADSurface>(this));
    }

    /**
     * Registers this view natively, keyed by its hashCode, and keeps the returned handle. mode
     * becomes paused, so passing true keeps stored builders and starts no command when the surface
     * is ready.
     */
    public void setViewControlVars(CadFragmentCallback owner, boolean mode, boolean singleModeFlag) {
        cadViewAccessor = RegMySelf(this.hashCode());
        listener = owner;
        singleMode = singleModeFlag;
        paused = mode;
        idle = false;
    }

    /**
     * Same registration as setViewControlVars, but forces multi-point, unpaused, idle mode, so
     * onSurfaceReady runs the idle command.
     */
    public void setViewControlVarsIdle(CadFragmentCallback owner) {
        cadViewAccessor = RegMySelf(this.hashCode());
        listener = owner;
        singleMode = false;
        paused = false;
        idle = true;
    }

    public void setSingleMode(boolean mode) {
        singleMode = mode;
    }

    /**
     * Goes through the static handler, so the toast uses the context of the most recently
     * constructed view.
     */
    public void showToast(int msgId) {
        if (messageHandler != null) {
            messageHandler.displayToast(msgId);
        }
    }

    /**
     * Runs after the base class has set up the engine or view, so engineHandle and cadViewHandle
     * are in place. It saves the active snapper mask, routes engine notifications to this view's
     * accessor, creates and shows a scale overlay with fixed constants, then rebuilds the drawing.
     */
    protected void reinitializeView() {
        snapperMask = NativeLibGcd6cden.GcadEng_GetActiveSnapperMask(engineHandle);
        NativeLibGcd6cden.GcadEng_SetNotifyView(engineHandle, cadViewAccessor);
        // Clearing the handles when not paused makes onSurfaceReady and startPointCommand create
        // fresh builders. A paused view keeps its handles, so startPointCommand continues from the
        // stored selection state.
        if (!paused) {
            idleObject = 0;
            drawPointObject = 0;
            drawLineObject = 0;
            selLineObject = 0;
            selectedPointObject = 0;
            selArcObject = 0;
            drawArcObject = 0;
            selPlaneObject = 0;
            drawPlaneObject = 0;
            selPolylineObject = 0;
            drawPolylineObject = 0;
        }
        // A new scale is created on every call, and its handle replaces any earlier one.
        scaleHandle = NativeLibGcd6cden.GcadEngScale_New(engineHandle, cadViewHandle);
        NativeLibGcd6cden.GcadEngScale_Initialize(engineHandle, scaleHandle, 30.0, 130.0, 50.0,
                255, 255, 255);
        NativeLibGcd6cden.GcadEngScale_ShowScale(scaleHandle);
        regenerateDisplay();
    }

    /**
     * Base set-up runs first, because reinitializeView needs the engine and view handles it
     * provides.
     */
    @Override
    public void initCadView() {
        super.initCadView();
        reinitializeView();
    }

    /**
     * Base attachment runs first, so engineHandle is set before reinitializeView uses it.
     */
    @Override
    public void attachEngine(long handle) {
        super.attachEngine(handle);
        reinitializeView();
    }

    /**
     * Nothing restarts while paused. When no draw mode is set, startPointCommand runs, and it
     * selects or draws depending on selectedPointObject.
     */
    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();
        // restart the command matching the current mode
        if (!paused) {
            if (idle) {
                runIdleObject();
            } else if (drawLineMode) {
                toggleLineObject(true);
            } else if (drawArcMode) {
                toggleArcObject(true);
            } else if (drawPlaneMode) {
                togglePlaneObject(true);
            } else if (drawPolylineMode) {
                togglePolylineObject(true, polylineClosed);
            } else {
                startPointCommand();
            }
        }
    }

    /**
     * This hook and the three below it do nothing in this class.
     */
    public void onGcadMouseMove(double x, double y, double z) {
    }

    public void onGcadMouseRButtonDown() {
    }

    public void onGcadPaint() {
    }

    public void onResumeOperation(long result) {
    }

    public long getCADViewAccessor() {
        return cadViewAccessor;
    }

    /**
     * Records whether a line draw was active, then tears down the draw builder, then the selection
     * builder, and leaves both handles at zero. cancelDrawLine must run while drawLineObject is
     * still non-zero; after zeroing, it would do nothing.
     */
    public void clearLineObjects() {
        previouslyActive = isLineActive();
        if (drawLineObject != 0) {
            cancelDrawLine();
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildDrawLine_Delete(drawLineObject);
            drawLineObject = 0;
        }
        if (selLineObject != 0) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildSelLine_Delete(selLineObject);
            selLineObject = 0;
        }
    }

    /**
     * Same sequence as clearLineObjects, applied to the arc builders.
     */
    public void clearArcObjects() {
        previouslyActive = isArcActive();
        if (drawArcObject != 0) {
            cancelDrawArc();
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildDrawArc_Delete(drawArcObject);
            drawArcObject = 0;
        }
        if (selArcObject != 0) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildSelArc_Delete(selArcObject);
            selArcObject = 0;
        }
    }

    /**
     * Same sequence as clearLineObjects, applied to the plane builders.
     */
    public void clearPlaneObjects() {
        previouslyActive = isPlaneActive();
        if (drawPlaneObject != 0) {
            cancelDrawPlane();
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildDrawPlane_Delete(drawPlaneObject);
            drawPlaneObject = 0;
        }
        if (selPlaneObject != 0) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildSelPlane_Delete(selPlaneObject);
            selPlaneObject = 0;
        }
    }

    /**
     * Same sequence as clearLineObjects, applied to the polyline builders.
     */
    public void clearPolylineObjects() {
        previouslyActive = isPolylineActive();
        if (drawPolylineObject != 0) {
            cancelDrawPolyline();
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildDrawPolyline_Delete(drawPolylineObject);
            drawPolylineObject = 0;
        }
        if (selPolylineObject != 0) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            NativeLibGmw9obld.ObjBuildSelPolyline_Delete(selPolylineObject);
            selPolylineObject = 0;
        }
    }

    /**
     * Teardown order: cancel the current symbol, detach notifications, rebuild the drawing, remove
     * the scale, delete each non-zero draw and select builder, restore the snapper, unregister.
     * The base class releases the view only after all of that, since the engine calls above still
     * use its handles.
     */
    @Override
    public void releaseCadView() {
        NativeLibGcd6cden.GcadEng_CancelCurrentSymbol(engineHandle);
        NativeLibGcd6cden.GcadEng_SetNotifyView(engineHandle, 0);
        long dsctsHandle = NativeLibGmw8flce.GetDisLibCts();
        if (dsctsHandle != 0) {
            NativeLibGmw4dsgn.DisCts_RiCreaTutto(dsctsHandle, false, false);
        }
        if (scaleHandle != 0) {
            NativeLibGcd6cden.GcadEngScale_HideScale(scaleHandle);
            NativeLibGcd6cden.GcadEngScale_Delete(engineHandle, scaleHandle);
            scaleHandle = 0;
        }
        if (drawLineObject != 0) NativeLibGmw9obld.ObjBuildDrawLine_Delete(drawLineObject);
        if (drawArcObject != 0) NativeLibGmw9obld.ObjBuildDrawArc_Delete(drawArcObject);
        if (drawPlaneObject != 0) NativeLibGmw9obld.ObjBuildDrawPlane_Delete(drawPlaneObject);
        if (drawPolylineObject != 0) NativeLibGmw9obld.ObjBuildDrawPolyline_Delete(drawPolylineObject);
        if (selLineObject != 0) NativeLibGmw9obld.ObjBuildSelLine_Delete(selLineObject);
        if (selArcObject != 0) NativeLibGmw9obld.ObjBuildSelArc_Delete(selArcObject);
        if (selPlaneObject != 0) NativeLibGmw9obld.ObjBuildSelPlane_Delete(selPlaneObject);
        if (selPolylineObject != 0) NativeLibGmw9obld.ObjBuildSelPolyline_Delete(selPolylineObject);

        // Puts back the mask saved in reinitializeView, replacing whatever cycleSnapMode last
        // applied.
        NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, snapperMask);
        UnregMySelf(cadViewAccessor);
        super.releaseCadView();
    }

    /**
     * Implemented in native code; RegMySelf's return value is kept in cadViewAccessor and later
     * passed to UnregMySelf.
     */
    public native long RegMySelf(int id);
    public native void UnregMySelf(long handle);

    public long getPoint() {
        return pointObject;
    }

    public long getPointSelected() {
        return pointSelectedObject;
    }

    /**
     * Only records state; the builder is created by toggleLineObject or on the next
     * onSurfaceReady.
     */
    public void startDrawLine(long trackingLine) {
        drawLineMode = true;
        targetObject = trackingLine;
        pickMode = 2;
    }

    /**
     * Only records state. maxPoints and dynamicParam reach both arc builders through arcFirstParam
     * and arcSecondParam.
     */
    public void startDrawArc(long trackingArc, int maxPoints, long dynamicParam) {
        drawArcMode = true;
        targetObject = trackingArc;
        arcFirstParam = maxPoints;
        arcSecondParam = dynamicParam;
        pickMode = 3;
    }

    public void startDrawPlane(long trackingPlane) {
        drawPlaneMode = true;
        targetObject = trackingPlane;
        pickMode = 3;
    }

    public void startDrawPolyline(long trackingPolyline) {
        drawPolylineMode = true;
        targetObject = trackingPolyline;
    }

    /**
     * The closed flag makes onSurfaceReady pass true to createDrawPolylineObject.
     * startDrawPolyline does not reset it, so an earlier closed start stays in effect.
     */
    public void startClosedPolyline(long trackingPolyline) {
        drawPolylineMode = true;
        polylineClosed = true;
        targetObject = trackingPolyline;
    }

    /**
     * Runs between beginUpdate and endUpdate, and stops the running engine command first. With no
     * selection builder, it creates one and zeros the other handles. Otherwise it creates a
     * draw-point builder, drops the selection handle and reapplies the current snap mode without
     * advancing it. Example: the first call starts selection, the second switches to drawing, and
     * the third goes back to selection.
     */
    public void startPointCommand() {
        beginUpdate();
        NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
        // alternates between point selection and point drawing
        if (selectedPointObject == 0) {
            selectedPointObject = createSelectPointObject();
            idleObject = 0;
            drawPointObject = 0;
            drawLineObject = 0;
            drawArcObject = 0;
            drawPlaneObject = 0;
            drawPolylineObject = 0;
        } else {
            drawPointObject = createDrawPointObject();
            selectedPointObject = 0;
            cycleSnapMode(false);
        }
        endUpdate();
    }

    /**
     * Stops the engine command only when there is no previous idle builder; otherwise it deletes
     * the old builder. Either way a new idle builder is created.
     */
    public void runIdleObject() {
        if (idleObject == 0) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
        } else {
            NativeLibGmw9obld.ObjBuildIdle_Delete(idleObject);
        }
        idleObject = createIdleObject();
    }

    /**
     * true switches to drawing and false to selecting. The opposite variant is deleted first. The
     * engine command is stopped only when no builder of the wanted variant exists; otherwise that
     * old builder is deleted. A fresh builder is then created with targetObject.
     */
    public void toggleLineObject(boolean active) {
        if (active) {
            if (selLineObject != 0) {
                NativeLibGmw9obld.ObjBuildSelLine_Delete(selLineObject);
                selLineObject = 0;
            }
            if (drawLineObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildDrawLine_Delete(drawLineObject);
            }
            drawLineObject = createDrawLineObject();
        } else {
            if (drawLineObject != 0) {
                NativeLibGmw9obld.ObjBuildDrawLine_Delete(drawLineObject);
                drawLineObject = 0;
            }
            if (selLineObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildSelLine_Delete(selLineObject);
            }
            selLineObject = createSelLineObject();
        }
    }

    /**
     * Same switching pattern as toggleLineObject, for the arc builders.
     */
    public void toggleArcObject(boolean active) {
        if (active) {
            if (selArcObject != 0) {
                NativeLibGmw9obld.ObjBuildSelArc_Delete(selArcObject);
                selArcObject = 0;
            }
            if (drawArcObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildDrawArc_Delete(drawArcObject);
            }
            drawArcObject = createDrawArcObject();
        } else {
            if (drawArcObject != 0) {
                NativeLibGmw9obld.ObjBuildDrawArc_Delete(drawArcObject);
                drawArcObject = 0;
            }
            if (selArcObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildSelArc_Delete(selArcObject);
            }
            selArcObject = createSelArcObject();
        }
    }

    /**
     * Same switching pattern as toggleLineObject, for the plane builders.
     */
    public void togglePlaneObject(boolean active) {
        if (active) {
            if (selPlaneObject != 0) {
                NativeLibGmw9obld.ObjBuildSelPlane_Delete(selPlaneObject);
                selPlaneObject = 0;
            }
            if (drawPlaneObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildDrawPlane_Delete(drawPlaneObject);
            }
            drawPlaneObject = createDrawPlaneObject();
        } else {
            if (drawPlaneObject != 0) {
                NativeLibGmw9obld.ObjBuildDrawPlane_Delete(drawPlaneObject);
                drawPlaneObject = 0;
            }
            if (selPlaneObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildSelPlane_Delete(selPlaneObject);
            }
            selPlaneObject = createSelPlaneObject();
        }
    }

    /**
     * Unlike clearPlaneObjects, this always stops the engine command, does not cancel an
     * in-progress plane and leaves previouslyActive unchanged.
     */
    public void stopPlaneObjects() {
        NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
        if (selPlaneObject != 0) {
            NativeLibGmw9obld.ObjBuildSelPlane_Delete(selPlaneObject);
            selPlaneObject = 0;
        }
        if (drawPlaneObject != 0) {
            NativeLibGmw9obld.ObjBuildDrawPlane_Delete(drawPlaneObject);
            drawPlaneObject = 0;
        }
    }

    /**
     * Same switching pattern as toggleLineObject; closed matters only when active is true, where
     * it picks an open or a closed polyline builder.
     */
    public void togglePolylineObject(boolean active, boolean closed) {
        if (active) {
            if (selPolylineObject != 0) {
                NativeLibGmw9obld.ObjBuildSelPolyline_Delete(selPolylineObject);
                selPolylineObject = 0;
            }
            if (drawPolylineObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildDrawPolyline_Delete(drawPolylineObject);
            }
            drawPolylineObject = createDrawPolylineObject(closed);
        } else {
            if (drawPolylineObject != 0) {
                NativeLibGmw9obld.ObjBuildDrawPolyline_Delete(drawPolylineObject);
                drawPolylineObject = 0;
            }
            if (selPolylineObject == 0) {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
            } else {
                NativeLibGmw9obld.ObjBuildSelPolyline_Delete(selPolylineObject);
            }
            selPolylineObject = createSelPolylineObject();
        }
    }

    public void refreshViewInfo() {
        NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, true);
    }

    public void onOperationTerminated() {
        if (terminatePending) terminatePending = false;
    }

    public void performExtraAction(int actionId) {
    }

    public void setGCadHelpText(String msg) {
    }

    public void zoomPrevious() {
        NativeLibGcd6cden.GcadEng_ViewPrevious(engineHandle);
    }

    /**
     * The parameter order starts with maxY. If all four values are zero, the view zooms to the
     * drawing's extents instead of using the bounds.
     */
    public void zoomToBounds(int maxY, int minX, int minY, int maxX) {
        if (maxY != 0 || minX != 0 || minY != 0 || maxX != 0) {
            // enlarge the current view extent so that it contains the given bounds
            double[] bounds = new double[4];
            NativeLibGcd6cden.GcadEng_GetViewWindowExtent(engineHandle, cadViewHandle, bounds);
            // The extent array is read as [minX, minY, maxX, maxY]. Example: extent [0, 0, 100,
            // 100] with minX -10, minY 5, maxX 50, maxY 120 becomes [-10, 0, 100, 120].
            if (bounds[0] > minX) {
                bounds[0] = minX;
            }
            if (bounds[2] < maxX) {
                bounds[2] = maxX;
            }
            if (bounds[1] > minY) {
                bounds[1] = minY;
            }
            if (bounds[3] < maxY) {
                bounds[3] = maxY;
            }
            NativeLibGcd6cden.GcadEng_SetPlanimetricView(engineHandle, cadViewHandle, bounds);
            NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, true);
        } else {
            NativeLibGcd6cden.GcadEng_ZoomExtents(engineHandle, cadViewHandle);
        }
    }

    public void viewZoomWindow() {
        NativeLibGcd6cden.GcadEng_ViewZoomWindow(engineHandle);
    }

    /**
     * coords must hold at least four values; they are passed in order as the 2D window boundary,
     * then the view info is refreshed.
     */
    public void setWindowBounds(double[] coords) {
        NativeLibGcd6cden.GcadEng_SetWindowBdry2DCoords(engineHandle, cadViewHandle, coords[0], coords[1], coords[2], coords[3]);
        NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, true);
    }

    /**
     * Returns true only when it hid a visible scale; no scale handle, or an already hidden scale,
     * gives false.
     */
    public boolean hideScaleIfVisible() {
        if (scaleHandle == 0) {
            return false;
        } else if (isScaleVisible()) {
            NativeLibGcd6cden.GcadEngScale_HideScale(scaleHandle);
            return true;
        }
        return false;
    }

    /**
     * After showing the scale, it is initialized again with the same constants as
     * reinitializeView. The view is redrawn even if the scale was already visible.
     */
    public void ensureScaleVisible() {
        if (scaleHandle == 0) {
            return;
        }
        if (!isScaleVisible()) {
            NativeLibGcd6cden.GcadEngScale_ShowScale(scaleHandle);
            NativeLibGcd6cden.GcadEngScale_Initialize(engineHandle, scaleHandle, 30.0, 130.0, 50.0,
                    255, 255, 255);
        }
        NativeLibGcd6cden.GcadEng_ViewRedraw(engineHandle, cadViewHandle);
    }

    /**
     * Flips scale visibility, initializing again when showing, and always redraws, provided a
     * scale exists.
     */
    public void toggleScale() {
        if (scaleHandle == 0) {
            return;
        }
        if (isScaleVisible()) {
            NativeLibGcd6cden.GcadEngScale_HideScale(scaleHandle);
        } else {
            NativeLibGcd6cden.GcadEngScale_ShowScale(scaleHandle);
            NativeLibGcd6cden.GcadEngScale_Initialize(engineHandle, scaleHandle, 30.0, 130.0, 50.0,
                    255, 255, 255);
        }
        NativeLibGcd6cden.GcadEng_ViewRedraw(engineHandle, cadViewHandle);
    }

    /**
     * The flag is passed before it is flipped, so the first call sends false and leaves
     * onlyDrawing true; isOnlyDrawing reports the flipped value.
     */
    public void toggleDrawingOnly(long filterHandle) {
        NativeLibGcd6cden.GcadEng_ShowOnlyDrawing(engineHandle, filterHandle, onlyDrawing);
        onlyDrawing = !onlyDrawing;
        NativeLibGcd6cden.GcadEng_ViewRedraw(engineHandle, cadViewHandle);
    }

    public boolean isScaleVisible() {
        if (scaleHandle == 0) {
            return false;
        } else {
            return NativeLibGcd6cden.GcadEngScale_IsVisible(scaleHandle);
        }
    }

    public boolean isOnlyDrawing() {
        return onlyDrawing;
    }

    /**
     * Fills results with new point handles from Egn_New and returns whether any were added; it
     * returns false at once while paused. The source is the selection builder's points when
     * selectedPointObject is set, else the dialog origin in single mode, else the draw-point
     * builder's points.
     */
    public boolean collectSelectedPoints(ArrayList<Long> results, ArrayList<Long> selectedHandles) {
        if (paused) {
            return false;
        }
        // results is cleared on every non-paused path; selectedHandles is refilled only on the
        // selection path.
        results.clear();
        long[] selectedArray;
        long selectedVector = 0;
        // One-element out parameter that receives the point vector handle, next to the entity
        // array the call returns.
        long[] vectorArray = new long[1];
        if (selectedPointObject != 0) {
            selectedArray = NativeLibGmw9obld.ObjBuildSelPoint_RitrovaPunGrSel(selectedPointObject, vectorArray);
            selectedVector = vectorArray[0];
            selectedHandles.clear();
            for (long handle : selectedArray) {
                selectedHandles.add(handle);
            }
            // Example: in single mode, one point and one entity with user type 0x10 gives 0x10 &
            // 0xf = 0, so an origin is created. A type of 0x13 gives 3 and falls through to the
            // generic copy loop below.
            if (singleMode && (NativeLibGdk0lang.Point3DVector_GetNoPoints(selectedVector) == 1) && (selectedHandles.size() == 1)) {
                long selectedEntity = selectedHandles.get(selectedHandles.size() - 1);
                long entityType = NativeLibGcd6cden.GcadEng_GetUserTypeOfEnt(engineHandle, selectedEntity) & 0xf;
                if (entityType == 0) {
                    long cmpHandle = NativeLibGmw8flce.GetLibCmp();
                    // The sentinel is created from the library's origin source event before the
                    // origin is added, and it is deleted whether or not AddOri succeeds.
                    long sourceSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetOriSourceEvent(cmpHandle));
                    long originHandle = NativeLibGmw3dtlc.LibCmp_AddOri(cmpHandle, true);
                    if (originHandle != 0) {
                        NativeLibGmw2dtgn.Ori_SetNome(originHandle, NativeLibGdk0lang.Point3DVector_GetNameAt(selectedVector, 0));
                        NativeLibGmw2dtgn.Ori_SetSecScri(originHandle, NativeLibGdk0lang.Point3DVector_GetCodeAt(selectedVector, 0));
                        NativeLibGmw2dtgn.Ori_SetCoord(originHandle, NativeLibGdk0lang.Point3DVector_GetXCoordAt(selectedVector, 0),
                                NativeLibGdk0lang.Point3DVector_GetYCoordAt(selectedVector, 0),
                                NativeLibGdk0lang.Point3DVector_GetZCoordAt(selectedVector, 0));
                        NativeLibGmw2dtgn.Ori_SetAttendibO(originHandle, 1);
                        NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri(cmpHandle, originHandle);
                        // Returns a new Egn handle filled by Egn_CopyOperation from the origin,
                        // rather than the library's origin handle itself.
                        long resultPoint = NativeLibGmw2dtgn.Egn_New();
                        NativeLibGmw2dtgn.Egn_CopyOperation(resultPoint, originHandle);
                        results.add(resultPoint);

                        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(sourceSentinel);
                        return true;
                    } else {
                        NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(sourceSentinel);
                    }
                }
            }
        } else if (singleMode) {
            // Without a selection builder, single mode returns only the dialog-created origin; if
            // createdOrigin is zero, there is nothing to return.
            if (createdOrigin == 0) {
                return false;
            }
            long resultPoint = NativeLibGmw2dtgn.Egn_New();
            NativeLibGmw2dtgn.Egn_CopyOperation(resultPoint, createdOrigin);
            results.add(resultPoint);
            return true;
        } else {
            // Multi-point mode reads the drawn points from the draw-point builder.
            selectedVector = NativeLibGmw9obld.ObjBuildDrawPnt_RitrovaPunGrDrw(drawPointObject);
        }
        // Each point's name, code and coordinates go into a new Egn handle. An empty vector leaves
        // results empty and returns false.
        if (NativeLibGdk0lang.Point3DVector_GetNoPoints(selectedVector) > 0) {
            for (int i = 0; i < NativeLibGdk0lang.Point3DVector_GetNoPoints(selectedVector); i++) {
                long currentPoint = NativeLibGmw2dtgn.Egn_New();
                NativeLibGmw2dtgn.Egn_SetNome(currentPoint, NativeLibGdk0lang.Point3DVector_GetNameAt(selectedVector, i));
                NativeLibGmw2dtgn.Egn_SetSecScri(currentPoint, NativeLibGdk0lang.Point3DVector_GetCodeAt(selectedVector, i));
                NativeLibGmw2dtgn.Egn_SetCoord(currentPoint, NativeLibGdk0lang.Point3DVector_GetXCoordAt(selectedVector, i),
                        NativeLibGdk0lang.Point3DVector_GetYCoordAt(selectedVector, i),
                        NativeLibGdk0lang.Point3DVector_GetZCoordAt(selectedVector, i));
                results.add(currentPoint);
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the selection builder's selection. If the dialog created an origin, it deletes the
     * library origin at the last index, which relies on that origin still being the last one
     * added.
     */
    public void resetSelectionOrigin() {
        if (selectedPointObject != 0) {
            NativeLibGmw9obld.ObjBuildSelPoint_ResetSelection(selectedPointObject);
        }
        if (createdOrigin != 0) {
            long cmpHandle = NativeLibGmw8flce.GetLibCmp();
            NativeLibGmw3dtlc.LibCmp_DelOriAt(cmpHandle, NativeLibGmw3dtlc.LibCmp_GetOriArSize(cmpHandle) - 1);
            createdOrigin = 0;
        }
    }

    /**
     * Does nothing unless a line draw builder exists; the arc, plane and polyline versions below
     * follow the same rule.
     */
    public void cancelDrawLine() {
        if (isLineActive()) {
            NativeLibGmw9obld.ObjBuildDrawLine_CancellaLinea(drawLineObject);
        }
    }

    public void cancelDrawArc() {
        if (isArcActive()) {
            NativeLibGmw9obld.ObjBuildDrawArc_CancellaArco(drawArcObject);
        }
    }

    public void cancelDrawPlane() {
        if (isPlaneActive()) {
            NativeLibGmw9obld.ObjBuildDrawPlane_CancellaPiano(drawPlaneObject);
        }
    }

    public void cancelDrawPolyline() {
        if (isPolylineActive()) {
            NativeLibGmw9obld.ObjBuildDrawPolyline_CancellaPolyline(drawPolylineObject);
        }
    }

    /**
     * Rebuilds the whole drawing with DisCts_RiCreaTutto while a Gcad event sentinel exists, then
     * deletes the sentinel. The rebuild is skipped when GetDisLibCts returns zero.
     */
    public void regenerateDisplay() {
        long sentinel = NativeLibGcd6cden.GcadEventSentinel_New(engineHandle);
        long dsctsHandle = NativeLibGmw8flce.GetDisLibCts();
        if (dsctsHandle != 0) {
            NativeLibGmw4dsgn.DisCts_RiCreaTutto(dsctsHandle, false, false);
        }
        NativeLibGcd6cden.GcadEventSentinel_Delete(sentinel);
    }

    /**
     * Same sentinel bracket as regenerateDisplay, but calls DisCts_RiCreaOnlyRil.
     */
    public void regenerateRilOnly() {
        long sentinel = NativeLibGcd6cden.GcadEventSentinel_New(engineHandle);
        long dsctsHandle = NativeLibGmw8flce.GetDisLibCts();
        if (dsctsHandle != 0) {
            NativeLibGmw4dsgn.DisCts_RiCreaOnlyRil(dsctsHandle);
        }
        NativeLibGcd6cden.GcadEventSentinel_Delete(sentinel);
    }

    public boolean hasSelectedPoint() {
        return (selectedPointObject != 0);
    }

    public boolean isLineActive() {
        return (drawLineObject != 0);
    }

    public boolean isArcActive() {
        return (drawArcObject != 0);
    }

    public boolean isPlaneActive() {
        return (drawPlaneObject != 0);
    }

    public boolean isPolylineActive() {
        return (drawPolylineObject != 0);
    }

    /**
     * Returns -1 while a selection builder exists, otherwise the current index 0..7.
     */
    public int getSnapMode() {
        if (hasSelectedPoint()) {
            return -1;
        }
        return snapMode;
    }

    /**
     * With cycle false, the current index is applied again; startPointCommand relies on this when
     * it switches to drawing. Example: snapMode 7 with cycle true wraps to 0 and applies 65536.
     */
    public void cycleSnapMode(boolean cycle) {
        // snap modes 0..7, wrapping around when cycling
        if (cycle) {
            snapMode++;
            if (snapMode > 7) {
                snapMode = 0;
            }
        }
        switch (snapMode) {
            case 0:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 65536);
                break;
            case 1:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 512);
                break;
            case 2:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 2);
                break;
            case 3:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1);
                break;
            case 4:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 4);
                break;
            case 5:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 16);
                break;
            case 6:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 32);
                break;
            case 7:
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1024);
                break;
            default:
                break;
        }
    }

    /**
     * Both resume and pause stop the running engine command; the flag alone decides what
     * onSurfaceReady, reinitializeView and collectSelectedPoints do afterwards.
     */
    public void resumeView() {
        paused = false;
        NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
    }

    public void pauseView() {
        paused = true;
        NativeLibGcd6cden.GcadEng_StopExecuteCommand(engineHandle);
    }

    /**
     * Always stores the coordinates. Only if isWithinLimit accepts all three does it post message
     * 1000 to the static handler, which shows the naming dialog later on the handler's thread.
     */
    public void onPtOriCreated(double X, double Y, double Z) {
        oriX = X;
        oriY = Y;
        oriZ = Z;
        if (NativeLibMercurio.isWithinLimit(oriX) && NativeLibMercurio.isWithinLimit(oriY) && NativeLibMercurio.isWithinLimit(oriZ)) {
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = getResources().getString(R.string.DlgNewOriTitle);
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * The handle is stored whether or not a listener is set; giStype picks which listener callback
     * fires.
     */
    public void onPtGisCreated(boolean giStype, long importHandle) {
        pointObject = importHandle;
        if (listener != null) {
            if (giStype) {
                listener.onGisTypePointCreated();
            } else {
                listener.onOtherTypePointCreated();
            }
        }
    }

    /**
     * Stores the handle for getPoint before notifying the listener, so the listener can read it.
     */
    public void onPtGrafCreated(long importHandle) {
        pointObject = importHandle;
        if (listener != null) {
            listener.onGraphicPointCreated();
        }
    }

    /**
     * Stores the handle for getPointSelected before notifying the listener.
     */
    public void onPtSelected(long exportHandle) {
        pointSelectedObject = exportHandle;
        if (listener != null) {
            listener.onPointSelected();
        }
    }

    /**
     * Sets the handle that startPointCommand, getSnapMode and collectSelectedPoints consult.
     */
    public void setNewOBSelPoint(long objHandle) {
        selectedPointObject = objHandle;
    }

    public long getOBSelPoint() {
        return selectedPointObject;
    }

    /**
     * Creates a point selection builder that starts executing on creation, passing singleMode and
     * the registered accessor.
     */
    public long createSelectPointObject() {
        return NativeLibGmw9obld.ObjBuildSelPoint_CreateAndExecute(engineHandle, singleMode, cadViewAccessor);
    }

    /**
     * Single mode draws origins through the draw-origin builder with oriMode; otherwise it draws
     * plain points using the GetDisPtNome handle.
     */
    public long createDrawPointObject() {
        if (singleMode) {
            return NativeLibGmw9obld.ObjBuildDrawOri_CreateAndExecute(engineHandle, cadViewAccessor, oriMode);
        } else {
            long dsctsHandle = NativeLibGmw8flce.GetDisPtNome();
            return NativeLibGmw9obld.ObjBuildDrawPnt_CreateAndExecute(engineHandle, dsctsHandle);
        }
    }

    public long createIdleObject() {
        return NativeLibGmw9obld.ObjBuildIdle_CreateAndExecute(engineHandle, cadViewHandle);
    }

    /**
     * Each of these factories returns a native builder that starts executing on creation; callers
     * store it in the matching field and delete it later.
     */
    public long createDrawLineObject() {
        return NativeLibGmw9obld.ObjBuildDrawLine_CreateAndExecute(engineHandle, cadViewHandle, targetObject);
    }

    public long createSelLineObject() {
        return NativeLibGmw9obld.ObjBuildSelLine_CreateAndExecute(engineHandle, cadViewHandle, targetObject);
    }

    public long createDrawArcObject() {
        return NativeLibGmw9obld.ObjBuildDrawArc_CreateAndExecute(engineHandle, cadViewHandle, targetObject, arcFirstParam, arcSecondParam);
    }

    public long createSelArcObject() {
        return NativeLibGmw9obld.ObjBuildSelArc_CreateAndExecute(engineHandle, cadViewHandle, targetObject, arcFirstParam, arcSecondParam);
    }

    public long createDrawPlaneObject() {
        return NativeLibGmw9obld.ObjBuildDrawPlane_CreateAndExecute(engineHandle, cadViewHandle, targetObject);
    }

    public long createSelPlaneObject() {
        return NativeLibGmw9obld.ObjBuildSelPlane_CreateAndExecute(engineHandle, cadViewHandle, targetObject);
    }

    public long createDrawPolylineObject(boolean closed) {
        return NativeLibGmw9obld.ObjBuildDrawPolyline_CreateAndExecute(engineHandle, cadViewHandle, targetObject, closed);
    }

    public long createSelPolylineObject() {
        return NativeLibGmw9obld.ObjBuildSelPolyline_CreateAndExecute(engineHandle, cadViewHandle, targetObject);
    }
}
