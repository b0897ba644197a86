package com.zallador.platform.management.lifecycleoperations.spi;

import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.io.IOException;

/**
 * Advanced lifecycle operations like starting in safe mode, pausing and resuming of runtime components within the
 * same process space.
 * <p>
 * This interface is optional, in the sense that implementations of {@link com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations}
 * do not need to implement it.
 * <p>
 * The classes implementing it must
 * implement the {@link com.zallador.platform.management.lifecycleoperations.spi.LifecycleOperations} interface and add the
 * {@link com.zallador.platform.management.lifecycleoperations.spi.Operation}.
 * <p>
 * Implementations <b>must not</b> depend on the {@link com.zallador.platform.management.inventory.spi.RuntimeComponentEx} being
 * the same object as the one passed in.
 */
public interface AdvancedLifecycleOperations {
    /**
     * Start the specified runtime component in safe mode. The exact meaning of that depends on the runtime component.
     *
     * @param runtimeComponent
     *          the component to be started
     * @param operationParams
     *          deprecated, ignored
     * @throws java.io.IOException
     *          if there's a problem while trying to start the component
     */
    @SuppressWarnings("JavadocReference")
    public void startInSafeMode(RuntimeComponentEx runtimeComponent, @Deprecated String operationParams) throws IOException;

    /**
     * Pause the specified runtime component. What that means depends on the specific runtime component, but pause should
     * leave the host such that resumption is possible. That does not necessarily mean that it needs to have no side
     * effects, but once resumed, the runtime component should behave like it never was paused.
     *
     * @param runtimeComponent
     *          the component to pause
     * @param operationParams
     *          deprecated, ignored
     * @throws java.io.IOException
     *          if there's a problem with the pause operation
     */
    @SuppressWarnings("JavadocReference")
    public void pause(RuntimeComponentEx runtimeComponent, @Deprecated String operationParams) throws IOException;

    /**
     * Resume the specified runtime component. Like {@link #pause(RuntimeComponentEx, String)}, the precise meaning
     * of this depends on the runtime component, but the runtime component should behave as if it hadn't been paused
     * in the first place.
     *
     * @param runtimeComponent
     *          the component to resume.
     * @param operationParams
     *          deprecated, ignored
     * @throws java.io.IOException
     *          if there's a problem or if the component hasn't been paused previously and resume can't be performed.
     */
    @SuppressWarnings("JavadocReference")
    public void resume(RuntimeComponentEx runtimeComponent, @Deprecated String operationParams) throws IOException;
}
