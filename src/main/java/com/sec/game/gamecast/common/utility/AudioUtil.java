/*
 * Static helpers over AudioManager report music volume and headset state. A further probe tests
 * whether a recording source works by briefly opening and starting an AudioRecord on it, then
 * stopping and releasing it.
 */
package com.sec.game.gamecast.common.utility;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

public class AudioUtil
{
	public static int getCurrentMusicVolume(Context context)
	{
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Returns the stream's volume index, not a percentage, running from 0 up to the music
		// stream's maximum index.
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		return currentVolume;
	}
	
	public static boolean isHeadsetOn(Context context)
	{
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audio.isWiredHeadsetOn();
	}
	
	public static boolean isBluetoothHeadsetOn(Context context)
	{
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Answers from A2DP routing state, not from a list of connected devices.
		return audio.isBluetoothA2dpOn();
	}
	
	/**
	 * Synchronized on the class, so two probes never hold recorders at once. Before Lollipop the
	 * answer is false without touching the hardware. Otherwise, support means that a 48000 Hz
	 * stereo 16-bit recorder on audioSource, sized to the minimum buffer, reaches the recording
	 * state. A rejected source or format makes the constructor or startRecording throw, and the
	 * catch turns that into false.
	 */
	public static synchronized boolean isSystemAudioSupported(int audioSource)
	{
	    if (! DeviceUtil.hasLollipop()) return false;
	    
	    boolean isSupported = true;
	    int sampling_rate = 48000;
	    int channel_config = AudioFormat.CHANNEL_IN_STEREO;
        int audio_format = AudioFormat.ENCODING_PCM_16BIT;
		int min_buffer_size = AudioRecord.getMinBufferSize(sampling_rate, channel_config, audio_format);
        AudioRecord micRecorder = null;
		try
		{
            micRecorder = new AudioRecord(audioSource, sampling_rate, channel_config, audio_format, min_buffer_size);

            if (micRecorder != null)
            {
                micRecorder.startRecording();
                if (micRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                {
                    isSupported = false;
                }
            }
		} 
		catch (Exception e) 
		{
            e.printStackTrace();
            isSupported = false;
		}
		finally
		{
		    try
            {
                if(micRecorder != null)
                {
                    // Stop only a recorder that is recording (stop throws on one that failed to
                    // initialize). Release it whenever it was built, even after a failure.
                    if(micRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                    {
                        micRecorder.stop();
                    }
                    micRecorder.release();
                }
            } 
		    catch (Exception e)
            {
                e.printStackTrace();
            }
		}
        return isSupported;
	}
}
