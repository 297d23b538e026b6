/*
 * Shows how far the current point lies from its reference as an absolute transverse and an
 * absolute longitudinal distance difference. It also drives four arrow images whose colour and
 * blinking follow the size and sign of each difference. refresh sets the reference on the native
 * calcPtPicc handle and reads both differences into the labels. It then calls updateHorizontal and
 * updateVertical, which only store an intensity level and a steady-or-blinking flag for each
 * arrow. updateArrows turns that stored state into images and toggles the blinking arrows on each
 * call, so the two steps share the level and flag fields.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * questo fragment mostra le informazioni di differenza dalla tangente:
 * distanza diff perp. e distanza diff longitudinale
 */
public class PickTangFragment extends TopoPickBaseFragment {

	/** Transverse distance difference */
    protected GStaticDist dirDiffView;
    /** Longitudinal distance difference */
    protected GStaticDist distDiffView;
    /** Left arrow */
    protected ImageView leftArrow;
    /** Right arrow */
    protected ImageView rightArrow;
    /** Up arrow */
    protected ImageView upArrow;
    /** Down arrow */
    protected ImageView downArrow;
    /** Intensity level of the left arrow [0-3] */
    private int leftLevel = 0;
    /** Intensity level of the right arrow [0-3] */
    private int rightLevel = 0;
    /** If true the left arrow is drawn steadily, else it blinks */
    private boolean leftBlink = true;
    /** If true the right arrow is drawn steadily, else it blinks */
    private boolean rightBlink = true;
    /** Intensity level of the up arrow [0-3] */
    private int upLevel = 0;
    /** Intensity level of the down arrow [0-3] */
    private int downLevel = 0;
    /** If true the up arrow is drawn steadily, else it blinks */
    private boolean upBlink = true;
    /** If true the down arrow is drawn steadily, else it blinks */
    private boolean downBlink = true;
    /** True if the instrument is a remote instrument */
    private boolean remoteInstrument = false;
    /** Array of drawables for horizontal motion */
    private Drawable[] horizDrawables = new Drawable[8];
    /** Array of drawables for vertical motion */
    private Drawable[] vertDrawables = new Drawable[8];

