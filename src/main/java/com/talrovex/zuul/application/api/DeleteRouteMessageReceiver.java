/*
 * Deletes a route when a bus message arrives, passing the raw message content unchanged to the
 * routes service as its key.
 */
package com.talrovex.zuul.application.api;

import com.talrovex.security.component.message.bus.MessageReceiver;
import com.talrovex.security.component.message.bus.ao.Message;
import com.talrovex.security.component.message.bus.ao.ReceiveMessageResult;
import com.talrovex.zuul.application.service.ApplicationRoutesService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("delete-application-route")
public class DeleteRouteMessageReceiver implements MessageReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteRouteMessageReceiver.class);

    @Autowired
    private ApplicationRoutesService applicationRoutesService;

    @Override
    public ReceiveMessageResult receive(Message message) {
        LOG.info("receive message: {}", message.getContent());
        // The content is neither parsed nor checked; any exception from deleteRoute escapes
        // receive, otherwise success is reported.
        applicationRoutesService.deleteRoute(message.getContent());
        return new ReceiveMessageResult(true, "ok");
    }
}
