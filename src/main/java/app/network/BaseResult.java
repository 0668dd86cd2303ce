/*
 * Holds the outcome fields shared by JSON and XML results. NetService sets status to 1 for success
 * and 2 for failure; it stays 0 until set.
 */
package app.network;

public abstract class BaseResult {
    protected int status;

    protected int code = 0;

    protected String message = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
