/*
 * Holds one permission name as a string constant, nested under a class named permission.
 */
package com.synero.fjfxt_v2;

public final class Manifest { 
    public static final class permission {
        public static final String fjfxt_v2="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.synero.fjfxt_v2";
    }
}
