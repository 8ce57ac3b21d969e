/*
 * Scans a list of addresses forward from a given index and returns the index of the first one
 * whose verification call through ConfigManager.verifyChannel answers HTTP 200. Every probe uses
 * one OkHttp client built from the remote-config sniff timeouts, with connection retry turned off
 * so each failure surfaces quickly.
 */
package com.android.data.sdk.net;

import okhttp3.OkHttpClient;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.ConfigManager;
import com.android.data.sdk.api.RemoteConfig;
import com.android.data.sdk.domain.model.Timeout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HostProber
{
    private PreDefined preDefined;

    public HostProber(PreDefined preDefined)
    {
        this.preDefined = preDefined;
    }

    // 返回第一个可用地址的下标，全部不可用时返回列表长度
    public int findAvailableHost(int idx, List<String> addresses)
    {
        // A null list returns idx unchanged. When no address answers 200 the result equals the
        // list size, e.g. size 3 starting at 1 with both probes failing gives 3; an idx already at
        // or past the size comes back as is.
        if (addresses != null)
        {
            int size = addresses.size();
            RemoteConfig remoteConfig = RemoteConfig.getInstance();
            Timeout timeout = remoteConfig.getSniffTimeout();
            OkHttpClient probeClient = new OkHttpClient.Builder()
                    .connectTimeout(timeout.getConnectTimeout(),
                            TimeUnit.MILLISECONDS)
                    .readTimeout(timeout.getReadTimeout(),
                            TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            for (; idx < size; ++idx)
            {
                String address = addresses.get(idx);
                try
                {
                    ConfigManager manager = new ConfigManager(preDefined);
                    // Any code other than 200, and any IOException, counts as unavailable and
                    // moves on to the next index.
                    int code = manager.verifyChannel(probeClient, address);
                    if (code == 200)
                    {
                        return idx;
                    }
                }
                catch (IOException ignore) {}
            }
        }
        return idx;
    }
}
