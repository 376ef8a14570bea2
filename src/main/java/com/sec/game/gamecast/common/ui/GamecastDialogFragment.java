/*
 * Builds one of several popup dialogs, choosing the layout and the wiring from the POPUP_CASE enum
 * stored in the fragment arguments under "mode". A caller constructs the fragment, then calls the
 * matching setContent…, setButtonString and addCustom…Listener methods before showing it, because
 * onCreateDialog reads those fields each time it builds the dialog. The instance is retained
 * across configuration changes, so fields, listeners and a running task outlive a rotation while
 * the views are rebuilt. POPUP_CASE7 copies the files queued by clearProgressData/setProgressData
 * in a ProgressTask, while a FileCopyProgressChecker drives the progress views and the completion
 * handling. The static getCurrent… helpers let click listeners read the chosen value back from the
 * view they receive.
 */
package com.sec.game.gamecast.common.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.game.gamecast.common.R;
import com.sec.game.gamecast.common.analytics.Analytics;
import com.sec.game.gamecast.common.analytics.AnalyticsUtil;
import com.sec.game.gamecast.common.analytics.GoogleAnalyticsManager;
import com.sec.game.gamecast.common.analytics.TapjoyManager;
import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.controller.GameCastDBManager;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecast.common.model.CopyItemInfo;
import com.sec.game.gamecast.common.model.SettingData;
import com.sec.game.gamecast.common.utility.CommonUiUtil;
import com.sec.game.gamecast.common.utility.CommonUtil;
import com.sec.game.gamecast.common.utility.DeviceInfo;
import com.sec.game.gamecast.common.utility.DeviceUtil;
import com.sec.game.gamecast.common.utility.FileCopyProgressChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The lint suppression is needed for the constructors that take arguments. Values they set outside
 * the arguments Bundle, such as button1Listener, last only as long as this instance does; if the
 * framework re-creates the fragment through the no-arg constructor, only the arguments come back.
 */
@SuppressLint("ValidFragment")
public class GamecastDialogFragment extends DialogFragment {

	/**
	 * Set when the copy task starts. The completion and cancel callbacks use it so they can write
	 * preferences and show toasts without going through the activity.
	 */
	private Context mApplicationContext;
	/**
	 * Each constant selects one branch of the switch in onCreateDialog. Default has no branch, so
	 * it produces a dialog with no content view.
	 */
	public static enum POPUP_CASE {
		POPUP_CASE1, POPUP_CASE2, POPUP_CASE3, POPUP_CASE4, POPUP_CASE4_2, POPUP_CASE5, POPUP_CASE6, POPUP_CASE7,
		POPUP_CASE8, POPUP_CASE8_1, POPUP_CASE9, POPUP_CASE10, POPUP_CASE11, POPUP_CASE_Bitrate, POPUP_CASE_GoogleAccount, Default
	}

	/**
	 * Handed to ProgressTask when POPUP_CASE7 starts copying. On completion, a true value makes
	 * the host activity go back unless that activity is GameVideoPlayerActivity.
	 */
	private boolean isRunOnOptionmenu;
	/**
	 * In POPUP_CASE1, 6, 8, 8_1 and 11, button1 is bound to the layout's "button2" id and button2
	 * to its "button1" id. A change to a layout must keep that crossing.
	 */
	private Button button1;
	private Button button2;
	private Button button3;

	/**
	 * A value of -1 means unset. Most cases fill in their title and content only when titleId > 0,
	 * so a dialog without a title id shows the layout's default texts.
	 */
	private int titleId = -1;
	private int contentId1 = -1;
	private int contentId2 = -1;
	private int contentId3 = -1;
	private int contentId4 = -1;
	private String contentLink;

	/**
	 * One radio row is built per entry; the row is tagged with the account string, which
	 * getCurrentRadioTag later returns.
	 */
	private String[] contentGoogleAcconts;
	
	/**
	 * In POPUP_CASE3, 0 checks the first item and any other value checks the second. In
	 * POPUP_CASE_Bitrate, 0 checks Auto and any other value is a child index into the bitrate
	 * layout.
	 */
	private int selectedPos = 0;
	/**
	 * Compared with each row tag in POPUP_CASE4, and with the high and low resolution strings in
	 * POPUP_CASE4_2, to decide which radio starts checked.
	 */
	private String selectedResolution = "";
	/**
	 * The initial file name for POPUP_CASE6. The dialog rewrites it without a trailing ".mp4", and
	 * the text watcher then compares the edit text against this stripped value.
	 */
	private String contentString1;
	private String contentString2;
	/**
	 * When > 0, POPUP_CASE1 uses contentId1's string as a format and fills it with this number.
	 * Otherwise the string is shown as is.
	 */
	private int mi_ContentValue1 = -1;
	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rbAuto;
	private RadioGroup rg1;

	/**
	 * Non-null while a copy is running. The POPUP_CASE7 show listener checks it so that a dialog
	 * rebuilt after a rotation does not start a second copy; onPostExecute clears it.
	 */
	ProgressTask mTask = null;
	/**
	 * Created the first time a task starts and reset by clearTaskData at every start, so counters
	 * never carry over between copies.
	 */
	TaskData mTaskData = null;

	/**
	 * Holds two shapes of detail for POPUP_CASE11. A single video has fileCnt null and the other
	 * fields set; a multi-selection summary has only fileCnt and fileSize set. POPUP_CASE11 tells
	 * them apart by fileCnt == null.
	 */
	public static class DetailData {
		public String fileName;
		public String createdTime;
		public String fileSize;
		public String resolution;
		public String length;
		public String path;
		public String fileCnt;
		public DetailData(String _fileName, String _createdTime, String _fileSize, String _resolution, String _length, String _path) {
			fileName = _fileName;
			createdTime = _createdTime;
			fileSize = _fileSize;
			resolution = _resolution;
			length = _length;
			path = _path;
			fileCnt = null;
		}
		/**
		 * fileCnt must hold a decimal integer, because POPUP_CASE11 passes it to Integer.parseInt.
		 */
		public DetailData(String _fileCnt, String _fileSize) {
			fileCnt = _fileCnt;
			fileName = null;
			createdTime = null;
			fileSize = _fileSize;
			resolution = null;
			length = null;
			path = null;
		}
	}
	DetailData mDetails;

	/**
	 * When true, the POPUP_CASE6 confirm button starts disabled and stays disabled while the text
	 * still equals the original name, so only a real rename can be confirmed.
	 */
	private boolean isChangeFilterOn = true;

	private TextView progressText1;
	private TextView progressText2;
	private ProgressBar progressBar;

