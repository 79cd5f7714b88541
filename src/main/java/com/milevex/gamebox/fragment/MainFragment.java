/*
 * Runs the home tab: a banner carousel, a hot-games list, a new-games list and a horizontal
 * recommended-games list, each filled from `NetWork` callbacks started in `onCreateView` and
 * `initView`. Tapping a game opens a details activity, using `GameDetailsLIActivity` on Lollipop
 * and above and `GameDetailsActivity` below that. The two download methods get a download URL,
 * hand it to the system `DownloadManager`, register a completion receiver and start a background
 * poller. The poller posts to a `Handler` every 200 ms, and the handler queries progress and
 * refreshes the row at `positionItem`. The download state lives in instance fields and in three
 * public static fields, so only one tracked download at a time is reflected in the lists.
 */
package com.milevex.gamebox.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.milevex.gamebox.R;
import com.milevex.gamebox.adapter.NewGameAdapter;
import com.milevex.gamebox.adapter.ShouYeRecommendAdapter;
import com.milevex.gamebox.domain.BannerBean;
import com.milevex.gamebox.domain.NewDownloadBean;
import com.milevex.gamebox.domain.NewGameResult;
import com.milevex.gamebox.domain.RecommendResult;
import com.milevex.gamebox.domain.RecommendedGameBean;
import com.milevex.gamebox.domain.SlideResult;
import com.milevex.gamebox.network.HttpUrl;
import com.milevex.gamebox.network.NetWork;
import com.milevex.gamebox.network.OkHttpClientManager;
import com.milevex.gamebox.ui.GameDetailsActivity;
import com.milevex.gamebox.ui.GameDetailsLIActivity;
import com.milevex.gamebox.ui.MainActivity;
import com.milevex.gamebox.ui.MallActivity;
import com.milevex.gamebox.util.APPUtil;
import com.milevex.gamebox.util.AndroidVersionUtils;
import com.milevex.gamebox.util.DiskLruCacheUtil;
import com.milevex.gamebox.util.LogUtils;
import com.milevex.gamebox.util.MyApplication;
import com.milevex.gamebox.util.RegisterDialogUtil;
import com.milevex.gamebox.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    private ConvenientBanner convenientBanner;//顶部的图片轮播
    /**
     * Banner image URLs, cleared at the start of `getSlideData` and refilled from the slide
     * response before being passed to the carousel.
     */
    private List<String> networkImages;//存储网络图片

    private List<NewGameResult.ListsBean> mHotGamedatas;//热门游戏的数据源
    private List<NewGameResult.ListsBean> mNewGameDatas;//新游的数据源

    /**
     * Backs the recommended list adapter; filled either from the `recommend` argument bean in
     * `initView` or from the network in `getData`.
     */
    private List<RecommendedGameBean.Bean> mRecommendData = new LinkedList<>();
    private List<RecommendResult> mRecommendDataNet;
    /**
     * Replaced wholesale by the raw response in `getData`; `downloadRecommendAPK` indexes it by
     * the tapped position, so its order must match `mRecommendData`.
     */
    private List<RecommendResult> mRecommendListData;//从网络获取的推荐游戏的数据源

    private MainActivity mActivity;
    private RecyclerView recyclerView;//热门游戏列表
    private NewGameAdapter mHotGameAdapter;//热门游戏RecyclerView的适配器
    private LinearLayoutManager mLayoutManager;
    private LinearLayoutManager mLayoutManager2;


    private RecyclerView main_rv_newgame;//新游的RecyclerView
    private NewGameAdapter mNewGameAdapter;//新游的适配器
    private LinearLayoutManager mNewGameLayoutManager;


    private ShouYeRecommendAdapter recommendAdapter;//推荐游戏的适配器
    private RecommendedGameBean gameBean;//推荐游戏的实体类
    private BannerBean bannerData;//轮播的实体类

    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新

    protected ImageLoader imageLoader;

    private RecyclerView game_rv_new;

    private ImageView img_match_parent;
    private TextView tv_more, tv_customer_qqgroup;

    /**
     * Public static id of the game whose download was last started; set in both download callbacks
     * just before enqueueing.
     */
    public static String gid = "";//正在下载的游戏的id
    /**
     * Public static progress value; `mHandler` overwrites it with the fraction from
     * `queryDownloadStatus`, and the completion receivers set it to 100.00.
     */
    public static Double downloadPercent=0.00;//下载进度
    /**
     * Public static flag telling which list started the current download: true from
     * `downloadAllAPK`, false from `downloadRecommendAPK`.
     */
    public static Boolean isHotGame = true;

    /**
     * List position of the downloading row; `mHandler` notifies this same position on both the hot
     * and recommended adapters.
     */
    private int positionItem;
    private ImageView allgame_to, main_newgame_to;

    private DiskLruCacheUtil mDiskLruCacheUtil = null;

    private Button btn_recommend, btn_newserver;//顶端的按钮
    private Button btn_tuijian,btn_gift,btn_mall;

    private int lastVisibleItem = 0;
    boolean isRegister = false;

    /**
     * Id returned by `DownloadManager.enqueue`; `queryDownloadStatus` filters on it, so only the
     * most recent enqueued download is polled.
     */
    private long lastDownloadId = 0;
    /**
     * Null means no download is being tracked: `mHandler` returns early on null, and the receivers
     * and `onDestroy` set it back to null.
     */
    private DownloadManager downloadmanager = null;

    boolean isComplete = false;
    private View view1 = null;
    /**
     * Non-null while a poller thread exists; the download methods start a new poller only when
     * this is null, and the receivers clear it.
     */
    private Thread downloadThread = null;

    /**
     * Loop flag for `downloadStatusPoller`; setting it to false (receivers, `onDestroy`) ends the
     * thread after its current 200 ms sleep.
     */
    private boolean running = true;
    /**
     * Cleared on each poll tick and set again only by a completion receiver.
     */
    private boolean canDownload = true;

    private String gameName;

    /**
     * Background loop that does no UI work itself: it posts message 0 to `mHandler` about five
     * times per second until `running` is false. An interrupt during sleep is only logged, and the
     * loop keeps going.
     */
    private Runnable downloadStatusPoller = new Runnable() {

        @Override
        public void run() {
            while (running) {
                canDownload = false;
                mHandler.sendEmptyMessage(0);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * A no-argument `Handler` binds to the looper of the thread that builds the fragment, so the
     * cursor query and adapter notifications triggered by the poller run there rather than on the
     * poller thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once a receiver or `onDestroy` nulls the manager, ticks that are still queued do
            // nothing instead of querying a missing manager.
            if (downloadmanager == null) {
                return;
            }
            downloadPercent = queryDownloadStatus();
            mHotGameAdapter.notifyItemChanged(positionItem);
            if (HttpUrl.isDebug){
                LogUtils.e("已经通知到热门游戏了");
            }
            recommendAdapter.notifyItemChanged(positionItem);
        }
    };
    /**
     * Completion receiver registered by `downloadAllAPK`: it marks progress as 100.00, refreshes
     * the hot-games row and resets every download field, so the next download starts a fresh
     * poller.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            LogUtils.e("download_id=" + id);
            MainFragment.downloadPercent = 100.00;
            mHotGameAdapter.notifyItemChanged(positionItem);
            canDownload = true;
            running = false;
            downloadThread = null;
            downloadmanager = null;
        }
    };

    /**
     * Same reset as `receiver`, but registered by `downloadRecommendAPK`, so it refreshes the
     * recommended row instead.
     */
    private BroadcastReceiver recommendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            LogUtils.e("download_id=" + id);
            MainFragment.downloadPercent = 100.00;
            recommendAdapter.notifyItemChanged(positionItem);
            canDownload = true;
            running = false;
            downloadThread = null;
            downloadmanager = null;
        }
    };
    /**
     * Computed once in `onCreate`; every click handler uses it to choose which details activity to
     * open.
     */
    private boolean isOverLollipop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断是不是5.0以上版本
        isOverLollipop = AndroidVersionUtils.overLollipop();
        // `context` is the hosting activity and is used by every request, toast and receiver
        // registration below.
        context = getActivity();
        LogUtils.e("onCraeate");
        networkImages = new ArrayList<String>();
        mHotGamedatas = new ArrayList<>();
        mNewGameDatas = new ArrayList<>();
        mRecommendListData = new ArrayList<>();

        imageLoader = ImageLoader.getInstance();
        // Initialises the global `ImageLoader` singleton with default settings before any view
        // work.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        mDiskLruCacheUtil = DiskLruCacheUtil.getInstance(context);


        // The fragment expects an arguments `Bundle`; a missing `recommend` or `banner` key yields
        // null, and a null `gameBean` makes `initView` fetch recommendations itself.
        Bundle arguments = getArguments();
        gameBean = (RecommendedGameBean) arguments.getSerializable("recommend");
        bannerData = (BannerBean) arguments.getSerializable("banner");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; `initView` looks up every view through `fragment_view`, so it
        // must run after this line.
        fragment_view = inflater.inflate(R.layout.fragment_main, null);
        initView();
        // The hot list is cleared because a recreated view reuses the fragment's existing lists.
        if (mHotGamedatas != null) {
            mHotGamedatas.clear();
        }
        // The loading dialog stays up until the recommendations arrive: it is dismissed in
        // `initView` when they came as an argument, otherwise in `getData`'s callbacks.
        RegisterDialogUtil.showDialog(context , "页面正在初始化中，请稍后...");
        getSlideData();
        return fragment_view;
    }

    /**
     * 初始化数据
     */
    public void initView() {
        // Binds views and click listeners, builds the three lists and starts the hot, new and (if
        // needed) recommended requests.
        tv_customer_qqgroup = fragment_view.findViewById(R.id.tv_customer_qqgroup);

        allgame_to = fragment_view.findViewById(R.id.allgame_to);
        tv_more = fragment_view.findViewById(R.id.tv_more);
        allgame_to.setOnClickListener(this);
        tv_more.setOnClickListener(this);

        main_newgame_to = fragment_view.findViewById(R.id.main_newgame_to);
        main_newgame_to.setOnClickListener(this);

        //顶部的按钮
        btn_recommend = fragment_view.findViewById(R.id.btn_recommend);
        btn_newserver = fragment_view.findViewById(R.id.btn_newserver);
        btn_tuijian = fragment_view.findViewById(R.id.btn_tuijian);
        btn_tuijian.setOnClickListener(this);

        btn_gift = fragment_view.findViewById(R.id.btn_gift);
        btn_gift.setOnClickListener(this);
        btn_mall=fragment_view.findViewById(R.id.btn_mall);
        btn_mall.setOnClickListener(this);

        btn_newserver.setOnClickListener(this);
        btn_recommend.setOnClickListener(this);

        //顶部的图片轮播
        convenientBanner = (ConvenientBanner) fragment_view.findViewById(R.id.cb_tab);

        //热门游戏
        recyclerView = (RecyclerView) fragment_view.findViewById(R.id.game_rv);
        swipeRefreshLayout = (SwipeRefreshLayout) fragment_view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // Pull-to-refresh reloads recommendations and page 1 of hot games; only `getHotGameData`
        // turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                LogUtils.e("swipeRefreshLayout刷新");
                getData();
                getHotGameData(1);
            }
        });
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // Disabling item animation keeps the frequent single-row `notifyItemChanged` calls during
        // a download from animating.
        recyclerView.setItemAnimator(null);
        // The adapter holds the same list instance that `getHotGameData` clears and refills, so
        // `notifyDataSetChanged` alone shows new data.
        mHotGameAdapter = new NewGameAdapter(context, this.mHotGamedatas, 3);
        recyclerView.setAdapter(mHotGameAdapter);

        mHotGameAdapter.setOnItemClickListener(new NewGameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NewGameResult.ListsBean data) {
                // Opens the details screen for the tapped game's id, picking the activity by API
                // level.
                if (isOverLollipop) {
                    GameDetailsLIActivity.startSelf(context, data.getId());
                }else {
                    GameDetailsActivity.startSelf(context, data.getId());
                }
            }
        });

        //初始化新游戏的控件
        mNewGameLayoutManager = new LinearLayoutManager(context);
        main_rv_newgame = (RecyclerView) fragment_view.findViewById(R.id.main_rv_newgame);
        main_rv_newgame.setLayoutManager(mNewGameLayoutManager);
        main_rv_newgame.setItemAnimator(null);
        mNewGameAdapter = new NewGameAdapter(context, this.mNewGameDatas, 3);
        mNewGameAdapter.setOnItemClickListener(new NewGameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NewGameResult.ListsBean data) {
                if (isOverLollipop) {
                    GameDetailsLIActivity.startSelf(context, data.getId());
                }else {
                    GameDetailsActivity.startSelf(context, data.getId());
                }
            }
        });
        main_rv_newgame.setAdapter(mNewGameAdapter);
        //请求网络
        getHotGameData(1);
        //请求新游的网络
        getNewgameData();

        // This first adapter is replaced in `getData` when recommendations come from the network.
        recommendAdapter = new ShouYeRecommendAdapter(mRecommendData, context);
        recommendAdapter.setOnItemClickListener(new ShouYeRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isOverLollipop) {
                    // Reads the id from `mRecommendData` at the same position the adapter shows.
                    GameDetailsLIActivity.startSelf(context, mRecommendData.get(position).getGameId());
                }else {
                    GameDetailsActivity.startSelf(context, mRecommendData.get(position).getGameId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // With a prefetched bean the list is filled at once and the loading dialog is closed here;
        // without one `getData` does both later.
        if (gameBean != null) {
            mRecommendData.addAll(gameBean.getData());
            recommendAdapter.setData(mRecommendData);
            recommendAdapter.notifyDataSetChanged();
            // Dismissal is wrapped because it can throw, for example when the dialog is not
            // attached.
            try {
                RegisterDialogUtil.dismissDialog();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            getData();
        }

        game_rv_new = (RecyclerView) fragment_view.findViewById(R.id.game_rv_new);
        // The horizontal recommended row keeps a fixed size, and it also has animations off for
        // the per-row progress refreshes.
        game_rv_new.setHasFixedSize(true);
        game_rv_new.setItemAnimator(null);

        mLayoutManager2 = new LinearLayoutManager(context);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        game_rv_new.setLayoutManager(mLayoutManager2);

        game_rv_new.setAdapter(recommendAdapter);
    }

    private void getNewgameData() {
        // Requests page 1 of new games and appends each item to `mNewGameDatas`; errors are
        // ignored, and a null response leaves the list as is.
        NetWork.getInstance().requestNewGameUrl(MyApplication.phoneType, APPUtil.getAgentId(context), MyApplication.imei, 1, new OkHttpClientManager.ResultCallback<NewGameResult>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(NewGameResult response) {
                if (response == null){
                    return;
                }
                // Items are appended one by one into the same list the adapter holds, then one
                // full refresh is issued.
                for (int i = 0; i < response.getLists().size(); i++) {
                    mNewGameDatas.add(response.getLists().get(i));
                }
                mNewGameAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * 获取顶部的轮播数据
     */
    public void getSlideData() {
        // Clears the URL list before the request so a repeated call does not stack old banners in
        // front of the new ones.
        networkImages.clear();
        NetWork.getInstance().requestSlideUrl(new OkHttpClientManager.ResultCallback<List<SlideResult>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(final List<SlideResult> response) {

                // A null response leaves the carousel unset.
                if (response == null) {
                    return;
                }
                // Banner order follows the response order, so banner position N maps to
                // `response.get(N)` in the click handler.
                for (int i = 0; i < response.size(); i++) {
                    networkImages.add(response.get(i).getSlide_pic());
                }
                //设置网络图片
                convenientBanner.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, networkImages)
                        .setPointViewVisible(true)
                        .startTurning(2000)    //自动翻页
                        .setPageIndicator(new int[]{R.mipmap.wancms_point_black, R.mipmap.wancms_point_bule})
                                //设置指示器的方向
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                        .setOnItemClickListener(new OnItemClickListener() {
                            // Opens the bound game for the tapped slide; a null `gid` or the
                            // string "0" shows a toast instead, e.g. a slide with `gid` "0" never
                            // opens a screen.
                            @Override
                            public void onItemClick(int position) {
                                if (response.get(position).getGid() == null) {
                                    Toast.makeText(context, "未绑定游戏！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (response.get(position).getGid().equals("0")) {
                                    Toast.makeText(context, "未绑定游戏！", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // `response` is captured as final, so clicks use the slide data
                                // from this particular load.
                                if (isOverLollipop) {
                                    GameDetailsLIActivity.startSelf(context, response.get(position).getGid());
                                }else {
                                    GameDetailsActivity.startSelf(context, response.get(position).getGid());
                                }
                            }
                        }).setManualPageable(true);
            }

        });
    }

    /**
     * 获取热门游戏
     */
    private void getHotGameData(final int page) {
        // Loads a page of hot games; `initView` and pull-to-refresh both pass 1.
        NetWork.getInstance().requestHotGameUrl(MyApplication.phoneType, APPUtil.getAgentId(context), MyApplication.imei, page, new OkHttpClientManager.ResultCallback<NewGameResult>() {
            @Override
            public void onError(Request request, Exception e) {
                // An error still stops the refresh spinner, so a failed pull-to-refresh doesn't
                // keep spinning.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(NewGameResult response) {
                if (response == null){
                    return;
                }
                // Replaces rather than appends: each successful response becomes the whole hot
                // list.
                mHotGamedatas.clear();
                for (int i = 0; i < response.getLists().size(); i++) {
                    mHotGamedatas.add(response.getLists().get(i));
                }
                mHotGameAdapter.notifyDataSetChanged();
                //更新完毕修改网络状态
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /********************************网络请求****************************************/

    /**
     * 获取网络数据
     */
    private void getData() {
        // Loads page 1 of recommendations and rebuilds the recommended list and its adapter.
        NetWork.getInstance().requestRecommendUrl(MyApplication.phoneType, APPUtil.getAgentId(context), MyApplication.imei, 1, new OkHttpClientManager.ResultCallback<List<RecommendResult>>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the loading dialog is still closed, leaving the recommended list as
                // it was.
                RegisterDialogUtil.dismissDialog();
            }

            @Override
            public void onResponse(final List<RecommendResult> response) {
                // The dialog is closed before the null check, so it goes away even when the
                // response is empty.
                if (RegisterDialogUtil.isShowing()){
                    try {
                        RegisterDialogUtil.dismissDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (response == null) {
                    return;
                }
                // The raw response is kept so `downloadRecommendAPK` can read the name and id by
                // position.
                mRecommendListData = response;
                // Cleared and refilled in place; each result is mapped to a bean holding id, name
                // and picture.
                mRecommendData.clear();
                for (RecommendResult game : response) {
                    mRecommendData.add(new RecommendedGameBean.Bean(game.getId(), game.getGamename(), game.getPic()));
                }
                // A new adapter is assigned to the field, so later `mHandler` and receiver
                // notifications go to this adapter.
                recommendAdapter = new ShouYeRecommendAdapter(mRecommendData, context);
                recommendAdapter.setOnItemClickListener(new ShouYeRecommendAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (isOverLollipop) {
                            // Uses the ids from the captured `response`, which line up with
                            // `mRecommendData` because both are built in the same order.
                            GameDetailsLIActivity.startSelf(context, response.get(position).getId());
                        }else {
                            GameDetailsActivity.startSelf(context, response.get(position).getId());
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                });
                // Installs the new adapter on the horizontal row, replacing the one set in
                // `initView`.
                game_rv_new.setAdapter(recommendAdapter);
                recommendAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab buttons move the outer pager first and then the inner `GameFragment` pager; the
        // inner index depends on the button.
        switch (v.getId()) {

            case R.id.allgame_to:
                // `allgame_to` and `btn_recommend` both lead to outer page 1, inner page 1.
                MainActivity.mViewPager.setCurrentItem(1);
                GameFragment.viewPager.setCurrentItem(1);
                break;
            // `tv_more`, `main_newgame_to` and `btn_tuijian` all lead to outer page 1, inner page
            // 2.
            case R.id.tv_more:
            case R.id.main_newgame_to:
                MainActivity.mViewPager.setCurrentItem(1);
                GameFragment.viewPager.setCurrentItem(2);
                break;
            case R.id.btn_recommend:
                MainActivity.mViewPager.setCurrentItem(1);
                GameFragment.viewPager.setCurrentItem(1);
                break;
            case R.id.btn_newserver:
                MainActivity.mViewPager.setCurrentItem(1);
                GameFragment.viewPager.setCurrentItem(3);
                break;
            case R.id.btn_tuijian:
                MainActivity.mViewPager.setCurrentItem(1);
                GameFragment.viewPager.setCurrentItem(2);
                break;
            case R.id.btn_gift:
                // Gift changes only the outer pager, to page 2.
                MainActivity.mViewPager.setCurrentItem(2);
                break;
            case R.id.btn_mall:
                // Mall is a separate activity, not a pager page.
                Util.skip(context,MallActivity.class);
                break;
        }
    }

    /**
     * 网络图片轮播
     */
    public class NetworkImageHolderView implements Holder<String> {
        /**
         * A single `ImageView` per holder, created in `createView` and reused by every `UpdateUI`
         * call on that holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Center-crop fills the banner frame whatever the image's aspect ratio.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Glide is bound to the hosting activity, so the load follows that activity's
            // lifecycle.
            Glide.with(getActivity()).load(data).into(imageView);
        }
    }

    /**
     * 下载热门游戏
     */
    private void downloadAllAPK(final View rootView, final int position) {
        // Setting the manager here is what lets `mHandler` start polling once the poller thread
        // exists.
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The existence check uses the text shown in the row's `tv_content` view; when it reports
        // an existing package, no request is made.
        boolean apkIsExist = APPUtil.isApkExist(((TextView) rootView.findViewById(R.id.tv_content)).getText()
                .toString());
        if (apkIsExist) {
            Toast.makeText(context, "安装包已经存在,请到下载管理里启动游戏", Toast.LENGTH_SHORT).show();
        } else {
            // The row position indexes `mHotGamedatas`, so it must match the hot adapter's current
            // data.
            gameName = mHotGamedatas.get(position).getGamename();
            NetWork.getInstance().requestDownLoadUriNew(mHotGamedatas.get(position).getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(NewDownloadBean response) {
                    if (response == null) {
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null or empty URL field `b` ends the flow with a toast before any shared
                    // state changes.
                    if (response.getB() == null || response.getB().equals("")) {
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Shared state is set before the storage checks, so a storage failure below
                    // still leaves `gid`, `positionItem` and `isHotGame` pointing at this game.
                    MainFragment.isHotGame = true;
                    positionItem = position;
                    MainFragment.gid = mHotGamedatas.get(position).getId();
                    Uri downloadUri = Uri.parse(response.getB());

                    //判断SD卡如果没有文件夹则创建
                    try {
                        // Creates the public Downloads folder if needed; a `RuntimeException` here
                        // ends the flow with a permission toast.
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
                    } catch (RuntimeException e) {
                        Util.toast(context, "请到设置中授予本应用读取存储卡权限");
                        e.printStackTrace();
                        return;
                    }

                    // Allows both mobile and Wi-Fi but not roaming.
                    DownloadManager.Request request = new DownloadManager
                            .Request(downloadUri);
                    //设置允许使用的网络类型，这里是移动网络和wifi都可以
                    request.setAllowedNetworkTypes(DownloadManager
                            .Request.NETWORK_MOBILE |
                            DownloadManager.Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(false);
                    //设置下载的路径
                    try {
                        // The file name comes from field `c` through `apkFileName`; a
                        // `RuntimeException` from the storage setup stops before enqueueing.
                        request.setDestinationInExternalPublicDir(Environment
                                .DIRECTORY_DOWNLOADS, apkFileName(response.getC()));
                    } catch (RuntimeException e) {
                        Util.toast(context, "请到设置中授予本应用读取存储卡权限");
                        e.printStackTrace();
                        return;
                    }

                    //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
                    //通过该id可以取消任务等操作
                    lastDownloadId = downloadmanager.enqueue(request);
                    // The receiver is registered after enqueueing, once per call, and `isRegister`
                    // tells `onDestroy` to unregister.
                    context.registerReceiver(receiver, new IntentFilter(DownloadManager
                            .ACTION_DOWNLOAD_COMPLETE));
                    isRegister = true;
                    // Only one poller runs at a time; if one is already running, it keeps polling,
                    // and now reads the newer `lastDownloadId`.
                    if (downloadThread == null) {
                        running = true;
                        downloadThread = new Thread(downloadStatusPoller);
                        downloadThread.start();
                        view1 = rootView;
                        LogUtils.e("监听线程");
                    }
                }
            });
        }
    }

    /**
     * 下载推荐游戏
     *
     * @param rootView 列表项的View
     * @param position 游戏数据position
     */
    private void downloadRecommendAPK(final View rootView, final int position) {
        // Same flow as `downloadAllAPK`, but the data comes from `mRecommendListData` and the name
        // check uses `tv_game_name`.
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean apkIsExist = APPUtil.isApkExist(((TextView) rootView.findViewById(R.id.tv_game_name)).getText()
                .toString());
        if (apkIsExist) {
            Toast.makeText(context, "安装包已经存在,请到下载管理里启动游戏", Toast.LENGTH_SHORT).show();
        } else {
            // The position indexes the network response kept in `getData`; it must be filled
            // before a recommended row can be downloaded.
            gameName = mRecommendListData.get(position).getGamename();
            NetWork.getInstance().requestDownLoadUriNew(mRecommendListData.get(position).getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d("TAG", "onError() called with: request = [" + request + "], e = [" + e + "]");
                }

                @Override
                public void onResponse(NewDownloadBean response) {
                    if (response == null) {
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A missing URL shows the toast and leaves the shared state untouched.
                    if (response.getB() == null || response.getB().equals("")) {
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //判断SD卡如果没有文件夹则创建
                    try {
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        Util.toast(context, "请到设置中授予本应用读取存储卡权限");
                        return;
                    }
                    // Here the shared state is set after the Downloads folder check, so a storage
                    // failure leaves the previous download's state in place.
                    MainFragment.isHotGame = false;
                    positionItem = position;
                    MainFragment.gid = mRecommendListData.get(position).getId();
                    Uri downloadUri = Uri.parse(response.getB());

                    DownloadManager.Request request = new DownloadManager
                            .Request(downloadUri);
                    //设置允许使用的网络类型，这里是移动网络和wifi都可以
                    request.setAllowedNetworkTypes(DownloadManager
                            .Request.NETWORK_MOBILE |
                            DownloadManager.Request.NETWORK_WIFI);
                    request.setAllowedOverRoaming(false);
                    //设置下载的路径
                    try {
                        request.setDestinationInExternalPublicDir(Environment
                                .DIRECTORY_DOWNLOADS, apkFileName(response.getC()));
                    } catch (RuntimeException e) {
                        // Unlike the hot-game path, a destination failure here returns without a
                        // toast.
                        e.printStackTrace();
                        return;
                    }

                    //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的id，
                    //通过该id可以取消任务等操作
                    lastDownloadId = downloadmanager.enqueue(request);
                    // Registers `recommendReceiver`, which refreshes the recommended adapter
                    // rather than the hot one.
                    context.registerReceiver(recommendReceiver, new IntentFilter(DownloadManager
                            .ACTION_DOWNLOAD_COMPLETE));
                    isRegister = true;
                    if (downloadThread == null) {
                        running = true;
                        downloadThread = new Thread(downloadStatusPoller);
                        downloadThread.start();
                        view1 = rootView;
                        LogUtils.e("监听线程");
                    }
                }
            });
        }
    }


    private static String apkFileName(String name) {
        // `File.getName()` keeps only the last path segment, e.g. "dir/game" gives "game.apk", and
        // a null name gives "null.apk".
        return new File(name + ".apk").getName();
    }

    private double queryDownloadStatus() {
        Cursor c;
        double percent = 0.00;
        // Filters on the last enqueued id only; when the cursor has no row, the method returns
        // 0.00.
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(lastDownloadId);
        c = downloadmanager.query(query);
        // Only the first row is read, since the id filter matches a single download.
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
            int sizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            // Sizes are read as int columns, and progress is a fraction, not a percentage: 512 of
            // 2048 bytes gives 0.25.
            int size = c.getInt(sizeIdx);
            int downloaded = c.getInt(downloadedIdx);
            int reason = c.getInt(reasonIdx);
            //下载进度
            percent = (double) downloaded / size;
            // Logs the title and byte counts on every 200 ms tick.
            LogUtils.e(title + "\n" + "Downloaded " + downloaded + " / " + size);
            // PAUSED and PENDING have no `break`, so they fall through and also log the labels
            // below them, up to the RUNNING case.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    LogUtils.e("STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("tag", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    Log.v("tag", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    Log.v("tag", "下载完成");
                    // Only marks completion here; resetting the download state is left to the
                    // completion receivers.
                    isComplete = true;
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.v("tag", "STATUS_FAILED");
                    // A failed download is removed from the manager, and the percent computed
                    // above is still returned.
                    downloadmanager.remove(lastDownloadId);
            }
        }
        // The cursor is closed whether or not a row was read.
        if (c != null) {
            c.close();
        }
        return percent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解绑广播

        running = false;

        // Stops the poller loop, then unregisters both receivers and drops the manager when any
        // download was started.
        if (isRegister) {
            context.unregisterReceiver(receiver);
            context.unregisterReceiver(recommendReceiver);
            recommendReceiver = null;
            receiver = null;
            downloadmanager = null;
        }

    }


}
