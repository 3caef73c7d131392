/*
 * A receiver's reply: whether the message was taken, with a text about it.
 */
package com.talrovex.security.component.message.bus.ao;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReceiveMessageResult {

    private boolean success;

    private String message;
}
