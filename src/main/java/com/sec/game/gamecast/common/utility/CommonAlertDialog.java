/*
 * A custom Dialog shows a title, a message, an optional progress bar and up to three buttons,
 * using a layout that can be swapped per instance. Setters only store values in fields. onCreate
 * inflates the layout, finds the views by fixed ids, binds the click forwarders and then copies
 * the stored values into the views. Because onCreate runs once, values must be set before the
 * dialog is first shown; later setter calls don't reach views already filled. A button click only
 * forwards to its listener, so the dialog stays open unless the listener dismisses it.
 */
package com.sec.game.gamecast.common.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.game.gamecast.common.R;

public class CommonAlertDialog extends Dialog
{

	public enum DIALOG_TYPE
	{
		YESNO, OKCANCEL, YESNOCANCEL,
	};

	/**
	 * Read only by the listener-only button setters, to choose Yes/No labels over OK/Cancel;
	 * OKCANCEL and YESNOCANCEL get the same labels.
	 */
	private DIALOG_TYPE mDialogType = DIALOG_TYPE.OKCANCEL;
	/**
	 * Any replacement layout must contain views with ids title and message, which _updateViews
	 * uses without null checks. Each button may be absent only if no label is set for it.
	 */
	private int mLayoutID = R.layout.dialog_common_alert;

	private DialogInterface.OnClickListener positiveClickListener;
	private DialogInterface.OnClickListener negativeClickListener;
	private DialogInterface.OnClickListener neutralClickListener;

	private boolean progress = false;
	private String title = null;
	private String message = null;
	private String positiveLabel = null;
	private String negativeLabel = null;
	private String neutralLabel = null;

	private TextView titleView = null;
	private TextView messageView = null;
	private ProgressBar progressbar = null;
	private Button positiveBtn = null;
	private Button negativeBtn = null;
	private Button neutralBtn = null;


	public CommonAlertDialog(Context context)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public CommonAlertDialog(Context context, int layout_id)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mLayoutID = layout_id;
	}

	public CommonAlertDialog(Context context, int layout_id, int theme)
	{
		super(context, theme);
		mLayoutID = layout_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(mLayoutID);

		// Views must be found before listeners are bound and values applied, since both steps read
		// the view fields.
		_initialize();
		_bindingListeners();
		_updateViews();
	}

	private void _initialize()
	{
		_initWindowSize();
		_initViews();
	}

	private void _initWindowSize()
	{
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims what lies behind the window at 0.8, on a scale from 0 for no dimming to 1 for full
		// black.
		params.dimAmount = 0.8f;
		getWindow().setAttributes(params);
		// FLAG_DIM_BEHIND makes the dimAmount above take effect.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void _initViews()
	{
		progressbar = (ProgressBar) findViewById(R.id.progress);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);

		// Positive uses btn_3, negative btn_1 and neutral btn_2, so where the layout places those
		// ids decides the on-screen order.
		positiveBtn = (Button) findViewById(R.id.btn_3);
		negativeBtn = (Button) findViewById(R.id.btn_1);
		neutralBtn = (Button) findViewById(R.id.btn_2);
	}

	private void _bindingListeners()
	{
		if(positiveBtn != null)
		{
			positiveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					// The field is read at click time, so a listener replaced after show still
					// takes effect, even though a new label would not.
					if(positiveClickListener != null)
					{
						positiveClickListener.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
		}

		if(negativeBtn != null)
		{
			negativeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					if(negativeClickListener != null)
					{
						negativeClickListener.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
		}

		if(neutralBtn != null)
		{
			neutralBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					if(neutralClickListener != null)
					{
						neutralClickListener.onClick(CommonAlertDialog.this, DialogInterface.BUTTON_NEUTRAL);
					}
				}
			});
		}
	}

	private void _updateViews()
	{
		titleView.setText(title);
		messageView.setText(message);

		if(progressbar != null)
		{
			if(progress == true)
			{
				progressbar.setVisibility(View.VISIBLE);
			}
			else
			{
				progressbar.setVisibility(View.GONE);
			}
		}

		// A null label leaves the button at whatever visibility the layout gives it; this method
		// never hides a button.
		if(positiveLabel != null)
		{
			positiveBtn.setText(positiveLabel);
			positiveBtn.setVisibility(View.VISIBLE);
		}
		if(negativeLabel != null)
		{
			negativeBtn.setText(negativeLabel);
			negativeBtn.setVisibility(View.VISIBLE);
		}
		if(neutralLabel != null)
		{
			neutralBtn.setText(neutralLabel);
			neutralBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setMessage(int resId)
	{
		this.setMessage(this.getContext().getResources().getString(resId));
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public void setTitle(int resId)
	{
		// Routes through the String overload, so the text goes to the dialog's own title view
		// instead of the window title.
		this.setTitle(this.getContext().getResources().getString(resId));
	}

	public void setType(DIALOG_TYPE type)
	{
		this.mDialogType = type;
	}

	public void setProgress(boolean enable)
	{
		this.progress = enable;
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener)
	{
		this.positiveLabel = text;
		this.positiveClickListener = listener;

	}

	public void setPositiveButton(int resId, DialogInterface.OnClickListener listener)
	{
		this.setPositiveButton(this.getContext().getResources().getString(resId), listener);
	}

	/**
	 * Call setType first, because the type is read here: YESNO picks the yes string and every
	 * other type the platform OK string.
	 */
	public void setPositiveButton(DialogInterface.OnClickListener listener)
	{
		int resId = android.R.string.ok;

		if(mDialogType == DIALOG_TYPE.YESNO) resId = R.string.yes;

		this.setPositiveButton(resId, listener);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener)
	{
		this.negativeLabel = text;
		this.negativeClickListener = listener;
	}

	public void setNegativeButton(int resId, DialogInterface.OnClickListener listener)
	{
		this.setNegativeButton(this.getContext().getResources().getString(resId), listener);
	}

	public void setNegativeButton(DialogInterface.OnClickListener listener)
	{
		int resId = android.R.string.cancel;

		if(mDialogType == DIALOG_TYPE.YESNO) resId = R.string.no;

		this.setNegativeButton(resId, listener);
	}

	public void setNeutralButton(String text, DialogInterface.OnClickListener listener)
	{
		this.neutralLabel = text;
		this.neutralClickListener = listener;
	}

	public void setNeutralButton(int resId, DialogInterface.OnClickListener listener)
	{

		this.setNeutralButton(this.getContext().getResources().getString(resId), listener);
	}

	public void setNeutralButton(DialogInterface.OnClickListener listener)
	{
		// Uses the platform cancel string whatever the dialog type.
		this.setNeutralButton(this.getContext().getResources().getString(android.R.string.cancel), listener);
	}

}
