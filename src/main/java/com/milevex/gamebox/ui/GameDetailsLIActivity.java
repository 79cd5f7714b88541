/*
 * Shows one game's detail screen and drives its download button. onCreate reads the "gid" extra,
 * and initView binds the views, builds four tab fragments in a ViewPager with text tabs and slider
 * bars, and then calls initData, which fetches the game detail and sets the title, the icon, the
 * blurred background and the button label. The button's text is the state: onClick branches on it
 * to open, install, send the user to log in, ask for storage permission, or start a download
 * through downloadApk, download and DownloadUtils, whose callbacks rewrite the text.
 * MyApplication.downloadGameId, download_status and mDownloadNotifyListener let a download started
 * earlier keep updating this button, and onDestroy detaches that listener. The share icon opens a
 * bottom dialog that sends an invite link through the JShare SDK.
 */
package com.milevex.gamebox.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.facebook.drawee.view.SimpleDraweeView;
import com.milevex.gamebox.R;
import com.milevex.gamebox.domain.GameDetail;
import com.milevex.gamebox.domain.NewDownloadBean;
import com.milevex.gamebox.fragment.GameDetailsNewServerFragment;
import com.milevex.gamebox.fragment.GameDetialGiftFragment;
import com.milevex.gamebox.fragment.GameDetialsMessageFragment;
import com.milevex.gamebox.fragment.JianjieFragment;
import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.network.NetWork;
import com.milevex.gamebox.network.OkHttpClientManager;
import com.milevex.gamebox.service.DownloadService;
import com.milevex.gamebox.util.APPUtil;
import com.milevex.gamebox.util.DownloadUtils;
import com.milevex.gamebox.util.LogUtils;
import com.milevex.gamebox.util.MyApplication;
import com.milevex.gamebox.util.StorageApkUtil;
import com.milevex.gamebox.util.Util;
import com.milevex.gamebox.view.InvateDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * Registered as the click listener for the button, the tabs and the icons; onClick dispatches on
 * the view id.
 */
