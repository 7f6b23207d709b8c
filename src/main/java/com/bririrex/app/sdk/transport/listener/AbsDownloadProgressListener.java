/*
 * Adds a public tag field that a caller can attach to a download listener.
 */
package com.bririrex.app.sdk.transport.listener;

public abstract class AbsDownloadProgressListener implements DownloadProgressListener
{
    public Object objTag;
}
