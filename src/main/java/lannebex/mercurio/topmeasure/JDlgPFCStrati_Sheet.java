/*
 * A tabbed sheet activity that runs layered measurement on top of JDlgPFCStrati_SheetBase, using
 * inherited state such as tabHost, taskHandle, the measuring/canContinue flags and the buttons.
 * setupTabs registers four tabs, plus a fifth when colimazEnabled is set. selectTab adds all five
 * page fragments in one transaction, tagged with the tab titles, and hides every one except the
 * requested page. onTabChanged then swaps visibility with hide/show instead of replacing
 * fragments. The buttons drive the native task through start, pause and resume, a confirmed exit
 * that stops execution, and a memorize step that stores the measured points and finishes. The
 * lookup helpers find the pages again by their title tags.
 */
package lannebex.mercurio.topmeasure;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;

import java.util.ArrayList;

/**
 * Scheda di esecuzione strati
 */
public class JDlgPFCStrati_Sheet extends JDlgPFCStrati_SheetBase
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Esecuzione
    startButton.setOnClickListener(startPauseListener);
    cancelButton.setOnClickListener(exitListener);
    endButton.setOnClickListener(memorizeListener);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    // The current tab tag is stored under "sTabSelected" before the superclass saves its state.
    outState.putString("sTabSelected", tabHost.getCurrentTabTag());
    super.onSaveInstanceState(outState);
  }


  /**
   * Serie fissa di schede
   */
  @Override
  protected void setupTabs(Bundle args)
  {
    super.setupTabs(args);

    // Strati
    String sTitelZeig = getResources().getString(R.string.acqtopopfcstratipg1_tit);
    String sTitelImg = getResources().getString(R.string.acqtopopfcstratipg2_tit);
    String sTitelAng = getResources().getString(R.string.acqtopopfcstratipg3_tit);
    String sTitelXyz = getResources().getString(R.string.acqtopopfcstratipg4_tit);

    // Tab tags and fragment tags are both the localized titles, so onTabChanged and the lookup
    // helpers find fragments by title. The five title strings must therefore be distinct.
    TabHost.TabSpec spec1 = tabHost.newTabSpec(sTitelZeig).setIndicator(sTitelZeig);
    TabEntry tab1 = new TabEntry(sTitelZeig, MeasureSheetTableFragment.class, args);
    addTab(this, tabHost, spec1, tab1);
    tabEntries.put(tab1.label, tab1);
    TabHost.TabSpec spec2 = tabHost.newTabSpec(sTitelImg).setIndicator(sTitelImg);
    TabEntry tab2 = new TabEntry(sTitelImg, TopMeasureFragment.class, args);
    addTab(this, tabHost, spec2, tab2);
    tabEntries.put(tab2.label, tab2);
    TabHost.TabSpec spec3 = tabHost.newTabSpec(sTitelAng).setIndicator(sTitelAng);
    TabEntry tab3 = new TabEntry(sTitelAng, TopMeasureAngleFragment.class, args);
    addTab(this, tabHost, spec3, tab3);
    tabEntries.put(tab3.label, tab3);
    TabHost.TabSpec spec4 = tabHost.newTabSpec(sTitelXyz).setIndicator(sTitelXyz);
    TabEntry tab4 = new TabEntry(sTitelXyz, TopMeasureCoordsFragment.class, args);
    addTab(this, tabHost, spec4, tab4);
    tabEntries.put(tab4.label, tab4);

    // Only the tab is conditional; selectTab adds the PfcStratiMeasureFragment page regardless of
    // colimazEnabled.
    if (colimazEnabled) {
      // Pagina di misura, solo se abilitata
      String sTitelColl = getResources().getString(R.string.acqtopopfcstratipg5_tit);
      TabHost.TabSpec spec5 = tabHost.newTabSpec(sTitelColl).setIndicator(sTitelColl);
      TabEntry tab5 = new TabEntry(sTitelColl, PfcStratiMeasureFragment.class, args);
      addTab(this, tabHost, spec5, tab5);
      tabEntries.put(tab5.label, tab5);
    }

    // Aggiornamento pulsanti
    updateButtons();

    // Listener collegato dopo l'inserimento delle schede
    this.tabHost.setOnTabChangedListener(this);
  }


  @Override
  public void onTabChanged(String tabTag)
  {
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();

    // nascondi quello correntemente in vista
    boolean showNew = false;
    // With no current tab, nothing is hidden and the new fragment is not shown explicitly. It
    // keeps whatever visibility selectTab gave it.
    if (currentTab != null) {
      ft.hide(currentTab);
      showNew = true;
    }
    currentTab = (MeasureSheetBaseFragment)fragmentManager.findFragmentByTag(tabTag);

    // non voglio aggiungere alla pila indietro
    ft.disallowAddToBackStack();

    // mostra quella selezionata
    if (showNew)
      ft.show(currentTab);

    // transizione in dissolvenza
    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    ft.commit();
    // Applies the hide/show immediately rather than on a later main-loop pass.
    fragmentManager.executePendingTransactions();
  }


  @Override
  protected void selectTab(String tabTag)
  {
    // One argument bundle is shared by all five fragments: the selected point, the options handle
    // and the task handle.
    Bundle args = new Bundle();
    args.putLong("pPtDaSelezAr", selectedPoint);
    args.putLong("pMisStratiOpz", stratiOptions);
    args.putLong("pEffettuaStrati", taskHandle);

    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.disallowAddToBackStack();

    MeasureSheetBaseFragment curFragment;

    String
        sTitelZeig = getResources().getString(R.string.acqtopopfcstratipg1_tit),
        sTitelImg = getResources().getString(R.string.acqtopopfcstratipg2_tit),
        sTitelAng = getResources().getString(R.string.acqtopopfcstratipg3_tit),
        sTitelXyz = getResources().getString(R.string.acqtopopfcstratipg4_tit),
        sTitelColl = getResources().getString(R.string.acqtopopfcstratipg5_tit);

    // Crea i fragment figli, tutti separati, e la visibilità è gestita con show/hide
    curFragment = new MeasureSheetTableFragment();
    curFragment.setArguments(args);
    ft.add(R.id.acqtopopfcdircapsheet_fragLayout, curFragment, sTitelZeig);
    // Each fragment stays visible only if its tag equals the requested tab, so exactly one page
    // shows when tabTag matches a title.
    if (!tabTag.equals(sTitelZeig))
      ft.hide(curFragment);

    curFragment = new TopMeasureFragment();
    curFragment.setArguments(args);
    ft.add(R.id.acqtopopfcdircapsheet_fragLayout, curFragment, sTitelImg);
    if (!tabTag.equals(sTitelImg))
      ft.hide(curFragment);

    curFragment = new TopMeasureAngleFragment();
    curFragment.setArguments(args);
    ft.add(R.id.acqtopopfcdircapsheet_fragLayout, curFragment, sTitelAng);
    if (!tabTag.equals(sTitelAng))
      ft.hide(curFragment);

    curFragment = new TopMeasureCoordsFragment();
    curFragment.setArguments(args);
    ft.add(R.id.acqtopopfcdircapsheet_fragLayout, curFragment, sTitelXyz);
    if (!tabTag.equals(sTitelXyz))
      ft.hide(curFragment);

    curFragment = new PfcStratiMeasureFragment();
    curFragment.setArguments(args);
    ft.add(R.id.acqtopopfcdircapsheet_fragLayout, curFragment, sTitelColl);
    if (!tabTag.equals(sTitelColl))
      ft.hide(curFragment);

    ft.commit();
    fragmentManager.executePendingTransactions();
  }


  /**
   * Scheda iniziale
   */
  @Override
  protected String getDefaultTab()
  {
    return getResources().getString(R.string.acqtopopfcstratipg1_tit);
  }


  @Override
  protected void handleEmptyMeasure(int index1, int index2, int index3, int index4, long egnPtr)
  {
    // passa alla scheda di misura
    tabHost.setCurrentTab(4);
    PfcStratiMeasureFragment sheet = getMeasureFragment();
    sheet.loadEgn(index1, index2, index3, index4, egnPtr);
  }


  //region Helpers per pagine contenute

  /**
   * Fragment di tutte le schede presenti
   */
  @Override
  protected ArrayList<MeasureSheetBaseFragment> getMeasureFragments()
  {
    // a partire dal fragment manager ricostruisce la lista dei fragment da interrogare
    ArrayList<MeasureSheetBaseFragment> list = new ArrayList<MeasureSheetBaseFragment>();
    FragmentManager fragmentManager = getFragmentManager();
    MeasureSheetBaseFragment fragment;

    // Fragments not found are skipped, so the list holds only the pages that exist, in tab order.
    fragment = (MeasureSheetBaseFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg1_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetBaseFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg2_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetBaseFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg3_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetBaseFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg4_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetBaseFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg5_tit));
    if (fragment != null)
      list.add(fragment);

    return list;
  }


  /**
   * Inserite solamente le prime quattro schede
   */
  @Override
  protected ArrayList<MeasureSheetPageFragment> getMeasureListeners()
  {
    // a partire dal fragment manager ricostruisce la lista dei fragment da interrogare
    ArrayList<MeasureSheetPageFragment> list = new ArrayList<MeasureSheetPageFragment>();
    FragmentManager fragmentManager = getFragmentManager();
    MeasureSheetPageFragment fragment;

    // The fifth (collimation) page is deliberately left out, so it receives no listener calls
    // through this list.
    fragment = (MeasureSheetPageFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg1_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetPageFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg2_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetPageFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg3_tit));
    if (fragment != null)
      list.add(fragment);

    fragment = (MeasureSheetPageFragment)fragmentManager.findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg4_tit));
    if (fragment != null)
      list.add(fragment);

    return list;
  }

  //endregion


  //region Eventi pulsanti

  /**
   * Avvio, pausa e ripresa dell'esecuzione
   */
  ThrottledClickListener startPauseListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View btn)
    {
      // Any press clears the suspended flag, whichever branch follows.
      suspended = false;
      // Three-way toggle: not measuring starts; measuring with canContinue true resumes; measuring
      // with canContinue false pauses. canContinue true therefore means paused.
      if (!measuring) {
        measuring = true;
        canContinue = false;
        finished = false;

        // clear stato annullamento per start
        SetCancelPressed(registrationId, false);
        updateButtons();

        // avvia l'esecuzione
        NativeLibGmw9obbp.CEffettuaStrati_EseguiStrati(taskHandle);
      } else {
        // prosegue o pausa
        if (canContinue) {
          canContinue = false;
          updateButtons();

          // riprendi l'esecuzione
          NativeLibGmw9obbp.CEffettuaStrati_SuspendExecution(taskHandle, false);
        } else {
          canContinue = true;
          updateButtons();

          // metti in pausa
          NativeLibGmw9obbp.CEffettuaStrati_SuspendExecution(taskHandle, true);
        }
      }
    }
  };


  /**
   * Chiede conferma per uscire dall'acquisizione
   */
  ThrottledClickListener exitListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View btn)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(JDlgPFCStrati_Sheet.this);
      builder.setTitle(R.string.ToastMsg_Warning_Tit);
      builder.setIcon(android.R.drawable.ic_dialog_alert);
      builder.setMessage(R.string.ToastMsg_StratiExit);
      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          // Only OK cancels; the negative button just closes the dialog.
          cancelMeasure();
        }
      });
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
      });
      builder.create().show();
    }
  };


  /**
   * Salva e torna indietro
   */
  ThrottledClickListener memorizeListener = new ThrottledClickListener()
  {
    @Override
    public void onThrottledClick(View btn)
    {
      // finish & memorize
      if (taskHandle != 0)
        NativeLibGmw9obbp.CEffettuaStrati_MemorizzaPtMisurati(taskHandle);

      finishWithResult(true);
    }
  };

  //endregion


  //region Variazione interfaccia

  /**
   * Annulla senza salvare
   */
  protected void cancelMeasure()
  {
    // When idle, the sheet closes with a negative result. During a run it only stops the native
    // execution and raises the cancel flag, leaving the activity open.
    if (!measuring) {
      finishWithResult(false);
    } else {
      if (taskHandle != 0)
        NativeLibGmw9obbp.CEffettuaStrati_StopExecution(taskHandle);

      SetCancelPressed(registrationId, true);
    }
  }
  //endregion


  //region Refresh

  /**
   * Aggiorna la scheda di misura, se presente
   */
  @Override
  void refreshContent()
  {
    // getMeasureFragment may return null, for example before the fragments are added, so the
    // refresh is skipped then.
    PfcStratiMeasureFragment sheet = getMeasureFragment();
    if (sheet != null) {
      sheet.refreshFromSheet();
    }
  }
  //endregion
}
