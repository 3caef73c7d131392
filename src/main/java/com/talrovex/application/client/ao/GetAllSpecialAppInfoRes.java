package com.talrovex.application.client.ao;

import java.util.Map;

import lombok.Data;

/**
 * Answer of the application center with every app's special channels.
 */
@Data
public class GetAllSpecialAppInfoRes {

    /**
     * App id -> user level -> channel.
     */
    private Map<String, Map<String, SpecialApplicationInfo>> appInfo;
}
