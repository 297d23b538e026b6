/*
 * Adds a server to the custom list, or edits one, depending on the "ItemIndex" extra (-1 means
 * add). In edit mode onCreate loads name, address and port from the native total server list. OK
 * trims and checks all three fields; when adding, it also rejects a name already in the list,
 * ignoring case. It then modifies or adds the custom server and finishes with RESULT_OK. Index and
 * fields survive recreation through the saved bundle.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

/** Edit or add a server to list. */
public class JDlgServerNtripEdit extends ActionBarActivity {
	
	GEditTxt nameEdit;
	GEditTxt addrEdit;
	GEditTxt portEdit;
	Button okButton;

	String serverName;
	String serverAddr;
	String serverPort;
	
	ThrottledClickListener okListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			
			if (validateFields() == false) {
				return;
			}
			
			// serverIndex is only -1 (add) or the index read from the extra or bundle, so >= 0
			// means edit.
			if (serverIndex >= 0) {
				//EDIT
				NativeLibGmw2scom.ServerList_ModifyCustomServer(serverName, serverAddr, serverPort, serverIndex);
			}
			else {
				//ADD
				NativeLibGmw2scom.ServerList_AddCustomServer(serverName, serverAddr, serverPort);
			}
			
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lps_activity_mercurio_server_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Views
		nameEdit = (GEditTxt)findViewById(R.id.server_edit_editNome);
		addrEdit = (GEditTxt)findViewById(R.id.server_edit_editAddr);
		portEdit = (GEditTxt)findViewById(R.id.server_edit_editPort);
		okButton = (Button)findViewById(R.id.server_edit_btnOk);
		
		//Setup
		okButton.setOnClickListener(okListener);
		
		//Synchronization
		if( savedInstanceState == null ) {
			// Missing extra defaults to -1, add mode, where the three strings stay unset until the
			// user types.
			serverIndex = getIntent().getIntExtra("ItemIndex", -1);
			//EDIT
			if(serverIndex >= 0){
				String[] pServer = new String[3];
				// Fills the array as name, address, port for the given position.
				NativeLibGmw2scom.ServerList_GetFromTotalServerData(serverIndex, pServer);
				serverName = pServer[0];
				serverAddr = pServer[1];
				serverPort = pServer[2];
			}
		} else {
			serverIndex = savedInstanceState.getInt("sNewServerIndx");
			serverName = savedInstanceState.getString("sNewServerName");
			serverAddr = savedInstanceState.getString("sNewServerAddr");
			serverPort = savedInstanceState.getString("sNewServerPort");
		}
		
		syncFields(false);
	}
	
	/**
	 * -1 in add mode; otherwise the position in the total server list used for both loading and
	 * modifying.
	 */
	int serverIndex = -1;
	private void syncFields(boolean bToWrap) {
		if( bToWrap ) {
			serverName = nameEdit.getText().toString();
			serverAddr = addrEdit.getText().toString();
			serverPort = portEdit.getText().toString();

			// Trimmed values are both stored and compared, so "  Base " is saved and checked as
			// "Base".
			serverName = serverName.trim();
			serverAddr = serverAddr.trim();
			serverPort = serverPort.trim();
		} else {
			nameEdit.setText(serverName);
			addrEdit.setText(serverAddr);
			portEdit.setText(serverPort);
		}
	}
	
	@Override
	public void onSaveInstanceState( Bundle saveMyInst ) {
		
		super.onSaveInstanceState( saveMyInst);
		
		syncFields(true);
		
		saveMyInst.putInt("sNewServerIndx", serverIndex);
		saveMyInst.putString("sNewServerName", serverName);
		saveMyInst.putString("sNewServerAddr", serverAddr);
		saveMyInst.putString("sNewServerPort", serverPort);
	}
	
	private boolean validateFields() {
		
		boolean bOK = false;

		syncFields(true);

		final String alertMsg = getResources().getString(R.string.AlertMsgEmptyString);
		// Stops at the first empty field.
		bOK = nameEdit.checkNotEmpty(alertMsg) && addrEdit.checkNotEmpty(alertMsg) && portEdit.checkNotEmpty(alertMsg);
				
		if ( bOK ) {
			
			// The duplicate check runs only when adding.
			if(serverIndex == -1){
				//Check if does not yet exist
				int iNoTotalServers = NativeLibGmw2scom.ServerList_GetNoTotalServers();
				for(int i=0; i<iNoTotalServers; i++){
					String[] pServer = new String[3];
					NativeLibGmw2scom.ServerList_GetFromTotalServerData(i, pServer);
				
					// Case is ignored, so "base" matches an existing "BASE".
					if(pServer[0].compareToIgnoreCase(serverName) == 0){
						//Show error
						final int iServerExist = R.string.AlertMsgServerExist;
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(JDlgServerNtripEdit.this);
						alertBuilder.setTitle(R.string.SplashScreen_MsgWarning);
						alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
						alertBuilder.setMessage(iServerExist);

						alertBuilder.create().show();
						// Returns after showing the warning, leaving the form open for correction.
						return false;
					}
				}//for to check if already exists
			}
			
			return true;
		}
		
		return false;
	}
}
