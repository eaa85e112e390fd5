/*
 * Each ad kind follows one pattern: build the ad with a printing proxy listener, load it, then
 * show or render it from the callback that says it is ready. initSDK runs before any ad is built.
 * The listener helper builds every listener and runs a follow-up action only on the one method
 * named.
 */
package com.melsaro.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.banner.BannerAD;
import com.melsaro.sdk.core.banner.BannerADListener;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.interstitial.InterstitialAD;
import com.melsaro.sdk.core.interstitial.InterstitialADListener;
import com.melsaro.sdk.core.letter.LetterChainAD;
import com.melsaro.sdk.core.letter.LetterChainADListener;
import com.melsaro.sdk.core.nativ.NativeAD;
import com.melsaro.sdk.core.nativ.NativeADData;
import com.melsaro.sdk.core.nativ.NativeADEventListener;
import com.melsaro.sdk.core.nativ.NativeADListener;
import com.melsaro.sdk.core.nativ.NativeExpressAD;
import com.melsaro.sdk.core.nativ.NativeExpressADListener;
import com.melsaro.sdk.core.nativ.NativeExpressADView;
import com.melsaro.sdk.core.rewardvideo.RewardVideoAD;
import com.melsaro.sdk.core.rewardvideo.RewardVideoADListener;
import com.melsaro.sdk.core.splash.SplashAD;
import com.melsaro.sdk.core.splash.SplashADListener;
import com.melsaro.sdk.core.videopreroll.VideoPrerollAD;
import com.melsaro.sdk.core.videopreroll.VideoPrerollADListener;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.util.ADError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * An app's screen: sets up the SDK, then creates, loads and shows the ad kind named by the system
 * property "ad" (its slot id in stubs/adserver/ads.json), printing each listener callback.
 */
public class ExampleActivity extends Activity {
    /**
     * The ads live in fields because their ready callbacks call back into them; a lambda may read
     * a field that is assigned only after the constructor returns, while a local variable would
     * not yet be definitely assigned there.
     */
    private FrameLayout container;
    private InterstitialAD interstitial;
    private LetterChainAD letter;
    private RewardVideoAD reward;
    private VideoPrerollAD preroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        MercuryAD.initSDK(this, "example-app", "example-key");

        // Without the property the banner example runs.
        String ad = System.getProperty("ad", "banner");
        switch (ad) {
            case "splash":
            case "splash-image":
                // Both keys load the "splash-image" slot.
                new SplashAD(this, "splash-image", null, 3000, listener(SplashADListener.class, null, null)).fetchAndShowIn(container);
                break;
            case "banner":
                // The banner is added to the container before loading so it has a place in the
                // layout.
                BannerAD banner = new BannerAD(this, ad, listener(BannerADListener.class, null, null));
                container.addView(banner);
                banner.loadAD();
                break;
            case "interstitial":
                interstitial = new InterstitialAD(this, ad, listener(InterstitialADListener.class, "onADReceive", a -> interstitial.show()));
                interstitial.loadAD();
                break;
            case "letter":
                letter = new LetterChainAD(this, ad, listener(LetterChainADListener.class, "onADReceived", a -> letter.showAD()));
                letter.setADContainer(container);
                letter.loadAD();
                break;
            case "native":
                // loadAD(1) asks for one ad; onADLoaded's first argument is the ad list handed to
                // showNative.
                new NativeAD(this, ad, listener(NativeADListener.class, "onADLoaded", a -> showNative((List<?>) a[0]))).loadAD(1);
                break;
            case "express":
                new NativeExpressAD(this, ad, new ADSize(-1, 0), listener(NativeExpressADListener.class, "onADLoaded", a -> {
                    // The first loaded view is added to the container before render is called.
                    NativeExpressADView view = (NativeExpressADView) ((List<?>) a[0]).get(0);
                    container.addView(view);
                    view.render();
                })).loadAD(1);
                break;
            case "reward":
                // The video is shown only once onVideoCached reports it ready.
                reward = new RewardVideoAD(this, ad, listener(RewardVideoADListener.class, "onVideoCached", a -> reward.showAD()));
                reward.loadAD();
                break;
            case "preroll":
                preroll = new VideoPrerollAD(this, ad, container, listener(VideoPrerollADListener.class, "onADLoaded", a -> preroll.show()));
                preroll.loadAD(1);
                break;
            default:
                // An unknown kind prints a message and loads nothing.
                System.out.println("no example for ad kind " + ad);
        }
    }

    /** A native ad: the app lays out its own views and binds the ad to them. */
    private void showNative(List<?> ads) {
        // Only the first ad in the list is used.
        NativeADData data = (NativeADData) ads.get(0);
        NativeAdContainer adContainer = new NativeAdContainer(this);
        TextView title = new TextView(this);
        title.setText(data.getTitle());
        adContainer.addView(title);
        container.addView(adContainer);
        data.setNativeAdEventListener(listener(NativeADEventListener.class, null, null));
        // The title is the single view passed to bindAdToView, after the container is already in
        // the window.
        data.bindAdToView(this, adContainer, Collections.singletonList(title));
        // the app shows its picture, then tells the SDK it is on screen
        data.onPicADExposure();
    }

    /** A listener that prints each callback it gets and runs then on the callback named on. */
    static <T> T listener(Class<T> type, String on, Consumer<Object[]> then) {
        // Proxy.newProxyInstance routes every interface method to this handler; type.cast returns
        // it as the requested listener type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered without printing: equals by identity, hashCode by
                // identity hash, anything else such as toString with the interface's simple name;
                // the (Object) cast lets the Integer and String branches share one conditional.
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
            }
            List<String> shown = new ArrayList<>();
            // A method without parameters gets null args, so an empty array is used instead.
            for (Object arg : args == null ? new Object[0] : args) {
                // Errors print their code and message and lists print only their size, e.g.
                // "NativeADListener.onADLoaded(list of 1)".
                shown.add(arg instanceof ADError ? "ADError " + ((ADError) arg).code + " " + ((ADError) arg).msg
                        : arg instanceof List ? "list of " + ((List<?>) arg).size() : String.valueOf(arg));
            }
            System.out.println(type.getSimpleName() + "." + method.getName() + "(" + String.join(", ", shown) + ")");
            // When on is null no name equals it, so then, which may also be null, is never called.
            if (method.getName().equals(on)) {
                then.accept(args);
            }
            // Returning null suits void callbacks; a method with a primitive return type would
            // fail when the proxy unboxes null.
            return null;
        }));
    }
}
