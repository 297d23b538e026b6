/*
 * Spinner of line-width choices. The string array is picked by the native library's measurement
 * unit system: metric arrays when it equals eUsMetric, inch arrays otherwise. setAdapter(boolean)
 * can switch to the engraving variant. Each adapter passes through GSpinner.setAdapter, which
 * copies its strings into the spinner's own drop-down adapter.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class GSpinnerWidth extends GSpinner {

    public GSpinnerWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        ArrayAdapter<CharSequence> adapter;
        if (NativeLibGdk0lang.MeasUnitSystem_GetMeasUnitSystem()==NativeLibGdk0lang.enumUnitSystem.eUsMetric.m_iValue)
            adapter = ArrayAdapter.createFromResource(getContext(), R.array.LineWidthMm, android.R.layout.simple_spinner_item);
        else
            adapter = ArrayAdapter.createFromResource(getContext(), R.array.LineWidthInch, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * myEngraving picks the engraving array; for example metric with true gives LineWidthEngGrafMm
     * and inch with false gives LineWidthInch. It can be called after construction to replace the
     * list.
     */
    public void setAdapter(boolean myEngraving) {
        ArrayAdapter<CharSequence> adapter;
        if (NativeLibGdk0lang.MeasUnitSystem_GetMeasUnitSystem()==NativeLibGdk0lang.enumUnitSystem.eUsMetric.m_iValue)
            adapter = ArrayAdapter.createFromResource(getContext(), (myEngraving) ? R.array.LineWidthEngGrafMm : R.array.LineWidthMm, android.R.layout.simple_spinner_item);
        else
            adapter = ArrayAdapter.createFromResource(getContext(), (myEngraving) ? R.array.LineWidthEngGrafInch : R.array.LineWidthInch, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }
}
