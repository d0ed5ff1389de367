/*
 * Stand-in for outside code whose source isn't here and whose work can't be known: it does nothing.
 */
package unnamed;

import android.app.Activity;

public class HBINnEQmOcNHRJnHMBiWId
{
	public static void pbPoCqmqOeoACROfWpgMEHvXKXuhDrZBbn(Activity activity) {}
}
