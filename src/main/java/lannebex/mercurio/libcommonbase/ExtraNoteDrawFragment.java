/*
 * Shows a sketch canvas for the dialog's point, with pen and eraser buttons and a seek bar that
 * sets the stroke width. onCreateView works out which PNG path the canvas reads and later writes.
 * On recreation that is the saved path; otherwise it is the name from Egn_GetNomeSchizzo placed in
 * a folder derived from the GetNomeFileFCE path, or a new numbered file when that name is empty.
 * The pen and eraser listeners set drawMode and call updateButtonColors, which highlights one
 * button and sets the pen colour. storePageData saves the canvas to that path and stores only its
 * bare file name on the point, and onFinishing releases the drawing.
 */
package lannebex.mercurio.libcommonbase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import lannebex.mercurio.basesupport.FileUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonToolbar;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;

public class ExtraNoteDrawFragment extends ExtraPointNotationFragment {
	private GButtonToolbar btnEraser;
	private GButtonToolbar btnPen;
	private JPaintView paintView;
	private SeekBar dimSeekBar;
	/////////////////////////////////////////////////////
	ThrottledClickListener eraserListener = new ThrottledClickListener(){
		@Override
		public void onThrottledClick(View v) {
			// Erasing is drawing in white: with drawMode false, updateButtonColors gives the
			// canvas Color.WHITE instead of black.
			drawMode = false;
			updateButtonColors();
		}
	};
	
	ThrottledClickListener penListener = new ThrottledClickListener(){
		@Override
		public void onThrottledClick(View v) {
			drawMode = true;
			updateButtonColors();
		}
	};
	
