/*
 * Turns a JSON reply string into a sorted list of tree nodes on a worker thread, then hands that
 * list to the service on the main thread. doInBackground parses params[0]. Only when its "key" is
 * "getdevsitetree" does it build one TreeBean per device and per group in mTreeList, then sort
 * them into mTreeNodeList through TreeHelper. The type field is set during parsing, and
 * onPostExecute checks it before calling the service, so a reply with any other key produces no
 * callback.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.welvorix.common.OSIDeviceInfo;
import com.welvorix.common.OSIGroupInfo;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.treeview.bean.TreeBean;
import com.symetia.treeview.helper.Node;
import com.symetia.treeview.helper.TreeHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取树形的加载
 * 
 */
public class ParseTreeInfoAsyncTask extends AsyncTask<String, String, String> {
	private static final String TAG = "ParseTreeInfoAsyncTask";

	/**
	 * Filled only by doInBackground, with devices appended before groups, each in array order.
	 */
	public List<TreeBean> mTreeList = new ArrayList<TreeBean>();
	/**
	 * Replaced by the sorted result, and stays the initial empty list if sorting throws.
	 */
	public List<Node> mTreeNodeList = new ArrayList<Node>();

	/**
	 * Stays empty until a "getdevsitetree" reply is parsed; it is written on the worker thread and
	 * read in onPostExecute.
	 */
	private String type= "";

	private CeibaiiLocalService mCeibaiiLocalService;

