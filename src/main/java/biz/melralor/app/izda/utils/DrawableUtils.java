/*
 * Declares an empty utility class with no members.
 */
package biz.melralor.app.izda.utils;

public class DrawableUtils {
}
