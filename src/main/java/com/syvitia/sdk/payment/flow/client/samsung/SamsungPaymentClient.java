/*
 * Adapts the Samsung in-app purchase helper to the PaymentClientApi contract and maps each Samsung
 * result to an IGGException. A purchase first asks IGGPaymentService for an order serial, built
 * from the product id and from server and character ids parsed out of a JSON payload. It then
 * starts the Samsung payment with that serial and accepts the result only when the returned
 * pass-through parameter equals the serial. Inventory queries keep only consumable owned items,
 * and consume and item-detail calls go straight to the helper. The helper is created by
 * setInitializationListener, or on demand by queryInventory, consume and queryItemDetails, but
 * launchPurchase uses it as already created. purchaseState allows one purchase at a time and is
 * reset only in notifyPurchaseResult.
 */
package com.syvitia.sdk.payment.flow.client.samsung;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.PaymentClientApi;
import com.syvitia.sdk.payment.flow.client.listener.AcknowledgeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.ConsumeFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.InitializationListener;
import com.syvitia.sdk.payment.flow.client.listener.ItemDetailsFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.PurchaseFinishedListener;
import com.syvitia.sdk.payment.flow.client.listener.QueryInventoryFinishedListener;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds mutable state for the init flow, the purchase flow and the helper, so one instance serves
 * one activity.
 */
public class SamsungPaymentClient implements PaymentClientApi {

	private static final String TAG = "SamsungPaymentClient";

	/**
	 * Lets requestOrderNumber hand launchPurchase either an error with a null serial, or a
	 * none-exception with the serial the server returned.
	 */
	private interface OrderSerialCallback {
		void onResult(IGGException e, String orderSerial);
	}

	// 1: not initialized, 2: initializing, 3: initialized
	private int initState = 1;

	/**
	 * Stays null if no listener was given, in which case onInitialized reports to nobody.
	 */
	private InitializationListener initListener;

	// 4: purchasing, 5: no purchase running
	private int purchaseState = 5;

	/**
	 * Replaced on each accepted launchPurchase call; notifyPurchaseResult reports to whichever
	 * listener was set last.
	 */
	private PurchaseFinishedListener purchaseListener;

	/**
	 * Null until initIapHelper runs; destroy disposes it only if it was created.
	 */
	private com.samsung.android.sdk.iap.lib.helper.IapHelper iapHelper = null;
	private IGGPaymentService paymentService;

	/**
	 * Passed to IapHelper.getInstance whenever the helper is built.
	 */
	private Activity activity;

	/**
	 * Operation mode applied to the Samsung IAP helper.
	 */
	private static HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

	public SamsungPaymentClient(Activity activity) {
		this.activity = activity;

		/* Create an instance of IggPaymentService */
		paymentService = new IGGPaymentService();

	}

	@Override
	public void setInitializationListener(InitializationListener listener) {
		// A second call, in state 2 or 3, only logs a warning: the first listener is kept and the
		// helper is not rebuilt.
		if (initState == 2 || initState == 3) {
			LogUtils.w(TAG, "Developer Error!");
			return;
		}

		initState = 2;
		initListener = listener;

		// initIapHelper is synchronous, so the state moves from 1 through 2 to 3 within this call
		// and success is reported at once.
		initIapHelper();

		initState = 3;
		onInitialized(IGGException.noneException());

	}

	private void onInitialized(IGGException exception) {
		if (initListener != null) {
			initListener.onInitialized(exception);
		}
	}

	/**
	 * Gets the helper for the stored activity and applies the static operationMode. Called on init
	 * and lazily by the query and consume paths.
	 */
	private void initIapHelper() {
		LogUtils.d(TAG, "IAP_MODE:" + operationMode.name());
		/* Creating an Interface Object */
		iapHelper = IapHelper.getInstance(activity);
		iapHelper.setOperationMode(operationMode);
	}

