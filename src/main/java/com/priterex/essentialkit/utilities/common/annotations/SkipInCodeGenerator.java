package com.priterex.essentialkit.utilities.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method that the host's binding generator leaves out.
 */
@Target(ElementType.METHOD)
public @interface SkipInCodeGenerator {
}
