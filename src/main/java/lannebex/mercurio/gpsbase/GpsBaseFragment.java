/*
 * Base for the GPS edit pages: it tracks a paused flag, keeps the soft keyboard hidden once its
 * view exists, and by default allows going back and saves nothing.
 */
package lannebex.mercurio.gpsbase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import lannebex.mercurio.libcommonbase.EgnPointFragment;

public abstract class GpsBaseFragment
extends EgnPointFragment
{
  /**
   * Shared click handler that only closes the dialog it was clicked in.
   */
  DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick
      (
      	DialogInterface dialog
      ,	int which
      )
    {
    	dialog.dismiss();
    }
  };
  
  /**
   * Cleared after super.onResume and set before super.onPause, so it is already true while the
   * superclass pauses.
   */
  public boolean paused = true;
  @Override
  public void onResume()
  {
    super.onResume();
    paused = false;
  }
  
  @Override
  public void onPause()
  {
    paused = true;
    super.onPause();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    return view;
  }
  public void save()
  {
    
  }

  @Override
  public boolean canGoBack()
  {
    return true;
  }
}
