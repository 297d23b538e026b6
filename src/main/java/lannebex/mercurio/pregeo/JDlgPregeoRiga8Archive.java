package lannebex.mercurio.pregeo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.ViewBackgroundHelper;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

// ----------------------------------------------------------------------------
//
// Activity che mostra l'archivio dei punti codificati con i codici di riga
// 8. Un punto puo' essere cancellato se selezionato tramite il checkbox
// corrispondente.
//
// Se viene premuto il bottone "Aggiungi", deve automaticamente lanciare il
// relativo dialogo per acquisire un nuovo oggetto Ori. Quet'ultima può essere
// confermata oppure abortita. Nel primo caso la Ori entra sia nell'archivio
// che nella lista delle comparse. Nel secondo viene scartata.
//
// Un punto può essere modificato tramite il dialogo "JDlgPregeoRiga8Edit". Se
// la modifica viene eseguita correttamente allora il punto viene aggiornato
// nell'archivio. Se la modifica viene abortita l'operazione di modifica viene
// scartata.
//
// ----------------------------------------------------------------------------
public class JDlgPregeoRiga8Archive extends ActionBarActivity
{
    protected TableFixHeaders archiveList;
    protected String [] headers;
    protected int headerColor;

    protected Button addButton;
    protected Button deleteButton;
    protected  Button importButton;
    protected Button endButton;

    /**
     * Header check state. It is set by the select-all box and reset to false by clearChecked and
     * after an import. The check listener copies it into every item.
     */
    protected boolean selectAll;

