/*
 * A service whose onBind returns null, so clients cannot bind.
 */
package es.lanbenor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RefreshHistoryService extends Service {

	public IBinder onBind(Intent intent) {
		return null;
	}

}
