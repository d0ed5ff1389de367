/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. Its answers come back through
 * ResponseHandler as the market's would: billing is supported, and no product is paid, so a purchase request answers
 * RESULT_USER_CANCELED. Only a test's own call to markPaid makes a product paid: its request then answers RESULT_OK,
 * and the purchase state PURCHASED follows.
 */
package com.dorsafen.squidsodyssey;

import java.util.HashSet;
import java.util.Set;

public class BillingService
{
	private static final Set<String> sPaidProducts = new HashSet<String>();

	/** For tests alone. */
	static void markPaid(String productId)
	{
		sPaidProducts.add(productId);
	}

	public class RequestPurchase
	{
		public final String mProductId;

		RequestPurchase(String productId)
		{
			mProductId = productId;
		}
	}

	public class RestoreTransactions
	{
	}

	public boolean checkBillingSupported()
	{
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload)
	{
		boolean paid = sPaidProducts.contains(productId);
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
				paid ? Consts.ResponseCode.RESULT_OK : Consts.ResponseCode.RESULT_USER_CANCELED);
		if (paid)
		{
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId, 1,
					System.currentTimeMillis(), developerPayload);
		}
		return true;
	}
}
