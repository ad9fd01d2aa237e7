/*
 * Holds the switches, output directories, package names, target SDK and namespace mappings that
 * drive a language pack generator run. Callers build an instance with create() and chain the
 * fluent setters, and each setter refuses changes once the instance is read-only. prepare() then
 * freezes the instance, resolves each wanted relative output path against the base directory and
 * creates the directories. Some setters keep flags consistent with each other: resource
 * relationships imply beans, and stub implementations imply controller implementations. Getters
 * fall back to the base directory, or to a derived package name, when nothing was set.
 */
package com.priraro.langpack.common;

import com.priraro.common.NanoUtils;
import com.priraro.common.PicoUtils;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.ReadOnlyTarget;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneratorOptions implements ReadOnlyTarget, Cloneable {
	public static final String DEFAULT_BEAN_PACKAGE = "com.priraro.model.beans";
	public static final String DEFAULT_CONTROLLER_IF_PACKAGE = "com.priraro.controller.api";
	public static final String DEFAULT_CONTROLLER_IMPL_PACKAGE = "com.priraro.controller.impl";

	/**
	 * Set by setReadOnly(), which prepare() calls first; once it is true, every fluent setter
	 * throws IllegalStateException through assertNotReadyOnly().
	 */
	private boolean isReadOnly;
	private boolean beansWanted = true;
	private boolean resourceRelationshipsWanted = false;
	private boolean controllerIfacesWanted = true;
	private boolean controllerImplsWanted = false;
	private boolean controllerStubImplsWanted = false;
	private boolean controllerTestWanted = true;
	private File baseOutputDir;
	private File beansRelativePath;
	private File controllerIfacesRelativePath;
	private File controllerImplsRelativePath;
	private File controllerTestRelativePath;
	private String beansPackageName;
	private String controllerIfacesPackageName;
	private String controllerImplsPackageName;
	private String controllerTestPackageName;
	private String targetSdk;
	/**
	 * Keys are namespaces, or "*" for the value set by prefix(); a later entry with the same key
	 * replaces the earlier one.
	 */
	private Map<String, String> namespaceMapping = new HashMap<String, String>();


	/**
	 * Copies the settings of another instance when one is given; isReadOnly,
	 * controllerStubImplsWanted and the namespace mapping are left at their field defaults, so the
	 * copy starts writable.
	 */
	protected GeneratorOptions(GeneratorOptions another) {
		if (null != another) {
			this.beansWanted = another.beansWanted;
			this.resourceRelationshipsWanted = another.resourceRelationshipsWanted;
			this.controllerIfacesWanted = another.controllerIfacesWanted;
			this.controllerImplsWanted = another.controllerImplsWanted;
			this.baseOutputDir = another.baseOutputDir;
			this.beansRelativePath = another.beansRelativePath;
			this.controllerIfacesRelativePath = another.controllerIfacesRelativePath;
			this.controllerImplsRelativePath = another.controllerImplsRelativePath;
			this.beansPackageName = another.beansPackageName;
			this.controllerIfacesPackageName = another.controllerIfacesPackageName;
			this.controllerImplsPackageName = another.controllerImplsPackageName;

			this.controllerTestWanted = another.controllerTestWanted;
			this.controllerTestPackageName = another.controllerTestPackageName;
			this.controllerTestRelativePath = another.controllerTestRelativePath;
			this.targetSdk = another.targetSdk;
		}
		// Picks a default base directory when none was copied: if a ./target folder exists in the
		// working directory, output goes to ./target/generated-sources, otherwise to the working
		// directory itself.
		if (null == this.baseOutputDir) {
			boolean isMavenBased = new File("./target").exists();
			this.baseOutputDir =  isMavenBased ? new File(NanoUtils.combinePaths(".", "target", "generated-sources")) :
																new File("./");
		}
	}

	/**
	 * Starts from the field defaults: beans, controller interfaces and controller tests are
	 * wanted, everything else is off, and the constructor chooses the base directory.
	 */
	public static GeneratorOptions create() {
		return new GeneratorOptions(null);
	}

	public File getBaseOutputDir() {
		return this.baseOutputDir;
	}

	/**
	 * Creates the directory at once if it is missing, so a null argument fails with
	 * NullPointerException; relative paths set earlier are only joined with this directory later,
	 * in prepare().
	 */
	public synchronized GeneratorOptions baseOutputDir(File baseOutputDir) {
		assertNotReadyOnly();
		this.baseOutputDir = baseOutputDir;
		if (!baseOutputDir.exists()) {
			baseOutputDir.mkdirs();
		}
		return this;
	}

	public boolean isBeansWanted() {
		return this.beansWanted;
	}

	public synchronized GeneratorOptions wantBeans(boolean wanted) {
		assertNotReadyOnly();
		this.beansWanted = wanted;
		// Keeps the rule that relationships are only wanted together with beans;
		// wantResourceRelationships(true) enforces the other direction.
		if (!wanted) {
			this.resourceRelationshipsWanted = false;
		}
		return this;
	}

	/**
	 * Records where and in which package beans go, then delegates to wantBeans(true) so the flag
	 * is set through the same path as the boolean overload.
	 */
	public synchronized GeneratorOptions wantBeans(File relativePath, String packageName) {
		assertNotReadyOnly();
		this.beansRelativePath = relativePath;
		this.beansPackageName = packageName;
		return wantBeans(true);
	}

	public String getResourcePackageName() { return this.beansPackageName; }

	public File getResourceOutputPath() {
		// Before prepare() this returns the relative path exactly as given. After prepare() the
		// field holds either the path joined with the base, which is returned, or the base
		// directory object itself, which the identity check routes to getBaseOutputDir().
		if (null != this.beansRelativePath && this.beansRelativePath != this.baseOutputDir) {
			return this.beansRelativePath;
		}
		return getBaseOutputDir();
	}

	public boolean isResourceRelationshipsWanted() {
		return this.resourceRelationshipsWanted;
	}

	public String getTargetSdk() {
		return targetSdk;
	}

	/**
	 * True when the SDK name starts with LangPackLexicon.SDK_LITE, so "lite" and "lite2" both
	 * count; a null or empty SDK is not lite.
	 */
	public boolean isLiteTarget() {
		return PicoUtils.isStringNotEmpty(targetSdk) &&
				targetSdk.startsWith(LangPackLexicon.SDK_LITE);
	}

	public synchronized GeneratorOptions wantResourceRelationships(boolean wanted) {
		assertNotReadyOnly();
		this.resourceRelationshipsWanted = wanted;
		// Asking for relationships switches beans on too, mirroring wantBeans(false), which
		// switches relationships off.
		if (wanted) {
			this.beansWanted = true;
		}
		return this;
	}

	public boolean isControllerIfacesWanted() {
		return this.controllerIfacesWanted;
	}

	public synchronized GeneratorOptions wantControllerIfaces(boolean wanted) {
		assertNotReadyOnly();
		this.controllerIfacesWanted = wanted;
		return this;
	}

	public synchronized GeneratorOptions wantControllerIfaces(File relativePath, String packageName) {
		assertNotReadyOnly();
		this.controllerIfacesRelativePath = relativePath;
		this.controllerIfacesPackageName = packageName;
		return wantControllerIfaces(true);
	}

	public String getControllerIfacesPackageName() { return this.controllerIfacesPackageName; }

	public File getControllerIfacesOutputPath() {
		if (null != this.controllerIfacesRelativePath && this.controllerIfacesRelativePath != this.baseOutputDir) {
			return this.controllerIfacesRelativePath;
		}
		return getBaseOutputDir();
	}

	public boolean isControllerImplsWanted() {
		return this.controllerImplsWanted;
	}

	public synchronized GeneratorOptions wantControllerImpls(boolean wanted) {
		assertNotReadyOnly();
		this.controllerImplsWanted = wanted;
		return this;
	}

	public synchronized GeneratorOptions wantControllerImpls(File relativePath, String packageName) {
		assertNotReadyOnly();
		this.controllerImplsRelativePath = relativePath;
		this.controllerImplsPackageName = packageName;
		return wantControllerImpls(true);
	}

	public synchronized GeneratorOptions wantControllerTest(boolean wanted) {
		assertNotReadyOnly();
		this.controllerTestWanted = wanted;
		return this;
	}

	public synchronized GeneratorOptions wantControllerTest(File relativePath, String packageName) {
		assertNotReadyOnly();
		this.controllerTestRelativePath = relativePath;
		this.controllerTestPackageName = packageName;
		return wantControllerTest(true);
	}

	public boolean isControllerTestWanted() {
		return this.controllerTestWanted;
	}

	/**
	 * Falls back to the controller interfaces package (or its default) plus ".test", for example
	 * "com.priraro.controller.api" gives "com.priraro.controller.api.test".
	 */
	public String getControllerTestPackageName() {
		return PicoUtils.isStringNotEmpty(this.controllerTestPackageName)?
				this.controllerTestPackageName :
				(null != getControllerIfacesPackageName() ? getControllerIfacesPackageName() : DEFAULT_CONTROLLER_IF_PACKAGE) + ".test";
	}

	/**
	 * prepare() never rewrites this path, unlike the other output paths. An unset path becomes
	 * src/test/java under the base, so base ./target/generated-sources gives
	 * ./target/generated-sources/src/test/java; a set path is returned as given.
	 */
	public File getControllerTestOutputPath() {
		if (null == this.controllerTestRelativePath) {
			return new File(getBaseOutputDir(), "src/test/java");
		} else if (this.controllerTestRelativePath == this.baseOutputDir){
			return this.baseOutputDir;
		} else {
			return this.controllerTestRelativePath;
		}
	}

	public synchronized GeneratorOptions targetSdk(String targetSdk) {
		assertNotReadyOnly();
		this.targetSdk = targetSdk;
		return this;
	}

	public boolean isControllerStubImplsWanted() {
		return this.controllerStubImplsWanted;
	}

	public synchronized GeneratorOptions wantControllerStubImpls(boolean wanted) {
		assertNotReadyOnly();
		this.controllerStubImplsWanted = wanted;
		// Stub implementations switch controller implementations on as well; passing false clears
		// only the stub flag and leaves the implementations flag as it was.
		return wanted ?  wantControllerImpls(wanted) : this;
	}

	public String getControllerImplsPackageName() { return this.controllerImplsPackageName; }

	public File getControllerImplsOutputPath() {
		if (null != this.controllerImplsRelativePath && this.controllerImplsRelativePath != this.baseOutputDir) {
			return this.controllerImplsRelativePath;
		}
		return getBaseOutputDir();
	}

    /**
     * Add additional mapping info to GeneratorOptions, to indicate namespace to package mapping relation
     * @param mapping  pairs of "namespace=package"
     */
	public synchronized GeneratorOptions namespaceMapping(String mapping) {
		assertNotReadyOnly();
        addNamespaceMapping(mapping);
		return this;
	}

	public synchronized GeneratorOptions prefix(String prefix) {
		assertNotReadyOnly();

		this.namespaceMapping.put("*", prefix);//'*' is the default mapping identifier

		return this;
	}    
	/**
     * Add additional mapping info to GeneratorOptions, to indicate namespace to package mapping relation
     * @param mappings A list of namespace=package pair text
     */
	public synchronized GeneratorOptions namespaceMapping(List<String> mappings) {
		assertNotReadyOnly();
        // Pairs are parsed in list order, so a later pair with the same namespace wins; a null
        // list throws NullPointerException in the loop.
        for( String m : mappings) {
        	addNamespaceMapping(m);
        }
		return this;
	}

	/**
	 * Get user defined namespace mapping
	 * Key: the namespace, or '*' for the default
	 * Value: the mapped package or prefix
	 *
	 * @return user defined namespace mapping
	 */
	public Map<String, String> getNamespaceMapping() { return this.namespaceMapping; }

	/**
	 * Builds a new instance through the copy constructor rather than Object.clone(), so even a
	 * read-only, prepared instance yields a writable copy.
	 */
	@Override
	public GeneratorOptions clone() {
		return new GeneratorOptions(this);
	}

	@Override
	public boolean isReadOnly() {
		return this.isReadOnly;
	}
	
	@Override
	public void setReadOnly() {
		this.isReadOnly = true;
	}
	
	/**
	 * Each setter calls this before any assignment, so a rejected change leaves every field
	 * untouched.
	 */
	protected void assertNotReadyOnly() {
		if (this.isReadOnly) {
			throw new IllegalStateException();
		}
	}

	// make sure everything is in place
	public synchronized void prepare() throws PlatformRuntimeException {
		// Freezes the options first; after this every setter throws IllegalStateException, while
		// the path fields below are still rewritten directly.
		setReadOnly();

		if (null == this.baseOutputDir) {
			boolean isMavenBased = new File("./target").exists();
			this.baseOutputDir =  isMavenBased ? new File(NanoUtils.combinePaths(".", "target", "generated-sources")) : new File("./");
		}
		// The base directory is created even when no output kind is wanted.
		this.baseOutputDir.mkdirs();
		
		if (isBeansWanted()) {
    		// A set relative path is joined to the base with NanoUtils.combinePaths and created;
    		// for example, base ./target/generated-sources and path model give a model directory
    		// under the base. An unset path is replaced by the base directory object itself, which
    		// the getters recognise by identity. Only wanted kinds are resolved, so an unwanted
    		// kind keeps its raw path.
    		if (null != this.beansRelativePath && this.beansRelativePath != this.baseOutputDir) {
				this.beansRelativePath = new File(NanoUtils.combinePaths(this.baseOutputDir.getPath(), this.beansRelativePath.getPath()));
				this.beansRelativePath.mkdirs();
    		} else {
    			this.beansRelativePath = this.baseOutputDir;
    		}
    	}

		if (isControllerIfacesWanted()) {
    		if (null != this.controllerIfacesRelativePath && this.controllerIfacesRelativePath != this.baseOutputDir) {
    			this.controllerIfacesRelativePath = new File(NanoUtils.combinePaths(this.baseOutputDir.getPath(), this.controllerIfacesRelativePath.getPath()));
    			this.controllerIfacesRelativePath.mkdirs();
    		} else {
    			this.controllerIfacesRelativePath = this.baseOutputDir;
    		}
    	}

		if (isControllerImplsWanted()) {
    		if (null != this.controllerImplsRelativePath && this.controllerImplsRelativePath != this.baseOutputDir) {
    			this.controllerImplsRelativePath = new File(NanoUtils.combinePaths(this.baseOutputDir.getPath(), this.controllerImplsRelativePath.getPath()));
    			this.controllerImplsRelativePath.mkdirs();
    		} else {
    			this.controllerImplsRelativePath = this.baseOutputDir;
    		}
    	}
	}
	
	/**
	 * Handle repetitve mapping code: parse mapping string and add to namespaceMapping  
	 */
    private void addNamespaceMapping(String mapping) {
    	// Accepts only text that splits on "=" into exactly two parts, which are trimmed, so "
    	// com.acme = com.acme.beans " maps com.acme to com.acme.beans. "a=b=c" and "ns=" are
    	// ignored without error, because split drops the trailing empty part of "ns=" and leaves
    	// only one part.
    	if (NanoUtils.isStringNotEmpty(mapping)) {
    		String[] parts = mapping.split("=");
    		if (parts.length == 2) {
    			this.namespaceMapping.put(parts[0].trim(), parts[1].trim());
    		}
    	}
	}
}
