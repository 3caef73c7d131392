package com.talrovex.security.component.message.bus;

import com.talrovex.security.component.message.bus.ao.Message;
import com.talrovex.security.component.message.bus.ao.ReceiveMessageResult;

/**
 * Takes the bus messages of one type: the receiver's bean name is that type.
 */
public interface MessageReceiver {

    /**
     * The content is the raw request body; each receiver parses it itself.
     */
    ReceiveMessageResult receive(Message message);
}
