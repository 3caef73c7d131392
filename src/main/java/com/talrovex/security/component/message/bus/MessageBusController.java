/*
 * Receives bus messages over HTTP and hands each one, by the type in its path, to the
 * MessageReceiver bean of that name; the receiver's result is the response.
 */
package com.talrovex.security.component.message.bus;

import com.talrovex.security.component.message.bus.ao.Message;
import com.talrovex.security.component.message.bus.ao.ReceiveMessageResult;

import java.util.Map;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Hands a bus message to the {@link MessageReceiver} whose bean name is the message type.
 */
@RestController
public class MessageBusController {

    /**
     * Spring fills this map with every MessageReceiver bean, keyed by bean name.
     */
    private final Map<String, MessageReceiver> receivers;

    public MessageBusController(Map<String, MessageReceiver> receivers) {
        this.receivers = receivers;
    }

    @PostMapping("/message-bus/{type}")
    public ReceiveMessageResult receive(@PathVariable String type, @RequestBody String content) {
        MessageReceiver receiver = receivers.get(type);
        // An unknown type is answered with success false and a normal status, not with an error
        // status.
        if (receiver == null) {
            return new ReceiveMessageResult(false, "no receiver for message type " + type);
        }
        // The body goes through as unparsed text, so each receiver reads its own format, such as
        // JSON properties or a bare app id.
        return receiver.receive(new Message(type, content));
    }
}
