/*
 * Holds two mutable static switches, logging and tracing, both off.
 */
package cn.pelletor.studio.render.gl;

public class RenderFlags {
    public static boolean loggingEnabled = false;
    public static boolean tracingEnabled = false;
}
