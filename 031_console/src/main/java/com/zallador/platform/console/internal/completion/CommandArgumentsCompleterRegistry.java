/*
 * Tracks command services that carry both a scope and a function property and are not Function
 * objects. For each one, it registers an argument completer for every public method whose name is
 * listed as a command function. The list of registrations becomes the tracked object, so
 * removedService can unregister them. A service whose function property is neither a String nor a
 * String array, or that yields no matching method, is released and left untracked.
 */
package com.zallador.platform.console.internal.completion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import jline.console.completer.Completer;

import org.apache.felix.service.command.CommandProcessor;
import org.apache.felix.service.command.Function;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Filter;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public class CommandArgumentsCompleterRegistry extends
    ServiceTracker<Object, List<ServiceRegistration<Completer>>> {
  private final static Logger LOG = Logger.getLogger(CommandArgumentsCompleterRegistry.class.getName());

  public CommandArgumentsCompleterRegistry(BundleContext bc) {
    // With a null customizer, the tracker calls its own addingService and removedService
    // overrides.
    super(bc, createFilter(bc), null);
  }

  private static Filter createFilter(BundleContext bc) {
    try {
      return bc.createFilter("(&(!(objectClass=" + Function.class.getName() +
          "))(" + CommandProcessor.COMMAND_SCOPE + "=*)(" + CommandProcessor.COMMAND_FUNCTION + "=*))");
    } catch (InvalidSyntaxException e) {
      // The filter is valid
      throw new RuntimeException("The filter is valid");
    }
  }

  @Override
  public List<ServiceRegistration<Completer>> addingService(ServiceReference<Object> ref) {
    Object commands = context.getService(ref);
    String scope = (String) ref.getProperty(CommandProcessor.COMMAND_SCOPE);
    List<String> names = null;
    Object func = ref.getProperty(CommandProcessor.COMMAND_FUNCTION);
    if (func instanceof String) {
      names = Arrays.asList((String) func);
    } else if (func instanceof String[]) {
      names = Arrays.asList((String[]) func);
    } else {
      LOG.fine("Can't get command names list of " + ref + ". Disabling completion");
      context.ungetService(ref);
      // Returning null makes the tracker skip this service, so removedService is never called for
      // it, and the service is released here instead.
      return null;
    }

    List<ServiceRegistration<Completer>> regs = new ArrayList<>();
    // getMethods includes inherited public methods and overloads, so a name listed once can yield
    // several completers.
    for (Method meth : commands.getClass().getMethods()) {
      if (names.contains(meth.getName())) {
        CommandArgumentsCompleter completer = new CommandArgumentsCompleter(scope, meth);

        // Registered with no properties through the tracker's own bundle context.
        regs.add(context.registerService(Completer.class, completer, null));
      }
    }
    if (regs.isEmpty()) {
      context.ungetService(ref);
      return null;
    }
    return regs;
  }

  @Override
  public void removedService(ServiceReference<Object> ref, List<ServiceRegistration<Completer>> regs) {
    // An IllegalStateException means the registration is already gone; it is ignored so that the
    // remaining registrations are still unregistered.
    for (ServiceRegistration<?> r : regs) {
      try {
        r.unregister();
      } catch (IllegalStateException e) {
        // Already unregistered
      }
    }
    context.ungetService(ref);
  }
}
