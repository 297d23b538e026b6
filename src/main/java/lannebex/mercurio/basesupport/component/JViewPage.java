/*
 * Wraps one page's inflated view in m_rView for subclasses; JViewPageAdapter keeps one per
 * position.
 */
package lannebex.mercurio.basesupport.component;

import android.view.View;

public class JViewPage
{
	protected View m_rView;
	
	public JViewPage(View a_rView)
	{
		m_rView = a_rView;
	}
}
