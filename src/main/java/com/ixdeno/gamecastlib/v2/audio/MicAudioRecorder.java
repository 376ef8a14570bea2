/*
 * Sets up a microphone-only capture: the VOICE_RECOGNITION source is read as 44.1 kHz mono 16-bit
 * PCM, and the AAC-LC encoder is configured for the same rate and a single channel, so its input
 * matches what it is told to expect. Any change to the rate or channel layout in initAudioRecord
 * needs the same change in initAudioCodec.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.ixdeno.gamecastlib.v2.GameCastRecorder;

import java.io.IOException;

public class MicAudioRecorder extends IAudioRecorder {

    public MicAudioRecorder(GameCastRecorder recorder) {
        super(recorder);
    }

    @Override
    protected void initAudioRecord() {
        // The minimum byte size for this format is kept in mAudioBufferSize and also passed to the
        // AudioRecord as its buffer size.
        mAudioBufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        mAudioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                mAudioBufferSize
        );

    }

    @Override
    protected void initAudioCodec(){
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024*16);

        try {
            mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            // Set before configure so the encoder runs in asynchronous mode and requests input
            // through mAudioCallback.
            mAudioCodec.setCallback(mAudioCallback);
            mAudioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
