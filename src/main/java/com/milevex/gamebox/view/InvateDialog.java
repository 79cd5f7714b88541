/*
 * A themed share dialog that inflates its layout and sends taps on five text buttons to one
 * listener interface, which has one method per button. The owner builds it with a theme, sets the
 * listener and shows it; onCreate runs when the dialog is first created or shown, and that is
 * where the clicks are wired.
 */
package com.milevex.gamebox.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.milevex.gamebox.R;

/**
 * 分享对话框：QQ、QQ空间、微信、朋友圈、取消
 */
public class InvateDialog extends Dialog implements View.OnClickListener {
    /**
     * Stays null until setClicklistener is called.
     */
    private ClickListenerInterface clickListenerInterface;

    public InvateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invate);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.tv_qzone).setOnClickListener(this);
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_wechat_moments).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        // With no listener, every tap is ignored, including cancel; this class never dismisses
        // itself, so closing is left to the listener.
        if (clickListenerInterface == null) {
            return;
        }
        // A view id other than these five ends up calling nothing.
        switch (v.getId()) {
            case R.id.tv_qq:
                clickListenerInterface.doQQShare();
                break;
            case R.id.tv_qzone:
                clickListenerInterface.doQQZoneShare();
                break;
            case R.id.tv_wechat:
                clickListenerInterface.doWechatShare();
                break;
            case R.id.tv_wechat_moments:
                clickListenerInterface.doWechatZoneShare();
                break;
            case R.id.tv_cancel:
                clickListenerInterface.doCancel();
                break;
        }
    }

    public interface ClickListenerInterface {
        void doCancel();

        void doQQShare();

        void doQQZoneShare();

        void doWechatShare();

        void doWechatZoneShare();
    }
}
