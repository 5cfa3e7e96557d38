package com.branezo.routerservice.policy;

import com.branezo.toolkit.bean.TaskData;

import java.util.function.Consumer;

/**
 * One server task to carry out. execute must end in exactly one of the callbacks: onSuccess with
 * null when the task was applied, onError with the cause when it was not.
 */
public abstract class Order {
    protected TaskData taskData;
    protected long taskId;

    protected Order(TaskData taskData, long taskId) {
        this.taskData = taskData;
        this.taskId = taskId;
    }

    /**
     * PolicyBroker.run calls this once per task and treats a throw from it as onError.
     */
    public abstract void execute(Consumer<Void> onSuccess, Consumer<Exception> onError);
}
