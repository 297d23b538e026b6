/*
 * Activity that lets the user switch the engine's angle setting between two radio choices. The
 * starting choice comes from the native engine on first creation and from the saved bundle after
 * recreation, and each radio change updates m_bAngleCent. Ok writes the flag to the engine and
 * finishes with RESULT_OK, while the back key finishes with RESULT_CANCELED and leaves the engine
 * unchanged.
 */
package lannebex.mercurio.libcad;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.JMercurioActivity;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgAngles extends JMercurioActivity {
	// ========================================================================
	// Constant Data
	// ========================================================================
	public static final String SAVED_BUNDLE_ANGLE = "bAngleCent";

	// ========================================================================
	// Data
	// ========================================================================
	protected long m_pGcadEng;
	RadioGroup m_RdGroup;
	Button m_BtnOk;

	boolean m_bAngleCent;

	// ========================================================================
	// Handlers
	// ========================================================================
	RadioGroup.OnCheckedChangeListener OnRadGrpCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// True only for the angle_cent button; any other checked id, including angle_sess,
			// gives false.
			m_bAngleCent = (checkedId == R.id.angle_cent);
		}
	};

	OnSingleClickListener onClickOk = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			setResult(Activity.RESULT_OK);
			// The engine is changed only here, so leaving through back discards the choice.
			NativeLibGcd6cden.GcadEng_SetAngleCent(m_pGcadEng, m_bAngleCent);

			finish();
		}
	};

	// ========================================================================
	// Metodi
	// ========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_angles);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		m_RdGroup = (RadioGroup) findViewById(R.id.angle_rdgrp);
		m_BtnOk = (Button) findViewById(R.id.angle_btnOk);

		m_RdGroup.setOnCheckedChangeListener(OnRadGrpCheckedChangeListener);
		m_BtnOk.setOnClickListener(onClickOk);

		// Handle of the engine, fetched each time the activity is created and passed to every
		// engine call.
		m_pGcadEng = NativeLibGmw8flce.GetCadEng();
		if (savedInstanceState == null)
			m_bAngleCent = NativeLibGcd6cden.GcadEng_IsAngleCent(m_pGcadEng);
		else
			m_bAngleCent = savedInstanceState.getBoolean(SAVED_BUNDLE_ANGLE);
		
		// Checking a button fires the change listener, which stores the same value again.
		m_RdGroup.check(m_bAngleCent ? R.id.angle_cent : R.id.angle_sess);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(SAVED_BUNDLE_ANGLE, m_bAngleCent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;

		// Back is consumed here instead of going to the base class, so the result code is set to
		// cancelled before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else
			bHandled = super.onKeyDown(keyCode, event);

		return bHandled;
	}

}
