/*
 * Declares a class with no fields or methods, so it carries no behaviour.
 */
package com.talrovex.zuul.application.util;

public class ApplicationUtils {

}
