/*
 * ActiveAndroid row in table zqsb_file for one attached file: local path, type, title, the HTML
 * snippet stored after upload, and the owning report's id.
 */
package com.synero.fjfxt_v2.zqsb.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "zqsb_file")
public class ZqsbFileModel extends Model {

    @Column(name = "filepath")
    public String filepath;

    @Column(name = "filetype")
    public String filetype;

    @Column(name = "title")
    public String title;

    @Column(name = "relativePath")
    public String relativePath;

    @Column(name = "zqsbid")
    public int zqsbid;
}
