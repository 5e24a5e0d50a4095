/*
 * Handles incoming Firebase messages. A non-empty data payload is parsed into a MessageBean,
 * dropped if its message id was seen before, and otherwise recorded in the persisted id list.
 * Valid messages are then counted as pushed and dispatched by message type: to a notification, to
 * the subclass hooks handleDataPayload and handleMessageBean, or to the network check plugin. Any
 * exception on that path is logged and the message goes no further. A notification payload, if
 * present, is only logged.
 */
package com.tortetix.firebasesdk.firebase;

import android.text.TextUtils;

import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.message.MessageBean;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.firebasesdk.util.MessageIdStore;
import com.tortetix.firebasesdk.notification.NotificationAgent;
import com.tortetix.firebasesdk.statistic.StatisticProtocol27Uploader;
import com.tortetix.health.plugin.network.PluginNetworkChecker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

public abstract class FirebaseSdkMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages with an empty data map skip all of this and reach only the notification logging
        // below.
        if (remoteMessage.getData().size() > 0) {
            try {
                Logger.info("MessageBean data payload: " + remoteMessage.getData());
                MessageBean messageBean = null;
                try {
                    // A parse failure leaves messageBean null, so the message is dropped without
                    // touching the id store.
                    messageBean = new MessageBean(remoteMessage.getData(), this);
                } catch (Exception e) {
                    Logger.error("MessagingBean Parsing:" + e.getClass().getName() + "message:" + e.getMessage());
                    e.printStackTrace();
                }
                if (messageBean == null)
                    return;
                if (messageBean != null) {
                    // Duplicate suppression runs before isValid() is checked, so invalid messages
                    // also take a slot in the list.
                    ArrayList<String> MessageIdList = MessageIdStore.getMessageIds(this);
                    if (MessageIdList.contains(messageBean.getMessageId())) {
                        // 重复收到，丢弃
                        return;
                    } else {
                        // The oldest id is trimmed before adding. With 100 entries there is no
                        // trim and the add gives 101; the next message removes one (100) and adds
                        // one (101), so the list stops growing at 101.
                        if (MessageIdList.size() > 100)
                            MessageIdList.remove(0);
                        MessageIdList.add(messageBean.getMessageId());
                        // Rebuilds the comma-separated string that saveMessageIds persists for the
                        // next message, skipping empty ids.
                        StringBuffer sbr = new StringBuffer();
                        for (String id : MessageIdList) {
                            if (!TextUtils.isEmpty(id)) {

                                if (sbr.length() > 0)
                                    sbr.append(",");
                                sbr.append(id);
                            }
                        }
                        MessageIdStore.saveMessageIds(this, sbr.toString());
                    }
                }

                /**
                 * 此处统计
                 */
                if (messageBean != null && !TextUtils.isEmpty(messageBean.getMessageId()) && messageBean.isValid()) {
                    StatisticProtocol27Uploader.send(this, messageBean.getMessageId(), "firebase_push", messageBean.getTitle());
                }

                // Invalid messages stop here: they are already recorded as seen, but no push
                // statistic was sent.
                if (!messageBean.isValid()) {
                    return;
                }


                String messageType = messageBean.getMessageType();
                /**
                 * Build And Show Notification
                 */
                // "1" shows a notification, "2" hands the data to the app, "3" runs the network check plugin
                if (messageType.equals("1")) {
                    if (CrashReporter.notificationEnable) {

                        NotificationAgent.setDefaultBuilderInfo(this, messageBean);
                    }
                } else if (messageType.equals("2")) {
                    handleDataPayload(remoteMessage.getData());
                    if (messageBean != null) {
                        handleMessageBean(messageBean);
                    }

                } else if (messageType.equals("3")) {
                    // Fallback plugin id for when the message id is not an integer; a numeric id
                    // such as "42" is used as it stands.
                    int id = 1234;
                    try {
                        id = Integer.parseInt(messageBean.getMessageId());
                    } catch (NumberFormatException e) {

                    }
                    try {
                        // Plugin failures are caught here, so they never reach the outer handler.
                        new PluginNetworkChecker(this, id, messageBean.getPluginContent()).check();
                        Logger.debug("消息id:" + id);
                        Logger.debug("消息内容：" + messageBean.getPluginContent());
                    } catch (Exception e) {
                        Logger.error("网络检测插件异常:" + e);
                    }
                }


            } catch (Exception e) {
                // Catches failures anywhere after parsing, including in the id store and the
                // dispatch, and logs the payload again for diagnosis.
                Logger.error("check if server field exception:" + e.getClass().getName() + "message:" + e.getMessage());
                Logger.info("MessageBean data payload: " + remoteMessage.getData());
            }
        }


        if (remoteMessage.getNotification() != null) {
            Logger.info("MessageBean Notification Body: " + remoteMessage.getNotification().getBody());
            Logger.info("接收到的通知标题：" + remoteMessage.getNotification().getTitle());
        }

    }

    public abstract void handleDataPayload(Map<String, String> dataPayLoad);

    public abstract void handleMessageBean(MessageBean messageBean);
}
