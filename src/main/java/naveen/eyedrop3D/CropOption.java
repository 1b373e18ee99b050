/*
 * Holds a title, icon and intent as public, unvalidated fields.
 */
package naveen.eyedrop3D;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
