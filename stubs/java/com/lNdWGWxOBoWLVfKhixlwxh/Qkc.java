/*
 * Stand-in for outside code whose source isn't here and whose work can't be known: it does nothing.
 */
package com.lNdWGWxOBoWLVfKhixlwxh;

import android.app.Activity;

public class Qkc
{
	public static void UKQLnMPnuIHePkMgEVgLGmMMVgDjXJMLnKCogStmhwdRrkafMlQc(Activity activity) {}
}