	@Override
	public void launchPurchase(final String productId, final String productName, final String productCurrency,
							   final String googlePlayDevPayload, final PurchaseFinishedListener listener) {

		LogUtils.d(TAG, "purchaseFlow developPayload:" + googlePlayDevPayload);

		// While a purchase runs, a second call is rejected through its own listener with "-2". The
		// running purchase's listener is left untouched.
		if (purchaseState == 4) {
			listener.onPurchaseFinished(IGGException.exception("-2"), null);
			return;
		}
		// Set before the order request so that overlapping calls are refused during the server
		// round trip as well as during payment.
		purchaseState = 4;
		purchaseListener = listener;


		// The payload is passed as orderId; requestOrderNumber parses the server and character ids
		// from it.
		requestOrderNumber(productId,
				googlePlayDevPayload,
				new OrderSerialCallback() {
					@Override
					public void onResult(final IGGException orderError, final String orderNumber) {
						/* success */
						if (orderError.isNone() && !TextUtils.isEmpty(orderNumber)) {
							LogUtils.d(TAG,"Samsung pay orderNumber:" + orderNumber);
							// The serial goes in as the second argument, and Samsung returns it in
							// the purchase's pass-through parameter, which is checked below.
							iapHelper.startPayment(productId, orderNumber, false,new OnPaymentListener() {
								@Override
								public void onPayment(ErrorVo errorVO, PurchaseVo purchaseVo) {

									if (errorVO != null) {
										LogUtils.d(TAG,errorVO.dump());

										if (errorVO.getErrorCode() == 0) {
											LogUtils.d(TAG, "Samsung pay queryPurchases IAP_ERROR_NONE" + orderNumber + "====" + purchaseVo.getPassThroughParam());
                                            // For example, serial "A1" with pass-through "A1"
                                            // reports success with a one-element list, while "A2"
                                            // or a null pass-through reports a mismatch with no
                                            // purchases.
                                            if(orderNumber != null && purchaseVo.getPassThroughParam() != null && orderNumber.equals(purchaseVo.getPassThroughParam())){
                                            	List<PurchaseVo> purchaseList = new ArrayList<PurchaseVo>();
                                            	purchaseList.add(purchaseVo);
                                            	notifyPurchaseResult(IGGException.noneException(), convertPurchases(purchaseList));
                                            } else {
                                                LogUtils.e(TAG, "passThroughParam is mismatched!");
                                                notifyPurchaseResult(IGGExceptionUtils.instantiatedIGGException("120908","10"),null);
                                            }
                                        }else if (errorVO.getErrorCode() == 1) {
											LogUtils.d(TAG, "Samsung pay queryPurchases IAP_PAYMENT_IS_CANCELED " + errorVO.getErrorCode());
                                            notifyPurchaseResult(IGGException.exception("-3"), null);
                                        }else if (errorVO.getErrorCode() == -1090) {
											LogUtils.e(TAG, "Samsung pay queryPurchases IAP_ERROR_ANOTHER_OPERATION_RUNNING " + errorVO.getErrorCode());
                                            notifyPurchaseResult(IGGException.exception("-4"), null);
                                        } else {
                                            LogUtils.d(TAG, "Samsung pay queryPurchases Other Error " + errorVO.getErrorCode());
                                            notifyPurchaseResult(IGGExceptionUtils.instantiatedIGGException("120907","10",errorVO.getErrorCode()),null);
                                        }
									}else{
										notifyPurchaseResult(IGGExceptionUtils.instantiatedIGGException("120901","10"),null);
									}
								}
							});
						} else { //error
							notifyPurchaseResult(IGGExceptionUtils.instantiatedIGGException("120904","20"), null);

						}

					}
				});

	}

	/**
	 * The finally block returns the state to "no purchase running" even if the listener throws, so
	 * later launchPurchase calls are not refused forever.
	 */
	private void notifyPurchaseResult(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
		try {
			if (purchaseListener != null) {
				purchaseListener.onPurchaseFinished(exception, purchases);
			}
		}finally {
			purchaseState = 5;
		}

	}


	/**
	 * Null input gives null. Items whose conversion throws are logged and dropped, so the result
	 * can be shorter than the input.
	 */
	private List<IGGPaymentClientPurchase> convertPurchases(List<PurchaseVo> purchases) {
		if (purchases == null)
			return null;

		List<IGGPaymentClientPurchase> result = new ArrayList<IGGPaymentClientPurchase>();
		for (PurchaseVo obj : purchases) {
			try {
				result.add(new IGGPaymentClientPurchase(obj));
			} catch (Exception e) {
				LogUtils.e(TAG, "Convert Purchases", e);
			}
		}
		return result;
	}

