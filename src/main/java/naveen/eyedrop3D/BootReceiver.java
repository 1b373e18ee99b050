/*
 * Declares a broadcast receiver whose onReceive has an empty body, so received intents do nothing.
 */
package naveen.eyedrop3D;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
