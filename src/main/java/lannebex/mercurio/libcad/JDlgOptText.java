/*
 * Edits the CAD engine's text styles. A style spinner picks one of the engine's styles, and the
 * other widgets show that style's font, big font, bold/italic, height, width factor, oblique angle
 * and vertical flag, writing each change back to the native style handle. Every listener fetches
 * that handle again from styleIndex, so styleIndex must follow the style spinner. loadStyle reads
 * a style into the working fields, syncValues(false) pushes the fields into the widgets and
 * syncValues(true) reads the widgets back. OK validates through applyStyleValues and, if
 * everything passes, submits the control dialog passed as iCtrlDlg; New and Rename open
 * JDlgNewStyle and finish their work in onActivityResult.
 */
package lannebex.mercurio.libcad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditPosGeomAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgOptText extends ActionBarActivity
{
	/**
	 * Hold the last values read by checkWidth, checkHeight and checkOblique; angle is kept after
	 * checkOblique's wrap about zero.
	 */
	double width;
	double height;	
	double angle;
	GEditDist heightEdit;
	GEditDist widthEdit;
	GEditPosGeomAngle angleEdit;
	
	/**
	 * True when the style is not horizontal; mirrored by verticalCheck.
	 */
	boolean vertical;
	Button newButton;
	Button renameButton;
	Button deleteButton;
	Button okButton;

	ArrayAdapter<String> styleAdapter;
	ArrayAdapter<String> fontStyleAdapter;
	ArrayAdapter<String> fontAdapter;
	ArrayAdapter<String> bigFontAdapter;
	
	Spinner styleSpinner;
	Spinner fontStyleSpinner;
	Spinner fontSpinner;
	Spinner bigFontSpinner;
	
	CheckBox verticalCheck;
	/**
	 * Native control-dialog handle from the "iCtrlDlg" extra; it is passed to the style selection,
	 * add, delete and submit calls.
	 */
	long ctrlDialog;
	
	    
	/**
	 * Working copies of the style's height, width factor and oblique angle, moved between edits
	 * and engine by syncValues and loadStyle.
	 */
	double height2;   
	double widthScale;
	double obliqueValue;
	/**
	 * Positions in the style, font-style, font and big-font lists; the style list is filled in
	 * engine index order, so styleIndex is also used as the engine style index.
	 */
	int styleIndex;
	int fontTypeIndex;
	int fontNameIndex;
	int bigFontNameIndex;
	  
   AdapterView.OnItemSelectedListener styleSelectedListener = new AdapterView.OnItemSelectedListener()
   {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
			// styleIndex is set before loadStyle because the selections loadStyle makes reach
			// listeners that look the style up by it; the picked style then becomes the dialog's
			// current style.
			long hwndCadEng = NativeLibGmw8flce.GetCadEng();
			long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,position);
			styleIndex= position;
			loadStyle(hStyle);
			NativeLibGcd6cden.GcadEng_SetCurrentStyle(hwndCadEng,ctrlDialog,hStyle);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {	
		}  
   };
   
   CompoundButton.OnCheckedChangeListener verticalChangedListener = new CompoundButton.OnCheckedChangeListener()
       {
   	
   		@Override
   		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
   			// Checked means vertical, so the style is set horizontal only when the box is
   			// unchecked.
   			long hwndCadEng = NativeLibGmw8flce.GetCadEng();
   			long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);
   			vertical = isChecked;
   			NativeLibGcd6cden.GcadEng_SetStyleHoriz(hStyle,!vertical);
   		}
           
       };
   

   AdapterView.OnItemSelectedListener fontStyleSelectedListener = new AdapterView.OnItemSelectedListener()
   {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
			// The position encodes bold in bit 0 and italic in bit 1, matching the four entries
			// built in updateFontStyles; position 3 sets both.
			long hwndCadEng = NativeLibGmw8flce.GetCadEng();
			long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);			
			fontTypeIndex = position;	
			NativeLibGcd6cden.GcadEng_SetStyleBold(hStyle,isBold(position));
			NativeLibGcd6cden.GcadEng_SetStyleItalic(hStyle,isItalic(position));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {	
		}
   };
   


   AdapterView.OnItemSelectedListener fontNameSelectedListener = new AdapterView.OnItemSelectedListener()
   {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// After the font changes, bold/italic are read back from the style and the font-style
			// spinner is rebuilt, since updateFontStyles offers those choices only for TrueType
			// fonts.
			long hwndCadEng = NativeLibGmw8flce.GetCadEng();
			long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);			
			fontNameIndex = position;	
			long hFont = NativeLibGcd6cden.GcadEng_GetFont(hwndCadEng,position);
			NativeLibGcd6cden.GcadEng_SetFontOfStyle(hStyle,hFont);
			boolean bold = NativeLibGcd6cden.GcadEng_IsStyleBold(hStyle);
			boolean italic =NativeLibGcd6cden.GcadEng_IsStyleItalic(hStyle);			
			updateFontStyles(bold,italic);
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {	

		}   
   };
   
   AdapterView.OnItemSelectedListener bigFontSelectedListener = new AdapterView.OnItemSelectedListener()
   {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
		{
			long hwndCadEng = NativeLibGmw8flce.GetCadEng();
			long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);
			// List entry n maps to engine big font n-1, e.g. position 2 asks for big font 1; a 0
			// handle takes the big font off the style.
			bigFontNameIndex = position;	
			// position 0 is the "don't use big font" entry
			long hFont = position > 0 ? NativeLibGcd6cden.GcadEng_GetBigFont(hwndCadEng,position-1) : 0;
			NativeLibGcd6cden.GcadEng_SetBigFontOfStyle(hStyle,hFont);					
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {		
		}
   };
   
   
   



   ThrottledClickListener clickListener=new ThrottledClickListener()
   {
	   @Override
       public void onThrottledClick(View v)
       {
		   // Every button first copies the widgets into the fields and writes height, oblique and
		   // width factor into the current style; range checks happen only inside
		   // applyStyleValues.
		   syncValues(true);
		   long hwndCadEng = NativeLibGmw8flce.GetCadEng();
		   long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);
		   
		   NativeLibGcd6cden.GcadEng_StyleSetHeight(hStyle,height2);
		   NativeLibGcd6cden.GcadEng_StyleSetOblique(hStyle,obliqueValue);
		   NativeLibGcd6cden.GcadEng_StyleSetWidth(hStyle,widthScale);
		   
		   
		   int idControl = v.getId();	    		   			  
		   if (idControl==R.id.opttext_btnOk)
			{
			   // 0 means width, height and oblique all passed; otherwise the string id of the
			   // first failure becomes the alert message and the dialog stays open.
			   int idInvalidValue = applyStyleValues();		  
			   if (idInvalidValue != 0)
			   {
			 		   
		        	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		    		builder.setTitle(R.string.app_name);
		    		builder.setMessage(idInvalidValue);
		    		builder.setIcon(android.R.drawable.ic_dialog_alert);
		    		builder.setPositiveButton(android.R.string.ok,
		    		new DialogInterface.OnClickListener() 
		    		{
		        		public void onClick(DialogInterface dialog, int which) 
		        		{
		            			dialog.dismiss();
		        		}
		        	});                
		        			builder.create().show();  
			   }
			   else
			   {
				   // Only this path submits the control dialog and returns RESULT_OK.
				   NativeLibGcd6cden.GcadEng_SubmitStyleCtrlDialog(hwndCadEng,ctrlDialog);
	           	   setResult(RESULT_OK);
	           	   finish();
	           		 
		        }
			}
			else if (idControl==R.id.opttext_btnNew)
			{
				// Values that pass are written into the style before the new-style dialog opens in
				// create mode with style handle 0 and the text from GcadEng_GetStyleProgName; its
				// answer arrives as request 1000.
				applyStyleValues();
				   		Intent intentNew = new Intent(JDlgOptText.this,JDlgNewStyle.class);
				   		intentNew.putExtra("bIsCreate_Intent", true);				
						intentNew.putExtra("Style_Intent",0);
						intentNew.putExtra("TextCreated_Intent",NativeLibGcd6cden.GcadEng_GetStyleProgName(hwndCadEng));
						startActivityForResult(intentNew,1000);	   		
			}
			else if (idControl==R.id.opttext_btnRename)
   		   	{
				   	Intent intentRename = new Intent(JDlgOptText.this,JDlgNewStyle.class);
				   	intentRename.putExtra("bIsCreate_Intent", false);
				   	// Rename passes the selected style's handle and current name; request 1001
				   	// replaces the name at the same position.
				   	int iCurStyle  = styleSpinner.getSelectedItemPosition();
					intentRename.putExtra("Style_Intent",NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,iCurStyle));
					intentRename.putExtra("TextCreated_Intent",NativeLibGcd6cden.GcadEng_GetStyleName(hwndCadEng,iCurStyle));
					startActivityForResult(intentRename,1001);					   		
   		   	}
			else if (idControl==R.id.opttext_btnDelete)
   		   	{   		   		 			   		
				   	// The name is read before deleting, since afterwards the same index may name
				   	// another style; the engine returns the index to select next, or -1, in which
				   	// case the list is left as is.
				   	String cancella = NativeLibGcd6cden.GcadEng_GetStyleName(hwndCadEng,styleIndex);  
			   		int idx = NativeLibGcd6cden.GcadEng_DeleteStyle(hwndCadEng, ctrlDialog);
			   		if (idx != -1)
			   		{
			   			// ArrayAdapter.remove drops the first entry equal to that name; resetting
			   			// adapter and selection, then loadStyle, shows the style now at idx.
			   			styleAdapter.remove(cancella);
			   			styleIndex=idx;
			   			styleSpinner.setAdapter(styleAdapter);  
			   			styleSpinner.setSelection(idx);  
			   			long hStyle2 = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,idx);	    			   			
		    			loadStyle(hStyle2);		    																
		   			}
   		   	}   		
       }  	  
   };
 
   @Override
   protected void onCreate(Bundle savedState)
   {
     super.onCreate(savedState);
     // l' intent riceve come parametro l' indirizzo della CtrlDlg

     	

	Intent thisActivityStartingIntent=  getIntent();
	// 0L when the extra is missing.
	ctrlDialog = thisActivityStartingIntent.getLongExtra("iCtrlDlg",0L);
     
     setContentView(R.layout.lcad_activity_mercurio_opttext);   
     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
	 styleSpinner = (Spinner)findViewById(R.id.opttext_spnStyle);
	 fontSpinner = (Spinner)findViewById(R.id.opttext_spnFontName);
	 bigFontSpinner = (Spinner)findViewById(R.id.opttext_spnBigFontName);
	 fontStyleSpinner = (Spinner)findViewById(R.id.opttext_spnFontStyle);
	 newButton = (Button)findViewById(R.id.opttext_btnNew);
	 renameButton = (Button)findViewById(R.id.opttext_btnRename);
	 deleteButton = (Button)findViewById(R.id.opttext_btnDelete);
	 heightEdit = (GEditDist)findViewById(R.id.opttext_editAlt);
	 widthEdit = (GEditDist)findViewById(R.id.opttext_editFattLarg);
	 angleEdit = (GEditPosGeomAngle)findViewById(R.id.opttext_editAng);
	 verticalCheck = (CheckBox)findViewById(R.id.opttext_chkVert);
	 okButton = (Button)findViewById(R.id.opttext_btnOk);
     

	 // All four buttons share clickListener, which branches on the view id.
	 okButton.setOnClickListener(clickListener);
	 newButton.setOnClickListener(clickListener);
	 renameButton.setOnClickListener(clickListener);
	 deleteButton.setOnClickListener(clickListener);

   

	 // Listeners are attached before the adapters, so the selections set up here and in loadStyle
	 // also pass through them.
	 styleSpinner.setOnItemSelectedListener(styleSelectedListener);
   fontSpinner.setOnItemSelectedListener(fontNameSelectedListener);
   bigFontSpinner.setOnItemSelectedListener(bigFontSelectedListener);
   fontStyleSpinner.setOnItemSelectedListener(fontStyleSelectedListener);
   verticalCheck.setOnCheckedChangeListener(verticalChangedListener);
   
   styleAdapter = new ArrayAdapter<String>(this,R.layout.lcad_listrow);     
   fontAdapter = new ArrayAdapter<String>(this,R.layout.lcad_listrow);     
   bigFontAdapter = new ArrayAdapter<String>(this,R.layout.lcad_listrow);     
   fontStyleAdapter = new ArrayAdapter<String>(this,R.layout.lcad_listrow);     
        
   long hwndCadEng = NativeLibGmw8flce.GetCadEng();  	         
	 long style;
   // After a restart the style is found by its saved position; on a fresh start the engine's
   // current style is used and styleIndex stays -1 until the loop below finds its handle.
   if (savedState != null)
   {
   	    styleIndex = savedState.getInt("Style");
   	   style = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);
   }
   else
   {
   	styleIndex = -1;
   	style = NativeLibGcd6cden.GcadEng_GetCurStyle(hwndCadEng);
   }

   int c = 0;
	 
	 styleAdapter.clear();
	 int noStyles = NativeLibGcd6cden.GcadEng_GetNoStyles(hwndCadEng);
	 // Lists every engine style in order, so list position c is engine style c; the style whose
	 // handle matches becomes styleIndex.
	 for (c=0;c<noStyles;c++)
	 {	
		long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,c);
	 	String styleName = NativeLibGcd6cden.GcadEng_GetStyleName(hwndCadEng,c);
	 	if (hStyle == style)
	 		styleIndex = c;
	 	styleAdapter.add(styleName);
	 }

	 // The don't-use entry takes position 0 of the big-font list, which is why big-font positions
	 // are offset by one elsewhere; GcadEng_IsBigFont splits engine fonts between the two lists.
	 bigFontAdapter.add(getString(R.string.opttext_bigFontDontUse));	 
	 int noFonts = NativeLibGcd6cden.GcadEng_GetNoFonts(hwndCadEng);
	 for (c=0;c<noFonts;c++)
	 {		 
		 String fontName = NativeLibGcd6cden.GcadEng_GetFontName(hwndCadEng,c);
		 if (NativeLibGcd6cden.GcadEng_IsBigFont(hwndCadEng, c))
		 {
			 bigFontAdapter.add(fontName);
		 }
		 else
		 {
			 fontAdapter.add(fontName);
		 }
	 }
	 
	{
		if (savedState != null)
		{
			fontTypeIndex = savedState.getInt("CurFontType");
			fontNameIndex = savedState.getInt("CurFontName");
			bigFontNameIndex = savedState.getInt("CurBigFontName");
			height2 = savedState.getDouble("Height");		
			widthScale = savedState.getDouble("WidthScale");
			obliqueValue = savedState.getDouble("Oblique");
			vertical = savedState.getBoolean("TextCap");		
		}
		else
		{
			height2 = NativeLibGcd6cden.GcadEng_GetStyleHeight(style);				
			widthScale = NativeLibGcd6cden.GcadEng_GetStyleWidthScale(style);		
			obliqueValue = NativeLibGcd6cden.GcadEng_GetStyleOblique(style);		
			vertical = !NativeLibGcd6cden.GcadEng_IsStyleHoriz(style);	
		}
	}
	styleSpinner.setAdapter(styleAdapter);
	fontSpinner.setAdapter(fontAdapter);
	bigFontSpinner.setAdapter(bigFontAdapter);

	// If no handle matched, the first style is used.
	if (styleIndex==-1)
     	styleIndex=0;
	// Fills the fields from the style and pushes them into the widgets.
	loadStyle(style);
     
   // Focus goes to the checkbox while setSoftInputMode above keeps the soft keyboard hidden.
   verticalCheck.setFocusable(true);
   verticalCheck.requestFocus();	     
   
   
     
   }
   
      
   /**
    * save true copies widget values and positions into the fields; save false writes the fields
    * into the widgets.
    */
   private void syncValues(boolean save)
   {
   	long hwndCadEng = NativeLibGmw8flce.GetCadEng();
   	if (save)
   	{
	    	

   		height2 = heightEdit.getValue();
   		widthScale = widthEdit.getValue();
   		obliqueValue = angleEdit.getValue();
		    	
   		fontTypeIndex = fontStyleSpinner.getSelectedItemPosition();
		    	
		fontNameIndex = fontSpinner.getSelectedItemPosition();
		bigFontNameIndex = bigFontSpinner.getSelectedItemPosition();
		styleIndex = styleSpinner.getSelectedItemPosition();
   		vertical = verticalCheck.isChecked();
   	}
   	else
   	{
	    

   		heightEdit.setValue(height2);
   		widthEdit.setValue(widthScale);
   		angleEdit.setValue(obliqueValue);			   
   	
   		// Only positions that differ are set, so a widget already on the right item is left alone.
   		if (fontStyleSpinner.getSelectedItemPosition() != fontTypeIndex)
   			fontStyleSpinner.setSelection(fontTypeIndex);
   		if (fontSpinner.getSelectedItemPosition() != fontNameIndex)
			fontSpinner.setSelection(fontNameIndex);
   		if (bigFontSpinner.getSelectedItemPosition() != bigFontNameIndex)
   			bigFontSpinner.setSelection(bigFontNameIndex);
   		if (styleSpinner.getSelectedItemPosition() != styleIndex)
   			styleSpinner.setSelection(styleIndex);
		    	
   		if (verticalCheck.isChecked() != vertical)
   			verticalCheck.setChecked(vertical);
   	}
   }
  
   @Override
   public void onResume()
   { 
     super.onResume(); 
     
   }

   @Override
   public void onSaveInstanceState(Bundle savedState)
   {
     super.onSaveInstanceState(savedState);
     // Widgets are read first so the bundle holds what is on screen; "Style" is the position
     // onCreate uses to find the style again and "TextCap" holds the vertical flag.
     syncValues(true);
     
     savedState.putInt("CurFontType",fontTypeIndex);
     savedState.putInt("CurFontName",fontNameIndex);
     
     savedState.putInt("CurBigFontName",bigFontNameIndex);
     savedState.putDouble("Height",height2);
     savedState.putInt("Style",styleIndex);
     savedState.putDouble("WidthScale",widthScale);
     savedState.putDouble("Oblique",obliqueValue);
     savedState.putBoolean("TextCap",vertical);
   }  
   
 
   @Override
   public boolean onKeyDown(int keyCode,KeyEvent event)
   {
      // Back finishes with RESULT_CANCELED and never calls GcadEng_SubmitStyleCtrlDialog.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
       	setResult(RESULT_CANCELED);
       	finish();
       	return false;
      }
      return super.onKeyDown(keyCode,event);
   }
  
   
   /**
    * Checks width, height and oblique in that order, writing each into the current style as soon
    * as it passes, and stops at the first failure; e.g. width 0.5 and height -1 write the width,
    * focus the height edit and return style_badheight, leaving oblique unchecked.
    */
   private int applyStyleValues()
   {
   		long hwndCadEng = NativeLibGmw8flce.GetCadEng();  	         
   		long hStyle = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleIndex);	    	
	   int idInvalid=checkWidth();
       if (idInvalid==0 )
       {
            NativeLibGcd6cden.GcadEng_StyleSetWidth(hStyle,width);
    	   idInvalid=checkHeight();
       }    	   
       if (idInvalid==0 )
       {
    	   NativeLibGcd6cden.GcadEng_StyleSetHeight(hStyle,height);
    	   idInvalid=checkOblique();
       }    	   
       if (idInvalid==0 )
       {
    	   NativeLibGcd6cden.GcadEng_StyleSetOblique(hStyle,angle);	    	   
       }
       else
       {
    	   	if (idInvalid == R.string.style_badoblique)
       		{
       			angleEdit.selectAll();
       			angleEdit.requestFocus();       			
       		}
       		else if (idInvalid == R.string.style_badheight)
       		{
       			heightEdit.selectAll();
       			heightEdit.requestFocus();
       		}
       		else if (idInvalid == R.string.style_badwidth)
       		{
       			widthEdit.selectAll();
       			widthEdit.requestFocus();
       		}
       }
       return idInvalid;
   }
   
   private int checkWidth()
   {
	   // isAboveLimit is tested first and yields style_invalidvalue; otherwise the width factor
	   // must lie between 0.01 and 100 inclusive, so 0.005 fails and 100 passes.
	   width = widthEdit.getValue();    	
	   if (NativeLibMercurio.isAboveLimit(width))
		   return R.string.style_invalidvalue;
	   else
	       if (width < 0.01 || width > 100)
	       {
	            return R.string.style_badwidth;
	       }
                
       return 0;
   }
    
    
