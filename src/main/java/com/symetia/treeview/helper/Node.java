/*
 * Tree node that is either a group (gId not -1) or a device (gId -1). It holds the device's
 * connection data, fixed at construction, and mutable display state such as online, alarm, checked
 * and expanded. It also links up to its parent and down to its children. Level and visibility are
 * derived by walking the parent chain, so parent links must be set before getLevel or
 * isParentExpand are asked.
 */
package com.symetia.treeview.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：组节点(gId != -1)或设备节点(gId == -1)
 */
public class Node {
	/** 设备id，组节点为null */
	private String id;
	/** 组id，设备节点为-1 */
	private int gId;
	/** 父组id */
	private int pId;
	/** 显示名称 */
	private String name;
	/** 车牌号，组节点为组名 */
	private String carLicence;
	/** 通道数 */
	private int channelCount;
	/**
	 * Connection fields are set only in the constructor; no setters exist.
	 */
	private String deviceUserName;
	private String devicePassword;
	private String deviceType;
	private String linkType;
	private String registerIp;
	private int registerPort;
	private String transmitIp;
	private int transmitPort;
	/** 可见通道 */
	private int visibleChannels;

	/** 在线状态，1为在线 */
	private int olState = 0;
	/** 报警状态，1为报警 */
	private int alarmState = 0;
	/** 报警时间 */
	private long alarmTimeMillis = 0;
	/** 是否勾选 */
	private boolean isChecked = false;
	/** 是否展开 */
	private boolean isExpand = false;
	/** 展开、收起图标，-1为无 */
	private int icon = -1;
	/** 车辆、组图标 */
	private int logo;

	/**
	 * setParent does not touch the parent's children list, so whoever builds the tree adds the
	 * node there too to keep both links in step.
	 */
	private Node parent;
	/** 子节点，不为null */
	private List<Node> children = new ArrayList<Node>();

	/**
	 * 构造
	 * 
	 * @param remark
	 *            备注，树中不显示，不保存
	 */
	public Node(String id, int gId, int pId, String name, String carLicence,
			int channelCount, String deviceUserName, String devicePassword,
			String deviceType, String linkType, String registerIp,
			int registerPort, String transmitIp, int transmitPort,
			String remark, int visibleChannels) {
		this.id = id;
		this.gId = gId;
		this.pId = pId;
		this.name = name;
		this.carLicence = carLicence;
		this.channelCount = channelCount;
		this.deviceUserName = deviceUserName;
		this.devicePassword = devicePassword;
		this.deviceType = deviceType;
		this.linkType = linkType;
		this.registerIp = registerIp;
		this.registerPort = registerPort;
		this.transmitIp = transmitIp;
		this.transmitPort = transmitPort;
		this.visibleChannels = visibleChannels;
	}

	public String getId() {
		return id;
	}

	public int getgId() {
		return gId;
	}

	public int getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCarLicence() {
		return carLicence;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public String getDeviceUserName() {
		return deviceUserName;
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getRegisterIp() {
		return registerIp;
	}

	public int getRegisterPort() {
		return registerPort;
	}

	public String getTransmitIp() {
		return transmitIp;
	}

	public int getTransmitPort() {
		return transmitPort;
	}

	public int getVisibleChannels() {
		return visibleChannels;
	}

	public int getOlState() {
		return olState;
	}

	public void setOlState(int olState) {
		this.olState = olState;
	}

	public int getAlarmState() {
		return alarmState;
	}

	public void setAlarmState(int alarmState) {
		this.alarmState = alarmState;
	}

	public long getAlarmTimeMillis() {
		return alarmTimeMillis;
	}

	public void setAlarmTimeMillis(long alarmTimeMillis) {
		this.alarmTimeMillis = alarmTimeMillis;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 只改本节点的展开状态，子组的展开状态保留，再展开时恢复
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		// The live list is returned, so callers add and remove children through it.
		return children;
	}

	/**
	 * 是否为根节点
	 */
	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * 是否为叶子节点：设备节点为叶子，组节点(包括空组)不是
	 */
	public boolean isLeaf() {
		// Only gId decides, not the children list, so an empty group still returns false.
		return gId == -1;
	}

	/**
	 * 上层目录是否全部展开：父节点及其所有祖先都展开时本节点才可见
	 */
	public boolean isParentExpand() {
		if (parent == null) {
			// A root returns false, since nothing above it can be expanded.
			return false;
		}
		// Walks up until a root. With root R expanded and group G under it collapsed, a device
		// under G gets false from G.isExpand(), while G itself gets true from R.
		return parent.isExpand() && (parent.isRoot() || parent.isParentExpand());
	}

	/**
	 * 节点层级，根节点为0
	 */
	public int getLevel() {
		// One recursive step per ancestor: a child of a root is 1, and its child is 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
