package com.sytadex.go.dynamicscreen.egg.data.sync;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.hatchAndNamePet;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.signPackage;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.MainActivity;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity;
import com.sytadex.go.dynamicscreen.egg.gift.GiftDialog;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Arrays;

/**
 * Backup and restore from Settings: signed in with Facebook (the stand-in's user, linked by the game SDK's server to
 * an account), the pet's data is backed up to the stand-in server; counts changed afterwards (the daily gift's coins)
 * come back when it is restored, and the app restarts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupRestoreTest {

    @Test
    public void backedUpCountsComeBackOnRestore() throws Exception {
        EggTestSupport.setUpDevice();
        signPackage();
        // A new user's first steps (see StartApp): hatch the egg and name the pet.
        launch(MainActivity.class);
        hatchAndNamePet("Momo");
        PetStateStore pet = PetStateStore.getInstance(GameHelper.getContext());
        int[] backedUp = counts(pet);

        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.backup_restore_layout).performClick();
        // Not signed in yet: the Facebook page asks to sign in, to confirm, then to allow publishing.
        FacebookHomeActivity facebook = follow(FacebookHomeActivity.class);
        facebook.findViewById(R.id.loginButton).performClick();
        waitFor("the Facebook sign-in", () -> facebook.findViewById(R.id.conform) != null
                && facebook.findViewById(R.id.conform).isShown());
        facebook.findViewById(R.id.conform).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("the Facebook page to close", facebook::isFinishing);

        BackupRestoreActivity sync = follow(BackupRestoreActivity.class);
        View restore = sync.getSupportFragmentManager().findFragmentById(R.id.restoreFragment).getView();
        Button restoreButton = (Button) restore.findViewById(R.id.restore);
        TextView fetchStatus = (TextView) restore.findViewById(R.id.fetch_data_cached);
        // Nothing backed up yet: Restore finds no saved data and cannot be confirmed.
        sync.findViewById(R.id.syncdata_home_restore).performClick();
        String failed = sync.getString(R.string.sync_data_restore_data_detail_failed);
        waitFor("the missing saved data", () -> failed.contentEquals(fetchStatus.getText()));
        assertFalse(restoreButton.isEnabled());
        back(sync);

        View backup = sync.getSupportFragmentManager().findFragmentById(R.id.backupFragment).getView();
        sync.findViewById(R.id.syncdata_home_backup).performClick();
        TextView backupResult = (TextView) backup.findViewById(R.id.result);
        waitFor("the backup", () -> backupResult.isShown());
        assertEquals(sync.getString(R.string.sync_data_tip_completed), backupResult.getText().toString());

        // Later the daily gift pays 200 coins.
        GiftDialog gift = launch(GiftDialog.class);
        gift.findViewById(R.id.ll_normal).performClick();
        idle();
        assertEquals(backedUp[0] + 200, pet.getInterval());

        // Restore: back to the first page, then Restore, Restore again once fetched, and Yes to the warning.
        back(sync);
        sync.findViewById(R.id.syncdata_home_restore).performClick();
        waitFor("the saved data", () -> restoreButton.isEnabled());
        restoreButton.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.yes).performClick();
        idle();
        assertEquals(sync.getString(R.string.sync_data_tip_completed),
                ((TextView) restore.findViewById(R.id.result)).getText().toString());
        assertEquals(Arrays.toString(backedUp), Arrays.toString(counts(pet)));
        assertEquals("Momo", pet.getPetName());

        // Half a second later the app restarts: the pet screen is launched and the process killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        follow(ElectronicPetMachineActivity.class);
    }

    private static void back(BackupRestoreActivity sync) {
        sync.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sync.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static int[] counts(PetStateStore pet) {
        return new int[] {pet.getInterval(), pet.getCookieCount(), pet.getMilkCount(), pet.getBatheCount(),
                pet.getSweepCount(), pet.getGameCount(), pet.getPillCount()};
    }
}
