package com.welvorix.common;

public class OSIGroupInfo {
	/**
	 * Plain public fields, filled from the group entries of the device tree reply.
	 */
	public int groupId;
	public int groupFatherId;
	public String groupName;
	public String groupRemarks;
}
