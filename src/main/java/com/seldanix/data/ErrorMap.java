package com.seldanix.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay flow's own error codes, for failures that the pay server does not describe itself.
 */
public class ErrorMap {

    /**
     * Filled once in the static block and only read afterwards, so concurrent lookups need no
     * lock.
     */
    private static final Map<Integer, String> DESCRIPTIONS = new HashMap<Integer, String>();

    static {
        DESCRIPTIONS.put(10000, "支付服务器无响应");
        DESCRIPTIONS.put(10001, "消费编号解析失败");
        DESCRIPTIONS.put(10004, "支付令牌解析失败");
        DESCRIPTIONS.put(10006, "余额查询无响应");
        DESCRIPTIONS.put(10007, "余额解析失败");
        DESCRIPTIONS.put(10009, "订单查询超时");
        DESCRIPTIONS.put(10010, "订单状态解析失败");
    }

    public static ErrorData getErrorData(int errorCode) {
        ErrorData errorData = new ErrorData();
        errorData.setErrorCode(errorCode);
        String description = DESCRIPTIONS.get(errorCode);
        // A code missing from the table still gets a description, never null.
        errorData.setErrorDescription(description != null ? description : "未知错误");
        return errorData;
    }
}
