/*
 * Click listener that drops clicks arriving within 800 ms of the last accepted click. The
 * timestamp lives on the application object, so every listener of this kind shares it; subclasses
 * implement onSingleClick, and wrap adapts an existing listener.
 */
package lannebex.mercurio.basesupport;

import android.util.Log;
import android.view.View;

/** Discards clicks that come too soon after the previous one */
public abstract class OnSingleClickListener implements View.OnClickListener 
{
  private static final long MIN_DELAY_MS = 800;

  public abstract void onSingleClick (View v);

  @Override
  public final void onClick (View v)
  {
    // Get global context
    BaseApplication l_MercApp = (BaseApplication) v.getContext ().getApplicationContext ();
    long lastClickTime = l_MercApp.getLastTouchTime ();
    long now = System.currentTimeMillis ();

    // The time is only updated after an accepted click, so rejected taps do not extend the wait.
    // If the last accepted click was at 1000, a tap at 1500 is dropped and one at 1800 is
    // accepted, being 800 later.
    if (now - lastClickTime >= MIN_DELAY_MS)
    {
      onSingleClick (v);
      l_MercApp.setLastTouchTime (now);
    }
    else
    {
      Log.d ("Timer Button", "<XX> Click scartato");
    }
  }

  public static View.OnClickListener wrap (final View.OnClickListener onClickListener)
  {
    return new OnSingleClickListener ()
    {
      @Override
      public void onSingleClick (View v)
      {
        onClickListener.onClick (v);
      }
    };
  }
}
