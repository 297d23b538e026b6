/*
 * Shows six label-and-spinner rows whose text, visibility, enabled state, items and current row
 * all come from a native radio-parameter object created in onCreateView. Each pick the user makes
 * is sent to that object as a row plus the item's data value, and when it accepts, refreshViews
 * rebuilds every row from native state. The default and channels buttons reload the native data
 * and rebuild the same way, and a background task runs the radio configuration behind a progress
 * dialog. canGoBack can stop the user with a yes/no dialog, and commitSettings writes the data to
 * the profile according to the mode and then deletes the native object, so it must be the last
 * native call.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class ConnRadioFragment extends ProfileFragmentBase {
    /**
     * Holds only the most recently started configuration task, so onDestroyView can dismiss its
     * progress dialog. It stays null until onConfigRequested starts a task.
     */
    private ConfigureRadioTask configTask;

    TextView label1;
    TextView label2;
    TextView label3;
    TextView label4;
    TextView label5;
    TextView label6;
    /**
     * Spinners 1 to 6 correspond to native combo indices 1 to 6 in every SelParametriRadio call.
     */
    GSpinner combo1Spinner, combo2Spinner, combo3Spinner, combo4Spinner, combo5Spinner, combo6Spinner;
    Button defaultButton;
    Button channelsButton;

    /**
     * Each adapter pairs a shown text with an int data value taken from the native object.
     * refreshViews empties and refills each adapter on every rebuild.
     */
    PairArrayAdapter<Integer> combo1Adapter, combo2Adapter, combo3Adapter, combo4Adapter, combo5Adapter, combo6Adapter;

    /**
     * onCreateView derives the mode from readOnly and fromSinglePage. Editable and not single-page
     * gives eDlgInEditProfile, editable and single-page gives eDlgInInitialConfig, and read-only
     * single-page gives eDlgInSigleMode. Read-only and not single-page stays eDlgNull.
     */
    public enum DialogMode {
        eDlgNull(-1),
        eDlgInEditProfile(0),
        eDlgInInitialConfig(1),
        eDlgInSigleMode(2);
        public final int value;

        DialogMode(int value) {
            this.value = value;
        }
    };
    /**
     * Captured in onCreateView and used by onPreExecute to build the progress dialog.
     */
    private Activity activity = null;
    /**
     * Created by SelParametriRadio_New in onCreateView and released by SelParametriRadio_Delete in
     * commitSettings. Every native call in this class takes it.
     */
    long nativeHandle;
    DialogMode dialogMode;

    /**
     * All six spinners share this listener, which finds the spinner by comparing view ids. A
     * position equal to the cached comboNSelection is ignored, so a callback for a row that is
     * already known is not sent back. For example, if combo3Selection is 2 and the spinner reports
     * 2, nothing reaches native.
     */
    AdapterView.OnItemSelectedListener comboListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            boolean res = false;
            // A negative position has no item, so the value lookup and the native call are
            // skipped.
            if (position >= 0){
                if (parent.getId() == combo1Spinner.getId() && combo1Selection != position){
                    int data = combo1Adapter.getItemValue(position);
                    res = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, 1, position, data);
                    combo1Selection = position;
                }
                else if (parent.getId() == combo2Spinner.getId() && combo2Selection != position){
                    int data = combo2Adapter.getItemValue(position);
                    res = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, 2, position, data);
                    combo2Selection = position;
                }
                else if (parent.getId() == combo3Spinner.getId() && combo3Selection != position){
                    int data = combo3Adapter.getItemValue(position);
                    res = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, 3, position, data);
                    combo3Selection = position;
                }
                else if (parent.getId() == combo4Spinner.getId() && combo4Selection != position){
                    int data = combo4Adapter.getItemValue(position);
                    res = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, 4, position, data);
                    combo4Selection = position;
                }
                else if (parent.getId() == combo5Spinner.getId() && combo5Selection != position){
                    int data = combo5Adapter.getItemValue(position);
                    res = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, 5, position, data);
                    combo5Selection = position;
                }
                else if (parent.getId() == combo6Spinner.getId() && combo6Selection != position){
                    int data = combo6Adapter.getItemValue(position);
                    res = NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, 6, position, data);
                    combo6Selection = position;
                }
            }
            // Only an accepted selection rebuilds the views. A false result leaves every list and
            // row as it is.
            if (res){
                refreshViews();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Resets the native data to defaults, reinitializes it and recomputes the lists, in that
     * order, before refreshViews reads the lists back.
     */
    ThrottledClickListener defaultClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            NativeLibGmw4cmsa.SelParametriRadio_SetDefaults(nativeHandle);
            NativeLibGmw4cmsa.SelParametriRadio_InitializeData(nativeHandle);
            NativeLibGmw4cmsa.SelParametriRadio_RecomputeLists(nativeHandle);
            refreshViews();
        }
    };

    ThrottledClickListener channelsClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            boolean ImpostaCanali = false;
            // The result of GetFrqRadio chooses the toast. The data is reinitialized and the views
            // are rebuilt in both cases before the toast is shown.
            ImpostaCanali = NativeLibGmw4cmsa.SelParametriRadio_GetFrqRadio(nativeHandle);
            NativeLibGmw4cmsa.SelParametriRadio_InitializeData(nativeHandle);
            NativeLibGmw4cmsa.SelParametriRadio_RecomputeLists(nativeHandle);
            refreshViews();
            if (ImpostaCanali) {
                Toast toast = CustomToast.makeInfoToast(getActivity().getBaseContext(),
                        R.string.ToastMsgChListUpd, Toast.LENGTH_LONG);
                toast.show();
            }
            else {
                Toast toast = CustomToast.makeErrorToast(getActivity().getBaseContext(),
                        R.string.ToastMsgChListFail, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    };
    /**
     * This is the Yes button of the canGoBack dialogs, which are shown only in the two single-page
     * modes. The cast throws ClassCastException if any other activity hosts the fragment.
     */
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            JDlgUserProfileSinglePage host = (JDlgUserProfileSinglePage) getActivity();
            host.commitAndFinish();
        }
    };
    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground runs the native configuration
     * on a worker thread, and onPostExecute dismisses the dialog and reports the boolean result
     * with a toast.
     */
    public class ConfigureRadioTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Created in onPreExecute. It is dismissed by onPostExecute, onCancelled or the fragment's
         * onDestroyView, whichever comes first.
         */
        private CancelableProgressDialog progressDialog = null;

        @Override
        protected Boolean doInBackground(Void... voids) {
            return configureRadio(voids);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showConfigResult(success);
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            onConfigProgress(params);
        }

        @Override
        protected void onPreExecute() {
            // Uses the activity cached in onCreateView rather than calling getActivity at this
            // point.
            progressDialog = new CancelableProgressDialog(activity);
            progressDialog.setTitle(R.string.ConnRadio_PrgDlgTitle);
            progressDialog.setMessage(getResources().getString(R.string.ConnRadio_MsgConfig));
            progressDialog.show();
        }

        protected Boolean configureRadio(Void... voids) {
            // Gives the worker thread a readable name, so it shows up under that name in thread
            // listings while the native configuration runs.
            Thread.currentThread().setName("Configuration Radio");

            return NativeLibGmw4cmsa.SelParametriRadio_ConfigureRadio(nativeHandle);
        }

        protected void onConfigProgress(Integer... params) {
        }

        protected void showConfigResult(Boolean success) {
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment has already been detached. In that case getActivity is null and no toast is
            // shown.
            progressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            if (success) {
                Toast toast = CustomToast.makeInfoToast(getActivity().getBaseContext(),
                        R.string.ToastMsgModemSetupDone, Toast.LENGTH_LONG);
                toast.show();
            }
            else {
                Toast toast = CustomToast.makeErrorToast(getActivity().getBaseContext(),
                        R.string.ToastMsgModemSetupFail, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            super.onCancelled();
        }

    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ConnRadioFragment() {
    }

    /**
     * Views, the native object, the adapters and dialogMode must all exist before updateLabels and
     * refreshViews run. The spinner listeners are attached last, after the selection cache is
     * filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View res = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconnradio_gps18, container, false);

        String title;
        // The class comparison is exact, so only JDlgUserProfileMain itself, and not a subclass,
        // gets the profile-title prefix.
        if (getActivity().getClass() == JDlgUserProfileMain.class) {
            title = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.ConnRadio_DlgTitle);
        }
        else {
            title = getResources().getString(R.string.ConnRadio_DlgTitle);
        }
        getActivity().setTitle(title);

        label1 = res.findViewById(R.id.connradio_lbl1);
        label2 = res.findViewById(R.id.connradio_lbl2);
        label3 = res.findViewById(R.id.connradio_lbl3);
        label4 = res.findViewById(R.id.connradio_lbl4);
        label5 = res.findViewById(R.id.connradio_lbl5);
        label6 = res.findViewById(R.id.connradio_lbl6);
        combo1Spinner = res.findViewById(R.id.connradio_cmb1);
        combo2Spinner = res.findViewById(R.id.connradio_cmb2);
        combo3Spinner = res.findViewById(R.id.connradio_cmb3);
        combo4Spinner = res.findViewById(R.id.connradio_cmb4);
        combo5Spinner = res.findViewById(R.id.connradio_cmb5);
        combo6Spinner = res.findViewById(R.id.connradio_cmb6);
        defaultButton = res.findViewById(R.id.connradio_btnDefault);
        channelsButton = res.findViewById(R.id.connradio_btnChannels);

        // Built from the inherited profileHandle, the GPS instrument list and the fromSinglePage
        // flag. Every later native call in this class depends on this handle.
        nativeHandle = NativeLibGmw4cmsa.SelParametriRadio_New(profileHandle, NativeLibGmw8flce.GetStrumentiGps(), fromSinglePage);

        combo1Adapter = new PairArrayAdapter<Integer>(res.getContext(), android.R.layout.simple_spinner_item);
        combo2Adapter = new PairArrayAdapter<Integer>(res.getContext(), android.R.layout.simple_spinner_item);
        combo3Adapter = new PairArrayAdapter<Integer>(res.getContext(), android.R.layout.simple_spinner_item);
        combo4Adapter = new PairArrayAdapter<Integer>(res.getContext(), android.R.layout.simple_spinner_item);
        combo5Adapter = new PairArrayAdapter<Integer>(res.getContext(), android.R.layout.simple_spinner_item);
        combo6Adapter = new PairArrayAdapter<Integer>(res.getContext(), android.R.layout.simple_spinner_item);

        activity = getActivity();

        dialogMode = DialogMode.eDlgNull;
        if (!readOnly && !fromSinglePage){
            dialogMode = DialogMode.eDlgInEditProfile;
        }
        else if (!readOnly && fromSinglePage){
            dialogMode = DialogMode.eDlgInInitialConfig;
        }
        else if (readOnly && fromSinglePage) {
            dialogMode = DialogMode.eDlgInSigleMode;
        }

        // Label texts are read only once, here. refreshViews later changes their visibility but
        // never their text.
        updateLabels();

        // refreshViews reads dialogMode to decide whether the channels button is visible, so the
        // mode has to be set first.
        refreshViews();

        // On first creation the cache takes the rows refreshViews just selected from native state.
        // After recreation the rows saved in onSaveInstanceState are first pushed to the native
        // object, and the cache then takes the resulting rows, which onResume applies.
        if (savedInstanceState != null) {
            restoreCombo(1, savedInstanceState.getInt("nCmb1"), combo1Adapter);
            restoreCombo(2, savedInstanceState.getInt("nCmb2"), combo2Adapter);
            restoreCombo(3, savedInstanceState.getInt("nCmb3"), combo3Adapter);
            restoreCombo(4, savedInstanceState.getInt("nCmb4"), combo4Adapter);
            restoreCombo(5, savedInstanceState.getInt("nCmb5"), combo5Adapter);
            restoreCombo(6, savedInstanceState.getInt("nCmb6"), combo6Adapter);
        }
        // These become the baseline that comboListener compares against. The callback Android
        // delivers for the initial selection then matches the cache and is not pushed back to
        // native.
        combo1Selection = combo1Spinner.getSelectedItemPosition();
        combo2Selection = combo2Spinner.getSelectedItemPosition();
        combo3Selection = combo3Spinner.getSelectedItemPosition();
        combo4Selection = combo4Spinner.getSelectedItemPosition();
        combo5Selection = combo5Spinner.getSelectedItemPosition();
        combo6Selection = combo6Spinner.getSelectedItemPosition();

        combo1Spinner.setOnItemSelectedListener(comboListener);
        combo2Spinner.setOnItemSelectedListener(comboListener);
        combo3Spinner.setOnItemSelectedListener(comboListener);
        combo4Spinner.setOnItemSelectedListener(comboListener);
        combo5Spinner.setOnItemSelectedListener(comboListener);
        combo6Spinner.setOnItemSelectedListener(comboListener);

        defaultButton.setOnClickListener(defaultClickListener);
        channelsButton.setOnClickListener(channelsClickListener);

        return res;
    }

    /**
     * Reapplies the rows cached in onCreateView or by comboListener, overriding any position the
     * spinners restored from their own saved view state.
     */
    @Override
    public void onResume() {
        super.onResume();
        combo1Spinner.setSelection(combo1Selection);
        combo2Spinner.setSelection(combo2Selection);
        combo3Spinner.setSelection(combo3Selection);
        combo4Spinner.setSelection(combo4Selection);
        combo5Spinner.setSelection(combo5Selection);
        combo6Spinner.setSelection(combo6Selection);
    }

    @Override
    public void onDestroyView() {
        // The task keeps running after the view is gone. Only its dialog is closed here, and
        // onPostExecute later skips its toast if the fragment has no activity.
        if (configTask != null && configTask.progressDialog != null) {
            configTask.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * A saved row is applied only if it fits the list as it is now and the native object accepts
     * it. For example, -1 (nothing selected) or row 4 of a three-item list is skipped. An accepted
     * row triggers a rebuild, so a later combo's saved row is checked against lists rebuilt after
     * the earlier combos were restored.
     */
    private void restoreCombo(int nCombo, int row, PairArrayAdapter<Integer> adapter) {
        if (row >= 0 && row < adapter.getCount()
                && NativeLibGmw4cmsa.SelParametriRadio_SetCurSelOfCombo(nativeHandle, nCombo, row, adapter.getItemValue(row))) {
            refreshViews();
        }
    }

    /**
     * Sets each row's caption from the native label for combo indices 1 to 6.
     */
    public void updateLabels() {
        label1.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(nativeHandle, 1));
        label2.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(nativeHandle, 2));
        label3.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(nativeHandle, 3));
        label4.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(nativeHandle, 4));
        label5.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(nativeHandle, 5));
        label6.setText(NativeLibGmw4cmsa.SelParametriRadio_GetLabelOfCombo(nativeHandle, 6));
    }

    /**
     * The last known row of each spinner. It is -1 before onCreateView fills it, then it is
     * updated by comboListener and read by onResume.
     */
    int combo1Selection = -1;
    int combo2Selection = -1;
    int combo3Selection = -1;
    int combo4Selection = -1;
    int combo5Selection = -1;
    int combo6Selection = -1;

    /**
     * A label and its spinner share one visibility flag, and GONE removes both from the layout.
     * Each adapter is cleared and refilled before any setSelection call, because the rows the
     * native side reports index into the new lists.
     */
    public void refreshViews() {
        label1.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 1) ? View.VISIBLE : View.GONE);
        label2.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 2) ? View.VISIBLE : View.GONE);
        label3.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 3) ? View.VISIBLE : View.GONE);
        label4.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 4) ? View.VISIBLE : View.GONE);
        label5.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 5) ? View.VISIBLE : View.GONE);
        label6.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 6) ? View.VISIBLE : View.GONE);
        combo1Spinner.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 1) ? View.VISIBLE : View.GONE);
        combo2Spinner.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 2) ? View.VISIBLE : View.GONE);
        combo3Spinner.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 3) ? View.VISIBLE : View.GONE);
        combo4Spinner.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 4) ? View.VISIBLE : View.GONE);
        combo5Spinner.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 5) ? View.VISIBLE : View.GONE);
        combo6Spinner.setVisibility(NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 6) ? View.VISIBLE : View.GONE);

        combo1Spinner.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(nativeHandle, 1));
        combo2Spinner.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(nativeHandle, 2));
        combo3Spinner.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(nativeHandle, 3));
        combo4Spinner.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(nativeHandle, 4));
        combo5Spinner.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(nativeHandle, 5));
        combo6Spinner.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsEnabledCombo(nativeHandle, 6));

        // The channels button appears only in the two single-page modes, and then only while combo
        // 6 is visible. For example, in eDlgInEditProfile it stays GONE whatever combo 6 shows.
        boolean bv = ((dialogMode == DialogMode.eDlgInInitialConfig) || (dialogMode == DialogMode.eDlgInSigleMode)) && NativeLibGmw4cmsa.SelParametriRadio_IsVisibleCombo(nativeHandle, 6) ? true : false;
        channelsButton.setVisibility(bv ? View.VISIBLE : View.GONE);
        // Enabled state comes from the native object separately from visibility, so the button can
        // be visible but disabled.
        channelsButton.setEnabled(NativeLibGmw4cmsa.SelParametriRadio_IsPossibleToGetChannels(nativeHandle));

        // Runs nCombo from 1 to 6 inclusive, matching the native combo indices.
        for (int nCombo = 1; nCombo < 7; nCombo++){
            switch (nCombo){
                case 1:
                    combo1Adapter.clear();
                    break;
                case 2:
                    combo2Adapter.clear();
                    break;
                case 3:
                    combo3Adapter.clear();
                    break;
                case 4:
                    combo4Adapter.clear();
                    break;
                case 5:
                    combo5Adapter.clear();
                    break;
                case 6:
                    combo6Adapter.clear();
                    break;
                default:
                    break;
            }

            // A count of zero leaves that adapter empty after the clear above.
            int count = NativeLibGmw4cmsa.SelParametriRadio_GetItemCountOfCombo(nativeHandle, nCombo);
            for (int nItem = 0; nItem < count; nItem++){
                String label = NativeLibGmw4cmsa.SelParametriRadio_GetItemTextOfCombo(nativeHandle, nCombo, nItem);
                int dataValue = NativeLibGmw4cmsa.SelParametriRadio_GetItemDataOfCombo(nativeHandle, nCombo, nItem);
                switch (nCombo){
                    case 1:
                        combo1Adapter.addItem(label, dataValue);
                        break;
                    case 2:
                        combo2Adapter.addItem(label, dataValue);
                        break;
                    case 3:
                        combo3Adapter.addItem(label, dataValue);
                        break;
                    case 4:
                        combo4Adapter.addItem(label, dataValue);
                        break;
                    case 5:
                        combo5Adapter.addItem(label, dataValue);
                        break;
                    case 6:
                        combo6Adapter.addItem(label, dataValue);
                        break;
                    default:
                        break;
                }
            }
            // Hands the refilled adapter back to its spinner once all of that combo's items have
            // been added.
            switch (nCombo){
                case 1:
                    combo1Spinner.setAdapterItemValue(combo1Adapter);
                    break;
                case 2:
                    combo2Spinner.setAdapterItemValue(combo2Adapter);
                    break;
                case 3:
                    combo3Spinner.setAdapterItemValue(combo3Adapter);
                    break;
                case 4:
                    combo4Spinner.setAdapterItemValue(combo4Adapter);
                    break;
                case 5:
                    combo5Spinner.setAdapterItemValue(combo5Adapter);
                    break;
                case 6:
                    combo6Spinner.setAdapterItemValue(combo6Adapter);
                    break;
                default:
                    break;
            }
        }

        // The native object decides the current row of each combo after the lists have been
        // rebuilt.
        combo1Spinner.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(nativeHandle, 1));
        combo2Spinner.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(nativeHandle, 2));
        combo3Spinner.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(nativeHandle, 3));
        combo4Spinner.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(nativeHandle, 4));
        combo5Spinner.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(nativeHandle, 5));
        combo6Spinner.setSelection(NativeLibGmw4cmsa.SelParametriRadio_GetCurSelOfCombo(nativeHandle, 6));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getSelectedItemPosition returns -1 when nothing is selected. restoreCombo rejects that
        // value, along with any row past the rebuilt list's end.
        outState.putInt("nCmb1", combo1Spinner.getSelectedItemPosition());
        outState.putInt("nCmb2", combo2Spinner.getSelectedItemPosition());
        outState.putInt("nCmb3", combo3Spinner.getSelectedItemPosition());
        outState.putInt("nCmb4", combo4Spinner.getSelectedItemPosition());
        outState.putInt("nCmb5", combo5Spinner.getSelectedItemPosition());
        outState.putInt("nCmb6", combo6Spinner.getSelectedItemPosition());

        super.onSaveInstanceState(outState);
    }

    /**
     * Only the two single-page modes can block going back. If the configuration has not been done,
     * or has been done and then modified, a yes/no dialog is shown and false is returned. Every
     * other case returns true without a dialog.
     */
    @Override
    public boolean canGoBack() {
        boolean res = true;
        boolean bMod = false;
        boolean bDone = true;
        if ((dialogMode == DialogMode.eDlgInInitialConfig) || (dialogMode == DialogMode.eDlgInSigleMode)){
            if (!NativeLibGmw4cmsa.SelParametriRadio_IsConfigurationDone(nativeHandle)){
                bMod = false;
                bDone = false;
            }
            else {
                bMod = NativeLibGmw4cmsa.SelParametriRadio_IsConfigurationModified(nativeHandle);
                bDone = true;
            }
        }
        // The builder needs getView to be non-null, even on paths where no dialog is shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
        builder.setTitle(R.string.app_name);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        if (!bDone) {
            builder.setPositiveButton(R.string.MsgResYes, dialogOkListener);
            // negativeListener is inherited. Yes commits the settings and finishes the host
            // through dialogOkListener.
            builder.setNegativeButton(R.string.MsgResNo, negativeListener);
            builder.setMessage(R.string.ToastMsgConfigFail);
            Dialog dialog = builder.create();
            dialog.show();
            res = false;
        }
        else if (bMod) {
            builder.setPositiveButton(R.string.MsgResYes, dialogOkListener);
            builder.setNegativeButton(R.string.MsgResNo, negativeListener);
            builder.setMessage(R.string.ToastMsgConfigModified);
            Dialog dialog = builder.create();
            dialog.show();
            res = false;
        }
        return res;
    }

    @Override
    public void onConfigRequested() {
        // The configuration task runs only in eDlgInInitialConfig or eDlgInSigleMode. Each call
        // starts a new task and overwrites configTask.
        if (((dialogMode == DialogMode.eDlgInInitialConfig) || (dialogMode == DialogMode.eDlgInSigleMode)) &&
            ((dialogMode == DialogMode.eDlgInInitialConfig) || (dialogMode == DialogMode.eDlgInSigleMode))) {
            configTask = new ConfigureRadioTask();
            configTask.execute();
        }
    }

    @Override
    public void commitSettings() {
        // Edit-profile mode confirms the data into the inherited profile with false, and
        // initial-config mode does so with true. Single mode and eDlgNull confirm nothing.
        if (dialogMode == DialogMode.eDlgInEditProfile)
            NativeLibGmw4cmsa.SelParametriRadio_ConfirmData(nativeHandle, false, profile);
        else if (dialogMode == DialogMode.eDlgInInitialConfig)
            NativeLibGmw4cmsa.SelParametriRadio_ConfirmData(nativeHandle, true, profile);
        // Runs in every mode. nativeHandle is not cleared afterwards, so no native call may follow
        // this one on the same fragment.
        NativeLibGmw4cmsa.SelParametriRadio_Delete(nativeHandle);
    }
}
