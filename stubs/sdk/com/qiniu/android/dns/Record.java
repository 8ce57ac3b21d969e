// Stand-in for com.qiniu.android.dns.Record (Qiniu happy-dns) as api/checknetspeed uses it: a resolved address
// and the latency measured against it. requestime is not a field of the published class; the SDK's modified copy had it.
package com.qiniu.android.dns;

public class Record {
    public String value;
    public long requestime;
}