    protected Drawable meascellDrawable;
    protected Drawable editableDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lpg_activity_mercurio_riga8_archive);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // inizializza i riferimenti ai bottoni con i corrispondenti attributi.
        addButton = (Button)findViewById(R.id.riga8archive_btnAdd);
        deleteButton = (Button)findViewById(R.id.riga8archive_btnDel);
        importButton = (Button)findViewById(R.id.riga8archive_btnImp);
        endButton = (Button)findViewById(R.id.riga8archive_btnEnd);
        addButton.setOnClickListener(addListener);
        deleteButton.setOnClickListener(deleteListener);
        importButton.setOnClickListener(importListener);
        endButton.setOnClickListener(endListener);

        meascellDrawable = getResources().getDrawable(R.drawable.ltm_meascell);
        editableDrawable = getResources().getDrawable(R.drawable.lgm_meascell_editable);

        headers = getResources().getStringArray(R.array.riga8archive_TableHeaders);
        headerColor = getResources().getColor(R.color.custbtn_blue25);
        archiveList = (TableFixHeaders)findViewById(R.id.riga8archive_list);

        loadRows();
    }

    /**
     * Builds a new adapter from the native list returned by GetLibCmp. It skips every Ori for
     * which Egn_IsCoded(pOri, 22) is true. Each call replaces the adapter, so all row checks are
     * dropped and the native list is the only source of rows.
     */
    protected void loadRows()
    {
        OriAdapter adapter = new OriAdapter(this);

        long libcmp = NativeLibGmw8flce.GetLibCmp();
        for (int i = 0; i < NativeLibGmw3dtlc.LibCmp_GetOriArSize(libcmp); i++)
        {
            long pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(libcmp, i);
            if (NativeLibGmw2dtgn.Egn_IsCoded(pOri, 22) == false)
            {
                adapter.addOri(pOri);
            }
        }

        // registra il nuovo adapter con l'archivio
        archiveList.setAdapter(adapter);
    }

    /**
     * Nothing of the table is saved here. On re-creation onCreate rebuilds the rows from the
     * native list, and the row checks and selectAll start again as false.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Request codes: 100 is a new point from the add button, 101 is an edit from a row, 102 is an
     * import.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100)
        {
            // comparsa - il punto è stato acquisito oppure la l'operazione è
            // stata cancellata?
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            int iCmpNum = NativeLibGmw3dtlc.LibCmp_GetOriArSize(pLibCmp);

            // Any result other than RESULT_OK deletes that last Ori, including the cancel and back
            // paths of the edit page, so a cancelled add leaves no blank point behind.
            if (resultCode == RESULT_OK)
            {
                // AGGIUNGI PUNTO - l'utente ha confermato. Il punto è stato
                // aggiunto dall'activity di editing. In questo caso il punto
                // è l'ultimo acquisito.
                long pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt(pLibCmp, iCmpNum - 1); iCmpNum--;

                // A point that comes back coded with 22 stays in the native list but is not shown.
                // This matches the filter in loadRows.
                if (NativeLibGmw2dtgn.Egn_IsCoded(pOri, 22) == false)
                {
                    OriAdapter adapter = (OriAdapter)archiveList.getAdapter();
                    adapter.addOri(pOri);
                    adapter.notifyDataChanged();
                }
            }
            // l'operazione è stata annullata: elimina il punto appena aggiunto
            else NativeLibGmw3dtlc.LibCmp_DelOriAt(pLibCmp, iCmpNum - 1);
        }

        // The edit changes the Ori in place through its pointer, so only a redraw is needed and
        // the row set stays the same. A point the edit codes with 22 stays listed until the next
        // rebuild.
        if ((requestCode == 101) && (resultCode == RESULT_OK))
        {
            // MODIFICA - aggiorna la tabella con i dati modificati
            OriAdapter adapter = (OriAdapter)archiveList.getAdapter();
            adapter.notifyDataChanged();
        }

        // An import may add any number of Ori to the native list, so the whole table is rebuilt
        // and the header check is cleared.
        if ((requestCode == 102) && (resultCode == RESULT_OK))
        {
            selectAll = false;
            loadRows();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back leaves with RESULT_CANCELED, but additions, edits and deletions are already written
        // to the native list and are not undone.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_CANCELED, null);
            finish();
            return(false);
        }

        return(super.onKeyDown(keyCode, event));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
            return(super.onOptionsItemSelected(item));

        setResult(RESULT_CANCELED, null);
        finish();
        return(true);
    }

    // ------------------------------------------------------------------------
    //
    // AZIONE BOTTONE AGGIUNGI
    //
    // ------------------------------------------------------------------------
    ThrottledClickListener addListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // prepara i campi dati dell'oggetto Ori di destinazione. Il
            // puntatore restituito identifica l'oggetto nell'archivio di
            // scambio tra C++ e Java.
            long pOri = NativeLibGmw3dtlc.LibCmp_AddOri(NativeLibGmw8flce.GetLibCmp(), true);

            // la modifica del punto appena inserito viene eseguita con lo
            // stesso dialogo. In questo caso è necessario inviare il
            // puntatore del punto da modificare.
            Intent i = new Intent(JDlgPregeoRiga8Archive.this, JDlgPregeoRiga8Edit.class);
            // This key must match the one read by JDlgPregeoRiga8Edit.
            i.putExtra("pPntOri", pOri);
            startActivityForResult(i, 100);
        }
    };

    // ------------------------------------------------------------------------
    //
    // AZIONE BOTTONE ELIMINA PUNTI DALL'ARCHIVIO
    //
    // ------------------------------------------------------------------------
    ThrottledClickListener deleteListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            boolean selected;
            int i;

            OriAdapter adapter = (OriAdapter)archiveList.getAdapter();
            // This only checks whether any row is checked. With none, the confirmation dialog is
            // not shown at all.
            for (selected = false, i = 0; i < adapter.getRowCount(); i++)
            {
                OriAdapter.OriItem pnt = adapter.items.get(i);
                if (pnt.selected)
                {
                    selected = true; break;
                }
            }

            // se non esistono elementi selezionati non fa niente
            if (!selected) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(JDlgPregeoRiga8Archive.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.ToastMsgRiga8Del);
            builder.setIcon(android.R.drawable.ic_dialog_alert);

            // The dialog closes only through Yes or No.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dlg, int id)
                {
                    // Rows are walked from the end, so removing row i does not shift the rows
                    // still to be visited.
                    OriAdapter adapter = (OriAdapter)archiveList.getAdapter();

                    // elimina i punti selezionati dall'adapter e nativamente
                    // dalla comparsa.
                    for (int i = adapter.getRowCount() - 1; i >= 0; i--)
                    {
                        OriAdapter.OriItem pnt = adapter.items.get(i);
                        if (pnt.selected == true)
                        {
                            // elimina il punto dalla comparsa
                            long pOri = pnt.getOri(), ptSurs = NativeLibGmw8flce.GetLibCmp();
                            // The native list is searched by pointer, because row indexes differ
                            // from native indexes once points coded with 22 are filtered out.
                            for (int j = 0; j < NativeLibGmw3dtlc.LibCmp_GetOriArSize(ptSurs); j++)
                                if (NativeLibGmw3dtlc.LibCmp_GetOriAt(ptSurs, j) == pOri)
                                    NativeLibGmw3dtlc.LibCmp_DelOriAt(ptSurs, j);
                            // elimina il punto dall'adapter
                            adapter.items.remove(i);
                        }
                    }

                    // Resets the header check. Setting the same adapter again redraws the table
                    // with the remaining rows.
                    adapter.clearChecked();
                    archiveList.setAdapter(adapter);
                    dlg.dismiss();
                }
            });
            builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dlg, int id)
                {
                    dlg.dismiss();
                }
            });

            builder.show();
        }
    };

    // ------------------------------------------------------------------------
    //
    // AZIONE BOTTONE IMPORTA PUNTI DA ARCHIVIO ALTRI PROGETTI
    //
    // ------------------------------------------------------------------------
    ThrottledClickListener importListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            Intent i = new Intent(JDlgPregeoRiga8Archive.this, JDlgPregeoRiga8Import.class);
            startActivityForResult(i, 102);
        }
    };

    // ------------------------------------------------------------------------
    //
    // AZIONE BOTTONE TERMINA
    //
    // ------------------------------------------------------------------------
    ThrottledClickListener endListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            setResult(RESULT_OK);
            finish();
        }
    };

    // ------------------------------------------------------------------------
    //
    // ADATTATORE PER LA TABELLA DEI PUNTI
    //
    // ------------------------------------------------------------------------
    public class OriAdapter extends BaseDataSource
    {
        /**
         * Widths in dp, indexed by column + 1. The first entry is the check column (-1), the
         * second the edit column (0), then name, Y, X and Z. At density 2.0 a 100 dp column is 200
         * pixels.
         */
        private final int [] columnWidths = new int[]{ 40, 40, 100, 100, 100, 100 };
        private final float density;
        /**
         * One item per shown row, in the order added. The index in this list is the row number the
         * views use and the check boxes store as their tag.
         */
        private ArrayList<OriItem> items = new ArrayList<OriItem>();

        private class OriItem
        {
            private boolean selected;
            private long oriPointer;

            private OriItem(boolean selected, long ori)
            {
                this.selected = selected;
                this.oriPointer = ori;
            }

            public long getOri()
            {
                return(oriPointer);
            }
        }

        public OriAdapter(Context context)
        {
            density = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Only clears selectAll. The selected flag of each item is left as it is.
         */
        public void clearChecked()
        {
            selectAll = false;
        }

        public void addOri(long pOri)
        {
            OriItem item = new OriItem(false, pOri);
            items.add(item);
        }

        @Override
        public int getColumnCount()
        {
            return(5);
        }

        @Override
        public int getViewTypeCount()
        {
            return(7);
        }

        @Override
        public int getRowCount()
        {
            return(items.size());
        }

        /**
         * Row height in pixels: 35 dp for the header row (-1) and 45 dp for the others. At density
         * 1.5 that gives 53 and 68 pixels after rounding.
         */
        @Override
        public int getRowHeight(int row)
        {
            // header
            if (row == -1)
                return(Math.round(3.5f * 10.0f * density));
            // ridimensiona gli altri elementi riga
            return(Math.round(4.5f * 10.0f * density));
        }

        /**
         * column starts at -1 for the check column, hence the + 1.
         */
        @Override
        public int getColumnWidth(int column)
        {
            // larghezza della colonna scalata per la densità dello schermo
            return(Math.round((float)columnWidths[column + 1] * density));
        }

        /**
         * Maps a cell to one of the ids 0 to 6 that getChildView switches on. The column test
         * comes first, so the header cell of the check column is still a check box, the select-all
         * box. Columns 1 to 4 give ids 3 to 6.
         */
        @Override
        public int getItemViewType(int row, int column)
        {
            // column = -1 => checkbox
            if (column == -1)
                return(0);
            // row = -1 => header, excepto checkbox!
            if (row == -1)
                return(1);
            // column = 0 => edit, se la colonna è zero è una modifica
            if (column == 0)
                return(2);
            // le colonne per i punti cominciano dall'indice 3
            return(column + 2);
        }

        @Override
        public View getChildView(int row, int column, View convertView, ViewGroup parent)
        {
            View view;

            // Any id outside 0 to 6 throws, so a new column needs both an id in getItemViewType and a
            // case here.
            int type = getItemViewType(row, column);
            switch (type)
            {
                case 0:
                    view = checkView(row, column, convertView, parent); break;
                case 1:
                    view = headerView(row, column, convertView, parent); break;
                case 2:
                    view = editView(row, column, convertView, parent); break;
                case 3:
                case 4:
                case 5:
                case 6:
                    view = cellView(row, column, convertView, parent, 0); break;
                default:
                    // ----------------------------------------------------------------
                    // This should never happen
                    // ----------------------------------------------------------------
                    throw new RuntimeException("wtf?");
            }

            return(view);
        }

        /**
         * Used for row -1 with columns 0 to 4, so headers needs at least five entries.
         */
        private View headerView(int row, int column, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                view = new TextView(parent.getContext());
                view.setBackgroundColor(headerColor);

                TextView dummyheader = (TextView)view;
                dummyheader.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                // imposta il font in grassetto
                dummyheader.setTypeface(null, Typeface.BOLD);
                dummyheader.setTextIsSelectable(false);
                dummyheader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                dummyheader.setTextColor(getResources().getColor(android.R.color.white));
            }

            TextView dummyheader = (TextView)view;
            // The text is set on every bind because convertView may come from another column.
            dummyheader.setText(headers[column]);

            return(view);
        }

        private View editView(int row, int column, View convertView, ViewGroup parent)
        {
            // crea una nuova vista
            View view = convertView;
            if (view == null)
            {
                view = new ImageView(parent.getContext());
                ViewBackgroundHelper.setBackground(view, meascellDrawable);

                // configura la visualizzazione del bottone di modifica
                ImageView imageView = (ImageView)view;
                imageView.setScaleType(ScaleType.CENTER);
                imageView.setImageResource(R.drawable.mer_gridmodify_enable);
                // The listener is attached once, at creation. The row is found through the tag set
                // below on every bind.
                imageView.setOnClickListener(editListener);
            }

            // Rows out of range leave the view as it is, tag included.
            if ((row < 0) || (row >= this.items.size()))
                return(view);

            // riferimento ad un elemento dell'archivio
            OriItem item = this.items.get(row);
            // editListener reads this tag back as a Long pointer, so a recycled view must get its
            // own row's pointer here.
            long pOri = item.getOri();

            // il tag della vista è il puntatore al punto da modificare
            view.setTag(Long.valueOf(pOri));
            return(view);
        }

        private View cellView(int row, int column, View convertView, ViewGroup parent, int type)
        {
            // crea una nuova vista oppure riutilizza quella esistente
            View view = convertView;
            if (view == null)
            {
                view = new TextView(parent.getContext());
                TextView dummyview = (TextView)view;
                dummyview.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                dummyview.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ViewBackgroundHelper.setBackground(view, editableDrawable);
            }

            if ((row < 0) || (row >= this.items.size()))
                return(view);

            // riferimento ad un elemento dell'archivio
            OriItem item = this.items.get(row);
            long pOri = item.getOri();

            TextView dummyview = (TextView)view;
            if (dummyview != null)
            {
                // Column 1 is the name, 2 the Y coordinate, 3 X and 4 Z, so Y is shown before X.
                // Any other column leaves the cell empty.
                String sText = ""; // default text
                switch (column)
                {
                    case 1:
                        sText = NativeLibGmw2dtgn.Egn_GetNome(pOri); break;
                    case 2:
                        sText = NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordY(pOri), 0, 3); break;
                    case 3:
                        sText = NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordX(pOri), 0, 3); break;
                    case 4:
                        sText = NativeLibMercurio.formatDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(pOri), 0, 3); break;
                }

                // ogni vista deve avere il proprio tag
                dummyview.setText(sText);
                dummyview.setTag(Long.valueOf(pOri));
            }

            return(view);
        }

        /**
         * Handles the whole check column. Row -1 is the select-all box with a null tag, and data
         * rows carry their index as an Integer tag. checkListener tells the two apart by that tag.
         */
        private View checkView(int row, int column, View convertView, ViewGroup parent)
        {
            // crea una nuova vista oppure riutilizza quella esistente
            View view = convertView;
            if (view == null)
            {
                view = new CheckBox(parent.getContext());
                view.setBackgroundColor(headerColor);
                // imposta il drawable per il checkbox
                CheckBox check = (CheckBox)view;
                check.setButtonDrawable(R.drawable.menu_checkbox_selector);
                check.setOnCheckedChangeListener(checkListener);

                TextView dummyview = (TextView)view;
                dummyview.setTextIsSelectable(false);
                dummyview.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_VERTICAL);
                // imposta il bianco come colore per il testo
                dummyview.setTextColor(getResources().getColor(android.R.color.white));
            }

            CheckBox check = (CheckBox)view;
            if (row == -1)
            {
                // setta lo style dell'oggetto
                check.setText("");
                // A null tag marks this box as the select-all box for checkListener.
                check.setTag(null);
                // setta il valore dell'oggetto
                check.setChecked(selectAll);
            }
            else
            {
                TextView dummyview = (TextView)view;
                dummyview.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);

                // setChecked below fires checkListener, which ignores the call because the box is
                // not pressed. Without that test, binding a recycled box would overwrite another
                // item's flag.
                OriItem item = this.items.get(row);
                // setta lo style dell'oggetto
                check.setText(String.valueOf(row + 1));
                // setta il valore dell'oggetto
                check.setChecked(item.selected);
                // ogni vista deve avere il proprio tag, in questo caso è l'indice
                check.setTag(Integer.valueOf(row));
            }

            return(view);
        }

        // --------------------------------------------------------------------
        //
        // EVENTO MODIFICA PUNTO
        //
        // --------------------------------------------------------------------
        ThrottledClickListener editListener = new ThrottledClickListener()
        {
            @Override
            public void onThrottledClick(View v)
            {
                long pOri = ((Long)v.getTag()).longValue();

                // la modifica del punto selezionato viene eseguita
                // tramite lo stesso dialogo di acquisizione.
                Intent i = new Intent(JDlgPregeoRiga8Archive.this, JDlgPregeoRiga8Edit.class);
                i.putExtra("pPntOri", pOri);
                // On OK, request code 101 only redraws the table, since the Ori is edited in
                // place.
                startActivityForResult(i, 101);
            }
        };

        // --------------------------------------------------------------------
        //
        // EVENTO CHECK PUNTO
        //
        // --------------------------------------------------------------------
        OnCheckedChangeListener checkListener = new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton check, boolean isChecked)
            {
                // Only user clicks count. setChecked calls made while binding views are ignored
                // here.
                if (check.isPressed() == false)
                    return;

                Object tag = check.getTag();
                if (tag != null)
                {
                    // imposta il tag sull'oggetto
                    OriAdapter adapter = (OriAdapter)archiveList.getAdapter();
                    Integer index = (Integer)check.getTag();
                    OriItem item = adapter.items.get(index.intValue());
                    item.selected = isChecked;
                }
                else
                {
                    // The select-all box copies its state to every item and redraws, so the row
                    // boxes follow it.
                    selectAll = isChecked;

                    // se è stato selezionato "seleziona tutto" allora
                    // aggiorna anche gli altri elementi
                    OriAdapter adapter = (OriAdapter)archiveList.getAdapter();
                    for (int i = 0; i < adapter.getRowCount(); i++)
                        adapter.items.get(i).selected = isChecked;
                    adapter.notifyDataChanged();
                }
            }
        };
    }
}
