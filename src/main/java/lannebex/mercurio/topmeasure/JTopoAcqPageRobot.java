/*
 * Drives a motorized topographic instrument from a touch pad and a few buttons. The constructor
 * fetches the native instrument handle. onCreateView then picks a command object from the
 * instrument's protocol type, wires the views and computes the pixel-to-cross-unit factor. A touch
 * on the arrow image is scaled, snapped to an axis by JCrossData's zones and sent through m_rCmd
 * as signed X/Y rotation values. The other buttons forward to m_rCmd or to m_MainDlg. A handle of
 * 0 means no instrument: m_rCmd is then never set, and the listeners skip their instrument calls.
 */
package lannebex.mercurio.topmeasure;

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

public class JTopoAcqPageRobot extends JTopoAcqPageBase
{
	protected ImageView m_ImgArrows;
	protected Button 	m_BtnDritto;
	protected Button 	m_BtnRovescio;
	protected Button 	m_BtnOpzScan;
	protected Button 	m_BtnAng;
	protected ImageButton 	m_BtnSelPnt;
	
	protected EditText 	m_EdtHorizAng;
	protected EditText 	m_EdtVertAng;

	/**
	 * Native handle of the instrument set, read once in the constructor; 0 stands for none and is
	 * tested by the listeners before they use m_rCmd.
	 */
	protected long m_pStrumTop = 0;
	protected JCrossData m_rCrossData;
	/**
	 * Factor from screen pixels to the dp units JCrossData works in; it stays 1.0 until
	 * onCreateView computes it.
	 */
	private float m_fConversionVal = 1.0f;
	protected JCmd8000 m_rCmd;
	
	public JTopoAcqPageRobot() 
	{
		super();
		m_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		m_rCrossData = new JCrossData();
	}
	
	@Override
	public boolean pageCanDoMeasures() 
	{
		// This page never reports itself as able to take measures.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagerobot, container, false);
		
		// Without an instrument no command object is created, so m_rCmd stays unset.
		if(m_pStrumTop != 0)
		{
			// choose the command set from the instrument protocol type
			int iProtType = NativeLibGmw6cmsa.CEStrumentiTop_GetProtocolType(m_pStrumTop);
			// Three groups of protocol codes get their own command classes; any other code falls
			// back to the base JCmd8000.
			switch(iProtType)
			{
				case 131105:
				{
					this.m_rCmd = new JCmd8000_RC3(m_pStrumTop);
					break;
				}
				case 131108:
				case 131111:
				case 131112:
				{
					this.m_rCmd = new JCmd9000_Radio(m_pStrumTop);
					break;
				}
				case 3010:
				{
					this.m_rCmd = new JCmdLeica_1100(m_pStrumTop);
					break;
				}
				default:
				{
					this.m_rCmd = new JCmd8000(m_pStrumTop);
					break;
				}
			}
		}

		m_ImgArrows  	= (ImageView) l_RetView.findViewById(R.id.TopAcqPageRobot_ImgArrows);
		m_BtnDritto 	= (Button) l_RetView.findViewById(R.id.TopAcqPageRobot_BtnDritto);
		m_BtnRovescio 	= (Button) l_RetView.findViewById(R.id.TopAcqPageRobot_BtnRovescio);
		m_BtnOpzScan 	= (Button) l_RetView.findViewById(R.id.TopAcqPageRobot_BtnOpzScan);
		m_BtnAng 		= (Button) l_RetView.findViewById(R.id.TopAcqPageRobot_BtnAng);
		m_BtnSelPnt 	= (ImageButton) l_RetView.findViewById(R.id.TopAcqPageRobot_BtnSelPnt);
		
		this.m_EdtHorizAng = (EditText) l_RetView.findViewById(R.id.TopAcqPageRobot_EdtHorizAng);
		this.m_EdtVertAng = (EditText) l_RetView.findViewById(R.id.TopAcqPageRobot_EdtVertAng);
		
		this.m_ImgArrows.setOnTouchListener(this.ImgArrowsTouchListener);
		this.m_BtnDritto.setOnClickListener(this.BtnDrittoClickListener);
		this.m_BtnRovescio.setOnClickListener(this.BtnRovescioClickListener);
		this.m_BtnOpzScan.setOnClickListener(this.BtnOpzScanClickListener);
		this.m_BtnAng.setOnClickListener(this.BtnAngClickListener);
		this.m_BtnSelPnt.setOnClickListener(this.BtnSelPntClickListener);
		
		// applyDimension turns the cross width from dp into pixels, and dividing dp by pixels
		// gives the factor. For example, a width of 300 on a density-2 screen gives 600 px, so the
		// factor is 0.5 and a touch at x=400 px becomes 200.
		float fPixel = (float) TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, this.m_rCrossData.GetWidth(), getResources ().getDisplayMetrics ());
		this.m_fConversionVal = (float)this.m_rCrossData.GetWidth() / fPixel;

		
		return l_RetView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Shows the angles with String.valueOf in the same fields that BtnAngClickListener later
	 * parses back with doubleDaString.
	 */
	public void SetAbsAngles(final double a_dHorizAng, final double a_dVertAng)
	{
		String sHorizText = String.valueOf(a_dHorizAng);
		String sVertText = String.valueOf(a_dVertAng);
		this.m_EdtHorizAng.setText(sHorizText);
		this.m_EdtVertAng.setText(sVertText);
	}
	
