/*
 * Shows the polar stake-out readout: horizontal angle and distance for the picked point, the
 * measured ones, and their differences, plus four arrow images that signal which way to rotate and
 * move. onCreateView binds the labels, loads two eight-entry drawable tables and calls refresh.
 * refresh reads the values through the handle in mainDialog.calcPtPicc and then recomputes the
 * arrow state fields. updateArrows turns that state into images, so arrows change only when it is
 * called after refresh. Those fields are the only state shared between the two steps.
 */
package lannebex.mercurio.toppick;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class PolarPickFragment extends TopoPickBaseFragment {

    //------------------------------------------------------------------
    //    Members
    //------------------------------------------------------------------

    protected GStaticTSAngle angleMiss;
    protected GStaticTSAngle anglePick;
    protected GStaticTSAngle angleDiff;
    protected GStaticTSDist  distMiss;
    protected GStaticTSDist  distPick;
    protected GStaticTSDist  distDiff;
    /**
     * The four arrow images are read and written only by updateArrows, whose blink test compares
     * the current drawable by reference against the entries of mRotDrawables and mArrowDrawables.
     */
    protected ImageView      rotLeftImage;
    protected ImageView      rotRightImage;
    protected ImageView      upImage;
    protected ImageView      downImage;

    //An index that determine the current image being used
    private int                 mLeftIndex;
    /**
     * The left and down indexes address entries 0 to 3 directly. The right and up indexes run 0 to
     * 3 as well, but updateArrows adds 4, so in every case index 0 is the grey image.
     */
    private int                 mRightIndex;
    private boolean             mLeftDirect; //false makes the image blink
    private boolean             mRightDirect; //false makes the image blink
    private int                 mUpIndex;
    private int                 mDownIndex;
    private boolean             mUpDirect; //false makes the image blink
    private boolean             mDownDirect; //false makes the image blink

    //Rotate and arrow drawables differing by color
    private Drawable[] mRotDrawables = new Drawable[8];
    /**
     * Both tables are filled once in onCreateView, and updateArrows indexes them without a null
     * check, so it must not run before onCreateView. The same Drawable objects must be reused,
     * because blinking works by comparing identity with ==.
     */
    private Drawable[] mArrowDrawables = new Drawable[8];

    //------------------------------------------------------------------
    //    Constructor
    //------------------------------------------------------------------

    public PolarPickFragment() {
        // Every arrow starts steady on its grey image until the first refresh sets real state.
        super();
        this.mLeftIndex = 0;
        this.mRightIndex = 0;
        this.mLeftDirect = true;
        this.mRightDirect = true;
        this.mUpIndex = 0;
        this.mDownIndex = 0;
        this.mUpDirect = true;
        this.mDownDirect = true;
    }

    //------------------------------------------------------------------
    //    Public Methods
    //------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the HMI
        super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView still runs for its side effects, but its returned view is dropped and
        // this inflated layout is returned instead. The layout is not attached here (false), so
        // the fragment manager attaches it.
        View controls = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagepolar, container, false);

        this.angleMiss  = (GStaticTSAngle) controls.findViewById(R.id.topopickpolar_valamis);
        this.anglePick  = (GStaticTSAngle) controls.findViewById(R.id.topopickpolar_valapick);
        this.angleDiff  = (GStaticTSAngle) controls.findViewById(R.id.topopickpolar_valadiff);
        this.distMiss   = (GStaticTSDist ) controls.findViewById(R.id.topopickpolar_valdmis);
        this.distPick   = (GStaticTSDist ) controls.findViewById(R.id.topopickpolar_valdpick);
        this.distDiff   = (GStaticTSDist ) controls.findViewById(R.id.topopickpolar_valddiff);
        this.rotLeftImage  = (ImageView)    controls.findViewById(R.id.topopickpolar_imgrotl);
        this.rotRightImage = (ImageView)    controls.findViewById(R.id.topopickpolar_imgrotr);
        this.upImage    = (ImageView)    controls.findViewById(R.id.topopickpolar_imgup);
        this.downImage  = (ImageView)    controls.findViewById(R.id.topopickpolar_imgdown);

        // Set initial labels (1.7E200 is the null value)
        this.angleMiss.setValue(1.7E200);
        this.anglePick.setValue(1.7E200);
        this.angleDiff.setValue(1.7E200);
        this.distMiss.setValue(1.7E200);
        this.distPick.setValue(1.7E200);
        this.distDiff.setValue(1.7E200);

        // Set the initial image
        //Indexes 0-3 are left/down, 4-7 are right/up: grey, green, yellow, red
        this.mRotDrawables[0] = this.getResources().getDrawable(R.drawable.ltp_rotlfgrey);
        this.mRotDrawables[1] = this.getResources().getDrawable(R.drawable.ltp_rotlfgreen);
        this.mRotDrawables[2] = this.getResources().getDrawable(R.drawable.ltp_rotlfyellow);
        this.mRotDrawables[3] = this.getResources().getDrawable(R.drawable.ltp_rotlfred);
        this.mRotDrawables[4] = this.getResources().getDrawable(R.drawable.ltp_rotrggrey);
        this.mRotDrawables[5] = this.getResources().getDrawable(R.drawable.ltp_rotrggreen);
        this.mRotDrawables[6] = this.getResources().getDrawable(R.drawable.ltp_rotrgyellow);
        this.mRotDrawables[7] = this.getResources().getDrawable(R.drawable.ltp_rotrgred);
        this.mArrowDrawables[0] = this.getResources().getDrawable(R.drawable.ltp_dwngrey);
        this.mArrowDrawables[1] = this.getResources().getDrawable(R.drawable.ltp_dwngreen);
        this.mArrowDrawables[2] = this.getResources().getDrawable(R.drawable.ltp_dwnyellow);
        this.mArrowDrawables[3] = this.getResources().getDrawable(R.drawable.ltp_dwnred);
        this.mArrowDrawables[4] = this.getResources().getDrawable(R.drawable.ltp_upgrey);
        this.mArrowDrawables[5] = this.getResources().getDrawable(R.drawable.ltp_upgreen);
        this.mArrowDrawables[6] = this.getResources().getDrawable(R.drawable.ltp_upyellow);
        this.mArrowDrawables[7] = this.getResources().getDrawable(R.drawable.ltp_upred);

        // Refresh Data
        this.refresh();

        // refresh runs before the view is returned, so the labels and arrow state match the
        // current pick from the start.
        return controls;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing of this class is written to the bundle. A recreated fragment starts again from
        // the constructor defaults and the next refresh.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void refresh() {
        // Super
        super.refresh();

        // Get the base class for global access
        if (this.mainDialog == null) return;

        NativeLibGmw8flce.GetUserProf();

        // updateAngleState and updateDistState read the same handle again from
        // mainDialog.calcPtPicc instead of taking this local copy.
        long lHPtPick = this.mainDialog.calcPtPicc;

        long lHPtPiccBase;
        lHPtPiccBase = lHPtPick;

        this.anglePick.setValue(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizPicc(lHPtPiccBase));
        this.distPick.setValue(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizPicc(lHPtPiccBase));
        // The picked angle decides whether the measured angle and the difference are shown. When
        // isAboveLimit is true for it, both labels get the 1.7E200 null value. The difference is
        // shown as an absolute value, so its sign is carried only by the arrows.
        if (!NativeLibMercurio.isAboveLimit(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizPicc(lHPtPiccBase))) {
            this.angleMiss.setValue(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizMis(lHPtPiccBase));
            this.angleDiff.setValue(Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(lHPtPiccBase)));
        } else {
            this.angleMiss.setValue(1.7E200);
            this.angleDiff.setValue(1.7E200);
        }
        // The same gating is applied to distance: the picked horizontal distance decides whether
        // the measured distance and its absolute difference are shown.
        if (!NativeLibMercurio.isAboveLimit(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizPicc(lHPtPiccBase))) {
            this.distMiss.setValue(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizMis(lHPtPiccBase));
            this.distDiff.setValue(Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(lHPtPiccBase)));
        } else {
            this.distMiss.setValue(1.7E200);
            this.distDiff.setValue(1.7E200);
        }
        // The colour of the distance labels depends on mainDialog.isAngDiffTolerance(): opaque
        // black when it is true, opaque red otherwise.
        this.distMiss.setTextColor(this.mainDialog.isAngDiffTolerance() ? 0xff000000 : 0xffff0000);
        this.distDiff.setTextColor(this.mainDialog.isAngDiffTolerance() ? 0xff000000 : 0xffff0000);

        // These two calls only update the index and blink fields. The images change later, in
        // updateArrows.
        updateAngleState();
        updateDistState();
    }

    private void updateAngleState() {
        // When isAboveLimit is true for the angle error, both rotate arrows go steady grey.
        // Otherwise the absolute error is compared with the absolute transverse tolerance.
        double angErr = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(this.mainDialog.calcPtPicc);
        if (NativeLibMercurio.isAboveLimit(angErr)) {
            this.mLeftDirect = true;
            this.mLeftIndex = 0;
            this.mRightDirect = true;
            this.mRightIndex = 0;
        } else {
            double absAngErr = Math.abs(angErr);
            double absAngTol = Math.abs(this.mainDialog.option.tollTrasv);
            // The comparison is strict. An error exactly equal to the tolerance falls into the
            // else branch and blinks green (index 1). A tolerance of 0 makes every error land at
            // index 3, red.
            if (absAngErr < absAngTol) {
                this.mLeftIndex = 1;
                this.mLeftDirect = true;
                this.mRightIndex = 1;
                this.mRightDirect = true;
            } else {
                int index = 0;
                // Example with a tolerance of 0.01. An error of 0.05 is 5 times the tolerance, so
                // index 1 (green). An error of 0.15 gives index 2 (yellow). An error of 0.25 or
                // more gives index 3 (red).
                if (absAngErr < 10.0 * absAngTol) {
                    index = 1;
                } else if (absAngErr < 20.0 * absAngTol) {
                    index = 2;
                } else if (absAngErr >= 20.0 * absAngTol) {
                    index = 3;
                }
                // Only one rotate arrow blinks at a time. A negative error blinks the left arrow
                // at the computed colour and sets the right arrow to steady grey. A zero or
                // positive error does the reverse.
                if (angErr < 0.0) {
                    this.mRightDirect = true;
                    this.mRightIndex = 0;
                    this.mLeftDirect = false;
                    this.mLeftIndex = index;
                } else {
                    this.mLeftDirect = true;
                    this.mLeftIndex = 0;
                    this.mRightDirect = false;
                    this.mRightIndex = index;
                }
            }
        }
    }

    private void updateDistState() {
        // Mirrors updateAngleState, using the horizontal distance difference and
        // mainDialog.option.tollDist, with the same strict bands at 1×, 10× and 20× the tolerance.
        double distErr = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(this.mainDialog.calcPtPicc);
        if (NativeLibMercurio.isAboveLimit(distErr)) {
            this.mUpDirect = true;
            this.mUpIndex = 0;
            this.mDownDirect = true;
            this.mDownIndex = 0;
        } else {
            double absDistErr = Math.abs(distErr);
            double absDistTol = Math.abs(this.mainDialog.option.tollDist);
            if (absDistErr < absDistTol) {
                this.mUpIndex = 1;
                this.mUpDirect = true;
                this.mDownIndex = 1;
                this.mDownDirect = true;
            } else {
                int index = 0;
                if (absDistErr < 10.0 * absDistTol) {
                    index = 1;
                } else if (absDistErr < 20.0 * absDistTol) {
                    index = 2;
                } else if (absDistErr >= 20.0 * absDistTol) {
                    index = 3;
                }
                // A positive distance error blinks the up arrow and a zero or negative one blinks
                // the down arrow. The other arrow is set to steady grey.
                if (distErr > 0) {
                    this.mDownDirect = true;
                    this.mDownIndex = 0;
                    this.mUpDirect = false;
                    this.mUpIndex = index;
                } else {
                    this.mUpDirect = true;
                    this.mUpIndex = 0;
                    this.mDownDirect = false;
                    this.mDownIndex = index;
                }
            }
        }
    }

    /**
     * Each call either shows the steady image or flips a blinking image between its colour and
     * grey. The blink rate therefore equals the rate at which this method is called. For up and
     * right the colour is at index+4 and grey at 4.
     */
    @Override public void updateArrows() {
        if (this.mUpDirect) {
            this.upImage.setImageDrawable(this.mArrowDrawables[this.mUpIndex+4]);
        } else {
            Drawable drawable;
            drawable = this.upImage.getDrawable();
            //blink between the colored and the grey image
            if (drawable == this.mArrowDrawables[this.mUpIndex+4])
                this.upImage.setImageDrawable(this.mArrowDrawables[4]);
            else
                this.upImage.setImageDrawable(this.mArrowDrawables[this.mUpIndex+4]);
        }
        // Down and left address the tables directly, so grey is entry 0. When the index is 0, the
        // colour and grey entries are the same image and no flip is visible.
        if (this.mDownDirect) {
            this.downImage.setImageDrawable(this.mArrowDrawables[this.mDownIndex]);
        } else {
            Drawable drawable;
            drawable = this.downImage.getDrawable();
            //blink between the colored and the grey image
            if (drawable == this.mArrowDrawables[this.mDownIndex])
                this.downImage.setImageDrawable(this.mArrowDrawables[0]);
            else
                this.downImage.setImageDrawable(this.mArrowDrawables[this.mDownIndex]);
        }
        // The right arrow follows the same blink rule as the up arrow, using mRotDrawables.
        if (this.mRightDirect) {
            this.rotRightImage.setImageDrawable(this.mRotDrawables[this.mRightIndex+4]);
        } else {
            Drawable drawable;
            drawable = this.rotRightImage.getDrawable();
            //blink between the colored and the grey image
            if (drawable == this.mRotDrawables[this.mRightIndex+4])
                this.rotRightImage.setImageDrawable(this.mRotDrawables[4]);
            else
                this.rotRightImage.setImageDrawable(this.mRotDrawables[this.mRightIndex+4]);
        }
        if (this.mLeftDirect) {
            this.rotLeftImage.setImageDrawable(this.mRotDrawables[this.mLeftIndex]);
        } else {
            Drawable drawable;
            drawable = this.rotLeftImage.getDrawable();
            //blink between the colored and the grey image
            if (drawable == this.mRotDrawables[this.mLeftIndex])
                this.rotLeftImage.setImageDrawable(this.mRotDrawables[0]);
            else
                this.rotLeftImage.setImageDrawable(this.mRotDrawables[this.mLeftIndex]);
        }
    }

}
