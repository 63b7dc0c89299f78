package com.pelvoto.zhuangjibibei.ui.download;

/**
 * 已安装列表页
 */
public class InstallFragment extends DownLoadFragment {
}
