/*
 * Nodes of a tree with three-state checkboxes: each node keeps a check flag and a checkType of
 * all, none or some. Checking a node pushes the state down its subtree, then recomputes checkType
 * upward from the counts of each parent's children.
 */
package com.synero.ui.other;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public abstract class TreeNode {
	
	public static final int CHECKED_ALL = 1;
	public static final int CHECKED_NO = 2;
	public static final int CHECKED_SOME = 3;
	public int checkType = CHECKED_NO;
	public TreeNode parentNode;//¸¸½Úµã¶ÔÏó
	public boolean check = false;//Ô­ÊµtureÃ»Ñ¡ÖÐ
	public boolean isExpand = false;
	private ArrayList<TreeNode> sonNodes = new ArrayList<TreeNode>();
	
	public final static int FIRE_CHECKED_ALL = 1;
	public final static int FIRE_CHECKED_NO = 2;
	public final static int FIRE_CHECKED_SOME = 3;
	private Object tag;
	
	public Object getTag(){
		return tag;
	}
	
	public void setTag(Object o){
		tag = o;
	}
	
	public void addSonNode(TreeNode son){
		sonNodes.add(son);
		// Links the child back, which getLayer and checkParent rely on.
		son.parentNode = this;
	}
	
	public ArrayList<TreeNode> getSonNodes(){
		return sonNodes;
	}
	
	public int getSonNodesCount(){
		return sonNodes.size();
	}
	
	/**
	 * Depth found by walking parents: a root returns 0 and its child 1.
	 */
	public int getLayer(){
		int d = 0;
		if(parentNode != null){
			d++;
			d += parentNode.getLayer();
		}
		return d;
	}
	
	public TreeNode getSonNode(int index){
		return sonNodes.get(index);
	}
	
	/**
	 * Sets this node's checkType, and both check and checkType on every descendant; this node's
	 * own check flag is left to the caller.
	 */
	public void setAllSonNodesChecked(boolean c){
		checkType = c ? CHECKED_ALL : CHECKED_NO;
		int sonNodesCount = sonNodes.size();
		for(int i = 0; i < sonNodesCount; ++i){
			TreeNode tn = sonNodes.get(i);
			tn.check = c;
			tn.setAllSonNodesChecked(c);
		}
	}
	
	/**
	 * Unlike setChecked, leaves the children untouched.
	 */
	public void setInitChecked(boolean c){
		this.check = c;
		checkType = c ? CHECKED_ALL : CHECKED_NO;
		checkParent();
	}
	
	public void setChecked(boolean c){
		this.check = c;
		setAllSonNodesChecked(c);
		checkParent();
	}
	
	//Ñ°ÕÒ¸¸Ç×½Úµã£¬Ö÷Òª¾öÒé¸¸Ç×½ÚµãµÄÑ¡ÖÐÃ»Ñ¡ÖÐ£¬ÔÙ¾öÒé¸¸¸¸Ç×½ÚµãµÄÑ¡ÖÐÃ»Ñ¡ÖÐ£¬ÒÔ´ËÀà×Å
	public void checkParent(){
		if(parentNode != null){
			int childCount = parentNode.getSonNodesCount();
			int selCount = 0;
			int unSelCount  = 0;	
			for(int i = 0; i < childCount; ++i){
				TreeNode n = parentNode.getSonNode(i);
				if(n.checkType == CHECKED_ALL){
					selCount++;
				}
				else if(n.checkType == CHECKED_SOME){
					unSelCount++;
				}
				
			}
			
			//ÐÞ¸Ä¸¸Ç×½ÚµãµÄÑ¡ÖÐÃ»Ñ¡ÖÐ×´Ì¬
			if(selCount==0&&unSelCount==0){
				parentNode.checkType = CHECKED_NO;
			}
			else if(selCount==childCount){
				parentNode.checkType = CHECKED_ALL;
			}
			else if(unSelCount>0||selCount<childCount ){
				parentNode.checkType = CHECKED_SOME;
			}
			
			// Every child's parentNode is this same parent, so this runs the parent's checkParent
			// once per child, carrying the recount up to the root.
			for(int i = 0; i < childCount; ++i){
				TreeNode n = parentNode.getSonNode(i);
				n.parentNode.checkParent();
			}

		}
	}
	
}
