/*
 * Captures audio from the recorder's SYSTEM source only, as 48 kHz stereo 16-bit PCM, and encodes
 * it to AAC-LC through an asynchronous MediaCodec whose output goes to the shared muxer.
 * initAudioRecord and initAudioCodec set up the record and the encoder with matching rate and
 * channel count. On each input-buffer callback, one minimum-size chunk is read, copied into the
 * codec buffer and queued with a monotonic timestamp in microseconds. Encoded output is discarded
 * until the recorder reports that the muxer has started, which follows the audio track being added
 * in onOutputFormatChanged.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.ixdeno.gamecastlib.v2.GameCastRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SystemAudioRecorder extends IAudioRecorder {

    public SystemAudioRecorder(GameCastRecorder recorder) {
        super(recorder);
    }

    @Override
    protected void initAudioRecord() {
        // This minimum byte size sizes both the record and each read. A size of 3840 bytes, for
        // example, means 1920 samples per read and 3840 bytes queued.
        mAudioBufferSize = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        // non-public audio source id
        mAudioRecord = new AudioRecord(
                GameCastRecorder.AudioSource.SYSTEM,
                48000,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                mAudioBufferSize
        );

    }


    @Override
    protected void initAudioCodec(){
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024*16);


        try {
            mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            // Set before configure so the encoder runs asynchronously and drives each read through
            // mAudioCallback.
            mAudioCodec.setCallback(mAudioCallback);
            mAudioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    MediaCodec.Callback mAudioCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Holds the recorder's shared lock while filling and queuing, so this step never
            // overlaps other code that synchronizes on that lock.
            synchronized (mRecorder.lock) {
                ByteBuffer rawBuffer;
                try {
                    rawBuffer = codec.getInputBuffer(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // If the record failed to initialise, the buffer is neither filled nor queued.
                if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // The new array starts zero-filled. Read errors are only logged, so a failed
                    // or short read leaves zeros that are encoded as silence.
                    short[] systemArr = new short[mAudioBufferSize / 2];

                    int sizeOfSystemArr = mAudioRecord.read(systemArr, 0, mAudioBufferSize / 2);
                    switch (sizeOfSystemArr) {
                        case AudioRecord.ERROR_INVALID_OPERATION:
                            Log.e(TAG, "[MicAudio] ERROR_INVALID_OPERATION, result " + sizeOfSystemArr);
                            break;
                        case AudioRecord.ERROR_BAD_VALUE:
                            Log.e(TAG, "[MicAudio] ERROR_BAD_VALUE, result " + sizeOfSystemArr);
                            break;
                    }

                    // just copy
                    copyAudioArray(systemArr, rawBuffer);

                    long presentationTimeUs = System.nanoTime() / 1000; // ns -> us

                    try {
                        // The queued length of mAudioBufferSize bytes equals the two bytes written
                        // per sample for mAudioBufferSize/2 samples.
                        mAudioCodec.queueInputBuffer(index, 0, mAudioBufferSize, presentationTimeUs, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            ByteBuffer encodeData;
            try {
                encodeData = codec.getOutputBuffer(index);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // The buffer is still handed back when it cannot be fetched, so the codec
                    // keeps its output slots.
                    codec.releaseOutputBuffer(index, false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // Codec-config data has its size zeroed so it is never written as a sample; the muxer
            // receives the format through addTrack instead.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
            if (info.size != 0) {
                // Encoded frames produced before the muxer has started are released and dropped.
                if (!mRecorder.isMuxerStarted()) {
                    try {
                        codec.releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    long presentationTimeUs = System.nanoTime() / 1000; // ns -> us
                    // The encoder's timestamp is overwritten with the current monotonic time, so
                    // samples are stamped by the time they are written.
                    info.presentationTimeUs = presentationTimeUs;
                }

                // mAudioTrackIndex comes from onOutputFormatChanged, which runs before this
                // callback starts the muxer.
                mMediaMuxer.writeSampleData(mAudioTrackIndex, encodeData, info);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");

            try {
                codec.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.e(TAG, "[audio] onError");

        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.i(TAG, "[audio] onOutputFormatChanged");
            // The track is added before muxerStart, because a MediaMuxer accepts no new tracks
            // once started.
            mAudioTrackIndex = mMediaMuxer.addTrack(format);
            mRecorder.muxerStart();
        }
    };

    /**
     * Writes mAudioBufferSize/2 samples into the codec input buffer with putShort, two bytes each,
     * at the buffer's current position.
     */
    private void copyAudioArray(short[] systemArr, ByteBuffer rawBuffer) {
        short data;
        for (int j = 0; j < mAudioBufferSize / 2; j++) {
            data = systemArr[j];
            if (data >= Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            } else if (data <= Short.MIN_VALUE) {
                data = Short.MIN_VALUE;
            }

            rawBuffer.putShort(data);
        }
    }
}
