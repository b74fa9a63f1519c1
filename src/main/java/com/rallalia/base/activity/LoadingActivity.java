/*
 * Prepares the app's resource files before the main screen opens. After a two-second delay,
 * copyFileFromAssets starts a background thread. That thread copies the bundled assets into the
 * app files directory when the stored flag or the app version code calls for it, then calls
 * checkUpdate. checkUpdate reads the local version list into shared Constants state and fetches
 * the server list, which is parsed against that state to fill Constants.fileList. The user
 * confirms the download, DownloadThread reports back through a Handler, and when it finishes the
 * server list overwrites the local one before MainActivity starts. Constants.localMap,
 * localResVersion, fileList, totalCount and fileLength carry state between these steps, so the
 * local list must be read before the server list is parsed.
 */
package com.rallalia.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.rallalia.base.R;
import com.rallalia.base.common.Constants;
import com.rallalia.base.download.DownloadThread;
import com.rallalia.base.http.RequestManager;
import com.rallalia.base.tools.ClosableTools;
import com.rallalia.base.tools.CommonTools;
import com.rallalia.base.tools.FileTools;
import com.rallalia.base.tools.NetTool;
import com.rallalia.base.tools.PreferencesTools;
import com.rallalia.base.tools.PrintLog;
import com.rallalia.base.tools.SizeConverter;
import com.rallalia.base.tools.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/***
 * 资源版本管理
 *
 *   版本信息文件：第一行为资源版本号，其余每行为 文件名,版本号,大小
 *   例如：2
 *        data.json,2,1234
 *
 *   以文件的版本号为判断标准，判断应该从服务器获取的文件
 *   例如： data.json 文件 本地版本号为1 服务器版本号为2，
 *        服务器版本号大于本地版本号，那么从服务器下载 data.json 文件
 */
public class LoadingActivity extends Activity {

