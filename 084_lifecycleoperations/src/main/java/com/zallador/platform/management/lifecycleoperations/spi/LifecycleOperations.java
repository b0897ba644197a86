package com.zallador.platform.management.lifecycleoperations.spi;

import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

/**
 * The lifecycle operations of runtime components. This interface should be implemented by runtime components to indicate that they can be controlled by the
 * platform manager.
 * <p>
 * The classes implementing it must be decorated with the {@link Operation} annotation.
 * <p>
 * Implementations <b>must not</b> depend on the {@link RuntimeComponentEx} being the same object as the one passed in.
 */
public interface LifecycleOperations {

    /**
     * Start the specified runtime component. Depending on the type of the runtime component, "starting" can mean
     * either doing nothing, if the runtime component is already running, or actually starting it. The implementation
     * should take any necessary measures to prevent two concurrently running start operations on the same runtime
     * component are forbidden. It's beyond the scope of this document to specify what that means exactly.
     *
     * @param component
     *          the component to be started
     * @param operationParams
     *          deprecated, ignored
     * @throws IOException
     *          if there's a problem while trying to start the component
     */
    @SuppressWarnings("JavadocReference")
    public void start(RuntimeComponentEx component, @Deprecated String operationParams) throws IOException;

    /**
     * Start the specified runtime component in debug mode. The exact meaning of that depends on the runtime component.
     *
     * @param runtimeComponent
     *          the component to be started
     * @param operationParams
     *          deprecated, ignored
     * @throws IOException
     *          if there's a problem while trying to start the component
     */
    @SuppressWarnings("JavadocReference")
    public void startInDebugMode(RuntimeComponentEx runtimeComponent, @Deprecated String operationParams) throws IOException;

    /**
     * Stop the specified runtime component. Depending on the type of the runtime component, "stopping"
     * can mean either doing nothing, if the runtime component is already stopped, or actually stopping it.
     * The implementation should take any necessary measures to prevent two concurrently running stop operations
     * on the same runtime component are forbidden. It's beyond the scope of this document to specify what that means
     * exactly. The semantics of the error return are up to the implementation, but IOException should only indicate
     * a failure of the attempt to stop the component and is considered permanent.
     *
     * @param component
     *          the component to be stopped
     * @param operationParams
     *          deprecated, ignored
     * @throws IOException
     *          if there's a problem while trying to stop the component
     */
    @SuppressWarnings("JavadocReference")
    public void stop(RuntimeComponentEx component, @Deprecated String operationParams) throws IOException ; // NOSONAR

    /**
     * Restart the specified runtime component. There's no strict definition of what it means to have it restarted. All
     * observable side effects must be equivalent to what they'd have been if the component hadn't stopped and another
     * one started. Some caches may be cleared and transient state may be lost. The error semantics are to be considered
     * as on the stop(RuntimeComponentEx, String) method.
     *
     * @param component
     *          the component to be restarted
     * @param operationParams
     *          deprecated, ignored
     * @throws IOException
     *          if there's a problem while trying to restart the component
     */
    @SuppressWarnings("JavadocReference")
    public void restart(RuntimeComponentEx component, @Deprecated String operationParams) throws IOException;
}
