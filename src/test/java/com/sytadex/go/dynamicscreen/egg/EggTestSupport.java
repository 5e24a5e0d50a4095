package com.sytadex.go.dynamicscreen.egg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.hatch.EggHatchManager;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/**
 * Drives the pet app as a user on a device would, under Robolectric. The pet and hatch screens are painted by draw
 * threads on SurfaceViews, which Robolectric gives no canvas: here a frame is drawn as the thread draws it, into a
 * Bitmap, and a tap goes to the view at design coordinates. Each test class runs in its own JVM (a new process).
 */
public final class EggTestSupport {
    private static StandinServer server;

    private EggTestSupport() {
    }

    /**
     * A device as the app expects one: its SD card mounted, and the stand-in server (started once per process) behind
     * the placeholder hosts, with the standin.server setting pointing at it.
     */
    public static void setUpDevice() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (server == null) {
            server = StandinServer.start();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for background threads while the main looper runs what they post. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            SystemClock.sleep(10);
        }
        idle();
    }

    /** The broadcasts sent so far, as a copy: the app's threads send some while a test reads them. */
    public static List<Intent> broadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Object intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray()) {
            if (intent != null) {
                sent.add((Intent) intent);
            }
        }
        return sent;
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Opens the next Activity the app started (from any context), as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> expected) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the next Service the app started, as the system would. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Service runNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        Class cls = Class.forName(intent.getComponent().getClassName());
        return (Service) Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Tells the view that its surface exists, as the window manager does once it is shown. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
                .extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    /** A canvas over a Bitmap that also keeps each text drawn on it. */
    public static final class Frame extends Canvas {
        public final Bitmap bitmap;
        public final List<String> texts = new ArrayList<>();

        public Frame(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.substring(start, end));
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.subSequence(start, end).toString());
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            texts.add(new String(text, index, count));
            super.drawText(text, index, count, x, y, paint);
        }
    }

    /** The window's views, then (when on screen) the pet or hatch surface on top, as the compositor shows them. */
    public static Frame frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Frame frame = new Frame(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        root.draw(frame);
        collectTexts(root, frame.texts);
        int[] at = new int[2];
        SurfaceView surface = findSurface(root);
        if (surface != null) {
            surface.getLocationInWindow(at);
            int save = frame.save();
            frame.translate(at[0], at[1]);
            frame.clipRect(0, 0, surface.getWidth(), surface.getHeight());
            drawSurface(surface, frame);
            frame.restoreToCount(save);
        }
        return frame;
    }

    private static void drawSurface(SurfaceView surface, Canvas canvas) {
        Camera camera = new Camera();
        Matrix matrix = new Matrix();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (surface instanceof EPMSurfaceView) {
            // As EPMSurfaceView.DrawThread draws a frame.
            canvas.translate(0, -GameHelper.baseOffset);
            canvas.translate(0, GameHelper.horizontalOffset);
            canvas.scale(GameHelper.uniformScale, GameHelper.uniformScale);
            EggScreenController.getInstance().draw(camera, matrix, canvas, paint);
        } else {
            // As EPMHatchSurfaceView.DrawThread draws a frame.
            canvas.translate(0, GameHelper.horizontalOffset);
            canvas.scale(GameHelper.uniformScale, GameHelper.uniformScale);
            EggHatchManager.getInstance().draw(camera, matrix, canvas, paint);
        }
    }

    public static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView && view.getVisibility() == View.VISIBLE) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view whose background is the given drawable: the mini-games build their buttons in code, without ids. */
    public static View shownWithBackground(View view, int drawable) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWithBackground(((ViewGroup) view).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A tap (down and up) on the surface at a point in design units (GameHelper's 720x1280 space). */
    public static void tapDesign(SurfaceView surface, float x, float y) {
        touchDesign(surface, x, y, MotionEvent.ACTION_UP);
    }

    /** A press at a point given as fractions of the design size that the system cancels, as when a parent takes it. */
    public static void cancelledPressDesignFraction(SurfaceView surface, float x, float y) {
        touchDesign(surface, x * GameHelper.designWidth, y * GameHelper.designHeight, MotionEvent.ACTION_CANCEL);
    }

    private static void touchDesign(SurfaceView surface, float x, float y, int endAction) {
        float px = x * GameHelper.uniformScale;
        float py = y * GameHelper.uniformScale + (surface instanceof EPMSurfaceView
                ? GameHelper.horizontalOffset - GameHelper.baseOffset : GameHelper.horizontalOffset);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, endAction, px, py, 0));
        idle();
    }

    /** A tap on the surface at a point given as fractions of the design size. */
    public static void tapDesignFraction(SurfaceView surface, float x, float y) {
        tapDesign(surface, x * GameHelper.designWidth, y * GameHelper.designHeight);
    }

    /**
     * A tap on the pet screen as the user sees it: a frame, the tap at a point given as fractions of the design size,
     * then the frame that shows what it did.
     */
    public static void tapPetScreen(ElectronicPetMachineActivity pet, float x, float y) {
        frame(pet);
        tapDesignFraction(findSurface(pet.getWindow().getDecorView()), x, y);
        frame(pet);
    }

    /**
     * Gives the installed package a signing signature, as an installed app has one (FacebookHomeActivity logs its key
     * hash); Robolectric's package has none.
     */
    public static void signPackage() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
    }

    /** Runs the Services the app has started, until none is left, as the system would. */
    public static void runStartedServices() throws ClassNotFoundException {
        while (runNextService() != null) {
            // runNextService ran it.
        }
    }

    /**
     * A new user's start: the device, the app as installed (signed), the launcher MainActivity with the real
     * Application, and the services the Application started.
     */
    public static void startAsNewUser() throws IOException, ClassNotFoundException {
        setUpDevice();
        signPackage();
        launch(MainActivity.class);
        runStartedServices();
    }

    /** Follows the hatch screen the launcher opened for a new user and creates its surface. */
    public static EPMHatchActivity showHatchScreen() {
        EPMHatchActivity hatch = follow(EPMHatchActivity.class);
        createSurface(findSurface(hatch.getWindow().getDecorView()));
        return hatch;
    }

    /**
     * Taps the egg, a frame after each tap (its animation moves one step a frame), until the naming screen is asked
     * for.
     */
    public static void tapEggUntilHatched(EPMHatchActivity hatch) {
        SurfaceView egg = findSurface(hatch.getWindow().getDecorView());
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            tapDesign(egg, GameHelper.designWidth / 2f, GameHelper.designHeight / 2f);
            frame(hatch);
        }
    }

    /**
     * Types the name on the naming screen and confirms it; returns the pet screen that opens, before its surface
     * exists.
     */
    public static ElectronicPetMachineActivity namePet(NameSetActivity naming, String name) {
        ((EditText) naming.findViewById(R.id.add_content)).setText(name);
        ((Button) naming.findViewById(R.id.confirm_btn)).performClick();
        return follow(ElectronicPetMachineActivity.class);
    }

    /**
     * From the hatch screen the launcher opened to the pet screen: the egg tapped until it hatches and the pet named;
     * returns the pet screen before its surface exists.
     */
    public static ElectronicPetMachineActivity hatchAndNamePet(String name) {
        tapEggUntilHatched(showHatchScreen());
        return namePet(follow(NameSetActivity.class), name);
    }

    /**
     * A new user's first start up to the pet screen, as StartApp takes it: the start, the egg hatched, the pet named
     * "Momo"; returns the pet screen before its surface exists.
     */
    public static ElectronicPetMachineActivity firstStartUpToPetScreen() throws IOException, ClassNotFoundException {
        startAsNewUser();
        return hatchAndNamePet("Momo");
    }

    /** Creates the pet screen's surface (that creates EggScreenController) and draws a first frame. */
    public static SurfaceView showPetScreen(ElectronicPetMachineActivity pet) {
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        createSurface(surface);
        frame(pet);
        return surface;
    }

    /**
     * The first-run guide a new pet screen shows (GuideOverlay), which holds every other touch until it is done,
     * tapped where its circles are drawn: the pet, then the feed button and the cookie (which feeds it), then "got it".
     */
    public static void playFirstRunGuide(ElectronicPetMachineActivity pet) {
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        assertEquals(0, GuideOverlay.stage);
        // Touch the pet; the guide moves on 3 s later.
        tapDesignFraction(surface, 0.5f, 0.58f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, GuideOverlay.stage);
        frame(pet);
        // The feed button, then the cookie in the feed menu; 2.5 s later the guide shows the fuller belly.
        tapDesignFraction(surface, 0.26f, 0.6725f);
        frame(pet);
        tapDesignFraction(surface, 0.215f, 0.6f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(4, GuideOverlay.stage);
        for (int i = 0; i < 40 && GuideOverlay.stage == 4; i++) {
            frame(pet);
        }
        assertEquals(5, GuideOverlay.stage);
        // "Got it".
        tapDesignFraction(surface, 0.775f, 0.8f);
        assertTrue("the guide is done", SceneUtils.isSoundEnabled);
        assertTrue(StatusFlags.getInstance(GameHelper.getContext()).getFlag5());
        frame(pet);
    }

    /** A new user's first start up to the pet screen, its surface shown and the first-run guide played through. */
    public static ElectronicPetMachineActivity petScreenAfterFirstRunGuide()
            throws IOException, ClassNotFoundException {
        ElectronicPetMachineActivity pet = firstStartUpToPetScreen();
        showPetScreen(pet);
        playFirstRunGuide(pet);
        return pet;
    }

    /** Writes the frame as target/start/NAME.png and its texts as NAME.txt. */
    public static void save(String name, Frame frame) throws IOException {
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            frame.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, name + ".txt").toPath(),
                String.join("\n", frame.texts).getBytes(StandardCharsets.UTF_8));
    }
}
