/*
 * Gson target for one page of apps plus the server's total count; field names, capitals included,
 * must match the JSON keys.
 */
package com.pelvoto.zhuangjibibei.model.json;

import com.pelvoto.zhuangjibibei.model.App;

import java.util.List;

/**
 * 一页应用及服务器上的总数
 */
public class AppList {
	private List<App> List;
	private int TotalCount;

	public List<App> getList() {
		return List;
	}
	public int getTotalCount() {
		return TotalCount;
	}
}
