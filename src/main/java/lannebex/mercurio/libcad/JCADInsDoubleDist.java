/*
 * Configures the inherited double-value insert fragment for distances: after the parent builds the
 * view, its valueEdit is switched to the distance measure type.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JCADInsDoubleDist extends InsertDoubleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        valueEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvDist, -1);

        return view;
    }
}
