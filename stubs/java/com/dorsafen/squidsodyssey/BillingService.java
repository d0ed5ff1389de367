/*
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. Its answers come back through
 * ResponseHandler as the market's would: billing is supported, and nothing is paid, so a purchase request always
 * answers RESULT_USER_CANCELED.
 */
package com.dorsafen.squidsodyssey;

public class BillingService
{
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
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}
}
