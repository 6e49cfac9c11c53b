package com.zallalio.liardice.util;

/**
 * EventBus event: actionType names the job, such as "SHAKE", and message its state, such as
 * "isFinish".
 */
public class SyncDataEvent {
    private final String actionType;
    private final String message;

    public SyncDataEvent(String actionType, String message) {
        this.actionType = actionType;
        this.message = message;
    }

    public String getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }
}