	/**
	 * Created and emptied by clearProgressData and then filled by setProgressData. ProgressTask
	 * reads it by index, so each item's position ties together its copy, its deletion on cancel
	 * and its media scan.
	 */
	private ArrayList<CopyItemInfo> progressList;
	/**
	 * Created in ProgressTask.onPreExecute. It is stopped by onDestroyView (except during a
	 * configuration change) and by onCancelled, and cleared in onPostExecute.
	 */
	FileCopyProgressChecker fpc = null;

	/**
	 * Applied only when it is set before onCreateDialog runs.
	 */
	private DialogInterface.OnKeyListener customKeyListener = null;

	/**
	 * Besides plain buttons, button1Listener also handles row taps in POPUP_CASE4, 4_2 and
	 * Bitrate, and POPUP_CASE3 calls it after updating its radios. In those cases the single
	 * bottom button runs button2Listener.
	 */
	View.OnClickListener button1Listener;
	View.OnClickListener button2Listener;
	View.OnClickListener button3Listener;

	View.OnClickListener content1Listener;
	View.OnClickListener content2Listener;
	View.OnClickListener content3Listener;

	/**
	 * A value of -1 keeps the layout's own label. In POPUP_CASE1 and 11 with custom button mode
	 * on, -1 hides the button instead; in POPUP_CASE10, -1 hides the second or third button.
	 */
	private int buttonString1 = -1;
	private int buttonString2 = -1;
	private int buttonString3 = -1;
	private boolean customButtonMode = false;
	/**
	 * Used only by POPUP_CASE2. POPUP_CASE7 installs its own show listener.
	 */
	DialogInterface.OnShowListener onShowListener = null;

