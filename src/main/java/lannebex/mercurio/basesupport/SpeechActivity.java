/*
 * Adds voice commands to the activity life cycle. Subclasses add commands in initCommands during
 * onCreate. While the activity is resumed and speech is enabled, it is registered with the
 * application's SpeechRecognitionHandler, which passes recognized phrases to processSpeech. The
 * enabled flag is read from and written to the native ini section Speech, key Activated.
 */
package lannebex.mercurio.basesupport;

import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.util.ArrayList;

public abstract class SpeechActivity extends LifecycleActivity
{
	/**
	 * Commands are kept in the order they were added, and processSpeech takes the first whose
	 * keyword prefixes a phrase.
	 */
	private ArrayList<VoiceCommand> commands = new ArrayList<SpeechActivity.VoiceCommand>();
	private boolean speechEnabled;
	
	public interface CommandAction
	{
		void execute();
		boolean isEnabled();
	}
	
	/**
	 * This is an inner class so that getString resolves through the enclosing activity's
	 * resources.
	 */
	public abstract class VoiceCommand implements CommandAction
	{
		private String label;
		private String keyword;
		
		public VoiceCommand(int labelId, int keywordId)
		{
			label = getString(labelId);
			keyword = getString(keywordId);
		}
		
		public String getLabel()
		{
			return label;
		}
		
		public String getKeyword()
		{
			return keyword;
		}
	}
	
	public SpeechActivity()
	{
		speechEnabled = NativeLibGdk1io.GetBoolValueFromIni("Speech", "Activated", false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initCommands();
	}
	
	@Override
	public void onPause()
	{
		// Listening is removed while the activity is still in the foreground, before the parent
		// chain calls onBackground.
		stopSpeechListening();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		startSpeechListening();
	}
	
	/**
	 * Phrases are tried in order, and the first phrase with a recognized prefix ends the search.
	 * For example, with phrases "salva" and "disattiva" and a command keyword "salva", the command
	 * runs and "disattiva" is never checked. A matching but disabled command also ends the search,
	 * and the method returns false.
	 */
	public boolean processSpeech(ArrayList<String> keywords)
	{
		boolean valid = false;
		
		// Search for a keyword
		parse:
		for (int i = 0; i < keywords.size(); i++)
		{
			String s = keywords.get(i);

			// Switches off voice commands
			if (s.startsWith("disattiv"))
			{
				setSpeechEnabled(false);
				valid = true;
				break;
			}
			// Opens the list
			else if (s.startsWith("comand"))
			{
				onVoiceCommand();
				valid = true;
				break;
			}
			// Executes the requested command
			else
			{
				int size = commands.size();
				for (int j = 0; j < size; j++)
				{
					VoiceCommand command = commands.get(j);
					if (s.startsWith(command.getKeyword()))
					{
						if (command.isEnabled())
						{
							command.execute();
							valid = true;
						}
						break parse;
					}
				}
				
			}
			
		}
		
		return valid;
	}
	
	protected ArrayList<String> getCommandLabels()
	{
		int size = commands.size();
		ArrayList<String> labels = new ArrayList<String>(size);

		for (int i = 0; i < size; i++)
		{
			VoiceCommand command = commands.get(i);
			if (command.isEnabled())
			{
				labels.add(command.getLabel());
			}
		}
		
		return labels;
	}
	
	protected boolean hasEnabledCommand()
	{
		int size = commands.size();
		for (int i = 0; i < size; i++)
		{
			if (commands.get(i).isEnabled())
			{
				return true;
			}
		}
		
		return false;
	}
	
	protected boolean isSpeechEnabled()
	{
		return speechEnabled;
	}
	
	protected void setSpeechEnabled(boolean enabled)
	{
		// Only a real change acts. Listening is stopped while the flag is still true, which
		// stopSpeechListening requires, and restarted only after the flag turns on.
		if (speechEnabled != enabled)
		{
			if (speechEnabled)
			{
				stopSpeechListening();
			}
			
			speechEnabled = enabled;
			NativeLibGdk1io.WriteBoolValueInIni("Speech", "Activated", speechEnabled);

			if (speechEnabled)
			{
				CustomToast.makeInfoToast(this, R.string.speechlistener_info, Toast.LENGTH_LONG).show();
				startSpeechListening();
			}
		}
	}
	
	protected void startSpeechListening()
	{
		// Nothing is added when no command is enabled, so recognition is not started for that
		// activity.
		if (speechEnabled && hasEnabledCommand())
			((BaseApplication) getApplication()).getSpeechListener().addListener(this);
	}
	
	protected void stopSpeechListening()
	{
		// Leaves the listener set even when no command is enabled any more; without a recognizer
		// there is no listener set.
		SpeechRecognitionHandler listener = ((BaseApplication) getApplication()).getSpeechListener();
		if (speechEnabled && listener != null)
			listener.removeListener(this);
	}
	
	protected void addCommand(VoiceCommand command)
	{
		commands.add(command);
	}
	
	/**
	 * Empty by default; subclasses call addCommand here.
	 */
	protected void initCommands() {}

	/**
	 * This is called when the command list is requested.
	 */
	@SuppressWarnings("deprecation")
	protected void onVoiceCommand()
	{
		
	}
}