    private static final String TAG = LoadingActivity.class.getSimpleName();
    /**
     * Created in onCreate and driven by the download Handler's messages; it is not cancelable, so
     * the user cannot dismiss it while files download.
     */
    private ProgressDialog mDownloadDialog;
    /**
     * Absolute path of the app files directory: the root for copied assets, downloaded files and
     * the local version lists, and the base that isInsideDir checks names against.
     */
    private String mDirPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideNavigationBar(this);
        setContentView(R.layout.module_activity_loading);
        Utils.init(this);
        // Set before the delayed task is posted, because copyFileFromAssets, downloadResFile and
        // isInsideDir all read it.
        mDirPath = getFilesDir().getAbsolutePath();
        /*
         * 第一步：拷贝文件
         * 第二步：检测更新
         * 第三步：读取版本文件，比较版本信息
         * 第四步：下载需要更新的文件
         * */
        Utils.showLoadingDialog("加载中");
        // 下载资源文件进度条
        mDownloadDialog = new ProgressDialog(this);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setMessage("正在下载");
        mDownloadDialog.setCancelable(false);
        // The copy step starts 2000 ms later, so the loading dialog shows first; every later step
        // chains from copyFileFromAssets.
        CommonTools.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                copyFileFromAssets();
            }
        },2000);
    }

    /**
     * Runs only after the copy step, since the local versionList.txt it reads can be written by
     * the asset copy.
     */
    private void checkUpdate() {
        String retPath = getFilesDir().getAbsolutePath();
        // 读取本地文件所有文件的版本信息
        readLocalResVersionList(retPath+"/local/versionList.txt");
        // The current time in milliseconds is added as the v parameter, so each request uses a
        // different URL.
        String url = Constants.downloadUrl + "local/versionList.txt?v="+System.currentTimeMillis();
        // 下载服务器版本信息文件
        downloadSerVersionFile(url,retPath);
    }

    private void downloadSerVersionFile(String url, final String retPath) {
        // The success callback's response string is used as a file path: readServiceVersionFile
        // and updateLocalFile open it, and toMainPage later deletes the file saved under the FIRST
        // key.
        RequestManager.downloadAsync(url, retPath, new RequestManager.IHttpReqCallback<String>() {
            @Override
            public void onHttpFailure(String errorMsg) {
                // Both failure paths only log and show a dialog; the flow stops here, with no
                // retry and no navigation.
                PrintLog.e(Constants.LOG_TAG,"无法获取versionList.txt文件 errorMsg:"+errorMsg);
                Utils.showDialog("请求服务器异常,请稍后重试");
            }

            @Override
            public void onHttpSuccess(final String response) {
                PrintLog.e(Constants.LOG_TAG,"response:"+response);
                // An empty response skips parsing and the prompt, sets Constants.firstReady and
                // goes straight to the main page.
                if(TextUtils.isEmpty(response)){
                    Constants.firstReady = true;
                    toMainPage();
                }else{
                    // Stored so that toMainPage can delete this downloaded list file once loading
                    // ends.
                    PreferencesTools.putString(CommonTools.getContext(),"FIRST",response);
                    // 解析服务器版本信息文件
                    readServiceVersionFile(response);
                    // 开始完整资源更新代码
                    completeVersion(response);
                }
            }

            @Override
            public void onHttpError(Exception errorMsg) {
                PrintLog.e(Constants.LOG_TAG,"无法获取versionList.txt文件 errorMsg:"+errorMsg);
                Utils.showDialog("连接服务器异常,请稍后重试");
            }
        });
    }

    /**
     * Relies on readServiceVersionFile having filled fileList and fileLength; an empty list means
     * nothing newer was selected, so it opens the main page without asking.
     */
    private void completeVersion(final String response) {
        // fileLength is the sum of the size column of every selected entry, e.g. files of 1234 and
        // 766 give 2000, which SizeConverter.BTrim turns into display text.
        String size = SizeConverter.BTrim.convert(Constants.fileLength);
        if(Constants.fileList.size()>0){
            TextView msg=new TextView(LoadingActivity.this);
            msg.setText("检查到新版本更新,本次更新资源文件大小约为"+size+",点击确认即可进行下载更新,点击取消退出游戏。\n建议使用Wi-Fi下载新版本");
            msg.setPadding(10,10,10,10);
            msg.setGravity(Gravity.CENTER);
            msg.setTextSize(18);
            TextView title=new TextView(LoadingActivity.this);
            title.setText("提示");
            title.setPadding(10,10,10,10);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(23);
            AlertDialog.Builder builder=new AlertDialog.Builder(LoadingActivity.this);
            builder.setCustomTitle(title);
            builder.setView(msg);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel finishes the activity and kills the process after 500 ms, so the app
                    // ends instead of running with the old resources.
                    CommonTools.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    },500);
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same response path is passed on so it can be copied over the local list
                    // once the download completes.
                    downloadResFile(response);
                }
            });
            builder.create();
            builder.show();
        } else{
            // 进入游戏界面
            toMainPage();
        }
    }

    // 下载文件
    private void downloadResFile(final String response) {
        // Downloads every name in Constants.fileList from downloadUrl into mDirPath, and reports
        // start, progress, completion and error through this Handler as what codes 201 to 204.
        DownloadThread.download(Constants.fileList, Constants.downloadUrl,
                mDirPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 开始下载
                    case 201:
                        mDownloadDialog.show();
                        break;
                    // 下载进度
                    case 202:
                        int progress = (int) msg.obj;
                        Log.e(TAG,"progress:"+progress+":"+Constants.totalCount);
                        // The maximum is set again on every progress message from totalCount, the
                        // number of files counted while the server list was parsed.
                        mDownloadDialog.setMax(Constants.totalCount);
                        mDownloadDialog.setProgress(progress);
                        break;
                    // 下载完成
                    case 203:
                        // The local list is replaced only after a complete download, so a run that
                        // stops early keeps the old versions, and the next launch selects those
                        // files again.
                        updateLocalFile(response);
                        mDownloadDialog.dismiss();
                        toMainPage();
                        break;
                    // 下载出错
                    case 204:
                        // The error is logged, the progress dialog closes, and confirm downloads
                        // the list again while cancel exits.
                        String err = (String) msg.obj;
                        PrintLog.e(Constants.LOG_TAG,err);
                        mDownloadDialog.dismiss();
                        Utils.showDialog("提示", "资源文件下载失败,点击确认重新下载,点击取消退出游戏。", new Utils.OnDialogClickListener() {
                            @Override
                            public void onConfirm(DialogInterface dialogInterface) {
                                downloadResFile(response);
                            }

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * The first line is the server resource version: if the local version is equal or higher,
     * parsing stops and fileList stays empty. Otherwise, each later name,version,size line is
     * selected when its name is missing from localMap or has a lower local version. E.g. local
     * data.json=1 and server line data.json,2,1234 add data.json, raise totalCount by one, add
     * 1234 to fileLength and record 2 in localMap.
     */
    private void readServiceVersionFile(String filePath) {
        File file = new File(filePath);
        BufferedReader oldReaderBuffer = null;
        try {
            oldReaderBuffer = new BufferedReader(new FileReader(file));
            String s = null;
            boolean isOk = true;
            // Cleared before parsing, so only entries from this server list are downloaded.
            Constants.fileList.clear();
            while ((s = oldReaderBuffer.readLine()) != null) {
                if(isOk){
                    isOk = false;
                    int version = Integer.parseInt(s);
                    // E.g. a local version of 2 and a server header of 2 break here, and the
                    // caller goes straight to the main page.
                    if(Constants.localResVersion>=version){
                        break;
                    }else{
                        // localResVersion is raised in memory before any file has been downloaded.
                        Constants.localResVersion = version;
                    }
                    continue;
                }
                String[] split = s.split(",");
                // Names whose canonical path falls outside mDirPath are skipped and never
                // downloaded.
                if(!isInsideDir(split[0])){
                    continue;
                }
                if(Constants.localMap.containsKey(split[0])){
                    if(Constants.localMap.get(split[0])<Integer.valueOf(split[1].trim())){
                        Constants.fileList.add(split[0]);
                        Constants.totalCount++;
                        Constants.fileLength +=Float.parseFloat(split[2].trim());
                        // localMap is updated as each entry is selected, so the same name repeated
                        // later in the list with the same version is not added twice.
                        Constants.localMap.put(split[0],Integer.valueOf(split[1].trim()));
                    }
                }else{
                    Constants.fileList.add(split[0]);
                    Constants.totalCount++;
                    Constants.fileLength +=Float.parseFloat(split[2].trim());
                    Constants.localMap.put(split[0],Integer.valueOf(split[1].trim()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            ClosableTools.close(oldReaderBuffer);
        }
    }

    /**
     * Both paths are resolved canonically, so .. segments and symbolic links are applied before
     * the prefix check, and the added separator keeps a sibling such as files2 from matching
     * files. E.g. ../shared_prefs/x resolves beside the files directory and returns false. An
     * IOException also returns false.
     */
    private boolean isInsideDir(String name) {
        try {
            String base = new File(mDirPath).getCanonicalPath();
            String target = new File(mDirPath, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void copyFileFromAssets() {
        boolean isNetworkAvailable = NetTool.isAvailable(CommonTools.getContext());
        // Without a network, a non-cancelable dialog offers only exit; it is shown only while the
        // activity is not finishing.
        if (!isNetworkAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("网络异常,请检查网络");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Utils.hideLoadingDialog();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            if(!isFinishing()){
                builder.create().show();
            }
        }
        new Thread() {
            @Override
            public void run() {
                String versionCode = Utils.getVersionCode(CommonTools.getContext());
                PrintLog.e(Constants.LOG_TAG, "versionCode:" + versionCode);
                // isCopy records whether an earlier asset copy succeeded. Until it has, the apk
                // version is read from the bundled assets file; after that, from the copy in the
                // files directory.
                boolean isCopy = PreferencesTools.getBoolean(CommonTools.getContext(), "isCopy", false);
                if (!isCopy) {
                    readApkVersionFromAssets(CommonTools.getContext());
                } else {
                    readApkVersionFromFiles(CommonTools.getContext());
                }
                if (!isCopy) {
                    isCopy = FileTools.copyFilesFromAssets(CommonTools.getContext(), mDirPath);
                    // The copy result is stored, so a failed copy is tried again on the next
                    // launch.
                    PreferencesTools.putBoolean(CommonTools.getContext(), "isCopy", isCopy);
                }
                PrintLog.e(Constants.LOG_TAG, "Constants.apkVersion:" + Constants.apkVersion);
                // A stored apk version below the installed version code forces a fresh asset copy,
                // e.g. stored 3 and versionCode 4, and then 4 is written so the next launch skips
                // the copy.
                if (Constants.apkVersion < Integer.parseInt(versionCode)) {
                    isCopy = FileTools.copyFilesFromAssets(CommonTools.getContext(), mDirPath);
                    PreferencesTools.putBoolean(CommonTools.getContext(), "isCopy", isCopy);
                    // 更新apk版本 信息到文件中
                    writeApkVersionToFiles(CommonTools.getContext(), versionCode);
                }
                // 隐藏对话框
                Utils.hideLoadingDialog();
                // Called from this worker thread, so the local list is read off the main thread.
                checkUpdate();
            }
        }.start();
    }

    // 读取本地资源版本文件所有数据
    private void readLocalResVersionList(String fileName) {
        // Sets localResVersion from the first line and fills localMap with name to version from
        // the rest; if the file cannot be read, both keep the values they had before this call.
        File file = new File(fileName);
        PrintLog.e(Constants.LOG_TAG, "LocalResPath:" + fileName);
        BufferedReader br = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            br = new BufferedReader(inputStreamReader);
            String s = null;
            boolean isNext = true;
            while ((s = br.readLine()) != null) {
                if(isNext){
                    isNext = false;
                    Constants.localResVersion = Integer.parseInt(s);
                    continue;
                }
                String[] split = s.split(",");
                // Only the first two columns are used here; the size column is read only from the
                // server list.
                Constants.localMap.put(split[0],Integer.parseInt(split[1].trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            ClosableTools.close(br);
        }
    }

    /**
     * 更新apk版本信息，到对应的文件中
     *
     * @param context
     * @param versionCode
     */
    private void writeApkVersionToFiles(Context context, String versionCode) {
        BufferedWriter bw = null;
        try {
            // FileWriter truncates the file, leaving one versioncode=N line in the format both
            // readers split on =.
            bw = new BufferedWriter(new FileWriter(context.getFilesDir().getAbsoluteFile() + "/local/apkversion.txt"));
            bw.write("versioncode=" + versionCode);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ClosableTools.close(bw);
        }
    }

    /**
     * 从对应的文件中读取apk版本信息
     *
     * @param context
     */
    private void readApkVersionFromFiles(Context context) {
        BufferedReader bd = null;
        try {
            // Every line is read and the last one's value wins; if the file is missing,
            // Constants.apkVersion keeps its earlier value.
            InputStream inputS = new FileInputStream(context.getFilesDir().getAbsoluteFile() + "/local/apkversion.txt");
            InputStreamReader inputR = new InputStreamReader(inputS, "UTF-8");
            bd = new BufferedReader(inputR);
            String s;
            while ((s = bd.readLine()) != null) {
                String[] split = s.split("=");
                Constants.apkVersion = Integer.parseInt((split[1].trim()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            ClosableTools.close(bd);
        }
    }

    /**
     * 从assets中读取apk版本信息
     *
     * @param context
     */
    private void readApkVersionFromAssets(Context context) {
        BufferedReader bd = null;
        try {
            // Only the first line is used; the return inside the loop still runs the finally block
            // that closes the reader.
            InputStream inputS = context.getAssets().open("local/apkversion.txt");
            InputStreamReader inputR = new InputStreamReader(inputS, "UTF-8");
            bd = new BufferedReader(inputR);
            String s;
            while ((s = bd.readLine()) != null) {
                String[] split = s.split("=");
                Constants.apkVersion = Integer.parseInt((split[1].trim()));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ClosableTools.close(bd);
        }
    }

    /**
     * Copies the server list line by line into the local versionList.txt, so the next launch
     * compares against the versions just downloaded.
     */
    private void updateLocalFile(String filePath) {
        // 用服务器版本信息文件覆盖本地版本信息文件
        BufferedReader oldReaderBuffer = null;
        BufferedWriter bw = null;
        try {
            oldReaderBuffer = new BufferedReader(new FileReader(new File(filePath)));
            // FileWriter truncates the old local list before the copy begins.
            bw = new BufferedWriter(new FileWriter(mDirPath+"/local/versionList.txt"));
            String s = null;
            while ((s = oldReaderBuffer.readLine()) != null) {
                bw.write(s);
                bw.newLine();
                bw.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
           ClosableTools.close(bw);
           ClosableTools.close(oldReaderBuffer);
        }
    }

    private void toMainPage() {
        // Deletes the downloaded server list file saved under FIRST, then posts the navigation
        // through CommonTools.runOnUiThread, since its callers include network callbacks and
        // Handler messages.
        final String retPath = PreferencesTools.getString(CommonTools.getContext(),"FIRST");
        if (!TextUtils.isEmpty(retPath)) {
            Utils.delFile(new File(retPath), true);
        }
        // 进入主界面并关闭当前界面
        CommonTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDownloadDialog!=null){
            mDownloadDialog = null;
        }
    }
}
