/*
 * Lets the user choose whether the point in editDialog.oriTmp is fiduciary (type -1) or a user
 * point of type 0 to 3, along with a flag kept as code 22 of the point. refresh loads the type and
 * the flag from the native record, the two radio listeners react to changes, canGoBack checks the
 * point name against the rule for the chosen kind, and onEditDone writes the type and flag back.
 * The radio listeners write the point note into the native record straight away, so the note
 * changes while the user is still choosing, before onEditDone runs.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;

/**
 * Fragment for selecting the type of the selected point
 *
 */
public class Riga8SelTypeFragment extends PregeoRiga8BaseFragment {
    protected RadioGroup tipoPuntoGroup;
    protected RadioButton fidRadio;
    protected RadioButton userRadio;
    protected RadioGroup typeGroup;
    protected RadioButton rifFrRadio;
    protected RadioButton modestRadio;
    protected RadioButton noMisRadio;
    protected RadioButton ausRadio;
    protected CheckBox noPgCheck;

    /**
     * Choosing fiduciary clears the note and unchecks and disables every type radio. Choosing user
     * restores the stored type, treating anything outside 0 to 3 as 0, and checks it through
     * typeGroup as well, which fires typeListener.
     */
    RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            long id = editDialog.oriTmp;
            int iRGroup = i;

            if (iRGroup == R.id.riga8edit_seltype_radPtFid && fidRadio.isChecked()) {
                NativeLibGmw2dtgn.Egn_SetSecScri(id, "");
                selectType(-1);
            }

