/*
 * Reports a method of the validated schema when a method with the same getName exists in another
 * schema known to the injected factory. The error is recorded against our method and names the
 * other one's Interface#method. If there is no factory, it only logs a warning.
 */
package com.priraro.controller.validation.rules;

import com.priraro.common.api.Reference;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.controller.validation.AbstractControllerRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SameMethodNameNeedsPathRule extends AbstractControllerRule {
	@Inject
	private Reference<ControllerSchemaFactory> csf;

	@Override
	public void validate(final ControllerSchema ourSchema, final List<String> errors, final List<String> warnings)
		{
		final ControllerSchemaFactory csf = this.csf.get();
		if (null == csf)
			{
			AbstractControllerRule.LAZY.LOG.warning("expected a " + ControllerSchemaFactory.class.getName());
			return;
			}

		// The map is keyed by name, so if two of our own methods share a name, the later one
		// replaces the earlier and only the later one is reported.
		final Map<String, ControllerMethod> ourMap = new HashMap<>();
		for (final ControllerMethod method : ourSchema.getMethods())
			{
			final String name = method.getName();
			ourMap.put(name, method);
			}

		for (final ControllerSchema controllerSchema : csf.getAllControllerSchemas())
			{
			// Skipping the schema itself stops each method from matching its own map entry.
			if (!controllerSchema.equals(ourSchema))
				{
				for (final ControllerMethod method : controllerSchema.getMethods())
					{
					final String name = method.getName();
					final ControllerMethod ourMethod = ourMap.get(name);
					if (null != ourMethod)
						{
						final Object other = toContextDescription(controllerSchema, method);
						final String msg = LAZY.RES.sameMethodNameNeedsPath(other);
						addError(errors, ourSchema, ourMethod, msg);
						}
					}
				}
			}
		}
	}
