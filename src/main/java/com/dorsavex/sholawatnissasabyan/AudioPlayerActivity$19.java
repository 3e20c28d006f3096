package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable {
	final AudioPlayerActivity this$0;
	
	AudioPlayerActivity$19(AudioPlayerActivity this$0) {
		this.this$0 = this$0;
	}
	
	@Override
	public final void run() {
		// Failure path: only dialog 3 is removed and a toast is shown. The info fields and
		// trackInfoReady stay as they were.
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
