/*
 * Holds shared constants and a few mutable static fields: app-type bit flags, in-app billing
 * intent actions and bundle keys, response and purchase-state enums with int conversions, log
 * tags, and the names and URLs of three downloadable asset archives. The enums convert between
 * integer codes and constants by declaration position, so that order is part of the contract.
 * Fields that are neither final nor initialized start as null or zero until assigned.
 */
package com.dorsafen.squidsodyssey;

/**
 * The class with constants, used in Google In-app Billing items. 
 */
public class Consts{

	/**
	 * Each app-type value is a distinct power of two, so types can be combined with bitwise OR and
	 * tested with AND; for example CARRIER_APP | HAS_INAPP_PURCHASE gives 2 | 16 = 18.
	 */
	public final static int UNKNOWN_APP = 0;
	public final static int PREMIUM_APP = 1;
	public final static int CARRIER_APP = 2;
	public final static int WINDOWS_APP = 4;
	public final static int FREEMIUM_APP = 8;

	public final static int HAS_INAPP_PURCHASE = 16;

	public final static String FlurryID = "YOUR_FLURRY_ID";
	public final static String HockeyAppID = "YOUR_HOCKEYAPP_ID";

	public final static String TapJoyAppID = "YOUR_TAPJOY_APP_ID";
	public final static String TapJoySecretID = "YOUR_TAPJOY_SECRET";
	
	/**
	 * Not final, so it can be changed at run time; it starts at 0.
	 */
	public static int RESOURCES_SIZE = 0;
	
	public static final boolean isHD = true;
	public static boolean getIsHD()
	{
		return isHD;
	}

	/**
	 * Always reports CARRIER_APP (2), whatever isHD or any other field holds.
	 */
	public static int getAppType()
	{
		return Consts.CARRIER_APP;
	}
	
    public static final String base64EncodedPublicKeyPart1 =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk3Hhd5Yt9LJj5Nef49Lce+/ylpaeRmvxMbc+v9iPlj7U6QULu7GWUIdByopiRhnb0KMQpQJfcBzixN7d7b9GXy8c5FAVznmjdjCZY+97zeAnzOLlu4e41XWtcr6qhZpSr3V0NVWGBLXuUQ4oUxe4IkeU3xZw//D94wgAieGC7vVgf7xTf24SvJblxIrGq6es8R15/FufXLLVqKqICUjVRG17vxXkuDimxkB6dfB+4U3Jb4iKwey+iLsdUg7x+7epn4iDimvFB0DD88InX3VtR+e8GGGJvZ4UWEWW4tyJ9i5zEuA8T8Rqw9+WYmYSNydR69bZqVHZYnWzn5LAS8DoXwIDAQAB";
    public static final String base64EncodedPublicKeyPart2 =
            "";
    public static final String base64EncodedPublicKeyPart3 =
            "";
    public static final String base64EncodedPublicKeyPart4 =
    		"";
    
    public static final boolean isEncrypted = true;
    
    
	public static final String MARKET_BILLING_SERVICE_ACTION =
	        "com.android.vending.billing.MarketBillingService.BIND";

	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED ="com.android.vending.billing.PURCHASE_STATE_CHANGED";

	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_RESTORE_TRANSACTIONS = "org.cocos2dx.application.RESTORE_TRANSACTIONS";
	public static final String ACTION_CONFIRM_NOTIFICATION = "org.cocos2dx.application.CONFIRM_NOTIFICATION";
	public static final String ACTION_GET_PURCHASE_INFORMATION = "org.cocos2dx.application.GET_PURCHASE_INFORMATION";

	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";

	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String NOTIFICATION_ID = "notification_id";
	  
	public static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
	  
	/**
	 * These are the server responses that our application needs to react to normally.
	 */
	public static enum ResponseCode {
	    /**
	     * Declaration order defines the integer codes: RESULT_OK is 0 and RESULT_ERROR is 6, so
	     * inserting or reordering constants changes how numeric codes map.
	     */
	    RESULT_OK,
	    RESULT_USER_CANCELED,
	    RESULT_SERVICE_UNAVAILABLE,
	    RESULT_BILLING_UNAVAILABLE,
	    RESULT_ITEM_UNAVAILABLE,
	    RESULT_DEVELOPER_ERROR,
	    RESULT_ERROR;
	    
	    /**
	     * Finds the constant's position by scanning values() from index 0 until it matches, so
	     * RESULT_ITEM_UNAVAILABLE yields 4; the result equals the ordinal.
	     */
	    public static int valueOf(ResponseCode responseCode) {
	        ResponseCode[] responseCodes = ResponseCode.values();
	        
	        int index = 0;
	        while (responseCodes[index] != responseCode) {
	            ++index;
	    	}
				
	    	return index;
	    }
	    
	    /**
	     * Maps a numeric code back to a constant; any index below 0 or at least 7 falls back to
	     * RESULT_ERROR instead of throwing, so 2 gives RESULT_SERVICE_UNAVAILABLE and 9 gives
	     * RESULT_ERROR.
	     */
	    public static ResponseCode valueOf(int index) {
	        ResponseCode[] purchaseStates = ResponseCode.values();
	        
	        if ((index < 0) || (index >= purchaseStates.length))
	            return RESULT_ERROR;
	        
	        return purchaseStates[index];
	    }
	    
	}	
	
	/**
      * Indicates whether an item was purchased, cancelled or refunded.
      */
     public static enum PurchaseState {
         PURCHASED,
         CANCELED,
         REFUNDED;
         
         /**
          * Out-of-range indices map to CANCELED rather than failing, so -1 and 3 both become
          * CANCELED, while 0 gives PURCHASED and 2 gives REFUNDED.
          */
         public static PurchaseState valueOf(int index) {
             PurchaseState[] purchaseStates = PurchaseState.values();
             
             if ((index < 0) || (index >= purchaseStates.length))
                 return CANCELED;
             
             return purchaseStates[index];
         }
     }
    
     public static final String TAG_SQUIDS = "Squids";
     public static final String TAG_BILLING = "Squids billing";
     public static final String TAG_TAPJOY = "Squids tapjoy";
     
     /**
      * Must match the three ASSETS_TYPE constants and the three URL and output-name pairs below;
      * the trailing note gives their order.
      */
     public static final int filesAmount = 3; //sounds, maps, sprites
     public static enum ASSETS_TYPE
     {
    	 SOUNDS,
    	 MAPS,
    	 SPRITES
     }    
     
     /**
      * The download URLs are neither final nor initialized, so each is null until assigned.
      */
     public static String ASSETS_SOUNDS_URL;
     public static String ASSETS_MAPS_URL;
	 public static String ASSETS_SPRITES_URL;
	 
     /**
      * Archive file names for each asset type, in the same sounds, maps, sprites order as
      * ASSETS_TYPE.
      */
     public static final String ASSETS_SOUNDS_OUPUT = "Audio.zip";
     public static final String ASSETS_MAPS_OUPUT = "Maps.zip";
     public static final String ASSETS_SPRITES_OUPUT = "spritesheets.zip";
     
     /**
      * These user-facing message strings are non-final and null until something assigns them, so
      * reading one earlier yields null.
      */
     public static String network_error;
     public static String no_wifi_download_title;
     public static String no_wifi_download_desc;
     public static String wifisettings_button;
     public static String copy_update;
     public static String download_update;
     public static String copy_complete;
     public static String download_complete;
     public static String download_error;
     public static String cancel_button;
	 public static String quit_button;
 	 public static String copy_error;
     public static String storage_path_error;
     public static String install_state_error;
     
}
