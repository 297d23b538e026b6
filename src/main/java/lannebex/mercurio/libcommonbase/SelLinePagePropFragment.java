/*
 * Edits the geometry of a line between a start point and an end point supplied by the host
 * JDlgSelLineMain activity, showing an azimuth, a plan distance, an inclined distance, a height
 * difference (distLateral) and a percent slope. refresh reads both points' coordinates from the
 * native library, and updateFieldsFromPoints fills the fields from them. Each distance field and
 * the slope field have a watcher that, on each text change, keeps the edited value and recomputes
 * two others from the first other usable value. Those writes go through setValueQuietly, so the
 * shared updating flag stops the watchers from recursing, and each recalculation also updates
 * endZ. isReady and canGoBack gate navigation on a native end-point calculation, and the next
 * button hands off to the host's confirmLine.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditNumeric;
import lannebex.mercurio.basesupport.component.edit.GEditPosAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.math.BigDecimal;

public class SelLinePagePropFragment extends BaseFragment
{

    /**
     * Filled by updateFieldsFromPoints with the plan distance sqrt(dx*dx + dy*dy) between the
     * points; the watchers on this field, distInc and distLateral return early while its text is
     * empty.
     */
    GEditDist		distOriz;

    /**
     * Filled with sqrt(distance*distance + dz*dz), or with 1.7E200 when either Z value fails
     * isWithinLimit.
     */
    GEditDist		distInc;

    /**
     * Filled with endZ - startZ; every recalculation adds its value back to startZ to give endZ.
     */
    GEditDist		distLateral;

    /**
     * A percent value: 100 * lateral / horizontal, so 100 means lateral equals horizontal.
     */
    GEditDouble		slope;

    /**
     * Set from AngoloDaAsseRifer(dx, dy); the rotate buttons shift it by 100 and wrap it back into
     * the 0 to 400 range.
     */
    GEditPosAngle	azimuth;

    ImageButton		rightRotButton;

    ImageButton		leftRotButton;

    Button			nextButton;

    /**
     * The hosting activity, cast in onCreateView; it supplies the point ids and receives
     * confirmLine.
     */
    JDlgSelLineMain lineDialog;

    /**
     * Keeps the horizontal distance fixed and recomputes from the first usable value in the order
     * inclined distance, lateral, slope.
     */
    TextWatcher		distOrizWatcher	= new TextWatcher()
									{
										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count)
										{
											if( updating )
												return;
											if( distOriz.isTextEmpty( ) )
												return;
											double dDistOriz = Math
													.abs( distOriz.getValue( ) );
											double dDistInc = Math
													.abs( distInc.getValue( ) );
											double dDisl = distLateral
													.getValue( );
											double dPend = slope.getValue( );

											// Inclined distance is used only when it is longer
											// than the horizontal, since the lateral is the
											// remaining leg: horizontal 3 and inclined 5 give
											// lateral sqrt(25 - 9) = 4 and slope 100 * 4 / 3 ≈
											// 133.33.
											if( NativeLibMercurio
													.isWithinLimit( dDistInc )
													&& dDistInc > dDistOriz )
											{
												dDisl = Math.sqrt( dDistInc
														* dDistInc - dDistOriz
														* dDistOriz );
												setValueQuietly( distLateral, dDisl );
												setValueQuietly( slope, 100.0 * dDisl
														/ dDistOriz );
											}
											else if( NativeLibMercurio
													.isWithinLimit( dDisl )
													&& dDistOriz != 0 )
											{
												// Otherwise the lateral is kept and the inclined
												// distance becomes the hypotenuse; the zero check
												// guards the slope division.
												double dDistancia = Math.sqrt( dDistOriz
														* dDistOriz + dDisl
														* dDisl );
												setValueQuietly( slope, 100.0 * dDisl
														/ dDistOriz );
												setValueQuietly( distInc, dDistancia );
											}
											else if( NativeLibMercurio
													.isWithinLimit( dPend ) )
											{
												// Falls back to slope: the lateral is slope percent
												// of the horizontal, so 10 percent of 50 gives 5 and
												// inclined sqrt(2500 + 25) ≈ 50.25.
												dDisl = ( dPend / 100.0 )
														* dDistOriz;
												double dDistance = Math
														.sqrt( dDistOriz
																* dDistOriz
																+ dDisl * dDisl );
												setValueQuietly( distLateral, dDisl );
												setValueQuietly( distInc, dDistance );
											}
											else
											{
												// No other value is usable, so nothing is recomputed
												// and endZ is left unchanged.
												return;
											}

											// endZ follows the lateral so that isReady works with
											// the edited height.
											endZ = startZ + dDisl;
										}

										@Override
										public void afterTextChanged(
												Editable s )
										{
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after )
										{
										}
									};

    /**
     * Keeps the inclined distance fixed; each leg-based branch runs only when the inclined
     * distance exceeds that leg, so the square root argument stays positive.
     */
    TextWatcher		distIncWatcher	= new TextWatcher()
									{

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count )
										{
											if( updating )
												return;
											if( distOriz.isTextEmpty( ) )
												return;
											double dDistOriz = Math
													.abs( distOriz.getValue( ) );
											double dDistInc = Math
													.abs( distInc.getValue( ) );
											double dDisl = distLateral
													.getValue( );
											double dPend = slope.getValue( );

											if( NativeLibMercurio
													.isWithinLimit( dDistOriz )
													&& dDistInc > dDistOriz )
											{
												dDisl = Math.sqrt( dDistInc
														* dDistInc - dDistOriz
														* dDistOriz );
												setValueQuietly( distLateral, dDisl );
												setValueQuietly( slope, 100.0 * dDisl
														/ dDistOriz );
											}
											else if( NativeLibMercurio
													.isWithinLimit( dDisl )
													&& dDistInc > dDisl )
											{
												// The horizontal is the remaining leg: inclined 5
												// and lateral 3 give horizontal 4 and slope 75.
												dDistOriz = Math.sqrt( dDistInc
														* dDistInc - dDisl
														* dDisl );
												setValueQuietly( distOriz, dDistOriz );
												setValueQuietly( slope, 100.0 * dDisl
														/ dDistOriz );
											}
											else if( NativeLibMercurio
													.isWithinLimit( dPend ) )
											{
												// Solves inclined² = h² + (slope·h/100)² for h:
												// slope 100 and inclined 5 give h = sqrt(25 / 2) ≈
												// 3.54, with an equal lateral.
												dDistOriz = Math
														.sqrt( dDistInc
																* dDistInc
																/ ( dPend
																		* dPend
																		/ 10000 + 1 ) );
												dDisl = dPend * dDistOriz
														/ 100.0;
												setValueQuietly( distOriz, dDistOriz );
												setValueQuietly( distLateral, dDisl );
											}
											else
											{
												return;
											}

											endZ = startZ + dDisl;
										}

										@Override
										public void afterTextChanged(
												Editable s )
										{
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after )
										{
										}
									};

    /**
     * Keeps the lateral fixed; a usable non-zero horizontal is preferred, then the inclined
     * distance, then a non-zero slope.
     */
    TextWatcher		distLateralWatcher
							= new TextWatcher()
							{

								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count )
								{
									if( updating )
										return;
									if( distOriz.isTextEmpty( ) )
										return;
									double dDistOriz = Math
											.abs( distOriz.getValue( ) );
									double dDistInc = Math
											.abs( distInc.getValue( ) );
									double dDisl = distLateral.getValue( );
									double dPend = slope.getValue( );

									// Lateral 4 with horizontal 3 gives inclined 5 and slope about
									// 133.33.
									if( NativeLibMercurio
											.isWithinLimit( dDistOriz )
											&& dDistOriz != 0 )
									{
										double dDistance = Math
												.sqrt( dDistOriz * dDistOriz
														+ dDisl * dDisl );
										setValueQuietly( slope, 100.0 * dDisl / dDistOriz );
										setValueQuietly( distInc, dDistance );
									}
									else if( NativeLibMercurio
											.isWithinLimit( dDistInc )
											&& dDistInc > dDisl )
									{
										dDistOriz = Math.sqrt( dDistInc
												* dDistInc - dDisl * dDisl );
										setValueQuietly( distOriz, dDistOriz );
										setValueQuietly( slope, 100.0 * dDisl / dDistOriz );
									}
									else if( NativeLibMercurio
											.isWithinLimit( dPend )
											&& dPend != 0 )
									{
										// Inverts slope = 100 * lateral / horizontal: lateral 2 at
										// slope 50 gives horizontal 4 and inclined sqrt(20) ≈
										// 4.47; zero slope is excluded because it would divide by
										// zero.
										dDistOriz = 100.0 * dDisl / dPend;
										double dDistance = Math.sqrt( dDistOriz
												* dDistOriz + dDisl * dDisl );
										setValueQuietly( distOriz, dDistOriz );
										setValueQuietly( distInc, dDistance );
									}
									else
									{
										return;
									}

									endZ = startZ + dDisl;
								}

								@Override
								public void afterTextChanged( Editable s )
								{
								}

								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after )
								{
								}
							};

    /**
     * Keeps the slope fixed and returns early only when the slope text itself is empty; horizontal
     * is preferred, then inclined, then lateral.
     */
    TextWatcher		slopeWatcher	= new TextWatcher()
									{

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count )
										{
											if( updating )
												return;
											if( slope.isTextEmpty( ) )
												return;
											double dDistOriz = Math
													.abs( distOriz.getValue( ) );
											double dDistInc = Math
													.abs( distInc.getValue( ) );
											double dDisl = distLateral
													.getValue( );
											double dPend = slope.getValue( );

											if( NativeLibMercurio
													.isWithinLimit( dDistOriz ) )
											{
												// Horizontal 20 at slope 5 gives lateral 1 and
												// inclined sqrt(401) ≈ 20.02.
												dDisl = dPend * dDistOriz
														/ 100.0;
												double dDistance = Math
														.sqrt( dDistOriz
																* dDistOriz
																+ dDisl * dDisl );
												setValueQuietly( distLateral, dDisl );
												setValueQuietly( distInc, dDistance );
											}
											else if( NativeLibMercurio
													.isWithinLimit( dDistInc ) )
											{
												// (slope/100)² equals slope²/10000, so inclined /
												// sqrt(1 + (slope/100)²) is the horizontal leg.
												dDistOriz = Math
														.sqrt( dDistInc
																* dDistInc
																/ ( dPend
																		* dPend
																		/ 10000.0 + 1 ) );
												dDisl = dPend * dDistOriz
														/ 100.0;
												setValueQuietly( distOriz, dDistOriz );
												setValueQuietly( distLateral, dDisl );
											}
											else if( NativeLibMercurio
													.isWithinLimit( dDisl )
													&& dPend != 0 )
											{
												// Zero slope is excluded here because the horizontal
												// is derived by dividing by it.
												dDistOriz = 100.0 * dDisl
														/ dPend;
												double dDistance = Math
														.sqrt( dDistOriz
																* dDistOriz
																+ dDisl * dDisl );
												setValueQuietly( distOriz, dDistOriz );
												setValueQuietly( distInc, dDistance );
											}
											else
											{
												return;
											}

											endZ = startZ + dDisl;
										}

										@Override
										public void afterTextChanged(
												Editable s )
										{
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after )
										{
										}
									};

    /**
     * Azimuth edits trigger no recalculation here, because all three callbacks are empty.
     */
    TextWatcher		azimuthWatcher	= new TextWatcher()
									{

										@Override
										public void onTextChanged(
												CharSequence s, int start,
												int before, int count )
										{
										}

										@Override
										public void beforeTextChanged(
												CharSequence s, int start,
												int count, int after )
										{
										}

										@Override
										public void afterTextChanged(
												Editable s )
										{
										}
									};

    /**
     * Both rotate buttons go through rotateAzimuth, with +100 and -100 respectively.
     */
    ThrottledClickListener rightRotListener
								= new ThrottledClickListener()
								{
									@Override
									public void onThrottledClick( View v )
									{
										rotateAzimuth( 100 );
									}
								};

    ThrottledClickListener leftRotListener
								= new ThrottledClickListener()
								{
									@Override
									public void onThrottledClick( View v )
									{
										rotateAzimuth( -100 );
									}
								};

    /**
     * Hands confirmation to the host activity; this listener does not call isReady first.
     */
    ThrottledClickListener nextListener
								= new ThrottledClickListener()
								{
									@Override
									public void onThrottledClick( View v )
									{
										lineDialog.confirmLine( );
									}
								};

    /**
     * All six coordinates start at 1.7E200, the value that refresh and isReady compare against;
     * refresh overwrites them from the native point ids.
     */
    double					startZ			= 1.7E200;

    double					startY			= 1.7E200;

    double					startX			= 1.7E200;

    double					endZ			= 1.7E200;

    double					endY			= 1.7E200;

    double					endX			= 1.7E200;

    /**
     * Shared by the four distance watchers: while it is true they return at once, so writes made
     * by setValueQuietly do not cascade into further recalculation.
     */
    boolean					updating		= false;

    @Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		View v = inflater.inflate(
				R.layout.lcb_fragment_mercurio_selline_pageprop, container,
				false);

		// The host activity must be a JDlgSelLineMain or this cast throws ClassCastException; it
		// is set before refresh, which needs it.
		lineDialog = ( JDlgSelLineMain ) getActivity( );

		distOriz = ( GEditDist ) v
				.findViewById(R.id.selline_pageprop_edtDistOriz);
		distInc = ( GEditDist ) v.findViewById(R.id.selline_pageprop_edtDistInc);
		distLateral = ( GEditDist ) v.findViewById(R.id.selline_pageprop_edtDisl);
		slope = ( GEditDouble ) v.findViewById(R.id.selline_pageprop_edtPend);
		azimuth = ( GEditPosAngle ) v
				.findViewById(R.id.selline_pageprop_edtAzimut);
		rightRotButton = ( ImageButton ) v
				.findViewById(R.id.selline_pageprop_btnRightRot);
		leftRotButton = ( ImageButton ) v
				.findViewById(R.id.selline_pageprop_btnLeftRot);
		nextButton = ( Button ) v.findViewById(R.id.selline_pageprop_btnNext);

		distOriz.addTextChangedListener( distOrizWatcher );
		distInc.addTextChangedListener( distIncWatcher );
		distLateral.addTextChangedListener( distLateralWatcher );
		slope.addTextChangedListener( slopeWatcher );
		azimuth.addTextChangedListener( azimuthWatcher );

		rightRotButton.setOnClickListener( rightRotListener );
		leftRotButton.setOnClickListener( leftRotListener );
		nextButton.setOnClickListener( nextListener );

		// A fresh view reads the points; a restored one reloads the five values saved by
		// onSaveInstanceState under the same keys.
		if( savedInstanceState == null )
			refresh( );
		else
		{
			distOriz.setValue(savedInstanceState.getDouble("dDistOri"));
			distInc.setValue(savedInstanceState.getDouble("dDistInc"));
			distLateral.setValue(savedInstanceState.getDouble("dDisl"));
			slope.setValue(savedInstanceState.getDouble("dPend"));
			azimuth.setValue(savedInstanceState.getDouble("dAzimut"));
		}
		return v;
	}

    @Override
	public void refresh( )
	{
		// Both ids come from the host, and the coordinates are read through the native library.
		long idBasePoint = lineDialog.getStartPoint( );
		long idEndPoint = lineDialog.getEndPoint( );

		startX = NativeLibGmw2dtgn.Egn_GetCoordX( idBasePoint );
		startY = NativeLibGmw2dtgn.Egn_GetCoordY( idBasePoint );
		startZ = NativeLibGmw2dtgn.Egn_GetCoordZ( idBasePoint );
		endX = NativeLibGmw2dtgn.Egn_GetCoordX( idEndPoint );
		endY = NativeLibGmw2dtgn.Egn_GetCoordY( idEndPoint );
		endZ = NativeLibGmw2dtgn.Egn_GetCoordZ( idEndPoint );

		// Only the start X decides whether the fields are enabled; without an end point they stay
		// enabled but are not filled.
		boolean available = startX != 1.7E200;

		azimuth.setEnabled( available );
		distLateral.setEnabled( available );
		distOriz.setEnabled( available );
		distInc.setEnabled( available );
		slope.setEnabled( available );
		leftRotButton.setEnabled( available );
		rightRotButton.setEnabled( available );

		if( !available || endX == 1.7E200 )
			return;

		updateFieldsFromPoints( );
	}

    @Override
	public boolean isReady( )
	{
		// Any end coordinate still at 1.7E200 makes the page not ready, while an empty azimuth
		// counts as ready without the native check.
		if( endX == 1.7E200 || endY == 1.7E200 || endZ == 1.7E200 )
			return false;
		else if( azimuth.isTextEmpty( ) )
			return true;
		else
		{
			double dAzimuth = azimuth.getValue( );
			double dDistOriz = distOriz.getValue( );
			long idEndPoint = lineDialog.getEndPoint( );
			// Otherwise the native CalcPtFinLine decides, given the end point id, the azimuth, the
			// horizontal distance and both points' coordinates, with endZ carrying the last edited
			// lateral.
			long cadEng = NativeLibGmw8flce.GetCadEng( );
			return NativeLibGmw4uclc.CalcPtFinLine( cadEng, idEndPoint,
					dAzimuth, dDistOriz, startX, startY, startZ, endX, endY,
					endZ );
		}
	}

    /**
     * Fills the fields from the base and end point coordinates.
     */
    public void updateFieldsFromPoints( )
    {
        // Start (0,0) and end (3,4) give distance 5; with dz 12 the inclined distance is 13 and
        // the slope is 100 * 12 / 5 = 240.
        double	dx		= endX - startX;
        double	dy		= endY - startY;
        double distance		= Math.sqrt( dx * dx + dy * dy );
        double	azimuthR	= NativeLibGdk0lang.AngoloDaAsseRifer( dx , dy );
        
        double dDisl, dDistInc, dPend;
        
        // Both Z values must pass isWithinLimit; otherwise the lateral and inclined distances are
        // written as 1.7E200.
        if( NativeLibMercurio.isWithinLimit( startZ )
                && NativeLibMercurio.isWithinLimit( endZ ) )
        {
            double dz = endZ - startZ;
            dDisl = dz;
            dDistInc = Math.sqrt( distance * distance + dz * dz );
        }
        else
        {
            dDisl = 1.7E200;
            dDistInc = 1.7E200;
        }
        
        azimuth.setValue( azimuthR );
        distLateral.setValue( dDisl );
        distOriz.setValue( distance );
        distInc.setValue( dDistInc );
        // The slope follows the lateral: 1.7E200 when the lateral fails isWithinLimit, 0 when the
        // points coincide in plan, and otherwise the percent ratio.
        dPend = !NativeLibMercurio.isWithinLimit( dDisl ) ? 1.7E200 : distance != 0 ? 100 * ( dDisl / distance ) : 0;
        slope.setValue( dPend );
    }

    /**
     * Sets the value without triggering the recalculation in the text watchers.
     */
    void setValueQuietly( GEditNumeric editNumeric , double value )
    {
        // Equal values are skipped, and the flag is raised only around the write, so the watcher
        // of the field being written returns at once.
        if( value != editNumeric.getValue() )
        {
            updating = true;
            editNumeric.setValue( value );
            updating = false;
        }
    }

    /**
     * Rotates the azimuth by the specified amount, keeping it within 0 and 400.
     */
    public void rotateAzimuth(double adjustment)
    {
        // 350 + 100 = 450 is reduced to 50 by the remainder, while 50 - 100 = -50 has 400 added
        // once to give 350; both comparisons use a 1e-12 tolerance.
        double newAzimuth = adjustment + azimuth.getValue();

        if(GeoSearchUtils.isAtLeast(newAzimuth, 400.0, 1e-12))
        {
            newAzimuth = BigDecimal.valueOf(newAzimuth % 400)
                    .remainder(BigDecimal.valueOf(400))
                    .doubleValue();
        }
        else
        {

            while(GeoSearchUtils.isBelow(newAzimuth, 0.0, 1e-12))
            {
                newAzimuth = newAzimuth+400;
            }
        }

        azimuth.setValue(newAzimuth);
    }

    /**
     * Always accepts; the data checks are done in isReady and canGoBack.
     */
    public boolean isAcceptable()
    {
        return true;
    }

    @Override
    public boolean canGoBack()
    {

       // Leaving the page is blocked, with a long error toast, whenever isReady fails.
       if(isReady())
           return true;
        else
        {
            CustomToast.makeErrorToast(lineDialog, R.string.ToastMsgLineErrData, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// The keys match those read back in onCreateView, and the values are taken from the fields
		// as displayed.
		super.onSaveInstanceState( savedInstanceState );

		savedInstanceState.putDouble( "dDistOri", distOriz.getValue( ) );
		savedInstanceState.putDouble( "dDistInc", distInc.getValue( ) );
		savedInstanceState.putDouble( "dDisl", distLateral.getValue( ) );
		savedInstanceState.putDouble( "dPend", slope.getValue( ) );
		savedInstanceState.putDouble( "dAzimut", azimuth.getValue( ) );
	}
}
