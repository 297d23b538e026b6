package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditRotGeomAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//===========================================================================
// Class JDlgSnapGrid
//===========================================================================
public class JDlgSnapGrid extends ActionBarActivity
{
	/**
	 * The fields below mirror the controls. They are what gets saved to the bundle and written
	 * back to the engine on OK.
	 */
	RadioButton       gridFreeRadio;
	RadioButton       fromSnapRadio ;
	CheckBox          gridCheck;
	GEditCoord1       gridIntCoord1;
	GEditCoord2       gridIntCoord2;
	CheckBox          snapCheck;
	GEditCoord1       snapIntCoord1;
	GEditCoord2       snapIntCoord2;
	GEditRotGeomAngle snapAngleEdit;
	GEditCoord1       snapBasCoord1;
	GEditCoord2       snapBasCoord2;
	Button            okButton;

	boolean  gridOn;
	boolean  gridSnap;
	double	 gridIntX;
	double   gridIntY;
	boolean  snapOn;
	double   snapIntX;
	double   snapIntY;
	double   snapAngle;
	double   snapBaseX;
	double   snapBaseY;

    /**
     * Engine handle from the "GcadEng" extra, 0 if absent. It is passed unchanged to both native
     * calls.
     */
    protected long gcadEng;
	
	//-----------------------------------------------------------------------
	// onCreate
	//-----------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.lcad_activity_mercurio_snapgrid);

		//Keep the soft keyboard hidden
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		//Initializing components
		gridFreeRadio  = (RadioButton)      findViewById( R.id.snapgrid_radGridFree );
		fromSnapRadio  = (RadioButton)      findViewById( R.id.snapgrid_radFromSnap );
		gridCheck	   = (CheckBox)         findViewById( R.id.snapgrid_chkGrid );
		snapCheck      = (CheckBox)         findViewById( R.id.snapgrid_chkSnap );
		gridIntCoord1  = (GEditCoord1)      findViewById( R.id.snapgrid_editgridIntCoord1 );
		gridIntCoord2  = (GEditCoord2)      findViewById( R.id.snapgrid_editgridIntCoord2 );
		snapIntCoord1  = (GEditCoord1)      findViewById( R.id.snapgrid_editsnapIntCoord1 );
		snapIntCoord2  = (GEditCoord2)      findViewById( R.id.snapgrid_editsnapIntCoord2 );
		snapAngleEdit  = (GEditRotGeomAngle) findViewById( R.id.snapgrid_editsnapAngle );
		snapBasCoord1  = (GEditCoord1)      findViewById( R.id.snapgrid_editsnapBasCoord1 );
		snapBasCoord2  = (GEditCoord2)      findViewById( R.id.snapgrid_editsnapBasCoord2 );
		okButton	   = (Button)           findViewById( R.id.snapgrid_btnOk );
		
		//Binding event listeners
		gridFreeRadio.setOnClickListener( gridModeListener );
		fromSnapRadio.setOnClickListener( gridModeListener );
		gridCheck.    setOnCheckedChangeListener( snapCheckListener );
		snapCheck.    setOnCheckedChangeListener( snapCheckListener );
		okButton.	  setOnClickListener( okClickListener );

        // Get Intent result
        Intent intent = getIntent();
        gcadEng = intent.getLongExtra("GcadEng", 0l);

