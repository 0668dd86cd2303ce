// Stand-in for the OAID device-id SDK (MSA), which no registry serves here: the result callback.
package deviceid;

public interface OaidListener {
    void onSuccess(String oaid);

    void onError(Exception exception);
}
