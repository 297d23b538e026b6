/*
 * Runs a station-orientation screen that computes the orientation from sighted stations, using a
 * native visible-points object whose handle is kept in visualDataPtr. onCreate creates or restores
 * that handle. It then builds one placeholder table row per point with reloadPoints, and
 * applyOrientation runs the native calculation and fills the rows, coordinates, azimuth and
 * buttons. Measuring goes through the station picker (request 202) and then the acquisition screen
 * (request 201); a successful acquisition adds the last point and recomputes. Row checkboxes flag
 * the measured point and recompute, and back or home deletes the native object.
 */
package lannebex.mercurio.toporientation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.topmeasure.JDlgTopoAcquisMain;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Dialog orientazione stazione da puntanento stazioni 
 */
public class JDlgStaOrientationSelStaz extends JDlgStaOrientation {
  /**
   * Kept only across recreation under the bundle key "pStaSel"; starts at 0 on a fresh launch.
   */
  long selectedStaPtr = 0;
  /**
   * Handle of the native visible-points object that every table, calculation and selection call in
   * this class reads; 0 means nothing was created.
   */
  long visualDataPtr = 0;

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The integer read from section "CALC-DSOR", key "AzFromSta" (10 is the fallback argument) is
    // passed as the mode to every orientation calculation in applyOrientation.
    azFromPntMode = NativeLibGdk1io.GetIntValueFromIni("CALC-DSOR", "AzFromSta", 10);

    nameEdit.setEnabled(false);

    // Setup adapter for point table
    labels = getResources().getStringArray(lannebex.mercurio.main.R.array.orientstazselstaz_tableHeaders);
    // resultCoord1East becomes the adapter's reversedHeaders, which swaps only the two
    // coordinate-difference header labels.
    StazOrientationAdapter adapter = new StazOrientationAdapter(this, resultCoord1East);
    pointTable.setAdapter(adapter);

    // A fresh launch allocates the native object for the station; on recreation the saved handles
    // are reused, so no second object is allocated.
    if (savedInstanceState == null) {
      selectedStaPtr = 0;
      visualDataPtr = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_New(stationHandle);
    } else {
      selectedStaPtr = savedInstanceState.getLong("pStaSel");
      visualDataPtr = savedInstanceState.getLong("pGetDatiPo");
    }
    // Rows must exist before applyOrientation, because its updateRow calls rows.get(n) for every
    // point and would throw on a missing row.
    reloadPoints();
    applyOrientation();

    // With zero visible points the measure button stays disabled, so the picker cannot be opened
    // on an empty list.
    measureButton.setEnabled(adapter.getRowCount() > 0); // Se vi sono stazioni visibili abilito il pulsante
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Both handles are stored as raw longs so the restore branch in onCreate can pick up the same
    // native objects.
    outState.putLong("pStaSel", selectedStaPtr);
    outState.putLong("pGetDatiPo", visualDataPtr);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onMeasureClick() {
    // Avvia la selezione stazione da puntare
    Intent intent = new Intent(this, JDlgSelStaz.class);
    // The picker receives the same native handle and reports its choice back through request code
    // 202.
    intent.putExtra("pGetDatiPo", visualDataPtr);
    startActivityForResult(intent, 202);  
  }

  @Override
  public void cancelAcquisition() {
    // Hands the visible-points state back to the native object to restore it; the table is not
    // touched here.
    NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_RipristinaPoVis(visualDataPtr);
  }

  /**
   * Rebuilds one blank row per visible point so the row count matches the native count; the cells
   * are filled and the view notified only later, by updateRow in applyOrientation.
   */
  public void reloadPoints() {
    StazOrientationAdapter adapter = ((StazOrientationAdapter) pointTable.getAdapter());
    adapter.clearRows();
    
    // Visualizzo i punti consentiti per l'orientamento a stazioni
    int npPt = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetNuPunPoVis(visualDataPtr);
    for (int n = 0; n < npPt; n++) {
      adapter.addRow(
          "", // Nome punto
          false, // Punto usato nel calcolo
          "", // Distanza plan.
          "", // Distanza quota
          "", // Differenza coord. X
          "", // Differenza coord. Y
          "", // Orientazioni singole
          "", // Angolo rotazione
          ""); // Error check
    }    
  }
  
