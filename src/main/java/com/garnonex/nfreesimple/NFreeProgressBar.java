/*
 * A full-screen, translucent dialog that shows a progress spinner over the current Unity activity.
 * Its layout and spinner view are looked up by resource name at runtime. ShowProgress and
 * HideProgress switch the spinner's visibility together with the dialog itself.
 */
package com.garnonex.nfreesimple;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

public class NFreeProgressBar extends Dialog {

	private ProgressBar mProgressBar;

	public NFreeProgressBar() {
		// Binds to whatever activity Unity holds at construction time, so the dialog stays tied to
		// that activity.
		super(UnityPlayer.currentActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Resources are resolved by name through NFreeSecurity, so the layout and id names must
		// exist in the packaged resources.
		setContentView(NFreeSecurity.GetResourceID("layout", "nfree_progressbar_view"));

		mProgressBar = findViewById(NFreeSecurity.GetResourceID("id", "nfree_progressbar_view"));
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void HideProgress() {
		// mProgressBar is only assigned in onCreate, which runs on the first show, so it is still
		// null if HideProgress comes first.
		if (mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}

		this.hide();
	}

	public void ShowProgress() {
		if (mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}

		this.show();
	}
}
