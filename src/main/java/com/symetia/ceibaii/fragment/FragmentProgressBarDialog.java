/*
 * Shows a centered, square progress dialog with a title that touches outside it cannot close. It
 * closes when dismiss is called or on its own 30 seconds after the dialog is built. The handler
 * delivers that timeout message, and dismiss removes any pending one before closing with state
 * loss allowed.
 */
package com.symetia.ceibaii.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.utils.LogManager;

public class FragmentProgressBarDialog extends DialogFragment {

	private static final String TAG = "FragmentProgressBarDialog";

	private String title = "";

	private static final int MSG_DISMISS_DIALOG = 1;

	/**
	 * False only for instances made with the no-argument constructor, which the framework uses to
	 * re-create a fragment; such an instance has no title and closes itself on its first resume.
	 */
	boolean isNeed = true;

	public FragmentProgressBarDialog() {
		LogManager.d(TAG, "FragmentProgressBarDialog()");
		isNeed = false;
	}

	public FragmentProgressBarDialog(String title) {
		LogManager.d(TAG, "FragmentProgressBarDialog(title)");
		this.title = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateDialog()");

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated without a parent because Dialog.setContentView attaches the view.
		View view = inflater.inflate(R.layout.fragment_login_dialog, null);

		TextView mTextView = (TextView) view
				.findViewById(R.id.progressbar_dialog_title);
		mTextView.setText(title);

		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);

		// Width and height both use the same dimension, so the window is square.
		lp.width = (int) getResources().getDimension(
				R.dimen.progressbar_dialog_size);
		lp.height = (int) getResources().getDimension(
				R.dimen.progressbar_dialog_size);

		dialogWindow.setAttributes(lp);

		// Dismiss automatically after 30 seconds
		handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 30 * 1000);

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isNeed) {
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Pending auto-dismiss messages are removed so a later timer message cannot dismiss again
		// after an explicit dismiss. Results and the timer also close it while the app is in the
		// background.
		if (handler != null) {
			handler.removeMessages(MSG_DISMISS_DIALOG);
			super.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removing the pending message stops the timer from calling dismiss on a fragment that is
		// being destroyed.
		if (handler != null) {
			handler.removeMessages(MSG_DISMISS_DIALOG);
		}
		super.onDestroy();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Any message this handler receives, whatever its what value, closes the dialog.
			dismiss();
		}
	};

}