private int checkHeight()    
{ 
	// Zero is accepted; negatives and positive values below 1e-50 give style_badheight, e.g. -2
	// fails and 0 passes.
	height = heightEdit.getValue();
	if (NativeLibMercurio.isAboveLimit(height))
		return R.string.style_invalidvalue;
	else
		if (height < 0.0 || (height > 0.0 && height < 1e-50))
		{    		
	    		return R.string.style_badheight;
		}	    	    
		return 0;        
}
    
private int checkOblique()    
{
	angle = angleEdit.getValue();
	if (NativeLibMercurio.isAboveLimit(angle))
		return R.string.style_invalidvalue;
	else
	{
		// Angles above π are shifted down by 2π so a value near a full turn becomes a small
		// negative slant, e.g. 6.0 becomes about -0.283; the result must lie within
		// ±ANGLE_85_IN_RADIANS.
		if (angle > Math.PI)
			angle = angle - Math.PI * 2;
				
		if (angle < -NativeLibGcd6cden.ANGLE_85_IN_RADIANS || angle > NativeLibGcd6cden.ANGLE_85_IN_RADIANS)
		{   		
			return R.string.style_badoblique;
		}
	}
    return 0;
}
    

   
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
    	long hwndCadEng = NativeLibGmw8flce.GetCadEng();
    	switch (requestCode)
    	{
	    	// A created style is added to the control dialog, appended to the list and selected;
	    	// being last, its position is count-1, e.g. 5 styles before gives index 5.
	    	case 1000:
	    		boolean isOk = ( resultCode == RESULT_OK );
	   			if (isOk)
	   			{
	    			String styleName =  intent.getStringExtra("TextCreated_Intent");
	    			long hStyle = NativeLibGcd6cden.GcadEng_CtrlDialogStyleAddStyle(hwndCadEng,ctrlDialog,styleName);
	   				styleAdapter.add(styleName);    		
	    			styleSpinner.setAdapter(styleAdapter);
	    			int index = styleAdapter.getCount()-1;    			
	    			styleSpinner.setSelection(index);
	    			styleIndex = index;
	   				loadStyle(hStyle);	
	    			
	    			
	   			}
	   			break;
	    	
	    	case 1001:
	    		if (resultCode == RESULT_OK)
	    		{
	    		String newStyleName =  intent.getStringExtra("TextCreated_Intent");
	    		int styleSelected = styleSpinner.getSelectedItemPosition();	    		
	    		// The old name is taken at the selected position and the new one inserted at that
	    		// same position, so the list order does not change.
	    		String oldStyleName = styleAdapter.getItem(styleSelected);
	    		styleAdapter.remove(oldStyleName);
	    		long hStyle2 = NativeLibGcd6cden.GcadEng_GetStyleFromIndex(hwndCadEng,styleSelected);    		
	    		NativeLibGcd6cden.GcadEng_StyleSetName(hStyle2,newStyleName);	    			
	   			styleAdapter.insert(newStyleName, styleSelected);	    			
    			styleSpinner.setAdapter(styleAdapter);
    			styleSpinner.setSelection(styleSelected);	    				    			
	    		}
    			break;	
    	}
    	// Called after both request codes are handled.
    	super.onActivityResult(requestCode,resultCode,intent);
    }
    
    private void loadStyle(long hStyle)
    {
    	long hwndCadEng = NativeLibGmw8flce.GetCadEng();
    	// Standard styles can't be renamed or deleted; a style in use can be renamed but not
    	// deleted.
    	boolean isStandard = NativeLibGcd6cden.GcadEng_IsStyleStandard(hwndCadEng, hStyle);
    	renameButton.setEnabled(!isStandard);  
    	deleteButton.setEnabled(!isStandard && !NativeLibGcd6cden.GcadEng_IsItemUsed(hwndCadEng,hStyle));
   		// The style's font is found by exact, case-sensitive name match in the font list;
   		// fontNameIndex stays -1 when there is no match.
   		long font = NativeLibGcd6cden.GcadEng_GetFontOfStyle(hStyle);	    			 
    	String fontName = NativeLibGcd6cden.GcadEng_GetFontNameByFont(hwndCadEng, font);
    	int noFonts = fontAdapter.getCount();
    	int c=0;
    	int fontNameIdx = -1;
    	boolean trovato = false;   	
    	while (!trovato && c < noFonts)
    	{
    		trovato = (fontName.compareTo(fontAdapter.getItem(c).toString())==0);  			
    		if (trovato)
    			fontNameIdx = c;
    		c++;
    	}    	
    	fontNameIndex = fontNameIdx;
    	
   		long bigFont = NativeLibGcd6cden.GcadEng_GetBigFontOfStyle(hStyle);	    			 
   		if (bigFont != 0)
   		{
   			String bigFontName = NativeLibGcd6cden.GcadEng_GetFontNameByFont(hwndCadEng, bigFont);
   			c=1;
   			trovato=false;
   			int bigFontNameIndex=0;
   			noFonts = bigFontAdapter.getCount();
   			
   			while (!trovato && c<noFonts)
   			{
   				trovato = (bigFontName.compareTo(bigFontAdapter.getItem(c).toString())==0);
   				if (trovato)
   				{
   					bigFontNameIndex = c;
   				}
   				c++;
   			}
   	    	this.bigFontNameIndex = bigFontNameIndex;
   		} 
   		else
   		{
   			this.bigFontNameIndex = 0;			
   		}
    	 
   		updateFontStyles(NativeLibGcd6cden.GcadEng_IsStyleBold(hStyle),NativeLibGcd6cden.GcadEng_IsStyleItalic(hStyle));
		    	
 		// Working values are refreshed from the style before syncValues(false) shows them.
 		height2 = NativeLibGcd6cden.GcadEng_GetStyleHeight(hStyle);				
 		widthScale = NativeLibGcd6cden.GcadEng_GetStyleWidthScale(hStyle);		
 		obliqueValue = NativeLibGcd6cden.GcadEng_GetStyleOblique(hStyle);		
 		vertical = !NativeLibGcd6cden.GcadEng_IsStyleHoriz(hStyle);	  	
	    
    	syncValues(false);
    		    	
    }
    

    

    
    /**
     * Bit 0 of a font-style position means bold, bit 1 italic.
     */
    private boolean isBold(int index)
    {
    	return (index & 1) != 0;
    }
    
    private boolean isItalic(int index)
    {
    	return (index & 2) != 0;
    }
    
	/**
	 * Offers font-style choices only when the font at the font spinner's current position is
	 * TrueType.
	 */
	private void updateFontStyles(boolean bold,boolean italic)
    {    		
		int currentFontIndex = fontSpinner.getSelectedItemPosition();
    	long hwndCadEng = NativeLibGmw8flce.GetCadEng();    	
    	long hFont = NativeLibGcd6cden.GcadEng_GetFont(hwndCadEng,currentFontIndex);
   	    boolean trueType = NativeLibGcd6cden.GcadEng_IsFontTrueType(hwndCadEng, hFont);    
   	
   	    if (trueType)    
	   	{    
   	    	fontStyleSpinner.setEnabled(true);
   	    	
	   	    fontStyleAdapter.clear();
	   	    int currentIndex = 0;
	   	    fontStyleAdapter.add(getString(R.string.stylefont_normal));
	   	    fontStyleAdapter.add(getString(R.string.stylefont_bold));
	   	    fontStyleAdapter.add(getString(R.string.stylefont_italic));
	   	    fontStyleAdapter.add(getString(R.string.stylefont_bolditalic));
	   	    
			// Builds the position from the flags: bold alone gives 1, italic alone 2, both 3.
			if (bold)
				currentIndex |= 0x1;
			if (italic)
				currentIndex |= 0x2;
			
			fontTypeIndex = currentIndex;
			
	   	    fontStyleSpinner.setAdapter(fontStyleAdapter);    	
	   	    fontStyleSpinner.setSelection(fontTypeIndex);
	   	    
	   	}
	   	else
	   	{
	   		// For other fonts the spinner is disabled, so bold or italic can't be chosen.
	   		fontStyleAdapter.clear();
	   	    fontStyleSpinner.setAdapter(fontAdapter);
	   	    fontStyleSpinner.setEnabled(false);
	   	}
    }
    
    

}
