/*
 * Shows a floating recording-settings panel whose controls write each choice straight to
 * SettingData: profile source (front camera or image), audio source (microphone or game sound),
 * profile size through a seek bar, and recording resolution stepped with left and right arrows.
 * The constructor inflates the layout and then runs initializers in a fixed order. Each pair of
 * radio buttons is kept in a list, and its listener unchecks the other button so only one stays
 * checked. The close button and key events that the child views do not handle are passed to a
 * DispatchKeyListener supplied from outside.
 */
package com.sec.game.gamecast.floatingui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.floatingui.R;
import com.sec.game.gamecast.floatingui.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class RecordSettingPopupView extends LinearLayout {
    private Context mContext;
    private RadioButton mProfileSource_RadioButton1;
    private RadioButton mProfileSource_RadioButton2;
    private List<RadioButton> mProfileSourceRadioList = new ArrayList<RadioButton>();
    private List<RadioButton> mAudioSourceRadioList = new ArrayList<RadioButton>();

    private RadioButton mAudioSettings_RadioButton1;
    private RadioButton mAudioSettings_RadioButton2;
    private ImageButton mBtnLeftArrow;
    private ImageButton mBtnRightArrow;
    private int mNextIndex;
    private int mPrevIndex;
    private RadioGroup mRadioProfile;
    private RadioGroup mRadioAudio;
    private TextView mTextProfileSize;
    private SeekBar mSeekbar;
    private int mProfileSize;
    private Button mBtnClose;

    CompoundButton.OnCheckedChangeListener mRadioCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    /**
     * Stores 0 for the front camera and 1 for the image, then unchecks every other button in the
     * list to keep a single choice; the label refresh at the end runs on both checks and unchecks.
     */
    private CompoundButton.OnCheckedChangeListener mRecordTypeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                int id = buttonView.getId();
                if (id == R.id.qsetting_front_camera) {

                    SettingData.setProfileSource(mContext, 0);

                    // The click sound is played here only when DeviceUtil.hasLollipop_MR() returns
                    // false.
                    if(!DeviceUtil.hasLollipop_MR()) {
                        buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }
                if (id == R.id.qsetting_image) {
                    SettingData.setProfileSource(mContext, 1);
                    if(!DeviceUtil.hasLollipop_MR()) {
                        buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }
                // Unchecking a sibling calls this listener again with isChecked false, which skips
                // this block but still refreshes the label.
                for (RadioButton radio : mProfileSourceRadioList) {
                    if (radio != buttonView) {
                        radio.setChecked(false);
                    }
                }
            }
            updateTextProfileSize();
        }
    };

    /**
     * Stores 1 for the microphone; for game sound it stores 2 when in-app sound is available and 0
     * otherwise, so one button maps to two stored values.
     */
    private CompoundButton.OnCheckedChangeListener mAudioTypeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                int id = buttonView.getId();
                if (id == R.id.qsetting_microphone) {
                    SettingData.setAudioSource(mContext, 1);
                    if(!DeviceUtil.hasLollipop_MR()) {
                        buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }
                if (id == R.id.qsetting_gamesound) {
                    if (SettingData.getIsInAppSoundAvailable()) {
                        SettingData.setAudioSource(mContext, 2);
                    } else {
                        SettingData.setAudioSource(mContext, 0);
                    }
                    if(!DeviceUtil.hasLollipop_MR()) {
                        buttonView.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }
                for (RadioButton radio : mAudioSourceRadioList) {
                    if (radio != buttonView) {
                        radio.setChecked(false);
                    }
                }
            }
        }
    };

    /**
     * Saves the mapped percent on every progress change; no write happens during setup because the
     * listener is attached after the initial setProgress.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SLog.e("onProgressChanged");
            // For example, progress 30 becomes 75 + 15 = 90 and progress 80 becomes 75 + 45 + 25 =
            // 145.
            int seekSize = getProgressToPercent(progress);
            SettingData.setUserProfileSize(mContext, seekSize);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            SLog.e("onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SLog.e("onStopTrackingTouch");
        }
    };

    public RecordSettingPopupView(Context context) {
        super(context);
        mContext = context;

        // The layout is attached to this view, so the findViewById calls in the initializers can
        // find its children.
        inflate(context, R.layout.view_rec_setting_popup, this);

        initializeUIComponent();
    }

    /**
     * Order matters: initializeTextProfileSize must run before initializeProfileSource, because
     * the profile listener that runs there calls updateTextProfileSize, which needs
     * mTextProfileSize to be set.
     */
    private void initializeUIComponent() {
        initializeLayout();
        initializeTextProfileSize();
        initializeProfileSize();
        initializeProfileSource();
        initializeAudioSource();
        initializeResolution();
        setTextOnClickListener();
    }

    private void initializeLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.area_record_setting);
        // Returning true consumes every touch on the panel area, so it does not pass on to the
        // parent view.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initializeTextProfileSize() {
        mTextProfileSize = (TextView) findViewById(R.id.txt_profile_size);
        updateTextProfileSize();
    }

    private void updateTextProfileSize() {
        // Source 0 is the value the profile listener stores for the front camera.
        if(SettingData.getProfileSource(getContext()) == 0) {
            mTextProfileSize.setText("Profile video size");
        } else {
            mTextProfileSize.setText("Profile image size");
        }
    }

    private void initializeResolution() {
        initializeResolutionComponent();
    }

    private void initializeResolutionComponent() {
        mBtnLeftArrow = (ImageButton) findViewById(R.id.qsettings_btn_left_arrow);
        mBtnLeftArrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setPrevResolution();
                setCurrentResolutionToTextView();
            }
        });
        mBtnRightArrow = (ImageButton) findViewById(R.id.qsettings_btn_right_arrow);
        mBtnRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextResolution();
                setCurrentResolutionToTextView();
            }
        });
        // Sets the starting arrow states and, through loadResolution, the starting resolution
        // label.
        checkRangeBoundary();
    }

    /**
     * Turns each arrow off at its end of the list. With 3 resolutions, index 0 turns off only the
     * left arrow and index 2 turns off only the right one. An unknown resolution (index -1) turns
     * off the left arrow.
     */
    private void checkRangeBoundary() {
        int index = loadResolution();

        SLog.e("mNextIndex :" + mNextIndex + "," + " mPrevIndex :" + mPrevIndex + "," + " " + index);

        if (index <= 0) {
            mBtnLeftArrow.setEnabled(false);
        } else {
            mBtnLeftArrow.setEnabled(true);
        }
        if (index >= SettingData.mRecordableResolutionList.size() - 1) {
            mBtnRightArrow.setEnabled(false);
        } else {
            mBtnRightArrow.setEnabled(true);
        }

    }

    /**
     * Steps to the next list entry and clamps it to the last one. With 3 entries, index 1 becomes
     * 2 and index 2 stays 2. An unknown resolution (-1) moves to entry 0.
     */
    private void setNextResolution() {
        int index = loadResolution();
        mNextIndex = index + 1;
        if (mNextIndex >= SettingData.mRecordableResolutionList.size()) {
            mNextIndex = SettingData.mRecordableResolutionList.size() - 1;
        }
        mPrevIndex = mNextIndex - 1;
        String nextResolution = SettingData.mRecordableResolutionList.get(mNextIndex);
        SettingData.setResolution(mContext, nextResolution);
        checkRangeBoundary();

    }

    /**
     * Steps back and clamps at 0, so index 0 stays 0 and an unknown resolution (-1 becomes -2)
     * also lands on 0.
     */
    private void setPrevResolution() {
        int index = loadResolution();
        mPrevIndex = index - 1;
        if (mPrevIndex < 0) {
            mPrevIndex = 0;
        }
        mNextIndex = mPrevIndex + 1;
        String prevResolution = SettingData.mRecordableResolutionList.get(mPrevIndex);
        SettingData.setResolution(mContext, prevResolution);
        checkRangeBoundary();
    }

    private void setCurrentResolutionToTextView() {
        String resolutionString = SettingData.getResolution(mContext);
        TextView resolutionSelected = (TextView) findViewById(R.id.txtResolutionSelected);
        resolutionSelected.setText(CommonUiUtil.getResolutionStringToText(resolutionString));
        resolutionSelected.invalidate();
    }

    /**
     * Refreshes the resolution label as a side effect, then returns the stored resolution's
     * position in the recordable list.
     */
    private int loadResolution() {
        String resolutionString = SettingData.getResolution(mContext);
        TextView resolutionSelected = (TextView) findViewById(R.id.txtResolutionSelected);
        resolutionSelected.setText(CommonUiUtil.getResolutionStringToText(resolutionString));
        resolutionSelected.invalidate();
        return findIndex(resolutionString);
    }

    /**
     * Returns the first matching position, or -1 when the string is not in the list;
     * resolutionString must not be null, or equals throws.
     */
    private int findIndex(String resolutionString) {
        for (int i = 0; i < SettingData.mRecordableResolutionList.size(); i++) {
            if (resolutionString.equals(SettingData.mRecordableResolutionList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void initializeAudioSource() {
        mAudioSettings_RadioButton1 = (RadioButton) findViewById(R.id.qsetting_microphone);
        mAudioSourceRadioList.add(mAudioSettings_RadioButton1);
        mAudioSettings_RadioButton2 = (RadioButton) findViewById(R.id.qsetting_gamesound);
        mAudioSourceRadioList.add(mAudioSettings_RadioButton2);

        // Stored values 0 and 2 both select the game-sound button and 1 selects the microphone;
        // any other value leaves both buttons unchecked.
        int type = SettingData.getAudioSource(mContext);
        RadioButton resultRadio = null;
        switch (type) {
            case 0:
                resultRadio = mAudioSourceRadioList.get(1);
                break;
            case 1:
                resultRadio = mAudioSourceRadioList.get(0);
                break;
            case 2:
                resultRadio = mAudioSourceRadioList.get(1);
                break;
        }
        if (resultRadio != null) {
            resultRadio.setChecked(true);
            // The listener is not attached yet, so setChecked does not fire it; calling it
            // directly saves the value again and unchecks the sibling. For example, a stored 2
            // becomes 0 when in-app sound is no longer available.
            mAudioTypeCheckedListener.onCheckedChanged(resultRadio, true);
        }
        setRadioButtonListener(mAudioSourceRadioList, mAudioTypeCheckedListener);
    }

    private void initializeProfileSource() {
        mProfileSource_RadioButton1 = (RadioButton) findViewById(R.id.qsetting_front_camera);
        mProfileSourceRadioList.add(mProfileSource_RadioButton1);

        mProfileSource_RadioButton2 = (RadioButton) findViewById(R.id.qsetting_image);
        mProfileSourceRadioList.add(mProfileSource_RadioButton2);

        int type = SettingData.getProfileSource(mContext);
        // The stored source must be 0 or 1, or get throws IndexOutOfBoundsException.
        RadioButton radio = mProfileSourceRadioList.get(type);

        radio.setChecked(true);
        // Called directly for the same reason as with the audio buttons; this also sets the label
        // text to match the source.
        mRecordTypeCheckedListener.onCheckedChanged(radio, true);

        setRadioButtonListener(mProfileSourceRadioList, mRecordTypeCheckedListener);
    }

    /**
     * Tapping a label clicks its radio button, so the label triggers the same listener; a label is
     * wired only if the layout contains it.
     */
    private void setTextOnClickListener() {

        TextView profile_radio1_tv = (TextView)findViewById(R.id.qsetting_front_camera_tv);
        TextView profile_radio2_tv = (TextView)findViewById(R.id.qsetting_image_tv);

        if(profile_radio1_tv!=null) {
            profile_radio1_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfileSource_RadioButton1.performClick();
                }
            });
        }

        if(profile_radio2_tv!=null) {
            profile_radio2_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProfileSource_RadioButton2.performClick();
                }
            });
        }

        TextView audioSetting_radio1_tv = (TextView)findViewById(R.id.qsetting_microphone_tv);
        TextView audioSetting_radio2_tv = (TextView)findViewById(R.id.qsetting_gamesound_tv);

        if(audioSetting_radio1_tv!=null) {
            audioSetting_radio1_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudioSettings_RadioButton1.performClick();
                }
            });
        }

        if(audioSetting_radio2_tv!=null) {
            audioSetting_radio2_tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudioSettings_RadioButton2.performClick();
                }
            });
        }

        // When in-app sound is unavailable the game-sound choice stores 0, and its label is
        // switched to the mute string to match.
        if(!SettingData.getIsInAppSoundAvailable()) {
            if(audioSetting_radio2_tv!=null) {
                audioSetting_radio2_tv.setText(R.string.MIDS_GC_OPT_MUTE);
                audioSetting_radio2_tv.invalidate();
            }
        }
    }

    private void setProfileSizeWithProgress(int progress) {
        // Maps progress 0..100 onto 70..132; for example, progress 50 gives 70 + 31 = 101.
        mProfileSize = 70 + (int) (progress * 0.62);
    }

    private int getSizeWithProgress(int progress) {
        return 70 + (int) (progress * 0.62);
    }

    private int getProgressUserProfileSize() {
        // Inverse of the mapping above; a stored size of 101 gives 31 * 100 / 62 = 50.
        return ((SettingData.getUserProfileSize(mContext)) - 70) * 100 / 62;
    }

    private void initializeProfileSize() {
        int recordSize = SettingData.getUserProfileSize(mContext);
        mProfileSize = UserProfile.getSize(mContext);

        mSeekbar = (SeekBar) findViewById(R.id.seekbar);
        mSeekbar.setMax(100);
        // The stored value is a percent in the 75..175 range and is turned back into a 0..100
        // position; SeekBar clamps a result outside that range.
        mSeekbar.setProgress(getPercentToProgress(recordSize));
        mSeekbar.setOnSeekBarChangeListener(mSeekBarListener);
        mBtnClose = (Button) findViewById(R.id.btn_close);

        mBtnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is null until setDispatchKeyListener is called, and in that case
                // close does nothing.
                if (mDispatchKeyListener != null) {
                    // Only an ACTION_UP BACK event is sent, with no matching ACTION_DOWN.
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                    mDispatchKeyListener.onDispatchKeyEvent(event);
                }
            }

        });

    }

    /**
     * Two linear pieces that meet at progress 50, which gives 100. Progress 0..50 maps to 75..100
     * in half steps. Progress 51..100 maps to 101..175 in steps of 1.5, and integer division drops
     * the fraction.
     */
    private int getProgressToPercent(int progress) {
        int percent = 75;
        if (progress <= 50) {
            percent += progress / 2;
        } else {
            percent += ((progress - 50) * 75 / 50) + 25;
        }
        return percent;
    }

    /**
     * Inverse of getProgressToPercent: 75 gives 0, 100 gives 50 and 175 gives 100. Integer
     * division makes the round trip inexact; progress 51 gives 101, which comes back as 50.
     */
    private int getPercentToProgress(int percent) {
        int progress = 0;
        if (percent <= 100) {
            progress = (percent - 75) * 50 / 25;
        } else {
            progress = (((percent - 100) * 50 / 75) + 50);
        }
        return progress;
    }

    /**
     * The listeners are attached only after the initial selection, so restoring the saved state
     * does not trigger them.
     */
    private void setRadioButtonListener(List<RadioButton> list, CompoundButton.OnCheckedChangeListener listener) {
        for (RadioButton radio : list) {
            radio.setOnCheckedChangeListener(listener);
        }
    }

    private DispatchKeyListener mDispatchKeyListener;

    public void setDispatchKeyListener(DispatchKeyListener dispatchKeyListener) {
        mDispatchKeyListener = dispatchKeyListener;
    }

    /**
     * Passes key events not handled by the child views to the DispatchKeyListener.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Child views get the event first. The listener sees it only when super returns false, and
        // its result becomes the return value.
        return super.dispatchKeyEvent(event) || (mDispatchKeyListener != null && mDispatchKeyListener.onDispatchKeyEvent(event));

    }

    /**
     * Returning true marks the key event as handled.
     */
    public interface DispatchKeyListener {
        boolean onDispatchKeyEvent(KeyEvent event);
    }
}
