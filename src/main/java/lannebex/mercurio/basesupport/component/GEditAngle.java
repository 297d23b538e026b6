/*
 * An edit field that opens the JDlgInputAngle activity for a result when it gains focus, or when
 * it is touched while already focused. It passes angle format 0 and this view's id as extras, with
 * request code 65000. setAngleValue writes the returned text back. setActivity must be called
 * before the field can gain focus or be touched, because m_Parent both builds the Intent and
 * starts the activity.
 */
package lannebex.mercurio.basesupport.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import lannebex.mercurio.basesupport.component.edit.GEditText;

public class GEditAngle extends GEditText
{
	/**
	 * Host activity that receives the dialog result; it stays null until setActivity is called.
	 */
	Activity 	m_Parent	= null;
	private boolean m_bStart = false;
	
	public GEditAngle(Context context) 
	{
		super(context);
		
		initialize();
	}
	
	public GEditAngle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initialize();
	}
	
	public GEditAngle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	@Override
	protected void initialize()
	{
		m_bStart = true;
		super.initialize();
	}
	
	@Override
	public boolean onFilterTouchEventForSecurity(MotionEvent event)
	{
		// A touch on a field that already has focus raises no new focus change, so only this check
		// reopens the dialog in that case.
		if(m_bStart && isFocused() && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Intent dlgInputAngle = new Intent(m_Parent, JDlgInputAngle.class);
			dlgInputAngle.putExtra("iAngFormat", 0);
			dlgInputAngle.putExtra("iEditText", this.getId());
			// Request code and extras match those in onFocusChanged, so both paths return the same
			// result to the parent.
			m_Parent.startActivityForResult(dlgInputAngle, 65000);
		}
		
		return super.onFilterTouchEventForSecurity(event);
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused,direction,previouslyFocusedRect);
		// The super call comes first, so the view's focus state is already updated when the dialog
		// is launched.
		if(m_bStart && focused)
		{
			Intent dlgInputAngle = new Intent(m_Parent, JDlgInputAngle.class);
			dlgInputAngle.putExtra("iAngFormat", 0);
			dlgInputAngle.putExtra("iEditText", this.getId());
			m_Parent.startActivityForResult(dlgInputAngle, 65000);
		}
	}
	
	public void setActivity(Activity a_Parent)
	{
		m_Parent = a_Parent;
	}
	
	public boolean setAngleValue(String a_sValue)
	{
		setText(a_sValue);
		return true;
	}
}
