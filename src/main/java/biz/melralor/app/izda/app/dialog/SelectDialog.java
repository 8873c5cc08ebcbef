/*
 * Builds a confirmation dialog with up to two buttons, configured through chained setters before
 * it is shown. The setters only store values. onCreate then calls initView, which inflates the
 * layout and applies them once, so values set after the dialog is first created do not appear. Any
 * text left null hides its view, and a button that has text but no listener simply dismisses the
 * dialog.
 */
package biz.melralor.app.izda.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;

public class SelectDialog extends Dialog {

	private String title;
	private String no;
	private View.OnClickListener noListener;
	private RelativeLayout rl_no;
	private RelativeLayout rl_yes;
	private String content;

	private String yes;
	private View.OnClickListener yesListener;

	private MelralorBizTextView tv_content;
	private MelralorBizTextView tv_yes;
	private MelralorBizTextView tv_no;
	private MelralorBizTextView tv_title;

	public boolean status = false;
	private Context context;

	public SelectDialog(Context context) {
		// Applies the BagdashDialog style to the window.
		super(context, R.style.BagdashDialog);
		this.context = context;
	}

	/**
	 * Each setter returns this, so calls can be chained as the download manager does.
	 */
	public SelectDialog setTitleText(String title) {
		this.title = title;
		return this;
	}

	public SelectDialog setContentText(String content) {
		this.content = content;
		return this;
	}

	public SelectDialog setPositiveButtonText(String text) {
		this.yes = text;
		return this;
	}

	public SelectDialog setNegativeButtonText(String text) {
		this.no = text;
		return this;
	}

	/**
	 * The listener replaces the default dismiss, so it must close the dialog itself if the dialog
	 * should go away.
	 */
	public SelectDialog setOnPositiveClickListener(View.OnClickListener listener) {
		this.yesListener = listener;
		return this;
	}

	public SelectDialog setOnNegativeClickListener(View.OnClickListener listener) {
		this.noListener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_select, null);
		tv_title = (MelralorBizTextView) view.findViewById(R.id.tv_title);
		tv_content = (MelralorBizTextView) view.findViewById(R.id.tv_content);
		rl_yes = (RelativeLayout) view.findViewById(R.id.rl_yes);
		tv_yes = (MelralorBizTextView) view.findViewById(R.id.tv_yes);
		rl_no = (RelativeLayout) view.findViewById(R.id.rl_no);
		tv_no = (MelralorBizTextView) view.findViewById(R.id.tv_no);
		
		// A null title hides the title view completely rather than leaving it blank.
		if (title != null) {
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}

		if (content != null) {
			tv_content.setText(content);
		} else {
			tv_content.setVisibility(View.GONE);
		}

		// A button is shown only when its text is set; a listener without text has no effect.
		if (yes != null) {
			tv_yes.setText(yes);
			if (yesListener != null)
				rl_yes.setOnClickListener(yesListener);
			else
				rl_yes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		} else {
			rl_yes.setVisibility(View.GONE);
		}

		if (no != null) {
			tv_no.setText(no);
			if (noListener != null)
				rl_no.setOnClickListener(noListener);
			else
				rl_no.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		} else {
			rl_no.setVisibility(View.GONE);
		}
		// The view is fully configured before it becomes the dialog's content.
		setContentView(view);
	}
}
