/*
 * A PagerAdapter that inflates each page from a layout id array and gives it an edge-dependent
 * background and 30 dp of horizontal padding. It then asks the subclass for a JViewPage wrapper.
 * Wrappers are kept in a position-indexed list, so getView can return them later, and destroyItem
 * clears a slot when its page is removed. The page count is fixed at 2 regardless of the array's
 * length.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import lannebex.mercurio.main.R;

import java.util.ArrayList;

public abstract class JViewPageAdapter extends PagerAdapter 
{
	private Context m_rContext;
	private int m_vViewResIds[];
	private ArrayList<JViewPage> m_vPages;
	
	public JViewPageAdapter(Context a_rContext, int a_vViewResIds[])
	{
		m_rContext = a_rContext;
		m_vViewResIds = a_vViewResIds;
		m_vPages = new ArrayList<JViewPage>(m_vViewResIds.length);
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		// The bounds check covers slots that were never filled because the subclass returned null.
		if (position < m_vPages.size())
			m_vPages.set(position, null);
	}

	@Override
	public int getCount() {
		// With a count of 2, instantiateItem reads indexes 0 and 1, so the id array needs at least
		// two entries.
		return 2;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater rInflater = (LayoutInflater)m_rContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    int iViewResId = m_vViewResIds[position];
		View rView = new View(m_rContext);
		rView = rInflater.inflate(iViewResId, null, false);
		
		int iResId = 0;
		
		// Position 0 gets the left-edge background, the last position gets the right-edge one, and
		// any middle page gets the two-sided one.
		if(position == 0)
			iResId = R.drawable.lbs_viewpage_left;
		else if(position == getCount() - 1)
			iResId = R.drawable.lbs_viewpage_right;
		else 
			iResId = R.drawable.lbs_viewpage_both;
		
		rView.setBackgroundResource(iResId);
		
		int iPadding = JComponentManager.getPixelFromDp(m_rContext.getResources(), 30);
		rView.setPadding(iPadding, 0, iPadding, 0);
		
		JViewPage rPage = getViewPageInstance(rView,position);
		
		// When the subclass returns null, the view is neither added to the container nor stored,
		// though it is still returned as the page key.
		if(rPage != null)
		{
			((ViewPager) container).addView(rView, 0);
			
			// Pages are stored by position, which is what getView indexes.
			while (m_vPages.size() <= position)
				m_vPages.add(null);
			m_vPages.set(position, rPage);
		}
		
		return rView;
	}

	public abstract JViewPage getViewPageInstance(View a_rView,int a_iPosition);
	
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View)object);
	}
	
	@Override
	public Parcelable saveState() {
	    return null;
	}
	
	public JViewPage getView(int a_iPosition)
	{
		// Returns null for positions out of range, not yet created, or already destroyed.
		if (a_iPosition < 0 || a_iPosition >= m_vPages.size() )
			return null;
		
		return m_vPages.get(a_iPosition);
	}
}
