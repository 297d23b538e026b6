/*
 * Drives a motorised instrument from a touch pad and buttons, through a command object chosen by
 * the instrument's protocol type. A touch on the arrow image is scaled into the cross layout's
 * units, clipped by zone to one axis or none, and sent as a pair of rotation values from -127 to
 * 127. The buttons send face changes, an absolute rotation to the typed angles, or start a scan;
 * when no instrument handle exists, the command object is never built, and every listener except
 * two checks the handle first.
 */
package lannebex.mercurio.toppick;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JCmd8000;
import lannebex.mercurio.topbase.JCmd8000_RC3;
import lannebex.mercurio.topbase.JCmd9000_Radio;
import lannebex.mercurio.topbase.JCmdLeica_1100;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoPickPageRobot extends JTopoPickPageBase {
	/**
	 * Stays null when m_pStrumTop is 0, so any use of it must first check that handle.
	 */
	protected JCmd8000 m_rCmd;
	
	protected ImageView      m_ImgArrows ;
	protected Button         m_BtnDritto, m_BtnRovescio, m_BtnOpzScan, m_BtnAng;
	protected ImageButton    m_BtnSelPnt;
	protected EditText       m_EdtHorizAng, m_EdtVertAng;
	protected long           m_pStrumTop;
	protected JCrossData     m_rCrossData;
	/**
	 * Factor from touch pixels to cross units; it stays 1 until onCreateView measures the display.
	 */
	private float            m_fConversionVal;
	
	public JTopoPickPageRobot() {
		// The instrument handle is read once, when the page is built, and a later change of
		// instrument is not picked up.
		m_pStrumTop=NativeLibGmw8flce.GetStrumentiTop();
		m_fConversionVal=1;
		m_rCrossData=new JCrossData();
	}
	
	@Override
	public View onCreateView(LayoutInflater a_Inflater, ViewGroup a_Parent, Bundle a_SaveInstState) {
		super.onCreateView(a_Inflater, a_Parent, a_SaveInstState);
		View l_RetView = a_Inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagerobot, a_Parent, false);
		
		if (m_pStrumTop!=0) {
			// Three protocol codes share JCmd9000_Radio, and any code not listed falls back to
			// plain JCmd8000.
			int iProtType=NativeLibGmw6cmsa.CEStrumentiTop_GetProtocolType(m_pStrumTop);
			switch(iProtType) {
				case 3010 :
					m_rCmd=new JCmdLeica_1100(m_pStrumTop);
					break;
				case 131108 :
				case 131111 :
				case 131112 :
					m_rCmd=new JCmd9000_Radio(m_pStrumTop);
					break;
				case 131105 :
					m_rCmd=new JCmd8000_RC3(m_pStrumTop);
					break;
				default :
					m_rCmd=new JCmd8000(m_pStrumTop);
			}
		}

		m_ImgArrows  =(ImageView)l_RetView.findViewById(R.id.topopickpagerobot_ImgArrows);
		m_BtnDritto  =(       Button)l_RetView.findViewById(R.id.topopickpagerobot_btndritto);
		m_BtnRovescio=(       Button)l_RetView.findViewById(R.id.topopickpagerobot_btnrovescio);
		m_BtnOpzScan =(       Button)l_RetView.findViewById(R.id.topopickpagerobot_btnopzscan);
		m_BtnAng     =(       Button)l_RetView.findViewById(R.id.topopickpagerobot_btnang);
		m_BtnSelPnt  =(ImageButton)l_RetView.findViewById(R.id.topopickpagerobot_btnselpnt);
		m_EdtHorizAng=(     EditText)l_RetView.findViewById(R.id.topopickpagerobot_edthorizang);
		m_EdtVertAng =(     EditText)l_RetView.findViewById(R.id.topopickpagerobot_edtvertang);
		
		m_ImgArrows.setOnTouchListener(ImgArrowsTouchListener);
		m_BtnDritto.setOnClickListener(BtnDrittoClickListener);
		m_BtnRovescio.setOnClickListener(BtnRovescioClickListener);
		m_BtnOpzScan.setOnClickListener(BtnOpzScanClickListener);
		m_BtnAng.setOnClickListener(BtnAngClickListener);
		m_BtnSelPnt.setOnClickListener(BtnSelPntClickListener);

		updateDlgData();
		
		// Cross width in dp converted to pixels; dividing the width by that gives cross units per
		// pixel, so a 300-unit cross on a density-2 screen is 600 px and a touch at x=600 becomes
		// 300.
		float fPixel=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_rCrossData.GetWidth(), getResources().getDisplayMetrics());
		m_fConversionVal=m_rCrossData.GetWidth()/fPixel;
		return l_RetView;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void SetAbsAngles(double a_dHorizAng, double a_dVertAng) {
		// These texts are what BtnAngClickListener parses back when sending an absolute rotation.
		String sHorizText=String.valueOf(a_dHorizAng);
		String sVertText=String.valueOf(a_dVertAng);
		m_EdtHorizAng.setText(sHorizText);
		m_EdtVertAng.setText(sVertText);
	}
	
	protected void ProcessPosition(int x, int y) {
		// Both values stay 0 when the point lies outside the outer border.
		short iTmpRotX=0, iRotY=0;
		if (m_rCrossData.IsInsideExtBorder(x, y)) {
			// Integer maps 0..width onto -127..127; with width 300, x=150 gives 150*254/300=127,
			// then 0.
			iTmpRotX=(short) ((x * 254 / m_rCrossData.GetWidth())  - 127);
			iRotY   =(short) (127 - (y * 254 / m_rCrossData.GetHeight()));
			// Zones are tested in order: centre first, then arrow bodies, then arrow heads; a
			// point in an east or west zone keeps only the X rotation, north or south only the Y
			// one.
			if (m_rCrossData.IsInsideCenterZone(x, y))
				iTmpRotX=iRotY=0;
			else {
				if ((m_rCrossData.IsInsideArrowBodyEst(x, y)) || (m_rCrossData.IsInsideArrowBodyOvest(x, y)))
					iRotY=0;
				else {
		            if (m_rCrossData.IsInsideArrowBodyNord(x, y) || m_rCrossData.IsInsideArrowBodySud(x, y))
		            	iTmpRotX=0;
		            else if (m_rCrossData.IsInsideArrowHeadNord(x, y) || m_rCrossData.IsInsideArrowHeadSud(x, y))
		                iTmpRotX=0;
		            else if (m_rCrossData.IsInsideArrowHeadOvest(x, y) || m_rCrossData.IsInsideArrowHeadEst(x, y))
		                iRotY=0;
				}
			}
		}
		m_rCmd.doOnRotateReceived(iTmpRotX,iRotY);
	}
	/**
	 * Unlike the button listeners, these two do not check m_pStrumTop, so they need m_rCmd to
	 * exist.
	 */
	public void startOpzScan() {
		m_rCmd.startOpzScan();
	}
	
	public void stopOpzScan() {
		m_rCmd.stopOpzScan();
	}
	
	View.OnTouchListener ImgArrowsTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bRet=false;
			if (m_pStrumTop!=0) {
				// The mask drops the pointer index packed into multi-touch actions, leaving only
				// the action type.
				switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						float fXTmp=event.getX()* m_fConversionVal;
						float fYTmp=event.getY()* m_fConversionVal;
						int x=Math.round(fXTmp);
						int y=Math.round(fYTmp);
						ProcessPosition(x,y);
						// Returning true for ACTION_DOWN is what lets the view keep delivering the
						// MOVE and UP events of the same gesture.
						bRet=true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// On release or cancel a fixed point of 150,150 is processed, so the
						// instrument receives one last rotation for that position.
						ProcessPosition(150,150);
						break;
				}
			}
			return bRet;
		}
	};
	
	OnSingleClickListener BtnDrittoClickListener=new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (m_pStrumTop!=0)
				m_rCmd.doOnBtnDritto();
		}
	};
	
	OnSingleClickListener BtnRovescioClickListener=new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (m_pStrumTop!=0)
				m_rCmd.doOnBtnRovescio();
		}
	};
	
	OnSingleClickListener BtnOpzScanClickListener=new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (m_pStrumTop!=0)
				startOpzScan();
			// The profile settings open even when no instrument is connected.
			m_MainDlg.openProfileSettings();
		}
	};
	
	OnSingleClickListener BtnAngClickListener=new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (m_pStrumTop!=0) {
				double dHorizAng=NativeLibMercurio.parseDoubleOrDefault(m_EdtHorizAng.getText().toString());
				double dVertAng =NativeLibMercurio.parseDoubleOrDefault(m_EdtVertAng.getText().toString());
				// A rotation is sent only when both angles pass the limit check; otherwise an
				// error toast is shown and nothing is sent.
				if (NativeLibMercurio.isWithinLimit(dHorizAng) && NativeLibMercurio.isWithinLimit(dVertAng))
					m_rCmd.doOnAbsRotate(dHorizAng,dVertAng);
				else
					GToast.makeTextErr(getActivity(), R.string.MsgAbsAng, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	OnSingleClickListener BtnSelPntClickListener=new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			m_MainDlg.openPunTree(false);
		}
	};
	
}
