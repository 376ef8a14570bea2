/*
 * Records the screen, and optionally audio, into an MP4 file. start() builds an AVC encoder whose
 * input surface backs a VirtualDisplay from a MediaProjection, creates the audio recorder chosen
 * by the audio source, and opens a MediaMuxer that it shares with that recorder. Both encoders'
 * callbacks write samples only after muxerStart() has seen every expected track format. With
 * audio, only the audio side starts at first, and the video encoder is started from muxerStart()
 * once the audio format arrives. The setters must run before start(), and stop() tears down under
 * lock, which the audio input callback also holds.
 */
package com.ixdeno.gamecastlib.v2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;

import com.ixdeno.gamecastlib.GameCastUtil;
import com.ixdeno.gamecastlib.mediaprojection.MediaProjectionGetter;
import com.ixdeno.gamecastlib.v2.audio.IAudioRecorder;
import com.ixdeno.gamecastlib.v2.audio.IntegrateAudioRecorder;
import com.ixdeno.gamecastlib.v2.audio.MicAudioRecorder;
import com.ixdeno.gamecastlib.v2.audio.SystemAudioRecorder;
import com.ixdeno.gamecastlib.v2.exception.GameCastException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *  MediaMuxer 에 데이터가 모두 전달되어야 muxerStart()를 할 수 있음
 *  ( Record 시작 시점이 mediaCodec 의 outputFormatChanged 시점보다 빠르면 오디오나 비디오가 missing 될 가능성이 생김 )
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GameCastRecorder {

    private static final String MIME_TYPE = "video/avc";
    private static final String TAG = "GameCastRecorder";
    /**
     * Encoder MIME type used for both the format and createEncoderByType; it starts equal to
     * MIME_TYPE and nothing here changes it.
     */
    private static String mTargetCodec = MIME_TYPE;

    // constants
    public static class AudioSource {
        /**
         * initAudio only creates a recorder for MIC, VOICE_RECOGNITION (both the microphone
         * recorder, which reads the VOICE_RECOGNITION source), INTEGRATE and SYSTEM. NONE records
         * video only and leaves mAudioRecorder unset.
         */
        public static final int MIC = 1; // Microphone audio source
        public static final int INTEGRATE = 3;
        public static final int VOICE_RECOGNITION = 6;
        public static final int SYSTEM = 1001;
        public static final int NONE = 0;  // not use audio
    }

    /**
     * Monitor held by stop() and by the audio input callback, so an audio read and the teardown of
     * codecs and muxer cannot run at the same time.
     */
    public Object lock = new Object();

    private AudioManager mAudioManager;
    private Context mContext;
    /**
     * Volatile because muxerStart() sets it on a codec callback thread, and both encoders' output
     * callbacks read it to decide whether to drop samples.
     */
    private volatile boolean mMuxerStarted;
    /**
     * Stays -1 until the video encoder reports its output format and the track is added;
     * muxerStart() waits on it.
     */
    private int mVideoTrackIndex;
    /**
     * True when a wired or Bluetooth headset is on; initEnvironment() sets it at start(), and
     * AudioUtil's receiver updates it while recording.
     */
    private boolean mIsSystemAudioRecording = false;


    private String mOutputFileName;
    private int mAudioSource;
    /**
     * Only prepare() checks it, and it requires MediaRecorder.VideoSource.SURFACE.
     */
    private int mVideoSource;
    private int mVideoBitrate;
    private int mVideoFrameRate;
    private int mWidth;
    private int mHeight;

    private MediaCodec mVideoCodec;
    private Surface mVideoCodecSurface;
    private MediaMuxer mMediaMuxer;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mMediaProjection;

    private IAudioRecorder mAudioRecorder;
    private volatile boolean mIsRecording;


    /**
     * Only this constructor gets an AudioManager; with the no-argument one, mContext and
     * mAudioManager stay null and initEnvironment() skips the headset check.
     */
    public GameCastRecorder(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public GameCastRecorder(){ }

    public Context getContext() {
        return mContext;
    }

    /**
     * Order matters: the encoder's input surface must exist before the virtual display targets it,
     * and the audio recorder must exist before initMuxer() hands it the muxer.
     */
    private void init() {
        initEnvironment();
        initVideo();
        initAudio();
        initMuxer();
    }

    /**
     * With audio, only the audio recorder starts here; the video encoder starts later from
     * muxerStart(), which the audio format change triggers. Without audio, the video encoder
     * starts at once.
     */
    private void startRecording() {
        if(mAudioSource != AudioSource.NONE)
            mAudioRecorder.start();
        else
            mVideoCodec.start();
    }

    private void initAudio() {
        // Any other value, including NONE, leaves mAudioRecorder as it was.
        switch (mAudioSource) {
            case AudioSource.MIC:
            case AudioSource.VOICE_RECOGNITION:
                mAudioRecorder = new MicAudioRecorder(this);
                break;
            case AudioSource.INTEGRATE:
                mAudioRecorder = new IntegrateAudioRecorder(this);
                break;
            case AudioSource.SYSTEM:
                mAudioRecorder = new SystemAudioRecorder(this);
                break;
        }

        if(mAudioSource != AudioSource.NONE)
            mAudioRecorder.initAudio();
    }

    private void initVideo() {
        initVideoCodec();
        initVirtualDisplay();
    }

    private void initEnvironment() {
        // Reset for each session so muxerStart() waits for a new video format before starting the
        // new muxer.
        mVideoTrackIndex = -1;
        mMuxerStarted = false;

        // 이어폰 / 블루투스 헤드셋 연결 여부 확인
        if(mAudioManager != null) {
            if (mAudioManager.isBluetoothA2dpOn() || mAudioManager.isWiredHeadsetOn())
                activeSystemAudioRecording();
            else
                deactiveSystemAudioRecording();
        }
    }

    public boolean isMuxerStarted() {
        return mMuxerStarted;
    }

    /**
     * Both encoders call this from onOutputFormatChanged on their callback threads; it is
     * synchronized so the check-then-start of the muxer happens once. Example with audio: the
     * audio format arrives first while the video index is still -1, so the video encoder starts
     * and the muxer waits. When the video format arrives, both indexes are set and the muxer
     * starts.
     */
    synchronized public void muxerStart() {
        // video codec start
        if(mAudioSource != GameCastRecorder.AudioSource.NONE && mVideoTrackIndex == -1)
            mVideoCodec.start();

        // muxer start
        if(mAudioSource != AudioSource.NONE) {
            if (mAudioRecorder.getAudioTrackIndex() != -1 && mVideoTrackIndex != -1 && !mMuxerStarted) {
                mMediaMuxer.start();
                Log.e(TAG, "muxerStart()");
                mMuxerStarted = true;
            }
        }
        else {    // video track only
            if(mVideoTrackIndex != -1 && !mMuxerStarted) {
                mMediaMuxer.start();
                Log.e(TAG, "muxerStart()");
                mMuxerStarted = true;
            }
        }
    }

    /**
     * Any exception from the recorder is only printed, including the one from a null recorder when
     * no audio source was set, so stop() still goes on to release the muxer.
     */
    public void stopAudioRecording() {
        try{
            mAudioRecorder.stop();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recording flag is set only after codecs are configured and started, and the audio input
     * callback reads no data until it is true.
     */
    public void start() {
        init();
        startRecording();
        mIsRecording = true;
    }

    /**
     * Releases the display and projection first so no new frames reach the encoder, then stops the
     * encoders, and releases the muxer last.
     */
    public void stop() {

        synchronized (lock) {
            stopVideoRecording();
            stopAudioRecording();
            stopMuxing();
            mIsRecording = false;
        }
    }

    private void stopVideoRecording() {
        stopVirtualDisplay();
        stopVideoCodec();
    }

    private void stopMuxing() {
        try {
            mMediaMuxer.release();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVirtualDisplay() {
        try {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            mMediaProjection.stop();
            mMediaProjection = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVideoCodec() {
        try {
            mVideoCodec.stop();
            mVideoCodec.release();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMuxer() {
        // create muxer
        GameCastUtil.getInstance().checkParentDirectoryExist(mOutputFileName);
        try {
            mMediaMuxer = new MediaMuxer(mOutputFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            // Without a muxer nothing can be written, so start() fails here.
            throw new IllegalStateException("cannot open " + mOutputFileName, e);
        }

        // connect audio recorder with muxer
        if(mAudioSource != AudioSource.NONE)
            mAudioRecorder.setMediaMuxer(mMediaMuxer);
    }

    /**
     * The encoder takes frames from an input surface (COLOR_FormatSurface) and emits one key frame
     * per second. setCallback comes before configure because MediaCodec needs that order for
     * asynchronous mode. An IOException from creating the encoder is only printed.
     */
    private void initVideoCodec() {
        MediaFormat format = MediaFormat.createVideoFormat(mTargetCodec, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoFrameRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mVideoCodec = MediaCodec.createEncoderByType(mTargetCodec);
            mVideoCodec.setCallback(videoCodecCallback);
            mVideoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The surface exists only after configure, and the virtual display draws into it.
            mVideoCodecSurface = mVideoCodec.createInputSurface();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initVirtualDisplay() {
        // With no projection, no virtual display is created and the encoder receives no frames.
        mMediaProjection = MediaProjectionGetter.getMediaProjection(mContext, true);
        if(mMediaProjection != null) {
            try {
                // 160 is the display density in dpi and 0 means no flags; the display renders
                // straight into the encoder's input surface.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("GameCast", mWidth, mHeight,
                        160, 0, mVideoCodecSurface, null, null);
            }catch(Exception e) {
                // retry once with a fresh projection
                mMediaProjection = MediaProjectionGetter.getMediaProjection(mContext, true);
                // A second failure here is not caught and propagates out of start().
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("GameCast", mWidth, mHeight,
                        160, 0, mVideoCodecSurface, null, null);
            }
        }
    }


    /**
     * Runs on the codec's callback thread; input comes from a surface, so onInputBufferAvailable
     * has nothing to do.
     */
    MediaCodec.Callback videoCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) { }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {

            // Get the output buffer
            ByteBuffer encodeData;
            try {
                // getOutputBuffer can throw while the codec is stopping; the index is then handed
                // back and the buffer skipped.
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
                // Zeroing the size makes the next branch skip codec config data, so it is never
                // written as a sample.
                info.size = 0;
            }

            // when size of encoded video data is not 0
            if (info.size != 0) {
                // mediamuxer 가 started 상태가 아닌데 buffer 를 내보내려 하면 오류 발생
                if(!mMuxerStarted) {
                    // Frames encoded before the muxer starts are released unwritten and are lost.
                    try {codec.releaseOutputBuffer(index, false); }catch (Exception e) {e.printStackTrace();}
                    return;
                }

                // Muxing
                long presentationTimeUs = System.nanoTime() / 1000;
                // The encoder's timestamp is replaced with System.nanoTime() in microseconds, the
                // same clock the audio side writes, so the tracks share a time base; for example,
                // 5,000,000,000 ns gives 5,000,000 us.
                info.presentationTimeUs = presentationTimeUs;
                mMediaMuxer.writeSampleData(mVideoTrackIndex, encodeData, info);
            }

            // Logic for END_OF_STREAM
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "BUFFER_FLAG_END_OF_STREAM");
            }
            // Every path returns the buffer to the codec; without that, the encoder runs out of
            // output buffers.
            try {codec.releaseOutputBuffer(index, false); }catch (Exception e) {e.printStackTrace();}

        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            Log.e(TAG, "[video] onError" + e);
            e.printStackTrace();
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            Log.i(TAG, "[video] onOutputFormatChanged");
            // Adds the video track, then lets muxerStart() decide whether all tracks are ready.
            mVideoTrackIndex = mMediaMuxer.addTrack(format);
            muxerStart();
        }
    };


    /**
     *  getter / setter
     **/

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean ismIsSystemAudioRecording() {
        return mIsSystemAudioRecording;
    }

    public void activeSystemAudioRecording() {
        mIsSystemAudioRecording = true;
    }

    public void deactiveSystemAudioRecording() {
        mIsSystemAudioRecording = false;
    }

    public void setAudioSource(int audioSource) {
        mAudioSource = audioSource;
    }

    public void setVideoSource(int videoSource) {
        mVideoSource = videoSource;
    }

    public void setBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setVideoFrameRate(int frameRate) {
        mVideoFrameRate = frameRate;
    }

    public void setVideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setOutputFile(String outputFileName) {
        mOutputFileName = outputFileName;
    }

    /**
     * Only validates the video source; nothing is created here.
     */
    public void prepare() throws Exception {
        // if video source is not surface
        if (mVideoSource != MediaRecorder.VideoSource.SURFACE)
            throw new GameCastException("VideoSource is not SURFACE");
    }

}
