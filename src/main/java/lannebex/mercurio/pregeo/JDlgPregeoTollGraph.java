/*
 * Hosts one of three graph layouts, chosen by an integer type from the launching intent, and hands
 * a list of long ids back to the caller. The type and the ids survive recreation because onCreate
 * reads back the same keys that onSaveInstanceState writes. A back press ends the screen with
 * RESULT_CANCELED, while finishWithIds ends it with RESULT_OK and the ids as a long array.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.main.R;

import java.util.ArrayList;

public class JDlgPregeoTollGraph extends ActionBarActivity
{

	/**
	 * Layout selector: 2 picks the surface graph, 3 the object-distance graph, and any other value
	 * the distance graph.
	 */
	public int type;
	public ArrayList<Long> selectedIds;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Created before either branch so the restore loop below can append to it; on a fresh
	    // start it stays empty.
	    this.selectedIds = new ArrayList<Long>();
	    if(savedInstanceState == null)
	    {
		    
            Bundle extras=getIntent().getExtras();
            this.type = extras.getInt("iType");
	    }
	    else
	    {
	    	this.type = savedInstanceState.getInt("iSavedType");
	    	// Bundles hold only primitive long arrays, so the ids are copied back one by one into
	    	// the boxed list.
	    	long tmpPointer[]=savedInstanceState.getLongArray("pSavedEgnAr");
	        for(int i = 0; i < tmpPointer.length; i++)
		    {
		    	this.selectedIds.add(tmpPointer[i]); 
		    }
	    }
        int activityId = R.layout.lpg_activity_mercurio_pregeo_tolldistgraph;
        if(this.type == 2)
        {
        	activityId = R.layout.lpg_activity_mercurio_pregeo_tollsuperfgraph;
        }
        else if(this.type == 3)
        {
        	activityId = R.layout.lpg_activity_mercurio_pregeo_tollobjdistgraph;
        }
	    setContentView(activityId);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState)
	 {
	   super.onSaveInstanceState(savedInstanceState);
	   
	    savedInstanceState.putInt("iSavedType", this.type);
	    // Unboxes each id into the primitive array that putLongArray needs; an empty list saves an
	    // empty array.
	    long tmpPointer[]=new long[this.selectedIds.size()];
	    for(int i = 0; i < tmpPointer.length; i++)
	    {
	    	tmpPointer[i] = this.selectedIds.get(i);
	    }
	    savedInstanceState.putLongArray("pSavedEgnAr", tmpPointer);
	 }	
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	   super.onActivityResult(requestCode, resultCode, data);
	 }
	  
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	 	if(keyCode == KeyEvent.KEYCODE_BACK)
        {
	 		//interrupted by user
        	// Set the result to CANCELED.  This will cause the screen to signal failure 
            // to whoever called it.
	 		setResult(Activity.RESULT_CANCELED, new Intent());
	 		finish();
	 		return true;
        }
	 	
	 	return super.onKeyDown(keyCode, event);
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		 return super.onOptionsItemSelected(item);
	 }

	 public void finishWithIds(ArrayList<Long> selectedIds)
     {
		 Intent intent=new Intent();
     	 // The caller reads the ids from the pEgnAr extra; the ids come from the parameter, not
     	 // from the selectedIds field.
     	 long pEgnArAr[]= new long[selectedIds.size()];
     	 for(int i = 0; i < selectedIds.size(); i++)
     	 {
     		 pEgnArAr[i]= (long)selectedIds.get(i);
     	 }
     	intent.putExtra("pEgnAr", pEgnArAr);
     	setResult(Activity.RESULT_OK,intent);
     	finish();
		
     }
	
}
