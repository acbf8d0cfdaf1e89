/*
 * Gson-mapped reply from the resource server after an upload callback, with big, small and plain
 * urls, wid, success flag and message.
 */
package com.belvilor.android.general_child.upload.model;

import com.google.gson.annotations.Expose;

/**
 * 回调资源服务器后，接收返回的数据
 */
public class CallbackServerReturn {
    @Expose
    public String bigUrl;
    @Expose
    public String wid;
    @Expose
    public boolean success;
    @Expose
    public String url;
    @Expose
    public String msg;
    @Expose
    public String smallUrl;

}
