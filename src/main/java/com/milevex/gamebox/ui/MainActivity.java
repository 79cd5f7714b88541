/*
 * Hosts the app's four main pages in a ViewPager with a bottom tab bar, and checks for an app
 * update at startup. onCreate reads optional recommended and banner beans from the launching
 * intent and passes them to the first page as arguments. It then builds views, wires clicks, and
 * sets up the pager and update request, in that order, because each step uses fields the previous
 * one filled. Tab clicks and pager swipes both go through selectTab, which restyles the bar and
 * moves the pager, so the page index and tab highlight stay matched. When an update is accepted, a
 * download-complete receiver installs the fixed-name APK only if its signing certificates match
 * the running app.
 */
package com.milevex.gamebox.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milevex.gamebox.R;
import com.milevex.gamebox.domain.BannerBean;
import com.milevex.gamebox.domain.RecommendedGameBean;
import com.milevex.gamebox.domain.UpdateResult;
import com.milevex.gamebox.fragment.GameFragment;
import com.milevex.gamebox.fragment.MainFragment;
import com.milevex.gamebox.fragment.MessageFragment;
import com.milevex.gamebox.fragment.UserFragment;
import com.milevex.gamebox.network.NetWork;
import com.milevex.gamebox.network.OkHttpClientManager;
import com.milevex.gamebox.util.APPUtil;
import com.milevex.gamebox.util.DownloadManagerUtil;
import com.milevex.gamebox.util.LogUtils;
import com.milevex.gamebox.util.MyApplication;
import com.milevex.gamebox.util.StorageApkUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class MainActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * Key used both to read the recommended-game bean from the launching intent and to pass it on
     * in MainFragment's arguments; BANNER_DATA does the same for the banner bean.
     */
    public static final String RECOMMENDED_DATA = "recommend";
    public static final String BANNER_DATA="banner";
    /**
     * Both beans stay null when the launching intent did not carry the matching extra.
     */
    private RecommendedGameBean gameBean;
    private BannerBean bannerBean;

    private LinearLayout mTabGame;
    private LinearLayout mTabGift;
    private LinearLayout mTabMessage;
    private LinearLayout mTabUser;
    private ImageView mImgGame;
    private ImageView mImgGift;
    private ImageView mImgMessage;
    private ImageView mImgUser;
    private EditText btn_search;
    private ImageView ib_kefu;
    private ImageView ib_search;
    private ImageView ib_download;
    private TextView navigation_tv;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;

    private FragmentPagerAdapter mAdapter;
    private Fragment mCurrentFragment;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    /**
     * Public and static, so code outside this activity can reach the pager; initView reassigns it
     * on every onCreate.
     */
    public static ViewPager mViewPager;

    private MainFragment mainFragment;
    private GameFragment gameFragment;
    private MessageFragment messageFragment;
    private UserFragment userFragment;


    //安装广播接收者
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs for every completed download the receiver hears, not only the update, so
            // it rebuilds the fixed download path and lets the signature check decide; a missing
            // or unreadable file fails the check and nothing is installed.
            File file = new File("/mnt/sdcard/" + Environment.DIRECTORY_DOWNLOADS + "/" + "游戏盒子" + ".apk");
            if (hasSameSignature(context, file)) {
                APPUtil.installApk(context, file);
            }
        }
    };

    //安装包签名须与当前应用一致
    private static boolean hasSameSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects early: a file that cannot be parsed as a package, or that carries no signatures,
        // returns false before the installed app is looked up.
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so both certificate arrays must have the
            // same length and the same certificates in the same order; an extra signer on only one
            // side gives false.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉标题


        //获取Intent携带的对象
        Intent intent = getIntent();
        // Either extra may be absent; the cast then yields null and the matching bundle entry
        // below is skipped.
        gameBean = (RecommendedGameBean) intent.getSerializableExtra(RECOMMENDED_DATA);
        bannerBean = (BannerBean) intent.getSerializableExtra(BANNER_DATA);


        setContentView(R.layout.activity_main);

        /**
         * 沉浸状态栏效果
         * */
        settoolbar();

        //动态申请读取手机设备信息权限
        final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission request and the fallback below run only when READ_PHONE_STATE is not yet
        // granted.
        if(!HiPermission.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {

            List<PermissionItem> list = new ArrayList<>();
            list.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "读取设备信息", R.drawable.permission_ic_phone));
            HiPermission.create(this)
                    .permissions(list)
                    .checkSinglePermission(Manifest.permission.READ_PHONE_STATE, new PermissionCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onFinish() {
                            // The grant is checked again here because onFinish gets no granted or
                            // denied flag; the device ID is read only once access is confirmed.
                            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            MyApplication.imei = tm.getDeviceId();
                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }
                        @Override
                        public void onGuarantee(String permission, int position) {

                        }
                    });
            // Checked as soon as the request call returns, so it sees whatever onFinish has or has
            // not stored by then; a null or empty value is replaced with a fixed default.
            if (MyApplication.imei == null || MyApplication.imei.equals("")) {
                MyApplication.imei = "0000";
            }
        }

        // The fragments are created once per onCreate and reused by the adapter through
        // mFragments.
        mainFragment = new MainFragment();
        gameFragment = new GameFragment();
        messageFragment = new MessageFragment();
        userFragment = new UserFragment();

        //传值Bundle合集，推荐
        Bundle bundle=new Bundle();
        if (gameBean != null) {
            bundle.putSerializable(RECOMMENDED_DATA, gameBean);
        }
        if (bannerBean != null) {
            bundle.putSerializable(BANNER_DATA, bannerBean);
        }
        // The bundle is attached even when both beans were missing, so MainFragment always
        // receives a non-null arguments bundle.
        mainFragment.setArguments(bundle);
        // initEvents and initData dereference the views and the pager found in initView, so this
        // order must hold.
        initView();
        initEvents();
        initData();
    }

    private void initView() {
        ib_kefu = (ImageView) findViewById(R.id.ib_kefu);      //客服
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        mImgGame = (ImageView) findViewById(R.id.ib_game);
        mImgGift = (ImageView) findViewById(R.id.ib_gift);
        mImgMessage = (ImageView) findViewById(R.id.ib_message);
        mImgUser = (ImageView) findViewById(R.id.ib_user);
        mTabGame = (LinearLayout) findViewById(R.id.ll_game);
        mTabGift = (LinearLayout) findViewById(R.id.ll_gift);
        mTabMessage = (LinearLayout) findViewById(R.id.ll_message);
        mTabUser = (LinearLayout) findViewById(R.id.ll_user);
        btn_search = (EditText) findViewById(R.id.btn_search);         //搜索
        ib_download = (ImageView) findViewById(R.id.ib_download);       //下载
        ib_search = (ImageView) findViewById(R.id.ib_search);           //搜索
        navigation_tv = (TextView) findViewById(R.id.navigation_tv);         //中间标题
        tv1 = (TextView) findViewById(R.id.tv_game);
        tv2 = (TextView) findViewById(R.id.tv_gift);
        tv3 = (TextView) findViewById(R.id.tv_message);
        tv4 = (TextView) findViewById(R.id.tv_user);
    }

    /**
     * Every tab and header control shares this activity's onClick, which dispatches on the view
     * id.
     */
    private void initEvents() {
        mTabGame.setOnClickListener(this);
        mTabGift.setOnClickListener(this);
        mTabMessage.setOnClickListener(this);
        mTabUser.setOnClickListener(this);
        ib_search.setOnClickListener(this);
        ib_download.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        ib_kefu.setOnClickListener(this);
    }

    /**
     * The list order fixes the page indices that selectTab and onClick use: 0 main, 1 game, 2
     * message, 3 user.
     */
    private void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(mainFragment);
        mFragments.add(gameFragment);
        mFragments.add(messageFragment);
        mFragments.add(userFragment);
        // getItem hands back the prebuilt instances from mFragments, so the page count and order
        // follow that list.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Logs each time the pager asks for a position's fragment, which shows when pages
                // are created or reattached.
                LogUtils.e("实例化fragment" + position);
                return super.instantiateItem(container, position);
            }

        };

        mViewPager.setAdapter(mAdapter);
        // With four pages the farthest neighbour is three away, so a limit of 4 keeps every page
        // alive when swiping between them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach selectTab here, so the tab bar follows the pager; setting the
                // current item to the page already selected changes nothing visible.
                mViewPager.setCurrentItem(position);
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        /**

         * 检测版本更新
         */
        NetWork.getInstance().getUpdateUrl(APPUtil.getAgentId(MainActivity.this), MyApplication.phoneType, new OkHttpClientManager.ResultCallback<UpdateResult>() {
            @Override
            public void onResponse(final UpdateResult response) {
                // Only when getA() equals "1" do the stale-APK cleanup and the version comparison
                // run; any other value just logs getB().
                if (response.getA().equals("1")) {
                    //删除已下载过的apk安装包
                    boolean isdownload = StorageApkUtil.isApkExist("游戏盒子");
                    if (isdownload) {
                        // Removes an earlier download under the same fixed name before a new one
                        // can be started, so the receiver later does not find an older file there.
                        File file = new File("/mnt/sdcard/" + Environment.DIRECTORY_DOWNLOADS + "/" + "游戏盒子" + ".apk");
                        StorageApkUtil.deleteFile(file, MainActivity.this);
                    }
                    //判断版本号
                    if (APPUtil.getVersionCode(MainActivity.this) < Integer.valueOf(response.getC().getVersion())) {
                        //弹框提示更新版本
                        new AlertDialog.Builder(MainActivity.this).setTitle("版本更新").setMessage("点击下载安装包").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //注册广播，下载完成后才能安装
                                DownloadManagerUtil.getInstance().downloadAPK(response.getC().getDownload_url(), MainActivity.this);
                                // Registered only after the user accepts, so completions are heard
                                // from then on; installing happens in onReceive, not here.
                                registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

                    } else {
                        // Reached when the installed version code is not lower than the parsed
                        // remote version, e.g. installed 5 against "5"; installed 4 against "5"
                        // shows the dialog instead.
                        LogUtils.e("你的版本已经是最新的了");
                    }
                } else {
                    LogUtils.e(response.getB());
                }

            }

            // A failed request is ignored; the app keeps running without an update prompt.
            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * Each case highlights one icon and label, greys the other three, and shows only that page's
     * header controls: the search field, download and ib_kefu buttons on page 0, and a title text
     * on the others. An index outside 0 to 3 changes no styling but is still passed to
     * setCurrentItem.
     */
    private void selectTab(int i) {
        switch (i) {
            case 0:
                ib_kefu.setVisibility(View.VISIBLE);
                //设置底部选中状态
                mImgGame.setImageResource(R.mipmap.bottom_homepage_selected);
                mImgGift.setImageResource(R.mipmap.bottom_game_normal);
                mImgMessage.setImageResource(R.mipmap.bottom_message_normal);
                mImgUser.setImageResource(R.mipmap.bottom_user_normal);

                tv1.setTextColor(getResources().getColor(R.color.common_green_h));
                tv2.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv3.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv4.setTextColor(getResources().getColor(R.color.common_text_gray_h));

                ib_search.setVisibility(View.VISIBLE);
                ib_download.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.VISIBLE);
                navigation_tv.setVisibility(View.GONE);

                break;
            case 1:
                ib_kefu.setVisibility(View.GONE);
                mImgGame.setImageResource(R.mipmap.bottom_homepage_normal);
                mImgGift.setImageResource(R.mipmap.bottom_game_selected);
                mImgMessage.setImageResource(R.mipmap.bottom_message_normal);
                mImgUser.setImageResource(R.mipmap.bottom_user_normal);

                tv1.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv2.setTextColor(getResources().getColor(R.color.common_green_h));
                tv3.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv4.setTextColor(getResources().getColor(R.color.common_text_gray_h));

                ib_search.setVisibility(View.VISIBLE);
                ib_download.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                navigation_tv.setVisibility(View.VISIBLE);
                navigation_tv.setText("游戏中心");

                break;
            case 2:
                ib_kefu.setVisibility(View.GONE);
                mImgGame.setImageResource(R.mipmap.bottom_homepage_normal);
                mImgGift.setImageResource(R.mipmap.bottom_game_normal);
                mImgMessage.setImageResource(R.mipmap.bottom_message_selected);
                mImgUser.setImageResource(R.mipmap.bottom_user_normal);

                tv1.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv2.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv3.setTextColor(getResources().getColor(R.color.common_green_h));
                tv4.setTextColor(getResources().getColor(R.color.common_text_gray_h));

                ib_search.setVisibility(View.VISIBLE);
                ib_download.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                navigation_tv.setVisibility(View.VISIBLE);
                navigation_tv.setText("资讯中心");
                break;
            case 3:
                ib_kefu.setVisibility(View.GONE);
                mImgGame.setImageResource(R.mipmap.bottom_homepage_normal);
                mImgGift.setImageResource(R.mipmap.bottom_game_normal);
                mImgMessage.setImageResource(R.mipmap.bottom_message_normal);
                mImgUser.setImageResource(R.mipmap.bottom_user_selected);

                tv1.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv2.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv3.setTextColor(getResources().getColor(R.color.common_text_gray_h));
                tv4.setTextColor(getResources().getColor(R.color.common_green_h));

                ib_search.setVisibility(View.VISIBLE);
                ib_download.setVisibility(View.GONE);
                btn_search.setVisibility(View.GONE);
                navigation_tv.setVisibility(View.VISIBLE);
                navigation_tv.setText("我的主页");
                break;
            default:
                break;
        }
        // Moving the pager here is what makes tab clicks change the page; for swipes the pager is
        // already on this page.
        mViewPager.setCurrentItem(i);
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to the page indices set in initData, so ll_gift opens page 1, the game page;
        // both search controls open the same screen.
        switch (v.getId()) {
            case R.id.ll_game:
                selectTab(0);
                break;
            case R.id.ll_gift:
                selectTab(1);
                break;
            case R.id.ll_message:
                selectTab(2);
                break;
            case R.id.ll_user:
                selectTab(3);
                break;
            case R.id.ib_download:
                startActivity(new Intent(MainActivity.this, GameManageActivity.class));
                break;
            case R.id.ib_search:
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                break;
            case R.id.btn_search:
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                break;
            case R.id.ib_kefu:
                startActivity(new Intent(MainActivity.this, ServiceActivity.class));
                break;
        }
    }

    //双击返回键退出程序
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Because exitTime starts at 0, the first press always falls outside the window.
            // Example: a press at t=10000 ms shows the toast and stores 10000; a press at 11500
            // (1500 ms later) exits; one at 12500 (2500 ms later) only shows the toast again and
            // restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process after finish, not only this activity.
                System.exit(0);
            }
            // Back presses are consumed in both branches, so the default back handling never runs
            // for them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Below KitKat nothing is changed. On KitKat and later the status bar is made translucent
     * first, so content can draw under it, and then the tint manager paints the toolbar colour
     * into that area.
     */
    public void settoolbar(){
        //设置沉浸
        // 适配android 4.4
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 设置透明
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);//状态栏设置颜色
            tintManager.setStatusBarTintResource(R.color.toolbarcolor);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // are; with on false and the bit set, ANDing with its complement clears it.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed params take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }
}
