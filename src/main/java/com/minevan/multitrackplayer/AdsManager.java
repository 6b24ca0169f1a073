/*
 * Runs one Activity's banner ad, a rewarded interstitial that hides ads for the session, and the
 * User Messaging Platform consent flow. The constructor drives everything: it finds the banner in
 * the Activity's layout and counts launches in default shared preferences. Once the count reaches
 * minStartsWithoutAds it either goes through consent (requestConsentInfo, then
 * checkConsentAndLoad) or loads the banner directly. Consent is read back from the IABTCF_ strings
 * in default shared preferences by hasPersonalizedConsent and hasNonPersonalizedConsent, which
 * drive the menu and the preference dialogs. The static startCount and adsHidden are shared by
 * every instance and gate the menu items and updateAdVisibility.
 */
package com.minevan.multitrackplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;

/**
 * The Context given to the constructor must be an Activity whose layout holds R.id.adView, because
 * it is cast and searched before anything else runs. Most methods here catch every exception
 * themselves, so SDK or view failures turn into no-ops rather than reaching the caller.
 */
public class AdsManager {
//-----------------------------AdManager----------------------------------------------------------
       Activity activity = null;
       /**
        * Looked up once in the constructor. It is destroyed by destroyAdView, showConsentForm and
        * updateAdVisibility but never looked up again, so later loads reuse the same view object.
        */
       AdView adView;
       /**
        * Rebuilt on every load; only the latest request is kept.
        */
       AdRequest adRequest;
       /**
        * Holds the loaded rewarded interstitial between onAdLoaded and its dismissal or show
        * failure; it is reset to null on a failed load as well.
        */
       private RewardedInterstitialAd interstitialAd;
       //GDPR
       ConsentForm consentForm = null;
       /**
        * Replaced by a fresh getConsentInformation result on every consent request.
        * checkConsentAndLoad fetches it lazily if it is still null, and the status checks treat
        * null as an unknown status.
        */
       ConsentInformation consentInformation = null;
       //AdManager
       int minStartsWithoutAds = 1;
       /**
        * Static, so every instance in the process shares it. Both constructor branches read it
        * from the preference.
        */
       static int startCount;
       /**
        * Set only by hideAdsListener after a reward. Nothing here sets it back to false, so it
        * holds for the rest of the process.
        */
       static boolean adsHidden = false;
       int initialDelay = 0;
       int retryLimit = 10;
       /**
        * True only when the constructor got a non-empty adUnitId and ads were allowed on this
        * launch. updateMenuItems shows the hide-ads item only then, since that id is what the
        * rewarded interstitial loads.
        */
       boolean adUnitOverridden = false;
       //TEST
       boolean testDeviceEnabled = false;
       /**
        * Registered as a test device in loadAd only when testDeviceEnabled is true.
        */
       String testDeviceId = "YOUR_TEST_DEVICE_ID";//TEST ONLY devices
       /**
        * Copied over adUnitId by showInterstitialAd when testDeviceEnabled is true.
        */
       String testAdUnitId = "ca-app-pub-3940256099942544/5354046379";
       /**
        * Only the rewarded interstitial is loaded with this id. The banner request never sets a
        * unit id in this code.
        */
       String adUnitId = "";
       /**
        * Read only to pick the constructor branch.
        */
       boolean personalizedAds = true;
       /**
        * Set when a consent info update fails or reports no form. Nothing here clears it, and
        * while it is set canShowPreferencesMenu and isOptedOutOfAds both return false.
        */
       boolean formUnavailable = false;
       /**
        * Tag for the interstitial's full-screen callback logs.
        */
       private String logTag = "MainActivity";
       public Context context;

