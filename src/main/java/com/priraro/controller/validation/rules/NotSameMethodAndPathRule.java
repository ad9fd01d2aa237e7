package com.priraro.controller.validation.rules;

import com.priraro.common.MVMap;
import com.priraro.common.api.Reference;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.controller.validation.AbstractControllerRule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This rule will scan for methods that share not only the same method type (i.e. GET, POST) but
 * also the same path. This obviously creates an ambiguity which cannot be resolved at runtime. This
 * rule will return an error if this occurs.
 */
@Singleton
public class NotSameMethodAndPathRule extends AbstractControllerRule {
	// Pairs of methods that have already been compared, recorded in both directions.
	public MVMap<ControllerMethod, ControllerMethod> problemsSeen = new MVMap<>();
	/**
	 * Optional source of every schema. When it yields nothing, the rule falls back to the schemas
	 * seen so far.
	 */
	@Inject
	private Reference<ControllerSchemaFactory> csf;
	/**
	 * The rule is a singleton, so this set lives across calls and grows with every schema
	 * validated.
	 */
	private Set<ControllerSchema> verifiedSchemas = new HashSet<>();

	@Override
	public void validate(final ControllerSchema schema, final List<String> errors, final List<String> warnings) {
		// Remember the schema so it can be compared against when no factory schemas are available.
		if (!verifiedSchemas.contains(schema)) verifiedSchemas.add(schema);

		// Falls back to verifiedSchemas when there is no factory, or when it holds no schemas.
		Set<ControllerSchema> allSchemas = null;
		if (null != csf.get()) {
			allSchemas = csf.get().getAllControllerSchemas();
		}
		if ((null == allSchemas) || allSchemas.isEmpty()) {
			allSchemas = verifiedSchemas;
		}
		for (final ControllerMethod method : schema.getMethods()) {
			// Trimming makes "/a/b/" and "a/b" compare equal.
			final String ourPath = trimPath(method.getPath());
			final ControllerMethod.METHOD ourMethodType = method.getMethod();

			for (final ControllerSchema otherSchema : allSchemas) {
				// precalc the schema name for further comparison.
				final boolean sameSchema = schema.getInterfaceClassName().equals(otherSchema.getInterfaceClassName());
				for (final ControllerMethod otherMethod : otherSchema.getMethods()) {
					// A pair already recorded in either direction is skipped, so each conflict is
					// reported once, against whichever method comes first. problemsSeen outlives
					// this call, so a pair is never compared again in a later run.
					if (method.equals(otherMethod)
						|| !problemsSeen.addIfAbsent(method, otherMethod)
						|| !problemsSeen.addIfAbsent(otherMethod, method)) continue;

					final String otherPath = trimPath(otherMethod.getPath());
					final ControllerMethod.METHOD otherMethodType = otherMethod.getMethod();
					if (ourPath.equals(otherPath) && ourMethodType.equals(otherMethodType)) {
						// Within the same schema, methods with identical original names are skipped.
						if (sameSchema) {
							final String ourName = method.getOriginalName();
							final String otherName = otherMethod.getOriginalName();
							if (ourName.equals(otherName)) continue;
						}
						addError(errors, schema, method, LAZY.RES.getTwoMethodsShareSamePath(ourPath,
							toContextDescription(otherSchema, otherMethod)));
						// Stops scanning only this other schema. A method can still get one error
						// for each schema it conflicts with.
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes at most one leading and one trailing slash: "//a//" becomes "/a/", and "/" becomes
	 * "".
	 */
	private String trimPath(final String originalPath) {
		String result = originalPath;
		// remove a leading '/'.
		if (originalPath.startsWith("/")) result = originalPath.substring(1);
		// paths can also end with '/' so remove that.
		if (result.endsWith("/")) result = result.substring(0, result.length() - 1);
		return result;
	}
}
