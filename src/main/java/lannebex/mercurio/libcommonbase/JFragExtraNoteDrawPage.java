package lannebex.mercurio.libcommonbase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import lannebex.mercurio.basesupport.FileUtils;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GButtonToolbar;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;

/**
 * Sketch page of the extra-note dialog. Pen or eraser mode, stroke width and the full sketch path
 * are kept in the bundle, so a recreated page reopens the same file.
 */
public class JFragExtraNoteDrawPage extends JFragmentExtraNoteBase
{
	private static final String SAVED_BUNDLE_ISINDRAW = "bIsInDrawMode";
	private static final String SAVED_BUNDLE_DRAWWIDTH = "fDrawWidth";
	private static final String SAVED_BUNDLE_DRAWNAME = "sDrawName";

	private GButtonToolbar m_BtnEraser;
	private GButtonToolbar m_BtnPen;
	private SeekBar m_SeekDim;
	private JPaintView m_PaintView;

	private boolean          m_bInDraw;
	private float			 m_fWidth;
	private String 			 m_sDrawName;


	public JFragExtraNoteDrawPage ()
	{
		m_bInDraw = true;
		m_fWidth  = 1;
		m_sDrawName = "";
	}

	// Called to have the fragment instantiate its user interface view.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView;

		if (container == null)
			l_RetView = null;
		else
		{
			l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_draw, container, false);

			m_BtnEraser   = (GButtonToolbar) l_RetView.findViewById(R.id.extranote_btneraser);
			m_BtnPen      = (GButtonToolbar) l_RetView.findViewById(R.id.extranote_btnpen);
			m_PaintView   = (JPaintView)     l_RetView.findViewById(R.id.extranote_jpaintView);
			m_SeekDim     = (SeekBar)        l_RetView.findViewById(R.id.extranote_seekDim);

			// setup events
			m_BtnEraser.setOnClickListener(EraserOnSingleClickListener);
			m_BtnPen.setOnClickListener(PenOnSingleClickListener);
			m_SeekDim.setOnSeekBarChangeListener(DimOnSeekChangeListener);

			if (savedInstanceState != null)
			{
				m_bInDraw    =  savedInstanceState.getBoolean(SAVED_BUNDLE_ISINDRAW);
				m_fWidth     =  savedInstanceState.getFloat(SAVED_BUNDLE_DRAWWIDTH);
				m_sDrawName  =  savedInstanceState.getString(SAVED_BUNDLE_DRAWNAME);
			}
			else
			{
				long l_pEgn = m_MainDlg.getEgn ();
				m_sDrawName = NativeLibGmw2dtgn.Egn_GetNomeSchizzo(l_pEgn);
			}

			// An empty name means the point has no sketch yet. A fresh numbered path is generated,
			// and the paint view is loaded with an empty name.
			if (m_sDrawName.isEmpty())
			{
				// new sketch
				m_sDrawName =  getNewPointSketchFileName();
				m_PaintView.loadDrawing(m_MainDlg, "");
			}
			else
			{
				// a name from the egn is relative to the folder named after the fce file,
				// a restored name already holds the full path
				if (savedInstanceState == null)
				{
					String l_sPathBase = NativeLibGmw8flce.GetNomeFileFCE();
					int l_nPos = l_sPathBase.lastIndexOf ('.');
					// Strips the extension at the last dot, so "/x/job.fce" plus "a.png" gives
					// "/x/job/a.png".
					l_sPathBase = l_sPathBase.substring(0, l_nPos);
					l_sPathBase= l_sPathBase+'/';

					m_sDrawName =  l_sPathBase+m_sDrawName;
				}
				m_PaintView.loadDrawing(m_MainDlg, m_sDrawName);
			}

			// ok now setup the interface
			if (m_fWidth < 3)
				m_fWidth = 3;
			if (m_fWidth > 30)
				m_fWidth = 30;

			// set seek bar progress
			m_SeekDim.setProgress(Math.round(m_fWidth/3) - 1);

			// update interface
			updateDrawingButtons();

