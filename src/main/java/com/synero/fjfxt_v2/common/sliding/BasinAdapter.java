/*
 * Builds a basin tree from a JSON array string and shows it as a flat, indented list in which only
 * expanded branches are visible. The constructor parses the tree once through createTree and
 * findSonTree, then buildNodes flattens the visible nodes into mNodeList, which the list getters
 * read. A child at level n+1 is linked to the parent whose code shares its first 2n characters.
 * notifyDataSetChanged rebuilds the flat list first, so callers change a node's isExpand flag and
 * then call it.
 */
package com.synero.fjfxt_v2.common.sliding;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.jayway.jsonpath.ReadContext;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.ui.other.LiuYuTreeNode;
import com.synero.ui.other.TreeNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.synero.common.androidutils.JsonUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BasinAdapter extends BaseAdapter {

    private Context mContext;
    // 所有无树形信息的数据,以List集合的形式表示,供刷新用
    private ArrayList<LiuYuTreeNode> mNodeList;
    // 父节点,递归生成树所需用
    private ArrayList<LiuYuTreeNode> mParentList;
    private String mFilter;
    private AbsListView.LayoutParams mAbs_son;

    /**
     * Pixel sizes for indentation: a fixed offset plus one step for each level below the first.
     */
    private int mTreePaddingLeft, mTreeOffset;

    /**
     * Node chosen through setCurCheck; getView highlights rows whose code equals its code.
     */
    private LiuYuTreeNode mLastCheck;

    public BasinAdapter(String tree, String mFilter) {
        this.mNodeList = new ArrayList<LiuYuTreeNode>();
        this.mParentList = new ArrayList<LiuYuTreeNode>();
        this.mContext = BaseApplication.getApplication();
        this.mFilter = mFilter;

        mTreePaddingLeft = this.mContext.getResources().getDimensionPixelSize(
                R.dimen.tree_paddingleft);
        mTreeOffset = this.mContext.getResources().getDimensionPixelSize(
                R.dimen.tree_offset_paddingleft);

        createTree(tree);
        // 列表项高度设定
        mAbs_son = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) this.mContext
                .getResources().getDimension(R.dimen.sqfw_dishi_group_height));
        buildNodes();
    }

    private void createTree(String json) {
        // Empty input, or input whose JsonUtil.toJSONObject result holds an "error" object, leaves
        // the tree empty.
        if (StringUtils.isEmpty(json) || JsonUtil.toJSONObject(json).optJSONObject("error") != null)
            return;
        ReadContext ctx = JsonPath.parse(json);
        // The JSON must be a top-level array of maps that carry "code" and "current_level".
        JSONArray source = (JSONArray) ctx.json();
        // 从json中读出一级流域
        List<LinkedHashMap> firstlvlseq = JsonPath.read(source, "$.[?(@.current_level==1)]");
        int len = firstlvlseq.size();
        ArrayList<LiuYuTreeNode> first = new ArrayList<LiuYuTreeNode>();
        for (int i = 0; i < len; i++) {
            LinkedHashMap obj = firstlvlseq.get(i);
            LiuYuTreeNode liuYu = new LiuYuTreeNode(obj);
            first.add(liuYu);
        }
        // 把一级流域从source中去除
        source.removeAll(firstlvlseq);
        findSonTree(first, source);
        mParentList = first;
    }


    private void findSonTree(ArrayList<? extends TreeNode> parentlist, JSONArray source) {
        int count = parentlist.size();
        // Recursion stops when a level has no nodes or every source item has already been placed.
        if (count == 0 || source.size() == 0)
            return;
        for (int i = 0; i < count; i++) {
            LiuYuTreeNode parent = (LiuYuTreeNode) parentlist.get(i);
            int lvl = parent.currentLevel;
            String code = ((LiuYuTreeNode) parentlist.get(i)).code;
            // The prefix length grows with the level: a level-2 parent coded "0103xx" looks for
            // level-3 items whose code starts with "0103". A parent's code must be at least twice
            // its level in length, or substring throws.
            String pre = code.substring(0, lvl * 2);
            List<LinkedHashMap> sonseq = JsonPath.read(source, "$.[?]",
                    new PredicateFilter(lvl * 2, pre, lvl + 1));
            int cnt = sonseq.size();
            // When a parent has any children, a "全流域" entry with the parent's code is inserted
            // first, so the whole basin can be picked as a child.
            if (cnt > 0)
                createAllLiuyuItem(parent);
            for (int k = 0; k < cnt; k++) {

                LiuYuTreeNode node = new LiuYuTreeNode(sonseq.get(k));
                parent.addSonNode(node);
            }
            // 把已找到的子节点从source中移除
            source.removeAll(sonseq);
            // Recursion continues into the new children, the inserted entry included, against what
            // is left of the source.
            findSonTree(parent.getSonNodes(), source);
        }
    }

    private void buildNodes() {
        // With no top-level nodes the flat list is left as it is.
        if (mParentList == null || mParentList.size() == 0) {

        } else {
            mNodeList.clear();
            int count = mParentList.size();
            LiuYuTreeNode n;
            for (int i = 0; i < count; i++) {
                n = mParentList.get(i);
                mNodeList.add(n);
                if (n.isExpand)
                    buildSonNodes(n);
            }
        }
    }

    private void buildSonNodes(TreeNode n) {

        int sonLen = n.getSonNodesCount();
        // Depth-first order puts each son right after its parent and before the parent's next
        // sibling, matching the tree read from top to bottom.
        for (int i = 0; i < sonLen; i++) {
            LiuYuTreeNode t = (LiuYuTreeNode) n.getSonNode(i);
            mNodeList.add(t);
            if (t.isExpand)
                buildSonNodes(t);// 递归
        }
    }

    private void addAllLiuyuItem(ArrayList<LiuYuTreeNode> coll) {
        for (LiuYuTreeNode node : coll) {
            if (node.getSonNodesCount() > 1 && !node.name.endsWith("全流域"))
                createAllLiuyuItem(node);
        }
    }

    private void createAllLiuyuItem(LiuYuTreeNode treeLiuyu) {
        LiuYuTreeNode newNode = new LiuYuTreeNode();
        newNode.name = treeLiuyu.name + "全流域";
        newNode.code = treeLiuyu.code;
        newNode.isExpand = false;
        newNode.currentLevel = treeLiuyu.currentLevel + 1;
        ArrayList<TreeNode> list = treeLiuyu.getSonNodes();
        list.add(0, newNode);
    }

    @Override
    public int getCount() {
        return mNodeList.size();
    }

    @Override
    public LiuYuTreeNode getItem(int position) {
        return mNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.sqfw_liuyu_item, null);
            convertView.setLayoutParams(mAbs_son);
        }

        LiuYuTreeNode obj = getItem(position);
        TextView col = (TextView) convertView;
        // Indentation grows by one step per level, e.g. level 3 gets the offset plus two steps.
        convertView.setPadding(mTreeOffset + mTreePaddingLeft * (obj.currentLevel - 1), 0, 0, 0);

        col.setText(obj.name);

        convertView.setTag(R.id.filternode, obj);
        convertView.setTag(StringUtils.replace(mFilter, "@f@", obj.code));
        convertView.setTag(R.id.filtercode, obj.code);
        convertView.setTag(R.id.filtername, obj.name);
        // The inserted "全流域" entry shares its parent's code, so when both are visible they are
        // highlighted together.
        if (mLastCheck == null || !obj.code.equals(mLastCheck.code)) {
            convertView.setBackgroundResource(R.drawable.sqfw_qyxz_btn);
        } else {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.district_city_select_color));
        }
        if (obj.currentLevel == 1)
            col.setTextColor(mContext.getResources().getColor(
                    R.color.district_province_text_color));
        else
            col.setTextColor(mContext.getResources().getColor(R.color.white));

        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before the base call is what makes expand and collapse changes appear in the
        // list.
        buildNodes();
        super.notifyDataSetChanged();
    }

    public void setCurCheck(LiuYuTreeNode liuyuNode) {
        mLastCheck = liuyuNode;
    }

    class PredicateFilter implements Predicate {

        private int subindex;
        private String pre;
        private int lvl;

        PredicateFilter(int subindex, String pre, int lvl) {
            this.subindex = subindex;
            this.pre = pre;
            this.lvl = lvl;
        }

        @Override
        public boolean apply(PredicateContext ctx) {
            // ObjectUtils.toString turns a missing field into "", and a missing or non-numeric
            // level counts as 1. The code must be at least subindex characters long for the
            // substring.
            LinkedHashMap obj = (LinkedHashMap) ctx.item();
            String code = ObjectUtils.toString(obj.get("code"));
            String lvlstr = ObjectUtils.toString(obj.get("current_level"));
            int lvl = NumberUtils.toInt(lvlstr, 1);
            String t = code.substring(0, subindex);

            return lvl == this.lvl && t.equals(pre);

        }
    }
}
