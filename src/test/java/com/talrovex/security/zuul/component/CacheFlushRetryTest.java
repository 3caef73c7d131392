/*
 * Checks that ApiFlowLimitCacheFlushLogic tries a failed fetch of flow-limit rules again as often
 * as configured, and that a flush whose tries all fail leaves the cache with the rules from the
 * last good flush.
 */
package com.talrovex.security.zuul.component;

import com.talrovex.application.client.SecurityApplicationClient;
import com.talrovex.application.client.ao.ApiFlowLimitInfo;
import com.talrovex.security.component.cache.base.LocalCache;
import com.talrovex.security.component.cache.base.impl.SimpleLocalCache;
import com.talrovex.zuul.application.cache.ApiFlowLimitCacheFlushLogic;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

class CacheFlushRetryTest {

    @Test
    void aFlushWhoseBackendIsDownIsTriedAgainAsConfigured() {
        SecurityApplicationClient client = mock(SecurityApplicationClient.class);
        List<ApiFlowLimitInfo> rules = Collections.singletonList(new ApiFlowLimitInfo());
        // The first call throws and the second returns one app's rules, so the single retry
        // allowed below is enough to fill the cache.
        when(client.getAllApiFlowLimitInfoMap())
                .thenThrow(new IllegalStateException("down"))
                .thenReturn(Collections.singletonMap("demo", rules));
        ZuulComponentConfig config = new ZuulComponentConfig();
        config.setRetryTimes(1);
        config.setRetryIntervalMillis(0);
        LocalCache cache = new SimpleLocalCache();

        new ApiFlowLimitCacheFlushLogic(client, config)._flush(cache);
        assertThat(cache.get("demo", List.class)).isEqualTo(rules);

        // From here on every call throws, so the second flush uses up its one retry without
        // getting any rules.
        when(client.getAllApiFlowLimitInfoMap()).thenThrow(new IllegalStateException("down"));
        new ApiFlowLimitCacheFlushLogic(client, config)._flush(cache);
        // Four is two calls per flush, one try plus one retry, and the second flush returned
        // without throwing.
        verify(client, times(4)).getAllApiFlowLimitInfoMap();
        assertThat(cache.get("demo", List.class)).isEqualTo(rules);
    }
}
