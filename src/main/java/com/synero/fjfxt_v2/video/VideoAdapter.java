/*
 * Builds and displays a collapsible tree of areas and cameras from two JSON arrays. createTree
 * makes top-level area nodes from codes ending in "00". findSonTree then recursively attaches the
 * remaining areas by code prefix and cameras by area_code prefix, removing each matched entry from
 * its working array so it is attached once. buildNodes flattens the tree into mNodeList, following
 * only expanded nodes, and getView draws that list with an indent per level.
 */
package com.synero.fjfxt_v2.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.synero.fjfxt_v2.R;
import com.synero.fjfxt_v2.common.base.BaseApplication;
import com.synero.ui.other.TreeNode;
import com.synero.ui.other.VideoListTreeNode;

import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.synero.common.androidutils.LogUtils;

import org.apache.commons.lang3.ObjectUtils;

@SuppressWarnings("unchecked")
public class VideoAdapter extends BaseAdapter {
    // 节点类型：区域
    private static final int TYPE_AREA = 1;
    // 节点类型：摄像点
    private static final int TYPE_CAMERA = 2;

    private ArrayList<VideoListTreeNode> mParentList; // 存放树结构
    /**
     * Flattened pre-order list of visible nodes; ListView positions index this list.
     */
    private ArrayList<VideoListTreeNode> mNodeList; // 存放用于展示的树
    private Context mContext = null;
    private int mTreePaddingLeft;

