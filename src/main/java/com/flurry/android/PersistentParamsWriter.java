/*
 * Writes install parameters to the receiver's params file as key=value pairs joined by "&", each
 * piece written as a length-prefixed UTF string, followed by a zero short. It runs as a task and
 * logs every failure rather than throwing.
 */
package com.flurry.android;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

final class PersistentParamsWriter implements Runnable {
    
    private InstallReceiver receiver;
    private Map params;
    
    PersistentParamsWriter(InstallReceiver installReceiver, Map params) {
        this.receiver = installReceiver;
        this.params = params;
    }
    
    @Override
    public final void run() {
        DataOutputStream outputStream = null;
        try {
            File file = this.receiver.paramsFile.getParentFile();
            // mkdirs returns false for a directory that already exists, so exists() is needed to
            // accept that case.
            if (file.mkdirs() || file.exists()) {
                outputStream = new DataOutputStream(new FileOutputStream(this.receiver.paramsFile));
                Iterator it = this.params.entrySet().iterator();
                boolean first = true;
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry)it.next();
                    if (first) {
                        first = false;
                    } else {
                        outputStream.writeUTF("&");
                    }
                    // Keys and values are cast to String. A null value makes writeUTF throw, which
                    // the catch below logs.
                    outputStream.writeUTF((String)entry.getKey());
                    outputStream.writeUTF("=");
                    outputStream.writeUTF((String)entry.getValue());
                }
                // For an empty map, this zero short is the only thing written.
                outputStream.writeShort(0);
                // Returning here still runs the finally block, which closes the stream.
                return;
            }
            FlurryLog.error("InstallReceiver", "Unable to create persistent dir: " + file);
        } catch (Throwable throwable) {
            FlurryLog.error("InstallReceiver", "", throwable);
        } finally {
            FlurryUtils.closeQuietly(outputStream);
        }
    }
}
