/*
 * Gson fills this from the web API's "result": beans holds the exchange-list apps, each with its
 * name, icon, addresses and description.
 */
package com.cyveren.helper.bean;

import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

public class ApkBeanList extends Bean {

	public ArrayList<ApkBean> beans = new ArrayList<ApkBean>();

	public static class ApkBean extends Bean {
		public String name;
		public String icon;
		public String app_open_url;
		public String description;
		public String download_url;
	}
}
