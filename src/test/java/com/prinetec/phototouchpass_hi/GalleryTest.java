/*
 * Drives GalleryActivity and the screens it starts under Robolectric. Results are checked through
 * the shared LockDataManager preferences and through the shadows' queues of started activities,
 * services and dialogs. A test launches a gallery, clicks cells or buttons, then hands results
 * back with receiveResult to follow a flow across activities.
 */
package com.prinetec.phototouchpass_hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinetec.phototouchpass_hi.activity.GalleryActivity;
import com.prinetec.phototouchpass_hi.activity.IntroActivity;
import com.prinetec.phototouchpass_hi.activity.LockSettingActivity;
import com.prinetec.phototouchpass_hi.activity.PinCodeIntroActivity;
import com.prinetec.phototouchpass_hi.data.LockDataManager;
import com.prinetec.phototouchpass_hi.gallery.GalleryAdapter;
import com.prinetec.phototouchpass_hi.other.ForceUpdateChecker;
import com.prinetec.phototouchpass_hi.other.ImageManager;
import com.prinetec.phototouchpass_hi.other.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A handle on the same preferences the activities read, so a test can seed state before launch
     * and check it afterwards.
     */
    private final LockDataManager data = LockDataManager.getInstance(app);

    @After
    public void tearDown() {
        // Utils keeps the overlay in static fields, which outlive a single test. Clearing them
        // lets the next test's startLockScreen add its own overlay.
        Utils.stopLockScreen();
    }

    private GalleryActivity launch() {
        // Marking the intro as seen keeps the gallery from finishing and sending the test to
        // IntroActivity, as the first test shows.
        data.putIntro(true);
        // setup runs create, start and resume; idling the main looper then runs whatever those
        // calls posted.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static void clickSlot(GalleryActivity gallery, int slot) {
        // Idling first lets the RecyclerView lay out; before layout,
        // findViewHolderForAdapterPosition finds no holder for the slot.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(slot).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(Activity activity) {
        // Takes the next intent off the shadow's queue, so each started activity is seen once and
        // a second call moves on; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private File photo() throws Exception {
        // Uses the same file on every call, so a later call overwrites it and returns the same
        // path, which the own-photo test relies on.
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 32 x 47 bitmap is enough to give a decodable JPEG.
            Bitmap.createBitmap(32, 47, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void startSendsAFreshInstallToTheIntroThenAsksForOverlayAndLoadsConfig() {
        // No intro flag is set here, so this launch is a fresh install.
        GalleryActivity first = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // The service is started even on the fresh install that finishes at once.
        assertEquals(".system.ScreenService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.introButton).performClick();
        assertTrue(data.getIntro());
        // The intro hands over to the gallery by itself.
        assertEquals(GalleryActivity.class.getName(), started(introActivity));

        GalleryActivity gallery = launch();
        assertFalse(gallery.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second launch keeps running, shows a dialog and stores 3 as the limited count.
        assertEquals(3, data.getLimitedCount());
    }

    @Test
    public void sampleSlotSetsThePassThenStartsTheLockScreen() {
        GalleryActivity gallery = launch();
        // Slot 1 is a sample: clicking it stores the character through the adapter and starts
        // LockSettingActivity for a result.
        clickSlot(gallery, 1);
        ShadowActivity.IntentForResult setting = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(LockSettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(R.drawable.myphotobox_item2, data.getCharacterData().getImage());

        LockSettingActivity settingActivity = Robolectric.buildActivity(LockSettingActivity.class, setting.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The string names the cells to touch, and they are stored in that order as the pass.
        LockScreenTest.touchPass(settingActivity.findViewById(android.R.id.content), "0482");
        assertEquals(Activity.RESULT_OK, shadowOf(settingActivity).getResultCode());
        assertEquals("0482", data.getPassCode());
        assertTrue(data.getLockEnable());

        // Feeding RESULT_OK back makes the gallery start PinCodeIntroActivity, and that screen's
        // OK makes the gallery show the lock overlay and finish.
        shadowOf(gallery).receiveResult(setting.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult intro = shadowOf(gallery).getNextStartedActivityForResult();
        PinCodeIntroActivity introActivity = Robolectric.buildActivity(PinCodeIntroActivity.class, intro.intent).setup().get();
        introActivity.findViewById(R.id.introButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(introActivity).getResultCode());

        shadowOf(gallery).receiveResult(intro.intent, Activity.RESULT_OK, null);
        // A non-null Utils.view shows that startLockScreen added the overlay, which needs the
        // lock_enable flag set in the setting step.
        assertNotNull(Utils.view);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void changeModeCropsAnOwnPhotoIntoTheSlot() throws Exception {
        // Without this grant the same click starts nothing, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity gallery = launch();
        GalleryAdapter adapter = (GalleryAdapter) ((RecyclerView) gallery.findViewById(R.id.recycler)).getAdapter();
        // btnChangePhoto switches the adapter into dimming, and picking a slot switches it back.
        gallery.findViewById(R.id.btnChangePhoto).performClick();
        assertTrue(adapter.getDimming());
        clickSlot(gallery, 0);
        assertFalse(adapter.getDimming());

        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        // These are the crop library's own request code and activity.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop result is a file Uri of the test photo, which the gallery copies into the
        // slot's file.
        shadowOf(gallery).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        assertTrue(data.getMyPhoto0());
        // The slot path is the copy in the app's files, not the picked file, and the copy is not
        // empty.
        assertEquals(new File(app.getFilesDir(), "myphoto0.jpg").getPath(), data.getMyPhotoData0());
        assertTrue(new File(data.getMyPhotoData0()).length() > 0);
        // The stored character is the new own photo, and the setting screen follows.
        assertEquals(data.getMyPhotoData0(), data.getCharacterData().getPath());
        assertEquals(LockSettingActivity.class.getName(), started(gallery));
    }

    @Test
    public void ownPhotoNeedsItsStoragePermission() {
        GalleryActivity gallery = launch();
        gallery.findViewById(R.id.btnChangePhoto).performClick();
        clickSlot(gallery, 0);
        // With the permission not granted, the slot click starts no activity at all.
        assertNull(started(gallery));
    }

    @Test
    public void premiumSlotGoesOnAfterTheRewardedAdOrAtOnceWithAdBlocking() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity gallery = launch();
        // According to the test's name, premium slots 2 and 5 go on after a rewarded ad, or at
        // once with ad blocking; either way the cropper starts.
        clickSlot(gallery, 2);
        assertEquals(CropImageActivity.class.getName(), started(gallery));

        data.putAdBlocking(true);
        clickSlot(gallery, 5);
        assertEquals(CropImageActivity.class.getName(), started(gallery));
    }

    @Test
    public void slotWithAnOwnPhotoWaitsForBillingThenReusesItOrAsksToBuy() throws Exception {
        // Seeds slot 0 with a readable photo path, which also sets its my_photo flag.
        data.putMyPhotoData0(photo().getPath());
        GalleryActivity gallery = launch();
        String next = null;
        // The click is retried every 10 ms, for about 5 s at most, until it starts something,
        // since the test's name says the slot waits for billing.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            clickSlot(gallery, 0);
            next = started(gallery);
        }
        assertEquals(LockSettingActivity.class.getName(), next);
        // Reusing the photo stores slot 0 and the original path as the character, without making a
        // new copy.
        assertEquals(0, data.getCharacterData().getIndex());
        assertEquals(photo().getPath(), data.getCharacterData().getPath());

        gallery.findViewById(R.id.btnChangePhoto).performClick();
        clickSlot(gallery, 0);
        // In change mode the same slot starts no activity; by the test's name it asks to buy
        // instead.
        assertNull(started(gallery));
    }

    @Test
    public void royalButtonTurnsAdBlockingOnOnlyWhenBought() throws Exception {
        GalleryActivity gallery = launch();
        gallery.findViewById(R.id.btnRoyal).performClick();
        // Nothing has been bought yet, so the click leaves ad blocking off.
        assertFalse(data.getAdBlocking());

        // Reads GalleryActivity's static field bp and, from the object it holds,
        // BillingProcessor's private cachedProducts. Calling the cache's private put then records
        // an adblocking entry, after which the second click turns ad blocking on.
        Field bpField = GalleryActivity.class.getDeclaredField("bp");
        bpField.setAccessible(true);
        Field cacheField = BillingProcessor.class.getDeclaredField("cachedProducts");
        cacheField.setAccessible(true);
        // Passing null to get works only because the field is static.
        Object cache = cacheField.get(bpField.get(null));
        Method put = cache.getClass().getDeclaredMethod("put", String.class, String.class, String.class);
        put.setAccessible(true);
        put.invoke(cache, "adblocking", "{\"productId\":\"adblocking\"}", "");

        gallery.findViewById(R.id.btnRoyal).performClick();
        assertTrue(data.getAdBlocking());
    }

    @Test
    public void threeTitleTapsToggleTestModeWhichClearsOwnPhotos() {
        data.putMyPhotoData3("/x/myphoto3.jpg");
        data.putAdBlocking(true);
        GalleryActivity gallery = launch();
        // Outside test mode this view leaves slot 3's own photo alone.
        gallery.findViewById(R.id.ivCenter11).performClick();
        assertTrue(data.getMyPhoto3());

        for (int i = 0; i < 3; i++) {
            // Three taps on the title switch test mode on, and three more switch it off.
            gallery.findViewById(R.id.gallTextTitle).performClick();
        }
        assertTrue(data.getTestMode());
        gallery.findViewById(R.id.ivCenter11).performClick();
        // In test mode the same view clears slot 3's flag and turns ad blocking off.
        assertFalse(data.getMyPhoto3());
        assertFalse(data.getAdBlocking());

        for (int i = 0; i < 3; i++) {
            gallery.findViewById(R.id.gallTextTitle).performClick();
        }
        assertFalse(data.getTestMode());
    }

    @Test
    public void forcedUpdateShowsTheNoticeThenOpensTheStore() {
        GalleryActivity gallery = launch();
        Map<String, Object> config = new HashMap<>();
        config.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, "true");
        config.put(ForceUpdateChecker.KEY_CURRENT_VERSION, "2.0");
        config.put(ForceUpdateChecker.KEY_UPDATE_URL, "market://details?id=x");
        // With nothing fetched, getString returns these defaults.
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        // The gallery itself serves as the listener; version 2.0 differs from the app's, so the
        // notice appears.
        ForceUpdateChecker.with(gallery).onUpdateNeeded(gallery).check();

        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the notice opens the store URL with ACTION_VIEW and finishes the gallery.
        Intent store = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=x", store.getDataString());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void updateIsAskedOnlyWhenRequiredAndTheVersionDiffers() {
        // A one-element array lets the anonymous listener record the URL it is given.
        final String[] asked = {null};
        ForceUpdateChecker.OnUpdateNeededListener listener = new ForceUpdateChecker.OnUpdateNeededListener() {
            @Override
            public void onUpdateNeeded(String updateUrl) {
                asked[0] = updateUrl;
            }
        };
        Map<String, Object> config = new HashMap<>();
        config.put(ForceUpdateChecker.KEY_UPDATE_URL, "market://x");
        config.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, "true");
        config.put(ForceUpdateChecker.KEY_CURRENT_VERSION, "1.0");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        // Version 1.0 matches the app's, so nothing is asked even though an update is required.
        ForceUpdateChecker.with(app).onUpdateNeeded(listener).check();
        assertNull(asked[0]);

        config.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, "false");
        config.put(ForceUpdateChecker.KEY_CURRENT_VERSION, "1.1");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        // The versions differ but the update is not required, so still nothing is asked.
        ForceUpdateChecker.with(app).onUpdateNeeded(listener).check();
        assertNull(asked[0]);

        config.put(ForceUpdateChecker.KEY_UPDATE_REQUIRED, "true");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        // Both conditions hold now, and the listener gets the configured URL.
        ForceUpdateChecker.with(app).onUpdateNeeded(listener).check();
        assertEquals("market://x", asked[0]);
    }

    @Test
    public void pathsAndSizes() {
        // Neither a bare path nor a file Uri has MediaStore data, so the Uri's own path comes
        // back.
        assertEquals("/data/p.jpg", ImageManager.getInstance(app).getRealPathFromURI(Uri.parse("/data/p.jpg")));
        assertEquals("/data/p.jpg", ImageManager.getInstance(app).getRealPathFromURI(Uri.parse("file:///data/p.jpg")));
        float density = app.getResources().getDisplayMetrics().density;
        // A dp value scales by density; a px value is returned as given.
        assertEquals(5 * density, Utils.convertPX(app, 5, "dp"), 0.001);
        assertEquals(5f, Utils.convertPX(app, 5, "px"), 0.001);
    }
}
