package com.tortetix.firebasesdk.message;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A push message, read from its data payload:
 * message_id, message_type ("1" notification, "2" data for the app, "3" network check), title, body, content,
 * icon_type ("1" app icon, "2" image_url), image_url, plugin_content, led/sound/vibration ("1" or "true" on) and
 * click_action, a JSON object {action_type: 1 open a class, 2 open a URL, other: launch the app; target; extras: a
 * JSON array of {key, value}}. The app reads it through getId and getContent as well.
 */
public class MessageBean {
    private final String messageId;
    private final String messageType;
    private final String title;
    private final String body;
    private final String content;
    private final String iconType;
    private final String imageUrl;
    private final String pluginContent;
    private final boolean ledEnabled;
    private final boolean soundEnabled;
    private final boolean vibrationEnabled;
    private final ClickAction clickAction;

    /**
     * Throws JSONException for a click_action that is not a JSON object.
     */
    public MessageBean(Map<String, String> data, Context context) throws JSONException {
        messageId = value(data, "message_id");
        messageType = value(data, "message_type");
        title = value(data, "title");
        body = value(data, "body");
        content = value(data, "content");
        String icon = value(data, "icon_type");
        iconType = icon.isEmpty() ? "1" : icon;
        imageUrl = data.get("image_url");
        pluginContent = value(data, "plugin_content");
        ledEnabled = isOn(data.get("led"));
        soundEnabled = isOn(data.get("sound"));
        vibrationEnabled = isOn(data.get("vibration"));
        String action = value(data, "click_action");
        clickAction = new ClickAction(action.isEmpty() ? new JSONObject() : new JSONObject(action));
    }

    private static String value(Map<String, String> data, String key) {
        String value = data.get(key);
        return value != null ? value : "";
    }

    private static boolean isOn(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** A message needs an id and a type. */
    public boolean isValid() {
        return !messageId.isEmpty() && !messageType.isEmpty();
    }

    public String getMessageId() {
        return messageId;
    }

    public String getId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public String getIconType() {
        return iconType;
    }

    /** Null when the message names no image. */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getPluginContent() {
        return pluginContent;
    }

    public boolean isLedEnabled() {
        return ledEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public ClickAction getClickAction() {
        return clickAction;
    }

    /**
     * What a tap on the notification opens.
     */
    public static class ClickAction {
        private final int actionType;
        private String target;
        private final String extras;

        ClickAction(JSONObject json) {
            actionType = json.optInt("action_type");
            target = json.optString("target");
            Object value = json.opt("extras");
            extras = value != null ? value.toString() : "";
        }

        public int getActionType() {
            return actionType;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        /** The extras as JSON array text, "" when there are none. */
        public String getExtras() {
            return extras;
        }
    }
}
