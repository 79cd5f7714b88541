/*
 * Shows the hot-game list in a RecyclerView with pull-to-refresh and page-by-page loading when
 * scrolled to the bottom, all fed by getData. getData either replaces the shared datas list (page
 * 1) or appends to it, then tells NewGameAdapter to redraw. downloadAPK queues an APK with the
 * system DownloadManager, registers a completion receiver and starts progressPoller. The poller
 * posts to mHandler every 500 ms, mHandler reads progress into the static downloadPercent and
 * refreshes the downloading row, and the receiver stops the loop and clears the download manager.
 * onDestroy ends the polling and unregisters the receiver if it was registered.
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
import android.widget.TextView;
import android.widget.Toast;

import com.milevex.gamebox.R;
import com.milevex.gamebox.adapter.NewGameAdapter;
import com.milevex.gamebox.domain.NewDownloadBean;
import com.milevex.gamebox.domain.NewGameResult;
import com.milevex.gamebox.network.NetWork;
import com.milevex.gamebox.network.OkHttpClientManager;
import com.milevex.gamebox.ui.GameDetailsActivity;
import com.milevex.gamebox.ui.GameDetailsLIActivity;
import com.milevex.gamebox.util.APPUtil;
import com.milevex.gamebox.util.AndroidVersionUtils;
import com.milevex.gamebox.util.LogUtils;
import com.milevex.gamebox.util.MyApplication;
import com.milevex.gamebox.util.RegisterDialogUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class HotGameFragment extends BaseFragment{
    private RecyclerView recyclerView;
    private NewGameAdapter adapter;
    private List<NewGameResult.ListsBean> datas;
    private Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * Updated on every scroll; the bottom check compares it with the adapter's last index.
     */
    private int lastVisibleItem = 0;//当前RecyclerView最后一个子项的Position
    /**
     * Set when the server reports its last page, and cleared by pull-to-refresh; while true,
     * reaching the bottom loads nothing more.
     */
    private boolean isDataOver = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DownloadManager downloadmanager = null;
    private String type="re";
    /**
     * ID returned by DownloadManager.enqueue, used by queryDownloadStatus to find this download's
     * row.
     */
    private long lastDownloadId = 0;
    boolean isComplete=false;
    /**
     * Static, so the ID of the game last queued for download is visible to other classes.
     */
    public static String gid="";
    boolean isRegister=false;
    /**
     * Next page to ask for; scrolling to the bottom raises it, a pull-to-refresh sets it to 1, and
     * a failed request for a page above 1 sets it back one.
     */
    private int pagecode=1;
    /**
     * Static progress value written by mHandler as a fraction between 0 and 1, and set to 100.00
     * by the receiver once the download completes.
     */
    public static Double downloadPercent=0.00;
    /**
     * Adapter position of the row being downloaded, so only that row is redrawn on each progress
     * tick.
     */
    public int positionItem;
    /**
     * The first page is requested here, before onCreateView, so the list can fill as soon as the
     * adapter exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
        datas = new ArrayList<>();
        getData(pagecode);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragment_view = inflater.inflate(R.layout.fragment_new_server, null);
        recyclerView = (RecyclerView) fragment_view.findViewById(R.id.rv_newserver);

        // 设置固定大小
        recyclerView.setHasFixedSize(true);
        //取消动画
        recyclerView.setItemAnimator(null);
        // 创建一个linear布局管理器
        mLayoutManager = new LinearLayoutManager(context);
        // 设置垂直滚动
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(mLayoutManager);
        // 创建adapter
        adapter = new NewGameAdapter(context, datas, 0);
        // Opens the game's detail screen, picking one of two activities depending on whether the
        // device is above Lollipop.
        adapter.setOnItemClickListener(new NewGameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, NewGameResult.ListsBean bean) {
                if (AndroidVersionUtils.overLollipop()){
                    GameDetailsLIActivity.startSelf(context,bean.getId());
                }else {
                    GameDetailsActivity.startSelf(context, bean.getId());
                }
            }
        });
        // RecyclerView设置adapter
        recyclerView.setAdapter(adapter);

        // 添加滑动事件监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滑动状态改变时
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 判断是否滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // The page number is raised before the isDataOver check, so it grows on every
                    // bottom hit, even when no request follows.
                    pagecode=pagecode+1;
                    swipeRefreshLayout.setRefreshing(false);
                    LogUtils.e("onScrollStateChanged刷新");
                    if (isDataOver) {
                        return;
                    } else {
                        RegisterDialogUtil.showDialog(getActivity(), "努力加载中...");
                        getData(pagecode);
                    }
                }
            }

            //滑动过程中
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracking the last visible position during scrolling lets the idle-state check
                // know whether the bottom row is on screen.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) fragment_view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,//刷新时的动画色彩
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//执行刷新数据操作
                LogUtils.e("swipeRefreshLayout刷新");
                // A refresh restarts from page 1, and getData clears the old rows when the page-1
                // reply arrives.
                isDataOver = false;//重置是否加载完数据的标识
                pagecode =1;
                getData(pagecode);//获取数据

            }
        });
        return fragment_view;
    }

    /**
     * The parameter shadows the field, so the callbacks use the page this request was made for;
     * for example, if a request for page 3 fails, the field goes back to 2 and the next bottom
     * scroll asks for page 3 again.
     */
    private void getData(final int pagecode) {

        NetWork.getInstance().requestHotGameUrl(MyApplication.phoneType, APPUtil.getAgentId(context), MyApplication.imei, pagecode, new OkHttpClientManager.ResultCallback<NewGameResult>() {
            @Override
            public void onError(Request request, Exception e) {
                RegisterDialogUtil.dismissDialog();
                swipeRefreshLayout.setRefreshing(false);
                if (pagecode > 1) {
                    HotGameFragment.this.pagecode = pagecode - 1;
                }
            }
            @Override
            public void onResponse(NewGameResult response) {
                if (RegisterDialogUtil.isShowing()) {
                    try {
                        RegisterDialogUtil.dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null reply leaves the list untouched.
                if (response == null) {
                    return;
                }
                // Equality of current and total page marks the end; for example, now_page 5 of
                // total_page 5 stops further loads.
                if (response.getTotal_page() == response.getNow_page()) {
                    isDataOver = true;
                }
                // Only a page-1 reply replaces the list, so refresh results do not pile up on top
                // of the old rows.
                if (pagecode==1) {
                    datas.clear();
                }
                // The log line reads datas.get(i) with the loop index, which is the i-th row of
                // the whole list rather than the row just added once earlier pages are present.
                for (int i = 0; i < response.getLists().size(); i++) {
                    datas.add(response.getLists().get(i));
                    LogUtils.e(datas.get(i).getId()+"lastid="+ datas.get(i).getLastid());
                }

                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }
    /**
     * position is an index into datas. The row's tv_content text is checked first to see whether the
     * APK is already present.
     */
    private void downloadAPK(final View view, final int position) {
        // The system download service is fetched each time, because the completion receiver sets
        // downloadmanager back to null.
        downloadmanager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        String gamename = tv.getText().toString();
        // The decision uses the game name shown in the row's tv_content, not the game ID.
        if (APPUtil.isApkExist(gamename)){
            Toast.makeText(context, "安装包已经存在,请到下载管理里启动游戏", Toast.LENGTH_SHORT).show();
        }else {
            NetWork.getInstance().requestDownLoadUriNew(datas.get(position).getId(), APPUtil.getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
                @Override
                public void onError(Request request, Exception e) {

                }
                @Override
                public void onResponse(NewDownloadBean response) {
                    if (response==null){
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // Field B holds the download URL and field C the file name, which becomes
                        // the .apk name in the public Downloads folder.
                        if (response.getB()!=null&&!response.getB().equals("")){
                            gid=datas.get(position).getId();
                            positionItem=position;
                            Uri uri=Uri.parse(response.getB());
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
                            DownloadManager.Request request =new DownloadManager.Request(uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            //保存到公共下载目录
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, response.getC() + ".apk");
                            // Keeping the returned ID lets queryDownloadStatus ask about this
                            // download alone.
                            lastDownloadId = downloadmanager.enqueue(request);
                            // The receiver is registered on every successful enqueue, and
                            // isRegister tells onDestroy that it must unregister it.
                            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                            isRegister=true;
                            // A poller thread is started only when none is running; the receiver
                            // sets downloadThread back to null so the next download starts a new
                            // one.
                            if (downloadThread == null) {
                                running = true;
                                downloadThread = new Thread(progressPoller);
                                downloadThread.start();
                                HotGameFragment.this.view=view;
                                LogUtils.e("监听线程");

                            }
                        }else {
                            Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }
    /**
     * Returns bytes downloaded divided by total bytes for lastDownloadId, or 0.00 when there is no
     * matching row; for example, 3,000,000 of 12,000,000 gives 0.25.
     */
    private double queryDownloadStatus() {
        double fraction=0.00;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);
        Cursor c = downloadmanager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            int titleColumn=c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int totalColumn=c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int currentColumn=c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                String title=c.getString(titleColumn);
                int total=c.getInt(totalColumn);
                int current=c.getInt(currentColumn);
            fraction=(double) current / total;
            LogUtils.e(title+"\n"+"Downloaded" + " " + current+" / " + total);
            // Paused and pending fall through to the running case's break, so all three only log;
            // success sets isComplete, and failure removes the download from the manager.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    LogUtils.e("STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("tag", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.v("tag", "STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.v("tag", "下载完成");
                    isComplete=true;
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.v("tag", "STATUS_FAILED");
                    downloadmanager.remove(lastDownloadId);
                    break;
            }
        }
        // The cursor is closed on every path, including when it has no rows.
        if (c != null) {
            c.close();
        }
        return fraction;
    }
    private Thread downloadThread = null;
    private boolean running = true;
    private boolean canDownload = true;
    private View view=null;
    //开启线程监听状态
    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            while (running) {
                canDownload = false;
                // canDownload is set false on each tick and set true again by the receiver.
                mHandler.sendEmptyMessage(0);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Returns at once once the receiver has nulled downloadmanager, so ticks that arrive after
     * completion change nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (downloadmanager == null) {
                return;
            }
            downloadPercent=queryDownloadStatus();
            adapter.notifyItemChanged(positionItem);
        }
    };
    // 下载完成后更新进度并停止监听
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            LogUtils.e("download_id="+downloadApkId);
            // Uses 100.00 for completion, while mHandler writes fractions from 0 to 1.
            downloadPercent=100.00;
            adapter.notifyItemChanged(positionItem);
            canDownload = true;
            // Clearing running ends the poller's while loop after its current sleep, and clearing
            // downloadThread lets downloadAPK start a new poller for the next download.
            running = false;
            downloadThread = null;
            downloadmanager = null;
        }
    };
    /**
     * Stopping the poller and unregistering the receiver here keeps both from running on after the
     * fragment is gone; the receiver is only unregistered if downloadAPK registered it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (isRegister){
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
