/*
 * Captures microphone audio and a second stream from the recorder's SYSTEM source, both as 48 kHz
 * stereo 16-bit PCM, and feeds them to an asynchronous AAC encoder whose output is written to the
 * shared muxer. initAudioRecord and initAudioCodec must run before start. stop releases every
 * object, so nothing can be restarted without initialising again. Each time the codec offers an
 * input buffer, the callback reads one minimum-size chunk from each source. It then either sums
 * the two chunks with clamping or copies the microphone chunk alone, and queues the result with a
 * monotonic timestamp. Encoded output is dropped until the muxer has started, which follows
 * onOutputFormatChanged registering the audio track.
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.ixdeno.gamecastlib.v2.GameCastRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class IntegrateAudioRecorder extends IAudioRecorder{

    /**
     * Second capture for the SYSTEM source; it is started, read, stopped and released alongside
     * the inherited microphone record.
     */
    private AudioRecord mSystemAudioRecord;
    /**
     * Taken from the recorder in initAudioRecord and used by getVolume to reach the AudioManager.
     */
    private Context mContext;
    /**
     * Byte size of one system read; it is computed with the same arguments as mAudioBufferSize, so
     * the two sizes are equal and the mixing loop can index both arrays with one counter.
     */
    private int mSystemAudioBufferSize;

    public IntegrateAudioRecorder(GameCastRecorder recorder) {
        super(recorder);
    }

    @Override
    protected void initAudioRecord() {
        // The smallest byte count the platform accepts for this rate, layout and encoding; the
        // same value later sizes every microphone read and every queued input chunk.
        mAudioBufferSize = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        mAudioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                48000,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                mAudioBufferSize
        );

        mSystemAudioBufferSize = AudioRecord.getMinBufferSize(48000,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // non-public audio source id
        mSystemAudioRecord = new AudioRecord(
                GameCastRecorder.AudioSource.SYSTEM,
                48000,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                mSystemAudioBufferSize
        );

        mContext = mRecorder.getContext();
    }

    @Override
    public void start() {
        // Both records start before the codec so audio is already being captured when the codec
        // begins calling onInputBufferAvailable.
        mAudioRecord.startRecording();
        mSystemAudioRecord.startRecording();
        mAudioCodec.start();
    }

    @Override
    protected void initAudioCodec(){
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // AAC-LC at 48 kHz stereo and 128 kbit/s matches the PCM layout read from both records; a
        // maximum input size of 1024*16 = 16384 bytes bounds each queued chunk.
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024*16);

        try {
            mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            // The callback is registered before configure, which puts the encoder in asynchronous
            // mode, so buffers arrive through mAudioCallback instead of being dequeued.
            mAudioCodec.setCallback(mAudioCallback);
            mAudioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            // On failure only the stack trace is printed, and mAudioCodec is not assigned.
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // Everything is stopped before anything is released; after release these objects cannot be
        // started again.
        mAudioRecord.stop();
        mSystemAudioRecord.stop();
        mAudioCodec.stop();

        mAudioRecord.release();
        mSystemAudioRecord.release();
        mAudioCodec.release();
    }

    MediaCodec.Callback mAudioCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Holds the recorder's shared lock for the whole fill-and-queue step, so it never
            // overlaps other code that synchronizes on that lock.
            synchronized (mRecorder.lock) {
                ByteBuffer rawBuffer;
                try {
                    rawBuffer = codec.getInputBuffer(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // If either record failed to initialise, nothing is read and this buffer index is
                // not queued.
                if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED &&
                        mSystemAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    // A fresh zero-filled array of mAudioBufferSize/2 samples; a 3840-byte
                    // minimum, for example, gives 1920 shorts. Read errors are only logged and
                    // leave the zeros in place, so silence is encoded. A short read also leaves
                    // the tail zero.
                    short[] micArr = new short[mAudioBufferSize / 2];

                    int sizeOfMicArr = mAudioRecord.read(micArr, 0, mAudioBufferSize / 2);
                    switch (sizeOfMicArr) {
                        case AudioRecord.ERROR_INVALID_OPERATION:
                            Log.e(TAG, "[MicAudio] ERROR_INVALID_OPERATION, result " + sizeOfMicArr);
                            break;
                        case AudioRecord.ERROR_BAD_VALUE:
                            Log.e(TAG, "[MicAudio] ERROR_BAD_VALUE, result " + sizeOfMicArr);
                            break;
                    }

                    // get audio from system
                    if (mRecorder.ismIsSystemAudioRecording()) {
                        short[] systemArr = new short[mSystemAudioBufferSize / 2];
                        int sizeOfSystemArr = mSystemAudioRecord.read(systemArr, 0, mSystemAudioBufferSize / 2);
                        switch (sizeOfSystemArr) {
                            case AudioRecord.ERROR_INVALID_OPERATION:
                                Log.e(TAG, "[SystemAudio] ERROR_INVALID_OPERATION, result " + sizeOfSystemArr);
                                break;
                            case AudioRecord.ERROR_BAD_VALUE:
                                Log.e(TAG, "[SystemAudio] ERROR_BAD_VALUE, result " + sizeOfSystemArr);
                                break;
                        }

                        // mixing
                        mixingAudioFrom(micArr, systemArr, rawBuffer);
                    } else {
                        // just copy
                        copyAudioArray(micArr, rawBuffer);
                    }

                    // A 2,500,000,000 ns reading becomes 2,500,000 us.
                    long presentationTimeUs = System.nanoTime() / 1000; // ns -> us

                    try {
                        // The queued length is mAudioBufferSize bytes, which equals the two bytes
                        // per sample written for mAudioBufferSize/2 samples.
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
                // Even when the buffer cannot be fetched, it is still handed back so the codec
                // keeps its output slots.
                try {
                    codec.releaseOutputBuffer(index, false);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // Codec-config data has its size zeroed so it is never written as a sample; the muxer
            // gets the format through addTrack in onOutputFormatChanged instead.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
            if (info.size != 0) {
                // Encoded frames produced before the muxer has started are released and discarded.
                if (!mRecorder.isMuxerStarted()) {
                    try {
                        codec.releaseOutputBuffer(index, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    // The encoder's own timestamp is replaced by the current monotonic time in
                    // microseconds.
                    long presentationTimeUs = System.nanoTime() / 1000; // ns -> us
                    info.presentationTimeUs = presentationTimeUs;
                }

                // mAudioTrackIndex was set in onOutputFormatChanged before this callback called
                // muxerStart.
                mMediaMuxer.writeSampleData(mAudioTrackIndex, encodeData, info);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");

            // Every path that reaches here returns the buffer to the codec without rendering.
            try {
                codec.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Codec errors are only logged; capture and encoding are not stopped here.
            Log.e(TAG, "[audio] onError");

        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.i(TAG, "[audio] onOutputFormatChanged");
            // The track is added before muxerStart, because a MediaMuxer accepts no new tracks
            // once it has started.
            mAudioTrackIndex = mMediaMuxer.addTrack(format);
            mRecorder.muxerStart();
        }
    };

    /**
     * Writes mAudioBufferSize/2 microphone samples into the codec input buffer, two bytes each, at
     * the buffer's current position and in its byte order.
     */
    private void copyAudioArray(short[] micArr, ByteBuffer rawBuffer) {
        short data;
        for (int j = 0; j < mAudioBufferSize / 2; j++) {
            data = micArr[j];
            if (data >= Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            } else if (data <= Short.MIN_VALUE) {
                data = Short.MIN_VALUE;
            }

            rawBuffer.putShort(data);
        }
    }

    /**
     * Returns the current STREAM_MUSIC volume index. mContext must already have been set by
     * initAudioRecord.
     */
    private int getVolume() {
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

        return volume;
    }

    /**
     * Adds each pair of samples in int arithmetic so the sum cannot wrap, then clamps it to the
     * 16-bit range. For example, 30000 + 10000 = 40000 becomes 32767, -20000 + -15000 = -35000
     * becomes -32768, and 1000 + -300 = 700 passes unchanged.
     */
    private void mixingAudioFrom(short[] micArr, short[] systemArr, ByteBuffer rawBuffer) {
        short data;
        for (int j = 0; j < mSystemAudioBufferSize / 2; j++) {
            int result = systemArr[j] + micArr[j];

            if (result >= Short.MAX_VALUE) {
                data = Short.MAX_VALUE;
            } else if (result <= Short.MIN_VALUE) {
                data = Short.MIN_VALUE;
            } else {
                data = (short) result;
            }

            rawBuffer.putShort(data);
        }
    }

    /**
     * Finds the peak absolute sample, then does one of two things. With noise reduction on and the
     * peak below noiseReductionRange, it zeroes the whole array. Otherwise it rescales each sample
     * so the peak maps to normalizedMaxValue. Example: with peak 8000 and target 16000, a sample
     * of 4000 becomes 8000; with a peak of 300, a range of 500 and noise reduction on, every
     * sample becomes 0.
     */
    private void normalize(short[] data, boolean isNoiseReduction, short noiseReductionRange, short normalizedMaxValue) {
        short max = 0;
        for (int i = 0; i < data.length; i++) {
            short temp = (short) Math.abs(data[i]);
            if (temp > max) max = temp;
        }

        for (int i = 0; i < data.length; i++) {
            if (isNoiseReduction && max < noiseReductionRange) {
                data[i] = 0;
            } else {
                data[i] = normalize(data[i], max, normalizedMaxValue);
            }
        }
    }

    private short normalize(short value, short max, short normalizedMaxValue) {
        // A zero peak means every sample is zero; returning 0 here avoids dividing by zero.
        if (max == 0) return 0;

        // The product is formed as an int, so 4000 * 16000 = 64,000,000 does not overflow before
        // the division by max.
        short normalizedValue = (short) Math.round(value * normalizedMaxValue / max);
        return normalizedValue;
    }
}
