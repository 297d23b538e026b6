/*
 * Base activity that puts a custom view into the action bar and lets subclasses add a navigation
 * button, a commands button, or both. onCreate calls createActionBar; the other bar methods use
 * the view that call inflated, so activateNav, activateBarCommands, enableNav and
 * enableBarCommands need it to have succeeded first. The nav button opens a JDlgNavPages dialog
 * built from the JNavPage list, and the commands button opens a QuickActionPopup built from the
 * JBarCommand list. Subclasses react to choices through the overridable hooks onNavItemSelected,
 * isNavPageEnabled and onBarCommandSelected. Every activity launch first stamps the application's
 * last-touch time, and results for REQUEST_INPUT_ANGLE are passed to setAngleText.
 */
package lannebex.mercurio.basesupport;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JComponentManager;
import lannebex.mercurio.main.R;

import java.util.ArrayList;

/**
 * Activity di base dell'applicazione con gestione custom action bar.
 */
public abstract class JMercurioActivity extends CloudBaseActivity
{
   /**
    * Request code that onActivityResult recognises for angle input; other request codes skip the
    * angle handling.
    */
   public static final int REQUEST_INPUT_ANGLE = 65000;

   /**
    * Inflated by createActionBar and otherwise null, for example when getActionBar() returns null.
    * setTitle checks it for null, but the nav and command methods dereference it directly.
    */
   protected View m_rCustomActionBar = null;
   // inizio gestione menu Action Bar
   private ArrayList<JNavPage> m_vPages = null;
   /**
    * Position in m_vPages of the current page, passed to the dialog in showNav. It is -1 when
    * activateNav was given an id that is not in the list.
    */
   private int m_iSelPageIndex = -1;
   /**
    * The list object handed to activateBarCommands, stored as is. Each time updateBarCommands
    * fills a popup it reads this list again, so changes made to its entries show up in the popup.
    */
   private ArrayList<JBarCommand> m_vBarCommands = null;
   /**
    * Set by activateBarCommands. While it stays 0, showBarCommands does not call setPopupWidth.
    */
   private int m_iMaxCommandWidth = 0;
   /**
    * Created on the first showNav and reused afterwards, so isVisible() can stop it being shown
    * twice.
    */
   private JDlgNavPages m_rDlgNavPages = null;
   /**
    * Set only after getActionBar() returns non-null, so a call made while there is no action bar
    * can be retried later.
    */
   private boolean m_bBarCreated = false;

   //-------------------------------------------------------------------------------------------
   protected boolean m_bCreate = true; // Flag => può creare

   //-------------------------------------------------------------------------------------------
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
	   // The bar is built straight after the base onCreate, so a subclass that calls activateNav
	   // or activateBarCommands after super.onCreate finds m_rCustomActionBar already set.
	   super.onCreate(savedInstanceState);
	   
