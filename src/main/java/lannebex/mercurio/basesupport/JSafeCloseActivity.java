package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.os.Bundle;

/**
 * This class override default activity methods to unregister from service when it goes to background or its
 * finishing: onPause is called in both cases, but isFinishing
 * returns true only if it's really finishing, so we call doOnClose when both conditions are true.
 * To use it just implement:
 *  doOnClose to tell classes to unregister
 *  attachToServices and detachFromServices to bind and unbind
 */
public abstract class JSafeCloseActivity extends Activity
{
    /**
     * Starts as paused, so a finish() before the first onResume still runs doOnClose.
     */
    private boolean m_bActivityPaused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_bActivityPaused = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        m_bActivityPaused = false;
        attachToServices();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        m_bActivityPaused = true;
        detachFromServices();

        // isFinishing is true only when the activity is closing, not when it just goes to the
        // background, so doOnClose runs once per close.
        if(isFinishing())
        {
           doOnClose();
        }
    }

    @Override
    public void finish()
    {
        // When running, doOnClose is left to the onPause that follows finish(); when already
        // paused, no further onPause will come, so it runs here.
        if(m_bActivityPaused)
            doOnClose();

        super.finish();
    }

    //apis to implement:
    protected void attachToServices()
    {
        // Nop to use
    }

    protected void detachFromServices()
    {
        // Nop to use
    }

    protected void doOnClose()
    {
        // Nop to use
    }
}