    /**
     * Creates the UI
     *
     * @param inflater           Layout inflater
     * @param container          Container
     * @param savedInstanceState Saved instance state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class runs first; the view it returns is discarded and this fragment's own
        // layout is inflated instead.
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(
                R.layout.ltp_fragment_mercurio_topopickpagetang, container,
                false);

        dirDiffView = (GStaticDist)rootView.findViewById(R.id.topopicktang_valdiffdir);
        distDiffView = (GStaticDist)rootView.findViewById(R.id.topopicktang_valdiffdist);
        leftArrow = (ImageView)rootView.findViewById(R.id.topopicktang_imgleft);
        rightArrow = (ImageView)rootView.findViewById(R.id.topopicktang_imgright);
        upArrow = (ImageView)rootView.findViewById(R.id.topopicktang_imgup);
        downArrow = (ImageView)rootView.findViewById(R.id.topopicktang_imgdown);

        // Both labels hold this value until refresh fills them.
        dirDiffView.setValue(1.7E200);
        distDiffView.setValue(1.7E200);

        // Each array holds four levels per direction in the order grey, green, yellow, red.
        // Indices 0 to 3 are the left or down arrow and 4 to 7 the right or up arrow, so an
        // arrow's image index is its level plus 0 or plus 4. A level above 3 would index past the
        // array.
        horizDrawables[0] = getResources().getDrawable(R.drawable.ltp_leftgrey);
        horizDrawables[1] = getResources().getDrawable(R.drawable.ltp_leftgreen);
        horizDrawables[2] = getResources().getDrawable(R.drawable.ltp_leftyellow);
        horizDrawables[3] = getResources().getDrawable(R.drawable.ltp_leftred);
        horizDrawables[4] = getResources().getDrawable(R.drawable.ltp_rightgrey);
        horizDrawables[5] = getResources().getDrawable(R.drawable.ltp_rightgreen);
        horizDrawables[6] = getResources().getDrawable(R.drawable.ltp_rightyellow);
        horizDrawables[7] = getResources().getDrawable(R.drawable.ltp_rightred);
        vertDrawables[0] = getResources().getDrawable(R.drawable.ltp_dwngrey);
        vertDrawables[1] = getResources().getDrawable(R.drawable.ltp_dwngreen);
        vertDrawables[2] = getResources().getDrawable(R.drawable.ltp_dwnyellow);
        vertDrawables[3] = getResources().getDrawable(R.drawable.ltp_dwnred);
        vertDrawables[4] = getResources().getDrawable(R.drawable.ltp_upgrey);
        vertDrawables[5] = getResources().getDrawable(R.drawable.ltp_upgreen);
        vertDrawables[6] = getResources().getDrawable(R.drawable.ltp_upyellow);
        vertDrawables[7] = getResources().getDrawable(R.drawable.ltp_upred);

        // Read once when the view is created; the update methods use it to flip the sign of each
        // difference.
        remoteInstrument = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(NativeLibGmw8flce.GetStrumentiTop());

        // The first refresh fills the labels and the arrow state before the view is returned; no
        // arrow images are set here.
        refresh();

        return rootView;
    }

    /**
     * Saves the instance state.
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes the displayed differences and the arrow states
     */
    @Override
    public void refresh() {
        // Unlike on the road page, the base refresh runs first and runs even when mainDialog is
        // null.
        super.refresh();

        if (mainDialog == null)
            return;

        long nHUserProf = NativeLibGmw8flce.GetUserProf();
        long calcPtHandle = mainDialog.calcPtPicc;
        NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(nHUserProf);
        // The reference values are set from targetSta and the current element handle before either
        // difference is read; every getter below, including those in the update methods, reads the
        // handle after this call.
        NativeLibGmw4uclc.CalcPtPicc_SetValRiferim(calcPtHandle, NativeLibGmw8flce.GetLibCmp(), mainDialog.targetSta, mainDialog.getCurrentEgnHandle());
        double val = NativeLibGmw4uclc.CalcPtPicc_GetDistTransDif(calcPtHandle);
        // Only magnitudes are shown; the sign survives only in the arrow state set by
        // updateHorizontal and updateVertical.
        dirDiffView.setValue(Math.abs(val));
        val = NativeLibGmw4uclc.CalcPtPicc_GetDistLongDif(calcPtHandle);
        distDiffView.setValue(Math.abs(val));

        // Both labels are red when isAngDiffTolerance() is false and black otherwise; the two
        // tests are written in opposite forms but agree.
        distDiffView.setTextColor(!mainDialog.isAngDiffTolerance() ? Color.RED : Color.BLACK);
        dirDiffView.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);

