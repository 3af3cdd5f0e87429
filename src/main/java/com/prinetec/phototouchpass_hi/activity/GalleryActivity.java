/*
 * Shows a three-column grid of six photo slots for a lock screen and routes each tap through
 * reward ads, in-app purchases, storage permission, an image cropper and the lock-setting screens.
 * On first launch onCreate hands off to the intro screen; on later launches it asks for the
 * overlay and runtime permissions first. Either way it starts ScreenService, builds the grid and
 * billing in init, loads a reward ad and fetches Firebase Remote Config, whose values are written
 * into LockDataManager. The tapped slot is kept in the index field and read again in
 * onActivityResult, so the cropped image is saved for the slot last tapped. Activity results form
 * a chain: crop, then LockSettingActivity, then PinCodeIntroActivity, then the lock screen starts
 * and this activity finishes.
 */
package com.prinetec.phototouchpass_hi.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prinetec.phototouchpass_hi.R;
import com.prinetec.phototouchpass_hi.data.CharacterData;
import com.prinetec.phototouchpass_hi.data.CharacterFailData;
import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.databinding.ActivityGallaryBinding;
import com.prinetec.phototouchpass_hi.gallery.GalleryAdapter;
import com.prinetec.phototouchpass_hi.gallery.SpacesItemDecoration;
import com.prinetec.phototouchpass_hi.other.CustomDialog;
import com.prinetec.phototouchpass_hi.other.ForceUpdateChecker;
import com.prinetec.phototouchpass_hi.other.ImageManager;
import com.prinetec.phototouchpass_hi.other.Utils;
import com.prinetec.phototouchpass_hi.system.ScreenService;
import com.prinetec.phototouchpass_hi.update.AdManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

/**
 * ForceUpdateChecker calls onUpdateNeeded on this activity with a store URL when it finds that an
 * update is required.
 */
