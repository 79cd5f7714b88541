/*
 * Reads an account and password from the login screen and posts them as a form to user/login under
 * HttpUrl.URL_RELEASE. The reply is parsed as a string map. When its a entry is "1", the shared
 * MyApplication login flag and user id are set and the screen closes. Otherwise the b entry is
 * shown in a toast. Empty input is rejected before any request is sent.
 */
package com.milevex.gamebox.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.milevex.gamebox.R;
import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.network.OkHttpClientManager;
import com.milevex.gamebox.util.MyApplication;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：账号和密码交给服务器，成功后记下登录状态和用户id
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_account;
    private EditText et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the account is trimmed; the password is sent exactly as typed, spaces included.
        String account = et_account.getText().toString().trim();
        String password = et_password.getText().toString();
        // Checked after trimming, so an account made only of spaces counts as empty.
        if (account.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        // The Map<String, String> type argument makes the reply parse into a string map. Both
        // callbacks run on the main thread, so toasts and finish can be called directly.
        OkHttpClientManager.getInstance().postAsyn(HttpUrl.URL_RELEASE + "user/login", params, new OkHttpClientManager.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(LoginActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Map<String, String> response) {
                // The constant comes first, so a missing a entry counts as failure instead of
                // throwing.
                if (!"1".equals(response.get("a"))) {
                    Toast.makeText(LoginActivity.this, response.get("b"), Toast.LENGTH_SHORT).show();
                    return;
                }
                MyApplication.isLogined = true;
                // Null if the reply has no id entry.
                MyApplication.id = response.get("id");
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // The screen closes only on success; after a failure the user stays on it to
                // retry.
                finish();
            }
        });
    }
}
