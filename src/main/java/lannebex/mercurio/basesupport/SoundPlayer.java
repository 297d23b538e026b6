/*
 * Plays fixed sound files from a folder that the native library supplies once at construction. A
 * single MediaPlayer is reused for every sound.
 */
package lannebex.mercurio.basesupport;

import android.media.MediaPlayer;

import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.IOException;

public class SoundPlayer
{
	MediaPlayer player;
	String folder;
	
	public SoundPlayer()
	{
		player=new MediaPlayer();
		folder= NativeLibGdk1io.GetSoundFolderWthSlash();
	}
	
	/**
	 * Once released, the player cannot be used again, so no play method may follow.
	 */
	public void release()
	{
		player.release();
	}
	
	private void playFile(String fileName)
	{
		String name = folder+fileName;
		// Reset stops any sound still playing and returns the player to idle, which setDataSource
		// requires. A failed load is only printed, and nothing plays.
		player.reset();
		try
		{
			player.setDataSource(name);
			player.prepare();
			player.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void playAcqPoint()
	{
		playFile("AcqPt.wav");
	}
	
	public void playLimitError()
	{
		playFile("LimitErr.wav");
	}
	
	public void playAcqError()
	{
		playFile("erracqpt.wav");
	}
	
	public void playPointInToll()
	{
		playFile("PtPicchInToll2.wav");
	}
	
	public void playPointFind()
	{
		playFile("PicchPtInTollFind2.wav");
	}
	
	public void playDataArrived()
	{
		playFile("DataArrived.wav");
	}
}
