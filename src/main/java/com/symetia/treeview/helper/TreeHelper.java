/*
 * Turns flat group and device records into a linked tree of Node objects, flattens it into a
 * depth-first display list, and keeps per-node UI state (expanded, checked, icon, logo, online and
 * alarm flags) in step on that list. A node with a gId other than -1 is treated throughout as a
 * group, and one with gId -1 as a device. Building runs conversion, parent/child linking, root
 * selection, then recursive flattening. Later calls take the flattened list and mutate the shared
 * Node objects in place, so their results show up through every list that holds those nodes. The
 * search variants restrict checking and counting to the nodes present in the list they are given.
 */
package com.symetia.treeview.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import com.symetia.ceibaii.utils.LogManager;
import com.symetia.treeview.bean.TreeBean;
import com.symetia.treeview.beta.R;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own: every method is static and works only through the Node objects and
 * collections passed in.
 */
public class TreeHelper {
	/**
	 * 将用户原始数据转换为树型数据
	 * 
	 * @param datas
	 * @param defaultExpandLevel
	 *            默认展开几级
	 * @return 排序好的nodes
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		// 将用户数据转化为Node
		List<Node> nodes = convetTreeBean2Node((List<TreeBean>) datas);
		// 将Node进行处理，排序
		List<Node> sortedNodes = getRootNodes(nodes);
		// Roots are flattened one after another in list order; each root starts at level 1, so a
		// defaultExpandLevel of 0 or less expands nothing, and 1 expands only the roots.
		List<Node> result = new ArrayList<Node>();
		Log.d("TreeHelper", "addNode()");
		for (Node node : sortedNodes) {
			addNode(result, node, defaultExpandLevel, 1);
		}
		Log.d("TreeHelper", "addNode(void)");
		return result;
	}
	
	/**
	 * Re-sorts group children, then rebuilds the flat list. The expand level of 0 never satisfies
	 * the level check in addNode, so existing expand flags are kept rather than reset.
	 */
	public static List<Node> sortTree(List<Node> nodes) {
		Log.d("TreeHelper", "sortTree()");
		// 对各组的子节点排序
		sortGroupChildren(nodes);
		// 将Node进行处理，排序
		List<Node> sortedNodes = getRootNodes(nodes);
		List<Node> result = new ArrayList<Node>();
		Log.d("TreeHelper", "addNode()");
		for (Node node : sortedNodes) {
			addNode(result, node, 0, 1);
		}
		Log.d("TreeHelper", "addNode(void)");
		Log.d("TreeHelper", "sortTree(void)");
		return result;
	}
	
