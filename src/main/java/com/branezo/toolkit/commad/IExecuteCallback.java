/*
 * Callback contract that executes a TaskData and signals success through resolve or failure
 * through reject.
 */
package com.branezo.toolkit.commad;

import com.branezo.toolkit.bean.TaskData;

import java.util.function.Consumer;

//执行回调
public interface IExecuteCallback {

    void apply(TaskData taskData, Consumer<Void> resolve,Consumer<Exception> reject);
}
