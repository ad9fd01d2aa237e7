/*
 * The central contract for controllers. Registration goes through register or add. Lookup goes
 * through getControllers, optionally with a filter made by createFilterBuilder. prepare turns a
 * filter into an invocation context, and invoke runs that context. The usual order is therefore to
 * build a filter, prepare a context, then invoke it.
 */
package com.priraro.controller.spi;

import com.priraro.common.PlatformException;
import com.priraro.common.api.Reference;
import com.priraro.inject.Contract;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Contract
public interface ControllerServices {

    Map<String, Reference<Controller>> getNamedControllerServices();

    Set<ControllerInfo> getControllers();

    ControllerFilterBuilder createFilterBuilder();

    List<ControllerInfo> getControllers(ControllerFilter filter);

    ControllerInvocationContext prepare(ControllerFilter filter);

    /**
     * The result type is inferred at the call site, with no runtime check here, so a mismatch
     * surfaces as a ClassCastException where the result is assigned.
     */
    public <T> T invoke(ControllerInvocationContext context)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    /**
     * Takes the expected result class explicitly, for callers that cannot rely on inference.
     */
    public <T> T invoke(Class<T> clazz, ControllerInvocationContext context)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    /**
     * Registers one description against a reference, while add takes the reference alone. Both may
     * fail with PlatformException.
     */
    void register(Reference<?> reference, ControllerInfo methodInfo) throws PlatformException;

    void add(Reference<?> reference) throws PlatformException;

}