	SeekBar.OnSeekBarChangeListener seekBarListener = new  SeekBar.OnSeekBarChangeListener() {
		@Override public void onStopTrackingTouch(SeekBar seekBar) {}
		@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
			// Each step of the bar adds 3 to the stroke width: progress 3 gives 12.
			paintView.setStrokeWidth((progress+1) * 3.0f);
		}
	};
	///////////////////////////////////////////////////
	private boolean drawMode = true;
	/**
	 * Only read from saved state and then clamped to 3–30 in onCreateView to position the seek
	 * bar.
	 */
	private float drawWidth = 1;
	/**
	 * After onCreateView this holds a full path, which is why the saved copy needs no folder
	 * prefix and the prefix is added only when savedInstanceState is null.
	 */
	private String drawName = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Without a container nothing is inflated and no point data is read.
		if (container == null) {
	        return null;
	    }
		
		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_draw, container, false);
		
		btnEraser = (GButtonToolbar) view.findViewById(R.id.extranote_btneraser);
		btnPen = (GButtonToolbar) view.findViewById(R.id.extranote_btnpen);
		paintView = (JPaintView) view.findViewById(R.id.extranote_jpaintView);
		dimSeekBar = (SeekBar) view.findViewById(R.id.extranote_seekDim);
		
		btnEraser.setOnClickListener(eraserListener);
		btnPen.setOnClickListener(penListener);
		dimSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// On first creation only the name comes from the point, so drawMode and drawWidth keep
		// their defaults, true and 1, and the 1 is clamped up to 3 below.
		if (savedInstanceState!=null){
			drawMode = savedInstanceState.getBoolean("bIsInDrawMode");
			drawWidth = savedInstanceState.getFloat("fDrawWidth");
			drawName = savedInstanceState.getString("sDrawName");			
		}else{
			drawName = NativeLibGmw2dtgn.Egn_GetNomeSchizzo(dialog.getEgn());
		}
		// An empty name means the point has no sketch yet: a fresh numbered path is chosen and the
		// canvas starts blank.
		if (drawName.isEmpty()){
			//File non associato
			drawName = createSketchFileName();
			paintView.loadDrawing(dialog,"");
		}else{
			//carico il file
			//Estraggo il path:
			String path = NativeLibGmw8flce.GetNomeFileFCE();
			// The folder is the document path cut at its last dot, plus a slash: /sd/job.fce gives
			// /sd/job/.
			String folderName = path.substring(0, path.lastIndexOf('.'))+"/";
			//creo il nome del file:
			if (savedInstanceState==null){
				drawName = folderName+drawName;
			}
			//carico il file
			paintView.loadDrawing(dialog,drawName);
		}
		// 3 and 30 are the widths the seek bar listener produces for progress 0 and 9.
		if (drawWidth<3){
			drawWidth=3;
		}
		if (drawWidth>30){
			drawWidth=30;
		}
		// This is the inverse of the listener's formula: a width of 12 gives round(4) - 1 = 3, and
		// setting the progress can fire onProgressChanged, which passes the width on to the
		// canvas.
		dimSeekBar.setProgress(Math.round(drawWidth/3.0f)-1);
		
		updateButtonColors();
		updateEnabled();
		return view;
	}
	
	
	/**
	 * Returns folder/Sketch_<name>_<n>.png, where the name is the point's Egn_GetNome made
	 * file-safe and n is the first number from 1 with no existing file. For example, with
	 * Sketch_P1_1.png and Sketch_P1_2.png present it returns Sketch_P1_3.png. The folder is the
	 * document path minus its last four characters. No file is created here, so two calls before a
	 * save return the same name.
	 */
	private String createSketchFileName(){
		String sFileName;
		//Creo il nome del file con un numero progressivo in modo che sia univoco
		String sPntNamePart = FileUtils.toValidFileName(NativeLibGmw2dtgn.Egn_GetNome(dialog.getEgn()));
		
		String path = NativeLibGmw8flce.GetNomeFileFCE();
		String folderName = path.substring(0, path.length()-4);
		File fout = new File(folderName);
		// mkdir creates only the last directory level, and its result is not checked.
		fout.mkdir();
		
		sFileName = folderName+"/Sketch_";
		sFileName += sPntNamePart;
		sFileName += "_"; int i=1;
		boolean bFine = false;
		while (!bFine){
			File file = new File(sFileName+Integer.toString(i)+".png");
			if (!file.exists()){
				bFine=true;
			}else{
				i++;
			}
		}
		sFileName +=  Integer.toString(i);
		sFileName +=  ".png";
		return sFileName;
	}
	
	////////////////////////////////////////////////////////////////////////////
	@Override
	public void onSaveInstanceState (Bundle outState) {
		// These keys must match the ones read back in onCreateView.
		outState.putBoolean("bIsInDrawMode", drawMode);
		outState.putFloat("fDrawWidth", drawWidth);
		outState.putString("sDrawName", drawName);
		super.onSaveInstanceState(outState);
	}
	///////////////////////////////////////////////////
	public void updateButtonColors(){
		if (drawMode){
			btnPen.setBackgroundColor(getResources().getColor(R.color.color_40));
			btnEraser.setBackgroundColor(getResources().getColor(R.color.color_transparent));
			paintView.setPenColor(true,Color.BLACK);
		}else{
			btnPen.setBackgroundColor(getResources().getColor(R.color.color_transparent));
			btnEraser.setBackgroundColor(getResources().getColor(R.color.color_40));
			paintView.setPenColor(true,Color.WHITE);

		}
	}
	
	
	///////////////////////////////////////////////////
    @Override
    public boolean canGoBack(){
    	// This tab imposes no check before leaving.
    	return true;
    }

    ///////////////////////////////////////////////////
    @Override
    public void storePageData(){
    	if (dialog!=null){
    		if (paintView!=null){
    			// The point's sketch name changes only when saveDrawing reports success, and only
    			// the file name part is stored because onCreateView rebuilds the folder from the
    			// document path.
    			if (paintView.saveDrawing(drawName)){
    				File file = new File(drawName);
    				String sFileName = file.getName();
    				NativeLibGmw2dtgn.Egn_SetNomeSchizzo(dialog.getEgn(),sFileName);
    			}
    		}
    	}
    }
    ///////////////////////////////////////////////////
	@Override
	protected void onFinishing(){
		if (paintView!=null){
			paintView.releaseDrawing();
		}		
		super.onFinishing();
	}
    
	/**
	 * This only ever disables controls: an editable cloud item returns at once and leaves them as
	 * inflated, and otherwise all four are disabled.
	 */
	private void updateEnabled(){
		boolean bIsEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable(dialog.getCloudItem());
    	if (bIsEditable){
    		return;
    	}
    	btnEraser.setEnabled(bIsEditable);
    	btnPen.setEnabled(bIsEditable);
    	paintView.setDrawEnable(bIsEditable);
    	dimSeekBar.setEnabled(bIsEditable);
    }
}
