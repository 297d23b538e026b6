/*
 * Shows a dialog listing navigation pages, each with an image and an enabled flag, and reports the
 * page the user picks to the hosting JMercurioActivity. setVars must supply the lists and the
 * initially selected index before the view is created, because onCreateView builds the list
 * adapter from them. A click on an enabled row highlights it at once, then posts a message through
 * NavHandler; handling that message calls the activity and dismisses the dialog, so both happen in
 * a later message rather than inside the click callback. The handler reaches the dialog only
 * through a WeakReference.
 */
package lannebex.mercurio.basesupport;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import lannebex.mercurio.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JDlgNavPages extends DialogFragment {

	/**
	 * Message code posted by selPage and matched in NavHandler.handleMessage.
	 */
	private static final int HANDLER_NOTIFY_SELPAGE = 1;
	// --------- Componenti video  ---------
	private ListView m_lstPages;
	// --------- Dati e classi   ---------
	private ArrayList<String> m_vPages;
	/**
	 * Image ids, one per page, matched to m_vPages by position.
	 */
	private ArrayList<Integer> m_vImages;
	/**
	 * Per-page enabled flags, handed to the adapter as they are, with no size check.
	 */
	private ArrayList<Boolean> m_vEnables;
	/**
	 * Row highlighted when the view is first built.
	 */
	private int m_iSelIndex;
	/**
	 * Created in the constructor, so it exists before any click can post to it.
	 */
	NavHandler m_Handler;

	public JDlgNavPages() {
		// A Handler built with the no-argument constructor delivers messages on the looper of the
		// thread that constructs the dialog.
		m_Handler = new NavHandler();
		// The weak reference lets the dialog be collected even while the handler still exists.
		m_Handler.setTarget(new WeakReference<JDlgNavPages>(this));
	}
	
	/**
	 * Keeps the caller's list references, not copies, so later changes to those lists affect an
	 * adapter built after this call.
	 */
	public void setVars(ArrayList<String> a_vPages, ArrayList<Integer> a_vImages, ArrayList<Boolean> a_vEnables, int a_iSelIndex) {
		m_vPages = a_vPages;
		m_vImages = a_vImages;
		m_vEnables = a_vEnables;
		m_iSelIndex = a_iSelIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Dialog without title
	    int style = DialogFragment.STYLE_NO_TITLE;
	    // Holo light dialog theme combined with STYLE_NO_TITLE, so no title bar is shown.
	    setStyle(style, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View l_RetView = inflater.inflate(R.layout.lbs_activity_mercurio_navpages, container, false);

        // Get a handler to all involved GUI elements
        m_lstPages = (ListView)l_RetView.findViewById(R.id.navpages_lstPages);
        m_lstPages.setOnItemClickListener(listItemClickListener);

        // If updateList installs no adapter, setSelection below finds a null adapter and does
        // nothing.
        updateList(m_vPages, m_vImages);
        setSelection(m_iSelIndex);
        
        return l_RetView;
	}
	
    private AdapterView.OnItemClickListener listItemClickListener  = new AdapterView.OnItemClickListener() {
        
    	@Override
    	public void onItemClick(AdapterView<?> av, View v, int a_iPosition, long a_iId) { 
    		// Clicks on rows whose view is disabled are ignored.
    		if (v.isEnabled()) {
    			selPage(a_iPosition);
        	}
    	} 
    }; 	
	    
    private void notifySelPage(int a_iPosition) {
		// The host activity must be a JMercurioActivity, or this cast fails.
		JMercurioActivity rCallingActivity = (JMercurioActivity)getActivity();
		rCallingActivity.onNavPageSelected(a_iPosition);
		dismiss();
    }

	//---------------------------------------------------------
	// Pagine navigazione
	//---------------------------------------------------------
    private void selPage(int a_iPosition) {
    	setSelection(a_iPosition);
    	// The position is boxed into msg.obj and unboxed by the handler.
    	m_Handler.obtainMessage(HANDLER_NOTIFY_SELPAGE, a_iPosition).sendToTarget();
    }

	private void setSelection(int a_iPosition) {
		// Null when updateList did not install an adapter.
		SpinnerImgTxtAdapter rAdapter = (SpinnerImgTxtAdapter)m_lstPages.getAdapter();
		if (rAdapter != null) {
			rAdapter.setSelection(a_iPosition);
		}
    }

	private void updateList(ArrayList<String> a_vPages, ArrayList<Integer> a_vImgs) {
    	// List of navigation pages
    	if ((a_vPages != null) && (a_vImgs != null)) {
    		int iNumPages = a_vPages.size();
    		// Both lists must be non-empty and the same size; for example 3 names with 2 images
    		// leave the list without an adapter.
    		if ((iNumPages > 0) && (iNumPages == a_vImgs.size())) {
				SpinnerImgTxtAdapter rAdapter = new SpinnerImgTxtAdapter(getActivity(), a_vPages, a_vImgs, m_vEnables);
	    		m_lstPages.setAdapter(rAdapter);
    		}
    	}
    }

    // ----------------------------------------------------------
    // Classe di gestione degli eventi 
	// ----------------------------------------------------------
	static class NavHandler extends Handler {
		private WeakReference<JDlgNavPages> m_rTarget = null;
	    public void setTarget(WeakReference<JDlgNavPages> a_rTarget) {
	    	this.m_rTarget = a_rTarget;
	    }
	    public void removeTarget(WeakReference<JDlgNavPages> a_rTarget) {
	    	this.m_rTarget = null;
	    }
		@Override
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_NOTIFY_SELPAGE:
				m_rTarget.get().notifySelPage((Integer)msg.obj); 
				break;
			}
		}
	};
}
