package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Decorations (home page 2): an owned wallpaper, picked in the decoration panel, becomes the home scene's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DecorationTest {
    @Test
    public void anOwnedWallpaperAppliesToTheHomeScene() throws Exception {
        ElectronicPetMachineActivity screen = EggTestSupport.petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(screen.getWindow().getDecorView());
        View background = ((ViewGroup) surface.getParent()).getChildAt(0); // the EPMBackgroundFrame under it
        HomeBgBean decorations = HomeBgBean.getInstance(GameHelper.getContext());
        // Owned as the shop's purchase leaves it (buying there needs level 16 and 2500 gold: the shop job).
        decorations.setBg1(true);
        assertTrue(drawn(background).drew("epm_home_bg_bg"));

        // Page 2, the decoration button; the panel lists bg0, bg1 (owned), fl0, sf0: tap slot 1.
        tapDesign(surface, HomePageTest.NEXT_X, HomePageTest.ROW_Y);
        HomePageTest.openMenu(screen, surface, HomePageTest.FEED_X);
        tapDesign(surface, 252f, HomePageTest.SLOT_Y);
        assertEquals(HomeBgBean.DecorationItem.ITEM_BG_BG1,
                decorations.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_BG));
        HomePageTest.Recorder scene = drawn(background);
        assertTrue(scene.drew("epm_home_bg_bg_1"));
        assertFalse(scene.drew("epm_home_bg_bg"));

        // Slot 0 (the default wallpaper) puts the default back.
        HomePageTest.openMenu(screen, surface, HomePageTest.FEED_X);
        tapDesign(surface, 158.4f, HomePageTest.SLOT_Y);
        assertEquals(HomeBgBean.DecorationItem.DEFAULT,
                decorations.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_BG));
        assertTrue(drawn(background).drew("epm_home_bg_bg"));

        // The table, first on the panel's second page (table, shop), is ticked there once picked.
        HomePageTest.openMenu(screen, surface, HomePageTest.FEED_X);
        tapDesign(surface, 525.6f, HomePageTest.SLOT_Y); // next page
        tapDesign(surface, 158.4f, HomePageTest.SLOT_Y);
        assertEquals(HomeBgBean.DecorationItem.ITEM_BG_TABLE,
                decorations.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_PK));
        HomePageTest.openMenu(screen, surface, HomePageTest.FEED_X);
        HomePageTest.Recorder panel = HomePageTest.recordSurface(); // it opens on the page it was left on
        assertTrue(panel.drew("button_home_decoration_table"));
        assertTrue(panel.drew("button_home_decoration_check"));
    }

    /** What the home background frame (EPMBackgroundFrame) draws now. */
    private static HomePageTest.Recorder drawn(View background) {
        HomePageTest.Recorder recorder = new HomePageTest.Recorder();
        background.draw(recorder);
        return recorder;
    }
}