   	   // gestione menu Action Bar
	   createActionBar();
   }
   
   //-------------------------------------------------------------------------------------------
   @Override
   public void startActivityForResult(Intent intent, int requestCode)
   {
		// registra il Tempo dell'ultimo click dell'utente nell'app, in modo da gestire l'evento di Exit per Inattività
	    BaseApplication l_MercApp = (BaseApplication) getApplicationContext();
	    // The timestamp is written before the launch, so it is updated even when the launch fails
	    // below. The other three start overrides follow the same pattern.
	    l_MercApp.setLastTouchTime(System.currentTimeMillis());
	   
	   // When no activity matches the intent, only ActivityNotFoundException is caught: the user
	   // gets a long error toast instead of a crash. Any other exception still propagates.
	   try {
		   	super.startActivityForResult(intent, requestCode);
	   } catch (ActivityNotFoundException ex) {
		   GToast.makeTextErr(this, R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
	   }
   }

   //-------------------------------------------------------------------------------------------
   @Override
   public void startActivityForResult(Intent intent, int requestCode, Bundle options)
   {
   		// registra il Tempo dell'ultimo click dell'utente nell'app, in modo da gestire l'evento di Exit per Inattività
	    BaseApplication l_MercApp = (BaseApplication) getApplicationContext();
	    l_MercApp.setLastTouchTime(System.currentTimeMillis());
	   
	   try {
		   	super.startActivityForResult(intent, requestCode, options);
	   } catch (ActivityNotFoundException ex) {
		   GToast.makeTextErr(this, R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
	   }
   }
   
   //-------------------------------------------------------------------------------------------
   @Override
   public void startActivity(Intent intent)
   {
	   // registra il Tempo dell'ultimo click dell'utente nell'app, in modo da gestire l'evento di Exit per Inattività
	   BaseApplication l_MercApp = (BaseApplication) getApplicationContext();
	   l_MercApp.setLastTouchTime(System.currentTimeMillis());
		   
	   try {
		   	super.startActivity(intent);
	   } catch (ActivityNotFoundException ex) {
		   GToast.makeTextErr(this, R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
	   }
   }

   //-------------------------------------------------------------------------------------------
   @Override
   public void startActivity(Intent intent, Bundle options)
   {
	   // registra il Tempo dell'ultimo click dell'utente nell'app, in modo da gestire l'evento di Exit per Inattività
	   BaseApplication l_MercApp = (BaseApplication) getApplicationContext();
	   l_MercApp.setLastTouchTime(System.currentTimeMillis());
		   
	   try {
		   	super.startActivity(intent, options);
	   } catch (ActivityNotFoundException ex) {
		   GToast.makeTextErr(this, R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
	   }
   }
   
   //-------------------------------------------------------------------------------------------
   // ritorna m_bCreate
   //-------------------------------------------------------------------------------------------
   public boolean canCreate() 
   { 
		// Only reports m_bCreate, which starts as true; subclasses can change the protected field.
		return m_bCreate; 
   }

   //-------------------------------------------------------------------------------------------
   public class JNavPage
   {
 	  String m_sName;
 	  int    m_iId;
 	  int    m_iImgResId;

 	  public JNavPage(String a_sName, int a_iId, int a_iImgResId)
 	  {
 		  m_sName = a_sName;
 		  m_iId = a_iId;
 		  m_iImgResId = a_iImgResId;
 	  }
   }

   //-------------------------------------------------------------------------------------------
   public class JBarCommand
   {
 	  int    m_iId;
 	  int    m_iNameResId;
 	  int    m_iImgResId;

 	  public JBarCommand(int a_iId, int a_iNameResId, int a_iImgResId)
 	  {
 		  m_iId = a_iId;
 		  m_iNameResId = a_iNameResId;
 		  m_iImgResId = a_iImgResId;
 	  }
   }

   //-------------------------------------------------------------------------------------------
   // memorizza la pagina selezionata e notifica la selezione
   //-------------------------------------------------------------------------------------------
   public void onNavPageSelected(int a_iSelPageIndex)
   {
  	   // The position is stored before the hook runs, so the next showNav highlights this page.
  	   // getPageId turns the position into the page id and throws IndexOutOfBoundsException if the
  	   // position is outside m_vPages.
  	   m_iSelPageIndex = a_iSelPageIndex;
  	   int iSelPageId = getPageId(a_iSelPageIndex);
  	   onNavItemSelected(iSelPageId);
   }

   //-------------------------------------------------------------------------------------------
   // crea barra comandi
   //-------------------------------------------------------------------------------------------
   @SuppressLint("InflateParams")
   protected void createActionBar()
   {
	   // Repeated calls do nothing once the bar exists.
	   if (m_bBarCreated) return;

	   ActionBar mActionBar = getActionBar();
	   // Without an action bar nothing is inflated: m_rCustomActionBar stays null and
	   // m_bBarCreated stays false.
	   if (mActionBar == null) return;

	   m_bBarCreated = true;
	   // The standard home icon and title are hidden so that only the custom view's title is
	   // shown.
	   mActionBar.setDisplayShowHomeEnabled(false);
	   mActionBar.setDisplayShowTitleEnabled(false);

	   // The view is inflated without a parent; setCustomView below attaches it to the action bar.
	   m_rCustomActionBar = LayoutInflater.from(this).inflate(R.layout.lbs_actionbar_layout, null);
	   TextView mTitleTextView = (TextView) m_rCustomActionBar.findViewById(R.id.actionbar_txtTitle);
	   // The bar starts with the activity's current title, and the setTitle overrides keep it up
	   // to date afterwards.
	   mTitleTextView.setText(getTitle());

	   mActionBar.setCustomView(m_rCustomActionBar);
	   mActionBar.setDisplayShowCustomEnabled(true);
   }

   //-------------------------------------------------------------------------------------------
   // da chiamare solo nelle classi derivate che gestiscono la barra di navigazione
   //-------------------------------------------------------------------------------------------
   protected void activateNav(ArrayList<JNavPage> a_vPages, int a_iSelId)
   {
 	  // Stores the page list, works out the selected index from the id with findPageIndex (-1 when
 	  // the id is absent), and shows that page's name. Then it turns on the home button. If there
 	  // is no action bar it returns without storing anything.
 	  ActionBar mActionBar = getActionBar();
 	  if (mActionBar == null) return;
 	  
 	  // imposta le pagine di navigazione
 	  m_vPages = a_vPages;
 	  
 	  // seleziona la pagina iniziale
 	  m_iSelPageIndex = findPageIndex(a_iSelId);
 	  
 	  // imposta il titolo
 	  setPageTitle(a_iSelId);

 	  // abilita il pulsante per la navigazione e imposta l'handler di click
 	  ImageButton rBtnHome = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnHome);
 	  // The button gets the nav icon and a single-click listener that calls showNav, which reads
 	  // m_vPages; the listener is attached only here, after m_vPages has been set.
 	  rBtnHome.setClickable(true);
 	  rBtnHome.setImageResource(R.drawable.lbs_nav);
 	  rBtnHome.setOnClickListener(BtnNavClickListener);
   }

   //-------------------------------------------------------------------------------------------
   // abilita/disabilita il pulsante per la navigazione
   //-------------------------------------------------------------------------------------------
   protected void enableNav(boolean a_bEnable)
   {
 	  // Changes only whether the button is clickable. Its icon and listener stay as activateNav
 	  // left them.
 	  ImageButton rBtnHome = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnHome);
 	  rBtnHome.setClickable(a_bEnable);
   }

   //-------------------------------------------------------------------------------------------
   // da chiamare solo nelle classi derivate che gestiscono la barra dei comandi
   //-------------------------------------------------------------------------------------------
   protected void activateBarCommands(ArrayList<JBarCommand> a_vBarCommands)
   {
 	  // With no action bar, the commands and width are not stored. Otherwise the popup width is
 	  // derived from the number of commands as count × 90 + 4: for 3 commands that is 274, and for
 	  // an empty list it is 4.
 	  ActionBar mActionBar = getActionBar();
 	  if (mActionBar == null) return;
 	  
 	  // imposta i comandi della barra
 	  m_vBarCommands = a_vBarCommands;
 	  // calcola la dimensione massima
 	  m_iMaxCommandWidth = a_vBarCommands.size() * 90 + 4;

 	  // abilita il pulsante per i comandi e imposta l'handler di click
 	  ImageButton rBtnCommands = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnCommands);
 	  // The button is made visible and wired to showBarCommands only here, so the popup can only
 	  // open after m_vBarCommands has been set.
 	  rBtnCommands.setVisibility(View.VISIBLE);
 	  rBtnCommands.setOnClickListener(BtnCommandsClickListener);
   }

   //-------------------------------------------------------------------------------------------
   // abilita/disabilita il pulsante per i comandi
   //-------------------------------------------------------------------------------------------
   protected void enableBarCommands(boolean a_bEnable)
   {
 	  // Changes only clickability; the button stays visible whatever the value.
 	  ImageButton rBtnCommands = (ImageButton) m_rCustomActionBar.findViewById(R.id.actionbar_btnCommands);
 	  rBtnCommands.setClickable(a_bEnable);
   }

   //-------------------------------------------------------------------------------------------
   @Override
   public void setTitle(int titleId)
   {
	   // Resolves the resource id and forwards the string to the CharSequence overload, so both
	   // overloads update the custom title. An unknown id makes getString throw
	   // Resources.NotFoundException.
	   String sTitle = getResources().getString(titleId);
	   setTitle(sTitle);
   }

   //-------------------------------------------------------------------------------------------
   @Override
   public void setTitle(CharSequence title)
   {
	   // The base activity title is updated even when the custom bar does not exist yet; in that
	   // case createActionBar copies getTitle() when it runs later.
	   super.setTitle(title);

	   if (m_rCustomActionBar != null)
	   {
		   TextView rTxtTitle = (TextView) m_rCustomActionBar.findViewById(R.id.actionbar_txtTitle); 
		   rTxtTitle.setText(title);
	   }
   }

   //-------------------------------------------------------------------------------------------
   // mostra il nome della pagina selezionata nella barra
   //-------------------------------------------------------------------------------------------
   protected void setPageTitle(int a_iSelPageId)
   {
 	  // Without pages the label is left alone. findTextById returns "" for an unknown id, and the
 	  // label is still made visible, showing empty text.
 	  if (m_vPages == null) return;

 	  String sPageTitle = findTextById(a_iSelPageId);
 	  TextView rTxtPage = (TextView) m_rCustomActionBar.findViewById(R.id.actionbar_txtPage); 
 	  rTxtPage.setVisibility(View.VISIBLE);
 	  rTxtPage.setText(sPageTitle);
   }
   
   //-------------------------------------------------------------------------------------------
   // eseguita dopo la selezione di una pagina, da ridefinire nelle classi derivate
   //-------------------------------------------------------------------------------------------
   protected void onNavItemSelected(int a_iSelPageId)
   {
   }

   //-------------------------------------------------------------------------------------------
   // eseguita prima dell'inserimento di un item, nelle classi derivate da ritornare
   // false per disabilitare l'item
   //-------------------------------------------------------------------------------------------
   protected boolean isNavPageEnabled(int a_iPageIndex)
   {
	   // Called by getPageEnables with the page's id (m_iId), not its position. The default
	   // enables every page.
	   return true;
   }

   //-------------------------------------------------------------------------------------------
   // eseguita dopo la selezione di un item, nelle classi derivate da ritornare
   // false per non uscire dal dialogo
   //-------------------------------------------------------------------------------------------
   protected boolean onBarCommandSelected(int a_iCommandId)
   {
 	  // The result is used as the popup's dismiss-on-click setting. With the default true, every
 	  // command closes the popup; false keeps it open and rebuilds its list.
 	  return true;
   }

   //-------------------------------------------------------------------------------------------
   // pulsante Nav
   //-------------------------------------------------------------------------------------------
   AdapterView.OnItemSelectedListener NavItemSelectedListener = new AdapterView.OnItemSelectedListener() 
   {
   	   // Maps the adapter position to a page id and calls the hook. Unlike onNavPageSelected, it
   	   // leaves m_iSelPageIndex unchanged.
   	   @Override
   	   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
   	   {
   	       int iSelPageId = getPageId(position);
           onNavItemSelected(iSelPageId);
   	   }

   	   @Override
   	   public void onNothingSelected(AdapterView<?> parent) 
   	   {
   	   }
   };
   
   //-------------------------------------------------------------------------------------------   
   private void showNav()
   {
 	  // Needs m_vPages to be set, because the three getPage* helpers below call size() on it.
 	  if (m_rDlgNavPages == null)  
 		  m_rDlgNavPages = new JDlgNavPages();

 	  // se già attivo esce
 	  if (m_rDlgNavPages.isVisible()) return;

 	  // The three lists are parallel and follow m_vPages order, so row i in the dialog corresponds
 	  // to m_vPages.get(i). The enable flags are asked for again on each opening, so a subclass
 	  // can change them between openings.
 	  FragmentManager l_FragManager = getFragmentManager();
 	  
 	  // inizializzazione parametri dialog
 	  ArrayList<String> vTxtArray = getPageNames();
 	  ArrayList<Integer> vImgArray = getPageImages();
 	  ArrayList<Boolean> vEnableArray = getPageEnables();
 	  m_rDlgNavPages.setVars(vTxtArray, vImgArray, vEnableArray, m_iSelPageIndex);
 	  
 	  // The window settings below can only be applied after this show call and the
 	  // pending-transaction flush that follows it.
 	  m_rDlgNavPages.show(l_FragManager, "dlgNavPages");

 	  // imposta posizione dialog
 	  l_FragManager.executePendingTransactions(); // obbligatorio xke' altrimenti il rDlg non esiste
 	  Dialog rDlg = m_rDlgNavPages.getDialog();

 	  // posizione del dialogo
 	  Window rWindow = rDlg.getWindow();
 	  // Sizes are converted from dp to pixels, so the dialog keeps its placement across screen
 	  // densities. With TOP|LEFT gravity, x and y are offsets from the top-left corner: 10 dp
 	  // across, 70 dp down, with a fixed width of 200 dp.
 	  int    iWinX = JComponentManager.getPixelFromDp(getResources(), 10);
 	  int    iWinY = JComponentManager.getPixelFromDp(getResources(), 70);
 	  int    iWinWidth = JComponentManager.getPixelFromDp(getResources(), 200);
 	  WindowManager.LayoutParams rWinAttr = rWindow.getAttributes();
 	  rWinAttr.gravity = Gravity.TOP | Gravity.LEFT;
 	  rWinAttr.x = iWinX;
 	  rWinAttr.y = iWinY;
 	  rWinAttr.width = iWinWidth;
 	  rWinAttr.windowAnimations = android.R.style.Animation_Toast;
 	  rWindow.setAttributes(rWinAttr);
 	  rWindow.setBackgroundDrawableResource(R.drawable.lbs_background_little_activity);
   }

   //-------------------------------------------------------------------------------------------
   // handler del pulsante Home
   //-------------------------------------------------------------------------------------------
   OnSingleClickListener BtnNavClickListener = new OnSingleClickListener() 
   {
       @Override
       public void onSingleClick(View v)
       {
    	    showNav();
       }
   };
   
   //-------------------------------------------------------------------------------------------
   // apre il dialogo
   //-------------------------------------------------------------------------------------------
   protected void showBarCommands(View a_rView)
   {
 	  // A new popup is built on every click from the current command list, so no popup state
 	  // carries over between openings.
 	  QuickActionPopup rQuickAction = new QuickActionPopup(a_rView.getContext());
 	  updateBarCommands(rQuickAction);

 	  // gestione pressione-comando
 	  rQuickAction.setActionListener(new QuickActionPopup.ActionListener()             
 	  {            
 		  @Override      
 		  public void onActionClick(QuickActionPopup source, int pos, int actionId) 
 		  {
 			  // esegue il comando e imposta il tipo di chiusura del dialogo
 			  boolean bDismiss = onBarCommandSelected(actionId);
 			  // Dismissal is decided on each click from the hook's return value. When the popup
 			  // stays open, its actions are rebuilt from m_vBarCommands to reflect any changes the
 			  // hook made.
 			  rQuickAction.setDismissOnClick(bDismiss);
 			  // se il dialogo non è stato chiuso aggiorna l'elenco dei comandi in base ad eventuali modifiche nel comando
 			  if (!bDismiss) updateBarCommands(rQuickAction);
 		  }
 	  }); 

 	  // With 2 commands the width is 2 × 90 + 4 = 184.
 	  if (m_iMaxCommandWidth > 0) rQuickAction.setPopupWidth(m_iMaxCommandWidth);

	  rQuickAction.show(a_rView);
   }

   //---------------------------------------------------------------------------
   // aggiorna l'elenco dei comandi in base ad eventuali modifiche nel comando
   //---------------------------------------------------------------------------
   protected void updateBarCommands(QuickActionPopup a_rQuickAction)
   {
   	// inserisce i comandi
	  a_rQuickAction.clearActions();
	  // Existing actions are cleared first, so calling this again after a command replaces the
	  // list instead of appending to it. It needs m_vBarCommands to be non-null.
	  int iNumCommands = m_vBarCommands.size();
	  for(int iCommand = 0; iCommand < iNumCommands; iCommand++) 
	  {
		  JBarCommand rCommand = m_vBarCommands.get(iCommand);
		  // An entry with a name or image resource of 0 is skipped, so its id never reaches
		  // onBarCommandSelected.
		  if (rCommand.m_iNameResId == 0 || rCommand.m_iImgResId == 0) continue;
		  NavItem rAction = new NavItem(rCommand.m_iId, getResources().getString(rCommand.m_iNameResId), 
						                      getResources().getDrawable(rCommand.m_iImgResId));
		  a_rQuickAction.addAction(rAction);
	  }
   }

   //-------------------------------------------------------------------------------------------
   // handler del pulsante a Menu
   //-------------------------------------------------------------------------------------------
   OnSingleClickListener BtnCommandsClickListener = new OnSingleClickListener() 
   {
       @Override
       public void onSingleClick(View v)
       {
     	   showBarCommands(v);
       }
   };
   
   //-------------------------------------------------------------------------------------------
   // private
   //-------------------------------------------------------------------------------------------
   private ArrayList<String> getPageNames()
   {
	   // The names follow m_vPages order, which is the order of the dialog rows.
	   int iNumPages = m_vPages.size();
	   ArrayList<String> vPageNames = new ArrayList<String>(iNumPages);
	   for(int iPage = 0; iPage < iNumPages; iPage++) vPageNames.add(m_vPages.get(iPage).m_sName);
	   return vPageNames;
   }

   //-------------------------------------------------------------------------------------------
   // private
   //-------------------------------------------------------------------------------------------
   private ArrayList<Integer> getPageImages()
   {
	   int iNumPages = m_vPages.size();
	   ArrayList<Integer> vPageImgResIds = new ArrayList<Integer>(iNumPages);
	   for(int iPage = 0; iPage < iNumPages; iPage++) vPageImgResIds.add(m_vPages.get(iPage).m_iImgResId);
	   return vPageImgResIds;
   }

   //-------------------------------------------------------------------------------------------
   // private
   //-------------------------------------------------------------------------------------------
   private ArrayList<Boolean> getPageEnables()
   {
	   int iNumPages = m_vPages.size();
	   ArrayList<Boolean> vPageEnables = new ArrayList<Boolean>(iNumPages);
	   for(int iPage = 0; iPage < iNumPages; iPage++) 
	   {
		   int iPageId = m_vPages.get(iPage).m_iId;
		   // The id, not the loop index, is passed to the hook.
		   vPageEnables.add(isNavPageEnabled(iPageId));
	   }
	   return vPageEnables;
   }

   //-------------------------------------------------------------------------------------------
   // private
   //-------------------------------------------------------------------------------------------
   private int getPageId(int a_iPosition)
   {
	   // Position to id. A position of -1 or one past the end throws IndexOutOfBoundsException
	   // from ArrayList.get.
	   return m_vPages.get(a_iPosition).m_iId;
   }

   //-------------------------------------------------------------------------------------------
   // private
   //-------------------------------------------------------------------------------------------
   private int findPageIndex(int a_iPageId)
   {
	   // Linear search. With duplicate ids the first match wins; -1 means the id is not present.
	   int iNumPages = m_vPages.size();
	   for(int iPage = 0; iPage < iNumPages; iPage++)
	   {
		   int iPageId = m_vPages.get(iPage).m_iId;
	       if (iPageId == a_iPageId) return iPage;
	   }
	   return -1;
   }

   //-------------------------------------------------------------------------------------------
   // private
   //-------------------------------------------------------------------------------------------
   private String findTextById(int a_iPageId)
   {
	   // Same search as findPageIndex, returning the name. An absent id gives "".
	   int iNumPages = m_vPages.size();
	   for(int iPage = 0; iPage < iNumPages; iPage++)
	   {
		   int iPageId = m_vPages.get(iPage).m_iId;
	       if (iPageId == a_iPageId) return m_vPages.get(iPage).m_sName;
	   }
	   return "";
   }

   //-------------------------------------------------------------------------------------------
   public boolean setAngleText(String a_sValue, int a_iEditId)
   {
	   // Default for angle results: it ignores the value and returns false. Subclasses override it
	   // to apply the value to the field identified by a_iEditId.
	   return false;
   }
   
   //-------------------------------------------------------------------------------------------
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
   	// Only a RESULT_OK result for REQUEST_INPUT_ANGLE carrying data is forwarded. A missing
   	// "iEditId" extra becomes 0, and a missing "sAngleValue" extra gives null.
   	if (requestCode == REQUEST_INPUT_ANGLE && resultCode == RESULT_OK && data != null) 
   	{
   		String sValue = data.getStringExtra("sAngleValue");
   		int iEditId = data.getIntExtra("iEditId", 0);
   		
   		setAngleText(sValue, iEditId);
   	}
   	
   	// The base class receives every result, including angle results after they have been handled.
   	super.onActivityResult(requestCode, resultCode, data);
   }
}