            if (iRGroup == R.id.riga8edit_seltype_radPtUser && userRadio.isChecked()) {
                int tipoPt = NativeLibGmw3dtlc.Ori_GetTipoPunto(id);
                if (tipoPt < 0 || tipoPt > 3)
                    tipoPt = 0;
                selectType(tipoPt);
                switch (tipoPt) {
                    case 0:
                        typeGroup.check(R.id.riga8edit_seltype_radRifFr);
                        break;
                    case 1:
                        typeGroup.check(R.id.riga8edit_seltype_radModest);
                        break;
                    case 2:
                        typeGroup.check(R.id.riga8edit_seltype_radNoMis);
                        break;
                    case 3:
                        typeGroup.check(R.id.riga8edit_seltype_radPtAus);
                        break;
                }
            }
        }
    };

    RadioGroup.OnCheckedChangeListener typeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Type 3 sets the note to the point description string, and the other three types
            // clear it; with no type checked the note is left as it is.
            if (i == R.id.riga8edit_seltype_radPtAus && ausRadio.isChecked()) {
                NativeLibGmw2dtgn.Egn_SetSecScri(editDialog.oriTmp, getResources().getString(R.string.Riga8Edit_PntDesc));
            } else if (rifFrRadio.isChecked() || modestRadio.isChecked() || noMisRadio.isChecked()) {
                NativeLibGmw2dtgn.Egn_SetSecScri(editDialog.oriTmp, "");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_edit_seltype, container, false);
        this.tipoPuntoGroup = rootView.findViewById(R.id.riga8edit_seltype_radGroupPt);
        this.fidRadio = rootView.findViewById(R.id.riga8edit_seltype_radPtFid);
        this.userRadio = rootView.findViewById(R.id.riga8edit_seltype_radPtUser);
        this.typeGroup = rootView.findViewById(R.id.riga8edit_seltype_radioGroupType);
        this.rifFrRadio = rootView.findViewById(R.id.riga8edit_seltype_radRifFr);
        this.modestRadio = rootView.findViewById(R.id.riga8edit_seltype_radModest);
        this.noMisRadio = rootView.findViewById(R.id.riga8edit_seltype_radNoMis);
        this.ausRadio = rootView.findViewById(R.id.riga8edit_seltype_radPtAus);
        this.noPgCheck = rootView.findViewById(R.id.riga8edit_seltype_chkNoPg);

        this.tipoPuntoGroup.setOnCheckedChangeListener(groupListener);
        this.typeGroup.setOnCheckedChangeListener(typeListener);

        if (savedInstanceState == null) {
            refresh();
        } else {
            // Re-checking the saved ids fires both listeners, which rewrite the native note just
            // as a user click would; a saved id of -1 clears the group.
            this.tipoPuntoGroup.check(savedInstanceState.getInt("iRadPt"));
            this.typeGroup.check(savedInstanceState.getInt("iRadType"));
            this.noPgCheck.setChecked(savedInstanceState.getBoolean("bChkNoPg"));
        }

        return rootView;
    }

    /**
     * Checks the radio whose index equals tipo (0 rifFr, 1 modest, 2 noMis, 3 aus) and enables all
     * four only for tipo 0 or more, so tipo -1 unchecks and disables them all.
     */
    public void selectType(int tipo) {
        rifFrRadio.setChecked(tipo == 0);
        modestRadio.setChecked(tipo == 1);
        noMisRadio.setChecked(tipo == 2);
        ausRadio.setChecked(tipo == 3);
        rifFrRadio.setEnabled(tipo >= 0);
        modestRadio.setEnabled(tipo >= 0);
        noMisRadio.setEnabled(tipo >= 0);
        ausRadio.setEnabled(tipo >= 0);
    }

    @Override
    public void refresh() {
        long i = editDialog.oriTmp;
        int tipoPunto = NativeLibGmw3dtlc.Ori_GetTipoPunto(i);
        // Stored values other than -1 that fall outside 0 to 3 are shown as type 0; for example a
        // stored 7 checks rifFr.
        if (tipoPunto == -1) {
            fidRadio.setChecked(true);
            userRadio.setChecked(false);
        } else {
            fidRadio.setChecked(false);
            userRadio.setChecked(true);
            if (tipoPunto < 0 || tipoPunto > 3)
                tipoPunto = 0;
        }
        selectType(tipoPunto);

        // The setChecked calls above fire the listeners, which overwrite the note of the working
        // record; copying the note from editDialog.ori afterwards restores it, so this has to stay
        // after them.
        String note = NativeLibGmw2dtgn.Egn_GetSecScri(editDialog.ori);
        NativeLibGmw2dtgn.Egn_SetSecScri(i, note);

        this.noPgCheck.setChecked(NativeLibGmw2dtgn.Egn_IsCoded(i, 22));
    }

    @Override
    public boolean canGoBack() {
        long i = editDialog.oriTmp;
        String nome = NativeLibGmw2dtgn.Egn_GetNome(i);
        boolean validName;

        if (fidRadio.isChecked()) {
            // Fiduciary names go through FControlloNomePF8 and user names through FControlloNome;
            // a negative result means the name is valid.
            validName = (NativeLibGmw5stct.FControlloNomePF8(nome) < 0);
        } else {
            validName = (NativeLibGmw5stct.FControlloNome(nome) < 0);
        }

        if (!validName) {
            CustomToast.makeErrorTextToast(editDialog, getResources().getString(R.string.ToastMsgRiga8NomeFormat), Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onEditDone() {
        long id = editDialog.oriTmp;
        int tipoPt = -1;

        // Fiduciary stays -1, and a user point with no type radio checked also ends as -1.
        if (userRadio.isChecked()) {
            if (rifFrRadio.isChecked())
                tipoPt = 0;
            else if (modestRadio.isChecked())
                tipoPt = 1;
            else if (noMisRadio.isChecked())
                tipoPt = 2;
            else if (ausRadio.isChecked())
                tipoPt = 3;
        }

        NativeLibGmw3dtlc.Ori_SetTipoPunto(id, tipoPt);
        // The checkbox state is stored as code 22, the same code refresh reads.
        NativeLibGmw2dtgn.Egn_SetCode(id, 22, this.noPgCheck.isChecked());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys match the ones read back in onCreateView.
        outState.putInt("iRadPt", this.tipoPuntoGroup.getCheckedRadioButtonId());
        outState.putInt("iRadType", this.typeGroup.getCheckedRadioButtonId());
        outState.putBoolean("bChkNoPg", this.noPgCheck.isChecked());

        super.onSaveInstanceState(outState);
    }
}
