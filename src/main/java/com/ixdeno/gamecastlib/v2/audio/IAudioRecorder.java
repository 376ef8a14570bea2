/*
 * Shared base for the audio capture paths: subclasses create the AudioRecord and the audio
 * encoder, and this class moves PCM from one to the other and writes encoded output into the
 * MediaMuxer that GameCastRecorder owns. mAudioCallback fills each encoder input buffer with a
 * read from the AudioRecord. It writes output only once the recorder reports the muxer started,
 * and on the format change it adds the audio track and calls muxerStart(). Callers run
 * initAudio(), then setMediaMuxer(), then start(), and finally stop().
 */
package com.ixdeno.gamecastlib.v2.audio;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ixdeno.gamecastlib.v2.GameCastRecorder;

import java.nio.ByteBuffer;

public abstract class IAudioRecorder{

    protected static final String TAG = "AudioRecorder";

    protected GameCastRecorder mRecorder;
    protected AudioRecord mAudioRecord;
    protected MediaCodec mAudioCodec;

    /**
     * Byte count requested by each AudioRecord read; this class only reads it and never assigns
     * it.
     */
    protected int mAudioBufferSize;
    /**
     * Volatile because it is set on the codec callback thread and read by muxerStart() on another;
     * it stays -1 until the audio format arrives.
     */
    protected volatile int mAudioTrackIndex;



    MediaCodec.Callback mAudioCallback = new MediaCodec.Callback() {

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            // Holds the recorder's lock so stop() cannot release the codec or AudioRecord in the
            // middle of a read.
            synchronized (mRecorder.lock) {
                ByteBuffer rawBuffer;

                // codec 객체를 destroy 했는데 onInputBufferAvailable 이 발생할 수 있음
                try {
                    rawBuffer = codec.getInputBuffer(index);
                }catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // audio record 가 초기화가 되었고, 녹화 중이라면 audioRecord 로부터 data 를 읽어옴
                if( mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED && mRecorder.isRecording() ) {
                    // Blocking read of up to mAudioBufferSize bytes straight into the codec's
                    // input buffer; the result is a byte count or a negative error code.
                    int result = mAudioRecord.read(rawBuffer, mAudioBufferSize);

                    switch (result) {
                        case AudioRecord.ERROR_BAD_VALUE:
                            Log.e(TAG, "[audio] ERROR_BAD_VALUE, result " + result);
                            break;
                        case AudioRecord.ERROR_INVALID_OPERATION:
                            Log.e(TAG, "[audio] ERROR_INVALID_OPERATION, result " + result);
                            break;
                        default: {
                            // queue input buffer
                            long presentationTimeUs = System.nanoTime() / 1000;

                            try {
                                // Queues the bytes read at offset 0 with no flags.
                                mAudioCodec.queueInputBuffer(index, 0, result, presentationTimeUs, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            // Get the output buffer; the codec may already be released while stopping
            ByteBuffer encodeData;
            try {
                encodeData = codec.getOutputBuffer(index);
            }catch (Exception e) {
                e.printStackTrace();
                try {
                    codec.releaseOutputBuffer(index, false);
                }catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // Logic for CSD
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Zeroing the size keeps codec config data out of the sample stream.
                info.size = 0;
            }

            // when size of audio data with encoded is not 0
            if (info.size != 0) {
                // mediamuxer 가 started 상태가 아닌데 buffer 를 내보내려 하면 오류 발생
                if(!mRecorder.isMuxerStarted()) {
                    // Output encoded before the muxer starts is released unwritten and is lost.
                    try {codec.releaseOutputBuffer(index, false); }catch (Exception e) {e.printStackTrace();}
                    return;
                }

                // Muxing
                long presentationTimeUs = System.nanoTime() / 1000;
                // As on the video side, the written timestamp is System.nanoTime() in microseconds
                // rather than the encoder's, so both tracks share one clock.
                info.presentationTimeUs = presentationTimeUs;
                mMediaMuxer.writeSampleData(mAudioTrackIndex, encodeData, info);
            }

            // Logic for END_OF_STREAM
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");
            }
            // Every path returns the buffer; otherwise the encoder stalls with no free output
            // buffers.
            try {codec.releaseOutputBuffer(index, false); }catch (Exception e) {e.printStackTrace();}


        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            Log.e(TAG, "[audio] onError");
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            Log.i(TAG, "[audio] onOutputFormatChanged");
            // Records the audio track; muxerStart() then starts the video encoder or the muxer,
            // depending on which track is still missing.
            mAudioTrackIndex = mMediaMuxer.addTrack(format);
            mRecorder.muxerStart();
        }
    };

    protected MediaMuxer mMediaMuxer;

    public IAudioRecorder(GameCastRecorder recorder) {
        mRecorder = recorder;
        mAudioTrackIndex = -1;
    }

    /**
     * muxerStart() reads this to tell whether the audio track has been added.
     */
    synchronized public int getAudioTrackIndex() {
        return mAudioTrackIndex;
    }

    public AudioRecord getAudioRecord() {
        return mAudioRecord;
    }

    abstract protected void initAudioRecord();
    abstract protected void initAudioCodec();

    public void initAudio() {
        initAudioRecord();
        initAudioCodec();
    }

    public void setMediaMuxer(MediaMuxer mediaMuxer) {
        mMediaMuxer = mediaMuxer;
    }

    /**
     * Starts capture before the encoder so the first input callbacks can read data.
     */
    public void start() {
        mAudioRecord.startRecording();
        mAudioCodec.start();
    }

    /**
     * Stops the encoder before the AudioRecord, then releases both; neither can be started again
     * afterwards.
     */
    public void stop() {
        mAudioCodec.stop();
        mAudioRecord.stop();
        mAudioCodec.release();
        mAudioRecord.release();
    }
}
