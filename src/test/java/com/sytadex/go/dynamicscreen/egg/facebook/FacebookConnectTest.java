/*
 * Drives Facebook connect from Settings in order, each step waiting on the state the one before it
 * leaves. The pet screen opens Settings, whose backup row opens the Facebook home page. Its
 * sign-in button produces a current user, and its confirm button raises a publish-permission
 * dialog over the page. Only after that dialog's OK does the page finish, with the access token
 * and FacebookContext both holding publish_actions and the backup screen started next.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.facebook.AccessToken;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.sync.BackupRestoreActivity;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job: Facebook connect from Settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacebookConnectTest {
    @Test
    public void connectFromSettingsSignsInGrantsPublishingAndOpensBackup() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        tapPetScreen(pet, 0.85f, 0.22f); // "Set"
        SettingActivity settings = follow(SettingActivity.class);

        settings.findViewById(R.id.backup_restore_layout).performClick();
        FacebookHomeActivity home = follow(FacebookHomeActivity.class);
        home.findViewById(R.id.loginButton).performClick();
        // Sign-in completes after the click returns, so the test polls FacebookContext until a
        // user is set before reading that user's name.
        waitFor("the Facebook user", () -> FacebookContext.getInstance().getCurrentFBUser() != null);
        assertEquals("Local Player", FacebookContext.getInstance().getCurrentFBUser().getName());

        home.findViewById(R.id.conform).performClick();
        idle();
        // The publish permission is asked for over the still open home screen; nothing is reported yet.
        Dialog publish = ShadowDialog.getLatestDialog();
        assertTrue(publish.isShowing());
        assertFalse(home.isFinishing());
        // A null here shows no activity has been started yet, so the backup screen must not open
        // before the permission is granted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        publish.findViewById(R.id.ok).performClick();
        waitFor("the home activity to close", home::isFinishing);

        // The permission has to show up in the SDK's token and in the app's own FacebookContext
        // check.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        assertTrue(FacebookContext.getInstance().isConnected("publish_actions"));
        follow(BackupRestoreActivity.class);
    }
}
