/*
 * Two outcomes of an unzip: the target folder on success, a message on failure.
 */
package com.rallalia.base.listener;

/** What UnzipTools.unZip reports. */
public interface IUnzipFilesListener {
    void UnzipSuccess(boolean isSuccess, String descDir);

    void UnzipFailed(boolean isSuccess, String errorMsg);
}
