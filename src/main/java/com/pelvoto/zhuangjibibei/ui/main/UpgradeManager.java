/*
 * Runs the in-app update flow. The constructor shows a prompt with the update notes, and accepting
 * opens a progress dialog and starts a thread that downloads the APK under the SD path. That
 * thread reports to a Handler with the HANDLER_* codes for size, progress, failure and finish. The
 * APK is installed only if its package name and signatures match the installed package; otherwise
 * it is deleted and a failure toast appears. Cancel sets a volatile flag that ends the read loop
 * and deletes the partial file.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.utils.FileUtil;
import com.pelvoto.zhuangjibibei.utils.Globals;
import com.pelvoto.zhuangjibibei.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 更新manager
 */
public class UpgradeManager {

    /**
     * HANDLER_SUC is sent after every chunk as a progress tick, not once at the end.
     */
    public static final int HANDLER_SUC = 1001;
    public static final int HANDLER_FAILURE = 1002;
    public static final int HANDLER_FINISH = 1003;
    public static final int HANDLER_SIZE = 1004;

    private Context mContext;
    private String mUpgradeInfo;
    private String mSavePath;
    private String mUrl;
    private String mApkName;
    private String mPkgName;
    private String mApkPath;
    private ProgressBar mProgressBar;
    private TextView mPercentTextView;
    private Dialog mDownloadDialog;
    /**
     * Bytes written so far, used directly as the progress bar value against a maximum of
     * mFileSize.
     */
    private int mProgress;
    private int mPercent;
    private int mFileSize;
    /**
     * Set by the cancel button on the main thread and read by the download thread; volatile makes
     * the change visible between them.
     */
    private volatile boolean mCancelled;
    
    public UpgradeManager(Context context, String upgradeInfo, String url, String pkgName, String version) {
        mContext = context;
        // mApkPath is built by plain concatenation with mApkName, so this path must end with a
        // separator.
        mSavePath = FileUtil.getSDPath();
        // For example, package "a.b" with version "13" gives "a.b_13.apk".
        mApkName = pkgName + "_" + version + ".apk";
        mPkgName = pkgName;
        mUrl = url;
        mUpgradeInfo = upgradeInfo;
        showUpgradeDialog();
    }

    public void showUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.upgrade_title);
        builder.setMessage(mUpgradeInfo);
        builder.setPositiveButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The download starts only after the user accepts; the negative button just closes
                // the prompt.
                showDownloadDialog();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.upgrade_title);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.upgrade_layout, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.dialog_progress);
        mPercentTextView = (TextView) v.findViewById(R.id.download_percent);
        builder.setView(v);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCancelled = true;
                dialog.dismiss();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // The download runs off the calling thread; every UI update goes back through mHandler.
        Thread thread = new Thread(mDownloadRunnable);
        thread.start();
    }

    private Runnable mDownloadRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                URL url = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                InputStream is = conn.getInputStream();
                // getContentLength returns -1 when the length is unknown. In that case no
                // HANDLER_SIZE is sent and the bar's maximum is left unchanged.
                mFileSize = conn.getContentLength();
                if (mFileSize > 0) {
                    mHandler.sendEmptyMessage(HANDLER_SIZE);
                }
                mApkPath = mSavePath + mApkName;
                File file2 = new File(mApkPath);
                FileOutputStream fos = new FileOutputStream(file2);
                byte[] b = new byte[1024 * 10];
                int count = 0;
                // The flag is checked before each read, so a cancel takes effect at the next chunk
                // of up to 10 KB.
                while (!mCancelled && (count = is.read(b)) != -1) {
                    fos.write(b, 0, count);
                    mProgress += count;
                    // The float division avoids integer truncation to 0. For example, 51200 of
                    // 204800 bytes gives 25.
                    mPercent = (int) (((float) mProgress / mFileSize) * 100);
                    mHandler.sendEmptyMessage(HANDLER_SUC);
                }
                is.close();
                fos.flush();
                fos.close();
                // A cancelled download deletes the partial file and sends no message, so no toast
                // appears.
                if (mCancelled) {
                    file2.delete();
                    return;
                }
                // Installation is gated on this check; a mismatched archive is removed before
                // anything is installed.
                if (!isSignedAsInstalled(mApkPath)) {
                    file2.delete();
                    mHandler.sendEmptyMessage(HANDLER_FAILURE);
                    return;
                }
                mHandler.sendEmptyMessage(HANDLER_FINISH);
            } catch (MalformedURLException e) {
                mHandler.sendEmptyMessage(HANDLER_FAILURE);
            } catch (IOException e) {
                mHandler.sendEmptyMessage(HANDLER_FAILURE);
            }
        }
    };

    /**
     * Returns true only when the archive parses and has signatures, and its package name equals
     * mPkgName. The installed package's signature array must also equal the archive's element by
     * element in order. If the package is not installed, it returns false.
     */
    private boolean isSignedAsInstalled(String apkPath) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || mPkgName == null || !mPkgName.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mPkgName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs UpgradeManager.
     * The constructor therefore must run on a thread with a Looper, normally the main thread, so
     * these view updates run there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case HANDLER_SUC:
                mProgressBar.setProgress(mProgress);
                mPercentTextView.setText(mPercent + "%");
                break;
            case HANDLER_FAILURE:
                ToastUtils.show(mContext, R.string.upgrade_failure);
                break;
            case HANDLER_FINISH:
                // The dialog is dismissed only on finish. A failure shows a toast and leaves the
                // progress dialog open.
                Globals.autoInstall(mContext, mApkPath);
                mDownloadDialog.dismiss();
                break;
            case HANDLER_SIZE:
                // HANDLER_SIZE is sent before the read loop starts, so the maximum is normally set
                // before the first progress update.
                mProgressBar.setMax(mFileSize);
                break;
            default:
                break;
        }
        };

    };
}
