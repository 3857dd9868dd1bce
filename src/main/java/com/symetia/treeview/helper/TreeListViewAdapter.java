/*
 * Drives a ListView that shows a flattened, collapsible tree. mAllNodes holds every node, and
 * mNodes holds the visible rows derived from it by TreeHelper.filterVisibleNode. getCount, getItem
 * and getView read only mNodes. When mShowState is SEARCH_STATUS, the rows come instead from
 * mSearchAllNodes, which is built by filtering mAllNodes with the last search key. Most mutators
 * change node state through TreeHelper and then call refreshList, which rebuilds mNodes, recounts
 * groups and calls notifyDataSetChanged.
 */
package com.symetia.treeview.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.symetia.ceibaii.utils.LogManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * Full node list; setTreeDatas, refreshTreeDatas and setTreeNodes replace it wholesale.
     */
    protected List<Node> mAllNodes;
    /**
     * Rows currently on screen; every position given by the ListView indexes into this list.
     */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;
    protected List<Node> mSearchNodes;
    /**
     * Nodes of mAllNodes matching mSearchStr; null until a non-empty search runs.
     */
    protected List<Node> mSearchAllNodes;
    /**
     * Last key given to onSearchByKey; refreshTreeDatas and updateTreeOLStatus reuse it to rebuild
     * search results after resorting.
     */
    private String mSearchStr;
    private final static String TAG = "TreeListViewAdapter";
    private final static int SEARCH_STATUS = 1;
    private final static int NORMAL_STATUS = 2;
    /**
     * refreshList treats any value other than SEARCH_STATUS (1) as normal mode.
     */
    private int mShowState = NORMAL_STATUS;


    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeMarkClickListener onTreeMarkClickListener;

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    public interface OnTreeMarkClickListener {
        void onClick(View view);
    }


    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeMarkClickListener(OnTreeMarkClickListener onTreeMarkClickListener) {
        this.onTreeMarkClickListener = onTreeMarkClickListener;
    }

    /**
     * @param mTree
     * @param context
     * @param datas
     * @param defaultExpandLevel 默认展开几级树
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public <T> TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
                                   int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        // Converts datas into sorted nodes expanded to defaultExpandLevel, derives the visible
        // rows, and replaces any item click listener already set on mTree.
        mContext = context;

        /**
         * 对所有节点进行排序
         */
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        /**
         * 过滤出可见的节点
         */
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);

        mInflater = LayoutInflater.from(context);

        /**
         * 设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布
         */
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // refreshList runs inside this call, so the listener below reads position from the
                // rebuilt mNodes.
                expandOrCollapse(position);

                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }
        });


    }


    /**
     * A mark listener must have been set first; otherwise this throws a NullPointerException.
     */
    public void OnTreeMarkClick(View view) {
        onTreeMarkClickListener.onClick(view);
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);

        return getConvertView(node, position, convertView, parent);
    }

    /**获得mShowState值*/
    public int getmShowState() {
        return mShowState;
    }

    /**设置mShowState的值*/
    public void setmShowState(int mShowState) {
        LogManager.d(TAG, "setmShowState()");
        // Does not refresh. The caller must trigger refreshList, and before switching to
        // SEARCH_STATUS a non-empty search should already have filled mSearchAllNodes.
        this.mShowState = mShowState;
    }

    /**
     * 相应ListView的点击事件
     *
     * @param position 节点在集合中的索引
     */
    public void expandOrCollapse(int position) {
        // An out-of-range position throws an IndexOutOfBoundsException; the null check below
        // covers only a null element.
        Node n = mNodes.get(position);

        if (n != null)// 排除传入参数错误异常
        {
            // Clicking a leaf changes nothing and does not refresh.
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                refreshList();
            }
        }
    }


    /**
     * 输入框查询节点
     */
    public void onSearchByKey(String str) {
        // Stored before the empty check, so a null or empty key is remembered and later reused in
        // search mode.
        mSearchStr = str;

        // An empty key leaves the previous results and the shown list untouched, and mShowState is
        // not changed.
        if (str == null || "".equals(str)) {
            return;
        }

        LogManager.d(TAG, "onSearchByKey()");
        mSearchAllNodes = TreeHelper.filterNodeByKey(mAllNodes, str);
        TreeHelper.setEnterSearchMark(mSearchAllNodes);

        refreshList();
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        LogManager.d(TAG, "refreshList()");

        if (mShowState == SEARCH_STATUS) {
            LogManager.d(TAG, "refreshList()  mSearchAllNodes");
            mNodes = TreeHelper.filterVisibleNode(mSearchAllNodes);
            // In search mode, group counts are computed over the search results rather than the
            // full tree.
            TreeHelper.setSearchGroupCount(mSearchAllNodes);
        } else {
            LogManager.d(TAG, "refreshList() mAllNodes");
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            TreeHelper.setGroupCount(mAllNodes);

        }
        LogManager.d(TAG, "refreshList() mNodes");
        notifyDataSetChanged();
        LogManager.d(TAG, "refreshList(void)");
    }

    /**
     * 展开树
     *
     * @param expandMap id和展开状态对
     */
    public void expandTree(Map<Integer, Object> expandMap) {

        LogManager.d(TAG, "expandTree()");
        // Expansion states are applied to mAllNodes; refreshList then shows them through the
        // current mode.
        TreeHelper.expandTree(expandMap, mAllNodes);

        refreshList();
    }

    /**
     * 获取树的展开状态
     *
     * @return id和展开状态对
     */
    public Map<Integer, Object> getExpandMap() {
        return TreeHelper.getExpandMap(mAllNodes);
    }


    /**
     * 外部调用：刷新数据以及视图
     *
     * @param datas              传入的数据
     * @param defaultExpandLevel 默认展开几级树
     * @param gpsSet             订阅GPS的集合
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public <T> List<Node> setTreeDatas(List<T> datas, int defaultExpandLevel, Set<String> gpsSet)
            throws IllegalArgumentException, IllegalAccessException {

        LogManager.d(TAG, "setTreeDatas()");

        LogManager.d(TAG, "datas.size()=" + datas.size());

        // Unchecked cast: the elements must already be Node objects, because nothing converts them
        // here. A wrong type fails later, when an element is read as Node.
        mAllNodes = (List<Node>) datas;

        TreeHelper.setGPSSubscribe(gpsSet, mAllNodes);

        LogManager.d(TAG, "mAllNodes.size()=" + mAllNodes.size());
        // Rebuilds rows from mAllNodes directly, without refreshList, so group counts are not
        // recomputed and search mode is not consulted.
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        LogManager.d(TAG, "mNodes.size()=" + mNodes.size());

        notifyDataSetChanged();

        return mAllNodes;
    }


    /**
     * 外部调用：刷新数据以及视图
     *
     * @param datas 传入的数据
     */
    public <T> List<Node> refreshTreeDatas(List<T> datas,
                                           Map<String, Integer> mOLStatusMap,
                                           Map<String, Long> mAlarmStatusMap,
                                           Map<Integer, Object> mExpandMap, Set<String> mGPSSubscribe) {

        // Same unchecked cast as setTreeDatas: the elements must already be Node objects.
        mAllNodes = (List<Node>) datas;

        // Online, alarm, expansion and GPS states are all applied before sortTree, so the sort
        // sees the updated values. Search results are rebuilt only afterwards, from the sorted
        // list.
        TreeHelper.setNodeOLStatus(mOLStatusMap, mAllNodes);
        TreeHelper.refreshNodeAlarmStatus(mAlarmStatusMap, mAllNodes);
        TreeHelper.expandTree(mExpandMap, mAllNodes);
        TreeHelper.setGPSSubscribe(mGPSSubscribe, mAllNodes);

        mAllNodes = TreeHelper.sortTree(mAllNodes);

        if (mShowState == SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.filterNodeByKey(mAllNodes, mSearchStr);
            TreeHelper.setEnterSearchMark(mSearchAllNodes);
        }

        refreshList();
        return mAllNodes;
    }


    /**
     * 外部调用：更新树的数据并刷新列表
     *
     * @param nodes 节点数据
     */
    public void setTreeNodes(List<Node> nodes) {
        LogManager.d(TAG, "setTreeNodes()");

        LogManager.d(TAG, "nodes.size()=" + nodes.size());

        // The synchronized wrapper is backed by nodes, so later changes made through the caller's
        // reference are still visible here.
        mAllNodes = Collections.synchronizedList(nodes);
        refreshList();
    }


    /**
     * 根据在线状态刷新树
     *
     * @param onlineMap 设备在线状态对
     */
    public void updateTreeOLStatus(Map<String, Integer> onlineMap) {
        LogManager.d(TAG, "updateTreeOLStatus()");
        LogManager.d(TAG, "map=" + onlineMap + "  mAllNodes" + mAllNodes);

        TreeHelper.setNodeOLStatus(onlineMap, mAllNodes);

        // Sorting follows the status update, and the search results are rebuilt from the resorted
        // list.
        mAllNodes = TreeHelper.sortTree(mAllNodes);

        if (mShowState == SEARCH_STATUS) {
            mSearchAllNodes = TreeHelper.filterNodeByKey(mAllNodes, mSearchStr);
            TreeHelper.setEnterSearchMark(mSearchAllNodes);
        }

        refreshList();
    }

    /**
     * 根据报警状态刷新树
     *
     * @param alarmSet 设备报警状态集合
     */
    public void updateTreeAlarmStatus(Set<String> alarmSet) {
        LogManager.d(TAG, "updateTreeAlarmStatus()");

        // Unlike updateTreeOLStatus, this neither resorts the tree nor rebuilds the search
        // results.
        TreeHelper.setNodeAlarmStatus(alarmSet, mAllNodes);

        refreshList();
    }


    /**
     * 更新节点Checked状态
     *
     * @param isChecked true:选中 false：未选中
     * @param node      当前节点
     */
    public void updateTreeCheckedStatus(boolean isChecked, Node node) {

        LogManager.d(TAG, "updateTreeCheckedStatus()");

        // In search mode, the checked state is applied within mSearchAllNodes instead of the full
        // tree.
        if (mShowState == SEARCH_STATUS) {
            TreeHelper.setSearchNodeCheckedStatus(isChecked, node, mSearchAllNodes);
        } else {
            TreeHelper.setNodeCheckedStatus(isChecked, node, mAllNodes);
        }
        refreshList();
    }

    /**
     * 获取订阅GPS通道集合
     */
    public Set<String> getGPSSubscribe() {
        // Always reads mAllNodes, whatever the display mode.
        return TreeHelper.getGPSSubscribe(mAllNodes);
    }


    /**
     * Subclasses build each row here; per the BaseAdapter contract, convertView is either a
     * recycled row or null.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

}
