/*
 * Groups the three listener interfaces that the installPassPort overloads of LsfInstaller call
 * back through, one per upgrade route.
 */
package com.lenovo.lsf.upgrade;

/**
 * 账号应用三种升级方式的完成回调
 */
public class InstallLimite {

    public interface onIPCInstallFinishLisener {
        void onIPCFinish();
    }

    public interface onBackInstallFinishLisener {
        void onBackFinish(boolean isSuss);
    }

    public interface onInstallFinishLisener {
        void onFinish();
    }
}
