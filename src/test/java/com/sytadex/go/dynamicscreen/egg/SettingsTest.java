package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.firstStartUpToPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.playFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesignFraction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Process;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Settings: sound, notifications and the side-pet switch persist and take effect; clear data returns to
 * hatching.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SettingsTest.SoundPools.class)
public class SettingsTest {
    /** Robolectric's SoundPool, keeping each pool that loads a sound, so a test can ask what was played. */
    @Implements(SoundPool.class)
    public static class SoundPools extends ShadowSoundPool {
        static final List<ShadowSoundPool> pools = new CopyOnWriteArrayList<>();
        static final Set<Integer> loaded = ConcurrentHashMap.newKeySet();

        @Implementation
        protected int load(Context context, int resId, int priority) {
            if (!pools.contains(this)) {
                pools.add(this);
            }
            int id = super.load(context, resId, priority);
            loaded.add(resId);
            return id;
        }

        static boolean played(int resId) {
            return pools.stream().anyMatch(pool -> pool.wasResourcePlayed(resId));
        }

        static void clear() {
            pools.forEach(ShadowSoundPool::clearPlayed);
        }
    }

    /** The home page's feed button, then the first food in its menu (the cookie). */
    static void feedCookie(ElectronicPetMachineActivity pet) {
        SurfaceView screen = findSurface(pet.getWindow().getDecorView());
        tapDesignFraction(screen, 0.26f, 0.6725f);
        frame(pet);
        tapDesignFraction(screen, 0.215f, 0.6f);
        frame(pet);
    }

    /** Taps the pet screen's setting button (SettingButton, at 0.85 x 0.22 of the design size). */
    static SettingActivity openSettings(ElectronicPetMachineActivity pet) {
        tapDesignFraction(findSurface(pet.getWindow().getDecorView()), 0.85f, 0.22f);
        return follow(SettingActivity.class);
    }

    @Test
    public void settingsPersistAndTakeEffectThenClearDataReturnsToHatching() throws Exception {
        ElectronicPetMachineActivity pet = firstStartUpToPetScreen();
        showPetScreen(pet);
        // SoundPlayer loads its effects on a thread of its own, started with the Application.
        EggTestSupport.waitFor("effect sounds loaded", () -> SoundPools.loaded.contains(R.raw.effect_112));
        playFirstRunGuide(pet);
        Application app = RuntimeEnvironment.getApplication();
        StatusFlags flags = StatusFlags.getInstance(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new user: sound on (the guide's cookie made its sound), notification shown, side pet on all screens.
        assertTrue(SoundPools.played(R.raw.effect_103));
        assertNotNull(shadowOf(nm).getNotification(R.string.app_name));

        SettingActivity settings = openSettings(pet);
        CheckBox sound = settings.findViewById(R.id.event_sound_checkbox);
        CheckBox notification = settings.findViewById(R.id.notification_checkbox);
        assertTrue(sound.isChecked());
        assertTrue(notification.isChecked());
        assertEquals(app.getString(R.string.setting_enable_all_screen),
                ((TextView) settings.findViewById(R.id.switch_state_text)).getText().toString());

        settings.findViewById(R.id.event_sound_layout).performClick();
        settings.findViewById(R.id.notification_layout).performClick();
        idle();
        assertNull(shadowOf(nm).getNotification(R.string.app_name));
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.switch_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "only on the desktop"
        assertEquals(TopViewSuspendedService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The sound switch is read where sounds play: feeding now is silent.
        SoundPools.clear();
        feedCookie(pet);
        assertFalse(SoundPools.played(R.raw.effect_103));

        // A new settings screen shows what was set; the store holds it.
        settings.onBackPressed();
        settings = openSettings(pet);
        assertFalse(((CheckBox) settings.findViewById(R.id.event_sound_checkbox)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.notification_checkbox)).isChecked());
        assertEquals(app.getString(R.string.setting_enable_only_on_desktop),
                ((TextView) settings.findViewById(R.id.switch_state_text)).getText().toString());
        assertFalse(flags.isSoundEnabled());
        assertFalse(flags.isNotificationEnabled());
        assertTrue(flags.getFlag2());
        assertTrue(flags.getEncrypted());
        // Notifications back on: the notification shows again.
        settings.findViewById(R.id.notification_layout).performClick();
        idle();
        assertNotNull(shadowOf(nm).getNotification(R.string.app_name));

        // Clear data: confirmed, it returns to hatching and ends the process (recorded by Robolectric's Process).
        // Here the pet threads outlive that end and may show the notification again, so it is read when the
        // clear's own cancel has been handled (this receiver comes after the app's).
        AtomicReference<Boolean> shownAtCancel = new AtomicReference<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shownAtCancel.set(shadowOf(nm).getNotification(R.string.app_name) != null);
            }
        }, new IntentFilter("com.sytadex.go.dynamicscreen.eggcanalNotification"));
        settings.findViewById(R.id.clear_data_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(EPMHatchActivity.class);
        assertTrue(settings.isFinishing());
        assertFalse(flags.isEggHatched());
        assertEquals(Boolean.FALSE, shownAtCancel.get());
        // The released pet screen's merge panel no longer listens for species downloads.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getIntentFilter()
                .hasAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(UtilsPreferences.getInstance().getBoolean("key_kill_progress", false));
    }
}
