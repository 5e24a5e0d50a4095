/*
 * Drives the SDK's feedback form against StandinServer. Each test starts the server, initialises
 * GameSdk and builds GomoFeedbackActivity, and the server is stopped after each test. A full
 * submission picks the popup item at index 2, which the form shows as "Bugs or Crashes" and the
 * server receives as option "3". The typed details and contact go with it, and the form then
 * closes with a thanks toast. An empty form, and details of 9 characters ("Too short"), are
 * refused with a toast: nothing reaches the server and the form stays open.
 */
package com.tortetix.gamesdk;

import static com.tortetix.gamesdk.SdkTestSupport.clickButton;
import static com.tortetix.gamesdk.SdkTestSupport.settle;
import static com.tortetix.gamesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.tortetix.gamesdk.resource.ResourceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.GameSdkEndpoints;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GomoFeedbackActivityTest {
    private StandinServer server;
    private GomoFeedbackActivity activity;
    private ResourceHelper resources;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        GameSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GomoFeedbackActivity.class).setup().get();
        resources = ResourceHelper.getInstance(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills an EditText that ResourceHelper finds by its resource name.
     */
    private void type(String name, String text) {
        ((EditText) activity.findViewById(resources.getId(name))).setText(text);
    }

    @Test
    public void submitsTypeDetailsAndContactAndTheServerKeepsThem() throws Exception {
        activity.findViewById(resources.getId("setting_feedback_menu")).performClick();
        activity.typePopup.performItemClick(2);
        // Runs the selection that the popup click posted, so the label checked below already shows
        // the choice.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bugs or Crashes",
                ((TextView) activity.findViewById(resources.getId("setting_feedback_menu_select"))).getText().toString());
        type("container_setting_feedback", "The pet stops eating after the update.");
        type("contact_setting_feedback", "player@mail.example");

        clickButton(activity.getWindow().getDecorView(), "Submit");

        // The submit goes out on a real HTTP thread, so the test polls the server's feedback list
        // until it holds exactly one entry.
        waitFor("feedback on the server", () -> GameSdkEndpoints.feedback().size() == 1);
        JSONObject feedback = new JSONObject(GameSdkEndpoints.feedback().get(0));
        assertEquals("[\"3\"]", feedback.getJSONArray("options").toString());
        assertEquals("The pet stops eating after the update.", feedback.getString("text"));
        assertEquals("player@mail.example", feedback.getString("contact"));
        // Closing can come later than the server's record, so it is awaited separately.
        waitFor("the form to close", () -> activity.isFinishing());
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnEmptyFormAndTooShortDetails() {
        clickButton(activity.getWindow().getDecorView(), "Submit");
        assertEquals("Hi,say something?", ShadowToast.getTextOfLatestToast());

        type("container_setting_feedback", "Too short");
        clickButton(activity.getWindow().getDecorView(), "Submit");
        assertEquals("Details 10-500", ShadowToast.getTextOfLatestToast());

        // Gives any background send half a second to happen, so an empty list shows the refused
        // forms were never sent.
        settle();
        assertTrue(GameSdkEndpoints.feedback().isEmpty());
        assertTrue(!activity.isFinishing());
    }
}
