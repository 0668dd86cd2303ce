// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves here:
// the answer to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 done, 1 cancelled, 2 failed. */
    public int errCode;
    public String errMsg;
}