public class GameDetailsLIActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView gamedetail_iv_share,iv_write;


    /**
     * Null until initData's response arrives, so downloadApk returns early until then. The "启动游戏"
     * branch of onClick reads it, but that label is only set inside the same response.
     */
    private GameDetail datas;

    private SimpleDraweeView simpleDraweeView;

    private Button btn_download;
    private TextView navigation_title;
    private ViewPager viewPager;
    private List<Fragment> mFragments;
    private ImageView gamedetail_background;
    private FragmentPagerAdapter mAdapter;
    private TextView tv1, tv2, tv3, tv4,tv5;
    /**
     * Recorded once by the global layout listener in initView; before the first layout pass
     * getLeft would still be 0.
     */
    private int tv1Left;
    private TextView tv_left, tv_right;
    private ImageView imageView;
    private View view;
    private View v_slider1,v_slider2,v_slider3,v_slider4,v_slider5;
    private View navigation;
    private RelativeLayout relativeLayout;
    private TextView tv_gamedetail_customerqqgroup;
    /**
     * Game id from the "gid" extra. It is passed to every fragment and to each network request,
     * and compared with MyApplication.downloadGameId to find out whether the app-wide download
     * belongs to this game.
     */
    private String gid;

    private Context context;

    /**
     * 下载apk
     */
    private String mDownloadUrl;
    /**
     * Obtained lazily in downloadApk and set back to null when a download succeeds, so the next
     * download fetches the instance again.
     */
    private DownloadUtils mDownloadUtils;
    /**
     * 下载服务
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * 子线程下载Thread
     */
    private Thread downloadThread = null;
    /**
     * DownloadManager
     */
    private long lastDownloadId = 0;
    private DownloadManager downloadmanager = null;

    //注册广播接收者
    boolean isRegister = false;

    private boolean running = true;

    /**
     * Refilled from StorageApkUtil on each detail response and logged name by name.
     */
    List<String> apkNames = null;

    /**
     * The run of CJK characters at the start of the server's game name, e.g. "天龙3D" gives "天龙". It
     * serves as the base name of the local apk file and as the name passed to the install checks
     * and to openOtherApp.
     */
    private String gamename = null;
    /**
     * apk名称
     */
    private String apkName;



    //下载状态
    private int downloadStatus = 0;

    private int DOWNLOADING = 1;
    private int DOWNLOAD_PAUSE = 2;//暂停下载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_details);
        context = this;

        /**
         * 下载apk管理
         */
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Must be read before initView runs, because initView hands gid to the fragments and,
        // through initData, to the detail request.
        gid = getIntent().getStringExtra("gid");

        initView();

        APPUtil.settoolbar(getWindow(),GameDetailsLIActivity.this);
    }

    /**
     * Requests the detail for gid with the device's imei and phone type. Errors are ignored, so on
     * failure the button keeps the label initView gave it. The label is set in order: installed,
     * then downloaded and usable, then downloaded but not usable. If none applies, the text is
     * left unchanged.
     */
    private void initData() {

        NetWork.getInstance().getGameDetailsUrl(gid, MyApplication.imei, MyApplication.phoneType, new OkHttpClientManager.ResultCallback<GameDetail>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(GameDetail gameDetail) {
                // A response without its C payload is dropped, so datas keeps its previous value
                // (null on the first load).
                if (gameDetail == null || gameDetail.getC() == null) {
                    return;
                }
                datas = gameDetail;


                if (datas.getC() != null) {
                    navigation_title.setText(datas.getC().getGamename());
                }

                //截取游戏名开头的中文字符
                if (datas.getC() != null) {

                    // The loop stops at the first character outside the range, so CJK characters
                    // after a Latin letter or digit are not kept.
                    char[] c = datas.getC().getGamename().toCharArray();
                    StringBuilder sb = new StringBuilder();

                    for (char a : c) {
                        // 19968..40869 is U+4E00..U+9FA5, the common CJK Unified Ideographs range.
                        if (a >= 19968 && a <= 40869) {
                            sb.append(a);
                        } else {
                            break;
                        }
                    }
                    gamename = sb.toString();

                }

                //读取所有apk名称
                apkNames = StorageApkUtil.getFileName();

                // Fresco shows pic1 as the icon, and the same URL is loaded again below as the
                // blurred header background.
                simpleDraweeView.setImageURI(Uri.parse(datas.getC().getPic1()));

                // Glide applies a radius-25 blur, then a center crop. Any exception is swallowed,
                // so an image failure leaves the background unchanged and does not stop the label
                // logic that follows.
                try{
                    Glide.with(context)
                            .load(Uri.parse(datas.getC().getPic1()))
                            .bitmapTransform(new BlurTransformation(context, 25), new CenterCrop(context))
                            .into(gamedetail_background);
                }catch (Exception e){

                }


                for (int i = 0; i < apkNames.size(); i++) {

                    LogUtils.e("本地游戏名：" + apkNames.get(i));

                    //判断是否下载了该apk
                    if (gamename.equals(apkNames.get(i))) {
                    }
                }

                //判断应用是否被安装
                if (APPUtil.checkAppIsInstall(GameDetailsLIActivity.this,gamename)){
                    // The installed check runs first, so an installed game shows the launch label
                    // even if its apk is still in Downloads.
                    btn_download.setText("启动游戏");
                }else {
                    //判断包是否下载
                    if (APPUtil.isApkDownload(gamename, APPUtil.getAndroidDownloadPath())) {

                        // Builds the same Downloads/<gamename>.apk path that getApkPath returns.
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + gamename + ".apk";

                        //判断该文件是否有效
                        if (APPUtil.isApkUsable(context, path)) {
                            // A usable file offers installation; an unusable one, such as a
                            // partial download, goes back to the plain download label.
                            btn_download.setText("安装游戏");
                        } else {
                            btn_download.setText("下载");
                        }

                    }
                }
            }
        });
    }

    /**
     * Asks for the download URL, then shows how much of that file is already on disk. apkName
     * keeps the leading slash, e.g. ".../files/abc.apk" gives "/abc.apk", because countPercent
     * appends it directly to the Downloads path.
     */
    private void getDownloadUrl(){
        NetWork.getInstance().requestDownLoadUriNew(datas.getC().getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(e.getMessage());
            }

            @Override
            public void onResponse(NewDownloadBean downloadBean) {

                // A response without status A is ignored silently.
                if (downloadBean.getA() == null) {
                    return;
                }

                // "-1" in A is treated as a refusal, and B holds the message shown to the user.
                if ("-1".equals(downloadBean.getA())) {
                    Toast.makeText(context, downloadBean.getB(), Toast.LENGTH_LONG).show();
                } else {
                    String downloadUrl = downloadBean.getC();
                    apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                    getContentLength(downloadUrl);
                }
            }
        });
    }

    /**
     * Only on API 19 and above: it makes the status bar translucent and paints
     * SystemBarTintManager's tint view with colorPrimary. On older versions nothing changes.
     */
    public void settoolbar(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //透明状态栏
            setTranslucentStatus(true);
            SystemBarTintManager systemBarTintManager=new SystemBarTintManager(this);
            systemBarTintManager.setStatusBarTintEnabled(true);
            //自定义状态栏的颜色
            systemBarTintManager.setStatusBarTintResource(R.color.colorPrimary);
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared (OR to set, AND with its complement to
        // clear), so the other window flags are kept. setAttributes must be called for the change
        // to take effect.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Binds views and listeners, builds the pager and restores the state of a running download.
     * initData is called last because its callback writes into the views bound here.
     */
    private void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.game_detail_toolbar));
        settoolbar();
        tv_gamedetail_customerqqgroup = (TextView) findViewById(R.id.tv_gamedetail_customerqqgroup);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.game_details_iv);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_1);
        imageView = (ImageView) findViewById(R.id.tv_back);
        iv_write = (ImageView) findViewById(R.id.gamedetail_iv_comment);
        iv_write.setOnClickListener(this);
        gamedetail_background = (ImageView) findViewById(R.id.game_detail_background);
        imageView.setOnClickListener(this);
        gamedetail_iv_share = (ImageView) findViewById(R.id.gamedetail_iv_share);
        gamedetail_iv_share.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_game_details);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);
        tv5 = (TextView) findViewById(R.id.tv_5);
        v_slider1 = findViewById(R.id.v_slider_1);
        v_slider2  = findViewById(R.id.v_slider_2);
        v_slider3  = findViewById(R.id.v_slider_3);
        v_slider4  = findViewById(R.id.v_slider_4);
        v_slider5  = findViewById(R.id.v_slider_5);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        // getLeft is read inside a global layout callback because positions are only known after
        // layout. The listener removes itself, so the value is taken from the first pass only.
        tv1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv1Left = tv1.getLeft();

                tv1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The order must match the tabs: tv1..tv4 and resetImgs cases 0..3 select pages 0..3. Each
        // fragment gets the same gid.
        mFragments = new ArrayList<>();
        mFragments.add(JianjieFragment.getInstance(gid));
        mFragments.add(GameDetailsNewServerFragment.getInstance(gid));
        mFragments.add(GameDetialGiftFragment.getInstance(gid));
        mFragments.add(GameDetialsMessageFragment.getInstance(gid));

        // FragmentPagerAdapter keeps fragment instances alive. getItem hands out the instances
        // built above instead of creating new ones.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Logs, then delegates; the superclass reuses a fragment already held by the
                // FragmentManager for that position.
                LogUtils.e("实例化fragment" + position);
                return super.instantiateItem(container, position);
            }
        };
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes; setCurrentItem to the page
                // that is already selected does not change the page.
                viewPager.setCurrentItem(position);
                resetImgs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // If the app-wide download is for this game, the progress listener is attached again so
        // the running download keeps updating this button. The label then shows "继续下载" when paused
        // and "下载中" otherwise. MyApplication.downloadGameId must be non-null here because equals
        // is called on it.
        if (MyApplication.downloadGameId.equals(gid)){
            MyApplication.mDownloadNotifyListener=getDownloadNotifyListener();
            if (MyApplication.download_status == DownloadUtils.DOWNLOAD_PAUSE){
                btn_download.setText("继续下载");
            }else {
                btn_download.setText("下载中");
            }
        }



        navigation = findViewById(R.id.view_navigation);
        // Alpha 255 makes the navigation bar background fully opaque.
        navigation.getBackground().setAlpha(255);
        // Highlights the tab for the initial page, which is 0.
        resetImgs(viewPager.getCurrentItem());
        initData();
    }

    /**
     * Listener for a download that is already running when the screen opens. On success it also
     * resets the app-wide download_status to -1 and clears the global listener, so later detail
     * screens do not attach to a finished download.
     */
    private DownloadUtils.DownloadNotifyProgressListener getDownloadNotifyListener(){
       return new DownloadUtils.DownloadNotifyProgressListener() {
            @Override
            public void progress(int percent) {
                btn_download.setText("下载:" + percent + "%");
            }

            @Override
            public void success() {
                btn_download.setText("安装游戏");
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                mDownloadUtils=null;
                MyApplication.download_status=-1;
                MyApplication.mDownloadNotifyListener=null;
            }
        };
    }


    /**
     * Description:重置标签颜色和指示条
     */
    private void resetImgs(int position) {

        int[] location = new int[2];


        switch (position) {
            case 0:
                tv1.getLocationOnScreen(location);
                tv1.setTextColor(Color.parseColor("#169390"));
                tv2.setTextColor(Color.parseColor("#000000"));
                tv3.setTextColor(Color.parseColor("#000000"));
                tv4.setTextColor(Color.parseColor("#000000"));

                v_slider1.setVisibility(View.VISIBLE);
                v_slider2.setVisibility(View.INVISIBLE);
                v_slider3.setVisibility(View.INVISIBLE);
                v_slider4.setVisibility(View.INVISIBLE);

                break;
            case 1:
                tv2.getLocationOnScreen(location);
                tv2.setTextColor(Color.parseColor("#169390"));
                tv1.setTextColor(Color.parseColor("#000000"));
                tv3.setTextColor(Color.parseColor("#000000"));
                tv4.setTextColor(Color.parseColor("#000000"));

                v_slider1.setVisibility(View.INVISIBLE);
                v_slider2.setVisibility(View.VISIBLE);
                v_slider3.setVisibility(View.INVISIBLE);
                v_slider4.setVisibility(View.INVISIBLE);

                break;

            case 2:
                tv3.getLocationOnScreen(location);
                tv3.setTextColor(Color.parseColor("#169390"));
                tv2.setTextColor(Color.parseColor("#000000"));
                tv1.setTextColor(Color.parseColor("#000000"));
                tv4.setTextColor(Color.parseColor("#000000"));

                v_slider1.setVisibility(View.INVISIBLE);
                v_slider2.setVisibility(View.INVISIBLE);
                v_slider3.setVisibility(View.VISIBLE);
                v_slider4.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tv4.getLocationOnScreen(location);
                tv4.setTextColor(Color.parseColor("#169390"));
                tv2.setTextColor(Color.parseColor("#000000"));
                tv3.setTextColor(Color.parseColor("#000000"));
                tv1.setTextColor(Color.parseColor("#000000"));

                v_slider1.setVisibility(View.INVISIBLE);
                v_slider2.setVisibility(View.INVISIBLE);
                v_slider3.setVisibility(View.INVISIBLE);
                v_slider4.setVisibility(View.VISIBLE);
                break;
            // Reached from the tv_5 click.
            case 4:
                tv5.getLocationOnScreen(location);
                tv5.setTextColor(Color.parseColor("#169390"));
                tv2.setTextColor(Color.parseColor("#000000"));
                tv3.setTextColor(Color.parseColor("#000000"));
                tv4.setTextColor(Color.parseColor("#000000"));
                tv1.setTextColor(Color.parseColor("#000000"));

                v_slider1.setVisibility(View.INVISIBLE);
                v_slider2.setVisibility(View.INVISIBLE);
                v_slider3.setVisibility(View.INVISIBLE);
                v_slider4.setVisibility(View.INVISIBLE);
                v_slider5.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //安装并打开应用
            case R.id.btn_download:
                // The branch is chosen by the button's current text. The install label first
                // checks whether the game is installed and opens it. Otherwise it installs
                // Downloads/<gamename>.apk if that file is a usable apk, and downloads again if
                // not. Any exception asks the user to open the game by hand.
                if (btn_download.getText().equals("安装游戏")) {
                    try{
                        //判断是否安装及打开apk
                        if (APPUtil.checkAppIsInstall(GameDetailsLIActivity.this, gamename)) {
                            APPUtil.openOtherApp(context, gamename);
                        } else {
                            String path = this.getApkPath(gamename);

                            //判断该apk文件是否可用
                            if (APPUtil.isApkUsable(context, path)) {
                                APPUtil.installApk(context, new File(path));
                            } else {
                                downloadApk();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(this,"请手动打开游戏",Toast.LENGTH_SHORT).show();
                    }

                }  else if (btn_download.getText().equals("启动游戏")){
                    try {
                        // Opens the app by the server's apkname rather than by the gamename
                        // derived from the title.
                        APPUtil.openOtherApp(GameDetailsLIActivity.this, datas.getC().getApkname());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else if (!MyApplication.isLogined&&btn_download.getText().equals("下载")) {
                    Toast.makeText(context, "请先登陆!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                        // If write storage is not granted, HiPermission asks for both read and
                        // write. onFinish starts the download only if the label is still "下载".
                        // With the permission already granted, the same label check starts it
                        // directly, so progress labels do nothing when clicked.
                        if (!HiPermission.checkPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            List<PermissionItem> permissionItems = new ArrayList<>();
                            permissionItems.add(new PermissionItem( Manifest.permission.READ_EXTERNAL_STORAGE, "读取存储卡", R.drawable.permission_ic_storage));
                            permissionItems.add(new PermissionItem( Manifest.permission.WRITE_EXTERNAL_STORAGE, "写存储卡", R.drawable.permission_ic_storage));
                            HiPermission.create(context.getApplicationContext())
                                    .permissions(permissionItems)
                                    .checkMutiPermission(new PermissionCallback() {
                                        @Override
                                        public void onClose() {
                                        Util.toast(context, "用户关闭权限申请");
                                        }

                                        @Override
                                        public void onFinish() {
                                              if (btn_download.getText().toString().equals("下载")) {
                                            downloadApk();
                                             }
                                        }

                                        @Override
                                        public void onDeny(String permission, int position) {

                                        }

                                        @Override
                                        public void onGuarantee(String permission, int position) {

                                        }
                                    });
                            // Returns so the download is not started before the permission request
                            // finishes.
                            return;
                        }
                    if (btn_download.getText().toString().equals("下载")) {
                        downloadApk();
                    }
                }
                break;
            case R.id.gamedetail_iv_comment:
                // Writing a comment needs a login; the game id is passed so the comment screen
                // knows which game it is for.
                if (MyApplication.isLogined) {
                    Intent inte = new Intent(this, WriteCommentsActivity.class);
                    inte.putExtra("gid", gid);
                    startActivity(inte);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.gamedetail_iv_share:
                if (MyApplication.isLogined) {
                    // The dialog is shown first and then resized: it sits at the bottom, full
                    // width and as tall as its content, with the decor padding removed.
                    final InvateDialog invateDialog = new InvateDialog(context, R.style.style_dialog);
                    invateDialog.show();
                    Window window = invateDialog.getWindow();
                    //设置显示的位置
                    window.setGravity(Gravity.BOTTOM);
                    //设置dialog的弹出动画
                    window.setWindowAnimations(R.style.BottomDialog_Animation);
                    View decorView = window.getDecorView();
                    decorView.setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(attributes);
                    //分享
                    final ShareParams shareParams = new ShareParams();
                    shareParams.setTitle("这是个碉堡的链接，胆小勿入！");
                    shareParams.setText("变态手游盒子，敢进敢送");
                    shareParams.setShareType(3);
                    // The link carries MyApplication.id as uid, which ties the invite to the
                    // logged-in user.
                    shareParams.setUrl(HttpUrl.URL_RELEASE+"welcome/index?uid="+MyApplication.id);
                    shareParams.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.wancms_no_records));
                    invateDialog.setClicklistener(new InvateDialog.ClickListenerInterface() {
                        @Override
                        public void doCancel() {
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doQQShare() {
                            // Each platform button sends the same params and closes the dialog at
                            // once, without waiting for the result; results are only logged.
                            JShareInterface.share(QQ.Name, shareParams, new PlatActionListener() {

                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doQQZoneShare() {
                            JShareInterface.share(QZone.Name, shareParams, new PlatActionListener() {

                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doWechatShare() {
                            JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {

                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doWechatZoneShare() {
                            JShareInterface.share(WechatMoments.Name, shareParams, new PlatActionListener() {

                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }
                    });

                } else {
                    Util.skip(this, LoginActivity.class);
                }
                break;
            case R.id.tv_1:
                // Updates the tab at once. If the page changes, onPageSelected calls resetImgs
                // again with the same position, which has no further effect.
                resetImgs(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_2:
                resetImgs(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_3:
                resetImgs(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_4:
                resetImgs(3);
                viewPager.setCurrentItem(3);
                break;
            case R.id.tv_5:
                resetImgs(4);
                viewPager.setCurrentItem(4);
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Needs datas. It requests the download URL, shows the server's message on "-1", and otherwise
     * starts the download with a DownloadUtils obtained lazily. A null URL does nothing, and
     * exceptions from starting the download are swallowed. A null status A is not "-1", so it is
     * handled like a success.
     */
    private void downloadApk(){
        if (datas == null) {
            return;
        }
        NetWork.getInstance().requestDownLoadUriNew(datas.getC().getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e("---------------DownLoadError-----------------");
            }

            @Override
            public void onResponse(final NewDownloadBean downloadBean) {
                if ("-1".equals(downloadBean.getA())) {

                    Toast.makeText(context, downloadBean.getB(), Toast.LENGTH_LONG).show();
                } else {
                    try {

                        mDownloadUrl = downloadBean.getC();
                        if (mDownloadUrl != null) {
                            if (mDownloadUtils == null) {
                                mDownloadUtils = DownloadUtils.getInstance(GameDetailsLIActivity.this);
                            }
                            download(mDownloadUtils, mDownloadUrl);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Fetches the remote file size and passes it to countPercent.
     */
    private void getContentLength(String downloadUrl){
        NetWork.getInstance().getContentLength(new OkHttpClientManager.getContentLength() {
            @Override
            public void onGetContentLength(long contentLength) {
                countPercent(contentLength);
            }
        },downloadUrl);
    }

    /**
     * Compares the local file /Download + apkName with the remote length. For example, 30 MB on
     * disk of 120 MB gives 30*100/120 = 25, shown as "已经下载:25%". The multiplication is done in
     * long before dividing, so partial values are not truncated to 0. If the file exists,
     * contentLength must be non-zero, since long division by zero throws ArithmeticException. With
     * no file, the label is left unchanged.
     */
    private void countPercent(long contentLength){
        String storageRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        String filePath  = storageRootPath + apkName;
        File file = new File(filePath);

        if (file.exists()&&!file.isDirectory()){
            int percent = (int) (file.length() * 100 / contentLength);
            // Exactly 100 percent, after rounding down, counts as a complete download and switches
            // the label to install.
            if (percent==100){
                btn_download.setText("安装游戏");
            }else {
                btn_download.setText("已经下载:" + percent + "%");
            }

        }
    }

    /**
     * Hands the URL, gamename and gid to DownloadUtils. Progress rewrites the label as "下载:n%",
     * and success switches it to install and drops mDownloadUtils. This listener leaves the
     * MyApplication fields alone.
     */
    private void download(DownloadUtils downloadUtils, String downloadUrl) {
        downloadUtils.startDownload(downloadUrl,gamename,gid, new DownloadUtils.DownloadNotifyProgressListener() {
            @Override
            public void progress(int percent) {
                btn_download.setText("下载:" + percent + "%");
            }

            @Override
            public void success() {
                btn_download.setText("安装游戏");
                mDownloadUtils=null;
            }
        });
    }

    /**
     * Starts this screen for a game; the "gid" extra is the one onCreate reads.
     */
    public static void startSelf(Context context, String gid) {
        Intent intent = new Intent(context, GameDetailsLIActivity.class);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 200 from an activity started here closes this screen as well.
        if (resultCode == 200) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the global listener only when it was set for this game, so a destroyed screen's
        // button is no longer updated. A listener for another game is left in place.
        if (MyApplication.downloadGameId.equals(gid)) {
            MyApplication.mDownloadNotifyListener = null;
        }
    }

    /**
     * 获取apk路径
     */
    private String getApkPath(String fileName) {
        //获取系统目录
        String storageRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

        // Example: "天龙" gives <Downloads>/天龙.apk, the same path initData checks.
        return storageRootPath + File.separator + fileName + ".apk";
    }


}
