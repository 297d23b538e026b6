/*
 * Hosts the CAD surface shown during GPS acquisition, marks the current acquisition point with a
 * cross, and runs point, line and triangle acquisition through native calls on the host activity's
 * acquisition base and options. The host activity's special action picks the first step in
 * onCreateView, and each completing or cancelling path sets it back to 50. The engine's
 * selection-lock state is saved when the view is built, changed while acquisition or the CAD view
 * runs, and restored in onFinishing. The cross-mark drawer is deleted when the CAD view or
 * point-distance dialog opens and rebuilt when it closes. onFindEnd and completeTriangle queue
 * their follow-up work on MessageHandler instead of running it directly.
 */
package lannebex.mercurio.gpsmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.NavItem;
import lannebex.mercurio.basesupport.QuickActionPopup;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class provides the view for the CAD Acquisition mode.
 */
public class JGpsAcqPageCad extends JMercurioCADFragment 
							implements CadFragmentCallback 
{
	/**
	 * Runs triangle completion and point selection queued by onFindEnd and completeTriangle; it
	 * reaches the fragment only through the weak reference passed in the constructor.
	 */
	private MessageHandler messageHandler = null;
	
	/**
	 * These three flags hold the engine state read in onCreateView before this page applies its
	 * own selection lock; onFinishing writes them back.
	 */
	private boolean zoomWindowFlag;
	private boolean selectionLock;
    private boolean lockFlag;

	/**
	 * Kept across configuration changes with modeAuto through onSaveInstanceState, and reset to
	 * false on a fresh start.
	 */
	private boolean modePolar;
	/**
	 * Chooses the command button icon and which mode entry the popup offers; calcTriangle,
	 * resetAcquisition and toggleMode during triangle action 51 all force it to false.
	 */
	private boolean modeAuto;
	ImageButton cmdButton;
	
	JDlgGpsAcquisMain acquisDialog;
	JViewControlCADSurface cadSurface;

	/**
	 * Options list handle from LibGps_GetOpzListDisGps, read item by item in loadOpzList.
	 */
	protected long opzListHandle;
	/**
	 * Native cross-mark drawer; zero means there is none, and drawCrossMark then draws nothing.
	 * Deleted in onFinishing, openCadView and openPointDistDialog, and recreated when those views
	 * close.
	 */
	protected long crossMarkHandle;
	protected ArrayList<OpzItem> opzItems;
	/**
	 * Handle from RegMySelf, passed to the triangle point finder and released in onFinishing; zero
	 * means not registered.
	 */
	protected long selfHandle;
	/**
	 * True from construction until onResume and again from onPause or onFinishing; drawCrossMark
	 * returns early while it is set.
	 */
	protected boolean paused;
    protected boolean detached;

	/**
	 * Represents a single item of the options list.
	 */
	public class OpzItem
	{
		 /**
		  * Filled from the options list entry at the same index in loadOpzList.
		  */
		 public boolean name;
		 public boolean description;
		 public boolean quota;

		 OpzItem()
		 {
		 }
	}

    /**
     * Builds a fresh popup on each click from addActions and dispatches on the action ids set
     * there.
     */
    ThrottledClickListener cmdClickListener=new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            QuickActionPopup qa=new QuickActionPopup(cmdButton.getContext());
            addActions(qa);
            qa.setActionListener(new QuickActionPopup.ActionListener()
            {
                @Override
                public void onActionClick(QuickActionPopup source, int pos, int actionId)
                {
                    boolean shouldDismiss=false;
                    switch(actionId)
                    {
                        case 2: // AUTO
                        case 1: // Manual
                            toggleMode();
                            break;

                        case 3: // Back
                            undoAction();
                            break;

                        case 4: // Zoom Ext
                            zoomExtents();
                            break;

                        case 5: // Zoom mis
                            centerOnPoint();
                            break;

                        case 6: // Zoom window
                            zoomWindow();
                            break;

                        case 9: // Show Scale
                        case 10: // Hide Scale
                            cadSurface.toggleScale();
                            break;

                        case 11: // CAD View
                            openCadView(acquisDialog);
                            break;

                        case 12: // Layers
                            openLayersDialog(acquisDialog);
                            break;

                        case 13: // Drawings
                            openDrawingsDialog(acquisDialog);
                            break;

                        case 14: // Default Display
                        case 15: // Custom Display
                            openEgnDisplayDialog(acquisDialog,actionId==15);
                            break;

                        case 16: // dist punti
                            openPointDistDialog(acquisDialog);
                            break;
                    }

                    // The mode, undo, zoom-extents, zoom-to-point and scale actions (1, 2, 3, 4,
                    // 5, 9, 10) keep the popup open so they can be repeated; every other id, zoom
                    // window included, closes it.
                    shouldDismiss=actionId!=2 &&
                            actionId!=1 &&
                            actionId!=3 &&
                            actionId!=4 &&
                            actionId!=5 &&
                            actionId!=9 &&
                            actionId!=10;
                    qa.setDismissOnClick(shouldDismiss);
                    // The mode and scale entries each show the opposite of the current state, so
                    // after a toggle the list is rebuilt to offer the other entry.
                    if(actionId==2 ||
                            actionId==1 ||
                            actionId==9 ||
                            actionId==10)
                    {
                        qa.clearActions();
                        addActions(qa);
                    }
                }
            });
            // addActions always adds six entries, so the width is 6*90+4 = 544.
            qa.setMaxWidthRes(qa.getActionCount()*90+4);
            qa.show(cmdButton);
        }
    };

	/**
	 * Constructor. Create the message handler.
	 */
	public JGpsAcqPageCad()
	{
		// The handler is created on the thread that constructs the fragment, and its messages are
		// handled on that thread.
		messageHandler = new MessageHandler();
		// A weak reference, so messages still queued do not hold the fragment strongly.
		messageHandler.setOwner((new WeakReference<JGpsAcqPageCad>(this)));
		
		modePolar = false;
		modeAuto = false;
		acquisDialog = null;

		opzListHandle = 0;
		crossMarkHandle = 0;
		opzItems = new ArrayList<OpzItem>();
	
		selfHandle = 0;
		// Starts paused so drawCrossMark draws nothing until onResume.
		paused = true;
        detached = false;
	}

    //region implementation of CadFragmentCallback

    @Override
    public void onNewOriDialogClosed()
    {

    }

    /**
     * This page takes no action on these callbacks.
     */
    @Override
    public void onGisTypePointCreated()
    {

    }

    @Override
    public void onOtherTypePointCreated()
    {

    }

    @Override
    public void onGraphicPointCreated()
    {

    }

    @Override
    public void onPointSelected()
    {

    }

    //endregion

	/**
	 * Message handler for the cad acquisition mode.
	 */
	static class MessageHandler extends Handler 
	{
		/**
		 * Set by setOwner; handleMessage dereferences it for every message.
		 */
		private WeakReference<JGpsAcqPageCad> owner = null;

		public MessageHandler()
		{
		}

		public void setOwner(WeakReference<JGpsAcqPageCad> owner)
		{
			this.owner = owner;
		}
		
		@Override
		public void handleMessage(Message msg) 
		{

			// 100 comes from onFindEnd with group and point indices; 101 comes from
			// completeTriangle with a point handle.
			switch (msg.what) 
			{
				case 100:
				{
					// Triangle completion runs between the surface's beginUpdate and endUpdate
					// calls.
					owner.get().beginUpdate();
	
					int iGrpIndex = msg.getData().getInt("iGrpIndex");
					int iPunIndex = msg.getData().getInt("iPunIndex");
					owner.get().completeTriangle(iGrpIndex, iPunIndex);
	
					owner.get().endUpdate();
					break;
				}
	
				case 101:
				{
					long iPunSel = msg.getData().getLong("iPunSel");
					owner.get().selectPoint(iPunSel);
					break;
				}				
			}
		}
	}

	/**
	 * Update cycle has started, so take measures.
	 */
	public void beginUpdate()
	{
		surface.beginUpdate();
	}

	/**
	 * Update cycle has ended, so take measures.
	 */
	public void endUpdate()
	{
		surface.endUpdate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The inflated layout supplies the command button and the CAD surface; the surface is kept
		// both as the inherited field and as a JViewControlCADSurface.
		View view = inflater.inflate(R.layout.lgm_fragment_mercurio_acqpagecad, container, false);
		cmdButton=(ImageButton)view.findViewById(R.id.gpsacqcad_btncadcmds);
		surface=(JMercurioCADSurfaceEntity)view.findViewById(R.id.gpsacqcad_surfcadView);
        cadSurface=(JViewControlCADSurface)surface;

        cadSurface.setViewControlVars(this,true,true);
		// The engine's lock, selection-lock and zoom-window states are read here, before this page
		// forces (true, true, false), so onFinishing can restore them.
		long hCadEng = NativeLibGmw8flce.GetCadEng();
			
		// Save selection modes and set them.
		lockFlag = NativeLibGcd6cden.GcadEng_GetLock(hCadEng);
		selectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(hCadEng);
		zoomWindowFlag = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(hCadEng);
		NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng, true, true, false);
		
		// Runs after the surface fields are set; its returned view is discarded and this page's
		// inflated layout is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);

        cmdButton.setOnClickListener(cmdClickListener);
		
		
		acquisDialog = (JDlgGpsAcquisMain)getActivity();
	
		// Registration uses the fragment's hashCode; the handle later goes to the triangle point
		// finder.
		selfHandle = RegMySelf(hashCode());

		long pLibGps = NativeLibGmw8flce.GetLibGps();
		
	    // Needs cadSurface, so it comes after the lookups above; the drawer is bound to this
	    // surface's view handle.
	    crossMarkHandle = NativeLibGcd6cden.CrossSquareMarkDrawer_New(hCadEng, cadSurface.cadViewHandle);
		opzListHandle = NativeLibGmw3dtgp.LibGps_GetOpzListDisGps(pLibGps);

		// The mode is automatic unless the dialog is in Ori mode.
		if (savedInstanceState == null)
		{
			modeAuto = !acquisDialog.isOriMode();
			modePolar = false;
		}
		else
		{
			// Restored values override the default, so after recreation the user's chosen mode is
			// kept.
			modeAuto = savedInstanceState.getBoolean("ModeAuto");
			modePolar = savedInstanceState.getBoolean("ModePolar");
		}
		
		// Call the suitable acquisition method.
		switch (acquisDialog.getSpecialAction())
		{
			// 51 calculates the triangle, 52 accepts the point without asking, and 53 starts
			// triangle acquisition; any other value starts nothing.
			case 51:
				calcTriangle();
				break;

			case 52:
				acquirePoint(false);
				break;

			case 53:
				acquireTriangle();
				break;
				
		}

		// When this runs before onResume, paused is still true and drawCrossMark draws nothing.
		loadOpzList();
		drawCrossMark();		
		// Reflects modeAuto after the branch above; calcTriangle may already have switched it to
		// manual.
		updateModeIcon();
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// These keys must match the ones read in onCreateView.
		outState.putBoolean("ModeAuto", modeAuto);
		outState.putBoolean("ModePolar", modePolar);
		super.onSaveInstanceState(outState);
	}

	@Override
    public void onResume()
    {
    	super.onResume();
    	paused = false;		
    }
 
    @Override
    public void onPause()
    {
    	paused = true;
    	super.onPause();
    }

    /**
     * Update the icon view of acquire command.
     */
    public void updateModeIcon()
    {
	    cmdButton.setImageResource(modeAuto ? R.drawable.ste_gpscadauto : R.drawable.ste_gpscadmanual);
    }
    
	/**
	 * Draw the cross mark on the current point.
	 */
    public synchronized void drawCrossMark()
	{
		// drawCrossMark is synchronized, as is openCadView, so the drawer cannot be deleted there
		// while a draw is in progress. Drawing also stops while the host has updates paused, which
		// openCadView sets.
		if (paused)
			return;
		
    	if (acquisDialog.isUpdatesPaused())
    		return;
      
		// Draw the actual point
		long pAcquisPt = acquisDialog.getAcquisBase();
		
		double dPunCoord[] = new double[3];
		dPunCoord[0] = NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(pAcquisPt);
		dPunCoord[1] = NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(pAcquisPt);
		
		// The mark goes at the acquisition point only when a drawer exists and both coordinates
		// pass isWithinLimit; otherwise it is drawn at the fixed position (10, 10) with the same
		// size and colour.
		if (crossMarkHandle != 0 && 
			NativeLibMercurio.isWithinLimit(dPunCoord[0]) &&
			NativeLibMercurio.isWithinLimit(dPunCoord[1]))
		{
			double mrkSize = 10.0;
			NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(crossMarkHandle, dPunCoord[0], dPunCoord[1], 0.0, (int)mrkSize, 16777215);
		}
		else
		{
			if (crossMarkHandle != 0)
			{
				dPunCoord[0] = 10.0;
				dPunCoord[1] = 10.0;
				double mrkSize = 10.0;
				NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(crossMarkHandle, dPunCoord[0], dPunCoord[1], 0.0, (int)mrkSize, 16777215);
			}
		}
	}

	@Override
	protected void onFinishing()
	{
		// Set first so drawCrossMark stops before the drawer is deleted.
		paused = true;
		
		if (crossMarkHandle != 0)
			NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(crossMarkHandle);
		// Handles are zeroed so a repeated call neither deletes nor unregisters twice.
		crossMarkHandle = 0;
		if (selfHandle != 0)
			UnregMySelf(selfHandle);
		selfHandle = 0;

		// Restore selection modes.
		long hCadEng = NativeLibGmw8flce.GetCadEng();
		
		// Writes back the three values captured in onCreateView.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng, lockFlag, selectionLock, zoomWindowFlag);
		super.onFinishing();
	}
	
	/**
	 * Calculate the triangle acquisition.
	 */
	void calcTriangle()
	{
		long pAcquisPt = acquisDialog.getAcquisBase();
		long pAcqPtOptions = acquisDialog.getAcqPtOptions();

		// A result of 1 zooms to the triangle, switches to manual and starts the point search; -1
		// shows an error toast; any other value does nothing.
		int nRetValue = NativeLibGmw5ucsa.AcquisPtEx_CalcolaAcqTriang(pAcquisPt, pAcqPtOptions);
		if (nRetValue == 1)
		{
			long hView = cadSurface.cadViewHandle;
			if (hView != 0)
			{
				// Zoom on the triangle.
				NativeLibGmw5ucsa.AcquisPtEx_ZoomWindowPtTriang(pAcquisPt, hView);
			}
			
			long pLibGps = NativeLibGmw8flce.GetLibGps();
			// Index of the last group: with 3 groups, nGrPar is 2.
			int nGrPar = NativeLibGmw3dtgp.LibGps_GetGrpArSize(pLibGps) - 1;
			modeAuto = false;
			cadSurface.resumeView();
			updateModeIcon();
			
			long hCadEng = NativeLibGmw8flce.GetCadEng();
			
			int m_nPtTriaCreati = NativeLibGmw5ucsa.AcquisPtEx_GetPtTriaCreati(pAcquisPt);
			// While the point search runs the lock is (true, false, false); onFindEnd sets it back
			// to (true, true, false).
			NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng, true, false, false);
			// Receives the engine, the GPS library, the last group index, the count of triangle
			// points created and the handle registered through RegMySelf.
			NativeLibGmw9obld.ObjBuildFindPtTria_CreateAndExecute(hCadEng, pLibGps, nGrPar, m_nPtTriaCreati, selfHandle);
		}
		else
		{
			if (nRetValue == -1)
			{
				CustomToast.makeErrorToast(acquisDialog, R.string.ToastMsgTriangErr, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Accept the actual point.
	 * @param askConfirmation true to save the temporary point and ask before calculating
	 */
	void acquirePoint(boolean askConfirmation)
	{
		// Does nothing until the view and surface exist.
		if (cadSurface == null)
			return;
	
		// With confirmation the temporary point is saved first. Outside Ori mode a Yes/No dialog
		// picks the finishPoint path, and Ori mode always takes the No path. Without confirmation
		// the Yes path runs at once.
		if (askConfirmation)
		{
			acquisDialog.saveTmpPoint();

			if (!acquisDialog.isOriMode())
			{
				new AlertDialog.Builder(acquisDialog)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.ToastTitCalcolPnt)
				.setMessage(R.string.ToastMsgCalcolPnt)
				.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finishPoint(askConfirmation, true);
					}
				}).
				setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						finishPoint(askConfirmation,false);
					}
				}).
				show();
			}
			else
			{
				finishPoint(askConfirmation, false);
			}
		}
		else
		{
			finishPoint(askConfirmation, true);
		}
	}

	/**
	 * When openLibGPS is true it opens the next dialog: the Pregeo dialog in Pregeo style, the
	 * triangle dialog otherwise. When it is false the acquisition is closed: reset in Pregeo
	 * style, completed as a single line otherwise. It is then suspended, and the special action
	 * returns to 50.
	 */
	private void finishPoint(boolean askConfirmation,boolean openLibGPS)
	{
		long pAcquisPt = acquisDialog.getAcquisBase();
		long pAcqPtOptions = acquisDialog.getAcqPtOptions();
	
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(pAcqPtOptions))
		{
			if (openLibGPS)
			{
				acquisDialog.openPregeoDialog(askConfirmation);
			}
			else
			{
				// Order: reset the point, clear the calculation flag, suspend, return to action
				// 50, then refresh the buttons so they see the new state.
				NativeLibGmw5ucsa.AcquisPtEx_Inizializza(pAcquisPt);
				acquisDialog.setCalcolActive(false);
				NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);
				acquisDialog.setSpecialAction(50);
				acquisDialog.refreshButtons();
			}
		}
		else
		{
			if (openLibGPS)
			{
				acquisDialog.openTriangleDialog();
			}
			else
			{
				if (!openLibGPS)
				{
					NativeLibGmw5ucsa.AcquisPtEx_CompletaAcq1Linea(pAcquisPt, pAcqPtOptions);
					acquisDialog.setCalcolActive(false);
					NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);
					acquisDialog.setSpecialAction(50);
					acquisDialog.refreshButtons();
				}
			}
		}
	}
	
	/**
	 * Acquire the single line.
	 * @param askConfirmation true to calculate the line before completing it
	 */
	public void finishLine(boolean askConfirmation)
	{
		long pAcquisPt = acquisDialog.getAcquisBase();
		long pAcqPtOptions = acquisDialog.getAcqPtOptions();

		// In Pregeo style a confirmed call does nothing. An unconfirmed call resets and suspends
		// without refreshing the buttons.
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(pAcqPtOptions))
		{
			if (!askConfirmation)
			{
				NativeLibGmw5ucsa.AcquisPtEx_Inizializza(pAcquisPt);
				acquisDialog.setCalcolActive(false);
				NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);
				acquisDialog.setSpecialAction(50);
			}
		}
		else
		{
			// With confirmation the line is calculated first. A result of 1 zooms and leaves the
			// acquisition open; any other result, after a toast on -1, falls through to
			// completion. Without confirmation it completes at once.
			boolean bToComplete = true;
			if (askConfirmation)
			{
				acquisDialog.setCalcolActive(true);
				int nRetLin = NativeLibGmw5ucsa.AcquisPtEx_CalcolaAcq1Linea(pAcquisPt, pAcqPtOptions);
				if (nRetLin == 1)
				{
					bToComplete = false;
					long hView = cadSurface.cadViewHandle;
					if (hView != 0)
					{
						// Zoom the CAD view on the linear point.
						NativeLibGmw5ucsa.AcquisPtEx_ZoomWindowPtLineare(pAcquisPt, pAcqPtOptions, hView);
					}
				}
				else
				{
					if (nRetLin == -1)
					{
						CustomToast.makeErrorToast(acquisDialog, R.string.ToastMsgRettaErr, Toast.LENGTH_LONG).show();
					}
				}
			}
	
			if (bToComplete)
			{
				NativeLibGmw5ucsa.AcquisPtEx_CompletaAcq1Linea(pAcquisPt, pAcqPtOptions);
				acquisDialog.setCalcolActive(false);
				NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);

				acquisDialog.setSpecialAction(50);
				acquisDialog.refreshButtons();
			}
		}
	}

	/**
	 * Start triangle acquisition.
	 */
	void acquireTriangle()
	{
		if (cadSurface == null)
			return;
	
		long pAcquisPt = acquisDialog.getAcquisBase();		
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(acquisDialog.getAcqPtOptions()))
		{
			// Adds one triangle distance entry with handle 0 and four values of 1.7e+200, then
			// calculates two lines with confirmation.
			NativeLibGmw5ucsa.AcquisPtEx_AggiungeDistTriang(pAcquisPt, 0L, 1.7e+200, 1.7e+200, 1.7e+200, 1.7e+200);
			finishTwoLines(true);
		}
		else
		{
			acquisDialog.openTriangleDialog();
		}
	}

	/**
	 * Calculate the two line events.
	 * @param askConfirmation true to calculate the two lines before cancelling
	 */
	public void finishTwoLines(boolean askConfirmation)
	{
		// With confirmation, a result of 1 zooms and returns, leaving the acquisition active. Any
		// other result, with a toast on -1, falls through to cancelling. Without confirmation the
		// acquisition is cancelled directly.
		long pAcquisPt = acquisDialog.getAcquisBase();
		long pAcqPtOptions = acquisDialog.getAcqPtOptions();

		// Acquisition.
		if (askConfirmation)
		{
			acquisDialog.setCalcolActive(true);
			int nRetLin = NativeLibGmw5ucsa.AcquisPtEx_CalcolaAcq2Linee(pAcquisPt, pAcqPtOptions);
			if (nRetLin == 1)
			{
				long hView = cadSurface.cadViewHandle;
				if (hView != 0)
				{
					// Zoom the CAD view on the linear point.
					NativeLibGmw5ucsa.AcquisPtEx_ZoomWindowPtLineare(pAcquisPt, pAcqPtOptions, hView);
				}

				return;
			}

			if (nRetLin == -1)
			{
				CustomToast.makeErrorToast(acquisDialog, R.string.ToastMsgLinearErr, Toast.LENGTH_LONG).show();
			}
		}

		NativeLibGmw5ucsa.AcquisPtEx_AnnullaAcq2Linee(pAcquisPt, pAcqPtOptions);
		acquisDialog.setCalcolActive(false);
		NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);

		// Unlike finishLine, the buttons are not refreshed here.
		acquisDialog.setSpecialAction(50);
	}

	/**
	 * Load the options list.
	 */
	void loadOpzList()
	{
		if (cadSurface == null)
		  return;

		// Cleared first so repeated loads do not add duplicates; the loop bound is read from the
		// native list on each pass.
		opzItems.clear();
		for (int i = 0; i < NativeLibGmw3dtgp.OpzListDisGps_GetNuOpz(opzListHandle); i++)
		{
			OpzItem opzItem = new OpzItem();
			opzItem.name = NativeLibGmw3dtgp.OpzListDisGps_GetNomeOpzAt(opzListHandle, i);
			opzItem.description = NativeLibGmw3dtgp.OpzListDisGps_GetDescOpzAt(opzListHandle, i);
			opzItem.quota = NativeLibGmw3dtgp.OpzListDisGps_GetQuotOpzAt(opzListHandle, i);
			opzItems.add(opzItem);
		}
	}
	
	/**
	 * Posts the indices to the handler, so completion runs later on the handler's thread; the
	 * selection lock below is restored right away, before that.
	 */
	public void onFindEnd(int iGrpIndex, int iPunIndex)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("iGrpIndex", iGrpIndex);
		bundle.putInt("iPunIndex", iPunIndex);

		Message msg = new Message();
		msg.what = 100;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);

		// Restore the selection state.
		long hCadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng, true, true, false);
	}

	private void completeTriangle(int iGrpIndex, int iPunIndex)
	{
		long pAcquisPt = acquisDialog.getAcquisBase();
		long pAcqPtOptions = acquisDialog.getAcqPtOptions();
		// Read before completion or reset changes the acquisition; it is later compared with 2 to
		// decide whether to open the point.
		int nPtTria = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(pAcquisPt);

		boolean bRet = false;
		// Non-negative indices complete the triangle, with a toast on failure. A negative index
		// cancels it, except in Pregeo style.
		if (iGrpIndex >= 0 && iPunIndex >= 0)
		{
			bRet = NativeLibGmw5ucsa.AcquisPtEx_CompletaAcqTriang(pAcquisPt, pAcqPtOptions, iGrpIndex, iPunIndex);
			if (!bRet)
			{
				CustomToast.makeErrorToast(acquisDialog, R.string.ToastMsgTriangErr01, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			if (!(NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(acquisDialog.getAcqPtOptions())))
			{
				NativeLibGmw5ucsa.AcquisPtEx_AnnullaAcqTriang(pAcquisPt, pAcqPtOptions);
			}
		}
		// Acquisition method 300 is suspended here whatever the outcome.
		if (NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(pAcqPtOptions) == 300)
		{
			NativeLibGmw5ucsa.AcquisPtEx_Suspend(pAcquisPt);
		}
		if (bRet)
		{
			acquisDialog.saveTmpPoint();
			resetTriangle();
		}

		// Outside Pregeo style the whole acquisition is reset. On success, if a last point exists
		// and the triangle had more than 2 points, message 101 opens it: 3 points post the
		// message, 2 do not.
		if (!(NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(acquisDialog.getAcqPtOptions())))
		{
			resetAcquisition();
			if (bRet)
			{
				long pLibGps = NativeLibGmw8flce.GetLibGps();
				long hPunSel = NativeLibGmw3dtgp.LibGps_GetLastPun(pLibGps);
				if (hPunSel != 0L && nPtTria > 2)
				{
					Bundle bundle = new Bundle();
					bundle.putLong("iPunSel", hPunSel);

					Message msg = new Message();
					msg.what = 101;
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Open the Pregeo point when the Pregeo acquisition style is active.
	 */
	public void resetTriangle()
	{
		// Acts only in Pregeo style; otherwise nothing happens.
		if (NativeLibGmw3dtsa.OpzAcquisPt_IsAcqPtStilePregeo(acquisDialog.getAcqPtOptions()))
		{
			acquisDialog.openPregeoPoint();
		}
	}

	/**
	 * Reset all the acquisition process.
	 */
	public void resetAcquisition()
	{
		// Returns to action 50 in manual mode, pauses and redraws the surface, and in Ori mode
		// closes the host activity with RESULT_OK.
		acquisDialog.setCalcolActive(false);
		acquisDialog.setSpecialAction(50);
		acquisDialog.refreshButtons();
		
		modeAuto = false;
		cadSurface.pauseView();
		cadSurface.regenerateDisplay();
		updateModeIcon();

		if (acquisDialog.isOriMode())
		{
			acquisDialog.setResult(Activity.RESULT_OK, null);
			acquisDialog.finish();
		}
	}
	
	public void selectPoint(long hPunto)
	{
		// Passes the point handle from message 101 to the host's openScarti.
		acquisDialog.openScarti(hPunto);
	}

	public boolean isAutoMode()
	{
		return modeAuto;
	}
	
	public long getCadViewHandle()
	{
		 // Returns 0 before the view has been created.
		 return cadSurface!=null ? cadSurface.cadViewHandle : 0;
	}

	/**
	 * Adds exactly six entries: the mode entry opposite the current mode (manual when auto), undo,
	 * three zoom entries, and hide or show scale according to the scale's current visibility.
	 */
	void addActions(QuickActionPopup qa)
    {
        NavItem aitem=new NavItem(2,getResources().getString(R.string.actioncad_auto),
                getResources().getDrawable(R.drawable.lgm_gpscadauto));
        NavItem mitem=new NavItem(1,getResources().getString(R.string.actioncad_man),
                getResources().getDrawable(R.drawable.lgm_gpscadmanual));
        NavItem bitem=new NavItem(3,getResources().getString(R.string.actioncad_back),
                getResources().getDrawable(R.drawable.lcb_visundo));
        NavItem ze_item=new NavItem(4,getResources().getString(R.string.actioncad_zoomext),
                getResources().getDrawable(R.drawable.lcb_viszoomext));
        NavItem zm_item=new NavItem(5,getResources().getString(R.string.actioncad_zoommis),
                getResources().getDrawable(R.drawable.lgm_gpscadzoommis));
        NavItem uz_item=new NavItem(6,getResources().getString(R.string.actioncad_zoomwin),
                getResources().getDrawable(R.drawable.lcb_viszoomrect));
        NavItem sc_item=new NavItem(9,getResources().getString(R.string.actioncad_showscale),
                getResources().getDrawable(R.drawable.lcb_gpscadscaleoff));
        NavItem ss_item=new NavItem(10,getResources().getString(R.string.actioncad_hidescale),
                getResources().getDrawable(R.drawable.lcb_gpscadscaleon));
        if(isAutoMode())
            qa.addAction(mitem);
        else
            qa.addAction(aitem);
        qa.addAction(bitem);
        qa.addAction(ze_item);
        qa.addAction(zm_item);
        qa.addAction(uz_item);
        if(cadSurface.isScaleVisible())
            qa.addAction(ss_item);
        else
            qa.addAction(sc_item);
    }

    void toggleMode()
    {
        // During triangle action 51 the mode is forced to manual and the icon is left unchanged.
        boolean triangMode=(acquisDialog.getSpecialAction()==51);
        boolean useAutoMode=false;
        if(!triangMode)
        {
            modeAuto = !modeAuto;
            useAutoMode=true;
        }
        else
        {
            //Non consento la modifica nel caso sia triangolo: la modalità resta manuale
            modeAuto = false;
        }
        if(useAutoMode)
            updateModeIcon();
    }

    void undoAction()
    {
        if(cadSurface!=null)
        {
            cadSurface.zoomPrevious();
        }
    }

    void centerOnPoint()
    {
        if(cadSurface!=null)
        {
            long currPoint;
            currPoint=acquisDialog.getAcquisBase();
            double x=NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(currPoint);
            double y=NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(currPoint);
            // The Z coordinate is not range-checked; only X and Y decide between centring and the
            // warning toast.
            double z=NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(currPoint);
            if(NativeLibMercurio.isWithinLimit(x) &&
                    NativeLibMercurio.isWithinLimit(y))
            {
                long hCadEng=NativeLibGmw8flce.GetCadEng();
                NativeLibGcd6cden.GcadEng_CenterView(hCadEng,cadSurface.cadViewHandle,x,y,z);
            }
            else
            {
                //Devo mostrare una finestra di avviso in quanto il punto
                //non è valido.
                Toast toast=CustomToast.makeErrorToast(acquisDialog,
                        R.string.ToastNoPointMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    void zoomWindow()
    {
        if(cadSurface!=null)
        {
            cadSurface.viewZoomWindow();
        }
    }

    void zoomExtents()
    {
        if(cadSurface!=null)
        {
            cadSurface.zoomToBounds(0,0,0,0);
        }
    }

    @Override
    public void onCadStart()
    {
        detached=true;
    }

    /**
     * Pauses host updates so drawCrossMark stops, deletes the drawer, sets the lock to (false,
     * false, true), and records in reservedFlag whether the scale was hidden; onCadViewClosed
     * undoes each step.
     */
    @Override
    public synchronized void openCadView(Activity activity)
    {
        acquisDialog.setUpdatesPaused(true);
        if (crossMarkHandle!=0)
        {
            NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(crossMarkHandle);
            crossMarkHandle=0;
        }

        long hCadEng=NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng,false,false,true);
        reservedFlag=cadSurface.hideScaleIfVisible();
        super.openCadView(activity);
    }

    /**
     * Like openCadView, but host updates and the selection lock are left untouched.
     */
    @Override
    public void openPointDistDialog(Activity activity)
    {
        if (crossMarkHandle!=0)
        {
            NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(crossMarkHandle);
            crossMarkHandle=0;
        }
        reservedFlag=cadSurface.hideScaleIfVisible();
        super.openPointDistDialog(activity);
    }

    @Override
    public void onCadViewClosed()
    {
        // Restores the acquisition lock and rebuilds the drawer, then shows the scale again if
        // openCadView hid it. Updates resume last, so drawCrossMark only runs once the new drawer
        // exists.
        long hCadEng=NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(hCadEng,true,true,false);
        crossMarkHandle=NativeLibGcd6cden.CrossSquareMarkDrawer_New(hCadEng,cadSurface.cadViewHandle);
        if(reservedFlag)
            cadSurface.toggleScale();
        acquisDialog.setUpdatesPaused(false);
    }

    @Override
    public void onPointDistClosed()
    {
        // Only the drawer and scale are restored, because openPointDistDialog changed nothing
        // else.
        long hCadEng=NativeLibGmw8flce.GetCadEng();
        crossMarkHandle=NativeLibGcd6cden.CrossSquareMarkDrawer_New(hCadEng,cadSurface.cadViewHandle);
        if(reservedFlag)
            cadSurface.toggleScale();
    }

	/**
	 * Returns the handle kept in selfHandle; onFinishing unregisters it only when it is non-zero.
	 */
	public native long RegMySelf(int hashCode);
	public native void UnregMySelf(long hSelf);
}
