/*
 * Draws, on a CAD surface, one line from each plan station to each of its points coded 2 or 0,
 * taking stations and points from the native data held by the hosting JDlgResElabMain activity. On
 * view creation the page saves three engine flags, sets its own selection lock and wires four zoom
 * buttons to the surface, and onFinishing writes the saved flags back. The handles of the created
 * lines are kept in addedEntities so that drawPlanEntities can delete them through
 * removeDrawnEntities before drawing again.
 */
package lannebex.mercurio.toporientation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * The hosting activity must be a JDlgResElabMain: onCreateView casts getActivity() to it, and the
 * drawing reads its nativeHandle.
 */
public class ReselabPageCadFragment extends JMercurioCADFragment implements  CadFragmentCallback
{
	// ---------- campi generali ----------
		private boolean lockEnabled;
		private boolean selectionLockEnabled;
		private boolean showZoomWindow;
		
	// ---------- campi ---------
		protected JViewControlCADSurface cadSurface;
		protected Button btnMaxExt;
		protected Button btnZoomWin;
		protected Button btnPrecView; 	
		protected Button btnScale;
		
		protected JDlgResElabMain dlgMain = null;
		/**
		 * Handles of the lines this page has created; removeDrawnEntities deletes every entry from
		 * the engine and then empties the list.
		 */
		protected ArrayList<Long> addedEntities = new ArrayList<Long>();
	
	// ---------- onCreate ----------
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			//Riferimento al surface view
			View rv = inflater.inflate(R.layout.lto_fragment_mercurio_reselab_pagecad, container, false);			
			// The view is stored in the inherited field surface and again in cadSurface, whose
			// engineHandle is used by every native call in this class; both casts throw
			// ClassCastException if the layout holds another view type under this id.
			surface = (JMercurioCADSurfaceEntity)rv.findViewById(R.id.reselab_pagecad_surfcadView);				
			cadSurface =(JViewControlCADSurface) surface;
			
			cadSurface.setViewControlVars(this, false, false);
			
			super.onCreateView(inflater, container, savedInstanceState);			
						
			// ---------- get library handle and store enabled flags ----------
			long hLib = cadSurface.engineHandle;
			
			// The three flags are read before the selection lock call below changes them, so
			// onFinishing can pass them back unchanged; swapping the two steps would restore this
			// page's values instead.
			lockEnabled = NativeLibGcd6cden.GcadEng_GetLock(hLib);
			selectionLockEnabled = NativeLibGcd6cden.GcadEng_GetSelectionLock(hLib);
			showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(hLib);

			// ---------- set the selection locks for this page ----------
			NativeLibGcd6cden.GcadEng_SetSelectionLock(hLib, true, true, false);

			// ---------- associate quick commands ----------
			btnMaxExt = (Button)rv.findViewById(R.id.reselab_pagecad_btnMaxExt);
			btnZoomWin = (Button)rv.findViewById(R.id.reselab_pagecad_btnZoomWin);
			btnPrecView = (Button)rv.findViewById(R.id.reselab_pagecad_btnPrecView); 	
			btnScale = (Button)rv.findViewById(R.id.reselab_pagecad_btnScale);
			
			btnMaxExt.setOnClickListener(buttonListener);
			btnZoomWin.setOnClickListener(buttonListener);
			btnPrecView.setOnClickListener(buttonListener);
			btnScale.setOnClickListener(buttonListener);
			
			// ---------- populate dialog ----------
			dlgMain = (JDlgResElabMain)getActivity();				
						
			// dlgMain must be set before this call, because drawPlanEntities reads
			// dlgMain.nativeHandle.
			drawPlanEntities();
			
