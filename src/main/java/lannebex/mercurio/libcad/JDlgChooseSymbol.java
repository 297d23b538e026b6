/*
 * Grid of 27 image buttons for picking a generic symbol. onCreate looks up every button in the
 * layout and attaches one shared click listener to all of them. A click maps the button's view id
 * to a number from 0 to 26, puts it in the result intent under "iSymbolOut" with RESULT_OK, and
 * closes the activity. Nothing is kept between creations, since a choice ends the activity at
 * once.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

public class JDlgChooseSymbol extends ActionBarActivity
	{	

	/**
	 * One listener instance serves all 27 buttons, which is why it has to tell them apart by view
	 * id.
	 */
	ThrottledClickListener symbolClickListener = new ThrottledClickListener()
		{
		@Override
		public void onThrottledClick(View v)
			{
			// Resource ids are not sequential integers that can be relied on, so the mapping is an
			// explicit if-else chain rather than arithmetic on the id.
			int button = v.getId();
			// The initial 6 never reaches the result, because every branch of the chain below
			// assigns a value.
			int genericSymbol = 6;
		
			// Buttons 1 to 26 give their number minus one, for example button 12 gives 11.
			// Button 27 gives 26.
			if (button == R.id.chooseSimbol_btnSimbol1)
				genericSymbol = 0;
			else if (button == R.id.chooseSimbol_btnSimbol2)
				genericSymbol = 1;
			else if (button == R.id.chooseSimbol_btnSimbol3)
				genericSymbol = 2;
			else if (button == R.id.chooseSimbol_btnSimbol4)
				genericSymbol = 3;
			else if (button == R.id.chooseSimbol_btnSimbol5)
				genericSymbol = 4;
			else if (button == R.id.chooseSimbol_btnSimbol6)
				genericSymbol = 5;
			else if (button == R.id.chooseSimbol_btnSimbol7)
				genericSymbol = 6;
			else if (button == R.id.chooseSimbol_btnSimbol8)
				genericSymbol = 7;
			else if (button == R.id.chooseSimbol_btnSimbol9)
				genericSymbol = 8;
			else if (button == R.id.chooseSimbol_btnSimbol10)
				genericSymbol = 9;
			else if (button == R.id.chooseSimbol_btnSimbol11)
				genericSymbol = 10;
			else if (button == R.id.chooseSimbol_btnSimbol12)
				genericSymbol = 11;
			else if (button == R.id.chooseSimbol_btnSimbol13)
				genericSymbol = 12;
			else if (button == R.id.chooseSimbol_btnSimbol14)
				genericSymbol = 13;
			else if (button == R.id.chooseSimbol_btnSimbol15)
				genericSymbol = 14;
			else if (button == R.id.chooseSimbol_btnSimbol16)
				genericSymbol = 15;
			else if (button == R.id.chooseSimbol_btnSimbol17)
				genericSymbol = 16;
			else if (button == R.id.chooseSimbol_btnSimbol18)
				genericSymbol = 17;
			else if (button == R.id.chooseSimbol_btnSimbol19)
				genericSymbol = 18;
			else if (button == R.id.chooseSimbol_btnSimbol20)
				genericSymbol = 19;
			else if (button == R.id.chooseSimbol_btnSimbol21)
				genericSymbol = 20;
			else if (button == R.id.chooseSimbol_btnSimbol22)
				genericSymbol = 21;
			else if (button == R.id.chooseSimbol_btnSimbol23)
				genericSymbol = 22;
			else if (button == R.id.chooseSimbol_btnSimbol24)
				genericSymbol = 23;
			else if (button == R.id.chooseSimbol_btnSimbol25)
				genericSymbol = 24;
			else if (button == R.id.chooseSimbol_btnSimbol26)
				genericSymbol = 25;
			else
				genericSymbol = 26;

			// Close the dialog with OK and the chosen symbol
			Intent intent = new Intent();
			// The caller reads the chosen number under "iSymbolOut"; it ranges from 0 to 26.
			intent.putExtra("iSymbolOut", genericSymbol);
			setResult(Activity.RESULT_OK, intent);
			// Finishing right after setting the result means only the first handled click produces
			// a choice.
			finish();
			}
		};
	
	/**
	 * Lays out the grid, keeps the keyboard hidden, and connects all buttons to the shared
	 * listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_choosesymbol);
		// The keyboard stays hidden because the screen has no text entry.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		// Each id must exist in this layout as an ImageView, or the cast or the later
		// setOnClickListener call fails.
		symbolButton1 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol1);
		symbolButton2 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol2);
		symbolButton3 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol3);
		symbolButton4 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol4);
		symbolButton5 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol5);
		symbolButton6 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol6);
		symbolButton7 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol7);
		symbolButton8 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol8);
		symbolButton9 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol9);
		symbolButton10 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol10);
		symbolButton11 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol11);
		symbolButton12 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol12);
		symbolButton13 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol13);
		symbolButton14 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol14);
		symbolButton15 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol15);
		symbolButton16 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol16);
		symbolButton17 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol17);
		symbolButton18 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol18);
		symbolButton19 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol19);
		symbolButton20 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol20);
		symbolButton21 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol21);
		symbolButton22 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol22);
		symbolButton23 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol23);
		symbolButton24 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol24);
		symbolButton25 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol25);
		symbolButton26 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol26);
		symbolButton27 = (ImageView) findViewById(R.id.chooseSimbol_btnSimbol27);


	


		// A button left out of this list would not respond, even though the listener's chain
		// already maps its id.
		symbolButton1.setOnClickListener(symbolClickListener);
		symbolButton2.setOnClickListener(symbolClickListener);
		symbolButton3.setOnClickListener(symbolClickListener);
		symbolButton4.setOnClickListener(symbolClickListener);
		symbolButton5.setOnClickListener(symbolClickListener);
		symbolButton6.setOnClickListener(symbolClickListener);
		symbolButton7.setOnClickListener(symbolClickListener);
		symbolButton8.setOnClickListener(symbolClickListener);
		symbolButton9.setOnClickListener(symbolClickListener);
		symbolButton10.setOnClickListener(symbolClickListener);
		symbolButton11.setOnClickListener(symbolClickListener);
		symbolButton12.setOnClickListener(symbolClickListener);
		symbolButton13.setOnClickListener(symbolClickListener);
		symbolButton14.setOnClickListener(symbolClickListener);
		symbolButton15.setOnClickListener(symbolClickListener);
		symbolButton16.setOnClickListener(symbolClickListener);
		symbolButton17.setOnClickListener(symbolClickListener);
		symbolButton18.setOnClickListener(symbolClickListener);
		symbolButton19.setOnClickListener(symbolClickListener);
		symbolButton20.setOnClickListener(symbolClickListener);
		symbolButton21.setOnClickListener(symbolClickListener);
		symbolButton22.setOnClickListener(symbolClickListener);
		symbolButton23.setOnClickListener(symbolClickListener);
		symbolButton24.setOnClickListener(symbolClickListener);
		symbolButton25.setOnClickListener(symbolClickListener);
		symbolButton26.setOnClickListener(symbolClickListener);
		symbolButton27.setOnClickListener(symbolClickListener);
		}
	
	/**
	 * Only delegates to the superclass, because no selection state exists between clicks.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    	{
    	super.onSaveInstanceState(savedInstanceState);
    	}
	
	/**
	 * Assigned in onCreate and used there only to attach the listener.
	 */
	ImageView symbolButton1, symbolButton2, symbolButton3, symbolButton4, symbolButton5, symbolButton6, symbolButton7, symbolButton8,
	symbolButton9, symbolButton10, symbolButton11, symbolButton12, symbolButton13, symbolButton14, symbolButton15, symbolButton16,
	symbolButton17, symbolButton18, symbolButton19, symbolButton20, symbolButton21, symbolButton22, symbolButton23, symbolButton24,
	symbolButton25, symbolButton26, symbolButton27;
	
	}
