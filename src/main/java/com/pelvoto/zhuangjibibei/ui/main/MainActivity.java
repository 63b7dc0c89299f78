/*
 * Main screen that keeps four ViewPager pages in step with four radio buttons, shows a badge with
 * the queued download count, and runs an update check at startup. onCreate registers the
 * download-count receiver, finds the views, builds the fragment list and adapter, fills the badge,
 * then calls checkRSA. checkRSA loads a cached RSA key string, or fetches one, and hands it to
 * upgrade. upgrade posts device details and the app version to the server. When the server's
 * version is higher than the installed versionCode, it passes the notes and URL to UpgradeManager.
 * Swiping or tapping a button reaches onPageSelected, which checks the matching button and
 * requests that page's data.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.pelvoto.zhuangjibibei.R;
import com.pelvoto.zhuangjibibei.model.Category;
import com.pelvoto.zhuangjibibei.model.Upgrade;
import com.pelvoto.zhuangjibibei.rsa.RsaHelper;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadActivity;
import com.pelvoto.zhuangjibibei.ui.download.DownLoadViewPagerAdapter;
import com.pelvoto.zhuangjibibei.ui.download.db.EnqueueManager;
import com.pelvoto.zhuangjibibei.utils.DataUtils;
import com.pelvoto.zhuangjibibei.utils.GeneralActivity;
import com.pelvoto.zhuangjibibei.utils.Globals;
import com.pelvoto.zhuangjibibei.utils.ToastUtils;
import com.pelvoto.zhuangjibibei.utils.net.HttpUtils;
import com.pelvoto.zhuangjibibei.utils.net.RequestListener;
import com.pelvoto.zhuangjibibei.utils.net.RequestTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 主页Activity
 */
