/*
 * Writes the stored buvid pair to Documents/environment.pub as an 8-byte check of the JSON bytes
 * followed by those bytes. Nothing is written when there is no current buvid or no path, and every
 * error is swallowed.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.buvid.CodingProtocol;
import com.obratix.android.buvid.StoragePaths;
import com.obratix.android.dc.buvid.BuvidPrefs;

import java.io.FileOutputStream;

import org.json.JSONObject;

// Shares the stored buvid as the public environment file that buvid.PublicEnvReader reads:
// Documents/environment.pub = [8-byte CodingProtocol check][{"buvid":…,"buvid2":…}]
public class BuvidFileWriter {
    public static void init(Context context) {
        FileOutputStream out = null;
        try {
            BuvidRecord record = BuvidPrefs.loadBuvidRecord(context);
            if (record == null || TextUtils.isEmpty(record.curBuvid)) {
                return;
            }
            String path = StoragePaths.getDocumentsPath("environment.pub");
            if (path == null) {
                return;
            }
            JSONObject object = new JSONObject();
            // org.json drops a key that is put with null, so when there is no old buvid the file
            // holds only buvid2.
            object.put("buvid", record.oldBuvid);
            object.put("buvid2", record.curBuvid);
            byte[] content = object.toString().getBytes();

            // Opening the stream truncates any earlier file before the check and the JSON are
            // written.
            out = new FileOutputStream(path);
            out.write(CodingProtocol.checksum(content));
            out.write(content);
        } catch (Throwable e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignore) {
            }
        }
    }
}
