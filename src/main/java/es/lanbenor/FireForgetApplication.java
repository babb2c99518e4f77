package es.lanbenor;

import android.app.Activity;
import android.app.Application;

/**
 * Keeps the activity that is attached to the application, so work started by it can find the
 * activity in place when its state comes back.
 */
public class FireForgetApplication extends Application {

	private Activity activity = null;

	public void attach(Activity activity) {
		this.activity = activity;
	}

	public void detach(Activity activity) {
		if (this.activity == activity) {
			this.activity = null;
		}
	}
}