public class MainActivity extends GeneralActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pages in pager order; each index must match the setCurrentItem values in onClick and the
     * position branches in onPageSelected.
     */
    private List<GeneralFragment> mFragmentList;
    private GameFragment mRecommendFragment;
    private GameFragment mGameFragment;
    private GameFragment mSoftFragment;
    private CategoryFragment mCategoryFragment;
    /**
     * Argument key under which each GameFragment receives its list type string.
     */
    public static final String PARAMS_TYPE = "PARAMS_TYPE";
    private ViewPager mViewPager;
    private RadioButton mRecommendRadioButton;
    private RadioButton mGameRadioButton;
    private RadioButton mSoftRadioButton;
    private RadioButton mCategoryRadioButton;

    /**
     * The receiver for this action is registered in onStart and unregistered in onStop, so it only
     * listens while the activity is visible.
     */
    private static final String RECEIVER_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RECEIVER_ACTION.equals(action)) {
                if (Globals.isConnectionNetWork(context)) {
                    // 有网络
                } else {
                    // 无网络
                }
            }
        }
    };
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final long EXIT_DELAY = 2500;
    /**
     * Deadline set by the last back press. It is zero until the first press, so the first press
     * always lands in the toast branch.
     */
    private long mExitTime;
    /**
     * Badge for the queued download count, kept current by downloadNum.
     */
    private TextView mDownLoadNumTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // setupView must run before initData and downloadNum, because they use mViewPager and the
        // badge view that setupView finds.
        registerDownLoad();
        setupView();
        initData();
        downloadNum();
        checkRSA();
    }

    private void setupView() {
        mViewPager = (ViewPager)findViewById(R.id.game_list_pager);
        // Routes page changes to onPageSelected, which keeps the radio buttons and data loading in
        // step with swipes.
        mViewPager.setOnPageChangeListener(this);

        mRecommendRadioButton = (RadioButton)findViewById(R.id.main_recommend);
        mRecommendRadioButton.setOnClickListener(this);

        mGameRadioButton = (RadioButton)findViewById(R.id.main_game);
        mGameRadioButton.setOnClickListener(this);

        mSoftRadioButton = (RadioButton)findViewById(R.id.main_soft);
        mSoftRadioButton.setOnClickListener(this);

        mCategoryRadioButton = (RadioButton)findViewById(R.id.main_category);
        mCategoryRadioButton.setOnClickListener(this);

        findViewById(R.id.download).setOnClickListener(this);
        mDownLoadNumTextView = (TextView)findViewById(R.id.download_num);
    }

    private void initData() {
        mFragmentList = new ArrayList<GeneralFragment>();
        // The three GameFragments differ only in their PARAMS_TYPE string. Recommend gets "0",
        // game gets "2" and soft gets "1", the same strings onPageSelected passes to
        // requestGameList for positions 0, 1 and 2.
        mRecommendFragment = new GameFragment();
        Bundle params = new Bundle();
        params.putString(PARAMS_TYPE, "0");
        mRecommendFragment.setArguments(params);
        mFragmentList.add(mRecommendFragment);

        mGameFragment = new GameFragment();
        Bundle params2 = new Bundle();
        params2.putString(PARAMS_TYPE, "2");
        mGameFragment.setArguments(params2);
        mFragmentList.add(mGameFragment);

        mSoftFragment = new GameFragment();
        Bundle params3 = new Bundle();
        params3.putString(PARAMS_TYPE, "1");
        mSoftFragment.setArguments(params3);
        mFragmentList.add(mSoftFragment);

        // The category page gets no arguments; its data comes from requestCategoryList.
        mCategoryFragment = new CategoryFragment();
        mFragmentList.add(mCategoryFragment);

        mViewPager.setAdapter(new DownLoadViewPagerAdapter(getSupportFragmentManager(), mFragmentList));
        // ViewPager does not report the initially shown page through onPageSelected, so page 0's
        // list is requested directly here with type "0".
        requestGameList(mRecommendFragment, "0", 1);
    }

    @Override
    public void onClick(View v) {
        // Buttons map to pager positions 0 to 3. setCurrentItem then fires onPageSelected, which
        // loads the page's data.
        switch (v.getId()) {
            case R.id.download:
                Intent dIntent = new Intent(mContext, DownLoadActivity.class);
                startActivity(dIntent);
                break;
            case R.id.main_recommend:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.main_game:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.main_soft:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.main_category:
                mViewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * 请求分类数据
     */
    public void requestCategoryList(final GeneralFragment fragment) {
        // The anonymous TypeToken subclass captures the generic type List<Category>. It is passed
        // to RequestTask.doPost as the target type, and the resulting object goes unchanged to the
        // fragment's buildComponent.
        Type typeList = new TypeToken<List<Category>>() {
        }.getType();
        RequestTask.doPost("http://data.appstore.example/api.ashx?action=cpappgetcategories", typeList, null, new RequestListener() {

            @Override
            public void onSuccess(Object obj) {
                fragment.buildComponent(obj);
            }

            @Override
            public void onFailure(String errorMsg) {
                mContext.showToast(errorMsg);
            }
        });
    }

    /**
     * 下载apk
     * 
     * @param info
     * @param url
     * @param pkgName
     * @param version
     */
    private void download(String info, String url, String pkgName, String version) {
        // The UpgradeManager constructor shows the upgrade prompt immediately, so no reference
        // needs to be kept here.
        new UpgradeManager(mContext, info, url, pkgName, version);
    }

    /**
     * 更新检测
     */
    private void upgrade(String rsa) {
        // Any exception thrown while building the request, including from the telephony calls, is
        // printed and the update check is skipped.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            final String version = pi.versionName;
            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

            String deviceID = "";
            // XCheck stays empty unless both a device id and a key string are present; when both
            // are, the id is encrypted with that key through RsaHelper.
            if (!TextUtils.isEmpty(tm.getDeviceId()) && !TextUtils.isEmpty(rsa)) {
                deviceID = RsaHelper.encryptDataFromSt(tm.getDeviceId(), rsa);
            }

            RequestParams params = new RequestParams();
            params.add("action", "cpappcheckupdatersa");
            params.add("Phone", tm.getLine1Number());
            params.add("DeviceManufacturer", Build.MANUFACTURER);
            params.add("DeviceName", Build.MODEL);
            params.add("DeviceFirmwareVersion", Build.VERSION.RELEASE);
            params.add("DeviceHardwareVersion", Build.FINGERPRINT);
            params.add("AnonymousUserId", tm.getSubscriberId());
            params.add("XCheck", deviceID);
            params.add("ReqClient", "yingyongbao");
            params.add("ReqClientVersion", version);

            RequestTask.doPost("http://data.appstore.example/api.ashx", Upgrade.class, params, new RequestListener() {

                @Override
                public void onSuccess(Object obj) {
                    Upgrade u = (Upgrade)obj;
                    // This local version shadows the outer versionName and holds the server's
                    // version string.
                    String version = u.getVersion();
                    try {
                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // The server string is parsed as a double and compared with the integer
                        // versionCode, not versionName. For example, versionCode 12 with "13"
                        // opens the upgrade prompt, while "12" does nothing. Double.valueOf throws
                        // NumberFormatException for a non-numeric string.
                        if (pi.versionCode < Double.valueOf(version)) {
                            // 更新
                            String info = u.getUpdateInfo();
                            String url = u.getNewVerDownload();
                            // The server's version string, not the installed one, goes into the
                            // saved APK's file name.
                            download(info, url, mContext.getPackageName(), version);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String errorMsg) {
                    mContext.showToast(errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkRSA() {
        // With a cached key the check runs at once. Otherwise the key is fetched on an AsyncTask
        // worker thread, and onPostExecute stores it and runs upgrade back on the main thread.
        // Either path ends in one upgrade call.
        final String xml = DataUtils.getRsa(mContext);
        if (TextUtils.isEmpty(xml)) {
            // 请求服务器

            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    return HttpUtils.httpGet(params[0], null);
                }

                @Override
                protected void onPostExecute(String result) {
                    Globals.log("result:" + result);
                    // Storing the result means a later launch that reads a non-empty value skips
                    // the fetch.
                    DataUtils.saveRSAParams(mContext, result);
                    upgrade(result);
                }
            }.execute("http://keys.example/api/GetRsaKey");

        } else {
            upgrade(xml);
        }
    }

    @Override
    public void onBackPressed() {
        // The first press sets a deadline EXIT_DELAY ms ahead; a press before it makes the
        // difference negative and exits. For example, a press at 10000 sets 12500. A press at
        // 11000 gives -1500 and exits, while one at 13000 gives 500 and restarts the window.
        long currentTime = System.currentTimeMillis();
        // mExitTime holds the deadline for the second back press
        if ((currentTime - mExitTime) < 0) {
            super.onBackPressed();
            android.os.Process.killProcess(android.os.Process.myPid());
            unregisterReceiver(mReceiver);
        } else {
            mExitTime = System.currentTimeMillis() + EXIT_DELAY;
            ToastUtils.show(mContext, R.string.main_exit);
        }
    }

    @Override
    protected void onStart() {
        // Registered on every start and removed in onStop, so registrations stay paired across
        // repeated start and stop cycles.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        registerReceiver(mReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch checks the matching radio button so the bar follows swipes. It then requests
        // data when the fragment's isLoad() returns true, using the same type strings as initData.
        GeneralFragment fragment = mFragmentList.get(position);
        if (position == 0) {
            // performClick also runs onClick, which calls setCurrentItem for the position already
            // showing.
            mRecommendRadioButton.performClick();
            if (fragment.isLoad()) {
                requestGameList(fragment, "0", 1);
            }
        } else if (position == 1) {
            mGameRadioButton.performClick();
            if (fragment.isLoad()) {
                requestGameList(fragment, "2", 1);
            }
        } else if (position == 2) {
            mSoftRadioButton.performClick();
            if (fragment.isLoad()) {
                requestGameList(fragment, "1", 1);
            }
        } else if (position == 3) {
            mCategoryRadioButton.performClick();
            if (fragment.isLoad()) {
                requestCategoryList(fragment);
            }
        }
    }

    /**
     * Unlike the connectivity receiver, this one lives from onCreate to onDestroy, so
     * ACTION_DOWNLOAD broadcasts update the badge even while the activity is stopped.
     */
    private void registerDownLoad() {
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD);
        registerReceiver(mDownLoadReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mDownLoadReceiver);
        super.onDestroy();
    }

    /**
     * Broadcast action whose arrival makes downloadNum re-query the count.
     */
    public static final String ACTION_DOWNLOAD = "com.pelvoto.zhuangjibibei.download_num";
    private BroadcastReceiver mDownLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                downloadNum();
            }
        }
    };

    private void downloadNum() {
        // The count is queried fresh on every call rather than tracked. The badge is hidden at
        // zero; a count of 3 shows "3".
        int count = new EnqueueManager(mContext.getContentResolver()).queryDownLoadCount();
        if (count > 0) {
            mDownLoadNumTextView.setVisibility(View.VISIBLE);
            mDownLoadNumTextView.setText("" + count);
        } else {
            mDownLoadNumTextView.setVisibility(View.GONE);
        }
    }

}
