/*
 * Robolectric tests of how NativeAdsManager copies native ad assets into their views, and of how
 * MainActivity's home ad slot starts out. Ads are Mockito mocks whose getters answer from a table
 * keyed by method name, so a test sets only the assets it checks and the rest read as null. Views
 * come from the app's own layouts. The text helper joins the texts of several views so one
 * comparison covers them all.
 */
package com.zallalio.liardice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zallalio.liardice.activity.MainActivity;
import com.zallalio.liardice.util.NativeAdsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The two images hold separate ColorDrawable objects, so assertSame can tell the icon from the
     * logo; each test gets new ones.
     */
    private final NativeAd.Image icon = ad(NativeAd.Image.class, "getDrawable", new ColorDrawable());
    private final NativeAd.Image logo = ad(NativeAd.Image.class, "getDrawable", new ColorDrawable());

    /** Job 13: a failed load keeps the slot hidden and schedules a reload; a unified ad fills it. */
    @Test
    public void homeAdFailureSchedulesReloadAndUnifiedAdFillsSlot() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits up to 60 rounds of 50 ms, about three seconds, for MainActivity's private mTimer
        // to be set. Each round idles the main looper so that posted work runs.
        for (int i = 0; i < 60 && ReflectionHelpers.getField(main, "mTimer") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ReflectionHelpers.getField(main, "mTimer"));
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());

        UnifiedNativeAdView adView = main.findViewById(R.id.ad_unified);
        // getStarRating answers the Double 4.5, which the rating bar must show as 4.5f.
        NativeAdsManager.displayUnifiedNativeAd(ad(UnifiedNativeAd.class, "getHeadline", "Head", "getBody", "Body",
                "getCallToAction", "Get", "getPrice", "Free", "getStore", "Play", "getStarRating", 4.5, "getIcon", icon), adView);
        assertEquals("Head Body Get Free Play", text(adView, R.id.unified_headline, R.id.unified_body,
                R.id.unified_call_to_action, R.id.unified_price, R.id.unified_store));
        assertEquals(4.5f, ((RatingBar) adView.findViewById(R.id.unified_stars)).getRating(), 0f);
        ImageView iconView = adView.findViewById(R.id.unified_app_icon);
        assertEquals(View.VISIBLE, iconView.getVisibility());
        assertSame(icon.getDrawable(), iconView.getDrawable());

        // With no getters named, every asset is null, so the icon view must be hidden and the
        // stars reset to 0.
        NativeAdsManager.displayUnifiedNativeAd(ad(UnifiedNativeAd.class), adView);
        assertEquals(View.GONE, iconView.getVisibility());
        assertEquals(0f, ((RatingBar) adView.findViewById(R.id.unified_stars)).getRating(), 0f);
        controller.pause().stop().destroy();
    }

    /** Job 14: an app-install ad fills every asset of its layout. */
    @Test
    public void appInstallAdFillsItsLayout() {
        // Inflated without a parent, so the root view returned is the ad view itself.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) inflate(R.layout.ad_app_install);
        NativeAdsManager.displayAppInstallAd(ad(NativeAppInstallAd.class, "getHeadline", "Head", "getBody", "Body",
                "getCallToAction", "Get", "getPrice", "Free", "getStore", "Play", "getStarRating", 3.5, "getIcon", icon), adView);
        assertEquals("Head Body Get Free Play", text(adView, R.id.appinstall_headline, R.id.appinstall_body,
                R.id.appinstall_call_to_action, R.id.appinstall_price, R.id.appinstall_store));
        assertEquals(3.5f, ((RatingBar) adView.findViewById(R.id.appinstall_stars)).getRating(), 0f);
        assertSame(icon.getDrawable(), drawable(adView, R.id.appinstall_app_icon));
    }

    /** Job 14: a content ad fills its layout; the main image is the first image, else the logo. */
    @Test
    public void contentAdShowsFirstImageElseLogo() {
        NativeContentAdView adView = (NativeContentAdView) inflate(R.layout.ad_content);
        NativeAdsManager.displayContentAd(ad(NativeContentAd.class, "getHeadline", "Head", "getBody", "Body",
                "getCallToAction", "Open", "getAdvertiser", "Acme", "getLogo", logo, "getImages", Arrays.asList(icon, logo)), adView);
        assertEquals("Head Body Open Acme", text(adView, R.id.contentad_headline, R.id.contentad_body,
                R.id.contentad_call_to_action, R.id.contentad_advertiser));
        // The images are [icon, logo], so the first one, icon, fills the main image, while the
        // logo view shows logo.
        assertSame(icon.getDrawable(), drawable(adView, R.id.contentad_image));
        assertSame(logo.getDrawable(), drawable(adView, R.id.contentad_logo));

        // An empty image list makes the main image fall back to the logo; every text getter here
        // returns null.
        NativeAdsManager.displayContentAd(ad(NativeContentAd.class, "getLogo", logo, "getImages", Collections.emptyList()), adView);
        assertSame(logo.getDrawable(), drawable(adView, R.id.contentad_image));
    }

    /** A stand-in ad: each named getter returns the value after it, others null. */
    private static <T> T ad(Class<T> type, Object... getterValues) {
        Map<Object, Object> values = new HashMap<>();
        for (int i = 0; i < getterValues.length; i += 2) {
            values.put(getterValues[i], getterValues[i + 1]);
        }
        return mock(type, call -> values.get(call.getMethod().getName()));
    }

    private static View inflate(int layout) {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    private static Object drawable(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable();
    }

    /**
     * Joins the texts in id order with one space between them, so Head and Body give "Head Body";
     * an empty first text adds no space before the next.
     */
    private static String text(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }
}
