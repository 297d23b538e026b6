/*
 * Edits the planimetric and altimetric data of the point whose native handle is editDialog.oriTmp.
 * refresh copies coordinates, reliability values and notes from the native record into the
 * controls, canGoBack checks the typed values, and onEditDone writes them back. The two validity
 * checkboxes and the point type read from the record decide, through updateEnabledState, which
 * controls can be edited. For type 0 points the planimetric note and the year, protocol and ident
 * fields are kept in step both ways: parseNoteFields splits the note into the fields, and the text
 * watcher rebuilds the note from them.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Fragment for editing inserted data
 *
 */
public class Riga8InsDataFragment extends PregeoRiga8BaseFragment {
    protected CheckBox planiValidCheck;
    protected EditText northEdit;
    protected EditText eastEdit;
    protected Spinner planiAttSpinner;
    protected EditText planiNoteEdit;
    protected EditText yearEdit;
    protected EditText protocolEdit;
    protected EditText identEdit;
    protected CheckBox altiValidCheck;
    protected EditText quotaEdit;
    protected Spinner altiAttSpinner;
    protected EditText altiNoteEdit;
    protected ArrayAdapter<String> planiAdapter;
    protected ArrayAdapter<String> altiAdapter;

    /**
     * Either checkbox changing re-runs updateEnabledState, so the setChecked calls in refresh also
     * update the enabled state.
     */
    CompoundButton.OnCheckedChangeListener validCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            updateEnabledState();
        }
    };

    /**
     * A spinner left without an adapter, because no reliability was stored, shows no selection;
     * touching it attaches the full adapter so a value can be picked. Returning false leaves the
     * touch unconsumed, so the spinner still handles it.
     */
    View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int id = view.getId();
            if (id == planiAttSpinner.getId()) {
                if (planiAttSpinner.getAdapter() == null)
                    planiAttSpinner.setAdapter(planiAdapter);
            } else if (id == altiAttSpinner.getId()) {
                if (altiAttSpinner.getAdapter() == null)
                    altiAttSpinner.setAdapter(altiAdapter);
            }

            return false;
        }
    };

    /**
     * Attached to the year, protocol and ident fields; on every change, and only while the native
     * record holds type 0, the note is rebuilt from the three fields.
     */
    TextWatcher noteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (NativeLibGmw3dtlc.Ori_GetTipoPunto(editDialog.oriTmp) == 0)
                updateNoteFromFields();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_edit_insdata, container, false);
        this.planiAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item);
        this.altiAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_spinner_item);
        this.planiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.altiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.planiValidCheck = (CheckBox) rootView.findViewById(R.id.riga8edit_insdata_chkValidPlani);
        this.northEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtNord);
        this.eastEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtEst);
        this.planiAttSpinner = (Spinner) rootView.findViewById(R.id.riga8edit_insdata_cmbAttPlan);
        this.planiNoteEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtNotaPlani);
        this.yearEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtAnno);
        this.protocolEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtProt);
        this.identEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtIdent);
        this.altiValidCheck = (CheckBox) rootView.findViewById(R.id.riga8edit_insdata_chkValidAlti);
        this.quotaEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtQuota);
        this.altiAttSpinner = (Spinner) rootView.findViewById(R.id.riga8edit_insdata_cmbAttAlti);
        this.altiNoteEdit = (EditText) rootView.findViewById(R.id.riga8edit_insdata_edtNotaAlti);

        this.planiValidCheck.setOnCheckedChangeListener(validCheckListener);
        this.altiValidCheck.setOnCheckedChangeListener(validCheckListener);
        this.planiAttSpinner.setOnTouchListener(spinnerTouchListener);
        this.altiAttSpinner.setOnTouchListener(spinnerTouchListener);
        this.yearEdit.addTextChangedListener(noteTextWatcher);
        this.protocolEdit.addTextChangedListener(noteTextWatcher);
        this.identEdit.addTextChangedListener(noteTextWatcher);

        // Only a fresh view loads from the point; restored views keep their own state and only
        // get their adapters filled.
        if (savedInstanceState == null)
            refresh();
        else {
            // The adapters hold reliability labels 1 to 88 (planimetric) and 1 to 4 (altimetric),
            // so the label at position p is p + 1.
            for (int a = 1; a < 89; ++a)
                planiAdapter.add(String.valueOf(a));
            for (int a = 1; a < 5; ++a)
                altiAdapter.add(String.valueOf(a));
        }

        return rootView;
    }

    /**
     * Enables/disables all controls depending on checked state of the checkboxes
     */
    protected void updateEnabledState() {
        long i = editDialog.oriTmp;
        int tipoPunto = NativeLibGmw3dtlc.Ori_GetTipoPunto(i);

        boolean isPlaniValid = planiValidCheck.isChecked();

        // Types -1 and 0 use the reliability spinner, only type 0 uses the year, ident and
        // protocol fields, and every nonzero type edits the note freely; for example type 3
        // enables the note but not the spinner or the three fields.
        planiAttSpinner.setEnabled(isPlaniValid && (tipoPunto < 1));
        planiNoteEdit.setEnabled(isPlaniValid && (tipoPunto != 0));
        yearEdit.setEnabled(isPlaniValid && (tipoPunto == 0));
        identEdit.setEnabled(isPlaniValid && (tipoPunto == 0));
        protocolEdit.setEnabled(isPlaniValid && (tipoPunto == 0));
        northEdit.setEnabled(isPlaniValid);
        eastEdit.setEnabled(isPlaniValid);

        boolean isAltiValid = altiValidCheck.isChecked();

        altiAttSpinner.setEnabled(isAltiValid);
        altiNoteEdit.setEnabled(isAltiValid);
        quotaEdit.setEnabled(isAltiValid);
    }

    /**
     * Parse planiNoteEdit contents and fill the other controls if find a valid pointcode
     * @return true
     */
    protected boolean parseNoteFields() {
        // result stays true on every path, so callers never see a failure from this method.
        boolean result = true;
        String year = "", ident = "", prot = "";

        String notaPlani = planiNoteEdit.getText().toString();
        // The note layout is four year characters, then the protocol up to '=', then the ident:
        // "20051234=56" gives year 2005, protocol 1234, ident 56. Notes of six characters or fewer
        // are ignored.
        if (notaPlani.length() > 6) {
            int a;

            // Non-digit characters among the first four are dropped, so the year can come out
            // shorter than four digits.
            for (a = 0; a < 4; ++a) {
                if (notaPlani.charAt(a) >= '0' && notaPlani.charAt(a) <= '9')
                    year += notaPlani.charAt(a);
            }

            // A year below 1988 leaves the three fields untouched.
            if (NativeLibMercurio.parseIntOrDefault(year) < 1988) {
                result = true;
            } else {
                for (a = 4; a < notaPlani.length(); ++a) {
                    if (notaPlani.charAt(a) == '=')
                        break;

                    prot += notaPlani.charAt(a);
                }
                // If '=' directly follows the year, the protocol is empty and nothing is filled;
                // if there is no '=', the protocol takes the rest of the note and the ident loop
                // starts past the end, leaving the ident empty.
                if (!prot.isEmpty()) {
                    for (a = a + 1; a < notaPlani.length(); ++a) {
                        ident += notaPlani.charAt(a);
                    }

                    // Each setText fires noteTextWatcher, which rebuilds the note for type 0; the
                    // last call sees all three new values, so the note ends as year, protocol,
                    // "=", ident.
                    yearEdit.setText(year);
                    identEdit.setText(ident);
                    protocolEdit.setText(prot);
                }
            }
        }

        return result;
    }

    @Override
    public void refresh() {
        long i = editDialog.oriTmp;
        String pointValue = "";
        double x;
        double y;
        double z;
        short attendib;

        int tipoPunto = NativeLibGmw3dtlc.Ori_GetTipoPunto(i);
        x = NativeLibGmw2dtgn.Egn_GetCoordX(i);
        y = NativeLibGmw2dtgn.Egn_GetCoordY(i);
        z = NativeLibGmw2dtgn.Egn_GetCoordZ(i);

        // A coordinate that isAboveLimit counts as absent, which is how onEditDone marks it with
        // 1.7E200; setChecked here also fires validCheckListener.
        if (NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(y))
            planiValidCheck.setChecked(false);
        else
            planiValidCheck.setChecked(true);

        // The adapter is detached before it is filled, so the spinner only gets it back below when
        // a stored reliability exists.
        planiAttSpinner.setAdapter(null);
        for (int a = 1; a < 89; ++a)
            planiAdapter.add(String.valueOf(a));

        // North shows y and east shows x; onEditDone reads them back the same way round.
        pointValue = NativeLibMercurio.formatDouble(y, 0, 3);
        northEdit.setText(pointValue);

        pointValue = NativeLibMercurio.formatDouble(x, 0, 3);
        eastEdit.setText(pointValue);

        // Any positive type loses its planimetric reliability in the native record itself before
        // it is read back, so its spinner is left without an adapter.
        if (tipoPunto > 0) {
            NativeLibGmw3dtlc.Ori_SetAttendibO(i, (short) -1);
        }

        attendib = NativeLibGmw3dtlc.Ori_GetAttendibO(i);
        if (attendib > 0) {
            planiAttSpinner.setAdapter(planiAdapter);
            // A stored reliability r selects position r - 1; for example 5 selects label "5" at
            // position 4.
            planiAttSpinner.setSelection(attendib - 1);
        } else
            planiAttSpinner.setAdapter(null);

        pointValue = NativeLibGmw2dtgn.Egn_GetSecScri(i);
        planiNoteEdit.setText(pointValue);
        // Because parseNoteFields returns true, the three fields are cleared only for nonzero
        // types; for type 0 they keep what parsing left in them.
        if (tipoPunto != 0 || !parseNoteFields()) {
            identEdit.setText("");
            protocolEdit.setText("");
            yearEdit.setText("");
        }

        // The altimetric side repeats the planimetric steps with no type-dependent rules.
        if (NativeLibMercurio.isAboveLimit(z))
            altiValidCheck.setChecked(false);
        else
            altiValidCheck.setChecked(true);

        altiAttSpinner.setAdapter(null);
        for (int a = 1; a < 5; ++a)
            altiAdapter.add(String.valueOf(a));

        pointValue = NativeLibMercurio.formatDouble(z, 0, 3);
        quotaEdit.setText(pointValue);

        pointValue = NativeLibGmw3dtlc.Ori_GetNotaAlt(i);
        altiNoteEdit.setText(pointValue);

        attendib = NativeLibGmw3dtlc.Ori_GetAttendibV(i);
        if (attendib > 0) {
            altiAttSpinner.setAdapter(altiAdapter);
            altiAttSpinner.setSelection(attendib - 1);
        } else {
            altiAttSpinner.setAdapter(null);
        }

        // Runs last so the enabled state matches the checkboxes and the type just loaded.
        updateEnabledState();
    }

    /**
     * Updates planiNoteEdit with data from yearEdit, protocolEdit and identEdit
     */
    protected void updateNoteFromFields() {
        // Empty fields give empty parts, so three empty fields produce just "=".
        String note = String.format("%s%s=%s", yearEdit.getText().toString(), protocolEdit.getText().toString(), identEdit.getText().toString());

        planiNoteEdit.setText(note);
    }

    @Override
    public boolean canGoBack() {
        // Checks run in order and stop at the first failure, each with its own error toast; a
        // section whose checkbox is cleared is not checked at all.
        if (planiValidCheck.isChecked()) {
            double x;
            double y;

            // Whatever parseDoubleOrDefault returns for text it cannot parse is then judged by
            // isAboveLimit like any typed value.
            x = NativeLibMercurio.parseDoubleOrDefault(eastEdit.getText().toString());
            y = NativeLibMercurio.parseDoubleOrDefault(northEdit.getText().toString());

            if (NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(y)) {
                CustomToast.makeErrorToast(editDialog, R.string.ToastMsgRiga8CoordValid, Toast.LENGTH_LONG).show();
                return false;
            }

            int tipoPunto = NativeLibGmw3dtlc.Ori_GetTipoPunto(editDialog.oriTmp);
            // getSelectedItemPosition is negative while the spinner has no adapter, so types -1
            // and 0 need a reliability to be picked.
            if (tipoPunto < 1 && planiAttSpinner.getSelectedItemPosition() < 0) {
                CustomToast.makeErrorToast(editDialog, R.string.ToastMsgRiga8AttPlaniValid, Toast.LENGTH_LONG).show();
                return false;
            }

            if (tipoPunto == 0) {
                String year = yearEdit.getText().toString();
                String protocol = protocolEdit.getText().toString();
                String ident = identEdit.getText().toString();
                int iYear = NativeLibMercurio.parseIntOrDefault(year),
                        iProtocol = NativeLibMercurio.parseIntOrDefault(protocol),
                        iIdent = NativeLibMercurio.parseIntOrDefault(ident);

                // Accepted ranges are year 1988 to 3000 and protocol and ident 1 to 999999; for
                // example year 1987 or protocol 0 is rejected.
                if (iYear < 1988 || iYear > 3000 ||
                        iProtocol < 1 || iProtocol > 999999 ||
                        iIdent < 1 || iIdent > 999999) {
                    CustomToast.makeErrorToast(editDialog, R.string.ToastMsgRiga8DataValid, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }

        if (altiValidCheck.isChecked()) {
            double z;
            z = NativeLibMercurio.parseDoubleOrDefault(quotaEdit.getText().toString());

            if (NativeLibMercurio.isAboveLimit(z)) {
                CustomToast.makeErrorToast(editDialog, R.string.ToastMsgRiga8QuotaValid, Toast.LENGTH_LONG).show();
                return false;
            }

            // As for the planimetric spinner, a spinner still without an adapter means no
            // reliability was chosen.
            if (altiAttSpinner.getSelectedItemPosition() < 0) {
                CustomToast.makeErrorToast(editDialog, R.string.ToastMsgRiga8AttAltiValid, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onEditDone() {
        long i = editDialog.oriTmp;
        int tipoPunto = NativeLibGmw3dtlc.Ori_GetTipoPunto(i);
        double x, y;

        // Coordinates come from the text fields only when the section is checked; otherwise both
        // get the 1.7E200 marker.
        if (this.planiValidCheck.isChecked()) {
            x = NativeLibMercurio.parseDoubleOrDefault(eastEdit.getText().toString());
            y = NativeLibMercurio.parseDoubleOrDefault(northEdit.getText().toString());

            // Spinner position p is stored as reliability p + 1, the inverse of the mapping in
            // refresh.
            if (tipoPunto < 1 && planiAttSpinner.getSelectedItemPosition() >= 0) {
                NativeLibGmw3dtlc.Ori_SetAttendibO(i, (short) (planiAttSpinner.getSelectedItemPosition() + 1));
            }

            if (tipoPunto == 0) {
                // Type 0 stores the note rebuilt from the three fields rather than the text shown
                // in planiNoteEdit.
                String scri = String.format("%s%s=%s", yearEdit.getText().toString(), protocolEdit.getText().toString(), identEdit.getText().toString());
                NativeLibGmw2dtgn.Egn_SetSecScri(i, scri);
            } else {
                String scri;
                String desc;

                scri = planiNoteEdit.getText().toString();
                desc = getResources().getString(R.string.Riga8Edit_PntDesc);
                // Type 3 notes get the point description string appended once; a note that already
                // contains it is stored unchanged.
                if (tipoPunto == 3 && scri.indexOf(desc) < 0) {
                    scri = scri.concat(desc);
                }
                NativeLibGmw2dtgn.Egn_SetSecScri(i, scri);
            }
        } else {
            // value marking an invalid coordinate
            x = y = 1.7E200;
        }

        double z;
        if (altiValidCheck.isChecked()) {
            z = NativeLibMercurio.parseDoubleOrDefault(quotaEdit.getText().toString());

            // The reliability is written only when one is selected, so a spinner never given an
            // adapter keeps the stored value.
            if (altiAttSpinner.getSelectedItemPosition() >= 0) {
                NativeLibGmw3dtlc.Ori_SetAttendibV(i, (short) (altiAttSpinner.getSelectedItemPosition() + 1));
            }

            NativeLibGmw3dtlc.Ori_SetNotaAlt(i, altiNoteEdit.getText().toString());
        } else {
            z = 1.7E200;
        }

        // x, y and z are written in one call, including any 1.7E200 markers.
        NativeLibGmw2dtgn.Egn_SetCoord(i, x, y, z);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
