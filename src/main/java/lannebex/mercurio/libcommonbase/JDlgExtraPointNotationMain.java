package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;

import java.util.HashMap;

public class JDlgExtraPointNotationMain extends BaseCommActivity implements TabHost.OnTabChangeListener
{
   private TabHost tabHost;

   private String theme = "";
   private long cloudItem = 0;
   private long egn = 0;

   private ExtraPointNotationFragment fragment = null;
   private String tabTag = "";

   private HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();

   private long acquisPt = 0;
   private long opzAcquisPt = 0;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      int startPage = 0;
      String tabId = "";
      super.onCreate(savedInstanceState);

      setContentView(R.layout.lcb_activity_mercurio_extrapointmain);

      // The soft keyboard stays hidden when the activity opens.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      tabId = getResources().getString(R.string.ExtraNoteTitlePage_Note);

      if (savedInstanceState != null)
      {
         egn = savedInstanceState.getLong("pCurrEgn");
         cloudItem = savedInstanceState.getLong("pCurrCloudItem");

         tabId = savedInstanceState.getString("sTabSelected");
         theme = savedInstanceState.getString("sCurrTheme");
         acquisPt = savedInstanceState.getLong("pCurrAcquisPt");
         opzAcquisPt = savedInstanceState.getLong("pCurrOpzAcquisPt");
         // On restore the start page is not used, because the tab is chosen by its saved tag
         // below.
         startPage = -1;
      }
      else
      {
         egn = getIntent().getLongExtra("pNoteEgn", 0);
         cloudItem = getIntent().getLongExtra("pNoteCloudItem", 0);
         theme = getIntent().getStringExtra("sThemeName");
         startPage = getIntent().getIntExtra("nStartPage", 0);

         acquisPt = getIntent().getExtras().getLong("pAcquisPt");
         opzAcquisPt = getIntent().getExtras().getLong("pOpzAcquisPt");
      }
      // Initialise the TabHost
      this.setupTabs(savedInstanceState);

      if (savedInstanceState != null)
      {
         // After a restore the FragmentManager holds the fragment under the tag it was added with,
         // which is the tab title saved as "sTabSelected".
         fragment = (ExtraPointNotationFragment) getFragmentManager().findFragmentByTag(tabId);
         tabHost.setCurrentTabByTag(tabId);
         if (fragment != null)
         {
            tabTag = tabId;
         }
      }
      else
      {
         tabHost.setCurrentTab(startPage);

         tabId = tabHost.getCurrentTabTag();
      }