			return rv;
		}
		
		/**
		 * Writes back the flags saved in onCreateView, in the same argument order used there,
		 * before the superclass finishing runs.
		 */
		@Override
		protected void onFinishing()
		{
			// ---------- restore locks ----------
			NativeLibGcd6cden.GcadEng_SetSelectionLock(cadSurface.engineHandle, lockEnabled, selectionLockEnabled, showZoomWindow);
			
			super.onFinishing();
		}
			
			@Override
			public void	onSaveInstanceState(Bundle outState)
			{
				super.onSaveInstanceState(outState);	
			}
			
				
		/**
		 * Rebuilds the line set from scratch: old lines are deleted first, so calling this again
		 * leaves no duplicates. Lines are created inside the loops and attached to the target
		 * drawing of type 0 only after both loops finish.
		 */
		protected void drawPlanEntities()
		{
			// ---------- rimuovo entità già disegnate, se presenti ----------	
			removeDrawnEntities();
			
			// ---------- handles comodi ----------
			long hLib = cadSurface.engineHandle;
			
			// ---------- costruisco lo schema delle distanze ----------
			int sz1, sz2;
			
			sz1 = NativeLibGmw4uclc.CDtStaElabor_GetPlanStaArSize(dlgMain.nativeHandle);
			for(int i = 0;i < sz1;i++)
			{
				long hSta = NativeLibGmw4uclc.DatiStaElabor_GetSta(NativeLibGmw4uclc.CDtStaElabor_GetPlanStaAt(dlgMain.nativeHandle, i));
				
				double dStaX = NativeLibGmw2dtgn.Egn_GetCoordX(hSta);
				double dStaY = NativeLibGmw2dtgn.Egn_GetCoordY(hSta);
								
				// The point count is kept per station, so it is read with the station index i.
				sz2 = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunArSize(dlgMain.nativeHandle, i);
				
				for(int j = 0;j < sz2;j++)
				{					
					long hDatiPun = NativeLibGmw4uclc.CDtStaElabor_GetPlanPunAt(dlgMain.nativeHandle, i, j);					
					long hPunOri = NativeLibGmw4uclc.DatiPunElabor_GetPun(hDatiPun);
					
					boolean isTop = NativeLibGmw2dtgn.Egn_IsCoded(hPunOri, 2);
					boolean isTopImplicito = NativeLibGmw2dtgn.Egn_IsCoded(hPunOri, 0);
					
					// Points carrying neither code 2 nor code 0 get no line.
					if(!(isTop || isTopImplicito))
						continue;								
					
					double currPunX =  NativeLibGmw2dtgn.Egn_GetCoordX(hPunOri);
					double currPunY =  NativeLibGmw2dtgn.Egn_GetCoordY(hPunOri);
					
					// gestione limiti (dirDist)
					if( 
					    NativeLibMercurio.isAboveLimit(currPunX) ||
					    NativeLibMercurio.isAboveLimit(currPunY)
					  )
					{
						// When a coordinate is above the limit, the point's Dato2 value plus the
						// station's AnCoAz value is used instead: for example 30 and 70 give 100,
						// and the point becomes the station offset by CalcCoordEst and
						// CalcCoordNord of 1000 along 100. If either value is out of limit, the
						// coordinates stay as they were and the check below skips the point.
						double currPunAz = NativeLibGmw3dtlc.Pun_GetDato2(hPunOri);
						double currStaAz = NativeLibGmw3dtlc.Sta_GetAnCoAz(hSta);
						
						if(NativeLibMercurio.isWithinLimit(currPunAz) && NativeLibMercurio.isWithinLimit(currStaAz))
						{
							currPunAz += currStaAz;
							currPunX = dStaX + NativeLibGdk0lang.CalcCoordEst(1000, currPunAz);
							currPunY = dStaY + NativeLibGdk0lang.CalcCoordNord(1000, currPunAz);
						}							
					}
					
					// se i valori mancanti permangono, non disegno nulla!
					if(!(NativeLibMercurio.isWithinLimit(currPunX) && NativeLibMercurio.isWithinLimit(currPunY)))
						continue;
										
					// Both ends sit at elevation 0.0 on layer 0 with the continuous line type; the
					// short argument is 1 for code-2 points and 3 for points with only code 0.
					long hLine = NativeLibGcd6cden.GcadEng_CreateLineAllData(hLib, NativeLibGcd6cden.GcadEng_GetLayer0(hLib), NativeLibGcd6cden.GcadEng_GetLtypeContinuous(hLib), isTop ? (short) 1 : (short) 3,
							                        dStaX, dStaY, 0.0, currPunX, currPunY, 0.0);
										
					NativeLibGcd6cden.GcadEng_SetLineWidthOfEnt(hLib, hLine, 1);
					
					// The handle is kept so the line can be deleted on the next redraw.
					addedEntities.add(hLine);
				}
			}			
						
			long hDrawing = NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(hLib, 0);
			
			for(int i = 0;i < addedEntities.size();i++)					
				NativeLibGcd6cden.GcadEng_AddAndDrawEntToList(hLib, addedEntities.get(i), hDrawing);						
		}
		
		/**
		 * Deletes from the engine every line recorded in addedEntities, then empties the list;
		 * with an empty list it does nothing.
		 */
		protected void removeDrawnEntities()
		{
			// ---------- handles comodi ----------
			long hLib = cadSurface.engineHandle;
			
			// ---------- rimozione entità dalle liste edita e draw ----------
			for(int i = 0;i < addedEntities.size();i++)
				NativeLibGcd6cden.GcadEng_RemoveAndDelFromList(hLib, addedEntities.get(i));
			
			// ---------- svuotamento lista entità ----------
			addedEntities.clear();
		}
		
		// ---------- callbacks della superficie CAD, non usati in questa pagina ----------
		@Override
		public void onNewOriDialogClosed() {}
		
		@Override
		public void onGisTypePointCreated() {}
		
		@Override
		public void onOtherTypePointCreated() {}
		
		@Override
		public void onGraphicPointCreated() {}
		
		@Override
		public void onPointSelected() {}
		
		// click listener
					ThrottledClickListener buttonListener = new ThrottledClickListener()
					{
						// Dispatches on the pressed view's id; a click while cadSurface is null,
						// or from a view with any other id, does nothing.
						@Override
						public void onThrottledClick(View v)
						{
							if(cadSurface == null)
								return;
												
		    				// ---------- identifico il bottone premuto ----------
		    				int id = v.getId();
		    				
		    				if(id == R.id.reselab_pagecad_btnMaxExt)
		    				{
		    					cadSurface.zoomToBounds(0, 0, 0, 0);
		    				}
		    				else if(id == R.id.reselab_pagecad_btnZoomWin)
		    				{
		    					cadSurface.viewZoomWindow();
		    				}	
		    				else if(id == R.id.reselab_pagecad_btnPrecView)
		    				{
		    					cadSurface.zoomPrevious();
		    				}
		    				else if(id == R.id.reselab_pagecad_btnScale)
		    				{
		    					cadSurface.toggleScale();
		    				}
						}		    												
					};
			
}
