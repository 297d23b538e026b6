/*
 * Keeps a SpeechRecognizer listening while at least one JSpeechListenerActivity is registered,
 * restarting it after every result or error. Recognition results are filtered to phrases that
 * begin with "ok " or "okay ". That first word is stripped, and the remaining commands go as one
 * list to each listener. m_bListening records that startListening was issued and has not yet ended
 * in a result or error, so forceListening never starts it twice.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class JMercurioSpeechListener implements RecognitionListener
{
	private HashSet<JSpeechListenerActivity> m_vListeners = new HashSet<JSpeechListenerActivity>( );
	private SpeechRecognizer m_rSpeechRecognizer;
	private Context m_rContext;
	private Intent m_rIntent;
	/**
	 * Set by forceListening and cleared in onResults and onError before they try to restart.
	 */
	private boolean m_bListening = false;
	
	public JMercurioSpeechListener( SpeechRecognizer a_rSpeechRecognizer, Context a_rContext )
	{
		m_rSpeechRecognizer = a_rSpeechRecognizer;
		m_rContext = a_rContext;
        m_rIntent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
        m_rIntent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
	}
	
	@Override
	public void onBeginningOfSpeech()
	{
	}

	@Override
	public void onBufferReceived(byte[] buffer)
	{
	}

	@Override
	public void onEndOfSpeech()
	{
	}

	@Override
	public void onError(int error)
	{
		// The flag is cleared first so forceListening will restart recognition after the failure.
		m_bListening = false;
		forceListening();
	}

	@Override
	public void onEvent(int eventType, Bundle params)
	{
	}

	@Override
	public void onPartialResults(Bundle partialResults)
	{
	}

	@Override
	public void onReadyForSpeech(Bundle params)
	{
	}

	@Override
	public void onResults(Bundle results)
	{
		m_bListening = false;
		ArrayList<String> strlist = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		
		int iNumResults = strlist.size();
		ArrayList<String> vCommands = new ArrayList<String> ( iNumResults );
		
		for ( int iResult = 0; iResult < iNumResults; iResult ++ )
		{
			String sResult = strlist.get( iResult );
			
			// The match is case-sensitive and needs the trailing space, so "OK go" or a bare "ok"
			// is dropped.
			if ( sResult.startsWith( "ok " ) || sResult.startsWith( "okay ") )
			{
				// The first space ends the keyword; for "okay open map" the index is 4 and the
				// command becomes "open map".
				int iStartIndex = sResult.indexOf( " " );
				String sCommand = sResult.substring ( iStartIndex + 1 );
				vCommands.add( sCommand );
			}
		}
		
		if ( ! vCommands.isEmpty() )
		{
			Iterator<JSpeechListenerActivity> rIterator = m_vListeners.iterator();
			
			while ( rIterator.hasNext() )
			{
				JSpeechListenerActivity rListener = rIterator.next();
				rListener.onSpeechCommands( vCommands );
			}
		}
		
		// With no listeners left, forceListening does not restart, so removeListener stops
		// recognition after the current session ends.
		forceListening();
	}

	@Override
	public void onRmsChanged(float rmsdB)
	{
	}
	
	public boolean isAvailable( )
	{
		return m_rIntent != null;
	}
	
	public void addListener( JSpeechListenerActivity a_rListener )
	{
		// Listening starts only when the first listener joins; later listeners share the running
		// session.
		boolean bStart = m_vListeners.isEmpty();
		m_vListeners.add ( a_rListener );
		
		if ( bStart )
		{
			forceListening();
		}
	}
	
	public void removeListener( JSpeechListenerActivity a_rListener )
	{
		m_vListeners.remove( a_rListener );
	}
	
	private void forceListening( )
	{
		if ( isAvailable() && ( ! m_bListening ) && ( ! m_vListeners.isEmpty() ) )
		{
			m_rSpeechRecognizer.startListening( m_rIntent );
			m_bListening = true;
		}
	}
}
