package com.talrovex.security.bus.client.ato.vo;

import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * Answer of the security bus with the permission-free URLs of each app.
 */
@Data
public class GetCheckPermControlUrlsRes {

    /**
     * App id -> the Ant patterns that need no permission.
     */
    private Map<String, Set<String>> urls;
}