	/**
	 * Keeps Auto and the rg1 radios mutually exclusive: checking Auto clears every radio in rg1,
	 * and checking any other button unchecks Auto.
	 */
	CompoundButton.OnCheckedChangeListener bitrateCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.popup_case_bitrate_radioitem_auto) {
				if (isChecked) {
					rg1.clearCheck();
				}
			} else {
				if (isChecked) {
					rbAuto.setChecked(false);
				}
			}
		}
	};
	
	/**
	 * The framework needs a public no-arg constructor to re-create the fragment.
	 */
	public GamecastDialogFragment() {
	}

	/**
	 * The mode is stored as a Serializable in the arguments Bundle under "mode", so it survives
	 * re-creation; onCreateDialog reads it back with the same key.
	 */
	public GamecastDialogFragment(POPUP_CASE _popupcase) {
		Bundle args = new Bundle();
		args.putSerializable("mode", _popupcase);
		setArguments(args);
	}

	/**
	 * Only button1Listener is set here. The other listeners stay null unless addCustomListener
	 * supplies them.
	 */
	public GamecastDialogFragment(POPUP_CASE _popupcase, View.OnClickListener _button1Listener) {
		button1Listener = _button1Listener;
		Bundle args = new Bundle();
		args.putSerializable("mode", _popupcase);
		setArguments(args);
	}

	public void setOnShowListener(DialogInterface.OnShowListener _onShowListener) {
		onShowListener = _onShowListener;
	}

	public void setRunOnOptionmenu(boolean _mode) {
		isRunOnOptionmenu = _mode;
	}
	
	/**
	 * For POPUP_CASE4 and 4_2, v must be a direct child of the RadioGroup, and the result is the
	 * tag of the group's checked button. For POPUP_CASE_GoogleAccount, the group is found from the
	 * root view and the result is the tag of the first row whose inner radio is checked: an
	 * account string or Define.VALUE_ADD_GOOGLE_ACCOUNT. Any other case, or no checked row, gives
	 * "".
	 */
	public static String getCurrentRadioTag(View v, POPUP_CASE _case) {
		RadioGroup radioGroup;
		
		switch (_case) {
		case POPUP_CASE4:
		case POPUP_CASE4_2:
			radioGroup = (RadioGroup) v.getParent();
			return radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString();

		case POPUP_CASE_GoogleAccount:
			radioGroup = (RadioGroup) v.getRootView().findViewById(R.id.popup_case4_radiogroup);
			for (int i=0; i < radioGroup.getChildCount(); i++) {
				if (((RadioButton) radioGroup.getChildAt(i).findViewById(R.id.radio)).isChecked()) {
					return radioGroup.getChildAt(i).getTag().toString();
				}
			}
			break;
			
		default:
			break;
		}
		
		return "";
	}
	
	/**
	 * Maps the two POPUP_CASE3 row layouts to 0 and 1, matching the meaning of selectedPos. Any
	 * other view or case gives -1.
	 */
	public static int getCurrentRadioPosition(View v, POPUP_CASE _case) {
		switch (_case) {
			case POPUP_CASE3:
				if (v.getId() == R.id.popup_case3_radiolayout1) {
					return 0;
				} else if (v.getId() == R.id.popup_case3_radiolayout2) {
					return 1;
				}
				break;
			default:
				break;
		}
		
		return -1;
	}
	
	/**
	 * For POPUP_CASE6, v's grandparent must be the LinearLayout that holds popup_case6_content, as
	 * a dialog button is. The result is the edit text's current text; any other case gives "".
	 */
	public static String getCurrentValue(View v, POPUP_CASE _case) {
		String s = "";
		
		switch (_case) {
			case POPUP_CASE6:
				LinearLayout oLinearLayout = (LinearLayout) v.getParent().getParent();
				EditText et = (EditText) oLinearLayout.findViewById(R.id.popup_case6_content);
				s = et.getText().toString();
				break;
			default:
				break;
		}
		
		return s;
	}

	/**
	 * The setContent… methods only store values. They must be called before the dialog is created,
	 * because onCreateDialog reads them when it builds the views.
	 */
	public void setContentCASE1(int _titleStringResourceID, int _contentid, int _contentsValue) {
		titleId = _titleStringResourceID;
		contentId1 = _contentid;
		mi_ContentValue1 = _contentsValue;
	}

	/**
	 * dt may be null; POPUP_CASE11 then shows only the title.
	 */
	public void setContentCASE11(int _titleStringResourceID, DetailData dt) {
		titleId = _titleStringResourceID;
		mDetails = dt;
	}

	public void setContentCASE2(int _titleStringResourceID, int _contentId1) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
	}

	/**
	 * The four ids are, in order, the first item's title and content, then the second item's title
	 * and content.
	 */
	public void setContentCASE3(int _titleStringResourceID, int _contentId1, int _contentId2, int _contentId3, int _contentId4, int _selectedPos) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
		contentId2 = _contentId2;
		contentId3 = _contentId3;
		contentId4 = _contentId4;
		selectedPos = _selectedPos;
	}

	public void setContentCASE4(int _titleStringResourceID, String _selectedResolution) {
		titleId = _titleStringResourceID;
		selectedResolution = _selectedResolution;
	}

	public void setContentCASE4_2(int _titleStringResourceID, String _selectedResolution) {
		titleId = _titleStringResourceID;
		selectedResolution = _selectedResolution;
	}

	public void setContentCASE5(int _titleStringResourceID, int _contentId1, int _contentId2, int _contentId3) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
		contentId2 = _contentId2;
		contentId3 = _contentId3;
	}

	public void setContentCASE6(int _titleStringResourceID, String _contentString1) {
		titleId = _titleStringResourceID;
		contentString1 = _contentString1;
	}

	public void setContentCASE7(int _titleStringResourceID, int _contentId1) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
	}

	public void setContentCASE8_1(int _titleStringResourceID, int _contentId1, int _contentId2) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
		contentId2 = _contentId2;
	}

	public void setContentCASE9(int _titleStringResourceID, int _contentId1, int _contentId2, String _contentLink) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
		contentId2 = _contentId2;
		contentLink = _contentLink;
	}

	public void setContentCASE10(int _titleStringResourceID, int _contentId1) {
		titleId = _titleStringResourceID;
		contentId1 = _contentId1;
	}

	/**
	 * Only the position is set; the bitrate dialog has no title handling.
	 */
	public void setContentBitrate(int _selectedPos) {
		selectedPos = _selectedPos;
	}

	public void setContentGoogleAccounts(String[] _accounts) {
		contentGoogleAcconts = _accounts;
	}
	
	public void addCustomKeyListener(DialogInterface.OnKeyListener _cusKeyListener) {
		customKeyListener = _cusKeyListener;
	}

	/**
	 * Passing -1 as the third label makes POPUP_CASE10 hide its third button.
	 */
	public void setButtonString(int _buttonString1, int _buttonString2) {
		this.setButtonString(_buttonString1, _buttonString2, -1);
	}

	public void setButtonString(int _buttonString1, int _buttonString2, int _buttonString3) {
		buttonString1 = _buttonString1;
		buttonString2 = _buttonString2;
		buttonString3 = _buttonString3;
	}

	/**
	 * Only POPUP_CASE1 and POPUP_CASE11 look at this mode.
	 */
	public void setButtonCustomMode(Boolean _mode) {
		customButtonMode = _mode;
	}
	
	/**
	 * Creates the list on first use. It must be called before setProgressData, which adds to the
	 * list without creating it.
	 */
	public void clearProgressData() {
		if (progressList == null) {
			progressList = new ArrayList<CopyItemInfo>();
		}
		progressList.clear();
	}

	/**
	 * Items are appended in call order, and that order is the copy order and the index used by
	 * onCancelled and onPostExecute.
	 */
	public void setProgressData(String _oldFile, long _fileSize, String _pkgName, String _pkgTitle) {
		CopyItemInfo item = new CopyItemInfo(_oldFile, _fileSize, _pkgName, _pkgTitle);
		progressList.add(item);
	}

	@Override
	public void onDestroyView() {
		// On a retained fragment, clearing the dismiss message keeps tearing down the view during
		// a configuration change from also dismissing the dialog.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);

		// Only the progress checker is stopped here, and not for a configuration change, whose new
		// dialog it goes on updating. The copy task is stopped by cancelTask().
		if (fpc != null && !getActivity().isChangingConfigurations()) {
			fpc.cancel(true);
			fpc = null;
		}

		super.onDestroyView();
	}

	/**
	 * A null argument is replaced by a listener that only dismisses, so every button the layout
	 * shows has a handler. The three-listener form is the one POPUP_CASE10 needs.
	 */
	public void addCustomListener(View.OnClickListener btn1Listener, View.OnClickListener btn2Listener, View.OnClickListener btn3Listener) {
		if (btn1Listener == null) {
			button1Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			button1Listener = btn1Listener;
		}

		if (btn2Listener == null) {
			button2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			button2Listener = btn2Listener;
		}

		if (btn3Listener == null) {
			button3Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			button3Listener = btn3Listener;
		}
	}

	
	/**
	 * Same as the three-listener form but leaves button3Listener as it was.
	 */
	public void addCustomListener(View.OnClickListener btn1Listener, View.OnClickListener btn2Listener) {
		if (btn1Listener == null) {
			button1Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			button1Listener = btn1Listener;
		}
		
		if (btn2Listener == null) {
			button2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			button2Listener = btn2Listener;
		}
	}

	/**
	 * Supplies the handlers for the three POPUP_CASE5 content rows; a null argument becomes a
	 * plain dismiss.
	 */
	public void addCustomContentListener(View.OnClickListener contentBtn1Listener, View.OnClickListener contentBtn2Listener, View.OnClickListener contentBtn3Listener) {
		if (contentBtn1Listener == null) {
			content1Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			content1Listener = contentBtn1Listener;
		}

		if (contentBtn2Listener == null) {
			content2Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			content2Listener = contentBtn2Listener;
		}

		if (contentBtn3Listener == null) {
			content3Listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		} else {
			content3Listener = contentBtn3Listener;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps the fields, listeners and any running ProgressTask across
		// configuration changes, while onCreateDialog runs again and rebinds the view fields to
		// the new dialog.
		this.setRetainInstance(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A fresh Dialog is built on every call. Every view field (buttons, radios, progress
		// views) is reassigned from it, so later callbacks touch the current views.
		final Dialog dial = new Dialog(getActivity());
		// A dp value, converted to pixels and used as left padding for the POPUP_CASE4_2 radios on
		// the OS version DeviceUtil.isOsVer4_1() checks.
		int jellybean_4_1_radioButton_paddingLeft = getResources().getInteger(R.integer.setting_radiobutton_jellybean_4_1_paddingleft);
		POPUP_CASE popup_case = (POPUP_CASE) getArguments().getSerializable("mode");

		// requestFeature must come before setContentView, which each case calls later.
		dial.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		if (customKeyListener != null) {
			dial.setOnKeyListener(customKeyListener);
		}

		// A fragment created without a mode falls to Default, which matches no case, so an empty
		// dialog is returned.
		if (popup_case == null) {
			popup_case = POPUP_CASE.Default;
		}

		switch (popup_case) {
		case POPUP_CASE_GoogleAccount:
			dial.setContentView(R.layout.popup_case_googleaccount);
			rg1 = (RadioGroup) dial.findViewById(R.id.popup_case4_radiogroup);

			button1 = (Button) dial.findViewById(R.id.popup_case4_button1);
			button2 = (Button) dial.findViewById(R.id.popup_case4_button2);

			// With a null array, no account rows are added; only the trailing add-account row
			// appears.
			if (contentGoogleAcconts != null) {
				for (int i = 0; i < contentGoogleAcconts.length; i++) {
					LayoutInflater inflater = getActivity().getLayoutInflater();
					
					LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.account_item, null);

					final RadioButton radio = (RadioButton)layout.findViewById(R.id.radio);
					// The radios sit inside LinearLayout rows, so the RadioGroup's own exclusion
					// does not apply to them. Each row therefore unchecks every row's radio first
					// and then clicks its own.
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearLinearRadioGroupCheck(rg1, R.id.radio);

							radio.performClick();

							// The click sound is played by hand only when
							// DeviceUtil.hasLollipop_MR() is false.
							if (DeviceUtil.hasLollipop_MR() == false) {
								radio.playSoundEffect(SoundEffectConstants.CLICK);
							}
						}
					});
					((TextView)layout.findViewById(R.id.text)).setText(contentGoogleAcconts[i]);
					layout.setTag(contentGoogleAcconts[i]);
					rg1.addView(layout, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				}
			}
			
			// The last row is always appended and tagged Define.VALUE_ADD_GOOGLE_ACCOUNT, so the
			// group has one more child than there are accounts.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.account_item, null);

			final RadioButton radio = (RadioButton)layout.findViewById(R.id.radio);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearLinearRadioGroupCheck(rg1, R.id.radio);

					radio.performClick();

					if (DeviceUtil.hasLollipop_MR() == false) {
						radio.playSoundEffect(SoundEffectConstants.CLICK);
					}
				}
			});
			layout.setTag(Define.VALUE_ADD_GOOGLE_ACCOUNT);
			rg1.addView(layout, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

			// The first row starts checked: the first account if there is one, otherwise the
			// add-account row.
			rg1.check(rg1.getChildAt(0).findViewById(R.id.radio).getId());
			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);
			break;
		case POPUP_CASE4:
			// Refreshes the shared display size before the loop's isBiggerThanDisplaySize checks
			// compare each row against it.
			SettingData.mDisplayResolution = CommonUiUtil.getDisplaySize(getActivity());
			dial.setContentView(R.layout.popup_case4);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case4_title)).setText((String) getResources().getText(titleId) + " "
						+ (String) getResources().getText(R.string.setting_resolution_rightfix));
			}

			rg1 = (RadioGroup) dial.findViewById(R.id.popup_case4_radiogroup);
			// Each row takes the tap and forwards it to button1Listener. The inner radio is made
			// non-clickable and non-focusable so touches reach the row, and rows larger than the
			// display are hidden.
			for (int i = 0; i < rg1.getChildCount(); i++) {
				rg1.getChildAt(i).setOnClickListener(button1Listener);
				rg1.getChildAt(i).findViewWithTag("radio").setClickable(false);
				rg1.getChildAt(i).findViewWithTag("radio").setFocusable(false);

				if (rg1.getChildAt(i).getTag().toString().equals(selectedResolution)) {
					((RadioButton)rg1.getChildAt(i).findViewWithTag("radio")).setChecked(true);
				}

				if (SettingData.isBiggerThanDisplaySize(rg1.getChildAt(i).getTag().toString())) {
					rg1.getChildAt(i).setVisibility(View.GONE);
				}
			}

			button1 = (Button) dial.findViewById(R.id.popup_case4_button1);
			button1.setOnClickListener(button2Listener);
			break;
		case POPUP_CASE4_2:
			// Row 0 is set up for the high resolution and row 1 for the low one, with tags and
			// texts filled in here. Further children only get the click listener.
			String highResolutionString = SettingData.getHighResolutionString(getActivity());
			String lowResolutionString = SettingData.getLowResolutionString(getActivity());
			dial.setContentView(R.layout.popup_case4_2);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case4_title)).setText((String) getResources().getText(titleId) + " "
						+ (String) getResources().getText(R.string.setting_resolution_rightfix));
			}

			rg1 = (RadioGroup) dial.findViewById(R.id.popup_case4_radiogroup);
			for (int i = 0; i < rg1.getChildCount(); i++) {
				rg1.getChildAt(i).setOnClickListener(button1Listener);

				switch (i) {
				case 0:
					rg1.getChildAt(i).setTag(highResolutionString);
					((RadioButton) rg1.getChildAt(i)).setText(CommonUiUtil.getResolutionStringToText(highResolutionString));
					// Padding from the integer resource, converted from dp, is applied only when
					// DeviceUtil.isOsVer4_1() is true.
					if (DeviceUtil.isOsVer4_1()) {
						rg1.getChildAt(i).setPadding(CommonUiUtil.getDpToPix(getActivity(), jellybean_4_1_radioButton_paddingLeft), 0, 0, 0);
					}
					if (highResolutionString.equals(selectedResolution)) {
						rg1.check(rg1.getChildAt(i).getId());
					}
					break;
				case 1:
					rg1.getChildAt(i).setTag(lowResolutionString);
					((RadioButton) rg1.getChildAt(i)).setText(CommonUiUtil.getResolutionStringToText(lowResolutionString));
					if (DeviceUtil.isOsVer4_1()) {
						rg1.getChildAt(i).setPadding(CommonUiUtil.getDpToPix(getActivity(), jellybean_4_1_radioButton_paddingLeft), 0, 0, 0);
					}
					if (lowResolutionString.equals(selectedResolution)) {
						rg1.check(rg1.getChildAt(i).getId());
					}
					break;
				}
			}

			button1 = (Button) dial.findViewById(R.id.popup_case4_button1);
			button1.setOnClickListener(button2Listener);
			break;
		// Tapping the Auto row plays a click and clicks rbAuto, since the Auto radio sits inside
		// its own layout.
		case POPUP_CASE_Bitrate:
			dial.setContentView(R.layout.popup_case_bitrate);
			
			LinearLayout linearTemp = (LinearLayout) dial.findViewById(R.id.popup_case_bitrate_linear);
			rbAuto = (RadioButton) dial.findViewById(R.id.popup_case_bitrate_radioitem_auto);
			
			dial.findViewById(R.id.popup_case_bitrate_radioitem1_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.playSoundEffect(SoundEffectConstants.CLICK);
					rbAuto.performClick();
				}
			});
			
			// The first 8 children of popup_case_bitrate_linear become tappable rows wired to
			// button1Listener, so the layout must have at least 8 children.
			for (int i = 0; i < 8; i++) {
				linearTemp.getChildAt(i).setOnClickListener(button1Listener);
				linearTemp.getChildAt(i).findViewWithTag("radio").setClickable(false);
				linearTemp.getChildAt(i).findViewWithTag("radio").setFocusable(false);
			}
			// selectedPos 0 checks Auto; otherwise, for example, selectedPos 3 checks the radio
			// tagged "radio" inside the fourth child.
			if (selectedPos == 0) {
				rbAuto.setChecked(true);
			} else {
				((RadioButton)linearTemp.getChildAt(selectedPos).findViewWithTag("radio")).setChecked(true);
			}
			
			button1 = (Button) dial.findViewById(R.id.popup_case4_button1);
			button1.setOnClickListener(button2Listener);
			break;
		case POPUP_CASE3:
			dial.setContentView(R.layout.popup_case3);
			// Texts and row listeners are set only when titleId > 0. Each row checks its own
			// radio, unchecks the other, then passes itself to button1Listener, where
			// getCurrentRadioPosition turns it into 0 or 1.
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case3_title)).setText(titleId);

				((TextView) dial.findViewById(R.id.popup_case3_radioitem1_title)).setText(contentId1);
				((TextView) dial.findViewById(R.id.popup_case3_radioitem1_content)).setText(contentId2);
				((TextView) dial.findViewById(R.id.popup_case3_radioitem2_title)).setText(contentId3);
				((TextView) dial.findViewById(R.id.popup_case3_radioitem2_content)).setText(contentId4);

				dial.findViewById(R.id.popup_case3_radiolayout1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rb1.setChecked(true);
						rb2.setChecked(false);
						button1Listener.onClick(v);
					}
				});
				dial.findViewById(R.id.popup_case3_radiolayout2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rb1.setChecked(false);
						rb2.setChecked(true);
						button1Listener.onClick(v);
					}
				});
			}
			// rb1 and rb2 are assigned after the row listeners are created, but before any tap can
			// reach them.
			rb1 = (RadioButton) dial.findViewById(R.id.popup_case3_radioitem1);
			rb2 = (RadioButton) dial.findViewById(R.id.popup_case3_radioitem2);

			if (selectedPos == 0) {
				rb1.setChecked(true);
				rb2.setChecked(false);
			} else {
				rb1.setChecked(false);
				rb2.setChecked(true);
			}

			button1 = (Button) dial.findViewById(R.id.popup_case3_button1);
			if (buttonString1 != -1) {
				button1.setText(buttonString1);
			}
			button1.setOnClickListener(button2Listener);
			break;

		case POPUP_CASE6:
			dial.setContentView(R.layout.popup_case6);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case6_title)).setText(titleId);

				final EditText edText = (EditText) dial.findViewById(R.id.popup_case6_content);

				// Reject input that consists only of characters not allowed in a file name
				InputFilter editFilter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
						Pattern pattern = Pattern.compile("^[ ?:\"*|/<>&#%\\\\.]+$");
						if (pattern.matcher(source).matches()) {
							return "";
						}
						return null;
					}
				};

				// setFilters replaces every filter the EditText already has with this single one.
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = editFilter;
				edText.setFilters(FilterArray);
				// For example, "clip.mp4" becomes "clip". contentString1 itself is rewritten, so
				// the unchanged-name check in the watcher compares against "clip".
				if (contentString1.endsWith(".mp4")) {
					contentString1 = contentString1.substring(0, contentString1.length() - 4);
				}
				// The text is set before the watcher is added, so this setText does not run the
				// watcher, which would use button2 before it is assigned below.
				edText.setText(contentString1);
				edText.selectAll();

				// The watcher removes itself while it works and re-adds itself at the end, so its
				// own setText calls do not re-enter it.
				edText.addTextChangedListener(new TextWatcher() {
					String beforeText = "";
					int beforePosition = 0;
					int currentPosition = 0;
					final int MAX_LENGTH = 50;

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						this.beforeText = s.toString();
						// Records the cursor to restore on revert. For example, typing one
						// character at index 20 gives start 20 and count 0, so beforePosition is
						// 20.
						beforePosition = Math.max(start, count);
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						edText.removeTextChangedListener(this);
						
						try {
							if (edText.getText().toString().equals(s.toString())) {
								button2.setEnabled(true);
								// Over 50 characters, a toast shows the limit. If the edit made
								// the text longer, the previous text and cursor are restored. For
								// example, a 50-character name with one character typed at index
								// 20 reverts to the 50 characters with the cursor at 20.
								if (s.length() > MAX_LENGTH) {
									if (getActivity() != null) {
										Toaster.makeText(getActivity().getApplicationContext(), String.format(getString(R.string.MIDS_GC_TPOP_MAXIMUM_NUMBER_OF_CHARACTERS_HPD_EXCEEDED), MAX_LENGTH),Toast.LENGTH_SHORT).show(); 				
									}
									if (beforeText.length() <= s.length()) {
										currentPosition = beforePosition;
										edText.setText(beforeText);
										edText.setSelection(currentPosition);
									}
								}

								// The confirm button is enabled only for 1 to 50 characters, and
								// with the change filter on, only when the text differs from
								// contentString1.
								if (edText.length() == 0 || edText.length() > MAX_LENGTH) {
									button2.setEnabled(false);
								}

								if (isChangeFilterOn) {
									if (edText.getText().toString().equals(contentString1)) {
										button2.setEnabled(false);
									}
								}
							}
						} catch (Exception e) {
							// Any failure in this handling clears the text and disables the
							// confirm button.
							e.printStackTrace();
							edText.setText("");
							button2.setEnabled(false);
						}
						
						edText.addTextChangedListener(this);
					}
				});
			}

			// button2 is the confirm button whose enabled state the watcher controls; it is bound
			// to the layout's popup_case6_button1 id.
			button1 = (Button) dial.findViewById(R.id.popup_case6_button2);
			button2 = (Button) dial.findViewById(R.id.popup_case6_button1);

			if (buttonString1 != -1) {
				button1.setText(buttonString1);
			}
			// The initial enabled state is set only when a custom confirm label is given;
			// otherwise the button keeps the layout's state.
			if (buttonString2 != -1) {
				button2.setText(buttonString2);
				if (isChangeFilterOn) {
					button2.setEnabled(false);
				} else {
					button2.setEnabled(true);
				}
			}

			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);
			break;
		case POPUP_CASE1:
			dial.setContentView(R.layout.popup_case1);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case1_title)).setText(titleId);
				if (mi_ContentValue1 > 0) {
					((TextView) dial.findViewById(R.id.popup_case1_content)).setText(String.format((String) getResources().getText(contentId1), mi_ContentValue1));
				} else {
					((TextView) dial.findViewById(R.id.popup_case1_content)).setText(contentId1);
				}
			}

			button1 = (Button) dial.findViewById(R.id.popup_case1_button2);
			button2 = (Button) dial.findViewById(R.id.popup_case1_button1);

			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);

			// With custom mode on, a -1 label hides its button instead of keeping the layout text.
			if (customButtonMode == true) {
				if (buttonString2 == -1) {
					button2.setVisibility(View.GONE);
				} else {
					button2.setText(buttonString2);
				}
				if (buttonString1 == -1) {   
					button1.setVisibility(View.GONE);
				} else {
					button1.setText(buttonString1);
				}
			}
			break;

		case POPUP_CASE2:
			dial.setContentView(R.layout.popup_case2);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case2_title)).setText(titleId);
				((TextView) dial.findViewById(R.id.popup_case2_content)).setText(contentId1);
			}

			button1 = (Button) dial.findViewById(R.id.popup_case2_button1);
			button1.setOnClickListener(button1Listener);
			// The caller's show listener is attached only in this case.
			if (onShowListener != null) {
				dial.setOnShowListener(onShowListener);
			}
			break;

		case POPUP_CASE5:
			dial.setContentView(R.layout.popup_case5);

			TextView contentBtn1 = (TextView) dial.findViewById(R.id.popup_case5_content1);
			TextView contentBtn2 = (TextView) dial.findViewById(R.id.popup_case5_content2);
			TextView contentBtn3 = (TextView) dial.findViewById(R.id.popup_case5_content3);

			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case5_title)).setText(titleId);
				// A content id < 0 hides that row. The third row is also hidden when
				// SettingData.getUserProfileImageEnable returns false, though its text and
				// listener are still set.
				if (contentId1 < 0) {
					contentBtn1.setVisibility(View.GONE);
				} else {
					contentBtn1.setText(contentId1);
					contentBtn1.setOnClickListener(content1Listener);
				}
				if (contentId2 < 0) {
					contentBtn2.setVisibility(View.GONE);
				} else {
					contentBtn2.setText(contentId2);
					contentBtn2.setOnClickListener(content2Listener);
				}

				if (contentId3 < 0) {
					contentBtn3.setVisibility(View.GONE);
				} else {
					if (!SettingData.getUserProfileImageEnable(getActivity())) {
						contentBtn3.setVisibility(View.GONE);
					}
					contentBtn3.setText(contentId3);
					contentBtn3.setOnClickListener(content3Listener);
				}
			}

			button1 = (Button) dial.findViewById(R.id.popup_case5_button1);
			button1.setOnClickListener(button1Listener);
			break;

		case POPUP_CASE7:
			dial.setContentView(R.layout.popup_case7);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case7_title)).setText(titleId);
				((TextView) dial.findViewById(R.id.popup_case7_content1)).setText(contentId1);
			}
			// The progress views are kept in fields so the checker's listener, created in
			// ProgressTask, updates whichever dialog is current after a rotation.
			progressText1 = ((TextView) dial.findViewById(R.id.popup_case7_content2));
			progressText2 = ((TextView) dial.findViewById(R.id.popup_case7_content3));
			
			progressBar = ((ProgressBar) dial.findViewById(R.id.popup_case7_progress));

			button1 = (Button) dial.findViewById(R.id.popup_case7_button1);
			button1.setOnClickListener(button1Listener);

			dial.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					// The retained instance makes a new dialog after a rotation; the copy that
					// is already running goes on and reports to the new views.
					if (mTask != null) {
						return;
					}
					// The task takes the option-menu flag as it is at this moment, and executes on
					// the thread pool rather than the serial AsyncTask executor.
					mTask = new ProgressTask(isRunOnOptionmenu);
					mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			break;

		case POPUP_CASE8:
			dial.setContentView(R.layout.popup_case8);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case8_title)).setText(titleId);
				((TextView) dial.findViewById(R.id.popup_case8_content1)).setText(contentId1);
			}

			button1 = (Button) dial.findViewById(R.id.popup_case8_button2);
			button2 = (Button) dial.findViewById(R.id.popup_case8_button1);

			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);
			break;

		case POPUP_CASE8_1:
			dial.setContentView(R.layout.popup_case8_1);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case8_title)).setText(titleId);
				((TextView) dial.findViewById(R.id.popup_case8_1_content1)).setText(contentId1);
				((TextView) dial.findViewById(R.id.popup_case8_1_content2)).setText(contentId2);

			}

			button1 = (Button) dial.findViewById(R.id.popup_case8_button2);
			button2 = (Button) dial.findViewById(R.id.popup_case8_button1);

			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);

			if (buttonString1 != -1) {
				button1.setText(buttonString1);
			}
			if (buttonString2 != -1) {
				button2.setText(buttonString2);
			}
			break;

		case POPUP_CASE9:
			dial.setContentView(R.layout.popup_case9);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case9_title)).setText(titleId);
				((TextView) dial.findViewById(R.id.popup_case9_content1)).setText(contentId1);
				((TextView) dial.findViewById(R.id.popup_case9_content2)).setText(Html.fromHtml("<a href =" + contentLink + "> " + getString(contentId2)));
			}
			((TextView) dial.findViewById(R.id.popup_case9_content2)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) dial.findViewById(R.id.popup_case9_content2)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			// The link click builds a query on Define.SERVER_MUSE from the device model (or ""
			// when null), the network codes, the app's version name and the OS release. It opens
			// the result with ACTION_VIEW and then finishes the host activity.
			dial.findViewById(R.id.popup_case9_content2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String serverString = Define.SERVER_MUSE;

					String model = DeviceInfo.getModelName();

					if (model == null) {
						model = "";
					}

					String mcc = DeviceInfo._getMCC(getActivity());

					String mnc = DeviceInfo._getMNC(getActivity());

					// Stays "unknown" when the package lookup throws.
					String odcVersion = "unknown";
					try {
						PackageInfo i = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
						odcVersion = i.versionName;
					} catch (Exception e) {

					}

					String dvcOSVersion = Build.VERSION.RELEASE;

					serverString = serverString + "?serviceCd=gamecast&dvcModelCd=" + model + "&mcc=" + mcc + "&mnc=" + mnc + "&brandNm=&odcVersion=GameCastGlobal_" + odcVersion +
							"&dvcOSVersion=" + dvcOSVersion + "&chnlCd=ODC&saccountID=&targetUrl=/faq/searchFaq.do&closeHeaderYn=Y&closeFooterYn=Y";

					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(serverString));
					startActivity(intent);
					getActivity().finish();
				}
			});

			button1 = (Button) dial.findViewById(R.id.popup_case9_button1);
			button1.setOnClickListener(button1Listener);
			break;

		case POPUP_CASE10:
			dial.setContentView(R.layout.popup_case10);

			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case10_title)).setText(titleId);
				((TextView) dial.findViewById(R.id.popup_case10_content)).setText(contentId1);
			}

			button1 = (Button) dial.findViewById(R.id.popup_case10_button1);
			button2 = (Button) dial.findViewById(R.id.popup_case10_button2);
			button3 = (Button) dial.findViewById(R.id.popup_case10_button3);

			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);
			button3.setOnClickListener(button3Listener);

			// The third button is shown only when a third label is set, and the second only when a
			// second label is set; button1 is always shown.
			if (buttonString3 != -1) {
				button3.setText(buttonString3);
				button2.setVisibility(View.VISIBLE);
			} else {
				button3.setVisibility(View.GONE);
			}

			if (buttonString2 != -1) {
				button2.setText(buttonString2);
				button2.setVisibility(View.VISIBLE);
			} else {
				button2.setVisibility(View.GONE);
			}

			if (buttonString1 != -1) {
				button1.setText(buttonString1);
			}
			break;

		case POPUP_CASE11:
			// Reuses the POPUP_CASE1 layout and its crossed button ids.
			dial.setContentView(R.layout.popup_case1);
			if (titleId > 0) {
				((TextView) dial.findViewById(R.id.popup_case1_title)).setText(titleId);
				if(mDetails != null)
				{
					// For a multi-selection, the count is formatted into the selected-videos
					// string, followed by a blank line and the size. For example, fileCnt "3"
					// shows the count 3, then the size line. A single video shows six labelled
					// lines instead.
					if(mDetails.fileCnt != null)
					{
						((TextView) dial.findViewById(R.id.popup_case1_content)).setText(String.format(
								getResources().getString(R.string.MIDS_GC_POP_PD_VIDEOS_HAVE_BEEN_SELECTED), Integer.parseInt(mDetails.fileCnt))
								+ "\n\n" + getResources().getString(R.string.MIDS_GC_POP_FILE_SIZE_C  ) + mDetails.fileSize);
					}
					else
					{
						((TextView) dial.findViewById(R.id.popup_case1_content)).setText(
								getResources().getString(R.string.MIDS_GC_POP_TITLE_C) + mDetails.fileName + "\n"
								+ getResources().getString(R.string.MIDS_GC_POP_DATE_C)      + mDetails.createdTime + "\n"     
								+ getResources().getString(R.string.MIDS_GC_POP_FILE_SIZE_C  ) + mDetails.fileSize + "\n"     
								+ getResources().getString(R.string.MIDS_GC_POP_RESOLUTION_C ) + mDetails.resolution + "\n"   
								+ getResources().getString(R.string.MIDS_GC_POP_LENGTH_C     ) + mDetails.length + "\n"	  
								+ getResources().getString(R.string.MIDS_GC_POP_FILE_PATH_C  ) + mDetails.path 	 
							);    
					}
				}
			}
			
			button1 = (Button) dial.findViewById(R.id.popup_case1_button2);
			button2 = (Button) dial.findViewById(R.id.popup_case1_button1);

			button1.setOnClickListener(button1Listener);
			button2.setOnClickListener(button2Listener);

			if (customButtonMode == true) {
				if (buttonString2 == -1) {
					button2.setVisibility(View.GONE);
				} else {
					button2.setText(buttonString2);
				}
				if (buttonString1 == -1) {   
					button1.setVisibility(View.GONE);
				} else {
					button1.setText(buttonString1);
				}
			}
			break;
		}

		return dial;
	}

	/**
	 * Unchecks the view with this id in every child of rg. Each child must contain a RadioButton
	 * with that id.
	 */
	void clearLinearRadioGroupCheck(RadioGroup rg, int id) {
	    for (int i = 0; i < rg.getChildCount(); i++) {
	        ((RadioButton) rg.getChildAt(i).findViewById(id)).setChecked(false);
	    }
	}

	/**
	 * Must be called before the dialog is created to affect POPUP_CASE6's initial button state and
	 * watcher.
	 */
	public void setEditTextChangeFilter(boolean bool) {
		isChangeFilterOn = bool;
	}

	/**
	 * cancel(true) requests an interrupt. doInBackground notices cancellation at the next file or
	 * 1024-byte chunk and returns, and onCancelled then runs on the main thread to delete the
	 * copied files. Does nothing when no task exists.
	 */
	public void cancelTask() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	/**
	 * Progress counters shared between the fragment and its task. percent is stepped once each
	 * time nowSize passes targetSize, after which targetSize moves up by percentSize. The
	 * on-screen percentage comes from the checker, not from these fields.
	 */
	private static class TaskData {
		int checkedItems;
		int cntItem;
		long totalSize;
		long targetSize;
		long nowSize;
		long percentSize;
		int percent;
		boolean isRunOnOptionMenu;
		
		public TaskData() {

		}

		/**
		 * Resets every counter and records the option-menu flag for the completion handler.
		 */
		public void clearTaskData(boolean _isRunOnOptionMenu) {
			this.checkedItems = 0;
			this.cntItem = 0;
			this.totalSize = 0;
			this.targetSize = 0;
			this.nowSize = 0;
			this.percentSize = 0;
			this.percent = 0;
			this.isRunOnOptionMenu = _isRunOnOptionMenu;
		}
	}

	/**
	 * Copies each queued item from its origin file to its new file on a pool thread. onPreExecute
	 * prepares each item and starts the checker, onPostExecute broadcasts media scans, and
	 * onCancelled deletes the copies.
	 */
	private class ProgressTask extends AsyncTask<Void, Integer, Void> {
		String currentCopyingFile = null;
		/**
		 * Defaults to true for the no-arg constructor; the fragment passes its own flag instead.
		 */
		boolean isRunOnOptionmenu = true;

		public ProgressTask() {

		}
		public ProgressTask(boolean _isRunOnOptionmenu) {
			isRunOnOptionmenu = _isRunOnOptionmenu;
		}

		@Override
		protected void onPreExecute() {
			SLog.i("SaveToGallery ProgressTask:preExecute");
			// Requires an attached activity at start; the task is started from the dialog's show
			// listener.
			mApplicationContext = getActivity().getApplicationContext();
			
			fpc = new FileCopyProgressChecker();
			super.onPreExecute();

			if (mTaskData == null) {
				mTaskData = new TaskData();
			}
			
			mTaskData.clearTaskData(isRunOnOptionmenu);
			progressBar.setMax(100);

			// With no list, the dialog is dismissed and checkedItems stays 0 from clearTaskData,
			// so the copy loop runs no iterations.
			if (progressList == null) {
				getDialog().dismiss();
			} else {
				mTaskData.checkedItems = progressList.size();
				mTaskData.cntItem = 0;
				
				// An empty list runs the cancel cleanup directly, which shows the failure toast
				// and dismisses a dialog that is still showing. The method then continues with its
				// empty loops.
				if (mTaskData.checkedItems == 0) {
					onCancelled();
				}
				
				// Every item goes through prepareSaveToGallery before any item is registered with
				// the checker, which reads each item's getNewFile() and file size.
				for (CopyItemInfo item : progressList) {
					GameCastDBManager.getInstance().prepareSaveToGallery(mApplicationContext, item);
				}
				
				for (CopyItemInfo item : progressList) {
					fpc.addNewFile(item.getNewFile(), item.getFileSize());
				}
				
				fpc.setProgressCheckerListener(new FileCopyProgressChecker.ProgressCheckerListener() {
					@Override
					public void onProgressChanged(String filename, final int current, int total, final int percentage) {
						// Progress reaches the views only while the fragment shows a dialog.
						// current is zero-based, so current 0 with total 3 shows "1/3".
						if (getShowsDialog() && getDialog() != null) {
							if (progressText1 == null) {
								return;
							}
							progressText1.setText((current + 1) + "/" + total);
							progressText2.setText(percentage + "%");
	
							progressBar.setProgress(percentage);
						}
					}
	
					@Override
					public void onProgressCompleted() {
						// These preference flags are written on completion even when no dialog is
						// showing.
						CommonUtil.putSharedPreferenceString(mApplicationContext, "game_list_view_new_package", Define.GAMELIST_DELETE);
						CommonUtil.putSharedPreferenceBoolean(mApplicationContext, "game_video_list_view_reload", true);
	
						CommonUtil.putSharedPreferenceBoolean(mApplicationContext, "gamelist_checkbox_available", false);
						CommonUtil.putSharedPreferenceInt(mApplicationContext, "gamelist_actionbar_mode", -1);
	
						if (getShowsDialog() && getDialog() != null) {
							// One analytics event and one save report are sent per item, using the
							// game name resolved from the package name and title.
							for (CopyItemInfo item : progressList) {
								String gameNameEN = AnalyticsUtil.getAnalyticsGameName(mApplicationContext, item.getPkgName(), item.getPkgTitle());
								
								GoogleAnalyticsManager.getInstance(mApplicationContext).sendEventGoogleTracking(null, Analytics.VALUE_ANALY_CATEGORY_GALLERY, Analytics.VALUE_ANALY_EVENT_SAVE, gameNameEN);
								TapjoyManager.getInstance(mApplicationContext).sendSaveToGallery(gameNameEN);
							}
							
							String message = null;
							int itemCnt = progressList.size();
	
							// For example, 3 items format the plural string with 3; a single item
							// uses the singular string.
							if (itemCnt > 1) {
								message = getResources().getString(R.string.MIDS_GC_TMBODY_PD_VIDEOS_SAVED, itemCnt);
							} else {
								message = getResources().getString(R.string.MIDS_GC_TPOP_VIDEO_SAVED);
							}
	
							if (message != null) {
								Toaster.makeText(mApplicationContext, message, Toast.LENGTH_LONG).show();
							}
							
							// Goes back only when the copy was started from the option menu and
							// the host activity's simple name is not GameVideoPlayerActivity.
							if ((getActivity() != null) && (mTaskData.isRunOnOptionMenu) && (!getActivity().getClass().getSimpleName().equals("GameVideoPlayerActivity"))) {
								getActivity().onBackPressed();
							}
							getDialog().dismiss();
						}
					}
				});
	
				// The checker runs on the thread pool so it proceeds alongside this copy task; on
				// the serial executor it would wait until the copy had finished.
				fpc.executeOnExecutor(THREAD_POOL_EXECUTOR);
			}

		}

		@Override
		protected void onCancelled() {
			SLog.i("SaveToGallery ProgressTask:onCancelled");
			super.onCancelled();
			// Sets the progress bar's maximum to 0 before the cleanup.
			progressBar.setMax(0);

			if (fpc != null) {
				fpc.cancel(true);
			}
			
			// Delete the copied files of all items.
			for(int i = 0; i < mTaskData.checkedItems; i++){
				CommonUtil.deleteFile(progressList.get(i).getNewFile());
			}

			// The cancel button closes the dialog itself; one still shown means a copy failed.
			if (getDialog() != null && getDialog().isShowing()) {
				Toaster.makeText(mApplicationContext, R.string.toast_save_to_gallery_fail, Toast.LENGTH_LONG).show();
				getDialog().dismiss();
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			SLog.i("SaveToGallery ProgressTask:doInBackground");
			// Cancellation is checked before each file and after each chunk is read. An early
			// return leaves a partial file for onCancelled to delete, and the finally block still
			// closes both streams.
			for (int i = 0; i < mTaskData.checkedItems; i++) {
				FileInputStream inputStream = null;
				FileOutputStream outputStream = null;

				try {
					if (!isCancelled()) {
						File oldFile = new File(progressList.get(i).getOriginFile());
						File newFile = new File(progressList.get(i).getNewFile());
						currentCopyingFile = progressList.get(i).getNewFile();
						
						SLog.e("currentCopyingFile. FileName : " + currentCopyingFile);
						
						byte[] data = new byte[1024];
						int nRead = 0;

						inputStream = new FileInputStream(oldFile);
						outputStream = new FileOutputStream(newFile);

						while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
							if (isCancelled()) {
								return null;
							}
							// nowSize accumulates over all files, not per file.
							mTaskData.nowSize += nRead;
							outputStream.write(data, 0, nRead);
							if (mTaskData.nowSize > mTaskData.targetSize) {
								mTaskData.percent++;
								mTaskData.targetSize += mTaskData.percentSize;
							}
						}

						inputStream.close();
						outputStream.close();

						// cntItem counts files whose copy finished.
						mTaskData.cntItem = i + 1;

					} else {
						break;
					}

				} catch (Exception e) {
					SLog.i(e.toString());
					// The task cancels itself: the loop stops, and onCancelled runs on the main
					// thread instead of onPostExecute.
					cancel(false);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void voids) {
			SLog.i("SaveToGallery ProgressTask:onPostExecute");
			for (int i = 0; i < mTaskData.checkedItems; i++) {
				if (mApplicationContext != null) {
					mApplicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + progressList.get(i).getNewFile())));
				}
			}
			
			// Clearing mTask lets a later show of POPUP_CASE7 start a new copy; clearing fpc
			// leaves onDestroyView nothing to stop.
			mTask = null;
			fpc = null;
		}
	}
}
