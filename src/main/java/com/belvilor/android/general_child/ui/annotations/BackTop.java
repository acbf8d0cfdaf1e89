/*
 * A runtime-retained annotation for types that carries one required string, method, which
 * reflection can read while the app runs.
 */
package com.belvilor.android.general_child.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface BackTop {
	/**
	 * 对应的method对象
	 */
	public abstract String method();

}
