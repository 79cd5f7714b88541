/*
 * Shows the details screen for one game. It reads the game id from the launching intent, fetches
 * the game detail over the network, and fills in the title, the background image and one action
 * button. The button's own text works as its state: "启动游戏" launches the installed game, "安装游戏"
 * installs a downloaded apk, and "下载" asks the server for a download url and then downloads
 * through DownloadUtils. A four-page ViewPager holds the intro, new-server, gift and comment
 * fragments, and tab text views switch between them. Download progress is shared with the rest of
 * the app through static MyApplication fields, so reopening this screen for the game being
 * downloaded reattaches the progress listener.
 */
package com.milevex.gamebox.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

/**
 * 游戏详情页面
 */

public class GameDetailsActivity extends FragmentActivity implements View.OnClickListener {
    private TextView game_details_tv;
    private ImageView gamedetail_background;//背景图片1
    private ImageView gamedetail_iv_share;
    private ImageView iv_write;
    private ImageView imageView;
    /**
     * Receives pic1 from the game detail in initData, loaded from a parsed Uri.
     */
    private SimpleDraweeView simpleDraweeView;//背景图片2
    private TextView navigation_title;
    private Button btn_download;
    /**
     * Read from the "gid" intent extra in onCreate. It is passed to every fragment, the download
     * request and the comment screen, and is compared with MyApplication.downloadGameId.
     */
    private String gid;  //游戏id
    private Context context;
    private TextView tv_gamedetail_customerqqgroup;
    private TextView tv_left;
    private TextView tv_right;
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments;
    private RelativeLayout relativeLayout;
    private View navigation;

    private TextView tv1, tv2, tv3, tv4, tv5;
    private View view;
    private View v_slider1, v_slider2, v_slider3, v_slider4, v_slider5;
    private int tv1Left;

