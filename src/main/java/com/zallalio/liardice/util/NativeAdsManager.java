package com.zallalio.liardice.util;

import android.view.View;
import android.widget.Button;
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
import com.zallalio.liardice.R;

import java.util.List;

/**
 * Fills the three native ad layouts from loaded ads. Each asset view must be found, filled and
 * registered before setNativeAd. Any exception is printed and leaves the view unregistered with
 * the ad.
 */
public class NativeAdsManager {

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    public static void displayUnifiedNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {


            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.unified_media));

            // Set other ad assets.
            TextView textViewHeadline = adView.findViewById(R.id.unified_headline);
            textViewHeadline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(textViewHeadline);

            TextView textViewBody = adView.findViewById(R.id.unified_body);
            textViewBody.setText(nativeAd.getBody());
            adView.setBodyView(textViewBody);

            Button actionButton = adView.findViewById(R.id.unified_call_to_action);
            actionButton.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(actionButton);

            ImageView iconImageView = adView.findViewById(R.id.unified_app_icon);
            // The icon is optional. Without one, the view is hidden and not registered as the icon
            // view.
            if (nativeAd.getIcon() != null) {
                iconImageView.setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.setIconView(iconImageView);
                iconImageView.setVisibility(View.VISIBLE);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            TextView textViewPrice = adView.findViewById(R.id.unified_price);
            textViewPrice.setText(nativeAd.getPrice());
            adView.setPriceView(textViewPrice);

            RatingBar ratingBar = adView.findViewById(R.id.unified_stars);
            double starRating;
            // A missing rating shows as zero stars.
            if (nativeAd.getStarRating() != null) {
                starRating = nativeAd.getStarRating();
            } else {
                starRating = 0;
            }
            ratingBar.setRating((float) starRating);
            adView.setStarRatingView(ratingBar);


            TextView textViewStore = adView.findViewById(R.id.unified_store);
            textViewStore.setText(nativeAd.getStore());
            adView.setStoreView(textViewStore);

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayAppInstallAd(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView) {
        try {


            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.appinstall_media));

            // Set other ad assets.
            TextView textViewHeadline = adView.findViewById(R.id.appinstall_headline);
            textViewHeadline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(textViewHeadline);

            TextView textViewBody = adView.findViewById(R.id.appinstall_body);
            textViewBody.setText(nativeAd.getBody());
            adView.setBodyView(textViewBody);

            Button actionButton = adView.findViewById(R.id.appinstall_call_to_action);
            actionButton.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(actionButton);

            ImageView iconImageView = adView.findViewById(R.id.appinstall_app_icon);
            // This format expects an icon. A null icon throws, is caught below, and setNativeAd is
            // skipped.
            iconImageView.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(iconImageView);


            TextView textViewPrice = adView.findViewById(R.id.appinstall_price);
            textViewPrice.setText(nativeAd.getPrice());
            adView.setPriceView(textViewPrice);

            RatingBar ratingBar = adView.findViewById(R.id.appinstall_stars);
            // A missing rating shows as zero stars.
            double starRating = nativeAd.getStarRating() != null ? nativeAd.getStarRating() : 0;
            ratingBar.setRating((float) starRating);
            adView.setStarRatingView(ratingBar);


            TextView textViewStore = adView.findViewById(R.id.appinstall_store);
            textViewStore.setText(nativeAd.getStore());
            adView.setStoreView(textViewStore);

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void displayContentAd(NativeContentAd nativeAd, NativeContentAdView adView) {
        try {
            // Content ads get no media view, unlike the other two formats.
            TextView textViewHeadline = adView.findViewById(R.id.contentad_headline);
            textViewHeadline.setText(nativeAd.getHeadline());
            adView.setHeadlineView(textViewHeadline);

            List<NativeAd.Image> images = nativeAd.getImages();

            ImageView imageViewContent = adView.findViewById(R.id.contentad_image);

            // The first image is shown if there is one; otherwise the logo stands in. An ad with
            // neither ends in the catch.
            if (images.size() > 0) {
                imageViewContent.setImageDrawable(images.get(0).getDrawable());
            } else {
                imageViewContent.setImageDrawable(nativeAd.getLogo().getDrawable());
            }
            adView.setImageView(imageViewContent);


            TextView textViewBody = adView.findViewById(R.id.contentad_body);
            textViewBody.setText(nativeAd.getBody());
            adView.setBodyView(textViewBody);

            Button actionButton = adView.findViewById(R.id.contentad_call_to_action);
            actionButton.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(actionButton);

            ImageView logoImageView = adView.findViewById(R.id.contentad_logo);
            // The same logo drawable can appear in both the main image and the logo view. The logo
            // is optional. Without one, the view is hidden and not registered as the logo view.
            if (nativeAd.getLogo() != null) {
                logoImageView.setImageDrawable(nativeAd.getLogo().getDrawable());
                adView.setLogoView(logoImageView);
                logoImageView.setVisibility(View.VISIBLE);
            } else {
                logoImageView.setVisibility(View.GONE);
            }


            TextView textViewAdvertiser = adView.findViewById(R.id.contentad_advertiser);
            textViewAdvertiser.setText(nativeAd.getAdvertiser());
            adView.setAdvertiserView(textViewAdvertiser);

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
