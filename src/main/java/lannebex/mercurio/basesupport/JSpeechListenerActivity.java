/*
 * Adds voice control to JSafeCloseActivity. While the activity is resumed, speech is switched on
 * in the ini file and at least one command can run, it registers itself with the application-wide
 * speech listener, and it unregisters on pause. Subclasses register SpeechCommand objects in
 * addSpeechCommands, which onCreate calls once. Recognized phrases reach onSpeechCommands, which
 * matches them by prefix, first against two built-in words and then against each command's key.
 * setSpeechActivated switches speech on or off, saves the flag, and starts or stops listening.
 */
package lannebex.mercurio.basesupport;

import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.util.ArrayList;

public abstract class JSpeechListenerActivity extends JSafeCloseActivity
{
    private ArrayList<SpeechCommand> m_vCommands = new ArrayList<SpeechCommand> ();
    /**
     * Read once when the activity object is constructed; later changes go through
     * setSpeechActivated, which also writes the value back to the ini file.
     */
    private boolean m_bActivated = NativeLibGdk1io.GetBoolValueFromIni ("Speech", "Activated", false);

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        addSpeechCommands ();
    }

    @Override
    public void onPause ()
    {
        // Unregisters before the base class detaches from services and, when finishing, runs
        // doOnClose.
        stopListening ();
        super.onPause ();
    }

    @Override
    public void onResume ()
    {
        super.onResume ();
        // Registration depends on hasSpeechCommands, so canExecute is evaluated at each resume; a
        // command that becomes executable later does not cause registration until the next resume.
        startListening ();
    }

    /**
     * Execute first commmand found scrolling command vector
     * @param a_vCommands recognized phrases
     * @return true if a command has been handled
     */
    public boolean onSpeechCommands (ArrayList<String> a_vCommands)
    {
        int iCommand;
        int iCurrCommand;
        int iNumCommands;
        int iNumCurrCommands;
        String l_sKey, l_sCommand;
        SpeechCommand l_rCurrCommand;
        iNumCommands = a_vCommands.size ();
        iNumCurrCommands = m_vCommands.size ();
        // Phrases are tried in order, and for each one the built-in prefixes win, then registered
        // keys in the order they were added. The first key that prefixes the phrase decides the
        // result: if its command cannot run, false is returned without trying later phrases or
        // keys. For example, with keys "open" then "open map" registered in that order, the phrase
        // "open map" runs the first command.
        for (iCommand = 0; iCommand < iNumCommands; ++iCommand)
        {
            l_sCommand = a_vCommands.get (iCommand);
            // First handle disattivation
            if (l_sCommand.startsWith ("disattiv"))
            {
                this.setSpeechActivated (false);
                return true;
            }

            // Second handle show commands
            if (l_sCommand.startsWith ("comand"))
            {
                this.showCommands ();
                return true;
            }

            // Look for a registered command matching the phrase
            for (iCurrCommand = 0; iCurrCommand < iNumCurrCommands; ++iCurrCommand)
            {
                l_rCurrCommand = m_vCommands.get (iCurrCommand);
                l_sKey = l_rCurrCommand.getKey ();
                if (l_sCommand.startsWith (l_sKey))
                {
                    if (l_rCurrCommand.canExecute ())
                    {
                        l_rCurrCommand.execute ();
                        return true;
                    }
                    else
                    {
                        // Key found but cannot execute
                        return false;
                    }
                }
            }
        }

        return false;
    }

    protected ArrayList<String> getSpeechCommands ()
    {
        int iCommand;
        int iNumCommands;
        SpeechCommand l_rCommand;
        iNumCommands = m_vCommands.size ();
        ArrayList<String> l_vCommands = new ArrayList<String> (iNumCommands);
        for (iCommand = 0; iCommand < iNumCommands; ++iCommand)
        {
            l_rCommand = m_vCommands.get (iCommand);

            // Only commands that can run now are listed, in registration order, so the list can be
            // shorter than the registered set.
            if (l_rCommand.canExecute ())
            {
                l_vCommands.add (l_rCommand.getName ());
            }
        }

        return l_vCommands;
    }

    protected boolean hasSpeechCommands ()
    {
        int iCommand;
        int iNumCommands;
        SpeechCommand l_rCommand;
        iNumCommands = m_vCommands.size ();
        for (iCommand = 0; iCommand < iNumCommands; ++iCommand)
        {
            l_rCommand = m_vCommands.get (iCommand);
            if (l_rCommand.canExecute ())
            {
                return true;
            }
        }

        return false;
    }

    protected boolean isSpeechActivated ()
    {
        return m_bActivated;
    }

    protected void setSpeechActivated (boolean a_bActivated)
    {
        // Does nothing when the value is unchanged, so neither the toast nor a second registration
        // is repeated.
        if (m_bActivated != a_bActivated)
        {
            if (m_bActivated)
            {
                // Must run while the flag is still true, because stopListening does nothing when
                // speech is off.
                stopListening ();
            }

            m_bActivated = a_bActivated;
            NativeLibGdk1io.WriteBoolValueInIni ("Speech", "Activated", m_bActivated);

            if (m_bActivated)
            {
                GToast.makeTextInfo (this, R.string.speechlistener_info, Toast.LENGTH_LONG).show ();
                // Runs after the flag is set, since startListening also checks it.
                startListening ();
            }
        }
    }

    protected void startListening ()
    {
        if (m_bActivated && this.hasSpeechCommands ())
        {
            MercurioApplication rApplication = (MercurioApplication) getApplication ();
            JMercurioSpeechListener rSpeechListener = rApplication.getSpeechListener ();
            // No listener when speech recognition is not available
            if (rSpeechListener != null)
            {
                rSpeechListener.addListener (this);
            }
        }
    }

    protected void stopListening ()
    {
        if (m_bActivated)
        {
            MercurioApplication rApplication = (MercurioApplication) getApplication ();
            JMercurioSpeechListener rSpeechListener = rApplication.getSpeechListener ();
            if (rSpeechListener != null)
            {
                rSpeechListener.removeListener (this);
            }
        }
    }

    // Nop to use
    protected void addSpeechCommands ()
    {
    }

    // Nop to use
    protected void showCommands ()
    {
    }

    protected void addSpeechCommand (SpeechCommand a_rCommand)
    {
        m_vCommands.add (a_rCommand);
    }

    public interface Command
    {
        public boolean canExecute ();

        public void execute ();
    }

    /**
     * Inner class, so each command reads its name and key strings through the enclosing activity's
     * resources. The key is the prefix matched in onSpeechCommands, and the name is what
     * getSpeechCommands lists.
     */
    public abstract class SpeechCommand implements Command
    {
        private String m_sName, m_sKey;

        public SpeechCommand (int a_iNameId, int a_iKeyId)
        {
            m_sName = JSpeechListenerActivity.this.getString (a_iNameId);
            m_sKey = JSpeechListenerActivity.this.getString (a_iKeyId);
        }

        public String getName ()
        {
            return m_sName;
        }

        public String getKey ()
        {
            return m_sKey;
        }
    }
}
