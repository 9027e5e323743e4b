/*
 * Loads a batch of GDT native express feed ads and routes each view's callbacks to the Dirichlet
 * ad that wraps it. It checks SDK initialisation, converts the requested pixel size to dp, then
 * creates a NativeExpressAD. The loader's anonymous listener holds per-load state: a flag set once
 * ads arrive and a map from each returned view to its wrapper. onADLoaded fills the map and hands
 * the list to the load listener. The click, close, exposure and render callbacks look the view up
 * in that map and ignore any view it does not hold.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc.IAdLoadListener;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.model.ExpressFeedAdLoadRunnable;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public class TapGDTExpressFeedAdLoadRunnable extends ExpressFeedAdLoadRunnable {

    NativeExpressAD nativeExpressAD;

    @Override
    protected void loadAd(@NonNull Context context, @NonNull DirichletAdRequest adRequest, @NonNull IAdLoadListener<DirichletExpressFeedInnerAd> listener) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }
        int width = (int)UIUtils.pxToDp(context, adRequest.expressViewAcceptedWidth);
        int height = (int)UIUtils.pxToDp(context, adRequest.expressViewAcceptedHeight);
        // Zero values become -2 for height and -1 for width, and non-zero dp values pass through
        // unchanged. For example, a request of 0 by 0 px yields ADSize(-1, -2).
        height = height == 0? -2: height;
        width = width == 0? -1 : width;
        ADSize adSize = new ADSize(width, height);
        nativeExpressAD = new NativeExpressAD(context, adSize, config.getNetworkSpaceId(), new NativeExpressAD.NativeExpressADListener() {
            // Once ads have arrived, a later onNoAD only gets logged, so the load listener never
            // receives a failure after a success for the same load.
            boolean loadSuccess = false;
            // Keys are the views GDT passes back in its callbacks; entries are added only in
            // onADLoaded and nothing in this listener removes them.
            final ConcurrentHashMap<NativeExpressADView, TapGDTExpressFeedAd> map = new ConcurrentHashMap<>();

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                if(!map.containsKey(nativeExpressADView)){
                    return;
                }
                TapGDTExpressFeedAd ad = map.get(nativeExpressADView);
                if(ad == null){return;}
                ad.getListener().onClick(ad, nativeExpressADView,null);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                if(!map.containsKey(nativeExpressADView)){
                    return;
                }
                TapGDTExpressFeedAd ad = map.get(nativeExpressADView);
                if(ad == null){return;}
                ad.getListener().onClose(ad);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                if(!map.containsKey(nativeExpressADView)){
                    return;
                }
                TapGDTExpressFeedAd ad = map.get(nativeExpressADView);
                if(ad == null){return;}
                ad.getListener().onShow(ad, nativeExpressADView);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                loadSuccess = true;
                List<DirichletExpressFeedInnerAd> resultList = new ArrayList<>();
                for (NativeExpressADView adView : list) {
                    TapGDTExpressFeedAd ad = new TapGDTExpressFeedAd(nativeExpressAD, adView);
                    map.put(adView, ad);
                    resultList.add(ad);
                }
                listener.onLoadSuccess(resultList);
            }

            @Override
            public void onNoAD(AdError adError) {
                if(!loadSuccess){
                    listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                }
                else{
                    Log.i("TapADN", "广告渲染失败，失败原因" + adError.getErrorCode() + "," + adError.getErrorMsg());
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                if(!map.containsKey(nativeExpressADView)){
                    return;
                }
                TapGDTExpressFeedAd ad = map.get(nativeExpressADView);
                if(ad == null){return;}
                // This callback carries only the view, so a fixed code of -1 and an empty message
                // are forwarded.
                ad.getListener().onRenderFail(ad, nativeExpressADView, -1, "");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                if(!map.containsKey(nativeExpressADView)){
                    return;
                }
                TapGDTExpressFeedAd ad = map.get(nativeExpressADView);
                if(ad == null){return;}
                // The callback gives no measured size, so width and height are reported as 0.
                ad.getListener().onRenderSuccess(ad, nativeExpressADView, 0,0);
            }
        });
        // The ad count comes from the space config; each view delivered to onADLoaded becomes its
        // own wrapper in the result list.
        nativeExpressAD.loadAD(config.getSpaceConfig().getAdsCount());
    }
}