	@Override
	public void queryInventory(final QueryInventoryFinishedListener listener) {
		LogUtils.d(TAG, "Samsung pay queryPurchases");
		// Lazily create the helper if it has not been set up yet.
		if ( iapHelper == null ) {
			initIapHelper();
		}
		LogUtils.d(TAG, "Samsung pay queryPurchases iapHelper != null");

		// Results arrive through the listener; the listener passed to queryInventory gets exactly
		// one call per query.
		iapHelper.getOwnedList("item", new OnGetOwnedListListener() {
			@Override
			public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> ownedList) {
				LogUtils.d(TAG, "Samsung iapHelper.getOwnedList errorVO.getErrorCode():" + errorVO.getErrorCode());
				if (errorVO != null && errorVO.getErrorCode() == 0) {
					if (ownedList != null && ownedList.size() > 0) {
						LogUtils.d(TAG, "Samsung iapHelper.getOwnedList size:" + ownedList.size());
						List<OwnedProductVo> ownedProductVos = new ArrayList<OwnedProductVo>();
						for (OwnedProductVo product : ownedList) {
							LogUtils.d(TAG, "Samsung iapHelper.getOwnedList product:" + product.getJsonString());
							// Non-consumable owned items are left out of the inventory entirely.
							if (product.getIsConsumable()) {
								LogUtils.d(TAG, "Samsung iapHelper.getOwnedList Consumable product:" + product.getJsonString());
								ownedProductVos.add(product);
							}
						}
						// If nothing is left after filtering, success is reported with a null
						// list, the same as owning nothing, so callers must handle null rather
						// than an empty list.
						if (ownedProductVos.size() > 0) {
							listener.onQueryInventoryFinished(IGGException.noneException(), convertOwnedPurchases(ownedProductVos));
						}else{
							listener.onQueryInventoryFinished(IGGException.noneException(), null);
						}
					}else{
						listener.onQueryInventoryFinished(IGGException.noneException(), null);
					}
				}else if (errorVO != null && errorVO.getErrorCode() == -1090) {
					listener.onQueryInventoryFinished(IGGExceptionUtils.instantiatedIGGException("120910","20",errorVO.getErrorCode()),null);
                }else if (errorVO != null && errorVO.getErrorCode() == -1002) {
					listener.onQueryInventoryFinished(IGGExceptionUtils.instantiatedIGGException("120903","20",errorVO.getErrorCode()),null);
                }else if (errorVO != null){
					listener.onQueryInventoryFinished(IGGExceptionUtils.instantiatedIGGException("120903","20",errorVO.getErrorCode()),null);
                }else {
					listener.onQueryInventoryFinished(IGGExceptionUtils.instantiatedIGGException("120903","20"),null);
                }
			}
		});
	}

	/**
	 * Unlike convertPurchases, null input gives an empty list. Failing items are logged and
	 * skipped.
	 */
	private List<IGGPaymentClientPurchase> convertOwnedPurchases(List<OwnedProductVo> purchases) {
		List<IGGPaymentClientPurchase> result = new ArrayList<IGGPaymentClientPurchase>();
		if (purchases == null) {
			return result;
		}

		for (OwnedProductVo obj : purchases) {
			try {
				result.add(new IGGPaymentClientPurchase(obj));
			} catch (Exception e) {
				LogUtils.e(TAG, "Convert SkuDetails", e);
			}
		}
		return result;
	}

	/**
	 * Reports success at once without calling the helper; the purchase and payload are ignored.
	 */
	@Override
	public void acknowledge(final IGGPaymentClientPurchase purchase, final String googlePlayDevPayload, AcknowledgeFinishedListener listener) {
		listener.onAcknowledgeFinished(IGGException.noneException());
	}

	@Override
	public void consume(final IGGPaymentClientPurchase purchase, final String googlePlayDevPayload, final ConsumeFinishedListener consumeListener) {
		LogUtils.d(TAG,"Samsung pay consume isConsumable:"+purchase.isConsumable());
		// Non-consumable purchases never reach the helper and get 120912 straight away.
		if (purchase.isConsumable()) {

			// Lazily create the helper if it has not been set up yet.
			if ( iapHelper == null ) {
				initIapHelper();
			}
			LogUtils.d(TAG,"Samsung pay consume item:"+purchase.getSku());

			// Consumption is keyed by the purchase id; the sku is only logged.
			iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
				@Override
				public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> consumeList) {
					if (errorVO != null) {
						LogUtils.d(TAG,"Samsung pay consume errorVO.getErrorCode():" + errorVO.getErrorCode());
						// Each outcome hands the same purchase object back to the listener, with
						// success or a code: 120909 for -1090, and 120906 otherwise or when
						// errorVO is null.
						if (errorVO.getErrorCode() == 0) {
							consumeListener.onConsumeFinished(IGGException.noneException(), purchase);

						}else if (errorVO != null && errorVO.getErrorCode() == -1090) {
							consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120909","20",errorVO.getErrorCode()),purchase);
						}else{
							consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120906","20",errorVO.getErrorCode()),purchase);
						}
					} else {
						consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120906","20"),purchase);
					}
				}
			});
		}else{
			consumeListener.onConsumeFinished(IGGExceptionUtils.instantiatedIGGException("120912","20"), purchase);
		}

	}


	@Override
	public void queryItemDetails(final List<String> inAppSkus, List<String> subscriptionSkus, final ItemDetailsFinishedListener listener) {

		// Lazily create the helper if it has not been set up yet.
		if ( iapHelper == null ) {
			initIapHelper();
		}
		LogUtils.i(TAG,"querySkuDetails====== inAppSkus.size:"+inAppSkus.toString());
		// Builds a comma-joined id list. For example, ["a","b"] gives "a,b," and then "a,b" once
		// the trailing comma is cut. An empty list leaves "" and that is what the helper receives.
		// subscriptionSkus is not read.
		String itemsid = "";
		for (int i=0; i <inAppSkus.size(); i ++) {
			itemsid += inAppSkus.get(i) +",";
		}

		// itemsid is never null here, so only the empty check matters: it keeps substring from
		// running on "".
		if (itemsid != null && !itemsid.equals("")){
			itemsid = itemsid.substring(0, itemsid.length()-1);
		}
		LogUtils.i(TAG,"querySkuDetails====== itemsid:"+itemsid);

		iapHelper.getProductsDetails(itemsid, new OnGetProductsDetailsListener(){
			@Override
			public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> marketItemList) {
				LogUtils.i(TAG,"getProductsDetails errorVO.getErrorCode():" + errorVO.getErrorCode());
				for ( int i=0; i<marketItemList.size(); i++ ) {
					LogUtils.i(TAG,marketItemList.get(i).getJsonString());
				}

				// Code 0 converts the product list. -1090 maps to 120911, and any other code or a
				// null errorVO maps to 120902 with no list.
				if (errorVO != null ) {
					if(errorVO.getErrorCode() == 0){
						listener.onQueryItemDetailsFinished(IGGException.noneException(), convertSkuDetails(marketItemList));
					}else if (errorVO != null && errorVO.getErrorCode() == -1090) {
						listener.onQueryItemDetailsFinished(IGGExceptionUtils.instantiatedIGGException("120911","20",errorVO.getErrorCode()),null);
					}else {
						listener.onQueryItemDetailsFinished(IGGExceptionUtils.instantiatedIGGException("120902","20",errorVO.getErrorCode()),null);
					}
				} else {
					listener.onQueryItemDetailsFinished(IGGExceptionUtils.instantiatedIGGException("120902","20"),null);
				}
			}

		});
	}

	/**
	 * Null input gives an empty list. Products whose conversion throws are logged and skipped.
	 */
	private List<IGGPaymentClientSkuDetails> convertSkuDetails(List<ProductVo> skuDetails) {
		List<IGGPaymentClientSkuDetails> result = new ArrayList<IGGPaymentClientSkuDetails>();
		if (skuDetails == null)
			return result;

		for (ProductVo obj : skuDetails) {
			try {
				result.add(new IGGPaymentClientSkuDetails(obj));
			} catch (Exception e) {
				LogUtils.e(TAG, "Convert SkuDetails", e);
			}
		}
		return result;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false: the Samsung flow reports through its listeners, so no activity result is
		// claimed here.
		return false;
	}

	@Override
	public void destroy() {
		// The field is not cleared after dispose.
		if ( iapHelper != null ) {
			iapHelper.dispose();
		}
	}

	/**
	 * Get Payment Orders' Serial Number from IGG Platform Server
	 * @param orderCallback OrderSerialCallback
	 */
	private void requestOrderNumber(String productId,String orderId, final OrderSerialCallback orderCallback) {
		// Both ids default to empty strings and are sent that way when the payload is empty or
		// fails to parse. server_id is read first, so {"server_id":"7"} without cha_id still
		// leaves serverId "7" and chaId "".
		String chaId = "";
		String serverId = "";

		try {
			String cporder = orderId;
			if (!TextUtils.isEmpty(cporder)) {
				JSONObject obj = new JSONObject(cporder);
				serverId = obj.getString("server_id");
				chaId = obj.getString("cha_id");
			}
		} catch (Exception e) {
			// missing or malformed payload: keep the values read so far
		}

        LogUtils.d(TAG, "getOrderSign chaId:" + chaId);
        LogUtils.d(TAG, "getOrderSign serverId:" + serverId);

        // Uses the IGG id of the current session together with the product and the parsed ids to
        // ask for an order serial.
        paymentService.getSamsungOrdersSerialNumber(IGGSession.currentSession.getIGGId(),
					productId,
					chaId,
					serverId,
					new IGGPaymentService.PaymentItemsOrdersSerialListener() {
			@Override
			public void onPaymentItemsOrdersSerialFinished(IGGException exception, String orderSerial) {
				// On error the serial is dropped and null is forwarded, so launchPurchase sees a
				// failure whatever the service returned.
				if (exception.isNone()) {
					orderCallback.onResult(IGGException.noneException(), orderSerial);
				} else {
					orderCallback.onResult(exception, null);
				}

			}
		});
	}


}
