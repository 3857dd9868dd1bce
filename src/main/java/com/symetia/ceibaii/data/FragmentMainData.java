/*
 * Keeps the main screen's state in a fragment that survives Activity re-creation. That state is
 * three async task references (vehicle tree loading, logout, vehicle connection), the loaded
 * vehicle tree nodes and the current search text. Each value is a plain field behind a
 * getter/setter pair, so whatever the old Activity stored is returned unchanged to the recreated
 * one. Nothing here starts, cancels or checks the tasks.
 */
package com.symetia.ceibaii.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.symetia.ceibaii.asynctask.ConnectCarAsyncTask;
import com.symetia.ceibaii.asynctask.LoadingTreeAsyncTask;
import com.symetia.ceibaii.asynctask.LogoutWorkAsyncTask;
import com.symetia.treeview.helper.Node;

import java.util.List;

/**
 * @Name: FragmentMainData
 * @Description: 保留实例的Fragment，用于在Activity重建时保存主界面的异步任务和数据
 */
public class FragmentMainData extends Fragment
{
    /**车辆树异步任务*/
    private LoadingTreeAsyncTask getTreeData;
    /**登出异步任务*/
    private LogoutWorkAsyncTask logoutData;
    /**车辆列表连接服务异步任务*/
    private ConnectCarAsyncTask connCarData;
    
    /**车辆树节点数据*/
    private List<Node> carTreeDatas;
    /**查询的字符*/
    private String searchChar = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without retaining, the task references and tree nodes would be lost on rotation or any
        // other Activity re-creation.
        setRetainInstance(true);//防止Fragment回收时销毁数据，直接恢复即可
    }

    public LoadingTreeAsyncTask getGetTreeData() {
        return getTreeData;
    }

    public void setGetTreeData(LoadingTreeAsyncTask getTreeData) {
        this.getTreeData = getTreeData;
    }

    public LogoutWorkAsyncTask getLogoutData() {
        return logoutData;
    }

    public void setLogoutData(LogoutWorkAsyncTask logoutData) {
        this.logoutData = logoutData;
    }

    public ConnectCarAsyncTask getConnCarData() {
        return connCarData;
    }

    public void setConnCarData(ConnectCarAsyncTask connCarData) {
        this.connCarData = connCarData;
    }

    /**
     * Returns null until setCarTreeDatas is called, so callers must handle the not-yet-loaded
     * case.
     */
    public List<Node> getCarTreeDatas() {
        return carTreeDatas;
    }

    public void setCarTreeDatas(List<Node> carTreeDatas) {
        this.carTreeDatas = carTreeDatas;
    }

    /**
     * The field starts as "", so before any set call this returns an empty string rather than
     * null; the setter itself accepts null.
     */
    public String getSearchChar() {
        return searchChar;
    }

    public void setSearchChar(String searchChar) {
        this.searchChar = searchChar;
    }
    
}
