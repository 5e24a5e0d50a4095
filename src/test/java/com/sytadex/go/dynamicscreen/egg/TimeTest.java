package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.firstStartUpToPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.playFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Time on the pet: the stats ticker lowers energy, satiety and health until a neglected pet dies; the save dialog then
 * offers revival for gold or a video, or a restart. The ticker (EggStatsTicker, the thread the Application starts once
 * the egg hatches) sleeps a real minute a tick: here its own loop runs, but each of its sleeps waits until the test
 * lets a minute pass (TickerClock), so hours go by at once and exactly.
 */
@RunWith(TimeTest.TickerClockRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimeTest {
    private static final String TICKER = "com.sytadex.go.dynamicscreen.egg.EggStatsTicker";

    @Test
    public void neglectedPetDiesThenIsSavedOrRestarted() throws Exception {
        ElectronicPetMachineActivity pet = firstStartUpToPetScreen();
        // The services started on hatching: PetThreadDaemonService sets its keep-alive alarm.
        EggTestSupport.runStartedServices();
        showPetScreen(pet);
        playFirstRunGuide(pet);
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        EggStatsTicker ticker = DynamicScreenApplication.petLifeThread;
        assertTrue("the ticker runs once hatched", ticker.isAlive());
        // Should the ticker end, the keep-alive alarm of PetThreadDaemonService (set on hatching) starts a new one.
        ticker.interrupt();
        ticker.join(10000);
        assertFalse(ticker.isAlive());
        fireDaemonAlarm();
        assertNotSame(ticker, DynamicScreenApplication.petLifeThread);
        assertTrue(DynamicScreenApplication.petLifeThread.isAlive());

        // A day of neglect: an hour takes 1 energy, two hours 1 satiety, health only ever drops, until it dies.
        neglectUntilDead(store);
        // A dead pet no longer changes with time.
        int energy = store.getEnergy();
        int satiety = store.getSatiety();
        int health = store.getHealth();
        long experience = store.getExperience();
        TickerClock.minutes(180);
        assertEquals(energy, store.getEnergy());
        assertEquals(satiety, store.getSatiety());
        assertEquals(health, store.getHealth());
        assertEquals(experience, store.getExperience());

        // Close the level-up dialog the day brought, then tap the dead pet: the first tap starts it fading, the
        // second opens the save dialog; its save button offers revival for gold or a video.
        EggTestSupport.idle();
        tapPetScreen(pet, 0.77f, 0.36f);
        tapPetScreen(pet, 0.5f, 0.58f);
        tapPetScreen(pet, 0.5f, 0.58f);
        tapPetScreen(pet, 0.35f, 0.555f);
        List<String> texts = EggTestSupport.frame(pet).texts;
        assertTrue(texts.toString(), texts.contains("5000 coins") && texts.contains("Watch a video"));

        // Too little gold: the not-enough-gold dialog, nothing paid, still dead.
        int gold = store.getInterval();
        assertTrue(gold < 5000);
        tapPetScreen(pet, 0.5f, 0.66f);
        assertTrue(EggTestSupport.frame(pet).texts.contains("Not enough coins."));
        assertEquals(gold, store.getInterval());
        assertEquals(4, store.getState());
        tapPetScreen(pet, 0.81f, 0.36f);

        // With 5000 gold the bottom menu's Home opens the save dialog again, and gold revives the pet.
        store.addInterval(5000 - gold); // the gold games would earn, set through the store
        tapPetScreen(pet, 0.2f, 0.755f);
        tapPetScreen(pet, 0.35f, 0.555f);
        tapPetScreen(pet, 0.5f, 0.66f);
        assertEquals(0, store.getInterval());
        assertRevived(store);
        assertEquals("Your pet is back!", ShadowToast.getTextOfLatestToast());

        // Dead again, an hour later; a video revives it, for nothing.
        store.setEnergy(1); // a pet at its last energy, set through the store instead of another day of neglect
        TickerClock.minutes(60);
        assertEquals(4, store.getState());
        tapPetScreen(pet, 0.2f, 0.755f);
        tapPetScreen(pet, 0.35f, 0.555f);
        tapPetScreen(pet, 0.5f, 0.75f);
        EggTestSupport.follow(UnityAdsActivity.class);
        assertRevived(store);
        assertEquals(0, store.getInterval());
        assertFalse(UtilsPreferences.getInstance().getBoolean("resurrection", false));

        // Dead once more; restart goes back to hatching: the pet's data is reset and the process ends.
        store.setEnergy(1); // as above
        TickerClock.minutes(60);
        assertEquals(4, store.getState());
        tapPetScreen(pet, 0.2f, 0.755f);
        EggTestSupport.tapDesignFraction(EggTestSupport.findSurface(pet.getWindow().getDecorView()), 0.65f, 0.555f);
        EggTestSupport.follow(EPMHatchActivity.class);
        assertFalse(StatusFlags.getInstance(GameHelper.getContext()).isEggHatched());
        assertEquals(0, store.getState());
        assertNull("the pet threads stopped", DynamicScreenApplication.petLifeThread);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Lets hours pass until the pet dies, checking each hour what the ticker's rules give for any draw of its random
     * health loss (5% an hour): it dies at the latest when energy or satiety runs out.
     */
    private static void neglectUntilDead(PetStateStore store) {
        int energy = store.getEnergy();
        int satiety = store.getSatiety();
        int health = store.getHealth();
        for (int hour = 1; hour <= Math.min(energy, 2 * satiety); hour++) {
            TickerClock.minutes(60);
            if (store.isGameOver()) {
                assertTrue(store.getEnergy() == 0 || store.getSatiety() == 0 || store.getHealth() == 0);
                return;
            }
            assertEquals(energy - hour, store.getEnergy());
            assertEquals(satiety - hour / 2, store.getSatiety());
            assertTrue(store.getHealth() <= health && store.getHealth() >= health - 1);
            health = store.getHealth();
        }
        throw new AssertionError("still alive with energy " + store.getEnergy() + ", satiety " + store.getSatiety());
    }

    /** Fires the alarm PetThreadDaemonService set for itself, and runs the service it starts, as the system would. */
    private static void fireDaemonAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) GameHelper.getContext().getSystemService(
                Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && PetThreadDaemonService.class.getName().equals(intent.getComponent().getClassName())) {
                alarms.fireAlarm(alarm);
                EggTestSupport.runStartedServices(); // the daemon service the alarm started
                return;
            }
        }
        fail("no keep-alive alarm among " + alarms.getScheduledAlarms().size());
    }

    private static void assertRevived(PetStateStore store) {
        EggTestSupport.idle();
        assertEquals(24, store.getEnergy());
        assertEquals(12, store.getSatiety());
        assertEquals(6, store.getHealth());
        assertEquals(1, store.getState());
    }

    /** Lets the ticker's sleeps pass one minute at a time, when the test says. */
    public static final class TickerClock extends Interceptor {
        private static final Semaphore minutes = new Semaphore(0);
        private static final AtomicInteger sleeps = new AtomicInteger();

        public TickerClock() {
            super(new MethodRef(TICKER, "sleep"));
        }

        /** Lets n minutes pass on the ticker and waits until it has run each of them and sleeps again. */
        static void minutes(int n) {
            EggTestSupport.waitFor("the ticker asleep", minutes::hasQueuedThreads);
            int target = sleeps.get() + n;
            minutes.release(n);
            EggTestSupport.waitFor(n + " ticker minutes", () -> sleeps.get() >= target);
        }

        /** EggStatsTicker's sleep(ms): the thread waits until the test lets that much time pass. */
        public static void sleep(long millis) throws InterruptedException {
            sleeps.incrementAndGet();
            minutes.acquire((int) Math.max(1, millis / 60000L));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, self, args) -> {
                try {
                    sleep((Long) args[0]);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(TickerClock.class, "sleep", type);
        }
    }

    /** Robolectric with EggStatsTicker instrumented, so that its calls to sleep go to TickerClock. */
    public static final class TickerClockRunner extends RobolectricTestRunner {
        public TickerClockRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(TICKER).build();
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new TickerClock());
            return interceptors;
        }
    }
}
