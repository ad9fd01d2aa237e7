package com.priraro.langpack.common;

/**
 * Class that contains all the constants used in different location.
 */
public interface LangPackLexicon {

	/**
	 * targetSdk values starting with this mark a lite target; see GeneratorOptions.isLiteTarget.
	 */
	public static final String SDK_LITE="lite";

}
