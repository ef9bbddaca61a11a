/*
 * Wraps one PaymentFlow for in-game purchases and an ItemsLoadingManager for the item list. The
 * constructor builds the flow, and initialize bridges the flow's purchase-state events to an
 * IGGPurchaseListener. pay, subscribeTo and fraudPay delegate to the flow, and their results
 * arrive through that listener. loadItems builds or reuses the item loader, keyed by the current
 * IGGID, and destroy releases both the flow and the loader.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.flow.PaymentFlow;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.composing.ItemsLoadingManager;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;
import com.syvitia.util.LogUtils;

//游戏内支付业务类，一个IGGPayment对象对应一个参数配置和一个业务流程
//如需注销使用destroy()方法，并且将其设为nil
//使用pay()进行支付
public class IGGPayment implements IGGPaymentService {

	private static final String TAG = "IGGPayment";

	//支付通知
	public interface IGGPurchaseListener {
		//初始化支付android端完成
		public void onIGGPurchasePreparingFinished(IGGException exception);

		//进行android端支付前配置完成
		//exception不为nil，则进行失败提示
		public void onIGGPurchaseStartingFinished(IGGException exception);

		//该商品为订阅项，应改用订阅支付
		void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(
				IGGGameItem purchasedItem);

		//支付完成，结果中包含支付购买项信息和网关结果
		public void onIGGPurchaseFinished(IGGException exception,
				IGGPaymentClientPurchase clientPurchase,
				IGGPaymentGatewayResult gatewayResult);

		//支付失败，包含错误类型和错误信息
		//结果中包含支付失败项信息
		public void onIGGPurchaseFailed(IGGException exception,
				IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase);

	}

	//支付失败类型
	public enum IGGPurchaseFailureType {
		IAB_SETUP, //初始化失败
		IAB_PURCHASE, //支付失败
		IGG_GATEWAY, //网关失败
		IAB_CANCELED,  //用户取消了支付
	}

	/**
	 * Marker subtype so loadItems callers use a payment-package type; it adds nothing to
	 * IIGGLoadItemsListener.
	 */
	public interface IGGPaymentItemsListener extends IIGGLoadItemsListener {
	}

	//当前商品列表对应的IGGID
	private String cachedIggId = "";

	private IGGSDKConstant.PaymentType paymentType = null;
	private Activity activity = null;

	/**
	 * Stays null until the first successful loadItems and is replaced whenever the IGGID changes;
	 * getPurchaseLimit depends on that null state.
	 */
	private ItemsLoadingManager composingPayment;

	private PaymentFlow flow;

	//创建一个IGGPayment对象
	//gameId游戏ID
	public IGGPayment(Activity act, IGGSDKConstant.PaymentType paymentType, String gameId, String iggId, boolean isObfuscatedCachedPurchase) {
		this.activity = act;
		this.paymentType = paymentType;
		LogUtils.i(TAG, "paymentType:" + paymentType);
		LogUtils.i(TAG, "gameId:" + gameId);
		LogUtils.i(TAG, "IGGID:" + iggId);
		// legacyMode is a static field of PaymentClient, so it applies class-wide and the flag of
		// the most recently constructed IGGPayment wins.
		PaymentClient.legacyMode = isObfuscatedCachedPurchase;
		flow = new PaymentFlow(act, paymentType, gameId, iggId);
	}

	//使用Google Play支付方式
	public IGGPayment(Activity act, String gameId, String iggId, boolean isObfuscatedCachedPurchase) {
		this(act, IGGSDKConstant.PaymentType.GOOGLE_PLAY, gameId, iggId, isObfuscatedCachedPurchase);
	}

	//创建了IGGPayment后设置代理,主要通知支付结果
	//需在使用pay方法进行支付前设置
	@Override
	public void initialize(final IGGPurchaseListener listener) {
		// Each flow event is forwarded unchanged to the game's listener.
		// onIGGPurchaseSuccessFromPlatfrom has no counterpart in IGGPurchaseListener, so it is
		// dropped here.
		flow.setPurchaseStateListener(new IIGGPurchaseStateListener() {
			@Override
			public void onIGGPurchasePreparingFinished(IGGException err) {
				listener.onIGGPurchasePreparingFinished(err);
			}

			@Override
			public void onIGGPurchaseStartingFinished(IGGException err) {
				listener.onIGGPurchaseStartingFinished(err);
			}

			@Override
			public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(
					IGGGameItem purchasedItem) {
				listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(purchasedItem);

			}

			@Override
			public void onIGGPurchaseFinished(IGGException exception,
					IGGPaymentClientPurchase purchase,
					IGGPaymentGatewayResult gatewayResult) {
				listener.onIGGPurchaseFinished(exception, purchase,
						gatewayResult);
			}

			@Override
			public void onIGGPurchaseFailed(IGGException exception,
					IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase) {
				listener.onIGGPurchaseFailed(exception, type, purchase);
				
			}

			@Override
			public void onIGGPurchaseSuccessFromPlatfrom(IGGPaymentClientPurchase clientPurchase) {
				
			}
		});
	}


	@Override
	public void destroy() {
		// The null checks let destroy run before loadItems has created a loader.
		if(flow != null){
			flow.destroy();
		}
		if (composingPayment != null) {
			composingPayment.destroy();
		}
	}


	//加载支付项表,按支付类型选择排序平台
	public boolean loadItems(IGGPaymentItemsListener itemsListener) {
		// SAMSUNG sorts by "samsung"; every other payment type, including GOOGLE_PLAY, sorts by
		// "android".
		if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
			return loadItems("samsung", itemsListener);
		} else {
			return loadItems("android", itemsListener);
		}
	}

	//platform为排序方式，目前暂开放android和samsung两种赛选方式
	public boolean loadItems(String sortByPlatform, final IGGPaymentItemsListener itemsListener) {
		String iggid = getIGGID();
		// Without an IGGID, the listener gets error 120105 with a null item list synchronously,
		// and false is returned without touching the loader.
		if (TextUtils.isEmpty(iggid)) {
			itemsListener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120105", "10"),null);
			return  false;
		}
		// A new IGGID destroys the old loader and builds a new one. The same IGGID reuses the
		// existing loader, so a different sortByPlatform on a later call has no effect. Example: a
		// call with id A and "android", then A with "samsung", share one loader sorted for
		// android; a later call with B builds a fresh loader.
		if (!cachedIggId.equals(iggid)) {
			cachedIggId = iggid;
			if (composingPayment != null) {
				composingPayment.destroy();
			}
			// The third-platform price flag is read from the shared configure only here, so a
			// later change to it takes effect after the next IGGID change.
			composingPayment = new ItemsLoadingManager(activity, paymentType, iggid, sortByPlatform, IGGPaymentConfigure.sharedInstance().isGetThirdPlatormPrice());
		}
		// Passes back the loader's start result; the items reach itemsListener through its
		// callbacks.
		return composingPayment.start(itemsListener);
	}

	@Override
	public void fraudPay(String gameItemId, String pireName, IGGPaymentPayload payload) {
		flow.fraudPay(gameItemId, pireName, payload);
	}

	//使用一次性商品的支付流程
	//如果是续购或订阅项需要使用subscribeTo()方法
	@Override
	public void pay(String productId, IGGPaymentPayload payload) {
		flow.pay(productId, payload);
	}

	//使用订阅支付流程
	//如果是一次性道具需要使用pay()方法
	@Override
	public void subscribeTo(String productId, IGGPaymentPayload payload) {
		flow.subscribeTo(productId, payload);
	}

	@Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The hosting Activity must relay its activity results here so the flow can handle the
		// purchase result; the flow's boolean is returned as is.
		return  flow.onActivityResult(requestCode, resultCode, data);
	}

	/**支付平台*/
	@Override
	public IGGSDKConstant.PaymentType getPaymentType() {
		return flow.getPaymentType();
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	//游戏id
	@Override
	public String getGameId() {
		return flow.getGameId();
	}

	@Override
	public void setGameId(String gameId) {
		flow.setGameId(gameId);
	}

	//IGGID
	@Override
	public String getIGGID() {
		return flow.getIGGID();
	}

	@Override
	public void setIGGID(String iggId) {
		flow.setIGGID(iggId);
	}

	/**
	 * Before any loader exists, this reports the None limitation instead of querying.
	 */
	public int getPurchaseLimit() {
		if(composingPayment == null){
			return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
		}
		return composingPayment.getPurchaseLimit();
	}

	@Override
	public boolean isAvailable() {
		return flow.isAvailable();
	}

}