  @Override
  public boolean applyOrientation() {
    boolean retval = false;
    // With no libCmp nothing is calculated, the table keeps its placeholders, and false is
    // returned.
    if(libCmp != 0) {
      // The sentinel wraps the calculation on the comparison library's source event and is deleted
      // at the end of this block.
      long Item = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(libCmp)); 
      // The native result code is kept in errorCode, but the return value below does not depend on
      // it.
      errorCode = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_CalcolaOrientamento(visualDataPtr, azFromPntMode);
      coord1Value = NativeLibGmw3dtlc.Sta_GetCoordX(stationHandle);
      coord2Value = NativeLibGmw3dtlc.Sta_GetCoordY(stationHandle);
      quotaValue = NativeLibGmw3dtlc.Sta_GetCoordZ(stationHandle);
      azimuthValue = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetCorAzimFin(visualDataPtr);
        
      coord1View.setCoordValues(coord1Value, coord2Value, coord1View, coord2View, null);
      // The station elevation is shown only when the elevation-calculation option is 1; otherwise
      // the view gets 1.7e200 instead.
      if(NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1) quoteView.setValue(quotaValue);
      else quoteView.setValue(1.7e200);
      rotAngleView.setValue(azimuthValue);
            
      scale = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetScala(visualDataPtr);
      azimuthCorrection = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetAngRot(visualDataPtr);
      sqmEast = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetCoXSqm(visualDataPtr);
      sqmNorth = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetCoYSqm(visualDataPtr);
      sqmQuota = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetCoZSqm(visualDataPtr);
      sqmAngle = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetCoDSqm(visualDataPtr);
      StazOrientationAdapter adapter = ((StazOrientationAdapter) pointTable.getAdapter());
            
      // Visualizzo i punti consentiti per l'orientamento a stazioni
      int npPt = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetNuPunPoVis(visualDataPtr);
      // Row n here is the same index n that reloadPoints created, so both loops must use the same
      // point count.
      for (int n = 0; n < npPt; n++) {
        long Item2 = NativeLibGmw4uclc.PunPoVis_GetStaSel(visualDataPtr, n);
        long punMis = NativeLibGmw4uclc.PunPoVis_GetPunMis(visualDataPtr, n);
        // A row is marked as used only when it has a measured point carrying code 2; a row without
        // a measured point is always unchecked.
        boolean isPuntato = (punMis != 0) ? NativeLibGmw2dtgn.Egn_IsCoded(punMis, 2) : false;
          // The name goes to cells[0] and the seven values to cells[1..7]. Both coordinate columns
          // receive the same X and Y differences and differ only in the unit enum (Coord1 or
          // Coord2).
          adapter.updateRow(
          n, 
          NativeLibGmw2dtgn.Egn_GetNome(Item2),
          isPuntato, 
          formatDistance(NativeLibGmw4uclc.PunPoVis_GetCoOScartPnt(visualDataPtr, n), NativeLibGdk0lang.enumDistType.eDtCoord),  // Distanza plan.
          formatDistance(NativeLibGmw4uclc.PunPoVis_GetCoZScartPnt(visualDataPtr, n), NativeLibGdk0lang.enumDistType.eDtQuote),  // Distanza quota
          formatCoords(NativeLibGmw4uclc.PunPoVis_GetCoXScartPnt(visualDataPtr, n),
                       NativeLibGmw4uclc.PunPoVis_GetCoYScartPnt(visualDataPtr, n), NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord1),  // Differenza coord. X
          formatCoords(NativeLibGmw4uclc.PunPoVis_GetCoXScartPnt(visualDataPtr, n),
                       NativeLibGmw4uclc.PunPoVis_GetCoYScartPnt(visualDataPtr, n), NativeLibGdk0lang.enumMeasUnitValue.eMuvCoord2),  // Differenza coord. Y
          formatPosAngle(NativeLibGmw4uclc.PunPoVis_GetAnOrCoAzSta(visualDataPtr, n)),  // Orientazioni singole
          formatRotAngle(NativeLibGmw4uclc.PunPoVis_GetAnOScartPnt(visualDataPtr, n)),  // Angolo rotazione
          formatRotAngle(NativeLibGmw4uclc.PunPoVis_GetAnVScartPnt(visualDataPtr, n))); // Error check
      }            
      
      // The azimuth-circle button is enabled only when LibCmp_GetPunArSize returns 0 for the
      // station and the instrument reports that a horizontal angle can be set.
      boolean isMultiPunMos = NativeLibGmw3dtlc.LibCmp_GetPunArSize(libCmp, stationHandle) == 0; 
      azimuthCircleButton.setEnabled(isMultiPunMos && NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(strumentiTop));

      // Comando attivazione pulsante conferma dati
      boolean eNessunValore =
        (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1 && NativeLibMercurio.isAboveLimit(quotaValue)) ||
        NativeLibMercurio.isAboveLimit(coord1Value) ||
        NativeLibMercurio.isAboveLimit(coord2Value) ||
        NativeLibMercurio.isAboveLimit(azimuthValue);        
      if(eNessunValore) confirmButton.setEnabled(false);
      else confirmButton.setEnabled(true);
      
      NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(Item);
      // True means only that libCmp was set and the calculation ran, whatever errorCode it
      // produced.
      retval = true;
    }
    return retval;
  }

  @Override
  public void saveStation() {
    // Rinomino il punto di orientamento stazioni se č necessario
    NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_CambiaNomePtNoPO(visualDataPtr);
    super.saveStation();
  }

  @Override
  public void startTopogAcquisition() {
    // Scans the points in order and uses only the first measured point with code 2; with none, or
    // with no native object, no angle is sent and angleSet is left as it was.
    if(visualDataPtr != 0) {
      // Punto il primo punto puntato
      int npPt = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetNuPunPoVis(visualDataPtr);
      for (int n = 0; n < npPt; n++) {      
        long punMis = NativeLibGmw4uclc.PunPoVis_GetPunMis(visualDataPtr, n);
        if(punMis != 0 && NativeLibGmw2dtgn.Egn_IsCoded(punMis, 2)) {
          // For example, a measured angle of 50 and Dato2 120 give -70, which is why the angle goes through
          // the 0-400 limiting call.
          double angpunta = m_oEpochData.altitude - NativeLibGmw3dtlc.Pun_GetDato2(punMis); 
          // The instrument receives the angle limited to 0–400 so that negative differences become
          // valid circle readings.
          NativeLibGmw6cmsa.CEStrumentiTop_SendSetHAngle(strumentiTop, NativeLibGdk0lang.LimiteAng0_400(angpunta));
          // angleOffset combines the point's Dato2 with the station's AnCoAz for later use by the
          // base class once angleSet is true.
          angleOffset = NativeLibGmw3dtlc.Pun_GetDato2(punMis)+ NativeLibGmw3dtlc.Sta_GetAnCoAz(stationHandle);
          angleSet = true;
          return;
        }
      }          
    }    
  }
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // The chosen station handle defaults to 0 when the picker returns no "pStazSel" extra.
      case(202): // Risultato pressione pulsante selezione stazione
        if (resultCode == RESULT_OK) {
          // Punta la stazione
          long pStazSel = data.getLongExtra("pStazSel", 0);

          Intent intent = new Intent(this, JDlgTopoAcquisMain.class);
          intent.putExtra("argStation", stationHandle);
          // Acquisition of a station is requested in measure mode 1 with redirection off; its
          // result returns as request 201.
          intent.putExtra("argMeasMode", 1);
          intent.putExtra("argEgn", pStazSel);
          intent.putExtra("argAcquisPt", acquisPtHandle);
          intent.putExtra("argIsSta", true);
          intent.putExtra("argRedirect", false);
          startActivityForResult(intent, 201);
        }
      break;
      case(201): // Risultato da acquisizione singolo punto
        // Adding the last point can grow the native count, so reloadPoints must run before
        // applyOrientation, or updateRow would index a missing row.
        if (resultCode == RESULT_OK) {
          // Aggiungi punto
          NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_AggiungiUltimoPtPo(visualDataPtr);
          // Aggiorno la visualizzazione punti
          reloadPoints();
          // Ricalcolo l'orientamento
          applyOrientation();
        }        
      break;      
      default:
        // Request codes other than 201 and 202 are handled by the base dialog.
        super.onActivityResult(requestCode, resultCode, data);
    }    
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The base handling runs first; for the back key the native object is then deleted, whatever
    // the base returned.
    boolean retval = super.onKeyDown(keyCode, event);
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_Delete(visualDataPtr);
    }
    return retval;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Pressing the action-bar home item deletes the native object, as the back key does.
    boolean retval = super.onOptionsItemSelected(item);
    if (item.getItemId() == android.R.id.home) {
      NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_Delete(visualDataPtr);
    }
    return retval;
  }
  
  /**
   * Table model with one row per visible point. Each row holds a name, a checked flag and seven
   * formatted values, and view types route each cell to a header, name, checkbox or value view.
   */
  public class StazOrientationAdapter extends BaseDataSource {
    private class StazOrientationRow {
      private final String[] cells;
      private boolean checked;

      private StazOrientationRow(
            String cell0, boolean checked, String cell1,
            String cell2, String cell3,
            String cell4, String cell5, String cell6, String cell7
            ) {
        // Index 0 is the point name and 1..7 are the value columns; the checked flag is kept apart
        // from the strings.
        cells = new String[] {
            cell0,
            cell1,
            cell2,
            cell3,
            cell4,
            cell5,
            cell6,
            cell7
        };
        this.checked = checked;
      }
    }
    /**
     * Nine widths in dp, indexed by column position + 1: 150 for the name column, 40 for the
     * checkbox and 120 for each value column.
     */
    private final int[] columnWidths = new int[] {
          150,
          40,
          120,
          120,
          120,
          120,
          120,
          120,
          120
    };
    private boolean reversedHeaders = false;
    /**
     * Rows are indexed by point position; reloadPoints clears them and rebuilds them.
     */
    private ArrayList<StazOrientationRow> rows = new ArrayList<StazOrientationRow>();
    /*
     * The width correction factor (screen density).
     */
    private final float density;

    public StazOrientationAdapter(Context context, boolean reversedHeaders) {
      Resources res = context.getResources();
      density = res.getDisplayMetrics().density;
      this.reversedHeaders = reversedHeaders;
    }

    public void addRow(
      String cell0, boolean checked, String cell1,
      String cell2, String cell3, String cell4, String cell5, String cell6, String cell7
      ) {
      rows.add(new StazOrientationRow(
        cell0, checked, cell1, cell2, cell3, cell4, cell5, cell6, cell7
      ));
    }

    public void clearRows() {
      rows.clear();
    }

    /**
     * A negative n is ignored, and an n beyond the rows throws from ArrayList.get; a valid update
     * notifies the table to redraw.
     */
    public void updateRow(
            int n,
            String cell0, boolean checked, String cell1,
            String cell2, String cell3, String cell4, String cell5, String cell6, String cell7
    ) {
      if(n >= 0) {
        StazOrientationRow row = rows.get(n);
        row.cells[0] = cell0;
        row.checked = checked;
        row.cells[1] = cell1;
        row.cells[2] = cell2;
        row.cells[3] = cell3;
        row.cells[4] = cell4;
        row.cells[5] = cell5;
        row.cells[6] = cell6;
        row.cells[7] = cell7;
        
        notifyDataChanged();
      }
    }

    public boolean isRowChecked(int n) {
      StazOrientationRow row = rows.get(n);
      return row.checked;
    }

    /**
     * Changes only the model flag; no redraw is requested here.
     */
    public void setRowChecked(int n, boolean checked) {
      StazOrientationRow row = rows.get(n);
      row.checked = checked;
    }

    @Override
    public int getRowCount() {
      return rows.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
      View retval = null;
      // getItemViewType returns childPosition + 1, so the name column arrives as childPosition -1 (id
      // 0) and the checkbox as 0 (id 1). Values arrive as 1..7 and read cells[childPosition].
      switch (getItemViewType(groupPosition, childPosition)) {
      // Type -1 comes from getItemViewType for the header row (groupPosition -1).
      case (-1):
        retval = createHeaderView(groupPosition, childPosition, convertView, parent);
        break;
      case (0):
        retval = createFirstColumnView(groupPosition, childPosition, convertView, parent);
        break;
      case (1):
        retval = createCheckBoxView(groupPosition, childPosition, convertView, parent);
        break;
      case (2):
      case (3):
      case (4):
      case (5):
      case (6):
      case (7):
      case (8):
        retval = createValueView(groupPosition, childPosition, convertView, parent);
        break;  
      // Any view type outside -1..8 means a column position the table does not define.
      default:
        throw new RuntimeException("wtf?");
      }
      return retval;
    }

    /**
     * Everything, the label included, is set only when a new view is built; a recycled header view
     * is returned as it is.
     */
    private View createHeaderView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = new TextView(parent.getContext());
        TextView tv = (TextView) convertView;

        // Header background color
        tv.setBackgroundColor(highlightColor);

        // Text appearance
        tv.setTextAppearance(JDlgStaOrientationSelStaz.this, android.R.style.TextAppearance_Large);
        // Right align values, left align first column
        if (childPosition > 0) tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        else tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Set typeface to bold

        tv.setTypeface(null, Typeface.BOLD);
        // Label index is the column position + 1, so labels needs entries 0..8; for example,
        // position 3 gives index 4, or 5 when the headers are reversed.
        int n = childPosition + 1;
        // When resultCoord1East is set, header labels 4 and 5 (the X and Y differences) trade
        // places. Only the headers swap, not the cell data.
        if ((n == 4) && reversedHeaders) n++;
        else if ((n == 5) && reversedHeaders) n--;
        tv.setText(labels[n]);
        tv.setTextIsSelectable(false);
        tv.setTextColor(getResources().getColor(android.R.color.white));
      }
      return convertView;
    }

    private View createFirstColumnView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = new TextView(parent.getContext());
        TextView tv = (TextView) convertView;

        tv.setTextAppearance(JDlgStaOrientationSelStaz.this, android.R.style.TextAppearance_Large);
        // Left align, center vertically
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // White background
        tv.setBackgroundColor(Color.WHITE);

      }
      // Unlike the header, the name is rebound on every call, so recycled views show the current
      // row.
      StazOrientationRow row = rows.get(groupPosition);
      ((TextView) convertView).setText(row.cells[0]);

      return convertView;
    }

    private View createCheckBoxView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
      // The model state is read before binding, so setChecked below cannot trigger a change that
      // differs from the model.
      boolean eChecked = isRowChecked(groupPosition);
      if (convertView == null) {
        convertView = new CheckBox(parent.getContext());

        // White background
        convertView.setBackgroundColor(Color.WHITE);
        ((CheckBox) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
        ((CheckBox) convertView).setGravity(Gravity.CENTER_VERTICAL);
        ((CheckBox) convertView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int selVert = ((Long) buttonView.getTag()).intValue();
            // Binding calls setChecked with the model's own value, so this guard stops the
            // listener from acting when only a bind happened.
            if (isRowChecked(selVert) == isChecked) return;

            // Valore modificato: aggiorno.
            setRowChecked(selVert, isChecked);
            // Posso portare il codice egn del punto misurato prima usato nel calcolo con il suo stato.
            int npPt = NativeLibGmw4uclc.CelGetDatiVisualizzatiPo_GetNuPunPoVis(visualDataPtr);
            // The row index is checked against the native point count before the native object is
            // queried.
            if((selVert >= 0) && (selVert < npPt)) {
              long punMis = NativeLibGmw4uclc.PunPoVis_GetPunMis(visualDataPtr, selVert);
              // A row without a measured point cannot be used: an error toast is shown and the
              // model flag is set back to false.
              if(punMis == 0) {
                CustomToast.makeErrorTextToast(
                  JDlgStaOrientationSelStaz.this, 
                  getResources().getString(lannebex.mercurio.main.R.string.ToastMsgNoPunMis),
                  Toast.LENGTH_LONG).show();
                isChecked = false;
                setRowChecked(selVert, isChecked);
              }
              else {
                // Codes 2 and 25 are set together; code 2 is what applyOrientation and
                // startTopogAcquisition read as used.
                NativeLibGmw2dtgn.Egn_SetCode(punMis, 2, isChecked);
                NativeLibGmw2dtgn.Egn_SetCode(punMis, 25, isChecked);
              }
              // Recomputing rewrites every row through updateRow, which also redraws this checkbox
              // from the native state.
              applyOrientation(); // Ricalcolo l'orientamento
            }
          }
        });
      }
      CheckBox retval = ((CheckBox) convertView);
      // The tag is reset on every bind so a recycled checkbox's listener acts on the row it now
      // shows.
      retval.setTag(Long.valueOf(groupPosition));
      ((CheckBox) convertView).setChecked(eChecked);
      return convertView;
    }

    private View createValueView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
      View retval = convertView;
      if (convertView == null) {
        convertView = new TextView(parent.getContext());
        TextView tv = (TextView) convertView;
        // White background
        tv.setBackgroundColor(Color.WHITE);
        // Text appearance
        tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
        // Center vertically
        tv.setGravity(Gravity.CENTER_VERTICAL);

      }
      retval = convertView;
      // Value columns are at positions 1..7, so they are always right-aligned.
      if (childPosition > 0) ((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
      StazOrientationRow row = rows.get(groupPosition);
      TextView convertViewText = ((TextView) convertView);
      // Positions 1..7 read cells[1..7] directly, matching the order used in updateRow.
      if (convertViewText != null) convertViewText.setText(row.cells[childPosition]);
      return retval;
    }

    @Override
    public int getColumnWidth(int groupPosition) {
      // The dp width is scaled by screen density; for example, a value column of 120 dp at density
      // 2.0 gives 240 px.
      return Math.round(columnWidths[groupPosition + 1] * density);
    }

    @Override
    public int getRowHeight(int groupPosition) {
      // Every row is 40 dp tall, scaled the same way as the widths.
      return Math.round(40 * density);
    }

    @Override
    public int getItemViewType(int groupPosition, int childPosition) {
      if (groupPosition == -1) return -1;
      // Body cells get position + 1, so positions 0..7 map to types 1..8 in getChildView.
      return childPosition + 1;
    }

    @Override
    public int getColumnCount() {
      return 8;
    }

    @Override
    public int getViewTypeCount() {
      // Nine types cover ids 0 through 8 used by body cells; the header id -1 lies outside that
      // range.
      return 9;
    }

  }
}
