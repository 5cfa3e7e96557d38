package com.branezo.toolkit.http;

/**
 * Values of the result field in server replies; anything other than SUCCESS counts as failure.
 */
public interface ResponseCode {

    // 正常响应
    int SUCCESS = 1000;

    // 非法 公司与组合
    int FAIL_ILLEGAL = 1001;

    // 已注册
    int FAIL_REGISTED = 1002;

    // 推送失败
    int FAIL_PUSH = 1003;

    // 项目不存在
    int FAIL_PROJECT = 1004;


}
