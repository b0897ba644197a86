package com.zallador.platform.management.remote.core.jersey.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Form;

import org.glassfish.jersey.message.internal.FormProvider;
import org.glassfish.jersey.server.internal.InternalServerProperties;

/**
 * The login filter before the Jersey servlet reads request parameters, so the container has
 * consumed the body of a form request (application/x-www-form-urlencoded) before Jersey sees it.
 * Jersey then keeps the container's parameters only for {@code @FormParam}, as a request property.
 * This filter gives such a request its form back as the (encoded) entity, so that resources that
 * take the form as a {@code MultivaluedMap} entity get its fields.
 */
@PreMatching
public class FormEntityFilter implements ContainerRequestFilter {

    @Override public void filter(ContainerRequestContext request) throws IOException {
        // Jersey sets the property only for a form request whose entity is gone.
        Form form = (Form) request.getProperty(InternalServerProperties.FORM_DECODED_PROPERTY);
        if (form != null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            new FormProvider().writeTo(form.asMap(), request.getMediaType(), body);
            request.setEntityStream(new ByteArrayInputStream(body.toByteArray()));
        }
    }

}
