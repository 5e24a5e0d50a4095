package com.sytadex.go.dynamicscreen.egg.game.gaga;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.firstStartUpToPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;

/**
 * GameCoinService as a companion game uses it: bound by its action (the AIDL descriptor), called with the
 * interface's transaction codes (1 addCoins, 2 addExperience), each call from the caller's uid. Companion games run
 * while the pet screen is up (it launches them), so the test starts there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameCoinServiceTest {
    private static final String DESCRIPTOR = "com.sytadex.go.dynamicscreen.egg.game.gaga.IGagaService";
    private static final String COMPANION = "com.evrotia.goscreenlock.theme.gagagaga";
    private static final int COMPANION_UID = 10123;
    private static final int OTHER_UID = 10124;

    @Test
    public void whitelistedCompanionAddsCoinsAndExperienceOthersAreRefused() throws Exception {
        showPetScreen(firstStartUpToPetScreen());
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(COMPANION_UID, COMPANION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(OTHER_UID, "com.example.othergame");

        // The companion binds by the service's action, as the manifest exports it.
        Intent bind = new Intent(DESCRIPTOR).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(bind, 0);
        assertEquals(GameCoinService.class.getName(), found.serviceInfo.name);
        GameCoinService service = Robolectric.buildService(GameCoinService.class, bind).create().get();
        IBinder binder = service.onBind(bind);

        int gold = store.getInterval();
        long experience = store.getExperience();
        call(binder, COMPANION_UID, 1, COMPANION, 120);
        call(binder, COMPANION_UID, 2, COMPANION, 40);
        assertEquals(gold + 120, store.getInterval());
        assertEquals(experience + 40, store.getExperience());

        // A caller whose uid does not own the whitelisted name it gives, and one not on the whitelist: refused.
        call(binder, OTHER_UID, 1, COMPANION, 500);
        call(binder, OTHER_UID, 2, COMPANION, 500);
        call(binder, OTHER_UID, 1, "com.example.othergame", 500);
        call(binder, OTHER_UID, 2, "com.example.othergame", 500);
        assertEquals(gold + 120, store.getInterval());
        assertEquals(experience + 40, store.getExperience());
    }

    /** One call as the AIDL proxy makes it: the interface token, the package name, the amount. */
    private static void call(IBinder binder, int callingUid, int code, String pkg, int amount) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(pkg);
            data.writeInt(amount);
            ShadowBinder.setCallingUid(callingUid);
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            ShadowBinder.reset();
            data.recycle();
            reply.recycle();
        }
    }
}