	/**
	 * Collections.sort is stable, so sorting by licence first and by online state second leaves
	 * leaves ordered by online state, with licence order kept among leaves of equal state. For
	 * example, leaves (B,0), (a,1), (C,1) become (a,1), (C,1), (B,0).
	 */
	public static void sortGroupChildren(List<Node> nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			if (!nodes.get(i).isLeaf()) {
				Collections.sort(nodes.get(i).getChildren(), new LicenceComparator());
				Collections.sort(nodes.get(i).getChildren(), new OLStateComparator());
			}
		}
	}
	
	/**
	 * Orders only pairs of leaves, by licence ignoring case; any pair involving a non-leaf
	 * compares equal, so non-leaves keep their relative order under the stable sort.
	 */
	static class LicenceComparator implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			Node rt1 = (Node) object1;
			Node rt2 = (Node) object2;
			if (rt1.isLeaf() && rt2.isLeaf()) {
				if (rt1.getCarLicence().compareToIgnoreCase(rt2.getCarLicence()) > 0) {// 首先按照名称排序
	                return 1;
	            } else if (rt1.getCarLicence().compareToIgnoreCase(rt2.getCarLicence()) < 0) {
	                return -1;
	            }
			}
			return 0;
		}
	}
	
	/**
	 * Negates the natural order of olState, so a leaf with olState 1 sorts before one with 0;
	 * non-leaf pairs compare equal.
	 */
	@SuppressLint("UseValueOf")
	static class OLStateComparator implements Comparator<Object> {	
		public int compare(Object object1, Object object2) {
			Node rt1 = (Node) object1;
			Node rt2 = (Node) object2;
			if (rt1.isLeaf() && rt2.isLeaf()) {
	            return 0 - (new Integer(rt1.getOlState()).compareTo(new Integer(rt2.getOlState())));
			}
			return 0;
		}
	}

	/**
	 * 转换List<T>为标准树数据
	 * 
	 * @param datas
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private static <T> List<Node> convetData2Node(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		// Builds Nodes by reflection over the datum's own declared fields (inherited fields are
		// not scanned), taking each value from the field that carries the matching annotation.
		Log.d("TreeHelper", "convetData2Node()");
		List<Node> nodes = new ArrayList<Node>();
		// Node对象中的属性即为数据对象中被注解的属性
		Node node = null;
		for (T t : datas) {
			// Fresh defaults per datum: a value whose annotation is on no field stays null for
			// strings or -1 for numbers.
			String id = null;
			int gId = -1, pId = -1;
			String name = null, carLicence = null;
			int channel_count = -1;
			String deviceUserName = null;
			String devicePassword = null;
			String deviceType = null;
			String linkType = null;
			String registerIp = null;
			int registerPort = -1;
			String transmitIp = null;
			int transmitPort = -1;
			String remark = null;
			int visibleChannel = -1;

			Class<? extends Object> clazz = t.getClass();
			Field[] declaredFields = clazz.getDeclaredFields();
			// Each field is tested against every annotation, so one field carrying two annotations
			// fills both values. getInt fails unless the field converts to int, and the String
			// casts fail on non-string values.
			for (Field f : declaredFields) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeGid.class) != null) {
					f.setAccessible(true);
					gId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeName.class) != null) {
					f.setAccessible(true);
					name = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeLicence.class) != null) {
					f.setAccessible(true);
					carLicence = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeChannelCount.class) != null) {
					f.setAccessible(true);
					channel_count = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeUserName.class) != null) {
					f.setAccessible(true);
					deviceUserName = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodePassword.class) != null) {
					f.setAccessible(true);
					devicePassword = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeType.class) != null) {
					f.setAccessible(true);
					deviceType = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeLinkType.class) != null) {
					f.setAccessible(true);
					linkType = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeRegisterIp.class) != null) {
					f.setAccessible(true);
					registerIp = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeRegisterPort.class) != null) {
					f.setAccessible(true);
					registerPort = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeTransmitIp.class) != null) {
					f.setAccessible(true);
					transmitIp = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeTransmitPort.class) != null) {
					f.setAccessible(true);
					transmitPort = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeRemark.class) != null) {
					f.setAccessible(true);
					remark = (String) f.get(t);
				}
				if (f.getAnnotation(TreeNodeVisibleChannel.class) != null) {
					f.setAccessible(true);
					visibleChannel = f.getInt(t);
				}
			}
			// This constructor argument order is shared with convetTreeBean2Node; both must match
			// the Node constructor.
			node = new Node(id, gId, pId, name, carLicence,
					channel_count, deviceUserName, devicePassword, deviceType,
					linkType, registerIp, registerPort, transmitIp,
					transmitPort, remark, visibleChannel);
			nodes.add(node);
		}
		Log.d("TreeHelper", "convetData2Node(1)");
		// 设置nodes间父子关系
		// Scans every datum for each pair, so building the tree is quadratic in the
		// number of nodes. Linking runs both ways because a parent can appear before
		// or after its child in the list. A node whose parent id matches no group id
		// stays parentless and is later picked up as a root.
		for (int i = 0; i < nodes.size(); i++) {
			// For each pair i < j, a j-node whose pId equals the i-node's gId becomes its child;
			// failing that, the i-node becomes a child of a j-node whose gId equals its pId.
			// Example: group (gId 5) and device (gId -1, pId 5) give the device as the group's
			// child in either order.
			Node n = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++) {
				Node m = nodes.get(j);
				if (m.getpId() == n.getgId()) {
					n.getChildren().add(m);
					m.setParent(n);
				} else if (m.getgId() == n.getpId()) {
					m.getChildren().add(n);
					n.setParent(m);
				}
			}
		}
		Log.d("TreeHelper", "convetData2Node(2)");
		// 设置node前icon和logo
		for (Node n : nodes) {
			setNodeIcon(n);
			setNodeLogo(n);
		}
		Log.d("TreeHelper", "convetData2Node(void)");
		
		return nodes;
	}

	/**
	 * 转换List<TreeBean>为标准树数据
	 * 
	 * @param datas
	 * @return
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private static List<Node> convetTreeBean2Node(List<TreeBean> datas)
			throws IllegalArgumentException, IllegalAccessException {
		// Same pipeline as convetData2Node, but values come straight from TreeBean getters instead
		// of annotated fields.
		Log.d("TreeHelper", "convetData2Node()");
		List<Node> nodes = new ArrayList<Node>();
		Node node = null;
		for (TreeBean t : datas) {
			node = new Node(t.getId(), t.getGroupId(), t.getParentId(), t.getName(), t.getCarLicence(),
					t.getChannelCount(), t.getUserName(), t.getDevicePassword(), t.getDeviceType(),
					t.getLinkType(), t.getRegisterIp(), t.getRegisterPort(), t.getTransmitIp(),
					t.getTransmitPort(), t.getRemark(), t.getVisibleChannel());
			nodes.add(node);
		}
		Log.d("TreeHelper", "convetData2Node(1)");
		// 设置nodes间父子关系
		for (int i = 0; i < nodes.size(); i++) {
			Node n = nodes.get(i);
			for (int j = i + 1; j < nodes.size(); j++) {
				Node m = nodes.get(j);
				if (m.getpId() == n.getgId()) {
					n.getChildren().add(m);
					m.setParent(n);
				} else if (m.getgId() == n.getpId()) {
					m.getChildren().add(n);
					n.setParent(m);
				}
			}
		}
		Log.d("TreeHelper", "convetData2Node(2)");
		// 设置node前icon和logo
		for (Node n : nodes) {
			setNodeIcon(n);
			setNodeLogo(n);
		}
		Log.d("TreeHelper", "convetData2Node(void)");
		
		return nodes;
	}

	/**
	 * 获取所有根节点
	 * 
	 * @param nodes
	 * @return
	 */
	private static List<Node> getRootNodes(List<Node> nodes) {
		// Keeps the input order of roots, which sets the order of top-level sections in the
		// flattened list.
		Log.d("TreeHelper", "getRootNodes()");
		List<Node> root = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot()) {
				root.add(node);
			}
		}
		Log.d("TreeHelper", "getRootNodes(void)");
		return root;
	}

	/**
	 * 把一个节点上的所有的内容都挂上去
	 * 
	 * @param nodes
	 * @param node
	 * @param defaultExpandLeval
	 * @param currentLevel
	 */
	private static void addNode(List<Node> nodes, Node node,
			int defaultExpandLeval, int currentLevel) {
		// Every node is appended whatever its expand state; hiding collapsed branches is left to
		// filterVisibleNode. Example: with defaultExpandLevel 2, roots (level 1) and their
		// children (level 2) are expanded, grandchildren are not.
		nodes.add(node);
		if (defaultExpandLeval >= currentLevel) {
			node.setExpand(true);
		}
		
		if (!node.isLeaf()) {
			// 优先添加group
			for (int i = 0; i < node.getChildren().size(); i++) {
				if (node.getChildren().get(i).getgId() != -1) {
					addNode(nodes, node.getChildren().get(i), defaultExpandLeval, currentLevel + 1);
				}
			}
			
			for (int i = 0; i < node.getChildren().size(); i++) {
				if (node.getChildren().get(i).getgId() == -1) {
					addNode(nodes, node.getChildren().get(i), defaultExpandLeval, currentLevel + 1);
				}
			}
		}
	}

	/**
	 * 过滤出所有可见的节点
	 * 
	 * @param nodes
	 * @return
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		// Keeps input order, so passing the pre-order list from addNode yields the rows as
		// displayed. The icon is refreshed here because expand flags may have changed since it was
		// last set.
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// 如果为跟节点，或者上层目录为展开状态
			if (node.isRoot() || node.isParentExpand()) {
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}
	
	/**
	 * 过滤出车牌包含关键字的节点
	 * 
     * @param nodes List<Node>
     * @param keyStr 关键字
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static List<Node> filterNodeByKey(List<Node> nodes, String keyStr) {
		// Matches the licence case-insensitively by substring, so an empty key matches every node.
		// For each match, ancestors are appended first, then the node, then its descendants,
		// giving parent-before-child order in the result.
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			// 如果为车牌包含关键字
			if (node.getCarLicence().toLowerCase().contains(keyStr.toLowerCase())) {
				boolean isContainsKey = false;
				// 向上递归checkedParentnodes、add nodes
				checkParentNode(node, result);
				// 判断添加到父节点,没有包含再添加
				setNodeIcon(node);
				// Groups are de-duplicated by gId and also expanded, so their matched contents
				// show; devices are de-duplicated by id together with parent id.
				if (node.getgId() != -1) {
                    node.setExpand(true);
					for (Node resultNode : result) {
						if (resultNode.getgId() == node.getgId()) {
							isContainsKey = true;
							break;
						}
					}
				} else {
					for (Node resultNode : result) {
						if ((resultNode.getId() != null) && resultNode.getId().equals(node.getId()) && resultNode.getpId() == node.getpId()) {
							isContainsKey = true;
							break;
						}
					}
				}
				if (!isContainsKey) {
					result.add(node);
				}
				// 向下递归checkedChildrennodes、addnodes
				checkChildrenNode(node, result);
			}
		}
		return result;
	}
	
	/**
	 * 向上递归checkedTreeNodes
	 * 
	 * @param node
	 * @param result
	 */
	private static void checkParentNode(Node node, List<Node> result) {
		// Recurses before appending, so ancestors go into the result from the topmost down. Each
		// ancestor is expanded, has its icon refreshed and is skipped if a node with the same gId
		// is already present.
		if (node.getParent() != null) {
			checkParentNode(node.getParent(), result);
			node.getParent().setExpand(true);
			setNodeIcon(node.getParent());
			// 判断添加到父节点,没有包含再添加
			boolean isContainsKey = false;
			for (Node resultNode : result) {
				if (resultNode.getgId() == node.getParent().getgId()) {
					isContainsKey = true;
					break;
				}
			}
			if (isContainsKey) {
			} else {
				result.add(node.getParent());
			}
		}
	}
	
	/**
	 * 向下递归checkedTreeNodes
	 * 
	 * @param node
	 * @param result
	 */
	private static void checkChildrenNode(Node node, List<Node> result) {
		// Walks descendants depth-first, appending each before its own subtree. Child groups are
		// expanded and de-duplicated by gId.
		if (node.getChildren() != null) {
			for (Node child : node.getChildren()) {
				boolean isContainsKey = false;
				setNodeIcon(child);
                if (child.getgId() != -1) {
                    child.setExpand(true);
					for (Node resultNode : result) {
						if (resultNode.getgId() == child.getgId()) {
							isContainsKey = true;
							break;
						}
					}
				} else {
					for (Node resultNode : result) {
						// A device child is already present when a node with its id and parent is.
						if ((resultNode.getId() != null) && resultNode.getId().equals(child.getId()) && resultNode.getpId() == child.getpId()) {
							isContainsKey = true;
							break;
						}
					}
				}
				// 已包含则结束整个子节点处理
				if (isContainsKey) {
					return;
				} else {
					result.add(child);
				}
				// 向下递归
				checkChildrenNode(child, result);
			}
		}
	}

    /**
     * 得到各组节点的展开状态
     * 
     * @param nodes
     * @return Map<Integer, Object>
     */
    @SuppressLint("UseSparseArrays")
	public static Map<Integer, Object> getExpandMap(List<Node> nodes) {
        // Records the expand flag of every group keyed by gId; if two groups share a gId, the
        // later one in the list wins.
        Map<Integer, Object> expandMap = new HashMap<Integer, Object>();
        for (Node node : nodes) {
            if (node.getgId() != -1) {
                expandMap.put(node.getgId(), node.isExpand());
            }
        }

        return expandMap;
    }

    /**
     * 按保存的展开状态展开组节点
     * 
     * @param map
     * @param nodes
     * @return
     */
    public static void expandTree(Map<Integer, Object> map, List<Node> nodes) {
    	// 设置node前勾选状态
    	setExpandMark(nodes);
    	// 固定展开
        for (Node node : nodes) {
            // Groups missing from the saved map keep their current flag; devices are never
            // touched. The checked marks have already been recomputed before this loop.
            if (node.getgId() != -1) {
                if (map.containsKey(node.getgId())) {
                    node.setExpand((Boolean) map.get(node.getgId()));
                }
            }
        }
    }

    /**
     * 设置需要添加选择图标的Node
     * 
     * @param nodes
     * @return
     */
    public static void setExpandMark(List<Node> nodes) {
        // A group with children is checked only when all of its content is checked; a group with
        // no children is always marked checked. Device check flags are read, never changed here.
        for (Node node : nodes) {
            if (node.getgId() != -1) {
                if ((node.getChildren() != null) && node.getChildren().size() > 0) {
                	node.setChecked(isChildAllChecked(node));
				} else {
					node.setChecked(true);
				}
            }
        }
    }

    /**
     * 查找节点是否勾选
     * 
     * @param node
     * @return
     */
    private static boolean isChildAllChecked(Node node) {
        // Returns at the first unchecked device or not-fully-checked child group, so later
        // children are not visited. A child group found fully checked is also marked checked as it
        // is passed. Example: children [group whose devices are all checked, unchecked device]
        // gives true for the first and then false.
        for (Node child : node.getChildren()) {
        	if (child.getgId() != -1) {
                if ((child.getChildren() != null) && child.getChildren().size() > 0) {
                	if (isChildAllChecked(child)) {
                		child.setChecked(true);
                		continue ;
                	}
				} else {
					// 空组直接视为全部勾选
					continue ;
				}
			} else if (child.isChecked()) {
        		continue ;
			}
        	// Reached when a child group is not fully checked, or a device child is unchecked.
        	return false;
        }
        
        return true;
    }
	
	/**
	 * 设置需要添加选择图标的Node(回车)
	 * 
	 * @param nodes
	 * @return
	 */
	public static void setEnterSearchMark(List<Node> nodes) {
		// Same as setExpandMark but counts only children present in nodes; groups with no children
		// are left unchanged rather than forced to checked.
		for (Node node : nodes) {
			if (node.getgId() != -1) {
				if ((node.getChildren() != null) && node.getChildren().size() > 0) {
                	node.setChecked(isSearchChildAllChecked(node, nodes));
				}
			}
		}
	}
    
    /**
     * 查找节点是否勾选(回车)
     * 
     * @param node
     * @return
     */
    private static boolean isSearchChildAllChecked(Node node, List<Node> nodes) {
        // Children absent from the list are skipped and so cannot make the group unchecked. Unlike
        // isChildAllChecked, an empty child group counts only if its own checked flag is set.
        for (Node child : node.getChildren()) {
			if (!isIncludingNode(child, nodes)) {
				continue ;
			}
			if (child.getgId() != -1) {
                if ((child.getChildren() != null) && child.getChildren().size() > 0) {
                	if (isSearchChildAllChecked(child, nodes)) {
                		child.setChecked(true);
                	} else {
                		return false;
					}
				} else if (child.isChecked()) {
            		continue ;
				} else {
            		return false;
				}
			} else if (child.isChecked()) {
        		continue ;
			} else {
				return false;
			}
        }
        
        return true;
    }

    /**
     * Nodes without children get icon -1; a node that has children gets the expand or collapse
     * drawable matching its current flag, so callers re-run this after changing the flag.
     */
    private static void setNodeIcon(Node n) {
        if ((n.getChildren().size() > 0) && (n.isExpand())) {
            n.setIcon(R.drawable.carlist_expand_selector);
        } else if ((n.getChildren().size() > 0) && (!n.isExpand())) {
        	n.setIcon(R.drawable.carlist_collapse_selector);
        } else {
            n.setIcon(-1);
        }
    }
    
    /**
     * Only a childless node with gId -1 counts as a device; every other node, including an empty
     * group, gets the folder logo. For devices the alarm logo applies only while olState is 1; any
     * other olState shows offline even if an alarm is set.
     */
    private static void setNodeLogo(Node n) {
    	if (!(n.getChildren().size() > 0) && n.getgId() == -1) {
            // 设备节点
			if (n.getOlState() == 1) {
				// 设备在线
				if (n.getAlarmState() == 1) {
					// 报警显示
					n.setLogo(R.drawable.car_warning_icon);
				} else {
					// 正常显示
					n.setLogo(R.drawable.car_icon);
				}
			} else {
				// 设备离线
				n.setLogo(R.drawable.car_offline_icon);
			}
        } else {
        	n.setLogo(R.drawable.car_folder_icon);
        }
    }
    
    /**
     * 设置Node上线状态
     * 
     * @param map
     *            Map<String, Integer>
     * @return
     */
    public static void setNodeOLStatus(Map<String, Integer> map, List<Node> nodes) {
		// A null or empty map changes nothing. For each entry only the first node with that id is
		// updated, and its logo is redrawn so the new state is visible.
		if ((map != null) && !map.isEmpty()) {
			for (Map.Entry<String, Integer> entry : map.entrySet()) {
				for (Node node : nodes) {
					if (entry.getKey().equals(node.getId())) {
						node.setOlState(entry.getValue());
						setNodeLogo(node);
						break;
					}
				}
			}
		}
    }

	/**
	 * 设置Node报警状态
	 * 
	 * @param alarmSet
	 *            Set
	 * @return
	 */
	public static void setNodeAlarmStatus(Set<String> alarmSet, List<Node> nodes) {
		// The expiry pass runs first, so an alarm reported again in alarmSet gets a fresh
		// timestamp instead of being cleared. Example: an alarm stamped at t is still on at
		// t+30000 ms and cleared at t+30001 ms.
		for (Node node : nodes) {
			// 报警超过30秒则清除
			if (node.getAlarmState() == 1 && System.currentTimeMillis() - node.getAlarmTimeMillis() > 30 * 1000) {
				node.setAlarmState(0);
				node.setAlarmTimeMillis(0);
				setNodeLogo(node);
			}
		}

		// Null or empty ids are ignored; only the first node with a matching id is set alarmed and
		// stamped with the current time.
		if ((alarmSet != null) && !alarmSet.isEmpty()) {
			for (String key : alarmSet) {
				for (Node node : nodes) {
					if ((key != null) && !"".equals(key) && key.equals(node.getId())) {
						node.setAlarmState(1);
						node.setAlarmTimeMillis(System.currentTimeMillis());
						setNodeLogo(node);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 刷新Node报警状态
	 * 
	 * @param alarmMap
	 *            Map<String, Long>
	 * @return
	 */
	public static void refreshNodeAlarmStatus(Map<String, Long> alarmMap, List<Node> nodes) {
		// Restores an alarm only if it is under 27000 ms old, keeping its original timestamp so
		// setNodeAlarmStatus still expires it about 30 s after it was first raised. Nothing is
		// cleared here.
		for (Map.Entry<String, Long> entry : alarmMap.entrySet()) {
			String key = entry.getKey();
			Long alarmTime = entry.getValue();
			for (Node node : nodes) {
				if ((key != null) && !"".equals(key) && key.equals(node.getId()) && (alarmTime != null)) {
					long time = System.currentTimeMillis() - alarmTime;
					if (time < 27000) {
						node.setAlarmState(1);
						node.setAlarmTimeMillis(alarmTime);
						setNodeLogo(node);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 设置组节点在线设备统计信息
	 * 
	 * @param nodes
	 *            List<Node>
	 * @return
	 */
	public static void setGroupCount(List<Node> nodes) {
		// Relabels every group as its licence text followed by four spaces and "(online/total)".
		// Building from getCarLicence rather than the current name keeps repeated calls from
		// stacking counts.
		LogManager.d("TreeHelper", "setGroupCount()");
		for (Node node : nodes) {
			if (node.getgId() != -1) {
				if ((node.getChildren() != null)) {
					// The counters are fields of one Inner instance, so the recursion adds into a
					// shared total; a new instance per group keeps counts from leaking between
					// groups. Example: a subgroup with 2 devices (1 online) plus one offline
					// direct device gives "(1/3)".
					class Inner {
						int mTotalCount = 0;
						int mOnLineCount = 0;

						private int[] getGroupCount(Node group) {
							for (Node n : group.getChildren()) {
								if (n.getgId() != -1) {
									getGroupCount(n);
								} else {
									mTotalCount = mTotalCount + 1;
									if (n.getOlState() == 1) {
										mOnLineCount = mOnLineCount + 1;
									}
								}
							}
							return new int[] { mOnLineCount, mTotalCount };
						}
					}
					int[] mCount = new Inner().getGroupCount(node);

					String deviceGroupName = node.getCarLicence();
					node.setName(deviceGroupName + "    (" + mCount[0] + "/" + mCount[1] + ")");
				}
			}
		}
		LogManager.d("TreeHelper", "setGroupCount(void)");
	}
	
	/**
	 * 设置组节点在线设备统计信息(回车)
	 * 
	 * @param nodes
	 *            List<Node>
	 * @return
	 */
	public static void setSearchGroupCount(List<Node> nodes) {
		// Same labelling as setGroupCount, but a device is counted only if it appears in nodes.
		LogManager.d("TreeHelper", "setSearchGroupCount()");
		for (Node node : nodes) {
			if (node.getgId() != -1) {
				if ((node.getChildren() != null)) {
					class Inner {
						int mTotalCount = 0;
						int mOnLineCount = 0;

						private int[] getGroupCount(Node group, List<Node> nodes) {
							for (Node n : group.getChildren()) {
								if (n.getgId() != -1) {
									getGroupCount(n, nodes);
								} else if (isIncludingNode(n, nodes)){
									mTotalCount = mTotalCount + 1;
									if (n.getOlState() == 1) {
										mOnLineCount = mOnLineCount + 1;
									}
								}
							}
							return new int[] { mOnLineCount, mTotalCount };
						}
					}
					int[] mCount = new Inner().getGroupCount(node, nodes);
					
					String deviceGroupName = node.getCarLicence();
					node.setName(deviceGroupName + "    (" + mCount[0] + "/" + mCount[1] + ")");
				}
			}
		}
		LogManager.d("TreeHelper", "setSearchGroupCount(void)");
	}
	
	/**
	 * 判断节点是否被包含(回车)
	 * 
	 * @param node
	 *            Node
	 * @param nodes
	 *            List<Node>
	 * @return boolean
	 */
	private static boolean isIncludingNode(Node node, List<Node> nodes) {
		// Linear scan: a group is matched by gId, a device by id, so each call costs the length of
		// the list and an empty list gives false. Callers use it inside loops, making those
		// quadratic.
		boolean isIncluding = false;
		for (Node allNode : nodes) {
			if (node.getgId() != -1) {
				if (node.getgId() != allNode.getgId()) {
					isIncluding = false;
				} else {
					isIncluding = true;
					break;
				}
			} else {
				if (!node.getId().equals(allNode.getId())) {
					isIncluding = false;
				} else {
					isIncluding = true;
					break;
				}
			}
		}
		return isIncluding;
	}
	
	/**
	 * 设置节点勾选状态
	 * 
	 * @param isChecked
	 *            boolean
	 * @param node
	 *            Node
	 * @param nodes
	 *            List<Node>
	 * @return
	 */
	public static void setNodeCheckedStatus(boolean isChecked, Node node, List<Node> nodes) {
		// The first list node equal to the given one is updated, not necessarily the passed
		// object. For a group, descendants are set before the group and ancestors after it, so the
		// parent check sees the new state of this node.
		if (node.getgId() != -1) {
			for (Node treeNode : nodes) {
				if (treeNode.getgId() == node.getgId()) {
					setChildrenNodeCheckedStatus(isChecked, treeNode);
					treeNode.setChecked(isChecked);
					setParentNodeCheckedStatus(isChecked, treeNode);
					break;
				}
			}
		} else {
			for (Node treeNode : nodes) {
				if (node.getId().equals(treeNode.getId())) {
					treeNode.setChecked(isChecked);
					setParentNodeCheckedStatus(isChecked, treeNode);
					break;
				}
			}
		}
	}
	
	/**
	 * 设置父节点勾选状态
	 * 
	 * @param isChecked
	 *            boolean
	 * @param node
	 *            Node
	 * @return
	 */
	private static void setParentNodeCheckedStatus(boolean isChecked, Node node) {
		// Checking makes the parent checked only if every sibling is now checked, otherwise
		// unchecked; unchecking always unchecks the parent. The recursion repeats this up to the
		// root. Example: checking the last unchecked device of a group also checks that group.
		if ((node.getParent() != null) && (node.getParent().getChildren() != null) && node.getParent().getChildren().size() > 0) {
			if (isChecked) {
				boolean isAllChecked = true;
				for (Node child : node.getParent().getChildren()) {
					if (child.isChecked()) {
						continue;
					} else {
						isAllChecked = false;
						break;
					}
				}
				if (isAllChecked) {
					node.getParent().setChecked(isChecked);
				} else {
					node.getParent().setChecked(!isChecked);
				}
			} else {
				node.getParent().setChecked(isChecked);
			}
			setParentNodeCheckedStatus(isChecked, node.getParent());
		}
	}
	
	/**
	 * 设置子节点勾选状态
	 * 
	 * @param isChecked
	 *            boolean
	 * @param node
	 *            Node
	 * @return
	 */
	private static void setChildrenNodeCheckedStatus(boolean isChecked, Node node) {
		// Sets every descendant, depth-first, with no filtering by list membership.
		if (node.getChildren() != null) {
			for (Node child : node.getChildren()) {
				setChildrenNodeCheckedStatus(isChecked, child);
				child.setChecked(isChecked);
			}
		}
	}
	
	/**
	 * 设置节点勾选状态(回车)
	 * 
	 * @param isChecked
	 *            boolean
	 * @param node
	 *            Node
	 * @param nodes
	 *            List<Node>
	 * @return
	 */
	public static void setSearchNodeCheckedStatus(boolean isChecked, Node node, List<Node> nodes) {
		// Search counterpart of setNodeCheckedStatus: the same down-self-up order, with
		// propagation limited to nodes present in the list.
		LogManager.d("TreeHelper", "node.getgId()=" + node.getgId());
		if (node.getgId() != -1) {
			for (Node treeNode : nodes) {
				if (treeNode.getgId() == node.getgId()) {
					setChildrenSearchNodeCheckedStatus(isChecked, treeNode, nodes);
					treeNode.setChecked(isChecked);
					setParentSearchNodeCheckedStatus(isChecked, treeNode, nodes);
					break;
				}
			}
		} else {
			for (Node treeNode : nodes) {
				if (node.getId().equals(treeNode.getId())) {
					treeNode.setChecked(isChecked);
					setParentSearchNodeCheckedStatus(isChecked, treeNode, nodes);
					break;
				}
			}
		}
	}
	
	/**
	 * 设置父节点勾选状态(回车)
	 * 
	 * @param isChecked
	 *            boolean
	 * @param node
	 *            Node
	 * @param nodes
	 *            List<Node>
	 * @return
	 */
	private static void setParentSearchNodeCheckedStatus(boolean isChecked, Node node, List<Node> nodes) {
		if ((node.getParent() != null) && (node.getParent().getChildren() != null) && node.getParent().getChildren().size() > 0) {
			if (isChecked) {
				boolean isAllChecked = true;
				for (Node child : node.getParent().getChildren()) {
					// Siblings absent from the list are treated as checked, so only listed
					// siblings decide the parent's state.
					if (child.isChecked() || !isIncludingNode(child, nodes)) {
						continue;
					} else {
						isAllChecked = false;
						break;
					}
				}
				if (isAllChecked) {
					node.getParent().setChecked(isChecked);
				} else {
					node.getParent().setChecked(!isChecked);
				}
			} else {
				node.getParent().setChecked(isChecked);
			}
			setParentSearchNodeCheckedStatus(isChecked, node.getParent(), nodes);
		}
	}
	
	/**
	 * 设置子节点勾选状态(回车)
	 * 
	 * @param isChecked
	 *            boolean
	 * @param node
	 *            Node
	 * @param nodes
	 *            List<Node>
	 * @return
	 */
	private static void setChildrenSearchNodeCheckedStatus(boolean isChecked, Node node, List<Node> nodes) {
		if (node.getChildren() != null) {
			for (Node child : node.getChildren()) {
				// A child absent from the list is skipped together with its whole subtree.
				if (isIncludingNode(child, nodes)) {
					setChildrenSearchNodeCheckedStatus(isChecked, child, nodes);
					child.setChecked(isChecked);
				}
			}
		}
	}
	
	/**
	 * 获取订阅的GPS的ID
	 * 
	 * @param nodes List<Node>
	 * @return
	 */
	public static Set<String> getGPSSubscribe(List<Node> nodes) {
		// Collects ids of checked devices only; groups are ignored and duplicate ids collapse in
		// the set.
		Set<String> set = new HashSet<String>();
		for (Node node : nodes) {
        	if (node.getgId() == -1) {
				if (node.isChecked()) {
					set.add(node.getId());
				}
        	}
		}
		return set;
	}
	
	/**
	 * 设置，订阅GPS的node节点
	 * 
	 * @param mSet Set<String>
	 * @param nodes List<Node>
	 * @return
	 */
	public static void setGPSSubscribe(Set<String> mSet, List<Node> nodes) {
		// Only sets devices to checked; a device whose id is not in mSet keeps its current flag.
		for (Node node : nodes) {
        	if (node.getgId() == -1) {
				if (mSet.contains(node.getId())) {
					node.setChecked(true);
				}
			}
		}
		// Group check marks are recomputed from the devices just changed, since they depend on
		// their children.
		setExpandMark(nodes);
	}
}
