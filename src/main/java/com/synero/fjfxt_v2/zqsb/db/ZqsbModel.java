/*
 * ActiveAndroid row in table zqsb holding one report's title, user id, content and time text, plus
 * an upload state that starts as no and becomes ok after a successful content post.
 */
package com.synero.fjfxt_v2.zqsb.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "zqsb")
public class ZqsbModel extends Model {

    /**
     * 标题
     */
    @Column(name = "title")
    public String title;

    /**
     * 用户id
     */
    @Column(name = "userid")
    public String userid;

    /**
     * 内容
     */
    @Column(name = "content")
    public String content;

    /**
     * 时间
     */
    @Column(name = "time")
    public String time;

    /**
     * 是否上报完毕
     */
    @Column(name = "state")
    public String state = "no";
}
