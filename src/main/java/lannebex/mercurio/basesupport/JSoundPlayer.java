/*
 * Plays short WAV clips from a sound folder supplied by the native ini layer. It uses one
 * MediaPlayer that is reset and reloaded for each request, so starting a clip cuts off any clip
 * still playing; each public play method only picks a fixed file name.
 */
package lannebex.mercurio.basesupport;

import android.media.MediaPlayer;

import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.IOException;

public class JSoundPlayer
{
  MediaPlayer m_MediaPlayer = new MediaPlayer();
  String m_sSoundFolder;
  
  public JSoundPlayer ()
  {
    m_sSoundFolder = NativeLibGdk1io.GetSoundFolderWthSlash ();
  }
  
  // To be called once to free resources
  public void releaseSound ()
  {
    // After release the player cannot be reset or loaded again, so no play method may be called
    // afterwards.
    m_MediaPlayer.release ();
  }
  
  private void playASound (String a_sFileName)
  {
    // The folder string is joined directly to the file name, so it has to end with a separator
    // already.
    String l_sFileWavToPlay = m_sSoundFolder + a_sFileName;
    // Returns the player to the idle state, which setDataSource requires whether or not a clip was
    // loaded before.
    m_MediaPlayer.reset ();
    try
    {
      m_MediaPlayer.setDataSource (l_sFileWavToPlay);
      m_MediaPlayer.prepare ();
      m_MediaPlayer.start ();
    } catch (IOException e)
    {
      e.printStackTrace ();
    }
  }
  
  public void playAAcqPtSound ()
  {
    playASound ("AcqPt.wav");
  }
  
  public void playALimitErrSound ()
  {
    playASound ("LimitErr.wav");
  }
  
  public void playAErrorAcqPtSound ()
  {
    playASound ("erracqpt.wav");
  }
  
  public void playAPtPicchInTollSound ()
  {
    playASound ("PtPicchInToll2.wav");
  }
  
  public void playAPicchPtInTollFindSound ()
  {
    playASound ("PicchPtInTollFind2.wav");
  }
  
  public void playADataArrivedWav ()
  {
    playASound ("DataArrived.wav");
  }
}
