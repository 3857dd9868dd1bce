/*
 * Builds the logout confirmation dialog from an inflated layout with two buttons. Confirm hands
 * logout to the hosting MainActivity through settingLogOut, and cancel only dismisses the dialog.
 * The window is centred and sized as a fraction of the display, with the fraction chosen by
 * orientation. The host activity must be a MainActivity, or the confirm click fails its cast.
 */
package com.symetia.ceibaii.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.utils.LogManager;

/**
 * 退出提示对话框
 */
public class FragmentLogoutDialog extends DialogFragment {

	private static final String TAG = "FragmentLogoutDialog";
	private Button mYesButton;
	private Button mNoButton;

	public FragmentLogoutDialog() {
		LogManager.d(TAG, "FragmentLogoutDialog()");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateDialog()");

		View logoutDialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_logout_dialog, null);
		// 确定
		mYesButton = (Button) logoutDialogView.findViewById(R.id.logout_dialog_yes);
		mYesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike cancel, this handler never calls dismiss itself.
				MainActivity mActivity = (MainActivity) getActivity();
				mActivity.settingLogOut();
			}
		});

		// 取消
		mNoButton = (Button) logoutDialogView.findViewById(R.id.logout_dialog_no);
		mNoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Dialog logoutDialog = new Dialog(getActivity(), R.style.dialog);
		logoutDialog.setContentView(logoutDialogView);

		Window dialogWindow = logoutDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();

		// Landscape takes half of each side and portrait takes two thirds of the width by one
		// third of the height. For example, 1920x1080 landscape gives 960x540, and 1080x1920
		// portrait gives 720x640.
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			lp.width = width / 2;
			lp.height = height / 2;
		} else {

			lp.width = width * 2 / 3;
			lp.height = height / 3;
		}

		// Writing lp back applies the new gravity-centred size to the window.
		dialogWindow.setAttributes(lp);

		return logoutDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