    public VideoAdapter(String videoList, String cameraList, String treefilter) {
        mNodeList = new ArrayList<VideoListTreeNode>();
        mContext = BaseApplication.getApplication();
        mTreePaddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.tree_paddingleft);
        createTree(videoList, cameraList);
        buildNodes();
    }

    private void createTree(String videoList, String cameraList) {

        // Both strings must parse to JSON arrays or the casts fail. The arrays are consumed as
        // nodes are attached.
        JSONArray arr_src = (JSONArray) JsonPath.parse(videoList).json();
        JSONArray arr_camera = (JSONArray) JsonPath.parse(cameraList).json();

        // TopFilter keeps entries whose code ends with "00", e.g. "110000"; a missing code becomes
        // "" and never matches.
        List<JSONObject> top_src = (List<JSONObject>) JsonPath.read(arr_src, "$.[?]", new TopFilter("00"));

        int top_count = top_src.size();

        ArrayList<VideoListTreeNode> parentlist = new ArrayList<VideoListTreeNode>();
        int lvl = 1;
        int type = TYPE_AREA;
        for (int i = 0; i < top_count; i++) {
            VideoListTreeNode node = new VideoListTreeNode(
                    top_src.get(i), lvl, type);
            parentlist.add(node);
        }

        //all_src 数组中移除顶级域
        arr_src.removeAll(top_src);

        LogUtils.d("------TAG p---------", "size=" + parentlist.size());


        // With the top entries already removed from arr_src, the remaining areas and all cameras
        // are distributed below the roots.
        findSonTree(parentlist, arr_src, arr_camera);

        //用parentlist 替换掉原先的mParentList
        mParentList = parentlist;
    }

    private void findSonTree(ArrayList<? extends TreeNode> parentlist, JSONArray src, JSONArray arr_camera) {
        int pcount = parentlist.size();
        // Recursion stops when this level has no nodes or nothing is left to place in either
        // array.
        if (pcount != 0 && (src.size() != 0 || arr_camera.size() != 0)) {
            LogUtils.e("--------TAG---findSonTree--", " parentlist count =" + pcount + "src .lentght="
                    + src.size() + "camera.size()= " + arr_camera.size());
            for (int i = 0; i < pcount; i++) {
                VideoListTreeNode parent = (VideoListTreeNode) parentlist.get(i);

                int lvl = parent.level;
                String prefix = ((VideoListTreeNode) parentlist.get(i)).code;

                //匹配子节点下的区域节点
                int subindex = (lvl + 1) * 2;

                // The child prefix is the first (level + 1) * 2 characters of the parent code. A
                // level 1 parent "110000" gives "1100" and matches "110105". Longer lengths are
                // clamped to the code's length, so deeper parents match on their full code.
                if (subindex > prefix.length()) {//编码不够长时，用整个编码作为前缀
                    subindex = prefix.length();
                }
                prefix = prefix.substring(0, subindex);
                int type = TYPE_AREA;

                AreaFilter af = new AreaFilter(subindex, prefix, type);
                List<JSONObject> son_src = (List<JSONObject>) JsonPath.read(src, "$.[?]", af);
                // Matched areas leave src, so an area that several parents match goes to the first
                // one reached.
                src.removeAll(son_src);

                int sonlen = son_src.size();
                for (int j = 0; j < sonlen; j++) {
                    //建立子节点
                    VideoListTreeNode n = new VideoListTreeNode(
                            son_src.get(j), lvl + 1, type);

                    parent.addSonNode(n);
                }

                // Cameras are attached only under nodes at level 2 or deeper.
                final int LVL_SITE = 2;
                //匹配子节点下的摄像点
                if (lvl >= LVL_SITE) {
                    type = TYPE_CAMERA;
                    // Cameras match when area_code starts with the parent's full code, e.g.
                    // "110105" under parent "110105".
                    prefix = ((VideoListTreeNode) parentlist.get(i)).code;


                    subindex = 6;

                    af = new AreaFilter(subindex, prefix, type);
                    List<JSONObject> son_camera = (List<JSONObject>) JsonPath.read(arr_camera, "$.[?]", af);

                    sonlen = son_camera.size();

                    if (sonlen > 0) {
                        // A parent takes its cameras before its sons are visited, so any camera
                        // whose area_code starts with this code is attached here.
                        arr_camera.removeAll(son_camera);
                    }


                    for (int j = 0; j < sonlen; j++) {
                        //建立子节点
                        VideoListTreeNode n = new VideoListTreeNode(son_camera.get(j), lvl + 1, type);
                        parent.addSonNode(n);
                    }
                }

                // Depth-first: this parent's whole subtree is built before its next sibling,
                // sharing the same shrinking arrays.
                findSonTree(parent.getSonNodes(), src, arr_camera);
            }
        }

    }

    private void buildNodes() {
        mNodeList.clear();
        int count = mParentList.size();
        for (int i = 0; i < count; i++) {
            VideoListTreeNode n = mParentList.get(i);
            mNodeList.add(n);//先加入树节点

            // Collapsed nodes still appear, but their descendants are skipped.
            if (n.isExpand) {//遍历展开的节点
                buildSonNodes(n);
            }
        }
    }


    private void buildSonNodes(TreeNode n) {
        int sonLen = n.getSonNodesCount();

        for (int i = 0; i < sonLen; i++) {
            VideoListTreeNode t = (VideoListTreeNode) n.getSonNode(i);
            mNodeList.add(t);

            if (t.isExpand) {
                buildSonNodes(t);
            }
        }

    }

    @Override
    public int getCount() {
        return mNodeList.size();
    }

    @Override
    public VideoListTreeNode getItem(int position) {
        return mNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.video_list_item, null);
        }

        VideoListTreeNode obj = getItem(position);

        TextView tvTitle = (TextView) convertView.findViewById(R.id.tvContext);
        ImageView img = (ImageView) convertView.findViewById(R.id.img_arrow);
        // Indent grows by tree_paddingleft per level below the first, so level 1 gets 0 and level
        // 3 gets twice the dimension.
        convertView.setPadding(mTreePaddingLeft * (obj.level - 1), 0, 0, 0);


        if (obj.type == TYPE_AREA) {//区域节点
            if (obj.isExpand) {
                img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.arrow_d));
            } else {
                img.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.arrow_r));
            }

            img.setVisibility(View.VISIBLE);
            tvTitle.setText(obj.name);
        } else {
            JSONObject json = obj.jsonObj;
            // ObjectUtils.toString turns a missing field into "", so absent values leave blank
            // gaps in the title.
            String type = org.apache.commons.lang3.ObjectUtils.toString(json.get("type"));
            String vdnm = org.apache.commons.lang3.ObjectUtils.toString(json.get("vdnm"));
            String dep = org.apache.commons.lang3.ObjectUtils.toString(json.get("department"));

            img.setVisibility(View.GONE);
            tvTitle.setText(vdnm + " " + dep + "  " + type);


        }

        // Node, code and name are stored under separate tag keys so they can be read back from the
        // row view.
        convertView.setTag(R.id.filternode, obj);
        convertView.setTag(R.id.filtercode, obj.code);
        convertView.setTag(R.id.filtername, obj.name);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Changing a node's isExpand shows only after this rebuild of the flattened list.
        buildNodes();// 重建用于展示的节点列表
        super.notifyDataSetChanged();
    }

    private class TopFilter implements Predicate {
        private String suffix;
        private String pre;
        private int lvl;

        public TopFilter(String subfix) {
            this.suffix = subfix;
        }

        @Override
        public boolean apply(Predicate.PredicateContext ctx) {
            JSONObject v = (JSONObject) ctx.item();

            String code = org.apache.commons.lang3.ObjectUtils.toString(v.get("code"));


            return code.endsWith(suffix);
        }

    }

    /**
     * Matches entries whose code (areas) or area_code (cameras) starts with pre; type picks which
     * field is read.
     */
    private class AreaFilter implements Predicate {
        private int subindex;
        private String pre;
        private int type;

        public AreaFilter(int index, String prefix, int type) {
            this.subindex = index;
            this.pre = prefix;
            this.type = type;
        }

        @Override
        public boolean apply(Predicate.PredicateContext ctx) {
            JSONObject v = (JSONObject) ctx.item();

            String code = "";

            if (type == TYPE_AREA) {
                code = org.apache.commons.lang3.ObjectUtils.toString(v.get("code"));
            } else {
                code = org.apache.commons.lang3.ObjectUtils.toString(v.get("area_code"));
            }


            return code.startsWith(pre);
        }

    }

}
