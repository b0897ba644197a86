package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.emailsettings.EmailSettings;
import com.zallador.platform.management.configuration.common.types.emailsettings.FromType;
import com.zallador.platform.management.configuration.common.types.emailsettings.ToType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.osgi.service.component.annotations.Component;

/**
 * {@link ConfigurationValidator Validator} for EMAIL configuration. Validation connects to each specified mail host
 * and port number and calls {@link Transport#send(Message)} to send a test message. The test message is sent to the
 * "to" email addresses, or to the "from" email address if no "to" address is given.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-SMTP" })
public class CommonEmailConfigurationValidator implements ConfigurationValidator {

    /**
     * Name of the email system used. This value is used as protocol in {@link Session#getTransport(String)} to create
     * {@link Transport} object.
     */
    private static final String SMTP_PROTOCOL = "smtp";

    /**
     * Property name for host to be used in {@link Properties#setProperty(String, String)}.
     */
    private static final String SMTP_HOST = "mail.smtp.host";

    /**
     * Property name for port number to be used in {@link Properties#setProperty(String, String)}.
     */
    private static final String SMTP_PORT = "mail.smtp.port";

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationType configurationType, Object newConfiguration) {
        // Validate credentials and send test E-mail message to be sure the sender and recipient
        // addresses are valid and their domains are available to send messages.
        EmailSettings email = (EmailSettings) newConfiguration;
        // Validation sends real mail over the network, so creating the configuration has side
        // effects.
        return validateSendingTestMail(email);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration) {
        // Validate credentials and send test E-mail message to be sure that the new host,
        // port and credential values can be applied.
        EmailSettings email = (EmailSettings) newConfiguration;
        return validateSendingTestMail(email);
    }

    /**
     * {@inheritDoc}}
     */
    @Override
    public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComponent,
            ConfigurationInstance configurationInstance, Object configuration) {
        return new ArrayList<ValidationMessage>();
    }

    /**
     * Returns error (non fatal) if at configured host connection cannot be established or sending E-Mail fails.
     *
     * @param email testEmail object
     * @return non fatal errors
     *
     */
    private static Collection<ValidationMessage> validateSendingTestMail(EmailSettings email) {
        Collection<ValidationMessage> msgs = new ArrayList<ValidationMessage>();
        // Each host is tried on its own with the same port; an empty host list yields no messages.
        for (String host : email.getHost()) {
            // properties to set mail host and port number.
            Properties props = new Properties();
            props.setProperty(SMTP_HOST, host);
            props.setProperty(SMTP_PORT, String.valueOf(email.getPortNumber()));

            FromType from = email.getFrom();

            // getInstance builds a new session per host, so host and port never leak between
            // iterations.
            Session mailSession = Session.getInstance(props);
            MimeMessage message = new MimeMessage(mailSession);
            Transport transport;
            try {
                transport = mailSession.getTransport(SMTP_PROTOCOL);
                // This connection checks host, port and credentials; a failure adds a warning for
                // that host and skips its test mail.
                transport.connect(host, email.getUser(), email.getPassword());
            } catch (MessagingException e) {
                msgs.add(getServerStatusMsg(Severity.WARNING, host));
                // continue if mail server can't not reached
                continue;
            }
            // If from is not set don't send test mail.
            if (from != null) {
                try {
                    InternetAddress fromAddress = getInternetAddress(from);
                    // All recipient addresses are parsed before any mail is sent, so one malformed
                    // "to" entry stops every send for this host.
                    Collection<InternetAddress> toEmailAddresses = getToAddresses(email.getTo(), from);
                    for (InternetAddress toEmailAddress : toEmailAddresses) {
                        try {
                            // One message object is reused; each pass replaces the single TO
                            // recipient, so each recipient gets a separate mail and a separate
                            // warning.
                            message.setFrom(fromAddress);
                            message.setRecipient(Message.RecipientType.TO, toEmailAddress);
                            String messageText = Resources.getMessage("SPMCFGI0107",
                                    CommonEmailConfigurationValidator.class);
                            message.setSubject(messageText);
                            message.setText(messageText);

                            // Sent on the transport connected and authenticated above.
                            message.saveChanges();
                            transport.sendMessage(message, message.getAllRecipients());
                        } catch (MessagingException e) {
                            msgs.add(getTestMailStatusMsg(Severity.WARNING, host, toEmailAddress.getAddress()));
                        }
                    }
                } catch (AddressException e) {
                    // One generic warning covers any malformed sender or recipient address for
                    // this host.
                    msgs.add(ValidationMessage.Factory.create(Severity.WARNING,
                            Resources.getMessage("SPMCFGE0084", CommonEmailConfigurationValidator.class),
                            Resources.getMessage("SPMCFGI0085", CommonEmailConfigurationValidator.class)));
                } catch (UnsupportedEncodingException e) {
                    // Raised only when the sender's display name cannot be encoded; reported like
                    // a bad address.
                    msgs.add(ValidationMessage.Factory.create(Severity.WARNING,
                            Resources.getMessage("SPMCFGE0084", CommonEmailConfigurationValidator.class),
                            Resources.getMessage("SPMCFGI0085", CommonEmailConfigurationValidator.class)));
                }
            }
            try {
                transport.close();
            } catch (MessagingException e) {
                // the test is over; a failed close changes nothing of its result
            }
        }
        return msgs;
    }

    /**
     * Constructs @InternetAddress from @link FromType
     *
     * @param fromType From type
     * @return {@link InternetAddress} object
     * @throws UnsupportedEncodingException if the name can't be encoded in the MimeUtility default Java charset
     * @throws AddressException
     */
    private static InternetAddress getInternetAddress(FromType fromType) throws UnsupportedEncodingException,
    AddressException {

        // Returns null when there is no sender email, so callers must allow a null address.
        if (fromType != null && fromType.getEmail() != null) {
            String email = fromType.getEmail();
            String name = fromType.getName();

            if (name != null) {
                // A display name is passed only when one is set, and its encoding can fail with
                // UnsupportedEncodingException.
                return new InternetAddress(email, name);
            } else {
                return new InternetAddress(email);
            }
        }
        return null;
    }
    /**
     * Constructs "to" addresses.
     *
     * @param toList the list of recipients
     * @param from the sender information
     * @return a list of "to" email addresses.
     * @throws AddressException thrown
     */
    private static Collection<InternetAddress> getToAddresses(Collection<ToType> toList, FromType from)
            throws AddressException {
        Collection<InternetAddress> toAddresses = new ArrayList<InternetAddress>();
        // toList must be non-null. When it is empty, the test mail goes to the sender's own
        // address.
        if (!toList.isEmpty()) {
            for (ToType toType : toList) {
                // InternetAddress parses each entry and throws AddressException for a malformed
                // address.
                toAddresses.add(new InternetAddress(toType.getEmail()));
            }
        } else {
            // With no recipients and no sender email the list stays empty and no test mail is
            // sent.
            if (from != null && from.getEmail() != null) {
                toAddresses.add(new InternetAddress(from.getEmail()));
            }
        }
        return toAddresses;
    }

    /**
     * Returns message indicating the current server status. If it is active or not.
     *
     * @param severity the severity of the validation
     * @param host the host name
     * @return about the sever status.
     */
    private static ValidationMessage getServerStatusMsg(Severity severity, String host) {
        // The host is substituted into the status message so each unreachable host is named
        // separately.
        return ValidationMessage.Factory.create(severity, Resources.getMessage("SPMCFGE0086", new String[] { host },
                CommonEmailConfigurationValidator.class), Resources.getMessage("SPMCFGI0087",
                        CommonEmailConfigurationValidator.class));
    }

    /**
     * Returns message indicating if test mail is successfully sent for given SMTP host and email address.
     *
     * @param severity the severity of the validation
     * @param host the host name
     * @param emailAddress the email address of recipient
     * @return about the test mail status.
     */
    private static ValidationMessage getTestMailStatusMsg(Severity severity, String host, String emailAddress) {
        return ValidationMessage.Factory.create(severity, Resources.getMessage("SPMCFGE0088", new String[] { host,
                emailAddress }, CommonEmailConfigurationValidator.class), Resources.getMessage("SPMCFGI0089",
                        CommonEmailConfigurationValidator.class));
    }
}