			cloudEnable();
		}
		return l_RetView;
	}

	private String getNewPointSketchFileName ()
	{
		// Get the new point name
		String l_sNomePt = NativeLibGmw2dtgn.Egn_GetNome (m_MainDlg.getEgn());
		l_sNomePt = FileUtils.toValidFileName(l_sNomePt);

		// the sketch goes in the folder named after the fce file
		String l_sPathBase = NativeLibGmw8flce.GetNomeFileFCE();
		// Drops the last four characters, so a three-letter extension with its dot is expected:
		// "job.fce" becomes "job".
		l_sPathBase = l_sPathBase.substring (0, l_sPathBase.length()-4);

		// sub folder creation
		File    l_fNewJobSubfolder = new File(l_sPathBase);
		// mkdir creates only the last folder level, and its result is ignored. If the folder
		// already exists, it is left as it is.
		l_fNewJobSubfolder.mkdir();

		// take care sketch file naming
		l_sPathBase=l_sPathBase+"/Sketch_";
		l_sPathBase=l_sPathBase+l_sNomePt+"_";
		boolean l_bNew   = false;
		int  l_nSerial = 1;

		// Probes serials from 1 upward until a file is unused. If Sketch_P1_1.png and
		// Sketch_P1_2.png exist, the result ends in _3.png. Nothing is reserved until the bitmap
		// is saved.
		while (!l_bNew)
		{
			File l_File = new File (l_sPathBase+Integer.toString(l_nSerial)+".png");
			if (!l_File.exists())
				l_bNew = true;
			else
				l_nSerial ++;
		}
		l_sPathBase=l_sPathBase+ Integer.toString(l_nSerial);
		l_sPathBase=l_sPathBase + ".png";
		return l_sPathBase;
	}

	// Called to ask the fragment to save its current dynamic state, so it can later be reconstructed in a
	// new instance if its process is restarted.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		savedInstanceState.putBoolean(SAVED_BUNDLE_ISINDRAW,   m_bInDraw);
		savedInstanceState.putFloat(SAVED_BUNDLE_DRAWWIDTH,   m_fWidth);
		savedInstanceState.putString(SAVED_BUNDLE_DRAWNAME,   m_sDrawName);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * The eraser paints white. The highlighted button shows the active mode.
	 */
	public void updateDrawingButtons ()
	{
		if (m_bInDraw)
		{
			m_BtnPen.setBackgroundColor(getResources().getColor(R.color.color_40));
			m_BtnEraser.setBackgroundColor(getResources().getColor(R.color.color_transparent));
			m_PaintView.setPenColor (true, Color.BLACK);
		}
		else
		{
			m_BtnPen.setBackgroundColor(getResources().getColor(R.color.color_transparent));
			m_BtnEraser.setBackgroundColor(getResources().getColor(R.color.color_40));
			m_PaintView.setPenColor (true, Color.WHITE);
		}
	}

	// switch between eraser and pen mode

	OnSingleClickListener EraserOnSingleClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View a_View)
		{
			m_bInDraw = false;
			updateDrawingButtons ();
		}
	};

	OnSingleClickListener PenOnSingleClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View a_View)
		{
			m_bInDraw = true;
			updateDrawingButtons ();
		}
	};

	// sets the dimension of the pen stroke
	SeekBar.OnSeekBarChangeListener DimOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Progress 0..9 maps to stroke widths 3..30, the inverse of the bar set from m_fWidth.
			m_PaintView.setStrokeWidth((progress+1)*3.0f);
		}
	};

	@Override
	public boolean canAdvance()
	{
		return true;
	}

	@Override
	public void saveDlgData()
	{
		// The egn is updated only after the bitmap was written. It stores just the file name,
		// because loading puts the fce folder in front of it.
		if (m_MainDlg != null)
			if (m_PaintView != null)
				if (m_PaintView.saveDrawing(m_sDrawName))
				{
					// setup the name inside egn
					String l_sSchizzoFile = new File (m_sDrawName).getName();

					long l_pEgn = m_MainDlg.getEgn();
					NativeLibGmw2dtgn.Egn_SetNomeSchizzo(l_pEgn, l_sSchizzoFile);
				}

	}

	// Called when the fragment is no longer in use.
	@Override
	protected void doOnClose()
	{
		if (m_PaintView != null)
			m_PaintView.release();
		super.doOnClose();
	}

	/**
	 * Controls are only ever disabled here. When the item is editable they keep their layout
	 * state.
	 */
	private void cloudEnable ()
	{
		long pCloudItem = m_MainDlg.getCloudItem();
		boolean bEnable = NativeLibGmw2dtgn.CCloudManager_IsEditable (pCloudItem);

		if (!bEnable)
		{
			m_BtnEraser.setEnabled(bEnable);
			m_BtnPen.setEnabled(bEnable);
			m_PaintView.setDrawEnable (bEnable);
			m_SeekDim.setEnabled(bEnable);
		}

	}
}
