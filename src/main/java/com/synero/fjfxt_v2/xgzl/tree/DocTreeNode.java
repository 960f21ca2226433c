/*
 * Tree list node that adds a public document name field to the base TreeNode.
 */
package com.synero.fjfxt_v2.xgzl.tree;

import com.synero.ui.other.TreeNode;

/**
 * 树形列表的 Node
 */
public class DocTreeNode extends TreeNode {
	  
	  public String docName;//其他文件名
	 
}