		// A fresh start reads the settings from the engine. After recreation the bundle values
		// win, so on-screen edits survive.
		if (savedInstanceState == null)
        {
            // Array sizes and index order must match GcadEng_GetGridSnapInfos. The flags are snap,
            // grid and gridSnap. The doubles are snap interaxes X and Y, angle, base X and Y, then
            // grid interaxes X and Y.
            double[] arrGs  = new double[7];
            boolean[] arrFl = new boolean[3];

            NativeLibGcd6cden.GcadEng_GetGridSnapInfos(gcadEng, arrGs, arrFl);
            snapOn = arrFl[0];
            gridOn = arrFl[1];
            gridSnap = arrFl[2];
            snapIntX = arrGs[0];
            snapIntY = arrGs[1];
            snapAngle = arrGs[2];
            snapBaseX = arrGs[3];
            snapBaseY = arrGs[4];
            gridIntX = arrGs[5];
            gridIntY = arrGs[6];
		}
		else
		{
			//Recovering data from bundle
			gridOn		= savedInstanceState.getBoolean( "bGridOn" );
			gridSnap	= savedInstanceState.getBoolean( "bGridSnap" );
			gridIntX    = savedInstanceState.getDouble( "dGridIntX" );
			gridIntY    = savedInstanceState.getDouble( "dGridIntY" );
			snapOn		= savedInstanceState.getBoolean( "bSnapOn" );
            snapIntX = savedInstanceState.getDouble( "dSnapIntX" );
            snapIntY = savedInstanceState.getDouble( "dSnapIntY" );
            snapAngle = savedInstanceState.getDouble( "dSnapAngle" );
            snapBaseX = savedInstanceState.getDouble( "dSnapBaseX" );
            snapBaseY = savedInstanceState.getDouble( "dSnapBaseY" );
		}

        //Sincronizzo i controlli con i dati di classe
        GEditMeasUnit.syncCoordsWithLabels(gridIntX, gridIntY, gridIntCoord1, gridIntCoord2,
                                   R.id.snapgrid_lblgridIntCoord1, R.id.snapgrid_lblgridIntCoord2,
                                   true, null,
                                   NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        GEditMeasUnit.syncCoordsWithLabels(snapIntX, snapIntY, snapIntCoord1, snapIntCoord2,
            R.id.snapgrid_lblsnapIntCoord1, R.id.snapgrid_lblsnapIntCoord2, true, null,
            NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        GEditMeasUnit.syncCoordsWithLabels(snapBaseX, snapBaseY, snapBasCoord1, snapBasCoord2,
            R.id.snapgrid_lblsnapBasCoord1, R.id.snapgrid_lblsnapBasCoord2, true, null,
            NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        snapAngleEdit.setValue( snapAngle );

        // Listeners are already bound, so setChecked fires snapCheckListener only when the state
        // actually changes.
        gridCheck.setChecked( gridOn );
		snapCheck.setChecked( snapOn );

		// Enable states are applied explicitly here because setChecked fires no listener when the
		// state does not change.
		updateSnapControls();
		if( gridOn )
		{
			//Se la griglia è attiva assegno allo spunta griglia lo
			//stato attivo se l'interasse in entrambi gli assi è valorizzato
			if (!(gridIntY <= 0.0) && !(gridIntX <= 0.0))
			{
				gridFreeRadio.setChecked(true);
				fromSnapRadio.setChecked(false);
			}
			else
			{
				gridFreeRadio.setChecked(false);
				fromSnapRadio.setChecked(true);
			}
		}
		else
		{
			//Se non valorizzato imposto la griglia manuale
			gridFreeRadio.setChecked(true);
			fromSnapRadio.setChecked(false);
		}
		// This must run after the radios are set, because it reads gridFreeRadio to enable the
		// interaxes inputs.
		updateGridControls();

		//Grid on, not taken from snap and without valid interaxes: set the default free grid
		if((this.gridIntY <= 0.0 || this.gridIntX <= 0.0) && !gridSnap && gridOn)
			setFreeGrid();
	}
	
	//-----------------------------------------------------------------------
	// onSaveInstanceState
	//-----------------------------------------------------------------------
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// The fields are refreshed from the controls before writing, so the bundle holds what is
		// on screen. The keys must match those read in onCreate.
		super.onSaveInstanceState( outState );

		// Read the current values from the controls
		readControls();

		// Griglia ------------------------------
		outState.putDouble(		"dGridIntX",	gridIntX );
		outState.putDouble(		"dGridIntY",	gridIntY );
		outState.putBoolean(	"bGridOn",		gridOn );
		outState.putBoolean(	"bGridSnap",	gridSnap );

		// Snap ---------------------------------
		outState.putBoolean	   ( "bSnapOn",		snapOn );
		outState.putDouble	   ( "dSnapIntX",	snapIntX );
		outState.putDouble	   ( "dSnapIntY",	snapIntY );
		outState.putDouble	   ( "dSnapAngle",	snapAngle );
		outState.putDouble	   ( "dSnapBaseX",	snapBaseX );
		outState.putDouble     ( "dSnapBaseY",	snapBaseY );
	}

	//-----------------------------------------------------------------------
	// onKeyDown
	//-----------------------------------------------------------------------
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean keyDown = false;

		// Back cancels without writing anything to the engine.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult( RESULT_CANCELED );
			finish();
		}
		else
		{
			keyDown = super.onKeyDown( keyCode, event );
		}

