/*
 * Relays billing answers to at most one observer, held in a static field. Each relay method reads
 * the field once and does nothing if it is null. Otherwise it posts a Runnable that calls the
 * matching callback on the observer's Handler. register replaces any earlier observer, and answers
 * arriving after unregister are dropped.
 */
package com.dorsafen.squidsodyssey;

/**
 * Hands the billing service's answers to the one registered PurchaseObserver, on the observer's Handler.
 */
public class ResponseHandler
{
	/**
	 * Static and single: a second register silently replaces the first observer, which then gets
	 * nothing.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	public static void unregister()
	{
		sPurchaseObserver = null;
	}

	static void checkBillingSupportedResponse(final boolean supported)
	{
		// Read into a final local so the Runnable calls the observer seen here, even if unregister
		// runs before the Runnable does.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void purchaseResponse(final Consts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload)
	{
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null)
		{
			observer.post(new Runnable()
			{
				public void run()
				{
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}
