// Stand-in for Luban (top.zibin:Luban), which no registry serves here:
// hears how a compression went.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
