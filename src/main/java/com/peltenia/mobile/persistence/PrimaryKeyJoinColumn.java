/*
 * Runtime-retained annotation for classes with one required name string, readable through
 * reflection; no default is given, so every use must supply it.
 */
package com.peltenia.mobile.persistence;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface PrimaryKeyJoinColumn {
	/**
	 * 字段名称
	 *
	 * @return String
	 */
	String name();

}
