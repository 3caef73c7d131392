package com.talrovex.security.consensus.message;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The application that a request was routed to, sent downstream as X-Application-Info.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApplicationInfo {

    /**
     * Written as JSON into the header, so renaming the field changes what downstream reads.
     */
    private String appId;
}
