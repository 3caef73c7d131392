/*
 * A bus message: its type, which is the request path segment, and the raw request body.
 */
package com.talrovex.security.component.message.bus.ao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Message {

    private String type;

    private String content;
}
