/*
 * Adapts an Amazon banner to the Google mediation custom-event interface: each request builds one
 * Amazon ad view and forwards its load, failure and click events to the mediation listener. The
 * field holding the view is shared with destroy, which releases it only if a request has created
 * one.
 */
package lanveto.just6weeks.lib.logic;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AmazonAd implements CustomEventBanner {
	
	private AdLayout amazonAdView;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, Activity activity,
			String label, String serverParameter, AdSize adSize, MediationAdRequest request,
			Object customEventExtra) {
		// Below API 16 no view is created, so the field keeps its earlier value, null on a new
		// instance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			listener.onFailedToReceiveAd();
			return;
		}
		// The app key is set before the view is built, using the value Store returns for this
		// activity.
		AdRegistration.setAppKey(Store.getAmazonAppID(activity));
		amazonAdView = new AdLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amazonAdView.setLayoutParams(lp);
		amazonAdView.setListener(new AdListener() {
			
			@Override
			public void onAdLoaded(AdLayout adLayout, AdProperties properties) {
				listener.onReceivedAd(amazonAdView);
			}

			@Override
			public void onAdFailedToLoad(AdLayout adLayout, AdError adError) {
				listener.onFailedToReceiveAd();
			}

			@Override
			public void onAdExpanded(AdLayout adLayout) {}

			@Override
			public void onAdCollapsed(AdLayout adLayout) {}
		});
		
		amazonAdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One click is reported as three mediation events, in this order.
				listener.onClick();
				listener.onPresentScreen();
				listener.onLeaveApplication();
			}
		});
		
		amazonAdView.loadAd(new AdTargetingOptions());
	}

	@Override
	public void destroy() {
		if (amazonAdView != null) {
			amazonAdView.destroy();
		}
	}
}
