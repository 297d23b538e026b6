package lannebex.mercurio.topbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Runs a search or a collimation on the instrument and stays open until it ends. Back and home are
 * blocked.
 */
public class JDlgCommandSearch extends BaseCommActivity
{
	/* The possible command types for this activity */
	public enum CommandType
	{
		eSearch		(0),
		eCollimate	(1);

		private CommandType(int code)
		{
			this.code = code;
		}

		/**
		 * Returns null for an unknown code. startOperation treats anything other than eSearch as a
		 * collimation.
		 */
		public static CommandType fromCode(int code)
		{
			for (CommandType type : CommandType.values())
			{
				if (type.code == code)
				{
					return type;
				}
			}

			return null;
		}

		public final int code;
	}

	TextView statusLabel;
	Button endButton;
	
	// input data
	CommandType commandType;
	double angleHorizontal;
	double angleVertical;

	ThrottledClickListener endClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // Puts the instrument in standby before leaving. The result is still RESULT_OK.
            NativeLibGmw6cmsa.CEStrumentiTop_SendSetStandbyMode(NativeLibGmw8flce.GetStrumentiTop());
            finishWithMessage(R.string.Search_LblOperation_Canc);
        }
    };

	/**
	 * Set only when the command did not end immediately. finishWithMessage clears it.
	 */
	boolean operationPending = false;

	// collimation result: 0 when the collimation succeeded
	int resultCode = 1;
	
	/**
	 * Class first initialization
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ltb_activity_mercurio_search);

		// initialize the controls
		statusLabel = (TextView)findViewById(R.id.search_lblOperation);
		endButton = (Button)findViewById(R.id.search_btnEnd);

		endButton.setOnClickListener(endClickHandler);
		
		// initialize the values (setup or load the previous data if not already read)
		if (savedInstanceState == null)
		{
			// read all the variables from the intent
			commandType = CommandType.fromCode(getIntent().getIntExtra("iTypeCmd", 0));

			// 100.0 is used for either angle the caller does not supply.
			angleHorizontal = getIntent().getDoubleExtra("dAngOriz", 100.0);
			angleVertical = getIntent().getDoubleExtra("dAngVert", 100.0);
		}
		else
		{
			commandType = CommandType.fromCode(savedInstanceState.getInt("iTypeCmd"));

			angleHorizontal = savedInstanceState.getDouble("dAngOriz");
			angleVertical = savedInstanceState.getDouble("dAngVert");
			operationPending = savedInstanceState.getBoolean("bPending");
		}

		// start the requested operation
        if (savedInstanceState == null)
        {
            startOperation();
        }
        else if (commandType != CommandType.eSearch)
        {
            setTitle(getResources().getString(R.string.Search_LblOperation_Cotit));
        }
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// store the screen configuration data
		outState.putInt("iTypeCmd", commandType.code);
		
		outState.putDouble("dAngOriz", angleHorizontal);
		outState.putDouble("dAngVert", angleVertical);
		outState.putBoolean("bPending", operationPending);
		
		// call the parent
		super.onSaveInstanceState(outState);
	}

    /**
     * onCreate calls this only on first creation, so recreation does not send the command again.
     */
    void startOperation()
    {
        long nInstrumentsHandle = NativeLibGmw8flce.GetStrumentiTop();

        if (commandType == CommandType.eSearch)
        {
            int state = NativeLibGmw6cmsa.CEStrumentiTop_Do3rdFunction_Values(nInstrumentsHandle, angleHorizontal, angleVertical);
            // State 3 ends at once with the standby message. Any other state waits for an event in
            // checkOperationStatus.
            if (state == 3)
            {
                finishWithMessage(R.string.Search_LblOperation_Stdby);
            }
            else
            {
                operationPending = true;
            }
        }
        else // CommandType.eCollimate
        {
            setTitle(getResources().getString(R.string.Search_LblOperation_Cotit));
            int state = NativeLibGmw6cmsa.CEStrumentiTop_Do2ndFunction(nInstrumentsHandle);
            // State 1 ends at once and leaves resultCode at 1.
            if (state == 1)
            {
                finishWithMessage(R.string.Search_LblOperation_Ergnr);
            }
            else
            {
                operationPending = true;
            }
        }

    }

    void finishWithMessage(int resourceId)
    {
        operationPending = false;
        CustomToast.makeToastPlain(this, resourceId, Toast.LENGTH_LONG).show();

        if (commandType == CommandType.eCollimate)
        {
            Intent intentResult = new Intent();
            // iResult is 0 only when event 10 arrived during a collimation. Cancel, error or
            // immediate end all return 1.
            intentResult.putExtra("iResult", resultCode);
            setResult(Activity.RESULT_OK, intentResult);
        }
        else
        {
            setResult(Activity.RESULT_OK, null);
        }
        finish();
    }

    @Override
    public void onEpochProcessed()
    {
        // Ignores events before the command is pending or after it finished, so two events cannot
        // finish the activity twice.
        if (!operationPending)
        {
            // not in a search or collimate operation
            return;
        }

        super.onEpochProcessed();

        // Code 9 ends with the error message and 10 with the success message. Any other code keeps
        // waiting.
        if (m_oEpochData.flags == 9)
        {
            finishWithMessage(R.string.Search_LblOperation_Error);
        }
        else if (m_oEpochData.flags == 10)
        {
            if (commandType == CommandType.eSearch)
            {
                finishWithMessage(R.string.Search_LblOperation_Ok);
            }
            else
            {
                resultCode = 0;
                finishWithMessage(R.string.Search_LblOperation_Co_Ok);
            }
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) // keyDown event
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// it's not possible to exit of this dialog without a result so disable the key event...
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Menu back button manage
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// check if the back button is pressed
		switch (item.getItemId())
		{
			case android.R.id.home:
				// it's not possible to exit of this dialog without a result so disable the key event...
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
