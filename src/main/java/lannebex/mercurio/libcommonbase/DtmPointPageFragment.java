package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordLabelMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Page of the DTM dialog listing its points. Edits stay in the adapter until isReady commits them
 * to the dtm.
 */
public class DtmPointPageFragment extends BaseFragment {
    /** Dialog di riferimento */
    JDlgDTMNew dtmDialog;

    protected ListView listView;
    protected Button addButton;
    protected Button deleteButton;
    protected Button okButton;
    protected TextView coord1Label;
    protected TextView coord2Label;

    private PointListAdapter adapter;

    /** icona asta mire */
    protected Drawable misIcon;

    /** icona albero punti */
    protected Drawable treeIcon;

    boolean eastFirst;

    ThrottledClickListener addClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Avvia la selezione da pluviale
            dtmDialog.openPunSelection();
        }
    };

    ThrottledClickListener deleteClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Cancella tutti i punti selezionati con la checkbox
            // Ciclo all'indietro altrimenti si disallineano gli indici
            boolean changed = false;
            for(int i=adapter.size()-1;i>=0;i--)
            {
                if(adapter.isChecked(i))
                {
                    adapter.removeRow(i);
                    changed = true;
                }
            }
            // notifyDataSetChanged runs once after all removals, and only if something was
            // removed, so deleting nothing leaves the list clean.
            if(changed) adapter.refreshAndMarkDirty();
        }
    };

    ThrottledClickListener okClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            dtmDialog.confirm();
        }
    };

    /**
     * Classe contenente le informazioni di un punto
     */
    public class PointItem
    {
        /** indica se è selezionato con la checkbox */
        public boolean checked;

        /** identificativo punto del database (egn) */
        public long egnId;
        /** nome del punto */
        public String name;
        /** descrizione del punto */
        public String description;
        /** tipo punto */
        public String type;
        public String status;
        /** coordinate */
        public double northing;
        public double easting;
        public double quota;
        /** flag vincolo (si riferisce al database di pluviale) */
        public boolean linked;

        private PointItem()
        {
            this.checked = false;
            this.egnId = 0;
            this.northing = 0;
            this.easting = 0;
            this.quota = 0;
            this.linked = false;
        }

        /**
         * x is stored as northing and y as easting, so callers must pass northing before easting,
         * as loadEgnList and restoreState do.
         */
        private PointItem(boolean isChecked, long egnId, String name, String description, String type, String status, double x, double y, double z, boolean linked) {
            this.checked = isChecked;
            this.egnId = egnId;
            this.name = name;
            this.description = description;
            this.type = type;
            this.status = status;
            this.northing = x;
            this.easting = y;
            this.quota = z;
            this.linked = linked;
        }
    }

    /**
     * Lista dei punti di pluviale
     */
    public ArrayList<PointItem> pointList = new ArrayList<PointItem>();

    /**
     * Adapter over the point rows. dirty is set by every change routed through refreshAndMarkDirty
     * and cleared when commitToDtm succeeds.
     */
    class PointListAdapter extends BaseAdapter{
        /** discrimina se la lista è diversa da quella del dtm corrente */
        boolean dirty;

        /** activity di riferimento */
        Activity hostActivity;

        /** righe della lista */
        public ArrayList<PointItem> items;

        int selectedRow;

        View selectedView;

        /** constructor */
        public PointListAdapter(Activity activity)
        {
            this.hostActivity = activity;
            items = new ArrayList<PointItem>();
            this.dirty = false;
        }

        /**
         * constructor
         * @param activity
         * @param instanceState bundle contenente lo stato salvato in onSaveInstanceState
         */
        public PointListAdapter(Activity activity, Bundle instanceState)
        {
            this.hostActivity = activity;
            this.items = new ArrayList<PointItem>();
            restoreState(instanceState);
            // restoreState ends by marking the list dirty; it stays dirty, so edits made before the
            // state was saved are still pushed to the dtm on the next commit.
            this.dirty = true;
        }

        /** check if there are at least 3 valid rows in the list */
        public boolean hasValidRows()
        {
            int count = 0;
            for(int i=0;i<items.size();i++)
            {
                PointItem item = items.get(i);

                // A row counts only when all three coordinates pass isWithinLimit.
                boolean isValid = NativeLibMercurio.isWithinLimit(item.easting) &&
                                  NativeLibMercurio.isWithinLimit(item.northing) &&
                                  NativeLibMercurio.isWithinLimit(item.quota);

                if(isValid) count++;
            }
            // For example, two valid rows plus any number of invalid ones give false.
            return count >= 3;
        }

        /**
         * Carica la lista dei punti della polilinea
         * @param pEgnPolyline
         */
        public void loadEgnList(long pEgnPolyline)
        {
            // pulisce la lista
            clearRows();

            // Inserisce nella lista tutti i punti della polilinea
            int iNrPt = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(pEgnPolyline);
            for (int j=0; j<iNrPt;j++) {
                PointItem item = new PointItem();
                item.egnId = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(pEgnPolyline,j);
                boolean linked = NativeLibGmw4uclc.TEgnPolyline_GetLinkAt(pEgnPolyline,j);

                item.name = NativeLibGmw2dtgn.Egn_GetNome(item.egnId);
                item.description = NativeLibGmw2dtgn.Egn_GetSecScri(item.egnId);

                // cerca il punto nel database
                long db_id = GeoSearchUtils.findPointByName(item.name, 0, 0);
                if(db_id == 0) db_id = item.egnId;
                String[] ts = NativeLibGmw2dtgn.Egn_GetTypeStat(db_id);
                item.type = ts[0];
                item.status = ts[1];

                // Coordinates are always taken from the polyline point, even when a database point
                // with the same name exists.
                item.northing = NativeLibGmw2dtgn.Egn_GetCoordY(item.egnId);
                item.easting = NativeLibGmw2dtgn.Egn_GetCoordX(item.egnId);
                item.quota = NativeLibGmw2dtgn.Egn_GetCoordZ(item.egnId);

                addRow(false, item.egnId, item.name, item.description, item.type, item.status, item.northing, item.easting, item.quota, linked);
            }
        }

        /** segna la lista come cambiata ed esegue refresh */
        public void refreshAndMarkDirty()
        {
            // Every change that must reach the dtm goes through here, and commitToDtm reads the
            // flag set here.
            super.notifyDataSetChanged();
            dirty = true;
        }

        /** lancia l'aggiornamento del dtm */
        public boolean commitToDtm()
        {
            // nessuna modifica alla lista
            if(!dirty) return true;

            // Operazioni svolte per ogni punto pluviale...
            long hTEgnPolyline = dtmDialog.getPolylinePiccGps();
            long hDTMPnts = dtmDialog.getDtmPnts();

            // Both native structures are emptied before refilling, so after the loop they hold
            // exactly the rows of the list, in list order.
            NativeLibGmw4uclc.CalcPolylinePiccBase_Clear(hTEgnPolyline);
            NativeLibGmw3dtcl.TDTMPnts_Clear(hDTMPnts);

            int size = items.size();
            for(int i=0;i<size;i++)
            {
                PointItem item = items.get(i);

                // salta ad eventuali nuove righe aggiunte ma non ancora selezionate
                if(item.egnId == 0) continue;

                // aggiunge il punto al pluviale
                NativeLibGmw4uclc.CalcPolylinePiccBase_SetNomeAndCoords(hTEgnPolyline, item.name, item.easting, item.northing, item.quota, item.linked);

                // aggiunge il punto al calcolo
                NativeLibGmw3dtcl.TDTMPnts_AddPnt(hDTMPnts, item.easting, item.northing, item.quota);
            }

            // The dtm is rebuilt only after both structures are filled; dirty is cleared
            // afterwards, so a second commit without edits returns at the first check.
            dtmDialog.rebuildDtm();
            dirty = false;
            return true;
        }

        /**
         * aggiunge una riga
         * @param isChecked
         */
        public void addRow(boolean isChecked, long egnId, String name, String description, String type, String status, double x, double y, double z, boolean linked)
        {
            items.add(new PointItem(isChecked, egnId, name, description, type, status, x, y, z, linked));
        }

        /**
         * rimuove la riga selezionata
         * @param index
         */
        public void removeRow(int index)
        {
            items.remove(index);
        }

        /**
         * aggiorna le informazioni di una riga di punto
         * @param selIndex
         * @param plvPtr
         * @param linked
         */
        public void updateRow(int selIndex, long plvPtr, boolean linked)
        {
            PointItem item = items.get(selIndex);

            // Replacing the point clears the checkbox, so a refilled row is not deleted by the
            // next press of the delete button.
            item.checked = false;
            item.egnId = plvPtr;
            item.name = NativeLibGmw2dtgn.Egn_GetNome(plvPtr);
            item.northing = NativeLibGmw2dtgn.Egn_GetCoordY(plvPtr);
            item.easting = NativeLibGmw2dtgn.Egn_GetCoordX(plvPtr);
            item.quota = NativeLibGmw2dtgn.Egn_GetCoordZ(plvPtr);
            String[] ts = NativeLibGmw2dtgn.Egn_GetTypeStat(plvPtr);
            item.type = ts[0];
            item.status = ts[1];
            item.linked = linked;
        }

        /** restituisce il numero di righe nella lista */
        public int size()
        {
            return items.size();
        }

        /** controlla se la riga nella posizione index è selezionata */
        public boolean isChecked(int index)
        {
            return items.get(index).checked;
        }

        /** Stores the current state of the adapter */
        public void saveState(Bundle state)
        {
            int size = size();

            long egnId[] = new long[size];
            boolean checked[] = new boolean[size];
            String names[] = new String[size];
            String descriptions[] = new String[size];
            String types[] = new String[size];
            String stats[] = new String[size];
            double north[] = new double[size];
            double east[] = new double[size];
            double quote[] = new double[size];
            boolean linked[] = new boolean[size];
            for(int i=0;i<size;i++)
            {
                PointItem item = items.get(i);

                egnId[i] = item.egnId;
                checked[i] = item.checked;
                names[i] = item.name;
                descriptions[i] = item.description;
                types[i] = item.type;
                stats[i] = item.status;
                north[i] = item.northing;
                east[i] = item.easting;
                quote[i] = item.quota;
                linked[i] = item.linked;
            }

            // These keys must match the ones read in restoreState. All arrays are parallel and
            // have exactly size entries.
            state.putInt("iNoVert", size);
            state.putLongArray("pEgn", egnId);
            state.putBooleanArray("bSelected", checked);
            state.putStringArray("sName", names);
            state.putStringArray("sDesc", descriptions);
            state.putStringArray("sType", types); // tipi punti
            state.putStringArray("sStat", stats); // stati punti
            state.putDoubleArray("dNord", north);
            state.putDoubleArray("dEst", east);
            state.putDoubleArray("dQuo", quote);
            state.putBooleanArray("bLink", linked);
        }

        /**
         * Restores the state of the adapter
         *
         * @param state bundle saved by saveState()
         */
        protected void restoreState(Bundle state)
        {
            int size = state.getInt("iNoVert");
            long egnId[] = state.getLongArray("pEgn");
            boolean checked[] = state.getBooleanArray("bSelected");
            String names[] = state.getStringArray("sName");
            String descriptions[] = state.getStringArray("sDesc");
            String types[] = state.getStringArray("sType"); // tipi punti
            String stats[] = state.getStringArray("sStat"); // stati punti
            double north[] = state.getDoubleArray("dNord");
            double east[] = state.getDoubleArray("dEst");
            double quote[] = state.getDoubleArray("dQuo");
            boolean linked[] = state.getBooleanArray("bLink");
            // Bundle.getInt returns 0 for a missing key, so a bundle without saved rows yields an
            // empty list and the null arrays are never indexed.
            for(int i=0;i<size;i++)
            {
                PointItem item = new PointItem();

                item.egnId = egnId[i];
                item.name = names[i];
                item.description = descriptions[i];
                item.type = types[i];
                item.status = stats[i];
                item.northing = north[i];
                item.easting = east[i];
                item.quota = quote[i];
                item.linked = linked[i];

                addRow(checked[i], item.egnId, item.name, item.description, item.type, item.status, item.northing, item.easting, item.quota, item.linked);
            }

            refreshAndMarkDirty();
        }

        /** Removes all items from the adapter */
        public void clearRows()
        {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i).egnId;
        }

        @Override
        public long getItemId(int i) {
            // containsEgn relies on this returning egnId.
            return items.get(i).egnId;
        }

        /** evidenzia il campo se il punto è vincolato */
        void highlightRow(boolean linked, TextView comp)
        {
            // The background is set only for linked rows. Unlinked rows keep the layout default,
            // which is enough because every row view is freshly inflated.
            if (linked) {
                comp.setBackgroundColor(linked ? 0xffffff80 : 0xffffffff);
            }
        }

        boolean isLinked(int pos)
        {
            PointItem item = items.get(pos);
            return (item.linked);
        }
        CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int pos = (int)compoundButton.getTag();
                // The check state only marks rows for deletion and is never sent to the dtm, so
                // changing it does not mark the list dirty.
                items.get(pos).checked = isChecked;
            }
        };

        ThrottledClickListener selectListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // seleziona il punto dal pluviale
                int pos = (int)v.getTag();
                dtmDialog.openPointTree(pos);
            }
        };

        ThrottledClickListener misListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                //avvia l'acquisizione da asta mire del punto della riga in cui si trova
                int pos = (int)v.getTag();
                String name = items.get(pos).name;
                dtmDialog.startMeasurement(pos, name);
            }
        };
        
        ThrottledClickListener nameEditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // cliccato sulla colonna nome
                selectedRow = (int)v.getTag();

                // apre l'activity per editare il nome del punto
                String name = ((TextView)v).getText().toString();
                selectedView = v;
                launchActivity(name, 0, selectedView, eastFirst, DtmPointPageFragment.this); // colonna nome
            }
        };

        ThrottledClickListener coord1EditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // cliccato sulla colonna coordinata 1 (est o nord che sia)
                selectedRow = (int) v.getTag();
                // Coordinates of a linked row come from the database point, so the editor is not
                // opened for them. The name stays editable, and changing it can break or move the
                // link.
                if(!isLinked(selectedRow))
                {
                    String coord = ((TextView)v).getText().toString();
                    selectedView = v;
                    launchActivity(coord, 1, selectedView, eastFirst, DtmPointPageFragment.this); // coord1
                }
            }
        };

        ThrottledClickListener coord2EditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // cliccato sulla colonna coordinata 2 (nord o est che sia)
                selectedRow = (int) v.getTag();
                if(!isLinked(selectedRow))
                {
                    String coord = ((TextView)v).getText().toString();
                    selectedView = v;
                    launchActivity(coord, 2, selectedView, eastFirst, DtmPointPageFragment.this); // coord2
                }
            }
        };

        ThrottledClickListener quoteEditListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // cliccato sulla colonna quota
                selectedRow = (int)v.getTag();
                if(!isLinked(selectedRow))
                {
                    String quota = ((TextView)v).getText().toString();
                    selectedView = v;
                    launchActivity(quota, 3, selectedView, eastFirst, DtmPointPageFragment.this); // quota
                }
            }
        };

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // main class element
            PointItem item = items.get(i);

            // leggo il layout da riempire
            LayoutInflater inflater = hostActivity.getLayoutInflater();
            // A new row view is inflated on every call and the recycled view is ignored, so tags,
            // listeners and backgrounds from another position never carry over.
            View rowView = inflater.inflate(R.layout.lcb_row_newdtm_pagepnt_pnt, viewGroup, false);

            // prendere i riferimenti ai camponi(componenti grafici) della riga
            CheckBox chk = rowView.findViewById(R.id.row_newdtm_pagepnt_chkSel);
            ImageView img_mis = rowView.findViewById(R.id.row_newdtm_pagepnt_imgMis);
            ImageView img_sel = rowView.findViewById(R.id.row_newdtm_pagepnt_imgSel);
            TextView txtName = rowView.findViewById(R.id.row_newdtm_pagepnt_txtName);
            TextView txtDesc = rowView.findViewById(R.id.row_newdtm_pagepnt_txtDesc);
            GStaticCoord1 txtCoord1 = rowView.findViewById(R.id.row_newdtm_pagepnt_txtCoord1);
            GStaticCoord2 txtCoord2 = rowView.findViewById(R.id.row_newdtm_pagepnt_txtCoord2);
            TextView txtQuote = rowView.findViewById(R.id.row_newdtm_pagepnt_txtQuo);
            TextView txtType = rowView.findViewById(R.id.row_newdtm_pagepnt_txtType);
            TextView txtStatus = rowView.findViewById(R.id.row_newdtm_pagepnt_txtStat);

            // riempio con i dati della lista gli oggetti estratti sopra
            // check box
            chk.setChecked(item.checked);
            // Every clickable view carries its row position as a tag, and each listener reads the
            // row from that tag.
            chk.setTag(i);
            // The checked state is set before the listener is attached, so filling the row does
            // not call checkListener.
            chk.setOnCheckedChangeListener(checkListener);
            // fine check box

            img_mis.setImageDrawable(misIcon);
            img_mis.setTag(i);
            img_mis.setOnClickListener(misListener);

            img_sel.setImageDrawable(treeIcon);
            img_sel.setTag(i);
            img_sel.setOnClickListener(selectListener);
            //fine immagine selezione

            double scaleFactor = ((BaseApplication)getActivity().getApplication()).getScaleFactor();
            int padding = DimensionUtils.scaleDimension(getResources(), 5, scaleFactor);
            txtName.setPadding(0, 0,padding, 0);
            txtName.setGravity(Gravity.RIGHT);
            txtName.setText(item.name);
            txtName.setTag(i);
            txtName.setOnClickListener(nameEditListener);

            txtDesc.setPadding(0, 0,padding, 0);
            txtDesc.setGravity(Gravity.RIGHT);
            txtDesc.setText(item.description);
            txtDesc.setTag(i);

            // coord1
            txtCoord1.setTag(i);
            // estetica
            txtCoord1.setGravity(Gravity.RIGHT);
            txtCoord1.setPadding(0, 0,padding, 0);
            highlightRow(isLinked(i), txtCoord1);

            // coord2
            txtCoord2.setTag(i);
            // estetica
            txtCoord2.setGravity(Gravity.RIGHT);
            txtCoord2.setPadding(0, 0,padding, 0);
            highlightRow(isLinked(i), txtCoord2);

            txtCoord1.setCoordValues(item.easting, item.northing, txtCoord1, txtCoord2, eastFirst);

            // eastFirst is a fragment field rewritten on every row render; the edit listeners and
            // editRowField read whatever value the last rendered row left here.
            eastFirst = txtCoord1.getResultCoord1East();

            // setCoordValues picks which coordinate each label shows. When east is shown first,
            // txtCoord1 holds the easting, so it gets coord2EditListener (id 2 edits easting) and
            // txtCoord2 gets coord1EditListener (id 1 edits northing).
            if(eastFirst) {
                // collego il gestore dell'evento click ai campi coordinata
                txtCoord1.setOnClickListener(coord2EditListener);
                txtCoord2.setOnClickListener(coord1EditListener);
            } else {
                // collego il gestore dell'evento click ai campi coordinata
                txtCoord1.setOnClickListener(coord1EditListener);
                txtCoord2.setOnClickListener(coord2EditListener);
            }

            txtQuote.setPadding(0, 0,padding, 0);
            txtQuote.setGravity(Gravity.RIGHT);
            txtQuote.setText(NativeLibMercurio.formatDouble(item.quota, 0, 3));
            txtQuote.setTag(i);
            txtQuote.setOnClickListener(quoteEditListener);
            highlightRow(isLinked(i), txtQuote);

            txtType.setPadding(0, 0,padding, 0);
            txtType.setGravity(Gravity.RIGHT);
            txtType.setText(item.type);
            txtType.setTag(i);

            txtStatus.setPadding(0, 0,padding, 0);
            txtStatus.setGravity(Gravity.RIGHT);
            txtStatus.setText(item.status);
            txtStatus.setTag(i);

            return rowView;
        }


        protected void editRowField(String value, int id) {
            // applica il valore restituito dall'editor alla riga selezionata
            PointItem item = items.get(selectedRow);
            double dValue;

            switch (id)
            {
                case 0:
                    // Each case returns early when the value is unchanged, so reopening and
                    // confirming the editor does not mark the list dirty. Doubles are compared
                    // exactly.
                    if(item.name.compareTo(value) == 0) return;
                    item.name = value;
                    updateLinkedCoords();
                    break;
                case 1:
                    // Values come back in the units of the column that was clicked. Case 1 always
                    // edits northing, and northing is shown second when east comes first, so it is
                    // parsed as Coord2 in that case and as Coord1 otherwise. Case 2 mirrors this
                    // for easting.
                    dValue = NativeLibGdk0lang.MeasUnitUtils_StringToValue(value, eastFirst ? enumMeasUnitValue.eMuvCoord2.m_iValue : enumMeasUnitValue.eMuvCoord1.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    if(item.northing == dValue) return;
                    item.northing = dValue;
                    adapter.refreshAndMarkDirty();
                    break;
                case 2:
                    dValue = NativeLibGdk0lang.MeasUnitUtils_StringToValue(value, eastFirst ? enumMeasUnitValue.eMuvCoord1.m_iValue : enumMeasUnitValue.eMuvCoord2.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    if(item.easting == dValue) return;
                    item.easting = dValue;
                    adapter.refreshAndMarkDirty();
                    break;
                case 3:
                    dValue = NativeLibGdk0lang.MeasUnitUtils_StringToValue(value, enumMeasUnitValue.eMuvQuote.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, enumMeasUnitSize.eMusMedium.m_iValue, false);
                    if(item.quota == dValue) return;
                    item.quota = dValue;
                    adapter.refreshAndMarkDirty();
                    break;
            }
        }

        void updateLinkedCoords()
        {
            // cerca il punto nel database e aggiorna il vincolo e le coordinate
            PointItem item = items.get(selectedRow);

            // A result of 0 means no database point has this name.
            long plvPtr = GeoSearchUtils.findPointByName(item.name, 0, 0);

            // controlla se la modifica cambia il vincolo
            if(!item.linked && plvPtr == 0)
            {
                // il punto dalla lista si può usare sempre, non c'è violazione di vincolo
                // il nuovo nome va comunque riportato nel dtm
                refreshAndMarkDirty();
                return;
            }else if(plvPtr != 0)
            {
                // il punto cambiato cade sopra un altro nel db, devo sostituire le coordinate
                item.northing = NativeLibGmw2dtgn.Egn_GetCoordY(plvPtr);
                item.easting = NativeLibGmw2dtgn.Egn_GetCoordX(plvPtr);
                item.quota = NativeLibGmw2dtgn.Egn_GetCoordZ(plvPtr);
            }
            // When a linked row is renamed to a name with no database match, its coordinates are
            // kept, but it becomes unlinked and so editable.
            item.linked = (plvPtr != 0);

            // aggiorna la lista grafica
            refreshAndMarkDirty();
        }
    }

    public boolean containsEgn(long egnId)
    {
        int size = adapter.getCount();
        for(int i=0;i<size;i++)
        {
            // getItemId returns the row's egnId, so this matches points by database identifier,
            // not by position.
            if(adapter.getItemId(i) == egnId) return true;
        }
        return false;
    }

    public void addSelectedPoints(long hTEgnPolyline) {
    // Inserisce nella lista dei punti pluviali del calcolo tutti i punti selezionati sul pluviale
        int iNrSel = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(hTEgnPolyline);
        for (int j=0; j<iNrSel; j++){	//ciclo selezionati del pluviale
            long egnId = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(hTEgnPolyline,j);
            // The count is read before addRow, so iPos is the index of the row about to be
            // appended.
            int iPos = adapter.getCount();

            if(egnId != 0) {
                // se il punto non si trova già nella lista viene aggiunto
                if(!containsEgn(egnId)) {
                    // A placeholder row is appended and then filled in place by updateRow, which
                    // marks it linked to the selected point.
                    adapter.addRow(false, 0, "", "", "", "", 1.7E200, 1.7E200, 1.7E200, false);
                    adapter.updateRow(iPos, egnId, true);
                }
            }
        }
        // This runs even when no row was added, so the list is always marked dirty after a
        // selection.
        adapter.refreshAndMarkDirty();
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        super.onCreateView(layoutinflater, viewgroup, bundle);

        // scelgo se utilizzare l'icona per acquisizione classica o da gps
        boolean gpsProfile = false;
        long lUserRc = NativeLibGmw8flce.GetUserProf();
        // Any one of these GPS profiles selects the GPS acquisition icon; otherwise the
        // topographic one is used.
        if(NativeLibGmw2scom.UserProfile_IsProfileGps(lUserRc)) gpsProfile = true;
        else if(NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(lUserRc)) gpsProfile = true;
        else if(NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(lUserRc)) gpsProfile = true;
        else if(NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(lUserRc)) gpsProfile = true;
        else if(NativeLibGmw2scom.UserProfile_IsProfileGpsGis(lUserRc)) gpsProfile = true;
        else if(NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(lUserRc)) gpsProfile = true;

        misIcon = getResources().getDrawable(gpsProfile ? R.drawable.lcb_selpickmisgps : R.drawable.lcb_selpickmistopo);
        treeIcon = getResources().getDrawable(R.drawable.lcb_selpicktree);

        View view = layoutinflater.inflate(R.layout.lcb_fragment_mercurio_newdtm_pagepnt, viewgroup, false);

        //trovare i riferimenti principali ai componenti
        // la lista in se
        dtmDialog = ((JDlgDTMNew) getActivity());
        listView = (ListView) view.findViewById(R.id.newdtm_pagepnt_listview);

        // button
        addButton = (Button) view.findViewById(R.id.newdtm_pagepnt_btnAdd);
        deleteButton = (Button) view.findViewById(R.id.newdtm_pagepnt_btnDel);
        okButton = (Button) view.findViewById(R.id.newdtm_pagepnt_btnOk);

        // Labels
        coord1Label = (TextView)view.findViewById(R.id.newdtm_pagepnt_lblCoord1);
        coord2Label = (TextView)view.findViewById(R.id.newdtm_pagepnt_lblCoord2);

        // Creo il collegamento fra gli metodi dei pulsanti e il pulsante
        addButton.setOnClickListener(addClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        okButton.setOnClickListener(okClickListener);


        coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("",enumCoordLabelMode.eClmFull.m_iValue));
        coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("",enumCoordLabelMode.eClmFull.m_iValue));


        // preparo l'adapter x connetere la "lista di oggetti" a un "set di oggetti grafici"
        if(bundle==null)
        {
            adapter = new PointListAdapter(getActivity());

            // Popola la lista di punti di calcolo basandosi sull'attuale selezione nel pluviale
            refresh();
        } else
        {
            adapter = new PointListAdapter(getActivity(), bundle);
        }

        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCommandSelected(String value, int id) {
        adapter.editRowField(value, id);
    }

    public void replaceRow(long plvPtr, int selIndex)
    {
        adapter.updateRow(selIndex, plvPtr, true);
        adapter.refreshAndMarkDirty();
    }

    @Override
    public void refresh() {
        if (dtmDialog!= null) {
            long plvPtr = dtmDialog.getEgnPolyline();
            long pwdPlvPtr = dtmDialog.getPolylinePiccGps();
            // The copy is made before the list is loaded, and the rows are read from plvPtr.
            NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(plvPtr, pwdPlvPtr);
            adapter.loadEgnList(plvPtr);
        }
    }

    @Override
    public boolean isReady() {
        // se non ci sono almeno 3 punti validi, non controllo nemmeno i dati
        if(!adapter.hasValidRows()) return true;

        // le tabelle sono compilate, aggiorna il dtm
        return adapter.commitToDtm();
    }
    public boolean canEdit() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        // An error toast is shown only when isReady refuses.
        if(isReady()) return true;

        // errore
        CustomToast.makeErrorToast(dtmDialog,R.string.ToastMsgPickNoData, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        adapter.saveState(bundle);
    }
}