    /**
     * Obtained lazily through DownloadUtils.getInstance in downloadApk. Both success callbacks set
     * it back to null, so the next download fetches the instance again.
     */
    private DownloadUtils mDownloadUtils;
    private String mDownloadUrl;
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Holds the url's last segment including its leading slash, because the substring starts at
     * lastIndexOf("/"). For example, ".../files/abc.apk" gives "/abc.apk", which countPercent
     * appends to the Downloads path with no separator.
     */
    private String apkName;//apk名字 注意这个是URl中的Apk名字
    private Thread downloadThread = null;
    private long lastDownloadId = 0;
    private DownloadManager downloadmanager = null; //系统下载工具类
    boolean isRegister = false;
    private boolean running = true;
    List<String> apkNames = null;//存放本地下载apk名字的集合
    /**
     * Stays null until the first successful detail response, and downloadApk returns early while
     * it is null.
     */
    private GameDetail datas;
    /**
     * Holds the leading run of Chinese characters in the game name. It serves both as the lookup
     * key for the installed app and as the base name of the downloaded apk file.
     */
    private String gamename = null;//截取汉字名字
    private int downloadStatus = 0;//下载的状态
    private int DOWNLOADING = 1;//正在下载
    private int DOWNLOAD_PAUSE = 2;//暂停下载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        context = this;
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);//获取系统下载服务类
        Intent intent = getIntent();
        // Must be read before initView, which passes gid to each fragment and compares it with the
        // app-wide download id.
        gid = intent.getStringExtra("gid");
        // The detail request starts here as well, because initView calls initData as its last
        // step.
        initView();
        APPUtil.settoolbar(getWindow(), this);//添加状态栏
    }

    //调用接口 查询详情
    private void initData() {
        // The fetch has no error handling, so on a network failure the button keeps the text that
        // initView or the layout gave it.
        NetWork.getInstance().getGameDetailsUrl(gid, MyApplication.imei, MyApplication.phoneType, new OkHttpClientManager.ResultCallback<GameDetail>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(GameDetail detail) {
                // Skips a response with no content. The title and button then stay as they were,
                // and datas stays null, which blocks downloads.
                if (detail == null || detail.getC() == null) {
                    return;
                }
                datas = detail;
                navigation_title.setText(datas.getC().getGamename());
                // The loop keeps characters only while they fall in U+4E00..U+9FA5 and stops at
                // the first character outside that range. "仙侠传奇v2" becomes "仙侠传奇", and a name that
                // starts with a Latin letter gives an empty string.
                char[] chars = datas.getC().getGamename().toCharArray();//取游戏名称
                StringBuilder strb = new StringBuilder();
                for (char c : chars) {
                    if (c >= 0x4E00 && c <= 0x9FA5)
                        strb.append(c);
                    else
                        break;
                }
                gamename = strb.toString();
                // Reads the names of the apk files currently stored on the device.
                apkNames = StorageApkUtil.getFileName();//获取本地apk名字集合
                simpleDraweeView.setImageURI(Uri.parse(datas.getC().getPic1()));//设置背景图片
                //开始判断文字按钮问题  先判断是不是已经安装  安装了直接启动。 没安装判断有没有下载 下载了直接安装

                //获取本地所有的apk游戏名字
                for (int i = 0; i < apkNames.size(); i++) {
                    LogUtils.e("本地游戏名：" + apkNames.get(i));
                    gamename.equals(apkNames.get(i));
                }
                //判断有没有安装在本地
                if (APPUtil.checkAppIsInstall(GameDetailsActivity.this, gamename)) {
                    btn_download.setText("启动游戏");
                } else {
                    //如果没有安装判断有没有在本地
                    if (APPUtil.isApkDownload(gamename, APPUtil.getAndroidDownloadPath())) {
                        // Builds the same Downloads/<gamename>.apk path that getApkPath returns. A
                        // name "仙侠传奇" gives ".../Download/仙侠传奇.apk".
                        String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + gamename + ".apk";
                        if (APPUtil.isApkUsable(context, apkPath)) {
                            btn_download.setText("安装游戏");
                        } else {
                            // An apk that exists but does not parse as usable resets the label to
                            // "下载", so the next tap downloads it again.
                            btn_download.setText("下载");
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts a chain that goes from here to getContentLength and then to countPercent. It resolves
     * the download url, records apkName from it, and asks for the remote size so the button can
     * show how much of the file is already on disk.
     */
    private void getDownloadUrl() {
        NetWork.getInstance().requestDownLoadUriNew(datas.getC().getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(e.getMessage());
            }

            @Override
            public void onResponse(NewDownloadBean bean) {
                // The server marks a failure with code "-1" and puts a message in B, which is
                // shown and ends the chain.
                if ("-1".equals(bean.getA())) {
                    Toast.makeText(context, bean.getB(), Toast.LENGTH_LONG).show();
                    return;
                }
                String url = bean.getC();
                apkName = url.substring(url.lastIndexOf("/"));
                getContentLength(url);
            }
        });
    }

    /**
     * 设置StatusBar颜色为透明
     */
    @SuppressWarnings("deprecation")
    public void settoolbar() {
        // Below KitKat nothing changes. From KitKat on, the status bar is made translucent and
        // tinted with colorPrimary through SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.colorPrimary);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the FLAG_TRANSLUCENT_STATUS bit is set or cleared, and every other window flag is
        // kept before the attributes are written back.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    //进行初始化控件
    private void initView() {
        //初始化状态栏
        settoolbar();
        // Every view that initData writes to is assigned here before initData runs at the end of
        // this method.
        tv_gamedetail_customerqqgroup = (TextView) findViewById(R.id.tv_gamedetail_customerqqgroup);
        btn_download = (Button) findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.game_details_iv);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_1);

        imageView = (ImageView) findViewById(R.id.tv_back);
        gamedetail_background = (ImageView) findViewById(R.id.game_detail_background);
        imageView.setOnClickListener(this);
        gamedetail_iv_share = (ImageView) findViewById(R.id.gamedetail_iv_share);
        gamedetail_iv_share.setOnClickListener(this);
        iv_write = (ImageView) findViewById(R.id.gamedetail_iv_comment);
        iv_write.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_game_details);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);

        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);


        // Before the first layout, getLeft returns 0. The listener therefore waits for one global
        // layout pass, records tv1's left edge, and removes itself so the value is taken only
        // once.
        ViewTreeObserver vto = tv1.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tv1Left = tv1.getLeft();
                tv1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }


        });


        // The order in this list sets the page index: tv_1..tv_4 select pages 0..3, which are the
        // intro, new servers, gifts and comments.
        mFragments = new ArrayList<>();
        mFragments.add(JianjieFragment.getInstance(gid));
        mFragments.add(GameDetailsNewServerFragment.getInstance(gid));
        mFragments.add(GameDetialGiftFragment.getInstance(gid));
        mFragments.add(GameDetialsMessageFragment.getInstance(gid));

        // getItem returns the prebuilt instances instead of creating them. The adapter then
        // attaches each of them through the support FragmentManager.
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
                LogUtils.e("实例化fragment" + position);
                return super.instantiateItem(container, position);
            }

        };
        // Starts on the first page, the intro.
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //下载赋值监听器

        if (MyApplication.downloadGameId.equals(gid)) {
            // If the app-wide download belongs to this game, this screen takes over the progress
            // callbacks so its button shows the live percent. onDestroy clears this again.
            MyApplication.mDownloadNotifyListener = getDownloadNotifyListener();
            // A paused download shows "继续下载", and any other status shows "下载中". A tap on either
            // label does not start a new download, because only "下载" leads to downloadApk.
            if (MyApplication.download_status == DownloadUtils.DOWNLOAD_PAUSE) {
                btn_download.setText("继续下载");
            } else {
                btn_download.setText("下载中");
            }
        }
        navigation = findViewById(R.id.view_navigation);
        // Alpha 255 makes the navigation bar background fully opaque.
        navigation.getBackground().setAlpha(255);

        // Must run after every view above is bound, because the response callback writes the
        // title, the image and the button text.
        initData();
    }

    /**
     * This listener is for a download that was already running when the screen opened. On success
     * it also resets the app-wide state (status -1, listener null), so screens opened later no
     * longer treat this game as downloading.
     */
    private DownloadUtils.DownloadNotifyProgressListener getDownloadNotifyListener() {
        return new DownloadUtils.DownloadNotifyProgressListener() {
            @Override
            public void progress(int percent) {
                btn_download.setText("下载:" + percent + "%");
            }

            @Override
            public void success() {
                btn_download.setText("安装游戏");
                Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                // Clearing the instance makes the next downloadApk call fetch one again.
                mDownloadUtils = null;
                MyApplication.download_status = -1;
                MyApplication.mDownloadNotifyListener = null;
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Handles every click through one switch on the view id: the action button, comment,
        // share, the tabs and back.
        switch (v.getId()) {
            case R.id.btn_download:
                // The checks compare exact label strings, so the text set in initData, initView,
                // countPercent and the download listeners decides which branch runs.
                if (btn_download.getText().equals("安装游戏")) {//直接安装游戏
                    try {
                        // From Android O on, installing an apk needs the per-app unknown-sources
                        // permission. Without it, a dialog sends the user to that settings page,
                        // and nothing is installed until the user taps the button again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean installAllowed = context.getPackageManager().canRequestPackageInstalls();
                            if (!installAllowed) {
                                //打开允许安装权限的设置界面
                                AlertDialog alertDialog = new AlertDialog.Builder(context).
                                        setMessage("由于安全考虑,您的手机不允许安装此来源的位置应用，启用【允许此来源】，即可正常安装应用").
                                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                                startActivity(intent);
                                            }
                                        }).create();
                                // Taps outside the dialog do not close it, so it closes only
                                // through its button or back.
                                alertDialog.setCanceledOnTouchOutside(false);
                                // The dialog was just created, so this check always passes and it
                                // is shown.
                                if (!alertDialog.isShowing()) {
                                    alertDialog.show();
                                }
                            } else {
                                // The install state is checked again because the game may have
                                // been installed since the label was set. In that case the game is
                                // opened instead of installed again.
                                if (APPUtil.checkAppIsInstall(this, gamename)) {
                                    //打开当前游戏
                                    APPUtil.openOtherApp(context, gamename);
                                } else {
                                    // Resolves Downloads/<gamename>.apk, the same file initData
                                    // checked.
                                    String apkPath = getApkPath(gamename);
                                    //安装apk
                                    if (APPUtil.isApkUsable(context, apkPath)) {
                                        APPUtil.installApk(context, new File(apkPath));
                                    } else {
                                        //apk的包可能损坏 重新下载
                                        downloadApk();
                                    }

                                }
                            }
                        } else {
                            // Below Android O no install permission is needed, so this branch
                            // repeats the launch, install or download choice directly.
                            if (APPUtil.checkAppIsInstall(this, gamename)) {
                                //打开当前游戏
                                APPUtil.openOtherApp(context, gamename);
                            } else {
                                String apkPath = getApkPath(gamename);
                                //安装apk
                                if (APPUtil.isApkUsable(context, apkPath)) {
                                    APPUtil.installApk(context, new File(apkPath));
                                } else {
                                    //apk的包可能损坏 重新下载
                                    downloadApk();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from opening or installing falls back to a toast asking
                        // the user to open the game by hand.
                        e.printStackTrace();
                        Toast.makeText(context, "请手动打开游戏", Toast.LENGTH_SHORT).show();
                    }
                } else if (btn_download.getText().equals("启动游戏")) {
                    try {
                        // Launching uses the apkname field from the detail response, not the
                        // gamename derived from the title.
                        APPUtil.openOtherApp(context, datas.getC().getApkname());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //检查有没有权限
                    if (!HiPermission.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Read and write storage are requested together. Once the request
                        // finishes, onFinish starts the download only if the label is still "下载".
                        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
                        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "读取存储卡", R.drawable.permission_ic_storage));
                        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写存储卡", R.drawable.permission_ic_storage));
                        HiPermission.create(context.getApplicationContext())
                                .permissions(permissionItems)
                                .checkMutiPermission(new PermissionCallback() {
                                    @Override
                                    public void onClose() {
                                        Util.toast(context, "用户关闭权限申请");
                                    }


                                    @Override
                                    public void onFinish() {
                                        // The label is checked again because it may have changed
                                        // while the permission dialog was open.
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

                    } else {
                        //有权限
                        if (btn_download.getText().toString().equals("下载")) {
                            // With permission already granted, a download starts only from the
                            // plain "下载" label. Progress labels such as "下载:40%" or "已经下载:40%" do
                            // nothing here.
                            downloadApk();
                        }
                    }

                }
                break;
            case R.id.gamedetail_iv_comment://写评论
                // Writing a comment needs a logged-in user. Otherwise the login screen opens
                // instead.
                if (MyApplication.isLogined) {
                    Intent intent = new Intent(this, WriteCommentsActivity.class);
                    intent.putExtra("gid", gid);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.gamedetail_iv_share:
                if (MyApplication.isLogined) {
                    // The window can only be restyled after show(). It is then anchored to the
                    // bottom, given the slide animation, cleared of decor padding and stretched to
                    // full width.
                    final InvateDialog invateDialog = new InvateDialog(context, R.style.style_dialog);
                    invateDialog.show();
                    Window window = invateDialog.getWindow();
                    //设置弹出动画
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.BottomDialog_Animation);
                    //设置对话框大小
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    final ShareParams params = new ShareParams();
                    params.setTitle("这是个碉堡的链接，胆小勿入！");
                    params.setText("变态手游盒子，敢进敢送");
                    params.setShareType(3);
                    // The shared link carries the current user's id from MyApplication.id as the
                    // uid parameter.
                    String url = HttpUrl.URL_RELEASE + "welcome/index?uid=" + MyApplication.id;
                    params.setUrl(url);
                    // The share preview image is decoded once from a bundled mipmap and reused by
                    // all four targets.
                    Bitmap shareLogo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wancms_no_records);
                    params.setImageData(shareLogo);
                    // All four share actions send the same params to a different JShare platform
                    // and close the dialog right away. The results arrive later and are only
                    // logged.
                    invateDialog.setClicklistener(new InvateDialog.ClickListenerInterface() {

                        @Override
                        public void doCancel() {
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doQQShare() {
                            // Shares to QQ, then closes the dialog without waiting for the result.
                            JShareInterface.share(QQ.Name, params, new PlatActionListener() {
                                @Override
                                public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int action, int errorCode, Throwable error) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int action) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doQQZoneShare() {
                            // Shares to QZone with the same title, text, url and image.
                            JShareInterface.share(QZone.Name, params, new PlatActionListener() {
                                @Override
                                public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int action, int errorCode, Throwable error) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int action) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doWechatShare() {
                            // Shares to a WeChat chat with the same params.
                            JShareInterface.share(Wechat.Name, params, new PlatActionListener() {
                                @Override
                                public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int action, int errorCode, Throwable error) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int action) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }

                        @Override
                        public void doWechatZoneShare() {
                            // Shares to WeChat Moments with the same params.
                            JShareInterface.share(WechatMoments.Name, params, new PlatActionListener() {
                                @Override
                                public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                                    LogUtils.e("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int action, int errorCode, Throwable error) {
                                    LogUtils.e("分享错误");
                                }

                                @Override
                                public void onCancel(Platform platform, int action) {
                                    LogUtils.e("分享取消");
                                }
                            });
                            invateDialog.dismiss();
                        }
                    });
                } else {
                    // A user who is not logged in is sent to the login screen instead of the share
                    // dialog.
                    Util.skip(this, LoginActivity.class);
                }
                break;
            case R.id.tv_1:

                // Each tab selects the page at its index in mFragments.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_4:
                viewPager.setCurrentItem(3);
                break;
            case R.id.tv_5:
                viewPager.setCurrentItem(4);
                break;
            case R.id.tv_back:
                // Closes only this screen. A download in progress keeps its app-wide state.
                finish();
                break;
        }
    }

    /**
     * Asks the server for a fresh download url for this game and agent id, then hands it to
     * download. It does nothing until the detail has loaded.
     */
    private void downloadApk() {
        if (datas == null) {
            return;
        }
        NetWork.getInstance().requestDownLoadUriNew(datas.getC().getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e("---------------DownLoadError-----------------");
            }

            @Override
            public void onResponse(NewDownloadBean bean) {
                // A response with no status code is dropped without any message to the user.
                if (bean.getA() == null) {
                    return;
                }
                // Code "-1" shows the server's message from B instead of downloading.
                if ("-1".equals(bean.getA())) {
                    Toast.makeText(context, bean.getB(), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    mDownloadUrl = bean.getC();//获取下载链接
                    if (mDownloadUrl != null) {
                        // Reuses an existing DownloadUtils, so repeated taps during a download go
                        // to the same instance.
                        if (mDownloadUtils == null) {
                            mDownloadUtils = DownloadUtils.getInstance(GameDetailsActivity.this);
                        }
                        download(mDownloadUtils, mDownloadUrl);
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Queries the remote file size for the url and passes it to countPercent, which compares it
     * with the local file.
     */
    private void getContentLength(String path) {
        NetWork.getInstance().getContentLength(new OkHttpClientManager.getContentLength() {
            @Override
            public void onGetContentLength(long contentLength) {
                countPercent(contentLength);
            }
        }, path);
    }

    //计算下载进度
    private void countPercent(long contentLength) {
        // The downloads path is joined with apkName directly, relying on apkName's leading slash
        // to separate the two parts.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();// 文件的路径
        File file = new File(path + apkName);
        if (file.exists() && !file.isDirectory()) {
            //判断有没有下载完成  按钮显示百分比  下载完成显示安装游戏
            int percent = (int) (file.length() * 100 / contentLength);
            // Only exactly 100 turns the button into "安装游戏". A missing file leaves the label
            // unchanged.
            if (percent == 100) {
                btn_download.setText("安装游戏");
            } else {
                btn_download.setText("已经下载:" + percent + "%");
            }
        }
    }

    /**
     * Starts the transfer with gamename as the file name and gid as the key. Each progress tick
     * rewrites the button as "下载:<percent>%".
     */
    private void download(DownloadUtils downloadUtils, String downloadUrl) {
        downloadUtils.startDownload(downloadUrl, gamename, gid, new DownloadUtils.DownloadNotifyProgressListener() {
            @Override
            public void progress(final int percent) {
                btn_download.setText("下载:" + percent + "%");
            }

            @Override
            public void success() {
                //下载成功之后 按钮显示安装游戏
                btn_download.setText("安装游戏");
                // Dropping the instance on success makes the next download call getInstance again.
                mDownloadUtils = null;
            }
        });
    }

    /**
     * Lets other screens open this one for a given game id without building the intent themselves.
     */
    public static void startSelf(Context context, String gid) {
        Intent intent = new Intent(context, GameDetailsActivity.class);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 200 from any activity started for a result closes this screen too.
        if (resultCode == 200) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared listener is cleared only when it belongs to this game, so the destroyed
        // screen's button is no longer updated and another game's listener is left untouched.
        if (MyApplication.downloadGameId.equals(gid)) {
            MyApplication.mDownloadNotifyListener = null;
        }
    }

    //拿到下载完成的APK路径
    private String getApkPath(String gamename) {
        // The path is <public Downloads>/<gamename>.apk, the file that the install branches check
        // and open.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + gamename + ".apk";
    }
}
