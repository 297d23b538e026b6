/*
 * Shows two 3D points side by side and computes the horizontal distance, height difference, slope,
 * inclined distance and azimuth between them. Each side gets its point from one of four sources: a
 * new measurement, the point tree, the list of last points, or a pick in the CAD view. Every
 * source first sets currentSide, and the point then arrives by a different path: activity results,
 * the native onSelect callback, or directly. Each path writes the coordinates into pointCoords and
 * calls computeResults. The CAD engine's lock flags are saved in onCreate, relaxed for picking,
 * and restored in onExit.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticPosAngle;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.main.IPntDistCadInterface;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgPFCLastPnts;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgCalcPntDist extends ActionBarActivity implements IPntDistCadInterface
{
	TextView coord1Label,coord2Label;
	
	TextView nameFrom;
	GStaticCoord1 coord1From;
	GStaticCoord2 coord2From;
	GStaticQuote quotaFrom;
	TextView nameTo;
	GStaticCoord1 coord1To;
	GStaticCoord2 coord2To;
	GStaticQuote quotaTo;
	GStaticDist distOr;
	GStaticDist distLine;
	GStaticDouble slope;
	GStaticDist distIncline;
	GStaticPosAngle azimuth;
	
	ImageButton measureButtonA,measureButtonB;
	ImageButton selectButtonA,selectButtonB;
	ImageButton lastPntButtonA,lastPntButtonB;
	ImageButton selCadButtonA,selCadButtonB;

	/**
	 * Side that the next incoming point fills: -1 none, 0 the first (From) point, 1 the second
	 * (To) point.
	 */
	private int currentSide=-1;

	/**
	 * Handle returned by RegMySelf; it is nonzero while this activity is registered for native
	 * callbacks, and onExit releases it and zeroes it.
	 */
	protected long cadRegistration;
	/**
	 * Entity handle that fillSideFromEntity reads; setPointFromHandle stores it.
	 */
	private long firstEgn;
	
	/**
	 * Native selection object made by pickPointInCad; onSelect reads the picked points from it.
	 */
	private long selPointHandle;

	/**
	 * Coordinates of both points in the order x1, y1, z1, x2, y2, z2; computeResults reads all
	 * six.
	 */
	protected double[] pointCoords;
	private boolean isGpsProfile;

	/**
	 * CAD engine flags saved in onCreate so that onExit can restore them after this screen has
	 * changed them.
	 */
	private boolean savedLock;
	private boolean savedSelectionLock;
	private boolean savedShowZoomWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lcad_activity_mercurio_calcpntdist);
		
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		coord1Label = (TextView) findViewById(R.id.dlgcalcpntdist_txtlblCoord1);
		coord2Label = (TextView) findViewById(R.id.dlgcalcpntdist_txtlblCoord2);

		nameFrom=(TextView) findViewById(R.id.dlgcalcpntdist_txtvalNomeFrom);		
		coord1From=(GStaticCoord1)findViewById(R.id.dlgcalcpntdist_txtvalCoord1From);
		coord2From=(GStaticCoord2)findViewById(R.id.dlgcalcpntdist_txtvalCoord2From);
        quotaFrom=(GStaticQuote)findViewById(R.id.dlgcalcpntdist_txtvalQuotaFrom);
		
		nameTo=(TextView)findViewById(R.id.dlgcalcpntdist_txtvalNomeTo);
		coord1To=(GStaticCoord1)findViewById(R.id.dlgcalcpntdist_txtvalCoord1To);
		coord2To=(GStaticCoord2)findViewById(R.id.dlgcalcpntdist_txtvalCoord2To);
		quotaTo=(GStaticQuote)findViewById(R.id.dlgcalcpntdist_txtvalQuotaTo);

		distOr= (GStaticDist)findViewById(R.id.dlgcalcpntdist_txtvalDistOr);
		distLine = (GStaticDist)findViewById(R.id.dlgcalcpntdist_txtvalDisl);
		slope=(GStaticDouble)findViewById(R.id.dlgcalcpntdist_txtvalPend);
		distIncline=(GStaticDist)findViewById(R.id.dlgcalcpntdist_txtvalDistInc);
		azimuth = (GStaticPosAngle)findViewById(R.id.dlgcalcpntdist_txtvalAzimut);


		
		measureButtonA =(ImageButton)findViewById(R.id.dlgcalcpntdist_btnMis_A);
		selectButtonA = (ImageButton)findViewById(R.id.dlgcalcpntdist_btnSel_A);
		lastPntButtonA = (ImageButton)findViewById(R.id.dlgcalcpntdist_btnLastPnt_A);
		selCadButtonA = (ImageButton) findViewById(R.id.dlgcalcpntdist_btnSelCad_A);

		
		measureButtonB =(ImageButton)findViewById(R.id.dlgcalcpntdist_btnMis_B);
		selectButtonB = (ImageButton)findViewById(R.id.dlgcalcpntdist_btnSel_B);
		lastPntButtonB = (ImageButton)findViewById(R.id.dlgcalcpntdist_btnLastPnt_B);
		selCadButtonB = (ImageButton) findViewById(R.id.dlgcalcpntdist_btnSelCad_B);
		
		
		// Axis captions come from the native measurement-unit settings, so the labels match the
		// coordinate system in use.
		coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
		
		nameFrom.setText("");
		coord1From.setText("-");
		coord2From.setText("-");
		quotaFrom.setText("-");
		
		nameTo.setText("");
		coord1To.setText("-");
		coord2To.setText("-");
		quotaTo.setText("-");
		
		distOr.setText("-");
		distLine.setText("-");
		slope.setText("-%");
		distIncline.setText("-");
		azimuth.setText("-");
		
		measureButtonA.setOnClickListener(clearListenerA);
		selectButtonA.setOnClickListener(selectPunListenerA);
		lastPntButtonA.setOnClickListener(lastPntListenerA);
		selCadButtonA.setOnClickListener(createCadListenerA);

		
		measureButtonB.setOnClickListener(clearListenerB);
		selectButtonB.setOnClickListener(selectPunListenerB);
		lastPntButtonB.setOnClickListener(lastPntListenerB);
		selCadButtonB.setOnClickListener(createCadListenerB);

		// Registering with the hash code ties native callbacks such as onSelect to this instance;
		// the handle is needed later by pickPointInCad.
		cadRegistration = RegMySelf(this.hashCode());
		this.firstEgn=0;
		this.selPointHandle=0;
		
		pointCoords=new double[6];

		long extendOpenID=0;
		// The pEnt extra is loaded only on a fresh start, so a recreated activity does not load it
		// again; a value of zero loads nothing.
		if(savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras(); 
			extendOpenID = extras.getLong("pEnt");
			loadEntity(extendOpenID);
		}



		long prfCtl = NativeLibGmw8flce.GetUserProf();
		// Any of the GPS profile variants switches measuring to GPS groups instead of topographic
		// stations, both here in the icon and later in startMeasure and openLastPoints.
		isGpsProfile = NativeLibGmw2scom.UserProfile_IsProfileGps(prfCtl)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(prfCtl)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(prfCtl)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(prfCtl)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsGis(prfCtl)
				|| NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(prfCtl);		
		
		if (isGpsProfile)
		{
			measureButtonA.setImageResource(R.drawable.lcb_selpickmisgps);
			measureButtonB.setImageResource(R.drawable.lcb_selpickmisgps);
		}
		
		long cadEngine=NativeLibGmw8flce.GetCadEng();
		this.savedLock=NativeLibGcd6cden.GcadEng_GetLock(cadEngine);
		this.savedSelectionLock=NativeLibGcd6cden.GcadEng_GetSelectionLock(cadEngine);
		this.savedShowZoomWindow=NativeLibGcd6cden.GcadEng_GetShowZoomWindow(cadEngine);
		
		// Selection is unlocked while this screen is open so points can be picked in the CAD view;
		// the previous state was captured just above.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngine, false, false, true);


	}

	private void loadEntity(long extendOpenID)
	{
		// The entity is tried first as a line, then as a point, then as an insert. A line fills
		// both sides from its two ends. A point or insert fills only the first side and leaves
		// currentSide at 1, so the next pick goes to the second side.
		if(extendOpenID==0)
			return;
		
		long cadEngine=NativeLibGmw8flce.GetCadEng();
					
		double[] returnArray=new double[6];
		
		if(NativeLibGcd6cden.GcadEng_GetValLine( cadEngine,extendOpenID,returnArray ))
		{
			this.currentSide=0;
			this.setPointValues(new String("-"),returnArray[0],returnArray[1],returnArray[2]);
			this.currentSide=1;
			this.setPointValues(new String("-"),returnArray[3],returnArray[4],returnArray[5]);
		}
		else if(NativeLibGcd6cden.GcadEng_GetValPnt( cadEngine,extendOpenID,returnArray ))
		{
			this.currentSide=0;
			this.setPointValues(new String("-"),returnArray[0],returnArray[1],returnArray[2]);
			this.currentSide=1;
		}
		else if(NativeLibGcd6cden.GcadEng_GetValInsert( cadEngine,extendOpenID,returnArray ))
		{
			this.currentSide=0;
			this.setPointValues(new String(NativeLibGcd6cden.GcadEng_GetInsertName( cadEngine,extendOpenID )),returnArray[0],returnArray[1],returnArray[2]);
			this.currentSide=1;
		}
		
		// Clears the CAD selection that opened this screen, so it does not carry over into later
		// picks.
		NativeLibGcd6cden.GcadEng_DeselectAllEnt(cadEngine);

	}

	@Override
	protected  void onExit()
	{		
		if(cadRegistration!=0)
		{
			this.UnregMySelf(cadRegistration);
		}
		cadRegistration=0;
		
		// Puts back the three flags saved in onCreate, undoing the selection unlock.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), this.savedLock,this.savedSelectionLock,this.savedShowZoomWindow);
		
		super.onExit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			this.setResult(RESULT_CANCELED, null);
			finish();
			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			this.setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void startMeasure()
	{
		// The generated name is handed to the measurement so the new point gets a name that is not
		// already taken.
		String uniqueName = GeoSearchUtils.nextUniqueName(true, false, 1);
			
		// Measuring needs a current station in topographic profiles or a current group in GPS
		// profiles; without one, only an error toast is shown.
		if (!isGpsProfile)
		{	if(NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp())==0)
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgNoStazForMeas,
						Toast.LENGTH_LONG).show();
			}
			else
			{
				((BaseApplication) getApplication()).doMeasureTopog(this,
					uniqueName);
			}
		}
		else
		{
			if(NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps())==0)
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsgNoGrpForMeas,
						Toast.LENGTH_LONG).show();
			}
			else
			{
				((BaseApplication) getApplication()).doMeasureGps(this,
						uniqueName);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	if ((data!=null)&&(requestCode == 0x3F49) && (resultCode == RESULT_OK))
		{
			setPointFromHandle(data.getLongExtra("pEgnSel", 0));
		}
		else if ((data!=null)&&(requestCode == 0x3F4A) && (resultCode == RESULT_OK))
		{
			setPointFromHandle(data.getLongExtra("pEgnSel", 0));
		}
		else if( (requestCode==102) && (resultCode==RESULT_OK) )
	   	{
	   		long handle=0;
	   		if (!isGpsProfile)
			{
	   			long lcmp=NativeLibGmw8flce.GetLibCmp();
				long sta=NativeLibGmw3dtlc.LibCmp_GetCurrSta(lcmp);	
				int punnum=NativeLibGmw3dtlc.LibCmp_GetPunArSize(lcmp,sta);
				if(punnum!=0)
					handle = NativeLibGmw3dtlc.LibCmp_GetPunAt(lcmp, sta,punnum-1);
			}
			else
			{
				long lgps=NativeLibGmw8flce.GetLibGps();
				handle=NativeLibGmw3dtgp.LibGps_GetLastPun(lgps);
			}

	   		if( handle!=0 )
	   			setPointFromHandle(handle);	    	    
	   	}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void openLastPoints()
	{
		Intent intent = new Intent(this, JDlgPFCLastPnts.class);

		
		long val=0;
		boolean isOk=false;
		// The extra differs by profile. Topographic profiles pass the current station handle,
		// while GPS profiles pass the current group's index in the group list, found by a linear
		// scan. For example, if the current group is the third one, index 2 is passed. If no
		// current station or group is found, no dialog opens.
		if (!isGpsProfile)
		{
			val=NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
			isOk=(val!=0);
		}
		else
		{
			long lgps=NativeLibGmw8flce.GetLibGps();
			long currgrp=NativeLibGmw3dtgp.LibGps_GetCurrGrp(lgps);
			int numgrp=NativeLibGmw3dtgp.LibGps_GetGrpArSize(lgps);
			for(int i=0;(!isOk)&&(i<numgrp);i++)
			{
				long grp=NativeLibGmw3dtgp.LibGps_GetGrpAt(lgps, i);
				if(grp==currgrp)
				{
					isOk=true;
					val=i;
				}
			}
		}
			
		if(isOk)
		{	
			intent.putExtra("pCurSta", val);
			startActivityForResult(intent, 16202);
		}
	}
	
	protected void pickPointInCad()
	{
			// The CAD view is shown first. Then a native selection object is created with this
			// activity's registration, and the engine later answers through onSelect.
			Intent myIntent = new Intent(this, JDlgMercurioCADView.class);
			myIntent.putExtra("CreateCadActivity", true);
			myIntent.putExtra("HelpMessageID", R.string.dlgcalcpntdist_helpText);
			startActivity(myIntent);

			this.selPointHandle = NativeLibGmw9obld.ObjBuildSelPointForDist_CreateAndExecute(NativeLibGmw8flce.GetCadEng(),true,cadRegistration,0);
	}


	protected void selectPointFromTree()
	{
		Intent intent = new Intent(this, JDlgSelPunTree.class);

		startActivityForResult(intent, 0x3F49);
	}
	
	protected void setPointFromHandle(long pnt)
	{
		// A zero handle means nothing was chosen, and the sides are left unchanged.
		if(pnt==0)
			return;
		
		// fillSideFromEntity reads firstEgn into the side given by currentSide. It is then reset so
		// that later calls fill no side until a button sets one again.
		this.firstEgn=pnt;
		this.fillSideFromEntity();
		currentSide=-1;
	}
	
	protected void setPointValues(String name,double x, double y,double z)
	{	
		// Values go to the first point only when currentSide is 0. Any other value, including -1,
		// writes the second point. The result is then recomputed at once.
		long uProf=NativeLibGmw8flce.GetUserProf();
		NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(uProf);	

		
			if (currentSide == 0)
			{

				nameFrom.setText(name);
				coord1From.setCoordValues(x, y, coord1From, coord2From, null);
				quotaFrom.setValue(z);
				
				pointCoords[0]=x;
				pointCoords[1]=y;
				pointCoords[2]=z;
			}
			else
			{

				
				nameTo.setText(name);
				coord1To.setCoordValues(x, y, coord1To, coord2To, null);
				quotaTo.setValue(z);
				
				pointCoords[3]=x;
				pointCoords[4]=y;
				pointCoords[5]=z;
			}
	
		this.computeResults();
	}
	
	protected void fillSideFromEntity()
	{
		// Only the side named by currentSide is filled from firstEgn. With currentSide at -1, both
		// blocks are skipped and only the results are recomputed.
		long uProf=NativeLibGmw8flce.GetUserProf();
		NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(uProf);	
		
		String name="-";
		double x=0, y=0,z=0;
		
		long pun=0;
		if(currentSide==0)
			pun=this.firstEgn;
		if(pun!=0)
		{				
			// Point entities are read through the point accessors and any other entity type
			// through the generic entity accessors.
			if(NativeLibGmw2dtgn.Egn_GetEgnType(pun)==lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue)
			{
				name=NativeLibGmw2dtgn.Egn_GetNome(pun);
				x=NativeLibGmw3dtlc.Pun_GetCoordX(pun);
				y=NativeLibGmw3dtlc.Pun_GetCoordY(pun);
				z=NativeLibGmw3dtlc.Pun_GetCoordZ(pun);
			}
			else
			{
				name=NativeLibGmw2dtgn.Egn_GetNome(pun);
				x=NativeLibGmw2dtgn.Egn_GetCoordX(pun);
				y=NativeLibGmw2dtgn.Egn_GetCoordY(pun);
				z=NativeLibGmw2dtgn.Egn_GetCoordZ(pun);
			}
			
			nameFrom.setText( name );
			coord1From.setCoordValues(x, y, coord1From, coord2From, null);
			quotaFrom.setValue(z);

			pointCoords[0]=x;
			pointCoords[1]=y;
			pointCoords[2]=z;
		}
		pun=0;	
		if(currentSide==1)
			pun=this.firstEgn;
		if(pun!=0)
		{			
			if(NativeLibGmw2dtgn.Egn_GetEgnType(pun)==lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumEgnType.eEtPun.m_iValue)
			{
				name=NativeLibGmw2dtgn.Egn_GetNome(pun);
				x=NativeLibGmw3dtlc.Pun_GetCoordX(pun);
				y=NativeLibGmw3dtlc.Pun_GetCoordY(pun);
				z=NativeLibGmw3dtlc.Pun_GetCoordZ(pun);
			}
			else
			{
				name=NativeLibGmw2dtgn.Egn_GetNome(pun);
				x=NativeLibGmw2dtgn.Egn_GetCoordX(pun);
				y=NativeLibGmw2dtgn.Egn_GetCoordY(pun);
				z=NativeLibGmw2dtgn.Egn_GetCoordZ(pun);
			}
			
			nameTo.setText( name );
			coord1To.setCoordValues(x, y, coord1To, coord2To, null);
			quotaTo.setValue(z);

			pointCoords[3]=x;
			pointCoords[4]=y;
			pointCoords[5]=z;
		}
		
		
		this.computeResults();
	}

	/**
	 * The first side's measure button blanks that side's fields before measuring; pointCoords
	 * keeps the old values until a new point arrives.
	 */
	ThrottledClickListener	clearListenerA	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=0;
			nameFrom.setText("");
			coord1From.setText("");
			coord2From.setText("");
			quotaFrom.setText("");


			startMeasure();
		}
	};

	ThrottledClickListener	selectPunListenerA	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=0;
			selectPointFromTree();
		}
	};
	
	
	ThrottledClickListener	lastPntListenerA	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=0;
			openLastPoints();
		}
	};
	
	
	ThrottledClickListener	createCadListenerA	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=0;
			pickPointInCad();
		}
	};
	
	
	
	
	ThrottledClickListener	clearListenerB	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=1;
			nameTo.setText("");
			coord1To.setText("");
			coord2To.setText("");
			quotaTo.setText("");

			startMeasure();
		}
	};

	ThrottledClickListener	selectPunListenerB	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=1;
			selectPointFromTree();
		}
	};

	
	
	ThrottledClickListener	lastPntListenerB	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=1;
			openLastPoints();
		}
	};
	
	
	ThrottledClickListener	createCadListenerB	= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			currentSide=1;
			pickPointInCad();
		}
	};
	
	
	
	// brings an angle in gradians into the range [0, 400)
	double normalizeAngle(double val)
	{
		// Values outside the native limit, such as the missing-value marker, are returned
		// unchanged. The small tolerance keeps results within 0.00005 of 0 or 400 from wrapping.
		// For example, -10 becomes 390, 410 becomes 10, and -0.00003 stays as it is.
		if(NativeLibMercurio.isWithinLimit(val))
		{
			while(val<-5e-05)
				val+=400;
			while(val>399.99995)
				val-=400;
		}
		return val;
	}
	
	// azimuth in gradians, measured from the Y axis
	private double computeAzimuth(double deltaX,double deltaY) 
	{	double azimMi = (deltaX == 0.0) ? ((deltaY >= 0.0) ? 0.0:	200.0) : 
									((deltaY == 0.0) ? ((deltaX >= 0.0) ? 100.0 : 300.0 )  :  normalizeAngle(100.0-Math.atan2(deltaY,deltaX)*63.66197722844561) );
		
		return azimMi;
	}
	
	
	private void computeResults()
	{
		double x1=pointCoords[0],x2=pointCoords[3];
		double y1=pointCoords[1],y2=pointCoords[4];
		double z1=pointCoords[2],z2=pointCoords[5];
		
		// Deltas are second minus first, so the azimuth points from the first point toward the
		// second, like the height difference below, which is also second minus first.
		double deltaX = x2 - x1;
		double deltaY = y2 - y1;
		// If either delta is beyond the native limit, for instance because a side still holds a
		// missing coordinate, nothing is updated and the previous values stay on screen.
		if(	NativeLibMercurio.isAboveLimit(deltaX) || NativeLibMercurio.isAboveLimit(deltaY))
		{
			return;
		}
		
		
		double dimOr = Math.sqrt( deltaX*deltaX + deltaY*deltaY);
		double azimMi = computeAzimuth(deltaX,deltaY);
		// 1.7E200 stands for a missing value
		double dimLin=1.7E200;
		double distInc;
		// The height difference and inclined distance need both heights. For example, with deltaX
		// 3, deltaY 4, z1 10 and z2 12, the horizontal distance is 5, the height difference is 2,
		// and the inclined distance is √29, about 5.385.
		if(NativeLibMercurio.isWithinLimit(z1) && NativeLibMercurio.isWithinLimit(z2))
		{
			dimLin = z2 - z1;
			distInc=Math.sqrt(dimOr*dimOr+dimLin*dimLin);
		}
		else
		{
			distInc=1.7E200;
		}
		
		double pend=0.0;
		// The slope is the height difference over the horizontal distance, as a percentage; 2 over
		// 5 gives 40. When the two points coincide horizontally, the slope stays 0 to avoid
		// dividing by zero.
		if(dimOr!=0)
			pend=dimLin/dimOr*100.0;

		distOr.setValue(dimOr);
		distLine.setValue(dimLin);
		slope.setValue(pend);
		distIncline.setValue(distInc);
		azimuth.setValue(azimMi);
		
	}
	
	/**
	 * Native registration pair: RegMySelf returns the handle kept in cadRegistration, and
	 * UnregMySelf releases it in onExit.
	 */
	public native long RegMySelf(int pAdv);
	public native void UnregMySelf(long registeredSelf);

	
	@Override
	public void onSelect()
	{
		final JDlgCalcPntDist activity=this;
		
		// The body is posted with runOnUiThread so that widgets and activities are handled on the
		// UI thread whatever thread delivers the callback.
		runOnUiThread(new Runnable() 
		{
	        @Override
	        public void run() 
	        {
	        	long[] returnInfo=new long[1];
	    		long[] returnSelectionArray = NativeLibGmw9obld.ObjBuildSelPointForDist_RitrovaPunGrSel(selPointHandle, returnInfo);	
	    		long  pointGroup = returnInfo[0];
	    		ArrayList<Long> returnSelection=new ArrayList<Long>();
	    		for(int i=0;i<returnSelectionArray.length;i++)
	    			returnSelection.add(returnSelectionArray[i]);

	    		// A point is accepted only when the selection holds exactly one entity and its
	    		// group exactly one point; otherwise no side changes. In either case, the CAD view
	    		// is brought back afterwards.
	    		if ((NativeLibGdk0lang.Point3DVector_GetNoPoints(pointGroup)==1) && (returnSelection.size()==1))
				{
	    			String name=NativeLibGdk0lang.Point3DVector_GetNameAt(pointGroup, 0);
	    			double p1x=NativeLibGdk0lang.Point3DVector_GetXCoordAt(pointGroup, 0);
					double p1y=NativeLibGdk0lang.Point3DVector_GetYCoordAt(pointGroup, 0);
					double p1z=NativeLibGdk0lang.Point3DVector_GetZCoordAt(pointGroup, 0);
					setPointValues( name, p1x, p1y, p1z);
				}
	    		
	    		Intent myIntent = new Intent(activity, JDlgMercurioCADView.class);
	    		myIntent.putExtra("CreateCadActivity", false);
	    		startActivity(myIntent);
	        }
		});
	
	}
	
}