      // assumo inizializzazione tab ma fragment non creato
      if (null == fragment)
      {
         // TabHost fires no change callback when the requested tab is already current, as the
         // first tab is after setup, and a fragment may not be restored, so the first fragment is
         // created here by hand.
         onTabChanged(tabId);
      }
   }

   public long getEgn()
   {
      return egn;
   }

   public long getCloudItem()
   {
      return cloudItem;
   }

   public String getThemeName()
   {
      return theme;
   }

   public void setTheme(String sValue)
   {
      // forzo il setting dela variabile theme
      theme = sValue;
   }

   public int getCurrentTab()
   {
      return tabHost.getCurrentTab();
   }

   /** Saves the selected tab, the theme and the current point. */
   @Override
   protected void onSaveInstanceState(Bundle savedInstanceState)
   {
      if (fragment != null)
      {
         fragment.storePageData();
      }

      // These keys differ from the intent extras read on a fresh start; both sets must be kept in
      // step with onCreate.
      savedInstanceState.putString("sTabSelected", tabHost.getCurrentTabTag());
      savedInstanceState.putString("sCurrTheme", theme);
      savedInstanceState.putLong("pCurrEgn", egn);
      savedInstanceState.putLong("pCurrCloudItem", cloudItem);
      savedInstanceState.putLong("pCurrAcquisPt", acquisPt);
      savedInstanceState.putLong("pCurrOpzAcquisPt", opzAcquisPt);
      super.onSaveInstanceState(savedInstanceState);
   }

   private void setupTabs(Bundle savedInstanceState)
   {
      this.tabHost = (TabHost) findViewById(android.R.id.tabhost);

      tabHost.setup(); // you must call this before adding your tabs!

      String noteTitle = getResources().getString(R.string.ExtraNoteTitlePage_Note);
      String drawTitle = getResources().getString(R.string.ExtraNoteTitlePage_Draw);
      String foto1Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto1);
      String foto2Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto2);
      String foto3Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto3);
      String foto4Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto4);
      String foto5Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto5);
      String gisTitle = getResources().getString(R.string.ExtraNoteTitlePage_DtGis);

      TabInfo tabInfo = null;

      // Each tab's tag is its displayed title, and the fragment is looked up and replaced by that
      // same string, so all titles must be distinct.
      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(noteTitle).setIndicator(noteTitle),
            (tabInfo = new TabInfo(noteTitle, NoteFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(drawTitle).setIndicator(drawTitle),
            (tabInfo = new TabInfo(drawTitle, ExtraNoteDrawFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(foto1Title).setIndicator(foto1Title),
            (tabInfo = new TabInfo(foto1Title, ExtraNotePhotoFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(foto2Title).setIndicator(foto2Title),
            (tabInfo = new TabInfo(foto2Title, ExtraNotePhotoFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(foto3Title).setIndicator(foto3Title),
            (tabInfo = new TabInfo(foto3Title, ExtraNotePhotoFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(foto4Title).setIndicator(foto4Title),
            (tabInfo = new TabInfo(foto4Title, ExtraNotePhotoFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      JDlgExtraPointNotationMain.addTab(this, this.tabHost, this.tabHost.newTabSpec(foto5Title).setIndicator(foto5Title),
            (tabInfo = new TabInfo(foto5Title, ExtraNotePhotoFragment.class, savedInstanceState)));
      this.tabs.put(tabInfo.tag, tabInfo);

      // The GIS tab is left out for the HideGisPage theme, so that tab count is one lower and its
      // tag is never selectable.
      if (!theme.equals(getResources().getString(R.string.ThemeName_HideGisPage)))
      {
         JDlgExtraPointNotationMain.addTab(this, this.tabHost,
               this.tabHost.newTabSpec(gisTitle).setIndicator(gisTitle),
               (tabInfo = new TabInfo(gisTitle, ExtraNoteGisFragment.class, savedInstanceState)));
         this.tabs.put(tabInfo.tag, tabInfo);
      }

      tabHost.setOnTabChangedListener(this);
   }

   /**
    * Simple factory used to create some TabHost.TabContentFactory instances for use
    * in our TabHost.
    */

   class DummyTabFactory implements TabHost.TabContentFactory
   {
      private final Context context;

      public DummyTabFactory(Context context)
      {
         this.context = context;
      }

      public View createTabContent(String tag)
      {
         View v = new View(context);
         v.setMinimumWidth(0);
         v.setMinimumHeight(0);
         return v;
      }
   }

   /**
    * Maintains extrinsic info of a tab's construct
    */
   private class TabInfo
   {
      private String tag;

      TabInfo(String _tag, Class<?> _class, Bundle args)
      {
         this.tag = _tag;
      }
   }

   private static void addTab(JDlgExtraPointNotationMain activity, TabHost tabHost, TabHost.TabSpec tabSpec,
         TabInfo tabInfo)
   {
      // The tab content is an empty view; the real page is the fragment placed in the
      // extradatatabcontent container.
      tabSpec.setContent(activity.new DummyTabFactory(activity));
      tabHost.addTab(tabSpec);
   }

   public void onTabChanged(String tag)
   {
      // A tab switch is refused while the shown fragment reports it cannot be left: the previous
      // tab is selected again. That reselection fires this method once more with the old tag,
      // where the same test selects the already current tab, so no further callback follows.
      if ((fragment != null) && !tabTag.isEmpty() && !fragment.canGoBack())
      {
         tabHost.setCurrentTabByTag(tabTag);
         return;
      }

      // The outgoing fragment gets storePageData before it is replaced, as it also does before state is
      // saved and before the activity closes.
      if (fragment != null)
      {
         fragment.storePageData();
      }

      String noteTitle = getResources().getString(R.string.ExtraNoteTitlePage_Note);
      String drawTitle = getResources().getString(R.string.ExtraNoteTitlePage_Draw);
      String foto1Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto1);
      String foto2Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto2);
      String foto3Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto3);
      String foto4Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto4);
      String foto5Title = getResources().getString(R.string.ExtraNoteTitlePage_Foto5);
      String gisTitle = getResources().getString(R.string.ExtraNoteTitlePage_DtGis);

      // a fragment restored with no tab selected yet is reused
      if (fragment == null || !tabTag.isEmpty())
      {
         if (tag.equals(noteTitle))
         {
            fragment = new NoteFragment();
         }
         else if (tag.equals(drawTitle))
         {
            fragment = new ExtraNoteDrawFragment();
         }
         else if (tag.equals(foto1Title))
         {
            fragment = new ExtraNotePhotoFragment();
         }
         else if (tag.equals(foto2Title))
         {
            fragment = new ExtraNotePhotoFragment();
         }
         else if (tag.equals(foto3Title))
         {
            fragment = new ExtraNotePhotoFragment();
         }
         else if (tag.equals(foto4Title))
         {
            fragment = new ExtraNotePhotoFragment();
         }
         else if (tag.equals(foto5Title))
         {
            fragment = new ExtraNotePhotoFragment();
         }
         else if (tag.equals(gisTitle))
         {
            fragment = new ExtraNoteGisFragment();
         }
      }
      // The tag is remembered so a later refused switch can return to this tab.
      tabTag = tag;
      FragmentManager fManager = getFragmentManager();
      FragmentTransaction fragTransaction = fManager.beginTransaction();
      fragTransaction.disallowAddToBackStack();
      // The fragment is registered under the tab tag so findFragmentByTag can find it after a
      // restore.
      fragTransaction.replace(R.id.extradatatabcontent, fragment, tag);
      fragTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
      fragTransaction.commit();
      // Runs the transaction at once so the new fragment is attached before this method returns.
      fManager.executePendingTransactions();
   }

   @Override
   public void saveAcquisition()
   {
      // Satellite data is only applied when an acquisition option is set, and it is done before
      // the base class saves.
      if (opzAcquisPt != 0)
      {
         NativeLibGmw5ucsa.AcquisPtEx_SetNewDatiSat(acquisPt, m_hSatData);
         NativeLibGmw5ucsa.AcquisPtEx_VerificaSatDett(acquisPt, opzAcquisPt, 0, false);
      }
      super.saveAcquisition();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         // A fragment that cannot be left keeps the activity open and the back key does nothing.
         if ((fragment != null) && !fragment.canGoBack())
         {
            return false;
         }

         fragment.storePageData();

         // ritorno selezione tema
         Intent resultIntent = new Intent();
         // The caller receives the current theme and point, since the theme can be changed through
         // setTheme while the dialog is open.
         resultIntent.putExtra("sThemeName", theme);
         resultIntent.putExtra("resPntEgn", egn);

         this.setResult(Activity.RESULT_OK, resultIntent);

         finish();

         return false;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
         case android.R.id.home:
         {
            // The same exit rule as the back key applies to the home button.
            if ((fragment != null) && !fragment.canGoBack())
            {
               return false;
            }

            fragment.storePageData();

            // ritorno selezione tema
            Intent resultIntent = new Intent();
            resultIntent.putExtra("sThemeName", theme);
            resultIntent.putExtra("resPntEgn", egn);

            this.setResult(Activity.RESULT_OK, resultIntent);

            finish();

            return true;
         }
      }
      return super.onOptionsItemSelected(item);
   }
}