        // These calls read the differences from the handle again rather than reusing val, and they
        // change only fields; no image changes until updateArrows runs.
        updateHorizontal();
        updateVertical();
    }

    /**
     * Sets the left and right arrow state from the transverse difference, scaled against
     * mainDialog.option.tollDist.
     */
    private void updateHorizontal() {
        double diff = NativeLibGmw4uclc.CalcPtPicc_GetDistTransDif(mainDialog.calcPtPicc);
        // When isAboveLimit accepts the difference, both arrows go to level 0, the grey images,
        // shown steadily.
        if (NativeLibMercurio.isAboveLimit(diff))
        {
            leftLevel = 0;
            rightLevel = 0;
            leftBlink = true;
            rightBlink = true;
        }
        else
        {
            double absdiff = Math.abs(diff);
            double tolf = Math.abs(mainDialog.option.tollDist);
            // Inside the tolerance both arrows show level 1 steadily; a true Blink flag means a
            // steady image.
            if (absdiff < tolf)
            {
                leftLevel = 1;
                rightLevel = 1;
                leftBlink = true;
                rightBlink = true;
            }
            else
            {
                int level;
                // With a tolf of 0.05, an absdiff of 0.3 gives level 1, 0.7 gives level 2 and 1.5
                // gives level 3. A tolf of 0 makes every difference level 3.
                if (absdiff < 10 * tolf)
                {
                    level = 1;
                }
                else if (absdiff < 20 * tolf)
                {
                    level = 2;
                }
                else if (absdiff >= 20 * tolf)
                {
                    level = 3;
                }
                else
                {
                    // Reached only when a comparison involves NaN, since the three tests above
                    // otherwise cover every value.
                    level = 0;
                }
                // The sign is inverted when the instrument is not remote
                if (!remoteInstrument)
                    diff = -diff;
                // After the flip, a positive difference lights the left arrow and sets it blinking
                // while the right arrow goes grey and steady; zero or a negative value does the
                // reverse. With a non-remote instrument, a raw 0.3 becomes -0.3 and lights the
                // right arrow.
                if (diff > 0.0)
                {
                    rightBlink = true;
                    rightLevel = 0;
                    leftBlink = false;
                    leftLevel = level;
                }
                else
                {
                    leftBlink = true;
                    leftLevel = 0;
                    rightBlink = false;
                    rightLevel = level;
                }
            }
        }
    }

    /**
     * Applies the same rules as updateHorizontal to the longitudinal difference and the up and
     * down arrows.
     */
    private void updateVertical() {
        double diff = NativeLibGmw4uclc.CalcPtPicc_GetDistLongDif(mainDialog.calcPtPicc);
        if (NativeLibMercurio.isAboveLimit(diff))
        {
            upLevel = 0;
            downLevel = 0;
            upBlink = true;
            downBlink = true;
        }
        else
        {
            double absdiff = Math.abs(diff);
            double tolf = Math.abs(mainDialog.option.tollDist);
            if (absdiff < tolf)
            {
                upLevel = 1;
                downLevel = 1;
                upBlink = true;
                downBlink = true;
            }
            else
            {
                int level;
                if (absdiff < 10 * tolf)
                {
                    level = 1;
                }
                else if (absdiff < 20 * tolf)
                {
                    level = 2;
                }
                else if (absdiff >= 20 * tolf)
                {
                    level = 3;
                }
                else
                {
                    level = 0;
                }
				// The sign is inverted when the instrument is not remote
				if (!remoteInstrument)
					diff = -diff;
				// A positive difference after the flip lights the up arrow and sets it blinking;
				// zero or a negative value lights the down arrow instead.
				if (diff > 0.0)
                {
                    downBlink = true;
                    downLevel = 0;
                    upBlink = false;
                    upLevel = level;
                }
                else
                {
                    upBlink = true;
                    upLevel = 0;
                    downBlink = false;
                    downLevel = level;
                }
            }
        }
    }

    /**
     * Updates the arrows on the display, alternating the blinking ones
     */
    @Override
    public void updateArrows() {
		// A steady arrow shows its level image. A blinking arrow compares its current drawable
		// with its level image by identity and swaps between that image and the grey one, so each
		// call flips it; at level 0 both choices are the grey image. Up and right use index level
		// plus 4, while down and left use the level alone.
		if (upBlink) {
			upArrow.setImageDrawable(vertDrawables[upLevel + 4]);
		} else {
			upArrow.setImageDrawable(upArrow.getDrawable() == vertDrawables[upLevel + 4] ? vertDrawables[4] : vertDrawables[upLevel + 4]);
		}
		if (downBlink) {
			downArrow.setImageDrawable(vertDrawables[downLevel]);
		} else {
			downArrow.setImageDrawable(downArrow.getDrawable() == vertDrawables[downLevel] ? vertDrawables[0] : vertDrawables[downLevel]);
		}

		if (rightBlink) {
			rightArrow.setImageDrawable(horizDrawables[rightLevel + 4]);
		} else {
			rightArrow.setImageDrawable(rightArrow.getDrawable() == horizDrawables[rightLevel + 4] ? horizDrawables[4] : horizDrawables[rightLevel + 4]);
		}
		if (leftBlink) {
			leftArrow.setImageDrawable(horizDrawables[leftLevel]);
		} else {
			leftArrow.setImageDrawable(leftArrow.getDrawable() == horizDrawables[leftLevel] ? horizDrawables[0] : horizDrawables[leftLevel]);
		}
    }
}