		return keyDown;
	}

	//-----------------------------------------------------------------------
	// gridModeListener
	//-----------------------------------------------------------------------
	View.OnClickListener gridModeListener = new View.OnClickListener()
	{
		// Free grid puts 10, 10 in the interaxes inputs and enables them. From snap puts 0, 0 and
		// disables them.
		@Override
		public void onClick(View v) 
		{
			// Perform action on clicks
			int id = v.getId();
			if (id == R.id.snapgrid_radGridFree)
			{
				setFreeGrid();
			}
			else if (id == R.id.snapgrid_radFromSnap)
			{
				// fromSnapRadio has been selected and so 
				// we put grid interaxes value to 0.0
				setGridFromSnap();
			}
		}
	};

	//-----------------------------------------------------------------------
	// snapCheck listener
	//-----------------------------------------------------------------------
	CompoundButton.OnCheckedChangeListener snapCheckListener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton snapMode, boolean arg1) 
		{
			// Perform actions when checkbuttons are checked
			int id = snapMode.getId();
			// Each checkbox only toggles the enable state of its own group. Values are read later,
			// in readControls.
			if (id == R.id.snapgrid_chkGrid)
			{
				updateGridControls();
			}
			else if (id == R.id.snapgrid_chkSnap)
			{
				updateSnapControls();
			}
		}		
	};

	//-----------------------------------------------------------------------
	// okClickListener
	//-----------------------------------------------------------------------
	ThrottledClickListener okClickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// Read the entries from the controls
			readControls();

			// Check the entries; the outcome does not prevent the confirmation
			if ((!gridCheck.isChecked() || !gridFreeRadio.isChecked()
					|| !(gridIntX <= 0.0) && gridIntCoord1.length() != 0
					&& !(gridIntY <= 0.0) && gridIntCoord2.length() != 0)
				&& snapCheck.isChecked()
				&& snapIntCoord1.length() != 0 && !(snapIntX <= 0.0)
				&& snapIntCoord2.length() != 0 && !(snapIntY <= 0.0)
				&& snapBasCoord1.length() != 0 && snapBasCoord2.length() != 0)
			{
				snapAngleEdit.length();
			}

	        //Update existing params and return
			setResult(RESULT_OK);
            // The engine is changed only here, on OK. The argument order must match
            // GcadEng_SetGridSnapInfos, and the values are the ones just read from the controls.
            NativeLibGcd6cden.GcadEng_SetGridSnapInfos(gcadEng, snapOn, snapIntX, snapIntY, snapAngle,
                                                       snapBaseX, snapBaseY, gridOn, gridIntX, gridIntY, gridSnap);

			finish();
		}
	};
	
	//-----------------------------------------------------------------------
	// updateSnapControls
	//-----------------------------------------------------------------------
	private void updateSnapControls()
	{
		// The snap inputs are editable only while snap is checked.
		final boolean snap = snapCheck.isChecked();
		snapIntCoord1.setEnabled( snap );
		snapIntCoord2.setEnabled( snap );
		snapAngleEdit.setEnabled( snap );
		
		snapBasCoord1.setEnabled( snap );
		snapBasCoord2.setEnabled( snap );

	}
	
	//-----------------------------------------------------------------------
	// updateGridControls
	//-----------------------------------------------------------------------
	private void updateGridControls()
	{
		final boolean checked = gridCheck.isChecked();
		
		// The grid mode radios follow the grid checkbox.
		gridFreeRadio .setEnabled( checked );
		fromSnapRadio .setEnabled( checked );
		
		//Enable controls only if grid is enabled AND radio free is checked  
		gridIntCoord1 .setEnabled( checked && gridFreeRadio.isChecked() );
		gridIntCoord2 .setEnabled( checked && gridFreeRadio.isChecked() );

	}
	
	
	//-----------------------------------------------------------------------
	// setFreeGrid
	//-----------------------------------------------------------------------
	private void setFreeGrid()
	{
		// Set the grid mode to gridFreeRadio
		gridFreeRadio.setChecked(true);
		// Only the controls change here. gridIntX and gridIntY follow at the next
		// readControls.
		fromSnapRadio.setChecked(false);
		// Show the grid interaxes in the active measure unit
		GEditMeasUnit.syncCoords(10, 10, gridIntCoord1, gridIntCoord2, null );
		
		// Enable the grid interaxes inputs
		gridIntCoord1.setEnabled(true);
		gridIntCoord2.setEnabled(true);
	}
	// end setFreeGrid()
	
	//-----------------------------------------------------------------------
	// setGridFromSnap
	//-----------------------------------------------------------------------
	private void setGridFromSnap()
	{
		// Set the grid mode to fromSnapRadio
		gridFreeRadio.setChecked(false);
		// As with the free grid, the fields are updated only when readControls reads the
		// controls.
		fromSnapRadio.setChecked(true);
			
		// Show the grid interaxes in the active measure unit
		GEditMeasUnit.syncCoords(0, 0, gridIntCoord1, gridIntCoord2, null );
			
		// Disable the grid interaxes inputs
		gridIntCoord1.setEnabled(false);
		gridIntCoord2.setEnabled(false);
	}
	// end setGridFromSnap()
	
	//-----------------------------------------------------------------------
	// readControls
	//-----------------------------------------------------------------------
	private void readControls()
	{
		// Griglia ------------------------------
		gridOn		= gridCheck.isChecked();
		// gridSnap follows the From snap radio even when the grid checkbox is off.
		gridSnap	= fromSnapRadio.isChecked();
		// The same 1.7E200 is passed for both axes of all three coordinate pairs.
		Double MaxCoord1 =1.7E200; 
		Double MaxCoord2 =1.7E200; 
		gridIntCoord1.loadCoords( gridIntCoord1, gridIntCoord2, MaxCoord1, MaxCoord2, null );
		// loadCoords on the first edit parses both edits. Its north result goes to Y and its east
		// result to X.
		gridIntY	= gridIntCoord1.getResultNorth();
		gridIntX    = gridIntCoord1.getResultEast();

		// Snap ---------------------------------
		snapOn			= snapCheck.isChecked();
		snapIntCoord1.loadCoords( snapIntCoord1, snapIntCoord2, MaxCoord1, MaxCoord2, null );
		snapIntY		=  snapIntCoord1.getResultNorth();
		snapIntX    = snapIntCoord1.getResultEast();
		snapAngle		= snapAngleEdit.getValue();
		snapBasCoord1.loadCoords( snapBasCoord1, snapBasCoord2, MaxCoord1, MaxCoord2, null );
		snapBaseY		= snapBasCoord1.getResultNorth();
		snapBaseX  	= snapBasCoord1.getResultEast();
	}
	// end readControls
}
