/*
 * Adds the shared layout of a measurement page: a table, a center button, a measure button and a
 * status line. On view creation it reads the strati count, the measures per strati and the
 * selected point count from the native handles set by the base class. It works out how many
 * measures the whole sheet needs, shows that total, and then lets the subclass fill the table.
 * Measure and reset callbacks raise doneCount and rewrite the status as done over total.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

public abstract class MeasureSheetPageFragment extends MeasureSheetBaseFragment {
	protected TextView statusText;
	protected Button measureButton, centerButton;
	protected TableFixHeaders table;

	int totalCount = 0, doneCount = 0;
	int measuresPerStrati = 0, stratiCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first: it fills the handles that the native reads below use.
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(
				R.layout.ltm_fragment_mercurio_pfcstratisheet_page1, container,
				false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		table = (TableFixHeaders) rootView.findViewById(R.id.acqtopopfcdircappg1_table);
		centerButton = ((Button) rootView.findViewById(R.id.acqtopopfcdircappg1_btnCent));
		measureButton = ((Button) rootView.findViewById(R.id.acqtopopfcdircappg1_btnMeas));
		statusText = (TextView) rootView.findViewById(R.id.acqtopopfcdircappg1_txtPnts);

		stratiCount = NativeLibGmw9obbp.CMisStratiOption_GetNumStrati(stratiOptionHandle);
		measuresPerStrati = NativeLibGmw9obbp.CMisStratiOption_GetNumMisure(stratiOptionHandle);
		int nPoints = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(pointSelectionHandle);

		// Any measure type other than 0 doubles the number of required measures.
		int nRequired = NativeLibGmw9obbp.CMisStratiOption_GetTipoMisura(stratiOptionHandle) == 0 ? 1 : 2;
		// For example 3 points, 2 strati, 4 measures each and measure type 1 give 3*2*4*2 = 48.
		totalCount = nPoints * stratiCount * measuresPerStrati * nRequired;
		populateTable();

		String statusString = getResources().getString(R.string.acqtopopfcdircappg1_txtPnts);
		statusString += totalCount;
		statusText.setText(statusString);
		// The buttons stay hidden until a caller passes true.
		updateButtons(false);
		return rootView;
	}

	@Override
	public void updateButtons(boolean canAdvance) {
		measureButton.setEnabled(canAdvance);
		centerButton.setEnabled(canAdvance);
        if (canAdvance) {
			measureButton.setVisibility(View.VISIBLE);
			centerButton.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.INVISIBLE);
		} else {
			measureButton.setVisibility(View.INVISIBLE);
			centerButton.setVisibility(View.INVISIBLE);
			statusText.setVisibility(View.VISIBLE);
		}
	}

	protected void setStatusText(String text, boolean repeat) {
		// With doneCount 5, totalCount 48 and repeat false the prefix is "Pos=5/48 - "; with
		// repeat true the counts are left out.
		text = (repeat ? "Ripete - " : "Pos=" + doneCount + "/" + totalCount + " - ") + text;
		statusText.setText(text);
	}

	protected abstract void populateTable();

	protected void onPointMeasured(int tracker, int member, int phase, int result, long measure) {
		doneCount++;
		setStatusText("", false);
		onPointChanged(tracker);
		table.invalidate();
	}

	void refreshTable() {
	}

	protected void onPointChanged(int trackerID) {
	}

	/**
	 * A reset counts toward doneCount just as a measure does.
	 */
	void onPointReset(int trackerID, int state, int phase, int result) {
		doneCount++;
		setStatusText("", false);
	}

}
