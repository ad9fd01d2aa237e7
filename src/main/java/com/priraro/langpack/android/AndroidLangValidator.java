/*
 * Android reuses the Java language validator unchanged, as a singleton.
 */
package com.priraro.langpack.android;

import com.priraro.langpack.java.JavaLangValidator;

import javax.inject.Singleton;

@Singleton
public class AndroidLangValidator extends JavaLangValidator {

}
