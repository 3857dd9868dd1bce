/*
 * Holds the data for one tree entry in plain fields. Each field carries a different
 * runtime-retained field annotation, so code that reads annotations by reflection can tell which
 * field is the id, parent id, name and so on without relying on field names. All values come in
 * through the constructors, and only visibleChannel has a setter. The shorter constructor leaves
 * visibleChannel at 0.
 */
package com.symetia.treeview.bean;

import com.symetia.treeview.field.TreeNodeChannelCount;
import com.symetia.treeview.field.TreeNodeGid;
import com.symetia.treeview.field.TreeNodeId;
import com.symetia.treeview.field.TreeNodeLicence;
import com.symetia.treeview.field.TreeNodeLinkType;
import com.symetia.treeview.field.TreeNodeName;
import com.symetia.treeview.field.TreeNodePassword;
import com.symetia.treeview.field.TreeNodePid;
import com.symetia.treeview.field.TreeNodeRegisterIp;
import com.symetia.treeview.field.TreeNodeRegisterPort;
import com.symetia.treeview.field.TreeNodeRemark;
import com.symetia.treeview.field.TreeNodeTransmitIp;
import com.symetia.treeview.field.TreeNodeTransmitPort;
import com.symetia.treeview.field.TreeNodeType;
import com.symetia.treeview.field.TreeNodeUserName;
import com.symetia.treeview.field.TreeNodeVisibleChannel;

/**
 * 树节点数据，字段通过注解标记
 */
public class TreeBean {

    /**
     * The id is a String, while the group and parent ids are ints; getId exposes it without the
     * leading underscore.
     */
    @TreeNodeId
    private String _id;
    /**
     * Group id, marked with TreeNodeGid; as an int it is 0 unless the constructor passes another
     * value.
     */
    @TreeNodeGid
    private int groupId;
    /**
     * Parent id, marked with TreeNodePid; stored exactly as given, with no check that a node with
     * that id exists.
     */
    @TreeNodePid
    private int parentId;
    @TreeNodeName
    private String name;
    @TreeNodeLicence
    private String carLicence;
    /**
     * Channel count as passed in; neither constructor checks it against visibleChannel or against
     * zero.
     */
    @TreeNodeChannelCount
    private int channelCount;
    @TreeNodeUserName
    private String userName;
    /**
     * Held and returned as the same String reference that the caller supplied.
     */
    @TreeNodePassword
    private String devicePassword;
    @TreeNodeType
    private String deviceType;
    @TreeNodeLinkType
    private String linkType;
    @TreeNodeRegisterIp
    private String registerIp;
    /**
     * The constructors keep any int here, including values outside the usual port range.
     */
    @TreeNodeRegisterPort
    private int registerPort;
    @TreeNodeTransmitIp
    private String transmitIp;
    @TreeNodeTransmitPort
    private int transmitPort;
    @TreeNodeRemark
    private String remark;
    /**
     * Only field with a setter, so it is the only value that can change after construction.
     */
    @TreeNodeVisibleChannel
    private int visibleChannel;

    /**
     * Full constructor: every argument is stored without validation, and String arguments may be
     * null.
     */
    public TreeBean(String _id, int groupId, int parentId, String name,
                    String carLicence, int channelCount, String userName,
                    String devicePassword, String deviceType, String linkType,
                    String registerIp, int registerPort, String transmitIp,
                    int transmitPort, String remark, int visibleChannel) {
        this._id = _id;
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.channelCount = channelCount;
        this.userName = userName;
        this.devicePassword = devicePassword;
        this.deviceType = deviceType;
        this.linkType = linkType;
        this.registerIp = registerIp;
        this.registerPort = registerPort;
        this.transmitIp = transmitIp;
        this.transmitPort = transmitPort;
        this.remark = remark;
        this.visibleChannel = visibleChannel;
    }
    /**
     * Same as the full constructor except for visibleChannel, which stays at the int default 0
     * until setVisibleChannel is called.
     */
    public TreeBean(String _id, int groupId, int parentId, String name,
                    String carLicence, int channelCount, String userName,
                    String devicePassword, String deviceType, String linkType,
                    String registerIp, int registerPort, String transmitIp,
                    int transmitPort, String remark) {
        this._id = _id;
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.carLicence = carLicence;
        this.channelCount = channelCount;
        this.userName = userName;
        this.devicePassword = devicePassword;
        this.deviceType = deviceType;
        this.linkType = linkType;
        this.registerIp = registerIp;
        this.registerPort = registerPort;
        this.transmitIp = transmitIp;
        this.transmitPort = transmitPort;
        this.remark = remark;
    }

    public String getId() {
        return _id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getCarLicence() {
        return carLicence;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public String getUserName() {
        return userName;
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

    public String getRemark() {
        return remark;
    }

    /**
     * Accepts any int, including negative values.
     */
    public void setVisibleChannel(int visibleChannel) {
        this.visibleChannel = visibleChannel;
    }

    public int getVisibleChannel() {
        return visibleChannel;
    }

}
