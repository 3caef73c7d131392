package com.talrovex.application.client.ao;

import lombok.Data;

/**
 * Where a special channel sends requests in place of the app's route.
 */
@Data
public class SpecialApplicationInfo {

    /**
     * 0: the server path is a service id; otherwise it is a URL.
     */
    private int pathType;

    private String serverPath;
}