	public ParseTreeInfoAsyncTask(CeibaiiLocalService ceibaii) {
		this.mCeibaiiLocalService = ceibaii;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Replaces the service that receives the result; it must be non-null by the time onPostExecute
	 * runs for a "getdevsitetree" reply.
	 */
	public void setCeibaiiLocalService(CeibaiiLocalService ceibaii) {
		this.mCeibaiiLocalService = ceibaii;
	}

	/**
	 * 后台耗时操作，在单独的一个线程中
	 */
	@Override
	protected String doInBackground(String... params) {
		String ret_error = null;
		try {
			// Only the first argument is read; a malformed string throws JSONException, which is
			// caught below, so sorting still runs on an empty list.
			JSONObject ret = new JSONObject(params[0]);
			if (ret.has("key")) {
				String key = ret.getString("key");
				LogManager.v(TAG, "key = " + key);

				// 分析返回结果
				if (key.contentEquals("getdevsitetree")) {
					type = "getdevsitetree";
					// 返回的结果有：设备和组的树结构信息
					if (ret.has("response")) {
						JSONObject resp = ret.getJSONObject("response");

						// 解析设备信息
						if (resp.has("device")) {
							JSONArray devArray = resp.getJSONArray("device");
							int nCount = devArray.length();
							LogManager.v(TAG, "dev len = " + nCount);
							// A JSONException partway through, such as a field of the wrong type,
							// abandons the rest of the parse, but beans already added stay in
							// mTreeList and are still sorted.
							for (int i = 0; i < nCount; i++) {
								JSONObject dev = devArray.getJSONObject(i);
								if (dev != null) {
									OSIDeviceInfo devInfo = new OSIDeviceInfo();
									// Each field is copied only when its key is present, so absent
									// keys keep whatever defaults OSIDeviceInfo gives them.
									if (dev.has("carlicence"))
										devInfo.carLicence = dev.getString("carlicence");
									if (dev.has("channelcount"))
										devInfo.channelCount = dev.getInt("channelcount");
									if (dev.has("deviceid"))
										devInfo.deviceId = dev.getString("deviceid");
									if (dev.has("deviceusername"))
										devInfo.deviceUserName = dev.getString("deviceusername");
									if (dev.has("devicepassword"))
										devInfo.devicePassWord = dev.getString("devicepassword");
									if (dev.has("devicetype"))
										devInfo.deviceType = dev.getString("devicetype");
									if (dev.has("groupid"))
										devInfo.groupId = dev.getInt("groupid");
									if (dev.has("linktype"))
										devInfo.linkType = dev.getString("linktype");
									if (dev.has("registerip"))
										devInfo.registerIp = dev.getString("registerip");
									if (dev.has("registerport"))
										devInfo.registerPort = dev.getInt("registerport");
									if (dev.has("transmitip"))
										devInfo.transmitIp = dev.getString("transmitip");
									if (dev.has("transmitport"))
										devInfo.transmitPort = dev.getInt("transmitport");
									// -1 marks a device that sent no "en" value; the value is
									// passed unchanged as the last TreeBean argument.
									int visibleChannel = -1;
									if (dev.has("en")) {
										visibleChannel = dev.getInt("en");
									}
									Log.d(TAG, "===visibleChannel bit is " + visibleChannel);
									LogManager.v(TAG, "dev " + i + ":  deviceid=" + devInfo.deviceId + " carlicence=" + devInfo.carLicence + " channelcount=" + devInfo.channelCount);

									CeibaiiApplication app = CeibaiiApplication.newInstance();
									int registPort = app.getMsgPort();
									int gtPort = app.getGtPort();
									
									// Both application ports must be nonzero to override the
									// parsed ones; for example, a message port of 5000 with a gt
									// port of 0 leaves the device's own registerport and
									// transmitport in place.
									if ((registPort != 0) && (gtPort != 0)) {										
										devInfo.registerPort = registPort;
										devInfo.transmitPort = gtPort;
									}

									// A device bean has its device id, -1 in the slot where a
									// group bean puts its own group id, and its groupId where a
									// group bean puts groupfatherid; its car licence fills both
									// name slots.
									TreeBean mTreeBean = new TreeBean(devInfo.deviceId, -1, devInfo.groupId, devInfo.carLicence, devInfo.carLicence, devInfo.channelCount, devInfo.deviceUserName, devInfo.devicePassWord,
											devInfo.deviceType, devInfo.linkType, devInfo.registerIp, devInfo.registerPort, devInfo.transmitIp, devInfo.transmitPort, null, visibleChannel);
									this.mTreeList.add(mTreeBean);
								}
							}
						}

						// 解析组信息
						if (resp.has("group")) {
							JSONArray groupArray = resp.getJSONArray("group");
							int nCount = groupArray.length();
							LogManager.v(TAG, "group len = " + nCount);
							for (int i = 0; i < nCount; i++) {
								JSONObject group = groupArray.getJSONObject(i);
								if (group != null) {
									OSIGroupInfo groupInfo = new OSIGroupInfo();
									if (group.has("groupfatherid"))
										groupInfo.groupFatherId = group.getInt("groupfatherid");
									if (group.has("groupid"))
										groupInfo.groupId = group.getInt("groupid");
									if (group.has("groupname"))
										groupInfo.groupName = group.getString("groupname");
									if (group.has("remark"))
										groupInfo.groupRemarks = group.getString("remark");

									// A group bean has no device id and -1 in every device-only
									// number, with the group name used twice and the remark passed
									// last.
									TreeBean mTreeBean = new TreeBean(null, groupInfo.groupId, groupInfo.groupFatherId, groupInfo.groupName, groupInfo.groupName, -1, null, null, null, null, null, -1, null, -1, groupInfo.groupRemarks);
									this.mTreeList.add(mTreeBean);
									LogManager.v(TAG, "group " + i + " groupname=" + groupInfo.groupName);
								}
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Runs even when parsing failed or the key did not match, so the node list holds
			// whatever beans were collected, possibly none.
			mTreeNodeList = TreeHelper.getSortedNodes(mTreeList, 10);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Stays null on every path, so onPostExecute logs result=null.
		return ret_error;
	}

	/**
	 * 后台操作结束之后调用，同样在主UI线程中
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogManager.d(TAG, "result=" + result);
		// Only a parsed "getdevsitetree" reply notifies the service, which receives mTreeNodeList
		// even when it is empty.
		if ("getdevsitetree".equals(type)) {
			mCeibaiiLocalService.onParseTreeInfoTaskCompleted(mTreeNodeList);
		}
	}

}
