/*
 * A PopupMenu whose context is wrapped with the AppThemePopupMenu style, so the menu is built with
 * that theme; init is an empty hook run after construction.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

import lannebex.mercurio.main.R;

public class GPopupMenu  extends PopupMenu
{
	public GPopupMenu(Context context, View anchor) 
	{
        super(new ContextThemeWrapper(context, R.style.AppThemePopupMenu), anchor);
        
        init();
    }
	
	protected void init()
	{
	}
}
