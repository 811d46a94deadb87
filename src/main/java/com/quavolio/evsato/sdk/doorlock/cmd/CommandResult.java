/*
 * Holds the outcome of one door lock command, as handed to IDoorLockCallback.onCommandResult: the
 * command, a result value and payload data. Both values are typed Object, so a reader must cast
 * them.
 */
package com.quavolio.evsato.sdk.doorlock.cmd;

/**
 * EvsaTo Command Result
 */
public class CommandResult {

    private Object data;
    private EDoorCommand doorCommand;
    private Object result;

    public Object getData() {
        return data;
    }

    public EDoorCommand getDoorCommand() {
        return doorCommand;
    }

    public Object getResult() {
        return result;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setDoorCommand(EDoorCommand doorCommand) {
        this.doorCommand = doorCommand;
    }

    public void setResult(Object result) {
        this.result = result;
    }

}