 	View.OnTouchListener ImgArrowsTouchListener = new View.OnTouchListener() 
 	{
 		@Override
 		public boolean onTouch(View v, MotionEvent event) 
 		{
 			boolean bConsumed = false;
 			if(m_pStrumTop != 0)
 			{
 				// Masking keeps only the action code and drops the pointer index bits.
 				switch (event.getAction () & MotionEvent.ACTION_MASK) 
 				{
 					// Returning true here keeps the later MOVE and UP events coming to this
 					// listener; each event resends the current position.
 					case MotionEvent.ACTION_DOWN:
 					case MotionEvent.ACTION_MOVE: 	
 					{
 						float xTmp = (event.getX() * m_fConversionVal);
 						float yTmp = (event.getY() * m_fConversionVal);
 						int x = Math.round(xTmp);
 						int y = Math.round(yTmp);
 						ProcessPosition(x, y);
 						bConsumed = true;
 						break;
 					}
 					// On release or cancel a fixed position is processed, and bConsumed stays
 					// false.
 					case MotionEvent.ACTION_UP:
 					case MotionEvent.ACTION_CANCEL:
 					{
 						ProcessPosition(150, 150);
 						break;
 					}
 				}
 			}
 			return bConsumed;
        }
    };
    
    /**
     * Turns a point in cross units into signed X/Y rotation values and sends exactly one command
     * per call, a zero one when the point lies outside the external border.
     */
    protected void ProcessPosition(int x, int y)
    {
    	short iTmpRotX = 0;
    	short iTmpRotY = 0;
    	
    	if(m_rCrossData.IsInsideExtBorder(x, y))
		{
    		// map the position to the range -127..127
    		iTmpRotX = (short)(x * 254 / this.m_rCrossData.GetWidth() - 127);
    		// Integer division happens before the offset. For a 300x300 cross, x=300 gives 127,
    		// x=0 gives -127 and x=150 gives 0. Y is flipped, so the top edge (y=0) gives +127.
    		iTmpRotY = (short)(127 - y * 254 / this.m_rCrossData.GetHeight());
			// The center zone is tested first, so it overrides every arrow zone and stops the
			// motion. Arrow bodies and heads then zero the off-axis component, which keeps the
			// motion on one axis. A point inside the border but in no zone keeps both components.
			if(m_rCrossData.IsInsideCenterZone(x, y))
			{
				iTmpRotX = 0;
				iTmpRotY = 0;
			}
			else if(m_rCrossData.IsInsideArrowBodyEst(x, y) || m_rCrossData.IsInsideArrowBodyOvest(x, y))
			{
				iTmpRotY = 0;
			}
			else if(m_rCrossData.IsInsideArrowBodyNord(x, y) || m_rCrossData.IsInsideArrowBodySud(x, y))
			{
				iTmpRotX = 0;
			}
			else if(m_rCrossData.IsInsideArrowHeadNord(x, y) || m_rCrossData.IsInsideArrowHeadSud(x, y))
			{
				iTmpRotX = 0;
			}
			else if(m_rCrossData.IsInsideArrowHeadOvest(x, y) || m_rCrossData.IsInsideArrowHeadEst(x, y))
			{
				iTmpRotY = 0;
			}
		}
    	m_rCmd.doOnRotateReceived(iTmpRotX, iTmpRotY);
    }
    
    OnSingleClickListener BtnDrittoClickListener = new OnSingleClickListener() 
    {
    	@Override
    	public void onSingleClick(View v) {
    		if(m_pStrumTop != 0)
    		{
    			m_rCmd.doOnBtnDritto();
    		}
    	}
    };
    
    OnSingleClickListener BtnRovescioClickListener = new OnSingleClickListener() 
    {
    	@Override
    	public void onSingleClick(View v) {
    		if(m_pStrumTop != 0)
    		{
    			m_rCmd.doOnBtnRovescio();
    		}
    	}
    };
    
    OnSingleClickListener BtnOpzScanClickListener = new OnSingleClickListener() 
    {
    	@Override
    	public void onSingleClick(View v) 
    	{
    		if(m_pStrumTop != 0)
    			startOpzScan();
            // launchOpzMot is called whether or not an instrument is present.
            m_MainDlg.launchOpzMot();
    	}
    };
    
    OnSingleClickListener BtnAngClickListener = new OnSingleClickListener() 
    {
    	@Override
    	public void onSingleClick(View v) 
    	{
    		if(m_pStrumTop != 0)
    		{
    			// Both fields are parsed by the native library. The absolute rotation is sent only
    			// when neither value is missing; otherwise an error toast is shown.
    			double dHorizAng = NativeLibMercurio.doubleDaString(m_EdtHorizAng.getText().toString());
    			double dVertAng = NativeLibMercurio.doubleDaString(m_EdtVertAng.getText().toString());
    			if(NativeLibMercurio.valNotMiss(dHorizAng) && NativeLibMercurio.valNotMiss(dVertAng))
    			{
    				m_rCmd.doOnAbsRotate(dHorizAng, dVertAng);
    			}
    			else
    			{
    				GToast.makeTextErr(getActivity(), R.string.MsgAbsAng, Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    };
    
    OnSingleClickListener BtnSelPntClickListener = new OnSingleClickListener() 
    {
    	@Override
    	public void onSingleClick(View v) 
    	{
    		m_MainDlg.selPunTree(false);
    	}
    };
    
    /**
     * Forwards straight to m_rCmd without checking the handle, so it needs the command object
     * created in onCreateView.
     */
    public void startOpzScan()
    {
    	this.m_rCmd.startOpzScan();
    }
    
    public void stopOpzScan()
    {
    	this.m_rCmd.stopOpzScan();
    }
}