       /**
        * Passed to the interstitial's show call. A reward only sets the static flag; the banner
        * actually goes away the next time updateAdVisibility runs.
        */
       OnUserEarnedRewardListener hideAdsListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            Toast.makeText(context, "Ads will be hidden. You can return to app now.", Toast.LENGTH_LONG).show();
            adsHidden = true;
        }
    };

    public AdsManager(Context context, boolean personalizedAds, String adUnitId )
    {
        this.context = context;
        this.personalizedAds = personalizedAds;
        this.adUnitId = adUnitId;
        activity =(Activity) context;
        try {
            // findViewById gives null when the layout lacks the view. Later calls on adView then
            // throw, and those inside a try are caught.
            adView =  activity.findViewById(R.id.adView);
        } catch (Exception exception) {
            exception.getMessage();
        }
        try {
            adView.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded()
                {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception exception) {
            exception.getMessage();
        }
        //IF personalized ads
        if(personalizedAds)
        {
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // The stored counter stops rising once it reaches minStartsWithoutAds. With
                // minStartsWithoutAds = 1, the first launch reads 0, stores 1 and shows no ads,
                // because the check below uses the value read before the increment. The second
                // launch reads 1 and shows ads.
                startCount = sharedPref.getInt("numstartwithoutads", 0);
                if(startCount< minStartsWithoutAds)
                {
                    // commit() writes synchronously, so the new count is stored before the
                    // constructor returns.
                    sharedPref.edit().putInt("numstartwithoutads",startCount+1).commit();
                }

            } catch (Exception exception) {
                exception.getMessage();
            }
            try {
                //IF CAN SHOW ADS LOAD ADS
                if(startCount>=minStartsWithoutAds)
                {
                    adView.setVisibility(View.VISIBLE);
                    //If AdUnitId overriden here
                    if(!this.adUnitId.equals("")) //if adunitID is passed in constructor is not empty string
                    {
                        adUnitOverridden = true;
                    }
                    // requestConsentInfo is asynchronous, so checkConsentAndLoad runs with
                    // whatever status the SDK reports at this moment, before the update callback
                    // fires. REQUIRED and UNKNOWN are left to the callbacks started by
                    // requestConsentInfo, which load the ad later.
                    requestConsentInfo();
                    checkConsentAndLoad();
                }
                else
                {
                    adView.setVisibility(View.GONE);
                    // Before ads start, consent info is still refreshed, but nothing is loaded or
                    // shown from the result; the banner stays hidden.
                    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();
                    consentInformation = UserMessagingPlatform.getConsentInformation(context);
                    consentInformation.requestConsentInfoUpdate(activity,params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    consentInformation.isConsentFormAvailable();
                                }
                            },
                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(FormError formError) {
                                }
                            });
                }

            } catch (Exception exception) {
                exception.getMessage();
            }
        }
        else //IF NON Personalized ads
        {
            // The same launch gate as above.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Same counting as the personalized branch, but without a surrounding try, so a
            // failure here propagates out of the constructor.
            startCount = sharedPref.getInt("numstartwithoutads", 0);
            if(startCount< minStartsWithoutAds) sharedPref.edit().putInt("numstartwithoutads",startCount+1).commit();
            // IF CAN SHOW ADS
            if(startCount>=minStartsWithoutAds)
            {
               if(!this.adUnitId.equals("")) adUnitOverridden = true;
               // Unlike loadAd, this skips MobileAds.initialize and the test-device configuration,
               // and no consent check is made.
               loadBannerAd();
            }
            else
            {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * purposeNumber is a 1-based position in a string of '0'/'1' characters. For "10110", position
     * 3 gives substring(2,3) = "1", so true; position 6 is past the length of 5, so false. An
     * empty string gives false for any position of 1 or more. A null string, or position 0
     * (substring(-1,0)), throws and yields true.
     */
    private boolean isConsentCharSet(String consentstring, int purposeNumber)
    {
        try {
            if(consentstring.length()>=purposeNumber && consentstring.substring(purposeNumber-1,purposeNumber).equals("1"))
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (Exception exception) {
            return true;
        }
    }
    /**
     * True only when every listed position is '1' and isVendorConsent holds; the loop stops at the
     * first unset position. An empty list reduces to isVendorConsent alone.
     */
    private boolean hasAllPurposes(List<Integer> purposes, String purposeconsentstring ,boolean isVendorConsent)
    {
        try {
            boolean requirementmet = true;
            for( int purpose : purposes)
            {
                if(!isConsentCharSet(purposeconsentstring,purpose))
                {
                    requirementmet = false;
                    break;
                }
                else
                {
                    requirementmet = true;
                }
            }
            return requirementmet && isVendorConsent;
        } catch (Exception exception) {
            return true;
        }

    }
    /**
     * The vendors list holds positions checked in the two purpose strings, not in a vendor string.
     * All positions must be set in the consent string with isVendorAvailable, or all set in the
     * legitimate-interest string with isVendorLi.
     */
    private boolean hasAllVendors(List<Integer> vendors, String purposeconsentstring, String purposeliconsentstring,  boolean isVendorAvailable,boolean isVendorLi)
    {
        try {
            boolean reqConsent = true;
            for( int vendor : vendors)
            {
                if(!isConsentCharSet(purposeconsentstring,vendor))
                {
                    reqConsent = false;
                    break;
                }
                else
                {
                    reqConsent = true;
                }
            }
            boolean reqLi = true;
            for( int vendor : vendors)
            {
                if(!isConsentCharSet(purposeliconsentstring,vendor))
                {
                    reqLi = false;
                    break;
                }
                else
                {
                    reqLi = true;
                }
            }
            // Example: consent string "1111111111" with isVendorAvailable true passes even if the
            // legitimate-interest string is empty; if both flags are false the result is false
            // whatever the strings hold.
            return (reqLi && isVendorLi ) || (reqConsent && isVendorAvailable);
        } catch (Exception exception) {
            return true;
        }

    }

    /**
     * Loads unless the status is REQUIRED or UNKNOWN. If the check throws, the ad is loaded anyway.
     */
    void checkConsentAndLoad()
    {
        try {
            if(consentInformation==null)
            {
                consentInformation = UserMessagingPlatform.getConsentInformation(context);
            }
            // For REQUIRED and UNKNOWN nothing loads here. The load comes later from
            // requestConsentUpdate after the form closes, or from requestConsentInfo when no form
            // is available and the status is UNKNOWN.
            if(consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED || consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN)
            {
                //dont load
            }
            else
            {
                loadAd();
            }
        } catch (Exception exception) {
            loadAd();
        }

    }

    /**
     * True only when the status is OBTAINED, both consent checks fail and the form has not
     * been marked unavailable.
     */
    boolean isOptedOutOfAds()
    {
        try {
            // isConsentStatusKnown is checked first, so a null consentInformation short-circuits
            // to false before getConsentStatus is called on it.
            if(isConsentStatusKnown() && consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED &&
                    hasPersonalizedConsent()==false && hasNonPersonalizedConsent()==false && !formUnavailable)
            {
                return true;
            }
        } catch (Exception exception) {
            return false;
        }
        return false;
    }

    void showAdsPreferencesDialog()
    {
        String alert = "";
        try {
            // If either consent check throws, alert stays empty and the dialog shows only the
            // question.
            alert = "Current ads preferences:"+"\nShow Personalized Ads: "+String.valueOf(hasPersonalizedConsent()).toUpperCase()+"\nShow Non Personalized Ads: "+String.valueOf(hasNonPersonalizedConsent()).toUpperCase();
        } catch (Exception exception) {
            exception.getMessage();
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so only YES or NO closes it. YES goes to showConsentForm, which
            // refreshes consent and shows the form again.
            builder.setMessage(alert+"\n\nDo you want to edit your ads preferences?")
                    .setCancelable(false)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            showConsentForm();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert1 = builder.create();
            alert1.show();

        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    void destroyAdView()
    {
        try {
            // Any exception, including a null adView, is swallowed.
            adView.destroy();
        } catch (Exception exception) {
            exception.getMessage();
        }
    }
    void pauseAdView()
    {
        try {
            // Pause counterpart of the resume() call in updateAdVisibility.
            adView.pause();
        } catch (Exception exception) {
            exception.getMessage();
        }
    }
    /**
     * When adsHidden is set, the banner is hidden and destroyed, as destroyAdView does. Otherwise
     * resume() is called only on a visible banner.
     */
    void updateAdVisibility()
    {
        try {
            if(!adsHidden)
            {
                if(adView.getVisibility()==View.VISIBLE)
                {
                    adView.resume();
                }
            }
            else
            {
                adView.setVisibility(View.GONE);
                adView.destroy();
            }
        } catch (Exception exception) {
            exception.getMessage();
        }

    }
    void loadAd()
    {
        // The test configuration is set before the request below is built, so it applies to that
        // request.
        if(testDeviceEnabled) {
            try {
                Toast.makeText(context, "Test device", Toast.LENGTH_SHORT).show();
                List<String> testDeviceIds = Arrays.asList(testDeviceId);
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                                .setTestDeviceIds(testDeviceIds)
                                .build());

            } catch (Exception exception) {
                exception.getMessage();
            }
        }
        try {
            // The completion callback is empty and not awaited; the banner request below goes out
            // straight after.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        } catch (Exception exception) {
            exception.getMessage();
        }
        try {

            // Each call builds a new request and reloads the same banner, so calling it again (for
            // example after the consent form closes) refreshes the banner.
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception exception) {
            exception.getMessage();
        }

    }

    void loadBannerAd()
    {
        try {
            // The request is sent even if MobileAds.initialize was never called on this path.
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception exception) {
        }
    }

    /**
     * YES loads and then shows a rewarded interstitial. Ads are hidden only if the reward callback
     * fires; declining, or a failed load, leaves adsHidden false.
     */
    void showRemoveAdsDialog()
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("REMOVE ADS?\n\nYou will see an ad and after this all ads will be removed for this app session. Do you want to remove ads?")
                    .setCancelable(true)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                showInterstitialAd();
                            } catch (Exception exception) {
                            }
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //  Action for 'NO' Button
                            dialog.cancel();
                        }
                    });
            AlertDialog alert1 = builder.create();
            alert1.show();

        } catch (Exception exception) {
        }

    }

    void showConsentForm()
    {
        try {
            // The banner is destroyed and hidden while the form is open. The dismiss callback
            // makes it visible again and calls loadAd on the same view.
            adView.destroy();
            adView.setVisibility(View.GONE);

        } catch (Exception exception) {
        }
        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(context);
            // Flow: refresh consent info, then load the form if one is available and show it
            // whatever the current status. Otherwise, or on update failure, mark the form
            // unavailable and toast.
            consentInformation.requestConsentInfoUpdate(activity,params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            if (consentInformation.isConsentFormAvailable()) {
                                UserMessagingPlatform.loadConsentForm(context, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                                            @Override
                                            public void onConsentFormLoadSuccess(ConsentForm form) {
                                                consentForm = form;
                                                consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                                                            @Override
                                                            public void onConsentFormDismissed(FormError formError) {
                                                                //show ad if it was hidden now can show it
                                                                try {
                                                                    adView.setVisibility(View.VISIBLE);
                                                                } catch (Exception exception) {
                                                                }
                                                                //display preferences after closing form
                                                                String alert = "Personalized Ads: "+String.valueOf(hasPersonalizedConsent()).toUpperCase()+"\nNon Personalized Ads: "+String.valueOf(hasNonPersonalizedConsent()).toUpperCase();
                                                                // When neither check passes, the opt-out message
                                                                // replaces the per-type summary; the banner still
                                                                // reloads afterwards.
                                                                if(!hasPersonalizedConsent() && !hasNonPersonalizedConsent())
                                                                {
                                                                    alert = "You opted out of all ads. Some app features might not work.";
                                                                }
                                                                Toast.makeText(context, alert, Toast.LENGTH_LONG).show();
                                                                //display ads
                                                                loadAd();
                                                            }
                                                        }
                                                );

                                            }
                                        },
                                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                                            @Override
                                            public void onConsentFormLoadFailure(FormError formError) {
                                                // Handle the error.
                                                try {
                                                    Toast.makeText(context, "ConsentFormLoadFailure:"+formError.getMessage(), Toast.LENGTH_LONG).show();
                                                } catch (Exception exception) {
                                                }
                                            }
                                        }
                                );
                            }
                            else
                            {
                                // This hides the preferences menu from then on through
                                // canShowPreferencesMenu.
                                formUnavailable =true;
                                try {
                                    Toast.makeText(context, "Form not available.", Toast.LENGTH_LONG).show();
                                } catch (Exception exception) {
                                }
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            formUnavailable =true;
                            // Handle the error.
                            try {
                                Toast.makeText(context, "ConsentInfoUpdateFailure:"+formError.getMessage(), Toast.LENGTH_LONG).show();
                            } catch (Exception exception) {
                            }
                        }
                    });
        }
        catch (Exception exception)
        {
        }

    }

    void updateMenuItems(Menu menu)
    {
        try {
            // Example: startCount 1 and minStartsWithoutAds 1, an overridden ad unit and adsHidden
            // false shows the item. Any one of these failing hides it, including once the user has
            // already earned the reward.
            if(!(startCount>=minStartsWithoutAds) || !adUnitOverridden || adsHidden)
            {
                // findItem gives null if the menu lacks the item; the resulting exception is
                // caught and visibility is left unchanged.
                menu.findItem(R.id.hideads).setVisible(false);
            }
            else
            {
                menu.findItem(R.id.hideads).setVisible(true);
            }

        } catch (Exception exception) {
        }
        //Preferences menu
        try {
            // This check runs in its own try, so a missing hide-ads item does not stop it.
            if(canShowPreferencesMenu())
            {
                menu.findItem(R.id.adspreferences).setVisible(true);
            }
            else
            {
                menu.findItem(R.id.adspreferences).setVisible(false);
            }

        } catch (Exception exception) {
        }
    }

    /**
     * Refreshes consent info. When a form is available it is requested. Otherwise the form is
     * marked unavailable, and the ad loads only if the status is UNKNOWN.
     */
    void requestConsentInfo()
    {
        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            // Stored in the field before the async update, because the callbacks and
            // requestConsentUpdate read it from there.
            consentInformation =  UserMessagingPlatform.getConsentInformation(context);
            consentInformation.requestConsentInfoUpdate(activity,params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            try {
                                // With a form available, requestConsentUpdate shows it only for
                                // REQUIRED; the other statuses were already handled by
                                // checkConsentAndLoad.
                                if (consentInformation.isConsentFormAvailable()) {
                                    requestConsentUpdate();
                                }
                                else
                                {
                                    formUnavailable = true;
                                    // checkConsentAndLoad skips UNKNOWN, so this is where such a
                                    // launch gets its banner. A NOT_REQUIRED status was already
                                    // loaded there and is not loaded twice.
                                    if(consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.UNKNOWN)
                                    {
                                        loadAd();
                                    }
                                }
                            } catch (Exception exception) {
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            // Handle the error.
                            try {
                                formUnavailable = true;
                                // On failure, an INVALID_OPERATION error still loads the ad. Other
                                // errors load nothing here.
                                if(formError.getErrorCode()==FormError.ErrorCode.INVALID_OPERATION)
                                {
                                    loadAd();
                                }
                            } catch (Exception exception) {
                            }
                        }
                    });

        } catch (Exception exception) {
        }

    }

    /**
     * Missing keys default to "", for which every position check is false, so a user who never
     * answered gets false. The method returns true only when something throws, for example a key
     * stored with a non-string type.
     */
    boolean hasNonPersonalizedConsent()
    {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String tcstring = sharedPref.getString("IABTCF_PurposeConsents","");
            String vendortcstring = sharedPref.getString("IABTCF_VendorConsents","");
            String vendorlitcstring = sharedPref.getString("IABTCF_VendorLegitimateInterests", "");
            String litcstring = sharedPref.getString("IABTCF_PurposeLegitimateInterests","");
            boolean addvendorconsent = isConsentCharSet(vendortcstring,755);
            boolean addvendorli = isConsentCharSet(vendorlitcstring,755);
            // The same position, 755, in each vendor string supplies the vendor flags for both
            // helper calls.
            return hasAllPurposes(Arrays.asList(1),tcstring,addvendorconsent) &&  hasAllVendors(Arrays.asList(2,7,9,10),tcstring, litcstring,addvendorconsent,addvendorli);
        } catch (Exception exception) {
        }
        // Reached only after an exception.
        return true;
    }

    boolean hasPersonalizedConsent()
    {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String tcstring = sharedPref.getString("IABTCF_PurposeConsents","");
            String vendortcstring = sharedPref.getString("IABTCF_VendorConsents","");
            String vendorlitcstring = sharedPref.getString("IABTCF_VendorLegitimateInterests","");
            String litcstring = sharedPref.getString("IABTCF_PurposeLegitimateInterests","");
            boolean addvendorconsent = isConsentCharSet(vendortcstring,755);
            boolean addvendorli = isConsentCharSet(vendorlitcstring,755);
            // The purpose list here is a superset of the non-personalized one, and the vendor
            // check is identical. So, reading the same preferences, true here implies true from
            // hasNonPersonalizedConsent.
            return hasAllPurposes(Arrays.asList(1,3,4),tcstring,addvendorconsent) && hasAllVendors(Arrays.asList(2,7,9,10),tcstring, litcstring,addvendorconsent,addvendorli);
        } catch (Exception exception) {
        }
        return true;
    }

    /**
     * Only REQUIRED and OBTAINED count as known. A null consentInformation gives false.
     */
    boolean isConsentStatusKnown()
    {
        try {
            if(consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED || consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.OBTAINED)
            {
                return true;
            }
        } catch (Exception exception) {
        }
        return false;
    }


    /**
     * The form is shown only when the status is REQUIRED. After it closes, the ad is loaded whether or not any
     * consent was given. Load errors are ignored.
     */
    public void requestConsentUpdate()
    {
        // Reads consentInformation in the callbacks without a null check, so it must run after
        // requestConsentInfo has set the field.
        UserMessagingPlatform.loadConsentForm(
                context,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        consentForm = form;
                        if (consentInformation.getConsentStatus()==ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            Toast.makeText(context, "Please select ads preferences.", Toast.LENGTH_LONG).show();
                            consentForm.show(activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                         try {
                                             // Either kind of consent just skips the toast. In
                                             // every case the banner loads next, even after an
                                             // opt-out from all ads.
                                             if(hasPersonalizedConsent() || hasNonPersonalizedConsent())
                                             {
                                             }
                                             else
                                             {
                                                 Toast.makeText(context, "You opted out of all ads. Some app features might not work.", Toast.LENGTH_LONG).show();
                                             }
                                         } catch (Exception exception) {
                                         }
                                         loadAd();
                                        }
                                    }
                            );
                        }
                        else if(consentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.NOT_REQUIRED && consentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.OBTAINED)
                        {
                            consentInformation.getConsentStatus();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                    }
                }
        );
    }

    //Interstitial Ad

    public void showInterstitialAd()
    {
        if(testDeviceEnabled)
        {
            // Overwrites the field itself, so the test id stays in place for later calls.
            adUnitId = testAdUnitId;
        }
        // A fresh ad is loaded on every call and shown as soon as it arrives. A load failure only
        // clears interstitialAd, with no message to the user.
        RewardedInterstitialAd.load(context, adUnitId,
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });
                        // hideAdsListener receives the reward and sets adsHidden.
                        interstitialAd.show(activity, hideAdsListener);                    }
                });
    }

    boolean canShowPreferencesMenu()
    {
        // Example: with startCount 1, minStartsWithoutAds 1, status OBTAINED and the form not
        // marked unavailable, the menu shows. A NOT_REQUIRED status counts as unknown and hides
        // it.
        if(startCount>=minStartsWithoutAds && isConsentStatusKnown() && !formUnavailable)
        {
            return true;
        }
        return false;
    }


    //--------------------------------------EOF AdManager------------------------------------------
}
