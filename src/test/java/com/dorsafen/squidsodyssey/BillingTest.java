/*
 * Drives SquidsActivity's purchase observer by reflection, as the game engine would call it. buy
 * asks for an item and clears the log. It runs one pre-render frame and returns what that frame
 * sent to the engine. This shows how billing answers queued by ResponseHandler reach the engine.
 * Other tests check the billing dialogs, the mail chooser and the URL intent raised through the
 * same observer.
 */
package com.dorsafen.squidsodyssey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends SquidsTestBase
{
	private SquidsActivity a;

	@Before
	public void startActivity()
	{
		a = start();
	}

	/** Calls the purchase observer as the engine does. */
	private static void observer(String method, Object... args) throws Exception
	{
		// Invokes every declared method with that name. Overloads would all be tried with the same
		// arguments, and one whose parameters do not match throws IllegalArgumentException.
		Object observer = SquidsActivity.getSquidsPurchaseObserver();
		for (Method m : observer.getClass().getDeclaredMethods())
			if (m.getName().equals(method))
			{
				m.setAccessible(true);
				m.invoke(observer, args);
			}
	}

	/** What the next frame sends to the engine after a purchase of the named item. */
	private String buy(String name) throws Exception
	{
		// An empty developer payload; the request goes to whatever BillingService the activity
		// holds.
		observer("startInAppBilling", name, "");
		// Runs the observer callbacks that ResponseHandler posted, so the answer is stored before
		// the frame.
		idle();
		// Clears earlier engine output so the result holds only what this frame sends.
		ShadowLog.clear();
		a.protectedPreRendering();
		return engineLog();
	}

	@Test
	public void unpaidPurchaseReachesTheEngineAsCanceled() throws Exception
	{
		// The default BillingService answers RESULT_USER_CANCELED, whose ordinal ends the message.
		assertEquals("nativeSendMessage1 InApp helper_pack_1 "
				+ Consts.ResponseCode.RESULT_USER_CANCELED.ordinal() + "\n", buy("helper_pack_1"));
	}

	@Test
	public void paidPurchaseReachesTheEngineAsOk() throws Exception
	{
		Field billing = SquidsActivity.class.getDeclaredField("mBillingService");
		billing.setAccessible(true);
		// Replaces the activity's static billing service with one that answers OK and then
		// PURCHASED. restoreStatics puts the first value back before the next test.
		billing.set(null, new BillingService()
		{
			@Override
			public boolean requestPurchase(String productId, String developerPayload)
			{
				ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.RESULT_OK);
				ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
						System.currentTimeMillis(), developerPayload);
				return true;
			}
		});
		// In the OK case the message carries no item name, hence two spaces before the code.
		assertEquals("nativeSendMessage1 InApp  " + Consts.ResponseCode.RESULT_OK.ordinal() + "\n", buy("helper_pack_2"));
	}

	@Test
	public void itemOutsideTheCatalogueSendsNothing() throws Exception
	{
		// An item outside the catalogue produces no engine message at all.
		assertEquals("", buy("no_such_pack"));
	}

	@Test
	public void dialogsShowTheirStringsAndTheLocalizedHelpLink()
	{
		// Dialog id 2 is the billing-not-supported dialog, and id 1 is the cannot-connect dialog.
		AlertDialog billing = (AlertDialog) a.onCreateDialog(2);
		billing.show();
		assertEquals(a.getString(R.string.billing_not_supported_title), shadowOf(billing).getTitle());
		assertEquals(a.getString(R.string.billing_not_supported_message), shadowOf(billing).getMessage());
		AlertDialog connect = (AlertDialog) a.onCreateDialog(1);
		connect.show();
		assertEquals(a.getString(R.string.cannot_connect_title), shadowOf(connect).getTitle());
		assertEquals(a.getString(R.string.cannot_connect_message), shadowOf(connect).getMessage());
		// The negative button opens the help page with the default locale's language and country,
		// here en and us.
		connect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("https://support.google.com/googleplay/?hl=en&gl=us",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void sendMailStartsAChooserWithTheVersionInTheSubject() throws Exception
	{
		observer("sendMail", "support@localhost", "title", "message");
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The subject contains the device's Android release, read from Build.VERSION.RELEASE.
		assertEquals("[Android " + Build.VERSION.RELEASE + " ] SquidsWW v1.0.90 HD C - contact support",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void openUrlStartsAViewIntent() throws Exception
	{
		observer("openURL", "http://localhost:8000/");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8000/", view.getDataString());
	}
}
