/*
 * Shows a full-screen overlay dialog that centers a single content view on top of an EPMViewRoot.
 * Builder collects the content view, the listeners and the touch-outside flag into DialogParams,
 * and takes the root view from EggScreenController. show and layoutChild toggle visibility and add
 * or remove the dialog in DialogManager; updateLayout queues the cancel callback and then hides.
 * Listener callbacks are posted through a Handler holding a weak reference, so they run later on
 * the handler's looper thread rather than inside show or hide.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.widget.EPMViewRoot;

import java.lang.ref.WeakReference;

/**
 * 全屏的弹框，内容视图居中显示
 */
public class EPMCustomDialog extends EPMViewRoot {

    private DialogParams params;
    private DialogHandler handler;

    public interface OnCancelListener {
        void onCancel(EPMCustomDialog dialogMask);
    }

    public interface OnShowListener {
        void onShow(EPMCustomDialog dialogMask);
    }

    public interface OnHideListener {
        void onHide(EPMCustomDialog dialogMask);
    }

    /**
     * Only the Builder creates instances. With dismissOnTouchOutside set, a touch outside the
     * content view's hit rectangle hides the dialog and consumes the event, while touches inside
     * return false.
     */
    private EPMCustomDialog(Context context, DialogParams params) {
        super(context, params.rootView);
        this.params = params;
        init();
        handler = new DialogHandler(this);

        if (params.dismissOnTouchOutside) {
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Rect syncDest = new Rect();
                    EPMCustomDialog.this.params.contentView.getHitRect(syncDest);
                    if (!syncDest.contains((int) event.getX(), (int) event.getY())) {
                        layoutChild();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The hit area is the whole scaled screen rectangle, so the dialog covers everything beneath
     * it.
     */
    @Override
    protected void computeHitRect(Rect dest) {
        dest.set(SceneUtils.scaledFullScreenRect.left, SceneUtils.scaledFullScreenRect.top,
                SceneUtils.scaledFullScreenRect.right, SceneUtils.scaledFullScreenRect.bottom);
    }

    /**
     * Gives the content view new wrap-content, centered layout params, replacing any it had;
     * returns null when params are unset.
     */
    @Override
    protected View getUniqueChild() {
        if (params == null) {
            return null;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        params.contentView.setLayoutParams(lp);

        return params.contentView;
    }

    /**
     * Makes the dialog visible and tracked by DialogManager; the show listener, if one is set, is
     * notified asynchronously.
     */
    public void show() {
        setVisibility(VISIBLE);
        DialogManager.getInstance().addDialog(this);
        if (params.showListener != null)
            handler.messageOrObtain(params.hideMessage, DialogHandler.MSG_SHOW,
                    params.showListener).sendToTarget();
    }

    /**
     * Hides the dialog, removes it from DialogManager and notifies the hide listener
     * asynchronously; the cancel listener is not called here.
     */
    public void layoutChild() {
        setVisibility(GONE);
        DialogManager.getInstance().removeDialog(this);

        if (params.hideListener != null)
            handler.messageOrObtain(params.cancelMessage, DialogHandler.MSG_HIDE,
                    params.hideListener).sendToTarget();
    }

    /**
     * 通知取消监听后隐藏弹框
     */
    public void updateLayout() {
        // The cancel message is queued before layoutChild queues the hide message, so with both
        // listeners set, onCancel runs before onHide.
        if (params.cancelListener != null)
            handler.messageOrObtain(params.showMessage,
                    DialogHandler.MSG_CANCEL, params.cancelListener).sendToTarget();
        layoutChild();
    }

    /**
     * Builder sets none of the Message fields, so each callback uses a message obtained from the
     * handler.
     */
    private static class DialogParams {
        View rootView;
        Message hideMessage;
        Message showMessage;
        Message cancelMessage;
        OnCancelListener cancelListener;
        OnShowListener showListener;
        OnHideListener hideListener;
        boolean dismissOnTouchOutside;

        View contentView;
    }

    public static class Builder {
        private Context context;
        private DialogParams params;

        public Builder(Context context) {
            this.context = context;
            params = new DialogParams();
            params.rootView = EggScreenController.getInstance().getView();
        }

        public Builder setContentView(View contentView) {
            // A null content view throws a RuntimeException; the layout params the view finally
            // uses are set later by getUniqueChild.
            if (contentView == null) {
                throw new RuntimeException("contentView must not be null!");
            }
            params.contentView = contentView;
            if (params.contentView.getLayoutParams() == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
            }
            return this;
        }

        public Builder setDismissOnTouchOutside(boolean dismiss) {
            params.dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public Builder setOnShowListener(OnShowListener listener) {
            params.showListener = listener;
            return this;
        }

        public Builder setOnHideListener(OnHideListener listener) {
            params.hideListener = listener;
            return this;
        }

        public EPMCustomDialog build() {
            return new EPMCustomDialog(context, params);
        }
    }

    /**
     * 使用弱引用的handler
     */
    private static final class DialogHandler extends Handler {
        private static final int MSG_SHOW = 2;
        private static final int MSG_HIDE = 1;
        private static final int MSG_CANCEL = 3;
        /**
         * The weak reference keeps a queued message from holding the dialog in memory; if the
         * dialog has been collected, listeners receive null.
         */
        private WeakReference<EPMCustomDialog> dialogRef;

        public DialogHandler(EPMCustomDialog dialog) {
            dialogRef = new WeakReference<EPMCustomDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    ((OnShowListener) msg.obj).onShow(dialogRef.get());
                    break;
                case MSG_HIDE:
                    ((OnHideListener) msg.obj).onHide(dialogRef.get());
                    break;
                case MSG_CANCEL:
                    ((OnCancelListener) msg.obj).onCancel(dialogRef.get());
                    break;

            }
        }

        /**
         * Returns the preset message when one exists; otherwise it obtains one with the given what
         * code and the listener as obj, which handleMessage casts back by that code.
         */
        public Message messageOrObtain(Message message, int what, Object obj) {
            if (message == null) {
                return obtainMessage(what, obj);
            }
            return message;
        }
    }
}
