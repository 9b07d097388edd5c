/*
 * Mutable data holder for one app entry: index, name, pid, icon file name, Drawable icon, reward,
 * description, package name and landing page. Each of the nine private fields has a plain getter
 * and setter that store and return the value unchanged, with no validation, so null strings and
 * any int are accepted. Unset ints read 0 and unset references read null. The icon and
 * icon_filename fields are independent, and nothing here keeps them in step.
 */
package net.milavia.pas;

import android.graphics.drawable.Drawable;

public class APP {
	private int idx;
	private String app_name;
	private String pid;
	private String icon_filename;
	private Drawable icon;
	private int reward;
	private String app_desc;
	
	private String package_name;
	
	private String landing_page;
	
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getIcon_filename() {
		return icon_filename;
	}
	public void setIcon_filename(String icon_filename) {
		this.icon_filename = icon_filename;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public int getReward() {
		return reward;
	}
	public void setReward(int reward) {
		this.reward = reward;
	}
	public String getApp_desc() {
		return app_desc;
	}
	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getLanding_page() {
		return landing_page;
	}
	public void setLanding_page(String landing_page) {
		this.landing_page = landing_page;
	}
	
	
}
