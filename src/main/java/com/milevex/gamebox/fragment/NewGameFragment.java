/*
 * Lists new games in a paged RecyclerView with pull-to-refresh, and loads the next page when
 * scrolling stops on the last row. It can also download a game's APK through the system
 * DownloadManager while tracking its progress. onCreate starts loading page 1 before the view
 * exists. getData appends each response's list to the shared datas (clearing it for page 1) and
 * notifies the adapter. A download enqueues a request, registers a completion receiver and starts
 * a thread that posts to mHandler every 500 ms. The handler then queries the download and stores
 * the progress in the static downloadPercent for the row at positionItem. The receiver ends that
 * polling, and onDestroy stops polling and unregisters the receiver.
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

public class NewGameFragment extends BaseFragment{
    private NewGameAdapter adapter;
    private List<NewGameResult.ListsBean> datas;
    private Context context;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * Updated on every scroll and compared with the item count when scrolling stops, to detect
     * that the last row is visible.
     */
    private int lastVisibleItem = 0;
    /**
     * Set when a response reports its current page as the last one, and it blocks load-more until
     * a refresh clears it.
     */
    private boolean isDataOver=false;
    /**
     * Chooses which game details activity an item click opens.
     */
    private boolean isLollipop;
    private DownloadManager downloadmanager =null;
    private String type="re";
    /**
     * The id returned by enqueue; queryDownloadStatus filters on it, so only the most recent
     * download is tracked.
     */
    private long lastDownloadId = 0L;
    public static String gid = "";
    public int positionItem;
  boolean isComplete=false;
    /**
     * Holds a fraction from 0 to 1 while polling (from queryDownloadStatus), but the receiver sets
     * it to 100.0 on completion.
     */
    public static Double downloadPercent =0.0;
  boolean isRegister = false;
    /**
     * Next page to request, starting at 1; load-more, refresh and getData's error path all change
     * it.
     */
    private int pagecode = 1;
    private View view=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //5.0
        isLollipop = AndroidVersionUtils.overLollipop();
        context=getActivity();
        datas = new ArrayList<>();
        // datas already exists here, so the adapter built later in onCreateView wraps the same
        // list that this early request fills.
        getData(pagecode);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragment_view=inflater.inflate(R.layout.fragment_new_server,null);

        recyclerView = (RecyclerView) fragment_view.findViewById(R.id.rv_newserver);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds the same datas list, which is why notifyDataSetChanged alone shows
        // appended rows.
        adapter = new NewGameAdapter(context,datas,0);
        adapter.setOnItemClickListener(new NewGameAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, NewGameResult.ListsBean bean) {
                if (isLollipop){
                    GameDetailsLIActivity.startSelf(context,bean.getId());
                }else{
                    GameDetailsActivity.startSelf(context,bean.getId());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // For example, with 20 rows and a last visible index of 19, the check 19 + 1 == 20
        // triggers loading the next page once scrolling goes idle.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // pagecode advances even when isDataOver is set, and steps back when this
                    // request fails. A refresh resets it to 1 and clears isDataOver.
                    pagecode +=1;
                    // Any refresh spinner is stopped before a load-more, so only the dialog shows
                    // progress.
                    swipeRefreshLayout.setRefreshing(false);
                    LogUtils.e("onScrollStateChanged刷新");
                    if (isDataOver){
                        return;
                    }else{
                        RegisterDialogUtil.showDialog(getActivity(),"努力加载中...");
                        getData(pagecode);
                    }
                }
            }
        });


        // The scroll listener above refers to this field only at scroll time, so assigning it
        // after the listener works.
        swipeRefreshLayout = (SwipeRefreshLayout) fragment_view.findViewById(R.id.refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.e("swipeRefreshLayout刷新");
                // A refresh restarts paging: it clears the end flag and sets page 1, whose
                // response replaces datas.
                isDataOver = false;
                pagecode = 1;
                getData(pagecode);
            }
        });
        return fragment_view;
    }

    /**
     * The parameter shadows the field, so each callback sees the page it asked for. onError writes
     * the reduced value back to the field through NewGameFragment.this.
     */
    private void getData(final int pagecode){

        NetWork.getInstance().requestNewGameUrl( MyApplication.phoneType,APPUtil.getAgentId(context),MyApplication.imei,pagecode,new OkHttpClientManager
                .ResultCallback<NewGameResult>(){

            @Override
            public void onError(Request request, Exception e) {
                RegisterDialogUtil.dismissDialog();
                swipeRefreshLayout.setRefreshing(false);
                if (pagecode > 1) {
                    NewGameFragment.this.pagecode = pagecode - 1;
                }
            }

            @Override
            public void onResponse(NewGameResult response) {
                // Only load-more shows this dialog, so it is closed only when it is showing;
                // errors while closing are caught and printed.
                if (RegisterDialogUtil.isShowing()){
                    try {
                        RegisterDialogUtil.dismissDialog();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The list is cleared before the null check, so on page 1 the old rows are dropped
                // even when the response is null.
                if (pagecode==1){
                    datas.clear();
                }

                if (response==null){
                    return;
                }
                // For example, the third page of a three-page result sets isDataOver, and further
                // scroll-to-end events then only advance pagecode.
                if (response.getTotal_page()==response.getNow_page()){
                    isDataOver=true;
                }
                // Rows are appended in response order after any rows already in datas.
                for (int i = 0; i < response.getLists().size(); i++) {
                    datas.add(response.getLists().get(i));
                    LogUtils.e(datas.get(i).getId()+"lastid="+datas.get(i).getLastid());
                }
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }



    /**
     * The game name is read from the row view's tv_content text. If APPUtil finds an APK for that
     * name, the user gets a toast; otherwise the download URL for the game at position is
     * requested.
     */
    private void downloadAPK(final View view, final int position){
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String gamename = ((TextView) view.findViewById(R.id.tv_content)).getText().toString();
        if (APPUtil.isApkExist(gamename)) {
            Toast.makeText(context, "安装包已经存在,请到下载管理里启动游戏", Toast.LENGTH_SHORT).show();
        } else {
            NetWork.getInstance().requestDownLoadUriNew(datas.get(position).getId(), APPUtil
                    .getAgentId(context), new OkHttpClientManager.ResultCallback<NewDownloadBean>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(NewDownloadBean response) {
                    if (response == null) {
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getB holds the download URL, and a null or empty value stops the download
                    // with a toast.
                    if (response.getB() == null || response.getB().equals("")) {
                        Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The tracked row and the static gid change only once a usable URL has
                    // arrived.
                    positionItem = position;
                    gid = datas.get(position).getId();
                    Uri uri = Uri.parse(response.getB());
                    //将文件保存到sd卡中
                    Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_DOWNLOADS).mkdir();


                    DownloadManager.Request request = new DownloadManager.Request (uri);

                    //允许wifi和移动网络下载
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    //不允许漫游
                    request.setAllowedOverRoaming(false);

                    // The file is saved as the response's getC value plus ".apk" in the public
                    // Downloads folder.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, response
                            .getC() + ".apk");
                    lastDownloadId = downloadmanager.enqueue(request);
                    // The receiver is registered after every successful enqueue, and isRegister
                    // records that onDestroy must unregister it.
                    context.registerReceiver(receiver, new IntentFilter(DownloadManager
                            .ACTION_DOWNLOAD_COMPLETE));
                    isRegister = true;
                    // Only one polling thread runs at a time; while one is running, a new download
                    // starts no thread and does not replace the stored view.
                    if (downloadThread ==null){
                        running = true;
                        downloadThread = new Thread(downloadPoller);
                        downloadThread.start();
                        NewGameFragment.this.view = view;
                        LogUtils.e("监听线程");
                    }
                }
            });
        }
    }

    /**
     * This is null whenever no polling thread is running, and the receiver resets it so the next
     * download can start one.
     */
    private Thread downloadThread=null;
    /**
     * Loop flag for the poller. The receiver and onDestroy set it to false, and the loop exits
     * after its current sleep.
     */
    private boolean running= true;
    private boolean canDownload=true;
    private Runnable downloadPoller=new Runnable() {
        @Override
        public void run() {
            // Each pass posts message 0 to mHandler and then sleeps 500 ms, so progress refreshes
            // about twice a second.
            while (running){
                canDownload=false;
                    mHandler.sendEmptyMessage(0);
                try {
                    //sleep线程
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * It returns early once the receiver has cleared downloadmanager, so messages left in the
     * queue after completion do nothing.
     */
    private Handler mHandler = new Handler(){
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
    /**
     * It looks up the download with lastDownloadId and returns bytes downloaded divided by total
     * bytes, or 0 when no row is found. On the way it logs the status and acts on it.
     */
    private double queryDownloadStatus(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);
        Cursor c = downloadmanager.query(query);
        double percentage = 0;
        if(c!= null&&c.moveToFirst()){
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleidx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int sizeidx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            String title = c.getString(titleidx);
            int size = c.getInt(sizeidx);
            int downloaded =c.getInt(downloadedIdx);
            c.getInt(reason);

            // For example, 3,000,000 of 12,000,000 bytes gives 0.25.
            percentage = (double)downloaded/size ;
          LogUtils.e(title+"\n"+"Downloaded "+downloaded+" / "+size);
            // A failed download is removed from the DownloadManager. PAUSED and PENDING fall
            // through to RUNNING's break and only log, and SUCCESSFUL sets isComplete.
            switch (status){
                    case DownloadManager.STATUS_FAILED:
                        Log.v("tag","STATUS_FAILED");
                        downloadmanager.remove(lastDownloadId);
                        break;
                case DownloadManager.STATUS_PAUSED:
                    LogUtils.e("STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("tag","STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    Log.v("tag","STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.v("tag","下载完成");
                    isComplete=true;
                    break;

            }

        }
        // The cursor is closed whether or not it had a row.
        if (c != null) {
            c.close();
        }
        return percentage;
    }

    /**
     * The id is only logged, so any ACTION_DOWNLOAD_COMPLETE broadcast this receiver gets marks
     * the tracked row complete and stops polling.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id =intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
            LogUtils.e("download_id="+id);
            downloadPercent=100.0;
            adapter.notifyItemChanged(positionItem );
            canDownload=true;
            // Clearing these three fields stops the loop, allows a new thread on the next
            // download, and makes mHandler skip any queued messages.
            running = false;
            downloadThread = null;
            downloadmanager = null;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (isRegister){
            // The receiver is unregistered only when a download registered it, and the field is
            // then set to null.
            context.unregisterReceiver(receiver);
            receiver=null;
        }
    }
}
