package com.priraro.codegen;

/**
 * Describes a type in terms of its JVM descriptor, generic signature and Java source representation.
 */
public interface JvmType {

	/**
	 * Returns the descriptor kind. Not null.
	 * @return the kind of the type
	 */
	JvmTypeKind getKind();

	/**
	 * Returns the name of the type held by the descriptor
	 * @return a non-null name
	 */
	String getName();

	/**
	 * Descriptor for the type held. This value is always non-null
	 * @return the descriptor
	 */
	String getDescriptor();

	/**
	 * Signature descriptor. If a signature wasn't generated {@link #hasSignature()}
	 * will return <code>false</code> and this method will return <code>null</code>
	 * @return the signature or <code>null</code>
	 */
	String getSignature();

	/**
	 * Returns <code>true</code> if a {@link #getSignature()} was generated.
	 * @return true if the target {@link JvmType} includes a signature
	 */
	boolean hasSignature();
	
	/**
     * Figures out the Java source representation of the type.
     *
     * @param imports
     * 			 The import manager that will be used to create the actual java signature
     * @return the correct java signature for this type
     */
	String buildCodeSignature(ImportManager imports);
	
	/**
	 * Built in to string method
	 * @return a description of the type
	 */
	@Override
	String toString();
}
