/*
 * Binds the AR screen's widgets to handlers and passes drawing calls on to the AR overlay view
 * and, when present, the radar view. The constructor only stores references. init must follow,
 * because it attaches the listeners, loads the max-distance table and restores each panel's open
 * or closed state from the ini store through NativeLibGdk1io. A tap on the AR view or the radar
 * selects a point through JArManager and reports it to IArEventListener. Moving the seek bar turns
 * its progress into a table index and pushes that distance to both views. Each panel toggle writes
 * its state under section "ArUiManager", so the next init restores it.
 */
package lannebex.mercurio.basesupport.ar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JArUiManager {
	
	/**
	 * Assigned only in init; the touch handlers and the names switch call into it.
	 */
	private JArManager m_rArManager;
	
	// gestore del layout main della activity
	IArEventListener m_rListener;
	private Activity m_rMainActivity;
	// oggetti ui
	private SurfaceView m_rPreviewSurface;
	private JViewAr m_rViewAR;
	private Button m_btnRadar;
	private JViewRadar m_rViewRadar;
	private Button m_btnNames;
	private Switch m_swtNames;
	private Button m_btnNoise;
	private TextView m_txtNoise;
	private SeekBar m_barNoise;
	private LinearLayout m_layMaxDist;
	private Button m_btnMaxDist;
	private SeekBar m_barMaxDist;
	private TextView m_txtMaxDist;
	private Button m_btnName;
	private TextView m_txtName;
	private Button m_btnDist;
	private TextView m_txtDist;
	private LinearLayout m_layBar;
	private LinearLayout m_layBarInner;
	private Button m_btnBar;
	
	/**
	 * Distances indexed by seek-bar progress; updateMaxDist does nothing while this is null.
	 */
	private int[] m_vMaxDistList = null;
	
	/**
	 * Ini section and key for the chosen max-distance index; init skips reading when either is
	 * empty.
	 */
	private String m_sMaxDistIniSez;
	private String m_sMaxDistIniKey;
	
	
	// CONSTRUTTORE
	public JArUiManager(	Activity a_rMainActivity,
						IArEventListener a_rListener,
						SurfaceView a_rPreviewSurface,
						JViewAr a_rViewAR,
						Button a_btnRadar,
						JViewRadar a_rViewRadar,
						Button a_btnNames,
						Switch a_swtNames,
						Button a_btnNoise,
						TextView a_txtNoise,
						SeekBar a_barNoise,
						Button a_btnMaxDist,
						SeekBar a_barMaxDist,
						LinearLayout a_layMaxDist,
						TextView a_txtMaxDist,
						Button a_btnName,
						TextView a_txtName,
						Button a_btnDist,
						TextView a_txtDist,
						LinearLayout a_layBar,
						LinearLayout a_layBarInner,
						Button a_btnBar){
		
		m_rMainActivity = a_rMainActivity;
		m_rListener = a_rListener;
		m_rPreviewSurface = a_rPreviewSurface;
		m_rViewAR = a_rViewAR;
		m_btnRadar = a_btnRadar;
		m_rViewRadar = a_rViewRadar;
		m_btnNames = a_btnNames;
		m_swtNames = a_swtNames;
		m_btnNoise = a_btnNoise;
		m_txtNoise = a_txtNoise;
		m_barNoise = a_barNoise;
		m_layMaxDist = a_layMaxDist;
		m_btnMaxDist = a_btnMaxDist;
		m_barMaxDist = a_barMaxDist;
		m_txtMaxDist = a_txtMaxDist;
		m_btnName = a_btnName;
		m_txtName = a_txtName;
		m_btnDist = a_btnDist;
		m_txtDist = a_txtDist;
		m_layBar = a_layBar;
		m_layBarInner = a_layBarInner;
		m_btnBar = a_btnBar;
	}
	
	/**
	 * Every optional widget left null is simply not wired. The AR view must be non-null because it
	 * is used without a check.
	 */
	public void init(JArManager a_rArManager, int[] a_vMaxDistList, String a_sMaxDistIniSez, String a_sMaxDistIniKey){
		
		int iMaxDist;
		m_rArManager = a_rArManager;
		
		// viewAR
		m_rViewAR.setManager(a_rArManager);
		m_rViewAR.setOnTouchListener(ViewTouchListener);
		// bottone del radar
		if(m_btnRadar != null)
			m_btnRadar.setOnClickListener(BtnRadarClickListener);
		// viewRadar
		if(m_rViewRadar != null)
			m_rViewRadar.setOnTouchListener(RadarTouchListener);
		// bottone max dist
		if(m_btnMaxDist != null)
			m_btnMaxDist.setOnClickListener(BtnMaxDistClickListener);
		// barra scorrevole max dist
		if(m_barMaxDist != null)
			m_barMaxDist.setOnSeekBarChangeListener(DistSeekChangeListener);
		// bottone + - dei nomi
		if(m_btnNames != null)
			m_btnNames.setOnClickListener(BtnNamesClickListener);
		if(m_swtNames != null)
			m_swtNames.setOnCheckedChangeListener(NameCheckedChangeListener);
		// bottone + - del rumore
		if(m_btnNoise != null)
			m_btnNoise.setOnClickListener(BtnNoiseClickListener);
		// barra noise non modificabile dall'utente
		if(m_barNoise != null)
			m_barNoise.setEnabled(false);
		// bottone + - end label nome
		if(m_btnName != null)
			m_btnName.setOnClickListener(BtnNameClickListener);
		// imposta una linea per la distanza
		if(m_txtDist != null)
			m_txtDist.setLines(1);
		// bottone + - end label distanza
		if(m_btnDist != null)
			m_btnDist.setOnClickListener(BtnDistClickListener);
		// bottone + - barra
		if(m_btnBar != null)
			m_btnBar.setOnClickListener(BtnBarClickListener);
		
		// max distanze
		m_vMaxDistList = a_vMaxDistList;
		m_sMaxDistIniSez = a_sMaxDistIniSez;
		m_sMaxDistIniKey = a_sMaxDistIniKey;
		// The bar range is 0 to length-1, so progress is a direct table index; a 4-entry table
		// gives max 3. A stored index outside that range falls back to 0.
		if(m_barMaxDist != null && m_vMaxDistList != null && m_vMaxDistList.length > 0){
			if(a_sMaxDistIniSez.isEmpty() == false && a_sMaxDistIniKey.isEmpty() == false)
				iMaxDist = NativeLibGdk1io.GetIntValueFromIni(a_sMaxDistIniSez, a_sMaxDistIniKey, 0);
			else
				iMaxDist = 0;
			if(iMaxDist < 0 || iMaxDist >= m_vMaxDistList.length)
				iMaxDist = 0;
			m_barMaxDist.setMax(m_vMaxDistList.length - 1);
			m_barMaxDist.setProgress(iMaxDist);
			// Called directly so the label and views are set even if setProgress left the progress
			// unchanged; false keeps the restored index from being written back.
			updateMaxDist(false);
		}
		
		// chiude i pannelli se necessario
		initClosePanels();
	}
	
	/**
	 * Every panel defaults to open (ini default true) and is collapsed only when stored as false
	 * and its toggle button exists. Closing goes through the open* methods, which also write false
	 * back to the ini.
	 */
	private void initClosePanels(){
		
		boolean bOpen;
		
		if(m_btnRadar != null)
		{
			// radar
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "RadarOpen", true);
			if(!bOpen)
				openRadar(false);
		}
		
		if(m_btnMaxDist != null)
		{
			// max distance
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "MaxDistOpen", true);
			if(!bOpen)
				openMaxDist(false);
		}
		
		if(m_btnNames != null)
		{
			// names
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "NamesOpen", true);
			if(!bOpen)
				openNames(false);
		}
		
		if(m_btnDist != null)
		{
			// dist
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "DistOpen", true);
			if(!bOpen)
				openDist(false);
		}
		
		if(m_btnBar != null)
		{
			// bar
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "BarOpen", true);
			if(!bOpen)
				openBar(false);
		}
		
		if(m_btnNoise != null)
		{
			// noise
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "NoiseOpen", true);
			if(!bOpen)
				openNoise(false);
		}
		
		if(m_btnName != null)
		{
			// name
			bOpen = NativeLibGdk1io.GetBoolValueFromIni("ArUiManager", "NameOpen", true);
			if(!bOpen)
				openName(false);
		}
	}
	
	public SurfaceHolder getPreviewHolder(){
		
		return m_rPreviewSurface.getHolder();
	}
	
	public void setRadarViewAngle(double a_dViewAngle){
		
		if(m_rViewRadar != null)
			m_rViewRadar.setViewAngle(a_dViewAngle);
	}
	
	/**
	 * The same text goes to the AR-view button with id -1, so the name still appears when
	 * m_txtName is absent.
	 */
	public void setMainPntName(String a_sName){
		
		if(m_txtName != null)
			m_txtName.setText(a_sName);
		setButtonText(-1, a_sName);
	}
	
	public void setPlaniDist(double a_dPlaniDist){
		
		int iDec = 0;
		int iPow = 2;
		// Formatted by the native library with 0 decimals; the result is shown in m_txtDist and on
		// the AR-view button with id -2.
		String sDist = NativeLibMercurio.stringDaDouble(a_dPlaniDist, iDec, iPow);
		if(sDist != "")
			sDist += " m";
		if(m_txtDist != null)
			m_txtDist.setText(sDist);
		setButtonText(-2, sDist);
	}
	
	/**
	 * Applies the table distance for a seek-bar index to the AR view and radar; an index at or
	 * past the table end is ignored.
	 */
	public void setMaxDist(int a_iMaxDistIndex){
		
		if(a_iMaxDistIndex < m_vMaxDistList.length){
			int iMaxDist = m_vMaxDistList[a_iMaxDistIndex];
			m_rViewAR.setMaxDist(iMaxDist);
			if(m_rViewRadar != null)
				m_rViewRadar.setMaxDist(iMaxDist);
		}
	}
	
	public String getMaxDistName_fromIndex(int a_iMaxDistIndex){
		
		int iMaxDist;
		String sMaxDistName;
		
		// An index at or past the end yields an empty label.
		if(a_iMaxDistIndex >= m_vMaxDistList.length)
			sMaxDistName = "";
		else{
			iMaxDist = m_vMaxDistList[a_iMaxDistIndex];
			sMaxDistName = getMaxDistName_fromValue(iMaxDist);
		}
		return sMaxDistName;
	}
	
	/**
	 * Builds a label from a distance with integer thirds: 90 gives "30-60-90", 100 gives
	 * "33...100" (the middle branch starts at 100), and 2000 gives "... 2000".
	 */
	public static String getMaxDistName_fromValue(int a_iMaxDist){
		
		int iBaseDist = a_iMaxDist / 3;
		String sMaxDistName;
		if(a_iMaxDist < 100)
			sMaxDistName = iBaseDist + "-" + (iBaseDist * 2) + "-" + a_iMaxDist;
		else if(a_iMaxDist < 1000)
			sMaxDistName = iBaseDist + "..." + a_iMaxDist;
		else
			sMaxDistName = "... " + a_iMaxDist;
		return sMaxDistName;
	}
	
	public void setDrawNames(boolean a_bDrawNames){
		
		m_rViewAR.setDrawNames(a_bDrawNames);
	}
	
	public void setNoise(int a_iNoise){
		
		if(m_barNoise != null){
			m_barNoise.setProgress(a_iNoise);
			int iThumbId;
			// The thumb turns red above 15 and stays green otherwise, so 16 is red and 15 is
			// green.
			if(a_iNoise > 15)
				iThumbId = R.drawable.thumb_red;
			else
				iThumbId = R.drawable.thumb_green;
			Drawable rDrawable = m_rMainActivity.getResources().getDrawable(iThumbId);
			m_barNoise.setThumb(rDrawable);
		}
	}
	
	/**
	 * The preview surface and the AR view get the same size so the overlay lines up with the
	 * camera image. Both must have RelativeLayout parameters for the casts to succeed.
	 */
	public void setViewSize(int a_iWidth, int a_iHeight){
		
		// preview surface
		RelativeLayout.LayoutParams rParams1 = (RelativeLayout.LayoutParams) m_rPreviewSurface.getLayoutParams();
		rParams1.width = a_iWidth;
		rParams1.height = a_iHeight;
		m_rPreviewSurface.setLayoutParams(rParams1);
		m_rPreviewSurface.invalidate();
		
		// view AR
		RelativeLayout.LayoutParams rParams2 = (RelativeLayout.LayoutParams) m_rViewAR.getLayoutParams();
		rParams2.width = a_iWidth;
		rParams2.height = a_iHeight;
		m_rViewAR.setLayoutParams(rParams2);
		m_rViewAR.invalidate();
		
		// barra
		if(m_layBar != null){
			DisplayMetrics metrics = new DisplayMetrics();
			m_rMainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int iWindowWidth = metrics.widthPixels;
			RelativeLayout.LayoutParams rParams3 = (RelativeLayout.LayoutParams) m_layBar.getLayoutParams();
			// Adds half the horizontal gap between window and AR area: a 1080 px window with a 900
			// px view adds 90 px.
			rParams3.rightMargin += (iWindowWidth - a_iWidth) / 2;	// sposta la barra all'interno dell'area ar
			m_layBar.setLayoutParams(rParams3);
			m_layBar.invalidate();
		}
	}
	
	public void reset(){
		
		m_rViewAR.reset();
		if(m_rViewRadar != null)
			m_rViewRadar.reset();
	}
	
	public void invalidate(){
		
		m_rViewAR.invalidate();
		if(m_rViewRadar != null)
			m_rViewRadar.invalidate();
	}
	
	public void drawPnt(int a_iPixelX, int a_iPixelY, String a_sName, double a_dDist, boolean a_bMain, int a_iId){
		
		m_rViewAR.drawPnt(a_iPixelX, a_iPixelY, a_sName, a_dDist, a_bMain, a_iId);
	}
	
	public void drawArrow(float a_dDegrees){
		
		m_rViewAR.drawArrow(a_dDegrees);
	}
	
	public void drawRadarPnt(double a_dDistX, double a_dDistY, boolean a_bMainPnt){
		
		if(m_rViewRadar != null)
			m_rViewRadar.drawPnt(a_dDistX, a_dDistY, a_bMainPnt);
	}
	
	public void drawLine(int a_iStartX, int a_iStartY, int a_iEndX, int a_iEndY){
		
		m_rViewAR.drawLine(a_iStartX, a_iStartY, a_iEndX, a_iEndY);
	}
	
	/**
	 * Ids given here are the ones later returned by findBtnClicked and passed to onArBtnClicked.
	 * setMainPntName and setPlaniDist write to ids -1 and -2.
	 */
	public void addButton(double a_dRateX, double a_dRateY, int a_iWidth, int a_iHeight, String a_sText, int a_iTextSize, boolean a_bEnable, int a_iId){
		
		m_rViewAR.addBtn(a_dRateX, a_dRateY, a_iWidth, a_iHeight, a_sText, a_iTextSize, a_bEnable, a_iId);
	}
	
	public void setButtonText(int a_iBtnId, String a_sText){
		
		m_rViewAR.setBtnText(a_iBtnId, a_sText);
	}
	
	// EVENT HANDLER
	private void openNames(boolean a_bOpen){
		
		// Each open* method follows the same pattern: show or hide the panel content, set its
		// toggle to "-" when open or "+" when closed, then store the state so the next
		// initClosePanels restores it.
		if(a_bOpen){
			m_swtNames.setVisibility(View.VISIBLE);
			m_btnNames.setText("-");
		}else{
			m_swtNames.setVisibility(View.GONE);
			m_btnNames.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "NamesOpen", a_bOpen);
	}
	
	private void openNoise(boolean a_bOpen){
		
		// The noise bar and its caption are shown and hidden together.
		if(a_bOpen){
			m_barNoise.setVisibility(View.VISIBLE);
			m_txtNoise.setVisibility(View.VISIBLE);
			m_btnNoise.setText("-");
		}else{
			m_barNoise.setVisibility(View.GONE);
			m_txtNoise.setVisibility(View.GONE);
			m_btnNoise.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "NoiseOpen", a_bOpen);
	}
	
	private void openRadar(boolean a_bOpen){
		
		if(a_bOpen){
			m_rViewRadar.setVisibility(View.VISIBLE);
			m_btnRadar.setText("-");
		}else{
			m_rViewRadar.setVisibility(View.GONE);
			m_btnRadar.setText("+");
			// Closing the radar also collapses the max-distance panel but does not write
			// MaxDistOpen, so that panel's stored state survives.
			m_layMaxDist.setVisibility(View.GONE);
			m_btnMaxDist.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "RadarOpen", a_bOpen);
	}
	
	private void openMaxDist(boolean a_bOpen){
		
		if(a_bOpen){
			m_layMaxDist.setVisibility(View.VISIBLE);
			m_btnMaxDist.setText("-");
		}else{
			m_layMaxDist.setVisibility(View.GONE);
			m_btnMaxDist.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "MaxDistOpen", a_bOpen);
	}
	
	private void openName(boolean a_bOpen){
		
		if(a_bOpen){
			m_txtName.setVisibility(View.VISIBLE);
			m_btnName.setText("-");
		}else{
			m_txtName.setVisibility(View.GONE);
			m_btnName.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "NameOpen", a_bOpen);
	}
	
	private void openDist(boolean a_bOpen){
		
		if(a_bOpen){
			m_txtDist.setVisibility(View.VISIBLE);
			m_btnDist.setText("-");
		}else{
			m_txtDist.setVisibility(View.GONE);
			m_btnDist.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "DistOpen", a_bOpen);
	}
	
	private void openBar(boolean a_bOpen){
		
		if(a_bOpen){
			// Only the inner layout is hidden; the outer bar with its toggle button stays on
			// screen.
			m_layBarInner.setVisibility(View.VISIBLE);
			m_btnBar.setText("-");
		}else{
			m_layBarInner.setVisibility(View.GONE);
			m_btnBar.setText("+");
		}
		
		NativeLibGdk1io.WriteBoolValueInIni("ArUiManager", "BarOpen", a_bOpen);
	}
	
	private void updateMaxDist(boolean a_bFromUser){
		
		if(m_barMaxDist != null && m_txtMaxDist != null && m_vMaxDistList != null){
			// Progress is used directly as the table index, matching the 0 to length-1 range set
			// in init.
			int iMaxDistIndex = m_barMaxDist.getProgress();
			setMaxDist(iMaxDistIndex);
			String sMaxDist = getMaxDistName_fromIndex(iMaxDistIndex);
			m_txtMaxDist.setText(sMaxDist);
			// Only user drags are stored, so values set in code are never persisted.
			if(a_bFromUser)
				NativeLibGdk1io.WriteIntValueInIni(m_sMaxDistIniSez, m_sMaxDistIniKey, iMaxDistIndex);
		}
	}
	
	// EVENT LISTENER
	View.OnTouchListener RadarTouchListener = new View.OnTouchListener(){
		
		public boolean onTouch(View v, MotionEvent event){
			
			boolean bHandled = false;
			
			// Any press on the radar is consumed whether or not a point was hit; later events of
			// the gesture return false.
			if(m_rViewRadar != null && event.getAction() == MotionEvent.ACTION_DOWN){
				
				float x = event.getX();
				float y = event.getY();
				int iSelPnt = m_rViewRadar.findSelPnt(x, y);
				// -1 from findSelPnt means no point was near the touch.
				if(iSelPnt != -1){
					m_rArManager.setMainPntIndex(iSelPnt);
					if(m_rListener != null)
						m_rListener.onArPntSelected(iSelPnt);
				}
				bHandled = true;
			}
			
			return bHandled;
		}
	};
	
	View.OnTouchListener ViewTouchListener = new View.OnTouchListener(){
		
		public boolean onTouch(View v, MotionEvent event){
			
			boolean bHandled = false;
			
			// Nothing is handled without a listener, so taps then fall through to other handlers.
			if(m_rListener != null && event.getAction() == MotionEvent.ACTION_DOWN){
				
				float x = event.getX();
				float y = event.getY();
				
				// Buttons and points are tested on the same press, so one tap can report both a
				// button click and a point selection.
				int iBtnId = m_rViewAR.findBtnClicked(x, y);
				if(iBtnId != -1)
					m_rListener.onArBtnClicked(iBtnId);
				
				int iSelPnt = m_rViewAR.findSelPnt(x, y);
				if(iSelPnt != -1){
					// The chosen point becomes the main point in JArManager before the listener is
					// told, so the listener sees the updated selection.
					m_rArManager.setMainPntIndex(iSelPnt);
					if(m_rListener != null)
						m_rListener.onArPntSelected(iSelPnt);
				}
				
				bHandled = true;
			}
			
			return bHandled;
		}
	};
	
	SeekBar.OnSeekBarChangeListener DistSeekChangeListener = new SeekBar.OnSeekBarChangeListener(){
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			
			// fromUser is passed through so that only drags, not setProgress calls, are saved to
			// the ini.
			updateMaxDist(fromUser);
		}
		
		public void onStartTrackingTouch(SeekBar seekBar){
		
		}
		
		public void onStopTrackingTouch(SeekBar seekBar){
		
		}
	};
	
	CompoundButton.OnCheckedChangeListener NameCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			
			// The switch state goes to JArManager rather than straight to the AR view.
			m_rArManager.setDrawNames(isChecked);
		}
	};
	
	/* bottone open names */
	OnSingleClickListener BtnNamesClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			// Every toggle handler flips state based on the current visibility of its panel's
			// content, not on the stored ini value.
			if(m_swtNames.getVisibility() == View.VISIBLE)
				openNames(false);
			else
				openNames(true);
		}
	};
	
	/* bottone open noise */
	OnSingleClickListener BtnNoiseClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			if(m_barNoise.getVisibility() == View.VISIBLE)
				openNoise(false);
			else
				openNoise(true);
		}
	};
	
	/* bottone open radar */
	OnSingleClickListener BtnRadarClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			// Tests only the radar view, so a hidden radar always reopens even if the max-distance
			// panel was open before.
			if(m_rViewRadar.getVisibility() == View.VISIBLE)
				openRadar(false);
			else
				openRadar(true);
		}
	};
	
	/* bottone open max dist */
	OnSingleClickListener BtnMaxDistClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			if(m_layMaxDist.getVisibility() == View.VISIBLE)
				openMaxDist(false);
			else
				openMaxDist(true);
		}
	};
	
	/* bottone open main point name */
	OnSingleClickListener BtnNameClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			if(m_txtName.getVisibility() == View.VISIBLE)
				openName(false);
			else
				openName(true);
		}
	};
	
	/* bottone open labels distance */
	OnSingleClickListener BtnDistClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			if(m_txtDist.getVisibility() == View.VISIBLE)
				openDist(false);
			else
				openDist(true);
		}
	};
	
	/* bottone open bar */
	OnSingleClickListener BtnBarClickListener = new OnSingleClickListener(){
		
		public void onSingleClick(View v){
			
			// Tests the inner layout, the part that openBar hides.
			if(m_layBarInner.getVisibility() == View.VISIBLE)
				openBar(false);
			else
				openBar(true);
		}
	};
}
