/*
 * Unchecked exception that NetService.fetchBody throws when the server answers HTTP 404.
 */
package app.network;

/**
 * 服务端文件未找到异常
 */
class ServerFileNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServerFileNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
