/*
 * Wraps ActiveAndroid queries over the zqsb and zqsb_file tables. Reports are saved, listed newest
 * first, fetched or deleted by _id, and marked ok after upload. File rows are tied to their report
 * through zqsbid and later get their uploaded HTML snippet written back.
 */
package com.synero.fjfxt_v2.zqsb.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.synero.fjfxt_v2.zqsb.db.ZqsbFileModel;
import com.synero.fjfxt_v2.zqsb.db.ZqsbModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片拍照信息
 */
public class ZqsbDao {
    public ZqsbDao() {

    }

    /**
     * 添加拍照上报信息
     *
     * @param zqsb
     */
    public void addZqsb(ZqsbModel zqsb) {
        zqsb.save();
    }

    /**
     * 更新是否上报状态
     */
    public void updateState(int mid) {
        // Sets state to ok for the row with the given _id, replacing the default no that new
        // ZqsbModel rows carry.
        String sql = "update zqsb set state='ok' where _id=?";
        SQLiteUtils.execSql(sql, new Object[]{Integer.valueOf(mid)});
    }

    /**
     * 删除拍照上报信息
     *
     * @param mid
     */
    public void deleteZqsb(int mid) {
        new Delete().from(ZqsbModel.class)
                .where("_id=?", mid).execute();
    }

    /**
     * 获取拍照上报信息
     *
     * @param mid
     */
    public ZqsbModel getZqsbOne(int mid) {
        return new Select().from(ZqsbModel.class)
                .where("_id=?", mid).executeSingle();
    }

    /**
     * 获取拍照上报信息
     */
    public List<ZqsbModel> getZqsbList() {
        // Newest first by the time column, which holds text, so the order comes from string
        // comparison.
        return new Select().from(ZqsbModel.class).
                orderBy("time desc").
                execute();

    }


    /**
     * 添加文件上传信息
     *
     * @param fileList
     * @param zqsbId
     */
    public void addZqsbFile(ArrayList<ZqsbFileModel> fileList, int zqsbId) {
        // Links each file to the report id and saves all of them inside one transaction, so they
        // are committed together.
        ActiveAndroid.beginTransaction();
        for (ZqsbFileModel fileModel : fileList) {
            fileModel.zqsbid = zqsbId;
            fileModel.save();
        }
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }

    /**
     * 拍照上报信息上传成功后，只要更新数据库上的上传成功地址
     */
    public void updateFileInfo(ZqsbModel mZqsb, ZqsbFileModel zqsbFileModel) {

        // Matches both the file id and its report id, so a file belonging to another report is
        // left unchanged; only relativePath is written.
        new Update(ZqsbFileModel.class)
                .set("relativePath=?", zqsbFileModel.relativePath)
                .where("_id=? and zqsbid = ?", zqsbFileModel.getId(),
                        mZqsb.getId()).execute();
    }

    /**
     * 取得某条拍照上报的文件信息
     *
     * @param zqsbId
     */
    public List<ZqsbFileModel> getFileList(int zqsbId) {
        return new Select().from(ZqsbFileModel.class)
                .where("zqsbid=?", zqsbId).execute();
    }
}
