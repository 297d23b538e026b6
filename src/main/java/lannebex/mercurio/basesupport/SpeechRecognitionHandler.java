/*
 * Runs a free-form speech recognizer while at least one SpeechActivity is registered, and restarts
 * it after each result or error. Phrases that begin with "ok " or "okay " have that word stripped
 * and go to every registered activity's processSpeech. Phrases without that prefix are dropped.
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

public class SpeechRecognitionHandler implements RecognitionListener
{
	/**
	 * True from startListening until the next onResults or onError, so a second session is not
	 * started.
	 */
	private boolean listening;
	private Intent intent;
	private SpeechRecognizer recognizer;
	private Context context;
	
	private HashSet<SpeechActivity> listeners = new HashSet<SpeechActivity>();

	public SpeechRecognitionHandler(SpeechRecognizer recognizer, Context context)
	{
		listening = false;
		this.recognizer = recognizer;
		this.context = context;
		
		intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	}
	
	@Override
	public void onReadyForSpeech(Bundle params)
	{
	}
	
	@Override
	public void onBeginningOfSpeech()
	{
	}
	
	@Override
	public void onRmsChanged(float rmsdB)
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
		listening = false;
		startListeningIfNeeded();
	}
	
	@Override
	public void onResults(Bundle results)
	{
		listening = false;

		// Tries parsing the result
		ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		ArrayList<String> keywords = new ArrayList<String>(list.size());

		// Search for the keyword
		for (int i = 0, size = list.size(); i < size; i++)
		{
			// Example: "OK comandi" lowercases to "ok comandi", passes the prefix test, and is
			// stored as "comandi".
			String text = list.get(i).toLowerCase();
			
			// Limit keyword search to the beginning of the string
			if (text.startsWith("ok ") || text.startsWith("okay "))
			{
				// Strips the keyword and stores the string
				keywords.add(text.substring(text.indexOf(" ") + 1));
			}
		}
		
		if (!keywords.isEmpty())
		{
			// Notifies listeners
			for (SpeechActivity listener : listeners)
			{
				// Every activity receives the same list, and the HashSet gives no fixed order.
				listener.processSpeech(keywords);
			}
		}

		startListeningIfNeeded();
		
	}
	
	@Override
	public void onPartialResults(Bundle partialResults)
	{
	}
	
	@Override
	public void onEvent(int eventType, Bundle params)
	{
	}

	public boolean isAvailable()
	{
		// True for every constructed handler, because the constructor sets the intent.
		return intent != null;
	}
	
	public void addListener(SpeechActivity listener)
	{
		boolean empty = listeners.isEmpty();
		listeners.add(listener);
		
		// Only the first listener starts recognition, and later listeners join the running
		// session.
		if (empty)
		{
			startListeningIfNeeded();
		}
	}
	
	public void removeListener(SpeechActivity listener)
	{
		// Removing the last listener does not stop a running session. When that session ends,
		// startListeningIfNeeded finds no listeners and does not restart.
		listeners.remove(listener);
	}
	
	private void startListeningIfNeeded()
	{
		if (isAvailable() && !listening && !listeners.isEmpty())
		{
			recognizer.startListening(intent);
			listening = true;
		}
	}

}
