package lannebex.mercurio.toporientation;

import android.view.View;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Orientation of a station working on a duplicate of the displayed data,
 * 8000 variant.
 */
public class JDlgStaOrientationNotLast8000 extends JDlgStaOrientationNotLast {       
	
	/**
	 * Redirect starts on, so the first orient click turns it off.
	 */
	public JDlgStaOrientationNotLast8000() {
		super();
		this.redirect = true; // redirect is default
	}
	
    @Override
    public void onMeasureClick() {
        super.onMeasureClick();
    }

    // toggle redirect and show the matching icon
    @Override
	public void onOrientClick() {
        // Only the flag and icon change; nothing is recomputed here.
        this.redirect = !this.redirect;
        this.orientButton.setImageDrawable(
                (this.redirect) ? this.getResources().getDrawable(R.drawable.lto_orientme800_act) : this.getResources().getDrawable(R.drawable.lto_orientme800_dis));
    }
    
	// v8000
    @Override
    public boolean applyOrientation() {
    	// The parent's result is ignored, so this returns true even when libCmp is 0. The parent
    	// has already set the confirm button, which this method leaves as it is.
    	super.applyOrientation();
    	
        // show or hide the orient button
        boolean validQu = 
                NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(this.libCmp) == 1 &&
                NativeLibMercurio.isAboveLimit(this.quotaValue);
        if (!NativeLibMercurio.isAboveLimit(this.coord1Value)
            && !NativeLibMercurio.isAboveLimit(this.coord2Value)
            && !validQu 
            && !NativeLibMercurio.isAboveLimit(this.azimuthValue)) 
        	this.orientButton.setVisibility(View.VISIBLE);
        else
            this.orientButton.setVisibility(View.INVISIBLE);            
		
		return true;
    }
}
