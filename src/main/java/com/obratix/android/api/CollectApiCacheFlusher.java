/*
 * Background loop that wakes every ten minutes and reads the serialized list of unsent report
 * parameter maps from the "collectApi_params_cache" file. If the list has entries, it empties the
 * file and replays each stored map through a new GameInfocReporter.
 */
package com.obratix.android.api;

import com.obratix.android.utils.FileUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtil;

import java.util.LinkedList;
import java.util.Map;

final class CollectApiCacheFlusher implements Runnable {
    /**
     * 待发送协议入队列，10分钟循环一次
     */
    @Override
    public void run() {
        while (true) {
            try {
                // 600000 ms is 600 s, the ten-minute interval. An interrupt is only logged and the
                // loop goes on.
                Thread.sleep(600000);
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            LinkedList<Map> cache = (LinkedList<Map>) SerializeUtil.deserialize(
                    FileUtils.readFile(CollectApiManager.appContext, "collectApi_params_cache"));
            if (null != cache && cache.size() >= 1) {
                // The file is overwritten with an empty list before the replay, so maps read in
                // this pass are not read again on the next cycle.
                String emptyQueue = SerializeUtil.serialize(new LinkedList<Map>());
                FileUtils.writeFile(CollectApiManager.appContext, "collectApi_params_cache", emptyQueue);
                for (int i = 0; i < cache.size(); i++) {
                    Map item = cache.get(i);
                    new GameInfocReporter(CollectApiManager.appContext).reportCached(CollectApiManager.appContext, item);
                }
            }
        }
    }
}