public class GalleryActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    /**
     * Request code matched in onActivityResult, where a successful result for it takes no action.
     */
    private final int GALLARY_RESULT_CODE = 333;
    /**
     * Request code for the system overlay-permission screen opened by requestOverlayPermission;
     * its result always leads on to checkMPermission.
     */
    private final int REQ_CODE_OVERLAY_PERMISSION = 4343;
    private final int REQ_CODE_SETTING = 2222;
    /**
     * Request code for LockSettingActivity; a RESULT_OK for it opens PinCodeIntroActivity with
     * request code 222.
     */
    private final int SET_PIN_CODE = 777;

    //inapp-billing
    private static final String LOG_TAG = "iabv3";
    /**
     * Product ids handed to bp.purchase from the slot handlers; consumeItem consumes every one of
     * them.
     */
    private static final String PRODUCT_ID1 = "photochange"; // Google Play Console 에서 지정한 상품코드
    private static final String PRODUCT_ID2 = "photochange"; // Google Play Console 에서 지정한 상품코드
    private static final String PRODUCT_ID3 = "photochange"; // Google Play Console 에서 지정한 상품코드
    private static final String PRODUCT_ID4 = "photochange"; // Google Play Console 에서 지정한 상품코드
    private static final String PRODUCT_ID5 = "photochange"; // Google Play Console 에서 지정한 상품코드
    private static final String PRODUCT_ID6 = "photochange"; // Google Play Console 에서 지정한 상품코드

    /**
     * Checked by the btnRoyal handler: if it is already owned, the ad-blocking flag is stored;
     * otherwise the purchase flow starts.
     */
    private static final String PRODUCT_ADBLOCKING = "adblocking"; // Google Play Console 에서 지정한 상품코드
    /**
     * Passed with MERCHANT_ID to the BillingProcessor constructor in init.
     */
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY"; // PUBLIC KEY
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";    // Google merchant id

    /**
     * Static so that the static consumeItem can reach it without an activity instance. It is
     * created in init and released in onDestroy, so consumeItem needs init to have run first.
     */
    private static BillingProcessor bp;
    /**
     * Set to true only by onBillingInitialized; until then, the slot handlers that reach a
     * purchase show a toast and stop.
     */
    private boolean readyToPurchase = false;
    //inapp-billing end

    //firebase remote config
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Remote Config keys. Each value is read as a string and parsed to an int in remoteConfigLoad;
     * when a fetch fails, the values from R.xml.remote_config_defaults are used.
     */
    private static final String KEY_FIRST_RUN_DEFAULT = "first_run_default_value";
    private static final String KEY_NO_AD_FIRST_DEFAULT = "no_ad_first_count";
    private static final String KEY_REWARD_AMOUNT = "reward_amount_txt";
    private static final String KEY_INTERCLICK_AMOUNT = "interstitial_click_amount";
    private static final String KEY_INTERVIEW_AMOUNT = "interstitial_view_amount";
    //firebase remote config end

    private int test_counter = 0;
    /**
     * Wired up in remoteConfigLoad, so it has no click handler until the first Remote Config fetch
     * completes.
     */
    private ImageButton btnRoyal;

    private Button btnChangePhoto;
    private ImageView ivLock;
    private TextView tvLock;
    private Button btnADOn, btnADOff;
    private Button btnCount;
    private static Button btnCountDisp;

    private TextView adBtnInfo;
    /**
     * Six entries, one per grid slot in order 0..5. The same list object is handed to
     * GalleryAdapter, so reNewUI refills it in place rather than replacing it.
     */
    private ArrayList<CharacterData> characterData;
    private RecyclerView recyclerView;
    private ActivityGallaryBinding binding;
    private RecyclerView.LayoutManager layoutManager;
    private GalleryAdapter adapter;

    /**
     * Position of the last tapped slot. It is written before any ad, purchase or crop starts, and
     * read later by the crop branch of onActivityResult to decide which slot's photo to store.
     */
    private int index = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresco.initialize runs before setContentView so that any Fresco drawee views inflated
        // with the layout or by the adapter find the library ready.
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_gallary);

        // getIntro false means the intro has not been completed: the intro screen opens and this
        // activity finishes. finish() does not end onCreate, so the service start, init, ad load
        // and config fetch below still run.
        if(!LockDataManager.getInstance(this).getIntro()) {
            startActivity(new Intent(GalleryActivity.this, IntroActivity.class));
            finish();
        }
        else {
            checkOverlayPermission();
        }

        // From Android O on, a service started while the app may be in the background must go
        // through startForegroundService, and that service then has to call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(new Intent(this , ScreenService.class));
        else
            startService(new Intent(this , ScreenService.class));
        //오레오 이상의 폰에서는 포그라운드 서비스 시작

        init();

        // The reward ad is loaded up front so it can be shown as soon as a slot from 2 to 5 is
        // tapped.
        AdManager.getInstance().loadRewardAd(this);


        // The fetch is asynchronous, so remoteConfigLoad, including the btnRoyal wiring, runs
        // later on the completion callback.
        firebaseConfigLoad();

        //앱버전 체크
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

    }

    /**
     * Called by ForceUpdateChecker; the dialog it shows sends the user to the store when it is
     * dismissed.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        updateDialog(updateUrl);
    }

    /**
     * Opens updateUrl with ACTION_VIEW, normally in the store app; FLAG_ACTIVITY_NEW_TASK starts
     * it in its own task, apart from this one.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * setDefaults must come before the fetch so that getString returns the in-app defaults, not
     * empty values, when the fetch fails or has not finished.
     */
    private void firebaseConfigLoad() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        //코드에 지정된 값 설정
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        fetchRemoteConfigValue();
    }

    private void fetchRemoteConfigValue() {

        final long cacheExpiration;
        // In developer mode a cache expiration of 0 makes every fetch go to the server, not reuse
        // cached values.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        } else {
            //현재는 한시간(3600초)에 한번씩 update 되도록 지정.
            cacheExpiration = 3600;
        }


        // Passing the activity to addOnCompleteListener scopes the listener to this activity, so
        // it is removed when the activity stops.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            showToastShort("Fetch Succeeded");

                            // Fetch successful. Parameter has been activate.
                            mFirebaseRemoteConfig.activateFetched();
                        } else {
                            showToastShort("Fetch Failed");
                        }
                        // Runs on both success and failure, so after a failed fetch the previously
                        // active or default values are stored instead.
                        remoteConfigLoad();
                    }
                });
    }

    private void remoteConfigLoad() {

        // Runs once per install: the flag is set before the values are stored, so later launches
        // skip this block and keep the first-run limits.
        if(!LockDataManager.getInstance(this).getFirstRun()) {
            LockDataManager.getInstance(this).putFirstRun(true);

            // The string must hold a plain integer; an empty or non-numeric value makes
            // Integer.parseInt throw NumberFormatException here. The same applies to each parse
            // below.
            int firstrun_value = Integer.parseInt(mFirebaseRemoteConfig.getString(KEY_FIRST_RUN_DEFAULT));
            LockDataManager.getInstance(this).putLimitedCount(firstrun_value);
            showToastShort(Integer.toString(LockDataManager.getInstance(this).getLimitedCount()));

            int noAD_value = Integer.parseInt(mFirebaseRemoteConfig.getString(KEY_NO_AD_FIRST_DEFAULT));
            LockDataManager.getInstance(this).putNoADFirstCount(noAD_value);

        }

        // Unlike the first-run values, the reward and interstitial amounts are overwritten on
        // every load, so a server change reaches existing installs.
        int rewardAmount = Integer.parseInt(mFirebaseRemoteConfig.getString(KEY_REWARD_AMOUNT));
        LockDataManager.getInstance(this).putRewardAmount(rewardAmount);

        int intertialClick = Integer.parseInt(mFirebaseRemoteConfig.getString(KEY_INTERCLICK_AMOUNT));
        LockDataManager.getInstance(this).putInterClickAmount(intertialClick);

        int intertialView = Integer.parseInt(mFirebaseRemoteConfig.getString(KEY_INTERVIEW_AMOUNT));
        LockDataManager.getInstance(this).putInterADViewAmount(intertialView);



        //inapp-billing AD_Off
        btnRoyal = findViewById(R.id.btnRoyal);
        // bp is already set when this runs, because init runs before firebaseConfigLoad in
        // onCreate.
        btnRoyal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( bp.isPurchased(PRODUCT_ADBLOCKING) ) {
                    LockDataManager.getInstance(getApplicationContext()).putAdBlocking(true);

                } else {
                    bp.purchase(GalleryActivity.this, PRODUCT_ADBLOCKING);
                }
            }
        });
        //inapp-billing AD_Off END
    }

    /**
     * Builds one CharacterData per slot. A slot whose getMyPhotoN flag is true gets its index and
     * the file path resolved from the stored URI; any other slot gets a built-in drawable entry.
     * It then sets up the grid, the tap routing, the hidden test-mode controls, the photo-change
     * toggle and the billing processor.
     */
    private void init() {

        characterData = new ArrayList<>();

        if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto0()){
            characterData.add(new CharacterData(0, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData0())) ));
        }
        else {
            characterData.add(new CharacterData(R.drawable.ls_pug3, 22, new CharacterFailData(R.drawable.ls_pug3, 22, R.raw.xylophone, "char1f"), "char1", "Sample 1"));
        }
        if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto1()){
            characterData.add(new CharacterData(1, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData1())) ));
        }
        else {
            characterData.add(new CharacterData(R.drawable.myphotobox_item2, 22, new CharacterFailData(R.drawable.ls_sticker1f, 22, R.raw.xylophone, "char2f"), "char2", "Sample 2"));
        }
        if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto2()){
            characterData.add(new CharacterData(2, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData2())) ));
        }
        else {
            characterData.add(new CharacterData(R.drawable.photo_bg, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", ""));
        }
        if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto3()){
            characterData.add(new CharacterData(3, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData3())) ));
        }
        else {
            characterData.add(new CharacterData(R.drawable.photo_bg, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", ""));
        }
        if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto4()){
            characterData.add(new CharacterData(4, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData4())) ));
        }
        else {
            characterData.add(new CharacterData(R.drawable.photo_bg, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", ""));
        }
        if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto5()){
            characterData.add(new CharacterData(5, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData5())) ));
        }
        else {
            characterData.add(new CharacterData(R.drawable.photo_bg, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", ""));
        }

        recyclerView = binding.recycler;
        // The 5 dp spacing is converted to pixels for the current density before it is passed to
        // SpacesItemDecoration.
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) Utils.convertPX(GalleryActivity.this, 5, "dp")));

        // Three columns, so the six slots show as two rows of three.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GalleryAdapter(this, characterData);
        // Slots 0 and 1 are handled here directly. Slots 2 to 5 go through rewardListener, either
        // right away when ad blocking is on or through AdManager's reward ad.
        adapter.setSelectCharacterListener(new GalleryAdapter.onSelectCharacterListener() {
            @Override
            public void onSelectCharacter(int position) {
                index = position;
                // For example, tapping position 3 with ad blocking on calls adClose(3) at once;
                // with it off, showRewardAd receives 3 and rewardListener. The return means
                // setDimming(false) at the end is skipped for these slots.
                if(position > 1){
                    if (LockDataManager.getInstance(getApplicationContext()).getAdBlocking()) {
                        rewardListener.adClose(index);
                    } else {
                        Toast.makeText(GalleryActivity.this, "광고 보기 요청중입니다.", Toast.LENGTH_LONG).show();
                        AdManager.getInstance().showRewardAd(position, rewardListener);
                    }
                    return;
                }

                else {
                    // With a saved photo and billing ready, outside test mode: dimming off stores
                    // the slot's CharacterData and opens LockSettingActivity, dimming on starts a
                    // purchase. The free-use flag leads straight to a purchase. Otherwise, dimming
                    // off opens LockSettingActivity and dimming on asks for storage access, which
                    // leads to the cropper.
                    switch(index) {
                        case 0:
                            if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto0()) {
                                if (!readyToPurchase) {
                                    showToast("Billing not initialized.");
                                    // This return also skips setDimming(false) below, so
                                    // photo-change mode stays on after a tap made before billing
                                    // is ready.
                                    return;
                                }
                                if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                                    if (!adapter.getDimming()) {
                                        // The CharacterData saved to LockDataManager is what
                                        // LockSettingActivity receives for this slot, so it must
                                        // be stored before that activity starts.
                                        CharacterData data = new CharacterData(index, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData0())) );
                                        LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data);
                                        startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                                    }
                                    else {
                                        bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                                    }
                                }
                            }
                            else if(LockDataManager.getInstance(GalleryActivity.this).getUseFreeMyPhoto0()) {
                                if (!readyToPurchase) {
                                    showToast("Billing not initialized.");
                                    return;
                                }

                                if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                                    bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                                }
                            }
                            else {
                                if (!adapter.getDimming()) {
                                    startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                                    // This break leaves the switch only, so setDimming(false)
                                    // after it still runs.
                                    break;
                                }
                                else if (adapter.getDimming()) {
                                    checkPermission();
                                }
                            }
                            break;
                        case 1:
                            if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto1()) {
                                if (!readyToPurchase) {
                                    showToast("Billing not initialized.");
                                    return;
                                }

                                if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                                    if (!adapter.getDimming()) {
                                        CharacterData data = new CharacterData(index, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData1())) );
                                        LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data);
                                        startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                                    }
                                    else {
                                        bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                                    }
                                }
                            }
                            else if(LockDataManager.getInstance(GalleryActivity.this).getUseFreeMyPhoto1()) {
                                if (!readyToPurchase) {
                                    showToast("Billing not initialized.");
                                    return;
                                }

                                if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                                    bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                                }
                            }
                            else {
                                if (!adapter.getDimming()) {
                                    startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                                    break;
                                }
                                else if (adapter.getDimming()) {
                                    checkPermission();
                                }
                            }
                            break;
                    }
                }
                // After a slot 0 or 1 tap is handled, photo-change mode is turned off, so the next
                // tap uses a slot instead of replacing its photo.
                adapter.setDimming(false);
            }
        });
        recyclerView.setAdapter(adapter);

        ivLock = findViewById(R.id.ivCenter11);
        // Works only in test mode: it clears the stored ad-blocking flag and all six photo flags.
        // The grid entries already built stay as they are.
        ivLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LockDataManager.getInstance(GalleryActivity.this).getTestMode()){
                    LockDataManager.getInstance(GalleryActivity.this).putAdBlocking(false);

                    LockDataManager.getInstance(GalleryActivity.this).putMyPhoto0(false);
                    LockDataManager.getInstance(GalleryActivity.this).putMyPhoto1(false);
                    LockDataManager.getInstance(GalleryActivity.this).putMyPhoto2(false);
                    LockDataManager.getInstance(GalleryActivity.this).putMyPhoto3(false);
                    LockDataManager.getInstance(GalleryActivity.this).putMyPhoto4(false);
                    LockDataManager.getInstance(GalleryActivity.this).putMyPhoto5(false);
                }
            }
        });
        tvLock = findViewById(R.id.gallTextTitle);
        // A hidden toggle: every third tap on the title flips test mode and resets the counter.
        // For example, taps one and two do nothing, tap three sets test mode on, and taps four to
        // six set it off again.
        tvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                test_counter++;

                if(test_counter==3 && !LockDataManager.getInstance(GalleryActivity.this).getTestMode()){
                    test_counter = 0;
                    LockDataManager.getInstance(GalleryActivity.this).putTestMode(true);
                }
                else if(test_counter==3 && LockDataManager.getInstance(GalleryActivity.this).getTestMode()){
                    test_counter = 0;
                    LockDataManager.getInstance(GalleryActivity.this).putTestMode(false);
                }
            }
        });

        btnChangePhoto = findViewById(R.id.btnChangePhoto);
        // Toggles the adapter's dimming state, which the slot handlers read to choose between
        // using a slot and replacing its photo.
        btnChangePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter.getDimming()){
                    adapter.setDimming(false);
                }
                else {
                    adapter.setDimming(true);
                }

            }
        });


        // This only warns; the BillingProcessor is still created below, and readyToPurchase stays
        // false unless initialization succeeds.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        // The handler closes the loop: onBillingInitialized sets readyToPurchase, and
        // onProductPurchased calls checkPermission, so a completed purchase continues to picking
        // and cropping a photo for the slot in index.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                showToast("onProductPurchased: " + productId);
                checkPermission();
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                showToast("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                showToast("onBillingInitialized");
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored");
            }
        });
    }


    /**
     * Static so other code can call it with any Context. Outside test mode it consumes each
     * product id on the shared bp, so those products can be bought again.
     */
    public static void consumeItem(Context context) {
        if (!LockDataManager.getInstance(context).getTestMode()) {
            bp.consumePurchase(PRODUCT_ID1);
            bp.consumePurchase(PRODUCT_ID2);
            bp.consumePurchase(PRODUCT_ID3);
            bp.consumePurchase(PRODUCT_ID4);
            bp.consumePurchase(PRODUCT_ID5);
            bp.consumePurchase(PRODUCT_ID6);
        }
    }

    /**
     * Rebuilds the slot list in place; noADList then refreshes the adapter.
     */
    private void reNewUI() {
        characterData.clear();
        noADList();
    }

    /**
     * Uses the same slot-to-photo mapping as init, with different placeholder entries for slots
     * that have no saved photo. Slots 0 to 4 show the gallery_get_myitem label and slot 5 a
     * different drawable.
     */
    private void noADList() {
        if (LockDataManager.getInstance(GalleryActivity.this).getMyPhoto0()) {
            characterData.add(new CharacterData(0, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData0())) ));
        } else {
            characterData.add(new CharacterData(R.drawable.myphotobox, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", getString(R.string.gallery_get_myitem)));
        }

        if (LockDataManager.getInstance(GalleryActivity.this).getMyPhoto1()) {
            characterData.add(new CharacterData(1, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData1())) ));
        } else {
            characterData.add(new CharacterData(R.drawable.myphotobox, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", getString(R.string.gallery_get_myitem)));
        }

        if (LockDataManager.getInstance(GalleryActivity.this).getMyPhoto2()) {
            characterData.add(new CharacterData(2, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData2())) ));
        } else {
            characterData.add(new CharacterData(R.drawable.myphotobox, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", getString(R.string.gallery_get_myitem)));
        }

        if (LockDataManager.getInstance(GalleryActivity.this).getMyPhoto3()) {
            characterData.add(new CharacterData(3, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData3())) ));
        } else {
            characterData.add(new CharacterData(R.drawable.myphotobox, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", getString(R.string.gallery_get_myitem)));
        }

        if (LockDataManager.getInstance(GalleryActivity.this).getMyPhoto4()) {
            characterData.add(new CharacterData(4, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData4())) ));
        } else {
            characterData.add(new CharacterData(R.drawable.myphotobox, 22, new CharacterFailData(R.drawable.myphotobox, 22, R.raw.xylophone, ""), "", getString(R.string.gallery_get_myitem)));
        }

        if (LockDataManager.getInstance(GalleryActivity.this).getMyPhoto5()) {
            characterData.add(new CharacterData(5, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData5())) ));
        } else {
            characterData.add(new CharacterData(R.drawable.myphotobox_item, 22, new CharacterFailData(R.drawable.myphotobox_item, 22, R.raw.xylophone, ""), "", ""));
        }

        // adapter is set only in init, so this check lets the list be rebuilt before the grid
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles slots 2 to 5, either after the reward ad or directly when ad blocking is on. The
     * index parameter hides the field of the same name, but both hold the same position, because
     * onSelectCharacter sets the field before calling here.
     */
    private AdManager.IRewardAdListener rewardListener = new AdManager.IRewardAdListener() {
        @Override
        public void adClose(int index) {

            // Any position outside 2..5 matches no case and does nothing.
            switch (index) {
                case 2:
                    // Same rules as slots 0 and 1, except that the checks before billing is ready
                    // use break instead of return.
                    if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto2()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            // Dimming on means the user is replacing this slot's photo, so a
                            // purchase starts; dimming off uses the saved photo as the lock image.
                            if (adapter.getDimming()) {
                                bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                            }
                            else {
                                CharacterData data = new CharacterData(index, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData2())) );
                                LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data);
                                startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                            }
                        }
                    }
                    else if(LockDataManager.getInstance(GalleryActivity.this).getUseFreeMyPhoto2()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            bp.purchase(GalleryActivity.this, PRODUCT_ID2);
                        }
                    }
                    else {
                        // With no saved photo and no free-use flag, the storage permission and
                        // cropper follow whatever the dimming state is.
                        checkPermission();
                    }
                    break;
                case 3:
                    if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto3()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            if (adapter.getDimming()) {
                                bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                            }
                            else {
                                CharacterData data = new CharacterData(index, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData3())) );
                                LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data);
                                startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                            }
                        }
                    }
                    else if(LockDataManager.getInstance(GalleryActivity.this).getUseFreeMyPhoto3()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                        }
                    }
                    else {
                        checkPermission();
                    }
                    break;
                case 4:
                    if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto4()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            if (adapter.getDimming()) {
                                bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                            }
                            else {
                                CharacterData data = new CharacterData(index, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData4())) );
                                LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data);
                                startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                            }
                        }
                    }
                    else if(LockDataManager.getInstance(GalleryActivity.this).getUseFreeMyPhoto4()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                        }
                    }
                    else {
                        checkPermission();
                    }
                    break;
                case 5:
                    if(LockDataManager.getInstance(GalleryActivity.this).getMyPhoto5()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            if (adapter.getDimming()) {
                                bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                            }
                            else {
                                CharacterData data = new CharacterData(index, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(Uri.parse(LockDataManager.getInstance(GalleryActivity.this).getMyPhotoData5())) );
                                LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data);
                                startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                            }
                        }
                    }
                    else if(LockDataManager.getInstance(GalleryActivity.this).getUseFreeMyPhoto5()) {
                        if (!readyToPurchase) {
                            showToast("Billing not initialized.");
                            break;
                        }

                        if (!LockDataManager.getInstance(GalleryActivity.this).getTestMode()) {
                            bp.purchase(GalleryActivity.this, PRODUCT_ID1);
                        }
                    }
                    else {
                        checkPermission();
                    }
                    break;
            }
        }
    };

    /**
     * Asks for READ_EXTERNAL_STORAGE through TedPermission. Only a grant continues, to the
     * cropper; on a denial TedPermission shows main_permission_m_denied and the flow ends here.
     */
    private void checkPermission() {

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startGallary();

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        };

        TedPermission.with(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.main_permission_m_denied))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Crops to the screen's own aspect ratio by reducing width and height by their greatest common
     * divisor, so the cropped image matches the lock screen's shape.
     */
    private void startGallary() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        int largesIsOne;
        int smallIsOne;

        // The larger side becomes the dividend so that the first remainder step is meaningful.
        if (widthPixels < heightPixels) {
            largesIsOne = heightPixels;
            smallIsOne = widthPixels;
        } else {
            largesIsOne = widthPixels;
            smallIsOne = heightPixels;
        }

        // 화면 가로/세로의 최대공약수를 구해 크롭 비율로 사용
        while (true) {
            // Euclid's algorithm, for example on a 1080x1920 screen: 1920%1080=840, 1080%840=240,
            // 840%240=120, 240%120=0, leaving smallIsOne=120. Display sides are positive, so the
            // divisor is never zero.
            int result = largesIsOne % smallIsOne;
            if (result == 0) {
                break;
            }

            largesIsOne = smallIsOne;
            smallIsOne = result;
        }

        // Each side is divided separately so orientation is kept: 1080/120=9 and 1920/120=16 give
        // a 9:16 crop.
        int widthRatio = widthPixels / smallIsOne;
        int heightRatio = heightPixels / smallIsOne;

        // start(this) launches the cropper for a result under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the crop branch of onActivityResult
        // handles.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("OK")
                .setAspectRatio(widthRatio, heightRatio)
                .start(this);
    }

    /**
     * bp is static and shared, so releasing it here also affects consumeItem until init creates a
     * new one.
     */
    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * The billing library gets first look at every result, because purchase flows report back
     * through this callback; the method then goes on to its own request codes either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The crop result is taken from data before the request code is known; it is used by the
        // crop branch and the crop-error branch.
        CropImage.ActivityResult result = CropImage.getActivityResult(data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case GALLARY_RESULT_CODE:
                    break;

                // Step two of the chain: after lock settings are saved, the PIN intro opens under
                // request code 222.
                case SET_PIN_CODE: {
                    Intent intent = new Intent(this, PinCodeIntroActivity.class);
                    startActivityForResult(intent, 222);
                }
                break;

                // The last step: the lock screen starts and the gallery closes. Request code 666
                // is handled the same way.
                case 222: {

                    Utils.startLockScreen(getApplicationContext());
                    finish();
                }
                break;

                case 666: {
                    Utils.startLockScreen(getApplicationContext());
                    finish();
                }
                break;

                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                    // The cropped image is saved as a JPEG for the slot in index. index always
                    // comes from the six-cell grid, so it lies in 0..5 and one case below always
                    // sets data1.
                    Uri uri = Utils.saveUritoJpeg(GalleryActivity.this, result.getUri(), index);

                    CharacterData data1 = null;

                    switch (index) {
                        case 0:
                            data1 = new CharacterData(0, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            // The stored photo data is the resolved file path; init and noADList
                            // later parse it with Uri.parse and resolve it again.
                            LockDataManager.getInstance(GalleryActivity.this).putMyPhotoData0(ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            break;
                        case 1:
                            data1 = new CharacterData(1, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            LockDataManager.getInstance(GalleryActivity.this).putMyPhotoData1(ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            break;
                        case 2:
                            data1 = new CharacterData(2, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            LockDataManager.getInstance(GalleryActivity.this).putMyPhotoData2(ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            break;
                        case 3:
                            data1 = new CharacterData(3, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            LockDataManager.getInstance(GalleryActivity.this).putMyPhotoData3(ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            break;
                        case 4:
                            data1 = new CharacterData(4, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            LockDataManager.getInstance(GalleryActivity.this).putMyPhotoData4(ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            break;
                        case 5:
                            data1 = new CharacterData(5, ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            LockDataManager.getInstance(GalleryActivity.this).putMyPhotoData5(ImageManager.getInstance(GalleryActivity.this).getRealPathFromURI(uri));
                            break;
                    }


                    // The new photo becomes the current CharacterData, and lock setting starts
                    // again for it, continuing the same chain as a normal slot tap.
                    LockDataManager.getInstance(GalleryActivity.this).putCharacterData(data1);
                    startActivityForResult(new Intent(GalleryActivity.this, LockSettingActivity.class), SET_PIN_CODE);
                }
                break;

                case 555:

                break;

            }

        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // The cropper reports its own failure with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
            // result.getError carries the cause.
            Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();

        }
        else {
            switch (requestCode) {
                case REQ_CODE_SETTING: {
                    if (resultCode == RESULT_OK) {
                        Utils.startLockScreen(getApplicationContext());
                        finish();
                    }
                }
                break;

                // The overlay settings screen does not return RESULT_OK, so it is handled here.
                // Whether or not the overlay permission was granted, the flow moves on to the
                // runtime permissions.
                case REQ_CODE_OVERLAY_PERMISSION: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getApplicationContext())) {
                            checkMPermission();
                        } else {
                            checkMPermission();
                        }
                    } else {
                        checkMPermission();
                    }
                }
                break;
            }
        }
    }

    /**
     * Before Android M, overlay drawing needs no runtime approval, so the flow goes straight to
     * checkMPermission. From M on, a missing grant first shows an explanation dialog; choosing the
     * negative button ends the flow there.
     */
    private void checkOverlayPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ( !Settings.canDrawOverlays(getApplicationContext()) ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.main_permission_overlay_title);
                builder.setMessage(R.string.main_permission_overlay_message);
                builder.setPositiveButton(R.string.main_permission_ops_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestOverlayPermission();
                    }
                });
                builder.setNegativeButton(R.string.main_permission_ops_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                checkMPermission();
            }
        } else {
            checkMPermission();
        }
    }

    private void checkOpsPermission() {
    }

    /**
     * ACTION_MANAGE_OVERLAY_PERMISSION exists only from Android M, so this is called only from the
     * M-and-up branch. The package: URI opens this app's entry directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {

        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQ_CODE_OVERLAY_PERMISSION);
    }

    /**
     * Only from Android M are GET_ACCOUNTS and READ_PHONE_STATE runtime permissions; earlier
     * versions grant them at install, so nothing is done there. If either permission is denied, an
     * explanation dialog is shown first when the system suggests a rationale; otherwise they are
     * requested directly.
     */
    private void checkMPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_DENIED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {

                checkOpsPermission();

            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.main_permission_m_title);
                    builder.setMessage(R.string.main_permission_m_message);
                    builder.setPositiveButton(R.string.main_permission_m_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestMPermission();
                        }
                    });
                    builder.setNegativeButton(R.string.main_permission_ops_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(GalleryActivity.this, R.string.main_permission_m_denied, Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.show();

                } else {
                    requestMPermission();
                }
            }
        }
    }
    /**
     * Both the grant and the denial callbacks call checkOpsPermission, so the flow continues the
     * same way whatever the user chooses.
     */
    private void requestMPermission() {

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                checkOpsPermission();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                checkOpsPermission();
            }
        };

        TedPermission.with(getApplicationContext())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage(getString(R.string.main_permission_m_denied))
                .setPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE)
                .check();
    }



    /**
     * The dismiss listener is the only exit: however the dialog closes, the store opens and this
     * activity finishes.
     */
    public void updateDialog(final String updateUrl) {
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.show();

        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                redirectStore(updateUrl);
                finish();
            }
        });
    }




    private void showToast(String message) {
    }

    private void showToastShort(String message) {
    }
}
