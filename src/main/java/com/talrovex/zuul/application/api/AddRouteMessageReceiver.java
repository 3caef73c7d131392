/*
 * Turns a bus message whose content is application properties in JSON into a new route by handing
 * the parsed object to the routes service.
 */
package com.talrovex.zuul.application.api;

import com.talrovex.application.client.ao.ApplicationProperties;
import com.talrovex.security.component.common.util.Jsons;
import com.talrovex.security.component.message.bus.MessageReceiver;
import com.talrovex.security.component.message.bus.ao.Message;
import com.talrovex.security.component.message.bus.ao.ReceiveMessageResult;
import com.talrovex.zuul.application.service.ApplicationRoutesService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("add-application-route")
public class AddRouteMessageReceiver implements MessageReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(AddRouteMessageReceiver.class);

    private final ApplicationRoutesService applicationRoutesService;

    public AddRouteMessageReceiver(ApplicationRoutesService applicationRoutesService) {
        this.applicationRoutesService = applicationRoutesService;
    }

    @Override
    public ReceiveMessageResult receive(Message message) {
        LOG.info("receive message: {}", message.getContent());
        // Parse or addRoute failures are not caught here, so they leave receive as exceptions
        // instead of as a failed result.
        ApplicationProperties applicationProperties = Jsons.parse(message.getContent(), ApplicationProperties.class);
        applicationRoutesService.addRoute(applicationProperties);
        // Success is reported whenever addRoute returns without throwing.
        return new ReceiveMessageResult(true, "ok");
    }
}
