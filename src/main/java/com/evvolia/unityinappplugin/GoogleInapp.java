/*
 * Connects a fixed list of product ids to Google Play in-app billing through IabHelper and reports
 * results through GooglePurchaseCallback, using positions in that list as product indexes. The
 * constructor starts helper setup, and on success it queries the inventory. The inventory listener
 * reports prices, then owned products, and then consumes those purchases in one batch. purchase()
 * launches a purchase flow whose result must be forwarded through onActivityResult; the purchase
 * listener then reports the index and consumes the item. Every listener shares mHelper, and
 * onDestroy nulls it so later callbacks return early.
 */
package com.evvolia.unityinappplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.evvolia.util.IabHelper;
import com.evvolia.util.IabResult;
import com.evvolia.util.Inventory;
import com.evvolia.util.Purchase;
import com.evvolia.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleInapp {
	final String TAG = "GoogleIab";

	/**
	 * InappWrapper compares incoming request codes against this value, so both classes must see
	 * the same number.
	 */
	static public int REQUEST_CODE = 1001001 ;
	IabHelper mHelper = null;
	private String[] _pids ;
    GooglePurchaseCallback _callback = null;
    String GAMEID = null;
    String GAMETYPE = null;
    private boolean _isDebug = false ;

    public GoogleInapp(Activity act, String gameid, String gametype, String[] productids, GooglePurchaseCallback callback, boolean isDebug) {

        GAMEID = gameid;
        GAMETYPE = gametype;
    	_pids = productids ;
        _callback = callback;
        _isDebug = isDebug ;

    	mHelper = new IabHelper(act, gameid, gametype);
    	mHelper.enableDebugLogging(isDebug);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
           public void onIabSetupFinished(IabResult result) {
              if (!result.isSuccess()){
                  if (_isDebug)
            	      Log.e(TAG, "IabSetupFailed : " + result.getMessage());
                  return;
              }
              // onDestroy may have disposed and nulled the helper before asynchronous setup
              // finished.
              if (mHelper == null){
                  if (_isDebug)
                	  Log.e(TAG, "IabSetupFailed : mHelper is null");
                  return;
              }

              List<String> mSkuList = new ArrayList<String>() ;
              for (int i = 0 ; i < _pids.length ; i++)
              {
            	  mSkuList.add(_pids[i]) ;
              }

              try
              {
                  // Passing true asks for SKU details along with owned purchases, which the price
                  // loop in mGotInventoryListener reads.
                  mHelper.queryInventoryAsync(true, mSkuList, mGotInventoryListener) ;
            	  
              }
              catch (Exception e)
              {e.printStackTrace();}
              
           }
        });
    }
    
	/**
	 * Runs after setup; on failure or after disposal nothing is reported to the callback.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
             Inventory inventory) {
           if (mHelper == null) return;
           if (result.isFailure()) {
               return;
           }

           String price_result = "" ;

           try
           {
               if( _callback != null )
               {
                   // Prices are joined in _pids order with "|", e.g. ids {a, b, c} priced 1.00,
                   // 2.00 and 3.00 give "1.00|2.00|3.00".
                   for (int i = 0 ; i < _pids.length ; i++)
                   {
                       SkuDetails mskuDetail = inventory.getSkuDetails(_pids[i]);
                       if( i == 0 )
                       {
                           price_result = mskuDetail.getPrice() ;
                       }
                       else
                       {
                           price_result = price_result + "|" + mskuDetail.getPrice() ;
                       }
                   }
                   _callback.inappPriceInfo(price_result);
               }
           }
           catch (Exception e)
           {e.printStackTrace();}

           //check purchasereceipt
           ArrayList<Purchase> mconsumelist = new ArrayList<Purchase>() ;

           // Owned ids are joined with "|", e.g. owning a and c gives "a|c"; with nothing owned
           // the empty string is still reported.
           StringBuilder receiptStr = new StringBuilder();

           for (String  pid : _pids ) {
               if(inventory.hasPurchase(pid)) {
                   Purchase mPurchase = inventory.getPurchase(pid);
                   mconsumelist.add(mPurchase) ;

                   if(receiptStr.length() == 0) {
                       receiptStr.append(pid);
                   } else {
                       receiptStr.append("|");
                       receiptStr.append(pid);
                   }
               }
           }
           //report owned products
           if( _callback != null )
           {
               _callback.purchaseList(receiptStr.toString());
           }

           //consume purchase
           if( mconsumelist.size() >  0 )
        	   mHelper.consumeAsync(mconsumelist, mConsumeMultiFinishedListener);
        }
     };

     /**
      * Handles the consume started after a single new purchase in mPurchaseFinishedListener.
      */
     IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
             new IabHelper.OnConsumeFinishedListener() {
         public void onConsumeFinished(Purchase purchase,
        		 IabResult result) {
           if (mHelper == null) return;

            if (result.isSuccess()) {

            	// Reports the first position whose id matches the consumed SKU; without a match,
            	// no callback is made.
            	for (int i = 0 ; i < _pids.length ; i++)
            	{
            		if ( purchase.getSku().equals(_pids[i]) )
            		{
            			if( _callback != null )
            				_callback.purchaseConsumed(i);
            			break ;
            		}
            	}
                
            }
            else {
                if( _callback != null )
                	_callback.inappConsumeFailed();
            }
         }
    };

    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener =
    	new IabHelper.OnConsumeMultiFinishedListener()
    {
    	// results is read by the same index as purchases, so each result belongs to the purchase
    	// at that position.
    	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
    		for (int  i= 0 ; i < purchases.size() ; i++)
    		{
    			if( results.get(i).isSuccess() )
    			{

                	int product_index = 0 ;
    	        	// Finds the index of the consumed SKU in _pids to pass to purchaseConsumed.
    	        	for (int k = 0 ; k < _pids.length ; k++)
    	        	{
    	        		if ( purchases.get(i).getSku().equals(_pids[k]) )
    	        		{
    	        	    	product_index = k ;
                        }
    	        	}//for (k)
    	        	if( _callback != null )
                    {
    	        		_callback.purchaseConsumed(product_index);
                    }
    			}
    			else
    			{
    				if( _callback != null )
    					_callback.inappConsumeFailed();
    			}
    		}
    	}
    	
    };
    
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    	public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (mHelper == null) return;
            
            if (result.isFailure()) {
                if( _callback != null )
                	_callback.inappFinishFailed();
                return;
            }

            // purchaseFinished is reported before consumption starts, so purchaseConsumed or
            // inappConsumeFailed follows later for the same product.
            for (int i = 0 ; i < _pids.length ; i++)
        	{
        		if ( info.getSku().equals(_pids[i]) )
        		{
                	if( _callback != null )
                		_callback.purchaseFinished(i);
                    mHelper.consumeAsync(info, mConsumeFinishedListener);    
        		}
        	}

       }
    };
    
	/**
	 * index is a position in _pids; an index past the end returns without launching anything.
	 */
	public void purchase(Activity act, int index) throws IllegalStateException
	{
		if( index >= _pids.length )
			return ;
		
		// The result comes back only when the launching activity passes it to onActivityResult
		// below.
		mHelper.launchPurchaseFlow(act, _pids[index], REQUEST_CODE, mPurchaseFinishedListener, "inapp");

	}

	public void onDestroy()
	{
		// Nulling mHelper makes every listener and onActivityResult return early afterwards.
		if(mHelper != null) {mHelper.dispose(); mHelper = null;}
	}

   /**
    * Must receive the launching activity's results so that mPurchaseFinishedListener is called.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      if( mHelper == null ) return;
      mHelper.handleActivityResult(requestCode, resultCode, data);
   }

}
